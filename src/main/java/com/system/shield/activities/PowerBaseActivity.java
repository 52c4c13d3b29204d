/*
 * Subclasses call tryApplyPowerSettings and do their work in onSettingsReady, which runs at once
 * when writing is allowed, or after the user returns from the system permission screen.
 * restoreSystemState first records, in PowerSettings, any current value that is not saved yet,
 * then writes the saved values back through the same setters subclasses use to switch modes.
 * powerState is created in onCreate, so none of these methods may run before super.onCreate.
 * returnToMainActivity closes the mode screen and brings the launcher screen forward.
 */
package com.system.shield.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.system.shield.misc.PowerSettings;

/**
 * Base of the power mode screens: gets the permission to write system settings, keeps the system
 * state from before the first mode in PowerSettings, and switches rotation, brightness, sync,
 * Bluetooth and Wi-Fi.
 */
public abstract class PowerBaseActivity extends Activity {

    /**
     * Matched in onActivityResult to tell the permission screen's return from other results.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1;

    /**
     * Null until onCreate; the saved values outlive this activity, since saveSystemState only
     * fills gaps.
     */
    protected PowerSettings powerState;

    /**
     * Called once the app may write system settings.
     */
    protected abstract void onSettingsReady();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        powerState = new PowerSettings(this);
    }

    private boolean canWriteSettings() {
        // The user-granted write permission exists only from API 23 (M), so older versions always
        // pass.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
    }

    protected void tryApplyPowerSettings() {
        if (canWriteSettings()) {
            onSettingsReady();
        } else {
            Log.d("VShield-Power", "asking for the write settings permission");
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
            // The result code from this screen is not used: onActivityResult checks canWrite again
            // instead.
            startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user came back without granting, nothing happens and onSettingsReady is not
        // called.
        if (requestCode == REQUEST_WRITE_SETTINGS && canWriteSettings()) {
            onSettingsReady();
        }
    }

    /**
     * Stores the current system state in PowerSettings for each value not saved yet.
     */
    private void saveSystemState() {
        ContentResolver resolver = getContentResolver();
        // Defaults apply when the setting is absent: rotation on (1), brightness 255, manual
        // brightness mode.
        if (!powerState.hasAutoRotation()) {
            powerState.setAutoRotation(Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1));
        }
        if (!powerState.hasBrightness()) {
            powerState.setBrightnessAuto(Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            // Brightness level and mode are saved together under the single hasBrightness check.
            powerState.setBrightness(Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255));
        }
        if (!powerState.hasSync()) {
            powerState.setSync(ContentResolver.getMasterSyncAutomatically());
        }
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter no Bluetooth state is saved, and hasBluetooth stays false.
        if (!powerState.hasBluetooth() && bluetooth != null) {
            powerState.setBluetooth(bluetooth.isEnabled());
        }
        if (!powerState.hasWifi()) {
            powerState.setWifi(getWifiManager().isWifiEnabled());
        }
    }

    /**
     * Puts back the system state saved in PowerSettings, saving the current one first when
     * nothing is saved yet.
     */
    protected void restoreSystemState() {
        // When nothing has been saved yet, this records the current state, so the writes below put
        // back what is already set.
        saveSystemState();

        // Rotation is stored as the raw setting, where 1 means on.
        setAutoRotation(powerState.getAutoRotation() == 1);
        setScreenBrightness(powerState.getBrightness());
        // setScreenBrightness forces manual mode, so automatic mode has to be set again after it;
        // the reverse order would leave manual mode on.
        if (powerState.isBrightnessAuto()) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }
        setSyncEnabled(powerState.isSync());
        setBluetoothEnabled(powerState.isBluetoothEnabled());
        setWifiEnabled(powerState.isWifi());
    }

    protected void setAutoRotation(boolean enabled) {
        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
    }

    protected void setScreenBrightness(int brightness) {
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // The mode is switched to manual first, so the level written here is the one that takes
        // effect.
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    protected void setSyncEnabled(boolean enabled) {
        ContentResolver.setMasterSyncAutomatically(enabled);
    }

    protected void setBluetoothEnabled(boolean enabled) {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        if (bluetooth == null) {
            // No Bluetooth on this device.
            return;
        }
        if (enabled) {
            // enable and disable only start the change, which finishes asynchronously.
            bluetooth.enable();
        } else {
            bluetooth.disable();
        }
    }

    protected void setWifiEnabled(boolean enabled) {
        getWifiManager().setWifiEnabled(enabled);
    }

    private WifiManager getWifiManager() {
        // The application context keeps the manager from holding on to this activity.
        return (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    protected void returnToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP an existing MainActivity is reused: activities above it
        // are closed and it gets this intent through onNewIntent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
