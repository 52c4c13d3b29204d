package com.system.shield.models;

import android.graphics.drawable.Drawable;

/**
 * A junk entry shown by the junk cleaner: an app's icon and a data path.
 */
public class AppItem {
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
