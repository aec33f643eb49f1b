/*
 * Builds one layout element from an XML DOM element by parsing its attributes (type, tag, slot
 * number, frame, rotation, masking path, image source, colours and flags) into fields, and fills
 * in a default for each attribute that is missing. The frame comes from "aframe", "frame" or
 * "center" plus "size", and it is divided by the parent's baseSize when the parent's coordType is
 * "absolute". The mask is built later by pathWithFrame, either as a named shape fitted to the
 * given frame or as an SVG asset loaded through SVGSmartParser and fitted into that rect. The copy
 * constructor duplicates another element, and sourceImage and sourceImageBitmap decode the
 * drawable resource whose name is in source.
 */
package com.privodex.Moldiv.layout.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.Moldiv.engine.ImageEngine;
import com.privodex.ag.geometry.AGSizeF;
import com.larvalabs.svgandroid.SVGSmartParser;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class MagazineElement {
    public enum Type {
        Slot,
        Image,
        Shape
    }
    
    public enum MaskingType {
        File,
        Shape
    }
    
    /**
     * Removes spaces, splits on '-' and maps the first part to a colour. For example,
     * "colorWithRGB-255-0-0" gives opaque red, and "colorWithWhite-0.5-1" uses part 1 as the grey
     * level and part 2 as alpha, both from 0 to 1, giving grey 127 with alpha 255. Unknown names
     * give Color.TRANSPARENT.
     */
    private static final int colorWithString(String string) {
        String[] elements = string.replaceAll(" ", "").split("-");
        
        if (elements[0].equalsIgnoreCase("white")) {
            return Color.WHITE;
        } else if (elements[0].equalsIgnoreCase("black")) {
            return Color.BLACK;
        } else if (elements[0].equalsIgnoreCase("red")) {
            return Color.RED;
        } else if (elements[0].equalsIgnoreCase("colorWithRGB")) {
            return Color.argb(255, Integer.valueOf(elements[1]), Integer.valueOf(elements[2]), Integer.valueOf(elements[3]));
        } else if (elements[0].equalsIgnoreCase("colorWithWhite")) {
            return Color.argb((int) (Float.valueOf(elements[2]) * 255), (int) (Float.valueOf(elements[1]) * 255), (int) (Float.valueOf(elements[1]) * 255), (int) (Float.valueOf(elements[1]) * 255));
        }
        
        return Color.TRANSPARENT;
    }

    /**
     * Matching ignores case, and every string except "file" maps to Shape.
     */
    private static final MaskingType maskingTypeWithString(String string) {
        if (string.equalsIgnoreCase("shape")) {
            return MaskingType.Shape;
        } else if (string.equalsIgnoreCase("file")) {
            return MaskingType.File;
        }
        
        return MaskingType.Shape;
    }

    private static final SVGSmartPath pathWithFileName(Context context, String filename) {
        return SVGSmartParser.makeSmartPath(context, filename);
    }

    /**
     * "rectangle" is the frame itself, and "oval" is a rounded path whose radius is max(width,
     * height), flattened afterwards. Any other name returns null, so pathWithFrame then returns
     * null too.
     */
    private static final SVGSmartPath pathWithShape(String shapeString, RectF frame) {
        if (shapeString.equalsIgnoreCase("rectangle")) {
            return new SVGSmartPath(frame);
        } else if (shapeString.equalsIgnoreCase("oval")) {
            SVGSmartPath oval = new SVGSmartPath(frame).createRoundedPathWithRadius(Math.max(frame.width(), frame.height()));
            oval.flatten(false);
            
            return oval;
        }
        
        return null;
    }

    /**
     * Braces and spaces are stripped and the rest is split on commas, so "{10, 20}" gives (10,
     * 20). Fewer than two numbers throws ArrayIndexOutOfBoundsException, and a non-numeric part
     * throws NumberFormatException.
     */
    private static final PointF stringToPointF(String string) {
        String[] tmpElements = string.replace('{', ' ').replace('}', ' ').replaceAll(" ", "").split(",");
        
        float x = Float.valueOf(tmpElements[0]);
        float y = Float.valueOf(tmpElements[1]);
        
        return new PointF(x, y);
    }

    /**
     * The input is origin plus size, not two corners. For example, "{10,20,30,40}" becomes
     * RectF(10, 20, 40, 60).
     */
    private static final RectF stringToRectF(String string) {
        String[] tmpElements = string.replace('{', ' ').replace('}', ' ').replaceAll(" ", "").split(",");
        
        float x = Float.valueOf(tmpElements[0]);
        float y = Float.valueOf(tmpElements[1]);
        float width = Float.valueOf(tmpElements[2]);
        float height = Float.valueOf(tmpElements[3]);
        
        return new RectF(x, y, x + width, y + height);
    }

    /**
     * Parses "{width,height}" with the same stripping rules as stringToPointF.
     */
    private static final AGSizeF stringToSize(String string) {
        String[] tmpElements = string.replace('{', ' ').replace('}', ' ').replaceAll(" ", "").split(",");
        
        float width = Float.valueOf(tmpElements[0]);
        float height = Float.valueOf(tmpElements[1]);
        
        return new AGSizeF(width, height);
    }

    /**
     * Matching ignores case, and an unrecognised or empty type falls back to Slot.
     */
    private static final MagazineElement.Type stringToType(String string) {
        if (string.equalsIgnoreCase("Slot")) {
            return MagazineElement.Type.Slot;
        } else if (string.equalsIgnoreCase("Shape")) {
            return MagazineElement.Type.Shape;
        } else if (string.equalsIgnoreCase("Image")) {
            return MagazineElement.Type.Image;
        }
        
        return MagazineElement.Type.Slot;
    }

    private Type type;
    /**
     * 0 when the "tag" attribute is absent.
     */
    private int tag;
    /**
     * -1 when the "slotNumber" attribute is absent.
     */
    private int slotNumber;
    
    private RectF frame;
    private float degree;
    
    private int backgroundColor;

    /**
     * Colour used for this element when zoomed in. The default depends on type, and only Slot
     * defaults to white.
     */
    private int bgColorForZoomIn;
    public int getBGColorForZoomIn() {
		return bgColorForZoomIn;
	}

	private boolean drawBackground;
    private boolean animateAppear;
    
    private boolean isViewMade;
    public boolean isViewMade() {
		return isViewMade;
	}

	public void setIsViewMade(boolean newValue) {
		isViewMade = newValue;
	}

	public int getTag() {
		return tag;
	}

	/**
	 * Both pixel-correction flags default to true when their attributes are absent.
	 */
	private boolean useViewPXCorrection;
    private boolean useSavePXCorrection;
    
    private MaskingType maskingType;
    /**
     * Holds either a shape name such as "rectangle" or an asset path "magazine_path/<name>.svg",
     * depending on maskingType.
     */
    private String maskingPathSource;
    /**
     * Set only by pathWithFrame for File masking, and it holds the loaded SVG before it is fitted
     * to any frame.
     */
    private SVGSmartPath maskingPath;

    private String source;

    /**
     * DOM getAttribute returns "" for an absent attribute, which is why every field is tested
     * against "". The parent node is cast to Element, so this element must sit under an element
     * parent.
     */
    public MagazineElement(Element element) {
        type = stringToType(element.getAttribute("type"));
        
        String tag_str = element.getAttribute("tag");
        
        if (!tag_str.equalsIgnoreCase("")) {
            tag = Integer.valueOf(tag_str);
        } else {
            tag = 0;
        }
        
        String slotNumber_str = element.getAttribute("slotNumber");
        if (!slotNumber_str.equalsIgnoreCase("")) {
            slotNumber = Integer.valueOf(slotNumber_str);
        } else {
            slotNumber = -1;
        }
        
        Element parentElement = (Element) element.getParentNode();
        
        String coordType = parentElement.getAttribute("coordType");
        
        String frame_str = element.getAttribute("frame");
        String aframe_str = element.getAttribute("aframe");
        
        RectF tempFrame = null;
        
        // Precedence is aframe, then frame, then center plus size, and finally the unit rect
        // (0,0,1,1) when none is given.
        if (!aframe_str.equalsIgnoreCase("")) {
            tempFrame = stringToRectF(aframe_str);
        } else if (!frame_str.equalsIgnoreCase("")) {
            tempFrame = stringToRectF(frame_str);
        } else {
            String centerString = element.getAttribute("center");
            String sizeString = element.getAttribute("size");
            
            if (!centerString.equalsIgnoreCase("") && !sizeString.equalsIgnoreCase("")) {
                PointF center = stringToPointF(centerString);
                AGSizeF size = stringToSize(sizeString);
                
                // Centres the size on the point. For example, center {50,50} with size {20,10}
                // gives RectF(40, 45, 60, 55).
                float x = center.x - (size.width / 2);
                float y = center.y - (size.height / 2);
                
                tempFrame = new RectF(x, y, x + size.width, y + size.height);
            } else {
                tempFrame = new RectF(0, 0, 1, 1);
            }
        }

        // Absolute coordinates are divided by the parent's baseSize to give fractions. For
        // example, (40,45,60,55) with baseSize {200,100} becomes (0.2, 0.45, 0.3, 0.55). A missing
        // baseSize makes stringToSize throw. Any other coordType keeps the frame unchanged.
        if (coordType.equalsIgnoreCase("absolute")) {
            String baseSize_str = parentElement.getAttribute("baseSize");
            
            AGSizeF baseSize = stringToSize(baseSize_str);
            
            float width = baseSize.width;
            float height = baseSize.height;
            
            frame = new RectF((tempFrame.left / width), (tempFrame.top / height), (tempFrame.right / width), (tempFrame.bottom / height));
        } else {
            frame = tempFrame;
        }
        
        String degree_str = element.getAttribute("degree");
        
        if (!degree_str.equalsIgnoreCase("")) {
            degree = Float.valueOf(degree_str);
        } else {
            degree = 0;
        }
        
        String path_str = element.getAttribute("path");
        
        ArrayList<String> pathStringArray = new ArrayList<String>();
        
        // "file-heart" gives File masking with "magazine_path/heart.svg". Only the first two
        // dash-separated parts are read, and a value without a dash throws at temp_array[1]. An
        // absent attribute means a rectangle shape.
        if (!path_str.equalsIgnoreCase("")) {
            String[] temp_array = path_str.replaceAll(" ", "").split("-");
            
            pathStringArray.add(temp_array[0]);
            pathStringArray.add(temp_array[1]);
        } else {
            pathStringArray.add("shape");
            pathStringArray.add("rectangle");
        }
        
        maskingType = maskingTypeWithString(pathStringArray.get(0));
        
        if (maskingType == MaskingType.File) {
            StringBuilder sb = new StringBuilder(pathStringArray.get(1));
            maskingPathSource = sb.insert(0, "magazine_path/").append(".svg").toString();
        } else {
            maskingPathSource = pathStringArray.get(1);
        }
        
        String source_str = element.getAttribute("source");
        
        // source stays null when the attribute is absent, and sourceImage checks for that null.
        if (!source_str.equalsIgnoreCase("")) {
            source = source_str;
        }
        
        String backgroundColor_str = element.getAttribute("backgroundColor");
        
        if (!backgroundColor_str.equalsIgnoreCase("")) {
            backgroundColor = colorWithString(backgroundColor_str);
        } else {
            // Only Shape elements get an opaque white background by default.
            switch (type) {
                case Slot:
                    backgroundColor = Color.TRANSPARENT;
                    break;
                case Shape:
                    backgroundColor = Color.WHITE;
                    break;
                case Image:
                    backgroundColor = Color.TRANSPARENT;
                    break;
                default:
                    break;
            }
        }

        String bgcolor_str = element.getAttribute("bgColorForZoomIn");
        
        if (!bgcolor_str.equalsIgnoreCase("")) {
            bgColorForZoomIn = colorWithString(bgcolor_str);
        } else {
            switch (type) {
                case Slot:
                    bgColorForZoomIn = Color.WHITE;
                    break;
                case Shape:
                    bgColorForZoomIn = Color.TRANSPARENT;
                    break;
                case Image:
                    bgColorForZoomIn = Color.TRANSPARENT;
                    break;
                    default:
                    break;
            }
        }
        
        String drawBackground_str = element.getAttribute("drawBackground");
        // Boolean.valueOf yields true only for "true", ignoring case, so any other non-empty text
        // means false.
        if (!drawBackground_str.equalsIgnoreCase("")) {
            drawBackground = Boolean.valueOf(drawBackground_str);
        } else {
            drawBackground = false;
        }
        
        String animateAppear_str = element.getAttribute("animateAppear");
        if (!animateAppear_str.equalsIgnoreCase("")) {
            animateAppear = Boolean.valueOf(animateAppear_str);
        } else {
            animateAppear = true;
        }
        
        String useViewPXCorrection_str = element.getAttribute("useViewPXCorrection");
        if (!useViewPXCorrection_str.equalsIgnoreCase("")) {
            useViewPXCorrection = Boolean.valueOf(useViewPXCorrection_str);
        } else {
            useViewPXCorrection = true;
        }
        
        String useSavePXCorrection_str = element.getAttribute("useSavePXCorrection");
        if (!useSavePXCorrection_str.equalsIgnoreCase("")) {
            useSavePXCorrection = Boolean.valueOf(useSavePXCorrection_str);
        } else {
            useSavePXCorrection = true;
        }
    }
    
    /**
     * Strings and the masking path are rebuilt, but frame is the same RectF object as in the
     * source element, so changing one element's frame in place changes the other's.
     */
    public MagazineElement(MagazineElement element) {
        type = element.getType();
        tag = element.getTag();
        slotNumber = element.getSlotNumber();
        isViewMade = element.isViewMade();
        frame = element.getFrame();
        degree = element.getDegree();
        maskingType = element.getMaskingType();
        if (element.getMaskingPathSource()!=null) maskingPathSource = new String(element.getMaskingPathSource());
        if (element.getMaskingPath()!=null) maskingPath = new SVGSmartPath(element.getMaskingPath());
        if (element.getSource()!=null) source = new String(element.getSource());
        backgroundColor = element.getBackgroundColor();
        bgColorForZoomIn = element.getBGColorForZoomIn();
        drawBackground = element.isDrawBackground();
        animateAppear = element.isAnimateAppear();
        useViewPXCorrection = element.useViewPXCorrection();
        useSavePXCorrection = element.useSavePXCorrection();
    }

    public float getDegree() {
        return degree;
    }

    public RectF getFrame() {
        return frame;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isDrawBackground() {
        return drawBackground;
    }

    public MaskingType getMaskingType() {
        return maskingType;
    }

    public String getMaskingPathSource() {
        return maskingPathSource;
    }

    /**
     * Shape masks are built fresh for the given frame on each call. For File masks, every call
     * reloads the SVG into maskingPath, removes relative points and flattens it, then fits a new
     * SVGSmartPath built from it into frame, leaving the stored path in its loaded form.
     */
    public SVGSmartPath pathWithFrame(Context context, RectF frame) {
        if (this.maskingType == MaskingType.Shape) {
            return pathWithShape(maskingPathSource, frame);
        } else if (this.maskingType == MaskingType.File) {
            if (this.maskingPathSource != null) {
                this.maskingPath = pathWithFileName(context, this.maskingPathSource);
                this.maskingPath.removeRelativePoint();
                this.maskingPath.flatten(false);
            }
            
            return new SVGSmartPath(this.maskingPath).fillInRect(frame);
        }
        
        return null;
    }
    
    public SVGSmartPath getMaskingPath() {
        return maskingPath;
    }

    public String getSource() {
        return source;
    }

    /**
     * Looks the drawable up by name, decodes it with inScaled off so no density scaling applies,
     * and halves it through ImageEngine.resizeByRatio. It then recycles the full-size bitmap, so
     * only the halved copy remains usable.
     */
    public Drawable sourceImage(Context context) {
        if (source == null) {
            return null;
        }
        
        int imageResource = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
        
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = false;
        
        Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(), imageResource, opt);
        Bitmap bitmap = ImageEngine.resizeByRatio(srcBitmap, 0.5f);
        srcBitmap.recycle();
        
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public Bitmap sourceImageBitmap(Context context) {
        return sourceImageBitmap(context, false);
    }

    /**
     * Decodes the same named drawable with inScaled off, and unlike sourceImage it returns the
     * full-size bitmap without halving.
     */
    public Bitmap sourceImageBitmap(Context context, boolean flipHorizontal) {
        int imageResource = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
        
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = false;
        
        return BitmapFactory.decodeResource(context.getResources(), imageResource, opt);
    }

    public Type getType() {
        return type;
    }

    public boolean useViewPXCorrection() {
        return useViewPXCorrection;
    }

    public boolean useSavePXCorrection() {
        return useSavePXCorrection;
    }

	public int getSlotNumber() {
		return slotNumber;
	}

	public boolean isAnimateAppear() {
		return animateAppear;
	}

	/**
	 * Overwrites the value parsed from "slotNumber", including the -1 default.
	 */
	public void setSlotNumber(int slotNumber) {
		this.slotNumber = slotNumber;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}
