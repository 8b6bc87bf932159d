/*
 * Singleton that downloads files with one OkHttp client using 120-second timeouts. In-flight tasks
 * are kept by URL, so a repeat request for a URL whose task has not failed copies that task's
 * state and starts nothing. The body is streamed to a sibling file ending in "temp", then renamed
 * onto the target. Callbacks remove the task from the map when they end, on failure, on a
 * non-success status and after writing, so getState then reports FAIL. Listener downloads use
 * ListenerTask, which reports to the listener instead of posting events.
 */
package com.prilaren.xefx.util.download;

import android.util.Log;

import com.prilaren.pluggingartifacts.download.DownloadTask;
import com.prilaren.resource.ResourceUrlBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {
    private static DownloadManager instance = new DownloadManager();
    private Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .build();

    public static DownloadManager getInstance() {
        return instance;
    }

    private DownloadManager() {
    }

    public DownloadState getState(String url) {
        DownloadTask task = tasks.get(url);
        // Unknown URLs, and URLs whose call has already ended and been removed, both read as FAIL,
        // even after a successful download.
        return task == null ? DownloadState.FAIL : task.state;
    }

    public DownloadState getDownloadState(String url) {
        return getState(url);
    }

    /**
     * Downloads url into target. The listener hears ING after each read, then SUCCESS once the
     * file is in place, or FAIL; it is called on OkHttp's thread.
     */
    public void download(String id, String url, File target, DownloadListener listener) {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        download(new ListenerTask(id, url, target, listener));
    }

    /**
     * Cancelled calls end in FAIL for their listeners.
     */
    public void cancelAll() {
        client.dispatcher().cancelAll();
    }

    public void download(final DownloadTask task) {
        Request request;
        // Locking the map makes the lookup, put and state change atomic against a concurrent
        // request for the same URL.
        synchronized (tasks) {
            DownloadTask downloadTask = tasks.get(task.url);
            // A second task for a URL still ING or SUCCESS only copies the state; its own progress
            // or listener never hears anything.
            if (downloadTask != null && downloadTask.state != DownloadState.FAIL) {
                task.state = downloadTask.state;
                return;
            }
            request = new Request.Builder()
                    .url(task.url)
                    .tag(task.url)
                    .build();

            tasks.put(task.url, task);
            task.state = DownloadState.ING;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Cancelled calls skip the error report to ResourceUrlBuilder but still fail the
                // task.
                if (!call.isCanceled()) {
                    ResourceUrlBuilder.getInstance().onDownloadError(task.url);
                }
                String errorMsg = "下载文件失败: " + task.url;
                Log.e("DownloadHelper", errorMsg);
                task.fail(errorMsg);
                tasks.remove(task.url);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("DownloadHelper", "下载成功，正在写入");
                // The temp path is the target path plus "temp", for example "/a/b.zip" becomes
                // "/a/b.ziptemp".
                File tempFile = new File(task.file + "temp");
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    // OkHttp reports -1 here when the server sends no length, and ListenerTask
                    // passes that on as total.
                    task.setTotalSize(response.body().contentLength());
                    // Any status outside 200 to 299 takes this path, whatever its actual code.
                    if (!response.isSuccessful()) {
                        String msg = "404 not found---" + task.url;
                        Log.e("DownloadHelper", msg);
                        ResourceUrlBuilder.getInstance().onDownloadError(task.url);
                        task.fail(msg);
                        tasks.remove(task.url);
                        response.body().close();
                        return;
                    }

                    inputStream = response.body().byteStream();
                    outputStream = new FileOutputStream(tempFile);

                    byte[] buffer = new byte[2048];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                        task.updateProgress(len);
                    }
                    outputStream.flush();

                    inputStream.close();
                    outputStream.close();

                    // renameTo reports failure only through its return value; ListenerTask.finish
                    // checks that the target file exists instead.
                    tempFile.renameTo(task.file);
                    task.updateProgress(len);
                    if (task instanceof ListenerTask) {
                        ((ListenerTask) task).finish();
                    }
                } catch (IOException e) {
                    String errorMsg = "写文件失败: " + task.file.getName();
                    Log.e("DownloadHelper", errorMsg);

                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e1) {
                        errorMsg = "关闭流失败: " + task.file.getName();
                        Log.e("DownloadHelper", errorMsg);
                    }
                    task.fail(errorMsg);
                }
                // Runs after both a completed write and a caught IOException.
                tasks.remove(task.url);
            }
        });
    }

    public interface DownloadListener {
        /**
         * done and total are byte counts; total is -1 when the length is unknown.
         */
        void update(String id, long done, long total, DownloadState state);
    }

    /**
     * A task that reports to a DownloadListener instead of posting events.
     */
    private static class ListenerTask extends DownloadTask {
        private final String id;
        private final DownloadListener listener;
        private long total;
        private long done;

        ListenerTask(String id, String url, File file, DownloadListener listener) {
            // A null progress keeps the base class from posting events, while its fail still sets
            // state to FAIL.
            super(url, file, null);
            this.id = id;
            this.listener = listener;
        }

        @Override
        public void setTotalSize(long totalSize) {
            // Only this field is kept; the base totalSize stays zero, which is harmless because
            // updateProgress is overridden too.
            total = totalSize;
        }

        @Override
        public void updateProgress(long increment) {
            // The manager calls this once more with -1 after the read loop.
            if (increment <= 0) {
                return;
            }
            done += increment;
            if (listener != null) {
                listener.update(id, done, total, DownloadState.ING);
            }
        }

        void finish() {
            // A missing target after the rename turns success into FAIL, reported through fail.
            if (!file.exists()) {
                fail("rename failed: " + file);
                return;
            }
            // These tasks reach SUCCESS only here, since the overridden updateProgress never sets
            // it.
            state = DownloadState.SUCCESS;
            if (listener != null) {
                listener.update(id, done, total, DownloadState.SUCCESS);
            }
        }

        @Override
        public void fail(String errorMsg) {
            // The base call sets state to FAIL and returns early because progress is null; the
            // listener then gets the byte counts reached so far.
            super.fail(errorMsg);
            if (listener != null) {
                listener.update(id, done, total, DownloadState.FAIL);
            }
        }
    }
}
