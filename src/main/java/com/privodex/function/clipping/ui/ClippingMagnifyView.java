/*
 * Shows an enlarged view of an image around the point being traced, and mirrors a freehand
 * clipping outline drawn elsewhere. A host hands it an image copy, the image's top-left offset, a
 * layout size and a zoom, then calls touch_down, touch_move and touch_up with view offsets. Each
 * call updates a vertex list, a stroked Path and a closed copy of that Path used for shading, then
 * invalidates so onDraw re-renders with the current point at the view centre. Points live in a
 * content space where the image's top-left sits at view centre plus imageLeftTopPoint;
 * viewSizeChange and checkOrientation remap them when the display turns.
 */
package com.privodex.function.clipping.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalResource;
import com.privodex.function.clipping.ClippingManager;
import com.privodex.util.DrawUtil;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 돋보기 형태로 touch handler 아래를 확대하여 보여주는 view
 */
public class ClippingMagnifyView extends ImageView implements View.OnTouchListener {
    @SuppressWarnings("unused")
    public static final String TAG = "JBMagnifyView";

    // 화면상 사용할 항목들.
    private Bitmap image, pinArea, pinColorArea, lineClipPath;
    private Drawable pin, pinLine;
    private Canvas canvasPinArea, canvasPinColorArea, canvas_line_clipPath;
    private Paint pathPaint, blackPaint, backgroundPaint, viewBorderBlackPaint, viewBorderWhitePaint,
            pathInsideFillPaint, noticePaint, xfermodeDSTINPaint, xfermodeDSTOUTPaint, curColorIndicatePaint,
            bitmapDrawPaint;
    /**
     * linePath is the stroked outline; linePathSub is the same contour closed back to the first
     * vertex, used as the clip or fill shape when the outside is darkened.
     */
    private Path linePath = new Path();
    private Path linePathSub = new Path();
    /**
     * All points are in content coordinates; the landscape and portrait copies keep the last image
     * origin seen in each orientation so that checkOrientation can map points from one to the
     * other.
     */
    private PointF imageLeftTopPoint, pathStartPoint, pathLastPoint, landscapeImageLeftTopPoint, portraitImageLeftTopPoint;
    /**
     * Ordered outline vertices; element 0 is the start used for the closing test, while the live
     * end of the stroke is kept separately in pathLastPoint.
     */
    private ArrayList<PointF> allLineModePathPathPoint = new ArrayList<>();
    private ThreadPoolExecutor drawQueue;
    private RectF viewRect = new RectF();

    /**
     * Applied to the stroke and to the pin tint; setLineColor changes it, and setPathProperties
     * falls back to the same literal when the thickness is zero.
     */
    public int pathPaintColor = Color.parseColor("#ff9000");

    private final int alpha_max = 255; // 255 100%
    private float basic_line_thickness = GlobalResource.getPx(4.0f); // 화면 해상도와 관계 없는 선 굵기
    private float noticePaintThickness = GlobalResource.getPxInt(2.0f); // 화면 해상도와 관계 없는 선 굵기
    private float black_paint_thickness = GlobalResource.getPx(5.0f); // 화면 해상도와 관계 없는 선 굵기
    private float white_paint_thickness = GlobalResource.getPx(3.0f); // 화면 해상도와 관계 없는 선 굵기
    private float noticePointRadius = 3.0f;
    private float touchArea = GlobalResource.getPx(30.0f);
    /**
     * Recomputed on every draw by setPathStrokeWidth as 20 divided by bitmapScale, so this
     * starting value only matters before the first draw.
     */
    private float touch_tolerance = 20.0f; // 화면 해상도와 관계 없이 일정한 tolerance 를 가지도록
    /**
     * Stays zero until setCurrentLineThickness is called; zero makes setPathStrokeWidth and
     * setPathProperties use their fallback width and colour.
     */
    public float line_thickness; // dp 단위 두께를 px 로 변환한 선 굵기
    private float curX, curY;
    private float beforeX, beforeY;
    /**
     * Offset removed by the translate in onDraw, so the content point at this offset plus the view
     * centre lands exactly at the centre of the view.
     */
    private float viewPositionX, viewPositionY;
    private float viewScale;
    /**
     * pathLength is the sum of segment lengths; pathStartToEndPointDistance runs from the current
     * touch to vertex 0; both feed the closing test and the dimming alpha.
     */
    private float pathLength, pathStartToEndPointDistance;
    /**
     * Two thresholds in px: once the outline is longer than standardDistance it may close within
     * finishStandardDistance of the start, otherwise within 30% of its length.
     */
    private float finishStandardDistance = GlobalResource.getPx(40);
    private float standardDistance = GlobalResource.getPx(200);
    private float widthScaleRatio;
    private float heightScaleRatio;
    /**
     * Zoom applied around the view centre in onDraw; also the divisor that keeps fallback stroke
     * width and touch tolerance constant on screen.
     */
    private float bitmapScale = 1.0f;

    private final float magnifyViewSizeRatio = 0.35f;
    private final float pinResourceTranslateRatio = 0.9f;

    /**
     * isFinishLinePath is set by touch_up for a closed outline and cleared by the next touch_down;
     * isPossibleFinishLinePath is recomputed on every touch_move.
     */
    private boolean isFinishLinePath = false;
    private boolean isPossibleFinishLinePath = false;
    /**
     * Set by setPathProperties when a nonzero thickness is in effect; it lets onDraw keep stroking
     * linePath after the outline has been finished.
     */
    private boolean isSetPathProperties = false;
    private boolean isPaintColorChange = false;
    private boolean isPortrait;
    /**
     * Set by touch_up when an outline closes; cleared in onDraw when the cached lineClipPath is
     * rebuilt.
     */
    private boolean isFirstDrawAfterFinishPath = false;
    /**
     * True while the view is aligned to the parent's left; onTouch and setViewPosition flip it
     * together with the layout rule.
     */
    private boolean isMagnifyViewAreaLeftTop = true;

    private int viewWidth;
    private int viewHeight;
    private int imageWidth, imageHeight;
    private int viewCenterX, viewCenterY;
    private int layoutWidth, layoutHeight;
    private int pinWidth, pinHeight;
    private int pinLineWidth, pinLineHeight;
    private int displayWidth, displayHeight, displayShortLength;
    private int landscapeThumbnailWidth, landscapeThumbnailHeight;
    private int portraitThumbnailWidth, portraitThumbnailHeight;

    public ClippingCropView.LINETYPE lineType = ClippingCropView.LINETYPE.LINE; // line / dot

    /**
     * Gates onDraw; it is set at the end of the constructor, but drawing also needs image and
     * imageLeftTopPoint, so copyBitmap and transmitImageLTPoint must be called before the first
     * draw.
     */
    public boolean isViewSet = false; // to flag that the view has been initialized

    public ClippingMagnifyView(Context context) {
        super(context);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        setOnTouchListener(this);

        // setPaintValue must run before initDrawableResource, because tinting the pin bitmap uses
        // curColorIndicatePaint and xfermodeDSTINPaint.
        setDrawQueue();
        setPaintValue();
        initDrawableResource();

        isViewSet = true;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    // private method
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void adjustBackgroundAlpha() {

        // Fades in the darkening outside the outline as the end nears the start, using the same
        // thresholds as touch_move. For a long outline with finishStandardDistance of 40 px and
        // the end 10 px away, alphaScale is 0.75 and alpha is (int)(255*0.75*0.7) = 133. For a
        // short outline 100 px long with the end 15 px away, alphaScale is 1-15/30 = 0.5 and alpha
        // is 89. Outside these ranges the alpha keeps its previous value.
        if (pathLength > standardDistance) {

            if (pathStartToEndPointDistance < finishStandardDistance) {

                float alphaScale = (1 - pathStartToEndPointDistance / finishStandardDistance);
                backgroundPaint.setAlpha((int) (alpha_max * alphaScale * 0.7));
            }
        } else {

            if (pathStartToEndPointDistance < pathLength * 0.3) {

                float alphaScale = (float) (1 - pathStartToEndPointDistance / (pathLength * 0.3));
                backgroundPaint.setAlpha((int) (alpha_max * alphaScale * 0.7));
            }
        }

        // A finished outline always gets the full dim alpha, (int)(255*0.7) = 178, whatever the
        // end distance was.
        if (isFinishLinePath)
            backgroundPaint.setAlpha((int) (alpha_max * 0.7));

    }

    /**
     * Records the current image origin and size for the active orientation and derives scale
     * ratios against the other one. The ratios only make sense once both orientations have been
     * recorded by earlier calls.
     */
    private void checkOrientation(Boolean isPortrait) {

        if (isPortrait) {

            portraitImageLeftTopPoint = new PointF(imageLeftTopPoint.x, imageLeftTopPoint.y);

            portraitThumbnailWidth = imageWidth;
            portraitThumbnailHeight = imageHeight;

            // Ratio of new size to old size; a 600 px portrait width against a 900 px landscape
            // width gives 0.667.
            widthScaleRatio = (float) portraitThumbnailWidth / (float) landscapeThumbnailWidth;
            heightScaleRatio = (float) portraitThumbnailHeight / (float) landscapeThumbnailHeight;

            // Stored points are remapped only when a caller has set isOrientationChange, and only
            // if an outline exists; the flag is cleared here so the remap happens once.
            if (isOrientationChange) {
                isOrientationChange = false;

                if (!allLineModePathPathPoint.isEmpty())
                    linePathCoordinateMapping(landscapeImageLeftTopPoint, portraitImageLeftTopPoint);
            }

        } else {

            landscapeImageLeftTopPoint = new PointF(imageLeftTopPoint.x, imageLeftTopPoint.y);

            landscapeThumbnailWidth = imageWidth;
            landscapeThumbnailHeight = imageHeight;

            // Mirror of the portrait case: landscape size over the recorded portrait size.
            widthScaleRatio = (float) landscapeThumbnailWidth / (float) portraitThumbnailWidth;
            heightScaleRatio = (float) landscapeThumbnailHeight / (float) portraitThumbnailHeight;

            if (isOrientationChange) {
                isOrientationChange = false;

                if (!allLineModePathPathPoint.isEmpty())
                    linePathCoordinateMapping(portraitImageLeftTopPoint, landscapeImageLeftTopPoint);
            }
        }
    }

    /**
     * Decides, on a new touch_down, whether the stroke resumes from the existing outline or starts
     * over. With no outline it just sets start and end to the touch. Otherwise the nearest
     * recorded vertex is found; if it is within touchArea the list is cut back to that vertex,
     * else everything is discarded.
     */
    private void continue_draw(float curX, float curY) {

        if (allLineModePathPathPoint.isEmpty() && linePath.isEmpty()) {
            pathStartPoint = new PointF(curX, curY);
            pathLastPoint = new PointF(curX, curY);
            return;
        }

        //allLineModePathPathPoint에 기록된 point 들을 순회하며 selected point 와 가장 가까운 point 파악
        Point p = new Point();
        float min_distance = Float.MAX_VALUE;
        float point_index = 0;

        for (int i = 0; i < allLineModePathPathPoint.size(); i++) {

            PointF checkPoint = allLineModePathPathPoint.get(i);
            float distance = (float) Math.sqrt(Math.pow(curX - checkPoint.x, 2) + Math.pow(curY - checkPoint.y, 2));

            if (distance < min_distance) {
                p.x = (int) checkPoint.x;
                p.y = (int) checkPoint.y;
                min_distance = distance; // minimum distance 계산
                point_index = i;
            }

        }

        // Example: vertices A,B,C,D,E and nearest C at index 2 gives 5-(2+1) = 2 removals, leaving
        // A,B,C.
        if (touchArea > min_distance) {

            float delete_point_number = allLineModePathPathPoint.size() - (point_index + 1);

            while (delete_point_number > 0) {
                allLineModePathPathPoint.remove(allLineModePathPathPoint.size() - 1);
                delete_point_number--;
            }

            //모든 기록을 취소하게 되면 처음 좌표로 돌아오지만 그 이외에는 재기록됨. 이때 재기록한 좌표들이 겹쳐 stroke 가 진하게 나오므로
            //같은 좌표를 또 path 에 기록하면 stroke 가 중첩되는 현상을 제거하기 위해 기존의 path 를 reset 후 allLineModePathPathPoint 기록된 좌표들로만 다시 그려준다.
            linePath.reset();
            linePath.moveTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);

            // Continuing the example: the loop draws A then B, C is dropped from the list and the
            // line goes to the touch; touch_down then appends the touch, giving A,B,touch.
            if (allLineModePathPathPoint.size() > 2) {

                for (int i = 0; i < allLineModePathPathPoint.size() - 1; i++) {
                    linePath.lineTo(allLineModePathPathPoint.get(i).x, allLineModePathPathPoint.get(i).y);
                }

                allLineModePathPathPoint.remove(allLineModePathPathPoint.size() - 1);
                linePath.lineTo(curX, curY);
            } else {
                // Two or fewer vertices left are too few to keep, so the list empties and the
                // touch becomes the new start.
                allLineModePathPathPoint.clear();
                pathStartPoint = new PointF(curX, curY);
            }

        } else {

            // The touch is farther than touchArea from every vertex, so the old outline is dropped
            // and a fresh one starts at the touch.
            allLineModePathPathPoint.clear();
            linePath.reset();
            pathStartPoint = new PointF(curX, curY);
            pathLastPoint = new PointF(curX, curY);
        }
    }

    /**
     * Sums straight segment lengths between consecutive vertices; (0,0),(3,4),(3,10) gives 5+6 =
     * 11. Zero or one vertex leaves pathLength at 0.
     */
    private void getPathLength() {

        pathLength = 0;

        int i = 0;

        while (i < allLineModePathPathPoint.size() - 1) {

            float length = (float) Math.sqrt(Math.pow(allLineModePathPathPoint.get(i + 1).y - allLineModePathPathPoint.get(i).y, 2)
                    + Math.pow(allLineModePathPathPoint.get(i + 1).x - allLineModePathPathPoint.get(i).x, 2));

            pathLength += length;
            i++;
        }
    }

    /**
     * Loads the pin and pin-line drawables and builds a pin-shaped bitmap in the line colour:
     * pinColorArea is filled with the colour, then DST_IN with pinArea keeps that colour only
     * where the pin itself has alpha.
     */
    private void initDrawableResource() {

        // 사용할 drawable resource
        pin = GlobalResource.getDrawable(ClippingManager.getImageNameForKey("pin"));
        pinLine = GlobalResource.getDrawable(ClippingManager.getImageNameForKey("pin_line"));

        pinWidth = pin.getIntrinsicWidth();
        pinHeight = pin.getIntrinsicHeight();
        pinLineWidth = pinLine.getIntrinsicWidth();
        pinLineHeight = pinLine.getIntrinsicHeight();

        //뷰에 생성된 bitmap 중 pin 모양을 가진 영역에 하나의 색상으로 채색된 bitmap 을 만들기 위함
        pinArea = Bitmap.createBitmap(pinWidth, pinHeight, Bitmap.Config.ARGB_8888);
        canvasPinArea = new Canvas(pinArea);
        pin.setBounds(0, 0, pinWidth, pinHeight);
        pin.draw(canvasPinArea);

        pinColorArea = Bitmap.createBitmap(pinWidth, pinHeight, Bitmap.Config.ARGB_8888);
        canvasPinColorArea = new Canvas(pinColorArea);
        canvasPinColorArea.drawPaint(curColorIndicatePaint);
        canvasPinColorArea.drawBitmap(pinArea, 0, 0, xfermodeDSTINPaint);
    }

    /**
     * Moves every stored point from one image origin and scale to another: each coordinate is
     * taken relative to the old image top-left, scaled, and added to the new top-left. Example: x
     * 500, viewCenterX 100, old left 50 gives offset 350; ratio 0.5 gives 175; new left 20 gives
     * 295. Start and end points get the same mapping, then the paths are rebuilt and the view
     * recentres on the end. The list must not be empty, since vertex 0 is read.
     */
    private void linePathCoordinateMapping(PointF beforeLeftTopPoint, PointF afterLeftTopPoint) {

        for (int i = 0; i <= allLineModePathPathPoint.size() - 1; i++) {

            allLineModePathPathPoint.get(i).x = (allLineModePathPathPoint.get(i).x - (viewCenterX + beforeLeftTopPoint.x)) * widthScaleRatio + (viewCenterX + afterLeftTopPoint.x);
            allLineModePathPathPoint.get(i).y = (allLineModePathPathPoint.get(i).y - (viewCenterY + beforeLeftTopPoint.y)) * heightScaleRatio + (viewCenterY + afterLeftTopPoint.y);
        }

        //allLineModePathPathPoint 에 기록된 point 들을 이용해 선을 그려주기 위함
        linePath.reset();
        linePath.moveTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);

        pathStartPoint.x = (pathStartPoint.x - (viewCenterX + beforeLeftTopPoint.x)) * widthScaleRatio + (viewCenterX + afterLeftTopPoint.x);
        pathStartPoint.y = (pathStartPoint.y - (viewCenterY + beforeLeftTopPoint.y)) * heightScaleRatio + (viewCenterY + afterLeftTopPoint.y);

        pathLastPoint.x = (pathLastPoint.x - (viewCenterX + beforeLeftTopPoint.x)) * widthScaleRatio + (viewCenterX + afterLeftTopPoint.x);
        pathLastPoint.y = (pathLastPoint.y - (viewCenterY + beforeLeftTopPoint.y)) * heightScaleRatio + (viewCenterY + afterLeftTopPoint.y);

        // Same rebuild rule as continue_draw and touch_up: vertices 0..size-2 and then
        // pathLastPoint, so the last stored vertex is replaced by the live end.
        if (allLineModePathPathPoint.size() > 2) {

            for (int i = 0; i < allLineModePathPathPoint.size() - 1; i++) {
                linePath.lineTo(allLineModePathPathPoint.get(i).x, allLineModePathPathPoint.get(i).y);
            }

            linePath.lineTo(pathLastPoint.x, pathLastPoint.y);
        }

        // A finished outline is closed again so the remapped shape keeps the same fill.
        if (isFinishLinePath)
            linePath.close();

        linePathSub.reset();
        linePathSub.set(linePath);

        viewPositionX = pathLastPoint.x - viewCenterX;
        viewPositionY = pathLastPoint.y - viewCenterY;
    }

    /**
     * Clamps a point in place to the image rectangle in content space, from view centre plus image
     * top-left to that plus image size; null is ignored.
     */
    private void point_move(PointF point) {

        if (null != point) {

            if (point.x < viewCenterX + imageLeftTopPoint.x)
                point.x = viewCenterX + imageLeftTopPoint.x;

            if (point.y < viewCenterY + imageLeftTopPoint.y)
                point.y = viewCenterY + imageLeftTopPoint.y;

            if (point.x > viewCenterX + imageLeftTopPoint.x + imageWidth)
                point.x = viewCenterX + imageLeftTopPoint.x + imageWidth;

            if (point.y > viewCenterY + imageLeftTopPoint.y + imageHeight)
                point.y = viewCenterY + imageLeftTopPoint.y + imageHeight;
        }
    }

    // drawQueue
    private void setDrawQueue() {
        // One core thread, at most two threads, a one-minute idle timeout and a bounded queue of
        // 100 tasks; under ThreadPoolExecutor rules a second thread starts only once the queue is
        // full, and further submissions are rejected.
        ArrayBlockingQueue<Runnable> drawQueueArray = new ArrayBlockingQueue<Runnable>(100);
        drawQueue = new ThreadPoolExecutor(1, 2, 1, TimeUnit.MINUTES, drawQueueArray);
    }

    /**
     * Creates every paint once. line_thickness is still zero here, so the stroke width is set
     * properly later by setPathStrokeWidth. backgroundPaint starts fully transparent and is only
     * made visible by adjustBackgroundAlpha.
     */
    private void setPaintValue() {

        //path 그리기 및 touch 초기화 시 뷰에 채색할 paint 의 속성값 설정
        pathPaint = new Paint();
        pathPaint.setAntiAlias(true);
        pathPaint.setColor(pathPaintColor);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(line_thickness);
        pathPaint.setAlpha(150);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);

        //뷰 배경을 검게 채우는 용도
        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setStyle(Paint.Style.FILL);

        //path 외곽 영역을 어둡게 채색하는 용도로, xfermodeDSTOUTPaint 과 조합하여 사용됨.
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setAlpha(0);

        noticePaint = new Paint();
        noticePaint.setAntiAlias(true);
        noticePaint.setColor(Color.WHITE);
        noticePaint.setStyle(Paint.Style.STROKE);

        viewBorderBlackPaint = new Paint();
        viewBorderBlackPaint.setAntiAlias(true);
        viewBorderBlackPaint.setColor(Color.BLACK);
        viewBorderBlackPaint.setStyle(Paint.Style.STROKE);
        viewBorderBlackPaint.setStrokeWidth(black_paint_thickness);

        viewBorderWhitePaint = new Paint();
        viewBorderWhitePaint.setAntiAlias(true);
        viewBorderWhitePaint.setColor(Color.WHITE);
        viewBorderWhitePaint.setStyle(Paint.Style.STROKE);
        viewBorderWhitePaint.setStrokeWidth(white_paint_thickness);

        //clippingLineModePath 내부만 원하는 paint 로 채색하기 위해 사용됨
        pathInsideFillPaint = new Paint();
        pathInsideFillPaint.setAntiAlias(true);
        pathInsideFillPaint.setStyle(Paint.Style.FILL);
        pathInsideFillPaint.setColor(Color.WHITE);
        pathInsideFillPaint.setPathEffect(null);

        //pinArea 모양대로 pinColorArea 를 잘라내기 위해 사용됨.
        xfermodeDSTINPaint = new Paint();
        xfermodeDSTINPaint.setFilterBitmap(true);
        xfermodeDSTINPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        //clippingLineModePath 의 외곽선 부분만 배경색으로 채색하기 위해 사용됨.
        xfermodeDSTOUTPaint = new Paint();
        xfermodeDSTOUTPaint.setFilterBitmap(true);
        xfermodeDSTOUTPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        curColorIndicatePaint = new Paint();
        curColorIndicatePaint.setColor(pathPaintColor);

        bitmapDrawPaint = DrawUtil.getBitmapPaint();
    }

    /**
     * Runs on every draw. A nonzero line_thickness is used as is; zero falls back to
     * basic_line_thickness divided by the zoom, so 8 px at zoom 2 becomes 4 canvas units and 8 px
     * on screen. The end markers take half the stroke width as radius, and touch_tolerance becomes
     * 20/zoom in content units.
     */
    private void setPathStrokeWidth(float bitmapScale) {

        if (lineType == ClippingCropView.LINETYPE.LINE) {
            pathPaint.setStrokeWidth(line_thickness);

        } else if (lineType == ClippingCropView.LINETYPE.DOT) {
            pathPaint.setStrokeWidth(line_thickness);
        }

        if (line_thickness == 0.0f)
            pathPaint.setStrokeWidth(basic_line_thickness / bitmapScale);

        noticePointRadius = pathPaint.getStrokeWidth() / 2;
        noticePaint.setStrokeWidth(noticePaintThickness / bitmapScale);
        touch_tolerance = 20.0f / bitmapScale;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    // public method
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void copyBitmap(Bitmap bitmap) {

        // Release existing image
        if (image != null) {
            // The previous copy is recycled before being replaced, so this view owns at most one
            // image bitmap.
            image.recycle();
            image = null;
        }

        // Copy image
        image = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Image size bounds point clamping in point_move and feeds the orientation ratios in
        // checkOrientation.
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
    }

    /**
     * Draws in order: black background, zoomed image centred on the current point, the outside
     * dimming, the outline stroke, end markers and pin, then the unzoomed border. Paired save and
     * restore calls keep zoom and translation from leaking into the border.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isViewSet) {

            canvas.save();
            canvas.drawPaint(blackPaint);
            // Zoom around the view centre, then shift by the view offset so that the content point
            // viewPosition plus centre sits at the centre.
            canvas.scale(bitmapScale, bitmapScale, viewCenterX, viewCenterY);
            canvas.translate(-viewPositionX, -viewPositionY);
            canvas.drawBitmap(image, viewCenterX + imageLeftTopPoint.x, viewCenterY + imageLeftTopPoint.y, null);

            setPathStrokeWidth(bitmapScale);

            if (!allLineModePathPathPoint.isEmpty()) {

                adjustBackgroundAlpha();

                // While dragging, a finished outline reuses the cached lineClipPath instead of
                // rebuilding it on each frame.
                if (isLowQualityProcess && isFinishLinePath && !isFirstDrawAfterFinishPath) {

                    if (isFinishLinePath)
                        canvas.drawBitmap(lineClipPath, viewCenterX, viewCenterY, null);

                } else if (isLowQualityProcess) {

                    // During a drag the dimming is rebuilt only while the end is close enough to
                    // close, so the cost falls only on frames that show the shading.
                    if (isPossibleFinishLinePath) {

                        if (isFirstDrawAfterFinishPath)
                            isFirstDrawAfterFinishPath = false;

                        // The cached layer is layoutWidth by layoutHeight, so transmitLayoutSize
                        // must have supplied positive sizes; the translate by minus centre and
                        // drawing at plus centre keep content coordinates aligned.
                        lineClipPath = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
                        canvas_line_clipPath = new Canvas(lineClipPath);
                        canvas_line_clipPath.save();
                        canvas_line_clipPath.translate(-viewCenterX, -viewCenterY);
                        // DIFFERENCE clipping leaves paintable only the area outside the closed
                        // contour, so backgroundPaint darkens everything except the outline's
                        // inside.
                        canvas_line_clipPath.clipPath(linePathSub, Region.Op.DIFFERENCE);
                        canvas_line_clipPath.drawPaint(backgroundPaint);
                        canvas_line_clipPath.restore();

                        canvas.drawBitmap(lineClipPath, viewCenterX, viewCenterY, null);
                    }

                } else if (isFinishLinePath) { // touch_up 의 경우

                    // Full-quality pass after touch_up: a mask holds the filled inside plus the
                    // stroke, so the stroke width also stays undarkened.
                    Bitmap clippingLineModeFillBitmap = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas_clippingLineModeFillBitmap = new Canvas(clippingLineModeFillBitmap);
                    canvas_clippingLineModeFillBitmap.translate(-viewCenterX, -viewCenterY);
                    canvas_clippingLineModeFillBitmap.drawPath(linePathSub, pathInsideFillPaint);
                    canvas_clippingLineModeFillBitmap.drawPath(linePath, pathPaint);

                    Bitmap clippingLineModeOutsideBitmap = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas_clippingLineModeOutsideBitmap = new Canvas(clippingLineModeOutsideBitmap);
                    canvas_clippingLineModeOutsideBitmap.save();
                    canvas_clippingLineModeOutsideBitmap.drawPaint(backgroundPaint);
                    // DST_OUT removes the dark layer wherever the mask has alpha, giving an
                    // antialiased edge that hard clipping would not.
                    canvas_clippingLineModeOutsideBitmap.drawBitmap(clippingLineModeFillBitmap, 0, 0, xfermodeDSTOUTPaint);
                    canvas_clippingLineModeOutsideBitmap.restore();

                    canvas.drawBitmap(clippingLineModeOutsideBitmap, viewCenterX, viewCenterY, null);

                    // Both temporary bitmaps are made and recycled within each frame.
                    clippingLineModeFillBitmap.recycle();
                    clippingLineModeOutsideBitmap.recycle();
                }
            }

            // The stroke shows while drawing, and after finishing only once setPathProperties has
            // applied a nonzero thickness.
            if (!isFinishLinePath || isSetPathProperties)
                canvas.drawPath(linePath, pathPaint);

            canvas.save();
            if (pathStartPoint != null && pathLastPoint != null) {

                // Markers appear only for an unfinished, nonempty outline: small rings at start
                // and end plus the pin on the start point.
                if (!isFinishLinePath && !allLineModePathPathPoint.isEmpty()) {

                    canvas.drawCircle(pathStartPoint.x, pathStartPoint.y, noticePointRadius, noticePaint);
                    canvas.drawCircle(pathLastPoint.x, pathLastPoint.y, noticePointRadius, noticePaint);

                    if (null != pathStartPoint) {

                        // A colour change from setLineColor re-tints the pin here: clear, refill,
                        // then mask again with pinArea.
                        if (isPaintColorChange) {
                            isPaintColorChange = false;

                            canvasPinColorArea = new Canvas(pinColorArea);
                            canvasPinColorArea.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            canvasPinColorArea.drawPaint(curColorIndicatePaint);
                            canvasPinColorArea.drawBitmap(pinArea, 0, 0, xfermodeDSTINPaint);
                        }

                        canvas.save();
                        // The pin is scaled by the zoom passed to touch_down around the start
                        // point; its top is placed 0.9 of its height above the point, so with a 50
                        // px pin the top sits at y-45 and the body ends 5 px below.
                        canvas.scale(viewScale, viewScale, pathStartPoint.x, pathStartPoint.y);
                        canvas.drawBitmap(pinColorArea, pathStartPoint.x - pinWidth / 2, pathStartPoint.y - pinHeight * 0.9f, bitmapDrawPaint);

                        // The pin line uses the same 0.9 split: from y-0.9h to y+0.1h, centred
                        // horizontally on the start.
                        pinLine.setBounds((int) (pathStartPoint.x - pinLineWidth / 2), (int) (pathStartPoint.y - pinLineHeight * 0.9f),
                                (int) (pathStartPoint.x + pinLineWidth / 2), (int) (pathStartPoint.y + pinLineHeight * (1 - 0.9f)));
                        pinLine.draw(canvas);
                        canvas.restore();
                    }
                }
            }
            // These two restores balance the saves taken before the marker block and before the
            // zoom.
            canvas.restore();
            canvas.restore();

            canvas.save();
            canvas.scale(1.0f, 1.0f);
            canvas.drawRect(viewRect, viewBorderWhitePaint);
            canvas.restore();
        }
    }

    /**
     * The view centre is where the traced point is drawn and the origin term in all content
     * coordinates; viewRect sizes the border.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        viewWidth = width;
        viewHeight = height;

        viewCenterX = width / 2;
        viewCenterY = height / 2;

        viewRect.set(0, 0, width, height);
    }

    /**
     * A tap on the magnifier moves it to the opposite side of the parent; passing 0 removes the
     * old alignment rule so only one alignment stays. All events are consumed by returning true.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) getLayoutParams();

            if (isMagnifyViewAreaLeftTop) {
                isMagnifyViewAreaLeftTop = false;
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                isMagnifyViewAreaLeftTop = true;
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

            setLayoutParams(relativeParams);
        }

        return true;
    }

    /**
     * Frees the image copy; onDraw then has no image until copyBitmap is called again.
     */
    public void removeBitmap() {
        if (image != null) {
            image.recycle();
            image = null;
        }
    }

    /**
     * Takes effect on the next draw, both for zoom and for the stroke and tolerance derived from
     * it.
     */
    public void setBitmapScale(float scale) {
        bitmapScale = scale;
    }

    public void setCurrenLinetType(ClippingCropView.LINETYPE lineType) {
        this.lineType = lineType;
    }

    /**
     * Stores a dp value as px; setPathProperties and the next draw pick it up.
     */
    public void setCurrentLineThickness(float thickness) {
        line_thickness = GlobalResource.getPx(thickness);
    }

    /**
     * Updates the stroke and pin colours at once; the pin bitmap itself is re-tinted lazily in
     * onDraw through isPaintColorChange.
     */
    public void setLineColor(int pathPaintColor) {
        this.pathPaintColor = pathPaintColor;

        pathPaint.setColor(pathPaintColor);
        curColorIndicatePaint.setColor(pathPaintColor);
        isPaintColorChange = true;

        invalidate();
    }

    /**
     * Rebuilds pathPaint from scratch for the current line type. DOT uses a dash and gap each
     * twice the thickness, so a 4 px line gives 8 px dashes and 8 px gaps. Zero thickness undoes
     * the flag and restores the fallback colour and alpha.
     */
    public void setPathProperties() {

        isSetPathProperties = true;

        pathPaint.reset();

        if (lineType == ClippingCropView.LINETYPE.LINE) {
            pathPaint.setAntiAlias(true);
            pathPaint.setColor(pathPaintColor);
            pathPaint.setStyle(Paint.Style.STROKE);
            pathPaint.setStrokeJoin(Paint.Join.ROUND);
            pathPaint.setStrokeCap(Paint.Cap.ROUND);

        } else if (lineType == ClippingCropView.LINETYPE.DOT) {
            pathPaint.setAntiAlias(true);
            pathPaint.setColor(pathPaintColor);
            pathPaint.setStyle(Paint.Style.STROKE);

            float dash_line = line_thickness * 2;
            float dash_gap = line_thickness * 2;

            float[] intervals = new float[]{dash_line, dash_gap};
            DashPathEffect dashDotPathEffect = new DashPathEffect(intervals, 0);
            pathPaint.setPathEffect(dashDotPathEffect);

            pathPaint.setStrokeJoin(Paint.Join.ROUND);
            pathPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        if (line_thickness == 0.0f) {
            isSetPathProperties = false;
            pathPaint.setColor(Color.parseColor("#ff9000"));
            pathPaint.setAlpha(150);
        }

        invalidate();
    }

    /**
     * Sizes the view as a square of 35% of the display's short side, so 1080 gives 378 px;
     * displayShortLength must be set by viewSizeChange first. A true argument places the view at
     * the parent's right and stores false, matching the flag's meaning in onTouch.
     */
    public void setViewPosition(Boolean isLeftTop) {

        isMagnifyViewAreaLeftTop = isLeftTop;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (displayShortLength * magnifyViewSizeRatio), (int) (displayShortLength * magnifyViewSizeRatio));

        if (isMagnifyViewAreaLeftTop) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            isMagnifyViewAreaLeftTop = false;

        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            isMagnifyViewAreaLeftTop = true;
        }

        setLayoutParams(params);
    }

    /**
     * Starts or resumes a stroke at the content point viewPosition plus centre. A finished outline
     * is discarded first; continue_draw then trims or resets the vertex list before the touch is
     * appended and becomes a new subpath start.
     */
    public void touch_down(float viewPositionX, float viewPositionY, float viewScale) {

        this.viewPositionX = viewPositionX;
        this.viewPositionY = viewPositionY;
        curX = viewPositionX + viewCenterX;
        curY = viewPositionY + viewCenterY;
        this.viewScale = viewScale;

        pathLastPoint = new PointF(curX, curY);

        if (isFinishLinePath) {
            allLineModePathPathPoint.clear();
            linePath.reset();

            isFinishLinePath = false;
            isPossibleFinishLinePath = false;
        }

        continue_draw(curX, curY);

        PointF pathPoint = new PointF(curX, curY);
        allLineModePathPathPoint.add(pathPoint);
        linePath.moveTo(curX, curY);

        beforeX = curX;
        beforeY = curY;

        invalidate();
    }

    /**
     * Extends the stroke while dragging and decides whether the outline may close. The low-quality
     * flag makes onDraw use the cheaper clip-based dimming until touch_up.
     */
    public void touch_move(float viewPositionX, float viewPositionY) {
        isLowQualityProcess = true;
        this.viewPositionX = viewPositionX;
        this.viewPositionY = viewPositionY;
        curX = viewPositionX + viewCenterX;
        curY = viewPositionY + viewCenterY;

        pathLastPoint = new PointF(curX, curY);

        // A vertex is added only after a move of at least touch_tolerance on either axis; with
        // tolerance 10 a move of (6,12) is recorded and (6,8) is not, though pathLastPoint still
        // follows the finger.
        float dx = Math.abs(curX - beforeX);
        float dy = Math.abs(curY - beforeY);

        if (dx >= touch_tolerance || dy >= touch_tolerance) {

            PointF pathPoint = new PointF(curX, curY);
            allLineModePathPathPoint.add(pathPoint);

            linePath.lineTo(curX, curY);
            beforeX = curX;
            beforeY = curY;
        }

        // Length and end distance are recomputed on every move, so the closing test follows the
        // current finger rather than the last vertex.
        getPathLength();

        if (!allLineModePathPathPoint.isEmpty()) {
            pathStartToEndPointDistance = (float) Math.sqrt(Math.pow(curX - allLineModePathPathPoint.get(0).x, 2)
                    + Math.pow(curY - allLineModePathPathPoint.get(0).y, 2));
        }

        // line path 가 충분히 길 때는 시작점과 끝점 사이 거리가 finishStandardDistance 보다 작아야 함.
        // line path 가 짧을 때는 시작점과 끝점 사이 거리가 path 길이의 30% 보다 작아야 함.
        if (pathLength > standardDistance) {

            // Example: an outline longer than standardDistance closes only when the end is within
            // finishStandardDistance of the start; one 100 px long closes when the end is under 30
            // px away.
            if (pathStartToEndPointDistance < finishStandardDistance) {
                isPossibleFinishLinePath = true;
            } else {
                isPossibleFinishLinePath = false;
            }
        } else {

            if (pathStartToEndPointDistance < pathLength * 0.3f) {
                isPossibleFinishLinePath = true;
            } else {
                isPossibleFinishLinePath = false;
            }
        }

        // 바깥 영역을 위한 linePathSub 은 현재 path 의 끝에서 시작점까지 선을 이어줌.
        if (isPossibleFinishLinePath) {

            // linePathSub receives a closing segment back to vertex 0 so onDraw can shade the
            // would-be inside before the finger is lifted.
            linePathSub.reset();
            linePathSub.set(linePath);
            linePathSub.lineTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);
        }

        invalidate();
    }

    /**
     * Ends the stroke. A closable outline is clamped into the image, rebuilt as a closed shape and
     * marked finished; otherwise the open stroke is clamped and rebuilt, or dropped when it has
     * two or fewer vertices.
     */
    @SuppressWarnings("deprecation")
    public void touch_up(float viewPositionX, float viewPositionY) {

        isLowQualityProcess = false;

        if (isPossibleFinishLinePath) {

            isFinishLinePath = true;
            isFirstDrawAfterFinishPath = true;

            SVGSmartPath clippingLineModeFillPath = new SVGSmartPath();

            // Vertex 0 is passed both as the start and as the closing element; the clamping below
            // moves the same PointF objects in place.
            clippingLineModeFillPath.addElement(SVGSmartPath.pathElementType.MOVE_TO, allLineModePathPathPoint.get(0));

            for (int i = 0; i < allLineModePathPathPoint.size(); i++) {
                point_move(allLineModePathPathPoint.get(i));
            }

            // As in the other rebuilds, the last recorded vertex is left out of the line segments.
            for (int i = 0; i < allLineModePathPathPoint.size() - 1; i++) {
                clippingLineModeFillPath.addElement(SVGSmartPath.pathElementType.LINE_TO, allLineModePathPathPoint.get(i));
            }

            clippingLineModeFillPath.addElement(SVGSmartPath.pathElementType.CLOSE, allLineModePathPathPoint.get(0));

            linePath.reset();
            // The closed shape goes through SVGSmartPath's flatten and hole-removal steps and
            // replaces linePath; linePathSub copies the result for the fill mask.
            linePath = clippingLineModeFillPath.flatten(true).createHoleRemovedPath().createAndroidPath();

            linePathSub.reset();
            linePathSub.set(linePath);

        } else {

            for (int i = 0; i < allLineModePathPathPoint.size(); i++) {
                point_move(allLineModePathPathPoint.get(i));
            }

            // The end becomes the last accepted vertex position, not the raw lift position, and is
            // clamped like the start.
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

                linePath.lineTo(pathLastPoint.x, pathLastPoint.y);

            } else
                allLineModePathPathPoint.clear();
        }

        invalidate();
    }

    public void transmitImageLTPoint(PointF imageLeftTopPoint) {
        this.imageLeftTopPoint = new PointF(imageLeftTopPoint.x, imageLeftTopPoint.y);
    }

    /**
     * Size of the offscreen bitmaps in onDraw, which are drawn at the view centre and cover the
     * host layout.
     */
    public void transmitLayoutSize(int layoutWidth, int layoutHeight) {
        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;
    }

    /**
     * Reads display metrics to learn the orientation and the short side used by setViewPosition; a
     * square display counts as landscape. checkOrientation then records the image for that
     * orientation and remaps stored points if requested.
     */
    public void viewSizeChange() {

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;

        if (displayWidth >= displayHeight) {
            isPortrait = false;
            displayShortLength = displayHeight;
        } else {
            isPortrait = true;
            displayShortLength = displayWidth;
        }

        checkOrientation(isPortrait);
    }

    /**
     * Cleared by checkOrientation once the stored points have been remapped.
     */
    public boolean isOrientationChange;
    /**
     * True from touch_move until touch_up, selecting the cheaper dimming path in onDraw.
     */
    public boolean isLowQualityProcess;
}
