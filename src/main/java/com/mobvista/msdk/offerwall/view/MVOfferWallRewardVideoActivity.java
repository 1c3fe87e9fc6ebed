package com.mobvista.msdk.offerwall.view;

import android.os.Bundle;

import com.mobvista.msdk.base.utils.ResourceUtil;
import com.mobvista.msdk.mvjscommon.windvane.WindVaneCallJs;
import com.mobvista.msdk.mvjscommon.windvane.WindVaneWebView;
import com.mobvista.msdk.offerwall.jscommon.OfferWall;
import com.mobvista.msdk.reward.player.MVRewardVideoActivity;

/**
 * The reward video screen run from the offer wall: its end screen page reaches OfferWall, and its
 * closing answers the wall page's playVideo.
 */
public class MVOfferWallRewardVideoActivity extends MVRewardVideoActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindVaneWebView webView = (WindVaneWebView) findViewById(ResourceUtil.getRes(getApplicationContext(), "mobvista_reward_wv_screen", "id"));
		if (webView != null) {
			webView.registerPlugin("OfferWall", new OfferWall());
		}
	}

	/**
	 * The cb_type of a video played from the offer wall.
	 */
	public int getCbType() {
		return 1;
	}

	@Override
	public void finish() {
		boolean closing = !isFinishing();
		super.finish();
		if (closing) {
			WindVaneCallJs.getInstance().callSuccess(OfferWall.videoCallback, "");
		}
	}
}
