package app.cache.network;

import android.text.TextUtils;

import app.cache.config.DownloadConfig;
import app.cache.network.listener.UrlListListener;

import com.blankj.utilcode.util.RegexUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

import java.util.List;

/**
 * Turns a raw response body into a URL list for a UrlListListener. Every outcome, including an
 * exception while reading the body, ends in a listener call.
 */
public final class UrlListCallback implements Callback<ResponseBody> {
    public final UrlListListener listener;

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            // A failed response, a null body or an empty body all fall through to onEmpty below.
            if (response.isSuccessful() && response.body() != null) {
                String content = response.body().string();
                if (!TextUtils.isEmpty(content)) {
                    // The list is parsed out of the body using DownloadConfig.languageListKey.
                    List<String> urls = RegexUtils.getMatches(DownloadConfig.languageListKey, content);
                    // A null or zero-size result is reported as empty, not as success.
                    if (urls != null && urls.size() > 0) {
                        if (listener != null) {
                            listener.onSuccess(urls);
                        }
                    } else if (listener != null) {
                        listener.onEmpty();
                    }
                    // Returning here keeps onEmpty from being called a second time below.
                    return;
                }
            }
            if (listener != null) {
                listener.onEmpty();
            }
        } catch (Exception e) {
            // An exception while reading the body is printed and reported as empty.
            e.printStackTrace();
            if (listener != null) {
                listener.onEmpty();
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (listener != null) {
            listener.onEmpty();
        }
    }

    public UrlListCallback(UrlListListener listener) {
        this.listener = listener;
    }
}
