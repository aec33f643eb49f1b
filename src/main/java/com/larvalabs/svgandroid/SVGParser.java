package com.larvalabs.svgandroid;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Makes SVGSmartPath from SVG shape elements (path, polygon, polyline, rect, circle, ellipse).
 */
public class SVGParser {

    static final String[] SHAPE_TAGS = {"path", "polygon", "polyline", "rect", "circle", "ellipse"};

    /** The viewBox of the svg element, else its width and height from 0,0; empty when neither is set. */
    public static RectF getViewBox(Element svg) {
        String viewBox = svg == null ? "" : svg.getAttribute("viewBox").trim();
        if (!viewBox.isEmpty()) {
            String[] v = viewBox.split("[\\s,]+");
            float x = Float.parseFloat(v[0]), y = Float.parseFloat(v[1]);
            return new RectF(x, y, x + Float.parseFloat(v[2]), y + Float.parseFloat(v[3]));
        }
        return new RectF(0, 0, length(svg, "width"), length(svg, "height"));
    }

    /** The shape element of the tag as a path; an unknown tag gives an empty path. */
    public static SVGSmartPath makeSVGSmartPath(Context context, Element element, String tag) {
        switch (tag) {
            case "path":
                return SVGSmartParser.parsePathToSmartPath(element.getAttribute("d"));
            case "polygon":
            case "polyline": {
                SVGSmartPath path = new SVGSmartPath();
                String[] v = element.getAttribute("points").trim().split("[\\s,]+");
                for (int i = 0; i + 1 < v.length; i += 2)
                    path.addElement(i == 0 ? SVGSmartPath.pathElementType.MOVE_TO : SVGSmartPath.pathElementType.LINE_TO,
                            new PointF(Float.parseFloat(v[i]), Float.parseFloat(v[i + 1])));
                if (tag.equals("polygon")) path.addElement(SVGSmartPath.pathElementType.CLOSE);
                return path;
            }
            case "rect": {
                float x = length(element, "x"), y = length(element, "y");
                return new SVGSmartPath(new RectF(x, y, x + length(element, "width"), y + length(element, "height")));
            }
            case "circle":
            case "ellipse": {
                float cx = length(element, "cx"), cy = length(element, "cy");
                float rx = length(element, tag.equals("circle") ? "r" : "rx"), ry = tag.equals("circle") ? rx : length(element, "ry");
                // Two half arcs from the leftmost point.
                return SVGSmartParser.parsePathToSmartPath("M" + (cx - rx) + "," + cy + "A" + rx + "," + ry + ",0,1,0," + (cx + rx) + "," + cy
                        + "A" + rx + "," + ry + ",0,1,0," + (cx - rx) + "," + cy + "Z");
            }
        }
        return new SVGSmartPath();
    }

    /** Every shape of the document in one path, with the document's viewBox. */
    static SVGSmartPath makeSVGSmartPath(Context context, Document document) {
        SVGSmartPath result = new SVGSmartPath();
        for (String tag : SHAPE_TAGS) {
            NodeList nodes = document.getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++) {
                SVGSmartPath shape = makeSVGSmartPath(context, (Element) nodes.item(i), tag);
                int p = 0;
                for (SVGSmartPath.pathElementType type : shape.getTypeList()) {
                    int n = type == SVGSmartPath.pathElementType.CLOSE ? 0 : type == SVGSmartPath.pathElementType.CUBIC_TO ? 3 : type == SVGSmartPath.pathElementType.QUAD_TO ? 2 : 1;
                    if (n == 0) result.addElement(type);
                    else result.addElement(type, new java.util.ArrayList<>(shape.getPoints().subList(p, p + n)));
                    p += n;
                }
            }
        }
        result.setViewBox(getViewBox((Element) document.getElementsByTagName("svg").item(0)));
        return result;
    }

    private static float length(Element element, String name) {
        String value = element == null ? "" : element.getAttribute(name).replaceAll("[^0-9.eE+-]", "");
        return value.isEmpty() ? 0 : Float.parseFloat(value);
    }
}
