package com.privodex.av.async

import com.privodex.GlobalFeature
import com.privodex.av.engine.legacy.AVPlayer
import com.privodex.av.engine.legacy.AVPlayerState
import com.privodex.lang.Log
import com.privodex.lang.time.Time
import com.privodex.lang.time.TimeRange
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.JvmStatic

class AVAPlayerState {

    interface Callback {
        // 플레이어 상태 개선시 업데이트 이벤트
        fun onStateChanged(player: AVPlayer, state: AVPlayerState, event: AVPlayerState.Event)
    }

    enum class Event(private val value: Int) {

        PLAY(1),                    // 재생
        PAUSE(2),                   // 일시정지
        END(3),                     // 재생 종료
        PROGRESSING_TIME(10),       // 플레이어 진행 시간 업데이트
        PLAYING_TIME(11),           // 플레이 중인 플레이어 진행 시간 업데이트
        TOTAL_TIME(20),             // 전체 시간 설정

        NONE(0);                    // nothing

        fun asInt() = value
        fun asValue() = value

        /**
         * True only for values 10 to 19: PROGRESSING_TIME (10/10 = 1) and PLAYING_TIME; TOTAL_TIME
         * gives 20/10 = 2.
         */
        fun isProgressing() = value / 10 == 1

        fun valueOf(value: Int): Event {
            for (event in values()) {
                if (value == event.asValue()) return event
            }
            // Any unmatched value maps to NONE.
            return NONE
        }
    }

/**********************************************************************************************************************
 * constructor, companion, user methods
 ***********************************************************************************************************************/

    companion object {
        @JvmStatic
        fun defaultVideoFrameRate() = GlobalFeature.getStandardVideoFrameRate()

        @JvmStatic
        fun defaultRefreshFrameRate() = GlobalFeature.getStandardRefreshFrameRate()
    }

    // Destroy 완료 여부
    var refDestroyed = AtomicBoolean(false)
    var refDestroyedTimestamp = AtomicReference(Time.now())

    var refPlaying = AtomicBoolean(false)
    var refPlayingCount = AtomicInteger(0)

    var refPlayingThreadCount = AtomicInteger(0)

    var refPlayingCacheTime: AtomicReference<Time?> = AtomicReference(null)     // Setter 에서 변경

    var refPlayingTimestamp = AtomicReference(Time.now())                       // Setter 에서 변경
    var refPlayingThreadTimestamp = AtomicReference(Time.now())                 // Setter 에서 변경

    //
    // refTime 은 refTimestamp 와 항상 함께 변경되어야 한다.
    //
    var refTimeLock = Object()

    var refTime = AtomicReference(Time.zero())
    var refTimestamp = AtomicReference(Time.zero())

    var refVideoFrameRate = AtomicInteger(defaultVideoFrameRate())
    /**
     * One frame's length in nanoseconds, truncated; at 30 fps, 1_000_000_000 / 30 = 33_333_333.
     * The frame rate must be nonzero.
     */
    var refVideoFrame = AtomicReference(Time.valueNanoOf(1000000000L / refVideoFrameRate.get()))

    var refVideoDuration: AtomicReference<Time?> = AtomicReference(null)

    var refRefreshFrameRate = AtomicInteger(defaultRefreshFrameRate())
    var refreshFrame = AtomicReference(Time.valueNanoOf(1000000000L / refRefreshFrameRate.get()))

    var refTotalDuration = AtomicReference(Time.zero())

    var refBeforeTime = AtomicReference(Time.zero())

    var refPlayRange = AtomicReference(TimeRange.zero())

/**********************************************************************************************************************
 * constructor, companion, user methods
 ***********************************************************************************************************************/


    fun isPlaying() = refPlaying.get()


    /**
     * 재생 중인 카운트를 +1 한다.
     */
    private fun performPlayingCountUp() {
        refPlayingCount.set(refPlayingCount.get() + 1)
    }


    fun getPlayingCount() = refPlayingCount.get()

    /**
     * 재생 중인 쓰레드를 +1 한다.
     */
    private fun performPlayingThreadCountUp() {
        refPlayingThreadCount.incrementAndGet()
    }

    fun getAndPerformPlayingThreadCount(): Int {
        return refPlayingThreadCount.incrementAndGet()
    }

    fun getPlayingThreadCount() = refPlayingThreadCount.get()



    /**
     * 현재 경과 시간
     */
    fun getElapsedTime(progress: Boolean): Time {
        val currentTimestamp = Time.now()
        // Elapsed = refTime + (now - refTimestamp); e.g. refTime 2s stamped 0.5s ago gives 2.5s.
        val diffTime = currentTimestamp.subtract(refTimestamp.get())

        val elapsedTime = refTime.get().add(diffTime)

        // Committing moves refTime and refTimestamp together, so the next call measures only from
        // this moment.
        if (progress) {
            refTime.set(elapsedTime)
            refTimestamp.set(currentTimestamp.clone())
        }

        return elapsedTime
    }

    /**
     * 전체 진행 시간을 설정한다.
     * @param duration : 전체 길이
     */
    fun setTotalDuration(duration: Time) {
        refTotalDuration.set(duration.clone())
    }



    fun setBeforeTime(time: Time) {
        refBeforeTime.set(time)
    }


    fun getBeforeTime(): Time = refBeforeTime.get()


    /**
     * 설정된 전체 길이를 리턴한다. (외부 제공용)
     * @return : 전체 길이
     */
    fun getTotalDuration() = refTotalDuration.get()


    /**
     * 진행된 시간 (시간지정)
     */
    fun setTime(time: Time) {
        // Pairs the new time with a fresh timestamp so elapsed time counts from the moment of
        // setting.
        refTime.set(time.clone())
        refTimestamp.set(Time.now())
    }

    /**
     * 진행된 시간 (시간지정)
     */
    fun setTime(seconds: Double) {
        refTime.set(Time.valueOf(seconds))
        refTimestamp.set(Time.now())
    }

    /**
     * 진행된 시간 (시간지정)
     */
    fun setTime(value: Long, type: Time.Type) {
        refTime.set(Time.valueOf(value, type))
        refTimestamp.set(Time.now())
    }

    /**
     * 현재 진행된 시간을 리턴한다. (내부 연산 부하 방지용)
     * @return 현재 진행된 시간
     */
    fun getTime() = refTime.get().clone()


    fun getPlayingTime(): Time {
        // While the cache set by play() is valid, returns refTime or the cached start time,
        // whichever is larger. After pause() the cache is invalid and refTime is returned.
        val cacheTime = refPlayingCacheTime.get()
        return when (cacheTime != null && cacheTime.isValid()) {
            true -> when (refTime.get().value > cacheTime.value) {
                true -> getTime()
                else -> cacheTime.clone()
            }
            else -> getTime()
        }
    }





    fun getTimeRatio(): Double {
        // Returns 0.0 for an invalid or zero duration instead of dividing by it; 15s of 60s gives
        // 0.25.
        if (refTotalDuration.get().isValid() && refTotalDuration.get().value > 0) {
            return getTime().value / refTotalDuration.get().value.toDouble()
        }
        return 0.0
    }

    fun getPlayingTimeRatio(): Double {
        if (refTotalDuration.get().isValid() && refTotalDuration.get().value > 0) {
            return getPlayingTime().value / refTotalDuration.get().value.toDouble()
        }
        return 0.0
    }

    /**
     * At 30 fps: 33_333_333 % 1_000_000 = 333_333.
     */
    fun getWaitVideoFpsMilliRemainderNanos(): Int = (1000000000L / refVideoFrameRate.get()).toInt() % 1000000

    /**
     * At 30 fps: 1000 / 30 = 33.
     */
    fun getWaitVideoFpsMillis(): Long = 1000L / refVideoFrameRate.get()



    /**
     * 현재 재생 가능한 끝 시간 리턴
     */
    fun getEndTime(): Time {
        // The play range end is used only when the range duration is nonzero; otherwise the total
        // duration is used.
        if (!refPlayRange.get().duration.isZero) {
            return refPlayRange.get().end
        }
        return refTotalDuration.get()
    }


    /** Destroy 완료 여부 **/
    fun isDestroyed() = refDestroyed.get()

    /**
     * 재생 종료 여부를 체크한다.
     * @return 재생 종료 여부
     */
    fun isEnd(): Boolean {
        // Reads the stored refTime, not the live elapsed time.
        return refTime.get().getValue() >= getEndTime().getValue()
    }


    fun isPlayRangeEnd(): Boolean {
        return refTime.get().getValue() >= refPlayRange.get().end.getValue()
    }

    /**
     * 재생
     * @return 이벤트 발생 여부
     */
    fun play(): Boolean {

        Log.a("STATE PLAY")

        // Acts only on a paused-to-playing change; a repeated play() returns false and leaves the
        // count unchanged.
        if (!refPlaying.get()) {
            refPlaying.set(true)
            refPlayingCacheTime.set(refTime.get().clone())
            refPlayingTimestamp.set(Time.now())
            // Restarting the stamp keeps the paused interval out of elapsed time.
            refTimestamp.set(Time.now())
            performPlayingCountUp()

            return true
        }

        return false
    }

    /**
     * 멈춤
     * @return 이벤트 발생 여부
     */
    fun pause(): Boolean {
        if (refPlaying.get()) {
            refPlaying.set(false)
            refPlayingCacheTime.set(Time.invalid())
            refPlayingTimestamp.set(Time.now())
            refTimestamp.set(Time.now())
            // Incremented by both play() and pause(), so it counts state changes.
            performPlayingCountUp()
            return true
        }

        return false
    }

    /**
     * 영상 시간을 끝으로 변경 한다.
     */
    fun end(): Boolean {
        // Time moves to the end even if already paused, in which case false is returned.
        setTime(getEndTime())
        return pause()
    }

    fun destroy(): Boolean {
        // Checked under refTimeLock so only one caller gets true.
        synchronized(refTimeLock) {
            if (refDestroyed.get()) {
                return false
            } else {
                refDestroyed.set(true)
                refDestroyedTimestamp.set(Time.now())
                return true
            }
        }
    }

}
