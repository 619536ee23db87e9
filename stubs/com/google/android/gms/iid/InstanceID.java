// Stand-in for GCM's instance ID server: a token for each sender and scope, made once at random
// and kept in this install's preferences until deleteToken drops it.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
	private final SharedPreferences mTokens;

	private InstanceID(Context context) {
		mTokens = context.getSharedPreferences("InstanceID", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
		String key = authorizedEntity + "|" + scope;
		String token = mTokens.getString(key, null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			mTokens.edit().putString(key, token).commit();
		}
		return token;
	}

	public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
		mTokens.edit().remove(authorizedEntity + "|" + scope).commit();
	}
}
