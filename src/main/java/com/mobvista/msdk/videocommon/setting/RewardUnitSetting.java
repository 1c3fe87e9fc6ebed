package com.mobvista.msdk.videocommon.setting;

import com.mobvista.msdk.setting.UnitSetting;

import org.json.JSONObject;

/**
 * A reward video unit's settings from the ad server. Each field starts at its default, which a
 * plain video plays and counts with.
 */
public class RewardUnitSetting extends UnitSetting {
	/**
	 * Chance that a video counts for the reward; 1 (default): always.
	 */
	private double cbp = 1;
	/**
	 * 100: play only a whole download; the default 0 plays from the network too.
	 */
	private int readyRate = 0;
	/**
	 * 1: force portrait, 2: force landscape; the default 0 follows the device.
	 */
	private int screen_orientation = 0;
	/**
	 * Second of play at which the close button shows; the default -1 never before the end.
	 */
	private int video_skip_time = -1;
	/**
	 * 2: the close button skips to the end page; the default 1 closes.
	 */
	private int video_skip_result = 1;
	/**
	 * Second at which the bottom bar shows, or a tap mode (-2 the mini end page, -1 toggles the
	 * bar); the default -1 shows it on a tap, for 3 s.
	 */
	private int video_interactive_type = -1;
	/**
	 * 2: the H5 end page when one is ready; the default 1 the native end page.
	 */
	private int endscreen_type = 1;

	public static RewardUnitSetting parse(JSONObject json) {
		RewardUnitSetting s = new RewardUnitSetting();
		s.ttc_type = json.optInt("ttc_type", s.ttc_type);
		s.autoPlay = json.optInt("auto_play", s.autoPlay);
		s.cbp = json.optDouble("cbp", s.cbp);
		s.readyRate = json.optInt("ready_rate", s.readyRate);
		s.screen_orientation = json.optInt("screen_orientation", s.screen_orientation);
		s.video_skip_time = json.optInt("video_skip_time", s.video_skip_time);
		s.video_skip_result = json.optInt("video_skip_result", s.video_skip_result);
		s.video_interactive_type = json.optInt("video_interactive_type", s.video_interactive_type);
		s.endscreen_type = json.optInt("endscreen_type", s.endscreen_type);
		return s;
	}

	public double getCbp() {
		return cbp;
	}

	public int getReadyRate() {
		return readyRate;
	}

	public int getScreen_orientation() {
		return screen_orientation;
	}

	public int getVideo_skip_time() {
		return video_skip_time;
	}

	public int getVideo_skip_result() {
		return video_skip_result;
	}

	public int getVideo_interactive_type() {
		return video_interactive_type;
	}

	public int getEndscreen_type() {
		return endscreen_type;
	}
}
