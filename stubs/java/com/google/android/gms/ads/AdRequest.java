/*
 * Stand-in for Google Mobile Ads' AdRequest, with its builder under the callers' names.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** Builder. */
    public static class a {

        /** Builds the request. */
        public AdRequest d() {
            return new AdRequest();
        }
    }
}
