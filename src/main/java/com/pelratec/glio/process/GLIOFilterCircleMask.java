/*
 * Draws an image that shows the original input inside a soft-edged circle and a second process's
 * result outside it. processWithInputOutputBuffer runs its work as a task on the GL thread. It
 * runs the base pass, hands the result to targetProcess and swaps the pair's buffers. It then
 * binds the swapped pair's input texture as targetTexture on unit 3, sets the circle uniforms and
 * draws, passing the original input buffer to the basic render options. initProgram queues the
 * lookup of the uniform locations used there, and destroy also releases the wrapped process.
 */
package com.pelratec.glio.process;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGPointF;
import com.pelratec.glio.GLIOImageFrameBuffer;
import com.pelratec.glio.GLIOImageFrameBufferInputOutput;
import com.pelratec.glio.GLIOManager;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLIOFilterCircleMask extends GLIOFilter {

	private static final String TAG = "GLFilterCircleMask";
	
	/**
	 * smoothstep gives 0 below circleRadius - circleInnerGradientSize and 1 above circleRadius +
	 * circleOuterGradientSize, so the centre keeps inputColor and the rim fades to targetColor;
	 * opacity then blends the masked result back over inputColor. textureRatio is height over
	 * width. For 1920 x 1080 it is 0.5625 and y offsets shrink; for 1080 x 1920 it is about 1.78
	 * and x offsets shrink. In both cases distances are measured against the longer side, so the
	 * circle stays round.
	 */
	public static final String CIRCLE_MASK_FRAGMENT_SHADER 	= " varying highp vec2 inputTextureCoordinate;\n"
																+ " \n"
																+ " uniform sampler2D inputTexture;\n"
																+ " uniform sampler2D targetTexture;\n"
																+ " \n"
																+ " uniform highp float opacity;\n"
																+ " uniform highp float textureRatio;\n"
																+ " uniform highp float circleInnerGradientSize;\n"
																+ " uniform highp float circleOuterGradientSize;\n"
																+ " \n"
																+ " uniform lowp float circleRadius;\n"
																+ " uniform lowp vec2 circleCenter;\n"
																+ " \n"
																+ " void main()\n"
																+ " {\n"
																+ "     lowp vec4 inputColor = texture2D(inputTexture, inputTextureCoordinate);\n"
																+ "     lowp vec4 targetColor = texture2D(targetTexture, inputTextureCoordinate);\n"
																+ "     lowp vec4 newColor;\n"
																+ "     \n"
																+ "     highp vec2 inputCircleCoordinate = inputTextureCoordinate - circleCenter;\n"
																+ "     highp float distanceFromCenter;\n"
																+ "     \n"
																+ "     if(textureRatio < 1.0)\n"
																+ "         inputCircleCoordinate.y = inputCircleCoordinate.y * textureRatio;\n"
																+ "     else\n"
																+ "         inputCircleCoordinate.x = inputCircleCoordinate.x / textureRatio;\n"
																+ "     \n"
																+ "     distanceFromCenter = sqrt(dot(inputCircleCoordinate, inputCircleCoordinate));\n"
																+ "     \n"
																+ "     newColor = mix(inputColor, targetColor, smoothstep(circleRadius - circleInnerGradientSize,\n"
																+ "                                                        circleRadius + circleOuterGradientSize, distanceFromCenter));\n"
																+ "\n"
																+ "     gl_FragColor = mix(inputColor, newColor, opacity);\n"
																+ " }\n";


	// 모자이크할 원소스 texture's id 
	protected int targetTextureId;
	
	// 좌표 값 uniform 
	protected int textureRatioUniform;
	/**
	 * Uniform locations, filled in by the task that initProgram queues.
	 */
	protected int targetTextureUniform, circleRadiusUniform, circleCenterUniform;
	protected int circleInnerGradientSizeUniform, circleOuterGradientSizeUniform;
	
	protected float textureRatio;
	/**
	 * Circle size as a fraction of the texture; the draw halves it, so 0.6 becomes a shader radius
	 * of 0.3.
	 */
	public float circleRadius;
	/**
	 * Circle centre in texture coordinates, before flip and orientation are applied.
	 */
	public AGPointF circleCenter = new AGPointF();
	/**
	 * Widths of the fade inside and outside the radius; with the 0.05 defaults and a shader radius
	 * of 0.3, the blend ramps from distance 0.25 to 0.35.
	 */
	public float circleInnerGradientSize, circleOuterGradientSize;
	
	/**
	 * Process that renders the image shown outside the circle; this filter destroys it along with
	 * itself.
	 */
	protected GLIOProcess targetProcess; 
	
	/**
	 * The centre and gradient defaults are set here, but circleRadius stays 0 until a caller sets
	 * it, which gives a fade from -0.05 to 0.05 around the centre.
	 */
	public GLIOFilterCircleMask( GLIOProcess targetProcess ) {
		
		// 타겟 프로세스 지정
		this.targetProcess = targetProcess;
		
		// 마스크 원 속성 기본값 세팅
		circleCenter.x = 0.5f;
		circleCenter.y = 0.5f;
		circleInnerGradientSize = 0.05f;
		circleOuterGradientSize = 0.05f;
	}
	
	/**
	 * Releases the wrapped process before the base filter's own resources.
	 */
	@Override
	public void destroy() {
		
		// 타겟 프로세스 해제
		targetProcess.destroy();
		
		super.destroy();
	}
	
	@Override
	protected String fragmentShaderString() {
		return CIRCLE_MASK_FRAGMENT_SHADER;
	}
	
	////////////////////////////////////////////////////////////////////
	///// Init / update attributes in background queue
	////////////////////////////////////////////////////////////////////
	
	@Override
	protected void initProgram() {
		
		super.initProgram();
		
		// The lookups are queued rather than run here, so the location fields keep their default 0
		// until the GL thread reaches this task.
		GLIOManager.getManager().runAsyncOnGLThread(new Runnable() {
			
			@Override
			public void run() {

				// The context must be bound for glGetUniformLocation to query programId.
				GLIOManager.getManager().bindContext();
				
				textureRatioUniform = GLES20.glGetUniformLocation(programId, "textureRatio");
				targetTextureUniform = GLES20.glGetUniformLocation(programId, "targetTexture");
				circleRadiusUniform = GLES20.glGetUniformLocation(programId, "circleRadius");
				circleCenterUniform = GLES20.glGetUniformLocation(programId, "circleCenter");
				circleInnerGradientSizeUniform = GLES20.glGetUniformLocation(programId, "circleInnerGradientSize");
				circleOuterGradientSizeUniform = GLES20.glGetUniformLocation(programId, "circleOuterGradientSize");
				
				GLIOManager.getManager().unbindContext();
			}
		});
	}
	
	/**
	 * Reports that this filter exchanges the pair's buffers, which processWithInputOutputBuffer
	 * does through swapBuffers.
	 */
	@Override
	public boolean useSwapBuffer() {
		return true;
	}
	
	@Override
	public GLIOImageFrameBufferInputOutput processWithInputOutputBuffer(final GLIOImageFrameBufferInputOutput inputOutputBuffer, final boolean destroy) {
		
		// A local variable cannot be assigned from inside the runnable, so the resulting pair is
		// carried out through this holder and read after runSyncOnGLThread returns.
		final AtomicReference<GLIOImageFrameBufferInputOutput> inputOutput = new AtomicReference<GLIOImageFrameBufferInputOutput>();
		GLIOManager.getManager().runSyncOnGLThread(new Runnable() {
			
			@Override
			public void run() {

				GLIOManager.getManager().bindContext();
				
				GLIOImageFrameBuffer inputBuffer = inputOutputBuffer.inputBuffer;
				// The original input keeps its managed flag at true through the target process and
				// the swap, because the final draw still reads it; the caller's flag is restored
				// after the draw.
				final boolean oldManaged = inputBuffer.isManaged();
				inputBuffer.setManaged(true);
				
				// 대상 텍스쳐 맵을 먼저 렌더링 
				inputOutput.set(processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer));
				// The base pass result goes through targetProcess and the pair is then swapped.
				// The input side bound as targetTexture below and the output side the draw writes
				// into are taken from the swapped pair.
				targetProcess.processWithInputOutputBuffer(inputOutput.get(), destroy);
				
				// 필터링을 위해 기존 텍스쳐 맵을 대상 텍스쳐 맵으로 swap 
				(inputOutput.get()).swapBuffers();
				
				// The program must be in use before the glUniform calls below, since they write to
				// the current program.
				GLES20.glUseProgram(programId);
				
				// 1. 필터 텍스쳐맵 적용
				
				GLES20.glActiveTexture(GLES20.GL_TEXTURE3);		
				// The sampler uniform set below must name the same unit number, 3. The current
				// binding is read first, so a texture that is already bound is not bound again.
				IntBuffer boundTexturesIntBuffer = IntBuffer.allocate(1);
				GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, boundTexturesIntBuffer);
				int boundTextureId = boundTexturesIntBuffer.get(0);
				if (boundTextureId != (inputOutput.get()).inputBuffer.getTextureId()) {
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, (inputOutput.get()).inputBuffer.getTextureId()); 
				}
				GLES20.glUniform1i(targetTextureUniform, 3); 
				
				{
					// 2. circle 속성 및 텍스쳐 원본 비율 적용
					float circleRadius = GLIOFilterCircleMask.this.circleRadius * 0.5f;;
					// Local copies shadow the public fields, so the transform below never alters
					// the values callers set. The texture ratio is cast to float before the
					// division, so 1080 / 1920 gives 0.5625 and not 0.
					float circleCenterX = circleCenter.x;
					float circleCenterY = circleCenter.y;
					float circleInnerGradientSize = GLIOFilterCircleMask.this.circleInnerGradientSize;
					float circleOuterGradientSize = GLIOFilterCircleMask.this.circleOuterGradientSize;
					
					// Flip, Orientation 반영
					AGFlip flip = getFlip();
					AGOrientation orientation = getOrientation();
					// The centre goes through orientation first and then flip, and only when
					// either of them is active.
					if (flip.isFlip() || orientation != AGOrientation.DEGREE_0) {
						float tempX = orientation.getX(circleCenterX, circleCenterY, true);
						float tempY = orientation.getY(circleCenterX, circleCenterY, true);
						circleCenterX = flip.getX(tempX, tempY);
						circleCenterY = flip.getY(tempX, tempY);
					}
					
					// 원 radius 값 적용 
					GLES20.glUniform1f(circleRadiusUniform, circleRadius);
					
					// 원본 텍스쳐 비율 적용
					GLES20.glUniform1f(textureRatioUniform, (float) inputBuffer.size.height / inputBuffer.size.width);
					
					// 원 내외부 gradient size 적용
					GLES20.glUniform1f(circleInnerGradientSizeUniform, circleInnerGradientSize);
					GLES20.glUniform1f(circleOuterGradientSizeUniform, circleOuterGradientSize);
					
					// 원 중심좌표 적용
					GLES20.glUniform2f(circleCenterUniform, circleCenterX, circleCenterY);
				}
				
				////////////////////////////////////////////////////////////////////
				///// Process fill and draw arrays 
				////////////////////////////////////////////////////////////////////
				
				// Basic options
				processBasicRenderOptionsWithBuffer(inputBuffer, (inputOutput.get()).outputBuffer, defaultPositionVerticesBuffer);
				// Additional options
				processAdditionalRenderOptionsBuffer(inputBuffer, 
						(inputOutput.get()).outputBuffer, defaultPositionVerticesBuffer);
				
				// Draw arrays 처리 (OpenGL ES 핸들러 수행)
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4); 
				
				// Disable vertex attrib array (OpenGL ES 핸들러 수행)
				GLES20.glDisableVertexAttribArray(filterPositionAttribute); 
				GLES20.glDisableVertexAttribArray(filterTextureCoordinateAttribute);
				
				// Unbind texture
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				
				// Input buffer unlock
				inputBuffer.setManaged(oldManaged);
				
				GLIOManager.getManager().unbindContext();
			}
		});
				
		// =======================================
		// 렌더링이 완료된 출력 버퍼 객체 리턴 
		// =======================================
		
		// 요청 시 필터 해제
		if (destroy) {
			// This runs after the GL task call has returned; it destroys this filter and its
			// targetProcess, and the pair is still returned.
			destroy();
		}
		
		return inputOutput.get();
	}
	
}
