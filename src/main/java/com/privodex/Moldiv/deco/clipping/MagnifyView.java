/*
 * Shows a small view that follows the user's finger over a copy of the image while a lasso-style
 * outline is traced. The touch methods are driven from outside with the finger offset: touch_down
 * starts or continues a path, touch_move extends it and tests whether it is closing, and touch_up
 * either closes it into a polygon or keeps it as an open line. onDraw translates the canvas so the
 * finger sits at the view centre, then draws the image, the outline and a shade outside a closed
 * outline. Before drawing, the caller must supply the layout size, the image origin and the bitmap
 * (transmitLayoutSize, transmitImageLTPoint, copyBitmap), then call viewSizeChange.
 */
package com.privodex.Moldiv.deco.clipping;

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
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.deco.PhotoStampActivity;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.util.ArrayList;

public class MagnifyView extends ImageView implements View.OnTouchListener {

    /**
     * The traced outline as drawn; it is rebuilt from the point list whenever points are trimmed,
     * clamped or remapped.
     */
    private Path linePath = new Path();
    /**
     * Copy of the outline used as the clip or mask for the outside shade; while drawing it also
     * carries a segment back to the first point.
     */
    private Path linePathSub = new Path();
    /**
     * Recorded path points in canvas space, where the image's top-left sits at viewCenter plus
     * imageLeftTopPoint.
     */
    private ArrayList<PointF> allLineModePathPathPoint = new ArrayList<PointF>();
    private Canvas canvas_line_clipPath;
    /**
     * Cached shade bitmap, layout-sized, built while the path is being drawn and reused once it is
     * finished.
     */
    private Bitmap line_clipPath;
    private Bitmap image;

    private int displayWidth ,displayHeight;
    private PointF pathStartPoint;
    private PointF pathLastPoint;
    public int pathPaintColor = Color.parseColor("#ff9000");
    public float line_thickness = 4.5f;
    private float basic_line_thickness = 4.5f;
    private float black_paint_thickness = 5.0f;
    private float white_paint_thickness = 3.0f;
    private float pathLength;
    private float pathStartToEndPointDistance;
    private float beforeX;
    private float beforeY;
    private float curX;
    private float curY;
    /**
     * Radius within which a new touch snaps onto an existing point and continues the path; scaled
     * by density in the constructor.
     */
    private float touchArea = 30.0f;
    private float viewPositionX;
    private float viewPositionY;

    private final float touch_tolerance = 10.0f;
    /**
     * Largest start-to-end gap that still counts as closing a long path; scaled by density.
     */
    private float finishStandardDistance = 40.0f;
    /**
     * Path length that separates the fixed closing gap from the 30% rule; scaled by density.
     */
    private float standardDistance = 200.0f;
    private final int alpha_max = 255;
    private float noticePaintThickness = 2.0f;
    private float noticePointRadius = 3.0f;

    private Paint viewBorderBlackPaint;
    private Paint viewBorderWhitePaint;
    private Paint noticePaint;
    private RectF viewRect;
    private int viewWidth;
    private int viewHeight;
    private int viewCenterX;
    private int viewCenterY;

    private Paint blackPaint;
    private Paint backgroundPaint;
    private Paint pathPaint;
    private Paint pathInsideFillPaint;
    private Paint xfermodeDSTOUTPaint;
    /**
     * Chooses solid or dashed stroke in setPathProperties.
     */
    public StampUserDrawView.LINETYPE lineType = StampUserDrawView.LINETYPE.LINE;

    /**
     * Image origin and thumbnail size are stored per orientation so points can be rescaled between
     * them on rotation.
     */
    private PointF portraitImageLeftTopPoint;
    private PointF landscapeImageLeftTopPoint;
    private PointF imageLeftTopPoint;

    private int landscapeThumbnailWidth;
    private int landscapeThumbnailHeight;
    private int portraitThumbnailWidth;
    private int portraitThumbnailHeight;

    private int imageWidth;
    private int imageHeight;
    private float widthScaleRatio;
    private float heightScaleRatio;

    /**
     * Set in touch_up when the path closed; the next touch_down discards the path and starts over.
     */
    private boolean isFinishLinePath;
    private boolean isPossibleFinishLinePath;
    private boolean isFirstDrawAfterFinishPath;
    private boolean isSetPathProperties;
    private boolean isPortrait;

    public boolean isViewSet;
    public boolean isOrientationChange;
    /**
     * True only between touch_move and touch_up, choosing the cached clip-based shading in onDraw.
     */
    public boolean isLowQualityProcess;

    private int displayShortLength;
    private float valueByDPI = 1.5f;
    private final float magnifyViewSizeRatio = 0.35f;
    private boolean isMagnifyViewAreaLeftTop = true;

    private int layoutWidth;
    private int layoutHeight;

    /**
     * Picks size values for the screen-density bucket and scales the distance thresholds. At 1.5
     * (160–240 dpi) the closing gap becomes 60, the long-path length 300 and the snap radius 45.
     */
    public MagnifyView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        setOnTouchListener(this);

        if(PhotoStampActivity.densityDPI <= 160 ){
            valueByDPI = 1.0f;
            line_thickness = 3.0f;
            basic_line_thickness = 3.0f;
            noticePaintThickness = 2.0f;
            noticePointRadius =2.0f;
        }else if(PhotoStampActivity.densityDPI > 160 && PhotoStampActivity.densityDPI <= 240 ){
            valueByDPI = 1.5f;
            line_thickness = 4.5f;
            basic_line_thickness = 4.5f;
            noticePaintThickness = 2.0f;
            noticePointRadius = 3.0f;
        }else if(PhotoStampActivity.densityDPI > 240 && PhotoStampActivity.densityDPI <= 320 ){
            valueByDPI = 2.0f;
            line_thickness = 6.0f;
            basic_line_thickness = 6.0f;
            noticePaintThickness = 3.0f;
            noticePointRadius = 4.0f;
        }else{
            valueByDPI = 3.0f;
            line_thickness = 9.0f;
            basic_line_thickness = 9.0f;
            noticePaintThickness = 3.0f;
            noticePointRadius = 5.0f;
        }

        finishStandardDistance = finishStandardDistance * valueByDPI;
        standardDistance = standardDistance * valueByDPI;
        touchArea = touchArea * valueByDPI;

        setPaintValue();
        isViewSet = true;
    }

    /**
     * Builds every Paint once; pathPaint starts as a half-transparent orange stroke until
     * setPathProperties replaces it.
     */
    private void setPaintValue(){

        pathPaint = new Paint();
        pathPaint.setAntiAlias(true);
        pathPaint.setColor(pathPaintColor);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(line_thickness);
        pathPaint.setAlpha(150);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);

        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAntiAlias(true);
        // Alpha starts at zero, so no shade shows until adjustBackgroundAlpha raises it.
        backgroundPaint.setAlpha(0);

        noticePaint = new Paint();
        noticePaint.setAntiAlias(true);
        noticePaint.setColor(Color.WHITE);
        noticePaint.setStyle(Paint.Style.STROKE);
        noticePaint.setStrokeWidth(noticePaintThickness);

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

        pathInsideFillPaint = new Paint();
        pathInsideFillPaint.setAntiAlias(true);
        pathInsideFillPaint.setStyle(Paint.Style.FILL);
        pathInsideFillPaint.setColor(Color.WHITE);
        pathInsideFillPaint.setPathEffect(null);

        // DST_OUT erases the destination wherever the drawn source is opaque, which cuts the
        // path's interior out of the shade.
        xfermodeDSTOUTPaint = new Paint();
        xfermodeDSTOUTPaint.setFilterBitmap(true);
        xfermodeDSTOUTPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /**
     * Chooses whether a new touch restarts or continues the path; touch_down then appends the
     * touch point.
     */
    private void continue_draw(float touch_x, float touch_y){

        if(allLineModePathPathPoint.isEmpty() && linePath.isEmpty()){

            pathStartPoint = new PointF(touch_x, touch_y);
            pathLastPoint = new PointF(touch_x, touch_y);

        }else{
            Point closePoint = new Point();
            float closeDistance = Float.MAX_VALUE;
            float indicator = 0;
            for (int i=0; i<allLineModePathPathPoint.size(); i++) {
                PointF currentPathPoint = allLineModePathPathPoint.get(i);
                float tmpDistance = (float)Math.sqrt(Math.pow(touch_x - currentPathPoint.x, 2) + Math.pow(touch_y - currentPathPoint.y, 2));

                if(tmpDistance < closeDistance){
                    closePoint.x = (int)currentPathPoint.x;
                    closePoint.y = (int)currentPathPoint.y;
                    closeDistance = tmpDistance;
                    indicator = i;
                }
            }

            // A touch near an existing point continues from it. With five points and the nearest
            // at index 3, one point is dropped, segments run through indices 0 to 2, index 3 is
            // removed and a line goes to the touch, which touch_down then adds.
            if(closeDistance < touchArea){

                float removeCount = allLineModePathPathPoint.size() - (indicator+1);
                while(removeCount > 0){
                    allLineModePathPathPoint.remove(allLineModePathPathPoint.size()-1);
                    removeCount--;
                }

                linePath.reset();
                linePath.moveTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);
                if(allLineModePathPathPoint.size() > 2){
                    for (int i=0; i<allLineModePathPathPoint.size()-1; i++) {
                        linePath.lineTo(allLineModePathPathPoint.get(i).x, allLineModePathPathPoint.get(i).y);
                    }

                    allLineModePathPathPoint.remove(allLineModePathPathPoint.size()-1);
                    linePath.lineTo(touch_x, touch_y);

                }else{
                    allLineModePathPathPoint.clear();
                    pathStartPoint = new PointF(touch_x, touch_y);
                }
            }else{
                allLineModePathPathPoint.clear();
                linePath.reset();
                pathStartPoint = new PointF(touch_x, touch_y);
                pathLastPoint = new PointF(touch_x, touch_y);
            }
        }
    }

    /**
     * Records the current image origin and size under the given orientation and sets the scale
     * ratios as current size over the other orientation's stored size. These ratios are meaningful
     * only after both orientations have been recorded.
     */
    private void checkOrientation(Boolean isPortrait){

        if(isPortrait){
            this.portraitImageLeftTopPoint = new PointF(imageLeftTopPoint.x, imageLeftTopPoint.y);
            this.portraitThumbnailWidth = imageWidth;
            this.portraitThumbnailHeight = imageHeight;

            this.widthScaleRatio = (float) portraitThumbnailWidth / landscapeThumbnailWidth;
            this.heightScaleRatio= (float) portraitThumbnailHeight / landscapeThumbnailHeight;

            // On a rotation the existing points are remapped from the other orientation's image
            // frame into this one.
            if(isOrientationChange) {
                isOrientationChange = false;

                if(!allLineModePathPathPoint.isEmpty()) {
                    linePathCoordinateMapping(landscapeImageLeftTopPoint , portraitImageLeftTopPoint);
                }
            }
        }else{
            this.landscapeImageLeftTopPoint = new PointF(imageLeftTopPoint.x, imageLeftTopPoint.y);
            this.landscapeThumbnailWidth = imageWidth;
            this.landscapeThumbnailHeight = imageHeight;

            widthScaleRatio = (float) landscapeThumbnailWidth / portraitThumbnailWidth;
            heightScaleRatio = (float) landscapeThumbnailHeight / portraitThumbnailHeight;

            if(isOrientationChange){
                isOrientationChange = false;

                if(!allLineModePathPathPoint.isEmpty()){
                    linePathCoordinateMapping(portraitImageLeftTopPoint , landscapeImageLeftTopPoint);
                }
            }
        }
    }

    /**
     * Moves each point from the old image frame to the new one. With viewCenterX 100, old left 20,
     * new left 50, ratio 0.5 and x 220: (220−120)·0.5+150 = 200. Needs a non-empty point list and
     * non-null start and last points.
     */
    private void linePathCoordinateMapping(PointF oldImageLeftTopPoint , PointF newImageLeftTopPoint){

        for(int i=0; i<=allLineModePathPathPoint.size()-1; i++){
            allLineModePathPathPoint.get(i).x = ((allLineModePathPathPoint.get(i).x-(viewCenterX+oldImageLeftTopPoint.x)) *widthScaleRatio )+(viewCenterX+newImageLeftTopPoint.x);
            allLineModePathPathPoint.get(i).y = ((allLineModePathPathPoint.get(i).y-(viewCenterY+oldImageLeftTopPoint.y)) *heightScaleRatio)+(viewCenterY+newImageLeftTopPoint.y);
        }

        linePath.reset();
        linePath.moveTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);

        pathStartPoint.x = ((pathStartPoint.x-(viewCenterX+oldImageLeftTopPoint.x)) *widthScaleRatio )+(viewCenterX+newImageLeftTopPoint.x);
        pathStartPoint.y = ((pathStartPoint.y-(viewCenterY+oldImageLeftTopPoint.y)) *heightScaleRatio)+(viewCenterY+newImageLeftTopPoint.y);

        pathLastPoint.x = ((pathLastPoint.x-(viewCenterX+oldImageLeftTopPoint.x)) *widthScaleRatio )+(viewCenterX+newImageLeftTopPoint.x);
        pathLastPoint.y = ((pathLastPoint.y-(viewCenterY+oldImageLeftTopPoint.y)) *heightScaleRatio)+(viewCenterY+newImageLeftTopPoint.y);

        // Rebuilds the outline as touch_up does, ending at the mapped last point, and closes it
        // again if it had been finished.
        if(allLineModePathPathPoint.size() > 2){
            for (int i=0; i<allLineModePathPathPoint.size()-1; i++) {
                linePath.lineTo(allLineModePathPathPoint.get(i).x, allLineModePathPathPoint.get(i).y);
            }
            linePath.lineTo(pathLastPoint.x, pathLastPoint.y);
        }

        if(isFinishLinePath){ linePath.close();}

        linePathSub.reset();
        linePathSub.set(linePath);

        // Re-centres the view on the mapped last point, the inverse of cur = position + centre.
        viewPositionX = pathLastPoint.x - viewCenterX;
        viewPositionY = pathLastPoint.y - viewCenterY;
    }

    /**
     * Sums segment lengths along the recorded points; zero points or one point give a length of
     * zero.
     */
    private void getPathLength(){

        pathLength = 0;
        for (int i=0; i<allLineModePathPathPoint.size()-1; i++) {
            pathLength += (float)Math.sqrt(Math.pow(allLineModePathPathPoint.get(i + 1).y - allLineModePathPathPoint.get(i).y, 2) + Math.pow(allLineModePathPathPoint.get(i + 1).x - allLineModePathPathPoint.get(i).x, 2));
        }
    }

    /**
     * Clamps a point in place to the drawn image's bounds in canvas space.
     */
    private void point_move(PointF pathPoint){

        if(pathPoint.x < viewCenterX + imageLeftTopPoint.x){
            pathPoint.x = viewCenterX + imageLeftTopPoint.x;
        }

        if(pathPoint.y < viewCenterY + imageLeftTopPoint.y){
            pathPoint.y= viewCenterY + imageLeftTopPoint.y;
        }

        if(pathPoint.x > viewCenterX + imageLeftTopPoint.x + imageWidth){
            pathPoint.x = viewCenterX + imageLeftTopPoint.x + imageWidth;
        }

        if(pathPoint.y > viewCenterY + imageLeftTopPoint.y + imageHeight){
            pathPoint.y= viewCenterY + imageLeftTopPoint.y + imageHeight;
        }
    }

    /**
     * Keeps a mutable ARGB_8888 copy of the bitmap, recycling any earlier one, and records its
     * size for clamping and frame mapping.
     */
    public void copyBitmap(Bitmap dstBitmap){
        if(image != null){
            image.recycle();
            image = null;
        }
        image = dstBitmap.copy(Bitmap.Config.ARGB_8888, true);
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
    }

    /**
     * Raises the outside shade as the path end nears its start, up to 70% of full alpha. For a
     * long path at density 1.5, a gap of 30 against 60 gives (1−0.5)·178.5 ≈ 89. A short path of
     * length 100 has threshold 30, so a gap of 15 gives the same value. Outside both thresholds
     * the alpha keeps its last value.
     */
    private void adjustBackgroundAlpha(){

        if(pathLength > standardDistance){
            if(pathStartToEndPointDistance <finishStandardDistance){
                backgroundPaint.setAlpha((int) ((1-((pathStartToEndPointDistance/finishStandardDistance)))*(0.7*alpha_max)));
            }
        }else{
            if(pathStartToEndPointDistance < (pathLength*0.3)){
                backgroundPaint.setAlpha((int) ((1-(pathStartToEndPointDistance/(pathLength*0.3)))*(0.7*alpha_max)));
            }
        }

        // A finished path always gets the full 70% shade (178).
        if(isFinishLinePath){
            backgroundPaint.setAlpha((int) (0.7*alpha_max));
        }
    }

    /**
     * Shifts the canvas by −viewPosition so the finger's point lands at the view centre, then
     * draws the image, the shade, the outline, the end markers and the border.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(isViewSet){

            canvas.translate(-viewPositionX, -viewPositionY);
            canvas.drawPaint(blackPaint);
            canvas.drawBitmap(image, viewCenterX + imageLeftTopPoint.x, viewCenterY + imageLeftTopPoint.y, null);

            if(!allLineModePathPathPoint.isEmpty()){
                adjustBackgroundAlpha();

                // During a move the shade is built by clipping out the path interior and painting
                // the rest, only while closing is possible. The bitmap is kept in line_clipPath
                // for later frames.
                if(isLowQualityProcess){
                    if( !isFinishLinePath || isFirstDrawAfterFinishPath) {
                        if (isPossibleFinishLinePath) {

                            if(isFirstDrawAfterFinishPath){ isFirstDrawAfterFinishPath = false;}

                                line_clipPath = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
                                canvas_line_clipPath = new Canvas(line_clipPath);
                                canvas_line_clipPath.save();
                                // The bitmap is drawn at viewCenter, so the path, whose points
                                // include that offset, is shifted back to line up with the
                                // bitmap's pixels.
                                canvas_line_clipPath.translate(- viewCenterX, - viewCenterY);
                                canvas_line_clipPath.clipPath(linePathSub, Region.Op.DIFFERENCE);
                                canvas_line_clipPath.drawPaint(backgroundPaint);
                                canvas_line_clipPath.restore();
                                canvas.drawBitmap(line_clipPath, viewCenterX, viewCenterY, null);
                        }
                    }else{
                        if(isFinishLinePath) {
                            canvas.drawBitmap(line_clipPath, viewCenterX, viewCenterY, null);
                        }
                    }
                }else{
                    // Outside a move a finished path is shaded by masking. The interior is filled
                    // white in one bitmap, the other is filled with the shade, and DST_OUT cuts
                    // the interior out. Both bitmaps are recycled each frame.
                    if(isFinishLinePath) {

                        Bitmap path_clipPath = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas_path_clipPath = new Canvas(path_clipPath);
                        canvas_path_clipPath.translate(- viewCenterX, - viewCenterY);
                        canvas_path_clipPath.drawPath(linePathSub, pathInsideFillPaint);

                        Bitmap background_clipPath = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
                        Canvas background_canvas_clipPath = new Canvas(background_clipPath);
                        background_canvas_clipPath.save();
                        background_canvas_clipPath.drawPaint(backgroundPaint);
                        background_canvas_clipPath.drawBitmap(path_clipPath, 0, 0, xfermodeDSTOUTPaint);
                        background_canvas_clipPath.restore();
                        canvas.drawBitmap(background_clipPath, viewCenterX, viewCenterY, null);
                        path_clipPath.recycle();
                        background_clipPath.recycle();

                    }
                }
            }

            // After setPathProperties the finished outline stays visible in the chosen style;
            // otherwise it is hidden once closed.
            if(!isFinishLinePath || isSetPathProperties){
                canvas.drawPath(linePath, pathPaint);
            }

            canvas.save();
            // White circles mark the start and current end while the path is open.
            if(pathStartPoint !=null  && pathLastPoint != null){
                if(!isFinishLinePath && !allLineModePathPathPoint.isEmpty()){
                    canvas.drawCircle(pathStartPoint.x, pathStartPoint.y, noticePointRadius, noticePaint);
                    canvas.drawCircle(pathLastPoint.x, pathLastPoint.y, noticePointRadius, noticePaint);
                }
            }

            // Undoes the earlier shift so the border is drawn in view coordinates; the thinner
            // white stroke over the wider black one leaves a black edge around white.
            canvas.translate(viewPositionX, viewPositionY);
            canvas.drawRect(viewRect, viewBorderBlackPaint);
            canvas.drawRect(viewRect, viewBorderWhitePaint);
            canvas.restore();
        }
    }

    public void removeBitmap(){
        if(image != null){
            image.recycle();
            image = null;
        }
    }

    /**
     * Tracks the view size; its centre is the offset that ties touch positions to canvas
     * coordinates.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        viewCenterX = viewWidth/2;
        viewCenterY = viewHeight/2;

        viewRect = new RectF(0, 0, viewWidth, viewHeight);
    }

    /**
     * 터치시작
     *
     */
    public void touch_down( float touch_x , float touch_y) {

        // The finger offset becomes the view shift, and adding the centre gives the point's canvas
        // coordinate.
        viewPositionX = touch_x;
        viewPositionY = touch_y;

        curX = viewPositionX + viewCenterX;
        curY = viewPositionY + viewCenterY;
        pathLastPoint = new PointF(curX, curY);

        // A new touch after a closed path discards it before continue_draw decides anything.
        if(isFinishLinePath){
            allLineModePathPathPoint.clear();
            linePath.reset();
            isFinishLinePath = false;
            isPossibleFinishLinePath = false;
        }

        //조건에 따라서 이어그리거나 새로 그리거나
        continue_draw(curX, curY);

        PointF pathPoint = new PointF(curX, curY);
        allLineModePathPathPoint.add(pathPoint);

        //ArrayList<PointF> allLineModePathPathPoint 에 작은 캔버스 Cordinate 값으로 저
        linePath.moveTo(curX,  curY);
        // Remembers the last recorded point for the move tolerance and the end point in touch_up.
        beforeX = curX;
        beforeY = curY;
        invalidate();
    }

    /**
     * 터치무브
     *
     */
    public void touch_move( float touch_x , float touch_y) {

        // Points are recorded only when either axis moves at least 10 pixels from the last
        // recorded one; this tolerance is not density-scaled. Smaller moves still shift the view
        // and the end marker.
        isLowQualityProcess = true;

        viewPositionX = touch_x;
        viewPositionY = touch_y;
        curX = viewPositionX + viewCenterX;
        curY = viewPositionY + viewCenterY;

        pathLastPoint = new PointF(curX, curY);

        float dx = Math.abs(curX - beforeX);
        float dy = Math.abs(curY - beforeY);

        if (dx >= touch_tolerance || dy >= touch_tolerance){ //터치간격 10이상일떄 액션실행,

            PointF pathPoint = new PointF(curX, curY);
            allLineModePathPathPoint.add(pathPoint);
            linePath.lineTo(curX, curY);
            beforeX = curX;
            beforeY = curY;
        }

        //그라디언트 효과를 위한 Path Length 얻기
        getPathLength();


        // The gap is measured from the live finger position, not the last recorded point.
        if( !allLineModePathPathPoint.isEmpty()){
            pathStartToEndPointDistance = (float)Math.sqrt(Math.pow(curX - allLineModePathPathPoint.get(0).x, 2) + Math.pow(curY - allLineModePathPathPoint.get(0).y, 2));
        }

        // Uses the same thresholds as adjustBackgroundAlpha, so the shade appears exactly when
        // closing is possible.
        if(pathLength > standardDistance){
            if(pathStartToEndPointDistance <finishStandardDistance){
                isPossibleFinishLinePath = true;
            }else{
                isPossibleFinishLinePath = false;
            }
        }else{
            if(pathStartToEndPointDistance < (pathLength*0.3f)){
                isPossibleFinishLinePath = true;
            }else{
                isPossibleFinishLinePath = false;
            }
        }

        // Adds a line back to the first point so the clip matches the polygon that touch_up would
        // close.
        if( isPossibleFinishLinePath){
            linePathSub.reset();
            linePathSub.set(linePath);
            linePathSub.lineTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);
        }
        invalidate();
    }

    /**
     * 터치엡
     *
     */
    public void touch_up( float touch_x , float touch_y) {

        // Ends the move-only shading mode before the final redraw.
        isLowQualityProcess = false;

        // A path that can close becomes a polygon. All points are clamped to the image, lines run
        // through every point but the last, and it closes at the first. SVGSmartPath's flatten and
        // hole-removal calls produce the Android path that replaces the outline and its clip copy.
        if(isPossibleFinishLinePath){

            isFinishLinePath = true;
            isFirstDrawAfterFinishPath = true;

            SVGSmartPath polyPath = new SVGSmartPath();
            polyPath.addElement(SVGSmartPath.pathElementType.MOVE_TO, allLineModePathPathPoint.get(0));

            for (int i=0; i<allLineModePathPathPoint.size(); i++) {
                point_move(allLineModePathPathPoint.get(i));
            }

            for (int i=0; i<allLineModePathPathPoint.size()-1; i++) {
                polyPath.addElement(SVGSmartPath.pathElementType.LINE_TO, allLineModePathPathPoint.get(i));
            }

            polyPath.addElement(SVGSmartPath.pathElementType.CLOSE, allLineModePathPathPoint.get(0));

            linePath.reset();
            linePath = polyPath.flatten(false).createHoleRemovedPath().createAndroidPath();

            linePathSub.reset();
            linePathSub.set(linePath);

        }else{
            for (int i=0; i<allLineModePathPathPoint.size(); i++) {
                point_move(allLineModePathPathPoint.get(i));
            }

            pathLastPoint = new PointF(beforeX, beforeY);

            point_move(pathStartPoint);
            point_move(pathLastPoint);

            linePath.reset();

            if(!allLineModePathPathPoint.isEmpty()){
                linePath.moveTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);
            }

            if(allLineModePathPathPoint.size() > 2){
                for (int i=0; i<allLineModePathPathPoint.size()-1; i++) {
                    linePath.lineTo(allLineModePathPathPoint.get(i).x, allLineModePathPathPoint.get(i).y);
                }
                linePath.lineTo(pathLastPoint.x, pathLastPoint.y);
            }else{
                allLineModePathPathPoint.clear();
            }
        }

        invalidate();
    }

    /**
     * Decides orientation from the display size (landscape when width ≥ height) and keeps the
     * short side for sizing the view. It then records the orientation frame and reallocates the
     * shade bitmap; the layout size must already be positive, since createBitmap rejects zero
     * sizes.
     */
    public void viewSizeChange(){

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        this.displayWidth = metrics.widthPixels;
        this.displayHeight = metrics.heightPixels;

        if(displayWidth >= displayHeight){
            isPortrait = false;
            displayShortLength = displayHeight;
        }else{
            isPortrait = true;
            displayShortLength = displayWidth;
        }

        checkOrientation(isPortrait);
        line_clipPath = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
    }

    //transmit source Bitmap point
    public void transmitImageLTPoint(PointF imageLTPoint){
        // Stored as a copy, so later changes to the caller's point do not move the image frame.
        this.imageLeftTopPoint = new PointF(imageLTPoint.x, imageLTPoint.y);
    }

    public void transmitLayoutSize(int width , int height){
        this.layoutWidth = width;
        this.layoutHeight = height;
    }

    /**
     * Sets the side flag and then flips it, so passing true aligns the view to the parent's right
     * and the next call goes left. The size is 35% of the short display side, for example 378 px
     * on a 1080-px side.
     */
    public void setViewPosition(Boolean left){

        isMagnifyViewAreaLeftTop = left;

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams((int) (displayShortLength*magnifyViewSizeRatio), (int) (displayShortLength*magnifyViewSizeRatio));
        if(isMagnifyViewAreaLeftTop){
            rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            isMagnifyViewAreaLeftTop = false;
        }else{
            rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            isMagnifyViewAreaLeftTop = true;
        }
        setLayoutParams(rp);
    }

    /**
     * Each press on the view moves it to the opposite side, clearing the area under the finger; it
     * returns true, consuming every event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams((int) (displayShortLength*magnifyViewSizeRatio), (int) (displayShortLength*magnifyViewSizeRatio));
            if(isMagnifyViewAreaLeftTop){
                rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                isMagnifyViewAreaLeftTop = false;
            }else{
                rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                isMagnifyViewAreaLeftTop = true;
            }
            setLayoutParams(rp);
        }
        return true;
    }

    public void setCurrenLinetType(StampUserDrawView.LINETYPE line_type){
        this.lineType = line_type;
    }

    /**
     * Scales by density but only stores the value; it takes effect at the next setPathProperties.
     */
    public void setCurrentLineThickness(float value){
        line_thickness = value * valueByDPI;
    }

    /**
     * Unlike the thickness, the colour applies at once through the current paint.
     */
    public void setLineColor(int newColor) {

        pathPaintColor = newColor;
        pathPaint.setColor(pathPaintColor);
        invalidate();
    }

    /**
     * Rebuilds pathPaint from scratch, which also drops the default half-transparent alpha. DOT
     * uses equal dashes and gaps twice the thickness, so 9 gives 18 on, 18 off. Other line types
     * keep only the reset paint.
     */
    public void setPathProperties() {

        isSetPathProperties = true;
        pathPaint.reset();

        if(lineType == StampUserDrawView.LINETYPE.LINE) {

            pathPaint.setAntiAlias(true);
            pathPaint.setColor(pathPaintColor);
            pathPaint.setStyle(Paint.Style.STROKE);
            pathPaint.setStrokeWidth(line_thickness);
            pathPaint.setStrokeJoin(Paint.Join.ROUND);
            pathPaint.setStrokeCap(Paint.Cap.ROUND);

        }else if(lineType == StampUserDrawView.LINETYPE.DOT){

            pathPaint.setAntiAlias(true);
            pathPaint.setColor(pathPaintColor);
            pathPaint.setStyle(Paint.Style.STROKE);
            pathPaint.setStrokeWidth(line_thickness);
            DashPathEffect effects = new DashPathEffect(new float[]{line_thickness*2, line_thickness*2}, 0);
            pathPaint.setPathEffect(effects);
            pathPaint.setStrokeJoin(Paint.Join.ROUND);
            pathPaint.setStrokeCap(Paint.Cap.ROUND);

        }

        // Zero thickness falls back to the default orange half-transparent stroke and clears the
        // flag, so a finished outline is hidden again.
        if(line_thickness == 0){

            isSetPathProperties = false;
            pathPaint.setColor(Color.parseColor("#ff9000"));
            pathPaint.setStrokeWidth(basic_line_thickness);
            pathPaint.setAlpha(150);
        }

        invalidate();
    }
}
