/*
 * Lists the calls the export makes on a player. BaseVideoDrawer implements the layer setters,
 * isBusy and prepare; because it is abstract, its concrete subclasses must supply the rest.
 */
package com.prilaren.xefx.media.preview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.widget.FrameLayout;

import com.prilaren.xefx.view.WatermarkView;

/**
 * The player as the export sees it: the same player renders the preview and feeds the encoder.
 */
public interface PreviewPlayer {
    boolean isBusy();

    void flushRenderer();

    void setTopLayerSize(FrameLayout layout, int width, int height);

    void setMiddleLayerSize(FrameLayout layout, int width, int height);

    void setWatermarkSize(WatermarkView view, int width, int height);

    /**
     * Two ways to name the source: a Uri resolved with a Context, or a file path.
     */
    int configureSource(Context context, Uri uri, long millisToShow, long start, long end, float rate);

    int configureSource(String path, long millis, long start, long end, float rate);

    void setVolume(float volume);

    void prepare();

    void runOnGLThread(Runnable runnable);

    void startPlayback();

    void onSurfaceTextureReady(SurfaceTexture st);

    void setRange(long startUs, long endUs);

    void setSurfaceSize(int width, int height, float scale);
}
