/*
 * Drives one editing screen. It works on cloned copies of the tracks and clips handed in through
 * InitialOption, sends every edit through a CommandTask, and loads the resulting track into the
 * shared player. The caller must call registerOption before the fragment is created. onCreate then
 * clones the input, binds the player service, wraps the editing track in the task and runs the
 * subclass hooks in a fixed order. Commands are built by reflection from defaultCommandClass. Each
 * task change comes back through onChangeTask, which swaps in the new track, reloads the player
 * and then runs onChangeTaskFinalize and any pending finalize callback. initFinalizeBack must run
 * before the task methods are used, and destroy must run before onDestroy.
 */
package com.privodex.av.edit;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Surface;

import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.app.AppActivityLayout;
import com.privodex.av.edit.base.FragmentBase;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.gl.EGLSurfaceWindow;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLView;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.TemplateRunnableSingle;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.TimelineLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class CommanderBase extends FragmentBase implements Commandable.CommanderObject, GLView.RenderSurfaceListener, CommandTask.OnChangeTaskListener, PlayerService.EventCallback, AppActivityLayout.OnChangingHeightCallBack {

    /**
     * Input read once by initOption. When clips is null, editingTrack must be set, because the
     * clip list is then copied from it. In CLIP mode, index must be non-null and valid for the
     * clip list.
     */
    public static class InitialOption {
         public MultiTrack totalTrack = null;
         public MultiTrack track = null;
        public MultiTrack editingTrack = null;
         public List<Clip> clips = null;
         public Integer index = null;
         public Bitmap bitmap = null;
        public OptionMap additionalOption = null;
         public Runnable completion = null;
         public TimelineLayout timelineLayout = null;
        public Command.Mode editingMode = Command.Mode.TRACK;
    }

    /**
     * Receives a commander's back or apply result together with the commander that produced it.
     */
    public interface OnCommandListener {
        void onCommandBack(CommanderBase commander, BackResult result);
        void onCommandApply(CommanderBase commander, ApplyResult result);
    }

    // ------------------------------------------------------------------------------------------------ //
    // Variable
    // ------------------------------------------------------------------------------------------------ //

    protected InitialOption         mInitialOption      = null;
    /**
     * Set only by destroy.
     */
    protected boolean               mDestroyed          = false;
    protected OnCommandListener     mListener           = null;

    protected PlayerService                 mPlayerService          = null;
    protected AVPlayer                      mPlayer                 = null;
    protected boolean                       mPlayerStarting         = false;
    protected Command.Mode                  mEditingMode;
    protected MultiTrack                    mTrack                  = null;
    protected MultiTrack                    mTotalTrack             = null;
    protected List<Clip>                    mEditingClips           = null;
    protected MultiTrack                    mEditingTrack           = null;
    /**
     * Stays -1 unless the editing mode is CLIP, in which case it holds the index of the focused
     * clip within the editing track.
     */
    protected int                           mFocusedClipIndex;
    protected Clip                          mEditingFocusedClip     = null;
    protected Bitmap                        mPreviewBitmap          = null;
    protected Bitmap                        mThumbnailBitmap        = null;
    protected Bitmap                        mThumbnailSquareBitmap  = null;

    protected CommandTask       mTask = null;

    /**
     * Holds the callback for the latest task command. It is run with true once the resulting track
     * change has been refreshed, or with false when a newer clip command replaces it. The holder
     * itself is created only in initFinalizeBack.
     */
    protected AtomicReference<TemplateRunnableSingle<Boolean>> refTaskFinalizeCallback;

    // ------------------------------------------------------------------------------------------------ //
    // Init
    // ------------------------------------------------------------------------------------------------ //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mInitialOption must already have been set by registerOption. If it was not, initOption
        // starts from a null option and the editing mode stays unset.
        super.onCreate(savedInstanceState);

        // Init Option
        initOption(mInitialOption);

        // The "commander" key is the same key that onDestroy uses to remove this callback.
        AppActivityLayout attachedLayout = AppActivityLayout.getAttachingLayout();
        if (attachedLayout != null) {
            attachedLayout.addOnChangingHeightCallBack("commander", this);
        }

    }

    /**
     * 전달 받은 옵션을 기반으로 초기 설정을 수행한다.
     */
    protected void initOption(InitialOption option) {

        // Tracks and clips are cloned so that edits never touch the caller's objects. The caller's
        // preview bitmap is kept as is, and destroy recycles it later, so the commander owns that
        // bitmap from this point on. If cloning a clip throws, the loop stops and keeps the clips
        // cloned so far.
        if (option != null) {

            // option 내용 설정
            if (option.track != null) {
                mTrack = option.track.clone();
            }

            if (option.editingTrack != null) {
                mEditingTrack = option.editingTrack.clone();
            }

            if (option.totalTrack != null) {
                mTotalTrack = option.totalTrack.clone();
            }

            if (option.clips != null) {

                mEditingClips = new ArrayList<>();
                try {
                    for (Clip clip : option.clips) {
                        mEditingClips.add(clip.clone());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // This copies the clip list of the uncloned editing track when no clips were
                // given; a null editingTrack here throws.
                mEditingClips = new ArrayList<>(mEditingTrack.getClips());
            }

            mFocusedClipIndex = -1;
            if (option.editingMode == Command.Mode.CLIP) {
                mFocusedClipIndex = option.index;
                // This clip comes from the cloned list. initEditingTrack re-resolves it from the
                // task's target track by the same index.
                mEditingFocusedClip = mEditingClips.get(option.index);
            }
            mEditingMode = option.editingMode;

            mPreviewBitmap = option.bitmap;

        }

        // A 1x1 placeholder ensures that initImages and destroy always have a bitmap to work with.
        if (mPreviewBitmap == null) {
            mPreviewBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Log.logInfo("COMMANDER : " + getClass().getSimpleName() + " MODE:" + mEditingMode);

        // Order matters. The player must exist before initEditingTrack pushes the track to it, and
        // the task and track must exist before the subclass hooks run.
        initServices();
        initEditingTrack();

        initDetails();

        initImages();

        initValues();

    }

    /**
     * Subclass hook that runs after the task and editing track are ready and before the thumbnails
     * are made.
     */
    protected void initDetails() {

    }

    /**
     * Derives two thumbnails from the preview. One keeps the preview's proportions at a standard
     * size computed from 128; the other is resized and cropped to exactly 128x128.
     */
    protected void initImages() {

        if (mPreviewBitmap != null) {

            int width = mPreviewBitmap.getWidth();
            int height = mPreviewBitmap.getHeight();

            AGSize originalThumbnailMediaPreviewSize = new AGSize(width, height);
            AGSize resizeThumbnailMediaPreviewSize = AGSize.getStandardSize(originalThumbnailMediaPreviewSize,
                    128, true);

            mThumbnailBitmap = BitmapEngine.createResize(mPreviewBitmap, resizeThumbnailMediaPreviewSize);

            mThumbnailSquareBitmap = BitmapEngine.createResizeAndCrop(mPreviewBitmap, new AGSize(128, 128));

        }
    }

    /**
     * Registers this commander for render-surface and player events; destroyServices undoes both
     * registrations.
     */
    protected void initServices() {

        Log.logInfo("INIT SERVICES");

        // player
        mPlayerService = PlayerService.service();

        mPlayerService.addRenderSurfaceListener(this);
        mPlayerService.addEventCallback(this);

        mPlayer = mPlayerService.getPlayer();

    }

    /**
     * The editing track is swapped for the task's target track, so later edits and player loads
     * use the track the task owns. The focused clip is then looked up again in that track.
     */
    protected void initEditingTrack() {

        if (mTrack != null) {
            Log.logInfo("INIT TRACK");
        }

        if (mEditingTrack != null) {
            Log.logInfo("INIT EDITING TRACK");
        }

        if (mTotalTrack != null) {
            Log.logInfo("INIT TOTAL TRACK");
        }


        mTask = new CommandTask(mEditingTrack);
        mTask.setOnChangeTaskListener(this);

        mEditingTrack = mTask.getTargetTrack();

        if (mEditingMode == Command.Mode.CLIP) {
            if (mFocusedClipIndex >= 0) {
                mEditingFocusedClip = mEditingTrack.getClip(mFocusedClipIndex);
            }
        }

        // Loads the track into the player without waiting; the completion only refreshes the
        // frame.
        if (mEditingTrack != null) {
            refreshEditingTrack(false);
        }

    }

    /**
     * Drops references and the height callback, but does not unregister from the player service or
     * recycle bitmaps. Call destroy first, because it needs mPlayerService, which is cleared here.
     */
    @Override
    public void onDestroy() {

        mInitialOption = null;

        mTrack = null;
        mEditingTrack = null;
        mTotalTrack = null;

        if (mEditingClips != null) {
            mEditingClips.clear();
            mEditingClips = null;
        }

        mEditingFocusedClip = null;

        mPlayerService = null;
        mPlayer = null;

        if (AppActivityLayout.getAttachingLayout() != null) {
            AppActivityLayout.getAttachingLayout().removeOnChangingHeightCallBack("commander");
        }

        super.onDestroy();

    }

    /**
     * Unregisters from the player service, recycles all three bitmaps, including the preview
     * passed in by the caller, and detaches the listener.
     */
    public void destroy() {

        destroyServices();

        if (mThumbnailSquareBitmap != null) {
            mThumbnailSquareBitmap.recycle();
            mThumbnailSquareBitmap = null;
        }

        if (mThumbnailBitmap != null) {
            mThumbnailBitmap.recycle();
            mThumbnailBitmap = null;
        }

        if (mPreviewBitmap != null) {
            mPreviewBitmap.recycle();
            mPreviewBitmap = null;
        }

        mListener = null;
        mDestroyed = true;

    }

    public void destroyServices() {

        mPlayerService.removeRenderSurfaceListener(this);
        mPlayerService.removeEventCallback(this);

    }

    /**
     * Last subclass hook in initOption, called after the thumbnails exist.
     */
    protected void initValues() {

    }

    /**
     * Runs once after the commander is in place. It runs the caller's completion, redraws the
     * current frame, starts the optional "action" from additionalOption and creates the
     * finalize-callback holder. mInitialOption is cleared at the end, so this must not run twice.
     */
    @Override
    protected void initFinalizeBack() {

        if (mInitialOption.completion != null) {
            mInitialOption.completion.run();
        }

        if (mPlayer != null) {
            mPlayer.refreshFrame();
        }

        if (mInitialOption.additionalOption != null) {
            if (mInitialOption.additionalOption.containsKey("action")) {
                String action = mInitialOption.additionalOption.getString("action");
                if (action != null) {
                    initPerformAction(action);
                }
            }
        }

        refTaskFinalizeCallback = new AtomicReference<>(null);

        mInitialOption = null;

    }

    /**
     * Subclass hook that receives the "action" string from additionalOption.
     */
    protected void initPerformAction(String action) {

    }

    public void initPerformActionBack(String resultInfo) {

    }

    /**
     * Gives the addon track a clone of the editing track's audio addon group and sets each addon's
     * pass time to the clip's pass time range. Every addon in that group is cast to MusicAddon.
     * Nothing happens when either argument is null or the editing track has no audio group.
     */
    protected void initAddonTrackGroupDetails(MultiTrack addon, Clip addonClip) {

        if (addon != null && addonClip != null) {

            AddonTrackGroup audioTemplate = mEditingTrack.getAddonTrackGroup(AddonTrackGroup.Type.AUDIO);
            if (audioTemplate != null) {

                addon.setAddonTrackGroup(AddonTrackGroup.Type.AUDIO, audioTemplate.clone());

                TimeRange trackPassTimeRange = addonClip.getTimeRangePassRanged();
                for (Addon a : addon.getAddonTrackGroup(AddonTrackGroup.Type.AUDIO).getAddons()) {
                    MusicAddon ma = (MusicAddon)a;
                    if (ma != null) {
                        ma.setTrackPassTime(trackPassTimeRange);
                    }
                }

            }

        }

    }

    // ------------------------------------------------------------------------------------------------ //
    // Info
    // ------------------------------------------------------------------------------------------------ //

    public boolean isLogEventEnabled() {
        // Logging is on only when a subclass returns a non-null event name; both checks use the
        // same test.
        return (getLogEventName() != null);
    }

    public boolean isLogEventOriginEnabled() {
        return (getLogEventName() != null);
    }

    public String getLogEventName() {

        return null;

    }

    public void logEvent(Map<String, Object> params) {

    }

    public void logObject(MultiTrack undoTrack, Command command) {

    }

    public void logOption(OptionMap option) {

    }

    /**
     * Null until initEditingTrack has run.
     */
    public CommandTask getTask() {
        return mTask;
    }

    // ------------------------------------------------------------------------------------------------ //
    // Command
    // ------------------------------------------------------------------------------------------------ //

    public void registerOption(InitialOption option) {
        // Must be called before the fragment's onCreate, which reads this option.
        mInitialOption = option;
    }

    /**
     * Subclasses supply default command options here. Task commands merge the caller's options on
     * top of a fresh map from this method.
     */
    public OptionMap getCommandOptionMap() {
        return new OptionMap();
    }

    // Edited Command
    public boolean useEditedCommand() {
        return false;
    }

    public Command getEditedCommand() {
        return getEditedCommand(getCommandOptionMap());
    }

    /**
     * Returns null unless a subclass enables edited commands.
     */
    public Command getEditedCommand(OptionMap option) {

        if (useEditedCommand()) {
            return getEditingCommand(option);
        } else {
            return null;
        }

    }

    public Command getEditingCommand(OptionMap option) {
        return getEditingCommand(option, mEditingMode);
    }

    /**
     * Builds a new command from defaultCommand and stamps it with the given mode and option.
     */
    public Command getEditingCommand(OptionMap option, Command.Mode mode) {

        Command command = defaultCommand();
        command.setMode(mode);
        command.setOption(option);

        return command;

    }

    // Default Command
    public Command defaultCommand() {

        // Instantiates defaultCommandClass through its no-argument constructor. If instantiation
        // or access fails, a plain Command is returned instead.
        Class<?> defaultCommandClass = defaultCommandClass();

        Command object = null;
        try {

            object = (Command) defaultCommandClass.newInstance();

        } catch (java.lang.InstantiationException e) {

            e.printStackTrace();

        } catch (IllegalAccessException e) {

            e.printStackTrace();

        } finally {

            if (object != null) {
                return object;
            }

        }

        return new Command();

    }

    /**
     * Subclasses return their Command subclass here. It must have an accessible no-argument
     * constructor, or defaultCommand falls back to Command.
     */
    public Class defaultCommandClass() {

        return Command.class;

    }

    /**
     * Applies a one-off CLIP-mode command straight to the clip, without going through mTask.
     */
    @Override
    public void commandTo(Clip clip, OptionMap option) {

        Command command = defaultCommand();
        command.setMode(Command.Mode.CLIP);

        command.commandTo(clip, option);

    }

    @Override
    public void commandTo(MultiTrack track, OptionMap option) {

        Command command = defaultCommand();
        command.setMode(Command.Mode.TRACK);

        command.commandTo(track, option);

    }

    /**
     * The editing mode decides whether the track or the clip overload is used.
     */
    public void commandTo(MultiTrack track, Clip clip, OptionMap option) {

        if (mEditingMode == Command.Mode.TRACK) {
            commandTo(track, option);
        } else {
            commandTo(clip, option);
        }

    }

    // ------------------------------------------------------------------------------------------------ //
    // Task
    // ------------------------------------------------------------------------------------------------ //

    public void taskCommandToClip(Clip clip, OptionMap option) {
        // These overloads default to merged options and no finalize callback.
        taskCommandToClip(clip, option, null);
    }

    public void taskCommandToClip(Clip clip, OptionMap option, TemplateRunnableSingle<Boolean> finalizeCallback) {
        taskCommandToClip(clip, option, false, finalizeCallback);
    }

    public void taskCommandToClip(Clip clip, OptionMap option, boolean isFixed) {
        taskCommandToClip(clip, option, isFixed, null);
    }

    /**
     * Unless isFixed is set, the given options are layered over getCommandOptionMap; with isFixed
     * they are passed as is. The command itself carries a null option. refTaskFinalizeCallback
     * must exist, so initFinalizeBack has to have run.
     */
    public void taskCommandToClip(Clip clip, OptionMap option, boolean isFixed, TemplateRunnableSingle<Boolean> finalizeCallback) {

        // get total options
        if (!isFixed) {
            OptionMap getOption = getCommandOptionMap();
            getOption.putAll(option);
            option = getOption;
        }

        // command task
        mTask.addCommand(getEditingCommand(null, Command.Mode.CLIP), clip, option);

        // A callback still pending from an earlier command is run with false and cleared, so it is
        // told it was superseded rather than left waiting.
        if (refTaskFinalizeCallback.get() != null) {
            refTaskFinalizeCallback.get().run(false);
            refTaskFinalizeCallback.set(null);
        }

        refTaskFinalizeCallback.set(finalizeCallback);

    }

    /**
     * Track commands always merge the options over getCommandOptionMap and leave any pending
     * finalize callback alone.
     */
    public void taskCommandToTrack(OptionMap option) {

        // get total options
        OptionMap getOption = getCommandOptionMap();
        getOption.putAll(option);
        option = getOption;

        // command task
        mTask.addCommand(getEditingCommand(null, Command.Mode.TRACK), option);

    }

    /**
     * Unlike the clip variant, this overwrites a pending callback without running it.
     */
    public void taskCommandToTrack(OptionMap option, TemplateRunnableSingle<Boolean> finalizeCallback) {

        // get total options
        OptionMap getOption = getCommandOptionMap();
        getOption.putAll(option);
        option = getOption;

        // command task
        mTask.addCommand(getEditingCommand(null, Command.Mode.TRACK), option);

        refTaskFinalizeCallback.set(finalizeCallback);

    }

    // ------------------------------------------------------------------------------------------------ //
    // Edit Track
    // ------------------------------------------------------------------------------------------------ //

    public void changeEditingTrack(MultiTrack multiTrack) {
        // By default the new track is loaded into the player without waiting.
        changeEditingTrack(multiTrack, true, false);
    }

    public void changeEditingTrack(MultiTrack multiTrack, boolean doRefresh, boolean wait) {
        changeEditingTrack(multiTrack, doRefresh, wait, null);
    }

    /**
     * When doRefresh is false, the track is only stored and the completion is not run.
     */
    public void changeEditingTrack(MultiTrack multiTrack, boolean doRefresh, boolean wait, Runnable completion) {

        // command
        mEditingTrack = multiTrack;

        if (doRefresh) {
            refreshEditingTrack(wait, completion);
        }

    }

    // ------------------------------------------------------------------------------------------------ //
    // Refresh Track
    // ------------------------------------------------------------------------------------------------ //

    public void refreshEditingTrack(boolean wait) {
        refreshEditingTrackPerform(wait, null);
    }

    public void refreshEditingTrack(boolean wait, final Runnable completion) {
        refreshEditingTrackPerform(wait, completion);
    }

    /**
     * The completion runs after the player has taken the track and redrawn its frame. If there is
     * no player or track, it runs immediately.
     */
    public void refreshEditingTrackPerform(boolean wait, final Runnable completion) {

        if (mPlayer != null && mEditingTrack != null) {
            mPlayer.changeMultiTrack(mEditingTrack, wait, () -> {

                if (mPlayer != null) {
                    mPlayer.refreshFrame();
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

    }

    // ------------------------------------------------------------------------------------------------ //
    // Task Callback
    // ------------------------------------------------------------------------------------------------ //

    @Override
    public void onChangeTask(CommandTask task, int fromIndex, Command command, MultiTrack track, OptionMap option) {

        // The "refresh_track" option can skip reloading the player; it defaults to true. For
        // example, option {"refresh_track": false} stores the new track, and because
        // changeEditingTrack then skips the completion, neither onChangeTaskFinalize nor the
        // finalize callback runs.
        boolean doRefresh = true;
        if (option.containsKey("refresh_track")) {
            doRefresh = option.getBoolean("refresh_track");
        }

        changeEditingTrack(track, doRefresh, false, () -> {

            onChangeTaskFinalize(option);

            // The null check covers changes reported before initFinalizeBack has created the
            // holder.
            if (refTaskFinalizeCallback != null) {

                if (refTaskFinalizeCallback.get() != null) {
                    refTaskFinalizeCallback.get().run(true);
                    refTaskFinalizeCallback.set(null);
                }

            }

        });

    }

    /**
     * Subclass hook that runs after a task change has been loaded into the player.
     */
    public void onChangeTaskFinalize(OptionMap option) {

    }

    // ------------------------------------------------------------------------------------------------ //
    // Callback
    // ------------------------------------------------------------------------------------------------ //

    @Override
    public void onRenderSurfaceAvailable(GLContext context, EGLSurfaceWindow glSurfaceWindow, Surface surface, int width, int height) {

        // nothing

    }

    @Override
    public void onRenderSurfaceSizeChanged(GLContext context, EGLSurfaceWindow glSurfaceWindow, Surface surface, int width, int height) {

        // nothing

    }

    @Override
    public void onRenderSurfaceUpdated(GLContext context, EGLSurfaceWindow glSurfaceWindow, Surface surface, boolean wait) {

        // nothing

    }

    @Override
    public void onRenderSurfaceDestroyed(GLContext context, EGLSurfaceWindow glSurfaceWindow, Surface surface) {

        // nothing

    }

    @Override
    public void onChangingHeight(AppActivityLayout layout, int height, boolean wait) {

    }

    @Override
    public void onPlayerServiceEvent(AVPlayer player, AVPlayerState.Event event, OptionMap option) {


    }

    // ------------------------------------------------------------------------------------------------ //
    // Result Data
    // ------------------------------------------------------------------------------------------------ //

    private static class Result {

        /**
         * Fields shared by both result kinds.
         */
        public boolean animated = false;
        public Runnable completion = null;

    }

    /**
     * Result sent with an apply: the command, the result type, and the track or clip it targets.
     */
    public static class ApplyResult extends Result {

        public    enum Type {
            NORMAL,
            TOTAL,
        }

        public Command command = null;
        public Type type;
        public MultiTrack track = null;
        public Clip clip = null;
        public Time targetTime = null;
        public boolean reset = false;
        public boolean crop = false;

        /**
         * Delegates with crop set to false.
         */
        public static ApplyResult newResult(Command command,
                                            Type type,
                                            MultiTrack track,
                                            Clip clip,
                                            Time targetTime,
                                            boolean reset,
                                            Runnable completion) {
            return newResult(command, type, track, clip, targetTime, reset, false, completion);
        }

        /**
         * The reset argument is not copied into the result here.
         */
        public static ApplyResult newResult(Command command,
                                            Type type,
                                            MultiTrack track,
                                            Clip clip,
                                            Time targetTime,
                                            boolean reset,
                                            boolean crop,
                                            Runnable completion) {

            ApplyResult result = new ApplyResult();
            result.command = command;
            result.type = type;
            result.track = track;
            result.clip = clip;
            result.completion = completion;
            result.targetTime = targetTime;
            result.crop = crop;

            return result;

        }

        /**
         * Delegates with no target time.
         */
        public static ApplyResult newResult(Command command,
                                            Type type,
                                            MultiTrack track,
                                            Clip clip,
                                            boolean reset,
                                            Runnable completion) {

            return newResult(command, type, track, clip, null, reset, completion);

        }

    }

    /**
     * Result sent when leaving without applying, optionally with a time and clip to return to.
     */
    public static class BackResult extends Result {

        public Time targetTime = null;
        public boolean reset = false;
        public boolean crop = false;
        public Clip clip = null;

        public static BackResult newResult(Time targetTime,
                                           boolean reset,
                                           Runnable completion) {
            return newResult(targetTime, null, reset, false, completion);
        }

        /**
         * Fills every field except reset.
         */
        public static BackResult newResult(Time targetTime,
                                           Clip clip,
                                           boolean animated,
                                           boolean crop,
                                           Runnable completion) {

            BackResult result = new BackResult();
            result.animated = animated;
            result.completion = completion;
            result.targetTime = targetTime;
            result.crop = crop;
            result.clip = clip;

            return result;

        }

    }

    // ------------------------------------------------------------------------------------------------ //
    // Edit
    // ------------------------------------------------------------------------------------------------ //

    public void redo() {

        // Undo and redo only act when the task reports a step is available.
        Log.logInfo("Redo available:" + mTask.redoAvailable());

        if (mTask.redoAvailable()) {
            mTask.redo();
        }

    }

    public void undo() {

        Log.logInfo("Undo available:" + mTask.undoAvailable());

        if (mTask.undoAvailable()) {
            mTask.undo();
        }

    }


    /**
     * Listener that receives the apply and back results; destroy clears it.
     */
    public void setOnCommandListener(OnCommandListener listener) {
        mListener = listener;
    }
}
