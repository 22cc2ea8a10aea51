/*
 * A server reply that describes an app version: its code and name, the APK URL, the update notes
 * and an isInstall value, all as strings.
 */
package com.sybetro.loan.cash.model;

public class VersionResult extends ApiResult {
	private String versionCode;
	private String versionName;
	private String apkUrl;
	private String updateContent;
	private String isInstall;

	public String getVersionCode() {
		return versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public String getApkUrl() {
		return apkUrl;
	}
	public String getUpdateContent() {
		return updateContent;
	}
	public String getIsInstall() {
		return isInstall;
	}
}
