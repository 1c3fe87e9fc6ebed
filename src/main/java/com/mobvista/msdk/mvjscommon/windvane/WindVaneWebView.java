/*
 * Wraps a WebView so page script can call Java plugins registered by name, and so page events
 * reach one listener. init, run from both constructors, turns on JavaScript, adds the bridge and
 * installs clients that pass each event to webViewListener when it is set. The bridge moves to the
 * main thread, looks the plugin up in plugins and invokes the named method by reflection. When a
 * RewardWebFilter is set, it is asked about navigation started by the page and also about direct
 * loadUrl calls.
 */
package com.mobvista.msdk.mvjscommon.windvane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mobvista.msdk.base.utils.CommonLogUtil;
import com.mobvista.msdk.reward.filter.RewardWebFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * A web view whose page calls native plugins through the "WindVaneBridge" JavaScript interface and
 * whose events go to one IWebViewListener.
 */
public class WindVaneWebView extends WebView {
	private static final String TAG = WindVaneWebView.class.getName();
	/**
	 * A plain HashMap, read only inside runnables posted to the main looper.
	 */
	private final Map<String, WindVanePlugin> plugins = new HashMap<String, WindVanePlugin>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private IWebViewListener webViewListener;
	private RewardWebFilter filter;

	public WindVaneWebView(Context context) {
		super(context);
		init();
	}

	public WindVaneWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void init() {
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new JsBridge(), "WindVaneBridge");
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (webViewListener != null) {
					webViewListener.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (webViewListener != null) {
					webViewListener.onPageFinished(view, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (webViewListener != null) {
					webViewListener.onReceivedError(view, errorCode, description, failingUrl);
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// The load is cancelled before the listener hears of it, so the listener can
				// report the error but cannot let the page go on.
				handler.cancel();
				if (webViewListener != null) {
					webViewListener.onReceivedSslError(view, handler, error);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The filter runs first, so a non-http(s) URL it takes never reaches the listener;
				// with no listener the result is false and the web view loads the URL itself.
				if (filter != null && filter.shouldOverrideUrlLoading(view, url)) {
					return true;
				}
				return webViewListener != null && webViewListener.shouldOverrideUrlLoading(view, url);
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (webViewListener != null) {
					webViewListener.onProgressChanged(view, progress);
				}
			}
		});
	}

	public void setWebViewListener(IWebViewListener listener) {
		this.webViewListener = listener;
	}

	/**
	 * The filter is asked before each URL is loaded, and takes the ones it handles itself.
	 */
	public void setFilter(RewardWebFilter filter) {
		this.filter = filter;
	}

	public void registerPlugin(String name, WindVanePlugin plugin) {
		// The plugin gets this view's context before it is stored; registering again under the
		// same name replaces the earlier plugin.
		plugin.mContext = getContext();
		plugins.put(name, plugin);
	}

	@Override
	public void loadUrl(String url) {
		// This covers loads started from Java, which shouldOverrideUrlLoading does not see.
		if (filter != null && filter.shouldOverrideUrlLoading(this, url)) {
			return;
		}
		super.loadUrl(url);
	}

	/**
	 * What a plugin method gets as its callback: the page's call id in this web view.
	 */
	public static final class JsCallback {
		final WebView webView;
		final String id;

		JsCallback(WebView webView, String id) {
			this.webView = webView;
			this.id = id;
		}
	}

	/**
	 * The page's side: call(plugin, method, callbackId, params) runs plugin.method(callback, params)
	 * on the main thread.
	 */
	public final class JsBridge {
		@JavascriptInterface
		public void call(final String pluginName, final String method, final String callbackId, final String params) {
			// @JavascriptInterface methods run on a background thread of the web view, so the work
			// is posted to the main looper.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					WindVanePlugin plugin = plugins.get(pluginName);
					if (plugin == null) {
						CommonLogUtil.e(TAG, "no plugin " + pluginName);
						return;
					}
					try {
						// Only a public method with this name that takes (Object, String) matches,
						// and the JsCallback is passed as the Object. An unknown method, or an
						// exception thrown inside it, is only logged, and nothing is sent back
						// from here.
						plugin.getClass().getMethod(method, Object.class, String.class).invoke(plugin,
								new JsCallback(WindVaneWebView.this, callbackId), params);
					} catch (Exception e) {
						CommonLogUtil.e(TAG, "can't call " + pluginName + "." + method + ": " + e);
					}
				}
			});
		}
	}
}
