/*
 * Handles the server reply to an install registration made through Retrofit: the body is read as
 * text and parsed with Gson into a RegistrationResponse, and only error code 0 records success by
 * setting InstallRegistered in the owner's shared preferences. Any other outcome, such as no body,
 * empty or unparseable JSON, a nonzero code or a transport failure, is only logged and leaves the
 * flag unchanged.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InstallRegistrationCallback implements Callback<ResponseBody> {
    public final AttributionTracker owner;

    public InstallRegistrationCallback(AttributionTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        ResponseBody res = response.body();
        if (res == null) {
            String err = "Install registration error - no response";
            Log.d("TR@CK_Attribution", err);
        } else {
            // txt starts null so the catch can tell whether the body was read before the failure.
            String txt = null;
            try {
                txt = res.string();
                Gson mapper = new Gson();
                RegistrationResponse regResponse = mapper.fromJson(txt, RegistrationResponse.class);
                if (regResponse != null) {

                    // A reply without the ec key leaves errorCode at 0, so it counts as success.
                    if (regResponse.errorCode == 0) {
                        Log.d("TR@CK_Attribution", "Install registration done " + txt);

                        SharedPreferences.Editor editor = owner.prefs.edit();
                        editor.putBoolean("InstallRegistered", true);
                        // apply writes to disk asynchronously, while the new value is visible in
                        // memory at once.
                        editor.apply();
                    } else {
                        String err = "Install registration error #" + regResponse.errorCode + ": "
                                + regResponse.errorMessage;
                        Log.d("TR@CK_Attribution", err);
                    }
                } else {
                    String err = "Install registration invalid response: " + txt;
                    Log.d("TR@CK_Attribution", err);
                }
            } catch (Exception exc) {
                String err = "Error during install registration response processing: "
                        + exc.getMessage() + ", reponse: " + (txt == null ? "<empty>" : txt);
                Log.d("TR@CK_Attribution", err);
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        String err = "Install registration failed: " + t.getMessage();
        Log.d("TR@CK_Attribution", err);
    }
}
