package com.prilaren.pluggingartifacts.video.transition;

/**
 * The incoming picture pushes the outgoing one out to the left.
 */
public class KnockAsideTransition extends ProgressTransition {
    public KnockAsideTransition() {
        super("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform float progress;\n" +
                "void main() {\n" +
                "    vec2 uv = textureCoordinate + vec2(progress, 0.0);\n" +
                "    if (uv.x > 1.0) {\n" +
                "        gl_FragColor = texture2D(inputImageTexture2, uv - vec2(1.0, 0.0));\n" +
                "    } else {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                "    }\n" +
                "}");
    }
}
