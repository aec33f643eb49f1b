/*
 * Runs a list of child processes as one process, passing the buffer through each non-skip child in
 * order. Two parallel lists are kept in step: the children, and each child's base opacity, which
 * lets group opacity scale the children without compounding. Copying a group flattens nested
 * groups into cloned leaves. The transform-mode and square-fit setters reach every flattened leaf
 * that supports them. A group made with the context constructor gets its lists from initContext,
 * so they exist before any add or remove call.
 */
package com.privodex.gl.process;

import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLTransformMode;

import java.util.ArrayList;
import java.util.List;

public class GLProcessGroup extends GLProcess
        implements GLInterface.ResultTransformMode, GLInterface.TextureTransformMode, GLInterface.SquareFitEnabled {

    /**
     * Base opacity of the child at the same index in mProcesses, recorded before any group
     * scaling; every add, insert and remove changes both lists together so the indices stay
     * aligned.
     */
    protected List<Float> mProcessOpacities;

    protected List<GLProcess> mProcesses;

    /**
     * When true, each child's effective opacity is its base opacity times this group's opacity.
     */
    protected boolean mGroupOpacityEnabled;

    protected GLProcessGroup() {}

    public GLProcessGroup(GLContext context) {
        initContext(context);
    }

    public GLProcessGroup(GLProcessGroup group) {
        super(group);
        initProcessGroup(group);
    }

    /**
     * Records the child's current opacity as its base, then scales the child if group opacity is
     * on: a child at 0.5 added to a group at 0.8 is set to 0.4, while 0.5 is kept in
     * mProcessOpacities.
     */
    public void addProcess(GLProcess process) {

        mProcesses.add(process);

        mProcessOpacities.add(process.mOpacity);

        if (isGroupOpacityEnabled()) {
            process.setOpacity(process.mOpacity * mOpacity);
        }

    }

    public void addAllProcesses(List<GLProcess> processes) {

        for (GLProcess eachProcess : processes) {
            addProcess(eachProcess);
        }

    }

    /**
     * Both removals call List.remove(int), so the Float list loses the entry at that position
     * rather than a matching value. The new process then goes in at the same index. An index
     * outside the list throws.
     */
    public void replaceProcessIndex(int index, GLProcess insertProcess) {
        mProcesses.remove(index);
        mProcessOpacities.remove(index);
        insertProcess(insertProcess, index);
    }

    /**
     * Does nothing when the target is absent; otherwise replaces its first occurrence, found
     * through equals.
     */
    public void replaceTargetProcess(GLProcess targetProcess, GLProcess replaceProcess) {
        if (mProcesses.contains(targetProcess)) {
            replaceProcessIndex(mProcesses.indexOf(targetProcess), replaceProcess);
        }
    }

    /**
     * Works like addProcess but inserts at a position, and reads the base opacity through
     * getOpacity.
     */
    public void insertProcess(GLProcess process, int addIndex) {

        mProcesses.add(addIndex, process);

        mProcessOpacities.add(addIndex, process.getOpacity());

        if (isGroupOpacityEnabled()) {
            process.setOpacity(process.getOpacity() * mOpacity);
        }

    }

    /**
     * Removes only the first match, along with its stored base opacity; the child keeps its
     * current opacity.
     */
    public void removeProcess(GLProcess process) {
        if (this.mProcesses.contains(process)) {

            int index = this.mProcesses.indexOf(process);
            this.mProcesses.remove(index);
            this.mProcessOpacities.remove(index);

        }
    }

    public void clearProcesses() {
        // Iterates over a copy because removeProcess changes mProcesses during the loop.
        List<GLProcess> targetProcesses = new ArrayList<>(mProcesses);
        for (GLProcess eachProcess : targetProcesses) {
            removeProcess(eachProcess);
        }
    }

    public void replaceAllProcesses(List<GLProcess> processes) {
        clearProcesses();
        addAllProcesses(processes);
    }

    /**
     * Returns a copy, so edits to the result do not change the group.
     */
    public List<GLProcess> getProcesses() {
        return new ArrayList<>(mProcesses);
    }

    /**
     * Adopts the given list itself, so later changes the caller makes to that list show up in the
     * group. Base opacities are rebuilt from each child's current mOpacity.
     */
    public void setProcesses(List<GLProcess> processes) {
        this.mProcesses = processes;
        this.mProcessOpacities = new ArrayList<>();
        for (GLProcess eachProcess : processes) {
            this.mProcessOpacities.add(eachProcess.mOpacity);
        }
    }

    public int getProcessesCount() {
        return mProcesses.size();
    }

    /**
     * getSkipCount counts direct children only, so skips inside nested groups are not subtracted.
     */
    public int getProcessesCountIgnoringSkip() {
        return getProcessesCount() - getSkipCount();
    }

    public int getSkipCount() {

        int skipCount = 0;

        for (GLProcess eachProcess : mProcesses) {
            if (eachProcess instanceof GLProcessSkip) {
                skipCount++;
            }
        }

        return skipCount;
    }

    /**
     * Returns null for an index at or past the end; a negative index passes the check, reaches get
     * and throws.
     */
    public GLProcess getProcess(int index) {
        if (mProcesses.size() > index) {
            return mProcesses.get(index);
        } else {
            return null;
        }
    }

    /**
     * Flattens depth-first: each nested group is replaced by its own leaves, so the result holds
     * no groups, only leaf processes, skip entries included.
     */
    public List<GLProcess> getProcessList() {

        List<GLProcess> filters = new ArrayList<>();

        for (GLProcess eachProcess : mProcesses) {

            // 그룹의 경우에는 리스트를 추출한다.
            if (eachProcess instanceof GLProcessGroup) {
                for (GLProcess getGroupEach : ((GLProcessGroup) eachProcess).getProcessList()) {
                    filters.add(getGroupEach);
                }
            } else {
                filters.add(eachProcess);
            }

        }

        return filters;
    }

    @Override
    protected void initContext(GLContext context) {

        super.initContext(context);

        // Both lists start empty and must stay the same length.
        mProcessOpacities = new ArrayList<>();
        mProcesses = new ArrayList<>();

        mGroupOpacityEnabled = false;

    }

    protected void initProcessGroup(GLProcessGroup group) {

        // Clones the source's flattened leaves, so children of nested groups in the source become
        // direct children of this copy.
        for (GLProcess eachProcess : group.getProcessList()) {
            addProcess(eachProcess.clone());
        }

        // Overwrites the opacities recorded by addProcess with the source group's stored base
        // opacities for direct children; children of nested groups keep their current opacities.
        this.mProcessOpacities.clear();
        for (int i = 0; i < group.mProcesses.size(); i++) {
            GLProcess eachProcess = group.mProcesses.get(i);
            if (eachProcess instanceof GLProcessGroup) {
                for (GLProcess eachChild : ((GLProcessGroup) eachProcess).getProcessList()) {
                    this.mProcessOpacities.add(eachChild.mOpacity);
                }
            } else {
                this.mProcessOpacities.add(group.mProcessOpacities.get(i));
            }
        }
        mGroupOpacityEnabled = group.mGroupOpacityEnabled;

        // These fields are written directly rather than through the setters, so the cloned
        // children keep their own modes and square-fit settings.
        mTextureTransformMode = GLTransformMode.NONE;
        mResultTransformMode = GLTransformMode.NONE;

        mSquareFitEnabled = false;
    }

    @Override
    public void destroy() {

        // Destroys the direct children before the group itself; nested groups destroy their own
        // children through this same override.
        for (GLProcess eachProcess : mProcesses) {
            eachProcess.destroy();
        }

        super.destroy();
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer buffer, Option options) {

        // Works on a snapshot, so changes to mProcesses during processing do not affect this pass.
        List<GLProcess> targetProcesses = new ArrayList<>(mProcesses);

        if (targetProcesses.size() > 0) {

            // Each child's output buffer becomes the next child's input, and skip entries are
            // passed over; with no children the input buffer is returned unchanged.
            for (GLProcess eachProcess : targetProcesses) {
                if (!(eachProcess instanceof GLProcessSkip)) {
                    buffer = eachProcess.processBuffer(buffer, options);
                }
            }

        }

        return buffer;
    }

    public boolean isGroupOpacityEnabled() {
        return mGroupOpacityEnabled;
    }

    /**
     * Only changes the flag. Existing children are rescaled at the next setOpacity call, and later
     * adds are scaled as they arrive.
     */
    public void setGroupOpacityEnabled(boolean groupOpacityEnabled) {
        this.mGroupOpacityEnabled = groupOpacityEnabled;
    }

    @Override
    public void setOpacity(float opacity) {

        super.setOpacity(opacity);

        if (isGroupOpacityEnabled()) {

            // Recomputes from the stored base opacities rather than the current ones, so repeated
            // calls do not compound: a base of 0.5 with group 0.6 gives 0.3, and a later group
            // value of 1.0 gives 0.5 again.
            for (int i = 0; i < mProcesses.size(); i++) {
                mProcesses.get(i).setOpacity(mProcessOpacities.get(i) * mOpacity);
            }

        }
    }

    @Override
    public void setSquareFitEnabled(boolean squareFitEnabled) {

        // Goes over the flattened leaves, so children of nested groups are reached directly. The
        // value is then recorded on the group through super.
        for (GLProcess eachProcess : getProcessList()) {
            if (eachProcess instanceof GLInterface.SquareFitEnabled) {
                ((GLInterface.SquareFitEnabled)eachProcess).setSquareFitEnabled(squareFitEnabled);
            }
        }

        super.setSquareFitEnabled(squareFitEnabled);
    }

    @Override
    public void setTextureTransformMode(GLTransformMode textureTransformMode) {

        // Pushes the mode to every flattened leaf that implements the interface before recording
        // it on the group.
        for (GLProcess eachProcess : getProcessList()) {
            if (eachProcess instanceof GLInterface.TextureTransformMode) {
                ((GLInterface.TextureTransformMode)eachProcess).setTextureTransformMode(textureTransformMode);
            }
        }

        super.setTextureTransformMode(textureTransformMode);
    }

    @Override
    public void setResultTransformMode(GLTransformMode resultTransformMode) {

        // Same propagation as the texture mode: leaves first, then the group's own field through
        // super.
        for (GLProcess eachProcess : getProcessList()) {
            if (eachProcess instanceof GLInterface.ResultTransformMode) {
                ((GLInterface.ResultTransformMode)eachProcess).setResultTransformMode(resultTransformMode);
            }
        }

        super.setResultTransformMode(resultTransformMode);
    }

}
