/*
 * Progress transition that also gives its shader the output aspect ratio as "ratio" and an integer
 * "type". Nothing here changes type from 0.
 */
package com.prilaren.pluggingartifacts.video.transition;

import android.opengl.GLES20;

public class AspectRatioTransition extends ProgressTransition {

    public AspectRatioTransition(String source) {
        super(source);
    }

    @Override
    protected void onInit() {
        super.onInit();
        ratioLocation = GLES20.glGetUniformLocation(program, "ratio");
        typeLocation = GLES20.glGetUniformLocation(program, "type");
    }

    @Override
    protected void onPostUniform() {
        super.onPostUniform();
        GLES20.glUniform1f(ratioLocation, ratio);
        GLES20.glUniform1i(typeLocation, type);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // Float division: 1920x1080 gives 1.7777. A zero height gives Infinity, or NaN for 0x0.
        setRatio(1f * width / height);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        setFloat(ratioLocation, ratio);
    }

    private int ratioLocation;
    /**
     * Stays 1.0 until the first size change or setRatio call.
     */
    private float ratio = 1.0f;

    private int typeLocation;
    private int type = 0;
}
