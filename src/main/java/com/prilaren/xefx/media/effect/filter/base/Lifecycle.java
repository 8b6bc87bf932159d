/*
 * Marks a renderable as having a lifecycle; it adds no methods.
 */
package com.prilaren.xefx.media.effect.filter.base;

public interface Lifecycle extends Renderable {
}
