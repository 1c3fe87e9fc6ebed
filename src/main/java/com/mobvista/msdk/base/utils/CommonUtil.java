/*
 * Stateless static helpers for package checks, Wi-Fi detection, screen sizes, unit conversion,
 * lenient number parsing and immersive mode.
 */
package com.mobvista.msdk.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class CommonUtil {
	public static boolean isAppInstalled(Context context, String packageName) {
		// A null context or empty package name answers false without asking PackageManager.
		if (context == null || StringUtils.isNull(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isWifiConnect(Context context) {
		// Also false when offline, since getNetworkType then returns -1.
		return CommonDeviceUtil.getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
	}

	public static int getScreenWidth(Context context) {
		// Can be smaller than getScreenAllWidth, which counts the system bars.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Width of the whole display, system bars included.
	 */
	public static int getScreenAllWidth(Context context) {
		return getRealMetrics(context).widthPixels;
	}

	public static int getScreenAllHeight(Context context) {
		return getRealMetrics(context).heightPixels;
	}

	private static DisplayMetrics getRealMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
		return dm;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 2.625 is 7.875
		// px, which becomes 8.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		// Same rounding, but scaledDensity also carries the user's font scale.
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/**
	 * 0 for a null or unreadable string.
	 */
	public static double parseStr2Double(String str) {
		try {
			// parseDouble also accepts surrounding whitespace and "NaN" or "Infinity".
			return Double.parseDouble(str);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Rounds to two decimal places.
	 */
	public static double formatPointTwo(double value) {
		// 3.14159 becomes 314.159, rounds to 314, then 3.14.
		return Math.round(value * 100) / 100.0;
	}

	public static void hideBottomUIMenu(View view) {
		// The sticky immersive flag lets a swipe show the bars briefly before they hide again.
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_FULLSCREEN);
	}
}
