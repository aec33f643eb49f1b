/*
 * A full-size overlay panel that slides its content up from the bottom of a parent FrameLayout and
 * slides it back down to dismiss. The constructor calls init, which builds a ConstraintLayout base
 * holding a navigation bar at the top, an optional category strip below it and a content area
 * filling the rest. Each init step records its constraints in one shared ConstraintSet, which is
 * applied once at the end of the constructor. Subclasses customize it through the protected
 * default and hook methods. presentLayout must run before dismissLayout, because dismissal reads
 * the parent and size that presentLayout stores.
 */
package com.privodex.ui.content;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.button.Button;

import java.util.ArrayList;

/**
 * Measures and places only mBaseLayout; every visible part of the panel is a child of that base
 * layout, not of this view.
 */
public class ContentListLayout extends ViewGroup implements ContentNavigationBarLayout.OnButtonClickListener {

    protected ConstraintLayout mBaseLayout;
    /**
     * Shared by all init steps and keyed by view id; constraints recorded after the constructor's
     * applyTo take effect only if the set is applied to mBaseLayout again.
     */
    protected ConstraintSet mBaseConstrainSet = new ConstraintSet();

    /**
     * Stays null when defaultCategoryEnabled returns false, which is why setTestBackground checks
     * it before use.
     */
    protected FrameLayout mCategoryWrapLayout;
    protected FrameLayout mContentWrapLayout;

    protected ContentNavigationBarLayout mNavigationBarLayout;

    protected Button mToTopButton;

    /**
     * Set in presentLayout; the animated dismissLayout uses its height as the distance to slide
     * the base layout down.
     */
    protected AGSize mParentSize;
    /**
     * Non-null from presentLayout until the view is removed; clearing it afterwards lets a late
     * animation callback see that removal already happened.
     */
    protected ViewGroup mParentLayout;

    // =============================================================================================
    // MARK: - Default
    // =============================================================================================

    protected boolean defaultCategoryEnabled() {
        // A subclass returning false skips the category strip, and the content area is then
        // anchored directly under the navigation bar.
        return true;
    }

    protected int defaultTopMargin() {
        // Gap above the base layout; onMeasure subtracts it from the available height and onLayout
        // shifts the base layout down by it, so the two must agree.
        return GlobalResource.getPxInt(20f);
    }

    protected int defaultNavigationBarHeight() {
        return GlobalResource.getPxInt(42f);
    }

    protected int defaultCategoryWrapHeight() {
        return GlobalResource.getPxInt(50f);
    }

    /**
     * Both branches give zero px; initContentWrapLayout negates this value and uses it as the
     * content area's top margin.
     */
    protected int defaultCategoryWrapMarginTop() {
        if (defaultCategoryEnabled()) {
            return GlobalResource.getPxInt(0f);
        } else {
            return GlobalResource.getPxInt(0f);
        }
    }

    protected int defaultToTopButtonResourceId() {
        return GlobalResource.getId("drawable", "list_to_top");
    }

    protected int defaultButtonLength() {
        return GlobalResource.getPxInt(50f);
    }

    /**
     * Used only for the two top corners of the background drawable; 10dp at density 3 gives 30px.
     */
    protected float getCornerRadius() {
        return GlobalResource.getPxInt(10f);
    }


    // =============================================================================================
    // MARK: - Override Method
    // =============================================================================================

    protected String getTitleText() {
        return "";
    }

    protected int getBackgroundColor() {
        return Color.TRANSPARENT;
    }

    /**
     * Hook run when the to-top button is released inside its bounds; it does nothing here.
     */
    protected void scrollToTop() {

    }

    /**
     * Hook run by the animated dismissLayout just before the view is removed; the non-animated
     * path does not call it.
     */
    protected void destroy() {

    }


    // =============================================================================================
    // MARK: - Life Cycle
    // =============================================================================================

    public ContentListLayout(@NonNull Context context) {
        super(context);
        init(context);
        // Must come after init because mBaseLayout and every recorded constraint are created
        // there; this commits them to the base layout's children.
        mBaseConstrainSet.applyTo(mBaseLayout);
    }


    // =============================================================================================
    // MARK: - Design
    // =============================================================================================

    protected Drawable getBaseLayoutBackgroundDrawable() {
        GradientDrawable baseDrawable = new GradientDrawable();
        baseDrawable.setColor(getBackgroundColor());
        // GradientDrawable takes x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so the four radii round only the top corners and the zeros keep the bottom
        // square.
        baseDrawable.setCornerRadii(new float[] { getCornerRadius(),
                getCornerRadius(),
                getCornerRadius(),
                getCornerRadius(),
                0, 0, 0, 0});

        return baseDrawable;
    }

    /**
     * The flag is always forwarded to the navigation bar, but the solid debug colors here are set
     * only when enabling; disabling does not restore these views' backgrounds.
     */
    protected void setTestBackground(boolean testEnabled) {
        mNavigationBarLayout.setTestColorEnabled(testEnabled);
        if (!testEnabled) {
            return;
        }

        mBaseLayout.setBackgroundColor(Color.BLUE);

        mNavigationBarLayout.setBackgroundColor(Color.GRAY);

        if (mCategoryWrapLayout != null) {
            mCategoryWrapLayout.setBackgroundColor(Color.RED);
        }
        mContentWrapLayout.setBackgroundColor(Color.GREEN);
    }


    // =============================================================================================
    // MARK: - Init
    // =============================================================================================

    protected void init(Context context) {
        // The base layout must exist first because every later step adds to it, and the navigation
        // bar must precede the category and content areas since their top constraints reference
        // its id.
        initBaseLayout(context);

        initNavigationBarLayout(context);
        initBackgroundImageView(context);

        if (defaultCategoryEnabled()) {
            initCategoryWrapLayout(context);
        }
        initContentWrapLayout(context);

        // ignore touch outside layout
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch that reaches this view, so touches do not
                // fall through to views beneath the overlay.
                return true;
            }
        });
    }


    protected void initBackgroundImageView(Context context) {
    }


    protected void initBaseLayout(Context context) {
        mBaseLayout = new ConstraintLayout(context);
        // ConstraintSet addresses views by id, and the children connect to this id, so a generated
        // id is required before any connect call.
        mBaseLayout.setId(generateViewId());
        this.addView(mBaseLayout);
    }

    protected void initNavigationBarLayout(Context context) {
        mNavigationBarLayout = new ContentNavigationBarLayout(context);
        mNavigationBarLayout.setBackgroundColor(Color.TRANSPARENT);
        mNavigationBarLayout.setTitle(getTitleText());
        mNavigationBarLayout.setId(generateViewId());
        mNavigationBarLayout.setOnButtonClickListener(this);
        mBaseLayout.addView(mNavigationBarLayout);

        mBaseConstrainSet.connect(mNavigationBarLayout.getId(), ConstraintSet.START, mBaseLayout.getId(), ConstraintSet.START);
        mBaseConstrainSet.connect(mNavigationBarLayout.getId(), ConstraintSet.END, mBaseLayout.getId(), ConstraintSet.END);
        mBaseConstrainSet.connect(mNavigationBarLayout.getId(), ConstraintSet.TOP, mBaseLayout.getId(), ConstraintSet.TOP);
        // Pins the bar full width to the top of the base layout with a fixed height instead of a
        // measured one.
        mBaseConstrainSet.constrainHeight(mNavigationBarLayout.getId(), defaultNavigationBarHeight());
    }


    protected void initCategoryWrapLayout(Context context) {
        mCategoryWrapLayout = new FrameLayout(context);
        mCategoryWrapLayout.setId(generateViewId());
        mBaseLayout.addView(mCategoryWrapLayout);

        mBaseConstrainSet.connect(mCategoryWrapLayout.getId(), ConstraintSet.START, mBaseLayout.getId(), ConstraintSet.START);
        mBaseConstrainSet.connect(mCategoryWrapLayout.getId(), ConstraintSet.END, mBaseLayout.getId(), ConstraintSet.END);
        mBaseConstrainSet.connect(mCategoryWrapLayout.getId(), ConstraintSet.TOP, mNavigationBarLayout.getId(), ConstraintSet.BOTTOM);
        // The strip hangs below the navigation bar at a fixed 50dp height.
        mBaseConstrainSet.constrainHeight(mCategoryWrapLayout.getId(), defaultCategoryWrapHeight());
    }


    protected void initContentWrapLayout(Context context) {
        mContentWrapLayout = new FrameLayout(context);
        mContentWrapLayout.setId(generateViewId());
        mBaseLayout.addView(mContentWrapLayout);

        mBaseConstrainSet.connect(mContentWrapLayout.getId(), ConstraintSet.START, mBaseLayout.getId(), ConstraintSet.START);
        mBaseConstrainSet.connect(mContentWrapLayout.getId(), ConstraintSet.END, mBaseLayout.getId(), ConstraintSet.END);
        if (defaultCategoryEnabled()) {
            // The margin is the negated defaultCategoryWrapMarginTop, so a positive value pulls
            // the content up over the strip; with 10px the margin becomes -10 and the areas
            // overlap by 10px.
            mBaseConstrainSet.connect(mContentWrapLayout.getId(), ConstraintSet.TOP, mCategoryWrapLayout.getId(), ConstraintSet.BOTTOM, -defaultCategoryWrapMarginTop());
        } else {
            mBaseConstrainSet.connect(mContentWrapLayout.getId(), ConstraintSet.TOP, mNavigationBarLayout.getId(), ConstraintSet.BOTTOM, -defaultCategoryWrapMarginTop());
        }
        // Bottom is tied to the base layout, so the content area fills whatever height remains
        // below its top anchor.
        mBaseConstrainSet.connect(mContentWrapLayout.getId(), ConstraintSet.BOTTOM, mBaseLayout.getId(), ConstraintSet.BOTTOM);
    }


    /**
     * init never calls this; a subclass that wants the button calls it itself, and its constraints
     * take effect only once mBaseConstrainSet is applied after the call.
     */
    protected void initToTopButton(Context context) {
        mToTopButton = new Button(context);
        mToTopButton.setId(generateViewId());
        mToTopButton.setBackgroundResource(defaultToTopButtonResourceId());
        mToTopButton.setClickable(true);
        mToTopButton.setEnabled(true);
        mToTopButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                Rect rect = new Rect();
                // getLocalVisibleRect gives the view's visible area in its own coordinates, the
                // same space as event.getX and getY, so the contains checks below test whether the
                // finger is still over the button.
                v.getLocalVisibleRect(rect);

                if (action == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                    v.setPressed(true);

                } else if (action == MotionEvent.ACTION_MOVE) {
                    // Dragging off the button restores full opacity and clears pressed, and
                    // dragging back on dims it again.
                    if (rect.contains((int) event.getX(), (int) event.getY())) {
                        v.setAlpha(0.5f);
                        v.setPressed(true);
                    } else {
                        v.setAlpha(1.0f);
                        v.setPressed(false);
                    }

                } else if(action == MotionEvent.ACTION_UP) {
                    // Only a release inside the bounds runs scrollToTop; lifting outside just
                    // restores the normal look.
                    if (rect.contains((int) event.getX(), (int) event.getY())) {
                        scrollToTop();
                    }
                    v.setAlpha(1.0f);
                    v.setPressed(false);
                }

                // Consuming every event keeps the whole gesture, including MOVE and UP, routed to
                // this listener.
                return true;
            }
        });
        mBaseLayout.addView(mToTopButton);

        // Places a square button 14dp in from the bottom-right corner of the base layout.
        mBaseConstrainSet.connect(mToTopButton.getId(), ConstraintSet.END, mBaseLayout.getId(), ConstraintSet.END, GlobalResource.getPxInt(14f));
        mBaseConstrainSet.connect(mToTopButton.getId(), ConstraintSet.BOTTOM, mBaseLayout.getId(), ConstraintSet.BOTTOM, GlobalResource.getPxInt(14f));
        mBaseConstrainSet.constrainHeight(mToTopButton.getId(), defaultButtonLength());
        mBaseConstrainSet.constrainWidth(mToTopButton.getId(), defaultButtonLength());
    }


    // =============================================================================================
    // MARK: - Layout
    // =============================================================================================

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The l, t, r and b arguments are ignored; the base layout is placed at the left edge and
        // shifted down by defaultTopMargin, so with a 60px margin and a 940px measured height it
        // spans from 60 to 1000.
        mBaseLayout.layout(0, defaultTopMargin(), mBaseLayout.getMeasuredWidth(), mBaseLayout.getMeasuredHeight() + defaultTopMargin());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Lets the View default set this view's own measured size from the incoming specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Skips child measurement while either size is zero, such as before the parent has a size;
        // otherwise the base gets the exact width and the height minus the top margin, for example
        // 1000 - 60 = 940px.
        if (widthSize != 0 && heightSize != 0) {
            mBaseLayout.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize - defaultTopMargin(), MeasureSpec.EXACTLY));
        }
    }

    // =============================================================================================
    // MARK: - Animation
    // =============================================================================================

    public void presentLayout(FrameLayout parentLayout) {
        // The parent must already be laid out, since its current width and height are captured
        // here and a zero height would give this view a zero-height layout param.
        mParentLayout = parentLayout;
        mParentSize = new AGSize(parentLayout.getWidth(), parentLayout.getHeight());

        // The height is fixed to the parent's pixel height at this moment rather than
        // MATCH_PARENT, so later parent resizes are not followed.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mParentSize.height);
        this.setLayoutParams(layoutParams);

        parentLayout.addView(this);

        ArrayList<Animator> animators = new ArrayList<>();

        // Only the base layout moves: it starts translated down by the full parent height, out of
        // view below, and animates to zero over 280 ms.
        animators.add(GlobalAnimator.getObjectAnimator(mBaseLayout, GlobalAnimator.Property.TRANSLATION_Y, parentLayout.getHeight(), 0));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(280);
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    public void dismissLayout(boolean animating) {
        dismissLayout(animating, null);
    }

    /**
     * Both paths dereference mParentLayout and the animated path also reads mParentSize, so
     * presentLayout must have run first; completion runs only after the view has been removed.
     */
    public void dismissLayout(boolean animating, Runnable completion) {
        if (animating) {
            ArrayList<Animator> animators = new ArrayList<>();

            // Animates the base layout's translation toward the parent height saved in
            // presentLayout, sliding the panel back down out of view.
            animators.add(GlobalAnimator.getObjectAnimator(mBaseLayout, GlobalAnimator.Property.TRANSLATION_Y, mParentSize.height));

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(280);
            animatorSet.playTogether(animators);
            animatorSet.addListener(new GlobalAnimator.AnimationListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationCompleted(Animator animator) {
                    // If the view was already removed, return so that destroy and completion do
                    // not run a second time.
                    if (mParentLayout == null) {
                        return;
                    }
                    // destroy runs while the view is still attached, before removeView.
                    ContentListLayout.this.destroy();
                    mParentLayout.removeView(ContentListLayout.this);
                    mParentLayout = null;

                    if (completion != null) {
                        completion.run();
                    }
                }
            });
            animatorSet.start();

        } else {
            // The immediate path removes the view without calling destroy.
            mParentLayout.removeView(ContentListLayout.this);
            mParentLayout = null;

            if (completion != null) {
                completion.run();
            }
        }
    }


    // =============================================================================================
    // MARK: - Interface
    // =============================================================================================

    @Override
    public void onNavigationButtonClick(View view, ContentNavigationBarLayout.ButtonPosition position) {
        // Only the left button dismisses; a RIGHT event is ignored here.
        if (position == ContentNavigationBarLayout.ButtonPosition.LEFT) {
            dismissLayout(true);
        }
    }

    // =============================================================================================
    // MARK: - Interface
    // =============================================================================================

    public void setOnNavigationClickListener(ContentNavigationBarLayout.OnButtonClickListener listener) {
        // Replaces this layout as the bar's listener, so the left button no longer dismisses the
        // panel unless the new listener does so itself.
        if (mNavigationBarLayout != null) {
            mNavigationBarLayout.setOnButtonClickListener(listener);
        }

    }
}
