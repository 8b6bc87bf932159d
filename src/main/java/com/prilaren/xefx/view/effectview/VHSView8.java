/*
 * Overlays a two-line clock on the VHS effect image: 12-hour time with AM/PM, then abbreviated
 * month, month number and year. applyEffect attaches the label at the bottom left with fixed dp
 * margins. refresh posts updateText at most once per 500 ms while measured is true and detached is
 * false.
 */
package com.prilaren.xefx.view.effectview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.xefx.bean.ViewEffectBean;
import com.prilaren.xefx.util.FontUtils;
import com.prilaren.xefx.util.ScreenUtil;

public class VHSView8 extends EffectImageView {
	private TextView timeView;

	public VHSView8(Context context) {
		super(context);
	}

	@Override
	public void applyEffect(ViewEffectBean bean, int photoW, int photoH) {
		super.applyEffect(bean, photoW, photoH);

		if (bean == null) {
			return;
		}

		timeView = new TextView(getContext());
		// The size is converted to pixels first and passed with COMPLEX_UNIT_PX, so TextView
		// applies no further scaling.
		timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.spToPx(6));
		if (bean.fonts != null && bean.fonts.size() > 0) {
			Typeface typeface = FontUtils.loadTypeface(bean.getFirstFontPath());
			timeView.setTypeface(typeface);
		}

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_LEFT);
		layoutParams.addRule(ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.END_OF);
		layoutParams.leftMargin = ScreenUtil.dpToPx(30);
		// The label sits 60 dp from the bottom, 20 dp higher than VHSView7's label.
		layoutParams.bottomMargin = ScreenUtil.dpToPx(60);
		timeView.setLayoutParams(layoutParams);
		addView(timeView,layoutParams);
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

		timeView.setText(formatDate("hh:mm  aa\nMMM. MM yyyy"));
	}
}
