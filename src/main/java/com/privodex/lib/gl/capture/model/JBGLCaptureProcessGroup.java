/*
 * Acts as a composite capture process that builds its child steps into one GL process group using
 * group opacity. Each child is built with the same isRenderCapture flag. In render-capture mode,
 * children whose isComplexProcess is true are left out. Each built child's own opacity is replaced
 * by the group's opacity.
 */
package com.privodex.lib.gl.capture.model;

import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.others.JBResource;

import java.util.ArrayList;
import java.util.Locale;

public class JBGLCaptureProcessGroup extends JBGLCaptureProcess {

    /**
     * Child steps, kept apart from the inherited processData and filled only through addProcess in
     * the order they run.
     */
    private ArrayList<JBGLCaptureProcess> processes = new ArrayList<JBGLCaptureProcess>();


    public void addProcess(JBGLCaptureProcess process) {
        this.processes.add(process);
    }

    @Override
    public JBGLProcess getGLProcess() {
        return getGLProcess(false);
    }

    @Override
    public JBGLProcess getGLProcess(boolean isRenderCapture) {

        JBGLProcessGroup processGroup = new JBGLProcessGroup();

        processGroup.name = JBResource.getString("filter_opacity");
        processGroup.keyName = JBResource.getString("filter_opacity", Locale.US);
        processGroup.useGroupOpacity = true;

        for (JBGLCaptureProcess process : this.processes) {
            // Render-capture builds skip complex children, such as Smoothing, entirely.
            if (isRenderCapture && process.isComplexProcess()) {
                continue;
            }

            JBGLProcess childGLProcess = process.getGLProcess(isRenderCapture);

            if (childGLProcess != null) {
                // The group opacity overwrites whatever opacity the child was built with, so
                // children's own "opacity" attributes have no effect here.
                childGLProcess.setOpacity(this.opacity);
                processGroup.addProcess(childGLProcess);
            }
        }

        return processGroup;
    }

    @Override
    public JBGLProcess getSimpleGLProcess() {
        return getGLProcess(true);
    }


}
