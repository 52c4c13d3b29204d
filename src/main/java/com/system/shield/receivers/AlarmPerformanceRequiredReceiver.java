/*
 * On Android 4.1 and later, posts a notification that opens MainActivity with ShowRateApp 1 and
 * ShowActionsDialog 0 and dismisses itself when tapped; on older versions the broadcast does
 * nothing.
 */
package com.system.shield.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.system.shield.R;
import com.system.shield.activities.MainActivity;
import com.system.shield.core.utils.AppInfoHelper;

public class AlarmPerformanceRequiredReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Notification.Builder.build() exists only from API 16, which this check guarantees.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Intent i = new Intent(context, MainActivity.class);
            i.putExtra("ShowRateApp", 1);
            i.putExtra("ShowActionsDialog", 0);
            // With CLEAR_TOP and SINGLE_TOP, a MainActivity already on top is reused and gets the
            // extras through onNewIntent instead of being recreated.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // FLAG_UPDATE_CURRENT replaces the extras of any existing pending intent with request
            // code 0.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            // From Android 8 a notification is shown only on a channel (made by AppInfoHelper.preInit).
            Notification n = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, AppInfoHelper.CHANNEL_ID) : new Notification.Builder(context))
                    .setContentTitle(context.getResources().getString(R.string.title_notefication))
                    .setContentText(context.getResources().getString(R.string.detail_notification))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                    .build();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            // Id 0 makes each new notification replace the previous one.
            notificationManager.notify(0, n);
        }
    }
}
