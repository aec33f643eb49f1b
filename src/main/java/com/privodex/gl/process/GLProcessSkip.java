/*
 * Marks a position in a process list that a group skips when processing and counts through
 * getSkipCount; it carries an optional tag string.
 */
package com.privodex.gl.process;

import com.privodex.gl.GLContext;

public class GLProcessSkip extends GLProcess {

    protected String mTagForSkip;

    protected GLProcessSkip() {}

    public GLProcessSkip(GLContext context) {
        initContext(context);
    }

    public String getTagForSkip() {
        return mTagForSkip;
    }

    public void setTagForSkip(String tagForSkip) {
        this.mTagForSkip = tagForSkip;
    }

}
