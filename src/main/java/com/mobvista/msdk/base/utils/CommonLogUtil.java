/*
 * Passes info and error messages to Android's Log only while MobVistaConstans.DEBUG is true;
 * otherwise they are dropped.
 */
package com.mobvista.msdk.base.utils;

import android.util.Log;

import com.mobvista.msdk.MobVistaConstans;

public class CommonLogUtil {
	public static void i(String tag, String msg) {
		if (MobVistaConstans.DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (MobVistaConstans.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
