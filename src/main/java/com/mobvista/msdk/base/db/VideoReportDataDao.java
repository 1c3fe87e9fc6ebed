/*
 * Copies a VideoReportData's key, network type, URL and reason into a new video_report row on each
 * call; the table has no key, so repeated reports each add a row. Each getInstance call wraps the
 * given helper anew.
 */
package com.mobvista.msdk.base.db;

import android.content.ContentValues;

import com.mobvista.msdk.base.entity.VideoReportData;

/**
 * Video play errors, kept to be reported.
 */
public class VideoReportDataDao {
	private final CommonSDKDBHelper helper;

	private VideoReportDataDao(CommonSDKDBHelper helper) {
		this.helper = helper;
	}

	public static VideoReportDataDao getInstance(CommonSDKDBHelper helper) {
		return new VideoReportDataDao(helper);
	}

	public void insertRewardData(VideoReportData data) {
		ContentValues values = new ContentValues();
		values.put("report_key", data.getKey());
		values.put("network_type", data.getNetworkType());
		values.put("url", data.getUrl());
		values.put("reason", data.getReason());
		helper.getWritableDatabase().insert("video_report", null, values);
	}
}
