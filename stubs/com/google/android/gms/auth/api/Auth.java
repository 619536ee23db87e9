// Stand-in for Google Sign-In: the sign-in screen's Intent and what it returns, and the account
// signed in on the device.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class Auth {
	public static final Api GOOGLE_SIGN_IN_API = new Api();
	public static final SignInApi GoogleSignInApi = new SignInApi();

	public static class SignInApi {
		public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
		private static final int SIGN_IN_CANCELLED = 12501;

		private GoogleSignInAccount mAccount;

		public Intent getSignInIntent(GoogleApiClient client) {
			return new Intent(ACTION_SIGN_IN);
		}

		// The screen returns the account in the extras email, name and id, or a statusCode.
		public GoogleSignInResult getSignInResultFromIntent(Intent data) {
			if (data == null || !data.hasExtra("id")) {
				int code = data == null ? SIGN_IN_CANCELLED : data.getIntExtra("statusCode", SIGN_IN_CANCELLED);
				return new GoogleSignInResult(null, new Status(code));
			}
			Bundle extras = data.getExtras();
			mAccount = new GoogleSignInAccount(extras.getString("email"), extras.getString("name"), String.valueOf(extras.get("id")));
			return new GoogleSignInResult(mAccount, new Status(CommonStatusCodes.SUCCESS));
		}

		public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
			// With no account the result never completes, whereas Google Sign-In fails with
			// SIGN_IN_REQUIRED.
			return new OptionalPendingResult<GoogleSignInResult>(
					mAccount == null ? null : new GoogleSignInResult(mAccount, new Status(CommonStatusCodes.SUCCESS)));
		}

		public PendingResult<Status> signOut(GoogleApiClient client) {
			mAccount = null;
			return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
		}

		public PendingResult<Status> revokeAccess(GoogleApiClient client) {
			// Only signs out; Google Sign-In also withdraws the app's granted access.
			return signOut(client);
		}
	}
}
