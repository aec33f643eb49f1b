/*
 * Builds a timeline trimmer cell out of nested layouts and keeps its trim state. A wrap
 * ConstraintLayout fills this frame and holds a base ConstraintLayout. Inside the base sit a
 * full-size edge (handle) view, an overlay layout inset by the handle width, and a content layout
 * inset by the handle width plus a transition margin. Item data such as track index and time range
 * is read from and written to the attached TimelineItem. cache() records the frame position and
 * time range before a trim. Several hooks return fixed defaults here (null drawables, zero margin,
 * fixed limits) and can be overridden.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPoint;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.trimmer.layout.TrimmerContentLayout;
import com.privodex.util.PositionUtil;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class TrimmerLayout extends RefFrameLayout {

    private static final String TAG = "TrimmerLayout";

    /**
     * Fills this frame and is placed by hand in onLayout at its measured size; its generated id
     * anchors every constraint of mBaseLayout.
     */
    protected ConstraintLayout mWrapLayout;

    /**
     * Stretched to all four edges of mWrapLayout; the edge, overlay and content views constrain
     * themselves against its id.
     */
    protected ConstraintLayout mBaseLayout;

    /**
     * Only read by showHideChildTitleContentLayout, which does nothing while this is null.
     */
    protected ViewGroup mTitleContentLayout;
    protected TrimmerContentLayout mContentLayout;
    protected TrimmerContentLayout mOverlayLayout;

    // Trimmer Handle View
    protected TrimmerEdgeView mEdgeView;

    // Cache
    protected AGRect mCacheRect; // Trimmer 시작 전 Rect 캐시 값.
    /**
     * Both cache fields are set by cache() and set to null by resetCache(); init starts mCacheRect
     * as an empty AGRect while mCacheTimeRange starts null.
     */
    protected TimeRange mCacheTimeRange; // Trimmer 시작 전 TimeRange 캐시 값.

    // Recognition
    protected boolean mPressedLeft;
    /**
     * The press and moving flags are only stored here: init clears them and outside code sets them
     * through the setters.
     */
    protected boolean mPressedRight;
    protected boolean mMoving;

    // Overlapped
    protected boolean mOverlapped;

    // Selection
    protected boolean mSelected;

    /**
     * Stored and returned only; nothing in this class reads it.
     */
    protected TimelineRuler mRuler;
    /**
     * Must be set before getTrackIndex, setTrackIndex, getTimeRange, setTimeRange, cache or
     * refreshItem, since they use it without a null check; getIdentifier alone tolerates null.
     */
    protected TimelineItem mItem;

    public TrimmerLayout(Context context) {
        super(context);
        // Without attributes the handle width falls back to the edge view's default.
        init(null, TrimmerEdgeView.defaultHandleWidth());
    }

    public TrimmerLayout(Context context, int handleWidth) {
        super(context);
        init(null, handleWidth);
    }

    public TrimmerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int handleWidth = TrimmerEdgeView.defaultHandleWidth();
        // A nonzero refStyle.width replaces the default handle width; either branch calls init
        // with null attributes.
        if (refStyle.width != 0) {
            handleWidth = refStyle.width;
            init(null, handleWidth);
        }
        else{
            init(null, handleWidth);
        }
    }

    public TrimmerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int handleWidth = TrimmerEdgeView.defaultHandleWidth();
        if (refStyle.width != 0) {
            handleWidth = refStyle.width;
            init(null, handleWidth);
        }
        else{
            init(null, handleWidth);
        }
    }

    /**
     * Order matters: the wrap layout must exist before the base layout constrains to its id, and
     * the edge view must exist before the overlay and content margins call getHandleWidth, which
     * reads mEdgeView.
     */
    protected void init(AttributeSet attrs, int handleWidth) {

        if (this.getId() == NO_ID) {
            this.setId(generateViewId());
        }

        initWrapLayout();

        // Base Layout
        initBaseLayout();

        // Trimmer Handle
        initEdgeView(handleWidth);

        // Selection Content Layout (Overlay)
        initOverlayLayout();

        // Content Layout
        initContentLayout();

        // Handle 을 가장 위로
        mEdgeView.bringToFront();

        // Layout Clip 활성화
        this.setClipChildren(true);

        // Cache Rect
        mCacheRect = new AGRect();
        // Hides the edge view (INVISIBLE), so a new trimmer shows no handles until selected;
        // mEdgeView already exists at this point.
        setSelected(false);

        // Recognition
        mPressedLeft = false;
        mPressedRight = false;
        mMoving = false;

        // Overlapped
        mOverlapped = false;
    }

    /**
     * A newly created ConstraintLayout has no id, so one is always generated; mBaseLayout needs it
     * for its constraints.
     */
    protected void initWrapLayout() {
        mWrapLayout = new ConstraintLayout(getContext());
        if (mWrapLayout.getId() == View.NO_ID) {
            mWrapLayout.setId(View.generateViewId());
        }
        LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWrapLayout.setLayoutParams(params);
        this.addView(mWrapLayout);
    }

    protected void initBaseLayout() {
        mBaseLayout = new ConstraintLayout(getContext());
        mBaseLayout.setId(View.generateViewId());
        // MATCH_CONSTRAINT with start, end, top and bottom constraints makes the base layout fill
        // the wrap layout.
        ConstraintLayout.LayoutParams layoutParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.startToStart = mWrapLayout.getId();
        layoutParams.endToEnd = mWrapLayout.getId();
        layoutParams.topToTop = mWrapLayout.getId();
        layoutParams.bottomToBottom = mWrapLayout.getId();
        mBaseLayout.setLayoutParams(layoutParams);
        mWrapLayout.addView(mBaseLayout);
    }

    protected void initContentLayout() {
        mContentLayout = getTrimmerContentLayout();
        if (mContentLayout.getId() == View.NO_ID) {
            mContentLayout.setId(View.generateViewId());
        }
        mBaseLayout.addView(mContentLayout);

        // The content sits between the handles. Example: handle width 20 and transition margin 0
        // give a 20 px inset on each side; a subclass returning a margin of 10 gives 30 px.
        int margin = getHandleWidth() + getContentLayoutTransitionMargin();
        ConstraintLayout.LayoutParams layoutParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.leftToLeft = mBaseLayout.getId();
        layoutParams.leftMargin = margin;
        layoutParams.rightToRight = mBaseLayout.getId();
        layoutParams.rightMargin = margin;
        layoutParams.topToTop = mBaseLayout.getId();
        layoutParams.bottomToBottom = mBaseLayout.getId();
        mContentLayout.setLayoutParams(layoutParams);
    }

    protected void initEdgeView(int handleWidth) {
        Drawable handleLeftDrawable = getHandleLeftDrawable();
        Drawable handleRightDrawable = getHandleRightDrawable();
        // Custom drawables are used only when both are non-null; this class returns null for both,
        // so the plain constructor is used unless a subclass overrides the getters.
        if (handleLeftDrawable != null && handleRightDrawable != null) {
            mEdgeView = new TrimmerEdgeView(getContext(), handleWidth, handleLeftDrawable, handleRightDrawable);
        }
        else {
            mEdgeView = new TrimmerEdgeView(getContext(), handleWidth);
        }

        if (mEdgeView.getId() == View.NO_ID) {
            mEdgeView.setId(View.generateViewId());
        }
        mBaseLayout.addView(mEdgeView);

        // Unlike the overlay and content, the edge view spans the whole base layout with no
        // margins.
        ConstraintLayout.LayoutParams layoutParams = new Constraints.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.startToStart = mBaseLayout.getId();
        layoutParams.endToEnd = mBaseLayout.getId();
        layoutParams.topToTop = mBaseLayout.getId();
        layoutParams.bottomToBottom = mBaseLayout.getId();
        mEdgeView.setLayoutParams(layoutParams);
    }

    protected void initOverlayLayout() {
        mOverlayLayout = getTrimmerOverlayLayout();
        if (mOverlayLayout.getId() == View.NO_ID) {
            mOverlayLayout.setId(View.generateViewId());
        }
        mBaseLayout.addView(mOverlayLayout);

        int handleWidth = getHandleWidth();
        // Parameters come from the overridable getOverlayLayoutParams, then the constraints and
        // margins here overwrite theirs. The inset is only the handle width, without the
        // transition margin.
        ConstraintLayout.LayoutParams layoutParams = getOverlayLayoutParams();
        layoutParams.leftToLeft = mBaseLayout.getId();
        layoutParams.leftMargin = handleWidth;
        layoutParams.rightToRight = mBaseLayout.getId();
        layoutParams.rightMargin = handleWidth;
        layoutParams.topToTop = mBaseLayout.getId();
        layoutParams.bottomToBottom = mBaseLayout.getId();
        mOverlayLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
    }

    public boolean isMoving() {
        return mMoving;
    }

    public boolean isPressedLeft() {
        return mPressedLeft;
    }

    public boolean isPressedRight() {
        return mPressedRight;
    }

    public void setMoving(boolean isMoving) {
        mMoving = isMoving;
    }

    public void setPressedLeft(boolean isPressed) {
        mPressedLeft = isPressed;
    }

    public void setPressedRight(boolean isPressed) {
        mPressedRight = isPressed;
    }

    public AGRect getLeftEdgeRect() {
        return getLeftEdgeRect(1.0f);
    }
    /**
     * Takes the left handle rect in the edge view's local coordinates and passes it through
     * getScaledEdgeRect.
     */
    public AGRect getLeftEdgeRect(float scale) {
        AGRect rect = mEdgeView.getLeftEdgeLocalRect();
        return getScaledEdgeRect(scale, rect);
    }

    public AGRect getRightEdgeRect() {
        return getRightEdgeRect(1.0f);
    }
    public AGRect getRightEdgeRect(float scale) {
        AGRect rect = mEdgeView.getRightEdgeLocalRect();
        return getScaledEdgeRect(scale, rect);
    }

    public TimelineItem getItem() {
        return mItem;
    }

    public void setItem(TimelineItem item) {
        mItem = item;
    }

    public TimelineRuler getRuler() {
        return mRuler;
    }

    public void setRuler(TimelineRuler ruler) {
        mRuler = ruler;
    }

    /**
     * At exactly 1.0 the edge view's rect is returned unchanged. Otherwise width and height are
     * scaled, truncated to int and re-centred on the original center. Example: center (20,20),
     * width 20, height 40, scale 1.5 gives a 30x60 rect starting at (5,-10).
     */
    public AGRect getScaledEdgeRect(float scale, AGRect originRect) {
        if (scale == 1.0f) {
            return originRect;
        }
        else{
            AGPoint center = originRect.center();
            int width = (int) (originRect.width() * scale);
            int height = (int) (originRect.height() * scale);
            AGRect rect = new AGRect(center.x - width / 2, center.y - height / 2, width, height);

            return rect;
        }
    }

    /**
     * Both scaled getters pass scale 1.0, so they return the same rect as getLeftEdgeRect() and
     * getRightEdgeRect().
     */
    public AGRect getScaledLeftEdgeRect() {
        AGRect rect = getLeftEdgeRect(1.0f);
        return rect;
    }

    public AGRect getScaledRightEdgeRect() {
        AGRect rect = getRightEdgeRect(1.0f);
        return rect;
    }

    /**
     * Width without both handles. Example: a 300 px trimmer with 20 px handles gives 260.
     */
    public float getNaturalWidth() {
        return getWidth() - getHandleWidth() * 2;
    }

    /**
     * Uses getLeft and getTop, so the rect is in the parent's coordinates, narrowed by one handle
     * width on each side.
     */
    public AGRect getNaturalRect() {
        return new AGRect(getLeft() + getHandleWidth(), getTop(), getWidth() - getHandleWidth() * 2,  getHeight());
    }

    /**
     * Same narrowing as getNaturalRect, but starting from the window-space rect that PositionUtil
     * reports for this view.
     */
    public AGRect getNaturalRectInWindow() {
        AGRect rect = new AGRect(PositionUtil.getRectInWindow(this));
        int left = rect.left() + getHandleWidth();
        int right = rect.right() - getHandleWidth();
        rect = new AGRect(left, rect.top(), right - left, rect.height());
        return rect;
    }

    public void refreshEdgeView() {
        mEdgeView.invalidate();
    }

    public boolean isEnableEdgeHandle() {
        return mEdgeView.isEnableEdgeHandle();
    }

    public int getHandleWidth() {
        return mEdgeView.getHandleWidth();
    }

    public int getTrackIndex() {
        return mItem.getTrackIndex();
    }
    public void setTrackIndex(int trackIndex) {
        mItem.setTrackIndex(trackIndex);
    }

    public TimeRange getTimeRange() {
        return mItem.getTimeRange();
    }
    public void setTimeRange(TimeRange timeRange) {
        mItem.setTimeRange(timeRange);
    }

    /**
     * -1 is returned when no item is attached.
     */
    public int getIdentifier() {
        if (mItem != null) {
            return mItem.getIdentifier();
        }
        return -1;
    }
    public AGRect getCacheRect() {
        return mCacheRect;
    }
    public TimeRange getCacheTimeRange() {
        return mCacheTimeRange;
    }

    /**
     * Casts the layout params to FrameLayout.LayoutParams, so the parent must supply that type or
     * this throws ClassCastException. The position is read from the left and top margins, and the
     * time range is rebuilt from the item's current range.
     */
    public void cache() {
        FrameLayout.LayoutParams layoutParams = (LayoutParams) this.getLayoutParams();
        mCacheRect = new AGRect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.width, layoutParams.height);
        mCacheTimeRange = new TimeRange(mItem.getTimeRange());
    }

    public void resetCache() {
        mCacheRect = null;
        mCacheTimeRange = null;
    }

    public void setBorderLength(int length) {
        mEdgeView.setBoxLineWidth(length);
    }

    public void addContentLayout(ViewGroup view, boolean withTransitionMargin) {
        // With withTransitionMargin the view is shifted by getContentLayoutTransitionMargin, which
        // is 0 unless overridden.
        LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (withTransitionMargin) {
            layoutParams.setMarginStart(getContentLayoutTransitionMargin());
        }
        view.setLayoutParams(layoutParams);
        mContentLayout.addContentLayout(view);
    }

    public void removeContentLayout() {
        mContentLayout.removeContentLayout();
    }

    public void addOverlayLayout(ViewGroup view) {
        LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        mOverlayLayout.addOverlayLayout(view);
    }

    public void removeOverlayLayout() {
        mOverlayLayout.removeOverlayLayout();
    }

    public void showHideContentLayout(boolean isShow) {
        mContentLayout.showHideContentLayout(isShow);
    }

    public void showHideChildTitleContentLayout(boolean isShow) {
        if (mTitleContentLayout != null) {
            if (isShow) {
                // Showing fades the title to alpha 1.0 with duration 0.3 passed to GlobalAnimator;
                // hiding fades it to 0.0 with the shorter 0.1.
                GlobalAnimator.animateView(mTitleContentLayout, 0.3f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> animatorList) {
                        animatorList.add(GlobalAnimator.getAlphaHolder(1.0f));
                    }
                });
            }
            else{
                GlobalAnimator.animateView(mTitleContentLayout, 0.1f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> animatorList) {
                        animatorList.add(GlobalAnimator.getAlphaHolder(0.0f));
                    }
                });
            }
        }
    }

    /**
     * Feeds the content inset in initContentLayout, the start margin in addContentLayout and the
     * minimum offset in refreshScroll.
     */
    public int getContentLayoutTransitionMargin() {
        return 0;
    }

    // Getter & Setter.
    // - Overlapped
    public boolean isOverlapped() {
        return mOverlapped;
    }
    public void setOverlapped(boolean isOverlapped) {
        mOverlapped = isOverlapped;
        // An overlapped trimmer is dimmed to 0.4 alpha; clearing the flag restores full opacity.
        if (mOverlapped) {
            setAlpha(0.4f);
        }
        else{
            setAlpha(1.0f);
        }
    }

    // Ref
    public int getTrimmerOverlayLayoutId() {
        // Resolves the layout resource by its name through GlobalResource at run time.
        return GlobalResource.getId("layout", "av_editor_trimmer_overlay_layout");
    }

    public ConstraintLayout.LayoutParams getOverlayLayoutParams() {
        return new Constraints.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
    }

    public TrimmerContentLayout getTrimmerOverlayLayout() {
        // The inflated root must be a TrimmerContentLayout or the cast throws. Passing a null
        // parent means no layout params are set here; initOverlayLayout supplies them.
        return (TrimmerContentLayout) LayoutInflater.from(getContext()).inflate(getTrimmerOverlayLayoutId(), null);
    }

    public Drawable getPlayBarDrawable() {
        return GlobalResource.getDrawable("trimmer_play_bar_rounded");
    }

    public int getPlayBarWidth() {
        return GlobalResource.getPxInt(2f);
    }

    public int getTrimmerContentLayoutId() {
        return GlobalResource.getId("layout", "av_editor_trimmer_content_layout");
    }

    public TrimmerContentLayout getTrimmerContentLayout() {
        return (TrimmerContentLayout) LayoutInflater.from(getContext()).inflate(getTrimmerContentLayoutId(), null);
    }

    public TrimmerEdgeView getEdgeView() {
        return mEdgeView;
    }

    public Drawable getHandleLeftDrawable() {
        return null;
    }

    public Drawable getHandleRightDrawable() {
        return null;
    }

    /**
     * This class returns fixed values for both limits; subclasses can override them.
     */
    public double getTrimmerMinimumLimitSeconds() {
        return 0;
    }
    public int getLimitedPointX(TimeRange timeRange, AGPoint position, TrimmerEdgeView.Position localHandlePosition) {
        return -99999;
    }

    /**
     * Empty hook in this class.
     */
    public void refreshLayout() {
    }

    public void refreshItem() {
        // The item is refreshed first so the content layout is rebuilt from its updated state.
        mItem.refresh();
        mContentLayout.refresh(mItem);
    }

    /**
     * Finds the ancestor named "TimelineScrollView" through UIUtil, which also fills offset. When
     * no such ancestor exists nothing happens.
     */
    public void refreshScroll() {
        AtomicReference<AGPointF> offset = new AtomicReference<>(AGPointF.zero());
        View scrollView = UIUtil.getParentView(this, "TimelineScrollView", offset);
        if (scrollView != null) {
            int handleWidth = getHandleWidth();
            float scrollX = scrollView.getScrollX();
            // offset.x minus scrollX places this view relative to the visible scroll area. Once
            // its left edge has scrolled out further than one handle width, the content offset
            // follows the hidden amount. Example: offset 100, scrollX 250, handle 20 gives -150,
            // so offsetX is 150.
            float ofssetX = offset.get().x - scrollX;
            // Handle 너비보다 큰 경우 Offset X 지정.
            int offsetX;
            int transitionMargin = getContentLayoutTransitionMargin();
            if (ofssetX < -handleWidth) {
                offsetX = (int) Math.abs(ofssetX);
            }
            else{
                // Otherwise, e.g. offset 100 and scrollX 50 giving 50, the offset stays at one
                // handle width.
                offsetX = handleWidth;
            }
            // 전환 효과와 Overlay 를 위해 최소 Offset X 값을 가지도록.
            int overlayMinimumOffsetX = transitionMargin + handleWidth;
            // Raises the offset to at least transition margin plus handle width; with margin 0 and
            // handle 20 the floor is 20.
            if (offsetX < overlayMinimumOffsetX) {
                offsetX = overlayMinimumOffsetX;
            }

            mContentLayout.refreshScroll(offsetX, handleWidth, getHandleWidth());
        }
    }

    public ViewGroup getOverlayLayout() {
        return mOverlayLayout;
    }

    public void bounceAnimation() {
        bounceAnimation(135, null);
    }
    /**
     * Briefly widens the trimmer by about 14 px, shrinking that amount for narrow trimmers.
     * Example: left handle 20 px wide gives a threshold of 14*2+40=68. At width 300 the bounce
     * stays 14, so scaleX=(300+14)/300≈1.047. At width 34 it becomes 14*34/68=7, so
     * scaleX=(34+7)/34≈1.206.
     */
    public void bounceAnimation(int duration, Runnable completion) {
        final float bounceStartScaleAmount = 14f;
        final float defaultEdgeHorizontalPadding = 14f;

        int width = getWidth();
        int handleHorizontalRatio = (int) (defaultEdgeHorizontalPadding * 2 + mEdgeView.getLeftEdgeLocalRect().width() * 2);
        float bounceStartScale = bounceStartScaleAmount;
        if (width < handleHorizontalRatio) {
            bounceStartScale *= (float) width / (float) handleHorizontalRatio;
        }
        // Width 0 is replaced by 1 to avoid dividing by zero; the bounce has already scaled to 0
        // by then, so scaleX becomes exactly 1.
        float scaleAmount = ((float) ((width == 0) ? 1 : width) + bounceStartScale) / (float) ((width == 0) ? 1 : width);

        List<Animator> animatorList = new ArrayList<>();
        Animator upScaleXAnimator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_X, scaleAmount);
        Animator upScaleYAnimator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_Y, 1.02f);
        Animator downScaleXAnimator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_X, 1.0f);
        Animator downScaleYAnimator = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_Y, 1.0f);

        upScaleXAnimator.setDuration(duration);
        upScaleYAnimator.setDuration(duration);
        downScaleXAnimator.setDuration(duration);
        // The down animators start after a delay equal to the duration, so playTogether gives
        // scale-up then scale-down over twice the duration.
        downScaleXAnimator.setStartDelay(duration);
        downScaleYAnimator.setDuration(duration);
        downScaleYAnimator.setStartDelay(duration);

        animatorList.add(upScaleXAnimator);
        animatorList.add(upScaleYAnimator);
        animatorList.add(downScaleXAnimator);
        animatorList.add(downScaleYAnimator);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.addListener(new GlobalAnimator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCompleted(Animator animation) {
                // The optional completion runs from the listener's onAnimationCompleted callback;
                // null is allowed and skipped.
                if (completion != null) {
                    completion.run();
                }
            }
        });
        animatorSet.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // After the frame's own layout, the wrap layout is pinned at the origin with its measured
        // size.
        mWrapLayout.layout(0, 0, mWrapLayout.getMeasuredWidth(), mWrapLayout.getMeasuredHeight());
    }

    // View States
    @Override
    public boolean isSelected() {
        return mSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;

        // The null check lets setSelected run even when no edge view exists. INVISIBLE hides the
        // handles but keeps their layout space.
        if (mEdgeView != null) {
            mEdgeView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
