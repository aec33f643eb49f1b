/*
 * Hosts one TimelineLayout that fills the whole area, and can bind a ConstraintLayout Guideline
 * found beside it. init, called by each constructor, reads type, background type and clip border
 * length from XML attributes. Those values are applied to a timeline layout attached later through
 * setTimelineLayout. onFinishInflate picks up a TimelineLayout child and the guideline, then adds
 * a hidden ImageView last so that it draws above the timeline. cache draws the view into a bitmap
 * shown in that ImageView, and decache hides it and recycles the bitmap.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.util.UIUtil;

import java.util.Objects;

public class TimelineWrapLayout extends RefFrameLayout {

    protected TimelineLayout mTimelineLayout;
    protected Guideline mGuideline;

    protected TimelineLayout.Type mType;
    protected TimelineLayout.BackgroundType mBackgroundType;
    /**
     * Clip border length in pixels, handed to the timeline layout after setTimelineLayout adds it.
     */
    protected int mClipBorderLength;

    /**
     * Child that shows the snapshot made by cache; it stays GONE otherwise.
     */
    protected ImageView mCachingView;
    /**
     * Snapshot bitmap held here and recycled by the next cache or by decache.
     */
    protected Bitmap mCachingBitmap;

    /**
     * Every constructor ends by calling init, which subclasses may override; it then runs before
     * the subclass's own field initializers.
     */
    public TimelineWrapLayout(@NonNull Context context) {
        super(context, null);
        init(context, null, 0);
    }

    public TimelineWrapLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TimelineWrapLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Attributes are read through getContext(), not the context parameter. Both values start at 0,
     * and valueOf runs in finally, so mType and mBackgroundType are set from those defaults even
     * if reading throws. The border length is the base class's refStyle.length when nonzero,
     * otherwise the pixel value GlobalResource gives for 1.
     */
    public void init(@Nullable Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        // 속성 설정.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TimelineLayoutBase);

        int t = 0;
        int bt = 0;

        try {
            t = typedArray.getInteger(R.styleable.TimelineLayoutBase_type, 0);
            bt = typedArray.getInteger(R.styleable.TimelineLayoutBase_backgroundType, 0);
        } finally {
            typedArray.recycle();

            mType = TimelineLayout.Type.valueOf(t);
            mBackgroundType = TimelineLayout.BackgroundType.valueOf(bt);
        }

        if (refStyle.length != 0) {
            mClipBorderLength = refStyle.length;
        } else {
            mClipBorderLength = GlobalResource.getPxInt(1f);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The search runs only when no timeline layout was set before inflation finished. The
        // timeline found is forced to fill this view. The guideline is searched among the parent's
        // children because it is a sibling, and setGuideline binds only the first one with the
        // expected id.
        if (mTimelineLayout == null) {

            ViewParent parent = getParent();

            UIUtil.enumerateChild(this, (view, index, flag) -> {
                if (view instanceof TimelineLayout) {
                    mTimelineLayout = (TimelineLayout) view;
                    mTimelineLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            });

            if (parent instanceof ViewGroup) {
                UIUtil.enumerateChild((ViewGroup) parent, (view, index, flag) -> {
                    if (view instanceof Guideline) {
                        setGuideline((Guideline) view);
                    }
                });
            }
        }

        // Added after the timeline, so it is drawn above it; it stays GONE until cache shows it.
        mCachingView = new ImageView(getContext());
        mCachingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mCachingView);
        mCachingView.setVisibility(View.GONE);
    }

    public TimelineLayout getTimelineLayout() {
        return mTimelineLayout;
    }

    public boolean hasTimelineLayout() {
        return mTimelineLayout != null;
    }

    public void changeTimelineLayoutType(TimelineLayout.Type type) {
        post(() -> {
            mTimelineLayout.changeType(type);
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Both children are measured to exactly the spec sizes, whatever the spec modes. An
        // IllegalStateException from a child is printed and measuring goes on, and this view
        // reports the same size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (mTimelineLayout != null) {
            try {
                mTimelineLayout.measure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                );
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        if (mCachingView != null) {
            try {
                mCachingView.measure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                );
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        setMeasuredDimension(width, height);
    }

    public void resetTimelineLayout() {

        if (mTimelineLayout != null) {
            removeView(mTimelineLayout);
            mTimelineLayout = null;
        }
    }

    /**
     * The old layout is removed first, and the new one is detached from any previous parent at
     * once. Adding happens on a later loop pass, and applying type, background type and border
     * length happens one pass after that. Each posted step quits if another layout has replaced
     * this one meanwhile. Index 0 keeps the caching view above it.
     */
    public void setTimelineLayout(TimelineLayout timelineLayout) {
        if (mTimelineLayout != timelineLayout) {

            resetTimelineLayout();

            if (mTimelineLayout == null && timelineLayout != null) {
                mTimelineLayout = timelineLayout;

                if (mTimelineLayout.getParent() != null) {
                    UIUtil.getParentViewGroup(mTimelineLayout).removeView(mTimelineLayout);
                }

                post(() -> {
                    if (mTimelineLayout != timelineLayout) {
                        return;
                    }
                    timelineLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    addView(timelineLayout, 0);

                    post(() -> {
                        if (mTimelineLayout != timelineLayout) {
                            return;
                        }
                        timelineLayout.changeType(mType);
                        timelineLayout.changeBackgroundType(mBackgroundType);
                        timelineLayout.changeClipBorderLength(mClipBorderLength);
                    });
                });
            }
        }
    }

    public Guideline getGuideline() {
        return mGuideline;
    }

    /**
     * Binds at most once, and only to a guideline whose id is av_timeline_guideline; returns
     * whether it was bound.
     */
    public boolean setGuideline(Guideline guideline) {

        // 다수 바인딩 x
        if (mGuideline != null) {
            return false;
        }

        if (containsGuideline(guideline)) {
            mGuideline = guideline;
            return true;
        }

        return false;
    }

    private boolean containsGuideline(Guideline guideline) {

        Objects.nonNull(guideline);

        if (guideline != null) {
            if (guideline.getId() == R.id.av_timeline_guideline) {
                return true;
            }
        }

        return false;
    }

    /**
     * These guideline setters do nothing until a guideline is bound.
     */
    public void setGuidelineBegin(int margin) {
        Objects.nonNull(mGuideline);

        if (mGuideline != null) {
            mGuideline.setGuidelineBegin(margin);
        }
    }

    public void setGuidelineEnd(int margin) {
        Objects.nonNull(mGuideline);

        if (mGuideline != null) {
            mGuideline.setGuidelineEnd(margin);
        }
    }

    public void setGuidelinePercent(float ratio) {
        Objects.nonNull(mGuideline);

        if (mGuideline != null) {
            mGuideline.setGuidelinePercent(ratio);
        }
    }

    /**
     * Destroys and drops the timeline layout, then drops the guideline and caching view
     * references.
     */
    public void destroy() {
        if (mTimelineLayout != null) {
            mTimelineLayout.destroy();
            mTimelineLayout = null;
        }

        mGuideline = null;
        mCachingView = null;
    }

    /**
     * An earlier snapshot is detached from the image view before it is recycled. The new bitmap
     * takes the measured size, so an unmeasured view with size 0 makes createBitmap throw. The
     * canvas is released after drawing, then the snapshot is shown over the timeline.
     */
    public void cache() {
        if (mCachingBitmap != null) {
            mCachingView.setImageBitmap(null);
            mCachingBitmap.recycle();
        }

        mCachingBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas bitmapCanvas = new Canvas(mCachingBitmap);
        draw(bitmapCanvas);
        bitmapCanvas.setBitmap(null);

        mCachingView.setImageBitmap(mCachingBitmap);
        mCachingView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the image first so the view does not draw a recycled bitmap, then recycles it and
     * hides the snapshot.
     */
    public void decache() {
        mCachingView.setImageBitmap(null);
        if (mCachingBitmap != null) {
            mCachingBitmap.recycle();
        }
        mCachingView.setVisibility(View.GONE);
    }
}
