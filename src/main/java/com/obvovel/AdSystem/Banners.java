/*
 * Shows one banner ad at a time from up to four providers, each loaded by reflection in the
 * constructor and placed hidden in the shared banners layout. The display order comes from the
 * server through Refresh; until it arrives the priority list is empty and nothing is shown. While
 * banners are shown and the app is started, a timer asks every listed provider to refresh every 30
 * seconds. Provider callbacks arrive through the private listener, which can switch to a
 * higher-priority provider or fall back to the next one before passing the event on to IBanners.
 * View changes are posted to the layout so they run on its thread.
 */
package com.obvovel.AdSystem;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.obvovel.AdSystem.ProvidersParams.IAdAmazonParams;
import com.obvovel.AdSystem.ProvidersParams.IAdInmobiParams;
import com.obvovel.AdSystem.ProvidersParams.IAdMillennialParams;
import com.obvovel.AdSystem.ProvidersParams.IAdMobParams;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Banners implements AdSystem.IAdSystemNotification, Communicator.ICommunicatorModule
{
	/**
	 * The BANNER_* values index the banners array, and BANNERS_COUNT doubles as the "no banner
	 * shown" marker in currentProvider.
	 */
	public final static int BANNERS_COUNT = 4;
	public final static int BANNER_INMOBI = 0;
	public final static int BANNER_ADMOB = 1;
	public final static int BANNER_MILLENNIAL = 2;
	public final static int BANNER_AMAZON = 3;
	
	public static class Params implements IAdMillennialParams, IAdMobParams, IAdAmazonParams, IAdInmobiParams
	{
		public String amazonAppKey = null;
		public String inmobiAppId = null;
		public String millennialAppId = null;
		public String adMobAdUnitId = null;
		
		@Override
		public String GetAmazonAppKey() {
			return amazonAppKey;
		}

		@Override
		public String GetInmobiAppId() {
			return inmobiAppId;
		}

		@Override
		public String GetMillennialAppId() {
			return millennialAppId;
		}

		@Override
		public String GetAdMobAdUnitId() {
			return adMobAdUnitId;
		}
	}
	
	public static interface IBannerService
	{
		HashMap<String, String> GetParameters();

		void BannerShow();

		void BannerHide();

		boolean BannerAvailable();

		void BannerRefresh();

		void Release();

		View GetView();
	}
	
	public static interface IBannerServiceListener
	{
		void OnBannerOpen(int bannerID);

		void OnBannerClose(int bannerID);

		void OnBannerLoaded(int bannerID);

		void OnBannerLoadFailed(int bannerId);
	}
	
	public static interface IBanners
	{
		void OnBannersOpen(int bannerID);

		void OnBannersClose(int bannerID);

		void OnBannersLoaded(int bannerID);

		void OnBannersLoadFailed(int bannerID);
	}

	private Timer timer =null;
	private boolean show = false;
	private boolean appActive = true;
	/**
	 * Starts at the BANNERS_COUNT marker, so HideBanner does nothing until ShowBanner picks a
	 * provider.
	 */
	private Integer currentProvider = BANNERS_COUNT;
	/**
	 * Provider indexes in display order, highest priority first; Refresh replaces the whole list
	 * instead of editing it, so a timer pass already iterating the old list is left alone.
	 */
	private List<Integer> priorities = new LinkedList<Integer>();
	private final Communicator communicator;
	private final IBanners iBanners;
	private IBannerService[] banners = new IBannerService[BANNERS_COUNT];
	
	/**
	 * The listener passed to each provider is already set here, because field initializers run
	 * before the constructor body. Providers that fail to load leave a null slot, which every
	 * other method skips.
	 */
	public Banners(Communicator communicator, IBanners iBanners, Params config)
	{
		this.communicator = communicator;
		this.iBanners = iBanners;
		
		communicator.SetBanners(this);
		
		AdSystem.GetInstance().AddListener(this);
		
		final LinearLayout layout = AdSystem.GetInstance().GetBannersLayout();
		
		if (layout!=null)
		{
			for (int i = 0; i < BANNERS_COUNT; i++)
			{
				final IBannerService banner = GetBannerService(i, config);
				banners[i] = banner;
				if (banner != null)
				{
					layout.post(new Runnable() { public void run()
					{
						layout.addView(banner.GetView());
						banner.GetView().setVisibility(View.GONE);
					}});
				}
			}
		}
	}
	
	public void Show()
	{
		LinearLayout layout = AdSystem.GetInstance().GetBannersLayout();
		// The !show guard makes repeated calls do nothing, so only one timer is started.
		if (layout!=null && !show)
		{
			show = true;
			StartSchedule();
			
			layout.post(new Runnable() { public void run()
			{
				layout.setVisibility(View.VISIBLE);
				layout.bringToFront();
			}});
			
			// Picks the first available provider in priority order; with an empty priority list
			// nothing becomes visible.
			ShowBanner();
		}
	}

	public void Hide()
	{
		LinearLayout layout = AdSystem.GetInstance().GetBannersLayout();
		// The flag and the timer are cleared even when there is no layout, so the schedule stops
		// in every case.
		show = false;
		if (timer != null) timer.cancel();
		timer = null;

		if (layout!=null)
		{
			layout.post(new Runnable() { public void run()
			{
				layout.setVisibility(View.GONE);
			}});
			
			HideBanner();
		}
	}
	
	@Override
	public void Release()
	{
		AdSystem.GetInstance().RemoveListener(this);
		
		communicator.SetBanners(null);
		if (timer != null) timer.cancel();
		timer = null;
		
		for (int i = 0; i < BANNERS_COUNT; i++)
		{
			if (banners[i] != null)
			{
				banners[i].Release();
				banners[i] = null;
			}
		}
	}
	
	@Override public void OnCreate() {}
	@Override public void OnDestroy() { Release(); }
	@Override public void OnActivityResult(int requestCode, int resultCode, Intent data) { }
	@Override public void OnPause() { }

	@Override
	public void OnStart()
	{
		appActive = true;
		// StartSchedule restarts the timer only if Show was called and not undone by Hide.
		StartSchedule();
	}

	@Override
	public void OnStop()
	{
		appActive = false;
		if (timer != null) timer.cancel();
		timer = null;
	}

	@Override
	public void OnResume() {
	}

	/**
	 * Each provider class is looked up by name and its static initializer is called with the
	 * params, the shared listener and the slot index, which the provider later reports back as
	 * bannerID. Any exception logs an error and leaves the slot null. AdMob, Millennial and Inmobi
	 * are skipped when their id is null; Amazon is always attempted.
	 */
	private IBannerService GetBannerService(int service, Params params)
	{
		switch (service)
		{
			case BANNER_ADMOB:
				if (params.adMobAdUnitId != null) try
				{
					return (IBannerService)Class.forName("com.obvovel.AdProviders.AdMob").getMethod("InitializeAdMob", IAdMobParams.class,
						IBannerServiceListener.class, int.class).invoke(null, params, listener, service);
				}
				catch (Exception error) { Log.e("AdSystem: Banners", "System could not find library or class for AdMob provider"); }
				break;
			case BANNER_AMAZON:
				try
				{
					return (IBannerService)Class.forName("com.obvovel.AdProviders.AdAmazon").getMethod("InitializeAdAmazon", IAdAmazonParams.class,
						IBannerServiceListener.class, int.class).invoke(null, params, listener, service);
				}
				catch (Exception error) { Log.e("AdSystem: Banners", "System could not find library or class for Amazon provider"); }
				break;
			case BANNER_MILLENNIAL:
				if (params.millennialAppId != null) try
				{
					return (IBannerService)Class.forName("com.obvovel.AdProviders.AdMillennial").getMethod("InitializeAdMillennial", IAdMillennialParams.class,
						IBannerServiceListener.class, int.class).invoke(null, params, listener, service);
				}
				catch (Exception error) { Log.e("AdSystem: Banners", "System could not find library or class for Millennial provider"); }
				break;
			case BANNER_INMOBI:
				if (params.inmobiAppId != null) try
				{
					return (IBannerService)Class.forName("com.obvovel.AdProviders.AdInmobi").getMethod("InitializeAdInmobi", IAdInmobiParams.class, 
						IBannerServiceListener.class, int.class).invoke(null, params, listener, service);
				}
				catch (Exception error) { Log.e("AdSystem: Banners", "System could not find library or class for Inmobi provider"); }
				break;
			default:
		}

		return null;
	}
	
	private void ShowBanner()
	{
		final LinearLayout layout = AdSystem.GetInstance().GetBannersLayout();
		if (layout!=null) for (Integer i : priorities)
		{
			final IBannerService banner = banners[i];
			if (banner !=null&&banner.BannerAvailable())
			{
				// Recorded before the view is posted, so a callback arriving in between already
				// sees the new provider.
				currentProvider = i;
				
				banner.BannerShow();
				
				layout.post(new Runnable() { public void run()
				{
					View adView = banner.GetView();
					adView.setVisibility(View.VISIBLE);
					adView.setBackgroundColor(Color.TRANSPARENT);
					adView.bringToFront();
					adView.refreshDrawableState();
				}});

				break;
			}
		}
	}

	private void HideBanner()
	{
		final LinearLayout layout = AdSystem.GetInstance().GetBannersLayout();
		if (currentProvider !=BANNERS_COUNT&&layout!=null)
		{
			final IBannerService banner = banners[currentProvider];
			// Reset before the provider is hidden, so later callbacks no longer treat this
			// provider as the one on screen.
			currentProvider = BANNERS_COUNT;
			if (banner!=null)
			{
				banner.BannerHide();
				layout.post(new Runnable() { public void run()
				{
					banner.GetView().setVisibility(View.GONE);
				}});
			}
		}
	}

	private void StartSchedule()
	{
		// All three checks keep a single timer alive only while banners are shown and the app is
		// between OnStart and OnStop.
		if (show && appActive && timer==null)
		{
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask()
			{
				@Override
				public void run()
				{
					// Runs on the Timer thread, first at delay 0 and then every 30000 ms.
					for (Integer i : priorities) if (banners[i] != null) banners[i].BannerRefresh();
				}
			}, 0, 30000);
		}
	}

	private IBannerServiceListener listener = new IBannerServiceListener()
	{
		@Override
		public void OnBannerOpen(int bannerID)
		{
			iBanners.OnBannersOpen(bannerID);
		}
		
		@Override
		public void OnBannerClose(int bannerID)
		{
			iBanners.OnBannersClose(bannerID);
		}
		
		@Override
		public void OnBannerLoaded(int bannerID)
		{
			// Walks from highest priority down to the provider on screen. For example, with
			// priorities [ADMOB, INMOBI] and INMOBI showing, an AdMob load reaches ADMOB first and
			// switches to it, while an Inmobi load stops the loop. With no banner shown, any
			// listed provider that loads triggers a switch.
			for (Integer i : priorities)
			{
				if (i==currentProvider) break;
				if (i==bannerID)
				{
					HideBanner();
					ShowBanner();
					break;
				}
			}
			
			iBanners.OnBannersLoaded(bannerID);
		}
		 
		@Override
		public void OnBannerLoadFailed(int bannerID)
		{
			// Only a failure of the provider on screen matters; ShowBanner then picks the next
			// available provider.
			if (bannerID==currentProvider)
			{
				HideBanner();
				ShowBanner();
			}
			iBanners.OnBannersLoadFailed(bannerID);
		}
	};

	@Override
	public void Refresh(JSONObject json)
	{
		
		// Expects a comma-separated list of provider names. For example, "AdMob, Amazon" becomes
		// [BANNER_ADMOB, BANNER_AMAZON], because names are trimmed and compared ignoring case. A
		// missing key yields an empty list.
		String service = json.optString("Banner");
		List<Integer> newPriorities = new LinkedList<Integer>();

		if (!service.isEmpty())
		{
			String[] changedProviders = service.split(",");

			for (int i = 0; i < changedProviders.length; i++)
			{
				if (changedProviders[i].trim().equalsIgnoreCase("ADMOB"))
				{
					newPriorities.add(BANNER_ADMOB);
				}
				else if (changedProviders[i].trim().equalsIgnoreCase("INMOBI"))
				{
					newPriorities.add(BANNER_INMOBI);
				}
				else if (changedProviders[i].trim().equalsIgnoreCase("MILLENNIAL"))
				{
					newPriorities.add(BANNER_MILLENNIAL);
				}
				else if (changedProviders[i].trim().equalsIgnoreCase("AMAZON"))
				{
					newPriorities.add(BANNER_AMAZON);
				}
				else
				{
					// Unknown providers fall back to Millennial,
					// or to Inmobi when Millennial is unavailable
					if (banners[BANNER_MILLENNIAL] != null)
					{
						if (!newPriorities.contains(BANNER_MILLENNIAL))
						{
							newPriorities.add(BANNER_MILLENNIAL);
						}
					}
					else if (banners[BANNER_INMOBI] != null)
					{
						if (!newPriorities.contains(BANNER_INMOBI))
						{
							newPriorities.add(BANNER_INMOBI);
						}
					}

					Log.e("AdSystem: Banners", "System received request for banner from unknown provider: " + changedProviders[i]);
				}
			}
		}

		priorities = newPriorities;
		
		// When no banner is shown, currentProvider holds the BANNERS_COUNT marker, which is never
		// in the list, so this also runs the first show after config arrives.
		if (!newPriorities.contains(currentProvider))
		{
			HideBanner();
			ShowBanner();
		}
	}

	@Override
	public HashMap<String, HashMap<String, String>> GetParameters()
	{
		// Ordered to match the BANNER_* indexes: Inmobi 0, Admob 1, Millennial 2, Amazon 3.
		String[] services =
		{
			"Inmobi", "Admob", "Millennial", "Amazon"
		};
		HashMap<String, HashMap<String, String>> providers = new HashMap<String, HashMap<String, String>>();
		
		for(int i = 0; i < services.length; i++)
			if(banners[i] != null) providers.put(services[i], banners[i].GetParameters());
		
		return providers;
	}
}
