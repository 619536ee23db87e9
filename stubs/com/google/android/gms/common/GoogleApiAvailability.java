// Stand-in for Google Play services' availability check on the device.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
	// The device's Play services state: SUCCESS here; only a test changes it.
	public static int sServicesState = ConnectionResult.SUCCESS;

	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return sServicesState;
	}

	// Missing, update required or disabled: the user can fix these.
	public boolean isUserResolvableError(int errorCode) {
		return errorCode >= 1 && errorCode <= 3;
	}

	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
		// Shows only a message and ignores requestCode, unlike Play services, whose dialog starts
		// the fix.
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode)
				.setNeutralButton(android.R.string.ok, null).create();
	}
}
