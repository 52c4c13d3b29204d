/*
 * Serves as the client side of the ad service: it binds on construction and holds show requests
 * until the service connects. A show requested before the connection sets showOnConnect and
 * showRequested. onServiceConnected then stores the service and, when showOnConnect is set, calls
 * showWhenReady, which starts loading and replays the pending show. If binding failed,
 * showWithDelay calls the callback at once, so the caller is not left waiting. unbind releases the
 * binding and drops the context.
 */
package org.fentavik.ads.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import org.fentavik.banner.BannerLoadListener;

public class SmartInterstitialServiceConnection implements ServiceConnection {

	public SmartInterstitialInternalService service;
	public boolean bound = false;
	public boolean showOnConnect = false;
	public boolean showRequested = false;
	public boolean bindFailed = false;

	public Context context;
	public BannerLoadListener callback;

	public SmartInterstitialServiceConnection(Context context, boolean showOnConnect){
		// The context itself must implement BannerLoadListener; otherwise this cast throws
		// ClassCastException.
		this(context, showOnConnect, (BannerLoadListener)context);
	}

	public SmartInterstitialServiceConnection(Context context, boolean showOnConnect, BannerLoadListener callback){
		this.context = context;
		this.showOnConnect = showOnConnect;
		this.callback = callback;
		// Binding happens inside the constructor, so onServiceConnected can arrive on the main
		// thread at any time after construction.
		if(!SmartInterstitialInternalService.bind(this, context)){
			Log.e("SmartInterstitialServ", "SmartInterstitialServiceConnection bind failed");
			bindFailed = true;
		}
	}

	/**
	 * A successful bind is undone even before it has connected, or after the service went away.
	 */
	public void unbind() {
		// A failed bind has nothing registered, and calling unbindService for it would throw
		// IllegalArgumentException.
		if (!this.bindFailed) {

			if (this.context != null) {
				this.context.unbindService(this);
				// Clearing the context makes a second unbind call do nothing.
				this.context = null;
			}
			this.bound = false;
		}
	}

	public void showWhenReady() {
		if (this.service != null) {
			// Loading is requested on every call, and a pending show runs right after it whether
			// or not the ad has finished loading.
			this.service.adLoader.loadAds();
			if(this.showRequested) {
				this.showRequested = false;
				this.show();
			}
		} else {
			// Example: showWhenReady is called before connecting, which sets this flag.
			// onServiceConnected later calls back here and starts loading, but no show is made.
			this.showOnConnect = true;
		}
	}

	public boolean isAdLoaded() {
		if (this.service != null) {
			return this.service.adLoader.isReady();
		}

		return false;
	}

	public void show(){
		this.showWithDelay(0);
	}

	public void showWithDelay(int delay){
		if(this.service != null) {
			this.service.showAd(delay, this.callback);
		}else if(!this.bindFailed) {
			this.showOnConnect = true;
			// Both flags are set, so connecting first loads and then shows. The delay is not kept,
			// so the replayed show uses 0.
			this.showRequested = true;
		}else{
			// Example: bind returned false and service is null, so the callback is told at once
			// and nothing is shown.
			this.callback.onLoadComplete();
		}
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder serviceParam) {
		bound = true;
		// We've bound to a internal service, cast the IBinder and get Service instance
		SmartInterstitialInternalService.LocalBinder binder = (SmartInterstitialInternalService.LocalBinder) serviceParam;
		// This also writes the shared static field, which holds the same object getService
		// returns.
		SmartInterstitialInternalService.instance = binder.getService();
		Log.d("SmartInterstitialServ", "getInstance, current = " + SmartInterstitialInternalService.instance);
		this.service = SmartInterstitialInternalService.instance;

		if(this.showOnConnect){
			this.showWhenReady();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		// Only bound is cleared; service keeps its last value after a disconnect.
		bound = false;
		Log.d("SmartInterstitialServ", "SmartInterstitial service finished");
	}
}
