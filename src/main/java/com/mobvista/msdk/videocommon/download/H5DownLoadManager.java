package com.mobvista.msdk.videocommon.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mobvista.msdk.base.common.net.CommonHttpRequest;
import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.utils.CommonLogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Campaigns' H5 pages: end cards downloaded into the cache folder, and end screen pages whose HTML
 * source is kept in SharedPreferences.
 */
public class H5DownLoadManager {
	private static final String TAG = H5DownLoadManager.class.getName();
	private static final String SP_NAME = "mobvista_h5_source";
	private static final H5DownLoadManager instance = new H5DownLoadManager();
	/**
	 * Downloaded end card URL to the file:// address of its page.
	 */
	private final Map<String, String> resAddresses = new ConcurrentHashMap<String, String>();

	public static H5DownLoadManager getInstance() {
		return instance;
	}

	/**
	 * The file:// address of the downloaded copy of url (of a .zip, its index.html), or null.
	 */
	public String getResAddress(String url) {
		String address = TextUtils.isEmpty(url) ? null : resAddresses.get(url);
		return address != null && new File(Uri.parse(address).getPath()).exists() ? address : null;
	}

	/**
	 * The HTML source kept for url, or null.
	 */
	public String getSourceContentFromSp(String url) {
		Context context = MVSDKContext.getInstance().getContext();
		return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(url, null);
	}

	/**
	 * On a new thread, downloads the campaign's end card and keeps its end screen page's source,
	 * each unless it is already kept.
	 */
	public void downloadCampaignPages(final Context context, final CampaignEx campaign) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					downloadResource(context, campaign.getendcard_url());
					String pageUrl = campaign.getEndScreenUrl();
					if (!TextUtils.isEmpty(pageUrl) && getSourceContentFromSp(pageUrl) == null) {
						String html = new String(CommonHttpRequest.getBytes(pageUrl), "UTF-8");
						context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(pageUrl, html).commit();
					}
				} catch (Exception e) {
					CommonLogUtil.e(TAG, "h5 download failed: " + e.getMessage());
				}
			}
		}).start();
	}

	private void downloadResource(Context context, String url) throws IOException {
		if (TextUtils.isEmpty(url) || getResAddress(url) != null) {
			return;
		}
		byte[] bytes = CommonHttpRequest.getBytes(url);
		File dir = new File(context.getCacheDir(), "mobvista_h5/" + Integer.toHexString(url.hashCode()));
		dir.mkdirs();
		File page;
		if (Uri.parse(url).getPath().endsWith(".zip")) {
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes));
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					copy(zip, file);
				}
			}
			zip.close();
			page = new File(dir, "index.html");
		} else {
			page = new File(dir, Uri.parse(url).getLastPathSegment());
			copy(new ByteArrayInputStream(bytes), page);
		}
		resAddresses.put(url, Uri.fromFile(page).toString());
	}

	private static void copy(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		out.close();
	}
}
