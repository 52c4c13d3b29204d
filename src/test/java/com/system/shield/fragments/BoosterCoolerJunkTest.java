/*
 * Exercises the booster, CPU cooler and junk cleaner tabs of MainActivity, the cooldown and junk
 * cleaner screens they start, and the alarms that turn the booster and junk flags back on.
 * Choreographer frames are paused and stepped 16 ms at a time by idle, so Lottie animations and
 * timed steps follow the looper clock. Tests can therefore check state at set times. open stores
 * consent, builds the activity, taps a tab and returns that tab's fragment view. Screens the app
 * starts are built from the intent read back through started. Battery readings arrive as plain
 * broadcasts in tenths of a degree.
 */
package com.system.shield.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.system.shield.Phone;
import com.system.shield.R;
import com.system.shield.activities.CooldownCpuActivity;
import com.system.shield.activities.JunkCleanerActivity;
import com.system.shield.activities.MainActivity;
import com.system.shield.misc.AppPrefs;
import com.system.shield.receivers.AlarmBoosterReceiver;
import com.system.shield.receivers.AlarmJunkReceiver;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The booster, CPU cooler and junk cleaner tabs, their screens and their alarms. */
@RunWith(RobolectricTestRunner.class)
public class BoosterCoolerJunkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller from the latest open. Tests use it to deliver intents back to MainActivity and to
     * end it.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void frames() {                              // frames (animations) come as the clock moves
        // While paused, the choreographer runs frames only as the looper clock moves, 16 ms apart,
        // so animation progress follows idle.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** Starts the app (consent given at an earlier start) and taps the tab; returns the tab's view. */
    private View open(int tabButton, Class<? extends Fragment> tab) {
        // Stored first so the consent dialog does not cover the tab.
        new AppPrefs(app).grantConsent();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(50);
        main.get().findViewById(tabButton).performClick();
        idle(50);
        return tabView(tab);
    }

    /** The tab's current view. */
    private View tabView(Class<? extends Fragment> tab) {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView();
        }
        // Thrown when no fragment of that class is attached, for example a tab that was never
        // opened.
        throw new AssertionError(tab.getSimpleName() + " not shown");
    }

    /** Lets ms pass, a frame at a time (an animation moves one frame per step of the clock). */
    private static void idle(long ms) {
        // Each step is at most 16 ms and the last one is shorter, so the total is exact. For
        // example, 50 ms runs as 16, 16, 16 and 2, with each frame handled in turn.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
        }
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The Junk tab's four sizes, added up. */
    private static int junkSizesSum(View v) {
        int total = 0;
        for (int id : new int[] {R.id.cache_value, R.id.tmp_value, R.id.residual_value, R.id.system_value}) {
            // Each value reads "<n> MB". The suffix is stripped before parsing, so any other unit
            // would throw NumberFormatException.
            total += Integer.parseInt(text(v, id).replace(" MB", ""));
        }
        return total;
    }

    private static boolean shown(View v, int id) {
        // isShown also needs every ancestor to be visible, so a view inside a hidden layout counts
        // as not shown.
        return v.findViewById(id).isShown();
    }

    private String str(int id) {
        return app.getString(id);
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView1)).getText().toString();
    }

    private Intent started(Class<?> cls) {
        // Each call takes one started intent from the shadow, so the same start is never checked
        // twice.
        Intent in = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), in.getComponent().getClassName());
        return in;
    }

    /** Fires the alarm set for the receiver, as the phone does when it falls due. */
    private void fireAlarm(Class<?> receiver) {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Matches the alarm by the receiver class in its PendingIntent's saved intent. The test
        // fails if no alarm matches.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                alarms.fireAlarm(a);
                idle(50);
                return;
            }
        }
        fail("no alarm for " + receiver.getSimpleName());
    }

    private static void battery(int tenthsOfDegree) {
        // A plain broadcast, not a sticky one, so only receivers registered at that moment get the
        // reading.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree));
        idle(50);
    }

    @Test
    public void boostPlaysItsAnimationsThenTheInterstitialAndTheAlarmTurnsTheFlagBackOn() throws Exception {
        View v = open(R.id.tab_booster, DeviceBoosterFragment.class);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        app.getSystemService(ActivityManager.class).getMemoryInfo(mi);
        // Total memory comes from the first line of /proc/meminfo, digits only, in kB. Dividing by
        // 1048576 gives GB, so 16,000,000 kB shows as "15.26 GB".
        long memTotalKb = Long.parseLong(Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", ""));
        assertEquals(str(R.string.optimization_required), text(v, R.id.status));
        // usedram shows availMem in whole MB. For example, 2,147,483,648 bytes shows as "2048 MB".
        assertEquals(mi.availMem / (1024 * 1024) + " MB", text(v, R.id.usedram));
        assertEquals(new DecimalFormat("#.##").format(memTotalKb / 1048576.0) + " GB", text(v, R.id.totalram));

        v.findViewById(R.id.boost_button).performClick();
        assertTrue(shown(v, R.id.anim_rocket) && shown(v, R.id.anim_boost_status));
        assertEquals(str(R.string.optimiing), text(v, R.id.status));
        idle(5200);                                     // the rocket and status animations take 5 s
        assertTrue(shown(v, R.id.final_checkmark));
        assertFalse(shown(v, R.id.anim_rocket));
        assertTrue(new AppPrefs(app).isBoosterOn());    // off once the interstitial is done
        // After a further 3 s the flag is off, the status reads optimized and the boost button is
        // hidden.
        idle(3000);
        assertFalse(new AppPrefs(app).isBoosterOn());
        assertEquals(str(R.string.optimized), text(v, R.id.status));
        assertFalse(shown(v, R.id.boost_button));

        v.findViewById(R.id.boost_button).performClick();   // hidden; as the actions dialog's fix would
        assertEquals(str(R.string.phone_is_already_optimized), toast());
        assertFalse(shown(v, R.id.anim_rocket));

        // The booster alarm turns the flag back on.
        fireAlarm(AlarmBoosterReceiver.class);
        assertTrue(new AppPrefs(app).isBoosterOn());
    }

    @Test
    public void boostShareIsClampedTo10To70Percent() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        for (long availMb : new long[] {10, 1 << 20}) {     // little memory: 70 %; plenty: 10 %
            mi.availMem = availMb * 1024 * 1024;
            shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(mi);
            View v = open(R.id.tab_booster, DeviceBoosterFragment.class);
            float progress = ((LottieAnimationView) v.findViewById(R.id.anim_boost_status)).getProgress();
            // The gauge shows 1 minus the share: the 70 % cap gives 0.30 and the 10 % floor gives
            // 0.90, each within 0.01.
            assertEquals(availMb == 10 ? 0.30f : 0.90f, progress, 0.01f);
            // Each round's activity is ended before the next round builds another.
            main.pause().stop().destroy();
        }
    }

    @Test
    public void hotBatteryShowsOverheatedAndTheCooldownRemovesTheAppsAndReturns() {
        // Two user apps, expected as the two rows of the cooler list.
        Phone.install(app, "com.foo.alpha");
        Phone.install(app, "com.foo.beta");
        View v = open(R.id.tab_cpu, CPUCoolerFragment.class);
        // 480 is 48.0 °C, above the threshold.
        battery(480);
        assertEquals(str(R.string.overheated), text(v, R.id.showmain));
        assertEquals(2, ((RecyclerView) v.findViewById(R.id.recycler_view)).getChildCount());

        v.findViewById(R.id.cooldown_button).performClick();
        // The cooldown screen is built from the intent the tab started.
        CooldownCpuActivity cool = Robolectric.buildActivity(CooldownCpuActivity.class, started(CooldownCpuActivity.class)).setup().get();
        RecyclerView icons = cool.findViewById(R.id.recycler_view);
        assertEquals(2, icons.getAdapter().getItemCount());
        // The icons go one at a time: one is left after 1 s and none after a further 4.1 s, then
        // the check mark shows.
        idle(1000);
        assertEquals(1, icons.getAdapter().getItemCount());
        idle(4100);
        assertEquals(0, icons.getAdapter().getItemCount());
        assertTrue(shown(cool.getWindow().getDecorView(), R.id.final_checkmark));
        idle(3000);                                     // checkmark, then the interstitial
        assertTrue(cool.isFinishing());
        // The return to MainActivity carries FLAG_ACTIVITY_CLEAR_TOP. Delivered to the running
        // activity, it opens the actions dialog, resets the tab to normal and ends overheating.
        Intent back = started(MainActivity.class);
        assertNotEquals(0, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        main.newIntent(back);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());   // the actions dialog
        assertEquals(str(R.string.normal), text(v, R.id.showmain));
        assertFalse(MainActivity.isOverheating());
    }

    @Test
    public void overheatingStartsAtTheThresholdAndBelowItTheButtonOnlyToasts() {
        View v = open(R.id.tab_cpu, CPUCoolerFragment.class);
        // 39.9 °C is just below the threshold, so the button is hidden. A click on it only toasts
        // and starts nothing, while 40.0 °C shows it again.
        battery(399);
        assertEquals(str(R.string.normal), text(v, R.id.showmain));
        assertFalse(shown(v, R.id.cooldown_button));
        v.findViewById(R.id.cooldown_button).performClick();
        assertEquals(str(R.string.cpu_temperature_is_already_normal), toast());
        assertNull(shadowOf(app).getNextStartedActivity());
        battery(400);
        assertEquals(str(R.string.overheated), text(v, R.id.showmain));
        assertTrue(shown(v, R.id.cooldown_button));
    }

    @Test
    public void cooldownWithNoAppsToRemoveStillFinishes() {
        // Built with no intent and no apps to remove, the screen still runs its timeline within 8
        // s, finishes and starts MainActivity.
        CooldownCpuActivity cool = Robolectric.buildActivity(CooldownCpuActivity.class).setup().get();
        idle(8000);
        assertTrue(cool.isFinishing());
        started(MainActivity.class);
    }

    @Test
    public void cleanListsFourItemsShowsTheTabsTotalAndTheAlarmBringsTheJunkBack() {
        View v = open(R.id.tab_junk, JunkCleanerFragment.class);
        // The status text is the sum of the four sizes. For example, 120 + 80 + 40 + 60 MB shows
        // as "300 MB".
        int total = junkSizesSum(v);
        assertEquals(total + " MB", text(v, R.id.junk_status_text));

        v.findViewById(R.id.clean_button).performClick();
        JunkCleanerActivity junk = Robolectric.buildActivity(JunkCleanerActivity.class, started(JunkCleanerActivity.class)).setup().get();
        RecyclerView list = junk.findViewById(R.id.recycler_view);
        // The four items are listed by 4.5 s and gone 4 s later. The result line repeats the tab's
        // total.
        idle(4500);
        assertEquals(4, list.getAdapter().getItemCount());
        idle(4000);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(total + " " + str(R.string.MB_of_junk_files_are_cleared), text(junk.getWindow().getDecorView(), R.id.cleanup_result));
        idle(3000);
        assertTrue(junk.isFinishing());
        started(MainActivity.class);
        // After cleaning, the junk flag is off and the tab reads crystal clear. A further click
        // only toasts.
        assertFalse(new AppPrefs(app).isJunkOn());
        assertEquals(str(R.string.crystal_clear), text(v, R.id.junk_status_text));

        v.findViewById(R.id.clean_button).performClick();
        assertEquals(str(R.string.no_junk_files_already_cleaned), toast());
        assertNull(shadowOf(app).getNextStartedActivity());

        fireAlarm(AlarmJunkReceiver.class);
        assertTrue(new AppPrefs(app).isJunkOn());
    }

    /** A tab taken two or more away and back keeps a working view. */
    @Test
    public void tabsTakenAwayAndBackKeepTheirFiguresListAndTimer() throws Exception {
        for (String pkg : new String[] {"com.foo.alpha", "com.foo.beta", "com.foo.gamma", "com.foo.delta"}) {
            Phone.install(app, pkg);
        }
        // Threads alive before the activity starts, so the Timer threads it creates can be told
        // apart.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        open(R.id.tab_cpu, CPUCoolerFragment.class);
        for (int tab : new int[] {R.id.tab_battery, R.id.tab_info, R.id.tab_booster, R.id.tab_cpu, R.id.tab_junk}) {
            main.get().findViewById(tab).performClick();    // each step two or more tabs away from the one before
            idle(50);
        }
        View v = tabView(JunkCleanerFragment.class);
        int total = junkSizesSum(v);
        assertTrue(total > 0);
        assertEquals(total + " MB", text(v, R.id.junk_status_text));
        // The CPU tab's list still holds all four installed apps after the tab switches.
        assertEquals(4, ((RecyclerView) tabView(CPUCoolerFragment.class).findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        main.pause().stop().destroy();                  // the booster's refresh timer ends with it
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Each new thread whose name starts with "Timer-" (java.util.Timer's default naming)
            // must end within 2 s of the activity being destroyed.
            if (!before.contains(t) && t.getName().startsWith("Timer-")) {
                t.join(2000);
                assertFalse(t.getName() + " runs on", t.isAlive());
            }
        }
    }
}
