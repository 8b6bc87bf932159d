/*
 * Switches a DepthFilter2 ratio between two fixed levels as renderTime advances, with that filter
 * as the pipeline's only stage. The constructor gives the filter a texture built from
 * Globals.bitmapDepth and seeds the fields from the static presets. Each render derives a phase,
 * keeps only the sign of its sine and sets the ratio before calling the base render. setPercent
 * rescales from the presets, so repeated calls never compound.
 */
package com.ralretix.popphoto.depth;

import android.content.Context;

import com.ralretix.popphoto.Globals;
import com.ralretix.popphoto.effect.ArtEffect;
import com.ralretix.popphoto.effect.EffectParams;
import com.ralretix.popphoto.filter.DepthFilter2;
import com.ralretix.popphoto.filter.FilterContext;
import com.ralretix.popphoto.util.ShaderUtils;

/**
 * 呼吸效果
 */
public class DepthJT01Effect extends ArtEffect {

    public static final EffectParams params;

    static {
        params = new EffectParams();
        params.addParam("speed1ratio", 1f);
        params.addParam("speed2eyeY", 1f);
        params.addParam("range1ratio", 1f);
        params.addParam("range2eyeY", 1f);
    }

    /**
     * Read once when the class loads; the constructor and setPercent use entries 1 to 4 only.
     */
    static private float[] intensity = params.getPresets();

    private float speed1;
    private float speed2;
    private float range1;
    private float range2;

    private DepthFilter2 depthFilter;

    public DepthJT01Effect(Context context, FilterContext filterContext) {
        super(context, filterContext);

        speed1 = intensity[1];
        speed2 = intensity[2];
        range1 = intensity[3];
        range2 = intensity[4];

        depthFilter = new DepthFilter2(context, filterContext);
        int depthTextureId = ShaderUtils.createTexture(Globals.bitmapDepth);
        depthFilter.setDepthTextureId(depthTextureId);
        depthFilter.setFar(0.0f);

        // The same filter is root and end, so the pipeline is this single stage.
        pipeline.root(depthFilter);
        pipeline.end(depthFilter);
    }

    @Override
    public int render(int inputTextureId) {
        float y1 = 1.0f;
        // The phase wraps to 0..1999 when the product is non-negative, and the added 0.00001 keeps
        // it advancing even when speed1 is 0.
        long t = (long) ((renderTime + 6000000L) * 8 * (speed1 + 0.00001)) % 2000;
        int ta = (int) t;
        float v1 = (float) Math.sin(ta * 0.18f * Math.PI / 180);
        float sign1 = v1 > 0.0 ? 1 : -1;
        // Only the sign survives, so y1 is a square wave: with range1 1, t 500 gives 90 degrees
        // and y1 1.01, while t 1500 gives 270 degrees and y1 0.99.
        y1 = sign1 * (range1 * 0.01f) + 1.0f;
        depthFilter.setRatio(y1);
        return super.render(inputTextureId);
    }

    @Override
    public void setPercent(float percent) {
        // A percent of 0 makes range1 0, which pins the ratio at 1.0.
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
