/*
 * Shows a horizontally scrolling timeline: a TimelineScrollView holding the track content, a
 * centre line with a glow overlay, a clock readout and, for MAIN_RULER only, an add-clip button
 * with a pulsing hint label. The Type value decides which bands exist and how tall they are, and
 * whether content width comes from the ruler's full length (TRIM, CUT) or its ranged length. Time
 * and scroll offset map linearly, scrollX = seconds / totalSecond * contentWidth. Touches are
 * captured here, then passed in turn to the add-clip button, the main layout, the direction
 * classifier, the horizontal and shared vertical scroll views, and the gesture manager. initStyle
 * builds the ruler, scroll view, content and per-instance managers keyed by this view's hash code,
 * and most methods dereference them. destroy releases them.
 */
package com.privodex.ui.timeline;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.ui.ScrollView;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.relay.RelayHorizontalScrollView;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.ui.timeline.gesture.TimelineGesture;
import com.privodex.ui.timeline.gesture.TimelineGestureManager;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.ui.timeline.layout.MainLayout;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.model.TimelineScrollViewManager;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.view.ClockLayout;
import com.privodex.util.PositionUtil;
import com.privodex.util.UIUtil;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Intercepts every touch and routes it itself. It also listens to its own content's gestures
 * (scale), to the main layout's clip and trimmer events and to its scroll view's scroll events,
 * and forwards them to at most one OnEventListener and one OnTimelineTrimmerEventListener.
 */
public class TimelineLayout extends RefFrameLayout implements
        TimelineGesture.OnListener, MainLayout.OnEventListener, RelayHorizontalScrollView.OnScrollEventListener {

    private static final String TAG = "TimelineLayout";

    /**
     * Integer-coded choice of drawable for the clock layout's background. It is read from the
     * backgroundType attribute in initStyle and applied by refreshBackground.
     */
    public enum BackgroundType {

        TYPE_0(0, R.drawable.av_timeline_background_0),
        TYPE_1(1, R.drawable.av_timeline_background_1),
        TYPE_2(2, R.drawable.av_timeline_background_2);

        private int mValue;
        private int mResourceId;

        BackgroundType(int value, int resourceId) {
            mValue = value;
            mResourceId = resourceId;
        }

        public int asInt() {
            return mValue;
        }

        public int asResourceId() {
            return mResourceId;
        }

        /**
         * Overloads the generated valueOf(String) with a linear search on the int code. An unknown
         * code such as 7 falls back to TYPE_0 rather than throwing.
         */
        public static BackgroundType valueOf(int value) {
            for (BackgroundType secondRulerType : BackgroundType.values()) {
                if (secondRulerType.asInt() == value) {
                    return secondRulerType;
                }
            }

            return TYPE_0;
        }
    }

    public enum Type {

        /**
         * Main: Y - Y
         * Sub: N
         */
        MAIN_RULER(0),
        /**
         * Main: Y - Y
         * Sub: Y
         */
        MAIN_RULER_SUB(0x0F),
        /**
         * Main: Y - N
         * Sub: Y
         */
        MAIN_SUB(0xF0),

        /**
         * Main: Y
         * Sub: N
         */
        CUT(0x1000),

        TRIM(0x2000),
        SPLIT(0x3000),

        /**
         * The only mode for which hasFocus is true. It has a ruler band but no main or sub layout.
         */
        FOCUS_RULER(0x4000);

        private int mValue;

        Type(int value) {
            mValue = value;
        }

        int asInt() {
            return mValue;
        }

        /**
         * Unknown codes fall back to MAIN_RULER. For example 0x0F gives MAIN_RULER_SUB, while
         * 0x5000 gives MAIN_RULER.
         */
        public static Type valueOf(int value) {
            for(Type layoutType : Type.values()) {
                if(layoutType.asInt() == value) {
                    return layoutType;
                }
            }

            return MAIN_RULER;
        }

        /**
         * CUT and TRIM share the ruler's TRIM type and SPLIT maps to SPLIT. Every MAIN_* mode and
         * FOCUS_RULER get NORMAL.
         */
        TimelineRuler.Type asRulerType() {
            switch (this) {
                case CUT: {
                    return TimelineRuler.Type.TRIM;
                }
                case TRIM: {
                    return TimelineRuler.Type.TRIM;
                }
                case SPLIT: {
                    return TimelineRuler.Type.SPLIT;
                }
                default: {
                    return TimelineRuler.Type.NORMAL;
                }
            }
        }

        /**
         * True for every mode except MAIN_SUB. When false, getRulerLayoutHeight returns 0.
         */
        public boolean hasRulerLayout() {
            return (MAIN_RULER_SUB == this || MAIN_RULER == this || CUT == this || TRIM == this || SPLIT == this || FOCUS_RULER == this);
        }

        public boolean hasFocus() {
            return (FOCUS_RULER == this);
        }

        /**
         * True for every mode except FOCUS_RULER. It gates the main and thumbnail band heights.
         */
        public boolean hasMainLayout() {
            return (MAIN_RULER_SUB == this || MAIN_RULER == this || MAIN_SUB == this || CUT == this || TRIM == this || SPLIT == this);
        }

        /**
         * Only MAIN_RULER_SUB and MAIN_SUB have a sub band. Combined with hasMainLayout, this
         * makes the centre line span the full view height.
         */
        public boolean hasSubLayout() {
            return (MAIN_RULER_SUB == this || MAIN_SUB == this);
        }

        /**
         * Only consulted by changeTrackAndType to show or hide the clock.
         */
        public boolean isShownTimeLayout() {
            return (MAIN_RULER == this) || (SPLIT == this);
        }

        /**
         * The trim/cut modes hide the centre line and use fixed side margins instead of half-width
         * margins.
         */
        public boolean isTrimCut() {
            return (CUT == this || TRIM == this);
        }

        public boolean isTrimLayout() {
            return (CUT == this || TRIM == this || SPLIT == this);
        }

    }

    /**
     * Gesture axis decided in onTouchEvent, or set to SCALE by onScaleBegin.
     * setTouchDirectionToClipLayout copies it to every clip layout.
     */
    public enum TouchDirection {

        NONE,

        /**
         * 좌우 스크롤 판단 상태
         */
        HORIZONTAL,

        /**
         * 상하 스크롤 판단 상태
         */
        VERTICAL,

        /**
         * 확대축소 판단 상태
         */
        SCALE;

        public boolean isScale() {
            return (this == SCALE);
        }
    }

    /**
     * Lifecycle of one gesture. It is NONE on ACTION_DOWN and CONFIRMED from the sixth move, or at
     * scale begin. It becomes FINALIZED on ACTION_UP, ACTION_CANCEL or scale end.
     */
    public enum TouchState {

        NONE,

        /**
         * 특정 영역에 터치 상태를 유지하는 continue 상태
         */
        CONFIRMED,

        /**
         * 마지막 수행 상태
         */
        FINALIZED;

        public boolean isConfirmed() {
            return (this == CONFIRMED);
        }

        public boolean isFinalized() {
            return (this == FINALIZED);
        }
    }

    /**
     * Position of the last ACTION_DOWN. Move events measure their total displacement from it.
     */
    private PointF mBeginPoint = new PointF(0, 0);

    /**
     * Move events seen since the last ACTION_DOWN. The first five can still change the direction;
     * later ones only confirm it.
     */
    private int mTouchCount = 0;
    /**
     * Pointer count of the most recent touch event, exposed through getTouchPointCount.
     */
    private int mPointCount = 0;

    private TouchDirection mTouchDirection = TouchDirection.NONE;
    private TouchState mTouchState = TouchState.NONE;

    /**
     * Width this view always reports in onMeasure, taken from refStyle.width or else the display
     * width. Half of it is the side margin in non-trim modes.
     */
    private double mMeasuredWidth;

    private Type mType;
    private BackgroundType mBackgroundType;
    private TimelineRuler mRuler;

    private TimelineScrollView mScrollView;
    private TimelineContent mContent;

    private ImageView mLineGlowView;
    private View mLineView;
    private ClockLayout mClockLayout;

    /**
     * Ruler scale divisor captured at onScaleBegin. Each scale step divides this snapshot by the
     * cumulative gesture scale, so steps do not compound. For example, 4.0 / 2.0 gives 2.0.
     */
    protected double mScaleDivisorBegan;
    /**
     * Number of onScale callbacks since onScaleBegin. Only even counts apply a new divisor.
     */
    protected AtomicInteger mScalingTotalIndex;

    private OnEventListener mEventListener;
    private OnTimelineTrimmerEventListener mTimelineTrimmerEventListener;

    private ImageView mAddClipView;
    private SingleLineTextView mAddClipTapHereView;
    private RefConstraintLayout mAddClipTapHereWrapLayout;

    /**
     * Set by destroy so that onLayout stops touching the released children.
     */
    protected boolean mDestroyed;
    /**
     * Looping alpha pulse of the tap-here label. Its end listener restarts it, so it runs until
     * destroy or detach removes that listener and cancels it.
     */
    protected AnimatorSet mAddClipTapHereAnimatorSet;

    /**
     * Border width in pixels pushed to each current clip layout by refreshClipBorderLength.
     */
    private int mClipBorderLength;

    public TimelineLayout(Context context) {
        super(context);
    }

    public TimelineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * True while scroll events report a state that is neither ended nor canceled.
     */
    private boolean mScrolling = false;
    /**
     * Blocks only the clock update in onScrollEvent. changeScrollX, showHideTimeLayout and
     * refreshCurrentTimeToTimeLayout still set the clock.
     */
    private boolean mIgnoringUpdateClockTime = false;

    /**
     * Builds the hint label inside a wrapper with the side background. The wrapper is sized from
     * the label's measured text, so the label must be created and styled before the wrapper's
     * params. It starts hidden while its pulse animation already runs.
     */
    private void initAddClipTapHere() {
        // 텍스트 뷰 생성
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

        mAddClipTapHereView = new SingleLineTextView(getContext());
        mAddClipTapHereView.setText(GlobalResource.getString("tap_here_make_video_edit"));

        mAddClipTapHereView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        mAddClipTapHereView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        mAddClipTapHereView.setPadding(GlobalResource.getPxInt(15), GlobalResource.getPxInt(6), 0, 0);
        mAddClipTapHereView.setTextColor(Color.WHITE);
        mAddClipTapHereView.setLayoutParams(params);

        mAddClipTapHereWrapLayout = new RefConstraintLayout(getContext());
        // getAddClipTutorialWidth reads mAddClipTapHereView, which is already assigned with its
        // text and typeface here. Before that assignment it would return 0.
        LayoutParams params2 = new LayoutParams(getAddClipTutorialWidth(),
                LayoutParams.WRAP_CONTENT);
        mAddClipTapHereWrapLayout.setLayoutParams(params2);
        mAddClipTapHereWrapLayout.setBackground(GlobalResource.getDrawable("taphere_side"));
        mAddClipTapHereWrapLayout.addView(mAddClipTapHereView);

        addView(mAddClipTapHereWrapLayout);
        showHideAddClipTapHereView(false);
        startTapHereAnimation(mAddClipTapHereView);
    }

    /**
     * Maps a time to its horizontal offset in the content. For example, with 10 s total, 1000 px
     * content and 2.5 s, the result is 250. A total of 0 seconds gives NaN or Infinity under
     * double arithmetic.
     */
    public double calculateScrollX(Time time) {
        double totalSecond = mRuler.getTotalSecond();

        double contentWidth = getContentWidth();

        double scrollX = time.getSeconds() / totalSecond * contentWidth;

        return scrollX;
    }

    /**
     * Reapplies the clock background even when the type is unchanged.
     */
    public void changeBackgroundType(BackgroundType type) {
        if(mBackgroundType != type) {
            mBackgroundType = type;
        }

        refreshBackground();
    }

    /**
     * Stores the width and immediately pushes it to every clip layout the main layout currently
     * holds.
     */
    public void changeClipBorderLength(int length) {
        mClipBorderLength = length;

        refreshClipBorderLength();
    }

    public void changeMainLayoutSelectedType(MainLayout.SelectedType selectedType) {
        mContent.changeMainLayoutSelectedType(selectedType);
    }

    public void changeScrollX(double percent) {
        changeScrollX(percent, true);
    }

    /**
     * percent is a fraction of the content width, and the int cast truncates. For example, 0.25 of
     * 1201 px gives 300.
     */
    public void changeScrollX(double percent, boolean smooth) {
        int scrollX = (int) (getContentWidth() * percent);

        changeScrollX(scrollX, smooth);
    }

    public void changeScrollX(int scrollX) {
        changeScrollX(scrollX, true);
    }

    /**
     * The clock is set from the target offset right away, so a smooth scroll shows its destination
     * time rather than waiting for scroll events.
     */
    public void changeScrollX(int scrollX, boolean smooth) {
        mScrollView.setScrollX(scrollX, smooth, false);

        // by time layout
        mClockLayout.setTime(mRuler.getSecondFromPoint(scrollX), mContent.getTrack().getTrackEndTimePassRanged().getSeconds());
    }

    public void changeTrack(MultiTrack track) {
        changeTrack(track, null);
    }

    public void changeTrack(MultiTrack track, Time time) {
        changeTrack(track, time, false, false, false);
    }

    /**
     * Installs a track in ruler and content, then measures, optionally refreshes and lays out, and
     * refreshes thumbnails around an anchor offset. The anchor is the current scroll, or the
     * time's offset computed before the ruler receives the new track. When a time is given, the
     * final scroll is set by setTime after the new track is in place.
     */
    public void changeTrack(MultiTrack track, Time time, boolean protectScroll, boolean relayout, boolean invalidateThumbnail) {
        double beforeScrollX = mScrollView.getScrollX();

        if (time != null) {
            beforeScrollX = calculateScrollX(time);
        }

        mRuler.setTrack(track);
        mContent.setTrack(track, protectScroll);

        // by time layout
        mClockLayout.post(() -> mClockLayout.setTime(mRuler.getSecondFromPoint(mScrollView.getScrollX()), track.getTrackEndTimePassRanged().getSeconds()));

        // relayout drives both the scroll view refresh and requestLayout. The default overloads
        // pass false and only re-measure.
        refreshAndRequestLayout(relayout, relayout, getMeasuredHeight());

        if (invalidateThumbnail) {
            mContent.getMainLayout().invalidateThumbnail();
        }

        // The anchor is shifted left by half the screen's short side. For example, anchor 900 with
        // a 1080 px short side gives 360.
        mContent.getMainLayout().updateThumbnail((int) beforeScrollX - GlobalFeature.getScreenShortLength()/2);

        if (time != null) {
            setTime(time, false);
        }
    }

    public void changeTrack(MultiTrack track, boolean protectScroll, boolean relayout, boolean invalidateThumbnail) {
        changeTrack(track, null, protectScroll, relayout, invalidateThumbnail);
    }

    /**
     * Mode is applied first so the ruler type, centre line and clock visibility match it before
     * the track is installed. It then always refreshes and requests layout.
     */
    public void changeTrackAndType(MultiTrack track, Type type) {
        if(mType != type) {
            mType = type;
        }

        mRuler.changeType(mType.asRulerType());
        showHideLineView(!mType.isTrimCut());
        showHideTimeLayout(type.isShownTimeLayout());
        mRuler.setTrack(track);
        mContent.setTrack(track);

        refreshAndRequestLayout(true, true, getMeasuredHeight());
    }

    /**
     * Keeps the zoom across a track change by reading the divisor before setTrack and re-applying
     * it after. The clock resets to 0 unless protectTimeLayout is set. It refreshes without
     * requesting layout.
     */
    public void changeTrackProtectScale(MultiTrack track, boolean protectTimeLayout) {
        double beforeScaleDivisor = mRuler.getScaleDivisor();

        mRuler.setTrack(track);
        mRuler.changeScaleDivisor(beforeScaleDivisor);

        mContent.setTrack(track);

        // by time layout
        if (!protectTimeLayout) {
            mClockLayout.post(() -> mClockLayout.setTime(0, track.getTrackEndTimePassRanged().getSeconds()));
        }

        refreshAndRequestLayout(true, false, getMeasuredHeight());
    }

    /**
     * Updates ruler type and centre line for the new mode. Unlike changeTrackAndType, it leaves
     * clock visibility alone.
     */
    public void changeType(Type type) {
        if (mType != type) {
            mType = type;
        }

        mRuler.changeType(mType.asRulerType());
        showHideLineView(!mType.isTrimCut());

        refreshAndRequestLayout(true, true, getMeasuredHeight());
    }

    /**
     * Tears down in order: the scroll listener, the content (given the current mode), both
     * listeners, the per-instance managers under this hash code, and the pulse animation.
     * Afterwards mScrollView and mContent are null, so methods that dereference them must not be
     * called.
     */
    public void destroy() {
        // destroy components
        Log.aDestroy();

        // scroll view
        if (mScrollView != null) {
            mScrollView.setOnScrollEventListener(null);
            mScrollView = null;
        }

        // content view
        if (mContent != null) {
            mContent.destroy(mType);
            mContent = null;
        }

        // listener
        mEventListener = null;
        mTimelineTrimmerEventListener = null;

        // gesture manager destroy
        String hashCodeString = getHashCodeString();
        TimelineScrollViewManager.destroyManager(hashCodeString);
        TimelineGestureManager.destroyManager(hashCodeString);

        // animation
        if (mAddClipTapHereAnimatorSet != null) {
            // Listeners are removed before cancel because cancel reports onAnimationEnd, and that
            // listener would start the set again.
            mAddClipTapHereAnimatorSet.removeAllListeners();
            mAddClipTapHereAnimatorSet.cancel();
        }
        mAddClipTapHereAnimatorSet = null;

        // destroy
        mDestroyed = true;
    }

    /**
     * 0 when no hint label exists, which is every mode other than MAIN_RULER.
     */
    public int getAddClipTutorialHeight() {
        if (mAddClipTapHereView != null) {
            return GlobalResource.getPxInt(29);
        }

        return 0;
    }

    public int getAddClipTutorialLayoutLeftMargin() {
        return GlobalResource.getPxInt(52);
    }

    /**
     * The label's measured text width plus 24 dp of side room, or 0 without a label.
     * initAddClipTapHere and onLayout both size the hint from it.
     */
    public int getAddClipTutorialWidth() {
        if (mAddClipTapHereView != null) {
            return (int) mAddClipTapHereView.getMeasureText() + GlobalResource.getPxInt(24);
        }

        return 0;
    }

    public int getAddClipViewHeight() {
        return GlobalResource.getPxInt(48);
    }

    public int getAddClipViewWidth() {
        return GlobalResource.getPxInt(60);
    }

    /**
     * TRIM and CUT span the ruler's whole length. Other modes use the ranged length, which is what
     * time-to-offset conversions divide by.
     */
    public double getContentWidth() {
        if ((mType == Type.TRIM) || (mType == Type.CUT)) {
            return mRuler.getTotalLength();
        } else {
            return mRuler.getTotalLengthPassRanged();
        }
    }

    /**
     * Key under which this instance's scroll and gesture managers are created and destroyed.
     */
    public String getHashCodeString() {
        return String.valueOf(hashCode());
    }

    /**
     * In non-trim modes the left margin is half the view width plus the auto-scroll margin, so
     * offset 0 lines up with the centre line shifted by that margin. For example, 1080 px with 0
     * margin gives 540.
     */
    public double getLeftMarginLength() {
        if ((mType == Type.TRIM) || (mType == Type.CUT)) {
            return GR.dimen(R.dimen.av_timeline_side_margin);
        } else {
            return mMeasuredWidth / 2 + TimelineScrollViewManager.manager().getAutoScrollMargin();
        }
    }

    protected double getLineGlowViewWidth() {
        return GlobalResource.getPx(11);
    }

    public View getLineView() {
        return mLineView;
    }

    /**
     * Full view height when both main and sub bands exist. Otherwise it is the fixed line height,
     * which onLayout centres on the main band.
     */
    public double getLineViewHeight() {
        if (mType.hasMainLayout() && mType.hasSubLayout()) {
            return getHeight();
        }

        return GR.dimen(R.dimen.av_timeline_line_height);
    }

    protected double getLineWidth() {
        return GlobalResource.getPx(1);
    }

    /**
     * Short height when a sub band shares the space, long height when it does not, 0 in
     * FOCUS_RULER.
     */
    public double getMainLayoutHeight() {
        if (mType.hasMainLayout()) {
            if (mType.hasSubLayout()) {
                return GR.dimen(R.dimen.av_timeline_main_short_height);
            } else {
                return GR.dimen(R.dimen.av_timeline_main_long_height);
            }
        } else {
            return 0;
        }
    }
    /**
     * stringFunc is matched by substring: "ceil" rounds up, "round" rounds half up, and null or
     * anything else floors. For example, 250.4 gives 251, 250 and 250 respectively.
     */
    public double getMathFunctionScrollX(String stringFunc, Time time) {
        double scrollX = calculateScrollX(time);
        if (stringFunc != null && stringFunc.contains("ceil")) {
            scrollX = Math.ceil(scrollX);
        } else if (stringFunc != null && stringFunc.contains("round")) {
            scrollX = Math.round(scrollX);
        } else {
            scrollX = Math.floor(scrollX);
        }

        return scrollX;
    }

    public OnEventListener getOnEventListener() {
        return mEventListener;
    }

    /**
     * Only the trim, cut and split modes get vertical padding around their bands.
     */
    public double getPaddingHeight() {
        if ((mType == Type.TRIM) || (mType == Type.CUT) || (mType == Type.SPLIT)) {
            return GR.dimen(R.dimen.av_timeline_padding_height);
        }

        return 0;
    }

    /**
     * Non-trim modes use half the view width with no auto-scroll margin, so left and right margins
     * differ when that margin is non-zero.
     */
    public double getRightMarginLength() {
        if ((mType == Type.TRIM) || (mType == Type.CUT)) {
            return GR.dimen(R.dimen.av_timeline_side_margin);
        } else {
            TimelineScrollViewManager.manager();
            return mMeasuredWidth / 2;
        }
    }

    public TimelineRuler getRuler() {
        return mRuler;
    }

    public double getRulerLayoutHeight() {
        if (mType.hasRulerLayout()) {
            return GR.dimen(R.dimen.av_timeline_ruler_height);
        } else {
            return 0;
        }
    }

    public TimelineScrollView getScrollView() {
        return mScrollView;
    }

    /**
     * Null when the main layout has no selected clip layout.
     */
    public Clip getSelectedClip() {
        if (getTimelineSelectedClipLayout() != null) {
            return getTimelineSelectedClipLayout().getClip();
        }

        return null;
    }

    /**
     * Finds the clip in another track whose identifier matches the selected clip, and returns that
     * track's instance. It returns null when nothing is selected or no identifier matches.
     */
    public Clip getSelectedClipFrom(MultiTrack track) {
        Clip selectedClip = getSelectedClip();

        if (selectedClip != null) {
            for (Clip clip : track.getClips()) {
                if (clip.getIdentifier() == selectedClip.getIdentifier()) {
                    return clip;
                }
            }
        }

        return null;
    }

    public int getSelectedClipIndex() {
        return getTimelineSelectedClipIndex();
    }

    /**
     * What is left of the given height after the ruler and main bands, in sub-band modes only. For
     * example, 400 − 40 − 120 gives 240.
     */
    public double getSubLayoutHeight(int measureHeight) {
        if (mType.hasSubLayout()) {
            return measureHeight - getRulerLayoutHeight() - getMainLayoutHeight();
        } else {
            return 0;
        }
    }

    /**
     * Clip under the current time, falling back to the first clip when none covers it.
     */
    public Clip getTargetClipFrom(MultiTrack track) {
        Clip clip = track.getClipAt(getTime());

        if (clip == null) {
            clip = track.getClip(0);
        }

        return clip;
    }

    public double getThumbnailLayoutHeight() {
        if (mType.hasMainLayout()){
            return GR.dimen(R.dimen.av_timeline_thumbnail_height);
        } else {
            return 0;
        }
    }

    /**
     * Inverse of calculateScrollX, but the content width is floored first. For example, with 10 s
     * total, 1000.7 px content and scroll 250, the result is 2.5 s.
     */
    public Time getTime() {
        double totalSecond = mRuler.getTotalSecond();
        double contentWidth = Math.floor(getContentWidth());
        return Time.valueOf(totalSecond * mScrollView.getScrollX() / contentWidth);
    }

    public double getTimeViewHeight() {
        return GR.dimen(R.dimen.av_timeline_time_view_height);
    }

    public double getTimeViewWidth() {
        return GR.dimen(R.dimen.av_timeline_time_view_width);
    }

    public TimelineContent getTimelineContent() {
        return mContent;
    }

    public MainLayout getTimelineMainLayout() {
        return mContent.getMainLayout();
    }

    public int getTimelineSelectedClipIndex() {
        return mContent.getMainLayout().getSelectedClipIndex();
    }

    public ClipLayout getTimelineSelectedClipLayout() {
        return mContent.getMainLayout().getSelectedClipLayout();
    }

    /**
     * Trim/cut modes add the ruler margin on both sides. Other modes add the full view width,
     * which is a half-width margin at each end.
     */
    public double getTotalWidth() {
        return ((mType == Type.TRIM) || (mType == Type.CUT)) ? (getContentWidth() + mRuler.getMarginLength() * 2) : (getContentWidth() + mMeasuredWidth);
    }

    public TouchDirection getTouchDirection() {
        return mTouchDirection;
    }

    public int getTouchPointCount() {
        return mPointCount;
    }

    public TouchState getTouchState() {
        return mTouchState;
    }

    public Type getType() {
        return mType;
    }

    /**
     * Returning false lets the framework apply alpha to this view without an offscreen layer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
        Log.aInit();

        // attribute
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TimelineLayoutBase);

        int type = 0;
        int backgroundType = 0;

        try {

            if (refStyle.width > 0) {
                mMeasuredWidth = refStyle.width;
            } else {
                mMeasuredWidth = GlobalFeature.getDisplaySize().width;
            }

            type = ta.getInteger(R.styleable.TimelineLayoutBase_type, 0);
            backgroundType = ta.getInteger(R.styleable.TimelineLayoutBase_backgroundType, 0);

        } finally {
            ta.recycle();
            mType = Type.valueOf(type);
            mBackgroundType = BackgroundType.valueOf(backgroundType);
        }

        // A style length of 0 means the 1 dp default.
        if (refStyle.length == 0) {
            // default = 1.dp
            mClipBorderLength = GlobalResource.getPxInt(1);
        } else {
            mClipBorderLength = refStyle.length;
        }

        // ruler
        mRuler = new TimelineRuler(mType.asRulerType());

        // singleton scroll gesture view
        String hashCodeString = getHashCodeString();
        // Managers are registered under this view's hash code before the scroll view and content
        // that use them are created.
        TimelineScrollViewManager.newManager(hashCodeString);
        TimelineGestureManager.newManager(getContext(), hashCodeString);

        // scroll view
        mScrollView = new TimelineScrollView(getContext());
        mScrollView.setOnScrollEventListener(this);
        mScrollView.setHorizontalScrollBarEnabled(false);
        mScrollView.setVerticalScrollBarEnabled(false);
        mScrollView.initContent(mRuler, mType);

        // scroll content view
        mContent = mScrollView.getContent();
        mContent.setGestureListener(this);
        mContent.getMainLayout().setOnEventListener(this);
        mContent.getGestureManager().setTargetView(this);
        addView(mScrollView);

        // center line glow view
        mLineGlowView = new ImageView(getContext());
        // Fully transparent until showLineGlowView fades it in.
        mLineGlowView.setAlpha(0);
        mLineGlowView.setImageDrawable(GlobalResource.getDrawable("trim_split_glow"));
        mLineGlowView.setLayoutParams(new LayoutParams((int)getLineGlowViewWidth(), (int)getLineViewHeight()));
        addView(mLineGlowView);

        // center line view
        mLineView = new View(getContext());
        mLineView.setLayoutParams(new LayoutParams((int)getLineWidth(), (int)getLineViewHeight()));
        mLineView.setBackgroundColor(Color.WHITE);
        addView(mLineView);

        // Hidden as INVISIBLE in trim/cut modes, so it still occupies its laid-out slot.
        showHideLineView(!mType.isTrimCut());

        // time layout
        mClockLayout = new ClockLayout(getContext());
        mClockLayout.setLayoutParams(new LayoutParams((int) getTimeViewWidth(), (int) getTimeViewHeight()));
        mClockLayout.setBackgroundResource(mBackgroundType.asResourceId());
        addView(mClockLayout);

        // add clip view
        if (mType == Type.MAIN_RULER) {
            mAddClipView = new ImageView(getContext());
            mAddClipView.setLayoutParams(new LayoutParams(getAddClipViewWidth(), getAddClipViewHeight()));
            mAddClipView.setImageDrawable(GlobalResource.getDrawable("edit_add"));
            addView(mAddClipView);
            initAddClipTapHere();
        }

        // scaling
        mScalingTotalIndex = new AtomicInteger();

        TimelineGestureManager.manager().getTimelineGesture().setView(this);
        TimelineScrollViewManager.manager().setHorizontalScrollView(mScrollView);

        showHideAddClipTapHereView(false);

        mDestroyed = false;
    }

    public boolean isScrolling() {
        return mScrolling;
    }

    public boolean isZooming() {
        return  mTouchDirection == TouchDirection.SCALE;
    }

    /**
     * Measures this view at the fixed width mMeasuredWidth and the given height. It then passes
     * every derived band height and margin to the scroll view. The sub height uses
     * getMeasuredHeight, which is the height just measured, and only the scroll view receives the
     * width argument.
     */
    public void measureParams(double width, double height) {
        try {
            // A measuring failure is printed and skipped, so the scroll view and clock are still
            // sized.
            measure(MeasureSpec.makeMeasureSpec((int)mMeasuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        if (mScrollView != null) {
            Time totalTime = Time.zero();
            for (ClipLayout clipLayout : getTimelineMainLayout().getClipLayouts()) {
                totalTime = totalTime.add(clipLayout.getTimeRangePassRanged().getDuration());
            }

            mScrollView.measureParams(
                    width,
                    getContentWidth(),
                    getTotalWidth(),
                    getMainLayoutHeight(),
                    getRulerLayoutHeight(),
                    getSubLayoutHeight(getMeasuredHeight()),
                    getPaddingHeight(),
                    getLeftMarginLength(),
                    getRightMarginLength());
        }

        if (mClockLayout != null) {
            // AT_MOST caps the clock at the time view width and this view's height.
            mClockLayout.measure(MeasureSpec.makeMeasureSpec((int) getTimeViewWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
        }
    }

    /**
     * True when the target offset lies within GlobalResource.getPx(700) of the current scroll. It
     * is false when the scroll view is gone after destroy.
     */
    public boolean needToSmoothScroll(Time time) {
        if (!Objects.nonNull(mScrollView)) return false;

        double totalSecond = mRuler.getTotalSecond();
        double contentWidth = getContentWidth();
        double scrollX = time.getSeconds() / totalSecond * contentWidth;

        return (Math.abs(scrollX - mScrollView.getScrollX()) < GlobalResource.getPx(700));
    }

    /**
     * Handles the add button by hand because this view intercepts all touches. DOWN inside the
     * visible button presses it and blocks parent interception. MOVE is consumed while pressed. UP
     * inside the pressed button clicks it, but only when a listener is set. UP always re-enables
     * interception and clears the press. Everything else returns false so routing continues.
     */
    protected boolean onAddClipTouchEvent(MotionEvent event) {
        if (mAddClipView == null) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = PositionUtil.getRectOnParent(mAddClipView);

            if (mAddClipView.isShown() && rect.contains((int)event.getX(), (int)event.getY())) {
                mAddClipView.getParent().requestDisallowInterceptTouchEvent(true);
                mAddClipView.setPressed(true);

                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if(mAddClipView.isPressed()) {
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mAddClipView.getParent().requestDisallowInterceptTouchEvent(false);
            Rect rect = PositionUtil.getRectOnParent(mAddClipView);

            if (mAddClipView.isPressed() && rect.contains((int)event.getX(), (int)event.getY())) {
                // Without a listener the press is cleared below and false is returned, so the UP
                // continues to the timeline.
                if (mEventListener != null) {
                    mAddClipView.setPressed(false);
                    mEventListener.onAddClipButtonClicked(this);
                    return true;
                }
            }

            mAddClipView.setPressed(false);
        }

        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the self-restarting pulse when the view leaves the window. Nothing here restarts
        // it on reattach.
        if (mAddClipTapHereAnimatorSet != null) {
            mAddClipTapHereAnimatorSet.removeAllListeners();
            mAddClipTapHereAnimatorSet.cancel();
            mAddClipTapHereAnimatorSet = null;
        }
    }

    /**
     * Every event comes to onTouchEvent, which dispatches to the main layout and scroll views
     * itself.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Places the scroll view at the origin, the centre line and glow horizontally centred, the
     * clock at the top-left, and the add button against the left edge at the bottom of the content
     * height. The hint is centred vertically on the button, offset from the left.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mDestroyed) {
            return;
        }

        if (mScrollView != null) {
            mScrollView.layout(0, 0, mScrollView.getMeasuredWidth(), mScrollView.getMeasuredHeight());
        }

        double contentWidth = mContent.getTotalWidth();
        double contentHeight = mContent.getTotalHeight();

        // While the content has zero width or height the lines are not repositioned and keep their
        // previous frame.
        if ((contentWidth != 0) && (contentHeight != 0)) {
            // center line layout
            if (mLineView != null && mLineGlowView != null) {
                int lineLeft = (getWidth() - mLineView.getMeasuredWidth()) / 2;
                int glowLeft = (getWidth() - mLineGlowView.getMeasuredWidth()) / 2;

                if (mType.hasMainLayout() && mType.hasSubLayout()) {
                    int lineTop = (int) (getRulerLayoutHeight() - GlobalResource.getPxInt(4));
                    // In the main-plus-sub case the bottom is getLineViewHeight, the full view
                    // height. The line starts 4 px above the ruler band's bottom.
                    mLineView.layout(lineLeft, lineTop, lineLeft + mLineView.getMeasuredWidth(), (int) getLineViewHeight());
                    mLineGlowView.layout(glowLeft, lineTop, glowLeft + mLineGlowView.getMeasuredWidth(), (int) getLineViewHeight());

                } else {
                    int lineTop = (int) (getRulerLayoutHeight() + (getMainLayoutHeight() - getLineViewHeight())/ 2);
                    mLineView.layout(lineLeft, lineTop, lineLeft + mLineView.getMeasuredWidth(), (int) (lineTop + getLineViewHeight()));
                    mLineGlowView.layout(glowLeft, lineTop, glowLeft + mLineGlowView.getMeasuredWidth(), (int) (lineTop + getLineViewHeight()));

                }
            }
        }

        // time layout
        if (mClockLayout != null) {
            mClockLayout.layout(0, 0, (int)getTimeViewWidth(), mClockLayout.getMeasuredHeight());
        }

        // add clip view layout
        if (mAddClipView != null) {
            mAddClipView.layout(0, (int)(contentHeight - getAddClipViewHeight()), getAddClipViewWidth(), (int)contentHeight);
        }

        // add clip tutorial layout
        if (mAddClipTapHereView != null && mAddClipTapHereWrapLayout != null) {
            int tutorialLeft = getAddClipTutorialLayoutLeftMargin();
            // Centres the hint on the button. For example, content 300, button 48 and hint 29 give
            // 252 + 9.5, truncated to 261.
            int tutorialTop = (int)(contentHeight - getAddClipViewHeight() + (getAddClipViewHeight() - getAddClipTutorialHeight())/2.0);
            mAddClipTapHereView.layout(0, 0, getAddClipTutorialWidth(), getAddClipTutorialHeight());
            mAddClipTapHereWrapLayout.layout(tutorialLeft, tutorialTop, tutorialLeft + getAddClipTutorialWidth(), tutorialTop + getAddClipTutorialHeight());
        }
    }

    /**
     * Reports the clicked button's clip and position. performOnTransitionButtonClicked in
     * onTouchEvent triggers it.
     */
    @Override
    public void onMainLayoutTransitionButtonClicked(MainLayout mainLayout, ClipLayout clipLayout, int position, SelectedImageView imageView) {
        if(mEventListener != null) {
            mEventListener.onTransitionButtonClicked(this, clipLayout.getClip(), position, imageView);
        }
    }

    /**
     * Trimmer edge callbacks go to the trimmer listener in every mode, unlike selection callbacks.
     */
    @Override
    public void onMainLayoutTrimmerEdgeBegin(MainLayout mainLayout, ClipLayout clipLayout, TrimmerEdgeView.Position position) {
        if(mTimelineTrimmerEventListener != null) {
            mTimelineTrimmerEventListener.onTimelineEdgeBegin(this, clipLayout, position);
        }
    }

    @Override
    public void onMainLayoutTrimmerEdgeEnded(MainLayout mainLayout, ClipLayout clipLayout, TrimmerEdgeView.Position position) {
        if(mTimelineTrimmerEventListener != null) {
            mTimelineTrimmerEventListener.onTimelineEdgeEnded(this, clipLayout, position);
        }
    }

    @Override
    public void onMainLayoutTrimmerEdgeMoved(MainLayout mainLayout, ClipLayout clipLayout, TrimmerEdgeView.Position position, Time time) {
        if(mTimelineTrimmerEventListener != null) {
            mTimelineTrimmerEventListener.onTimelineEdgeMoved(this, clipLayout, position, time);
        }
    }

    /**
     * Selection is reported only in MAIN_RULER and MAIN_RULER_SUB.
     */
    @Override
    public void onMainLayoutTrimmerSelected(MainLayout mainLayout, ClipLayout clipLayout, Clip clip) {
        if ((mType == Type.MAIN_RULER) || (mType == Type.MAIN_RULER_SUB)) {
            if (mEventListener != null) {
                mEventListener.onTimelineClipLayoutSelected(this, clipLayout, clip);
            }
        }
    }

    /**
     * Unselection is reported only in MAIN_RULER, not in MAIN_RULER_SUB.
     */
    @Override
    public void onMainLayoutTrimmerUnselected(MainLayout mainLayout, ClipLayout clipLayout, Clip clip) {
        if (mType == Type.MAIN_RULER) {
            if (mEventListener != null) {
                mEventListener.onTimelineClipLayoutUnselected(this, clipLayout, clip);
            }
        }
    }

    /**
     * Keeps the height from the superclass but forces the width to mMeasuredWidth whatever the
     * parent spec allows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension((int) mMeasuredWidth, getMeasuredHeight());

        try {
            if (mClockLayout != null) {
                mClockLayout.measure(MeasureSpec.makeMeasureSpec((int) getTimeViewWidth(), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies only every other callback (counts 0, 2, 4 …). Each applied step sets divisor =
     * mScaleDivisorBegan / scale. For example, 4.0 at begin and scale 2.0 give 2.0. immediate adds
     * a measure and layout request, and refreshScroll runs on every applied step.
     */
    @Override
    public void onScale(double scale, boolean immediate) {
        int scaleCount = mScalingTotalIndex.get();
        mScalingTotalIndex.set(scaleCount + 1);

        if (scaleCount % 2 == 0) {
            mRuler.changeScaleDivisor(mScaleDivisorBegan / scale);

            if (immediate) {
                refreshAndRequestLayout(false, true, getMeasuredHeight());
            }

            refreshScroll();
        }
    }

    /**
     * Starts a pinch. It resets the step counter, locks direction to SCALE and CONFIRMED, and
     * snapshots the divisor. It starts the scroll view's ratio cache and scroll ignoring, which
     * onScaleEnd ends. It hides the sub-band trimmer content and tells the clip layouts.
     */
    @Override
    public void onScaleBegin() {
        mScalingTotalIndex.set(0);

        mTouchDirection = TouchDirection.SCALE;
        mTouchState = TouchState.CONFIRMED;

        mScaleDivisorBegan = mRuler.getScaleDivisor();

        mScrollView.beginCacheScrollRatioX();

        mScrollView.beginIgnoringScrollX();
        mContent.showHideSubLayoutTrimmerContent(false);

        setTouchDirectionToClipLayout();
    }

    /**
     * Commits the final divisor with a full refresh and layout while the scroll ratio is still
     * cached, and only then ends caching and ignoring. It then finalizes the touch state and
     * restores the sub-band trimmer content.
     */
    @Override
    public void onScaleEnd(double scale) {
        mContent.getMainLayout().loaderCancel(false);
        mRuler.changeScaleDivisor(mScaleDivisorBegan / scale);
        refreshAndRequestLayout(true, true, getMeasuredHeight());

        mScrollView.endCacheScrollRatioX();
        mScrollView.endIgnoringScrollX();
        mTouchState = TouchState.FINALIZED;
        mTouchDirection = TouchDirection.NONE;

        mContent.showHideSubLayoutTrimmerContent(true);
        setTouchDirectionToClipLayout();
    }

    /**
     * Canceled events only clear mScrolling. Other events refresh the content's scroll, update the
     * clock unless mIgnoringUpdateClockTime is set, and are forwarded to the listener.
     */
    @Override
    public void onScrollEvent(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY, RelayHorizontalScrollView.EventState eventState) {
        if (!eventState.isEnded() && !eventState.isCanceled()) {
            mScrolling = true;
        } else {
            mScrolling = false;
        }

        if (!eventState.isCanceled()) {
            refreshScroll();

            if ((mClockLayout != null) && !mIgnoringUpdateClockTime) {
                mClockLayout.setTime(mRuler.getSecondFromPoint(scrollX), mContent.getTrack().getTrackEndTimePassRanged().getSeconds());
            }

            if (mEventListener != null) {
                mEventListener.onTimelineScrollEvent(this, scrollX, scrollY, oldScrollX, oldScrollY, eventState);
            }
        }
    }

    /**
     * Returns false until content and main layout exist. The add button gets first claim.
     * Single-pointer events go to the main layout, and the event is then classified into direction
     * and state. It is routed to the scroll views when the gesture manager does not intercept or a
     * transition click consumed it, and the gesture manager's result is returned unless consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mContent == null) {
            return false;
        }

        if (mContent.getMainLayout() == null) {
            return false;
        }

        if (onAddClipTouchEvent(event)) {
            return true;
        }

        boolean consume = false;

        // Multi-touch clears the transition click flag so a pinch starting on a button does not
        // click it.
        if (event.getPointerCount() == 1) {
            mContent.getMainLayout().dispatchTouchEvent(event);
        } else {
            mContent.getMainLayout().setClickedTransitionButton(false);
        }

        // A completed transition click marks the event consumed, which forces scroll routing and
        // skips the gesture manager's onTouchEvent.
        if (mContent.getMainLayout().isClickedTransitionButton()) {
            mContent.getMainLayout().performOnTransitionButtonClicked();
            consume = true;
        }

        /**
         * TouchDirection, TouchState
         */
        PointF point = new PointF(event.getX(), event.getY());
        int action = event.getAction();
        mPointCount = event.getPointerCount();

        if (action == MotionEvent.ACTION_DOWN) {
            mBeginPoint = point;

            mTouchDirection = TouchDirection.NONE;
            mTouchState = TouchState.NONE;

            mTouchCount = 0;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // 구간(클립선택)위에서는 가로, 세로 스크롤 모두 가능하다
            if (mType.hasSubLayout() && (mPointCount == 1)) {
                PointF abs = new PointF(Math.abs(point.x - mBeginPoint.x), Math.abs(point.y - mBeginPoint.y));

                // 처음5 번은 가로 세로중 하나를 판정한다
                if (mTouchCount < 5) {
                    if (abs.x >= abs.y) {
                        mTouchDirection = TouchDirection.HORIZONTAL;
                    } else {
                        mTouchDirection = TouchDirection.VERTICAL;
                    }
                }

                // 다섯 번 판정한 뒤에는 해당되는 터치 동작을 추적한다
                if (mTouchCount >= 5) {
                    mTouchState = TouchState.CONFIRMED;
                }

                ++mTouchCount;

            } else {
                // Without a sub band, or with several fingers, the first five moves choose SCALE
                // for multi-touch and HORIZONTAL otherwise.
                if (mTouchCount < 5) {
                    if (mPointCount > 1) {
                        mTouchDirection = TouchDirection.SCALE;
                    } else {
                        mTouchDirection = TouchDirection.HORIZONTAL;
                    }
                }

                if (mTouchCount >= 5) {
                    mTouchState = TouchState.CONFIRMED;
                }

                ++mTouchCount;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouchState = TouchState.FINALIZED;
        }

        TimelineScrollViewManager   scrollManager   = TimelineScrollViewManager.manager();
        TimelineGestureManager      gestureManager  = TimelineGestureManager.manager(getHashCodeString());

        ScrollView verticalScrollView   = null;

        if (scrollManager != null) {
            verticalScrollView = scrollManager.getVerticalScrollView();
        }

        if (gestureManager != null) {
            if (!gestureManager.onInterceptTouchEvent(event) || consume) {
                // In sub-band modes one finger drives both scroll views while the axis is
                // undecided (NONE), then only the one matching the decided axis. Multi-finger
                // events reach neither. Other modes always feed the horizontal scroll view.
                if ((mType == Type.MAIN_SUB) || (mType == Type.MAIN_RULER_SUB)) {
                    if (event.getPointerCount() == 1) {
                        if ((mTouchDirection == TouchDirection.NONE) || (mTouchDirection  == TouchDirection.HORIZONTAL)) {
                            mScrollView.onTouchEvent(event);
                        }

                        if ((verticalScrollView != null) && ((mTouchDirection == TouchDirection.VERTICAL) || (mTouchDirection == TouchDirection.NONE))) {
                            verticalScrollView.onTouchEvent(event);
                        }
                    }
                } else {
                    mScrollView.onTouchEvent(event);
                }
            }

            if (mEventListener != null) {
                mEventListener.onTimelineTouchEvent(this, mTouchDirection, mTouchState);
            }

            // This returns before the direction reset below, which therefore runs only when no
            // gesture manager is registered under this hash code.
            if (!consume) {
                return gestureManager.onTouchEvent(event);
            }

            return true;
        }

        if (mTouchState == TouchState.FINALIZED) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTouchDirection = TouchDirection.NONE;
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Sets the selection directly on the content's main layout field.
     */
    public void performSelectClipLayout(ClipLayout clipLayout) {
        mContent.mMainLayout.setSelectedClipLayout(clipLayout);
    }

    public void performSelectClipLayoutFromClip(Clip clip) {
        performSelectClipLayout(mContent.getMainLayout().getClipLayoutByIdentifier(clip.getIdentifier()));
    }

    /**
     * Requires a selected clip layout and dereferences it without a null check. True when the
     * current time lies inside the clip's priority range.
     */
    public boolean positionIsOnCurrentTime() {
        Clip clip = getTimelineSelectedClipLayout().getClip();
        Time time = getTime();

        if (clip.getPriorityRange().contains(time)) {
            return true;
        }

        return false;
    }

    /**
     * Always posts a jump to the selected clip's leading start, unlike positionToCurrentTime,
     * which skips it when the current time is already inside the clip.
     */
    protected void positionPerformToCurrentTime() {
        final ClipLayout clipLayout = getTimelineSelectedClipLayout();
        if (clipLayout != null) {
            final Time begin = clipLayout.getClip().getLeadingRange().getStart();

            // Ceil rounding keeps the landing offset at or after the start instead of a pixel
            // before it.
            post(() -> setTimeCeil(begin, false));
        }
    }

    public void positionToCurrentTime() {
        if (getTimelineSelectedClipLayout() != null && !positionIsOnCurrentTime()) {
            final ClipLayout clipLayout = getTimelineSelectedClipLayout();
            if (clipLayout != null) {
                final Time begin = clipLayout.getClip().getLeadingRange().getStart();
                post(() -> setTimeCeil(begin, false));
            }
        }
    }

    /**
     * Always re-measures at mMeasuredWidth and the given height. refresh adds the scroll view's
     * refresh, and layout adds requestLayout.
     */
    public void refreshAndRequestLayout(boolean refresh, boolean layout, int measureHeight) {
        measureParams(mMeasuredWidth, measureHeight);

        if (refresh) {
            if (mScrollView != null) {
                mScrollView.performRefresh();
            }

        }

        if (layout) {
            requestLayout();
        }
    }

    public void refreshBackground() {

        mClockLayout.setBackgroundResource(mBackgroundType.asResourceId());
    }

    public void refreshClipBorderLength() {
        for (ClipLayout clipLayout : mContent.mMainLayout.getClipLayouts()) {
            clipLayout.setBorderLength(mClipBorderLength);
            clipLayout.refreshEdgeView();
        }
    }

    public void refreshCurrentTimeToTimeLayout() {
        mClockLayout.setTime(mRuler.getSecondFromPoint(mScrollView.getScrollX()), mContent.getTrack().getTrackEndTimePassRanged().getSeconds());
    }

    public void refreshLayout() {
        mContent.refreshLayout();
    }

    public void refreshScroll() {
        mContent.refreshScroll();
    }

    public void setIgnoringUpdateClockTime(boolean ignoringUpdateClockTime) {
        mIgnoringUpdateClockTime = ignoringUpdateClockTime;
    }

    /**
     * Dims to half alpha rather than hiding, so the line keeps its visibility.
     */
    public void setLineViewEnabled(boolean enabled) {
        if (enabled) {
            mLineView.setAlpha(1f);
        } else {
            mLineView.setAlpha(0.5f);
        }
    }

    /**
     * Every clip layout except the given one is switched, and the given layout keeps its current
     * setting.
     */
    public void setLoadThumbnailEnabled(ClipLayout clipLayout, boolean enabled) {
        for(ClipLayout otherClipLayout : getTimelineMainLayout().getClipLayouts()) {
            if(otherClipLayout != clipLayout) {
                otherClipLayout.setLoadThumbnailEnabled(enabled);
            }
        }
    }

    public void setOnEventListener(OnEventListener eventListener) {
        mEventListener = eventListener;
    }

    public void setOnTimelineEventListener(OnTimelineTrimmerEventListener timelineEventListener) {
        mTimelineTrimmerEventListener = timelineEventListener;
    }

    /**
     * Converts time to an offset with the chosen rounding, scrolls there, and refreshes thumbnails
     * around offset minus half this view's width. For "ceil" the offset advances one pixel at a
     * time, at most twice, while the ruler still maps it back to exactly the requested time value.
     * For example, 251 may become 253.
     */
    public void setTime(Time time, String stringFunc, boolean smooth) {
        if (!Objects.nonNull(mScrollView)) return;

        double scrollX = getMathFunctionScrollX(stringFunc, time);

        // The rounding above already yields a whole number, so the int cast only converts it.
        int roundScrollX = (int)scrollX;
        if (stringFunc != null && stringFunc.contains("ceil")) {
            int counter = 0;
            Time acceptTime = mRuler.getTimeFromPoint(scrollX);

            while ((time.getValue() == acceptTime.getValue()) && (counter < 2)) {
                ++roundScrollX;

                acceptTime = mRuler.getTimeFromPoint(roundScrollX);
                ++counter;
            }
        }

        if (smooth) {
            mScrollView.smoothScrollTo(roundScrollX, mScrollView.getScrollY());
        } else {
            mScrollView.scrollTo(roundScrollX, mScrollView.getScrollY());
        }

        mContent.getMainLayout().updateThumbnail(roundScrollX - (UIUtil.getViewWidth(this)/2));
    }

    /**
     * null rounding means floor, so this and setTimeFloor behave identically.
     */
    public void setTime(Time time, boolean smooth) {
        setTime(time, null, smooth);
    }

    public void setTimeCeil(Time time, boolean smooth) {
        setTime(time, "ceil", smooth);
    }

    public void setTimeFloor(Time time, boolean smooth) {
        setTime(time, null, smooth);
    }

    public void setTimeRound(Time time, boolean smooth) {
        setTime(time, "round", smooth);
    }

    /**
     * Pushes the current direction to each clip layout. It is called at pinch begin and end.
     */
    public void setTouchDirectionToClipLayout() {
        for (ClipLayout clipLayout : mContent.mMainLayout.getClipLayouts()) {
            clipLayout.setTouchDirection(mTouchDirection);
        }
    }

    /**
     * INVISIBLE keeps the hint's layout slot, whereas showHideAddClipView uses GONE.
     */
    public void showHideAddClipTapHereView(boolean toShow) {
        if (mAddClipTapHereWrapLayout == null) {
            return;
        }

        if (toShow) {
            mAddClipTapHereWrapLayout.setVisibility(View.VISIBLE);
        } else {
            mAddClipTapHereWrapLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void showHideAddClipView(boolean toShow) {
        if (mAddClipView != null) {
            if (toShow) {
                mAddClipView.setVisibility(View.VISIBLE);
            } else {
                mAddClipView.setVisibility(View.GONE);
            }
        }
    }

    public void showHideLineView(boolean toShow) {
        if (toShow) {
            mLineView.setVisibility(View.VISIBLE);
        } else {
            mLineView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The time is refreshed before showing so the clock does not appear with a stale value.
     */
    public void showHideTimeLayout(boolean toShow) {
        if (toShow) {
            mClockLayout.setTime(mRuler.getSecondFromPoint(mScrollView.getScrollX()), mContent.getTrack().getTrackEndTimePassRanged().getSeconds());
            mClockLayout.setVisibility(View.VISIBLE);
        } else {
            mClockLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the glow to full alpha, runs the callback at the peak, then fades it back to 0. Each
     * fade takes the 0.1 duration passed to GlobalAnimator.
     */
    public void showLineGlowView(Runnable runnable) {
        GlobalAnimator.animateViews(0.1f, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> holderList, List<Animator> animatorList) {
                holderList.add(GlobalAnimator.getVVH(mLineGlowView,
                        GlobalAnimator.getAlphaHolder(1)));
            }
        }, () -> {
            if (runnable != null) {
                runnable.run();
            }
            GlobalAnimator.animateView(mLineGlowView, 0.1f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View animatedView, List<PropertyValuesHolder> holderList) {
                    holderList.add(GlobalAnimator.getAlphaHolder(0));
                }
            }, ()->{});
        });
    }

    /**
     * One cycle fades the label from 1 to 0.5 over 800 ms, back to 1 over 800 ms, then holds at 1
     * for 400 ms (note the 1, 3, 2 order). The 2000 ms cycle loops because the end listener starts
     * the set again. Any earlier set is stopped and replaced first.
     */
    public void startTapHereAnimation(SingleLineTextView textView) {
        ObjectAnimator objectAnim1 = GlobalAnimator.getObjectAnimator(textView, GlobalAnimator.Property.ALPHA, 1, 0.5f);
        objectAnim1.setDuration(800);

        ObjectAnimator objectAnim2 = GlobalAnimator.getObjectAnimator(textView, GlobalAnimator.Property.ALPHA, 1, 1);
        objectAnim2.setDuration(400);

        ObjectAnimator objectAnim3 = GlobalAnimator.getObjectAnimator(textView, GlobalAnimator.Property.ALPHA, 0.5f, 1);
        objectAnim3.setDuration(800);

        if (mAddClipTapHereAnimatorSet != null) {
            mAddClipTapHereAnimatorSet.removeAllListeners();
            mAddClipTapHereAnimatorSet.cancel();
            mAddClipTapHereAnimatorSet = null;
        }

        mAddClipTapHereAnimatorSet = new AnimatorSet();
        mAddClipTapHereAnimatorSet.playSequentially(objectAnim1, objectAnim3, objectAnim2);
        mAddClipTapHereAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarts through the field. destroy and onDetachedFromWindow remove this
                // listener before cancelling, so cancelling does not loop back here.
                mAddClipTapHereAnimatorSet.start();
            }
        });

        mAddClipTapHereAnimatorSet.start();
    }

    /**
     * Timeline 인터페이스
     */
    public interface OnEventListener {
        /**
         * Called on ACTION_UP inside the pressed add button, MAIN_RULER only.
         */
        void onAddClipButtonClicked(TimelineLayout timeline);
        /**
         * Fired only in MAIN_RULER and MAIN_RULER_SUB.
         */
        void onTimelineClipLayoutSelected(TimelineLayout timeline, ClipLayout clipLayout, Clip clip);
        /**
         * Fired only in MAIN_RULER.
         */
        void onTimelineClipLayoutUnselected(TimelineLayout timeline, ClipLayout clipLayout, Clip clip);
        /**
         * Fired for every scroll event of the scroll view that is not canceled, after the content
         * scroll and clock are updated.
         */
        void onTimelineScrollEvent(TimelineLayout timeline, int scrollX, int scrollY, int oldScrollX, int oldScrollY, RelayHorizontalScrollView.EventState eventState);
        /**
         * Fired on each touch event that reaches gesture-manager routing, after direction and
         * state were updated for that event.
         */
        void onTimelineTouchEvent(TimelineLayout timeline, TouchDirection touchDirection, TouchState touchState);
        /**
         * premiereClip is the clip of the clip layout whose transition button was clicked.
         */
        void onTransitionButtonClicked(TimelineLayout timeline, Clip premiereClip, int position, SelectedImageView imageView);
    }

    /**
     * Receives trimmer edge drags from the main layout in every mode. It is registered through
     * setOnTimelineEventListener.
     */
    public interface OnTimelineTrimmerEventListener {
        void onTimelineEdgeBegin(TimelineLayout timeline, ClipLayout clipLayout, TrimmerEdgeView.Position position);
        void onTimelineEdgeEnded(TimelineLayout timeline, ClipLayout clipLayout, TrimmerEdgeView.Position position);
        void onTimelineEdgeMoved(TimelineLayout timeline, ClipLayout clipLayout, TrimmerEdgeView.Position position, Time time);
    }

}
