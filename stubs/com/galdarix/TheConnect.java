// Stand-in for the ad SDK's entry point (the SDK and its server can't be had here): one per
// application, its state in a SharedPreferences file of its own. It runs the update check against
// the ad server, schedules PushIntentService and reads the push list that the service saved.
package com.galdarix;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.galdarix.offers.OfferActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TheConnect {

	private static TheConnect instance;

	private final Context context;
	private final SharedPreferences sp;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile UpdateMsg updateMsg;

	private TheConnect(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("galdarix", Context.MODE_PRIVATE);
	}

	public static synchronized TheConnect getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new TheConnect(app);
		}
		return instance;
	}

	public static boolean isTest() {
		return false;
	}

	public boolean isShowAd() {
		return true;
	}

	/** 打开积分墙; 第二个参数本替身不用 */
	public void showAppOffers(Context context, boolean showPoints) {
		Intent intent = new Intent(context, OfferActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void setAdFreePoints(int points) {
		sp.edit().putInt("adFreePoints", points).commit();
	}

	/**
	 * 后台检查更新, 结果在主线程交给listener
	 */
	public void update(final Context context, final IUpdateListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				UpdateMsg msg = null;
				HttpEntity entity = Tools.connectToURLRandom(context,
						AdConfig.getInstance(context).updateUrl + Tools.getAPP_ID(context));
				if (entity == null) {
					code = 2;
				} else {
					try {
						JSONObject obj = new JSONObject(EntityUtils.toString(entity));
						msg = new UpdateMsg();
						msg.versionCode = obj.getInt("versionCode");
						msg.versionName = obj.optString("versionName");
						msg.softUrl = obj.optString("softUrl");
						int current = context.getPackageManager().getPackageInfo(
								context.getPackageName(), 0).versionCode;
						code = msg.versionCode > current ? 0 : 1;
					} catch (Exception e) {
						Logger.e(TheConnect.class, "update: " + e);
						msg = null;
						code = 3;
					}
				}
				updateMsg = msg;
				final int status = code;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onUpdateReturned(status);
					}
				});
			}
		}).start();
	}

	public UpdateMsg getUpdateMsg() {
		return updateMsg;
	}

	public void showUpdateDialog(final Context context) {
		final UpdateMsg msg = updateMsg;
		if (msg == null) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("新版本 " + msg.versionName + ", 是否下载?")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(msg.softUrl)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private PendingIntent pushIntent() {
		Intent intent = new Intent(context, PushIntentService.class);
		intent.putExtra("mode", 0);
		return PendingIntent.getService(context, 0, intent, 0);
	}

	/**
	 * 推送开启时, 延时后启动推送服务, 之后按间隔重复
	 */
	public void getPushAd() {
		if (!isPushEnable()) {
			return;
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + sp.getLong("pushDelay", 60 * 1000L),
				sp.getLong("pushInterval", 60 * 60 * 1000L), pushIntent());
	}

	public void cancelPush() {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pushIntent());
	}

	public void setPushEnable(boolean enable) {
		sp.edit().putBoolean("pushEnable", enable).commit();
	}

	public boolean isPushEnable() {
		return sp.getBoolean("pushEnable", true);
	}

	public void setPushDelay(long delay) {
		sp.edit().putLong("pushDelay", delay).commit();
	}

	public void setPushtInterval(long interval) {
		sp.edit().putLong("pushInterval", interval).commit();
	}

	public void setPushNum(int num) {
		sp.edit().putInt("pushNum", num).commit();
	}

	public int getPushVer() {
		return sp.getInt("pushVer", 0);
	}

	public void setPushVer(int version) {
		sp.edit().putInt("pushVer", version).commit();
	}

	/** 全局打开方式, 1 为详情页 */
	public int getOpenType() {
		return sp.getInt("openType", 0);
	}

	public void setPushed(String packageName) {
		Set<String> pushed = new HashSet<String>(sp.getStringSet("pushed", new HashSet<String>()));
		pushed.add(packageName);
		sp.edit().putStringSet("pushed", pushed).commit();
	}

	/**
	 * files/rent.json 中第一个尚未推送过的广告, 没有则为null
	 */
	public PushAdInfo getPushAdInfo() {
		File file = new File(context.getFilesDir(), "rent.json");
		if (!file.exists()) {
			return null;
		}
		Set<String> pushed = sp.getStringSet("pushed", new HashSet<String>());
		try {
			JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				PushAdInfo info = PushAdInfo.fromJson(context, array.getJSONObject(i));
				if (info != null && !pushed.contains(info.packageName)) {
					return info;
				}
			}
		} catch (Exception e) {
			Logger.e(TheConnect.class, "getPushAdInfo: " + e);
		}
		return null;
	}
}
