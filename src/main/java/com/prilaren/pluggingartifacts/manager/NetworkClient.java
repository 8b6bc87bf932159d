/*
 * Sends GET requests through the shared OkHttp client from HttpClientHolder and reports each
 * outcome to a caller-supplied Callback. Success passes the body text. A transport failure, an
 * unreadable body or a non-2xx status passes an ErrorType with a message. One eagerly created
 * instance reuses the same client for every request.
 */
package com.prilaren.pluggingartifacts.manager;

import com.prilaren.feedback.http.ErrorType;
import com.prilaren.xefx.util.http.HttpClientHolder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetworkClient {
    private static NetworkClient INSTANCE = new NetworkClient();
    private OkHttpClient client;


    public static NetworkClient getInstance() {
        return INSTANCE;
    }

    private NetworkClient() {
        initClient();
    }

    public void request(String url, final Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // enqueue runs the call asynchronously, so both callback methods fire on OkHttp's worker
        // thread, not the caller's thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(ErrorType.RequestError, "请求失败!!!");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // isSuccessful means a 2xx status. If such a response has a null body, neither
                // callback method is invoked.
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        if (body != null) {
                            // string() reads the whole body into memory and closes it. A read
                            // failure lands in the catch below and is reported as a parse error.
                            callback.onSuccess(body.string());
                        }
                    } catch (IOException e) {
                        callback.onError(ErrorType.ResponseParseError, "响应解析失败");
                    }
                } else {
                    response.close();
                    callback.onError(ErrorType.ResponseError, response.message());
                }
            }
        });
    }

    private void initClient() {
        if (client == null) {
            client = HttpClientHolder.getClient();
        }
    }

    /**
     * Each request reports to exactly one of these methods, except for the null-body case above.
     * onSuccess receives the raw body text as-is.
     */
    public interface Callback {
        void onSuccess(String json);

        void onError(ErrorType errorCode, String errorMsg);
    }
}
