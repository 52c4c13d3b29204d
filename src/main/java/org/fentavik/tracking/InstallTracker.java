/*
 * Handles the Play Store install-referrer broadcast. It URL-decodes the referrer and passes it,
 * with the current time, to AttributionTracker.handleReferrer. Any other action, and any referrer
 * that is missing or empty, is only logged.
 */
package org.fentavik.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.joda.time.DateTime;

import unnamed.AttributionTracker;

public class InstallTracker extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals("com.android.vending.INSTALL_REFERRER", action)) {
            String referrer = intent.getStringExtra("referrer");
            if (!TextUtils.isEmpty(referrer)) {
                try {
                    // When decoding fails, the exception is logged and the undecoded referrer is
                    // still passed on.
                    referrer = URLDecoder.decode(referrer, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                    Log.d("TR@CK_Install", "Can not decode INSTALL_REFERRER " + referrer);
                }

                Log.d("TR@CK_Install", "Received broadcast " + referrer);
                // The receive time is taken here, when the broadcast arrives, and passed along
                // with the referrer.
                DateTime now = DateTime.now();
                AttributionTracker attributionTracker = AttributionTracker.getInstance(context, true);
                attributionTracker.handleReferrer(context, referrer, now);
                return;
            }
        }

        Log.d("TR@CK_Install", "Not INSTALL_REFERRER or empty referrer");
    }

}
