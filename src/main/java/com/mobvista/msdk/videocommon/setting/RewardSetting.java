package com.mobvista.msdk.videocommon.setting;

import org.json.JSONObject;

/**
 * The app's reward video settings from the ad server.
 */
public class RewardSetting {
	/**
	 * Seconds of buffering after which the video is given up; 0 (the default) never.
	 */
	private long vcct = 0;

	public static RewardSetting parse(JSONObject json) {
		RewardSetting setting = new RewardSetting();
		setting.vcct = json.optLong("vcct", setting.vcct);
		return setting;
	}

	public long getVcct() {
		return vcct;
	}
}
