/*
 * Overlays a two-line date and 24-hour time label on the VHS effect image. applyEffect attaches a
 * fixed-size label at the bottom left using dp margins, whatever the photo size. refresh posts
 * updateText at most once per 500 ms while measured is true and detached is false.
 */
package com.prilaren.xefx.view.effectview;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.xefx.bean.ViewEffectBean;
import com.prilaren.xefx.util.FontUtils;
import com.prilaren.xefx.util.ScreenUtil;

public class VHSView7 extends EffectImageView {
	private TextView timeView;

	public VHSView7(Context context) {
		super(context);
	}

	@Override
	public void applyEffect(ViewEffectBean bean, int photoW, int photoH) {
		super.applyEffect(bean, photoW, photoH);

		if (bean == null) {
			return;
		}

		timeView = new TextView(getContext());
		// A fixed 6 sp, so the label keeps the same size whatever photoW and photoH are.
		timeView.setTextSize(6);
		if (bean.fonts != null && bean.fonts.size() > 0) {
			Typeface typeface = FontUtils.loadTypeface(bean.getFirstFontPath());
			timeView.setTypeface(typeface);
		}

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_LEFT);
		layoutParams.addRule(ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.END_OF);
		layoutParams.leftMargin = ScreenUtil.dpToPx(30);
		layoutParams.bottomMargin = ScreenUtil.dpToPx(40);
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

		// The second line starts with a space, which moves the time one character to the right of
		// the date.
		timeView.setText(formatDate("yyyy.MM.dd\n HH:mm:ss"));
	}
}
