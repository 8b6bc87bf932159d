/*
 * Readiness for a filter with four inputs. The default isReady is true only when all four input
 * flags are set, checked in order from the first to the fourth.
 */
package com.prilaren.xefx.media.effect.filter.base;

public interface ReadyState4 extends Renderable {
    boolean isFirstInputReady();

    boolean isSecondInputReady();

    boolean isThirdInputReady();

    boolean isFourthInputReady();

    @Override
    default boolean isReady() {
        return isFirstInputReady() && isSecondInputReady() && isThirdInputReady() && isFourthInputReady();
    }
}
