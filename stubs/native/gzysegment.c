/*
 * Stand-in for the segmentation library libgzysegment.so behind com.prilaren.jni.segment.SegmentHelper.
 * No model runs: init accepts any non-empty model, and each process call writes the brightness
 * mask of segmask.h into the output bitmap (result = left, right, top, bottom, foreground pixels).
 */
#include "segmask.h"

JNIEXPORT jboolean JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeInit(JNIEnv *env, jclass cls, jbyteArray param,
                                                       jbyteArray model, jint type, jint numThread) {
    return param != NULL && model != NULL && (*env)->GetArrayLength(env, param) > 0
           && (*env)->GetArrayLength(env, model) > 0;
}

JNIEXPORT void JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeProcessSkyLite(JNIEnv *env, jclass cls, jobject inBitmap,
        jint inW, jint inH, jobject outBitmap, jint outW, jint outH, jint imgSize, jint isWide,
        jintArray result, jint colorSimplify) {
    seg_process(env, inBitmap, inW, inH, outBitmap, outW, outH, result);
}

JNIEXPORT void JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeProcessWater(JNIEnv *env, jclass cls, jobject inBitmap,
        jint inW, jint inH, jobject outBitmap, jint outW, jint outH, jint imgSize, jint isWide,
        jintArray result, jint colorSimplify) {
    seg_process(env, inBitmap, inW, inH, outBitmap, outW, outH, result);
}

JNIEXPORT void JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeProcessCommon(JNIEnv *env, jclass cls, jobject inBitmap,
        jint inW, jint inH, jobject outBitmap, jint outW, jint outH, jint colorSchema) {
    seg_process(env, inBitmap, inW, inH, outBitmap, outW, outH, NULL);
}

JNIEXPORT void JNICALL
Java_com_prilaren_jni_segment_SegmentHelper_nativeDispose(JNIEnv *env, jclass cls, jint type) {
}
