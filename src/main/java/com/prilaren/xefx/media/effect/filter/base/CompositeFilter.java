/*
 * Groups the renderable, lifecycle and drawable roles under one filter type.
 */
package com.prilaren.xefx.media.effect.filter.base;

public interface CompositeFilter extends Renderable, Lifecycle, Drawable {
}
