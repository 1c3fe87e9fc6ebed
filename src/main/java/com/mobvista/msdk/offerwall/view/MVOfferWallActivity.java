/*
 * Reads unit, user, category and reward from the launch intent, builds a full-screen
 * WindVaneWebView hidden under a centred progress bar, registers the OfferWall plugin and loads
 * the wall page from the API host. Its public methods post view changes to the UI thread, pass
 * clicks to the click control and tell the app's listener for the unit. A "start_video" broadcast
 * that carries a campaign starts MVOfferWallRewardVideoActivity with this activity's unit, user
 * and reward. The receiver and the click control live from onCreate to onDestroy.
 */
package com.mobvista.msdk.offerwall.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.click.CommonClickControl;
import com.mobvista.msdk.mvjscommon.windvane.WindVaneWebView;
import com.mobvista.msdk.offerwall.jscommon.OfferWall;
import com.mobvista.msdk.offerwall.listener.OfferWallClickListener;
import com.mobvista.msdk.reward.player.MVRewardVideoActivity;
import com.mobvista.msdk.setting.UnitSetting;
import com.mobvista.msdk.videocommon.download.DownLoadManager;
import com.mobvista.msdk.videocommon.setting.RewardSettingManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows the offer wall page of a unit, for a user and a category, with OfferWall as its bridge.
 */
public class MVOfferWallActivity extends Activity {
	public static final String INTENT_UNITID = "unitId";
	public static final String INTENT_USERID = "userId";
	public static final String INTENT_CATEGORY = "category";
	public static final String INTENT_REWARD = "reward";
	/**
	 * The listener that the app registered for each unit id.
	 */
	public static Map<String, OfferWallClickListener> listenerMap = new ConcurrentHashMap<String, OfferWallClickListener>();

	/**
	 * Set once the wall page has asked for its campaigns.
	 */
	public boolean mIsMvPage;
	public String mUntid;
	public String mUserId;
	public String mCategory;
	private String mReward;
	private ProgressBar loadingView;
	private WindVaneWebView webView;
	private CommonClickControl clickControl;

	/**
	 * Registered in onCreate and removed in onDestroy, so it only runs while the activity exists.
	 */
	private final BroadcastReceiver startVideoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra key is read as spelled here and the sender must use the same key; a
			// broadcast without the campaign starts nothing.
			CampaignEx campaign = (CampaignEx) intent.getSerializableExtra("camapign");
			if (campaign != null) {
				// With an empty unit id the download manager is skipped, but the video screen
				// still starts.
				if (!TextUtils.isEmpty(mUntid)) {
					DownLoadManager.getInstance().addCampaign(MVOfferWallActivity.this, mUntid, campaign);
				}
				Intent video = new Intent(MVOfferWallActivity.this, MVOfferWallRewardVideoActivity.class);
				video.putExtra(MVRewardVideoActivity.INTENT_UNITID, mUntid);
				video.putExtra(MVRewardVideoActivity.INTENT_USERID, mUserId);
				video.putExtra(MVRewardVideoActivity.INTENT_REWARD, mReward);
				startActivity(video);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUntid = getIntent().getStringExtra(INTENT_UNITID);
		mUserId = getIntent().getStringExtra(INTENT_USERID);
		mCategory = getIntent().getStringExtra(INTENT_CATEGORY);
		mReward = getIntent().getStringExtra(INTENT_REWARD);
		FrameLayout root = new FrameLayout(this);
		webView = new WindVaneWebView(this);
		// The page stays invisible under the progress bar until showWebView is called.
		webView.setVisibility(View.INVISIBLE);
		root.addView(webView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		loadingView = new ProgressBar(this);
		root.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root);
		clickControl = new CommonClickControl(this, mUntid);
		// Registered before loadUrl, so the plugin is already there when the page first calls the
		// bridge.
		webView.registerPlugin("OfferWall", new OfferWall());
		IntentFilter filter = new IntentFilter("start_video");
		// From API 33 a runtime receiver must state whether it is exported; this one is not, so
		// other apps cannot reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(startVideoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(startVideoReceiver, filter);
		}
		webView.loadUrl(MobVistaConstans.API_HOST + "/offerwall/index.html");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This must pair with the registration in onCreate, because unregistering a receiver that
		// was never registered throws.
		unregisterReceiver(startVideoReceiver);
		clickControl.release();
	}

	public void hideLoading() {
		// runOnUiThread runs at once on the UI thread and posts from any other thread, so
		// hideLoading and showWebView may be called from bridge or network threads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	public void showWebView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.setVisibility(View.VISIBLE);
			}
		});
	}

	public void onOfferWallClick() {
		// With an empty unit id or no registered listener, the click is dropped silently.
		OfferWallClickListener listener = TextUtils.isEmpty(mUntid) ? null : listenerMap.get(mUntid);
		if (listener != null) {
			listener.onOfferWallClick(mUntid);
		}
	}

	public void clickTracking(CampaignEx campaign) {
		clickControl.click(campaign);
	}

	/**
	 * The unit's kept setting, or null.
	 */
	public UnitSetting getUnitSetting() {
		// Looked up by the SDK's app id together with this unit id.
		return RewardSettingManager.getInstance().getRewardUnitSetting(MVSDKContext.getInstance().getAppId(), mUntid);
	}

	/**
	 * The cb_type of a click on the offer wall.
	 */
	public int getCbType() {
		return 2;
	}
}
