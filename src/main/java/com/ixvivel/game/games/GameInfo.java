/*
 * Mutable holder for one game's listing: name, summary, type, size text, package name, icon and
 * APK URLs, detail text, a tab id and a list of banner URLs. Each field has a getter and setter,
 * except the banners, which use add and clear methods. GameDetailActivity fills one from its
 * intent bundle and reads it to populate the screen and build download tasks.
 */
package com.ixvivel.game.games;

import java.util.ArrayList;
import java.util.List;

public class GameInfo {
	
	public String tabId = null;
	public String name = null;
	public String summary = null;
	public String type = null;
	public String size = null;
	public String pkname = null;
	public String iconUrl = null;
	public String apkUrl = null;
	public List<String> mBannerUrlList = null;
	public String detail = null;
	
	public String getSize() {
		return size;
	}
	
	public String getType() {
		return type;
	}
	
	public String getName() {
		return name;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}
	
	public String getApkUrl() {
		return apkUrl;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public String getPkName() {
		return pkname;
	}
	
	public String getTabId() {
		return tabId;
	}
	
	public void setTabId(String tabId) {
		this.tabId = tabId;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setSize(String size) {
		this.size = size;
	}
	
	public void setPkName(String pkname) {
		this.pkname = pkname;
	}
	
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
	
	/**
	 * Null URLs are skipped; the list is created on the first non-null add, so getBannerUrl
	 * returns null until then.
	 */
	public void addBannerUrl(String bannerUrl) {
		if (bannerUrl != null) {
			if (mBannerUrlList == null) {
				mBannerUrlList = new ArrayList<String>();
			}
			
			mBannerUrlList.add(bannerUrl);
		}
	}
	
	/**
	 * Empties and drops the list, returning to the same null state as a new object, so a later add
	 * starts a new list.
	 */
	public void clearBannerUrl() {
		if (mBannerUrlList != null) {
			mBannerUrlList.clear();
			mBannerUrlList = null;
		}
	}
	
	/**
	 * Returns the held list itself, or null when none has been added since creation or the last
	 * clear.
	 */
	public List<String> getBannerUrl() {
		return mBannerUrlList;
	}
	
	public void setDetail(String detail) {
		this.detail = detail;
	}
	
	public String getDetail() {
		return detail;
	}
}
