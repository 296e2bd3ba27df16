// Stand-in of the game's native core (C++, not part of this repository). Under Robolectric the
// `native` methods of com.obvovel's classes do nothing (robolectric.properties instruments them);
// these shadows answer them instead. Each call is recorded with its arguments in received, so that
// the start and the tests read what the core got; nativeIsHalfPriceOfferActive answers
// halfPriceOfferActive and nativeOnPointsReceived answers acceptPoints, which a test or the start
// sets. The bridges' object handles are left out of the records.
package com.obvovel.host;

import com.obvovel.gamebanjoDeluxe.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Answers the native methods of MainActivity and of the AdSystemNative bridges as Robolectric
 * shadows. Each call only appends one line to the shared static received list: the method name, a
 * space, then its arguments joined by commas. For example, a progress call with 3, 10 and 20 is
 * recorded as "nativeOnDlcFileUpdateProgress 3,10,20". The two boolean methods return
 * halfPriceOfferActive and acceptPoints. reset clears this static state so that one run's calls
 * and flags do not carry into the next.
 */
@Implements(MainActivity.class)
public class NativeCore extends ShadowActivity
{
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	public static volatile boolean halfPriceOfferActive = false;
	public static volatile boolean acceptPoints = true;

	static void record(String call, Object... arguments)
	{
		StringBuilder line = new StringBuilder(call);
		for (int i = 0; i < arguments.length; i++) line.append(i == 0 ? " " : ",").append(arguments[i]);
		received.add(line.toString());
	}

	public static void reset()
	{
		received.clear();
		halfPriceOfferActive = false;
		acceptPoints = true;
	}

	@Implementation protected void nativeOnMainActivityCreated() { record("nativeOnMainActivityCreated"); }
	@Implementation protected void nativeSnapshotAvailable() { record("nativeSnapshotAvailable"); }
	@Implementation protected void nativeSaveGame() { record("nativeSaveGame"); }
	@Implementation protected void nativeOnStart() { record("nativeOnStart"); }
	@Implementation protected void nativeOnStop() { record("nativeOnStop"); }
	@Implementation protected void nativeShouldPause() { record("nativeShouldPause"); }
	@Implementation protected void nativePositiveDialogOptionSelected() { record("nativePositiveDialogOptionSelected"); }
	@Implementation protected void nativeNegativeDialogOptionSelected() { record("nativeNegativeDialogOptionSelected"); }
	@Implementation protected void nativeOnPurchaseCanceled() { record("nativeOnPurchaseCanceled"); }
	@Implementation protected void nativeClearProducts() { record("nativeClearProducts"); }
	@Implementation protected void nativeBoughtProduct(String productId) { record("nativeBoughtProduct", productId); }

	@Implementation
	protected void nativeAddProduct(String sku, String price, String description, int discount)
	{
		record("nativeAddProduct", sku, price, description, discount);
	}

	@Implementation
	protected boolean nativeIsHalfPriceOfferActive()
	{
		record("nativeIsHalfPriceOfferActive");
		return halfPriceOfferActive;
	}

	@Implements(com.obvovel.AdSystemNative.Communicator.class)
	public static class Communicator
	{
		@Implementation protected void nativeOnCommunicatorResponceReceived(long _this) { record("nativeOnCommunicatorResponceReceived"); }
		@Implementation protected void nativeOnCommunicatorResponceReceiveFailed(long _this) { record("nativeOnCommunicatorResponceReceiveFailed"); }
	}

	@Implements(com.obvovel.AdSystemNative.Banners.class)
	public static class Banners
	{
		@Implementation protected void nativeOnBannersOpen(long _this, int banner) { record("nativeOnBannersOpen", banner); }
		@Implementation protected void nativeOnBannersClose(long _this, int banner) { record("nativeOnBannersClose", banner); }
		@Implementation protected void nativeOnBannersLoaded(long _this, int banner) { record("nativeOnBannersLoaded", banner); }
		@Implementation protected void nativeOnBannersLoadFailed(long _this, int banner) { record("nativeOnBannersLoadFailed", banner); }
	}

	@Implements(com.obvovel.AdSystemNative.OfferWalls.class)
	public static class OfferWalls
	{
		@Implementation
		protected void nativeOnOfferWallsPointsReceived(long _this, int id, int points) { record("nativeOnOfferWallsPointsReceived", id, points); }
	}

	@Implements(com.obvovel.AdSystemNative.Points.class)
	public static class Points
	{
		@Implementation
		protected boolean nativeOnPointsReceived(long _this, String shopId, int count, int rewardType)
		{
			record("nativeOnPointsReceived", shopId, count, rewardType);
			return acceptPoints;
		}
	}

	@Implements(com.obvovel.AdSystemNative.DLC.class)
	public static class DLC
	{
		@Implementation protected void nativeOnDlcListUpdated(long _this) { record("nativeOnDlcListUpdated"); }
		@Implementation protected void nativeOnDlcFileUpdateStart(long _this, int id, long size) { record("nativeOnDlcFileUpdateStart", id, size); }
		@Implementation protected void nativeOnDlcFileUpdateProgress(long _this, int id, long current, long total) { record("nativeOnDlcFileUpdateProgress", id, current, total); }
		@Implementation protected void nativeOnDlcFileUpdateComplete(long _this, int id, String path) { record("nativeOnDlcFileUpdateComplete", id, path); }
		@Implementation protected void nativeOnDlcFileUpdateFailed(long _this, int id) { record("nativeOnDlcFileUpdateFailed", id); }
		@Implementation protected void nativeOnDlcFileUpdateUpToDate(long _this, int id) { record("nativeOnDlcFileUpdateUpToDate", id); }
		@Implementation protected void nativeOnDlcIsFileUpToDate(long _this, int id, boolean upToDate) { record("nativeOnDlcIsFileUpToDate", id, upToDate); }
	}
}
