/*
 * Gallery picker screen that turns a selection into an editor launch. A single pick is processed
 * on a background thread. Videos are probed with MediaMetadataRetriever. Images are measured and,
 * when large or on constrained devices, downscaled to a temporary JPEG. The resulting MediaInfo
 * goes back to the UI thread and is sent to EditActivity with any template, toolbox or pop
 * resource from the launching intent. A multi pick of 3 to 50 items becomes ClipInfo entries that
 * reach CardEditActivity through the DcimVideoFiles singleton. A banner ad shows while pro is not
 * unlocked.
 */
package com.prilaren.xefx.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Size;

import com.prilaren.ad.admob.banner.BannerAdHandler;
import com.prilaren.album.activity.PhotoListActivity;
import com.prilaren.album.bean.GalleryMedia;
import com.prilaren.pluggingartifacts.activity.CardEditActivity;
import com.prilaren.pluggingartifacts.loader.ClipInfo;
import com.prilaren.pluggingartifacts.manager.DcimVideoFiles;
import com.prilaren.pluggingartifacts.util.AppSettingsUtil;
import com.prilaren.utils.FileUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.bean.MediaInfo;
import com.prilaren.xefx.bean.NewResConfig;
import com.prilaren.xefx.bean.PhoneMediaType;
import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.bean.ToolboxBean;
import com.prilaren.xefx.config.ImageDurationPrefs;
import com.prilaren.xefx.dialog.ExplainDialog;
import com.prilaren.xefx.dialog.InteractDialog;
import com.prilaren.xefx.media.MediaType2;
import com.prilaren.xefx.util.BitmapUtils;
import com.prilaren.xefx.util.DeviceUtil;
import com.prilaren.xefx.util.PerformanceUtil;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.StorageUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.ryzenrise.seffct.R;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends PhotoListActivity {

    private TemplateBean templateBean;
    private ToolboxBean toolboxBean;
    private NewResConfig.NewPopRes newPopRes;
    private BannerAdHandler bannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each of these extras is optional and may be null; launchEditor forwards only the ones
        // present.
        templateBean = getIntent().getParcelableExtra("templateBean");
        toolboxBean = getIntent().getParcelableExtra("toolboxBean");
        newPopRes = getIntent().getParcelableExtra("newPopRes");
        // skipCache is an inherited flag, turned on for devices that PerformanceUtil reports as
        // low end.
        skipCache = PerformanceUtil.isLowEndDevice();
    }

    @Override
    protected void initViews() {
        super.initViews();
        questionTv.setText(getString(R.string.media_not_found_question));
    }

    @Override
    protected void onNoPermissions() {
        InteractDialog dialog = new InteractDialog(this);
        dialog.setMessage(getString(R.string.no_permission_need_setting));
        dialog.setSize(ScreenUtil.dpToPx(280), ScreenUtil.dpToPx(150));
        dialog.setSingleButton(true);
        dialog.setInactiveText(getString(R.string.cancel_permission));
        dialog.setActiveText(getString(R.string.goto_setting_permission));
        dialog.setListener(new InteractDialog.InteractListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onSelected(boolean isConfirm) {
                // Only the confirming choice opens the app's system settings; the other choice
                // does nothing here.
                if (!isConfirm) {
                    return;
                }
                AppSettingsUtil.openAppSettings(AlbumActivity.this);
            }
        });
        dialog.show();
    }

    @Override
    protected void loaderRunOn(Runnable runnable) {
        // The parent class's media loading runs on the ThreadUtil pool instead of on the caller's
        // thread.
        ThreadUtil.execute(runnable);
    }

    @Override
    protected void onClickQuestion() {
        new ExplainDialog(this)
                .setTitle(getString(R.string.media_not_found_question))
                .setContent(getString(R.string.media_not_found_explain))
                .setConfirmText(getString(R.string.media_not_found_confirm))
                .show();
    }

    @Override
    protected void onSingleSelectFinish(GalleryMedia media) {
        // Without a MIME type the media can't be classified as image or video, so the picker
        // closes.
        if (media == null || media.getMimeType() == null) {
            finish();
            return;
        }
        showLoadingDialog();
        handleSingleSelect(media);
    }

    @Override
    protected void onMultiSelectFinish(ArrayList<GalleryMedia> selectMedias) {
        showLoadingDialog();
        startCardEdit(selectMedias);
    }

    private void handleSingleSelect(GalleryMedia media) {
        // Unlike the check in onSingleSelectFinish, this one resets the selection and the loading
        // dialog instead of finishing the screen.
        if (media.getMimeType() == null) {
            onSelectDealt();
            dismissLoadingDialog();
            return;
        }
        processMediaAsync(media);
    }

    public void processMediaAsync(GalleryMedia media) {
        // Extraction does blocking I/O and decoding, so it runs off the UI thread; results come
        // back through runOnUiThread.
        ThreadUtil.execute(() -> processMedia(media));
    }

    private void processMedia(GalleryMedia media) {
        // Removes temporary files from earlier picks before a downscaled image writes a new temp
        // JPEG.
        StorageUtil.clearTempDir();
        // Any MIME type that starts with "video" goes to the retriever; everything else is handled
        // as an image.
        if (media.getMimeType().startsWith("video")) {
            extractVideoInfo(media);
        } else {
            extractImageInfo(media);
        }
    }

    private void onExtractFailed() {
        // Called from the worker thread, so the toast and dialog changes are posted to the UI
        // thread. This happens even if the activity is finishing.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show("Extract metadata failed");
                onSelectDealt();
                dismissLoadingDialog();
            }
        });
    }

    private void extractVideoInfo(GalleryMedia media) {
        // When isAndroidQ() is true, the file is read through a content-URI descriptor instead of
        // a raw path.
        boolean usingUri = DeviceUtil.isAndroidQ();
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.mediaType = MediaType2.VIDEO;
        // extract media size info
        MediaMetadataRetriever mmRetriever = null;
        try {
            mmRetriever = new MediaMetadataRetriever();
            if (usingUri) {
                Uri sourceUri = media.buildUri();
                ParcelFileDescriptor parcelFileDescriptor = FileUtils.openDescriptor(getApplicationContext(), sourceUri);
                try {
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    mmRetriever.setDataSource(fileDescriptor);
                } finally {
                    // The descriptor is closed once setDataSource returns or throws. mediaPath keeps
                    // the URI string for later stages.
                    parcelFileDescriptor.close();
                }
                mediaInfo.mediaPath = sourceUri.toString();
            } else {
                mmRetriever.setDataSource(media.getPath());
                mediaInfo.mediaPath = media.getPath();
            }
            // A missing width or height makes parseInt throw, and the catch below turns that into
            // onExtractFailed.
            mediaInfo.width = Integer.parseInt(mmRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mediaInfo.height = Integer.parseInt(mmRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String duration = mmRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String rotation = mmRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String hasAudio = mmRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            // Metadata duration is in milliseconds, so "12345" becomes 12,345,000 microseconds.
            // endTimeUs starts at the full length, which selects the whole clip.
            mediaInfo.durationUs = Long.parseLong(duration) * 1000;
            mediaInfo.endTimeUs = mediaInfo.durationUs;
            // Missing rotation or audio metadata defaults to 0 degrees and no audio track.
            mediaInfo.degree = rotation != null ? Integer.parseInt(rotation) : 0;
            mediaInfo.hasAudioTrack = hasAudio != null && hasAudio.equalsIgnoreCase("yes");
        } catch (Exception e) {
            e.printStackTrace();
            onExtractFailed();
            return;
        } finally {
            // Runs on both success and failure. Errors from release are ignored so they can't
            // override the result.
            if (mmRetriever != null) {
                try { mmRetriever.release(); } catch (java.io.IOException ignored) { }
            }
        }
        // Extraction can outlast the screen, so the result is dropped if the activity is going
        // away.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        runOnUiThread(() -> onVideoInfoReady(mediaInfo));
    }

    private void onVideoInfoReady(MediaInfo mediaInfo) {
        launchEditor(mediaInfo);
    }

    private void extractImageInfo(GalleryMedia media) {
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.mediaType = MediaType2.IMAGE_VIDEO;
        boolean success = fillImageInfo(media, mediaInfo);
        if (!success) {
            onExtractFailed();
            return;
        }
        if (isDestroyed() || isFinishing()) {
            return;
        }
        runOnUiThread(() -> onImageInfoReady(mediaInfo));
    }

    private void onImageInfoReady(MediaInfo mediaInfo) {
        launchEditor(mediaInfo);
    }

    private boolean fillImageInfo(GalleryMedia media, MediaInfo mediaInfo) {
        boolean usingUri = DeviceUtil.isAndroidQ();
        Size size = null;
        if (usingUri) {
            size = BitmapUtils.getUriImageSize(getApplicationContext(), media.buildUri());
        } else {
            size = BitmapUtils.getFileImageSize(media.getPath());
        }
        if (size == null) {
            return false;
        }
        int degree;
        if (usingUri) {
            degree = BitmapUtils.getUriOrientation(getApplicationContext(), media.buildUri());
        } else {
            degree = BitmapUtils.getFileOrientation(media.getPath());
        }

        // Devices reporting under 256 MB of memory always take the downscaling branch.
        boolean limitMemory = DeviceUtil.getMemoryMb() < 256;
        boolean lowScreenRatio = false;

        // Below Android O, lowScreenRatio stays false, so screen ratio never forces downscaling
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            double screenRatio = DeviceUtil.getDeviceRatio(App.appContext);
            lowScreenRatio = screenRatio < 1.2;
        }

        int width = size.getWidth();
        int height = size.getHeight();

        // The original is used as-is only when both sides are under 2000 px and no device limit
        // applies. For example, 1920x1080 passes and 2000x1000 does not.
        if (width < 2000 && height < 2000 && !limitMemory && !lowScreenRatio) {
            // Here mediaPath is the stored uri string when isAndroidQ() is true, otherwise the
            // file path. The original rotation is kept.
            mediaInfo.mediaPath = usingUri ? media.uri : media.getPath();
            mediaInfo.width = size.getWidth();
            mediaInfo.height = size.getHeight();
            // The configured duration is in seconds; the default of 6 gives 6,000,000
            // microseconds.
            mediaInfo.durationUs = (long) (ImageDurationPrefs.getImageDuration() * 1000000f);
            mediaInfo.startTimeUs = 0;
            mediaInfo.endTimeUs = mediaInfo.durationUs;
            mediaInfo.degree = degree;
        } else {
            // scale so that the short side becomes 1080
            float rateW = width * 1.0f / height; // 先判断是否是宽图
            // The short side becomes 1080 and the long side keeps the aspect ratio, using the
            // unrotated size. 4000x3000 gives rateW 1.333 and 1440x1080; 3000x4000 gives rateW
            // 0.75 and 1080x1440. A square gives 1080x1080.
            float targetShort = 1080;

            int targetWidth = 1080;
            int targetHeight = Math.round(targetShort / rateW);

            if (rateW > 1) { // 说明是宽图
                targetWidth = Math.round(targetShort * rateW);
                targetHeight = 1080;
            }

            if (degree % 180 != 0) { // 如果旋转次数是奇数次，要反转一下长宽
                // Swaps the two values without a temporary variable. 1440 and 1080 become width
                // 2520, then height 1440, then width 1080. The swap happens only when degree % 180
                // is not 0, for example at 90 or 270.
                targetWidth = targetWidth + targetHeight;
                targetHeight = targetWidth - targetHeight;
                targetWidth = targetWidth - targetHeight;
            }

            Bitmap bitmap = null;
            if (usingUri) {
                bitmap = BitmapUtils.decodeUriScaled(getApplicationContext(), media.buildUri(), targetWidth, targetHeight, true);
            } else {
                bitmap = BitmapUtils.decodeFileScaled(media.path, targetWidth, targetHeight);
            }
            // A failed decode fails the whole pick through onExtractFailed in extractImageInfo.
            if (bitmap == null) {
                return false;
            }
            // The scaled copy lives in the temp dir, which processMedia clears at the start of the
            // next pick.
            String path = StorageUtil.newTempJpgPath();
            BitmapUtils.saveBitmap(bitmap, path);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            mediaInfo.mediaPath = path;
            mediaInfo.width = targetWidth;
            mediaInfo.height = targetHeight;
            mediaInfo.durationUs = (long) (ImageDurationPrefs.getImageDuration() * 1000000f);
            mediaInfo.startTimeUs = 0;
            mediaInfo.endTimeUs = mediaInfo.durationUs;
            // The target size was already swapped for rotation, so the saved copy is recorded with
            // its scaled size and degree 0.
            mediaInfo.degree = 0;
        }
        return true;
    }

    private void launchEditor(MediaInfo mediaInfo) {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("mediaInfo", mediaInfo);
        if (templateBean != null) {
            intent.putExtra("templateBean", templateBean);
            intent.putExtra("templateVideo", templateBean.url);
        }
        // toolType takes priority over newPopRes: if both are present, only the toolbox type is
        // forwarded. templateBean is forwarded independently of both.
        if (toolboxBean != null) {
            intent.putExtra("toolType", toolboxBean.type);
        } else if (newPopRes != null) {
            intent.putExtra("newPopRes", newPopRes);
        }
        dismissLoadingDialog();
        trackEnter(mediaInfo.mediaType);
        startActivity(intent);
        finish();
    }

    private void startCardEdit(ArrayList<GalleryMedia> selectMedias) {
        // Between 3 and 50 items inclusive are accepted; a null list counts as too few.
        if (selectMedias == null || selectMedias.size() < 3) {
            ToastUtil.show(getString(R.string.pulsely_min_photos));
            dismissLoadingDialog();
            return;
        }

        if (selectMedias.size() > 50) {
            ToastUtil.show(getString(R.string.pulsely_max_photos)); // A maximum of 50 media can be selected
            dismissLoadingDialog();
            return;
        }

        List<ClipInfo> loaders = new ArrayList<>(selectMedias.size());
        for (GalleryMedia m : selectMedias) {
            // Entries without a MIME type are skipped, so the handed-off list can be shorter than
            // the selection, even below 3.
            if (TextUtils.isEmpty(m.getMimeType())) {
                continue;
            }
            ClipInfo info = new ClipInfo();
            info.mimeType = m.mimeType;
            // Any MIME type that does not start with "image/" is treated as video.
            info.type = m.getMimeType().startsWith("image/") ? PhoneMediaType.Image : PhoneMediaType.Video;
            info.path = m.getPath();
            info.duration = m.getDuration();
            loaders.add(info);
        }

        // The list is passed through this singleton instead of the intent, so it is set before
        // CardEditActivity is started.
        DcimVideoFiles.getInstance().loaders = loaders;

        startActivity(new Intent(this, CardEditActivity.class));

        dismissLoadingDialog();
        finish();
    }

    @Override
    protected void onMultiSelectBeyond() {
        ToastUtil.show(getString(R.string.pulsely_max_photos));
    }

    private void trackEnter(MediaType2 mediaType) {
        // A camera capture can log two camera events: the type-specific one here and
        // homepage_camera below.
        if (mediaType == MediaType2.IMAGE_VIDEO) {
            AnalyticsHelper.logSanitizedEvent("homepag", "enter_with_picture");
            if (isUsedCamera()) {
                AnalyticsHelper.logSanitizedEvent("homepag", "camera_picture");
            }

        } else if (mediaType == MediaType2.VIDEO) {
            AnalyticsHelper.logSanitizedEvent("homepag", "enter_with_video");
            if (isUsedCamera()) {
                AnalyticsHelper.logSanitizedEvent("homepag", "camera_video");
            }
        }

        if (templateBean != null) {
            // The event name is built from the template URL, so a url of "abc" logs "abc_enter".
            AnalyticsHelper.logDomesticResource("首页资源统计", String.format("%s_enter", templateBean.url));
        }
        if (isUsedCamera()) {
            AnalyticsHelper.logSanitizedEvent("homepag", "homepage_camera");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Pro users get no banner. The handler is created once and reloaded on every resume, and
        // failures are only logged.
        if (!ProManager.isProUnlocked()) {
            try {
                if (bannerAd == null) {
                    bannerAd = new BannerAdHandler(this);
                }
                bannerAd.loadBanner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        // The banner is paused before super.onPause(). In onDestroy it is destroyed and nulled so
        // later callbacks don't touch it.
        if (bannerAd != null) {
            bannerAd.pauseBanner();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        super.onDestroy();
    }

}
