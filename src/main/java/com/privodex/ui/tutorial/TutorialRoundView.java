/*
 * Draws a two-layer tutorial pointer, a background image with a foreground image stacked on top,
 * and animates both layers horizontally. The constructor sets each layer's size from the XML width
 * and height or from a default, and initDetails adds the two image views. onLayout places both
 * layers at the origin with those sizes. initDefaultPositionX shifts the layers to a start offset
 * at once, while startAnimation slides them back from that offset and fades them out in a loop
 * that restarts itself until cancelled.
 */
package com.privodex.ui.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;

import java.util.ArrayList;

public class TutorialRoundView extends ViewGroup {

    // Members
    // //////////////////////////////////////////////////////////////
    private ImageView mForegroundImageView;
    private ImageView mBackgroundImageView;

    /**
     * Default layer sizes used when no attributes are given: 56 converted by
     * GlobalResource.getPxInt. The three-argument constructor replaces both rectangles when the
     * view is inflated with attributes.
     */
    private Rect mForegroundRect = new Rect(0, 0, GlobalResource.getPxInt(56f), GlobalResource.getPxInt(56f));
    private Rect mBackgroundRect = new Rect(0, 0, GlobalResource.getPxInt(56f), GlobalResource.getPxInt(56f));

    /**
     * Holds the zero-duration positioning set from initDefaultPositionX, kept apart from the
     * looping set so that each can be cancelled on its own.
     */
    private AnimatorSet mInitializeAnimatorSet;
    private AnimatorSet mAnimatorSet;


    // Constructor
    // //////////////////////////////////////////////////////////////
    public TutorialRoundView(Context context) {
        this(context, null, 0);
    }

    public TutorialRoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TutorialRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {

            // 레이아웃 기본 세팅
            TypedArray layoutParams = context.obtainStyledAttributes(attrs, new int[] {
                    android.R.attr.layout_width,
                    android.R.attr.layout_height
            });

            // getLayoutDimension returns pixels for an explicit size, the MATCH_PARENT or
            // WRAP_CONTENT constant for those keywords, and WRAP_CONTENT when the attribute is
            // absent; the value goes into the rectangles unchanged.
            int layoutWidth = layoutParams.getLayoutDimension(0, LayoutParams.WRAP_CONTENT);
            int layoutHeight = layoutParams.getLayoutDimension(1, LayoutParams.WRAP_CONTENT);

            // The TypedArray is recycled here because both values are already copied into locals.
            layoutParams.recycle();

            // 백그라운드와 포그라운드 이미지 사이즈 설정
            mForegroundRect = new Rect(0, 0, layoutWidth, layoutHeight);
            mBackgroundRect = new Rect(0, 0, layoutWidth, layoutHeight);
        }

        // Every constructor path ends here, since the shorter constructors delegate to this one,
        // so both image views exist once construction finishes.
        initDetails();
    }


    // Init
    // //////////////////////////////////////////////////////////////
    private void initDetails() {

        // 백그라운드 이미지뷰 초기화
        ViewGroup.LayoutParams backLayoutParams = new ViewGroup.LayoutParams(getDefaultBackgroundRect().width(), getDefaultBackgroundRect().height());
        mBackgroundImageView = new ImageView(getContext());
        mBackgroundImageView.setLayoutParams(backLayoutParams);
        mBackgroundImageView.setImageDrawable(GlobalResource.getDrawable("tutorial_pointer_out"));
        // The background is added first because ViewGroup draws children in the order they were
        // added, which leaves the foreground on top.
        addView(mBackgroundImageView);

        // 포그라운드 이미지뷰 초기화
        ViewGroup.LayoutParams foreLayoutParams = new ViewGroup.LayoutParams(getDefaultForeGroundRect().width(), getDefaultForeGroundRect().height());
        mForegroundImageView = new ImageView(getContext());
        mForegroundImageView.setLayoutParams(foreLayoutParams);
        mForegroundImageView.setImageDrawable(GlobalResource.getDrawable("tutorial_pointer_in"));
        addView(mForegroundImageView);
    }
    

    /**
     * Cancelling before removing listeners lets the looping listener see the cancel and skip its
     * restart. Afterwards the view holds no image or animator references.
     */
    public void destroy() {

        // 참조 해제
        mBackgroundImageView = null;
        mForegroundImageView = null;

        // 이닛 애니메이션 및 참조 해제
        if(mInitializeAnimatorSet != null) {
            mInitializeAnimatorSet.cancel();;
            mInitializeAnimatorSet.removeAllListeners();
            mInitializeAnimatorSet = null;
        }

        // 애니메이션 및 참조 해제
        if(mAnimatorSet != null) {
            mAnimatorSet.cancel();;
            mAnimatorSet.removeAllListeners();
            mAnimatorSet = null;
        }
    }
    

    // Override
    // //////////////////////////////////////////////////////////////
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the default measuring runs and the children are not measured here; onLayout sizes
        // them directly from the stored rectangles.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(mBackgroundImageView != null) {
            // Both layers are anchored at the top-left corner and take only the width and height
            // of their rectangles. The foreground rectangle's left is applied instead as
            // translationX by the animation methods.
            mBackgroundImageView.layout(0, 0, getDefaultBackgroundRect().width(), getDefaultBackgroundRect().height());
        }

        if(mForegroundImageView != null) {
            mForegroundImageView.layout(0, 0, getDefaultForeGroundRect().width(), getDefaultForeGroundRect().height());
        }
    }


    // Getter & Setter
    // //////////////////////////////////////////////////////////////
    protected Rect getDefaultBackgroundRect() {
        return mBackgroundRect;
    }
    protected Rect getDefaultForeGroundRect() {
        return mForegroundRect;
    }

    /**
     * Calling requestLayout makes onLayout re-place the layer with the new size. The LayoutParams
     * created in initDetails keep their original size.
     */
    public void setBackgroundRect(Rect rect) {
        mBackgroundRect = rect;
        requestLayout();
    }
    public void setForegroundRect(Rect rect) {
        mForegroundRect = rect;
        requestLayout();
    }


    // Utils
    // //////////////////////////////////////////////////////////////
    public void initDefaultPositionX(float deltaX) {
        // A still-pending positioning set is cancelled so that two sets do not compete over
        // translationX.
        if (mInitializeAnimatorSet != null)
            mInitializeAnimatorSet.cancel();
        mInitializeAnimatorSet = new AnimatorSet();

        // object animator
        ArrayList<Animator> animatorList = new ArrayList<Animator>();

        Animator firstX = GlobalAnimator.getObjectAnimator(
                mBackgroundImageView,
                new PropertyValuesHolder[] { GlobalAnimator.getTranslationXHolder(deltaX) });
        // A zero duration applies the offset as soon as the set runs, with no visible motion.
        firstX.setDuration(0);

        Animator secondX = GlobalAnimator.getObjectAnimator(
                mForegroundImageView,
                new PropertyValuesHolder[] { GlobalAnimator.getTranslationXHolder(deltaX + getDefaultForeGroundRect().left) });
        secondX.setDuration(0);

        // animatorSet
        animatorList.add(firstX);
        animatorList.add(secondX);

        mInitializeAnimatorSet.playTogether(animatorList);
        mInitializeAnimatorSet.start();
    }


    /**
     * In each cycle the layers slide back over 1100 ms while both fade to alpha 0 over 1300 ms,
     * all with Sine ease-in-out. A cycle therefore lasts 1300 ms after its 200 ms delay.
     */
    public void startAnimation(float deltaX) {
        if (mAnimatorSet != null) {
            // The old set is cancelled before its listeners are removed, so its own listener
            // records the cancel and does not start that set again.
            mAnimatorSet.cancel();
            mAnimatorSet.removeAllListeners();
        }
        mAnimatorSet = new AnimatorSet();

        // Animation type
        GlobalAnimator.Interpolator.EaseType easeType = GlobalAnimator.Interpolator.EaseType.EaseInOut;
        GlobalAnimator.Interpolator.CurveType curveType = GlobalAnimator.Interpolator.CurveType.Sine;

        // object animator
        ArrayList<Animator> animatorList = new ArrayList<Animator>();

        Animator backgroundAlphaAnimator = GlobalAnimator.getObjectAnimator(mBackgroundImageView, new PropertyValuesHolder[] { GlobalAnimator.getAlphaHolder(0) });
        backgroundAlphaAnimator.setDuration(1300);
        backgroundAlphaAnimator = GlobalAnimator.setAnimatorInterpolator(backgroundAlphaAnimator, easeType, curveType);

        Animator foregroundAlphaAnimator = GlobalAnimator.getObjectAnimator(mForegroundImageView, new PropertyValuesHolder[] { GlobalAnimator.getAlphaHolder(0) });
        foregroundAlphaAnimator.setDuration(1300);
        foregroundAlphaAnimator = GlobalAnimator.setAnimatorInterpolator(foregroundAlphaAnimator, easeType, curveType);

        Animator backgroundX = GlobalAnimator.getObjectAnimator(mBackgroundImageView, new PropertyValuesHolder[] { GlobalAnimator.getTranslationXHolder(deltaX, 0) });
        backgroundX.setDuration(1100);
        backgroundX = GlobalAnimator.setAnimatorInterpolator(backgroundX, easeType, curveType);

        // With deltaX 100 and a left of 10, the foreground runs from 110 to 10 while the
        // background runs from 100 to 0, keeping the same gap between them.
        Animator foregroundX = GlobalAnimator.getObjectAnimator(mForegroundImageView, new PropertyValuesHolder[] { GlobalAnimator.getTranslationXHolder(deltaX + getDefaultForeGroundRect().left, getDefaultForeGroundRect().left) });
        foregroundX.setDuration(1100);
        foregroundX = GlobalAnimator.setAnimatorInterpolator(foregroundX, easeType, curveType);

        // animatorSet
        animatorList.add(backgroundAlphaAnimator); // 알파 -> 0
        animatorList.add(backgroundX);             // x:   start -> 0
        animatorList.add(foregroundAlphaAnimator); // 알파 -> 0
        animatorList.add(foregroundX);             // x:   start -> initX

        mAnimatorSet.playTogether(animatorList);

        mAnimatorSet.addListener(new AnimatorListenerAdapter() {

            // 반복 체크를 위해 cancel가 적용이 되었는지 체크하기 위한 변수
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // Android reports onAnimationCancel before onAnimationEnd, so this flag is already
                // set when onAnimationEnd checks it.
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting from the end callback creates the loop, and each new start clears the
                // flag again in onAnimationStart.
                if (!mCanceled)
                    animation.start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                mCanceled = false;
            }
        });

        // delay 적용 후 시작
        mAnimatorSet.setStartDelay(200);
        // The 200 ms start delay also applies to every restart from the listener, which leaves a
        // pause between cycles.
        mAnimatorSet.start();
    }


    /**
     * Needs startAnimation to have created mAnimatorSet. Rewinding the play time to 0 before start
     * makes the cycle begin from its first frame.
     */
    public void restartAnimation() {
        mAnimatorSet.setCurrentPlayTime(0);
        mAnimatorSet.start();
    }

}
