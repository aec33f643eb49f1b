package com.larvalabs.svgandroid;

import android.graphics.Path;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads every shape of an SVG document into one android Path.
 */
public class SVGJBParser {

    public static Path getPathFromInputStream(InputStream inputStream) throws Exception {
        try {
            return SVGParser.makeSVGSmartPath(null, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream)).createAndroidPath();
        } finally {
            inputStream.close();
        }
    }
}
