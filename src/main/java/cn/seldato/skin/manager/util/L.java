package cn.seldato.skin.manager.util;

import android.util.Log;

/**
 * Log output of the skin loader.
 */
public class L {

	private static final String TAG_PREFIX = "SkinLoader-";

	public static void e(String tag, String msg) {
		Log.e(TAG_PREFIX + tag, msg);
	}
}
