/*
 * Makes its blocking token request on the IntentService worker thread, reads the sender ID from
 * the static MainActivity.Instance and hands the token back through it, so that activity must
 * already be set when the intent is handled.
 */
package com.NORRETIX.LoA.wt.googleplay;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Started by MainActivity.onCreate: gets this install's GCM token for the app_id sender and hands
 * it to Unity.
 */
public class RegistrationIntentService extends IntentService {
	private static final String TAG_GCM = "GCM";

	public RegistrationIntentService() {
		super("RegistrationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			InstanceID instanceID = InstanceID.getInstance(this);
			String token = instanceID.getToken(MainActivity.Instance.GetGCMSenderID(), GoogleCloudMessaging.INSTANCE_ID_SCOPE);

			MainActivity.Instance.SendUnityGCMToken(token);
		} catch (IOException e) {
			// On failure Unity gets no token message at all; the error is only logged.
			Log.e(TAG_GCM, "Failed to get the GCM token: " + e.getMessage());
		}
	}
}
