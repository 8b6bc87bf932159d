/*
 * Lookup-table effect that pairs a fresh LookupFilter with the texture at the given asset name.
 */
package com.prilaren.xefx.media.effect.filter.shadertoy.mosh;

import com.prilaren.xefx.media.effect.filter.LookupFilter;
import com.prilaren.xefx.media.effect.filter.shadertoy.LookupTextureEffect;

public class LookupEffect extends LookupTextureEffect {
    public LookupEffect(String assetName) {
        super(new LookupFilter(), assetName);
    }
}
