/*
 * Describes a capture filter as an ordered list of capture process descriptions and turns that
 * list into one GL process group for rendering. getGLProcess builds every process in full form
 * with isRenderCapture false. getSimpleGLProcess adds only processes whose isComplexProcess is
 * true, and builds each with isRenderCapture true. In both, image-filter processes that ask for it
 * get a texture transform derived from the current orientation. An empty list yields a group
 * marked skip instead of an empty chain.
 */
package com.privodex.lib.gl.capture.model;

import android.content.Context;

import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.process.JBGLFilterImage;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;

import java.util.ArrayList;

public class JBGLCaptureFilter {

    public static String FILTER_NAME_KEY = "CAPTURE_FILTER_KEY";

    public JBGLCaptureTheme theme;
    public String name;

    public String imageName;
    public boolean premium;
    public boolean freeWithReview;

    public float defaultOpacity;
    public boolean resetOpacity;

    /**
     * Ordered steps of this filter; getProcesses returns this same list, so callers fill it in
     * place and the order here is the order added to the GL group.
     */
    private ArrayList<JBGLCaptureProcess> processes = new ArrayList<JBGLCaptureProcess>();

    public ArrayList<JBGLCaptureProcess> getProcesses() {
        return processes;
    }

    /**
     * An index past the end returns null instead of throwing, but a negative index still reaches
     * get and throws IndexOutOfBoundsException.
     */
    public JBGLCaptureProcess getProcessAtIndex(int index) {
        if (processes.size() > index) {
            return processes.get(index);
        } else {
            return null;
        }
    }

    public JBGLProcessGroup getGLProcess(Context context, JBOrientation currentOrientation, JBFlip currentFlip) {

        JBGLProcessGroup processGroup = new JBGLProcessGroup();

        if (this.processes.size() > 0) {

            for (JBGLCaptureProcess process : this.processes) {
                JBGLProcess glProcess = process.getGLProcess(false);
                processGroup.addProcess(glProcess);

                // Only JBGLFilterImage instances carry texture transform fields, so the cast is
                // guarded by this instance check.
                if (JBGLFilterImage.class.isInstance(glProcess)) {
                    JBGLFilterImage glImageProcess = (JBGLFilterImage) glProcess;

                    // Processes built as Texture or Light Leak set useTextureTransformMode, so
                    // their mode is recomputed on every build from currentOrientation with
                    // JBFlip.NONE and 90.
                    if (glImageProcess.useTextureTransformMode) {
                        glImageProcess.textureTransformMode = JBGLTransformMode.getTransformMode(currentOrientation,
                                JBFlip.NONE, 90);
                    }
                }
            }

        } else {
            // With no processes, the returned group is flagged skip so the renderer can bypass it.
            processGroup.skip = true;
        }

        return processGroup;
    }

    public JBGLProcessGroup getSimpleGLProcess(Context context, JBOrientation currentOrientation, JBFlip currentFlip) {

        JBGLProcessGroup processGroup = new JBGLProcessGroup();

        if (this.processes.size() > 0) {

            for (JBGLCaptureProcess process : this.processes) {

                // Unlike getGLProcess, this loop drops every process whose name is not one of the
                // complex names.
                if (process.isComplexProcess()) {
                    JBGLProcess glProcess = process.getGLProcess(true);
                    processGroup.addProcess(glProcess);

                    if (JBGLFilterImage.class.isInstance(glProcess)) {
                        JBGLFilterImage glImageProcess = (JBGLFilterImage) glProcess;

                        if (glImageProcess.useTextureTransformMode) {
                            glImageProcess.textureTransformMode = JBGLTransformMode.getTransformMode(currentOrientation,
                                    JBFlip.NONE, 90);
                        }
                    }
                }
            }

        } else {
            processGroup.skip = true;
        }

        return processGroup;
    }

}
