/*
 * An IntentService that acts on the integer extra "mode". Mode 0 fetches push settings and, when
 * the server version is newer, the push ad list, then posts one notification for the ad TheConnect
 * returns. Mode 2 refreshes the list and stores the version it was given. Mode 6 reports an ad
 * click to a URL chosen by ad type. Settings and the stored push version live in the TheConnect
 * singleton, and the ad list is cached as raw JSON in rent.json in the app files directory.
 * IntentService handles intents one at a time on its worker thread.
 */
package com.galdarix;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.galdarix.offers.OfferActivity;
import com.galdarix.utils.DownloadParams;
import com.galdarix.utils.DownloadType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushIntentService extends IntentService {
	public PushIntentService() {
		// The class name passed to super only names the IntentService worker thread.
		super(TheConnect.class.getName());

	}

	/**
	 * Returns -1 when the request fails or the body is empty, and onHandleIntent compares that
	 * result with the stored version.
	 */
	private int fetchPushVersion() {
		int version = -1;
		StringBuilder url = new StringBuilder(AdConfig.getInstance(this).pushVersionUrl);
		url.append(Tools.getAPP_ID(getApplicationContext()));
		url.append("&clientId=");
		url.append(Tools.getADS_ID(getApplicationContext()));
		url.append("&sid=");
		url.append(Tools.getADS_CHANNEL(getApplicationContext()));
		HttpEntity entity = Tools.connectToURLRandomByConfirm(
				getApplicationContext(), url.toString());
		if (entity != null) {
			try {
				String json = EntityUtils.toString(entity);
				if (!TextUtils.isEmpty(json)) {
					JSONObject obj = new JSONObject(json);
					// The version is set before the other fields are read, so if a later key is
					// missing and throws, the parsed version is still returned.
					version = obj.getInt("pushVer");
					// Push is enabled only when pushSwitch is 0; any other value disables it.
					TheConnect.getInstance(getApplicationContext()).setPushEnable(0==obj.getInt("pushSwitch"));
					TheConnect
							.getInstance(getApplicationContext()).setPushDelay(obj.getLong("pushDelay"));
					TheConnect
							.getInstance(getApplicationContext()).setPushtInterval(obj.getLong("pushInterval"));
					TheConnect.getInstance(getApplicationContext()).setPushNum(obj.getInt("pushNum"));
				}
			} catch (ParseException e) {
				e.printStackTrace();
				Logger.e(PushIntentService.class, e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				Logger.e(PushIntentService.class, e.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.e(PushIntentService.class, e.getMessage());
				AdConfig.getInstance(this).reportError(e.getMessage());
			}

		}
		return version;
	}

	private boolean updatePush() {
		boolean flag = false;
		
		
		// When push is disabled, no request is made and the method returns false.
		if (TheConnect.getInstance(getApplicationContext()).isPushEnable()) {
			HttpEntity entity = Tools
					.connectToURLRandom(
							getApplicationContext(),
							AdConfig.getInstance(this).pushListUrl
									+ Tools.getADS_ID(getApplicationContext()));
			if (entity != null) {
				try {
					String json = EntityUtils.toString(entity);
					if (!TextUtils.isEmpty(json)) {
						Logger.d("updatePush:" + json);
						try {
							JSONArray array = new JSONArray(json);
							int len = array.length();
							boolean valid = true;
							// Each element must parse through PushAdInfo.fromJson. The first null
							// result stops the loop and blocks the write, so a bad entry leaves
							// the old cache as it was.
							for (int i = 0; i < len; ++i) {
								JSONObject obj = array.getJSONObject(i);
								PushAdInfo pi = PushAdInfo.fromJson(this, obj);
								if (null == pi) {
									valid = false;
									if (TheConnect.isTest()) {
										Toast.makeText(getApplicationContext(),
												"error", Toast.LENGTH_LONG).show();
									}
									break;
								}
							}
							// 所有推送广告都解析成功后才写入本地缓存
							if (valid) {
								File file = new File(getApplicationContext()
										.getFilesDir(), "rent.json");
								// FileWriter replaces the whole file, so the cache always holds
								// the last full list that was accepted. An empty array "[]" passes
								// validation and is written as well.
								FileWriter fw = new FileWriter(file);
								try {
									fw.write(json);
									fw.flush();
								} finally {
									fw.close();
								}
								// true only after the file has been written, which is what allows
								// the caller to store the new version.
								flag = true;
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Logger.e(e.getMessage());
						}
					}

				} catch (ParseException e) {
					e.printStackTrace();
					Logger.e(e.getMessage());
				} catch (IOException e) {
					e.printStackTrace();
					Logger.e(e.getMessage());
				}
			}
		}
		return flag;

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			int mode = intent.getIntExtra("mode", 0);
			Logger.d("onHandleIntent:" + mode);
			if (0 == mode) {
				int version = fetchPushVersion();
				// The version is stored only when the list was saved, so a failed download is
				// retried on the next mode-0 intent.
				if (TheConnect.getInstance(getApplicationContext()).getPushVer() < version) {
					if (updatePush()) {
						TheConnect.getInstance(getApplicationContext()).setPushVer(version);
					}
				}
				Context context = getApplicationContext();
				// Checked after the fetch because fetchPushVersion can have just turned push off;
				// in that case scheduled pushes are cancelled and no notification is posted.
				if (!TheConnect.getInstance(context).isPushEnable()) {
					TheConnect.getInstance(context).cancelPush();
					return;
				}
				PushAdInfo pai = TheConnect.getInstance(context).getPushAdInfo();
				if (null != pai) {
					NotificationManager nm = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					Random r = new Random(System.currentTimeMillis());
					// Picks one of four drawables, rent_image0 to rent_image3, at random.
					int id = r.nextInt(4);
					int notificationIconRes = context.getResources()
							.getIdentifier("rent_image" + id, "drawable",
									context.getPackageName());
					// getIdentifier returns 0 when the drawable is missing. This is logged, and
					// the notification is still built with that value.
					if (0 == notificationIconRes) {
						Logger.e(PushIntentService.class,
								"can not find my_push");
					}
					Notification n = new Notification(notificationIconRes, "", 0);
					n.flags = Notification.FLAG_AUTO_CANCEL;
					if (pai.sound) {
						n.defaults = Notification.DEFAULT_SOUND;
					} else {
						n.defaults = 0;
					}
					n.icon = notificationIconRes;
					PendingIntent pendingIntent;
					// 非浏览器打开方式时，按广告或全局配置改为详情页打开
					if( 2 != pai.openType && (1==pai.openType 
							|| 1 == TheConnect.getInstance(PushIntentService.this).getOpenType())){
						// With openType 0 and a global open type of 1, the ad is switched to 1 and
						// opens the detail page. An openType of 2 is never changed.
						pai.openType = 1;
					}
					if (0 == pai.openType) {
						Logger.d(getClass(), "TYPE_DOWNLOAD");
						Intent downloadIntent = new Intent(context,
								OfferActivity.class);
						downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						downloadIntent.putExtra("mode", "download");
						downloadIntent.putExtra("DownloadParams",
								new DownloadParams(pai.adId, DownloadType.Push,
										0,
										pai.link, pai.title, pai.packageName,
										null, pai.point, pai.message, null, -1));
						// adId is the request code, so each ad gets its own PendingIntent, and
						// FLAG_ONE_SHOT lets it be used once.
						pendingIntent = PendingIntent.getActivity(context,
								pai.adId, downloadIntent,
								PendingIntent.FLAG_ONE_SHOT);
					}else if(1==pai.openType){
						Logger.d(getClass(), "TYPE_SHOW_DETAIL");
						// Plain assignment replaces FLAG_AUTO_CANCEL, so this notification does
						// not dismiss itself when tapped and cannot be cleared.
						n.flags = Notification.FLAG_NO_CLEAR;
						Intent i = new Intent(context, AdDetailActivity.class);
						i.putExtra("data", pai);
						i.putExtra("iconId", notificationIconRes);
						pendingIntent = PendingIntent.getActivity(
								context, pai.adId, i,
								PendingIntent.FLAG_ONE_SHOT);
					}else{
						// Any other openType opens pai.link directly with ACTION_VIEW.
						Intent i = new Intent(Intent.ACTION_VIEW,
								Uri.parse(pai.link));
						pendingIntent = PendingIntent.getActivity(
								context, pai.adId, i,
								PendingIntent.FLAG_ONE_SHOT);
					}
					n.tickerText = pai.title;
					n.setLatestEventInfo(PushIntentService.this, pai.title,
							pai.memo, pendingIntent);
					// adId is also the notification id, so posting the same ad again replaces its
					// earlier notification.
					nm.notify(pai.adId, n);
					Logger.d("push Id:" + pai.adId);
					// Marks the package as pushed in TheConnect after the notification is posted.
					TheConnect.getInstance(getApplicationContext()).setPushed(pai.packageName);
			

				} else {
					Logger.w("no push ad");
				}
			}else if(2 == mode){
				// Uses the caller's version, 0 when the extra is absent, and stores it only if
				// updatePush saved the list.
				int version = intent.getIntExtra("pushVer",0);
				if (updatePush()) {
					TheConnect.getInstance(getApplicationContext()).setPushVer(version);
				}
			}else if(6 == mode){
				int adId = intent.getIntExtra("adId", 0);
				int type = intent.getIntExtra("type", 0);
				String url = null;
				// adId must be positive and type must match one of four DownloadType values;
				// otherwise url stays null and nothing is sent.
				if(adId>0&& type == DownloadType.Push.getValue()){
					url = AdConfig.getInstance(this).pushClickUrl +adId;
				}else if(adId>0&& type == DownloadType.Genter.getValue()){
					url = AdConfig.getInstance(this).genterClickUrl +adId;
				}else if(adId>0&& type == DownloadType.AppOffer.getValue()){
					url = AdConfig.getInstance(this).appOfferClickUrl +adId;
				}else if(adId>0&& type == DownloadType.Recommend.getValue()){
					url = AdConfig.getInstance(this).recommendClickUrl +adId;
				}
				if(!TextUtils.isEmpty(url)){
					HttpEntity entity = Tools
							.connectToURLRandom(
									getApplicationContext(),url);
					if (entity != null) {
						try {
							// The response body is read and thrown away; only the request itself
							// matters.
							EntityUtils.toString(entity);
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

}
