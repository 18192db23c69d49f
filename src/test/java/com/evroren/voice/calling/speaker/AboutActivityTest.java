/*
 * Robolectric tests for the about screen. setUp builds and resumes a fresh activity, and each test
 * clicks one row and checks the toast, dialog, started intent or saved preference that follows.
 * The update-check cases go through checkUpdate, which waits for the progress dialog to close
 * before reading the latest toast. Their answers come from TestSupport.AdServer. The update URL
 * saved through MyUtil links the update check to the share row.
 */
package com.evroren.voice.calling.speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evroren.voice.calling.speaker.util.MyUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	private static final String URL = "http://example.invalid/new.apk";

	private Application app;
	private AboutActivity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
	}

	@Test
	public void showsNameAndVersion() {
		assertEquals("来电语音播报v1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void backClosesTheScreen() {
		activity.findViewById(R.id.tv_back).performClick();
		assertTrue(activity.isFinishing());
	}

	/** 点检查更新, 等进度框消失 */
	private void checkUpdate() throws InterruptedException {
		ShadowToast.reset();
		activity.findViewById(R.id.tv_update).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		TestSupport.await(() -> !progress.isShowing());
	}

	@Test
	public void checkUpdateAnswersByStatus() throws Exception {
		// 无服务器: 检测失败
		checkUpdate();
		assertEquals("检测失败", ShadowToast.getTextOfLatestToast());
		// A failed check leaves the saved update URL at MyUtil's default.
		assertEquals(MyUtil.DEFAULTUPDATEURL, MyUtil.getUpdateUrl(app));

		try (TestSupport.AdServer server = new TestSupport.AdServer(app)) {
			// A body that is not JSON is reported as the same failure as an unreachable server.
			server.answer("/update", "not json");
			checkUpdate();
			assertEquals("检测失败", ShadowToast.getTextOfLatestToast());

			// A versionCode of 1 gets the up-to-date toast, yet softUrl is still saved as the
			// update URL.
			server.answer("/update", "{\"versionCode\":1,\"versionName\":\"1.0\",\"softUrl\":\"" + URL + "\"}");
			checkUpdate();
			assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
			assertEquals(URL, MyUtil.getUpdateUrl(app));

			// A higher versionCode of 2 opens a prompt whose message contains versionName and
			// again stores the new softUrl.
			server.answer("/update", "{\"versionCode\":2,\"versionName\":\"2.0\",\"softUrl\":\"" + URL + "2\"}");
			checkUpdate();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0"));
			assertEquals(URL + "2", MyUtil.getUpdateUrl(app));
		}
	}

	@Test
	public void feedbackOpensTheFeedbackDialog() {
		activity.findViewById(R.id.tv_feedback).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The feedback dialog's custom view is the EditText. The positive button passes its text
		// on, and the text shows up in the UMFeedbackService log once the looper has run.
		EditText input = (EditText) shadowOf(dialog).getView();
		input.setText("很好用");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("UMFeedbackService").get(0).msg.contains("很好用"));
	}

	@Test
	public void shareNeedsASavedAddress() {
		// Before any update URL is saved, sharing ends in the failure toast.
		activity.findViewById(R.id.tv_share).performClick();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

		MyUtil.saveUpdateUrl(app, URL);
		activity.findViewById(R.id.tv_share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent as EXTRA_INTENT, and that intent's text must hold both
		// the app name and the saved URL.
		String text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("来电语音播报") && text.contains(URL));
	}
}
