/*
 * Draws a full-screen quad with a shader program that samples up to three input textures, either
 * into its own framebuffer texture or onto the screen area fitted to the target aspect ratio.
 * Inputs come from bitmaps, raw texture ids or other filters; an upstream filter records this
 * filter as an output target and hands over its framebuffer texture each time it renders. The
 * expected order is init to build the program and look up handles, initFBO or resetFBO to size the
 * framebuffer, input wiring, then render per frame and destroy to release GL objects.
 */
package com.ralretix.popphoto.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;

import com.prilaren.utils.EncryptShaderUtil;
import com.ralretix.popphoto.util.ShaderUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

public class BaseFilter {

    /**
     * Number of sampler inputs; only slots 0 to 2 map to uniforms, so counts above 3 bind nothing
     * extra.
     */
    private int textureCount;

    protected final static String BASE_SHADER_DIR = "shader/fx/";

    protected int programId;

    protected Map<Integer, Integer> inputTextureIds = new HashMap<>(); //用于存储输入纹理索引，也用于纹理销毁
    protected Map<Integer, Object> inputSource = new HashMap<>();//用于存储输入源
    protected Map<BaseFilter, Integer> outputTargets = new HashMap<>(); //有多个后续Filter

    private FloatBuffer vertexBuffer;
    //bitmap纹理坐标
    private FloatBuffer bitmapTextureVertexBuffer;
    //fbo纹理坐标
    private FloatBuffer fboTextureVertexBuffer;

    //FBO相关
    protected int[] mFrameBuffers;
    /**
     * One framebuffer and its color texture; that texture is what render returns and passes
     * downstream.
     */
    protected int[] mFrameBufferTextures;

    private int aPositionHandle;
    private int aTextureCoordHandle;

    private int uTexture0SamplerHandle;

    private int uTexture1SamplerHandle;

    private int uTexture2SamplerHandle;

    /**
     * Output area inside the stage, computed by resetSize; its width and height also size the
     * framebuffer.
     */
    protected Rect targetRect;

    private boolean useFloat = false;//使用float精度

    public BaseFilter() {
        this(1);
    }

    public BaseFilter(int textureCount) {

        this.textureCount = textureCount;

        // 两个三角形，mesh的顶点坐标
        float[] verticesCoordinates = {
                -1.0f, 1.0f,
                1.0f, 1.0f,
                -1.0f, -1.0f,
                1.0f, -1.0f};

        // Maps the quad's top edge to v=1, the GL convention; render uses this set whenever the
        // output goes to a framebuffer.
        float[] TextureCoordForFbo = {//用于fbo渲染，以左下角为纹理坐标原点
                0.0f, 1.0f,
                1.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 0.0f
        };

        // Maps the top edge to v=0, flipping vertically against the other set; render uses it when
        // drawing straight to the screen.
        float[] TextureCoordForNormal = { //用于普通渲染，以左上角为纹理坐标原点
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f
        };

        // glVertexAttribPointer needs direct buffers in native byte order, 4 bytes per float, with
        // the position reset to 0 so drawing reads from the start.
        vertexBuffer = ByteBuffer.allocateDirect(verticesCoordinates.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(verticesCoordinates);
        vertexBuffer.position(0);

        bitmapTextureVertexBuffer = ByteBuffer.allocateDirect(TextureCoordForNormal.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(TextureCoordForNormal);
        bitmapTextureVertexBuffer.position(0);

        fboTextureVertexBuffer = ByteBuffer.allocateDirect(TextureCoordForFbo.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(TextureCoordForFbo);
        fboTextureVertexBuffer.position(0);

    }


    /**
     * Both sources are loaded by EncryptShaderUtil from asset paths under shader/fx/ and linked by
     * ShaderUtils; the context argument is not used.
     */
    public void initShader(Context context, String vertexName, String fragName) {
        programId = ShaderUtils.createProgram(
                EncryptShaderUtil.instance.getShaderStringFromAsset(BASE_SHADER_DIR+vertexName),
                EncryptShaderUtil.instance.getShaderStringFromAsset(BASE_SHADER_DIR+fragName)
        );
    }

    public void init(Context context, String fragName) {
        init(context, "vertex_shader", fragName);
    }

    public void init(Context context, String vertexName, String fragName) {

        initShader(context, vertexName, fragName);

        // Names must match the shader's attributes; an inactive one yields -1.
        aPositionHandle = GLES20.glGetAttribLocation(programId, "aPosition");
        aTextureCoordHandle = GLES20.glGetAttribLocation(programId, "aTexCoord");

        // Sampler uniforms are looked up only for the slots this filter was built with: sTexture,
        // u_Texture1, u_Texture2.
        for (int i = 0; i < textureCount; i++) {
            if (i == 0) {
                uTexture0SamplerHandle = GLES20.glGetUniformLocation(programId, "sTexture");
            }
            if (i == 1) {
                uTexture1SamplerHandle = GLES20.glGetUniformLocation(programId, "u_Texture1");
            }
            if (i == 2) {
                uTexture2SamplerHandle = GLES20.glGetUniformLocation(programId, "u_Texture2");
            }
        }
    }

    //设置显示区域的宽高和起始点
    private void resetSize(int surfaceWidth, int surfaceHeight, int targetWidth, int targetHeight) {
        // Fits the target inside the surface keeping its aspect ratio, centred. Surface 1080x1920,
        // target 1080x1080: 0.5625 < 1, so height becomes 1080 and y = (1920-1080)/2 = 420, giving
        // (0,420)-(1080,1500). Surface 1920x1080, target 1080x1920: width becomes
        // (int)(0.5625*1080) = 607 and x = (1920-607)/2 = 656.
        float containerRatio = surfaceWidth * 1f / surfaceHeight;
        float targetRatio = targetWidth * 1f / targetHeight;

        int outputWidth = surfaceWidth;
        int outputHeight = surfaceHeight;
        int outputX = 0;
        int outputY = 0;

        if (containerRatio < targetRatio) {
            outputHeight = (int) (targetHeight * 1.0f / targetWidth * outputWidth);
            outputY = (surfaceHeight - outputHeight) / 2;
            outputX = (surfaceWidth - outputWidth) / 2;
        } else {
            outputWidth = (int) (targetRatio * outputHeight);
            outputX = (surfaceWidth - outputWidth) / 2;
            outputY = (surfaceHeight - outputHeight) / 2;
        }

        targetRect = new Rect();
        targetRect.left = outputX;
        targetRect.top = outputY;
        targetRect.right = outputX + outputWidth;
        targetRect.bottom = outputY + outputHeight;
    }

    public void resetFBO(FilterContext filterContext) {
        // Rebuilds the framebuffer at the new size, keeping the precision chosen by the last
        // initFBO call.
        destroyFBO();
        initFBO(filterContext, useFloat);
    }

    public void initFBO(FilterContext filterContext, boolean useFloat) {
        this.useFloat = useFloat;
        // The framebuffer gets the fitted rect's size, not the whole stage.
        resetSize(filterContext.stageWidth, filterContext.stageHeight, filterContext.targetWidth, filterContext.targetHeight);
        int width = targetRect.width();
        int height = targetRect.height();
        if (mFrameBuffers != null) {
            //删除FrameBuffer
            GLES30.glDeleteFramebuffers(1, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
        if (mFrameBufferTextures != null) {
            //删除FrameTexture
            GLES30.glDeleteTextures(1, mFrameBufferTextures, 0);
            mFrameBufferTextures = null;
        }
        mFrameBuffers = new int[1];
        mFrameBufferTextures = new int[1];
        //创建FrameBuffer和纹理对象
        GLES30.glGenFramebuffers(1, mFrameBuffers, 0);
        GLES30.glGenTextures(1, mFrameBufferTextures, 0);

        //设置FBO
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);

        //设置纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameBufferTextures[0]);
        // Half-float RGBA16F holds more precision than 8-bit RGBA; the null data only allocates
        // storage.
        if (useFloat) {
            GLES30.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES30.GL_RGBA16F, width, height, 0,
                    GLES30.GL_RGBA, GLES30.GL_HALF_FLOAT, null);
        } else {
            GLES30.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES30.GL_RGBA, width, height, 0,
                    GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, null);
        }
        // Edge clamping and linear filtering keep sampling at the borders or at another size from
        // wrapping or pixelating.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES30.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        //设置绑定
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mFrameBufferTextures[0], 0);

        // A failed completeness check is only logged, so render still uses this framebuffer.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);


        int error = GLES30.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (error != GLES30.GL_FRAMEBUFFER_COMPLETE) {
            Log.e("BaseFilter", "initFBO: Failed to set up render buffer with status " + error + " and error " + GLES30.glGetError());
        }
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
    }


    /**
     * Releases the program, vertex buffers, framebuffer and input textures; favoriteTextureId is
     * the texture the caller keeps.
     */
    public void destroy(int favoriteTextureId) {
        GLES30.glDeleteProgram(programId);
        programId = 0;

        if (vertexBuffer != null) {
            vertexBuffer.clear();
            vertexBuffer = null;
        }

        if (bitmapTextureVertexBuffer != null) {
            bitmapTextureVertexBuffer.clear();
            bitmapTextureVertexBuffer = null;
        }

        if (fboTextureVertexBuffer != null) {
            fboTextureVertexBuffer.clear();
            fboTextureVertexBuffer = null;
        }

        destroyFBO();

        //删除输入纹理，但保留传入的纹理
        int i = 0;
        // The array is sized for all inputs; skipped slots stay 0, which glDeleteTextures ignores.
        int[] texturesNeedDelete = new int[inputTextureIds.size()];
        for (Integer in : inputTextureIds.values()) {
            // Ids are compared numerically after unboxing, so every slot holding the kept id is
            // skipped.
            if (in != favoriteTextureId) {
                texturesNeedDelete[i] = in;
                i++;
            }
        }
        GLES30.glDeleteTextures(texturesNeedDelete.length, texturesNeedDelete, 0);
    }

    public void destroyFBO() {
        if (mFrameBufferTextures != null) {
            //删除FrameTexture
            GLES30.glDeleteTextures(1, mFrameBufferTextures, 0);
            mFrameBufferTextures = null;
        }

        if (mFrameBuffers != null) {
            //删除FrameBuffer
            GLES30.glDeleteFramebuffers(1, mFrameBuffers, 0);

            mFrameBuffers = null;
        }
    }


    public void setInputTextureSource(int index, Object inputTextureSource) {
        // A bitmap is uploaded into a new texture owned here; an upstream filter registers this
        // filter and slot so its output arrives through onTextureReady on each of its renders; an
        // integer is used as a texture id as is; any other type is only recorded.
        if (inputTextureSource instanceof Bitmap) { //设置图片
            Integer oldTextureId = inputTextureIds.get(index);
            // The slot's old texture is deleted only when it also came from a bitmap, as ids from
            // integers or upstream filters were not created here.
            if (inputSource.get(index) instanceof Bitmap && oldTextureId != null) {
                GLES30.glDeleteTextures(1, new int[]{oldTextureId}, 0);
            }
            int textureId = ShaderUtils.createTexture((Bitmap) inputTextureSource);
            inputTextureIds.put(index, textureId);
        } else if (inputTextureSource instanceof BaseFilter) {
            ((BaseFilter) inputTextureSource).setOnTextureReadyCallback(this, index);
        } else if (inputTextureSource instanceof Integer) {
            inputTextureIds.put(index, ((Integer) inputTextureSource));
        }
        // Every source is recorded so that the next call can tell whether the slot's texture was
        // created from a bitmap.
        inputSource.put(index, inputTextureSource);
    }

    /**
     * Called by an upstream filter after it renders, replacing the slot's id with that filter's
     * framebuffer texture.
     */
    public void onTextureReady(int index, int value) {
        inputTextureIds.put(index, value);
    }

    /**
     * One entry per downstream filter; registering the same filter again overwrites its slot
     * index.
     */
    public void setOnTextureReadyCallback(BaseFilter filter, int index) {
        outputTargets.put(filter, index);
    }


    public int render() {
        return render(false);
    }

    //返回输出纹理id，直接渲染到屏幕时返回-1
    public int render(boolean finalFilter) {

        boolean hasOutputFBO = !outputTargets.isEmpty();
        if (finalFilter) {
            hasOutputFBO = true;
        }

        if (hasOutputFBO) {
            // The framebuffer matches targetRect's size, so its viewport starts at 0,0; the
            // on-screen viewport is offset by the rect's left and top.
            GLES30.glViewport(0, 0, targetRect.width(), targetRect.height());
        } else {
            GLES30.glViewport(targetRect.left, targetRect.top, targetRect.width(), targetRect.height());
        }

        if (hasOutputFBO) {
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFrameBuffers[0]);
        }
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);

        GLES30.glUseProgram(programId);

        GLES30.glEnable(GLES30.GL_DEPTH_TEST);
        GLES30.glDepthFunc(GLES30.GL_LEQUAL);
        // Slot i is bound to texture unit i with its sampler set to i. Every slot below
        // textureCount must already hold an id, or unboxing the missing map entry throws.
        for (int i = 0; i < textureCount; i++) {
            if (i == 0) {
                GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, inputTextureIds.get(0));
                GLES30.glUniform1i(uTexture0SamplerHandle, 0);
            }
            if (i == 1) {
                GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, inputTextureIds.get(1));
                GLES30.glUniform1i(uTexture1SamplerHandle, 1);
            }
            if (i == 2) {
                GLES30.glActiveTexture(GLES30.GL_TEXTURE2);
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, inputTextureIds.get(2));
                GLES30.glUniform1i(uTexture2SamplerHandle, 2);
            }
        }

        GLES30.glEnableVertexAttribArray(aPositionHandle);
        GLES30.glVertexAttribPointer(aPositionHandle, 2, GLES30.GL_FLOAT, false, 0, vertexBuffer);
        GLES30.glEnableVertexAttribArray(aTextureCoordHandle);

        if (hasOutputFBO) {
            GLES30.glVertexAttribPointer(aTextureCoordHandle, 2, GLES30.GL_FLOAT, false, 0, fboTextureVertexBuffer);
        } else {
            GLES30.glVertexAttribPointer(aTextureCoordHandle, 2, GLES30.GL_FLOAT, false, 0, bitmapTextureVertexBuffer);
        }

        // Hook for subclasses to set extra uniforms while the program is in use and the inputs are
        // bound.
        beforeDraw();
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);

        int outputTextureId = -1;

        // Downstream filters receive the new texture here, so they must render after this filter.
        if (hasOutputFBO) {
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
            outputTextureId = mFrameBufferTextures[0];
            for (Map.Entry<BaseFilter, Integer> entry : outputTargets.entrySet()) {
                entry.getKey().onTextureReady(entry.getValue(), outputTextureId);
            }
        }

        GLES30.glDisableVertexAttribArray(aPositionHandle);
        GLES30.glDisableVertexAttribArray(aTextureCoordHandle);

        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        GLES30.glUseProgram(0);

        // GL errors are only logged; the output id is returned regardless.
        int errCode = GLES30.glGetError();
        if (errCode != GLES30.GL_NO_ERROR) {
            Log.e("BaseFilter", "render: errCode=" + errCode);
        }

        return outputTextureId;
    }

    protected void beforeDraw() {

    }

}
