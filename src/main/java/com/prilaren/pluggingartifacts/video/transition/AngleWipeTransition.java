/*
 * Wipes from inputImageTexture to inputImageTexture2 along one of four directions. In the shader,
 * progress is eased by three smoothsteps and the coordinate is shifted by (cos angle, sin angle)
 * times that value. The parity of floor(uv.x) - floor(uv.y) then picks the second image wherever
 * the shifted coordinate has crossed into a neighbouring unit cell. Sampling goes through fract,
 * so shifted coordinates wrap. With staticBG set, the first image stays still; otherwise it slides
 * along with the second.
 */
package com.prilaren.pluggingartifacts.video.transition;

import android.opengl.GLES20;

public class AngleWipeTransition extends ProgressTransition {

    public AngleWipeTransition() {
        super("precision highp float;\n" +
                "#define iChannel0 inputImageTexture\n" +
                "#define iChannel1 inputImageTexture2\n" +
                "#define texture(a,b) texture2D(a,fract(b))\n" +
                "#define fragColor gl_FragColor\n" +
                " varying vec2 textureCoordinate;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                "\n" +
                " uniform highp vec2 iResolution;\n" +
                "\n" +
                " uniform float progress;\n" +
                " uniform float angle;\n" +
                "\n" +
                " uniform int staticBG;\n" +
                "\n" +
                " void main() {\n" +
                "     highp vec2 uv = textureCoordinate;\n" +
                "\n" +
                "     float p = progress;\n" +
                "     p = smoothstep(0., 1., p);\n" +
                "     p = smoothstep(0., 1., p);\n" +
                "     p = smoothstep(0., 1., p);\n" +
                "\n" +
                "     float x = cos(angle);\n" +
                "     float y = sin(angle);\n" +
                "//     x = sign(x) * ceil(abs(x));\n" +
                "//     y = sign(y) * ceil(abs(y));\n" +
                "\n" +
                "     uv += vec2(x, y) * p;\n" +
                "\n" +
                "     float enabled = mod(abs(floor(uv.x) - floor(uv.y)), 2.0);\n" +
                "\n" +
                "     highp vec2 vv = textureCoordinate * float(staticBG) + uv * (1.0 - float(staticBG));\n" +
                "     fragColor = mix(texture(iChannel0, vv), texture(iChannel1, uv), enabled);\n" +
                " }");
    }

    @Override
    protected void onInit() {
        super.onInit();

        angleLocation = GLES20.glGetUniformLocation(program, "angle");
        staticBgLocation = GLES20.glGetUniformLocation(program, "staticBG");
    }

    /**
     * Pushes the angle and background flag on every uniform pass. Values set through
     * bindInputTexture or setStaticBg reach the shader only at the next call.
     */
    @Override
    protected void onPostUniform() {
        setFloat(angleLocation, angle);
        setInteger(staticBgLocation, staticBg ? 1 : 0);
    }

    /**
     * Stays 0 (shift toward +x) until bindInputTexture picks a direction.
     */
    private float angle;
    private int angleLocation;

    private boolean staticBg;
    private int staticBgLocation;

    /**
     * Maps index 0 to π (shift toward -x), 1 to 0 (+x), 2 to 3π/2 (-y) and 3 to π/2 (+y); any
     * other index keeps the previous angle. Example for index 1 at eased p = 0.5: a pixel at x =
     * 0.6 shifts to 1.1, and the floor difference of 1 shows the second image there.
     */
    public void bindInputTexture(int index) {
        switch (index) {
            case 0:
                angle = (float) Math.PI;
                break;

            case 1:
                angle = 0f;
                break;

            case 2:
                angle = (float) (Math.PI / 2 * 3);
                break;

            case 3:
                angle = (float) (Math.PI / 2);
                break;
        }
    }

    public void setStaticBg(boolean staticBg) {
        this.staticBg = staticBg;
    }

}
