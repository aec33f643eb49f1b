/*
 * Holds one named collection of layouts, built from a map of XML attribute strings, with its label
 * text or image thumbnail, sizes and premium flag. The map constructor turns the strings into
 * typed fields and multiplies the size, font size and image size by JBLayoutUtil's default scale
 * of 2. The no-argument constructor leaves those sizes at zero. Layouts are appended by callers
 * through the live list that getLayouts returns.
 */
package com.privodex.lib.layout;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JBLayoutCollection {
	
	public enum Type {
		NONE, TEXT, IMAGE;
		
		/**
		 * Calls equals on the argument, so a null string (for example a missing "type" key)
		 * throws, and any unknown value maps to NONE.
		 */
		public static Type fromString(String string) {
			if (string.equals("text")) {
				return TEXT;
			} else if (string.equals("image")){
				return IMAGE;
			} else {
				return NONE;
			}
		}
		
		public String asString() {
			if (this == TEXT) {
				return "text";
			} else if (this == IMAGE) {
				return "image";
			} else {
				return "none";
			}
		}
	}
	
	public Type type = Type.TEXT;
	public String name = "Default";
	public String text = "Default";
	
	public String imageName;
	
	public JBSize<Float> ratio = new JBSize<Float>();
	public JBSize<Float> size = new JBSize<Float>();
	public float textFontSize = 0f;
	
	public JBSize<Float> imageSize = new JBSize<Float>();
	
	public boolean premium = false;
	
	private List<JBLayout> layouts = new ArrayList<JBLayout>();
	public List<JBLayout> getLayouts() {
		return layouts;
	}
	
	public JBLayout.Type getFirstLayoutType() {
		// An empty collection has no first layout and reports NONE.
		JBLayout layout = layouts.isEmpty() ? null : layouts.get(0);
		if (layout != null) {
			return layout.type;
		} else {
			return JBLayout.Type.NONE;
		}
	}
	
	public JBLayoutCollection() {
		ratio = JBSize.getFloatZeroSize();
		size = JBSize.getFloatZeroSize();
		imageSize = JBSize.getFloatZeroSize();
	}
	
	public JBLayoutCollection(Map<String, String> infoMap) {
		type = Type.fromString(infoMap.get("type"));
		name = infoMap.get("name");
		text = infoMap.get("text");
		imageName = infoMap.get("image");
		// Only the "default:" part of the size string is read, and then both sides are doubled, so
		// a parsed 40 by 30 becomes 80 by 60.
		size.set(JBLayoutUtil.getFloatSize(infoMap.get("size")));
        size.set(size.width * JBLayoutUtil.getDefaultScale(), size.height * JBLayoutUtil.getDefaultScale());
		if (infoMap.containsKey("text_font_size")) {
            textFontSize = Float.parseFloat(infoMap.get("text_font_size")) * JBLayoutUtil.getDefaultScale();
		} else {
            // Without "text_font_size" the font size is 15 scaled to 30.
            textFontSize = 15 * JBLayoutUtil.getDefaultScale();
		}
		if (infoMap.containsKey("image_size")) {
            // Unlike size, image_size is parsed directly, without the "default:" extraction.
            imageSize.set(JBSize.getFloatSize(infoMap.get("image_size")));
		} else {
            // The 20 by 20 fallback becomes 40 by 40 after the scaling below.
            imageSize.set(20f, 20f);
		}
        imageSize.set(imageSize.width * JBLayoutUtil.getDefaultScale(), imageSize.height * JBLayoutUtil.getDefaultScale());
		if (infoMap.containsKey("premium")) {
			// Only the value 1 marks the collection premium; other integers leave it false, and
			// non-numeric text throws NumberFormatException.
			premium = Integer.parseInt(infoMap.get("premium")) == 1 ? true : false;
		}
	}
	
	public Drawable getThumbnailDrawable() {
		return JBResource.getDrawable(imageName);
	}
	
	public Bitmap getThumbnailBitmap() {
		return null;
	}
	
	public void log() {
        Log.i("JBLayout", "Collection : " + name);
		for (JBLayout layout : getLayouts()) {
				layout.log();
		}
	}
}
