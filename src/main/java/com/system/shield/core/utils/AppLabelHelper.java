package com.system.shield.core.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.system.shield.R;

/**
 * Static text styling for app name labels.
 */
public class AppLabelHelper {

    /**
     * Gives an app's name label its look: bold, large, in the normal text colour.
     */
    public static void styleLabel(Context context, TextView textView) {
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // Size in sp, so it follows the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setTextColor(ContextCompat.getColor(context, R.color.textNormal));
    }
}
