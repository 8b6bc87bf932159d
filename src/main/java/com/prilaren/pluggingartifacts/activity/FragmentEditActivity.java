/*
 * Lets the user adjust one clip, either a video or a still image, and hands the result back to the
 * calling screen as Intent extras. onCreate reads the extras and checks that the file exists. For
 * video it also reads the size and duration, then sizes a GL surface to a centred 9:16 box. After
 * a 500 ms delay it creates either a VideoPlayer or an ImageRenderer, and seeds its vertex matrix
 * from the "vertexMatrix" extra or from a computed fit. The buttons, double taps, pans and pinches
 * all edit that matrix array in place and then request a redraw. The fitMode and fillMode flags
 * record whether the matrix still equals a computed layout, and finishWithResult packs the matrix,
 * angle, start time and flags.
 */
package com.prilaren.pluggingartifacts.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.texteditassist.bitmap.BitmapUtil;
import com.prilaren.pluggingartifacts.util.ScreenUtils;
import com.prilaren.pluggingartifacts.util.ThreadUtils;
import com.prilaren.pluggingartifacts.util.ToastUtils;
import com.prilaren.pluggingartifacts.video.player.ImageRenderer;
import com.prilaren.pluggingartifacts.video.player.VideoPlayer;
import com.prilaren.pluggingartifacts.video.player.VideoSurfaceView;
import com.prilaren.pluggingartifacts.widget.LoadingDialog2;
import com.prilaren.pluggingartifacts.widget.VideoScrollView;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.dialog.InteractDialog;
import com.prilaren.xefx.util.DisplayUtil;
import com.ryzenrise.seffct.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the VideoPlayer listener, which lets it track playback progress and restart range
 * playback once the player reports it is ready.
 */
public class FragmentEditActivity extends AppCompatActivity implements View.OnClickListener, VideoPlayer.Listener {

    @BindView(R.id.btn_back)
    ImageView backBtn;
    @BindView(R.id.btn_done)
    ImageView doneBtn;
    @BindView(R.id.btn_fit)
    ImageView btnFit;
    @BindView(R.id.btn_rotate)
    ImageView btnRotate;
    @BindView(R.id.btn_delete)
    ImageView btnDelete;
    /**
     * This view id comes from the cn.jzvd R class, not from the app's own R class.
     */
    @BindView(cn.jzvd.R.id.scrollView)
    VideoScrollView scrollView;
    /**
     * Holds the strip of frame thumbnails. Its laid-out width is the scale that onScrollEnd uses
     * to turn a scroll offset into a start time.
     */
    @BindView(R.id.progress_thumbnail_container)
    LinearLayout thumbnailContainer;
    /**
     * Shows cutDuration in seconds with two decimals and a trailing apostrophe.
     */
    @BindView(R.id.total_time_text)
    TextView totalText;
    @BindView(R.id.content_view)
    RelativeLayout contentView;

    private VideoSurfaceView surfaceView;
    private ImageRenderer bitmapRenderer;
    private VideoPlayer videoPlayer;
    private LoadingDialog2 loadingDialog;
    /**
     * Left and right margin of the strip. It lets a 233 dp window centred on screen line up with
     * the start of the strip at scroll 0 and with its end at full scroll.
     */
    private int thumbnailMargin;

    /**
     * Written by onProgress and onReady; nothing in this class reads it.
     */
    private long currentPosition;
    private String videoPath;
    /**
     * Rotation in degrees that is added on top of the metadata rotation. rotateVideo keeps it
     * below 360.
     */
    private int rotateAngle;
    /**
     * Length of the clip window in microseconds. setupViews divides by 1,000,000 to show seconds,
     * and onScrollEnd compares it with videoDuration, which is also in microseconds.
     */
    private long cutDuration;
    /**
     * Start of the clip window within the source, in the same microsecond units. onScrollEnd
     * changes it, and it is returned as "srcBeginTime".
     */
    private long srcBeginTime;
    /**
     * True for video, false for a still image. It selects the renderer, the touch listener and
     * which matrix helpers run.
     */
    private boolean videoMode;
    /**
     * Upright display size. For video the metadata width and height are swapped when the rotation
     * is 90 or 270. For an image these are the decoded bitmap's size.
     */
    private int videoWidth, videoHeight;
    private int metaRotation;
    /**
     * Source duration in microseconds: the metadata milliseconds times 1000.
     */
    private long videoDuration;
    /**
     * Index of the clip in the caller's list, returned unchanged as "pos".
     */
    private int position;

    /**
     * Position of pointer 0 at the previous event; pan and pinch deltas are measured from it.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Position of pointer 1 at the previous event, set on ACTION_POINTER_DOWN and on each
     * two-finger move.
     */
    private float secondTouchX;
    private float secondTouchY;
    /**
     * Set once a two-finger move happens in the current gesture. While it is set, the double-tap
     * check on ACTION_UP is skipped.
     */
    private boolean multiTouch;
    /**
     * Id of pointer 0 at the previous event. A one-finger move pans only when the id still
     * matches, so lifting one finger of a pinch does not make the content jump.
     */
    private float activePointerId;
    /**
     * Scratch arrays reused on every move event. tempMatrix holds the step's change and
     * resultMatrix holds the product before it is copied back into the renderer's array.
     */
    private float[] resultMatrix = new float[16];
    private float[] tempMatrix = new float[16];
    /**
     * fitMode and fillMode are true only while the matrix equals the computed fit or fill layout.
     * Any pan or pinch clears both, which makes confirmApply skip its apply-to-all prompt.
     */
    private boolean fitMode = true;
    private boolean fillMode = false;

    /**
     * Time of the last single-finger ACTION_UP. Two ups less than 200 ms apart count as a double
     * tap.
     */
    private long lastTapTime;

    /**
     * Video frames for the strip, or the single decoded image in image mode. Adding and recycling
     * both lock on the list so extraction and onDestroy do not overlap.
     */
    private List<Bitmap> thumbnails;

    /**
     * Border view stacked over the surface with the same layout params so the frame matches the
     * picture area.
     */
    private View frameView;
    /**
     * Set by the fit button and by a double tap; rotating does not set it. confirmApply prompts
     * only when it is true.
     */
    private boolean modified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pulsely_activity_fragment_edit);
        unbinder = ButterKnife.bind(this);

        // Refreshed first because setupViews and setupSurfaceView read the screen size from
        // ScreenUtils.
        ScreenUtils.updateScreenSize(this);

        getIntentData();

        // Leaves before any view is set up when the path is empty or the file is gone.
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            ToastUtils.showToast("Media not exists.");
            finish();
            return;
        }

        setupViews();

        // Video needs its metadata first, because setupSurfaceView, the matrix helpers and the
        // thumbnail sizing all use videoWidth, videoHeight and videoDuration.
        if (videoMode) {
            if (readVideoMetadata()) {
                if (!isFinishing()) {
                    getLoadingDialog().show();
                    // The delay gives the surface a chance to be laid out before the renderer is
                    // built and the fit matrix reads its width and height.
                    backBtn.postDelayed(this::renderVideoDelayed, 500);
                    // Thumbnails load while the player is being created. The last thumbnail
                    // dismisses the loading dialog, and an early stop calls hideLoadingAsync
                    // instead.
                    loadThumbnailsAsync();
                }
            } else {
                finish();
            }
        } else {
            // An image needs no metadata; its size is taken from the decoded bitmap in
            // createBitmapRenderer.
            setupSurfaceView();
            if (!isFinishing()) {
                getLoadingDialog().show();
                backBtn.postDelayed(this::renderImageDelayed, 500);
            }
        }

        AnalyticsHelper.logParamEvent("MV_clips_edit", "1.9.0");
    }

    /**
     * Runs from the delayed post in onCreate, so it first checks that the activity is still alive.
     * Any NullPointerException from renderer setup is only logged.
     */
    private void renderVideoDelayed() {
        if (isDestroyed() || isFinishing()) return;
        try {
            initRenderer();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as renderVideoDelayed; initRenderer picks the renderer from videoMode.
     */
    private void renderImageDelayed() {
        if (isDestroyed() || isFinishing()) return;
        try {
            initRenderer();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Image mode only: fills the strip with copies of the still image, posted through ThreadUtils.
     */
    private void startPlaceholderLoading() {
        ThreadUtils.post(this::addPlaceholders);
    }

    private void addPlaceholders() {
        // Each tile is 70 dp high at the image's aspect ratio, and the count covers the screen
        // width plus one. With a 1080 px screen and 100 px tiles the count is 11.8, so i runs from
        // 1 to 11 and adds 11 views.
        float viewWidth = ScreenUtils.dpToPx(70.0F) * videoWidth / videoHeight;
        float thumbnailCount = ScreenUtils.getScreenWidth() / viewWidth + 1;

        for (int i = 1; i < thumbnailCount; ++i) {
            // Each view is added on the UI thread.
            runOnUiThread(() -> addThumbnailView(viewWidth));
        }
    }

    private void addThumbnailView(float viewWidth) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (null != thumbnailContainer) {
            thumbnailContainer.addView(imageView, new LinearLayout.LayoutParams((int) viewWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Every placeholder shows the one bitmap that createBitmapRenderer stored at index 0.
        imageView.setImageBitmap(thumbnails.get(0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume so the bars are hidden again after returning to the screen.
        hideSystemUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback whenever the screen is no longer visible.
        pauseVideo();
    }

    @Override
    protected void onDestroy() {
        // Views are unbound, then the player or renderer is released, and the surface is shut down
        // last.
        super.onDestroy();

        if (unbinder != null) {
            unbinder.unbind();
        }

        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }

        if (bitmapRenderer != null) {
            bitmapRenderer.release();
            bitmapRenderer = null;
        }

        if (surfaceView != null) {
            surfaceView.requestShutdown();
            surfaceView = null;
        }

        if (this.thumbnails != null) {
            // Takes the same lock that extractThumbnails uses when adding frames, then recycles
            // every bitmap and empties the list.
            synchronized (thumbnails) {
                for (Bitmap bitmap : this.thumbnails) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                thumbnails.clear();
            }
            System.gc();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back is consumed, so the screen is left only through the on-screen buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the extras: "angle" for the extra rotation, "cutDuration" and "srcBeginTime" for the
     * window in microseconds, and "isVideo", which defaults to true.
     */
    private void getIntentData() {
        videoPath = getIntent().getStringExtra("videoPath");
        rotateAngle = getIntent().getIntExtra("angle", 0);
        cutDuration = getIntent().getLongExtra("cutDuration", 0L);
        srcBeginTime = getIntent().getLongExtra("srcBeginTime", 0L);
        videoMode = getIntent().getBooleanExtra("isVideo", true);
        // When "pos" is absent, position keeps its own initial value of 0.
        position = getIntent().getIntExtra("pos", position);
    }

    private void setupViews() {
        backBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnFit.setOnClickListener(this);
        btnRotate.setOnClickListener(this);

        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        // The "#.00" pattern drops the leading zero, so values under a second get a "0" prefix.
        // For example, 500000 gives ".50", shown as "0.50'", and 2500000 shows as "2.50'".
        if (cutDuration / 1000000f < 1.0f) {
            totalText.setText("0" + decimalFormat.format(cutDuration / 1000000f) + "'");
        } else {
            totalText.setText(decimalFormat.format(cutDuration / 1000000f) + "'");
        }

        if (videoMode) {
            // Only video has a scrollable strip. Scrolling pauses playback, and stopping sets a
            // new start time.
            scrollView.setOnScrollListener(new VideoScrollView.OnScrollListener() {
                @Override
                public void onScrollStart() {
                    pauseVideo();
                }

                @Override
                public void onScrollEnd() {
                    int scrollX = scrollView.getScrollX();
                    // Maps the scroll offset to a time in proportion to the strip width. With a
                    // 2000 px strip, scrollX 500 and a 10 s video, the start becomes 2.5 s. With a
                    // 3 s cut, a start of 8 s is clamped to 7 s so the window ends inside the
                    // video. A video no longer than the cut is left unclamped.
                    srcBeginTime = (long) (Float.valueOf(scrollX) / thumbnailContainer.getWidth() * videoDuration);
                    if (videoDuration > cutDuration && srcBeginTime + cutDuration > videoDuration) {
                        srcBeginTime = videoDuration - cutDuration;
                    }
                    // Playback was paused in onScrollStart, so seekVideo restarts the range from
                    // the new start.
                    seekVideo();
                }
            });

            // Half the screen width minus half of 233 dp. For example, on a 1080 px screen where
            // 233 dp is 699 px, the margin is 540 − 349.5, which becomes 190.
            thumbnailMargin = (int) (ScreenUtils.getScreenWidth() / 2.0F - ScreenUtils.dpToPx(233.0F) / 2.0F);
            LinearLayout.LayoutParams paramMargin = (LinearLayout.LayoutParams) thumbnailContainer.getLayoutParams();
            paramMargin.leftMargin = thumbnailMargin;
            paramMargin.rightMargin = thumbnailMargin;
            thumbnailContainer.setLayoutParams(paramMargin);
        } else {
            // Returning true consumes every touch, so the strip cannot scroll in image mode.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
    }

    /**
     * The immersive-sticky flag is added from KITKAT onward. Older versions get only the
     * hide-navigation and fullscreen flags.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void loadThumbnailsAsync() {
        ThreadUtils.post(this::extractThumbnails);
    }

    /**
     * Samples frames evenly across the video, shrinks them, and adds one ImageView per frame on
     * the UI thread. The view for the last frame scrolls the strip to srcBeginTime and dismisses
     * the loading dialog.
     */
    private void extractThumbnails() {
        thumbnails = new ArrayList<>();
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoPath);
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaMetadataRetriever != null) {
                try { mediaMetadataRetriever.release(); } catch (IOException ignored) { }
            }
            hideLoadingAsync();
            return;
        }

        // Sizes the strip so that 233 dp of it covers cutDuration. For a 1080x1920 video the tile
        // is 39.375 dp wide. With a 10 s video and a 3 s cut, the count is 233 / 39.375 × 3.33 ≈
        // 19.7. The frame spacing is then 10 s / 19.7 ≈ 0.507 s, and i runs from 1 to 19.
        final float viewWidth = ScreenUtils.dpToPx(70.0F) * videoWidth / videoHeight;
        float thumbnailCount = ScreenUtils.dpToPx(233.0F) / viewWidth * (this.videoDuration * 1.0f / this.cutDuration);
        float timeRound = videoDuration / thumbnailCount;

        int i = 1;
        for (; i < thumbnailCount; ++i) {
            // Times are in microseconds, matching videoDuration. OPTION_PREVIOUS_SYNC takes the
            // sync frame at or before each time.
            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime((long) (timeRound * i), MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            if (bitmap == null) {
                // A missing frame ends the loop early; the check after the loop then dismisses the
                // dialog.
                break;
            }

            // If the activity is closing, the frame is recycled, not kept, and extraction stops.
            if (isFinishing() || isDestroyed()) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                break;
            }

            // Shrinks the frame so its longer side is 150 px, using RGB_565. For example,
            // 1920x1080 has a scale of 12.8 and becomes 150x84; the original bitmap is then
            // recycled.
            float maxSize = 150F;
            float maxSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (maxSide > maxSize) {
                float scale = maxSide / maxSize;
                int newWidth = (int) (bitmap.getWidth() / scale);
                int newHeight = (int) (bitmap.getHeight() / scale);
                Bitmap ret = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(ret);
                canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                        new RectF(0, 0, newWidth, newHeight), null);
                bitmap.recycle();
                bitmap = ret;
            }

            synchronized (thumbnails) {
                thumbnails.add(bitmap);
            }

            // Final copies for the UI-thread runnable below.
            final Bitmap frame = bitmap;
            final int index = i;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = new ImageView(FragmentEditActivity.this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (null != thumbnailContainer) {
                        thumbnailContainer.addView(imageView, new LinearLayout.LayoutParams((int) viewWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    imageView.setImageBitmap(frame);

                    // True only for the last loop index, which is the largest whole number below
                    // thumbnailCount. In the 19.7 example only index 19 passes, since 19 ≥ 18.7.
                    if (index >= thumbnailCount - 1) {
                        thumbnailContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted so the strip has laid out its last view. The scroll is
                                // the start's share of the video times the approximate strip
                                // width: 2.5 s of 10 s with 118 px tiles and a count of 19.7 gives
                                // 0.25 × 2325 ≈ 581 px.
                                float scrollX = (srcBeginTime * 1.0f / videoDuration) * ((int) viewWidth * thumbnailCount);
                                scrollView.scrollTo((int) scrollX, 0);
                                getLoadingDialog().dismiss();
                            }
                        });
                    }
                }
            });
        }

        // the last thumbnail was not reached, so nothing else will dismiss the loading dialog
        if (thumbnailCount < 1 || i < thumbnailCount) {
            hideLoadingAsync();
        }

        // The retriever is released whether or not the loop ended early.
        try { mediaMetadataRetriever.release(); } catch (IOException ignored) { }
    }

    /**
     * Returns false for a null path, missing width, height or duration, or a runtime failure while
     * reading. Other exceptions are logged and the method still returns true after setting up the
     * surface.
     */
    private boolean readVideoMetadata() {
        // Returns false right away when no path was passed.
        if (null == videoPath) return false;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        FileInputStream input = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            input = new FileInputStream(videoPath);
            // The data is read through the descriptor of a stream opened on the path; the finally
            // block closes both.
            mediaMetadataRetriever.setDataSource(input.getFD());

            String rotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Without width, height or duration the clip cannot be laid out, so the user is told
            // and false is returned. The finally block still releases the retriever and the
            // stream.
            if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height) || TextUtils.isEmpty(duration)) {
                ToastUtils.showToast("Video Error!");
                return false;
            }

            if (TextUtils.isEmpty(rotation)) {
                metaRotation = 0;
            } else {
                metaRotation = Integer.parseInt(rotation);
            }
            // For 90 or 270 the stored dimensions are swapped so the fields describe the upright
            // frame. For example, 1920x1080 with rotation 90 becomes 1080x1920.
            if (metaRotation == 90 || metaRotation == 270) {
                videoWidth = Integer.parseInt(height);
                videoHeight = Integer.parseInt(width);
            } else {
                videoWidth = Integer.parseInt(width);
                videoHeight = Integer.parseInt(height);
            }
            // Metadata duration is in milliseconds; multiplying by 1000 gives the microseconds
            // used by cutDuration, srcBeginTime and getFrameAtTime.
            videoDuration = Long.parseLong(duration) * 1000;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (null != mediaMetadataRetriever) {
                try { mediaMetadataRetriever.release(); } catch (IOException ignored) { }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setupSurfaceView();
        return true;
    }

    /**
     * Creates the surface and the border view only once, then sizes both to the largest 9:16 box
     * that fits the space left for the preview.
     */
    private void setupSurfaceView() {
        if (surfaceView == null) {
            surfaceView = new VideoSurfaceView(this);
            contentView.addView(surfaceView);

            if (videoMode) {
                // The listener matches the mode, so each one edits only its own renderer's matrix.
                surfaceView.setOnTouchListener(videoTouchListener);
            } else {
                surfaceView.setOnTouchListener(imageTouchListener);
            }
        }

        int maxWidth = (int) ScreenUtils.getScreenWidth();
        // The available height is the screen height minus 192 dp and the navigation bar height.
        int maxHeight = (int) (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(192.0F) - ScreenUtils.getNavigationBarHeight(this));
        // If the space is narrower than 9:16, the height follows from the width; otherwise the
        // width follows from the height. For example, 1080x2000 (0.54) gives 1080x1920, and
        // 1080x1500 (0.72) gives 843x1500.
        if ((9.0f / 16.0f) > ((float) maxWidth) / maxHeight) {
            maxHeight = (int) (maxWidth / (9.0f / 16.0f));
        } else {
            maxWidth = (int) (maxHeight * (9.0f / 16.0f));
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(maxWidth, maxHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(layoutParams);

        if (frameView == null) {
            frameView = new View(this);
            frameView.setBackground(getDrawable(R.drawable.fragment_rect));
            contentView.addView(frameView);
        }

        // The border view shares the surface's layout params, so the two always cover the same
        // centred box.
        frameView.setLayoutParams(layoutParams);
    }

    /**
     * Does nothing without a surface. Creation is posted through ThreadUtils, and each path
     * applies its matrix in a later post.
     */
    private void initRenderer() {
        if (surfaceView != null) {
            if (videoMode) {
                ThreadUtils.post(this::createVideoPlayer);
            } else {
                ThreadUtils.post(this::createBitmapRenderer);
            }
        }
    }

    /**
     * If the constructor fails, videoPlayer stays null. The touch listener then returns false, and
     * seekVideo and pauseVideo do nothing.
     */
    private void createVideoPlayer() {
        try {
            videoPlayer = new VideoPlayer(videoPath, surfaceView, true);
        } catch (Exception e) {
            ToastUtils.showToast("create MediaExtractor fail");
            return;
        }

        try {
            // The listener is registered before the surface is announced, so onReady can start
            // range playback. The matrix is applied in a separate post.
            videoPlayer.setListener(this);
            surfaceView.notifySurfaceCreated();
            ThreadUtils.post(this::applyVertexMatrix);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void applyVertexMatrix() {
        // 设置初始变换矩阵
        float[] vertexMatrix = getIntent().getFloatArrayExtra("vertexMatrix");
        if (vertexMatrix != null) {
            // The stored matrix is copied into the player's own array. Every helper and touch
            // listener here writes into the array returned by getVertexMatrix and never replaces
            // it.
            System.arraycopy(vertexMatrix, 0,
                    videoPlayer.getVertexMatrix(), 0, videoPlayer.getVertexMatrix().length);

        } else {
            // With no stored matrix, the clip starts in fit layout, computed from the surface's
            // current size.
            fitVideoMatrix();
        }

        // Draws the first frame with the new matrix.
        surfaceView.requestDraw(videoPlayer.getFrameHolder().getSurfaceTexture());

        // After 600 ms, starts playing the clip window if the activity is still alive.
        ThreadUtils.postDelayed(this::seekVideoIfAlive, 600);
    }

    private void seekVideoIfAlive() {
        if (isDestroyed() || isFinishing()) return;
        seekVideo();
    }

    /**
     * Loads the image through BitmapUtil with a maximum-side argument of 1080; if that fails, the
     * user is told and the screen closes.
     */
    private void createBitmapRenderer() {
        Bitmap bitmap = BitmapUtil.decodeFileWithMaxSide(videoPath, 1080);
        if (bitmap == null) {
            ToastUtils.showToast("Media not exists.");
            finish();
            return;
        }

        // The list holds the single bitmap so the placeholders can show it and onDestroy can
        // recycle it.
        thumbnails = new ArrayList<>();
        thumbnails.add(bitmap);

        // The bitmap's size fills videoWidth and videoHeight, so placeholder sizing and the fit
        // and fill math run the same way as for video.
        this.videoWidth = bitmap.getWidth();
        this.videoHeight = bitmap.getHeight();
        // Runs after the bitmap is stored because addThumbnailView reads thumbnails.get(0).
        startPlaceholderLoading();

        bitmapRenderer = new ImageRenderer(bitmap, surfaceView);
        try {
            surfaceView.notifySurfaceCreated();
            ThreadUtils.post(this::applyImageMatrix);
        } catch (NullPointerException e) {
            e.printStackTrace();
            // If surface setup fails, the dialog is dismissed so the screen is not stuck behind
            // it.
            hideLoadingAsync();
        }
    }

    /**
     * Image counterpart of applyVertexMatrix. It draws with no texture and dismisses the loading
     * dialog itself, because image mode has no thumbnail extraction to do it.
     */
    private void applyImageMatrix() {
        float[] vertexMatrix = getIntent().getFloatArrayExtra("vertexMatrix");
        if (vertexMatrix != null) {
            System.arraycopy(vertexMatrix, 0,
                    bitmapRenderer.getVertexMatrix(), 0, bitmapRenderer.getVertexMatrix().length);

        } else {
            fitBitmapMatrix();
        }

        surfaceView.requestDraw(null);
        hideLoadingAsync();
    }

    /**
     * Dismisses the loading dialog through ThreadUtils.postNow; it is called from extraction,
     * image setup and failure paths.
     */
    public void hideLoadingAsync() {
        ThreadUtils.postNow(this::dismissLoading);
    }

    private void dismissLoading() {
        // Dismisses only while the activity is alive and the dialog is actually showing.
        if (!isDestroyed() && !isFinishing() && getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
    }

    /**
     * Resets the image matrix to the fit layout. The matrix is the scale times the rotation, so
     * vertices are rotated first and then scaled on screen axes; that is why width and height are
     * swapped for 90 and 270.
     */
    private void fitBitmapMatrix() {
        fitMode = true;
        fillMode = false;

        int videoWidth = this.videoWidth;
        int videoHeight = this.videoHeight;

        if (rotateAngle == 90 || rotateAngle == 270) {
            videoWidth = this.videoHeight;
            videoHeight = this.videoWidth;
        }

        int viewWidth = surfaceView.getWidth();
        int viewHeight = surfaceView.getHeight();
        // If the view is wider than the content, the content uses the full height and scaleX
        // shrinks its width. The scale works out to contentAspect × viewHeight / viewWidth. For
        // example, 1080x2400 content in a 900x1600 view gives 0.45 × 1.78 = 0.8.
        if (((float) viewWidth) / viewHeight > ((float) videoWidth) / videoHeight) {
            int newViewWidth = (int) ((((float) videoWidth) / videoHeight) * viewWidth);
            float scaleX = (float) newViewWidth / viewWidth * viewHeight / viewWidth;
            Matrix.setIdentityM(bitmapRenderer.getVertexMatrix(), 0);
            Matrix.scaleM(bitmapRenderer.getVertexMatrix(), 0, scaleX, 1, 1);
            Matrix.rotateM(bitmapRenderer.getVertexMatrix(), 0, rotateAngle, 0, 0, 1);

        } else {
            // Otherwise the content uses the full width and scaleY shrinks its height. For
            // example, 1920x1080 in a 900x1600 view gives 506 / 1600 ≈ 0.32.
            int newViewHeight = (int) (viewWidth * (((float) videoHeight) / videoWidth));
            float scaleY = (float) newViewHeight / viewHeight;
            Matrix.setIdentityM(bitmapRenderer.getVertexMatrix(), 0);
            Matrix.scaleM(bitmapRenderer.getVertexMatrix(), 0, 1, scaleY, 1);
            Matrix.rotateM(bitmapRenderer.getVertexMatrix(), 0, rotateAngle, 0, 0, 1);
        }
    }

    /**
     * Resets the image matrix to the fill layout. The branches are the reverse of fit, so one axis
     * grows past 1 and the content covers the whole view with its edges cropped.
     */
    private void fillBitmapMatrix() {
        fitMode = false;
        fillMode = true;

        int videoWidth = this.videoWidth;
        int videoHeight = this.videoHeight;

        if (rotateAngle == 90 || rotateAngle == 270) {
            videoWidth = this.videoHeight;
            videoHeight = this.videoWidth;
        }

        int viewWidth = surfaceView.getWidth();
        int viewHeight = surfaceView.getHeight();
        if (((float) viewWidth) / viewHeight > ((float) videoWidth) / videoHeight) {
            int newViewHeight = (int) (viewWidth * (((float) videoHeight) / videoWidth));
            float scaleY = (float) newViewHeight / viewHeight;
            Matrix.setIdentityM(bitmapRenderer.getVertexMatrix(), 0);
            Matrix.scaleM(bitmapRenderer.getVertexMatrix(), 0, 1, scaleY, 1);
            Matrix.rotateM(bitmapRenderer.getVertexMatrix(), 0, rotateAngle, 0, 0, 1);

        } else {
            // For example, 1920x1080 in a 900x1600 view gives a width of 1600 × 1.78 ≈ 2844 px, so
            // scaleX ≈ 3.16 while the height stays at 1.
            int newViewWidth = (int) (viewHeight * (((float) videoWidth) / videoHeight));
            float scaleX = (float) newViewWidth / viewWidth;
            Matrix.setIdentityM(bitmapRenderer.getVertexMatrix(), 0);
            Matrix.scaleM(bitmapRenderer.getVertexMatrix(), 0, scaleX, 1, 1);
            Matrix.rotateM(bitmapRenderer.getVertexMatrix(), 0, rotateAngle, 0, 0, 1);
        }
    }

    /**
     * Same fit math as fitBitmapMatrix, applied to the video player's matrix.
     */
    private void fitVideoMatrix() {
        fitMode = true;
        fillMode = false;

        int videoWidth = this.videoWidth;
        int videoHeight = this.videoHeight;

        if (rotateAngle == 90 || rotateAngle == 270) {
            videoWidth = this.videoHeight;
            videoHeight = this.videoWidth;
        }

        int viewWidth = surfaceView.getWidth();
        int viewHeight = surfaceView.getHeight();
        if (((float) viewWidth) / viewHeight > ((float) videoWidth) / videoHeight) {
            int newViewWidth = (int) ((((float) videoWidth) / videoHeight) * viewWidth);
            float scaleX = (float) newViewWidth / viewWidth * viewHeight / viewWidth;
            Matrix.setIdentityM(videoPlayer.getVertexMatrix(), 0);
            Matrix.scaleM(videoPlayer.getVertexMatrix(), 0, scaleX, 1, 1);
            Matrix.rotateM(videoPlayer.getVertexMatrix(), 0, rotateAngle, 0, 0, 1);

        } else {
            int newViewHeight = (int) (viewWidth * (((float) videoHeight) / videoWidth));
            float scaleY = (float) newViewHeight / viewHeight;
            Matrix.setIdentityM(videoPlayer.getVertexMatrix(), 0);
            Matrix.scaleM(videoPlayer.getVertexMatrix(), 0, 1, scaleY, 1);
            Matrix.rotateM(videoPlayer.getVertexMatrix(), 0, rotateAngle, 0, 0, 1);
        }
    }

    /**
     * Same fill math as fillBitmapMatrix, applied to the video player's matrix.
     */
    private void fillVideoMatrix() {
        fitMode = false;
        fillMode = true;

        int videoWidth = this.videoWidth;
        int videoHeight = this.videoHeight;

        if (rotateAngle == 90 || rotateAngle == 270) {
            videoWidth = this.videoHeight;
            videoHeight = this.videoWidth;
        }

        int viewWidth = surfaceView.getWidth();
        int viewHeight = surfaceView.getHeight();
        if (((float) viewWidth) / viewHeight > ((float) videoWidth) / videoHeight) {
            int newViewHeight = (int) (viewWidth * (((float) videoHeight) / videoWidth));
            float scaleY = (float) newViewHeight / viewHeight;
            Matrix.setIdentityM(videoPlayer.getVertexMatrix(), 0);
            Matrix.scaleM(videoPlayer.getVertexMatrix(), 0, 1, scaleY, 1);
            Matrix.rotateM(videoPlayer.getVertexMatrix(), 0, rotateAngle, 0, 0, 1);

        } else {
            int newViewWidth = (int) (viewHeight * (((float) videoWidth) / videoHeight));
            float scaleX = (float) newViewWidth / viewWidth;
            Matrix.setIdentityM(videoPlayer.getVertexMatrix(), 0);
            Matrix.scaleM(videoPlayer.getVertexMatrix(), 0, scaleX, 1, 1);
            Matrix.rotateM(videoPlayer.getVertexMatrix(), 0, rotateAngle, 0, 0, 1);
        }
    }

    /**
     * Plays from srcBeginTime to srcBeginTime + cutDuration, but only when nothing is playing;
     * scroll and touch paths pause first.
     */
    private void seekVideo() {
        if (videoPlayer != null && !videoPlayer.isPlaying()) {
            videoPlayer.playRange(srcBeginTime, srcBeginTime + cutDuration);
        }
    }

    public void pauseVideo() {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                // Asks for confirmation. On confirm, the result carries "pos" and "delete" true,
                // and the caller is expected to drop the clip.
                new InteractDialog(this)
                        .setSize(DisplayUtil.dpToPx(300.0F), DisplayUtil.dpToPx(180.0F))
                        .setTitleText("")
                        .setMessage(getString(R.string.delete_clip))
                        .setSingleButton(true)
                        .setActiveText(getString(R.string.delete))
                        .setInactiveText(getString(R.string.cancel))
                        .setListener(new InteractDialog.InteractListener() {
                            @Override
                            public void onSelected(boolean confirm) {
                                if (confirm) {
                                    pauseVideo();
                                    // CardEditActivity is set as the Intent's target, but the
                                    // Intent is only passed to setResult as result data.
                                    Intent i = new Intent(FragmentEditActivity.this, CardEditActivity.class);
                                    i.putExtra("pos", position);
                                    i.putExtra("delete", true);
                                    setResult(RESULT_OK, i);
                                    finish();
                                    AnalyticsHelper.logParamEvent("MV_clips_edit_delete_yes", "1.9.0");
                                }
                            }

                            @Override
                            public void onConfirm() {

                            }
                        }).show();
                AnalyticsHelper.logParamEvent("MV_clips_edit_delete", "1.9.0");
                break;
            case R.id.btn_back:
                // Finishes without setting a result, so the caller gets none from this button.
                pauseVideo();
                finish();
                AnalyticsHelper.logParamEvent("MV_clips_edit_back", "1.9.0");
                break;
            case R.id.btn_done:
                confirmApply();
                AnalyticsHelper.logParamEvent("MV_clips_edit_done", "1.9.0");
                break;
            case R.id.btn_fit:
                // From fit, switches to fill. From fill or any panned or pinched state, switches
                // back to fit. requestDraw(null) redraws in both modes.
                modified = true;
                if (fitMode) {
                    if (videoMode) {
                        fillVideoMatrix();
                    } else {
                        fillBitmapMatrix();
                    }
                } else if (videoMode) {
                    fitVideoMatrix();
                } else {
                    fitBitmapMatrix();
                }
                surfaceView.requestDraw(null);
                AnalyticsHelper.logParamEvent("MV_clips_edit_enlarge", "1.9.0");
                break;
            case R.id.btn_rotate:
                rotateVideo();
                AnalyticsHelper.logParamEvent("MV_clips_edit_turn", "1.9.0");
                break;
        }
    }

    /**
     * Adds 90 degrees and wraps with modulo, so 270 becomes 0. Then it rebuilds fill if fill was
     * active and fit otherwise, which drops any pan or pinch.
     */
    private void rotateVideo() {
        rotateAngle += 90;
        rotateAngle = rotateAngle % 360;

        if (fillMode) {
            if (videoMode) {
                fillVideoMatrix();
            } else {
                fillBitmapMatrix();
            }
        } else {
            if (videoMode) {
                fitVideoMatrix();
            } else {
                fitBitmapMatrix();
            }
        }
        surfaceView.requestDraw(null);
    }

    /**
     * After playback is paused, an unchanged layout or a free-form matrix finishes with isApplyAll
     * false. A modified fit or fill layout first asks whether to apply it to all clips.
     */
    private void confirmApply() {
        pauseVideo();
        if (fitMode || fillMode) {
            if (!modified) {
                finishWithResult(false);
            } else {
                new InteractDialog(this)
                        .setSize(DisplayUtil.dpToPx(300.0F), DisplayUtil.dpToPx(180.0F))
                        .setSingleButton(true)
                        .setMessage(getString(fitMode ? R.string.fit_tip : R.string.fill_tip))
                        .setActiveText(getString(R.string.modify_all))
                        .setInactiveText(getString(R.string.no))
                        .setListener(new InteractDialog.InteractListener() {
                            @Override
                            public void onSelected(boolean confirm) {
                                if (confirm) {
                                    finishWithResult(true);
                                    if (fitMode) {
                                        AnalyticsHelper.logParamEvent("MV_clips_edit_fit_apply", "1.9.0");
                                    } else {
                                        AnalyticsHelper.logParamEvent("MV_clips_edit_fill_apply", "1.9.0");
                                    }
                                } else {
                                    finishWithResult(false);
                                    if (fitMode) {
                                        AnalyticsHelper.logParamEvent("MV_clips_edit_fit_cancel", "1.9.0");
                                    } else {
                                        AnalyticsHelper.logParamEvent("MV_clips_edit_fill_cancel", "1.9.0");
                                    }
                                }
                            }

                            @Override
                            public void onConfirm() {

                            }
                        }).show();
                if (fitMode) {
                    AnalyticsHelper.logParamEvent("MV_clips_edit_fit_pop", "1.9.0");
                } else {
                    AnalyticsHelper.logParamEvent("MV_clips_edit_fill_pop", "1.9.0");
                }
            }
        } else {
            finishWithResult(false);
        }
    }

    /**
     * Returns the start time, position, apply-all choice, angle and current matrix. isCenter
     * carries fitMode, and the matrix is left out when neither renderer was created.
     */
    public void finishWithResult(boolean isApplyAll) {
        Intent i = new Intent(FragmentEditActivity.this, CardEditActivity.class);
        i.putExtra("srcBeginTime", srcBeginTime);
        i.putExtra("pos", position);
        i.putExtra("isApplyAll", isApplyAll);
        i.putExtra("isCenter", fitMode);
        i.putExtra("angle", rotateAngle);
        if (videoPlayer != null) {
            i.putExtra("vertexMatrix", videoPlayer.getVertexMatrix());
        } else if (bitmapRenderer != null) {
            i.putExtra("vertexMatrix", bitmapRenderer.getVertexMatrix());
        }
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Pinches and pans multiply a small change onto the video matrix and redraw. A double tap
     * toggles between fit and fill.
     */
    private View.OnTouchListener videoTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (videoPlayer == null) {
                return false;
            }

            final float x = event.getX();
            final float y = event.getY();

            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                multiTouch = false;
            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                secondTouchX = event.getX(1);
                secondTouchY = event.getY(1);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                if (event.getPointerCount() > 1) {
                    multiTouch = true;
                    final float x1 = event.getX(1);
                    final float y1 = event.getY(1);
                    // The scale is the ratio of the current finger distance to the previous one;
                    // for example, 200 px growing to 220 px gives 1.1.
                    float dist = distance(lastTouchX, lastTouchY, secondTouchX, secondTouchY);
                    float newDist = distance(x, y, x1, y1);
                    float scale = newDist / dist;

                    Matrix.setIdentityM(tempMatrix, 0);
                    // Shifts by the pinch midpoint's normalised offset from centre, with y
                    // flipped, times (1 − scale), so the midpoint stays still. With the midpoint
                    // at the right edge and scale 1.1, the shift is −0.1, so x = 1 maps to 1.1 −
                    // 0.1 = 1.
                    Matrix.translateM(tempMatrix, 0, -((x + x1) / 2 - surfaceView.getWidth() / 2.0F) / (surfaceView.getWidth() / 2.0F) * (scale - 1),
                            ((y + y1) / 2 - surfaceView.getHeight() / 2.0F) / (surfaceView.getHeight() / 2.0F) * (scale - 1), 0);
                    Matrix.scaleM(tempMatrix, 0, scale, scale, 0);
                    // Pre-multiplying applies this step in screen space on top of the existing
                    // transform.
                    Matrix.multiplyMM(resultMatrix, 0, tempMatrix, 0, videoPlayer.getVertexMatrix(), 0);
                    System.arraycopy(resultMatrix, 0, videoPlayer.getVertexMatrix(), 0, videoPlayer.getVertexMatrix().length);
                    surfaceView.requestDraw(videoPlayer.getFrameHolder().getSurfaceTexture());
                    fitMode = false;
                    fillMode = false;

                    // Pointer 1 is stored for the next move; pointer 0 is stored at the end of the
                    // method.
                    secondTouchX = x1;
                    secondTouchY = y1;

                } else {
                    if (event.getPointerId(0) == activePointerId) {
                        float dx = x - lastTouchX;
                        float dy = y - lastTouchY;

                        Matrix.setIdentityM(tempMatrix, 0);
                        // Pixel deltas become normalised units by dividing by half the view size,
                        // and y is negated because screen y grows downward. A 50 px drag in a 1000
                        // px wide view moves 0.1.
                        Matrix.translateM(tempMatrix, 0, dx / (surfaceView.getWidth() / 2), -dy / (surfaceView.getHeight() / 2), 0);
                        Matrix.multiplyMM(resultMatrix, 0, tempMatrix, 0, videoPlayer.getVertexMatrix(), 0);
                        System.arraycopy(resultMatrix, 0, videoPlayer.getVertexMatrix(), 0, 16);
                        surfaceView.requestDraw(videoPlayer.getFrameHolder().getSurfaceTexture());
                        fitMode = false;
                        fillMode = false;
                    }
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // Only one-finger gestures count as taps. An up less than 200 ms after the
                // previous up toggles the layout.
                if (!multiTouch) {
                    long currentTapTime = System.currentTimeMillis();
                    // a double tap toggles between fit and fill
                    if ((currentTapTime - lastTapTime) < 200) {
                        if (fitMode) {
                            if (videoMode) {
                                fillVideoMatrix();
                            } else {
                                fillBitmapMatrix();
                            }
                        } else {
                            if (videoMode) {
                                fitVideoMatrix();
                            } else {
                                fitBitmapMatrix();
                            }
                        }

                        surfaceView.requestDraw(null);
                        modified = true;
                    }
                    lastTapTime = currentTapTime;
                }
            }

            // Every event, including ups, records pointer 0's position and id as the baseline for
            // the next delta.
            lastTouchX = x;
            lastTouchY = y;
            activePointerId = event.getPointerId(0);
            return true;
        }
    };

    /**
     * Same gesture handling as videoTouchListener, applied to the image renderer's matrix and
     * redrawn without a texture.
     */
    private View.OnTouchListener imageTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (bitmapRenderer == null) {
                return false;
            }

            final float x = event.getX();
            final float y = event.getY();

            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                multiTouch = false;
            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                secondTouchX = event.getX(1);
                secondTouchY = event.getY(1);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                if (event.getPointerCount() > 1) {
                    multiTouch = true;
                    final float x1 = event.getX(1);
                    final float y1 = event.getY(1);
                    float dist = distance(lastTouchX, lastTouchY, secondTouchX, secondTouchY);
                    float newDist = distance(x, y, x1, y1);
                    float scale = newDist / dist;

                    Matrix.setIdentityM(tempMatrix, 0);
                    Matrix.translateM(tempMatrix, 0, -((x + x1) / 2 - surfaceView.getWidth() / 2.0F) / (surfaceView.getWidth() / 2.0F) * (scale - 1),
                            ((y + y1) / 2 - surfaceView.getHeight() / 2.0F) / (surfaceView.getHeight() / 2.0F) * (scale - 1), 0);
                    Matrix.scaleM(tempMatrix, 0, scale, scale, 0);
                    Matrix.multiplyMM(resultMatrix, 0, tempMatrix, 0, bitmapRenderer.getVertexMatrix(), 0);
                    System.arraycopy(resultMatrix, 0, bitmapRenderer.getVertexMatrix(), 0, bitmapRenderer.getVertexMatrix().length);
                    surfaceView.requestDraw(null);
                    fitMode = false;
                    fillMode = false;

                    secondTouchX = x1;
                    secondTouchY = y1;

                } else {
                    if (event.getPointerId(0) == activePointerId) {
                        float dx = x - lastTouchX;
                        float dy = y - lastTouchY;

                        Matrix.setIdentityM(tempMatrix, 0);
                        Matrix.translateM(tempMatrix, 0, dx / (surfaceView.getWidth() / 2), -dy / (surfaceView.getHeight() / 2), 0);
                        Matrix.multiplyMM(resultMatrix, 0, tempMatrix, 0, bitmapRenderer.getVertexMatrix(), 0);
                        System.arraycopy(resultMatrix, 0, bitmapRenderer.getVertexMatrix(), 0, 16);
                        surfaceView.requestDraw(null);
                        fitMode = false;
                        fillMode = false;
                    }
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                if (!multiTouch) {
                    long currentTapTime = System.currentTimeMillis();
                    // a double tap toggles between fit and fill
                    if ((currentTapTime - lastTapTime) < 200) {
                        if (fitMode) {
                            // This listener is installed only when videoMode is false, so these
                            // calls reach the bitmap helpers.
                            if (videoMode) {
                                fillVideoMatrix();
                            } else {
                                fillBitmapMatrix();
                            }
                        } else {
                            if (videoMode) {
                                fitVideoMatrix();
                            } else {
                                fitBitmapMatrix();
                            }
                        }

                        surfaceView.requestDraw(null);
                        modified = true;
                    }
                    lastTapTime = currentTapTime;
                }
            }

            lastTouchX = x;
            lastTouchY = y;
            activePointerId = event.getPointerId(0);
            return true;
        }
    };

    @Override
    public void onProgress(long progress) {
        // Receives progress updates from VideoPlayer.
        currentPosition = progress;
    }

    @Override
    public void onReady() {
        // When the player is ready, the position resets to the window start, and after 100 ms the
        // window plays if the activity is not destroyed.
        currentPosition = srcBeginTime;
        backBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    seekVideo();
                }
            }
        }, 100);
    }

    /**
     * Created on first use and then shared by every show and dismiss call.
     */
    private LoadingDialog2 getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
        }
        return loadingDialog;
    }

    /**
     * Straight-line distance between two points; for example, (0,0) and (3,4) gives 5.
     */
    private float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt((x * x + y * y));
    }

    /**
     * Set in onCreate and used in onDestroy to release the view bindings.
     */
    private Unbinder unbinder;
}
