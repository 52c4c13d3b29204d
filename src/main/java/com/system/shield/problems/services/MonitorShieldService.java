/*
 * Runs as an Android service that holds two persisted problem stores, "current" and "resolved",
 * and keeps the current one up to date. scan() rebuilds it from the installed packages and two
 * system settings, while onStartCommand handles one package change per start intent, adding or
 * dropping entries as apps come and go. Each change is saved to its store and then passed to the
 * application through notifyThreatsUpdated; an added app also posts a notification that opens
 * ThreatsActivity. Anything found in the resolved store is kept out of the current one.
 */
package com.system.shield.problems.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.system.shield.R;
import com.system.shield.ShieldApplication;
import com.system.shield.core.model.Problem;
import com.system.shield.core.problems.AppProblem;
import com.system.shield.core.problems.ProblemStore;
import com.system.shield.core.problems.SystemProblem;
import com.system.shield.core.utils.AppInfoHelper;
import com.system.shield.misc.AppPrefs;
import com.system.shield.problems.activities.ThreatsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the current and resolved problems, runs the scan that finds the current ones, and checks
 * each package that PackageChangeListener reports.
 */
public class MonitorShieldService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy; ShieldApplication reads it on connect.
     */
    public static MonitorShieldService instance = null;

    /**
     * checkPackage intersects an app's requested permissions with this list by exact string, so an
     * app asking for none of these yields no problem.
     */
    static final String[] RISKY_PERMISSIONS = {
            "android.permission.READ_SMS",
            "android.permission.SEND_SMS",
            "android.permission.RECEIVE_SMS",
            "android.permission.READ_CONTACTS",
            "android.permission.READ_CALL_LOG",
            "android.permission.CALL_PHONE",
            "android.permission.RECORD_AUDIO",
            "android.permission.CAMERA",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.SYSTEM_ALERT_WINDOW",
            "android.permission.REQUEST_INSTALL_PACKAGES",
            "android.permission.BIND_DEVICE_ADMIN",
    };

    /**
     * onBind hands out this Binder, which defines no calls, so binding gives a connection but no
     * interface to the service.
     */
    private final IBinder binder = new Binder();
    private ProblemStore currentProblems;
    private ProblemStore resolvedProblems;
    private AppPrefs prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The names "current" and "resolved" keep the two stores apart; the log line shows the
        // current count right after the store is made.
        currentProblems = new ProblemStore(this, "current");
        resolvedProblems = new ProblemStore(this, "resolved");
        prefs = new AppPrefs(this);
        Log.d("VShield-MonitorShield", "onCreate, current " + currentProblems.getIssueCount());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only start intents carrying a packageName are events; a null intent or one without that
        // extra does nothing.
        if (intent != null && intent.getStringExtra("packageName") != null) {
            String action = intent.getStringExtra("action");
            String packageName = intent.getStringExtra("packageName");
            Log.d("VShield-MonitorShield", action + " " + packageName);
            // Any action other than ACTION_PACKAGE_ADDED, including a missing one, is handled as a
            // removal.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action))
                onPackageAdded(packageName);
            else
                onPackageRemoved(packageName);
        }
        // START_NOT_STICKY: after the process is killed, the system does not recreate the service
        // unless a new start intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    public ProblemStore getCurrentProblems() {
        return currentProblems;
    }

    public ProblemStore getResolvedProblems() {
        return resolvedProblems;
    }

    public ProblemStore getScanResults() {
        // Returns the same store as getCurrentProblems, which is where scan writes its results.
        return currentProblems;
    }

    public long getLastScanTime() {
        return prefs.getLastScan();
    }

    /**
     * Replaces the current problems with the installed apps that request risky permissions and
     * the active risky settings, leaving out those already resolved.
     */
    public List<Problem> scan() {
        List<Problem> found = new ArrayList<>();
        // GET_PERMISSIONS fills requestedPermissions; without it checkPackage would see null and
        // skip every app.
        for (PackageInfo info : getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            AppProblem problem = checkPackage(info);
            // contains compares with equals, so what counts as already resolved is decided by the
            // Problem classes.
            if (problem != null && !resolvedProblems.getProblems().contains(problem))
                found.add(problem);
        }
        // Only these two settings are checked; isActive reads the device state through this
        // service's context.
        for (String setting : new String[]{SystemProblem.USB_DEBUGGING, SystemProblem.UNKNOWN_SOURCES}) {
            SystemProblem problem = new SystemProblem(setting);
            if (problem.isActive(this) && !resolvedProblems.getProblems().contains(problem))
                found.add(problem);
        }
        // The store's list is cleared and refilled in place rather than replaced, then written
        // once with save.
        currentProblems.getProblems().clear();
        currentProblems.getProblems().addAll(found);
        currentProblems.save();
        // The time is stored after the save, so getLastScanTime reports the last completed scan.
        prefs.setLastScan(System.currentTimeMillis());
        Log.d("VShield-MonitorShield", "scan found " + found.size());
        notifyThreatsUpdated();
        return found;
    }

    /**
     * Returns a problem for an app other than this one and the system's own that requests any
     * risky permission, otherwise null.
     */
    private AppProblem checkPackage(PackageInfo info) {
        // This app itself, apps that request no permissions and system-flagged apps are skipped; a
        // null applicationInfo does not exclude a package.
        if (info.packageName.equals(getPackageName()) || info.requestedPermissions == null
                || (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0))
            return null;
        // Copied because retainAll on the fixed-size Arrays.asList view throws when it has to
        // remove; the result keeps the app's order, e.g. requested [CAMERA, INTERNET, READ_SMS]
        // leaves [CAMERA, READ_SMS].
        List<String> risky = new ArrayList<>(Arrays.asList(info.requestedPermissions));
        risky.retainAll(Arrays.asList(RISKY_PERMISSIONS));
        return risky.isEmpty() ? null : new AppProblem(info.packageName, risky);
    }

    private void onPackageAdded(String packageName) {
        AppProblem problem;
        try {
            problem = checkPackage(getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS));
        } catch (PackageManager.NameNotFoundException e) {
            // The package can already be gone by the time the intent is handled; then nothing is
            // recorded or shown.
            return;
        }
        // Apps already in the resolved store, or with no risky permission, get no entry and no
        // notification.
        if (problem == null || resolvedProblems.getProblems().contains(problem))
            return;
        // An update of an app already listed replaces its entry.
        currentProblems.removeProblem(problem);
        currentProblems.addProblem(problem);
        currentProblems.save();

        String label = AppInfoHelper.getAppName(this, packageName);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every such notification share one
        // PendingIntent; NEW_TASK is needed because a service has no activity task to start into.
        PendingIntent pi = PendingIntent.getActivity(this, 0,
                new Intent(this, ThreatsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag keeps these apart from MonitoringService's foreground notification, which also
        // has id 1.
        nm.notify("threat", AppPrefs.nextNotificationId(this), new NotificationCompat.Builder(this, AppInfoHelper.CHANNEL_ID)
                .setContentTitle(getString(R.string.threat_found_title))
                .setContentText(String.format(getString(R.string.threat_found_text), label))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build());
        // The application is told only after both the save and the notification.
        notifyThreatsUpdated();
    }

    private void onPackageRemoved(String packageName) {
        boolean changed = false;
        // An explicit Iterator allows removal during the loop; every entry for the package is
        // removed, not just the first.
        for (Iterator<Problem> it = currentProblems.getProblems().iterator(); it.hasNext(); ) {
            if (packageName.equals(it.next().getPackageName())) {
                it.remove();
                changed = true;
            }
        }
        // Saves and notifies only when something was removed, so removing an unlisted package
        // changes nothing.
        if (changed) {
            currentProblems.save();
            notifyThreatsUpdated();
        }
    }

    private void notifyThreatsUpdated() {
        ((ShieldApplication) getApplication()).notifyThreatsUpdated();
    }
}
