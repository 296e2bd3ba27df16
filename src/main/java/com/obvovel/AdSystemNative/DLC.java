/*
 * Forwards download-content events to native code together with the stored handle: list updates,
 * plus per-file start, progress, completion, failure and up-to-date results. Every callback checks
 * the handle first, so nothing reaches native code after Release. File ids, sizes and paths pass
 * through unchanged.
 */
package com.obvovel.AdSystemNative;

public class DLC implements com.obvovel.AdSystem.DLC.IDLC
{
	/**
	 * Handle for the native counterpart, set by the package-private constructor; zero marks it as
	 * released.
	 */
	private long _this;

	DLC(long _this)
	{
		this._this = _this;
	}

	void Release()
	{
		_this = 0;
	}

	private native void nativeOnDlcListUpdated(long _this);
	public void OnDlcListUpdated()
	{
		if(_this != 0)
			nativeOnDlcListUpdated(_this);
	}

	private native void nativeOnDlcFileUpdateStart(long _this, int id, long size);
	public void OnDlcFileUpdateStart(int id, long size)
	{
		if(_this != 0)
			nativeOnDlcFileUpdateStart(_this, id, size);
	}

    /**
     * current and total are forwarded as given; no ratio is computed on the Java side.
     */
    private native void nativeOnDlcFileUpdateProgress(long _this, int id, long current, long total);
	public void OnDlcFileUpdateProgress(int id, long current, long total)
	{
		if(_this != 0)
            nativeOnDlcFileUpdateProgress(_this, id, current, total);
	}

	private native void nativeOnDlcFileUpdateComplete(long _this, int id, String path);
	public void OnDlcFileUpdateComplete(int id, String path)
	{
		if(_this != 0)
			nativeOnDlcFileUpdateComplete(_this, id, path);
	}

    private native void nativeOnDlcFileUpdateFailed(long _this, int id);
    public void OnDlcFileUpdateFailed(int id)
	{
		if(_this != 0)
            nativeOnDlcFileUpdateFailed(_this, id);
	}

 	private native void nativeOnDlcFileUpdateUpToDate(long _this, int id);
	public void OnDlcFileUpdateUpToDate(int id)
	{
		if(_this != 0)
			nativeOnDlcFileUpdateUpToDate(_this, id);
	}

    private native void nativeOnDlcIsFileUpToDate(long _this, int id, boolean upToDate);
	public void OnDlcIsFileUpToDate(int id, boolean upToDate )
	{
		if(_this != 0)
            nativeOnDlcIsFileUpToDate(_this, id, upToDate);
	}
}
