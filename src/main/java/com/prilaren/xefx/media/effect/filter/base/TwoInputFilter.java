/*
 * Blends two input textures on a full quad with one shader program. Both inputs share the same
 * texture coordinates: the vertex shader copies textureCoordinate into textureCoordinate2. Input 0
 * goes on texture unit 0 and input 1 on unit 1, and the frame draws the same way as the
 * single-input filter. Each input has its own ready flag, and isReady from ReadyState2 needs both
 * to be set.
 */
package com.prilaren.xefx.media.effect.filter.base;

import static android.opengl.GLES20.*;

import com.prilaren.pluggingartifacts.video.gl.FrameBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TwoInputFilter extends BaseFilter implements ReadyState2 {

    protected FloatBuffer textureBuffer;
    protected int textureCoordAttrib;
    protected int textureMatrixLoc;
    protected int textureLoc;
    protected int textureLoc2;

    /**
     * Private copy filled by setTextureMatrix; it starts as the identity matrix.
     */
    private final float[] textureMatrix = new float[16];

    private boolean firstReady;
    private boolean secondReady;

    public TwoInputFilter(String vsh, String fsh) {
        super(vsh, fsh);
        setTextureMatrix(GlMatrix.IDENTITY);
    }

    public TwoInputFilter(String fsh) {
        // The caller's fragment shader must declare textureCoordinate and textureCoordinate2 and
        // sample inputImageTexture and inputImageTexture2.
        this("attribute vec4 position;\n" +
                "attribute vec2 inputTextureCoordinate;\n" +
                "uniform mat4 uVertexMatrix;\n" +
                "uniform mat4 uTextureMatrix;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                "void main(){\n" +
                "    gl_Position = uVertexMatrix*position;\n" +
                "    textureCoordinate = (uTextureMatrix*vec4(inputTextureCoordinate,0,1)).xy;\n" +
                "    textureCoordinate2 = textureCoordinate;\n" +
                "}", fsh);
    }

    @Override
    protected void initLocations() {
        super.initLocations();

        textureCoordAttrib = glGetAttribLocation(program, "inputTextureCoordinate");
        textureMatrixLoc = getUniformLocation("uTextureMatrix");
        textureLoc = getUniformLocation("inputImageTexture");
        // The second sampler name must match the shader; a missing name gives -1.
        textureLoc2 = getUniformLocation("inputImageTexture2");
    }

    @Override
    public void clearReady() {
        // Both flags are cleared together, so each input has to be marked ready again before
        // isReady turns true.
        firstReady = false;
        secondReady = false;
    }

    @Override
    protected void initBuffers() {
        super.initBuffers();
        // 32 bytes make eight floats: four corners with two coordinates each, in native order for
        // GL.
        ByteBuffer bb = ByteBuffer.allocateDirect(32);
        bb.order(ByteOrder.nativeOrder());
        textureBuffer = bb.asFloatBuffer();
        textureBuffer.put(com.prilaren.xefx.media.effect.GlCoords.textureCoords());
        textureBuffer.position(0);
    }

    protected void bindTextures(int texId1, int texId2) {
        // Each input gets its own unit, 0 and 1, and each sampler uniform is set to the matching
        // unit number.
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, texId1);
        glUniform1i(textureLoc, 0);

        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, texId2);
        glUniform1i(textureLoc2, 1);
    }

    protected void unbindTextures() {
        // Both units are switched back to unbind their textures, ending with unit 1 active.
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, 0);

        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, 0);
    }

    @Override
    protected void drawQuad() {
        // The texture coordinate array is on only for this draw and is turned off once the parent
        // has drawn.
        glEnableVertexAttribArray(textureCoordAttrib);
        glVertexAttribPointer(textureCoordAttrib, 2, GL_FLOAT, false, 0, textureBuffer);

        super.drawQuad();

        glDisableVertexAttribArray(textureCoordAttrib);
    }

    public void setTextureMatrix(float[] m) {
        // A null array or one that is not 16 long is ignored.
        if (m != null && m.length == 16) {
            System.arraycopy(m, 0, textureMatrix, 0, 16);
            setUniformMatrix("uTextureMatrix", textureMatrix);
        }
    }

    @Override
    public void renderFrame() {
        glViewport(0, 0, width, height);
        runPendingTasks();
        initialize();
        useProgram();

        // Slot 0 and slot 1 map to the first and second sampler.
        bindTextures(getInputTexture(0), getInputTexture(1));
        drawQuad();
        unbindTextures();
    }

    @Override
    public void renderTo(FrameBuffer buffer) {
        // Draws into the buffer at this filter's size and then unbinds it.
        buffer.setup(width, height);
        renderFrame();
        buffer.unbind();
    }

    @Override
    protected int getTextureCount() {
        return 2;
    }

    @Override
    public boolean isFirstReady() {
        return firstReady;
    }

    @Override
    public boolean isSecondReady() {
        return secondReady;
    }

    @Override
    public void setReady(int index) {
        // Index 0 sets the first flag and index 1 the second; any other index changes nothing.
        if (index == 0) firstReady = true;
        else if (index == 1) secondReady = true;
    }
}
