/*
 * Draws collage layouts of three kinds onto an Android Canvas: JOIN grids, MOLDIV_BASIC polygons
 * built from normalized points, and MAGAZINE element lists. The first drawLayout overload draws
 * slot outlines, index highlights and progress highlights for thumbnails. The second overload
 * fills each slot with a child bitmap, taken either from a file path or from a supplied list.
 * getSize turns DrawingOptions into a pixel size, and the thumbnail builders allocate a
 * transparent ARGB_8888 bitmap of that size before they call drawLayout. getFrame and getMaskPath
 * fit one child's aspect ratio into a given draw size and center the result.
 */
package com.privodex.lib.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBPoint;
import com.privodex.lib.others.geometry.JBRect;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.lib.others.util.JBDrawUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class JBLayoutDrawer {

    /**
     * Log tag used when the MAGAZINE thumbnail asset name is logged.
     */
    private static String TAG = "JBLayoutDrawer";

    /**
     * Tells getSize how big a thumbnail should be. size is read by the SIZE and SIZE_LIMIT_PIXELS
     * modes and length by the other modes and by the fallback branch. lineWidth becomes the stroke
     * width, and for JOIN grids getSize also subtracts it once per grid line.
     */
    public static class DrawingOptions {
        public JBSize<Float> size = new JBSize<>();
        public float length;
        public float lineWidth;
        public StandardType standardType;
    }

    /**
     * Selects the branch of getSize. LONG_LENGTH sets the longer side to length and SHORT_LENGTH
     * sets the shorter side. A null value falls through to getSize's last branch, which sets the
     * height to length.
     */
    public enum StandardType {
        SIZE,
        LONG_LENGTH,
        SHORT_LENGTH,
        SIZE_LIMIT_PIXELS
    }

    /**
     * In process mode (usingIndexProcess) only the slot whose index equals indexProcess is filled
     * with fillColorProcess, and no outlines are drawn for JOIN or MOLDIV_BASIC. Otherwise every
     * slot whose index is in fillIndexSet is filled with fillColor, and every slot is stroked. The
     * fill is drawn before the stroke, so the outline sits on top of it. MAGAZINE slots are
     * matched by element tag rather than by position.
     */
    public static void drawLayout(JBLayout layout, Canvas canvas, float strokeWidth, int strokeColor,
                                  boolean usingIndex, int fillColor, List<Integer> fillIndexSet,
                                  boolean usingIndexProcess, int fillColorProcess, int indexProcess) {

        canvas.save();

        JBSize<Float> drawSize = new JBSize<>((float)canvas.getWidth(), (float)canvas.getHeight());
        Paint fillPaint = new Paint();

        fillPaint.setColor(fillColor);

        if (layout.type == JBLayout.Type.JOIN) {
            // 조인 레이아웃 모양을 그린다.

            int moldivWidth = Integer.parseInt((String) layout.getOptions().get("joinWidth"));
            // The grid counts are stored as strings in the layout options and parsed on each call.
            // A value that is not a number throws NumberFormatException. A zero count makes the
            // float cell size infinite.
            int moldivHeight = Integer.parseInt((String) layout.getOptions().get("joinHeight"));

            JBPoint<Float> margin = new JBPoint<>(strokeWidth, strokeWidth);

            // Cells are inset by one stroke width on each side, so the outermost strokes, which
            // straddle the cell edges, stay on the canvas. Example: a 100 px wide canvas, stroke 2
            // and joinWidth 2 give cells 48 px wide that start at x=2 and x=50.
            JBSize<Float> divSize = new JBSize<>((drawSize.width - strokeWidth * 2) / moldivWidth, (drawSize.height - strokeWidth * 2) / moldivHeight);

            for (int x=0; x<moldivWidth; x++) {
                for (int y=0; y<moldivHeight; y++) {
                    Path path = JBDrawUtil.getRectPath(new JBRect<>(
                            margin.x + divSize.width * x,
                            margin.y + divSize.height * y,
                            divSize.width, divSize.height));

                    // The index is row-major even though x is the outer loop. Example: with
                    // joinWidth 3, the cell at x=1, y=2 has index 7.
                    int divNum = y * moldivWidth + x;

                    if (usingIndexProcess && divNum == indexProcess) {
                        canvas.drawPath(path, JBDrawUtil.getFillPaint(fillColorProcess));
                    }

                    if (!usingIndexProcess) {
                        if (usingIndex && fillIndexSet != null && fillIndexSet.contains(divNum)) {
                            canvas.drawPath(path, JBDrawUtil.getFillPaint(fillColor));
                        }

                        canvas.drawPath(path, JBDrawUtil.getStrokePaint(strokeColor, strokeWidth));
                    }
                }
            }
        } else if (layout.type == JBLayout.Type.MOLDIV_BASIC) {

            // The normalized 0..1 points are scaled into the canvas minus one stroke width per
            // side, then shifted by that width. Example: a 200 px canvas with stroke 2 gives
            // useSize 196, so x=0.5 becomes round(2+98)=100.
            float space = strokeWidth * 2;
            JBSize<Float> useSize = new JBSize<>(drawSize.width - space, drawSize.height - space);

            List<JBPoint<Float>> points = (List<JBPoint<Float>>) layout.getOptions().get("points");
            // Each slot is an ordered list of indices into points and names the vertices of one
            // polygon. The casts are unchecked, so wrongly typed options fail later with
            // ClassCastException.
            List<List<Integer>> slots = (List<List<Integer>>) layout.getOptions().get("slots");

            // Slots are numbered in list order. This index is what fillIndexSet and indexProcess
            // refer to.
            int divNum = 0;
            for (List<Integer> slot : slots) {
                Path path = new Path();
                JBPoint<Float> firstPoint = new JBPoint<>();

                for (int i=0; i<slot.size(); i++) {
                    // The code works on a clone so that set() does not overwrite the normalized
                    // point stored in the layout. Coordinates are rounded to whole pixels.
                    JBPoint<Float> pathPoint = points.get(slot.get(i)).clone();
                    pathPoint.set(
                            (float)Math.round(strokeWidth + pathPoint.x * useSize.width),
                            (float)Math.round(strokeWidth + pathPoint.y * useSize.height)
                    );

                    if (i == 0) {
                        firstPoint.set(pathPoint);
                        path.moveTo(pathPoint.x, pathPoint.y);
                    } else {
                        path.lineTo(pathPoint.x, pathPoint.y);
                    }
                }

                // Draws the edge back to the first vertex explicitly before closing the contour.
                path.lineTo(firstPoint.x, firstPoint.y);

                path.close();

                if (usingIndexProcess && divNum == indexProcess) {
                    canvas.drawPath(path, JBDrawUtil.getFillPaint(fillColorProcess));
                }

                if (!usingIndexProcess) {
                    if (usingIndex && fillIndexSet != null && fillIndexSet.contains(divNum)) {
                        canvas.drawPath(path, JBDrawUtil.getFillPaint(fillColor));
                    }

                    canvas.drawPath(path, JBDrawUtil.getStrokePaint(strokeColor, strokeWidth));
                }

                divNum++;
            }


        } else if (layout.type == JBLayout.Type.MAGAZINE) {

            // In normal mode the layout's JPG thumbnail asset is stretched over the whole canvas
            // as a background. In process mode it is skipped. Any failure to open or draw the
            // asset is printed, and the slots are still drawn.
            if (!usingIndexProcess) {
                canvas.save();

                String imageName = layout.getThumbnailPath("jpg");

                // Load image
                try {

                    Log.e(TAG, imageName);

                    // try-with-resources closes the asset stream even when decoding or drawing
                    // throws.
                    try (InputStream is = JBAssetUtil.open(imageName)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(is);

                        RectF sourceRect = JBDrawUtil.getBitmapRect(bitmap);
                        RectF destRect = new RectF(0, 0, drawSize.width, drawSize.height);

                        canvas.drawBitmap(bitmap, sourceRect, destRect, JBDrawUtil.getBitmapPaint());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                canvas.restore();
            }

            canvas.save();

            JBSize<Float> usingDrawSize = new JBSize<>(drawSize.width, drawSize.height);

            for (JBLayoutElement element : layout.getElements()) {

                if (element.type == JBLayoutElement.Type.SLOT) {

                    // Scale from the layout's baseSize units to canvas pixels. It is the same for
                    // every element.
                    JBSize<Float> frameSize = new JBSize<>(usingDrawSize.width / layout.baseSize.width, usingDrawSize.height / layout.baseSize.height);

                    Path path = element.getDrawPath(frameSize);

                    // Only SLOT elements are drawn. A selected slot gets fill and stroke in the
                    // same color, so it appears solid with no visible outline. The two conditions
                    // exclude each other through usingIndexProcess, so a slot is highlighted at
                    // most once.
                    if (!usingIndexProcess && usingIndex && fillIndexSet != null && fillIndexSet.contains(element.tag)) {
                        canvas.drawPath(path, JBDrawUtil.getFillPaint(fillColor));
                        canvas.drawPath(path, JBDrawUtil.getStrokePaint(fillColor, strokeWidth));
                    }

                    if (usingIndexProcess && indexProcess == element.tag) {
                        canvas.drawPath(path, JBDrawUtil.getFillPaint(fillColorProcess));
                        canvas.drawPath(path, JBDrawUtil.getStrokePaint(fillColorProcess, strokeWidth));
                    }
                }
            }

            canvas.restore();
        }

        canvas.restore();
    }

    /**
     * Composites the child images into the layout. childPaths takes priority whenever it is
     * non-null. Bitmaps decoded from paths are recycled right after drawing, while bitmaps from
     * childImages are left to the caller. JOIN and MOLDIV_BASIC need one of the two lists to be
     * non-null and to have an entry for every cell or slot. MAGAZINE tolerates both being null and
     * leaves its slots cleared.
     */
    public static void drawLayout(JBLayout layout, Canvas canvas, List<String> childPaths, List<Bitmap> childImages) {

        canvas.save();

        if (layout.type == JBLayout.Type.JOIN) {
            int moldivWidth = Integer.parseInt((String) layout.getOptions().get("joinWidth"));
            int moldivHeight = Integer.parseInt((String) layout.getOptions().get("joinHeight"));

            // Unlike the outline overload, no stroke inset is applied here, so the cells tile the
            // whole canvas.
            JBSize<Float> divSize = new JBSize<>((float)canvas.getWidth() / moldivWidth, (float)canvas.getHeight() / moldivHeight);

            // Cells are visited from the last index back to the first. Each child bitmap is drawn
            // from the source rect given by getBitmapRect into its cell rect.
            for (int x=moldivWidth-1; x>=0; x--) {
                for (int y=moldivHeight-1; y>=0; y--) {
                    int divNum = y * moldivWidth + x;
                    JBRect<Float> divRect = new JBRect<>(divSize.width * x, divSize.height * y, divSize.width, divSize.height);

                    // 파일 입력있다면
                    Bitmap bitmap;
                    if (childPaths != null) {
                        bitmap = BitmapFactory.decodeFile(childPaths.get(divNum));
                    } else {
                        bitmap = childImages.get(divNum);
                    }

                    canvas.drawBitmap(bitmap, JBDrawUtil.getBitmapRect(bitmap), divRect.getRectF(), JBDrawUtil.getBitmapPaint());

                    if (childPaths != null) {
                        bitmap.recycle();
                    }
                }
            }
        } else if (layout.type == JBLayout.Type.MOLDIV_BASIC) {
            List<JBPoint<Float>> points = (List<JBPoint<Float>>) layout.getOptions().get("points");
            List<List<Integer>> slots = (List<List<Integer>>) layout.getOptions().get("slots");

            List<Path> paths = new ArrayList<>();
            // Here the points are scaled to the full canvas without any inset or rounding, so
            // these polygons do not line up exactly with the outline overload's polygons.
            JBSize<Float> drawSize = new JBSize<>((float)canvas.getWidth(), (float)canvas.getHeight());

            for (List<Integer> slot : slots) {
                Path path = new Path();
                JBPoint<Float> firstPoint = new JBPoint<>();

                for (int i=0; i<slot.size(); i++) {
                    JBPoint<Float> pathPoint = points.get(slot.get(i)).clone();
                    pathPoint.set(
                            pathPoint.x * drawSize.width,
                            pathPoint.y * drawSize.height
                    );

                    if (i == 0) {
                        firstPoint.set(pathPoint);
                        path.moveTo(pathPoint.x, pathPoint.y);
                    } else {
                        path.lineTo(pathPoint.x, pathPoint.y);
                    }
                }

                path.lineTo(firstPoint.x, firstPoint.y);

                path.close();

                paths.add(path);
            }

            // First pass: draws each child into the bounding box of its polygon with the plain
            // bitmap paint. All of these draws finish before any path is cleared in the second
            // pass.
            int div = 0;
            for (Path path : paths) {
                canvas.save();

                // 파일 입력있다면
                Bitmap bitmap;
                if (childPaths != null) {
                    bitmap = BitmapFactory.decodeFile(childPaths.get(div));
                } else {
                    bitmap = childImages.get(div);
                }

                canvas.drawBitmap(bitmap, JBDrawUtil.getBitmapRect(bitmap), JBDrawUtil.getPathBounds(path), JBDrawUtil.getBitmapPaint());
                if (childPaths != null) {
                    bitmap.recycle();
                }

                canvas.restore();

                div++;
            }

            // Second pass: for each slot in the same order, the polygon is drawn with
            // getClearPaint and the child is drawn again into the same bounds with
            // getBitmapOverPaint. With childPaths, each file is decoded twice, once per pass.
            div = 0;
            for (Path path : paths) {
                canvas.save();

                // 파일 입력있다면
                Bitmap bitmap;
                if (childPaths != null) {
                    bitmap = BitmapFactory.decodeFile(childPaths.get(div));
                } else {
                    bitmap = childImages.get(div);
                }

                canvas.drawPath(path, JBDrawUtil.getClearPaint());
                canvas.drawBitmap(bitmap, JBDrawUtil.getBitmapRect(bitmap), JBDrawUtil.getPathBounds(path), JBDrawUtil.getBitmapOverPaint());
                if (childPaths != null) {
                    bitmap.recycle();
                }

                canvas.restore();

                div++;
            }

        } else if (layout.type == JBLayout.Type.MAGAZINE) {

            // Fills the whole canvas with opaque white before any elements are drawn.
            canvas.drawColor(0xFFFFFFFF);

            JBSize<Float> drawSize = new JBSize<>((float)canvas.getWidth(), (float)canvas.getHeight());
            // Maps layout units to pixels. Example: a baseSize of 300x400 on a 600x800 canvas
            // gives 2x2.
            JBSize<Float> frameRatio = new JBSize<>(drawSize.width / layout.baseSize.width, drawSize.height / layout.baseSize.height);

            for (JBLayoutElement element : layout.getElements()) {
                canvas.save();

                if (element.type == JBLayoutElement.Type.SLOT) {

                    Path path  = element.getDrawPath(frameRatio);
                    RectF pathRect = new RectF();
                    // The bounds are computed exactly (true), and the slot image is stretched into
                    // them.
                    path.computeBounds(pathRect, true);

                    // Clears the slot area first. The image is then drawn into the slot's bounds
                    // with getBitmapOverPaint.
                    canvas.drawPath(path, JBDrawUtil.getClearPaint());

                    Bitmap image = null;

                    // 파일 입력있다면
                    if (childPaths != null) {
                        // element.tag is used directly as the list index, so each slot tag must be
                        // a valid index into whichever list is given. A slot with no image stays
                        // cleared.
                        image = BitmapFactory.decodeFile(childPaths.get(element.tag));
                    } else {
                        if (childImages != null) {
                            image = childImages.get(element.tag);
                        }
                    }

                    if (image != null) {
                        canvas.drawBitmap(image, JBDrawUtil.getBitmapRect(image), pathRect, JBDrawUtil.getBitmapOverPaint());
                    }

                    if (childPaths != null && image != null) {
                        image.recycle();
                    }

                } else if (element.type == JBLayoutElement.Type.GLASS) {
                    // A GLASS element shows a blurred copy of another child's image. Its source
                    // string is parsed as the index into childPaths or childImages. A missing image
                    // skips the element. The strength option must be present, or unboxing throws.
                    JBRect<Float> frame = element.getFrame(frameRatio);
                    Float strength = (Float) element.getOptions().get("strength");
                    int viewTag = Integer.parseInt(element.source);

                    Bitmap image = null;
                    if (childPaths != null) {
                        image = BitmapFactory.decodeFile(childPaths.get(viewTag));
                    } else {
                        if (childImages != null) {
                            image = childImages.get(viewTag);
                        }
                    }

                    if (image == null) {
                        canvas.restore();
                        continue;
                    }

                    // The longer side is capped at 599 px before blurring. Example: a 1200x800
                    // image becomes 599x399.33, and createScaledBitmap truncates that to 599x399.
                    JBSize<Float> size = sizeForResize(new JBSize<>((float)image.getWidth(), (float)image.getHeight()), 599);
                    Bitmap resized = Bitmap.createScaledBitmap(image, size.width.intValue(), size.height.intValue(), false);

                    JBBitmapInfo bitmapInfo = JBImage.createBitmapInfoWithBitmap(resized);
                    // The radius grows with the image's linear size and with strength. Example:
                    // for 599x399.33, sqrt(239200.7)≈489.1, times 0.15 is ≈73.4, and with strength
                    // 0.5 the radius is 36 after truncation.
                    int blurRadius = (int) (Math.sqrt((size.width * size.height)) * 0.15f * strength);

                    JBBitmapInfo resultBitmapInfo = JBImage.BlurImage(blurRadius, bitmapInfo);
                    // The input info is released as soon as the blur returns. The result bitmap is
                    // taken out before its own info is released.
                    JBImage.releaseBitmapInfo(bitmapInfo);

                    Bitmap bitmap = resultBitmapInfo.getBitmap();
                    JBImage.releaseBitmapInfo(resultBitmapInfo);

                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, JBDrawUtil.getBitmapRect(bitmap), frame.getRectF(), JBDrawUtil.getBitmapPaint());
                    }

                    if (childPaths != null) {
                        image.recycle();
                    }

                    // createScaledBitmap can return the source bitmap itself when the size is
                    // unchanged. This check keeps a caller's image from being recycled through the
                    // resized reference.
                    if (resized != image) {
                        resized.recycle();
                    }
                    if (bitmap != null) {
                        bitmap.recycle();
                    }

                } else if (element.type == JBLayoutElement.Type.SHAPE) {
                    JBRect<Float> frame = element.getFrame(frameRatio);
                    // A SHAPE element is a plain rectangle filled with its backgroundColor.
                    canvas.drawRect(frame.getRectF(), JBDrawUtil.getFillPaint(element.backgroundColor));
                } else if (element.type == JBLayoutElement.Type.IMAGE) {
                    JBRect<Float> frame = element.getFrame(frameRatio);

                    // An IMAGE element draws a PNG asset named by getSourcePath. If it fails to
                    // load, the error is printed and the element is skipped.
                    try (InputStream ims = JBAssetUtil.open(element.getSourcePath("png"))) {
                        Bitmap bitmap = BitmapFactory.decodeStream(ims);

                        canvas.drawBitmap(bitmap, JBDrawUtil.getBitmapRect(bitmap), frame.getRectF(), JBDrawUtil.getBitmapPaint());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                canvas.restore();
            }

            // Attachments are drawn after every element, so stamps lie on top of the slots. Only
            // the STAMP type is handled.
            for (JBLayoutAttachment attachment : layout.getAttachments()) {
                if (attachment.type == JBLayoutAttachment.Type.STAMP) {
                    JBRect<Float> frame = attachment.getFrame(frameRatio);

                    try (InputStream ims = JBAssetUtil.open(attachment.getSourcePath("png"))) {
                        Bitmap bitmap = BitmapFactory.decodeStream(ims);

                        canvas.drawBitmap(bitmap, JBDrawUtil.getBitmapRect(bitmap), frame.getRectF(), JBDrawUtil.getBitmapPaint());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        canvas.restore();
    }

    public static JBRect<Float> getFrame(JBLayout layout, int childIndex, JBSize<Float> drawSize) {
        // Uses the layout's own aspect ratio as the JOIN content ratio.
        return getFrame(layout, layout.ratio, childIndex, drawSize);
    }

    /**
     * Returns the largest rectangle with the child's aspect ratio that fits in drawSize, centered.
     * JOIN uses customRatioSize, MOLDIV_BASIC uses the bounding box of the slot's points, and
     * MAGAZINE uses the matching slot's frame size. Example: a 300x200 draw size with a 1x1 ratio
     * is height-limited, so the result is (50, 0, 200, 200). An unmatched MAGAZINE tag returns a
     * default JBRect.
     */
    public static JBRect<Float> getFrame(JBLayout layout, JBSize<Float> customRatioSize, int childIndex, JBSize<Float> drawSize) {

        float drawRatio = drawSize.width / drawSize.height;

        JBRect<Float> resultRect = new JBRect<>();

        if (layout.type == JBLayout.Type.JOIN) {
            float ratio = customRatioSize.width / customRatioSize.height;

            JBSize<Float> revisedSize = new JBSize<>();

            // A ratio wider than the draw area makes width the limiting side. Otherwise height is
            // the limiting side.
            if (ratio > drawRatio) {
                revisedSize.width = drawSize.width;
                revisedSize.height = drawSize.width * customRatioSize.height / customRatioSize.width;
            } else {
                revisedSize.height = drawSize.height;
                revisedSize.width = drawSize.height * customRatioSize.width / customRatioSize.height;
            }

            float moveX = (drawSize.width - revisedSize.width) / 2.0f;
            float moveY = (drawSize.height - revisedSize.height) / 2.0f;

            resultRect.set(
                    moveX,
                    moveY,
                    revisedSize.width,
                    revisedSize.height
            );
        } else if (layout.type == JBLayout.Type.MOLDIV_BASIC) {
            List<JBPoint<Float>> points = (List<JBPoint<Float>>) layout.getOptions().get("points");
            List<List<Integer>> slots = (List<List<Integer>>) layout.getOptions().get("slots");
            List<Integer> slot = slots.get(childIndex);

            JBSize<Float> size = new JBSize<>();
            JBSize<Float> revisedSize = new JBSize<>();

            float maxX = Float.MIN_VALUE;
            float minX = Float.MAX_VALUE;
            float maxY = Float.MIN_VALUE;
            float minY = Float.MAX_VALUE;

            for (Integer pointIndex : slot) {
                JBPoint<Float> point = points.get(pointIndex).clone();
                if (point.x < minX) minX = point.x;
                if (point.x > maxX) maxX = point.x;
                if (point.y < minY) minY = point.y;
                if (point.y > maxY) maxY = point.y;
            }

            size.set(
                    maxX - minX,
                    maxY - minY
            );

            // The aspect ratio compared here is that of the bounding box in the points' own
            // normalized units. customRatioSize is not used for MOLDIV_BASIC.
            if (size.width / size.height > drawRatio) {
                revisedSize.width = drawSize.width;
                revisedSize.height = drawSize.width * size.height / size.width;
            } else {
                revisedSize.height = drawSize.height;
                revisedSize.width = drawSize.height * size.width / size.height;
            }

            float moveX = (drawSize.width - revisedSize.width) / 2.0f;
            float moveY = (drawSize.height - revisedSize.height) / 2.0f;

            resultRect.set(
                    moveX,
                    moveY,
                    revisedSize.width,
                    revisedSize.height
            );

        } else if (layout.type == JBLayout.Type.MAGAZINE) {
            // The loop does not stop at the first match, so if several slots share the tag, the
            // last one wins.
            for (JBLayoutElement element : layout.getElements()) {

                if (element.type == JBLayoutElement.Type.SLOT && element.tag == childIndex) {

                    float ratio = element.frame.size.width / element.frame.size.height;

                    JBSize<Float> revisedSize = new JBSize<>();

                    if (ratio > drawRatio) {
                        revisedSize.width = drawSize.width;
                        revisedSize.height = drawSize.width * element.frame.size.height / element.frame.size.width;
                    } else {
                        revisedSize.height = drawSize.height;
                        revisedSize.width = drawSize.height * element.frame.size.width / element.frame.size.height;
                    }

                    float moveX = (drawSize.width - revisedSize.width) / 2.0f;
                    float moveY = (drawSize.height - revisedSize.height) / 2.0f;

                    resultRect = new JBRect<>();
                    resultRect.set(
                            moveX,
                            moveY,
                            revisedSize.width,
                            revisedSize.height
                    );
                }
            }
        }

        return resultRect;
    }

    /**
     * Allocates a transparent ARGB_8888 bitmap of the truncated size and composites the children
     * into it with the second drawLayout. The caller owns the returned bitmap.
     */
    public static Bitmap getLayoutBitmap(JBLayout layout, List<String> childPaths, List<Bitmap> childImages, JBSize<Float> size) {

        Bitmap backImage = Bitmap.createBitmap(size.width.intValue(), size.height.intValue(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(backImage);
        canvas.drawPaint(JBDrawUtil.getTransparentFillPaint());
        JBLayoutDrawer.drawLayout(layout, canvas, childPaths, childImages);

        return backImage;
    }


    /**
     * These lengths are in unscaled units. The option builders multiply them by
     * JBLayoutUtil.getDefaultScale.
     */
    public static float getListMagazineStandardLength() {
        return 76.0f;
    }
    public static float getListBasicStandardLength() {
        return 50.0f;
    }
    /**
     * Returns a transparent bitmap sized by getSize. Non-MAGAZINE layouts get white outlines only,
     * with no index or process highlights. A MAGAZINE layout is returned blank.
     */
    public static Bitmap getListThumbnailBitmap(JBLayout layout, DrawingOptions options) {

        JBSize<Float> drawSize = getSize(layout, options);

        Bitmap backImage = Bitmap.createBitmap(drawSize.width.intValue(), drawSize.height.intValue(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(backImage);

        canvas.drawPaint(JBDrawUtil.getTransparentFillPaint());

        if (layout.type != JBLayout.Type.MAGAZINE) {
            JBLayoutDrawer.drawLayout(layout, canvas, options.lineWidth, Color.WHITE, false,
                    0, null, // for child index
                    false, 0, 0); // for process index
        }

        return backImage;
    }
    /**
     * A basic layout with an empty baseSize gets a long side of 50×scale, and one with a baseSize
     * uses that size through SIZE mode. A MAGAZINE layout gets a long side of 76×scale. The line
     * width is always 1×scale. In SIZE mode getSize multiplies by the scale again.
     */
    public static DrawingOptions getListThumbnailDrawingOptions(JBLayout layout) {

        DrawingOptions options = new DrawingOptions();

        if (layout.type != JBLayout.Type.MAGAZINE) {

            if (layout.baseSize.isEmpty()) {
                options.length = getListBasicStandardLength() * JBLayoutUtil.getDefaultScale();
                options.standardType = StandardType.LONG_LENGTH;
            } else {
                options.size.set(layout.baseSize);
                options.standardType = StandardType.SIZE;
            }

        } else {
            options.length = getListMagazineStandardLength() * JBLayoutUtil.getDefaultScale();
            options.standardType = StandardType.LONG_LENGTH;
        }

        options.lineWidth = 1 * JBLayoutUtil.getDefaultScale();

        return options;
    }

    public static float getMainStandardLength() {
        // 34 is passed through JBResource.getPxInt, and the option builder then multiplies it by
        // the default scale.
        return JBResource.getPxInt(34);
    }
    /**
     * The local named processColor is passed as fillColor and fills the slots in getIndexSet(0,
     * index) with translucent white. Its alpha is 178 for MAGAZINE and 127 otherwise. The local
     * named fillColor is passed as fillColorProcess and paints slot index orange in process mode.
     */
    public static Bitmap getMainThumbnailBitmap(JBLayout layout, int index, boolean usingProcess, DrawingOptions options) {

        JBSize<Float> drawSize = getSize(layout, options);

        Bitmap backImage = Bitmap.createBitmap(drawSize.width.intValue(), drawSize.height.intValue(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(backImage);

        canvas.drawPaint(JBDrawUtil.getTransparentFillPaint());

        if (layout.type == JBLayout.Type.MAGAZINE) {
            int processColor = Color.argb(178, 255, 255, 255);
            int fillColor = Color.argb(229, 255, 136, 35);
            JBLayoutDrawer.drawLayout(layout, canvas, options.lineWidth, Color.WHITE, true, processColor, JBDrawUtil.getIndexSet(0, index), usingProcess, fillColor, index);
        } else {
            int processColor = Color.argb(127, 255, 255, 255);
            int fillColor = Color.argb(229, 255, 136, 35);
            JBLayoutDrawer.drawLayout(layout, canvas, options.lineWidth, Color.WHITE, true, processColor, JBDrawUtil.getIndexSet(0, index), usingProcess, fillColor, index);
        }

        return backImage;
    }
    public static DrawingOptions getMainThumbnailDrawingOptions(JBLayout layout) {

        DrawingOptions options = new DrawingOptions();

        options.length = getMainStandardLength() * JBLayoutUtil.getDefaultScale();
        options.standardType = StandardType.LONG_LENGTH;
        options.lineWidth = JBResource.getPxInt(1) * JBLayoutUtil.getDefaultScale();

        return options;
    }

    /**
     * JOIN ratios describe a single cell, so the grid's aspect ratio is the ratio multiplied by
     * the counts. Example: JOIN 2x1, ratio 1x1, length 100, lineWidth 2 in LONG mode gives a cell
     * of (100−2·3)/2=47, so the height is floor(47+2·2)=51 and the size is 100x51. For other
     * types, a 3x4 ratio with length 100 gives 75x100. A square ratio takes the height-first
     * branch.
     */
    public static JBSize<Float> getSize(JBLayout layout, DrawingOptions options) {
        JBSize<Float> ratioSize = new JBSize<>(layout.ratio);

        if (options.standardType == StandardType.SIZE) {
            return new JBSize<>(options.size.width * JBLayoutUtil.getDefaultScale(), options.size.height * JBLayoutUtil.getDefaultScale());
        } else if (options.standardType == StandardType.LONG_LENGTH || options.standardType == StandardType.SHORT_LENGTH) {

            if (layout.type == JBLayout.Type.JOIN) {
                int moldivWidth = Integer.parseInt((String) layout.getOptions().get("joinWidth"));
                int moldivHeight = Integer.parseInt((String) layout.getOptions().get("joinHeight"));

                JBSize<Float> ratioDivSize = new JBSize<>(ratioSize.width * moldivWidth, ratioSize.height * moldivHeight);

                if ((ratioDivSize.height < ratioDivSize.width && options.standardType == StandardType.LONG_LENGTH) || (ratioDivSize.height > ratioDivSize.width && options.standardType == StandardType.SHORT_LENGTH)) {
                    float width = options.length;
                    float height = ((options.length - (options.lineWidth * (moldivWidth + 1))) / (float)moldivWidth) * ratioSize.height / ratioSize.width;
                    height = (float) Math.floor((height * moldivHeight) + options.lineWidth * (moldivHeight + 1));

                    return new JBSize<>(width, height);
                } else {
                    float height = options.length;
                    float width = ((options.length - (options.lineWidth * (moldivHeight + 1))) / (float)moldivHeight) * ratioSize.width / ratioSize.height;
                    width = (float) Math.floor((width * moldivWidth) + options.lineWidth * (moldivWidth + 1));

                    return new JBSize<>(width, height);
                }
            } else {
                if ((ratioSize.height < ratioSize.width && options.standardType == StandardType.LONG_LENGTH) || (ratioSize.height > ratioSize.width && options.standardType == StandardType.SHORT_LENGTH)) {
                    float width = options.length;
                    float height = options.length * ratioSize.height / ratioSize.width;
                    height = (float) Math.floor(height);

                    return new JBSize<>(width, height);
                } else {
                    float height = options.length;
                    float width = options.length * ratioSize.width / ratioSize.height;
                    width = (float) Math.floor(width);

                    return new JBSize<>(width, height);
                }
            }
        } else if (options.standardType == StandardType.SIZE_LIMIT_PIXELS) {

            JBSize<Float> size = new JBSize<>();

            if (layout.type == JBLayout.Type.JOIN) {
                int moldivWidth = Integer.parseInt((String) layout.getOptions().get("joinWidth"));
                int moldivHeight = Integer.parseInt((String) layout.getOptions().get("joinHeight"));

                // In this mode a JOIN size is per cell and is multiplied by the grid counts.
                size.set(moldivWidth * options.size.width, moldivHeight * options.size.height);
            } else {
                size.set(options.size);
            }

            int limitPixels = JBLayoutSetting.limitPixelsCount;

            // An area exactly equal to the limit still goes to the scaling branch.
            if (((int)(size.width * size.height)) < limitPixels) {
                return size;
            } else {

                float ratio = size.height / size.width;
                float widthRatio = size.width / size.height;

                // Scales the area down to the limit while keeping the aspect ratio. Example:
                // 4000x3000 with a limit of 1,000,000 gives width floor(sqrt(1333333.3))=1154 and
                // height floor(0.75·1154)=865.
                float width = (float)Math.floor(Math.sqrt(limitPixels * widthRatio));
                float height = (float)Math.floor(ratio * width);

                size.set(width, height);

                return size;
            }
        } else {

            // Fallback, which includes a null standardType: the height is length and the width
            // follows the layout ratio.
            float width = (float)Math.floor(options.length * layout.ratio.width / layout.ratio.height);
            float height = options.length;

            return new JBSize<>(width, height);
        }
    }

    public static Path getMaskPath(JBLayout layout, int childIndex, JBSize<Float> drawSize) {
        return getMaskPath(layout, layout.ratio, childIndex, drawSize);
    }

    /**
     * Builds a mask with the same aspect-fit rule as getFrame, but as a Path in drawSize
     * coordinates. It returns null when no branch produces a path, such as a MAGAZINE layout with
     * no slot tagged childIndex.
     */
    public static Path getMaskPath(JBLayout layout, JBSize<Float> customRatioSize, int childIndex, JBSize<Float> drawSize) {

        float drawRatio = drawSize.width / drawSize.height;

        Path resultPath = null;

        if (layout.type == JBLayout.Type.JOIN) {
            float ratio = customRatioSize.width / customRatioSize.height;

            JBSize<Float> revisedSize = new JBSize<>();

            if (ratio > drawRatio) {
                revisedSize.width = drawSize.width;
                revisedSize.height = drawSize.width * customRatioSize.height / customRatioSize.width;
            } else {
                revisedSize.height = drawSize.height;
                revisedSize.width = drawSize.height * customRatioSize.width / customRatioSize.height;
            }

            float moveX = (drawSize.width - revisedSize.width) / 2.0f;
            float moveY = (drawSize.height - revisedSize.height) / 2.0f;

            resultPath = new Path();
            resultPath.addRect(new RectF(moveX, moveY, moveX + revisedSize.width, moveY + revisedSize.height), Path.Direction.CW);
            resultPath.close();

        } else if (layout.type == JBLayout.Type.MOLDIV_BASIC) {

            List<JBPoint<Float>> points = (List<JBPoint<Float>>) layout.getOptions().get("points");
            List<List<Integer>> slots = (List<List<Integer>>) layout.getOptions().get("slots");
            List<Integer> slot = slots.get(childIndex);

            JBSize<Float> size = new JBSize<>();
            JBSize<Float> revisedSize = new JBSize<>();

            float maxX = Float.MIN_VALUE;
            float minX = Float.MAX_VALUE;
            float maxY = Float.MIN_VALUE;
            float minY = Float.MAX_VALUE;

            for (Integer pointIndex : slot) {
                JBPoint<Float> point = points.get(pointIndex).clone();
                if (point.x < minX) minX = point.x;
                if (point.x > maxX) maxX = point.x;
                if (point.y < minY) minY = point.y;
                if (point.y > maxY) maxY = point.y;
            }

            size.set(
                    maxX - minX,
                    maxY - minY
            );

            if (size.width / size.height > drawRatio) {
                revisedSize.width = drawSize.width;
                revisedSize.height = drawSize.width * size.height / size.width;
            } else {
                revisedSize.height = drawSize.height;
                revisedSize.width = drawSize.height * size.width / size.height;
            }

            float moveX = (drawSize.width - revisedSize.width) / 2.0f;
            float moveY = (drawSize.height - revisedSize.height) / 2.0f;

            JBPoint<Float> drawMove = new JBPoint<>(moveX, moveY);

            resultPath = new Path();

            // Each vertex is moved to the box origin, scaled into revisedSize and offset to the
            // centered position. Example: points spanning x 0.5..1 and y 0..1 in a 100x100 area
            // give a 50x100 box at moveX 25, so (0.5,0) maps to (25,0) and (1,1) to (75,100).
            int count = 0;
            for (Integer pointIndex : slot) {
                JBPoint<Float> point = points.get(pointIndex).clone();
                point.x -= minX;
                point.y -= minY;

                point.x *= (revisedSize.width / size.width);
                point.y *= (revisedSize.height / size.height);

                point.x += drawMove.x;
                point.y += drawMove.y;

                if (count == 0) {
                    resultPath.moveTo(point.x, point.y);
                } else {
                    resultPath.lineTo(point.x, point.y);
                }

                count++;
            }

            resultPath.close();

        } else if (layout.type == JBLayout.Type.MAGAZINE) {

            for (JBLayoutElement element : layout.getElements()) {

                if (element.type == JBLayoutElement.Type.SLOT && element.tag == childIndex) {

                    float ratio = element.frame.size.width / element.frame.size.height;

                    JBSize<Float> revisedSize = new JBSize<>();

                    if (ratio > drawRatio) {
                        revisedSize.width = drawSize.width;
                        revisedSize.height = drawSize.width * element.frame.size.height / element.frame.size.width;
                    } else {
                        revisedSize.height = drawSize.height;
                        revisedSize.width = drawSize.height * element.frame.size.width / element.frame.size.height;
                    }

                    float moveX = (drawSize.width - revisedSize.width) / 2.0f;
                    float moveY = (drawSize.height - revisedSize.height) / 2.0f;

                    JBPoint<Float> drawMove = new JBPoint<>(moveX, moveY);
                    JBSize<Float> ratioSize = new JBSize<>(revisedSize.width / element.frame.size.width, revisedSize.height / element.frame.size.height);

                    RectF bounds = new RectF();
                    Matrix matrix = new Matrix();
                    // getDrawPath() with no argument gives the path in layout units. The matrix
                    // below moves the path to the origin, scales it by frame-to-fit ratios, then
                    // centers it. Post-concatenation applies the steps in that order.
                    Path originPath = element.getDrawPath();

                    originPath.computeBounds(bounds, true);
                    matrix.postTranslate(-bounds.left, -bounds.top);
                    matrix.postScale(ratioSize.width, ratioSize.height);
                    matrix.postTranslate(drawMove.x, drawMove.y);
                    originPath.transform(matrix);

                    resultPath = originPath;
                }
            }
        }

        return resultPath;
    }

    /**
     * True only for a MAGAZINE slot tagged childIndex whose useTransparentMask flag is set. All
     * other layout types return false.
     */
    public static boolean getUseTransparentMask(JBLayout layout, int childIndex) {

        if (layout.type == JBLayout.Type.MAGAZINE) {
            for (JBLayoutElement element : layout.getElements()) {
                if (element.type == JBLayoutElement.Type.SLOT && element.tag == childIndex && element.useTransparentMask) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Caps the longer side at limitPixel and keeps the aspect ratio. The result is not rounded, so
     * callers truncate it. A size already within the limit is returned with each side rounded up.
     * When width equals height, the height branch decides.
     */
    private static JBSize<Float> sizeForResize(JBSize<Float> targetSize, float limitPixel) {
        JBSize<Float> resultSize = new JBSize<>();

        resultSize.set(
                (float)Math.ceil(targetSize.width),
                (float)Math.ceil(targetSize.height)
        );

        if (targetSize.width > targetSize.height) {
            if (targetSize.width > limitPixel) {
                resultSize.set(limitPixel, limitPixel * targetSize.height / targetSize.width);
            }
        } else {
            if (targetSize.height > limitPixel) {
                resultSize.set(targetSize.width * limitPixel / targetSize.height, limitPixel);
            }
        }

        return resultSize;
    }
}
