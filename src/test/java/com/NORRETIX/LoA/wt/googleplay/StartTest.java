/*
 * Checks what launching MainActivity does: it sets MainActivity.Instance, keeps the screen on,
 * makes the IGAWorks calls logged under "IgawCommon" and sends the GCM token. It also checks the
 * delayed immersive mode after focus is gained, the IGAWorks session end and deferred links, and
 * token deletion.
 */
package com.NORRETIX.LoA.wt.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.igaworks.IgawCommon;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends Launch {
	/**
	 * Joins the IGAWorks calls with spaces, so their order can be compared as one string.
	 */
	private static String igaw() {
		StringBuilder calls = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IgawCommon")) calls.append(item.msg).append(' ');
		return calls.toString().trim();
	}

	@Test
	public void startKeepsTheScreenOnAndSendsTheGcmTokenForAppId() throws Exception {
		launch();

		assertSame(activity, MainActivity.Instance);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals("startApplication startSession", igaw());
		String token = InstanceID.getInstance(activity).getToken(activity.getString(R.string.app_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
		// A fresh getToken for the same sender and scope returns the token the service sent, and
		// it is the only message sent at launch.
		assertEquals(Arrays.asList("GCMReceiver.GCMToken: " + token), unity(1));
	}

	@Test
	public void focusGainGoesImmersiveAfter700ms() {
		launch();
		View decor = activity.getWindow().getDecorView();

		controller.windowFocusChanged(true);
		// At 699 ms no flags are set; one more millisecond applies all six.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(699));
		assertEquals(0, decor.getSystemUiVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));

		assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, decor.getSystemUiVisibility());
	}

	@Test
	public void igawSessionEndsOnPauseAndADeferredLinkOpensABrowsableView() {
		launch();
		controller.pause();
		// Pausing adds endSession after the two start calls.
		assertEquals("startApplication startSession endSession", igaw());

		IgawCommon.deferredLinkListener.onReceiveDeeplink("https://localhost/event?id=7");

		// The deferred link opens as an ACTION_VIEW intent in the browsable category, with the
		// link as its data.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals(Uri.parse("https://localhost/event?id=7"), view.getData());
	}

	@Test
	public void deleteGcmTokenTellsUnityAndDropsTheToken() throws Exception {
		launch();
		InstanceID instanceID = InstanceID.getInstance(activity);
		String token = instanceID.getToken(activity.GetGCMSenderID(), GoogleCloudMessaging.INSTANCE_ID_SCOPE);

		activity.DeleteGCMToken();

		assertEquals("GCMReceiver.callBackGCMDeleteToken: ", unity(2).get(1));
		// After deletion the same sender gets a different token.
		assertNotEquals(token, instanceID.getToken(activity.GetGCMSenderID(), GoogleCloudMessaging.INSTANCE_ID_SCOPE));
	}
}
