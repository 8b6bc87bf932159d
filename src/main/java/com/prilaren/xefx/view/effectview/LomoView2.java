/*
 * Adds a small orange date label in the bottom-right corner. On refresh it writes the current date
 * with a two-digit year, month and day, each after a prime mark. Updates are throttled to once per
 * 500 ms and happen only after measuring while attached.
 */
package com.prilaren.xefx.view.effectview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.prilaren.xefx.bean.ViewEffectBean;
import com.prilaren.xefx.util.FontUtils;
import com.prilaren.xefx.util.ScreenUtil;

public class LomoView2 extends EffectImageView {

    private TextView dateView;

    public LomoView2(Context context) {
        super(context);
    }

    public LomoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void applyEffect(ViewEffectBean viewEffectBean, int width, int height) {
        super.applyEffect(viewEffectBean, width, height);
        if (viewEffectBean == null) {
            return;
        }
        dateView = new TextView(getContext());
        // The size is given in pixels, so the user's font scale setting does not enlarge it as it
        // would with the default sp unit.
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(8.0f));
        dateView.setTextColor(Color.parseColor("#ff914f"));
        // The typeface changes only when the bean lists at least one font, and then uses the first
        // font path.
        if (viewEffectBean.fonts != null && viewEffectBean.fonts.size() > 0) {
            Typeface typeface = FontUtils.getTypeface(viewEffectBean.getFirstFontPath());
            dateView.setTypeface(typeface);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(END_OF);
        params.rightMargin = ScreenUtil.dpToPx(20.0f);
        params.bottomMargin = ScreenUtil.dpToPx(30.0f);
        dateView.setLayoutParams(params);
        addView(dateView, params);
    }

    @Override
    public void refresh() {
        long timestamp = System.currentTimeMillis();
        // Skips the update when the label is missing, the view is detached, less than 500 ms have
        // passed since the last update, or the view is not yet measured.
        if (dateView == null
                || detached
                || timestamp - lastRefreshTime < 500
                || !measured) {
            return;
        }
        lastRefreshTime = timestamp;
        dateView.post(this::updateText);
    }

    private void updateText() {
        if (dateView == null) {
            return;
        }
        // The prime marks are not pattern letters, so they print as they are between the formatted
        // fields.
        dateView.setText(formatDate(" ′yy ′MM ′dd"));
    }
}
