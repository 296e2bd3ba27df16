/*
 * Runs the game's native code inside an Android activity and connects it to Google Play in-app
 * billing, Play Games achievements and saved games, ads, dialogs and a few device services.
 * Lifecycle callbacks are forwarded to the native side, the ad system and the Play Games client,
 * and onCreate binds the billing service and builds that client. Store prices are fetched on a
 * background thread once the service is bound and requestSkuDetails has been called, and the
 * results are rebuilt into m_acProducts, which refreshProducts pushes to native code. A purchase
 * ends in onActivityResult, which consumes it and reports the product to native code. Achievement
 * and snapshot queries read state kept by GooglePlayCallback and GameLoader.
 */
package com.obvovel.gamebanjoDeluxe;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.ivolgamus.gear.GearActivity;
import com.obvovel.AdSystem.AdSystem;
import com.obvovel.AdSystem.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends GearActivity{
	/**
	 * These request codes are matched in onActivityResult, so their values must stay distinct from
	 * each other.
	 */
	private final static int g_kiBillingRequestCode = 1001;
	private final static int g_kiDisplayGameCenterFailureRequestCode = 1003;
	public final static int g_kiGooglePlaySignInRequestCode = 1002;

	private AdSystem 				m_cAdSystem;
	private BroadcastReceiver 		m_cBatteryLowBroadcastReceiver;
	/**
	 * This billing proxy is null until onServiceConnected runs and becomes null again after
	 * onServiceDisconnected. Callers of purchaseProduct must wait until it has been set.
	 */
	IInAppBillingService 			mService;
	
	/**
	 * These are the base SKUs queried from the store, and each may have a companion "<sku>_offer"
	 * SKU with a discounted price. The order of this array fixes the order of m_acProducts.
	 */
	private static final String[] 	sku_array = {
		"gd_100_tokens",
		"gd_350_tokens",
		"gd_650_tokens",
		"gd_1500_tokens",
		"gd_3200_tokens",
		"gd_8750_tokens",
		"gd_20000_tokens",
		"gd_1000_coins",
		"gd_3500_coins",
		"gd_6500_coins",
		"gd_15000_coins",
		"gd_32000_coins",
		"gd_87500_coins",
		"gd_200000_coins"
	};
	
	ServiceConnection 				mServiceConn = new ServiceConnection() {
		   @Override
		   public void onServiceDisconnected(ComponentName name) {
			   // Once the proxy is cleared, requestSkuDetails and onActivityResult treat billing
			   // as unavailable.
			   mService = null;
		   }

		   @Override
		   public void onServiceConnected(ComponentName name, 
		      IBinder service) {
			   System.out.println("service connected (google play billing)");
			   mService = IInAppBillingService.Stub.asInterface(service);
			   // sku details were requested before the activity was bound to the in-app billing service,
			   // we can fetch them now
			   if( m_bRequestedSkuDetails )
			   {
				   GetSkuDetails();
			   }
		   }
	};
	
	/**
	 * requestSkuDetails sets this once, which lets onServiceConnected start the fetch when the
	 * request arrived before the service was bound.
	 */
	boolean 						m_bRequestedSkuDetails = false;
	/**
	 * The fetch thread replaces this list as a whole rather than editing it in place.
	 */
	public ArrayList<Product>		m_acProducts = new ArrayList<Product>();
	
	private void GetSkuDetails()
	{
		// Starts a background thread that refreshes prices and consumes owned purchases
		// immediately, then again every five minutes (5*60*1000 = 300000 ms) until interrupted.
		// The billing calls block, so they are kept off the UI thread.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try 
				{
					while( true )
					{
						// runOnce catches every Exception itself, so a failed round does not end
						// the loop. Only an interrupt during the sleep stops it.
						runOnce();
						
						Thread.sleep( 5 * 60 * 1000 );
					}
				} 
				catch (InterruptedException e) 
				{
					System.out.println("GetSkuDetails thread interrupted");
				}
			}
			
			private void runOnce()
			{
				try 
				{
					// Both queries fill one map keyed by productId, so base and offer records can
					// be paired by name below. A SKU the store does not return is simply absent
					// from the map.
					TreeMap<String,Product> 	acProductsMap = new TreeMap<String,Product>();
					FetchProducts(acProductsMap,false);
					FetchProducts(acProductsMap,true);
					
					ArrayList<Product>			acProducts = new ArrayList<Product>();
					
					// Walking sku_array instead of the map keeps the declared order and drops any
					// returned SKU that is not listed. A base SKU with no store record is skipped
					// even if its offer record exists.
					for( String sku : sku_array )
					{
						String skuOffer = sku + "_offer";
						
						Product object = acProductsMap.get(sku);
						Product objectOffer = acProductsMap.get(skuOffer);

						if( object != null )
						{
							if( objectOffer != null )
							{
								// The offer's fields are copied onto the base product, so one
								// entry carries both prices.
								object.m_strSkuOffer = objectOffer.m_strSku;
								object.m_strPriceOffer = objectOffer.m_strPrice; 
								object.m_strDescriptionOffer = objectOffer.m_strDescription;
								object.m_iPriceMicrosOffer = objectOffer.m_iPriceMicros; 
								
								// Computes the discount percentage from micro prices. For example,
								// a base price of 1990000 and an offer of 990000 give (1 - 0.4975)
								// * 100 = 50.25, which rounds to 50. Without an offer, m_iDiscount
								// keeps its initial value.
								float fDiscount = ( 1.0f - (float)objectOffer.m_iPriceMicros / object.m_iPriceMicros ) * 100.0f;
								object.m_iDiscount = Math.round(fDiscount);
							}
	
							acProducts.add(object);
						}
					}

					m_acProducts = acProducts;
					
					// Owned items are re-read on every round, and each one is passed to
					// consumePurchase, which consumes it and reports it to native code.
					Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);

					int response = ownedItems.getInt("RESPONSE_CODE");
					if (response == 0) 
					{
						ArrayList<String> ownedSkus =
							ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
						// ownedSkus is only logged; consumption uses the purchase data list.
						for( String ownedSku : ownedSkus )
						{
							System.out.println("sku: purchased item: " + ownedSku);
						}
						
						ArrayList<String>  purchaseDataList =
						      ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String>  signatureList =
						      ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

						// The data and signature lists are parallel, so entry i of each belongs to
						// the same purchase.
						for( int i=0; i<purchaseDataList.size(); ++i )
						{
							String strJsonData = purchaseDataList.get(i);
							String strSignature = signatureList.get(i);
							
							consumePurchase(strJsonData, strSignature);
						}

					}
					else
					{
						System.err.println("sku: getPurchases response code: " + response);
					}
				} 
				catch (RemoteException e) 
				{
					System.err.println("sku: remote exception" + e.getMessage());
					e.printStackTrace();
				} 
				catch (JSONException e) 
				{
					System.err.println("sku: json exception" + e.getMessage());
					e.printStackTrace();
				}
				catch (Exception e)
				{
					System.err.println("sku: other exception: " + e.getMessage());
					e.printStackTrace();
				}
				
			}
		});
		thread.start();
	}

	/**
	 * Queries store details for every SKU in sku_array, or for their "_offer" variants when bOffer
	 * is true, and puts one Product per returned record into the map keyed by productId. A
	 * non-zero response adds nothing, and remote or JSON errors propagate to runOnce.
	 */
	private void FetchProducts( TreeMap<String,Product> acProductsMap, boolean bOffer)
										throws RemoteException, JSONException
	{
		// The list is copied into an ArrayList, the type putStringArrayList takes. The copy also
		// leaves sku_array untouched when the suffix is appended.
		ArrayList<String> skuList = new ArrayList<String> (Arrays.asList(sku_array));
		
		if( bOffer )
		{
			for( int i=0; i<skuList.size(); ++i )
			{
				skuList.set(i, skuList.get(i) + "_offer");
			}
		}
		
		System.out.println("sku: skuList: " + skuList.toString());
		
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

		System.out.println("sku: getPackageName() == " + getPackageName() );
		
		Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
		
		// RESPONSE_CODE is read as a plain Object and accepted as either Integer or Long. Any
		// other type leaves the -1000 sentinel, which fails the == 0 check, so no products are
		// added. A missing code throws at toString and is caught in runOnce.
		Object responseObj = skuDetails.get("RESPONSE_CODE");
		long response = -1000L;
		if( responseObj instanceof Integer )
		{
			response = (Integer)responseObj;
		}
		else if( responseObj instanceof Long )
		{
			response = (Long)responseObj;
		}
		else
		{
			System.out.println("google api: got unexpected type response. it's string representation: " + responseObj.toString());
		}
		
		System.out.println("sku: response from getSkuDetails was:" + response );
		if (response == 0)
		{
			ArrayList<String> responseList
				= skuDetails.getStringArrayList("DETAILS_LIST");
			
			System.out.println("sku: got "+responseList.size()+" product records");
			for (String thisResponse : responseList)
			{
				JSONObject object = new JSONObject(thisResponse);
				String sku = object.getString("productId");
				String price = object.getString("price");
				String description = object.getString("description");
				// A record without a numeric price_amount_micros throws JSONException here, which
				// ends the rest of the round in runOnce, including the owned-purchase pass.
				int iPriceMicros = object.getInt("price_amount_micros");

				System.out.println("sku: " + sku + ", price: " + price + ", description: " + description );

				acProductsMap.put(sku, new Product(sku, price, description,iPriceMicros));
			}
			
		}
		
		for( String key:skuDetails.keySet()  )
		{
			System.out.println("sku: key: " + key);
		}
		
		System.out.println("sku: skuDetails: " + skuDetails.toString());
	}

	/**
	 * Replaces the native product list with m_acProducts. When the native side reports the
	 * half-price offer as active, it passes the offer SKU, price and description; otherwise it
	 * passes the base ones. The discount is passed in both cases, and an empty list leaves the
	 * native list unchanged rather than clearing it.
	 */
	void refreshProducts()
	{
		// The field is read once, so a swap by the fetch thread cannot change the list in the
		// middle of the loop.
		ArrayList<Product>			acProducts = m_acProducts;
		boolean						bIsOfferActive = nativeIsHalfPriceOfferActive();
		
		if( acProducts.size() > 0 )
		{
			nativeClearProducts();
			
			for( Product cProduct : acProducts )
			{
				// In the offer branch, a product passes whatever offer fields it holds, and
				// runOnce fills those only when the offer SKU was returned.
				if( bIsOfferActive )
				{
					System.out.println("adding " + cProduct.m_strSkuOffer );
					nativeAddProduct(cProduct.m_strSkuOffer, cProduct.m_strPriceOffer, cProduct.m_strDescriptionOffer,cProduct.m_iDiscount);
				}
				else
				{
					System.out.println("adding " + cProduct.m_strSku );
					nativeAddProduct(cProduct.m_strSku, cProduct.m_strPrice, cProduct.m_strDescription,cProduct.m_iDiscount);
				}
			}
		}
	}
	
	String CreateDeveloperPayload()
	{
		// you can add any in-house methods to
		// verify developer payload here
		
		return "hardcoded_payload";
	}
	
	boolean VerifyPurchase(String strOrderId, String strDeveloperPayload,String strSignature)
	{
		// here you can verify signature, purchase state,
		// developer payload, orderId and return true or false
		
		return true;
	}
	
	/**
	 * Parses the purchase JSON, consumes the purchase through the billing service using its
	 * purchaseToken, then reports productId to native code. The native call happens whatever
	 * consume response comes back. A missing field or a remote failure prints the stack trace and
	 * reports nothing.
	 */
	void consumePurchase(String strJsonData, String strSignature)
	{
		System.out.println("sku: consumePurchase purchase data: " + strJsonData);
		System.out.println("sku: consumePurchase data signature: " + strSignature);
		
		try
		{
			JSONObject object = new JSONObject(strJsonData);
			// getString throws if any of the four fields is absent, so a malformed record is
			// neither consumed nor reported.
			String strPurchaseToken = object.getString("purchaseToken");
			String strOrderId = object.getString("orderId");
			String strDeveloperPayload = object.getString("developerPayload");
			String strProductId = object.getString("productId");

			System.out.println("sku: consumePurchase: purchaseToken: " + strPurchaseToken );
			System.out.println("sku: consumePurchase: orderId: " + strOrderId );
			System.out.println("sku: consumePurchase: developerPayload: " + strDeveloperPayload );
			System.out.println("sku: consumePurchase: productId: " + strProductId );
			
			// Verify if needed
			if (VerifyPurchase(strOrderId,strDeveloperPayload,strSignature))
			{
				int iConsumeResponse = mService.consumePurchase(3, getPackageName(), strPurchaseToken);
				System.out.println("sku: consume response: " + iConsumeResponse );
				
				nativeBoughtProduct( strProductId );
			}
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		} 
		catch (RemoteException e) 
		{
			e.printStackTrace();
		}
	}

    /**
     * Only the first call has any effect. It starts the fetch at once if the service is bound, or
     * later from onServiceConnected. Later calls do nothing, because the thread keeps refreshing
     * on its own.
     */
    public void requestSkuDetails() 
    {
		if (!m_bRequestedSkuDetails)
		{
			m_bRequestedSkuDetails = true;
			if (mService != null)
				GetSkuDetails();
		}
	}
    
    /**
     * Asks the billing service for a buy intent and, on response 0, launches the store's purchase
     * screen. The outcome arrives in onActivityResult under g_kiBillingRequestCode. A non-zero
     * response returns without notifying native code.
     */
    public void purchaseProduct( String productId )
    {
    	System.out.println("sku: purchaseProduct");
		
		try 
		{
			String developerPayload = CreateDeveloperPayload();
			
			// Precondition: the billing service must already be bound. mService is used here
			// without a null check, and a NullPointerException is not among the caught exceptions.
			Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), 
				productId,  "inapp", developerPayload);
			
			System.out.println("sku: buyIntentBundle: " + buyIntentBundle.toString() );
			
			int iResponseCode = buyIntentBundle.getInt("RESPONSE_CODE");
			System.out.println("sku: response code from getBuyIntent: " + iResponseCode );
			
			String strSignature = buyIntentBundle.getString("INAPP_DATA_SIGNATURE");
			System.out.println("sku: getBuyIntent signature: " + strSignature );
			
			if( iResponseCode == 0 )
			{
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				
				startIntentSenderForResult(pendingIntent.getIntentSender(),
				       g_kiBillingRequestCode, new Intent(), 0, 0, 0);
			}
		} 
		catch (RemoteException e) 
		{
			System.err.println("sku: purchase product RemoteException");
			e.printStackTrace();
		} 
		catch (IntentSender.SendIntentException e) 
		{
			System.err.println("sku: purchase product SendIntentException");
			e.printStackTrace();
		}
    }
	
	/**
	 * These methods are implemented in native code; the calls below tie them to lifecycle events,
	 * dialog buttons and billing results.
	 */
	native void nativeOnMainActivityCreated();
	
	public native void nativeSnapshotAvailable();
	
	native void nativeSaveGame();
	
	native void nativeOnStart();

	native void nativeOnStop();

	native void nativeShouldPause();
	
	native void nativePositiveDialogOptionSelected();
	native void nativeNegativeDialogOptionSelected();

	native void nativeOnPurchaseCanceled();

	native void nativeClearProducts();

	native void nativeAddProduct( String sku, String price, String description, int discount );

	native boolean nativeIsHalfPriceOfferActive();

	native void nativeBoughtProduct(String productId);

	public MainActivity()
	{
		super(true,false);
		setExitTexts("Exit game?", "Yes", "No");
	}
	
    GoogleApiClient m_cGoogleApiClient;

    /**
     * A two-way map between positions in R.array.achievements_array and Play Games achievement
     * ids. The positions are the indices taken by completeAchievement and returned by
     * getAchievementIndex.
     */
    private String[] m_aAchievementIndexToId;
    private HashMap<String, Integer>    m_aAchievementIdToIndex;

    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		m_cAdSystem = AdSystem.CreateAdSystemInstance(this, Device.MARKET_GOOGLE);
		m_cAdSystem.SetRootView(this.getRoot());

		LinearLayout bannersLayout = new LinearLayout(this);
		// The banner strip is 60 dp tall, converted to pixels (a density of 2.0 gives 120 px), and
		// is pinned to the bottom of the root layout.
		int bannerHeightPixels = (int)(60 * this.getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeightPixels);
        bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannersLayout.setLayoutParams(bannerLayoutParams);
        bannersLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        this.getRoot().addView(bannersLayout);
        m_cAdSystem.SetBannersLayout(bannersLayout);
        m_cAdSystem.OnCreate();

        nativeOnMainActivityCreated();
        
        // Setting the package makes the bind intent explicit, which Android 5.0 and later require
        // for bindService. The billing proxy arrives later, asynchronously, in mServiceConn.
        bindService(new Intent ("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), 
                mServiceConn, Context.BIND_AUTO_CREATE);
        
        // The client is built here but connected only in onStart and disconnected in onStop. Both
        // callback interfaces go to the same GooglePlayCallback.
        m_cGoogleApiClient = new GoogleApiClient.Builder(this)
                .useDefaultAccount()
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER)
                .build();
        m_cGoogleApiClient.registerConnectionCallbacks(m_cGooglePlayCallback);
        m_cGoogleApiClient.registerConnectionFailedListener(m_cGooglePlayCallback);

        // An id's position in the array is its index. If an id is duplicated, the reverse map
        // keeps its last position.
        m_aAchievementIndexToId = getResources().getStringArray(R.array.achievements_array);
        m_aAchievementIdToIndex = new HashMap<String, Integer>();
        for (int i =0; i<m_aAchievementIndexToId.length; ++i)
        {
            String id = m_aAchievementIndexToId[i];
            m_aAchievementIdToIndex.put(id, i);            
        }

        // Low-battery broadcasts pause the game; the receiver is unregistered in onDestroy.
        m_cBatteryLowBroadcastReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("low battery!!! pausing");
                nativeShouldPause();
            }
        };
        registerReceiver(m_cBatteryLowBroadcastReceiver, new IntentFilter(Intent.ACTION_BATTERY_LOW));
	}

    /**
     * Field initializers run in the constructor, before onCreate, so this is non-null when
     * onCreate registers it even though it is declared further down.
     */
    private GooglePlayCallback m_cGooglePlayCallback = new GooglePlayCallback(this);

    
    
	@Override
	protected void onStart()
	{
		nativeOnStart();
		super.onStart();
		m_cAdSystem.OnStart();

        // Each start re-enables error resolution and installs a new GameLoader as the connect
        // callback before connect is called.
        m_cGooglePlayCallback.AllowToResolveError();
        m_cGooglePlayCallback.SetConnectCallback(new GameLoader(this));
		m_cGoogleApiClient.connect();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_cAdSystem.OnResume();
	}

	@Override
	protected void onStop()
	{
		nativeOnStop();
		super.onStop();
		
		m_cAdSystem.OnStop();
		
		// This disconnect pairs with the connect call in onStart.
		m_cGoogleApiClient.disconnect();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		m_cAdSystem.OnPause();
		System.out.println("calling nativeSaveGame");
		// The game is saved on every pause, and onPause also runs before onStop and onDestroy.
		nativeSaveGame();
	}
	
	@Override
	protected void onDestroy()
	{
		m_cAdSystem.OnDestroy();
		
		// Unbinding is skipped while mService is null, that is, before the service connects or
		// after it disconnects.
		if (mService != null) 
		{
			unbindService(mServiceConn);
		}
		
		unregisterReceiver(m_cBatteryLowBroadcastReceiver);
		
		super.onDestroy();
	}
	
	
	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		super.onWindowFocusChanged(hasFocus);
		
		// Losing window focus, for example to a dialog or the notification shade, pauses the game.
		if( !hasFocus )
		{
			nativeShouldPause();	
		}
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

        System.out.println("google api: onActivityResult: requestCode="+requestCode+" resultCode="+resultCode);

        super.onActivityResult(requestCode, resultCode, data);

		m_cAdSystem.OnActivityResult(requestCode, resultCode, data);

        // Every result is also passed to the ad system and the achievements list, whatever its
        // request code.
        m_cAchievementsList.onActivityResult(requestCode, resultCode, data);

		if (requestCode == g_kiBillingRequestCode)
		{
			System.out.println("sku: onActivityResult resultCode: " + resultCode);
			// A null data intent gives a response of 0 but no purchase data, so it falls through
			// to the cancel branch.
			int responseCode = data != null ? data.getIntExtra("RESPONSE_CODE", 0) : 0;
			System.out.println("sku: onActivityResult responseCode: " + responseCode);
			String purchaseData = data != null ? data.getStringExtra("INAPP_PURCHASE_DATA") : null;
			String dataSignature = data != null ? data.getStringExtra("INAPP_DATA_SIGNATURE") : null;

			// Any other outcome, including a user cancel, a non-zero response or an unbound
			// service, tells native code the purchase was canceled.
			if (resultCode == RESULT_OK && responseCode == 0 && purchaseData != null && mService != null)
			{
				consumePurchase(purchaseData,dataSignature);
			}
			else
			{
				nativeOnPurchaseCanceled();
			}
		}
		
		// A successful sign-in resolution retries the connection that failed; a cancelled sign-in
		// leaves the client disconnected.
		if (requestCode == g_kiGooglePlaySignInRequestCode 
				&& resultCode == RESULT_OK) 
		{
			m_cGoogleApiClient.connect();
	    }
		
	}
	
    public void openURL(String url)
    {
        Uri uriUrl = Uri.parse( url );
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launchBrowser);
    }

	/**
	 * Builds an email with the device ID in its body. The message/rfc822 type narrows the chooser
	 * to mail apps, and a Toast is shown if no app can handle it.
	 */
	public void sendSupportEmail(String deviceID)
	{
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@larkspur.example"});
		i.putExtra(Intent.EXTRA_SUBJECT, "Gamebanjo support mail header");
		String msgBody = "My Device ID is: " + deviceID + "<p>Hello Larkspur Support,</p><p style=\"color=#00AA00;\">I have the following problem:</p>";
		i.putExtra(Intent.EXTRA_TEXT   , msgBody);
		try
		{
		    startActivity(Intent.createChooser(i, "Send mail..."));
		}
		catch (android.content.ActivityNotFoundException ex)
		{
		    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * iAchievementIndex must be a valid position in achievements_array. The lookup sits outside
	 * the try, so a bad index throws to the caller, while an IllegalStateException from unlock is
	 * only printed.
	 */
	public void completeAchievement(int iAchievementIndex)
	{
	    String name = m_aAchievementIndexToId[iAchievementIndex];
	    
	    try
	    {
	        Games.Achievements.unlock(m_cGoogleApiClient,name);
	    }
	    catch (IllegalStateException e)
	    {
	        e.printStackTrace();
	    }
	}

    /**
     * Adds iHowMuch steps to an incremental achievement. Any exception from the Games call is
     * printed and dropped, but the array lookup before it can still throw.
     */
    public void incrementAchievement(int iAchievementIndex, int iHowMuch)
    {
        String name = m_aAchievementIndexToId[iAchievementIndex];
        try
        {
            Games.Achievements.increment(m_cGoogleApiClient, name, iHowMuch);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private AchievementsList m_cAchievementsList = new AchievementsList(this);
	
    public void listAchievements()
    {
    	m_cAchievementsList.listAchievements();
    }
    
    public boolean isConnectedToGooglePlay()
    {
        return m_cGoogleApiClient.isConnected();
    }
    
    public GoogleApiClient getGoogleApiClient()
    {
		return m_cGoogleApiClient;
    }

    /**
     * getAchievementsCount, getAchievementIndex and getAchievementIncrementsCount read the buffer
     * that GooglePlayCallback fills, so call them only after this returns true.
     */
    public boolean areAchievementsLoaded()
    {
        return m_cGooglePlayCallback.m_cAchievementBuffer != null;
    }

    public int getAchievementsCount()
    {
        return m_cGooglePlayCallback.m_cAchievementBuffer.getCount();
    }
    
    /**
     * Maps a position in the loaded buffer back to its achievements_array index. An id missing
     * from that array makes get return null, and the unboxing then throws.
     */
    public int getAchievementIndex(int iInternalIndex)
    {
        String id = m_cGooglePlayCallback.m_cAchievementBuffer.get(iInternalIndex).getAchievementId();
        return m_aAchievementIdToIndex.get(id);
    }
    
    /**
     * Reports progress as a count. Incremental achievements return their current steps, so one at
     * 3 of 10 steps gives 3. Standard ones return 1 if unlocked and 0 otherwise, and any other
     * type returns 0.
     */
    public int getAchievementIncrementsCount(int iInternalIndex)
    {
        Achievement cAchievement = m_cGooglePlayCallback.m_cAchievementBuffer.get(iInternalIndex);
        
        int iIncrements = 1;
        if( cAchievement.getType() == Achievement.TYPE_INCREMENTAL )
        {
            iIncrements = cAchievement.getCurrentSteps();
        }
        else if( cAchievement.getType() == Achievement.TYPE_STANDARD )
        {
            iIncrements = ( cAchievement.getState() == Achievement.STATE_UNLOCKED ) ? 1 : 0;
        }
        else
        {
            // should never get here
            iIncrements = 0;
        }
        
        return iIncrements;
    }    

    public boolean isConnectedToInternet()
    {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        // With no active network the result is null, so both a null network and a disconnected one
        // report false.
        return ni != null && ni.isConnected();
    }

    /**
     * Shows the snapshot picker, with add and delete allowed and up to 10 snapshots, but only when
     * connected. Its result reaches onActivityResult with request code 0, which matches none of
     * the branches there.
     */
    public void showSavedGamesUI()
    {
        System.out.println("trying to show saved games intent");
        if (m_cGoogleApiClient.isConnected())
        {
            try
            {
                // create new intent to display the available saved games
                Intent savedGamesIntent = Games.Snapshots.getSelectSnapshotIntent(m_cGoogleApiClient, "title I just passed", true, true, 10);
                System.out.println("trying to show 2");
                startActivityForResult(savedGamesIntent, 0);
                System.out.println("done showing saved games intent");
            }
            catch (Exception e)
            {
                System.err.println(e.getMessage());
                e.printStackTrace();
            }
        }
        else
        {
            System.out.println("not connected");
        }
    }

    /**
     * Uploads data through a GameSaver with "xp=<iXp>" as the description, so an iXp of 1250 gives
     * "xp=1250". When disconnected, the data is dropped with only a log line. data must be
     * non-null, because its length is logged first.
     */
    public void saveGames(byte[] data, int iXp)
    {
        System.out.println("compressed save: java: saving data. length :"+data.length);
        
        if (!m_cGoogleApiClient.isConnected())
        {
            System.out.println("not connected");
        }
        else
        {
            GameSaver saver = new GameSaver(m_cGoogleApiClient,data,"xp="+iXp);
            saver.saveSnapshot();
        }
    }

    /**
     * Returns the XP stored with the last loaded snapshot, or -1 when GameLoader holds no data.
     * Both values come from static fields shared with GameLoader.
     */
    public int getSnapshotXp()
    {
        System.out.println("compressed save: checking if save is available");
        int iXp = -1;
        if (GameLoader.m_LastLoadedData != null)
        {
            System.out.println("compressed save: save exists");
            iXp = GameLoader.m_iLastLoadedXp;
        }
        else
        {
            System.out.println("compressed save: save does NOT exist");
        }
        return iXp;
    }

    public byte[] getSnapshotData()
    {
        return GameLoader.m_LastLoadedData;
    }

    /**
     * Clears only the cached copy in GameLoader's static fields and restores the -1 "no save"
     * state; no server call is made here.
     */
    public void deleteSnapshot()
    {
        GameLoader.m_LastLoadedData = null;
        GameLoader.m_iLastLoadedXp = -1;
    }

    /**
     * The dialog is built on the UI thread, so this method can be called from any thread. It uses
     * GearActivity.getInstance() as its context, and each button reports back through its own
     * native callback.
     */
    public void showDialog(final String strQuestion, final String strPositiveText, final String strNegativeText)
    {
    	runOnUiThread(new Runnable(){
            public void run(){
        		new AlertDialog.Builder(GearActivity.getInstance())
                .setMessage(strQuestion)
                .setPositiveButton(strPositiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        nativePositiveDialogOptionSelected();
                    }
                })
                .setNegativeButton(strNegativeText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        nativeNegativeDialogOptionSelected();
                    }
                })
                .show();
    	    }
    	});
    }

    public void copyStringToClipboard(final String strText)
    {
        runOnUiThread(new Runnable(){
			
            @TargetApi(11)
			public void run(){
		        // Below API 11 only the older text ClipboardManager exists. @TargetApi silences
		        // the lint check for the newer branch, which runs only on API 11 and later.
		        if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB)
		        {
		            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
		            clipboard.setText(strText);
		        }
		        else
		        {
		            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
		            android.content.ClipData clip = android.content.ClipData.newPlainText("text", strText);
		            clipboard.setPrimaryClip(clip);
		        }
    	    }
		});
    }
  
    /**
     * Exposes the running platform's API level.
     */
    public int getAndroidVersion()
    {
        return android.os.Build.VERSION.SDK_INT;
    }
 
}
