package com.mobvista.msdk.videocommon.download;

import android.content.Context;

import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.videocommon.cache.VideoCampaignCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each unit's download task.
 */
public class DownLoadManager {
	private static final DownLoadManager instance = new DownLoadManager();
	private final Map<String, CampaignDownLoadTask> tasks = new ConcurrentHashMap<String, CampaignDownLoadTask>();
	/**
	 * True from stopAllDownLoad(true) to continueDownLoadVideo: new downloads wait.
	 */
	private volatile boolean held;

	public static DownLoadManager getInstance() {
		return instance;
	}

	/**
	 * Where a unit's loaded campaign comes in: makes the unit's task, keeps the campaign in
	 * VideoCampaignCache and starts the download unless downloads are held.
	 */
	public CampaignDownLoadTask addCampaign(Context context, String unitId, CampaignEx campaign) {
		CampaignDownLoadTask task = new CampaignDownLoadTask(context, campaign);
		tasks.put(unitId, task);
		VideoCampaignCache.getInstance().addCampaign(unitId, campaign);
		if (!held) {
			task.start();
		}
		return task;
	}

	public CampaignDownLoadTask getCampaignDownLoadTask(String unitId) {
		return tasks.get(unitId);
	}

	/**
	 * Stops the running downloads; holdNew also keeps the ones that come later waiting until
	 * continueDownLoadVideo.
	 */
	public void stopAllDownLoad(boolean holdNew) {
		held = holdNew;
		for (CampaignDownLoadTask task : tasks.values()) {
			task.stop();
		}
	}

	/**
	 * Starts again every download that is not whole. The flag is not read: every caller resumes
	 * them all.
	 */
	public void continueDownLoadVideo(boolean flag) {
		held = false;
		for (CampaignDownLoadTask task : tasks.values()) {
			task.start();
		}
	}
}
