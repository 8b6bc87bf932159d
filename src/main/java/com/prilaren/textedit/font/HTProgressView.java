/*
 * Draws a horizontal progress bar: a gradient child grows from the left over a grey background
 * while a centred white label shows the percentage. Both setProgress overloads clamp their input,
 * store it as a 0–1 fraction and call updateViews, which resizes the fill and rewrites the label.
 */
package com.prilaren.textedit.font;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.textedit.ResourceIds;

public class HTProgressView extends RelativeLayout {

    private View fillView;
    private TextView percentText;
    private float progress;

    public HTProgressView(Context context) {
        this(context, null);
    }

    public HTProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        setBackgroundColor(0xFFC4C4C4);
        fillView = new View(getContext());
        fillView.setBackgroundResource(ResourceIds.DrawableIds.rect_gradient);
        // Starts 1 px wide; updateViews sets the real width.
        LayoutParams fillLp = new LayoutParams(1, LayoutParams.MATCH_PARENT);
        percentText = new TextView(getContext());
        percentText.setTextColor(Color.WHITE);
        percentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        percentText.setGravity(Gravity.CENTER);
        LayoutParams textLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(fillView, fillLp);
        addView(percentText, textLp);
    }

    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        } else if (Float.isNaN(progress)) {
            progress = 0;
        }
        // The int overload reads its argument as a percentage, so 25 is stored as 0.25.
        this.progress = progress / 100f;
        updateViews();
    }

    public void setProgress(float progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1;
        } else if (Float.isNaN(progress)) {
            progress = 0;
        }
        this.progress = progress;
        updateViews();
    }

    private void updateViews() {
        LayoutParams lp = (LayoutParams) fillView.getLayoutParams();
        // Uses the view's current width, so before layout (width 0) the fill stays empty; for
        // example width 150 at 0.25 gives ceil(37.5) = 38 px.
        lp.width = (int) Math.ceil(getWidth() * progress);
        fillView.setLayoutParams(lp);
        // Rounded up, so 0.25 shows 25% and any fraction above zero shows at least 1%.
        int percent = (int) Math.ceil(progress * 100);
        percentText.setText(percent + "%");
    }

}
