/*
 * Robolectric tests for how the app reacts to phone-state and outgoing-call broadcasts. phoneState
 * sets the shadow TelephonyManager state, broadcasts the change and runs the main looper. ring
 * then waits until the expected number of lines has been spoken and the ring volume is back at the
 * 6 set in setUp. The Contacts provider, registered under the contacts authority, supplies three
 * rows for LocalUtil's lookups. Announcing lowers the ring stream while speaking and restores it
 * afterwards, which the tests check with ringVolume.
 */
package com.evroren.voice.calling.speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;

import com.evroren.voice.calling.speaker.domain.ContactorInfo;
import com.evroren.voice.calling.speaker.util.LocalUtil;
import com.evroren.voice.calling.speaker.util.MyUtil;
import com.galdarix.PushIntentService;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OutCallReceiverTest {

	private static final String ZHANG = "13800138000";
	private static final String STRANGER = "13911112222";

	/** 测试用的通讯录 */
	public static class Contacts extends ContentProvider {
		/**
		 * Stored numbers are written three ways: with spaces, with dashes, and as plain digits.
		 */
		static final String[][] ROWS = { { "张三", "138 0013 8000" }, { "李四", "137-0000-0000" }, { "王五", "13600000000" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			for (String[] row : ROWS) {
				if (args == null || row[1].contains(args[0].replace("%", ""))) {
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Application app;
	private AudioManager audio;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Every test starts with ring volume 6, and the assertions expect the volume back at 6
		// after an announcement.
		audio.setStreamVolume(AudioManager.STREAM_RING, 6, 0);
		// Registers the provider under the contacts authority so the app's contact queries reach
		// it.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
	}

	private void phoneState(int state, String number) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(state, number);
		// The incoming number goes in the broadcast extra as well as in the shadow state, and
		// idling the looper runs the receiver.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> spoken() {
		// Keeps only the part of each speak line that follows "text=".
		return TestSupport.spoken().stream().map(m -> m.substring(m.indexOf("text=") + 5)).collect(Collectors.toList());
	}

	private int ringVolume() {
		return audio.getStreamVolume(AudioManager.STREAM_RING);
	}

	/** 响铃, 等播报结束, 返回播报的文字 */
	private List<String> ring(String number, int times) throws InterruptedException {
		ShadowLog.clear();
		phoneState(TelephonyManager.CALL_STATE_RINGING, number);
		// Waits for both the line count and the restored volume, so the next ring starts after the
		// previous announcement has fully finished.
		TestSupport.await(() -> spoken().size() == times && ringVolume() == 6);
		return spoken();
	}

	@Test
	public void ringingSpeaksTheTextByRuleWhileSwitchIsOn() throws Exception {
		ShadowLog.clear();
		phoneState(TelephonyManager.CALL_STATE_RINGING, ZHANG);
		// While speaking, the ring volume is 1. It returns to 6 once the default two repetitions
		// are done, and style 0 with a known contact gives name then number.
		TestSupport.await(() -> spoken().size() == 1);
		assertEquals(1, ringVolume());
		TestSupport.await(() -> spoken().size() == 2 && ringVolume() == 6);
		assertEquals("张三 来电，号码 " + ZHANG, spoken().get(1));

		// With one repetition: an unknown caller gets only the number, style 1 gives the name
		// alone for a known caller but still the number for an unknown one, and style 2 gives the
		// number even for a known caller.
		MyUtil.savePlayCount(app, 1);
		assertEquals("号码 " + STRANGER, ring(STRANGER, 1).get(0));
		MyUtil.savePlayStyle(app, 1);
		assertEquals("张三 来电   ", ring(ZHANG, 1).get(0));
		assertEquals("号码 " + STRANGER, ring(STRANGER, 1).get(0));
		MyUtil.savePlayStyle(app, 2);
		assertEquals("号码 " + ZHANG, ring(ZHANG, 1).get(0));

		// With the switch off, nothing is spoken within 300 ms and the ring volume stays at 6.
		MyUtil.saveIsOpened(app, false);
		ShadowLog.clear();
		phoneState(TelephonyManager.CALL_STATE_RINGING, ZHANG);
		Thread.sleep(300);
		assertTrue(spoken().isEmpty());
		assertEquals(6, ringVolume());
	}

	@Test
	public void answeredOrIdleStopsSpeakingAndRestoresRingVolume() throws Exception {
		MyUtil.savePlayCount(app, -1);
		// An unlimited count would keep speaking, so both answering and hanging up must stop it
		// after one line and restore the volume at once. No late line may appear within 400 ms.
		for (int state : new int[] { TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE }) {
			ShadowLog.clear();
			phoneState(TelephonyManager.CALL_STATE_RINGING, ZHANG);
			TestSupport.await(() -> spoken().size() == 1);
			phoneState(state, null);
			assertEquals(6, ringVolume());
			Thread.sleep(400);
			assertEquals(1, spoken().size());
			assertEquals(6, ringVolume());
		}
	}

	@Test
	public void callsWithoutAnnouncementLeaveTheRingVolumeAlone() throws Exception {
		// 去电接通再挂断
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, ZHANG));
		// An outgoing call that goes off-hook and then idle was never announced, so the ring
		// volume stays at 6.
		phoneState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		phoneState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(6, ringVolume());

		// 播报过一次之后, 用户改了铃声音量, 开关关闭时来电再挂断
		MyUtil.savePlayCount(app, 1);
		ring(ZHANG, 1);
		phoneState(TelephonyManager.CALL_STATE_IDLE, null);
		// The user's new level of 4 must survive a ring with the switch off followed by idle. It
		// is not replaced by the 6 seen during the earlier announced call.
		audio.setStreamVolume(AudioManager.STREAM_RING, 4, 0);
		MyUtil.saveIsOpened(app, false);
		phoneState(TelephonyManager.CALL_STATE_RINGING, ZHANG);
		phoneState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(4, ringVolume());
	}

	@Test
	public void everyBroadcastSchedulesThePushService() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowLog.clear();
		// Even an outgoing-call broadcast, which speaks nothing, schedules an alarm for
		// PushIntentService.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, ZHANG));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PushIntentService.class.getName(), shadowOf(alarms.peekNextScheduledAlarm().operation)
				.getSavedIntent().getComponent().getClassName());
		assertTrue(spoken().isEmpty());
	}

	@Test
	public void contactLookupMatchesStoredNumberWithoutSpaces() {
		// Looking up the plain number finds the contact stored with spaces. An unknown number and
		// the dashed row both return an info whose name is null, not a null info.
		assertEquals("张三", LocalUtil.getContactorInfo(app, ZHANG).getName());
		assertNull(LocalUtil.getContactorInfo(app, STRANGER).getName());
		assertNull(LocalUtil.getContactorInfo(app, "13700000000").getName());

		// LocalUtil.test returns both the name and the number for the row stored without
		// separators.
		ContactorInfo info = LocalUtil.test(app, "13600000000");
		assertEquals("王五", info.getName());
		assertEquals("13600000000", info.getNumber());
		assertNull(LocalUtil.test(app, "13700000000").getName());
	}
}
