// Stand-in for the speech engine's native library (JNI), which can't be had here: it keeps the
// parameters that were set and "speaks" by writing one log line and taking a time that grows with
// the text's length, returning early when JniStop is called meanwhile.
package com.iflytek.tts.TtsService;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tts {

	private static final String TAG = "Tts";
	/** 每个字的朗读时间(毫秒) */
	private static final long MILLIS_PER_CHAR = 20;

	private static final Map<Integer, Integer> params = new HashMap<Integer, Integer>();
	private static final Object lock = new Object();
	/** 每次JniStop加一, 朗读中变化即提前结束 */
	private static long stops = 0;

	public static void loadLibrary() {
		Log.i(TAG, "loadLibrary");
	}

	public static int JniCreate(String resourcePath) {
		Log.i(TAG, "create " + resourcePath);
		return 0;
	}

	public static int JniSetParam(int param, int value) {
		synchronized (lock) {
			params.put(param, value);
		}
		return 0;
	}

	public static int JniSpeak(String text) {
		synchronized (lock) {
			long stopsAtStart = stops;
			Log.i(TAG, "speak role=" + params.get(1280) + " speed=" + params.get(1282) + " text=" + text);
			long end = System.currentTimeMillis() + MILLIS_PER_CHAR * text.length();
			long left;
			while (stops == stopsAtStart && (left = end - System.currentTimeMillis()) > 0) {
				try {
					lock.wait(left);
				} catch (InterruptedException e) {
					return -1;
				}
			}
		}
		return 0;
	}

	public static int JniStop() {
		synchronized (lock) {
			stops++;
			lock.notifyAll();
		}
		return 0;
	}
}
