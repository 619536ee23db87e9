// Stand-in for Google Sign-In: the outcome of a sign-in, with the account on success.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
	private final GoogleSignInAccount mAccount;
	private final Status mStatus;

	public GoogleSignInResult(GoogleSignInAccount account, Status status) {
		mAccount = account;
		mStatus = status;
	}

	public boolean isSuccess() {
		// Judged by the account; Google Sign-In judges the status.
		return mAccount != null;
	}

	public GoogleSignInAccount getSignInAccount() {
		return mAccount;
	}

	public Status getStatus() {
		return mStatus;
	}
}
