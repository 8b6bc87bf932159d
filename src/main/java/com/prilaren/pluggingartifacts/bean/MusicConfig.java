/*
 * Describes one piece of music offered for download, with progress handling inherited from
 * DownloadProgress and HotMusicDownloadEvent as its event type. Two configs are equal when their
 * music values are equal, and hashCode hashes the same field, so sets and maps treat entries for
 * the same music as duplicates.
 */
package com.prilaren.pluggingartifacts.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.pluggingartifacts.download.DownloadProgress;
import com.prilaren.xefx.util.download.DownloadState;
import com.prilaren.pluggingartifacts.bean.event.HotMusicDownloadEvent;

public class MusicConfig extends DownloadProgress {
    public String name;
    public String author;
    public double duration;
    public String music;
    public String detail;
    public boolean pro;

    /**
     * Kept out of Jackson JSON; it becomes SUCCESS once progress reaches exactly 100.
     */
    @JsonIgnore
    public DownloadState downloadState;

    @Override
    public Class getDownloadEventClass() {
        return HotMusicDownloadEvent.class;
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof MusicConfig) {
            return music.equals(((MusicConfig) obj).music);
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        return music == null ? 0 : music.hashCode();
    }
}
