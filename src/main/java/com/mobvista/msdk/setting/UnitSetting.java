package com.mobvista.msdk.setting;

/**
 * A unit's settings from the ad server.
 */
public class UnitSetting {
	/**
	 * 0: each campaign's own ttc type decides; above 0: this one does.
	 */
	protected int ttc_type = 0;
	/**
	 * 1: autoplay on Wi-Fi only, 2: tap to play, 3: always autoplay.
	 */
	protected int autoPlay = 1;

	public int getTtc_type() {
		return ttc_type;
	}

	public int isAutoPlay() {
		return autoPlay;
	}
}
