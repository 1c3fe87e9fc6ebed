/*
 * Drives the SDK's three screens end to end on Robolectric against a local ad server: the offer
 * wall page through its JavaScript bridge, a reward video from download to end page, and a feed ad
 * view filled through setDatas. Each step prints what the SDK returned and the server requests
 * made since the previous step. The steps share one server, one application and the download
 * manager's singleton state, so their order matters.
 */
package com.mobvista.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.mvjscommon.windvane.WindVaneWebView;
import com.mobvista.msdk.offerwall.view.MVOfferWallActivity;
import com.mobvista.msdk.reward.controller.RewardVideoController;
import com.mobvista.msdk.reward.listener.RewardListener;
import com.mobvista.msdk.reward.player.MVRewardVideoActivity;
import com.mobvista.msdk.stubs.AdServerStub;
import com.mobvista.msdk.videocommon.download.CampaignDownLoadTask;
import com.mobvista.msdk.videocommon.download.DownLoadManager;
import com.mobvista.msdk.videocommon.entity.Reward;
import com.mobvista.msdk.videocommon.setting.RewardSettingManager;
import com.mobvista.msdk.videofeeds.common.VideoFeedsConstants;
import com.mobvista.msdk.videofeeds.listener.VideoFeedsAdListener;
import com.mobvista.msdk.videofeeds.vfplayer.VideoFeedsAdView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start: runs the three screens in Robolectric as a host app and a device would, and prints
 * what came back. Run with `mvn -B -q test -Dtest=HostApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class HostApp {
	private static void print(String line) {
		System.out.println("[host] " + line);
	}

	/**
	 * Prints the requests that the stand-in saw since the last call.
	 */
	private static int printRequests(AdServerStub server, int from) {
		// The subList from the previous count shows only the new requests, and the returned size
		// is where the next call starts; with 5 seen earlier and 8 now, it prints requests 5 to 7.
		List<String> requests = server.getRequests();
		print("server saw " + requests.subList(from, requests.size()));
		return requests.size();
	}

	@Test
	public void run() throws Exception {
		AdServerStub server = TestSupport.startHost();
		Application app = RuntimeEnvironment.getApplication();
		// Registers a 10 s duration for the remote video URL so the shadow media player can
		// prepare it; 300 is the preparation delay in ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getAddress() + "/files/video.mp4"),
				new ShadowMediaPlayer.MediaInfo(10000, 300));

		print("1. offer wall");
		MVOfferWallActivity wall = Robolectric.buildActivity(MVOfferWallActivity.class, new Intent(app,
				MVOfferWallActivity.class).putExtra(MVOfferWallActivity.INTENT_UNITID, "wall_unit")
				.putExtra(MVOfferWallActivity.INTENT_USERID, "user1")
				.putExtra(MVOfferWallActivity.INTENT_REWARD, "{\"name\":\"coins\",\"amount\":10}")).setup().get();
		// The web view is the first child of the first child of the content frame, so this cast
		// depends on the wall's layout.
		final WindVaneWebView page = (WindVaneWebView) ((ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(0);
		print("page loaded " + shadowOf(page).getLastLoadedUrl());
		WindVaneWebView.JsBridge bridge = (WindVaneWebView.JsBridge) shadowOf(page).getJavascriptInterface("WindVaneBridge");
		// Asks the page's bridge for campaigns while excluding c3; the answer arrives as a loaded
		// callback URL.
		bridge.call("OfferWall", "getInfo", "1", "{\"exclude_ids\":[\"c3\"]}");
		TestSupport.waitFor(() -> shadowOf(page).getLastLoadedUrl().contains("onSuccess"));
		// The fourth quote-split piece of that URL is the Base64 payload, which is decoded below
		// into the campaign JSON.
		String answer = shadowOf(page).getLastLoadedUrl().split("\"")[3];
		JSONObject campaigns = new JSONObject(new String(Base64.decode(answer, Base64.DEFAULT), "UTF-8"));
		print("getInfo answered " + campaigns.getJSONArray("campaignList").length() + " campaigns: "
				+ campaigns.toString().substring(0, 120) + "...");
		bridge.call("OfferWall", "install", "2", campaigns.getJSONArray("campaignList").getJSONObject(0).toString());
		// The install call shows up as a started activity, which this waits for;
		// getNextStartedActivity then takes that activity off the queue.
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		print("install opened " + shadowOf(app).getNextStartedActivity().getData());
		int seen = printRequests(server, 0);

		print("2. reward video");
		// The listener is keyed by the same unit id that the activity's intent carries.
		RewardVideoController.listenerMap.put("rv_unit", new RewardListener() {
			public void onAdShow() {
				print("listener onAdShow");
			}

			public void onShowFail(String message) {
				print("listener onShowFail " + message);
			}

			public void onAdClick(String unitId) {
				print("listener onAdClick " + unitId);
			}

			public void onAdClose(boolean isCompleteView, Reward reward) {
				print("listener onAdClose " + isCompleteView + " " + reward.getName() + " x" + reward.getAmount());
			}
		});
		CampaignEx campaign = TestSupport.loadCampaign(server, "c1");
		final CampaignDownLoadTask task = DownLoadManager.getInstance().addCampaign(app, "rv_unit", campaign);
		// Waits for the whole video file before the screen is built, and the local path then gets
		// its own 10 s media info.
		TestSupport.waitFor(() -> task.getState() == CampaignDownLoadTask.STATE_DONE);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(task.getVideoLocalPath()),
				new ShadowMediaPlayer.MediaInfo(10000, 300));
		MVRewardVideoActivity rv = Robolectric.buildActivity(MVRewardVideoActivity.class, new Intent(app,
				MVRewardVideoActivity.class).putExtra(MVRewardVideoActivity.INTENT_UNITID, "rv_unit")
				.putExtra(MVRewardVideoActivity.INTENT_USERID, "user1")
				.putExtra(MVRewardVideoActivity.INTENT_REWARD, "{\"name\":\"coins\",\"amount\":10}")).setup().get();
		// Twelve one-second steps outlast the 10 s video, so playback has ended by the time the
		// end views are checked.
		TestSupport.play(12);
		View end = rv.findViewById(rv.getResources().getIdentifier("mobvista_reward_end_land", "id", app.getPackageName()));
		View endHor = rv.findViewById(rv.getResources().getIdentifier("mobvista_reward_end_hor", "id", app.getPackageName()));
		// The end view for either orientation may be the one shown, so both are checked.
		print("native end page shown: " + (end.getVisibility() == View.VISIBLE || endHor.getVisibility() == View.VISIBLE));
		rv.finish();
		seen = printRequests(server, seen);

		print("3. feed ad view");
		// auto_play 3 sets this unit to always autoplay, as UnitSetting defines it.
		RewardSettingManager.getInstance().saveRewardUnitSetting(TestSupport.APP_ID, "feed_unit", "{\"auto_play\":3}");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		VideoFeedsAdView feed = new VideoFeedsAdView(host);
		Map<String, Object> datas = new HashMap<String, Object>();
		datas.put("unit_id", "feed_unit");
		datas.put(VideoFeedsConstants.KEY_AD_LISTENER, new VideoFeedsAdListener() {
			public void onError(String message) {
				print("feed listener onError " + message);
			}

			public void onAdClick() {
				print("feed listener onAdClick");
			}
		});
		// Reads back the setting just saved under APP_ID and feed_unit, so the view gets the
		// autoplay value of 3.
		datas.put(VideoFeedsConstants.KEY_UNIT_SETTING,
				RewardSettingManager.getInstance().getRewardUnitSetting(TestSupport.APP_ID, "feed_unit"));
		datas.put(VideoFeedsConstants.KEY_DOWNLOAD_TASK,
				DownLoadManager.getInstance().addCampaign(app, "feed_unit", TestSupport.loadCampaign(server, "c2")));
		// setDatas comes before setContentView, so the view already has its data when it is
		// attached.
		feed.setDatas(datas);
		host.setContentView(feed);
		TestSupport.play(3);
		print("feed shows " + ((android.widget.TextView) feed.findViewById(host.getResources().getIdentifier(
				"mobvista_feeds_tv_appName", "id", app.getPackageName()))).getText());
		printRequests(server, seen);
		server.stop();
	}
}
