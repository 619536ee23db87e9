// Stand-in for Google Sign-In: the account that signed in.
package com.google.android.gms.auth.api.signin;

/**
 * Keeps only the email, display name and ID it is given.
 */
public class GoogleSignInAccount {
	private final String mEmail;
	private final String mDisplayName;
	private final String mId;

	public GoogleSignInAccount(String email, String displayName, String id) {
		mEmail = email;
		mDisplayName = displayName;
		mId = id;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public String getId() {
		return mId;
	}
}
