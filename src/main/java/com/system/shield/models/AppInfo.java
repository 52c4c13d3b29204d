package com.system.shield.models;

import android.graphics.drawable.Drawable;

/**
 * An app shown by the CPU cooler: its icon and a name line (the CPU tab puts the app's size there).
 */
public class AppInfo {
    /**
     * Any display text; callers may store a size or path instead of a label.
     */
    private String name;
    private Drawable icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
