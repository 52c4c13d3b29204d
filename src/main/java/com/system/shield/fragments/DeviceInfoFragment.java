/*
 * Fills the device info tab in one pass: fillDeviceInfo reads CPU load from /proc/stat, RAM from
 * ActivityManager, internal storage from StatFs on the data directory, the IMEI from
 * TelephonyManager, root state from su paths and the rest from Build, and writes each value into
 * its text and progress bar. It runs when the view is made and again whenever the tab becomes
 * visible. A CPU load or IMEI that cannot be read is shown as unavailable text instead of failing.
 */
package com.system.shield.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.liulishuo.magicprogresswidget.MagicProgressBar;
import com.system.shield.R;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Device info tab: CPU, RAM and storage use, IMEI, root state, OS version and basic device data.
 * The values are read again each time the tab is shown.
 */
public class DeviceInfoFragment extends MainTabFragment {

    private static final String TAG = "VShield-DeviceInfo";
    /**
     * The sizes below are shown in MB of 1024*1024 bytes.
     */
    private static final long BYTES_IN_MB = 1024 * 1024;

    @BindView(R.id.pb_cpu) MagicProgressBar pb_cpu;
    @BindView(R.id.pb_ram) MagicProgressBar pb_ram;
    @BindView(R.id.pb_storage) MagicProgressBar pb_storage;
    @BindView(R.id.tv_imei) TextView tvIMEI;
    @BindView(R.id.tv_basic_information) TextView tv_basic_information;
    @BindView(R.id.tv_title_cpu) TextView tv_title_cpu;
    @BindView(R.id.tv_title_imei) TextView tv_title_imei;
    @BindView(R.id.tv_title_ram) TextView tv_title_ram;
    @BindView(R.id.tv_title_root_state) TextView tv_title_root_state;
    @BindView(R.id.tv_title_storage) TextView tv_title_storage;
    @BindView(R.id.tv_title_system_os_version) TextView tv_title_system_os_version;

    @Override
    protected int getTabId() {
        return 6;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.device_info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_device_info, container, false);
        ButterKnife.bind(this, v);
        fillDeviceInfo();
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // This can be called before onCreateView binds the views; a non-null pb_cpu shows that the
        // views exist, and the activity is needed for the system services.
        if (visible && getActivity() != null && pb_cpu != null) {
            fillDeviceInfo();
        }
    }

    private void fillDeviceInfo() {
        int cpuPercent = readCpuUsage();
        if (cpuPercent >= 0) {
            tv_title_cpu.setText(getString(R.string.cpu_usage, cpuPercent));
        } else {
            tv_title_cpu.setText(R.string.cpu_usage_unavailable);
        }
        // An unreadable CPU value of -1 draws an empty bar; the bar takes a fraction from 0 to 1.
        pb_cpu.setPercent(Math.max(cpuPercent, 0) / 100f);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        long totalRam = mi.totalMem / BYTES_IN_MB;
        // Used RAM is total less available. Example: 4096 MB total with 1024 MB available gives
        // 3072 MB used, 75 %.
        long usedRam = (mi.totalMem - mi.availMem) / BYTES_IN_MB;
        int ramPercent = percent(usedRam, totalRam);
        tv_title_ram.setText(getString(R.string.ram_usage, ramPercent, usedRam, totalRam));
        pb_ram.setPercent(ramPercent / 100f);

        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long totalStorage = stat.getBlockCountLong() * stat.getBlockSizeLong() / BYTES_IN_MB;
        // Both sizes are cut to whole MB before subtracting, so the used figure can differ from
        // the exact one by less than one MB.
        long usedStorage = totalStorage - stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / BYTES_IN_MB;
        int storagePercent = percent(usedStorage, totalStorage);
        tv_title_storage.setText(getString(R.string.storage_usage, storagePercent, usedStorage, totalStorage));
        pb_storage.setPercent(storagePercent / 100f);

        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // Without phone-state permission this throws SecurityException, caught below; a null
            // or empty result also shows the unavailable text.
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            Log.d(TAG, "IMEI not readable: " + e.getMessage());
        }
        tvIMEI.setText(imei != null && !imei.isEmpty() ? imei : getString(R.string.imei_unavailable));

        tv_title_root_state.setText(getString(R.string.root_state, getString(isRooted() ? R.string.rooted : R.string.not_rooted)));
        tv_title_system_os_version.setText(getString(R.string.os_version, Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
        tv_basic_information.setText(getString(R.string.basic_information, Build.MANUFACTURER, Build.MODEL,
                Build.BRAND, Build.HARDWARE, Runtime.getRuntime().availableProcessors()));
    }

    private static int percent(long part, long total) {
        // Integer percent, rounded down; a zero total gives 0 instead of dividing by zero.
        // Example: 1500 of 4000 gives 37.
        return total > 0 ? (int) (100 * part / total) : 0;
    }

    /**
     * Busy share of all CPU time since boot, from the first line of /proc/stat (user, nice,
     * system, idle, iowait, irq, softirq, steal); -1 where the file cannot be read (Android 8 and
     * later keep it from apps).
     */
    private static int readCpuUsage() {
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/stat", "r");
            // The first line is the aggregate cpu row; field 0 is its label, so the counters start
            // at index 1.
            String[] fields = reader.readLine().trim().split("\\s+");
            long total = 0;
            // Sums at most the first eight counters, so any later fields on the line are left out.
            for (int i = 1; i < Math.min(fields.length, 9); i++) {
                total += Long.parseLong(fields[i]);
            }
            // Idle plus iowait count as not busy. Example: counters 100 0 50 800 50 0 0 0 give
            // total 1000 and idle 850, so the result is 15.
            long idle = Long.parseLong(fields[4]) + Long.parseLong(fields[5]);
            return total > 0 ? (int) (100 * (total - idle) / total) : -1;
        } catch (Exception e) {
            Log.d(TAG, "CPU usage not readable: " + e.getMessage());
            return -1;
        } finally {
            // Close errors are ignored; the result is already decided.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Rooted when an su binary is present in one of the usual places.
     */
    private static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/sbin/su",
                "/su/bin/su", "/vendor/bin/su"};
        for (String path : paths) {
            // Only checks that the file exists, not that it can run.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
