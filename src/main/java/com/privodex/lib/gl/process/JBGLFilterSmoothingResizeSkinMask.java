/*
 * Blends a processed texture back over the original image only where the original pixel's hue and
 * brightness fall in a reddish skin-like band, with strength scaled by opacity. Before drawing,
 * setOriginalBuffer must supply the original frame. Its size decides the output size. When that
 * size differs from the input size, the shader switches from one plain texture read to a
 * four-fetch bicubic read of the input texture. Each draw, processAdditionalRenderOptionsBuffer
 * uploads the input size and that switch and binds the original texture to unit 3, using uniform
 * locations looked up on the GL thread after the program is built.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.others.geometry.JBSize;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class JBGLFilterSmoothingResizeSkinMask extends JBGLFilter {
	
	private final static String TAG = "ResizeSkinMask";
	
	/**
	 * Passes normalised coordinates through unchanged and also scales them by inputTextureSize
	 * into texel units for the bicubic path, with textureScale = 1/size to map back; e.g. size
	 * 360x640 and coordinate (0.5, 0.5) give (180, 320).
	 */
	public final static String SMOOTHING_SKIN_MASK_VERTEX_SHADER =
			" attribute vec4 position;\n" +
			" attribute vec4 inputTextureCoordinateIn;\n" +
			" \n" +
			" uniform vec2 inputTextureSize;\n" +
			" varying vec2 inputTextureCoordinate;\n" +
			" varying vec2 inputTextureCoordinateBicubic;\n" +
			" varying vec2 textureScale;\n" +
			" \n" +
			" void main()\n" +
			" {\n" +
			"     gl_Position = position;\n" +
			"     \n" +
			"     textureScale = 1.0 / inputTextureSize;\n" +
			"     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n" +
			"     inputTextureCoordinateBicubic = inputTextureCoordinateIn.xy * inputTextureSize;\n" +
			" }\n";
			
	/**
	 * A pixel keeps its original colour when its value is at most 0.2, when its hue lies strictly
	 * between 0.2 and 0.88, or when opacity is 0; any other pixel mixes from the original toward
	 * the input texture by opacity times hv2opacity. Example: value 0.25 gives a ramp of
	 * (0.25-0.2)/0.1 = 0.5, and hue 0.895 scales it by (0.895-0.88)/0.03 = 0.5, so the mix weight
	 * is 0.25 times opacity. cubic returns B-spline weights summing to 1, e.g. (1,4,1,0)/6 at x =
	 * 0; the resizable path folds the four taps per axis into two fetches at c plus weight ratios,
	 * blended by sx and sy.
	 */
	public final static String SMOOTHING_SKIN_MASK_FRAGMENT_SHADER =
			" varying highp vec2 inputTextureCoordinate;\n" +
			" varying highp vec2 inputTextureCoordinateBicubic;\n" +
			" varying highp vec2 textureScale;\n" +
			" \n" +
			" uniform sampler2D inputTexture;\n" +
			" uniform sampler2D originalTexture;\n" +
			" uniform highp float opacity;\n" +
			" uniform lowp int resizable;\n" +
			" \n" +
			" lowp vec2 rgb2hv(lowp vec3 c)\n" +
			" {\n" +
			"     lowp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
			"     highp vec4 p = mix(vec4(c.bg, K.wz), vec4(c.gb, K.xy), step(c.b, c.g));\n" +
			"     highp vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r));\n" +
			"     \n" +
			"     highp float d = q.x - min(q.w, q.y);\n" +
			"     highp float e = 1.0e-10;\n" +
			"     lowp vec2 hv = vec2(abs(q.z + (q.w - q.y) / (6.0 * d + e)), q.x);\n" +
			"     \n" +
			"     return hv;\n" +
			" }\n" +
			" \n" +
			" lowp float hv2opacity(lowp vec2 hv){\n" +
			"     if(hv.y < 0.2)\n" +
			"         return 0.0;\n" +
			"     else{\n" +
			"         lowp float op = 1.0;\n" +
			"         if(hv.y < 0.3)\n" +
			"             op = (hv.y - 0.2) / 0.1;\n" +
			"         \n" +
			"         if(hv.x >= 0.91 || hv.x <= 0.17)\n" +
			"             return op;\n" +
			"         else if(hv.x >= 0.88)\n" +
			"             return op * (hv.x - 0.88) / 0.03;\n" +
			"         else if(hv.x <= 0.2)\n" +
			"             return op * (0.2 - hv.x) / 0.03;\n" +
			"         else\n" +
			"             return 0.0;\n" +
			"     }\n" +
			" }\n" +
			" \n" +
			" lowp float rgb2opacity(lowp vec3 c){\n" +
			"     lowp float length = length(c);\n" +
			"     if(length < 0.2 || c.x < c.y || c.x < c.z)\n" +
			"         return 0.0;\n" +
			"     else {\n" +
			"         if(length < 0.3)\n" +
			"             return (0.3 - length) / 0.1;\n" +
			"         else\n" +
			"             return 1.0;\n" +
			"     }\n" +
			" }\n" +
			" \n" +
			" highp vec4 cubic(highp float x)\n" +
			" {\n" +
			"     highp float x2 = x * x;\n" +
			"     highp float x3 = x2 * x;\n" +
			"     highp vec4 w;\n" +
			"     w.x =        -x3 + 3.0 * x2 - 3.0 * x + 1.0;\n" +
			"     w.y =  3.0 *  x3 - 6.0 * x2           + 4.0;\n" +
			"     w.z = -3.0 *  x3 + 3.0 * x2 + 3.0 * x + 1.0;\n" +
			"     w.w =  x3;\n" +
			"     \n" +
			"     return w / 6.0;\n" +
			" }\n" +
			" \n" +
			" void main()\n" +
			" {\n" +
			"     lowp vec4 inputColor = texture2D(originalTexture, inputTextureCoordinate);\n" +
			"     lowp vec2 hv = rgb2hv(inputColor.rgb);\n" +
			"     \n" +
			"     if(hv.y <= 0.2 || (hv.x < 0.88 && hv.x > 0.2) || opacity == 0.0) {\n" +
			"         gl_FragColor = inputColor;\n" +
			"     }\n" +
			"     else {\n" +
			"         lowp float op = opacity * hv2opacity(hv);\n" +
			"         if(resizable != 0) {\n" +
			"             highp float fx = fract(inputTextureCoordinateBicubic.x);\n" +
			"             highp float fy = fract(inputTextureCoordinateBicubic.y);\n" +
			"             highp vec2 inputTextureCoord = vec2(inputTextureCoordinateBicubic.x - fx,\n" +
			"                                                 inputTextureCoordinateBicubic.y - fy);\n" +
			"             \n" +
			"             highp vec4 xcubic = cubic(fx);\n" +
			"             highp vec4 ycubic = cubic(fy);\n" +
			"             \n" +
			"             highp vec4 c = vec4(inputTextureCoord.x - 0.5,\n" +
			"                                 inputTextureCoord.x + 1.5,\n" +
			"                                 inputTextureCoord.y - 0.5,\n" +
			"                                 inputTextureCoord.y + 1.5);\n" +
			"             \n" +
			"             highp vec4 s = vec4(xcubic.x + xcubic.y,\n" +
			"                                 xcubic.z + xcubic.w,\n" +
			"                                 ycubic.x + ycubic.y,\n" +
			"                                 ycubic.z + ycubic.w);\n" +
			"             \n" +
			"             highp vec4 offset = c + vec4(xcubic.y,\n" +
			"                                          xcubic.w,\n" +
			"                                          ycubic.y,\n" +
			"                                          ycubic.w) / s;\n" +
			"             \n" +
			"             highp vec4 sample0 = texture2D(inputTexture, vec2(offset.x, offset.z) * textureScale);\n" +
			"             highp vec4 sample1 = texture2D(inputTexture, vec2(offset.y, offset.z) * textureScale);\n" +
			"             highp vec4 sample2 = texture2D(inputTexture, vec2(offset.x, offset.w) * textureScale);\n" +
			"             highp vec4 sample3 = texture2D(inputTexture, vec2(offset.y, offset.w) * textureScale);\n" +
			"             \n" +
			"             highp float sx = s.x / (s.x + s.y);\n" +
			"             highp float sy = s.z / (s.z + s.w);\n" +
			"             \n" +
			"             lowp vec4 targetColor = mix(mix(sample3, sample2, sx),\n" +
			"                                         mix(sample1, sample0, sx), sy);\n" +
			"             gl_FragColor = mix(inputColor, targetColor, op);\n" +
			"         }\n" +
			"         else {\n" +
			"             lowp vec4 targetColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
			"             gl_FragColor = mix(inputColor, targetColor, op);\n" +
			"         }\n" +
			"     }\n" +
			" }\n";
	
	protected int originalTextureUniform;
	protected int resizableUniform;
	protected int inputTextureSizeUniform;
	/**
	 * Source of the original frame, read through the originalTexture sampler; it must be set
	 * before outputBufferSizeWithInputBufferSize or a draw, since both dereference it.
	 */
	private JBGLImageFrameBuffer originalBuffer;
	/**
	 * Last value sent to the resizable uniform: 0 when input and output sizes match, 1 otherwise.
	 */
	private int resizable = 0;

	@Override
	protected String vertexShaderString() {
		return SMOOTHING_SKIN_MASK_VERTEX_SHADER;
    }

	@Override
	protected String fragmentShaderString() {
		return SMOOTHING_SKIN_MASK_FRAGMENT_SHADER;
	}
	
	@Override
	protected void initProgram() {
		super.initProgram();
		
		// Locations are queried asynchronously with the context bound around the calls, so the
		// three uniform fields keep their default 0 until this runnable has run on the GL thread.
		JBGLManager.getManager().runAsyncOnGLThread(new Runnable() {
			@Override
			public void run() {
				JBGLManager.getManager().bindContext();
				inputTextureSizeUniform = GLES20.glGetUniformLocation(programId, "inputTextureSize");
				originalTextureUniform = GLES20.glGetUniformLocation(programId, "originalTexture");
				resizableUniform = GLES20.glGetUniformLocation(programId, "resizable");
				JBGLManager.getManager().unbindContext();
			}
		});
	}
	
	@Override
	public JBSize<Integer> outputBufferSizeWithInputBufferSize(
			JBSize<Integer> bufferSize) {
		// A zero-sized original keeps the input size; otherwise the output takes the original's
		// size, e.g. input 360x640 with original 720x1280 gives 720x1280, which then makes
		// resizable 1 at draw time.
		return originalBuffer.size.equals(JBSize.getIntZeroSize()) ? bufferSize : originalBuffer.size;
	}
	
	@Override
	public void processAdditionalRenderOptionsBuffer(
			JBGLImageFrameBuffer inputBuffer, 
			JBGLImageFrameBuffer outputBuffer,
			FloatBuffer cubeBuffer) {
		GLES20.glUniform2f(inputTextureSizeUniform, inputBuffer.size.width, inputBuffer.size.height);
		// Sizes are compared before each draw, so the bicubic branch runs only when input and
		// output sizes differ.
		resizable = inputBuffer.size.equals(outputBuffer.size) ? 0 : 1;
		GLES20.glUniform1i(resizableUniform, resizable);
		
		// The binding query reads the unit just made active, so the rebind is skipped when unit 3
		// already holds the original texture; unit 3 stays active after this method returns.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
		IntBuffer intBuffer = IntBuffer.allocate(1);
		GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, intBuffer);
		if(intBuffer.get() != originalBuffer.getTextureId())		
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, originalBuffer.getTextureId());
		GLES20.glUniform1i(originalTextureUniform, 3);
		
	}
	
	public JBGLImageFrameBuffer getOriginalBuffer() {
		return originalBuffer;
	}

	public void setOriginalBuffer(JBGLImageFrameBuffer originalBuffer) {
		this.originalBuffer = originalBuffer;
	}
	
}
