/*
 * Flickers characters into view one after another with a blurred outline, while a stack of three
 * tinted glint images above the text builds up, holds and clears in a repeating cycle.
 * onLayoutComputed sizes the view and builds TextLine and CharInfo records with staggered start
 * times. It then loads the glint asset named by fallbackText (or a default path), scales it from
 * the first line's height, tints it with the text colour and rounds the duration up to whole
 * cycles. onDraw draws the glint stack and then the characters at getLocalTime(); setTextColor
 * brightens the text colour and re-tints the glint. After onReset recycles the glint, onDraw
 * returns right after super.onDraw.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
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

public class SwipeUpGlintTextView extends AnimateTextView
{


    private Bitmap glintBitmap;
    private Paint paint;

    private Matrix matrix;

    private List<TextLine> lineInfos;
    private List<CharInfo> charInfos;

    /**
     * Two fifths of the first line's height; scaleBitmap makes it the glint's shorter side.
     */
    private float glintSize;

    // 每个字符的开始动画时间
    private long nextCharStart;
    // 闪光图像动画的周期
    private long cycleDuration;

    public SwipeUpGlintTextView(Context context)
    {
        super(context);
    }

    public SwipeUpGlintTextView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onLayoutComputed(StaticLayout staticLayout)
    {
        viewWidth = getResources().getDisplayMetrics().widthPixels;
        viewHeight = viewWidth;

        float textLeft = Integer.MAX_VALUE;
        float textRight = 0;

        for (int i = 0; i < staticLayout.getLineCount(); ++i)
        {
            if (staticLayout.getLineLeft(i) < textLeft)
            {
                textLeft = staticLayout.getLineLeft(i);
            }
            if (staticLayout.getLineRight(i) > textRight)
            {
                textRight = staticLayout.getLineRight(i);
            }
        }


        // Widest line plus padding on both sides.
        viewWidth = textRight - textLeft + padding * 2;

        // Room for three glints of 2/5 line height each, plus 10; e.g. line height 50 gives
        // 10*2*3+10 = 70. The division is on ints, so 52 gives the same.
        basePadding = ((staticLayout.getLineBottom(0) - staticLayout.getLineTop(0)) / 5) * 2 * 3 + 10;
        viewHeight = staticLayout.getHeight() + basePadding;

        textOffset = new PointF(padding, basePadding);

        textBounds = new RectF(
                textLeft + textOffset.x,
                staticLayout.getLineTop(0) + textOffset.y,
                textRight + textOffset.x,
                staticLayout.getLineBottom(staticLayout.getLineCount() - 1) + textOffset.y
        );

        // Must run before scaleBitmap, because it sets glintSize.
        createCharInfos(staticLayout);

        // fallbackText serves as the glint's asset path, with a default when null or empty.
        if (fallbackText == null || fallbackText.equals(""))
        {
            fallbackText = "animtext/img/swipe_3.png";
        }

        loadBitmap(fallbackText);

        if (glintBitmap == null)
        {
            return;
        }

        // Both helpers recycle their input and return a new bitmap, so the field is reassigned
        // each time.
        glintBitmap = scaleBitmap(glintBitmap);
        glintBitmap = tintBitmap(glintBitmap, textPaint.getColor());

        matrix = new Matrix();
        paint = new Paint();

        cycleDuration = 1520;
        // Rounds up to whole cycles; e.g. nextCharStart 1000: (1000+50+2000)/1520 = 2, plus 1,
        // giving 4560.
        duration = (nextCharStart + 50 + 2000) / cycleDuration + 1;
        duration *= cycleDuration;
    }

    private void createCharInfos(StaticLayout staticLayout)
    {
        lineInfos = new ArrayList<>();
        charInfos = new ArrayList<>();

        nextCharStart = 0;

        for (int i = 0; i < staticLayout.getLineCount(); ++i)
        {
            if (staticLayout.getLineStart(i) == staticLayout.getLineEnd(i))
            {
                continue;
            }

            TextLine textLine = new TextLine(
                    staticLayout, i, textOffset);

            lineInfos.add(textLine);

            for (int c = 0; c < textLine.endIndex - textLine.startIndex; ++c)
            {
                CharInfo ci = new CharInfo(
                        textLine.text.charAt(c),
                        textLine.charX[c],
                        textLine.top,
                        textLine.charX[c] + textLine.charWidth[c],
                        textLine.bottom,
                        textLine.baseline,
                        textLine.descent);

                ci.setStartTime(nextCharStart);
                // Characters start 50 apart, and each line adds 240 more after its last character.
                nextCharStart += 50;
                charInfos.add(ci);
            }

            nextCharStart += 240;
        }

        // With no non-empty lines, glintSize keeps its earlier value, and scaleBitmap uses 10 if
        // that is 0.
        if (lineInfos == null || lineInfos.size() == 0)
        {
            return;
        }

        glintSize = (lineInfos.get(0).bottom - lineInfos.get(0).top) / 5 * 2;
    }

    public void loadBitmap(String path)
    {
        glintBitmap = null;
        try
        {
            InputStream inputStream = getContext().getAssets().open(path);
            glintBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private Bitmap scaleBitmap(Bitmap bitmap)
    {

        // Only a zero glintSize squares to zero; that case falls back to 10.
        float size = glintSize * glintSize == 0 ? 10 : glintSize;
        float targetWidth = size;
        float targetHeight = size;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The shorter side becomes size and the longer keeps the aspect ratio; e.g. a 60x30 image
        // with size 20 gets width (int)(60*20/30) = 40, scaling both axes by 2/3.
        if (width > height)
        {
            targetWidth = (int) (width * targetHeight / height);
        } else
        {
            targetHeight = (int) (height * targetWidth / width);
        }

        float scaleW = targetWidth / width;
        float scaleH = targetHeight / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        Bitmap result = Bitmap.createBitmap(bitmap, 0,
                0, width, height, matrix,
                false);

        // Recycles the source only when createBitmap returned a different bitmap.
        if (result != bitmap && !bitmap.isRecycled())
        {
            bitmap.recycle();
        }

        return result;
    }

    @Override
    public void setTextColor(int color)
    {
        // super updates textColor first; initState then brightens it for the paint, while the
        // glint is tinted with the color argument as given.
        super.setTextColor(color);
        initState();
        glintBitmap = tintBitmap(glintBitmap, color);
    }

    public void initState()
    {
        // Keeps hue and saturation and sets value to 1, so e.g. dark red (128,0,0) becomes
        // (255,0,0); HSVToColor with no alpha argument yields an opaque colour.
        int color = textColor;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        float f0 = hsv[0];
        float f1 = hsv[1];
        float f2 = hsv[2];

        f2 = 1.0f;
        textColor = Color.HSVToColor(new float[]{f0, f1, f2});
        textPaint.setColor(textColor);
    }

    /**
     * SRC_IN keeps each pixel's alpha and replaces its colour with tintColor, giving a solid
     * silhouette; null input returns null, and the input is recycled.
     */
    public static Bitmap tintBitmap(Bitmap inBitmap, int tintColor)
    {
        if (inBitmap == null)
        {
            return null;
        }

        Bitmap outBitmap = Bitmap.createBitmap(inBitmap.getWidth(), inBitmap.getHeight(), inBitmap.getConfig());
        Canvas canvas = new Canvas(outBitmap);

        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(inBitmap, 0, 0, paint);
        if (!inBitmap.isRecycled())
        {
            inBitmap.recycle();
        }

        return outBitmap;
    }

    @Override
    public void onReset()
    {
        if (glintBitmap != null && !glintBitmap.isRecycled())
        {
            glintBitmap.recycle();
            glintBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {

        super.onDraw(canvas);

        if (glintBitmap == null || glintBitmap.isRecycled())
        {
            return;
        }

        long time = getLocalTime();

        canvas.save();

        drawGlintBitmaps(time, canvas);
        drawGlintChars(time, canvas);

        canvas.restore();

    }

    private void drawGlintChars(long time, Canvas canvas)
    {
        textPaint.setAlpha(255);
        // Stroke style, width and blur mask stay on textPaint for later draws.
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(3);
        textPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID));
        for (CharInfo ci : charInfos)
        {

            // Within 240 of its start, a character fades in over 0-80, out over 80-160 and in
            // again over 160-240; e.g. at 100 in, alpha is 255*(1-20/80) = 191.
            if (time > ci.startTime && time < ci.startTime + 240)
            {
                long intervalTime = time - ci.startTime;

                if (intervalTime < 80)
                {
                    canvas.save();
                    textPaint.setAlpha((int) (255 * (intervalTime / 80f)));
                    canvas.drawText(ci.ch + "", ci.x, ci.baseline, textPaint);
                    canvas.restore();
                    textPaint.setAlpha(255);
                } else if (intervalTime < 160)
                {
                    canvas.save();
                    textPaint.setAlpha((int) (255 * (1 - (intervalTime - 80) / 80f)));
                    canvas.drawText(ci.ch + "", ci.x, ci.baseline, textPaint);
                    canvas.restore();
                    textPaint.setAlpha(255);
                } else if (intervalTime < 240)
                {
                    canvas.save();
                    textPaint.setAlpha((int) (255 * ((intervalTime - 160) / 80f)));
                    canvas.drawText(ci.ch + "", ci.x, ci.baseline, textPaint);
                    canvas.restore();
                    textPaint.setAlpha(255);
                }

            } else if (time > ci.startTime + 240)
            {
                canvas.drawText(ci.ch + "", ci.x, ci.baseline, textPaint);
            }

        }
    }

    private void drawGlintBitmaps(long time, Canvas canvas)
    {
        if (glintBitmap == null || glintBitmap.isRecycled() || lineInfos.isEmpty())
        {
            return;
        }

        // Position within the current glint cycle.
        long intervalTime = time % cycleDuration;
        if (intervalTime < 360)
        {
            // Build-up: count glints are full and the next fades in; e.g. at 200, slot 1 is full
            // and slot 2 is at alpha 255*80/120 = 170.
            int count = (int) (intervalTime / 120f);
            for (int i = 0; i < count; ++i)
            {
                paint.setAlpha(255);
                // Centres the glint horizontally and stacks slot i+1 that many glint heights above
                // the first line's top.
                matrix.setTranslate(getWidth() / 2 - glintBitmap.getWidth() / 2,
                        lineInfos.get(0).top - glintBitmap.getHeight() * (i + 1));
                canvas.drawBitmap(glintBitmap, matrix, paint);
            }

            paint.setAlpha((int) (255 * ((intervalTime - 120 * count) / 120f)));
            matrix.setTranslate(getWidth() / 2 - glintBitmap.getWidth() / 2,
                    lineInfos.get(0).top - glintBitmap.getHeight() * (count + 1));
            canvas.drawBitmap(glintBitmap, matrix, paint);

        } else if (intervalTime <= 860)
        {
            for (int i = 0; i < 3; ++i)
            {
                paint.setAlpha(255);
                matrix.setTranslate(getWidth() / 2 - glintBitmap.getWidth() / 2,
                        lineInfos.get(0).top - glintBitmap.getHeight() * (i + 1));
                canvas.drawBitmap(glintBitmap, matrix, paint);
            }
        } else if (intervalTime < 1220)
        {
            // Clear-down from the bottom: at count 0, slots 3 and 2 stay full while slot 1 fades;
            // at count 1, slot 3 stays while slot 2 fades; at count 2 only slot 3 fades.
            long ti = intervalTime - 860;
            int count = (int) (ti / 120f);
            for (int i = count; i < 2; ++i)
            {
                paint.setAlpha(255);
                matrix.setTranslate(getWidth() / 2 - glintBitmap.getWidth() / 2,
                        lineInfos.get(0).top - glintBitmap.getHeight() * (3 - (i - count)));
                canvas.drawBitmap(glintBitmap, matrix, paint);
            }

            paint.setAlpha((int) (255 * (1 - (ti - count * 120) / 120f)));
            matrix.setTranslate(getWidth() / 2 - glintBitmap.getWidth() / 2,
                    lineInfos.get(0).top - glintBitmap.getHeight() * (count + 1));
            canvas.drawBitmap(glintBitmap, matrix, paint);
        }

    }

    /**
     * Left empty, so nothing loads at init; the glint asset is loaded in onLayoutComputed.
     */
    @Override
    protected void onInit()
    {
    }

}
