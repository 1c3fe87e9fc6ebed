package com.mobvista.msdk;

/**
 * SDK-wide switches and settings.
 */
public class MobVistaConstans {
	/**
	 * Turns on logging and stack traces.
	 */
	public static boolean DEBUG = false;
	/**
	 * The ad server's base address, such as "http://host:port", without a trailing slash. It has no
	 * built-in value: the host app sets it before using the SDK.
	 */
	public static String API_HOST;
}
