/*
 * Gives the filter a fixed output size: outputBufferSizeWithInputBufferSize returns outputSize
 * whenever it differs from the input size, and the input size otherwise.
 */
package com.pelratec.glio.process;

import com.privodex.ag.geometry.AGSize;

public class GLIOFilterFastResize extends GLIOFilter {
    
    AGSize outputSize = new AGSize(0, 0);

    public GLIOFilterFastResize() {
        super();
    }

    @Override
    public AGSize outputBufferSizeWithInputBufferSize(AGSize inputSize) {
        if (!outputSize.equals(inputSize)) {
            return outputSize;
        }
        return inputSize;
    }


}
