/*
 * Lets the user mark out a region of the shown photo and turns it into a cut-out stamp bitmap.
 * There are two modes: freehand outlining when current_stamp_idx is 0, and placing a preset SVG
 * figure that can be dragged, pinched, rotated and stretched otherwise. onTouch sends each gesture
 * to the touch_* and multi_touch_* handlers. These update the freehand point list and linePath, or
 * the figure path, its border rect and three button rects. onDraw then dims the area outside the
 * shape and draws the outline, markers and controls. onSizeChanged must run before drawing or
 * touch handling, because every coordinate depends on the view center and the thumbnail origin it
 * computes. scaleUserDrawStamp renders the final bitmap and clears isViewSet, which only the
 * constructor sets true.
 */
package com.privodex.Moldiv.deco.clipping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.deco.PhotoStampActivity;
import com.privodex.Moldiv.others.Util;
import com.larvalabs.svgandroid.SVGSmartParser;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.util.ArrayList;

/**
 * The view registers itself as its own OnTouchListener in the constructor, and onTouch returns
 * true for every event, so all touch handling lives in onTouch.
 */
public class StampUserDrawView extends View implements View.OnTouchListener {

    /**
     * Last point accepted into the freehand point list. touch_move adds a new point only once x or
     * y has moved at least touch_tolerance away from it.
     */
    private float beforeX, beforeY;

    /**
     * linePath is the freehand outline in view coordinates and is rebuilt from
     * allLineModePathPathPoint in several places. figurePath is the figure outline without drag
     * offset or rotation; those two are applied only as canvas transforms. linePathSub is the copy
     * used for clipping and masking, closed back to the first point while finishing is possible.
     */
    private Path linePath = new Path();
    private Path figurePath = new Path();
    private Path linePathSub = new Path();

    private Paint pathPaint;
    private Paint backgroundPaint;
    private Paint bitmapDrawPaint;
    private Paint xfermodeDSTINPaint;
    /**
     * Last bitmap built by scaleUserDrawStamp. removeBitmap recycles it at the start of the next
     * call.
     */
    private Bitmap result;

    public int pathPaintColor = Color.parseColor("#ff9000");
    /**
     * The constructor overwrites these defaults per density band, and setCurrentLineThickness
     * stores the user value multiplied by valueByDPI. The paint picks up a new thickness only when
     * setPathProperties runs.
     */
    public float line_thickness = 4.5f;

    /**
     * Density-based preview stroke width, put back on pathPaint by setPathProperties when the
     * chosen thickness is zero.
     */
    private float basic_line_thickness = 4.5f;

    private Paint figureModeBorderPaint;
    private float border_thickness = 3f;
    private boolean isPortrait;
    /**
     * Top-left corner of the shown thumbnail in view coordinates, centered on the view center. The
     * landscape and portrait copies keep one snapshot per orientation so checkOrientation can map
     * points from one layout to the other.
     */
    private PointF imageLeftTopPoint;
    private PointF landscapeImageLeftTopPoint;
    private PointF portraitImageLeftTopPoint;
    private int viewWidth, viewHeight, displayWidth, displayHeight, thumbnailWidth, thumbnailHeight, viewCenterX, viewCenterY, landscapeThumbnailWidth, landscapeThumbnailHeight, portraitThumbnailWidth, portraitThumbnailHeight, viewAbsoluteCoorinateTop, viewAbsoluteCoorinateRight;
    /**
     * New-orientation thumbnail size divided by the previous one. For example, a portrait 600x800
     * thumbnail after a landscape 800x600 one gives 0.75 wide and about 1.333 high.
     */
    private float widthScaleRatio, heightScaleRatio;
    /**
     * When true, the next checkOrientation call remaps the freehand points and the figure into the
     * new layout and clears this flag.
     */
    public boolean isOrientationChange;
    public boolean isPaintColorChange;

    /**
     * Border style of the stamp. DOT draws a DashPathEffect whose dash and gap are both twice the
     * stroke width.
     */
    public static enum LINETYPE {
        LINE,
        DOT
    }

    /**
     * Tracks the magnifier state this view last applied, separately from the magnifier view's own
     * visibility.
     */
    public static enum VISIBILITY {
        VISIBLE,
        INVISIBLE,
        GONE
    }

    /**
     * True after ACTION_UP or ACTION_POINTER_UP. It forces full dimming in adjustBackgroundAlpha
     * and is passed to setSubMenuPosition on both down and up.
     */
    private boolean isTouchUp;
    private boolean isMagnifyViewAreaLeftTop;

    private Paint curColorIndicatePaint;

    /**
     * Raw pixel step between stored freehand points. Unlike finishStandardDistance,
     * standardDistance and touchArea, the constructor does not scale it by density.
     */
    private final float touch_tolerance = 10;

    /**
     * Closing radius used once the path is longer than standardDistance. Both values are
     * multiplied by valueByDPI in the constructor, so at valueByDPI 2 they become 80 and 400
     * pixels.
     */
    private float finishStandardDistance = 40;
    private float standardDistance = 200;
    private boolean isFinishLinePath, isFirstDrawAfterFinishPath, isPossibleFinishLinePath;

    /**
     * View-sized bitmap used by the low-quality freehand draw. It is reallocated in onSizeChanged
     * and on every low-quality frame where finishing is possible.
     */
    private Bitmap line_clipPath;
    private Canvas canvas_line_clipPath;
    private final int alpha_max = 255;

    private Rect viewRect = new Rect();

    /**
     * Straight-line distance from the first stored point to the current finger position. It drives
     * both the finish decision in touch_move and the dimming alpha.
     */
    private float pathStartToEndPointDistance;
    private PointF pathStartPoint, pathLastPoint;
    /**
     * Angle in degrees of the last freehand segment, used to turn the scissors marker in onDraw.
     */
    private float scissorsDegree;

    private float pathLength;

    private Drawable pin, pin_line, scissors, scissors_line;

    private Drawable verticalScaleControlButton, horizontalScaleControlButton, sizeControlButton;

    /**
     * Intrinsic sizes of the marker drawables, read once in getDrawableResource and used for
     * bitmap sizes and draw offsets.
     */
    private int pin_width, pin_height, scissors_width, scissors_height;
    private int pin_line_width, pin_line_height, scissors_line_width, scissors_line_height;

    private Canvas canvas_pin_area, canvas_pin_color_area, canvas_scissors_area, canvas_scissors_color_area;
    /**
     * pin_area and scissors_area hold the marker shapes. The *_color_area bitmaps hold the same
     * shapes filled with the current path color.
     */
    private Bitmap pin_area, scissors_area, pin_color_area, scissors_color_area;

    private float size_control_buttton_width, size_control_buttton_height, horizontal_scale_button_width, horizontal_scale_button_height, vertical_scale_button_width, vertical_scale_button_height;

    /**
     * isSetPathProperties lets a finished freehand outline still be stroked. isPinVisible and
     * isScissorsVisible choose which marker onDraw shows. isFirstMultiTouch marks that the pinch
     * baseline has been taken.
     */
    private boolean isSetPathProperties, isPinVisible, isScissorsVisible, isFirstMultiTouch;
    /**
     * Set the first time a freehand touch shows the magnifier, so changeCurrentStamp can show it
     * again when the user returns to mode 0.
     */
    private boolean isOnceVisibleMagnifyView;
    public VISIBILITY magnifyViewVisibility = VISIBILITY.INVISIBLE;

    /**
     * curImageIdx 0 : 일반그리기모드, 1~ : 스템프그리기모드
     **/
    private float curScale = 1f, horizontalScaleRatio = 1f, verticalScaleRatio = 1f, beforeVerticalDegree, beforeHorizontalDegree;
    /**
     * Zero selects freehand drawing. Any other value is a 1-based index into
     * FigureSVGList.figure_svg_list.
     */
    private int current_stamp_idx;
    /**
     * curDegree is the figure rotation in degrees that onDraw applies around the border rect
     * center. startAngle and basicDegree hold the angle from the figure center to the size button.
     * The two sign fields flip to -1 each time a scale drag crosses the figure center.
     */
    private float curDegree, startAngle, basicDegree, multiDegree, startDegree, isVerticalPlusMinusSign = 1f, isHorizontalPlusMinusSign = 1f;
    /**
     * Half the distance between the two pinch fingers at the previous move. Each move scales by
     * the ratio to this value, so the scale is applied step by step.
     */
    private float beforeDistance;
    private float curVerticalDegree, curHorizontalDegree;
    private boolean isCreateScissorsBitmap;
    private float movedVerticalDistance, movedHorizontalDistance;
    private float horizontalDistance, verticalDistance;
    /**
     * The path and the border rect are first enlarged by different factors, so the white border
     * rect starts out larger than the figure it frames.
     */
    private float firstFigurePathScaleRatio = 1.5f;
    private float firstFigureRectScaleRatio = 2f;

    private RectF figureBorderRect;
    /**
     * The button hit rects are kept in figure space, without the drag offset and rotation that
     * onDraw applies. Touches are mapped back into that space before they are tested.
     */
    private RectF leftTopTouchAreaRect = new RectF(), rightTopTouchAreaRect = new RectF(), sizeControlButtonAreaRect = new RectF(), horizontalScaleControlButtonAreaRect = new RectF(), verticalScaleControlButtonAreaRect = new RectF();

    /**
     * viewCenterPoint starts at the view center when a figure is chosen and is moved along with
     * the thumbnail on orientation changes.
     */
    private PointF mappingAfterCoordinatePoint = new PointF(), viewCenterPoint, viewCenterBeforePoint, viewCenterAfterPoint;
    /**
     * figureCoordinateVariationX and Y are the total drag offset, applied as a canvas translate in
     * onDraw and subtracted when touches are mapped. figureBeforeCoordinateX and Y are the
     * previous touch position, used to compute each drag step.
     */
    private float figureBeforeCoordinateX, figureBeforeCoordinateY, figureCoordinateVariationX, figureCoordinateVariationY;
    private float figureCenterToSizeControlButtonCenterDistance;
    /**
     * These matrices keep collecting post-scales across moves. Only figurePathCoordinateMapping
     * resets the first three. figurePathMappingMatrix is rebuilt on each orientation remap.
     */
    private Matrix figureControlMatrix = new Matrix(), horizontalScaleMatrix = new Matrix(), verticalScaleMatrix = new Matrix(), figurePathMappingMatrix = new Matrix();

    private boolean isFirstScaleButton;
    private boolean isSizeControlButtonTouch, isHorizontalScaleButtonTouch, isVerticalScaleButtonTouch, isSingleTouch, isMultiTouch, isRightFirst;

    public boolean isViewSet;
    /**
     * Density factor of 1, 1.5, 2 or 3, picked in the constructor and used to scale distances and
     * the user's line thickness.
     */
    private float valueByDPI = 1.5f;
    /**
     * Largest output side in pixels for the whole-image stamp and for the figure stamp.
     */
    private final float maximum_apply_bitmap_size = 400;
    /**
     * Upper limit in pixels for the outline stroke drawn into the output bitmap.
     */
    private final int maximum_path_thickness = 100;

    /**
     * For paths no longer than standardDistance, the closing radius is 30% of the path length. A
     * 150 pixel path closes within 45 pixels of its start.
     */
    private final float path_length_finish_ratio = 0.3f;
    /**
     * Largest dimming alpha: 255 * 0.7 = 178.5, which the int casts in this class turn into 178.
     */
    private final float maximum_alpha_ratio = 0.7f;
    /**
     * The pin bitmap is drawn with 90% of its height above the start point, so its lower tip rests
     * on the point.
     */
    private final float pin_resource_translate_ratio = 0.9f;

    /**
     * True until setPathProperties runs with a non-zero thickness. While true, no border stroke
     * goes into the output and getBorderStyle reports "None".
     */
    private boolean isZeroFigurePathLineThickness = true;
    /**
     * Set during ACTION_MOVE and cleared on up events. It makes onDraw use the clip-based path
     * instead of building mask bitmaps.
     */
    public boolean isLowQualityProcess;
    private Paint pathInsideFillPaint, xfermodeDSTOUTPaint;

    public LINETYPE lineType = LINETYPE.LINE;
    /**
     * Freehand points in view coordinates. point_move and linePathCoordinateMapping change these
     * PointF objects in place, and linePath is repeatedly rebuilt from the list.
     */
    private ArrayList<PointF> allLineModePathPathPoint = new ArrayList<>();

    /**
     * Radius within which a new touch resumes the existing freehand path instead of starting a new
     * one. It is multiplied by valueByDPI, so 30 becomes 90 at the highest band.
     */
    private float touchArea = 30f;

    /**
     * The view needs PhotoStampActivity.densityDPI to be set before it is built. The Context must
     * be a PhotoStampActivity, because other methods cast getContext() to that type.
     */
    public StampUserDrawView(Context context) {
        super(context);

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setOnTouchListener(this);

        // The bands are up to DENSITY_MEDIUM, up to DENSITY_HIGH, up to DENSITY_XHIGH, and
        // anything denser. Each band sets the stroke width and the starting figure zoom together
        // with valueByDPI.
        if (PhotoStampActivity.densityDPI <= DisplayMetrics.DENSITY_MEDIUM) {
            valueByDPI = 1f;

            line_thickness = 3f;
            basic_line_thickness = 3f;

            firstFigurePathScaleRatio = 2f;
            firstFigureRectScaleRatio = 3f;
        } else if (PhotoStampActivity.densityDPI > DisplayMetrics.DENSITY_MEDIUM && PhotoStampActivity.densityDPI <= DisplayMetrics.DENSITY_HIGH) {
            valueByDPI = 1.5f;

            line_thickness = 4.5f;
            basic_line_thickness = 4.5f;

            firstFigurePathScaleRatio = 1.5f;
            firstFigureRectScaleRatio = 2f;
        } else if (PhotoStampActivity.densityDPI > DisplayMetrics.DENSITY_HIGH && PhotoStampActivity.densityDPI <= DisplayMetrics.DENSITY_XHIGH) {
            valueByDPI = 2f;

            line_thickness = 6f;
            basic_line_thickness = 6f;

            firstFigurePathScaleRatio = 2.5f;
            firstFigureRectScaleRatio = 3.5f;
        } else {
            valueByDPI = 3f;

            line_thickness = 9f;
            basic_line_thickness = 9f;

            firstFigurePathScaleRatio = 4f;
            firstFigureRectScaleRatio = 5.5f;
        }

        // Turns the base distances into pixels for this density. At valueByDPI 3, 40 becomes 120,
        // 200 becomes 600 and touchArea becomes 90.
        finishStandardDistance = finishStandardDistance * valueByDPI;
        standardDistance = standardDistance * valueByDPI;
        touchArea *= valueByDPI;

        // Must run before getDrawableResource, which tints the pin with curColorIndicatePaint
        // through xfermodeDSTINPaint.
        setPaintValue();

        getDrawableResource();

        // onDraw draws nothing of its own unless this flag is true.
        isViewSet = true;
    }

    /**
     * Raises the dimming alpha in a straight line as the finger nears the start point. For a long
     * path with finishStandardDistance 60, a distance of 30 gives (1 - 0.5) * 178.5, which is 89.
     * For a short path 100 long, the radius is 30 and a distance of 15 also gives 89. Outside the
     * radius the alpha keeps its previous value.
     */
    private void adjustBackgroundAlpha() {
        if (pathLength > standardDistance) {
            if (pathStartToEndPointDistance < finishStandardDistance)
                backgroundPaint.setAlpha((int) ((1 - pathStartToEndPointDistance / finishStandardDistance) * (alpha_max * maximum_alpha_ratio)));
        } else {
            if (pathStartToEndPointDistance < pathLength * path_length_finish_ratio)
                backgroundPaint.setAlpha((int) ((1 - pathStartToEndPointDistance / (pathLength * path_length_finish_ratio)) * (alpha_max * maximum_alpha_ratio)));
        }

        // After lifting, the dimming snaps to the full 178 whatever the distance was.
        if (isTouchUp)
            backgroundPaint.setAlpha((int) (alpha_max * maximum_alpha_ratio));
    }

    /**
     * Maps the touch back by removing the drag offset, then the rotation, so it can
     * be compared with the button rectangles. Those rectangles are stored without the drag offset
     * and rotation applied in onDraw. The size button is tested first. A touch outside all three
     * buttons becomes a drag.
     */
    private void checkControlButtonTouch(float x, float y) {
        /** coordinate mapping **/
        Matrix matrix = new Matrix();
        // Undoes onDraw's transform in reverse order: the drag offset comes off first, then the
        // rotation.
        matrix.postTranslate(-figureCoordinateVariationX, -figureCoordinateVariationY);
        matrix.postRotate(-curDegree, viewCenterX, viewCenterY);
        final float[] mapping_coordinate = {x, y};
        matrix.mapPoints(mapping_coordinate);
        mappingAfterCoordinatePoint = new PointF(mapping_coordinate[0], mapping_coordinate[1]);

        if (sizeControlButtonAreaRect.contains(mappingAfterCoordinatePoint.x, mappingAfterCoordinatePoint.y)) {
            isSizeControlButtonTouch = true;
        } else if (horizontalScaleControlButtonAreaRect.contains(mappingAfterCoordinatePoint.x, mappingAfterCoordinatePoint.y)) {
            isHorizontalScaleButtonTouch = true;
            isFirstScaleButton = true;
            // Shows the pressed drawable. The new Drawable gets its bounds from
            // setButtonDrawableArea during the next onDraw, and updateControlButton switches back
            // to the released drawable.
            horizontalScaleControlButton = getResources().getDrawable(R.drawable.camera_view_cropbt_1_on);
        } else if (verticalScaleControlButtonAreaRect.contains(mappingAfterCoordinatePoint.x, mappingAfterCoordinatePoint.y)) {
            isVerticalScaleButtonTouch = true;
            isFirstScaleButton = true;
            verticalScaleControlButton = getResources().getDrawable(R.drawable.camera_view_cropbt_2_on);
        } else {
            // A touch that misses every button drags the whole figure. touch_move then adds each
            // finger step to the drag offset.
            isSingleTouch = true;
        }
    }

    /**
     * Shows the magnifier only if it is currently INVISIBLE, and records that it has been shown
     * once.
     */
    private void checkMagnifyViewVisibility() {
        if (((PhotoStampActivity) getContext()).magnifyView.getVisibility() == INVISIBLE) {
            magnifyViewVisibility = VISIBILITY.VISIBLE;
            ((PhotoStampActivity) getContext()).magnifyView.setVisibility(VISIBLE);
            isOnceVisibleMagnifyView = true;
        }
    }

    /**
     * Saves the current thumbnail origin and size under the given orientation, then divides them
     * by the other orientation's saved size. The two ratios are used only by the two mapping
     * methods, which run only when isOrientationChange is set.
     */
    private void checkOrientation(Boolean portrait) {

        if (portrait) {
            portraitImageLeftTopPoint = new PointF(imageLeftTopPoint.x, imageLeftTopPoint.y);
            portraitThumbnailWidth = thumbnailWidth;
            portraitThumbnailHeight = thumbnailHeight;

            widthScaleRatio = (float) (portraitThumbnailWidth) / landscapeThumbnailWidth;
            heightScaleRatio = (float) (portraitThumbnailHeight) / landscapeThumbnailHeight;

            if (isOrientationChange) {
                // Clearing the flag makes the remap happen once per orientation change, even
                // though onSizeChanged may run again.
                isOrientationChange = !isOrientationChange;

                if (!allLineModePathPathPoint.isEmpty()) {
                    linePathCoordinateMapping(landscapeImageLeftTopPoint, portraitImageLeftTopPoint);
                }

                // The figure is remapped only in figure mode, because figurePath and its rects
                // exist only after a figure has been chosen.
                if (current_stamp_idx != 0) {
                    figurePathCoordinateMapping(landscapeImageLeftTopPoint, portraitImageLeftTopPoint);
                }
            }
        } else {
            landscapeImageLeftTopPoint = new PointF(imageLeftTopPoint.x, imageLeftTopPoint.y);
            landscapeThumbnailWidth = thumbnailWidth;
            landscapeThumbnailHeight = thumbnailHeight;

            widthScaleRatio = (float) (landscapeThumbnailWidth) / portraitThumbnailWidth;
            heightScaleRatio = (float) (landscapeThumbnailHeight) / portraitThumbnailHeight;

            if (isOrientationChange) {
                isOrientationChange = !isOrientationChange;

                if (!allLineModePathPathPoint.isEmpty()) {
                    linePathCoordinateMapping(portraitImageLeftTopPoint, landscapeImageLeftTopPoint);
                }

                if (current_stamp_idx != 0) {
                    figurePathCoordinateMapping(portraitImageLeftTopPoint, landscapeImageLeftTopPoint);
                }
            }
        }
    }

    /**
     * Runs on touch down before the new point is added. If nothing is drawn yet, the touch becomes
     * the start point. Otherwise the nearest stored point is found; if it lies within touchArea
     * the path is cut back to it so drawing resumes there, and if not the old path is thrown away.
     */
    private void continue_draw(float x, float y) {
        if (allLineModePathPathPoint.isEmpty() && linePath.isEmpty()) {
            pathStartPoint = new PointF(x, y);
            pathLastPoint = new PointF(x, y);
        } else {

            // nearest_point_index is a float, and the removal loop below counts down in float as
            // well.
            float now_distance, nearest_distance = Float.MAX_VALUE, nearest_point_index = 0;
            Point nearest_point = new Point();

            for (int i = 0; i < allLineModePathPathPoint.size(); i++) {
                PointF curPoint = allLineModePathPathPoint.get(i);

                now_distance = (float) (Math.sqrt(Math.pow((double) x - curPoint.x, 2) + Math.pow((double) y - curPoint.y, 2)));

                if (now_distance < nearest_distance) {
                    nearest_point.x = (int) curPoint.x;
                    nearest_point.y = (int) curPoint.y;
                    nearest_distance = now_distance;
                    nearest_point_index = i;
                }
            }

            if (nearest_distance < touchArea) {

                // Removes the tail after the nearest point. With 10 points and nearest index 6, 10
                // - 7 = 3 points go, leaving indices 0 to 6.
                for (float i = allLineModePathPathPoint.size() - (nearest_point_index + 1); i > 0; i--) {
                    allLineModePathPathPoint.remove(allLineModePathPathPoint.size() - 1);
                }

                linePath.reset();
                linePath.moveTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);

                // With more than two kept points, the path is rebuilt through all but the last
                // point, that last point is dropped, and the path ends at the touch. touch_down
                // then appends the touch as the next point. Two or fewer kept points restart from
                // the touch.
                if (allLineModePathPathPoint.size() > 2) {
                    for (int i = 0; i < allLineModePathPathPoint.size() - 1; i++) {
                        linePath.lineTo(allLineModePathPathPoint.get(i).x, allLineModePathPathPoint.get(i).y);
                    }
                    allLineModePathPathPoint.remove(allLineModePathPathPoint.size() - 1);
                    linePath.lineTo(x, y);
                } else {
                    allLineModePathPathPoint.clear();
                    pathStartPoint = new PointF(x, y);
                }

            } else {
                // A touch farther than touchArea from every point restarts the outline, and the
                // pin moves to the new touch.
                allLineModePathPathPoint.clear();
                linePath.reset();
                pathStartPoint = new PointF(x, y);
                pathLastPoint = new PointF(x, y);
            }
        }
    }

    /**
     * Resets all scale state and matrices, then moves the figure to the new thumbnail layout. The
     * path is shifted by how far viewCenterPoint moved and scaled about the view center. The
     * border rect keeps its position relative to the thumbnail and is resized by the ratios. The
     * buttons are rebuilt at intrinsic size, and updateInitialValue refreshes the baselines for
     * the next drag.
     */
    private void figurePathCoordinateMapping(PointF originPt, PointF afterPt) {

        horizontalScaleRatio = 1f;
        verticalScaleRatio = 1f;
        curScale = 1f;
        figureControlMatrix.reset();
        horizontalScaleMatrix.reset();
        verticalScaleMatrix.reset();

        // The drag offsets and the last drag position are scaled like the thumbnail, so the figure
        // stays at the same spot on the image.
        figureCoordinateVariationX *= widthScaleRatio;
        figureCoordinateVariationY *= heightScaleRatio;
        figureBeforeCoordinateX *= widthScaleRatio;
        figureBeforeCoordinateY *= heightScaleRatio;

        viewCenterBeforePoint = new PointF(viewCenterPoint.x, viewCenterPoint.y);
        // Maps a point relative to the old thumbnail corner into the new one. With origin (0,100),
        // new corner (100,0) and ratio 0.75, x 400 becomes 400 * 0.75 + 100 = 400.
        viewCenterPoint.x = (float) ((viewCenterPoint.x - originPt.x) * widthScaleRatio + afterPt.x);
        viewCenterPoint.y = (float) ((viewCenterPoint.y - originPt.y) * heightScaleRatio + afterPt.y);

        viewCenterAfterPoint = new PointF(viewCenterPoint.x, viewCenterPoint.y);

        figurePathMappingMatrix = new Matrix();
        figurePathMappingMatrix.postTranslate(viewCenterAfterPoint.x - viewCenterBeforePoint.x, viewCenterAfterPoint.y - viewCenterBeforePoint.y);
        figurePathMappingMatrix.postScale(widthScaleRatio, heightScaleRatio, viewCenterX, viewCenterY);

        figurePath.transform(figurePathMappingMatrix);

        PointF figureBorderCenterPoint = new PointF(figureBorderRect.centerX(), figureBorderRect.centerY());
        float currentRectWidth = figureBorderRect.width(), currentRectHeight = figureBorderRect.height();

        figureBorderCenterPoint.x = (float) ((figureBorderCenterPoint.x - originPt.x) * widthScaleRatio + afterPt.x);
        figureBorderCenterPoint.y = (float) ((figureBorderCenterPoint.y - originPt.y) * heightScaleRatio + afterPt.y);

        float future_rect_width = currentRectWidth * widthScaleRatio, future_rect_height = currentRectHeight * heightScaleRatio;
        figureBorderRect.set(figureBorderCenterPoint.x - future_rect_width / 2f, figureBorderCenterPoint.y - future_rect_height / 2f, figureBorderCenterPoint.x + future_rect_width / 2f, figureBorderCenterPoint.y + future_rect_height / 2f);

        // Same layout as in changeCurrentStamp: the size button is centered on the top-right
        // corner, the horizontal button on the middle of the left edge, and the vertical button on
        // the middle of the bottom edge.
        sizeControlButtonAreaRect = new RectF(figureBorderRect.right - (size_control_buttton_width / 2f), figureBorderRect.top - (size_control_buttton_height / 2f), figureBorderRect.right + (size_control_buttton_width / 2f), figureBorderRect.top + (size_control_buttton_height / 2f));
        horizontalScaleControlButtonAreaRect = new RectF(figureBorderRect.left - (horizontal_scale_button_width / 2f), figureBorderRect.top + figureBorderRect.height() / 2f - (horizontal_scale_button_height / 2f), figureBorderRect.left + (horizontal_scale_button_width / 2f), figureBorderRect.top + figureBorderRect.height() / 2f + (horizontal_scale_button_height / 2f));
        verticalScaleControlButtonAreaRect = new RectF(figureBorderRect.left + figureBorderRect.width() / 2f - (vertical_scale_button_width / 2f), figureBorderRect.bottom - (vertical_scale_button_height / 2f), figureBorderRect.left + figureBorderRect.width() / 2f + (vertical_scale_button_width / 2f), figureBorderRect.bottom + (vertical_scale_button_height / 2f));

        updateInitialValue();
    }

    /**
     * Loads the marker and button drawables and records their intrinsic sizes, which later set the
     * marker bitmap sizes and the button hit rects. It also draws the pin once into pin_area and
     * builds the tinted pin_color_area.
     */
    private void getDrawableResource() {
        pin = getResources().getDrawable(R.drawable.user_stamp_pin);
        scissors = getResources().getDrawable(R.drawable.user_stamp_sc);
        pin_line = getResources().getDrawable(R.drawable.user_stamp_pin_line);
        scissors_line = getResources().getDrawable(R.drawable.user_stamp_sc_line);

        pin_width = pin.getIntrinsicWidth();
        pin_height = pin.getIntrinsicHeight();
        scissors_width = scissors.getIntrinsicWidth();
        scissors_height = scissors.getIntrinsicHeight();
        pin_line_width = pin_line.getIntrinsicWidth();
        pin_line_height = pin_line.getIntrinsicHeight();
        scissors_line_width = scissors_line.getIntrinsicWidth();
        scissors_line_height = scissors_line.getIntrinsicHeight();

        sizeControlButton = getResources().getDrawable(R.drawable.stamp_substamp_size);
        horizontalScaleControlButton = getResources().getDrawable(R.drawable.camera_view_cropbt_1_off);
        verticalScaleControlButton = getResources().getDrawable(R.drawable.camera_view_cropbt_2_off);

        size_control_buttton_width = sizeControlButton.getIntrinsicWidth();
        size_control_buttton_height = sizeControlButton.getIntrinsicHeight();
        horizontal_scale_button_width = horizontalScaleControlButton.getIntrinsicWidth();
        horizontal_scale_button_height = horizontalScaleControlButton.getIntrinsicHeight();
        vertical_scale_button_width = verticalScaleControlButton.getIntrinsicWidth();
        vertical_scale_button_height = verticalScaleControlButton.getIntrinsicHeight();

        pin_area = Bitmap.createBitmap(pin_width, pin_height, Bitmap.Config.ARGB_8888);
        canvas_pin_area = new Canvas(pin_area);
        pin.setBounds(0, 0, pin_width, pin_height);
        pin.draw(canvas_pin_area);

        pin_color_area = Bitmap.createBitmap(pin_width, pin_height, Bitmap.Config.ARGB_8888);
        canvas_pin_color_area = new Canvas(pin_color_area);
        // Fills the whole bitmap with the path color, then DST_IN keeps that color only where the
        // pin image is opaque, giving a pin-shaped silhouette in the current color.
        canvas_pin_color_area.drawPaint(curColorIndicatePaint);
        canvas_pin_color_area.drawBitmap(pin_area, 0, 0, xfermodeDSTINPaint);
    }

    /**
     * bounds holds [minX, maxX, first row found, maxY], set from the first opaque pixel found.
     * Rows are scanned top down, so the first hit is the top row. Returns null when
     * either side is under Util.changeDipToPixels(8), so callers must handle null. Each pixel is
     * read with getPixel, so cost grows with width * height.
     */
    private Bitmap getFinalStamp(Bitmap image) {
        int[] bounds = new int[4];
        boolean found = false;

        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getPixel(x, y) != Color.TRANSPARENT) {
                    if (!found) {
                        found = true;
                        bounds[1] = x;
                        bounds[0] = x;
                        bounds[3] = y;
                        bounds[2] = y;
                    }

                    if (bounds[0] > x) {
                        bounds[0] = x;
                    } else if (bounds[1] < x) {
                        bounds[1] = x;
                    }

                    if (bounds[3] < y) {
                        bounds[3] = y;
                    }
                }
            }
        }

        // The bounds are inclusive, so 1 is added. Opaque pixels from x 10 to 19 give a width of
        // 10. An image with no opaque pixel leaves every bound at 0 and measures 1x1.
        int minWidth = bounds[1] - bounds[0] + 1;
        int minHeight = bounds[3] - bounds[2] + 1;
        if (Math.min(minWidth, minHeight) < Util.changeDipToPixels(getContext(), 8))
            return null;

        Bitmap finalImage = Bitmap.createBitmap(minWidth, minHeight, Bitmap.Config.ARGB_8888);
        // Copies the cropped area pixel by pixel, starting at the first opaque column and row
        // found.
        for (int j = 0; j < minHeight; j++) {
            for (int i = 0; i < minWidth; i++) {
                finalImage.setPixel(i, j, image.getPixel(i + bounds[0], j + bounds[2]));
            }
        }

        return finalImage;
    }

    /**
     * The total is rebuilt from scratch on every call, so each move costs time in proportion to
     * the point count. Points (0,0), (3,4), (3,10) give 5 + 6 = 11.
     */
    private void getPathLength() {
        /** allLineModePathPathPoint 내에 위치하는 좌표들 간 길이를 이용하여 path length를 구하는 함수 **/

        pathLength = 0;

        for (int i = 0; i < allLineModePathPathPoint.size() - 1; i++) {
            double yDifferent = Math.pow(allLineModePathPathPoint.get(i + 1).y - allLineModePathPathPoint.get(i).y, 2);
            double xDifferent = Math.pow(allLineModePathPathPoint.get(i + 1).x - allLineModePathPathPoint.get(i).x, 2);
            float lengthTemp = (float) Math.sqrt(yDifferent + xDifferent);
            pathLength += lengthTemp;
        }
    }

    /**
     * Undoes the previous horizontal ratio, measures the finger's horizontal offset from the
     * border center, and applies the new ratio about the view center. The first move after
     * pressing the button stores that offset as the baseline, so the ratio starts at 1. A baseline
     * of 100 pixels and a current offset of 150 give 1.5.
     */
    private void horizontal_scale_button_move(float touchX, float touchY) {

        horizontalScaleMatrix.postScale(1 / horizontalScaleRatio, 1, viewCenterX, viewCenterY);
        figurePath.transform(horizontalScaleMatrix);
        horizontalScaleMatrix.mapRect(figureBorderRect);
        horizontalScaleMatrix.mapRect(sizeControlButtonAreaRect);
        horizontalScaleMatrix.mapRect(horizontalScaleControlButtonAreaRect);

        movedHorizontalDistance = (float) Math.sqrt(Math.pow(figureBorderRect.centerX() - touchX, 2) + Math.pow(figureBorderRect.centerY() - touchY, 2));
        float curRadian = (float) Math.atan2(figureBorderRect.centerY() - touchY, figureBorderRect.centerX() - touchX);
        // Only the x component of the finger's distance from the center counts, so vertical finger
        // motion does not change the width.
        float horizontalXDistance = (float) Math.abs(movedHorizontalDistance * Math.cos(curRadian));
        if (isFirstScaleButton) {
            horizontalDistance = horizontalXDistance;
            isFirstScaleButton = !isFirstScaleButton;
        }

        horizontalScaleRatio = horizontalXDistance / horizontalDistance;
        curHorizontalDegree = (float) Math.cos(curRadian);

        // A negative product means the finger crossed the figure's vertical center line. The ratio
        // turns negative and the figure is mirrored. beforeHorizontalDegree is reset to 0 on touch
        // up, so the first move after pressing cannot flip.
        if (beforeHorizontalDegree * curHorizontalDegree < 0) {
            horizontalScaleRatio *= -1;
            isHorizontalPlusMinusSign *= -1;
        }
        beforeHorizontalDegree = curHorizontalDegree;

        horizontalScaleMatrix.postScale(horizontalScaleRatio, 1, viewCenterX, viewCenterY);
        figurePath.transform(horizontalScaleMatrix);
        horizontalScaleMatrix.mapRect(figureBorderRect);
        horizontalScaleMatrix.mapRect(sizeControlButtonAreaRect);
        horizontalScaleMatrix.mapRect(horizontalScaleControlButtonAreaRect);

        updateInitialValue();
    }

    /**
     * Moves every stored point, the start point and the last point into the new thumbnail layout,
     * then rebuilds linePath the same way touch_up does. The caller checks that the list is not
     * empty, since element 0 is read without a check. A finished outline is closed again and
     * copied into linePathSub for drawing.
     */
    private void linePathCoordinateMapping(PointF originPt, PointF afterPt) {
        for (int i = 0; i <= allLineModePathPathPoint.size() - 1; i++) {
            allLineModePathPathPoint.get(i).x = (float) ((allLineModePathPathPoint.get(i).x - originPt.x) * widthScaleRatio + afterPt.x);
            allLineModePathPathPoint.get(i).y = (float) ((allLineModePathPathPoint.get(i).y - originPt.y) * heightScaleRatio + afterPt.y);
        }

        linePath.reset();
        linePath.moveTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);

        pathStartPoint.x = (float) ((pathStartPoint.x - originPt.x) * widthScaleRatio + afterPt.x);
        pathStartPoint.y = (float) ((pathStartPoint.y - originPt.y) * heightScaleRatio + afterPt.y);
        pathLastPoint.x = (float) ((pathLastPoint.x - originPt.x) * widthScaleRatio + afterPt.x);
        pathLastPoint.y = (float) ((pathLastPoint.y - originPt.y) * heightScaleRatio + afterPt.y);

        if (allLineModePathPathPoint.size() > 2) {
            for (int i = 0; i < allLineModePathPathPoint.size() - 1; i++) {
                linePath.lineTo(allLineModePathPathPoint.get(i).x, allLineModePathPathPoint.get(i).y);
            }
            linePath.lineTo(pathLastPoint.x, pathLastPoint.y);
        }

        if (isFinishLinePath)
            linePath.close();

        linePathSub.reset();
        linePathSub.set(linePath);
    }

    /**
     * Rotation is the change in the angle between the two fingers since the first move, added to
     * startDegree, which was captured at pointer down. Scale is the ratio of the current half
     * finger distance to the previous one. Fingers going from 200 to 220 pixels apart give 110 /
     * 100, a step of 1.1.
     */
    private void multi_touch_move(final MotionEvent event) {
        float pt1X = event.getX(0);
        float pt2X = event.getX(1);
        float pt1Y = event.getY(0);
        float pt2Y = event.getY(1);

        // isRightFirst was set at pointer down when pointer 0 was to the right. Swapping here
        // keeps pt1 on the finger that started on the left, so the angle does not jump by 180
        // degrees.
        if (isRightFirst) {
            pt1X = event.getX(1);
            pt2X = event.getX(0);
            pt1Y = event.getY(1);
            pt2Y = event.getY(0);
        }

        float radian = (float) Math.atan2(pt1Y - pt2Y, pt1X - pt2X);
        float degree = (float) Math.toDegrees(radian);

        // Zero serves as the "not set" value. The first move records the starting angle, so the
        // rotation starts from startDegree without a jump.
        if (multiDegree == 0) {
            multiDegree = degree;
        }

        curDegree = startDegree + (degree - multiDegree);
        startAngle = curDegree;

        //기존 스케일링값을 init 시켜준다
        figureControlMatrix.postScale(1 / curScale, 1 / curScale, viewCenterX, viewCenterY);
        figurePath.transform(figureControlMatrix);
        figureControlMatrix.mapRect(figureBorderRect);
        figureControlMatrix.mapRect(sizeControlButtonAreaRect);
        figureControlMatrix.mapRect(horizontalScaleControlButtonAreaRect);
        figureControlMatrix.mapRect(verticalScaleControlButtonAreaRect);

        // Distance from finger one to the midpoint between the fingers, which is half the finger
        // distance.
        float x = Math.abs(pt1X - (pt1X + pt2X) / 2);
        float y = Math.abs(pt1Y - (pt1Y + pt2Y) / 2);

        float distanceSquare = x * x + y * y;
        float varyingDistance = (float) Math.sqrt(distanceSquare);

        // The first move takes the baseline, so the first step scales by exactly 1.
        if (!isFirstMultiTouch) {
            beforeDistance = varyingDistance;
            isFirstMultiTouch = !isFirstMultiTouch;
        }

        curScale = varyingDistance / beforeDistance;
        beforeDistance = varyingDistance;

        //스케일링을 적용해준다
        figureControlMatrix.postScale(curScale, curScale, viewCenterX, viewCenterY);
        figurePath.transform(figureControlMatrix);
        figureControlMatrix.mapRect(figureBorderRect);
        figureControlMatrix.mapRect(sizeControlButtonAreaRect);
        figureControlMatrix.mapRect(horizontalScaleControlButtonAreaRect);
        figureControlMatrix.mapRect(verticalScaleControlButtonAreaRect);

        updateInitialValue();
    }

    /**
     * In figure mode, lifting one finger of a pinch sets the button rects back to intrinsic size
     * and clears the gesture state, so the next pinch takes new baselines.
     */
    private void multi_touch_up(float x, float y) {
        if (current_stamp_idx != 0) {

            if (isMultiTouch) {
                if (current_stamp_idx != 0) {
                    updateControlButton();
                }
            }

            multiDegree = 0;
            // Puts back the size button angle last measured by updateInitialValue.
            startAngle = basicDegree;
            isMultiTouch = false;
            isRightFirst = false;
            isFirstMultiTouch = false;
        }
    }

    /**
     * Clamps the given point, in place, into the thumbnail rectangle. Callers rely on this to
     * change stored path points directly. With origin (40,100) and size 400x300, the point
     * (500,50) becomes (440,100).
     */
    private void point_move(final PointF movePoint) {

        if (movePoint.x < imageLeftTopPoint.x)
            movePoint.x = imageLeftTopPoint.x;
        if (movePoint.y < imageLeftTopPoint.y)
            movePoint.y = imageLeftTopPoint.y;
        if (movePoint.x > imageLeftTopPoint.x + thumbnailWidth)
            movePoint.x = imageLeftTopPoint.x + thumbnailWidth;
        if (movePoint.y > imageLeftTopPoint.y + thumbnailHeight)
            movePoint.y = imageLeftTopPoint.y + thumbnailHeight;
    }

    /**
     * Clamps every point to the thumbnail, then builds a closed SVGSmartPath that starts at point
     * 0, draws line segments to every point except the last, and closes. The result of
     * flatten(false).createHoleRemovedPath().createAndroidPath() replaces linePath.
     */
    private void removeOverlapPath() {
        if (!allLineModePathPathPoint.isEmpty()) {
            SVGSmartPath pathMap = new SVGSmartPath();
            pathMap.addElement(SVGSmartPath.pathElementType.MOVE_TO, allLineModePathPathPoint.get(0));

            for (int i = 0; i < allLineModePathPathPoint.size(); i++) {
                point_move(allLineModePathPathPoint.get(i));
            }

            for (int i = 0; i < allLineModePathPathPoint.size() - 1; i++) {
                pathMap.addElement(SVGSmartPath.pathElementType.LINE_TO, allLineModePathPathPoint.get(i));
            }

            pathMap.addElement(SVGSmartPath.pathElementType.CLOSE, allLineModePathPathPoint.get(0));

            linePath.reset();
            linePath = pathMap.flatten(false).createHoleRemovedPath().createAndroidPath();
        }
    }

    /**
     * Each drawable is centered on its rect's center at intrinsic size. The icons keep their size
     * while the rects stretch during scaling; updateControlButton later shrinks the rects back.
     * The int casts round each edge toward zero.
     */
    private void setButtonDrawableArea() {
        sizeControlButton.setBounds((int) (sizeControlButtonAreaRect.left + sizeControlButtonAreaRect.width() / 2f - (size_control_buttton_width / 2f)), (int) ((sizeControlButtonAreaRect.top + sizeControlButtonAreaRect.height() / 2f) - (size_control_buttton_height / 2f)), (int) (sizeControlButtonAreaRect.left + size_control_buttton_width + (sizeControlButtonAreaRect.width() / 2f) - (size_control_buttton_width / 2f)), (int) (sizeControlButtonAreaRect.top + size_control_buttton_height + (sizeControlButtonAreaRect.height() / 2f) - (size_control_buttton_height / 2f)));
        horizontalScaleControlButton.setBounds((int) (horizontalScaleControlButtonAreaRect.left + horizontalScaleControlButtonAreaRect.width() / 2f - horizontal_scale_button_width / 2f), (int) (horizontalScaleControlButtonAreaRect.top + horizontalScaleControlButtonAreaRect.height() / 2f - horizontal_scale_button_height / 2f), (int) (horizontalScaleControlButtonAreaRect.left + horizontal_scale_button_width + (horizontalScaleControlButtonAreaRect.width() / 2f) - horizontal_scale_button_width / 2f), (int) (horizontalScaleControlButtonAreaRect.top + horizontal_scale_button_height + (horizontalScaleControlButtonAreaRect.height()) / 2f - horizontal_scale_button_height / 2f));
        verticalScaleControlButton.setBounds((int) (verticalScaleControlButtonAreaRect.left + verticalScaleControlButtonAreaRect.width() / 2f - (vertical_scale_button_width / 2f)), (int) (verticalScaleControlButtonAreaRect.top + verticalScaleControlButtonAreaRect.height() / 2f - (vertical_scale_button_height / 2f)), (int) (verticalScaleControlButtonAreaRect.left + vertical_scale_button_width + (verticalScaleControlButtonAreaRect.width() / 2f) - (vertical_scale_button_width / 2f)), (int) (verticalScaleControlButtonAreaRect.top + vertical_scale_button_height + (verticalScaleControlButtonAreaRect.height() / 2f) - (vertical_scale_button_height / 2f)));
    }

    /**
     * pathPaint is the half-transparent preview stroke. backgroundPaint is the black dimming
     * layer, starting fully transparent until adjustBackgroundAlpha raises it. pathInsideFillPaint
     * paints opaque white shape masks. DST_IN keeps the destination only where a mask is opaque,
     * and DST_OUT erases the destination there.
     */
    private void setPaintValue() {
        pathPaint = new Paint();
        pathPaint.setAntiAlias(true);
        pathPaint.setColor(pathPaintColor);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(line_thickness);
        // setColor also replaces the alpha, so the 150 alpha has to be set after it.
        pathPaint.setAlpha(150);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setAlpha(0);

        figureModeBorderPaint = new Paint();
        figureModeBorderPaint.setAntiAlias(true);
        figureModeBorderPaint.setColor(Color.parseColor("#ffffff"));
        figureModeBorderPaint.setStyle(Paint.Style.STROKE);
        figureModeBorderPaint.setStrokeWidth(border_thickness);

        curColorIndicatePaint = new Paint();
        curColorIndicatePaint.setColor(pathPaintColor);

        pathInsideFillPaint = new Paint();
        pathInsideFillPaint.setAntiAlias(true);
        pathInsideFillPaint.setStyle(Paint.Style.FILL);
        pathInsideFillPaint.setColor(Color.WHITE);
        pathInsideFillPaint.setPathEffect(null);

        bitmapDrawPaint = new Paint();
        bitmapDrawPaint.setAntiAlias(true);
        bitmapDrawPaint.setFilterBitmap(true);

        xfermodeDSTINPaint = new Paint();
        xfermodeDSTINPaint.setFilterBitmap(true);
        xfermodeDSTINPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        xfermodeDSTOUTPaint = new Paint();
        xfermodeDSTOUTPaint.setFilterBitmap(true);
        xfermodeDSTOUTPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /**
     * Rotation is the angle from the border center to the finger minus startAngle. Scale is the
     * finger's distance from the center divided by figureCenterToSizeControlButtonCenterDistance:
     * a baseline of 150 and a finger 225 away give 1.5. The previous scale is divided out before
     * the new one is applied. The call ends with updateInitialValue, so both baselines follow the
     * rects as they are after this step.
     */
    private void size_control_button_move(float touchX, float touchY) {

        curDegree = (float) Math.toDegrees((float) Math.atan2(figureBorderRect.centerY() - touchY, figureBorderRect.centerX() - touchX)) - startAngle;

        //기존 스케일링값을 init 시켜준다
        figureControlMatrix.postScale(1 / curScale, 1 / curScale, viewCenterX, viewCenterY);
        figurePath.transform(figureControlMatrix);
        figureControlMatrix.mapRect(figureBorderRect);
        figureControlMatrix.mapRect(sizeControlButtonAreaRect);
        figureControlMatrix.mapRect(horizontalScaleControlButtonAreaRect);
        figureControlMatrix.mapRect(verticalScaleControlButtonAreaRect);

        float x = Math.abs(figureBorderRect.centerX() - touchX);
        float y = Math.abs(figureBorderRect.centerY() - touchY);

        float distanceSquare = x * x + y * y;
        float curDistance = (float) Math.sqrt(distanceSquare);

        curScale = curDistance / figureCenterToSizeControlButtonCenterDistance;

        //스케일링을 적용해준다
        figureControlMatrix.postScale(curScale, curScale, viewCenterX, viewCenterY);
        figurePath.transform(figureControlMatrix);
        figureControlMatrix.mapRect(figureBorderRect);
        figureControlMatrix.mapRect(sizeControlButtonAreaRect);
        figureControlMatrix.mapRect(horizontalScaleControlButtonAreaRect);
        figureControlMatrix.mapRect(verticalScaleControlButtonAreaRect);

        updateInitialValue();
    }

    /**
     * In freehand mode, a touch shows and feeds the magnifier, sets up the two top-corner zones
     * that move it, clears a finished outline, and then either resumes or restarts the path
     * through continue_draw. In figure mode, a touch is hit-tested against the buttons and
     * remembered as the start of a drag.
     */
    private void touch_down(float x, float y) {
        ((PhotoStampActivity) getContext()).setSubMenuPosition(isTouchUp);

        if (current_stamp_idx == 0) {
            isPinVisible = true;
            isScissorsVisible = false;

            checkMagnifyViewVisibility();

            ((PhotoStampActivity) getContext()).magnifyView.touch_down(x, y);
            // The zones are the magnifier's size at the top-left and top-right of the screen, in
            // view coordinates. Subtracting viewAbsoluteCoorinateTop moves their tops up to the
            // screen's top edge.
            leftTopTouchAreaRect = new RectF(0, -viewAbsoluteCoorinateTop, ((PhotoStampActivity) getContext()).magnifyView.getWidth(), ((PhotoStampActivity) getContext()).magnifyView.getHeight() - viewAbsoluteCoorinateTop);
            rightTopTouchAreaRect = new RectF(viewAbsoluteCoorinateRight - ((PhotoStampActivity) getContext()).magnifyView.getWidth(), -viewAbsoluteCoorinateTop, viewAbsoluteCoorinateRight, ((PhotoStampActivity) getContext()).magnifyView.getHeight() - viewAbsoluteCoorinateTop);

            // Touching after an outline was finished starts a new outline rather than editing the
            // old one.
            if (isFinishLinePath) {
                allLineModePathPathPoint.clear();
                linePath.reset();
                isFinishLinePath = false;
                isPossibleFinishLinePath = false;
            }

            continue_draw(x, y);

            PointF newLinePathPoint = new PointF(x, y);
            allLineModePathPathPoint.add(newLinePathPoint);

            // continue_draw may have rebuilt linePath to end at this touch. moveTo starts a new
            // contour at the touch point.
            linePath.moveTo(x, y);

            beforeX = x;
            beforeY = y;
        } else {
            checkControlButtonTouch(x, y);
            figureBeforeCoordinateX = x;
            figureBeforeCoordinateY = y;
        }
    }

    /**
     * In freehand mode, a move stores a point after each touch_tolerance step, moves the magnifier
     * when the finger enters a corner zone, and decides whether lifting now would close the path.
     * In figure mode, it drags the figure or drives the pressed control button.
     */
    private void touch_move(float x, float y) {

        if (current_stamp_idx == 0) {
            ((PhotoStampActivity) getContext()).magnifyView.touch_move(x, y);
            float incChangeX = Math.abs(x - beforeX);
            float incChangeY = Math.abs(y - beforeY);

            // From (100,100), a move to (105,108) is skipped because neither change reaches 10,
            // while a move to (111,104) is stored.
            if (incChangeX >= touch_tolerance || incChangeY >= touch_tolerance) {
                PointF newLinePathPoint = new PointF(x, y);
                allLineModePathPathPoint.add(newLinePathPoint);

                linePath.lineTo(x, y);

                beforeX = x;
                beforeY = y;
            }

            if (leftTopTouchAreaRect.contains(x, y)) {
                isMagnifyViewAreaLeftTop = true;
                ((PhotoStampActivity) getContext()).magnifyView.setViewPosition(isMagnifyViewAreaLeftTop);
            } else if (rightTopTouchAreaRect.contains(x, y)) {
                isMagnifyViewAreaLeftTop = false;
                ((PhotoStampActivity) getContext()).magnifyView.setViewPosition(isMagnifyViewAreaLeftTop);
            }

            getPathLength();

            if (!allLineModePathPathPoint.isEmpty())
                pathStartToEndPointDistance = (float) Math.sqrt(Math.pow(x - allLineModePathPathPoint.get(0).x, 2) + Math.pow(y - allLineModePathPathPoint.get(0).y, 2));

            // Long paths close within the fixed finishStandardDistance, and short ones within 30%
            // of their length. At valueByDPI 1.5, a 120 pixel path is below 300, so the finger
            // must be within 36 pixels of the start.
            if (pathLength > standardDistance) {
                if (pathStartToEndPointDistance < finishStandardDistance)
                    isPossibleFinishLinePath = true;
                else
                    isPossibleFinishLinePath = false;
            } else {
                if (pathStartToEndPointDistance < pathLength * path_length_finish_ratio)
                    isPossibleFinishLinePath = true;
                else
                    isPossibleFinishLinePath = false;
            }

            // The closed copy is what onDraw clips with, so the user sees the dimmed preview of
            // the closed shape before lifting.
            if (isPossibleFinishLinePath) {
                linePathSub.reset();
                linePathSub.set(linePath);
                linePathSub.lineTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);
            }

            // Follows the raw finger position. touch_up replaces it with the last stored point.
            pathLastPoint = new PointF(x, y);
        } else {
            if (isSingleTouch) {
                // The drag is kept as an offset applied only when drawing. figurePath and the hit
                // rects are not moved.
                figureCoordinateVariationX += x - figureBeforeCoordinateX;
                figureCoordinateVariationY += y - figureBeforeCoordinateY;
                figureBeforeCoordinateX = x;
                figureBeforeCoordinateY = y;
            } else {
                if (isSizeControlButtonTouch) {
                    /** coordinate mapping **/
                    Matrix matrix = new Matrix();
                    // The size button is mapped without removing the rotation, because
                    // size_control_button_move works out the rotation from the finger's absolute
                    // angle.
                    matrix.postTranslate(-figureCoordinateVariationX, -figureCoordinateVariationY);
                    final float[] mapping_coordinate = {x, y};
                    matrix.mapPoints(mapping_coordinate);
                    mappingAfterCoordinatePoint = new PointF(mapping_coordinate[0], mapping_coordinate[1]);

                    size_control_button_move(mappingAfterCoordinatePoint.x, mappingAfterCoordinatePoint.y);
                } else {
                    /** coordinate mapping **/
                    Matrix matrix = new Matrix();
                    matrix.postTranslate(-figureCoordinateVariationX, -figureCoordinateVariationY);
                    matrix.postRotate(-curDegree, viewCenterX, viewCenterY);
                    final float[] mapping_coordinate = {x, y};
                    matrix.mapPoints(mapping_coordinate);
                    mappingAfterCoordinatePoint = new PointF(mapping_coordinate[0], mapping_coordinate[1]);

                    if (isHorizontalScaleButtonTouch) {
                        horizontal_scale_button_move(mappingAfterCoordinatePoint.x, mappingAfterCoordinatePoint.y);
                    } else if (isVerticalScaleButtonTouch) {
                        vertical_scale_button_move(mappingAfterCoordinatePoint.x, mappingAfterCoordinatePoint.y);
                    }
                }
            }
        }
    }

    /**
     * In freehand mode, a path that can be finished is closed through removeOverlapPath, and the
     * pin is hidden. Otherwise the open path is rebuilt from clamped points, with the scissors
     * marker at its end turned along the last segment. A stroke of two points or fewer is
     * discarded. In figure mode, button state is cleared and the button rects are set back to
     * intrinsic size.
     */
    private void touch_up(float x, float y) {
        ((PhotoStampActivity) getContext()).setSubMenuPosition(isTouchUp);

        if (current_stamp_idx == 0) {
            ((PhotoStampActivity) getContext()).magnifyView.touch_up(x, y);

            if (isPossibleFinishLinePath) {
                isFinishLinePath = true;
                isFirstDrawAfterFinishPath = true;
                isPinVisible = false;

                removeOverlapPath();

                linePathSub.reset();
                linePathSub.set(linePath);
            } else {
                isScissorsVisible = true;
                isCreateScissorsBitmap = true;

                for (int i = 0; i < allLineModePathPathPoint.size(); i++) {
                    point_move(allLineModePathPathPoint.get(i));
                }

                // The scissors sit at the last stored point, not at where the finger lifted.
                pathLastPoint = new PointF(beforeX, beforeY);

                point_move(pathStartPoint);
                point_move(pathLastPoint);

                linePath.reset();
                if (!allLineModePathPathPoint.isEmpty())
                    linePath.moveTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);

                if (allLineModePathPathPoint.size() > 2) {
                    for (int i = 0; i < allLineModePathPathPoint.size() - 1; i++) {
                        linePath.lineTo(allLineModePathPathPoint.get(i).x, allLineModePathPathPoint.get(i).y);
                    }

                    // atan2 gets dx first and dy second, and 90 is subtracted. A last segment
                    // going right (dx 10, dy 0) gives 90 - 90 = 0 degrees. One going down (dx 0,
                    // dy 10) gives -90, so rotate(-scissorsDegree) turns the marker 90 degrees
                    // clockwise.
                    scissorsDegree = (float) (Math.atan2(allLineModePathPathPoint.get(allLineModePathPathPoint.size() - 1).x - allLineModePathPathPoint.get(allLineModePathPathPoint.size() - 2).x, allLineModePathPathPoint.get(allLineModePathPathPoint.size() - 1).y - allLineModePathPathPoint.get(allLineModePathPathPoint.size() - 2).y) * 180 / Math.PI - 90);

                    linePath.lineTo(pathLastPoint.x, pathLastPoint.y);
                } else {
                    allLineModePathPathPoint.clear();
                }
            }
        } else {
            // Resetting the previous cosine and sine means the next scale drag starts without a
            // mirror flip.
            beforeHorizontalDegree = 0;
            beforeVerticalDegree = 0;

            // Scaling stretched the button rects along with the figure. Setting them back keeps
            // the hit areas the size of the icons.
            if (isHorizontalScaleButtonTouch || isVerticalScaleButtonTouch || isSizeControlButtonTouch)
                updateControlButton();

            isSingleTouch = false;
            isSizeControlButtonTouch = false;
            isHorizontalScaleButtonTouch = false;
            isVerticalScaleButtonTouch = false;
        }
    }

    /**
     * Keeps each button rect's center but restores the icon's intrinsic size, and switches both
     * scale buttons back to their released drawables.
     */
    private void updateControlButton() {
        float centerX, centerY;

        centerX = sizeControlButtonAreaRect.centerX();
        centerY = sizeControlButtonAreaRect.centerY();
        sizeControlButtonAreaRect.set(centerX - size_control_buttton_width / 2f, centerY - size_control_buttton_height / 2f, centerX + size_control_buttton_width / 2f, centerY + size_control_buttton_height / 2f);

        centerX = horizontalScaleControlButtonAreaRect.centerX();
        centerY = horizontalScaleControlButtonAreaRect.centerY();
        horizontalScaleControlButtonAreaRect.set(centerX - horizontal_scale_button_width / 2f, centerY - horizontal_scale_button_height / 2f, centerX + horizontal_scale_button_width / 2f, centerY + horizontal_scale_button_height / 2f);

        centerX = verticalScaleControlButtonAreaRect.centerX();
        centerY = verticalScaleControlButtonAreaRect.centerY();
        verticalScaleControlButtonAreaRect.set(centerX - vertical_scale_button_width / 2f, centerY - vertical_scale_button_height / 2f, centerX + vertical_scale_button_width / 2f, centerY + vertical_scale_button_height / 2f);

        horizontalScaleControlButton = getResources().getDrawable(R.drawable.camera_view_cropbt_1_off);
        verticalScaleControlButton = getResources().getDrawable(R.drawable.camera_view_cropbt_2_off);
    }

    /**
     * Recomputes the baselines the drag handlers divide by and subtract from. With the border
     * center at (300,300) and the size button center at (400,200), the distance is about 141.4 and
     * atan2(100, -100) gives 135 degrees.
     */
    private void updateInitialValue() {
        float x = Math.abs(figureBorderRect.centerX() - sizeControlButtonAreaRect.centerX());
        float y = Math.abs(figureBorderRect.centerY() - sizeControlButtonAreaRect.centerY());

        float distanceSquare = x * x + y * y;

        figureCenterToSizeControlButtonCenterDistance = (float) Math.sqrt(distanceSquare);

        startAngle = (float) Math.toDegrees((float) Math.atan2(figureBorderRect.centerY() - sizeControlButtonAreaRect.centerY(), figureBorderRect.centerX() - sizeControlButtonAreaRect.centerX()));
        basicDegree = startAngle;

        horizontalDistance = (float) Math.sqrt(Math.pow(figureBorderRect.centerX() - horizontalScaleControlButtonAreaRect.centerX(), 2) + Math.pow(figureBorderRect.centerY() - horizontalScaleControlButtonAreaRect.centerY(), 2));
        verticalDistance = (float) Math.sqrt(Math.pow(figureBorderRect.centerX() - verticalScaleControlButtonAreaRect.centerX(), 2) + Math.pow(figureBorderRect.centerY() - verticalScaleControlButtonAreaRect.centerY(), 2));
    }

    /**
     * Works like the horizontal handler on the y axis: sin picks the vertical component, the first
     * move sets the baseline, and crossing the horizontal center line mirrors the figure.
     */
    private void vertical_scale_button_move(float touchX, float touchY) {

        verticalScaleMatrix.postScale(1, 1 / verticalScaleRatio, viewCenterX, viewCenterY);
        figurePath.transform(verticalScaleMatrix);
        verticalScaleMatrix.mapRect(figureBorderRect);
        verticalScaleMatrix.mapRect(sizeControlButtonAreaRect);
        verticalScaleMatrix.mapRect(verticalScaleControlButtonAreaRect);

        movedVerticalDistance = (float) Math.sqrt(Math.pow(figureBorderRect.centerX() - touchX, 2) + Math.pow(figureBorderRect.centerY() - touchY, 2));

        float curRadian = (float) Math.atan2(figureBorderRect.centerY() - touchY, figureBorderRect.centerX() - touchX);

        float verticalYDistance = (float) Math.abs(movedVerticalDistance * Math.sin(curRadian));

        if (isFirstScaleButton) {
            verticalDistance = verticalYDistance;
            isFirstScaleButton = !isFirstScaleButton;
        }

        verticalScaleRatio = verticalYDistance / verticalDistance;
        curVerticalDegree = (float) Math.sin(curRadian);

        if (beforeVerticalDegree * curVerticalDegree < 0) {
            verticalScaleRatio *= -1;
            isVerticalPlusMinusSign *= -1;
        }
        beforeVerticalDegree = curVerticalDegree;

        verticalScaleMatrix.postScale(1, verticalScaleRatio, viewCenterX, viewCenterY);
        figurePath.transform(verticalScaleMatrix);
        verticalScaleMatrix.mapRect(figureBorderRect);
        verticalScaleMatrix.mapRect(sizeControlButtonAreaRect);
        verticalScaleMatrix.mapRect(verticalScaleControlButtonAreaRect);

        updateInitialValue();
    }

    /**
     * The window is landscape when its width is at least its height, so a square display counts as
     * landscape. The thumbnail size comes from the activity's tc, and the thumbnail is centered on
     * the view.
     */
    private void viewSizeChange() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        this.displayWidth = displayMetrics.widthPixels;
        this.displayHeight = displayMetrics.heightPixels;

        if (this.displayWidth >= this.displayHeight) {
            isPortrait = false;
        } else {
            isPortrait = true;
        }

        thumbnailWidth = ((PhotoStampActivity) getContext()).tc.getShownWidth();
        thumbnailHeight = ((PhotoStampActivity) getContext()).tc.getShownHeight();
        // Integer division: a 401 pixel wide thumbnail is offset by 200 from the center.
        imageLeftTopPoint = new PointF(viewCenterX - thumbnailWidth / 2, viewCenterY - thumbnailHeight / 2);

        checkOrientation(isPortrait);
    }

    /**
     * Going back to index 0 shows the magnifier again only if it had been shown before. Choosing a
     * figure hides the magnifier, clears the drag, rotation and mirror signs, parses the figure's
     * SVG, centers it on the view, zooms it, and places the three buttons around the enlarged
     * border rect.
     */
    public void changeCurrentStamp(int stampCurrentIdx) {
        if (stampCurrentIdx == 0) {
            if (isOnceVisibleMagnifyView) {
                ((PhotoStampActivity) getContext()).magnifyView.setVisibility(VISIBLE);
                magnifyViewVisibility = VISIBILITY.VISIBLE;
            }
        } else {
            if (magnifyViewVisibility == VISIBILITY.VISIBLE) {
                ((PhotoStampActivity) getContext()).magnifyView.setVisibility(INVISIBLE);
                magnifyViewVisibility = VISIBILITY.INVISIBLE;
            }

            figurePath.reset();
            figureCoordinateVariationX = 0;
            figureCoordinateVariationY = 0;
            curDegree = 0;
            isVerticalPlusMinusSign = 1f;
            isHorizontalPlusMinusSign = 1f;

            // Subtracting 1 skips the freehand slot, so index 3 reads figure_svg_list[2].
            figurePath = SVGSmartParser.parsePath(FigureSVGList.figure_svg_list[stampCurrentIdx - 1]);
            viewCenterPoint = new PointF(viewCenterX, viewCenterY);

            figureBorderRect = new RectF();
            figurePath.computeBounds(figureBorderRect, false);

            //Center Point로 옮기는 setting
            Matrix matrix = new Matrix();
            // Moves the figure so the center of its bounds sits on the view center, before zooming
            // about that same point.
            matrix.postTranslate((float) viewCenterX - figureBorderRect.centerX(), (float) (viewCenterY - figureBorderRect.centerY()));
            figurePath.transform(matrix);
            matrix.mapRect(figureBorderRect);
            //figure을 줌하는 process
            Matrix pathScaleMatrix = new Matrix();
            // At the high band the path grows 1.5 times and the rect 2 times, so a 100 pixel wide
            // figure sits with a 150 pixel extent inside a 200 pixel wide frame.
            pathScaleMatrix.postScale(firstFigurePathScaleRatio, firstFigurePathScaleRatio, viewCenterX, viewCenterY);
            figurePath.transform(pathScaleMatrix);
            Matrix rectScaleMatrix = new Matrix();
            rectScaleMatrix.postScale(firstFigureRectScaleRatio, firstFigureRectScaleRatio, viewCenterX, viewCenterY);
            rectScaleMatrix.mapRect(figureBorderRect);
            //버튼들의 위치 설정
            sizeControlButtonAreaRect = new RectF(figureBorderRect.right - (size_control_buttton_width / 2f), figureBorderRect.top - (size_control_buttton_height / 2f), figureBorderRect.right + (size_control_buttton_width / 2f), figureBorderRect.top + (size_control_buttton_height / 2f));
            horizontalScaleControlButtonAreaRect = new RectF(figureBorderRect.left - (horizontal_scale_button_width / 2f), figureBorderRect.top + figureBorderRect.height() / 2f - (horizontal_scale_button_height / 2f), figureBorderRect.left + (horizontal_scale_button_width / 2f), figureBorderRect.top + figureBorderRect.height() / 2f + (horizontal_scale_button_height / 2f));
            verticalScaleControlButtonAreaRect = new RectF(figureBorderRect.left + figureBorderRect.width() / 2f - (vertical_scale_button_width / 2f), figureBorderRect.bottom - (vertical_scale_button_height / 2f), figureBorderRect.left + figureBorderRect.width() / 2f + (vertical_scale_button_width / 2f), figureBorderRect.bottom + (vertical_scale_button_height / 2f));

            updateInitialValue();
        }
    }

    public int getBorderColor() {
        return pathPaintColor;
    }

    /**
     * Reports "None" whenever the zero-thickness flag is set, whatever lineType is.
     */
    public String getBorderStyle() {
        if (isZeroFigurePathLineThickness)
            return "None";
        else {
            if (lineType == LINETYPE.LINE)
                return "SolidLine";
            else if (lineType == LINETYPE.DOT)
                return "DottedLine";
            else
                return "None";
        }
    }

    /**
     * Compares the current horizontal and vertical ratios with 1, so a mirrored ratio of -1 also
     * counts as changed.
     */
    public boolean isRatioChanged() {
        return horizontalScaleRatio != 1 || verticalScaleRatio != 1;
    }

    public boolean isZeroFigurePathLineThickness() {
        return isZeroFigurePathLineThickness;
    }

    /**
     * Freehand mode dims the area outside the outline while closing is possible or after it is
     * closed, then draws the outline, the pin at the start and the scissors at an open end. Figure
     * mode always dims outside the figure and draws its outline, border rect and buttons under the
     * drag offset and rotation. The low-quality path clips, while the normal path cuts a
     * soft-edged hole with a DST_OUT mask.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isViewSet) {
            if (current_stamp_idx == 0) {
                if (!allLineModePathPathPoint.isEmpty()) {

                    adjustBackgroundAlpha();

                    if (isLowQualityProcess) {
                        // isFirstDrawAfterFinishPath makes the next low-quality frame after
                        // finishing rebuild line_clipPath instead of reusing it.
                        if (isFinishLinePath && !isFirstDrawAfterFinishPath) {
                            if (isFinishLinePath) {
                                canvas.drawBitmap(line_clipPath, 0, 0, null);
                            }
                        } else if (isPossibleFinishLinePath) {
                            if (isFirstDrawAfterFinishPath)
                                isFirstDrawAfterFinishPath = false;

                            line_clipPath = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                            canvas_line_clipPath = new Canvas(line_clipPath);

                            canvas_line_clipPath.save();
                            // DIFFERENCE limits painting to everything outside linePathSub, so
                            // only the outside is dimmed.
                            canvas_line_clipPath.clipPath(linePathSub, Region.Op.DIFFERENCE);
                            canvas_line_clipPath.drawPaint(backgroundPaint);
                            canvas_line_clipPath.restore();

                            canvas.drawBitmap(line_clipPath, 0, 0, null);
                        }
                    } else {
                        if (isFinishLinePath) {
                            // The white mask is the filled outline. DST_OUT erases the dimming
                            // layer wherever the mask is opaque, which leaves an anti-aliased hole
                            // over the chosen area.
                            Bitmap insideColorPathCoverBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                            Canvas insideColorPathCoverCanvas = new Canvas(insideColorPathCoverBitmap);
                            insideColorPathCoverCanvas.drawPath(linePathSub, pathInsideFillPaint);

                            Bitmap differentArea = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                            Canvas differentAreaCanvas = new Canvas(differentArea);

                            differentAreaCanvas.save();

                            differentAreaCanvas.drawPaint(backgroundPaint);
                            differentAreaCanvas.drawBitmap(insideColorPathCoverBitmap, 0, 0, xfermodeDSTOUTPaint);
                            differentAreaCanvas.restore();

                            canvas.drawBitmap(differentArea, 0, 0, null);

                            insideColorPathCoverBitmap.recycle();
                            differentArea.recycle();
                        }
                    }

                    // The outline is drawn while it is still being drawn, and after closing only
                    // once setPathProperties has chosen a visible border.
                    if (!isFinishLinePath || isSetPathProperties) {
                        canvas.drawPath(linePath, pathPaint);
                    }

                    if (pathStartPoint != null && isPinVisible) {
                        // The tinted pin is rebuilt only when isPaintColorChange is set.
                        // setLineColor changes curColorIndicatePaint but does not set this flag.
                        if (isPaintColorChange) {
                            isPaintColorChange = !isPaintColorChange;

                            pin_color_area = Bitmap.createBitmap(pin_width, pin_height, Bitmap.Config.ARGB_8888);
                            canvas_pin_color_area = new Canvas(pin_color_area);
                            canvas_pin_color_area.drawPaint(curColorIndicatePaint);
                            canvas_pin_color_area.drawBitmap(pin_area, 0, 0, xfermodeDSTINPaint);
                        }

                        // For a 40x60 pin at start (100,200), the bitmap goes to (80, 146),
                        // because 60 * 0.9 = 54 is drawn above the point.
                        canvas.drawBitmap(pin_color_area, pathStartPoint.x - pin_width / 2, pathStartPoint.y - (pin_height * pin_resource_translate_ratio), null);
                        pin_line.setBounds((int) (pathStartPoint.x - pin_line_width / 2), (int) (pathStartPoint.y - (pin_line_height * pin_resource_translate_ratio)), (int) (pathStartPoint.x + pin_line_width / 2), (int) (pathStartPoint.y + pin_line_height * (1 - pin_resource_translate_ratio)));
                        pin_line.draw(canvas);
                    }

                    if (pathLastPoint != null && isScissorsVisible) {
                        // The turned scissors image is drawn once per touch_up, which sets
                        // isCreateScissorsBitmap. The tinted copy below is rebuilt and recycled on
                        // every frame.
                        if (isCreateScissorsBitmap) {
                            isCreateScissorsBitmap = !isCreateScissorsBitmap;
                            scissors_area = Bitmap.createBitmap(scissors_width, scissors_height, Bitmap.Config.ARGB_8888);
                            canvas_scissors_area = new Canvas(scissors_area);

                            canvas_scissors_area.save();
                            canvas_scissors_area.rotate(-scissorsDegree, scissors_width / 2, scissors_height / 2);
                            scissors.setBounds(0, 0, scissors_width, scissors_height);
                            scissors.draw(canvas_scissors_area);
                            canvas_scissors_area.restore();
                        }

                        scissors_color_area = Bitmap.createBitmap(scissors_width, scissors_height, Bitmap.Config.ARGB_8888);
                        canvas_scissors_color_area = new Canvas(scissors_color_area);

                        canvas_scissors_color_area.drawPaint(curColorIndicatePaint);
                        canvas_scissors_color_area.drawBitmap(scissors_area, 0, 0, xfermodeDSTINPaint);

                        canvas.drawBitmap(scissors_color_area, pathLastPoint.x - scissors_width / 2, pathLastPoint.y - scissors_height / 2, null);

                        canvas.save();
                        // Only the outline drawable is turned here. The tinted bitmap was drawn
                        // from scissors_area, which is already turned.
                        canvas.rotate(-scissorsDegree, pathLastPoint.x, pathLastPoint.y);
                        scissors_line.setBounds((int) (pathLastPoint.x - scissors_line_width / 2), (int) (pathLastPoint.y - scissors_line_height / 2), (int) (pathLastPoint.x + scissors_line_width / 2), (int) (pathLastPoint.y + scissors_line_height / 2));
                        scissors_line.draw(canvas);
                        canvas.restore();

                        scissors_color_area.recycle();
                        scissors_color_area = null;
                    }
                }
            } else {
                // In figure mode the area outside the figure is always dimmed at the full 178.
                backgroundPaint.setAlpha((int) (alpha_max * maximum_alpha_ratio));

                if (isLowQualityProcess) {
                    Bitmap differentArea = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                    Canvas differentAreaCanvas = new Canvas(differentArea);
                    differentAreaCanvas.save();
                    // Translate first, then rotate about the border center. The same pair is
                    // repeated for the mask, outline, border rect and buttons so they all line up.
                    differentAreaCanvas.translate(figureCoordinateVariationX, figureCoordinateVariationY);
                    differentAreaCanvas.rotate(curDegree, figureBorderRect.centerX(), figureBorderRect.centerY());
                    differentAreaCanvas.clipPath(figurePath, Region.Op.DIFFERENCE);
                    differentAreaCanvas.drawPaint(backgroundPaint);
                    differentAreaCanvas.restore();

                    differentAreaCanvas.save();
                    differentAreaCanvas.translate(figureCoordinateVariationX, figureCoordinateVariationY);
                    differentAreaCanvas.rotate(curDegree, figureBorderRect.centerX(), figureBorderRect.centerY());
                    if (!isZeroFigurePathLineThickness) {
                        differentAreaCanvas.drawPath(figurePath, pathPaint);
                    }
                    differentAreaCanvas.drawRect(figureBorderRect, figureModeBorderPaint);

                    // Must run before the buttons are drawn. Drawables swapped in by
                    // checkControlButtonTouch or updateControlButton have no bounds until this
                    // call.
                    setButtonDrawableArea();

                    horizontalScaleControlButton.draw(differentAreaCanvas);
                    verticalScaleControlButton.draw(differentAreaCanvas);
                    sizeControlButton.draw(differentAreaCanvas);

                    differentAreaCanvas.restore();

                    canvas.drawBitmap(differentArea, 0, 0, null);

                    differentArea.recycle();
                } else {
                    Bitmap differentArea = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                    Canvas differentAreaCanvas = new Canvas(differentArea);

                    Bitmap figureInsideColorPathCovereBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                    Canvas figureInsideColorPathCoverCanvas = new Canvas(figureInsideColorPathCovereBitmap);
                    figureInsideColorPathCoverCanvas.translate(figureCoordinateVariationX, figureCoordinateVariationY);
                    figureInsideColorPathCoverCanvas.rotate(curDegree, figureBorderRect.centerX(), figureBorderRect.centerY());
                    figureInsideColorPathCoverCanvas.drawPath(figurePath, pathInsideFillPaint);

                    differentAreaCanvas.save();
                    differentAreaCanvas.drawPaint(backgroundPaint);
                    differentAreaCanvas.drawBitmap(figureInsideColorPathCovereBitmap, 0, 0, xfermodeDSTOUTPaint);
                    differentAreaCanvas.restore();

                    differentAreaCanvas.save();
                    differentAreaCanvas.translate(figureCoordinateVariationX, figureCoordinateVariationY);
                    differentAreaCanvas.rotate(curDegree, figureBorderRect.centerX(), figureBorderRect.centerY());
                    if (!isZeroFigurePathLineThickness) {
                        differentAreaCanvas.drawPath(figurePath, pathPaint);
                    }
                    differentAreaCanvas.drawRect(figureBorderRect, figureModeBorderPaint);

                    setButtonDrawableArea();

                    horizontalScaleControlButton.draw(differentAreaCanvas);
                    verticalScaleControlButton.draw(differentAreaCanvas);
                    sizeControlButton.draw(differentAreaCanvas);

                    differentAreaCanvas.restore();
                    canvas.drawBitmap(differentArea, 0, 0, null);

                    differentArea.recycle();
                    figureInsideColorPathCovereBitmap.recycle();
                }
            }
        }
    }

    /**
     * Records the size and center, works out the orientation and thumbnail origin, remaps drawn
     * content if the orientation changed, allocates the clip bitmap, reads the view's screen
     * position for the magnifier zones, and passes the layout to the magnifier.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.viewWidth = w;
        this.viewHeight = h;

        this.viewCenterX = this.viewWidth / 2;
        // Integer halves, so a 1081 pixel wide view has its center at 540.
        this.viewCenterY = this.viewHeight / 2;

        viewSizeChange();

        line_clipPath = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        canvas_line_clipPath = new Canvas(line_clipPath);

        getGlobalVisibleRect(viewRect);
        viewAbsoluteCoorinateTop = viewRect.top;
        viewAbsoluteCoorinateRight = viewRect.right;

        ((PhotoStampActivity) getContext()).magnifyView.transmitLayoutSize(this.viewWidth, this.viewHeight);
        ((PhotoStampActivity) getContext()).magnifyView.transmitImageLTPoint(imageLeftTopPoint);

        ((PhotoStampActivity) getContext()).magnifyView.viewSizeChange();
    }

    /**
     * Masking the action lets pointer events for any pointer index reach the same cases. Returning
     * true claims every event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event /** event interface for finding touch coordinate**/) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isTouchUp = false;

                touch_down(x, y);

                invalidate();
                break;
            // In figure mode a second finger turns a drag or size-button gesture into a pinch and
            // saves the current rotation as startDegree. If pointer 0 is to the right, the finger
            // order is swapped for multi_touch_move.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (current_stamp_idx != 0) {
                    isSingleTouch = false;
                    isSizeControlButtonTouch = false;
                    isTouchUp = false;

                    isMultiTouch = true;

                    startDegree = curDegree;

                    if (event.getX(0) > event.getX(1)) {
                        isRightFirst = true;
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                isLowQualityProcess = true;
                isTouchUp = false;

                // The pinch is skipped while a scale button is being dragged. touch_move still
                // runs with the first pointer's position; after a pointer-down it acts only for
                // the scale buttons, because the drag and size flags were cleared.
                if (isMultiTouch && current_stamp_idx != 0 && !(isHorizontalScaleButtonTouch || isVerticalScaleButtonTouch)) {
                    multi_touch_move(event);
                }

                touch_move(x, y);

                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                isLowQualityProcess = false;
                isTouchUp = true;

                touch_up(x, y);

                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                isLowQualityProcess = false;
                isTouchUp = true;

                multi_touch_up(x, y);

                invalidate();
                break;
        }
        return true;
    }

    /**
     * Recycles and drops the cached marker bitmaps and the last output. line_clipPath is left to
     * onSizeChanged and onDraw.
     */
    public void removeBitmap() {
        if (result != null) {
            result.recycle();
            result = null;
        }

        if (pin_area != null) {
            pin_area.recycle();
            pin_area = null;
        }

        if (pin_color_area != null) {
            pin_color_area.recycle();
            pin_color_area = null;
        }

        if (scissors_area != null) {
            scissors_area.recycle();
            scissors_area = null;
        }

        if (scissors_color_area != null) {
            scissors_color_area.recycle();
            scissors_color_area = null;
        }
    }

    /**
     * Builds the output stamp and clears isViewSet so onDraw stops drawing the overlay. There are
     * three cases: the whole image with an optional border, the freehand shape, and the figure. In
     * the last two, croppedImageSource is imageSource, so the caller's bitmap is recycled. Both of
     * those return getFinalStamp's result, which may be null.
     */
    public Bitmap scaleUserDrawStamp(final float ratio, int width, int height, final Bitmap imageSource) {
        isViewSet = false;

        removeBitmap();

        Bitmap croppedImageSource = imageSource;

        if (current_stamp_idx == 0) {
            if (!isZeroFigurePathLineThickness) {
                if (lineType == LINETYPE.DOT) {
                    // Dash and gap lengths are scaled with the stroke, so the dots keep the same
                    // proportions at output size.
                    DashPathEffect dashPath = new DashPathEffect(new float[]{line_thickness * 2 / ratio, line_thickness * 2 / ratio}, 0);
                    pathPaint.setPathEffect(dashPath);
                }

                // Stroke width is the on-screen thickness divided by ratio, capped at 100. A
                // thickness of 9 with a ratio of 0.05 would be 180, so 100 is used.
                if (line_thickness / ratio > maximum_path_thickness)
                    pathPaint.setStrokeWidth(maximum_path_thickness);
                else
                    pathPaint.setStrokeWidth(line_thickness / ratio);
            }

            final float currentStrokeWidth = pathPaint.getStrokeWidth();

            if (allLineModePathPathPoint.isEmpty()) {
                // With no drawing, the whole image becomes the stamp, shrunk to fit 400 pixels. A
                // 1600x1200 image uses min(0.25, 0.333) = 0.25 and becomes 400x300. Only this
                // scaled copy is recycled below; imageSource itself survives in that case.
                if (width > maximum_apply_bitmap_size || height > maximum_apply_bitmap_size) {
                    float scaleRatio = Math.min(maximum_apply_bitmap_size / (float) width, maximum_apply_bitmap_size / (float) height);
                    croppedImageSource = Bitmap.createScaledBitmap(imageSource, Math.round((float) width * scaleRatio), Math.round((float) height * scaleRatio), true);
                }

                final float resizeImageWidth = croppedImageSource.getWidth();
                final float resizeImageHeight = croppedImageSource.getHeight();

                linePath.reset();
                linePath.lineTo(resizeImageWidth, 0);
                linePath.lineTo(resizeImageWidth, resizeImageHeight);
                linePath.lineTo(0, resizeImageHeight);
                linePath.lineTo(0, 0);

                /** path translate when path stroke outside the image **/
                Matrix scaleMatrix = new Matrix();
                // The rectangle outline and the image are shifted by half the stroke, and the
                // bitmap is grown by a full stroke, so the border is not clipped at the edges.
                scaleMatrix.postTranslate(currentStrokeWidth / 2, currentStrokeWidth / 2);
                linePath.transform(scaleMatrix);

                result = Bitmap.createBitmap((int) (Math.ceil(resizeImageWidth + currentStrokeWidth)), (int) (Math.ceil(resizeImageHeight + currentStrokeWidth)), Bitmap.Config.ARGB_8888);
                Canvas resultCanvas = new Canvas(result);

                resultCanvas.drawBitmap(croppedImageSource, currentStrokeWidth / 2, currentStrokeWidth / 2, bitmapDrawPaint);

                if (!isZeroFigurePathLineThickness) {
                    resultCanvas.drawPath(linePath, pathPaint);
                }

                croppedImageSource.recycle();

                // Returned without cropping. The same object is recycled by removeBitmap on the
                // next call.
                return result;
            } else {
                // Thumbnail-to-output scale factors per axis. A 400 pixel thumbnail and a 2000
                // pixel output give 5.
                final float scaleWidth = width / (float) thumbnailWidth;
                final float scaleHeight = height / (float) thumbnailHeight;

                // An open outline is closed the same way as a finished one before it is used as a
                // mask.
                if (!isFinishLinePath)
                    removeOverlapPath();

                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(scaleWidth, scaleHeight);

                /** path translate when path stroke outside the image **/
                scaleMatrix.postTranslate(((0 - imageLeftTopPoint.x) / ratio) + currentStrokeWidth / 2, ((0 - imageLeftTopPoint.y) / ratio) + currentStrokeWidth / 2);
                // Transforms linePath itself, so after this the view's outline is in output
                // coordinates.
                linePath.transform(scaleMatrix);

                result = Bitmap.createBitmap((int) Math.ceil(width + currentStrokeWidth), (int) Math.ceil(height + currentStrokeWidth), Bitmap.Config.ARGB_8888);
                Canvas resultCanvas = new Canvas(result);
                resultCanvas.drawBitmap(imageSource, currentStrokeWidth / 2, currentStrokeWidth / 2, bitmapDrawPaint);

                Bitmap insideColorPathCoverBitmap = Bitmap.createBitmap((int) Math.ceil(width + currentStrokeWidth), (int) Math.ceil(height + currentStrokeWidth), Bitmap.Config.ARGB_8888);
                Canvas insideColorPathCoverCanvas = new Canvas(insideColorPathCoverBitmap);
                insideColorPathCoverCanvas.drawPath(linePath, pathInsideFillPaint);

                // DST_IN keeps the image only inside the filled outline. The stroke is then drawn
                // over the kept edge.
                resultCanvas.drawBitmap(insideColorPathCoverBitmap, 0, 0, xfermodeDSTINPaint);

                if (!isZeroFigurePathLineThickness) {
                    resultCanvas.drawPath(linePath, pathPaint);
                }

                insideColorPathCoverBitmap.recycle();
                croppedImageSource.recycle();

                return getFinalStamp(result);
            }
        } else {
            // figurePath carries no drag or rotation. The canvas below moves, scales and turns the
            // image the opposite way so the figure's mask lands on the right part of it.
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postScale(1 / ratio, 1 / ratio);
            scaleMatrix.postTranslate((0 - imageLeftTopPoint.x) / ratio, (0 - imageLeftTopPoint.y) / ratio);
            figurePath.transform(scaleMatrix);
            scaleMatrix.mapRect(figureBorderRect);

            float thumbnailWidth = 400;
            float thumbnailHeight = 400;

            // Fits the border rect into 400x400. A rect of 800x200 gives min(0.5, 2) = 0.5.
            float resizeFactor = Math.min(maximum_apply_bitmap_size / figureBorderRect.width(), maximum_apply_bitmap_size / figureBorderRect.height());

            Matrix resizeMatrix = new Matrix();
            resizeMatrix.postScale(resizeFactor, resizeFactor, width / 2, height / 2);
            // Math.round returns an int and /2 is integer division, so the two rounded terms
            // cancel. What remains moves the image center to the bitmap center: for width 1000,
            // -500 + 200 = -300.
            resizeMatrix.postTranslate(Math.round((figureBorderRect.width() * resizeFactor)) / 2 + -width / 2 + thumbnailWidth / 2 - Math.round((figureBorderRect.width() * resizeFactor)) / 2, Math.round((figureBorderRect.height() * resizeFactor)) / 2 + -height / 2 + thumbnailHeight / 2 - Math.round((figureBorderRect.height() * resizeFactor)) / 2);
            figurePath.transform(resizeMatrix);

            final Bitmap insideColorPathCoverBitmap = Bitmap.createBitmap((int) thumbnailWidth, (int) thumbnailHeight, Bitmap.Config.ARGB_8888);
            final Canvas insideColorPathCoverCanvas = new Canvas(insideColorPathCoverBitmap);
            insideColorPathCoverCanvas.drawPath(figurePath, pathInsideFillPaint);

            result = Bitmap.createBitmap((int) thumbnailWidth, (int) thumbnailHeight, Bitmap.Config.ARGB_8888);

            Canvas resultCanvas = new Canvas(result);
            resultCanvas.save();

            // Centers the image in the 400 pixel bitmap, removes the drag offset, and zooms about
            // the shifted center. Because the figure does not rotate, the image is turned by
            // -curDegree.
            resultCanvas.translate(-width / 2 + thumbnailWidth / 2, -height / 2 + thumbnailHeight / 2);
            resultCanvas.translate(-figureCoordinateVariationX / ratio, -figureCoordinateVariationY / ratio);
            resultCanvas.scale(resizeFactor, resizeFactor, width / 2 + figureCoordinateVariationX / ratio, height / 2 + figureCoordinateVariationY / ratio);

            if (curDegree != 0) {
                resultCanvas.rotate(-curDegree, width / 2 + figureCoordinateVariationX / ratio, height / 2 + figureCoordinateVariationY / ratio);
            }

            resultCanvas.drawBitmap(imageSource, 0, 0, bitmapDrawPaint);
            resultCanvas.restore();

            // DST_IN keeps the placed image only inside the figure mask.
            resultCanvas.drawBitmap(insideColorPathCoverBitmap, 0, 0, xfermodeDSTINPaint);

            if (!isZeroFigurePathLineThickness) {
                if (lineType == LINETYPE.DOT) {
                    DashPathEffect dashPath = new DashPathEffect(new float[]{line_thickness * 2 / ratio * resizeFactor, line_thickness * 2 / ratio * resizeFactor}, 0);
                    pathPaint.setPathEffect(dashPath);
                }

                // The stroke follows the same view-to-output conversion as the figure, including
                // resizeFactor, capped at 100 pixels.
                if (line_thickness / ratio * resizeFactor > maximum_path_thickness)
                    pathPaint.setStrokeWidth(maximum_path_thickness);
                else
                    pathPaint.setStrokeWidth(line_thickness / ratio * resizeFactor);

                resultCanvas.drawPath(figurePath, pathPaint);
            }

            insideColorPathCoverBitmap.recycle();
            croppedImageSource.recycle();

            return getFinalStamp(result);
        }
    }

    public void setCurrenLinetType(LINETYPE lineType) {
        this.lineType = lineType;
    }

    public void setCurrentLineThickness(final float lineThickness) {
        // Stores the value in pixels for this density. An input of 5 at valueByDPI 2 becomes 10.
        // The paint changes only when setPathProperties runs.
        this.line_thickness = (float) (lineThickness) * valueByDPI;
    }

    /**
     * changeCurrentStamp reads the new index before the field is updated. Passing the current
     * index only triggers a redraw.
     */
    public void setCurrentStamp(int curImageIdx) {
        if (current_stamp_idx != curImageIdx) {
            changeCurrentStamp(curImageIdx);
            this.current_stamp_idx = curImageIdx;
        }

        invalidate();
    }

    /**
     * Updates the stroke paint and the marker tint paint. The pin bitmap keeps its old tint until
     * isPaintColorChange is set.
     */
    public void setLineColor(int lineColor) {
        pathPaint.setColor(lineColor);
        this.pathPaintColor = lineColor;
        curColorIndicatePaint.setColor(lineColor);

        invalidate();
    }

    /**
     * Rebuilds pathPaint from lineType, color and thickness. reset() also removes the 150 preview
     * alpha, so the chosen border is drawn fully opaque.
     */
    public void setPathProperties() {
        isZeroFigurePathLineThickness = false;
        isSetPathProperties = true;
        pathPaint.reset();

        if (lineType == LINETYPE.LINE) {
            pathPaint.setAntiAlias(true);
            pathPaint.setColor(pathPaintColor);
            pathPaint.setStyle(Paint.Style.STROKE);
            pathPaint.setStrokeWidth(line_thickness);
            pathPaint.setStrokeJoin(Paint.Join.ROUND);
            pathPaint.setStrokeCap(Paint.Cap.ROUND);
        } else if (lineType == LINETYPE.DOT) {
            pathPaint.setAntiAlias(true);
            pathPaint.setColor(pathPaintColor);
            pathPaint.setStyle(Paint.Style.STROKE);
            pathPaint.setStrokeWidth(line_thickness);

            DashPathEffect dashPathEffect = new DashPathEffect(new float[]{line_thickness * 2, line_thickness * 2}, 0);
            pathPaint.setPathEffect(dashPathEffect);
            pathPaint.setStrokeJoin(Paint.Join.ROUND);
            pathPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        // A thickness of 0 turns the border off: the half-transparent orange preview stroke
        // returns, and the output gets no border.
        if (line_thickness == 0) {
            isZeroFigurePathLineThickness = true;
            isSetPathProperties = false;
            pathPaint.setColor(Color.parseColor("#ff9000"));
            pathPaint.setStrokeWidth(basic_line_thickness);
            pathPaint.setAlpha(150);
        }

        invalidate();
    }
}
