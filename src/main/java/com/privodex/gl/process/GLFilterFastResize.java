/*
 * Reports outputSize, which starts at 0x0, as the output buffer size; when it equals the input
 * size, the input object itself is returned.
 */
package com.privodex.gl.process;

import com.privodex.geometry.Size;

public class GLFilterFastResize extends GLFilter {

    Size outputSize = new Size(0, 0);

    @Override
    public Size outputBufferSizeWithInputBufferSize(Size inputBufferSize) {
        if(!outputSize.equals(inputBufferSize))
            return outputSize;

        return inputBufferSize;
    }
}
