/*
 * Draws the image held in input slot 0 onto a dense triangle grid with a two-texture shader,
 * sampling slot 1 on a second unit, under an orthographic camera built from setter-fed fields. The
 * constructor loads the shaders, caches attribute and uniform locations in init, sets up the
 * framebuffer and fills the vertex buffer once. Each render picks screen or framebuffer output,
 * loads the matching texture coordinates, rebuilds the matrices in beforeDraw, binds both inputs
 * and draws. Framebuffer output is then passed to every output target. Setters only store values,
 * which take effect at the next render.
 */
package com.ralretix.popphoto.filter;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;

import com.ralretix.popphoto.Globals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DepthFilter2 extends BaseFilter {
    /**
     * Direct, native-order copy of imageVerticesData handed straight to glVertexAttribPointer;
     * filled once in the constructor and only rewound afterwards.
     */
    private final FloatBuffer mImageVertices;
    /**
     * Refilled on every render with the screen or framebuffer coordinate set; both sets have the
     * same length, so each put overwrites the whole buffer.
     */
    private final FloatBuffer mImageTextureVertices;

    /**
     * Looked up in init against programId and valid only for that program, so init must run before
     * render.
     */
    private int mMVPMatrixHandle;
    private int mPositionHandle;
    private int mTextureCoordHandle;
    private int inputTexture0Handle;
    private int inputTexture1Handle;
    private int mZeroFarHandle;
    private int mEnableDepthHandle;

    /**
     * Only compared with zero in render, where it decides the zeroFar uniform.
     */
    private float far;
    private float ratio = 1f;
    /**
     * Base camera values; calculateMatrix adds 4 to eye Z and subtracts 2 from look Z before
     * building the view matrix.
     */
    private float eyeX0, eyeY0, eyeZ0;
    private float lookX0, lookY0, lookZ0;
    /**
     * Up defaults to +Y, so with the other fields at 0 the camera looks down -Z with Y up.
     */
    private float upX0, upY0 = 1f, upZ0;
    /**
     * Scale the orthographic depth range: near becomes -2 * nearFace and far 5 * farFace, so the
     * defaults give -2 and 5.
     */
    private float nearFace = 1f;
    private float farFace = 1f;

    /**
     * Grid density: pnt columns and 2 * pnt rows of cells, so 20 gives 40 x 20 = 800 cells.
     */
    int pnt = 20;
    /**
     * Positions reach slightly past clip space (±1.025) with top at +Y; 800 cells x 6 vertices x 2
     * floats = 9600 floats, i.e. 4800 vertices.
     */
    float[] imageVerticesData = genVertexs(pnt, -1.025f, 1.025f, 1.025f, -1.025f);
    float[] imageTextureVertexData = genVertexs(pnt, 0f, 1f, 0f, 1f);
    /**
     * Same grid as the screen set but with v running from 1 at the top row to 0 at the bottom, the
     * reverse of imageTextureVertexData.
     */
    float[] imageTextureVertexData_fbo = genVertexs(pnt, 0f, 1f, 1f, 0f);

    private float[] mModelMatrix = new float[16];
    private float[] mViewMatrix = new float[16];
    private float[] mProjectionMatrix = new float[16];
    private float[] mMVPMatrix = new float[16];

    private final int mBytesPerFloat = 4;

    /**
     * Render reads inputTextureIds.get(0) and get(1), so both slots must be set before drawing.
     */
    public void setSrcTextureId(int textureId) {
        setInputTextureSource(0, textureId);
    }

    public void setDepthTextureId(int textureId) {
        setInputTextureSource(1, textureId);
    }

    public void setFar(float far) {
        this.far = far;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setNearFace(float nearFace) {
        this.nearFace = nearFace;
    }

    public void setFarFace(float farFace) {
        this.farFace = farFace;
    }

    public void setEyeX0(float eyeX0) {
        this.eyeX0 = eyeX0;
    }

    public void setEyeY0(float eyeY0) {
        this.eyeY0 = eyeY0;
    }

    public void setEyeZ0(float eyeZ0) {
        this.eyeZ0 = eyeZ0;
    }

    public void setLookX0(float lookX0) {
        this.lookX0 = lookX0;
    }

    public void setLookY0(float lookY0) {
        this.lookY0 = lookY0;
    }

    public void setLookZ0(float lookZ0) {
        this.lookZ0 = lookZ0;
    }

    public void setUpX0(float upX0) {
        this.upX0 = upX0;
    }

    public void setUpY0(float upY0) {
        this.upY0 = upY0;
    }

    public void setUpZ0(float upZ0) {
        this.upZ0 = upZ0;
    }

    /**
     * Order matters: handle lookup needs the program built in init, and the buffers are sized from
     * arrays the field initializers have already built. Texture coordinates are left for render,
     * which knows the output target.
     */
    public DepthFilter2(Context context, FilterContext filterContext) {
        init(context, "depth2_vsh", "depth2_fsh");
        initFBO(filterContext, false);
        mImageVertices = ByteBuffer.allocateDirect(imageVerticesData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mImageTextureVertices = ByteBuffer.allocateDirect(imageTextureVertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mImageVertices.put(imageVerticesData).position(0);
    }

    @Override
    public void init(Context context, String vertexShaderName, String fragmentShaderName) {
        // The superclass builds programId, which every lookup below uses; a name absent from the
        // shaders yields -1, and GL ignores uploads to -1.
        super.init(context, vertexShaderName, fragmentShaderName);
        mMVPMatrixHandle = GLES20.glGetUniformLocation(programId, "u_MVPMatrix");
        mPositionHandle = GLES20.glGetAttribLocation(programId, "a_Position");
        mTextureCoordHandle = GLES20.glGetAttribLocation(programId, "a_TexCoord");
        inputTexture0Handle = GLES20.glGetUniformLocation(programId, "inputTexture0");
        inputTexture1Handle = GLES20.glGetUniformLocation(programId, "inputTexture1");
        mZeroFarHandle = GLES20.glGetUniformLocation(programId, "zeroFar");
        mEnableDepthHandle = GLES20.glGetUniformLocation(programId, "enable");
    }

    @Override
    protected void beforeDraw() {
        calculateMatrix();

        // glUniform writes to the bound program, so this must run after glUseProgram, as render
        // does; passes 1 when Globals.useDepthMap is true, else 0.
        GLES20.glUniform1f(mEnableDepthHandle, Globals.useDepthMap ? 1f : 0f);
    }

    private void calculateMatrix() {
        // After negation orthoM gets left = bottom = -0.33 * ratio and right = top = 0.33 * ratio,
        // the same half-size on both axes; ratio 1 gives ±0.33.
        float w = ratio * 0.33f;
        float nearPlane = nearFace * -2;
        w = -w;
        // A negative near plane keeps geometry behind the eye visible: with defaults the box spans
        // eye-space depths -2 to 5.
        Matrix.orthoM(mProjectionMatrix, 0, w, -w, w, -w, nearPlane, farFace * 5);

        float eyeX = eyeX0;
        float eyeY = eyeY0;
        // With default fields the eye sits at (0,0,4) looking toward (0,0,-2), 6 units along -Z.
        float eyeZ = eyeZ0 + 4f;
        float centerX = lookX0;
        float centerY = lookY0;
        float centerZ = lookZ0 - 2f;
        float upX = upX0;
        float upY = upY0;
        float upZ = upZ0;

        Matrix.setLookAtM(mViewMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
        Matrix.setIdentityM(mModelMatrix, 0);
    }

    @Override
    public int render(boolean renderToTexture) {
        // Output goes to the framebuffer when any output target is registered or the caller asks
        // for it, otherwise to the current surface.
        boolean toTexture = !outputTargets.isEmpty();
        if (renderToTexture) toTexture = true;

        // The framebuffer texture is target-sized, so drawing starts at its origin; on screen the
        // target rectangle's left/top offset places the image.
        if (toTexture)
            GLES20.glViewport(0, 0, targetRect.width(), targetRect.height());
        else
            GLES20.glViewport(targetRect.left, targetRect.top, targetRect.width(), targetRect.height());

        int textureId = -1;
        if (toTexture) {
            // Bound before glClear so the clear hits the framebuffer rather than the screen.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
            // Chosen per call because one buffer serves both output modes.
            mImageTextureVertices.put(imageTextureVertexData_fbo).position(0);
        } else
            mImageTextureVertices.put(imageTextureVertexData).position(0);

        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
        GLES30.glUseProgram(programId);

        // beforeDraw uploads a uniform and refreshes the projection and view matrices multiplied
        // below, so it must come after glUseProgram.
        beforeDraw();

        // Tell the shader whether the far value is zero
        GLES30.glUniform1f(mZeroFarHandle, far == 0 ? 1f : 0f);

        Matrix.setIdentityM(mModelMatrix, 0);

        // Pass in the position information
        mImageVertices.position(0);
        // Two tightly packed floats per vertex read from a client-side buffer at its current
        // position, which is why the position is reset first.
        GLES20.glVertexAttribPointer(mPositionHandle, 2,
                GLES20.GL_FLOAT, false, 0, mImageVertices);
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Pass in the texture coordinate information
        mImageTextureVertices.position(0);
        GLES20.glVertexAttribPointer(mTextureCoordHandle, 2,
                GLES20.GL_FLOAT, false, 0, mImageTextureVertices);
        GLES20.glEnableVertexAttribArray(mTextureCoordHandle);

        // Set the active texture unit to texture unit 0.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        // Bind the texture to this unit.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, inputTextureIds.get(0));
        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES30.glUniform1i(inputTexture0Handle, 0);

        // Each sampler uniform receives its unit index (0 or 1), not the texture id.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, inputTextureIds.get(1));
        GLES30.glUniform1i(inputTexture1Handle, 1);

        // This multiplies the view matrix by the model matrix, and stores the result in the MVP matrix
        // (which currently contains model * view).
        Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        // This multiplies the modelview matrix by the projection matrix, and stores the result in the MVP matrix
        // (which now contains model * view * projection).
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);
        // Android matrices are column-major, so no transpose is requested.
        GLES30.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

        // Draw the triangle facets
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, imageVerticesData.length / 2);

        // Screen renders return -1; framebuffer renders return its colour texture id, also sent to
        // each target with the integer stored for it.
        if (toTexture) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            textureId = mFrameBufferTextures[0];

            // 传递给目标filter
            for (Map.Entry<BaseFilter, Integer> entry : outputTargets.entrySet()) {
                entry.getKey().onTextureReady(entry.getValue(), textureId);
            }
        }

        GLES30.glDisableVertexAttribArray(mPositionHandle);
        GLES30.glDisableVertexAttribArray(mTextureCoordHandle);

        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        GLES30.glUseProgram(0);

        return textureId;
    }

    /**
     * Builds a (2*pnt+1) x (pnt+1) grid of points between the given edges, then emits two
     * triangles per cell as flat x,y pairs; rows go top to bottom and columns left to right, so
     * the edge values set the orientation.
     */
    private static float[] genVertexs(int pnt, float left, float right, float top, float bottom) {
        PointF[][] array = new PointF[pnt * 2 + 1][pnt + 1];
        for (int j = 0; j < pnt * 2 + 1; j++) {
            float y;
            if (j == 0) {
                y = top;
            } else if (j == pnt * 2 + 1) {
                y = bottom;
            } else {
                // Row j sits at top + j * (bottom - top) / (2 * pnt), so the last row (j = 2 *
                // pnt) lands on bottom; for positions with pnt 20 the step is -2.05 / 40 =
                // -0.05125.
                y = (bottom - top) / (pnt * 2) * j + top;
            }
            for (int i = 0; i < pnt + 1; i++) {
                float x;
                if (i == 0) {
                    x = left;
                } else if (i == pnt + 1) {
                    x = right;
                } else {
                    // Column i sits at left + i * (right - left) / pnt, reaching right at i = pnt;
                    // for positions with pnt 20 the step is 0.1025.
                    x = (right - left) / pnt * i + left;
                }

                array[j][i] = new PointF(x, y);
            }
        }

        List<Float> list = new ArrayList<>();
        // Each cell spans rows j, j+1 and columns i-1, i, so the row loop stops one short and the
        // column loop starts at 1.
        for (int j = 0; j < array.length - 1; j++) {
            for (int i = 1; i < array[0].length; i++) {
                PointF m = array[j][i];
                PointF lt = array[j][i - 1];
                PointF rb = array[j + 1][i - 1];
                PointF rt = array[j + 1][i];
                // Triangles lt, m, rb and rt, m, rb share the m–rb diagonal, covering the cell
                // once with 12 floats.
                list.add(lt.x);
                list.add(lt.y);
                list.add(m.x);
                list.add(m.y);
                list.add(rb.x);
                list.add(rb.y);

                list.add(rt.x);
                list.add(rt.y);
                list.add(m.x);
                list.add(m.y);
                list.add(rb.x);
                list.add(rb.y);
            }
        }
        float[] result = new float[list.size()];
        for (int i = 0; i < list.size(); i++) {
            result[i] = list.get(i);
        }
        return result;
    }
}
