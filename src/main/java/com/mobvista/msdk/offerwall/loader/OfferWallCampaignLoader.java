/*
 * Builds a GET to the offer wall campaign path from the app id, unit, user, category and optional
 * excluded ids, then parses the "campaigns" array of the reply into CampaignEx objects. A
 * non-empty list is added to OfferWallCampaignCache under the unit id before success is reported,
 * so the listener can read the cache as soon as it is told. Every outcome (network failure, empty
 * list or parse error) ends in one answer posted to the main thread.
 */
package com.mobvista.msdk.offerwall.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.base.common.net.CommonHttpRequest;
import com.mobvista.msdk.base.common.net.CommonRequestParams;
import com.mobvista.msdk.base.common.report.net.ReportResponseHandler;
import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.mvjscommon.listener.ILoadCampaignDataListener;
import com.mobvista.msdk.offerwall.cache.OfferWallCampaignCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the ad server for an offer wall unit's campaigns and keeps them in OfferWallCampaignCache.
 */
public class OfferWallCampaignLoader {
	private final String unitId;
	private final String userId;
	private final String category;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * The last flag is not read: every caller loads the next page in the same way.
	 */
	public OfferWallCampaignLoader(Context context, String unitId, String userId, String category, boolean isLoadMore) {
		this.unitId = unitId;
		this.userId = userId;
		this.category = category;
	}

	/**
	 * Answers listener on the main thread: success once the cache holds the campaigns, else failed
	 * with the reason.
	 */
	public void load(List<String> excludeIds, final ILoadCampaignDataListener listener) {
		CommonRequestParams params = new CommonRequestParams();
		params.add("app_id", MVSDKContext.getInstance().getAppId());
		params.add("unit_id", unitId);
		params.add("user_id", userId);
		params.add("category", category);
		if (excludeIds != null) {
			// Excluded ids are sent as one JSON array string, e.g. ["c1","c2"]; a null list leaves
			// the key out.
			params.add("exclude_ids", new JSONArray(excludeIds).toString());
		}
		CommonHttpRequest.get(MobVistaConstans.API_HOST + "/offerwall/campaigns?" + params.getParamString(),
				new ReportResponseHandler() {
					@Override
					public void onSuccess(String body) {
						try {
							JSONArray array = new JSONObject(body).getJSONArray("campaigns");
							List<CampaignEx> list = new ArrayList<CampaignEx>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								list.add(CampaignEx.parseCampaign(obj, obj.optString("only_impression_url"),
										obj.optString("html_url"), obj.optString("end_screen_url"), false));
							}
							// An empty array counts as a failure, so nothing is cached and the
							// listener gets "no campaigns".
							if (list.isEmpty()) {
								onFailed("no campaigns");
								return;
							}
							OfferWallCampaignCache.getInstance().addCampaigns(unitId, list);
							answer(listener, null);
						} catch (Exception e) {
							// A malformed body, or an exception while parsing any campaign, ends
							// here instead of leaving the handler.
							onFailed("bad answer: " + e.getMessage());
						}
					}

					@Override
					public void onFailed(String message) {
						answer(listener, message);
					}
				});
	}

	/**
	 * A null failure means success. listener must not be null, because the runnable calls it
	 * without a check.
	 */
	private void answer(final ILoadCampaignDataListener listener, final String failure) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (failure == null) {
					listener.onLoadCompaginSuccess();
				} else {
					listener.onLoadCompaginFailed(failure);
				}
			}
		});
	}
}
