/*
 * Composite filter that can also render a given texture id directly.
 */
package com.prilaren.xefx.media.effect.filter.base;

public interface ProcessableFilter extends CompositeFilter, TextureRenderer {
}
