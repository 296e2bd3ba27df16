// Stand-in of the Play Store's in-app billing service (the store's own; it can't be had here): a
// Stub of IInAppBillingService over a catalogue of products that it is given as JSON (productId,
// price, description, price_amount_micros). It answers unpaid: the player owns nothing and
// nothing is bought, unless a test's own call to purchase puts a purchase there.
package com.obvovel.host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingService extends IInAppBillingService.Stub
{
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context context;
	private final Map<String, String> catalogue = new LinkedHashMap<String, String>();
	// purchase token -> product id and purchase data
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private int orders = 0;

	public BillingService(Context context, String... products) throws JSONException
	{
		this.context = context;
		for (String product : products) catalogue.put(new JSONObject(product).getString("productId"), product);
	}

	/** The player pays for productId: the purchase is owned, and its data is what the store hands back. */
	public synchronized String purchase(String productId, String developerPayload) throws JSONException
	{
		String token = "token-" + (++orders);
		String data = new JSONObject().put("orderId", "order-" + orders).put("productId", productId)
				.put("purchaseToken", token).put("developerPayload", developerPayload).toString();
		owned.put(token, new String[] { productId, data });
		return data;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) if (catalogue.containsKey(sku)) details.add(catalogue.get(sku));
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle answer = new Bundle();
		if (!catalogue.containsKey(sku))
		{
			answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
			return answer;
		}
		Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku).putExtra("developerPayload", developerPayload);
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> items = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (String[] purchase : owned.values())
		{
			items.add(purchase[0]);
			data.add(purchase[1]);
			signatures.add("");
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return owned.remove(purchaseToken) != null ? 0 : RESULT_ITEM_NOT_OWNED;
	}
}
