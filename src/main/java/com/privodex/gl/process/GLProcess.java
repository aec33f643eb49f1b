/*
 * Holds the shared state and buffer life cycle for one GL processing step, with a nested Option
 * that carries per-call timing, data and target buffers. processBuffer moves to the GL context's
 * thread and calls the front, main and back hooks in that order. The front hook holds the input
 * buffer in its pool, the main hook returns the rendering buffer, and the back hook hands the
 * prepared buffer back to its pool and drops the hold. prepareBuffer picks the output buffer,
 * either the option's render buffer or one drawn from a pool at the size from getOutputSize, and
 * keeps a retained reference in mRenderingBuffer until the next call or destroy. The hooks are
 * public and non-final, and the base versions draw nothing.
 */
package com.privodex.gl.process;

import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.GLInterfaceObject;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class GLProcess extends GLInterfaceObject implements Cloneable {

    /**
     * Key under which setDataString stores its string in the data map.
     */
    public static final String DATA_STRING = "data_string";

    private static final String TAG = GLProcess.class.getSimpleName();

    /**
     * Per-call settings passed through processBuffer and prepareBuffer; the primary, secondary and
     * tertiary buffer accessors it uses are inherited from GLInterfaceObject.
     */
    public static class Option extends GLInterfaceObject {

        public OptionMap data;

        public Time time = Time.zero();
        public Time timeForPerformance = Time.zero();
        public Time timeForAnimation = Time.zero();
        public boolean waitUntilCompleted;

        public boolean destroy;

        /**
         * Retained while held: setRenderBuffer releases the previous reference before taking a new
         * one.
         */
        private GLBuffer mRenderBuffer;
        private GLBufferPool mRenderBufferPool;

        // <--- NEW OPTION
        public static Option newOption() {
            return new Option();
        }
        public static Option newOption(Time time) {
            Option option = new Option();
            option.time = time.clone();
            return option;
        }
        public static Option newOption(long millisecond) {
            Option option = new Option();
            option.time = new Time(millisecond, Time.Type.M_MILLI);
            return option;
        }
        public static Option newOption(Time time, TimeRange timeRange) {
            Option option = new Option();
            option.time = time.clone();
            // The animation time is the given time made relative to timeRange by getRelativeTime.
            option.timeForAnimation = timeRange.getRelativeTime(time);
            return option;
        }
        public static Option newOption(GLBufferPool bufferPool) {
            Option option = new Option();
            option.setRenderBufferPool(bufferPool);
            return option;
        }
        public static Option newOption(GLBuffer buffer) {
            Option option = new Option();
            option.setRenderBuffer(buffer);
            return option;
        }
        // NEW OPTION --->

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            // Clears the primary, secondary and tertiary buffers, and drops the render buffer
            // reference.
            releaseBuffers();
            setRenderBuffer(null);
        }

        public void releaseBuffers() {
            setPrimaryBuffer(null);
            setSecondaryBuffer(null);
            setTertiaryBuffer(null);
        }

        public GLBuffer getRenderBuffer() {
            return mRenderBuffer;
        }

        public void setRenderBuffer(GLBuffer renderBuffer) {
            // Release first, then retain the new buffer, so the option holds at most one reference
            // at a time; passing null only drops the current one.
            if (mRenderBuffer != null) {
                mRenderBuffer.release();
            }

            if (renderBuffer != null) {
                mRenderBuffer = renderBuffer.retain();
            } else {
                mRenderBuffer = null;
            }
        }

        public GLBufferPool getRenderBufferPool() {
            return mRenderBufferPool;
        }

        public void setRenderBufferPool(GLBufferPool renderBufferPool) {
            mRenderBufferPool = renderBufferPool;
        }

    }

    protected GLContext mGLContext;
    protected OptionMap mData;

    protected String mName;

    protected float mOpacity;
    protected boolean mSkip;

    protected AGSize mOutputSizeForced;

    protected GLBuffer mRenderingBuffer;
    protected GLBuffer mPreparedBuffer;

    // <---- INITIALIZE
    protected GLProcess() {
    }

    public GLProcess(GLContext glContext) {
        initContext(glContext);
    }

    public GLProcess(GLProcess process) {
        initProcess(process);
    }
    // INITIALIZE ---->

    @Override
    public GLProcess clone() {
        // The copy shares the context, copies the name, data and opacity, and starts with skip
        // off, an empty forced size and no buffers.
        return new GLProcess(this);
    }

    protected void initContext(GLContext glContext) {
        mGLContext = glContext;
        mData = new OptionMap();
        // Opacity starts fully opaque and the forced output size starts empty, so getOutputSize
        // follows the input buffer until setOutputSizeForced is called.
        mOpacity = 1.0f;
        mSkip = false;
        mOutputSizeForced = new AGSize();
    }

    protected void initProcess(GLProcess process) {
        initContext(process.mGLContext);
        mName = process.mName != null ? new String(process.mName) : null;
        mData = new OptionMap(process.mData);
        mOpacity = process.mOpacity;
        mSkip = false;
        mOutputSizeForced = new AGSize();
    }

    @Override
    public void destroy() {
        // Releases the reference taken in prepareBuffer before the base class teardown.
        if (mRenderingBuffer != null) {
            mRenderingBuffer.release();
        }

        mRenderingBuffer = null;
        super.destroy();
    }

    public void clear() {
    }

    public void finish() {
        // performFinish runs only off the main thread; on the main thread the call only logs an
        // error.
        if (!AppThread.isMainThread()) {
            performFinish();
        } else {
            Log.e(TAG, "WAIT ERROR: MAIN THREAD");
        }
    }

    public void performFinish() {
    }

    // <-- PROCESS
    public GLBuffer prepareBuffer(GLBuffer buffer, Option option) {
        // The reference from the previous call is released first, since each call retains at most
        // one buffer into mRenderingBuffer.
        if (mRenderingBuffer != null) {
            mRenderingBuffer.release();
        }

        AGSize size = getOutputSize(buffer, option);

        // An option render buffer takes priority over pooling; the second test also enters this
        // branch when both the render buffer and the input buffer are null, which leaves
        // mRenderingBuffer null.
        if (option != null && (option.getRenderBuffer() != null || option.getRenderBuffer() == buffer)) {

            if (option.getRenderBuffer() != null) {
                mRenderingBuffer = option.getRenderBuffer().retain();
            } else {
                mRenderingBuffer = null;
            }

        } else {
            // A prepared buffer whose size equals the target size is reused instead of drawing a
            // new one from a pool.
            boolean matched = mPreparedBuffer != null &&
                    mPreparedBuffer.getSize().equals(size);

            if (!matched) {

                if (option != null && option.getRenderBufferPool() != null) {
                    mPreparedBuffer = option.getRenderBufferPool().poolBuffer(size);
                    // The tag records the process class and the pool class.
                    mPreparedBuffer.setTag("process-" + getClass().getSimpleName() + "|pool-" + option.getRenderBufferPool().getClass().getSimpleName());
                } else {
                    mPreparedBuffer = GLBufferPool.defaultPool().poolBuffer(size);
                    mPreparedBuffer.setTag("process-" + getClass().getSimpleName() + "|pool-default");
                }
            }

            // Whether new or reused, the prepared buffer is retained again for mRenderingBuffer,
            // which destroy or the next prepareBuffer releases.
            mRenderingBuffer = mPreparedBuffer.retain();
        }

        return mRenderingBuffer;
    }

    public GLBuffer processBuffer(GLBuffer buffer, Option option) {
        // Carries the result out of the runnable, which may run on the GL thread rather than the
        // caller's.
        AtomicReference<GLBuffer> returningBuffer = new AtomicReference<>();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                processBufferOnContextFront(buffer, option);
                returningBuffer.set(processBufferOnContext(buffer, option));
                processBufferOnContextBack(buffer, option);
            }

        };

        // On the GL thread the context is bound and the hooks run inline; otherwise bindingSync
        // runs them, and the result is read after it returns.
        if (mGLContext.isGLThread()) {
            mGLContext.bind();
            runnable.run();

        } else {
            mGLContext.bindingSync(runnable);
        }

        return returningBuffer.get();
    }

    public void processBufferOnContextFront(GLBuffer buffer, Option option) {
        if (buffer != null) {
            // The input buffer is held in the pool it came from while processing runs, paired with
            // unholdObject in the back hook.
            buffer.getUsingPool().holdObject(buffer);
        }
    }

    public GLBuffer processBufferOnContext(GLBuffer buffer, Option option) {
        // Returns whatever prepareBuffer last stored, or null if it has not run; processBuffer
        // itself does not call prepareBuffer.
        return mRenderingBuffer;
    }

    public void processBufferOnContextBack(GLBuffer buffer, Option option) {
        if (mPreparedBuffer != null) {
            // The prepared buffer goes back to its pool with the default delay and the field is
            // cleared, so the next prepareBuffer finds no match and draws a fresh one.
            mPreparedBuffer.getUsingPool().pushObjectDelayDefault(mPreparedBuffer);
            mPreparedBuffer = null;
        }

        if (buffer != null) {
            buffer.getUsingPool().unholdObject(buffer);
        }
    }
    // PROCESS --->

    // <---- GETTERS
    public GLContext getGLContext() {
        return mGLContext;
    }

    public String getName() {
        // A null name reads as an empty string.
        return mName != null ? mName : "";
    }

    public float getOpacity() {
        return mOpacity;
    }

    public boolean isSkip() {
        return mSkip;
    }
    // GETTERS ---->

    // <---- SETTERS
    public void setName(String string) {
        mName = string;
    }

    public void setOpacity(float opacity) {
        mOpacity = opacity;
    }

    public void setSkip(boolean skip) {
        mSkip = skip;
    }
    // SETTERS ---->

    // <--- DATA
    public void setData(OptionMap param) {
        // Replaces the whole data map, including any data string set earlier, with a new OptionMap
        // built from param.
        mData = new OptionMap(param);
    }

    public void setDataObject(Object object) {
        // Only OptionMap and String are handled; any other object, or null, is ignored.
        if (object instanceof OptionMap) {
            setData((OptionMap) object);

        } else if (object instanceof String) {
            setDataString((String) object);
        }
    }

    public Map<String, Object> getData() {
        // Returns the stored map itself, not a new one, so changes made through it affect this
        // process.
        return mData;
    }
    // DATA --->

    // <--- DATA_STRING
    public void setDataString(String string) {
        // A process made with the protected constructor has no map yet, so one is created on first
        // use.
        if (mData == null) {
            mData = new OptionMap();
        }

        if (mData != null) {
            mData.put(DATA_STRING, string);
        }
    }

    public String getDataString() {
        if (mData != null && mData.containsKey(DATA_STRING)) {
            // The cast throws ClassCastException if something other than a String was put under
            // DATA_STRING through the map.
            return (String) mData.get(DATA_STRING);
        }

        return "";
    }
    // DATA_STRING --->

    // <-- APPLY
    public AGSize getOutputSize(GLBuffer buffer, Option option) {
        // A non-empty forced size wins and is returned as a clone; otherwise the input buffer's
        // size is used, and with no buffer the size is zero.
        if (mOutputSizeForced != null && !mOutputSizeForced.isEmpty()) {
            return mOutputSizeForced.clone();
        } else if (buffer != null) {
            return buffer.getSize();
        }

        return AGSize.zero();
    }

    public void setOutputSizeForced(AGSize outputSizeForced) {
        // Copies into the existing object, which initContext creates.
        mOutputSizeForced.set(outputSizeForced);
    }

    public AGSize getOutputSizeForced() {
        return mOutputSizeForced;
    }
    // APPLY -->

    // <-- GLInterface
    public GLBuffer getTargetPrimaryBuffer(Option option) {
        // A process that implements GLInterface.PrimaryBuffer and returns a non-null buffer takes
        // precedence over the option's buffer; otherwise the option's buffer is used, or null when
        // there is no option. The secondary, tertiary and quaternary lookups below follow the same
        // rule.
        GLBuffer bufferByProcess = null;
        if (this instanceof GLInterface.PrimaryBuffer) {
            bufferByProcess = ((GLInterface.PrimaryBuffer) this).getPrimaryBuffer();
        }

        return bufferByProcess != null ? bufferByProcess : (option != null ? option.getPrimaryBuffer() : null);
    }

    public GLBuffer getTargetSecondaryBuffer(Option option) {
        GLBuffer bufferByProcess = null;
        if (this instanceof GLInterface.SecondaryBuffer) {
            bufferByProcess = ((GLInterface.SecondaryBuffer) this).getSecondaryBuffer();
        }

        return bufferByProcess != null ? bufferByProcess : (option != null ? option.getSecondaryBuffer() : null);
    }

    public GLBuffer getTargetTertiaryBuffer(Option option) {
        GLBuffer bufferByProcess = null;
        if (this instanceof GLInterface.TertiaryBuffer) {
            bufferByProcess = ((GLInterface.TertiaryBuffer) this).getTertiaryBuffer();
        }

        return bufferByProcess != null ? bufferByProcess : (option != null ? option.getTertiaryBuffer() : null);
    }

    public GLBuffer getTargetQuaternaryBuffer(Option option) {
        GLBuffer bufferByProcess = null;
        if (this instanceof GLInterface.QuaternaryBuffer) {
            bufferByProcess = ((GLInterface.QuaternaryBuffer) this).getQuaternaryBuffer();
        }

        return bufferByProcess != null ? bufferByProcess : (option != null ? option.getQuaternaryBuffer() : null);
    }
    // GLInterface -->
}
