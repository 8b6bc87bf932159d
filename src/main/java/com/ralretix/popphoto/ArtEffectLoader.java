/*
 * Maps an effect name to a new ArtEffect. Each call builds a fresh FilterContext whose stage and
 * target sizes are both set from the given width and height, then passes it with the Android
 * context into the chosen effect's constructor. Fourteen names select depth effect classes; any
 * other name gets an anonymous ArtEffect with empty params handling. The depth effect constructors
 * read Globals.bitmapDepth, so that bitmap must be set before one of those names is loaded.
 */
package com.ralretix.popphoto;

import android.content.Context;

import com.ralretix.popphoto.depth.DepthCM01Effect;
import com.ralretix.popphoto.depth.DepthCM02Effect;
import com.ralretix.popphoto.depth.DepthCM03Effect;
import com.ralretix.popphoto.depth.DepthCM04Effect;
import com.ralretix.popphoto.depth.DepthCM05Effect;
import com.ralretix.popphoto.depth.DepthJT01Effect;
import com.ralretix.popphoto.depth.DepthJT02Effect;
import com.ralretix.popphoto.depth.DepthJT03Effect;
import com.ralretix.popphoto.depth.DepthJT04Effect;
import com.ralretix.popphoto.depth.DepthJT05Effect;
import com.ralretix.popphoto.depth.DepthOR01Effect;
import com.ralretix.popphoto.depth.DepthOR02Effect;
import com.ralretix.popphoto.depth.DepthOR03Effect;
import com.ralretix.popphoto.depth.DepthOR04Effect;
import com.ralretix.popphoto.effect.ArtEffect;
import com.ralretix.popphoto.effect.EffectParams;
import com.ralretix.popphoto.filter.FilterContext;

public class ArtEffectLoader {

    /**
     * Names match exactly and case-sensitively; a null name makes the string switch throw
     * NullPointerException.
     */
    public static ArtEffect loadEffect(Context context, int w, int h, String name) {
        FilterContext filterContext = new FilterContext();

        filterContext.stageWidth = w;
        filterContext.stageHeight = h;
        // Target size copies stage size, e.g. w=1080 and h=1920 give a 1080×1920 stage and target;
        // every branch receives this same context object.
        filterContext.targetWidth = filterContext.stageWidth;
        filterContext.targetHeight = filterContext.stageHeight;

        ArtEffect currentArtEffect;
        switch (name) {
            case "CM01":
                currentArtEffect = new DepthCM01Effect(context, filterContext);
                break;
            case "CM02":
                currentArtEffect = new DepthCM02Effect(context, filterContext);
                break;
            case "CM03":
                currentArtEffect = new DepthCM03Effect(context, filterContext);
                break;
            case "CM04":
                currentArtEffect = new DepthCM04Effect(context, filterContext);
                break;
            case "CM05":
                currentArtEffect = new DepthCM05Effect(context, filterContext);
                break;
            case "JT01":
                currentArtEffect = new DepthJT01Effect(context, filterContext);
                break;
            case "JT02":
                currentArtEffect = new DepthJT02Effect(context, filterContext);
                break;
            case "JT03":
                currentArtEffect = new DepthJT03Effect(context, filterContext);
                break;
            case "JT04":
                currentArtEffect = new DepthJT04Effect(context, filterContext);
                break;
            case "JT05":
                currentArtEffect = new DepthJT05Effect(context, filterContext);
                break;
            case "OR01":
                currentArtEffect = new DepthOR01Effect(context, filterContext);
                break;
            case "OR02":
                currentArtEffect = new DepthOR02Effect(context, filterContext);
                break;
            case "OR03":
                currentArtEffect = new DepthOR03Effect(context, filterContext);
                break;
            case "OR04":
                currentArtEffect = new DepthOR04Effect(context, filterContext);
                break;
            default:
                // Fallback for unknown names, such as "cm01" in lower case: getParams returns null
                // and setParams does nothing, leaving all other behaviour to ArtEffect itself.
                currentArtEffect = new ArtEffect(context, filterContext) {
                    @Override
                    public EffectParams getParams() {
                        return null;
                    }

                    @Override
                    public void setParams(EffectParams params) {

                    }
                };
                break;
        }
        // Never null, since every branch, including the default, assigns an effect.
        return currentArtEffect;
    }
}
