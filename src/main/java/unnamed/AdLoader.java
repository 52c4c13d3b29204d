/*
 * Loads a set of AdMob interstitials and shows the first loaded one once every slot has settled.
 * The constructor builds one AdSlot per configured unit id, each with a listener that marks the
 * slot ready on load or failure and logs opens, impressions and clicks. loadAds starts a round,
 * onAdLoadFinished and AdLoadTask check whether all slots are ready before calling showNextAd, and
 * notifyListener ends the round. The flags loading, waitingForAd and lastShownTime are shared by
 * these paths, and SmartManager.initialized turns the flow into an immediate notification.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.fentavik.AdMobTestDevices;
import org.fentavik.SmartManager;
import org.fentavik.banner.BannerLoadListener;
import org.fentavik.tracking.EventTracker;

public class AdLoader {

    /**
     * One interstitial plus its state for the current round: ready means its load has settled
     * (loaded, failed or skipped), and canShow is set by loadAds and cleared for all slots once
     * any ad is shown.
     */
    public class AdSlot {
        public boolean ready = false;
        public boolean canShow = false;

        public InterstitialAd interstitial;
        public String publisherId;
        public double rpm = 0;
        public long unitCode = 0;

        public AdSlot(Context context) {
            interstitial = new InterstitialAd(context);
        }

        /**
         * Expects a unit id of the form prefix/number, e.g. "a/123" gives publisherId "a" and
         * unitCode 123 while the whole string goes to the interstitial; with no slash indexing
         * throws, and a non-numeric second part throws NumberFormatException.
         */
        public void configure(String adUnit) {
            String[] results = adUnit.split("/");
            publisherId = results[0];
            unitCode = Long.parseLong(results[1]);
            interstitial.setAdUnitId(adUnit);
        }
    }

    public Context context;
    public String logTag;
    public AdSlot[] slots;
    public BannerLoadListener listener;
    public boolean loading = false;

    /**
     * Set when a show is requested before all slots have settled; load results are ignored while
     * it is false, and it is cleared when an ad closes.
     */
    public boolean waitingForAd = false;
    /**
     * Wall-clock milliseconds of the last show, with 0 meaning none yet; loadAds compares it with
     * SmartManager.timeoutMillis.
     */
    public long lastShownTime = 0;

    public AdLoader(Context ctx, String logTag, BannerLoadListener listener, boolean loadNow) {
        this.context = ctx;
        this.logTag = logTag;
        this.listener = listener;

        // When SmartManager.initialized is set the constructor builds no slots, leaving slots
        // null; allSlotsReady then reports true and isReady false.
        if (SmartManager.initialized) {
            return;
        }
        // Attribution values are read once here and captured as final locals by every slot's
        // listener below.
        final AttributionTracker tracker = AttributionTracker.getInstance(context, false);
        final AdParams adParams = tracker.loadAdParams();

        final InstallInfo installInfo = tracker.loadInstallInfo(true);
        final String currency = installInfo.getCurrency();
        final String countryIso = installInfo.getCountry();
        final String network = installInfo.getNetwork();
        final String source = installInfo.getSource();
        final String sub = installInfo.getSub();

        log("Common ad settings: " + currency + ", " + countryIso + ", " + network + " / " + source + " / " + sub);

        String[] intlIds = adParams.getInterstitialIds(ctx);

        slots = new AdSlot[intlIds.length];
        for (int i = 0; i < intlIds.length; i++) {

            final AdSlot slot = new AdSlot(ctx);
            final InterstitialAd ad = slot.interstitial;

            // Each entry is a unit id optionally followed by | and a number for the slot's rpm,
            // e.g. "a/1|2.5" gives unit "a/1" and rpm 2.5; without the suffix, or when it does not
            // parse, rpm stays 0.
            String[] results = intlIds[i].split("\\|"); // escaped literal "|"

            slot.configure(results[0]);
            if (results.length > 1) {
                try {
                    slot.rpm = Double.parseDouble(results[1]);

                    log(results[0]);

                } catch (NumberFormatException exc) {
                    String err = "Error parsing pf " + results[1] + " for " + results[0];
                    log(err);
                }
            }

            ad.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    slot.ready = true;
                    EventTracker.logEventWithParam(context, "AdLoaded", "ad_unit", ad.getAdUnitId());

                    onAdLoadFinished(ad.getAdUnitId(), true, 0);
                }

                @Override
                public void onAdFailedToLoad(int ec) { // onAdFailedToLoad
                    // A failure also marks the slot ready, so one failed unit cannot hold the
                    // round open; onAdLoadFinished then decides whether to show.
                    slot.ready = true;

                    EventTracker.logEventWithParams(context, "AdLoadFailed", new HashMap<String, Object>() {
                        {
                            put("ad_unit", ad.getAdUnitId());
                            put("error_code", ec);
                        }
                    });
                    onAdLoadFinished(ad.getAdUnitId(), false, ec);
                }

                @Override
                public void onAdOpened() {
                    // cost is the slot's rpm divided by 1000, e.g. rpm 2.5 gives 0.0025; a slot
                    // without a parsed rpm reports 0.
                    double cost = slot.rpm / 1000;
                    boolean hasMulti = adParams.hasMultipleInterstitialIds(ctx);
                    String msg = "Ad opened " + ad.getAdUnitId() + " from " + countryIso + " [" + network + ", " + source + ", " + sub + "]";
                    Log.d(logTag, msg);

                    EventTracker.logEventWithParam(context, "AdOpened", "ad_unit", ad.getAdUnitId());

                    // The valued events (the app action, the currency-suffixed event and the
                    // purchase) run only when hasMultipleInterstitialIds returns true; the plain
                    // AdOpened event above is logged in every case.
                    if (hasMulti) {
                        AttributionTracker.trackAppAction(context, "INTR", slot.rpm, cost, slot.publisherId, slot.unitCode, false);

                        // The currency is appended to the event name and cost is passed as the
                        // event's value.
                        EventTracker.logEventWithValue(context, "AdOpened_" + currency, new HashMap<String, Object>() {
                            {
                                put("ad_unit", ad.getAdUnitId());
                                put("country_iso", countryIso);
                                put("network", network);
                                put("source", source);
                                put("sub", sub);
                                put("RPM", slot.rpm);
                                put("cost", cost);
                                put("country", countryIso);
                            }
                        }, cost);

                        EventTracker.logPurchase(context, ad.getAdUnitId(), slot.rpm, cost, currency, countryIso, network, source, sub);
                    }
                }

                @Override
                public void onAdImpression() {
                    logAdEvent(AdLoader.this, "Ad impression");

                    EventTracker.logEventWithParam(context, "AdImpression", "ad_unit", ad.getAdUnitId());
                }

                @Override
                public void onAdClicked() { // onAdClicked
                    logAdEvent(AdLoader.this, "Ad clicked");

                    EventTracker.logEventWithParam(context, "AdInteraction", "ad_unit", ad.getAdUnitId());
                }

                @Override
                public void onAdClosed() {
                    // Closing the shown ad ends the round: later load results are ignored and
                    // notifyListener resets loading.
                    waitingForAd = false;
                    notifyListener();
                }

                @Override
                public void onAdLeftApplication() {
                    logAdEvent(AdLoader.this, "Left app");

                    EventTracker.logEventWithParam(context, "AdClick", "ad_unit", ad.getAdUnitId());
                }

            });

            slots[i] = slot;
        }

        // Without loadNow the slots start unready, so show only sets waitingForAd until loadAds
        // runs.
        if (loadNow) {
            loadAds();
        }
    }

    public final void notifyListener() {
        // The round is over: the next loadAds starts a new one.
        loading = false;
        // The listener is optional; with none set only loading is reset.
        BannerLoadListener loadListener = listener;
        if (loadListener != null) {
            loadListener.onLoadComplete();
        }
    }

    public final void log(String msg) {
        Log.d(logTag, msg);
    }

    /**
     * Sets the global MobileAds request configuration to the test device ids from resources on
     * each call, then returns a plain request; loadAds calls it once per slot it loads.
     */
    public static AdRequest createAdRequest(Context context) {
        String[] testDevices = context.getResources().getStringArray(AdMobTestDevices.admob_test_devices);
        RequestConfiguration.Builder requestConfiguration = new RequestConfiguration.Builder();
        requestConfiguration.setTestDeviceIds(new ArrayList<>(Arrays.asList(testDevices)));
        MobileAds.setRequestConfiguration(requestConfiguration.build());
        return new AdRequest.Builder().build();
    }

    public final void onAdLoadFinished(String adId, boolean success, int errorCode) {
        // Only while a show is pending and every slot has settled does it try showNextAd, falling
        // back to notifying the listener so the caller is never left waiting.
        if (!waitingForAd) {
            // nobody is waiting for an ad: ignore the result
            return;
        }

        if (allSlotsReady()) {
            if (!showNextAd()) {
                // nothing could be shown, notify listener
                notifyListener();
            }
        }
    }

    public void loadAds() {

        if (loading) {
            return;
        }
        // In initialized mode every slot is marked ready, the waiting listener is notified, and
        // nothing is loaded.
        if (SmartManager.initialized) {
            if (slots != null) {
                for (AdSlot slot : slots) {
                    slot.ready = true;
                }
            }
            if (!waitingForAd) {
                return;
            }
            notifyListener();
            return;
        }
        // With tracking enabled a reload soon after a show is skipped, e.g. timeoutMillis 60000
        // and a show at time t block loadAds up to and including t + 60000, and loading stays
        // false.
        final long currentTime = Calendar.getInstance().getTimeInMillis();
        if (SmartManager.trackingEnabled
                && lastShownTime > 0
                && currentTime <= lastShownTime + SmartManager.timeoutMillis) {
            return;
        }

        // loading is cleared when the listener is told the round is over, so calls during a round
        // return early at the first check.
        loading = true;
        // Every slot may show again in this round; slots already holding a loaded ad count as
        // ready and are not requested again.
        for (AdSlot slot : slots) {
            slot.canShow = true;
            if (slot.interstitial.isLoaded()) {
                slot.ready = true;
            } else {
                slot.ready = false;
            }
        }

        // A slot whose request throws is reported as a failure with code -1, so the round can
        // still complete.
        for (AdSlot slot : slots) {
            if (!slot.ready) {
                try {
                    AdRequest adRequest = createAdRequest(context);
                    slot.interstitial.loadAd(adRequest);
                } catch (Exception ex) {
                    // force slot ready to skip
                    slot.ready = true;
                    onAdLoadFinished(slot.interstitial.getAdUnitId(), false, -1);
                }
            }
        }

        EventTracker.logEvent(context, "AdLoading");
    }

    /**
     * True when every slot has settled, and also when there are no slots (null or an empty array).
     */
    public boolean allSlotsReady() {
        if (slots == null) {
            return true;
        }
        for (AdSlot slot : slots) {
            if (!slot.ready) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the next interstitial that is ready.
     *
     * @return true when ad is shown, false otherwise
     */
    public final boolean showNextAd() {

        if (SmartManager.initialized) return false;

        int idx = 1;
        // Slots are tried in array order, so the first configured unit with a loaded ad wins; with
        // tracking enabled a slot must also have canShow set.
        for (AdSlot slot : slots) {

            if (SmartManager.trackingEnabled && !slot.canShow) {
                // slot is not allowed to show
            } else if (!slot.interstitial.isLoaded()) {
                // slot not ready
            } else {
                String log = "Show ad #" + idx + ": " + slot.interstitial.getAdUnitId();
                slot.interstitial.show();
                lastShownTime = Calendar.getInstance().getTimeInMillis();

                // After a show every slot loses canShow, so with tracking enabled no further ad
                // can be shown until the next loadAds.
                for (AdSlot s : slots) {
                    s.canShow = false;
                }
                return true;
            }

            ++idx;
        }
        return false;
    }

    /**
     * Shows an ad after the delay, on the main thread, once every slot has finished loading; the
     * listener is told when the ad closes, or at once when none can be shown.
     */
    public void show(int delayMillis) {
        // AdLoadTask decides at run time: if slots are still loading it only sets waitingForAd,
        // leaving onAdLoadFinished to show once the last slot settles.
        new Handler(Looper.getMainLooper()).postDelayed(new AdLoadTask(this), delayMillis);
    }

    /**
     * Unlike allSlotsReady, true only when at least one slot holds a loaded ad; false when there
     * are no slots.
     */
    public boolean isReady() {
        if (slots == null) {
            return false;
        }
        for (AdSlot slot : slots) {
            if (slot.interstitial.isLoaded()) {
                return true;
            }
        }
        return false;
    }

    public static void logAdEvent(AdLoader root, String s) {
        // message is discarded
    }

    /**
     * Sets waitingForAd on owner and returns the given value unchanged.
     */
    public static boolean setWaitingForAd(AdLoader owner, boolean b) {
        owner.waitingForAd = b;
        return b;
    }

}
