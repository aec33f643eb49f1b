/*
 * Converts colors between strings, float arrays and GLColorComponents, builds colors from a hue or
 * a scale factor, and turns a two-color split option into pipe-separated text and back. Most
 * converters create a fresh GLColorComponents through GLColorComponents.color() and fill only the
 * channels their input supplies, so every other channel keeps whatever that factory sets. The Make
 * methods instead write into one instance field and return it, so successive calls on the same
 * GLUtilColor hand back the same object. getGLColorSplitOptionFromString and
 * getStringFromGLColorSplitOption use the same eleven-field order, so text written by one parses
 * back with the other.
 */
package com.privodex.gl.util;

import com.privodex.gl.model.GLColorComponents;

import java.util.Locale;

public class GLUtilColor {

	/********************************************************************************
	 * Functions
	 * - Color
	 ********************************************************************************/

	// 문자열 형태의 컬러 값으로부터 GLColorComponents 값 얻어냄.
	public static GLColorComponents getGLColorComponentsFromString(String colorString) {

		// Starting from the factory value means any channel a branch skips, and the whole result
		// when no branch fills anything, keeps the defaults of GLColorComponents.color().
		GLColorComponents colorComponents = GLColorComponents.color();

		// Only a seven-character string containing '#' takes the hex path; e.g. "#FF8000" parses
		// to 0xFF8000, giving red 255/255 = 1.0, green 128/255 ≈ 0.502 and blue 0. Alpha is not
		// set here, and non-hex characters make parseInt throw NumberFormatException.
		if (colorString.contains("#") && colorString.length() == 7) {

			// replace drops every '#' wherever it sits, so the six remaining characters are read
			// as the hex value.
			String colorSubString = colorString.replace("#", "");
			int color = Integer.parseInt(colorSubString, 16);

			// Each mask isolates one byte, the shift brings it down to 0..255, and dividing by
			// 255.0 maps it onto 0.0..1.0.
			colorComponents.setRed((float) (((color & 0xFF0000) >> 16) / 255.0));
			colorComponents.setGreen((float) (((color & 0x00FF00) >> 8) / 255.0));
			colorComponents.setBlue((float) ((color & 0x0000FF) / 255.0));

			return colorComponents;

		} else if (colorString.contains(",")) {

			String[] colorSpilts = colorString.split(",");

			// Channels are filled only when there are at least four comma-separated parts, and
			// only the first three are read: "1,0.5,0,1" gives red 1, green 0.5, blue 0, while
			// "1,0.5,0" has three parts and returns the default.
			if (colorSpilts.length > 3) {

				colorComponents.setRed(Float.parseFloat(colorSpilts[0]));
				colorComponents.setGreen(Float.parseFloat(colorSpilts[1]));
				colorComponents.setBlue(Float.parseFloat(colorSpilts[2]));

				return colorComponents;
			}

		} else {

			// Any other string is split on ':'; three or more parts such as "0.2:0.4:0.6" set RGB
			// from the first three, fewer return the default, and a part that is not a float
			// throws NumberFormatException.
			String[] colorSpilts = colorString.split(":");

			if (colorSpilts.length >= 3) {

				colorComponents.setRed(Float.parseFloat(colorSpilts[0]));
				colorComponents.setGreen(Float.parseFloat(colorSpilts[1]));
				colorComponents.setBlue(Float.parseFloat(colorSpilts[2]));
			}
		}

		return colorComponents;
	}

	/**
	 * Alpha is dropped; the array order is red, green, blue, matching
	 * getGLColorComponentsFromFloat3.
	 */
	public float[] getFloat3FromColorComponents(GLColorComponents glColorComponents) {
		return new float[] { glColorComponents.getRed(), glColorComponents.getGreen(), glColorComponents.getBlue() };
	}

	public float[] getFloat4FromColorComponents(GLColorComponents glColorComponents) {
		return new float[] { glColorComponents.getRed(), glColorComponents.getGreen(), glColorComponents.getBlue(), glColorComponents.getAlpha() };
	}

	public GLColorComponents getGLColorComponentsDefault() {
		return GLColorComponents.color();
	}

	/**
	 * The array length picks the case: four or more take RGBA from the first four, exactly three
	 * take RGB with alpha 1.0, a single value becomes a gray ({0.5} gives 0.5, 0.5, 0.5, 1.0), and
	 * lengths 0 or 2 return the factory default untouched.
	 */
	public GLColorComponents getGLColorComponentsFromArray(float[] colorComponents) {

		GLColorComponents glColorComponents = GLColorComponents.color();

		if (colorComponents.length > 3) {

			glColorComponents.setRed(colorComponents[0]);
			glColorComponents.setGreen(colorComponents[1]);
			glColorComponents.setBlue(colorComponents[2]);
			glColorComponents.setAlpha(colorComponents[3]);

		} else if (colorComponents.length == 3) {

			glColorComponents.setRed(colorComponents[0]);
			glColorComponents.setGreen(colorComponents[1]);
			glColorComponents.setBlue(colorComponents[2]);
			glColorComponents.setAlpha(1.0f);

		} else if (colorComponents.length == 1) {

			glColorComponents.setRed(colorComponents[0]);
			glColorComponents.setGreen(colorComponents[0]);
			glColorComponents.setBlue(colorComponents[0]);
			glColorComponents.setAlpha(1.0f);
		}

		return glColorComponents;
	}

	/**
	 * Reads indexes 0 to 2 with no length check, so a shorter array throws
	 * ArrayIndexOutOfBoundsException; alpha keeps the factory value.
	 */
	public GLColorComponents getGLColorComponentsFromFloat3(float[] float3) {

		GLColorComponents glColorComponents = GLColorComponents.color();

        glColorComponents.setRed(float3[0]);
        glColorComponents.setGreen(float3[1]);
        glColorComponents.setBlue(float3[2]);

		return glColorComponents;
	}

	/**
	 * Needs at least four elements, read in red, green, blue, alpha order as written by
	 * getFloat4FromColorComponents.
	 */
	public GLColorComponents getGLColorComponentsFromFloat4(float[] float4) {

		GLColorComponents glColorComponents = GLColorComponents.color();

        glColorComponents.setRed(float4[0]);
        glColorComponents.setGreen(float4[1]);
        glColorComponents.setBlue(float4[2]);
        glColorComponents.setAlpha(float4[3]);

		return glColorComponents;
	}

	/**
	 * The hue is stretched over three bands 1.0 wide, and the fractional part h fades between two
	 * channels within each: red to green, green to blue, then blue to red. For hue 0.5, scaledHue
	 * is 1.5 and h is 0.5, giving green 0.5 and blue 0.5 while red keeps its factory value.
	 */
	public GLColorComponents getGLColorComponentsFromHueValue(double hue, float alpha) {

		GLColorComponents glColorComponents = GLColorComponents.color();

		double scaledHue = hue * 3;
		double h = scaledHue - Math.floor(scaledHue);

		// A negative hue also lands here: hue -0.1 gives scaledHue -0.3, floor -1 and h 0.7, so
		// red 0.3 and green 0.7.
		if (scaledHue < 1.0) {

            glColorComponents.setRed((float)(1.0 - h));
            glColorComponents.setGreen((float)h);

		} else if (scaledHue < 2.0) {

            glColorComponents.setGreen((float)(1.0 - h));
            glColorComponents.setBlue((float)h);

		} else if (scaledHue < 3.0) {

            glColorComponents.setBlue((float)(1.0 - h));
            glColorComponents.setRed((float)h);

		} else {

            // A hue of 1.0 or more reaches this branch and gives red 1 and green 0, with blue left
            // at its factory value.
            glColorComponents.setRed(1.0f);
            glColorComponents.setGreen(0.0f);
		}

		// Alpha comes from the argument on every path, unlike the RGB channels, which each branch
		// sets only in part.
		glColorComponents.setAlpha(alpha);

		return glColorComponents;
	}

	/********************************************************************************
	 * Functions
	 * - Make
	 ********************************************************************************/

	private GLColorComponents mGLColorComponents = GLColorComponents.color();
	private GLColorSplitOption mGLColorSplitOption = new GLColorSplitOption();

	/**
	 * Writes into the shared mGLColorComponents and returns that same object, so a later Make or
	 * set call on this GLUtilColor also changes any color already returned from here.
	 */
	public GLColorComponents getGLColorComponentsMake(float red, float green, float blue, float alpha) {
		setGLColorComponents(red, green, blue, alpha);
		return mGLColorComponents;
	}

	/**
	 * Only RGB are written; alpha keeps whatever the shared instance last held, which is the
	 * factory value until setGLColorComponents runs.
	 */
	public GLColorComponents getGLColorComponentsMakeRGB(float red, float green, float blue) {
		setGLColorComponentsRGB(red, green, blue);
		return mGLColorComponents;
	}

	/**
	 * Scales RGB by value into a new object and carries alpha over as it is; nothing is clamped,
	 * so blue 1.0 times 2 becomes 2.0, and the source object is left unchanged.
	 */
	public GLColorComponents getGLColorComponentsMultiply(GLColorComponents glColorComponents, double value) {

		GLColorComponents destinationGLColorComponents = GLColorComponents.color();

		destinationGLColorComponents.setRed((float)(glColorComponents.getRed() * value)); 
		destinationGLColorComponents.setGreen((float)(glColorComponents.getGreen() * value));
		destinationGLColorComponents.setBlue((float)(glColorComponents.getBlue() * value));
		destinationGLColorComponents.setAlpha(glColorComponents.getAlpha());

		return destinationGLColorComponents;
	}

	public GLColorComponents getGLColorComponentsWhite() {

		GLColorComponents glColorComponents = GLColorComponents.color();

        glColorComponents.setRed(1.0f);
        glColorComponents.setGreen(1.0f);
        glColorComponents.setBlue(1.0f);
        glColorComponents.setAlpha(1.0f);

		return glColorComponents;
	}

	public void setGLColorComponents(float red, float green, float blue, float alpha) {
		mGLColorComponents.setRed(red);
		mGLColorComponents.setGreen(green);
		mGLColorComponents.setBlue(blue);
		mGLColorComponents.setAlpha(alpha);
	}

	public void setGLColorComponentsRGB(float red, float green, float blue) {
		mGLColorComponents.setRed(red);
		mGLColorComponents.setGreen(green);
		mGLColorComponents.setBlue(blue);
	}

	/**
	 * Splits on '|', escaped because split takes a regular expression, and reads eleven numeric
	 * fields: primary RGBA, secondary RGBA, opacity, horizontal ratio, vertical ratio. Fewer
	 * fields throw ArrayIndexOutOfBoundsException, and fields past the eleventh are ignored.
	 */
	public GLColorSplitOption getGLColorSplitOptionFromString(String glColorSplitOptionString) {
		
		String[] optionsStrings = glColorSplitOptionString.split("\\|");

		GLColorSplitOption option = new GLColorSplitOption();

		option.mPrimaryColor.setRed(Float.parseFloat(optionsStrings[0]));
		option.mPrimaryColor.setGreen(Float.parseFloat(optionsStrings[1]));
		option.mPrimaryColor.setBlue(Float.parseFloat(optionsStrings[2]));
		option.mPrimaryColor.setAlpha(Float.parseFloat(optionsStrings[3]));

		option.mSecondaryColor.setRed(Float.parseFloat(optionsStrings[4]));
		option.mSecondaryColor.setGreen(Float.parseFloat(optionsStrings[5]));
		option.mSecondaryColor.setBlue(Float.parseFloat(optionsStrings[6]));
		option.mSecondaryColor.setAlpha(Float.parseFloat(optionsStrings[7]));

		option.setOpacity(Float.parseFloat(optionsStrings[8]));
		option.setHorizontalRatio(Float.parseFloat(optionsStrings[9]));
		option.setVerticalRatio(Float.parseFloat(optionsStrings[10]));

		return option;
	}

	public String getStringFromGLColorSplitOption(GLColorSplitOption option) {
		// Each value goes through %f under Locale.US, so 0.5 becomes "0.500000" with a '.' decimal
		// point that Float.parseFloat reads on any device locale; the fields are joined with '|'
		// in the same order getGLColorSplitOptionFromString parses them.
		return String.format(Locale.US, "%f", option.mPrimaryColor.getRed()) + "|" +
				String.format(Locale.US, "%f", option.mPrimaryColor.getGreen()) + "|" +
				String.format(Locale.US, "%f", option.mPrimaryColor.getBlue()) + "|" +
				String.format(Locale.US, "%f", option.mPrimaryColor.getAlpha()) + "|" +

				String.format(Locale.US, "%f", option.mSecondaryColor.getRed()) + "|" +
				String.format(Locale.US, "%f", option.mSecondaryColor.getGreen()) + "|" +
				String.format(Locale.US, "%f", option.mSecondaryColor.getBlue()) + "|" +
				String.format(Locale.US, "%f", option.mSecondaryColor.getAlpha()) + "|" +

				String.format(Locale.US, "%f", option.getOpacity()) + "|" +
				String.format(Locale.US, "%f", option.getHorizontalRatio()) + "|" +
				String.format(Locale.US, "%f", option.getVerticalRatio());
	}

	/**
	 * Being a non-static inner class, it can only be created with an enclosing GLUtilColor
	 * instance; the outer methods reach mPrimaryColor and mSecondaryColor directly because private
	 * members are visible inside the enclosing class.
	 */
	public class GLColorSplitOption {

		private GLColorComponents mPrimaryColor = GLColorComponents.color();
		private GLColorComponents mSecondaryColor = GLColorComponents.color();
		private float mHorizontalRatio;
		private float mVerticalRatio;
		private float mOpacity;

		public float getHorizontalRatio() {
			return mHorizontalRatio;
		}

		public float getOpacity() {
			return mOpacity;
		}

		public float getVerticalRatio() {
			return mVerticalRatio;
		}

		public void setHorizontalRatio(float mHorizontalRatio) {
			this.mHorizontalRatio = mHorizontalRatio;
		}

		public void setOpacity(float mOpacity) {
			this.mOpacity = mOpacity;
		}

		public void setVerticalRatio(float mVerticalRatio) {
			this.mVerticalRatio = mVerticalRatio;
		}
	}
}
