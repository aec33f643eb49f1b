/*
 * Keeps the public state in step with the inherited player. Every seek path writes the target time
 * into state before calling the superclass, and the render loop copies the elapsed time into state
 * while playing. Play and pause finish in completions that update state, report a command through
 * commanded, and only then run the caller's completion. The constructor starts video and audio at
 * once.
 */
package com.privodex.av.engine.legacy;

import android.content.Context;
import android.media.AudioTrack;

import com.privodex.aimg.engine.BitmapRunnable;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.gl.GLLayout;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

/**
 * The editor's player: JBPlayer's decoding and rendering, with the public AVPlayerState the
 * editor reads and the play/pause commands it listens to.
 */
public class AVPlayer extends JBPlayer {

    /**
     * Destroyed together with the player in destroy, before the superclass is torn down.
     */
    public final AVPlayerState state = new AVPlayerState();

    private AVPlayerCommand.Callback mCommandCallback;

    public AVPlayer(Context context, GLLayout layout, AudioTrack audioTrack) {
        super(context, layout, audioTrack);
        startVideoAudio();
    }

    public void setCommandCallback(AVPlayerCommand.Callback callback) {
        mCommandCallback = callback;
    }

    /** Tells the callback about a play/pause change, then runs the completion. */
    private void commanded(String code, Runnable completion) {
        // The caller's completion runs even when no callback is set, and always after the callback
        // has seen the command.
        AVPlayerCommand command = AVPlayerCommand.getCommand(AVPlayerCommand.Type.CONTROL_PLAY_PAUSE, code, null, completion);
        if (mCommandCallback != null) {
            mCommandCallback.onCommanded(command);
        }
        command.runCompletion();
    }

    @Override
    public void destroy() {
        state.destroy();
        super.destroy();
    }

    public boolean hasSendingCache() {
        return mSendingCache != null;
    }

    public void shutdown() {
        shutdownAllDecoders();
    }

    /** Brings the decoders back at the current time after shutdown. */
    public void recover(Runnable completion) {
        // Relies on state's time, which every seek and pause path keeps current.
        seekConfirm(state.getTime(), completion);
    }

    public void getCacheSourceBitmap(BitmapRunnable bitmapRunnable) {
        getSendingCacheSourceBitmap(bitmapRunnable);
    }

    public void getCacheSourceBitmap(Time time, BitmapRunnable bitmapRunnable) {
        getSendingCacheSourceBitmap(time, bitmapRunnable);
    }

    @Override
    public void refreshVideoItemsForDuration() {
        super.refreshVideoItemsForDuration();
        // The total duration is copied only when the superclass has one, so an earlier value is
        // kept otherwise.
        state.setVideoDuration(mStateValues.get().videoDuration);
        if (mStateValues.get().totalDuration != null) {
            state.setTotalDuration(mStateValues.get().totalDuration);
        }
    }

    @Override
    public void play() {
        play(null, null);
    }

    public void play(Runnable completion) {
        play(null, completion);
    }

    /** Plays from the given time, or from the current one when it is null. */
    public void play(Time from, Runnable completion) {
        if (from != null) {
            // With a start time, the player seeks first; the recursive call with null then starts
            // playback only after that seek completes.
            seekConfirm(from, () -> play(null, completion));
            return;
        }
        setPlayPause(true, false, () -> {
            state.play();
            commanded("play", completion);
        });
    }

    public void playRange(TimeRange timeRange, Runnable completion) {
        // Range and start time are written before the seek, so readers of state see the range
        // start immediately.
        state.setPlayRange(timeRange);
        state.setTime(timeRange.getStart());
        seekAndPlayTimeRange(timeRange, () -> {
            state.play();
            commanded("play-range", completion);
        });
    }

    public void playRangeCancel() {
        seekAndPlayDurationCancel();
        // A zero range clears the play range.
        state.setPlayRange(TimeRange.zero());
        state.pause();
        commanded("pause", null);
    }

    @Override
    public void pause() {
        pause(null);
    }

    /** Pauses; playback that reached its end also raises END. */
    public void pause(Runnable completion) {
        setPlayPause(false, false, () -> {
            // Reads the elapsed time where playback actually stopped, so state's time matches the
            // paused frame before isEnd is checked.
            state.setTime(mStateValues.get().processElapsed);
            state.pause();
            commanded("pause", completion);
            if (state.isEnd()) {
                PlayerService.service().performEvent(AVPlayerState.Event.END);
            }
        });
    }

    /** Renders each playing frame, then publishes its time. */
    @Override
    public void threadRunRender() {
        super.threadRunRender();
        if (isPlaying()) {
            // Runs after each frame is rendered, so the time in state and each PLAYING_TIME event
            // match the frame just drawn.
            state.setTime(mStateValues.get().processElapsed);
            PlayerService.service().performEvent(AVPlayerState.Event.PLAYING_TIME);
        }
    }

    public void refreshFrame(Time time, Runnable completion) {
        seekConfirm(time, completion);
    }

    @Override
    public void seekTo(Time seekTime) {
        // State is updated before the seek, so readers see the target time even before the seek
        // completes.
        state.setTime(seekTime);
        super.seekTo(seekTime);
    }

    @Override
    public void seekConfirm(Time positionTime, boolean isWait, Runnable completion, boolean isSync) {
        state.setTime(positionTime);
        super.seekConfirm(positionTime, isWait, completion, isSync);
    }

    /** Ends a seek gesture at the given time. */
    public void seekEnd(Time to, Runnable completion) {
        // Closes the seek gesture through the inherited seekEnd, then confirms the final time.
        seekEnd();
        seekConfirm(to, completion);
    }

    public void seekEnd(Time to) {
        seekEnd(to, null);
    }

    public void seekEnd(double ratio, Runnable completion) {
        // Example: a ratio of 0.5 on a 10 s total gives 5 s.
        seekEnd(state.getTotalDuration().multiply(ratio), completion);
    }

    public void seekEnd(double ratio) {
        seekEnd(ratio, null);
    }
}
