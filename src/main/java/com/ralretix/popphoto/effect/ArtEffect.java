/*
 * Abstract effect that adds a parameter contract and a stored render time to EffectBase; render
 * and destroy only delegate to EffectBase, while resize forwards straight to the pipeline without
 * the size comparison that resetSize makes.
 */
package com.ralretix.popphoto.effect;

import android.content.Context;

import com.ralretix.popphoto.filter.FilterContext;

/**
 * 特效接口定义
 * 本身实现了IEffect的绝大部分方法
 */
public abstract class ArtEffect extends EffectBase {

    protected long renderTime;

    public ArtEffect(Context context, FilterContext filterContext) {
        super(context, filterContext);
    }

    public void resize(FilterContext filterContext) {
        pipeline.resize(filterContext);
    }

    @Override
    public int render(int lastOutputTextureId) {
        return super.render(lastOutputTextureId);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    public abstract void setParams(EffectParams params);

    public abstract EffectParams getParams();

    /**
     * Only stored here; nothing in this class reads it back.
     */
    public void setRenderTime(long renderTime) {
        this.renderTime = renderTime;
    }

    public void setPercent(float percent) {

    }

}
