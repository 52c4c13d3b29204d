/*
 * Stops monitoring on any broadcast it receives, without checking the action; MonitoringService
 * registers it for "Monitor_Disable", so that intent ends the foreground service.
 */
package com.system.shield.problems.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.system.shield.problems.services.MonitoringService;

public class MonitorCommandReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("OptimizerAv-MonitorCmd", "onReceive " + intent.getAction());
        MonitoringService.stopMonitoring();
    }

}
