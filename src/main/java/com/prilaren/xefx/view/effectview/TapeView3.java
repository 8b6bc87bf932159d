/*
 * Overlays a faded month, day, hour and minute label on the tape effect image and keeps it
 * current. applyEffect styles the TextView, then waits 400 ms on topDecorView's queue before
 * placeLabel attaches it, so the top margin can use the decoration's laid-out height. refresh
 * throttles updates to one per 500 ms and posts updateText to the UI thread.
 */
package com.prilaren.xefx.view.effectview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.xefx.bean.ViewEffectBean;
import com.prilaren.xefx.util.FontUtils;

public class TapeView3 extends EffectImageView {
	private TextView timeView;

	public TapeView3(Context context) {
		super(context);
	}

	@Override
	public void applyEffect(ViewEffectBean bean, final int photoW, final int photoH) {
		super.applyEffect(bean, photoW, photoH);

		if (bean == null) {
			return;
		}

		timeView = new TextView(getContext());
		// setTextSize(float) takes sp, so a 1080 px wide photo gives about 27 sp.
		timeView.setTextSize(photoW * 0.025f);
		timeView.setTextColor(Color.parseColor("#9c8d64"));
		timeView.setAlpha(0.65f);
		timeView.setLetterSpacing(0.1f);

		if (bean.fonts != null && bean.fonts.size() > 0) {
			Typeface typeface = FontUtils.loadTypeface(bean.getFirstFontPath());
			timeView.setTypeface(typeface, Typeface.BOLD);
		}

		// Position the label once the top decoration has been laid out
		if (topDecorView != null){

			// Without topDecorView nothing schedules placeLabel, so the label is styled but never
			// attached.
			topDecorView.postDelayed(() -> placeLabel(photoW),400);
		}


	}

	private void placeLabel(int photoW){
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_RIGHT);
		layoutParams.addRule(ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.END_OF);
		layoutParams.rightMargin = (int) (0.049f * photoW);
		if (topDecorView == null){
			return;
		}
		// The label sits 45% of the way down the decoration, so a 200 px tall decoration gives a
		// 90 px top margin.
		layoutParams.topMargin = (int) (topDecorView.getHeight() * 0.45f);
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

		timeView.setText(formatDate("MM:dd.HH:mm"));
	}
}
