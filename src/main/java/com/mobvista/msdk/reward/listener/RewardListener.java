package com.mobvista.msdk.reward.listener;

import com.mobvista.msdk.videocommon.entity.Reward;

/**
 * What the app hears from a reward video screen.
 */
public interface RewardListener {
	void onAdShow();

	void onShowFail(String message);

	void onAdClick(String unitId);

	/**
	 * isCompleteView: the video counted and was watched enough for the reward.
	 */
	void onAdClose(boolean isCompleteView, Reward reward);
}
