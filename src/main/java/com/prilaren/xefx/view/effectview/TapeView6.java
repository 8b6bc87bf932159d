/*
 * Overlays a 24-hour hours, minutes and seconds label in the lower right of the tape effect image.
 * applyEffect styles the TextView and, when bottomDecorView exists, schedules placeLabel 400 ms
 * later so the bottom margin can use the decoration's laid-out height. refresh throttles updates
 * to one per 500 ms and posts updateText to the UI thread to write the time.
 */
package com.prilaren.xefx.view.effectview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.xefx.bean.ViewEffectBean;
import com.prilaren.xefx.util.FontUtils;

public class TapeView6 extends EffectImageView {
	private TextView timeView;

	public TapeView6(Context context) {
		super(context);
	}

	@Override
	public void applyEffect(ViewEffectBean bean, final int photoW, final int photoH) {
		super.applyEffect(bean, photoW, photoH);

		if (bean == null) {
			return;
		}

		timeView = new TextView(getContext());
		// Size is in sp, so photoW 1000 gives 38 sp.
		timeView.setTextSize(photoW * 0.038f);
		timeView.setTextColor(Color.parseColor("#cdc3db"));
		timeView.setAlpha(1f);

		if (bean.fonts != null && bean.fonts.size() > 0) {
			Typeface typeface = FontUtils.loadTypeface(bean.getFirstFontPath());
			timeView.setTypeface(typeface, Typeface.BOLD);
		}

		// Position the label once the bottom decoration has been laid out
		if (bottomDecorView != null){
			bottomDecorView.postDelayed(() -> placeLabel(photoW, photoH),400);
		}


	}

	private void placeLabel(int photoW, int photoH){
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_RIGHT);
		layoutParams.addRule(ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.END_OF);
		layoutParams.rightMargin = (int) (0.066f * photoW);
		// bottomDecorView is checked again when the delayed call runs. A 250 px tall decoration
		// gives a 70 px margin, and the fallback for a 1500 px tall photo is 60 px.
		layoutParams.bottomMargin = bottomDecorView != null ? (int) (bottomDecorView.getHeight() * 0.28f) : (int) (0.04f * photoH);
		if (timeView == null){
			return;
		}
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

		timeView.setText(formatDate("HH:mm:ss"));
	}
}
