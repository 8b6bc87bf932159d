package com.prilaren.xefx.media.effect.filter.twopass;

import com.prilaren.xefx.media.effect.GlProgram;

import java.util.ArrayList;
import java.util.List;

/**
 * Two programs applied one after the other (first pass, then second pass) at the frame size.
 */
public class BaseGlFilter {

    protected final List<GlProgram> filters = new ArrayList<>();
    protected int width;
    protected int height;
    protected float progress;

    public BaseGlFilter(String vertexShader, String fragmentShader, String vertexShader2, String fragmentShader2) {
        filters.add(new GlProgram(vertexShader, fragmentShader));
        filters.add(new GlProgram(vertexShader2, fragmentShader2));
    }

    /**
     * Builds both programs; call on the GL thread.
     */
    public void onPrepare() {
        for (GlProgram program : filters) {
            program.getProgramId();
        }
    }

    public void onSizeChanged(int viewWidth, int viewHeight) {
        width = viewWidth;
        height = viewHeight;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
