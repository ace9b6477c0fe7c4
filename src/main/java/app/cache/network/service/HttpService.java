package app.cache.network.service;

import app.data.model.dto.VersionResponse;

import java.util.Map;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The app server's own calls: start-up config, update check and feedback.
 */
public interface HttpService {

    /** Start-up config: one value per key (language, update, base_url, api_key). */
    @GET("config")
    Call<JsonObject> config();

    @FormUrlEncoded
    @POST
    Call<VersionResponse> checkUpdate(@Url String url, @FieldMap Map<String, String> params);

    /**
     * The path is relative to the base URL; the two values go as the form fields suggest and
     * contact.
     */
    @FormUrlEncoded
    @POST("feedback")
    Call<ResponseBody> sendFeedback(@Field("suggest") String suggest, @Field("contact") String contact);
}
