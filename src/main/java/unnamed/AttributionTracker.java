/*
 * Records app install attribution and later app actions, keeping its state in a private
 * SharedPreferences file named "attribution" and posting it through Retrofit. When no install info
 * is stored, registerInstall starts an install referrer connection. handleReferrer takes a
 * referrer string, parses it into InstallInfo and ad params, commits them and calls
 * registerInstall again, which posts the install when it has a click id. trackAppAction appends
 * actions to a persisted pending batch. sendAppActions posts that batch one request at a time and,
 * after a successful reply, resends whatever is still pending.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.fentavik.SmartManager;
import org.fentavik.tracking.EventTracker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class AttributionTracker
{
	/**
	 * The first getInstance call fixes the prefs and verboseLogging; arguments passed to later
	 * calls are ignored.
	 */
	public static AttributionTracker instance;

	/**
	 * Cached ad params, filled by loadAdParams or by the ad_params value in handleReferrer.
	 */
	public AdParams adParams = null;
	/**
	 * Cached install info, set when loadInstallInfo reads a stored record or when handleReferrer
	 * builds one; it is copied into each batch before sending.
	 */
	public InstallInfo installInfo = null;
	public InstallReferrerClient referrerClient;
	public AttributionApi api;

	/**
	 * Keeps registerActions requests from overlapping; set under the lock in sendAppActions and
	 * cleared in each callback.
	 */
	public boolean sendingActions = false;
	public boolean verboseLogging;
	public SharedPreferences prefs;

	public static AttributionTracker getInstance( Context context, boolean verboseLogging )
	{
		if ( instance == null )
			instance = new AttributionTracker( context, verboseLogging );

		return instance;
	}

	public AttributionTracker( Context context, boolean verboseLogging )
	{
		this.verboseLogging = verboseLogging;
		prefs = context.getSharedPreferences("attribution", Context.MODE_PRIVATE);

		GsonBuilder gsonBuilder = new GsonBuilder();
		// Lenient parsing lets the converter accept loosely formed JSON replies.
		gsonBuilder.setLenient();
		Gson gson = gsonBuilder.create();

		Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
		// The base URL comes from the attribution.baseUrl system property, with a fixed default.
		retrofitBuilder .baseUrl(System.getProperty("attribution.baseUrl", "https://attribution.example/"));
		retrofitBuilder .addConverterFactory(GsonConverterFactory.create(gson));

		api = retrofitBuilder.build().create(AttributionApi.class);
	}

	public static void trackAppAction( Context context, String actionType, double cpmBid, double adRevenue, String publisherId, long unitCode, boolean verboseLogging )
	{
		AttributionTracker tracker = getInstance(context, verboseLogging);

		InstallInfo installInfo = tracker.loadInstallInfo( false );
		ActionBatch appActions = tracker.loadAppActions();
		// Recording stops only when install info is stored and has no click id; if none could be
		// loaded, or if either the batch or the install info has a click id, the action is kept.
		if ( appActions.hasClickId() || installInfo == null || installInfo.hasClickId() )
		{
			// The action is persisted before any send, so it survives a failed or skipped request.
			appActions.actions.add( new ActionRecord( DateTime.now().withZone(DateTimeZone.UTC).toString("yyyy-MM-dd HH:mm:ss" ), actionType, cpmBid, adRevenue, publisherId, unitCode ));
			tracker.saveAppActions( appActions );
			// This field is set only after install info was read from storage or built from the
			// referrer; until then actions stay persisted for a later call to send.
			if ( tracker.installInfo != null )
			{
				// Refreshes the batch's install fields from the current install info before
				// posting.
				appActions.copyFrom( tracker.installInfo );
				Log.d( "TR@CK_Attribution", "Trying to send app actions" );
				tracker.sendAppActions( appActions );
			}
			else
				Log.d( "TR@CK_Attribution", "Install info is not loaded yet - skip app action send" );
		}
		else
			Log.d( "TR@CK_Attribution", "Install info is non-tracking - skip app action registration" );
	}

	/**
	 * Returns the cached record if present, otherwise parses the stored JSON and caches it. With
	 * createIfMissing, a fresh empty InstallInfo replaces null, but it is not cached, so a record
	 * stored later is still picked up.
	 */
	public synchronized InstallInfo loadInstallInfo( boolean createIfMissing )
	{
		if ( installInfo != null )
			return installInfo;

		String jsonString = prefs.getString( "InstallInfo", null );
		if ( jsonString == null || jsonString.isEmpty() )
		{
			Log.d( "TR@CK_Attribution", "loadInstallInfo(): install info is empty" );
			return createIfMissing ? new InstallInfo() : null;
		}

		try
		{
			installInfo = new Gson().fromJson(jsonString, InstallInfo.class);
			return ( installInfo == null && createIfMissing ) ? new InstallInfo() : installInfo;
		}
		catch ( Exception exc)
		{
			Log.d( "TR@CK_Attribution", "Error during install info load: " + exc.getMessage() );
			return createIfMissing ? new InstallInfo() : null;
		}
	}

	/**
	 * An empty store or bad JSON gives a new empty AdParams; it is cached like a parsed one, so
	 * storage is read only once.
	 */
	public AdParams loadAdParams()
	{
		synchronized ( this )
		{
			if ( adParams != null )
				return adParams;

			String adParamsString = prefs.getString( "AdParams", null );
			if ( adParamsString == null || adParamsString.isEmpty() )
			{
				adParams = new AdParams();
			}
			else
			{
				try
				{
					adParams = new Gson().fromJson(adParamsString, AdParams.class);
				}
				catch ( JsonSyntaxException exc)
				{
					adParams = new AdParams();
					Log.d( "TR@CK_Attribution", "Ad params parse exception: " + exc.getMessage() );
				}
			}

			return adParams;
		}
	}

	/**
	 * There are three paths. If already registered, it reports success to the referrer listener.
	 * If install info is stored, it reports success and then either posts it (when it has a click
	 * id) or marks the install registered without posting. With no install info, it connects to
	 * the install referrer service.
	 */
	public final void registerInstall( Context context )
	{
		boolean isInstallRegistered = prefs.getBoolean( "InstallRegistered", false );
		if ( isInstallRegistered )
		{
			Log.d( "TR@CK_Attribution", "Install is already registered or permanent skip enabled" );
			notifyReferrer(true, 0);
			return;
		}

		InstallInfo installInfo = loadInstallInfo( false );
		if ( installInfo != null )
		{
			notifyReferrer(true, 0);

			if ( installInfo.hasClickId() )
			{
				Call<ResponseBody> loader = api.registerInstall( installInfo );
				loader.enqueue( new InstallRegistrationCallback( this ) );
			}
			else
				prefs.edit().putBoolean( "InstallRegistered", true ).apply();
		}
		else
		{
			Log.d( "TR@CK_Attribution", "Empty install info, connecting to GP..." );
			// The referrer client is built once and reused on later attempts.
			if (referrerClient == null)
				referrerClient = InstallReferrerClient.newBuilder(context).build();
			referrerClient.startConnection(new ReferrerStateListener(this, context));
		}
	}

	/**
	 * The referrer string is a list of name=value pairs separated by '&', e.g. tid=abc&country=DE
	 * gives clickId abc and country DE; a repeated name keeps its last value.
	 */
	public final void handleReferrer( Context context, String refferalString, DateTime instant  )
	{
		// All writes go into one editor and are committed together before registerInstall, whose
		// notifyReferrer reads ParsedParams back.
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putString( "referrer", refferalString );

		String[] params = refferalString.split("&");

		installInfo = new InstallInfo();
		installInfo.installTime = instant.withZone(DateTimeZone.UTC).toString("yyyy-MM-dd HH:mm:ss" );
		if (verboseLogging )
			Log.d( "TR@CK_Attribution", "Set install time " + installInfo.installTime );

		installInfo.packageName = context.getPackageName();
		PackageInfo info;
		// Version stays 0 if the package lookup fails; API 28 and later uses the long version
		// code.
		long version = 0;
		try
		{
			info = context.getPackageManager().getPackageInfo( context.getPackageName(), 0);
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P )
				version = info.getLongVersionCode();
			else
				version = info.versionCode;
		}
		catch ( PackageManager.NameNotFoundException exc)
		{
		}
		installInfo.appVersion = Long.toString( version );

		Hashtable parsedParams = new Hashtable();

		for ( String param : params )
		{
			// Pairs without '=' are skipped; split with limit 2 keeps any later '=' in the value,
			// e.g. a=b=c gives name a and value b=c.
			if ( param.isEmpty() || !param.contains( "=" ) )
				continue;

			String[] paramParts = param.split("=", 2 );
			String name = paramParts[ 0 ];
			String value = paramParts[ 1 ];
			switch ( name )
			{
				case "tid": installInfo.clickId = value; break;
				case "country": installInfo.country = value; break;
				case "currency": installInfo.currency = value; break;
				case "source": installInfo.source = value; break;
				case "network": installInfo.network = value; break;
				case "sub": installInfo.subId = value; break;
				case "ad_params":
				{
					Log.d( "TR@CK_Attribution", "Raw ad params " + value );
					// URL-safe Base64 back to the standard alphabet, then restore the padding
					value = value.replace('-', '+');
					value = value.replace('_', '/');

					// Restores padding to a multiple of 4: length 10 gives 3 - 13 % 4 = 2, length
					// 11 gives 1, length 12 gives 0.
					int padCount = 3 - (value.length() + 3) % 4;
					if (padCount > 0 )
						value = value + String.format( Locale.US, "%0" + padCount + "d", 0 ).replace( "0", "=" );

					Log.d( "TR@CK_Attribution", "Urldecoded ad params " + value );

					// Uses its own passphrase, separate from the one for the bundled ad unit
					// asset.
					AesDecryptor decryptor = new AesDecryptor( "AD_PARAMS_PASSPHRASE" );
					String adParamsString = decryptor.decrypt(value);

					Log.d( "TR@CK_Attribution", "Read ad params " + adParamsString );

					Gson gson1 = new Gson();
					try
					{
						// A JSON parse failure leaves adParams at its earlier value, which may be
						// null.
						adParams = gson1.fromJson(adParamsString, AdParams.class);
					}
					catch ( JsonSyntaxException exc)
					{
						Log.d( "TR@CK_Attribution", "Ad params parse exception: " + exc.getMessage() );
					}

					if (adParams != null)
					{
						// The decrypted JSON is stored whenever adParams is non-null after the
						// parse, for loadAdParams to read later.
						prefsEditor.putString( "AdParams", adParamsString );
						// The getters fall back to default ids, so join is never given null.
						Log.d( "TR@CK_Attribution", "Parsed interstitials " + TextUtils.join( ",", adParams.getInterstitialIds( context ) ) );
						Log.d( "TR@CK_Attribution", "Parsed banners " + TextUtils.join( ",", adParams.getBannerIds( context ) ) );
						Log.d( "TR@CK_Attribution", "Parsed big banners " + TextUtils.join( ",", adParams.getBigBannerIds( context ) ) );
					}
					break;
				}
			}

			// Only ad_params is left out of the listener map; every other name, recognised or not,
			// goes in.
			if ( !name.equals( "ad_params" ) )
			{
				Log.d( "TR@CK_Attribution", "Parsed  " + name + " = " + value );
				parsedParams.put( name, value );
			}
		}

		prefsEditor.putString( "InstallInfo", new Gson().toJson( installInfo ) );
		prefsEditor.putString( "ParsedParams", new Gson().toJson( parsedParams ) );

		prefsEditor.commit();

		registerInstall( context );

		EventTracker.setUserProperties( context );
	}

	/**
	 * Overwrites the whole pending batch with a synchronous commit under the tracker lock.
	 */
	public final void saveAppActions( ActionBatch appActions )
	{
		synchronized ( this )
		{
			Gson gson = new Gson();
			String jsonString = gson.toJson( appActions );

			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putString( "AppActions", jsonString );
			prefsEditor.commit();
		}
	}

	/**
	 * Reports to the static listener in SmartManager and only logs when none is set. On success it
	 * passes the raw referrer and the stored parsed map, or an empty map if no referrer has been
	 * handled yet.
	 */
	public final void notifyReferrer( boolean isSuccess, int errorCode )
	{
		Gson gson;

		if ( SmartManager.installReferrerListener == null )
		{
			Log.d( "TR@CK_Attribution", "InstallReferrerListener is empty during notification call" );
			return;
		}

		if ( !isSuccess )
			SmartManager.installReferrerListener.onReferrerFailed( errorCode );
		else
		{
			Hashtable parsedParams = new Hashtable();
			String jsonString = prefs.getString( "ParsedParams", null );
			if (jsonString != null)
			{
				gson = new Gson();
				parsedParams = gson.fromJson(jsonString, new TypeToken<Hashtable<String, String>>(){}.getType() );
			}
			SmartManager.installReferrerListener.onReferrerReady( prefs.getString( "referrer", null ), parsedParams );
		}
	}

	/**
	 * Returns the stored pending batch, or a new empty batch seeded from install info. It relies
	 * on loadInstallInfo(true) never returning null.
	 */
	public final ActionBatch loadAppActions()
	{
		synchronized ( this )
		{
			String jsonString = prefs.getString( "AppActions", null );
			if (jsonString != null && !jsonString.isEmpty())
			{
				try
				{
					// A stored batch is returned without refreshing its install fields; the
					// senders call copyFrom before posting.
					return new Gson().fromJson(jsonString, ActionBatch.class);
				}
				catch (Exception exc )
				{
					if (verboseLogging)
						Log.d( "TR@CK_Attribution", "Error during app actions load: " + exc.getMessage() );
				}
			}

			if ( verboseLogging )
				Log.d( "TR@CK_Attribution", "Filling default app actions structure" );
			InstallInfo appInstallInfo = loadInstallInfo( true );
			if ( !appInstallInfo.hasClickId() && verboseLogging )
				Log.d("TR@CK_Attribution", "Install info is empty or invalid - using default app actions");
			ActionBatch appActions = new ActionBatch();
			appActions.copyFrom( appInstallInfo );
			appActions.actions = new ArrayList<>();

			return appActions;
		}
	}

	/**
	 * Posts one batch at a time; a call made while a request is in flight returns at once and
	 * leaves its actions in storage for a later send.
	 */
	public final void sendAppActions( final ActionBatch appActions )
	{
		synchronized( this )
		{
			if (sendingActions)
				return;

			sendingActions = true;

			Log.d( "TR@CK_Attribution", "Send pending app actions #1 " + appActions.actions.size() );

			Call<ResponseBody> loader = api.registerActions( appActions );
			final AttributionTracker tracker = this;
			loader.enqueue(new Callback<ResponseBody>()
			{
				@Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
				{
					ActionBatch newAppActions = null;

					synchronized ( tracker )
					{
						String jsonString = null;

						ResponseBody body = response.body();
						if (body == null)
							Log.d( "TR@CK_Attribution", "Ad views registration error - no response" );
						else
						{
							try
							{
								jsonString = body.string();
								RegistrationResponse regResponse = new Gson().fromJson(jsonString, RegistrationResponse.class);
								if (regResponse != null)
								{
									if (regResponse.errorCode == 0)
									{
										Log.d("TR@CK_Attribution", "Ad views registration done");

										// Re-reads storage rather than reusing the sent batch, so
										// actions added during the request survive; only entries
										// matched by contains() against the sent list are dropped.
										newAppActions = loadAppActions();
										// Walks backwards so that removing by index does not skip
										// the next element.
										for ( int i = newAppActions.actions.size() - 1; i >= 0; i-- )
										{
											if ( appActions.actions.contains( newAppActions.actions.get( i ) ) )
												newAppActions.actions.remove( i );
										}
										saveAppActions( newAppActions );
									}
									else
										Log.d("TR@CK_Attribution", "Ad views registration error #" + regResponse.errorCode + ": " + regResponse.errorMessage);
								}
								else
									Log.d( "TR@CK_Attribution", "Ad views registration invalid response: " + jsonString );
							}
							catch ( Exception exc )
							{
								Log.d( "TR@CK_Attribution", "Error during ad views response processing: " + exc.getMessage() + ", reponse: " + (jsonString == null ? "<empty>" : jsonString) );
							}
						}

						// Cleared on every onResponse path, success or error, before any follow-up
						// send.
						sendingActions = false;
					}

					// Runs after sendingActions is cleared, so the follow-up send is not turned
					// away.
					if ( newAppActions != null && newAppActions.actions.size() > 0 )
					{
						newAppActions.copyFrom( installInfo );

						Log.d("TR@CK_Attribution", "Send pending ad views #2 " + newAppActions.actions.size());

						sendAppActions(newAppActions);
					}
				}

				@Override public void onFailure(Call<ResponseBody> call, Throwable t)
				{
					Log.d( "TR@CK_Attribution", "Ad views registration failed: " + t.getMessage() );
					// The batch stays in storage and is not retried here; a later trackAppAction
					// sends it.
					sendingActions = false;
				}
			});
		}
	}
}
