/*
 * Describes one piece of a layout, parsed from XML attribute strings: a photo slot, a shape, a
 * decorative image or a glass piece. It holds a frame in layout units, an optional SVG file name
 * under LayoutSetting.elementAssetPath, a background colour and a map of extra options.
 * getDrawPath turns it into an Android Path, built either from the frame rectangle or from the SVG
 * asset, and the ratio overload maps that path into view coordinates. The copy constructor, which
 * clone uses, gives the copy its own frame object and its own options map.
 */
package com.privodex.function.layout;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.util.AssetUtil;
import com.privodex.util.ParseUtil;
import com.larvalabs.svgandroid.SVGJBParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class LayoutElement implements Cloneable {

    private static String TAG = LayoutElement.class.getSimpleName();

    // 타입
    public enum Type {
        NONE,
        SLOT,   // 기본 사진 슬롯
        SHAPE,  // 도형
        IMAGE,  // 이미지 (장식)
        GLASS;  // 유리 (장식)

        // from
        public static Type fromString(String typeString) {
            if (typeString.equals("slot")) {
                return SLOT;
            } else if (typeString.equals("shape")) {
                return SHAPE;
            } else if (typeString.equals("image")) {
                return IMAGE;
            } else if (typeString.equals("glass")) {
                return GLASS;
            }

            return NONE;
        }

        // as
        public String asString() {
            if (this == SLOT) {
                return "slot";
            } else if (this == SHAPE) {
                return "shape";
            } else if (this == IMAGE) {
                return "image";
            } else if (this == GLASS) {
                return "glass";
            }

            return "none";
        }
    }

    /** 태그 번호 (슬롯 전용) */
    public int tag;

    /** 디자인 엘리먼트 타입 */
    public Type type;

    /** 프레임 (슬롯 경로) */
    public AGRectF frame;

    /** 경로 */
    public String pathFileName;

    /** 사용할 PATH 유무 */
    public boolean usePathFile;

    /** 사진 가장자리 이덱스2용 마스크 */
    public boolean useTransparentMask;

    /** 소스 */
    public String source;

    /** 색상 */
    public int backgroundColor;

    /**
     * Keys appear only when the matching attribute was present, so a missing key can be told apart
     * from an explicit false. The parsing constructor stores Boolean values for the three flags
     * and a Float for "strength".
     */
    private Map<String, Object> options = new HashMap<>();

    /**
     * The frame values are copied into a new AGRectF, so moving the copy's frame does not move the
     * source's frame.
     */
    public LayoutElement(LayoutElement layoutElement) {
        type = layoutElement.type;
        tag = layoutElement.tag;
        frame = new AGRectF();
        frame.set(layoutElement.frame);
        pathFileName = layoutElement.pathFileName;
        usePathFile = layoutElement.usePathFile;
        useTransparentMask = layoutElement.useTransparentMask;
        source = layoutElement.source;
        backgroundColor = layoutElement.backgroundColor;

        // The entries are copied into this element's own map, so a later put on either map does
        // not show up in the other.
        options.putAll(layoutElement.getOptions());
    }

    // Generator
    public LayoutElement(Map<String, String> parseMap) {
        // The "type" attribute is required, because Type.fromString calls equals on the value.
        type = Type.fromString(parseMap.get("type"));

        if (parseMap.containsKey("frame")) {
            frame = AGRectF.fromString(parseMap.get("frame"));
        }

        if (parseMap.containsKey("source")) {
            source = parseMap.get("source");
        }

        // Any "path" value that contains "file" turns on SVG drawing. Every "file-" is removed to
        // form the name, so "file-heart" becomes "heart", which resolves to
        // elementAssetPath/heart.svg.
        if (parseMap.containsKey("path") && parseMap.get("path").contains("file")) {
            usePathFile = true;
            pathFileName = parseMap.get("path").replace("file-", "");
        }

        if (parseMap.containsKey("transparentMask")) {
            // Only the exact string "1" turns the mask on.
            useTransparentMask = parseMap.get("transparentMask").equals("1") ? true : false;
        }

        if (parseMap.containsKey("backgroundColor")) {
            backgroundColor = ParseUtil.getColor(parseMap.get("backgroundColor"));
        } else {
            // An alpha of 0 makes the default background fully transparent.
            backgroundColor = Color.argb(0, 0, 0, 0);
        }

        if (parseMap.containsKey("useViewPXCorrection")) {
            // Boolean.parseBoolean is true only for "true", in any case. Every other value is
            // stored as false.
            options.put("useViewPXCorrection", Boolean.parseBoolean(parseMap.get("useViewPXCorrection")));
        }

        if (parseMap.containsKey("useSavePXCorrection")) {
            options.put("useSavePXCorrection", Boolean.parseBoolean(parseMap.get("useSavePXCorrection")));
        }

        if (parseMap.containsKey("animateAppear")) {
            options.put("animateAppear", Boolean.parseBoolean(parseMap.get("animateAppear")));
        }

        if (parseMap.containsKey("strength")) {
            // A value that is not numeric throws NumberFormatException out of the constructor.
            options.put("strength", Float.parseFloat(parseMap.get("strength")));
        }
    }

    @Override
    public LayoutElement clone() {
        // Uses the copy constructor instead of Object.clone, so the Cloneable contract never
        // throws CloneNotSupportedException here.
        return new LayoutElement(this);
    }

    // 그리기 Path
    public Path getDrawPath() {
        // The rectangle stays in unscaled layout units, and frame must have been set by a "frame"
        // attribute or copied.
        if (usePathFile == false) {
            Path rectPath = new Path();
            rectPath.addRect(frame.toRectF(), Path.Direction.CW);

            return rectPath;
        } else {
            try {
                // The stream is closed in finally even when parsing fails. Any failure, including
                // a missing asset, returns null, so callers must handle a null Path.
                InputStream svgStream = AssetUtil.open(getSVGPath());

                try {
                    return SVGJBParser.getPathFromInputStream(svgStream);
                } finally {
                    svgStream.close();
                }
            } catch (Exception excp) {
                return null;
            }
        }
    }

    // 그리기 Path
    public Path getDrawPath(AGSizeF ratio) {
        if (usePathFile == false) {
            Path rectPath = new Path();
            rectPath.addRect(getFrame(ratio).toRectF(), Path.Direction.CW);

            return rectPath;
        } else {
            try {
                InputStream svgStream = AssetUtil.open(getSVGPath());
                Path svgPath;
                try {
                    svgPath = SVGJBParser.getPathFromInputStream(svgStream);
                } finally {
                    svgStream.close();
                }

                // Moves the path's bounding box corner to the origin, scales it by ratio, then
                // places it at the scaled frame origin. For example, with bounds starting at
                // (10,5), a ratio of 2 x 3 and a frame origin of (4,6), the point (20,5) becomes
                // (10,0), then (20,0), then (28,18). The SVG's own extent is scaled but not fitted
                // to the frame size.
                if (svgPath != null) {
                    RectF pathRect = new RectF();
                    svgPath.computeBounds(pathRect, true);

                    Matrix transformMatrix = new Matrix();

                    // PATH 영역을 재설정
                    transformMatrix.postTranslate(-pathRect.left, -pathRect.top);

                    // PATH 영역을 해당 뷰에 대한 배율로 설정
                    transformMatrix.postScale(ratio.width, ratio.height);

                    // PATH 영역을 해당 뷰 영역으로 설정
                    transformMatrix.postTranslate(frame.origin.x * ratio.width, frame.origin.y * ratio.height);

                    svgPath.transform(transformMatrix);
                }

                return svgPath;
            } catch (Exception excp) {
                // Unlike the overload without a ratio, this one prints the stack trace before
                // returning null.
                excp.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Scales each part of the frame separately. For example, a frame of (10,20,100,50) with a
     * ratio of 0.5 x 2 becomes (5,40,50,100).
     */
    public AGRectF getFrame(AGSizeF ratio) {
        return new AGRectF(
                frame.origin.x * ratio.width,
                frame.origin.y * ratio.height,
                frame.size.width * ratio.width,
                frame.size.height * ratio.height
        );
    }

    /**
     * Returns the live map, so puts made by callers change this element.
     */
    public Map<String, Object> getOptions() {
        return options;
    }

    /**
     * With the default elementAssetPath, the name "heart" gives
     * "layout/magazine/resource/heart.svg".
     */
    public String getSVGPath() {
        return LayoutSetting.elementAssetPath + "/" + pathFileName + ".svg";
    }

    /**
     * The extension is given without its dot, for example "png".
     */
    public String getSourcePath(String extention) {
        return LayoutSetting.elementAssetPath + "/" + source + "." + extention;
    }

}
