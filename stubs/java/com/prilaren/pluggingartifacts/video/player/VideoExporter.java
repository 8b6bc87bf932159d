package com.prilaren.pluggingartifacts.video.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.prilaren.pluggingartifacts.bean.VideoSegment;
import com.prilaren.xefx.jni.AudioMixer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Stand-in for the MV export pipeline (GL compositing into the hardware H.264/AAC encoders and
 * the muxer, which the host lacks). It walks the player through the segments, reporting progress,
 * and writes the output file from the source media: the first video source of the segments (or the
 * first source when all are pictures) is copied to the output path. The watermark view is drawn
 * into a bitmap, which a real encoder would put over each frame.
 */
public class VideoExporter {

    public interface ExportListener {
        void onSeekProgress(long timeUs);
    }

    private final PreviewPlayer player;
    private final ExportListener listener;
    private AudioMixer audioMixer;
    private Bitmap watermark;
    private volatile boolean cancelled;

    public VideoExporter(PreviewPlayer player, ExportListener listener) {
        this.player = player;
        this.listener = listener;
    }

    public void setAudioMixer(AudioMixer audioMixer) {
        this.audioMixer = audioMixer;
    }

    public void addWatermark(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        watermark = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(watermark));
    }

    public boolean exportVideo(String path, int width, int height) {
        return export(path, true);
    }

    public boolean exportSilent(String path, int width, int height) {
        return export(path, false);
    }

    private boolean export(String path, boolean withAudio) {
        List<VideoSegment> segments = player.getSegments();
        if (segments == null || segments.isEmpty()) {
            return false;
        }
        player.pause();
        long start = segments.get(0).segBeginTime;
        PlayerDataSource source = null;
        for (VideoSegment segment : segments) {
            if (cancelled) {
                return false;
            }
            if (segment.dataSource != null && (source == null
                    || (segment.mediaType == 0 && source.segment.mediaType != 0))) {
                source = segment.dataSource;
            }
            long end = segment.segBeginTime + segment.duration;
            player.seekTo(end);
            if (withAudio && audioMixer != null) {
                audioMixer.readNextFrame(end);
            }
            if (listener != null) {
                listener.onSeekProgress(end - start);
            }
        }
        if (source == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(source.path);
             OutputStream out = new FileOutputStream(new File(path))) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                if (cancelled) {
                    return false;
                }
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
