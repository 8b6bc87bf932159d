/*
 * Transition whose shader comes from an asset loaded through EncryptShaderUtil. It exposes a vec2
 * "texelOffset" uniform. The offset is cached so that a value set before the program exists is
 * applied once onInit has found the uniform location.
 */
package com.prilaren.pluggingartifacts.video.transition;

import android.opengl.GLES20;

import com.prilaren.utils.EncryptShaderUtil;

public class HyperTranslationTransition extends ProgressTransition {
    public HyperTranslationTransition() {
        super(EncryptShaderUtil.instance.getShaderStringFromAsset("transitions/HyperTranslation.glsl"));
    }

    @Override
    protected void onInit() {
        super.onInit();
        angleLocation = GLES20.glGetUniformLocation(program, "angle");
        texelOffsetLocation = GLES20.glGetUniformLocation(program, "texelOffset");
        // Re-sends an offset given before initialization, when the location was not yet known.
        if (texelOffset != null) {
            setTexelOffset(texelOffset);
        }
    }

    @Override
    protected void onPostUniform() {
        super.onPostUniform();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
    }

    public void setTexelOffset(float[] texelOffset) {
        // The caller's array itself is kept, not a copy, and is the one re-sent if onInit runs
        // later.
        this.texelOffset = texelOffset;
        setFloatVec2(texelOffsetLocation, texelOffset);
    }

    private int angleLocation;
    private int texelOffsetLocation;
    private float[] texelOffset;
}
