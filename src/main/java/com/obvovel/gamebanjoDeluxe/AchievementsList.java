package com.obvovel.gamebanjoDeluxe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Shows the Play Games achievements screen. When the client is not connected it signs in first
 * (a failure is resolved by GooglePlayCallback) and shows the screen once connected.
 */
public class AchievementsList implements GoogleApiClient.ConnectionCallbacks
{
    private static final int g_kiAchievementsRequestCode = 1004;

    private MainActivity m_cActivity;
    private boolean m_bShowWhenConnected = false;

    public AchievementsList(MainActivity activity)
    {
        m_cActivity = activity;
    }

    public void listAchievements()
    {
        GoogleApiClient cClient = m_cActivity.getGoogleApiClient();
        if (cClient.isConnected())
        {
            showAchievements();
            return;
        }

        m_bShowWhenConnected = true;
        if (!cClient.isConnectionCallbacksRegistered(this))
        {
            cClient.registerConnectionCallbacks(this);
        }
        cClient.connect();
    }

    private void showAchievements()
    {
        m_cActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(m_cActivity.getGoogleApiClient()),
                g_kiAchievementsRequestCode);
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        if (m_bShowWhenConnected)
        {
            m_bShowWhenConnected = false;
            showAchievements();
        }
    }

    @Override
    public void onConnectionSuspended(int iReason)
    {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A sign-in that did not succeed drops the pending screen; after RESULT_OK MainActivity
        // connects again and onConnected shows it.
        if (requestCode == MainActivity.g_kiGooglePlaySignInRequestCode && resultCode != Activity.RESULT_OK)
        {
            m_bShowWhenConnected = false;
        }
    }
}
