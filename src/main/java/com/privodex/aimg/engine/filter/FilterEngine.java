/*
 * Applies a named filter to an image by looking it up in each map of the registered
 * FilterEngineData and running that filter's processes one after another, each on the previous
 * result. Each process name selects an ImageEngine operation in createApplied. Intermediate images
 * are released as the chain advances, and the caller always receives an image distinct from the
 * source: either the last result or a copy.
 */
package com.privodex.aimg.engine.filter;

import android.graphics.Bitmap;
import android.util.Log;

import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.aimg.engine.model.BlendMode;
import com.privodex.aimg.engine.model.TextureMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FilterEngine {
	private final static String TAG = "FilterEngine";

	@SuppressWarnings("unused")
	private static Image createAppliedOld(Image imageSource, FilterProcessData process) {

		String processName							= process.getProcessName();
		
		Log.e(TAG, "PROCESS NAME:" + processName);
		
		if (processName.equalsIgnoreCase("Auto") ||
				processName.equalsIgnoreCase("Histogram") ||
				processName.equalsIgnoreCase("Brightness") ||
				processName.equalsIgnoreCase("Contrast") ||
				processName.equalsIgnoreCase("Curve") ||
				processName.equalsIgnoreCase("HighlightShadow") ||
				processName.equalsIgnoreCase("WhiteBalance") ||
				processName.equalsIgnoreCase("Tint") ||
				processName.equalsIgnoreCase("TempTint") ||
				processName.equalsIgnoreCase("SelectiveColor") ||
				processName.equalsIgnoreCase("Hue") ||
				processName.equalsIgnoreCase("Saturation") ||
				processName.equalsIgnoreCase("SaturationCore") ||
				processName.equalsIgnoreCase("HueSaturation") ||
				processName.equalsIgnoreCase("HueSaturationVibrance") ||
				processName.equalsIgnoreCase("Fade") ||
				processName.equalsIgnoreCase("HDR") ||
				processName.equalsIgnoreCase("HighPass") ||
				processName.equalsIgnoreCase("Sharpen") ||
				processName.equalsIgnoreCase("Clarity") ||
				processName.equalsIgnoreCase("Blur") ||
				processName.equalsIgnoreCase("Focus") ||
				processName.equalsIgnoreCase("Miniature") ||
				processName.equalsIgnoreCase("VerticalBlur") ||
				processName.equalsIgnoreCase("BilateralBlur") ||
				processName.equalsIgnoreCase("Makeup") ||
				processName.equalsIgnoreCase("Exclusion") ||
				processName.equalsIgnoreCase("Overlay") ||
				processName.equalsIgnoreCase("SoftLight") ||
				processName.equalsIgnoreCase("Screen") ||
				processName.equalsIgnoreCase("Difference") ||
				processName.equalsIgnoreCase("Texture") ||
				processName.equalsIgnoreCase("NeoTextureScreenFill") ||
				processName.equalsIgnoreCase("NeoTextureScreenAspectFit") ||
				processName.equalsIgnoreCase("NeoTextureFill") ||
				processName.equalsIgnoreCase("NeoTextureAspectFit") ||
				processName.equalsIgnoreCase("Sketch") ||
				processName.equalsIgnoreCase("ColorPencil") ||
				processName.equalsIgnoreCase("Grayscale") ||
				processName.equalsIgnoreCase("GrayscaleWithAlpha") ||
				processName.equalsIgnoreCase("Shocking") ||
				processName.equalsIgnoreCase("Flaming") ||
				processName.equalsIgnoreCase("PurpleCow") ||
				processName.equalsIgnoreCase("OverlayImageSelf") ||
				processName.equalsIgnoreCase("Sepia") ||
				processName.equalsIgnoreCase("Vignette") ||
				processName.equalsIgnoreCase("Vignetting") ||
				processName.equalsIgnoreCase("NeoVignetting") ||
				processName.equalsIgnoreCase("ChannelSwap") ||
				processName.equalsIgnoreCase("Bokeh") ||
				processName.equalsIgnoreCase("HSL") ||
				processName.equalsIgnoreCase("Vibrance") ||
				processName.equalsIgnoreCase("LUT") ||
				processName.equalsIgnoreCase("SelfBlend") ||
				processName.equalsIgnoreCase("AutoEnhance") ||
				processName.equalsIgnoreCase("Crop") ||
				processName.equalsIgnoreCase("Rotate") ||
				processName.equalsIgnoreCase("Flip") ||
				processName.equalsIgnoreCase("Straighten")
			) {
		}
		return null;
	}

	/**
	 * Maps one process to an ImageEngine call by case-insensitive name and returns the new image,
	 * or null when the name is not handled here or the needed value is absent; a null result
	 * leaves the chain in createFiltered unchanged.
	 */
	private static Image createApplied(Image imageSource, AGSize targetSize, FilterProcessData process) {
		
		String processName									= process.getProcessName();
		
		Log.e(TAG, "PROCESS NAME:" + processName);
		
		// lookup
		if (processName.equalsIgnoreCase("LUT")) {
			// A LUT process whose string value is null falls through to the final return null and
			// is skipped.
			if (process.getStringValue() != null) {
				return ImageEngine.createLookup(imageSource, process.getStringValue());
			}
		} else if (processName.equalsIgnoreCase("Sketch")) {
			return ImageEngine.createSketch(imageSource);
		} else if (processName.equalsIgnoreCase("ColorPencil")) {
			return ImageEngine.createColorPencil(imageSource);
		} else if (processName.equalsIgnoreCase("Grayscale")) {
			return ImageEngine.createGrayScale(imageSource, 1.f);
		} else if (processName.equalsIgnoreCase("Histogram")) {
			// The value attribute must hold three colon-separated integers: "10:200:128" passes
			// 10, 200 and 128. Fewer parts throw ArrayIndexOutOfBoundsException, and non-numeric
			// parts throw NumberFormatException.
			String[] strList								= process.getValueStringArray("value");
			return ImageEngine.createLevelWithValues(imageSource, Integer.parseInt(strList[0]), Integer.parseInt(strList[1]), Integer.parseInt(strList[2]));
		} else if (processName.equalsIgnoreCase("NeoTextureFill") || processName.equalsIgnoreCase("NeoTextureAspectFit")) {
			// value names the texture asset, value2 the blend mode and value3 the opacity in
			// percent; any of them may be null when the attribute is absent.
			String textureName								= process.getValueString("value");
			String blendmoode								= process.getValueString("value2");
			String opacityString							= process.getValueString("value3");
			
			Bitmap textureBitmap							= null;
			
			BlendMode blendMode								= BlendMode.SCREEN;
			
			// Check small image the minimum size
			if (imageSource.getWidth() < 300 && imageSource.getHeight() < 300) {
				try {
					textureBitmap							= BitmapLoader.getBitmapFromAsset("texture", textureName + "s.jpg");
				} catch (IOException e) {}
			}
			
			// Covers both a large image and a small image whose "s.jpg" asset failed to load; a
			// failure here also leaves textureBitmap null.
			if (textureBitmap == null) {
				try {
					textureBitmap							= BitmapLoader.getBitmapFromAsset("texture", textureName + ".jpg");
				} catch (IOException e) {}
			}

			// FILL is the default and is kept unless the name is NeoTextureAspectFit.
			TextureMode textureMode							= TextureMode.FILL;
			
			if (processName.equalsIgnoreCase("NeoTextureFill")) {
				textureMode									= TextureMode.FILL;
			} else if (processName.equalsIgnoreCase("NeoTextureAspectFit")) {
				textureMode									= TextureMode.ASPECT_FIT;
			}
			
			// Without value2 the blend is SCREEN; value3 "50" gives opacity 50 / 100 = 0.5, and
			// without it opacity is 1.
			return ImageEngine.createTextured(imageSource, targetSize, textureBitmap,
					(blendmoode != null) ? BlendMode.fromString(blendmoode) : blendMode, textureMode,
					1.f, (opacityString != null) ? Integer.valueOf(opacityString) / 100.f : 1.f);
		}

		// Reached for every unhandled process name and for a LUT without a value.
		return null;
	}

	/**
	 * Uses the source image's own size as the target size.
	 */
	public static Image createFiltered(Image imageSource, String fileName) {
		return createFiltered(imageSource, imageSource.getSize(), fileName);
	}

	/**
	 * Returns the image produced by the last process that succeeded; when no engine data is
	 * registered or no process produced an image, returns a copy of the source.
	 */
	public static Image createFiltered(Image imageSource, AGSize targetSize, String fileName) {

		FilterEngineData engineData					= FilterEngineData.getEngineData();
		
		if (engineData != null) {
			
			Image returnImage							= null;
			
			Image currentImage							= imageSource;
			
			ArrayList<Filter> filters					= new ArrayList<Filter>();
			
			// Takes one entry per map under fileName, so a name present in several maps yields
			// several filters applied in map order, and a missing name adds null.
			for (int i = 0; i < engineData.filterMapList.size(); i++) {
				HashMap<String, Filter> map				= engineData.filterMapList.get(i);
				filters.add(map.get(fileName));
			}

			// Null entries and filters without a process list are skipped, so an unknown name
			// simply applies nothing.
			for (Filter filter : filters) {
				if (filter != null && filter.getProcessList() != null) {
					for (FilterProcessData process : filter.getProcessList()) {
						// Each process receives the previous result, so the order of processes
						// within and across filters decides the output.
						Image createdImage				= createApplied(currentImage, targetSize, process);
						if (createdImage != null) {
							// The source belongs to the caller and is never released; only images
							// created inside this loop are freed once replaced.
							if (currentImage != imageSource) {
								// 이미지 메모리 해제
								currentImage.release();
							}
							currentImage				= createdImage;
							returnImage					= currentImage;
						}
					}
				}
			}
			
			if (returnImage != null) {
				return returnImage;
			}
		}
		
		// Copying means the caller gets a new image here as well, matching the path where
		// processes ran.
		return imageSource.copy();
	}

}
