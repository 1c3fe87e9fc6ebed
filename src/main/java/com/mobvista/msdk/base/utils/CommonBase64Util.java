package com.mobvista.msdk.base.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class CommonBase64Util {
	/**
	 * Base64 of the UTF-8 bytes, on one line. A null string encodes as empty.
	 */
	public static String newBase64Encode(String str) {
		if (str == null) {
			return "";
		}
		return Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}
}
