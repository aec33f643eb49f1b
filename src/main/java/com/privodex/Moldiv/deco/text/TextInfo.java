/*
 * Holds the style of one text item: font, text, shadow and stroke colors, a style string, a label,
 * and three on/off flags. All fields are written together by setTextInfo and read back through
 * getters. Until setTextInfo is called, every String field is null and every flag is false.
 */
package com.privodex.Moldiv.deco.text;

public class TextInfo {

	private String fontName;
	private String fontColor;
	private String shadowColor;
    private String strokeColor;
	private String fontStyle;
	private String label;
	
	private boolean shadowEnable;
    private boolean strokeEnable;
	private boolean customStyleEnable;
	
	public String getFontColor() {
		return fontColor;
	}
	public String getFontName() {
		return fontName;
	}

	public String getFontStyle() {
		return fontStyle;
	}

	public String getLabel() {
		return label;
	}

	public String getShadowColor() {
		return shadowColor;
	}

    public String getStrokeColor() {
        return strokeColor;
    }

	public boolean isCustomStyleEnable() {
		return customStyleEnable;
	}

	public boolean isShadowEnable() {
		return shadowEnable;
	}

    public boolean isStrokeEnable() {
        return strokeEnable;
    }

	/**
	 * Each color comes just before its flag (shadow_color then shadow_enable, stroke_color then
	 * stroke_enable), and the label comes last. Callers must keep this positional order, since
	 * neighbouring Strings and booleans can swap without a compile error.
	 */
	public void setTextInfo(String font, String text_color, String shadow_color, boolean shadow_enable, String stroke_color, boolean stroke_enable, String style, boolean custom_enable, String text_label) {
		this.fontName = font;
		this.fontColor = text_color;
		this.shadowColor = shadow_color;
		this.shadowEnable = shadow_enable;
        this.strokeColor = stroke_color;
        this.strokeEnable = stroke_enable;
		this.fontStyle = style;
		this.customStyleEnable = custom_enable;
		this.label = text_label;
	}
	
}
