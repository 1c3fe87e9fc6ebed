package com.mobvista.msdk.videofeeds;

import static com.mobvista.msdk.videofeeds.common.VideoFeedsConstants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobvista.msdk.TestSupport;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.stubs.AdServerStub;
import com.mobvista.msdk.videocommon.cache.VideoCampaignCache;
import com.mobvista.msdk.videocommon.download.CampaignDownLoadTask;
import com.mobvista.msdk.videocommon.download.DownLoadManager;
import com.mobvista.msdk.videocommon.setting.RewardSettingManager;
import com.mobvista.msdk.videofeeds.listener.VideoFeedsAdListener;
import com.mobvista.msdk.videofeeds.manager.VideoFeedsManager;
import com.mobvista.msdk.videofeeds.vfplayer.VideoFeedsAdView;
import com.mobvista.msdk.videofeeds.vfplayer.VideoFeedsPlayerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoFeedsAdViewTest {
	static int n;
	AdServerStub server;
	Activity act;
	String unit;
	CampaignDownLoadTask task;
	VideoFeedsPlayerView player;
	List<String> heard = new ArrayList<>();
	VideoFeedsAdListener listener = new VideoFeedsAdListener() {
		public void onError(String m) {
			heard.add(m);
		}

		public void onAdClick() {
			heard.add("click");
		}
	};

	@Before
	public void up() throws Exception {
		server = TestSupport.startHost();
		act = Robolectric.buildActivity(Activity.class).setup().get();
		media(server.getAddress() + "/files/video.mp4");
	}

	@After
	public void down() {
		server.stop();
	}

	void media(String url) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 300));
	}

	CampaignEx c(String id) throws Exception {
		return TestSupport.loadCampaign(server, id);
	}

	VideoFeedsAdView feed(String setting, CampaignEx c, Map<String, Object> d) throws Exception {
		unit = "fv" + n++;
		RewardSettingManager.getInstance().saveRewardUnitSetting(TestSupport.APP_ID, unit, setting);
		task = DownLoadManager.getInstance().addCampaign(act, unit, c);
		TestSupport.waitFor(() -> task.getState() == 5);
		media(task.getVideoLocalPath());
		d.putIfAbsent("unit_id", unit);
		d.put(KEY_AD_LISTENER, listener);
		d.put(KEY_UNIT_SETTING, RewardSettingManager.getInstance().getRewardUnitSetting(TestSupport.APP_ID, unit));
		d.put(KEY_DOWNLOAD_TASK, task);
		VideoFeedsAdView v = new VideoFeedsAdView(act);
		v.setDatas(d);
		act.setContentView(v);
		player = (VideoFeedsPlayerView) view(v, "vfpv");
		return v;
	}

	View view(View v, String name) {
		return v.findViewById(act.getResources().getIdentifier("mobvista_feeds_" + name, "id", act.getPackageName()));
	}

	View child(Class<?> type) {
		for (int i = 0; i < player.getChildCount(); i++) {
			if (type.isInstance(player.getChildAt(i))) {
				return player.getChildAt(i);
			}
		}
		return null;
	}

	boolean endShown() {
		return child(FrameLayout.class).getVisibility() == View.VISIBLE;
	}

	int color(int res) {
		return act.getColor(res);
	}

	@Test
	public void showsFeedAd() throws Exception {
		Map<String, Object> d = new HashMap<>();
		d.put("video_feeds_main_color", android.R.color.holo_blue_dark);
		d.put("video_feeds_cta_color", android.R.color.holo_red_dark);
		d.put("video_feeds_desc_font", 2);
		d.put("video_feeds_desc_size", 30);
		d.put("video_feeds_desc_color", android.R.color.holo_green_dark);
		d.put("video_feeds_title_font", 3);
		d.put("video_feeds_title_size", 40);
		d.put("video_feeds_title_color", android.R.color.holo_orange_dark);
		VideoFeedsAdView v = feed("{}", c("c3"), d);
		TextView title = (TextView) view(v, "tv_appName"), desc = (TextView) view(v, "tv_desc"),
				cta = (TextView) view(v, "tv_cta");
		assertEquals("Cozy Farm Story|Grow crops and raise animals on your own farm.|Play now",
				title.getText() + "|" + desc.getText() + "|" + cta.getText());
		assertEquals(Arrays.asList(color(android.R.color.holo_blue_dark), color(android.R.color.holo_red_dark),
				Typeface.DEFAULT_BOLD, 30f, color(android.R.color.holo_green_dark), Typeface.MONOSPACE, 40f,
				color(android.R.color.holo_orange_dark)), Arrays.asList(
				((ColorDrawable) view(v, "ll_main").getBackground()).getColor(),
				((ColorDrawable) cta.getBackground()).getColor(), desc.getTypeface(), desc.getTextSize(),
				desc.getCurrentTextColor(), title.getTypeface(), title.getTextSize(), title.getCurrentTextColor()));
		ViewGroup stars = (ViewGroup) view(v, "sv_level");
		Object full = act.getDrawable(act.getResources().getIdentifier("mobvista_star_full", "drawable",
				act.getPackageName())).getConstantState();
		assertEquals(5, stars.getChildCount());
		for (int i = 0; i < 5; i++) {
			assertSame(full, ((ImageView) stars.getChildAt(i)).getDrawable().getConstantState());
		}
		assertEquals((int) (act.getResources().getDisplayMetrics().widthPixels * 720f / 1280),
				player.getLayoutParams().height);
	}

	@Test
	public void autoplaysOnce() throws Exception {
		feed("{\"auto_play\":3}", c("c1"), new HashMap<>());
		TestSupport.play(1);
		assertTrue(player.isPlayIng());
		assertTrue(VideoCampaignCache.getInstance().getCampaigns(unit).isEmpty());
		assertTrue(task.isDisPlay() && !task.isPlayEnd());
		TestSupport.waitFor(() -> server.getRequests().contains("/track/impression/c1"));
		TestSupport.play(10);
		assertTrue(!player.isPlayIng() && endShown() && task.isPlayEnd());

		feed("{\"auto_play\":2}", c("c1"), new HashMap<>());
		TestSupport.play(1);
		assertTrue(!player.isPlayIng() && endShown());
		((ViewGroup) child(FrameLayout.class)).getChildAt(0).performClick();
		TestSupport.play(1);
		assertTrue(player.isPlayIng() && !endShown());
	}

	@Test
	public void clickOpensStoreWithTrackProgress() throws Exception {
		VideoFeedsAdView v = feed("{}", c("c3"), new HashMap<>());
		view(v, "tv_cta").performClick();
		View progress = child(ProgressBar.class);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals("[click]", heard.toString());
		TestSupport.waitFor(() -> shadowOf(act.getApplication()).peekNextStartedActivity() != null);
		Intent i = shadowOf(act.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=com.example.cozyfarm", i.getDataString());
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void lifecycleReachesPlayer() throws Exception {
		VideoFeedsAdView v = feed("{\"auto_play\":3}", c("c1"), new HashMap<>());
		TestSupport.play(1);
		v.pause();
		assertFalse(player.isPlayIng());
		v.resume();
		assertTrue(player.isPlayIng());
		v.pause();
		v.start();
		assertTrue(player.isPlayIng());
		View decor = act.getWindow().getDecorView();
		decor.dispatchWindowFocusChanged(false);
		assertNull(child(SurfaceView.class));
		decor.dispatchWindowFocusChanged(true);
		assertNotNull(child(SurfaceView.class));
		v.release();
		assertTrue(!player.isPlayIng() && task.isPlayEnd());
	}

	@Test
	public void harmlessMistakes() throws Exception {
		Map<String, Object> d = new HashMap<>();
		d.put(KEY_AD_LISTENER, listener);
		VideoFeedsAdView bare = new VideoFeedsAdView(act);
		bare.setDatas(d);
		act.setContentView(bare);
		assertEquals("[player init error]", heard.toString());

		d.put("unit_id", 7);
		feed("{\"auto_play\":3}", c("c1"), d);
		TestSupport.play(1);
		assertTrue(player.isPlayIng() && task.isDisPlay());
		assertEquals(1, VideoCampaignCache.getInstance().getCampaigns(unit).size());
		assertFalse(VideoFeedsManager.playerListeners.containsKey("7"));
		assertEquals(1, heard.size());
	}

	@Test
	public void autoplayTypeDecidesPlayOrTap() throws Exception {
		ConnectivityManager cm = act.getSystemService(ConnectivityManager.class);
		// type, network type (1 Wi-Fi, 0 mobile), plays
		int[][] cases = { { 1, 1, 1 }, { 1, 0, 0 }, { 2, 1, 0 }, { 3, 0, 1 }, { 7, 1, 0 } };
		for (int[] c : cases) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					c[1], 0, true, NetworkInfo.State.CONNECTED));
			feed("{\"auto_play\":" + c[0] + "}", c("c1"), new HashMap<>());
			TestSupport.play(1);
			assertEquals(Arrays.toString(c), c[2] == 1, player.isPlayIng());
			assertEquals(Arrays.toString(c), c[2] == 0, endShown());
		}
	}

	@Test
	public void playerHeightFromResolution() throws Exception {
		float w = act.getResources().getDisplayMetrics().widthPixels;
		String[] res = { "1000x500", "", "axb", "0x0", "1280" };
		for (int i = 0; i < res.length; i++) {
			feed("{}", CampaignEx.parseCampaign(CampaignEx.parseCamplistToJson(Arrays.asList(c("c1")))
					.getJSONObject(0).put("video_resolution", res[i]), null, null, null, false), new HashMap<>());
			assertEquals(res[i], (int) (i == 0 ? w / 2 : w * 720 / 1280),
					player.getLayoutParams().height);
		}
	}
}
