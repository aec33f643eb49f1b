/*
 * Draws an autofocus indicator: a square view, centred in a RelativeLayout parent, that paints one
 * or two drawables at its centre and runs a scale-and-fade animation each time focus starts.
 * startAnimating shows the view, plays the animation and records the start time. stopAnimating and
 * removeAnimating cancel the animation and hide the view. isAnimating and passStopAnimatingTime
 * are the state these calls share, and the fade-out listener clears isAnimating when the animation
 * ends. initViewSize must run before initView, because the layout size comes from the lengths it
 * sets.
 */
package com.privodex.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.geometry.PointF;
import com.privodex.GlobalAnimator;
import com.privodex.global.GlobalResource;

public class GLCaptureAutoFocusView extends View {

    private static final String TAG = "AutoFocusView";

    /**
     * onDraw draws both centred, each at its own bounds; focusAreaDrawable is painted over
     * focusDrawable when it is set.
     */
    public Drawable focusDrawable;
    public Drawable focusAreaDrawable;

    /**
     * Pixel side lengths filled by initViewSize. Until then both are 0, which would give initView
     * a 0x0 layout.
     */
    protected int autoFocusLength;
    protected int focusLength;

    public boolean isAnimating = false;
    /**
     * Time in ms when the current animation began. stopAnimating resets it to 0, so
     * removeAnimating then passes its check.
     */
    protected long passStopAnimatingTime;
    protected AnimatorSet animatorSet;

    public boolean locked = false;

    public GLCaptureAutoFocusView(Context context) {
        super(context);

        // 뷰 크기 설정
        initViewSize();

        // 초기화
        initView();
    }

    /**
     * Centres the drawable by its bounds, not by the view size, using integer halves. For example,
     * a 128px view with 70px bounds translates by 128/2 - 70/2 = 29px on each axis. save and
     * restore keep the translation from carrying over to the next drawable.
     */
    protected void drawFocusResource(Drawable drawable, Canvas canvas) {
        if (drawable == null || canvas == null) {
            return;
        }

        canvas.save();
        Rect curRect = drawable.getBounds();
        canvas.translate(getWidth() / 2 - curRect.width() / 2, getHeight() / 2 - curRect.height() / 2);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Centre in parent coordinates; getX and getY include any translation.
     */
    public PointF getCenter() {
        return new PointF(getX() + getWidth() / 2, getY() + getHeight() / 2);
    }

    protected void initView() {
        // 뷰 크기 설정
        int viewSize = Math.max(focusLength, autoFocusLength);

        // 레이아웃 설정
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewSize, viewSize);
        // Keeps the view centred in its parent until setViewPosition moves it with setX and setY.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(layoutParams);

        // 포커스 리소스 초기
        focusDrawable = GlobalResource.getDrawable("camera_autofocus");
        // Bounds are an autoFocusLength square, so this drawable fills the view whenever
        // autoFocusLength is the larger length.
        focusDrawable.setBounds(0, 0, autoFocusLength, autoFocusLength);
    }

    protected void initViewSize() {
        autoFocusLength = GlobalResource.getPxInt(128);
        focusLength = GlobalResource.getPxInt(70);
    }

    public boolean isAnimation() {
        return isAnimating;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (focusDrawable != null) {
            drawFocusResource(focusDrawable, canvas);
        }

        if (focusAreaDrawable != null) {
            drawFocusResource(focusAreaDrawable, canvas);
        }
    }

    public void removeAllAnimations() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet.removeAllListeners();
        }
    }

    /**
     * Returns true and hides the view once the clock is past passStopAnimatingTime. Because that
     * value is the start time, this holds one millisecond after startAnimating, and it also holds
     * after stopAnimating has reset the value to 0.
     */
    public boolean removeAnimating() {
        boolean result = false;

        // 현재 시간과 종료를 하려는 시간 비교하여 작은 경우만 처리
        if (System.currentTimeMillis() > passStopAnimatingTime) {
            result = true;

            // 애니메이션 해제
            removeAllAnimations();
            isAnimating = false;

            // 뷰 숨김
            setVisibility(INVISIBLE);
        }

        return result;
    }

    /**
     * Places the view so its centre lands on the point. Width and height are 0 before the first
     * layout, so in that case the point becomes the top-left corner.
     */
    public void setViewPosition(float x, float y) {
        setX(x - (getWidth() / 2));
        setY(y - (getHeight() / 2));
    }

    public void setViewPosition(android.graphics.PointF point) {
        setX(point.x - (getWidth() / 2));
        setY(point.y - (getHeight() / 2));
    }

    public void startAnimating() {
        // Cancels any running set and hides the view first, so repeated calls restart cleanly
        // instead of stacking animators.
        stopAnimating();

        // A disabled view stays hidden after the stop above.
        if (isEnabled()) {
            // 이징 설정
            GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseIn);

            // 홀더 설정
            PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.4f, 1.0f);
            PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.4f, 1.0f);

            // 애니메이션 설정
            // 애니메이션 설정 - 포커스 진입
            Animator scaleEnterAnimator = GlobalAnimator.getObjectAnimator(this, new PropertyValuesHolder[]{pvhScaleX, pvhScaleY});
            scaleEnterAnimator.setDuration(200);

            // 애니메이션 설정 - 포커스 홀드
            ObjectAnimator fadeHoldAnimator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, 1.0f, 0.6f);
            // REVERSE with 3 repeats gives four 500ms passes, 1.0 to 0.6 to 1.0 to 0.6 to 1.0, so
            // the hold lasts 2000ms.
            fadeHoldAnimator.setRepeatMode(ValueAnimator.REVERSE);
            fadeHoldAnimator.setRepeatCount(3);
            fadeHoldAnimator.setDuration(500);

            // 애니메이션 설정 - 포커스 종료
            Animator fadeExitAnimator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, 0.6f, 0.0f);
            fadeExitAnimator.setDuration(300);
            // When the fade-out finishes, this clears the flag and hides the view, matching the
            // state stopAnimating leaves.
            fadeExitAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // 애니메이션 해제
                    isAnimating = false;

                    // 뷰 숨김
                    setVisibility(INVISIBLE);
                }
            });

            // 뷰 보임
            setVisibility(VISIBLE);

            // 포커스 애니메이션 설정
            animatorSet = new AnimatorSet();
            // The 200ms scale-in runs alongside the hold, and the 300ms fade-out starts when the
            // hold ends, about 2300ms in total.
            animatorSet
                    .play(fadeHoldAnimator)
                    .with(scaleEnterAnimator)
                    .before(fadeExitAnimator);

            // 애니메이션 시작
            animatorSet.start();

            // 애니메이션 체크
            isAnimating = true;

            // 포커스 진입 시 현재 시간 의미
            passStopAnimatingTime = System.currentTimeMillis();
        }
    }

    /**
     * Unlike removeAnimating, this cancels the animation, clears the flag and hides the view
     * without any time check.
     */
    public void stopAnimating() {
        // 종료를 하려는 시간 초기화
        passStopAnimatingTime = 0;

        // 애니메이션 해제
        removeAllAnimations();
        isAnimating = false;

        // 뷰 숨김
        setVisibility(INVISIBLE);
    }
}
