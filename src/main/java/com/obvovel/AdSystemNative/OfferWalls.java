/*
 * Forwards points earned in an offer wall, with the wall id, to native code through the stored
 * handle, and drops them once Release has zeroed the handle.
 */
package com.obvovel.AdSystemNative;

public class OfferWalls implements com.obvovel.AdSystem.OfferWalls.IOfferWalls
{
	private long _this;

	OfferWalls(long _this)
	{
		this._this = _this;
	}

	void Release()
	{
		_this = 0;
	}

 	private native void nativeOnOfferWallsPointsReceived(long _this, int id, int points);
	public void OnOfferWallsPointsReceived(int id, int points)
	{
		if(_this != 0)
			nativeOnOfferWallsPointsReceived(_this, id, points);
 	}
}
