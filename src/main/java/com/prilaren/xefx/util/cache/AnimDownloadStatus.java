package com.prilaren.xefx.util.cache;

/**
 * How a text animation's download ended: state 1 success, 0 failure.
 */
public class AnimDownloadStatus {
    public static final int FAIL = 0;
    public static final int SUCCESS = 1;

    public int state;

    public AnimDownloadStatus(int state) {
        this.state = state;
    }
}
