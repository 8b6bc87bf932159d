/*
 * Moves a DepthFilter2 eye and look point vertically by equal and opposite amounts, flipping
 * between two positions over time. The constructor uploads Globals.bitmapDepth as the depth
 * texture and seeds speed1 and range1 from the presets. In render, Globals.useDepthMap selects
 * both the phase rate and the step size. The result goes to eye Y and, negated, to look Y before
 * the base render. setPercent rescales from the presets.
 */
package com.ralretix.popphoto.depth;

import android.content.Context;

import com.ralretix.popphoto.Globals;
import com.ralretix.popphoto.effect.ArtEffect;
import com.ralretix.popphoto.effect.EffectParams;
import com.ralretix.popphoto.filter.DepthFilter2;
import com.ralretix.popphoto.filter.FilterContext;
import com.ralretix.popphoto.util.ShaderUtils;

public class DepthJT04Effect extends ArtEffect {

    public static final EffectParams params;

    static {
        params = new EffectParams();
        params.addParam("speed1lookY", 1.06f);
        params.addParam("range1lookY", 0.39f);
    }

    static private float[] intensity = params.getPresets();

    private float speed1;
    private float range1;

    private DepthFilter2 depthFilter;

    public DepthJT04Effect(Context context, FilterContext filterContext) {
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
        // eyeY / lookY
        float y1 = 0;
        // With the depth map the phase runs at 0.7 of speed1; without it, t1 at 0.5 of speed1
        // takes over.
        long t = (long) ((renderTime + 6000000L) * 5 * 2.0 * (speed1*0.7f + 0.00001)) % 2000;
        long t1 = (long) ((renderTime + 6000000L) * 5 * 2.0 * (speed1 * 0.5f + 0.00001)) % 2000;
        if (!Globals.useDepthMap) t = t1;
        int ta = (int) t;
        float v1 = (float) Math.sin(ta * 0.18f * Math.PI / 180);
        float sign1 = v1 > 0.0 ? 1 : -1;
        // With the depth map the step is a quarter of the 0.015 used without it: for range1 0.39,
        // y1 is ±0.0014625 versus ±0.00585.
        y1 = sign1 * (range1 * 0.00375f);
        if(!Globals.useDepthMap){
            sign1 = v1 > 0.0 ? 1 : -1;
            y1 = sign1 *(range1 * 0.015f);
        }
        // The eye gets +y1 and the look point gets -y1, so they stay 2 × y1 apart and move in
        // opposite directions.
        depthFilter.setEyeY0(y1 + 0f);
        depthFilter.setLookY0(-y1);

        return super.render(inputTextureId);
    }

    @Override
    public void setPercent(float percent) {
        // Percent 0 makes range1 0, which leaves both eye Y and look Y at 0.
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
