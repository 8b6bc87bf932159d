/*
 * Tracks one download's byte count, turns it into a percent stored on a DownloadProgress, and
 * posts an event on the default EventBus. An event is posted whenever the percent changes and on
 * failure. The event is built once by reflection from the class the progress names, with progress
 * and tag as arguments, and later posts reuse that instance. Without a progress object only the
 * state field changes, and only on fail.
 */
package com.prilaren.pluggingartifacts.download;

import com.prilaren.xefx.util.download.DownloadState;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class DownloadTask {
    public String url;
    public File file;
    private DownloadProgress progress;
    private DownloadEvent event;
    private Object tag;
    private long totalSize;
    private long downloadedSize = 0;
    public DownloadState state;
    private int parts = 1;
    private int partIndex = 0;
    /**
     * Set before the reflective call, so a failed construction is never retried and the task posts
     * nothing afterwards.
     */
    private boolean eventCreated = false;

    public DownloadTask(String url, File file, DownloadProgress progress) {
        this.url = url;
        this.file = file;
        this.progress = progress;
    }

    private DownloadEvent createEvent() {
        if (eventCreated) {
            return event;
        }

        eventCreated = true;
        Class klass = progress.getDownloadEventClass();
        try {
            Constructor constructor = klass.getConstructor(Object.class, Object.class);
            event = (DownloadEvent) constructor.newInstance(progress, tag);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return event;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void updateProgress(long increment) {
        if (progress == null) {
            return;
        }

        downloadedSize += increment;
        // With parts 1 and partIndex 0 this is downloadedSize*100/totalSize; 512 of 2048 bytes
        // gives 25. A totalSize of zero throws ArithmeticException from long division.
        int percent = (int) ((downloadedSize * 100 / totalSize + partIndex * 100) / parts);
        // Reads that leave the integer percent unchanged post nothing, so a large file posts at
        // most about one event per percent.
        if (percent != progress.getPercent()) {
            if (tag == null) {
                progress.setPercent(percent);
            } else {
                progress.setPercent(percent, tag);
            }
            // SUCCESS is set only when the percent reaches exactly 100.
            if (percent == 100) {
                state = DownloadState.SUCCESS;
            }
            Log.e("DownloadTask", "updateProgress: 1");
            postEvent();
        }
    }

    public void fail(String errorMsg) {
        Log.e("DownloadTask", "fail: " + errorMsg);
        // The state becomes FAIL even when there is no progress object to notify.
        state = DownloadState.FAIL;
        if (progress == null) {
            return;
        }

        progress.downloadState = DownloadState.FAIL;
        Log.e("DownloadTask", "updateProgress: 2");
        postEvent();
    }

    private void postEvent() {
        if (event == null) {
            createEvent();
        }
        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }
}
