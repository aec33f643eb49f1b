/*
 * Base GL program for drawing a label over letter text. The instance initializer looks up the
 * vertex attributes and prepares per-instance position and texture coordinate buffers, each also
 * held in an AtomicReference. initProgramBack looks up the uniform locations. setLetterText stores
 * the text and immediately calls the renderLabelBuffer hook so subclasses can rebuild their label
 * texture. Subclasses' processOptionMap reads mTransform3D, so setTransform3D must have been
 * called before a label of any type other than NONE is processed.
 */
package com.privodex.gl.render.letter.program;

import android.opengl.GLES20;

import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLSingleProgram;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.transform.Transform3D;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLRenderLetterAnimationLabelBasicProgram extends GLSingleProgram {
	
	protected int mInputVertexAttributeId;
	protected int mInputCoordinateAttributeId;
	
	protected FloatBuffer mRenderingPositionVertices;
	protected FloatBuffer mRenderingTextureCoordinates;
	/**
	 * Each reference starts out holding the same buffer as its plain field; subclasses write
	 * vertices through the reference and then hand the plain field to glVertexAttribPointer, so
	 * both must keep pointing at one buffer.
	 */
	protected AtomicReference<FloatBuffer> mRefRenderingPositionVertices;			// 렌더링하고자 하는 정점좌표
	protected AtomicReference<FloatBuffer> mRefRenderingTextureCoordinates;			// 렌더링하고자 하는 좌표
	
	protected LetterText mLetterText;
	protected Transform3D mTransform3D;
	
	protected int mLabelTextureUniformId;
	protected int mOpacityUniformId;
	protected int mStrengthUniformId;
	protected int mAffineMatrixUniformId;
	protected int mNormalizingSizeUniformId;
	protected int mTypeUniformId;
	protected int mRoundnessUniformId;
	protected int mThicknessUniformId;
	protected int mShadowStrengthUniformId;

	protected GLBuffer mLabelBuffer;
	/**
	 * Identifies what the current mLabelBuffer was built from; subclasses rebuild the buffer only
	 * when this differs from the label's current key.
	 */
	protected String mLabelKey;

	protected float[] mAffineMatrix;
	
	// Initialize
	
	{
		// An instance initializer runs after the superclass constructor returns, so mProgramId is
		// already set by GLSingleProgram; GL returns -1 for a name the linked program does not
		// use.
		mInputVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "positionVertex");
		mInputCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "textureCoordinate");
		
		// Rendering buffers start from the default position and texture coordinates and are later
		// rewritten in place per draw.
		mRenderingPositionVertices = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_POSITION_VERTICES);
		mRenderingTextureCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);
		
		mRefRenderingPositionVertices = new AtomicReference<FloatBuffer>(mRenderingPositionVertices);
		mRefRenderingTextureCoordinates = new AtomicReference<FloatBuffer>(mRenderingTextureCoordinates);
	}
	
	public GLRenderLetterAnimationLabelBasicProgram(GLContext context) {
		super(context);
	}

	@Override
	public void destroy() {
		super.destroy();

		mLetterText = null;
		// After destroy the references and buffers are null, so any later render call on this
		// instance would dereference null.
		mRefRenderingPositionVertices = null;
		mRefRenderingTextureCoordinates = null;

		if (mRenderingPositionVertices != null) {
			((Buffer) mRenderingPositionVertices).clear();
			mRenderingPositionVertices = null;
		}

		if (mRenderingTextureCoordinates != null) {
			((Buffer) mRenderingTextureCoordinates).clear();
			mRenderingTextureCoordinates = null;
		}
	}

	@Override
	public void initProgramBack() {

		// A uniform absent from a subclass's shader yields -1, and glUniform calls with -1 are
		// ignored by GL, so every subclass can share this lookup list.
		mLabelTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "labelTexture");
		mOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "opacity");
		mStrengthUniformId = GLES20.glGetUniformLocation(mProgramId, "strength");
		mAffineMatrixUniformId = GLES20.glGetUniformLocation(mProgramId, "affineMatrix");
		mNormalizingSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "normalizingSize");

		// Label
		mTypeUniformId = GLES20.glGetUniformLocation(mProgramId, "type");
		mRoundnessUniformId = GLES20.glGetUniformLocation(mProgramId, "roundness");
		mThicknessUniformId = GLES20.glGetUniformLocation(mProgramId, "thickness");
		mShadowStrengthUniformId = GLES20.glGetUniformLocation(mProgramId, "shadowStrength");
	}

	/**
	 * Hook for subclasses to create or release the label texture; it does nothing here.
	 */
	public void renderLabelBuffer() {
		// Override...
	}

	// Setter/Getter

	public void setLetterText(LetterText letterText) {
		// The text must be stored before the hook runs, because subclass hooks return early when
		// mLetterText is null.
		mLetterText = letterText;
		
		renderLabelBuffer();
	}

	public void setTransform3D(Transform3D transform3D) {
		// A new Transform3D is built from the argument and stored; processOptionMap later calls
		// getMatrix4f on it.
		mTransform3D = new Transform3D(transform3D);
	}
}
