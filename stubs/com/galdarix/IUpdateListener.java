// Stand-in for the ad SDK's update-check callback (the SDK can't be had here).
package com.galdarix;

public interface IUpdateListener {

	/**
	 * 0 有新版本, 1 已是最新, 2 无应答, 3 应答无法解析
	 */
	void onUpdateReturned(int updateStatusCode);
}
