/*
 * Adds two overlays on top of the shared player's video: a dimmed play-end panel, shown
 * automatically when playback completes, whose Play button replays from position 0, and a centred
 * progress spinner that callers show and hide around click tracking. The surface can be detached
 * and reattached at index 0, which keeps it beneath both overlays.
 */
package com.mobvista.msdk.videofeeds.vfplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.playercommon.PlayerView;
import com.mobvista.msdk.playercommon.VideoFeedsPlayerListener;

/**
 * The feed ad's player: a play-end view to play from the start, shown again at the end, and a
 * progress bar for click tracking.
 */
public class VideoFeedsPlayerView extends PlayerView {
	private final FrameLayout playEndView;
	private final ProgressBar trackProgress;

	public VideoFeedsPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		playEndView = new FrameLayout(context);
		// Alpha 160 of 255 lets the video beneath show through, dimmed.
		playEndView.setBackgroundColor(Color.argb(160, 0, 0, 0));
		playEndView.setVisibility(View.GONE);
		Button playButton = new Button(context);
		playButton.setText("Play");
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel is hidden before the replay so that it does not cover the restarted
				// video.
				playEndView.setVisibility(View.GONE);
				playVideo(0);
			}
		});
		playEndView.addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		addView(playEndView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		trackProgress = new ProgressBar(context);
		trackProgress.setVisibility(View.GONE);
		addView(trackProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public boolean initVFPData(String url, CampaignEx campaign, VideoFeedsPlayerListener listener) {
		return initVFPData(url, campaign.getVideoUrlEncode(), listener);
	}

	@Override
	protected void onVideoCompleted() {
		// The base completion handling runs first, then the panel appears.
		super.onVideoCompleted();
		showPlayEndView();
	}

	public void showPlayEndView() {
		playEndView.setVisibility(View.VISIBLE);
	}

	public void showTrackProgress() {
		trackProgress.setVisibility(View.VISIBLE);
	}

	public void hideTrackProgress() {
		trackProgress.setVisibility(View.GONE);
	}

	public void addSurfaceView() {
		// The parent check makes repeated calls harmless, and index 0 places the surface below the
		// panel and spinner added in the constructor.
		if (surfaceView.getParent() == null) {
			addView(surfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void removeSurface() {
		removeView(surfaceView);
	}
}
