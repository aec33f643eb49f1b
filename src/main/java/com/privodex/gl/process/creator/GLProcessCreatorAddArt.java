/*
 * Gives no process: getProcess returns null for any options and context passed to it.
 */
package com.privodex.gl.process.creator;

import com.privodex.gl.GLContext;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;

public class GLProcessCreatorAddArt {

    public static GLProcess getProcess(OptionMap optionsConverted, OptionMap options, GLContext context) {
        return null;
    }

}
