/*
 * Sets up an editor screen from a one-shot, static InitialOption, then connects it to the shared
 * PlayerService. registerOption stores the option before the fragment is created. onCreate passes
 * it to initOption, which starts the services, copies the tracks, sets the editing track and runs
 * the subclass hooks. initFinalizeBack starts the player with initFinalizeBackLoadCompleted as its
 * completion; that method runs the option's callbacks, schedules the initial action and clears the
 * static option. Track changes go through changeEditingTrack and refreshEditingTrackPerform, which
 * send the editing track to the player and then refresh the frame.
 */
package com.privodex.av.edit;

import android.os.Bundle;
import android.view.Surface;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.app.AppActivityLayout;
import com.privodex.av.edit.base.FragmentBase;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.edit.service.StoreService;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.av.engine.legacy.encoder.AVEncoder;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.gl.EGLSurfaceWindow;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLView;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Base fragment for editor screens. It keeps the original, previous and editing tracks and listens
 * to render-surface events, player events and height changes of the attaching layout.
 */
public class EditorBase extends FragmentBase
		implements GLView.RenderSurfaceListener,
		PlayerService.EventCallback,
		AppActivityLayout.OnChangingHeightCallBack {

	private static final String TAG = EditorBase.class.getSimpleName();

	/**
	 * Static, so the option registered by registerOption is seen by the next instance that reads
	 * it; initFinalizeBackLoadCompleted sets it back to null once it has been used.
	 */
	protected static @Nullable InitialOption mInitialOption = null;
	protected @Nullable Commander mEditingCommander;
	protected @Nullable AVEncoder mEncoder;
	protected @Nullable EnterType mEnterType;

    // Store Service
	protected @Nullable StoreService mStoreService;   // instantiate new object, not singleton

    // Track
	protected @Nullable MultiTrack mTrack;
	protected @Nullable MultiTrack mOriginTrack;
	protected @Nullable MultiTrack mPreviousTrack;    // Previous Track

    // Edit Track
    protected @Nullable MultiTrack mEditingTrack;

    // Player
    protected @Nullable PlayerService mPlayerService;
	/**
	 * Set once the editing track has been sent to the player; after that initializePlayer only
	 * refreshes the frame at time zero.
	 */
	protected boolean mPlayerServiceInitialized = false;
	/**
	 * Makes the seek-and-refresh in onRenderSurfaceAvailable run only for the first surface this
	 * instance receives.
	 */
	protected boolean mPlayerInitRendered = false;

	// Options
	protected @Nullable String mInitialAction;
	/**
	 * A copy of the option's events, or an empty list; stays null when no option was registered.
	 */
	protected @Nullable List<String> mInitialEvents;

	// Variables
	protected int mCommandEventCount = 0;


	/**
	 * INIT_TRACK is the event name that initEditingTrack passes to changeEditingTrackFromEvent.
	 */
	public class Key {
		public final static String INIT_TRACK = "init-track";
		public final static String INIT_ACTION = "init-action";
	}

	public EditorBase() {
		Log.logInfo("INIT DESTROY");
	}

	/*
	METHOD - REGISTER
	 */

	public static void registerOption(@Nullable InitialOption option) {
		// Replaces any earlier option that has not been used yet.
		mInitialOption = option;
	}

	/*
	METHOD - INITIALIZE
	 */

	@Override
	protected void initFinalize() {
		super.initFinalize();

		// Subclasses read extra settings from the option map through initFinalizeOption.
		if (mInitialOption != null) {
			initFinalizeOption(mInitialOption.optionMap);
		}
	}

	@Override
	protected void initFinalizeBack() {
		// initializePlayer creates the player service if needed, so mPlayerService is set by the
		// time initPostLayout runs below. If the service is not yet initialized and its player
		// state is null, nothing is sent and the completion does not run.
		initializePlayer(this::initFinalizeBackLoadCompleted);

		if (mInitialOption != null) {
			// Falls back to HOME, the default in InitialOption, unless the caller set another
			// value.
			mEnterType = mInitialOption.enterType;
		}

		mPlayerService.initPostLayout(mBaseLayout);
	}

	/**
	 * Overrides must call this, because it is where the static option is used and then cleared.
	 */
	@CallSuper
	protected void initFinalizeBackLoadCompleted() {

        if (mInitialOption != null) {
            // Callback
            if (mInitialOption.loadCallback != null) {
                mInitialOption.loadCallback.onLoadCompleted();
            }

			// Initial Action
			if (mInitialOption.action != null) {
				mInitialAction = mInitialOption.action;
                if (mBaseLayout != null) {
                    // Runs 450 ms after loading and is skipped if the layout has been released by
                    // then; mInitialAction is read only when the delay fires.
                    mBaseLayout.postDelayed(() -> {
                        if (mBaseLayout != null) {
                            performInitialAction(mInitialAction);
                        }
                    }, 450);
                }
            }

			// Initial Events
			if (mInitialOption.events != null && mInitialOption.events.size() > 0) {
				// Copied into a new list, so the events stay with this instance after the static
				// option is cleared.
				this.mInitialEvents = new ArrayList<>(mInitialOption.events);
			} else {
				this.mInitialEvents = new ArrayList<>();
			}

			// Completion Block
			if (mInitialOption.completion != null) {
				// Runs after the callback, action and events have been taken from the option; the
				// static field is then set to null so a later editor does not reuse it.
				mInitialOption.completion.run();
			}
			
			// Clear initial option
			mInitialOption = null;
		}
	}

	protected void initFinalizeOption(@NonNull OptionMap optionMap) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Option extract
		Objects.nonNull(mInitialOption);
		// Without a registered option, tracks and services stay unset until initializePlayer
		// creates the player service.
		if (mInitialOption != null) {
			initOption(mInitialOption);
		}

		// Layout event
		AppActivityLayout attachingLayout = AppActivityLayout.getAttachingLayout();
		if (attachingLayout != null) {
			// Registered under the key "editor", the same key onDestroy uses to remove it.
			attachingLayout.addOnChangingHeightCallBack("editor", this);
		}
	}

	protected void initOption(@NonNull InitialOption initialOption) {

		// Services
		initServices();

		Log.logInfo("EDITOR BASE INIT OPTION");

		// Track init
		if (initialOption.track != null) {
			// A null value in the option leaves the field as it was. mOriginTrack is then built as
			// a new MultiTrack from mTrack.
			mTrack = initialOption.track;
		}

		// Previous track init
		if (initialOption.previousTrack != null) {
			mPreviousTrack = initialOption.previousTrack;
		}

		// Origin Track
		mOriginTrack = new MultiTrack(mTrack);

		// Editing track
		initEditingTrack(Key.INIT_TRACK);

		// Init Option map
		initOptionMap(initialOption.optionMap);

		// Details
		initDetails();
	}

	protected void initServices() {
		Log.logInfo("INIT SERVICES");

		// Store service
		if (mStoreService == null) {
			// Each editor gets its own StoreService, which is reused if one already exists.
			mStoreService = new StoreService();
		}

		// Player service
		initPlayerService();  // Important : Initialize Player service for "initialize player"
	}

	protected void initPlayerService() {

		if (mPlayerService == null) {
			// The listeners added here are removed again in onDestroy.
			mPlayerService = PlayerService.service();
			mPlayerService.init(getContext());
			mPlayerService.addRenderSurfaceListener(this);
			mPlayerService.addEventCallback(this);
		}
	}

	protected void initDetails() {
	}

	/*
	Option extract
	 */
	protected void initOptionMap(@Nullable OptionMap optionMap) {}

	/*
	Editing track creation and refresh
 	*/
	protected void initEditingTrack(@Nullable String initEventName) {
		// Makes mTrack the editing track and refreshes at time zero without keeping player state.
		// The refresh sends nothing when the service or the track is null; subclasses then adjust
		// the track for the event name.
		changeEditingTrack(mTrack, Time.zero(), true, false);  // change editing track (EditingTrack will able to be null)
		changeEditingTrackFromEvent(initEventName);
	}

    public void changeEditingTrackFromEvent(@Nullable String initEventName) {}
    public void changePlayingTrack(@Nullable MultiTrack track) {}
    public void changePlayingTrack() {}



	public void initializePlayer(@Nullable Runnable completion) {

        // Services
		initPlayerService();

        // Refreshes the frame at time zero and then calls completion.
        Runnable runnable = () -> {
            if (mPlayerService != null) {
                mPlayerService.commandRefreshFrame(Time.zero(), completion);
            }
        };

		// Initialize Player service
		if (!mPlayerServiceInitialized) {

			// Initialized Player service
			if (mPlayerService != null && mPlayerService.statePlayerIsNotNull()) {
				// The flag is set right after the command is queued, not in its callback, so
				// repeated calls go to the refresh branch.
				mPlayerService.commandChangeMultiTrack(mEditingTrack, false, Time.zero(), runnable);
				mPlayerServiceInitialized = true;
			}

		} else {

			// Refresh
			if (runnable != null) {
				// runnable is never null here, so this branch always refreshes.
				runnable.run();
			}
		}
	}

    protected void performInitialAction(@NonNull String action) {}

	public void onLoadCompletedFront() {}

	public void onLoadCompletedBack() {}

	/*
	METHOD - GETTER
	 */

	public @Nullable MultiTrack getTrack() {
		return mTrack;
	}

	/*
	METHOD - ACTION
	 */

	public void changeEditingTrack(@Nullable MultiTrack track) {
		// Defaults: no target time, refresh on, player state not kept.
		changeEditingTrack(track, true, false);
	}

	public void changeEditingTrack(@Nullable MultiTrack track, boolean refresh, boolean keepState) {
		changeEditingTrack(track, null, refresh, keepState);
	}

	public void changeEditingTrack(@Nullable MultiTrack track, @Nullable Time time, boolean refresh, boolean keepState) {
		changeEditingTrack(track, time, refresh, keepState, null);
	}

	public void changeEditingTrack(@NonNull MultiTrack track, @Nullable Time time, boolean refresh, boolean keepState, @Nullable Runnable completion) {

		// Assigned before the refresh so refreshEditingTrackPerform sends the new track.
		mEditingTrack = track;  // change editing track

		if (refresh) {
			refreshEditingTrack(time, keepState, completion);  // refresh TIME
		} else if (completion != null) {
			// The completion still runs when no refresh is requested.
			completion.run();
		}
	}

	public void refreshEditingTrack(boolean keepState) {
		refreshEditingTrack(null, keepState, null);
	}

	public void refreshEditingTrack(@Nullable Time time, boolean keepState, @Nullable Runnable completion) {
		refreshEditingTrackPerform(time, keepState, completion);
	}

	/**
	 * Each path runs completion exactly once: after the player has changed tracks and refreshed
	 * the frame, or at once when there is no service or editing track. A non-null time is passed
	 * to the player; null uses the overload without a time.
	 */
	public void refreshEditingTrackPerform(@Nullable Time time, boolean keepState, @Nullable Runnable completion) {

		Log.logInfo("REFRESH EDITING TRACK PERFORM ON " + time);

		// Change track
		if (mPlayerService != null && mEditingTrack != null) {
			if (time != null) {
				mPlayerService.commandChangeMultiTrack(mEditingTrack, keepState, time, () -> {
					if (mPlayerService != null) {
						mPlayerService.commandRefreshFrame();
					}
					if (completion != null) {
						completion.run();
					}
				});
			} else if (mPlayerService != null) {
				mPlayerService.commandChangeMultiTrack(mEditingTrack, keepState, () -> {
					if (mPlayerService != null) {
						mPlayerService.commandRefreshFrame();
					}
					if (completion != null) {
						completion.run();
					}
				});
			} else {
				if (completion != null) {
					completion.run();
				}
			}
		} else {
			if (completion != null) {
				completion.run();
			}
		}
	}

	/*
	METHOD - BASE ACTION
	 */

	public void confirm(Runnable completion) {}

	public void cancel(Runnable completion) {}

	/*
	DELEGATE - LAYOUT
	 */

	@Override
	public void onChangingHeight(AppActivityLayout v, int visibleHeight, boolean keyboardVisible) {
	}

	/*
	DELEGATE - PLAYER LISTENER
	 */

	@Override
	public void onPlayerServiceEvent(AVPlayer player, AVPlayerState.Event event, OptionMap eventInfo) {
	}

	@Override
	public void onRenderSurfaceAvailable(GLContext context, EGLSurfaceWindow window, Surface surface, int width, int height) {

		if (!mPlayerInitRendered) {
			mPlayerInitRendered = true;
			if (mBaseLayout != null) {
				// Posted to the layout's message queue, so it runs after this callback returns; it
				// is skipped when mBaseLayout is null.
				mBaseLayout.post(() -> {
					if (mPlayerService != null) {
						// Seeks to the player's current time only when commandHasSendingCache
						// reports nothing pending; the frame is refreshed in both cases.
						if (!mPlayerService.commandHasSendingCache()) {
							mPlayerService.commandSeekConfirm(mPlayerService.getTime());
						}
						mPlayerService.commandRefreshFrame();
					}
				});
			}
		}
	}

	@Override
	public void onRenderSurfaceSizeChanged(GLContext context, EGLSurfaceWindow window, Surface surface, int width, int height) {
	}

	@Override
	public void onRenderSurfaceUpdated(GLContext context, EGLSurfaceWindow window, Surface surface, boolean requestRefresh) {
	}

	@Override
	public void onRenderSurfaceDestroyed(GLContext context, EGLSurfaceWindow window, Surface surface) {
	}

	/*
	METHOD - DESTROY
	 */

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The reference is cleared after destroy, so the null checks in posted or delayed lambdas
		// turn later runs into no-ops.
		if (mPlayerService != null) {
			mPlayerService.destroy();
			mPlayerService.removeRenderSurfaceListener(this);
			mPlayerService.removeEventCallback(this);
			mPlayerService = null;
		}

		if (AppActivityLayout.getAttachingLayout() != null) {
			// Removes the callback that onCreate registered under "editor".
			AppActivityLayout.getAttachingLayout().removeOnChangingHeightCallBack("editor");
		}
	}

	/*
	CLASS - INITIAL OPTION
	 */

	public static class InitialOption {

		public @Nullable MultiTrack track = null;
		public @Nullable MultiTrack previousTrack = null;
		public @Nullable OptionMap optionMap = null;
		public @Nullable LoadCallback loadCallback = null;
		public @Nullable Runnable completion = null;
		public @Nullable String action = null;
		/**
		 * Defaults to an empty list; initFinalizeBackLoadCompleted also treats null and empty as
		 * no events.
		 */
		public @Nullable List<String> events = new ArrayList<>();
		public @Nullable EnterType enterType = EnterType.HOME;
	}

	/**
	 * Of these methods, this code calls only onLoadCompleted, from initFinalizeBackLoadCompleted.
	 */
	public interface LoadCallback {
		void onLoadProgress(float progress);
		void onLoadCompleted();
		void onLoadFailed();
	}

	public enum EnterType {
		HOME,
		STUDIO,
		GALLERY,
		LOAD
	}
}
