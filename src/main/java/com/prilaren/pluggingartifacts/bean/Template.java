/*
 * Describes one downloadable template: cover, video, music and display metadata, with download
 * progress inherited from DownloadProgress. Fields marked @JsonIgnore stay out of Jackson
 * serialization, so downloaded, downloadState and random keep their local defaults when a template
 * is parsed.
 */
package com.prilaren.pluggingartifacts.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.pluggingartifacts.download.DownloadProgress;
import com.prilaren.xefx.util.download.DownloadState;
import com.prilaren.pluggingartifacts.bean.event.MusicDownloadEvent;

public class Template extends DownloadProgress {

    public String cover;
    public String name;
    public Double duration;
    public String video;
    public String gifName;
    public String music;
    public String author;
    public String detail;
    public boolean pro;
    public boolean isHot;
    public boolean isNew;
    @JsonIgnore
    public boolean downloaded = false;
    @JsonIgnore
    public DownloadState downloadState;
    @JsonIgnore
    public int random = -1;


    @Override
    public Class getDownloadEventClass() {
        return MusicDownloadEvent.class;
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }

}
