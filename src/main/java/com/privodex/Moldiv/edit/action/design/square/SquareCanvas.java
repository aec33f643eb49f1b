/*
 * Shows one bitmap inside a rectangular frame and lets the user drag, pinch-zoom and twist it by
 * touch. The result is kept in viewCenter (the image's centre in frame pixels), viewScale,
 * viewAngle and imageViewCenterRatio, a size-relative offset. Callers construct it with a frame
 * Rect and a non-null bitmap, then call initWithFrame to build the child views before touches or
 * layout changes are handled. onTouchEvent updates the state and refreshViewTransform copies it
 * onto the image view. setFit, setFill, setCenter and setStraightenImageView reset parts of it,
 * optionally animated with input blocked, and refreshLayout moves or resizes the frame while
 * keeping the drag offset.
 */
package com.privodex.Moldiv.edit.action.design.square;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.ui.GridGuideView;
import com.pelratec.GlobalInteraction;

import java.util.List;

/**
 * Children, back to front: backgroundView, then backgroundLayout holding squareImageView under
 * gridView; all are created in initWithFrame, so they are null right after construction.
 */
public class SquareCanvas extends RelativeLayout {

    // MARK: - Static Constants

    public static String TAG = "SquareCanvas";

    // MARK: - Private Fields

    private Context context;

    /**
     * Holds the image view and the grid overlay; dismiss empties it but leaves it attached to this
     * layout.
     */
    public RelativeLayout backgroundLayout;

    // View Information
    private Rect viewRect;

    /**
     * Pointer-pair angle from getRotation when the second finger lands; each move subtracts it so
     * only the twist since then is applied.
     */
    private float beforeDegree = 0;

    /**
     * Holds viewScale as it was when the pinch began; each move multiplies it by the current over
     * the starting finger distance.
     */
    private float distanceRatio = 1;
    /**
     * Holds viewAngle as it was when the pinch began; the twist since then is added to it.
     */
    private float degreeRatio = 1;
    /**
     * Set when a secondary pointer lifts, so the next single-pointer move re-seeds previousPoint
     * instead of diffing raw screen coordinates against the two-pointer focus point, which is in
     * view-local coordinates.
     */
    private boolean resetDragStartPosition = false;
    /**
     * When false, touches leave gridView's visibility as it is.
     */
    private boolean canShowGrid = true;

    // Returns the rotation angle, in degrees, of the view
    private float viewAngle = 0;
    /**
     * Finger distance at the latest two-pointer move.
     */
    private float newDistance;
    /**
     * Finger distance when the pinch began; the divisor of the zoom factor.
     */
    private float doubleTouchDistance;
    /**
     * Scale applied to squareImageView on both axes; 1 equals getFitValue.
     */
    private float viewScale = 1;

    // Last touch position (or two-pointer focus point) used to compute drag deltas
    private PointF previousPoint;
    /**
     * True from a second pointer going down until any pointer lifts; selects pinch handling over
     * dragging in onTouchEvent.
     */
    private boolean isMultiTouch = false;

    /**
     * Source image; refreshBasicScale, getFillValue and everything calling them read its size, so
     * none of them may run after dismiss sets it to null.
     */
    private Bitmap squareBitmap;

    // 사각 캔버스 전용 필드
    private PointF viewCenter;
    /**
     * Frame-over-image ratio by the image's longer side plus 0.001, set by refreshBasicScale;
     * getFillValue also overwrites it with its own result. Example: a 2000x1000 bitmap in a
     * 1000x1000 frame gives 0.5, stored as 0.501.
     */
    public float basicScale = 1;
    /**
     * Each drag adds its pixel movement divided by the image view's layout size; setCenter,
     * setFill and setFit put it back to exactly 0.5, which isCenter tests with ==.
     */
    public PointF imageViewCenterRatio; // 사각 캔버스의 imageView의 정가운데 x y값. 비율로 저장. ex. PointF(0.5f, 0.5f)
    /**
     * Created with alpha 0 in initWithFrame, so it does not show; dismiss recycles its bitmap if
     * one has been set.
     */
    public ImageView backgroundView;
    /**
     * Shows squareBitmap; gestures and resets transform this view, not the canvas.
     */
    public ImageView squareImageView;
    /**
     * Guide overlay, visible only while a finger is down and canShowGrid allows it.
     */
    public GridGuideView gridView;
    /**
     * Only stored and returned here; see setBackgroundColor.
     */
    public int backgroundColor = Color.WHITE;

    /**
     * Incremented once per handled down, pointer-down, move, up and pointer-up event, so it counts
     * events, not gestures; other actions such as cancel leave it unchanged.
     */
    public int touchCount = 0;

    // MARK: - Methods


    // Create / Init
    public SquareCanvas(Context context, Rect rect, float scale, Bitmap droppedBitmap) {
        super(context);

        this.context = context;
        this.viewRect = rect;

        previousPoint = new PointF();
        // Int division, so an odd frame width of 1001 gives 500.
        viewCenter = new PointF(viewRect.width() / 2, viewRect.height() / 2); // 뷰의 이동 중점
        // Starts centred, so isCenter is true until the first drag.
        imageViewCenterRatio = new PointF(0.5f, 0.5f);

        // Must be non-null: refreshBasicScale below reads its size right away, while the views
        // that show it wait for initWithFrame.
        this.squareBitmap =  droppedBitmap;
        this.viewScale = scale;

        refreshBasicScale();
    }

    /**
     * Turns a pixel move into a fraction of the image view's layout size, which the scale
     * transform does not change. Example: a 50 px move on a 1000 px wide view adds 0.05 to x.
     */
    private void addTranslateWithPoint(PointF changePoint) {
        imageViewCenterRatio.x += (changePoint.x / squareImageView.getWidth());
        imageViewCenterRatio.y += (changePoint.y / squareImageView.getHeight());
    }

    /**
     * Midpoint of pointers 0 and 1 in this view's own coordinates; taking min and max gives the
     * same result as averaging. Example: (100,300) and (300,100) give (200,200). Needs at least
     * two pointers.
     */
    private PointF getFocusPoint(MotionEvent event) {
        PointF nowZoomPoint = new PointF();
        float x_1 = Math.min(event.getX(0), event.getX(1));
        float y_1 = Math.min(event.getY(0), event.getY(1));
        float x_2 = Math.max(event.getX(0), event.getX(1));
        float y_2 = Math.max(event.getY(0), event.getY(1));

        nowZoomPoint.x = (x_2 - x_1) /2f + x_1;
        nowZoomPoint.y = (y_2 - y_1) /2f + y_1;

        return nowZoomPoint;
    }

    /**
     * Angle of the line from pointer 1 to pointer 0, in degrees between -180 and 180 as atan2
     * returns it.
     */
    private float getRotationDegree(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Straight-line distance between pointers 0 and 1, in pixels.
     */
    private float getTouchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Fits by the longer side: landscape bitmaps use the frame width, portrait and square ones use
     * the height.
     */
    private void refreshBasicScale() {
        Bitmap image = squareBitmap;
        float imageWidth = image.getWidth();
        float imageHeight = image.getHeight();

        float sessionWidth = viewRect.width();
        float sessionHeight = viewRect.height();

        if (imageWidth > imageHeight) {
            basicScale = sessionWidth / imageWidth;
        } else {
            basicScale = sessionHeight / imageHeight;
        }

        // (b * 1000 + 1) * 0.001 equals b + 0.001, so 0.5 becomes 0.501.
        basicScale = ( basicScale * 1000f + 1f ) * 0.001f;
    }

    /**
     * Applies the current state to the view at once.
     */
    private void refreshViewTransform() {
        refreshViewTransform(null);
    }

    /**
     * With a null list, writes scale, rotation and translation onto squareImageView immediately;
     * otherwise leaves the view untouched and appends three animators to the caller's list for the
     * caller to run. Translation is viewCenter minus half the frame, so a centred image has
     * translation 0.
     */
    private void refreshViewTransform(final List<Animator> animations) {
        if (animations == null) {
            squareImageView.setScaleX(viewScale);
            squareImageView.setScaleY(viewScale);
            squareImageView.setRotation(viewAngle);

            // 레이아웃의 이동 중점을 기반으로 한 이동 값들을 각각 변경해주기 위한 처리
            PointF move = convertCenterToLeftTopPosition(viewCenter.x, viewCenter.y);

            squareImageView.setTranslationX(move.x);
            squareImageView.setTranslationY(move.y);

            return;
        }

        PointF move = convertCenterToLeftTopPosition(viewCenter.x, viewCenter.y);

        animations.add(GlobalAnimator.getObjectAnimator(squareImageView, GlobalAnimator.getScaleXYHolder(viewScale, viewScale)));
        animations.add(GlobalAnimator.getObjectAnimator(squareImageView, GlobalAnimator.getRotationHolder(viewAngle)));
        animations.add(GlobalAnimator.getObjectAnimator(squareImageView, GlobalAnimator.getTranslationXYHolder(move.x, move.y)));

    }

    /**
     * Touches only the view; viewAngle is set by setViewAngle, so the reset paths call both.
     */
    private void setImageViewAngle(float degree) {
        squareImageView.setRotation(degree);
    }

    /**
     * Stores the centre in viewCenter only; squareImageView's translation is not written here.
     */
    private void setImageViewPosition(float xPos, float yPos) {
        viewCenter.set(xPos, yPos);
    }

    /**
     * Writes the view's scale only; viewScale is not changed.
     */
    private void setImageViewScale(float xScale, float yScale) {
        squareImageView.setScaleX(xScale);
        squareImageView.setScaleY(yScale);
    }

    /**
     * State only; no view is updated.
     */
    private void setViewAngle(float angle) {
        viewAngle = angle;
    }

    private void setViewScale(float scale) {
        viewScale = scale;
    }

    /**
     * Wiggles the image: rotates to start+1, then start-2, then back to start, as three chained
     * animations of 0.1, 0.2 and 0.1 passed to GlobalAnimator. Input stays blocked from the first
     * start until the last one ends, and viewAngle is not changed.
     */
    public void animateImageView() {
        GlobalInteraction.beginIgnoringAllEvents();

        // Captured once, so each step is relative to the same angle and the chain ends where it
        // began.
        final float angle = squareImageView.getRotation();
        Animator animator = GlobalAnimator.animateViews(0.1f, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> holders, List<Animator> animations) {

                holders.add(GlobalAnimator.getVVH(squareImageView, GlobalAnimator.getPropertyHolder(GlobalAnimator.Property.ROTATION, angle + 1)));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Animator animator = GlobalAnimator.animateViews(0.2f, new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> holders, List<Animator> animations) {

                        holders.add(GlobalAnimator.getVVH(squareImageView, GlobalAnimator.getPropertyHolder(GlobalAnimator.Property.ROTATION, angle - 2)));
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Animator animator = GlobalAnimator.animateViews(0.1f, new GlobalAnimator.AnimatorsCallback() {
                            @Override
                            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> holders, List<Animator> animations) {

                                holders.add(GlobalAnimator.getVVH(squareImageView, GlobalAnimator.getPropertyHolder(GlobalAnimator.Property.ROTATION, angle + 0)));
                            }
                        });
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {

                                // Pairs with beginIgnoringAllEvents above; reached only when the
                                // third animation ends.
                                GlobalInteraction.endIgnoringAllEvents();
                            }
                        });
                        animator.start();
                    }
                });
                animator.start();
            }
        });
        animator.start();
    }

    /**
     * Maps a centre point to the image view's translation by subtracting half the frame size,
     * using int halves. Example: frame 1000x800 and centre (600,400) give (100,0).
     */
    public PointF convertCenterToLeftTopPosition(float xPos, float yPos) {

        return new PointF(xPos - viewRect.width() / 2, yPos - viewRect.height() / 2);
    }

    /**
     * Frees the bitmaps and detaches the image view and grid, so it has to be the last call; the
     * casts expect BitmapDrawable drawables such as setImageBitmap creates.
     */
    public void dismiss() {

        if (squareBitmap != null) {
            squareBitmap.recycle();
            squareBitmap = null;
        }

        if (squareImageView.getDrawable() != null) {
            ((BitmapDrawable) squareImageView.getDrawable()).getBitmap().recycle();
        }

        if (backgroundView.getDrawable() != null) {
            ((BitmapDrawable) backgroundView.getDrawable()).getBitmap().recycle();
        }

        // backgroundView stays a child of this layout; only backgroundLayout's children are
        // removed.
        backgroundLayout.removeAllViews();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Longer side over shorter side, plus 0.001 when they differ; with the ImageView's default
     * fit-centre scaling this makes the image cover a square frame. Example: 2000x1000 gives
     * 2.001. It also writes the result into basicScale.
     */
    public float getFillValue() {
        Bitmap image = squareBitmap;
        float imageWidth = image.getWidth();
        float imageHeight = image.getHeight();

        if (imageWidth > imageHeight) {
            basicScale = imageWidth / imageHeight;
        } else {
            basicScale = imageHeight / imageWidth;
        }

        // A square bitmap skips the 0.001, so its fill value is exactly 1, the same as the fit
        // value.
        if (imageWidth != imageHeight) {
            basicScale = ( basicScale * 1000f + 1f ) * 0.001f;
        }

        return basicScale;
    }

    /**
     * Scale 1 leaves the image at the size the ImageView fits it to.
     */
    public float getFitValue() {
        return 1f;
    }

    public boolean getResetDragStartPosition() {
        return resetDragStartPosition;
    }

    /**
     * Same angle as getRotationDegree; onTouchEvent uses this one. It takes a MotionEvent, so it
     * overloads View.getRotation() rather than replacing it.
     */
    public float getRotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);

        return (float) Math.toDegrees(radians);
    }

    /**
     * Vector from point_2 to point_1; onTouchEvent passes the current point then previousPoint to
     * get the drag delta.
     */
    public PointF getTranslatedPoint(PointF point_1, PointF point_2) {
        return new PointF(point_1.x - point_2.x, point_1.y - point_2.y);
    }

    public float getViewAngle() {
        return viewAngle;
    }

    /**
     * Returns the live object, so a caller that modifies it changes the canvas state.
     */
    public PointF getViewCenter() {
        return viewCenter;
    }

    public float getViewScale() {
        return viewScale;
    }

    /**
     * Builds the child views; touch handling, refreshLayout, dismiss and setGridViewBounds need it
     * to have run, and the fit, fill, centre and straighten calls return early until it has.
     */
    public void initWithFrame() {

        setLayoutParams(new RelativeLayout.LayoutParams(
                viewRect.width(),
                viewRect.height()
        ));
        // Places the canvas at the frame's top-left inside its parent.
        setX(viewRect.left);
        setY(viewRect.top);

        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        backgroundParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        backgroundParams.addRule(RelativeLayout.CENTER_VERTICAL);

        backgroundView = new ImageView(context);
        backgroundView.setAlpha(0);
        backgroundView.setLayoutParams(backgroundParams);
        addView(backgroundView);

        RelativeLayout.LayoutParams baseLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        backgroundLayout = new RelativeLayout(context);
        backgroundLayout.setLayoutParams(baseLayoutParams);
        addView(backgroundLayout);

        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        squareImageView = new ImageView(context);
        squareImageView.setImageBitmap(squareBitmap);
        squareImageView.setLayoutParams(imageViewParams);

        // Added before gridView, so the grid draws over the image.
        backgroundLayout.addView(squareImageView);

        gridView = new GridGuideView(context, viewRect);
        ViewGroup.LayoutParams gridParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        gridView.setLayoutParams(gridParams);
        // Hidden until a finger goes down.
        gridView.setVisibility(View.INVISIBLE);
        backgroundLayout.addView(gridView);
    }

    /**
     * Exact float comparison; a drag of any size leaves it false until a reset.
     */
    public boolean isCenter() {
        return imageViewCenterRatio.x == 0.5f && imageViewCenterRatio.y == 0.5f;
    }

    /**
     * True only when viewScale equals getFillValue exactly and position and angle are reset; a
     * pinch that lands near the value does not count.
     */
    public boolean isFill() {
        return getFillValue() == viewScale && isCenter() && isStraighten();
    }

    public boolean isFit() {
        return getFitValue() == viewScale && isCenter() && isStraighten();
    }

    public boolean isStraighten() {
        return viewAngle == 0f;
    }

    /**
     * One pointer drags the image by raw screen deltas; with two, each move sets scale and angle
     * from the gesture's start values and moves by the change of the focus point. State reaches
     * the view only through refreshViewTransform at the end of the move branch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float screenTouchX = event.getRawX();
        // Raw coordinates do not shift when the image moves; only differences of them are used, so
        // the inset subtracted from both values cancels.
        float screenTouchY = event.getRawY() - GlobalFeature.getCutoutInsetTop();

        int action = event.getAction();
        // Masking drops the pointer-index bits, so pointer down and up match for any finger.
        int actionCode = action & MotionEvent.ACTION_MASK;

        boolean primaryPointerDown = actionCode == MotionEvent.ACTION_DOWN;                                 // 첫번째 포인터로 화면 누를 때
        boolean primaryPointerUp = actionCode == MotionEvent.ACTION_UP;                                     // 첫번째 포인터로 화면 뗄 때
        boolean secondaryPointerDown =  (actionCode == MotionEvent.ACTION_POINTER_DOWN);                    // 두번째 포인터로 화면 누를 때
        boolean secondaryPointerUp = (actionCode == MotionEvent.ACTION_POINTER_UP);                         // 두번째 포인터로 화면 뗄 때

        boolean pointerMove = (actionCode == MotionEvent.ACTION_MOVE);                            // 포인터로 화면을 누른 상태로 이동 할 때 ( 단일 | 복수 포인터 모두 적용 )

        if (primaryPointerDown) {
            touchCount++;

            previousPoint.set(screenTouchX, screenTouchY);

            /*
            액션 다운일때 그리드 뷰 표시.
             */
            if (canShowGrid) gridView.setVisibility(View.VISIBLE);
        } else if (secondaryPointerDown) {
            touchCount++;

            // Guard before reading pointers 0 and 1.
            if (event.getPointerCount() >= 2) {
                isMultiTouch = true;

                // Zooming.
                // Scale at the start of the gesture
                setDistanceRatio(getViewScale());
                // Angle at the start of the gesture
                setDegreeRatio(getViewAngle());
                // Angle between primary and secondary touch
                setBeforeDegree(getRotation(event));
                // Distance between primary and secondary touch
                setDoubleTouchDistance(getTouchDistance(event));
                // Focus point of the two pointers
                PointF point = new PointF(getFocusPoint(event));
                // From here previousPoint holds a view-local focus point, not raw screen
                // coordinates.
                previousPoint.set(point);
            }
        } else if (pointerMove) {
            touchCount++;

            // Primary Pointer Move
            // Translation
            if (!isMultiTouch) {

                // After a pinch previousPoint still holds the view-local focus point; re-seeding
                // makes the first delta zero instead of a jump.
                if (getResetDragStartPosition()) {
                    previousPoint.set(screenTouchX, screenTouchY);
                    setResetDragStartPosition(false);
                }

                PointF move = new PointF(screenTouchX, screenTouchY);
                move = getTranslatedPoint(move, previousPoint);

                viewCenter.set(viewCenter.x + move.x, viewCenter.y + move.y);
                previousPoint.set(screenTouchX, screenTouchY);

                // The same delta goes to viewCenter and imageViewCenterRatio, keeping the two in
                // step.
                addTranslateWithPoint(move);

            } else {

                // Multi Touch Move
                // Zooming & Rotate & Translate
                if (event.getPointerCount() >= 2) {
                    newDistance = getTouchDistance(event);

                    // Example: a pinch starts at 200 px with scale 1.5; at 300 px the scale
                    // becomes 300 / 200 * 1.5 = 2.25.
                    float newScale = (newDistance/ doubleTouchDistance) * distanceRatio;
                    viewScale = newScale;

                    // Example: fingers start at 30°, view at 10°; at 45° the view angle becomes 45
                    // - 30 + 10 = 25°. When atan2 crosses between 180 and -180 the angle changes
                    // by 360, which looks the same.
                    float newDegree = getRotation(event) - beforeDegree + degreeRatio;
                    viewAngle = newDegree;

                    PointF point = new PointF(getFocusPoint(event));

                    // Translate
                    PointF move = getTranslatedPoint(point, previousPoint);
                    viewCenter.set(viewCenter.x + move.x, viewCenter.y + move.y);
                    previousPoint.set(point);

                    addTranslateWithPoint(move);
                }

            }

            // Only moves change the transform; down, up and pointer events leave it as it is.
            refreshViewTransform();
        } else if (primaryPointerUp) {
            touchCount++;

            // Primary Pointer Up
            isMultiTouch = false;

            /*
            액션 업일때 그리드 뷰 가림.
             */
            if (canShowGrid) gridView.setVisibility(View.INVISIBLE);
        } else if (secondaryPointerUp) {
            // Secondary Pointer Up
            isMultiTouch = false;
            // Any pointer lift ends the pinch; a remaining finger then drags from a fresh start
            // point.
            setResetDragStartPosition(true);

            touchCount++;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Moves or resizes the canvas to frameRect while keeping the image's offset from the centre.
     * Example: an old 1000x1000 frame with viewCenter (550,500) gives offset (50,0); a new 800x600
     * frame puts viewCenter at (450,300). In ratio mode the image is then reset with setFit or
     * setFill; otherwise its transform is applied, animated with the frame when isAnimation is
     * set.
     */
    public void refreshLayout(final Rect frameRect, boolean isAnimation, boolean isRatioMode, boolean isFitMode) {

        // Read before viewRect changes, since the offset depends on the old size.
        PointF offset = convertCenterToLeftTopPosition(viewCenter.x, viewCenter.y);

        // viewRect is the Rect given to the constructor, not a copy, so this also rewrites that
        // object.
        viewRect.set(frameRect);

        // 새 영역 기준으로 이동 중점을 다시 계산 (기존 이동 값 유지)
        viewCenter.set(viewRect.width() / 2 + offset.x, viewRect.height() / 2 + offset.y);

        // 그리드 뷰의 영역 재설정
        setGridViewBounds(viewRect);

        // 뷰 영역이 바뀌었으므로 다시 세팅
        refreshBasicScale();

        Runnable completion = new Runnable() {
            @Override
            public void run() {
                // Casts to ConstraintLayout params, so the parent has to be a ConstraintLayout.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
                layoutParams.width = frameRect.width();
                layoutParams.height = frameRect.height();
                setLayoutParams(layoutParams);

                setX(frameRect.left);
                setY(frameRect.top);
            }
        };

        // The animation moves the canvas by translation to the new top-left; completion, which
        // sets the final size and position, is handed to animateViews with the animators.
        if (isAnimation) {
            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> holders, List<Animator> animations) {

                    animations.add(GlobalAnimator.getObjectAnimator(SquareCanvas.this, GlobalAnimator.getTranslationXYHolder(frameRect.left, frameRect.top)));

                    // In ratio mode setFit or setFill below handles the transform, so it is not
                    // queued here too.
                    if (!isRatioMode) {
                        refreshViewTransform(animations);
                    }
                }
            }, completion);
        } else {

            completion.run();
        }

        // Runs right after the layout change is started, not after it ends.
        if (isRatioMode) {
            if (isFitMode) {
                setFit(isAnimation);
            } else {
                setFill(isAnimation);
            }
        } else {
            // The animated case already queued the transform above.
            if (!isAnimation) refreshViewTransform();
        }
    }

    /**
     * Only records the colour; super is not called, so this layout's own background stays as it
     * is.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setBeforeDegree(float degree) {
        beforeDegree = degree;
    }

    public void setCanShowGridState(boolean canShowGridState) {
        canShowGrid = canShowGridState;
    }

    public void setCenter() {
        setCenter(true);
    }

    /**
     * The animation takes translation to 0, which maps to a centre at half the frame; completion
     * then stores that centre and the 0.5 ratio. Without animation only the state is set, and
     * squareImageView's translation waits for the next refreshViewTransform.
     */
    public void setCenter(boolean isAnimation) {
        if (squareImageView == null) {
            return;
        }

        final float defaultCenterX = viewRect.width() * 0.5f;
        final float defaultCenterY = viewRect.height() * 0.5f;

        final Runnable completion = new Runnable() {
            @Override
            public void run() {

                setImageViewPosition(defaultCenterX, defaultCenterY);

                imageViewCenterRatio.x = 0.5f;
                imageViewCenterRatio.y = 0.5f;
            }
        };

        if (isAnimation) {
            // Blocks input for the animation; released in onAnimationEnd.
            GlobalInteraction.beginIgnoringAllEvents();

            Animator animator = GlobalAnimator.animateView(squareImageView, 0.3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View mainView, List<PropertyValuesHolder> holders) {
                    holders.add(GlobalAnimator.getTranslationXHolder(0));
                    holders.add(GlobalAnimator.getTranslationYHolder(0));
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    completion.run();

                    GlobalInteraction.endIgnoringAllEvents();
                }
            });
            animator.start();
        } else {

            completion.run();
        }
    }

    public void setDegreeRatio(float degree) {
        degreeRatio = degree;
    }

    public void setDistanceRatio(float ratio) {
        distanceRatio = ratio;
    }

    public void setDoubleTouchDistance(float distance) {
        doubleTouchDistance = distance;
    }

    public void setFill() {
        setFill(true);
    }

    public void setFill(boolean isAnimation) {
        if (squareImageView == null) {
            return;
        }

        final float defaultCenterX = viewRect.width() * 0.5f;
        final float defaultCenterY = viewRect.height() * 0.5f;

        // Set before the animation is built so the scale holders target it; angle and position
        // change only in completion, so getViewAngle() below still reads the starting angle.
        viewScale = getFillValue();

        final Runnable completion = new Runnable() {
            @Override
            public void run() {

                setViewAngle(0);
                setImageViewAngle(0);

                setImageViewPosition(defaultCenterX, defaultCenterY);
                setImageViewScale(viewScale, viewScale);

                imageViewCenterRatio.x = 0.5f;
                imageViewCenterRatio.y = 0.5f;
            }
        };

        if (isAnimation) {
            GlobalInteraction.beginIgnoringAllEvents();

            Animator animator = GlobalAnimator.animateView(squareImageView, 0.3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View mainView, List<PropertyValuesHolder> holders) {
                    holders.add(GlobalAnimator.getRotationHolderShortWay(getViewAngle(), 0));
                    holders.add(GlobalAnimator.getTranslationXHolder(0));
                    holders.add(GlobalAnimator.getTranslationYHolder(0));
                    holders.add(GlobalAnimator.getScaleXHolder(viewScale));
                    holders.add(GlobalAnimator.getScaleYHolder(viewScale));
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    completion.run();

                    GlobalInteraction.endIgnoringAllEvents();
                }
            });
            animator.start();
        } else {

            completion.run();
        }
    }

    public void setFit() {
        setFit(true);
    }

    /**
     * Unlike setFill, viewScale becomes 1 only in completion, so getViewScale and isFit report the
     * old value while the animation runs.
     */
    public void setFit(boolean isAnimation) {
        if (squareImageView == null) {
            return;
        }

        final float defaultCenterX = viewRect.width() * 0.5f;
        final float defaultCenterY = viewRect.height() * 0.5f;

        final Runnable completion = new Runnable() {
            @Override
            public void run() {

                setViewAngle(0);
                setImageViewAngle(0);

                setImageViewPosition(defaultCenterX, defaultCenterY);
                setViewScale(getFitValue());
                setImageViewScale(getFitValue(), getFitValue());

                imageViewCenterRatio.x = 0.5f;
                imageViewCenterRatio.y = 0.5f;
            }
        };

        if (isAnimation) {
            GlobalInteraction.beginIgnoringAllEvents();

            Animator animator = GlobalAnimator.animateView(squareImageView, 0.3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View mainView, List<PropertyValuesHolder> holders) {
                    holders.add(GlobalAnimator.getRotationHolderShortWay(getViewAngle(), 0));
                    holders.add(GlobalAnimator.getTranslationXHolder(0));
                    holders.add(GlobalAnimator.getTranslationYHolder(0));
                    holders.add(GlobalAnimator.getScaleXHolder(getFitValue()));
                    holders.add(GlobalAnimator.getScaleYHolder(getFitValue()));
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    completion.run();

                    GlobalInteraction.endIgnoringAllEvents();
                }
            });
            animator.start();
        } else {

            completion.run();
        }
    }

    /**
     * Edits the existing params in place without setLayoutParams, so the size takes effect on the
     * next layout pass, such as the one refreshLayout's completion requests.
     */
    public void setGridViewBounds(Rect frameRect) {
        gridView.getLayoutParams().width = frameRect.width();
        gridView.getLayoutParams().height = frameRect.height();
    }

    public void setResetDragStartPosition(boolean isResetPosition) {
        resetDragStartPosition = isResetPosition;
    }

    /**
     * Stores the scale only; the view picks it up at the next refreshViewTransform or animation.
     */
    public void setScale(float scale) {
        viewScale = scale;
    }

    public void setStraightenImageView() {
        setStraightenImageView(true);
    }

    /**
     * Turns the rotation back to 0 and sets viewAngle to 0; scale and position are left unchanged.
     */
    public void setStraightenImageView(boolean isAnimation) {
        if (squareImageView == null) {
            return;
        }

        final Runnable completion = new Runnable() {
            @Override
            public void run() {

                setViewAngle(0);
                setImageViewAngle(0);
            }
        };

        if (isAnimation) {
            GlobalInteraction.beginIgnoringAllEvents();

            Animator animator = GlobalAnimator.animateView(squareImageView, 0.3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View mainView, List<PropertyValuesHolder> holders) {
                    holders.add(GlobalAnimator.getRotationHolderShortWay(getViewAngle(), 0));
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    completion.run();

                    GlobalInteraction.endIgnoringAllEvents();
                }
            });
            animator.start();
        } else {

            completion.run();
        }
    }
}
