// Stand-in of the AdMob banner adapter (the ad SDK and its adapter are not part of this
// repository): its view is a plain solid placeholder. Each BannerRefresh loads a banner and tells
// the listener, or tells of a failed load while a test sets failLoads. The last one made is kept
// in last, and refreshes counts BannerRefresh.
package com.obvovel.AdProviders;

import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvovel.AdSystem.AdSystem;
import com.obvovel.AdSystem.Banners;
import com.obvovel.AdSystem.ProvidersParams.IAdMobParams;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AdMob implements Banners.IBannerService
{
	public static volatile AdMob last;
	public static volatile boolean failLoads = false;
	public final AtomicInteger refreshes = new AtomicInteger();

	private final IAdMobParams params;
	private final Banners.IBannerServiceListener listener;
	private final int id;
	private final ImageView view;
	private volatile boolean loaded = false;

	public static Banners.IBannerService InitializeAdMob(IAdMobParams params, Banners.IBannerServiceListener listener, int id)
	{
		return last = new AdMob(params, listener, id);
	}

	private AdMob(IAdMobParams params, Banners.IBannerServiceListener listener, int id)
	{
		this.params = params;
		this.listener = listener;
		this.id = id;
		view = new ImageView(AdSystem.GetInstance().GetActivity());
		view.setImageDrawable(new ColorDrawable(0xFF2E7D32));
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public HashMap<String, String> GetParameters()
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("adUnitId", params.GetAdMobAdUnitId());
		return parameters;
	}

	@Override public void BannerShow() { }
	@Override public void BannerHide() { }
	@Override public boolean BannerAvailable() { return loaded; }
	@Override public void Release() { loaded = false; }
	@Override public ImageView GetView() { return view; }

	@Override
	public void BannerRefresh()
	{
		refreshes.incrementAndGet();
		loaded = !failLoads;
		if (loaded) listener.OnBannerLoaded(id);
		else listener.OnBannerLoadFailed(id);
	}
}
