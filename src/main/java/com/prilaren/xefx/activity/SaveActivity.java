/*
 * Shows an exported video muted and looping, and lets the user save, share, set it as live
 * wallpaper or leave. onCreate reads the SavedMedia extra, and getMediaPath picks the watermarked
 * or clean file by pro state. Saving copies that file into the gallery once and caches the copy's
 * path, and the wallpaper action reuses that copy.
 */
package com.prilaren.xefx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prilaren.utils.FileUtils;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.bean.SavedMedia;
import com.prilaren.xefx.dialog.SaveOptionDialog;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ShareHelper;
import com.prilaren.xefx.util.StorageUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.view.MutedVideoView;
import com.prilaren.xefx.view.WatermarkView;
import com.prilaren.xefx.wallpaper.VideoLiveWallpaper;
import com.ryzenrise.seffct.R;

import java.io.File;

/**
 * 保存页: plays the exported video muted and looping; save to the gallery or as live wallpaper,
 * share, home, back.
 */
public class SaveActivity extends BaseActivity {

    RelativeLayout rootView;
    RelativeLayout contentPanel;
    MutedVideoView videoView;
    LinearLayout bottomBarLl;
    LinearLayout mLlSave;
    LinearLayout mLlShare;
    WatermarkView watermarkView;
    ImageView backIv;
    View tabInsOfficial;

    /**
     * Carries both the watermarked and the clean export path, and must be non-null once onCreate
     * passes its check.
     */
    private SavedMedia savedMedia;
    private SaveOptionDialog optionDialog;
    /** Gallery copy, once saved. */
    private String galleryPath;

    @Override
    protected View createContentView() {
        return getLayoutInflater().inflate(R.layout.activity_save, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedMedia = getIntent().getParcelableExtra("savedMedia");
        // Finishing and returning early here lets later methods assume savedMedia and its
        // watermarked path are set.
        if (savedMedia == null || savedMedia.hasWatermarkMedia == null) {
            ToastUtil.show("Exception!");
            finish();
            return;
        }
        // The watermark is burnt into the export of a user without pro; the view shows it here too.
        watermarkView.setVisibility(ProManager.isProUnlocked() ? View.GONE : View.VISIBLE);
        // No official account is configured in this build.
        tabInsOfficial.setVisibility(View.GONE);
        // Looping is turned on in the prepared callback because the MediaPlayer only exists once
        // the path is prepared.
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            videoView.start();
        });
        videoView.setVideoPath(getMediaPath());
        AnalyticsHelper.logMediaEvent(savedMedia.mediaType, "save_enter", "1.9.5");
    }

    private String getMediaPath() {
        // Decided on each call, so a pro unlock between calls switches which file is saved or
        // shared.
        return ProManager.isProUnlocked() ? savedMedia.noWatermarkMedia : savedMedia.hasWatermarkMedia;
    }

    void clickSave() {
        // The dialog is built once and reused on later taps, keeping its listener.
        if (optionDialog == null) {
            optionDialog = new SaveOptionDialog(this);
            optionDialog.setOptionListener(this::onSaveOption);
        }
        optionDialog.show();
    }

    private void onSaveOption(int option) {
        if (option == SaveOptionDialog.OptionClickListener.OPTION_WALLPAPER) {
            setAsWallpaper();
        } else if (option == SaveOptionDialog.OptionClickListener.OPTION_SAVE_VIDEO) {
            saveToGallery();
        } else {
            // Any option other than wallpaper or video falls through to the unsupported message.
            ToastUtil.show(getString(R.string.save_gif_unsupported));
        }
    }

    /** Copies the video into the gallery folder and scans it in; returns the copy, null on failure. */
    String saveToGallery() {
        // A second save skips the copy and only repeats the success toast with the cached path.
        if (galleryPath == null) {
            // The gallery copy keeps the source file's name.
            File dst = StorageUtil.getVideoFile(new File(getMediaPath()).getName());
            if (!FileUtils.copyFile(getMediaPath(), dst.getPath())) {
                ToastUtil.show(getString(R.string.save_failed));
                return null;
            }
            galleryPath = dst.getPath();
            FileUtils.scanFile(this, galleryPath);
            AnalyticsHelper.logMediaEvent(savedMedia.mediaType, "save_video", "1.9.5");
        }
        ToastUtil.show(getString(R.string.save_done));
        return galleryPath;
    }

    private void setAsWallpaper() {
        // Setting the wallpaper needs the gallery copy, so a failed save stops here before the
        // picker opens.
        String path = saveToGallery();
        if (path == null) return;
        VideoLiveWallpaper.sendPath(this, path);
        VideoLiveWallpaper.openLiveWallpaperPicker(this);
        AnalyticsHelper.logMediaEvent(savedMedia.mediaType, "save_wallpaper", "1.9.5");
    }

    void clickShare() {
        // Shares the export file itself, not the gallery copy.
        new ShareHelper(this).shareFile(getMediaPath(), ShareHelper.TYPE_VIDEO);
        AnalyticsHelper.logMediaEvent(savedMedia.mediaType, "save_share", "1.9.5");
    }

    void clickMainShare() {
        clickShare();
    }

    void clickToInsOfficial() {
    }

    void clickBack() {
        finish();
    }

    /** Back to the home screen, closing the editor on the way. */
    void clickHome() {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is reused and the
        // screens above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null && !videoView.isPlaying()) videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) videoView.pause();
    }

    @Override
    protected void onDestroy() {
        // The video view is released before super.onDestroy so playback stops while the view still
        // exists.
        if (videoView != null) videoView.release();
        super.onDestroy();
    }
}
