/*
 * Defines the contract for a share screen: it exposes its root view, animates its share panel in
 * and out, tracks save progress and completion, and reports each user action to one registered
 * listener as an Event with a parameter map. The nested Event enum turns action strings into
 * constants, and turns constants into log names and SocialType values.
 */
package com.privodex.social;

import android.view.View;

import java.util.Map;

public interface SocialViewable {

	public View getView();

	public void showShareViewAnimated(Runnable completion);
	public void hideShareViewAnimated(Runnable completion);

	public void setSaveProgress(float progress, boolean completed);
	public void setSaveCompleted(boolean saveCompleted);
	public boolean getSaveCompleted();

	public void setOnEventListener(OnEventListener listener);
	
	interface OnEventListener {
		void onSocialViewEvented(SocialViewable shareView, Event event, Map<String, Object> eventParam);
	}
	
	public enum Event {
		
		BACK, HOME, EDIT, EDIT_MORE_PIC, INSTAGRAM, FACEBOOK, TWITTER_WEIBO, TUMBLR, FLICKR, MORE, OPEN_IN, SAVED, PROMOTION, NONE,
		;

		
		/**
		 * Matches exact, case-sensitive strings, so "twitter" gives TWITTER_WEIBO but "Twitter"
		 * gives NONE. BACK, HOME, EDIT_MORE_PIC and SAVED have no string here and can never come
		 * back from this method. A null argument throws NullPointerException because equals is
		 * called on it.
		 */
		public static Event fromString(String string){
			
			if (string.equals("edit")) { return EDIT; }
			else if (string.equals("instagram")) { return INSTAGRAM; }
			else if (string.equals("facebook")) { return FACEBOOK; }
			else if (string.equals("twitter")) { return TWITTER_WEIBO; }
			else if (string.equals("tumblr")) { return TUMBLR; }
			else if (string.equals("flickr")) { return FLICKR; }
			else if (string.equals("more")) { return MORE; }
			else if (string.equals("openin")) { return OPEN_IN; }
			else if (string.equals("promo")) { return PROMOTION; }
			else { return NONE; }
			
		}
		
		/**
		 * Each constant except NONE has its own name; TWITTER_WEIBO logs as "Twitter" and
		 * EDIT_MORE_PIC as "Album".
		 */
		public String asLogName() {
			
			if (this == Event.BACK) { return "Back"; }
			else if (this == Event.EDIT) { return "Edit"; }
			else if (this == Event.INSTAGRAM) { return "Instagram"; }
			else if (this == Event.FACEBOOK) { return "Facebook"; }
			else if (this == Event.TWITTER_WEIBO) { return "Twitter"; }
			else if (this == Event.TUMBLR) { return "Tumblr"; }
			else if (this == Event.FLICKR) { return "Flickr"; }
			else if (this == Event.MORE) { return "More"; }
			else if (this == Event.HOME) { return "Home"; }
			else if (this == Event.PROMOTION) { return "PromotionBanner"; }
			else if (this == Event.EDIT_MORE_PIC) { return "Album"; }
			else if (this == Event.OPEN_IN) { return "OpenIn"; }
			else if (this == Event.SAVED) { return "Saved"; }

			// Reached only by NONE, which logs as an empty string.
			return "";
			
		}
		
		/**
		 * Only the five network events map to a network; FLICKR becomes FLICKR_YAHOO and every
		 * other event becomes SocialType.NONE.
		 */
		public SocialType asSocialType() {

			if (this == Event.INSTAGRAM) { return SocialType.INSTAGRAM; }
			else if (this == Event.FACEBOOK) { return SocialType.FACEBOOK; }
			else if (this == Event.TWITTER_WEIBO) { return SocialType.TWITTER; }
			else if (this == Event.TUMBLR) { return SocialType.TUMBLR; }
			else if (this == Event.FLICKR) { return SocialType.FLICKR_YAHOO; }
			
			return SocialType.NONE;
			
		}
		
	}
	
}
