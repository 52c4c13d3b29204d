/*
 * Sends every analytics event to three SDKs, Facebook AppEventsLogger, Firebase Analytics and
 * Yandex Metrica, so that each event name reaches all of them. The single-parameter and
 * parameter-map variants both go through logEventWithValue, which turns the map into a Bundle.
 * logPurchase reports an estimated ad revenue as a Facebook purchase and as a Yandex revenue
 * entry, each in its own try block. setUserProperties gives all three SDKs the advertising id as
 * user id, plus install attribution fields, but only when its preconditions hold.
 */
package org.fentavik.tracking;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.metrica.Revenue;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AdParams;
import unnamed.AdvertisingIdLoader;
import unnamed.AttributionTracker;
import unnamed.InstallInfo;

public class EventTracker {

    /**
     * Sends the event with no parameters; Firebase gets a null bundle.
     */
    public static void logEvent(Context context, String event) {
        AppEventsLogger.newLogger(context).logEvent(event);

        FirebaseAnalytics.getInstance(context).logEvent(event, null);

        YandexMetrica.reportEvent(event);
    }

    public static void logEventWithParam(Context context, String event, final String key, final Object value) {
        // Double-brace initialisation creates an anonymous HashMap subclass holding exactly one
        // entry.
        Map<String, Object> params = new HashMap<String, Object>() {{
            put(key, value);
        }};

        logEventWithParams(context, event, params);
    }

    public static void logEventWithParams(Context context, String event, Map<String, Object> params) {
        logEventWithValue(context, event, params, null);
    }

    /**
     * value reaches only Facebook, and only when it is a Float or a Double; any other value,
     * including null, gives an event without a value.
     */
    public static void logEventWithValue(Context context, String event, Map<String, Object> params, Object value) {
        Bundle bundle = new Bundle();

        // Only String, boxed primitive and Boolean values are copied into the Bundle, so other
        // values are left out for Facebook and Firebase but still reach Yandex through the
        // unchanged params map.
        for (String k : params.keySet()) {
            Object v = params.get(k);
            if (v instanceof String) {
                bundle.putString(k, (String) v);
            } else if (v instanceof Byte) {
                bundle.putByte(k, (Byte) v);
            } else if (v instanceof Short) {
                bundle.putShort(k, (Short) v);
            } else if (v instanceof Integer) {
                bundle.putInt(k, (Integer) v);
            } else if (v instanceof Long) {
                bundle.putLong(k, (Long) v);
            } else if (v instanceof Float) {
                bundle.putFloat(k, (Float) v);
            } else if (v instanceof Double) {
                bundle.putDouble(k, (Double) v);
            } else if (v instanceof Boolean) {
                bundle.putBoolean(k, (Boolean) v);
            }
        }

        if (value instanceof Float) {
            AppEventsLogger.newLogger(context).logEvent(event, (Float) value, bundle);
        } else if (value instanceof Double) {
            AppEventsLogger.newLogger(context).logEvent(event, (Double) value, bundle);
        } else {
            AppEventsLogger.newLogger(context).logEvent(event, bundle);
        }

        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);

        YandexMetrica.reportEvent(event, params);
    }

    public static void logPurchase(Context context, String adUnitId, double rpm, double estimatedRevenue, String currencyIso, String country, String network, String source, String sub) {
        // The two try blocks are separate, so an error such as an unknown currency code in
        // Currency.getInstance only logs and does not stop the Yandex report.
        try {
            Bundle params = new Bundle();
            params.putInt("fb_num_items", 1);
            params.putString("ad_unit", adUnitId);
            params.putDouble("RPM", rpm);
            params.putDouble("cost", estimatedRevenue);
            params.putString("currency", currencyIso);
            params.putString("country_iso", country);
            params.putString("network", network);
            // Null source and sub values are left out of the Facebook bundle instead of being
            // stored as null.
            if (source != null) {
                params.putString("source", source);
            }
            if (sub != null) {
                params.putString("sub", sub);
            }

            Currency currency = Currency.getInstance(currencyIso);

            // new BigDecimal(double) keeps the exact binary value of the double, for example
            // 0.0025 becomes a long decimal close to 0.0025.
            AppEventsLogger.newLogger(context).logPurchase(
                    new BigDecimal(estimatedRevenue),
                    currency,
                    params
            );
        } catch (Exception e) {
            Log.d("TR@CK_Events", "logFbPurchase error: " + e.getMessage());
        }

        try {
            JSONObject eventJson = new JSONObject();
            eventJson.put("adUnit", adUnitId);
            eventJson.put("RPM", rpm);
            eventJson.put("cost", estimatedRevenue);
            eventJson.put("currency", currencyIso);
            eventJson.put("country", country);
            eventJson.put("network", network);
            eventJson.put("source", source);
            eventJson.put("sub", sub);

            Currency currency = Currency.getInstance(currencyIso);
            // Yandex takes the amount in millionths of the currency unit; for example, 0.0025 ×
            // 1000000 rounds to 2500 micros.
            long priceMicros = Math.round(estimatedRevenue * 1000000);

            Revenue.Builder revenueBuilder = Revenue.newBuilderWithMicros(priceMicros, currency);
            revenueBuilder.withQuantity(1);
            revenueBuilder.withProductID(adUnitId);
            revenueBuilder.withPayload(eventJson.toString());

            YandexMetrica.reportRevenue(revenueBuilder.build());
        } catch (Exception e) {
            Log.d("TR@CK_Events", "logYandexPurchase error: " + e.getMessage());
        }
    }

    /**
     * Sets the same user id and attribution properties on all three SDKs, but only once an
     * advertising id is known and FacebookSdk.isInitialized() is true.
     */
    public static void setUserProperties(Context context) {
        // Skips and only logs when the advertising id is not loaded or is empty, or when the
        // Facebook SDK is not initialised.
        if (!AdvertisingIdLoader.loaded || AdvertisingIdLoader.advertisingId == null || AdvertisingIdLoader.advertisingId.length() == 0 || !FacebookSdk.isInitialized()) {
            Log.d(
                    "TR@CK_Events",
                    "Skip setting user properties, Ad ID loaded " + AdvertisingIdLoader.loaded + " = " + (AdvertisingIdLoader.advertisingId == null ? "<null>" : AdvertisingIdLoader.advertisingId) +
                            " FB initialized " + FacebookSdk.isInitialized()
            );
            return;
        }

        AttributionTracker attributionTracker = AttributionTracker.getInstance(context, false);
        AdParams adParams = attributionTracker.loadAdParams();

        InstallInfo installInfo = attributionTracker.loadInstallInfo(true);

        // Uses the same AdParams flag that lets BannerLoader send purchase events, so user
        // properties are set only when those events are sent.
        if (!adParams.hasMultipleInterstitialIds(context)) {
            Log.d(
                    "TR@CK_Events",
                    "Abort setting user properties - revenue tracking unavailable"
            );
            return;
        }

        Log.d(
                "TR@CK_Events",
                "setting user properties, Ad ID " + AdvertisingIdLoader.advertisingId
        );

        AppEventsLogger.setUserID(AdvertisingIdLoader.advertisingId);

        Bundle fbProperties = new Bundle();
        fbProperties.putString("currency", installInfo.getCurrency());
        fbProperties.putString("country", installInfo.getCountry());
        fbProperties.putString("network", installInfo.getNetwork());
        fbProperties.putString("source", installInfo.getSource());
        fbProperties.putString("sub", installInfo.subId);

        // The update runs asynchronously; its callback only logs the response.
        AppEventsLogger.updateUserProperties(fbProperties, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                Log.d("TR@CK_Events", "Set Fb user properties response: " + response.getJSONObject());
            }
        });

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setUserId(AdvertisingIdLoader.advertisingId);
        firebaseAnalytics.setUserProperty("currency", installInfo.getCurrency());
        firebaseAnalytics.setUserProperty("country", installInfo.getCountry());
        firebaseAnalytics.setUserProperty("network", installInfo.getNetwork());
        firebaseAnalytics.setUserProperty("source", installInfo.getSource());
        firebaseAnalytics.setUserProperty("sub", installInfo.subId);

        // Yandex receives the same id and the same five fields as a user profile built with custom
        // string attributes.
        YandexMetrica.setUserProfileID(AdvertisingIdLoader.advertisingId);
        UserProfile.Builder profileBuilder = UserProfile.newBuilder();
        profileBuilder.apply(Attribute.customString("currency").withValue(installInfo.getCurrency()));
        profileBuilder.apply(Attribute.customString("country").withValue(installInfo.getCountry()));
        profileBuilder.apply(Attribute.customString("network").withValue(installInfo.getNetwork()));
        profileBuilder.apply(Attribute.customString("source").withValue(installInfo.getSource()));
        profileBuilder.apply(Attribute.customString("sub").withValue(installInfo.subId));
        YandexMetrica.reportUserProfile(profileBuilder.build());
    }

}
