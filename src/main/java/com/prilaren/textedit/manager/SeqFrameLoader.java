package com.prilaren.textedit.manager;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTSeqFrameItem;
import com.prilaren.utils.FileUtils;
import com.prilaren.xefx.util.download.DownloadManager;
import com.prilaren.xefx.util.download.DownloadState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the frame sequences of an animation that are neither bundled nor downloaded: each one a
 * zip from the resource server, unpacked next to it. Callbacks come on the download thread.
 */
public class SeqFrameLoader {

    public interface LoadCallback {
        void onProgress(long currentLength, long totalLength, int current, int total);

        void onError();

        void onSuccess();
    }

    public static void load(HTTextAnimItem item, List<HTSeqFrameItem> frames, LoadCallback callback) {
        fetch(missing(frames), new LoadCallback() {
            @Override
            public void onProgress(long currentLength, long totalLength, int current, int total) {
                callback.onProgress(currentLength, Math.max(totalLength, 1), current, total);
            }

            @Override
            public void onError() {
                callback.onError();
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
            }
        });
    }

    /** The frames that are neither bundled nor downloaded yet. */
    public static List<HTSeqFrameItem> missing(List<HTSeqFrameItem> frames) {
        List<HTSeqFrameItem> missing = new ArrayList<>();
        if (frames != null) {
            for (HTSeqFrameItem frame : frames) {
                if (frame != null && frame.isDownloaded() == 0) {
                    missing.add(frame);
                }
            }
        }
        return missing;
    }

    /**
     * Fetches the frames one after another. Progress gives the download's own total length, which
     * is -1 when the server sends none.
     */
    public static void fetch(List<HTSeqFrameItem> missing, LoadCallback callback) {
        loadNext(missing, 0, callback);
    }

    private static void loadNext(List<HTSeqFrameItem> missing, int index, LoadCallback callback) {
        if (index >= missing.size()) {
            callback.onSuccess();
            return;
        }
        HTSeqFrameItem frame = missing.get(index);
        File zip = new File(frame.getZipPath());
        String url = frame.getZipUrl();
        DownloadManager.getInstance().download(url, url, zip, (id, done, total, state) -> {
            if (state == DownloadState.ING) {
                callback.onProgress(done, total, index, missing.size());
            } else if (state == DownloadState.SUCCESS && FileUtils.unzip(zip.getPath(), zip.getParent())) {
                zip.delete();
                // isDownloaded keeps its first answer; look again now that the files are there.
                frame.fileState = -1;
                if (frame.isDownloaded() == 0) {
                    callback.onError();
                } else {
                    loadNext(missing, index + 1, callback);
                }
            } else {
                zip.delete();
                callback.onError();
            }
        });
    }
}
