/*
 * Stand-in for Google Mobile Ads' InterstitialAd. A load reports loaded on the main thread; a show
 * reports opened, impression, then closed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** Whether an ad is loaded and not shown yet. */
    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        MobileAds.load(adUnitId, listener, () -> loaded = true);
    }

    /** Shows the loaded ad; it can be shown once. */
    public void show() {
        // Shows even when not loaded; the real ad then shows nothing.
        loaded = false;
        MobileAds.record("show", adUnitId);
        final AdListener shown = listener;
        MobileAds.post(() -> {
            shown.onAdOpened();
            shown.onAdImpression();
            shown.onAdClosed();
        });
    }
}
