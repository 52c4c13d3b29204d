/*
 * Builds and shows a star-rating dialog backed by the "apprate" preferences file. countLaunch
 * builds the dialog and bumps an access counter; once the counter reaches the given day count, it
 * shows the dialog unless "disabled" is set. The positive button stays off until a star is picked.
 * Pressing it sends ratings below threshold to a feedback email or FeedbackListener and ratings at
 * or above it to the store listing. It then sets "disabled" and reports to RateListener. The
 * negative button resets the counter and the neutral button sets "disabled".
 */
package com.system.shield.misc;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.system.shield.R;

public class RateDialog implements DialogInterface.OnClickListener {
	private View contentView;
	private TextView messageView;
	private RatingBar ratingBar;
	private AlertDialog dialog;
	private int color;
	private RateListener rateListener;
	private FeedbackListener feedbackListener;

	private final SharedPreferences prefs;

	private boolean rateDirectly = false;	// if true, a rating at or above the threshold goes directly to market
	private String customTitle = null;
	private String customMessage = null;
	private String rateButtonText, noButtonText, laterButtonText;
	private String email;
	/**
	 * Star counts below this go to feedback, and counts at or above it go to the store listing.
	 */
	private int threshold = 4;
	private final Context context;

	public RateDialog(Context context, String rateSupportEmail)
	{
		this.context = context;
		prefs = context.getSharedPreferences("apprate", Context.MODE_PRIVATE);
        this.email = rateSupportEmail;
	}

	private void buildDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		contentView = LayoutInflater.from(context).inflate(R.layout.stars, null);

		String title = customTitle;
		if (title == null) {
			// The app name is put into the rate_title format string.
			title = String.format(context.getResources().getString(R.string.rate_title), context.getResources().getString(R.string.app_name));
		}

		String message = customMessage;
		if (message == null)
			message = context.getResources().getString(R.string.rate_message);

		messageView = contentView.findViewById(R.id.text_content);
		messageView.setText(message);

		ratingBar = contentView.findViewById(R.id.ratingBar);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				Log.d("VShieldAppRate", "Rating changed : " + rating);
				// In direct mode, reaching the threshold opens the store as soon as the stars
				// change, before any button is pressed.
				if (rateDirectly && rating >= threshold) {
						openStoreListing();

					if (rateListener != null) {
						// callback
						rateListener.onRated((int)ratingBar.getRating(), true);
					}
				}
				// Keeps the positive button usable only while at least part of a star is selected.
				// This runs on user input after show, when dialog is already assigned.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(rating > 0);
			}
		});

		// Layers 1 and 2 of the rating bar's progress drawable are tinted with color; only a value
		// of -1 skips the tint.
		if (color != -1) {
			LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
			stars.getDrawable(1).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			stars.getDrawable(2).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}

		builder.setTitle(title);
		builder.setView(contentView);
		builder.setNeutralButton(laterButtonText == null ? context.getResources().getString(R.string.rate_later) : laterButtonText, this);
		builder.setPositiveButton(rateButtonText == null ? context.getResources().getString(R.string.rate_button) : rateButtonText, this);
		builder.setNegativeButton(noButtonText == null ? context.getResources().getString(R.string.rate_no) : noButtonText, this);
		dialog = builder.create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface shownDialog) {
				// Disables the positive button once the dialog is shown, so a rating cannot be
				// sent with zero stars. getButton gives a button only after the dialog is shown,
				// which is why this runs here.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			}
		});
	}

	private void disableForever()
	{
		// This writes to the same "apprate" file that prefs reads.
		SharedPreferences.Editor editor = context.getSharedPreferences("apprate", Context.MODE_PRIVATE).edit();
		editor.putBoolean("disabled", true);
		editor.apply();
	}

	private void openStoreListing()
	{
		final String appPackageName = context.getPackageName();
		try {
			// Tries the market scheme first. If no activity handles it, the catch falls back to
			// the web URL for the same package.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

	private void sendFeedbackEmail()
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/email");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
		// The subject is the formatted feedback title, followed by the package name in brackets.
		intent.putExtra(Intent.EXTRA_SUBJECT, String.format(context.getResources().getString(R.string.rate_feedback_subject), context.getResources().getString(R.string.app_name)) + " (" + context.getPackageName() + ")");
		intent.putExtra(Intent.EXTRA_TEXT, "");
		context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.rate_feedback)));
	}

	private void showIfAllowed()
	{
		// The "disabled" flag is read again here, so a prompt declined earlier stays suppressed.
		if ( ! prefs.getBoolean("disabled", false) ) {
			buildDialog();
			dialog.show();
		}
	}

	// public methods
	public RateDialog setRateListener(RateListener rateListener)
	{
		this.rateListener = rateListener;
		return this;
	}

	public RateDialog setThreshold(int threshold)
	{
		this.threshold = threshold;
		return this;
	}

	public void countLaunch(int days)
	{
		// The dialog is built even when it will not be shown, and showIfAllowed builds it again,
		// replacing the first one.
		buildDialog();
		SharedPreferences.Editor editor = prefs.edit();
		int numOfAccess = prefs.getInt("numOfAccess", 0) + 1;
		editor.putInt("numOfAccess", numOfAccess);
		editor.apply();

		// With days 0 this always passes; with days 3 it passes from the third call on.
		if (numOfAccess >= days)
			showIfAllowed();
	}

	// dialog button onClick handling
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch(which)
		{
			case DialogInterface.BUTTON_POSITIVE:
				// The cast drops fractions, so a 3.5 rating counts as 3.
				int numofStars = (int) ratingBar.getRating();
				// Zero stars return without disabling or hiding the dialog.
				if (numofStars <= 0)
					return;
				if (numofStars < threshold) {
					if (feedbackListener == null)
						sendFeedbackEmail();
					else
						feedbackListener.onLowRating(numofStars);
				} else {
					// open if market method selected
					if (!rateDirectly)
						openStoreListing();
				}
				disableForever();

				if (rateListener != null) {
					// callback
					rateListener.onRated(numofStars, !rateDirectly && numofStars >= threshold);
				}
				break;
			// Only the counter is reset and "disabled" stays false, so a later countLaunch can
			// show the dialog again.
			case DialogInterface.BUTTON_NEGATIVE: // reset counter
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("numOfAccess", 0);
				editor.apply();
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				disableForever();
				break;
			default:
				// Other codes return without hiding the dialog.
				return;
		}
		// Hides the dialog from the most recent buildDialog call.
		this.dialog.hide();
	}

	public interface FeedbackListener
	{
		/**
		 * Receives the whole-star rating, which is always between 1 and threshold minus 1.
		 */
		void onLowRating(int rating);
	}

	public interface RateListener
	{
		/**
		 * stored: whether the rating sent the user to the store listing.
		 */
		void onRated(int rating, boolean stored);
	}
}
