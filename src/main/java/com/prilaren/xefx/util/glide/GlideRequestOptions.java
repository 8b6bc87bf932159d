/*
 * Final subclass of Glide's RequestOptions that re-exposes a set of option setters returning its
 * own type, so option chains can be built and passed on without casts where they are called. A few
 * wrappers have a different name from the base method they call, and clone is routed through copy.
 */
package com.prilaren.xefx.util.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * 用于拦截内置方法，如需增加新的api请自行添加
 */
final public class GlideRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Each named method calls super and casts the result back to GlideRequestOptions, so chained
     * calls keep this type.
     */
    @Override
    public GlideRequestOptions clone() {
        // Delegates one way only: copy calls super.clone, so neither method calls back into the
        // other.
        return copy();
    }

    //	region 拦截

    public GlideRequestOptions sizeMultiplier(float arg0) {
        // Every named method must call super, never this: most of them override the base method
        // of the same name.
        return (GlideRequestOptions) super.sizeMultiplier(arg0);
    }

    /**
     * The flag is passed to useAnimationPool.
     */
    public GlideRequestOptions booleanOption(boolean arg0) {
        return (GlideRequestOptions) super.useAnimationPool(arg0);
    }

    public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy arg0) {
        return (GlideRequestOptions) super.diskCacheStrategy(arg0);
    }

    public GlideRequestOptions priority(Priority arg0) {
        return (GlideRequestOptions) super.priority(arg0);
    }

    public GlideRequestOptions placeholder(int arg0) {
        return (GlideRequestOptions) super.placeholder(arg0);
    }

    public GlideRequestOptions skipMemoryCache(boolean arg0) {
        return (GlideRequestOptions) super.skipMemoryCache(arg0);
    }

    public GlideRequestOptions override(int arg0, int arg1) {
        return (GlideRequestOptions) super.override(arg0, arg1);
    }

    public GlideRequestOptions format(DecodeFormat arg0) {
        return (GlideRequestOptions) super.format(arg0);
    }

    /**
     * Unlike option in GlideRequestBuilder, this wrapper keeps the base name set, so it overrides
     * it, and base-class code that calls set also lands here.
     */
    public <Y> GlideRequestOptions set(Option<Y> arg0, Y arg1) {
        return (GlideRequestOptions) super.set(arg0, arg1);
    }

    /**
     * Calls decode with the given class.
     */
    public GlideRequestOptions resourceClass(Class<?> arg0) {
        return (GlideRequestOptions) super.decode(arg0);
    }

    public GlideRequestOptions frame(long arg0) {
        return (GlideRequestOptions) super.frame(arg0);
    }

    public GlideRequestOptions downsample(DownsampleStrategy arg0) {
        return (GlideRequestOptions) super.downsample(arg0);
    }

    /**
     * The cast relies on super.clone returning an object of this same class.
     */
    public GlideRequestOptions copy() {
        return (GlideRequestOptions) super.clone();
    }

    public GlideRequestOptions transform(Transformation<Bitmap> arg0) {
        return (GlideRequestOptions) super.transform(arg0);
    }

    /**
     * Registers the transformation only for resources of class Y.
     */
    public <Y> GlideRequestOptions transform(Class<Y> arg0, Transformation<Y> arg1) {
        return (GlideRequestOptions) super.transform(arg0, arg1);
    }

    /**
     * Merges the given options into these through the base apply.
     */
    public GlideRequestOptions applyOptions(BaseRequestOptions<?> arg0) {
        return (GlideRequestOptions) super.apply(arg0);
    }

    //    endregion

}
