/*
 * Receives one result per CommonImageLoader load, on the main thread.
 */
package com.mobvista.msdk.base.common.image;

import android.graphics.Bitmap;

public interface CommonImageLoaderListener {
	void onSuccessLoad(Bitmap bitmap, String url);

	void onFailedLoad(String url, String message);
}
