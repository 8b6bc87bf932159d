/*
 * Stand-in for the app's FFmpeg-based libnative-lib.so: App.initFFMPEG, NativeObject,
 * AudioCropper and AudioMixer. Without FFmpeg it decodes only WAV files with 16-bit PCM; any other
 * audio file is silence to the mixer and a failed source to the cropper. Frames are 1024 samples
 * of 44.1 kHz stereo 16-bit PCM (4096 bytes), the AAC frame the audio encoder takes.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define OUT_RATE 44100
#define FRAME_SAMPLES 1024
#define FRAME_BYTES (FRAME_SAMPLES * 2 * 2)
#define MAX_SOUNDS 64
#define FADE_SECONDS 1.0

typedef struct {
    short *data;        /* interleaved samples */
    int channels;
    int rate;
    long frames;        /* samples per channel */
} Wav;

static int read_le(const unsigned char *p, int n) {
    int v = 0;
    for (int i = n - 1; i >= 0; i--) v = (v << 8) | p[i];
    return v;
}

/* Loads a 16-bit PCM WAV file; returns 0, or -1 for anything else. */
static int wav_load(const char *path, Wav *wav) {
    memset(wav, 0, sizeof *wav);
    FILE *f = fopen(path, "rb");
    if (f == NULL) return -1;
    unsigned char head[12], chunk[8], fmt[16];
    int ok = -1, bits = 0, format = 0;
    if (fread(head, 1, 12, f) == 12 && memcmp(head, "RIFF", 4) == 0 && memcmp(head + 8, "WAVE", 4) == 0) {
        while (fread(chunk, 1, 8, f) == 8) {
            long size = (unsigned int) read_le(chunk + 4, 4);
            if (memcmp(chunk, "fmt ", 4) == 0 && size >= 16 && fread(fmt, 1, 16, f) == 16) {
                format = read_le(fmt, 2);
                wav->channels = read_le(fmt + 2, 2);
                wav->rate = read_le(fmt + 4, 4);
                bits = read_le(fmt + 14, 2);
                fseek(f, size - 16 + (size & 1), SEEK_CUR);
            } else if (memcmp(chunk, "data", 4) == 0 && format == 1 && bits == 16
                       && wav->channels > 0 && wav->rate > 0) {
                wav->data = malloc(size > 0 ? size : 1);
                wav->frames = (long) fread(wav->data, 1, size, f) / (2 * wav->channels);
                ok = 0;
                break;
            } else {
                fseek(f, size + (size & 1), SEEK_CUR);
            }
        }
    }
    fclose(f);
    if (ok != 0) {
        free(wav->data);
        wav->data = NULL;
    }
    return ok;
}

static double wav_duration(const Wav *wav) {
    return wav->data == NULL ? 0.0 : (double) wav->frames / wav->rate;
}

/* Sample of channel ch (0 left, 1 right) at time t seconds, nearest sample; 0 outside. */
static double wav_sample(const Wav *wav, double t, int ch) {
    if (wav->data == NULL || t < 0) return 0;
    long i = (long) (t * wav->rate);
    if (i >= wav->frames) return 0;
    return wav->data[i * wav->channels + (ch < wav->channels ? ch : 0)];
}

static short clip16(double v) {
    return (short) (v > 32767 ? 32767 : (v < -32768 ? -32768 : (v < 0 ? v - 0.5 : v + 0.5)));
}

static void put_frame(unsigned char *out, int i, double l, double r) {
    short s[2] = {clip16(l), clip16(r)};
    memcpy(out + i * 4, s, 4);
}

static jbyteArray to_java(JNIEnv *env, const unsigned char *bytes, int len) {
    jbyteArray arr = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) bytes);
    return arr;
}

/* ---- App ---- */

JNIEXPORT void JNICALL
Java_com_prilaren_xefx_App_initFFMPEG(JNIEnv *env, jobject thiz) {
    /* no codec registry to set up */
}

/* ---- NativeObject ---- */

/* A path that opens the same file as the descriptor: /proc/self/fd/<fd>. */
JNIEXPORT jstring JNICALL
Java_com_prilaren_xefx_jni_NativeObject_nativeCompatPath(JNIEnv *env, jobject thiz, jlong obj, jobject descriptor) {
    if (descriptor == NULL) return NULL;
    jclass cls = (*env)->GetObjectClass(env, descriptor);
    jfieldID id = (*env)->GetFieldID(env, cls, "fd", "I");
    if (id == NULL) {
        (*env)->ExceptionClear(env);
        id = (*env)->GetFieldID(env, cls, "descriptor", "I");
        if (id == NULL) return NULL;
    }
    char path[64];
    snprintf(path, sizeof path, "/proc/self/fd/%d", (*env)->GetIntField(env, descriptor, id));
    return (*env)->NewStringUTF(env, path);
}

/* ---- AudioCropper ---- */

typedef struct {
    Wav wav;
    double position;
} Cropper;

JNIEXPORT jlong JNICALL
Java_com_prilaren_xefx_jni_AudioCropper_nativeInit(JNIEnv *env, jobject thiz) {
    return (jlong) (intptr_t) calloc(1, sizeof(Cropper));
}

JNIEXPORT void JNICALL
Java_com_prilaren_xefx_jni_AudioCropper_nativeDestroy(JNIEnv *env, jobject thiz, jlong obj) {
    Cropper *c = (Cropper *) (intptr_t) obj;
    if (c != NULL) {
        free(c->wav.data);
        free(c);
    }
}

JNIEXPORT jint JNICALL
Java_com_prilaren_xefx_jni_AudioCropper_nativeSetDataSource(JNIEnv *env, jobject thiz, jlong obj, jstring path) {
    Cropper *c = (Cropper *) (intptr_t) obj;
    if (c == NULL || path == NULL) return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    free(c->wav.data);
    int ret = wav_load(p, &c->wav);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ret;
}

JNIEXPORT jdouble JNICALL
Java_com_prilaren_xefx_jni_AudioCropper_nativeGetDuration(JNIEnv *env, jobject thiz, jlong obj) {
    return wav_duration(&((Cropper *) (intptr_t) obj)->wav);
}

/* count peak values (mono, absolute) of equal slices of [startTime, endTime): a waveform. */
JNIEXPORT jshortArray JNICALL
Java_com_prilaren_xefx_jni_AudioCropper_nativeGetPCMArray(JNIEnv *env, jobject thiz, jlong obj,
                                                          jdouble startTime, jdouble endTime, jint count) {
    Wav *w = &((Cropper *) (intptr_t) obj)->wav;
    if (count <= 0) return NULL;
    short *peaks = calloc(count, sizeof(short));
    long from = (long) (startTime * w->rate), to = (long) (endTime * w->rate);
    if (to > w->frames) to = w->frames;
    for (long i = from < 0 ? 0 : from; i < to; i++) {
        int slot = (int) ((i - from) * count / (to - from));
        for (int ch = 0; ch < w->channels; ch++) {
            int v = abs(w->data[i * w->channels + ch]);
            if (v > peaks[slot]) peaks[slot] = (short) (v > 32767 ? 32767 : v);
        }
    }
    jshortArray arr = (*env)->NewShortArray(env, count);
    (*env)->SetShortArrayRegion(env, arr, 0, count, peaks);
    free(peaks);
    return arr;
}

JNIEXPORT void JNICALL
Java_com_prilaren_xefx_jni_AudioCropper_nativePreparePlay(JNIEnv *env, jobject thiz, jlong obj, jdouble time) {
    ((Cropper *) (intptr_t) obj)->position = time;
}

static jbyteArray cropper_frame(JNIEnv *env, Cropper *c, double time) {
    if (time >= wav_duration(&c->wav)) return NULL;
    unsigned char out[FRAME_BYTES];
    for (int i = 0; i < FRAME_SAMPLES; i++) {
        double t = time + (double) i / OUT_RATE;
        put_frame(out, i, wav_sample(&c->wav, t, 0), wav_sample(&c->wav, t, 1));
    }
    return to_java(env, out, FRAME_BYTES);
}

JNIEXPORT jbyteArray JNICALL
Java_com_prilaren_xefx_jni_AudioCropper_nativeReadFrame(JNIEnv *env, jobject thiz, jlong obj) {
    Cropper *c = (Cropper *) (intptr_t) obj;
    jbyteArray frame = cropper_frame(env, c, c->position);
    c->position += (double) FRAME_SAMPLES / OUT_RATE;
    return frame;
}

JNIEXPORT jbyteArray JNICALL
Java_com_prilaren_xefx_jni_AudioCropper_nativeReadFrameByTime(JNIEnv *env, jobject thiz, jlong obj, jdouble time) {
    return cropper_frame(env, (Cropper *) (intptr_t) obj, time);
}

/* Writes [startTime, endTime) of the source as a 16-bit PCM WAV file; 0, or -1 on failure. */
JNIEXPORT jint JNICALL
Java_com_prilaren_xefx_jni_AudioCropper_nativeSaveCrop(JNIEnv *env, jobject thiz, jlong obj, jstring outputPath,
                                                       jdouble startTime, jdouble endTime) {
    Wav *w = &((Cropper *) (intptr_t) obj)->wav;
    long from = (long) (startTime * w->rate), to = (long) (endTime * w->rate);
    if (from < 0) from = 0;
    if (to > w->frames) to = w->frames;
    if (w->data == NULL || to <= from || outputPath == NULL) return -1;
    const char *p = (*env)->GetStringUTFChars(env, outputPath, NULL);
    FILE *f = fopen(p, "wb");
    (*env)->ReleaseStringUTFChars(env, outputPath, p);
    if (f == NULL) return -1;
    unsigned int dataSize = (unsigned int) ((to - from) * w->channels * 2);
    unsigned int byteRate = (unsigned int) (w->rate * w->channels * 2);
    unsigned char h[44];
    memcpy(h, "RIFF", 4);
    unsigned int riff = 36 + dataSize;
    for (int i = 0; i < 4; i++) h[4 + i] = (riff >> (8 * i)) & 0xff;
    memcpy(h + 8, "WAVEfmt ", 8);
    unsigned int fmt[] = {16, 1 | (w->channels << 16), (unsigned int) w->rate, byteRate,
                          (unsigned int) (w->channels * 2) | (16u << 16)};
    for (int k = 0; k < 5; k++)
        for (int i = 0; i < 4; i++) h[16 + k * 4 + i] = (fmt[k] >> (8 * i)) & 0xff;
    memcpy(h + 36, "data", 4);
    for (int i = 0; i < 4; i++) h[40 + i] = (dataSize >> (8 * i)) & 0xff;
    int ok = fwrite(h, 1, 44, f) == 44
             && fwrite(w->data + from * w->channels, 1, dataSize, f) == dataSize;
    return fclose(f) == 0 && ok ? 0 : -1;
}

/* ---- AudioMixer ---- */

typedef struct {
    int used;
    int id;
    Wav wav;
    double srcBeginTime, beginTime, duration;
    float volume, speed;
    int fadeIn, fadeOut;
} Sound;

typedef struct {
    Sound sounds[MAX_SOUNDS];
    double position;
} Mixer;

static Sound *find_sound(Mixer *m, int id) {
    for (int i = 0; i < MAX_SOUNDS; i++)
        if (m->sounds[i].used && m->sounds[i].id == id) return &m->sounds[i];
    return NULL;
}

static void set_params(Sound *s, float volume, float speed, jboolean fadeIn, jboolean fadeOut) {
    s->volume = volume;
    s->speed = speed > 0 ? speed : 1;
    s->fadeIn = fadeIn;
    s->fadeOut = fadeOut;
}

static int add_sound(JNIEnv *env, Mixer *m, int id, jstring path, double srcBeginTime, double beginTime,
                     double duration, float volume, float speed, jboolean fadeIn, jboolean fadeOut) {
    Sound *s = NULL;
    for (int i = 0; i < MAX_SOUNDS && s == NULL; i++)
        if (!m->sounds[i].used) s = &m->sounds[i];
    if (s == NULL || path == NULL) return -1;
    memset(s, 0, sizeof *s);
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    wav_load(p, &s->wav);   /* not a 16-bit WAV: the sound stays silent */
    (*env)->ReleaseStringUTFChars(env, path, p);
    s->used = 1;
    s->id = id;
    s->srcBeginTime = srcBeginTime;
    s->beginTime = beginTime;
    s->duration = duration;
    set_params(s, volume, speed, fadeIn, fadeOut);
    return 0;
}

static void delete_sound(Sound *s) {
    if (s != NULL) {
        free(s->wav.data);
        memset(s, 0, sizeof *s);
    }
}

JNIEXPORT jlong JNICALL
Java_com_prilaren_xefx_jni_AudioMixer_nativeInit(JNIEnv *env, jobject thiz) {
    return (jlong) (intptr_t) calloc(1, sizeof(Mixer));
}

JNIEXPORT void JNICALL
Java_com_prilaren_xefx_jni_AudioMixer_nativeDestroy(JNIEnv *env, jobject thiz, jlong obj) {
    Mixer *m = (Mixer *) (intptr_t) obj;
    if (m == NULL) return;
    for (int i = 0; i < MAX_SOUNDS; i++) delete_sound(m->sounds[i].used ? &m->sounds[i] : NULL);
    free(m);
}

JNIEXPORT jint JNICALL
Java_com_prilaren_xefx_jni_AudioMixer_nativeAddSound(JNIEnv *env, jobject thiz, jlong obj, jint id, jstring path,
        jdouble srcBeginTime, jdouble beginTime, jdouble duration, jfloat volume, jfloat speed,
        jboolean fadeIn, jboolean fadeOut) {
    return add_sound(env, (Mixer *) (intptr_t) obj, id, path, srcBeginTime, beginTime, duration, volume, speed,
                     fadeIn, fadeOut);
}

JNIEXPORT jint JNICALL
Java_com_prilaren_xefx_jni_AudioMixer_nativeReplaceSound(JNIEnv *env, jobject thiz, jlong obj, jint oldId, jint id,
        jstring path, jdouble srcBeginTime, jdouble beginTime, jdouble duration, jfloat volume, jfloat speed,
        jboolean fadeIn, jboolean fadeOut) {
    Mixer *m = (Mixer *) (intptr_t) obj;
    delete_sound(find_sound(m, oldId));
    return add_sound(env, m, id, path, srcBeginTime, beginTime, duration, volume, speed, fadeIn, fadeOut);
}

JNIEXPORT void JNICALL
Java_com_prilaren_xefx_jni_AudioMixer_nativeDeleteSound(JNIEnv *env, jobject thiz, jlong obj, jint id) {
    delete_sound(find_sound((Mixer *) (intptr_t) obj, id));
}

JNIEXPORT jint JNICALL
Java_com_prilaren_xefx_jni_AudioMixer_nativeGetAudioCount(JNIEnv *env, jobject thiz, jlong obj) {
    Mixer *m = (Mixer *) (intptr_t) obj;
    int count = 0;
    for (int i = 0; i < MAX_SOUNDS; i++) count += m->sounds[i].used;
    return count;
}

JNIEXPORT void JNICALL
Java_com_prilaren_xefx_jni_AudioMixer_nativeSetSoundParam(JNIEnv *env, jobject thiz, jlong obj, jint id,
        jfloat volume, jfloat speed, jboolean fadeIn, jboolean fadeOut) {
    Sound *s = find_sound((Mixer *) (intptr_t) obj, id);
    if (s != NULL) set_params(s, volume, speed, fadeIn, fadeOut);
}

JNIEXPORT void JNICALL
Java_com_prilaren_xefx_jni_AudioMixer_nativeSetSoundTime(JNIEnv *env, jobject thiz, jlong obj, jint id,
        jdouble srcBeginTime, jdouble beginTime, jdouble duration) {
    Sound *s = find_sound((Mixer *) (intptr_t) obj, id);
    if (s != NULL) {
        s->srcBeginTime = srcBeginTime;
        s->beginTime = beginTime;
        s->duration = duration;
    }
}

JNIEXPORT void JNICALL
Java_com_prilaren_xefx_jni_AudioMixer_nativeUpdateSound(JNIEnv *env, jobject thiz, jlong obj, jint id,
        jdouble srcBeginTime, jdouble beginTime, jdouble duration, jfloat volume, jfloat speed,
        jboolean fadeIn, jboolean fadeOut) {
    Java_com_prilaren_xefx_jni_AudioMixer_nativeSetSoundTime(env, thiz, obj, id, srcBeginTime, beginTime, duration);
    Java_com_prilaren_xefx_jni_AudioMixer_nativeSetSoundParam(env, thiz, obj, id, volume, speed, fadeIn, fadeOut);
}

JNIEXPORT void JNICALL
Java_com_prilaren_xefx_jni_AudioMixer_nativePreparePlay(JNIEnv *env, jobject thiz, jlong obj, jdouble time) {
    ((Mixer *) (intptr_t) obj)->position = time;
}

/* One frame from time on: every sound playing then, at its volume, speed and fades, summed. */
JNIEXPORT jbyteArray JNICALL
Java_com_prilaren_xefx_jni_AudioMixer_nativeReadFrame(JNIEnv *env, jobject thiz, jlong obj, jdouble time) {
    Mixer *m = (Mixer *) (intptr_t) obj;
    unsigned char out[FRAME_BYTES];
    for (int i = 0; i < FRAME_SAMPLES; i++) {
        double t = time + (double) i / OUT_RATE, l = 0, r = 0;
        for (int k = 0; k < MAX_SOUNDS; k++) {
            Sound *s = &m->sounds[k];
            double local = t - s->beginTime;
            if (!s->used || local < 0 || local >= s->duration) continue;
            double fade = s->duration / 2 < FADE_SECONDS ? s->duration / 2 : FADE_SECONDS, gain = s->volume;
            if (s->fadeIn && local < fade) gain *= local / fade;
            if (s->fadeOut && s->duration - local < fade) gain *= (s->duration - local) / fade;
            double src = s->srcBeginTime + local * s->speed;
            l += wav_sample(&s->wav, src, 0) * gain;
            r += wav_sample(&s->wav, src, 1) * gain;
        }
        put_frame(out, i, l, r);
    }
    m->position = time + (double) FRAME_SAMPLES / OUT_RATE;
    return to_java(env, out, FRAME_BYTES);
}
