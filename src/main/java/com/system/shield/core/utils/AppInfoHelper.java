/*
 * Static helpers: preInit makes the notification channel, and postInit schedules a repeating
 * reminder alarm. The monitoring notification is built on that same channel, so on Android 8 and
 * later preInit must have run before it is posted. The package lookups turn a package name into an
 * icon, a label or an installed check, and each falls back instead of throwing when the package is
 * missing.
 */
package com.system.shield.core.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Process;

import androidx.core.app.NotificationCompat;

import com.system.shield.R;
import com.system.shield.activities.MainActivity;
import com.system.shield.receivers.AlarmPerformanceRequiredReceiver;

/**
 * App-wide setup around the SDK init, and lookups of installed apps by package name.
 */
public class AppInfoHelper {

    public static final String CHANNEL_ID = "shield";

    /**
     * Makes the notification channel, before anything can post a notification.
     */
    public static void preInit(Application app) {
        // Channels exist only from Android 8; earlier versions post without one and ignore the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    app.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /**
     * Sets the daily performance reminder once; a later start finds its pending intent and
     * leaves the alarm as it is.
     */
    public static void postInit(Application app) {
        Intent intent = new Intent(app, AlarmPerformanceRequiredReceiver.class);
        // FLAG_NO_CREATE returns null unless a matching pending intent already exists, which is
        // how an earlier schedule is detected.
        if (PendingIntent.getBroadcast(app, 0, intent, PendingIntent.FLAG_NO_CREATE) != null)
            return;
        // The first reminder comes one day after scheduling, then about once a day; RTC does not
        // wake a sleeping device, and the inexact timing lets the system batch the alarm.
        PendingIntent pi = PendingIntent.getBroadcast(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pi);
    }

    public static String getProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Finds this process by its pid among the running processes; returns null when it is not
        // listed.
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid)
                return info.processName;
        }
        return null;
    }

    /**
     * The monitoring notification; its action broadcasts Monitor_Disable to this app only.
     */
    public static Notification buildMonitorNotification(Context context) {
        // NEW_TASK lets this start MainActivity from a notification, outside any activity task.
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
        // Both pending intents use request code 0 with FLAG_UPDATE_CURRENT, so building the
        // notification again updates the existing intents instead of adding new ones.
        PendingIntent disable = PendingIntent.getBroadcast(context, 0,
                new Intent("Monitor_Disable").setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
        // Ongoing, so the user cannot swipe it away.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getString(R.string.threat_monitoring_enabled))
                .setContentText(context.getString(R.string.monitor_notification_text))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(open)
                .setOngoing(true)
                .addAction(0, context.getString(R.string.disable_monitoring), disable)
                .build();
    }

    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // An uninstalled package gets the system's default activity icon, and getAppName falls
            // back to the raw package name, so rows for problems whose app is gone still render.
            return pm.getDefaultActivityIcon();
        }
    }

    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
