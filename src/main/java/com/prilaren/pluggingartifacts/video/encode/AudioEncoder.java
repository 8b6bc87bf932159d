/*
 * Sets up an AAC encoder for 44.1 kHz stereo 16-bit PCM and feeds it raw sample buffers. The
 * constructor passes the audio stream type to BaseEncoder, which starts the drain worker thread.
 * It then checks that some AAC encoder exists, and creates, configures and starts the codec.
 * Callers push PCM through queueSamples, which wakes the worker through notifyInput so that it
 * drains the encoded output to the callback.
 */
package com.prilaren.pluggingartifacts.video.encode;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.prilaren.pluggingartifacts.util.LogUtils;
import com.prilaren.pluggingartifacts.video.StreamType;

import java.nio.ByteBuffer;

public class AudioEncoder extends BaseEncoder {

    /**
     * Length of one AAC frame in microseconds. 1,000,000 × 1024 / 44100 is evaluated in long
     * arithmetic and truncates to 23219, which is 1024 samples at 44.1 kHz.
     */
    public static long frameDurationUs = 1000000L * 1024 / 44100;
    public static int SAMPLES_PER_FRAME = 1024;

    public static int bytesPerSample;

    public AudioEncoder(final Callback callback) throws Exception {
        super(callback, StreamType.AUDIO);
        // Each 16-bit sample is 2 bytes, and two channels make 4 bytes per stereo sample frame.
        bytesPerSample = Short.SIZE / Byte.SIZE * 2;

        prepareEncoder();
    }

    private void prepareEncoder() throws Exception {
        // The MediaCodecInfo found here serves only as a presence test, because the codec is later
        // created by type and not from this info.
        MediaCodecInfo codecInfo = findEncoder("audio/mp4a-latm");
        if (codecInfo == null) {
            LogUtils.logError("Unable to find an appropriate codec for " + "audio/mp4a-latm");
            return;
        }

        final MediaFormat outputFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        outputFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_STEREO);
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 192 * 1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        }
        outputFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        outputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 100); // 100k

        try {
            codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        codec.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    /**
     * Returns without queuing once stop() has run or end of stream has been queued. It waits up to
     * TIMEOUT_US (10 ms) for a free input buffer, and if none frees up the samples are dropped.
     * len is the byte count the codec reads from the start of the buffer, and samplesPts is the
     * presentation time in microseconds.
     */
    public void queueSamples(byte[] srcdata, int len, long samplesPts) throws IllegalStateException {
        if (!canQueueInput()) {
            return;
        }
        final int inputBufferIndex = codec.dequeueInputBuffer(TIMEOUT_US);
        if (inputBufferIndex >= 0) {
            final ByteBuffer inputBuffer = codec.getInputBuffers()[inputBufferIndex];
            inputBuffer.clear();
            if (srcdata != null) {
                inputBuffer.put(srcdata);
            }
            codec.queueInputBuffer(inputBufferIndex, 0, len, samplesPts, 0);

            notifyInput();
        }
    }

    /**
     * Walks every codec on the device in list order and keeps the first encoder whose supported
     * types match mime, ignoring case. It returns null when none match. The break stops checking
     * further types once a codec has matched.
     */
    private MediaCodecInfo findEncoder(final String mime) {
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo result = null;

        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {
                continue;
            }

            final String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase(mime)) {
                    if (result == null) {
                        result = codecInfo;
                    }
                    break;
                }
            }
        }
        return result;
    }
}
