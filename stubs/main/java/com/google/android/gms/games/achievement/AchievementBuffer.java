// Stand-in (play-services-games is not served here): the achievements as they were when loaded.
package com.google.android.gms.games.achievement;

import java.util.List;

public final class AchievementBuffer
{
	private final List<Achievement> achievements;

	AchievementBuffer(List<Achievement> achievements)
	{
		this.achievements = achievements;
	}

	public int getCount() { return achievements.size(); }
	public Achievement get(int index) { return achievements.get(index); }
}
