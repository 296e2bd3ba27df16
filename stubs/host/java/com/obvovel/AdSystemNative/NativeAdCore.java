// Stand-in of the native core's ad part (C++, not part of this repository): as the core does
// through JNI once MainActivity is created, it makes a Communicator on the ad server's address
// and the modules with their AdSystemNative bridges. Its shadows in com.obvovel.host.NativeCore
// record what the bridges hand to the core.
package com.obvovel.AdSystemNative;

public class NativeAdCore
{
	public final Communicator communicatorBridge = new Communicator(1);
	public final Banners bannersBridge = new Banners(2);
	public final OfferWalls offerWallsBridge = new OfferWalls(3);
	public final Points pointsBridge = new Points(4);
	public final DLC dlcBridge = new DLC(5);

	public final com.obvovel.AdSystem.Communicator communicator;
	public final com.obvovel.AdSystem.Banners banners;
	public final com.obvovel.AdSystem.OfferWalls offerWalls;
	public final com.obvovel.AdSystem.Points points;
	public final com.obvovel.AdSystem.DLC dlc;

	public NativeAdCore(String server, String adMobAdUnitId, String tapjoyAppID, String dlcVersion)
	{
		communicator = new com.obvovel.AdSystem.Communicator(server, communicatorBridge);
		com.obvovel.AdSystem.Banners.Params bannersParams = new com.obvovel.AdSystem.Banners.Params();
		bannersParams.adMobAdUnitId = adMobAdUnitId;
		banners = new com.obvovel.AdSystem.Banners(communicator, bannersBridge, bannersParams);
		com.obvovel.AdSystem.OfferWalls.Params offerWallsParams = new com.obvovel.AdSystem.OfferWalls.Params();
		offerWallsParams.tapjoyAppID = tapjoyAppID;
		offerWalls = new com.obvovel.AdSystem.OfferWalls(communicator, offerWallsBridge, offerWallsParams);
		points = new com.obvovel.AdSystem.Points(communicator, pointsBridge);
		dlc = new com.obvovel.AdSystem.DLC(communicator, dlcBridge, new com.obvovel.AdSystem.DLC.Params(dlcVersion));
	}
}
