/*
 * Draws a filled music waveform for a MusicAddon as one or more path tiles. It covers either the
 * whole track (TOTAL) or the part the composition plays (COMPOSITION). setMusicAddon, or onLayout
 * once a width is known, runs refreshWavePointList, which samples the intro and loop wave items
 * into one point list sized to the initialized width. refreshWaveTimeRange then cuts out the slice
 * to show and builds a primary path, plus a secondary path for an exception intro.
 * checkDrawPathIndexList lays the paths side by side in screen space and keeps the on-screen tiles
 * with their x offsets; onDraw paints them under a rounded clip after scaling x by the product of
 * the four scale fields. setType triggers no refresh, so a new type only takes effect at the next
 * refresh or draw-list check.
 */
package com.privodex.ui.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.music.wave.MusicWaveItem;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.util.PositionUtil;

import java.util.ArrayList;

/**
 * Point lists, paths and scale fields are shared between the refresh methods and onDraw; each
 * refresh overwrites them in place on the view.
 */
public class MusicWaveformLayout extends RefFrameLayout {


    /*
     *
     * Variable
     *
     */

    //
    // Variable - Metric
    //

    /** 뮤직 애드온. */
    protected MusicAddon mMusicAddon;


    /*
     *
     * Variable - Wave Info
     *
     */

    /** 기본 총 wave 너비. */
    protected int mDefaultWaveTotalWidth;

    /** 최초 생성시 지정할 너비. */
    protected int mInitializedWidth;

    /** 최초 생성시 지정할 높이. */
    protected int mInitializedHeight;

    /** 인트로 웨이브 포인트 값들. */
    protected ArrayList<Point> mIntroWavePointList;

    /** 루프 웨이브 포인트 값들. */
    protected ArrayList<Point> mLoopWavePointList;

    /** 전체 wave 포인트 값들. */
    protected ArrayList<Point> mWaveTotalPointList;

    /** 주 wave 포인트 값들. */
    protected ArrayList<Point> mPrimaryWavePointList;

    /** 보조 wave 포인트 값들. */
    protected ArrayList<Point> mSecondaryWavePointList;

    /** 그릴 point 정보들. */
    protected ArrayList<WaveDrawInfo> mDrawInfoList;

    /** 주 path. */
    protected Path mPrimaryPath;

    /** 보조 path. */
    protected Path mSecondaryPath;

    /** 페인트. */
    protected Paint mWavePaint;

    /** 클립 path. */
    protected Path mClipPath;

    /** 최초 생성시 default 줌 값. */
    protected double mInitializedZoomScale;

    //
    // Metrics Rate
    //

    /** WaveTotal -> Wave View */
    protected float mWaveTotalPointScale;

    /** PlayTime -> Wave View */
    protected float mWavePlayTimeScale;

    /** PlayDuration -> Wave View */
    protected float mWavePlayDurationScale;

    /** 일반적 줌에 의한 scale */
    protected float mWaveZoomScale;

    /** 지나간 루프의 비율. */
    protected double mPassedLoopRatio;


    /*
     *
     * Variable - Option
     *
     */

    /** 타입: 전체, 컴포지션. */
    protected Type mType;

    /**
     * 부드러운 표현을 위한 wave point 간격.
     */
    protected final int SMOOTH_WAVE_POINT_TOLERANCE = 1;


    /*
     *
     * Variable - Testing
     *
     */

    protected final boolean TEST_ENABLED = false;

    /** 테스트용 point. */
    protected ArrayList<WaveDrawInfo> mTestPointList;

    /** 테스트용 초당 페인트. */
    protected Paint mTestPaint;


    /*
     *
     * Enum
     *
     */

    public enum Type {
        /**
         * TOTAL shows the track from zero to its total length with zoom and both play scales fixed
         * at 1; COMPOSITION follows the music and play time ranges and the ruler zoom.
         */
        TOTAL, COMPOSITION
    }


    /*
     *
     * Method - Init
     *
     */

    public MusicWaveformLayout(Context context) {
        super(context);

        // Runs after super so the paint, lists and paths exist before any layout or draw callback
        // can touch them.
        init();
    }

    /**
     * 초기화.
     */
    protected void init() {

        // 고유 아이디 체크.
        if(getId() == View.NO_ID) {
            // Gives the view a generated id when none was set, so it always has a usable id.
            setId(generateViewId());
        }

        mWavePaint = new Paint();
        mWavePaint.setStyle(Paint.Style.FILL);
        mWavePaint.setAntiAlias(true);
        mWavePaint.setColor(GlobalResource.getColor("av_music_detail_wave_background"));

        // The total, primary and secondary lists are created once and refilled through clear and
        // addAll; the intro and loop lists are replaced on each refresh instead.
        mWaveTotalPointList = new ArrayList<>();
        mPrimaryWavePointList = new ArrayList<>();
        mSecondaryWavePointList = new ArrayList<>();
        mDrawInfoList = new ArrayList();
        mPrimaryPath = new Path();
        mSecondaryPath = new Path();
        mClipPath = new Path();

        // 값 초기화.
        mWaveTotalPointScale = 1.0f;
        // These factors, together with mWaveTotalPointScale above, start at 1 so their product in
        // onDraw is neutral until a refresh sets them.
        mWavePlayTimeScale = 1.0f;
        mWavePlayDurationScale = 1.0f;
        mWaveZoomScale = 1.0f;
        mPassedLoopRatio = 1.0f;
        // Zero makes defaultWaveTotalWidth fall back to the measured width.
        mDefaultWaveTotalWidth = 0;

        // A non-null background, even a transparent one, makes the framework call onDraw for this
        // ViewGroup, which otherwise skips its own drawing by default.
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Clone.
     *
     * 값이 동일한 픽셀포인트 객체들만 복제한다.
     */
    @Override
    public MusicWaveformLayout clone() throws CloneNotSupportedException {
        // The clone runs init through the constructor, so it gets its own paint and paths before
        // the fields below overwrite them.
        MusicWaveformLayout cloned = new MusicWaveformLayout(getContext());

        cloned.mMusicAddon = mMusicAddon.clone();
        cloned.mDefaultWaveTotalWidth = mDefaultWaveTotalWidth;
        cloned.mInitializedWidth = mInitializedWidth;
        cloned.mInitializedHeight = mInitializedHeight;
        cloned.mInitializedZoomScale = mInitializedZoomScale;
        cloned.mWaveTotalPointScale = mWaveTotalPointScale;
        cloned.mWavePlayTimeScale = mWavePlayTimeScale;
        cloned.mWavePlayDurationScale = mWavePlayDurationScale;
        cloned.mWaveZoomScale = mWaveZoomScale;
        cloned.mPassedLoopRatio = mPassedLoopRatio;

        // The new lists hold the same Point objects as this view, so changing a Point's fields
        // shows in both views.
        cloned.mIntroWavePointList = new ArrayList<>();
        cloned.mIntroWavePointList.addAll(mIntroWavePointList);
        cloned.mLoopWavePointList = new ArrayList<>();
        cloned.mLoopWavePointList.addAll(mLoopWavePointList);
        cloned.mWaveTotalPointList = new ArrayList<>();
        cloned.mWaveTotalPointList.addAll(mWaveTotalPointList);
        cloned.mPrimaryWavePointList = new ArrayList<>();
        cloned.mPrimaryWavePointList.addAll(mPrimaryWavePointList);
        cloned.mSecondaryWavePointList = new ArrayList<>();
        cloned.mSecondaryWavePointList.addAll(mSecondaryWavePointList);
        cloned.mDrawInfoList = new ArrayList<>();
        // Draw infos are shared objects too, including the offset paths inside them.
        cloned.mDrawInfoList.addAll(mDrawInfoList);
        // Paths and the paint are copied through their copy constructors, so later resets on
        // either view do not affect the other.
        cloned.mPrimaryPath = new Path(mPrimaryPath);
        cloned.mSecondaryPath = new Path(mSecondaryPath);
        cloned.mWavePaint = new Paint(mWavePaint);
        cloned.mClipPath = new Path(mClipPath);

        cloned.mType = mType;

        // Until the clone is added to a parent, getScaleDivisor finds no ancestor and returns 1
        // for it.
        return cloned;
    }


    /*
     *
     * Method - Lifecycle
     *
     */

    /**
     * 파괴자.
     *
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable {

        // Drops the addon and point data before the object is collected.
        resetValues();

        super.finalize();
    }

    /**
     * 값들 초기화.
     */
    protected void resetValues() {

        mMusicAddon = null;
        mPrimaryPath = null;
        mSecondaryPath = null;
        mIntroWavePointList = null;
        mLoopWavePointList = null;
        mWaveTotalPointScale = 1.0f;
        mWavePlayTimeScale = 1.0f;
        mWavePlayDurationScale = 1.0f;
        mPassedLoopRatio = 1.0f;
        mDefaultWaveTotalWidth = 0;

        // These three lists are cleared rather than nulled, while mWaveZoomScale, the initialized
        // sizes and mDrawInfoList keep their values.
        mWaveTotalPointList.clear();
        mPrimaryWavePointList.clear();
        mSecondaryWavePointList.clear();
    }

    /**
     * 레이아웃이 변경된 이후 처리할 로직.
     *
     * @param changed
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only a changed layout can supply the first real width.
        if(changed) {
            if(mInitializedWidth != getMeasuredWidth()) {
                // A zero initialized width means no refresh has finished yet, for example when
                // setMusicAddon ran before measuring; the first layout with a non-zero width (say
                // 300) then builds the points.
                if(mInitializedWidth == 0) {
                    refreshWavePointList();
                }
            }
        }
    }

    /**
     * draw 함수.
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing to draw until checkDrawPathIndexList has stored at least one visible tile.
        if(mDrawInfoList == null || mDrawInfoList.isEmpty()) {
            return;
        }

        // save/restore keep the clip and scale below from leaking into sibling or later drawing.
        canvas.save();

        mClipPath.reset();

        int cornerRadius = GlobalResource.getPxInt(3.0f);
        mClipPath.addRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, Path.Direction.CCW);
        // The clip is added before scaling, so the rounded corners stay in view pixels.
        canvas.clipPath(mClipPath);

        // 그릴 scale rate 값.
        float drawScale = mWaveTotalPointScale * mWavePlayTimeScale * mWavePlayDurationScale * mWaveZoomScale;

        // Only x is scaled, because path y values are already in view pixels.
        canvas.scale(drawScale, 1.0f);

        // scale 값에 보정된 stroke 값.
        float strokeWidth = Math.min(1.0f, 1.0f / drawScale);
        mWavePaint.setStrokeWidth(strokeWidth);

        // Each path has already been offset to its tile position, so no per-tile translate is
        // needed.
        for(int index = 0 ; index < mDrawInfoList.size() ; index++) {
            canvas.drawPath(mDrawInfoList.get(index).drawPath, mWavePaint);
        }

        canvas.restore();
    }

    /**
     * 테스팅용 초당 라인들 생성.
     */
    public void createTestLinePoint() {

        // getPointFromSeconds divides by the addon's total seconds, so there is nothing to measure
        // without an addon.
        if(mMusicAddon == null) {
            return;
        }

        // Uses the same zoom rule as checkDrawPathIndexList.
        if(mType == Type.TOTAL) {
            mWaveZoomScale = 1.0f;
        } else {
            mWaveZoomScale = (float) (mInitializedZoomScale / getScaleDivisor());
        }

        mTestPointList = new ArrayList<>();
        mTestPaint = new Paint();
        mTestPaint.setColor(Color.GREEN);
        mTestPaint.setStyle(Paint.Style.STROKE);

        Rect waveRect = PositionUtil.getRectInWindow(this);

        // One second expressed in unscaled wave points, that is mInitializedWidth / total seconds.
        float oneSecondPoint = (float) getPointFromSeconds(new Time(1.0).getSeconds());
        float xValue = 0;
        int index = 0;

        // The positive check keeps the while loop from running forever when a second maps to zero
        // points.
        if(oneSecondPoint > 0) {

            // Adds one marker per second until the view's window width is passed, so the last
            // marker can lie beyond the width.
            while (xValue < waveRect.width()) {

                xValue += oneSecondPoint;

                mTestPointList.add(new WaveDrawInfo(index, xValue, null));
                index++;
            }
        }

    }


    /*
     *
     * Method - Wave Points
     *
     */

    /**
     * 웨이브 point 리스트 생성.
     *
     * 상태값에 따라 웨이브 point 값 추출시 초기값과 포접터를 설정하다.
     */
    public void refreshWavePointList() {

        // Both early returns leave mInitializedWidth unchanged, so onLayout can retry once a width
        // exists.
        if(mMusicAddon == null) {
            return;
        }

        // 너비 값 0 일 경우.
        if(getMeasuredWidth() == 0) {
            return;
        }

        double introDuration = mMusicAddon.getIntroSeconds();
        double loopDuration = mMusicAddon.getLoopSeconds();
        double totalDuration = mMusicAddon.getTotalSeconds();

        TimeRange introTimeRange = mMusicAddon.getIntroRange();
        TimeRange loopTimeRange = mMusicAddon.getLoopRange();
        TimeRange timeRange = mMusicAddon.getTimeRange();
        TimeRange musicTimeRange = mMusicAddon.getMusicTimeRange();

        MusicWaveItem introWaveItem = mMusicAddon.getIntroWaveItem();
        MusicWaveItem loopWaveItem = mMusicAddon.getLoopWaveItem();

        // 현재 루프의 진행된 기간 비율. (예외 case. Total 타입의 경우 무시)
        if(mMusicAddon.isLoop() && mType == Type.COMPOSITION) {
            // Fraction of one loop that the loop range covers, e.g. a 10 s loop range over a 40 s
            // loop gives 0.25.
            mPassedLoopRatio = loopTimeRange.getDuration().getSeconds() / loopDuration;
        }

        // 최초 너비와 높이 지정.
        mInitializedWidth = defaultWaveTotalWidth();

        // 높이 비율 추가. (포인트 높이 x 비율)로 wave pixel 값 시각화.
        mInitializedHeight = (int) (getMeasuredHeight() * 1.5f);

        // The intro range's duration, not the intro length, decides where the loop points begin.
        double loopDurationFromIntro = introTimeRange.getDuration().getSeconds();

        // Example: width 600, total 60 s, intro 10 s and intro range 6 s give introPointCount 100
        // and loopPointCount 60.
        int introPointCount = (int) ((float) mInitializedWidth * (float) (introDuration / totalDuration));
        int loopPointCount = (int) ((float) mInitializedWidth * (float) (loopDurationFromIntro / totalDuration));

        if(introWaveItem != null){

            mIntroWavePointList = introWaveItem.getWavePoint(0, introPointCount, mInitializedHeight);

        } else {

            mIntroWavePointList = new ArrayList<>();
        }

        // Drops points from the end, introPointCount minus loopPointCount times (40 in the
        // example), leaving 60 if the item returned 100; the isEmpty check guards against a
        // shorter list.
        if(mIntroWavePointList.size() > loopPointCount) {

            for(int count = introPointCount ; count > loopPointCount ; count--) {

                if(!mIntroWavePointList.isEmpty()) {
                    mIntroWavePointList.remove(mIntroWavePointList.size() - 1);
                }
            }
        }

        if(loopWaveItem != null) {

            // Asks for the rest of the width, so intro plus loop add up to the initialized width
            // when each item returns the count it was asked for.
            mLoopWavePointList = loopWaveItem.getWavePoint(0, mInitializedWidth - loopPointCount, mInitializedHeight);

        } else {

            mLoopWavePointList = new ArrayList<>();
        }

        // Intro points come first, so a point's index in this list is its x position in wave
        // points.
        mWaveTotalPointList.clear();
        mWaveTotalPointList.addAll(mIntroWavePointList);
        mWaveTotalPointList.addAll(mLoopWavePointList);

        // 전체 wave 포인트 -> 뷰 너비 비율.
        mWaveTotalPointScale = (float) getMeasuredWidth() / (float) mInitializedWidth;

        // 기본 줌 값.
        mInitializedZoomScale = getScaleDivisor();


        // Clearing first means checkDrawPathIndexList sees a size change and stores any non-empty
        // new tile list.
        mDrawInfoList.clear();
        refreshWaveTimeRange(timeRange, musicTimeRange);

    }


    /**
     * Reads both ranges from mMusicAddon, so it needs a non-null addon.
     */
    public void refreshWaveTimeRange() {

        refreshWaveTimeRange(mMusicAddon.getTimeRange(), mMusicAddon.getMusicTimeRange());
    }

    /**
     * Generate 할 wave 포인트 범위 갱신.
     *
     * 선택된 봉우리를 위한 범위 (포인트 인덱스) 지정.
     */
    public void refreshWaveTimeRange(TimeRange timeRange, TimeRange musicTimeRange) {

        if(mMusicAddon == null) {
            return;
        }

        // An exception intro gets a second path for the tiles after the first one.
        boolean isException = mMusicAddon.isExceptionIntro();

        // The start comes from the music range except for TOTAL, which always starts at zero.
        Time startTime = musicTimeRange.getStart();
        Time endTime;

        if(mType == Type.TOTAL) {
            startTime = Time.zero();
            endTime = new Time(mMusicAddon.getTotalSeconds());

        } else if(!mMusicAddon.isLoop()) {

            // 일반 곡 경우는 음악 타임 범위를 곡이 끝나는 지점까지 별도 지정.
            endTime = musicTimeRange.getEnd();

            // A non-loop song cannot show past its own end.
            if(endTime.getSeconds() > mMusicAddon.getTotalSeconds()) {
                endTime = new Time(mMusicAddon.getTotalSeconds());
            }
        }
        else if(isException){

            // Example: total 60 s, loop 40 s, loop range ending at 15 s gives 60 − (40 − 15) = 35
            // s.
            endTime = new Time(mMusicAddon.getTotalSeconds() - (mMusicAddon.getLoopSeconds() - mMusicAddon.getLoopRange().getEnd().getSeconds()));

        } else {

            // 루프 곡일 경우에는 전체 플레이 타임 or 음악 타임 범위 중 더 짧은 쪽으로 파형 범위 지정.
            if(timeRange.getDurationValue() < musicTimeRange.getDurationValue()) {
                // The shorter of the play range and the music range decides the end.
                endTime = timeRange.getEnd();
            } else {
                endTime = musicTimeRange.getEnd();
            }
        }

        // 전체 wave 포인트 리스트에서 범위 지정.
        int startPoint = (int) Math.round(getPointFromSeconds(startTime.getSeconds()));
        // Example: width 600 and total 60 s put 12 s at point 120 and 30 s at point 300.
        int endPoint = (int) Math.round(getPointFromSeconds(endTime.getSeconds()));

        // Keeps 0 ≤ start ≤ end; if start still lies past the list, the copy loop below yields
        // nothing.
        if(startPoint < 0) {
            startPoint = 0;
        } else if(startPoint > endPoint) {
            startPoint = endPoint;
        }

        // The end is exclusive in the copy loop, so capping it at the list size keeps every index
        // valid.
        if(endPoint >= mWaveTotalPointList.size()) {
            endPoint = mWaveTotalPointList.size();
        } else if(endPoint < startPoint) {
            endPoint = startPoint;
        }

        if(mType == Type.TOTAL) {
            mWavePlayTimeScale = 1.0f;
            mWavePlayDurationScale = 1.0f;
        } else {
            // Composition scales multiply to total / play duration: with 60 s total and a 15 s
            // play range, the 150 points for 15 s stretch by 4 to 600, the full view width when
            // the width scale and zoom are 1.
            mWavePlayTimeScale = (float) (musicTimeRange.getDuration().getSeconds() / timeRange.getDuration().getSeconds());
            mWavePlayDurationScale = (float) (mMusicAddon.getTotalSeconds() / musicTimeRange.getDuration().getSeconds());
        }

        ArrayList<Point> pointList = new ArrayList<>();

        for(int index = startPoint ; index < endPoint ; index++) {
            pointList.add(mWaveTotalPointList.get(index));
        }

        // When the slice is empty, the paths and draw list built earlier stay as they are.
        if(!pointList.isEmpty()) {

            // 예외 Intro 곡일 경우에는 two-pass 형태로 path 를 생성하도록 한다.
            if(isException) {

                mPrimaryWavePointList.clear();
                mSecondaryWavePointList.clear();

                mPrimaryWavePointList.addAll(pointList);

                // The secondary slice runs from the intro end to the intro end plus the loop range
                // end; for example, 10 s and 15 s on a 600-point, 60 s track give points 100 to
                // 250.
                int startIndex = (int) Math.round(getPointFromSeconds(mMusicAddon.getIntroRange().getEnd().getSeconds()));
                int endIndex = (int) Math.round(getPointFromSeconds(mMusicAddon.getIntroRange().getEnd().add(mMusicAddon.getLoopRange().getEnd()).getSeconds()));

                // When the end goes past the total list, it is capped to the total list's size.
                if(endIndex > mWaveTotalPointList.size()) {
                    endIndex = mWaveTotalPointList.size();
                }

                for(int index = startIndex ; index < endIndex ; index++) {
                    mSecondaryWavePointList.add(mWaveTotalPointList.get(index));
                }

                // Both paths start at x = 0, so each tile is placed later by an offset.
                mPrimaryPath = getWavePath(mPrimaryWavePointList);
                mSecondaryPath = getWavePath(mSecondaryWavePointList);
            }

            // 일반 곡은 무조건 pass 로 생성하도록 한다.
            else {

                mPrimaryWavePointList.clear();
                mSecondaryWavePointList.clear();

                mPrimaryWavePointList.addAll(pointList);

                mPrimaryPath = getWavePath(mPrimaryWavePointList);
                // An empty secondary path makes checkDrawPathIndexList reuse the primary path for
                // later tiles.
                mSecondaryPath.reset();
            }

            // Rebuilds the visible tiles and redraws only if they changed.
            invalidateDrawPath();
        }

    }

    /**
     * Builds a closed shape from the bottom-left corner, through one point per list index, then
     * down to the bottom at x = count and back to the start, so the area below the wave line is
     * filled.
     */
    public Path getWavePath(ArrayList<Point> pointList) {

        int height = getMeasuredHeight();

        Path path = new Path();

        PointF bottom = new PointF(0, height);

        path.moveTo(bottom.x, bottom.y);

        int count = pointList.size();

        for(int index = 0 ; index < count ; index++) {

            // x is the list index, not the stored point x; y is the point value pushed down by 0.2
            // of the height (20 px for a 100 px view).
            Point point = pointList.get(index % pointList.size());

            PointF pos = new PointF(index, point.y + getVerticalPointPositionScale() * height);

            path.lineTo(pos.x, pos.y);

            bottom.set(pos.x, pos.y);

            // Stops adding points once x passes the initialized width; the closing edge below still
            // runs to x = count.
            if(bottom.x > mInitializedWidth) {
                break;
            }
        }

        // Closes along the bottom edge using the full point count as the right edge.
        path.lineTo(count, height);
        path.lineTo(0, height);
        path.close();

        return path;
    }


    /*
     *
     * Method - Draw
     *
     */

    /**
     * 그릴 path 정보들 리스트 추출.
     *
     * 현재 줌 상태에 맞게 보여지는 wave 의 drawInfo 를 추출한다.
     */
    public boolean checkDrawPathIndexList() {

        return checkDrawPathIndexList(false);
    }
    /**
     * With isForceUpdate true, the computed tiles are stored even when their indices match the
     * stored ones.
     */
    public boolean checkDrawPathIndexList(boolean isForceUpdate) {

        if(mMusicAddon == null) {
            return false;
        }

        // Zoom is the reference divisor over the current one, e.g. 2 / 4 gives 0.5 after zooming
        // out by half.
        if(mType == Type.TOTAL) {
            mWaveZoomScale = 1.0f;
        } else {
            mWaveZoomScale = (float) (mInitializedZoomScale / getScaleDivisor());
        }

        // 전체적으로 그릴 scale rate 값.
        float drawScale = mWaveTotalPointScale * mWavePlayTimeScale * mWavePlayDurationScale * mWaveZoomScale;

        Rect waveRect = PositionUtil.getRectInWindow(this);
        AGSize screenSize = GlobalFeature.getScreenSize();

        ArrayList<WaveDrawInfo> drawInfoList = new ArrayList<>();

        Time defaultTotalDuration;
        Time lastPoint;

        // TOTAL uses a zero second width, so the loop ends after the first tile.
        if(getType() == Type.TOTAL) {

            defaultTotalDuration = new Time(mMusicAddon.getTotalSeconds());
            lastPoint = Time.zero();

        } else {

            // Comp 타입의 예외 조건 - Intro 안에서 루프가 끝나는 예외 상황 조건.
            if(getType() == Type.COMPOSITION && mMusicAddon.isExceptionIntro()) {

                // Same end as the exception branch of refreshWaveTimeRange; later tiles are as
                // wide as the loop range end.
                defaultTotalDuration = new Time(mMusicAddon.getTotalSeconds() - (mMusicAddon.getLoopSeconds() - mMusicAddon.getLoopRange().getEnd().getSeconds()));
                lastPoint = mMusicAddon.getLoopRange().getEnd();

            } else {

                // A regular composition repeats tiles of equal width, each the music range
                // duration.
                defaultTotalDuration = mMusicAddon.getMusicTimeRange().getDuration();
                lastPoint = new Time(defaultTotalDuration);
            }

        }

        // Tile widths in view pixels, rounded, so a positive width is at least 1 and the loop
        // below always advances.
        float defaultTotalPoint = (float) Math.round(getPointFromSeconds(defaultTotalDuration.getSeconds()) * drawScale);
        float lastPointFromSeconds = (float) Math.round(getPointFromSeconds(lastPoint.getSeconds()) * drawScale);

        // 현재 표시되어야 할 wave 부분을 포함된 path indexList 값에 추가하는 부분임.
        int pointFlag = 0;
        // Counts tiles: 0 is the first, primary tile and higher values are repeat tiles.
        int secondPathFlag = 0;

        float beforeOffsetX = 0;

        // Tiles are placed until their total width covers the view's window width.
        while(pointFlag < waveRect.width()){

            float startXPosition = waveRect.left + pointFlag;
            float endXPosition;

            // 첫번째 path 부분
            if(secondPathFlag == 0) {
                // pointFlag is an int, so the compound add truncates the float width.
                pointFlag += defaultTotalPoint;
                endXPosition = startXPosition + defaultTotalPoint;
            }

            // 두번째 path 부분
            else {

                // A zero repeat width means only one tile exists.
                if(lastPointFromSeconds <= 0) {
                    break;
                }

                pointFlag += lastPointFromSeconds;
                endXPosition = startXPosition + lastPointFromSeconds;

            }

            offsetLocList : {

                // Taken together, the conditions accept a tile that starts before 0 and ends after
                // 0, starts inside [0, screen width), or starts at or after 0 and ends by the
                // screen width; a tile lying wholly left of the screen is skipped.
                if( ((startXPosition < 0 && endXPosition > 0 && endXPosition < screenSize.width) ||
                        (startXPosition < 0 && endXPosition > 0 && endXPosition >= screenSize.width) ||
                        (startXPosition >= 0 && startXPosition < screenSize.width && endXPosition < screenSize.width) ||
                        (startXPosition >= 0 && startXPosition < screenSize.width && endXPosition >= screenSize.width) ||
                        (startXPosition >= 0 && endXPosition <= screenSize.width) ||
                        (startXPosition < 0 && endXPosition > screenSize.width)
                )) {

                    Path drawPath;

                    if(secondPathFlag == 0) {
                        // Each tile gets its own copy, so offsetting it leaves the shared source
                        // paths untouched.
                        drawPath = new Path(mPrimaryPath);
                    } else {

                        // 예외적으로 두번째 path 로 지정된 mSecondaryPath 가 없을 경우에 첫번째 path 사용하도록.
                        if(mSecondaryPath == null || mSecondaryPath.isEmpty()) {
                            drawPath = new Path(mPrimaryPath);
                        } else {
                            drawPath = new Path(mSecondaryPath);
                        }
                    }

                    // path 는 챙겨온 이전 path 를 좌우 offset 처리해야함.
                    if(beforeOffsetX != 0) {
                        // The offset is in unscaled path units because onDraw scales x afterwards.
                        drawPath.offset(beforeOffsetX, 0);
                    }

                    // The tile number is stored as the index used in the change check below.
                    drawInfoList.add(new WaveDrawInfo(secondPathFlag, beforeOffsetX, drawPath));
                }

            }

            // Skipped tiles also advance the offset, so later tiles keep their positions; example:
            // a 400 px tile at drawScale 2 adds 200 path units.
            beforeOffsetX += (endXPosition - startXPosition) / drawScale;

            // Any tile after the first counts as a repeat tile.
            secondPathFlag++;
        }

        boolean isChangedIndexList = false;

        // 비교 flag 값이 다를 경우 infoList 갱신.
        if(isForceUpdate || mDrawInfoList.size() != drawInfoList.size()) {
            isChangedIndexList = true;
        } else {

            // 리스트 값이 동일한지 체크.
            for(int index = 0 ; index < drawInfoList.size() ; index++) {

                if(mDrawInfoList.get(index).index != drawInfoList.get(index).index) {
                    isChangedIndexList = true;
                }
            }
        }

        if(isChangedIndexList) {

            mDrawInfoList.clear();
            mDrawInfoList.addAll(drawInfoList);

            return true;
        }

        return false;
    }

    /**
     * The invalidate is posted to the view's message queue, so the redraw happens on the UI thread
     * after the current call returns.
     */
    public void invalidateDrawPath() {

        if(checkDrawPathIndexList()) {

            post(() -> invalidate());
        }
    }

    /**
     * Emptying the list makes the next check treat any non-empty tile list as changed.
     */
    public void resetDrawPath() {

        mDrawInfoList.clear();
    }


    /*
     *
     * Method - Calculate
     *
     */

    public MusicAddon getMusicAddon() {
        return mMusicAddon;
    }

    /**
     * Only a non-loop composition takes its end point from the music range, so only that case
     * rebuilds here.
     */
    public void setMusicTimeRange(TimeRange timeRange){

        if(mMusicAddon != null) {
            mMusicAddon.setMusicTimeRange(timeRange);

            // The range is stored on the addon, which refreshWaveTimeRange() reads back.
            if(!mMusicAddon.isLoop() && getType() == Type.COMPOSITION) {

                resetDrawPath();
                refreshWaveTimeRange();
            }
        }
    }

    /**
     * 초단위 시간 범위값을 픽셀값으로 변환.
     * @param seconds 초값.
     * @return 픽셀값 반환.
     */
    public double getPointFromSeconds(double seconds) {

        // 지정한 초 값이 전체 범위의 퍼센트 값.
        double pointRatio = seconds / mMusicAddon.getTotalSeconds();

        // 너비에 퍼센트 값으로 비율 계산한 픽셀값.
        return mInitializedWidth * pointRatio;
    }

    /**
     * Only loop compositions rebuild, since only their end point depends on the play time range.
     */
    public void setTimeRange(TimeRange timeRange) {

        if(mMusicAddon != null) {
            if(mMusicAddon.isLoop() && getType() == Type.COMPOSITION) {

                resetDrawPath();
                refreshWaveTimeRange();
            }
        }
    }

    /**
     * Width used for the whole track in wave points: the ruler-derived default or, when unset, the
     * measured width.
     */
    protected int defaultWaveTotalWidth() {

        if(mDefaultWaveTotalWidth == 0) {
            return getMeasuredWidth();
        }

        return mDefaultWaveTotalWidth;
    }

    /**
     * 최초 오디오 타임라인에 보여주고자 하는 기본 너비값 기준 값을 저장.
     * (배율에 따라 너비값이 달라져야하기 때문에 상대적 비율값을 계산해서 저장한다.)
     * @param ruler
     * @param seconds
     */
    public void setDefaultWaveTotalWidth(TimelineRuler ruler, double seconds) {

        // default 너비.
        mDefaultWaveTotalWidth = (int) (ruler.getPointFromSecond(seconds) / ruler.getScale());
    }

    /**
     * Walks up the ancestors to the nearest TrimmerLayout and returns its ruler divisor, or 1 when
     * there is no such layout, no ruler, or no parent.
     */
    protected double getScaleDivisor() {

        ViewGroup parent = (ViewGroup) getParent();
        while(parent != null) {

            if(parent instanceof TrimmerLayout) {
                TrimmerLayout trimmerLayout = (TrimmerLayout) parent;

                if(trimmerLayout != null && trimmerLayout.getRuler() != null) {
                    return trimmerLayout.getRuler().getScaleDivisor();
                }
                return 1.0d;
            }

            // Stops at the first ancestor whose parent is not a ViewGroup, such as the top of the
            // view tree.
            if(!(parent.getParent() instanceof ViewGroup)) {
                return 1.0d;
            }

            parent = (ViewGroup) parent.getParent();
        }

        return 1.0d;
    }

    /**
     * A null addon clears the tiles and the refresh returns early, so nothing is drawn.
     */
    public void setMusicAddon(MusicAddon musicAddon) {
        mMusicAddon = musicAddon;

        resetDrawPath();
        refreshWavePointList();
    }

    /**
     * 포인트 y 축 값 스케일 비율.
     * @return scale 값 반환.
     */
    protected float getVerticalPointPositionScale() {
        // Protected so a subclass can change how far the wave is pushed down.
        return 0.2f;
    }

    public Type getType() {
        return mType;
    }

    /**
     * Stored only; no refresh runs here.
     */
    public void setType(Type type) {
        this.mType = type;
    }

    // 그릴 point 정보.
    private class WaveDrawInfo {

        /**
         * Tile number from checkDrawPathIndexList; 0 is the primary tile.
         */
        public int index;
        /**
         * Horizontal offset in unscaled path units, already applied to drawPath.
         */
        public float offsetX;
        /**
         * Own copy of the primary or secondary path, offset for this tile.
         */
        public Path drawPath;

        public WaveDrawInfo(int index, float offsetX, Path drawPath) {

            this.index = index;
            this.offsetX = offsetX;
            this.drawPath = drawPath;
        }
    }


}
