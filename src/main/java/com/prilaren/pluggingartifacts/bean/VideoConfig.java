/*
 * Tracks the download of one video file by name, reporting VideoDownloadEvent as its event type
 * and switching downloadState to SUCCESS when progress hits 100.
 */
package com.prilaren.pluggingartifacts.bean;

import com.prilaren.pluggingartifacts.download.DownloadProgress;
import com.prilaren.xefx.util.download.DownloadState;
import com.prilaren.pluggingartifacts.bean.event.VideoDownloadEvent;

public class VideoConfig extends DownloadProgress {

    public String fileName;
    public boolean downloaded = false;

    public VideoConfig(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public Class getDownloadEventClass() {
        return VideoDownloadEvent.class;
    }

    /**
     * Only exactly 100 sets SUCCESS; the superclass records every value first.
     */
    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }
}
