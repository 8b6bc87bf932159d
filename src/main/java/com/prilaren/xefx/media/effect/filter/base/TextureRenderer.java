/*
 * Default helpers that feed a texture id into input slot 0 and render it, either to the current
 * target or into a frame buffer.
 */
package com.prilaren.xefx.media.effect.filter.base;

import com.prilaren.pluggingartifacts.video.gl.FrameBuffer;

public interface TextureRenderer extends Renderable {

    /**
     * Draws to whatever target is currently bound.
     */
    default void renderTexture(int texId) {
        setInput(0, texId);
        renderFrame();
    }

    /**
     * Returns the buffer's texture so the result can be passed on as the next filter's input.
     */
    default int drawTo(FrameBuffer buffer, int texId) {
        setInput(0, texId);
        renderTo(buffer);
        return buffer.getTexture();
    }
}
