/*
 * Draws each received frame-buffer texture onto the default framebuffer with a pass-through
 * shader, then swaps the manager's buffers to present it. The constructor queues shader
 * compilation on the GL thread, so programId and the attribute and uniform locations stay 0 until
 * that task has run, and receivedResultBuffer depends on them. Texture coordinates are rebuilt for
 * every frame from textureTransformMode, resultFillMode and resultOutputSize, so changes to those
 * public fields apply from the next frame.
 */
package com.pelratec.glio.result;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSize;
import com.pelratec.glio.GLIOImageFrameBuffer;
import com.pelratec.glio.GLIOManager;
import com.pelratec.glio.GLIOResult;
import com.pelratec.glio.model.GLIOFillMode;
import com.pelratec.glio.model.GLIOTransformMode;
import com.pelratec.glio.process.GLIOFilter;
import com.pelratec.glio.util.GLIOAssist;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class GLIOSurfaceResult implements GLIOResult {
	
	static final String TAG = "SurfaceResult";
	
	protected int displayPositionAttribute;
	protected int displayTextureCoordinateAttribute;
	protected int displayTextureUniform;
	
	protected int programId;
	
	public GLIOTransformMode textureTransformMode = GLIOTransformMode.NONE;
	
	public AGSize resultOutputSize = new AGSize();
	public GLIOFillMode resultFillMode = GLIOFillMode.ASPECT_FILL;
	
	public GLIOSurfaceResult() {
		
		GLIOManager.getManager().runAsyncOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				
				// The GL calls below need a current context, which is bound here and released once
				// the program is set up.
				GLIOManager.getManager().bindContext();
				
				String vertexShader = " attribute vec4 position;\n" +
						" attribute vec4 inputTextureCoordinateIn;\n" +
		                " \n" + 
		                " varying vec2 inputTextureCoordinate;\n" +
		                " \n" +
		                " void main()\n" +
		                " {\n" +
		                "     gl_Position = position;\n" +
		                "     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n" +
		                " }\n";
				
		        String fragmentShader =	" varying highp vec2 inputTextureCoordinate;\n" +
		                                " \n" +
		                                " uniform sampler2D inputTexture;\n" +
		                                " \n" +
		                                " void main()\n" +
		                                " {\n" +
		                                "     gl_FragColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
		                                " }\n";
		        
				programId = GLIOAssist.loadProgram(vertexShader, fragmentShader);
		        displayPositionAttribute = GLES20.glGetAttribLocation(programId, "position");
		        // The names passed here must match the attribute and uniform names in the shader
		        // strings above, or the lookup yields -1.
		        displayTextureCoordinateAttribute = GLES20.glGetAttribLocation(programId, "inputTextureCoordinateIn");
		        displayTextureUniform = GLES20.glGetUniformLocation(programId, "inputTexture");
				GLES20.glUseProgram(programId);
				
				GLIOManager.getManager().unbindContext();
				
			}
		
		});
		
	}
	
    /**
     * Create buffer of texture coordinates of result.
     */
	private FloatBuffer resultTextureCoordinatesBuffer(AGSize sourceSize) {
		
		FloatBuffer textureCoordinatesBufferForTransformMode = 
				GLIOAssist.getTextureCoordinatesForTransformMode(textureTransformMode);
		
		float inputWidth;
		float inputHeight;
		
        // When the transform mode swaps axes, output width and height are exchanged before
        // fitting: a 1080x1920 output is treated as 1920 wide and 1080 high.
        if (GLIOAssist.needSwapTransformMode(textureTransformMode)) {
        	inputWidth = (float)resultOutputSize.height;
        	inputHeight = (float)resultOutputSize.width;
        } else {
        	inputWidth = (float)resultOutputSize.width;
        	inputHeight = (float)resultOutputSize.height;
        }
		
		FloatBuffer textureCoordinatesBufferForScale =
				GLIOAssist.getTextureCoordinatesForFill(resultFillMode, inputWidth, inputHeight,
						textureCoordinatesBufferForTransformMode, sourceSize.width, sourceSize.height);
		
		return textureCoordinatesBufferForScale;
	}
	
	// Clear
	
	public void clear() {
		
		// Clears the default framebuffer's colour and depth and presents the empty frame.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		
		GLIOManager.getManager().swapBuffers();
		
	}
	
	// Received result buffer
	
	@Override
	public void receivedResultBuffer(GLIOImageFrameBuffer resultBuffer) {
		
		// A missing or zero-sized output skips drawing entirely, since the viewport would have no
		// area.
		if (resultOutputSize != null && resultOutputSize.width != 0 && resultOutputSize.height != 0) {
			
			// Binding 0 targets the default framebuffer of the current surface rather than an
			// offscreen one.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	        
	        GLES20.glUseProgram(programId);

	        GLES20.glViewport(0, 0, resultOutputSize.width, resultOutputSize.height);
	        
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
	       	IntBuffer textureBuffer = IntBuffer.allocate(1);
	       	
	       	// The current binding on unit 4 is queried so the texture is rebound only when it
	       	// differs.
	       	GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, textureBuffer);
	       	
	       	if (textureBuffer.get(0) != resultBuffer.getTextureId()) {
	       		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, resultBuffer.getTextureId());
	       	}
	        
	        // The 4 must match the GL_TEXTURE4 unit activated above.
	        GLES20.glUniform1i(displayTextureUniform, 4);
	        
	        // Two floats per vertex; the four vertices are drawn as a triangle strip, which makes
	        // two triangles.
	        GLES20.glVertexAttribPointer(displayPositionAttribute, 2, GLES20.GL_FLOAT, false, 0,
	        		GLIOFilter.defaultPositionVerticesBuffer);
	        GLES20.glEnableVertexAttribArray(displayPositionAttribute);
	        GLES20.glVertexAttribPointer(displayTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0,
	        		resultTextureCoordinatesBuffer(resultBuffer.size));
	        GLES20.glEnableVertexAttribArray(displayTextureCoordinateAttribute);    
	        
	        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	        
	        // The attributes and the texture binding are reset after the draw so later GL work
	        // does not inherit them.
	        GLES20.glDisableVertexAttribArray(displayPositionAttribute);
	        GLES20.glDisableVertexAttribArray(displayTextureCoordinateAttribute);
	        
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	        
	        GLIOManager.getManager().swapBuffers();
	        
		}

	}

	@Override
	public boolean useResult() {
		return true;
	}

}
