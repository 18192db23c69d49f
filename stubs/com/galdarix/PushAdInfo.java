// Stand-in for the ad SDK's push ad (the SDK and its server can't be had here): one item of the
// push list that the ad server sends.
package com.galdarix;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushAdInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int adId;
	public String title;
	public String memo;
	public String message;
	public String link;
	public String packageName;
	public int point;
	/** 0 下载, 1 详情页, 2 浏览器 */
	public int openType;
	public boolean sound;

	/**
	 * null when adId, title, link or packageName is missing.
	 */
	public static PushAdInfo fromJson(Context context, JSONObject obj) {
		try {
			PushAdInfo info = new PushAdInfo();
			info.adId = obj.getInt("adId");
			info.title = obj.getString("title");
			info.link = obj.getString("link");
			info.packageName = obj.getString("packageName");
			info.memo = obj.optString("memo");
			info.message = obj.optString("message");
			info.point = obj.optInt("point");
			info.openType = obj.optInt("openType");
			info.sound = obj.optBoolean("sound");
			return info;
		} catch (JSONException e) {
			Logger.e(PushAdInfo.class, e.getMessage());
			return null;
		}
	}
}
