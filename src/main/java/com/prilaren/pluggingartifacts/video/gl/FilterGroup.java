/*
 * Runs a list of GL filters one after another, passing each filter's output texture to the next,
 * and sets output size and time on every filter. The group keeps the list it is given, and release
 * destroys each filter and then empties that same list.
 */
package com.prilaren.pluggingartifacts.video.gl;

import java.util.List;

public class FilterGroup {
    private List<GlFilter> filters;

    public FilterGroup(List<GlFilter> filters) {
        this.filters = filters;
    }

    public void release() {
        for (GlFilter filter : filters) {
            filter.destroy();
        }
        filters.clear();
    }

    public void setOutputSize(int width, int height) {
        for (GlFilter filter : filters) {
            filter.setOutputSize(width, height);
        }
    }

    /**
     * 依次渲染，最后一个滤镜直接绘制到当前目标。
     *
     * @param textureId 输入纹理ID。
     */
    public void drawChain(int textureId) {
        // With an empty list nothing is drawn. With a single filter, that filter draws straight to
        // the current target.
        for (int i = 0; i < filters.size(); i++) {
            GlFilter filter = filters.get(i);
            if (i == (filters.size() - 1)) {
                filter.onDraw(textureId);
            } else {
                textureId = filter.renderToTexture(textureId);
            }
        }
    }

    /**
     * 依次渲染到FBO，返回最终纹理ID。
     *
     * @param textureId 输入纹理ID。
     */
    public int renderChain(int textureId) {
        // With an empty list the input texture id is returned unchanged.
        for (GlFilter filter : filters) {
            textureId = filter.renderToTexture(textureId);
        }

        return textureId;
    }

    /**
     * 设置所有滤镜的时间。
     *
     * @param time 时间
     */
    public void setTime(float time) {
        for (GlFilter filter : filters) {
            filter.setTime(time);
        }
    }

}
