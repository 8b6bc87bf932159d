/*
 * Describes one segment of a video timeline: its player source and wrapper, source and segment
 * start times, duration, transition, filters and vertex matrix.
 */
package com.prilaren.pluggingartifacts.bean;

import com.prilaren.pluggingartifacts.video.player.PlayerDataSource;
import com.prilaren.pluggingartifacts.video.player.PlayerWrapper;

import java.util.List;

public class VideoSegment {
    public PlayerDataSource dataSource;
    public PlayerWrapper wrapper;
    public int mediaType;

    public long srcBeginTime = 0;
    public long segBeginTime;
    public long duration;
    public int id;
    public String transitionName;
    public double transitionDuration;
    public int type;
    public List<FilterBean> filters;

    public int angle;
    public boolean exportPrepare;
    public double beginTime;
    public float[] vertexMatrix;

    public boolean hasInitMatrix = false;

    /**
     * Builds the player data source for the given path, passing this segment along; any failure
     * propagates to the caller.
     */
    public void initDataSource(String path) throws Exception {
        dataSource = new PlayerDataSource(path, this);
    }
}
