/*
 * Starts monitoring through MonitoringService.startMonitoring whenever its broadcast arrives,
 * whatever the intent's action.
 */
package com.system.shield.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.system.shield.problems.services.MonitoringService;

public class PowerOnReceiver  extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		MonitoringService.startMonitoring(context);
	}
}
