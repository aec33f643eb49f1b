/*
 * Keeps GLFilter's drawing, but whenever the result transform mode is set it replaces
 * mRenderingTextureCoordinates with GLUtil's coordinates for that mode, which renderBasic then
 * feeds to textureCoordinate.
 */
package com.privodex.gl.filter;

import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.util.GLUtil;

public class GLFilterResultTransform extends GLFilter implements GLInterface.ResultTransformMode {

    protected GLFilterResultTransform() {}
    public GLFilterResultTransform(GLContext glContext) {
        super(glContext);
    }

    @Override
    public void setResultTransformMode(GLTransformMode resultTransformMode) {
        super.setResultTransformMode(resultTransformMode);

        mRenderingTextureCoordinates = GLUtil.getTextureCoordinatesForTransformMode(resultTransformMode);
    }

}
