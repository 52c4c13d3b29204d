/*
 * Stand-in for Google Mobile Ads' AdListener (the SDK needs Google Play services, which this host
 * does not have). The methods keep the short names that the callers use.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad was closed. */
    public void f() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad made an impression. */
    public void h() {
    }

    /** The user left the app through the ad. */
    public void i() {
    }

    /** An ad was loaded. */
    public void j() {
    }

    /** The ad was opened. */
    public void k() {
    }

    public void onAdClicked() {
    }
}
