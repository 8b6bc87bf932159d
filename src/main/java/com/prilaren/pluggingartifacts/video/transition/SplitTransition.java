package com.prilaren.pluggingartifacts.video.transition;

import android.opengl.GLES20;

/**
 * Split shader with its direction: 1 vertical, 0 horizontal.
 */
public class SplitTransition extends ProgressTransition {
    private int directionLocation;
    private final int direction;

    public SplitTransition(String source, int direction) {
        super(source);
        this.direction = direction;
    }

    @Override
    protected void onInit() {
        super.onInit();
        directionLocation = GLES20.glGetUniformLocation(program, "direction");
    }

    @Override
    protected void onPostUniform() {
        super.onPostUniform();
        GLES20.glUniform1i(directionLocation, direction);
    }
}
