package com.mobvista.msdk.videofeeds.manager;

import com.mobvista.msdk.videofeeds.listener.VideoFeedsPlayerListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoFeedsManager {
	/**
	 * The player listener of each unit's feed ad view.
	 */
	public static Map<String, VideoFeedsPlayerListener> playerListeners =
			new ConcurrentHashMap<String, VideoFeedsPlayerListener>();
}
