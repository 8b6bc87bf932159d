package com.prilaren.xefx.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.h;
import com.bumptech.glide.j;
import com.bumptech.glide.load.f;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.l;
import com.bumptech.glide.load.resource.bitmap.k;

/**
 * Same forwarding pattern as GlideRequestOptions, extended to load, listener and thumbnail calls.
 * Each returns GlideRequestBuilder<TranscodeType> for chaining.
 */
public class GlideRequestBuilder<TranscodeType> extends j implements Cloneable {

    @Override
    public com.bumptech.glide.e.a_2 a(float arg0) {
        return sizeMultiplier(arg0);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(int arg0) {
        return placeholder(arg0);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(int arg0, int arg1) {
        return override(arg0, arg1);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(long arg0) {
        return timeout(arg0);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(h arg0) {
        return priority(arg0);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(com.bumptech.glide.load.engine.j arg0) {
        return diskCacheStrategy(arg0);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(f arg0) {
        return encodeFormat(arg0);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(g arg0, Object arg1) {
        return option(arg0, arg1);
    }

    /**
     * Raw l is forwarded to transform(l<Bitmap>) unchecked.
     */
    @Override
    public com.bumptech.glide.e.a_2 a(l arg0) {
        return transform(arg0);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(k arg0) {
        return downsample(arg0);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(Class arg0) {
        return resourceClass(arg0);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(Class arg0, l arg1) {
        return transform(arg0, arg1);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(boolean arg0) {
        return booleanOption(arg0);
    }

    @Override
    public com.bumptech.glide.e.a_2 b(boolean arg0) {
        return booleanOptionRaw(arg0);
    }

    @Override
    public com.bumptech.glide.e.a_2 b() {
        return copy();
    }

    /**
     * Both a() and b() end in copy, which calls super.a().
     */
    @Override
    public j a() {
        return copy();
    }

    @Override
    public j a(Bitmap arg0) {
        return loadBitmap(arg0);
    }

    @Override
    public j a(Integer arg0) {
        return loadInteger(arg0);
    }

    @Override
    public j a(Object arg0) {
        return loadObject(arg0);
    }

    @Override
    public j a(String arg0) {
        return loadString(arg0);
    }

    @Override
    public j a(Uri arg0) {
        return loadUri(arg0);
    }

    @Override
    public j a(com.bumptech.glide.e.a_2 arg0) {
        // Both a(a_2) and b(a_2) route to applyOptions, which calls super.a. So b(a_2) reaches
        // super.a, not super.b.
        return applyOptions(arg0);
    }

    @Override
    public com.bumptech.glide.e.a_2 b(com.bumptech.glide.e.a_2 arg0) {
        return applyOptions(arg0);
    }

    @Override
    public j a(com.bumptech.glide.e.e arg0) {
        // listener calls super.a and thumbnail calls super.b, so a(e) and b(e) reach different
        // base methods.
        return listener(arg0);
    }

    @Override
    public j b(com.bumptech.glide.e.e arg0) {
        return thumbnail(arg0);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Goes through copy, so it never throws CloneNotSupportedException.
        return copy();
    }

    @Override
    public com.bumptech.glide.e.a_2 e() {
        return copyE();
    }

    @Override
    public com.bumptech.glide.e.a_2 f() {
        return copyF();
    }

    @Override
    public com.bumptech.glide.e.a_2 g() {
        return copyG();
    }

    @Override
    public com.bumptech.glide.e.a_2 h() {
        return copyH();
    }

    @Override
    public com.bumptech.glide.e.a_2 i() {
        return copyI();
    }

    /**
     * Package-private, so only classes in this package can create builders.
     */
    GlideRequestBuilder(com.bumptech.glide.c_2 glide, com.bumptech.glide.k requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    //    region拦截

    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float arg0) {
        // Every named method must call super, never this. The overrides above forward here, so
        // calling this.a would recurse until the stack overflows.
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    public GlideRequestBuilder<TranscodeType> booleanOption(boolean arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.j arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    public GlideRequestBuilder<TranscodeType> priority(h arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    public GlideRequestBuilder<TranscodeType> placeholder(int arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    public GlideRequestBuilder<TranscodeType> booleanOptionRaw(boolean arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.b(arg0);
    }

    public GlideRequestBuilder<TranscodeType> override(int arg0, int arg1) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0, arg1);
    }

    public GlideRequestBuilder<TranscodeType> encodeFormat(f arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    public <Y> GlideRequestBuilder<TranscodeType> option(g<Y> arg0, Y arg1) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0, arg1);
    }

    public GlideRequestBuilder<TranscodeType> resourceClass(Class<?> arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    public GlideRequestBuilder<TranscodeType> timeout(long arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    public GlideRequestBuilder<TranscodeType> downsample(k arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    public GlideRequestBuilder<TranscodeType> copyE() {
        return (GlideRequestBuilder<TranscodeType>) super.e();
    }

    public GlideRequestBuilder<TranscodeType> copyF() {
        return (GlideRequestBuilder<TranscodeType>) super.f();
    }

    public GlideRequestBuilder<TranscodeType> copyG() {
        return (GlideRequestBuilder<TranscodeType>) super.g();
    }

    public GlideRequestBuilder<TranscodeType> transform(l<Bitmap> arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    public <Y> GlideRequestBuilder<TranscodeType> transform(Class<Y> arg0, l<Y> arg1) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0, arg1);
    }

    public GlideRequestBuilder<TranscodeType> copyH() {
        return (GlideRequestBuilder<TranscodeType>) super.h();
    }

    public GlideRequestBuilder<TranscodeType> copyI() {
        return (GlideRequestBuilder<TranscodeType>) super.i();
    }

    public GlideRequestBuilder<TranscodeType> applyOptions(com.bumptech.glide.e.a_2<?> arg0) {
        // Calls super.a, unlike GlideRequestOptions.applyOptions, which calls super.b.
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    public GlideRequestBuilder<TranscodeType> listener(com.bumptech.glide.e.e<TranscodeType> arg0) {
        // The raw e from the override arrives unchecked against TranscodeType.
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    public GlideRequestBuilder<TranscodeType> thumbnail(com.bumptech.glide.e.e<TranscodeType> arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.b(arg0);
    }

    public GlideRequestBuilder<TranscodeType> loadObject(Object arg0) {
        // The load methods all call super.a. The overload is picked by parameter type, so
        // loadObject with a String argument still reaches a(Object).
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    public GlideRequestBuilder<TranscodeType> loadBitmap(Bitmap arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    public GlideRequestBuilder<TranscodeType> loadString(String arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    public GlideRequestBuilder<TranscodeType> loadUri(Uri arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    public GlideRequestBuilder<TranscodeType> loadInteger(Integer arg0) {
        return (GlideRequestBuilder<TranscodeType>) super.a(arg0);
    }

    public GlideRequestBuilder<TranscodeType> copy() {
        // The cast assumes super returns this instance or a copy of this class. Any other type
        // throws ClassCastException.
        return (GlideRequestBuilder<TranscodeType>) super.a();
    }

    //    endregion

}
