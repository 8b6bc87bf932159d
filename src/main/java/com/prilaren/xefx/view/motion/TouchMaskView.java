/*
 * Lets the user paint and erase a mask with one finger, and pan and zoom the view with two.
 * Single-finger events build point lists in strokes, while paths holds one Path per stroke at the
 * same index. onDraw draws the optional lastMask bitmap, then each path, painting or erasing by
 * the type of the stroke's first point. Finished strokes go through pushHistory onto an undo
 * stack; undo and redo move actions between the two stacks, removing or re-adding the stroke and
 * restoring brush radius and edit type. Pinches change the view's own scale and translation, and
 * brushRadius is kept in view-local units so the brush keeps its on-screen size at any zoom.
 */
package com.prilaren.xefx.view.motion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.view.MotionEvent;
import android.view.View;

import com.prilaren.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class TouchMaskView extends View {

    public List<StrokePoint> currentStroke = null;
    /**
     * Each inner list is one stroke, and index i here matches index i in paths, which onDraw
     * relies on.
     */
    public List<List<StrokePoint>> strokes = new ArrayList<>(100);

    public int editType;
    public float brushRadius = 160f;
    public PointF touchPoint;
    public boolean showCursor = true;
    /**
     * At 0 a gesture paints normally. At 1, onDraw skips all mask drawing. A single-finger UP
     * commits its stroke only while this is 0.
     */
    public int touchMode = 0;

    public boolean bypassMask = false;

    public MaskMotionListener touchListener;
    public HistoryListener historyListener;

    private final Stack<MaskAction> undoStack = new Stack<>();
    private final Stack<MaskAction> redoStack = new Stack<>();
    private final Paint strokePaint = new Paint();
    private final Xfermode eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private final Xfermode drawXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
    private final Paint cursorPaint = new Paint();
    /**
     * Rebuilt from strokes after every touch and history change so the two lists stay
     * index-aligned.
     */
    private List<Path> paths = new ArrayList<>();

    private final Matrix transformMatrix = new Matrix();
    private Bitmap lastMask;
    /**
     * Created from the view size at the first draw that has a mask, then reused.
     */
    private Rect bitmapRect;

    /**
     * Finger spacing and midpoint recorded at ACTION_POINTER_DOWN; pinch moves are measured
     * against them.
     */
    private double pinchStartDistance = 0d;
    private PointF pinchCenter;

    public TouchMaskView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        cursorPaint.setColor(Color.WHITE);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setAntiAlias(true);
        cursorPaint.setDither(true);

        cursorPaint.setStrokeCap(Paint.Cap.ROUND);
        cursorPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setLastMask(Bitmap bitmap) {
        lastMask = bitmap;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    /**
     * Dividing by the view scale stores the radius in view-local units: 160 at scale 2 stores 80,
     * which shows as 160 on screen. Results of 1 or less become 1.
     */
    public void setRadius(int radius) {
        brushRadius = radius / getScaleX();
        if (brushRadius <= 1) {
            brushRadius = 1;
        }
    }

    /**
     * Same conversion and lower bound as the int overload.
     */
    public void setRadius(float radius) {
        brushRadius = radius / getScaleX();
        if (brushRadius <= 1) {
            brushRadius = 1;
        }
    }


    // Rebuilds one path per stroke
    public synchronized void rebuildPaths() {
        if (paths == null) {
            paths = new ArrayList<>();
        }
        paths.clear();

        for (int i = 0; i < strokes.size(); i++) {
            List<StrokePoint> stroke = strokes.get(i);
            // Null or empty strokes still get an empty Path so later indices keep matching
            // strokes.
            if (stroke == null || stroke.size() == 0) {
                paths.add(new Path());
                continue;
            }
            StrokePoint firstPoint = stroke.get(0);
            // The extra point is written into the stroke list itself, so it stays in strokes and
            // in any MaskAction holding that list.
            if (stroke.size() == 1) {
                // a single point gets a second one so the stroke is drawn
                stroke.add(new StrokePoint(new PointF(firstPoint.point.x + 1, firstPoint.point.y + 1), firstPoint.radius, firstPoint.type));
            }
            Path path = new Path();
            path.moveTo(firstPoint.point.x, firstPoint.point.y);
            for (int j = 1; j < stroke.size(); j++) {
                StrokePoint point = stroke.get(j);
                path.lineTo(point.point.x, point.point.y);
            }
            paths.add(path);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // With bypassMask set, or touchMode 1, only the View's default drawing runs: no mask, no
        // strokes and no cursor.
        if (bypassMask) {
            super.onDraw(canvas);
            return;
        }

        if (touchMode == 1) {
            super.onDraw(canvas);
            return;
        }

        // The previous mask is stretched over the full view bounds and drawn first, so the strokes
        // are composited over it.
        if (lastMask != null && !lastMask.isRecycled()) {
            if (bitmapRect == null) {
                bitmapRect = new Rect(0, 0, getWidth(), getHeight());
            }
            strokePaint.setColor(Color.RED);
            strokePaint.setXfermode(drawXfermode);
            canvas.drawBitmap(lastMask, null, bitmapRect, strokePaint);
        }

        strokePaint.setStrokeWidth(brushRadius);

        // draw strokes
        for (int i = 0; i < strokes.size(); i++) {
            List<StrokePoint> stroke = strokes.get(i);
            if (stroke == null || stroke.size() == 0) {
                continue;
            }
            StrokePoint firstPoint = stroke.get(0);
            // Each stroke uses its first point's radius and type for its whole length, so a radius
            // or mode change during a stroke only affects the next stroke. Type 1 erases with
            // DST_OUT; any other type paints red with SRC_OVER.
            float radius = firstPoint.radius;
            strokePaint.setStrokeWidth(radius);
            boolean erase = firstPoint.type == 1;
            if (erase) {
                strokePaint.setXfermode(eraseXfermode);
            } else {
                strokePaint.setColor(Color.RED);
                strokePaint.setXfermode(drawXfermode);
            }

            if (i < paths.size()) {
                canvas.drawPath(paths.get(i), strokePaint);
            }
        }

        // Dividing by the view scale keeps the cursor outline about 3 screen pixels wide at any
        // zoom. The circle's radius is half the stroke width, so it outlines the brush tip.
        cursorPaint.setStrokeWidth(3 / getScaleX());
        if (touchPoint != null && showCursor) {
            canvas.drawCircle(touchPoint.x, touchPoint.y, brushRadius / 2, cursorPaint);
        }

        super.onDraw(canvas);
    }


    /**
     * Adds the stroke and a placeholder Path together so paths keeps one entry per stroke.
     */
    private void startStroke(PointF point) {
        currentStroke = new ArrayList<>(100);
        currentStroke.add(new StrokePoint(point, brushRadius, editType));
        strokes.add(currentStroke);

        paths.add(new Path());
    }

    /**
     * Rebuilds the current stroke's whole path and replaces the last entry of paths, which relies
     * on the current stroke being the last stroke. A MOVE with no current stroke starts one
     * instead.
     */
    private void extendStroke(PointF point) {
        if (currentStroke == null) {
            startStroke(point);
            return;
        }
        currentStroke.add(new StrokePoint(point, brushRadius, editType));
        Path path = new Path();
        StrokePoint firstPoint = currentStroke.get(0);
        path.moveTo(firstPoint.point.x, firstPoint.point.y);
        for (int j = 1; j < currentStroke.size(); j++) {
            StrokePoint point1 = currentStroke.get(j);
            path.lineTo(point1.point.x, point1.point.y);
        }
        // Removal fails only on an empty list; the error is logged and the new path is still
        // added.
        try {
            paths.remove(paths.size() - 1);
        } catch (Exception e) {
            LogUtils.logError("TouchMaskView", "moveToPoint: ", e);
        }
        paths.add(path);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view and gestures with three or more fingers are not consumed; exactly two
        // fingers go to onMultiTouch.
        if (!isEnabled()) {
            return false;
        }

        if (event.getPointerCount() > 2) {
            return false;
        }

        if (event.getPointerCount() == 2) {
            return onMultiTouch(event);
        }

        // A touchMode of 1 or 2 becomes 2 and anything else becomes 0; ACTION_DOWN then resets it
        // to 0 for a new stroke.
        if (touchMode == 1 || touchMode == 2) {
            touchMode = 2;
        } else {
            touchMode = 0;
        }

        PointF point = new PointF(event.getX(), event.getY());
        touchPoint = point;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // touchListener is called with no null check, so it must be set before touches arrive.
            case MotionEvent.ACTION_DOWN:
                touchMode = 0;
                startStroke(point);
                showCursor = true;
                touchListener.onTouchBegin(point, event);
                break;
            case MotionEvent.ACTION_MOVE:
                extendStroke(point);
                touchListener.onTouchMove(point, event);
                break;
            case MotionEvent.ACTION_UP:
                // A stroke becomes a history entry only if touchMode stayed 0. Otherwise it is
                // removed from strokes and never recorded.
                if (currentStroke.size() > 0 && touchMode == 0) {
                    commitStroke();
                } else {
                    strokes.remove(currentStroke);
                }
                touchListener.onTouchEnd(point, event);
                break;
            default:
                break;
        }

        // Rebuilding all paths after each event keeps paths aligned with strokes after the removal
        // above.
        rebuildPaths();
        invalidate();

        return true;
    }


    public void pushHistory(MaskAction action) {
        undoStack.push(action);
        // A new edit discards the redo branch, so redo never replays onto a different history. The
        // listener is told whether undo and redo are each available.
        redoStack.clear();
        if (historyListener != null) {
            historyListener.onUpdate(!undoStack.isEmpty(), !redoStack.isEmpty());
        }
    }

    public void commitStroke() {
        // The before and after values match because drawing a stroke leaves the brush unchanged.
        // The list is held by reference so undo removes that stroke.
        MaskAction action = new MaskAction(currentStroke, brushRadius, brushRadius, editType, editType);
        pushHistory(action);
    }

    /**
     * Moves the top action to the redo stack and reports availability; returns null when nothing
     * can be undone.
     */
    private MaskAction popUndo() {
        if (undoStack.isEmpty()) {
            return null;
        }
        MaskAction action = undoStack.pop();
        redoStack.push(action);
        if (historyListener != null) {
            historyListener.onUpdate(!undoStack.isEmpty(), !redoStack.isEmpty());
        }
        return action;
    }

    /**
     * Mirror of popUndo, moving the action back onto the undo stack.
     */
    private MaskAction popRedo() {
        if (redoStack.isEmpty()) {
            return null;
        }
        MaskAction action = redoStack.pop();
        undoStack.push(action);
        if (historyListener != null) {
            historyListener.onUpdate(!undoStack.isEmpty(), !redoStack.isEmpty());
        }
        return action;
    }

    /**
     * Restores the settings from before the action and removes the first stroke equal to its list.
     * Returns the action, or null if nothing was undone.
     */
    public MaskAction undo() {
        MaskAction action = popUndo();
        if (action != null) {
            editType = action.typeBefore;
            brushRadius = action.radiusBefore;
            if (action.stroke != null) {
                strokes.remove(action.stroke);
            }

            rebuildPaths();
            invalidate();
        }
        return action;
    }

    /**
     * Re-applies the after values and appends the stroke at the end of strokes, so it draws above
     * the others.
     */
    public MaskAction redo() {
        MaskAction action = popRedo();
        if (action != null) {
            editType = action.typeAfter;
            brushRadius = action.radiusAfter;
            if (action.stroke != null) {
                strokes.add(action.stroke);
            }

            rebuildPaths();
            invalidate();
        }
        return action;
    }

    /**
     * Reached only with exactly two pointers.
     */
    boolean onMultiTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // A second finger cancels the stroke in progress: it is removed from strokes and
            // emptied, the cursor is hidden, and the pinch start is recorded.
            case MotionEvent.ACTION_POINTER_DOWN:
                strokes.remove(currentStroke);

                PointF point1 = new PointF(event.getX(0), event.getY(0));
                PointF point2 = new PointF(event.getX(1), event.getY(1));
                pinchStartDistance = distance(point1, point2);
                pinchCenter = new PointF((point1.x + point2.x) / 2, (point1.y + point2.y) / 2);

                touchPoint = null;
                currentStroke.clear();

                touchListener.onTouchCancel(null, event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // On release the view is clamped to cover its bounds before the listener hears
                // that the transform ended.
                clampToBounds();
                touchListener.onTransformEnd(null, event);
                break;
            case MotionEvent.ACTION_MOVE:
                PointF p1 = new PointF(event.getX(0), event.getY(0));
                PointF p2 = new PointF(event.getX(1), event.getY(1));

                // The start distance and center stay fixed from POINTER_DOWN, so every move adds
                // the whole offset since then. With width 1000, start 200 and now 300, 0.1 is
                // added to the current scale, and the midpoint's shift is likewise added to the
                // current translation.
                double distancePinch = distance(p1, p2);
                float distanceRatio = (float) ((distancePinch - pinchStartDistance) / getWidth());

                setScale(getScaleX() + distanceRatio);

                PointF newPinchCenter = new PointF((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
                float dx = newPinchCenter.x - pinchCenter.x;
                float dy = newPinchCenter.y - pinchCenter.y;

                setTranslation(getTranslationX() + dx, getTranslationY() + dy);

                touchListener.onTransformChanged(null, event);
                break;
        }

        rebuildPaths();
        invalidate();

        return true;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding the view ends any active touch for the listener, which gets a null point and a
        // null event.
        if (visibility == INVISIBLE || visibility == GONE) {
            if (touchListener != null) {
                touchListener.onTouchEnd(null, null);
            }
        }
    }

    private double distance(PointF pt1, PointF pt2) {
        float dx = pt1.x - pt2.x;
        float dy = pt1.y - pt2.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    public void setScale(float scale) {
        // Scale is clamped between 0.7 and 7. The brush's screen radius is taken at the old scale
        // and converted back at the new one: local 80 at scale 2 is 160 on screen, so at scale 4
        // it becomes 40.
        scale = Math.min(Math.max(.7f, scale), 7f);
        float radius = brushRadius * getScaleX();
        setScaleX(scale);
        setScaleY(scale);
        setRadius(radius);
    }

    public void setTranslation(float x, float y) {
        setTranslationX(x);
        setTranslationY(y);
    }

    // Keeps the scaled view covering its own bounds
    private void clampToBounds() {
        // Zoom below 1 is undone on release.
        float scale = getScaleX();
        if (scale < 1) {
            setScale(1);
            scale = 1;
        }

        int width = getWidth();
        int height = getHeight();
        float dx = getTranslationX();
        float dy = getTranslationY();

        // Models scaling about the view center followed by the translation, then maps the top-left
        // and bottom-right corners.
        transformMatrix.reset();
        transformMatrix.postScale(scale, scale, width / 2f, height / 2f);
        transformMatrix.postTranslate(dx, dy);

        float[] src = new float[]{0, 0, width, height};
        transformMatrix.mapPoints(src);
        // An edge pulled inside the bounds is pushed back out. With width 1000, scale 2 and
        // translation 600, the left edge lands at 100, so the translation becomes 500.
        if (src[0] > 0) {
            setTranslationX(dx - src[0]);
        }
        if (src[1] > 0) {
            setTranslationY(dy - src[1]);
        }
        if (src[2] < width) {
            setTranslationX(dx + width - src[2]);
        }
        if (src[3] < height) {
            setTranslationY(dy + height - src[3]);
        }
    }
}
