package com.mobvista.msdk.playercommon;

/**
 * What a PlayerView tells about its video. Times are in seconds, but onPlayStarted's in ms.
 */
public interface VideoFeedsPlayerListener {
	void onPlayStarted(int msec);

	void onPlayProgress(int progress, int duration);

	void onPlayCompleted();

	void onPlayError(String errorMsg);

	void onPlaySetDataSourceError(String errorMsg);

	void OnBufferingStar(String script);

	void OnBufferingEnd();
}
