/*
 * Writes debug-level messages to the platform log, under the fixed GameSDK tag unless the caller
 * passes its own tag.
 */
package com.game.sdk.util;

import android.util.Log;

public class Logger {
	private static final String TAG = "GameSDK";

	public static void msg(String msg) {
		Log.d(TAG, msg);
	}

	public static void msg(String tag, String msg) {
		Log.d(tag, msg);
	}
}
