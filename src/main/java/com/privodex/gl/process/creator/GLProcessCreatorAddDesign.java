/*
 * Creates a letter-text filter, named from the options, when the class value contains
 * GLFilterLetterText; any other class gives null.
 */
package com.privodex.gl.process.creator;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.text.GLFilterLetterText;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;

public class GLProcessCreatorAddDesign {

    public static GLProcess getProcess(OptionMap optionsConverted, OptionMap options, GLContext context) {

        // Only the name is taken from the options.
        if (optionsConverted.getString("class").contains("GLFilterLetterText")) {

            GLFilterLetterText filterLetterText = new GLFilterLetterText(context);
            filterLetterText.setName(optionsConverted.getString("name", null));

            return filterLetterText;
        }

        return null;
    }

}
