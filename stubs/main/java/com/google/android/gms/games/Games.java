// Stand-in of Play Games services' entry point (play-services-games is not served here): the
// members that the project calls, on the stand-ins of PlayServicesApp.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games
{
	public static final Api<Api.ApiOptions.NoOptions> API = PlayServicesApp.api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
	public static final Achievements Achievements = new Achievements();
	public static final Snapshots Snapshots = new Snapshots();
}
