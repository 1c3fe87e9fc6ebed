package com.mobvista.msdk.videofeeds.common;

/**
 * Keys of the map that an app hands to VideoFeedsAdView.setDatas.
 */
public class VideoFeedsConstants {
	public static final String KEY_AD_LISTENER = "ad_listener";
	public static final String KEY_UNIT_SETTING = "unit_setting";
	public static final String KEY_DOWNLOAD_TASK = "download_task";
}
