package com.mobvista.msdk.reward.report;

import android.content.Context;

import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.base.common.net.CommonHttpRequest;
import com.mobvista.msdk.base.common.net.CommonRequestParams;
import com.mobvista.msdk.base.entity.CampaignEx;

/**
 * Reports what happens to an ad: each is one GET to the ad server's report path.
 */
public class RewardReporter {
	public static void reportShow(Context context, CampaignEx campaign) {
		report("show", campaign);
	}

	public static void reportMute(Context context, CampaignEx campaign) {
		report("mute", campaign);
	}

	public static void reportUnmute(Context context, CampaignEx campaign) {
		report("unmute", campaign);
	}

	public static void reportPlayingClose(Context context, CampaignEx campaign) {
		report("playing_close", campaign);
	}

	public static void reportClick(Context context, CampaignEx campaign) {
		report("click", campaign);
	}

	/**
	 * pageType: 1 native, 2 H5.
	 */
	public static void reportEndPage(Context context, CampaignEx campaign, int pageType) {
		report("end_page", campaign, "page_type", String.valueOf(pageType));
	}

	public static void reportPlayProgress(Context context, CampaignEx campaign, int progress, int duration) {
		report("play_progress", campaign, "progress", String.valueOf(progress), "duration", String.valueOf(duration));
	}

	/**
	 * GETs the report path with the event key, the campaign id and the event's own key, value pairs.
	 */
	public static void report(String key, CampaignEx campaign, String... keyValues) {
		CommonRequestParams params = new CommonRequestParams();
		params.add("key", key);
		params.add("cid", campaign == null ? "" : campaign.getId());
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			params.add(keyValues[i], keyValues[i + 1]);
		}
		CommonHttpRequest.get(MobVistaConstans.API_HOST + "/report?" + params.getParamString(), null);
	}
}
