/*
 * Downloads the frame sequences a text animation still lacks through SeqFrameLoader. Ids in flight
 * are kept in one set guarded by the instance lock. download checks what is missing, claims the
 * id, then folds the loader's per-file progress into one 0-100 figure, and finish frees the id
 * before the listener hears the end.
 */
package com.prilaren.xefx.util.cache;

import com.prilaren.textedit.manager.SeqFrameLoader;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTSeqFrameItem;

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
        return SeqFrameLoader.missing(item == null ? null : item.seqFrameItems);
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
        // When nothing is missing, success is reported at once on the caller's thread, and
        // downloading is not touched.
        if (missing.isEmpty()) {
            listener.onEnd(item, new AnimDownloadStatus(AnimDownloadStatus.SUCCESS));
            return;
        }
        synchronized (this) {
            // A second call for an id already in flight returns without ever calling its listener.
            if (!downloading.add(item.id)) {
                return;
            }
        }
        SeqFrameLoader.fetch(missing, new SeqFrameLoader.LoadCallback() {
            @Override
            public void onProgress(long done, long total, int index, int count) {
                // Files weigh equally: with index 1 of count 4 and half the bytes done, part is 50
                // and the listener gets (100 + 50) / 4 = 37.
                int part = total > 0 ? (int) (100 * done / total) : 0;
                listener.onProgress(item, (100 * index + part) / count);
            }

            @Override
            public void onError() {
                finish(item, AnimDownloadStatus.FAIL, listener);
            }

            @Override
            public void onSuccess() {
                finish(item, AnimDownloadStatus.SUCCESS, listener);
            }
        });
    }

    private void finish(HTTextAnimItem item, int state, TextAnimDownloadListener listener) {
        // The id is freed before onEnd, so a listener that retries from onEnd is not turned away.
        synchronized (this) {
            downloading.remove(item.id);
        }
        listener.onEnd(item, new AnimDownloadStatus(state));
    }
}
