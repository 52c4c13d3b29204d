/*
 * Each of four slot buttons keeps an int key in ButtonPrefs, built from an app's component name.
 * Every tap queries the launcher apps again and looks the key up; an empty or no longer installed
 * slot opens a picker of all launcher apps sorted by label, and choosing one stores its key and
 * redraws the buttons. A found app is started as a new task. The back button opens
 * BatteryModeNormalApplyActivity and closes this screen.
 */
package com.system.shield.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.system.shield.R;
import com.system.shield.misc.ButtonPrefs;

import java.util.Collections;
import java.util.List;

/**
 * Home screen of the extreme power mode: a few app slots kept in ButtonPrefs (an empty slot picks
 * an installed app, a filled one launches it) and a way back to normal mode.
 */
public class PowerSaverExtremeHomeScreenActivity extends Activity {

    /**
     * The index in this array is the slot position passed to ButtonPrefs, so reordering the ids
     * moves the stored apps between buttons.
     */
    private static final int[] SLOT_IDS = {R.id.slot0, R.id.slot1, R.id.slot2, R.id.slot3};

    private ButtonPrefs buttonPrefs;
    private PackageManager packageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.power_saver_extreme_home);
        buttonPrefs = new ButtonPrefs(this);
        packageManager = getPackageManager();

        for (int n = 0; n < SLOT_IDS.length; n++) {
            final int slot = n;
            findViewById(SLOT_IDS[n]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looking the app up on each tap means an app removed since showSlots opens
                    // the picker instead of a failing launch.
                    ResolveInfo app = findApp(buttonPrefs.getButtonAt(slot), getLaunchableApps());
                    if (app == null) {
                        chooseApp(slot);
                    } else {
                        launchApp(app);
                    }
                }
            });
        }

        findViewById(R.id.back_to_normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish removes this home screen, so back from the normal mode screen does not
                // return here.
                startActivity(new Intent(PowerSaverExtremeHomeScreenActivity.this, BatteryModeNormalApplyActivity.class));
                finish();
            }
        });

        showSlots();
    }

    private List<ResolveInfo> getLaunchableApps() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
        // Sorting by label gives the picker its order and decides which match findApp returns
        // first.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
        return apps;
    }

    /**
     * A slot holds the hash of the app's component name, so it keeps its app when others are
     * installed or removed.
     */
    private int getAppKey(ResolveInfo app) {
        return (app.activityInfo.packageName + "/" + app.activityInfo.name).hashCode();
    }

    private ResolveInfo findApp(int key, List<ResolveInfo> apps) {
        // -1 marks a slot with no app stored, so the scan is skipped.
        if (key == -1) {
            return null;
        }
        for (ResolveInfo app : apps) {
            // The first app in label order whose key equals the stored one is returned.
            if (getAppKey(app) == key) {
                return app;
            }
        }
        return null;
    }

    private void showSlots() {
        List<ResolveInfo> apps = getLaunchableApps();
        for (int n = 0; n < SLOT_IDS.length; n++) {
            ResolveInfo app = findApp(buttonPrefs.getButtonAt(n), apps);
            Button button = findViewById(SLOT_IDS[n]);
            if (app == null) {
                // An empty slot and one whose app is gone show the same empty label.
                button.setText(R.string.power_slot_empty);
            } else {
                button.setText(app.loadLabel(packageManager));
            }
        }
    }

    private void chooseApp(final int slot) {
        // The list is captured for the dialog, so which in the click handler indexes the same list
        // the labels came from.
        final List<ResolveInfo> apps = getLaunchableApps();
        CharSequence[] labels = new CharSequence[apps.size()];
        for (int n = 0; n < labels.length; n++) {
            labels[n] = apps.get(n).loadLabel(packageManager);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.power_choose_app)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = buttonPrefs.openEditor();
                        buttonPrefs.putButton(editor, slot, getAppKey(apps.get(which)));
                        // apply updates the in-memory preferences at once, so showSlots below
                        // already reads the new key.
                        editor.apply();
                        showSlots();
                    }
                })
                .show();
    }

    private void launchApp(ResolveInfo app) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
        // NEW_TASK starts the app in its own task instead of stacking it above this home screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
