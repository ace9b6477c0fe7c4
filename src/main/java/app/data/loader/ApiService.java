/*
 * Declares the content server's endpoints as Retrofit GET calls with query parameters; DataLoader
 * builds the implementation against its baseUrl and chooses the callback for each. Retrofit leaves
 * a query parameter out of the URL when its argument is null.
 */
package app.data.loader;

import app.data.model.VideoDetail;
import app.data.model.dto.FeedPageResponse;
import app.data.model.dto.FeedResponse;
import app.data.model.dto.FeedResponseLegacy;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The content server's calls, made through Retrofit by DataLoader.
 */
public interface ApiService {

    /**
     * minCursor and maxCursor bound the page; DataLoader.loadFeedPage notes how their empty values
     * are read.
     */
    @GET("feed")
    Call<FeedPageResponse> feed(@Query("typeName") String typeName, @Query("typeCode") String typeCode,
                                @Query("minCursor") String minCursor, @Query("maxCursor") String maxCursor);

    @GET("search")
    Call<FeedPageResponse> search(@Query("typeCode") String typeCode, @Query("cursor") String cursor,
                                  @Query("keyword") String keyword);

    /** Plain text; the entries are cut out of it by DownloadConfig.languageListKey. */
    @GET("suggest")
    Call<ResponseBody> suggestions(@Query("q") String text);

    /**
     * extra carries the JSON that DataLoader.parseVideo makes from its extra object; a null extra
     * drops the parameter.
     */
    @GET("parse")
    Call<VideoDetail> parse(@Query("url") String pageUrl, @Query("key") String configKey, @Query("extra") String extra);

    @GET("channel/info")
    Call<FeedResponse> channelInfo(@Query("channelId") String channelId, @Query("channelName") String channelName);

    @GET("channel/videos")
    Call<FeedResponseLegacy> channelVideos(@Query("cursor") String cursor, @Query("uid") String uid,
                                           @Query("extra") String extra);

    @GET("related")
    Call<FeedPageResponse> related(@Query("typeCode") String typeCode, @Query("cursor") String cursor,
                                   @Query("title") String title, @Query("videoId") String videoId);
}
