/*
 * Carries an ad's display data (identity, app text, package, image links, adCall and rating) as
 * bean properties with no checks or derived values. Unset strings read as null and an unset rating
 * reads as 0.0.
 */
package com.mobvista.msdk.out;

import java.io.Serializable;

/**
 * An ad as the app sees it.
 */
public class Campaign implements Serializable {
	/**
	 * A fixed id keeps serialized instances readable after compatible field changes, since Java
	 * would otherwise derive the id from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String appName;
	private String appDesc;
	private String packageName;
	private String iconUrl;
	private String imageUrl;
	private String adCall;
	private double rating;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAdCall() {
		return adCall;
	}

	public void setAdCall(String adCall) {
		this.adCall = adCall;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}
}
