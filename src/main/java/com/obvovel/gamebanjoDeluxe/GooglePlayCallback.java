package com.obvovel.gamebanjoDeluxe;

import android.app.Dialog;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

/**
 * Connection listener for the activity's Google API client: runs a one-shot callback on connect,
 * loads achievements once, and tries one error resolution on failure.
 */
public class GooglePlayCallback implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    private MainActivity m_cActivity;
    private boolean m_bAllowToResolveError = false;
    private Runnable m_cConnectCallback = null;

    public GooglePlayCallback(MainActivity activity)
    {
        m_cActivity = activity;
    }

    @Override
    public void onConnectionFailed(ConnectionResult cConnectionResult)
    {
        // A failed connect drops the callback so it is not run by some later, unrelated connect.
        m_cConnectCallback = null; // discard any pending callback

        int iErrorCode = cConnectionResult.getErrorCode();

        System.out.println("google api: client failed to connect. error code: "+iErrorCode);

        if(m_bAllowToResolveError)
        {
            m_bAllowToResolveError = false; // prevent resolve error resulting in another error recursively which could freeze the game with too many errors/dialogs

            // try to resolve the error (a dialog will be shown which might resolve the error and re-enter the onConnected() function possibly)
            if (iErrorCode == ConnectionResult.SIGN_IN_REQUIRED)
            {
                try
                {
                    System.out.println("google api: trying to resolve error by signing in");
                    // start resolution by showing dialog
                    cConnectionResult.startResolutionForResult(m_cActivity, MainActivity.g_kiGooglePlaySignInRequestCode);
                    return; // on successful resolution we should receive a callback to onConnected() (or another fail)
                }
                catch (IntentSender.SendIntentException e)
                {
                    e.printStackTrace();
                    // fall through to showing the error dialog ourselves
                }
            }

            // didn't have to sign-in, perhaps the error can still be resolved by showing eg an update dialog etc.
            Dialog cResolveDialog = GooglePlayServicesUtil.getErrorDialog(iErrorCode, m_cActivity, MainActivity.g_kiGooglePlaySignInRequestCode);
            // Null when the error code has no user-resolvable dialog; then nothing is shown.
            if(cResolveDialog != null)
            {
                System.out.println("google api: trying to resolve error by showing dialog");
                cResolveDialog.show(); // might auto dismiss if successful (and go on to onConnected()...)
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        System.out.println("google api: client connected");

        // load achievements
        if(m_cAchievementBuffer == null)
        {
            // The false flag asks for cached data rather than a forced reload.
            Games.Achievements.load(m_cActivity.m_cGoogleApiClient, false).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>()
            {
                @Override
                public void onResult(Achievements.LoadAchievementsResult cResult)
                {
                    if (cResult.getStatus().isSuccess())
                    {
                        m_cAchievementBuffer = cResult.getAchievements();
                        System.out.println("Achievements loaded");
                    }
                    else
                    {
                        System.err.println("Error loading achievements. status code: " + cResult.getStatus().getStatusCode());
                    }
                }
            });
        }

        if(m_cConnectCallback != null)
        {
            m_cConnectCallback.run();
            m_cConnectCallback = null;
        }
    }

    @Override
    public void onConnectionSuspended(int iReason)
    {
        System.out.println("google api: client connection suspended. Reason: " + iReason);
    }

    /**
     * Allows one resolution attempt; the flag is cleared on the next failure whether or not it
     * resolves.
     */
    public void AllowToResolveError()
    {
        m_bAllowToResolveError = true;
    }

    /**
     * Replaces any pending callback; it runs once on the next onConnected and is discarded if the
     * connection fails first.
     */
    public void SetConnectCallback(Runnable cCallback)
    {
        m_cConnectCallback = cCallback;
    }

    // achievements, set once loading succeeds
    public AchievementBuffer m_cAchievementBuffer;
}
