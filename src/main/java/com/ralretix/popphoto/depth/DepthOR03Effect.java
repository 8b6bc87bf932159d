/*
 * Moves a DepthFilter2 view along two independent smooth sine sweeps, one vertical and one
 * horizontal, each with its own speed and range. The constructor uploads Globals.bitmapDepth as
 * the depth texture and seeds four fields from presets entries 1 to 4. Each render sets the look
 * offsets raw and the eye offsets doubled, then scaled by the exact aspect ratio, before the base
 * render. setPercent rescales all four fields together from the presets.
 */
package com.ralretix.popphoto.depth;

import android.content.Context;

import com.ralretix.popphoto.Globals;
import com.ralretix.popphoto.effect.ArtEffect;
import com.ralretix.popphoto.effect.EffectParams;
import com.ralretix.popphoto.filter.DepthFilter2;
import com.ralretix.popphoto.filter.FilterContext;
import com.ralretix.popphoto.util.ShaderUtils;

public class DepthOR03Effect extends ArtEffect {

    public static final EffectParams params;

    static {
        params = new EffectParams();
        params.addParam("speed1lookY", 0.85f);
        params.addParam("speed2lookX", 0.42f);
        params.addParam("range1lookY", 0.26f);
        params.addParam("range2lookX", 2f);
    }

    static private float[] intensity = params.getPresets();

    private float speed1;
    private float speed2;
    private float range1;
    private float range2;

    private DepthFilter2 depthFilter;

    public DepthOR03Effect(Context context, FilterContext filterContext) {
        super(context, filterContext);

        speed1 = intensity[1];
        speed2 = intensity[2];
        range1 = intensity[3];
        range2 = intensity[4];


        depthFilter = new DepthFilter2(context, filterContext);

        int depthTextureId = ShaderUtils.createTexture(Globals.bitmapDepth);
        depthFilter.setDepthTextureId(depthTextureId);
        depthFilter.setFar(0.0f);

        pipeline.root(depthFilter);
        pipeline.end(depthFilter);
    }

    @Override
    public int render(int inputTextureId) {

        // The vertical phase uses speed1 at rate factor 1.5, with 2000 steps per sine period.
        long t = (long) ((renderTime + 6000000L) * 3 * 0.5 * (speed1 + 0.00001)) % 2000;
        int ta = (int) t;
        float v1 = (float) Math.sin(ta * 0.18f * Math.PI / 180);
        // With range1 0.26, ty glides between -0.013 and +0.013.
        float ty = v1 * (0.05f * range1) + 0.0f;

        // The horizontal phase uses speed2, so the two sweeps drift in and out of step unless the
        // speeds match, tracing a looping path.
        long t1 = (long) ((renderTime + 6000000L) * 3 * 0.5 * (speed2 + 0.00001)) % 2000;
        int ta1 = (int) t1;
        float v2 = (float) Math.sin(ta1 * 0.18f * Math.PI / 180);
        // With range2 2, tx glides between -0.1 and +0.1.
        float tx = v2 * (0.05f * range2) + 0.0f;

        // fa is a float here, so nothing is truncated. The eye offset is 2 × tx divided by the
        // ratio of fa to the width. A zero size yields Infinity or NaN instead of throwing.
        float fa = Math.max(filterContext.targetWidth, filterContext.targetHeight);

        depthFilter.setLookX0(tx);
        // 2 × tx / (fa / width) equals 2 × tx × width / fa. For 1080 by 1920, fa / width is about
        // 1.78, so eye X is 1.125 × tx. fa / height is 1, so eye Y is 2 × ty.
        depthFilter.setEyeX0(2*tx/(fa/ filterContext.targetWidth));
        depthFilter.setLookY0(ty);
        depthFilter.setEyeY0(2*ty/(fa/ filterContext.targetHeight));
        return super.render(inputTextureId);
    }

    @Override
    public void setPercent(float percent) {
        // Percent 0 zeroes both ranges, so every offset stays at 0.
        speed1 = intensity[1] * percent;
        speed2 = intensity[2] * percent;
        range1 = intensity[3] * percent;
        range2 = intensity[4] * percent;
    }

    @Override
    public EffectParams getParams() {
        return null;
    }

    @Override
    public void setParams(EffectParams params) {
    }
}
