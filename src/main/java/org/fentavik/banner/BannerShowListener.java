/*
 * A callback that receives the chosen banner's AdView, or null when no slot got an ad.
 */
package org.fentavik.banner;

import com.google.android.gms.ads.AdView;

public interface BannerShowListener {
    void onBannerShown(AdView adView);
}
