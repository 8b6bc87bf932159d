/*
 * Holds a download's percent and state for reporting. All members are JsonIgnore, so Jackson skips
 * them. getDownloadEventClass names the event class that DownloadTask instantiates reflectively.
 */
package com.prilaren.pluggingartifacts.download;

import com.prilaren.xefx.util.download.DownloadState;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class DownloadProgress {
    @JsonIgnore
    public DownloadState downloadState;
    @JsonIgnore
    private int percent;

    @JsonIgnore
    public void setPercent(int percent, Object target) {
        this.percent = percent;
    }

    @JsonIgnore
    public void setPercent(int percent) {
        this.percent = percent;
    }

    @JsonIgnore
    public int getPercent() {
        return percent;
    }

    @JsonIgnore
    public Class getDownloadEventClass() {
        return DownloadEvent.class;
    }
}
