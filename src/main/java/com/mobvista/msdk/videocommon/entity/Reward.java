package com.mobvista.msdk.videocommon.entity;

import org.json.JSONObject;

/**
 * What the user earns for watching, as the app gives it: {"name": "coins", "amount": 10}.
 */
public class Reward {
	private final String name;
	private final int amount;

	public Reward(String name, int amount) {
		this.name = name;
		this.amount = amount;
	}

	/**
	 * Null for a missing or unreadable JSON.
	 */
	public static Reward getRewarInfo(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			return new Reward(obj.optString("name"), obj.optInt("amount"));
		} catch (Exception e) {
			return null;
		}
	}

	public String getName() {
		return name;
	}

	public int getAmount() {
		return amount;
	}
}
