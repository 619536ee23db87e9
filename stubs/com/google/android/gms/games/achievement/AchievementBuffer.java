// Stand-in for Play Games: the achievements that a load returned.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the given list; close swaps in an empty one, leaving getCount zero.
 */
public class AchievementBuffer {
	private List<Achievement> mAchievements;

	public AchievementBuffer(List<Achievement> achievements) {
		mAchievements = achievements;
	}

	public int getCount() {
		return mAchievements.size();
	}

	public Achievement get(int position) {
		return mAchievements.get(position);
	}

	public void close() {
		mAchievements = new ArrayList<Achievement>();
	}
}
