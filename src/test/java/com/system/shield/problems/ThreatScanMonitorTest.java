/*
 * Runs the threat scanner end to end under Robolectric. The main tab starts ScanningActivity,
 * which hands off to ThreatsActivity, whose details pane resolves each problem by trusting it,
 * uninstalling it, ignoring it or turning the setting off. Every test shares the
 * MonitorShieldService instance the application binds at startup and reads current and resolved
 * problems straight from it. Installs and settings are faked through Phone and Settings, and the
 * paused main looper is idled by hand so posted work and animations run. The monitoring tests feed
 * package broadcasts and start commands to the services directly.
 */
package com.system.shield.problems;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.system.shield.*;
import com.system.shield.activities.MainActivity;
import com.system.shield.core.model.Problem;
import com.system.shield.core.problems.*;
import com.system.shield.fragments.AppProblemsFragment;
import com.system.shield.problems.activities.*;
import com.system.shield.problems.services.*;

import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** The threat scan, resolving its problems, and the monitoring service. */
@RunWith(RobolectricTestRunner.class)
public class ThreatScanMonitorTest {

    /**
     * SEND_SMS and CAMERA are the permissions that make an installed app risky in these tests; an
     * app holding only INTERNET is not flagged, as the last test shows.
     */
    private static final String SMS = "android.permission.SEND_SMS", CAMERA = "android.permission.CAMERA";
    private Application app;
    private MonitorShieldService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTasks run inline on the calling thread, so scan work finishes within the idle calls
        // instead of on a background pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        idle(0);                                        // the application's bindService connects
        // Read only after the idle above, because the service connection is delivered through the
        // main looper.
        service = MonitorShieldService.instance;
    }

    /**
     * Advances the paused looper's clock by ms and runs everything due by then; idle(0) runs only
     * what is already due.
     */
    private void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void adb(int on) {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, on);
    }

    private Intent started(String what) {
        // Consumes started activity intents in order until one matches by component class name, or
        // by action when the intent has no component (such as ACTION_DELETE). Intents skipped on
        // the way are dropped, so a later call cannot find them; an exhausted queue throws
        // AssertionError.
        for (Intent in; (in = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (what.equals(in.getComponent() != null ? in.getComponent().getClassName() : in.getAction())) return in;
        }
        throw new AssertionError("not started: " + what);
    }

    private Intent startedService(Class<?> cls) {
        // Same queue walk for started services, matched by component class name only.
        for (Intent in; (in = shadowOf(app).getNextStartedService()) != null; ) {
            if (in.getComponent().getClassName().equals(cls.getName())) return in;
        }
        throw new AssertionError("not started: " + cls);
    }

    private ActivityController<ThreatsActivity> threats(Intent in) {
        // setup() takes the activity through create, start and resume; the 100 ms idle then lets
        // work posted during setup run before tests read child views.
        ActivityController<ThreatsActivity> c = Robolectric.buildActivity(ThreatsActivity.class, in).setup();
        idle(100);
        return c;
    }

    private ActivityController<ThreatsActivity> scanned() {
        // Scans synchronously on the shared service first, so the activity opens on an already
        // filled list; the null intent is a plain launch.
        service.scan();
        return threats(null);
    }

    private View details(ThreatsActivity a, int n) {
        ((RecyclerView) a.findViewById(R.id.rv_threats)).getChildAt(n).performClick();
        idle(100);
        return a.findViewById(R.id.rv_warning_problem).getRootView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void scanListsRiskyAppsAndUsbDebuggingThenMarksTheTab() {
        // One app holding both permissions plus ADB turned on gives two issues: the app and USB
        // debugging.
        Phone.install(app, "com.evil.sms", SMS, CAMERA);
        adb(1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.btScan).performClick();
        ScanningActivity scanning = Robolectric.buildActivity(ScanningActivity.class,
                started(ScanningActivity.class.getName())).setup().get();
        // Pausing and stopping the main tab lets the later restart and resume refresh its scan
        // status.
        main.pause().stop();
        idle(2000);                                     // the counter's animation
        // After two seconds the counter reads 2, the progress field (read by reflection) has
        // reached 100, and the scanning screen has finished itself after launching
        // ThreatsActivity.
        assertEquals("2", text(scanning.getWindow().getDecorView(), R.id.bottomIssues));
        assertEquals(100, (int) ReflectionHelpers.getField(scanning.findViewById(R.id.scan_progress), "progress"));
        assertTrue(scanning.isFinishing());

        RecyclerView rv = threats(started(ThreatsActivity.class.getName())).get().findViewById(R.id.rv_threats);
        assertEquals(2, rv.getChildCount());
        // The row title is the app's label, here "Sms" for the package installed above.
        assertEquals("Sms", text(rv.getChildAt(0), R.id.tv_threat_title));
        assertEquals(app.getString(R.string.usb_debugging_title), text(rv.getChildAt(1), R.id.tv_threat_title));

        main.restart().resume();
        idle(100);
        // endsWith allows a prefix before the found_issues text, which is formatted with the count
        // 2.
        assertTrue(text(main.get().getWindow().getDecorView(), R.id.tv_scan_status).endsWith(String.format(app.getString(R.string.found_issues), 2)));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.mark_problems).getVisibility());
    }

    @Test
    public void scanWithNothingFoundEndsOnAnEmptyListAndNoMark() {
        // Built without an intent and with no risky app or setting, so the counter already reads 0
        // after 100 ms and the screen still moves on to ThreatsActivity.
        ScanningActivity scanning = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        idle(100);
        assertEquals("0", text(scanning.getWindow().getDecorView(), R.id.tv_threat));
        started(ThreatsActivity.class.getName());
        // No detected issues keeps the main tab unmarked.
        assertFalse(AppProblemsFragment.hasDetectedIssues((ShieldApplication) app));
    }

    @Test
    public void trustMovesTheAppToResolvedForGood() {
        Phone.install(app, "com.evil.sms", SMS, CAMERA);
        ThreatsActivity a = scanned().get();
        View d = details(a, 0);
        assertEquals("Sms", text(d, R.id.tv_app_name));
        // The details list holds one row per risky permission, two here.
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.rv_warning_problem)).getAdapter().getItemCount());
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.rv_threats).getVisibility());   // not under the details

        d.findViewById(R.id.bt_trust_app).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // Built with null permissions yet found in both lists, so these contains checks match by
        // package.
        AppProblem sms = new AppProblem("com.evil.sms", null);
        assertFalse(service.getCurrentProblems().getProblems().contains(sms));
        // A fresh ProblemStore under "resolved" reads the trust back, so it was persisted and not
        // only kept in memory.
        assertTrue(new ProblemStore(app, "resolved").getProblems().contains(sms));   // saved
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_threats).getVisibility());
        // A rescan with the app still installed finds nothing, because resolved apps are skipped.
        assertTrue(service.scan().isEmpty());
    }

    @Test
    public void uninstallResolvesOnlyOnceThePackageIsGone() {
        Phone.install(app, "com.evil.sms", SMS);
        Phone.install(app, "com.evil.spy", CAMERA);
        ActivityController<ThreatsActivity> c = scanned();
        details(c.get(), 0).findViewById(R.id.bt_uninstall_app).performClick();
        // Uninstall launches ACTION_DELETE for the package URI; it is matched by action because
        // the intent carries no component.
        assertEquals(Uri.parse("package:com.evil.sms"), started(Intent.ACTION_DELETE).getData());
        // Resuming while the package is still installed, as after a cancelled uninstall, keeps
        // both issues.
        c.pause().resume();                             // cancelled
        idle(100);
        assertEquals(2, service.getCurrentProblems().getIssueCount());
        Phone.uninstall(app, "com.evil.sms");
        // Once the package is gone, the resume rechecks and moves it to resolved.
        c.pause().resume();
        idle(100);
        details(c.get(), 0);
        // The remaining app's details are open when it disappears; the resume still resolves it,
        // leaving 0 current and 2 resolved.
        Phone.uninstall(app, "com.evil.spy");           // elsewhere, with its details open
        c.pause().resume();
        idle(100);
        assertEquals(0, service.getCurrentProblems().getIssueCount());
        assertEquals(2, service.getResolvedProblems().getIssueCount());
    }

    @Test
    public void settingsResolveByIgnoreOrWhenTurnedOff() {
        adb(1);
        // Two system problems: USB debugging lists first, then unknown sources.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        ActivityController<ThreatsActivity> c = scanned();
        View d = details(c.get(), 0);
        assertEquals(app.getString(R.string.usb_debugging_title), text(d, R.id.tv_app_name));
        d.findViewById(R.id.bt_open_setting).performClick();
        // Open setting sends the user to the developer settings screen.
        started(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        // Turning ADB off and resuming removes only USB debugging; unknown sources stays because
        // its setting is still on.
        adb(0);
        c.pause().resume();
        idle(100);
        assertEquals(Arrays.asList(new SystemProblem(SystemProblem.UNKNOWN_SOURCES)), service.getCurrentProblems().getProblems());

        // Ignore resolves unknown sources while the setting stays on, so the resolved store ends
        // up with both settings.
        details(c.get(), 0).findViewById(R.id.bt_ignore_setting).performClick();
        idle(100);
        assertEquals(0, service.getCurrentProblems().getIssueCount());
        assertEquals(2, new ProblemStore(app, "resolved").getIssueCount());
    }

    @Test
    public void detailsAfterRotationComeBackOnTheList() {
        Phone.install(app, "com.evil.sms", SMS);
        ActivityController<ThreatsActivity> c = scanned();
        details(c.get(), 0);
        // Recreation, as on rotation, brings the list back instead of the details pane.
        c.recreate();
        idle(100);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.rv_threats).getVisibility());
    }

    @Test
    public void monitoringChecksInstallsAndStopsFromItsNotification() throws Exception {
        service.scan();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        View tab = main.get().getWindow().getDecorView();
        // The enable button starts MonitoringService; the test builds the service from that intent
        // and delivers the start command itself.
        tab.findViewById(R.id.btMonitorEnable).performClick();
        ServiceController<MonitoringService> monitor = Robolectric.buildService(MonitoringService.class,
                startedService(MonitoringService.class)).create().startCommand(0, 1);
        idle(100);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btMonitorDisable).getVisibility());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the monitoring service's own notification.
        assertNotNull(shadowOf(nm).getNotification(1));

        Phone.install(app, "com.evil.sms", CAMERA);
        // The package broadcast leads to a start of MonitorShieldService; the test hands that
        // intent to the shared instance by hand.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.evil.sms")));
        idle(0);
        service.onStartCommand(startedService(MonitorShieldService.class), 0, 1);
        assertEquals(String.format(app.getString(R.string.found_issues), 1), text(tab, R.id.tv_scan_status));
        // The new threat gets its own notification tagged "threat", second among the active ones.
        assertEquals("threat", shadowOf(nm).getActiveNotifications()[1].getTag());

        Phone.uninstall(app, "com.evil.sms");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.evil.sms")));
        idle(0);
        service.onStartCommand(startedService(MonitorShieldService.class), 0, 2);
        assertEquals(0, service.getCurrentProblems().getIssueCount());

        // The monitoring notification's first action stops the service; destroy() is still called
        // because Robolectric does not run onDestroy on stopSelf.
        shadowOf(nm).getNotification(1).actions[0].actionIntent.send();
        idle(0);
        assertTrue(shadowOf(monitor.get()).isStoppedBySelf());
        monitor.destroy();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btMonitorEnable).getVisibility());
        assertNull(shadowOf(nm).getNotification(1));

        // A boot completed broadcast starts MonitoringService again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        startedService(MonitoringService.class);
    }

    @Test
    public void packageAddedFlagsRiskyUserAppsNotTrustedAndRemovedDropsOnlyItsOwn() {
        adb(1);
        // A resolved entry for com.trusted.cam is added before scanning, so that app counts as
        // trusted.
        service.getResolvedProblems().addProblem(new AppProblem("com.trusted.cam", null));
        service.scan();
        Phone.install(app, "com.vendor.cam", CAMERA).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        Phone.install(app, "com.good.web", "android.permission.INTERNET");
        Phone.install(app, "com.trusted.cam", CAMERA);
        Phone.install(app, "com.evil.cam", "android.permission.INTERNET", CAMERA);
        // Each package is handled in turn: the system app, the INTERNET-only app and the trusted
        // app are skipped, com.evil.cam is added twice, and com.gone.app is not installed, which
        // leaves USB debugging plus one app entry.
        for (String pkg : new String[] {"com.vendor.cam", "com.good.web", "com.trusted.cam", "com.evil.cam", "com.evil.cam", "com.gone.app"})
            command(Intent.ACTION_PACKAGE_ADDED, pkg);
        List<Problem> current = service.getCurrentProblems().getProblems();
        assertEquals(2, current.size());                // USB debugging, and an update replaces its entry
        // INTERNET is dropped from the app's listed permissions; only CAMERA counts.
        assertEquals(Arrays.asList(CAMERA), ((AppProblem) current.get(1)).getPermissions());
        command(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.evil.cam");
        // The list fetched earlier reflects the removal, so getProblems returns the live list;
        // only com.evil.cam's own entry is dropped.
        assertEquals(Arrays.asList(new SystemProblem(SystemProblem.USB_DEBUGGING)), current);
    }

    private void command(String action, String pkg) {
        // Builds the intent MonitorShieldService receives, with "action" and "packageName" extras,
        // and calls onStartCommand directly, without any broadcast.
        service.onStartCommand(new Intent(app, MonitorShieldService.class).putExtra("action", action)
                .putExtra("packageName", pkg), 0, 1);
    }
}
