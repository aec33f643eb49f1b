/*
 * Lets the user mark which part of a photo becomes a stamp, then cuts that part out. The static
 * current_stamp picks the mode: 0 means tracing a freehand outline, drawn as a dashed orange path.
 * Values 1 to 11 select a shape from big_stamp_idx that is dragged, pinch-rotated and pinch-scaled
 * over a dimmed overlay with the shape punched out. onTouch routes gestures to touch_start,
 * touch_move, touch_up and multi_touch_move, which update the paths or the figure position,
 * rotation and scale, and onDraw renders them. scaleUserDrawStamp then maps that state onto the
 * full photo, masks the photo with it and crops to the opaque area through getFinalStamp.
 */
package com.privodex.Moldiv.deco.sticker.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.others.Util;

import java.util.ArrayList;

public class StampUserControlView extends View implements View.OnTouchListener{

    private Paint brushPaint;
    private Paint bitmapPaint;
    private Path mPath;
    private ArrayList<Path> paths = new ArrayList<Path>();
    private float mX, mY;
    private static final float TOUCH_TOLERANCE = 18;
    private Context context;

    private Bitmap figure, figure_live;
    private boolean isRightFirst;
    /**
     * startDegree and startScale hold the rotation and scale at the moment a second finger lands.
     * multiDegree and multiScale hold that pinch's first finger angle and distance, with 0 meaning
     * not yet captured.
     */
    private float startDegree, startX, startY, multiDegree;
    private float curDegree, multiScale, startScale;
    /**
     * Half the width and height of the decoded preview shape, in view pixels before curScale.
     */
    private int centerX, centerY;
    private int width, height;
    private ArrayList<Integer> index = new ArrayList<Integer>();
    private boolean isMultiTouch, isSingleTouch;

    private Integer[] big_stamp_idx = {R.drawable.us_1, R.drawable.us_2, R.drawable.us_3,
            R.drawable.us_4, R.drawable.us_5, R.drawable.us_6, R.drawable.us_7, R.drawable.us_8,
            R.drawable.us_9, R.drawable.us_10, R.drawable.us_11};

    /**
     * Shared by every instance of this view; 0 is the outline mode, and 1 to 11 index
     * big_stamp_idx at value minus one.
     */
    public static int current_stamp;
    private float curScale = 1, MIN_SCALE = 0.3f;
    /**
     * figureX and figureY are the shape's center in view coordinates and the pivot for scale and
     * rotation. figureStartX and figureStartY are the last touch point counted by a drag.
     */
    private float figureX, figureY, figureStartX, figureStartY;

    /**
     * onDraw paints nothing while this is false, and scaleUserDrawStamp clears it.
     */
    public boolean isViewSet;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    public StampUserControlView(Context context) {
        super(context);
        this.context = context;
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setOnTouchListener(this); //view내부에서 터치이벤트를 핸들링 하고 싶을 때 사용

        //line 설정
        DashPathEffect dashPath = new DashPathEffect(new float[]{15,15}, 0);
        brushPaint = new Paint();
        brushPaint.setAntiAlias(true);
        brushPaint.setColor(Color.parseColor("#ff9000"));
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(7f);
        brushPaint.setPathEffect(dashPath);

        //bitmap 설정
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setColor(Color.BLACK);
        bitmapPaint.setXfermode(
                new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_OUT));

        index.add(0);

        isViewSet = true;

        // Before layout these return 0. onSizeChanged later stores the real size, which is used
        // for clamping, for the overlay and for the scale in scaleUserDrawStamp.
        width = getWidth();
        height = getHeight();
    }

    /**
     * scaleInfo is the ratio that divides view coordinates into photo coordinates, and finalWidth
     * and finalHeight are the photo's size. Both figure bitmaps are freed first, and drawing stops
     * until isViewSet is set again.
     */
    public Bitmap scaleUserDrawStamp(Bitmap userBitmap, float scaleInfo, int finalWidth, int finalHeight) {
        isViewSet = false;

        removeBitmap();

        Bitmap userDrawStamp = null;
        if (current_stamp == 0) {
            // With no outline traced, the whole photo is returned, downscaled if needed.
            if (paths.isEmpty()) {
                return getFullSizeStamp(userBitmap, finalWidth, finalHeight);
            }

            // The outline is filled solid white to form the mask, and these brush settings stay in
            // place afterwards.
            brushPaint.setColor(Color.WHITE);
            brushPaint.setStyle(Paint.Style.FILL);
            brushPaint.setPathEffect(null);

            // Maps view coordinates onto the photo: a 1080-pixel-wide view and a 2160-pixel-wide
            // photo give a factor of 2.
            float scale = (float) finalWidth / (float) width;
            float scaley = (float) finalHeight / (float) height;

            Matrix m = new Matrix();
            m.setScale(scale, scaley);

            //draw user stamp stencil
            Bitmap returnStencil = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
            Canvas ctx = new Canvas(returnStencil);
            ctx.setMatrix(m);
            for (Path path : paths) {
                ctx.drawPath(path, brushPaint);
            }

            //draw user stamp image
            userDrawStamp = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
            Canvas img_canvas = new Canvas(userDrawStamp); // 이 캔버스 에는 스탬프 이미지가 그려지게 된다.
            img_canvas.drawBitmap(userBitmap, 0, 0, null);

            //keep only the area covered by the stencil
            Paint mPaint = new Paint();
            mPaint.setFilterBitmap(false);
            // DST_IN keeps photo pixels only where the stencil is opaque and clears the rest.
            mPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
            img_canvas.drawBitmap(returnStencil, 0, 0, mPaint);
            mPaint.setXfermode(null);

            //recycle
            returnStencil.recycle();

            Bitmap finalStamp = getFinalStamp(userDrawStamp); //그려진 영역만 잘라낸다.

            // A cut under 8dp on its shorter side falls back to the whole photo. userBitmap is not
            // recycled on that path because getFullSizeStamp uses it and recycles it.
            if (finalStamp == null) {

                return getFullSizeStamp(userBitmap, finalWidth, finalHeight);
            } else {
                userBitmap.recycle();
                return finalStamp;
            }
        } else { // 일반 스탬프 모양으로 실제 bitmap을 잘라내는 부분
            // Converts the view-space pivot to photo space: with scaleInfo 0.5, a figureX of 300
            // becomes 600.
            float curPivotX = figureX / scaleInfo;
            float curPivotY = figureY / scaleInfo;

            float scaleCenterX = centerX/ scaleInfo;
            // The shape is laid out as a square, so the half width sets both the x and the y
            // offset of its top-left corner.
            float curPosX = curPivotX - (scaleCenterX * curScale);
            float curPosY = curPivotY - (scaleCenterX * curScale);

            // Equals twice the scaled half width: centerX 100, scaleInfo 0.5 and curScale 1.5 give
            // 200 * 1.5 * 2 = 600 pixels.
            float curStampSize = curPivotX + (scaleCenterX * curScale) - curPosX;

            // The resource is decoded at full size here, unlike the quarter-size preview in
            // changeCurrentStamp, and is then scaled to the computed side.
            Bitmap small_figure = BitmapFactory.decodeResource(getResources(), big_stamp_idx[current_stamp - 1]);
            Bitmap scaleStamp = Bitmap.createScaledBitmap(small_figure, (int) curStampSize, (int) curStampSize, true);
            Bitmap userStamp = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(userStamp);
            // Rotates about the same pivot as onDraw, so the cut matches what was shown.
            if (curDegree != 0)
                canvas.rotate(curDegree, curPivotX, curPivotY);
            canvas.drawBitmap(scaleStamp, curPosX, curPosY, null);
            scaleStamp.recycle();

            userDrawStamp = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
            Canvas img_canvas = new Canvas(userDrawStamp);
            img_canvas.drawBitmap(userBitmap, 0, 0, null);

            Paint mPaint = new Paint();
            mPaint.setFilterBitmap(false);
            mPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
            img_canvas.drawBitmap(userStamp, 0, 0, mPaint);
            mPaint.setXfermode(null);

            userStamp.recycle();
            userBitmap.recycle();
            // A null result from getFinalStamp is returned as is in this branch.
            return getFinalStamp(userDrawStamp);
        }
    }

    /**
     * Crops to the box of non-zero pixels found by a row-major scan. The first hit fixes the top
     * row. A fully transparent input gives size 1 and returns null.
     */
    private Bitmap getFinalStamp(Bitmap stamp) {

        // These locals shadow the view's width and height fields.
        int width, height;

        // Entries are the left column, right column, top row and bottom row of the non-zero
        // pixels.
        int[] position = new int[4];
        boolean found = false;

        for (int y = 0; y < stamp.getHeight(); y++)
            for (int x = 0; x < stamp.getWidth(); x++) {
                int color = stamp.getPixel(x, y);
                if (color != 0) {

                    if (!found) {
                        found = true;
                        position[0] = x;
                        position[1] = x;
                        position[2] = y;
                        position[3] = y;
                    }
                    if (position[0] > x) {
                        position[0] = x;
                    } else if (position[1] < x) {
                        position[1] = x;
                    }
                    // Rows are scanned in increasing order, so only the bottom needs updating
                    // after the first hit.
                    if (position[3] < y) {
                        position[3] = y;
                    }
                }
            }

        width = position[1] - position[0] + 1;
        height = position[3] - position[2] + 1;

        // 예외처리
        float size = Math.min(width, height);
        // The minimum is 8dp converted to pixels, checked against the shorter side of the box.
        if (size < Util.changeDipToPixels(context, 8)) {
            return null;
        }

        Bitmap finalStamp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                // Copies pixel by pixel, offset by the box's left column and top row.
                int pixel = stamp.getPixel(x + position[0], y + position[2]);
                finalStamp.setPixel(x, y, pixel);
            }

        return finalStamp;
    }

    /**
     * Caps the longer side at 400 pixels while keeping the ratio: 1000 by 500 gives min(0.4, 0.8)
     * = 0.4, and so 400 by 200.
     */
    private Bitmap getFullSizeStamp(Bitmap userBitmap, int finalWidth, int finalHeight) {
        if (finalWidth > 400 || finalHeight > 400) {
            float scaleX = 400.0f / (float) finalWidth;
            float scaleY = 400.0f / (float) finalHeight;
            float scale = Math.min(scaleX, scaleY);

            finalWidth = Math.round(scale * (float) finalWidth);
            finalHeight = Math.round(scale * (float) finalHeight);

            userBitmap = Bitmap.createScaledBitmap(userBitmap, finalWidth, finalHeight, true);
        }

        int w = userBitmap.getWidth();
        int h = userBitmap.getHeight();

        // With no moveTo the path starts at the origin. Each quadTo has its control point at its
        // start, so the path traces the bitmap's border as straight edges, and adding it leaves
        // paths non-empty.
        mPath = new Path();
        mPath.quadTo(0, 0, w, 0);
        mPath.quadTo(w, 0, w, h);
        mPath.quadTo(w, h, 0, h);
        mPath.quadTo(0, h, 0, 0);
        paths.add(mPath);

        Bitmap returnStencil =
                Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas ctx = new Canvas(returnStencil);

        // A transparent stroke leaves the copied bitmap unchanged, and these settings persist on
        // brushPaint.
        brushPaint.setStrokeWidth(1f);
        brushPaint.setColor(Color.TRANSPARENT);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setPathEffect(null);

        ctx.drawBitmap(userBitmap, 0, 0, null);
        for (Path path : paths) {
            ctx.drawPath(path, brushPaint);
        }

        // When scaling happened, the bitmap recycled here is the scaled copy, not the caller's
        // bitmap.
        userBitmap.recycle();

        return returnStencil;
    }

    @Override //from View.onTouchListener
    public boolean onTouch(View view, MotionEvent evt) {
        float x = evt.getX();
        float y = evt.getY();

        // Touches within 10 pixels of an edge are pulled to 5 pixels inside it; on a
        // 1080-pixel-wide view, an x of 1078 becomes 1075.
        if (x < 10)
            x = 5;
        else if (x > width - 10)
            x = width - 5;

        if (y < 10)
            y = 5;
        else if (y > height - 10)
            y = height - 5;

        switch (evt.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                isSingleTouch = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The outline is closed only when outline mode is active and the gesture stayed
                // single-finger.
                if (isSingleTouch == true) {
                    if (current_stamp == 0) {
                        touch_up();
                        invalidate();
                    }
                }
                isSingleTouch = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Pinch rotation and scale apply only to a shape; outline mode ignores the second
                // finger.
                if (isMultiTouch == true) {
                    if (current_stamp != 0) //이 if문 true이면 stamp를 움직이는 것. 아닌경우는 그림을 그리고 있는 경우. 즉 current_stamp==0
                        multi_touch_move(evt);
                }

                if (isSingleTouch == true) {
                    touch_move(x, y);
                }

                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN: //여기서부터 multi-touch가 된다.
                isSingleTouch = false;
                isMultiTouch = true;
                // The pinch starts from the rotation and scale that were in effect before it.
                startDegree = curDegree;
                startScale = curScale;
                // Records which finger is rightmost at the start, so multi_touch_move always
                // measures the angle from the same finger and the result does not flip by 180
                // degrees when the index order differs.
                if (evt.getX(0) > evt.getX(1))
                    isRightFirst = true;
                break;
            case MotionEvent.ACTION_POINTER_UP: //여러 손가락 터치가 끝났을 때, 그런데 1개의 손가락은 아직 터치되어 있는 상태
                // Zeroing multiDegree and multiScale makes the next pinch capture fresh baselines.
                // isSingleTouch stays false, so the finger still down does not drag.
                isRightFirst = false;
                isMultiTouch = false;
                multiDegree = 0;
                multiScale = 0;
                break;
        }
        return true;
    }

    /**
     * Rotation is the change in the angle between the two fingers since the pinch began, added to
     * startDegree: a baseline of 30 degrees and a current 45 degrees add 15.
     */
    private void multi_touch_move(MotionEvent evt) {
        float x0 = evt.getX(0), x1 = evt.getX(1);
        float y0 = evt.getY(0), y1 = evt.getY(1);

        if (isRightFirst) {
            x0 = evt.getX(1);
            x1 = evt.getX(0);
            y0 = evt.getY(1);
            y1 = evt.getY(0);
        }

        float tempY = y0 - y1, tempX = x0 - x1;
        float degree = (float) Math.toDegrees((float) Math.atan2(tempY, tempX));

        if (multiDegree == 0)
            multiDegree = degree;
        degree -= multiDegree;
        curDegree = startDegree + degree;

        float scale;
        tempX = Math.abs(tempX);
        tempY = Math.abs(tempY);

        scale = (float) Math.sqrt(tempX * tempX + tempY * tempY);
        if (multiScale == 0)
            multiScale = scale;
        // Scale adds the distance ratio minus one: startScale 1 with fingers going from 200 to 300
        // pixels apart gives 1.5. The result is floored at MIN_SCALE, 0.3.
        curScale =  startScale + ((scale / multiScale) - 1f);

        if (curScale < MIN_SCALE)
            curScale = MIN_SCALE;
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Moves under 18 pixels on both axes are ignored. The reference point is not updated then,
        // so small steps add up until one passes the threshold.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            if (current_stamp == 0) {
                // Uses the previous point as the control and the midpoint as the end, which
                // smooths the outline.
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2); //bezier curve 형식으로 그려진다.
                mX = x;
                mY = y;
            } else {
                // Adds the finger's movement since the last counted point to the shape's center.
                figureX += x - figureStartX;
                figureY += y - figureStartY;
                figureStartX = x;
                figureStartY = y;
            }
        }
    }

    private void touch_start(float x, float y) {
        if (current_stamp == 0) {
            // Each new stroke replaces the previous outline, so only one outline is kept.
            paths.clear();
            mPath = new Path();
            paths.add(mPath);
            mPath.moveTo(x, y);
            startX = x;
            mX = x;
            startY = y;
            mY = y;
        } else {
            figureStartX = x;
            figureStartY = y;
        }
    }

    private void touch_up() {
        // Joins the end back to a point one pixel off the saved start, so the outline closes on
        // itself.
        mPath.lineTo(startX + 1, startY + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isViewSet == true) {
            if (current_stamp == 0) { // current_stamp == 0 이면 현재 선그리기 모드이다. 1부터 그림 스탬프 버튼이 눌려 있는 모드이다.
                for (Path path : paths) {
                    canvas.drawPath(path, brushPaint);
                }

            } else {
                // A full-view overlay bitmap is rebuilt on every frame, and the previous one is
                // recycled.
                if (figure_live != null) {
                    figure_live.recycle();
                }

                figure_live = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas ctx = new Canvas(figure_live);
                // Black at alpha 150 dims the photo. bitmapPaint's DST_OUT then clears the overlay
                // where the shape is opaque, leaving a window.
                ctx.drawARGB(150, 0, 0, 0);

                // Scale and rotation pivot on the shape's center, matching the cut in
                // scaleUserDrawStamp.
                if (curScale != 0)
                    ctx.scale(curScale, curScale, figureX, figureY);
                if (curDegree != 0)
                    ctx.rotate(curDegree, figureX, figureY);
                ctx.drawBitmap(figure, figureX - centerX, figureY - centerY, bitmapPaint);

                canvas.drawBitmap(figure_live, 0, 0, null);
            }
        }
    }

    public void changeCurrentStamp(int stampNum) {
        if (figure != null) {
            figure.recycle();
            figure = null;
        }

        if (stampNum != 0) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Decodes the shape at a quarter of its size for the on-screen preview.
            options.inSampleSize = 4;

            figure = BitmapFactory.decodeResource(getResources(), big_stamp_idx[stampNum - 1], options);
            // A position of 0, 0 counts as unset, so the first shape is centered in the view;
            // later shapes keep the current position.
            if (figureX == 0 && figureY == 0) {
                figureX = width / 2f;
                figureY = height / 2f;
            }
            centerX = figure.getWidth() / 2;
            centerY = figure.getHeight() / 2;
        }
    }

    public void setCurrentStamp(int cur) {
        // The bitmap is reloaded when the mode changes or a shape has no loaded bitmap. The view is redrawn either way.
        if (current_stamp != cur || (cur != 0 && figure == null)) {
            changeCurrentStamp(cur);
            current_stamp = cur;
        }

        invalidate(); //강제로 onDraw함수를 호출.
    }

    /**
     * Restores the shape's position, resets rotation and scale, and drops any traced outline.
     */
    public void setConfigurationChange(float preFigureX, float preFigureY) {
        curDegree = 0;
        curScale = 1;
        figureX = preFigureX;
        figureY = preFigureY;

        if (paths.isEmpty() == false)
            paths.clear();

    }

    /**
     * Frees the preview and overlay bitmaps; setCurrentStamp reloads the shape when figure is
     * null.
     */
    public void removeBitmap() {
        if (figure_live != null) {
            figure_live.recycle();
            figure_live = null;
        }

        if (figure != null) {
            figure.recycle();
            figure = null;
        }
    }
}
