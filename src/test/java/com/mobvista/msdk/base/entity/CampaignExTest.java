package com.mobvista.msdk.base.entity;

import static org.junit.Assert.assertEquals;

import com.mobvista.msdk.TestSupport;
import com.mobvista.msdk.stubs.AdServerStub;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CampaignExTest {
	private AdServerStub server;

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void listWrittenAndReadBackGivesTheSameCampaigns() throws Exception {
		server = TestSupport.startHost();
		List<CampaignEx> list = Arrays.asList(TestSupport.loadCampaign(server, "c1"),
				TestSupport.loadCampaign(server, "c2"), TestSupport.loadCampaign(server, "c3"));
		JSONArray json = new JSONArray(CampaignEx.parseCamplistToJson(list).toString());
		assertEquals(3, json.length());
		for (int i = 0; i < 3; i++) {
			JSONObject obj = json.getJSONObject(i);
			CampaignEx back = CampaignEx.parseCampaign(obj, obj.optString("only_impression_url"),
					obj.optString("html_url"), obj.optString("end_screen_url"), true);
			for (Class<?> k = CampaignEx.class; k != Object.class; k = k.getSuperclass()) {
				for (Field f : k.getDeclaredFields()) {
					f.setAccessible(true);
					if (!Modifier.isStatic(f.getModifiers())) {
						assertEquals(f.getName(), f.get(list.get(i)), f.get(back));
					}
				}
			}
		}
		assertEquals(server.getAddress() + "/track/adv_imp/c1/3", list.get(0).getAdvImpList().get(3));
		assertEquals(server.getAddress() + "/track/only_impression/c1", list.get(0).getOnlyImpressionURL());
	}
}
