/*
 * Immutable holder of one failed request's URL, method, payload and user id, which ReportErrorDao
 * copies column for column into report_error.
 */
package com.mobvista.msdk.base.entity;

/**
 * A request that failed, kept to be sent again.
 */
public class ReportData {
	private final String url;
	private final String method;
	private final String data;
	private final String userId;

	public ReportData(String url, String method, String data, String userId) {
		this.url = url;
		this.method = method;
		this.data = data;
		this.userId = userId;
	}

	public String getUrl() {
		return url;
	}

	public String getMethod() {
		return method;
	}

	public String getData() {
		return data;
	}

	public String getUserId() {
		return userId;
	}
}
