package com.system.shield.misc;

import android.content.Context;

/**
 * Answers ActionsDialog's boost and junk checks from the booster and junk flags in AppPrefs.
 */
public class SystemStatusChecker {

	private final AppPrefs prefs;

	public SystemStatusChecker(Context context) {
		prefs = new AppPrefs(context);
	}

	public boolean isBoostRequired() {
		// Reports the stored flag as it is; nothing about the device is measured here.
		return prefs.isBoosterOn();
	}

	public boolean isJunkCleanRequired() {
		return prefs.isJunkOn();
	}
}
