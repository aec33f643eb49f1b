/*
 * Renders square preview bitmaps of photo-layout templates. createLayoutThumbnail picks one
 * private generator by the layout's type. Each generator allocates a fresh ARGB_8888 bitmap of the
 * requested width and sizes its stroke as 2.3% of that width. It then draws slot outlines from the
 * layout's points, polygons or shapes with Android Canvas and SVGSmartPath; magazine requests with
 * a list variant get null instead. The ThumbnailType chooses colours and highlighting: album
 * variants fill the slot whose index equals byteOffset, while list variants draw outlines or, for
 * collage and stitch, a text caption. No state is kept between calls, and every paint, path and
 * bitmap is built inside the call that uses it.
 */
package com.privodex.Moldiv.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.privodex.GlobalFeature;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.model.Polygon;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Constants;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.util.ArrayList;

/**
 * Stateless holder of static drawing routines; callers only reach createLayoutThumbnail and the
 * public constants.
 */
public class LayoutThumbnailCreator {

    private static final String TAG = "ThumbnailCreator";

    /**
     * Default edge length in pixels; the generators themselves use whatever width is passed in.
     */
    public static final int defaultThumbnailSize = 120;

    // consts
    public static final float fillPathOffsetRatio = 0.023f;
    /**
     * Stroke width as a fraction of the bitmap width, read by every generator for its outline and
     * highlight inset, e.g. 120 * 0.023 = 2.76 pixels.
     */
    public static final float strokeWidthRatio = 0.023f;

    /**
     * LIST_* and ALBUM_* form two groups that the generators test for: album variants may fill the
     * slot given by byteOffset, list variants never fill an individual slot.
     */
    public enum ThumbnailType {
        LIST_NORMAL,
        LIST_INACTIVE,
        LIST_SELECTED,
        ALBUM_NORMAL,
        ALBUM_SELECTED
    }

    /**
     * Outline colour per variant: gray for LIST_INACTIVE, orange for both selected variants, and
     * white for LIST_NORMAL and ALBUM_NORMAL through the default branch.
     */
    private static final int colorForThumbnailType(ThumbnailType type) {

        switch (type) {
            case LIST_INACTIVE:
                return Constants.GrayColor;
            case LIST_SELECTED:
            case ALBUM_SELECTED:
                return Constants.OrangeColor;
            default:
                return Color.WHITE;
        }
    }

    // create thumbnail image
    public static Bitmap createLayoutThumbnail(Layout layout, ThumbnailType type, int byteOffset, int wh) {

        // Dispatches on the layout kind, passing byteOffset through as the index of the slot to
        // highlight and wh as the square edge in pixels. Kinds without a case here yield null, as
        // do magazine layouts with a list variant, so callers must handle a null bitmap.
        switch (layout.getType()) {
            case Shape:
                return getShapeThumbnailImage(layout, type, byteOffset, wh);
            case Polygon:
                return getPolygonThumbnailImage(layout, type, byteOffset, wh);
            case Circle:
                return getCircleThumbnailImage(layout, type, byteOffset, wh);
            case Curve:
                return getCurveThumbnailImage(layout, type, byteOffset, wh);
            case Stack:
                return getStackThumbnailImage(layout, type, byteOffset, wh);
            case Magazine:
                return getMagazineThumbnailImage(layout, type, byteOffset, wh);

            // special cases of Collage and Stitch, they have text image
            case Collage:
                // Collage and stitch do not read the layout geometry; they draw a bordered square,
                // plus a caption for list variants.
                return getCollageThumbnailImage(layout, type, byteOffset, wh);
            case Stitch:
                return getStitchThumbnailImage(layout, type, byteOffset, wh);
            default:
                return null;
        }
    }

    // utils for generator methods ---------------------------------------------------------------
    private static Paint getThumbTextPaint(Layout.LayoutType type, int fontSizeRatio, int screenType, String text) {
        // Centred white fill paint whose size shrinks as screenType grows: size = fontSizeRatio *
        // (0.6 + 0.4 / screenType), so ratio 20 gives 20 at screenType 1 and 16 at screenType 2.
        // Only fontSizeRatio and screenType affect the result.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize((float) fontSizeRatio * (0.6f + 0.4f/screenType));
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    /**
     * Base caption size before fitting: 26 on phones and 52 on tablets, matching the doubled
     * tablet bitmap that collage and stitch use for list variants.
     */
    private static float getThumbnailTextSize() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return 26 * 2.0f;
        }
        return 26;
    }

    // generator methods -------------------------------------------------------------------------

    // create polygon layout thumbnail image
    private static Bitmap getPolygonThumbnailImage(Layout layout, ThumbnailType type, int byteOffset, int imageWidth) {

        // Outline width scales with the bitmap; the highlight offset is its negation and is handed
        // to createOffsetPath for the selected slot's fill.
        float strokeWidth = imageWidth * strokeWidthRatio;
        float fillPathOffset = -strokeWidth;

        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Outline paint in the variant colour; round joins are set only for outside-clipped
        // layouts.
        Paint markPaint = new Paint();
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(strokeWidth);

        if(layout.isOutsideClipped()) {
            markPaint.setStrokeJoin(Paint.Join.ROUND);
        }

        markPaint.setAntiAlias(true);

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        // Fill with CLEAR transfer mode erases pixels to transparency instead of painting, which
        // punches slots out of the solid background in reversed thumbnails.
        Paint fillReversePaint = new Paint();
        fillReversePaint.setStyle(Paint.Style.FILL);
        fillReversePaint.setAntiAlias(true);
        fillReversePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        markPaint.setColor(colorForThumbnailType(type));
        // Highlight fill is orange for both album variants, so ALBUM_NORMAL and ALBUM_SELECTED
        // differ here only in outline colour.
        fillPaint.setColor(Constants.OrangeColor);

        canvas.drawColor(Color.TRANSPARENT);
        // Slot geometry: shared points, polygons built over them, and an optional per-polygon
        // rotation list that may be null.
        ArrayList<PointF> polygonPoints = layout.getPoints();
        ArrayList<Polygon> polygons = layout.getPolygons();
        ArrayList<Float> polygonAngles = layout.getAngles();

        SVGSmartPath clippingPath = null;

        // For clipped layouts fillInRect is applied to the copy() result rather than to the
        // layout's own path, and no square frame is drawn.
        if(layout.isOutsideClipped()) {
            clippingPath = layout.getOutsideClippingPath().copy();
            float fillWidth = strokeWidth / 2;
            clippingPath.fillInRect(new RectF(fillWidth, fillWidth, imageWidth - strokeWidth, imageWidth - strokeWidth));
        } else {
            // Without clipping, a square frame inset by half the stroke is outlined so the whole
            // stroke stays inside the bitmap: at 120 px it runs from 1.38 to 118.62.
            android.graphics.Path innerRect = new SVGSmartPath(new RectF(strokeWidth / 2, strokeWidth / 2, imageWidth - strokeWidth / 2, imageWidth - strokeWidth / 2)).createAndroidPath();
            canvas.drawPath(innerRect, markPaint);
        }

        // Reversed thumbnails start from a solid square in the variant colour; each slot is erased
        // from it inside the loop.
        if(layout.isThumbnailReversed()){
            Paint backgroundPaint = new Paint();
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setColor(colorForThumbnailType(type));
            RectF rect = new RectF(0, 0, imageWidth, imageWidth);
            canvas.drawRect(rect, backgroundPaint);
        }

        // Each polygon is scaled to the bitmap width minus one stroke and later shifted by half a
        // stroke, so strokes on the outer edge are not cut off. When present, the rotation list
        // needs an entry for every polygon index.
        for (int i = 0; i < polygons.size(); i++) {
            Polygon polygon = polygons.get(i);
            SVGSmartPath polygonPath = polygon.getSmartPath(polygonPoints, imageWidth - strokeWidth, imageWidth - strokeWidth);

            // A zero angle skips the rotation.
            if (polygonAngles != null && polygonAngles.get(i) != 0) {
                polygonPath.rotate(polygonAngles.get(i));
            }

            // Rotation happens before clipping, so the slot is turned while the outer clip shape
            // stays unrotated.
            if(layout.isOutsideClipped()) {
                polygonPath = polygonPath.createClippedPath(clippingPath);
            }

            // The half-stroke shift goes on the Android path only; polygonPath keeps its unshifted
            // coordinates, which is why each offset path derived from it below is shifted again.
            android.graphics.Path path = polygonPath.createAndroidPath();
            path.offset(strokeWidth / 2, strokeWidth / 2);
            // Reversed: every slot is erased to transparency and outlined; the slot matching
            // byteOffset under an album variant also gets the orange offset fill drawn inside its
            // hole.
            if(layout.isThumbnailReversed()){
                if ((type == ThumbnailType.ALBUM_NORMAL || type == ThumbnailType.ALBUM_SELECTED) && byteOffset == i) {
                    canvas.drawPath(path, fillReversePaint);
                    canvas.drawPath(path, markPaint);

                    Path fillPath = polygonPath.createOffsetPath(fillPathOffset).createAndroidPath();
                    fillPath.offset(strokeWidth / 2, strokeWidth / 2);
                    canvas.drawPath(fillPath, fillPaint);
                } else {
                    canvas.drawPath(path, fillReversePaint);
                    canvas.drawPath(path, markPaint);
                }
            } else if ((type == ThumbnailType.ALBUM_NORMAL || type == ThumbnailType.ALBUM_SELECTED) && byteOffset == i) {
                // Highlighted slot without reversal. For a Shape outside clip the whole slot is
                // filled orange. A CLEAR stroke twice the outline width then erases a 5.52 px band
                // centred on the edge at 120 px. The 2.76 px outline is redrawn on top, leaving a
                // 1.38 px transparent gap between the frame and the orange core.
                if(layout.getOutsideClipType() == Layout.OutsideClippingType.Shape) {
                    Paint basePaint = new Paint();
                    basePaint.setStyle(Paint.Style.STROKE);
                    basePaint.setStrokeJoin(Paint.Join.ROUND);
                    basePaint.setStrokeWidth(-fillPathOffset * 2);
                    basePaint.setAntiAlias(true);
                    basePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    canvas.drawPath(path, fillPaint);
                    canvas.drawPath(path, basePaint);
                    canvas.drawPath(path, markPaint);
                } else {
                    // Other clip types take the fill from an offset copy of the slot path, shifted
                    // like the outline, with the outline drawn over it.
                    Path fillPath = polygonPath.createOffsetPath(fillPathOffset).createAndroidPath();
                    fillPath.offset(strokeWidth / 2, strokeWidth / 2);
                    canvas.drawPath(fillPath, fillPaint);
                    canvas.drawPath(path, markPaint);
                }
            } else {
                // Slots that are not highlighted get only an outline.
                canvas.drawPath(path, markPaint);
            }
        }
        return bitmap;
    }

    // create magazine layout thumbnail image
    private static Bitmap getMagazineThumbnailImage(Layout layout, ThumbnailType type, int byteOffset, int imageWidth) {
        // List variants produce no magazine thumbnail and return null.
        if(type == ThumbnailType.LIST_INACTIVE || type == ThumbnailType.LIST_NORMAL || type == ThumbnailType.LIST_SELECTED){
            return null;
        }

        float strokeWidth = imageWidth * strokeWidthRatio;
        // Positive here because the inset is subtracted from the rectangle coordinates by hand
        // instead of going through createOffsetPath.
        float fillPathOffset = strokeWidth;

        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint markPaint = new Paint();
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(strokeWidth);

        canvas.drawColor(Color.TRANSPARENT);
        markPaint.setColor(Color.WHITE);

        // Single frame inset by half a stroke; no slot geometry is drawn for this layout kind.
        Path innerRect = new Path();
        innerRect.addRect(strokeWidth / 2, strokeWidth / 2, imageWidth - strokeWidth / 2, imageWidth - strokeWidth / 2, Path.Direction.CW);

        if (type == ThumbnailType.ALBUM_SELECTED) {
            markPaint.setColor(Constants.OrangeColor);
        }

        canvas.drawPath(innerRect, markPaint);

        // Selected album variant: an orange fill inset one more stroke inside the outline centre.
        // At 120 px the outline spans 0 to 2.76 on each edge, the fill runs from 4.14 to 115.86,
        // and a 1.38 px transparent gap remains between them.
        if (type == ThumbnailType.ALBUM_SELECTED) {
            Paint fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(Constants.OrangeColor);

            innerRect = new Path();
            innerRect.addRect(strokeWidth / 2 + fillPathOffset, strokeWidth / 2 + fillPathOffset, imageWidth - strokeWidth / 2 - fillPathOffset, imageWidth - strokeWidth / 2 - fillPathOffset, Path.Direction.CW);
            canvas.drawPath(innerRect, fillPaint);
        }
        return bitmap;
    }

    // create collage layout thumbnail image
    private static Bitmap getCollageThumbnailImage(Layout layout, ThumbnailType type, int byteOffset, int wh) {

        // Tablets get a double-size bitmap for list variants only, so 120 becomes 240; album
        // variants keep the requested width.
        if (GlobalFeature.getScreenType().isTablet()
                && (type == ThumbnailType.LIST_INACTIVE || type == ThumbnailType.LIST_NORMAL || type == ThumbnailType.LIST_SELECTED)) {
            wh *= 2;
        }

        int imageWidth = wh;
        float strokeWidth = imageWidth * strokeWidthRatio;
        float fillPathOffset = strokeWidth;

        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint markPaint = new Paint();
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(strokeWidth);

        canvas.drawColor(Color.TRANSPARENT);
        markPaint.setColor(Color.WHITE);
        Path textPath = null;

        // LIST_SELECTED paints the whole inset square orange first, so the white caption and white
        // frame drawn later land on top of it.
        if (type == ThumbnailType.LIST_SELECTED) {
            Paint fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(Constants.OrangeColor);

            textPath = new Path();
            textPath.addRect(strokeWidth / 2, strokeWidth / 2, imageWidth - strokeWidth / 2, imageWidth - strokeWidth / 2, Path.Direction.CW);
            canvas.drawPath(textPath, fillPaint);
        }
        String imageText = "";
        // The caption is split on newlines; one or two lines are drawn, and three or more lines
        // draw no text at all.
        if(type == ThumbnailType.LIST_INACTIVE || type == ThumbnailType.LIST_NORMAL || type == ThumbnailType.LIST_SELECTED) { // Draw text on list thumbnails
            canvas.save();

            String s = Common.collageThumbText;
            String[] list = s.split("\n");
            imageText = s;
            float multilineStandardSize = getThumbnailTextSize();
            float textSize = multilineStandardSize;

            int textLabel = imageWidth / 2;
            Rect bounds = new Rect();
            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.WHITE);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextAlign(Paint.Align.CENTER);

            // The caption must fit in 85% of the width. The widest line is measured at the base
            // size and, if too wide, the size is scaled by maxSize / widest. Example: at 120 px
            // the limit is 102, so a 136 px line at size 26 shrinks the size to 26 * 102 / 136 =
            // 19.5.
            float maxSize = (float) imageWidth * 0.85f;
            float currentMaxLength = 0;

            for (int i = 0; i < list.length; i++) {
                float calculatedSize = textPaint.measureText(list[i]);
                if (currentMaxLength < calculatedSize) {
                    currentMaxLength = calculatedSize;
                }
            }
            if (maxSize < currentMaxLength) {
                textSize *= (maxSize / currentMaxLength);
            }
            textPaint.setTextSize(textSize);

            // Single line: the glyph bounds centre it vertically via baseline = (imageWidth +
            // height) / 2 - bottom, with integer division. With bounds top -14 and bottom 4 at 120
            // px, that is 138 / 2 - 4 = 65, so the glyphs span 51 to 69 around the centre 60.
            if (list.length == 1) {
                textPaint.getTextBounds(imageText, 0, imageText.length(), bounds);
                canvas.drawText(imageText, 0, imageText.length(), textLabel, (imageWidth + bounds.height()) / 2 - bounds.bottom, textPaint);
            } else if (list.length == 2) {
                // Two lines sit either side of the vertical centre, each with a gap of 0.17 *
                // textSize. The first baseline is raised by its own descent plus the gap; the
                // second is lowered by its ascent (-top) plus the gap. Bounds are re-measured for
                // each line.
                float textSpace = textSize * 0.17f;
                for (int i = 0; i < list.length; i++) {
                    String text_ = list[i];
                    textPaint.getTextBounds(text_, 0, text_.length(), bounds);
                    if (i == 0) {
                        canvas.drawText(list[i], 0, list[i].length(), textLabel, imageWidth / 2 - bounds.bottom - textSpace, textPaint);
                    } else {
                        canvas.drawText(list[i], 0, list[i].length(), textLabel, imageWidth / 2 - bounds.top + textSpace, textPaint);
                    }
                }
            }
            canvas.restore();
        }

        // The frame is drawn after any caption; it is white except for ALBUM_SELECTED, which
        // switches it to orange.
        Path innerRect = new Path();
        innerRect.addRect(strokeWidth / 2, strokeWidth / 2, imageWidth - strokeWidth / 2, imageWidth - strokeWidth / 2, Path.Direction.CW);

        if (type == ThumbnailType.ALBUM_SELECTED) {
            markPaint.setColor(Constants.OrangeColor);
        }
        canvas.drawPath(innerRect, markPaint);

        // Same one-stroke inset fill as the magazine generator.
        if (type == ThumbnailType.ALBUM_SELECTED) {
            Paint fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(Constants.OrangeColor);
            innerRect = new Path();
            innerRect.addRect(strokeWidth / 2 + fillPathOffset, strokeWidth / 2 + fillPathOffset, imageWidth - strokeWidth / 2 - fillPathOffset, imageWidth - strokeWidth / 2 - fillPathOffset, Path.Direction.CW);
            canvas.drawPath(innerRect, fillPaint);
        }
        return bitmap;
    }

    // create shape layout thumbnail image
    private static Bitmap getShapeThumbnailImage(Layout layout, ThumbnailType type, int byteOffset, int imageWidth) {

        float strokeWidth = imageWidth * strokeWidthRatio;

        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint markPaint = new Paint();
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(strokeWidth);
        markPaint.setAntiAlias(true);

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        markPaint.setColor(colorForThumbnailType(type));
        fillPaint.setColor(colorForThumbnailType(type));

        Paint fillReversePaint = new Paint();
        fillReversePaint.setStyle(Paint.Style.FILL);
        fillReversePaint.setAntiAlias(true);
        fillReversePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        SVGSmartPath clippingPath = null;
        canvas.drawColor(Color.TRANSPARENT);

        // The clip copy is fitted to the frame inset by half a stroke on every side.
        if(layout.isOutsideClipped()) {
            clippingPath = layout.getOutsideClippingPath().copy();
            float fillWidth = strokeWidth / 2;
            clippingPath.fillInRect(new RectF(fillWidth, fillWidth, imageWidth - strokeWidth / 2, imageWidth - strokeWidth / 2));
        }

        // getShapeRect holds fractions of the drawable area, and each edge maps to strokeWidth/2 +
        // (imageWidth - strokeWidth) * fraction. For example, left 0.25 at 120 px gives 1.38 +
        // 117.24 * 0.25 = 30.69. No copy is taken here, so the fit is applied to the object
        // getShapePath returns.
        SVGSmartPath shapePath = layout.getShapePath();
        RectF shapeRect = layout.getShapeRect();
        shapePath.fillInRect(new RectF(strokeWidth / 2 + (imageWidth - strokeWidth) * shapeRect.left, strokeWidth / 2 + (imageWidth - strokeWidth) * shapeRect.top, strokeWidth / 2 + (imageWidth - strokeWidth) * shapeRect.right, strokeWidth / 2 + (imageWidth - strokeWidth) * shapeRect.bottom));
        SVGSmartPath framePath = null;

        // Single-slot layouts have no frame and framePath stays null; each later use of it sits
        // behind the same isSingleSlot check.
        if(!layout.getIsSingleSlot()) {
            framePath = new SVGSmartPath(new RectF(strokeWidth / 2, strokeWidth / 2, imageWidth - strokeWidth / 2, imageWidth - strokeWidth / 2));
        }

        if(layout.isOutsideClipped() && !layout.getIsSingleSlot()) {
            framePath = framePath.createClippedPath(clippingPath);
        }

        Path androidPath = null;
        // Reversed: when an album variant highlights slot 0, a white square is drawn and the shape
        // is filled in the variant colour. Otherwise the square takes the variant colour and the
        // shape is erased to a transparent hole. Neither reversed branch draws the frame.
        if(layout.isThumbnailReversed()){
            Paint backgroundPaint = new Paint();
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setAntiAlias(true);
            if ((type == ThumbnailType.ALBUM_NORMAL || type == ThumbnailType.ALBUM_SELECTED) && byteOffset == 0){
                backgroundPaint.setColor(Color.WHITE);
                RectF rect = new RectF(0, 0, imageWidth, imageWidth);
                canvas.drawRect(rect, backgroundPaint);

                androidPath = shapePath.createAndroidPath();
                canvas.drawPath(androidPath, fillPaint);

            } else {
                backgroundPaint.setColor(colorForThumbnailType(type));
                RectF rect = new RectF(0, 0, imageWidth, imageWidth);
                canvas.drawRect(rect, backgroundPaint);

                androidPath = shapePath.createAndroidPath();
                canvas.drawPath(androidPath, fillReversePaint);
            }
        } else if ((type == ThumbnailType.ALBUM_NORMAL || type == ThumbnailType.ALBUM_SELECTED) && byteOffset == 0){
            // Slot 0, the shape, is highlighted: it is filled in the variant colour and the frame
            // is outlined in white.
            androidPath = shapePath.createAndroidPath();
            canvas.drawPath(androidPath, fillPaint);
            if(!layout.getIsSingleSlot()) {
                Path framePathAndroid = framePath.createAndroidPath();
                markPaint.setColor(Color.WHITE);
                canvas.drawPath(framePathAndroid, markPaint);
            }
        } else if ((type == ThumbnailType.ALBUM_NORMAL || type == ThumbnailType.ALBUM_SELECTED) && byteOffset == 1){
            // Slot 1, the area around the shape, is highlighted: the frame is filled, the shape is
            // erased out of that fill with CLEAR, and the frame is outlined in white. A
            // single-slot layout is left with only the erase on an empty canvas.
            Path fillPathandroid = null;
            if(!layout.getIsSingleSlot()) {
                fillPathandroid = framePath.createAndroidPath();
            }
            if(fillPathandroid != null) {
                canvas.drawPath(fillPathandroid, fillPaint);
            }

            androidPath = shapePath.createAndroidPath();
            canvas.drawPath(androidPath, fillReversePaint);

            if(fillPathandroid != null) {
                markPaint.setColor(Color.WHITE);
                canvas.drawPath(fillPathandroid, markPaint);
            }
        } else {
            // Any other case, list variants included: a filled shape plus a frame outline, both in
            // the variant colour.
            androidPath = shapePath.createAndroidPath();
            canvas.drawPath(androidPath, fillPaint);
            if(!layout.getIsSingleSlot()) {
                canvas.drawPath(framePath.createAndroidPath(), markPaint);
            }
        }
        return bitmap;
    }

    // create Curve layout thumbnail image
    private static Bitmap getCurveThumbnailImage(Layout layout, ThumbnailType type, int byteOffset, int imageWidth) {

        float strokeWidth = imageWidth * strokeWidthRatio;
        float fillPathOffset = -strokeWidth;

        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint markPaint = new Paint();
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(strokeWidth);

        markPaint.setAntiAlias(true);

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        markPaint.setColor(colorForThumbnailType(type));
        fillPaint.setColor(Constants.OrangeColor);

        canvas.drawColor(Color.TRANSPARENT);
        ArrayList<PointF> polygonPoints = layout.getPoints();
        ArrayList<Polygon> polygons = layout.getPolygons();
        // Rounding sizes are looked up per polygon index, so the list needs at least as many
        // entries as there are polygons.
        ArrayList<ArrayList<Integer>> roundSizes = layout.getRoundingPoint();

        for (int i = 0; i < polygons.size(); i++) {
            Polygon polygon = polygons.get(i);
            SVGSmartPath polygonPath = polygon.getSmartPath(polygonPoints, imageWidth - strokeWidth, imageWidth - strokeWidth);
            // Corners are rounded using the polygon's own sizes, and flatten(false) runs before
            // the path is converted and offset.
            polygonPath = polygonPath.createRoundedPath(1, roundSizes.get(i));
            polygonPath.flatten(false);
            android.graphics.Path path = polygonPath.createAndroidPath();
            path.offset(strokeWidth / 2, strokeWidth / 2);
            // Highlighted slot: orange fill from the offset path, shifted by half a stroke like
            // the outline and drawn beneath it.
            if ((type == ThumbnailType.ALBUM_NORMAL || type == ThumbnailType.ALBUM_SELECTED) && byteOffset == i) {
                Path fillPath = polygonPath.createOffsetPath(fillPathOffset).createAndroidPath();
                fillPath.offset(strokeWidth / 2, strokeWidth / 2);
                canvas.drawPath(fillPath, fillPaint);
                canvas.drawPath(path, markPaint);
            } else {
                canvas.drawPath(path, markPaint);
            }
        }
        return bitmap;
    }

    // create circle layout thumbnail image
    private static Bitmap getCircleThumbnailImage(Layout layout, ThumbnailType type, int byteOffset, int imageWidth) {

        float strokeWidth = imageWidth * strokeWidthRatio;
        float fillPathOffset = -strokeWidth;

        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint markPaint = new Paint();
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(strokeWidth);
        markPaint.setAntiAlias(true);

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        Paint leftFillPaint = new Paint();
        leftFillPaint.setStyle(Paint.Style.FILL);
        leftFillPaint.setAntiAlias(true);

        markPaint.setColor(colorForThumbnailType(type));
        fillPaint.setColor(colorForThumbnailType(type));

        leftFillPaint.setColor(Constants.OrangeColor);

        canvas.drawColor(Color.TRANSPARENT);

        // The circle occupies the central half of the bitmap, with its box fixed by integer
        // division. At 120 px, circleWH is 60, giving a box from 30 to 90 with corner radius 30,
        // which rounds the square into a circle. No half-stroke inset is applied to it.
        int circleWH = imageWidth / 2;

        float circleLeft = circleWH / 2;
        float circleTop = circleWH / 2;
        float circleRight = circleWH + circleWH / 2;
        float circleBottom = circleWH + circleWH / 2;

        SVGSmartPath circlePath = new SVGSmartPath(new RectF(circleLeft, circleTop, circleRight, circleBottom)).createRoundedPathWithRadius(circleWH / 2);
        circlePath.flatten(false);

        // The bitmap splits into left and right halves at imageWidth / 2, each inset half a stroke
        // on its outer edges.
        SVGSmartPath leftPath = new SVGSmartPath(new RectF(strokeWidth / 2, strokeWidth / 2, imageWidth / 2.0f, imageWidth - strokeWidth / 2));

        SVGSmartPath rightPath = new SVGSmartPath(new RectF(imageWidth / 2.0f, strokeWidth / 2, imageWidth - strokeWidth / 2, imageWidth - strokeWidth / 2));

        // Each half minus the circle (Difference, even-odd for both paths) gives three slots: the
        // circle, the left remainder and the right remainder.
        leftPath = leftPath.createClippedPath(circlePath, SVGSmartPath.PathClipType.Difference, SVGSmartPath.PathFillRule.EvenOdd, SVGSmartPath.PathFillRule.EvenOdd);
        rightPath = rightPath.createClippedPath(circlePath, SVGSmartPath.PathClipType.Difference, SVGSmartPath.PathFillRule.EvenOdd, SVGSmartPath.PathFillRule.EvenOdd);

        // Draw outlines
        Path androidLeftPath = leftPath.createAndroidPath();
        Path androidRightPath = rightPath.createAndroidPath();
        Path androidCirclePath = circlePath.createAndroidPath();
        // All three outlines are drawn in the variant colour, so edges shared between the halves
        // and the circle are stroked more than once.
        canvas.drawPath(androidLeftPath, markPaint);
        canvas.drawPath(androidRightPath, markPaint);
        canvas.drawPath(androidCirclePath, markPaint);

        Path selectedPath = null;
        // For album variants byteOffset picks the slot: 0 for the circle, 1 for the left part, 2
        // for the right part. Any other value leaves selectedPath null, and nothing is filled.
        if ((type == ThumbnailType.ALBUM_NORMAL || type == ThumbnailType.ALBUM_SELECTED) && byteOffset == 0) {
            selectedPath = circlePath.createOffsetPath(fillPathOffset).createAndroidPath();
        } else if ((type == ThumbnailType.ALBUM_NORMAL || type == ThumbnailType.ALBUM_SELECTED) && byteOffset == 1) {
            selectedPath = leftPath.createOffsetPath(fillPathOffset).createAndroidPath();
        } else if ((type == ThumbnailType.ALBUM_NORMAL || type == ThumbnailType.ALBUM_SELECTED) && byteOffset == 2) {
            selectedPath = rightPath.createOffsetPath(fillPathOffset).createAndroidPath();
        }

        // Draw fills
        if(selectedPath != null) {
            // The orange fill is drawn after the outlines, so it lies over them wherever the two
            // overlap.
            canvas.drawPath(selectedPath, leftFillPaint);
        }

        return bitmap;
    }

    // create stack layout thumbnail image
    private static Bitmap getStackThumbnailImage(Layout layout, ThumbnailType type, int byteOffset, int imageWidth) {

        float strokeWidth = imageWidth * strokeWidthRatio;
        float fillPathOffset = -strokeWidth;

        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint markPaint = new Paint();
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(strokeWidth);
        markPaint.setAntiAlias(true);

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        // FILL_AND_STROKE with the outline width grows the filled shape by half a stroke on every
        // side; this one is orange for the highlighted card.
        Paint fillPaint_2 = new Paint();
        fillPaint_2.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint_2.setStrokeWidth(strokeWidth);
        fillPaint_2.setAntiAlias(true);

        Paint highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setAntiAlias(true);

        // Same grown fill in white, used for stacked cards that are not highlighted on album
        // variants.
        Paint whiteFillPaint = new Paint();
        whiteFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        whiteFillPaint.setStrokeWidth(strokeWidth);
        whiteFillPaint.setAntiAlias(true);

        markPaint.setColor(colorForThumbnailType(type));
        fillPaint.setColor(colorForThumbnailType(type));
        fillPaint_2.setColor(Constants.OrangeColor);
        highlightPaint.setColor(Constants.OrangeColor);
        whiteFillPaint.setColor(Color.WHITE);

        canvas.drawColor(Color.TRANSPARENT);

        ArrayList<PointF> polygonPoints = layout.getPoints();
        ArrayList<Polygon> polygons = layout.getPolygons();

        // Polygon 0 is the base card, drawn like a polygon-generator slot; later polygons are
        // stacked cards drawn in list order, each one over the earlier ones.
        for (int i = 0; i < polygons.size(); i++) {
            Polygon polygon = polygons.get(i);
            SVGSmartPath polygonPath = polygon.getSmartPath(polygonPoints, imageWidth - strokeWidth, imageWidth - strokeWidth);
            android.graphics.Path path = polygonPath.createAndroidPath();

            path.offset(strokeWidth / 2, strokeWidth / 2);
            if (i == 0) {
                Path selectedPath = null;
                if ((type == ThumbnailType.ALBUM_NORMAL || type == ThumbnailType.ALBUM_SELECTED) && byteOffset == 0) {
                    selectedPath = polygonPath.createOffsetPath(fillPathOffset).createAndroidPath();
                    selectedPath.offset(strokeWidth / 2, strokeWidth / 2);
                    canvas.drawPath(selectedPath, highlightPaint);
                    canvas.drawPath(path, markPaint);
                } else {
                    canvas.drawPath(path, markPaint);
                }

            } else {
                // Stacked cards use the offset path shifted by a fixed 3 px on both axes rather
                // than half a stroke, so their placement does not scale with the bitmap.
                Path selectedPath = polygonPath.createOffsetPath(fillPathOffset).createAndroidPath();
                selectedPath.offset(3, 3);
                // Album variants fill the card orange if it is the highlighted index and white
                // otherwise; list variants fill and outline it in the variant colour.
                if ((type == ThumbnailType.ALBUM_NORMAL || type == ThumbnailType.ALBUM_SELECTED) && byteOffset == i) {
                    canvas.drawPath(selectedPath, fillPaint_2);
                } else if (type == ThumbnailType.ALBUM_NORMAL || type == ThumbnailType.ALBUM_SELECTED) {
                    canvas.drawPath(selectedPath, whiteFillPaint);
                } else {
                    canvas.drawPath(selectedPath, fillPaint);
                    canvas.drawPath(selectedPath, markPaint);
                }
            }
            // When an album variant highlights slot 0, the loop stops after the base card, so no
            // stacked cards are drawn.
            if ((type == ThumbnailType.ALBUM_NORMAL || type == ThumbnailType.ALBUM_SELECTED) && byteOffset == 0) {
                break;
            }
        }
        return bitmap;
    }

    // create stitch layout thumbnail image
    private static Bitmap getStitchThumbnailImage(Layout layout, ThumbnailType type, int byteOffset, int wh) {

        // Same doubling as in the collage generator: tablets render list variants at twice the
        // requested width.
        if (GlobalFeature.getScreenType().isTablet()) {
            if (type == ThumbnailType.LIST_INACTIVE || type == ThumbnailType.LIST_NORMAL || type == ThumbnailType.LIST_SELECTED) {
                wh *= 2;
            }
        }

        int imageWidth = wh;

        float strokeWidth = imageWidth * strokeWidthRatio;
        float fillPathOffset = strokeWidth;

        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint markPaint = new Paint();
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(strokeWidth);

        canvas.drawColor(Color.TRANSPARENT);
        // Frame and caption start white; only ALBUM_SELECTED turns the frame orange further down.
        markPaint.setColor(Color.WHITE);
        Path textPath = null;

        if (type == ThumbnailType.LIST_SELECTED) {
            Paint fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(Constants.OrangeColor);

            textPath = new Path();
            textPath.addRect(strokeWidth / 2, strokeWidth / 2, imageWidth - strokeWidth / 2, imageWidth - strokeWidth / 2, Path.Direction.CW);
            canvas.drawPath(textPath, fillPaint);
        }
        String imageText = "";
        // Caption logic matches the collage generator but reads Common.stitchThumbText; only one
        // or two lines are drawn.
        if(type == ThumbnailType.LIST_INACTIVE || type == ThumbnailType.LIST_NORMAL || type == ThumbnailType.LIST_SELECTED) {
            canvas.save();
            String s = Common.stitchThumbText;
            String[] list = s.split("\n");
            imageText = s;
            float multilineStandardSize = getThumbnailTextSize();
            float textSize = multilineStandardSize;

            int textLabel = imageWidth / 2;
            Rect _Bound = new Rect();
            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(textSize);
            textPaint.setColor(Color.WHITE);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextAlign(Paint.Align.CENTER);

            // x ends up holding the widest line at the base size, and the size is scaled down only
            // when x exceeds the limit. For example, on a 240 px tablet bitmap the limit is 204,
            // so a 255 px line at size 52 becomes 52 * 204 / 255 = 41.6.
            float maxSize = (float) imageWidth * 0.85f;
            float x = 0;

            for (int i = 0; i < list.length; i++) {
                float _size = textPaint.measureText(list[i]);
                if (x < _size) {
                    x = _size;
                }
            }
            if (maxSize < x) {
                textSize *= (maxSize / x);
            }
            textPaint.setTextSize(textSize);

            // One line is centred vertically from its glyph bounds; two lines are spread 0.17 *
            // textSize above and below the centre.
            if (list.length == 1) {
                textPaint.getTextBounds(imageText, 0, imageText.length(), _Bound);
                canvas.drawText(imageText, 0, imageText.length(), textLabel, (imageWidth + _Bound.height()) / 2 - _Bound.bottom, textPaint);
            } else if (list.length == 2) {
                float textSpace = textSize * 0.17f;
                for (int i = 0; i < list.length; i++) {
                    String string_text = list[i];
                    textPaint.getTextBounds(string_text, 0, string_text.length(), _Bound);
                    if (i == 0) {
                        canvas.drawText(list[i], 0, list[i].length(), textLabel, imageWidth / 2 - _Bound.bottom - textSpace, textPaint);
                    } else {
                        canvas.drawText(list[i], 0, list[i].length(), textLabel, imageWidth / 2 - _Bound.top + textSpace, textPaint);
                    }
                }
            }
            canvas.restore();
        }

        // The frame is drawn after any caption: orange and backed by a one-stroke inset fill for
        // ALBUM_SELECTED, white for every other variant.
        Path innerRect = new Path();
        innerRect.addRect(strokeWidth / 2, strokeWidth / 2, imageWidth - strokeWidth / 2, imageWidth - strokeWidth / 2, Path.Direction.CW);

        if (type == ThumbnailType.ALBUM_SELECTED) {
            markPaint.setColor(Constants.OrangeColor);
        }
        canvas.drawPath(innerRect, markPaint);

        if (type == ThumbnailType.ALBUM_SELECTED) {
            Paint fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(Constants.OrangeColor);
            innerRect = new Path();
            innerRect.addRect(strokeWidth / 2 + fillPathOffset, strokeWidth / 2 + fillPathOffset, imageWidth - strokeWidth / 2 - fillPathOffset, imageWidth - strokeWidth / 2 - fillPathOffset, Path.Direction.CW);
            canvas.drawPath(innerRect, fillPaint);
        }
        return bitmap;
    }
}
