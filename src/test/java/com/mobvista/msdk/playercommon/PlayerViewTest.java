package com.mobvista.msdk.playercommon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mobvista.msdk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {
	@Test
	public void coveredPlayerStaysPausedOnResumeUntilUnlocked() throws Exception {
		String url = "http://127.0.0.1/v.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
		PlayerView view = new PlayerView(RuntimeEnvironment.getApplication());
		view.initVFPData(url, null, null);
		view.playVideo(0);
		TestSupport.waitFor(view::isPlayIng);
		view.setIsCovered(true);
		view.onPause();
		view.onResume();
		assertFalse(view.isPlayIng());
		view.coverUnlockResume();
		assertTrue(view.isPlayIng());
	}
}
