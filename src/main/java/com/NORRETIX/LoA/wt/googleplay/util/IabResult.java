/*
 * Holds one immutable response code and message; success means exactly code 0, so positive store
 * codes such as 7 and every negative IabHelper code count as failures.
 */
package com.NORRETIX.LoA.wt.googleplay.util;

/**
 * The outcome of a billing call: a Play Store response code (0 is success) or one of IabHelper's
 * own negative codes, with a message for the log and alerts.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() { return mResponse; }
	public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure() { return !isSuccess(); }

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
