package com.mobvista.msdk.videofeeds.listener;

/**
 * What the app hears from a VideoFeedsAdView.
 */
public interface VideoFeedsAdListener {
	void onError(String message);

	void onAdClick();
}
