/*
 * Stand-in for Yandex AppMetrica Push, which cannot be reached from here: init is logged and
 * remembered, nothing more.
 */
package com.yandex.metrica.push;

import android.content.Context;
import android.util.Log;

public final class YandexMetricaPush {

    public static volatile boolean initialized;

    public static void init(Context context) {
        Log.d("Stub-Metrica", "push init");
        initialized = true;
    }
}
