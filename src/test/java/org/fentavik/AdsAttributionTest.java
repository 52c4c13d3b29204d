/*
 * Tests the start of the ad and analytics SDKs, install-referrer attribution against a local
 * AttributionServer, interstitial and banner loading, and event forwarding. MobileAds,
 * AppEventsLogger, FirebaseAnalytics and YandexMetrica record their calls in static lists that
 * setUp clears, and AdParams.adUnits decides which ad units exist. Server answers arrive on
 * another thread, so tests poll with await while idling the main looper. The "attribution"
 * SharedPreferences (InstallRegistered, AppActions, referrer, ParsedParams) show what the tracker
 * kept. tearDown resets the static switches a test may flip, so tests don't leak state into each
 * other.
 */
package org.fentavik;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.graphics.Color;
import android.os.Bundle;

import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.android.gms.ads.*;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.*;
import com.system.shield.Phone;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.impl.ob.*;
import com.yandex.metrica.push.YandexMetricaPush;

import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.fentavik.ads.services.*;
import org.fentavik.banner.BannerLoader;
import org.fentavik.stubs.AttributionServer;
import org.fentavik.tracking.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.*;

/** The SDKs' start, install attribution, ads and analytics. */
@RunWith(RobolectricTestRunner.class)
public class AdsAttributionTest {

    /**
     * One server serves the whole class; its installs and actions lists collect each request body
     * as a JsonObject and are cleared before each test.
     */
    private static AttributionServer server;
    private Application app;
    private SharedPreferences prefs;

    @BeforeClass
    public static void startServer() throws Exception {    // before the app makes its tracker
        server = new AttributionServer();
        server.start();
        System.setProperty("attribution.baseUrl", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so later test classes don't inherit the local URL.
        System.clearProperty("attribution.baseUrl");
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("attribution", Context.MODE_PRIVATE);
        // Waits up to ten seconds for the advertising-id future the application started, so its
        // result cannot land in the middle of a test.
        AdvertisingIdLoader.advertisingIdTask.get(10, TimeUnit.SECONDS);   // the app's own lookup is over
        server.installs.clear();
        server.actions.clear();
        MobileAds.noFill.clear();
        // These recorded-call lists are static and shared by every test.
        for (List<?> l : Arrays.asList(MobileAds.recorded, AppEventsLogger.recorded, FirebaseAnalytics.recorded, YandexMetrica.recorded)) l.clear();
    }

    @After
    public void tearDown() {
        // Undoes static state a test may have set: ad units, the referrer listener and initialized
        // mode.
        AdParams.adUnits = null;
        SmartManager.installReferrerListener = null;
        SmartManager.initialized = false;
    }

    @Test
    public void initStartsSdksAndReportsReferrer() throws Exception {
        // One-element arrays let the anonymous listener write its results where the test can read
        // them.
        Hashtable[] ready = {null};
        int[] failed = {0};
        SmartManager.installReferrerListener = new InstallReferrerListener() {
            public void onReferrerReady(String referrer, Hashtable params) { ready[0] = params; }
            public void onReferrerFailed(int code) { failed[0] = code; }
        };
        // With no Play Store installed, registration fails and the listener gets
        // FEATURE_NOT_SUPPORTED.
        AttributionTracker.getInstance(app, false).registerInstall(app);   // no Play Store yet
        idle();
        assertEquals(InstallReferrerResponse.FEATURE_NOT_SUPPORTED, failed[0]);

        ComponentName gp = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        // Installs the Play Store package, registers its referrer service under the bind action,
        // and binds that intent to a stub answering with tid=gp1 and country=DE.
        Phone.install(app, gp.getPackageName()).versionCode = 80837300;    // the Play Store, with its referrer service
        String bind = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(gp);
        shadowOf(app.getPackageManager()).addIntentFilterForService(gp, new IntentFilter(bind));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);   // as on a phone: an unbind is no disconnect
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(bind).setComponent(gp), gp, new IGetInstallReferrerService.Stub() {
            public Bundle c(Bundle request) {
                Bundle answer = new Bundle();
                answer.putString("install_referrer", "tid=gp1&country=DE");
                return answer;
            }
        });
        // Replaces the finished advertising-id task with a new one from its class's no-arg
        // constructor and clears the loaded and push flags, so init runs them all again.
        AdvertisingIdLoader.advertisingIdTask = ReflectionHelpers.callConstructor(AdvertisingIdLoader.advertisingIdTask.getClass());
        AdvertisingIdLoader.loaded = false;
        YandexMetricaPush.initialized = false;
        SmartManager.init(app);
        // Polls until the advertising id has loaded and exactly one install has reached the
        // server.
        await(() -> AdvertisingIdLoader.loaded && server.installs.size() == 1);

        assertTrue(YandexMetrica.recorded.contains(Arrays.asList("activate", app.getString(StringIds.yandex_metrica_api_key))));
        assertTrue(YandexMetricaPush.initialized);
        assertTrue(MobileAds.recorded.contains(Arrays.asList("initialize", app.getString(StringIds.admob_app_id))));
        assertTrue(AppEventsLogger.recorded.contains(Arrays.asList("activateApp")));
        assertEquals("gp1", ready[0].get("tid"));
        assertEquals("DE", server.installs.get(0).get("country").getAsString());
    }

    @Test
    public void referrerBroadcastRegistersInstall() throws Exception {
        // The referrer is percent-encoded; the assertions show it decoded so that tid becomes the
        // clickID "abc" and sub lands in ParsedParams.
        referrer("tid%3Dabc%26country%3DUS%26currency%3DEUR%26source%3Ds%26network%3Dn%26sub%3Dx");
        await(() -> prefs.getBoolean("InstallRegistered", false));

        assertEquals("abc", server.installs.get(0).get("clickID").getAsString());
        assertEquals("x", new Gson().fromJson(prefs.getString("ParsedParams", null), Map.class).get("sub"));
        referrer("tid=50%off");                             // a stray percent sign: passed on as it is
        // The raw string is kept under "referrer" exactly as received.
        assertEquals("tid=50%off", prefs.getString("referrer", null));
    }

    @Test
    public void installRegisteredOnlyOnSuccessAndOnlyWithClickId() throws Exception {
        // Seeding the server with clickID "dup" makes the next registration with that id a
        // duplicate.
        server.installs.add(new Gson().fromJson("{\"clickID\":\"dup\"}", JsonObject.class));
        referrer("tid=dup&country=US");                     // the server answers ec 3: already known
        await(() -> logged("Install registration error #3"));
        // An error answer leaves InstallRegistered unset.
        assertFalse(prefs.getBoolean("InstallRegistered", false));

        referrer("country=FR");                              // no click id: registered without the server
        assertTrue(prefs.getBoolean("InstallRegistered", false));
        // After an install registered without a click id, a tracked action is not queued under
        // AppActions.
        AttributionTracker.trackAppAction(app, "INTR", 2.5, 0.0025, "pub", 1, false);
        assertNull(prefs.getString("AppActions", null));   // a non-tracking install keeps no actions
    }

    @Test
    public void actionsRemovedOnlyAfterSuccess() throws Exception {
        // Install info with a click id is written directly, while InstallRegistered stays unset.
        prefs.edit().putString("InstallInfo", "{\"clickID\":\"act\",\"packageName\":\"p\"}").commit();
        AttributionTracker.trackAppAction(app, "INTR", 2.5, 0.0025, "pub", 1, false);
        // The server rejects the action with error 4 because no install is registered, and the
        // action stays queued, so one is pending.
        await(() -> logged("Ad views registration error #4"));     // install not registered yet
        assertEquals(1, pending());

        AttributionTracker.getInstance(app, false).registerInstall(app);
        await(() -> prefs.getBoolean("InstallRegistered", false));
        // Once the install is registered, the new action sends the queued one along with it: two
        // reach the server in order, BSMA second, and the queue empties.
        AttributionTracker.trackAppAction(app, "BSMA", 1.5, 0.0015, "pub", 2, false);
        await(() -> server.actions.size() == 2 && pending() == 0);
        assertEquals("BSMA", server.actions.get(1).get("actionType").getAsString());
    }

    @Test
    public void interstitialShowsOneAdARoundThenCompletes() {
        // Two interstitial units; the callback below counts completions.
        units("i", "a/1", "b/2");
        int[] done = {0};
        SmartInterstitialServiceConnection ads = new SmartInterstitialServiceConnection(app, false, () -> done[0]++);
        idle();
        ads.showWhenReady();
        idle();
        assertTrue(ads.isAdLoaded());
        // One show displays only the first unit, a/1, and completes once.
        ads.show();
        idle();
        assertEquals(1, done[0]);
        assertEquals(Arrays.asList(Arrays.asList("show", "a/1")), shows());

        SmartManager.trackingEnabled = true;                // with tracking on, "b/2" waits for the next round
        ads.show();
        idle();
        assertEquals(2, done[0]);
        assertEquals(1, shows().size());

        // When binding the internal service fails, show completes synchronously, with no idle
        // needed.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, SmartInterstitialInternalService.class));
        new SmartInterstitialServiceConnection(app, false, () -> done[0]++).show();
        assertEquals(3, done[0]);                           // a failed bind completes at once
    }

    @Test
    public void initializedModeEndsAWaitingShowAndLoadsNothing() {
        units("i", "a/1");
        int[] done = {0};
        SmartInterstitialServiceConnection ads = new SmartInterstitialServiceConnection(app, false, () -> done[0]++);
        idle();
        // Nothing is loaded yet, so show waits instead of completing.
        ads.show();                                         // nothing loaded yet: the show waits
        idle();
        // In initialized mode, showWhenReady ends the waiting show without any further MobileAds
        // calls.
        SmartManager.initialized = true;
        int recorded = MobileAds.recorded.size();
        ads.showWhenReady();
        idle();
        assertEquals(1, done[0]);
        assertEquals(recorded, MobileAds.recorded.size());
    }

    @Test
    public void bannerFromFirstSlotWithAdOrNull() {
        units("b", "x/1", "y/2", "z/3");
        // x/1 gets no fill, so the first banner shown comes from y/2.
        MobileAds.noFill.add("x/1");
        List<AdView> shown = new ArrayList<>();
        new BannerLoader(app, "Test", Color.TRANSPARENT, AdSize.BANNER, shown::add);
        idle();
        // The banner's own refresh does not invoke the callback a second time.
        shown.get(0).loadAd(null);                          // the banner refreshes: not shown again
        idle();
        // With every unit unfilled, the callback receives null, giving two entries in total.
        MobileAds.noFill.addAll(Arrays.asList("y/2", "z/3"));
        new BannerLoader(app, "Test", Color.TRANSPARENT, AdSize.BANNER, shown::add);
        idle();
        assertEquals(2, shown.size());
        assertEquals("y/2", shown.get(0).getAdUnitId());
        assertNull(shown.get(1));
    }

    @Test
    public void eventsReachAnalytics() {
        // Each event is forwarded to AppEventsLogger, FirebaseAnalytics and YandexMetrica; indexes
        // into the recorded lists follow the call order.
        EventTracker.logEvent(app, "Boost");
        EventTracker.logEventWithParams(app, "AdLoaded", Collections.singletonMap("ad_unit", (Object) "u"));
        EventTracker.logPurchase(app, "u", 2.5, 0.0025, "EUR", "US", "n", "s", null);

        assertEquals(Arrays.asList("logEvent", "Boost"), AppEventsLogger.recorded.get(0));
        assertEquals(Arrays.asList("logEvent", "Boost", null), FirebaseAnalytics.recorded.get(0));
        assertEquals(Arrays.asList("reportEvent", "AdLoaded", Collections.singletonMap("ad_unit", "u")), YandexMetrica.recorded.get(1));
        assertEquals("logPurchase", AppEventsLogger.recorded.get(2).get(0));
        // Yandex gets the revenue as a long with the EUR currency; only the first three recorded
        // arguments are compared.
        assertEquals(Arrays.asList("reportRevenue", 2500L, Currency.getInstance("EUR")), YandexMetrica.recorded.get(2).subList(0, 3));
    }

    @Test
    public void userPropertiesOnlyWithAdIdAndRevenueTracking() throws Exception {
        String adId = AdvertisingIdLoader.advertisingId;
        // Tries to set user properties from the referrer, but revenue tracking is off, so nothing
        // reaches YandexMetrica.
        referrer("country=US&currency=EUR&network=n");      // tries to set them: revenue tracking is off
        assertTrue(YandexMetrica.recorded.isEmpty());
        // An interstitial unit with a "|2.5" suffix turns revenue tracking on; without an
        // advertising id, still nothing is recorded.
        units("i", "a/1|2.5");
        AdvertisingIdLoader.advertisingId = null;
        EventTracker.setUserProperties(app);
        assertTrue(YandexMetrica.recorded.isEmpty());

        AdvertisingIdLoader.advertisingId = adId;
        EventTracker.setUserProperties(app);
        // Profile id first, then the profile with currency, country and network from the referrer,
        // plus source=Default and sub=null for the missing values.
        assertEquals(Arrays.asList(Arrays.asList("setUserProfileID", adId), Arrays.asList("reportUserProfile",
                Arrays.asList("currency=EUR", "country=US", "network=n", "source=Default", "sub=null"))), YandexMetrica.recorded);
    }

    @Test
    public void llConvertsBothWays() {
        pp.a.h_2 msg = new ll().a(new rt("k", "v", true, 5, 7));
        rt back = new ll().a(msg);
        assertEquals(Arrays.asList("k", "v", 1, 5L, 7L, "k", "v", true, 5L, 7L),
                Arrays.asList(msg.b, msg.c, msg.d, msg.e, msg.f, back.a, back.b, back.c, back.d, back.e));
        msg.d = 0;
        assertFalse(new ll().a(msg).c);
    }

    private static void units(String kind, String... ids) {
        // Replaces the whole map with a single kind, in a HashMap so it stays mutable.
        AdParams.adUnits = new HashMap<>(Collections.singletonMap(kind, ids));
    }

    private void referrer(String referrer) {
        // Sends the Play Store INSTALL_REFERRER broadcast and idles so the receiver runs.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        idle();
    }

    private int pending() {
        // Counts the actions still queued in the AppActions JSON.
        return new Gson().fromJson(prefs.getString("AppActions", null), ActionBatch.class).actions.size();
    }

    private static List<?> shows() {
        // Keeps only the recorded MobileAds calls whose first element is "show".
        return MobileAds.recorded.stream().filter(c -> c.get(0).equals("show")).collect(Collectors.toList());
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static boolean logged(String text) {
        // Searches the log messages captured by Robolectric.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    /** Waits (bounded) for the server's answer, which comes on OkHttp's thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to ten seconds, idling on each pass so callbacks posted back to
        // the main thread run; the final idle drains whatever the answer posted.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
        idle();
    }
}
