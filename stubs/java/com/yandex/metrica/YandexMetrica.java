/*
 * Stand-in for Yandex AppMetrica's YandexMetrica, which cannot reach Yandex from here: it logs and
 * records what it is given and sends nothing.
 */
package com.yandex.metrica;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;

import com.yandex.metrica.profile.UserProfile;
import com.yandex.metrica.profile.UserProfileUpdate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class YandexMetrica {

    /** Every call given, oldest first: method name, then its arguments. */
    public static final List<List<Object>> recorded = Collections.synchronizedList(new ArrayList<List<Object>>());

    /**
     * This stub ignores the context and every config setting but the API key, and starts no
     * reporting, unlike AppMetrica.
     */
    public static void activate(Context context, YandexMetricaConfig config) {
        record("activate", config.apiKey);
    }

    public static void enableActivityAutoTracking(Application application) {
        record("enableActivityAutoTracking");
    }

    public static void registerReferrerBroadcastReceivers(BroadcastReceiver... receivers) {
        record("registerReferrerBroadcastReceivers", Arrays.asList(receivers));
    }

    public static void reportEvent(String eventName) {
        record("reportEvent", eventName);
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        record("reportEvent", eventName, attributes);
    }

    public static void reportRevenue(Revenue revenue) {
        record("reportRevenue", revenue.priceMicros, revenue.currency, revenue.quantity, revenue.productID, revenue.payload);
    }

    public static void setUserProfileID(String profileID) {
        record("setUserProfileID", profileID);
    }

    /** Records each update's attribute as "name=value". */
    public static void reportUserProfile(UserProfile profile) {
        List<String> updates = new ArrayList<>();
        for (UserProfileUpdate<?> update : profile.getUserProfileUpdates()) {
            updates.add(String.valueOf(update.getUserProfileUpdatePatcher()));
        }
        record("reportUserProfile", updates);
    }

    private static void record(Object... call) {
        List<Object> entry = Arrays.asList(call);
        Log.d("Stub-Metrica", String.valueOf(entry));
        recorded.add(entry);
    }
}
