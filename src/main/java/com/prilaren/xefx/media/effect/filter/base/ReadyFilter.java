/*
 * Composite filter whose readiness depends on two input flags.
 */
package com.prilaren.xefx.media.effect.filter.base;

public interface ReadyFilter extends CompositeFilter, ReadyState2Marker {
}
