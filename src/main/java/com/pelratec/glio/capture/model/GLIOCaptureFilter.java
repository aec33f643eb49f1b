package com.pelratec.glio.capture.model;

import android.content.Context;

import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.aimg.engine.preset.edit.PresetFilter;
import com.pelratec.glio.model.GLIOTransformMode;
import com.pelratec.glio.process.GLIOFilterImage;
import com.pelratec.glio.process.GLIOProcess;
import com.pelratec.glio.process.GLIOProcessGroup;

import java.util.ArrayList;

public class GLIOCaptureFilter extends PresetFilter {

    public static String FILTER_NAME_KEY = "CAPTURE_FILTER_KEY";

    /**
     *
     * Process array for this filter.
     *
     */
    private ArrayList<GLIOCaptureProcess> processes = new ArrayList<>();

    /**
     *
     * Whether the opacity should be reset for this filter.
     *
     */
    public boolean resetOpacity = false;

    /**
     *
     * Filter's default opacity value.
     *
     */
    public float defaultOpacity = 0;


    /**
     *
     * Return rendering process group for GL, built from this filter's processes.
     *
     * @param context
     * @return
     */
    public GLIOProcessGroup getGLProcess(Context context, AGOrientation orientation, AGFlip flip) {
        GLIOProcessGroup process = new GLIOProcessGroup();

        // Generate current process.
        if (processes.size() > 0) {
            // Processes are added to the group in list order, one GL process per capture process.
            for (GLIOCaptureProcess captureProcess : processes) {
                GLIOProcess generatedProcess = captureProcess.getGLProcess();
                process.addProcess(generatedProcess);

                // Rotate texture. (where need to do this.)
                if (GLIOFilterImage.class.isInstance(generatedProcess)) {
                    GLIOFilterImage filterImage = (GLIOFilterImage)generatedProcess;
                    if (filterImage.useTextureTransformMode) {
                        // Only Texture and Light Leak processes set useTextureTransformMode in
                        // GLIOCaptureProcess; their texture gets a transform from the orientation
                        // with AGFlip.NONE and a fixed 90, whatever flip was passed in.
                        filterImage.textureTransformMode = GLIOTransformMode.getTransformMode(orientation, AGFlip.NONE, 90);
                    }
                }
            }
        } else {
            // An empty filter gives an empty group flagged skip.
            process.skip = true;
        }

        return process;
    }

    /**
     *
     * Return captureProcess at index, or null if out of range.
     *
     * @param index
     */
    public GLIOCaptureProcess getProcessAtIndex(int index) {
        // index must be non-negative; only indices at or past the end return null.
        if (processes.size() > index) {
            return processes.get(index);
        } else {
            return null;
        }
    }

    /**
     *
     * Return all captureProcesses.
     *
     * @return
     */
    public ArrayList<GLIOCaptureProcess> getProcesses() {
        // Returns the live list, so changes made by the caller alter this filter's processes.
        return processes;
    }

    /**
     *
     * Return simplified rendering process group for preview, leaving out complex processes.
     *
     * @param context
     * @param orientation
     * @param flip
     * @return
     */
    public GLIOProcessGroup getSimpleGLProcess(Context context, AGOrientation orientation, AGFlip flip) {
        GLIOProcessGroup process = new GLIOProcessGroup();

        // Generate current process.
        if (processes.size() > 0) {
            for (GLIOCaptureProcess captureProcess : processes) {
                // Complex processes are left out of the preview; if every process is complex the
                // group ends up empty but is not flagged skip.
                if (!captureProcess.isComplexProcess()) {
                    GLIOProcess generatedProcess = captureProcess.getSimpleGLProcess();
                    process.addProcess(generatedProcess);

                    // Rotate texture. (where need to do this.)
                    if (GLIOFilterImage.class.isInstance(generatedProcess)) {
                        GLIOFilterImage filterImage = (GLIOFilterImage)generatedProcess;
                        if (filterImage.useTextureTransformMode) {
                            filterImage.textureTransformMode = GLIOTransformMode.getTransformMode(orientation, AGFlip.NONE, 90);
                        }
                    }
                }
            }
        } else {
            process.skip = true;
        }

        return process;
    }

}
