/*
 * Turns a server "rewards" array into calls to the IPoints callback and sends one analytics
 * request per batch. Each entry is handed over as name, count and type. Entries the callback
 * accepts are sorted into subscription or currency rewards, and rejected entries are only logged.
 * Registers with the communicator on construction and unregisters on Release.
 */
package com.obvovel.AdSystem;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Points implements Communicator.ICommunicatorModule
{
	private final Communicator communicator;
	private final IPoints iPoints;

	public static final int POINTS_DEFAULT = 0;
	public static final int POINTS_PREMIUM = 1;

	public interface IPoints
	{
		boolean OnPointsReceived(String name, int count, int type);
	}

	public Points(Communicator communicator, IPoints iPoints)
	{
		this.iPoints = iPoints;
		this.communicator = communicator;
		communicator.SetPoints(this);
	}
    @Override
    public void Release()
    {
        communicator.SetPoints(null);
    }

	@Override
	public void Refresh(JSONObject node)
	{
		final JSONArray rewards = node.optJSONArray("rewards");
		if(rewards != null)
		{
			boolean reward = false, currency = false, subscription = false;
			for(int i = 0; i < rewards.length(); i++)
			{
				final JSONObject pointsNode = rewards.optJSONObject(i);
				final String id = pointsNode.optString("name");
				// A missing count or type field reads as 0, and a type of 0 equals POINTS_DEFAULT.
				final int count = pointsNode.optInt("count");
				final int rewardType = pointsNode.optInt("type");

				if(iPoints.OnPointsReceived(id, count, rewardType))
				{
					reward = true;

					// The names "fb" and "fbi", in any case, count as subscription rewards; every
					// other accepted name counts as currency.
					if(id.compareToIgnoreCase("fb") == 0 || id.compareToIgnoreCase("fbi") == 0)
						subscription = true;
					else
						currency = true;

				}
				else
				{
					Log.w("AdSystem: Points", "Points wasn't consumed!");
				}
			}
			// Sent only if at least one entry was accepted; for example, an accepted "FB" entry
			// plus an accepted coin entry sends spend=1 and spendfb=1.
			if(reward)
			{
				final HashMap<String, String> analyticEvent = new HashMap<String, String>();
				analyticEvent.put("spend", currency ? "1" : "0");
				analyticEvent.put("spendfb", subscription ? "1" : "0");
				communicator.SendRequest(analyticEvent, true);
			}
		}
	}

	@Override
	public HashMap<String, HashMap<String, String>> GetParameters()
	{
		return null;
	}
}
