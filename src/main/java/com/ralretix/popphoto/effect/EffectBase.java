/*
 * Base effect that owns one FilterPipeline and renders by passing the previous output texture
 * through it, returning the pipeline's output texture id. resetSize rebuilds the pipeline's
 * framebuffers only when the sizes change, and destroy releases every filter in the pipeline.
 */
package com.ralretix.popphoto.effect;

import android.content.Context;

import com.ralretix.popphoto.filter.FilterContext;

public class EffectBase implements IEffect {

    protected FilterPipeline pipeline = new FilterPipeline();
    protected FilterContext filterContext;

    public EffectBase(Context context, FilterContext filterContext) {
        this.filterContext = filterContext;
    }

    @Override
    public int render(int lastOutputTextureId) {
        return pipeline.render(lastOutputTextureId);
    }

    @Override
    public void resetSize(FilterContext filterContext) {
        if (filterContext != null && filterContext != this.filterContext) {
            // A new context with the same stage and target sizes is ignored, so no framebuffer is
            // rebuilt and the old context object stays stored.
            if (this.filterContext != null
                    && filterContext.stageWidth == this.filterContext.stageWidth
                    && filterContext.stageHeight == this.filterContext.stageHeight
                    && filterContext.targetWidth == this.filterContext.targetWidth
                    && filterContext.targetHeight == this.filterContext.targetHeight) {
                return;
            }
            this.filterContext = filterContext;
            pipeline.resize(filterContext);
        }
    }

    @Override
    public void destroy() {
        pipeline.destroy();
    }

}
