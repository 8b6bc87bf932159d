/*
 * Feeds a fragment shader three uniforms, "div", "update" and "input2", on top of GlFilter. The
 * "update" uniform flips between 1 and 0 on successive setTime calls, so the shader sees the flag
 * raised on every other frame. onInit looks up the uniform locations. onPostUniform writes the
 * fixed values and restarts the alternation.
 */
package com.prilaren.pluggingartifacts.video.filter;

import android.opengl.GLES20;

import com.prilaren.pluggingartifacts.video.gl.GlFilter;

public class AlternatingUpdateFilter extends GlFilter {
    private int frameCount = 0;

    private int divLocation;
    private int updateLocation;
    private int input2Location;

    public AlternatingUpdateFilter(String fragmentShader) {
        super(fragmentShader);
    }

    @Override
    protected void onInit() {
        super.onInit();
        divLocation = GLES20.glGetUniformLocation(program, "div");
        updateLocation = GLES20.glGetUniformLocation(program, "update");
        input2Location = GLES20.glGetUniformLocation(program, "input2");
    }

    @Override
    protected void onPostUniform() {
        super.onPostUniform();

        GLES20.glUniform1f(divLocation, 4f);
        GLES20.glUniform1f(updateLocation, 1f);
        GLES20.glUniform1f(input2Location, 0f);

        // Restarting the count here means the next setTime call sends update = 1.
        frameCount = 0;
    }

    @Override
    public void setTime(float time) {
        super.setTime(time);

        // The counter is post-incremented, so counts 0, 1, 2 send 1, 0, 1. After int overflow,
        // MIN_VALUE is even and still yields 1, so the alternation carries on.
        float update = (frameCount++) % 2 == 0 ? 1f : 0f;
        setFloat(updateLocation, update);
    }
}
