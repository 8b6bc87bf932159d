/*
 * Draws an animated intro in which a picture sits to the left of a rounded bar that holds the grey
 * text "youtube.com/". updateTextMetrics lays out the bar, the picture and the url rectangles from
 * the text size and the view center. onDraw reads five FrameTween tracks at currentFrame. It draws
 * three stacked bars of growing width, then the scaled and rotated picture, then the url clipped
 * to the revealed part of the top bar. Each track grows in, holds, and shrinks back within the
 * 310-frame timeline.
 */
package prilaren.com.pack.animtext.packchrist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.timer.keyframe.FrameTween;

public class HTChristYoutubeIntroduceTextView extends AnimateTextView
{
    /**
     * Each frames array pairs with a values array: entries 0 and 1 form the in-keyframe and
     * entries 2 and 3 the out-keyframe. scaleTrack takes logoAlphas as its values and rotateTrack
     * takes urlOffsets.
     */
    private final static int[] logoFrames = new int[]{0, 60, 250, 310};
    private final static float[] logoAlphas = new float[]{0f, 1f, 1f, 0f};
    private final static int[] urlFrames = new int[]{0, 60, 250, 310};
    private final static float[] urlOffsets = new float[]{-77, 0, 0, -77};
    /**
     * The three bar tracks start at frames 43, 50 and 55 and finish leaving in reverse order (248,
     * 260, 267), so a lower bar leads on the way in and trails on the way out.
     */
    private final static int[] barFrames = new int[]{55, 151, 152, 248};
    private final static int[] cursorFrames = new int[]{50, 146, 164, 260};
    private final static int[] tailFrames = new int[]{43, 139, 171, 267};
    private final static float[] fadeAlphas = new float[]{0, 1f, 1f, 0};

    /**
     * Bounds reported by getFitRect and getAnimateMaxWidth; filled in by updateTextMetrics.
     */
    private RectF fitRect = new RectF();
    private int viewWidth4 = 0;
    private int viewHeight4 = 0;

    private RectF urlRect = new RectF();
    private float textHeight = 0;
    private float textWidth = 0;

    private RectF barRect = new RectF();
    private RectF logoRect = new RectF();

    protected FrameTween scaleTrack = new FrameTween();
    protected FrameTween rotateTrack = new FrameTween();
    protected FrameTween clipTrack = new FrameTween();
    protected FrameTween fadeTrack = new FrameTween();
    protected FrameTween tailTrack = new FrameTween();

    public HTChristYoutubeIntroduceTextView(Context context) {
        super(context);
        initView();
    }

    public HTChristYoutubeIntroduceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView()
    {
        bindTracks();

        notifyLayout();
        loadPics();
    }

    private void notifyLayout()
    {
        // computeFitScale uses shape index 0 for the top bar, 1 for the middle bar and 2 for the
        // bottom bar.
        shapeItems = new ShapePaint[3];
        shapeItems[0] = new ShapePaint(Color.parseColor("#FFFFFF"));
        shapeItems[1] = new ShapePaint(Color.parseColor("#F62530"));
        shapeItems[2] = new ShapePaint(Color.parseColor("#B31D25"));
        textItems = new TextItem[1];
        textItems[0] = new TextItem(100);

        textItems[0].fillPaint.setColor(Color.parseColor("#838383"));
        textItems[0].setAlign(Paint.Align.LEFT);
        textItems[0].text = "youtube.com/";
    }

    @Override
    protected void updateTextMetrics() {
        super.updateTextMetrics();
        viewWidth4 = getWidth();
        viewHeight4 = getHeight();

        {
            Paint paint = new Paint();
            paint.set(textItems[0].fillPaint);
            textWidth = maxLineWidth(splitLines(textItems[0].text, '\n'), paint);
            textHeight = measureLines(textItems[0].text, '\n', 20f, paint, true);
        }

        // Bar height is the text height plus 80 on each side; bar width adds 200 on each side plus
        // half the bar height. For example, text of 600x100 gives bh 260 and bw 1130, so halfSpan
        // is 630.
        float bh = textHeight + 80 * 2;
        float bw = textWidth + 200 * 2 + bh / 2;

        // logo and bar together span bw + bh / 2, centered horizontally; the bar starts half a logo in
        float halfSpan = (bw + bh / 2) / 2;
        barRect.set(center.x - halfSpan + bh / 2, center.y - bh / 2, center.x - halfSpan + bh / 2 + bw, center.y + bh / 2);
        float lLeft = center.x - halfSpan;
        logoRect.set(lLeft, center.y - bh / 2, lLeft + bh, center.y + bh / 2);

        // logoTmp is the same object as logoRect, so these steps make logoRect itself three times
        // its size about its center and then raise it by 80; barRect is already set and is not
        // affected.
        RectF logoTmp = logoRect;
        logoTmp.set(logoTmp.centerX() - logoTmp.width() * 3 / 2, logoTmp.centerY() - logoTmp.height() * 3 / 2,
                logoTmp.centerX() + logoTmp.width() * 3 / 2, logoTmp.centerY() + logoTmp.height() * 3 / 2);

        logoTmp.offset(0, -80);

        // The url ends 200 before the bar's right edge and is centered vertically on the view.
        float xRight = barRect.right - 200;
        float xLeft = xRight - textWidth;
        urlRect.set(xLeft, center.y - textHeight / 2, xRight, center.y + textHeight / 2);

        // 5% margin around logo and bar, left edge pulled in by 200
        float padX = (barRect.right - logoRect.left) * 0.05f;
        float padY = (barRect.bottom - barRect.top) * 0.05f;
        fitRect.set(logoRect.left - padX + 200, barRect.top - padY, barRect.right + padX, barRect.bottom + padY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // computeFitScale draws the bars and the picture, so the url drawn afterwards lies on top
        // of them.
        computeFitScale(canvas);
        drawUrl(canvas);
    }

    public void computeFitScale(Canvas canvas)
    {
        // Without picture 0 nothing in this method is drawn, though drawUrl still runs.
        if(!isPicLoaded(0))
            return;

        float scaleV = scaleTrack.valueAt(currentFrame);
        float rotateV = rotateTrack.valueAt(currentFrame);
        float clipV = clipTrack.valueAt(currentFrame);
        float fadeV = fadeTrack.valueAt(currentFrame);
        float tailV = tailTrack.valueAt(currentFrame);

        // Bars are painted bottom to top, each starting at barRect.left with its width scaled by
        // its own track. The bottom bar is skipped once the middle one is full (fadeV 1), and the
        // middle one once the top bar is full, because the fuller bar covers it.
        if(fadeV < 1 && tailV > 0)
            drawShapeRoundRectAt(canvas, barRect.left, barRect.top, barRect.left + barRect.width() * tailV, barRect.bottom, 45, 45, 2);

        if(clipV < 1 && fadeV > 0)
            drawShapeRoundRectAt(canvas, barRect.left, barRect.top, barRect.left + barRect.width() * fadeV, barRect.bottom, 45, 45, 1);

        if(clipV > 0)
            drawShapeRoundRectAt(canvas, barRect.left, barRect.top, barRect.left + barRect.width() * clipV, barRect.bottom, 45, 45, 0);

        // Scale and rotation pivot on the picture center; save and restore keep them from
        // affecting later drawing such as the url.
        canvas.save();
        {
            canvas.scale(scaleV, scaleV, logoRect.centerX(), logoRect.centerY());
            canvas.rotate(rotateV, logoRect.centerX(), logoRect.centerY());
            drawPicWithShape(canvas, 0, logoRect, 0);
        }
        canvas.restore();
    }

    public void drawUrl(Canvas canvas)
    {
        float clipV = clipTrack.valueAt(currentFrame);
        // The reveal edge trails the top bar's growing edge by 100. Text shows only once this edge
        // passes urlRect.left, and the clip cuts the text off at the edge.
        float positionX = barRect.left + barRect.width() * clipV - 100;
        if(positionX > urlRect.left)
        {
            canvas.save();
            {
                canvas.clipRect(barRect.left, barRect.top, positionX, barRect.bottom);
                drawItemLinesGap(canvas, textItems[0], '\n', urlRect.left, urlRect.centerY(), 20f);
            }
            canvas.restore();
        }
    }

    private void bindTracks()
    {
        // Each track gets an in-keyframe and an out-keyframe, both eased with easeInOutCubic.
        scaleTrack.addKeyframe(logoFrames[0], logoFrames[1], logoAlphas[0], logoAlphas[1], f -> easeInOutCubic(f));
        scaleTrack.addKeyframe(logoFrames[2], logoFrames[3], logoAlphas[2], logoAlphas[3], f -> easeInOutCubic(f));

        rotateTrack.addKeyframe(urlFrames[0], urlFrames[1], urlOffsets[0], urlOffsets[1], f -> easeInOutCubic(f));
        rotateTrack.addKeyframe(urlFrames[2], urlFrames[3], urlOffsets[2], urlOffsets[3], f -> easeInOutCubic(f));

        clipTrack.addKeyframe(barFrames[0], barFrames[1], fadeAlphas[0], fadeAlphas[1], f -> easeInOutCubic(f));
        clipTrack.addKeyframe(barFrames[2], barFrames[3], fadeAlphas[2], fadeAlphas[3], f -> easeInOutCubic(f));

        fadeTrack.addKeyframe(cursorFrames[0], cursorFrames[1], fadeAlphas[0], fadeAlphas[1], f -> easeInOutCubic(f));
        fadeTrack.addKeyframe(cursorFrames[2], cursorFrames[3], fadeAlphas[2], fadeAlphas[3], f -> easeInOutCubic(f));

        tailTrack.addKeyframe(tailFrames[0], tailFrames[1], fadeAlphas[0], fadeAlphas[1], f -> easeInOutCubic(f));
        tailTrack.addKeyframe(tailFrames[2], tailFrames[3], fadeAlphas[2], fadeAlphas[3], f -> easeInOutCubic(f));
    }

    @Override
    protected float getAnimateMaxWidth() {
        // Width comes from fitRect; height is left to the base class.
        return fitRect.width();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    public int getTotalFrame() {
        // Matches the last out-keyframe frame of the scale and rotate tracks.
        return 310;
    }

    @Override
    public int getStillFrame() {
        // Frame 151, the point where the top bar has just become fully open.
        return barFrames[1];
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }
}
