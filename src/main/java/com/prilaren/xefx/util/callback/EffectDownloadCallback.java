package com.prilaren.xefx.util.callback;

/**
 * Template resource downloads. The config utils report onSuccess / onProgress (count of queued
 * items, template position) and onFail; the receiver implements the two methods below.
 */
public abstract class EffectDownloadCallback {

    public abstract void onDownloadProgress(int progress, int total);

    public abstract void onDownloadFailed();

    public void onSuccess(int count, int tag) {
        onDownloadProgress(count, tag);
    }

    public void onProgress(int count, int tag) {
        onDownloadProgress(count, tag);
    }

    public void onFail() {
        onDownloadFailed();
    }
}
