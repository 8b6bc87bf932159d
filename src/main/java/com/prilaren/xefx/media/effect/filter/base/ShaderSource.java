/*
 * Wraps fragment shader text so filters can pass it as one typed value.
 */
package com.prilaren.xefx.media.effect.filter.base;

/**
 * A fragment shader's text.
 */
public class ShaderSource {

    private final String source;

    public ShaderSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
