package com.mobvista.msdk.offerwall.cache;

import com.mobvista.msdk.base.entity.CampaignEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each offer wall unit's campaigns that the page has not been given yet.
 */
public class OfferWallCampaignCache {
	private static final OfferWallCampaignCache instance = new OfferWallCampaignCache();
	private final Map<String, List<CampaignEx>> campaigns = new ConcurrentHashMap<String, List<CampaignEx>>();

	public static OfferWallCampaignCache getInstance() {
		return instance;
	}

	public synchronized void addCampaigns(String unitId, List<CampaignEx> list) {
		List<CampaignEx> kept = campaigns.get(unitId);
		if (kept == null) {
			kept = new ArrayList<CampaignEx>();
			campaigns.put(unitId, kept);
		}
		kept.addAll(list);
	}

	/**
	 * A copy of the unit's campaigns, or null when it has none.
	 */
	public synchronized List<CampaignEx> getCampaigns(String unitId) {
		List<CampaignEx> kept = campaigns.get(unitId);
		return kept == null || kept.isEmpty() ? null : new ArrayList<CampaignEx>(kept);
	}

	public synchronized void removeCampaigns(List<CampaignEx> list, String unitId) {
		List<CampaignEx> kept = campaigns.get(unitId);
		if (kept != null) {
			kept.removeAll(list);
		}
	}
}
