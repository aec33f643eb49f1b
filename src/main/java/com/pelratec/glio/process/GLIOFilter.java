/*
 * Base class for a single-pass OpenGL ES 2.0 image filter: it draws the input framebuffer's
 * texture onto the output framebuffer as a full-screen quad through a shader program. Construction
 * can queue program compilation and the lookup of attribute and uniform locations on the GL
 * thread; processing then runs synchronously on the GL thread, selects the program and calls
 * overridable hooks for extra state before drawing. Subclasses change the effect with their own
 * shader sources, texture coordinates and hook overrides, using the protected uniform setters.
 */
package com.pelratec.glio.process;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGPointF;
import com.pelratec.glio.GLIOImageFrameBuffer;
import com.pelratec.glio.GLIOImageFrameBufferInputOutput;
import com.pelratec.glio.GLIOManager;
import com.pelratec.glio.util.GLIOAssist;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLIOFilter extends GLIOProcess {
	protected int programId;

	/**
	 * These locations stay -1 until the set-up task posted by initProgram has run.
	 */
	protected int filterPositionAttribute = -1;
	protected int filterTextureCoordinateAttribute = -1;
	protected int filterTextureUniform = -1;
	protected int opacityUniform = -1;

	private static String TAG = "GLFilter";

	/**
	 * Two floats per corner in the order bottom-left, bottom-right, top-left, top-right, which a
	 * four-vertex triangle strip turns into two triangles covering all of clip space; the texture
	 * coordinates list the matching texture corners in the same order.
	 */
	private static final float[] defaultPositionVertices = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f, };
	private static final float[] defaultTextureCoordinates = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f, };

	public static final FloatBuffer defaultPositionVerticesBuffer = GLIOAssist.getNativeByteBuffer(defaultPositionVertices);
	public static final FloatBuffer defaultTextureCoordinatesBuffer = GLIOAssist.getNativeByteBuffer(defaultTextureCoordinates);

	public GLIOFilter() {
		this(true);
	}

	/**
	 * Passing false skips program set-up, leaving the locations at -1 until initProgram is called.
	 */
	public GLIOFilter(boolean isInitializeProgram) {
		if (isInitializeProgram)
			initProgram();
	}

	/**
	 * Subclass shaders must keep the names position, inputTextureCoordinateIn and inputTexture,
	 * since initProgram looks them up by name; a uniform named opacity is optional.
	 */
	public static final String DEFAULT_VERTEX_SHADER =
			" attribute vec4 position;\n" + " attribute vec4 inputTextureCoordinateIn;\n" + " \n" + " varying vec2 inputTextureCoordinate;\n" + " \n" + " void main()\n"
					+ " {\n" + "     gl_Position = position;\n" + "     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n" + " }\n";

	public static final String DEFAULT_FRAGMENT_SHADER =
			" varying highp vec2 inputTextureCoordinate;\n" + " \n" + " uniform sampler2D inputTexture;\n" + " \n" + " void main()\n" + " {\n"
					+ "     gl_FragColor = texture2D(inputTexture, inputTextureCoordinate);\n" + " }\n";

	/**
	 * Hook run while the program is in use, both at set-up and before every draw, for subclasses
	 * to look up or set their own locations.
	 */
	protected void initAttributes() {}

	/**
	 * Hook run after the basic options and just before the draw, for extra textures or uniforms.
	 */
	public void processAdditionalRenderOptionsBuffer(GLIOImageFrameBuffer firstInputFramebuffer, GLIOImageFrameBuffer outputFramebuffer,
			FloatBuffer positionBuffer) {}

	public void processBasicRenderOptionsWithBuffer(GLIOImageFrameBuffer firstInputFramebuffer, GLIOImageFrameBuffer outputFramebuffer, FloatBuffer positionBuffer) {

		outputFramebuffer.activateFrameBuffer();

		// Only the framebuffer held in cacheBuffer is cleared before drawing; any other output
		// keeps its contents under the new draw.
		if (outputFramebuffer == cacheBuffer)
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// Texture unit 2 is used, and the sampler uniform below is set to 2 to match; changing one
		// requires changing the other.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);

		// Reads the texture bound on unit 2 and rebinds only when it differs, skipping a redundant
		// bind.
		IntBuffer currentTexture = IntBuffer.allocate(1);
		GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, currentTexture);
		if (currentTexture.get(0) != firstInputFramebuffer.getTextureId())
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, firstInputFramebuffer.getTextureId());

		GLES20.glUniform1i(filterTextureUniform, 2);

		// glGetUniformLocation gives -1 when the shader declares no opacity uniform, so the write
		// is skipped for such shaders.
		if (opacityUniform >= 0) {
			GLES20.glUniform1f(opacityUniform, getOpacity());
		}

		// Both attributes are two floats per vertex, tightly packed (stride 0).
		GLES20.glVertexAttribPointer(filterPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
		GLES20.glEnableVertexAttribArray(filterPositionAttribute);
		GLES20.glVertexAttribPointer(filterTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, textureCoordinates());
		GLES20.glEnableVertexAttribArray(filterTextureCoordinateAttribute);
	}

	@Override
	public GLIOImageFrameBufferInputOutput processWithInputOutputBuffer(final GLIOImageFrameBufferInputOutput inputOutputBuffer, boolean isDestoyWhenDone) {

		// The result is set inside the GL-thread task, so a holder carries it back; because the
		// call is synchronous, it is filled by the time it is read below.
		final AtomicReference<GLIOImageFrameBufferInputOutput> result = new AtomicReference<>();

		GLIOManager.getManager().runSyncOnGLThread(new Runnable() {
			@Override
			public void run() {
				GLIOManager.getManager().bindContext();

				// Supplies the input and output framebuffers used for the rest of this pass.
				result.set(processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer));

				GLES20.glUseProgram(programId);

				initAttributes();

				processBasicRenderOptionsWithBuffer(result.get().inputBuffer, result.get().outputBuffer, defaultPositionVerticesBuffer);
				processAdditionalRenderOptionsBuffer(result.get().inputBuffer, result.get().outputBuffer, defaultPositionVerticesBuffer);
				// Four vertices as one triangle strip draw the whole quad.
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

				// Leaves no attribute array enabled and no texture bound for whatever draws next.
				GLES20.glDisableVertexAttribArray(filterPositionAttribute);
				GLES20.glDisableVertexAttribArray(filterTextureCoordinateAttribute);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

				GLIOManager.getManager().unbindContext();

			}
		});

		// Destroying happens only after the synchronous GL work has finished, and the result is
		// still returned.
		if (isDestoyWhenDone)
			destroy();

		return result.get();
	}

	/**
	 * Opacity is set at once on the calling thread, while compilation and lookups are queued
	 * asynchronously; GL calls need the manager's context, hence the bind and unbind around them.
	 */
	protected void initProgram() {
		setOpacity(1f);

		GLIOManager.getManager().runAsyncOnGLThread(new Runnable() {

			@Override
			public void run() {
				GLIOManager.getManager().bindContext();

				// Shader sources come from the overridable methods, so subclass overrides take
				// effect here.
				programId = GLIOAssist.loadProgram(vertexShaderString(), fragmentShaderString());
				GLES20.glUseProgram(programId);

				opacityUniform = GLES20.glGetUniformLocation(programId, "opacity");

				filterPositionAttribute = GLES20.glGetAttribLocation(programId, "position");
				filterTextureCoordinateAttribute = GLES20.glGetAttribLocation(programId, "inputTextureCoordinateIn");
				filterTextureUniform = GLES20.glGetUniformLocation(programId, "inputTexture");

				initAttributes();

				GLIOManager.getManager().unbindContext();

			}
		});
	}

	protected String vertexShaderString() {
		return DEFAULT_VERTEX_SHADER;
	}

	protected String fragmentShaderString() {
		return DEFAULT_FRAGMENT_SHADER;
	}

	protected FloatBuffer textureCoordinates() {
		return defaultTextureCoordinatesBuffer;
	}

	/**
	 * These setters act on the program currently in use, so they belong on the GL thread after
	 * glUseProgram, as inside the two hooks.
	 */
	protected void setFloat(int location, float value) {
		GLES20.glUniform1f(location, value);
	}

	protected void setPoint(int location, AGPointF pointValue) {
		// Packs x and y into one vec2.
		float[] vec2 = {pointValue.x, pointValue.y};
		GLES20.glUniform2fv(location, 1, vec2, 0);
	}

	protected void setFloatVec2(int location, float[] floatArray) {
		FloatBuffer arrayBuffer = FloatBuffer.wrap(floatArray);
		GLES20.glUniform2fv(location, 1, arrayBuffer);
	}

	protected void setFloatVec3(int location, float[] floatArray) {
		FloatBuffer arrayBuffer = FloatBuffer.wrap(floatArray);
		GLES20.glUniform3fv(location, 1, arrayBuffer);
	}

	protected void setFloatVec4(int location, float[] floatArray) {
		FloatBuffer arrayBuffer = FloatBuffer.wrap(floatArray);
		GLES20.glUniform4fv(location, 1, arrayBuffer);
	}

	protected void setFloatArray(int location, float[] arrayValue) {
		FloatBuffer arrayBuffer = FloatBuffer.wrap(arrayValue);
		// The array's length is passed as the element count for a float array uniform.
		GLES20.glUniform1fv(location, arrayValue.length, arrayBuffer);
	}

	protected void setInteger(int location, int intValue) {
		GLES20.glUniform1i(location, intValue);
	}

	protected void setUniformMatrix3f(int location, float[] matrix) {
		// Transpose is false, so matrices must be given in column-major order.
		GLES20.glUniformMatrix3fv(location, 1, false, matrix, 0);
	}

	protected void setUniformMatrix4f(int location, float[] matrix) {
		GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
	}

}
