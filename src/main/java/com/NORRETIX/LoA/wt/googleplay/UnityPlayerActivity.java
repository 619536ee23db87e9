/*
 * Creates the UnityPlayer in onCreate and makes it the whole content view; subclasses reach the
 * player through mUnityPlayer.
 */
package com.NORRETIX.LoA.wt.googleplay;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
	}
}
