/*
 * Animates a depth parallax through one DepthFilter2 that takes Globals.bitmapDepth as its depth
 * texture and is both root and end of the pipeline. Render uses the same four formulas as
 * DepthCM01Effect, cosine for eye Y, eye X and ratio and sine for upZ, so only the preset values
 * differ. setPercent rescales preset entries 1 to 8.
 */
package com.ralretix.popphoto.depth;

import android.content.Context;

import com.ralretix.popphoto.Globals;
import com.ralretix.popphoto.effect.ArtEffect;
import com.ralretix.popphoto.effect.EffectParams;
import com.ralretix.popphoto.filter.DepthFilter2;
import com.ralretix.popphoto.filter.FilterContext;
import com.ralretix.popphoto.util.ShaderUtils;

public class DepthCM05Effect extends ArtEffect {


    public static final EffectParams params = new EffectParams();

    static {
        params.addParam("speed1eyeY", 0.61f);
        params.addParam("speed2eyeX", 0.54f);
        params.addParam("speed3ratio", 0.57f);
        params.addParam("speed4upZ", 0.4f);

        params.addParam("range1eyeY", 1.28f);
        params.addParam("range2eyeX", 1.0f);
        params.addParam("range3ratio", 1f);
        params.addParam("range4upZ", 1f);
    }

    private static float[] intensity = params.getPresets();

    private float speed1, speed2, speed3, speed4;
    private float range1, range2, range3, range4;

    private DepthFilter2 depthFilter;

    public DepthCM05Effect(Context context, FilterContext filterContext) {
        super(context, filterContext);

        speed1 = intensity[1];
        speed2 = intensity[2];

        speed3 = intensity[3];
        speed4 = intensity[4];

        range1 = intensity[5];
        range2 = intensity[6];

        range3 = intensity[7];
        range4 = intensity[8];

        depthFilter = new DepthFilter2(context, filterContext);
        depthFilter.setDepthTextureId(ShaderUtils.createTexture(Globals.bitmapDepth));
        depthFilter.setFar(0);

        pipeline.root(depthFilter);
        pipeline.end(depthFilter);
    }

    @Override
    public int render(int baseTexture) {
        // For speed1=0.61 the factor is 0.5×(0.305+0.00001)≈0.1525, about 13114 renderTime units
        // per cycle; range1=1.28 gives ±0.064.
        float eyeYOffset = (float)Math.cos((((long) ((renderTime  + 6000000) * 0.5 * (speed1 * 0.5 + 0.00001)) % 2000))  * 0.18f  * Math.PI / 180) * (range1 * 0.05f) + 0;
        depthFilter.setEyeY0(eyeYOffset);

        float eyeXOffset = (float)Math.cos((((long) ((renderTime  + 6000000) * 2 * (speed2 * 0.5 + 0.00001)) % 2000))  * 0.18f  * Math.PI / 180) * (range2 * 0.05f) + 0;
        depthFilter.setEyeX0(eyeXOffset);

        // For range3=1 the ratio is 0.99±0.025, from 0.965 to 1.015.
        float ratio = 1 - range3 * 0.01f + (float)Math.cos((((long) ((renderTime  + 6000000) * 1.5 * (speed3 * 0.5 + 0.00001)) % 2000))  * 0.18f  * Math.PI / 180) * (range3 * 0.025f);
        depthFilter.setRatio(ratio);

        // For speed4=0.4 a cycle spans about 2000/0.20001≈10000 renderTime units; range4=1 keeps
        // upZ between -5 and 5.
        float upZ0 = (float)Math.sin((((long) ((renderTime  + 6000000) * 1 * (speed4 * 0.5 + 0.00001)) % 2000))  * 0.18f  * Math.PI / 180) * (range4 * 5) + 0;
        depthFilter.setUpZ0(upZ0);

        return super.render(baseTexture);
    }

    @Override
    public void setPercent(float percent) {
        // percent=0 zeroes every range, so the offsets and upZ become 0 and the ratio 1.
        speed1 = intensity[1] * percent;
        speed2 = intensity[2] * percent;
        speed3 = intensity[3] * percent;
        speed4 = intensity[4] * percent;
        range1 = intensity[5] * percent;
        range2 = intensity[6] * percent;
        range3 = intensity[7] * percent;
        range4 = intensity[8] * percent;
    }

    /**
     * Returns null and setParams ignores its input; tuning goes through setPercent only.
     */
    @Override
    public EffectParams getParams() {
        return null;
    }

    @Override
    public void setParams(EffectParams params) {

    }
}
