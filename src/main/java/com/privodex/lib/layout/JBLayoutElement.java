/*
 * Describes one element of a layout (slot, shape, image or glass), built from XML attribute
 * strings, with a frame in relative units and an optional SVG outline file. getFrame and
 * getDrawPath(imageSize) multiply that frame by a pixel size to produce a rectangle or a moved and
 * scaled SVG path. Extra flags for pixel correction, appear animation and strength go into an
 * options map keyed by attribute name. The copy constructor, which clone uses, gives the copy its
 * own frame object and its own options map holding the same values.
 */
package com.privodex.lib.layout;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.privodex.lib.others.geometry.JBRect;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.lib.others.util.JBParseUtil;
import com.larvalabs.svgandroid.SVGJBParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class JBLayoutElement implements Cloneable {

    private static String TAG = "JBLayoutElement";

    public enum Type {
        NONE, SLOT, SHAPE, IMAGE, GLASS;

        public static Type fromString(String string) {
            if (string.equals("slot")) {
                return SLOT;
            } else if (string.equals("shape")) {
                return SHAPE;
            } else if (string.equals("image")) {
                return IMAGE;
            } else if (string.equals("glass")) {
                return GLASS;
            } else {
                return NONE;
            }
        }

        public String asString() {
            if (this == SLOT) {
                return "slot";
            } else if (this == SHAPE) {
                return "shape";
            } else if (this == IMAGE) {
                return "image";
            } else if (this == GLASS) {
                return "glass";
            } else {
                return "none";
            }
        }
    }

    public Type type;
    public int tag;
    public JBRect<Float> frame;
    public String pathFileName;
    public boolean usePathFile;
    public boolean useTransparentMask;
    public String source;
    public int backgroundColor;

    /**
     * Holds Boolean values for the two correction keys and animateAppear, and a Float for
     * strength, so readers must cast by key.
     */
    private Map<String, Object> options = new HashMap<>();

    public JBLayoutElement(JBLayoutElement element) {
        this.type = element.type;
        this.tag = element.tag;
        this.frame = new JBRect<Float>();
        // A fresh JBRect keeps the copy's frame from being shared with the source element.
        this.frame.set(element.frame);
        this.pathFileName = element.pathFileName;
        this.usePathFile = element.usePathFile;
        this.useTransparentMask = element.useTransparentMask;
        this.source = element.source;
        this.backgroundColor = element.backgroundColor;
        // Entries are copied into a new map, but the Boolean and Float values themselves are
        // shared.
        this.options.putAll(element.getOptions());
    }

    public JBLayoutElement clone() {
        return new JBLayoutElement(this);
    }

    public JBLayoutElement(Map<String, String> infoMap) {
        this.type = Type.fromString(infoMap.get("type"));

        // Without a "frame" key the frame stays null, yet getFrame and the rectangle branch of
        // getDrawPath read it, so those calls need a frame.
        if (infoMap.containsKey("frame")) {
            frame = JBRect.getFloatRect(infoMap.get("frame"));
        }

        if (infoMap.containsKey("source")) {
            source = infoMap.get("source");
        }

        if (infoMap.containsKey("path")) {
            String path = infoMap.get("path");
            // Any path value containing "file" switches to an SVG outline, with the "file-" prefix
            // stripped: "file-heart" gives pathFileName "heart" and getSVGPath ends in
            // "/heart.svg". Other path values leave usePathFile false, so a rectangle is drawn.
            if (path.contains("file")) {
                usePathFile = true;
                pathFileName = infoMap.get("path").replace("file-", "");
            }
        }

        if (infoMap.containsKey("transparentMask")) {
            // Only the exact string "1" turns the mask on.
            useTransparentMask = infoMap.get("transparentMask").equals("1");
        }

        if (infoMap.containsKey("backgroundColor")) {
            backgroundColor = JBParseUtil.getColor(infoMap.get("backgroundColor"));
        } else {
            // Default background is fully transparent.
            backgroundColor = Color.argb(0, 0, 0, 0);
        }

        if (infoMap.containsKey("useViewPXCorrection")) {
            // Boolean.parseBoolean is true only for "true" in any letter case, so "1" stores
            // false.
            options.put("useViewPXCorrection", Boolean.parseBoolean(infoMap.get("useViewPXCorrection")));
        }

        if (infoMap.containsKey("useSavePXCorrection")) {
            options.put("useSavePXCorrection", Boolean.parseBoolean(infoMap.get("useSavePXCorrection")));
        }

        if (infoMap.containsKey("animateAppear")) {
            options.put("animateAppear", Boolean.parseBoolean(infoMap.get("animateAppear")));
        }

        if (infoMap.containsKey("strength")) {
            options.put("strength", Float.parseFloat(infoMap.get("strength")));
        }
    }

    /**
     * Draws in the frame's raw units: a clockwise rectangle, or the SVG path exactly as parsed.
     * Any failure to open or parse the asset is swallowed, and null is returned.
     */
    public Path getDrawPath() {
        if (!usePathFile) {
            Path path = new Path();
            path.addRect(frame.getRectF(), Path.Direction.CW);
            return path;
        } else {
            Path path = null;
            try (InputStream svgStream = JBAssetUtil.open(getSVGPath())) {
                path = SVGJBParser.getPathFromInputStream(svgStream);
            } catch (Exception ignored) {}
            return path;
        }
    }

    public Path getDrawPath(JBSize<Float> imageSize) {
        if (!this.usePathFile) {

            Path path = new Path();
            path.addRect(getFrame(imageSize).getRectF(), Path.Direction.CW);

            return path;

        } else {

            Path path = null;
            try (InputStream svgStream = JBAssetUtil.open(getSVGPath())) {
                path = SVGJBParser.getPathFromInputStream(svgStream);

                if (path != null) {
                    RectF pathRect = new RectF();
                    path.computeBounds(pathRect, true);

                    // Moves the path's bounding box to the origin, scales it by the whole image
                    // size (not the frame size), and then shifts it to the scaled frame origin.
                    // With bounds starting at (10, 5), an image of 200 by 100 and frame origin
                    // (0.1, 0.2), the corner (10, 5) goes to (0, 0), stays (0, 0) when scaled, and
                    // ends at (20, 20).
                    final Matrix m = new Matrix();
                    m.postTranslate(-pathRect.left, -pathRect.top);
                    m.postScale(imageSize.width, imageSize.height);
                    m.postTranslate(frame.origin.x * imageSize.width, frame.origin.y * imageSize.height);

                    path.transform(m);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // On any error the trace is printed and null is returned, so callers must handle a
                // null path.
                path = null;
            }

            return path;

        }
    }

    /**
     * Every component is multiplied by the matching image dimension: frame (0.1, 0.2, 0.5, 0.5) on
     * a 200 by 100 image gives (20, 20, 100, 50).
     */
    public JBRect<Float> getFrame(JBSize<Float> imageSize) {
        JBRect<Float> rect = new JBRect<Float>(
                frame.origin.x * imageSize.width,
                frame.origin.y * imageSize.height,
                frame.size.width * imageSize.width,
                frame.size.height * imageSize.height);

        return rect;
    }


    public Map<String, Object> getOptions() {
        return options;
    }

    public String getSVGPath() {
        return JBLayoutSetting.elementAssetPath + "/" + pathFileName + ".svg";
    }

    /**
     * With extension "png" this gives the element asset path, then "/", the source name and
     * ".png".
     */
    public String getSourcePath(String extension) {
        return JBLayoutSetting.elementAssetPath + "/" + source + "." + extension;
    }

}
