package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import org.fentavik.tracking.EventTracker;

public class AdvertisingIdLoader
{
	/**
	 * One shared AsyncTask instance; an AsyncTask can run only once, so a second execute throws.
	 */
	public static AsyncTask<Context, Void, String> advertisingIdTask = new AsyncTask<Context, Void, String>()
	{
		@Override public String doInBackground(Context... params)
		{
			Context context = params[ 0 ];

			String id = null;
			Log.d( "TR@CK_AdvId", "Requesting advertising ID..." );

			AdvertisingIdClient.Info adInfo = null;
			try
			{
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			}
			catch ( GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException exc) { exc.printStackTrace(); }
			catch ( Exception exc ) { exc.printStackTrace(); }

			try
			{
				// If the lookup failed, adInfo is null and this throws; the catch leaves id as
				// null.
				id = adInfo.getId();
			}
			catch ( Exception exc ) { exc.printStackTrace(); }

			advertisingId = id;
			// loaded is set even when no ID was found, so callers cannot tell a failure from a
			// finished lookup. It is set after the ID, and is volatile, so a reader that sees it
			// set also sees the ID.
			loaded = true;

			Log.d("TR@CK_AdvId", "Advertising ID loaded");
			// Runs on the background thread, after advertisingId is set.
			EventTracker.setUserProperties(context);

			return id;
		}

		@Override public void onPostExecute(String s )
		{
		}
	};


	public static String advertisingId = null;
	public static volatile boolean loaded = false;
}
