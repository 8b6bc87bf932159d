/*
 * Download event type for hot music, forwarding its object and result to DownloadEvent.
 */
package com.prilaren.pluggingartifacts.bean.event;

import com.prilaren.pluggingartifacts.download.DownloadEvent;

public class HotMusicDownloadEvent extends DownloadEvent {
    public HotMusicDownloadEvent(Object object, Object result) {
        super(object, result);
    }
}
