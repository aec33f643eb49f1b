/*
 * Hosts one ShapeDrawerView and turns touches into edits of the current ShapeDrawer, then
 * invalidates the view to redraw. changeShape releases the old drawer, builds a new one by
 * ShapeType and hands it to the view. onTouchEvent routes one-finger drags to a corner handle, the
 * control point or a whole-shape move, and routes two-finger drags to pinch scaling and rotation.
 * The touchFlag array is shared with the view so it knows which corner is dragged. Auto-hide runs
 * delayed AppThread.runAsync tasks that check hideTimer and, in some paths, a captured
 * touchesBeganTotalCount before fading the view out.
 */
package com.privodex.ui.shape;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.aimg.engine.shape.ShapeType;
import com.privodex.aimg.engine.shape.drawer.ShapeDrawer;
import com.privodex.aimg.engine.shape.drawer.ShapeDrawerCircle;
import com.privodex.aimg.engine.shape.drawer.ShapeDrawerEllipse;
import com.privodex.aimg.engine.shape.drawer.ShapeDrawerLine;
import com.privodex.app.AppThread;
import com.privodex.util.MathUtil;

import java.util.List;

public class ShapeLayout extends RelativeLayout {

    //
    // 필드 변수
    //

    private static final String TAG = "ShapeLayout";

    // 터치타입에 발생 이벤트에 따라 호출할 델리게이트
    private EventDelegate delegate = null;



    // ShapeDrawerView 뷰
    ShapeDrawerView shapeDrawView;

    // ShapeDrawer 정보들
    public ShapeDrawer shapeDrawer;

    AGRectF imageViewRect;
    /**
     * Multiplier on the starting sizes changeShape computes; initWithRect sets it to 1.
     */
    public float changeShapeScale;
    float distanceValue;

    /**
     * flag cycles 0 to 3 on moves, and touchesCount tracks the fingers down.
     * touchesBeganTotalCount is bumped on a partial lift, so hide tasks that captured an older
     * value see a mismatch and do nothing.
     */
    int flag, touchesCount, touchesBeganTotalCount;
    /**
     * Last positions of the first and second pointers. Each move computes its deltas, spread ratio
     * and angle change against them, then overwrites them.
     */
    AGPointF prevP1, prevP2, center;

    // Shape Draw View의 전체 상태 touch Flag를 배열로 관리
    boolean[] touchFlag;

    /**
     * While true, one-finger moves translate the whole shape; it is cleared when the last finger
     * lifts.
     */
    boolean isPatchTouched;
    /**
     * Set by a down inside the control handle in detail mode. It makes later one-finger moves
     * scale and rotate around the shape center.
     */
    boolean isControlPointTouched;

    // 오토 히드 관련
    boolean isTimerOn, hideTimer;

    boolean allActionOff;

    // 더블 터치 상태일 경우
    boolean isDoubleTouched = false;

    // 애니메이션
    ValueAnimator fadeIn, fadeOut;
    Runnable fadeInCompletion = null;
    float finalAlpha = 0.0f;

    boolean didShowAnimation = false;
    public boolean shapeFadeAnimation = false;




    //
    // 메소드
    //

    private static int getDefaultTouchSize() {
        // Side of the square hit box around each handle: 40 converted by GlobalResource.getPxInt.
        return GlobalResource.getPxInt(40);
    }

    // 생성자
    private Context context;
    /**
     * Converts the platform RectF to AGRectF; both constructors end in initWithRect.
     */
    public ShapeLayout(Context context, RectF imageViewRect) {
        super(context);
        // Assigned before initWithRect, which needs context to build the ShapeDrawerView.
        this.context = context;
        initWithRect(new AGRectF(imageViewRect));
    }

    public ShapeLayout(Context context, AGRectF imageViewRect) {
        super(context);
        this.context = context;
        initWithRect(imageViewRect);
    }

    // ShapeDrawerView을 보여준다.
    private void showShape() {
        showShapeWithAnimated(true, null);
    }

    // ShapeType에 따라 하나의 ShapeDrawer를 선택해서 설정한다.
    public void changeShape(ShapeType shapeType, Object[] shapeData) {

        // Shape Data 할당
        AGPointF position = (AGPointF) shapeData[0];
        // shapeData must hold an AGPointF, a boxed Float and an AGRectF in that order; any other
        // type fails with ClassCastException at these casts.
        float scale = (float) shapeData[1];
        AGRectF displayRect = (AGRectF) shapeData[2];

        // 기본 선언 Code
        float minWidth, minHeight;
        // minWidth is the shorter side of displayRect, for example 600 for a 1000 x 600 rectangle.
        minWidth = (displayRect.width() < displayRect.height()) ? displayRect.width() : displayRect.height();
        minHeight = (displayRect.width() > displayRect.height()) ? displayRect.height() : displayRect.width();

        // ShapeDrawer 메모리 해제
        if (shapeDrawer != null) {
            // The previous drawer is released before any branch assigns the new one.
            shapeDrawer.release();
        }

        switch (shapeType) {
            case BLUR_CIRCLE:
                // Circle sizes come from the shorter side: with minWidth 600 and changeShapeScale
                // 1, the last two arguments are 200 and 300.
                shapeDrawer = new ShapeDrawerCircle(displayRect, scale,
                        (minWidth) / 3,
                        (minWidth) * 0.5f * changeShapeScale);
                shapeDrawer.canvasSize = displayRect;
                break;

            case BLUR_ELLIPSE:
            case VIGNETTE_ELLIPSE:

                // Start Radius Set
                float startRadiusX = displayRect.width() * 0.6f * changeShapeScale;
                float startRadiusY = displayRect.height() * 0.6f * changeShapeScale;
                AGRectF ellipseRect = new AGRectF(
                        displayRect.centerX() - (startRadiusX / 2), displayRect.centerY() - (startRadiusY / 2),
                        startRadiusX, startRadiusY);

                shapeDrawer = new ShapeDrawerEllipse(ellipseRect);
                shapeDrawer.canvasSize = displayRect;
                break;

            case BLUR_LINE:

                // With minWidth 600 and scale 1, the size arguments are 200, 2400 and 240.
                shapeDrawer = new ShapeDrawerLine(
                        position, scale, (minWidth) / 3,
                        (minHeight) * 4.0f * changeShapeScale,
                        (minWidth) * 0.4f * changeShapeScale);
                shapeDrawer.canvasSize = displayRect;
                break;

            default:
                // With no drawer, onTouchEvent ignores touches, while the view keeps the drawer it
                // already had.
                shapeDrawer = null;
                break;

        }

        // 충분히 할당되었다면 ShapeDrawerView에 할당
        if (shapeDrawer != null) {
            // Opaque white path color is reset for each new drawer; the view then receives the
            // drawer, fades in and is redrawn.
            shapeDrawer.pathColor = Color.argb(255,255,255,255);
            shapeDrawView.setShapeDrawer(shapeDrawer);
            showShape();
            this.refreshViews();
        }

    }

    /**
     * Handle position: center is the midpoint of points 0 and 2, and diagonal is the root of both
     * squared half-distances. The angle is getDegreeBetween(center, points[0]) plus toRadian(45),
     * and the handle lies at diagonal + distance * maximumDistance from the center along that
     * angle.
     */
    AGPointF getControlPoint() {

        AGPointF controlPoint = null;

        AGPointF points[] = shapeDrawer.points;
        AGPointF center = new AGPointF((points[0].x + points[2].x)/ 2, (points[0].y + points[2].y)/ 2);

        double maxDiagonal = shapeDrawer.maximumDistance;
        double diagonal = Math.sqrt(
                Math.pow(AGPointF.getDistanceBetween(points[0], center), 2.0) +
                Math.pow(AGPointF.getDistanceBetween(points[2], center), 2.0));
        double degree = AGPointF.getDegreeBetween(center, points[0]);

        degree = degree + MathUtil.toRadian(45.0);
        controlPoint = AGPointF.getPointFrom(center, diagonal + shapeDrawer.distance * maxDiagonal, degree);

        return controlPoint;

    }

    public AGPointF[] getPoints() {
        return this.shapeDrawer.points;
    }

    // ShapView을 Hide 시킨다.
    public void hideShape() {
        hideShapeWithAnimated(true, null);
    }

    // ShapView을 Hide 시킨다.
    public void hideShapeWithAnimated(boolean animated, final Runnable runnable) {
        // Killing the timer first clears hideTimer, so an auto-hide task still pending finds it
        // false and does nothing.
        killHideTimer();
        if (animated) {
            // Animates the view's alpha to 0 with duration argument 0.4 and passes runnable on to
            // the animator.
            GlobalAnimator.animateViews( 0.4f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs, List<Animator> animators) {

                    vvhs.add(GlobalAnimator.getVVH(shapeDrawView, GlobalAnimator.getAlphaHolder(0.0f)));

                }
            }, runnable);
        } else {
            // Without animation, the alpha changes at once and the callback runs synchronously.
            shapeDrawView.setAlpha(0.0f);
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public void initWithRect(AGRectF imageViewRect) {

        changeShapeScale = 1.0f;

        // Default drawer at 80,80 with size 160, each converted by getPx, so touches and drawing
        // have a drawer before changeShape is called.
        shapeDrawer = new ShapeDrawer(new AGRectF(GlobalResource.getPx(80), GlobalResource.getPx(80),
                GlobalResource.getPx(160), GlobalResource.getPx(160)));
        shapeDrawer.pathColor = Color.argb(255, 255, 255, 255);

        // 터치 shapeDrawView
        touchFlag = new boolean[4];
        for (int i=0; i < touchFlag.length; i++)
            touchFlag[i] = false;

        // 멤버 변수들을 초기화
        isControlPointTouched = false;
        touchesCount = 0;
        flag = 0;
        touchesBeganTotalCount = 0;
        allActionOff = false;

        // ShapeDrawerView 생성 및 설정
        shapeDrawView = new ShapeDrawerView(context, imageViewRect);
        // The view gets this same drawer and the same touchFlag array object, so flags set in
        // onTouchEvent are the ones the view's onDraw scans.
        shapeDrawView.setShapeDrawer(shapeDrawer);
        shapeDrawView.setTouchFlag(touchFlag);
        addView(shapeDrawView);

    }

    // 타이머 관련 실행 및 각종 종료 함수
    public void killHideTimer() {
        // Both flags drop together only when hideTimer is set. Pending tasks are not cancelled;
        // they check hideTimer when they run.
        if(hideTimer) {
            isTimerOn = false;
            hideTimer = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Without a drawer the event is left unconsumed.
        if (shapeDrawer == null)
            return false;

        // Masking strips the pointer index bits, so ACTION_POINTER_DOWN matches for any finger.
        int actionMasked = event.getAction() & MotionEvent.ACTION_MASK;
        switch (actionMasked)
        {
            case MotionEvent.ACTION_POINTER_DOWN:
                // 두 번째 손가락 터치
                prevP1 = new AGPointF(event.getX(0), event.getY(0));
                // The pair becomes the baseline for the pinch computed on the next move.
                // isDoubleTouched makes a later single-finger move rebase prevP1.
                prevP2 = new AGPointF(event.getX(1), event.getY(1));
                isDoubleTouched = true;

                // 타이머 초기화 및 뷰들을 보이게한다.
                hideTimer = false;
                // hideTimer was just cleared, so any auto-hide already scheduled skips when it
                // fires.
                showShape();

                this.refreshViews();
                break;

            case MotionEvent.ACTION_DOWN:

                killHideTimer();

                touchesCount = event.getPointerCount();

                // 한 손가락일 때 이다
                if (1 == touchesCount)
                {
                    AGPointF point = new AGPointF(event.getX(0), event.getY(0));
                    prevP1 = point;

                    // The hit box is a square of the default touch size centred on the handle.
                    // With a size of 40 px, integer division makes the half-size 20, so a touch
                    // counts within 20 px on each axis.
                    AGPointF controlPoint = getControlPoint();
                    AGRectF toRect = new AGRectF(
                            controlPoint.x - getDefaultTouchSize() / 2,
                            controlPoint.y - getDefaultTouchSize() / 2,
                            getDefaultTouchSize(),
                            getDefaultTouchSize()
                    );

                    // Detail Control Mode에서 현재 눌려진 point가 Control Point인지 판별
                    if (toRect.contains(point.x, point.y) && shapeDrawView.getUseDetailControl()) {
                        isControlPointTouched = true;
                        shapeDrawer.lockPrevDegree(0, point);

                    } else {

                        // Default Mode
                        int i;
                        for (i = 0; i < 4; i++)
                        {
                            AGPointF shapePoint = shapeDrawer.points[i];
                            AGRectF rect = new AGRectF(shapePoint.x - getDefaultTouchSize() / 2, shapePoint.y -  getDefaultTouchSize() / 2, getDefaultTouchSize(), getDefaultTouchSize());

                            if (rect.contains(point.x, point.y))
                            {
                                // The index passed to lockPrevDegree is the opposite corner, (i +
                                // 2) % 4, for example 1 to 3 and 2 to 0.
                                int direction = 0;
                                // 회전할 방향 설정
                                switch (i) {
                                    case 0:
                                        direction = 2;
                                        break;
                                    case 1:
                                        direction = 3;
                                        break;
                                    case 2:
                                        direction = 0;
                                        break;
                                    case 3:
                                        direction = 1;
                                        break;

                                }

                                // 현재의 각도가 되도록 회전
                                shapeDrawer.lockPrevDegree(direction, point);
                                touchFlag[i] = true;

                                break;
                            }
                        }

                        // 어떤 점도 터치되지 않았으면 AutoHide 타이머를 건다.
                        if (4 == i) {
                            // Captures the counter so the task can tell whether a later partial
                            // lift has scheduled its own hide.
                            final int TBT = touchesBeganTotalCount;
                            hideTimer = true;

                            AppThread.runAsync(new Runnable() {

                                @Override
                                public void run() {
                                    if (TBT == touchesBeganTotalCount && hideTimer) {
                                        hideShape();
                                        refreshViews();
                                    }
                                }

                            }, 1.0f);
                        }
                    }
                }
                // 3손가락 이상일 때는 처리하지 않는다.
                else if (touchesCount >= 3) {
                    // Three or more fingers leave the event unconsumed and skip showing the shape.
                    return false;
                }

                showShape();

                this.refreshViews();
                break;

            case MotionEvent.ACTION_MOVE:

                // A change in finger count marks isDoubleTouched, so the next one-finger move
                // rebases prevP1 instead of jumping by the distance to the old first finger.
                if (touchesCount != event.getPointerCount()) {
                    touchesCount = event.getPointerCount();
                    isDoubleTouched = true;

                }

                double scale, radian, angle;
                if (2 == touchesCount) {

                    // 터치가 2개인 경우, 2개 좌표를 얻는다.

                    AGPointF point = new AGPointF(event.getX(0), event.getY(0));
                    AGPointF point2 = new AGPointF(event.getX(1), event.getY(1));

                    // 터치 포인트가 없을 경우 첫번째 포인트로 대체
                    if(prevP1 == null)
                        prevP1 = point;
                    if(prevP2 == null)
                        prevP2 = point;

                    // 두 손가락 터치간 거리 구하기 및 이전 각도와 현재 각도를 구해 scale, radian 을 구함.
                    double prevTouchDistance = Math.sqrt(Math.pow((prevP1.x - prevP2.x), 2) + Math.pow((prevP1.y - prevP2.y), 2));
                    // Angles are the negated atan2 of the vector from the second finger to the
                    // first, turning screen y-down coordinates into counterclockwise angles.
                    double prevTouchDegree = -Math.atan2((prevP1.y - prevP2.y), (prevP1.x - prevP2.x));
                    double touchDistance = Math.sqrt(Math.pow((point.x - point2.x), 2) + Math.pow((point.y - point2.y), 2));

                    // Ratio of new to old finger spread: 100 px growing to 120 px gives 1.2. A
                    // zero previous spread yields infinity or NaN, and ratios of 2 or more count
                    // as jumps; both are skipped.
                    scale = touchDistance/prevTouchDistance;

                    if(Double.isInfinite(scale) == false && Double.isNaN(scale) == false && scale < 2)
                        shapeDrawer.scale(scale);

                    radian = -Math.atan2((point.y - point2.y), (point.x - point2.x));

                    if(Double.isInfinite(radian) == false && Double.isNaN(radian) == false && Double.isInfinite(prevTouchDegree) == false && Double.isNaN(prevTouchDegree) == false)
                    {
                        // The ±50° window drops atan2 wraparound jumps: an old angle of 3.1 rad
                        // and a new one of -3.1 rad give 6.2 rad, so that move applies no
                        // rotation.
                        angle = -(radian - prevTouchDegree);

                        if(angle < Math.toRadians(50) && angle > Math.toRadians(-50)) {
                            shapeDrawer.rotate(angle);
                        }
                    }

                    // Stored after each two-finger move, so every step applies only incremental
                    // scale and rotation.
                    prevP1 = point;
                    prevP2 = point2;

                } else if (1 == touchesCount) {

                    AGPointF point = new AGPointF(event.getX(0), event.getY(0));

                    // prev값이 없을 때 첫 좌표를 넣어준다.
                    if (isDoubleTouched || prevP1 == null) {
                        prevP1 = point;
                        isDoubleTouched = false;

                    }

                    // 패치 터치이면 shape 전체가 움직인다.
                    if (isPatchTouched) {

                        // x, y 값만큼 이동
                        int x = (int) (point.x - prevP1.x);
                        int y = (int) (point.y - prevP1.y);
                        // Deltas are truncated to int, so the fractional part of each step is
                        // discarded.
                        shapeDrawer.moveXY(x, y);

                    } else {

                        int prevDegreeIndex = -1;
                        // 4 means no corner is being dragged; the loop takes the first flagged
                        // index.
                        int touchedPointIndex = 4;

                        // Point를 이동시킨다. Point Index를 검사하여 prevDegee Index를 계산한다.
                        for (int i=0; i < 4; i++) {

                            if (touchFlag[i] == true) {
                                touchedPointIndex = i;
                                break;
                            }

                        }

                        // prevDegeeIndex 설정
                        switch (touchedPointIndex)
                        {
                            // 0 Point Index와 연결된 prevDegreeIndex는 2이다.
                            case 0:
                                prevDegreeIndex = 2;
                                break;
                            case 1:
                                prevDegreeIndex = 3;
                                break;
                            case 2:
                                prevDegreeIndex = 0;
                                break;
                            case 3:
                                prevDegreeIndex = 1;
                                break;
                        }

                        // point 이동과 회전
                        if (touchedPointIndex < 4)
                        {

                            // 이동
                            shapeDrawer.movePoint(touchedPointIndex, point);

                            // 회전
                            shapeDrawer.lockPrevDegree(prevDegreeIndex, point);
                        }

                        // 터치된 점이 없을 경우 shape 전체를 이동
                        if (touchedPointIndex == 4) {
                            // Dragging the body moves the shape and cancels auto-hide; a
                            // control-point drag is handled by the branch below instead.
                            if (!isControlPointTouched) {
                                int x = (int) (point.x - prevP1.x);
                                int y = (int) (point.y - prevP1.y);

                                shapeDrawer.moveXY(x, y);
                                hideTimer = false;
                            }
                        }

                        // Control Point를 눌렀을 경우, 중심을 기준으로 scale과 회전을 구함.
                        if (isControlPointTouched) {

                            AGPointF points[] = shapeDrawer.points;
                            AGPointF center = new AGPointF((points[0].x + points[2].x) / 2, (points[0].y + points[2].y) / 2);

                            // Scale is the change in distance from the shape center: a
                            // previousRadius of 100 and a radius of 110 give 1.1.
                            double previousRadius = Math.sqrt(Math.pow((center.x - prevP1.x), 2) + Math.pow((center.y - prevP1.y), 2));
                            double radius = Math.sqrt(Math.pow((center.x - point.x), 2) + Math.pow((center.y - point.y), 2));;

                            scale = radius/ previousRadius;

                            // Both radii must exceed 15 px, since near the center small finger
                            // moves produce large ratios and unstable angles.
                            if(previousRadius > 15 && radius > 15) {

                                if (Double.isInfinite(scale) == false && Double.isNaN(scale) == false && scale < 2) {
                                    shapeDrawer.scale(scale);

                                }

                                double degree = AGPointF.getDegreeBetween(center, prevP1);
                                double nextDegree = AGPointF.getDegreeBetween(center, point);

                                if (Double.isInfinite(nextDegree) == false && Double.isNaN(nextDegree) == false && Double.isInfinite(degree) == false && Double.isNaN(degree) == false) {
                                    // Rotation is the change in the finger's angle around the
                                    // center, kept within ±50° as in the pinch case.
                                    angle = nextDegree - degree;

                                    if (angle < Math.toRadians(50) && angle > Math.toRadians(-50)) {
                                        shapeDrawer.rotate(angle);
                                    }

                                }

                            }

                        }

                    }

                    // Updated after each one-finger move so the next delta is relative to this
                    // event.
                    prevP1 = point;
                }

                refreshViews();
                // On successive moves flag steps 0, 1, 2, 3 and then back to 0.
                if (flag > 2) {
                    flag = 0;
                } else {

                    flag++;
                }
                break;

            // Here touchesCount is reduced by the event's pointer count and hideTimer is armed,
            // before the remaining count picks the branch.
            case MotionEvent.ACTION_UP:

                // 남은 터치 수 계산
                touchesCount -= event.getPointerCount();

                // AutoHide Timer를 시작한다.
                hideTimer = true;

                // 터치가 끝나면 모든 점들의 드래그 설정 변수를 FALSE로 초기화시켜서 아무 점들도 동작하지 않게한다.
                if (0 == touchesCount)
                {

                    // Last finger up: the handle flags and the patch and control-point modes
                    // reset, so the next down hit-tests afresh; then the hide timer restarts.
                    for (int i=0; i < 4; i++)
                        touchFlag[i] = false;

                    // 패치, 컨트롤 터치 정보를 지워준다.
                    isPatchTouched = false;
                    isControlPointTouched = false;

                    // AutoHide 타이머를 초기화 시킨뒤 다시 동작.
                    this.setHideTimer();

                    this.refreshViews();
                } else if (1 == touchesCount) {

                    // Bumping the counter voids every hide task scheduled before it, since those
                    // captured the old value; only the task below can still fire.
                    touchesBeganTotalCount++;
                    final int TBT = touchesBeganTotalCount;

                    AppThread.runAsync(new Runnable() {

                        public void run() {
                            if (TBT == touchesBeganTotalCount && hideTimer) {
                                hideShape();
                                refreshViews();
                            }
                        }

                    },1.0f);

                }
                break;
        }

        // 델리게이트가 있는 경우,
        if (delegate != null) {
            // Compared without masking, so only a plain ACTION_UP reports touch-up. Every other
            // action that got this far, including moves and pointer downs, reports touch-down.
            if(event.getAction() == MotionEvent.ACTION_UP) {
                delegate.onShapeLayoutTouchUpEvent(this);

            } else {
                delegate.onShapeLayoutTouchDownEvent(this);

            }

        }

        return true;

    }

    public void refreshViews() {
        // Invalidating triggers ShapeDrawerView.onDraw, which for an ellipse drawer also queues a
        // background render.
        shapeDrawView.invalidate();

    }

    public void release() {
        // Calls release on the current drawer, so shapeDrawer must not be null here.
        shapeDrawer.release();
    }

    public void removeAnimation()
    {
        if (fadeOut != null)
        {
            // pause keeps an animator at its current value instead of jumping to its end.
            fadeOut.pause();

        }
        if (fadeIn != null)
        {
            fadeIn.pause();

        }
    }

    public void setChangeDistance(float distance)
    {
        if (shapeDrawer != null)
        {
            // distance multiplies maximumDistance in getControlPoint, moving the control handle
            // along its ray. The view is redrawn even when there is no drawer.
            shapeDrawer.distance = distance;

        }

        this.refreshViews();
    }

    public void setDelegate(EventDelegate delegate) {
        this.delegate = delegate;

    }

    public void setHideTimer() {
        // If a timer is marked on, killHideTimer runs first and clears hideTimer when it was set.
        // The new task hides only if hideTimer is true when its delay ends.
        if (isTimerOn) {
            killHideTimer();
        }

        AppThread.runAsync(new Runnable() {

            public void run() {
                if (hideTimer) {
                    hideShape();
                }
            }

        }, 1.0f);

        isTimerOn = true;

    }

    public void showShapeWithAnimated(boolean animated, final Runnable runnable) {
        // Cancels any pending auto-hide before fading in, so the shape is not hidden right after
        // it appears.
        killHideTimer();

        if (animated) {

            // 애니메이션 실행
            GlobalAnimator.animateViews( 0.4f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs, List<Animator> animators) {

                    // Fades alpha to 1 with the same 0.4 duration argument that hiding uses.
                    vvhs.add(GlobalAnimator.getVVH(shapeDrawView, GlobalAnimator.getAlphaHolder(1.0f)));

                }
            }, runnable);

        } else {
            shapeDrawView.setAlpha(1.0f);

        }

    }

    public void startHideTimer() {
        // Arms the flag first, so the task scheduled below hides after its delay of 1 unless
        // something clears hideTimer meanwhile. Both branches schedule the same check and leave
        // isTimerOn true.
        hideTimer = true;

        if(!isTimerOn) {
            AppThread.runAsync(new Runnable() {

                @Override
                public void run() {
                    if (hideTimer) {
                        hideShape();
                    }

                }

            }, 1);

            isTimerOn = true;

        } else {
            isTimerOn = false;

            AppThread.runAsync(new Runnable() {

                @Override
                public void run() {
                    if(hideTimer)
                        hideShape();
                }

            }, 1);

            isTimerOn = true;

        }

    }

    /**
     * Notified after each handled touch: touch-up for ACTION_UP and touch-down for every other
     * action.
     */
    public interface EventDelegate {

        public void onShapeLayoutTouchDownEvent(ShapeLayout shapeDrawLayout);
        public void onShapeLayoutTouchUpEvent(ShapeLayout shapeDrawLayout);

    }

    public enum Type {
        BLUR,
        TEXTURE,
        NONE
    }

}
