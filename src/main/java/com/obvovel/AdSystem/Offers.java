/*
 * Declares release, offer update, next-offer and expiry callbacks for offers.
 */
package com.obvovel.AdSystem;

public class Offers
{
	public static interface IOffers
	{
		void Release();
		void OnOffersUpdate(int offerId, int appId, int time, String html);
		void OnOffersUpdateNext(int appId, int time);
		void OnOffersExpired();
	}
}
