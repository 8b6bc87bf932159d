/*
 * Holds the fragment shader for a 3D colour lookup stored as a 2D image: each pixel's blue level
 * selects the two nearest tiles, and the two samples are blended while the input alpha is kept.
 */
package com.prilaren.xefx.media.effect.filter;

import com.prilaren.xefx.media.effect.filter.base.ShaderSource;

/**
 * The colour-lookup shader: inputImageTexture2 is a 512x512 table of 8x8 tiles of 64x64, blue
 * picks the tile, red and green the cell.
 */
public class LookupFilter extends ShaderSource {

    public LookupFilter() {
        // Example with blue 0.5: 31.5 gives tile 31 (column 7, row 3) and tile 32 (column 0, row
        // 4), mixed half and half. Each tile spans 0.125 of the table. The half-texel offset and
        // the one-texel shrink keep the red/green sample inside its tile.
        super("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "void main() {\n" +
                "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    float blue = color.b * 63.0;\n" +
                "    vec2 q1;\n" +
                "    q1.y = floor(floor(blue) / 8.0);\n" +
                "    q1.x = floor(blue) - q1.y * 8.0;\n" +
                "    vec2 q2;\n" +
                "    q2.y = floor(ceil(blue) / 8.0);\n" +
                "    q2.x = ceil(blue) - q2.y * 8.0;\n" +
                "    vec2 t1 = q1 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n" +
                "    vec2 t2 = q2 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n" +
                "    vec4 c1 = texture2D(inputImageTexture2, t1);\n" +
                "    vec4 c2 = texture2D(inputImageTexture2, t2);\n" +
                "    gl_FragColor = vec4(mix(c1, c2, fract(blue)).rgb, color.a);\n" +
                "}");
    }
}
