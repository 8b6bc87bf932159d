/*
 * Stand-in for the ncnn network library libncnn4j.so behind com.prilaren.ncnn4j.Ncnn4J. No network
 * runs: the segmentations return the brightness mask of segmask.h at the input's size, and style
 * transfer returns an unchanged copy of the input.
 */
#include "segmask.h"

static jobject new_mask_bitmap(JNIEnv *env, jobject bitmap, jintArray result) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    jclass configCls = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jobject argb = (*env)->GetStaticObjectField(env, configCls,
            (*env)->GetStaticFieldID(env, configCls, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jobject mask = (*env)->CallStaticObjectMethod(env, cls,
            (*env)->GetStaticMethodID(env, cls, "createBitmap", "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"),
            w, h, argb);
    seg_process(env, bitmap, w, h, mask, w, h, result);
    return mask;
}

JNIEXPORT jboolean JNICALL
Java_com_prilaren_ncnn4j_Ncnn4J_Init(JNIEnv *env, jobject thiz) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_prilaren_ncnn4j_Ncnn4J_Release(JNIEnv *env, jobject thiz) {
}

JNIEXPORT jobject JNICALL
Java_com_prilaren_ncnn4j_Ncnn4J_SkySeg(JNIEnv *env, jobject thiz, jobject bitmap, jbyteArray param,
                                       jbyteArray bin, jint useGPU, jintArray mads) {
    return new_mask_bitmap(env, bitmap, NULL);
}

JNIEXPORT jobject JNICALL
Java_com_prilaren_ncnn4j_Ncnn4J_waterSeg(JNIEnv *env, jobject thiz, jobject bitmap, jbyteArray param,
                                         jbyteArray bin, jint useGPU, jintArray mads, jintArray result) {
    return new_mask_bitmap(env, bitmap, result);
}

JNIEXPORT jobject JNICALL
Java_com_prilaren_ncnn4j_Ncnn4J_TransferStyle(JNIEnv *env, jobject thiz, jobject bitmap, jbyteArray param,
                                              jbyteArray bin, jfloat degree, jint useMemCache) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jclass configCls = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jobject argb = (*env)->GetStaticObjectField(env, configCls,
            (*env)->GetStaticFieldID(env, configCls, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    return (*env)->CallObjectMethod(env, bitmap,
            (*env)->GetMethodID(env, cls, "copy", "(Landroid/graphics/Bitmap$Config;Z)Landroid/graphics/Bitmap;"),
            argb, JNI_TRUE);
}
