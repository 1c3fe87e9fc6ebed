package com.mobvista.msdk.base.entity;

/**
 * A video play error: its report key, the network type then, the campaign's URL and the reason.
 */
public class VideoReportData {
	private final String key;
	private final int networkType;
	private final String url;
	private final String reason;

	public VideoReportData(String key, int networkType, String url, String reason) {
		this.key = key;
		this.networkType = networkType;
		this.url = url;
		this.reason = reason;
	}

	public String getKey() {
		return key;
	}

	public int getNetworkType() {
		return networkType;
	}

	public String getUrl() {
		return url;
	}

	public String getReason() {
		return reason;
	}
}
