/*
 * Draws a filter pass whose shader gets two images: the incoming frame and the result of a
 * separate target process run on that same frame. processBufferOnContext first runs the target
 * process and holds its output in that output's pool. It then passes the output as the primary
 * buffer of a fresh option, draws one quad and releases the output again. The filter owns its
 * target process and destroys it along with itself.
 */
package com.privodex.gl.filter;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.process.GLProcess;

public class GLFilterTargetProcess extends GLFilter {

    protected GLProcess mTargetProcess;
    protected GLBuffer mTargetProcessOutputBuffer;

    protected GLFilterTargetProcess() {
    }

    public GLFilterTargetProcess(GLProcess targetProcess) {
        this(targetProcess, GLContext.defaultContext());
    }

    public GLFilterTargetProcess(GLProcess targetProcess, GLContext glContext) {
        initContext(glContext);
        setTargetProcess(targetProcess);
    }

    @Override
    public void destroy() {
        // The target process is destroyed before the base class releases its own resources, so a
        // process shared with another filter must not be given here.
        if(mTargetProcess != null) {
            mTargetProcess.destroy();
        }

        super.destroy();
    }

    public GLProcess getTargetProcess() {
        return mTargetProcess;
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer frameBuffer, GLProcess.Option option) {
        // With no target process nothing is drawn, and mRenderingBuffer is returned unchanged.
        if(mTargetProcess != null) {
            mTargetProcessOutputBuffer = mTargetProcess.processBuffer(frameBuffer, option);
            // The output is held from here until the draw call below has run, and is released
            // afterwards.
            mTargetProcessOutputBuffer.getUsingPool().holdObject(mTargetProcessOutputBuffer);

            prepareBuffer(frameBuffer, option);

            mRenderingBuffer.active();

            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glUseProgram(mProgramId);

            GLProcess.Option renderOption = GLProcess.Option.newOption();
            renderOption.setPrimaryBuffer(mTargetProcessOutputBuffer);

            // The incoming frame goes in as the input buffer, while the target output reaches the
            // pass only through renderOption.
            renderBasic(frameBuffer, mRenderingBuffer, renderOption);
            renderAdditional(frameBuffer, mRenderingBuffer, renderOption);

            // The four vertices are drawn as a triangle strip covering the whole quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            renderOption.setPrimaryBuffer(null);
            mTargetProcessOutputBuffer.getUsingPool().unholdObject(mTargetProcessOutputBuffer);
            mTargetProcessOutputBuffer = null;
        }

        return mRenderingBuffer;
    }

    public void setTargetProcess(GLProcess mainProcess) {
        this.mTargetProcess = mainProcess;
    }
}
