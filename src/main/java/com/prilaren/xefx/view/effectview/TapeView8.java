/*
 * Overlays two stacked labels with black backgrounds on the tape effect image: a year.month.day
 * date above an hours:minutes:seconds time. applyEffect builds both at once from one shared text
 * size and anchors each to the bottom-left, with the time's bottom margin three text-size units
 * below the date's. refresh checks only dateView and the 500 ms throttle, then posts updateText,
 * which fills both labels through the US-locale formatDate override.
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

public class TapeView8 extends EffectImageView {
	private TextView dateView;
	private TextView timeView;

	public TapeView8(Context context) {
		super(context);
	}

	@Override
	public void applyEffect(ViewEffectBean bean, int photoW, int photoH) {
		super.applyEffect(bean, photoW, photoH);

		if (bean == null) {
			return;
		}
		/*date*/
		dateView = new TextView(getContext());
		// textSize sets the text size in sp, but it is also truncated to int and reused as pixels
		// for padding and margin offsets.
		final float textSize = photoW * 0.022f;
		dateView.setTextSize(textSize);
		dateView.setTextColor(Color.parseColor("#dddddd"));
		dateView.setAlpha(1f);
		dateView.setBackgroundColor(Color.parseColor("#000000"));
		dateView.setLetterSpacing(0.1f);
		// Starts as Typeface.DEFAULT so the time label, which always calls setTypeface, still gets
		// a typeface when the bean has no fonts.
		Typeface typeface = Typeface.DEFAULT;
		if (bean.fonts != null && bean.fonts.size() > 0) {
			typeface = FontUtils.loadTypeface(bean.getFirstFontPath());
			dateView.setTypeface(typeface);
		}

		LayoutParams layoutParamsDate = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamsDate.addRule(ALIGN_PARENT_LEFT);
		layoutParamsDate.addRule(ALIGN_PARENT_BOTTOM);
		layoutParamsDate.addRule(RelativeLayout.END_OF);
		layoutParamsDate.leftMargin = (int) (0.1f * photoW);
		final float baseBottomMargin = 0.16f * photoH;
		layoutParamsDate.bottomMargin = (int) baseBottomMargin;
		// Horizontal padding is 1.2 times the truncated size: textSize 22.0 gives 26 px on each
		// side.
		dateView.setPadding((int) ((int) textSize * 1.2f), 0, (int) ((int) textSize * 1.2f), 0);
		addView(dateView, layoutParamsDate);

		/*time*/
		timeView = new TextView(getContext());
		timeView.setTextSize(textSize);
		timeView.setTextColor(Color.parseColor("#dddddd"));
		timeView.setAlpha(1f);
		timeView.setTypeface(typeface);
		timeView.setBackgroundColor(Color.parseColor("#000000"));
		timeView.setLetterSpacing(0.1f);

		LayoutParams layoutParamsTime = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamsTime.addRule(ALIGN_PARENT_LEFT);
		layoutParamsTime.addRule(ALIGN_PARENT_BOTTOM);
		layoutParamsTime.addRule(RelativeLayout.END_OF);
		layoutParamsTime.leftMargin = (int) (0.1f * photoW);
		// photoH 1500 gives a base of 240 px. With textSize 22.0 the time sits at 240 - 66 = 174
		// px, below the date.
		layoutParamsTime.bottomMargin = (int) (baseBottomMargin - (int) textSize - (int) textSize - (int) textSize);
		timeView.setPadding((int) ((int) textSize * 1.2f), 0, (int) ((int) textSize * 1.2f), 0);
		addView(timeView, layoutParamsTime);
	}

	@Override
	public void refresh() {
		long curTime = System.currentTimeMillis();

		if (dateView != null && !detached && curTime - lastRefreshTime >= 500 && measured) {
			lastRefreshTime = curTime;
			dateView.post(this::updateText);
		}
	}

	private void updateText() {
		if (dateView != null) {
			dateView.setText(formatDate("yyyy.MM.dd"));
		}
		if (timeView != null) {
			timeView.setText(formatDate("HH:mm:ss"));
		}
	}

	@Override
	protected String formatDate(String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		return sdf.format(new Date());
	}

}
