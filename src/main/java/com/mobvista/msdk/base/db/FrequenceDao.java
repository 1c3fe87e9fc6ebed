/*
 * Counts impressions per campaign in two statements: insert a zero row if none exists, then add
 * one, so a campaign's first call leaves 1. Each getInstance call returns a new DAO around the
 * given helper.
 */
package com.mobvista.msdk.base.db;

/**
 * How often each campaign was shown.
 */
public class FrequenceDao {
	private final CommonSDKDBHelper helper;

	private FrequenceDao(CommonSDKDBHelper helper) {
		this.helper = helper;
	}

	public static FrequenceDao getInstance(CommonSDKDBHelper helper) {
		return new FrequenceDao(helper);
	}

	public synchronized void increaseImpressionCount(String campaignId) {
		helper.getWritableDatabase().execSQL(
				"INSERT OR IGNORE INTO frequence (campaign_id, impression_count) VALUES (?, 0)", new Object[] {campaignId});
		helper.getWritableDatabase().execSQL(
				"UPDATE frequence SET impression_count = impression_count + 1 WHERE campaign_id = ?",
				new Object[] {campaignId});
	}
}
