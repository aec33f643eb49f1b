/*
 * Defines what a share screen must offer to JBSocialViewManager: its View, a save-completed flag,
 * a save-progress display, animated show and hide, and a listener for user events. The nested
 * Event enum is the shared set of events. It turns button tag strings into events, and events into
 * log names and social service types.
 */
package com.privodex.social.ui;

import android.view.View;

import java.util.Map;

public interface JBSocialViewable {
	
	//region Interface - Listener
	
	public static enum Event {
		
		BACK,
		HOME,
		EDIT,
		EDIT_MORE_PIC,
		INSTAGRAM,
		FACEBOOK,
		TWITTER_WEIBO,
		TUMBLR,
		FLICKR,
		MORE,
		OPEN_IN,
		SAVED,
		PROMOTION,
		NONE;
		
		/**
		 * Matches the tags from JBSocialShareView.getButtonTags plus "openin" and "promo".
		 * "twitter" becomes TWITTER_WEIBO, any other string becomes NONE, and a null string throws
		 * NullPointerException.
		 */
		public static Event fromString(String string) {
			if (string.equals("edit") == true) {
				return EDIT;
			}
			else if (string.equals("instagram") == true) {
				return INSTAGRAM;
			}
			else if (string.equals("facebook") == true) {
				return FACEBOOK;
			}
			else if (string.equals("twitter") == true) {
				return TWITTER_WEIBO;
			}
			else if (string.equals("tumblr") == true) {
				return TUMBLR;
			}
			else if (string.equals("flickr") == true) {
				return FLICKR;
			}
			else if (string.equals("more") == true) {
				return MORE;
			}
			else if (string.equals("openin") == true) {
				return OPEN_IN;
			}
			else if (string.equals("promo") == true) {
				return PROMOTION;
			}
			
			return NONE;
		}
		
		/**
		 * NONE has no log name and gets an empty string.
		 */
		public String asLogName() {
			if (this == BACK) {
				return "Back";
			}
			else if (this == EDIT) {
				return "Edit";
			}
			else if (this == INSTAGRAM) {
				return "Instagram";
			}
			else if (this == FACEBOOK) {
				return "Facebook";
			}
			else if (this == TWITTER_WEIBO) {
				return "Twitter";
			}
			else if (this == TUMBLR) {
				return "Tumblr";
			}
			else if (this == FLICKR) {
				return "Flickr";
			}
			else if (this == MORE) {
				return "More";
			}
			else if (this == HOME) {
				return "Home";
			}
			else if (this == PROMOTION) {
				return "PromotionBanner";
			}
			else if (this == EDIT_MORE_PIC) {
				return "EditMorePic";
			}
			else if (this == OPEN_IN) {
				return "OpenIn";
			}
			else if (this == SAVED) {
				return "Saved";
			}
			
			return "";
		}
		
		/**
		 * Only the five sharing events map to a service; every other event, OPEN_IN included, gets
		 * NONE.
		 */
		public JBSocialType asSocialType() {
			if (this == INSTAGRAM) {
				return JBSocialType.INSTAGRAM;
			}
			else if (this == FACEBOOK) {
				return JBSocialType.FACEBOOK;
			}
			else if (this == TWITTER_WEIBO) {
				return JBSocialType.TWITTER;
			}
			else if (this == TUMBLR) {
				return JBSocialType.TUMBLR;
			}
			else if (this == FLICKR) {
				return JBSocialType.FLICKR;
			}
			
			return JBSocialType.NONE;
		}
		
	}
	
	/**
	 * Implemented by JBSocialViewManager, which passes the info map on unchanged.
	 */
	public static interface OnEventListener {
		
		public void onSocialViewEvented(JBSocialViewable view, JBSocialViewable.Event evented, Map<String, Object> info);
		
	}
	
	//endregion
	
	//region Getter - Getter
	
	public View getView();
	public boolean getSaveCompleted();
	
	//endregion
	
	//region Setter
	
	public void setOnEventListener(JBSocialViewable.OnEventListener listener);
	public void setSaveCompleted(boolean saveCompleted);
	
	//endregion
	
	//region Interface - Methods
	
	public void hideShareViewAnimated(Runnable completion);
	public void showShareViewAnimated(Runnable completion);
	
	public void setSaveProgress(float progress, boolean sleep);
	
	//endregion
	
}
