/*
 * Holds the user name, id, link and three image URLs read from one post JSON object. InfoManager
 * downloads the thumbnail and then the standard image from these URLs. InfoView sets the loaded
 * flag the first time the post is shown.
 */
package com.privodex.util.inspiration.post;

import org.json.JSONException;
import org.json.JSONObject;

public class Info {

	public String userName;
	public String postId;
	public String postLink;
	public String standardImagePath;
	public String lowImagePath;
	public String thumbImagePath;
	/**
	 * Set to true by InfoView.setPost on first display. After that, a view shown this post again
	 * keeps an image that already matches one of its URLs instead of clearing it.
	 */
	public Boolean loaded = false;

	/**
	 * Parses one post object. If any key is missing, the JSONException is caught and every field
	 * after that key stays null; loaded stays false.
	 */
	public Info(JSONObject jObject) {
		try {
			userName = jObject.getJSONObject("caption").getJSONObject("from").getString("username");
			postId = jObject.getString("id");
			postLink = jObject.getString("link");
			
			// The three resolution URLs are all read from the same "images" object, so a missing
			// "images" key leaves all three null.
			JSONObject imageObject = jObject.getJSONObject("images");
			lowImagePath = imageObject.getJSONObject("low_resolution").getString("url");
			standardImagePath = imageObject.getJSONObject("standard_resolution").getString("url");
			thumbImagePath = imageObject.getJSONObject("thumbnail").getString("url");
			
			loaded = false;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String toString() {
		return "userName:" + userName + " postId:" + postId + " postLink:" + postLink + 
				" lowImagePath:" + lowImagePath + " standardImagePath:" + standardImagePath + " thumbImagePath:" + thumbImagePath;
	}
}
