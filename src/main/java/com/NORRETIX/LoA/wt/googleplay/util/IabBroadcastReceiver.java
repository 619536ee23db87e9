/*
 * Turns every broadcast this receiver gets into exactly one call of the listener given at
 * construction, ignoring both the context and the intent's contents.
 */
package com.NORRETIX.LoA.wt.googleplay.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Play Store's com.android.vending.billing.PURCHASES_UPDATED broadcast and tells its
 * listener, which queries the inventory again.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
	public interface IabBroadcastListener {
		void receivedBroadcast();
	}

	private final IabBroadcastListener mListener;

	public IabBroadcastReceiver(IabBroadcastListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mListener.receivedBroadcast();
	}
}
