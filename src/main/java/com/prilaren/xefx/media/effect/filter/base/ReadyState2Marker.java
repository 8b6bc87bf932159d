/*
 * Adds no methods; it passes on the two-input readiness rule.
 */
package com.prilaren.xefx.media.effect.filter.base;

public interface ReadyState2Marker extends ReadyState2 {
}
