/*
 * Draws one input texture onto a full quad with a shader program. The vertex shader applies a
 * vertex matrix to the positions and a texture matrix to the coordinates, and the fragment shader
 * either copies the texture or is supplied by the caller. Rendering sets the viewport, runs
 * pending tasks, initializes, uses the program, binds input 0 to texture unit 0, draws and
 * unbinds. Readiness is a single flag set by setReady(0) and cleared by clearReady.
 */
package com.prilaren.xefx.media.effect.filter.base;

import static android.opengl.GLES20.*;

import com.prilaren.pluggingartifacts.video.gl.FrameBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class SingleInputFilter extends BaseFilter implements TextureRenderer {

    protected FloatBuffer textureBuffer;
    protected int textureCoordAttrib;
    protected int textureMatrixLoc;
    protected int textureLoc;

    /**
     * Kept as a private copy so that setTextureMatrix never stores the caller's array.
     */
    private final float[] textureMatrix = new float[16];

    private boolean textureReady;

    public SingleInputFilter(String vsh, String fsh) {
        super(vsh, fsh);
        // Starts with the identity texture matrix, so texture coordinates pass through unchanged
        // until a matrix is set.
        setTextureMatrix(GlMatrix.IDENTITY);
    }

    public SingleInputFilter() {
        // Uses the default vertex shader with a fragment shader that only samples the input at the
        // given coordinate, so the frame is copied as it is.
        this("precision mediump float;\n" +
                "attribute vec4 position;\n" +
                "attribute vec2 inputTextureCoordinate;\n" +
                "\n" +
                "uniform mat4 uVertexMatrix;\n" +
                "uniform mat4 uTextureMatrix;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                "\n" +
                "void main(){\n" +
                "    gl_Position = uVertexMatrix*position;\n" +
                "    textureCoordinate = (uTextureMatrix*vec4(inputTextureCoordinate,0,1)).xy;\n" +
                "}", "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "void main() {\n" +
                "     gl_FragColor = texture2D( inputImageTexture, textureCoordinate);\n" +
                "}");
    }

    public SingleInputFilter(String fsh) {
        // The caller's fragment shader must declare the varying textureCoordinate, and
        // inputImageTexture if it samples the input, since those are the names this vertex shader
        // and initLocations use.
        this("precision mediump float;\n" +
                "attribute vec4 position;\n" +
                "attribute vec2 inputTextureCoordinate;\n" +
                "\n" +
                "uniform mat4 uVertexMatrix;\n" +
                "uniform mat4 uTextureMatrix;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                "\n" +
                "void main(){\n" +
                "    gl_Position = uVertexMatrix*position;\n" +
                "    textureCoordinate = (uTextureMatrix*vec4(inputTextureCoordinate,0,1)).xy;\n" +
                "}", fsh);
    }

    @Override
    protected void initLocations() {
        super.initLocations();
        // These names must match the shader source; a name missing from the program gives -1 from
        // GL.
        textureCoordAttrib = glGetAttribLocation(program, "inputTextureCoordinate");
        textureMatrixLoc = getUniformLocation("uTextureMatrix");
        textureLoc = getUniformLocation("inputImageTexture");
    }

    @Override
    protected void initBuffers() {
        super.initBuffers();
        // 32 bytes hold 8 floats, an s,t pair for each of the four quad corners; native byte order
        // is set because GL reads the buffer directly.
        ByteBuffer bb = ByteBuffer.allocateDirect(32);
        bb.order(ByteOrder.nativeOrder());
        textureBuffer = bb.asFloatBuffer();
        textureBuffer.put(com.prilaren.xefx.media.effect.GlCoords.textureCoords());
        // Rewinds to the start so glVertexAttribPointer reads from the first coordinate.
        textureBuffer.position(0);
    }

    protected void bindTexture(int texId) {
        // The input always goes on texture unit 0, and the sampler uniform is pointed at unit 0 to
        // match.
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, texId);
        glUniform1i(textureLoc, 0);
    }

    protected void unbindTexture() {
        glBindTexture(GL_TEXTURE_2D, 0);
    }

    @Override
    protected void drawQuad() {
        // Texture coordinates are enabled around the parent draw and disabled after it, so they
        // don't stay attached for other programs.
        glEnableVertexAttribArray(textureCoordAttrib);
        glVertexAttribPointer(textureCoordAttrib, 2, GL_FLOAT, false, 0, textureBuffer);

        super.drawQuad();

        glDisableVertexAttribArray(textureCoordAttrib);
    }

    public void setTextureMatrix(float[] m) {
        // A null array or one that is not 16 floats long is ignored and leaves the current matrix
        // in place.
        if (m != null && m.length == 16) {
            System.arraycopy(m, 0, textureMatrix, 0, 16);
            setUniformMatrix("uTextureMatrix", textureMatrix);
        }
    }

    @Override
    public void renderFrame() {
        // The viewport is set to this filter's size on every draw, so the last filter drawn leaves
        // its own size in place.
        glViewport(0, 0, width, height);
        // Queued tasks run before initialize and the program bind, so work posted earlier is done
        // before this frame is drawn.
        runPendingTasks();
        initialize();
        useProgram();

        bindTexture(getInputTexture(0));
        drawQuad();
        unbindTexture();
    }

    @Override
    public void renderTo(FrameBuffer buffer) {
        // Binds the buffer at this filter's size, draws into it and unbinds, leaving the result in
        // the buffer's texture.
        buffer.setup(width, height);
        renderFrame();
        buffer.unbind();
    }

    @Override
    protected int getTextureCount() {
        return 1;
    }

    @Override
    public boolean isReady() {
        return textureReady;
    }

    @Override
    public void setReady(int index) {
        // Only index 0 counts; any other index is ignored because there is one input.
        if (index == 0) textureReady = true;
    }

    @Override
    public void clearReady() {
        textureReady = false;
    }
}
