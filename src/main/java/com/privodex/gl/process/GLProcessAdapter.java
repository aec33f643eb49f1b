/*
 * Groups GLProcess steps under a GL context, a name and enabled and processing flags, and runs
 * them as a chain. processBuffer feeds each process the previous one's output and shares one
 * Option across the whole chain. The base getProcesses returns a new empty list on every call, so
 * in the base class the input buffer comes back unchanged.
 */
package com.privodex.gl.process;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GLProcessAdapter {

    public static String DEFAULT_NAME = "Adapter";
    public static boolean DEFAULT_ENABLED;
    private static final String TAG = GLProcessAdapter.class.getSimpleName();

    protected GLContext mGLContext;
    protected String mName;
    protected boolean mEnabled;
    protected boolean mProcessing;

    public GLProcessAdapter() {
        initGLContext(GLContext.defaultContext());
    }

    public GLProcessAdapter(GLContext glContext) {
        initGLContext(glContext);
    }

    protected void initGLContext(GLContext glContext) {
        mGLContext = glContext;

        // The static DEFAULT_NAME and DEFAULT_ENABLED are not read here; the name and enabled
        // state come from defaultName and defaultEnabled.
        mName = defaultName();
        mEnabled = defaultEnabled();
    }

    // <--- GLContext
    public GLContext getGLContext() {
        return mGLContext;
    }
    // GLContext --->

    // <--- ENABLE
    public String defaultName() {
        // The default name is the fully qualified class name.
        return this.getClass().getName();
    }

    public boolean defaultEnabled() {
        return true;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
    // ENABLE --->

    // <--- PROCESSING
    public void setProcessing(boolean processing) {
        mProcessing = processing;
    }
    public boolean isProcessing() {
        return mProcessing;
    }
    // PROCESSING --->

    // <--- OPTIONS
    public void setOptions(Map<String, Object> options) {
    }
    // OPTIONS --->

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    // <--- PROCESS
    public List<GLProcess> getProcesses() {
        return new ArrayList<>();
    }

    public boolean hasProcess() {
        return getProcesses().size() > 0;
    }

    public GLBuffer processBuffer(GLBuffer buffer, GLProcess.Option option) {
        GLBuffer processedBuffer = buffer;

        if (hasProcess()) {
            for (GLProcess process : getProcesses()) {
                // A process that returns null passes null on to the next one.
                processedBuffer = process.processBuffer(processedBuffer, option);
            }
        }

        return processedBuffer;
    }
    // PROCESS --->

    public void sendEvent(String dataString) {
    }
}
