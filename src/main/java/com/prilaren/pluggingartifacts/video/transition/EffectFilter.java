package com.prilaren.pluggingartifacts.video.transition;

import android.opengl.GLES20;

/**
 * Shows the outgoing (frame 0) or the incoming (frame 1) picture.
 */
public class EffectFilter extends ProgressTransition {
    private int frameLocation;

    public EffectFilter() {
        super("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform float frame;\n" +
                "void main() {\n" +
                "    gl_FragColor = mix(texture2D(inputImageTexture, textureCoordinate),\n" +
                "            texture2D(inputImageTexture2, textureCoordinate), frame);\n" +
                "}");
    }

    @Override
    protected void onInit() {
        super.onInit();
        frameLocation = GLES20.glGetUniformLocation(program, "frame");
    }

    public void setFrame(float frame) {
        setFloat(frameLocation, frame);
    }
}
