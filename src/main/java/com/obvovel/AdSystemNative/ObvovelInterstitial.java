/*
 * Forwards events of two interstitial variants, the standard one and a Custom one, to native code
 * with the stored handle. Each variant reports show, close with a button number, button error with
 * button and error code, reload and removal. Release zeroes the handle so that later events are
 * silently dropped.
 */
package com.obvovel.AdSystemNative;

public class ObvovelInterstitial implements com.obvovel.AdSystem.ObvovelInterstitial.IObvovelInterstitial
{
	/**
	 * Handle for the native object; zero means released, and every method checks it before calling
	 * native code.
	 */
	private long _this;

	ObvovelInterstitial(long _this)
	{
		this._this = _this;
	}

	/**
	 * Public, so it can be called from outside this package; it only clears the handle on the Java
	 * side.
	 */
	public void Release()
	{
		_this = 0;
	}

	private native void nativeOnObvovelInterstitialShow(long _this);
	public void OnObvovelInterstitialShow()
	{
		if(_this != 0)
			nativeOnObvovelInterstitialShow(_this);
	}

    private native void nativeOnObvovelInterstitialClose(long _this, int button);
    public void OnObvovelInterstitialClose(int button)
	{
		if(_this != 0)
            nativeOnObvovelInterstitialClose(_this, button);
	}

 	private native void nativeOnObvovelInterstitialButtonWithError(long _this, int button, int errorCode);
 	public void OnObvovelInterstitialButtonWithError(int button, int errorCode)
	{
		if(_this != 0)
			nativeOnObvovelInterstitialButtonWithError(_this, button, errorCode);
	}

    private native void nativeOnObvovelInterstitialReloaded(long _this);
    public void OnObvovelInterstitialReloaded()
	{
		if(_this != 0)
            nativeOnObvovelInterstitialReloaded(_this);
	}

 	private native void nativeOnObvovelInterstitialRemoved(long _this);
	public void OnObvovelInterstitialRemoved()
	{
		if(_this != 0)
			nativeOnObvovelInterstitialRemoved(_this);
	}

	/**
	 * The Custom methods mirror the standard ones but call separate native entry points, so native
	 * code can tell the two variants apart.
	 */
	private native void nativeOnObvovelInterstitialCustomShow(long _this);
	public void OnObvovelInterstitialCustomShow()
	{
		if(_this != 0)
			nativeOnObvovelInterstitialCustomShow(_this);
	}

    private native void nativeOnObvovelInterstitialCustomClose(long _this, int button);
    public void OnObvovelInterstitialCustomClose(int button)
	{
		if(_this != 0)
            nativeOnObvovelInterstitialCustomClose(_this, button);
	}

 	private native void nativeOnObvovelInterstitialCustomButtonWithError(long _this, int button, int errorCode);
 	public void OnObvovelInterstitialCustomButtonWithError(int button, int errorCode)
	{
		if(_this != 0)
			nativeOnObvovelInterstitialCustomButtonWithError(_this, button, errorCode);
	}

    private native void nativeOnObvovelInterstitialCustomReloaded(long _this);
    public void OnObvovelInterstitialCustomReloaded()
	{
		if(_this != 0)
            nativeOnObvovelInterstitialCustomReloaded(_this);
	}

 	private native void nativeOnObvovelInterstitialCustomRemoved(long _this);
	public void OnObvovelInterstitialCustomRemoved()
	{
		if(_this != 0)
			nativeOnObvovelInterstitialCustomRemoved(_this);
	}
}
