/*
 * Runs one video export from the edit screen. start shows a progress dialog and, every 500 ms,
 * checks whether the preview player is busy, giving up after a few tries. Once the player is free,
 * encode hands it the overlay layers, music and volume, then builds a VideoEncoder and listens to
 * it. The encoder callbacks pick a speed rate and throttle progress to the dialog. On finish,
 * error or cancel they post a delayed handler that dismisses the dialog and either opens the save
 * screen or tells the activity the export ended, while resetEditor returns the player to preview
 * size on its GL thread.
 */
package com.prilaren.xefx.activity.camerafx;

import android.net.Uri;
import android.util.Size;
import android.view.View;
import android.widget.FrameLayout;

import com.prilaren.utils.FileUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.activity.EditActivity;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.Music;
import com.prilaren.xefx.bean.SavedMedia;
import com.prilaren.xefx.dialog.ProgressDialog;
import com.prilaren.xefx.media.MediaType2;
import com.prilaren.xefx.media.util.MediaPathHelper;
import com.prilaren.xefx.media.preview.PreviewPlayer;
import com.prilaren.xefx.media.preview.VideoEncoder;
import com.prilaren.xefx.util.CpuTierUtil;
import com.prilaren.xefx.util.DeviceUtil;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.StorageUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.view.WatermarkView;
import com.ryzenrise.seffct.R;

/**
 * 导出流程控制器。
 * 封装 VideoEncoder 创建、进度 UI、重试逻辑、结果回调。
 */
public class ExportController {

    private EditActivity activity;
    private MediaInfo mediaInfo;
    /**
     * Not set by the constructor; it must be assigned before start, since retryIfNeeded calls
     * editor.isBusy() without a null check.
     */
    public PreviewPlayer editor;
    private WatermarkView watermarkView;

    /**
     * Set by the encoder's onRotated callback and read by a later encode to choose the 720p size
     * path. It is never reset here, so it stays true for later exports from this controller.
     */
    private volatile boolean rotated;
    /**
     * Becomes true only on the first progress callback and false again on finish, error or cancel.
     * cancelEncoding relies on it, so a cancel before any progress arrives does not stop the
     * encoder.
     */
    private volatile boolean exporting = false;
    /**
     * Created lazily by showProgress and set back to null by dismissProgress, so the next export
     * builds a fresh dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * 创建导出控制器
     *
     * @param activity  编辑界面引用
     * @param mediaInfo 要导出的媒体信息
     */
    public ExportController(EditActivity activity, MediaInfo mediaInfo) {
        this.activity = activity;
        this.mediaInfo = mediaInfo;

        initWatermark();
    }

    private void initWatermark() {
        watermarkView = activity.findViewById(R.id.view_watermark);
        watermarkView.setEditable(false);
    }


    // region 导出执行

    /**
     * 开始导出流程。
     */
    public void start() {
        startAttempt(0);
    }

    /**
     * 带重试计数的导出启动
     */
    public void startAttempt(final int retries) {
        // Each retry runs prepareForExport and showProgress again. showProgress reuses the dialog
        // if it is already open, so retries do not stack dialogs.
        activity.prepareForExport();

        showProgress(0);

        if (!ProManager.isProUnlocked()) {
            // INVISIBLE rather than GONE keeps the view's laid-out width and height, which encode
            // later passes to setWatermarkSize.
            watermarkView.setVisibility(View.INVISIBLE);
        }

        // Example: if the player stays busy, retryIfNeeded runs with 0, 1, 2 and 3 at about 0.5,
        // 1.0, 1.5 and 2.0 s, then gives up with 4 at about 2.5 s.
        ThreadUtil.postDelayed(() -> retryIfNeeded(retries), 500);
    }

    private void retryIfNeeded(int retries) {
        if (activity == null || activity.isFinishingOrDestroyed()) {
            return;
        }

        // The give-up path restores the edit layout and ends the export without showing any toast.
        if (retries >= 4) {
            showEditLayout();
            dismissProgress();
            onEncodeEnded();
            return;
        }

        if (!editor.isBusy()) {
            encode();
        } else {
            startAttempt(retries + 1);
        }
    }

    private void encode() {
        String outPath = StorageUtil.newTempVideoPath();
        SavedMedia savedMedia = new SavedMedia();
        savedMedia.mediaType = mediaInfo.mediaType;
        // Both saved paths point at the same temp file; only the watermark drawing in encode
        // differs.
        savedMedia.noWatermarkMedia = outPath;
        savedMedia.hasWatermarkMedia = outPath;

        editor.flushRenderer();

        FrameLayout topLayerLayout = activity.getExtraLayer();
        // The top layer is hidden on screen while its view and size are handed to the player for
        // rendering. The middle layer below is passed in but stays visible.
        if (topLayerLayout != null && topLayerLayout.getChildCount() > 0) {
            topLayerLayout.setVisibility(View.INVISIBLE);
            editor.setTopLayerSize(topLayerLayout, topLayerLayout.getWidth(), topLayerLayout.getHeight());
        }
        FrameLayout middleLayerLayout = activity.getOverlayPanel();
        if (middleLayerLayout != null && middleLayerLayout.getChildCount() > 0) {
            editor.setMiddleLayerSize(middleLayerLayout, middleLayerLayout.getWidth(), middleLayerLayout.getHeight());
        }
        if (!ProManager.isProUnlocked()) {
            editor.setWatermarkSize(watermarkView, watermarkView.getWidth(), watermarkView.getHeight());
        }

        MusicPanel musicPanel = activity.getMusicPanel();
        if (musicPanel != null && musicPanel.music != null) {
            Music music = musicPanel.music;
            // Content URIs need a Context to open, so they take the Uri overload; plain paths use
            // the string overload.
            if (MediaPathHelper.isContentUri(music.path)) {
                editor.configureSource(activity.getApplicationContext(), Uri.parse(music.path), music.starTimeUs, music.startInVideoUs, music.durationUs, music.volume);
            } else {
                editor.configureSource(music.path, music.starTimeUs, music.startInVideoUs, music.durationUs, music.volume);
            }
        }
        editor.setVolume(mediaInfo.volume);

        editor.prepare();

        // Once the encoder has reported a rotation, the size is taken from the 720p helper instead
        // of the device-optimal one.
        Size videoSize = rotated
                ? CpuTierUtil.getSizeFor720p(mediaInfo.getRotatedWidth(), mediaInfo.getRotatedHeight())
                : CpuTierUtil.getOptimalSize(mediaInfo.getRotatedWidth(), mediaInfo.getRotatedHeight());

        final VideoEncoder encoder = new VideoEncoder(editor);
        encoder.configure(mediaInfo, outPath, videoSize.getWidth(), videoSize.getHeight(), 1.0f);
        encoder.setListener(new VideoEncoder.EncoderListener() {
            // Kept per encoder and starting at 0, so the first progress callback is always
            // reported.
            long lastReportTime = 0L;

            @Override
            public void onPrepared() {
                if (encoder == null || activity == null || activity.isFinishingOrDestroyed()) {
                    return;
                }
                savedMedia.width = encoder.getWidth();
                savedMedia.height = encoder.getHeight();
                savedMedia.durationUs = encoder.getDuration();

                // Each later rule overrides the earlier ones. Example: an image video with
                // stickers on a device of level below 4 with two effects goes from 2f to 0.5f. If
                // no rule matches, -1f is passed on unchanged.
                float rate = -1f;
                if (activity.isLightweightEdit()) {
                    rate = 4f;
                }
                if (mediaInfo.mediaType == MediaType2.IMAGE_VIDEO) {
                    rate = 2f;
                }
                if (activity.hasMotionEffect() || activity.hasStickers() ||
                        activity.hasTextStickers() || activity.hasFilterEffect()) {
                    rate = 2f;
                }
                if (activity.hasHeavyEffect()) {
                    rate = 1f;
                }
                if (DeviceUtil.getDeviceLevel(App.appContext) < 4) {
                    if (activity.hasMotionEffect() || activity.hasOverlayEffect()) {
                        rate = 1f;
                    }
                    if (activity.getEffectCount() > 1) {
                        rate = 0.5f;
                    }
                }
                encoder.setRate(rate, -1L);
            }

            @Override
            public void onProgress(long fxUsAfterTrans, long durationAfterTrans, long startUs, long endUs) {
                // The activity gets every callback, while the dialog update below is throttled.
                exporting = true;
                if (activity != null && !activity.isFinishingOrDestroyed()) {
                    activity.onExportProgress(fxUsAfterTrans, durationAfterTrans, startUs, endUs);
                }
                long curTime = System.currentTimeMillis();
                if (curTime - lastReportTime > 200) {
                    lastReportTime = curTime;
                    // Percent of the trimmed range. Example: startUs 1,000,000, endUs 9,000,000
                    // and position 5,000,000 give 4/8 × 100 = 50.
                    final int progress = (int) ((fxUsAfterTrans - startUs) * 1.0f / (endUs - startUs) * 100f);
                    ThreadUtil.post(() -> reportProgress(progress));
                }
            }

            private void reportProgress(int progress) {
                if (activity == null || activity.isFinishingOrDestroyed()) {
                    return;
                }
                updateProgress(progress);
            }

            @Override
            public void onFinished() {
                exporting = false;
                // The scan is started and the success report made right away, while the save
                // screen opens about 500 ms later through handleSuccess.
                FileUtils.scanFile(App.appContext, outPath);
                ThreadUtil.postDelayed(() -> handleSuccess(savedMedia), 500);
                activity.reportExportSuccess(videoSize);
            }

            private void handleSuccess(SavedMedia savedMedia) {
                if (activity == null || activity.isFinishingOrDestroyed()) {
                    return;
                }
                // Switches the player back to preview before the save screen opens.
                resetEditor();
                dismissProgress();
                activity.openSaveActivity(savedMedia);
                activity.reportToolDone();
            }

            @Override
            public void onRotated() {
                rotated = true;
            }

            @Override
            public void onError() {
                // The editor is reset right away, but the dialog and the end-of-export call wait
                // 500 ms in handleFailure.
                exporting = false;
                resetEditor();
                ThreadUtil.postDelayed(() -> handleFailure(), 500);
            }

            private void handleFailure() {
                if (activity == null || activity.isFinishingOrDestroyed()) {
                    return;
                }
                dismissProgress();
                onEncodeEnded();
                ToastUtil.showToast("Codec create failed");
                AnalyticsHelper.logEvent("edit_done_fail");
                AnalyticsHelper.logMediaEvent(mediaInfo.mediaType, "edit_done_fail", "1.9.5");
            }

            @Override
            public void onCancelled() {
                exporting = false;
                resetEditor();
                ThreadUtil.postDelayed(() -> handleCancel(), 500);
            }

            private void handleCancel() {
                if (activity == null || activity.isFinishingOrDestroyed()) {
                    return;
                }
                dismissProgress();
                onEncodeEnded();
            }

        });

        if (progressDialog != null) {
            // The dialog's cancel button is bound to this encoder only if a dialog exists at this
            // point.
            progressDialog.setCancelListener(() -> cancelEncoding(encoder));
        }

    }

    private void cancelEncoding(VideoEncoder encoder) {
        if (encoder == null) {
            dismissProgress();
            return;
        }
        if (exporting) {
            encoder.cancel();
            AnalyticsHelper.logParamEvent("edit_done_cancel", "1.7.0");
        }
    }

    private void resetEditor() {
        if (editor == null || activity == null || activity.isFinishingOrDestroyed()) {
            return;
        }
        // The surface size is read on the calling thread before the work is split. The layout
        // change goes to the UI thread and the player reset goes to the player's GL thread.
        final int outputW = activity.getVideoSurface().getWidth();
        final int outputH = activity.getVideoSurface().getHeight();
        activity.runOnUiThread(() -> showEditLayout());
        editor.runOnGLThread(() -> setOutputSize(outputW, outputH));
    }

    private void showEditLayout() {
        if (activity == null || activity.isFinishingOrDestroyed()) {
            return;
        }
        FrameLayout previewLayout = activity.getExtraLayer();
        if (previewLayout != null) {
            previewLayout.setVisibility(View.VISIBLE);
        }
        if (watermarkView != null) {
            watermarkView.setVisibility(View.GONE);
        }
    }

    /**
     * 恢复编辑器为预览模式
     */
    private void setOutputSize(int outputW, int outputH) {
        if (activity == null || activity.isFinishingOrDestroyed()) {
            return;
        }
        // Reverses what encode set: the layer and watermark sizes are cleared with null and 0, the
        // preview range is restored, and the output is sized back to the on-screen surface.
        editor.startPlayback();
        editor.onSurfaceTextureReady(activity.surfaceTexture);
        editor.setTopLayerSize(null, 0, 0);
        editor.setMiddleLayerSize(null, 0, 0);
        editor.setRange(mediaInfo.startTimeUs, mediaInfo.endTimeUs);
        editor.setWatermarkSize(null, 0, 0);
        editor.setSurfaceSize(outputW, outputH, 1.0f);
        editor.prepare();
    }

    // endregion


    // region 进度 UI

    private void showProgress(int progress) {
        if (activity == null || activity.isFinishingOrDestroyed()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.export_tip));
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        progressDialog.setProgress(progress);
    }

    private void updateProgress(int progress) {
        if (activity == null || activity.isFinishingOrDestroyed()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress(progress);
        }
    }

    private void dismissProgress() {
        // This checks only isDestroyed, not finishing, so the dialog is still dismissed while the
        // activity is finishing.
        if (progressDialog == null || activity == null || activity.isDestroyed()) {
            return;
        }
        progressDialog.dismiss();
        progressDialog = null;
    }

    // endregion


    // region 结果回调

    private void onEncodeEnded() {
        if (activity == null || activity.isFinishingOrDestroyed()) {
            return;
        }
        // Reached from the give-up, failure and cancel paths; the success path opens the save
        // screen instead.
        activity.onExportEnded();
    }

    // endregion

}
