/*
 * Represents one insecure device setting by its settings key and derives everything shown about it
 * from that key: the title and description strings, the live on/off state read from the system
 * settings, and the settings screen to open. Any key other than USB_DEBUGGING is treated as the
 * unknown-sources case. It round-trips through JSON for ProblemStore, and equality follows the
 * key, so one setting is one problem.
 */
package com.system.shield.core.problems;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.system.shield.R;
import com.system.shield.core.model.Problem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device setting that weakens security: USB debugging on, or installs from unknown sources
 * allowed. The setting's key tells them apart.
 */
public class SystemProblem extends Problem {

    /**
     * The values are the system setting names themselves, so each serves both as the stored key
     * and as the name looked up in isActive.
     */
    public static final String USB_DEBUGGING = Settings.Global.ADB_ENABLED;
    public static final String UNKNOWN_SOURCES = Settings.Secure.INSTALL_NON_MARKET_APPS;

    private String setting;

    public SystemProblem(String setting) {
        this.setting = setting;
    }

    SystemProblem(JSONObject json) throws JSONException {
        setting = json.getString("setting");
    }

    @Override
    public ProblemType getType() {
        return ProblemType.SystemProblem;
    }

    /**
     * A setting belongs to no package.
     */
    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", getType().name());
        json.put("setting", setting);
        return json;
    }

    public Drawable getIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.checkmark_warn);
    }

    public String getTitle(Context context) {
        return context.getString(USB_DEBUGGING.equals(setting) ? R.string.usb_debugging_title : R.string.unknown_sources_title);
    }

    public String getDescription(Context context) {
        return context.getString(USB_DEBUGGING.equals(setting) ? R.string.usb_debugging_description : R.string.unknown_sources_description);
    }

    /**
     * True while the setting is still switched on.
     */
    @SuppressWarnings("deprecation")
    public boolean isActive(Context context) {
        // USB debugging lives in the global table and unknown sources in the secure one; an absent
        // setting reads as 0, so it counts as off.
        if (USB_DEBUGGING.equals(setting))
            return Settings.Global.getInt(context.getContentResolver(), setting, 0) == 1;
        return Settings.Secure.getInt(context.getContentResolver(), setting, 0) == 1;
    }

    public void openSettings(Context context) {
        // Opens developer options for USB debugging and the security settings for any other key.
        context.startActivity(new Intent(USB_DEBUGGING.equals(setting)
                ? Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS : Settings.ACTION_SECURITY_SETTINGS));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SystemProblem && setting.equals(((SystemProblem) o).setting);
    }

    @Override
    public int hashCode() {
        return setting.hashCode();
    }
}
