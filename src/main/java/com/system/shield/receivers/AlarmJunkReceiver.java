/*
 * Sets the junk flag in app preferences each time its broadcast arrives; the intent's contents are
 * ignored.
 */
package com.system.shield.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.system.shield.misc.AppPrefs;

public final class AlarmJunkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        AppPrefs prefs = new AppPrefs(context);
        prefs.setJunk(true);
    }
}
