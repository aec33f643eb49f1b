/*
 * Defines the share targets, each with a display name and an Android package name. NONE has
 * neither, so both lookups return an empty string for it.
 */
package com.privodex.support.social;

/**
 * Share targets. The package names pick the app for direct sharing and are left out of the generic
 * chooser.
 */
public enum SocialType {

	INSTAGRAM,
	FACEBOOK,
	SNAPCHAT,
	TWITTER,
	TIKTOK,
	TUMBLR,
	FLICKR,
	/**
	 * A second Flickr target whose package differs from FLICKR's.
	 */
	FLICKR_YAHOO,
	NONE;

	public String getName() {
		switch (this) {
			case INSTAGRAM: return "Instagram";
			case FACEBOOK: return "Facebook";
			case SNAPCHAT: return "Snapchat";
			case TWITTER: return "Twitter";
			case TIKTOK: return "TikTok";
			case TUMBLR: return "Tumblr";
			// FLICKR and FLICKR_YAHOO share the display name "Flickr" but resolve to different
			// packages.
			case FLICKR:
			case FLICKR_YAHOO: return "Flickr";
		}
		// Reached only by NONE, since every other constant returns inside the switch.
		return "";
	}

	public String getPackageName() {
		switch (this) {
			case INSTAGRAM: return "com.instagram.android";
			case FACEBOOK: return "com.facebook.katana";
			case SNAPCHAT: return "com.snapchat.android";
			case TWITTER: return "com.twitter.android";
			case TIKTOK: return "com.zhiliaoapp.musically";
			case TUMBLR: return "com.tumblr";
			case FLICKR: return "com.flickr.android";
			case FLICKR_YAHOO: return "com.yahoo.mobile.client.android.flickr";
		}
		return "";
	}
}
