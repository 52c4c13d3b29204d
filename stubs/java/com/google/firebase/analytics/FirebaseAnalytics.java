/*
 * Stand-in for Firebase Analytics, which cannot be reached from here: it logs and records what it
 * is given and sends nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    /** Every call given, oldest first: method name, then its arguments. */
    public static final List<List<Object>> recorded = Collections.synchronizedList(new ArrayList<List<Object>>());

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        record("logEvent", name, params);
    }

    public void setUserId(String id) {
        record("setUserId", id);
    }

    public void setUserProperty(String name, String value) {
        record("setUserProperty", name, value);
    }

    private static void record(Object... call) {
        List<Object> entry = Arrays.asList(call);
        Log.d("Stub-Firebase", String.valueOf(entry));
        recorded.add(entry);
    }
}
