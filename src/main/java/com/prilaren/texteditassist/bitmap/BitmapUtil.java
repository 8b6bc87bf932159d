/*
 * Decodes, rotates, scales, crops, flips, captures and saves Android bitmaps. The file and
 * content-URI decoders share one sequence: read only the image bounds, read the EXIF orientation
 * and swap width and height for 90/270-degree images, pick an inSampleSize, decode, and rotate
 * upright. Some then pass the result to scaleBitmap for a final fit or crop. Several transforms
 * recycle the bitmap they were given whenever they return a different one, so callers must stop
 * using their input unless a recycle flag says otherwise. All members are static and no state is
 * shared between calls.
 */
package com.prilaren.texteditassist.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stateless holder of static bitmap helpers; calls only affect each other through the bitmaps they
 * recycle.
 */
public class BitmapUtil {

    /**
     * 缩放bitmap
     * @param scaleType 缩放模式
     * @param requestW 请求宽度
     * @param requestH 请求高度
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int requestW, int requestH, ScaleType scaleType) {
        // Defaults recycle to true, so the caller's bitmap is released whenever scaling or
        // cropping produces a new one.
        return scaleBitmap(bitmap, requestW, requestH, scaleType, true);
    }

    /**
     * 缩放bitmap
     * @param scaleType 缩放模式
     * @param requestW 请求宽度
     * @param requestH 请求高度
     * @param recycle 是否回收原图
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int requestW, int requestH, ScaleType scaleType, boolean recycle) {
        // A null bitmap or one with a zero dimension falls through to the final return null rather
        // than throwing.
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            // FIT_XY skips the ratio logic and stretches to exactly requestW by requestH, so the
            // aspect ratio is not kept.
            if (scaleType == ScaleType.FIT_XY) {
                return stretchBitmap(bitmap, requestW, requestH, recycle);
            }

            Bitmap scaleBitmap = bitmap;
            try {
                int bmpW = bitmap.getWidth();
                int bmpH = bitmap.getHeight();
                // Each ratio is source size over requested size; the mode then picks one of them
                // so that one uniform factor scales both axes.
                float wRatio = 1f * bmpW / requestW;
                float hRatio = 1f * bmpH / requestH;

                float ratio;
                switch (scaleType) {
                    case FIT_START:
                        // FIT_START divides by the larger ratio so the whole image fits inside the
                        // request. Example: 2000x1000 into 500x500 gives wRatio 4 and hRatio 2, so
                        // ratio is 1/4 and the result is 500x250.
                        ratio = 1f / (wRatio > hRatio ? wRatio : hRatio);
                        break;
                    default:
                        // The crop modes divide by the smaller ratio so the image covers the
                        // request. With the same 2000x1000 into 500x500, ratio is 1/2, giving
                        // 1000x500, which the crop below trims to 500x500.
                        ratio = 1f / (wRatio > hRatio ? hRatio : wRatio);
                        break;
                }

                Matrix matrix = new Matrix();
                matrix.postScale(ratio, ratio);

                // Filtering is on for a smoother downscale. createBitmap can hand back the source
                // itself when no change is needed, which is why the next check compares
                // references.
                scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpW, bmpH, matrix, true);

                // The source is released before cropping. If a crop then throws, scaleBitmap still
                // points at the scaled copy, and that copy is what gets returned.
                if (recycle && bitmap != scaleBitmap) {
                    bitmap.recycle();
                }

                // 裁剪
                switch (scaleType) {
                    // Keeps the middle of the scaled image. Continuing the 1000x500 example: absW
                    // = 500/2 = 250 and absH = 0, so the crop is x 250, y 0, 500x500.
                    case CENTER_CROP: {
                        int bmpW1 = scaleBitmap.getWidth();
                        int bmpH1 = scaleBitmap.getHeight();
                        int absW = bmpW1 - requestW;
                        int absH = bmpH1 - requestH;
                        absW = absW / 2;
                        absH = absH / 2;
                        // Math.max keeps the offset non-negative when rounding leaves the scaled
                        // side slightly smaller than requested. Math.min likewise caps the crop at
                        // the size that exists.
                        int x = Math.max(0, absW);
                        int y = Math.max(0, absH);
                        int width = Math.min(bmpW1, requestW);
                        int height = Math.min(bmpH1, requestH);

                        Bitmap cropBitmap = Bitmap.createBitmap(scaleBitmap, x, y, width, height);

                        // The intermediate scaled bitmap is released once a distinct crop exists.
                        // This does not depend on the recycle flag.
                        if (scaleBitmap != cropBitmap) {
                            scaleBitmap.recycle();
                        }
                        scaleBitmap = cropBitmap;
                    }
                    break;

                    // Keeps the top-left region of the scaled image, capped to the requested size.
                    case START_CROP: {
                        int bmpW1 = scaleBitmap.getWidth();
                        int bmpH1 = scaleBitmap.getHeight();

                        int x = 0;
                        int y = 0;
                        int width = Math.min(bmpW1, requestW);
                        int height = Math.min(bmpH1, requestH);

                        Bitmap cropBitmap = Bitmap.createBitmap(scaleBitmap, x, y, width, height);

                        if (scaleBitmap != cropBitmap) {
                            scaleBitmap.recycle();
                        }
                        scaleBitmap = cropBitmap;
                    }
                    break;

                    // Keeps the bottom-right region. For 1000x500 cropped to 500x500, x = 1000 -
                    // 500 = 500 and y = 0.
                    case END_CROP: {
                        int bmpW1 = scaleBitmap.getWidth();
                        int bmpH1 = scaleBitmap.getHeight();

                        int width = Math.min(bmpW1, requestW);
                        int height = Math.min(bmpH1, requestH);

                        int x = Math.max(0, bmpW1 - width);
                        int y = Math.max(0, bmpH1 - height);

                        Bitmap cropBitmap = Bitmap.createBitmap(scaleBitmap, x, y, width, height);

                        if (scaleBitmap != cropBitmap) {
                            scaleBitmap.recycle();
                        }
                        scaleBitmap = cropBitmap;
                    }
                    break;
                }

                return scaleBitmap;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If scaling or cropping throws, the last bitmap that was not recycled is returned instead of null.
            return scaleBitmap;
        }

        // Only reached for a null or zero-size input.
        return null;
    }

    /**
     * 拉伸bitmap
     * @param requestW 请求宽度
     * @param requestH 请求高度
     * @param recycle 是否回收源bitmap
     */
    public static Bitmap stretchBitmap(Bitmap bitmap, int requestW, int requestH, boolean recycle) {
        if (bitmap == null) {
            return null;
        }

        // Filtering is off here, so pixels are sampled without smoothing. createScaledBitmap can
        // return the source itself when the size already matches, which is what the next reference
        // check covers.
        Bitmap stretchBitmap = Bitmap.createScaledBitmap(bitmap, requestW, requestH, false);
        if (recycle && bitmap != stretchBitmap){
            bitmap.recycle();
        }
        return stretchBitmap;
    }

    /**
     * 计算bitmap缩放比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int requestW, int requestH) {
        // Reads outWidth/outHeight, so the options must come from a bounds-only decode. A caller
        // that has swapped these for rotation gets a sample size based on the upright size.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // If neither side exceeds the request, the value stays 1. Otherwise the smaller rounded
        // ratio is taken, so the tighter dimension stays about as large as requested. Example:
        // 4000x3000 to 1000x1000 gives heightRatio 3 and widthRatio 4, so 3 is returned.
        // BitmapFactory may round a non-power-of-two sample size down to a power of two.
        if (height > requestH || width > requestW) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) requestH);
            final int widthRatio = Math.round((float) width / (float) requestW);

            // 选择宽和高中最小的比率作为inSampleSize的值
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 解析bitmap参数
     * 不用加载入内存
     */
    public static BitmapFactory.Options getImageOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A null path returns fresh options whose bounds were never filled in.
        if (path == null) return options;

        // Bounds-only mode fills outWidth/outHeight without allocating pixels. decodeFile returns
        // null in this mode, so the recycle branch only runs if a bitmap does come back.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            bitmap.recycle();
        }

        // For 90 or 270 degrees, width and height are swapped so the reported size matches the
        // upright picture.
        int degree = getRotationDegrees(path);
        if (degree % 180 != 0) {
            int temp = options.outHeight;
            options.outHeight = options.outWidth;
            options.outWidth = temp;
        }

        return options;
    }

    /**
     * 读取指定长宽的bitmap
     * @param requestMaxSide 较大边值
     */
    public static Bitmap decodeFileWithMaxSide(String pathName, float requestMaxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        // Reset right after the bounds pass so that decodeFileRotated decodes real pixels with
        // these same options.
        options.inJustDecodeBounds = false;

        int bmpW = options.outWidth;
        int bmpH = options.outHeight;
        int degree = getRotationDegrees(pathName);
        // An empty then-branch means no rotation or 180 degrees, where the dimensions stay as
        // stored.
        if (degree % 180 == 0) {
        } else {
            bmpW = options.outHeight;
            bmpH = options.outWidth;
            options.outWidth = bmpW;
            options.outHeight = bmpH;
        }

        int orientation = 1;

        // The sample size comes from the longer upright side. Example: 4000x3000 with
        // requestMaxSide 1024 gives round(3.906) = 4, decoding to about 1000x750. Rounding can
        // leave the result a little above or below the maximum.
        if (bmpW > bmpH && bmpW > requestMaxSide) {
            orientation = Math.round(bmpW / requestMaxSide);
        }else if (bmpW <= bmpH && bmpH > requestMaxSide){
            orientation = Math.round(bmpH / requestMaxSide);
        }else {
            orientation = 1;
        }
        // Falls back to 1 if the computed value is not positive.
        options.inSampleSize = orientation > 0 ? orientation : 1;

        return decodeFileRotated(pathName, options, degree);
    }
    /**
     * Decodes with the given options, then rotates by degree unless it is a multiple of 360,
     * releasing the unrotated bitmap. On OutOfMemoryError it raises inSampleSize by one and calls
     * itself, so each retry decodes a smaller image (2, then 3, then 4...). The caller's options
     * object keeps the final sample size.
     */
    private static Bitmap decodeFileRotated(String pathName, BitmapFactory.Options options, int degree) {
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeFile(pathName, options);
            if (degree % 360 == 0) {

            } else {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                // Filtering smooths the rotated pixels. A null result keeps the unrotated bitmap,
                // so the method still returns something.
                Bitmap rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                if (rotatedBmp==null) {
                    rotatedBmp = bmp;
                }
                if (bmp != rotatedBmp) {
                    bmp.recycle();
                }
                bmp = rotatedBmp;
            }
        } catch (OutOfMemoryError outError) {
            options.inSampleSize = options.inSampleSize + 1;
            bmp = decodeFileRotated(pathName, options, degree);
        }
        return bmp;
    }

    /**
     * 从文件中提取适合尺寸的bitmap
     * 过程默认解析了bitmap的旋转角度
     */
    public static Bitmap decodeFileFit(String pathName, int requestW, int requestH) {
        // Uses FIT_START, so the result fits inside requestW by requestH with its aspect ratio
        // kept and no cropping.
        return decodeFileScaled(pathName, requestW, requestH, ScaleType.FIT_START);
    }

    /**
     * 从文件中提取适合尺寸的bitmap
     * 过程默认解析了bitmap的旋转角度
     * @param scaleType 缩放模式
     */
    public static Bitmap decodeFileScaled(String pathName, int requestW, int requestH, ScaleType scaleType) {
        // Decodes an immutable bitmap by default.
        return decodeFileScaled(pathName, requestW, requestH, scaleType, false);
    }

    /**
     * 读取适尺寸的bitmap
     * 过程默认解析了bitmap的旋转角度
     */
    public static Bitmap decodeFileScaled(String pathName, int requestW, int requestH, ScaleType scaleType, boolean isOptMutable) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        int degree = getRotationDegrees(pathName);
        // Bounds are swapped for 90/270 degrees before the sample size is chosen, so the upright
        // size is what gets compared with the request.
        if (degree % 180 == 0) {

        } else {
            int temp = options.outHeight;
            options.outHeight = options.outWidth;
            options.outWidth = temp;
        }
        options.inSampleSize = calculateInSampleSize(options, requestW, requestH);
        options.inJustDecodeBounds = false;
        // inMutable lets callers get a bitmap they can draw into, for example with a Canvas, when
        // isOptMutable is true.
        options.inMutable = isOptMutable;

        try {
            bitmap = BitmapFactory.decodeFile(pathName, options);
            // Rotation happens before scaling so that the fit or crop is applied to the upright
            // picture. rotateBitmap releases the pre-rotation bitmap when it makes a new one.
            bitmap = rotateBitmap(bitmap, degree);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            return null;
        }

        // Passes through the recycle-by-default overload, so the decoded bitmap is released once a
        // scaled copy exists. A failed decode gives null here and so null overall.
        return scaleBitmap(bitmap, requestW, requestH, scaleType);
    }

    /**
     * 读取指定路径中的bitmap
     * @param path 资源路径
     * @return bitmap 读取失败返回null
     */
    public static Bitmap decodeFileStream(String path) {
        Bitmap bitmap;

        // The stream comes from AssetChecker.loader and is closed by try-with-resources. Any
        // exception while opening or decoding yields null.
        try (InputStream is = AssetChecker.loader.load(path)) {
            // decodeStream also returns null for data it cannot decode.
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return bitmap;
    }

    /**
     * 获取指定 bitmap 的旋转角度
     * @return degree 旋转角度
     */

    public static int getRotationDegrees(String path) {
        // Only the three pure-rotation orientation values map to degrees. Flipped or transposed
        // orientations, a missing tag or an unreadable file all give 0.
        int degrees = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation){
                case ExifInterface.ORIENTATION_ROTATE_90:{
                    degrees = 90;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180:{
                    degrees = 180;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270:{
                    degrees = 270;
                    break;
                }
                default:{
                    break;
                }
            }
        } catch (Throwable e) {
            Log.e("BitmapUtil", "readPictureDegree: "+ e);
        }
        return degrees;
    }

    /**
     * 旋转bitmap
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // A null bitmap is returned as null, and any multiple of 360, including 0, returns the
        // same instance. A negative angle such as -90 is not a multiple of 360 and is rotated.
        if (bitmap != null && degree % 360 == 0) {

        } else if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotatedBmp = null;
            try {
                rotatedBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }catch (OutOfMemoryError outError) {
                outError.printStackTrace();
            }
            if (rotatedBmp==null) {
                rotatedBmp = bitmap;
            }
            // There is no recycle flag: the input is always released once a rotated copy exists,
            // so callers must use only the returned bitmap.
            if (bitmap != rotatedBmp) {
                bitmap.recycle();
            }
            bitmap = rotatedBmp;
        }
        return bitmap;
    }

    /**
     * 翻转bitmap (沿水平中轴翻转)
     */
    public static Bitmap flipBitmap(Bitmap bitmap, boolean recycle) {
        // Null or zero-size input returns null.
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }

        // 沿水平中轴翻转
        Matrix matrix = new Matrix();
        // A -1 vertical scale swaps top and bottom. createBitmap maps the flipped bounds back to a
        // normal origin, so the output keeps the source size.
        matrix.setScale(1, -1);
        Bitmap flipBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);

        // The source is released only when the caller asks and a distinct bitmap was produced.
        if (flipBitmap != bitmap && recycle) {
            bitmap.recycle();
        }

        return flipBitmap;
    }

    /**
     * 保存bitmap
     *
     * @param bitmap 位图
     * @param path   路径
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        // Full quality 100; the format still comes from the file extension.
        saveBitmap(bitmap, path, 100);
    }

    /**
     * Null or already recycled bitmaps are skipped silently. Errors are only logged, so callers
     * get no signal of failure.
     */
    public static void saveBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap != null && !bitmap.isRecycled()) {
            File file = new File(path);
            File parentFile = file.getParentFile();
            // Missing parent directories are created before writing.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so quality only matters for JPEG and WEBP.
                bitmap.compress(getFormat(path), quality, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //获取压缩格式
    private static Bitmap.CompressFormat getFormat(String savePath) {
        // Only the exact extensions jpeg, jpg and webp match. Every other string, including an
        // empty one, produces PNG.
        String ext = FileUtils.getExtension(savePath);
        Bitmap.CompressFormat format;

        switch (ext){
            case "jpeg":
            case "jpg":{
                format = Bitmap.CompressFormat.JPEG;
                break;
            }

            case "webp":{
                format = Bitmap.CompressFormat.WEBP;
                break;
            }

            default:{
                format = Bitmap.CompressFormat.PNG;
                break;
            }
        }

        return format;
    }

    /**
     * 检测Bitmap不为空
     * @return boolean
     */
    public static boolean isAvailable(Bitmap bitmap) {
        // True only for a bitmap that exists and can still be drawn, i.e. has not been recycled.
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * 解析URI图片参数(已考虑旋转角度)
     */
    public static BitmapFactory.Options getUriImageOptions(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A null context or uri returns options whose bounds were never filled in.
        if (context != null && uri != null) {
            options.inJustDecodeBounds = true;
            // The descriptor is opened read-only for a bounds-only decode and closed by
            // try-with-resources. Failures are logged and leave the bounds unset.
            try (ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
                BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reading EXIF from a stream needs the InputStream constructor of ExifInterface, added
            // in API 24. Older devices assume no rotation.
            int degree = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getUriRotationDegrees(context, uri) : 0;
            if (degree % 180 != 0) {
                int temp = options.outHeight;
                options.outHeight = options.outWidth;
                options.outWidth = temp;
            }
        }
        return options;
    }

    public enum EdgeSide {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM,
        ALL
    }

    /**
     * Modes as applied by scaleBitmap. CENTER_CROP, START_CROP and END_CROP scale to cover the
     * request and then keep the middle, top-left or bottom-right part. FIT_XY stretches to the
     * exact size. FIT_START scales to fit inside without cropping.
     */
    public enum ScaleType{
        CENTER_CROP,
        START_CROP,
        END_CROP,
        FIT_XY,
        FIT_START,
    }

    /**
     * 捕获 view
     * @param targetW 目标宽度
     * @param targetH 目标高度
     */
    public static Bitmap captureView(View view, int targetW, int targetH) {
        // A view that has not been laid out yet, with a zero width or height, returns null.
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }

        Bitmap snapshot = null;
        try {
            // The axes are scaled independently, so a target with a different aspect ratio
            // distorts the capture. Example: a 1080x1920 view captured at 540x960 uses 0.5 on both
            // axes.
            float ratioW = 1f * targetW / view.getWidth();
            float ratioH = 1f * targetH / view.getHeight();
            // ARGB_8888 takes 4 bytes per pixel, so 540x960 needs about 2 MB.
            Bitmap bitmap = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // save/restore brackets the scale, although the canvas is discarded afterwards.
            canvas.save();
            canvas.scale(ratioW, ratioH);
            view.draw(canvas);
            canvas.restore();
            snapshot = bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return snapshot;
    }



    // 加载URI图片资源
    public static Bitmap decodeUriFit(Context context, Uri uri, int requestW, int requestH) {
        // The descriptor is opened twice, once for bounds and once for pixels, because each pass
        // needs its own read from the start.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try(ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
            BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int degree = 0;
        // The rotation is read only on API 24 and above, matching getUriImageOptions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            degree = getUriRotationDegrees(context, uri);
        }
        if (degree % 180 == 0) {

        } else {
            int temp = options.outHeight;
            options.outHeight = options.outWidth;
            options.outWidth = temp;
        }
        // The sample size is chosen from the upright bounds, then the real decode reuses these
        // options.
        options.inSampleSize = calculateInSampleSize(options, requestW, requestH);
        options.inJustDecodeBounds = false;

        Bitmap bitmap = null;
        try(ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
            bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
            // Rotated upright before the FIT_START scaling below. The unrotated bitmap is released
            // if a rotated copy is made.
            bitmap = rotateBitmap(bitmap, degree);
        } catch (Exception e) {
            e.printStackTrace();
            System.gc();
            return null;
        }
        // 缩放到合适的比例
        bitmap = scaleBitmap(bitmap, requestW, requestH, ScaleType.FIT_START);

        // The result fits inside requestW by requestH with the aspect ratio kept.
        return bitmap;
    }

    // 加载URI图片资源
    public static Bitmap decodeUriWithMaxSide(Context context, Uri uri, float requestMaxSide) {
        // Same steps as decodeFileWithMaxSide, but bounds and EXIF are read through the content
        // resolver.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
            BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        options.inJustDecodeBounds = false;



        int bmpW = options.outWidth;
        int bmpH = options.outHeight;
        int degree = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            degree = getUriRotationDegrees(context, uri);
        }
        if (degree % 180 == 0) {
        } else {
            bmpW = options.outHeight;
            bmpH = options.outWidth;
            options.outWidth = bmpW;
            options.outHeight = bmpH;
        }

        int orientation = 1;

        // Example: a 3000x4000 portrait with requestMaxSide 800 takes the second branch, giving
        // round(5.0) = 5.
        if (bmpW > bmpH && bmpW > requestMaxSide) {
            orientation = Math.round(bmpW / requestMaxSide);
        }else if (bmpW <= bmpH && bmpH > requestMaxSide){
            orientation = Math.round(bmpH / requestMaxSide);
        }else {
            orientation = 1;
        }
        options.inSampleSize = orientation>0 ? orientation : 1;

        return decodeUriRotated(context, uri, options, degree);
    }
    /**
     * Reopens the descriptor on every attempt. OutOfMemoryError raises inSampleSize by one and
     * retries recursively. An IOException is logged and the method returns whatever bitmap exists
     * so far, possibly null.
     */
    private static Bitmap decodeUriRotated(Context context, Uri uri, BitmapFactory.Options options, int degree) {
        Bitmap bmp = null;
        try (ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
            bmp = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
            if (degree % 360 == 0) {

            } else {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                Bitmap rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                if (rotatedBmp==null) {
                    rotatedBmp = bmp;
                }
                if (bmp != rotatedBmp) {
                    bmp.recycle();
                }
                bmp = rotatedBmp;
            }
        } catch (OutOfMemoryError outError) {
            options.inSampleSize = options.inSampleSize + 1;
            bmp = decodeUriRotated(context, uri, options, degree);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }
    /**
     * Maps EXIF orientation to 0, 90, 180 or 270 the same way getRotationDegrees does, but reads
     * from the content resolver stream. An IOException gives 0.
     */
    public static int getUriRotationDegrees(Context context, Uri uri) {
        int degrees = 0;
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            ExifInterface exifInterface = new ExifInterface(stream);
            // ExifInterface reads what it needs in its constructor, so the stream can be closed
            // early. The second close from try-with-resources has no further effect.
            stream.close();
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation){
                case ExifInterface.ORIENTATION_ROTATE_90:{
                    degrees = 90;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180:{
                    degrees = 180;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270:{
                    degrees = 270;
                    break;
                }
                default:{
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degrees;
    }

    /** Reads a picture from the assets; null when it can't be read. */
    public static Bitmap decodeAssetBitmap(String path) {
        // Same behaviour as decodeFileStream: the bitmap, or null on any failure.
        return decodeFileStream(path);
    }
}
