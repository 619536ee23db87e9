// Stand-in for Play Games: the status code of a call that succeeded.
package com.google.android.gms.games;

public class GamesStatusCodes {
	public static final int STATUS_OK = 0;
}
