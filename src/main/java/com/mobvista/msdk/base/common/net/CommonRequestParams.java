package com.mobvista.msdk.base.common.net;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Query parameters kept in the order they are added.
 */
public class CommonRequestParams {
	private final List<String[]> params = new ArrayList<String[]>();

	public void add(String key, String value) {
		params.add(new String[] {key, value});
	}

	/**
	 * key=value pairs joined by '&', each value URL-encoded (null as empty).
	 */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] pair : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(pair[0]).append('=').append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
