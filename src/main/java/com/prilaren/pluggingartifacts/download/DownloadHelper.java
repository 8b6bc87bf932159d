/*
 * Downloads files over HTTP through one shared OkHttp client and tracks each download in progress
 * in a map keyed by URL. download enqueues the request and handles the response on a callback
 * thread. syncDownload does the same work on the calling thread and returns an error message, or
 * null. Both write the body to a sibling temp file, report progress per chunk through the task,
 * then rename the temp file onto the target. Each shown end path removes the URL's entry, so a
 * later call can start that URL again, and getFileState and isFail read the same map.
 */
package com.prilaren.pluggingartifacts.download;

import com.prilaren.xefx.util.download.DownloadState;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadHelper {

    private static final String TAG = "DownloadHelper";

    /**
     * Keyed by URL. Entries are removed when a download ends, whether it succeeds or fails, so the
     * map holds only downloads still running.
     */
    private Map<String, DownloadTask> taskMap;
    private OkHttpClient client;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static DownloadHelper instance = new DownloadHelper();

    public static DownloadHelper getInstance() {
        return instance;
    }

    private DownloadHelper() {
        taskMap = new ConcurrentHashMap<>();
        // One client is shared by every download, and connect, read and write each time out after
        // 120 seconds.
        client = new OkHttpClient.Builder().connectTimeout(120L, TimeUnit.SECONDS).readTimeout(120L, TimeUnit.SECONDS).writeTimeout(120L, TimeUnit.SECONDS).build();
    }

    /**
     * An absent URL reads as FAIL. Since entries are removed when a download ends, that covers
     * both URLs never started and URLs already finished.
     */
    public DownloadState getFileState(String url) {
        DownloadTask task = taskMap.get(url);
        return task == null ? DownloadState.FAIL : task.state;
    }

    public void download(final DownloadTask task) {
        Request request;
        // Locking the map makes the lookup and insert a single step, so two callers for the same
        // URL cannot both start a request; ConcurrentHashMap alone would not make that pair
        // atomic.
        synchronized (taskMap) {
            DownloadTask oldTask = taskMap.get(task.url);
            // A duplicate request for a URL already in progress starts nothing; the caller's task
            // only copies the old task's current state and gets no later progress or completion
            // from this helper.
            if (oldTask != null && oldTask.state != DownloadState.FAIL) {
                task.state = oldTask.state;
                return;
            }

            request = new Request.Builder()
                    .url(task.url)
                    .tag(task.url)
                    .build();
            // Registered before the call is enqueued, so a call for the same URL arriving right
            // after sees it.
            taskMap.put(task.url, task);
            task.state = DownloadState.ING;
        }

        // enqueue returns at once, and both callbacks run on an OkHttp worker thread, not on the
        // caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                String msg = "下载文件失败: " + task.url;
                Log.e(TAG, msg);

                task.fail(msg);
                // Removing the entry lets a later download call for this URL start afresh.
                taskMap.remove(task.url);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //写文件
                Log.e(TAG, "下载成功，正在写入");
                InputStream is = null;
                FileOutputStream fos = null;
                // Bytes go to a path formed by appending "temp" to the target path, e.g. a.apk
                // becomes a.apktemp, so a partial body never sits under the final name.
                File tempFile = new File(task.file + "temp");
                // A leftover temp file from an earlier interrupted run is cleared before writing
                // starts.
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                try {
                    // contentLength is -1 when the server sends no length, and the total is set
                    // even when the status code turns out to be an error.
                    task.setTotalSize(response.body().contentLength());
                    if (response.isSuccessful()) {
                        //获取输入流对象
                        is = response.body().byteStream();
                        //根据保存路径和文件名，生成一个空的文件
                        fos = new FileOutputStream(tempFile);
                        // Progress is reported once per read; e.g. a 5000-byte body read in full
                        // buffers gives updates of 2048, 2048 and 904.
                        byte[] bys = new byte[2048];
                        int len;
                        // 边读边写
                        while ((len = is.read(bys)) != -1) {
                            fos.write(bys, 0, len);
                            task.updateProgress(len);
                        }
                        fos.flush();      // 从内存写到文件
                        is.close();
                        fos.close();
                        // 成功后再改名
                        tempFile.renameTo(task.file);

                        task.updateProgress(len);
                    } else {
                        // Any non-2xx status takes this branch, not only 404, and closing the body
                        // frees the connection.
                        response.body().close();
                        String msg = "404 not found---" + task.url;
                        Log.e(TAG, msg);

                        task.fail(msg);
                        taskMap.remove(task.url);
                        return;
                    }
                } catch (IOException e) {
                    String msg = "写文件失败: " + task.file.getName();
                    Log.e(TAG, msg);
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e1) {
                        msg = "关闭流失败: " + task.file.getName();
                        Log.e(TAG, msg);
                    }
                    task.fail(msg);
                }

                // Reached after success and after a write error; the bad-status branch removes the
                // entry and returns on its own.
                taskMap.remove(task.url);

            }


        });
    }

    /**
     * Blocks the calling thread until the file is written or the download fails, so Android does
     * not allow it on the main thread. Returns null on success and also when the URL is already in
     * progress; otherwise returns the message that was also passed to task.fail.
     */
    public String syncDownload(final DownloadTask task) {

        Request request;
        synchronized (taskMap) {
            DownloadTask oldTask = taskMap.get(task.url);
            if (oldTask != null && oldTask.state != DownloadState.FAIL) {
                return null;
            }

            // Unlike download, this request carries no tag.
            request = new Request.Builder()
                    .url(task.url)
                    .build();
            taskMap.put(task.url, task);
            task.state = DownloadState.ING;
        }

        Response response;
        try {
            // execute blocks until the response headers arrive; connection or timeout errors
            // surface as IOException.
            response = client.newCall(request).execute();
            if (response == null) {
                String msg = "response为空: " + task.file.getName();
                Log.e(TAG, msg);
                task.fail(msg);
                taskMap.remove(task.url);
                return msg;
            }
        } catch (IOException e) {
            String msg = "下载错误: " + task.file.getName();
            Log.e(TAG, msg);
            task.fail(msg);
            taskMap.remove(task.url);
            return msg;
        }
        //写文件
        InputStream is = null;
        FileOutputStream fos = null;
        File tempFile = new File(task.file + "temp");
        if (tempFile.exists()) {
            tempFile.delete();
        }
        try {
            task.setTotalSize(response.body().contentLength());
            if (response.isSuccessful()) {
                //获取输入流对象
                is = response.body().byteStream();
                //根据保存路径和文件名，生成一个空的文件
                fos = new FileOutputStream(tempFile);
                byte[] bys = new byte[2048];
                int len;
                // 边读边写
                while ((len = is.read(bys)) != -1) {
                    fos.write(bys, 0, len);
                    task.updateProgress(len);
                }
                fos.flush();      // 从内存写到文件
                is.close();
                fos.close();

                // The target file only receives the body after both streams have closed.
                tempFile.renameTo(task.file);
            } else {
                response.body().close();
                String msg = "404 not found---" + task.url;
                Log.e(TAG, msg);

                task.fail(msg);
                taskMap.remove(task.url);
                return msg;
            }
        } catch (IOException e) {
            e.printStackTrace();
            String msg = "写文件失败: " + task.file.getName();
            Log.e(TAG, msg);
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e1) {
                msg = "关闭流失败: " + task.file.getName();
                Log.e(TAG, msg);
            }
            // Unlike the asynchronous path, this catch removes the entry and returns the message
            // itself.
            task.fail(msg);
            taskMap.remove(task.url);
            return msg;
        }

        // Only a fully written download reaches this point.
        taskMap.remove(task.url);

        return null;
    }

    /**
     * True when no entry exists or its state is FAIL, so it agrees with getFileState(url) == FAIL.
     */
    public boolean isFail(String url) {
        DownloadTask task = taskMap.get(url);
        return !(task != null && task.state != DownloadState.FAIL);
    }
}
