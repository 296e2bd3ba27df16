package com.obvovel.gamebanjoDeluxe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayServicesApp;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.snapshot.Snapshots;
import com.obvovel.host.NativeCore;
import com.obvovel.host.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest
{
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void connect() throws Exception
	{
		NativeCore.reset();
		PlayServicesApp.reset();
		GameLoader.m_LastLoadedData = null;
		// Defined out of order so that a list position can be told from the number in the id: the
		// test below expects indexes 2, 0, 1 for positions 0 to 2.
		Achievements.define("ACHIEVEMENT_ID_2", Achievement.TYPE_STANDARD);
		Achievements.define("ACHIEVEMENT_ID_0", Achievement.TYPE_STANDARD);
		Achievements.define("ACHIEVEMENT_ID_1", Achievement.TYPE_INCREMENTAL);
		// Progress is set on the server before launch, so it can only reach the activity by
		// loading: the test expects counts 1, 0 and 2 for ACHIEVEMENT_ID_2, _0 and _1.
		Games.Achievements.unlock(null, "ACHIEVEMENT_ID_2");
		Games.Achievements.increment(null, "ACHIEVEMENT_ID_1", 2);
		controller = Start.launch(null);
		activity = controller.get();
		// Both are awaited because the achievements are loaded only after connecting.
		Start.await(() -> activity.isConnectedToGooglePlay() && activity.areAchievementsLoaded());
	}

	private ConnectionResult failure(int errorCode)
	{
		// The pending intent gives the result a resolution, so the activity has an intent sender
		// to start for SIGN_IN_REQUIRED.
		return new ConnectionResult(errorCode, PendingIntent.getActivity(activity, 0, new Intent("sign-in"), PendingIntent.FLAG_IMMUTABLE));
	}

	private void restartFailingWith(int errorCode) throws Exception
	{
		// Stopping must leave the client disconnected, which the next line checks, so that start
		// connects again.
		controller.pause().stop();
		assertFalse(activity.isConnectedToGooglePlay());
		PlayServicesApp.connectionFailure = failure(errorCode);
		controller.start();
		Start.await(() -> !activity.getGoogleApiClient().isConnecting());
		// Cleared only after the attempt, which read the failure when connect was called, so later
		// connects succeed.
		PlayServicesApp.connectionFailure = null;
	}

	@Test
	public void signInRequiredIsResolvedOnceThenConnects() throws Exception
	{
		restartFailingWith(ConnectionResult.SIGN_IN_REQUIRED);
		ShadowActivity.IntentSenderRequest resolution = shadowOf(activity).getLastIntentSenderRequest();
		assertEquals(1002, resolution.requestCode);

		PlayServicesApp.connectionFailure = failure(ConnectionResult.SIGN_IN_REQUIRED);
		activity.getGoogleApiClient().connect();
		Start.await(() -> !activity.getGoogleApiClient().isConnecting());
		// A second failure while a resolution is pending must not start another one: the last
		// request is still the same object.
		assertSame(resolution, shadowOf(activity).getLastIntentSenderRequest());

		PlayServicesApp.connectionFailure = null;
		// The failure is cleared first so that the reconnect made after RESULT_OK succeeds.
		activity.onActivityResult(1002, Activity.RESULT_OK, null);
		Start.await(activity::isConnectedToGooglePlay);
	}

	@Test
	public void otherErrorsShowPlayServicesDialog() throws Exception
	{
		restartFailingWith(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
		assertNotNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void achievementsReachTheServerAndReadFromTheLoadedList() throws Exception
	{
		assertEquals(3, activity.getAchievementsCount());
		int[] indexes = new int[3], increments = new int[3];
		for (int i = 0; i < 3; i++)
		{
			indexes[i] = activity.getAchievementIndex(i);
			increments[i] = activity.getAchievementIncrementsCount(i);
		}
		assertArrayEquals(new int[] { 2, 0, 1 }, indexes);
		assertArrayEquals(new int[] { 1, 0, 2 }, increments);

		// Arguments are the numbers in the ids, not list positions: completing 0 unlocks
		// ACHIEVEMENT_ID_0 at position 1, and adding 3 to ACHIEVEMENT_ID_1 takes it from 2 to 5
		// steps at position 2.
		activity.completeAchievement(0);
		activity.incrementAchievement(1, 3);
		AchievementBuffer[] reloaded = new AchievementBuffer[1];
		// The reload is forced so that it reads the server and not a cache; its callback runs only
		// when the looper is run, hence the wait.
		Games.Achievements.load(activity.getGoogleApiClient(), true).setResultCallback(result -> reloaded[0] = result.getAchievements());
		Start.await(() -> reloaded[0] != null);
		assertEquals(Achievement.STATE_UNLOCKED, reloaded[0].get(1).getState());
		assertEquals(5, reloaded[0].get(2).getCurrentSteps());

		// With no asserts here, the test passes as long as completing and incrementing while
		// disconnected don't throw.
		activity.getGoogleApiClient().disconnect();
		activity.completeAchievement(2);
		activity.incrementAchievement(1, 1);
	}

	@Test
	public void achievementsScreenShownWhenConnected() throws Exception
	{
		activity.listAchievements();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

		activity.getGoogleApiClient().disconnect();
		activity.listAchievements();
		// While disconnected nothing is started at once; the test then expects the screen to open
		// once the activity has reconnected.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		Start.await(activity::isConnectedToGooglePlay);
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void saveWrittenWhileConnectedAndLoadedOnConnect() throws Exception
	{
		// -1 is what the activity gives with no snapshot loaded, as again after deleteSnapshot
		// below.
		assertEquals(-1, activity.getSnapshotXp());
		activity.saveGames(new byte[] { 1, 2, 3 }, 42);
		Start.await(() -> Snapshots.saved(GameSaver.currentSaveName) != null);
		// The description records the xp passed to saveGames.
		assertEquals("xp=42", Snapshots.saved(GameSaver.currentSaveName).getDescription());

		// Restarting reconnects, and the test expects the saved snapshot to be loaded and reported
		// to the native core on connect.
		controller.pause().stop().start();
		Start.await(() -> NativeCore.received.contains("nativeSnapshotAvailable"));
		assertEquals(42, activity.getSnapshotXp());
		assertArrayEquals(new byte[] { 1, 2, 3 }, activity.getSnapshotData());

		activity.deleteSnapshot();
		assertEquals(-1, activity.getSnapshotXp());
		assertNull(activity.getSnapshotData());

		activity.getGoogleApiClient().disconnect();
		activity.saveGames(new byte[] { 9 }, 99);
		// Nothing can be awaited for a save that must not happen, so the sleep gives a wrong write
		// time to show before the check.
		Thread.sleep(200);
		assertEquals("xp=42", Snapshots.saved(GameSaver.currentSaveName).getDescription());
	}

	@Test
	public void conflictsResolveToMoreXpAtMostThreeTimes() throws Exception
	{
		activity.saveGames(new byte[] { 1 }, 10);
		Start.await(() -> Snapshots.saved(GameSaver.currentSaveName) != null);
		// Three conflicts are queued against the save of xp 10; the test expects the save of {5}
		// with xp 50 to end with {3} stored and staying there, so after the third conflict nothing
		// more is written.
		Snapshots.addConflict(GameSaver.currentSaveName, new byte[] { 2 }, "xp=40");
		Snapshots.addConflict(GameSaver.currentSaveName, new byte[] { 3 }, "xp=40");
		Snapshots.addConflict(GameSaver.currentSaveName, new byte[] { 4 }, "xp=5");
		activity.saveGames(new byte[] { 5 }, 50);
		Start.await(() -> Snapshots.saved(GameSaver.currentSaveName).readFully()[0] == 3);
		Thread.sleep(200);
		assertArrayEquals(new byte[] { 3 }, Snapshots.saved(GameSaver.currentSaveName).readFully());

		// A single new conflict is then resolved and {7} is written, so the limit of three holds
		// per save, not over the whole run.
		Snapshots.addConflict(GameSaver.currentSaveName, new byte[] { 6 }, "xp=60");
		activity.saveGames(new byte[] { 7 }, 70);
		Start.await(() -> Snapshots.saved(GameSaver.currentSaveName).readFully()[0] == 7);
	}

	@Test
	public void savedGamesScreenOnlyWhenConnected()
	{
		activity.showSavedGamesUI();
		assertEquals("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		activity.getGoogleApiClient().disconnect();
		activity.showSavedGamesUI();
		// Unlike listAchievements, nothing is checked after reconnecting here.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
