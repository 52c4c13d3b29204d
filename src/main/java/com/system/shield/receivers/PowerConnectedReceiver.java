/*
 * Logs a launch event and opens MainActivity with ShowActionsDialog 0 each time its broadcast
 * arrives.
 */
package com.system.shield.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.system.shield.activities.MainActivity;

import org.fentavik.tracking.EventTracker;

public class PowerConnectedReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{   			
		EventTracker.logEventWithParam(context, "Launch", "action", "power_connected");
		
		Intent i = new Intent(context, MainActivity.class);
		i.putExtra("ShowActionsDialog", 0);
		
		// NEW_TASK is needed because a receiver's context is not an activity.
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | 
				   Intent.FLAG_ACTIVITY_NEW_TASK |
				   Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}
}
