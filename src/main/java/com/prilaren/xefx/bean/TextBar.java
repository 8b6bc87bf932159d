/*
 * Places a text overlay's bar on a video timeline, giving the text, its duration, and its start
 * and end within a video of known length. Copies come from the copy constructor. copyValue
 * overwrites everything but id and colorString in place.
 */
package com.prilaren.xefx.bean;

public class TextBar {

    public int id;
    public String text;
    public long stickerDuration;

    public long startTimeInVideo;
    public long endTimeInVideo;
    public long videoDuration;

    public String colorString;

    public TextBar() {
    }

    public TextBar(int id, String text, long stickerDuration, long startTimeInVideo, long endTimeInVideo, long videoDuration) {
        this.id = id;
        this.text = text;
        this.stickerDuration = stickerDuration;
        this.startTimeInVideo = startTimeInVideo;
        this.endTimeInVideo = endTimeInVideo;
        this.videoDuration = videoDuration;
    }

    /**
     * colorString is not copied.
     */
    public TextBar(TextBar other) {
        this.id = other.id;
        this.text = other.text;
        this.stickerDuration = other.stickerDuration;
        this.startTimeInVideo = other.startTimeInVideo;
        this.endTimeInVideo = other.endTimeInVideo;
        this.videoDuration = other.videoDuration;
    }

    /**
     * Keeps id and colorString, updating only the text and timing.
     */
    public void copyValue(TextBar textBar) {
        text = textBar.text;
        stickerDuration = textBar.stickerDuration;
        startTimeInVideo = textBar.startTimeInVideo;
        endTimeInVideo = textBar.endTimeInVideo;
        videoDuration = textBar.videoDuration;
    }

    public long getDurationInVideo() {
        // E.g. start 2000, end 5000 gives 3000.
        return endTimeInVideo - startTimeInVideo ;
    }

    public long getMinEndTimeInVideo() {
        // The end time's lower bound is the current start.
        return startTimeInVideo;
    }

    public long getMaxStartTimeInVideo() {
        // The start time's upper bound is the current end.
        return endTimeInVideo;
    }

}
