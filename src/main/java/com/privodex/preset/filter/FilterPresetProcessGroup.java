/*
 * Builds a composite step that holds child preset steps in insertion order and turns them into one
 * GLProcessGroup. Child GL processes are added in that same order. Complex children are skipped
 * when thumbnails are filtered natively, and children whose getGLProcess returns null are skipped
 * too. getIterator flattens nested groups into their leaf steps.
 */
package com.privodex.preset.filter;

import com.privodex.gl.GLContext;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.process.GLProcessGroup;
import com.privodex.lang.OptionMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterPresetProcessGroup extends FilterPresetProcess {

    /*
     *  Properties
     */

    protected List<FilterPresetProcess> mProcesses;


    /*
     *  Initializing
     */

    public FilterPresetProcessGroup() {
        mProcesses = new ArrayList<>();
    }


    /*
     * Process
     */

    public void addProcess(FilterPresetProcess process) {
        mProcesses.add(process);
    }


    /*
     *  GLProcess
     */

    @Override
    public GLProcess getGLProcess(boolean nativeThumbFiltering) {
        return getGLProcess(nativeThumbFiltering, new OptionMap(), GLContext.defaultContext());
    }

    @Override
    public GLProcess getGLProcess(boolean nativeThumbFiltering, OptionMap options, GLContext sharedContext) {

        // Process.
        GLProcessGroup groupProcess = new GLProcessGroup(sharedContext);
        // A GROUP-typed group is named "Opacity"; any other type is named by its own display
        // string.
        if (mType == FilterPresetProcess.Type.GROUP) {
            groupProcess.setName(FilterPresetProcess.Type.OPACITY.toString());
        } else {
            groupProcess.setName(mType.toString());
        }
        // Group opacity is enabled on every group built here.
        groupProcess.setGroupOpacityEnabled(true);

        // Adds.
        for (FilterPresetProcess process : mProcesses) {

            // Complex.
            if (nativeThumbFiltering && process.isComplex()) {
                continue;
            }

            GLProcess newProcess = process.getGLProcess(nativeThumbFiltering, options, sharedContext);
            if (newProcess != null) {
                groupProcess.addProcess(newProcess);
            }
        }

        return groupProcess;
    }


    /*
     *  Iterator
     */

    @Override
    public Iterator<FilterPresetProcess> getIterator() {

        // Walks depth-first, so nested groups contribute only their leaves and never appear
        // themselves.
        List<FilterPresetProcess> items = new ArrayList<>();
        for (FilterPresetProcess process : mProcesses) {
            if (process instanceof FilterPresetProcessGroup) {
                Iterator<FilterPresetProcess> iterator = ((FilterPresetProcessGroup) process).getIterator();
                while (iterator.hasNext()) {
                    items.add(iterator.next());
                }
            } else {
                items.add(process);
            }
        }

        return items.iterator();
    }


    /*
     *  Getter
     */

    public List<FilterPresetProcess> getProcesses() {
        // Returns the live list, so changes to it affect later getGLProcess and getIterator calls.
        return mProcesses;
    }


    /*
     *  Override : Object
     */

    @Override
    public String toString() {
        return "FilterPresetProcessGroup{" +
                "type='" + mType.toString() + '\'' +
                " processes=" + mProcesses +
                '}';
    }
}
