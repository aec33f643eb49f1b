/*
 * Builds a transition process from one item's option map by reading the required "class" entry and
 * the optional "name" and "opacity" entries. A class name containing "Mask" gets a
 * GLFilterTransitionMask set up with the map's fill mode, transform mode and mask position. Any
 * other class name is looked up by reflection in the package of GLFilterTransitionBasic, built
 * with the GLContext, and given the map's "time-range" and the name. It returns null when the
 * class is not a GLFilterTransitionBasic subtype or when reflection fails.
 */
package com.privodex.gl.process.creator;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.transition.GLFilterTransitionBasic;
import com.privodex.gl.filter.transition.GLFilterTransitionMask;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLMaskPosition;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.TimeRange;

public class GLProcessCreatorAddTransition {
    static String TAG = "GLProcessCreatorAddTransition";
    
    /**
     * "class" must be present and a String, because className.contains is called on it with no
     * null check; a "name" value that is not a String throws ClassCastException.
     */
    public static GLProcess getProcess(OptionMap itemOptionMap, final OptionMap renderedOutputOptionMap, final GLContext context) {
        
        // Transition 클래스 네임을 얻는다.
        String className = (String)itemOptionMap.get("class");

        String name = null;
        if (itemOptionMap.get("name") != null) {
            name = (String)itemOptionMap.get("name");
        }

        float opacity = 1.0f;
        if (itemOptionMap.get("opacity") != null) {
            // "opacity" must be a String that Float.parseFloat accepts; a NumberFormatException
            // here is not caught because it is thrown before the try block.
            opacity = Float.parseFloat((String) itemOptionMap.get("opacity"));
        }
        
        Class clazz;
        GLFilterTransitionBasic transition = null;

        // Any class name containing "Mask" takes this branch, so the rest of the name plays no
        // part and "time-range" is not applied to mask transitions.
        if (className.contains("Mask")) {
            // These are direct casts of the map values, so an absent key gives a null setting
            // rather than an error.
            GLFillMode fillMode = (GLFillMode)itemOptionMap.get("fill-mode");
            GLTransformMode transformMode = (GLTransformMode)itemOptionMap.get("transform-mode");
            GLMaskPosition maskPosition = (GLMaskPosition)itemOptionMap.get("mask-position");

            GLFilterTransitionMask maskTransition = new GLFilterTransitionMask(context);
            maskTransition.setName(name);
            maskTransition.setMaskFillMode(fillMode);
            maskTransition.setTransformMode(transformMode);
            maskTransition.setMaskPosition(maskPosition);
            
            return maskTransition;
        }
        
        // Class names are resolved against this package, so "class" must be a simple name such as
        // "Foo", which becomes "<package of GLFilterTransitionBasic>.Foo".
        String packageName = GLFilterTransitionBasic.class.getPackage().getName();
        
        try {
            String fullName = packageName + "." + className;
            clazz = Class.forName(fullName);

            TimeRange timeRange = (TimeRange)itemOptionMap.get("time-range");
            
            // A class that is found but is not in the GLFilterTransitionBasic hierarchy skips this
            // block and ends in the final return of null.
            if (clazz != null && GLFilterTransitionBasic.class.isAssignableFrom(clazz)) {

                // getConstructor only finds a public constructor taking exactly a GLContext;
                // without one, NoSuchMethodException goes to the catch.
                transition = (GLFilterTransitionBasic)clazz.getConstructor(GLContext.class).newInstance(context);
                transition.setTimeRange(timeRange);
                transition.setName(name);
                
                return transition;
                
            }
        } catch (Exception e) {
            // Any reflection or setter failure is printed, and transition is returned, which is
            // still null unless the failure came after the constructor succeeded.
            e.printStackTrace();
            return transition;
        }

        // GLFilterTransitionBasic* 로 인식 못함.
        return null;

    }
}
