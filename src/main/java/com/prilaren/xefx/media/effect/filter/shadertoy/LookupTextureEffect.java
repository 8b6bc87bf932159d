package com.prilaren.xefx.media.effect.filter.shadertoy;

import com.prilaren.xefx.media.effect.filter.LookupFilter;
import com.prilaren.xefx.media.effect.filter.base.ImageOverlayEffect;

/**
 * Recolours its input through the lookup table image at assetName.
 */
public class LookupTextureEffect extends ImageOverlayEffect {

    public LookupTextureEffect(LookupFilter filter, String assetName) {
        super(filter, assetName);
    }
}
