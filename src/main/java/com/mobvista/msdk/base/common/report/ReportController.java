package com.mobvista.msdk.base.common.report;

import android.content.Context;

import com.mobvista.msdk.base.common.net.CommonHttpRequest;

/**
 * Sends reports whose answers are not needed.
 */
public class ReportController {
	public ReportController(Context context) {
	}

	public void report(String url) {
		CommonHttpRequest.get(url, null);
	}
}
