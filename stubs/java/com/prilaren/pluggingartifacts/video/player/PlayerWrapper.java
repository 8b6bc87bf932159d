package com.prilaren.pluggingartifacts.video.player;

/**
 * Stand-in for the per-segment decoder state of the MV renderer (GPU/codec work the host lacks):
 * the segment's data source and the source time it has reached.
 */
public class PlayerWrapper {
    public PlayerDataSource dataSource;
    public long srcTime;

    public PlayerWrapper(PlayerDataSource dataSource) {
        this.dataSource = dataSource;
    }
}
