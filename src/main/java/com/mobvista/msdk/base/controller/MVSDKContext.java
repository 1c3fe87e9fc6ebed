package com.mobvista.msdk.base.controller;

import android.content.Context;

/**
 * Holds what the host app gives the SDK once: its application context and its app id.
 */
public class MVSDKContext {
	private static final MVSDKContext instance = new MVSDKContext();
	private Context context;
	private String appId;

	public static MVSDKContext getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
		this.context = context.getApplicationContext();
		this.appId = appId;
	}

	public Context getContext() {
		return context;
	}

	public String getAppId() {
		return appId;
	}
}
