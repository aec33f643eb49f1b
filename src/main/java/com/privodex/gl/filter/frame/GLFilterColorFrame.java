/*
 * Fills the inside of the frame rectangle with one opaque color and samples the input texture
 * everywhere else, reusing the parent's frame geometry unchanged. It swaps in its own fragment
 * shader and looks up the extra color uniform after the parent has resolved its handles. On each
 * render it uploads the current color before the parent binds vertices and sizes.
 */
package com.privodex.gl.filter.frame;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.process.GLProcess;

public class GLFilterColorFrame extends GLFilterFrame implements GLInterface.ColorComponents {

    /**
     * Location of the color uniform, valid only after initProgramBack has run; GL ignores uniform
     * calls made at location -1.
     */
    protected int mColorUniformId;
	
	/**
	 * Tests the frame coordinate rather than the parent's frame-fill coordinate: where it lies
	 * within 0..1 on both axes the pixel is the solid color with alpha 1, otherwise the input is
	 * sampled at that same out-of-range frame coordinate.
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
                        + "uniform highp vec3 color;\n"
						+ "\n"
						+ "void main()\n"
						+ "{\n"
                        + "    if(varFrameTextureCoordinate.x >= 0.0 && varFrameTextureCoordinate.x <= 1.0 &&\n"
                        + "       varFrameTextureCoordinate.y >= 0.0 && varFrameTextureCoordinate.y <= 1.0) {\n"
                        + "        gl_FragColor = vec4(color, 1.0);\n"
                        + "    }\n"
                        + "    else {\n"
                        + "        gl_FragColor = texture2D(inputTexture, varFrameTextureCoordinate);\n"
                        + "    }\n"
						+ "}\n";

	public GLFilterColorFrame(GLContext context) {
		super(context);
	}

	@Override
	protected String fragmentText() {
		return GLFilterColorFrame.FRAGMENT;
	}

	@Override
	protected void initProgramBack() {
		// The parent resolves its handles first, and this lookup uses the same mProgramId.
		super.initProgramBack();
		
		// Shader handles
        mColorUniformId = GLES20.glGetUniformLocation(mProgramId, "color");
	}

	@Override
	public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {
		// Red, green and blue come from the shared color components; alpha is fixed at 1 in the
		// shader.
		GLES20.glUniform3f(mColorUniformId, mColorComponents.red, mColorComponents.green, mColorComponents.blue);
		super.renderAdditional(inputBuffer, outputBuffer, option);
	}

}
