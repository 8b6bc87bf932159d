/*
 * Animates a two-axis depth parallax through one DepthFilter2 that takes Globals.bitmapDepth as
 * its depth texture and is both root and end of the pipeline. Render sets only eye Y, by sine, and
 * eye X, by cosine; ratio and upZ are never set by this effect. setPercent rescales preset entries
 * 1 to 4.
 */
package com.ralretix.popphoto.depth;

import android.content.Context;

import com.ralretix.popphoto.Globals;
import com.ralretix.popphoto.effect.ArtEffect;
import com.ralretix.popphoto.effect.EffectParams;
import com.ralretix.popphoto.filter.DepthFilter2;
import com.ralretix.popphoto.filter.FilterContext;
import com.ralretix.popphoto.util.ShaderUtils;

public class DepthCM04Effect extends ArtEffect {

    public static final EffectParams params = new EffectParams();

    static {
        params.addParam("speed1eyeY", 0.76f);
        params.addParam("speed2eyeX", 0.81f);

        params.addParam("range1eyeY", 0.58f);
        params.addParam("range2eyeX", 0.34f);
    }

    private static float[] intensity = params.getPresets();

    private float speed1, speed2;
    private float range1, range2;

    private DepthFilter2 depthFilter;

    public DepthCM04Effect(Context context, FilterContext filterContext) {
        super(context, filterContext);

        speed1 = intensity[1];
        speed2 = intensity[2];

        range1 = intensity[3];
        range2 = intensity[4];

        depthFilter = new DepthFilter2(context, filterContext);
        depthFilter.setDepthTextureId(ShaderUtils.createTexture(Globals.bitmapDepth));
        depthFilter.setFar(0);

        pipeline.root(depthFilter);
        pipeline.end(depthFilter);
    }

    @Override
    public int render(int baseTexture) {
        // For speed1=0.76 and speed2=0.81 the cycles last about 1754 and 1646 renderTime units, so
        // the sine and cosine drift apart instead of tracing one fixed loop; range1=0.58 gives
        // ±0.029.
        float eyeYOffset = (float)Math.sin((((long) ((renderTime  + 6000000) * 1.5 * (speed1 + 0.00001)) % 2000))  * 0.18f  * Math.PI / 180) * (range1 * 0.05f) + 0;
        depthFilter.setEyeY0(eyeYOffset);

        float eyeXOffset = (float)Math.cos((((long) ((renderTime  + 6000000) * 1.5 * (speed2 + 0.00001)) % 2000))  * 0.18f  * Math.PI / 180) * (range2 * 0.05f) + 0;
        depthFilter.setEyeX0(eyeXOffset);

        return super.render(baseTexture);
    }

    @Override
    public void setPercent(float percent) {
        // percent=0 zeroes both ranges, holding the eye offsets at 0.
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
