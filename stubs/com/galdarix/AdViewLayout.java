// Stand-in for the ad SDK's banner (the SDK and its ads can't be had here): a layout with a title
// (id 2) and a detail line (id 3) holding stand-in text.
package com.galdarix;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdViewLayout extends LinearLayout {

	private int delayTime;

	public AdViewLayout(Activity activity) {
		super(activity);
		setOrientation(VERTICAL);
		setPadding(16, 16, 16, 16);
		TextView title = new TextView(activity);
		title.setId(2);
		title.setText("广告");
		TextView detail = new TextView(activity);
		detail.setId(3);
		detail.setText("广告位 (广告SDK替身)");
		addView(title);
		addView(detail);
	}

	/** 广告轮换间隔(秒) */
	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime;
	}

	public void setBgColor(int color) {
		setBackgroundColor(color);
	}
}
