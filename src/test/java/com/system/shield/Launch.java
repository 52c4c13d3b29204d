/*
 * Runs the app under Robolectric as a scripted user session: run reads a ';'-separated command
 * list from system properties, prints what each command did, and turns any throwable into a CRASH
 * report without ending the script. Robolectric records, rather than runs, the activities and
 * services the app starts, so this class keeps its own back stack of Screen entries and service
 * map, moves each controller through pause, stop, restart and destroy, and hands results back to
 * requesters. After each command frame() idles the main looper and settles pending starts; pass()
 * also moves the clocks and fires due alarms.
 */
package com.system.shield;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.*;

import org.fentavik.stubs.AttributionServer;
import org.junit.BeforeClass;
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
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the phone for the app, from the shell; not part of `mvn test` (excluded in the pom).
 *
 *   mvn -q test -Plaunch -Dlaunch="screen; tap ID; type ID TEXT; wait MS; shot FILE; back; quit"
 *
 * Commands (';'-separated): screen | shot FILE | tap ID [N] | type ID TEXT|STARS | back | wait MS |
 *   result OK|CANCELED | notifications | open N | action N I | broadcast ACTION [key=value ...] |
 *   setting global|secure|system NAME [VALUE] | grant PERM | install PKG[:PERM,PERM] | uninstall PKG |
 *   packages | quit
 * Optional: -Dlaunch.install="com.foo:android.permission.CAMERA; com.bar" (installed before the start)
 *           -Dlaunch.qualifiers=w480dp-h800dp (Robolectric device qualifiers)
 *           -Dattribution.baseUrl=URL (the attribution server; else its stand-in on 127.0.0.1)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /** One screen of the task: an app activity, or a screen of the system or another app (ctl null). */
    private static final class Screen {
        /**
         * Null for a screen outside this app, which is only described, never run.
         */
        final ActivityController<? extends Activity> ctl;
        /**
         * The intent as the app sent it; start may give the controller a copy with the component
         * filled in.
         */
        final Intent intent;
        final int requestCode;                          // -1: not started for a result
        /**
         * The app activity on top when this screen started; popTop returns a result only if that
         * same activity is below.
         */
        final Activity requester;
        /**
         * Set once ctl is paused and stopped, so it is restarted before resuming and never stopped
         * twice.
         */
        boolean stopped;

        Screen(ActivityController<? extends Activity> ctl, Intent intent, int requestCode, Activity requester) {
            this.ctl = ctl; this.intent = intent; this.requestCode = requestCode; this.requester = requester;
        }

        Activity activity() { return ctl == null ? null : ctl.get(); }
    }

    /**
     * Milliseconds per frame: the Choreographer's frame delay and the looper time each command
     * advances.
     */
    private static final long FRAME = 16;
    /**
     * The head is the top screen: push, peek and pop all work on the front.
     */
    private final Deque<Screen> stack = new ArrayDeque<>();
    /**
     * Keyed by class name; holds only services this class created for a plain start, not bound
     * ones.
     */
    private final Map<String, ServiceController<? extends Service>> startedServices = new HashMap<>();
    /**
     * Connections already reported, so each bind cancels one queued start only once.
     */
    private final Set<ServiceConnection> seenBinds = new HashSet<>();
    private Application app;
    /**
     * startId grows by one for every service start across all services; toastsSeen is how many
     * shown toasts screen() has printed.
     */
    private int startId, toastsSeen;
    /** The app's wall clock is the host's (its code is not instrumented); the time a wait skips past
     *  is added to it for the RTC alarms. */
    private long skipped;

    /** The attribution service the app reports to: its stand-in on 127.0.0.1, started before the
     *  app is, unless -Dattribution.baseUrl names one. */
    @BeforeClass
    public static void attributionServer() throws Exception {
        // Setting the property here, before the test method, makes the URL visible to everything
        // that runs later in this JVM.
        if (System.getProperty("attribution.baseUrl") != null) return;
        AttributionServer server = new AttributionServer();
        server.start();
        System.setProperty("attribution.baseUrl", server.url());
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();      // ShieldApplication (Phone.App), created by Robolectric
        String qualifiers = System.getProperty("launch.qualifiers");
        // Applied before any activity is created, so every screen gets these qualifiers.
        if (qualifiers != null && !qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        ShadowChoreographer.setPaused(true);            // frames (layout, animations) come as the clock moves,
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME));   // not all at once
        try {
            // No PACKAGE_ADDED broadcast is sent, because the app has not started yet.
            for (String spec : System.getProperty("launch.install", "").split(";")) {
                if (!spec.trim().isEmpty()) install(spec.trim(), false);
            }
            settle();                                   // the application's bindService connects here
            // Robolectric only records this start; frame() then settles it, which is where the
            // first activity is built.
            app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            frame();                                    // as the home screen does
        } catch (Throwable t) {
            // A start-up failure is printed and the command list still runs against whatever state
            // exists.
            crash(t);
        }
        // Without a launch property the script is a single screen command.
        for (String raw : System.getProperty("launch", "screen").split(";")) {
            String cmd = raw.trim();
            if (cmd.isEmpty()) continue;
            out("> " + cmd);
            try {
                // quit is the only command returning false; it ends the test at once.
                if (!command(cmd)) return;
                // One frame per command, so its effects are laid out before the next command.
                frame();
            } catch (Throwable t) {
                crash(t);
            }
        }
    }

    private boolean command(String cmd) throws Exception {
        // p[0] is the command word and arg the rest; a splits arg on whitespace, and an empty arg
        // gives one empty word.
        String[] p = cmd.split("\\s+", 2);
        String arg = p.length > 1 ? p[1].trim() : "";
        String[] a = arg.split("\\s+");
        switch (p[0]) {
            case "screen": screen(); break;
            case "shot": shot(arg); break;
            case "tap": tap(a[0], a.length > 1 ? Integer.parseInt(a[1]) : 0); break;
            // The text is everything after the id, spaces included: "type search red apple" types
            // "red apple".
            case "type": type(a[0], arg.contains(" ") ? arg.substring(arg.indexOf(' ') + 1).trim() : ""); break;
            case "back": back(); break;
            case "wait": pass(Long.parseLong(arg)); break;
            // Anything but OK, case ignored, closes the screen as CANCELED.
            case "result": result("OK".equalsIgnoreCase(arg) ? Activity.RESULT_OK : Activity.RESULT_CANCELED); break;
            case "notifications": notifications(); break;
            // Action index -1 means a tap on the notification body.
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

    // ---- what the user sees and does --------------------------------------------------------

    private void screen() {
        Screen top = stack.peek();
        // An empty stack is the home screen, a top without ctl is a foreign screen, otherwise the
        // activity and its dialogs are dumped.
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
        // Only toasts shown since the last report are printed, continuing from toastsSeen.
        for (; toastsSeen < toasts.size(); toastsSeen++) out("toast \"" + toastText(toasts.get(toastsSeen)) + "\"");
    }

    private void shot(String file) throws Exception {
        Activity a = topActivity();
        if (a == null) { out("nothing to draw: " + (stack.isEmpty() ? "home screen" : "system screen")); return; }
        View decor = a.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, so the shot matches what the last frame
        // drew.
        int w = decor.getWidth(), h = decor.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Filled white first, so transparent parts of the window come out white.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (Dialog d : dialogs()) {                    // dialogs are separate windows: dim + draw centred
            View dv = d.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            // Centres the dialog: a 480-wide screen and a 320-wide dialog give an x offset of (480
            // - 320) / 2 = 80.
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream os = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out("saved " + file + " (" + w + "x" + h + ")");
    }

    private void tap(String id, int n) {
        View v = findView(id, n);
        if (v == null) return;
        // Walks up while nothing on the way is clickable; a view whose parent is an AdapterView is
        // a row, and the tap goes to performItemClick with that row's position and id.
        for (View p = v; !p.isClickable() && p.getParent() instanceof View; p = (View) p.getParent()) {
            if (!(p.getParent() instanceof AdapterView)) continue;    // a row of a list: the list takes the tap
            AdapterView<?> list = (AdapterView<?>) p.getParent();
            int pos = list.getPositionForView(p);
            out("tapped " + id + " (row " + pos + ")" + (list.performItemClick(p, pos, list.getItemIdAtPosition(pos)) ? "" : " (no item listener)"));
            return;
        }
        // Otherwise climbs to the nearest clickable ancestor; v stays the original view if none is
        // clickable.
        for (View p = v; !v.isClickable() && p.getParent() instanceof View; ) {
            p = (View) p.getParent();                   // a touch goes on to the clickable row around it
            if (p.isClickable()) v = p;
        }
        if (!v.isEnabled()) { out(id + " is disabled"); return; }
        boolean handled = v.performClick();
        // For checkboxes and switches the new checked state is printed instead of whether a
        // listener ran.
        out("tapped " + id + (v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [x]" : " [ ]")
                : handled ? "" : " (no click listener)"));
    }

    private void type(String id, String text) {
        View v = findView(id, 0);
        // The SearchView is expanded first, then its query is set without submitting.
        if (v instanceof androidx.appcompat.widget.SearchView) {
            ((androidx.appcompat.widget.SearchView) v).setIconified(false);
            ((androidx.appcompat.widget.SearchView) v).setQuery(text, false);
        } else if (v instanceof EditText) {
            // Focus comes first so focus listeners run before the text changes.
            v.requestFocus();
            ((EditText) v).setText(text);
        } else if (v instanceof RatingBar) {            // "type ratingBar 4": four stars
            ((RatingBar) v).setRating(Float.parseFloat(text));
        } else {
            // A null view was already reported by findView, so only a wrong view type is printed
            // here.
            if (v != null) out(id + " is not a text field or rating bar");
            return;
        }
        out("typed \"" + text + "\" into " + id);
    }

    private void back() {
        // Order: the home screen does nothing, a foreign screen closes as CANCELED, then the
        // topmost dialog, and only then the activity.
        Screen top = stack.peek();
        List<Dialog> d = dialogs();
        if (top == null) out("home screen: nothing to go back from");
        else if (top.ctl == null) popTop(Activity.RESULT_CANCELED, null);
        else if (!d.isEmpty()) d.get(d.size() - 1).onBackPressed();
        else top.activity().onBackPressed();
    }

    /** Closes the system screen on top with a result; the uninstaller removes its package on OK. */
    private void result(int code) {
        Screen top = stack.peek();
        if (top == null || top.ctl != null) { out("no system screen on top"); return; }
        String action = top.intent.getAction();
        // Only OK on an uninstall screen with a data URI removes a package; the scheme-specific
        // part of package:com.foo is com.foo.
        if (code == Activity.RESULT_OK && top.intent.getData() != null
                && (Intent.ACTION_DELETE.equals(action) || Intent.ACTION_UNINSTALL_PACKAGE.equals(action))) {
            uninstall(top.intent.getData().getSchemeSpecificPart());
        }
        // Popped after the uninstall, so the requester's result arrives with the package already
        // gone.
        popTop(code, null);
    }

    // ---- the phone's side: activities, services, time, notifications ------------------------

    /** A command takes one frame: what it changed is laid out and drawn. */
    private void frame() throws Exception {
        // Settling first runs what the command itself queued before the clock moves.
        settle();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(FRAME));
        settle();
    }

    /** Runs what is due now: the main looper, then the services and activities the app started or ended. */
    private void settle() throws Exception {
        // At most 50 rounds; the non-short-circuit | runs both services() and activities() each
        // round, and the loop ends on the first round where neither changed anything.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idle();
            if (!(services() | activities())) return;
        }
    }

    /** Follows the activities the app started (in start order) and drops those that finished. */
    private boolean activities() throws Exception {
        // Inserting at index 0 reverses the order in which the shadow hands out started
        // activities.
        List<Intent> started = new ArrayList<>();
        List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
        Intent in;
        ShadowActivity.IntentForResult r;
        while ((in = shadowOf(app).getNextStartedActivity()) != null) started.add(0, in);
        while ((r = shadowOf(app).getNextStartedActivityForResult()) != null) forResult.add(r);
        for (Intent next : started) {
            int code = -1;
            for (ShadowActivity.IntentForResult f : forResult) {
                // A for-result start is paired with its plain start by object identity; unpaired
                // starts get requestCode -1.
                if (f.intent == next) { code = f.requestCode; forResult.remove(f); break; }
            }
            start(next, code);
        }
        boolean any = !started.isEmpty();
        // Finished activities on top are popped one after another with their results, so a chain
        // of finishes unwinds in one pass.
        while (!stack.isEmpty() && stack.peek().ctl != null && stack.peek().activity().isFinishing()) {
            ShadowActivity done = shadowOf(stack.peek().activity());
            popTop(done.getResultCode(), done.getResultIntent());
            any = true;
        }
        // Iterates a copy because covered screens that finished are removed inside the loop; they
        // get no result delivery.
        for (Screen s : new ArrayList<>(stack)) {       // finished while covered
            if (s.ctl != null && s.activity().isFinishing()) { stack.remove(s); drop(s); any = true; }
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) throws Exception {
        // Taken before the stack changes: the activity any result goes back to.
        Activity requester = topActivity();
        ComponentName c = ownActivity(intent);
        if (c == null) {                                // the system's or another app's: shown, not run
            Screen top = stack.peek();
            // The app's own top activity is paused and stopped, since the foreign screen covers
            // it.
            if (top != null && top.ctl != null && !top.stopped) { top.ctl.pause().stop(); top.stopped = true; }
            stack.push(new Screen(null, intent, requestCode, requester));
            out("system screen: " + describe(intent));
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
        int flags = intent.getFlags();
        // Single-top comes from either the intent flag or the activity's manifest launch mode.
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || app.getPackageManager().getActivityInfo(c, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        Screen old = null;
        // Iteration starts at the top, so old is the topmost screen of that class.
        for (Screen s : stack) if (s.ctl != null && s.activity().getClass() == cls) { old = s; break; }
        // CLEAR_TOP drops every screen above old; without single-top old goes too and a new
        // instance is made.
        if (old != null && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            while (stack.peek() != old) drop(stack.pop());
            if (!singleTop) { drop(stack.pop()); old = null; }
        }
        // A single-top activity already on top gets onNewIntent instead of a second instance; it
        // is restarted if stopped, else paused, then resumed.
        if (old != null && old == stack.peek() && singleTop) {    // delivered to the one on top
            if (old.stopped) { old.ctl.restart(); old.stopped = false; } else old.ctl.pause();
            old.ctl.newIntent(intent).resume();
            out("new intent to " + cls.getSimpleName() + ": " + describe(intent));
            return;
        }
        Screen prev = stack.peek();
        // The previous screen is paused before the new one is set up and stopped only after, the
        // order Android uses when one activity covers another.
        boolean pausePrev = prev != null && prev.ctl != null && !prev.stopped;
        if (pausePrev) prev.ctl.pause();
        // Robolectric builds the activity from the intent's component, so an implicit intent gets
        // a copy with c filled in.
        Intent copy = intent.getComponent() == null ? new Intent(intent).setComponent(c) : intent;
        stack.push(new Screen(Robolectric.buildActivity(cls, copy).setup(), intent, requestCode, requester));
        if (pausePrev) { prev.ctl.stop(); prev.stopped = true; }
        out("now in " + cls.getSimpleName());
    }

    /** Takes the top screen away and brings back the one below, handing it the result it asked for. */
    private void popTop(int resultCode, Intent data) {
        Screen done = stack.pop();
        // Only paused here; done is stopped and destroyed at the end, after the screen below
        // resumes.
        if (done.ctl != null && !done.stopped) done.ctl.pause();
        Screen top = stack.peek();
        if (top == null) out("app closed (home screen)");
        else if (top.ctl == null) out("back in system screen: " + describe(top.intent));
        else {
            if (top.stopped) { top.ctl.restart(); top.stopped = false; }
            // A result goes only to the activity that asked, checked by identity, and only for a
            // for-result start.
            if (done.requestCode >= 0 && done.requester == top.activity()) {
                shadowOf(top.activity()).callOnActivityResult(done.requestCode, resultCode, data);
            }
            top.ctl.resume();
            // Result 0 is RESULT_CANCELED; codes other than OK and 0 print as numbers.
            out("back in " + top.activity().getClass().getSimpleName() + (done.requestCode < 0 ? ""
                    : " (result " + (resultCode == Activity.RESULT_OK ? "OK" : resultCode == 0 ? "CANCELED" : resultCode) + ")"));
        }
        if (done.ctl != null) done.ctl.stop().destroy();
    }

    private static void drop(Screen s) {
        if (s.ctl == null) return;
        // finish() first, so the activity reads as finishing before it is destroyed.
        if (!s.activity().isFinishing()) s.activity().finish();
        if (!s.stopped) s.ctl.pause().stop();
        s.ctl.destroy();
        out("finished " + s.activity().getClass().getSimpleName());
    }

    /** The component of an activity of this app that the intent starts, or null (system or other app). */
    private ComponentName ownActivity(Intent in) {
        ComponentName c = in.getComponent();
        if (c == null) {
            // Implicit intents are resolved as the package manager would; no match means a foreign
            // screen.
            ResolveInfo ri = app.getPackageManager().resolveActivity(in, 0);
            if (ri == null) return null;
            c = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        try {
            // A class not on the test classpath cannot be built, so it counts as foreign, as does
            // any class of another package.
            Class.forName(c.getClassName());
            return app.getPackageName().equals(c.getPackageName()) ? c : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Runs the services the app starts (onCreate, onStartCommand) and that stop themselves (onDestroy).
     * Bound services are Robolectric's real instances; a start for one goes to that instance.
     */
    @SuppressWarnings("unchecked")
    private boolean services() throws Exception {
        // Reads Robolectric's private bookkeeping for real bound services by field name: records
        // per connection and per component.
        Object real = ReflectionHelpers.getField(shadowOf(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
        Map<ServiceConnection, Object> byConnection = ReflectionHelpers.getField(real, "recordsByConnection");
        Map<ComponentName, Object> records = ReflectionHelpers.getField(real, "records");
        Map<String, Integer> newBinds = new HashMap<>();   // bindService calls are queued with the starts
        for (Map.Entry<ServiceConnection, Object> e : byConnection.entrySet()) {
            if (!seenBinds.add(e.getKey())) continue;
            String cls = ((ComponentName) ReflectionHelpers.getField(e.getValue(), "component")).getClassName();
            // Counts new binds per class; that many queued start intents for the class are skipped
            // below.
            newBinds.merge(cls, 1, Integer::sum);
            out("service bound: " + simple(cls));
        }
        // Unbound connections are forgotten, so a later bind through the same connection counts
        // again.
        seenBinds.retainAll(byConnection.keySet());
        boolean any = false;
        Intent in;
        while ((in = shadowOf(app).getNextStartedService()) != null) {
            ComponentName c = in.getComponent();       // the app starts its services by class
            String cls = c.getClassName();
            // This intent belongs to a bind, not a start; it uses up one of the class's bind
            // counts.
            if (newBinds.getOrDefault(cls, 0) > 0) { newBinds.merge(cls, -1, Integer::sum); continue; }
            any = true;
            Object record = records.get(c);
            // A start goes to the bound instance if one exists, else to the one started before,
            // else a new service is built and started.
            Service s = record != null ? ReflectionHelpers.getField(record, "service")
                    : startedServices.containsKey(cls) ? startedServices.get(cls).get() : null;
            if (s != null) s.onStartCommand(in, 0, ++startId);
            else startedServices.put(cls, Robolectric.buildService((Class<? extends Service>) Class.forName(cls), in)
                    .create().startCommand(0, ++startId));
            out("service started: " + simple(cls));
        }
        for (String cls : new ArrayList<>(startedServices.keySet())) {
            // Only services that called stopSelf are destroyed; bound ones never enter this map.
            if (!shadowOf(startedServices.get(cls).get()).isStoppedBySelf()) continue;
            startedServices.remove(cls).destroy();
            out("service stopped: " + simple(cls));
            any = true;
        }
        return any;
    }

    /** Lets ms pass: the main looper's clock and the alarms that fall due; real time runs along for the
     *  first 30 s of a wait (the app's Timer and AsyncTask threads), after that the clock jumps. */
    private void pass(long ms) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // end is when the wait is over; realEnd marks the first 30 s, during which real time
        // passes too.
        long end = SystemClock.elapsedRealtime() + ms, realEnd = SystemClock.elapsedRealtime() + 30_000;
        while (true) {
            // After each fired alarm the scan starts over, since firing and settling can add,
            // remove or reschedule alarms.
            for (boolean fired = true; fired; ) {       // fire what is due, each in turn
                fired = false;
                for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                    if (a.getTriggerAtMs() > clock(a.type)) continue;
                    out("alarm: " + (a.operation != null ? describe(shadowOf(a.operation).getSavedIntent()) : "listener"));
                    alarms.fireAlarm(a);
                    settle();
                    fired = true;
                    break;
                }
            }
            long now = SystemClock.elapsedRealtime(), step = end - now;
            if (step <= 0) break;
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                // The step stops at the next alarm but is at least 1 ms: with 5000 ms left and an
                // alarm due in 1200 ms, step is 1200.
                step = Math.max(1, Math.min(step, a.getTriggerAtMs() - clock(a.type)));
            }
            // In the first 30 s steps are at most 10 ms and slept for real so the app's other
            // threads keep up; afterwards they are only added to skipped.
            if (now < realEnd) { step = Math.min(step, 10); Thread.sleep(step); } else skipped += step;
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(step));
            settle();
        }
        out("time now +" + SystemClock.elapsedRealtime() + " ms since boot");
    }

    private long clock(int alarmType) {
        // RTC alarms use the host wall clock plus skipped time; the others use Robolectric's
        // elapsed clock.
        return alarmType == AlarmManager.RTC || alarmType == AlarmManager.RTC_WAKEUP
                ? System.currentTimeMillis() + skipped : SystemClock.elapsedRealtime();
    }

    private StatusBarNotification[] posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    private void notifications() {
        StatusBarNotification[] all = posted();
        // The bracketed index is the N that open and action take.
        if (all.length == 0) out("no notifications");
        for (int i = 0; i < all.length; i++) {
            Notification n = all[i].getNotification();
            StringBuilder sb = new StringBuilder("[" + i + "] id=" + all[i].getId()
                    + (all[i].getTag() != null ? " tag=" + all[i].getTag() : "")
                    + " title=\"" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + "\" text=\"" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
            if ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0) sb.append(" ongoing");
            for (int j = 0; n.actions != null && j < n.actions.length; j++) {
                sb.append(" action ").append(j).append("=\"").append(n.actions[j].title).append('"');
            }
            out(sb.toString());
        }
    }

    /** Taps notification n (action -1) or its action; an auto-cancel notification goes away. */
    private void open(int n, int action) throws Exception {
        // n indexes the same array notifications() listed; an index out of range throws.
        StatusBarNotification sbn = posted()[n];
        Notification no = sbn.getNotification();
        PendingIntent pi = action < 0 ? no.contentIntent : no.actions[action].actionIntent;
        if (pi == null) { out("notification " + n + " has no intent to open"); return; }
        out("sending " + describe(shadowOf(pi).getSavedIntent()));
        pi.send();
        // Auto-cancel applies only to body taps; cancelling by the posted tag and id also matches
        // tagged notifications.
        if (action < 0 && (no.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(sbn.getTag(), sbn.getId());
        }
    }

    // ---- the device: hardware, broadcasts, settings, permissions, packages ------------------

    private void broadcast(String[] a) {
        Intent in = new Intent(a[0]);
        for (int i = 1; i < a.length; i++) {
            String[] kv = a[i].split("=", 2);
            String v = kv.length > 1 ? kv[1] : "";
            // data sets the URI; values of up to nine digits, which always fit an int, become
            // ints, true/false become booleans, others stay strings: level=50 is an int,
            // 12345678901 a string.
            if (kv[0].equals("data")) in.setData(Uri.parse(v));
            else if (v.matches("-?\\d{1,9}")) in.putExtra(kv[0], Integer.parseInt(v));
            else if (v.equals("true") || v.equals("false")) in.putExtra(kv[0], Boolean.parseBoolean(v));
            else in.putExtra(kv[0], v);
        }
        // Sent sticky, so a later registerReceiver for battery changes still gets this value.
        if (Intent.ACTION_BATTERY_CHANGED.equals(in.getAction())) app.sendStickyBroadcast(in);
        else app.sendBroadcast(in);
        out("broadcast " + describe(in));
    }

    private void setting(String table, String name, String value) {
        ContentResolver cr = app.getContentResolver();
        if (value == null) {                            // "setting system NAME": read it
            // An unknown table name on read falls through to the system table.
            out("setting " + table + " " + name + " is " + (table.equals("global") ? Settings.Global.getString(cr, name)
                    : table.equals("secure") ? Settings.Secure.getString(cr, name) : Settings.System.getString(cr, name)));
            return;
        }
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
        // The TelephonyManager shadow keeps its own phone-state permission flag, which the
        // application grant does not set.
        if (Manifest.permission.READ_PHONE_STATE.equals(perm)) {
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(true);
        }
        if (Manifest.permission.WRITE_SETTINGS.equals(perm)) Phone.writeSettings(app, true);   // the "modify system settings" switch
        out("granted " + perm);
    }

    /** "com.foo.bar:perm1,perm2": a user app labelled "Bar", with a launcher activity and an APK file. */
    private void install(String spec, boolean announce) {
        // Permissions after the colon are split on commas with optional spaces around them; no
        // colon means none.
        String[] parts = spec.split(":", 2);
        PackageInfo pi = Phone.install(app, parts[0].trim(), parts.length > 1 ? parts[1].trim().split("\\s*,\\s*") : new String[0]);
        out("installed " + pi.packageName + " \"" + pi.applicationInfo.nonLocalizedLabel + "\""
                + (pi.requestedPermissions != null ? " " + Arrays.toString(pi.requestedPermissions) : ""));
        if (announce) packageBroadcast(Intent.ACTION_PACKAGE_ADDED, pi.packageName);
    }

    private void uninstall(String pkg) {
        try {
            // Checked first, so a missing package is reported and no removal broadcast is sent.
            app.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            out(pkg + " is not installed");
            return;
        }
        Phone.uninstall(app, pkg);
        out("uninstalled " + pkg);
        // PACKAGE_REMOVED goes out before PACKAGE_FULLY_REMOVED, both with a package: URI.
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
            out("package " + pi.packageName + " \"" + pm.getApplicationLabel(pi.applicationInfo) + "\""
                    + ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? " system" : "")
                    + (pi.requestedPermissions != null ? " " + Arrays.toString(pi.requestedPermissions) : ""));
        }
    }

    // ---- helpers ------------------------------------------------------------------------------

    private Activity topActivity() {
        // Null when the stack is empty or a foreign screen is on top.
        return stack.isEmpty() ? null : stack.peek().activity();
    }

    /** Showing dialogs of the top activity (or of no activity), oldest first. */
    private List<Dialog> dialogs() {
        List<Dialog> res = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            // Dialogs without an activity context are always included; those of covered activities
            // are not.
            if (d.isShowing() && (!(c instanceof Activity) || c == topActivity())) res.add(d);
        }
        return res;
    }

    /** The n-th shown view with this id, topmost dialog first, then the activity. */
    private View findView(String id, int n) {
        Activity a = topActivity();
        if (a == null) { out(stack.isEmpty() ? "the app is closed" : "a system screen is on top: result OK|CANCELED, or back"); return null; }
        List<View> found = new ArrayList<>();
        List<Dialog> dialogs = dialogs();
        // Dialogs are searched newest first, then the activity, and n counts across that combined
        // order.
        for (int i = dialogs.size() - 1; i >= 0; i--) collect(dialogs.get(i).getWindow().getDecorView(), id, found);
        collect(a.getWindow().getDecorView(), id, found);
        if (found.size() > n) return found.get(n);
        out("no shown view with id " + id + (n > 0 ? " number " + n : ""));
        return null;
    }

    private static void collect(View v, String id, List<View> found) {
        // An INVISIBLE or GONE view hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (id.equals(idName(v))) found.add(v);
        for (View c : shownChildren(v)) collect(c, id, found);
    }

    /** Children of a ViewGroup, without those scrolled sideways out of it (a ViewPager's other pages). */
    private static List<View> shownChildren(View v) {
        List<View> res = new ArrayList<>();
        if (!(v instanceof ViewGroup)) return res;
        ViewGroup g = (ViewGroup) v;
        int left = g.getScrollX(), right = left + g.getWidth();
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            // A child is kept when it overlaps scrollX to scrollX + width, or when either width is
            // 0: a 480-wide pager scrolled to 480 leaves out the page at 0..480 and keeps the one
            // at 480..960.
            if (g.getWidth() == 0 || c.getWidth() == 0 || (c.getRight() > left && c.getLeft() < right)) res.add(c);
        }
        return res;
    }

    private static void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        String name = v.getClass().getSimpleName();
        // Anonymous classes have an empty simple name, so the full name is used.
        sb.append(name.isEmpty() ? v.getClass().getName() : name);
        String id = idName(v);
        if (id != null) sb.append(" #").append(id);
        // Line breaks are escaped so each view stays on one output line.
        if (v instanceof TextView) sb.append(" \"").append(String.valueOf(((TextView) v).getText()).replace("\n", "\\n")).append('"');
        if (v instanceof CompoundButton) sb.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
        if (!v.isEnabled()) sb.append(" (disabled)");
        out(sb.toString());
        for (View c : shownChildren(v)) dump(c, depth + 1);
    }

    private static String idName(View v) {
        int id = v.getId();
        // Resource ids carry a nonzero package byte in the top eight bits; ids from
        // View.generateViewId do not and have no entry name.
        if (id == View.NO_ID || (id >>> 24) == 0) return null;   // no id / generated id
        try {
            return v.getResources().getResourceEntryName(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    private static String toastText(Toast t) {
        String text = ReflectionHelpers.getField(Shadow.extract(t), "text");
        // A toast made with a custom view and no text is read from that view's text views.
        return text != null || t.getView() == null ? text : texts(t.getView());
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder(v instanceof TextView ? String.valueOf(((TextView) v).getText()) : "");
        // Texts of shown descendants are joined depth-first with single spaces.
        for (View c : shownChildren(v)) sb.append(sb.length() > 0 ? " " : "").append(texts(c));
        return sb.toString().trim();
    }

    private static String describe(Intent in) {
        if (in == null) return "null";
        StringBuilder sb = new StringBuilder(in.getAction() != null ? in.getAction() : "");
        if (in.getData() != null) sb.append(' ').append(in.getData());
        if (in.getComponent() != null) sb.append(' ').append(in.getComponent().flattenToShortString());
        if (in.getExtras() != null) {
            for (String k : in.getExtras().keySet()) sb.append(' ').append(k).append('=').append(in.getExtras().get(k));
        }
        return sb.toString().trim();
    }

    /**
     * com.foo.BarService becomes BarService; a name without dots is returned whole.
     */
    private static String simple(String cls) { return cls.substring(cls.lastIndexOf('.') + 1); }

    private static void crash(Throwable t) {
        out("CRASH " + t);
        // Walks the whole cause chain, printing at most 12 frames of each throwable.
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c != t) out("  caused by " + c);
            StackTraceElement[] st = c.getStackTrace();
            for (int i = 0; i < Math.min(st.length, 12); i++) out("    at " + st[i]);
        }
    }

    private static void out(String s) { System.out.println(s); }
}
