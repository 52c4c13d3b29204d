/*
 * Stand-in for the Facebook SDK's FacebookSdk, which cannot be reached from here. The short
 * members keep the names the callers use; calls are logged and recorded in AppEventsLogger.recorded.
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

    /** Turns automatic logging of app events on or off. */
    public static void G(boolean enabled) {
        AppEventsLogger.record("FacebookSdk.G", enabled);
        autoLogAppEvents = enabled;
    }

    /** Whether app events are logged automatically. */
    public static boolean j() {
        return autoLogAppEvents;
    }

    /** A switch the caller turns on once the SDK is initialized; only recorded. */
    public static void F(boolean enabled) {
        AppEventsLogger.record("FacebookSdk.F", enabled);
    }

    /** Whether the SDK is initialized. */
    public static boolean x() {
        return initialized;
    }

    /** Initializes at once and runs the callback. */
    public static void sdkInitialize(Context context, InitializeCallback callback) {
        AppEventsLogger.record("FacebookSdk.sdkInitialize");
        initialized = true;
        callback.onInitialized();
    }
}
