package com.mobvista.msdk.offerwall.report;

import android.content.Context;

import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.reward.report.RewardReporter;

public class OfferWallClickReporter {
	/**
	 * One click report GET for the campaign on the unit's offer wall.
	 */
	public void reportClick(CampaignEx campaign, Context context, String unitId) {
		RewardReporter.report("offerwall_click", campaign, "unit_id", unitId);
	}
}
