package com.prilaren.xefx.view.effectview;

import android.content.Context;

import com.prilaren.xefx.bean.ViewEffectBean;

/**
 * Builds the overlay view of an effect from its layer name (the view's class name, e.g.
 * "VHSView7"). An effect without a layer gets the plain view, which shows just its decor images;
 * an unknown layer name gets none.
 */
public class EffectViewFactory {

    public static EffectImageView createView(Context context, ViewEffectBean effect) {
        if (effect == null) {
            return null;
        }
        if (!effect.haveViewName()) {
            return new EffectImageView(context);
        }
        switch (effect.layerName.trim()) {
            case "LomoView1":
                return new LomoView1(context);
            case "LomoView2":
                return new LomoView2(context);
            case "PolaroidView5":
                return new PolaroidView5(context);
            case "QuoteView10":
                return new QuoteView10(context);
            case "QuoteView11":
                return new QuoteView11(context);
            case "QuoteView12":
                return new QuoteView12(context);
            case "TapeView2":
                return new TapeView2(context);
            case "TapeView3":
                return new TapeView3(context);
            case "TapeView5":
                return new TapeView5(context);
            case "TapeView6":
                return new TapeView6(context);
            case "TapeView7":
                return new TapeView7(context);
            case "TapeView8":
                return new TapeView8(context);
            case "VHSView7":
                return new VHSView7(context);
            case "VHSView8":
                return new VHSView8(context);
            case "VHSView9":
                return new VHSView9(context);
            case "VintageView2":
                return new VintageView2(context);
            case "VintageView3":
                return new VintageView3(context);
            default:
                return null;
        }
    }
}
