/*
 * Tracks a playback position that can be shared across threads. The stored time is paired with the
 * timestamp at which it was valid, and getElapsedTime adds the wall time passed since then. play
 * and pause flip an atomic flag, reset the timestamps and count each effective change. play also
 * caches the position at which playback started, so that getPlayingTime never reports less than
 * that. end moves the time to the end of playRange, or to totalDuration, and pauses. destroy
 * succeeds once, under the timeSync lock.
 */
package com.privodex.av.engine.legacy;

import com.privodex.GlobalFeature;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Wrapper class for {@code AVPlayer} playing status.
 */
public class AVPlayerState {

    public interface Callback {

		void onStateChanged(AVPlayer player, AVPlayerState state, AVPlayerState.Event event);
	}

    /**
     * Codes are grouped by tens: 1 to 3 are play-state changes, 10 and 11 are progress updates, 20
     * is the total time and 0 is NONE.
     */
    public enum Event {

        PLAY(1),
        PAUSE(2),
        END(3),
        PROGRESSING_TIME(10),
        PLAYING_TIME(11),
        TOTAL_TIME(20),

        NONE(0);

        private int value;

        Event(int value) {

            this.value = value;
        }

        public int asInt() { return this.value; }
        public int asValue() { return this.value; }

        public boolean isProgressing() {

            int value = this.asValue();
            // Integer division keeps the tens digit, so PROGRESSING_TIME (10) and PLAYING_TIME
            // (11) are progressing and all others are not.
            int primary = value / 10;

            if (primary == 1) {
                return true;
            }

            return false;
        }

        /**
         * Called on an instance, this scans every constant and falls back to NONE for an unknown
         * code; for example, 7 gives NONE.
         */
        public Event valueOf(int value) {

            Event match = Event.NONE;

            for (Event event : Event.values()) {

                if (value == event.asValue()) {

                    match = event;
                    break;
                }
            }

            return match;
        }
    }


    /**
     * Default video frame rate.
     */
    public static int defaultVideoFrameRate() {
        return GlobalFeature.getStandardVideoFrameRate();
    }

    /**
     * Default refresh frame rate.
     */
    public static int defaultRefreshFrameRate() {
        return GlobalFeature.getStandardRefreshFrameRate();
    }

    /**
     * Video frame rate.
     */
    int videoFrameRate;

    /**
     * Duration of one video frame.
     */
    Time videoFrame;

    /**
     * Refresh frame rate.
     */
    int refreshFrameRate;

    /**
     * Duration of one refresh frame.
     */
    Time refreshFrame;

    AtomicBoolean destroyed;
    Time destroyedTimestamp;

    AtomicBoolean playing;
    AtomicInteger playingCount;
    AtomicInteger playingThreadCount;
    AtomicReference<Time> playingTimestamp;
    Time playingThreadTimestamp;
    /**
     * The position captured by the last play(); pause sets it invalid.
     */
    AtomicReference<Time> playingCacheTime;

    /**
     * Only destroy locks on this object here.
     */
    Object timeSync;
    /**
     * time is the position at the moment in timestamp, and every setTime overload updates both.
     */
    AtomicReference<Time> time;
	AtomicReference<Time> totalDuration;

	AtomicReference<Time> beforeTime;
	Time videoDuration;
    AtomicReference<Time> timestamp;

    /**
     * A zero-duration range means no range, and getEndTime then falls back to totalDuration.
     */
    TimeRange playRange;


	public AVPlayerState() {

        this.videoFrameRate = defaultVideoFrameRate();
        this.videoFrame = Time.valueNanoOf(1000000000L / this.videoFrameRate);

        this.refreshFrameRate = defaultRefreshFrameRate();
        this.refreshFrame = Time.valueNanoOf(1000000000L / this.refreshFrameRate);


        this.destroyed = new AtomicBoolean(false);
        this.destroyedTimestamp = Time.now();

        this.playing = new AtomicBoolean(false);
        this.playingCount = new AtomicInteger(0);
        this.playingThreadCount = new AtomicInteger(0);
        this.playingTimestamp = new AtomicReference<Time>(Time.now());
        this.playingThreadTimestamp = Time.now();
        this.playingCacheTime = new AtomicReference<Time>(Time.invalid());

        this.timeSync = new Object();
        this.time = new AtomicReference<Time>(Time.zero());
        this.totalDuration = new AtomicReference<Time>(Time.zero());

        this.beforeTime = new AtomicReference<Time>(Time.zero());
        this.timestamp = new AtomicReference<Time>(Time.now());

        this.playRange = TimeRange.zero();
    }

    private void performPlayingCountUp() {
        // Called only when play or pause actually changes the flag, so it counts transitions
        // rather than calls.
        this.playingCount.set(this.playingCount.get() + 1);
    }

    private void performPlayingThreadCountUp() {
        this.playingThreadCount.set(this.playingThreadCount.get() + 1);
    }


    public boolean destroy() {

        synchronized (this.timeSync) {

            // Only the first call flips the flag and returns true; later calls return false and
            // keep the first destroyedTimestamp.
            if (!this.destroyed.get()) {

                this.destroyed.set(true);
                this.destroyedTimestamp = Time.now();

                return true;
            }
        }

        return false;
    }

    public boolean end() {

        // The time is moved to the end even when already paused, in which case this returns false.
        this.setTime(this.getEndTime());
        return this.pause();
    }



    public int getAndPerformPlayingThreadCount() {

        // Increments first and then returns the new count, so the first call returns 1.
        this.performPlayingThreadCountUp();

        return this.playingThreadCount.get();
    }

    public Time getBeforeTime() {

        return this.beforeTime.get();
    }

	public Time getElapsedTime(boolean makeSync) {

        Time changedNow = Time.now();
        // Extrapolates whether or not playing is set; for example, time 5 s stamped 2 s ago gives
        // 7 s, and makeSync stores 7 s with a new stamp.
        Time elapsedTime = this.time.get().add(changedNow.subtract(this.timestamp.get()));

        if (makeSync) {

            this.time.set(elapsedTime);
            this.timestamp.set(changedNow.clone());
        }

        return elapsedTime;
    }

    public Time getEndTime() {

        // The play range is used only when it is non-null and has a non-zero duration.
        return (this.playRange != null && !this.playRange.getDuration().isZero()) ? this.playRange.getEnd() : this.totalDuration.get();
    }

    public int getPlayingCount() {

        return this.playingCount.get();
    }

    public int getPlayingThreadCount() {

        return this.playingThreadCount.get();
    }

    public Time getPlayingTime() {

        // While a cache from play() is valid, this returns the stored time if it is later than the
        // cache and a clone of the cache otherwise; after pause it is simply getTime.
        return (this.playingCacheTime.get().isValid()) ? ((this.time.get().getValue() > this.playingCacheTime.get().getValue()) ? this.getTime() : this.playingCacheTime.get().clone()) : this.getTime();
    }

    public double getPlayingTimeRatio() {

        // Returns 0.0 for an invalid or non-positive total; for example, 30 s played of 120 s
        // gives 0.25.
        return (this.totalDuration.get().isValid() && this.totalDuration.get().getValue() > 0) ? (double)this.getPlayingTime().getValue() / this.totalDuration.get().getValue() : 0.0;
    }

    public Time getTime() {

        return this.time.get().clone();
    }

    public double getTimeRatio() {

        return (this.totalDuration.get().isValid() && this.totalDuration.get().getValue() > 0) ? (double)this.getTime().getValue() / this.totalDuration.get().getValue() : 0.0;
    }


    public Time getTotalDuration() {

        return this.totalDuration.get();
    }

    public Time getVideoDuration() {
		return videoDuration;
	}

	/**
	 * Returns wait video frame rate's milli seconds remainder's nanos.
	 * @return nanos
	 */
	public int getWaitVideoFpsMilliRemainderNanos() {
		// For example, 30 fps gives 33,333,333 % 1000000 = 333,333.
		return ((int)(1000000000L / videoFrameRate)) % 1000000;
    }

	/**
	 * Returns wait video frame rate's milli seconds.
	 * @return FPS milli seconds
	 */
	public long getWaitVideoFpsMillis() {

		// Integer milliseconds per frame, for example 1000 / 30 = 33.
		return 1000 / videoFrameRate;
    }

    public boolean isDestroyed() {

        return this.destroyed.get();
    }

    public boolean isEnd() {

        // Compares the stored time, not the extrapolated one, against the range end or the total
        // duration.
        return this.time.get().getValue() >= this.getEndTime().getValue();
    }

    public boolean isPlayRangeEnd() {

        // Uses the play range end directly, even when the range is zero.
        return this.time.get().getValue() >= this.playRange.getEnd().getValue();
    }

	public boolean isPlaying() {

	    return this.playing.get();
    }

	public boolean pause() {

        // Only a playing state changes anything; timestamp is reset without adding the elapsed
        // time into time, so later extrapolation counts from now on top of the stored time.
        if (this.playing.get()) {

            this.playing.set(false);
            this.playingCacheTime.set(Time.invalid());
            this.playingTimestamp.set(Time.now());

            this.timestamp.set(Time.now());

            this.performPlayingCountUp();

            return true;
        }

		return false;
	}

	public boolean play() {

        Log.logInfo("STATE PLAY");

        if (!this.playing.get()) {

            this.playing.set(true);
            // Caches a clone of the current position so getPlayingTime stays at or above it until
            // pause.
            this.playingCacheTime.set(this.time.get().clone());
            this.playingTimestamp.set(Time.now());

            this.timestamp.set(Time.now());

            this.performPlayingCountUp();

            return true;
        }

        return false;
	}

	public void setBeforeTime(Time time) {

        this.beforeTime.set(time);
    }

    public void setPlayRange(TimeRange playRange) {

        this.playRange = playRange;
    }

	/**
	 * Sets the current play time to value.
	 * @param seconds Current play time (secs)
	 */
	public void setTime(double seconds) {

        this.time.set(Time.valueOf(seconds));
        this.timestamp.set(Time.now());
	}

	/**
     * Sets the current play time to value with type.
     * @param value Current play time's value
     * @param type Current play time's type
     */
	public void setTime(long value, Time.Type type) {

        this.time.set(Time.valueOf(value, type));
		this.timestamp.set(Time.now());
	}

    public void setTime(Time time) {

        this.time.set(time.clone());
        this.timestamp.set(Time.now());
    }

    public void setTotalDuration(Time time) {

        // A clone is stored, so later changes to the caller's Time object do not move the total.
        this.totalDuration.set(time.clone());
    }

	public void setVideoDuration(Time videoDuration) {

        this.videoDuration = videoDuration.clone();
    }
}
