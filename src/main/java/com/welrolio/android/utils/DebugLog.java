/*
 * Sends verbose log messages only while the static DEBUG flag is true.
 */
package com.welrolio.android.utils;

import android.util.Log;

public class DebugLog {

	public static boolean DEBUG=false;
	
	public static void d(String message) {
		if(DebugLog.DEBUG)
			Log.v("Kamasutra",message);
	}
}
