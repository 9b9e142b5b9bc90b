/*
 * Pairs an app name with an int image view id; the fields are package-private, so same-package
 * code can bypass the accessors.
 */
package com.brarano.avmessage.Model;

public class SocialMedia {
	String appName;
	int appImageViewId;

	public int getAppImageViewId() {
		return appImageViewId;
	}

	public void setAppImageViewId(int appImageViewId) {
		this.appImageViewId = appImageViewId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

}
