/*
 * Stand-in for the FFmpeg library libavfilter-6.so. BaseApp loads it before native-lib; the Java code
 * declares no native method of its own in it, so it holds no JNI function.
 */
#include <jni.h>

