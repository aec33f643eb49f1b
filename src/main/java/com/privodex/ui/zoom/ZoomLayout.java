/*
 * Hosts one ZoomContentLayout as this group's only direct child and moves every other added or
 * removed view into it. Scale, margins, content size and touch handling go to a Manager, which
 * calls back through the OnTotalGestureListener methods; those callbacks pass events on to
 * registered listeners. In onMeasure the Manager gets the canvas size before it is asked for the
 * content size, and the content layout is then measured at exactly that size. onLayout places the
 * content at the rect the Manager computes. The init overloads run in order: the content layout
 * first, then the Manager, then the content size.
 */
package com.privodex.ui.zoom;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.ui.zoom.control.Manager;
import com.privodex.ui.zoom.listener.OnZoomLayoutContentEventListener;
import com.privodex.ui.zoom.listener.OnZoomLayoutLongPressListener;
import com.privodex.ui.zoom.listener.OnZoomLayoutTapListener;
import com.privodex.ui.zoom.listener.OnZoomLayoutTouchListener;
import com.privodex.ui.zoom.listener.OnZoomLayoutTransformListener;

import java.util.ArrayList;

public class ZoomLayout extends ViewGroup implements Manager.OnTotalGestureListener {

    public static final String TAG = "ZoomLayout";

    /**
     * Listener lists stay free of duplicates through the contains checks in the add methods.
     * Dispatch loops iterate over a clone, so a listener that adds or removes listeners during a
     * callback does not change the list being walked.
     */
    private ArrayList<OnZoomLayoutTransformListener> mOnTransformListeners = new ArrayList<>();
    private ArrayList<OnZoomLayoutContentEventListener> mOnContentLayoutEventListeners = new ArrayList<>();
    private ArrayList<OnZoomLayoutTouchListener> mOnTouchListeners = new ArrayList<>();

    /**
     * Single-slot listeners: each setter replaces the previous one, and null turns that dispatch
     * off.
     */
    private OnZoomLayoutLongPressListener mOnLongPressListener;
    private OnZoomLayoutTapListener mOnTapListener;

    /**
     * Set during init; every child view other than this one ends up inside it.
     */
    public ConstraintLayout contentLayout;

    private Manager layoutManager;

    /**
     * Inflation constructors use the defaults: base scale 1, minimum 1, maximum 3, empty padding
     * and an empty content size.
     */
    public ZoomLayout(Context context) {
        super(context);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The scale arguments go to the Manager unchanged; the content size is applied by the second
     * init.
     */
    public ZoomLayout(Context context, AGSize contentSize) {
        super(context);
        init(context, defaultBaseScale(), defaultBasePadding(), defaultMinimumScale(), defaultMaximumScale());
        init(contentSize);
    }

    /**
     * The content size starts empty until setContentSize is called.
     */
    public ZoomLayout(Context context, float baseScale, float minimumScale, float maximumScale) {
        super(context);
        init(context, baseScale, defaultBasePadding(), minimumScale, maximumScale);
        init(new AGSize());
    }

    public ZoomLayout(Context context, AGSize contentSize, float minimumScale, float maximumScale) {
        super(context);
        init(context, defaultBaseScale(), defaultBasePadding(), minimumScale, maximumScale);
        init(contentSize);
    }

    public ZoomLayout(Context context, AGSize contentSize, float baseScale, float minimumScale, float maximumScale) {
        super(context);
        init(context, baseScale, defaultBasePadding(), minimumScale, maximumScale);
        init(contentSize);
    }

    public float defaultBaseScale() {
        return 1.0f;
    }

    public AGSize defaultBasePadding() {
        return new AGSize();
    }

    public float defaultMinimumScale() {
        return 1.0f;
    }

    public float defaultMaximumScale() {
        return 3.0f;
    }

    /**
     * The two init steps must run in this order, because init(AGSize) uses layoutManager, which
     * the first step creates.
     */
    protected void init(Context context) {
        init(context, defaultBaseScale(), defaultBasePadding(), defaultMinimumScale(), defaultMaximumScale());
        init(new AGSize());
    }

    protected void init(Context context, float baseScale, AGSize basePadding, float minimumScale, float maximumScale) {
        // contentLayout is assigned before addView so the overridden addView sees child ==
        // contentLayout and attaches it to this group. If contentLayout were still null, addView
        // would try to add the child into the null content layout.
        contentLayout = new ZoomContentLayout(context);
        addView(contentLayout);
        // Created after contentLayout because the Manager is given that view; this is passed both
        // as the host view and as the gesture listener.
        layoutManager = new Manager(context, this, baseScale, basePadding, 1.0f, minimumScale, maximumScale, this, contentLayout);
    }

    /**
     * Needs layoutManager to be non-null, so it only works after the five-argument init.
     */
    protected void init(AGSize contentSize) {
        layoutManager.setContentSize(contentSize);
    }

    // 컨텐츠 레이아웃 갱신
    public void requestLayouts() {
        // Only the content child is invalidated; a new measure of this group happens through
        // onContentLayoutChanged.
        contentLayout.requestLayout();
    }

    // Content 변경 리스너
    public void addContentLayoutEventListener(OnZoomLayoutContentEventListener listener) {
        // contains uses equals, so adding an equal listener twice has no effect.
        if (!mOnContentLayoutEventListeners.contains(listener)) {
            mOnContentLayoutEventListeners.add(listener);
        }
    }
    public void removeContentLayoutEventListener(OnZoomLayoutContentEventListener listener) {
        if (mOnContentLayoutEventListeners.contains(listener)) {
            mOnContentLayoutEventListeners.remove(listener);
        }
    }

    // Long Press 리스너
    public void setLongPressListener(OnZoomLayoutLongPressListener onLongPressListener) {
        // Replaces any earlier listener; passing null stops long-press dispatch.
        this.mOnLongPressListener = onLongPressListener;
    }

    // Tap 리스너
    public void setTapListener(OnZoomLayoutTapListener onTapListener) {
        // Replaces any earlier listener; passing null stops all three tap callbacks.
        this.mOnTapListener = onTapListener;
    }

    // 각 동작 액티브 여부
    public void setSingleTouchEnabled(boolean enabled) {
        // These flags are stored and read only by the Manager, which decides which gestures it
        // handles in relayOnTouchEvent.
        layoutManager.setSingleTouchEnabled(enabled);
    }
    public void setDoubleTouchEnabled(boolean enabled) {
        layoutManager.setDoubleTouchEnabled(enabled);
    }
    public void setTotalTouchEnabled(boolean enabled) {
        layoutManager.setTotalTouchEnabled(enabled);
    }
    public boolean isSingleTouchEnabled() {
        return layoutManager.isSingleTouchEnabled();
    }
    public boolean isDoubleTouchEnabled() {
        return layoutManager.isDoubleTouchEnabled();
    }
    public boolean isTotalTouchEnabled() {
        return layoutManager.isTotalTouchEnabled();
    }

    // RelayTouch 리스너
    public void addTouchListener(OnZoomLayoutTouchListener onRelayTouchListener) {
        // Same duplicate rule as the other listener lists.
        if (!mOnTouchListeners.contains(onRelayTouchListener)) {
            mOnTouchListeners.add(onRelayTouchListener);
        }
    }
    public void removeRelayTouchListener(OnZoomLayoutTouchListener onRelayTouchListener) {
        if (mOnTouchListeners.contains(onRelayTouchListener)) {
            mOnTouchListeners.remove(onRelayTouchListener);
        }
    }

    // Transform 리스너
    public void addTransformListener(OnZoomLayoutTransformListener onTransformListener) {
        // Same duplicate rule; listeners are notified in the order they were added.
        if (!mOnTransformListeners.contains(onTransformListener)) {
            mOnTransformListeners.add(onTransformListener);
        }
    }
    public void removeTransformListener(OnZoomLayoutTransformListener onTransformListener) {
        if (mOnTransformListeners.contains(onTransformListener)) {
            mOnTransformListeners.remove(onTransformListener);
        }
    }

    // 내부 여백
    public void setMargin(float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        // The margins change the space the Manager lays out in, so the content is laid out again.
        layoutManager.setMargin(leftMargin, topMargin, rightMargin, bottomMargin);
        requestLayouts();
    }

    // 컨텐츠 사이즈
    public void setContentSize(int width, int height) {
        setContentSize(new AGSize(width, height));
    }
    public void setContentSize(AGSize contentSize) {
        // The content layout is laid out again right away so its measured size follows the new
        // content size.
        layoutManager.setContentSize(contentSize);
        requestLayouts();
    }

    // 배율
    public void setScale(float newScale) {
        // Only forwards the value; any clamping to the minimum and maximum happens inside the
        // Manager.
        layoutManager.setScale(newScale);
    }

    // 사이즈
    public AGSize getBasePadding() {
        return layoutManager.getBasePadding();
    }

    public RectF getFitParentRect(Rect canvasRect) {
        // Uses the content size currently held by the Manager.
        return getFitParentRect(canvasRect, layoutManager.getContentSize().width, layoutManager.getContentSize().height);
    }

    public RectF getFitParentRect(Rect canvasRect, int contentWidth, int contentHeight) {
        // The Manager fits the content size into the canvas rect. The offset then shifts the
        // result by the canvas origin: a fit rect starting at (0, 5) for a canvas at (10, 20)
        // comes back starting at (10, 25).
        RectF contentRect = layoutManager.getFitRect(new AGRectF(canvasRect), new AGSizeF(contentWidth, contentHeight)).toRectF();
        contentRect.offset(canvasRect.left, canvasRect.top);
        return contentRect;
    }

    // 배율
    public float getBaseScale() {
        return layoutManager.getBaseScale();
    }

    public float getBasedScale() {
        return layoutManager.getBasedScale();
    }

    public float getMinimumBasedScale() {
        return layoutManager.getMinimumBasedScale();
    }

    public float getMaximumBasedScale() {
        return layoutManager.getMaximumBasedScale();
    }

    public float getScale() {
        return layoutManager.getScale();
    }

    public float getMinimumScale() {
        return layoutManager.getMinimumScale();
    }

    public float getMaximumScale() {
        return layoutManager.getMaximumScale();
    }

    // Content Layout
    public void onContentLayoutChanged() {
        // Requests a new layout pass of this group; the rect below is read from the content
        // layout's bounds at the time of this call.
        requestLayout();
        // Converts the content layout's current integer bounds into an AGRectF, so every listener
        // gets the same value.
        AGRectF contentRect = new AGRectF(new RectF(contentLayout.getLeft(), contentLayout.getTop(), contentLayout.getRight(), contentLayout.getBottom()));
        @SuppressWarnings("unchecked")
        ArrayList<OnZoomLayoutContentEventListener> onContentLayoutEventListeners = (ArrayList<OnZoomLayoutContentEventListener>) mOnContentLayoutEventListeners.clone();
        for (int i = 0; i < onContentLayoutEventListeners.size(); i++) {
            onContentLayoutEventListeners.get(i).onZoomLayoutContentRectChanged(contentRect);
        }
    }

    /**
     * getX and getY include this view's translation, so a base rect at (0, 0) in a view at x 40, y
     * 60 comes back at (40, 60) in the parent's coordinates.
     */
    public RectF getBaseParentRect()  {
        RectF baseRect = getBaseRect();
        baseRect.offset(getX(), getY());
        return baseRect;
    }
    public RectF getBaseParentRect(float baseScale)  {
        RectF baseRect = getBaseRect(baseScale);
        baseRect.offset(getX(), getY());
        return baseRect;
    }
    /**
     * Passes the Manager's current scale as the baseScale argument.
     */
    public RectF getBaseRect() {
        return getBaseRect(layoutManager.getScale());
    }
    public RectF getBaseRect(float baseScale) {
        return layoutManager.getBaseRect(baseScale).toRectF();
    }
    /**
     * Same offset as getBaseParentRect, applied to the content rect.
     */
    public RectF getContentParentRect() {
        RectF baseRect = getContentRect();
        baseRect.offset(getX(), getY());
        return baseRect;
    }
    public RectF getContentParentRect(float baseScale) {
        RectF baseRect = getContentRect(baseScale);
        baseRect.offset(getX(), getY());
        return baseRect;
    }
    public RectF getContentRect() {
        return getContentRect(layoutManager.getScale());
    }

    public RectF getContentRect(float baseScale) {
        // The content rect is whatever the Manager's getCenterRect gives for that scale, converted
        // to a RectF.
        return layoutManager.getCenterRect(baseScale).toRectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Sets this group's measured size from the specs; the values below depend on it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        AGSize canvasSize = new AGSize(getMeasuredWidth(), getMeasuredHeight());
        // The canvas size must be set before getMeasuredContentSize is read in the next step.
        layoutManager.setCanvasSize(canvasSize);

        AGSize contentSize = layoutManager.getMeasuredContentSize();
        // EXACTLY forces the content layout to the Manager's size, whatever its own children ask
        // for.
        contentLayout.measure(
                MeasureSpec.makeMeasureSpec(contentSize.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentSize.height, MeasureSpec.EXACTLY)
        );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        AGSize screenSize = new AGSize(getMeasuredWidth(), getMeasuredHeight());
        // The measured size is given to the Manager before the content rect is computed from it.
        layoutManager.setCenterInitializeSize(screenSize);

        // The rect comes from the content layout's measured size and is converted to integer
        // bounds for layout.
        Rect rect = layoutManager.getContentRect(contentLayout.getMeasuredWidth(), contentLayout.getMeasuredHeight()).toRect();

        contentLayout.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    // 컨텐츠 레이아웃 이외의 뷰는 컨텐츠 레이아웃에 추가
    @Override
    public void addView(View child, int index, LayoutParams params) {
        // Views other than contentLayout are added to the content layout with the same index and
        // params, so this group keeps a single direct child.
        if (contentLayout != child) {
            contentLayout.addView(child, index, params);
            return;
        }
        super.addView(child, index, params);
    }

    @Override
    public void removeView(View child) {
        // Mirrors addView: only contentLayout itself is removed from this group directly.
        if (contentLayout != child) {
            contentLayout.removeView(child);
            return;
        }
        super.removeView(child);
    }

    @Override
    public void setVisibility(int visibility) {
        // The old value is read before the change so the relayout runs only on a real switch to
        // VISIBLE.
        int oldVisibility = getVisibility();
        super.setVisibility(visibility);
        if (oldVisibility != visibility) {
            if (visibility == View.VISIBLE) {
                // Refreshes the content layout when the view becomes visible again.
                requestLayouts();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the Manager; its return value decides whether this view keeps
        // receiving the rest of the gesture.
        return layoutManager.relayOnTouchEvent(event);
    }

    /**
     * Called by the Manager; does nothing when no tap listener is set.
     */
    public void onZoomLayoutSingleTapUp(MotionEvent event) {
        if (mOnTapListener != null) {
            mOnTapListener.onZoomLayoutSingleTapUp(event);
        }
    }

    /**
     * Only transform listeners are told that a transform began; content listeners are not.
     */
    public void onZoomLayoutTransformBegan() {
        @SuppressWarnings("unchecked")
        ArrayList<OnZoomLayoutTransformListener> onTransformListeners = (ArrayList<OnZoomLayoutTransformListener>) mOnTransformListeners.clone();
        for (int i = 0; i < onTransformListeners.size(); i++) {
            onTransformListeners.get(i).onZoomLayoutTransformBegan();
        }
    }
    public void onZoomLayoutTransformChanged(float scale, AGPointF variationFocusPoint) {
        // Content listeners get the new content rect before the transform listeners get the scale
        // and focus point.
        onContentLayoutChanged();
        @SuppressWarnings("unchecked")
        ArrayList<OnZoomLayoutTransformListener> onTransformListeners = (ArrayList<OnZoomLayoutTransformListener>) mOnTransformListeners.clone();
        for (int i = 0; i < onTransformListeners.size(); i++) {
            onTransformListeners.get(i).onZoomLayoutTransformChanged(scale, variationFocusPoint);
        }
    }
    public void onZoomLayoutTransformEnded(float scale, AGPointF variationFocusPoint) {
        // Same order as the changed callback, so the final content rect is reported before the
        // transform ends.
        onContentLayoutChanged();
        @SuppressWarnings("unchecked")
        ArrayList<OnZoomLayoutTransformListener> onTransformListeners = (ArrayList<OnZoomLayoutTransformListener>) mOnTransformListeners.clone();
        for (int i = 0; i < onTransformListeners.size(); i++) {
            onTransformListeners.get(i).onZoomLayoutTransformEnded(scale, variationFocusPoint);
        }
    }
    /**
     * No content notification here, only the transform listeners are told.
     */
    public void onZoomLayoutTransformStayed() {
        @SuppressWarnings("unchecked")
        ArrayList<OnZoomLayoutTransformListener> onTransformListeners = (ArrayList<OnZoomLayoutTransformListener>) mOnTransformListeners.clone();
        for (int i = 0; i < onTransformListeners.size(); i++) {
            onTransformListeners.get(i).onZoomLayoutTransformStayed();
        }
    }
    /**
     * Passes the raw event on to every touch listener, over a clone of the list.
     */
    public void onZoomLayoutTouchEvent(MotionEvent event) {
        @SuppressWarnings("unchecked")
        ArrayList<OnZoomLayoutTouchListener> onRelayTouchListeners = (ArrayList<OnZoomLayoutTouchListener>) mOnTouchListeners.clone();
        for (int i = 0; i < onRelayTouchListeners.size(); i++) {
            onRelayTouchListeners.get(i).onZoomLayoutTouchEvent(event);
        }
    }
    /**
     * Fired through the same tap listener as single tap up; null means the event is dropped.
     */
    public void onZoomLayoutSingleTapConfirmed(MotionEvent event) {
        if (mOnTapListener != null) {
            mOnTapListener.onZoomLayoutSingleTapConfirmed(event);
        }
    }
    /**
     * Skipped when no tap listener is set.
     */
    public void onZoomLayoutDoubleTap(MotionEvent event) {
        if (mOnTapListener != null) {
            mOnTapListener.onZoomLayoutDoubleTap(event);
        }
    }
    /**
     * Down and up go to the same long-press listener; if it is replaced between them, the up goes
     * to the new one.
     */
    public void onZoomLayoutLongPressDown(MotionEvent event) {
        if (mOnLongPressListener != null) {
            mOnLongPressListener.onZoomLayoutLongPressDown(event);
        }
    }
    /**
     * Skipped when no long-press listener is set.
     */
    public void onZoomLayoutLongPressUp(MotionEvent event) {
        if (mOnLongPressListener != null) {
            mOnLongPressListener.onZoomLayoutLongPressUp(event);
        }
    }
}
