package com.prilaren.pluggingartifacts.video.transition;

import android.opengl.GLES20;

/**
 * Glitch shaders with their strength range.
 */
public class GlitchTransition extends ProgressTransition {
    private int minLocation;
    private int maxLocation;
    private final float min;
    private final float max;

    public GlitchTransition(String source, float min, float max) {
        super(source);
        this.min = min;
        this.max = max;
    }

    @Override
    protected void onInit() {
        super.onInit();
        minLocation = GLES20.glGetUniformLocation(program, "minStrength");
        maxLocation = GLES20.glGetUniformLocation(program, "maxStrength");
    }

    @Override
    protected void onPostUniform() {
        super.onPostUniform();
        GLES20.glUniform1f(minLocation, min);
        GLES20.glUniform1f(maxLocation, max);
    }
}
