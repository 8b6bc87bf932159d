/*
 * Draws a rounded bar in the set colour, then the text clipped to the bar, then the white border
 * on top while selected. Each setter stores its value and invalidates.
 */
package com.prilaren.xefx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A text sticker's bar on the timeline: a coloured strip showing the sticker's text, outlined in
 * white while selected.
 */
public class TextBarView extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private String text;
    private boolean selected;

    public TextBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.GRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
    }

    public void setShowText(String text) {
        this.text = text;
        invalidate();
    }

    // colour as "#RRGGBB"; an empty or unreadable value keeps the previous colour
    public void setBarColor(String color) {
        try {
            barPaint.setColor(Color.parseColor(color));
        } catch (RuntimeException e) {
            // Returning here skips invalidate, so a rejected colour causes no redraw.
            return;
        }
        invalidate();
    }

    public void setSelect(boolean select) {
        this.selected = select;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill and the border share this corner radius, a fifth of the height, so their
        // outlines line up.
        float radius = getHeight() / 5f;
        barRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(barRect, radius, radius, barPaint);
        if (text != null) {
            // ascent is negative, so this centres the text vertically: height 40, ascent -11 and
            // descent 3 give a baseline of (40 + 11 - 3) / 2 = 24.
            float baseline = (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f;
            canvas.save();
            // The clip keeps long text from spilling past the bar's right edge; restore drops the
            // clip before the border is drawn.
            canvas.clipRect(barRect);
            // The left inset is a third of the height, so it grows with the bar.
            canvas.drawText(text, getHeight() / 3f, baseline, textPaint);
            canvas.restore();
        }
        if (selected) {
            canvas.drawRoundRect(barRect, radius, radius, borderPaint);
        }
    }
}
