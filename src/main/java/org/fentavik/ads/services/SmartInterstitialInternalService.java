/*
 * Runs a bound Android service that keeps one shared AdLoader and passes its completion on to a
 * client listener. The first LocalBinder.getService call stores the service in the static instance
 * and creates the AdLoader with this service as its listener. bind starts the service before
 * binding when no instance exists, so the service outlives its bound clients. showAd stores the
 * caller's listener and asks the loader to show. When the loader calls onLoadComplete, the
 * listener is cleared and then called once. onDestroy drops both the shared instance and the
 * loader.
 */
package org.fentavik.ads.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;

import org.fentavik.banner.BannerLoadListener;

import unnamed.AdLoader;

public class SmartInterstitialInternalService extends Service implements BannerLoadListener {

	/**
	 * Set by LocalBinder.getService and cleared in onDestroy; bind reads it to decide whether a
	 * start is needed as well as a bind.
	 */
	public static SmartInterstitialInternalService instance = null;

	/**
	 * Null until the first getService call and again after onDestroy. showAd calls through it, so
	 * reach showAd only through getService.
	 */
	public AdLoader adLoader;

	// Binder given to clients
	public final IBinder binder = new LocalBinder();
	/**
	 * showAd overwrites this on each call, so only the most recent caller is told when the ad
	 * finishes.
	 */
	public BannerLoadListener callback;

	@Override
	public void onCreate() {
		super.onCreate();

	}

	public class LocalBinder extends Binder {
		@NonNull
		SmartInterstitialInternalService getService(){
			// The first bound service becomes the shared instance and gets the ad loader
			if (SmartInterstitialInternalService.instance == null) {
				SmartInterstitialInternalService.instance = SmartInterstitialInternalService.this;
				SmartInterstitialInternalService.instance.adLoader = new AdLoader(SmartInterstitialInternalService.instance, "SmartInterstitialServ", SmartInterstitialInternalService.this, false);
			}
			// Return this instance of SmartInterstitialInternalService so clients can call public methods
			return SmartInterstitialInternalService.instance;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("SmartInterstitialServ", "SmartInterstitialService onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.d("SmartInterstitialServ", "service destroy");

		SmartInterstitialInternalService.instance = null;
		adLoader = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d("SmartInterstitialServ", "Service unBind");

		// Returning false means onRebind will not be called when clients bind again later.
		return false; // don't allow rebinding
	}

	public static boolean bind(SmartInterstitialServiceConnection connection, @NonNull Context context){
		Intent intent = new Intent(context, SmartInterstitialInternalService.class);
		// Starting the service as well as binding it keeps it alive after every client unbinds,
		// until it is stopped.
		if(instance == null) {
			context.startService(intent);
		}
		// BIND_AUTO_CREATE creates the service if it is not running. A false result means the bind
		// did not take, and the connection records that as bindFailed.
		return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public void showAd(int delayMillis, BannerLoadListener callback){
		Log.d("SmartInterstitialServ", "service show ad: instance=" + this + " interstitial instance=" + adLoader);

		this.callback = callback;
		// delayMillis is handed to the loader unchanged; show passes 0 here.
		this.adLoader.show(delayMillis);
	}

	@Override
	public void onLoadComplete() {
		Log.d("SmartInterstitialServ", "Finish showing ad");
		if(this.callback != null){
			// Cleared before it is told, so this long-lived service does not keep a finished
			// screen.
			BannerLoadListener done = this.callback;
			this.callback = null;
			done.onLoadComplete();
		}
	}
}
