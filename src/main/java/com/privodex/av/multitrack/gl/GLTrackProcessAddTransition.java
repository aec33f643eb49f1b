/*
 * Turns transition descriptions into GL objects that share the GL context of a GLTrackProcess. The
 * three filter factories map a transition's class-name string to a GLFilterTransitionBasic
 * subclass, then copy the transition's time range and name onto the new filter.
 * createProcessWithTransition builds one GLProcess, or a GLProcessGroup for a ComplexTransition,
 * from the transition's process info. Every created object takes the transition's name, and
 * similarProcess compares by that name, which is how an existing filter or process is matched back
 * to its transition.
 */
package com.privodex.av.multitrack.gl;

import com.privodex.av.multitrack.transition.AssetTransition;
import com.privodex.av.multitrack.transition.ComplexTransition;
import com.privodex.av.multitrack.transition.ProcessTransition;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.gl.filter.transition.GLFilterTransitionBasic;
import com.privodex.gl.filter.transition.GLFilterTransitionBlur;
import com.privodex.gl.filter.transition.GLFilterTransitionDissolve;
import com.privodex.gl.filter.transition.GLFilterTransitionFadeBlack;
import com.privodex.gl.filter.transition.GLFilterTransitionFadeWhite;
import com.privodex.gl.filter.transition.GLFilterTransitionHSplit;
import com.privodex.gl.filter.transition.GLFilterTransitionMask;
import com.privodex.gl.filter.transition.GLFilterTransitionPush;
import com.privodex.gl.filter.transition.GLFilterTransitionSlide;
import com.privodex.gl.filter.transition.GLFilterTransitionUncover;
import com.privodex.gl.filter.transition.GLFilterTransitionVSplit;
import com.privodex.gl.filter.transition.GLFilterTransitionWipe;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.process.GLProcessGroup;
import com.privodex.gl.process.creator.GLProcessCreator;

import java.util.List;

public class GLTrackProcessAddTransition {

    /**
     * Returns a new filter for a ProcessTransition, or null when the class name is null, empty or
     * not one of the twelve names checked below. Matching is exact and case-sensitive, so
     * "glfiltertransitionblur" yields null.
     */
    public static GLFilterTransitionBasic createFilterTransitionBasic(GLTrackProcess gtp, ProcessTransition processTransition) {

        GLFilterTransitionBasic filterTransition = null;

        String className = processTransition.getClassName();

        if (className != null && !className.isEmpty()) {

            if (className.equals("GLFilterTransitionBasic")) {
                filterTransition = new GLFilterTransitionBasic(gtp.getGLContext());
            }
            else if (className.equals("GLFilterTransitionBlur")) {
                filterTransition = new GLFilterTransitionBlur(gtp.getGLContext());
            }
            else if (className.equals("GLFilterTransitionDissolve")) {
                filterTransition = new GLFilterTransitionDissolve(gtp.getGLContext());
            }
            else if (className.equals("GLFilterTransitionFadeBlack")) {
                filterTransition = new GLFilterTransitionFadeBlack(gtp.getGLContext());
            }
            else if (className.equals("GLFilterTransitionFadeWhite")) {
                filterTransition = new GLFilterTransitionFadeWhite(gtp.getGLContext());
            }
            else if (className.equals("GLFilterTransitionHSplit")) {
                filterTransition = new GLFilterTransitionHSplit(gtp.getGLContext());
            }
            else if (className.equals("GLFilterTransitionPush")) {
                filterTransition = new GLFilterTransitionPush(gtp.getGLContext());
            }
            else if (className.equals("GLFilterTransitionSlide")) {
                filterTransition = new GLFilterTransitionSlide(gtp.getGLContext());
            }
            else if (className.equals("GLFilterTransitionUncover")) {
                filterTransition = new GLFilterTransitionUncover(gtp.getGLContext());
            }
            else if (className.equals("GLFilterTransitionVSplit")) {
                filterTransition = new GLFilterTransitionVSplit(gtp.getGLContext());
            }
            else if (className.equals("GLFilterTransitionWipe")) {
                filterTransition = new GLFilterTransitionWipe(gtp.getGLContext());
            }
            else if (className.equals("GLFilterTransitionMask")) {
                filterTransition = new GLFilterTransitionMask(gtp.getGLContext());
            }

            // Time range and name are copied only onto a filter that was created; the name set
            // here is what similarProcess compares later.
            if (filterTransition != null) {
                filterTransition.setTimeRange(processTransition.getTimeRange());
                filterTransition.setName(processTransition.getName());
            }
        }

        return filterTransition;
    }

    /**
     * Same pattern as createFilterTransitionBasic, but a ComplexTransition maps only to
     * GLFilterTransitionMask; any other class name returns null.
     */
    public static GLFilterTransitionBasic createFilterTransitionComplex(GLTrackProcess gtp, ComplexTransition complexTransition) {

        GLFilterTransitionBasic filterTransition = null;

        String className = complexTransition.getClassName();

        if (className != null && !className.isEmpty()) {
            if (className.equals("GLFilterTransitionMask")) {
                filterTransition = new GLFilterTransitionMask(gtp.getGLContext());
            }

            if (filterTransition != null) {
                filterTransition.setTimeRange(complexTransition.getTimeRange());
                filterTransition.setName(complexTransition.getName());
            }
        }

        return filterTransition;
    }

    /**
     * Mask-only factory for an AssetTransition: it returns a GLFilterTransitionMask carrying the
     * transition's time range and name when the class name is exactly "GLFilterTransitionMask",
     * and null otherwise.
     */
    public static GLFilterTransitionBasic createFilterTransitionMask(GLTrackProcess gtp, AssetTransition analyzedTransition) {

        GLFilterTransitionBasic filterTransition = null;

        String className = analyzedTransition.getClassName();

        if (className != null && !className.isEmpty()) {
            if (className.equals("GLFilterTransitionMask")) {
                filterTransition = new GLFilterTransitionMask(gtp.getGLContext());
            }

            if (filterTransition != null) {
                filterTransition.setTimeRange(analyzedTransition.getTimeRange());
                filterTransition.setName(analyzedTransition.getName());
            }
        }

        return filterTransition;
    }

    /**
     * Builds the transition's process through GLProcessCreator, passing null as the second
     * argument together with the track's GL context. It returns null only when a non-complex
     * transition's info yields no process.
     */
    public static GLProcess createProcessWithTransition(GLTrackProcess gtp, Transition transition) {

        GLProcess gp = null;

        if (transition instanceof ComplexTransition) {

            // A complex transition keeps its sub-process descriptions as a raw list under the
            // "process-list" key of its process info; the list goes to GLProcessCreator unchecked.
            List processInfoList = (List) ((ComplexTransition) transition).processInfo().get("process-list");

            // The sub-processes are wrapped in one group so the caller gets a single GLProcess
            // either way. The group is created unconditionally, so this branch never returns null.
            GLProcessGroup group = new GLProcessGroup(gtp.getGLContext());
            gp = group;
            group.setProcesses(GLProcessCreator.getProcesses(processInfoList, null, gtp.getGLContext()));
        }
        else {

            gp = GLProcessCreator.getProcess(transition.processInfo(), null, gtp.getGLContext());

            if (gp == null) {
                return null;
            }
        }

        // The transition's name becomes the process name, which is the key similarProcess matches
        // on.
        if (gp != null) {
            gp.setName(transition.getName());
        }

        return gp;
    }

    /**
     * Decides that a process belongs to a transition by equal names alone, not by class or time
     * range; it returns false when either argument is null.
     */
    public static boolean similarProcess(GLProcess filter, Transition transition) {

        if (filter != null && transition != null) {

            return filter.getName().equals(transition.getName());
        }

        return false;
    }

}
