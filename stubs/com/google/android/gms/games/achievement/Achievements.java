// Stand-in for Play Games' achievements: unlocked ids are kept with the player's data.
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Achievements {
	public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	public static class LoadAchievementsResult {
		private final Status mStatus;
		private final AchievementBuffer mAchievements;

		LoadAchievementsResult(Status status, AchievementBuffer achievements) {
			mStatus = status;
			mAchievements = achievements;
		}

		public Status getStatus() {
			return mStatus;
		}

		public AchievementBuffer getAchievements() {
			return mAchievements;
		}
	}

	public void unlock(GoogleApiClient client, String id) {
		SharedPreferences data = Games.playerData(client);
		Set<String> unlocked = new HashSet<String>(data.getStringSet("unlocked", new HashSet<String>()));
		unlocked.add(id);
		data.edit().putStringSet("unlocked", unlocked).commit();
	}

	// Like Play Games, refuses a client that is not connected.
	public Intent getAchievementsIntent(GoogleApiClient client) {
		if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
		return new Intent(ACTION_SHOW);
	}

	// Each unlocked achievement, or SIGN_IN_REQUIRED and none while the client is not connected.
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		List<Achievement> list = new ArrayList<Achievement>();
		if (!client.isConnected()) {
			return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(
					new Status(CommonStatusCodes.SIGN_IN_REQUIRED), new AchievementBuffer(list)));
		}
		// Lists only unlocked ids, where Play Games also returns locked achievements with their
		// state.
		for (String id : Games.playerData(client).getStringSet("unlocked", new HashSet<String>())) {
			list.add(new Achievement(id, Achievement.STATE_UNLOCKED));
		}
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new Status(GamesStatusCodes.STATUS_OK), new AchievementBuffer(list)));
	}
}
