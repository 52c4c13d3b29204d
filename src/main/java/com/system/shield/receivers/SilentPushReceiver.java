/*
 * Reads the payload extra from each received intent and discards it; nothing else happens.
 */
package com.system.shield.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SilentPushReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		intent.getStringExtra(".extra.payload");
	}
}
