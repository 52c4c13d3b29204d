/*
 * Tests the battery mode screens that open from MainActivity's battery tab. Each test sets
 * brightness, rotation, sync, Bluetooth and Wi-Fi, taps a mode and builds the activity that the
 * tap starts. It then advances the main looper in 16 ms frames and checks the system values, the
 * "mode" entry in the "power" preferences, and the return to MainActivity. Write-settings starts
 * denied through Phone.App, so tests that need it call Phone.writeSettings first. The assertions
 * pair mode 0 with normal, 1 with saving and 2 with extreme.
 */
package com.system.shield.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.system.shield.Phone;
import com.system.shield.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BatteryModesTest {

    /**
     * JUnit builds a new instance for each test, so these fields always point to that test's fresh
     * application.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void frames() {
        // With the choreographer paused, frames fire only as the looper clock advances, so
        // animations move only while pass runs.
        ShadowChoreographer.setPaused(true);            // the arc moves as the clock does, a frame per 16 ms
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** The phone before any mode: brightness, rotation, sync, Bluetooth, Wi-Fi. */
    private void system(int brightness, boolean on) {
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, brightness);
        Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, on ? 1 : 0);
        ContentResolver.setMasterSyncAutomatically(on);
        // A single flag drives rotation, sync, Bluetooth and Wi-Fi together, while brightness is
        // set on its own.
        if (on) bluetooth.enable(); else bluetooth.disable();
        wifi.setWifiEnabled(on);
    }

    private void assertSystem(int brightness, boolean rotation, boolean sync, boolean bt, boolean wifiOn, int mode) {
        // The default of -1 (for the mode as well) makes a value that was never written fail
        // against any expected value.
        assertEquals(brightness, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(rotation ? 1 : 0, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, -1));
        assertEquals(sync, ContentResolver.getMasterSyncAutomatically());
        assertEquals(bt, bluetooth.isEnabled());
        assertEquals(wifiOn, wifi.isWifiEnabled());
        assertEquals(mode, app.getSharedPreferences("power", 0).getInt("mode", -1));
    }

    /** Taps a mode on the battery saver tab of MainActivity and starts the screen it opens. */
    private Activity openMode(int viewId) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_battery).performClick();
        // pass(100) runs 7 frames (t = 0, 16, …, 96), which is 112 ms on the clock.
        pass(100);
        main.findViewById(viewId).performClick();
        // This pops the intent the tap started, and the activity class named in it is built with
        // that same intent so its extras reach the screen.
        Intent in = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in)
                .setup().get();
    }

    private void pass(long ms) {
        // Time always advances in whole frames, rounded up: pass(1500) runs 94 frames, or 1504 ms.
        for (long t = 0; t < ms; t += 16) shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    private void assertReturnedToMain(Activity a) {
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP means the return reuses the existing MainActivity instead of stacking a new
        // one.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void normalModeAsksForPermissionThenAppliesAndReturns() throws Exception {
        system(50, false);
        Activity a = openMode(R.id.battery_normal_animation);
        // Because write-settings is still denied, the mode screen asks for it first. The arc stays
        // at 0% while it waits.
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        pass(1500);
        assertEquals("0%", ((TextView) a.findViewById(R.id.completion)).getText().toString());

        // The switch is turned on before the result arrives, just as the settings screen would
        // leave it.
        Phone.writeSettings(app, true);
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, null);
        // Half a second after the grant the screen is still open; after the full 1.5 s the arc
        // shows 100%.
        pass(500);
        assertFalse(a.isFinishing());
        pass(1000);
        assertEquals("100%", ((TextView) a.findViewById(R.id.completion)).getText().toString());
        int lit = app.getResources().getColor(R.color.textNormal);
        // Every one of the four step labels is lit in the textNormal colour.
        for (int id : new int[] {R.id.ist, R.id.sec, R.id.thi, R.id.fou}) {
            assertEquals(lit, ((TextView) a.findViewById(id)).getCurrentTextColor());
        }
        // Normal mode sets full brightness (255), turns everything on and stores mode 0.
        assertSystem(255, true, true, true, true, 0);
        assertReturnedToMain(a);
    }

    @Test
    public void refusedPermissionAppliesNothing() throws Exception {
        system(50, false);
        Activity a = openMode(R.id.battery_saving_animation);
        // A cancel arrives while the switch is still denied.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        pass(1500);
        assertFalse(a.isFinishing());
        // Brightness keeps its earlier 50, and no mode is stored at all.
        assertEquals(50, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertFalse(app.getSharedPreferences("power", 0).contains("mode"));
    }

    @Test
    public void savingModeLowersEverythingButWifi() throws Exception {
        // With the switch already on, saving mode applies without asking.
        Phone.writeSettings(app, true);
        system(200, true);
        Activity a = openMode(R.id.battery_saving_animation);
        pass(1500);
        // Saving mode sets brightness 30, turns rotation, sync and Bluetooth off, leaves Wi-Fi as
        // it was and stores mode 1.
        assertSystem(30, false, false, false, true, 1);
        assertReturnedToMain(a);
    }

    @Test
    public void extremeModeAppliesWhileArcPlaysThenHomeScreenKeepsSlots() throws Exception {
        Phone.writeSettings(app, true);
        system(200, true);
        // This gives the slot chooser one user app, which install labels "Notes".
        Phone.install(app, "com.foo.notes");
        Activity a = openMode(R.id.battery_extreme_animation);
        // Extreme mode has taken effect during setup, before any frame has passed, and it also
        // turns Wi-Fi off.
        assertSystem(20, false, false, false, false, 2);
        pass(500);
        assertFalse(a.isFinishing());
        pass(1000);
        // Once the arc finishes, extreme mode opens its own home screen instead of returning to
        // MainActivity.
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(PowerSaverExtremeHomeScreenActivity.class.getName(), home.getComponent().getClassName());

        Activity h = Robolectric.buildActivity(PowerSaverExtremeHomeScreenActivity.class, home).setup().get();
        h.findViewById(R.id.slot1).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The chooser's first entry is the installed app's label.
        assertEquals("Notes", chooser.getListView().getAdapter().getItem(0).toString());
        chooser.getListView().performItemClick(null, 0, 0);
        // A new home screen (as after a restart) shows the app kept in the slot and launches it.
        h = Robolectric.buildActivity(PowerSaverExtremeHomeScreenActivity.class, home).setup().get();
        assertEquals("Notes", ((Button) h.findViewById(R.id.slot1)).getText().toString());
        // Only the slot that was tapped is kept; slot0 still shows the empty text.
        assertEquals(app.getString(R.string.power_slot_empty), ((Button) h.findViewById(R.id.slot0)).getText().toString());
        h.findViewById(R.id.slot1).performClick();
        assertEquals("com.foo.notes", shadowOf(h).getNextStartedActivity().getComponent().getPackageName());

        h.findViewById(R.id.back_to_normal).performClick();
        assertEquals(BatteryModeNormalApplyActivity.class.getName(),
                shadowOf(h).getNextStartedActivity().getComponent().getClassName());
        assertTrue(h.isFinishing());

        // An app removed from the phone leaves its slot empty; a tap asks for an app again.
        Phone.uninstall(app, "com.foo.notes");
        h = Robolectric.buildActivity(PowerSaverExtremeHomeScreenActivity.class, home).setup().get();
        assertEquals(app.getString(R.string.power_slot_empty), ((Button) h.findViewById(R.id.slot1)).getText().toString());
        h.findViewById(R.id.slot1).performClick();
        // A tap on an empty slot starts nothing and opens a new chooser dialog instead.
        assertNull(shadowOf(h).getNextStartedActivity());
        assertNotSame(chooser, ShadowDialog.getLatestDialog());
    }

    @Test
    public void eachModeStartsFromTheStateBeforeTheFirstMode() throws Exception {
        Phone.writeSettings(app, true);
        system(90, true);
        openMode(R.id.battery_extreme_animation);
        assertSystem(20, false, false, false, false, 2);
        // Extreme mode's arc is left to finish before the next mode opens.
        pass(1500);
        // Saving keeps Wi-Fi as it was before the first mode (on), not as extreme left it.
        openMode(R.id.battery_saving_animation);
        pass(1500);
        assertSystem(30, false, false, false, true, 1);

        system(120, false);                             // the user changes things by hand
        openMode(R.id.battery_saving_animation);
        pass(1500);
        // Even after the manual change to brightness 120 and everything off, saving mode gives the
        // same result, with Wi-Fi on as before the first mode.
        assertSystem(30, false, false, false, true, 1);
    }
}
