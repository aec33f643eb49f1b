/*
 * Produces a smoothing step in one of three ways. It reuses a filter handed in through the
 * options, creates a new one when forcing is set, or otherwise leaves a GLProcessSkip placeholder
 * tagged with the step's name so that a group skips it.
 */
package com.privodex.gl.process.creator;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.smoothing.GLFilterSmoothing;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.process.GLProcessSkip;
import com.privodex.lang.OptionMap;

public class GLProcessCreatorAddSmoothing {

    public static GLProcess getProcess(OptionMap optionsConverted, OptionMap options,GLContext context) {

        // 명칭
        String name = optionsConverted.getString("name");
        double opacity = optionsConverted.getDouble("opacity", 1.0);

        // 무조건 적용해라.
        boolean smoothingFilterAlwaysForce = optionsConverted.getBoolean("smoothingFilterAlwaysForce");
        // 피부 보정 필터 객체
        if (optionsConverted.containsKey("smoothingFilter") &&
                optionsConverted.get("smoothingFilter") instanceof GLFilterSmoothing) {

            GLFilterSmoothing smoothingFilter = (GLFilterSmoothing) optionsConverted.get("smoothingFilter");

            // Context 가 다를 경우 필터를 사용하지 않는다.
            if (smoothingFilter.getGLContext() != context) {
                smoothingFilter = null;
            }

            // The reused filter is the same object taken from the map, so its opacity and name are
            // overwritten in place.
            if (smoothingFilter != null) {
                smoothingFilter.setOpacity((float) opacity);
                smoothingFilter.setName(name);
            }

            // When the supplied filter belongs to another context, this returns null rather than a
            // skip placeholder.
            return smoothingFilter;

        } else if (smoothingFilterAlwaysForce) {

            // 필터를 생성한다.
            GLFilterSmoothing smoothingFilter = new GLFilterSmoothing(context);
            smoothingFilter.setOpacity((float) opacity);
            smoothingFilter.setName(name);

            // 필터 강도
            if (options.containsKey("strength")) {
                // strength comes from the shared options map, as in the lookup creator.
                smoothingFilter.setStrength(options.getFloat("strength"));
            }

            // 데이터 객체
            if (optionsConverted.containsKey("data")) {
                smoothingFilter.setDataObject(optionsConverted.get("data"));
            }

            return smoothingFilter;
        }

        // Reached when no filter object is supplied and forcing is off; the tag and the name are
        // both set to the step's name, which may be null.
        GLProcessSkip processSkip = new GLProcessSkip(context);
        processSkip.setTagForSkip(name);
        processSkip.setName(name);

        return processSkip;
    }

}
