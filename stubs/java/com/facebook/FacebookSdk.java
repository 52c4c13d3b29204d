/*
 * Stand-in for the Facebook SDK's FacebookSdk, which cannot be reached from here. F keeps the short
 * name the caller uses; calls are logged and recorded in AppEventsLogger.recorded.
 */
package com.facebook;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;

public final class FacebookSdk {

    private static volatile boolean initialized;
    private static volatile boolean autoLogAppEvents;

    public interface InitializeCallback {
        void onInitialized();
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        AppEventsLogger.record("FacebookSdk.setAutoLogAppEventsEnabled", enabled);
        autoLogAppEvents = enabled;
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return autoLogAppEvents;
    }

    /** A switch the caller turns on once the SDK is initialized; only recorded. */
    public static void F(boolean enabled) {
        AppEventsLogger.record("FacebookSdk.F", enabled);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Initializes at once and runs the callback. */
    public static void sdkInitialize(Context context, InitializeCallback callback) {
        AppEventsLogger.record("FacebookSdk.sdkInitialize");
        initialized = true;
        // A null callback throws here, unlike the real SDK, which accepts null.
        callback.onInitialized();
    }
}
