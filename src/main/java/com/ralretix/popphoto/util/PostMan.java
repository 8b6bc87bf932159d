/*
 * Static helpers that send HTTP requests through OkHttp, each building a fresh client and
 * enqueueing the call so it runs asynchronously. Results arrive on OkHttp's background thread, not
 * the caller's. postJSON, upload and download report through a Consumer that gets a string on
 * success and null on failure, while asynPostEncrypt passes the raw Callback to OkHttp. download
 * builds its request through buildRequest; the others build theirs inline.
 */
package com.ralretix.popphoto.util;

import android.util.Log;

import androidx.core.util.Consumer;

import com.prilaren.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PostMan {
    private static final String TAG = "PostMan";

    /**
     * Sends enString as the single multipart form field "data"; the caller's Callback handles both
     * outcomes and must close the response.
     */
    public static void asynPostEncrypt(String url, String enString, Callback callback) {
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("data", enString)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(callback);
    }

    public static void postJSON(String url, Map<String, Object> params, Consumer<String> callback) {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        // org.json rejects some values, such as NaN or infinite numbers; the exception leaves the
        // loop, so later entries are skipped and the partly built object is still sent.
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient client = new OkHttpClient();
        // String.valueOf yields the object's compact JSON text, e.g. {"a":1} for a one-entry map.
        RequestBody requestBody = RequestBody.create(mediaType, String.valueOf(json));

        Request request = new Request.Builder()
                .url(url).addHeader("X-Auth-Token", "")
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: ", e);
                callback.accept(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as text, which consumes it.
                String responseStr = response.body().string();
                try {
                    // Only a body that parses as a JSON object is passed on, re-serialised by
                    // toString; any other text, arrays included, yields null.
                    JSONObject obj = new JSONObject(responseStr);
                    callback.accept(obj.toString());
                } catch (JSONException e) {
                    Log.e(TAG, "onResponse: ", e);
                    callback.accept(null);
                }
            }
        });
    }

    /**
     * Sends the file as multipart part "file" under its own name; OkHttp reads it when the request
     * is written, so it must still exist then.
     */
    public static void upload(String url, File file, Consumer<String> callback) {
        OkHttpClient client = new OkHttpClient();
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .build();
        Request request = new Request.Builder()
                .header("X-Auth-Token", "YOUR_AUTH_TOKEN")
                .url(url)
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: ", e);
                callback.accept(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                try {
                    // Same JSON-object check as postJSON.
                    JSONObject obj = new JSONObject(responseStr);
                    callback.accept(obj.toString());
                } catch (JSONException e) {
                    Log.e(TAG, "onResponse: ", e);
                    callback.accept(null);
                }
            }
        });
    }

    /**
     * Builds a GET request (the builder's default) with each extra header added; addHeader keeps
     * duplicates rather than replacing, and a null map adds none.
     */
    private static Request buildRequest(String url, Map<String, String> extraHeaders) {
        Request.Builder builder = new Request.Builder().url(url);
        builder = builder.url(url);
        if (extraHeaders != null) {
            for (Map.Entry<String, String> stringStringEntry : extraHeaders.entrySet()) {
                builder = builder.addHeader(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * Fetches url, writes the body to filePath and passes filePath to the callback; failures yield
     * null.
     */
    public static void download(String url, String filePath, Consumer<String> callback) {
        Request request = buildRequest(url, new HashMap<>());
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: ", e);
                callback.accept(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    int code = response.code();
                    // On a non-2xx status nothing is written and the callback receives null.
                    if (code >= 200 && code < 300) {
                        File file = FileUtils.createFile(filePath);
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            // bytes() loads the whole body into memory before writing, so a large
                            // file needs that much heap.
                            byte[] bytes = response.body().bytes();
                            fos.write(bytes, 0, bytes.length);
                        } finally {
                            // Closes the stream even when reading or writing throws; that
                            // exception then reaches the outer catch.
                            fos.close();
                        }
                        callback.accept(filePath);
                    } else {
                        callback.accept(null);
                    }
                    response.close();
                } catch (Exception e) {
                    Log.e(TAG, "onResponse: ", e);
                    callback.accept(null);
                }
            }
        });
    }
}
