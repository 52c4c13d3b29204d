/*
 * Exposes the AdMob test-device array resource id as a constant.
 */
package org.fentavik;

public final class AdMobTestDevices {

    /* AdMob ads testing */
    public static final int admob_test_devices = R.array.admob_test_devices;
}
