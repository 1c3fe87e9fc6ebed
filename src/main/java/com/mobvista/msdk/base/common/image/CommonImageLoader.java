/*
 * Each load starts its own thread, which fetches the URL's bytes through CommonHttpRequest,
 * decodes them with BitmapFactory and posts one listener call to the main looper: onSuccessLoad
 * with the bitmap or onFailedLoad with a message.
 */
package com.mobvista.msdk.base.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.mobvista.msdk.base.common.net.CommonHttpRequest;

/**
 * Fetches and decodes images off the main thread and answers on the main thread.
 */
public class CommonImageLoader {
	private static final CommonImageLoader instance = new CommonImageLoader();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static CommonImageLoader getInstance(Context context) {
		return instance;
	}

	public void load(final String url, final CommonImageLoaderListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				String message = null;
				try {
					byte[] bytes = CommonHttpRequest.getBytes(url);
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				} catch (Exception e) {
					message = e.getMessage();
				}
				final Bitmap result = bitmap;
				// decodeByteArray returns null without throwing for bytes it cannot decode, so a
				// null bitmap with no message, from that case or from an exception without one,
				// reports "not an image".
				final String error = bitmap == null && message == null ? "not an image" : message;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							listener.onSuccessLoad(result, url);
						} else {
							listener.onFailedLoad(url, error);
						}
					}
				});
			}
		}).start();
	}
}
