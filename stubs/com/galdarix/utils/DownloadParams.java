// Stand-in for the ad SDK's download request (the SDK can't be had here): keeps what it is given.
package com.galdarix.utils;

import java.io.Serializable;

public class DownloadParams implements Serializable {

	private static final long serialVersionUID = 1L;

	public final int adId;
	public final DownloadType type;
	public final int size;
	public final String url;
	public final String title;
	public final String packageName;
	public final String iconUrl;
	public final int point;
	public final String message;
	public final String path;
	public final int notifyId;

	public DownloadParams(int adId, DownloadType type, int size, String url, String title,
			String packageName, String iconUrl, int point, String message, String path, int notifyId) {
		this.adId = adId;
		this.type = type;
		this.size = size;
		this.url = url;
		this.title = title;
		this.packageName = packageName;
		this.iconUrl = iconUrl;
		this.point = point;
		this.message = message;
		this.path = path;
		this.notifyId = notifyId;
	}
}
