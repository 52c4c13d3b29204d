/*
 * Persists power-related settings in the private "power" preferences file: auto-rotation mode,
 * brightness level and auto flag, Bluetooth, sync and Wi-Fi switches, and a mode value. Each
 * setter writes asynchronously with apply.
 */
package com.system.shield.misc;

import android.content.Context;
import android.content.SharedPreferences;

public class PowerSettings {
		
	private SharedPreferences prefs;
	
	public PowerSettings(Context context) {
		prefs = context.getSharedPreferences("power", Context.MODE_PRIVATE);
	}
	
	public int getAutoRotation() {
		return prefs.getInt("autorotation", 1);
	}
	
	public int getBrightness() {
		// Returns 255 when no brightness has been stored.
		return prefs.getInt("brightness", 255);
	}
	
	/**
	 * The has methods tell a value that was written apart from the getter's default. For example,
	 * getAutoRotation returns 1 both when 1 was stored and when nothing was.
	 */
	public boolean hasAutoRotation() {
		return prefs.contains("autorotation");
	}
	
	public boolean hasBluetooth() {
		return prefs.contains("bluetooth");
	}
	
	public boolean hasBrightness() {
		return prefs.contains("brightness");
	}
	
	public boolean hasSync() {
		return prefs.contains("sync");
	}
	
	public boolean hasWifi() {
		return prefs.contains("wifi");
	}
	
	public boolean isBrightnessAuto() {
		return prefs.getBoolean("brightness_auto", true);
	}
	
	/**
	 * Bluetooth, sync, Wi-Fi and auto brightness all read as true until false is stored.
	 */
	public boolean isBluetoothEnabled() {
		return prefs.getBoolean("bluetooth", true);
	}
	
	public boolean isSync() {
		return prefs.getBoolean("sync", true);
	}
	
	public boolean isWifi() {
		return prefs.getBoolean("wifi", true);
	}
	
	public void setBrightnessAuto(boolean set) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("brightness_auto", set);
		editor.apply();
	}
	
	public void setAutoRotation(int mode) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("autorotation", mode);
		editor.apply();
	}
	
	public void setBluetooth(boolean set) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("bluetooth", set);
		editor.apply();
	}
	
	public void setBrightness(int br) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("brightness", br);
		editor.apply();
	}
	
	/**
	 * Writes "mode"; nothing in this class reads it back.
	 */
	public void setMode(int mode) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("mode", mode);
		editor.apply();
	}
	
	public void setSync(boolean set) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("sync", set);
		editor.apply();
	}
	
	public void setWifi(boolean set) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("wifi", set);
		editor.apply();
	}

}
