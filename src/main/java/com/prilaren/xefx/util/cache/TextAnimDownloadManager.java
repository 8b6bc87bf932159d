package com.prilaren.xefx.util.cache;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTSeqFrameItem;
import com.prilaren.utils.FileUtils;
import com.prilaren.xefx.util.download.DownloadManager;
import com.prilaren.xefx.util.download.DownloadState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads the extra resources of a text animation: the frame sequences it draws that are neither
 * bundled nor downloaded yet, each a zip of <name>/<name>_NN.png from the resource server.
 */
public class TextAnimDownloadManager {

    private static final TextAnimDownloadManager instance = new TextAnimDownloadManager();

    private final Set<Integer> downloading = new HashSet<>();

    public interface TextAnimDownloadListener {
        void onProgress(HTTextAnimItem item, int progress);

        void onEnd(HTTextAnimItem item, AnimDownloadStatus status);
    }

    public static TextAnimDownloadManager getInstance() {
        return instance;
    }

    private static List<HTSeqFrameItem> missingFrames(HTTextAnimItem item) {
        List<HTSeqFrameItem> missing = new ArrayList<>();
        if (item != null && item.seqFrameItems != null) {
            for (HTSeqFrameItem frame : item.seqFrameItems) {
                if (frame != null && frame.isDownloaded() == 0) {
                    missing.add(frame);
                }
            }
        }
        return missing;
    }

    public boolean isDownloaded(HTTextAnimItem item) {
        return missingFrames(item).isEmpty();
    }

    public synchronized boolean isDownloading(HTTextAnimItem item) {
        return item != null && downloading.contains(item.id);
    }

    /** Listener calls come on the download thread. */
    public void download(HTTextAnimItem item, TextAnimDownloadListener listener) {
        List<HTSeqFrameItem> missing = missingFrames(item);
        if (missing.isEmpty()) {
            listener.onEnd(item, new AnimDownloadStatus(AnimDownloadStatus.SUCCESS));
            return;
        }
        synchronized (this) {
            if (!downloading.add(item.id)) {
                return;
            }
        }
        downloadNext(item, missing, 0, listener);
    }

    private void downloadNext(HTTextAnimItem item, List<HTSeqFrameItem> missing, int index, TextAnimDownloadListener listener) {
        if (index >= missing.size()) {
            finish(item, AnimDownloadStatus.SUCCESS, listener);
            return;
        }
        HTSeqFrameItem frame = missing.get(index);
        File zip = new File(frame.getZipPath());
        String url = frame.getZipUrl();
        DownloadManager.getInstance().download(url, url, zip, (id, done, total, state) -> {
            if (state == DownloadState.ING) {
                int part = total > 0 ? (int) (100 * done / total) : 0;
                listener.onProgress(item, (100 * index + part) / missing.size());
            } else if (state == DownloadState.SUCCESS && FileUtils.unzip(zip.getPath(), zip.getParent())) {
                zip.delete();
                // isDownloaded caches its answer; look again now that the files are there.
                frame.fileState = -1;
                if (frame.isDownloaded() == 0) {
                    finish(item, AnimDownloadStatus.FAIL, listener);
                } else {
                    downloadNext(item, missing, index + 1, listener);
                }
            } else {
                zip.delete();
                finish(item, AnimDownloadStatus.FAIL, listener);
            }
        });
    }

    private void finish(HTTextAnimItem item, int state, TextAnimDownloadListener listener) {
        synchronized (this) {
            downloading.remove(item.id);
        }
        listener.onEnd(item, new AnimDownloadStatus(state));
    }
}
