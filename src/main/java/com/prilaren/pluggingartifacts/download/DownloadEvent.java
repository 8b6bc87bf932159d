/*
 * Event object carrying a progress instance and an optional tag, posted on the EventBus by
 * DownloadTask.
 */
package com.prilaren.pluggingartifacts.download;

public class DownloadEvent {
    public Object target;
    public Object extra;

    public DownloadEvent(Object target, Object extra) {
        this.target = target;
        this.extra = extra;
    }
}
