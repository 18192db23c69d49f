// Stand-in for the ad SDK's update answer (the SDK can't be had here).
package com.galdarix;

public class UpdateMsg {
	public int versionCode;
	public String versionName;
	/** 新版本的下载地址 */
	public String softUrl;
}
