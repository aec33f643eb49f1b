/*
 * Holds the per-clip state of a track's GL processing: the clip's layer and add-on process lists,
 * plus its sizes, rotation, leading rectangle, glass-filter and operation parameters, and its time
 * range. Every field starts at a zero, empty or default value, and the two process lists are
 * created once, with their contents swapped by the change methods.
 */
package com.privodex.av.multitrack.gl;

import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.model.GLFrameMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.List;

public class GLTrackProcessClipItem {

    /**
     * Neither list is reassigned after construction, and the getters hand out these live
     * instances.
     */
    private List<GLProcess> mLayerProcesses;
    private List<GLProcess> mAddonProcesses;

    public GLTransformMode transformFilterTransformMode;

    public double degree;

    public AGSizeF originalSize;
    public AGSizeF leadingSize;
    public AGSizeF naturalSize;

    public AGSizeF standardNaturalSize;
    public AGSizeF standardLeadingSize;

    public AGRect leadingRect;

    public AGSizeF operationOutputSize;

    public List<Double> glassFilterValues;
    public OptionMap glassFilterOptionMap;
    public AGSizeF glassFilterOutputSize;
    public GLFrameMode glassFilterFrameMode;

    public List<Double> operationValues;
    public OptionMap operationOptionMap;

    public TimeRange timeRange;

    public GLTrackProcessClipItem() {

        mLayerProcesses = new ArrayList<>();
        mAddonProcesses = new ArrayList<>();

        transformFilterTransformMode = GLTransformMode.NONE;

        degree = 0f;

        originalSize = AGSizeF.zero();
        leadingSize = AGSizeF.zero();
        naturalSize = AGSizeF.zero();

        standardNaturalSize = AGSizeF.zero();
        standardLeadingSize = AGSizeF.zero();

        leadingRect = AGRect.zero();

        glassFilterValues = new ArrayList<>();
        glassFilterOptionMap = new OptionMap();
        glassFilterOutputSize = AGSizeF.zero();
        // Defaults: glass filter frame mode FILL, transform mode NONE.
        glassFilterFrameMode = GLFrameMode.FILL;

        operationValues = new ArrayList<>();
        operationOptionMap = new OptionMap();

        timeRange = TimeRange.zero();
    }

    /**
     * Replaces the contents in place rather than assigning a new list, so a list obtained earlier
     * from getAddonProcesses shows the new processes. A null argument makes addAll throw
     * NullPointerException after the clear, which leaves the list empty.
     */
    public void changeAddonProcesses(List<GLProcess> processes) {

        mAddonProcesses.clear();
        mAddonProcesses.addAll(processes);
    }

    /**
     * Same in-place replacement as changeAddonProcesses, applied to the layer list.
     */
    public void changeLayerProcesses(List<GLProcess> processes) {

        mLayerProcesses.clear();
        mLayerProcesses.addAll(processes);
    }

    public List<GLProcess> getAddonProcesses() {
        return mAddonProcesses;
    }

    public List<GLProcess> getLayerProcesses() {
        return mLayerProcesses;
    }

}
