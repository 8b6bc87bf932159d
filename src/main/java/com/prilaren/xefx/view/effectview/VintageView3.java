/*
 * Overlays an orange date label with a two-digit year at the bottom right of the vintage effect
 * image. applyEffect attaches the TextView 40 dp from the right and 30 dp from the bottom, then
 * sets a 15 sp size, the bean's first font if it has one, and the colour. refresh throttles
 * updates to one per 500 ms and posts updateText through the parent view.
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

public class VintageView3 extends EffectImageView {
	private TextView timeView;

	public VintageView3(Context context) {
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
		layoutParams.addRule(ALIGN_PARENT_RIGHT);
		layoutParams.addRule(ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.END_OF);
		layoutParams.rightMargin = ScreenUtil.dpToPx(40);
		layoutParams.bottomMargin = ScreenUtil.dpToPx(30);
		timeView.setLayoutParams(layoutParams);
		addView(timeView, layoutParams);

		timeView.setTextSize(15);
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

		// The pattern starts with a literal character given as a Unicode escape, then a two-digit
		// year, month and day separated by dots and spaces.
		timeView.setText(formatDate("\u2032yy. MM. dd"));
	}


}
