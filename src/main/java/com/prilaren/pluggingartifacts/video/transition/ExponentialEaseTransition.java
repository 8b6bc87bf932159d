/*
 * Progress transition with an integer "type" uniform fixed at construction. setProgress applies
 * one smoothstep, then a normalized exponential ease-out.
 */
package com.prilaren.pluggingartifacts.video.transition;

import android.opengl.GLES20;

public class ExponentialEaseTransition extends ProgressTransition {

    public ExponentialEaseTransition(String source, int _type) {
        super(source);

        type = _type;
    }

    @Override
    protected void onInit() {
        super.onInit();
        typeLocation = GLES20.glGetUniformLocation(program, "type");
    }

    @Override
    protected void onPostUniform() {
        super.onPostUniform();
        GLES20.glUniform1i(typeLocation, type);
    }

    private int typeLocation;
    private int type = 0;

    @Override
    public void setProgress(float _progress) {

        _progress = _progress * _progress * (3 - 2 * _progress);

        float begin = 0;
        float delta = 1;
        float d = 1;
        double constRate = -4.5;

        // Computes (1 - e^(-4.5·t^1.6)) / (1 - e^(-4.5)), which maps 0 to 0 and 1 to 1; begin,
        // delta and d leave the value unchanged. Example: t = 0.5 gives 0.5^1.6 = 0.330, so (1 -
        // e^(-1.485)) / 0.989 = 0.782.
        _progress = (float) (delta * (float) (1 - Math.exp(Math.pow(_progress / d, 1.6f) * constRate)) / (1 - Math.exp(constRate)) + begin);

        super.setProgress(_progress);

    }
}
