/*
 * Overlays a pink year.month.day label turned sideways near the left edge of the VHS effect image.
 * applyEffect attaches the TextView first, then sets rotation, size, colour and font on the
 * attached view. refresh posts updateText at most once per 500 ms while measured is true and
 * detached is false.
 */
package com.prilaren.xefx.view.effectview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.xefx.bean.ViewEffectBean;
import com.prilaren.xefx.util.FontUtils;
import com.prilaren.xefx.util.ScreenUtil;

public class VHSView9 extends EffectImageView {
	private TextView timeView;

	public VHSView9(Context context) {
		super(context);
	}

	@Override
	public void applyEffect(ViewEffectBean bean, int photoW, int photoH) {
		super.applyEffect(bean, photoW, photoH);

		if (bean == null) {
			return;
		}

		timeView = new TextView(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_LEFT);
		layoutParams.addRule(ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.END_OF);
		// Layout uses the unrotated box, so these margins place the text before the 90 degree turn
		// around its centre. The negative margin lets that box start past the left edge.
		layoutParams.leftMargin = ScreenUtil.dpToPx(-15);
		layoutParams.bottomMargin = ScreenUtil.dpToPx(90);
		timeView.setLayoutParams(layoutParams);
		addView(timeView,layoutParams);

		timeView.setRotation(90);
		// The size is in pixels from an 8 dp conversion, so it follows screen density but not the
		// user's font scale.
		timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpToPx(8));
		timeView.setTextColor(Color.parseColor("#ffccff"));
		if (bean.fonts != null && bean.fonts.size() > 0) {
			Typeface typeface = FontUtils.loadTypeface(bean.getFirstFontPath());
			timeView.setTypeface(typeface);
		}
	}

	@Override
	public void refresh() {
		long curTime = System.currentTimeMillis();

		if (timeView != null && !detached && curTime - lastRefreshTime >= 500 && measured) {
			lastRefreshTime = curTime;
			timeView.post(this::updateText);
		}
	}

	private void updateText() {
		if (timeView == null) {
			return;
		}

		timeView.setText(formatDate("yyyy.MM.dd"));
	}
}
