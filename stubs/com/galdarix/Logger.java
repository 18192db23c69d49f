// Stand-in for the ad SDK's logger (the SDK can't be had here): writes to android.util.Log.
package com.galdarix;

import android.util.Log;

public class Logger {

	private static final String TAG = "galdarix";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(Class<?> cls, String msg) {
		Log.d(TAG, cls.getSimpleName() + ": " + msg);
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(Class<?> cls, String msg) {
		Log.e(TAG, cls.getSimpleName() + ": " + msg);
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}
}
