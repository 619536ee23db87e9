/*
 * launch registers the billing service object under the Play Store's component before building the
 * activity, so a bind made while the activity starts connects to it. It then runs the activity
 * through setup and runs the first service the activity started, synchronously. settle and unity
 * poll the main looper so that work posted from other threads is seen by the tests.
 */
package com.NORRETIX.LoA.wt.googleplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Android's part for the host and the tests: binds the Play Store billing stand-in, launches
 * MainActivity and runs the RegistrationIntentService that it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Launch {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	protected void launch() {
		Application app = RuntimeEnvironment.getApplication();
		// Registered before the activity is built, because binding can happen while it starts.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", InAppBillingService.class.getName()), new InAppBillingService(app));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Only the first started service is run; when the activity started none, no token is
		// requested.
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
		}
	}

	// Runs the main looper, giving background work a moment to post back to it.
	protected static void settle() {
		// Ten rounds of idling and a 20 ms sleep wait about 200 ms; the final idle runs anything
		// posted during the last sleep.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// On interrupt it returns at once, without the final idle.
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	// What Unity received, as "GameObject.Method: message", once there are count messages or after
	// about five seconds.
	protected static List<String> unity(int count) {
		List<String> messages = new ArrayList<String>();
		// tries == 0 forces at least one pass even when count is 0; at most 25 passes of about 200
		// ms each gives the five seconds.
		for (int tries = 0; tries < 25 && (tries == 0 || messages.size() < count); tries++) {
			settle();
			// The list is rebuilt from the whole log on every pass, so the result holds every
			// message so far and can be longer than count.
			messages.clear();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
				messages.add(item.msg);
			}
		}
		return messages;
	}
}
