/*
 * Names the texture placement modes and converts them to and from strings. fromString folds the
 * two NEO_TEXTURE strings onto FILL and ASPECT_FIT, so it never returns a NEO_TEXTURE constant and
 * asString does not always round-trip.
 */
package com.privodex.lib.engine.model;

public enum TextureMode {
	FILL, ASPECT_FIT, ASPECT_FIT2,
    NEO_TEXTURE_FILL, NEO_TEXTURE_ASPECT_FIT,
    RESIZED_PATTERN, PATTERN;

	/** From string */
	public static TextureMode fromString(String stringValue){

		// Exact, case-sensitive match on asString; e.g. "NeoTextureFill" yields FILL, and unknown
		// text yields ASPECT_FIT.
		if (stringValue.equals(FILL.asString()))
			return FILL;
		else if (stringValue.equals(ASPECT_FIT.asString()))
			return ASPECT_FIT;
		else if (stringValue.equals(ASPECT_FIT2.asString()))
			return ASPECT_FIT2;
		else if (stringValue.equals(RESIZED_PATTERN.asString()))
			return RESIZED_PATTERN;
		else if (stringValue.equals(PATTERN.asString()))
			return PATTERN;
		else if (stringValue.equals(NEO_TEXTURE_FILL.asString()))
			return FILL;
		else if (stringValue.equals(NEO_TEXTURE_ASPECT_FIT.asString()))
			return ASPECT_FIT;

		return (ASPECT_FIT);
	}

	/** As string */
	public String asString(){

		switch(this) {
			case FILL: return "Fill";
			case ASPECT_FIT: return "AspectFit";

			case ASPECT_FIT2: return "AspectFit2";

			case NEO_TEXTURE_FILL: return "NeoTextureFill";
			case NEO_TEXTURE_ASPECT_FIT: return "NeoTextureAspectFit";

			case RESIZED_PATTERN: return "ResizedPattern";
			case PATTERN: return "Pattern";
		}

		return "AspectFit";
	}
};
