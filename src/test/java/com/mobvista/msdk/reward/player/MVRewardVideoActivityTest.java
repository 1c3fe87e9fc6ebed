/*
 * Exercises MVRewardVideoActivity under Robolectric against the stub ad server. start() takes a
 * fresh unit name, queues the stub's first campaign, with JSON overrides, in DownLoadManager,
 * optionally waits until its video, end-screen HTML and end-card zip are ready, and registers fake
 * durations with ShadowMediaPlayer. launch() then saves unit settings, installs a RewardListener
 * that records events as strings, and builds the activity. Tests advance playback with
 * TestSupport.play and check views by resource name, the stub's request log, started intents,
 * listener events and SQLite rows. Since settings, listeners and tasks are keyed by unit, each
 * start in a test gets its own.
 */
package com.mobvista.msdk.reward.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobvista.msdk.TestSupport;
import com.mobvista.msdk.base.common.net.CommonHttpRequest;
import com.mobvista.msdk.base.db.CommonSDKDBHelper;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.mvjscommon.windvane.WindVaneWebView;
import com.mobvista.msdk.reward.controller.RewardVideoController;
import com.mobvista.msdk.reward.listener.RewardListener;
import com.mobvista.msdk.reward.view.SoundImageView;
import com.mobvista.msdk.stubs.AdServerStub;
import com.mobvista.msdk.videocommon.cache.VideoCampaignCache;
import com.mobvista.msdk.videocommon.download.CampaignDownLoadTask;
import com.mobvista.msdk.videocommon.download.DownLoadManager;
import com.mobvista.msdk.videocommon.download.H5DownLoadManager;
import com.mobvista.msdk.videocommon.entity.Reward;
import com.mobvista.msdk.videocommon.setting.RewardSettingManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MVRewardVideoActivityTest {
	/**
	 * Incremented by each start and by the missing-task test to build a new unit name.
	 */
	private static int units;
	private final List<String> events = new ArrayList<String>();
	private AdServerStub server;
	private Application app;
	private String host;
	private String unit;
	private CampaignDownLoadTask task;
	/**
	 * When set before start it replaces the default 10000 ms info for the downloaded file; it
	 * stays set for later starts in the same test.
	 */
	private MediaInfo media;
	private ActivityController<MVRewardVideoActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startHost();
		host = server.getAddress();
		app = RuntimeEnvironment.getApplication();
		// Resets the global reward setting to an empty object; one test later saves vcct into it.
		RewardSettingManager.getInstance().saveRewardSetting("{}");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private CampaignEx campaign(String changes) throws Exception {
		// Fetches the campaign list from the stub over HTTP and takes the first entry.
		JSONObject c = new JSONObject(new String(CommonHttpRequest.getBytes(host + "/offerwall/campaigns"), "UTF-8"))
				.getJSONArray("campaigns").getJSONObject(0);
		// "{host}" in overrides becomes the stub's address, so a field like "{host}/down" points
		// back at the stub.
		JSONObject ch = new JSONObject(changes.replace("{host}", host));
		for (Iterator<String> k = ch.keys(); k.hasNext();) {
			String key = k.next();
			// Each override key replaces or adds that field in the campaign JSON.
			c.put(key, ch.get(key));
		}
		// optString gives "" for absent URLs.
		return CampaignEx.parseCampaign(c, c.optString("only_impression_url"), c.optString("html_url"),
				c.optString("end_screen_url"), false);
	}

	private MVRewardVideoActivity launch(String settings) throws Exception {
		// With null settings nothing is saved for the unit, so its defaults apply.
		if (settings != null) {
			RewardSettingManager.getInstance().saveRewardUnitSetting("app1", unit, settings);
		}
		RewardVideoController.listenerMap.put(unit, new RewardListener() {
			public void onAdShow() {
				events.add("show");
			}

			public void onShowFail(String message) {
				events.add("fail " + message);
			}

			public void onAdClick(String unitId) {
				events.add("click " + unitId);
			}

			public void onAdClose(boolean complete, Reward reward) {
				// Joins the complete flag, reward name and amount, e.g. "close true coins10" for
				// the coins/10 reward in the intent.
				events.add("close " + complete + " " + reward.getName() + reward.getAmount());
			}
		});
		// setup() takes the activity through create, start and resume and makes it visible.
		controller = Robolectric.buildActivity(MVRewardVideoActivity.class, new Intent(app, MVRewardVideoActivity.class)
				.putExtra(MVRewardVideoActivity.INTENT_UNITID, unit).putExtra(MVRewardVideoActivity.INTENT_USERID, "user1")
				.putExtra(MVRewardVideoActivity.INTENT_REWARD, "{\"name\":\"coins\",\"amount\":10}")).setup();
		return controller.get();
	}

	/**
	 * c1 with changes for a new unit; the whole file lasts 10 s, the remote video 20 s.
	 */
	private MVRewardVideoActivity start(String settings, String changes, boolean whole) throws Exception {
		events.clear();
		unit = "unit" + ++units;
		DownLoadManager.getInstance().stopAllDownLoad(!whole);
		task = DownLoadManager.getInstance().addCampaign(app, unit, campaign(changes));
		if (whole) {
			// Waits until the task reaches state 5, the end-screen HTML is cached and the end-card
			// zip has a resource address.
			TestSupport.waitFor(() -> task.getState() == 5 && H5DownLoadManager.getInstance().getSourceContentFromSp(host
					+ "/files/endscreen.html") != null && endCard() != null);
		}
		// The local file lasts 10000 ms and the remote URL 20000 ms, so the duration in
		// play_progress reports shows which one played.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(task.getVideoLocalPath()), media != null ? media
				: new MediaInfo(10000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host + "/files/video.mp4"), new MediaInfo(20000, 0));
		return launch(settings);
	}

	private String endCard() {
		return H5DownLoadManager.getInstance().getResAddress(host + "/files/endcard.zip");
	}

	private static View v(Activity a, String id) {
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	private static boolean shown(Activity a, String id) {
		return v(a, id).getVisibility() == View.VISIBLE;
	}

	private int count(String request) {
		int n = 0;
		for (String r : server.getRequests()) {
			// Appending "&" before prefix matching lets a pattern ending in "&" match a request
			// exactly or followed by more params, so "/track/adv_imp/c1/1&" matches ".../c1/1" but
			// not ".../c1/10".
			n += (r + "&").startsWith(request) ? 1 : 0;
		}
		return n;
	}

	private void await(final String request, final int n) throws Exception {
		// Waits for an exact count, so an unexpected extra request keeps the condition false.
		TestSupport.waitFor(() -> count(request) == n);
	}

	private String report(String key) {
		// Ends in "&" so further params can follow, e.g. report("play_progress") +
		// "progress=0&duration=10&".
		return "/report?key=" + key + "&cid=c1&";
	}

	private String opened() throws Exception {
		// Consumes the next started intent, so successive calls see successive activities.
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getDataString();
	}

	/**
	 * Collects only the first column of each row.
	 */
	private List<String> rows(String sql, String... args) {
		List<String> rows = new ArrayList<String>();
		Cursor c = CommonSDKDBHelper.getInstance(app).getReadableDatabase().rawQuery(sql, args);
		while (c.moveToNext()) {
			rows.add(c.getString(0));
		}
		c.close();
		return rows;
	}

	@Test
	public void playsTheWholeFileWithItsBarsAndSendsTheFirstTicksRequests() throws Exception {
		// video_skip_time 2 hides the close button until second 2; the bottom bar appears one
		// second later.
		MVRewardVideoActivity a = start("{\"video_skip_time\":2,\"video_interactive_type\":3}", "{\"ctatext\":\"Get\"}",
				true);
		assertTrue(shown(a, "mobvista_reward_rl_play_page"));
		assertEquals("Puzzle Quest Blocks", ((TextView) v(a, "mobvista_tv_desc_playing")).getText().toString());
		assertEquals("Get", ((TextView) v(a, "mobvista_tv_install_playing")).getText().toString());
		TestSupport.play(1);
		// One second into the 10 s file the sound countdown reads 9.
		assertEquals("9", ((TextView) v(a, "mobvista_reward_tv_sound")).getText().toString());
		assertTrue(shown(a, "mobvista_reward_sound_switch"));
		assertEquals(Arrays.asList("show"), events);
		// Each of these is expected exactly once: impressions, adv_imp for second 1, the show
		// report and progress ticks 0 and 1.
		for (String r : new String[] {"/track/impression/c1&", "/track/only_impression/c1&", "/track/ad_url/c1/1&",
				"/track/adv_imp/c1/1&", report("show"), report("play_progress") + "progress=0&duration=10&",
				report("play_progress") + "progress=1&duration=10&"}) {
			await(r, 1);
		}
		TestSupport.waitFor(() -> shown(a, "mobvista_miv_icon_playing")
				&& ((ImageView) v(a, "mobvista_miv_icon_playing")).getDrawable() != null);
		assertFalse(shown(a, "mobvista_reward_rl_playing_close"));
		TestSupport.play(1);
		assertTrue(shown(a, "mobvista_reward_rl_playing_close"));
		assertFalse(shown(a, "mobvista_ll_bottom_playing"));
		TestSupport.play(1);
		assertTrue(shown(a, "mobvista_ll_bottom_playing"));
		// adv_imp fires again at its next configured second, 3.
		await("/track/adv_imp/c1/3&", 1);
	}

	@Test
	public void advImpFiresOnlyAtItsExactSecond() throws Exception {
		media = new MediaInfo(10000, 0);
		// At 1500 ms the player jumps to 4000 ms, skipping seconds 2 and 3, so adv_imp for 3 never
		// fires and the one for 1 fires once.
		media.scheduleEventAtOffset(1500, (mp, smp) -> mp.seekTo(4000));
		start(null, "{}", true);
		TestSupport.play(5);
		await(report("play_progress") + "progress=6&", 1);
		assertEquals(1, count("/track/adv_imp/c1/1&"));
		assertEquals(0, count("/track/adv_imp/c1/3&"));
	}

	@Test
	public void rewardsOnceAt80PercentKeepsAFailedRewardAndClosesWithIt() throws Exception {
		// video_end_type 1 with the host moved to the stub's /down path.
		MVRewardVideoActivity a = start(null, "{\"video_end_type\":1,\"host\":\"{host}/down\"}", true);
		String reward = "/down/addReward?user_id=dXNlcjE%3D&cb_type=1&reward_name=coins&reward_amount=10&unit_id=" + unit
				+ "&click_id=req-20240601-1&";
		// At 7 of 10 seconds no reward has been sent; at 8, which is 80 percent, exactly one is.
		TestSupport.play(7);
		await(report("play_progress") + "progress=7&", 1);
		assertEquals(0, count("/down/addReward"));
		TestSupport.play(1);
		await(reward, 1);
		// The reward URL without its trailing "&" is expected to be kept in report_error.
		TestSupport.waitFor(() -> rows("SELECT url FROM report_error").contains(host + reward.substring(0, reward.length() - 1)));
		// Reaching the end finishes the activity as complete with the reward and sends no second
		// reward request.
		TestSupport.play(3);
		assertTrue(a.isFinishing());
		assertEquals(1, count("/down/addReward"));
		assertEquals(Arrays.asList("show", "close true coins10"), events);
	}

	@Test
	public void endsWithThePageOfItsVideoEndType() throws Exception {
		// With endscreen_type 2 the end card loads during playback but its parent stays hidden
		// until the video ends.
		MVRewardVideoActivity a = start("{\"endscreen_type\":2}", "{}", true);
		WindVaneWebView web = (WindVaneWebView) v(a, "mobvista_reward_wv_screen");
		TestSupport.play(8);
		assertEquals(endCard(), web.getUrl());
		assertFalse(shown(a, "mobvista_webview_parent"));
		TestSupport.play(3);
		assertTrue(shown(a, "mobvista_webview_parent") && shown(a, "mobvista_reward_wv_screen"));
		assertFalse(shown(a, "mobvista_reward_rl_play_page") || shown(a, "mobvista_reward_end_hor"));
		// Request counts in this test add up across starts because the stub's log covers the whole
		// test.
		await(report("end_page") + "page_type=2&", 1);

		// An empty endcard_url makes the screen load the end-screen HTML with its URL as base.
		a = start("{\"endscreen_type\":2}", "{\"endcard_url\":\"\"}", true);
		WindVaneWebView page = (WindVaneWebView) v(a, "mobvista_reward_wv_screen");
		assertEquals(host + "/files/endscreen.html", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
		// Signals the page as loaded, which the later h5 close button depends on.
		shadowOf(page).getWebViewClient().onPageFinished(page, host + "/files/endscreen.html");
		TestSupport.play(11);
		assertTrue(shown(a, "mobvista_webview_parent") && shown(a, "mobvista_reward_h5_endcard_close"));
		v(a, "mobvista_reward_h5_endcard_close").performClick();
		assertTrue(a.isFinishing());
		await(report("end_page") + "page_type=2&", 2);

		// video_end_type 3 shows the ok screen, whose button opens the market, finishes the
		// activity and reports a click.
		a = start(null, "{\"video_end_type\":3}", true);
		TestSupport.play(11);
		assertTrue(shown(a, "mobvista_reward_vast_end"));
		await(report("end_page") + "page_type=1&", 1);
		v(a, "mobvista_reward_vast_end_ok_img").performClick();
		TestSupport.waitFor(a::isFinishing);
		assertEquals("market://details?id=com.example.puzzle", opened());
		await(report("click"), 1);

		// video_end_type 4 loads the click URL in an end web view and sends the notice.
		a = start(null, "{\"video_end_type\":4}", true);
		TestSupport.play(11);
		WindVaneWebView end = (WindVaneWebView) v(a, "mobvitsa_reward_end_webview");
		assertTrue(shown(a, "mobvitsa_reward_end_webview"));
		assertEquals(host + "/click/c1", shadowOf(end).getLastLoadedUrl());
		await("/track/notice/c1&", 2);
		// Market links are opened outside the view and overridden; plain http URLs stay in it.
		assertTrue(shadowOf(end).getWebViewClient().shouldOverrideUrlLoading(end, "market://details?id=x"));
		assertEquals("market://details?id=x", opened());
		assertFalse(shadowOf(end).getWebViewClient().shouldOverrideUrlLoading(end, host));

		// video_end_type 5 opens the click URL directly and finishes.
		a = start(null, "{\"video_end_type\":5}", true);
		TestSupport.play(11);
		assertEquals(host + "/click/c1", opened());
		assertTrue(a.isFinishing());
		await("/track/notice/c1&", 3);
		await(report("click"), 3);
	}

	@Test
	public void clicksOpenTheTargetWithTheNoticeUrlOfThePageShown() throws Exception {
		// The notice_url carries endscreen_type=2.
		MVRewardVideoActivity a = start(null, "{\"notice_url\":\"{host}/track/notice/c1?endscreen_type=2\"}", true);
		TestSupport.play(1);
		// A click during play sends the notice with that value unchanged.
		v(a, "mobvista_tv_install_playing").performClick();
		assertEquals("market://details?id=com.example.puzzle", opened());
		await("/track/notice/c1?endscreen_type=2&", 1);
		TestSupport.play(10);
		assertTrue(shown(a, "mobvista_reward_end_hor"));
		assertEquals("Puzzle Quest Blocks", ((TextView) v(a, "reward_activity_ad_end_hor_des_rl_title")).getText().toString());
		assertEquals("Install", ((TextView) v(a, "reward_activity_ad_end_hor_des_rl_cta")).getText().toString());
		assertTrue(((TextView) v(a, "reward_activity_ad_end_hor_des_rl_des")).getText().toString().startsWith("Slide"));
		assertEquals(5, ((ViewGroup) v(a, "reward_activity_ad_end_hor_des_rl_star")).getChildCount());
		for (String id : new String[] {"img_rl_img", "des_rl_icon", "des_rl_cta"}) {
			v(a, "reward_activity_ad_end_hor_" + id).performClick();
			assertEquals("market://details?id=com.example.puzzle", opened());
		}
		// Clicks on the native end page send it with endscreen_type=1 instead, one per click.
		await("/track/notice/c1?endscreen_type=1&", 3);
		// Only the first of the four clicks is reported.
		assertEquals(1, count(report("click")));
		v(a, "reward_activity_ad_end_hor_des_rl_colse").performClick();
		// Each click calls onAdClick with the unit; closing the end page counts as complete.
		assertEquals(Arrays.asList("show", "click " + unit, "click " + unit, "click " + unit, "click " + unit,
				"close true coins10"), events);
	}

	@Test
	public void soundSwitchMutesAndUnmutesReportingEachOnce() throws Exception {
		// video_interactive_type 20 shows the sound switch.
		MVRewardVideoActivity a = start("{\"video_interactive_type\":20}", "{}", true);
		TestSupport.play(1);
		// Four taps alternate the status false, true, false, true.
		for (int i = 0; i < 4; i++) {
			v(a, "mobvista_reward_sound_switch").performClick();
			assertEquals(i % 2 == 1, ((SoundImageView) v(a, "mobvista_reward_sound_switch")).getStatus());
		}
		await(report("mute"), 1);
		await(report("unmute"), 1);
		TestSupport.play(1);
		// Mute and unmute are each reported once even though each was tapped twice.
		assertEquals(2, count(report("mute")) + count(report("unmute")));
	}

	@Test
	public void closeFinishesOrSkipsToTheEndPage() throws Exception {
		// video_skip_time 0 shows the close button at once; closing early finishes with complete
		// false and reports playing_close.
		MVRewardVideoActivity a = start("{\"video_skip_time\":0}", "{}", true);
		assertTrue(shown(a, "mobvista_reward_rl_playing_close"));
		TestSupport.play(2);
		v(a, "mobvista_reward_rl_playing_close").performClick();
		assertTrue(a.isFinishing());
		assertEquals(Arrays.asList("show", "close false coins10"), events);
		await(report("playing_close"), 1);

		// video_skip_result 2 makes close skip to the end page instead of finishing.
		a = start("{\"video_skip_time\":0,\"video_skip_result\":2}", "{}", true);
		TestSupport.play(2);
		v(a, "mobvista_reward_rl_playing_close").performClick();
		assertFalse(a.isFinishing());
		assertTrue(shown(a, "mobvista_reward_end_hor"));
		assertFalse(shown(a, "mobvista_reward_rl_play_page"));
	}

	@Test
	public void playableWithoutVideoCountsItsLoadedEndCard() throws Exception {
		// playable_ads_without_video 2 loads the end card directly with no play page.
		MVRewardVideoActivity a = start(null, "{\"playable_ads_without_video\":2}", true);
		WindVaneWebView web = (WindVaneWebView) v(a, "mobvista_reward_wv_screen");
		assertEquals(endCard(), shadowOf(web).getLastLoadedUrl());
		assertTrue(shown(a, "mobvista_webview_parent"));
		assertFalse(shown(a, "mobvista_reward_rl_play_page"));
		// Impressions, show and end_page are reported once the page reports it has finished
		// loading.
		shadowOf(web).getWebViewClient().onPageFinished(web, endCard());
		for (String r : new String[] {"/track/impression/c1&", "/track/only_impression/c1&", report("show"),
				report("end_page") + "page_type=2&"}) {
			await(r, 1);
		}
		a.finish();
		assertEquals(Arrays.asList("show", "close true coins10"), events);
	}

	/**
	 * Queues a second task, for c9 on unit + "b", whose video URL differs from c1's only by a
	 * query of the unit name; tests wait for it after c1 is dropped.
	 */
	private void heldTask() throws Exception {
		DownLoadManager.getInstance().addCampaign(app, unit + "b", campaign("{\"id\":\"c9\",\"video_url\":\"{host}/files/video.mp4?"
				+ unit + "\"}"));
	}

	@Test
	public void playErrorOrBufferingTimeoutDropsTheCampaign() throws Exception {
		media = new MediaInfo(10000, 0);
		// A player error at 2000 ms with what 1 and extra 0 yields the expected failure message.
		media.scheduleErrorAtOffset(2000, 1, 0);
		MVRewardVideoActivity a = start(null, "{}", true);
		heldTask();
		String video = host + "/files/video.mp4";
		assertEquals(1, rows("SELECT local_path FROM video WHERE video_url = ?", video).size());
		TestSupport.play(3);
		assertEquals(Arrays.asList("show", "fail play error what:1 extra:0"), events);
		// Dropping c1 stores its notice in video_report, excludes its id, empties the unit's
		// cache, deletes its file and removes its video row.
		assertEquals(Arrays.asList(host + "/track/notice/c1"), rows("SELECT url FROM video_report"));
		assertTrue(RewardVideoController.excludeIdMap.get(unit).contains("c1"));
		assertTrue(VideoCampaignCache.getInstance().getCampaigns(unit).isEmpty());
		assertFalse(new File(task.getVideoLocalPath()).exists());
		assertEquals(0, rows("SELECT local_path FROM video WHERE video_url = ?", video).size());
		// The held task for unit + "b" still finishes after c1's file and row are removed.
		TestSupport.waitFor(() -> DownLoadManager.getInstance().getCampaignDownLoadTask(unit + "b").getState() == 5);
		assertTrue(shown(a, "mobvista_reward_end_hor"));

		// vcct 1 together with a -1 preparation delay gives the buffering case; the close button
		// appears after play(1) and c1 is dropped as before.
		RewardSettingManager.getInstance().saveRewardSetting("{\"vcct\":1}");
		media = new MediaInfo(10000, -1);
		a = start(null, "{}", true);
		heldTask();
		assertFalse(shown(a, "mobvista_reward_rl_playing_close"));
		TestSupport.play(1);
		assertTrue(shown(a, "mobvista_reward_rl_playing_close"));
		assertTrue(RewardVideoController.excludeIdMap.get(unit).contains("c1"));
		assertTrue(VideoCampaignCache.getInstance().getCampaigns(unit).isEmpty());
		TestSupport.waitFor(() -> DownLoadManager.getInstance().getCampaignDownLoadTask(unit + "b").getState() == 5);
	}

	@Test
	public void recreationResumesTheVideoAtItsSavedPosition() throws Exception {
		start(null, "{}", true);
		TestSupport.play(3);
		// Recreating after 3 seconds resumes at the saved position: progress 4 follows, and
		// progress 0 is never sent again.
		controller.recreate();
		MVRewardVideoActivity a = controller.get();
		TestSupport.play(1);
		assertTrue(shown(a, "mobvista_reward_rl_play_page"));
		await(report("play_progress") + "progress=4&", 1);
		assertEquals(1, count(report("play_progress") + "progress=0&"));
		TestSupport.play(6);
		assertTrue(shown(a, "mobvista_reward_end_hor"));
		// A screen already on its end page stays there after recreation.
		controller.recreate();
		assertTrue(shown(controller.get(), "mobvista_reward_end_hor"));
	}

	@Test
	public void tapsPauseUnderTheMiniEndPageOrToggleTheBottomBar() throws Exception {
		// video_interactive_type -2 with endscreen_type 2: a tap on the player pauses it under the
		// mini end page and tells the page "webviewshow".
		MVRewardVideoActivity a = start("{\"video_interactive_type\":-2,\"endscreen_type\":2}", "{}", true);
		WindVaneWebView web = (WindVaneWebView) v(a, "mobvista_reward_wv_screen");
		shadowOf(web).getWebViewClient().onPageFinished(web, host + "/files/endscreen.html");
		TestSupport.play(1);
		v(a, "mobvista_reward_vfpv").performClick();
		assertTrue(shown(a, "mobvista_webview_parent") && shown(a, "mobvista_rl_pause_close"));
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("webviewshow"));
		TestSupport.play(2);
		// No progress ticks while paused.
		assertEquals(0, count(report("play_progress") + "progress=2&"));
		v(a, "mobvista_rl_pause_close").performClick();
		assertFalse(shown(a, "mobvista_webview_parent"));
		// Closing the mini page resumes play and progress 2 follows.
		TestSupport.play(1);
		await(report("play_progress") + "progress=2&", 1);

		// video_interactive_type -1: taps toggle the bottom bar, which starts hidden.
		a = start("{\"video_interactive_type\":-1}", "{}", true);
		TestSupport.play(1);
		View bar = v(a, "mobvista_ll_bottom_playing");
		for (int i = 0; i < 3; i++) {
			assertEquals(i % 2 == 0, !bar.isShown());
			v(a, "mobvista_reward_vfpv").performClick();
		}
		assertTrue(bar.isShown());
		// Left shown, the bar hides by itself.
		TestSupport.waitFor(() -> !bar.isShown());
	}

	@Test
	public void rotationResizesThePlayerTellsThePageAndRebuildsTheEndPage() throws Exception {
		MVRewardVideoActivity a = start(null, "{}", true);
		TestSupport.play(11);
		assertTrue(shown(a, "mobvista_reward_end_hor"));
		View player = v(a, "mobvista_reward_vfpv");
		int height = player.getLayoutParams().height;
		// Switching to landscape makes the player taller, swaps the end page for its landscape
		// form and tells the page.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
		assertTrue(player.getLayoutParams().height > height);
		assertTrue(shown(a, "mobvista_reward_end_land"));
		assertFalse(shown(a, "mobvista_reward_end_hor"));
		String js = shadowOf((WindVaneWebView) v(a, "mobvista_reward_wv_screen")).getLastLoadedUrl();
		// Splitting the last javascript: URL on '"' leaves the second quoted argument at index 3;
		// its Base64 JSON must report landscape.
		assertTrue(new String(Base64.decode(js.split("\"")[3], 0), "UTF-8").contains("\"orientation\":\"landscape\""));
	}

	@Test
	public void aMissingTaskEndsTheScreenAndATaskWithoutCampaignShowsNothing() throws Exception {
		// With no task for the unit, launching finishes at once with close false.
		unit = "unit" + ++units;
		MVRewardVideoActivity a = launch(null);
		assertTrue(a.isFinishing());
		assertEquals(Arrays.asList("close false coins10"), events);

		unit = "unit" + ++units;
		// A task with a null campaign shows nothing and sends no events or requests until destroy
		// reports close false.
		DownLoadManager.getInstance().addCampaign(app, unit, null);
		events.clear();
		a = launch(null);
		TestSupport.play(2);
		assertFalse(shown(a, "mobvista_reward_rl_play_page") || shown(a, "mobvista_reward_end_hor") || a.isFinishing());
		assertTrue(events.isEmpty() && server.getRequests().isEmpty());
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("close false coins10"), events);
	}

	@Test
	public void cbpOfOneOrMoreAlwaysCountsAndBelowZeroNever() throws Exception {
		// cbp 1.5 counts the view; -0.01 fails it with "mediaplayer cannot play" and closes
		// incomplete.
		start("{\"cbp\":1.5}", "{\"video_end_type\":1}", true);
		TestSupport.play(11);
		assertEquals(Arrays.asList("show", "close true coins10"), events);
		start("{\"cbp\":-0.01}", "{\"video_end_type\":1}", true);
		TestSupport.play(11);
		assertEquals(Arrays.asList("fail mediaplayer cannot play", "close false coins10"), events);
	}

	@Test
	public void aTaskNotWholePlaysTheRemoteVideoOrWithReadyRate100ShowsTheEndPage() throws Exception {
		// When not waited for, the task plays the 20 s remote video.
		MVRewardVideoActivity a = start(null, "{}", false);
		TestSupport.play(1);
		await(report("play_progress") + "progress=1&duration=20&", 1);
		a.finish();
		// ready_rate 100 shows the end page instead, with no new progress reports and no events.
		a = start("{\"ready_rate\":100}", "{}", false);
		int ticks = count(report("play_progress"));
		assertTrue(shown(a, "mobvista_reward_end_hor"));
		assertFalse(shown(a, "mobvista_reward_rl_play_page"));
		TestSupport.play(2);
		assertEquals(ticks, count(report("play_progress")));
		assertTrue(events.isEmpty());
	}
}
