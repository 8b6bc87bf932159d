/*
 * Shared by the segmentation stand-ins (gzysegment.c, ncnn4j.c): instead of a neural network, the
 * mask is computed from brightness. Pixels brighter than the image's mean luma are foreground
 * (white, opaque), the rest background (black, transparent). Bitmaps are read and written through
 * android.graphics.Bitmap.getPixels/setPixels.
 */
#include <jni.h>
#include <stdlib.h>

/* Reads w x h ARGB pixels of a Bitmap; the caller frees the result. */
static jint *seg_get_pixels(JNIEnv *env, jobject bitmap, int w, int h) {
    jintArray arr = (*env)->NewIntArray(env, w * h);
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           arr, 0, w, 0, 0, w, h);
    jint *pixels = malloc(sizeof(jint) * w * h);
    (*env)->GetIntArrayRegion(env, arr, 0, w * h, pixels);
    (*env)->DeleteLocalRef(env, arr);
    return pixels;
}

static void seg_set_pixels(JNIEnv *env, jobject bitmap, const jint *pixels, int w, int h) {
    jintArray arr = (*env)->NewIntArray(env, w * h);
    (*env)->SetIntArrayRegion(env, arr, 0, w * h, pixels);
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
                           arr, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, arr);
}

static int seg_luma(jint p) {
    return (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
}

/*
 * Fills out (outW x outH, nearest-neighbour scaled from in) with the mask. When box is not NULL it
 * gets left, right, top, bottom of the foreground (in out coordinates) and the foreground pixel
 * count.
 */
static void seg_mask(const jint *in, int inW, int inH, jint *out, int outW, int outH, jint *box) {
    long long sum = 0;
    for (int i = 0; i < inW * inH; i++) {
        sum += seg_luma(in[i]);
    }
    int mean = inW * inH > 0 ? (int) (sum / (inW * inH)) : 0;
    int left = outW, right = -1, top = outH, bottom = -1, count = 0;
    for (int y = 0; y < outH; y++) {
        const jint *row = in + (long) (y * inH / outH) * inW;
        for (int x = 0; x < outW; x++) {
            int fg = seg_luma(row[x * inW / outW]) > mean;
            out[y * outW + x] = fg ? (jint) 0xffffffff : 0;
            if (fg) {
                count++;
                if (x < left) left = x;
                if (x > right) right = x;
                if (y < top) top = y;
                if (y > bottom) bottom = y;
            }
        }
    }
    if (box != NULL) {
        if (count == 0) {
            left = right = top = bottom = 0;
        }
        box[0] = left;
        box[1] = right + 1;
        box[2] = top;
        box[3] = bottom + 1;
        box[4] = count;
    }
}

/* Mask of in (w x h) into out (ow x oh); result, if not null, gets the box and count. */
static void seg_process(JNIEnv *env, jobject in, int w, int h, jobject out, int ow, int oh, jintArray result) {
    jint *src = seg_get_pixels(env, in, w, h);
    jint *dst = malloc(sizeof(jint) * ow * oh);
    jint box[5];
    seg_mask(src, w, h, dst, ow, oh, box);
    seg_set_pixels(env, out, dst, ow, oh);
    if (result != NULL && (*env)->GetArrayLength(env, result) >= 5) {
        (*env)->SetIntArrayRegion(env, result, 0, 5, box);
    }
    free(src);
    free(dst);
}
