/*
 * Keeps button choices in the private "extreme" preferences file: one "button" mode (0 when unset)
 * and positional "button"+index entries (-1 when unset). putButton only stages a value into an
 * editor from openEditor, so the caller must apply or commit it.
 */
package com.system.shield.misc;

import android.content.Context;
import android.content.SharedPreferences;

public class ButtonPrefs {
		
	private SharedPreferences prefs;
	
	public ButtonPrefs(Context context) {
		prefs = context.getSharedPreferences("extreme", Context.MODE_PRIVATE);
	}
	
	public int getButton() {
		return prefs.getInt("button", 0);
	}
	
	public int getButtonAt(int index) {
		return prefs.getInt("button" + index, -1);
	}
	
	public SharedPreferences.Editor openEditor() {
		return prefs.edit();
	}
	
	public void setButton(int mode) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("button", mode);
		editor.apply();
	}
	
	public void putButton(SharedPreferences.Editor editor, int pos, int item) {
		editor.putInt("button" + pos, item);
	}

}
