/*
 * Download event type for music, forwarding its object and result to DownloadEvent.
 */
package com.prilaren.pluggingartifacts.bean.event;

import com.prilaren.pluggingartifacts.download.DownloadEvent;

public class MusicDownloadEvent extends DownloadEvent {
    public MusicDownloadEvent(Object object, Object result) {
        super(object, result);
    }
}
