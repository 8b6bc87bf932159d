/*
 * Common contract for every filter node: setup, sizing, readiness flags, input texture slots,
 * links to the next node, applying, and drawing to the bound target or into a frame buffer.
 */
package com.prilaren.xefx.media.effect.filter.base;

import com.prilaren.pluggingartifacts.video.gl.FrameBuffer;

public interface Renderable {

    void destroy();

    boolean isReady();

    void clearReady();

    void setIndex(int index);

    /**
     * Stores a texture id in the given input slot; TextureRenderer and the groups use slot 0 as
     * the main input.
     */
    void setInput(int index, int texId);

    void setReady(int index);

    void setNext(Renderable next, int index);

    /**
     * Links to the next node through its input slot 0.
     */
    default void setNext(Renderable next) {
        setNext(next, 0);
    }

    void reset();

    void apply();

    void renderFrame();

    void renderTo(FrameBuffer buffer);

    void initialize();

    void setSize(int width, int height);

    void post(Runnable task);
}
