/*
 * Puts a texture decoded from asset bytes into the second input slot of a two-input shader, so
 * only the first input has to arrive each frame. initialize lets the base build the program first
 * and then uploads the image once; onDestroy deletes that texture before the base frees the rest.
 */
package com.prilaren.xefx.media.effect.filter.base;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.prilaren.utils.EncryptShaderUtil;

/**
 * A two-input shader whose second input is an image from the assets, loaded once on the GL
 * thread.
 */
public class ImageOverlayEffect extends TwoInputFilter {

    private final String assetPath;
    private int imageTexture;

    public ImageOverlayEffect(ShaderSource shader, String assetPath) {
        super(shader.getSource());
        this.assetPath = assetPath;
    }

    @Override
    public void initialize() {
        super.initialize();
        // A nonzero id means the image is already on the GPU. If loading fails the id stays 0, and
        // the next initialize tries again.
        if (imageTexture != 0) return;
        byte[] data = EncryptShaderUtil.instance.getBinFromAsset(assetPath);
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) return;
        int[] ids = new int[1];
        glGenTextures(1, ids, 0);
        glBindTexture(GL_TEXTURE_2D, ids[0]);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        glBindTexture(GL_TEXTURE_2D, 0);
        // texImage2D copies the pixels to GL, so the bitmap can be recycled right away.
        bitmap.recycle();
        imageTexture = ids[0];
        setInput(1, imageTexture);
    }

    /**
     * The image is always there, so only the first input is waited for.
     */
    @Override
    public boolean isSecondReady() {
        return true;
    }

    @Override
    protected void onDestroy() {
        if (imageTexture != 0) {
            glDeleteTextures(1, new int[]{imageTexture}, 0);
            imageTexture = 0;
        }
        super.onDestroy();
    }
}
