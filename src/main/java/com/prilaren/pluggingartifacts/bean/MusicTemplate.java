/*
 * Data holder pairing a music track and duration with its video segments.
 */
package com.prilaren.pluggingartifacts.bean;

import java.util.List;

public class MusicTemplate {
    public String name;
    public double duration;
    public String music;
    public List<VideoSegment> fragments;
}
