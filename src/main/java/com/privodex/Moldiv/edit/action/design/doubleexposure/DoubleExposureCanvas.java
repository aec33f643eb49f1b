/*
 * Stacks three image views in a constraint layout: a bottom image, an upper image drawn through a
 * matrix, and a hidden view for a finished blend. One- and two-finger touches move, pinch-scale
 * and rotate the upper image. Each rebuild of its matrix centers the bitmap on the origin, scales,
 * rotates, then translates to the committed offset totalX/totalY plus the in-progress drag
 * transX/transY. init must run before any touch, animation or visibility call, since it creates
 * the matrices, views and bitmap rectangle the rest reads. Bounce, shake and straighten animations
 * redraw the same matrix per frame, chain steps through AnimationType, and end by running a
 * caller's callback.
 */
package com.privodex.Moldiv.edit.action.design.doubleexposure;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.app.AppThread;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.pelratec.GlobalInteraction;

public class DoubleExposureCanvas extends ConstraintLayout {

    public static String TAG = "DoubleExposureCanvas";

    private Context context;

    /**
     * Held until dismiss recycles it; getCanvasBitmap hands out copies of it instead of the bitmap
     * itself.
     */
    private Bitmap blendBitmap;
    private Bitmap underBitmap;

    public ImageView underImageView;
    public TouchImageView upperImageView;
    public ImageView blendImageView;

    public int backgroundColor = Color.WHITE;

    /**
     * Action matrices go to the upper view as the first argument of updateCanvasMatrix, image
     * matrices as the second. The save copies hold the state at gesture start, and each move event
     * restarts from them.
     */
    private Matrix actionSaveMatrix;
    private Matrix actionMatrix;
    private Matrix imageSaveMatrix;
    private Matrix imageMatrix;

    /**
     * In-progress drag offset of the current gesture; saveDistance and blendCanvasPositionSet fold
     * it into totalX/totalY and zero it.
     */
    private float transX = 0;
    private float transY = 0;
    /**
     * Offset minus finger position at gesture start, so dragImage gets offset = distance + finger.
     * Example: transX 0, finger down at x 100 gives -100; finger at 130 gives transX 30.
     */
    private float transDistanceX = 0f;
    private float transDistanceY = 0f;

    private float doubleTransX = 0;
    private float doubleTransY = 0;
    private float doubleDistanceX = 0f;
    private float doubleDistanceY = 0f;

    /**
     * Finger spacing and line angle at pinch start; scale and angle during a pinch are computed
     * relative to these.
     */
    private float doubleTouchDistance;
    private float newDistance;
    private float beforeDegree = 0;

    /**
     * Current scale factor and rotation in degrees of the upper image, read by every matrix
     * rebuild and animation.
     */
    private float scale = 1;
    private float angle = 0;

    /**
     * Scale and angle captured at pinch start; a pinch multiplies the first and adds to the
     * second.
     */
    private float distanceRatio = 1;
    private float degreeRatio = 1;

    /**
     * totalX/totalY is the committed center of the upper image in view coordinates; moveX/moveY
     * sums only committed drags and is what getCurrentPosition reports.
     */
    private float totalX = 0;
    private float totalY = 0;
    private float moveX = 0;
    private float moveY = 0;

    /**
     * Origin of the display rectangle, subtracted from the image matrix translation during a
     * pinch.
     */
    private float displayLeft = 0;
    private float displayTop = 0;

    private RectF blendBitmapRect;

    /**
     * Set when one finger of a pinch lifts, so the next single-finger move re-anchors to the
     * remaining finger instead of jumping.
     */
    private boolean resetDragStartPosition = false;
    protected boolean isMultiTouch = false;
    private DoubleExposureCanvas.TouchState touchMode = DoubleExposureCanvas.TouchState.IDLE;
    private RectF displayRect;

    public PointF imageViewCenterRatio;

    private AnimationType currentAnimationType;

    /**
     * Steps of the bounce (SCALE_DOWN, SCALE_UP) and shake (three ROTATE steps) chains; STOP ends
     * either chain.
     */
    public enum AnimationType {
        SCALE_UP,
        SCALE_DOWN,
        ROTATE_LEFT_FIRST,
        ROTATE_RIGHT_SECOND,
        ROTATE_LEFT_THIRD,
        STOP
    }

    public DoubleExposureCanvas(Context context, Bitmap blendBitmap, Bitmap underBitmap) {
        super(context);

        this.context = context;
        this.blendBitmap = blendBitmap;
        this.underBitmap = underBitmap;
    }

    public void init(int w, int h, RectF rect, float scale) {

        actionSaveMatrix = new Matrix();
        actionMatrix = new Matrix();
        imageSaveMatrix = new Matrix();
        imageMatrix = new Matrix();
        this.scale = scale;


        // Copies the rectangle so later changes to the caller's object do not affect
        // getDisplayRect.
        displayRect = new RectF(rect);

        blendBitmapRect = new RectF(0, 0, blendBitmap.getWidth(), blendBitmap.getHeight());

        // Starts the committed center at the bitmap's own center, e.g. an 800x600 bitmap gives
        // totalX 400, totalY 300.
        totalX = blendBitmapRect.right / 2;
        totalY = blendBitmapRect.bottom / 2;

        // 4369: side flags for the helper's parent-side constraints
        ConstraintLayout.LayoutParams matchParentParams = ConstraintLayoutHelper.getParentSideParams((int) rect.width(), (int) rect.height(), 4369);

        underImageView = new ImageView(context);
        addView(underImageView);
        underImageView.setLayoutParams(matchParentParams);

        upperImageView = new TouchImageView(context, blendBitmap);
        addView(upperImageView);
        upperImageView.setLayoutParams(matchParentParams);

        blendImageView = new ImageView(context);
        addView(blendImageView);
        blendImageView.setLayoutParams(matchParentParams);
        blendImageView.setVisibility(View.INVISIBLE);

        underImageView.setImageBitmap(underBitmap);

        // Gap that centers the bitmap in the rectangle; the cast applies before the division, so
        // 1000 wide and 800 bitmap gives 100, and an odd difference of 201 also gives 100.
        int left = (int) (rect.width() - blendBitmap.getWidth()) / 2;
        int top = (int) (rect.height() - blendBitmap.getHeight()) / 2;

        // Adds the gaps to the pending drag and commits them, so with the numbers above totalX
        // becomes 400 + 100 = 500, the rectangle's horizontal center.
        blendCanvasPositionSet((int) rect.left, (int) rect.top, left, top);

        // Redraws without rotation at the starting scale; transX is zero again here, so the bitmap
        // center lands on totalX/totalY. Null leaves the second matrix out of this update.
        actionMatrix.reset();
        actionMatrix.setTranslate(-blendBitmapRect.width() / 2, -blendBitmapRect.height() / 2);
        actionMatrix.postScale(this.scale, this.scale, 0, 0);
        actionMatrix.postTranslate(transX + totalX, transY + totalY);
        upperImageView.updateCanvasMatrix(actionMatrix, null);
    }

    public void setCanvasBitmap(Bitmap bitmap) {
        // Recycles the previous blend result before replacing it, so that old bitmap must not be
        // used anywhere else afterward; the cast expects a BitmapDrawable.
        if(blendImageView.getDrawable() != null) {
            ((BitmapDrawable)blendImageView.getDrawable()).getBitmap().recycle();
        }

        blendImageView.setImageBitmap(bitmap);
    }

    //블렌딩 이미지 (upperImage)가 이동, 회전될 경우 / 새로 블렌딩될 경우  세팅 메써드
    public void blendCanvasPositionSet(int l, int t, int leftGap, int topGap) {

        // Adds the gaps to the pending drag, builds both matrices translated by that pending
        // offset alone, sends them, then commits it into the totals and zeroes it.
        displayLeft = l;
        displayTop = t;

        transX += leftGap;
        transY += topGap;

        actionMatrix.reset();
        actionMatrix.setTranslate(-blendBitmapRect.width() / 2, -blendBitmapRect.height() / 2);
        actionMatrix.postScale(scale, scale, 0, 0);
        actionMatrix.postTranslate(transX, transY);

        imageMatrix.reset();
        imageMatrix.setTranslate(-blendBitmapRect.width() / 2, -blendBitmapRect.height() / 2);
        imageMatrix.postScale(scale, scale,0, 0);
        imageMatrix.postTranslate(transX, transY);

        upperImageView.updateCanvasMatrix(actionMatrix, imageMatrix);

        totalX = totalX + transX;
        totalY = totalY + transY;
        transX = 0;
        transY = 0;
    }

    //이미지뷰 각도 설정
    private void setImageViewAngle(float angle) {
        upperImageView.setRotation(angle);
    }

    private void setscale(float scale) {

    }

    //이미지뷰 각도 설정
    private void setViewAngle(float angle) {
        // Only stores the value; nothing is redrawn until the next matrix rebuild.
        this.angle = angle;
    }

    public void onTouchAction(MotionEvent event) {
        float px = event.getX();
        float py = event.getY();

        // Masking drops the pointer-index bits, so a second finger's down and up arrive as
        // POINTER_DOWN and POINTER_UP whatever its index.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMode = DoubleExposureCanvas.TouchState.TOUCHING;
                // Snapshots both matrices so each move event starts from the state at touch down,
                // and anchors the drag offset to this finger.
                actionSaveMatrix.set(actionMatrix);
                imageSaveMatrix.set(imageMatrix);
                setTransDistance(px, py);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Pinch start: takes the current scale and angle as the base, commits any pending
                // drag, anchors the drag to the fingers' midpoint, and records their spacing and
                // angle.
                if (event.getPointerCount() >= 2) {
                    actionSaveMatrix.set(actionMatrix);
                    imageSaveMatrix.set(imageMatrix);
                    isMultiTouch = true;
                    distanceRatio = scale;
                    degreeRatio = angle;
                    PointF focusPoint = getFocusPoint(event);
                    saveDistance();
                    setDoubleTransDistance(focusPoint.x, focusPoint.y);
                    doubleTouchDistance = touchDistance(event);
                    beforeDegree = rotation(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Restoring the snapshot first keeps moves from compounding, since each event
                // gives the total offset since gesture start.
                actionMatrix.set(actionSaveMatrix);
                imageMatrix.set(imageSaveMatrix);

                if (isMultiTouch) {
                    if (event.getPointerCount() >= 2) {
                        newDistance = touchDistance(event);
                        // Example: start spacing 200, now 300, base scale 1.2 gives 1.8; start
                        // angle 10, now 25, base 5 gives 20 degrees.
                        scale = (newDistance / doubleTouchDistance) * distanceRatio;
                        angle = rotation(event) - beforeDegree + degreeRatio;
                        PointF focusPoint = getFocusPoint(event);
                        // Moving the midpoint drags the image too, updating transX/transY before
                        // the rebuild below.
                        dragImage(focusPoint.x, focusPoint.y);

                        // Both matrices are rebuilt from scratch, replacing the restored snapshot;
                        // the image matrix also subtracts the display origin.
                        actionMatrix.reset();
                        actionMatrix.setTranslate(-blendBitmapRect.width() / 2, -blendBitmapRect.height() / 2);
                        actionMatrix.postScale(scale, scale, 0, 0);
                        actionMatrix.postRotate(angle, 0, 0);
                        actionMatrix.postTranslate(transX + totalX, transY + totalY);

                        imageMatrix.reset();
                        imageMatrix.setTranslate(-blendBitmapRect.width() / 2, -blendBitmapRect.height() / 2);
                        imageMatrix.postScale(scale, scale, 0, 0);
                        imageMatrix.postRotate(angle, 0, 0);
                        imageMatrix.postTranslate(transX + totalX - displayLeft, transY + totalY - displayTop);
                    }
                } else {
                    // After a pinch finger lifts, the pending drag is dropped and re-anchored to
                    // the remaining finger, so its different position causes no jump.
                    if (resetDragStartPosition) {
                        resetDistance();
                        setTransDistance(px, py);
                        resetDragStartPosition = false;
                    }

                    dragImage(px, py);
                    // A one-finger drag only appends a translation to the snapshot, so scale and
                    // rotation from earlier gestures stay as they were.
                    actionMatrix.postTranslate(transX, transY);
                    imageMatrix.postTranslate(transX, transY);
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Gesture end snapshots the final matrices and commits the pending drag into the
                // totals and moveX/moveY.
                touchMode = DoubleExposureCanvas.TouchState.IDLE;
                actionSaveMatrix.set(actionMatrix);
                imageSaveMatrix.set(imageMatrix);
                isMultiTouch = false;
                saveDistance();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // One finger of a pinch lifted: commits as at gesture end, leaves multi-touch mode
                // and asks the next move to re-anchor.
                actionSaveMatrix.set(actionMatrix);
                imageSaveMatrix.set(imageMatrix);
                isMultiTouch = false;
                saveDistance();
                resetDragStartPosition = true;
                break;
        }

        // Runs after every event, including down and up, so the upper view always shows the latest
        // matrices.
        upperImageView.updateCanvasMatrix(actionMatrix, imageMatrix);
    }

    private float touchDistance(MotionEvent event) {
        // Needs at least two pointers; e.g. (0,0) and (3,4) give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    private float rotation(MotionEvent event) {
        // Degrees of the line from pointer 1 to pointer 0, in the range atan2 gives, -180 to 180.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    private void dragImage(float px, float py) {
        // Offset is the stored anchor distance plus the current finger or midpoint position.
        transX = transDistanceX + px;
        transY = transDistanceY + py;
        doubleTransX = doubleDistanceX + px;
        doubleTransY = doubleDistanceY + py;
    }

    private void setTransDistance(float x, float y) {
        // Anchors so the current offset stays unchanged at this finger position.
        transDistanceX = transX - x;
        transDistanceY = transY - y;

        doubleDistanceX = doubleTransX - x;
        doubleDistanceY = doubleTransY - y;
    }

    private void resetDistance() {
        // Drops the pending drag without committing it to the totals.
        transY = 0;
        transX = 0;
    }

    private void saveDistance() {
        // Example: totalX 500 with a pending drag of 30 becomes 530, moveX grows by 30, and transX
        // returns to 0.
        totalX = totalX + transX;
        totalY = totalY + transY;

        moveX += transX;
        moveY += transY;

        transX = 0;
        transY = 0;
    }

    private void setDoubleTransDistance(float x, float y) {
        // Anchors only the main drag offset, here to the pinch midpoint.
        transDistanceX = transX - x;
        transDistanceY = transY - y;
    }

    public float getRotation(MotionEvent event) {
        // Same computation as rotation, exposed publicly.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    private PointF getFocusPoint(MotionEvent event) {
        float x1 = Math.min(event.getX(0), event.getX(1));
        float y1 = Math.min(event.getY(0), event.getY(1));
        float x2 = Math.max(event.getX(0), event.getX(1));
        float y2 = Math.max(event.getY(0), event.getY(1));

        // Midpoint of the two pointers; e.g. (100,50) and (300,150) give (200,100).
        float x = x1 + ((x2 - x1) / 2);
        float y = y1 + ((y2 - y1) / 2);

        return new PointF(x, y);
    }

    public void setDistanceRatio(float ratio) {
        // These setters let outside code seed gesture state directly; each only stores its value.
        distanceRatio = ratio;
    }

    public void setDoubleTouchDistance(float doubleTouchDistance) {
        this.doubleTouchDistance = doubleTouchDistance;
    }

    public void setResetDragStartPosition(boolean resetDragStartPosition) {
        this.resetDragStartPosition = resetDragStartPosition;
    }

    public void setBeforeDegree(float beforeDegree) {
        this.beforeDegree = beforeDegree;
    }

    public void setDegreeRatio(float degreeRatio) {
        this.degreeRatio = degreeRatio;
    }

    public void setScale(float s) {
        scale = s;
    }

    public Bitmap getCanvasBitmap() {
        // Returns a new immutable ARGB_8888 copy, so the caller's bitmap is separate from the one
        // dismiss recycles.
        return blendBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    public float getCurrentRotation() {
        return angle;
    }
    public float getCurrentScale() {
        return scale;
    }
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public PointF getCurrentPosition() {
        // Reports only committed drags, excluding the initial centering and any drag still in
        // progress.
        return new PointF(moveX, moveY);
    }

    public void dismiss() {
        // Recycles both source bitmaps and the views' bitmaps; after this the canvas must not be
        // drawn or touched again.
        blendBitmap.recycle();
        blendBitmap = null;

        underBitmap.recycle();
        underBitmap = null;

        upperImageView.dismiss();

        if(underImageView.getDrawable() != null) {
            ((BitmapDrawable)underImageView.getDrawable()).getBitmap().recycle();
        }

        if(blendImageView.getDrawable() != null) {
            ((BitmapDrawable)blendImageView.getDrawable()).getBitmap().recycle();
        }
    }


    ////////////// 중심좌표 이동함수 ////////////

    public PointF translateWithPoint(PointF current, PointF target) {
        // Difference vector from target to current, e.g. (5,7) and (2,3) give (3,4).
        return new PointF(current.x - target.x, current.y - target.y);
    }


    ////////////////////////////////////////// center point move ////////////////////////////////////////////

    public PointF getCenterRatio() {
        return imageViewCenterRatio;
    }


    ///////////////////////////////// Bounce Animation ///////////////////////////////////////////////


    //화면전환 이펙트 -> 터치 영역 효과 (확대, 축소)
    public void startBounceAnimator(Runnable runnable) {
        // Schedules the bounce through AppThread, then runs it on the upper view's message queue;
        // the runnable must be non-null because the chain ends by calling it.
        GlobalInteraction.beginIgnoringAllEvents();

        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                upperImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        currentAnimationType = AnimationType.SCALE_DOWN;
                        bounceAnimationState(new Runnable() {
                            @Override
                            public void run() {
                                runnable.run();
                            }
                        });
                    }
                });
            }
        }, 0.5f);
    }


    private void bounceAnimationState(Runnable runnable) {
        // Example: scale 1.5 animates to 1.2 and back to 1.5, each leg lasting 300 ms; any other
        // state skips straight to the callback.
        if(currentAnimationType == AnimationType.SCALE_DOWN) {
            bounceAnimation(scale, scale * 0.8f, runnable);
        } else if(currentAnimationType == AnimationType.SCALE_UP) {
            bounceAnimation(scale * 0.8f, scale, runnable);
        } else {
            if(runnable != null) {
                runnable.run();
            }
        }
    }

    //블렌딩 전환 애니메이션 확대, 축소
    private void bounceAnimation(float scale1, float scale2, Runnable runnable) {

        ValueAnimator animator = new ValueAnimator();
        animator = ValueAnimator.ofFloat(scale1, scale2);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float newScale = (float) animator.getAnimatedValue();

                // Each frame rebuilds only the action matrix, with no rotation step, and leaves
                // the stored scale unchanged.
                actionMatrix.reset();
                actionMatrix.setTranslate(-blendBitmapRect.width() / 2, -blendBitmapRect.height() / 2);
                actionMatrix.postScale(newScale, newScale, 0, 0);
                actionMatrix.postTranslate(transX + totalX, transY + totalY);

                upperImageView.updateCanvasMatrix(actionMatrix, null);

            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After scaling down the chain recurses for the scale-up leg; after that it stops
                // and runs the callback directly.
                if (currentAnimationType == AnimationType.SCALE_DOWN) {
                    currentAnimationType = AnimationType.SCALE_UP;
                } else {
                    currentAnimationType = AnimationType.STOP;

                    runnable.run();
                    return;
                }

                bounceAnimationState(runnable);

            }
        });
        animator.start();
    }

    //////////////////////// 흔들기 ////////////////////

    //이미지뷰 흔들기 + 각도애니메이션 join
    public void startShakeAnimator(Runnable runnable) {
        upperImageView.post(new Runnable() {
            @Override
            public void run() {
                // Sets the current matrix on the view first, then starts the first rotation step.
                upperImageView.setImageMatrix(actionMatrix);
                currentAnimationType = AnimationType.ROTATE_LEFT_FIRST;
                shakeAnimationState(runnable);
            }
        });
    }

    private void shakeAnimationState(Runnable runnable) {
        // Sequence from angle 0: 0 to 3 over 100 ms, 3 to -6 over 200 ms, -6 back to 0 over 100
        // ms, 400 ms in all; each step reads angle when it starts.
        if(currentAnimationType == AnimationType.ROTATE_LEFT_FIRST) {
            shakeAnimation(angle, angle + 3, 100, runnable);
        } else if(currentAnimationType == AnimationType.ROTATE_RIGHT_SECOND) {
            shakeAnimation(angle + 3, angle - 6, 200, runnable);
        } else if(currentAnimationType == AnimationType.ROTATE_LEFT_THIRD) {
            shakeAnimation(angle - 6, angle, 100, runnable);
        } else if(currentAnimationType == AnimationType.STOP) {
            if(runnable != null) {
                runnable.run();
            }
        }
    }

    //블랜딩 전환 애니메이션 흔들기
    private void shakeAnimation(float angle, float angle2, long duration, Runnable runnable) {

        ValueAnimator animator = new ValueAnimator();
        animator = ValueAnimator.ofFloat(angle, angle2);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float newAngle = (float) animator.getAnimatedValue();

                actionMatrix: {
                    actionMatrix.reset();
                    actionMatrix.setTranslate(-blendBitmapRect.width() / 2, -blendBitmapRect.height() / 2);
                    actionMatrix.postScale(scale, scale, 0, 0);
                    actionMatrix.postRotate(newAngle, 0, 0);
                    actionMatrix.postTranslate(transX + totalX, transY + totalY);

                    upperImageView.updateCanvasMatrix(actionMatrix, null);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Advances one step and recurses; from STOP the state method runs the callback,
                // checking it for null.
                if (currentAnimationType == AnimationType.ROTATE_LEFT_FIRST) {
                    currentAnimationType = AnimationType.ROTATE_RIGHT_SECOND;
                } else if (currentAnimationType == AnimationType.ROTATE_RIGHT_SECOND) {
                    currentAnimationType = AnimationType.ROTATE_LEFT_THIRD;
                } else if (currentAnimationType == AnimationType.ROTATE_LEFT_THIRD) {
                    currentAnimationType = AnimationType.STOP;
                }
                shakeAnimationState(runnable);
            }
        });
        animator.start();
    }

    ///////////////////////// 회전 ///////////////////////

    //각도 애니메이션
    public void straightenAnimation(Runnable runnable) {
        // Shows the upper and under views, then shakes when already level or rotates back to 0
        // over 300 ms otherwise.
        hideBlendImageView();
        if(angle == 0) {
            startShakeAnimator(runnable);
        } else {
            startRotateAnimation(angle, 0, runnable);
        }
        // Zeroed right after starting; the rotation already got its start angle, and later shake
        // steps and gestures read 0.
        setViewAngle(0);
    }

    //회전 애니메이션
    private void startRotateAnimation(float startAngle, float endAngle, Runnable runnable) {

        ValueAnimator animator = new ValueAnimator();
        animator = ValueAnimator.ofFloat(startAngle, endAngle);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float newAngle = (float) animator.getAnimatedValue();

                // Each frame keeps scale and position and changes only the rotation.
                actionMatrix.reset();
                actionMatrix.setTranslate(-blendBitmapRect.width() / 2, -blendBitmapRect.height() / 2);
                actionMatrix.postScale(scale, scale, 0, 0);
                actionMatrix.postRotate(newAngle, 0, 0);
                actionMatrix.postTranslate(transX + totalX, transY + totalY);

                upperImageView.updateCanvasMatrix(actionMatrix, null);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The runnable must be non-null; it runs after the final frame.
                runnable.run();
            }
        });
        animator.start();
    }

    ////////////////// 전환 애니메이션 ///////////////////

    //블렌딩 전환시 블렌딩 이미지 숨김
    public void hideBlendImageView () {
        // Shows the editable pair of images and hides the blend result.
        blendImageView.setVisibility(View.INVISIBLE);
        upperImageView.setVisibility(View.VISIBLE);
        underImageView.setVisibility(View.VISIBLE);
    }

    //블렌딩 전환시 블렌딩 이미지와 상단 이미지 숨김
    public void hideBlendAndUpperImageView () {
        // Leaves only the bottom image showing.
        blendImageView.setVisibility(View.INVISIBLE);
        upperImageView.setVisibility(View.INVISIBLE);
        underImageView.setVisibility(View.VISIBLE);
    }

    public void showBlendImageView() {
        // Shows only the blend result, covering the editable images.
        blendImageView.setVisibility(View.VISIBLE);
        upperImageView.setVisibility(View.INVISIBLE);
        underImageView.setVisibility(View.INVISIBLE);
    }

    //모든 이미지뷰 숨기기
    public void allHideImageView() {
        // Hides all three views.
        blendImageView.setVisibility(View.INVISIBLE);
        upperImageView.setVisibility(View.INVISIBLE);
        underImageView.setVisibility(View.INVISIBLE);
    }

    ///////////////////////////

    protected enum TouchState {
        /**
         * TOUCHING from the first finger down until up or cancel, then IDLE; readable through
         * getTouchMode.
         */
        TOUCHING, IDLE
    }

    public TouchState getTouchMode() {
        return touchMode;
    }

    public RectF getDisplayRect() {
        return displayRect;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Only stores the color for getBackgroundColor; the superclass is not called, so the
        // layout's drawn background is not changed here.
        this.backgroundColor = color;
    }

    public boolean getResetDragStartPosition() {
        return resetDragStartPosition;
    }

}
