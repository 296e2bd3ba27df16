// Stand-in of the TapJoy offer wall adapter (the ad SDK and its adapter are not part of this
// repository): shows counts OfferWallsShow, and earn hands the points that a test gives to the
// listener, as the offer wall does when the player completes an offer. The last one made is kept
// in last.
package com.obvovel.AdProviders;

import com.obvovel.AdSystem.OfferWalls;
import com.obvovel.AdSystem.ProvidersParams.IAdTapjoyParams;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AdTapJoy implements OfferWalls.IOfferWallsService
{
	public static volatile AdTapJoy last;
	public final AtomicInteger shows = new AtomicInteger();

	private final IAdTapjoyParams params;
	private volatile OfferWalls.IOfferWallsListener listener;

	public static OfferWalls.IOfferWallsService InitializeAdTapJoy(IAdTapjoyParams params)
	{
		return last = new AdTapJoy(params);
	}

	private AdTapJoy(IAdTapjoyParams params)
	{
		this.params = params;
	}

	public void earn(int points)
	{
		if (listener != null) listener.OnOfferWallPointsReceived(OfferWalls.OFFERWALLS_TAPJOY, points);
	}

	@Override public void OfferWallsSetListener(OfferWalls.IOfferWallsListener listener) { this.listener = listener; }
	@Override public void OfferWallsShow() { shows.incrementAndGet(); }
	@Override public void Release() { listener = null; }
	@Override public void Refresh() { }

	@Override
	public HashMap<String, String> GetParameters()
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("appId", params.GetTapjoyAppID());
		return parameters;
	}
}
