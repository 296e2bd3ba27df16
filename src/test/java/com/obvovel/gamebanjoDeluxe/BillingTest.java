/*
 * Tests in-app billing through MainActivity against a local BillingService whose catalogue holds
 * four products, priced both as text and in micros. The catalogue is fetched either after the
 * service is connected or, when asked earlier, as soon as it connects. The tests check which
 * products and offers reach the native core, that owned and bought items are consumed, and that
 * canceled or empty purchase results count as cancellations.
 */
package com.obvovel.gamebanjoDeluxe;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.google.android.gms.games.PlayServicesApp;
import com.obvovel.host.BillingService;
import com.obvovel.host.NativeCore;
import com.obvovel.host.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	private BillingService billing;

	@Before
	public void store() throws Exception
	{
		NativeCore.reset();
		PlayServicesApp.reset();
		// Prices are given in micros as well, so $1.00 is 1000000; unsold_item never reaches the
		// activity's product list.
		billing = new BillingService(RuntimeEnvironment.getApplication(),
				product("gd_100_tokens", "$1.00", 1000000), product("gd_100_tokens_offer", "$0.40", 400000),
				product("gd_350_tokens", "$3.00", 3000000), product("unsold_item", "$9.00", 9000000));
	}

	private static String product(String sku, String price, int micros)
	{
		return "{\"productId\":\"" + sku + "\",\"price\":\"" + price + "\",\"description\":\"" + sku + " pack\",\"price_amount_micros\":" + micros + "}";
	}

	@Test
	public void catalogueFetchedAfterConnectingConsumesOwnedItems() throws Exception
	{
		MainActivity activity = Start.launch(billing).get();
		// An item already owned before the catalogue is fetched must be reported to the core and
		// consumed, leaving no owned items.
		billing.purchase("gd_350_tokens", "hardcoded_payload");
		activity.requestSkuDetails();
		// Two of the four products reach the activity: gd_100_tokens, paired with its offer, and
		// gd_350_tokens.
		Start.await(() -> activity.m_acProducts.size() == 2 && NativeCore.received.contains("nativeBoughtProduct gd_350_tokens"));
		assertEquals(0, billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());

		activity.refreshProducts();
		// Refreshing before and after the half-price offer is set makes both the plain and the
		// offer entries expected.
		NativeCore.halfPriceOfferActive = true;
		activity.refreshProducts();
		assertTrue(NativeCore.received.containsAll(asList(
				"nativeAddProduct gd_100_tokens,$1.00,gd_100_tokens pack,60",
				"nativeAddProduct gd_350_tokens,$3.00,gd_350_tokens pack,0",
				"nativeAddProduct gd_100_tokens_offer,$0.40,gd_100_tokens_offer pack,60")));
	}

	@Test
	public void catalogueAskedBeforeConnectingIsFetchedOnConnect() throws Exception
	{
		MainActivity activity = Start.launch(null).get();
		activity.requestSkuDetails();
		// Before the service connects, refreshing clears nothing in the core.
		activity.refreshProducts();
		assertFalse(NativeCore.received.contains("nativeClearProducts"));

		// Connecting the service runs the catalogue request that was asked for earlier.
		activity.mServiceConn.onServiceConnected(new ComponentName("com.android.vending", "BillingService"), billing);
		Start.await(() -> activity.m_acProducts.size() == 2);
		assertEquals("gd_100_tokens_offer", activity.m_acProducts.get(0).m_strSkuOffer);
	}

	@Test
	public void purchaseIsConsumedOrCanceled() throws Exception
	{
		MainActivity activity = Start.launch(billing).get();
		activity.purchaseProduct("gd_100_tokens");
		// The purchase flow is launched with request code 1001, and its results come back under
		// that code.
		assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

		String purchase = billing.purchase("gd_100_tokens", "hardcoded_payload");
		// A successful result with purchase data reports the product to the core and consumes it.
		activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", purchase));
		assertTrue(NativeCore.received.contains("nativeBoughtProduct gd_100_tokens"));
		assertEquals(0, billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());

		// A canceled result and a successful result without data each count as one cancellation,
		// making two.
		activity.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent().putExtra("INAPP_PURCHASE_DATA", purchase));
		activity.onActivityResult(1001, Activity.RESULT_OK, null);
		assertEquals(2, NativeCore.received.stream().filter("nativeOnPurchaseCanceled"::equals).count());
	}
}
