/*
 * Gives Robolectric tests a configured device and a clean app state. Before the real application
 * starts, the App subclass clears the app's and libraries' static singletons and flags. It then
 * fills the shadow services: memory and storage figures come from the host machine, the telephony
 * manager gets a device id with its permission off, and the write-settings app-op starts denied.
 * Tests then flip that app-op with writeSettings and add or remove fake user apps with install and
 * uninstall. These register the package, icon and launcher activity with ShadowPackageManager and
 * keep a sparse APK file under target/phone-apps.
 */
package com.system.shield;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.airbnb.lottie.LottieTask;
import com.system.shield.activities.MainActivity;
import com.system.shield.fragments.AppManagerFragment;
import com.system.shield.fragments.CPUCoolerFragment;
import com.system.shield.fragments.MainTabFragment;
import com.system.shield.problems.services.MonitorShieldService;
import com.system.shield.problems.services.MonitoringService;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import org.fentavik.ads.services.SmartInterstitialInternalService;

import unnamed.AdvertisingIdLoader;
import unnamed.AttributionTracker;

/**
 * The phone's part that Robolectric leaves out, for the tests and the launcher alike (set in
 * robolectric.properties): each test starts a fresh app process, and the device has memory,
 * storage, an IMEI, signed packages and a "modify system settings" switch.
 */
public final class Phone {

    /** A new process for each test: the statics of the last one are gone before the app starts. */
    public static class App extends ShieldApplication {
        /**
         * The order matters: statics are cleared and shadows filled before super.onCreate, so
         * whatever the application reads or starts during its own startup sees the reset values
         * and this device.
         */
        @Override
        public void onCreate() {
            freshProcess();
            device(this);
            super.onCreate();
        }
    }

    /** A phone signs every installed app: a package without signatures gets a debug certificate. */
    @Implements(value = android.app.ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class SignedPackages extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected PackageInfo getPackageInfo(String name, int flags) throws PackageManager.NameNotFoundException {
            // A missing package makes super throw NameNotFoundException, which passes through
            // unchanged; signatures already present are never replaced.
            PackageInfo pi = super.getPackageInfo(name, flags);
            if ((flags & PackageManager.GET_SIGNATURES) != 0 && pi.signatures == null) {
                pi.signatures = new Signature[] {new Signature("debug certificate".getBytes())};
            }
            return pi;
        }
    }

    /**
     * Added to the clock in install so that two installs within the same millisecond still get
     * distinct, increasing install times; freshProcess does not reset it, so it keeps growing
     * across tests.
     */
    private static int installs;

    private static void freshProcess() {
        // Swaps in a new instance of the task's own class through its no-argument constructor, so
        // the class must have one.
        AdvertisingIdLoader.advertisingIdTask = ReflectionHelpers.callConstructor(
                AdvertisingIdLoader.advertisingIdTask.getClass());   // an AsyncTask runs once a process
        AdvertisingIdLoader.advertisingId = null;
        AdvertisingIdLoader.loaded = false;
        AttributionTracker.instance = null;
        SmartInterstitialInternalService.instance = null;
        MonitorShieldService.instance = null;
        // These private fields are reached by name, so renaming one in MonitoringService,
        // MainTabFragment, MainActivity or CPUCoolerFragment fails only when a test runs, not at
        // compile time.
        ReflectionHelpers.setStaticField(MonitoringService.class, "clients", new ArrayList<>());
        ReflectionHelpers.setStaticField(MonitoringService.class, "instance", null);
        ReflectionHelpers.setStaticField(MainTabFragment.class, "currentTab", -1);
        for (String flag : new String[] {"overheating", "temperatureOverride"}) {
            ReflectionHelpers.setStaticField(MainActivity.class, flag, false);
        }
        for (String flag : new String[] {"cooldownPending", "overheated"}) {
            ReflectionHelpers.setStaticField(CPUCoolerFragment.class, flag, false);
        }
        ReflectionHelpers.setStaticField(CPUCoolerFragment.class, "lastTemperature", 0f);
        // Emptied in place, so any code still holding these same collections sees them empty too.
        CPUCoolerFragment.appList.clear();
        AppManagerFragment.selectedPackages.clear();
        AppManagerFragment.selectedCount = 0;
        // With Runnable::run, each Lottie task runs inside the submitting call on the caller's
        // thread.
        LottieTask.EXECUTOR = Runnable::run;            // animations load before the screen shows
    }

    /** Memory and storage (the host's), an IMEI readable with READ_PHONE_STATE, system settings
     *  writable only once the user allows it. */
    static void device(Application app) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        try {
            // A line such as "MemTotal:  16384000 kB" splits into "MemTotal:" and "16384000",
            // which gives 16384000 × 1024 = 16777216000 bytes. This needs a Linux host: without
            // /proc/meminfo, app creation fails with IllegalStateException. A missing MemAvailable
            // line leaves availMem at 0.
            for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
                String[] f = line.split("\\s+");
                if (f[0].equals("MemTotal:")) mi.totalMem = Long.parseLong(f[1]) * 1024;
                if (f[0].equals("MemAvailable:")) mi.availMem = Long.parseLong(f[1]) * 1024;
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // One sixteenth of total memory, so 16777216000 bytes gives a threshold of 1048576000.
        mi.threshold = mi.totalMem / 16;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        File disk = new File("/");
        long block = ShadowStatFs.BLOCK_SIZE;
        // Data and external storage both report the host root filesystem's total, free and usable
        // bytes, each divided into ShadowStatFs blocks.
        for (File dir : new File[] {Environment.getDataDirectory(), Environment.getExternalStorageDirectory()}) {
            ShadowStatFs.registerStats(dir, (int) (disk.getTotalSpace() / block), (int) (disk.getFreeSpace() / block),
                    (int) (disk.getUsableSpace() / block));
        }
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setDeviceId("358240051111110");
        // With this off, shadow calls that check READ_PHONE_STATE throw SecurityException until a
        // test turns it on.
        phone.setReadPhoneStatePermission(false);
        writeSettings(app, false);
    }

    /** The "modify system settings" switch of the phone's settings screen. */
    public static void writeSettings(Context app, boolean allowed) {
        // Sets the mode for this process's uid and the app's package; a denial is MODE_ERRORED
        // rather than MODE_IGNORED.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** A user app "com.foo.bar" labelled "Bar", requesting perms, with a launcher activity and an
     *  APK file whose size is the app's size. */
    public static PackageInfo install(Context app, String pkg, String... perms) {
        // Text after the last dot: "com.foo.bar" gives "bar", so the label is "Bar". A name
        // without a dot is used whole, and a trailing dot leaves "" and falls back to the package
        // name.
        String last = pkg.substring(pkg.lastIndexOf('.') + 1);
        File apk = new File(Paths.get("target", "phone-apps").toFile(), pkg + "/base.apk");
        apk.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
            // The size is always 1 to 64 MiB and is the same for a given package. If the hash's
            // low six bits are 5, the file is 6 × 1048576 = 6291456 bytes.
            f.setLength((1 + (pkg.hashCode() & 0x3f)) * 1024L * 1024L);      // sparse
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "1.0";
        // First install and last update get the same value.
        pi.firstInstallTime = pi.lastUpdateTime = System.currentTimeMillis() + installs++;
        // With no perms, requestedPermissions stays null rather than an empty array.
        if (perms.length > 0) pi.requestedPermissions = perms;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = apk.getPath();
        pi.applicationInfo.dataDir = "/data/user/0/" + pkg;
        // Only FLAG_INSTALLED is set, without FLAG_SYSTEM, so the package counts as a user app.
        pi.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        pi.applicationInfo.enabled = true;
        pi.applicationInfo.nonLocalizedLabel = last.isEmpty() ? pkg : Character.toUpperCase(last.charAt(0)) + last.substring(1);
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        spm.installPackage(pi);
        // The colour's alpha is forced opaque, and its RGB comes from the hash's low 24 bits.
        spm.setApplicationIcon(pkg, new ColorDrawable(0xff000000 | pkg.hashCode()));    // every app has an icon
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        // Registers pkg.MainActivity as an exported MAIN/LAUNCHER activity, so queries for
        // launcher intents find the app.
        spm.addActivityIfNotPresent(main).exported = true;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(main, launcher);
        return pi;
    }

    /** Takes the app and its APK file off the phone. */
    public static void uninstall(Context app, String pkg) {
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(pkg, pkg + ".MainActivity"));   // and its launcher filter
        shadowOf(app.getPackageManager()).removePackage(pkg);
        // Clears the icon that install set.
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, null);
        // The result of delete is not checked, and the package's directory stays in place.
        new File(Paths.get("target", "phone-apps").toFile(), pkg + "/base.apk").delete();
    }

    private Phone() {
    }
}
