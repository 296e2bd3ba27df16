// Stand-in (play-services-games is not served here): one achievement of the player, as the
// stand-in server keeps it.
package com.google.android.gms.games.achievement;

public final class Achievement
{
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;

	private final String id;
	private final int type;
	int state = STATE_REVEALED;
	int steps = 0;

	Achievement(String id, int type)
	{
		this.id = id;
		this.type = type;
	}

	Achievement copy()
	{
		Achievement copy = new Achievement(id, type);
		copy.state = state;
		copy.steps = steps;
		return copy;
	}

	public String getAchievementId() { return id; }
	public int getType() { return type; }
	public int getState() { return state; }
	public int getCurrentSteps() { return steps; }
}
