package com.mobvista.msdk.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.base.entity.CampaignEx;

/**
 * The offer wall's clicks: one row per campaign and unit.
 */
public class OfferWallClickDao {
	private final CommonSDKDBHelper helper;

	private OfferWallClickDao(CommonSDKDBHelper helper) {
		this.helper = helper;
	}

	/**
	 * Null until the host app has given MVSDKContext its context.
	 */
	public static OfferWallClickDao getInstance() {
		Context context = MVSDKContext.getInstance().getContext();
		return context == null ? null : new OfferWallClickDao(CommonSDKDBHelper.getInstance(context));
	}

	/**
	 * A repeated click of the same campaign and unit replaces its row.
	 */
	public void insertOrUpdateOfferWallClick(CampaignEx campaign, String unitId, int state) {
		ContentValues values = new ContentValues();
		values.put("campaign_id", campaign.getId());
		values.put("unit_id", unitId);
		values.put("state", state);
		values.put("click_time", System.currentTimeMillis());
		helper.getWritableDatabase().insertWithOnConflict("offer_wall_click", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
}
