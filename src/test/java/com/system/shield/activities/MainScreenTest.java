/*
 * Drives MainActivity under Robolectric to check several things: tab titles and tab marks,
 * overheating from battery broadcasts, the actions and rating dialogs opened by intent extras, the
 * consent dialog, the daily performance alarm and the device info tab. Each test builds the
 * activity through start, which may store consent first and then lets the main looper run. Each
 * helper clicks a view, delivers an intent or sends a broadcast, then moves the looper clock 100
 * ms so posted work has run before the assertions. Dialogs are found by a view id they contain,
 * newest first, because one test can show several. State carries across calls through the
 * application, its preferences and static methods on MainActivity.
 */
package com.system.shield.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.system.shield.Phone;
import com.system.shield.R;
import com.system.shield.ShieldApplication;
import com.system.shield.core.utils.AppInfoHelper;
import com.system.shield.misc.AppPrefs;
import com.system.shield.receivers.AlarmPerformanceRequiredReceiver;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The main screen, its tabs, the dialogs its intents open, consent and the performance alarm. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Cast to ShieldApplication so tests can reach its monitor service.
     */
    private final ShieldApplication app = (ShieldApplication) RuntimeEnvironment.getApplication();

    private ActivityController<MainActivity> start(boolean consented) {
        // Consent is stored before the activity is built, so no consent dialog appears at start.
        // With consented false nothing is written, and a first start asks for consent.
        if (consented) new AppPrefs(app).grantConsent();
        // setup takes the activity through create, start, resume and visible. The idle that
        // follows lets work it posted within 100 ms run.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        return c;
    }

    private static void idle(long ms) {
        // idleFor moves the paused main looper's clock forward and runs each task that falls due
        // in that span, so delayed app work runs only if ms covers its delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void tap(Activity a, int id) {
        // performClick returns false when the view has no click listener, so the assertion also
        // catches a view that ignores taps.
        assertTrue(a.findViewById(id).performClick());
        idle(100);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The newest dialog on screen holding view id, or null. */
    private static AlertDialog dialogWith(int id) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // Walks from the end of the shown-dialog list so the most recent match wins. isShowing
        // skips dialogs that were shown and later dismissed. The cast assumes any dialog holding
        // id is an AlertDialog.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).isShowing() && all.get(i).findViewById(id) != null) return (AlertDialog) all.get(i);
        }
        return null;
    }

    private void intent(ActivityController<MainActivity> c, String extra) {
        // Delivers the extra to the running activity as a new intent. Only the key changes between
        // tests; the value is always 1.
        c.newIntent(new Intent(app, MainActivity.class).putExtra(extra, 1));
        idle(100);
    }

    private void battery(int tenths) {
        // A sticky broadcast stays stored, so a receiver registered later still gets the last
        // reading. EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 450 means 45.0 °C.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths));
        idle(100);
    }

    @Test
    public void tabsShowTheirTitleAndMarksComeAndGo() {
        // An app asking for READ_SMS, for the problems scan to report.
        Phone.install(app, "com.foo.spy", Manifest.permission.READ_SMS);
        MainActivity a = start(true).get();
        // The activity opens on the problems tab, so its title shows before any tap.
        assertEquals(app.getString(R.string.app_problems_title), text(a, R.id.title));
        int[] tabs = {R.id.tab_booster, R.id.tab_cpu, R.id.tab_junk, R.id.tab_battery, R.id.tab_apps, R.id.tab_info, R.id.tab_problems};
        int[] titles = {R.string.charge_booster, R.string.cpu_cooler, R.string.junk_cleaner, R.string.battery_saver,
                R.string.app_manager_title, R.string.device_info, R.string.app_problems_title};
        // tabs[i] pairs with titles[i]. Each tap must switch the header title.
        for (int i = 0; i < tabs.length; i++) {
            tap(a, tabs[i]);
            assertEquals(app.getString(titles[i]), text(a, R.id.title));
        }
        // At a consented first start, the booster and junk marks are on. The CPU mark is off
        // because no hot reading has been sent, and the problems mark is off because no scan has
        // run yet.
        assertTrue(shown(a, R.id.mark_booster) && shown(a, R.id.mark_junk));
        assertFalse(shown(a, R.id.mark_cpu) || shown(a, R.id.mark_problems));

        // The problems mark follows scans, not installs. It appears after a scan that finds the
        // READ_SMS app and goes after a scan that runs with the app removed.
        app.getMonitorService().scan();
        idle(100);
        assertTrue(shown(a, R.id.mark_problems));
        Phone.uninstall(app, "com.foo.spy");
        app.getMonitorService().scan();
        idle(100);
        assertFalse(shown(a, R.id.mark_problems));

        // 45.0 °C is at or above the 40.0 °C threshold tested below, so the CPU mark appears.
        battery(450);
        assertTrue(shown(a, R.id.mark_cpu));
        tap(a, R.id.tab_cpu);
        tap(a, R.id.cooldown_button);
        assertEquals(CooldownCpuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The cooldown screen is only started here, never built, yet 2.5 s of clock is enough for
        // the CPU mark to clear.
        idle(2500);
        assertFalse(shown(a, R.id.mark_cpu));

        tap(a, R.id.tab_booster);
        tap(a, R.id.boost_button);
        // 15 s covers the boost and what follows it, after which the booster mark is cleared.
        idle(15000);
        assertFalse(shown(a, R.id.mark_booster));
    }

    @Test
    public void overheatingFromFortyDegreesUntilCooldown() {
        MainActivity a = start(true).get();
        // 399 is 39.9 °C, just below the threshold. 400 is exactly 40.0 °C and counts, so the
        // threshold is inclusive.
        battery(399);
        assertFalse(MainActivity.isOverheating());
        battery(400);
        assertTrue(MainActivity.isOverheating());
        // After the override is reset, a reading still above the threshold is ignored. The
        // temperature must first fall below it (390, 39.0 °C) before 410 counts again.
        MainActivity.resetTemperatureOverride();
        battery(450);                                   // still hot after a cooldown: ignored
        assertFalse(MainActivity.isOverheating());
        battery(390);
        battery(410);
        assertTrue(MainActivity.isOverheating() && shown(a, R.id.mark_cpu));
    }

    @Test
    public void powerConnectedShowsActionsWhoseFixOpensItsTab() {
        ActivityController<MainActivity> c = start(true);
        // Plugging in a charger makes the app start MainActivity. The test hands that intent to
        // the running activity, as the system would.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(100);
        Intent in = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), in.getComponent().getClassName());
        c.newIntent(in);
        idle(100);
        // At a fresh start, booster and junk need action but cooldown does not, so only the
        // cooldown fix button is gone.
        AlertDialog d = dialogWith(R.id.btnJunkFix);
        assertTrue(d.findViewById(R.id.btnBoostFix).getVisibility() == View.VISIBLE
                && d.findViewById(R.id.btnJunkFix).getVisibility() == View.VISIBLE
                && d.findViewById(R.id.btnCooldownFix).getVisibility() == View.GONE);
        d.findViewById(R.id.btnJunkFix).performClick();
        idle(100);
        // The junk fix moves the pager to item 3 and starts the junk cleaner screen.
        assertEquals(3, ((ViewPager) c.get().findViewById(R.id.pager)).getCurrentItem());
        assertEquals(JunkCleanerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newActionsDialogReplacesTheOldAndNoneWhenAllIsFine() {
        ActivityController<MainActivity> c = start(true);
        intent(c, "ShowActionsDialog");
        AlertDialog first = dialogWith(R.id.btnJunkFix);
        // Each new ShowActionsDialog intent dismisses the previous dialog. With the booster flag
        // off its fix button is hidden; with junk also off no action is left and no dialog opens.
        new AppPrefs(app).setBooster(false);
        intent(c, "ShowActionsDialog");
        AlertDialog second = dialogWith(R.id.btnJunkFix);
        assertFalse(first.isShowing());
        assertEquals(View.GONE, second.findViewById(R.id.btnBoostFix).getVisibility());
        new AppPrefs(app).setJunk(false);
        intent(c, "ShowActionsDialog");
        assertFalse(second.isShowing());
        assertNull(dialogWith(R.id.btnJunkFix));
    }

    private AlertDialog rateDialogAfterLaunches(ActivityController<MainActivity> c, int launches) {
        // The rating dialog appears on the third ShowRateApp launch. The result is null when no
        // dialog with a rating bar is showing.
        for (int i = 0; i < launches; i++) intent(c, "ShowRateApp");
        return dialogWith(R.id.ratingBar);
    }

    private Intent rate(AlertDialog d, int stars) {
        ((RatingBar) d.findViewById(R.id.ratingBar)).setRating(stars);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void everyThirdLaunchAsksForARatingAndALowOneGoesToFeedback() {
        ActivityController<MainActivity> c = start(true);
        assertNull(rateDialogAfterLaunches(c, 2));
        AlertDialog d = rateDialogAfterLaunches(c, 1);
        // Submit stays disabled until stars are chosen.
        assertFalse(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // Three stars counts as low: the app opens a chooser wrapping an ACTION_SEND intent
        // instead of the store.
        Intent sent = rate(d, 3);
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertNull(rateDialogAfterLaunches(c, 3));      // rated: never asked again
    }

    @Test
    public void aHighRatingOpensTheStore() {
        ActivityController<MainActivity> c = start(true);
        // Four stars opens this package's store page, so the low/high split lies between 3 and 4
        // stars.
        Intent sent = rate(rateDialogAfterLaunches(c, 3), 4);
        assertEquals("market://details?id=" + app.getPackageName(), sent.getDataString());
    }

    @Test
    public void noAsksAgainLaterNever() {
        ActivityController<MainActivity> c = start(true);
        // The negative button only postpones: the dialog comes back after three more launches. The
        // neutral button stops it for good.
        rateDialogAfterLaunches(c, 3).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AlertDialog again = rateDialogAfterLaunches(c, 3);
        assertNotNull(again);
        again.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertNull(rateDialogAfterLaunches(c, 3));
    }

    @Test
    public void performanceAlarmIsSetOnceAndPostsTheRateNotification() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        // The alarm is set when the application starts. Calling postInit again must not add a
        // second one, so exactly one remains.
        AppInfoHelper.postInit(app);                    // a second start leaves the alarm as it is
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmPerformanceRequiredReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Firing the alarm makes the receiver post notification 0. Its content intent opens
        // MainActivity with both extras, so one tap leads to the rating and actions dialogs.
        alarms.fireAlarm(alarm);
        idle(100);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.hasExtra("ShowRateApp") && open.hasExtra("ShowActionsDialog"));
    }

    @Test
    public void consentIsAskedOnceAtFirstStart() {
        start(false);
        // The consent dialog is found by the standard message view it holds.
        AlertDialog d = dialogWith(android.R.id.message);
        assertEquals(app.getString(R.string.consent_message), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(new AppPrefs(app).isConsentPending());
        // reset empties the shown-dialog list, so the lookup after the second start can't find the
        // first dialog.
        ShadowDialog.reset();
        start(false);
        assertNull(dialogWith(android.R.id.message));
    }

    @Test
    public void deviceInfoShowsUseAndImeiOnlyWithPermission() {
        MainActivity a = start(true).get();
        tap(a, R.id.tab_info);
        // The patterns check shape, not figures, since RAM and storage values come from the test
        // device.
        assertTrue(text(a, R.id.tv_title_ram).matches("RAM usage: \\d+% \\(\\d+ of \\d+ MB\\)"));
        assertTrue(text(a, R.id.tv_title_storage).matches("Storage usage: \\d+% .*"));
        // Without READ_PHONE_STATE the IMEI line shows the unavailable text.
        assertEquals(app.getString(R.string.imei_unavailable), text(a, R.id.tv_imei));
        assertTrue(text(a, R.id.tv_title_root_state).contains(app.getString(R.string.not_rooted)));
        assertTrue(text(a, R.id.tv_title_system_os_version).contains("API 35"));
        assertTrue(text(a, R.id.tv_basic_information).contains("robolectric"));
        // The permission is set on both the app and the telephony shadow. Leaving and reopening
        // the tab makes it read its figures again with permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE)).setReadPhoneStatePermission(true);
        tap(a, R.id.tab_battery);
        tap(a, R.id.tab_info);
        assertEquals("358240051111110", text(a, R.id.tv_imei));
    }

    @Test
    public void batterySaverOpensTheThreeModeScreens() {
        MainActivity a = start(true).get();
        tap(a, R.id.tab_battery);
        // modes[i] pairs with screens[i]. Each mode animation, when tapped, starts its own apply
        // screen.
        int[] modes = {R.id.battery_normal_animation, R.id.battery_saving_animation, R.id.battery_extreme_animation};
        Class<?>[] screens = {BatteryModeNormalApplyActivity.class, BatteryModeSavingApplyActivity.class, BatteryModeExtremeApplyActivity.class};
        for (int i = 0; i < modes.length; i++) {
            tap(a, modes[i]);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
