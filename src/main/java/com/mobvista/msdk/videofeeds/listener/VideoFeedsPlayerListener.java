/*
 * Turns a feed ad player's events into effects: the first start fires the campaign's impression
 * URL once, completion marks the download task as played to the end, and playback or data source
 * errors go to the app's listener. Progress and buffering events are ignored.
 */
package com.mobvista.msdk.videofeeds.listener;

import android.content.Context;

import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.click.CommonClickControl;
import com.mobvista.msdk.videocommon.download.CampaignDownLoadTask;

/**
 * A feed ad's player events: the impression on the first play, errors to the app, the task marked
 * play-ended at the end.
 */
public class VideoFeedsPlayerListener implements com.mobvista.msdk.playercommon.VideoFeedsPlayerListener {
	private final CampaignDownLoadTask downloadTask;
	private final Context context;
	private final CampaignEx campaign;
	private final String unitId;
	private final VideoFeedsAdListener adListener;
	/**
	 * Set on the first start, so a later onPlayStarted, such as after a replay from the start,
	 * sends no second impression.
	 */
	private boolean impressionSent;

	public VideoFeedsPlayerListener(CampaignDownLoadTask downloadTask, Context context, CampaignEx campaign,
			String unitId, VideoFeedsAdListener adListener) {
		this.downloadTask = downloadTask;
		this.context = context;
		this.campaign = campaign;
		this.unitId = unitId;
		this.adListener = adListener;
	}

	@Override
	public void onPlayStarted(int msec) {
		if (!impressionSent && campaign != null) {
			impressionSent = true;
			CommonClickControl.justDo302(context, campaign, unitId, campaign.getImpressionURL());
		}
	}

	@Override
	public void onPlayProgress(int progress, int duration) {
	}

	@Override
	public void onPlayCompleted() {
		if (downloadTask != null) {
			downloadTask.setPlayEnd(true);
		}
	}

	@Override
	public void onPlayError(String errorMsg) {
		if (adListener != null) {
			adListener.onError(errorMsg);
		}
	}

	@Override
	public void onPlaySetDataSourceError(String errorMsg) {
		// A data source failure reaches the app the same way as a playback error.
		onPlayError(errorMsg);
	}

	@Override
	public void OnBufferingStar(String script) {
	}

	@Override
	public void OnBufferingEnd() {
	}
}
