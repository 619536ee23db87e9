// Stand-in for the Play Games server: the player's data is kept in this install's preferences.
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;

public class Games {
	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final Achievements Achievements = new Achievements();

	// The player's scores and achievements stay on the server, so there is nothing to forget.
	public static void signOut(GoogleApiClient client) {
	}

	public static SharedPreferences playerData(GoogleApiClient client) {
		// Kept per install, not per player; Play Games ties them to the signed-in account.
		return client.getContext().getSharedPreferences("Games", 0);
	}

	public static class LeaderboardsApi {
		public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARD";

		// Keeps the best score per leaderboard.
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			SharedPreferences data = playerData(client);
			// Higher is better here; Play Games leaderboards can also rank lower scores first.
			if (score > data.getLong("score." + leaderboardId, Long.MIN_VALUE)) {
				data.edit().putLong("score." + leaderboardId, score).commit();
			}
		}

		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent(ACTION_SHOW).putExtra("leaderboardId", leaderboardId)
					.putExtra("score", playerData(client).getLong("score." + leaderboardId, 0));
		}
	}
}
