package com.mobvista.msdk.out;

public class NativeListener {
	/**
	 * Follows a click: its redirection, and the loading and download that may come with it.
	 */
	public interface NativeTrackingListener {
		void onStartRedirection(Campaign campaign, String url);

		void onRedirectionFailed(Campaign campaign, String url);

		void onFinishRedirection(Campaign campaign, String url);

		boolean onInterceptDefaultLoadingDialog();

		void onShowLoading(Campaign campaign);

		void onDismissLoading(Campaign campaign);

		void onDownloadStart(Campaign campaign);

		void onDownloadProgress(int progress);

		void onDownloadFinish(Campaign campaign);
	}
}
