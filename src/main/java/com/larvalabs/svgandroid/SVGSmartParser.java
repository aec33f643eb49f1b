package com.larvalabs.svgandroid;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;

import org.w3c.dom.Document;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses SVG path data ("M10,10 L20,20 z") into SVGSmartPath, all points absolute.
 */
public class SVGSmartParser {

    private static final Pattern TOKEN = Pattern.compile("([MmLlHhVvCcSsQqTtAaZz])|([-+]?(?:\\d*\\.\\d+|\\d+\\.?)(?:[eE][-+]?\\d+)?)");

    public static Path parsePath(String pathData) {
        return parsePathToSmartPath(pathData).createAndroidPath();
    }

    /** All shapes of an SVG asset as one path, with the file's viewBox. Null when it can't be read. */
    public static SVGSmartPath makeSmartPath(Context context, String fileName) {
        try (InputStream is = context.getAssets().open(fileName)) {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
            return SVGParser.makeSVGSmartPath(context, document);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static SVGSmartPath parsePathToSmartPath(String pathData) {
        SVGSmartPath path = new SVGSmartPath();

        ArrayList<String> tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(pathData);
        while (matcher.find()) tokens.add(matcher.group());

        float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
        char command = ' ', last = ' ';
        int i = 0;

        while (i < tokens.size()) {
            String token = tokens.get(i);
            if (Character.isLetter(token.charAt(0))) {
                command = token.charAt(0);
                i++;
            } else if (command == 'M') {
                command = 'L';
            } else if (command == 'm') {
                command = 'l';
            }

            boolean rel = Character.isLowerCase(command);
            float ox = rel ? x : 0, oy = rel ? y : 0;
            char upper = Character.toUpperCase(command);
            int count = upper == 'Z' ? 0 : upper == 'H' || upper == 'V' ? 1 : upper == 'M' || upper == 'L' || upper == 'T' ? 2 : upper == 'S' || upper == 'Q' ? 4 : upper == 'C' ? 6 : upper == 'A' ? 7 : -1;
            if (upper == 'A') {
                splitFlag(tokens, i + 3);
                splitFlag(tokens, i + 4);
            }
            if (count < 0 || i + count > tokens.size()) break;

            float[] v = new float[count];
            for (int k = 0; k < count; k++) v[k] = Float.parseFloat(tokens.get(i + k));
            i += count;

            // Reflected control point for S and T.
            boolean smoothCubic = "CcSs".indexOf(last) >= 0, smoothQuad = "QqTt".indexOf(last) >= 0;
            float rx = 2 * x - ctrlX, ry = 2 * y - ctrlY;

            switch (upper) {
                case 'M':
                    x = startX = ox + v[0];
                    y = startY = oy + v[1];
                    path.addElement(SVGSmartPath.pathElementType.MOVE_TO, new PointF(x, y));
                    break;
                case 'L':
                case 'H':
                case 'V':
                    if (upper == 'L') { x = ox + v[0]; y = oy + v[1]; }
                    else if (upper == 'H') x = ox + v[0];
                    else y = oy + v[0];
                    path.addElement(SVGSmartPath.pathElementType.LINE_TO, new PointF(x, y));
                    break;
                case 'C':
                case 'S': {
                    float[] c = upper == 'C' ? new float[]{ox + v[0], oy + v[1], ox + v[2], oy + v[3], ox + v[4], oy + v[5]}
                            : new float[]{smoothCubic ? rx : x, smoothCubic ? ry : y, ox + v[0], oy + v[1], ox + v[2], oy + v[3]};
                    cubic(path, c);
                    ctrlX = c[2]; ctrlY = c[3]; x = c[4]; y = c[5];
                    break;
                }
                case 'Q':
                case 'T': {
                    float[] c = upper == 'Q' ? new float[]{ox + v[0], oy + v[1], ox + v[2], oy + v[3]}
                            : new float[]{smoothQuad ? rx : x, smoothQuad ? ry : y, ox + v[0], oy + v[1]};
                    ArrayList<PointF> points = new ArrayList<>();
                    points.add(new PointF(c[0], c[1]));
                    points.add(new PointF(c[2], c[3]));
                    path.addElement(SVGSmartPath.pathElementType.QUAD_TO, points);
                    ctrlX = c[0]; ctrlY = c[1]; x = c[2]; y = c[3];
                    break;
                }
                case 'A':
                    arc(path, x, y, v[0], v[1], v[2], v[3] != 0, v[4] != 0, ox + v[5], oy + v[6]);
                    x = ox + v[5];
                    y = oy + v[6];
                    break;
                default: // Z
                    path.addElement(SVGSmartPath.pathElementType.CLOSE);
                    x = startX;
                    y = startY;
                    break;
            }
            last = command;
        }

        return path;
    }

    /** An arc flag is a single '0' or '1'; any characters after it belong to the next argument. */
    private static void splitFlag(ArrayList<String> tokens, int index) {
        if (index >= tokens.size()) return;
        String t = tokens.get(index);
        if (t.length() > 1 && (t.charAt(0) == '0' || t.charAt(0) == '1')) {
            tokens.set(index, t.substring(0, 1));
            tokens.add(index + 1, t.substring(1));
        }
    }

    private static void cubic(SVGSmartPath path, float[] c) {
        ArrayList<PointF> points = new ArrayList<>();
        points.add(new PointF(c[0], c[1]));
        points.add(new PointF(c[2], c[3]));
        points.add(new PointF(c[4], c[5]));
        path.addElement(SVGSmartPath.pathElementType.CUBIC_TO, points);
    }

    /** An elliptical arc (SVG endpoint form) as cubic curves of at most 90 degrees. */
    private static void arc(SVGSmartPath path, float x0, float y0, float rx, float ry, float angle, boolean largeArc, boolean sweep, float x, float y) {
        rx = Math.abs(rx);
        ry = Math.abs(ry);
        if (rx == 0 || ry == 0 || (x0 == x && y0 == y)) {
            path.addElement(SVGSmartPath.pathElementType.LINE_TO, new PointF(x, y));
            return;
        }

        double phi = Math.toRadians(angle), cos = Math.cos(phi), sin = Math.sin(phi);
        double dx = (x0 - x) / 2.0, dy = (y0 - y) / 2.0;
        double x1 = cos * dx + sin * dy, y1 = -sin * dx + cos * dy;

        double lambda = (x1 * x1) / (rx * rx) + (y1 * y1) / (ry * ry);
        if (lambda > 1) { rx *= Math.sqrt(lambda); ry *= Math.sqrt(lambda); }

        double num = rx * rx * ry * ry - rx * rx * y1 * y1 - ry * ry * x1 * x1;
        double coef = Math.sqrt(Math.max(0, num / (rx * rx * y1 * y1 + ry * ry * x1 * x1))) * (largeArc == sweep ? -1 : 1);
        double cx1 = coef * rx * y1 / ry, cy1 = -coef * ry * x1 / rx;
        double cx = cos * cx1 - sin * cy1 + (x0 + x) / 2.0, cy = sin * cx1 + cos * cy1 + (y0 + y) / 2.0;

        double start = Math.atan2((y1 - cy1) / ry, (x1 - cx1) / rx);
        double delta = Math.atan2((-y1 - cy1) / ry, (-x1 - cx1) / rx) - start;
        if (sweep && delta < 0) delta += 2 * Math.PI;
        else if (!sweep && delta > 0) delta -= 2 * Math.PI;

        int segments = (int) Math.ceil(Math.abs(delta) / (Math.PI / 2));
        double step = delta / segments, k = 4.0 / 3.0 * Math.tan(step / 4);

        for (int s = 0; s < segments; s++) {
            double a1 = start + s * step, a2 = a1 + step;
            double[] e = {Math.cos(a1) - k * Math.sin(a1), Math.sin(a1) + k * Math.cos(a1),
                    Math.cos(a2) + k * Math.sin(a2), Math.sin(a2) - k * Math.cos(a2), Math.cos(a2), Math.sin(a2)};
            float[] c = new float[6];
            for (int p = 0; p < 6; p += 2) {
                double ex = e[p] * rx, ey = e[p + 1] * ry;
                c[p] = (float) (cos * ex - sin * ey + cx);
                c[p + 1] = (float) (sin * ex + cos * ey + cy);
            }
            cubic(path, c);
        }
    }
}
