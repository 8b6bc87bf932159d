package com.prilaren.xefx.media.shader.ripple;

/**
 * One shader uniform of a water flow material, read from the config by Jackson.
 */
public class UniformBean {

    public String name;
    public float[] value;
}
