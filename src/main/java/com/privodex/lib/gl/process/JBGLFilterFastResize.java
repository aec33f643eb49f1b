/*
 * Resize filter that reports outputSize as the output size whenever it differs from the input
 * size; outputSize starts at 0 by 0 and can only be set from within the package.
 */
package com.privodex.lib.gl.process;

import com.privodex.lib.others.geometry.JBSize;

public class JBGLFilterFastResize extends JBGLFilter {

    JBSize<Integer> outputSize = new JBSize<>(0, 0);

    @Override
    public JBSize outputBufferSizeWithInputBufferSize(JBSize size) {

        if (!outputSize.equals(size)) {

            return outputSize;

        }

        return size;

    }
}
