// Stand-in for the ad SDK's download types (the SDK can't be had here).
package com.galdarix.utils;

public enum DownloadType {
	Push(1), Genter(2), AppOffer(3), Recommend(4);

	private final int value;

	DownloadType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
