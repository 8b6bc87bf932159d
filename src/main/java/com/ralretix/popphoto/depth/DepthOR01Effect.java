/*
 * Sweeps a DepthFilter2 eye and look point smoothly from side to side, using the sine value itself
 * rather than its sign. The constructor uploads Globals.bitmapDepth as the depth texture and seeds
 * speed and range from the presets. Each render sets eye X to the offset and look X to twice the
 * offset divided by an integer aspect ratio, then calls the base render. setPercent rescales from
 * the presets.
 */
package com.ralretix.popphoto.depth;

import android.content.Context;

import com.ralretix.popphoto.Globals;
import com.ralretix.popphoto.effect.ArtEffect;
import com.ralretix.popphoto.effect.EffectParams;
import com.ralretix.popphoto.filter.DepthFilter2;
import com.ralretix.popphoto.filter.FilterContext;
import com.ralretix.popphoto.util.ShaderUtils;

public class DepthOR01Effect extends ArtEffect {

    public static final EffectParams params;

    static {
        params = new EffectParams();
        params.addParam("speedlookX", .5f);
        params.addParam("rangelookX", 1f);
    }

    static private float[] intensity = params.getPresets();

    private float speed;
    private float range;

    private DepthFilter2 depthFilter;

    public DepthOR01Effect(Context context, FilterContext filterContext) {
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

        // 3 * 0.5 gives a rate factor of 1.5, and each 2000-step cycle is still one full sine
        // period.
        long t = (long) ((renderTime + 6000000L) * 3 * 0.5 * (speed + 0.00001)) % 2000;
        int ta = (int) t;
        float v1 = (float) Math.sin(ta * 0.18f * Math.PI / 180);
        // With range 1, tx glides between -0.05 and +0.05.
        float tx = v1 * (0.05f * range) + 0.0f;

        // integer ratio of the longer side to the width
        int fa = Math.max(filterContext.targetWidth, filterContext.targetHeight);
        depthFilter.setEyeX0(tx);
        // fa / targetWidth truncates: 1920 by 1080 and 1080 by 1920 both give 1, so look is 2 ×
        // tx, while 1080 by 2200 gives 2, so look equals tx. A zero targetWidth throws
        // ArithmeticException.
        depthFilter.setLookX0(2 * tx / (fa / filterContext.targetWidth));
        return super.render(inputTextureId);
    }

    @Override
    public void setPercent(float percent) {
        // Percent 0 makes range 0, so both offsets stay at 0.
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
