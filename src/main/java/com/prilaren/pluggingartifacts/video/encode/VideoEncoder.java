/*
 * Creates an H.264 ("video/avc") encoder that takes its input from a Surface. The constructor
 * rounds the size down to even numbers and tries to configure the codec up to five times,
 * shrinking the size by a quarter after each failure. It then creates the input surface, starts
 * the codec and records a size tag in a static registry keyed by the codec's hashCode. Draining
 * and stopping are inherited from BaseEncoder.
 */
package com.prilaren.pluggingartifacts.video.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.SparseArray;
import android.view.Surface;

import com.prilaren.pluggingartifacts.video.StreamType;

public class VideoEncoder extends BaseEncoder {
    private static String MIME_TYPE = "video/avc";
    private static float BITRATE_FACTOR = 0.5f;

    private int frameRate;
    public int width;
    public int height;

    public int originalWidth;//保存原始尺寸
    public int originalHeight;

    private Surface inputSurface;
    public static SparseArray<String> encoderTags = new SparseArray<>();

    /**
     * Entries are keyed by hashCode, so two codecs with equal hashes share one entry.
     */
    public static synchronized void registerTag(MediaCodec encoder, String tag) {
        encoderTags.put(encoder.hashCode(), tag);
    }

    public static synchronized void unregisterTag(MediaCodec encoder) {
        encoderTags.remove(encoder.hashCode());
    }

    public VideoEncoder(Callback callback, int width, int height, int frameRate) throws Exception {
        super(callback, StreamType.VIDEO);

        this.frameRate = frameRate;

        // An odd size loses one pixel, so 1081 becomes 1080. originalWidth and originalHeight keep
        // this size even if the retries below shrink width and height.
        this.width = width - width % 2;
        this.height = height - height % 2;
        originalWidth = this.width;
        originalHeight = this.height;

        try {
            codec = MediaCodec.createEncoderByType(MIME_TYPE);
        } catch (Exception e) {
            throw new Exception("");
        }

        // 配置失败时缩小尺寸重试
        int retryCount = 5;
        while (retryCount > 0) {
            try {
                configureEncoder();
                break;
            } catch (Exception e) {
                // Each retry scales the previous values by 3/4 with integer math and evens them.
                // For example, 1920x1080 becomes 1440x810, and the next retry gives 1080x607,
                // stored as 1080x606.
                width = width * 3 / 4;
                height = height * 3 / 4;
                this.width = width - width % 2;
                this.height = height - height % 2;
                retryCount--;
                continue;
            }
        }
        // retryCount reaches 0 only when all five configure attempts failed, because a success
        // breaks out before the decrement.
        if (retryCount <= 0) {
            stop();
            throw new Exception("");
        }

        // createInputSurface must be called between configure and start, which is why it comes
        // before codec.start().
        inputSurface = codec.createInputSurface();
        try {
            codec.start();
        } catch (Exception e) {
            stop();
            throw new Exception("start 编码器 失败");
        }
        registerTag(codec, this.width + "x" + this.height);
    }

    protected void configureEncoder() {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        int bitrate = calcBitrate(frameRate, width, height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    @Override
    protected void release() {
        // The tag has to be removed before super.release(), which sets codec to null.
        if (codec != null) {
            unregisterTag(codec);
        }
        super.release();
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    /**
     * Bit rate = 0.5 × fps × width × height, with a floor of 6,000,000. At 30 fps, 1280x720 gives
     * 13,824,000, while 640x480 gives 4,608,000 and is raised to 6,000,000.
     */
    public static int calcBitrate(int frameRate, int width, int height) {
        return Math.max(6000000, (int) (BITRATE_FACTOR * frameRate * width * height));
    }
}
