/*
 * Writes a byte array to a single Google Play Games saved-game slot as a cloud snapshot, off the
 * calling thread. A background thread opens the slot, creating it if missing, then
 * processSnapshotOpenResult turns the open result into a writable snapshot. Conflicts are settled
 * by keeping whichever snapshot's description holds the larger xp value, repeating for a bounded
 * number of resolves. The snapshot that comes back gets the data and description written and
 * committed.
 */
package com.obvovel.gamebanjoDeluxe;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

public class GameSaver
{
    /**
     * Slot name used for every open, so every save overwrites the same snapshot.
     */
    final static String currentSaveName = "main2";
    /**
     * Bounds how many resolveConflict calls one save makes before giving up.
     */
    static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;
    private static final String TAG = "GameSaver";

    private GoogleApiClient m_cGoogleApiClient;
    private byte[] m_Data;
    private String m_strDescription;

    public GameSaver(GoogleApiClient cGoogleApiClient, byte[] data, String strDescription)
    {
        m_cGoogleApiClient = cGoogleApiClient;
        m_Data = data;
        m_strDescription = strDescription;
    }

    /**
     * Each call starts a new thread that writes the data and description given to the constructor;
     * await() blocks only that thread.
     */
    public void saveSnapshot()
    {
        // Save the snapshot on a background thread, since await() blocks.
        Thread saveThread = new Thread()
        {
            public void run()
            {
                // Open the snapshot.
                Snapshots.OpenSnapshotResult open = Games.Snapshots.open(m_cGoogleApiClient,
                        currentSaveName, true).await();

                // A null result means the open failed or conflicts stayed unresolved, and nothing
                // is written.
                Snapshot snapshotToWrite = processSnapshotOpenResult(open, 0);

                if (snapshotToWrite != null)
                {
                    writeSnapshot(snapshotToWrite);
                }
            }
        };
        saveThread.start();
    }

    private void writeSnapshot(Snapshot snapshot)
    {
        snapshot.writeBytes(m_Data);

        // The description is later read back by GetSnapshotXp during conflicts, so it must be
        // "xp=<number>" for the comparison to prefer this save.
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setDescription(m_strDescription)
                .build();

        Snapshots.CommitSnapshotResult commitResult = Games.Snapshots.commitAndClose(getApiClient(),
                snapshot, metadataChange).await();

        Log.i(TAG, "compressed save: snapshot written (" + m_Data.length + " bytes) with status code: " + commitResult.getStatus());
    }

    private GoogleApiClient getApiClient()
    {
        return m_cGoogleApiClient;
    }

    /**
     * Returns a writable snapshot, or null on any other status or after too many conflicts; a
     * resolved conflict's new result is fed back into this method.
     */
    private Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result,
                                                      int retryCount)
    {
        Snapshot toReturn = null;

        // Counted before the check below: starting from 0, calls see 1, 2, 3, so at most three
        // resolves happen before null is returned.
        retryCount++;

        int status = result.getStatus().getStatusCode();

        Log.i(TAG, "compressed save: Save Result status: " + status + " status string: " + result.getStatus().getStatusMessage());

        if (status == GamesStatusCodes.STATUS_OK)
        {
            toReturn = result.getSnapshot();
        }
        else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE)
        {
            // contents unavailable, but the snapshot can still be written
            toReturn = result.getSnapshot();
        }
        else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
        {
            Log.i(TAG, "compressed save: Snapshot conflict");
            Snapshot snapshot = result.getSnapshot();
            Snapshot conflictSnapshot = result.getConflictingSnapshot();

            Log.i(TAG, "compressed save: other description: "+snapshot.getMetadata().getDescription());
            Log.i(TAG, "compressed save: conflicting description: "+conflictSnapshot.getMetadata().getDescription());

            // Resolve between conflicts by selecting the snapshot with more xp.
            Snapshot resolvedSnapshot;
            // On equal xp, including both -1, the conflicting snapshot is kept.
            if(GetSnapshotXp(snapshot) > GetSnapshotXp(conflictSnapshot))
            {
                resolvedSnapshot = snapshot;
                Log.i(TAG, "compressed save: other snapshot chosen");
            }
            else
            {
                resolvedSnapshot = conflictSnapshot;
                Log.i(TAG, "compressed save: conflicting snapshot chosen");
            }

            try
            {
                result = Games.Snapshots.resolveConflict(getApiClient(),
                        result.getConflictId(), resolvedSnapshot).await();
            }
            catch(IllegalStateException cException)
            {
                // The exception is rethrown, ending the save thread without writing.
                Log.e(TAG, "compressed save: "+cException.getMessage());
                cException.printStackTrace();
                throw cException;
            }

            // With retryCount 3 the new result is not examined and toReturn is still null.
            if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES)
            {
                // recursively attempt again
                return processSnapshotOpenResult(result, retryCount);
            }
            else
            {
                // Failed, log error
                Log.e(TAG, "compressed save: Could not resolve snapshot conflicts");
            }
        }
        else
        {
            // Fail
        }

        return toReturn;
    }

    // description has the form "xp=<number>"; returns -1 if it doesn't
    static int GetSnapshotXp(Snapshot snapshot)
    {
        int toReturn = -1;

        String description = snapshot.getMetadata().getDescription();
        if(description != null)
        {
            // For "xp=120" the parts are ["xp", "120"], giving 120; "xp=1=2" yields three parts
            // and returns -1.
            String[] splitString = description.split("=");
            if(splitString.length == 2)
            {
                if(splitString[0].equals("xp"))
                {
                    toReturn = Integer.parseInt(splitString[1]);
                }
            }
        }
        return toReturn;
    }

}
