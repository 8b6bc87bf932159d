/*
 * Holds a downloadable item's state and percent, kept out of Jackson serialization by @JsonIgnore.
 * The two-argument setPercent stores only the percent, and the event class is reported as
 * DownloadEvent.
 */
package com.prilaren.pluggingartifacts.download;

import com.prilaren.xefx.util.download.DownloadState;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class DownloadTarget {
    @JsonIgnore
    public DownloadState downloadState;

    @JsonIgnore
    private int percent;

    @JsonIgnore
    public void setPercent(int per, Object extra) {
        percent = per;
    }

    @JsonIgnore
    public void setPercent(int per) {
        percent = per;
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
