// Stand-in of the Play services app and the Play Games server (neither can be had here): the
// client of Games.API and Drive.API connects the real GoogleApiClient without the app, and the
// players' achievements and saved games live in memory for the run. A test or the start may set
// connectionFailure to make connecting fail with that result, and reset() empties the server.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

public final class PlayServicesApp
{
	public static volatile ConnectionResult connectionFailure = null;

	public static void reset()
	{
		connectionFailure = null;
		Achievements.clear();
		Snapshots.clear();
	}

	public static Api<Api.ApiOptions.NoOptions> api(String name)
	{
		return new Api<Api.ApiOptions.NoOptions>(name, new Api.AbstractClientBuilder<Client, Api.ApiOptions.NoOptions>()
		{
			@Override
			public Client buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
					GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener)
			{
				return new Client(new Handler(looper), callbacks);
			}
		}, new Api.ClientKey<Client>());
	}

	/** Reports go to the client's looper in two steps, as the real service binding does. */
	static final class Client implements Api.Client
	{
		private final Handler handler;
		private final GoogleApiClient.ConnectionCallbacks callbacks;
		private volatile boolean connecting = false;
		private volatile boolean connected = false;

		Client(Handler handler, GoogleApiClient.ConnectionCallbacks callbacks)
		{
			this.handler = handler;
			this.callbacks = callbacks;
		}

		@Override
		public void connect(BaseGmsClient.ConnectionProgressReportCallbacks report)
		{
			ConnectionResult failure = connectionFailure;
			connecting = true;
			handler.post(() -> {
				connecting = failure == null;
				report.onReportServiceBinding(failure == null ? ConnectionResult.RESULT_SUCCESS : failure);
			});
		}

		@Override
		public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes)
		{
			// The account accessor and scopes are ignored; connecting succeeds only when the
			// report posted by connect left connecting true.
			handler.post(() -> {
				if (!connecting) return;
				connecting = false;
				connected = true;
				callbacks.onConnected(null);
			});
		}

		@Override public void disconnect() { connecting = connected = false; }
		@Override public void disconnect(String reason) { disconnect(); }
		@Override public boolean isConnected() { return connected; }
		@Override public boolean isConnecting() { return connecting; }
		@Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { callbacks.onSignOutComplete(); }
		@Override public boolean requiresGooglePlayServices() { return false; }
		@Override public boolean requiresSignIn() { return false; }
		@Override public boolean requiresAccount() { return false; }
		@Override public boolean providesSignIn() { return false; }
		@Override public int getMinApkVersion() { return 0; }
		@Override public Intent getSignInIntent() { return null; }
		@Override public IBinder getServiceBrokerBinder() { return null; }
		@Override public String getEndpointPackageName() { return "com.google.android.gms"; }
		@Override public String getLastDisconnectMessage() { return null; }
		@Override public Set<Scope> getScopesForConnectionlessNonSignIn() { return Collections.emptySet(); }
		@Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
		@Override public Feature[] getRequiredFeatures() { return new Feature[0]; }
		@Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
	}
}
