/*
 * Turns an option map into a process by choosing a specialised creator from substrings of the
 * map's category and class values. getProcesses applies this to each map in order, passing the
 * shared options and context along unchanged.
 */
package com.privodex.gl.process.creator;

import com.privodex.gl.GLContext;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;

import java.util.ArrayList;
import java.util.List;

public class GLProcessCreator {

    /**
     * Both category and class must be present, since contains is called on them. The checks run in
     * order and the first match wins: class GLFilterLookupOverlay with category Frame goes to the
     * color creator, not the canvas one. When nothing matches, the result is null.
     */
    public static GLProcess getProcess(OptionMap optionsConverted, OptionMap options, GLContext context) {

        String category = optionsConverted.getString("category");
        String className = optionsConverted.getString("class");
        String name = optionsConverted.getString("name");
        double opacity = optionsConverted.getDouble("opacity", 1.0);

        if (category.contains("Color") || className.contains("Lookup")) {
            return GLProcessCreatorAddColor.getProcess(optionsConverted, options, context);
        } else if (category.contains("Design")) {
            return GLProcessCreatorAddDesign.getProcess(optionsConverted, options, context);
        } else if (category.contains("Frame")) {
            return GLProcessCreatorAddCanvas.getProcess(optionsConverted, options, context);
        } else if (className.contains("Blend")) {
            return GLProcessCreatorAddBlend.getProcess(optionsConverted, options, context);
        } else if (className.contains("Smoothing")) {
            return GLProcessCreatorAddSmoothing.getProcess(optionsConverted, options, context);
        } else if (className.contains("Transition")) {
            return GLProcessCreatorAddTransition.getProcess(optionsConverted, options, context);
        } else if (className.contains("Art")) {
            return GLProcessCreatorAddArt.getProcess(optionsConverted, options, context);
        }

        return null;
    }

    /**
     * The result has one entry per map, in the same order; maps that match nothing add null.
     */
    public static List<GLProcess> getProcesses(List<OptionMap> optionsList, OptionMap options, GLContext context) {

        List<GLProcess> processes = new ArrayList<>();

        for (OptionMap each : optionsList) {
            processes.add(getProcess(each, options, context));
        }

        return processes;
    }

    public List<GLProcess> getProcesses(List<OptionMap> optionsList) {
        return null;
    }

}
