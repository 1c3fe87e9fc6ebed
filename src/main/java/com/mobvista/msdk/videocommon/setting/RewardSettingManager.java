package com.mobvista.msdk.videocommon.setting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the reward settings that the ad server's setting answers carry: the app's, and each
 * unit's by app id and unit id.
 */
public class RewardSettingManager {
	private static final RewardSettingManager instance = new RewardSettingManager();
	private final Map<String, RewardUnitSetting> unitSettings = new ConcurrentHashMap<String, RewardUnitSetting>();
	private volatile RewardSetting rewardSetting;

	public static RewardSettingManager getInstance() {
		return instance;
	}

	public void saveRewardSetting(String json) throws JSONException {
		rewardSetting = RewardSetting.parse(new JSONObject(json));
	}

	public void saveRewardUnitSetting(String appId, String unitId, String json) throws JSONException {
		unitSettings.put(appId + "_" + unitId, RewardUnitSetting.parse(new JSONObject(json)));
	}

	/**
	 * Null when none is kept.
	 */
	public RewardUnitSetting getRewardUnitSetting(String appId, String unitId) {
		return unitSettings.get(appId + "_" + unitId);
	}

	public static RewardUnitSetting getDefaulRewardUnitSetting() {
		return new RewardUnitSetting();
	}

	/**
	 * Null when none is kept.
	 */
	public RewardSetting getRewardSetting() {
		return rewardSetting;
	}

	public RewardSetting getDefaultRewardSetting() {
		return new RewardSetting();
	}
}
