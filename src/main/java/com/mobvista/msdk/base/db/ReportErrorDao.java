/*
 * Appends a failed request's url, method, data and user id as a new report_error row; the table
 * has no key, so storing the same request twice gives two rows. Each getInstance call builds a new
 * DAO.
 */
package com.mobvista.msdk.base.db;

import android.content.ContentValues;

import com.mobvista.msdk.base.entity.ReportData;

/**
 * Requests that failed, kept to be sent again.
 */
public class ReportErrorDao {
	private final CommonSDKDBHelper helper;

	private ReportErrorDao(CommonSDKDBHelper helper) {
		this.helper = helper;
	}

	public static ReportErrorDao getInstance(CommonSDKDBHelper helper) {
		return new ReportErrorDao(helper);
	}

	public void insertData(ReportData data) {
		ContentValues values = new ContentValues();
		values.put("url", data.getUrl());
		values.put("method", data.getMethod());
		values.put("data", data.getData());
		values.put("user_id", data.getUserId());
		helper.getWritableDatabase().insert("report_error", null, values);
	}
}
