// Stand-in for the ad SDK's offer wall (the SDK and its offers can't be had here): a heading, and
// the title and message of the download it is given.
package com.galdarix.offers;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.galdarix.utils.DownloadParams;

public class OfferActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		String text = "推荐应用";
		DownloadParams params = (DownloadParams) getIntent().getSerializableExtra("DownloadParams");
		if (params != null) {
			text += "\n" + params.title + "\n" + params.message;
		}
		tv.setText(text);
		setContentView(tv);
	}
}
