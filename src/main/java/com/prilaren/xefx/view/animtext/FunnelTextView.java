/*
 * Draws the text lines with a tinted funnel image centred under the last line, and makes both bob
 * by rescaling and lifting them in repeating cycles. The image is read from the app assets at init
 * and recoloured whenever the text colour is set; onReset frees it, and while it is absent onDraw
 * draws nothing. onLayoutComputed sizes the view from the text span and the funnel's scaled
 * height, builds the line list and then calls initState, which fixes the funnel scale and a
 * timeline of ten cycles.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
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

public class FunnelTextView extends AnimateTextView {

    /**
     * Null when the asset failed to load or after onReset.
     */
    private Bitmap funnelBitmap;

    /**
     * Scale that draws the funnel at one sixth of the text height.
     */
    private float funnelScale;

    private ArrayList<TextLine> lines;
    private float totalHeight;
    private float unitHeight;//one sixth of the text height
    /**
     * Reused every frame; setScale in onDraw replaces its previous contents.
     */
    private Matrix matrix;

    private float holdDuration;// holding time
    private float moveDuration;// moving time
    private float cycleDuration;//(holdDuration + moveDuration)

    public FunnelTextView(Context context) {
        super(context);
    }

    public FunnelTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        getBitmap();
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        viewWidth = getResources().getDisplayMetrics().widthPixels;
        viewHeight = viewWidth;
        //get left and right positon
        float left = Integer.MAX_VALUE;
        // left starts high and right at zero, so the loop finds the leftmost start and rightmost
        // end across all lines, empty ones included.
        float right = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineLeft(i) < left) {
                left = layout.getLineLeft(i);
            }
            if (layout.getLineRight(i) > right) {
                right = layout.getLineRight(i);
            }
        }
        //get unit height
        unitHeight = layout.getHeight() / 6f;
        //get scale
        funnelScale = unitHeight / funnelBitmap.getHeight();

        // The text span plus padding on both sides replaces the screen-based size set above.
        viewWidth = right - left + padding * 2;

        // Room below the text: the funnel's scaled height plus 5% of its raw height, the largest
        // extra scale onDraw adds.
        basePadding = funnelBitmap.getHeight() * (funnelScale + 0.05f);
        viewHeight = layout.getHeight() + basePadding;
        //get textBounds
        textOffset = new PointF(padding, funnelBitmap.getHeight() * 0.05f);
        // Text is placed padding in and 5% of the funnel's raw height down, which is the most
        // onDraw lifts it, so the raised text stays inside the view.
        textBounds = new RectF(left + textOffset.x, layout.getLineTop(0) + textOffset.y,
                right + textOffset.x, layout.getLineBottom(layout.getLineCount() - 1) + textOffset.y);

        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) != layout.getLineEnd(i)) {
                lines.add(new TextLine(layout, i, textOffset));
            }
        }
        matrix = new Matrix();
        // Runs after the lines exist and replaces funnelScale with one based on their span.
        initState();
    }

    private void initState() {
        if (lines == null || lines.size() == 0)
            return;
        // 根据字符行数计算字符高度
        totalHeight = lines.get(lines.size() - 1).bottom - lines.get(0).top;
        // Example: lines spanning 300 px give a 50 px unit, so a 200 px tall image gets scale
        // 0.25.
        unitHeight = totalHeight / 6f;
        // 根据字符行数计算漏斗缩放系数
        funnelScale = unitHeight / funnelBitmap.getHeight();

        holdDuration = 150;
        moveDuration = 400;
        cycleDuration = holdDuration + moveDuration;
        // Ten cycles of 550 ms give a 5500 ms timeline, or five raise-and-lower pairs.
        duration = (long) (cycleDuration * 10);
    }

    private void getBitmap() {
        try {
            funnelBitmap = null;
            // On an IOException the trace is printed and funnelBitmap stays null, so onDraw
            // returns early.
            InputStream in = getContext().getAssets().open("animtext/img/funnel.png");
            funnelBitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTextColor(int textColor) {
        super.setTextColor(textColor);
        // tintBitmap recycles the old bitmap, so only the tinted copy remains; because the tint
        // keeps the image's alpha, tinting again with a new colour still gives the same shape.
        funnelBitmap = tintBitmap(funnelBitmap, textColor);
    }

    /**
     * 使透明图片变色
     *
     * @param inputBitmap 输入透明图片
     * @return 输出变色后的图片
     */
    public static Bitmap tintBitmap(Bitmap inputBitmap, int tintColor) {
        if (inputBitmap == null) {
            return null;
        }
        // The output matches the input's size and config; the input is recycled before returning,
        // so the caller must not use it afterwards.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), inputBitmap.getConfig());
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        // SRC_IN replaces each pixel's colour with the tint while keeping its alpha, so
        // transparent areas stay transparent.
        ColorFilter filter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);
        canvas.drawBitmap(inputBitmap, 0, 0, paint);
        if (!inputBitmap.isRecycled()) {
            inputBitmap.recycle();
        }
        return outputBitmap;
    }

    @Override
    public void onReset() {
        if (funnelBitmap != null && !funnelBitmap.isRecycled()) {
            funnelBitmap.recycle();
            // Nulling after recycling makes onDraw return early instead of drawing a recycled
            // bitmap.
            funnelBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (funnelBitmap == null || funnelBitmap.isRecycled()) {
            return;
        }
        super.onDraw(canvas);
        if (lines == null || lines.isEmpty()) {
            return;
        }

        float time = getLocalTime();
        // Whole cycles alternate: even cycles (ratio below 1) enlarge and raise, odd cycles shrink
        // back.
        float timeRatio = time / cycleDuration % 2;
        float holdRatio;

        if (timeRatio < 1) {
            //上移动开始，下holding开始
            holdRatio = time % cycleDuration;
            holdRatio = holdRatio > holdDuration ? 1 : holdRatio / holdDuration;
            float holdOffset = 0.05f * holdRatio;
            //把漏斗图片缩放平移到字符的末尾
            matrix.setScale(funnelScale + holdOffset, funnelScale + holdOffset);
            matrix.postTranslate(getWidth() / 2 - (funnelBitmap.getWidth() * (funnelScale + holdOffset) / 2f), lines.get(lines.size() - 1).bottom
                    - (funnelBitmap.getHeight() * holdOffset));
            //draw funnel bitmap
            canvas.drawBitmap(funnelBitmap, matrix, textPaint);
            //draw lines of text
            for (TextLine line : lines) {
                // Lifting the baselines by the same amount keeps the text and funnel moving
                // together.
                canvas.drawText(line.text.toString(), line.positions[0], line.baseline - funnelBitmap.getHeight() * holdOffset, textPaint);
            }

        } else {
            //上holding开始，下移动开始
            holdRatio = time % cycleDuration;
            holdRatio = holdRatio > holdDuration ? 1 : holdRatio / holdDuration;
            // Odd cycles run the offset back down; e.g. at 600 ms, 50 ms into the cycle, holdRatio
            // is 1/3 and holdOffset is about 0.033.
            float holdOffset = (1 - holdRatio) * 0.05f;
            matrix.setScale(funnelScale + holdOffset, funnelScale + holdOffset);
            matrix.postTranslate(getWidth() / 2 - (funnelBitmap.getWidth() * (funnelScale + holdOffset) / 2f), lines.get(lines.size() - 1).bottom
                    - (funnelBitmap.getHeight() * holdOffset));

            canvas.drawBitmap(funnelBitmap, matrix, textPaint);
            for (TextLine line : lines) {
                canvas.drawText(line.text.toString(), line.positions[0], line.baseline - funnelBitmap.getHeight() * holdOffset, textPaint);
            }
        }
    }
}
