/*
 * A sticker frame that the user can drag, rotate and scale. It is a FrameLayout holding one
 * content view, a border and corner icons for cancel, rotate, edit and two flips, and the content
 * is inset by half an icon on each side. onTouchEvent sorts each gesture into one of three states:
 * drag, rotate with one finger from the rotate icon, or rotate-scale with two fingers. handleMove
 * turns each move into setX/setY, setRotation and applyScale, and applyScale resizes the layout
 * params around a fixed pivot. After every change in geometry, refreshLayout places the icons,
 * border and content again from the layout params size. Taps, double taps, icon clicks and moves
 * are reported to an OperationListener, which can refuse a move, and gesture start and release go
 * to a TouchCallback.
 */
package com.prilaren.xefx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.MotionEventCompat;

import com.prilaren.utils.LogUtils;
import com.prilaren.xefx.util.ScreenUtil;

import prilaren.com.pack.animtext.AnimateTextView;

public class OkStickerView extends FrameLayout {
    /**
     * Side of each corner icon in pixels. The content area is the outer size minus this value,
     * with half taken off each edge.
     */
    public static final int ICON_SIZE = ScreenUtil.dpToPx(22f);
    public static final int DOUBLE_ICON_SIZE = ICON_SIZE * 2;
    /**
     * Smallest width or height that applyScale accepts when shrinking.
     */
    public static final float MIN_SIZE = ICON_SIZE * 1.5f;
    public static final float HALF_ICON_SIZE = ICON_SIZE / 2f;

    protected Context context;

    protected View contentView;
    private ImageView cancelButton, rotateButton, editButton, flipHorizontalButton, flipVerticalButton;
    private View borderView;
    /**
     * Width divided by height of the outer layout. applyScale takes the new height from the new
     * width and this value, so scaling keeps the proportions.
     */
    private float aspect;

    private float rotationDegrees;
    /**
     * View position at ACTION_DOWN. A drag adds the total raw finger travel to it, so the sticker
     * follows the finger without drift.
     */
    private float startViewX, startViewY;
    /**
     * Raw screen coordinates at ACTION_DOWN. The raw frame is used because the view itself moves
     * under the finger.
     */
    private float touchDownRawX, touchDownRawY;
    private float downRawX, downRawY;

    /**
     * When false, onTouchEvent ignores every event and returns false.
     */
    private boolean respondTouch = true;
    /**
     * Set on ACTION_UP when the release counted as a tap. It stops the closing onTouchEnd call at
     * the end of ACTION_UP.
     */
    private boolean contentTapped;

    // touch state
    private int touchState = 0;
    private float dragOffset = 0f;
    private float spareOffset = 0f;
    private PointF tempPoint = new PointF();
    private final float[] tempFloats = new float[2];
    private final float[] tempFloats2 = new float[2];

    /**
     * Holds the last value given to setShowBorderAndIcon. Moves are not handled while it is false.
     */
    private boolean showBorder = true;

    private OperationListener operationListener;
    private TouchCallback touchCallback;

    private long lastClickTime = 0;
    /**
     * Longest gap in milliseconds between two releases for the second one to count as a double
     * tap.
     */
    private int tapTimeout = 200;
    /**
     * Result of the last onMove check. A false value skips that move step.
     */
    private boolean allowMove;

    // properties
    private boolean mirrored = false;
    private boolean selected = true;

    public boolean isLocked;
    private int type;

    /**
     * Size recorded at the first successful applyScale, unless set earlier from outside.
     * scaleFactor and the scaled size getters are measured against it, and -1 means the size is
     * not yet known.
     */
    public int baseWidth = -1, baseHeight = -1;
    public int spareIndex = -1;

    // 缩放系数, 越来越大时自身变大, 围绕中心点扩大
    private float scaleFactor = 1f;


    /**
     * Constructors that take no type pass 1.
     */
    public OkStickerView(Context context) {
        this(context, 1);
    }

    public OkStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 1);
    }

    public OkStickerView(Context context, int type) {
        this(context, null, type);
    }

    public OkStickerView(Context context, AttributeSet attrs, int type) {
        this(context, attrs, 0, type);
    }

    /**
     * The border is added before the icons, so it lies under them. The icon click listeners are
     * bound only after the icons exist.
     */
    public OkStickerView(Context context, AttributeSet attrs, int defStyleAttr, int type) {
        super(context, attrs, defStyleAttr);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.context = context;
        this.type = type;
        initBorder();
        initButtons();
        bindEditListener();
        bindFlipListeners();
    }

    public void setContentView(View view) {
        // clear old content view
        if (contentView != null)
            removeView(contentView);

        contentView = view;
        // Reads this view's current layout params, so they must be set before the call. The aspect
        // comes from the outer size, not from the content.
        aspect = (float) getLayoutParams().width / (float) getLayoutParams().height;

        // A view that already has a parent is stored here but is neither added nor laid out.
        if (view != null && view.getParent() == null) {
            this.addView(view);
            refreshLayout();
        }
    }

    /**
     * Only detaches the view; contentView still refers to it.
     */
    public void removeContentView() {
        if (contentView != null)
            removeView(contentView);
    }

    public View getContentView() {
        return contentView;
    }

    public float getRotationDegrees() {
        return rotationDegrees;
    }

    /**
     * Top-left corner of the content area in parent coordinates. getX and getY give the unrotated
     * frame, so rotation is ignored here.
     */
    public PointF getOriginalPoint() {
        return new PointF(getX() + HALF_ICON_SIZE, getY() + HALF_ICON_SIZE);
    }

    public float getContentWidth() {
        return getWidth() - ICON_SIZE;
    }

    /**
     * Content size that a given outer size would produce; for example, 300 becomes 300 -
     * ICON_SIZE.
     */
    public float toContentWidth(int newWidth) {
        return newWidth - ICON_SIZE;
    }

    public float toContentHeight(int newHeight) {
        return newHeight - ICON_SIZE;
    }

    public float getContentHeight() {
        return getHeight() - ICON_SIZE;
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    /**
     * Notifies the listener before applying the change, and makes the sticker fully opaque when
     * showing. The flip icons follow this setting only if setFlipVisible enabled them; otherwise
     * they are GONE.
     */
    public void setShowBorderAndIcon(boolean showBorder) {
        if (operationListener != null)
            operationListener.onBorderVisibilityChanged(this, showBorder);

        if (showBorder) {
            setAlpha(1f);
        }

        this.showBorder = showBorder;
        int visibility = showBorder ? View.VISIBLE : View.INVISIBLE;
        cancelButton.setVisibility(visibility);
        borderView.setVisibility(visibility);
        rotateButton.setVisibility(visibility);
        flipHorizontalButton.setVisibility(mirrored ? visibility : GONE);
        flipVerticalButton.setVisibility(mirrored ? visibility : GONE);
    }

    public void setEditVisible(boolean visible) {
        editButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setFlipVisible(boolean visible) {
        // The flag is kept in mirrored, which setShowBorderAndIcon reads later.
        mirrored = visible;
        flipHorizontalButton.setVisibility(visible ? VISIBLE : GONE);
        flipVerticalButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    /**
     * Creates the five icons at ICON_SIZE, stretched to fit, and adds them after the border. Edit
     * and both flips start as GONE.
     */
    private void initButtons() {
        cancelButton = new ImageView(context);
        rotateButton = new ImageView(context);
        editButton = new ImageView(context);
        flipHorizontalButton = new ImageView(context);
        flipVerticalButton = new ImageView(context);
        cancelButton.setScaleType(ImageView.ScaleType.FIT_XY);
        rotateButton.setScaleType(ImageView.ScaleType.FIT_XY);
        editButton.setScaleType(ImageView.ScaleType.FIT_XY);
        flipHorizontalButton.setScaleType(ImageView.ScaleType.FIT_XY);
        flipVerticalButton.setScaleType(ImageView.ScaleType.FIT_XY);

        // all buttons share one layout params instance
        ViewGroup.LayoutParams buttonParams = new LayoutParams(ICON_SIZE, ICON_SIZE);
        cancelButton.setLayoutParams(buttonParams);
        rotateButton.setLayoutParams(buttonParams);
        editButton.setLayoutParams(buttonParams);
        flipHorizontalButton.setLayoutParams(buttonParams);
        flipVerticalButton.setLayoutParams(buttonParams);

        cancelButton.setImageDrawable(getResources().getDrawable(com.prilaren.album.R.drawable.btn_cancel));
        rotateButton.setImageDrawable(getResources().getDrawable(com.ryzenrise.seffct.R.drawable.sticker_btn_rerote));
        editButton.setImageDrawable(getResources().getDrawable(com.ryzenrise.seffct.R.drawable.text_btn_edit));
        flipHorizontalButton.setImageDrawable(getResources().getDrawable(com.ryzenrise.seffct.R.drawable.sticker_btn_overturn1));
        flipVerticalButton.setImageDrawable(getResources().getDrawable(com.ryzenrise.seffct.R.drawable.sticker_btn_overturn2));
        addView(cancelButton);
        addView(rotateButton);
        addView(editButton);
        addView(flipHorizontalButton);
        addView(flipVerticalButton);

        editButton.setVisibility(GONE);

        flipHorizontalButton.setVisibility(GONE);
        flipVerticalButton.setVisibility(GONE);
    }

    /**
     * Icon clicks only go to the operation listener and do nothing when no listener is set.
     */
    private void bindEditListener() {
        editButton.setOnClickListener(this::onEditClick);
    }

    private void onEditClick(View v) {
        if (operationListener != null)
            operationListener.onEditClicked(this);
    }


    private void bindFlipListeners() {
        flipHorizontalButton.setOnClickListener(this::onFlipHorizontalClick);
        flipVerticalButton.setOnClickListener(this::onFlipVerticalClick);
    }

    private void onFlipHorizontalClick(View v) {
        if (operationListener != null)
            operationListener.onFlipHorizontal(this);
    }

    private void onFlipVerticalClick(View v) {
        if (operationListener != null)
            operationListener.onFlipVertical(this);
    }

    private void initBorder() {
        borderView = new View(context);
        borderView.setBackground(getResources().getDrawable(com.ryzenrise.seffct.R.drawable.sticker_rect));
        this.addView(borderView);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child instanceof AnimateTextView) {
            View contentView = getContentView();

            // draw the animated text through the content matrix
            AnimateTextView animateTextView = (AnimateTextView) contentView;
            int width = getWidth();
            int height = getHeight();
            int cWidth = canvas.getWidth();
            int cHeight = canvas.getHeight();
            LogUtils.log("OkStickerView", "drawChild: " + canvas.hashCode() + "," + width + " ," + height + "," + cWidth + "," + cHeight);
            // save and restore confine contentMatrix to this child, so children drawn later are
            // not transformed.
            canvas.save();
            canvas.concat(contentMatrix);
            animateTextView.drawFromCanvas(canvas, width != cWidth || height != cHeight);
            canvas.restore();

            return false;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Fits the content into the area inside the icon margins. An AnimateTextView that has an
     * animItem is not resized: a matrix scales it uniformly and centers it in that area. Any other
     * view, and an AnimateTextView when the area is empty, gets layout params equal to the area
     * and is placed at HALF_ICON_SIZE.
     */
    private void updateContentLayout(int widthLayout, int heightLayout) {
        if (contentView == null) return;

        int width = widthLayout - ICON_SIZE;
        int height = heightLayout - ICON_SIZE;

        if (width > 0 && height > 0 && contentView instanceof AnimateTextView) {
            AnimateTextView animateTextView = (AnimateTextView) getContentView();
            LogUtils.log("OkStickerView", "setContentViewLocation: " + width + ", " + height);
            if (animateTextView.animItem != null) {
                // Ratio of the inner area to the outer size. For example, with ICON_SIZE 60 and a
                // 300 x 200 layout, wScale is 0.8 and hScale is 0.7, so scale is 0.7.
                float wScale = width * 1.f / widthLayout;
                float hScale = height * 1.f / heightLayout;
                float scale = Math.min(wScale, hScale);
                contentMatrix.setScale(scale, scale);
                float cWidth = animateTextView.getWidth();
                float cHeight = animateTextView.getHeight();
                // Centers the scaled text in the inner area, after the half-icon margin.
                // Continuing the example with a 300 x 200 text view: x is 30 + (240 - 210) / 2 =
                // 45 and y is 30 + (140 - 140) / 2 = 30.
                contentMatrix.postTranslate(HALF_ICON_SIZE + (width - cWidth * scale) / 2, HALF_ICON_SIZE + (height - cHeight * scale) / 2);
            }
        } else {
            LayoutParams params = (LayoutParams) contentView.getLayoutParams();
            if (params == null)
                params = new LayoutParams(0, 0);
            params.width = width;
            params.height = height;
            contentView.setLayoutParams(params);
            contentView.setX(HALF_ICON_SIZE);
            contentView.setY(HALF_ICON_SIZE);
        }
    }

    public void setRespondTouch(boolean respondTouch) {
        this.respondTouch = respondTouch;
    }

    /**
     * Reference distance and angle for the current rotate or rotate-scale gesture. handleMove
     * applies the change since these values, then moves them forward.
     */
    private float initialDistance = 0;
    private float initialAngle = 0;
    /**
     * Distance in pixels a finger may travel while the release still counts as a tap.
     */
    private final int touchSlop;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!respondTouch) {
            return false;
        }

        firstPointer[0] = event.getX();
        firstPointer[1] = event.getY();
        // Touch points are mapped through this view's transform matrix, the same mapping
        // updateCenterPoint applies to the center. Distances and angles between them are therefore
        // measured in one frame.
        getMatrix().mapPoints(firstPointer);

        // The second pointer is read only when it exists; otherwise it keeps its last value.
        if (event.getPointerCount() >= 2) {
            secondPointer[0] = event.getX(1);
            secondPointer[1] = event.getY(1);
            getMatrix().mapPoints(secondPointer);
        }

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                touchDownRawX = event.getRawX();
                touchDownRawY = event.getRawY();
                startViewX = getX();
                startViewY = getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                contentTapped = false;
                updateCenterPoint();
                // Every gesture starts as a drag unless the first finger lands on the rotate icon.
                // That case starts a one-finger rotate-scale around the sticker center.
                touchState = TOUCH_STATE_DRAG;

                if (isTouchInside(event, rotateButton)) {
                    touchState = TOUCH_STATE_ROTATE;
                    initialDistance = distanceBetween(centerPoint, firstPointer); // 中心点与触点之间距离, 用于缩放前后距离对比
                    initialAngle = angleBetween(centerPoint, firstPointer);
                } else {
                    touchState = TOUCH_STATE_DRAG;
                }
                if (touchCallback != null)
                    touchCallback.onTouchStart();
                break;

            // A second finger switches to two-finger mode whatever the first finger was doing. The
            // references are reset to the line between the two fingers.
            case MotionEvent.ACTION_POINTER_DOWN:
                touchState = TOUCH_STATE_ROTATE_SCALE;
                initialDistance = distanceBetween(firstPointer, secondPointer);
                initialAngle = angleBetween(firstPointer, secondPointer);
                break;

            case MotionEvent.ACTION_MOVE:
                // While the border is hidden, the move is not consumed and the sticker does not
                // change.
                if (!showBorder) {
                    return false;
                }
                handleMove(event);
                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the gesture; later moves do nothing until a new
                // ACTION_DOWN.
                touchState = TOUCH_STATE_NONE;
                if (operationListener != null)
                    operationListener.onTouchEnd(this);
                break;

            // touchState is left unchanged here; the next ACTION_DOWN sets it again.
            case MotionEvent.ACTION_CANCEL:
                if (touchCallback != null)
                    touchCallback.onTouchRelease();
                if (operationListener != null)
                    operationListener.onTouchEnd(this);
                break;

            case MotionEvent.ACTION_UP:
                long currentTime = System.currentTimeMillis();

                // tap enough, treat as click
                if ((touchState == TOUCH_STATE_DRAG || touchState == TOUCH_STATE_ROTATE)
                        && Math.abs(event.getRawX() - downRawX) < touchSlop
                        && Math.abs(event.getRawY() - downRawY) < touchSlop) {
                    touchState = TOUCH_STATE_CANCEL;

                    // A tap on the cancel icon reaches the listener only while the border is
                    // shown, and this path sends no onTouchEnd.
                    if (isTouchInside(event, cancelButton)) {
                        contentTapped = true;
                        if (operationListener != null && showBorder) {
                            operationListener.onCancelClicked(this);
                        }
                    } else {
                        contentTapped = true;
                        // Tap order: the rotate icon first, then a double tap if the previous
                        // release was within tapTimeout, else a single tap. For example, releases
                        // at 1000 ms and 1150 ms make the second a double tap, while 1000 ms and
                        // 1250 ms give two single taps.
                        if (isTouchInside(event, rotateButton)) {
                            if (operationListener != null)
                                operationListener.onRotateClick(this);
                        } else if (currentTime - lastClickTime < tapTimeout) {
                            // double tap
                            if (operationListener != null)
                                operationListener.onDoubleTap(this);
                        } else {
                            // tap
                            if (operationListener != null)
                                operationListener.onTapUp(this);
                        }
                        if (operationListener != null)
                            operationListener.onTouchEnd(this);
                    }
                }

                touchState = TOUCH_STATE_NONE;
                // Recorded on every release, drags included, so a tap right after a drag can count
                // as a double tap.
                lastClickTime = currentTime;
                if (touchCallback != null)
                    touchCallback.onTouchRelease();
                // Releases that were not taps, such as drags, end with onTouchEnd here. Taps were
                // reported above.
                if (!contentTapped && operationListener != null) {
                    operationListener.onTouchEnd(this);
                }
                break;
        }
        previousFirstPoint[0] = firstPointer[0];
        previousFirstPoint[1] = firstPointer[1];
        return true;
    }

    private float[] previousFirstPoint = new float[2];

    /**
     * Applies one ACTION_MOVE according to the state chosen on touch down; the NONE and CANCEL
     * states do nothing.
     */
    protected void handleMove(MotionEvent event) {
        switch (touchState) {
            case TOUCH_STATE_DRAG:
                // Proposed position is the position at touch down plus the raw finger travel. For
                // example, a view at (100, 50) whose finger moved from (400, 300) to (430, 280)
                // goes to (130, 30).
                float startXCurrent = startViewX + (event.getRawX() - touchDownRawX);
                float startY = startViewY + (event.getRawY() - touchDownRawY);

                allowMove = true;
                // The listener sees the proposed position first and can refuse it, which leaves
                // the view in place for this step.
                if (operationListener != null)
                    allowMove = operationListener.onMove(this, startXCurrent, startY);
                if (!allowMove)
                    return;

                updateCenterPoint();
                setX(startXCurrent);
                setY(startY);
                refreshLayout();
                break;
            case TOUCH_STATE_ROTATE:
                // Rotation adds the angle change since the last step, so the steps build up. Scale
                // is the new center-to-finger distance over the reference distance; for example,
                // 110 over 100 grows the sticker by 10%.
                updateCenterPoint();

                float newDistance = distanceBetween(centerPoint, firstPointer);
                float newAngle = angleBetween(centerPoint, firstPointer);
                // 围绕中心店旋转
                setRotation(getRotation() + (newAngle - initialAngle));
                boolean success = applyScale(newDistance / initialDistance);
                refreshLayout();
                initialAngle = newAngle;
                // The reference distance moves only when a scale is accepted. A refused shrink is
                // measured again from the last accepted distance, so the finger must move back
                // past it before scaling resumes.
                if (success)
                    initialDistance = newDistance;
                break;

            case TOUCH_STATE_ROTATE_SCALE:
                updateCenterPoint();

                // In two-finger mode, the angle and distance come from the line between the
                // fingers, and the pivot is their midpoint instead of the sticker center.
                newDistance = distanceBetween(firstPointer, secondPointer);
                newAngle = angleBetween(firstPointer, secondPointer);

                // 双指之间的中心
                centerPoint[0] = firstPointer[0] / 2 + secondPointer[0] / 2;
                centerPoint[1] = firstPointer[1] / 2 + secondPointer[1] / 2;
                setRotation(getRotation() + (newAngle - initialAngle));
                success = applyScale(newDistance / initialDistance);
                refreshLayout();
                initialAngle = newAngle;
                if (success)
                    initialDistance = newDistance;

                break;
        }
    }

    /**
     * Reused points in parent coordinates: the scale pivot and the two latest finger positions.
     */
    private float[] centerPoint = new float[2];
    private float[] firstPointer = new float[2];
    private float[] secondPointer = new float[2];

    /**
     * Center of the sticker, taken from its layout size and mapped through the view's transform so
     * it matches the mapped finger positions.
     */
    private void updateCenterPoint() {
        centerPoint[0] = getLayoutParams().width / 2f;
        centerPoint[1] = getLayoutParams().height / 2f;

        getMatrix().mapPoints(centerPoint);
    }

    /**
     * Scales by resizing the layout params instead of setting a view scale, so the icons keep
     * their size. When shrinking would take either side under MIN_SIZE, it returns false and
     * changes nothing; a scale of 1 or more is never refused.
     */
    private boolean applyScale(float scale) {
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        float nextWidth = layoutParams.width * scale;
        // Height follows from the new width and the aspect; for example, width 300, aspect 1.5 and
        // scale 1.1 give 330 x 220.
        float nextHeight = nextWidth / aspect;
        // 大小到极限后, 不允许缩放.
        if (scale < 1 && (nextWidth < MIN_SIZE || nextHeight < MIN_SIZE)) {
            return false;
        }

        // The listener hears of the scale before the view changes.
        if (operationListener != null) operationListener.onScaled(this, scale);

        // keep the center point fixed while scaling
        setX(centerPoint[0] - (centerPoint[0] - getX()) * scale);
        // Each corner's distance to the pivot is scaled too. For example, pivot x 500, current x
        // 350 and scale 1.1 give 500 - 150 * 1.1 = 335.
        setY(centerPoint[1] - (centerPoint[1] - getY()) * scale);

        // 刷新大小
        layoutParams.width = Math.round(nextWidth);
        layoutParams.height = Math.round(nextHeight);
        setLayoutParams(layoutParams);

        // The first accepted scale fixes the base size, so scaleFactor is 1 right after it. Later,
        // for example, base width 330 and width 495 give 1.5.
        if (baseWidth < 0 || baseHeight < 0) {
            baseWidth = layoutParams.width;
            baseHeight = layoutParams.height;
        }
        scaleFactor = layoutParams.width * 1.f / baseWidth;
        return true;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Base size times scaleFactor, truncated. Both getters use the factor taken from widths.
     */
    public int getScaledWidth() {
        return (int) (baseWidth * scaleFactor);
    }

    public int getScaledHeight() {
        return (int) (baseHeight * scaleFactor);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    /**
     * Uses the layout params size rather than getWidth, so it can run straight after a resize.
     * Call it after any change to size or content.
     */
    public void refreshLayout() {
        int layoutWidth = getLayoutParams().width;
        int layoutHeight = getLayoutParams().height;
        layoutButtons(layoutWidth, layoutHeight);
        layoutBorder(layoutWidth, layoutHeight);
        updateContentLayout(layoutWidth, layoutHeight);
    }

    /**
     * Cancel sits top-left and rotate bottom-right. Edit and the horizontal flip share the
     * top-right corner, and the vertical flip sits bottom-left. Bringing each to the front in this
     * order keeps them above the content, with the horizontal flip drawn over edit.
     */
    private void layoutButtons(int layoutWidth, int layoutHeight) {
        cancelButton.setX(0);
        cancelButton.setY(0);
        rotateButton.setX(layoutWidth - ICON_SIZE);
        rotateButton.setY(layoutHeight - ICON_SIZE);
        editButton.setX(layoutWidth - ICON_SIZE);
        editButton.setY(0);

        flipHorizontalButton.setX(layoutWidth - ICON_SIZE);
        flipHorizontalButton.setY(0);
        flipVerticalButton.setX(0);
        flipVerticalButton.setY(layoutHeight - ICON_SIZE);

        bringChildToFront(cancelButton);
        bringChildToFront(rotateButton);
        bringChildToFront(editButton);
        bringChildToFront(flipHorizontalButton);
        bringChildToFront(flipVerticalButton);
    }

    /**
     * The border wraps the content area with 5 extra pixels on each side. For example, content of
     * 240 x 140 gives a 250 x 150 border at HALF_ICON_SIZE - 5.
     */
    private void layoutBorder(int layoutWidth, int layoutHeight) {
        LayoutParams params = (LayoutParams) borderView.getLayoutParams();
        if (params == null)
            params = new LayoutParams(0, 0);
        params.width = layoutWidth - ICON_SIZE + 10;
        params.height = layoutHeight - ICON_SIZE + 10;
        borderView.setLayoutParams(params);
        borderView.setX(HALF_ICON_SIZE - 5);
        borderView.setY(HALF_ICON_SIZE - 5);
    }

    public void setPosition(float x, float y) {
        setX(x);
        setY(y);
    }

    /**
     * Hit test in this view's local coordinates against the child's unrotated bounds, using only
     * the first pointer.
     */
    private boolean isTouchInside(MotionEvent event, View view) {
        float left = view.getX();
        float right = view.getX() + view.getWidth();
        float top = view.getY();
        float bottom = view.getY() + view.getHeight();
        return event.getX(0) >= left
                && event.getX(0) <= right
                && event.getY(0) >= top
                && event.getY(0) <= bottom;
    }

    /**
     * Angle in degrees of p1 as seen from p2, between -180 and 180, from atan2 of the differences.
     */
    private float angleBetween(float[] p1, float[] p2) {
        double delta_y = p1[1] - p2[1];
        double delta_x = p1[0] - p2[0];
        return (float) Math.toDegrees(Math.atan2(delta_y, delta_x));
    }

    private float distanceBetween(float[] p1, float[] p2) {
        double dx = p1[0] - p2[0];
        double dy = p1[1] - p2[1];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public int getType() {
        return type;
    }

    public void setSelect(boolean select) {
        this.selected = select;
    }

    /**
     * Listener whose callbacks do nothing and which allows every move; subclasses override only
     * the callbacks they need.
     */
    public static class EmptyOperationListener implements OperationListener {
        @Override
        public void onCancelClicked(OkStickerView stickerView) {

        }

        @Override
        public void onFlipHorizontal(OkStickerView stickerView) {

        }

        @Override
        public void onEditClicked(OkStickerView stickerView) {

        }

        @Override
        public void onBorderVisibilityChanged(OkStickerView stickerView, boolean newValue) {

        }

        @Override
        public void onTapUp(OkStickerView stickerView) {

        }

        @Override
        public void onFlipVertical(OkStickerView stickerView) {

        }

        @Override
        public void onTouchEnd(OkStickerView stickerView) {

        }

        @Override
        public void onDoubleTap(OkStickerView stickerView) {

        }

        @Override
        public void onRotateClick(OkStickerView stickerView) {

        }

        @Override
        public boolean onMove(OkStickerView stickerView, float newX, float newY) {
            return true;
        }

        @Override
        public void onScaled(OkStickerView stickerView, float scale) {

        }
    }

    /**
     * Callbacks raised from touch handling and icon clicks. Each one receives the sticker that
     * raised it.
     */
    public interface OperationListener {
        void onCancelClicked(OkStickerView stickerView);

        void onFlipHorizontal(OkStickerView stickerView);

        void onEditClicked(OkStickerView stickerView);

        void onBorderVisibilityChanged(OkStickerView stickerView, boolean borderShown);

        void onTapUp(OkStickerView stickerView);

        void onFlipVertical(OkStickerView stickerView);

        void onTouchEnd(OkStickerView stickerView);

        void onDoubleTap(OkStickerView stickerView);

        void onRotateClick(OkStickerView stickerView);

        // 有可能不让移动
        boolean onMove(OkStickerView stickerView, float newX, float newY);

        /**
         * Receives the step ratio before the size changes, and only for accepted scales.
         */
        void onScaled(OkStickerView stickerView, float scale);

    }

    /**
     * Marks a gesture: start on ACTION_DOWN, release on ACTION_UP or ACTION_CANCEL.
     */
    public interface TouchCallback {
        void onTouchStart();

        void onTouchRelease();
    }

    /**
     * NONE ignores moves and DRAG moves the sticker. ROTATE turns and scales it around its center
     * from the rotate icon, and ROTATE_SCALE does so with two fingers. CANCEL is set during tap
     * handling and replaced by NONE in the same event.
     */
    private final static int TOUCH_STATE_NONE = 0;
    private final static int TOUCH_STATE_DRAG = 1;
    private final static int TOUCH_STATE_ROTATE_SCALE = 2;
    private final static int TOUCH_STATE_ROTATE = 3;
    private final static int TOUCH_STATE_CANCEL = 4;


    /**
     * Transform from this view to the animated text. updateContentLayout sets it and drawChild
     * applies it.
     */
    private Matrix contentMatrix = new Matrix();

}
