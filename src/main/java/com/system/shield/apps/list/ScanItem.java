package com.system.shield.apps.list;

import android.graphics.drawable.Drawable;

/**
 * One installed app in the app manager's list: its label, package, icon, apk size and install
 * time. The version and the selection the fragment passes in are not kept: the selection lives
 * in AppManagerFragment.selectedPackages.
 */
public class ScanItem {
    private String name;
    private String packageName;
    private Drawable icon;
    /**
     * Boxed. SelectableAppAdapter unboxes the size to format it, so a null size throws there.
     */
    private Long size;
    private Long installDate;

    public ScanItem(String name, String packageName, String versionName, int versionCode, Drawable icon, Long size, long installDate, boolean selected) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.size = size;
        this.installDate = installDate;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Long getSize() {
        return size;
    }

    public Long getDate() {
        return installDate;
    }

    /**
     * Does nothing. The selection is read from AppManagerFragment.selectedPackages instead.
     */
    public void setSelected(boolean selected) {
    }
}
