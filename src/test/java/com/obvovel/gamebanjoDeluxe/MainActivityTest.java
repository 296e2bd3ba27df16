/*
 * Checks MainActivity's links to the native core and to Android: lifecycle calls, dialog buttons,
 * URL and support-mail intents, the clipboard, connectivity, and pausing on low battery or lost
 * focus. Each test launches the activity from cleared shared state, then reads the outcome back
 * from the calls NativeCore recorded or from Robolectric shadows.
 */
package com.obvovel.gamebanjoDeluxe;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.games.PlayServicesApp;
import com.obvovel.host.NativeCore;
import com.obvovel.host.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch()
	{
		NativeCore.reset();
		PlayServicesApp.reset();
		controller = Start.launch(null);
		activity = controller.get();
	}

	@Test
	public void lifecycleReachesTheCore()
	{
		controller.pause().stop().destroy();
		// The exact list shows the save falls between start and stop, and that no other launch or
		// shutdown step reaches the core.
		assertEquals(asList("nativeOnMainActivityCreated", "nativeOnStart", "nativeSaveGame", "nativeOnStop"), NativeCore.received);
	}

	@Test
	public void dialogButtonsReachTheCore()
	{
		// One dialog per button, so positive and negative are each chosen once.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE })
		{
			activity.showDialog("Exit game?", "Yes", "No");
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		}
		// Idling the main looper finishes the button handling before the recorded calls are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(NativeCore.received.containsAll(asList("nativePositiveDialogOptionSelected", "nativeNegativeDialogOptionSelected")));
	}

	@Test
	public void openURLStartsAViewIntent()
	{
		activity.openURL("https://example.org/news");
		// The URL opens through a view intent that carries it as its data.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://example.org/news"), intent.getData());
	}

	@Test
	public void supportMailCarriesTheDeviceId()
	{
		activity.sendSupportEmail("DEVICE-42");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the mail intent, whose text must carry the given device id.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("DEVICE-42"));
	}

	@Test
	public void supportMailWithoutMailAppShowsAToast()
	{
		// checkActivities(true) makes starting an intent that no activity handles fail, which
		// sendSupportEmail answers with a toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.sendSupportEmail("DEVICE-42");
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void copiesToTheClipboard()
	{
		activity.copyStringToClipboard("DEVICE-42");
		ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
		assertEquals("DEVICE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void tellsWhetherConnectedToInternet()
	{
		assertTrue(activity.isConnectedToInternet());
		// With no active network the activity reports no connection.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(activity.isConnectedToInternet());
	}

	@Test
	public void lowBatteryAndLostFocusPauseTheGame()
	{
		// The low-battery broadcast pauses once; gaining focus adds nothing and losing it pauses
		// again, giving two.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, NativeCore.received.stream().filter("nativeShouldPause"::equals).count());
		activity.onWindowFocusChanged(true);
		activity.onWindowFocusChanged(false);
		assertEquals(2, NativeCore.received.stream().filter("nativeShouldPause"::equals).count());
	}
}
