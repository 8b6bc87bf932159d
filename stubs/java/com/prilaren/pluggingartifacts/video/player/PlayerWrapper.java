package com.prilaren.pluggingartifacts.video.player;

/**
 * Stand-in for the per-segment decoder state of the MV renderer (GPU/codec work the host lacks):
 * the editor only moves it between segments.
 */
public class PlayerWrapper {
}
