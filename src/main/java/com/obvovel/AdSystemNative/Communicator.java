/*
 * Forwards communicator response success, response failure and invite-response events to native
 * code with the stored handle. Once Release zeroes the handle, every callback becomes a no-op.
 */
package com.obvovel.AdSystemNative;

public class Communicator implements com.obvovel.AdSystem.Communicator.ICommunicator
{
	/**
	 * Handle given by the package-private constructor; every callback tests it against zero.
	 */
	private long _this;

	Communicator(long _this)
	{
		this._this = _this;
	}

	void Release()
	{
		_this = 0;
	}

    private native void nativeOnCommunicatorResponceReceived(long _this);
    public void OnCommunicatorResponceReceived()
	{
		if(_this != 0)
            nativeOnCommunicatorResponceReceived(_this);
    }

    private native void nativeOnCommunicatorResponceReceiveFailed(long _this);
    public void OnCommunicatorResponceReceiveFailed()
	{
		if(_this != 0)
            nativeOnCommunicatorResponceReceiveFailed(_this);
    }

	private native void nativeOnCommunicatorFacebookInviteResponceReceived(long _this, int mode);
	public void OnCommunicatorFacebookInviteResponceReceived(int mode)
	{
		if(_this != 0)
			nativeOnCommunicatorFacebookInviteResponceReceived(_this, mode);
	}
}
