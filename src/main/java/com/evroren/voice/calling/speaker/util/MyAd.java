/*
 * Places an ad view from the com.galdarix library into a RelativeLayout of the host Activity and
 * shows toasts. Only the two-argument constructor sets the context and container that showAD and
 * showToast use. showAD builds the ad view and adds it vertically centred.
 */
package com.evroren.voice.calling.speaker.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.AdViewLayout;
import com.galdarix.TheConnect;

public class MyAd {
	private Context context;
	private RelativeLayout adLayout;
	private int layoutId;
	private int currentMoney;

	public MyAd() {

	}

	public MyAd(Context context, int layoutId) {

		this.context = context;
		this.layoutId = layoutId;
		// context must be an Activity, and its content must already hold a RelativeLayout with
		// layoutId, or the casts here throw.
		adLayout = (RelativeLayout) ((Activity) context)
				.findViewById(layoutId);
		TheConnect.getInstance(context).setAdFreePoints(1);
	}

	public void initAd() {
		AdViewLayout ad = new AdViewLayout((Activity) context);
		ad.setDelayTime(10);
		ad.setBgColor(Color.BLACK);
		
		// Looks up child views with ids 2 and 3 and casts them to TextView, so the ad layout must
		// hold TextViews with those ids.
		TextView titleTextView = (TextView) ad.findViewById(2);
		TextView detailTextView = (TextView) ad.findViewById(3);
		titleTextView.setTextColor(Color.WHITE);
		detailTextView.setTextColor(Color.WHITE);
		
		RelativeLayout.LayoutParams relPa = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// 让广告view垂直居中
		relPa.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// Each call adds another ad view to the same container.
		adLayout.addView(ad, relPa);

	}

	public void showAD() {
		initAd();

	}

	public void showToast(String toastMsg, int showTime) {
		Toast.makeText(context, toastMsg, showTime).show();
	}

}
