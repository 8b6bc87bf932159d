/*
 * Draws a filled, anti-aliased circle in the public color field, centred in the view, and forwards
 * taps to the single Listener set after construction.
 */
package com.prilaren.textedit.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A round colour swatch; a tap is reported to its listener.
 */
public class HTRoundColorView extends View {

    public interface Listener {
        void onClick(HTRoundColorView view);
    }

    /**
     * Read on every draw; after changing it, the caller must invalidate the view to repaint it.
     */
    public int color;
    private int size;
    private Listener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HTRoundColorView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this);
            }
        });
    }

    public void setSize(int size) {
        this.size = size;
        requestLayout();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The diameter is the view's smaller side, capped by size when size is positive. For
        // example, size 40 in a 100x60 view gives d = 40, and size 0 gives d = 60.
        int d = size > 0 ? Math.min(size, Math.min(getWidth(), getHeight())) : Math.min(getWidth(), getHeight());
        paint.setColor(color);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, d / 2f, paint);
    }
}
