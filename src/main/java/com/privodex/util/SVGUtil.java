/*
 * Reads SVG files from the app's assets into SVGSmartPath lists by DOM-parsing every path,
 * polygon, rect and circle element and giving each the root's viewBox. pathWithFrame then converts
 * each path in place with removeRelativePoint and flatten, and can fit it into a frame. Other
 * helpers decode drawable resources by name at their native pixel size, or rasterize a path list
 * as white fills into a bitmap.
 */
package com.privodex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.larvalabs.svgandroid.SVGParser;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SVGUtil {

    /**
     * Only SVG produces paths in pathWithFrame. PNG and GRAY_PNG return null at once, and BMP and
     * UNKNOWN fall through with the list still null.
     */
    public enum DecoItemType {
        SVG,
        PNG,
        GRAY_PNG,
        BMP,
        UNKNOWN
    }

    /**
     * Returns null for a null fileName or any non-SVG type. Unlike the two-argument overload,
     * runtime exceptions from the path calls here reach the caller.
     */
    public static ArrayList<SVGSmartPath> pathWithFrame(Context context, RectF frame, DecoItemType itemType, String fileName) {

        ArrayList<SVGSmartPath> array = null;

        // SVG
        if (itemType == DecoItemType.SVG) {

            if (fileName != null) {

                array = pathWithFileName(context, fileName);

                for (int i=0; i<array.size(); i++) {
                    array.get(i).removeRelativePoint();
                    array.get(i).flatten(true);

                    // A null frame leaves the paths in their flattened coordinates without fitting
                    // them.
                    if (frame != null) {
                        array.get(i).fillInRect(frame);
                    }
                }
            }

            // PNG, GRAY PNG
        } else if (itemType == DecoItemType.PNG || itemType == DecoItemType.GRAY_PNG) {
            return null;
        }

        return array;
    }

    /**
     * Same conversion with no frame fitting. Any exception, including a runtime one from the path
     * calls, turns the result into null.
     */
    public static ArrayList<SVGSmartPath> pathWithFrame(Context context, String fileName) {

        ArrayList<SVGSmartPath> array = null;

        try {

            if (fileName != null) {

                array = pathWithFileName(context, fileName);

                for (int i=0; i<array.size(); i++) {
                    array.get(i).removeRelativePoint();
                    array.get(i).flatten(true);
                }
            }

        } catch (Exception e) {
            return null;
        }

        return array;
    }

    /**
     * Never returns null: if opening or parsing fails, the caught exception is printed and the
     * list built so far, often empty, is returned. The stream is always closed in finally.
     */
    private static ArrayList<SVGSmartPath> pathWithFileName(Context context, String fileName) {

        InputStream is = null;
        ArrayList<SVGSmartPath> svgSmartPathArray = new ArrayList<SVGSmartPath>();

        try {

            is = context.getAssets().open(fileName);

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

            Document document = documentBuilder.parse(is);
            document.getDocumentElement().normalize();

            NodeList nodes = document.getElementsByTagName("svg");
            // Only the first svg element supplies the viewBox, and it is applied to every shape in
            // the document.
            Element root = (Element) nodes.item(0);

            RectF viewBoxRect = SVGParser.getViewBox(root);

            NodeList paths = document.getElementsByTagName("path");
            NodeList polygons = document.getElementsByTagName("polygon");
            NodeList rects = document.getElementsByTagName("rect");
            NodeList circles = document.getElementsByTagName("circle");

            // Shapes are grouped by tag (all paths, then polygons, rects, circles), not kept in
            // document order, so drawing order follows this grouping.
            for (int i = 0; i < paths.getLength(); i++) {
                SVGSmartPath svgPath = SVGParser.makeSVGSmartPath(context, (Element) paths.item(i), "path");
                svgSmartPathArray.add(svgPath);
            }

            for (int i = 0; i < polygons.getLength(); i++) {
                SVGSmartPath svgPolygon = SVGParser.makeSVGSmartPath(context, (Element) polygons.item(i), "polygon");
                svgSmartPathArray.add(svgPolygon);
            }

            for (int i = 0; i < rects.getLength(); i++) {
                SVGSmartPath svgRectangle = SVGParser.makeSVGSmartPath(context, (Element) rects.item(i), "rect");
                svgSmartPathArray.add(svgRectangle);
            }

            for (int i = 0; i < circles.getLength(); i++) {
                SVGSmartPath svgCircle = SVGParser.makeSVGSmartPath(context, (Element) circles.item(i), "circle");
                svgSmartPathArray.add(svgCircle);
            }

            for (int i=0; i<svgSmartPathArray.size(); i++) {
                svgSmartPathArray.get(i).setViewBox(viewBoxRect);
            }

        } catch(IOException e) {
            e.printStackTrace();
        } catch(ParserConfigurationException e) {
            e.printStackTrace();
        } catch(SAXException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return svgSmartPathArray;
    }

    /**
     * Resolves a drawable by name in this package. Setting inScaled to false decodes at the file's
     * own pixel size without density scaling.
     */
    public static Drawable sourceImage(Context context, String fname) {

        int id = context.getResources().getIdentifier(fname, "drawable", context.getPackageName());

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id, options);

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Same lookup and unscaled decode as sourceImage, returning the raw Bitmap.
     */
    public static Bitmap sourceImageBitmap(Context context, String fname, boolean isImageExpand) {

        Bitmap tmpBitmap = null;
        int id = context.getResources().getIdentifier(fname, "drawable", context.getPackageName());

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
         tmpBitmap = BitmapFactory.decodeResource(context.getResources(), id, options);

        return tmpBitmap;
    }

    /**
     * Only the frame's size is used: the bitmap is frame.width() x frame.height(), truncated, so
     * 120.7 x 80.2 becomes 120x80. The paths are drawn in their own coordinates, so they must
     * already sit relative to (0, 0). Every shape is filled white on a transparent background.
     */
    public static Drawable sourceImageFromSVGSmartPath(Context context, RectF frame, ArrayList<SVGSmartPath> svgPaths) {

        Bitmap bitmap = Bitmap.createBitmap((int)frame.width(), (int)frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        Path bufPath = null;

        for (int i = 0; i < svgPaths.size(); i++) {
            bufPath = svgPaths.get(i).createAndroidPath();
            canvas.drawPath(bufPath, paint);
        }

        // Detaches the canvas from the bitmap before the bitmap is wrapped and returned.
        canvas.setBitmap(null);

        return new BitmapDrawable(context.getResources(), bitmap);
    }

}
