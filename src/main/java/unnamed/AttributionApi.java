/*
 * Declares two Retrofit POST endpoints that send install info and a batch of recorded actions as
 * JSON bodies.
 */
package unnamed;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AttributionApi
{
    @POST("Install.php")
    Call<ResponseBody> registerInstall(@Body InstallInfo installInfo );
	@POST("RegisterActions.php")
	Call<ResponseBody> registerActions(@Body ActionBatch actions );
}
