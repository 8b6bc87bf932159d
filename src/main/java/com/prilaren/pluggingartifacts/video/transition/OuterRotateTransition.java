/*
 * Chains two shader passes loaded from assets, an "in" filter and an "out" filter, which always
 * receive the same progress and output size. During rendering, the in filter draws the input into
 * the caller's frame buffer. The texture it returns becomes the out filter's input, and the out
 * filter's result is the transition's output. This object's own program is not used to draw.
 * onDestroy releases both inner filters.
 */
package com.prilaren.pluggingartifacts.video.transition;

import com.prilaren.pluggingartifacts.video.gl.FrameBuffer;
import com.prilaren.utils.EncryptShaderUtil;

public class OuterRotateTransition extends ProgressTransition {

    private float[] matrix = new float[16];

    private FrameBuffer frameBuffer3;

    private ProgressTransition outRotateOutFilter;
    private ProgressTransition outRotateInFilter;

    public OuterRotateTransition() {
        outRotateOutFilter = new ProgressTransition(EncryptShaderUtil.instance.getShaderStringFromAsset("transitions/OuterRotateOutTransition.glsl"));
        outRotateInFilter = new ProgressTransition(EncryptShaderUtil.instance.getShaderStringFromAsset("transitions/OuterRotateInTransition.glsl"));
    }

    @Override
    public void setProgress(float progress) {
        // The same raw value goes to the base class and to both inner filters, and each one clamps
        // it separately.
        super.setProgress(progress);

        outRotateInFilter.setProgress(progress);
        outRotateOutFilter.setProgress(progress);
    }

    @Override
    public int renderToTexture(int texture, int frameBuffer) {
        // The in pass must run first, because its texture is the out pass's only input.
        texture = outRotateInFilter.renderToTexture(texture, frameBuffer);
        return outRotateOutFilter.renderToTexture(texture);
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        // Both inner filters must match the transition's output size, or their passes render at a
        // stale size.
        outRotateInFilter.setOutputSize(width, height);
        outRotateOutFilter.setOutputSize(width, height);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The reference is cleared after release so that a repeated destroy does not release it
        // twice.
        if (frameBuffer3 != null) {
            frameBuffer3.release();
            frameBuffer3 = null;
        }

        if (outRotateInFilter != null) {
            outRotateInFilter.destroy();
        }

        if (outRotateOutFilter != null) {
            outRotateOutFilter.destroy();
        }
    }
}
