/*
 * Receives a broadcast and reads its string extra stored under the key ".extra.payload".
 */
package org.fentavik.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SilentPushReceiver extends BroadcastReceiver {
    private static final String EXTRA_PAYLOAD = ".extra.payload";

    @Override
    public void onReceive(Context context, Intent intent) {
        String payload = intent.getStringExtra(EXTRA_PAYLOAD);
    }
}
