/*
 * Models a sticker's placement bar on a video timeline: the sticker's image, its own duration, and
 * start and end times within a video of known length. Copies come from the copy constructor, which
 * includes the id. copyValue overwrites everything but id and colorString in place.
 */
package com.prilaren.xefx.bean;

public class StickerBar {

    public int id;
    public String imagePath;
    public long stickerDuration;

    public long startTimeInVideo;
    public long endTimeInVideo;
    public long videoDuration;

    public String colorString;

    public StickerBar() {
    }

    public StickerBar(int id, String imagePath, long stickerDuration, long startTimeInVideo, long endTimeInVideo, long videoDuration) {
        this.id = id;
        this.imagePath = imagePath;
        this.stickerDuration = stickerDuration;
        this.startTimeInVideo = startTimeInVideo;
        this.endTimeInVideo = endTimeInVideo;
        this.videoDuration = videoDuration;
    }

    /**
     * colorString is not copied.
     */
    public StickerBar(StickerBar other) {
        this.id = other.id;
        this.imagePath = other.imagePath;
        this.stickerDuration = other.stickerDuration;
        this.startTimeInVideo = other.startTimeInVideo;
        this.endTimeInVideo = other.endTimeInVideo;
        this.videoDuration = other.videoDuration;
    }

    /**
     * Keeps this bar's id and colorString, so identity survives while the timing is replaced.
     */
    public void copyValue(StickerBar stickerBar) {
        imagePath = stickerBar.imagePath;
        stickerDuration = stickerBar.stickerDuration;
        startTimeInVideo = stickerBar.startTimeInVideo;
        endTimeInVideo = stickerBar.endTimeInVideo;
        videoDuration = stickerBar.videoDuration;
    }

    public long getDurationInVideo() {
        // E.g. start 1000, end 3500 gives 2500, in whatever unit the caller stores.
        return endTimeInVideo - startTimeInVideo ;
    }

    public long getMinEndTimeInVideo() {
        // The lower bound for the end time is the bar's current start.
        return startTimeInVideo;
    }

    public long getMaxStartTimeInVideo() {
        // The upper bound for the start time is the bar's current end.
        return endTimeInVideo;
    }

}
