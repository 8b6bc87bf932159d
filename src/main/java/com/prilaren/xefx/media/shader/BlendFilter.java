package com.prilaren.xefx.media.shader;

/**
 * Renderer-side filter of a blend image; the GL renderer makes one when it draws the image.
 */
public class BlendFilter {
}
