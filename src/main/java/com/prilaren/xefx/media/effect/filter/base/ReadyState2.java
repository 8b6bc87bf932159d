/*
 * Readiness for a filter with two inputs. The default isReady is true only when both input flags
 * are set.
 */
package com.prilaren.xefx.media.effect.filter.base;

public interface ReadyState2 extends Renderable {

    boolean isFirstReady();

    boolean isSecondReady();

    @Override
    default boolean isReady() {
        return isFirstReady() && isSecondReady();
    }
}
