/*
 * Stand-in for the Facebook SDK's AppEventsLogger, which cannot reach Facebook from here: it logs
 * and records what it is given (FacebookSdk's calls too) and sends nothing.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

import org.json.JSONObject;

public class AppEventsLogger {

    /** Every call given, oldest first: method name, then its arguments. */
    public static final List<List<Object>> recorded = Collections.synchronizedList(new ArrayList<List<Object>>());

    public static void activateApp(Application application) {
        record("activateApp");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        record("logEvent", eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record("logEvent", eventName, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record("logEvent", eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        record("logPurchase", amount, currency, parameters);
    }

    public static void setUserID(String userId) {
        record("setUserID", userId);
    }

    /** Records the properties and answers the callback at once. */
    public static void updateUserProperties(Bundle properties, GraphRequest.Callback callback) {
        record("updateUserProperties", properties);
        // Answers at once on the caller's thread with a fixed success body; the real call waits
        // for a Graph API response.
        callback.onCompleted(new GraphResponse(new JSONObject(Collections.singletonMap("success", true))));
    }

    public static void record(Object... call) {
        List<Object> entry = Arrays.asList(call);
        Log.d("Stub-Facebook", String.valueOf(entry));
        recorded.add(entry);
    }
}
