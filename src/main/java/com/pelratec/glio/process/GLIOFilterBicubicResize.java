/*
 * Resamples an input texture to a chosen output size with bicubic B-spline filtering, using four
 * texture fetches per output pixel instead of sixteen. The vertex shader turns texture coordinates
 * into input texel units through the inputTextureSize uniform. The fragment shader then splits
 * each position into a whole texel and a fraction, weights the fraction and blends the four
 * fetches. initAttributes looks up the size uniform, outputBufferSizeWithInputBufferSize picks the
 * target size, and processAdditionalRenderOptionsBuffer sends the input's pixel size to the
 * shaders before each draw.
 */
package com.pelratec.glio.process;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSize;
import com.pelratec.glio.GLIOImageFrameBuffer;

import java.nio.FloatBuffer;

public class GLIOFilterBicubicResize extends GLIOFilter {

	/**
	 * Converts the coordinate into texel units so the fragment shader can split it with fract().
	 * Positions are measured from the centre of the first texel, so for a 640-wide input, u = 0.5
	 * becomes 319.5. textureScale maps texel positions back to the
	 * 0..1 range.
	 */
	public static final String BICUBIC_RESIZE_VERTEX_SHADER 	= " attribute vec4 position;\n"
																+ " attribute vec4 inputTextureCoordinateIn;\n"
																+ " \n"
																+ " uniform vec2 inputTextureSize;\n"
																+ " varying vec2 inputTextureCoordinate;\n"
																+ " varying vec2 inputTextureCoordinateBicubic;\n"
																+ " varying vec2 textureScale;\n"
																+ " \n"
																+ " void main()\n"
																+ " {\n"
																+ "     gl_Position = position;\n"
																+ "     \n"
																+ "     textureScale = 1.0 / inputTextureSize;\n"
																+ "     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n"
																+ "     inputTextureCoordinateBicubic = inputTextureCoordinateIn.xy * inputTextureSize - 0.5;\n"
																+ " }\n";
	
	/**
	 * cubic() returns the four uniform cubic B-spline weights for a fraction x, and they sum to 1;
	 * at x = 0 they are 1/6, 4/6, 1/6 and 0. Each pair of weights is folded into one fetch placed
	 * between two texel centres, and linear texture filtering splits that fetch between the two
	 * texels. For x = 0 the left fetch lands at i + 0.3 in texel units, which mixes texel i-1 and
	 * texel i by 0.2 and 0.8; multiplied by s.x = 5/6 this gives back 1/6 and 4/6. sx and sy
	 * weight the lower-coordinate pairs in the final mix.
	 */
	public static final String BICUBIC_RESIZE_FRAGMENT_SHADER 	= " varying highp vec2 inputTextureCoordinate;\n"
																+ " varying highp vec2 inputTextureCoordinateBicubic;\n"
																+ " varying highp vec2 textureScale;\n"
																+ " \n"
																+ " uniform sampler2D inputTexture;\n"
																+ " uniform highp float opacity;\n"
																+ " \n"
																+ " highp vec4 cubic(highp float x)\n"
																+ " {\n"
																+ "     highp float x2 = x * x;\n"
																+ "     highp float x3 = x2 * x;\n"
																+ "     highp vec4 w;\n"
																+ "     w.x =        -x3 + 3.0 * x2 - 3.0 * x + 1.0;\n"
																+ "     w.y =  3.0 *  x3 - 6.0 * x2           + 4.0;\n"
																+ "     w.z = -3.0 *  x3 + 3.0 * x2 + 3.0 * x + 1.0;\n"
																+ "     w.w =  x3;\n"
																+ "     \n"
																+ "     return w / 6.0;\n"
																+ " }\n"
																+ " \n"
																+ " void main()\n"
																+ " {\n"
																+ "     highp float fx = fract(inputTextureCoordinateBicubic.x);\n"
																+ "     highp float fy = fract(inputTextureCoordinateBicubic.y);\n"
																+ "     highp vec2 inputTextureCoord = vec2(inputTextureCoordinateBicubic.x - fx,\n"
																+ "                                         inputTextureCoordinateBicubic.y - fy);\n"
																+ "     \n"
																+ "     highp vec4 xcubic = cubic(fx);\n"
																+ "     highp vec4 ycubic = cubic(fy);\n"
																+ "     \n"
																+ "     highp vec4 c = vec4(inputTextureCoord.x - 0.5,\n"
																+ "                         inputTextureCoord.x + 1.5,\n"
																+ "                         inputTextureCoord.y - 0.5,\n"
																+ "                         inputTextureCoord.y + 1.5);\n"
																+ "     \n"
																+ "     highp vec4 s = vec4(xcubic.x + xcubic.y,\n"
																+ "                         xcubic.z + xcubic.w,\n"
																+ "                         ycubic.x + ycubic.y,\n"
																+ "                         ycubic.z + ycubic.w);\n"
																+ "     \n"
																+ "     highp vec4 offset = c + vec4(xcubic.y,\n"
																+ "                                  xcubic.w,\n"
																+ "                                  ycubic.y,\n"
																+ "                                  ycubic.w) / s;\n"
																+ "     \n"
																+ "     highp vec4 sample0 = texture2D(inputTexture, vec2(offset.x, offset.z) * textureScale);\n"
																+ "     highp vec4 sample1 = texture2D(inputTexture, vec2(offset.y, offset.z) * textureScale);\n"
																+ "     highp vec4 sample2 = texture2D(inputTexture, vec2(offset.x, offset.w) * textureScale);\n"
																+ "     highp vec4 sample3 = texture2D(inputTexture, vec2(offset.y, offset.w) * textureScale);\n"
																+ "     \n"
																+ "     highp float sx = s.x / (s.x + s.y);\n"
																+ "     highp float sy = s.z / (s.z + s.w);\n"
																+ "     \n"
																+ "     gl_FragColor = mix(mix(sample3, sample2, sx),\n"
																+ "                        mix(sample1, sample0, sx), sy);\n"
																+ " }\n";
	
	/**
	 * Location of inputTextureSize in the linked program; -1 means it has not been looked up yet.
	 */
	protected int inputTextureSizeUniform = -1;
	
	/**
	 * Requested output size; a zero width or height means the input size is kept. This same
	 * instance is returned to callers, so changing it later also changes what they hold.
	 */
	public AGSize outputSize = new AGSize();
	
	@Override
	protected void initAttributes() {
		// The lookup runs only while the field still holds -1, so later calls reuse the stored
		// location.
		if (inputTextureSizeUniform == -1) {
			inputTextureSizeUniform = GLES20.glGetUniformLocation(programId, "inputTextureSize");
		}
	}
	
	/**
	 * Replaces the base filter's vertex shader, because the bicubic fragment shader needs the
	 * texel-unit varyings computed here.
	 */
	@Override
	protected String vertexShaderString() {
		return BICUBIC_RESIZE_VERTEX_SHADER;
	}
	@Override
	protected String fragmentShaderString() {
		return BICUBIC_RESIZE_FRAGMENT_SHADER;
	}
	
	////////////////////////////////////////////////////////////////////
	///// Public method - Size control 
	////////////////////////////////////////////////////////////////////
	
	@Override
	public AGSize outputBufferSizeWithInputBufferSize(AGSize inputSize) {
		
		// outputSize 값이 0이면 (정해진 값이 없으면) inputSize 와 같은 크기로 지정
		if (outputSize.width == 0 || outputSize.height == 0) {
			// For example, an outputSize of 1280 x 0 returns inputSize itself, so the image passes
			// through at its own size.
			return inputSize;
		}
		
		return outputSize;
	}
	
	/**
	 * glUniform calls write to the program currently in use, so this must run after that program
	 * is bound for the draw.
	 */
	@Override
	public void processAdditionalRenderOptionsBuffer( GLIOImageFrameBuffer inputBuffer, GLIOImageFrameBuffer outputBuffer, FloatBuffer positionVerticesBuffer ) {
		
		// Opacity
		if (opacityUniform >= 0) {
			// Opacity is set to 1 whenever the program has that uniform.
			GLES20.glUniform1f(opacityUniform, 1f);
		}
				
		// Sends the input size in pixels, not the output size, because the vertex shader scales by
		// it to reach input texel units; a 640 x 480 input gives a textureScale of 1/640 by 1/480.
		GLES20.glUniform2f(inputTextureSizeUniform, inputBuffer.size.width, inputBuffer.size.height);
	}

}
