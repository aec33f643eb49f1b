/*
 * Draws one clip of a multitrack timeline as a trimmable view. It sizes its content from the
 * ruler, shows a duration badge while selected, and clips its thumbnails to a path whose left and
 * right edges slant where transitions sit. Thumbnail views come from a ReusablePool, grouped by
 * clip index and keyed by thumbnail index, and the pool calls back into this layout to add,
 * position and remove them. Trimming runs as modeBeginEdit, then any number of modeChangePassRange
 * calls, then modeEndEdit, which writes the result to the clip and forces a thumbnail reload.
 * setClipAndIndex and setPool must run before measuring or loading, because those paths use the
 * clip and the pool without null checks.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGRect;
import com.privodex.av.AVFeature;
import com.privodex.av.asset.Asset;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ReusablePool;
import com.privodex.lang.time.PassRange;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.relay.RelayHelper;
import com.privodex.ui.timeline.TimelineInterface;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.ui.timeline.view.ThumbnailView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Relay callbacks start thumbnail loading. ReusablePool callbacks insert, position and detach the
 * pooled ThumbnailView children.
 */
public class ClipLayout extends TrimmerLayout implements TimelineInterface.ClipAndIndexInterface,
        TimelineInterface.FocusingInterface, RelayHelper.Callback, ReusablePool.Callback<ThumbnailView> {

    /**
     * Assigned only by setClipAndIndex. Thumbnail loading, the clipping path and the edit-mode
     * methods use it without a null check.
     */
    protected Clip mClip;
    protected int mClipIndex;
    protected String mClipHashString;

    /**
     * Ruler width in points of the current time range's duration, recomputed by measureContent and
     * truncated to int by getContentWidth.
     */
    protected double mContentWidth;
    protected double mContentHeight;

    /**
     * Both stay null unless the inherited content layout is a TrimmerClipContentLayout; the pool
     * callbacks and refreshDiagonalPath use mThumbnailLayout directly.
     */
    protected TrimmerThumbnailLayout mThumbnailLayout;
    protected TrimmerClipContentLayout mClipContentLayout;

    protected RefFrameLayout mTimeLayout;
    protected View mTimeLayoutBackgroundView;
    protected TextView mTimeTextView;

    /**
     * NORMAL after init, BEGAN after modeBeginEdit, the caller's edit mode after
     * modeChangePassRange, and ENDED after modeEndEdit. isEdit() on this value picks the editing
     * or the committed pass range.
     */
    protected TimelineInterface.Mode mMode;
    /**
     * Snapshots taken by modeBeginEdit. The editing pass range starts equal to the began one and
     * is updated in place by modeChangePassRange, so the began values stay available to callers
     * through the modeGetBegan methods.
     */
    protected TimeRange mModeBeganTimeRange;
    protected PassRange mModeBeganPassRange;
    protected PassRange mModeEditingPassRange;

    /**
     * Must be set through setPool before any loading or invalidation. Entries are grouped under
     * getGroupKey().
     */
    protected ReusablePool<ThumbnailView> mPool;

    /**
     * Gates only relay-triggered loading in onRelayLayoutFront; direct calls to loadThumbnail do
     * not check it.
     */
    public boolean mLoadThumbnailEnabled;

    private boolean mFocusing;

    /**
     * Static, so one call to registerDebugThumbnailDisabled turns off thumbnail loading for every
     * instance.
     */
    private static boolean staticDebugThumbnailDisabled;

    /**
     * Offsets and targets recorded by the last loadThumbnail call. refreshValue reads the margin
     * start offset to place each thumbnail, and loadThumbnailRefresh replays the stored targets.
     */
    private double mRefreshedStartPoint;
    private double mRefreshedEndPoint;
    private double mRefreshedMarginStartOffset;
    private double mRefreshedTargetLeft;
    private double mRefreshedTargetRight;
    private double mRefreshedMeasuringPaddingLeftPoint;
    private double mRefreshedMeasuringPaddingRightPoint;
    /**
     * Set to true in init and again in modeEndEdit.
     */
    private AtomicBoolean mRefreshThumbnail;

    /**
     * Set by the timeline; during a SCALE gesture, a zero-width load request is skipped.
     */
    private TimelineLayout.TouchDirection mCurrentTouchDirection = TimelineLayout.TouchDirection.NONE;

    /**
     * Shared by all instances and created by the first one to run init.
     */
    private static Paint staticTextPaint;

    /**
     * Create a <code>ClipLayout</code> instance.
     */
    public ClipLayout(Context context, int theme) {
        super(context, theme);
    }

    public static void registerDebugThumbnailDisabled(boolean disabled) {
        // Writes a static flag, so the setting affects all instances, including ones already
        // created.
        staticDebugThumbnailDisabled = disabled;
    }

    // Init.

    @Override
    protected void init(AttributeSet attrs, int theme) {
        // The superclass init runs first so that inherited state exists before this class's
        // defaults are set.
        super.init(attrs, theme);

        mLoadThumbnailEnabled = true;

        mMode = TimelineInterface.Mode.NORMAL;
        mRefreshThumbnail = new AtomicBoolean(true);

        // Must be a MainLayoutParams: the setLayoutParams override drops any other type, and
        // getLayoutParams returns null for it. measureParams and loadThumbnail dereference these
        // params directly.
        setLayoutParams(new MainLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));

        // One time static Paint instances.
        if (staticTextPaint == null) {
            staticTextPaint = new Paint();
            staticTextPaint.setAntiAlias(true);
            staticTextPaint.setTextSize(GlobalResource.getPx(12f));
            staticTextPaint.setShadowLayer(3, 0, 0, Color.BLACK);
            staticTextPaint.setColor(Color.WHITE);
        }
    }

    @Override
    protected void initContentLayout() {
        // The superclass creates mContentLayout, which both the thumbnail and the time
        // initialisers need, so it must run first.
        super.initContentLayout();

        initThumbnailLayout();
        initTimeLayout();
    }

    protected void initThumbnailLayout() {
        // If the content layout is another type, neither thumbnail field is assigned.
        if (mContentLayout instanceof TrimmerClipContentLayout) {
            mClipContentLayout = (TrimmerClipContentLayout) mContentLayout;
            mThumbnailLayout = mClipContentLayout.getThumbnailLayout();
        }
    }

    protected void initTimeLayout() {

        // The badge size comes from dimension resources, and the badge is pinned to the top-right
        // corner of the content layout.
        int timeLayoutWidth = getTimeLayoutWidth();
        int timeLayoutHeight = getTimeLayoutHeight();

        FrameLayout.LayoutParams timeLayoutParams;
        timeLayoutParams = new FrameLayout.LayoutParams(timeLayoutWidth, timeLayoutHeight);
        timeLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;

        mTimeLayout = new RefFrameLayout(getContext());
        mTimeLayout.setId(View.generateViewId());
        mTimeLayout.setLayoutParams(timeLayoutParams);
        mContentLayout.addView(mTimeLayout);

        // Initialize the time layout background View.
        FrameLayout.LayoutParams timeLayoutBackgroundViewParams;
        timeLayoutBackgroundViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mTimeLayoutBackgroundView = new View(getContext());
        mTimeLayoutBackgroundView.setId(View.generateViewId());
        mTimeLayoutBackgroundView.setLayoutParams(timeLayoutBackgroundViewParams);
        // Only the background view is translucent; the text view is a sibling, so the text keeps
        // full opacity.
        mTimeLayoutBackgroundView.setAlpha(0.35f);
        mTimeLayoutBackgroundView.setBackground(getTimeLayoutBackgroundDrawable());
        mTimeLayout.addView(mTimeLayoutBackgroundView);

        // Initialize the time text View.
        FrameLayout.LayoutParams timeTextViewParams;
        timeTextViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        timeTextViewParams.gravity = Gravity.CENTER;

        mTimeTextView = new TextView(getContext());
        mTimeTextView.setId(View.generateViewId());
        mTimeTextView.setLayoutParams(timeTextViewParams);
        mTimeTextView.setTypeface(getTimeTextFont());
        mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTimeTextSize());
        mTimeTextView.setGravity(Gravity.CENTER);
        mTimeTextView.setTextColor(Color.WHITE);
        mTimeLayout.addView(mTimeTextView);

        // The badge starts hidden; setSelected shows it only while the clip is selected.
        showHideTimeLayout(false);
    }

    public void addTitleContentLayout(ViewGroup layout, boolean isVisible) {
        // The layout is added through the shared content-layout path first, and only then stored
        // in the inherited title field.
        addContentLayout(layout, isVisible);
        mTitleContentLayout = layout;
    }

    protected Drawable getTimeLayoutBackgroundDrawable() {
        return GlobalResource.getDrawable("av_clip_content_time_layout_rounded");
    }

    protected int getTimeLayoutHeight() {
        return GlobalResource.getDimensionInt("av_clip_content_time_layout_height");
    }

    protected int getTimeLayoutWidth() {
        return GlobalResource.getDimensionInt("av_clip_content_time_layout_width");
    }

    protected Typeface getTimeTextFont() {
        return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500);
    }

    protected float getTimeTextSize() {
        return GlobalResource.getDimension("av_clip_content_time_text_size");
    }

    // Draw methods.

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // A negative top margin shifts the view up, so drawing is clipped by that amount at both
        // the top and the bottom. For example, topMargin -10 with height 100 clips to y 10..90.
        // save and restore keep the clip from leaking into later drawing on the same canvas.
        if (getLayoutParams().topMargin < 0) {
            canvas.save();
            canvas.clipRect(new Rect(0,
                    -getLayoutParams().topMargin,
                    getWidth(),
                    getHeight() + getLayoutParams().topMargin));
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    private void setLayoutClipBounds() {
    }

    // Listeners.

    @Override
    public void onRelayLayoutFront(int fromLeft, int fromTop, int fromRight, int fromBottom, int toLeft, int toTop, int toRight, int toBottom) {
        // Only the horizontal "from" bounds are passed on, and they are taken as positions
        // relative to the clip. The load is skipped while no clip is set or loading is disabled.
        if (mClip != null && mLoadThumbnailEnabled) {
            loadThumbnail(fromLeft, fromRight);
        }
    }

    @Override
    public void onRelayLayoutBack(int fromLeft, int fromTop, int fromRight, int fromBottom, int toLeft, int toTop, int toRight, int toBottom) {
    }

    public void destroy() {
        // Releases this clip's group of pooled thumbnail views.
        invalidateThumbnail();
    }

    // Layout methods.

    public void measureParams(int width, int height, int marginLeft, int marginTop, double measuringPaddingLeft, double measuringPaddingRight) {
        // Writes size, margins and the measuring paddings into this view's params and lays the
        // view out at those margins. It then gives the wrap and base layouts the same size at the
        // origin. loadThumbnail reads the paddings stored here later.
        MainLayoutParams params = getLayoutParams();

        params.width = width;
        params.height = height;
        params.leftMargin = marginLeft;
        params.topMargin = marginTop;
        params.measuringPaddingLeft = measuringPaddingLeft;
        params.measuringPaddingRight = measuringPaddingRight;

        setLayoutParams(params);

        // Any IllegalStateException is printed and swallowed, so the wrap and base layouts are
        // still resized when this step fails.
        try {
            // EXACTLY specs force the given size whatever the children request.
            measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            layout(params.leftMargin,
                    params.topMargin,
                    params.leftMargin + params.width,
                    params.topMargin + params.height);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Wrap layout params.
        ViewGroup.LayoutParams wrapLayoutParams = mWrapLayout.getLayoutParams();
        wrapLayoutParams.width = width;
        wrapLayoutParams.height = height;

        mWrapLayout.setLayoutParams(wrapLayoutParams);

        try {
            // The wrap layout is placed at 0,0 inside this view, because this view already carries
            // the margins.
            mWrapLayout.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
            mWrapLayout.layout(0,
                    0,
                    mWrapLayout.getLayoutParams().width,
                    mWrapLayout.getLayoutParams().height);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Base layout params.
        ViewGroup.LayoutParams baseLayoutParams = mBaseLayout.getLayoutParams();
        baseLayoutParams.width = width;
        baseLayoutParams.height = height;
        mBaseLayout.setLayoutParams(baseLayoutParams);

        try {
            mBaseLayout.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
            mBaseLayout.layout(0,
                    0,
                    mBaseLayout.getLayoutParams().width,
                    mBaseLayout.getLayoutParams().height);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Keeping the params a MainLayoutParams preserves the measuring paddings and keeps
        // getLayoutParams from returning null. Any other type is logged and ignored.
        if (params instanceof MainLayoutParams) {
            super.setLayoutParams(params);
        } else {
            Log.logInfo("IGNORING SET LAYOUT PARAMS:" + params.getClass().getName());
        }
    }

    @Override
    public MainLayoutParams getLayoutParams() {
        // Returns null when the params are missing or of another type, and most callers in this
        // class dereference the result without a check.
        ViewGroup.LayoutParams params = super.getLayoutParams();
        if (params instanceof MainLayoutParams) {
            return (MainLayoutParams) params;
        } else {
            return null;
        }
    }

    @Override
    public AGRect getNaturalRect() {
        // The right edge uses the measured width rather than getRight, while the bottom uses the
        // current layout bottom.
        Rect rect = new Rect(getLeft(), getTop(), getLeft() + getMeasuredWidth(), getBottom());
        return new AGRect(rect);
    }

    public void setTouchDirection(TimelineLayout.TouchDirection direction) {
        mCurrentTouchDirection = direction;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // The time badge follows the selection state.
        setLayoutClipBounds();
        showHideTimeLayout(selected);
    }

    // Get methods.

    public Clip getClip() {
        return mClip;
    }

    public int getClipIndex() {
        return mClipIndex;
    }

    public TimeRange getNaturalTimeRange() {
        // With no clip, an empty range is returned rather than null; getTimeRangePassRanged below
        // returns null instead.
        if (mClip != null)
            return mClip.getNaturalTimeRange();
        return TimeRange.zero();
    }

    public TimeRange getTimeRangePassRanged() {
        if (mClip != null)
            return mClip.getTimeRangePassRanged();
        return null;
    }

    public String getGroupKey() {
        // The clip index as a string, so all thumbnails of this clip share one pool group.
        return String.valueOf(mClipIndex);
    }

    public TrimmerThumbnailLayout getThumbnailLayout() {
        return mThumbnailLayout;
    }

    public int getSpacingLength() {
        // A 2 px gap is left after clips only on a NORMAL ruler; other ruler types return 0.
        if (mRuler.getType() == TimelineRuler.Type.NORMAL) {
            return GlobalResource.getPxInt(2f);
        }
        return 0;
    }

    public double getTransitionWidth(Clip clip) {
        // The transition's duration is rebuilt as a Time from its value and converted to ruler
        // points. A clip without a transition returns 0.
        if (clip.hasTransition()) {
            Time time = Time.valueOf(clip.getTransition().getTimeRange().getDuration().getValue());
            return mRuler.getPointFromTime(time);
        } else {
            return 0;
        }
    }

    protected int getFrontTransitionSpacingLength() {
        return GlobalResource.getPxInt(1f);
    }

    protected int getBackTransitionSpacingLength() {
        return GlobalResource.getPxInt(1f);
    }

    public double getTransitionWidth() {
        return getTransitionWidth(mClip);
    }

    protected double getThumbnailOffset() {

        Time time = Time.zero();

        if (mRuler.getType() == TimelineRuler.Type.NORMAL) {
            if (mMode.isEdit()) {
                if (mModeEditingPassRange != null) {
                    time = mModeEditingPassRange.getPrimaryRange().getDuration();
                }
            } else {
                if (getClip().getPassRange() != null) {
                    time = getClip().getPassRange().getPrimaryRange().getDuration();
                }
            }
        }

        return mRuler.getPointFromTime(time);
    }

    @Override
    public int getContentLayoutTransitionMargin() {
        // When the previous clip has a transition on a NORMAL ruler, the content is offset by that
        // transition's width, truncated to int. In every other case the superclass margin is used.
        if (mClip != null) {

            int offsetLength = 1;

            Clip backClip = getPreviousClip(offsetLength);
            if (backClip != null) {

                boolean isNormalType = (mRuler.getType() == TimelineRuler.Type.NORMAL);
                boolean isBackTransition = backClip.hasTransition() && isNormalType;

                if (backClip != null && isNormalType && isBackTransition) {
                    return (int) getTransitionWidth(backClip);
                }
            }
        }

        return super.getContentLayoutTransitionMargin();
    }

    @Override
    public int getTrimmerContentLayoutId() {
        return GlobalResource.getId("layout", "av_editor_clip_trimmer_content_layout");
    }

    @Override
    public double getTrimmerMinimumLimitSeconds() {
        // A fixed lower limit, in seconds, on how short a trim may make the clip.
        return 0.034;
    }

    protected Clip getPreviousClip(int offsetLength) {
        // Finds this clip's position in the track's list and steps back by offsetLength. For
        // example, with clips [A, B, C] and this clip C, offset 1 gives B. For the first clip, or
        // when the clip is not found, it returns null.
        ArrayList<Clip> clips = (ArrayList<Clip>) mRuler.getTrack().getClips();
        if (clips != null) {
            int clipIndex = mRuler.getTrack().getClips().indexOf(mClip);
            if (clipIndex >= offsetLength) {
                return clips.get(clipIndex - offsetLength);
            }
        }
        return null;
    }

    protected Clip getNextClip(int offsetLength) {
        // Steps forward by offsetLength; it returns null when that passes the end, so for the last
        // clip and offset 1 the result is null.
        ArrayList<Clip> clips = (ArrayList<Clip>) mRuler.getTrack().getClips();
        if (clips != null) {
            int clipIndex = mRuler.getTrack().getClips().indexOf(mClip);
            if (clipIndex + offsetLength < clips.size()) {
                return clips.get(clipIndex + offsetLength);
            }
        }
        return null;
    }

    protected Time getStartTime() {
        // Same choice of range as getThumbnailOffset but kept as a Time: the duration of the
        // primary pass range, or zero.
        Time startTime = Time.zero();

        getClip().getTimeRangePassRanged();

        if (mRuler.getType() == TimelineRuler.Type.NORMAL) {
            if (mMode.isEdit()) {
                if (mModeEditingPassRange != null) {
                    startTime = mModeEditingPassRange.getPrimaryRange().getDuration();
                }
            } else {
                if (getClip().getPassRange() != null) {
                    startTime = getClip().getPassRange().getPrimaryRange().getDuration();
                }
            }
        }

        return startTime;
    }

    protected Time getEndTime() {
        // Start of the secondary pass range, taken from the editing or the committed range by
        // mode, or zero on a non-NORMAL ruler or with no range.
        Time endTime = Time.zero();

        if (mRuler.getType() == TimelineRuler.Type.NORMAL) {
            if (mMode.isEdit()) {
                if (mModeEditingPassRange != null) {
                    endTime = mModeEditingPassRange.getSecondaryRange().getStart();
                }
            } else {
                if (getClip().getPassRange() != null) {
                    endTime = getClip().getPassRange().getSecondaryRange().getStart();
                }
            }
        }

        return endTime;
    }

    public PassRange getEditingPassRange() {
        // Only valid after modeBeginEdit has created the editing range.
        return mModeEditingPassRange.clone();
    }

    public int getContentWidth() {
        return (int) mContentWidth;
    }

    public int getContentHeight() {
        return (int) mContentHeight;
    }


    @Override
    public boolean isFocusing() {
        return mFocusing;
    }

    @Override
    public void setFocusing(boolean flag) {
        mFocusing = flag;
    }

    // Set methods.

    @Override
    public void setClipAndIndex(Clip clip, int clipIndex) {
        // The clip must be non-null. Its identifier becomes the view tag, and the badge shows the
        // pass-ranged duration.
        mClip = clip;
        mClipIndex = clipIndex;
        mClipHashString = clip.hashString();

        setTag(mClip.getIdentifier());
        setTimeText(mClip.getTimeRangePassRanged().getDuration());
    }

    @Override
    public void setTimeRange(TimeRange timeRange) {
        // Each time range change re-measures the content, which also rebuilds the clipping path.
        // It then requests layout and updates the badge.
        super.setTimeRange(timeRange);
        measureContent();
        requestLayout();

        setTimeText(timeRange.getDuration());
    }

    public void setPool(ReusablePool<ThumbnailView> pool) {
        mPool = pool;
    }

    public void setLoadThumbnailEnabled(boolean flag) {
        mLoadThumbnailEnabled = flag;
    }

    public void measureContent() {
        // Width is the duration in ruler points and height is the ruler's thumbnail height. The
        // clipping path depends on the width, so it is rebuilt here.
        mContentWidth = mRuler.getPointFromTime(getTimeRange().getDuration());
        mContentHeight = mRuler.getThumbnailHeight();

        refreshDiagonalPath();
    }

    @Override
    public void setItem(TimelineItem item) {
        // A new item can change the time range, so the content is re-measured the same way as in
        // setTimeRange.
        super.setItem(item);
        measureContent();
        requestLayout();
    }

    protected void setTimeText(Time time) {
        // Skipped while the time text view does not exist yet.
        if (mTimeTextView != null) {
            mTimeTextView.setText(time.toTimeString(Time.TimeStringType.TIME_FORMAT));
        }
    }

    public void showHideTimeLayout(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden badge takes no space in the content layout.
        if (isVisible) {
            mTimeLayout.setVisibility(View.VISIBLE);
        } else {
            mTimeLayout.setVisibility(View.GONE);
        }
    }

    // Mode actions for editing clip.

    public void modeBeginEdit() {

        // The clip is cast to AssetClip unconditionally. An image clip is given the maximum image
        // duration, with a pass range whose front part is empty and whose back part is built from
        // the current duration and the maximum minus the natural duration. Its visible length can
        // then be dragged out to the maximum.
        mMode = TimelineInterface.Mode.BEGAN;

        if (((AssetClip) mClip).getAsset().type == Asset.Type.IMAGE) {

            Time timeMaxDuration = AVFeature.getImageClipMaximumDuration();

            mModeBeganTimeRange = getTimeRange();
            mModeBeganPassRange = PassRange.valueOf(TimeRange.zero(),
                    new TimeRange(mModeBeganTimeRange.getDuration(), timeMaxDuration.subtract(getClip().getNaturalDuration())));

            // The duration and pass range are written to the clip now, not at the end of the edit.
            mClip.setDuration(timeMaxDuration);
            mClip.setPassRange(mModeBeganPassRange);

        } else {

            // For other assets the committed pass range is cloned, or a full range from zero to
            // the natural duration is built when none is set.
            mModeBeganTimeRange = getTimeRange();

            TimeRange timeRange = TimeRange.valueOf(Time.zero(), getClip().getNaturalDuration());

            if (getClip().getPassRange() == null) {
                mModeBeganPassRange = PassRange.valueOf(timeRange.getStart(), timeRange.getEnd());
            } else {
                mModeBeganPassRange = getClip().getPassRange().clone();
            }

        }

        // The editing range starts equal to the began range and is updated later by
        // modeChangePassRange.
        mModeEditingPassRange = mModeBeganPassRange.clone();
    }

    public void modeEndEdit(PassRange passRange) {

        // The mode becomes ENDED, so isEdit() no longer selects the editing range in the time
        // getters.
        mMode = TimelineInterface.Mode.ENDED;

        mRefreshThumbnail.set(true);

        if (((AssetClip) mClip).getAsset().type == Asset.Type.IMAGE) {

            Time timeMaxDuration = AVFeature.getImageClipMaximumDuration();
            Time timeEditingDuration;
            TimeRange setTimeRange = null;

            // For an image, the visible length is the maximum minus both trimmed parts. With began
            // start 0, maximum 10 s and trims of 2 s and 5 s, the new range is 3 s long. That
            // length becomes the clip duration and the pass range is cleared.
            timeEditingDuration = passRange.getPrimaryRange().getDuration().add(passRange.getSecondaryRange().getDuration());

            setTimeRange = new TimeRange(mModeBeganTimeRange.getStart(), timeMaxDuration.subtract(timeEditingDuration));

            setTimeRange(setTimeRange);
            mClip.setDuration(setTimeRange.getDuration());
            mClip.setPassRange(null);

        } else {
            // A non-image clip keeps the pass range, and the view takes the clip's pass-ranged
            // range.
            mClip.setPassRange(passRange);
            setTimeRange(mClip.getTimeRangePassRanged());
        }

        // A forced reload with the last stored targets, since the trimmed range moves the
        // thumbnails.
        loadThumbnailRefresh();
    }

    public PassRange modeGetBeganPassRange() {
        return mModeBeganPassRange.clone();
    }

    public TimeRange modeGetBeganTimeRange() {
        return mModeBeganTimeRange.clone();
    }

    public void modeChangePassRange(TimelineInterface.Mode mode, PassRange editingPassRange) {

        // Calls with a non-edit mode are ignored entirely, including the mode change.
        if (mode.isEdit()) {

            mMode = mode;

            // The existing editing range object is updated with set rather than replaced.
            mModeEditingPassRange.set(editingPassRange);

            if (((AssetClip) mClip).getAsset().type == Asset.Type.IMAGE) {

                Time timeMaxDuration = AVFeature.getImageClipMaximumDuration();

                // Same arithmetic as modeEndEdit for images, but only the view's time range
                // changes; the clip is not written.
                Time addStartTime = editingPassRange.getPrimaryRange().getDuration()
                        .add(editingPassRange.getSecondaryRange().getDuration());

                Time editingEndTime = timeMaxDuration.subtract(addStartTime);
                TimeRange setTimeRange = new TimeRange(mModeBeganTimeRange.getStart(), editingEndTime);

                setTimeRange(setTimeRange);

            } else {

                // For non-image clips, the visible range is the part of the natural range left
                // after the editing front and back cuts.
                TimeRange timeRange = TimeRange.valueOf(Time.zero(), getClip().getNaturalDuration());
                setTimeRange(mModeEditingPassRange.getPassedFrontBackRange(timeRange));
            }

        }

    }

    private void loadThumbnailRefresh() {

        // The stored targets already include the clip offsets, so a forced call is used to keep
        // them from being offset twice.
        this.loadThumbnail(mRefreshedTargetLeft, mRefreshedTargetRight, true);
    }

    // Thumbnail action methods.

    public void invalidateThumbnail() {

        // Invalidates this clip's pool group, with this layout as the callback.
        mPool.invalidateUnException(getGroupKey(), null, this);

    }

    public void loadThumbnail(int left, int right) {
        // Relay bounds are relative to the clip, so the non-forced path adds the clip offsets.
        loadThumbnail(left, right, false);
    }

    public void loadThumbnail(double left, double right, boolean isForceReloading) {

        // The static debug switch stops all loading.
        if (staticDebugThumbnailDisabled) {
            return;
        }

        // A zero-width request during a scale gesture is ignored.
        if (left == right && mCurrentTouchDirection == TimelineLayout.TouchDirection.SCALE) {
            return;
        }

        // clipLeft is the pass start in ruler points. In edit mode the left measuring padding is
        // also added, and that combined value is stored as the margin start offset used by
        // refreshValue.
        double clipLeft = mRuler.getPointFromTime(mClip.getPassStart());
        double marginStartOffset = clipLeft + getLayoutParams().measuringPaddingLeft;

        // For example, with clipLeft 100, left padding 20, right padding 30 and bounds 0..200,
        // edit mode gives 120..350 and normal mode gives 100..300. Forced calls pass
        // already-offset values through unchanged.
        if (!isForceReloading) {
            if (mMode.isEdit()) {
                double measuringPaddingRight = getLayoutParams().measuringPaddingRight;
                left += marginStartOffset;
                right = right + marginStartOffset + measuringPaddingRight;
            } else {
                left += clipLeft;
                right += clipLeft;
            }
        }

        mRefreshedStartPoint = clipLeft;
        mRefreshedMarginStartOffset = marginStartOffset;
        mRefreshedMeasuringPaddingLeftPoint = getLayoutParams().measuringPaddingLeft;
        mRefreshedMeasuringPaddingRightPoint = getLayoutParams().measuringPaddingRight;

        double leftRatio, rightRatio;

        // Floor on the left and ceil on the right, so partly visible thumbnails are included.
        leftRatio = mRuler.getThumbnailIndexFromPoint(left);
        rightRatio = mRuler.getThumbnailIndexFromPoint(right);

        int leftThumbnailIndex = (int) Math.floor(leftRatio);
        int rightThumbnailIndex = (int) Math.ceil(rightRatio);

        // MarginStartPadding.

        if (getLayoutParams().measuringPaddingLeft < 0) {
            leftThumbnailIndex -= (int) Math.ceil(mRuler.getThumbnailIndexFromPoint(-getLayoutParams().measuringPaddingLeft));
        }

        if (--leftThumbnailIndex < 0)
            leftThumbnailIndex = 0;


        // MarginEndPadding.

        if (getLayoutParams().measuringPaddingRight < 0) {
            rightThumbnailIndex += (int) Math.ceil(mRuler.getThumbnailIndexFromPoint(-getLayoutParams().measuringPaddingRight));
        }

        rightThumbnailIndex = rightThumbnailIndex + 1;


        // ThumbnailIndex.

        List<String> newKeys = new ArrayList<String>();

        // Uses the targets of this refresh.
        boolean isSizeExists = Math.abs(right - left) > 0;

        if (isSizeExists) {
            // Keys cover the inclusive index range as strings; for example, 1..6 gives six keys.
            for (int index = leftThumbnailIndex; index <= rightThumbnailIndex; index++) {
                newKeys.add(String.valueOf(index));
            }
        }

        // Stored after offsetting so that loadThumbnailRefresh can replay them with
        // isForceReloading set.
        mRefreshedTargetLeft = left;
        mRefreshedTargetRight = right;

        mPool.refreshKeysUnException(getGroupKey().toString(), newKeys, null, this);
    }

    // ReusablePool Callback methods.

    @Override
    public void refreshNew(String groupKey, String key, final ThumbnailView thumbnailTrimmerLayout, OptionMap options) {
        // Inserted at index 0, so newly added thumbnails draw before, and therefore under, the
        // existing children.
        mThumbnailLayout.addView(thumbnailTrimmerLayout, 0);
    }

    @Override
    public void refreshAdd(String groupKey, String key, ThumbnailView thumbnailTrimmerLayout, OptionMap options) {
        mThumbnailLayout.addView(thumbnailTrimmerLayout, 0);
    }

    @Override
    public void refreshValue(String groupKey, String key, ThumbnailView view, OptionMap options) {
        // ThumbnailIndex.
        int key_index = Integer.valueOf(key);
        int thumbnailIndex = mRuler.getThumbnailIndexFromKey(key_index);

        double start = mRuler.getPointFromTime(mClip.getStart());

        // The thumbnail width is truncated before multiplying. For example, width 60, key 5 and
        // offset 120 give a margin of 300 - 120 = 180.
        int marginStart = (int) ((int) mRuler.getThumbnailWidth() * key_index - mRefreshedMarginStartOffset);

        // The view is marked for relayout before its margin is set.
        view.forceLayout();
        view.measureParams(marginStart);

        if (mClip instanceof AssetClip) {
            Asset sourceAsset = ((AssetClip) mClip).getAsset();

            // Image assets always load index 0, so every slot shows the same frame. Other assets,
            // and clips that are not AssetClips, use the mapped index.
            if (sourceAsset.type == Asset.Type.IMAGE) {
                view.loadThumbnailView(mClip, start, 0);
            } else {
                view.loadThumbnailView(mClip, start, thumbnailIndex);
            }
        } else {
            view.loadThumbnailView(mClip, start, thumbnailIndex);
        }
    }

    @Override
    public void refreshRemove(ThumbnailView view, OptionMap options) {
        // The view is detached from whatever ViewGroup holds it, if it has one.
        ViewParent viewParent = view.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(view);
        }
    }

    @Override
    public void refreshLayout() {

        // Set refresh.
        mPool.refreshAll(getGroupKey().toString(), null, this);

        // Re layout.
        requestLayout();
    }

    // Thumbnail clipping path.

    public void refreshDiagonalPath() {

        // Builds the polygon that clips the thumbnails. Its left edge slants when the previous
        // clip has a transition and its right edge slants when this clip has one, but only on a
        // NORMAL ruler. The back spacing is also passed to the edge view.
        int backSpacingLength = getBackTransitionSpacingLength();
        mEdgeView.setBackSpacingLength(backSpacingLength);

        boolean isNormalType = (mRuler.getType() == TimelineRuler.Type.NORMAL);

        double contentWidth = mRuler.getPointFromTime(getTimeRange().getDuration());
        double contentHeight = mRuler.getThumbnailHeight();
        boolean hasThisTransition = mClip.hasTransition() && isNormalType ? true : false;
        double thisTransitionWidth = getTransitionWidth();

        int frontSpacingLength = getFrontTransitionSpacingLength();

        Clip backClip = getPreviousClip(1);
        Clip nextClip = getNextClip(1);

        double beforeStartPoint = 0;

        double clipSpacingLength = getSpacingLength();
        boolean hasBackTransition = false;
        double backTransitionWidth = 0;

        // The last clip gets no trailing gap.
        if (nextClip == null) {
            clipSpacingLength = 0;
        }

        // The previous clip's start point is used to find where its area begins inside this view.
        if (backClip != null) {
            beforeStartPoint = mRuler.getPointFromTime(backClip.getStart());

            hasBackTransition = backClip.hasTransition() && isNormalType ? true : false;
            backTransitionWidth = hasBackTransition ? getTransitionWidth(backClip) : backTransitionWidth;
        }

        Path path = new Path();

        if (mRuler.getType() == TimelineRuler.Type.NORMAL) {

            int contentEdgeLeftTopX = 0;
            float contentEdgeLeftTopY = (float) contentHeight;

            // When the previous clip starts right of this view's left edge, the left edge starts
            // at that offset instead of 0.
            boolean hasBackClip = beforeStartPoint > getLeft() ? true : false;

            if (hasBackClip) {
                contentEdgeLeftTopX = (int) (beforeStartPoint - getLeft());
            }

            if (hasBackTransition) {
                // The left diagonal runs from the bottom-left up to the previous transition's
                // width minus the 1 px front spacing.
                float transitionLeft = (float) (backTransitionWidth - frontSpacingLength);

                if (hasBackClip) {
                    float positionX = contentEdgeLeftTopX;
                    path.moveTo(positionX, contentEdgeLeftTopY);
                    // The start is raised by the same ratio along that diagonal; for example,
                    // height 80, x 10 and transitionLeft 40 give y 20.
                    path.lineTo(positionX, (int) ((double) contentEdgeLeftTopY * contentEdgeLeftTopX / transitionLeft));
                } else {
                    path.moveTo(0, contentEdgeLeftTopY);
                }

                path.lineTo(transitionLeft, 0);
            } else {
                path.moveTo(0, contentEdgeLeftTopY);
                path.lineTo(0, 0);
            }

            // With a transition on this clip, the top-right corner sits at width - back spacing -
            // gap and the bottom-right corner at width - transition width - gap. For example,
            // width 300, spacing 1, gap 2 and transition 40 give 297 at the top and 258 at the
            // bottom.
            if (hasThisTransition) {
                path.lineTo((float) ((float) (contentWidth - backSpacingLength) - clipSpacingLength), 0);
                path.lineTo((float) ((float) (contentWidth - thisTransitionWidth) - clipSpacingLength), contentEdgeLeftTopY);
            } else {
                float positionX = (float) ((float) contentWidth - clipSpacingLength);
                path.lineTo(positionX, 0);
                path.lineTo(positionX, contentEdgeLeftTopY);
            }

            path.close();
        } else {
            // Other ruler types get a plain rectangle from 0 to width minus the gap, with no
            // slanted edges.
            float contentEdgeLeftTopY = (float) contentHeight;

            path.moveTo(0, contentEdgeLeftTopY);
            path.lineTo(0, 0);

            float positionX = (float) ((float) contentWidth - clipSpacingLength);
            path.lineTo(positionX, 0);
            path.lineTo(positionX, contentEdgeLeftTopY);
        }

        // The finished path replaces the thumbnail layout's clipping path.
        mThumbnailLayout.setClippingPath(path);
    }
}
