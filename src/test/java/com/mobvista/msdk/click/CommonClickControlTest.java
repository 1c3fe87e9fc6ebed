/*
 * Tests click handling against a local HTTP server on a system-chosen port that answers every
 * request with a 302 chain ending in a market link. setUp starts the server and registers a
 * tracking listener built as a dynamic proxy, which records each callback's method name and second
 * argument in calls. click() blocks until two callbacks have arrived, then returns the next
 * activity Robolectric saw started, or null. The server's hits list shows that a click after a
 * pre-click reuses the kept address without another request.
 */
package com.mobvista.msdk.click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mobvista.msdk.TestSupport;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.out.NativeListener.NativeTrackingListener;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonClickControlTest {
	private static final String MARKET = "market://details?id=a";
	private final List<String> calls = new ArrayList<>();
	/**
	 * Synchronized because the server's handler thread appends while the test thread reads.
	 */
	private final List<String> hits = Collections.synchronizedList(new ArrayList<>());
	private HttpServer server;
	private String base;
	private CommonClickControl control;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			hits.add(path);
			// The path has the form "/rN" and charAt(2) is the digit N, so "/r1" redirects to
			// "/r0" and "/r0" (n == 0) redirects to MARKET; only single-digit hop counts work.
			int n = path.charAt(2) - '0';
			ex.getResponseHeaders().set("Location", n > 0 ? "/r" + (n - 1) : MARKET);
			// A response length of -1 sends the 302 with no body.
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		control = new CommonClickControl(RuntimeEnvironment.getApplication(), "u");
		// Every listener method invoked is recorded as its name plus its second argument, which
		// the refused-click test compares with the clicked URL.
		control.addTackingListener((NativeTrackingListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {NativeTrackingListener.class}, (p, m, a) -> {
					calls.add(m.getName() + " " + a[1]);
					return null;
				}));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static CampaignEx campaign(String id, String url) {
		CampaignEx c = new CampaignEx();
		c.setId(id);
		c.setClickURL(url);
		return c;
	}

	private Intent click(String id, String url) throws Exception {
		control.click(campaign(id, url));
		// Waits for exactly two callbacks; tests read calls.get(1) as the final outcome.
		TestSupport.waitFor(() -> calls.size() == 2);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void refusedClickFailsAndOpensNothing() throws Exception {
		int port;
		// Binds and then closes a socket to get a port with nothing listening, so the click's
		// connection is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		String url = "http://127.0.0.1:" + port + "/r0";
		assertNull(click("x", url));
		assertEquals("onRedirectionFailed " + url, calls.get(1));
	}

	@Test
	public void clickAfterPreClickOpensTheKeptAddressWithoutAsking() throws Exception {
		ThreadGroup group = new ThreadGroup("preClick");
		// preClick runs in its own ThreadGroup so the test can wait until every thread it spawned
		// has ended before reading hits.
		Thread t = new Thread(group, () -> control.preClick(campaign("p", base + "/r1"), false, 1));
		t.start();
		t.join();
		TestSupport.waitFor(() -> group.activeCount() == 0);
		// The pre-click followed /r1 to /r0 to the market link, hitting the server twice.
		assertEquals(Arrays.asList("/r1", "/r0"), hits);
		assertEquals(MARKET, click("p", base + "/r1").getDataString());
		// Still two hits, so the click opened the kept market address without requesting again.
		assertEquals(2, hits.size());
	}

	@Test
	public void ttcTypeIsTheUnitsWhenSetElseTheCampaigns() throws Exception {
		CampaignEx c = CampaignEx.parseCampaign(new JSONObject("{\"ttc_type\":2}"), null, null, null, false);
		// A nonzero unit value (3) wins; with 0 the campaign's ttc_type of 2 is used.
		assertEquals(3, CommonClickControl.getVBATtcType(3, c));
		assertEquals(2, CommonClickControl.getVBATtcType(0, c));
	}
}
