/*
 * Forwards interstitial load start, load completion, load failure, show and hide events for a
 * given provider to native code, using the stored handle. Release zeroes the handle, after which
 * each callback returns without calling native code.
 */
package com.obvovel.AdSystemNative;

public class Interstitials implements com.obvovel.AdSystem.Interstitials.IInterstitials
{
	/**
	 * Zero after Release; every forwarding method tests it before making a native call.
	 */
	private long _this;

	Interstitials(long _this)
	{
		this._this = _this;
	}

	void Release()
	{
		_this = 0;
	}

	/**
	 * The provider number is passed to native code unchanged.
	 */
	private native void nativeOnInterstitialsLoadStarted(long _this, int provider);
	public void OnInterstitialsLoadStarted(int provider)
	{
		if(_this != 0)
			nativeOnInterstitialsLoadStarted(_this, provider);
	}

    private native void nativeOnInterstitialsLoadCompleted(long _this, int provider);
	public void OnInterstitialsLoadCompleted(int provider)
	{
		if(_this != 0)
            nativeOnInterstitialsLoadCompleted(_this, provider);
	}

    private native void nativeOnInterstitialsLoadFailed(long _this, int provider);
    public void OnInterstitialsLoadFailed(int provider)
	{
		if(_this != 0)
            nativeOnInterstitialsLoadFailed(_this, provider);
	}

 	private native void nativeOnInterstitialsShow(long _this, int provider);
	public void OnInterstitialsShow(int provider)
	{
		if(_this != 0)
			nativeOnInterstitialsShow(_this, provider);
	}

    private native void nativeOnInterstitialsHide(long _this, int provider);
	public void OnInterstitialsHide(int provider )
	{
		if(_this != 0)
            nativeOnInterstitialsHide(_this, provider);
	}
}
