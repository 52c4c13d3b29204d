/*
 * Stores app-wide flags and counters in the private "morgan" preferences file: a notification id
 * counter, a last-scan timestamp, and booster, junk and consent flags kept as "1"/"0" strings.
 * Every writer uses commit, which returns only after the write is done.
 */
package com.system.shield.misc;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
		
	private SharedPreferences prefs;
	
	public AppPrefs(Context context) {
		prefs = context.getSharedPreferences("morgan", Context.MODE_PRIVATE);
	}

	/**
	 * Reads the stored id (0 when unset), adds one and saves it, so the first call returns 1 and
	 * the next returns 2.
	 */
	public static int nextNotificationId(Context context)
	{
		AppPrefs prefs = new AppPrefs(context);
		int id = prefs.prefs.getInt("notificationId", 0);
		id += 1;

		SharedPreferences.Editor editor = prefs.prefs.edit();
		editor.putInt("notificationId", id);
		editor.commit();

		return id;
	}
	
	public long getLastScan() {
		return prefs.getLong("lastscan", 0);
	}
	
	public boolean isBoosterOn() {
		// Booster and junk count as on until "0" is stored; consent counts as pending until
		// grantConsent stores "1".
		return prefs.getString("booster", "1").equals("1");
	}
	
	public boolean isConsentPending() {
		return prefs.getString("consent", "0").equals("0");
	}

    public boolean isJunkOn() {
		return prefs.getString("junk", "1").equals("1");
	}
	
	/**
	 * Has the same effect as setBooster(false).
	 */
	public void disableBooster() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("booster", "0");
		editor.commit();
	}

    public void setBooster(boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("booster", value ? "1" : "0");
		editor.commit();
	}
	
	public void grantConsent()
    {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("consent", "1");
		editor.commit();
	}

    public void setJunk(boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("junk", value ? "1" : "0");
		editor.commit();
	}
	
	public void setLastScan(long time) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("lastscan", time);
		editor.commit();
	}

}
