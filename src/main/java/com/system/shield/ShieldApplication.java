/*
 * Sets up the app per process when the Application is created. In the main process, whose name
 * equals the package name, it runs helper and SDK setup and then binds MonitorShieldService. In
 * any other process on Android P or later, it gives WebView a data directory suffix named after
 * that process. The service connection tracks the bound state and the service reference, and it
 * forwards connect and disconnect events to every registered ThreatMonitorListener;
 * notifyThreatsUpdated forwards threat updates the same way.
 */
package com.system.shield;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.webkit.WebView;

import com.system.shield.core.monitor.ThreatMonitorListener;
import com.system.shield.core.utils.AppInfoHelper;
import com.system.shield.problems.services.MonitorShieldService;

import java.util.ArrayList;

import org.fentavik.SmartManager;

public class ShieldApplication extends Application {

    public static boolean initialized = false;

    private boolean serviceBound;

    /**
     * Callbacks iterate this list with for-each, so a listener must not add or remove itself from
     * inside a callback. add does not check for duplicates, so a listener added twice is notified
     * twice.
     */
    private ArrayList<ThreatMonitorListener> listeners = new ArrayList<>();
    private MonitorShieldService monitorService;

    private ServiceConnection serviceConnection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("VShield-App", "onServiceConnected " + service.getClass().getSimpleName());
            serviceBound = true;
            // The binder argument is only logged; the service object is read from the static
            // MonitorShieldService.instance instead.
            monitorService = MonitorShieldService.instance;

            for (ThreatMonitorListener l: listeners){
                l.onServiceConnected(monitorService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            monitorService = null;

            for (ThreatMonitorListener l: listeners){
                l.onStatusChanged();
            }
        }
    };

    private void initMainProcess(){
        // preInit runs before the SDK is initialised and postInit runs after it.
        AppInfoHelper.preInit(this);

        SmartManager.trackingEnabled = false;
        SmartManager.init(this);
        AppInfoHelper.postInit(this);

        Log.d("VShield-App", "bindService");
        bindService(new Intent(this, MonitorShieldService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Null until the connection reports in, and null again after a disconnect.
     */
    public MonitorShieldService getMonitorService() {
        return monitorService;
    }

    public void addListener(ThreatMonitorListener listener){
        listeners.add(listener);
    }

    public void removeListener(ThreatMonitorListener listener){
        listeners.remove(listener);
    }

    public void notifyThreatsUpdated(){
        for (ThreatMonitorListener l: listeners){
            l.onThreatsUpdated();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        String processName = AppInfoHelper.getProcessName(this);
        if (!getPackageName().equals(processName)) {
            // fix webview sharing data between processes
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Log.d("VShield-App", "setting data directory suffix to " + processName);
                WebView.setDataDirectorySuffix(processName);
            }
        } else {
            Log.d("VShield-App", "createMainProcess (main process)");
            initMainProcess();
        }
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, never on production
        // devices.
        if (serviceBound && monitorService != null){
            unbindService(serviceConnection);
            serviceBound = false;
        }

        super.onTerminate();
    }
}
