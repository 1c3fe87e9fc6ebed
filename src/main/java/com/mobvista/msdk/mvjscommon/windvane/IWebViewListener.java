/*
 * Method names and parameters match those of Android's WebViewClient callbacks, with
 * onProgressChanged matching WebChromeClient's, so each page event can be passed through with its
 * arguments unchanged.
 */
package com.mobvista.msdk.mvjscommon.windvane;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * The events of a WindVaneWebView's page.
 */
public interface IWebViewListener {
	void onPageStarted(WebView view, String url, Bitmap favicon);

	void onPageFinished(WebView view, String url);

	void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

	void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

	void onProgressChanged(WebView view, int progress);

	boolean shouldOverrideUrlLoading(WebView view, String url);
}
