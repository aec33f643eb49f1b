/*
 * Staggers a letter animation across the items of the animated object. Each item gets a time range
 * as long as the parent's natural duration, and each one starts one scaled interval after the one
 * before. The ranges are rebuilt on construction and on each refreshAnimation call. Any mode other
 * than NONE stores them in reverse, so the first item starts last.
 */
package com.privodex.gl.render.letter.animation.item;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterItemAnimation extends GLRenderLetterAnimation {

    // -----------------------------------------------
    // region変数

    protected Time mDefaultIntervalTime;
    /**
     * Raw seconds used in the duration maths and copied between instances; mDefaultIntervalTime is
     * built from this value.
     */
    protected double mDefaultIntervalSeconds;
    protected AGSizeF mLineRenderingSize;

    // 文字タイミング情報
    protected List<TimeRange> mTimeRanges;

    // アニメーション方向
    protected GLRenderLetterAnimation.TimeRangeMode mTimeRangeMode;

    // endregion
    // -----------------------------------------------





    // -----------------------------------------------
    // region コンストラクタ

    public GLRenderLetterItemAnimation(GLContext context, double defaultIntervalSeconds) {
        super(context);

        mDefaultIntervalSeconds = defaultIntervalSeconds;
        mDefaultIntervalTime = new Time(mDefaultIntervalSeconds);

        mTimeRangeMode = GLRenderLetterAnimation.TimeRangeMode.NONE;

        // Must run after mTimeRangeMode is set, because refreshItemTimeRanges reads the mode.
        init();
    }


    // コピー用
    public GLRenderLetterItemAnimation(GLRenderLetterAnimation animation) {
        super(animation);

        if (animation instanceof GLRenderLetterItemAnimation) {
            mDefaultIntervalSeconds = ((GLRenderLetterItemAnimation) animation).mDefaultIntervalSeconds;
            mDefaultIntervalTime = new Time(mDefaultIntervalSeconds);

            mTimeRangeMode = ((GLRenderLetterItemAnimation) animation).mTimeRangeMode;
        }
        else {
            // The seconds field still holds its default 0 here, so every item starts at the same
            // time.
            mDefaultIntervalTime = new Time(mDefaultIntervalSeconds);

            mTimeRangeMode = GLRenderLetterAnimation.TimeRangeMode.NONE;
        }

        init();
    }


    // 共通初期化処理
    private void init() {
        mTimeRanges = new ArrayList<>();

        // 時間設定更新
        refreshItemTimeRanges();
    }

    // endregion
    // -----------------------------------------------





    // -----------------------------------------------
    // region アニメーション処理

    @Override
    public Time getNaturalDuration() {
        // Example: duration 1s, interval 0.1s, 5 items, speed multiplier 2 gives (1 + 0.4) × 2 =
        // 2.8s.
        return getDuration()
                .add(Time.valueOf(mDefaultIntervalSeconds * (mAnimateObject.getItemCount() - 1)))
                .multiply(getSpeedMultiplier());
    }


    public Time getNaturalIntervalTime() {
        return mDefaultIntervalTime.multiply(getSpeedMultiplier());
    }


    /**
     * Lets the parent's natural duration be reached past this class's override; it is the length
     * of each item's range.
     */
    public Time getSuperNaturalDuration() {
        return super.getNaturalDuration();
    }


    @Override
    public void refreshAnimation() {
        super.refreshAnimation();

        // Runs after the parent refresh so the ranges use the refreshed duration and speed.
        refreshItemTimeRanges();
    }



    protected void refreshItemTimeRanges() {
        // Cleared first so repeated refreshes do not stack up ranges; with no animated object the
        // list stays empty.
        mTimeRanges.clear();

        if (mAnimateObject != null) {
            // アニメーションの開始時間軸上
            Time startTime = Time.zero();
            // Computed once per refresh: interval 0.1s at speed 2 gives starts 0, 0.2, 0.4.
            // Reversed, the list is [0.4, 0.2, 0].
            Time intervalTime = getNaturalIntervalTime();

            for (int i = 0; i < mAnimateObject.getItemCount(); i++) {

                // アニメーションの向きによる逆順処理の条件分岐
                if ( mTimeRangeMode == TimeRangeMode.NONE ) {
                    // 開始時間に変化あるものはそのまま指定
                    mTimeRanges.add(new TimeRange(startTime, getSuperNaturalDuration()));
                }
                else {
                    // 逆順になるよう先頭に追加
                    mTimeRanges.add(0, new TimeRange(startTime, getSuperNaturalDuration()));
                }

                // 次の時間帯
                startTime = startTime.add(intervalTime);
            }
        }
    }

    // endregion
    // -----------------------------------------------

}
