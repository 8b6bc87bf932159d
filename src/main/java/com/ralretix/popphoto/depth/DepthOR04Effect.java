/*
 * Moves a DepthFilter2 view along two independent cosine sweeps, one vertical and one horizontal,
 * with the horizontal one negated. The constructor uploads Globals.bitmapDepth as the depth
 * texture and seeds four fields from presets entries 1 to 4. Each render sets the raw look offsets
 * and eye offsets doubled and divided by an integer aspect ratio, then calls the base render.
 * setPercent rescales all four fields from the presets.
 */
package com.ralretix.popphoto.depth;

import android.content.Context;

import com.ralretix.popphoto.Globals;
import com.ralretix.popphoto.effect.ArtEffect;
import com.ralretix.popphoto.effect.EffectParams;
import com.ralretix.popphoto.filter.DepthFilter2;
import com.ralretix.popphoto.filter.FilterContext;
import com.ralretix.popphoto.util.ShaderUtils;

public class DepthOR04Effect extends ArtEffect {

    public static final EffectParams params;

    static {
        params = new EffectParams();
        params.addParam("speed1lookY", 0.22f);
        params.addParam("speed2lookX", 0.25f);
        params.addParam("range1lookY", 0.31f);
        params.addParam("range2lookX", 0.47f);
    }

    static private float[] intensity = params.getPresets();

    private float speed1;
    private float speed2;
    private float range1;
    private float range2;

    private DepthFilter2 depthFilter;

    public DepthOR04Effect(Context context, FilterContext filterContext) {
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

        long t = (long) ((renderTime + 6000000L) * 3 * 0.5 * (speed1 + 0.00001)) % 2000;
        int ta = (int) t;
        // Cosine is 1 at phase 0, so ty starts at +0.05 × range1 rather than at 0: for range1 0.31
        // that is 0.0155.
        double v1 = Math.cos(ta * 0.18f * Math.PI / 180);
        float ty = (float) v1 * (0.05f * range1) + 0.0f;

        // speed2 drives a separate phase, so the vertical and horizontal sweeps move in and out of
        // step.
        long t1 = (long) ((renderTime + 6000000L) * 3 * 0.5 * (speed2 + 0.00001)) % 2000;
        int ta1 = (int) t1;
        double v2 = Math.cos(ta1 * 0.18f * Math.PI / 180);
        // tx is negated: at phase 0 it sits at -0.05 × range2, which is -0.0235 for range2 0.47.
        float tx = 0.0f - (float) v2 * (0.05f * range2);

        // fa is an int here, so the ratios below truncate: 1080 by 1920 gives fa / width 1 and eye
        // X 2 × tx. A zero width or height throws ArithmeticException.
        int fa = Math.max(filterContext.targetWidth, filterContext.targetHeight);

        depthFilter.setLookX0(tx);
        depthFilter.setEyeX0(2*tx/(fa/ filterContext.targetWidth));
        depthFilter.setLookY0(ty);
        depthFilter.setEyeY0(2*ty/(fa/ filterContext.targetHeight));
        return super.render(inputTextureId);
    }

    @Override
    public void setPercent(float percent) {
        // Percent 0 zeroes both ranges, so all four offsets stay at 0.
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
