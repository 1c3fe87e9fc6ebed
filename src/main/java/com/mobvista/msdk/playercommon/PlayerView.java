/*
 * Plays one source at a time. playVideo releases any earlier MediaPlayer, sets the data source
 * (trying playUrl, then netUrl) and prepares asynchronously; onPrepared then seeks to the start
 * position, starts and begins the progress tick. The prepared, complete and covered flags guard
 * start, pause, stop and position reads. A buffering timer, armed at each prepare and at each
 * buffering start, reports slow buffering once, and the end is reported only if that report fired.
 * The tick and the timer share one main-looper handler.
 */
package com.mobvista.msdk.playercommon;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.mobvista.msdk.base.utils.CommonLogUtil;

/**
 * Plays a video with a MediaPlayer shown on a SurfaceView. Playback does not wait for the surface:
 * the display is attached when the surface comes.
 */
public class PlayerView extends FrameLayout implements SurfaceHolder.Callback {
	private static final String TAG = PlayerView.class.getName();
	private static final int TICK_MS = 1000;

	protected SurfaceView surfaceView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	private String playUrl;
	private String netUrl;
	private VideoFeedsPlayerListener listener;
	private int bufferSeconds;
	private int startMs;
	private boolean prepared;
	private boolean complete;
	private boolean covered;
	private boolean muted;
	private boolean bufferTimedOut;

	/**
	 * Reposts itself every second until it is removed, reporting whole seconds: 12,500 ms of
	 * 30,000 is sent as 12 of 30.
	 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (isPlayIng() && listener != null) {
				listener.onPlayProgress(mediaPlayer.getCurrentPosition() / 1000, mediaPlayer.getDuration() / 1000);
			}
			handler.postDelayed(this, TICK_MS);
		}
	};

	/**
	 * Fires when bufferSeconds pass without endBuffering, and sets bufferTimedOut so that the end
	 * can be reported later.
	 */
	private final Runnable bufferTimeout = new Runnable() {
		@Override
		public void run() {
			bufferTimedOut = true;
			if (listener != null) {
				listener.OnBufferingStar("buffering longer than " + bufferSeconds + "s");
			}
		}
	};

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		surfaceView = new SurfaceView(context);
		surfaceView.getHolder().addCallback(this);
		addView(surfaceView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Keeps the source, netUrl being the fall-back when playUrl can't be opened. True when there is
	 * something to play.
	 */
	public boolean initVFPData(String playUrl, String netUrl, VideoFeedsPlayerListener listener) {
		this.playUrl = playUrl;
		this.netUrl = netUrl;
		this.listener = listener;
		return !TextUtils.isEmpty(playUrl);
	}

	/**
	 * Buffering or preparing longer than seconds calls OnBufferingStar; 0 never does.
	 */
	public void initBufferIngParam(int seconds) {
		this.bufferSeconds = seconds;
	}

	/**
	 * Prepares the source, then seeks to ms and starts.
	 */
	public void playVideo(int ms) {
		// Clears the old player and its tick; prepared stays false until the new onPrepared.
		releasePlayer();
		startMs = ms;
		complete = false;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				endBuffering();
				// A start of 0 or less plays from the beginning with no seek.
				if (startMs > 0) {
					mp.seekTo(startMs);
				}
				mp.start();
				if (listener != null) {
					listener.onPlayStarted(startMs);
				}
				// Removing before posting keeps a single tick chain running.
				handler.removeCallbacks(tick);
				handler.post(tick);
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				complete = true;
				handler.removeCallbacks(tick);
				onVideoCompleted();
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				handler.removeCallbacks(tick);
				handler.removeCallbacks(bufferTimeout);
				if (listener != null) {
					listener.onPlayError("play error what:" + what + " extra:" + extra);
				}
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					startBuffering();
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					endBuffering();
				}
				return false;
			}
		});
		// If playUrl fails, netUrl is tried on the same reset player. If both are empty or fail,
		// the player is released and only onPlaySetDataSourceError is sent.
		if (!setSource(playUrl) && !setSource(netUrl)) {
			releasePlayer();
			if (listener != null) {
				listener.onPlaySetDataSourceError("can't set data source " + playUrl);
			}
			return;
		}
		// If there is no surface yet, surfaceCreated attaches the display later.
		if (surfaceHolder != null) {
			mediaPlayer.setDisplay(surfaceHolder);
		}
		// Applies the current mute state to the new player.
		applyVolume();
		startBuffering();
		mediaPlayer.prepareAsync();
	}

	private boolean setSource(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		try {
			mediaPlayer.setDataSource(url);
			return true;
		} catch (Exception e) {
			CommonLogUtil.e(TAG, "setDataSource failed: " + url);
			// reset puts the player back in its idle state so that the fallback source can be set.
			mediaPlayer.reset();
			return false;
		}
	}

	/**
	 * Tells the listener that the video played to its end.
	 */
	protected void onVideoCompleted() {
		if (listener != null) {
			listener.onPlayCompleted();
		}
	}

	private void startBuffering() {
		if (bufferSeconds > 0) {
			handler.removeCallbacks(bufferTimeout);
			// Converts seconds to ms as a long, so 5 becomes 5,000 ms; each call restarts the
			// wait.
			handler.postDelayed(bufferTimeout, bufferSeconds * 1000L);
		}
	}

	private void endBuffering() {
		handler.removeCallbacks(bufferTimeout);
		// OnBufferingEnd is sent only after OnBufferingStar was, so short buffering produces no
		// callbacks.
		if (bufferTimedOut) {
			bufferTimedOut = false;
			if (listener != null) {
				listener.OnBufferingEnd();
			}
		}
	}

	/**
	 * The position in ms, 0 without a player.
	 */
	public int getCurPosition() {
		try {
			// Guarded by prepared because position queries before preparation are not valid
			// MediaPlayer calls.
			return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	public void closeSound() {
		muted = true;
		applyVolume();
	}

	public void openSound() {
		muted = false;
		applyVolume();
	}

	private void applyVolume() {
		if (mediaPlayer != null) {
			float volume = muted ? 0f : 1f;
			mediaPlayer.setVolume(volume, volume);
		}
	}

	public void stop() {
		handler.removeCallbacks(tick);
		try {
			if (mediaPlayer != null && prepared) {
				mediaPlayer.stop();
			}
		} catch (Exception e) {
			CommonLogUtil.e(TAG, "stop failed");
		}
	}

	public void setIsComplete(boolean complete) {
		this.complete = complete;
	}

	public boolean isPlayIng() {
		try {
			return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
		} catch (Exception e) {
			return false;
		}
	}

	public void pause() {
		if (isPlayIng()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * While covered, onResume does not start the video; coverUnlockResume does.
	 */
	public void setIsCovered(boolean covered) {
		this.covered = covered;
	}

	public void coverUnlockResume() {
		covered = false;
		start();
	}

	/**
	 * Goes on playing a prepared video that is neither complete nor covered.
	 */
	public void start() {
		// The isPlaying check stops a repeated onResume from restarting playback, and complete
		// keeps a finished video from starting again.
		if (mediaPlayer != null && prepared && !complete && !covered && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	public void onResume() {
		start();
	}

	public void onPause() {
		pause();
	}

	public void release() {
		// Unlike releasePlayer, this also cancels a pending buffering timeout, so no buffering
		// callback arrives after release.
		handler.removeCallbacks(bufferTimeout);
		releasePlayer();
	}

	private void releasePlayer() {
		handler.removeCallbacks(tick);
		prepared = false;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Detaching keeps the player from drawing into a destroyed surface; playback itself goes
		// on.
		surfaceHolder = null;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}
}
