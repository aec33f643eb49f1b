/*
 * Renders the input through a rectangular frame. The vertex shader derives texture coordinates for
 * the frame, its fill area, and the aspect-fit and aspect-fill placements from extra per-vertex
 * positions. The fragment shader then shows the input inside the frame fill area and the
 * aspect-filled input outside it. initContext allocates the buffers and sizes, and initProgramBack
 * resolves and enables the attributes. Each renderAdditional picks the effective input size,
 * rebuilds the vertices through refreshFramePositionVertices only when the input size, output size
 * or frame changed, then binds attributes and uniforms.
 */
package com.privodex.gl.filter.frame;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilFrame;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLFilterFrame extends GLFilter implements GLInterface.Frame {

    /**
     * Four x,y corner pairs (8 floats) of the frame quad; the matching ref starts on the same
     * buffer and is what GLUtilFrame is handed, while renderAdditional binds this field.
     */
    protected FloatBuffer mFramePositionVertices;
    protected AtomicReference<FloatBuffer> refFramePositionVertices;

    /**
     * Corners sent as frameFillPositionVertex, whose xy the shader uses directly as the fill
     * texture coordinate.
     */
    protected FloatBuffer mFrameFillPositionVertices;
    protected AtomicReference<FloatBuffer> refFrameFillPositionVertices;

    /**
     * Corners of the aspect-fit and aspect-fill rectangles, from which the shader derives the
     * matching texture coordinates.
     */
    protected FloatBuffer mAspectFitPositionVertices;
    protected AtomicReference<FloatBuffer> refAspectFitPositionVertices;
    protected FloatBuffer mAspectFillPositionVertices;
    protected AtomicReference<FloatBuffer> refAspectFillPositionVertices;

    /**
     * Sizes of the frame, aspect-fit and aspect-fill rectangles, uploaded as the uniforms that
     * divide position offsets in the vertex shader.
     */
    protected AGSizeF mRenderedFrameSize;
    protected AtomicReference<AGSizeF> refRenderedFrameSize;
    protected AGSizeF mRenderedFrameAspectFitSize;
    protected AtomicReference<AGSizeF> refRenderedFrameAspectFitSize;
    protected AGSizeF mRenderedFrameAspectFillSize;
    protected AtomicReference<AGSizeF> refRenderedFrameAspectFillSize;

    /**
     * Frame aspect with the longer side set to 1, recomputed by updateData on every render.
     */
    protected AGSizeF mRenderedFitMultiplier;

    /**
     * These and the attribute locations below are -1 when the linked program has no such active
     * variable, and every bind in this class checks for -1 first.
     */
    protected int mFrameSizeUniformId;
    protected int mAspectFitSizeUniformId;
    protected int mAspectFillSizeUniformId;
    protected int mFitMultiplierUniformId;

    protected int mRelativePositionVertexAttributeId;
    /**
     * Copy of the default texture coordinates, bound unchanged as relativePositionVertex.
     */
    protected FloatBuffer mRelativePositionVertices;

    protected int mFramePositionVertexAttributeId;
    protected int mFrameFillPositionVertexAttributeId;
    protected int mAspectFitPositionVertexAttributeId;
    protected int mAspectFillPositionVertexAttributeId;

    /**
     * A non-zero value overrides the input buffer's size when laying out the frame; zero means use
     * the buffer size.
     */
    protected AGSizeF mRenderedInputSizeForce;
    /**
     * Frame, output size and input size last used to build the vertices, compared on each render
     * to decide whether to rebuild; a zero frame stands for the whole unit area.
     */
    protected AGRectF mRenderedFrame;
    protected AGSizeF mRenderedOutputSize;
    protected AGSizeF mRenderedInputSize;
	
	/**
	 * convertToTextureCoordinate adds to the plain texture coordinate the offset from a target
	 * corner to the quad corner, divided by the target size. For example, standard corner (1,1)
	 * with coordinate (1,1), target corner (0.5,0.5) and size (0.5,0.5) gives 1 + 0.5/0.5 = 2,
	 * outside the 0..1 range. The frame-fill coordinate skips this and uses its attribute as is.
	 */
	public static final String VERTEX
						= "attribute vec4 positionVertex;\n"
						+ "\n"
                        + "attribute vec4 textureCoordinate;\n"
                        + "attribute vec4 relativePositionVertex;\n"
                        + "attribute vec4 framePositionVertex;\n"
                        + "attribute vec4 frameFillPositionVertex;\n"
                        + "attribute vec4 aspectFitPositionVertex;\n"
                        + "attribute vec4 aspectFillPositionVertex;\n"
                        + "\n"
                        + "varying vec2 varTextureCoordinate;\n"
                        + "varying vec2 varRelativeCoordinate;\n"
                        + "varying vec2 varFrameTextureCoordinate;\n"
                        + "varying vec2 varFrameFillTextureCoordinate;\n"
                        + "varying vec2 varAspectFitTextureCoordinate;\n"
                        + "varying vec2 varAspectFillTextureCoordinate;\n"
						+ "\n"
                        + "uniform highp vec2 frameSize;\n"
                        + "uniform highp vec2 aspectFitSize;\n"
                        + "uniform highp vec2 aspectFillSize;\n"
                        + "\n"
                        + "highp vec2 convertToTextureCoordinate(highp vec4 targetPosition, highp vec2 targetSize, \n"
                        + "                                      highp vec4 standardPosition, highp vec2 standardCoordinate)\n"
                        + "{\n"
                        + "    // 기본 좌표계 기준에서 얼마나 떨어져있는지 계산\n"
                        + "    highp vec2 offsetPosition = standardPosition.xy - targetPosition.xy;\n"
                        + "    \n"
                        + "    // TARGET 좌표계로 변경\n"
                        + "    return vec2(standardCoordinate.x + offsetPosition.x / targetSize.x,\n"
                        + "                standardCoordinate.y + offsetPosition.y / targetSize.y);\n"
                        + "}\n"
						+ "void main()\n"
						+ "{\n"
						+ "    gl_Position = positionVertex;\n"
                        + "\n"
                        + "    varTextureCoordinate = textureCoordinate.xy;\n"
                        + "    varRelativeCoordinate = relativePositionVertex.xy;\n"
                        + "\n"
                        + "    varFrameTextureCoordinate = convertToTextureCoordinate(framePositionVertex, frameSize, positionVertex, varTextureCoordinate);\n"
                        + "    varFrameFillTextureCoordinate = frameFillPositionVertex.xy;\n"
                        + "    varAspectFitTextureCoordinate = convertToTextureCoordinate(aspectFitPositionVertex, aspectFitSize, positionVertex, varTextureCoordinate);\n"
                        + "    varAspectFillTextureCoordinate = convertToTextureCoordinate(aspectFillPositionVertex, aspectFillSize, positionVertex, varTextureCoordinate);\n"
						+ "}\n";
	
	/**
	 * Where the frame-fill coordinate is within 0..1 on both axes the input is sampled there;
	 * every other pixel samples the input at its aspect-fill coordinate.
	 */
	public static final String FRAGMENT 
						= "varying highp vec2 varTextureCoordinate;\n"
						+ "varying highp vec2 varRelativeCoordinate;\n"
                        + "varying highp vec2 varFrameTextureCoordinate;\n"
                        + "varying highp vec2 varFrameFillTextureCoordinate;\n"
                        + "varying highp vec2 varAspectFitTextureCoordinate;\n"
                        + "varying highp vec2 varAspectFillTextureCoordinate;\n"
						+ "\n"
						+ "uniform sampler2D inputTexture;\n"
						+ "\n"
                        + "uniform highp float opacity;\n"
                        + "uniform highp vec2 fitMultiplier;\n"
						+ "\n"
						+ "void main()\n"
						+ "{\n"
                        + "    if(varFrameFillTextureCoordinate.x >= 0.0 && varFrameFillTextureCoordinate.x <= 1.0 &&\n"
                        + "       varFrameFillTextureCoordinate.y >= 0.0 && varFrameFillTextureCoordinate.y <= 1.0) {\n"
                        + "        gl_FragColor = texture2D(inputTexture, varFrameFillTextureCoordinate);\n"
                        + "    }\n"
                        + "    else {\n"
                        + "        gl_FragColor = texture2D(inputTexture, varAspectFillTextureCoordinate);\n"
                        + "    }\n"
						+ "}\n";

	protected GLFilterFrame() {
		super();
	}

	public GLFilterFrame(GLContext context) {
		this();
		initContext(context);
	}

	@Override
	protected String vertexText() {
		return GLFilterFrame.VERTEX;
	}

	@Override
	protected String fragmentText() {
		return GLFilterFrame.FRAGMENT;
	}

	@Override
	protected void initContext(GLContext context) {
        // Everything is allocated before super.initContext runs, so if the base setup calls
        // overridden methods such as initProgramBack, these fields already exist.
        mRenderedInputSizeForce = new AGSizeF();
		mRenderedFrame = new AGRectF();
        mRenderedOutputSize = new AGSizeF();
        mRenderedInputSize = new AGSizeF();

        mRelativePositionVertices = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);

        // 8 floats each, meaning four corners of two components, matching the size 2 passed to
        // glVertexAttribPointer.
        mFramePositionVertices = GLUtil.getNativeFloatBuffer(8);
        mFrameFillPositionVertices = GLUtil.getNativeFloatBuffer(8);
        mAspectFitPositionVertices = GLUtil.getNativeFloatBuffer(8);
        mAspectFillPositionVertices = GLUtil.getNativeFloatBuffer(8);

        mRenderedFrameSize = new AGSizeF();
        mRenderedFrameAspectFitSize = new AGSizeF();
        mRenderedFrameAspectFillSize = new AGSizeF();

        mRenderedFitMultiplier = new AGSizeF();

        // Each reference starts on the same object as its m field; GLUtilFrame is handed the
        // references, while renderAdditional reads the m fields.
        refFramePositionVertices = new AtomicReference<FloatBuffer>(mFramePositionVertices);
        refFrameFillPositionVertices = new AtomicReference<FloatBuffer>(mFrameFillPositionVertices);
        refAspectFitPositionVertices = new AtomicReference<FloatBuffer>(mAspectFitPositionVertices);
        refAspectFillPositionVertices = new AtomicReference<FloatBuffer>(mAspectFillPositionVertices);

        refRenderedFrameSize = new AtomicReference<AGSizeF>(mRenderedFrameSize);
        refRenderedFrameAspectFitSize = new AtomicReference<AGSizeF>(mRenderedFrameAspectFitSize);
        refRenderedFrameAspectFillSize = new AtomicReference<AGSizeF>(mRenderedFrameAspectFillSize);

		super.initContext(context);
	}

    @Override
    protected void initProgramBack() {
        // Runs after the base class's own setup, using the same mProgramId.
        super.initProgramBack();

        // Shader handles
        mRelativePositionVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "relativePositionVertex");
        mFramePositionVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "framePositionVertex");
        mFrameFillPositionVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "frameFillPositionVertex");
        mAspectFitPositionVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "aspectFitPositionVertex");
        mAspectFillPositionVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "aspectFillPositionVertex");

        mFrameSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "frameSize");
        mAspectFitSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "aspectFitSize");
        mAspectFillSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "aspectFillSize");
        mFitMultiplierUniformId = GLES20.glGetUniformLocation(mProgramId, "fitMultiplier");

        // Only attributes the program actually uses are enabled; passing -1 as an index would
        // raise a GL error.
        if (mRelativePositionVertexAttributeId != -1)
            GLES20.glEnableVertexAttribArray(mRelativePositionVertexAttributeId);
        if (mFramePositionVertexAttributeId != -1) 
		    GLES20.glEnableVertexAttribArray(mFramePositionVertexAttributeId);
        if (mFrameFillPositionVertexAttributeId != -1) 
		    GLES20.glEnableVertexAttribArray(mFrameFillPositionVertexAttributeId);
        if (mAspectFitPositionVertexAttributeId != -1) 
		    GLES20.glEnableVertexAttribArray(mAspectFitPositionVertexAttributeId);
        if (mAspectFillPositionVertexAttributeId != -1) 
		    GLES20.glEnableVertexAttribArray(mAspectFillPositionVertexAttributeId);
    }

    public void refreshFramePositionVertices() {
	    // Nothing to do before initContext has created the size objects.
	    if (mRenderedInputSize == null ||  mRenderedOutputSize == null)
	        return;

	    // Input or output size zero
	    if (mRenderedInputSize.isZero() || mRenderedOutputSize.isZero()) {
	        for (int i=0; i<4; i++) {
	            mFramePositionVertices.put(2*i, mRenderingPositionVertices.get(2*i));
	            mFramePositionVertices.put(2*i+1, mRenderingPositionVertices.get(2*i+1));
            }
        }
        // Normal
        else {
	        // Frame vertices
	        AGRectF renderedFrame = new AGRectF();
	        // A zero rectangle means no frame was set, so the whole unit area (0,0,1,1) is used.
	        if (!mRenderedFrame.equals(AGRectF.zero())) {
	            renderedFrame.set(mRenderedFrame);
            }
            else {
	            renderedFrame.set(0.0f, 0.0f, 1.0f, 1.0f);
            }

            // The frame corners and size come from the chosen rectangle; the fill buffer just
            // below is built from its left-top and right-bottom points, and its values reach the
            // fragment shader unchanged as texture coordinates.
            GLUtilFrame.renderVertices(refFramePositionVertices, renderedFrame);

            // Frame size
            GLUtilFrame.renderSize(refRenderedFrameSize, renderedFrame.size);

            // Frame fill vertices
            GLUtilFrame.renderVertices(refFrameFillPositionVertices, renderedFrame.leftTop(), renderedFrame.rightBottom());

            // Aspect fit frame
            AGRectF aspectFitFrame = GLUtilFrame.getAspectFitRatioFrame(mRenderedInputSize, mRenderedOutputSize);

            // Aspect fit vertices
            GLUtilFrame.renderVertices(refAspectFitPositionVertices, aspectFitFrame);
            // The aspect-fit rectangle, computed from the input and output sizes, supplies both
            // corners and the aspectFitSize divisor.
            GLUtilFrame.renderSize(refRenderedFrameAspectFitSize, aspectFitFrame.size);

            // Aspect fill frame
            AGRectF aspectFillFrame = GLUtilFrame.getAspectFillRatioFrame(mRenderedInputSize, mRenderedOutputSize);

            // Aspect fill position vertex
            GLUtilFrame.renderVertices(refAspectFillPositionVertices, aspectFillFrame);
            // The same is done for aspect fill, whose coordinate the fragment shader samples
            // everywhere outside the frame fill area.
            GLUtilFrame.renderSize(refRenderedFrameAspectFillSize, aspectFillFrame.size);
        }
    }
	
	@Override
	public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {

        // The snapshot is taken before mRenderedInputSize is changed in place; without it the
        // change test below could never detect a new input size.
        AGSizeF oldRenderedInputSize = new AGSizeF();
        oldRenderedInputSize.set(mRenderedInputSize);

        // Check rendered input size
        if (!mRenderedInputSizeForce.isZero()) {
            // A forced size wins whenever it is non-zero; for example, forced 1280x720 with a
            // 640x480 buffer lays the frame out for 1280x720.
            if (!mRenderedInputSize.equals(mRenderedInputSizeForce)) {
                mRenderedInputSize.set(mRenderedInputSizeForce);
            }
        }
        else {
            if (!mRenderedInputSize.equals(inputBuffer.getSizeFloat())) {
                mRenderedInputSize.set(inputBuffer.getSizeFloat());
            }
        }

        // Refresh vertices when input size, output size or frame changed
        if (!mRenderedInputSize.equals(oldRenderedInputSize)
                || !mRenderedOutputSize.equals(outputBuffer.getSizeFloat())
                || !mRenderedFrame.equals(mFrame)) {

            // Output size and frame are stored only when a rebuild happens, so they stay the
            // values the current vertices were built from.
            mRenderedOutputSize.set(outputBuffer.getSizeFloat());
            mRenderedFrame.set(mFrame);

            refreshFramePositionVertices();
        }

        // The fit multiplier is recomputed every render from the frame size last stored.
        updateData();

        // Update attribute values
        if (mRelativePositionVertexAttributeId != -1)
            GLES20.glVertexAttribPointer(mRelativePositionVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRelativePositionVertices);
        // Each buffer is read as 2 tightly packed floats per vertex (stride 0), straight from
        // client memory.
        if (mFramePositionVertexAttributeId != -1)
            GLES20.glVertexAttribPointer(mFramePositionVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mFramePositionVertices);
        if (mFrameFillPositionVertexAttributeId != -1)
            GLES20.glVertexAttribPointer(mFrameFillPositionVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mFrameFillPositionVertices);
        if (mAspectFitPositionVertexAttributeId != -1)
            GLES20.glVertexAttribPointer(mAspectFitPositionVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mAspectFitPositionVertices);
        if (mAspectFillPositionVertexAttributeId != -1)
            GLES20.glVertexAttribPointer(mAspectFillPositionVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mAspectFillPositionVertices);

        // Update uniform values
        if (mFrameSizeUniformId != -1)
            GLES20.glUniform2f(mFrameSizeUniformId, mRenderedFrameSize.width, mRenderedFrameSize.height);
        if (mAspectFitSizeUniformId != -1)
            GLES20.glUniform2f(mAspectFitSizeUniformId, mRenderedFrameAspectFitSize.width, mRenderedFrameAspectFitSize.height);
        if (mAspectFillSizeUniformId != -1)
            GLES20.glUniform2f(mAspectFillSizeUniformId, mRenderedFrameAspectFillSize.width, mRenderedFrameAspectFillSize.height);
        // fitMultiplier is sent only if the linked program keeps it as an active uniform;
        // otherwise its location is -1 and the call is skipped.
        if (mFitMultiplierUniformId != -1)
            GLES20.glUniform2f(mFitMultiplierUniformId, mRenderedFitMultiplier.width, mRenderedFitMultiplier.height);
	}

    @Override
    public void setFrame(AGRectF frame) {
        // refreshFramePositionVertices reads mRenderedFrame, which only renderAdditional copies
        // from mFrame, so this rebuild uses the frame and sizes from the last render.
        super.setFrame(frame);
        refreshFramePositionVertices();
    }

    public void setFrame(AGRectF frame, AGSize outputSize) {
        // Converts a pixel rectangle to output units: frame (100,50,200,100) on a 400x200 output
        // becomes (0.25,0.25,0.5,0.5).
        setFrame(new AGRectF(frame.origin.x / outputSize.width, frame.origin.y / outputSize.height,
                frame.size.width / outputSize.width, frame.size.height / outputSize.height));
    }

    public void updateData() {
        // The longer side becomes 1 and the shorter side its ratio: a 0.5 by 0.25 frame gives
        // width 1, height 0.5. Equal sides give (1,1), and a zero-sized frame takes the else
        // branch, where 0/0 makes the height NaN.
        if (mRenderedFrameSize.width < mRenderedFrameSize.height) {
            mRenderedFitMultiplier.height = 1.0f;
            mRenderedFitMultiplier.width = mRenderedFrameSize.width / mRenderedFrameSize.height;
        }
        else {
            mRenderedFitMultiplier.width = 1.0f;
            mRenderedFitMultiplier.height = mRenderedFrameSize.height / mRenderedFrameSize.width;
        }
    }
}
