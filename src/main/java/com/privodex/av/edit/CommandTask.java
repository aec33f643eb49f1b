/*
 * Keeps an undo/redo history of MultiTrack snapshots in three parallel lists, holding each step's
 * track, the command that produced it and that command's options. All three lists stay the same
 * length and are indexed by mTargetIndex. Adding a command or a track first drops any steps after
 * the current index, then stores a new snapshot and advances the index. mTargetTrack is set to a
 * fresh clone of the snapshot at the index, and each refresh reports the current step to the
 * listener.
 */
package com.privodex.av.edit;

import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;

import java.util.ArrayList;
import java.util.List;

public class CommandTask {
    protected List<MultiTrack> mTaskTracks;
    protected List<Command> mTaskCommands;
    protected List<OptionMap> mTaskOptions;
    protected OnChangeTaskListener mListener;
    protected MultiTrack mTargetTrack;
    protected int mTargetIndex;

    /**
     * A non-null default track becomes step 0 with an empty Command and OptionMap; with null, the
     * lists stay empty and no target track is set.
     */
    public CommandTask(MultiTrack defaultTrack) {
        mTaskTracks = new ArrayList<>();
        mTaskCommands = new ArrayList<>();
        mTaskOptions = new ArrayList<>();

        if (defaultTrack != null) {
            mTaskTracks.add(defaultTrack.clone());
            mTaskCommands.add(new Command());
            mTaskOptions.add(new OptionMap());

            // Set Target Index to Current Task.
            mTargetIndex = 0;
            refreshTargetTrack();
        }
    }

    /**
     * Sets the "size" option of every TextAddon in DESIGN addon groups to the track's own size,
     * editing the track in place. The target is refreshed only if at least one text addon was
     * changed.
     */
    private void resizeTextAddon(MultiTrack multiTrack) {
        boolean isResized           = false;

        for (AddonTrackGroup addonTrackGroup : multiTrack.getSortedAddonTrackGroups()) {
            if(addonTrackGroup.getType() == AddonTrackGroup.Type.DESIGN) {
                for (Addon addon : addonTrackGroup.getAddons()) {
                    if(addon instanceof TextAddon) {
                        TextAddon textAddon = (TextAddon) addon;
                        textAddon.getLetterText().editOptionMap("size", multiTrack.getSize());
                        isResized           = true;
                    }
                }
            }
        }

        if(isResized) {
            refreshTargetTrack();
        }
    }

    /**
     * Drops redo steps, then applies the command to one clip, found by identifier in a clone of
     * the current target, and stores that clone as the next step; the command and the map are
     * stored by reference.
     */
    public void addCommand(Command command, long clipIdentifier, OptionMap optionMap) {
        // 현재 큐 이후 삭제.
        refreshTasks();

        // Command Current Target Track To Clone Track.
        MultiTrack newTrack         = mTargetTrack.clone();

        Clip targetClip = newTrack.getClip(clipIdentifier);
        command.commandTo(targetClip, optionMap);

        mTaskTracks.add(newTrack);
        mTaskCommands.add(command);
        mTaskOptions.add(optionMap);
        addTargetIndex();
    }

    public void addCommand(Command command, Clip clip, OptionMap optionMap) {
        addCommand(command, clip.getIdentifier(), optionMap);
    }

    public void addCommand(Command command, OptionMap optionMap) {
        // 현재 큐 이후 삭제.
        refreshTasks();

        // Command Current Target Track To Clone Track.
        MultiTrack newTrack         = mTargetTrack.clone();
        // Applies the command to the whole cloned track, which for a base Command means every
        // clip.
        command.commandTo(newTrack, optionMap);

        mTaskTracks.add(newTrack);
        mTaskCommands.add(command);
        mTaskOptions.add(optionMap);
        addTargetIndex();
    }

    /**
     * Moves to the step just appended and publishes it, cloning it again as the new target.
     */
    protected void addTargetIndex() {
        ++mTargetIndex;
        refreshTargetTrack();
    }

    /**
     * Keeps tracks up to the old target and appends the new clone at the new index. Command and
     * option lists are trimmed to match and get an empty entry. mTargetTrack is refreshed
     * only if a text addon gets resized.
     */
    public void addTrack(MultiTrack newTrack) {
        refreshTasks();
        ++mTargetIndex;

        MultiTrack newTaskTrack = newTrack.clone();

        // Track & Command 재조정.
        List<MultiTrack> oldTrackList   = new ArrayList<>();
        // After refreshTasks the list holds exactly mTargetIndex entries, so every old step is
        // copied back before the new snapshot is appended: with index 2 before the call, steps 0
        // to 2 are kept and the new track becomes step 3.
        oldTrackList.addAll(mTaskTracks);

        mTaskTracks.clear();

        for (int i = 0; i < mTargetIndex; i++) {
            mTaskTracks.add(oldTrackList.get(i));
        }

        mTaskTracks.add(newTaskTrack);
        // The placeholder command and options keep the three lists the same length for the new
        // step.
        mTaskCommands.add(new Command());
        mTaskOptions.add(new OptionMap());

        // 새롭게 add 되는 Track 은,
        // 이전에 추가된 Task 들과 Size 가 다를 수 있다.
        // TextAddon 을 현재 Targer Track Size 와 동일하게 만들어 준다.
        resizeTextAddon(newTaskTrack);
    }

    public OptionMap getCurrentTaskOption() {
        // Returns null only when the index is negative.
        if (mTargetIndex >= 0) {
            return mTaskOptions.get(mTargetIndex);
        }
        return null;
    }

    public MultiTrack getTargetTrack() {
        return mTargetTrack;
    }

    public int getTaskIndex() {
        return mTargetIndex;
    }

    public int getTotalCount() {
        return mTaskTracks.size();
    }

    /**
     * Call only when redoAvailable() is true: the index is advanced without a bounds check, and
     * refreshTargetTrack skips the update when the index runs past the list.
     */
    public void redo() {
        // TargetIndex 1 추가.
        ++mTargetIndex;

        refreshTargetTrack();
    }

    public boolean redoAvailable() {
        int nextIndex       = getTaskIndex() + 1;
        return nextIndex < getTotalCount();
    }

    protected void refreshTargetTrack() {
        Log.logInfo("UndoRedo refreshTargetTrack mTargetIndex:" + mTargetIndex + " trackList:" + mTaskTracks.size());

        // 현재 Target Track 설정.
        if (mTaskTracks.size() > mTargetIndex) {
            // The stored snapshot is cloned so the target is a separate object from the stored
            // step; when the index is past the end, nothing is updated or reported.
            mTargetTrack = mTaskTracks.get(mTargetIndex).clone();

            // The command and the option fall back to null if their lists are shorter than the
            // track list.
            Command targetCommand = mTaskCommands.size() > mTargetIndex ? mTaskCommands.get(mTargetIndex) : null;
            OptionMap targetOption = mTaskOptions.size() > mTargetIndex ? mTaskOptions.get(mTargetIndex) : null;

            if (mListener != null) {
                mListener.onChangeTask(this, mTargetIndex, targetCommand, mTargetTrack, targetOption);
            }
        }
    }

    protected void refreshTasks() {
        // TargetIndex 이후 Task 삭제.
        int tmpIndex            = mTargetIndex + 1;
        // Removes steps from the end until only indexes 0 to mTargetIndex remain: with five steps
        // and index 2, steps 4 and then 3 are removed.
        int taskTotalCount      = getTotalCount();

        while (tmpIndex < taskTotalCount) {
            taskTotalCount--;

            mTaskTracks.remove(taskTotalCount);
            mTaskCommands.remove(taskTotalCount);
            mTaskOptions.remove(taskTotalCount);

            taskTotalCount      = getTotalCount();
        }
    }

    /**
     * Deletes the step at the current index, which need not be the list's last one, then steps
     * back. Step 0 is never removed, and neither the target track nor the listener is refreshed.
     */
    public void removeLastCommand() {
        if (mTargetIndex > 0) {
            mTaskTracks.remove(mTargetIndex);
            mTaskCommands.remove(mTargetIndex);
            mTaskOptions.remove(mTargetIndex);
            --mTargetIndex;
        }
    }

    public void setOnChangeTaskListener(OnChangeTaskListener listener) {
        mListener = listener;
    }

    /**
     * Call only when undoAvailable() is true, which requires an index above 0.
     */
    public void undo() {
        --mTargetIndex;

        refreshTargetTrack();
    }

    public boolean undoAvailable() {
        return getTaskIndex() > 0;
    }

    public interface OnChangeTaskListener {
        void onChangeTask(CommandTask commandTask, int taskIndex, Command command, MultiTrack multiTrack, OptionMap optionMap);
    }
}
