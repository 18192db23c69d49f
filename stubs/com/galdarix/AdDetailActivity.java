// Stand-in for the ad SDK's ad detail screen (the SDK can't be had here): shows the pushed ad's
// title and message.
package com.galdarix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AdDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAdInfo info = (PushAdInfo) getIntent().getSerializableExtra("data");
		TextView tv = new TextView(this);
		tv.setText(info == null ? "" : info.title + "\n" + info.message);
		setContentView(tv);
	}
}
