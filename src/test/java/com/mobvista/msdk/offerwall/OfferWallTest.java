/*
 * Drives the offer wall screen end to end under Robolectric against the AdServerStub started by
 * TestSupport.startHost. open() launches MVOfferWallActivity with unit, user, category and reward
 * extras and digs out its WindVaneWebView. call() invokes the JavaScript bridge as the page script
 * would. answer() waits for the wall's onSuccess javascript: URL for a call id and Base64-decodes
 * its payload. Tests then check what the wall loaded, which requests reached the stub, what landed
 * in offer_wall_click, which activities started and what the unit's listener heard. Static state
 * such as OfferWallCampaignCache, listenerMap and MobVistaConstans.API_HOST is set directly by
 * tests.
 */
package com.mobvista.msdk.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.TestSupport;
import com.mobvista.msdk.base.db.CommonSDKDBHelper;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.mvjscommon.windvane.WindVaneWebView;
import com.mobvista.msdk.offerwall.cache.OfferWallCampaignCache;
import com.mobvista.msdk.offerwall.jscommon.OfferWall;
import com.mobvista.msdk.offerwall.view.MVOfferWallActivity;
import com.mobvista.msdk.offerwall.view.MVOfferWallRewardVideoActivity;
import com.mobvista.msdk.stubs.AdServerStub;
import com.mobvista.msdk.videocommon.download.CampaignDownLoadTask;
import com.mobvista.msdk.videocommon.download.DownLoadManager;
import com.mobvista.msdk.videocommon.setting.RewardSettingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
	/**
	 * Tracking query the wall is expected to append to click and notice URLs; requests are
	 * compared against it verbatim.
	 */
	private static final String TRACK = "offer_type=2&user_id=dXNlcjE=&cb_type=2";
	private final Application app = RuntimeEnvironment.getApplication();
	private AdServerStub server;

	@Before
	public void start() throws Exception {
		server = TestSupport.startHost();
	}

	@After
	public void stop() {
		server.stop();
	}

	private WindVaneWebView open(String unit, String user) {
		// A null unit or user is passed through as is, which two tests use to reach the wall's
		// early-exit paths.
		Intent intent = new Intent(app, MVOfferWallActivity.class).putExtra(MVOfferWallActivity.INTENT_UNITID, unit)
				.putExtra(MVOfferWallActivity.INTENT_USERID, user).putExtra(MVOfferWallActivity.INTENT_CATEGORY, "games")
				.putExtra(MVOfferWallActivity.INTENT_REWARD, "{\"name\":\"gems\",\"amount\":5}");
		Activity wall = Robolectric.buildActivity(MVOfferWallActivity.class, intent).setup().get();
		// The web view is the first child of the content view's first child; that same parent
		// holds the loading view at index 1.
		return (WindVaneWebView) ((ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	/**
	 * Looks up the object registered as "WindVaneBridge" and calls it with module "OfferWall", the
	 * method name, the call id and a JSON params string.
	 */
	private static void call(WebView web, String method, String id, String params) {
		((WindVaneWebView.JsBridge) shadowOf(web).getJavascriptInterface("WindVaneBridge")).call("OfferWall", method, id, params);
	}

	/** The decoded data of the page's answer to call id. */
	private static String answer(WebView web, String id) throws Exception {
		// Prefix of the success callback for this id; what follows is a quoted Base64 string
		// closed by `")`.
		String head = "javascript:window.WindVane.onSuccess(\"" + id + "\",\"";
		// String.valueOf keeps the check false instead of failing while nothing has been loaded
		// yet.
		TestSupport.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(head));
		// Strips the closing `")` and turns escaped `\/` back into '/' before decoding; an empty
		// payload, as in onSuccess("2",""), decodes to the empty string the failure tests expect.
		String data = shadowOf(web).getLastLoadedUrl().substring(head.length()).replace("\")", "").replace("\\/", "/");
		return new String(Base64.decode(data, Base64.DEFAULT), "UTF-8");
	}

	/**
	 * Joins ids in list order with no separator, so "c1c2" asserts both the campaigns and their
	 * order.
	 */
	private static String ids(String answer) throws Exception {
		JSONArray list = new JSONObject(answer).getJSONArray("campaignList");
		String ids = "";
		for (int i = 0; i < list.length(); i++) {
			ids += list.getJSONObject(i).getString("id");
		}
		return ids;
	}

	/**
	 * Builds the campaign JSON a page would send, by loading the campaign from the stub and
	 * serializing it through parseCamplistToJson.
	 */
	private JSONObject json(String id) throws Exception {
		return CampaignEx.parseCamplistToJson(Collections.singletonList(TestSupport.loadCampaign(server, id))).getJSONObject(0);
	}

	private void waitForRequests(String... requests) throws Exception {
		// containsAll ignores order and any extra requests.
		TestSupport.waitFor(() -> server.getRequests().containsAll(Arrays.asList(requests)));
	}

	/**
	 * Reads the stored click rows for one unit; the caller must move the cursor before reading.
	 */
	private Cursor clicks(String unit) {
		return CommonSDKDBHelper.getInstance(app).getReadableDatabase()
				.rawQuery("SELECT campaign_id FROM offer_wall_click WHERE unit_id=?", new String[] {unit});
	}

	@Test
	public void openAnswersFromCachePreClicksAndClearsIt() throws Exception {
		// Seeding the cache for u1 before opening lets getInfo answer without asking the server.
		OfferWallCampaignCache.getInstance().addCampaigns("u1",
				Arrays.asList(TestSupport.loadCampaign(server, "c1"), TestSupport.loadCampaign(server, "c2")));
		WindVaneWebView web = open("u1", "user1");
		// Index 1 of the web view's parent is the loading view that covers the wall until the
		// first answer.
		View loading = ((ViewGroup) web.getParent()).getChildAt(1);
		assertEquals(server.getAddress() + "/offerwall/index.html", shadowOf(web).getLastLoadedUrl());
		// Until the page asks for info, the loading view is shown and the web view stays hidden.
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals(View.INVISIBLE, web.getVisibility());
		call(web, "getInfo", "1", "{}");
		assertEquals("c1c2", ids(answer(web, "1")));
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		// After answering, the wall pre-clicks only the first cached campaign and clears the
		// unit's cache; c2 is never requested.
		TestSupport.waitFor(() -> server.getRequests().contains("/click/c1")
				&& OfferWallCampaignCache.getInstance().getCampaigns("u1") == null);
		assertFalse(server.getRequests().contains("/click/c2"));
	}

	@Test
	public void loadMoreAsksServerLessExcludedAndFailureAnswersEmpty() throws Exception {
		WindVaneWebView web = open("u2", "user1");
		// With no cache for u2, getInfo asks the server and forwards exclude_ids as a URL-encoded
		// JSON array.
		call(web, "getInfo", "1", "{\"exclude_ids\":[\"c3\"]}");
		assertEquals("c1c2", ids(answer(web, "1")));
		assertEquals("/offerwall/campaigns?app_id=app1&unit_id=u2&user_id=user1&category=games&exclude_ids=%5B%22c3%22%5D",
				server.getRequests().get(0));
		// Waiting for the cache to empty makes sure the second getInfo cannot be answered from it.
		TestSupport.waitFor(() -> OfferWallCampaignCache.getInstance().getCampaigns("u2") == null);
		// Nothing listens on loopback port 1, so the next campaign request fails and the answer is
		// an empty payload.
		MobVistaConstans.API_HOST = "http://127.0.0.1:1";
		call(web, "getInfo", "2", "{}");
		assertEquals("", answer(web, "2"));
	}

	@Test
	public void installTellsAppStoresReportsAndOpensMarket() throws Exception {
		List<String> heard = new ArrayList<String>();
		// The listener registered for u3 records every unit id the wall reports to it.
		MVOfferWallActivity.listenerMap.put("u3", heard::add);
		WindVaneWebView web = open("u3", "user1");
		// One install call is expected to open the market, notify the listener, store a click row
		// and send the report, notice and click requests.
		call(web, "install", "1", json("c2").toString());
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.runtracker", market.getDataString());
		assertEquals(Arrays.asList("u3"), heard);
		Cursor row = clicks("u3");
		row.moveToFirst();
		assertEquals("c2", row.getString(0));
		// Click and notice URLs with no query of their own get "?&" before the tracking params.
		waitForRequests("/report?key=offerwall_click&cid=c2&unit_id=u3", "/track/notice/c2?&" + TRACK, "/click/c2?&" + TRACK);
	}

	@Test
	public void playVideoRunsVideoScreenAndAnswersWallOnClose() throws Exception {
		// endscreen_type 2 saved for u4 configures the video screen that playVideo opens.
		RewardSettingManager.getInstance().saveRewardUnitSetting(TestSupport.APP_ID, "u4", "{\"endscreen_type\":2}");
		WindVaneWebView web = open("u4", "user1");
		// The wall answers call 7 only when the video screen closes, never before.
		call(web, "playVideo", "7", json("c2").toString());
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MVOfferWallRewardVideoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("u4", started.getStringExtra(MVOfferWallActivity.INTENT_UNITID));
		assertEquals("user1", started.getStringExtra(MVOfferWallActivity.INTENT_USERID));
		waitForRequests("/report?key=offerwall_click&cid=c2&unit_id=u4");
		// Waits for u4's video download to finish, then registers its local file with
		// ShadowMediaPlayer as 10000 ms long with a 300 ms preparation delay.
		CampaignDownLoadTask task = DownLoadManager.getInstance().getCampaignDownLoadTask("u4");
		TestSupport.waitFor(() -> task.getState() == CampaignDownLoadTask.STATE_DONE);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(task.getVideoLocalPath()), new ShadowMediaPlayer.MediaInfo(10000, 300));
		Activity video = Robolectric.buildActivity(MVOfferWallRewardVideoActivity.class, started).setup().get();
		// The end screen web view is found by resource name because its id is generated.
		WebView end = video.findViewById(video.getResources().getIdentifier("mobvista_reward_wv_screen", "id", app.getPackageName()));
		call(end, "getInfo", "1", "{}");
		assertEquals("c2", ids(answer(end, "1")));
		call(end, "install", "2", json("c2").toString());
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("market://details?id=com.example.runtracker", shadowOf(app).getNextStartedActivity().getDataString());
		// Installing from the end screen must not make the wall answer its pending call.
		assertFalse(shadowOf(web).getLastLoadedUrl().startsWith("javascript"));
		// After play(9) one reward request for 5 gems is expected; play(2) more must not send
		// another, which the prefix count checks.
		TestSupport.play(9);
		String reward = "/addReward?user_id=dXNlcjE%3D&cb_type=1&reward_name=gems&reward_amount=5&unit_id=u4";
		waitForRequests(reward + "&click_id=req-20240601-2");
		TestSupport.play(2);
		assertEquals(1, server.getRequests().stream().filter(request -> request.startsWith(reward)).count());
		video.finish();
		// Finishing the video screen makes the wall answer call 7 with an empty payload.
		assertEquals("javascript:window.WindVane.onSuccess(\"7\",\"\")", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void playVideoWithoutUnitIdEndsTheVideoScreenAndKeepsTheWall() throws Exception {
		// Without a unit id the video screen finishes itself on creation while the wall stays open
		// and still answers call 8 empty.
		WindVaneWebView web = open(null, "user1");
		call(web, "playVideo", "8", json("c2").toString());
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertFalse(((Activity) web.getContext()).isFinishing());
		Activity video = Robolectric.buildActivity(MVOfferWallRewardVideoActivity.class, started).setup().get();
		assertTrue(video.isFinishing());
		assertEquals("javascript:window.WindVane.onSuccess(\"8\",\"\")", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void noUserIdAndBadParamsOnlyReachTheListener() throws Exception {
		List<String> heard = new ArrayList<String>();
		MVOfferWallActivity.listenerMap.put("u5", heard::add);
		// Without a user id, getInfo answers empty, and empty or malformed params for install and
		// playVideo only notify the listener, once per call.
		WindVaneWebView web = open("u5", null);
		call(web, "getInfo", "1", "{}");
		assertEquals("", answer(web, "1"));
		call(web, "install", "2", "");
		call(web, "install", "3", "{bad");
		call(web, "playVideo", "4", "{bad");
		TestSupport.waitFor(() -> heard.size() == 3);
		// No click rows, started activities or server requests follow from those calls.
		assertEquals(0, clicks("u5").getCount());
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertEquals(Collections.emptyList(), server.getRequests());
	}

	@Test
	public void excludeIdForms() {
		OfferWall wall = new OfferWall();
		// Empty ids are dropped from the array.
		assertEquals(Arrays.asList("a", "b"), wall.getExcludeIdList("{\"exclude_ids\":[\"a\",\"\",\"b\"]}"));
		// exclude_ids may also be a string holding a JSON array.
		assertEquals(Arrays.asList("a"), wall.getExcludeIdList("{\"exclude_ids\":\"[\\\"a\\\"]\"}"));
		// A missing key and malformed JSON both give null.
		assertNull(wall.getExcludeIdList("{}"));
		assertNull(wall.getExcludeIdList("{bad"));
	}

	@Test
	public void trackingParamsOpenOrJoinTheQuery() throws Exception {
		WindVaneWebView web = open("u6", "user1");
		// Overrides click_url with one that already has a query.
		JSONObject c3 = json("c3").put("click_url", server.getAddress() + "/click/c3?a=1");
		call(web, "install", "1", c3.toString());
		// The existing query is joined with "&", while the notice URL, having none, still gets
		// "?&".
		waitForRequests("/click/c3?a=1&" + TRACK, "/track/notice/c3?&" + TRACK);
	}
}
