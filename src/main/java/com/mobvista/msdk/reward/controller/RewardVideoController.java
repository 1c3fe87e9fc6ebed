package com.mobvista.msdk.reward.controller;

import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.reward.listener.RewardListener;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The reward video state shared by the screens and the app.
 */
public class RewardVideoController {
	/**
	 * The listener that the app registered for each unit id.
	 */
	public static Map<String, RewardListener> listenerMap = new ConcurrentHashMap<String, RewardListener>();
	/**
	 * Campaign id to the unit that it shows in, for the ads on screen only.
	 */
	public static Map<String, String> campaignUnitMap = new ConcurrentHashMap<String, String>();
	/**
	 * Only-impression URLs already sent, with the time they were sent.
	 */
	public static Map<String, Long> onlyImpressionUrlMap = new ConcurrentHashMap<String, Long>();
	/**
	 * Each unit's excluded campaign ids: campaigns that failed to play.
	 */
	public static Map<String, Set<String>> excludeIdMap = new ConcurrentHashMap<String, Set<String>>();

	public static void insertUnitIdByCampaignId(String unitId, String campaignId) {
		campaignUnitMap.put(campaignId, unitId);
	}

	public static synchronized void insertExcludeId(String unitId, CampaignEx campaign) {
		if (unitId == null || campaign == null) {
			return;
		}
		Set<String> ids = excludeIdMap.get(unitId);
		if (ids == null) {
			ids = new HashSet<String>();
			excludeIdMap.put(unitId, ids);
		}
		ids.add(campaign.getId());
	}

	/**
	 * Forgets the ads on screen.
	 */
	public static void release() {
		campaignUnitMap.clear();
	}
}
