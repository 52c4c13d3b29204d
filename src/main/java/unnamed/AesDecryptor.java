/*
 * Decrypts Base64 text with AES-CBC and PKCS5 padding under a key derived from a passphrase with
 * PBKDF2-HMAC-SHA1, using 1000 iterations, a 256-bit key and a fixed salt. The constructor derives
 * the key once. decrypt decodes the Base64 and hands the bytes to decryptBytes, which splits off
 * the IV and runs the cipher. A failure at any step is logged and returned as null rather than
 * thrown.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor
{
	//	---------------------------------------------------------------------------
	//	Fields
	//	---------------------------------------------------------------------------

	public SecretKeySpec key;

	//	---------------------------------------------------------------------------
	//	Constructor
	//	---------------------------------------------------------------------------

	public AesDecryptor( String passPhrase )
	{
		// If derivation fails, key stays null, and every later decrypt fails at cipher init and
		// returns null.
		try	{	key = deriveKey( passPhrase );	}
		catch ( Exception e )	{	e.printStackTrace();	}
	}

	//	---------------------------------------------------------------------------
	//	Public methods
	//	---------------------------------------------------------------------------

	public String decrypt( String data )
	{
		try
		{
			byte[] result = Base64.decode(data, Base64.NO_WRAP );
			byte[] messageBody = decryptBytes(result);
			// Bytes are decoded with the platform default charset.
			return new String( messageBody );
		}
		catch (Exception e)
		{
			Log.d("InstallTracker", "Error while decrypting: " + e.toString());
		}

		return null;
	}

	// Input layout: little-endian IV length, IV bytes, cipher text
	public byte[] decryptBytes( byte[] dataBytes)
	{
		try
		{
			ByteBuffer buffer = ByteBuffer.wrap( dataBytes );
			buffer.order( ByteOrder.LITTLE_ENDIAN );

			// The length is a 4-byte little-endian int, e.g. bytes 10 00 00 00 give a 16-byte IV.
			int ivSize = buffer.getInt();
			byte[] iv = new byte[ivSize];
			buffer.get( iv );

			// Everything after the 4-byte length and the IV is cipher text; a length that does not
			// fit the data throws here, and the catch turns that into null.
			byte[] inputData = new byte[dataBytes.length - 4 - ivSize];
			buffer.get( inputData );

			final IvParameterSpec ivSpec = new IvParameterSpec(iv);

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
			// doFinal checks and strips the PKCS5 padding, and a padding mismatch throws and
			// yields null.
			byte[] result = cipher.doFinal(inputData);

			return result;
		}
		catch (Exception e)
		{
			Log.d("InstallTracker", "Error while decrypting: " + e.toString());
		}

		return null;
	}

	public final SecretKeySpec deriveKey( String password ) throws NoSuchAlgorithmException, InvalidKeySpecException
	{
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		// The salt is a fixed constant, so the same passphrase always gives the same key.
		PBEKeySpec keySpec = new PBEKeySpec( password.toCharArray(), Base64.decode( "REPLACE_WITH_BASE64_SALT", Base64.NO_WRAP ), 1000, 256 );
		SecretKey secretKey = keyFactory.generateSecret(keySpec);
		byte[] keyBytes = secretKey.getEncoded();
		return new SecretKeySpec( keyBytes, "AES" );
	}
}
