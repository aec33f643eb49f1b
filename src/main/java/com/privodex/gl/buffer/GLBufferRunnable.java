package com.privodex.gl.buffer;

/**
 * Callbacks receiving one to four buffers, for steps that work on several buffers at once.
 */
public interface GLBufferRunnable {

    public interface Single {
        public void run(GLBuffer buffer);
    }

    public interface Double {
        public void run(GLBuffer buffer1, GLBuffer buffer2);
    }

    public interface Triple {
        public void run(GLBuffer buffer1, GLBuffer buffer2, GLBuffer buffer3);
    }

    public interface Quadruple {
        public void run(GLBuffer buffer1, GLBuffer buffer2, GLBuffer buffer3, GLBuffer buffer4);
    }

}
