package com.system.shield.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.system.shield.ActionsDialog;
import com.system.shield.R;
import com.system.shield.ShieldApplication;
import com.system.shield.fragments.AppManagerFragment;
import com.system.shield.fragments.AppProblemsFragment;
import com.system.shield.fragments.BatterySaverFragment;
import com.system.shield.fragments.CPUCoolerFragment;
import com.system.shield.fragments.DeviceBoosterFragment;
import com.system.shield.fragments.DeviceInfoFragment;
import com.system.shield.fragments.JunkCleanerFragment;
import com.system.shield.fragments.MainTabFragment;
import com.system.shield.misc.AppPrefs;
import com.system.shield.misc.AppRate;

/**
 * Launcher screen: a title bar, a row of tab buttons and a ViewPager with the seven tabs. It
 * watches the battery temperature for the CPU cooler tab, marks the tabs that need attention and
 * handles the ShowActionsDialog and ShowRateApp extras of the intents that open it.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "VShield-Main";

    /**
     * Battery temperature, in degrees Celsius, from which the phone counts as overheating.
     */
    private static final float OVERHEAT_TEMPERATURE = 40.0f;

    /**
     * Must match case 2 of getItem and the third entry of TAB_BUTTON_IDS.
     */
    private static final int TAB_CPU_COOLER = 2;
    /**
     * The order sets the tab positions: button i shows page i, so it must follow the cases of
     * getItem.
     */
    private static final int[] TAB_BUTTON_IDS = {R.id.tab_problems, R.id.tab_booster, R.id.tab_cpu,
            R.id.tab_junk, R.id.tab_battery, R.id.tab_apps, R.id.tab_info};
    /**
     * Only the first four tabs have a mark. showMark indexes this array, so a mark for index 4 or
     * above would throw.
     */
    private static final int[] TAB_MARK_IDS = {R.id.mark_problems, R.id.mark_booster, R.id.mark_cpu,
            R.id.mark_junk};

    /**
     * Set by a reading at or above the threshold and kept until a cooldown resets it.
     */
    private static boolean overheating = false;
    /**
     * Set by a cooldown; while set, hot readings are ignored, until a reading below the threshold
     * clears it.
     */
    private static boolean temperatureOverride = false;

    public TextView title;

    /**
     * 0 means no reading yet, and reportTemperature skips it.
     */
    private float lastTemperature = 0;

    private ViewPager viewPager;
    private TabsAdapter tabsAdapter;
    private ActionsDialog actionsDialog;
    private final View[] tabButtons = new View[TAB_BUTTON_IDS.length];
    private final View[] tabMarks = new View[TAB_MARK_IDS.length];

    /**
     * ACTION_BATTERY_CHANGED is sticky, so the current reading arrives right after registration
     * and again on each battery change. A reading of 405 gives 40.5 °C, which is overheating. A
     * missing extra reads as 0, which counts as cool and is never reported to the tab.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius.
            onTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f);
        }
    };

    /**
     * One fragment per tab, by MainTabFragment.getTabId(). FragmentPagerAdapter hands
     * setUserVisibleHint to the fragments, which set the title and refresh the marks.
     */
    private static class TabsAdapter extends FragmentPagerAdapter {
        /**
         * Filled by instantiateItem. An entry stays null until its page exists, so every reader
         * checks for null.
         */
        private final MainTabFragment[] tabs = new MainTabFragment[TAB_BUTTON_IDS.length];

        TabsAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new AppProblemsFragment();
                case 1:
                    return new DeviceBoosterFragment();
                case 2:
                    return new CPUCoolerFragment();
                case 3:
                    return new JunkCleanerFragment();
                case 4:
                    return new BatterySaverFragment();
                case 5:
                    return new AppManagerFragment();
                // Covers position 6 and anything past it.
                default:
                    return new DeviceInfoFragment();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Also keeps a fragment that the FragmentManager restored, which getItem never sees.
            tabs[position] = (MainTabFragment) super.instantiateItem(container, position);
            return tabs[position];
        }

        @Override
        public int getCount() {
            // The count comes from the button array, which keeps pages, buttons and getItem in
            // step.
            return tabs.length;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        title = findViewById(R.id.title);
        for (int i = 0; i < TAB_MARK_IDS.length; i++) {
            tabMarks[i] = findViewById(TAB_MARK_IDS[i]);
        }

        viewPager = findViewById(R.id.pager);
        tabsAdapter = new TabsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabsAdapter);
        viewPager.setOffscreenPageLimit(TAB_BUTTON_IDS.length - 1);   // each tab builds its view once
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showSelectedTab(position);
                // The cooler tab may have been created after the last reading. Selecting it hands
                // that reading over at once.
                if (position == TAB_CPU_COOLER) {
                    reportTemperature();
                }
            }
        });

        for (int i = 0; i < TAB_BUTTON_IDS.length; i++) {
            final int tab = i;
            tabButtons[i] = findViewById(TAB_BUTTON_IDS[i]);
            tabButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(tab, false);
                }
            });
        }
        // The listener does not fire for the first or restored page, so its button is highlighted
        // here.
        showSelectedTab(viewPager.getCurrentItem());

        // Registered in onCreate and unregistered in onDestroy, so readings keep arriving while
        // the activity is in the background.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Runs on every create, recreation included, until consent is granted.
        showConsentDialog();

        // A recreated activity has already handled the extras of its intent.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later calls to getIntent return this intent rather than the one that created the
        // activity.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fixes made on other screens (cooldown, junk clean) take the marks away on return.
        updateNotifications();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(batteryReceiver);
        if (actionsDialog != null) {
            // Dismissed so its window does not outlive the activity.
            actionsDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Marks each tab that needs attention: issues found, boost due, overheating, junk found.
     */
    public void updateNotifications() {
        showMark(0, AppProblemsFragment.hasDetectedIssues((ShieldApplication) getApplication()));
        showMark(1, DeviceBoosterFragment.hasBoostProblems(this));
        showMark(2, CPUCoolerFragment.isOverheated(this));
        showMark(3, JunkCleanerFragment.hasJunk(this));
    }

    private void showMark(int tab, boolean needsAttention) {
        tabMarks[tab].setVisibility(needsAttention ? View.VISIBLE : View.GONE);
    }

    private void showSelectedTab(int position) {
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setBackgroundColor(ContextCompat.getColor(this,
                    i == position ? R.color.colorPrimaryDark : R.color.colorPrimary));
        }
    }

    /**
     * Static, so the state is shared by every instance and lasts as long as the process.
     */
    public static boolean isOverheating() {
        return overheating;
    }

    /**
     * Called when a cooldown starts: the phone no longer counts as overheating, and the hot
     * readings that follow are ignored until the temperature has fallen below the threshold.
     */
    public static void resetTemperatureOverride() {
        overheating = false;
        temperatureOverride = true;
    }

    private void onTemperature(float temperature) {
        Log.d(TAG, "Battery temperature " + temperature);
        lastTemperature = temperature;
        // Sequence: 41 sets overheating. A cooldown then resets it and sets the override, so 42 is
        // ignored. 39 clears the override, and 40 sets overheating again.
        if (temperature < OVERHEAT_TEMPERATURE) {
            temperatureOverride = false;
        } else if (!temperatureOverride) {
            overheating = true;
        }
        reportTemperature();
        updateNotifications();
    }

    /**
     * Hands the last reading to the CPU cooler tab, which shows it and turns to its overheated
     * state while isOverheating() holds.
     */
    private void reportTemperature() {
        CPUCoolerFragment cpuCooler = (CPUCoolerFragment) tabsAdapter.tabs[TAB_CPU_COOLER];
        // Readings of 0 or below count as none. The tab gets nothing until its page has been
        // created.
        if (lastTemperature > 0 && cpuCooler != null) {
            cpuCooler.onTemperatureReported(lastTemperature);
        }
    }

    /**
     * Shows the tab and returns its fragment, or null while it has no view yet.
     */
    private MainTabFragment selectTab(int tab) {
        // Jumps without animation. If the tab has no view yet, the caller gets null and the fix
        // does not start.
        viewPager.setCurrentItem(tab, false);
        MainTabFragment fragment = tabsAdapter.tabs[tab];
        return fragment != null && fragment.getView() != null ? fragment : null;
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Only the presence of each extra counts, not its value. When both are present, the dialog
        // opens and the rate prompt is tried too.
        if (intent.hasExtra("ShowActionsDialog")) {
            showActionsDialog();
        }
        if (intent.hasExtra("ShowRateApp")) {
            AppRate.tryShow(this);
        }
    }

    /**
     * Each fix opens its tab and starts the fix there, as its button on the tab would.
     */
    private void showActionsDialog() {
        // A dialog from an earlier intent shows stale state: it goes before the new one is built.
        if (actionsDialog != null) {
            actionsDialog.dismiss();
        }
        actionsDialog = new ActionsDialog(this)
                .setBoostFixListener(new ActionsDialog.BoostFixListener() {
                    @Override
                    public void onFix() {
                        // Index 1 and index 3 below must match the cases of getItem.
                        DeviceBoosterFragment booster = (DeviceBoosterFragment) selectTab(1);
                        if (booster != null) {
                            booster.onBoostClicked();
                        }
                    }
                })
                .setCooldownFixListener(new ActionsDialog.CooldownFixListener() {
                    @Override
                    public void onFix() {
                        CPUCoolerFragment cpuCooler = (CPUCoolerFragment) selectTab(TAB_CPU_COOLER);
                        if (cpuCooler != null) {
                            cpuCooler.startCooldown();
                        }
                    }
                })
                .setJunkFixListener(new ActionsDialog.JunkFixListener() {
                    @Override
                    public void onFix() {
                        JunkCleanerFragment junkCleaner = (JunkCleanerFragment) selectTab(3);
                        if (junkCleaner != null) {
                            junkCleaner.onCleanClicked();
                        }
                    }
                });
        actionsDialog.show();
    }

    private void showConsentDialog() {
        final AppPrefs prefs = new AppPrefs(this);
        // Not cancelable, so only OK closes it, and that is what records consent.
        if (!prefs.isConsentPending()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.grantConsent();
                    }
                })
                .show();
    }
}
