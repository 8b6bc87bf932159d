/*
 * Animates a depth parallax through one DepthFilter2 that uses Globals.bitmapDepth as its depth
 * texture and is both root and end of the pipeline. Each render recomputes eye Y, eye X and ratio
 * from renderTime with cosines, all using a phase factor of 3×(speed×0.4+0.00001); upZ is never
 * set here. setPercent rescales the six presets, read from entries 1 to 6.
 */
package com.ralretix.popphoto.depth;

import android.content.Context;

import com.ralretix.popphoto.Globals;
import com.ralretix.popphoto.effect.ArtEffect;
import com.ralretix.popphoto.effect.EffectParams;
import com.ralretix.popphoto.filter.DepthFilter2;
import com.ralretix.popphoto.filter.FilterContext;
import com.ralretix.popphoto.util.ShaderUtils;

public class DepthCM02Effect extends ArtEffect {

    public static final EffectParams params = new EffectParams();

    static {
        params.addParam("speed1#eyeY", 0.25f);
        params.addParam("speed2#eyeX", 0.55f);
        params.addParam("speed3#ratio", 0.4f);

        params.addParam("range1#eyeY", 0.83f);
        params.addParam("range2#eyeX", 0.55f);
        params.addParam("range3#ratio", 0.84f);
    }

    private static float[] intensity = params.getPresets();

    private float speed1, speed2, speed3;
    private float range1, range2, range3;

    private DepthFilter2 depthFilter;

    public DepthCM02Effect(Context context, FilterContext filterContext) {
        super(context, filterContext);

        speed1 = intensity[1];
        speed2 = intensity[2];
        speed3 = intensity[3];
        range1 = intensity[4];
        range2 = intensity[5];
        range3 = intensity[6];

        depthFilter = new DepthFilter2(context, filterContext);
        depthFilter.setDepthTextureId(ShaderUtils.createTexture(Globals.bitmapDepth));
        depthFilter.setFar(0);

        pipeline.root(depthFilter);
        pipeline.end(depthFilter);
    }

    @Override
    public int render(int baseTexture) {
        // For speed1=0.25 the factor is 3×(0.1+0.00001)≈0.3, a cycle of about 6666 renderTime
        // units; range1=0.83 gives ±0.0415.
        float eyeYOffset = (float)Math.cos((((long) ((renderTime  + 6000000) * 3 * (speed1 * 0.4f + 0.00001)) % 2000))  * 0.18f  * Math.PI / 180) * (range1 * 0.05f) + 0;
        depthFilter.setEyeY0(eyeYOffset);

        float eyeXOffset = (float)Math.cos((((long) ((renderTime  + 6000000) * 3 * (speed2 * 0.4f + 0.00001)) % 2000))  * 0.18f  * Math.PI / 180) * (range2 * 0.05f) + 0;
        depthFilter.setEyeX0(eyeXOffset);

        // Offset and amplitude are equal, so the ratio never exceeds 1: for range3=0.84 it runs
        // from 0.916 to 1.0.
        float ratio = 1 - range3 * 0.05f + (float)Math.cos((((long) ((renderTime  + 6000000) * 3 * (speed3 * 0.4f + 0.00001)) % 2000))  * 0.18f  * Math.PI / 180) * (range3 * 0.05f);
        depthFilter.setRatio(ratio);

        return super.render(baseTexture);
    }

    @Override
    public void setPercent(float percent) {
        // percent=0 zeroes all ranges, fixing both offsets at 0 and the ratio at 1.
        speed1 = intensity[1] * percent;
        speed2 = intensity[2] * percent;
        speed3 = intensity[3] * percent;
        range1 = intensity[4] * percent;
        range2 = intensity[5] * percent;
        range3 = intensity[6] * percent;
    }

    /**
     * Returns null and setParams ignores its input; setPercent is the only tuning path.
     */
    @Override
    public EffectParams getParams() {
        return null;
    }

    @Override
    public void setParams(EffectParams params) {

    }
}
