/*
 * Combines an indexed filter group with the texture rendering defaults.
 */
package com.prilaren.xefx.media.effect.filter.base;

public interface FilterGroupRenderer<T extends Renderable> extends IndexedFilterGroup<T>, TextureRenderer {
}
