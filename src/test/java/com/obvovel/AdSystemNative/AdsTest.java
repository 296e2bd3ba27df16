/*
 * Runs the banner and offer-wall modules under Robolectric against a local ad server whose
 * configuration lists Inmobi then AdMob as banners and TapJoy as the offer wall. Each test starts
 * from cleared shared state, a launched MainActivity and a NativeAdCore that has had one
 * configuration answer. It then drives Show, Hide, Refresh and provider events and checks the
 * native calls recorded by NativeCore and the banner view's visibility. After each test the
 * banners are hidden and the server closed, so no shown banner or open server carries into the
 * next test.
 */
package com.obvovel.AdSystemNative;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.gms.games.PlayServicesApp;
import com.obvovel.AdProviders.AdMob;
import com.obvovel.AdProviders.AdTapJoy;
import com.obvovel.AdSystem.AdSystem;
import com.obvovel.gamebanjoDeluxe.MainActivity;
import com.obvovel.host.AdServer;
import com.obvovel.host.NativeCore;
import com.obvovel.host.Start;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	private AdServer server;
	private ActivityController<MainActivity> controller;
	private NativeAdCore core;
	private View banner;

	@Before
	public void launch() throws Exception
	{
		// NativeCore and PlayServicesApp keep static state, which would carry over between tests
		// without these resets.
		NativeCore.reset();
		PlayServicesApp.reset();
		// An earlier test may leave AdMob loads failing; each test starts with loads succeeding.
		AdMob.failLoads = false;
		controller = Start.launch(null);
		server = new AdServer();
		server.configuration = "{\"Banner\":\"Inmobi, AdMob\",\"Offerwall\":\"TapJoy\"}";
		core = new NativeAdCore(server.url(), "ad-unit", "tapjoy-app", "3");
		// Tests begin only once the first configuration answer has reached the native side, so the
		// modules already have their providers.
		Start.await(() -> NativeCore.received.contains("nativeOnCommunicatorResponceReceived"));
		banner = AdMob.last.GetView();
	}

	@After
	public void stop()
	{
		core.banners.Hide();
		server.close();
	}

	private void awaitBanner(int visibility) throws Exception
	{
		// Visibility is awaited instead of asserted at once, since Show, Hide and provider
		// callbacks do not change it before returning here.
		Start.await(() -> banner.getVisibility() == visibility);
	}

	@Test
	public void showDisplaysTheFirstLoadedProviderAndHideHidesIt() throws Exception
	{
		core.banners.Show();
		awaitBanner(View.VISIBLE);
		assertEquals(View.VISIBLE, AdSystem.GetInstance().GetBannersLayout().getVisibility());
		assertTrue(NativeCore.received.contains("nativeOnBannersLoaded 1"));

		core.banners.Hide();
		awaitBanner(View.GONE);
		assertEquals(View.GONE, AdSystem.GetInstance().GetBannersLayout().getVisibility());
	}

	@Test
	public void failedBannerIsHiddenUntilAProviderLoads() throws Exception
	{
		core.banners.Show();
		awaitBanner(View.VISIBLE);
		// Failing the next AdMob load hides the shown banner and reports the failure; a later
		// refresh that loads shows it again.
		AdMob.failLoads = true;
		AdMob.last.BannerRefresh();
		awaitBanner(View.GONE);
		assertTrue(NativeCore.received.contains("nativeOnBannersLoadFailed 1"));

		AdMob.failLoads = false;
		AdMob.last.BannerRefresh();
		awaitBanner(View.VISIBLE);
	}

	@Test
	public void unknownProvidersFallBackToNoneHere() throws Exception
	{
		core.banners.Show();
		awaitBanner(View.VISIBLE);
		// A configuration naming only an unknown banner provider leaves nothing to show, so the
		// banner is hidden.
		core.banners.Refresh(new JSONObject("{\"Banner\":\"Unheard\"}"));
		awaitBanner(View.GONE);
	}

	@Test
	public void refreshTimerFollowsTheActivity() throws Exception
	{
		core.banners.Show();
		// Starting the activity again while the banner is shown adds one refresh, from 1 to 2.
		Start.await(() -> AdMob.last.refreshes.get() == 1);
		controller.pause().stop();
		controller.start();
		Start.await(() -> AdMob.last.refreshes.get() == 2);

		core.banners.Hide();
		controller.pause().stop().start();
		// An absence of refreshes can't be awaited, so a fixed wait is followed by checking the
		// count is still 2 after Hide.
		Thread.sleep(200);
		assertEquals(2, AdMob.last.refreshes.get());
	}

	@Test
	public void bannerEventsStopAfterRelease()
	{
		// After the bridge is released, an AdMob refresh no longer reaches the core, while the
		// module still reports its AdMob parameters.
		core.bannersBridge.Release();
		AdMob.last.BannerRefresh();
		assertFalse(NativeCore.received.contains("nativeOnBannersLoaded 1"));
		assertEquals(Map.of("Admob", Map.of("adUnitId", "ad-unit")), core.banners.GetParameters());
	}

	@Test
	public void offerWallShownByNameAndPointsReachTheCore() throws Exception
	{
		// Show returns true and shows TapJoy once; earning 25 points reports wall 0 and 25 to the
		// core.
		assertTrue(core.offerWalls.Show());
		assertEquals(1, AdTapJoy.last.shows.get());
		AdTapJoy.last.earn(25);
		assertTrue(NativeCore.received.contains("nativeOnOfferWallsPointsReceived 0,25"));
		assertEquals(Map.of("Tapjoy", Map.of("appId", "tapjoy-app")), core.offerWalls.GetParameters());

		// Once the configuration names an unknown wall, Show returns false and TapJoy's show count
		// stays at 1.
		core.offerWalls.Refresh(new JSONObject("{\"Offerwall\":\"Unheard\"}"));
		assertFalse(core.offerWalls.Show());
		assertEquals(1, AdTapJoy.last.shows.get());
	}
}
