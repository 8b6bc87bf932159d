/*
 * Progress transition whose shader gets "count", "tilt" and "type" uniforms, fixed at
 * construction. Before clamping in ProgressTransition, progress is sharpened by four smoothstep
 * passes.
 */
package com.prilaren.pluggingartifacts.video.transition;

import android.opengl.GLES20;

public class BlindsTransition extends ProgressTransition {

    /**
     * The three values are only stored here and reach the shader in onPostUniform, once the
     * program exists.
     */
    public BlindsTransition(String source, float _count, float _tilt, int _type) {
        super(source);

        count = _count;
        tilt = _tilt;
        type = _type;
    }

    @Override
    protected void onInit() {
        super.onInit();
        countLocation = GLES20.glGetUniformLocation(program, "count");
        tiltLocation = GLES20.glGetUniformLocation(program, "tilt");
        typeLocation = GLES20.glGetUniformLocation(program, "type");
    }

    @Override
    protected void onPostUniform() {
        super.onPostUniform();
        GLES20.glUniform1f(countLocation, count);
        GLES20.glUniform1f(tiltLocation, tilt);
        GLES20.glUniform1i(typeLocation, type);
    }

    private int countLocation;
    private float count = 0.0f;

    private int tiltLocation;
    private float tilt = 0.0f;

    private int typeLocation;
    private int type = 0;

    @Override
    public void setProgress(float _progress) {

        // Each pass maps t to 3t² - 2t³, which keeps 0, 0.5 and 1 fixed and pushes other values
        // toward the nearer end. Input 0.25 becomes 0.156, 0.066, 0.012, then about 0.0005, so the
        // motion is concentrated near the midpoint.
        _progress = _progress * _progress * (3 - 2 * _progress);
        _progress = _progress * _progress * (3 - 2 * _progress);
        _progress = _progress * _progress * (3 - 2 * _progress);
        _progress = _progress * _progress * (3 - 2 * _progress);

        super.setProgress(_progress);
    }
}
