/*
 * Stand-in for the native crash capturer (libcapturer.so) behind
 * com.prilaren.capturer.core.NativeCapturer. The real library installs signal handlers; in a JVM
 * host those signals belong to the JVM, so init installs nothing. crash() reports a
 * native crash of the calling thread to NativeCapturer.onCrash, as the handler would, without
 * killing the process.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL
Java_com_prilaren_capturer_core_NativeCapturer_init(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL
Java_com_prilaren_capturer_core_NativeCapturer_crash(JNIEnv *env, jobject thiz) {
    jclass threadCls = (*env)->FindClass(env, "java/lang/Thread");
    jobject thread = (*env)->CallStaticObjectMethod(env, threadCls,
            (*env)->GetStaticMethodID(env, threadCls, "currentThread", "()Ljava/lang/Thread;"));
    jobject threadName = (*env)->CallObjectMethod(env, thread,
            (*env)->GetMethodID(env, threadCls, "getName", "()Ljava/lang/String;"));

    jclass crashCls = (*env)->FindClass(env, "com/prilaren/capturer/core/NativeCrash");
    jobject crash = (*env)->NewObject(env, crashCls, (*env)->GetMethodID(env, crashCls, "<init>", "()V"));
    (*env)->SetObjectField(env, crash,
            (*env)->GetFieldID(env, crashCls, "threadName", "Ljava/lang/String;"), threadName);
    (*env)->SetObjectField(env, crash,
            (*env)->GetFieldID(env, crashCls, "message", "Ljava/lang/String;"),
            (*env)->NewStringUTF(env, "signal 11 (SIGSEGV), raised by NativeCapturer.crash()"));
    char frame[128];
    snprintf(frame, sizeof frame, "#00 pc %p  libcapturer.so (Java_com_prilaren_capturer_core_NativeCapturer_crash)",
             (void *) Java_com_prilaren_capturer_core_NativeCapturer_crash);
    (*env)->SetObjectField(env, crash,
            (*env)->GetFieldID(env, crashCls, "stackTraces", "Ljava/lang/String;"), (*env)->NewStringUTF(env, frame));

    jclass capturerCls = (*env)->GetObjectClass(env, thiz);
    (*env)->CallVoidMethod(env, thiz,
            (*env)->GetMethodID(env, capturerCls, "onCrash", "(Lcom/prilaren/capturer/core/NativeCrash;)V"), crash);
}
