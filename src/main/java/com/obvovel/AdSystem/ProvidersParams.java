package com.obvovel.AdSystem;

/**
 * What each ad provider's adapter reads from the parameters that Banners and OfferWalls hand it.
 */
public class ProvidersParams
{
	public static interface IAdAmazonParams { String GetAmazonAppKey(); }
	public static interface IAdInmobiParams { String GetInmobiAppId(); }
	public static interface IAdMillennialParams { String GetMillennialAppId(); }
	public static interface IAdMobParams { String GetAdMobAdUnitId(); }
	public static interface IAdSponsorpayParams { String GetSponsorpayID(); }

	public static interface IAdTapjoyParams
	{
		String GetTapjoyAppID();
		String GetTapjoyAppSecretKey();
	}
}
