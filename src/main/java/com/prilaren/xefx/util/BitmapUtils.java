/*
 * Decodes images from file paths, content Uris and asset streams into Bitmaps, and rotates,
 * scales, flips, saves and recycles them. The scaled decoders run a bounds-only pass, pick a
 * power-of-two sample size with calculateInSampleSize, and decode at that size. They then read the
 * EXIF orientation and turn the image upright with rotateBitmap, and can shrink or grow it into
 * the target box with fitBitmap. fitBitmap, rotateBitmap and scaleBitmap (with its flag set)
 * recycle their input whenever they return a different Bitmap, so a caller must switch to the
 * returned object. The Uri paths open a read-only ParcelFileDescriptor through openUriDescriptor
 * and close it themselves.
 */
package com.prilaren.xefx.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Size;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Scales by one factor on both axes so the whole image fits inside tWidth by tHeight, keeping
     * its aspect ratio; small images are enlarged as well as large ones shrunk. Null input or a
     * non-positive target returns the input untouched. If createBitmap throws
     * IllegalArgumentException the result is null and the source is left unrecycled.
     */
    public static Bitmap fitBitmap(Bitmap srcBitmap, int tWidth, int tHeight) {
        if (srcBitmap == null || tHeight <= 0 || tWidth <= 0) {
            return srcBitmap;
        }

        int sWidth = srcBitmap.getWidth();
        int sHeight = srcBitmap.getHeight();
        float scaleX = sWidth * 1.0f / tWidth;
        float scaleY = sHeight * 1.0f / tHeight;
        // The larger of the two ratios limits the fit. Example: 4000x3000 into 1000x1000 gives
        // scaleX 4 and scaleY 3, so the factor is 1/4 and the result is 1000x750.
        float scaleFactor = scaleX > scaleY ? 1.0f / scaleX : 1.0f / scaleY;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor);
        Bitmap targetBitmap = null;
        if (sWidth > 0 && sHeight > 0) {
            try {
                targetBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, sWidth, sHeight, matrix, true);
                // A new bitmap replaces the source here, so the source is recycled and must not be
                // drawn again by the caller.
                if (srcBitmap != null && srcBitmap != targetBitmap) {
                    srcBitmap.recycle();
                }
            } catch (IllegalArgumentException e) {
                return targetBitmap;
            }
        }
        return targetBitmap;
    }

    /**
     * Expects options already filled by an inJustDecodeBounds pass. It returns the largest power
     * of two that leaves half the image still bigger than the request on both axes. Example: a
     * 4000x3000 image with a 1000x1000 request gives halves of 2000x1500. Size 1 passes the test,
     * so it becomes 2; then 2000/2 = 1000 is not above 1000, so the loop stops at 2 and the decode
     * is 2000x1500. When the bounds pass failed, outWidth and outHeight are negative and 1 is
     * returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Both axes must stay above the request, so the decoded image is never smaller than
            // the requested box on either side.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Scaling always runs without bilinear filtering; the boolean only decides whether the input
     * is recycled once a different bitmap comes back.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight, boolean filter) {
        if (bitmap == null) {
            return null;
        }
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
        if (filter && newBitmap != bitmap) {
            bitmap.recycle();
        }
        return newBitmap;
    }

    /**
     * Returns null when the Uri cannot be opened. Otherwise it returns the header dimensions,
     * which BitmapFactory sets to -1 when the data cannot be decoded.
     */
    public static Size getUriImageSize(Context context, Uri uri) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = openUriDescriptor(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置这个属性为true之后，BitmapFactory.decodeFile并不会解析图片，而是方法直接返回null，所以节省了内存
        // 调用decodeFile之后，options会设置一些属性值，比如options.outwidth，图片的宽度 options.outHeight，图片的高度options.outMimeType，图片的类型
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
        // In bounds-only mode the decoder returns null, so this branch runs only if a bitmap came
        // back anyway.
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        try {
            parcelFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new Size(options.outWidth, options.outHeight);
    }

    /**
     * Same bounds-only read as the Uri version, but the path goes straight to the decoder; an
     * unreadable file yields the decoder's failure values in the Size instead of null.
     */
    public static Size getFileImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        return new Size(options.outWidth, options.outHeight);
    }

    /**
     * Decodes the full image, with each side divided by sampleSize; BitmapFactory treats any value
     * of 1 or less as 1.
     */
    public static Bitmap decodeFileSampled(String path, int sampleSize) {
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        decodeOptions.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, decodeOptions);
    }

    /**
     * Never fits exactly, so the result can be up to twice the requested size on an axis, because
     * it uses the sampled decode only.
     */
    public static Bitmap decodeUri(Context context, Uri uri, int reqW, int reqH) {
        return decodeUriScaled(context, uri, reqW, reqH, false);
    }

    /**
     * Returns null if the Uri cannot be opened or decoded. A non-positive width or height skips
     * sampling and decodes at full resolution. With requireExact set and a positive target, the
     * upright image is also passed through fitBitmap.
     */
    public static Bitmap decodeUriScaled(Context context, Uri uri, int width, int height, boolean requireExact) {
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = openUriDescriptor(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (descriptor == null) {
            return null;
        }

        BitmapFactory.Options decodeOptions = null;
        if (width > 0 && height > 0) {
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = true;
            // decodeFileDescriptor leaves the descriptor position unchanged, so one descriptor
            // serves the bounds pass, the real decode and the EXIF read below.
            BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, decodeOptions);
            decodeOptions.inSampleSize = calculateInSampleSize(decodeOptions, width, height);
            decodeOptions.inJustDecodeBounds = false;
        }
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, decodeOptions);
        if (bitmap == null) {
            try {
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        // 屏幕旋转处理
        int degree = getDescriptorOrientation(descriptor.getFileDescriptor());
        // Rotation comes before fitBitmap, so fitting works on the upright width and height, not
        // on the stored ones.
        if (degree != 0) {
            bitmap = rotateBitmap(bitmap, degree);
        }

        try {
            // The descriptor stays open until here because getDescriptorOrientation reads EXIF
            // data through it.
            descriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!requireExact || width <= 0 || height <= 0) {
            return bitmap;
        }
        return fitBitmap(bitmap, width, height);
    }

    /**
     * Turns a null descriptor into an IllegalArgumentException, so callers handle every failure in
     * their single catch block.
     */
    private static ParcelFileDescriptor openUriDescriptor(Context context, Uri uri) throws Exception {
        ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        if (descriptor == null) {
            throw new IllegalArgumentException("Uri is invalid");
        }
        return descriptor;
    }

    /**
     * Unlike decodeUriScaled, any positive target always ends in fitBitmap, so the result matches
     * the box on at least one axis.
     */
    public static Bitmap decodeFileScaled(String path, int width, int height) {
        BitmapFactory.Options decodeOptions = null;
        if (width > 0 && height > 0) {
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, decodeOptions);
            decodeOptions.inSampleSize = calculateInSampleSize(decodeOptions, width, height);
            decodeOptions.inJustDecodeBounds = false;
        }
        int degree = getFileOrientation(path);
        Bitmap bitmap = BitmapFactory.decodeFile(path, decodeOptions);
        if (bitmap == null) {
            return null;
        }

        // 屏幕旋转处理
        if (degree != 0) {
            bitmap = rotateBitmap(bitmap, degree);
        }

        if (width > 0 && height > 0) {
            return fitBitmap(bitmap, width, height);
        } else {
            return bitmap;
        }
    }

    /**
     * Opens through AppConfigUtil.instance and returns null on any exception. The stream is closed
     * in finally even after a successful decode, because the return value is computed before
     * finally runs.
     */
    public static Bitmap decodeStreamPath(String assetPath) {
        InputStream is = null;
        try {
            is = AppConfigUtil.instance.openStream(assetPath);
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Only the three pure rotation tags map to 90, 180 or 270; a missing tag, a mirrored or
     * transposed orientation, or a read failure gives 0. The descriptor is closed in finally on
     * every path past the open.
     */
    public static int getUriOrientation(Context context, Uri uri) {
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = openUriDescriptor(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        if (descriptor == null) {
            return 0;
        }

        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(descriptor.getFileDescriptor());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException | Error e) {
            e.printStackTrace();
        } finally {
            try {
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return degree;
    }

    /**
     * Same mapping as getUriOrientation, but only IOException and UnsatisfiedLinkError are caught
     * here, so any other Error raised by ExifInterface propagates.
     */
    public static int getFileOrientation(String path) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        return degree;
    }

    /**
     * Does not close the descriptor; decodeUriScaled owns it and closes it after this call.
     */
    private static int getDescriptorOrientation(FileDescriptor fileDescriptor) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(fileDescriptor);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException | Error e) {
            e.printStackTrace();
        }

        return degree;
    }

    /**
     * Needs a non-null bitmap. If the rotated copy runs out of memory, the original comes back
     * unrotated and unrecycled; otherwise the original is recycled.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Bitmap resultBitmap = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            resultBitmap = null;
        }

        if (resultBitmap == null) {
            resultBitmap = bitmap;
        }

        if (bitmap != resultBitmap) {
            bitmap.recycle();
        }

        return resultBitmap;
    }

    public static Bitmap flipVertical(Bitmap sourceBitmap) {
        return flipVerticalRecycle(sourceBitmap, false);
    }

    /**
     * Mirrors top to bottom with a y-scale of -1, then draws the mirrored copy onto a new
     * ARGB_8888 bitmap of the same size, so the result always has that config. Any failure returns
     * null and leaves the source unrecycled, since recycling is the last step.
     */
    public static Bitmap flipVerticalRecycle(Bitmap sourceBitmap, boolean recycleSource) {
        try {
            final int width = sourceBitmap.getWidth();
            final int height = sourceBitmap.getHeight();
            Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            final Matrix matrix = new Matrix();
            matrix.postScale(1, -1);
            Bitmap flippedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, true);
            canvas.drawBitmap(flippedBitmap, new Rect(0, 0, flippedBitmap.getWidth(), flippedBitmap.getHeight()), new Rect(0, 0, width, height), null);
            if (recycleSource) {
                sourceBitmap.recycle();
            }
            return resultBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null bitmap does nothing. The format is chosen from the extension, case-sensitively.
     * "a.png" gives PNG and "a.webp" gives WEBP, while "a.PNG" or "a.jpg" falls to JPEG. Output is
     * written at quality 100 over any existing file.
     */
    public static void saveBitmap(Bitmap bitmap, String savePath) {
        if (bitmap != null) {
            File file = new File(savePath);
            File fileDirectory = file.getParentFile();
            if (!fileDirectory.exists()) {
                fileDirectory.mkdirs();
            }
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                FileOutputStream fout = new FileOutputStream(file);

                Bitmap.CompressFormat compressFormat;
                switch (getFileExtension(savePath)) {
                    case "png":
                        compressFormat = Bitmap.CompressFormat.PNG;
                        break;
                    case "webp":
                        compressFormat = Bitmap.CompressFormat.WEBP;
                        break;
                    default:
                        compressFormat = Bitmap.CompressFormat.JPEG;
                }

                bitmap.compress(compressFormat, 100, fout);
                fout.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns the text after the last dot, or the whole input when there is no dot or the dot is
     * last. "x/pic.png" gives "png" and "x/pic." gives "x/pic.". A dot in a folder name counts
     * too: "dir.v2/pic" gives "v2/pic". Null comes back as null.
     */
    public static String getFileExtension(String path) {
        String extension = path;
        if (path != null && path.length() > 0) {
            int i = path.lastIndexOf('.');
            if (i > -1 && i < path.length() - 1) {
                extension = path.substring(i + 1);
            }
        }
        return extension;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
