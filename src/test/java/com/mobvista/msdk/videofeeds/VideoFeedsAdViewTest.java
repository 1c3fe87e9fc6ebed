/*
 * Robolectric tests of VideoFeedsAdView against the local ad server started by TestSupport. Each
 * test builds an activity and registers video sources with ShadowMediaPlayer. It then uses feed()
 * to make a view, and feed() calls setDatas(), which saves a unit setting, downloads a campaign
 * and passes the view its data map. The shared fields task, unit and player always point at the
 * view made last. child() and endShown() read those fields to inspect the player's direct
 * children, and the listener records every callback in heard for later assertions.
 */
package com.mobvista.msdk.videofeeds;

import static com.mobvista.msdk.videofeeds.common.VideoFeedsConstants.KEY_AD_LISTENER;
import static com.mobvista.msdk.videofeeds.common.VideoFeedsConstants.KEY_DOWNLOAD_TASK;
import static com.mobvista.msdk.videofeeds.common.VideoFeedsConstants.KEY_UNIT_SETTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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
	/**
	 * Static counter for fresh unit ids ("fv0", "fv1", …), so settings, downloads and cached
	 * campaigns kept by the singleton managers under one unit are not read back by a later
	 * setDatas call, even across tests.
	 */
	private static int units;
	/**
	 * Callbacks in arrival order: onError adds its message and onAdClick adds "click", so tests
	 * compare heard.toString() with strings like "[click]".
	 */
	private final List<String> heard = new ArrayList<>();
	private final VideoFeedsAdListener listener = new VideoFeedsAdListener() {
		public void onError(String message) {
			heard.add(message);
		}

		public void onAdClick() {
			heard.add("click");
		}
	};
	private AdServerStub server;
	private Activity activity;
	private String unit;
	private CampaignDownLoadTask task;
	private VideoFeedsPlayerView player;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startHost();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		media(server.getAddress() + "/files/video.mp4");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void media(String url) {
		// The shadow player needs MediaInfo registered for each data source it is given; here the
		// duration is 10000 ms and the preparation delay is 300 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 300));
	}

	private CampaignEx campaign(String id) throws Exception {
		return TestSupport.loadCampaign(server, id);
	}

	/**
	 * Gives the view a new unit's setting and downloaded campaign, as an app's list does.
	 */
	private void setDatas(VideoFeedsAdView feedView, String setting, CampaignEx campaign, Map<String, Object> datas)
			throws Exception {
		// The counter goes up on every call, so a reused view also gets a new unit.
		unit = "fv" + units++;
		RewardSettingManager.getInstance().saveRewardUnitSetting(TestSupport.APP_ID, unit, setting);
		task = DownLoadManager.getInstance().addCampaign(activity, unit, campaign);
		// Polls until the download task's state is 5; only then is its local path read, and that
		// path is registered with the shadow player as well as the server URL.
		TestSupport.waitFor(() -> task.getState() == 5);
		media(task.getVideoLocalPath());
		// putIfAbsent lets a test pass its own unit_id, as harmlessMistakes does with the Integer
		// 7, while the setting and download still use the generated unit.
		datas.putIfAbsent("unit_id", unit);
		// These three keys are always overwritten, so a caller's values for them are dropped.
		datas.put(KEY_AD_LISTENER, listener);
		datas.put(KEY_UNIT_SETTING, RewardSettingManager.getInstance().getRewardUnitSetting(TestSupport.APP_ID, unit));
		datas.put(KEY_DOWNLOAD_TASK, task);
		feedView.setDatas(datas);
	}

	private VideoFeedsAdView feed(String setting, CampaignEx campaign, Map<String, Object> datas) throws Exception {
		VideoFeedsAdView feedView = new VideoFeedsAdView(activity);
		setDatas(feedView, setting, campaign, datas);
		activity.setContentView(feedView);
		// Replaced on each feed call; the later assertions in tests that call feed in a loop
		// therefore check the newest view only.
		player = (VideoFeedsPlayerView) view(feedView, "vfpv");
		return feedView;
	}

	private View view(View parent, String name) {
		// Resolves ids by name in the app package, e.g. "vfpv" becomes the id mobvista_feeds_vfpv,
		// and gives null if the view is not found under parent.
		return parent.findViewById(activity.getResources().getIdentifier("mobvista_feeds_" + name, "id",
				activity.getPackageName()));
	}

	/**
	 * Only direct children of the player are searched; the first instance of the type wins, and
	 * null comes back when none matches.
	 */
	private View child(Class<?> type) {
		for (int i = 0; i < player.getChildCount(); i++) {
			if (type.isInstance(player.getChildAt(i))) {
				return player.getChildAt(i);
			}
		}
		return null;
	}

	private boolean endShown() {
		// The end layer is taken to be the player's first FrameLayout child; this throws if there
		// is none.
		return child(FrameLayout.class).getVisibility() == View.VISIBLE;
	}

	private int color(int resource) {
		return activity.getColor(resource);
	}

	private Object star(String name) {
		// getDrawable returns a new Drawable on each call, but drawables from the same resource
		// share a ConstantState, so comparing those tells which image a star shows.
		return activity.getDrawable(activity.getResources().getIdentifier(name, "drawable", activity.getPackageName()))
				.getConstantState();
	}

	private static Object drawn(ViewGroup stars, int index) {
		return ((ImageView) stars.getChildAt(index)).getDrawable().getConstantState();
	}

	@Test
	public void showsFeedAd() throws Exception {
		Map<String, Object> datas = new HashMap<>();
		datas.put("video_feeds_main_color", android.R.color.holo_blue_dark);
		datas.put("video_feeds_cta_color", android.R.color.holo_red_dark);
		// The font codes 2 and 3 are expected to give Typeface.DEFAULT_BOLD and
		// Typeface.MONOSPACE, and the sizes are checked as raw float text sizes (30f, 40f).
		datas.put("video_feeds_desc_font", 2);
		datas.put("video_feeds_desc_size", 30);
		datas.put("video_feeds_desc_color", android.R.color.holo_green_dark);
		datas.put("video_feeds_title_font", 3);
		datas.put("video_feeds_title_size", 40);
		datas.put("video_feeds_title_color", android.R.color.holo_orange_dark);
		VideoFeedsAdView feedView = feed("{}", campaign("c3"), datas);
		TextView title = (TextView) view(feedView, "tv_appName"), desc = (TextView) view(feedView, "tv_desc"),
				cta = (TextView) view(feedView, "tv_cta");
		// The texts come from campaign c3 in the stub's campaigns data.
		assertEquals("Cozy Farm Story|Grow crops and raise animals on your own farm.|Play now",
				title.getText() + "|" + desc.getText() + "|" + cta.getText());
		assertEquals(Arrays.asList(color(android.R.color.holo_blue_dark), color(android.R.color.holo_red_dark),
				Typeface.DEFAULT_BOLD, 30f, color(android.R.color.holo_green_dark), Typeface.MONOSPACE, 40f,
				color(android.R.color.holo_orange_dark)), Arrays.asList(
				((ColorDrawable) view(feedView, "ll_main").getBackground()).getColor(),
				((ColorDrawable) cta.getBackground()).getColor(), desc.getTypeface(), desc.getTextSize(),
				desc.getCurrentTextColor(), title.getTypeface(), title.getTextSize(), title.getCurrentTextColor()));
		ViewGroup stars = (ViewGroup) view(feedView, "sv_level");
		assertEquals(5, stars.getChildCount());
		for (int i = 0; i < 5; i++) {
			assertSame(star("mobvista_star_full"), drawn(stars, i));
		}
		// With no usable resolution, the height is width × 720 / 1280; a 480-pixel-wide screen
		// gives 270.
		assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 720f / 1280),
				player.getLayoutParams().height);
	}

	@Test
	public void aReusedViewShowsFiveStarsForItsNewRating() throws Exception {
		VideoFeedsAdView feedView = feed("{}", campaign("c3"), new HashMap<>());
		// The view gets a second campaign; there must still be exactly five stars, with the fourth
		// full and the fifth half, so the new rating replaces the old stars instead of adding to
		// them.
		setDatas(feedView, "{}", campaign("c1"), new HashMap<>());
		ViewGroup stars = (ViewGroup) view(feedView, "sv_level");
		assertEquals(5, stars.getChildCount());
		assertSame(star("mobvista_star_full"), drawn(stars, 3));
		assertSame(star("mobvista_star_half"), drawn(stars, 4));
	}

	@Test
	public void autoplaysOnce() throws Exception {
		feed("{\"auto_play\":3}", campaign("c1"), new HashMap<>());
		TestSupport.play(1);
		assertTrue(player.isPlayIng());
		// Once playback starts, the campaign is expected to be gone from the unit's cache; compare
		// harmlessMistakes, where a different unit_id leaves it there.
		assertTrue(VideoCampaignCache.getInstance().getCampaigns(unit).isEmpty());
		assertTrue(task.isDisPlay() && !task.isPlayEnd());
		TestSupport.waitFor(() -> server.getRequests().contains("/track/impression/c1"));
		TestSupport.play(10);
		// After the 10-second video the player stops, the end layer shows and the task counts as
		// ended.
		assertTrue(!player.isPlayIng() && endShown() && task.isPlayEnd());

		feed("{\"auto_play\":2}", campaign("c1"), new HashMap<>());
		TestSupport.play(1);
		// With auto_play 2 the video does not start by itself and the end layer shows instead;
		// tapping that layer's first child starts playback and hides it.
		assertTrue(!player.isPlayIng() && endShown());
		((ViewGroup) child(FrameLayout.class)).getChildAt(0).performClick();
		TestSupport.play(1);
		assertTrue(player.isPlayIng() && !endShown());
	}

	@Test
	public void clickOpensStoreWithTrackProgress() throws Exception {
		VideoFeedsAdView feedView = feed("{}", campaign("c3"), new HashMap<>());
		// The tap should show the player's ProgressBar, tell the listener, and end in a VIEW
		// intent for the market URL that the stub's /click/ redirect gives for c3's package, with
		// the progress bar hidden again.
		view(feedView, "tv_cta").performClick();
		View progress = child(ProgressBar.class);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals("[click]", heard.toString());
		TestSupport.waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
		Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("market://details?id=com.example.cozyfarm", opened.getDataString());
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void lifecycleReachesPlayer() throws Exception {
		VideoFeedsAdView feedView = feed("{\"auto_play\":3}", campaign("c1"), new HashMap<>());
		TestSupport.play(1);
		feedView.pause();
		assertFalse(player.isPlayIng());
		feedView.resume();
		assertTrue(player.isPlayIng());
		feedView.pause();
		feedView.start();
		assertTrue(player.isPlayIng());
		View decor = activity.getWindow().getDecorView();
		// Losing window focus is expected to remove the SurfaceView child, and regaining focus to
		// add one back.
		decor.dispatchWindowFocusChanged(false);
		assertNull(child(SurfaceView.class));
		decor.dispatchWindowFocusChanged(true);
		assertNotNull(child(SurfaceView.class));
		feedView.release();
		// release() stops playback and marks the task as ended.
		assertTrue(!player.isPlayIng() && task.isPlayEnd());
	}

	@Test
	public void harmlessMistakes() throws Exception {
		Map<String, Object> datas = new HashMap<>();
		datas.put(KEY_AD_LISTENER, listener);
		VideoFeedsAdView bare = new VideoFeedsAdView(activity);
		// A view given only a listener reports "player init error" through onError once it is
		// attached.
		bare.setDatas(datas);
		activity.setContentView(bare);
		assertEquals("[player init error]", heard.toString());

		// A non-String unit_id still lets the ad play, but nothing is registered under "7", the
		// generated unit keeps its cached campaign, and no second error arrives.
		datas.put("unit_id", 7);
		feed("{\"auto_play\":3}", campaign("c1"), datas);
		TestSupport.play(1);
		assertTrue(player.isPlayIng() && task.isDisPlay());
		assertEquals(1, VideoCampaignCache.getInstance().getCampaigns(unit).size());
		assertFalse(VideoFeedsManager.playerListeners.containsKey("7"));
		assertEquals(1, heard.size());
	}

	@Test
	public void autoplayTypeDecidesPlayOrTap() throws Exception {
		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		// type, network type (1 Wi-Fi, 0 mobile), plays
		int[][] cases = { { 1, 1, 1 }, { 1, 0, 0 }, { 7, 1, 0 } };
		for (int[] autoplayCase : cases) {
			// The network is set before feed, so the view sees it when it decides whether to
			// autoplay.
			shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					autoplayCase[1], 0, true, NetworkInfo.State.CONNECTED));
			feed("{\"auto_play\":" + autoplayCase[0] + "}", campaign("c1"), new HashMap<>());
			TestSupport.play(1);
			assertEquals(Arrays.toString(autoplayCase), autoplayCase[2] == 1, player.isPlayIng());
			assertEquals(Arrays.toString(autoplayCase), autoplayCase[2] == 0, endShown());
		}
	}

	@Test
	public void playerHeightFromResolution() throws Exception {
		float width = activity.getResources().getDisplayMetrics().widthPixels;
		// Only "1000x500" changes the height, to width × 500 / 1000 (half the width). Empty,
		// non-numeric, zero and single-number values fall back to 720/1280.
		String[] resolutions = { "1000x500", "", "axb", "0x0", "1280" };
		for (int i = 0; i < resolutions.length; i++) {
			// Copies c1 through its JSON form with video_resolution replaced, then parses it back
			// into a campaign.
			feed("{}", CampaignEx.parseCampaign(CampaignEx.parseCamplistToJson(Arrays.asList(campaign("c1")))
					.getJSONObject(0).put("video_resolution", resolutions[i]), null, null, null, false), new HashMap<>());
			assertEquals(resolutions[i], (int) (i == 0 ? width / 2 : width * 720 / 1280),
					player.getLayoutParams().height);
		}
	}
}
