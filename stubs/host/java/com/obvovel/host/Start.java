// The start: launches MainActivity under Robolectric, which is its host here, with the stand-ins
// of the engine, the native core, the billing service, the Play services app and the ad server;
// takes it through create, start and resume, then pause, stop and destroy; and prints what the
// native core received. Run it with: mvn test -Dtest=Start
// launch and await are the host's steps that the tests take too.
package com.obvovel.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.PlayServicesApp;
import com.obvovel.AdSystemNative.NativeAdCore;
import com.obvovel.gamebanjoDeluxe.MainActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Start
{
	public static final Intent BILLING = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");

	/** Creates, starts and resumes MainActivity, with billing bound as the store's service (none: no store). */
	public static ActivityController<MainActivity> launch(BillingService billing)
	{
		if (billing != null) shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				BILLING, new ComponentName("com.android.vending", "BillingService"), billing);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Runs the main looper, through which other threads report, until the condition holds. */
	public static void await(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void run() throws Exception
	{
		NativeCore.reset();
		PlayServicesApp.reset();
		try (AdServer server = new AdServer())
		{
			ActivityController<MainActivity> activity = launch(new BillingService(RuntimeEnvironment.getApplication()));
			new NativeAdCore(server.url(), "ad-unit", "tapjoy-app", "1");
			await(() -> NativeCore.received.contains("nativeOnCommunicatorResponceReceived"));
			activity.pause().stop().destroy();
		}
		for (String call : NativeCore.received) System.out.println("native core received: " + call);
	}
}
