/*
 * Stand-in for Google Mobile Ads' MobileAds (the SDK needs Google Play services, which this host
 * does not have). It records what it is given and answers ad loads on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MobileAds {

    /** Every call given to the ads stand-ins, oldest first: method name, then its arguments. */
    public static final List<List<Object>> recorded = Collections.synchronizedList(new ArrayList<List<Object>>());

    /** Ad unit ids whose loads get no fill (error code 3); every other load succeeds. */
    public static final Set<String> noFill = Collections.synchronizedSet(new HashSet<String>());

    public static void initialize(Context context, String appId) {
        record("initialize", appId);
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        record("setRequestConfiguration", configuration.testDeviceIds);
    }

    /** Answers a load on the main thread: loaded, or no fill for a unit in noFill. */
    static void load(final String adUnitId, final AdListener listener, final Runnable onLoaded) {
        record("load", adUnitId);
        // A null listener throws here on the main thread; the real SDK needs no listener.
        post(() -> {
            if (noFill.contains(adUnitId)) {
                listener.onAdFailedToLoad(3);
            } else {
                onLoaded.run();
                listener.onAdLoaded();
            }
        });
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    static void record(Object... call) {
        List<Object> entry = Arrays.asList(call);
        Log.d("Stub-Ads", String.valueOf(entry));
        recorded.add(entry);
    }
}
