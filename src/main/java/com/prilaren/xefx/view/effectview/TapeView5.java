/*
 * Overlays a two-line clock on the tape effect image: AM/PM and 12-hour time, then abbreviated
 * month, day and year. applyEffect creates, styles and attaches the label at once, bottom-left,
 * with margins scaled to the photo. refresh posts updateText at most once per 500 ms while
 * measured is true and detached is false.
 */
package com.prilaren.xefx.view.effectview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.xefx.bean.ViewEffectBean;
import com.prilaren.xefx.util.FontUtils;

import java.util.Locale;

public class TapeView5 extends EffectImageView {
	private TextView timeView;

	public TapeView5(Context context) {
		super(context);
	}

	@Override
	public void applyEffect(ViewEffectBean bean, int photoW, int photoH) {
		super.applyEffect(bean, photoW, photoH);

		if (bean == null) {
			return;
		}

		timeView = new TextView(getContext());
		// Size is in sp, so a 1000 px wide photo gives 35 sp.
		timeView.setTextSize(0.035f * photoW);
		timeView.setTextColor(Color.parseColor("#cb9f9c"));
		timeView.setAlpha(1f);
		timeView.setLetterSpacing(0.1f);

		if (bean.fonts != null && bean.fonts.size() > 0) {
			Typeface typeface = FontUtils.loadTypeface(bean.getFirstFontPath());
			timeView.setTypeface(typeface, Typeface.BOLD);
		}

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_LEFT);
		layoutParams.addRule(ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.END_OF);
		// Margins scale with the photo: 1000 x 1500 gives 80 px from the left and 75 px from the
		// bottom.
		layoutParams.leftMargin = (int) (0.08f * photoW);
		layoutParams.bottomMargin = (int) (0.05f * photoH);
		addView(timeView, layoutParams);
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

		// The AM/PM marker and the month abbreviation in this pattern depend on locale, so
		// Locale.US is passed with it.
		timeView.setText(formatDate("a hh:mm\nMMM.dd. yyyy", Locale.US));
	}


}
