/*
 * Reports whether campaign data loaded, with a message on failure.
 */
package com.mobvista.msdk.mvjscommon.listener;

public interface ILoadCampaignDataListener {
	void onLoadCompaginSuccess();

	void onLoadCompaginFailed(String message);
}
