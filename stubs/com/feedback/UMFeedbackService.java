// Stand-in for the feedback SDK and its server, which can't be had here: a dialog with a text
// field; sending writes the text to the log in place of the server.
package com.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

public class UMFeedbackService {

	public static void openUmengFeedbackSDK(Context context) {
		final EditText input = new EditText(context);
		new AlertDialog.Builder(context)
				.setTitle("意见反馈")
				.setView(input)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i("UMFeedbackService", "feedback: " + input.getText());
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
