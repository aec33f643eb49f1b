/*
 * Hosts a ruler strip, a main strip and, unless the timeline type is a trim layout, a sub strip
 * inside one frame whose size is set explicitly rather than measured from its children. A caller
 * passes widths, heights and spacings to measureParams, which sizes this frame, forces an exact
 * measure and layout, hands each strip its width, height, left spacing, a vertical offset and a
 * handle width, and then has the main and sub strips measure what they hold. Ruler, track, refresh
 * and scroll calls fan out to each strip that exists, and every use of the sub strip checks for
 * null. The main and sub strips' gesture listeners are registered once, in init, with the manager
 * from TimelineGestureManager.manager().
 */
package com.privodex.ui.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privodex.av.multitrack.MultiTrack;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.relay.RelayHelper;
import com.privodex.ui.timeline.gesture.TimelineGesture;
import com.privodex.ui.timeline.gesture.TimelineGestureManager;
import com.privodex.ui.timeline.layout.MainLayout;
import com.privodex.ui.timeline.layout.RulerLayout;
import com.privodex.ui.timeline.layout.SubLayout;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;

/**
 * The RelayHelper.Callback methods are implemented with empty bodies, so relayed layout changes
 * have no effect here.
 */
public class TimelineContent
    extends RefFrameLayout
    implements RelayHelper.Callback,
        TimelineInterface.RulerInterface,
        TimelineInterface.TrackInterface,
        TimelineInterface.RefreshLayoutInterface {

    private static final String TAG = "TimelineContent";

    // Layout.
    protected RulerLayout mRulerLayout;
    /**
     * Created in init and nulled by destroy; refreshLayout, refreshScroll, setRuler, setTrack,
     * changeMainLayoutSelectedType and measureParams use it without a null check, so none of them
     * may be called after destroy.
     */
    protected MainLayout mMainLayout;
    /**
     * Null for trim layouts and after destroy.
     */
    protected SubLayout mSubLayout;

     // MARK: - Constructor

    public TimelineContent(Context context, TimelineLayout.Type type) {
        super(context);

        // No attribute set is available on this code path, so init always receives null attrs.
        init(null, type);
    }

    private void init(AttributeSet attrs, TimelineLayout.Type type) {
        // -1 is View.NO_ID, so a view built in code gets a generated id here.
        if (getId() == -1) {
            setId(generateViewId());
        }
        // Lets the strips draw outside this frame's bounds.
        setClipChildren(false);

        // Init ruler layout.
        mRulerLayout = new RulerLayout(getContext());

        // The ruler strip gets a handle width of 0, while the main and sub strips get the default
        // trimmer handle width.
        TimelineContentParams rulerLayoutParams = new TimelineContentParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        mRulerLayout.setLayoutParams(rulerLayoutParams);
        addView(mRulerLayout);

        // Init main layout.
        mMainLayout = new MainLayout(getContext());

        TimelineContentParams mainLayoutParams = new TimelineContentParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                TrimmerEdgeView.defaultHandleWidth().intValue());
        mMainLayout.setLayoutParams(mainLayoutParams);
        addView(mMainLayout);

        // Init sub layout.
        if (!type.isTrimLayout()) {
            mSubLayout = new SubLayout(getContext());

            TimelineContentParams subLayoutParams = new TimelineContentParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    TrimmerEdgeView.defaultHandleWidth().intValue());
            mSubLayout.setLayoutParams(subLayoutParams);
            addView(mSubLayout);
        }

        // Init gesture.
        mGestureManager = TimelineGestureManager.manager();

        // The main strip's listener is added before the sub strip's.
        mGestureManager.addGestureListener(mMainLayout.getTimelineGestureListener());

        if (mSubLayout != null) {
            mGestureManager.addGestureListener(mSubLayout.getTimelineGestureListener());
        }

    }

     // MARK: - Public

    public void changeMainLayoutSelectedType(MainLayout.SelectedType type) {
        mMainLayout.setSelectedType(type);
    }

    /**
     * Only the main and sub strips are destroyed and released; the ruler strip and the gesture
     * manager are left as they are.
     */
    public void destroy(TimelineLayout.Type type) {

        if (mMainLayout != null) {
            mMainLayout.destroy();
            mMainLayout = null;
        }

        if (mSubLayout != null) {
            mSubLayout.destroy();
            mSubLayout = null;
        }

    }

    public TimelineGestureManager getGestureManager() {
        return mGestureManager;
    }

    public double getLeftSpacing() {
        return mLeftSpacing;
    }

    public MainLayout getMainLayout() {
        return mMainLayout;
    }

    public double getRightSpacing() {
        return mRightSpacing;
    }

    /**
     * Returns the content width, not the total width; TimelineScrollView divides by this value to
     * turn a scroll offset into a ratio.
     */
    public double getScrollWidth() {
        return mContentWidth;
    }

    public SubLayout getSubLayout() {
        return mSubLayout;
    }

    public double getTotalHeight() {
        return mTotalHeight;
    }

    public double getTotalWidth() {
        return mTotalWidth;
    }

    public MultiTrack getTrack() {
        return mTrack;
    }

    /**
     * Sizes are stored as doubles and truncated to int only when handed to views. Each strip's
     * fourth argument accumulates the heights above it: 0 for the ruler, rulerHeight for the main
     * strip and rulerHeight + mainHeight for the sub strip.
     */
    public void measureParams(double contentWidth, double subContentWidth,
                              double totalWidth, double mainHeight,
                              double rulerHeight, double subHeight, double totalMarginHeight, double leftSpacing,
                              double rightSpacing, double parentsWidth) {
        mContentWidth = contentWidth;
        mSubContentWidth = subContentWidth;
        mTotalWidth = totalWidth;
        // Example: ruler 30, main 80, sub 60 and margins 10 give a total height of 180.
        mTotalHeight = rulerHeight + mainHeight + subHeight + totalMarginHeight;
        mMainHeight = mainHeight;
        mSubHeight = subHeight;
        mRulerHeight = rulerHeight;

        mLeftSpacing = leftSpacing;
        mRightSpacing = rightSpacing;
        mParentWidth = parentsWidth;

        // FrameLayout.

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // The int cast truncates, so 320.7 becomes 320; the cast on the previous line requires
        // FrameLayout.LayoutParams, which TimelineScrollView.initContent sets.
        layoutParams.width = (int) mTotalWidth;
        layoutParams.height = (int) mTotalHeight;
        setLayoutParams(layoutParams);

        // An IllegalStateException from measure or layout is printed and swallowed, so the strips
        // below are still sized.
        try {

            // Both specs are EXACTLY, and onMeasure reports the layout params anyway, so the
            // parent's constraints never change this frame's size.
            measure(
                    MeasureSpec.makeMeasureSpec((int) mTotalWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int) mTotalHeight, MeasureSpec.EXACTLY));
            layout(0, 0, layoutParams.width, layoutParams.height);

        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }

        // NOTE: 컨텐트의 Ruler, Main, Sub 의 각각의 레이아웃을 배치하고 각각의 레이아웃에서 배치한 것들을 측정한다.

        // Measure ruler layout.
        mRulerLayout.measureParams((int) mContentWidth, (int) mRulerHeight, (int) mLeftSpacing,
                0, RulerLayout.defaultHandleWidth());

        // Measure main layout.
        mMainLayout.measureParams((int) mContentWidth, (int) mMainHeight, (int)  mLeftSpacing,
                (int) mRulerHeight, MainLayout.defaultHandleWidth());

        // Measure sub layout.
        if (mSubLayout != null) {
            // The sub strip uses subContentWidth rather than contentWidth; TimelineScrollView
            // passes the content width plus half of its own width here.
            mSubLayout.measureParams((int) mSubContentWidth, (int) mSubHeight, (int) mLeftSpacing,
                    (int) (mRulerHeight + mMainHeight), SubLayout.defaultHandleWidth());
        }

        // NOTE: 각각의 레이아웃에서 배치한 것들에 대해서 실제로 측정하게 한다.

        // Measure clip layout.
        mMainLayout.measureClipLayouts(false);

        // Measure content layout.
        if (mSubLayout != null) {
            // Runs only after every strip has received its parameters above, so the contents are
            // measured against the new sizes.
            mSubLayout.measureContentLayout();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides the measured size with the layout params' width and height, which are 0 by 0
        // until measureParams first sets them.
        setMeasuredDimension(getLayoutParams().width, getLayoutParams().height);
    }

    @Override
    public void onRelayLayoutBack(int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }

    @Override
    public void onRelayLayoutFront(int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }

    @Override
    public void refreshLayout() {
        // Refreshes the ruler, then main, then sub.
        mRulerLayout.refreshLayout();
        mMainLayout.refreshLayout();

        if (mSubLayout != null) {
            mSubLayout.refreshLayout();
        }
    }

    public void refreshScroll() {
        mMainLayout.refreshScroll();

        if (mSubLayout != null) {
            mSubLayout.refreshScroll();
        }
    }

    public void setGestureListener(TimelineGesture.OnListener listener) {
        // When the manager has no gesture, the listener is silently not set.
        TimelineGesture gesture = mGestureManager.getTimelineGesture();
        if (gesture != null) {
            gesture.setListener(listener);
        }
    }

    @Override
    public void setRuler(TimelineRuler ruler) {
        mRuler = ruler;

        // The same ruler instance is handed to every existing strip.
        mMainLayout.setRuler(ruler);
        mRulerLayout.setRuler(ruler);

        if (mSubLayout != null) {
            mSubLayout.setRuler(ruler);
        }

    }

    @Override
    public void setTrack(MultiTrack track) {
        // The interface version never forces the update.
        setTrack(track, false);
    }

    public void setTrack(MultiTrack track, boolean force) {
        mTrack = track;

        // Only the main strip receives the force flag.
        mMainLayout.setTrack(track, force);
        mRulerLayout.setTrack(track);

        if (mSubLayout != null) {
            mSubLayout.setTrack(track);
        }

    }

    /**
     * Toggles both the main strip's clip titles and the sub strip's trimmer content with the same
     * flag.
     */
    public void showHideSubLayoutTrimmerContent(boolean visible) {
        if (mMainLayout != null) {
            mMainLayout.showHideClipLayoutChildTitle(visible);
        }

        if (mSubLayout != null) {
            mSubLayout.showHideTrimmerLayoutContent(visible);
        }

    }

     // MARK: - Private & Protected

     // MARK: Variable

     // View.
    private TimelineGestureManager mGestureManager;

     // Data.
    private MultiTrack mTrack;
    private TimelineRuler mRuler;

    /**
     * Width of the scrollable content; mTotalWidth becomes the frame width.
     */
    private double mContentWidth;
    private double mSubContentWidth;
    private double mTotalWidth;
    private double mTotalHeight;
    private double mMainHeight;
    private double mSubHeight;
    private double mRulerHeight;

    private double mLeftSpacing;
    private double mRightSpacing;
    private double mParentWidth;

}
