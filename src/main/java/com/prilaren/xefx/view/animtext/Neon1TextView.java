/*
 * Draws a neon-sign effect: characters over a blurred, glowing rounded box whose brightness dims
 * and then brightens across the first 3000 ms, with short blackout frames and random per-glyph
 * flicker. onLayoutComputed builds a TextLine per non-empty layout line and a Glyph per character,
 * then initState rebuilds the paints and colour state. onDraw reads getLocalTime() each frame,
 * picks a phase, and writes the new brightness into hsv, currentColor and both box paints. Those
 * fields are shared across frames, so initState must run before the first draw. After 3000 ms the
 * box keeps its last colour and the glyphs are drawn at full brightness.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Neon1TextView extends AnimateTextView {

    private Paint glowPaint;
    private Paint xorPaint;
    private Paint blackPaint;

    private float[] hsv;
    private float[] hsvBuffer;
    private int currentColor ;
    private List<Glyph> glyphs;

    private List<TextLine> lines;


    public Neon1TextView(Context context) {
        super(context);
    }

    public Neon1TextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        float sp2px = getResources().getDisplayMetrics().density;
        // Density scales 40 to pixels, so padding is 40 dp (120 px at density 3).
        padding = 40 * sp2px;
    }

    @Override
    protected void onLayoutComputed(StaticLayout layout) {
        // The BlurMaskFilter on glowPaint only renders on a software layer, so hardware
        // acceleration is turned off for this view.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        lines = new ArrayList<>();
        glyphs = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            // Empty lines are skipped, so lines and glyphs hold only lines with characters.
            if (layout.getLineStart(i) == layout.getLineEnd(i)) continue;
            TextLine textLine = new TextLine(layout, i, textOffset);
            lines.add(textLine);
            addGlyphs(textLine);
        }

        // Each layout pass rebuilds the paints, so the colour and brightness state restart from
        // the initial values.
        initState();
    }

    public void initState() {
        hsv = new float[3];
        hsvBuffer = new float[3];
        // currentColor and hsv come from the same RGB, so the brightness edits in onDraw keep this
        // hue and saturation.
        currentColor = Color.argb(255, 0x10, 0x86, 0xE8);
        Color.RGBToHSV(0x10, 0x86, 0xE8, hsv);

        glowPaint = new Paint();
        glowPaint.setAntiAlias(true);
        glowPaint.setColor(currentColor);
        glowPaint.setStyle(Paint.Style.FILL);
        // SOLID blur draws the box at full strength plus an 80 px blurred halo outside it.
        glowPaint.setMaskFilter(new BlurMaskFilter(80, BlurMaskFilter.Blur.SOLID));

        setWillNotDraw(false);
        xorPaint = new Paint();
        xorPaint.setAntiAlias(true);
        xorPaint.setColor(currentColor);
        xorPaint.setStyle(Paint.Style.FILL);
        // XOR clears pixels where both the source and the already-drawn glow are opaque, so the
        // smaller inner box cuts a hollow in the glow and leaves a glowing frame.
        xorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

        blackPaint = new Paint();
        blackPaint.setAntiAlias(true);
        blackPaint.setColor(Color.BLACK);
        blackPaint.setStyle(Paint.Style.FILL);
    }

    public void addGlyphs(TextLine line) {
        // One Glyph is made for each character index from 0 up to end - start.
        for (int i = 0; i < line.end - line.start; i++) {
            Glyph glyph = new Glyph(line, i);
            glyphs.add(glyph);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);

        long localTime = getLocalTime();
        // Phase 1 (0–1500 ms): brightness falls linearly from 1 to 0.7; at 750 ms hsv[2] = 1 - 750
        // * 0.3 / 1500 = 0.85.
        if (localTime <= 1500) {
            hsv[2] = 1f - (localTime * 0.3f / 1500);
            currentColor = Color.HSVToColor(hsv);
            xorPaint.setColor(currentColor);
            glowPaint.setColor(currentColor);
            // The float-coordinate drawRoundRect needs API 21, so older devices get no box.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.drawRoundRect(textBounds.left - 10, textBounds.top - 10, textBounds.right + 10, textBounds.bottom + 10, 20, 20, glowPaint);
                canvas.drawRoundRect(textBounds.left - 4, textBounds.top - 4, textBounds.right + 4, textBounds.bottom + 4, 20, 20, xorPaint);
            }
        } else if (localTime <= 3000) {
            // Phase 2 (1500–3000 ms) climbs back from 0.7 to 1.0; at 2250 ms the value is 0.85
            // again.
            hsv[2] = 0.7f + ((localTime - 1500) * 0.3f / 1500);
            currentColor = Color.HSVToColor(hsv);
            xorPaint.setColor(currentColor);
            glowPaint.setColor(currentColor);

            // The box is left out between 2801 and 2839 ms, giving a brief blackout.
            if (localTime <= 2800 || localTime >= 2840) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    canvas.drawRoundRect(textBounds.left - 10, textBounds.top - 10, textBounds.right + 10, textBounds.bottom + 10, 20, 20, glowPaint);
                    canvas.drawRoundRect(textBounds.left - 4, textBounds.top - 4, textBounds.right + 4, textBounds.bottom + 4, 20, 20, xorPaint);
                }
            }
        }  else {
            // No colour is set here, so the paints keep the colour of the last phase-2 frame that
            // was drawn.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.drawRoundRect(textBounds.left - 10, textBounds.top - 10, textBounds.right + 10, textBounds.bottom + 10, 20, 20, glowPaint);
                canvas.drawRoundRect(textBounds.left - 4, textBounds.top - 4, textBounds.right + 4, textBounds.bottom + 4, 20, 20, xorPaint);
            }
        }


        long localTime0 = localTime;

        // A frame inside any of the three 40 ms windows (1461–1499, 2801–2839, 2901–2939 ms) draws
        // no glyphs, because the loop breaks on the first glyph. In the last window the box is
        // still drawn.
        for (Glyph glyph : glyphs) {
            if (localTime0 > 2800 && localTime0 < 2840) {
                break;
            }
            if (localTime0 > 2900 && localTime0 < 2940) {
                break;
            }
            if (localTime0 > 1460 && localTime0 < 1500) {
                break;
            }

            if (localTime0 < 3000) {
                if (glyph.flicker) {
                    // Flicker glyphs are hidden when t0 is in 1000–1040 or 1400–1440 of each 1500
                    // ms cycle; for example, localTime 2520 gives t0 1020 and the glyph is
                    // skipped.
                    long t0 = localTime0 % 1500;
                    if ((t0 >= 1000 && t0 <= 1040) || (t0 >= 1400 && t0 <= 1440)) {
                        continue;
                    }
                    // Hue and saturation come from the textColor field, not from textPaint, whose
                    // colour is overwritten here. Brightness goes from 1 to 0.95 and the shadow
                    // radius from 10 to 5 over each cycle; at t0 = 750 they are 0.975 and 7.5.
                    Color.RGBToHSV(Color.red(textColor), Color.green(textColor), Color.blue(textColor), hsvBuffer);
                    hsvBuffer[2] = 1f - t0 * 0.05f / 1500;
                    textPaint.setColor(Color.HSVToColor(hsvBuffer));
                    textPaint.setShadowLayer(10f - t0 * 5 / 1500f, 0, 0, textPaint.getColor());
                    canvas.drawText(glyph.character + "", glyph.posX, glyph.baseline, textPaint);
                } else {
                    // Non-flicker glyphs follow the same dimming and shadow curve, with no hidden
                    // windows.
                    long t0 = localTime0 % 1500;
                    Color.RGBToHSV(Color.red(textColor), Color.green(textColor), Color.blue(textColor), hsvBuffer);
                    hsvBuffer[2] = 1f - t0 * 0.05f / 1500;
                    textPaint.setColor(Color.HSVToColor(hsvBuffer));
                    textPaint.setShadowLayer(10f - t0 * 5 / 1500f, 0, 0, textPaint.getColor());
                    canvas.drawText(glyph.character + "", glyph.posX, glyph.baseline, textPaint);
                }
            } else {
                // Only brightness is forced to full here; hue and saturation come from the
                // text colour.
                Color.RGBToHSV(Color.red(textColor), Color.green(textColor), Color.blue(textColor), hsvBuffer);
                hsvBuffer[2] = 1;
                int color = Color.HSVToColor(hsvBuffer);
                textPaint.setColor(color);
                // From 3000 ms on, the shadow radius stays at its maximum of 10.
                textPaint.setShadowLayer(10, 0, 0, textPaint.getColor());
                canvas.drawText(glyph.character + "", glyph.posX, glyph.baseline, textPaint);
            }
        }
    }

    /**
     * Per-character snapshot of a TextLine's text and geometry, taken at layout time. onDraw draws
     * it at (posX, baseline).
     */
    public static class Glyph {
        private char character;
        private float posX;

        private boolean flicker;
        private float lineTop;
        private float charRight;
        private float lineBottom;
        private float baseline;

        public Glyph(TextLine line, int index) {
            this.character = line.text.charAt(index);
            posX = line.charX[index];
            this.lineTop = line.lineTop;
            this.charRight = line.charX[index] + line.charWidths[index];
            this.lineBottom = line.lineBottom;
            this.baseline = line.baseline;
            // Flicker is rolled once per Glyph, so which glyphs flicker stays fixed until the next
            // layout rebuilds the list.
            this.flicker = rollFlicker();
        }

        public boolean rollFlicker() {
            // True for one of the 16 possible values, so each glyph flickers with probability
            // 1/16.
            return 1 == new Random().nextInt(16);
        }
    }


}
