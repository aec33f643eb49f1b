/*
 * Lists the blend modes and converts each to and from an integer code and a display string. asInt
 * numbers the modes 0 to 11 in declaration order and gives TOTAL 12, so getCount returns the
 * number of real modes. Both parsers fall back to OVERLAY for input they do not recognise.
 */
package com.privodex.lib.engine.model;

public enum BlendMode {
	LIGHTEN, SCREEN, COLORDODGE, LINEARDODGE, OVERLAY, SOFTLIGHT, HARDLIGHT,
	DARKEN, MULTIPLY, COLORBURN,
	DIFFERENCE, EXCLUSION,
	TOTAL;

	/** From integer */
	public static BlendMode fromInt(int intValue){

		// Compares against each constant's asInt code in turn; e.g. 9 gives COLORBURN and 12 gives
		// TOTAL, while -1 or 13 falls through to OVERLAY.
		if (intValue == BlendMode.LIGHTEN.asInt())
			return BlendMode.LIGHTEN;
		else if (intValue == BlendMode.SCREEN.asInt())
			return BlendMode.SCREEN;
		else if (intValue == BlendMode.COLORDODGE.asInt())
			return BlendMode.COLORDODGE;
		else if (intValue == BlendMode.LINEARDODGE.asInt())
			return BlendMode.LINEARDODGE;
		else if (intValue == BlendMode.OVERLAY.asInt())
			return BlendMode.OVERLAY;
		else if (intValue == BlendMode.SOFTLIGHT.asInt())
			return BlendMode.SOFTLIGHT;
		else if (intValue == BlendMode.HARDLIGHT.asInt())
			return BlendMode.HARDLIGHT;
		else if (intValue == BlendMode.DARKEN.asInt())
			return BlendMode.DARKEN;
		else if (intValue == BlendMode.MULTIPLY.asInt())
			return BlendMode.MULTIPLY;
		else if (intValue == BlendMode.COLORBURN.asInt())
			return BlendMode.COLORBURN;
		else if (intValue == BlendMode.DIFFERENCE.asInt())
			return BlendMode.DIFFERENCE;
		else if (intValue == BlendMode.EXCLUSION.asInt())
			return BlendMode.EXCLUSION;
		else if (intValue == BlendMode.TOTAL.asInt())
			return BlendMode.TOTAL;

		return (BlendMode.OVERLAY);
	}

	public static BlendMode fromString(String stringValue){

		// Matching is exact and case-sensitive, so "overlay" or "Lighten " falls back to OVERLAY;
		// a null argument throws NullPointerException.
		if (stringValue.equals("Lighten"))
			return BlendMode.LIGHTEN;
		else if (stringValue.equals("Screen"))
			return BlendMode.SCREEN;
		else if (stringValue.equals("ColorDodge"))
			return BlendMode.COLORDODGE;
		else if (stringValue.equals("LinearDodge"))
			return BlendMode.LINEARDODGE;
		else if (stringValue.equals("Overlay"))
			return BlendMode.OVERLAY;
		else if (stringValue.equals("SoftLight"))
			return BlendMode.SOFTLIGHT;
		else if (stringValue.equals("HardLight"))
			return BlendMode.HARDLIGHT;
		else if (stringValue.equals("Darken"))
			return BlendMode.DARKEN;
		else if (stringValue.equals("Multiply"))
			return BlendMode.MULTIPLY;
		else if (stringValue.equals("ColorBurn"))
			return BlendMode.COLORBURN;
		else if (stringValue.equals("Difference"))
			return BlendMode.DIFFERENCE;
		else if (stringValue.equals("Exclusion"))
			return BlendMode.EXCLUSION;
		else if (stringValue.equals("Total"))
			return BlendMode.TOTAL;

		return (BlendMode.OVERLAY);
	}

	/**
	 * TOTAL's code is 12, one past EXCLUSION's 11, so this equals the count of modes before TOTAL.
	 */
	public static int getCount(){
		return TOTAL.asInt();
	}

	/** As integer */
	public int asInt(){

		// The codes equal each constant's ordinal; reordering the constants without updating this
		// switch would make the two disagree.
		switch(this) {
			case LIGHTEN:
				return 0;
			case SCREEN:
				return 1;
			case COLORDODGE:
				return 2;
			case LINEARDODGE:
				return 3;
			case OVERLAY:
				return 4;
			case SOFTLIGHT:
				return 5;
			case HARDLIGHT:
				return 6;
			case DARKEN:
				return 7;
			case MULTIPLY:
				return 8;
			case COLORBURN:
				return 9;
			case DIFFERENCE:
				return 10;
			case EXCLUSION:
				return 11;
			case TOTAL:
				return 12;
		}

		// Java needs a return after a switch over an enum; 4 is OVERLAY's code, matching the other
		// fallbacks.
		return (4);
	}

	/** As string */
	public String asString(){

		// These strings are the ones fromString accepts, so asString and fromString round-trip for
		// every constant.
		switch(this) {
			case LIGHTEN:
				return "Lighten";
			case SCREEN:
				return "Screen";
			case COLORDODGE:
				return "ColorDodge";
			case LINEARDODGE:
				return "LinearDodge";
			case OVERLAY:
				return "Overlay";
			case SOFTLIGHT:
				return "SoftLight";
			case HARDLIGHT:
				return "HardLight";
			case DARKEN:
				return "Darken";
			case MULTIPLY:
				return "Multiply";
			case COLORBURN:
				return "ColorBurn";
			case DIFFERENCE:
				return "Difference";
			case EXCLUSION:
				return "Exclusion";
			case TOTAL:
				return "Total";
		}

		// Returns OVERLAY's string after the switch, as the compiler requires.
		return "Overlay";
	}
}
