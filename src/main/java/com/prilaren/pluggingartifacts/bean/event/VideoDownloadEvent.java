/*
 * Download event type for videos, forwarding object and result to DownloadEvent.
 */
package com.prilaren.pluggingartifacts.bean.event;

import com.prilaren.pluggingartifacts.download.DownloadEvent;

public class VideoDownloadEvent extends DownloadEvent {

    public VideoDownloadEvent(Object object, Object result) {
        super(object, result);
    }
}
