package com.system.shield.misc;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.system.shield.R;

public class ToastHelper {

    /**
     * Walks up from v to the root and turns off child clipping on every ViewGroup, stopping at a
     * parent that is not a View: none, or the window's, once the view is attached.
     */
    public static void disableClipping(View v) {
        if (v == null) {
            return;
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)v;
            vg.setClipChildren(false);
        }

        if (v.getParent() instanceof View) {
            disableClipping((View) v.getParent());
        }
    }
	
	public static void showToastRes(Context context, int text, int duration) {
		showToast(context, context.getString(text), duration);
	}
	
	public static void showToast(Context context, String text, int duration) {
		ToastHelper.showCustomToast(context, text, duration, false);
	}
	
	public static void showCustomToast(Context context, String text, int duration, boolean top) {
		View toastLayout = LayoutInflater.from(context).inflate(R.layout.my_toast, null);
		ImageView img = toastLayout.findViewById(R.id.image);

		TextView txt = toastLayout.findViewById(R.id.textView1);
		txt.setText(text);

		Toast toast = new Toast(context);
		// Centered vertically, with a y offset of 120 when top is set and 70 otherwise.
		toast.setGravity( Gravity.CENTER_VERTICAL, 0, top ? 120 : 70 );
		toast.setDuration(duration);
		toast.setView(toastLayout);
		toast.show();
	}
}
