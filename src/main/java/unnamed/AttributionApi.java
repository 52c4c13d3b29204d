package unnamed;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;

/**
 * Retrofit endpoints relative to the base URL set in AttributionTracker.
 */
public interface AttributionApi
{
    @y.y.l("Install.php")
    Call<ResponseBody> registerInstall(@Body InstallInfo installInfo );
	@y.y.l("RegisterActions.php")
	Call<ResponseBody> registerActions(@Body ActionBatch actions );
}
