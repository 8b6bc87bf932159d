/*
 * Renders animated text as a custom view: text items (paired fill and outline paints), shape
 * paints and decoded pictures are filled from an HTTextAnimItem by applyAnimItem, then drawn
 * through protected helpers. Each draw first scales the canvas around the view centre by fitScale
 * and any extraScale, so content sized for the content box fits the canvas. Frame numbers turn
 * into microsecond durations at 60 frames per second from getTotalFrame, which is 1 here. Items
 * with id below 35 also go through layoutText, which resets the first text item to 40sp and
 * derives textBounds, the box that sizing then uses. The centre point, fitScale and textBounds are
 * shared by layout, sizing and drawing, so applyAnimItem should run before the first draw that
 * needs textBounds.
 */
package prilaren.com.pack.animtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.prilaren.textedit.color.HTTextColorManager;
import com.prilaren.textedit.font.HTTextFontHelper;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTPicItem;
import com.prilaren.textedit.text.data.HTShapeItem;
import com.prilaren.textedit.text.data.HTTextItem;
import com.prilaren.texteditassist.bitmap.BitmapUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the drawable state (text items, shape paints, pictures) plus the sizing state (centre,
 * fitScale, textBounds) that onDraw and getRealFitRect read.
 */
public class AnimateTextView extends View {
    private static final String TAG = AnimateTextView.class.getSimpleName();
    /**
     * 为 true 时，绘制时固定显示 keepFrame 帧
     */
    public boolean autoKeepFrame;
    /**
     * Stays -1 until setKeepFrame runs; setKeepFrame turns -1 into half of getTotalFrame.
     */
    private int keepFrame = -1;
    protected float viewHeight;
    protected float viewWidth;
    protected long baseDuration = 4000L;
    /**
     * Null means onDraw applies no second scale; set only through resizeWithScale.
     */
    private Float extraScale = null;
    public TextItem[] textItems = null;
    public ShapePaint[] shapeItems = null;
    public HTTextAnimItem animItem;
    protected boolean keepAspect = true;
    private FitRectListener fitRectListener;
    protected Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /**
     * True only while drawFromCanvas runs with cache set, making onDraw reuse the last fitScale
     * instead of computing it from that canvas.
     */
    private boolean drawnFromCanvas;
    /**
     * Pivot for every canvas scale and centre of the fit rect; updateCenter overwrites it from the
     * view size once width and height are nonzero.
     */
    protected PointF center = new PointF();
    /**
     * Set by layoutText for old-version items; getAnimateMaxWidth and getAnimateMaxHeight read it
     * in that case.
     */
    protected RectF textBounds;
    protected PointF textOrigin;
    /**
     * picPaths, picBitmaps and picRects are parallel arrays indexed by the position of the picture
     * in animItem.picItems.
     */
    protected String[] picPaths;
    protected Bitmap[] picBitmaps;
    protected Rect[] picRects;
    protected LayoutListener layoutListener;

    protected Bitmap mainBitmap;
    /** The current picture of a frame sequence, kept between draws. */
    protected Bitmap frameBitmap;
    protected float progress;
    protected int currentFrame = 0;
    protected boolean reversePlay = false;
    /**
     * Turns on anti-aliasing and bitmap filtering for everything drawn on the canvas it is set on.
     */
    private final PaintFlagsDrawFilter drawFilter =
            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Last computed fit scale; both onDraw and getRealFitRect write it.
     */
    protected float fitScale = 1.0f;
    /**
     * True until the first onDraw, which measures the text once and notifies layoutListener.
     */
    private boolean needsLayout = true;
    protected float ratio = 0.8f;

    /** -------------------- 构造与生命周期 -------------------- */

    public AnimateTextView(Context context) {
        super(context);
        initView();
    }

    public AnimateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * With animItem still null at construction, isOldVersion is false and the direct layoutText
     * call returns at once; the posted call runs on a later loop pass, after an animItem may have
     * been applied.
     */
    private void initView() {
        progress = 0;
        layoutText();
        post(this::layoutText);
        // Software layer: this view is rendered in software rather than by the hardware pipeline.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /** -------------------- 尺寸与布局 -------------------- */

    /**
     * 外部让其resize的接口
     */
    public void resizeToRect(RectF realFitRect) {
        // A zero or negative width or height leaves every size and the centre unchanged.
        if (realFitRect.width() <= 0 || realFitRect.height() <= 0) {
            return;
        }

        viewWidth = realFitRect.width();
        viewHeight = realFitRect.height();

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            // Layout params take the size truncated to whole pixels, e.g. 300.7 becomes 300.
            layoutParams.width = (int) realFitRect.width();
            layoutParams.height = (int) realFitRect.height();
            setLayoutParams(layoutParams);
        }

        // The centre is set from the rect at once so that measuring and the posted layout see the
        // new size before the view is remeasured; updateCenter replaces it later from the real
        // view size.
        center.x = viewWidth / 2f;
        center.y = viewHeight / 2f;
        updateTextMetrics();
        // Posted so the layout runs after the new layout params have been applied.
        post(this::layoutText);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    /**
     * The extra scale stays in effect for all later draws until it is replaced; null removes it.
     */
    public void resizeWithScale(RectF realFitRect, Float extraScale) {
        this.extraScale = extraScale;
        resizeToRect(realFitRect);
    }

    public void setListener(FitRectListener fitRectListener) {
        this.fitRectListener = fitRectListener;
    }

    /**
     * Decodes each picture of animItem into picBitmaps and records its full source rect in
     * picRects, recycling whatever bitmap the slot held before. Returns early when there is no
     * item or no pictures, leaving the arrays as they were.
     */
    protected void loadPics() {

        if (animItem == null || animItem.picItems == null
                || animItem.picItems.isEmpty()
        ) {
            return;
        }

        List<HTPicItem> picItems = animItem.picItems;

        // The arrays are sized from the item count and grow, keeping their entries, when a later
        // item has more pictures.
        if (picBitmaps == null) {
            picBitmaps = new Bitmap[picItems.size()];
        } else if (picBitmaps.length < picItems.size()) {
            picBitmaps = Arrays.copyOf(picBitmaps, picItems.size());
        }

        if (picPaths == null) {
            picPaths = new String[picItems.size()];
        } else if (picPaths.length < picItems.size()) {
            picPaths = Arrays.copyOf(picPaths, picItems.size());
        }

        if (picRects == null) {
            picRects = new Rect[picItems.size()];
        } else if (picRects.length < picItems.size()) {
            picRects = Arrays.copyOf(picRects, picItems.size());
        }

        for (int i = 0; i < picItems.size(); i++) {
            HTPicItem htPicItem = picItems.get(i);

            String picPath = null;
            // A user picture is read from its own path; otherwise the default picture name is
            // used.
            if (htPicItem.isUserPic) {
                picPath = htPicItem.userPic;
            } else {
                picPath = htPicItem.defaultPic;
            }

            // A null path leaves the slot untouched, and a path equal to the one stored in
            // picPaths for that slot counts as already loaded.
            if (picPath == null || picPath.equals(picPaths[i])) {
                continue;
            }
            
            // The old bitmap is recycled before decoding so that two copies are not held at once.
            if (BitmapUtil.isAvailable(picBitmaps[i])) {
                picBitmaps[i].recycle();
            }

            if (htPicItem.isUserPic) {
                picBitmaps[i] = BitmapFactory.decodeFile(picPath);
            } else {
                // Default pictures are read through BitmapUtil with the folder prefix added to the
                // stored name.
                picBitmaps[i] = BitmapUtil.decodeFileStream("textedit/animExtraPicture/" + picPath);
            }

            // A failed decode leaves the slot null, so isPicLoaded reports false and drawing skips
            // it; the old rect is not reset.
            if (picBitmaps[i] == null) {
                continue;
            }

            if (picRects[i] == null) {
                picRects[i] = new Rect();
            }

            // The source rect covers the whole bitmap, so drawPic scales the entire picture into
            // the target, e.g. a 200x100 picture into a 50x50 target is squeezed to fit.
            picRects[i].set(
                    0,
                    0,
                    picBitmaps[i].getWidth(),
                    picBitmaps[i].getHeight()
            );
        }
    }

    /**
     * False for an index outside the array, an empty slot or a recycled bitmap, so the draw
     * helpers can take any index.
     */
    protected boolean isPicLoaded(int index) {
        return picBitmaps != null
                && index >= 0 && index < picBitmaps.length
                && picBitmaps[index] != null
                && !picBitmaps[index].isRecycled();
    }

    protected void drawPic(Canvas canvas, int index, RectF targetRect, Paint paint) {
        if (!isPicLoaded(index)) return;
        // Draws the whole picture, using the rect from loadPics.
        drawBitmapSafe(canvas, picBitmaps[index], picRects[index], targetRect, paint);
    }

    /**
     * Same as drawPic, but with a source rect given by the caller to draw only part of the
     * picture.
     */
    protected void drawPicInRect(Canvas canvas, int index, Rect srcRect, RectF targetRect, Paint paint) {
        if (!isPicLoaded(index)) return;
        drawBitmapSafe(canvas, picBitmaps[index], srcRect, targetRect, paint);
    }

    /**
     * Skips a missing canvas, an unusable bitmap or a missing target; a null source rect makes
     * Canvas draw the whole bitmap.
     */
    private void drawBitmapSafe(Canvas canvas, Bitmap bitmap, Rect srcRect, RectF targetRect, Paint paint) {
        if (canvas == null || !BitmapUtil.isAvailable(bitmap) || targetRect == null) {
            return;
        }
        canvas.drawBitmap(bitmap, srcRect, targetRect, paint);
    }

    /**
     * Recycles and empties every picture slot and the main bitmap, and drops the textures of all
     * text and shape items; the arrays keep their length and picPaths keeps its entries.
     */
    public void releaseResources() {
        if (picBitmaps != null) {
            for (int i = 0; i < picBitmaps.length; i++) {
                if (picBitmaps[i] != null && !picBitmaps[i].isRecycled()) {
                    picBitmaps[i].recycle();
                }
                picBitmaps[i] = null;
            }
        }

        if (BitmapUtil.isAvailable(mainBitmap)) {
            mainBitmap.recycle();
        }
        mainBitmap = null;

        if (textItems != null) {
            for (TextItem ti : textItems) {
                // clearTexture also resets each textureId to -1 and removes the fill shader.
                ti.clearTexture();
            }
        }

        if (shapeItems != null) {
            for (ShapePaint sp : shapeItems) {
                sp.clearTexture();
            }
        }
    }

    protected void layoutText() {
        // Only items with id below 35 are laid out here; for others the method does nothing.
        if (!isOldVersion()) {
            return;
        }
        // 40sp in pixels, e.g. 120px when the scaled density is 3.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics());
        if (textItems == null) {
            // A default item has base size 0, so its lineSpacing is 0.
            textItems = new TextItem[]{new TextItem(0f)};
        }

        // 应用默认字号/字距
        textItems[0].setTextSize(size);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Letter spacing is in ems: 120px gives 120 / 1500 = 0.08em. Paint.setLetterSpacing
            // exists from API 21, hence the SDK check.
            textItems[0].setLetterSpacing(size / 1500f);
        }

        // 确保中心点就绪（View 尺寸可能尚未测量/回调）
        updateCenter(null);

        // 按对齐计算文本原点和文本框（估算）
        int width = (int) measureItemWidth(textItems[0]);
        StaticLayout staticLayout = new StaticLayout(
                textItems[0].text, textItems[0].fillPaint, width, alignment, 1f, 0f, false);
        // Height spans from the top of the first line to the bottom of the last.
        int height = staticLayout.getLineBottom(staticLayout.getLineCount() - 1) - staticLayout.getLineTop(0);
        float left = Integer.MAX_VALUE;
        float rightestLine = 0;
        for (int i = 0; i < staticLayout.getLineCount(); i++) {
            if (staticLayout.getLineLeft(i) < left) {
                left = staticLayout.getLineLeft(i);
            }
            if (staticLayout.getLineRight(i) > rightestLine) {
                rightestLine = staticLayout.getLineRight(i);
            }
        }
        // Centres the layout box on the view: centre (500, 300), width 400 and height 100 give
        // origin (300, 250) and bounds from x 300 to 700.
        textOrigin = new PointF(center.x - width / 2f, center.y - height / 2f);
        textBounds = new RectF(textOrigin.x,
                textOrigin.y + staticLayout.getLineTop(0),
                textOrigin.x + width,
                textOrigin.y + staticLayout.getLineBottom(staticLayout.getLineCount() - 1));

        // Hook for an override to read the finished layout before the redraw.
        onLayoutText(staticLayout);
        invalidate();
    }

    /** -------------------- 帧控制 -------------------- */

    // Return the current animation frame.
    public int getCurrentFrame() {
        return currentFrame;
    }

    // Set the animation frame.
    public void setCurrentFrame(int frame) {
        // Wraps the frame into 0 to total-1 with Java's remainder, so a negative frame stays
        // negative. With reversePlay, frames past the midpoint fold back: total 100, frame 130
        // becomes 30, and frame 70 also becomes 30. With the base total of 1, every frame becomes
        // 0.
        currentFrame = frame;
        currentFrame %= getTotalFrame();
        if (reversePlay) {
            if (currentFrame > getTotalFrame() / 2) {
                currentFrame = getTotalFrame() - currentFrame;
            }
        }
    }

    // Get the stationary frame of the express animation.
    public int getStillFrame() {
        return keepFrame;
    }

    // Set the animation time (in microseconds).
    public void setCurrentTime(long time) {
        // The time wraps at one duration and then maps onto frames: 240 frames give 4,000,000µs,
        // so 5,000,000µs wraps to 1,000,000 and becomes frame 60. A duration of 0 would make the
        // long remainder throw ArithmeticException.
        time %= getDuration();
        setCurrentFrame((int) (((float) time / (float) getDuration()) * getTotalFrame()));
    }

    // Return the total duration (in microseconds)
    public long getDuration() {
        // 60 frames per second in microseconds: 240 frames become 4,000,000µs, and the base total
        // of 1 gives 16,666µs.
        return (long) (getTotalFrame() / 60f * 1000f * 1000f);
    }

    // Return the duration of the entrance animation (in microseconds).
    public long getInDuration() {
        // Frames up to the still frame; a still frame still at -1 gives a negative result.
        return (long) (getStillFrame() / 60f * 1000f * 1000f);
    }

    // Return the duration of the exit animation (in microseconds).
    public long getOutDuration() {
        // Frames from the still frame to the end, at the same 60 frames per second.
        return (long) ((getTotalFrame() - getStillFrame()) / 60f * 1000f * 1000f);
    }

    // Return the current frame mapped onto a timeline of 4000 per 240 frames.
    protected long getNewVersionLocalTime() {
        // Float arithmetic before the cast: frame 60 gives 1000 and frame 120 gives 2000.
        return (long) ((currentFrame / 240f) * 4000);
    }

    protected boolean isOldVersion() {
        // Needs an applied animItem; applyAnimItem's check of id <= 34 selects the same items,
        // since ids are ints.
        return animItem != null && animItem.id < 35;
    }

    /** -------------------- 画布布局 -------------------- */

    /**
     * 按 View 尺寸更新中心点
     */
    protected void updateCenter(Canvas canvas) {
        // The canvas is not used; while the view has no size yet, the centre keeps its earlier
        // value, such as the one set by resizeToRect.
        if (getWidth() != 0 && getHeight() != 0) {
            center.set(getWidth() / 2f, getHeight() / 2f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        updateCenter(canvas);

        // Applied before scaling so that all later drawing on this canvas gets smoothing.
        canvas.setDrawFilter(drawFilter);

        // master scale
        if (!drawnFromCanvas) {
            fitScale = computeFitScale(canvas);
        }
        // The fit scale is applied first and the extra scale multiplies it, both about the same
        // centre: fitScale 2 with extraScale 0.5 gives a net 1.
        canvas.scale(fitScale, fitScale, center.x, center.y);
        // extra scale
        if (extraScale != null) {
            canvas.scale(extraScale, extraScale, center.x, center.y);
        }

        if (autoKeepFrame) {
            // Pins the frame to keepFrame on every draw, overriding any frame set from outside.
            setCurrentFrame(keepFrame);
        }

        if (fitRectListener != null) {
            // getRealFitRect calls invalidate, so while this listener is set each draw requests
            // another.
            fitRectListener.onFitRectChanged(getRealFitRect());
        }

        if (needsLayout) {
            updateTextMetrics();
            needsLayout = false;
            if (layoutListener != null) {
                // Posted so the listener runs after this draw finishes, with the rect as measured
                // at that time.
                post(() -> layoutListener.onLayout(this, getRealFitRect()));
            }
        }
    }

    /**
     * Refreshes each text item's widest line and block height; resizeToRect, onDraw and
     * applyAnimItem call it after sizes or text change.
     */
    protected void updateTextMetrics() {
        if (textItems != null) {
            for (TextItem textItem : textItems) {
                textItem.measureBlock();
            }
        }
    }

    /**
     * Scale that fits the content box into the canvas, or into the view when canvas is null,
     * taking the smaller of the two axis ratios. Old-version items add 100px to both content
     * sizes. Example: a 1000x600 view with textBounds 400 wide and 100 high gives 1000 / 500 = 2
     * and 600 / 200 = 3, so 2. For newer items on a canvas of the view's own size, both ratios are
     * 1. Division by a zero size gives Infinity or NaN, not an exception.
     */
    private float computeFitScale(Canvas canvas) {
        float width = isOldVersion() ? getAnimateMaxWidth() + 100 : getAnimateMaxWidth();
        width = canvas == null ? (getWidth() / width) : (canvas.getWidth() / width);

        float height;
        if (canvas == null) {
            // The fit rect is centred on center, so twice the larger half-height is simply the
            // content height.
            height = getHeight() / (Math.max(
                            Math.abs(getFitRect().bottom - center.y),
                            Math.abs(getFitRect().top - center.y)) * 2f
                            + (isOldVersion() ? 100f : 0f)
            );
        } else {
            height = canvas.getHeight() / (Math.max(
                    Math.abs(getFitRect().bottom - center.y),
                    Math.abs(getFitRect().top - center.y)) * 2f
                            + (isOldVersion() ? 100f : 0f)
            );
        }

        return Math.min(width, height);
    }


    /**
     * Old-version items use the measured text bounds; others use the whole view width.
     */
    protected float getAnimateMaxWidth() {
        if (isOldVersion()) {
            return (textBounds.width());
        } else {
            return getWidth();
        }
    }

    protected float getAnimateMaxHeight() {
        if (isOldVersion()) {
            return (textBounds.height());
        } else {
            return getHeight();
        }
    }

    /**
     * The content box centred on the current centre; its size follows isOldVersion as the two
     * getters do.
     */
    protected RectF getFitRect() {
        updateCenter(null);
        return new RectF(
                (center.x - getAnimateMaxWidth() / 2),
                (center.y - getAnimateMaxHeight() / 2),
                (center.x + getAnimateMaxWidth() / 2),
                (center.y + getAnimateMaxHeight() / 2)
        );
    }

    /**
     * Returns the content box as it looks after fit scaling, centred on the view, and stores the
     * scale in fitScale computed from the view size rather than a canvas. Example: a newer item in
     * a 1000x600 view has fitScale 1 and gives (0, 0, 1000, 600). Old-version items get 50px more
     * on each side, 100 in all per axis.
     */
    public RectF getRealFitRect() {
        invalidate();
        RectF rect = getFitRect();
        updateCenter(null);
        fitScale = computeFitScale(null);
        float l = Math.abs(center.x - rect.left) * fitScale;
        float r = Math.abs(center.x - rect.right) * fitScale;
        float t = Math.abs(center.y - rect.top) * fitScale;
        float b = Math.abs(center.y - rect.bottom) * fitScale;

        if (!isOldVersion()) {
            return new RectF(
                    center.x - l,
                    center.y - t,
                    center.x + r,
                    center.y + b
            );
        } else {
            return new RectF(
                    center.x - l - 50,
                    center.y - t - 50,
                    center.x + r + 50,
                    center.y + b + 50
            );
        }
    }

    /** -------------------- 工具方法（静态） -------------------- */

    // 统计分隔符个数
    protected static int countSeparators(String str, char sep) {

        // Counts by cutting the string after each separator found: "a\nb\n" gives 2. A null string
        // throws NullPointerException.
        int count = 0;
        String left = str;
        while (left.indexOf(sep) != -1) {
            count++;
            left = left.substring(left.indexOf(sep) + 1);
        }
        return count;
    }

    // 按分隔符拆分
    protected static String[] splitLines(String str, char sep) {
        // Always one more entry than separators, so a trailing separator yields a final empty
        // line: "a\nb\n" gives ["a", "b", ""], and "" gives [""].
        int count = countSeparators(str, sep) + 1;
        String[] rt = new String[count];
        Arrays.fill(rt, "");
        String left = str;
        int i = 0;
        while (left.indexOf(sep) != -1) {
            rt[i] = left.substring(0, left.indexOf(sep));
            left = left.substring(left.indexOf(sep) + 1);
            i++;
        }
        if (i < rt.length) {
            rt[i] = left;
        }
        return rt;
    }

    protected static float maxLineWidth(String[] lines, Paint paint) {
        // Returns -1 for a null array; lines that are all empty give 0.
        float maxWidth = -1f;
        int i;
        float temp;
        if (lines != null) {
            for (i = 0; i < lines.length; i++) {
                temp = paint.measureText(lines[i], 0, lines[i].length());
                if (temp > maxWidth) {
                    maxWidth = temp;
                }
            }
        }
        return maxWidth;
    }

    /**
     * Width of the widest line of the item's text, measured with its fill paint.
     */
    protected static float measureItemWidth(TextItem item) {
        String[] lines = splitLines(item.text, '\n');
        return maxLineWidth(lines, item.fillPaint);
    }

    /**
     * Height of the tight glyph bounds, so it depends on the characters: a line with descenders is
     * taller than one without. A null string gives -1.
     */
    protected static int textHeight(String str, Paint paint) {

        if (str == null) {
            return -1;
        }
        Rect bounds = new Rect();
        paint.getTextBounds(str, 0, str.length(), bounds);
        return bounds.height();
    }

    protected static int lineHeight(Paint paint) {
        // Uses the bounds of "A" as a fixed line height that is the same for every line and has no
        // descender.
        return textHeight("A", paint);
    }

    // textheight + gap
    protected static float measureLines(String line, char separator, float gap, Paint paint, boolean fixedLayout) {
        String[] lines = splitLines(line, separator);
        return measureLinesWithGap(lines, gap, paint, fixedLayout);
    }

    // textheight + gap
    protected static float measureLinesWithGap(String[] lines, float gap, Paint paint, boolean fixedLayout) {
        return measureTextBlock(lines, new float[] { gap }, paint, fixedLayout);
    }

    /**
     * Total height is the first line plus, for each further line, one gap and its height; gaps
     * repeat in order and null gaps count as 0. Example with line height 30: three lines with gaps
     * {10} give 30 + 40 + 40 = 110, and with gaps {10, 20} give 30 + 40 + 50 = 120.
     */
    protected static float measureTextBlock(String[] lines, float[] gaps, Paint paint, boolean fixedLayout) {
        float total = fixedLayout ? lineHeight(paint) : textHeight(lines[0], paint);
        int gapIndex = 0;
        for (int i = 1; i < lines.length; i++) {
            float gap = gaps == null ? 0f : gaps[gapIndex++ % gaps.length];
            total += gap + (fixedLayout ? lineHeight(paint) : textHeight(lines[i], paint));
        }
        return total;
    }

    protected static float measureItemLines(TextItem textItem, char separator, boolean fixedLayout) {
        String[] lines = splitLines(textItem.text, separator);
        Paint paint = textItem.fillPaint;
        // The item's own lineSpacing is the only gap, used between each pair of lines.
        float[] defaultGaps = { textItem.lineSpacing };
        return measureTextBlock(lines, defaultGaps, paint, fixedLayout);
    }



    /**
     * Draws the item's lines as a block centred vertically on y; each baseline sits one fixed line
     * height below the top of its slot. Example: y 300, two lines of height 30 and gap 10 give a
     * block of 70, a start of 265 and baselines at 295 and 335. x is passed unchanged, so
     * horizontal placement follows the paints' text align.
     */
    protected void drawItemLines(Canvas canvas, TextItem item, char separator, float x, float y, float[] gaps) {
        if (item == null || !item.visible) {
            return;
        }
        String[] lines = splitLines(item.text, separator);
        Paint fillPaint = item.fillPaint;
        Paint strokePaint = item.strokePaint;

        float blockHeight = measureTextBlock(lines, gaps, fillPaint, true);
        float startY = y - blockHeight / 2f;

        int gapIndex = 0;
        float lineHeight = lineHeight(fillPaint);
        for (int i = 0; i < lines.length; i++) {
            float y2 = startY + lineHeight;
            float x2 = x + 0;
            // The outline is drawn after the fill, so it sits on top.
            drawOutlinedText(canvas, lines[i], x2, y2, fillPaint, strokePaint);

            float gap = 0f;
            if (gaps != null) {
                gap = gaps[gapIndex % gaps.length];
                gapIndex++;
            }

            startY += lineHeight + gap;
        }
    }

    protected void drawItemLinesGap(Canvas canvas, TextItem item, char separator, float x, float y, float gap) {
        // Same as drawItemLines with one gap repeated between all lines.
        drawItemLines(canvas, item, separator, x, y, new float[] { gap });
    }

    protected void drawTextItem(Canvas canvas, float x, float y, int idx) {
        // An index outside textItems draws nothing.
        if (textItems == null || idx < 0 || idx >= textItems.length) {
            return;
        }
        TextItem item = textItems[idx];
        drawItemLines(canvas, item, '\n', x, y, new float[] { item.lineSpacing });
    }

    protected void drawOutlinedText(
            Canvas canvas, String content, float x, float y, Paint fillPaint, Paint strokePaint) {
        canvas.drawText(content, x, y, fillPaint);
        // The outline is drawn only when the stroke paint exists and has nonzero width.
        if (strokePaint != null && strokePaint.getStrokeWidth() != 0) {
            canvas.drawText(content, x, y, strokePaint);
        }
    }

    protected void drawStyledText(Canvas canvas, String content, float x, float y, TextItem item) {
        if (item == null || !item.visible) {
            return;
        }
        drawOutlinedText(canvas, content, x, y, item.fillPaint, item.strokePaint);
    }

    /**
     * Draws along the path with the same fill-then-outline order and the same visibility check as
     * drawStyledText.
     */
    protected void drawStyledTextOnPath(
            Canvas canvas, String content, Path path, float hOffset, float vOffset, TextItem item) {
        if (item == null || !item.visible) {
            return;
        }
        canvas.drawTextOnPath(content, path, hOffset, vOffset, item.fillPaint);
        if (item.strokePaint != null && item.strokePaint.getStrokeWidth() != 0) {
            canvas.drawTextOnPath(content, path, hOffset, vOffset, item.strokePaint);
        }
    }

    // 图形绘制
    private boolean isShapeVisible(int index) {
        // Every shape draw helper checks here: the index must be in range and the shape visible.
        return shapeItems != null && index >= 0 && index < shapeItems.length && shapeItems[index].visible;
    }

    protected void drawShapeRect(Canvas canvas, RectF rect, int index) {
        if (rect == null) {
            return;
        }
        // Each shape helper draws with the ShapePaint itself, so its colour, texture shader and
        // antialiasing apply.
        drawShapeRectAt(canvas, rect.left, rect.top, rect.right, rect.bottom, index);
    }

    protected void drawShapeRectAt(
            Canvas canvas, float left, float top, float right, float bottom, int index) {
        if (canvas == null || !isShapeVisible(index)) {
            return;
        }
        canvas.drawRect(left, top, right, bottom, shapeItems[index]);
    }

    protected void drawShapeRoundRect(
            Canvas canvas, RectF rect, float rx, float ry, int index) {
        if (rect == null) {
            return;
        }
        drawShapeRoundRectAt(canvas, rect.left, rect.top, rect.right, rect.bottom, rx, ry, index);
    }

    protected void drawShapeRoundRectAt(
            Canvas canvas, float left, float top, float right, float bottom, float rx, float ry, int index) {
        if (canvas == null || !isShapeVisible(index)) {
            return;
        }
        canvas.drawRoundRect(left, top, right, bottom, rx, ry, shapeItems[index]);
    }

    protected void drawShapePath(Canvas canvas, Path path, int index) {
        if (canvas == null || path == null || !isShapeVisible(index)) {
            return;
        }
        canvas.drawPath(path, shapeItems[index]);
    }

    protected void drawShapeCircle(Canvas canvas, float cx, float cy, float radius, int index) {
        if (canvas == null || !isShapeVisible(index)) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, shapeItems[index]);
    }

    protected void drawShapeLine(
            Canvas canvas, float startX, float startY, float stopX, float stopY, int index) {
        if (canvas == null || !isShapeVisible(index)) {
            return;
        }
        canvas.drawLine(startX, startY, stopX, stopY, shapeItems[index]);
    }

    protected void drawShapeArc(
            Canvas canvas, RectF oval, float startAngle, float sweepAngle, boolean useCenter, int index) {
        if (oval == null) {
            return;
        }
        drawShapeArcAt(canvas, oval.left, oval.top, oval.right, oval.bottom, startAngle, sweepAngle, useCenter, index);
    }

    protected void drawShapeArcAt(
            Canvas canvas, float left, float top, float right, float bottom,
            float startAngle, float sweepAngle, boolean useCenter, int index) {
        if (canvas == null || !isShapeVisible(index)) {
            return;
        }
        canvas.drawArc(left, top, right, bottom, startAngle, sweepAngle, useCenter, shapeItems[index]);
    }

    protected void drawShapeText(Canvas canvas, String text, float x, float y, int index) {
        // A null or empty string draws nothing.
        if (canvas == null || TextUtils.isEmpty(text) || !isShapeVisible(index)) {
            return;
        }
        canvas.drawText(text, x, y, shapeItems[index]);
    }

    /**
     * The shape's paint is used for the bitmap draw, so its alpha and shader settings apply to the
     * picture; a hidden shape hides the picture too.
     */
    protected void drawPicWithShape(Canvas canvas, int index, RectF targetRect, int shapeIndex) {
        if (canvas == null || !isShapeVisible(shapeIndex)) {
            return;
        }
        drawPic(canvas, index, targetRect, shapeItems[shapeIndex]);
    }

    protected void drawPicRectWithShape(
            Canvas canvas, int index, Rect srcRect, RectF targetRect, int shapeIndex) {
        if (canvas == null || !isShapeVisible(shapeIndex)) {
            return;
        }
        drawPicInRect(canvas, index, srcRect, targetRect, shapeItems[shapeIndex]);
    }


    /** -------------------- 样式/动效设置 -------------------- */

    /**
     * @param item      动画Item类
     * @param fontFlag  typeface设置Flag，为 2、0 或 -1 时按文字项的 fontId 设置 typeface
     * @param isAnimate 为 true 时刷新绘制
     */
    public void applyAnimItem(
            HTTextAnimItem item,
            int fontFlag, int textColorFlag,
            int textShapeColorFlag,
            boolean isAnimate, int colorDisplayIndex
    ) {
        // A null item changes nothing and leaves the previous animItem.
        if (item == null) {
            return;
        }
        // Stored first because layoutText and isOldVersion read animItem.
        this.animItem = item;

        if (animItem.keepPageFrame != null && animItem.keepPageFrame.length > 0) {
            // Only the first entry is used as the still frame; -1 becomes half the total frame
            // count.
            setKeepFrame(animItem.keepPageFrame[0]);
        }

        // 初始化文字
        for (int i = 0; i < item.textItems.size(); i++) {
            // Entries beyond the existing textItems array are skipped; this method only fills
            // items already present.
            if (textItems == null || textItems.length <= i) {
                continue;
            }

            HTTextItem htItem = item.textItems.get(i);
            textItems[i].setText(htItem.text);
            textItems[i].strokePaint.setColor(htItem.outlineColor);

            // Outline width scales with text size: outlineWidth 1 at text size 120 gives 120 / 20
            // = 6px.
            float outlineWidthFactor = 20f;
            textItems[i].strokePaint.setStrokeWidth(
                    htItem.outlineWidth * textItems[i].strokePaint.getTextSize() / outlineWidthFactor
            );

            // Only flags 2, 0 and -1 reload the typeface; any other value keeps the current one.
            if (fontFlag == 2 || fontFlag == 0 || fontFlag == -1) {
                textItems[i].setTypeface(
                        HTTextFontHelper.instance.loadTypefaceById(htItem.fontId)
                );
            }

            textItems[i].visible = htItem.visible;

            applyShadow(
                    textItems[i].fillPaint,
                    htItem.shadowOpacity,
                    htItem.shadowBlur, htItem.shadowAngle, htItem.shadowOffset,
                    htItem.shadowColor
            );

            // Colour type 0 drops any texture, recycling its bitmap, and uses a plain colour;
            // other types apart from 1 change nothing.
            if (htItem.getColorType() == 0) {
                textItems[i].clearTexture();
                textItems[i].fillPaint.setColor(htItem.textColor);
            } else if (htItem.getColorType() == 1) {
                if (textItems[i].textureId != htItem.textColorTextureId) {
                    String filePath = HTTextColorManager.instance.getTextureFilePathById(htItem.textColorTextureId);
                    if (!TextUtils.isEmpty(filePath)) {
                        textItems[i].textureId = htItem.textColorTextureId;
                        // A texture path containing "gradient" is clamped at its edges; any other
                        // texture repeats.
                        Shader.TileMode tileMode = filePath.contains("gradient") ? Shader.TileMode.CLAMP : Shader.TileMode.REPEAT;
                        Bitmap texture = HTTextColorManager.instance.loadBitmapFromPath(filePath);
                        // setTexture clears the old texture first, which also resets textureId to
                        // -1.
                        textItems[i].setTexture(texture, tileMode);
                    }
                }
            }

        }

        // 布局（文字布局变化后）
        layoutText();

        // layoutText has just reset the first item to 40sp, and stroke width and shadow offset
        // both scale with text size, so they are worked out again at the new size.
        if (item.id <= 34) {
            for (int i = 0; i < item.textItems.size(); i++) {
                if (textItems == null || textItems.length <= i) {
                    continue;
                }

                HTTextItem htItem = item.textItems.get(i);
                textItems[i].strokePaint.setColor(htItem.outlineColor);

                float outlineWidthFactor = 20f;
                textItems[i].strokePaint.setStrokeWidth(
                        htItem.outlineWidth * textItems[i].strokePaint.getTextSize() / outlineWidthFactor
                );
                applyShadow(
                        textItems[i].fillPaint,
                        htItem.shadowOpacity,
                        htItem.shadowBlur, htItem.shadowAngle, htItem.shadowOffset,
                        htItem.shadowColor
                );
            }
        }

        for (int i = 0; i < item.shapeItems.size(); i++) {

            HTShapeItem shapeItem = item.shapeItems.get(i);
            shapeItem.getColors();
            shapeItem.getColorsPercent();

            if (shapeItems == null || shapeItems.length <= i) {
                continue;
            }

            // Shapes follow the same colour rules as text: type 0 is a plain colour, type 1 is a
            // texture by id, with "gradient" paths clamped.
            shapeItems[i].visible = shapeItem.visible;
            if (shapeItem.getColorType() == 0) {
                shapeItems[i].clearTexture();
                shapeItems[i].setColor(shapeItem.getColor());
            } else if (shapeItem.getColorType() == 1) {
                if (shapeItems[i].colorTextureId != shapeItem.shapeColorTextureId) {
                    String filePath = HTTextColorManager.instance.getTextureFilePathById(shapeItem.shapeColorTextureId);
                    if (!TextUtils.isEmpty(filePath)) {
                        shapeItems[i].colorTextureId = shapeItem.shapeColorTextureId;
                        Shader.TileMode tileMode = filePath.contains("gradient") ? Shader.TileMode.CLAMP : Shader.TileMode.REPEAT;
                        Bitmap texture = HTTextColorManager.instance.loadBitmapFromPath(filePath);
                        shapeItems[i].setTexture(texture, tileMode);
                    }
                }
            }
        }

        // Measuring follows all text and typeface changes so that maxLineWidth and blockHeight
        // match what will be drawn.
        updateTextMetrics();
        loadPics();
        // Redraws only when asked; otherwise the new values appear on the next draw.
        if (isAnimate) invalidate();
    }

    /**
     * -1 selects the middle frame: getTotalFrame / 2, which is 0 for the base total of 1.
     */
    public void setKeepFrame(int keepFrame) {
        this.keepFrame = keepFrame;
        if (keepFrame == -1) {
            this.keepFrame = getTotalFrame() / 2;
        }
    }


    public int getKeepFrame() {
        return keepFrame;
    }

    protected void applyShadow(Paint paint, float opacity, float blurRadius, float angle, float offset, int shadowColor) {
        // The offset is in units of one fifth of the text size: offset 0.5 at size 120 gives 12px.
        float magicOffset = paint.getTextSize() / 5.f;
        offset = offset * magicOffset;
        if (offset <= 0.000001d) {
            // A zero radius removes the paint's shadow layer, so offsets of 0 or less mean no
            // shadow.
            paint.setShadowLayer(0f, 0f, 0f, 0);
            return;
        }

        // toShadowRadius adds 0.001, so a blur of 0 still leaves a shadow layer in place instead
        // of removing it.
        blurRadius = toShadowRadius(blurRadius);
        int color = applyOpacity(opacity, shadowColor);
        paint.setShadowLayer(
                blurRadius,
                shadowX(offset, angle),
                shadowY(offset, angle),
                color
        );
    }

    /**
     * Angle is in degrees with 0 pointing right; 90 gives a purely vertical offset, downward on
     * the canvas.
     */
    protected float shadowX(float distance, float angle) {
        return distance * (float) Math.cos(Math.toRadians(angle));
    }

    protected float shadowY(float distance, float angle) {
        return distance * (float) Math.sin(Math.toRadians(angle));
    }

    protected int applyOpacity(float opacity, int shadowColor) {
        // Opacity 0..1 maps to alpha 0..255, truncated: 0.5 gives 127.
        return applyAlphaToColor((int) (opacity * 0xff), shadowColor);
    }

    /**
     * Sine ease in and out over 0..1: 0, 0.5 and 1 map to 0, 0.5 and 1.
     */
    protected float easeInOutSine(float time) {
        return (float) ((Math.cos(Math.PI * (time + 1)) / 2.0) + 0.5);
    }

    /**
     * Starts slow and ends fast: 0 gives 0, 0.5 gives about 0.293, 1 gives 1.
     */
    protected float easeOutSine(float time) {
        return (float) Math.sin((time - 1) * Math.PI / 2) + 1;
    }

    protected float easeInSine(float time) {
        // Rises fastest at the start: 0.5 gives about 0.707.
        return (float) (Math.sin(time * Math.PI / 2));
    }

    /**
     * Same curve as easeInOutSine, since cos(pi*(t+1)) equals -cos(pi*t).
     */
    protected float easeInOutSineWave(float time) {
        return 0.5f * (1 - (float) Math.cos(time * Math.PI));
    }

    /**
     * Quarter-circle curve that starts slow: 0.5 gives about 0.134; inputs beyond 1 in magnitude
     * give NaN.
     */
    protected float easeInCirc(float time) {
        return 1 - (float) Math.sqrt(1 - (time * time));
    }

    /**
     * Mirror of easeInCirc: 0.5 gives about 0.866.
     */
    protected float easeOutCirc(float time) {
        return (float) Math.sqrt(time * (2 - time));
    }

    /**
     * Two circular halves that meet at 0.5, where both give 0.5.
     */
    protected float easeInOutCirc(float time) {
        if (time < 0.5)
            return (1 - (float) Math.sqrt(1 - 4 * (time * time))) * 0.5f;
        else return ((float) Math.sqrt(-((2 * time) - 3) * ((2 * time) - 1)) + 1) * 0.5f;
    }

    protected float easeInExpo(float time) {
        // Zero is returned as is, since the formula would give 2^-10, about 0.001, instead of 0.
        return time == 0 ? time : (float) Math.pow(2, 10 * (time - 1));
    }

    protected float easeOutExpo(float time) {
        // One is returned as is, since the formula would stop just short of 1.
        return time == 1 ? time : (float) -Math.pow(2, -10 * time) + 1;
    }

    protected float easeInOutExpo(float time) {
        // Ends are exact; 0.25 gives 0.5 * 2^-5 = 0.015625.
        if (time == 0 || time == 1) return time;

        if (time < 0.5) return (float) (0.5 * Math.pow(2, (20 * time) - 10));
        else return (float) Math.pow(2, (-20 * time) + 10) * -0.5f + 1;
    }

    protected float easeOutElastic(float time) {
        // A sine wave damped by 2^(-10t) that settles toward 1 as time grows.
        return (float) Math.sin((time + 1) * -20.420352248333657) * (float) Math.pow(2, -10 * time) + 1;
    }

    protected float easeOutBack(float time) {
        // Works on reversed time and overshoots past 1 partway: 0.5 gives 1.375, and the ends give
        // about 0 and exactly 1.
        time = 1 - time;
        return 1 - (time * time * time - time * (float) Math.sin(time * Math.PI));
    }

    protected float easeInBounce(float time) {
        // Mirrors easeOutBounce in both time and value.
        return 1 - easeOutBounce(1 - time);
    }

    public int getStickerId() {
        // -1 until setStickerId is called.
        return stickerId;
    }

    private int stickerId = -1;

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

    /**
     * Renders through View.draw into any canvas. With cache true, onDraw keeps the fitScale worked
     * out for the on-screen view rather than recomputing it from this canvas's size; the flag is
     * cleared afterward, so later screen draws compute it again.
     */
    public void drawFromCanvas(Canvas canvas, boolean cache) {
        this.drawnFromCanvas = cache;
        super.draw(canvas);
        this.drawnFromCanvas = false;
    }

    public void setLayoutListener(LayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    /**
     * Called on every draw with the current fit rect.
     */
    public interface FitRectListener {
        void onFitRectChanged(RectF rect);
    }

    /**
     * Called once, after the first draw measures the text.
     */
    public interface LayoutListener {
        void onLayout(AnimateTextView animateTextView, RectF realFitRect);
    }

    protected float easeOutBounce(float time) {
        // Four parabolic arcs meeting at the breakpoints: 4/11 gives 1, and 1 gives 10.8 - 20.52 +
        // 10.72 = 1.
        if (time < 4 / 11.0)
            return 121 * time * time / 16f;
        else if (time < 8 / 11f)
            return 363 / 40f * time * time - 99 / 10f * time + 17 / 5f;
        else if (time < 9 / 10.0)
            return 12.066482f * time * time - 19.635458f * time + 8.898061f;
        else return 10.8f * time * time - 20.52f * time + 10.72f;
    }

    protected float toShadowRadius(float blurRadius) {
        // Blur 0.3 gives 3.001; the added 0.001 keeps the radius above zero.
        return blurRadius * 10f + 0.001f;
    }

    protected int applyAlphaToColor(int alpha, int shadowColor) {
        // Replaces the colour's alpha byte: alpha 127 on 0xFF336699 gives 0x7F336699. Alpha is
        // expected to lie in 0..255.
        return (shadowColor & 0XFFFFFF) | (alpha << 24);
    }

    /**
     * Does nothing here; an override can read the layout that layoutText built.
     */
    protected void onLayoutText(StaticLayout staticLayout) {
        // nothing to do in base
    }

    protected float easeInQuad(float time) {
        return time * time;
    }

    protected float easeOutQuad(float time) {
        // Equals t(2 - t): 0.5 gives 0.75.
        return -(time * (time - 2));
    }

    protected float easeInOutQuad(float time) {
        // Quadratic halves meeting at 0.5; 0.75 gives 0.875.
        if (time < 0.5) return 2 * time * time;
        else return (-2 * time * time) + (4 * time) - 1;
    }

    protected float easeInCubic(float time) {
        return time * time * time;
    }

    protected float easeOutCubic(float time) {
        // Equals (t - 1)^3 + 1: 0.5 gives 0.875.
        time--;
        return (time * time * time + 1);
    }

    public int getTotalFrame() {
        // Base frame count; setCurrentFrame, the durations and setKeepFrame all derive from it.
        return 1;
    }

    protected float easeInOutCubic(float time) {
        // 0.75 shifts to -0.5 and gives 0.9375.
        if (time < 0.5) return 4 * time * time * time;
        else {
            time = (2 * time) - 2;
            return 0.5f * time * time * time + 1;
        }
    }

    protected float easeInQuart(float time) {
        return time * time * time * time;
    }

    protected float easeOutQuart(float time) {
        float shifted = time - 1;
        // Equals 1 - (1 - t)^4, since (t - 1)^3 * (1 - t) is -(1 - t)^4: 0.5 gives 0.9375.
        return shifted * shifted * shifted * (1 - time) + 1;
    }

    protected float easeInOutQuart(float time) {
        // 0.75 gives 1 - 8 * 0.25^4 = 0.96875.
        if (time < 0.5) return 8 * time * time * time * time;
        else {
            time = time - 1;
            return -8 * time * time * time * time + 1;
        }
    }

    protected float easeInQuint(float time) {
        return time * time * time * time * time;
    }

    protected float easeOutQuint(float time) {
        // 0.5 gives (-0.5)^5 + 1 = 0.96875.
        time--;
        return time * time * time * time * time + 1;
    }

    protected float easeInOutQuint(float time) {
        // 0.75 shifts to -0.5 and gives 0.984375.
        if (time < 0.5f) return 16 * time * time * time * time * time;
        else {
            time = (2 * time) - 2;
            return 0.5f * time * time * time * time * time + 1;
        }
    }

    /**
     * Computes 1 - (1 - t)^(2*factor): factor 2 at 0.5 gives 0.9375. Times past 1 with a
     * non-integer power give NaN.
     */
    protected float easeOutPower(float time, float factor) {
        double inv;
        if (factor == 1) inv = (1.0 - time) * (1.0 - time);
        else inv = Math.pow(1.0 - time, 2 * factor);
        return (float) (1 - inv);
    }

    protected float easeInPower(float time, float factor) {
        // Computes t^(2*factor): factor 1.5 at 0.5 gives 0.125.
        if (factor == 1) return time * time;
        return (float) Math.pow(time, 2 * factor);
    }



    /** -------------------- 内部类型 -------------------- */

    public static class ShapePaint extends Paint {

        /**
         * Paint that owns its texture bitmap; the bitmap passed to setTexture is recycled by the
         * next setTexture or clearTexture.
         */
        private Bitmap shapeBitmap;
        private BitmapShader shapeShader;
        public boolean visible = true;
        public int colorTextureId = -1;

        public ShapePaint(int color) {
            super();
            setColor(color);
            setAntiAlias(true);
        }

        public void setTexture(Bitmap texture, Shader.TileMode tileMode) {

            // Clearing first recycles the previous bitmap and resets colorTextureId to -1.
            clearTexture();

            shapeBitmap = texture;
            // A null texture leaves no shader, so the plain colour shows.
            if (shapeBitmap == null) return;

            if (tileMode == null) {
                // A null tile mode falls back to repeating in both directions.
                tileMode = Shader.TileMode.REPEAT;
            }

            shapeShader = new BitmapShader(shapeBitmap, tileMode, tileMode);
            setShader(shapeShader);
        }

        public void clearTexture() {
            if (BitmapUtil.isAvailable(shapeBitmap)) {
                shapeBitmap.recycle();
            }
            colorTextureId = -1;
            shapeBitmap = null;
            shapeShader = null;
            setShader(null);
        }
    }

    /**
     * One text entry: the text, its split lines, a fill paint and an outline paint kept in step by
     * the setters, and the measured block size.
     */
    public static class TextItem {
        public String text = "";
        public TextPaint fillPaint = new TextPaint();
        public TextPaint strokePaint = new TextPaint();
        /**
         * Null until setText is called.
         */
        public String[] lines;
        public float maxLineWidth = 0f;
        /**
         * Derived from baseSize only, so later setTextSize calls do not change it.
         */
        public float lineSpacing;
        public float blockHeight = 0f;
        public boolean visible = true;

        private float baseSize;
        private float lineSpacingRatio = 0.5f;
        public int textureId = -1;
        private Bitmap textureBitmap;
        private BitmapShader textureShader;


        /**
         * White fill and transparent stroke, so no outline shows until its colour is set.
         */
        public TextItem(float baseSize) {
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.WHITE);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.TRANSPARENT);
            this.baseSize = baseSize;
            setTextSize(baseSize);
            setLineSpacingRatio(lineSpacingRatio);
            fillPaint.setAntiAlias(true);
            strokePaint.setAntiAlias(true);
        }

        public void setText(String text) {
            this.text = text;
            // Lines are cached when the text is set; a null text makes splitLines throw
            // NullPointerException.
            this.lines = splitLines(this.text, '\n');
        }

        public void setTextSize(float size) {
            fillPaint.setTextSize(size);
            strokePaint.setTextSize(size);
        }

        public void setAlpha(int alpha) {
            fillPaint.setAlpha(alpha);
            strokePaint.setAlpha(alpha);
        }

        public void setLetterSpacing(float letterSpace) {
            // Paint.setLetterSpacing exists from API 21; layoutText checks the SDK level before
            // calling this.
            fillPaint.setLetterSpacing(letterSpace);
            strokePaint.setLetterSpacing(letterSpace);
        }

        public void setAlign(Paint.Align align) {
            fillPaint.setTextAlign(align);
            strokePaint.setTextAlign(align);
        }

        public void setTypeface(Typeface typeface) {
            fillPaint.setTypeface(typeface);
            strokePaint.setTypeface(typeface);
        }

        public void setLineSpacingRatio(float lineSpacingRatio) {
            this.lineSpacingRatio = lineSpacingRatio;
            // Ratio 0.5 with baseSize 80 gives a 40px gap.
            this.lineSpacing = this.lineSpacingRatio * baseSize;
        }

        public void measureBlock() {
            maxLineWidth = measureItemWidth(this);
            // Block height uses the fixed "A" height per line plus lineSpacing gaps: two lines of
            // height 30 with spacing 40 give 100.
            blockHeight = measureItemLines(this, '\n', true);
        }

        /**
         * The texture goes on the fill paint only; the outline keeps its plain colour.
         */
        public void setTexture(Bitmap texture, Shader.TileMode tileMode) {

            clearTexture();

            textureBitmap = texture;
            if (textureBitmap == null) return;

            if (tileMode == null) {
                tileMode = Shader.TileMode.REPEAT;
            }

            textureShader = new BitmapShader(textureBitmap, tileMode, tileMode);
            fillPaint.setShader(textureShader);
        }

        public void clearTexture() {
            // Recycles the owned bitmap, resets textureId to -1 and removes the fill shader so the
            // plain fill colour shows again.
            if (BitmapUtil.isAvailable(textureBitmap)) {
                textureBitmap.recycle();
            }
            textureId = -1;
            textureBitmap = null;
            textureShader = null;
            fillPaint.setShader(null);
        }

    }
}
