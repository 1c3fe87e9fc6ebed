package com.mobvista.msdk.base.common.report.net;

/**
 * The answer to one GET.
 */
public abstract class ReportResponseHandler {
	public abstract void onSuccess(String body);

	public abstract void onFailed(String message);
}
