package com.mobvista.msdk.base.common.net;

import com.mobvista.msdk.base.common.report.net.ReportResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's one HTTP GET.
 */
public class CommonHttpRequest {
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Opens a GET; redirects are left to the caller.
	 */
	public static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setInstanceFollowRedirects(false);
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		return conn;
	}

	/**
	 * GETs url, following its redirects, and copies the body to out. An answer outside 2xx throws.
	 */
	public static void download(String url, OutputStream out) throws IOException {
		HttpURLConnection conn = open(url);
		conn.setInstanceFollowRedirects(true);
		try {
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				throw new IOException("http " + code);
			}
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
		} finally {
			conn.disconnect();
		}
	}

	public static byte[] getBytes(String url) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		download(url, out);
		return out.toByteArray();
	}

	/**
	 * GETs url on a new thread and answers handler, when there is one, on that thread: onSuccess
	 * with the body for 2xx, onFailed for any other answer or an error.
	 */
	public static void get(final String url, final ReportResponseHandler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					body = new String(getBytes(url), "UTF-8");
				} catch (Exception e) {
					if (handler != null) {
						handler.onFailed(String.valueOf(e.getMessage()));
					}
					return;
				}
				if (handler != null) {
					handler.onSuccess(body);
				}
			}
		}).start();
	}
}
