package com.mobvista.msdk.mvjscommon.windvane;

import android.content.Context;

/**
 * Base of the objects whose public methods (Object callback, String params) a page calls through
 * WindVaneWebView.
 */
public class WindVanePlugin {
	/**
	 * The context of the web view that the plugin is registered on.
	 */
	protected Context mContext;
}
