/*
 * Robolectric tests for PushIntentService. Each test runs an intent through handleIntent against a
 * local AdServer that serves a version document and an ad list. It then checks the saved
 * rent.json, the push version held by TheConnect, the posted notifications and the recorded
 * requests. The mode extra selects the action: 0 checks the version and pushes, 2 saves the list
 * under a given version, and 6 reports a click. setUp always serves LIST, and version() sets the
 * version answer.
 */
package com.galdarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evroren.voice.calling.speaker.R;
import com.evroren.voice.calling.speaker.TestSupport;
import com.galdarix.offers.OfferActivity;
import com.galdarix.utils.DownloadParams;
import com.galdarix.utils.DownloadType;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushIntentServiceTest {

	/**
	 * Three ads with openType 0, 1 and 2, which the tests expect to open a download offer, the
	 * detail screen and the browser.
	 */
	private static final String LIST = "["
			+ "{\"adId\":11,\"title\":\"下载广告\",\"memo\":\"说明一\",\"message\":\"详情一\",\"link\":\"http://example.invalid/a.apk\",\"packageName\":\"a.pkg\",\"openType\":0},"
			+ "{\"adId\":12,\"title\":\"详情广告\",\"memo\":\"说明二\",\"message\":\"详情二\",\"link\":\"http://example.invalid/b\",\"packageName\":\"b.pkg\",\"openType\":1},"
			+ "{\"adId\":13,\"title\":\"网页广告\",\"memo\":\"说明三\",\"message\":\"详情三\",\"link\":\"http://example.invalid/c\",\"packageName\":\"c.pkg\",\"openType\":2}]";

	private Application app;
	private TestSupport.AdServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// tearDown must close the server so the next test can bind the same port.
		server = new TestSupport.AdServer(app).answer("/push/list", LIST);
	}

	@After
	public void tearDown() {
		server.close();
	}

	private void version(int pushVer, int pushSwitch) {
		// pushSwitch 1 turns pushing off, as pushSwitchOffCancelsPush shows, and pushNum 1 matches
		// one notification per run.
		server.answer("/push/version", "{\"pushVer\":" + pushVer + ",\"pushSwitch\":" + pushSwitch
				+ ",\"pushDelay\":1000,\"pushInterval\":5000,\"pushNum\":1}");
	}

	private void run(Intent intent) {
		// Creates the service and calls handleIntent directly, so the intent is processed on the
		// test thread and its results are ready when the call returns.
		Robolectric.buildIntentService(PushIntentService.class, intent).create().handleIntent();
	}

	private void run(int mode) {
		run(new Intent(app, PushIntentService.class).putExtra("mode", mode));
	}

	private ShadowNotificationManager notificationManager() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private List<Notification> notifications() {
		return notificationManager().getAllNotifications();
	}

	private File rentJson() {
		return new File(app.getFilesDir(), "rent.json");
	}

	private Intent tapped(Notification n) {
		// The saved intent behind contentIntent is what tapping the notification would start.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void newerVersionSavesListAndPushesOneAdPerRun() throws Exception {
		version(3, 0);
		// A pushVer of 3 is newer than the stored default of 0, so the list is fetched, saved
		// unchanged and its version stored.
		run(0);
		assertEquals(LIST, new String(Files.readAllBytes(rentJson().toPath()), "UTF-8"));
		assertEquals(3, TheConnect.getInstance(app).getPushVer());

		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals("下载广告", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("说明一", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The icon may be any of the four rent_image drawables, so the test accepts each of them.
		assertTrue(Arrays.asList(R.drawable.rent_image0, R.drawable.rent_image1, R.drawable.rent_image2,
				R.drawable.rent_image3).contains(n.icon));
		assertEquals(OfferActivity.class.getName(), tapped(n).getComponent().getClassName());
		DownloadParams params = (DownloadParams) tapped(n).getSerializableExtra("DownloadParams");
		assertEquals(11, params.adId);
		assertEquals("a.pkg", params.packageName);

		// Each further run pushes the next ad, with the ad id as notification id. Ad 12 opens the
		// detail activity and cannot be cleared, and ad 13 opens its link in a browser view.
		run(0);
		Notification detail = notificationManager().getNotification(12);
		assertEquals(AdDetailActivity.class.getName(), tapped(detail).getComponent().getClassName());
		assertTrue((detail.flags & Notification.FLAG_NO_CLEAR) != 0);

		run(0);
		Notification browser = notificationManager().getNotification(13);
		assertEquals(Intent.ACTION_VIEW, tapped(browser).getAction());
		assertEquals("http://example.invalid/c", tapped(browser).getDataString());

		// A fourth run leaves three notifications, and the list was downloaded only once because
		// the version stayed at 3.
		run(0);
		assertEquals(3, notifications().size());
		assertEquals(1, server.requests.stream().filter(r -> r.startsWith("/push/list")).count());
		// The version request carries appId, clientId and sid query parameters.
		assertTrue(server.requests.contains("/push/version?appId=calling-voice&clientId=1001&sid=default"));
	}

	@Test
	public void globalDetailTypeOpensDownloadAdsAsDetail() {
		// An openType of 1 saved in the shared preferences overrides the per-ad type, so the first
		// ad opens the detail screen.
		app.getSharedPreferences("galdarix", Context.MODE_PRIVATE).edit().putInt("openType", 1).commit();
		version(1, 0);
		run(0);
		assertEquals(AdDetailActivity.class.getName(), tapped(notifications().get(0)).getComponent().getClassName());
	}

	@Test
	public void listWithABadItemIsNotSaved() {
		// The second item lacks link and packageName, which rejects the whole list: nothing is
		// saved, the version stays 0 and nothing is pushed.
		server.answer("/push/list", "[{\"adId\":1,\"title\":\"t\",\"link\":\"http://example.invalid\",\"packageName\":\"p\"},{\"adId\":2,\"title\":\"t\"}]");
		version(3, 0);
		run(0);
		assertFalse(rentJson().exists());
		assertEquals(0, TheConnect.getInstance(app).getPushVer());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void pushSwitchOffCancelsPush() {
		// getPushAd schedules the push alarm, and a version answer with pushSwitch 1 must cancel
		// it.
		TheConnect.getInstance(app).getPushAd();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(am).peekNextScheduledAlarm());
		version(3, 1);
		run(0);
		assertNull(shadowOf(am).peekNextScheduledAlarm());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void modeTwoSavesListWithGivenVersion() throws Exception {
		// Mode 2 takes pushVer from the extra instead of the server, saves the list and posts
		// nothing.
		run(new Intent(app, PushIntentService.class).putExtra("mode", 2).putExtra("pushVer", 7));
		assertEquals(LIST, new String(Files.readAllBytes(rentJson().toPath()), "UTF-8"));
		assertEquals(7, TheConnect.getInstance(app).getPushVer());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void modeSixReportsClicksByType() {
		// Paths are paired with DownloadType.values() by position, so the enum's order decides
		// which path each type must produce.
		String[] paths = { "/click/push?adId=5", "/click/genter?adId=5", "/click/appoffer?adId=5", "/click/recommend?adId=5" };
		DownloadType[] types = DownloadType.values();
		for (int i = 0; i < types.length; i++) {
			run(new Intent(app, PushIntentService.class).putExtra("mode", 6).putExtra("type", types[i].getValue()).putExtra("adId", 5));
			assertEquals(paths[i], server.requests.get(i));
		}
		// An adId of 0 and a missing type both send no request, so the count stays at four.
		run(new Intent(app, PushIntentService.class).putExtra("mode", 6).putExtra("type", DownloadType.Push.getValue()).putExtra("adId", 0));
		run(new Intent(app, PushIntentService.class).putExtra("mode", 6).putExtra("adId", 5));
		assertEquals(4, server.requests.size());
	}
}
