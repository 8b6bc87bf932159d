package com.prilaren.xefx.media.shader.prism;

/**
 * One prism shape of a prism effect, read from the effect config by Jackson.
 */
public class PrismShape {

    public String name;
    public float[] vertices;
}
