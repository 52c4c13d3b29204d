package com.system.shield;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the phone for the app, from the shell; not part of `mvn test` (excluded in the pom).
 *
 *   mvn -q test -Plaunch -Dlaunch="screen; tap ID; type ID TEXT; wait MS; shot FILE; back; quit"
 *
 * Commands (';'-separated): screen | shot FILE | tap ID [N] | type ID TEXT | back | wait MS |
 *   result OK|CANCELED | notifications | open N | action N I | broadcast ACTION [key=value ...] |
 *   setting global|secure|system NAME VALUE | grant PERM | install PKG[:PERM,PERM] | uninstall PKG |
 *   packages | quit
 * Optional: -Dlaunch.install="com.foo:android.permission.CAMERA; com.bar" (installed before the start)
 *           -Dlaunch.qualifiers=w480dp-h800dp (Robolectric device qualifiers)
 */
@RunWith(Launch.Runner.class)
@Config(sdk = 35, shadows = Launch.SignedPackages.class)    // sdk 35: the android-all held here
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /** Robolectric's own switch (read at each bindService): bound services are real instances. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
            System.setProperty("robolectric.bindRealServices", "true");
        }
    }

    /** A phone signs every installed app: a package without signatures gets a debug certificate. */
    @Implements(value = android.app.ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class SignedPackages extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected PackageInfo getPackageInfo(String name, int flags) throws PackageManager.NameNotFoundException {
            PackageInfo pi = super.getPackageInfo(name, flags);
            if ((flags & PackageManager.GET_SIGNATURES) != 0 && pi.signatures == null) {
                pi.signatures = new Signature[] {new Signature("debug certificate of the launcher".getBytes())};
            }
            return pi;
        }
    }

    /** One screen of the task: an app activity, or a screen of the system or another app (ctl null). */
    private static final class Screen {
        final ActivityController<? extends Activity> ctl;
        final Intent intent;
        final int requestCode;       // -1: not started for a result
        final Activity requester;
        boolean stopped;

        Screen(ActivityController<? extends Activity> ctl, Intent intent, int requestCode, Activity requester) {
            this.ctl = ctl; this.intent = intent; this.requestCode = requestCode; this.requester = requester;
        }

        Activity activity() { return ctl == null ? null : ctl.get(); }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> startedServices = new HashMap<>();
    private final Set<ServiceConnection> seenBinds = new HashSet<>();
    private Application app;
    private int startId, toastsSeen, installs;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();      // ShieldApplication, created by Robolectric
        String qualifiers = System.getProperty("launch.qualifiers");
        if (qualifiers != null && !qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        for (String spec : System.getProperty("launch.install", "").split(";")) {
            if (!spec.trim().isEmpty()) install(spec.trim(), false);
        }
        try {
            settle();                                   // the application's bindService connects here
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) { out("no launcher activity"); return; }
            app.startActivity(launch);                  // as the home screen does
            settle();
        } catch (Throwable t) {
            crash(t);
        }
        for (String raw : System.getProperty("launch", "screen").split(";")) {
            String cmd = raw.trim();
            if (cmd.isEmpty()) continue;
            out("> " + cmd);
            try {
                if (!command(cmd)) return;
                settle();
            } catch (Throwable t) {
                crash(t);
            }
        }
    }

    private boolean command(String cmd) throws Exception {
        String[] p = cmd.split("\\s+", 2);
        String arg = p.length > 1 ? p[1].trim() : "";
        String[] a = arg.split("\\s+");
        switch (p[0]) {
            case "screen": screen(); break;
            case "shot": shot(arg); break;
            case "tap": tap(a[0], a.length > 1 ? Integer.parseInt(a[1]) : 0); break;
            case "type": type(a[0], arg.contains(" ") ? arg.substring(arg.indexOf(' ') + 1).trim() : ""); break;
            case "back": back(); break;
            case "wait": pass(Long.parseLong(arg)); break;
            case "result": result("OK".equalsIgnoreCase(arg) ? Activity.RESULT_OK : Activity.RESULT_CANCELED); break;
            case "notifications": notifications(); break;
            case "open": open(Integer.parseInt(a[0]), -1); break;
            case "action": open(Integer.parseInt(a[0]), Integer.parseInt(a[1])); break;
            case "broadcast": broadcast(a); break;
            case "setting": setting(a[0], a[1], a.length > 2 ? a[2] : null); break;
            case "grant": grant(arg); break;
            case "install": install(arg, true); break;
            case "uninstall": uninstall(arg); break;
            case "packages": packages(); break;
            case "quit": return false;
            default: out("unknown command: " + p[0]);
        }
        return true;
    }

    // ---- screens ----------------------------------------------------------------------------

    private void screen() {
        Screen top = stack.peek();
        if (top == null) out("home screen (the app is closed)");
        else if (top.ctl == null) out("system screen: " + describe(top.intent) + "  (result OK|CANCELED, or back)");
        else {
            out("activity " + top.activity().getClass().getSimpleName());
            dump(top.activity().getWindow().getDecorView(), 1);
            for (Dialog d : dialogs()) {
                out("dialog " + d.getClass().getSimpleName());
                dump(d.getWindow().getDecorView(), 1);
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) out("toast \"" + toastText(toasts.get(toastsSeen)) + "\"");
    }

    private void shot(String file) throws Exception {
        Activity a = topActivity();
        if (a == null) { out("nothing to draw: " + (stack.isEmpty() ? "home screen" : "system screen")); return; }
        View decor = a.getWindow().getDecorView();
        int w = decor.getWidth(), h = decor.getHeight();
        if (w == 0 || h == 0) {                         // not laid out
            w = 480; h = 800;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (Dialog d : dialogs()) {                    // dialogs are separate windows: dim + draw centred
            View dv = d.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream os = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out("saved " + file + " (" + w + "x" + h + ")");
    }

    private void tap(String id, int n) {
        View v = findView(id, n);
        if (v == null) return;
        boolean handled = v.performClick();
        out("tapped " + id + (handled ? "" : " (no click listener)"));
    }

    private void type(String id, String text) {
        View v = findView(id, 0);
        if (v == null) return;
        if (v instanceof androidx.appcompat.widget.SearchView) {
            ((androidx.appcompat.widget.SearchView) v).setIconified(false);
            ((androidx.appcompat.widget.SearchView) v).setQuery(text, false);
        } else if (v instanceof android.widget.SearchView) {
            ((android.widget.SearchView) v).setIconified(false);
            ((android.widget.SearchView) v).setQuery(text, false);
        } else if (v instanceof EditText) {
            v.requestFocus();
            ((EditText) v).setText(text);
        } else {
            out(id + " is not a text field"); return;
        }
        out("typed \"" + text + "\" into " + id);
    }

    private void back() {
        Screen top = stack.peek();
        if (top == null) { out("home screen: nothing to go back from"); return; }
        if (top.ctl == null) { popTop(Activity.RESULT_CANCELED, null); return; }
        List<Dialog> d = dialogs();
        if (!d.isEmpty()) d.get(d.size() - 1).onBackPressed();
        else top.activity().onBackPressed();
    }

    /** Closes the system screen on top with a result; the uninstaller removes its package on OK. */
    private void result(int code) {
        Screen top = stack.peek();
        if (top == null || top.ctl != null) { out("no system screen on top"); return; }
        String action = top.intent.getAction();
        if (code == Activity.RESULT_OK && top.intent.getData() != null
                && (Intent.ACTION_DELETE.equals(action) || Intent.ACTION_UNINSTALL_PACKAGE.equals(action))) {
            uninstall(top.intent.getData().getSchemeSpecificPart());
        }
        popTop(code, null);
    }

    // ---- the phone's side: activities, services, time, notifications ------------------------

    /** Runs what is due now: the main looper, then the services and activities the app started or ended. */
    private void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            idle();
            if (!(services() | activities())) return;
        }
    }

    /** Follows the activities the app started (in start order) and drops those that finished. */
    private boolean activities() throws Exception {
        List<Intent> started = new ArrayList<>();
        Intent in;
        while ((in = shadowOf(app).getNextStartedActivity()) != null) started.add(0, in);
        List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(app).getNextStartedActivityForResult()) != null) forResult.add(r);
        for (Intent next : started) {
            int code = -1;
            for (ShadowActivity.IntentForResult f : forResult) {
                if (f.intent == next) { code = f.requestCode; forResult.remove(f); break; }
            }
            start(next, code);
        }
        boolean any = !started.isEmpty();
        while (!stack.isEmpty() && stack.peek().ctl != null && stack.peek().activity().isFinishing()) {
            ShadowActivity done = shadowOf(stack.peek().activity());
            popTop(done.getResultCode(), done.getResultIntent());
            any = true;
        }
        for (Screen s : new ArrayList<>(stack)) {       // finished while covered
            if (s.ctl != null && s.activity().isFinishing()) { stack.remove(s); drop(s); any = true; }
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) throws Exception {
        Activity requester = topActivity();
        ComponentName c = ownActivity(intent);
        if (c == null) {
            stopTop();
            stack.push(new Screen(null, intent, requestCode, requester));
            out("system screen: " + describe(intent));
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
        int flags = intent.getFlags();
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || app.getPackageManager().getActivityInfo(c, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) while (!stack.isEmpty()) drop(stack.pop());
        Screen old = null;
        for (Screen s : stack) if (s.ctl != null && s.activity().getClass() == cls) { old = s; break; }
        if (old != null && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            while (stack.peek() != old) drop(stack.pop());
            if (!singleTop) { drop(stack.pop()); old = null; }
        }
        if (old != null && old == stack.peek() && singleTop) {    // delivered to the one on top
            if (old.stopped) { old.ctl.restart(); old.stopped = false; } else old.ctl.pause();
            old.ctl.newIntent(intent).resume();
            out("new intent to " + cls.getSimpleName() + ": " + describe(intent));
            return;
        }
        Screen prev = stack.peek();
        if (prev != null && prev.ctl != null && !prev.stopped) prev.ctl.pause();
        Intent copy = intent.getComponent() == null ? new Intent(intent).setComponent(c) : intent;
        stack.push(new Screen(Robolectric.buildActivity(cls, copy).setup(), intent, requestCode, requester));
        if (prev != null && prev.ctl != null && !prev.stopped) { prev.ctl.stop(); prev.stopped = true; }
        out("now in " + cls.getSimpleName());
    }

    /** Takes the top screen away and brings back the one below, handing it the result it asked for. */
    private void popTop(int resultCode, Intent data) {
        Screen done = stack.pop();
        if (done.ctl != null && !done.stopped) done.ctl.pause();
        Screen top = stack.peek();
        if (top == null) out("app closed (home screen)");
        else if (top.ctl == null) out("back in system screen: " + describe(top.intent));
        else {
            if (top.stopped) { top.ctl.restart(); top.stopped = false; }
            if (done.requestCode >= 0 && done.requester == top.activity()) {
                shadowOf(top.activity()).callOnActivityResult(done.requestCode, resultCode, data);
            }
            top.ctl.resume();
            out("back in " + top.activity().getClass().getSimpleName()
                    + (done.requestCode >= 0 ? " (result " + (resultCode == Activity.RESULT_OK ? "OK" : resultCode) + ")" : ""));
        }
        if (done.ctl != null) { done.ctl.stop(); done.ctl.destroy(); }
    }

    private void stopTop() {
        Screen top = stack.peek();
        if (top != null && top.ctl != null && !top.stopped) { top.ctl.pause().stop(); top.stopped = true; }
    }

    private static void drop(Screen s) {
        if (s.ctl == null) return;
        if (!s.activity().isFinishing()) s.activity().finish();
        if (!s.stopped) s.ctl.pause().stop();
        s.ctl.destroy();
        out("finished " + s.activity().getClass().getSimpleName());
    }

    /** The component of an activity of this app that the intent starts, or null (system or other app). */
    private ComponentName ownActivity(Intent in) {
        ComponentName c = in.getComponent();
        if (c == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(in, 0);
            if (ri == null) return null;
            c = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        if (!app.getPackageName().equals(c.getPackageName())) return null;
        try {
            Class.forName(c.getClassName());
            return c;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Runs the services the app starts (onCreate, onStartCommand) and stops (stopService, stopSelf:
     * onDestroy). Bound services are Robolectric's real instances; a start for one goes to it.
     */
    @SuppressWarnings("unchecked")
    private boolean services() throws Exception {
        Object real = ReflectionHelpers.getField(shadowOf(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
        Map<ServiceConnection, Object> byConnection = ReflectionHelpers.getField(real, "recordsByConnection");
        Map<String, Integer> newBinds = new HashMap<>();   // bindService calls are queued with the starts
        for (Map.Entry<ServiceConnection, Object> e : byConnection.entrySet()) {
            if (!seenBinds.add(e.getKey())) continue;
            String cls = ((ComponentName) ReflectionHelpers.getField(e.getValue(), "component")).getClassName();
            newBinds.merge(cls, 1, Integer::sum);
            out("service bound: " + simple(cls));
        }
        seenBinds.retainAll(byConnection.keySet());
        boolean any = false;
        Intent in;
        while ((in = shadowOf(app).getNextStartedService()) != null) {
            ComponentName c = in.getComponent();
            if (c == null) {
                ResolveInfo ri = app.getPackageManager().resolveService(in, 0);
                if (ri == null) { out("service not found: " + describe(in)); continue; }
                c = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
            }
            String cls = c.getClassName();
            if (newBinds.getOrDefault(cls, 0) > 0) { newBinds.merge(cls, -1, Integer::sum); continue; }
            any = true;
            Service s = boundService(real, cls);
            if (s == null && startedServices.containsKey(cls)) s = startedServices.get(cls).get();
            if (s != null) s.onStartCommand(in, 0, ++startId);
            else startedServices.put(cls, Robolectric.buildService((Class<? extends Service>) Class.forName(cls), in)
                    .create().startCommand(0, ++startId));
            out("service started: " + simple(cls));
        }
        while ((in = shadowOf(app).getNextStoppedService()) != null) {
            if (in.getComponent() != null) any |= stopService(in.getComponent().getClassName());
        }
        for (String cls : new ArrayList<>(startedServices.keySet())) {
            if (shadowOf(startedServices.get(cls).get()).isStoppedBySelf()) any |= stopService(cls);
        }
        return any;
    }

    private boolean stopService(String cls) {
        ServiceController<? extends Service> ctl = startedServices.remove(cls);
        if (ctl == null) return false;
        ctl.destroy();
        out("service stopped: " + simple(cls));
        return true;
    }

    private static Service boundService(Object realBoundServices, String cls) {
        Map<ComponentName, Object> records = ReflectionHelpers.getField(realBoundServices, "records");
        for (Map.Entry<ComponentName, Object> e : records.entrySet()) {
            if (e.getKey().getClassName().equals(cls)) return ReflectionHelpers.getField(e.getValue(), "service");
        }
        return null;
    }

    /** Lets ms pass: the main looper's clock and the alarms that fall due; real time runs along for the
     *  first 30 s of a wait (the app's Timer and AsyncTask threads), after that the clock jumps. */
    private void pass(long ms) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long end = SystemClock.elapsedRealtime() + ms, realEnd = SystemClock.elapsedRealtime() + 30_000;
        while (true) {
            fireDueAlarms(alarms);
            long now = SystemClock.elapsedRealtime();
            if (now >= end) break;
            long step = end - now;
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                step = Math.max(1, Math.min(step, a.getTriggerAtMs() - clock(a.type)));
            }
            if (now < realEnd) { step = Math.min(step, 10); Thread.sleep(step); }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(step));
            settle();
        }
        out("time now +" + SystemClock.elapsedRealtime() + " ms since boot");
    }

    private void fireDueAlarms(ShadowAlarmManager alarms) throws Exception {
        for (boolean fired = true; fired; ) {
            fired = false;
            for (ShadowAlarmManager.ScheduledAlarm a : new ArrayList<>(alarms.getScheduledAlarms())) {
                if (a.getTriggerAtMs() > clock(a.type)) continue;
                out("alarm: " + (a.operation != null ? describe(shadowOf(a.operation).getSavedIntent()) : "listener"));
                alarms.fireAlarm(a);
                settle();
                fired = true;
                break;
            }
        }
    }

    private static long clock(int alarmType) {
        return alarmType == AlarmManager.RTC || alarmType == AlarmManager.RTC_WAKEUP
                ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
    }

    private StatusBarNotification[] posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    private void notifications() {
        StatusBarNotification[] all = posted();
        if (all.length == 0) out("no notifications");
        for (int i = 0; i < all.length; i++) {
            Notification n = all[i].getNotification();
            StringBuilder sb = new StringBuilder("[" + i + "] id=" + all[i].getId()
                    + " title=\"" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + "\" text=\"" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
            if ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0) sb.append(" ongoing");
            if (n.actions != null) {
                for (int j = 0; j < n.actions.length; j++) sb.append(" action ").append(j).append("=\"").append(n.actions[j].title).append('"');
            }
            out(sb.toString());
        }
    }

    /** Taps notification n (action -1) or its action; an auto-cancel notification goes away. */
    private void open(int n, int action) throws Exception {
        StatusBarNotification sbn = posted()[n];
        Notification no = sbn.getNotification();
        PendingIntent pi = action < 0 ? no.contentIntent : no.actions[action].actionIntent;
        if (pi == null) { out("notification " + n + " has no intent to open"); return; }
        out("sending " + describe(shadowOf(pi).getSavedIntent()));
        pi.send();
        if (action < 0 && (no.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(sbn.getTag(), sbn.getId());
        }
    }

    // ---- the device: broadcasts, settings, permissions, packages ----------------------------

    private void broadcast(String[] a) {
        Intent in = new Intent(a[0]);
        for (int i = 1; i < a.length; i++) {
            String[] kv = a[i].split("=", 2);
            String v = kv.length > 1 ? kv[1] : "";
            if (kv[0].equals("data")) in.setData(Uri.parse(v));
            else if (v.matches("-?\\d{1,9}")) in.putExtra(kv[0], Integer.parseInt(v));
            else if (v.equals("true") || v.equals("false")) in.putExtra(kv[0], Boolean.parseBoolean(v));
            else in.putExtra(kv[0], v);
        }
        if (Intent.ACTION_BATTERY_CHANGED.equals(in.getAction())) app.sendStickyBroadcast(in);
        else app.sendBroadcast(in);
        out("broadcast " + describe(in));
    }

    private void setting(String table, String name, String value) {
        ContentResolver cr = app.getContentResolver();
        switch (table) {
            case "global": Settings.Global.putString(cr, name, value); break;
            case "secure": Settings.Secure.putString(cr, name, value); break;
            case "system": Settings.System.putString(cr, name, value); break;
            default: out("setting: global, secure or system"); return;
        }
        out("setting " + table + " " + name + " = " + value);
    }

    private void grant(String perm) {
        shadowOf(app).grantPermissions(perm);
        if (Manifest.permission.WRITE_SETTINGS.equals(perm)) {     // what the "modify system settings" screen does
            shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                    AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
            out("granted " + perm + " (canWrite " + Settings.System.canWrite(app) + ")");
        } else {
            out("granted " + perm);
        }
    }

    /** "com.foo.bar:perm1,perm2": a user app labelled "Bar" with a launcher activity. */
    private void install(String spec, boolean announce) {
        String[] parts = spec.split(":", 2);
        String pkg = parts[0].trim();
        String last = pkg.substring(pkg.lastIndexOf('.') + 1);
        String label = last.isEmpty() ? pkg : Character.toUpperCase(last.charAt(0)) + last.substring(1);
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.sourceDir = ai.publicSourceDir = "/data/app/" + pkg + "/base.apk";
        ai.flags = ApplicationInfo.FLAG_INSTALLED;
        ai.enabled = true;
        ai.nonLocalizedLabel = label;
        ActivityInfo act = new ActivityInfo();
        act.packageName = pkg;
        act.name = pkg + ".MainActivity";
        act.applicationInfo = ai;
        act.exported = true;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "1.0";
        pi.applicationInfo = ai;
        pi.activities = new ActivityInfo[] {act};
        pi.firstInstallTime = pi.lastUpdateTime = System.currentTimeMillis() + installs++;
        if (parts.length > 1) pi.requestedPermissions = parts[1].trim().split("\\s*,\\s*");
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        spm.installPackage(pi);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(new ComponentName(pkg, act.name), launcher);
        out("installed " + pkg + " \"" + label + "\""
                + (pi.requestedPermissions != null ? " " + Arrays.toString(pi.requestedPermissions) : ""));
        if (announce) packageBroadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
    }

    private void uninstall(String pkg) {
        try {
            app.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            out(pkg + " is not installed"); return;
        }
        shadowOf(app.getPackageManager()).removePackage(pkg);
        out("uninstalled " + pkg);
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, pkg);
        packageBroadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, pkg);
    }

    private void packageBroadcast(String action, String pkg) {
        Intent in = new Intent(action, Uri.fromParts("package", pkg, null));
        app.sendBroadcast(in);
        out("broadcast " + describe(in));
    }

    private void packages() {
        PackageManager pm = app.getPackageManager();
        for (PackageInfo pi : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            out("package " + pi.packageName
                    + (pi.applicationInfo != null ? " \"" + pm.getApplicationLabel(pi.applicationInfo) + "\" system="
                        + ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) : "")
                    + (pi.requestedPermissions != null ? " perms=" + Arrays.toString(pi.requestedPermissions) : ""));
        }
    }

    // ---- helpers ------------------------------------------------------------------------------

    private Activity topActivity() {
        Screen top = stack.peek();
        return top == null ? null : top.activity();
    }

    /** Showing dialogs of the top activity (or of no activity), oldest first. */
    private List<Dialog> dialogs() {
        List<Dialog> res = new ArrayList<>();
        Activity a = topActivity();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Activity owner = owner(d.getContext());
            if (d.isShowing() && (owner == null || owner == a)) res.add(d);
        }
        return res;
    }

    private static Activity owner(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** The n-th shown view with this id, topmost dialog first, then the activity. */
    private View findView(String id, int n) {
        Activity a = topActivity();
        if (a == null) { out(stack.isEmpty() ? "the app is closed" : "a system screen is on top: result OK|CANCELED, or back"); return null; }
        List<View> found = new ArrayList<>();
        List<Dialog> dialogs = dialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) collect(dialogs.get(i).getWindow().getDecorView(), id, found);
        collect(a.getWindow().getDecorView(), id, found);
        if (found.size() > n) return found.get(n);
        out("no shown view with id " + id + (n > 0 ? " number " + n : ""));
        return null;
    }

    private static void collect(View v, String id, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (id.equals(idName(v))) found.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (onScreen(g, g.getChildAt(i))) collect(g.getChildAt(i), id, found);
        }
    }

    /** False for a child scrolled sideways out of its parent (a ViewPager's other pages). */
    private static boolean onScreen(ViewGroup g, View c) {
        int left = g.getScrollX(), right = left + g.getWidth();
        return g.getWidth() == 0 || c.getWidth() == 0 || (c.getRight() > left && c.getLeft() < right);
    }

    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        String name = v.getClass().getSimpleName();
        sb.append(name.isEmpty() ? v.getClass().getName() : name);
        String id = idName(v);
        if (id != null) sb.append(" #").append(id);
        if (v instanceof TextView) {
            sb.append(" \"").append(String.valueOf(((TextView) v).getText()).replace("\n", "\\n")).append('"');
        }
        if (v instanceof CompoundButton) sb.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
        if (!v.isEnabled()) sb.append(" (disabled)");
        out(sb.toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (onScreen(g, g.getChildAt(i))) dump(g.getChildAt(i), depth + 1);
        }
    }

    private static String idName(View v) {
        int id = v.getId();
        if (id == View.NO_ID || (id >>> 24) == 0) return null;   // no id / generated id
        try {
            return v.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static String toastText(Toast t) {
        String text = ReflectionHelpers.getField(Shadow.extract(t), "text");
        if (text == null && t.getView() != null) {
            List<String> texts = new ArrayList<>();
            texts(t.getView(), texts);
            text = String.join(" ", texts);
        }
        return text;
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    private static String describe(Intent in) {
        if (in == null) return "null";
        StringBuilder sb = new StringBuilder();
        if (in.getAction() != null) sb.append(in.getAction());
        if (in.getData() != null) sb.append(' ').append(in.getData());
        if (in.getComponent() != null) sb.append(' ').append(in.getComponent().flattenToShortString());
        if (in.getExtras() != null) {
            for (String k : in.getExtras().keySet()) sb.append(' ').append(k).append('=').append(in.getExtras().get(k));
        }
        return sb.toString().trim();
    }

    private static String simple(String cls) { return cls.substring(cls.lastIndexOf('.') + 1); }

    private static void idle() { shadowOf(getMainLooper()).idle(); }

    private static void crash(Throwable t) {
        out("CRASH " + t);
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c != t) out("  caused by " + c);
            StackTraceElement[] st = c.getStackTrace();
            for (int i = 0; i < Math.min(st.length, 12); i++) out("    at " + st[i]);
        }
    }

    private static void out(String s) { System.out.println(s); }
}
