// Stand-in for Google Play services' client: connect() always succeeds, on the main looper, and
// tells the connection callbacks. Failures come only from whoever calls onConnectionFailed.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient mClient;

		public Builder(Context context) {
			mClient = new GoogleApiClient(context);
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			// Keeps only the last callbacks, where Play services calls every registered one.
			mClient.mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			// Drops the listener, so nothing here calls onConnectionFailed.
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addApi(Api api, Object options) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ConnectionCallbacks mCallbacks;
	private boolean mConnecting;
	private boolean mConnected;

	private final Runnable mConnectTask = new Runnable() {
		@Override
		public void run() {
			mConnecting = false;
			mConnected = true;
			if (mCallbacks != null) mCallbacks.onConnected(null);
		}
	};

	private GoogleApiClient(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void connect() {
		if (mConnecting || mConnected) return;
		mConnecting = true;
		mHandler.post(mConnectTask);
	}

	public void disconnect() {
		mHandler.removeCallbacks(mConnectTask);
		mConnecting = false;
		mConnected = false;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return mConnecting;
	}
}
