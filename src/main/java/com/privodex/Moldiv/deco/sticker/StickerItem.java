/*
 * Builds one sticker's description from an XML element: the constructor parses the item type,
 * source and thumbnail names, arrangement and scale once, and the getters only read them.
 * StickerObject and the sticker adapters use these values to find and place the sticker.
 */
package com.privodex.Moldiv.deco.sticker;

import android.util.Log;

import com.privodex.util.SVGUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StickerItem {

	public enum StickerArrangeType {
		FILL_SQUARE3,
		ASPECT_FIT2,
	}
	
	private SVGUtil.DecoItemType itemType;
	private StickerArrangeType arrangeType;
	private float arrangeValue = 0.0f;
	private String sourceFileName;
	private String thumbFileName;
	private int category = -1;
	private float scale = 1.0f;
	
	/**
	 * The node must be a DOM Element or the cast throws ClassCastException. An Element returns ""
	 * for an absent attribute, and each parser below treats "" as its default.
	 */
	public StickerItem(Node node, int category) {
		Element element = (Element) node; 
		setItemType(element.getAttribute("type"));
		this.sourceFileName = element.getAttribute("source"); 
		this.thumbFileName  = element.getAttribute("thumb");
		this.category		= category;
		setArrange(element.getAttribute("arrange"));
		this.scale			= setFloat(element.getAttribute("scale"));
	}
	
	/**
	 * Expects "index:value". For "1:0.8" the split gives ["1","0.8"], which selects ASPECT_FIT2
	 * with arrangeValue 0.8. An index outside the enum, a missing colon or a non-number throws.
	 */
	private void setArrange(String arrange) {
		if (arrange == null || arrange.equals("")) {			
			this.arrangeType = StickerArrangeType.FILL_SQUARE3;
		}
		else {
			String[] str = arrange.split("\\:");
			this.arrangeType = StickerArrangeType.values()[Integer.valueOf(str[0])];
			this.arrangeValue = Float.valueOf(str[1]);
		}
	}
	
	/**
	 * Empty text gives 1.0, so a missing scale means unscaled.
	 */
	private float setFloat(String string) {
		if (string == null || string.equals("")) {			
			return 1.0f;
		}
		else {
			return Float.valueOf(string);
		}
	}
	
	private void setItemType(String type) {
		// An empty type leaves itemType null rather than UNKNOWN. Matching ignores case, and both
		// "gray" and "gry" give GRAY_PNG.
		if (type == null || type.equals("")) return;		
		if (type.equalsIgnoreCase("svg")) {
			this.itemType = SVGUtil.DecoItemType.SVG;
		}
		else if (type.equalsIgnoreCase("png")) {
			this.itemType = SVGUtil.DecoItemType.PNG;
		}
		else if (type.equalsIgnoreCase("gray") || type.equalsIgnoreCase("gry")) {
			this.itemType = SVGUtil.DecoItemType.GRAY_PNG;
		}
		else if (type.equalsIgnoreCase("bmp")) {
			this.itemType = SVGUtil.DecoItemType.BMP;
		}
		else {
			this.itemType = SVGUtil.DecoItemType.UNKNOWN;
		}
	}
	
	public StickerArrangeType getArrangeType() {
		return arrangeType;
	}
	
	public float getArrangeValue() {
		return arrangeValue;
	}

	public int getCategory() {
		return category;
	}

	public SVGUtil.DecoItemType getItemType() {
		return itemType;
	}
	
	public float getScale() {
		return scale;
	}

	public String getSourceFileName() {
		return sourceFileName;
	}

	public String getThumbFileName() {
		return thumbFileName;
	}
	
	/**
	 * Writes every field except category to the error log under the tag "test".
	 */
	public void toStringAll() {
		Log.e("test", 
				"ITEM-----------------------------------------\n" +  
				"itemType : " + this.itemType + "\n" +
				"arrangeType : " + this.arrangeType + "\n" +
				"arrangeValue : " + this.arrangeValue + "\n" +
				"sourceFileName : " + this.sourceFileName + "\n" +
				"thumbFileName : " + this.thumbFileName + "\n" +
				"scale : " + this.scale + "\n" +
				"-----------------------------------------");
	}
	
}
