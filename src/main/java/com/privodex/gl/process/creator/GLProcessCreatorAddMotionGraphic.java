/*
 * Gives no process: getProcess returns null whatever option maps and context it receives.
 */
package com.privodex.gl.process.creator;

import com.privodex.gl.GLContext;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;

public class GLProcessCreatorAddMotionGraphic {

    public static GLProcess getProcess(OptionMap optionsConverted, OptionMap options, GLContext context) {
        return null;
    }

}
