package com.system.shield.apps.list;

import android.graphics.drawable.Drawable;

/**
 * One installed app in the app manager's list: its label, package, version, icon, apk size and
 * install time.
 */
public class ScanItem {
    private String name;
    private String packageName;
    private String versionName;
    private int versionCode;
    private Drawable icon;
    private Long size;
    private Long installDate;
    private boolean selected;

    public ScanItem(String name, String packageName, String versionName, int versionCode, Drawable icon, Long size, long installDate, boolean selected) {
        this.name = name;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.icon = icon;
        this.size = size;
        this.installDate = installDate;
        this.selected = selected;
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

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
