package com.obvovel.AdSystem;

/**
 * The stores the app is published in; the ad server is told which one this build is for.
 */
public class Device
{
	public static final int MARKET_GOOGLE = 0;
}
