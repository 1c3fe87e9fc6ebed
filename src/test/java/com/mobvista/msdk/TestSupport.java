package com.mobvista.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.common.net.CommonHttpRequest;
import com.mobvista.msdk.stubs.AdServerStub;
import com.mobvista.msdk.videocommon.download.DownLoadManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests and the start share: the host app's set-up and waiting for the SDK's threads.
 */
public class TestSupport {
	public static final String APP_ID = "app1";

	/**
	 * Starts the ad server's stand-in and fills the SDK's settings as a host app does.
	 */
	public static AdServerStub startHost() throws Exception {
		AdServerStub server = AdServerStub.start();
		MobVistaConstans.API_HOST = server.getAddress();
		MVSDKContext.getInstance().init(RuntimeEnvironment.getApplication(), APP_ID);
		// As in a new app process, whatever an earlier test's screen held: downloads run.
		DownLoadManager.getInstance().continueDownLoadVideo(false);
		return server;
	}

	/**
	 * The stand-in's campaign with that id, as an app that loaded it has it.
	 */
	public static CampaignEx loadCampaign(AdServerStub server, String id) throws Exception {
		JSONArray all = new JSONObject(new String(CommonHttpRequest.getBytes(server.getAddress()
				+ "/offerwall/campaigns"), "UTF-8")).getJSONArray("campaigns");
		for (int i = 0; i < all.length(); i++) {
			JSONObject obj = all.getJSONObject(i);
			if (obj.getString("id").equals(id)) {
				return CampaignEx.parseCampaign(obj, obj.optString("only_impression_url"), obj.optString("html_url"),
						obj.optString("end_screen_url"), false);
			}
		}
		throw new AssertionError("no campaign " + id);
	}

	/**
	 * Runs the main looper until condition holds, letting background threads work; fails after 5 s.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Lets seconds of device time pass on the main looper, one second at a time.
	 */
	public static void play(int seconds) throws Exception {
		for (int i = 0; i < seconds; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}
}
