/*
 * Holds the campaigns loaded for each unit id in one shared instance: addCampaign appends,
 * getCampaigns hands out a copy and delRewardCampaginById removes by campaign id. Every method is
 * synchronized on the instance, so the inner lists are only read or changed under that lock, and
 * callers never get the inner lists themselves.
 */
package com.mobvista.msdk.videocommon.cache;

import com.mobvista.msdk.base.entity.CampaignEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each reward video unit's loaded campaigns.
 */
public class VideoCampaignCache {
	private static final VideoCampaignCache instance = new VideoCampaignCache();
	/**
	 * The map is concurrent, but the get-then-put in addCampaign depends on the method lock, and
	 * the plain ArrayLists are guarded the same way.
	 */
	private final Map<String, List<CampaignEx>> campaigns = new ConcurrentHashMap<String, List<CampaignEx>>();

	public static VideoCampaignCache getInstance() {
		return instance;
	}

	/**
	 * Duplicates are kept: adding the same campaign twice lists it twice.
	 */
	public synchronized void addCampaign(String unitId, CampaignEx campaign) {
		List<CampaignEx> list = campaigns.get(unitId);
		if (list == null) {
			list = new ArrayList<CampaignEx>();
			campaigns.put(unitId, list);
		}
		list.add(campaign);
	}

	/**
	 * A copy of the unit's campaigns, empty when it has none.
	 */
	public synchronized List<CampaignEx> getCampaigns(String unitId) {
		List<CampaignEx> list = campaigns.get(unitId);
		return list == null ? new ArrayList<CampaignEx>() : new ArrayList<CampaignEx>(list);
	}

	/**
	 * Removes the unit's campaigns with the id of campaign.
	 */
	public synchronized void delRewardCampaginById(CampaignEx campaign, String unitId) {
		List<CampaignEx> list = campaigns.get(unitId);
		for (int i = 0; list != null && campaign != null && i < list.size(); i++) {
			if (list.get(i).getId().equals(campaign.getId())) {
				// Stepping i back after a removal keeps the element that shifted into slot i from
				// being skipped; for ids [a, a, b], removing a leaves [b].
				list.remove(i--);
			}
		}
	}
}
