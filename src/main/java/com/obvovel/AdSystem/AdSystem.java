/*
 * Keeps one process-wide ad system object, made by CreateAdSystemInstance and fetched with
 * GetInstance, which holds the activity, the market number and the root and banners layouts that
 * other ad code reads. The activity passes each lifecycle callback and activity result to the
 * matching On method, which calls every registered listener in the order they were added.
 */
package com.obvovel.AdSystem;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one ad system of the app: holds its activity, market and views, and passes the activity's
 * lifecycle on to every listener.
 */
public class AdSystem
{
	/**
	 * Implemented by modules that follow the activity; each method is called from the AdSystem
	 * method of the same name.
	 */
	public static interface IAdSystemNotification
	{
		void OnCreate();
		void OnStart();
		void OnResume();
		void OnPause();
		void OnStop();
		void OnDestroy();
		void OnActivityResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * Null until CreateAdSystemInstance runs, so GetInstance returns null before then.
	 */
	private static AdSystem instance = null;

	private final Activity activity;
	private final int market;
	private RelativeLayout rootView = null;
	private LinearLayout bannersLayout = null;
	// Listeners may remove themselves while being notified (Banners releases itself on OnDestroy).
	private final List<IAdSystemNotification> listeners = new CopyOnWriteArrayList<IAdSystemNotification>();

	private AdSystem(Activity activity, int market)
	{
		this.activity = activity;
		this.market = market;
	}

	/**
	 * Each call builds a new object and replaces the static one, so listeners added to an earlier
	 * instance are no longer notified.
	 */
	public static AdSystem CreateAdSystemInstance(Activity activity, int market)
	{
		instance = new AdSystem(activity, market);
		return instance;
	}

	public static AdSystem GetInstance()
	{
		return instance;
	}

	public Activity GetActivity()
	{
		return activity;
	}

	public int GetMarket()
	{
		return market;
	}

	public void SetRootView(RelativeLayout rootView)
	{
		this.rootView = rootView;
	}

	public void SetBannersLayout(LinearLayout bannersLayout)
	{
		this.bannersLayout = bannersLayout;
	}

	public LinearLayout GetBannersLayout()
	{
		return bannersLayout;
	}

	public void AddListener(IAdSystemNotification listener)
	{
		listeners.add(listener);
	}

	public void RemoveListener(IAdSystemNotification listener)
	{
		listeners.remove(listener);
	}

	public void OnCreate() { for (IAdSystemNotification listener : listeners) listener.OnCreate(); }
	public void OnStart() { for (IAdSystemNotification listener : listeners) listener.OnStart(); }
	public void OnResume() { for (IAdSystemNotification listener : listeners) listener.OnResume(); }
	public void OnPause() { for (IAdSystemNotification listener : listeners) listener.OnPause(); }
	public void OnStop() { for (IAdSystemNotification listener : listeners) listener.OnStop(); }
	public void OnDestroy() { for (IAdSystemNotification listener : listeners) listener.OnDestroy(); }

	public void OnActivityResult(int requestCode, int resultCode, Intent data)
	{
		for (IAdSystemNotification listener : listeners) listener.OnActivityResult(requestCode, resultCode, data);
	}
}
