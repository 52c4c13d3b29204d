/*
 * Forwards package broadcasts to MonitorShieldService, passing the action and the package name
 * from the intent's data URI, except for events about this app's own package.
 */
package com.system.shield.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.system.shield.problems.services.MonitorShieldService;

public class PackageChangeListener extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// For package: URIs the scheme-specific part is the package name, e.g.
		// package:com.example.app gives com.example.app.
		String pkgName = intent.getData().getEncodedSchemeSpecificPart();
		String action = intent.getAction();

		Log.d("VShield-PackageListener", "received package action " + action + 
				   " for " + (pkgName != null ? pkgName : "<not set>"));
		
		if(pkgName.equals("com.system.shield"))
		{
			return;
		}
		Intent serviceIntent = new Intent(context.getApplicationContext(), 
								MonitorShieldService.class);
		serviceIntent.putExtra("action", action);
		serviceIntent.putExtra("packageName", pkgName);
		context.startService(serviceIntent);
	}
}
