/*
 * Renders photo-collage layout templates onto an Android Canvas and computes the geometry that
 * goes with them. There are three layout kinds: JOIN, a uniform grid whose size comes from string
 * options; MOLDIV_BASIC, polygons built from a shared list of fractional points indexed by slot
 * lists; and MAGAZINE, a list of elements positioned in layout.baseSize coordinates. One
 * drawLayout overload paints outline, touch and selection thumbnails, and the other fills every
 * slot with a photo taken from file paths or from bitmaps. getFrame and getMaskPath fit one slot,
 * by its tag, centered into a target size. getSize turns DrawingOptions into pixel dimensions, and
 * the thumbnail builders chain getSize into a fresh transparent ARGB bitmap before calling
 * drawLayout.
 */
package com.privodex.function.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.aimg.engine.BitmapInfo;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.util.AssetUtil;
import com.privodex.util.DrawUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LayoutDrawer {

    /**
     * Used only as the log tag when the magazine thumbnail asset path is logged.
     */
    private static String TAG = "LayoutDrawer";

    /*
	 ******************************************************************************
	 ***** Public Enum
	 ******************************************************************************
     */

    public enum StandardType {
        /**
         * getSize multiplies options.size by LayoutUtil.getDefaultScale() and ignores
         * options.length.
         */
        SIZE,
        /**
         * getSize assigns options.length to whichever side of the layout's aspect is longer and
         * derives the other side from the ratio.
         */
        LONG_LENGTH,
        /**
         * getSize assigns options.length to the shorter side of the layout's aspect.
         */
        SHORT_LENGTH,
        /**
         * getSize starts from options.size, multiplied by the grid counts for JOIN, and shrinks it
         * with the same aspect when the pixel count reaches LayoutSetting.limitPixelsCount.
         */
        SIZE_LIMIT_PIXELS,
    }

    /*
	 ******************************************************************************
	 ***** Public Class
	 ******************************************************************************
     */

    public static class DrawingOptions {
        /**
         * Read only by the SIZE and SIZE_LIMIT_PIXELS branches of getSize.
         */
        public AGSizeF size;
        /**
         * Read by the LONG_LENGTH and SHORT_LENGTH branches and by the fallback branch of getSize.
         */
        public float length;
        /**
         * The JOIN length branches of getSize subtract this once per grid line, that is cell count
         * plus one, and the thumbnail builders pass it to drawLayout as the stroke width.
         */
        public float lineWidth;
        /**
         * Selects the getSize branch; a null value or any unmatched value reaches the final
         * fallback branch.
         */
        public StandardType standardType;

        public DrawingOptions() {
            // Allocated up front so that callers such as getListThumbnailDrawingOptions can call
            // size.set() directly.
            size = new AGSizeF();
        }
    }

	/*
	 *******************************************************************************
	 **** Public Function
	 *******************************************************************************
     */

    public static void drawLayout(Layout layout, Canvas context, float lineWidth, int lineColor, boolean touched, int over, List<Integer> overTags, boolean selected, int selectColor, int selectTag) {

        // In this overload, when selected is true only the slot whose tag equals selectTag is
        // filled, and frames and touch fills are skipped, so the image shows just the chosen slot.
        // The outer save/restore leaves the canvas state as it was found.
        context.save();

        // All geometry below is relative to the canvas's own pixel size, so the caller picks the
        // output resolution by choosing the backing bitmap.
        AGSizeF contentSize = new AGSizeF(context.getWidth(), context.getHeight());

        Paint p = new Paint();
        p.setColor(over);

        // Each of the three branches assigns tags in its own way, and the same tags are the ones
        // matched against overTags and selectTag.
        if (layout.type  == Layout.Type.JOIN) {

            // The options hold the grid counts as Strings; a missing key makes parseInt throw
            // NumberFormatException, and a non-String value throws ClassCastException.
            int joinWidth = Integer.parseInt((String) layout.getOptions().get("joinWidth"));
            int joinHeight = Integer.parseInt((String) layout.getOptions().get("joinHeight"));

            // The grid is inset by lineWidth on every side, so strokes centered on the outer cell
            // edges stay inside the canvas. For example, a 100x60 canvas with lineWidth 2 and a
            // 2x3 grid gives cells of 48 x 18.67.
            AGPointF joinPos = new AGPointF(lineWidth, lineWidth);
            AGSizeF joinSize = new AGSizeF((contentSize.width - 2 * lineWidth) / joinWidth,
                    (contentSize.height - 2 * lineWidth) / joinHeight);

            for (int x = 0; x < joinWidth; x++) {
                for (int y = 0; y < joinHeight; y++) {

                    AGPointF framePos = new AGPointF(joinPos.x + joinSize.width * x, joinPos.y + joinSize.height * y);
                    Path framePath = DrawUtil.getRectPath(new AGRectF(framePos.x, framePos.y, joinSize.width, joinSize.height));

                    // Tags are row-major: in a 3-column grid, the cell at x=1, y=2 gets tag 2*3+1
                    // = 7, which is the same index the photo overload uses for paths and bitmaps.
                    int tag = y * joinWidth + x;

                    // Draw selected.
                    if (selected && tag == selectTag) {
                        context.drawPath(framePath, DrawUtil.getFillPaint(selectColor));
                    }

                    // Touch and frame drawing happen only in the unselected mode, so a selection
                    // thumbnail has no outlines at all.
                    if (!selected) {

                        // Draw touch.
                        if (touched && overTags != null && overTags.contains(tag)) {
                            // The touch fill is painted before the stroke so that the frame line
                            // stays visible on top of it.
                            context.drawPath(framePath, DrawUtil.getFillPaint(over));
                        }

                        // Draw frame.
                        context.drawPath(framePath, DrawUtil.getStrokePaint(lineColor, lineWidth));
                    }
                }
            }

        } else if (layout.type  == Layout.Type.MOLDIV_BASIC) {

            // Inner area after the lineWidth inset. Each point's fractions are multiplied by it
            // and then offset by lineWidth, so 0 maps to lineWidth and 1 maps to the full size
            // minus lineWidth.
            AGSizeF joinSize = new AGSizeF(contentSize.width - 2 * lineWidth, contentSize.height - 2 * lineWidth);

            // These are unchecked casts. Each slot is a list of indexes into points, and the
            // slot's position in this list becomes its tag.
            List<AGPointF> points = (List<AGPointF>) layout.getOptions().get("points");
            List<List<Integer>> slots = (List<List<Integer>>) layout.getOptions().get("slots");

            int tag = 0;
            for (List<Integer> slot : slots) {

                Path path = new Path();
                AGPointF firstPoint = new AGPointF();
                for (int i = 0; i < slot.size(); i++) {

                    // set() below rewrites the cloned point, not the entry in the layout's points
                    // list, which getFrame and getMaskPath read later.
                    AGPointF scale = points.get(slot.get(i)).clone();

                    // Set position.
                    AGPointF position = scale;
                    // Coordinates are rounded to whole pixels. For example, x = 0.5 with an inner
                    // width of 96 and lineWidth 2 gives round(48 + 2) = 50.
                    position.set(Math.round(scale.x * joinSize.width + lineWidth), Math.round(scale.y * joinSize.height + lineWidth));

                    // Make shape.
                    if (i == 0) {
                        firstPoint.set(position);
                        path.moveTo(position.x, position.y);

                    } else {
                        path.lineTo(position.x, position.y);
                    }
                }
                // The explicit line back to the first vertex, followed by close(), completes the
                // polygon outline for the stroke.
                path.lineTo(firstPoint.x, firstPoint.y);
                path.close();

                // Draw selected.
                if (selected && tag == selectTag) {
                    context.drawPath(path, DrawUtil.getFillPaint(selectColor));
                }

                if (!selected) {

                    // Draw touch.
                    if (touched && overTags != null && overTags.contains(tag)) {
                        context.drawPath(path, DrawUtil.getFillPaint(over));
                    }

                    // Draw frame.
                    context.drawPath(path, DrawUtil.getStrokePaint(lineColor, lineWidth));
                }

                // Incremented once per slot, so a slot's tag equals its index in the slots list.
                tag++;
            }

        } else if (layout.type  == Layout.Type.MAGAZINE) {

            // MAGAZINE thumbnails get the template's JPG preview as a background only in
            // unselected mode; selection mode draws just the selected slot.
            if (!selected) {

                context.save();

                // Draw background image.
                String thumbPath = layout.getThumbnailPath("jpg");
                // Any exception from opening, decoding or drawing the asset is caught and printed,
                // so slot highlights are still drawn without a background.
                try {
                    Log.e(TAG, thumbPath);

                    try (InputStream stream = AssetUtil.open(thumbPath)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(stream);
                        // The destination is the whole canvas, so the preview is stretched to the
                        // canvas's aspect ratio.
                        context.drawBitmap(bitmap, DrawUtil.getBitmapRect(bitmap), new RectF(0, 0, contentSize.width, contentSize.height), DrawUtil.getBitmapPaint());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                context.restore();
            }

            context.save();

            AGSizeF joinSize = new AGSizeF(contentSize.width, contentSize.height);
            // Per-axis factors map layout.baseSize coordinates to canvas pixels. For example, a
            // 600x800 base drawn on a 60x80 canvas gives 0.1 on each axis.
            AGSizeF scale = new AGSizeF(joinSize.width / layout.baseSize.width, joinSize.height / layout.baseSize.height);

            for (LayoutElement element : layout.getElements()) {
                if (element.type == LayoutElement.Type.SLOT) {

                    // Make shape.
                    Path path = element.getDrawPath(scale);

                    // Draw frame.
                    if (!selected && touched) {
                        // In this branch, only slots listed in overTags are outlined, and their
                        // fill and stroke both use the over color rather than lineColor.
                        if (overTags != null && overTags.contains(element.tag)) {
                            context.drawPath(path, DrawUtil.getFillPaint(over));
                            context.drawPath(path, DrawUtil.getStrokePaint(over, lineWidth));
                        }
                    }

                    // The selected slot gets both a fill and a stroke in selectColor.
                    if (selected && selectTag == element.tag) {
                        context.drawPath(path, DrawUtil.getFillPaint(selectColor));
                        context.drawPath(path, DrawUtil.getStrokePaint(selectColor, lineWidth));
                    }
                }
            }

            context.restore();
        }

        context.restore();
    }

    /**
     * Fills every slot with a photo. When paths is non-null it takes precedence: each file is
     * decoded, drawn and recycled. Otherwise the caller's bitmaps are drawn and left unrecycled.
     * Both lists are indexed by tag, so they need an entry for every slot.
     */
    public static void drawLayout(Layout layout, Canvas context, List<String> paths, List<Bitmap> bitmaps) {

        context.save();

        if (layout.type == Layout.Type.JOIN) {

            int joinWidth = Integer.parseInt((String) layout.getOptions().get("joinWidth"));
            int joinHeight = Integer.parseInt((String) layout.getOptions().get("joinHeight"));

            // Unlike the outline overload, there is no lineWidth inset here; cells tile the whole
            // canvas, and the float casts keep fractional cell sizes.
            AGSizeF joinSize = new AGSizeF(context.getWidth() / (float) joinWidth, context.getHeight() / (float) joinHeight);

            // Both loops count down, so the last tag is drawn first; cells do not overlap, so each
            // photo lands in its own frame.
            for (int x = joinWidth - 1; x >= 0; x--) {
                for (int y = joinHeight - 1; y >= 0; y--) {

                    // This row-major tag matches the tag computed in the outline overload, so a
                    // cell's photo and its highlight refer to the same index.
                    int tag = y * joinWidth + x;

                    AGRectF frame = new AGRectF(joinSize.width * x, joinSize.height * y, joinSize.width, joinSize.height);

                    Bitmap bitmap;
                    if (paths != null) {
                        // BitmapFactory.decodeFile returns null for a file it cannot read or
                        // decode. A list shorter than joinWidth * joinHeight throws
                        // IndexOutOfBoundsException.
                        bitmap = BitmapFactory.decodeFile(paths.get(tag));
                    } else {
                        bitmap = bitmaps.get(tag);
                    }

                    // The photo is stretched to the cell's rectangle without preserving its
                    // aspect.
                    context.drawBitmap(bitmap, DrawUtil.getBitmapRect(bitmap), frame.toRectF(), DrawUtil.getBitmapPaint());

                    if (paths != null) {
                        // Only bitmaps decoded here are recycled; bitmaps passed in by the caller
                        // stay owned by the caller.
                        bitmap.recycle();
                    }
                }
            }
        } else if (layout.type == Layout.Type.MOLDIV_BASIC) {

            // The same polygons as in the outline overload, but scaled to the full canvas without
            // the lineWidth inset or pixel rounding.
            List<AGPointF> points = (List<AGPointF>) layout.getOptions().get("points");
            List<List<Integer>> slots = (List<List<Integer>>) layout.getOptions().get("slots");

            // The polygons are built once and stored because both drawing passes below walk them.
            List<Path> paths2 = new ArrayList<>();

            AGSizeF joinSize = new AGSizeF(context.getWidth(), context.getHeight());

            for (List<Integer> slot : slots) {

                Path path = new Path();
                AGPointF firstPoint = new AGPointF();
                for (int i = 0; i < slot.size(); i++) {

                    AGPointF scale = points.get(slot.get(i)).clone();

                    AGPointF position = scale;
                    position.set(scale.x * joinSize.width, scale.y * joinSize.height);

                    if (i == 0) {
                        firstPoint.set(position);
                        path.moveTo(position.x, position.y);

                    } else {
                        path.lineTo(position.x, position.y);
                    }
                }
                path.lineTo(firstPoint.x, firstPoint.y);
                path.close();

                paths2.add(path);
            }

            int tag = 0;
            // First pass: each photo is drawn into its polygon's bounding box with the plain
            // bitmap paint. For non-rectangular slots, neighbouring boxes overlap, so later photos
            // can cover parts of earlier ones here.
            for (Path path : paths2) {

                context.save();

                Bitmap bitmap;
                if (paths != null) {
                    bitmap = BitmapFactory.decodeFile(paths.get(tag));
                } else {
                    bitmap = bitmaps.get(tag);
                }

                context.drawBitmap(bitmap, DrawUtil.getBitmapRect(bitmap), DrawUtil.getPathBounds(path), DrawUtil.getBitmapPaint());
                if (paths != null) {
                    bitmap.recycle();
                }

                context.restore();

                tag++;
            }

            tag = 0;
            // Second pass: each polygon is painted with DrawUtil.getClearPaint, and then its photo
            // is drawn again into the same bounds with DrawUtil.getBitmapOverPaint. When paths is
            // used, every file is decoded twice per call.
            for (Path path : paths2) {

                context.save();

                Bitmap bitmap;
                if (paths != null) {
                    bitmap = BitmapFactory.decodeFile(paths.get(tag));
                } else {
                    bitmap = bitmaps.get(tag);
                }

                context.drawPath(path, DrawUtil.getClearPaint());
                context.drawBitmap(bitmap, DrawUtil.getBitmapRect(bitmap), DrawUtil.getPathBounds(path), DrawUtil.getBitmapOverPaint());
                if (paths != null) {
                    bitmap.recycle();
                }

                context.restore();

                tag++;
            }

        } else if (layout.type == Layout.Type.MAGAZINE) {

            // The magazine page starts from an opaque white background, so areas not covered by
            // any element stay white.
            context.drawColor(Color.WHITE);

            AGSizeF joinSize = new AGSizeF(context.getWidth(), context.getHeight());
            // Same baseSize-to-canvas factors as in the outline overload, so slot positions match
            // the thumbnails.
            AGSizeF scale = new AGSizeF(joinSize.width / layout.baseSize.width, joinSize.height / layout.baseSize.height);

            for (LayoutElement element : layout.getElements()) {

                // A save/restore pair per element keeps canvas state from leaking into the next
                // element; the GLASS branch restores before it continues.
                context.save();

                if (element.type == LayoutElement.Type.SLOT) {

                    // Make shape.
                    Path path = element.getDrawPath(scale);

                    RectF pathSize = new RectF();
                    // Exact bounds of the scaled slot path; the photo is stretched into this
                    // rectangle.
                    path.computeBounds(pathSize, true);

                    // Draw image.
                    context.drawPath(path, DrawUtil.getClearPaint());

                    // Unlike JOIN and MOLDIV_BASIC, this branch tolerates both lists being null
                    // and then leaves the slot with only the clear-paint pass.
                    Bitmap bitmap = null;
                    if (paths != null) {
                        bitmap = BitmapFactory.decodeFile(paths.get(element.tag));
                    } else if (bitmaps != null) {
                        bitmap = bitmaps.get(element.tag);
                    }

                    if (bitmap != null) {

                        context.drawBitmap(bitmap, DrawUtil.getBitmapRect(bitmap), pathSize, DrawUtil.getBitmapOverPaint());
                    }

                    // Release.
                    if (paths != null && bitmap != null) {
                        bitmap.recycle();
                    }
                } else if (element.type == LayoutElement.Type.GLASS) {

                    // Draw glass.
                    AGRectF frame = element.getFrame(scale);

                    // Unboxing the strength value throws NullPointerException if the key is
                    // missing and ClassCastException if it is not a Float.
                    float strengthPercent = (Float) element.getOptions().get("strength");

                    Bitmap bitmap = null;

                    // The glass element takes its image index from element.source, parsed as an
                    // int, rather than from its tag, so it can blur the photo of any slot.
                    int index = Integer.parseInt(element.source);
                    if (paths != null) {
                        bitmap = BitmapFactory.decodeFile(paths.get(index));
                    } else if (bitmaps != null) {
                        bitmap = bitmaps.get(index);
                    }

                    if (bitmap == null) {
                        // Restored before continue so that the save made at the top of the loop
                        // stays balanced.
                        context.restore();
                        continue;
                    }

                    // Caps the longer side at 599 while keeping the aspect ratio; a 1200x800 photo
                    // becomes 599 x 399.33.
                    AGSizeF glassSize = sizeForResize(new AGSizeF(bitmap.getWidth(), bitmap.getHeight()), 599);

                    // The filter flag is false, so scaling uses nearest-neighbour sampling; the
                    // blur below smooths the result.
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap,
                            glassSize.widthInt(), glassSize.heightInt(), false);

                    BitmapInfo resizedBitmapInfo = ImageLegacyEngine.createBitmapInfoWithBitmap(resizedBitmap);
                    // The blur radius grows with the geometric mean of the reduced size. For
                    // example, 599 x 399.33 gives sqrt(239199) ≈ 489.1, which times 0.15 is 73.4;
                    // with a strength of 0.5 that is 36.7, truncated to 36.
                    BitmapInfo resultBitmapInfo = ImageLegacyEngine.BlurImage((int) (Math.sqrt(glassSize.width * glassSize.height) * 0.15f * strengthPercent), resizedBitmapInfo);

                    ImageLegacyEngine.releaseBitmapInfo(resizedBitmapInfo);
                    // The blurred Bitmap is fetched before the result info is released on the next
                    // line.
                    Bitmap blurredBitmap = resultBitmapInfo.getBitmap();

                    ImageLegacyEngine.releaseBitmapInfo(resultBitmapInfo);

                    if (blurredBitmap != null) {
                        context.drawBitmap(blurredBitmap, DrawUtil.getBitmapRect(blurredBitmap), frame.toRectF(), DrawUtil.getBitmapPaint());
                    }

                    if (paths != null) {
                        bitmap.recycle();
                    }
                    // Bitmap.createScaledBitmap returns the source bitmap itself when the size is
                    // unchanged. This check avoids recycling it a second time, or recycling a
                    // caller's bitmap.
                    if (resizedBitmap != bitmap) {
                        resizedBitmap.recycle();
                    }
                    // The blurred bitmap is recycled right after drawing, so nothing created in
                    // this branch outlives the call.
                    if (blurredBitmap != null) {
                        blurredBitmap.recycle();
                    }

                } else if (element.type == LayoutElement.Type.SHAPE) {

                    AGRectF frame = element.getFrame(scale);
                    // SHAPE elements are plain rectangles filled with the element's
                    // backgroundColor.
                    context.drawRect(frame.toRectF(), DrawUtil.getFillPaint(element.backgroundColor));

                } else if (element.type == LayoutElement.Type.IMAGE) {

                    AGRectF frame = element.getFrame(scale);
                    // The PNG asset is loaded per element; a failure is printed and only that
                    // element is skipped.
                    try (InputStream stream = AssetUtil.open(element.getSourcePath("png"))) {
                        Bitmap bitmap = BitmapFactory.decodeStream(stream);
                        context.drawBitmap(bitmap, DrawUtil.getBitmapRect(bitmap), frame.toRectF(), DrawUtil.getBitmapPaint());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                context.restore();
            }

            // Stamps are drawn after every element, so they sit on top, and they use the same
            // scale factors.
            for (LayoutAttachment attachment : layout.getAttachments()) {
                if (attachment.type == LayoutAttachment.Type.STAMP) {

                    AGRectF frame = attachment.getFrame(scale);
                    try (InputStream stream = AssetUtil.open(attachment.getSourcePath("png"))) {

                        Bitmap bitmap = BitmapFactory.decodeStream(stream);
                        context.drawBitmap(bitmap, DrawUtil.getBitmapRect(bitmap), frame.toRectF(), DrawUtil.getBitmapPaint());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        }

        context.restore();
    }

    /**
     * Uses layout.ratio as the content size; only the JOIN branch of the four-argument overload
     * reads it.
     */
    public static AGRectF getFrame(Layout layout, int tag, AGSizeF size) {
        return getFrame(layout, layout.ratio, tag, size);
    }

    /**
     * Returns the slot's aspect ratio fitted into size and centered. For example, JOIN with
     * content 3x4 into 300x300: 0.75 < 1, so the height is 300, the width 225, and the frame is
     * (37.5, 0, 225, 300). An unmatched MAGAZINE tag returns the freshly constructed rectangle.
     */
    public static AGRectF getFrame(Layout layout, AGSizeF contentSize, int tag, AGSizeF size) {
        AGRectF boundsFrame = new AGRectF();

        float contentRatio = 0;
        AGSizeF contentRatioSize = new AGSizeF();
        float sizeRatio = size.width / size.height;

        if (layout.type == Layout.Type.JOIN) {
            contentRatio = contentSize.width / contentSize.height;

            if (contentRatio > sizeRatio) {
                contentRatioSize.width = size.width;
                contentRatioSize.height = size.width * contentSize.height / contentSize.width;
            } else {
                contentRatioSize.height = size.height;
                contentRatioSize.width = size.height * contentSize.width / contentSize.height;
            }

            boundsFrame.set((size.width - contentRatioSize.width) / 2,
                    (size.height - contentRatioSize.height) /2,
                    contentRatioSize.width,
                    contentRatioSize.height);

        } else if (layout.type == Layout.Type.MOLDIV_BASIC) {

            List<AGPointF> modelPoints = (List<AGPointF>) layout.getOptions().get("points");
            // The tag indexes the slots list directly; an out-of-range tag throws
            // IndexOutOfBoundsException.
            List<Integer> indexes = ((List<List<Integer>>) layout.getOptions().get("slots")).get(tag);

            AGSizeF contentSizeForTag = new AGSizeF();
            AGSizeF contentRatioSizeForTag = new AGSizeF();

            float minX = Float.MAX_VALUE;
            float maxX = Float.MIN_VALUE;
            float minY = Float.MAX_VALUE;
            float maxY = Float.MIN_VALUE;

            // Compute slot bounds.
            for (int i : indexes) {
                // Bounds are taken in the fractional point space, and the clone keeps the shared
                // point list untouched.
                AGPointF point = modelPoints.get(i).clone();

                if (point.x < minX) {
                    minX = point.x;
                }

                if (point.x > maxX) {
                    maxX = point.x;
                }

                if (point.y < minY) {
                    minY = point.y;
                }

                if (point.y > maxY) {
                    maxY = point.y;
                }
            }

            // Only the slot's own bounding-box ratio matters here; contentSize is not read in this
            // branch. For example, bounds of 0.5 x 0.25 (ratio 2) fitted into 200x200 give a frame
            // of (0, 50, 200, 100).
            contentSizeForTag.set(maxX - minX, maxY - minY);
            contentRatio = contentSizeForTag.width / contentSizeForTag.height;

            if (contentRatio > sizeRatio) {
                contentRatioSizeForTag.set(size.width, size.width * contentSizeForTag.height / contentSizeForTag.width);
            } else {
                contentRatioSizeForTag.set(size.height * contentSizeForTag.width / contentSizeForTag.height, size.height);
            }

            boundsFrame.set((size.width - contentRatioSizeForTag.width) / 2,
                    (size.height - contentRatioSizeForTag.height) / 2,
                    contentRatioSizeForTag.width,
                    contentRatioSizeForTag.height);

        } else if (layout.type == Layout.Type.MAGAZINE) {

            // The loop does not stop at a match, so if several slots share a tag the last one
            // wins.
            for (LayoutElement element : layout.getElements()) {
                if (element.type == LayoutElement.Type.SLOT) {
                    if (element.tag == tag) {
                        contentRatio = element.frame.size.width / element.frame.size.height;

                        if (contentRatio > sizeRatio) {
                            contentRatioSize.width = size.width;
                            contentRatioSize.height = size.width * element.frame.size.height / element.frame.size.width;
                        } else {
                            contentRatioSize.height = size.height;
                            contentRatioSize.width = size.height * element.frame.size.width / element.frame.size.height;
                        }

                        boundsFrame = new AGRectF();
                        boundsFrame.set((size.width - contentRatioSize.width) / 2,
                                (size.height - contentRatioSize.height) /2,
                                contentRatioSize.width,
                                contentRatioSize.height);
                    }
                }
            }

        }

        return boundsFrame;
    }

    /**
     * Only a MAGAZINE slot with a matching tag can report true; every other layout type, and an
     * unmatched tag, gives false.
     */
    public static boolean getUseTransparentMask(Layout layout, int tag) {
        if (layout.type == Layout.Type.MAGAZINE) {
            for (LayoutElement element : layout.getElements()) {
                if (element.type == LayoutElement.Type.SLOT) {
                    if (element.tag == tag) {
                        if (element.useTransparentMask) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Convenience form that uses layout.ratio as the content size, as in getFrame.
     */
    public static Path getMaskPath(Layout layout, int tag, AGSizeF size) {
        return getMaskPath(layout, layout.ratio, tag, size);
    }

    /**
     * Builds the slot's outline in size coordinates, fitted and centered exactly as getFrame
     * computes the frame. It returns null for an unmatched MAGAZINE tag.
     */
    public static Path getMaskPath(Layout layout, AGSizeF contentSize, int tag, AGSizeF size) {
        Path path = null;

        float contentRatio = 0;
        AGSizeF contentRatioSize = new AGSizeF();
        float sizeRatio = size.width / size.height;

        if (layout.type == Layout.Type.JOIN) {
            contentRatio = contentSize.width / contentSize.height;

            if (contentRatio > sizeRatio) {
                contentRatioSize.width = size.width;
                contentRatioSize.height = size.width * contentSize.height / contentSize.width;
            } else {
                contentRatioSize.height = size.height;
                contentRatioSize.width = size.height * contentSize.width / contentSize.height;
            }

            float originX = (size.width - contentRatioSize.width) / 2;
            float originY = (size.height - contentRatioSize.height) /2;

            path = new Path();
            // This rectangle equals the frame that getFrame returns for JOIN with the same
            // arguments.
            path.addRect(new RectF(originX, originY, originX + contentRatioSize.width, originY + contentRatioSize.height), Path.Direction.CW);
            path.close();

        } else if (layout.type == Layout.Type.MOLDIV_BASIC) {

            List<AGPointF> modelPoints = (List<AGPointF>) layout.getOptions().get("points");
            List<Integer> indexes = ((List<List<Integer>>) layout.getOptions().get("slots")).get(tag);

            AGSizeF contentSizeForTag = new AGSizeF();
            AGSizeF contentRatioSizeForTag = new AGSizeF();

            float minX = Float.MAX_VALUE;
            float maxX = Float.MIN_VALUE;
            float minY = Float.MAX_VALUE;
            float maxY = Float.MIN_VALUE;

            // Compute slot bounds.
            for (int i : indexes) {
                AGPointF point = modelPoints.get(i).clone();

                if (point.x < minX) {
                    minX = point.x;
                }

                if (point.x > maxX) {
                    maxX = point.x;
                }

                if (point.y < minY) {
                    minY = point.y;
                }

                if (point.y > maxY) {
                    maxY = point.y;
                }
            }

            contentSizeForTag.set(maxX - minX, maxY - minY);
            contentRatio = contentSizeForTag.width / contentSizeForTag.height;

            if (contentRatio > sizeRatio) {
                contentRatioSizeForTag.set(size.width, size.width * contentSizeForTag.height / contentSizeForTag.width);
            } else {
                contentRatioSizeForTag.set(size.height * contentSizeForTag.width / contentSizeForTag.height, size.height);
            }

            // The top-left corner of the centered fitted box, matching getFrame's frame origin.
            AGPointF boundsFrameOrigin =  new AGPointF((size.width - contentRatioSizeForTag.width) / 2, (size.height - contentRatioSizeForTag.height) / 2);

            path = new Path();
            int i = 0;
            for (int index : indexes) {
                AGPointF point = modelPoints.get(index).clone();

                // Each vertex is moved to the slot's minimum corner, scaled from the bounding box
                // to the fitted size, and then offset by the origin. For example, point (1.0, 0.5)
                // with min (0.5, 0) and bounds 0.5 x 0.5 fitted into 200x200 becomes (200, 200).
                point.x -= minX;
                point.y -= minY;
                point.x *= contentRatioSizeForTag.width / contentSizeForTag.width;
                point.y *= contentRatioSizeForTag.height / contentSizeForTag.height;
                point.x += boundsFrameOrigin.x;
                point.y += boundsFrameOrigin.y;

                if (i == 0) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }
                i++;
            }
            // close() joins the last vertex to the first, so no explicit line back is added here.
            path.close();

        } else if (layout.type == Layout.Type.MAGAZINE) {

            for (LayoutElement element : layout.getElements()) {
                if (element.type == LayoutElement.Type.SLOT) {
                    if (element.tag == tag) {
                        contentRatio = element.frame.size.width / element.frame.size.height;

                        if (contentRatio > sizeRatio) {
                            contentRatioSize.width = size.width;
                            contentRatioSize.height = size.width * element.frame.size.height / element.frame.size.width;
                        } else {
                            contentRatioSize.height = size.height;
                            contentRatioSize.width = size.height * element.frame.size.width / element.frame.size.height;
                        }

                        AGPointF originPoint = new AGPointF((size.width - contentRatioSize.width) / 2,
                                (size.height - contentRatioSize.height) /2);
                        AGSizeF scaleSize = new AGSizeF(contentRatioSize.width / element.frame.size.width,
                                contentRatioSize.height / element.frame.size.height);

                        RectF pathSize = new RectF();
                        Matrix matrix = new Matrix();

                        // Unlike drawLayout, this uses getDrawPath() without a scale argument. The
                        // matrix then moves the path's bounds to the origin, scales it by the
                        // fitted size over the element's frame size, and moves it to the centered
                        // origin.
                        path = element.getDrawPath();
                        path.computeBounds(pathSize, true);

                        // Matrix post-operations apply in call order, so the translation to zero
                        // happens before scaling and the centering offset comes last.
                        matrix.postTranslate(-pathSize.left, -pathSize.top);
                        matrix.postScale(scaleSize.width, scaleSize.height);
                        matrix.postTranslate(originPoint.x, originPoint.y);

                        path.transform(matrix);
                    }
                }
            }

        }

        return path;
    }

    public static Bitmap getLayoutBitmap(Layout layout, List<String> paths, List<Bitmap> bitmaps, AGSizeF size) {

        // The caller owns the returned bitmap. It is cleared with the transparent paint before the
        // photos are drawn.
        Bitmap bitmap = Bitmap.createBitmap(size.widthInt(), size.heightInt(), Bitmap.Config.ARGB_8888);
        Canvas context = new Canvas(bitmap);

        context.drawPaint(DrawUtil.getTransparentFillPaint());

        drawLayout(layout, context, paths, bitmaps);

        // Detaches the canvas so the returned bitmap is no longer referenced by it.
        context.setBitmap(null);

        return bitmap;
    }

    public static AGSizeF getSize(Layout layout, DrawingOptions options) {

        AGSizeF resultSize = null;
        // Copy of the layout's aspect ratio; every branch reads only its width-to-height
        // proportion or, for JOIN, scales it by the grid counts.
        AGSizeF layoutRatio = new AGSizeF(layout.ratio);

        if (options.standardType == StandardType.SIZE) {
            resultSize = new AGSizeF(options.size.width * LayoutUtil.getDefaultScale(), options.size.height * LayoutUtil.getDefaultScale());

        } else if (options.standardType == StandardType.SHORT_LENGTH || options.standardType == StandardType.LONG_LENGTH) {

            if (layout.type  == Layout.Type.JOIN) {

                int joinWidth = Integer.parseInt((String) layout.getOptions().get("joinWidth"));
                int joinHeight = Integer.parseInt((String) layout.getOptions().get("joinHeight"));

                // The whole grid's aspect is the per-cell ratio times the grid counts; ratio 1:1
                // on a 3x2 grid gives 3x2, which is wide.
                AGSizeF joinSize = new AGSizeF(layoutRatio.width * joinWidth, layoutRatio.height * joinHeight);

                if ((joinSize.height < joinSize.width && options.standardType == StandardType.LONG_LENGTH)
                        || (joinSize.height > joinSize.width && options.standardType == StandardType.SHORT_LENGTH)) {

                    // Cell size after removing the grid lines. For example, length 100, lineWidth
                    // 2, a 3x2 grid, ratio 1:1 and LONG_LENGTH give (100 - 8) / 3 = 30.67 and a
                    // height of floor(61.33 + 6) = 67, so the size is 100x67.
                    float standardValue = (options.length - options.lineWidth * (joinWidth + 1)) / joinWidth * layoutRatio.height / layoutRatio.width;

                    resultSize = new AGSizeF(options.length, (float) (Math.floor(standardValue * joinHeight + options.lineWidth * (joinHeight + 1))));

                } else {

                    // Mirror case: length becomes the height, and the width is derived from the
                    // cell size. A square grid always takes this branch.
                    float standardValue = (options.length - options.lineWidth * (joinHeight + 1)) / joinHeight * layoutRatio.width / layoutRatio.height;

                    resultSize = new AGSizeF((float) (Math.floor(standardValue * joinWidth + options.lineWidth * (joinWidth + 1))), options.length);

                }

            // 다른 타입일 경우.
            } else {
                // For a square ratio neither condition holds, so the else branch makes length the
                // height, and the width is floor(length).
                if ((layoutRatio.height < layoutRatio.width && options.standardType == StandardType.LONG_LENGTH)
                        || (layoutRatio.height > layoutRatio.width && options.standardType == StandardType.SHORT_LENGTH)) {

                    // For example, ratio 4:3, LONG_LENGTH and length 120 give 120 x floor(90) =
                    // 120x90.
                    resultSize = new AGSizeF(options.length, (float) (Math.floor(options.length * layoutRatio.height / layoutRatio.width)));

                } else {

                    resultSize = new AGSizeF((float) (Math.floor(options.length * layoutRatio.width / layoutRatio.height)), options.length);

                }
            }

        } else if (options.standardType == StandardType.SIZE_LIMIT_PIXELS) {

            AGSizeF estimateSize = new AGSizeF();

            // 타입별 크기 분기 처리.
            if (layout.type  == Layout.Type.JOIN) {

                // JOIN 타입에서 계산된 실제 사이즈.
                int joinWidth = Integer.parseInt((String) layout.getOptions().get("joinWidth"));
                int joinHeight = Integer.parseInt((String) layout.getOptions().get("joinHeight"));

                // For JOIN, options.size is treated as the size of one cell and multiplied by the
                // grid counts.
                estimateSize.set(joinWidth * options.size.width, joinHeight * options.size.height);

            }
            // 조인 타입이 아닌 경우.
            else {

                estimateSize.set(options.size);

            }

            // 픽셀 사이즈 제한.
            if ((int) (estimateSize.width * estimateSize.height) < LayoutSetting.limitPixelsCount) {

                // 기존 사이즈 리턴.
                resultSize = estimateSize;

            }
            // 픽셀 사이즈가 제한 값보다 큰 경우.
            else {

                // 길이 rate 계산.
                float heightRate = estimateSize.height / estimateSize.width;

                // widthRate 에 따라서 동일한 너비/높이 비율을 갖고 pixelsCount 로 맞춤.
                float widthRate = estimateSize.width / estimateSize.height;
                // The reduced size keeps the aspect and targets the pixel limit. For example, if
                // the limit were 1,000,000, a 4000x3000 estimate gives sqrt(1333333) ≈ 1154.7, so
                // the width is 1154 and the height floor(0.75 * 1154) = 865, about 998,000 pixels.
                float resizeWidth = (float) Math.floor(Math.sqrt(LayoutSetting.limitPixelsCount * widthRate));
                float resizeHeight = (float) Math.floor(heightRate * resizeWidth);

                // 리턴 사이즈 재설정.
                resultSize = estimateSize;
                // The returned object is estimateSize itself, overwritten with the reduced
                // dimensions.
                resultSize.set(resizeWidth, resizeHeight);

            }

        } else {

            // Fall back to the layout ratio with the length as height.
            resultSize = new AGSizeF((float) Math.floor(options.length * layoutRatio.width / layoutRatio.height), options.length);

        }

        return resultSize;
    }

    public static float getMainStandardLength() {
        // Returns GlobalResource.getPxInt(34.0f) widened to float; getMainThumbnailDrawingOptions
        // scales it further.
        return GlobalResource.getPxInt(34.0f);
    }

    /**
     * The bitmap size comes from getSize. The slot tag is passed both as selectTag and, through
     * DrawUtil.getIndexSet(0, tag), as the overTags list, so the result is either the selection
     * fill or the touch-highlighted outline.
     */
    public static Bitmap getMainThumbnailBitmap(Layout layout, int tag, boolean selected, DrawingOptions options) {
        AGSizeF size = getSize(layout, options);

        Bitmap bitmap = Bitmap.createBitmap(size.widthInt(), size.heightInt(), Bitmap.Config.ARGB_8888);
        Canvas context = new Canvas(bitmap);

        context.drawPaint(DrawUtil.getTransparentFillPaint());

        if (layout.type != Layout.Type.MAGAZINE) {

            int touchColor = Color.argb(127, 255, 255, 255);
            int selectColor = Color.argb(229, 255, 136, 35);

            // The non-MAGAZINE call differs from the MAGAZINE one only in touch alpha: 127 here
            // versus 178 there.
            drawLayout(layout, context, options.lineWidth, Color.WHITE, true, touchColor, DrawUtil.getIndexSet(0, tag), selected, selectColor, tag);

        } else {

            int touchColor = Color.argb(178, 255, 255, 255);
            int selectColor = Color.argb(229, 255, 136, 35);

            drawLayout(layout, context, options.lineWidth, Color.WHITE, true, touchColor, DrawUtil.getIndexSet(0, tag), selected, selectColor, tag);

        }

        // Detaches the canvas before the bitmap is handed to the caller.
        context.setBitmap(null);

        return bitmap;
    }

    public static DrawingOptions getMainThumbnailDrawingOptions(Layout layout) {
        DrawingOptions options = new DrawingOptions();
        // Both length and lineWidth are multiplied by LayoutUtil.getDefaultScale(), so they stay
        // in proportion at any scale.
        options.length = getMainStandardLength() * LayoutUtil.getDefaultScale();
        options.standardType = StandardType.LONG_LENGTH;
        options.lineWidth = GlobalResource.getPxInt(1.0f) * LayoutUtil.getDefaultScale();

        return options;
    }

    public static float getListBasicStandardLength() {
        // Long-side length for list thumbnails of non-magazine layouts with an empty baseSize.
        return 50;
    }

    public static float getListMagazineStandardLength() {
        // Long-side length for list thumbnails of MAGAZINE layouts.
        return 76;
    }

    /**
     * For MAGAZINE layouts the bitmap is returned transparent, at the computed size, with nothing
     * drawn. Other layouts get white frames with no touch or selection.
     */
    public static Bitmap getListThumbnailBitmap(Layout layout, DrawingOptions options) {
        AGSizeF size = getSize(layout, options);
        Bitmap bitmap = Bitmap.createBitmap(size.widthInt(), size.heightInt(), Bitmap.Config.ARGB_8888);
        Canvas context = new Canvas(bitmap);

        context.drawPaint(DrawUtil.getTransparentFillPaint());
        if (layout.type != Layout.Type.MAGAZINE) {
            drawLayout(layout, context, options.lineWidth, Color.WHITE, false, Color.TRANSPARENT, null, false, Color.TRANSPARENT, 0);
        }

        context.setBitmap(null);
        return bitmap;
    }

    public static DrawingOptions getListThumbnailDrawingOptions(Layout layout) {
        DrawingOptions drawingOptions = new DrawingOptions();
        // Non-magazine layouts with a baseSize use it directly through SIZE; those without one,
        // and every magazine, use LONG_LENGTH with the type's standard length.
        if (layout.type != Layout.Type.MAGAZINE) {
            if (layout.baseSize.isEmpty()) {
                drawingOptions.length = getListBasicStandardLength() * LayoutUtil.getDefaultScale();
                drawingOptions.standardType = LayoutDrawer.StandardType.LONG_LENGTH;
            } else {
                drawingOptions.size.set(layout.baseSize);
                drawingOptions.standardType = LayoutDrawer.StandardType.SIZE;
            }
        } else {
            drawingOptions.length = getListMagazineStandardLength() * LayoutUtil.getDefaultScale();
            drawingOptions.standardType = LayoutDrawer.StandardType.LONG_LENGTH;
        }
        // The stroke width is the bare default scale, so the frame line stays one unit thick at
        // any thumbnail size.
        drawingOptions.lineWidth = LayoutUtil.getDefaultScale();
        return drawingOptions;
    }


    /*
    ******************************************************************************
    ***** Private Function
    ******************************************************************************
     */

    private static AGSizeF sizeForResize(AGSizeF size, float resizeSize){

        // Starts from the size rounded up; only a size whose longer side exceeds resizeSize is
        // replaced by an exact, unrounded, aspect-preserving size. For example, 300.2x200.5 with a
        // 599 cap returns 301x201.
        AGSizeF returnSize = new AGSizeF();
        returnSize.set((float) Math.ceil(size.width), (float) Math.ceil(size.height));

        // 비율은 유지한채로 사이즈만 재설정.
        if (size.width > size.height){
            if (size.width > resizeSize){
                // For example, 1200x800 with a cap of 599 gives a height of 800 * 599 / 1200 =
                // 399.33. When the sides are equal, the else branch below handles it using the
                // height.
                float height = size.height * resizeSize / size.width;
                returnSize.set(resizeSize, height);
            }
        } else {
            if (size.height > resizeSize) {
                float width = size.width * resizeSize / size.height;
                returnSize.set(width, resizeSize);
            }
        }

        return returnSize;
    }

}
