/*
 * Overlays an orange hours. minutes. seconds label, turned 90 degrees, at the bottom left of the
 * vintage effect image. applyEffect attaches the TextView with dp margins, then styles it at 16
 * sp. refresh throttles updates to one per 500 ms and posts updateText through the parent view
 * rather than the label.
 */
package com.prilaren.xefx.view.effectview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.xefx.bean.ViewEffectBean;
import com.prilaren.xefx.util.FontUtils;
import com.prilaren.xefx.util.ScreenUtil;

public class VintageView2 extends EffectImageView {
	private TextView timeView;

	public VintageView2(Context context) {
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
		layoutParams.leftMargin = ScreenUtil.dpToPx(0);
		layoutParams.bottomMargin = ScreenUtil.dpToPx(40);
		timeView.setLayoutParams(layoutParams);
		addView(timeView,layoutParams);

		// Rotation turns the drawn text around its centre but leaves its layout box unchanged, so
		// the zero left margin applies to the unrotated box.
		timeView.setRotation(90);
		timeView.setTextSize(16);
		if (bean.fonts != null && bean.fonts.size() > 0) {
			Typeface typeface = FontUtils.loadTypeface(bean.getFirstFontPath());
			timeView.setTypeface(typeface);
		}
		timeView.setTextColor(Color.parseColor("#ff5a00"));
	}

	@Override
	public void refresh() {
		long curTime = System.currentTimeMillis();

		if (timeView != null && !detached && curTime - lastRefreshTime >= 500 && measured) {
			lastRefreshTime = curTime;
			this.post(this::updateText);
		}
	}

	private void updateText() {
		if (timeView == null) {
			return;
		}

		// HH gives a 24-hour clock.
		timeView.setText(formatDate("HH. mm. ss"));
	}


}
