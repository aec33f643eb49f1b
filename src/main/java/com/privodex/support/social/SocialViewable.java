package com.privodex.support.social;

import android.view.View;

import java.util.Map;

/**
 * Contract for the social screen view that SocialViewManager hosts and listens to.
 */
public interface SocialViewable {

	View getView();

	void showShareViewAnimated(Runnable completion);
	void hideShareViewAnimated(Runnable completion);

	void setSaveProgress(float progress, boolean animated);
	void setSaveCompleted(boolean saveCompleted);
	boolean getSaveCompleted();

	void setOnEventListener(OnEventListener listener);

	interface OnEventListener {
		void onSocialViewEvented(SocialViewable shareView, Event event, Map<String, Object> eventParam);
	}

	enum Event {

		BACK, HOME, EDIT, EDIT_MORE_PIC, INSTAGRAM, FACEBOOK, SNAPCHAT, TWITTER_WEIBO, TIKTOK, TUMBLR, FLICKR, MORE, OPEN_IN, SAVED, PROMOTION, NONE;

		/**
		 * Parses the share button tags; any other string yields NONE. "twitter" maps to TWITTER_WEIBO.
		 */
		public static Event fromString(String string) {
			switch (string) {
				case "edit": return EDIT;
				case "instagram": return INSTAGRAM;
				case "facebook": return FACEBOOK;
				case "snapchat": return SNAPCHAT;
				case "twitter": return TWITTER_WEIBO;
				case "tiktok": return TIKTOK;
				case "tumblr": return TUMBLR;
				case "flickr": return FLICKR;
				case "more": return MORE;
				case "openin": return OPEN_IN;
				case "promo": return PROMOTION;
			}
			return NONE;
		}

		/**
		 * Returns the name used in log events; NONE returns an empty string.
		 */
		public String asLogName() {
			switch (this) {
				case BACK: return "Back";
				case HOME: return "Home";
				case EDIT: return "Edit";
				case EDIT_MORE_PIC: return "Album";
				case INSTAGRAM: return "Instagram";
				case FACEBOOK: return "Facebook";
				case SNAPCHAT: return "Snapchat";
				case TWITTER_WEIBO: return "Twitter";
				case TIKTOK: return "TikTok";
				case TUMBLR: return "Tumblr";
				case FLICKR: return "Flickr";
				case MORE: return "More";
				case OPEN_IN: return "OpenIn";
				case SAVED: return "Saved";
				case PROMOTION: return "PromotionBanner";
			}
			return "";
		}

		/**
		 * Only the network events map to a SocialType; FLICKR maps to FLICKR_YAHOO.
		 */
		public SocialType asSocialType() {
			switch (this) {
				case INSTAGRAM: return SocialType.INSTAGRAM;
				case FACEBOOK: return SocialType.FACEBOOK;
				case SNAPCHAT: return SocialType.SNAPCHAT;
				case TWITTER_WEIBO: return SocialType.TWITTER;
				case TIKTOK: return SocialType.TIKTOK;
				case TUMBLR: return SocialType.TUMBLR;
				case FLICKR: return SocialType.FLICKR_YAHOO;
			}
			return SocialType.NONE;
		}
	}
}
