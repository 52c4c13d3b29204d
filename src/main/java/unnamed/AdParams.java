/*
 * Loads a map of ad unit id lists from an encrypted bundled asset and serves interstitial, banner
 * and big banner id lists from it. The map is static and shared by every instance. Each getter
 * calls loadAdUnits first, which returns at once when the map is already set; after a failed load
 * the map stays null and the next getter tries again. A missing key or map falls back to a single
 * fixed id.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class AdParams
{
	/**
	 * Keys read by this code are "i", "b" and "bb"; the field stays null until a load yields a
	 * map.
	 */
	public static HashMap<String, String[]> adUnits = null;

	public static void loadAdUnits( Context context )
	{
		if (adUnits != null)
			return;

		String encryptedAdParams;
		InputStream is;
		int size;
		try
		{
		is = context.getAssets().open("as.txt");
		// The whole asset is read in a single call into a buffer sized by available().
		size = is.available();
		byte[] buffer = new byte[ size ];
		is.read( buffer );
		is.close();

		encryptedAdParams = new String(buffer, "UTF-8");
		}
		catch ( IOException exc )
		{
			exc.printStackTrace();
			// A null text makes decrypt log and return null, so the parse below yields no map.
			encryptedAdParams = null;
		}

		AesDecryptor decryptor = new AesDecryptor("AD_UNITS_PASSPHRASE");
		String adParamsString = decryptor.decrypt(encryptedAdParams);

		Gson gson = new Gson();
		try
		{
			// Expects a JSON object whose values are string arrays; a null input string gives a
			// null map.
			adUnits = gson.fromJson(adParamsString, new TypeToken<HashMap<String, String[]>>(){}.getType());
		}
		catch ( JsonSyntaxException exc)
		{
			Log.d( "TR@CK_Settings", "Ad params parse exception: " + exc.getMessage() );
		}

		if ( adUnits == null || !adUnits.containsKey( "i" ) )
			Log.d( "TR@CK_Settings", "Can not init pub id" );
		else
		{
			String[] interstitialElements = adUnits.get("i")[0].split("/");
			String finalPubId = interstitialElements[ 0 ];
		}
	}

	public String[] getInterstitialIds( Context context )
	{
		loadAdUnits( context );
		String[] result = adUnits == null ? null : adUnits.get( "i" );
		// The result is never null, because a missing map or key returns the one-element default.
		return result != null ? result : new String[]{ "ca-app-pub-3940256099942544/1033173712"};
	}

	public boolean hasMultipleInterstitialIds( Context context )
	{
		String[] interstitialIds = getInterstitialIds(context);
		// True when the first id holds '|' separators, e.g. "a|b" splits into 2 parts.
		return interstitialIds[0].split( "\\|" ).length > 1;
	}

	public String[] getBannerIds( Context context )
	{
		loadAdUnits( context );
		String[] result = adUnits == null ? null : adUnits.get( "b" );
		return result != null ? result : new String[]{ "ca-app-pub-3940256099942544/6300978111"};
	}

	public String[] getBigBannerIds( Context context )
	{
		loadAdUnits( context );
		String[] result = adUnits == null ? null : adUnits.get( "bb" );
		return result != null ? result : new String[]{ "ca-app-pub-3940256099942544/6300978111"};
	}
}
