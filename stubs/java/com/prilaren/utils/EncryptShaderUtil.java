package com.prilaren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's own shader/model/image decryption. It decrypts nothing: files, assets and
 * raw resources are read as they are, and decryptFile leaves the file untouched.
 */
public class EncryptShaderUtil {

    public static final EncryptShaderUtil instance = new EncryptShaderUtil();

    private Context context;

    private EncryptShaderUtil() {
    }

    public void init(Context context, boolean cacheShaders) {
        this.context = context.getApplicationContext();
    }

    /**
     * The file is kept as it is; reports success.
     */
    public boolean decryptFile(String path) {
        return true;
    }

    public String getShaderStringFromAsset(String assetPath) {
        byte[] bytes = getBinFromAsset(assetPath);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public String getShaderStringFromRaw(int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The asset's bytes, or null when it is missing.
     */
    public byte[] getBinFromAsset(String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Bitmap getImageFromFullPath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes with the given sample size (1 = full size).
     */
    public Bitmap getImageFromFullPath(String path, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, sampleSize);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes the image scaled to width x height; null when it cannot be decoded.
     */
    public Bitmap getImageFromFullPath(String path, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        bitmap.recycle();
        return scaled;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
