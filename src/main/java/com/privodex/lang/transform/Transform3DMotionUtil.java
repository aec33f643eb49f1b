/*
 * Turns a current time into a progress value for a motion placed either at the end (back) or at
 * the start (front) of a shot's time range. Both variants convert the times to seconds and use the
 * shorter of the requested playback duration and the range duration as the window. Unless told
 * otherwise, they clamp the result to 0..1.
 */
package com.privodex.lang.transform;

import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class Transform3DMotionUtil {

    public static double progressBack(Time currentTime, TimeRange shotPlaybackTimeRange, Time playbackDuration) {
        return progressBack(currentTime, shotPlaybackTimeRange, playbackDuration, true);
    }

    public static double progressBack(Time currentTime, TimeRange shotPlaybackTimeRange, Time playbackDuration, boolean checkClamp) {

        double endSeconds       = Time.secondsFrom(shotPlaybackTimeRange.getEndValue());
        double currentSeconds   = Time.secondsFrom(currentTime.getValue());
        double duration         = Time.secondsFrom(shotPlaybackTimeRange.getDurationValue());
        double playbackDuration_ = Time.secondsFrom(playbackDuration.getValue());

        // The window is never longer than the shot itself: a 3s range with 5s playback gives a 3s
        // window. A zero window makes the division yield infinity or NaN, and NaN fails both clamp
        // tests and is returned as is.
        double baseDuration = playbackDuration_ > duration ? duration : playbackDuration_;
        // Progress is counted from a point baseDuration before the range end: end 10s, window 2s
        // and current 9.5s give (9.5 - 8) / 2 = 0.75.
        double progress = ((currentSeconds) - (endSeconds - baseDuration)) / baseDuration;

        // With checkClamp false, values below 0 or above 1 are returned as computed.
        if (progress < 0 && checkClamp) {
            return 0;
        } else if (progress > 1 && checkClamp) {
            return 1;
        } else {
            return progress;
        }
    }
    public static double progressFront(Time currentTime, TimeRange shotPlaybackTimeRange, Time playbackDuration) {
        return progressFront(currentTime, shotPlaybackTimeRange, playbackDuration, true);
    }

    public static double progressFront(Time currentTime, TimeRange shotPlaybackTimeRange, Time playbackDuration, boolean checkClamp) {

        double startSeconds         = Time.secondsFrom(shotPlaybackTimeRange.getStartValue());
        double currentSeconds = Time.secondsFrom(currentTime.getValue());
        double duration        = Time.secondsFrom(shotPlaybackTimeRange.getDurationValue());
        double playbackDuration_ = Time.secondsFrom(playbackDuration.getValue());

        double baseDuration = playbackDuration_ > duration ? duration : playbackDuration_;
        // Progress is counted from the range start: start 4s, window 2s and current 4.5s give
        // 0.25. Times before the start go negative and clamp to 0.
        double progress = (currentSeconds - (startSeconds)) / baseDuration;

        if (progress < 0 && checkClamp) {
            return 0;
        } else if (progress > 1 && checkClamp) {
            return 1;
        } else {
            return progress;
        }
    }
}
