/*
 * Glide RequestBuilder subclass whose option setters, listener setters and load calls forward to
 * the base class and cast the result back, so a chain keeps this type. Some wrappers have a
 * different name from the base call they make. The casts hold only while the base methods return
 * this builder or a copy of the same class. clone and copy delegate in one direction only.
 */
package com.prilaren.xefx.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Same pattern as GlideRequestOptions, extended to load and listener calls. Each returns
 * GlideRequestBuilder<TranscodeType> for chaining.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * clone goes to copy and copy goes to super.clone, never back, so the pair cannot recurse;
     * making copy call clone would loop.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return copy();
    }

    /**
     * Package-private, so only code in this package can create a builder.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    //    region拦截

    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float arg0) {
        // Every named method must call super, never this: most of them override the base method
        // of the same name.
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(arg0);
    }

    /**
     * The flag is passed to useAnimationPool.
     */
    public GlideRequestBuilder<TranscodeType> booleanOption(boolean arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(arg0);
    }

    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(arg0);
    }

    public GlideRequestBuilder<TranscodeType> priority(Priority arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.priority(arg0);
    }

    public GlideRequestBuilder<TranscodeType> placeholder(int arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(arg0);
    }

    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(arg0);
    }

    public GlideRequestBuilder<TranscodeType> override(int arg0, int arg1) {
        return (GlideRequestBuilder<TranscodeType>) super.override(arg0, arg1);
    }

    public GlideRequestBuilder<TranscodeType> format(DecodeFormat arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.format(arg0);
    }

    /**
     * Typed option values go through the base set, and Y ties the value's type to the Option.
     */
    public <Y> GlideRequestBuilder<TranscodeType> option(Option<Y> arg0, Y arg1) {
        return (GlideRequestBuilder<TranscodeType>) super.set(arg0, arg1);
    }

    /**
     * Calls decode with the given class.
     */
    public GlideRequestBuilder<TranscodeType> resourceClass(Class<?> arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.decode(arg0);
    }

    public GlideRequestBuilder<TranscodeType> frame(long arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.frame(arg0);
    }

    public GlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.downsample(arg0);
    }

    public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(arg0);
    }

    /**
     * Registers the transformation only for resources of class Y.
     */
    public <Y> GlideRequestBuilder<TranscodeType> transform(Class<Y> arg0, Transformation<Y> arg1) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(arg0, arg1);
    }

    /**
     * Merges the given options into this builder through the base apply.
     */
    public GlideRequestBuilder<TranscodeType> applyOptions(BaseRequestOptions<?> arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(arg0);
    }

    /**
     * listener replaces any listener set earlier, whereas addListener below appends to them.
     */
    public GlideRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.listener(arg0);
    }

    public GlideRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.addListener(arg0);
    }

    public GlideRequestBuilder<TranscodeType> loadObject(Object arg0) {
        // The overload is picked by parameter type, so loadObject with a String argument still
        // reaches load(Object).
        return (GlideRequestBuilder<TranscodeType>) super.load(arg0);
    }

    public GlideRequestBuilder<TranscodeType> loadBitmap(Bitmap arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.load(arg0);
    }

    public GlideRequestBuilder<TranscodeType> loadString(String arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.load(arg0);
    }

    public GlideRequestBuilder<TranscodeType> loadUri(Uri arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.load(arg0);
    }

    /**
     * Each loadX name fixes which base load overload runs, because the parameter's static type
     * chooses it; loadInteger reaches load(Integer), not load(Object).
     */
    public GlideRequestBuilder<TranscodeType> loadInteger(Integer arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.load(arg0);
    }

    /**
     * The cast relies on super.clone returning an object of this subclass.
     */
    public GlideRequestBuilder<TranscodeType> copy() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    //    endregion

}
