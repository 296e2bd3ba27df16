// Stand-in of Drive's entry point (play-services-drive is not served here): the Api and scope that
// MainActivity adds, connecting through the stand-in of the Play services app.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.PlayServicesApp;

public final class Drive
{
	public static final Api<Api.ApiOptions.NoOptions> API = PlayServicesApp.api("Drive.API");
	public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
}
