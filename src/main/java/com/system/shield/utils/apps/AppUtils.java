package com.system.shield.utils.apps;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.system.shield.core.utils.AppInfoHelper;

public class AppUtils {

    /**
     * The launcher icon of an installed package, or the system's default icon when the package
     * is not installed.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        // Only forwards the call; the fallback described above is decided in AppInfoHelper.
        return AppInfoHelper.getAppIcon(context, packageName);
    }
}
