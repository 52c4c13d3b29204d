/*
 * Runs one foreground monitoring service whose live object sits in a static field, so static calls
 * can start it, stop it and tell whether it runs. startMonitoring sends a start request only while
 * no instance exists. onCreate sets the instance, registers the package and command receivers,
 * enters the foreground and notifies each MonitorClient. onDestroy clears the instance,
 * unregisters both receivers and notifies the clients again.
 */
package com.system.shield.problems.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import com.system.shield.core.model.MonitorClient;
import com.system.shield.core.utils.AppInfoHelper;
import com.system.shield.problems.receivers.MonitorCommandReceiver;
import com.system.shield.receivers.PackageChangeListener;

import java.util.ArrayList;

/** Common service for all modes that carries common tasks:
 * - shows the monitoring in progress notification,
 * - manages receivers for apps installed,
 * - provides "stopMonitoring" action by intent
 */
public class MonitoringService extends Service {

	/**
	 * The static list outlives any single service, so clients can register before a start and hear
	 * both start and stop; a client added twice is notified twice.
	 */
	private static ArrayList<MonitorClient> clients = new ArrayList<>();
    /**
     * Set in onCreate and cleared in onDestroy; non-null means the service is running.
     */
    private static MonitoringService instance = null;

    public static MonitoringService getInstance() { return instance; }
    public static boolean isRunning() { return instance != null; }

    public static void addClient(MonitorClient client) {
        clients.add(client);
    }

    public static void startMonitoring(Context context) {
        if (instance == null) {
            Log.d("VShieldAv-Monitor", "start called");
            context = context.getApplicationContext();
            Intent serviceIntent = new Intent(context, MonitoringService.class);
            // startForegroundService requires the service to call startForeground soon after it
            // starts, which onCreate does.
            ContextCompat.startForegroundService(context, serviceIntent);
        }
        else {
            Log.d("VShieldAv-Monitor", "start called, already running");
        }
    }

    public static void stopMonitoring() {
        if (instance != null) {
            Log.d("VShieldAv-Monitor", "stop called");
            // The notification is taken down together with the foreground state before the
            // service stops.
            ServiceCompat.stopForeground(getInstance(), ServiceCompat.STOP_FOREGROUND_REMOVE);
            instance.stopSelf();
        }
        else {
            Log.d("VShieldAv-Monitor", "stop called, not running");
        }
    }

    public static void removeClient(MonitorClient client) {
        // Removes one matching entry, compared by equals.
        clients.remove(client);
    }

    private BroadcastReceiver packageReceiver;
	private BroadcastReceiver commandReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind; the service is driven through the static start
		// and stop calls.
		return null;
	}
	@Override
	public void onCreate() {
        instance = this;
        Log.d("VShieldAv-Monitor", "onCreate, clients " + clients.size());

	    // Register app installed/removed receiver
	    IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
		// Package added and removed broadcasts carry a package: data URI, so without this scheme
		// the filter would never match them.
		packageFilter.addDataScheme("package");
		packageReceiver = new PackageChangeListener();
		registerReceiver(packageReceiver, packageFilter);

        // Register stop by intent receiver
        IntentFilter commandFilter = new IntentFilter("Monitor_Disable");
        commandReceiver = new MonitorCommandReceiver();
        // Not exported, so only broadcasts from within this app reach the stop receiver.
        ContextCompat.registerReceiver(this, commandReceiver, commandFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        Log.d("VShieldAv-Monitor", "before startForeground");

		// Foreground label
        startForeground(1, AppInfoHelper.buildMonitorNotification(this));

        // Clients are notified after the instance is set, so isRunning already returns true inside
        // their callbacks.
        for (MonitorClient client : clients) {
            client.onMonitorEnabledChanged();
        }
		
	}
	@Override
	public void onDestroy() {
        // Cleared first so isRunning already returns false when the clients are notified below.
        instance = null;
		Log.d("VShieldAv-Monitor", "onDestroy, clients " + clients.size());
		unregisterReceiver(packageReceiver);
		unregisterReceiver(commandReceiver);
		for (MonitorClient client : clients) {
            client.onMonitorEnabledChanged();
        }
	}
}
