/*
 * A thin GET helper; the context given to the constructor is not kept.
 */
package com.mobvista.msdk.reward.request;

import android.content.Context;

import com.mobvista.msdk.base.common.net.CommonHttpRequest;
import com.mobvista.msdk.base.common.net.CommonRequestParams;
import com.mobvista.msdk.base.common.report.net.ReportResponseHandler;

public class RewardRequest {
	public RewardRequest(Context context) {
	}

	/**
	 * GETs url followed by the params' string, answered through handler.
	 */
	public void get(String url, CommonRequestParams params, ReportResponseHandler handler) {
		// The params string follows url directly, with no separator added here.
		CommonHttpRequest.get(url + params.getParamString(), handler);
	}
}
