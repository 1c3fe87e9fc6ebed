package com.mobvista.msdk.videocommon.download;

import android.content.Context;

import com.mobvista.msdk.base.common.net.CommonHttpRequest;
import com.mobvista.msdk.base.db.CommonSDKDBHelper;
import com.mobvista.msdk.base.db.VideoDao;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.utils.CommonLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads a campaign's video into the app's cache folder, and has H5DownLoadManager fetch its end
 * card and end screen page.
 */
public class CampaignDownLoadTask {
	private static final String TAG = CampaignDownLoadTask.class.getName();
	/**
	 * States: 0 waiting, 1 downloading, 2 stopped, 4 failed, 5 the video file is whole.
	 */
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_STOPPED = 2;
	public static final int STATE_FAILED = 4;
	public static final int STATE_DONE = 5;

	private final Context context;
	private final CampaignEx campaign;
	private final File videoFile;
	private volatile int state = 0;
	private volatile Thread thread;
	private volatile boolean disPlay;
	private volatile boolean playEnd;

	public CampaignDownLoadTask(Context context, CampaignEx campaign) {
		this.context = context.getApplicationContext();
		this.campaign = campaign;
		// A null campaign is an app's mistake that the screens check for: its task just fails.
		String url = String.valueOf(campaign == null ? null : campaign.getVideoUrlEncode());
		this.videoFile = new File(new File(context.getCacheDir(), "mobvista_video"), Integer.toHexString(url.hashCode())
				+ ".mp4");
	}

	/**
	 * Starts the download unless it runs or is whole.
	 */
	public synchronized void start() {
		if (state == STATE_DOWNLOADING || state == STATE_DONE) {
			return;
		}
		H5DownLoadManager.getInstance().downloadCampaignPages(context, campaign);
		state = STATE_DOWNLOADING;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				download(Thread.currentThread());
			}
		});
		thread.start();
	}

	public synchronized void stop() {
		if (state == STATE_DOWNLOADING) {
			state = STATE_STOPPED;
			thread = null;
		}
	}

	private void download(final Thread self) {
		File tmp = new File(videoFile.getPath() + ".tmp");
		OutputStream out = null;
		try {
			videoFile.getParentFile().mkdirs();
			out = new FileOutputStream(tmp) {
				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					if (thread != self) {
						throw new IOException("stopped");
					}
					super.write(b, off, len);
				}
			};
			CommonHttpRequest.download(campaign.getVideoUrlEncode(), out);
			out.close();
			synchronized (this) {
				if (thread == self && tmp.renameTo(videoFile)) {
					VideoDao.getInstance(CommonSDKDBHelper.getInstance(context)).insertVideo(campaign.getVideoUrlEncode(),
							videoFile.getPath());
					state = STATE_DONE;
				}
			}
		} catch (Exception e) {
			CommonLogUtil.e(TAG, "video download failed: " + e.getMessage());
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ignored) {
			}
			synchronized (this) {
				if (thread == self) {
					state = STATE_FAILED;
				}
			}
		}
	}

	public CampaignEx getCampaign() {
		return campaign;
	}

	public int getState() {
		return state;
	}

	public String getVideoLocalPath() {
		return videoFile.getPath();
	}

	/**
	 * Whether the campaign has been put on screen.
	 */
	public boolean isDisPlay() {
		return disPlay;
	}

	public void setDisPlay(boolean disPlay) {
		this.disPlay = disPlay;
	}

	/**
	 * Whether its play on screen has ended.
	 */
	public boolean isPlayEnd() {
		return playEnd;
	}

	public void setPlayEnd(boolean playEnd) {
		this.playEnd = playEnd;
	}
}
