/*
 * Lists the sharing services and gives each a display name and an Android package name; NONE, the
 * fallback from JBSocialViewable.Event.asSocialType, has neither.
 */
package com.privodex.social.ui;

public enum JBSocialType {
	
	INSTAGRAM,
	FACEBOOK,
	TWITTER,
	WEIBO,
	TUMBLR,
	FLICKR,
	NONE;
	
	public String getName() {
		if (this == INSTAGRAM) {
			return "Instagram";
		}
		else if (this == FACEBOOK) {
			return "Facebook";
		}
		else if (this == TWITTER) {
			return "Twitter";
		}
		else if (this == TUMBLR) {
			return "Tumblr";
		}
		else if (this == FLICKR) {
			return "Flickr";
		}
		else if (this == WEIBO) {
			return "Weibo";
		}
		
		// Reached only for NONE.
		return "";
	}
	
	public String getPackageName() {
		if (this == INSTAGRAM) {
			return "com.instagram.android";
		}
		else if (this == FACEBOOK) {
			return "com.facebook.katana";
		}
		else if (this == TWITTER) {
			return "com.twitter.android";
		}
		else if (this == TUMBLR) {
			return "com.tumblr";
		}
		else if (this == FLICKR) {
			return "com.yahoo.mobile.client.android.flickr";
		}
		else if (this == WEIBO) {
			return "com.sina.weibo";
		}
		
		// Reached only for NONE.
		return "";
	}

}
