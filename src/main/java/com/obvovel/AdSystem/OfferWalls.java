/*
 * Loads up to two offer-wall providers by reflection, keeps one of them selected, and shows or
 * refreshes that selection on request. The constructor fills the offerWalls slots, which are
 * indexed by the OFFERWALLS_ constants, and registers this module with the communicator. Refresh
 * picks the current slot from a JSON node, Show opens that slot, and Release frees every slot and
 * unregisters. Points earned in either provider come back through one shared listener and are
 * passed on to the IOfferWalls callback. A null slot means that provider could not be loaded or
 * was not configured.
 */
package com.obvovel.AdSystem;

import android.util.Log;

import com.obvovel.AdSystem.ProvidersParams.IAdSponsorpayParams;
import com.obvovel.AdSystem.ProvidersParams.IAdTapjoyParams;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class OfferWalls implements Communicator.ICommunicatorModule
{
	private final Communicator communicator;
	private final IOfferWalls iOfferWalls;
	
	public static final int OFFERWALLS_TAPJOY = 0;
	public static final int OFFERWALLS_SPONSORPAY = 1;
	public static final int OFFERWALLS_COUNT = 2;
		
	/**
	 * OFFERWALLS_COUNT means no wall is selected, so Show returns false until Refresh names a
	 * provider that has an instance.
	 */
	private int currentOfferWall = OFFERWALLS_COUNT;
	
	private IOfferWallsService []offerWalls = new IOfferWallsService[OFFERWALLS_COUNT];
	
	public interface IOfferWallsListener
	{
		public abstract void OnOfferWallPointsReceived(int id, int points);
	}
	
	/**
	 * Both providers share this listener, which forwards the id the provider reports, together
	 * with the points, to the IOfferWalls callback.
	 */
	private IOfferWallsListener listener = new IOfferWallsListener() 
	{
		@Override
		public void OnOfferWallPointsReceived(int id, int points)
		{iOfferWalls.OnOfferWallsPointsReceived(id, points);}
	};
	
	
	public interface IOfferWalls
	{
		void OnOfferWallsPointsReceived(int offerWall, int points);
	}
	
	public OfferWalls(Communicator communicator, IOfferWalls iOfferWalls, Params parameters)
	{
		this.communicator = communicator;
		this.iOfferWalls = iOfferWalls;
		communicator.SetOfferWalls(this);
		
		// TapJoy
        try {
        	// Any failure lands in the catch and leaves the slot null: a missing class or method,
        	// or a result that is not an IOfferWallsService. The static factory receives the whole
        	// Params object, which implements both provider parameter interfaces.
        	String tapjoyName = "com.obvovel.AdProviders.AdTapJoy";
        	Class<?> tapjoy = Class.forName(tapjoyName);
        	Method initTapjoy = tapjoy.getMethod("InitializeAdTapJoy", IAdTapjoyParams.class);
        	offerWalls[OFFERWALLS_TAPJOY] = (IOfferWallsService) initTapjoy.invoke(null, parameters);
        	if(offerWalls[OFFERWALLS_TAPJOY] != null)
        		offerWalls[OFFERWALLS_TAPJOY].OfferWallsSetListener(listener);
        } catch (Exception e) {
    		offerWalls[OFFERWALLS_TAPJOY] = null;
        	Log.e("AdSystem: OfferWalls", "System could not find library or class for TapJoy provider");
        }
        
        // SponsorPay
        try {
        	// Unlike Tapjoy, SponsorPay is loaded only when an ID was given; otherwise the slot
        	// stays null and nothing is logged.
        	if(parameters.sponsorpayID != null)
        	{
        		String sponsorPayName = "com.obvovel.AdProviders.AdSponsorPay";
            	Class<?> sponsorpay = Class.forName(sponsorPayName);
            	Method initSponsorPay = sponsorpay.getMethod("InitializeAdSponsorPay", IAdSponsorpayParams.class);
            	offerWalls[OFFERWALLS_SPONSORPAY] = (IOfferWallsService) initSponsorPay.invoke(null, parameters);
            	if(offerWalls[OFFERWALLS_SPONSORPAY] != null)
            		offerWalls[OFFERWALLS_SPONSORPAY].OfferWallsSetListener(listener);
        	}
        	else
        		offerWalls[OFFERWALLS_SPONSORPAY] = null;
        } catch (Exception e) {
    		offerWalls[OFFERWALLS_SPONSORPAY] = null;
        	Log.e("AdSystem: OfferWalls", "System could not find library or class for SponsorPay provider");
        }
	}
	
	public static class Params implements IAdTapjoyParams, IAdSponsorpayParams
	{
		public String tapjoyAppID = null;
		public String tapjoyAppSecretKey = null;
		public String sponsorpayID = null;
		
		@Override
		public String GetTapjoyAppID() {
			return tapjoyAppID;
		}
		
		@Override
		public String GetTapjoyAppSecretKey() {
			return tapjoyAppSecretKey;
		}
		
		@Override
		public String GetSponsorpayID() {
			return sponsorpayID;
		}
	}
	
	public boolean Show()
	{
		boolean result = currentOfferWall < OFFERWALLS_COUNT;
		if(result)
			offerWalls[currentOfferWall].OfferWallsShow();
		return result;
	}
	
	public interface IOfferWallsService
	{
		void OfferWallsSetListener(IOfferWallsListener listener);
		void OfferWallsShow();
		void Release();
		void Refresh();
		HashMap<String, String> GetParameters();
	}
	
	@Override
	public void Release()
	{
		communicator.SetOfferWalls(null);
		for(int i = 0; i < OFFERWALLS_COUNT; ++i)
		{
			if(offerWalls[i] != null)
			{
				offerWalls[i].Release();
				offerWalls[i] = null;
			}
		}
	}
	
	@Override
	public void Refresh(JSONObject node)
	{
		// optString gives an empty string when the key is missing, which matches neither name and
		// is treated as an unknown provider; matching ignores case, so "sponsorpay" selects slot
		// 1.
		String offerwall = node.optString("Offerwall");
		
		int wall = OFFERWALLS_COUNT;
		if(offerwall.equalsIgnoreCase("TAPJOY"))
			wall = OFFERWALLS_TAPJOY;
		else if(offerwall.equalsIgnoreCase("SPONSORPAY"))
			wall = OFFERWALLS_SPONSORPAY;
		
		// An unknown name clears the selection, while a known name that has no instance keeps the
		// previous selection unchanged.
		if(wall == OFFERWALLS_COUNT)
		{
			Log.e("AdSystem: OfferWalls", "System received request for OfferWalls from unknown provider: " + offerwall);
			currentOfferWall = wall;
		}
		else if(offerWalls[wall] == null)
			Log.e("AdSystem: OfferWalls", "System received request for OfferWalls from provider: " + offerwall + ", but there is no instance of this provider");
		
		else if(wall != currentOfferWall)
			currentOfferWall = wall;
		
		// Refreshes whatever is selected after the switch, so a request for a provider that has no
		// instance still refreshes the previously selected wall, if there is one.
		if(wall < OFFERWALLS_COUNT && currentOfferWall < OFFERWALLS_COUNT)
			offerWalls[currentOfferWall].Refresh();
	}
	
	@Override
	public HashMap<String, HashMap<String, String>> GetParameters()
	{
		// Keys must stay in the same order as the OFFERWALLS_ constants; null slots are left out,
		// giving an empty map when no provider loaded.
		String providers[] = new String[]{"Tapjoy", "Sponsorpay"};
		
		HashMap<String, HashMap<String, String>> params = new HashMap<String, HashMap<String, String>>();
		for(int i = 0; i < OFFERWALLS_COUNT; ++i)
		{
			if(offerWalls[i] != null)
				params.put(providers[i], offerWalls[i].GetParameters());
		}
		
		return params;
	}
}
