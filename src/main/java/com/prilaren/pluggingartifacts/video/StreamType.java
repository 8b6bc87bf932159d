package com.prilaren.pluggingartifacts.video;

/**
 * Track kinds of the muxer.
 */
public enum StreamType {
    VIDEO, AUDIO
}
