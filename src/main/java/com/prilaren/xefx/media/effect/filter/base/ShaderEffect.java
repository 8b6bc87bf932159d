package com.prilaren.xefx.media.effect.filter.base;

/**
 * A one-input shader step that can be linked to the step it feeds.
 */
public class ShaderEffect extends SingleInputFilter {

    public ShaderEffect(String fsh) {
        super(fsh);
    }

    public void setFloat(String name, float value) {
        setUniformFloat(name, value);
    }

    /**
     * This effect's output goes to slot 0 of next.
     */
    public void addNext(Renderable next) {
        setNext(next, 0);
    }
}
