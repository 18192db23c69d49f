/*
 * Robolectric tests for the main settings screen. start() opens a new MainActivity, which shows
 * the switch, speaker, repeat count and style saved through MyUtil, plus the music volume from
 * AudioManager. Each test clicks a row and checks what was saved and shown. Choice rows open an
 * AlertDialog that clickAndGetDialog returns. The preview tests read TestSupport.spoken and wait
 * with TestSupport.await because speaking finishes off the main thread. A test that saves nothing
 * sees the defaults: switch on and a count of 2.
 */
package com.evroren.voice.calling.speaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evroren.voice.calling.speaker.util.LocalUtil;
import com.evroren.voice.calling.speaker.util.MyUtil;
import com.galdarix.AdViewLayout;
import com.galdarix.PushIntentService;
import com.galdarix.offers.OfferActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Application app;
	private AudioManager audio;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * setup() runs the activity through create, start and resume, so every saved setting is on
	 * screen before a test touches it.
	 */
	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the drawable resource the view's background came from, which tells the preview row's
	 * pressed and idle images apart.
	 */
	private int drawableId(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private AlertDialog clickAndGetDialog(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void openShowsSavedSettingsBannerAndCopiesResource() throws Exception {
		// Values saved before start() must appear on screen: switch off, speaker id 4, count -1
		// shown as unlimited, style 2 shown as number only, and music volume 5 on the seek bar.
		MyUtil.saveIsOpened(app, false);
		MyUtil.savePlayer(app, 4);
		MyUtil.savePlayCount(app, -1);
		MyUtil.savePlayStyle(app, 2);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// The server must be listening before start(), because opening the screen sends an update
		// request.
		try (TestSupport.AdServer server = new TestSupport.AdServer(app)
				.answer("/update", "{\"versionCode\":1,\"softUrl\":\"http://example.invalid/app.apk\"}")) {
			MainActivity activity = start();

			assertEquals("已关闭", text(activity, R.id.tv_state));
			assertEquals(R.drawable.img_state_off, shadowOf(((android.widget.ImageView) activity
					.findViewById(R.id.imgv_state)).getDrawable()).getCreatedFromResId());
			assertEquals("标准男声", text(activity, R.id.tv_speaker));
			assertEquals("无限", text(activity, R.id.tv_count));
			assertEquals("仅号码", text(activity, R.id.tv_style));
			assertEquals(5, ((SeekBar) activity.findViewById(R.id.seekbar)).getProgress());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_recommend).getVisibility());
			ViewGroup ad = activity.findViewById(R.id.adlayout);
			// After startup the ad area's first child is an AdViewLayout.
			assertTrue(ad.getChildAt(0) instanceof AdViewLayout);

			// On first start the asset named Resource is copied byte for byte to
			// LocalUtil.getResourcePath().
			File resource = new File(LocalUtil.getResourcePath());
			assertArrayEquals(app.getAssets().open("Resource").readAllBytes(), Files.readAllBytes(resource.toPath()));

			// The update check completes off the main thread, so await polls until the saved URL
			// leaves its default. Exactly one request must have reached the server.
			TestSupport.await(() -> !MyUtil.getUpdateUrl(app).equals(MyUtil.DEFAULTUPDATEURL));
			assertEquals("http://example.invalid/app.apk", MyUtil.getUpdateUrl(app));
			assertEquals(1, server.requests.size());
		}
	}

	@Test
	public void openKeepsAnExistingResourceFile() throws Exception {
		// A file already at the resource path is left alone, so it still holds the bytes written
		// before start().
		File resource = new File(LocalUtil.getResourcePath());
		Files.write(resource.toPath(), "old".getBytes());
		start();
		assertEquals("old", new String(Files.readAllBytes(resource.toPath())));
	}

	@Test
	public void stateRowTogglesTheSwitch() {
		MainActivity activity = start();
		assertEquals("已开启", text(activity, R.id.tv_state));
		// Each tap on the state row flips both the saved switch and the label, and two taps bring
		// it back to on.
		activity.findViewById(R.id.layout_state).performClick();
		assertFalse(MyUtil.getIsOpened(app));
		assertEquals("已关闭", text(activity, R.id.tv_state));
		activity.findViewById(R.id.layout_state).performClick();
		assertTrue(MyUtil.getIsOpened(app));
		assertEquals("已开启", text(activity, R.id.tv_state));
	}

	@Test
	public void speakerDialogSavesTheChosenId() {
		MainActivity activity = start();
		AlertDialog dialog = clickAndGetDialog(activity, R.id.layout_speaker);
		// Speaker dialog position 2 saves id 5, so list positions and stored speaker ids are not
		// the same numbers.
		assertEquals("童声", shadowOf(dialog).getItems()[2].toString());
		shadowOf(dialog).clickOnItem(2);
		assertEquals(5, MyUtil.getPlayer(app));
		assertEquals("童声", text(activity, R.id.tv_speaker));
	}

	@Test
	public void countDialogSavesTheChosenCount() {
		MainActivity activity = start();
		assertEquals("2 次", text(activity, R.id.tv_count));
		AlertDialog dialog = clickAndGetDialog(activity, R.id.layout_count);
		// The last count item is unlimited and saves -1. Position 2 shows as 3 times.
		CharSequence[] items = shadowOf(dialog).getItems();
		assertEquals("无限", items[items.length - 1].toString());
		shadowOf(dialog).clickOnItem(items.length - 1);
		assertEquals(-1, MyUtil.getPlayCount(app));
		assertEquals("无限", text(activity, R.id.tv_count));
		shadowOf(clickAndGetDialog(activity, R.id.layout_count)).clickOnItem(2);
		assertEquals("3 次", text(activity, R.id.tv_count));
	}

	@Test
	public void styleDialogSavesTheRuleValue() {
		MainActivity activity = start();
		AlertDialog dialog = clickAndGetDialog(activity, R.id.layout_style);
		// Style position 1 saves rule value 1 and is shown as name only.
		shadowOf(dialog).clickOnItem(1);
		assertEquals(1, MyUtil.getPlayStyle(app));
		assertEquals("仅姓名", text(activity, R.id.tv_style));
	}

	@Test
	public void seekBarButtonsAndKeysSetTheMusicVolume() {
		MainActivity activity = start();
		SeekBar seekbar = activity.findViewById(R.id.seekbar);
		// The seek bar's range equals the music stream's maximum, and moving the bar sets the
		// stream volume directly.
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertEquals(max, seekbar.getMax());

		seekbar.setProgress(7);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The up and down buttons step the volume by one and move the bar to match, so 7 goes to 8
		// and back to 7.
		activity.findViewById(R.id.imgv_up).performClick();
		assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(8, seekbar.getProgress());
		activity.findViewById(R.id.imgv_down).performClick();
		assertEquals(7, seekbar.getProgress());

		// At 0 the down button keeps the volume at 0, and at max the up button keeps it at max, so
		// both ends are clamped.
		seekbar.setProgress(0);
		activity.findViewById(R.id.imgv_down).performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		seekbar.setProgress(max);
		activity.findViewById(R.id.imgv_up).performClick();
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// After a volume key, the bar is updated from work run on the main looper. A volume set to
		// 3 before idling must therefore still end as progress 3.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0); // 窗口在onKeyDown之后改变音量
		shadowOf(app.getMainLooper()).idle();
		assertEquals(3, seekbar.getProgress());
	}

	@Test
	public void previewSpeaksTheRuleSampleWithSavedSpeakerAndCount() throws Exception {
		// Speaker 5 and style 1 are saved before start, and the default count of 2 gives two speak
		// lines.
		MyUtil.savePlayer(app, 5);
		MyUtil.savePlayStyle(app, 1);
		MainActivity activity = start();
		View tryon = activity.findViewById(R.id.layout_tryon);

		// While the preview speaks, the row shows the pressed image. The end toast marks
		// completion, after which the idle image is back.
		tryon.performClick();
		assertEquals(R.drawable.img_tryon_s, drawableId(tryon));
		TestSupport.await(() -> "试听结束".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals(2, TestSupport.spoken().size());
		// The first line records role 5, speed 20 and the style-1 sample text, which carries the
		// name but no number.
		assertEquals("speak role=5 speed=20 text=莫言 来电  ", TestSupport.spoken().get(0));
		assertEquals(R.drawable.img_tryon_uns, drawableId(tryon));
	}

	@Test
	public void previewStopsOnSecondTapBackAndSettingChange() throws Exception {
		// An unlimited count would keep the preview going, so each stop action must end it. Fewer
		// than five speak lines shows that it stopped early.
		MyUtil.savePlayCount(app, -1);
		MainActivity activity = start();
		View tryon = activity.findViewById(R.id.layout_tryon);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Each action runs after the first speak line: a second tap, a back key that must be
		// consumed without finishing the screen, and picking a speaker while the preview runs.
		Runnable[] stops = {
				tryon::performClick, // 再次点击
				() -> assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)), // 返回键
				() -> shadowOf(clickAndGetDialog(activity, R.id.layout_speaker)).clickOnItem(1) }; // 试听中改变设置
		for (Runnable stop : stops) {
			// Toasts and logs are cleared each round, so await and spoken() see only this round's
			// results.
			ShadowToast.reset();
			ShadowLog.clear();
			tryon.performClick();
			TestSupport.await(() -> TestSupport.spoken().size() == 1);
			stop.run();
			assertEquals(R.drawable.img_tryon_uns, drawableId(tryon));
			TestSupport.await(() -> "试听结束".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(TestSupport.spoken().size() < 5);
		}
		assertFalse(activity.isFinishing());
	}

	@Test
	public void recommendOpensTheOfferWall() {
		MainActivity activity = start();
		// The offer wall is started through the application context, so the start is read from the
		// application's shadow rather than the activity's.
		activity.findViewById(R.id.tv_recommend).performClick();
		assertEquals(OfferActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutOpensTheAboutScreen() {
		MainActivity activity = start();
		activity.findViewById(R.id.tv_about).performClick();
		assertEquals(AboutActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingTheScreenSchedulesThePushService() {
		// No alarm exists while the screen is open. After pause, stop and destroy, one alarm
		// targets PushIntentService with mode 0.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertNull(alarms.peekNextScheduledAlarm());
		controller.pause().stop().destroy();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(PushIntentService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(0, shadowOf(alarm.operation).getSavedIntent().getIntExtra("mode", -1));
	}
}
