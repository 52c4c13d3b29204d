/*
 * Stand-in for Google Mobile Ads' request configuration (q) and its builder (q.a).
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class q {

    public final List<String> testDeviceIds;

    q(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    /** Builder. */
    public static class a {

        private List<String> testDeviceIds = new ArrayList<>();

        /** Sets the test device ids. */
        public a b(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
            return this;
        }

        /** Builds the configuration. */
        public q a() {
            return new q(testDeviceIds);
        }
    }
}
