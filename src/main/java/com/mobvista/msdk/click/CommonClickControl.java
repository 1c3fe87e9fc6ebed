package com.mobvista.msdk.click;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mobvista.msdk.base.common.net.CommonHttpRequest;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.utils.CommonLogUtil;
import com.mobvista.msdk.out.NativeListener;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves a campaign's click URL through its redirects and opens where it ends.
 */
public class CommonClickControl {
	private static final String TAG = CommonClickControl.class.getName();
	private static final int MAX_REDIRECTS = 10;
	/**
	 * Final addresses that preClick resolved ahead of time, by campaign id.
	 */
	private static final Map<String, String> preClickedUrls = new ConcurrentHashMap<String, String>();

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private NativeListener.NativeTrackingListener trackingListener;
	private boolean jump = true;
	private volatile boolean released;

	public CommonClickControl(Context context, String unitId) {
		this.context = context;
	}

	public void addTackingListener(NativeListener.NativeTrackingListener listener) {
		this.trackingListener = listener;
	}

	/**
	 * False: a resolution that ends after this opens nothing.
	 */
	public void setJump(boolean jump) {
		this.jump = jump;
	}

	/**
	 * No callback and no opening after this.
	 */
	public void release() {
		released = true;
		trackingListener = null;
	}

	/**
	 * The unit's ttc type when it is set, else the campaign's own.
	 */
	public static int getVBATtcType(int unitTtcType, CampaignEx campaign) {
		return unitTtcType > 0 ? unitTtcType : campaign.getTtc_type();
	}

	/**
	 * A tracking GET of url that follows its redirects off the main thread; the answer is ignored.
	 */
	public static void justDo302(Context context, CampaignEx campaign, String unitId, final String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				resolve(url);
			}
		}).start();
	}

	/**
	 * Sends the notice URL, resolves the click URL (or takes the address a preClick kept) and opens
	 * it, telling the tracking listener on the main thread.
	 */
	public void click(final CampaignEx campaign) {
		justDo302(context, campaign, null, campaign.getNoticeUrl());
		final String clickUrl = campaign.getClickURL();
		if (trackingListener != null) {
			trackingListener.onStartRedirection(campaign, clickUrl);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String kept = preClickedUrls.get(campaign.getId());
				final String finalUrl = kept != null ? kept : resolve(clickUrl);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						finishClick(campaign, clickUrl, finalUrl);
					}
				});
			}
		}).start();
	}

	/**
	 * Resolves the click URL ahead of time and keeps the final address for later clicks, opening
	 * nothing. The flag and the type are not read: every caller pre-clicks quietly (false) as type 1.
	 */
	public void preClick(final CampaignEx campaign, boolean openAfter, int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String finalUrl = resolve(campaign.getClickURL());
				if (finalUrl != null) {
					preClickedUrls.put(campaign.getId(), finalUrl);
				}
			}
		}).start();
	}

	private void finishClick(CampaignEx campaign, String clickUrl, String finalUrl) {
		NativeListener.NativeTrackingListener listener = trackingListener;
		if (released) {
			return;
		}
		if (finalUrl == null) {
			if (listener != null) {
				listener.onRedirectionFailed(campaign, clickUrl);
			}
			return;
		}
		// Opened before the listener hears of it, since a listener may release this control.
		if (jump) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				CommonLogUtil.e(TAG, "can't open " + finalUrl);
			}
		}
		if (listener != null) {
			listener.onFinishRedirection(campaign, finalUrl);
		}
	}

	/**
	 * Follows url's redirects to the first address that is not http(s) or does not redirect, or
	 * null when a request fails.
	 */
	private static String resolve(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		try {
			for (int i = 0; i < MAX_REDIRECTS && url.startsWith("http"); i++) {
				HttpURLConnection conn = CommonHttpRequest.open(url);
				try {
					String location = conn.getHeaderField("Location");
					if (conn.getResponseCode() / 100 != 3 || location == null) {
						return url;
					}
					url = URI.create(url).resolve(location).toString();
				} finally {
					conn.disconnect();
				}
			}
			return url;
		} catch (Exception e) {
			CommonLogUtil.e(TAG, "redirect failed: " + e.getMessage());
			return null;
		}
	}
}
