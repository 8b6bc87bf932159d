/*
 * Wraps a HyperTranslationTransition and forwards progress, rendering, output size and destruction
 * to it. This class's own program is not used to render. Its own job is to snap a direction angle
 * to a multiple of π/4 and turn it into a texel offset with each component -1, 0 or 1. It also
 * re-eases progress before handing it on.
 */
package com.prilaren.pluggingartifacts.video.transition;

import android.util.Log;

public class HyperTranslationDirection extends ProgressTransition {

    private float angle = 0f;

    public HyperTranslationDirection() {
        bindUniforms();
    }

    public HyperTranslationDirection(float _angle) {
        // Snaps to the nearest π/4 multiple: 1.0 rad gives 1.0 / π × 4 = 1.27, which rounds to 1,
        // so the angle becomes π/4.
        double nearestPI4Multiple = Math.round(_angle / Math.PI * 4);
        angle = (float) (nearestPI4Multiple * Math.PI / 4);

        bindUniforms();
    }

    private float dirX;
    private float dirY;

    private void bindUniforms() {
        dirX = (float) Math.cos(angle);
        dirY = (float) Math.sin(angle);
        // Rounding the absolute value turns 0.7071 at π/4 into 1, giving a diagonal (1, 1). It
        // also turns the tiny cosine left at π/2 into 0, giving (0, 1) instead of a near-zero x.
        dirX = signOf(dirX) * Math.round(Math.abs(dirX));
        dirY = signOf(dirY) * Math.round(Math.abs(dirY));
        float[] texelOffset = new float[]{dirX, dirY};
        // The inner filter stores this offset and re-sends it in its own onInit, so setting it
        // before any GL program exists still takes effect.
        hyperTranslation.setTexelOffset(texelOffset);
    }

    private float signOf(float value) {
        return value == 0 ? 0 : Math.copySign(1f, value);
    }

    @Override
    public void setProgress(float progress) {
        Log.e("HyperTranslation", "setProgress: " + progress);

        // smooth step, cubed, then smooth step again
        float _progress = progress * progress * (3 - 2 * progress);
        // Smoothstep, cube, then smoothstep again: 0.5 stays 0.5, cubes to 0.125, and ends near
        // 0.043, holding the motion back until late.
        _progress = _progress * _progress * _progress;
        _progress = _progress * _progress * (3 - 2 * _progress);

        hyperTranslation.setProgress(_progress);
    }

    @Override
    public int renderToTexture(int texture, int frameBuffer) {
        return hyperTranslation.renderToTexture(texture, frameBuffer);
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        hyperTranslation.setOutputSize(width, height);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hyperTranslation != null) {
            hyperTranslation.destroy();
        }
    }

    /**
     * Field initializers run before constructor bodies, so the inner filter already exists when
     * the constructors call bindUniforms.
     */
    private HyperTranslationTransition hyperTranslation = new HyperTranslationTransition();
}
