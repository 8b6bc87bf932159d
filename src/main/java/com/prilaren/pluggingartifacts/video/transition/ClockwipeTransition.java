package com.prilaren.pluggingartifacts.video.transition;

import android.opengl.GLES20;

/**
 * Clock wipe shader with its start angle and turning direction (1 anticlockwise).
 */
public class ClockwipeTransition extends ProgressTransition {
    private int startAngleLocation;
    private int directionLocation;
    private final float startAngle;
    private final int direction;

    public ClockwipeTransition(String source, float startAngle, int direction) {
        super(source);
        this.startAngle = startAngle;
        this.direction = direction;
    }

    @Override
    protected void onInit() {
        super.onInit();
        startAngleLocation = GLES20.glGetUniformLocation(program, "startAngle");
        directionLocation = GLES20.glGetUniformLocation(program, "direction");
    }

    @Override
    protected void onPostUniform() {
        super.onPostUniform();
        GLES20.glUniform1f(startAngleLocation, startAngle);
        GLES20.glUniform1i(directionLocation, direction);
    }
}
