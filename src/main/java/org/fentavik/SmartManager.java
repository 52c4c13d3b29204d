/*
 * Starts the app's analytics, push, ad and attribution SDKs from one static call that takes the
 * Application. Yandex Metrica is activated with a key read from string resources, and then
 * activity auto-tracking, push and a referrer receiver are set up. Mobile Ads and the Facebook SDK
 * come next, and the Facebook activation event is sent from that SDK's init callback. An
 * advertising id task and an install registration then run. Last, the SHA digest of each signing
 * certificate is logged in Base64.
 */
package org.fentavik;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Keep;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.metrica.push.YandexMetricaPush;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.fentavik.tracking.InstallReferrerListener;
import org.fentavik.tracking.InstallTracker;

import unnamed.AdvertisingIdLoader;
import unnamed.AttributionTracker;

public class SmartManager {

	public static boolean initialized;
	public static boolean trackingEnabled = true;
	/**
	 * 40 * 1000L is 40000 milliseconds, or 40 seconds; the L suffix makes the product a long.
	 */
	public static long timeoutMillis = 40 * 1000L;

	public static InstallReferrerListener installReferrerListener;

	@Keep
	public static void init(final Application application) {

		Context applicationContext = application.getApplicationContext();

		// The API key is the text of the string resource that StringIds.yandex_metrica_api_key
		// points to.
		YandexMetrica.activate(applicationContext, YandexMetricaConfig.newConfigBuilder(
				application.getString(StringIds.yandex_metrica_api_key))
						.build());
		YandexMetrica.enableActivityAutoTracking(application);
		YandexMetricaPush.init(applicationContext);
		YandexMetrica.registerReferrerBroadcastReceivers(new InstallTracker());

		// The app id is likewise read from string resources, through StringIds.admob_app_id.
		MobileAds.initialize(application,
				application.getString(StringIds.admob_app_id));

		com.facebook.FacebookSdk.setAutoLogAppEventsEnabled(true);
		// onInitialized runs only once the SDK has finished starting, so activation and the
		// fb_mobile_activate_app event are sent after that point, not at the time init returns.
		com.facebook.FacebookSdk.sdkInitialize(application, new com.facebook.FacebookSdk.InitializeCallback() {
			@Override
			public void onInitialized() {
				Log.d("TR@CK_App", "Facebook SDK initialized, auto logging enabled = " + com.facebook.FacebookSdk.getAutoLogAppEventsEnabled());
				com.facebook.FacebookSdk.F(true);
				Log.d("TR@CK_App", "Facebook SDK - activating app");
				AppEventsLogger.activateApp(application);
				AppEventsLogger.newLogger(application).logEvent("fb_mobile_activate_app");
			}
		});

		AdvertisingIdLoader.advertisingIdTask.execute(application);
		AttributionTracker.getInstance(application, false).registerInstall(application);

		// Logs the key hash of every signing certificate
		try {
			// GET_SIGNATURES is what fills info.signatures; the loop below hashes each
			// certificate's bytes.
			PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// The name "SHA" selects SHA-1. A new digest is made for each certificate, so one
				// hash never mixes with another.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("AppKeyHash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}
}
