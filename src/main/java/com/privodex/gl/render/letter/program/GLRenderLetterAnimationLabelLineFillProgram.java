/*
 * Concrete line-label program that draws the label as a textured quad. Its vertex shader
 * multiplies each position by affineMatrix, and its fragment shader takes RGB from the label
 * texture and sets alpha to opacity × strength, discarding the texture's own alpha.
 * renderLabelBuffer keeps a GLBuffer built from the label bitmap and rebuilds it when the label's
 * colour RGB string changes. render writes the rectangle into the vertex buffer, sets the uniforms
 * and draws a four-vertex triangle strip.
 */
package com.privodex.gl.render.letter.program;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterTextValueLabel;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.util.GLUtilFrame;

public class GLRenderLetterAnimationLabelLineFillProgram extends GLRenderLetterAnimationLabelLineBasicProgram {
	
	/**
	 * The input w is replaced by 1 before the matrix is applied, and the result's w is reset to 1,
	 * so no perspective divide takes effect.
	 */
	public static final String VERTEX =
			"attribute vec4 positionVertex;\n" +
			"attribute vec4 textureCoordinate;\n" +
			"\n" +
			"varying vec2 varTextureCoordinate;\n" +
			"\n" +
			"uniform mat4 affineMatrix;\n" +
			"\n" +
			"void main()\n" +
			"{\n" +
			"    highp vec4 targetVertex = vec4(positionVertex.xyz, 1.0);\n" +
			"\n" +
			"    varTextureCoordinate = textureCoordinate.xy;\n" +
			"    targetVertex = affineMatrix * targetVertex;\n" +
			"\n" +
			"    gl_Position = vec4(targetVertex.xyz, 1.0);\n" +
			"}\n";
	
	public static final String FRAGMENT =
			"varying highp vec2 varTextureCoordinate;\n" +
			"\n" +
			"uniform lowp int type;\n" +
			"uniform highp vec2 normalizingSize;\n" +
			"uniform sampler2D labelTexture;\n" +
			"\n" +
			"uniform highp float opacity;\n" +
			"uniform highp float strength;\n" +
			"\n" +
			"void main()\n" +
			"{\n" +
			"    mediump float inputOpacity = opacity * strength; \n" +
			"    mediump vec4 labelColor = texture2D(labelTexture, varTextureCoordinate);\n" +
			"\n" +
			"    gl_FragColor = vec4(labelColor.rgb, inputOpacity);\n" +
			"}\n";

	public GLRenderLetterAnimationLabelLineFillProgram(GLContext context) {
		super(context);
	}

	@Override
	protected String vertexText() {
		return VERTEX;
	}

	@Override
	protected String fragmentText() {
		return FRAGMENT;
	}
	
	// Render

	@Override
	public void render(AGRectF lineRectF, LetterTextValueLabel letterTextValueLabel, GLBuffer inputGLBuffer) {

		// Nothing is drawn until a label buffer exists, or when the rectangle has zero or negative
		// width or height.
		if (mLabelBuffer != null) {

			if (lineRectF.width() > 0 && lineRectF.height() > 0) {

				// common
				AGSizeF inputBufferSize = mLetterText.getRenderingSizePx();
				
				// Corners are written through the reference into the same buffer that
				// glVertexAttribPointer receives below.
				GLUtilFrame.renderVertices(mRefRenderingPositionVertices, lineRectF);
				
				// 유니폼 설정
				GLES20.glUniformMatrix4fv(mAffineMatrixUniformId, 1, false, mAffineMatrix, 0);

				// The texture unit chosen here and the sampler value 4 must match, or the shader
				// samples a different unit.
				GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mLabelBuffer.getTextureId());
				GLES20.glUniform1i(mLabelTextureUniformId, 4);

				// CAUTION: 스트렝스값은 항상 1
				GLES20.glUniform1i(mTypeUniformId, letterTextValueLabel.getType().asInt());
				GLES20.glUniform1f(mOpacityUniformId, letterTextValueLabel.getOpacity());
				// With strength fixed at 1, the output alpha equals the label opacity; for
				// example, opacity 0.6 gives alpha 0.6.
				GLES20.glUniform1f(mStrengthUniformId, 1);
				GLES20.glUniform1f(mThicknessUniformId, letterTextValueLabel.getThickness());
				// The value is the rendering aspect by 1; for example, 1920×1080 px gives (1.777…,
				// 1).
				GLES20.glUniform2f(mNormalizingSizeUniformId, inputBufferSize.width / inputBufferSize.height, 1);

				// VERTEX
				GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingPositionVertices);
				// Two floats per vertex with stride 0 means tightly packed x,y pairs, matching the
				// four corners drawn below.
				GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingTextureCoordinates);

				// RENDER
				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

				// Four vertices as a strip cover the rectangle with two triangles.
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

				GLES20.glDisable(GLES20.GL_BLEND);
			}
		}

	}

	@Override
	public void renderLabelBuffer() {

		// No text means no label, so the buffer is left as it is.
		if (mLetterText == null) {
			return;
		}

		LetterTextValueLabel letterTextValueLabel = mLetterText.getValue().getLabel();
		GLColorComponents glColorComponents = mLetterText.getValue().getLabel().getColor();

		// KEY
		String labelKey = null;

		if (glColorComponents != null) {
			// A null colour leaves the key null, and since the stored key then stays null, the
			// buffer is rebuilt on every call.
			labelKey = glColorComponents.getRgbString();
		}

		// For a non-line type the texture is released and the key cleared, so switching back to a
		// line type always rebuilds it.
		if (!letterTextValueLabel.getType().isLineDrawing()) {
			if (mLabelBuffer != null) {
				mLabelBuffer.release();
				mLabelBuffer = null;
			}

			mLabelKey = null;

			return;
		}
		else {
			// 문자열 라벨이 교체된 경우 또는 최소 색상 정보가 존재하고 변경된 경우
			if (mLetterText != null && (mLabelKey == null || !mLabelKey.equals(labelKey))) {

				// 이전 레이블 버퍼가 있다면 지움
				if (mLabelBuffer != null) {
					mLabelBuffer.release();
					mLabelBuffer = null;
				}

				// Without a label bitmap the buffer stays null while the key is still recorded, so
				// render draws nothing until the key changes.
				if (letterTextValueLabel.has()) {

					Bitmap labelBitmap = letterTextValueLabel.getBitmap();
					mLabelBuffer = new GLBuffer(labelBitmap, false);
				}

				mLabelKey = labelKey;
			}
		}

	}

}
