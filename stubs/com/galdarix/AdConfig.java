// Stand-in for the ad SDK's server configuration (the SDK and its server can't be had here).
// Every address lies on the server base address that the manifest's meta-data GALDARIX_SERVER
// gives, and ends in its query parameter's "=", to which the caller appends the value.
package com.galdarix;

import android.content.Context;

public class AdConfig {

	private static AdConfig instance;

	public final String pushVersionUrl;
	public final String pushListUrl;
	public final String pushClickUrl;
	public final String genterClickUrl;
	public final String appOfferClickUrl;
	public final String recommendClickUrl;
	public final String updateUrl;

	private AdConfig(String base) {
		pushVersionUrl = base + "push/version?appId=";
		pushListUrl = base + "push/list?clientId=";
		pushClickUrl = base + "click/push?adId=";
		genterClickUrl = base + "click/genter?adId=";
		appOfferClickUrl = base + "click/appoffer?adId=";
		recommendClickUrl = base + "click/recommend?adId=";
		updateUrl = base + "update?appId=";
	}

	public static synchronized AdConfig getInstance(Context context) {
		if (instance == null) {
			instance = new AdConfig(Tools.getMetaData(context, "GALDARIX_SERVER"));
		}
		return instance;
	}

	public void reportError(String error) {
		Logger.e(AdConfig.class, "reportError: " + error);
	}
}
