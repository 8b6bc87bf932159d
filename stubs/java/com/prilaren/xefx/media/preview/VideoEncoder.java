// Stand-in for the MediaCodec/MediaMuxer video encoder (the host has no hardware codecs): on a worker
// thread it writes the output file from the source media (its bytes copied as they are; no effects or
// layers burnt in), reporting progress over the source's time range, and can be cancelled.
package com.prilaren.xefx.media.preview;

import android.net.Uri;

import com.prilaren.utils.AppContext;
import com.prilaren.xefx.bean.MediaInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoEncoder {

    public interface EncoderListener {
        void onPrepared();

        void onProgress(long fxUsAfterTrans, long durationAfterTrans, long startUs, long endUs);

        void onFinished();

        void onRotated();

        void onError();

        void onCancelled();
    }

    private final PreviewPlayer player;
    private MediaInfo mediaInfo;
    private String outPath;
    private int width;
    private int height;
    private float rate = 1f;
    private EncoderListener listener;
    private volatile boolean cancelled;

    public VideoEncoder(PreviewPlayer player) {
        this.player = player;
    }

    public void configure(MediaInfo mediaInfo, String outPath, int width, int height, float rate) {
        this.mediaInfo = mediaInfo;
        this.outPath = outPath;
        // codecs want even sizes
        this.width = width & ~1;
        this.height = height & ~1;
        this.rate = rate;
    }

    // Encoding starts once the listener is set.
    public void setListener(EncoderListener listener) {
        this.listener = listener;
        new Thread(this::encode, "VideoEncoder").start();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDuration() {
        return mediaInfo == null ? 0 : mediaInfo.getCutDuration();
    }

    public void setRate(float rate, long limitUs) {
        // limitUs is ignored, and the rate stored here has no effect on the byte copy.
        if (rate > 0) this.rate = rate;
    }

    public void cancel() {
        cancelled = true;
    }

    private void encode() {
        EncoderListener l = listener;
        File out = new File(outPath);
        try {
            l.onPrepared();
            long startUs = mediaInfo.startTimeUs;
            long endUs = startUs + getDuration();
            File parent = out.getParentFile();
            if (parent != null) parent.mkdirs();
            try (InputStream in = openSource(); OutputStream os = new FileOutputStream(out)) {
                // Progress follows bytes copied rather than encoded frame times: with 1,000,000
                // bytes available and 250,000 written, fxUs lies a quarter of the way from startUs
                // to endUs. A stream that reports 0 gives a total of 1, so the first chunk already
                // reports endUs.
                long total = Math.max(1, in.available());
                long done = 0;
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (cancelled) break;
                    os.write(buf, 0, n);
                    done += n;
                    long fxUs = startUs + (long) ((endUs - startUs) * Math.min(1.0, done * 1.0 / total));
                    l.onProgress(fxUs, endUs - startUs, startUs, endUs);
                }
            }
            if (cancelled) {
                out.delete();
                l.onCancelled();
                return;
            }
            l.onFinished();
        } catch (Exception e) {
            e.printStackTrace();
            out.delete();
            l.onError();
        }
    }

    private InputStream openSource() throws Exception {
        String path = mediaInfo.mediaPath;
        if (path != null && path.startsWith("content://")) {
            return AppContext.context.getContentResolver().openInputStream(Uri.parse(path));
        }
        return new FileInputStream(path);
    }
}
