/*
 * Filter whose texture coordinates come from JBGLAssist for the public textureTransformMode field,
 * so setting that field chooses the coordinate set; NONE by default.
 */
package com.privodex.lib.gl.process;

import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.util.JBGLAssist;

import java.nio.FloatBuffer;

public class JBGLFilterTransform extends JBGLFilter {

	public JBGLTransformMode textureTransformMode = JBGLTransformMode.NONE;
	
	@Override
	protected FloatBuffer textureCoordinates() {
    	return JBGLAssist.getTextureCoordinatesForTransformMode(textureTransformMode);
	}

}
