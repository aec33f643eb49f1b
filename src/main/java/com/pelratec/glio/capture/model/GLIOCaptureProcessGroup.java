package com.pelratec.glio.capture.model;

import com.privodex.GlobalResource;
import com.pelratec.glio.process.GLIOProcess;
import com.pelratec.glio.process.GLIOProcessGroup;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Builds one GLIOProcessGroup from its child processes in insertion order.
 */
public class GLIOCaptureProcessGroup extends GLIOCaptureProcess {

    private ArrayList<GLIOCaptureProcess> processes = new ArrayList<>();

    /**
     *
     * Add one captureProcess to this process group.
     *
     * @param captureProcess
     */
    public void addProcess(GLIOCaptureProcess captureProcess) {
        this.processes.add(captureProcess);
    }

    /**
     *
     * Return generated GL process.
     *
     * @return GLIOProcess
     */
    public GLIOProcess getGLProcess() {
        return getGLProcess(false);
    }

    /**
     *
     * Return generated GL process. GLIO can use this simple process type under preview step.
     *
     * @param simple
     * @return GLIOProcess
     */
    public GLIOProcess getGLProcess(boolean simple) {

        GLIOProcessGroup processGroup = new GLIOProcessGroup();
        processGroup.name = GlobalResource.getString("general_opacity1");
        processGroup.keyName = GlobalResource.getString("general_opacity1", Locale.US);

        // The group, not each child, carries the opacity used when rendering.
        processGroup.useGroupOpacity = true;

        for (GLIOCaptureProcess captureProcess : processes) {
            // Preview builds skip complex children, the same rule GLIOCaptureFilter applies.
            if (simple && captureProcess.isComplexProcess()) { continue; }

            GLIOProcess process = captureProcess.getGLProcess(simple);
            if (process != null) {
                // Every child's opacity is overwritten with this group's opacity, replacing the
                // value from the child's own attributes.
                process.setOpacity(this.opacity);
                processGroup.addProcess(process);
                process.destroy();
            }
        }

        return processGroup;
    }

    /**
     *
     * Return generated simplified GL process.
     *
     * @return GLIOProcess
     */
    public GLIOProcess getSimpleGLProcess() {
        return getGLProcess(true);
    }

}
