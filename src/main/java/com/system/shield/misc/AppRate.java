/*
 * Decides on each call whether to prompt for a rating, using the "apprate" preferences file.
 * RateDialog also uses that file and sets "disabled" there. Unless that flag is set, each call
 * bumps a launch counter, records the first-launch time once and shows the dialog on every third
 * call.
 */
package com.system.shield.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.system.shield.R;
import org.fentavik.tracking.EventTracker;

public class AppRate {

	private static void show(final Context context)
	{
		Log.d("VShieldAppRate", "Show");
		RateDialog dialog = new RateDialog(context, context.getString(R.string.rate_support_email));

		// With 4, ratings of 4 or 5 stars lead to the store listing, and 1 to 3 stars lead to the
		// feedback email.
		dialog.setThreshold(4);

        dialog.setRateListener(new RateDialog.RateListener() {
			@Override
			public void onRated(int stars, boolean stored) {
				// stored is true only when the press opened the store listing.
				EventTracker.logEvent(context, stored ? "rated_ok" : "rated_bad");
			}
		});
		// numOfAccess is at least 1 after the increment, so with 0 days the dialog always shows
		// unless "disabled" is set.
		dialog.countLaunch(0);
	}

	public static void tryShow(Context context)
	{
		// returns if user has been asked and desired to rate the app
		Log.d("VShieldAppRate", "Try show");

		final String PREF_NAME = "apprate";

		// if disabled return
		if ( context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean("disabled", false) ) {
			Log.d("VShieldAppRate", "Never ask again");
			return;
		}

		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();

		// Increment launch counter
		long launch_count = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getLong("date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
			Log.d("VShieldAppRate", "Is first try");
		}

		// Wait at least n days before opening
		final int days_until_prompt = 0;
		// Counts 3, 6 and 9 pass; a count of 4 or 5 skips.
		if (launch_count % 3 == 0) {
			Log.d("VShieldAppRate", "Launch count OK, " + launch_count);
			// With 0 days the delay adds nothing, so this holds whenever the clock has not gone
			// back since the first launch.
			if (System.currentTimeMillis() >= date_firstLaunch + (days_until_prompt * 24 * 60 * 60 * 1000)) {
				Log.d("VShieldAppRate", "Call show");
				show(context);
			}
		} else {
			Log.d("VShieldAppRate", "Skip show, count " + launch_count);
		}

		// The counter and first-launch time are saved whether or not the dialog showed; the early
		// "disabled" return writes nothing.
		editor.commit();
	}

}
