/*
 * Lays out text below a band kept free for swipe icons, then animates both. onLayoutComputed sizes
 * the view to the widest line plus padding, splits each non-empty line into word segments whose
 * start times step by 80 ms, and loads, scales and tints one icon bitmap. onDraw draws the icon
 * stack first and the words over it, both timed by getLocalTime(). Each word rises from below its
 * clipped box, the icon loop repeats every cycleDuration ms, and duration is rounded up to a whole
 * number of icon cycles.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Words slide up into place one after another (80ms each),
 * while swipe icons above the first line fade in, stay and fade out in a loop.
 */

public class SwipeUpTextView extends AnimateTextView {

    private List<WordInfo> segments;
    private long cursorTime;
    private Bitmap bitmap;
    private float lineExtent;
    private Matrix matrix;
    private Paint paint;
    private long cycleDuration;
    private List<TextLine> lines;

    public SwipeUpTextView(Context context) {
        super(context);
    }

    public SwipeUpTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        viewWidth = getResources().getDisplayMetrics().widthPixels;

        viewHeight = viewWidth;
        // Scan every line for the leftmost start and rightmost end, so the width fits the widest
        // line rather than the layout's full width.
        float minXWithOffset = Integer.MAX_VALUE;
        float maxXWithOffset = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineLeft(i) < minXWithOffset) {
                minXWithOffset = layout.getLineLeft(i);
            }
            if (layout.getLineRight(i) > maxXWithOffset) {
                maxXWithOffset = layout.getLineRight(i);
            }
        }
        viewWidth = maxXWithOffset - minXWithOffset + padding * 2;
        // Reserve room above the text for the icon stack: one and a half line heights plus 10 px,
        // in integer math, so a 41 px line gives 41 / 2 * 3 + 10 = 70. Three icons of half a line
        // height fit in this band.
        basePadding = (layout.getLineBottom(0) - layout.getLineTop(0)) / 2 * 3 + 10;
        viewHeight = basePadding + layout.getHeight();
        // Text moves right by padding and down by the icon band. The TextLine positions built next
        // read this offset, so it must be set first.
        textOffset = new PointF(padding, basePadding);
        textBounds = new RectF(minXWithOffset + textOffset.x,
                layout.getLineTop(0) + textOffset.y,
                maxXWithOffset + textOffset.x,
                layout.getLineBottom(layout.getLineCount() - 1) + textOffset.y);

        // Must run before scaleBitmap, which reads the lineExtent set here.
        this.buildLines(layout);

        // fallbackText is used as an asset path here; when it is null or empty, the bundled swipe
        // icon is loaded.
        if (fallbackText == null || fallbackText.equals("")) {
            fallbackText = "animtext/img/swipe_1.png";
        }
        loadBitmap(fallbackText);
        // On a failed load the method returns before matrix, paint, cycleDuration and duration are
        // set. drawSwipeIcons checks bitmap first, so it then draws no icons.
        if (bitmap == null) {
            return;
        }
        // Scaling and tinting each recycle their input and return a new bitmap, so the field is
        // reassigned after each step.
        bitmap = this.scaleBitmap(bitmap);
        bitmap = tintBitmap(bitmap, (int) textPaint.getColor());

        matrix = new Matrix();
        paint = new Paint();
        // The loop runs 360 ms fade-in, 500 ms hold, 360 ms fade-out, then 300 ms with no icons.
        // Duration is cursorTime plus 2080 ms, rounded up to the next multiple: 5 words give 400 +
        // 2080 = 2480, and 2480 / 1520 = 1, so duration is 2 * 1520 = 3040. An exact multiple
        // still gains one extra cycle.
        cycleDuration = 1520;
        // round up to whole icon cycles
        duration = ((cursorTime + 80 + 2000) / cycleDuration + 1) * cycleDuration;
    }

    private void buildLines(StaticLayout layout) {
        // The lists and cursorTime are reset, so a new layout rebuilds the segments from time 0.
        lines = new ArrayList<>();
        this.segments = new ArrayList<>();
        this.cursorTime = 0;
        //do our line customization on initial layout creation.
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue; //don't render empty lines.
            }
            TextLine line = new TextLine(layout, i, textOffset);
            lines.add(line);
            // cursorTime carries over between lines, so a line's first word starts 80 ms after the
            // previous line's last word.
            this.addWordSegments(line);
        }
        // lineExtent is half the first kept line's height. With no lines it keeps its earlier
        // value (0 at first), which scaleBitmap replaces with 10.
        if (lines != null && lines.size() != 0) {
            lineExtent = (lines.get(0).bottom - lines.get(0).top) / 2.0f;
        }
    }

    private void addWordSegments(TextLine line) {
        // Tabs and newlines become spaces so they end a word. The replacement keeps the length, so
        // string positions still index charX and charWidth.
        String lineText = line.text.toString().replace("\t", " ").replace("\n", " ");
        int colOffset = 0;
        while (true) {
            int spaceIndex = lineText.indexOf(" ");
            if (spaceIndex == -1) {
                break;
            }
            // Each word keeps its trailing space, so its box runs from its first character's left
            // edge to the right edge of that space. For "Hi all " the words are "Hi " (columns
            // 0-2, start t) and "all " (columns 3-6, start t + 80).
            String word = lineText.substring(0, spaceIndex + 1);
            segments.add(new WordInfo(word, cursorTime, line.charX[colOffset],
                    line.charX[colOffset + word.length() - 1] + line.charWidth[colOffset + word.length() - 1],
                    line.baseline, line.bottom, line.top));
            lineText = lineText.substring(spaceIndex + 1);
            cursorTime += 80;
            colOffset += word.length();
        }
        // Text after the last space becomes a final word. When the line ended in whitespace,
        // colOffset already equals the length and nothing is added.
        if (colOffset != line.text.length()) {
            segments.add(new WordInfo(lineText, cursorTime, line.charX[colOffset],
                    line.charX[colOffset + lineText.length() -1] + line.charWidth[colOffset + lineText.length() - 1],
                    line.baseline, line.bottom, line.top));
            cursorTime += 80;
        }
    }

    public void loadBitmap(String picName) {
        // Cleared first, so a failed open or decode leaves bitmap null instead of the previous
        // image.
        bitmap = null;
        try {
            AssetManager am = getContext().getAssets();
            InputStream is = am.open(picName);

            bitmap = BitmapFactory.decodeStream(is);

            is.close();
        } catch (IOException e) {
            // The IOException is only logged; onLayoutComputed detects the failure through the
            // null bitmap.
            e.printStackTrace();
        }
    }

    private Bitmap scaleBitmap(Bitmap originBitmap) {
        float targetW;
        float targetH;
        float extent = lineExtent;
        // A zero extent, as when no line was measured, falls back to 10 px.
        if (extent * extent == 0) {
            extent = 10;
        }
        int w = originBitmap.getWidth();
        int h = originBitmap.getHeight();
        // The shorter side is scaled to extent and the longer keeps the aspect ratio, truncated to
        // an int. A 64x32 icon with extent 20 becomes 40x20, a scale of 0.625 on both axes.
        if (w > h) {
            targetW = (int)(w * extent / h);
            targetH = extent;
        } else {
            targetW = extent;
            targetH = (int)(h * extent / w);
        }
        float scaleWidth = targetW / w;
        float scaleHeight = targetH / h;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newBitmap = Bitmap.createBitmap(originBitmap, 0, 0, w == 0 ? (int)targetW : w,
                h == 0 ? (int)targetH : h, matrix, false);
        // The source is recycled, so callers must not use the bitmap they passed in.
        if (!originBitmap.isRecycled()) {
            originBitmap.recycle();
        }
        return newBitmap;
    }

    @Override
    public void setTextColor(int textColor) {
        super.setTextColor(textColor);
        // Recolors the current icon to the new text color; tintBitmap returns null for null, so a
        // missing icon stays null.
        bitmap = tintBitmap(bitmap, textColor);
    }

    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        if (bitmap == null) {
            return null;
        }
        Bitmap newBitmap = Bitmap.createBitmap(
                bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        // SRC_IN keeps the icon's alpha and replaces its colors with the given color, so the icon
        // becomes a solid shape in the text color.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // As in scaleBitmap, the input is recycled and the caller owns the returned copy.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return newBitmap;
    }

    @Override
    public void onReset() {
        // After a reset no icon is drawn until a later onLayoutComputed loads one again.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long localTime = getLocalTime();

        canvas.save();

        // Icons are drawn before the words so the text paints over any overlap.
        this.drawSwipeIcons(localTime, canvas);
        this.drawWords(localTime, canvas);
        canvas.restore();
    }

    private void drawWords(long localTime, Canvas canvas) {
        for (WordInfo word : segments) {
            // A word is hidden until its startTime, rises during the next 80 ms, then stays at
            // rest. At exactly startTime nothing is drawn.
            if (localTime > word.startTime && localTime < word.startTime + 80) {
                long delta = localTime - word.startTime;
                canvas.save();
                // Clipping to the word's box hides the part still below it. The y offset starts
                // one baseline-to-top distance below the baseline and shrinks linearly to zero; at
                // delta 40 it is half that distance.
                canvas.clipRect(word.left, word.top, word.right, word.bottom);
                canvas.drawText(word.text, word.left, word.baseline + (word.baseline -  word.top) * (1 - delta / 80.0f), textPaint);
                canvas.restore();
            } else if (localTime >= word.startTime + 80) {
                canvas.drawText(word.text, word.left, word.baseline, textPaint);
            }
        }
    }

    // icons fade in one by one (0-360ms), stay (up to 860ms), then fade out one by one (up to 1220ms)
    private void drawSwipeIcons(long localTime, Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled() || lines == null || lines.isEmpty()) {
            return;
        }
        // Within each loop the icons stack upward from the first line's top, slot k sitting k icon
        // heights above it, centered on the view width.
        localTime = localTime % cycleDuration;
        if (localTime < 360) {
            // n counts the icons already fully shown, and the next slot fades in over 120 ms. At
            // 180 ms, n = 1, slot 1 is opaque and slot 2 has alpha 60 / 120 * 255 = 127.
            int n = (int)(localTime / 120);
            for (int i = 0; i < n; i++) {
                paint.setAlpha(255);
                matrix.setTranslate(getWidth() / 2 - bitmap.getWidth() / 2, lines.get(0).top - bitmap.getHeight() * (i + 1));
                canvas.drawBitmap(bitmap, matrix, paint);
            }
            paint.setAlpha((int)((localTime - n * 120) / 120.0f * 255));
            matrix.setTranslate(getWidth() / 2 - bitmap.getWidth() / 2, lines.get(0).top - bitmap.getHeight() * (n + 1));
            canvas.drawBitmap(bitmap, matrix, paint);

        } else if (localTime <= 860) {
            int n = 3;
            for (int i = 0; i < n; i++) {
                paint.setAlpha(255);
                matrix.setTranslate(getWidth() / 2 - bitmap.getWidth() / 2, lines.get(0).top - bitmap.getHeight() * (i + 1));
                canvas.drawBitmap(bitmap, matrix, paint);
            }
        } else if (localTime < 1220) {
            // The fade-out goes bottom to top: slot n + 1 fades while the loop keeps the slots
            // above it opaque. At 920 ms, n = 0, slots 3 and 2 are opaque and slot 1 has alpha (1
            // - 60 / 120) * 255 = 127. From 1220 ms to the end of the cycle nothing is drawn.
            int n = (int)((localTime - 860) / 120);
            for (int i = n; i < 2; i++) {
                paint.setAlpha(255);
                matrix.setTranslate(getWidth() / 2 - bitmap.getWidth() / 2, lines.get(0).top - bitmap.getHeight() * (3 - (i - n)));
                canvas.drawBitmap(bitmap, matrix, paint);
            }
            paint.setAlpha((int)((1 - (localTime - 860 - n * 120) / 120.0f) * 255));
            matrix.setTranslate(getWidth() / 2 - bitmap.getWidth() / 2, lines.get(0).top - bitmap.getHeight() * (n + 1));
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

}
