/*
 * Readiness for a filter with three sources. The default isReady needs the first, second and third
 * source flags all true, so one missing source blocks it.
 */
package com.prilaren.xefx.media.effect.filter.base;

public interface ReadyState3 extends Renderable {

    boolean isFirstSourceReady();

    boolean isSecondSourceReady();

    boolean isThirdSourceReady();

    @Override
    default boolean isReady() {
        return isFirstSourceReady() && isSecondSourceReady() && isThirdSourceReady();
    }
}
