/*
 * Declares a single no-argument callback for when loading has completed.
 */
package org.fentavik.banner;

public interface BannerLoadListener {
    void onLoadComplete();
}
