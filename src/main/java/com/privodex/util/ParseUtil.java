/*
 * Turns XML attributes, from either SAX callbacks or DOM elements, into name-to-value maps, and
 * parses colour strings written in a small named or dash-separated format.
 */
package com.privodex.util;

import android.graphics.Color;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.Attributes;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for parsed XML data.
 */
public class ParseUtil {

    public static Map<String, String> getAttributeMap(Attributes attributes) {
        Map<String, String> map = new HashMap<>();
        // Without namespace processing the local name is empty, so the qualified name is used as
        // the key; a repeated key keeps the last value.
        for (int i = 0; i < attributes.getLength(); i++)
            map.put(attributes.getLocalName(i).isEmpty() ? attributes.getQName(i) : attributes.getLocalName(i), attributes.getValue(i));
        return map;
    }

    public static Map<String, String> getAttributeMap(Element element) {
        Map<String, String> map = new HashMap<>();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
            map.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        return map;
    }

    /**
     * A colour written as "white", "black", "red", "colorWithRGB-r-g-b" (0-255) or
     * "colorWithWhite-white-alpha" (0-1); anything else is transparent.
     */
    public static int getColor(String string) {
        // Spaces are removed first, so "colorWithRGB - 255 - 0 - 0" splits into four parts and
        // gives red. Too few parts, or non-numeric parts, throw instead of falling through.
        String[] e = string.replaceAll(" ", "").split("-");
        if (e[0].equalsIgnoreCase("white")) return Color.WHITE;
        if (e[0].equalsIgnoreCase("black")) return Color.BLACK;
        if (e[0].equalsIgnoreCase("red")) return Color.RED;
        if (e[0].equalsIgnoreCase("colorWithRGB"))
            return Color.rgb(Integer.parseInt(e[1]), Integer.parseInt(e[2]), Integer.parseInt(e[3]));
        if (e[0].equalsIgnoreCase("colorWithWhite")) {
            // Values are truncated: "colorWithWhite-0.5-1" gives white 127 (from 127.5) and alpha
            // 255, an opaque grey.
            int white = (int) (Float.parseFloat(e[1]) * 255);
            return Color.argb((int) (Float.parseFloat(e[2]) * 255), white, white, white);
        }
        return Color.TRANSPARENT;
    }
}
