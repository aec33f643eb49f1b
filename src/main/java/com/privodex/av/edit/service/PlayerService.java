/*
 * Singleton facade over a single AVPlayer and the shared GL rendering layout. init takes the
 * layout from the default GLContext, becomes its surface listener, and builds the player on that
 * layout with itself as command callback. destroy removes the layout from its parent, drops the
 * post layout and the player, and empties both listener lists. Surface events from the layout are
 * passed on to each registered RenderSurfaceListener. Play and pause commands reported by the
 * player become PLAY and PAUSE events delivered to EventCallbacks on the main thread. The command
 * and state methods forward to the player: many skip when it is null, but several (getTime,
 * getTotalDuration, commandPlay, commandPause and others) dereference it directly and need init
 * first.
 */
package com.privodex.av.edit.service;

import android.content.Context;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.privodex.aimg.engine.BitmapRunnable;
import com.privodex.app.AppThread;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerCommand;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.av.engine.legacy.encoder.AVEncoder;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.gl.EGLSurfaceWindow;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLLayout;
import com.privodex.gl.GLView;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PlayerService implements GLView.RenderSurfaceListener, AVPlayerCommand.Callback {

    /**
     * Receivers of the surface callbacks this service gets from the rendering layout; emptied by
     * destroy, so they must be added again after a new init.
     */
    protected List<GLView.RenderSurfaceListener> mRenderListeners = new ArrayList<>();

    public interface EventCallback {

        /**
         * Dispatched on the main thread; the player argument is whatever player this service holds
         * when the callback runs.
         */
        void onPlayerServiceEvent(AVPlayer player, AVPlayerState.Event event, OptionMap optionMap);
    }

    // Instance.
    protected AVPlayer mPlayer;

    /**
     * Taken from the default GLContext; while held, this service is its surface listener.
     */
    protected GLLayout mRenderingLayout;
    /**
     * Stored by initPostLayout and cleared by destroyPostLayout or destroy.
     */
    protected View mPostLayout;

    protected AVEncoder mEncoder;

    // Delegation.
    protected List<PlayerService.EventCallback> mEventCallbacks = new ArrayList<>();




    /* Singleton instance */

    private static class Holder {
        public static final PlayerService SINGLETON_INSTANCE = new PlayerService();
    }

    private PlayerService() {

    }

    public static PlayerService service() {
        return Holder.SINGLETON_INSTANCE;
    }




    // Getter & Setter.

    public void initPostLayout(View layout) {
        mPostLayout = layout;
    }

    public GLLayout getRenderingLayout() {
        return mRenderingLayout;
    }

    public GLLayout initRenderingLayout() {

        if (mRenderingLayout == null) {
            // Created once; later calls return the same layout until destroyRenderingLayout clears
            // it.
            mRenderingLayout = GLContext.defaultContext().getRenderingLayout();
            mRenderingLayout.setRenderSurfaceListener(this);
        }

        return mRenderingLayout;
    }

    public void destroyRenderingLayout() {

        if (mRenderingLayout != null) {

            ViewParent viewParent = mRenderingLayout.getParent();

            // An Android view can have only one parent, so it is detached here to let it be added
            // to another container later.
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(mRenderingLayout);
            }

            // The listener is cleared before the reference is dropped so the layout stops calling
            // back into this service.
            mRenderingLayout.setRenderSurfaceListener(null);
            mRenderingLayout = null;
        }
    }

    public void destroyPostLayout() {
        mPostLayout = null;
    }




    // Methods.

    public void init(Context context) {

        Log.aInit();

        // Rendering layout.
        initRenderingLayout();

        // The player is built only once and on the current rendering layout, which is why the
        // layout is set up first; a second init keeps the existing player.
        if (mPlayer == null) {

            // Player.
            mPlayer = new AVPlayer(context, mRenderingLayout, null);
            mPlayer.setCommandCallback(this);
        }
    }

    public void destroy() {

        Log.aDestroy();

        destroyRenderingLayout();
        destroyPostLayout();

        // Player.
        if (mPlayer != null) {

            mPlayer.destroy();
            mPlayer = null;
        }

        // Registered callbacks do not survive destroy; callers must register again after the next
        // init.
        if (mEventCallbacks != null) {
            mEventCallbacks.clear();
        }

        if (mRenderListeners != null) {
            mRenderListeners.clear();
        }

    }




    public void addEventCallback(PlayerService.EventCallback eventCallback) {

        if (mEventCallbacks != null) {
            mEventCallbacks.add(eventCallback);
        }
    }

    public void removeEventCallback(PlayerService.EventCallback eventCallback) {

        if (mEventCallbacks != null) {
            mEventCallbacks.remove(eventCallback);
        }
    }

    public void addRenderSurfaceListener(GLView.RenderSurfaceListener listener) {

        Objects.nonNull(listener);

        // Null listeners are skipped here, so the forwarding loops never meet a null entry.
        // Duplicates are kept, and adding one listener twice delivers each event to it twice.
        if (listener != null) {

            if (mRenderListeners != null) {
                mRenderListeners.add(listener);
            }
        }
    }

    public void removeRenderSurfaceListener(GLView.RenderSurfaceListener listener) {

        Objects.nonNull(listener);

        if (listener != null) {

            if (mRenderListeners != null) {
                // List.remove drops only the first matching entry, so a listener added twice must
                // be removed twice.
                mRenderListeners.remove(listener);
            }
        }
    }




    /* Performs event callback with optionMap. */
    public void performEvent(AVPlayerState.Event event) {
        // Uses the map returned by OptionMap.getMap() as the options.
        performEvent(event, OptionMap.getMap());
    }

    /* Performs event callback with optionMap. */
    public void performEvent(AVPlayerState.Event event, OptionMap optionMap) {

        // mPlayer is read when the runnable runs, not when it is built, so a post that runs after
        // destroy passes a null player. Callbacks must not add or remove callbacks while being
        // dispatched, since this loop walks the live list.
        Runnable eventUpdateRunnable = () -> {

            if (mEventCallbacks != null) {
                for (PlayerService.EventCallback eventCallback : mEventCallbacks) {
                    eventCallback.onPlayerServiceEvent(mPlayer, event, optionMap);
                }
            }
        };


        // On the main thread the callbacks run before this returns; from any other thread they are
        // posted to the main thread and run later.
        if (AppThread.isMainThread()) {
            eventUpdateRunnable.run();
        } else {
            AppThread.runAsyncOnMain(eventUpdateRunnable);
        }

    }

    public AVPlayer getPlayer() {
        return mPlayer;
    }




    // Command and state.

    public Time getTotalDuration() {
        // No null check here or in the next two getters: calling them before init or after destroy
        // throws a NullPointerException.
        return mPlayer.state.getTotalDuration();
    }
    public long getTotalDurationValue() {
        return mPlayer.state.getTotalDuration().getValue();
    }
    public double getTotalDurationSeconds() {
        return mPlayer.state.getTotalDuration().getSeconds();
    }

    public boolean statePlayerIsNotNull() {
        return mPlayer != null;
    }

    public boolean stateIsEnd() {

        if (mPlayer != null) {
            return mPlayer.state.isEnd();
        }

        return false;
    }

    public boolean stateIsPlaying() {

        if (mPlayer != null) {
            return mPlayer.state.isPlaying();
        }

        return false;
    }

    public boolean commandHasSendingCache() {
        return mPlayer.hasSendingCache();
    }

    public double getTimeRatio() {

        // While playing, the ratio comes from the playing-time ratio; otherwise from the state's
        // stored ratio.
        if (stateIsPlaying()) {
            return mPlayer.state.getPlayingTimeRatio();
        }

        return mPlayer.state.getTimeRatio();
    }

    public Time getTime() {
        return mPlayer.state.getTime();
    }

    public long getTimeValue() {
        return mPlayer.state.getTime().value;
    }

    public double getTimeSeconds() {
        return mPlayer.state.getTime().getSeconds();
    }

    // command.
    public void setTime(long newValue) {
        setTime(newValue, false);
    }

    // command.
    public void setTime(long newValue, boolean performEvent) {
        // Java chooses the overload by argument type: setTime(5) ends here via the long path,
        // setTime(5.0) via the double path.
        setTime(Time.valueOf(newValue), performEvent);
    }

    // command.
    public void setTime(Time newDuration) {
        setTime(newDuration, false);
    }

    // command.
    public void setTime(Time newDuration, boolean performEvent) {
        // Only the player's state time is set. PROGRESSING_TIME is sent only when performEvent is
        // true, and the overloads without the flag pass false.
        mPlayer.state.setTime(newDuration);

        if (performEvent) {
            performEvent(AVPlayerState.Event.PROGRESSING_TIME);
        }
    }

    // command.
    public void setTime(double seconds) {
        setTime(seconds, false);
    }

    // command.
    public void setTime(double seconds, boolean performEvent) {
        setTime(Time.valueOf(seconds), performEvent);
    }




    public void commandRecover(Runnable completion) {

        if (mPlayer != null)
            mPlayer.recover(completion);

    }

    public void commandShutdown() {

        if (mPlayer != null)
            mPlayer.shutdown();

    }

    public void commandGetCacheSourceBitmap(BitmapRunnable bitmapRunnable) {

        if (mPlayer != null)
            mPlayer.getCacheSourceBitmap(bitmapRunnable);

    }

    public void commandGetCacheSourceBitmap(Time time, BitmapRunnable bitmapRunnable) {

        if (mPlayer != null)
            mPlayer.getCacheSourceBitmap(time, bitmapRunnable);

    }

    public void commandChangeMultiTrack(MultiTrack multiTrack, boolean asFreshCache, Runnable completion) {

        if (mPlayer != null)
            mPlayer.changeMultiTrack(multiTrack, asFreshCache, completion);

    }

    public void commandChangeMultiTrack(MultiTrack multiTrack, boolean asFreshCache, Time matchFrom, Runnable completion) {

        if (mPlayer != null)
            mPlayer.changeMultiTrack(multiTrack, asFreshCache, matchFrom, completion);

    }

    public void commandPlay(Time from, Runnable completion) {
        mPlayer.play(from, completion);
    }

    public void commandPlay(Runnable completion) {
        mPlayer.play(completion);
    }

    public void commandPlay() {
        mPlayer.play();
    }

    public void commandPlayRange(TimeRange timeRange, Runnable completion) {

        if (mPlayer != null)
            mPlayer.playRange(timeRange, completion);
    }

    public void commandPlayRange(TimeRange timeRange) {
        commandPlayRange(timeRange, null);
    }

    public void commandPlayRangeCancel() {
        mPlayer.playRangeCancel();
    }

    public void commandIgnoringAddonProcessAndRefreshFrame(boolean isIgnoring) {

        if (mPlayer != null) {

            // The flag is set first and then the frame is refreshed, so the current frame is
            // redrawn under the new setting.
            mPlayer.ignoringAddonProcess(isIgnoring);
            mPlayer.refreshFrame();
        }

    }

    public void commandRefreshPassRange(AssetClip assetClip) {

        if (mPlayer != null)
            mPlayer.refreshPassRange(assetClip);

    }

    public void commandRefreshPassRange(AssetClip assetClip, Time duration) {

        if (mPlayer != null)
            mPlayer.refreshPassRange(assetClip, duration);

    }

    public void commandRefreshPassRange(AssetClip assetClip, Time duration, boolean sendSeekEvent) {

        if (mPlayer != null)
            mPlayer.refreshPassRange(assetClip, duration, sendSeekEvent);

    }

    public void commandRefreshFrame() {

        if (mPlayer != null)
            mPlayer.refreshFrame();

    }

    public void commandRefreshFrame(Time time, Runnable completion) {

        if (mPlayer != null)
            mPlayer.refreshFrame(time, completion);
    }

    public void commandPlayPause() {

        if (mPlayer != null) {

            // Toggles on the current state: while playing it pauses, otherwise it plays.
            if (stateIsPlaying()) {
                commandPause();
            } else {
                commandPlay();
            }
        }
    }

    public void commandPlayPause(Runnable completion) {
        commandPlayPause(null, completion);
    }

    public void commandPlayPause(Time addDuration) {
        commandPlayPause(addDuration, null);
    }

    /**
     * addDuration is handed to play as its start time. With no player, the completion still runs
     * so callers waiting on it are not left hanging.
     */
    public void commandPlayPause(Time addDuration, Runnable completion) {

        if (mPlayer != null) {

            if (stateIsPlaying()) {
                commandPause(completion);
            } else {
                commandPlay(addDuration, completion);
            }

        } else {

            // Runs synchronously on the calling thread, unlike the player path, where the
            // completion is handed to the player.
            if (completion != null) {
                completion.run();
            }
        }

    }

    public void commandPause(Runnable completion) {
        mPlayer.pause(completion);
    }

    public void commandPause() {
        commandPause(null);
    }




    public void commandSeekEnd(Time to) {

        if (mPlayer != null)
            mPlayer.seekEnd(to);

    }
    public void commandSeekEnd(Time to, Runnable completion) {

        // Without a player the completion runs at once when it is non-null.
        if (mPlayer != null)
            mPlayer.seekEnd(to, completion);

        else
            if (completion != null)
                completion.run();

    }
    public void commandSeekEnd(double ratio, Runnable completion) {

        // This overload runs the completion with no null check when no player exists, so callers
        // must pass a non-null completion.
        if (mPlayer != null)
            mPlayer.seekEnd(ratio, completion);

        else
            completion.run();

    }

    public void commandSeekEnd(double ratio) {

        if (mPlayer != null)
            mPlayer.seekEnd(ratio);

    }

    public void commandSeekBegin() {

        if (mPlayer != null)
            mPlayer.seekBegin();
    }

    public void commandSeekBegin(boolean stop) {

        if (mPlayer != null)
            mPlayer.seekBegin(stop);

    }

    public void commandSeekConfirm(Time time) {

        if (mPlayer != null)
            mPlayer.seekConfirm(time);

    }

    public void commandSeekConfirm(Time time, Runnable completion) {

        if (mPlayer != null)
            mPlayer.seekConfirm(time, completion);

        else
            if (completion != null)
                completion.run();

    }

    public void commandSeekTo(Time time) {

        if (mPlayer != null)
            mPlayer.seekTo(time);
    }

    public void commandSeekTo(double ratio) {

        if (mPlayer != null)
            mPlayer.seekTo(ratio);
    }








    @Override
    public void onCommanded(AVPlayerCommand command) {

        // Only CONTROL_PLAY_PAUSE commands become events. Codes "play" and "play-range" both map
        // to PLAY, "pause" maps to PAUSE, and any other code is ignored.
        if (command.getType() == AVPlayerCommand.Type.CONTROL_PLAY_PAUSE) {

            if (command.getCode().contentEquals("play") || command.getCode().contentEquals("play-range")) {
                performEvent(AVPlayerState.Event.PLAY);

            } else if (command.getCode().contentEquals("pause")) {
                performEvent(AVPlayerState.Event.PAUSE);
            }
        }

    }




    @Override
    public void onRenderSurfaceAvailable(GLContext context, EGLSurfaceWindow surfaceWindow, Surface surface, int width, int height) {

        // Each surface callback is passed on in registration order to every listener currently in
        // the list.
        if (mRenderListeners != null) {

            for (GLView.RenderSurfaceListener listener : mRenderListeners) {
                listener.onRenderSurfaceAvailable(context, surfaceWindow, surface, width, height);
            }
        }
    }

    @Override
    public void onRenderSurfaceUpdated(GLContext context, EGLSurfaceWindow surfaceWindow, Surface surface, boolean requestUpdate) {

        if (mRenderListeners != null) {

            for (GLView.RenderSurfaceListener listener : mRenderListeners) {
                listener.onRenderSurfaceUpdated(context, surfaceWindow, surface, requestUpdate);
            }
        }
    }

    @Override
    public void onRenderSurfaceSizeChanged(GLContext context, EGLSurfaceWindow surfaceWindow, Surface surface, int width, int height) {

        if (mRenderListeners != null) {

            for (GLView.RenderSurfaceListener listener : mRenderListeners) {
                listener.onRenderSurfaceSizeChanged(context, surfaceWindow, surface, width, height);
            }
        }
    }

    @Override
    public void onRenderSurfaceDestroyed(GLContext context, EGLSurfaceWindow surfaceWindow, Surface surface) {

        if (mRenderListeners != null) {

            for (GLView.RenderSurfaceListener listener : mRenderListeners) {
                listener.onRenderSurfaceDestroyed(context, surfaceWindow, surface);
            }
        }
    }
}
