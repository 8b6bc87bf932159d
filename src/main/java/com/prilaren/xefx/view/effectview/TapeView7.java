/*
 * Overlays a white two-line clock on the tape effect image: AM/PM and 12-hour time, then
 * abbreviated month, day and year. applyEffect creates and attaches the label at once,
 * bottom-left, with margins scaled to the photo. refresh posts updateText at most once per 500 ms,
 * and the overridden formatDate fixes the locale to US English.
 */
package com.prilaren.xefx.view.effectview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.xefx.bean.ViewEffectBean;
import com.prilaren.xefx.util.FontUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TapeView7 extends EffectImageView {
	private TextView timeView;

	public TapeView7(Context context) {
		super(context);
	}

	@Override
	public void applyEffect(ViewEffectBean bean, int photoW, int photoH) {
		super.applyEffect(bean, photoW, photoH);

		if (bean == null) {
			return;
		}

		timeView = new TextView(getContext());
		timeView.setTextSize(0.025f * photoW);
		timeView.setTextColor(Color.parseColor("#ffffff"));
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
		layoutParams.leftMargin = (int) (0.08f * photoW);
		// photoW 1000 and photoH 1500 give a left margin of 80 px and a bottom margin of 135 px.
		layoutParams.bottomMargin = (int) (0.09f * photoH);
		addView(timeView, layoutParams);
	}

	@Override
	public void refresh() {
		if (timeView == null) return;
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

		timeView.setText(formatDate("a hh:mm\nMMM.dd. yyyy"));
	}

	@Override
	protected String formatDate(String pattern) {
		// A new formatter on each call uses the device's default time zone, and Locale.US keeps
		// the AM/PM marker and the month abbreviation in English whatever the device language.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		return sdf.format(new Date());
	}

}
