/*
 * Builds the GL process for an edit layer and decides whether an existing process can serve a
 * layer again. createProcess chooses the process kind by substring tests on the layer type, runs
 * in a fixed order, and then stamps the process with the layer type as its name and the layer's
 * data string in its data. similarProcess compares the process name with the layer type and the
 * process data string with the layer's data string, which lets callers reuse a process when both
 * match.
 */
package com.privodex.av.multitrack.gl;

import com.privodex.av.multitrack.layer.Layer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.color.GLFilterColor;
import com.privodex.gl.filter.color.GLFilterLight;
import com.privodex.gl.filter.color.GLFilterSharpen;
import com.privodex.gl.filter.color.GLFilterVignetting;
import com.privodex.gl.filter.frame.GLFilterGlassFrame;
import com.privodex.gl.filter.render.GLFilterRenderCanvas;
import com.privodex.gl.model.GLFrameMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.process.creator.GLProcessCreatorAddCanvas;
import com.privodex.lang.OptionMap;
import com.privodex.preset.filter.FilterPresetItem;

public class GLTrackProcessAddLayer {

    public static GLProcess createProcess(GLTrackProcess trackProcess, Layer layer) {

        GLProcess addProcess = null;
        OptionMap creatorParameters = new OptionMap();

        // The tests use contains and the first match wins, so the order matters. For example, a
        // type "filter-preset-color" takes the preset branch.
        if (layer.getType().contains("filter-preset")) {

            // The preset item is read from the layer's option map under "filter-preset-object" and
            // cast to FilterPresetItem.
            FilterPresetItem filterPresetItem = (FilterPresetItem) layer.getOptionMap().get("filter-preset-object");

            // Get filter from preset item.
            addProcess = filterPresetItem.getGLProcess(false, GLTransformMode.NONE, new OptionMap("smoothingFilterAlwaysForce", true), trackProcess.getGLContext());

        } else if (layer.getType().contains("color")) {

            // The color and light branches read five values by position as Double, so the layer
            // needs at least five values.
            addProcess = new GLFilterColor(trackProcess.getGLContext());
            ((GLFilterColor) addProcess).setHue(((Double) layer.getValues().get(0)).floatValue());
            ((GLFilterColor) addProcess).setSaturation(((Double) layer.getValues().get(1)).floatValue());
            ((GLFilterColor) addProcess).setVibrance(((Double) layer.getValues().get(2)).floatValue());
            ((GLFilterColor) addProcess).setTemperature(((Double) layer.getValues().get(3)).floatValue());
            ((GLFilterColor) addProcess).setTint(((Double) layer.getValues().get(4)).floatValue());

        } else if (layer.getType().contains("light")) {

            addProcess = new GLFilterLight(trackProcess.getGLContext());
            ((GLFilterLight) addProcess).setBrightness(((Double) layer.getValues().get(0)).floatValue());
            ((GLFilterLight) addProcess).setContrast(((Double) layer.getValues().get(1)).floatValue());
            ((GLFilterLight) addProcess).setFade(((Double) layer.getValues().get(2)).floatValue());
            ((GLFilterLight) addProcess).setHighlight(((Double) layer.getValues().get(3)).floatValue());
            ((GLFilterLight) addProcess).setShadow(((Double) layer.getValues().get(4)).floatValue());

        } else if (layer.getType().contains("sharpen")) {

            addProcess = new GLFilterSharpen(trackProcess.getGLContext());
            ((GLFilterSharpen) addProcess).setStrength(((Double) layer.getValues().get(0)).floatValue());

        } else if (layer.getType().contains("vignetting")) {

            addProcess = new GLFilterVignetting(trackProcess.getGLContext());
            ((GLFilterVignetting) addProcess).setStrength(((Double) layer.getValues().get(0)).floatValue());

        } else if (layer.getType().contains("glass")) {

            // Glass and canvas processes are built through the canvas creator, with the filter
            // class name and FILL frame mode.
            creatorParameters.put("class", GLFilterGlassFrame.class.getName());
            creatorParameters.put("frame_mode", GLFrameMode.FILL);
            addProcess = GLProcessCreatorAddCanvas.getProcess(creatorParameters, null, trackProcess.getGLContext());

        } else if (layer.getType().contains("canvas")) {

            creatorParameters.put("class", GLFilterRenderCanvas.class.getName());
            creatorParameters.put("frame_mode", GLFrameMode.FILL);
            addProcess = GLProcessCreatorAddCanvas.getProcess(creatorParameters, null, trackProcess.getGLContext());

        } else {

            // An unrecognized type falls back to a plain GLFilter.
            addProcess = new GLFilter(trackProcess.getGLContext());

        }

        // The existing data is copied into a new map and the layer's data string is added. The
        // name and data string set here are what similarProcess checks later.
        OptionMap processData = new OptionMap(addProcess.getData());
        processData.put("data_string", layer.getDataString());
        addProcess.setName(layer.getType());
        addProcess.setData(processData);

        return addProcess;
    }

    public static boolean similarProcess(GLTrackProcess trackProcess, GLProcess compareProcess, Layer layer) {
        // A null process or a null layer never counts as similar.
        return (compareProcess != null && layer != null && compareProcess.getName().equals(layer.getType()) && compareProcess.getDataString().equals(layer.getDataString()));
    }

}
