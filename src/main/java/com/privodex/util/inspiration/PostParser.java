package com.privodex.util.inspiration;

import com.privodex.util.inspiration.post.Info;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects JSON with a "more_available" boolean and an "items" array. Only items whose "type"
 * equals "image", ignoring case, are kept.
 */
public class PostParser {
	private ArrayList<Info> posts;
	private boolean moreAvailable;
	
	public PostParser(String jsonString) {
		// On invalid JSON the error is only logged and posts stays empty. A failure partway through
		// the items keeps the posts already added.
		try {
			posts = new ArrayList<Info>();
			JSONObject jsonObject = new JSONObject(jsonString);
			moreAvailable = jsonObject.getBoolean("more_available");
			JSONArray postArray = jsonObject.getJSONArray("items");
			for (int i = 0 ; i < postArray.length() ; i++) {
				JSONObject post = postArray.getJSONObject(i);
				if (post.getString("type").equalsIgnoreCase("image")) {
					Info addPost = new Info(post);
					posts.add(addPost);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList<Info> getPosts() {
		return posts;
	}
	
	public String getLastPostId() {
		// Returns null when no image posts were parsed. Otherwise it returns the last image post's id,
		// which is used as the paging cursor.
		if (posts.isEmpty()) {
			return null;
		}
		return posts.get(posts.size() - 1).postId;
	}
	
	public boolean getMoreAvailable() {
		return moreAvailable;
	}
}
