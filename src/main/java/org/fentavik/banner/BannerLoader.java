/*
 * Builds one hidden AdView slot for each configured banner unit id, requests an ad for every slot,
 * and once all slots have answered picks the first slot in list order that holds an ad. It logs
 * analytics events for that slot and, when revenue tracking is enabled, purchase and revenue
 * events. It then hands the slot's AdView, or null, to the BannerShowListener. Each slot's
 * AdListener sets that slot's loaded and hasAd flags and then calls notifyBannerLoaded. The
 * reported flag keeps each round to a single report. When SmartManager.initialized is true,
 * nothing is built, loaded or reported.
 */
package org.fentavik.banner;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;

import org.fentavik.SmartManager;
import org.fentavik.tracking.EventTracker;

import unnamed.AdEventParams;
import unnamed.AdLoader;
import unnamed.AdParams;
import unnamed.AttributionTracker;
import unnamed.InstallInfo;

public class BannerLoader {
    public Context context;
    public BannerShowListener listener;

    /**
     * One entry per configured unit id, in the same order; that order is the priority used when
     * choosing which loaded banner to show.
     */
    public BannerSlot[] slots;

    public String placement;
    public AdSize adSize;
    /** Set once a round's outcome is reported; loadBanners starts the next round. */
    public boolean reported = false;

    /**
     * Returns right after storing its arguments when SmartManager.initialized is set, leaving
     * slots unassigned; otherwise it builds every slot and starts the first load round.
     */
    public BannerLoader(Context context, String placement, final int backgroundColor, final AdSize adSize, final BannerShowListener listener) {
        this.context = context;
        this.adSize = adSize;
        this.placement = placement;
        this.listener = listener;

        if (SmartManager.initialized) {
            return;
        }

        AttributionTracker attributionTracker = AttributionTracker.getInstance(context, false);
        AdParams adParams = attributionTracker.loadAdParams();

        // AdSize.BANNER selects the regular banner id list; every other size uses the big banner
        // list.
        String[] unitIds = (adSize == AdSize.BANNER) ?
                adParams.getBannerIds(context) :
                adParams.getBigBannerIds(context);

        slots = new BannerSlot[unitIds.length];
        for (int i = 0; i < unitIds.length; i++) {
            final BannerSlot slot = new BannerSlot(context);
            final AdView adView = slot.adView;
            // Slots start hidden; making a banner visible is left to whoever receives it through
            // onBannerShown.
            adView.setVisibility(View.GONE);
            adView.setBackgroundColor(backgroundColor);
            adView.setAdSize(adSize);

            // each entry is "<ad unit id>|<price floor>"
            String[] parts = unitIds[i].split("\\|");
            // For example, the entry "pub/123|2.5" gives unit id "pub/123", publisherId "pub",
            // unitCode 123 and priceFloor 2.5.
            slot.configure(parts[0]);
            if (parts.length > 1) {
                try {
                    // A floor that is not a number is ignored and priceFloor stays 0, which makes
                    // the estimated revenue 0 later on.
                    slot.priceFloor = Double.parseDouble(parts[1]);
                } catch (NumberFormatException e) {
                }
            }

            adView.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failure still counts as an answer, so one failing unit cannot stop the
                    // round from finishing; hasAd keeps its earlier value.
                    slot.loaded = true;
                    EventTracker.logEventWithParams(context, "BannerLoadFailed", new HashMap<String, Object>() {{
                        put("ad_unit", adView.getAdUnitId());
                        put("error_code", errorCode);
                    }});
                    notifyBannerLoaded(BannerLoader.this, slot, false, errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    EventTracker.logEventWithParam(context, "AdClick", "ad_unit", adView.getAdUnitId());
                }

                @Override
                public void onAdLoaded() {
                    slot.loaded = true;
                    slot.hasAd = true;
                    EventTracker.logEventWithParam(context, "BannerLoaded", "ad_unit", adView.getAdUnitId());
                    notifyBannerLoaded(BannerLoader.this, slot, true, 0);
                }

            });

            slots[i] = slot;
        }

        // start loading
        loadBanners();
    }

    /**
     * Called after each slot finishes; it acts only once no slot is still pending, and then
     * reports at most one banner, once a round: a slot that answers again later, as on a refresh,
     * is not reported again.
     */
    public static void notifyBannerLoaded(BannerLoader loader, BannerSlot slot, boolean loaded, int errorCode) {
        // This check also covers callbacks that arrive after SmartManager.initialized became true.
        if (SmartManager.initialized) {
            return;
        }

        // The round is complete only when every slot has loaded set, whether by success, by
        // failure, or by already holding an ad.
        boolean allLoaded = true;
        for (BannerSlot s : loader.slots) {
            if (!s.loaded) {
                allLoaded = false;
                break;
            }
        }

        if (allLoaded && !loader.reported) {
            loader.reported = true;
            boolean firstAdDisplayed = false;
            // pos is the 1-based position of the chosen slot and is used only in the debug log
            // line.
            int pos = 1;
            for (BannerSlot s : loader.slots) {
                if (s.hasAd) {
                    AttributionTracker attributionTracker = AttributionTracker.getInstance(loader.context, false);
                    AdParams adParams = attributionTracker.loadAdParams();
                    InstallInfo installInfo = attributionTracker.loadInstallInfo(true);

                    String currencyIso = installInfo.getCurrency();
                    String country = installInfo.getCountry();
                    String network = installInfo.getNetwork();
                    String source = installInfo.getSource();
                    String sub = installInfo.subId;
                    // The floor is treated as a value per thousand impressions; for example, a
                    // floor of 2.5 gives 0.0025 for this single impression.
                    double estimatedRevenue = s.priceFloor / 1000;
                    // This flag also controls whether EventTracker.setUserProperties goes ahead.
                    boolean purchaseEventsEnabled = adParams.hasMultipleInterstitialIds(loader.context);

                    String debugMsg = "Show banner #" + pos + " - " + s.adView.getAdUnitId() + " from " + country + " [" + network + ", " + source + ", " + sub + "]";
                    Log.d(loader.placement, debugMsg);

                    firstAdDisplayed = true;

                    String eventName = "BannerShow";
                    EventTracker.logEventWithParam(loader.context, eventName, "ad_unit", s.adView.getAdUnitId());

                    if (purchaseEventsEnabled) {
                        // "BSMA" is used for the standard AdSize.BANNER, and "BMED" for every
                        // other size.
                        String action = loader.adSize == AdSize.BANNER ? "BSMA" : "BMED";
                        AttributionTracker.trackAppAction(loader.context, action, s.priceFloor, estimatedRevenue, s.publisherId, s.unitCode, false);
                        final AdEventParams eventParams = new AdEventParams(loader, s, country, network, source, sub, estimatedRevenue);
                        String fbAdOpenedEventName = "AdOpened_" + currencyIso;
                        EventTracker.logEventWithValue(loader.context, fbAdOpenedEventName, eventParams, estimatedRevenue);
                        EventTracker.logPurchase(loader.context, s.adView.getAdUnitId(), s.priceFloor, estimatedRevenue, currencyIso, country, network, source, sub);
                    }

                    AdView adView = s.adView;
                    if (!SmartManager.initialized && loader.listener != null) {
                        loader.listener.onBannerShown(adView);
                    }

                    // Only the first slot that has an ad is reported; later slots that also have
                    // ads are skipped in this round.
                    break;
                }
                pos++;
            }

            // The listener receives null when no slot got an ad this round.
            if (!firstAdDisplayed && !SmartManager.initialized && loader.listener != null) {
                loader.listener.onBannerShown(null);
            }
        }
    }

    /**
     * Starts a round: it clears reported, counts slots that already hold an ad as answered without
     * requesting them again, and sends a new request for every other slot.
     */
    public final void loadBanners() {
        reported = false;
        for (BannerSlot slot : slots) {
            if (slot.hasAd) {
                slot.loaded = true;
                continue;
            }

            slot.loaded = false;

            AdRequest adRequest = AdLoader.createAdRequest(context);
            slot.adView.loadAd(adRequest);
        }
    }

    /**
     * An inner class, so each slot is bound to its enclosing BannerLoader; it holds one AdView and
     * the state of that AdView for the current round.
     */
    public class BannerSlot {
        public AdView adView;
        /**
         * True once this slot has answered in the current round; loadBanners resets it for slots
         * that do not hold an ad.
         */
        public boolean loaded = false;

        /**
         * Set on the first successful load and never cleared here, so the slot is not requested
         * again in later rounds.
         */
        public boolean hasAd = false;

        public double priceFloor = 0;

        public String publisherId;
        public long unitCode = 0;

        public BannerSlot(Context context) {
            adView = new AdView(context);
        }

        /**
         * Expects "publisher id/unit code"; the full string stays the ad unit id.
         */
        public void configure(String adUnit) {
            // An id without "/" throws ArrayIndexOutOfBoundsException when parts[1] is read, and a
            // unit code that is not numeric throws NumberFormatException.
            String[] parts = adUnit.split("/");
            this.publisherId = parts[0];

            this.unitCode = Long.parseLong(parts[1]);

            this.adView.setAdUnitId(adUnit);
        }
    }
}
