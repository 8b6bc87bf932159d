/*
 * Sweeps a DepthFilter2 look point and eye smoothly up and down, following the sine value
 * directly. The constructor uploads Globals.bitmapDepth as the depth texture and seeds speed and
 * range from the presets. Each render sets look Y to the offset and eye Y to twice the offset
 * divided by an integer aspect ratio, then calls the base render. setPercent rescales from the
 * presets.
 */
package com.ralretix.popphoto.depth;

import android.content.Context;

import com.ralretix.popphoto.Globals;
import com.ralretix.popphoto.effect.ArtEffect;
import com.ralretix.popphoto.effect.EffectParams;
import com.ralretix.popphoto.filter.DepthFilter2;
import com.ralretix.popphoto.filter.FilterContext;
import com.ralretix.popphoto.util.ShaderUtils;

public class DepthOR02Effect extends ArtEffect {

    public static final EffectParams params;

    static {
        params = new EffectParams();
        params.addParam("speedlookY", 0.5f);
        params.addParam("rangelookY", 0.29f);
    }

    static private float[] intensity = params.getPresets();

    private float speed;
    private float range;

    private DepthFilter2 depthFilter;

    public DepthOR02Effect(Context context, FilterContext filterContext) {
        super(context, filterContext);
        speed = intensity[1];
        range = intensity[2];

        depthFilter = new DepthFilter2(context, filterContext);
        int depthTextureId = ShaderUtils.createTexture(Globals.bitmapDepth);
        depthFilter.setDepthTextureId(depthTextureId);
        depthFilter.setFar(0.0f);

        pipeline.root(depthFilter);
        pipeline.end(depthFilter);
    }

    @Override
    public int render(int inputTextureId) {

        long t = (long) ((renderTime + 6000000L) * 3 * 0.5 * (speed + 0.00001)) % 2000;
        int ta = (int) t;
        float v1 = (float) Math.sin(ta * 0.18f * Math.PI / 180);
        // With range 0.29, ty glides between -0.0145 and +0.0145.
        float ty = v1 * (0.05f * range) + 0.0f;

        int fa = Math.max(filterContext.targetWidth, filterContext.targetHeight);

        depthFilter.setLookY0(ty);
        // The eye, not the look point, gets the scaled value. fa / targetHeight truncates, so 1920
        // by 1080 and 1080 by 1920 both give 1 and eye Y is 2 × ty. A zero targetHeight throws
        // ArithmeticException.
        depthFilter.setEyeY0(2*ty / (fa / filterContext.targetHeight));
        return super.render(inputTextureId);
    }

    @Override
    public void setPercent(float percent) {
        // Percent 0 makes range 0, so both Y offsets stay at 0.
        speed = intensity[1] * percent;
        range = intensity[2] * percent;
    }

    @Override
    public EffectParams getParams() {
        return null;
    }

    @Override
    public void setParams(EffectParams params) {
    }
}
