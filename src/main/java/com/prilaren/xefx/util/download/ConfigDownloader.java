/*
 * Fetches a config file's text asynchronously with the shared OkHttp client. On every failure path
 * the URL is reported to ResourceUrlBuilder before the callback gets null.
 */
package com.prilaren.xefx.util.download;

import com.prilaren.resource.ResourceUrlBuilder;
import com.prilaren.xefx.util.http.HttpClientHolder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a small config file as text.
 */
public class ConfigDownloader {

    public interface ConfigCallback {
        /** body is null when the request fails; called on OkHttp's thread. */
        void onResult(String body);
    }

    public static void download(final String url, final ConfigCallback callback) {
        Request request = new Request.Builder().url(url).build();
        HttpClientHolder.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ResourceUrlBuilder.getInstance().onDownloadError(url);
                callback.onResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = null;
                try {
                    // A non-2xx status or a missing body counts as a failure, the same as a
                    // network error.
                    if (response.isSuccessful() && response.body() != null) {
                        body = response.body().string();
                    } else {
                        ResourceUrlBuilder.getInstance().onDownloadError(url);
                    }
                } catch (IOException e) {
                    ResourceUrlBuilder.getInstance().onDownloadError(url);
                } finally {
                    // The response is closed before the callback runs, whether reading worked or
                    // not; by then the body text is already held in a string.
                    response.close();
                }
                callback.onResult(body);
            }
        });
    }
}
