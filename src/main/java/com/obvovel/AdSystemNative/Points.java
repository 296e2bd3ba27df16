/*
 * Passes a received reward to native code with the stored handle and returns whether native code
 * accepted it.
 */
package com.obvovel.AdSystemNative;

public class Points implements com.obvovel.AdSystem.Points.IPoints
{
	private long _this = 0;
	
	Points( long _this )
	{
		this._this = _this;
	}
	
	void Release()
	{
		_this = 0;
	}
	
	native boolean nativeOnPointsReceived( long _this, String shopId, int count, int rewardType);
	public boolean OnPointsReceived( String shopId, int count, int rewardType)
	{
		// After Release the handle is zero, so this returns false without calling native code, and
		// the Points module logs the entry as not consumed.
		return _this != 0 && nativeOnPointsReceived( _this, shopId, count, rewardType);
	}
}
