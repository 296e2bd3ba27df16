// Stand-in of Play Games' achievements client and of the game server's achievements (neither can
// be had here). The server knows the achievements that the game defines (define, as the Play
// Console would; the tests and the start call it) and keeps the player's progress for the run.
// Like the real client, unlock and increment refuse a client that is not connected; a null client
// stands for the server itself, which the tests seed so.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Achievements
{
	public interface LoadAchievementsResult extends Result
	{
		AchievementBuffer getAchievements();
	}

	private static final Map<String, Achievement> server = new LinkedHashMap<String, Achievement>();

	public static synchronized void define(String id, int type)
	{
		server.put(id, new Achievement(id, type));
	}

	public static synchronized void clear()
	{
		server.clear();
	}

	public void unlock(GoogleApiClient client, String id)
	{
		if (client != null && !client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
		synchronized (Achievements.class)
		{
			Achievement achievement = server.get(id);
			if (achievement != null) achievement.state = Achievement.STATE_UNLOCKED;
		}
	}

	public void increment(GoogleApiClient client, String id, int steps)
	{
		if (client != null && !client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
		synchronized (Achievements.class)
		{
			Achievement achievement = server.get(id);
			if (achievement != null && achievement.getType() == Achievement.TYPE_INCREMENTAL) achievement.steps += steps;
		}
	}

	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
	{
		final List<Achievement> loaded = new ArrayList<Achievement>();
		synchronized (Achievements.class)
		{
			for (Achievement achievement : server.values()) loaded.add(achievement.copy());
		}
		return PendingResults.immediatePendingResult((LoadAchievementsResult) new LoadAchievementsResult()
		{
			@Override public Status getStatus() { return new Status(0); }
			@Override public AchievementBuffer getAchievements() { return new AchievementBuffer(loaded); }
		});
	}

	public Intent getAchievementsIntent(GoogleApiClient client)
	{
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}
}
