// Stand-in of Play Games' saved games client and of the game server's saves (neither can be had
// here): each save is kept in memory for the run. addConflict stands for a copy that another
// device wrote: opening the save then reports a conflict, once for each such copy.
package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps saves and waiting conflicting copies in static maps for the run; open reports a conflict
 * while a copy waits, resolveConflict stores the chosen data, drops the oldest copy and reopens,
 * and commitAndClose stores the data with the new description.
 */
public final class Snapshots
{
	public interface OpenSnapshotResult extends Result
	{
		Snapshot getSnapshot();
		Snapshot getConflictingSnapshot();
		String getConflictId();
	}

	public interface CommitSnapshotResult extends Result
	{
	}

	private static final Map<String, Snapshot> saved = new HashMap<String, Snapshot>();
	private static final Map<String, Deque<Snapshot>> conflicts = new HashMap<String, Deque<Snapshot>>();

	public static synchronized void addConflict(String name, byte[] data, String description)
	{
		if (!conflicts.containsKey(name)) conflicts.put(name, new ArrayDeque<Snapshot>());
		conflicts.get(name).add(new Snapshot(name, data, description));
	}

	/** The save as the server holds it, or null. */
	public static synchronized Snapshot saved(String name)
	{
		return saved.get(name);
	}

	public static synchronized void clear()
	{
		saved.clear();
		conflicts.clear();
	}

	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound)
	{
		synchronized (Snapshots.class)
		{
			Snapshot current = saved.get(name);
			Deque<Snapshot> pending = conflicts.get(name);
			int status = GamesStatusCodes.STATUS_OK;
			if (current == null && !createIfNotFound) status = GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND;
			else if (pending != null && !pending.isEmpty()) status = GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT;
			Snapshot copy = current == null ? new Snapshot(name, new byte[0], null) : new Snapshot(name, current.data, current.description);
			return result(status, status == GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND ? null : copy,
					status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT ? pending.peek() : null);
		}
	}

	public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot)
	{
		synchronized (Snapshots.class)
		{
			saved.put(conflictId, new Snapshot(conflictId, snapshot.data, snapshot.description));
			conflicts.get(conflictId).poll();
		}
		return open(client, conflictId, true);
	}

	public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change)
	{
		synchronized (Snapshots.class)
		{
			saved.put(snapshot.name, new Snapshot(snapshot.name, snapshot.data, change.description));
		}
		return PendingResults.immediatePendingResult((CommitSnapshotResult) () -> new Status(GamesStatusCodes.STATUS_OK));
	}

	public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots)
	{
		return new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
				.putExtra("title", title).putExtra("maxSnapshots", maxSnapshots);
	}

	private static PendingResult<OpenSnapshotResult> result(int status, Snapshot snapshot, Snapshot conflicting)
	{
		return PendingResults.immediatePendingResult((OpenSnapshotResult) new OpenSnapshotResult()
		{
			@Override public Status getStatus() { return new Status(status); }
			@Override public Snapshot getSnapshot() { return snapshot; }
			@Override public Snapshot getConflictingSnapshot() { return conflicting; }
			// Here the conflict id is the save's name, unlike Play Games, where it is a separate
			// opaque id.
			@Override public String getConflictId() { return snapshot.name; }
		});
	}
}
