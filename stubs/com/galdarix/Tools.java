// Stand-in for the ad SDK's helpers (the SDK and its server can't be had here): the ids come
// from the manifest's meta-data, and the connections are plain GET requests to the ad server.
package com.galdarix;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;

public class Tools {

	static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Object value = ai.metaData == null ? null : ai.metaData.get(name);
			return value == null ? "" : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getAPP_ID(Context context) {
		return getMetaData(context, "GALDARIX_APP_ID");
	}

	public static String getADS_ID(Context context) {
		return getMetaData(context, "GALDARIX_ADS_ID");
	}

	public static String getADS_CHANNEL(Context context) {
		return getMetaData(context, "GALDARIX_CHANNEL");
	}

	/**
	 * GET url; the body, or null when there is no answer or the status is not 200.
	 */
	public static HttpEntity connectToURLRandom(Context context, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.w("HTTP " + conn.getResponseCode() + " " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return new ByteArrayEntity(out.toByteArray(), ContentType.APPLICATION_JSON);
		} catch (Exception e) {
			Logger.w("no answer from " + url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static HttpEntity connectToURLRandomByConfirm(Context context, String url) {
		return connectToURLRandom(context, url);
	}
}
