/*
 * Stand-in for Google Mobile Ads' interstitial ad (j), under the short names the callers use.
 * A load reports loaded on the main thread; a show reports opened, impression, then closed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class j {

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public j(Context context) {
    }

    /** Sets the ad unit id. */
    public void g(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Sets the listener. */
    public void e(AdListener listener) {
        this.listener = listener;
    }

    /** The ad unit id. */
    public String b() {
        return adUnitId;
    }

    /** Whether an ad is loaded and not shown yet. */
    public boolean c() {
        return loaded;
    }

    /** Loads an ad. */
    public void d(AdRequest request) {
        MobileAds.load(adUnitId, listener, () -> loaded = true);
    }

    /** Shows the loaded ad; it can be shown once. */
    public void j() {
        loaded = false;
        MobileAds.record("show", adUnitId);
        final AdListener shown = listener;
        MobileAds.post(() -> {
            shown.k();
            shown.h();
            shown.f();
        });
    }
}
