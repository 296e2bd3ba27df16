/*
 * Forwards banner open, close, load and load-failure events to native code, passing the stored
 * handle with the banner index. Release zeroes the handle so that later events are dropped instead
 * of reaching native code.
 */
package com.obvovel.AdSystemNative;

public class Banners implements com.obvovel.AdSystem.Banners.IBanners
{
	/**
	 * Handle for the native counterpart, supplied at construction; zero means released.
	 */
	private long _this;

	Banners(long _this)
	{
		this._this = _this;
	}

	void Release()
	{
		_this = 0;
	}

	private native void nativeOnBannersOpen(long _this, int banner);
	public void OnBannersOpen(int banner)
	{
		if(_this != 0)
			nativeOnBannersOpen(_this, banner);
	}

    private native void nativeOnBannersClose(long _this, int banner);
    public void OnBannersClose(int banner)
    {
    	if(_this != 0)
            nativeOnBannersClose(_this, banner);
    }

	private native void nativeOnBannersLoaded(long _this, int banner);
	public void OnBannersLoaded(int banner)
	{
		if(_this != 0)
			nativeOnBannersLoaded(_this, banner);
	}

    private native void nativeOnBannersLoadFailed(long _this, int banner);
    public void OnBannersLoadFailed(int banner)
    {
    	if(_this != 0)
            nativeOnBannersLoadFailed(_this, banner);
    }
}
