/*
 * Flips a DepthFilter2 horizontal look offset between two opposite values over time, with that
 * filter as the only pipeline stage. The constructor uploads Globals.bitmapDepth as the depth
 * texture and seeds speed1 and range1 from the presets. render turns renderTime into a phase whose
 * rate depends on Globals.useDepthMap and keeps only the sign of its sine. setPercent rescales
 * from the presets.
 */
package com.ralretix.popphoto.depth;

import android.content.Context;

import com.ralretix.popphoto.Globals;
import com.ralretix.popphoto.effect.ArtEffect;
import com.ralretix.popphoto.effect.EffectParams;
import com.ralretix.popphoto.filter.DepthFilter2;
import com.ralretix.popphoto.filter.FilterContext;
import com.ralretix.popphoto.util.ShaderUtils;

public class DepthJT02Effect extends ArtEffect {

    public static final EffectParams params;

    static {
        params = new EffectParams();
        params.addParam("speed1lookX", 1f);
        params.addParam("range1lookX", 1f);
    }

    static private float[] intensity = params.getPresets();

    private float speed1;
    private float range1;

    private DepthFilter2 depthFilter;

    public DepthJT02Effect(Context context, FilterContext filterContext) {
        super(context, filterContext);

        speed1 = intensity[1];
        range1 = intensity[2];

        depthFilter = new DepthFilter2(context, filterContext);
        int depthTextureId = ShaderUtils.createTexture(Globals.bitmapDepth);
        depthFilter.setDepthTextureId(depthTextureId);
        depthFilter.setFar(0.0f);

        pipeline.root(depthFilter);
        pipeline.end(depthFilter);
    }

    @Override
    public int render(int inputTextureId) {
        float y1 = 0;
        // 5 * 2.0 makes the rate factor 10, and 2000 phase steps of 0.18 degrees make one full
        // 360-degree period.
        long t = (long) ((renderTime + 6000000L) * 5 * 2.0 * (speed1 + 0.00001)) % 2000;
        long t1 = (long) ((renderTime + 6000000L) * 5 * 2.0 * (speed1 * 0.5f + 0.00001)) % 2000;
        // Both phases are computed every frame; without the depth map the half-speed one is used.
        if (!Globals.useDepthMap) t = t1;
        int ta = (int) t;
        float v1 = (float) Math.sin(ta * 0.18f * Math.PI / 180);
        float sign1 = v1 > 0.0 ? 1 : -1;
        // Centred on 0: with range1 1, y1 is +0.01 for the first half of the period and -0.01 for
        // the second.
        y1 = sign1 * (range1 * 0.01f) + 0.0f;

        depthFilter.setLookX0(y1);
        return super.render(inputTextureId);
    }

    @Override
    public void setPercent(float percent) {
        // Percent 0 makes range1 0, which holds the look offset at 0.
        speed1 = intensity[1] * percent;
        range1 = intensity[2] * percent;
    }

    @Override
    public EffectParams getParams() {
        return null;
    }

    @Override
    public void setParams(EffectParams params) {
    }
}
