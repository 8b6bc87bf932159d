package com.prilaren.xefx.util.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.e.f;
import com.bumptech.glide.h;
import com.bumptech.glide.load.engine.j;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.l;
import com.bumptech.glide.load.resource.bitmap.k;

/**
 * 用于拦截内置方法，如需增加新的api请自行添加
 */
final public class GlideRequestOptions extends f implements Cloneable {

    /**
     * Each base a/b/e-i method is overridden to call a named method below. That method calls super
     * and casts the result back to GlideRequestOptions, so chained calls keep this type.
     */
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
    public com.bumptech.glide.e.a_2 a(j arg0) {
        return diskCacheStrategy(arg0);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(com.bumptech.glide.load.f arg0) {
        return encodeFormat(arg0);
    }

    /**
     * Raw g and Object are passed to the generic option method unchecked. A value of the wrong
     * type is not caught here.
     */
    @Override
    public com.bumptech.glide.e.a_2 a(g arg0, Object arg1) {
        return option(arg0, arg1);
    }

    @Override
    public com.bumptech.glide.e.a_2 a(l<Bitmap> arg0) {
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
    public com.bumptech.glide.e.a_2 b() {
        return copy();
    }

    @Override
    public com.bumptech.glide.e.a_2 b(boolean arg0) {
        return booleanOptionRaw(arg0);
    }

    @Override
    public com.bumptech.glide.e.a_2 b(com.bumptech.glide.e.a_2 arg0) {
        // Routes to applyOptions, which calls super.b with the same argument.
        return applyOptions(arg0);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Goes through copy, so it never throws CloneNotSupportedException despite the signature.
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

    //	region 拦截

    public GlideRequestOptions sizeMultiplier(float arg0) {
        // Every named method must call super, never this. The overrides above forward here, so
        // calling this.a would recurse until the stack overflows.
        return (GlideRequestOptions) super.a(arg0);
    }

    public GlideRequestOptions booleanOption(boolean arg0) {
        // sizeMultiplier, booleanOption, placeholder and others all call super.a. The overload is
        // chosen at compile time by argument type, so changing a parameter type silently changes
        // the target.
        return (GlideRequestOptions) super.a(arg0);
    }

    public GlideRequestOptions diskCacheStrategy(j arg0) {
        return (GlideRequestOptions) super.a(arg0);
    }

    public GlideRequestOptions priority(h arg0) {
        return (GlideRequestOptions) super.a(arg0);
    }

    public GlideRequestOptions placeholder(int arg0) {
        return (GlideRequestOptions) super.a(arg0);
    }

    public GlideRequestOptions booleanOptionRaw(boolean arg0) {
        return (GlideRequestOptions) super.b(arg0);
    }

    public GlideRequestOptions override(int arg0, int arg1) {
        return (GlideRequestOptions) super.a(arg0, arg1);
    }

    public GlideRequestOptions encodeFormat(com.bumptech.glide.load.f arg0) {
        return (GlideRequestOptions) super.a(arg0);
    }

    public <Y> GlideRequestOptions option(g<Y> arg0, Y arg1) {
        return (GlideRequestOptions) super.a(arg0, arg1);
    }

    public GlideRequestOptions resourceClass(Class<?> arg0) {
        return (GlideRequestOptions) super.a(arg0);
    }

    public GlideRequestOptions timeout(long arg0) {
        return (GlideRequestOptions) super.a(arg0);
    }

    public GlideRequestOptions downsample(k arg0) {
        return (GlideRequestOptions) super.a(arg0);
    }

    public GlideRequestOptions copy() {
        // The cast assumes super returns this instance or a copy of this class. Any other type
        // throws ClassCastException.
        return (GlideRequestOptions) super.b();
    }

    public GlideRequestOptions copyE() {
        return (GlideRequestOptions) super.e();
    }

    public GlideRequestOptions copyF() {
        return (GlideRequestOptions) super.f();
    }

    public GlideRequestOptions copyG() {
        return (GlideRequestOptions) super.g();
    }

    public GlideRequestOptions transform(l<Bitmap> arg0) {
        return (GlideRequestOptions) super.a(arg0);
    }

    public <Y> GlideRequestOptions transform(Class<Y> arg0, l<Y> arg1) {
        return (GlideRequestOptions) super.a(arg0, arg1);
    }

    public GlideRequestOptions applyOptions(com.bumptech.glide.e.a_2<?> arg0) {
        return (GlideRequestOptions) super.b(arg0);
    }

    public GlideRequestOptions copyH() {
        return (GlideRequestOptions) super.h();
    }

    public GlideRequestOptions copyI() {
        return (GlideRequestOptions) super.i();
    }

    //    endregion

}
