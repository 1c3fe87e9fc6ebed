package com.mobvista.msdk.mvjscommon.windvane;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Answers a page by loading javascript: calls of its window.WindVane object.
 */
public class WindVaneCallJs {
	private static final WindVaneCallJs instance = new WindVaneCallJs();

	public static WindVaneCallJs getInstance() {
		return instance;
	}

	/**
	 * Answers the page's call that callback stands for with data.
	 */
	public void callSuccess(Object callback, String data) {
		if (callback instanceof WindVaneWebView.JsCallback) {
			WindVaneWebView.JsCallback call = (WindVaneWebView.JsCallback) callback;
			call.webView.loadUrl("javascript:window.WindVane.onSuccess(" + JSONObject.quote(call.id) + ","
					+ JSONObject.quote(data) + ")");
		}
	}

	public void fireEvent(WebView webView, String event, String data) {
		if (webView != null) {
			webView.loadUrl("javascript:window.WindVane.fireEvent(" + JSONObject.quote(event) + ","
					+ JSONObject.quote(data) + ")");
		}
	}
}
