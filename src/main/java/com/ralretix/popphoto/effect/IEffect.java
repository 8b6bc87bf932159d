/*
 * Contract for an effect: render an input texture, resize, release resources.
 */
package com.ralretix.popphoto.effect;

import com.ralretix.popphoto.filter.FilterContext;

/**
 * 特效接口定义
 */
public interface IEffect {

    int render(int lastOutputTextureId);

    void resetSize(FilterContext filterContext);

    void destroy();

}
