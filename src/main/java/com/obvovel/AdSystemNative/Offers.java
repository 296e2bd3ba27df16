/*
 * Forwards offer updates, next-offer timing and expiry to native code with the stored handle.
 * Release is public and overrides an interface method, and each callback returns early when the
 * handle is zero.
 */
package com.obvovel.AdSystemNative;

public class Offers implements com.obvovel.AdSystem.Offers.IOffers
{
	private long _this = 0;
	
	Offers( long _this )
	{
		this._this = _this;
	}
	
	@Override
	public void Release()
	{
		_this = 0;
	}

	native void nativeOnOffersUpdate(long _this, int offerId, int appId, int endTime, String html);
	/**
	 * The time argument is passed as the native endTime parameter.
	 */
	@Override
	public void OnOffersUpdate( int offerId, int appId, int time, String html )
	{
		if( _this == 0 ) return;
		nativeOnOffersUpdate( _this, offerId, appId, time, html );		
	}

	native void nativeOnOffersUpdateNext(long _this, int appId, int time);
	@Override
	public void OnOffersUpdateNext( int appId, int time )
	{
		if( _this == 0 ) return;
		nativeOnOffersUpdateNext( _this, appId, time );
	}

	native void nativeOnOffersExpired(long _this);
	@Override
	public void OnOffersExpired()
	{
		if( _this == 0 ) return;
		nativeOnOffersExpired( _this );
	}
}
