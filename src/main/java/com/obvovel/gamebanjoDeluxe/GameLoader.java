package com.obvovel.gamebanjoDeluxe;

import android.util.Log;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.Snapshots;

/**
 * Loads the cloud save that GameSaver writes, keeps its bytes and xp for MainActivity, and tells
 * the native core that it is available. Runs once the Play Games client connects.
 */
public class GameLoader implements Runnable
{
    private static final String TAG = "GameLoader";

    static byte[] m_LastLoadedData = null;
    static int m_iLastLoadedXp = -1;

    private MainActivity m_cActivity;

    public GameLoader(MainActivity activity)
    {
        m_cActivity = activity;
    }

    @Override
    public void run()
    {
        // await() blocks, so the load runs on its own thread.
        new Thread()
        {
            public void run()
            {
                Snapshots.OpenSnapshotResult open = Games.Snapshots.open(m_cActivity.getGoogleApiClient(),
                        GameSaver.currentSaveName, false).await();

                int status = open.getStatus().getStatusCode();
                if (status != GamesStatusCodes.STATUS_OK)
                {
                    Log.i(TAG, "compressed save: no save loaded, status code: " + status);
                    return;
                }

                Snapshot snapshot = open.getSnapshot();
                m_iLastLoadedXp = GameSaver.GetSnapshotXp(snapshot);
                m_LastLoadedData = snapshot.readFully();
                Log.i(TAG, "compressed save: loaded " + m_LastLoadedData.length + " bytes, xp " + m_iLastLoadedXp);
                m_cActivity.nativeSnapshotAvailable();
            }
        }.start();
    }
}
