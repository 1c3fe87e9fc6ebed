package com.mobvista.msdk.reward.filter;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.mobvista.msdk.base.utils.CommonLogUtil;

/**
 * Lets http(s) addresses load in the web view and opens any other with ACTION_VIEW instead.
 */
public class RewardWebFilter {
	/**
	 * True when the filter took url, so the web view must not load it.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
			return false;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			view.getContext().startActivity(intent);
		} catch (Exception e) {
			CommonLogUtil.e("RewardWebFilter", "can't open " + url);
		}
		return true;
	}
}
