/*
 * A single-pass GLSL filter. It compiles a program, looks up fixed attribute and uniform names,
 * and draws a quad that samples an input texture. The quad is drawn either onto the current target
 * with onDraw or into the filter's own framebuffer with renderToTexture, whose texture is
 * returned. The uniform setters queue Runnables that run on the next draw after glUseProgram, so
 * they can be called while the program is not active. iResolution, iTime and inputImageTexture2
 * are set only when the shader declares them. Subclasses hook in through onInit, onPreDraw,
 * onPostUniform, onSizeChanged and onDestroy.
 */
package com.prilaren.pluggingartifacts.video.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedList;

public class GlFilter {
    protected int program;

    protected int inputTextureLocation;
    protected int inputTexture2Location;

    protected int outputWidth;
    protected int outputHeight;
    protected float time;

    private int positionLocation;
    private int texCoordLocation;
    private int vertexMatrixLocation;
    private int textureMatrixLocation;
    private int resolutionLocation;
    private int timeLocation;

    private float[] vertexMatrix = GLConstants.identityMatrix();
    private float[] textureMatrix = GLConstants.identityMatrix();
    protected int outputTexture = -1;

    private final LinkedList<Runnable> runnableQueue = new LinkedList<>();
    private boolean initialized = true;

    private FrameBuffer frameBuffer = new FrameBuffer();

    public GlFilter() {
        // The default vertex shader applies uVertexMatrix to positions and uTextureMatrix to
        // texture coordinates, and the fragment shader outputs the sampled input texture
        // unchanged.
        this("attribute vec4 position;\nattribute vec2 inputTextureCoordinate;\n\nuniform mat4 uVertexMatrix;\nuniform mat4 uTextureMatrix;\n\nvarying vec2 textureCoordinate;\n\nvoid main(){\n    gl_Position = uVertexMatrix*position;\n    textureCoordinate = (uTextureMatrix*vec4(inputTextureCoordinate,0,1)).xy;\n}",
                "precision mediump float;\nvarying vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nvoid main() {\n     gl_FragColor = texture2D( inputImageTexture, textureCoordinate);\n}");
    }

    public GlFilter(String fragmentShader) {
        this("attribute vec4 position;\nattribute vec2 inputTextureCoordinate;\n\nuniform mat4 uVertexMatrix;\nuniform mat4 uTextureMatrix;\n\nvarying vec2 textureCoordinate;\n\nvoid main(){\n    gl_Position = uVertexMatrix*position;\n    textureCoordinate = (uTextureMatrix*vec4(inputTextureCoordinate,0,1)).xy;\n}",
                fragmentShader);
    }

    public GlFilter(String vertexShader, String fragmentShader) {
        initProgram(vertexShader, fragmentShader);
    }

    private void initProgram(String vertexShader, String fragmentShader) {
        // If either shader is null, no program is built, every location stays 0 and onInit is not
        // called.
        if (vertexShader == null || fragmentShader == null) {
            return;
        }

        program = GLConstants.createProgram(vertexShader, fragmentShader);
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        vertexMatrixLocation = GLES20.glGetUniformLocation(program, "uVertexMatrix");
        textureMatrixLocation = GLES20.glGetUniformLocation(program, "uTextureMatrix");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
        inputTexture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2");

        // glGetUniformLocation returns -1 for a name the shader does not use, and bindUniforms and
        // bindInputTexture check for that before setting a value.
        resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution");
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");

        onInit();
    }

    /**
     * The output size sets the viewport, the framebuffer size and iResolution, so it must be set
     * before the first draw.
     */
    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        onSizeChanged(outputWidth, outputHeight);
    }

    public void onDraw(int textureId) {
        // The viewport and clear apply to whatever framebuffer is bound at the time, which is why
        // renderToTexture sets up its framebuffer before calling this.
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        onPreDraw();
        GLES20.glUseProgram(program);

        // Queued uniform setters run after glUseProgram so they target this program. Each runs
        // once, in the order queued, and is then removed.
        while (!runnableQueue.isEmpty()) {
            runnableQueue.removeFirst().run();
        }

        bindUniforms();
        bindInputTexture(textureId);
        drawQuad();

        finishDraw();
    }


    public int renderToTexture(int textureId) {
        // Draws into this filter's FrameBuffer at the output size and returns that framebuffer's
        // texture, which the next filter in a chain samples.
        frameBuffer.setup(outputWidth, outputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        onDraw(textureId);
        frameBuffer.unbind();
        return frameBuffer.getTexture();
    }

    public void destroy() {
        frameBuffer.release();

        GLES20.glDeleteProgram(program);
        program = 0;

        // A texture passed to setOutputTexture is deleted along with the filter.
        if (outputTexture != -1) {
            int surfaceName[] = new int[]{outputTexture};
            GLES20.glDeleteTextures(1, surfaceName, 0);
            outputTexture = -1;
        }
        onDestroy();
    }

    protected void drawQuad() {
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2,
                GLES20.GL_FLOAT, false, 0, GLConstants.VERTEX_COORDS);

        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glVertexAttribPointer(texCoordLocation, 2,
                GLES20.GL_FLOAT, false, 0, GLConstants.TEXTURE_COORDS);

        // Four vertices drawn as a triangle strip make the quad. A stride of 0 means tightly
        // packed pairs of floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
    }

    public void runOnDraw(Runnable runnable) {
        runnableQueue.addLast(runnable);
    }


    public void setVertexMatrix(float[] vertexMatrix) {
        // Stored by reference; a null value is replaced with the identity at draw time.
        this.vertexMatrix = vertexMatrix;
    }

    public float[] getTextureMatrix() {
        // Returns the live array, so a caller can change the texture transform in place.
        return textureMatrix;
    }

    /**
     * 设置时间，传给着色器的iTime。
     *
     * @param time 时间
     */
    public void setTime(float time) {
        this.time = time;
    }

    /**
     * 设置绑定到GL_TEXTURE1的第二个纹理。
     */
    public void setOutputTexture(int outputTexture) {
        // Used only when the shader declares inputImageTexture2; a value of -1 means no second
        // texture.
        this.outputTexture = outputTexture;
    }


    public int getProgram() {
        return program;
    }

    protected void onInit() {
    }

    protected void onPreDraw() {
    }

    protected void onPostUniform() {
    }


    private void bindUniforms() {
        if (vertexMatrix == null) {
            vertexMatrix = GLConstants.IDENTITY_MATRIX;
        }
        if (textureMatrix == null) {
            textureMatrix = GLConstants.IDENTITY_MATRIX;
        }

        GLES20.glUniformMatrix4fv(vertexMatrixLocation, 1, false, vertexMatrix, 0);
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, textureMatrix, 0);

        if (resolutionLocation > -1) {
            GLES20.glUniform2f(resolutionLocation, outputWidth, outputHeight);
        }

        if (timeLocation > -1) {
            GLES20.glUniform1f(timeLocation, time);
        }

        onPostUniform();
    }

    private void bindInputTexture(int textureId) {
        // 输入纹理绑定到GL_TEXTURE0，
        // 若着色器有第二个纹理uniform，则把outputTexture绑定到GL_TEXTURE1
        bindTexture(textureId);

        // The sampler is set to unit 1 whenever the shader declares it, but a texture is bound
        // there only when outputTexture is not -1.
        if (inputTexture2Location > -1) {
            GLES20.glUniform1i(inputTexture2Location, 1);
            if (outputTexture != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outputTexture);
            }
        }
    }

    protected void bindTexture(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputTextureLocation, 0);
    }

    protected void unbindTexture() {
        // Only unit 0 is unbound, so a second texture on unit 1 stays bound after the draw.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private void finishDraw() {
        unbindTexture();
    }

    /**
     * The value is applied at the start of the next onDraw, not right away. location has to be
     * looked up in this filter's program, which getProgram exposes.
     */
    public void setFloat(final int location, final float value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, value);
            }
        });
    }

    protected void setInteger(final int location, final int value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(location, value);
            }
        });
    }

    protected void setFloatVec2(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The array is wrapped when the queued action runs, so changes made to it before
                // the draw are picked up.
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setMatrix4(final int location, final float[] value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix4fv(location, 1, false, value, 0);
            }
        });
    }

    protected void onSizeChanged(int width, int height) {
    }

    protected void onDestroy() {
    }
}
