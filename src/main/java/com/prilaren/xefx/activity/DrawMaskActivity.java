/*
 * Lets the user paint over an image to correct a segmentation mask, then saves the mask and
 * returns its file path and bounding box to the caller. The intent supplies the image path, a
 * prior mask path, a mask type and a save directory. Loading runs as a chain: a posted
 * prepareEditor, then computeLayout, then a background loadBitmaps, then setupTouchView on the
 * main thread, which lays a TouchMaskView over the image view. While the user draws, the image
 * view copies the mask view's scale and translation, and two magnified crops follow the finger.
 * Done captures the mask at 512x512 in the background, recolors it black and white, and saves it
 * as a JPG before finishing with RESULT_OK.
 */
package com.prilaren.xefx.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.texteditassist.bitmap.BitmapUtil;
import com.prilaren.texteditassist.bitmap.TextLayoutUtils;
import com.prilaren.texteditassist.bitmap.UiThreads;
import com.prilaren.utils.LogUtils;
import com.prilaren.xefx.activity.camerafx.EditDispersionPanel;
import com.prilaren.xefx.bean.NewResConfig;
import com.prilaren.xefx.databinding.ActivityDrawMaskBinding;
import com.prilaren.xefx.dialog.LoadingCancelDialog;
import com.prilaren.xefx.dialog.TutorialResDialog;
import com.prilaren.xefx.media.util.MediaPathHelper;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.callback.SegmentCallback;
import com.prilaren.xefx.util.download.DownloadManager;
import com.prilaren.xefx.util.download.DownloadState;
import com.prilaren.xefx.util.cache.NewResManager;
import com.prilaren.xefx.view.motion.MaskAction;
import com.prilaren.xefx.view.motion.MaskMotionListener;
import com.prilaren.xefx.view.motion.TouchMaskView;
import com.ryzenrise.seffct.R;

import java.io.File;

public class DrawMaskActivity extends Activity {

    private ActivityDrawMaskBinding binding;

    /**
     * Intent inputs, read once in onCreate; saveDir is joined straight to a file name, so it must
     * end with a path separator.
     */
    private String imagePath;
    private String maskPath;
    /**
     * Picks which side of the mask is painted: 0 tints the dark areas of the prior mask and saves
     * painted areas as black on white; any other value tints the bright areas and saves white on
     * black.
     */
    private int maskFromType;
    private String saveDir;

    private TouchMaskView touchMaskView;
    private Bitmap maskBitmap;
    private Bitmap imageBitmap;
    private TextLayoutUtils.TextLayoutSize layoutSize;

    /**
     * Reusable crop buffers for the two zoom previews, rebuilt only when the crop size changes.
     */
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private Canvas leftCanvas;
    private Canvas rightCanvas;
    /**
     * Screen-space slack around the preview box used to decide when the finger is close enough to
     * move the preview to the other side.
     */
    private final int edgeMargin = ScreenUtil.dpToPx(30.0F);

    private LoadingCancelDialog loadingDialog;

    /**
     * Returns false without doing anything if the dialog is already showing; the dialog is created
     * on first use and then reused.
     */
    private boolean showLoading() {
        return showLoading(false);
    }

    private boolean showLoading(boolean cancelable) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return false;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingCancelDialog(this);
        }
        loadingDialog.showWithCancel(cancelable);
        return true;
    }

    private boolean hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityDrawMaskBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        ButterKnife.bind(this);

        imagePath = getIntent().getStringExtra("imagePath");
        maskPath = getIntent().getStringExtra("maskPath");
        maskFromType = getIntent().getIntExtra("maskFromType", 0);
        saveDir = getIntent().getStringExtra("saveDir");

        // Posting waits until the views are laid out, because computeLayout reads the image area's
        // width and height.
        binding.touchContainer.post(this::prepareEditor);
    }

    private void prepareEditor() {
        showLoading();

        computeLayout();
    }

    /**
     * Compute layout size for image in editor, result in <code>layoutSize</code>.
     */
    private void computeLayout() {
        // Only the image bounds are read here; the pixels are decoded later in the background.
        BitmapFactory.Options options = MediaPathHelper.isContentUri(imagePath)
                ? BitmapUtil.getUriImageOptions(this, Uri.parse(imagePath)) : BitmapUtil.getImageOptions(imagePath);
        float ratio = (float) options.outWidth / (float) options.outHeight;
        int degrees = BitmapUtil.getRotationDegrees(imagePath);
        // With EXIF rotation of 90 or 270 the image shows rotated, so the aspect ratio flips; for
        // example a 4000x3000 file rotated 90 gives 0.75 instead of about 1.33.
        if (degrees % 180 != 0) {
            // swap width and height
            ratio = (float) options.outHeight / (float) options.outWidth;
        }
        layoutSize = TextLayoutUtils.layoutFor(new TextLayoutUtils.ViewSize(binding.imageArea.getWidth(), binding.imageArea.getHeight()), ratio);

        UiThreads.runInBackground(this::loadBitmaps);
    }

    /**
     * Runs on a background thread. Any throwable leaves imageBitmap null and takes the low-memory
     * exit. A missing mask is allowed, and the editor opens with no prior mask.
     */
    private void loadBitmaps() {
        try {
            // decode
            imageBitmap = MediaPathHelper.isContentUri(imagePath)
                    ? BitmapUtil.decodeUriFit(this, Uri.parse(imagePath), (int) layoutSize.width, (int) layoutSize.height)
                    : BitmapUtil.decodeFileFit(imagePath, (int) layoutSize.width, (int) layoutSize.height);

            // mask
            maskBitmap = BitmapUtil.decodeFileScaled(maskPath, 512, 512, BitmapUtil.ScaleType.FIT_START, true);
            if (maskBitmap != null) {
                // convert to a red overlay mask
                convertToMask(maskBitmap);
            }
        } catch (Throwable e) {
            LogUtils.logError("ReMaskActivity", "resize: ", e);
        }

        if (imageBitmap == null) {
            onLoadFailed();
            return;
        }
        UiThreads.runOnMain(this::setupTouchView);
    }

    /*
        Moves the red channel into alpha (rgb becomes its inverse), then tints the mask red.
     */
    private void convertToMask(Bitmap bitmap) {
        // Alpha takes the old red value and RGB becomes its inverse. A pixel with red 200 gets
        // alpha 200. SRC_IN then paints it red at alpha 200, and SRC_OUT paints it red at alpha
        // 55.
        int w = bitmap.getWidth(), h = bitmap.getHeight();

        for (int x = 0; x < w; ++x) {
            for (int y = 0; y < h; ++y) {
                int pixel = bitmap.getPixel(x, y);
                bitmap.setPixel(x, y, Color.argb(Color.red(pixel), 255 - Color.red(pixel), 255 - Color.red(pixel), 255 - Color.red(pixel)));
            }
        }

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED, maskFromType == 0 ? PorterDuff.Mode.SRC_OUT : PorterDuff.Mode.SRC_IN);
    }

    /*
        Find the box of non-transparent pixels and recolor the bitmap into a black/white mask.
     */
    private void trimToMask(Bitmap squareMask, Rect maskBox) {
        // Starting min at the size and max at 0 means a fully transparent mask leaves a box with
        // left above right. The max values are inclusive, so one opaque pixel at (5,7) gives the
        // box (5,7,5,7).
        int w = squareMask.getWidth(), h = squareMask.getHeight();
        int minX = w, minY = h;
        int maxX = 0, maxY = 0;
        for (int x = 0; x < w; ++x) {
            for (int y = 0; y < h; ++y) {
                if (squareMask.getPixel(x, y) != 0) {
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        maskBox.set(minX, minY, maxX, maxY);

        int bgColor = maskFromType == 0 ? Color.WHITE : Color.BLACK;
        int fgColor = maskFromType == 0 ? Color.BLACK : Color.WHITE;
        Canvas canvas = new Canvas(squareMask);
        // SRC_IN recolors only the painted pixels with the foreground color, and DST_OVER then
        // fills every other pixel with the background. The result is fully opaque, which suits
        // saving as JPG.
        canvas.drawColor(fgColor, PorterDuff.Mode.SRC_IN);
        canvas.drawColor(bgColor, PorterDuff.Mode.DST_OVER);
    }

    private void onLoadFailed() {
        // Called from the loading thread, so the dialog and toast are moved to the UI thread.
        runOnUiThread(this::abortOnLowMemory);
    }

    private void abortOnLowMemory() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        Toast.makeText(this, R.string.low_memory, Toast.LENGTH_LONG).show();

        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void setupTouchView() {
        // The image view takes the fitted size and offset. The mask view below gets a copy of the
        // same params, so the two overlap pixel for pixel.
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) binding.ivImage.getLayoutParams();
        containerParams.leftMargin = layoutSize.leftInt();
        containerParams.topMargin = layoutSize.topInt();
        containerParams.width = layoutSize.widthInt();
        containerParams.height = layoutSize.heightInt();
        binding.ivImage.setLayoutParams(containerParams);

        touchMaskView = new TouchMaskView(this);
        touchMaskView.setRadius(progressToRadius(binding.sbRadius.getProgress()));
        // Half transparency keeps the photo visible under the painted overlay.
        touchMaskView.setAlpha(0.5f);
        binding.touchContainer.addView(touchMaskView, new FrameLayout.LayoutParams(containerParams));
        touchMaskView.setLastMask(maskBitmap);
        touchMaskView.touchListener = new MaskMotionListener() {
            @Override
            public void onTouchBegin(PointF center, MotionEvent event) {
            }

            @Override
            public void onTouchMove(PointF cursor, MotionEvent event) {
                showPreview(cursor, event);
            }

            @Override
            public void onTouchEnd(PointF cursor, MotionEvent event) {
                hidePreview();
            }

            @Override
            public void onTouchCancel(PointF cursor, MotionEvent event) {
                hidePreview();
            }

            @Override
            public void onTransformChanged(PointF cursor, MotionEvent event) {
                // Pan and zoom are applied to the mask view, and the image view is made to follow
                // it.
                syncViewTransform();
            }

            @Override
            public void onTransformEnd(PointF cursor, MotionEvent event) {
                syncViewTransform();
            }
        };
        binding.ivUndo.setEnabled(false);
        binding.ivRedo.setEnabled(false);
        touchMaskView.historyListener = this::setUndoRedoEnabled;
        binding.sbRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private float startRadius;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                touchMaskView.setRadius(progressToRadius(progress));
                touchMaskView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startRadius = touchMaskView.brushRadius;
                // If no touch has happened yet, the cursor is placed at the view's centre so the
                // user can see the brush size change while dragging.
                if (touchMaskView.touchPoint == null) {
                    touchMaskView.showCursor = true;
                    touchMaskView.touchPoint = new PointF(touchMaskView.getWidth() / 2f, touchMaskView.getHeight() / 2f);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Adds a radius-only history entry (no stroke, edit type unchanged) so undo can
                // return to the size set before the drag.
                touchMaskView.pushHistory(new MaskAction(null, startRadius, touchMaskView.brushRadius, touchMaskView.editType, touchMaskView.editType));
            }
        });

        // show image
        binding.ivImage.setImageBitmap(imageBitmap);
        hideLoading();
    }

    private void setUndoRedoEnabled(boolean canUndo, boolean canRedo) {
        binding.ivUndo.setEnabled(canUndo);
        binding.ivRedo.setEnabled(canRedo);
    }

    /**
     * The crop is taken in the view's unscaled coordinates. Its size is 120dp divided by the
     * current scale, so the preview covers the same area of screen at any zoom. For example, 360px
     * at scale 2 gives a 180x180 crop.
     */
    private void showPreview(PointF cursor, MotionEvent event) {
        binding.previewContainer.setVisibility(View.VISIBLE);

        int w = touchMaskView.getWidth();
        int h = touchMaskView.getHeight();
        float[] xy = new float[]{event.getX(), event.getY()};

        final int zoomSize = ScreenUtil.dpToPx(120.0F);
        int cropW = (int) (zoomSize / touchMaskView.getScaleX());
        int cropH = (int) (zoomSize / touchMaskView.getScaleY());
        float left = xy[0] - cropW / 2f;
        float top = xy[1] - cropH / 2f;
        // Moves the crop window back inside the view so it does not sample past an edge.
        if (left + cropW > w) {
            left = w - cropW;
        } else if (left < 0) {
            left = 0;
        }
        if (top + cropH > h) {
            top = h - cropH;
        } else if (top < 0) {
            top = 0;
        }

        if (leftCanvas == null || leftBitmap == null || leftBitmap.getWidth() != cropW || leftBitmap.getHeight() != cropH) {
            if (leftBitmap != null) {
                leftBitmap.recycle();
            }
            leftBitmap = Bitmap.createBitmap(cropW, cropH, Bitmap.Config.ARGB_8888);
            leftCanvas = new Canvas(leftBitmap);
        }
        drawViewAt(leftCanvas, binding.ivImage, left, top);
        // The ImageView gets a copy because leftBitmap is cleared and redrawn on every move and
        // may be recycled when the size changes.
        binding.ivImagePreview.setImageBitmap(leftBitmap.copy(leftBitmap.getConfig(), false));

        if (rightCanvas == null || rightBitmap == null || rightBitmap.getWidth() != cropW || rightBitmap.getHeight() != cropH) {
            if (rightBitmap != null) {
                rightBitmap.recycle();
            }
            rightBitmap = Bitmap.createBitmap(cropW, cropH, Bitmap.Config.ARGB_8888);
            rightCanvas = new Canvas(rightBitmap);
        }
        // Keeps the cursor flag at its value from before the off-screen draw, whatever the view's
        // draw does to it.
        boolean showCursor = touchMaskView.showCursor;
        drawViewAt(rightCanvas, touchMaskView, left, top);
        touchMaskView.showCursor = showCursor;
        binding.ivMaskPreview.setImageBitmap(rightBitmap.copy(rightBitmap.getConfig(), false));

        RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) binding.previewContainer.getLayoutParams();
        previewParams.width = previewParams.height = (int) (zoomSize * 1.2);
        // Raw coordinates are screen-based. If the finger is inside the top-left area taken by the
        // preview plus its margins and edgeMargin, the preview moves to the right edge so it does
        // not cover the finger.
        if (event.getRawX() < previewParams.width + previewParams.leftMargin + previewParams.rightMargin + edgeMargin && event.getRawY() < previewParams.height + previewParams.topMargin + previewParams.bottomMargin + edgeMargin) {
            previewParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            previewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            previewParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            previewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        binding.previewContainer.setLayoutParams(previewParams);
    }

    /**
     * Clears the reused buffer and then shifts the canvas so that point (left, top) of the view
     * lands at the buffer's origin. save and restore undo the shift so the canvas can be reused.
     */
    private void drawViewAt(Canvas canvas, View view, float left, float top) {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.save();
        canvas.translate(-left, -top);
        view.draw(canvas);
        canvas.restore();
    }

    private void hidePreview() {
        binding.previewContainer.setVisibility(View.INVISIBLE);
    }

    private void syncViewTransform() {
        binding.ivImage.setScaleX(touchMaskView.getScaleX());
        binding.ivImage.setScaleY(touchMaskView.getScaleY());
        binding.ivImage.setTranslationX(touchMaskView.getTranslationX());
        binding.ivImage.setTranslationY(touchMaskView.getTranslationY());
    }

    private void onDoneClicked() {
        // The enabled flag blocks a second save while one is running; the button is turned back on
        // only by the save callbacks.
        if (!binding.doneBtn.isEnabled()) {
            return;
        }
        binding.doneBtn.setEnabled(false);
        showLoading();

        // restore to origin
        touchMaskView.setScale(1.0F);
        touchMaskView.setTranslation(0.0F, 0.0F);
        touchMaskView.showCursor = false;
        syncViewTransform();
        UiThreads.runInBackground(this::processMask);
    }

    private void processMask() {
        // Runs on a background thread. A null capture is passed through, and saveMask reports it
        // as a failure.
        Bitmap mask = BitmapUtil.captureView(touchMaskView, 512, 512);
        Rect maskBox = new Rect();
        if (mask != null) {
            trimToMask(mask, maskBox);
        }
        saveMask(mask, maskBox);
    }

    private void saveMask(Bitmap bitmap, Rect maskBox) {
        if (bitmap == null) {
            UiThreads.runOnMain(this::onSaveFailed);
            return;
        }
        // nanoTime gives each save its own file name inside saveDir.
        String fileName = saveDir + System.nanoTime() + ".jpg";
        BitmapUtil.saveBitmap(bitmap, fileName);
        bitmap.recycle();
        UiThreads.runOnMain(this::onSaveComplete);

        // The result carries the saved file in maskPath and the painted area's bounding box, in
        // 512x512 capture coordinates, in box.
        Intent data = new Intent();
        data.putExtra("maskPath", fileName);
        data.putExtra("box", maskBox);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void onSaveFailed() {
        hideLoading();
        binding.doneBtn.setEnabled(true);
        Toast.makeText(this, R.string.low_memory, Toast.LENGTH_SHORT).show();
    }

    private void onSaveComplete() {
        hideLoading();
        binding.doneBtn.setEnabled(true);
    }

    /**
     * All seven controls are routed here.
     */
    @OnClick({R.id.backBtn, R.id.doneBtn, R.id.ivUndo, R.id.ivRedo, R.id.restoreBtn, R.id.brushBtn, R.id.ivTutorial})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.doneBtn:
                if (touchMaskView == null) {
                    return;
                }
                onDoneClicked();
                break;
            case R.id.ivUndo:
                if (touchMaskView == null) {
                    return;
                }
                MaskAction undoAction = touchMaskView.undo();
                if (undoAction != null) {
                    // setProgress fires onProgressChanged, which applies progressToRadius to the
                    // view. For example, radiusBefore 20 at scale 2 gives progress 30.
                    binding.sbRadius.setProgress(progressFromRadius(undoAction.radiusBefore * touchMaskView.getScaleX()));
                    // edit type 0 is the brush
                    if (undoAction.typeBefore == 0) {
                        binding.brushBtn.setChecked(true);
                    } else {
                        binding.restoreBtn.setChecked(true);
                    }
                }
                break;
            case R.id.ivRedo:
                if (touchMaskView == null) {
                    return;
                }
                MaskAction redoAction = touchMaskView.redo();
                if (redoAction != null) {
                    binding.sbRadius.setProgress(progressFromRadius(redoAction.radiusAfter * touchMaskView.getScaleX()));
                    if (redoAction.typeAfter == 0) {
                        binding.brushBtn.setChecked(true);
                    } else {
                        binding.restoreBtn.setChecked(true);
                    }
                }
                break;
            case R.id.restoreBtn:
                if (touchMaskView == null) {
                    return;
                }
                int typeBefore = touchMaskView.editType;
                // Edit type 1 is restore. The history entry keeps the same radius on both sides,
                // so undo only switches the type back.
                touchMaskView.setEditType(1);
                touchMaskView.pushHistory(new MaskAction(null, touchMaskView.brushRadius, touchMaskView.brushRadius, typeBefore, touchMaskView.editType));
                break;
            case R.id.brushBtn:
                if (touchMaskView == null) {
                    return;
                }
                typeBefore = touchMaskView.editType;
                touchMaskView.setEditType(0);
                touchMaskView.pushHistory(new MaskAction(null, touchMaskView.brushRadius, touchMaskView.brushRadius, typeBefore, touchMaskView.editType));
                break;
            case R.id.ivTutorial:
                NewResConfig.NewPopRes tutRes = EditDispersionPanel.tutorialRes;
                SegmentCallback callback = () -> showTutorial(tutRes);
                File resFile = NewResManager.getPopResFile(tutRes);
                // An already downloaded resource is shown at once. Otherwise a cancelable loading
                // dialog covers the download, and onTutorialDownloaded finishes the work.
                if (resFile.exists()) {
                    callback.onCallback();
                } else {
                    showLoading(true);
                    String key = "";
                    String url = NewResManager.getPopResUrl(tutRes);
                    DownloadManager dm = DownloadManager.getInstance();
                    dm.download(key, url, resFile, (k, p, s, state) -> onTutorialDownloaded(callback, k, p, s, state));
                }
                break;
        }
    }

    private void showTutorial(NewResConfig.NewPopRes popRes) {
        TutorialResDialog dialog = new TutorialResDialog(this, popRes);
        dialog.show();
    }

    /**
     * May be called off the main thread, so UI work is posted. The failure toast is shown even if
     * the activity is closing, but the UI is touched only while the activity is alive. States
     * other than FAIL and SUCCESS are ignored.
     */
    private void onTutorialDownloaded(SegmentCallback callback, String key, long progress, long size, DownloadState state) {
        if (state == DownloadState.FAIL) {
            ToastUtil.showToast(this.getString(R.string.network_error));
            if (!isDestroyed() && !isFinishing()) {
                runOnUiThread(this::hideLoading);
            }
        } else if (state == DownloadState.SUCCESS) {
            if (!isDestroyed() && !isFinishing()) {
                runOnUiThread(() -> runTutorialCallback(callback));
            }
        }
    }

    private void runTutorialCallback(SegmentCallback callback) {
        hideLoading();
        callback.onCallback();
    }

    @Override
    protected void onDestroy() {
        hideLoading();

        // Recycles the decoded image and mask only if they are not already recycled.
        if (imageBitmap != null && !imageBitmap.isRecycled()) {
            imageBitmap.recycle();
        }
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * The seek bar starts at radius 10: progress 0 gives 10 and progress 30 gives 40.
     */
    private float progressToRadius(int progress) {
        return progress + 10;
    }

    /**
     * Inverse of progressToRadius, truncating the radius first: 25.7 gives progress 15.
     */
    private int progressFromRadius(float radius) {
        return (int) radius - 10;
    }
}
