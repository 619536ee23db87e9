// Stand-in for Google Play services: the result of a call, handed to the callback once it is set.
// A null result never completes.
package com.google.android.gms.common.api;

public class PendingResult<R> {
	protected final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		if (mResult != null) callback.onResult(mResult);
	}
}
