/*
 * Fills one or more quads with a single colour, optionally alpha-blended; the fragment shader
 * writes the color uniform and samples nothing. initValuesBack locates that uniform and sets up a
 * position buffer that renderInputOptionMap rewrites for each normalized frame before drawing.
 * setOptionMap changes the colour, and each render call reads it along with an optional alpha
 * override.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilColor;
import com.privodex.lang.OptionMap;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class GLRenderColor extends GLRenderCoord
    implements GLInterface.ColorComponents {

    public GLRenderColor() {

    }

    public GLRenderColor(GLContext ctx, boolean isBindGLContext) {
        this();
        initContext(ctx, isBindGLContext);
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    // SOURCE for Single Color
    private static final String FRAGMENT =
            "varying highp vec2 varTextureCoordinate;\n" +
            "\n" +

            "uniform lowp vec4 color;\n" +
            "\n" +

            "void main()\n" +
            "{\n" +
            "   gl_FragColor = color;\n" +
            "}";

    // ---------------------------------------------------------------------------------------
    // Vertex - color
    // ---------------------------------------------------------------------------------------

    protected FloatBuffer mBufferPositionVertices;
    /**
     * Redeclaring this field hides the one inherited from GLRenderCoord, so code in this class
     * works through its own reference around mBufferPositionVertices.
     */
    protected AtomicReference<FloatBuffer> mRefPositionVertices;

    /**
     * Initialize
     */
    @Override
    protected void initValuesBack() {
        super.initValuesBack();

        mColorUniform = GLES20.glGetUniformLocation(mProgramId, "color");

        mColorComponents = GLColorComponents.color();

        // Per-frame rewrites go through this buffer, while the unframed draw passes
        // mRenderingPositionVertices directly.
        mBufferPositionVertices = GLUtil.duplicateFloatBuffer(mRenderingPositionVertices);

        mRefPositionVertices = new AtomicReference<>(mBufferPositionVertices);
    }

    protected int mColorUniform;

    @Override
    public void renderInputOptionMap(OptionMap optionMap, GLBuffer buffer) {
        // A non-null "alpha" entry both overrides the colour's alpha and forces blending;
        // otherwise the "blend" flag decides.
        boolean isColorWithAlpha = optionMap.get("alpha") != null;
        boolean isColorBlendEnable = isColorWithAlpha || optionMap.getBoolean("blend");

        // Setup blend
        if (isColorBlendEnable) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // Straight alpha blend for colour, while destination alpha is added unscaled: source
            // alpha 0.5 over destination alpha 0.5 gives 0.5*0.5+0.5 = 0.75.
            GLES20.glBlendFuncSeparate(
                    GLES20.GL_SRC_ALPHA,
                    GLES20.GL_ONE_MINUS_SRC_ALPHA,
                    GLES20.GL_SRC_ALPHA,
                    GLES20.GL_ONE
            );
        }

        // Render
        if (isColorWithAlpha) {
            GLES20.glUniform4f(mColorUniform, mColorComponents.getRed(), mColorComponents.getGreen(),
                    mColorComponents.getBlue(), optionMap.getFloat("alpha"));
        }
        else {
            GLES20.glUniform4f(mColorUniform, mColorComponents.getRed(), mColorComponents.getGreen(),
                    mColorComponents.getBlue(), mColorComponents.getAlpha());
        }

        /* Single Frame */
        List<AGRectF> normalizedFrames = null;
        int frameCount = 1;

        if (optionMap.containsKey("normalized_frame")) {
            normalizedFrames = new ArrayList<>();
            normalizedFrames.add((AGRectF) optionMap.get("normalized_frame"));
        }

        /* Multi Frame */
        if (optionMap.containsKey("normalized_frames")) {
            // A "normalized_frames" list replaces any single frame and sets the draw count, so an
            // empty list draws nothing.
            normalizedFrames = new ArrayList<>();
            normalizedFrames.addAll((List<AGRectF>) optionMap.get("normalized_frames"));
            frameCount = normalizedFrames.size();
        }

        // Draw
        for (int i=0; i<frameCount; i++) {

            if (normalizedFrames != null) {
                AGRectF normalizedFrame = normalizedFrames.get(i);
                // Rewrites the vertices for this frame; the pointer below passes
                // mBufferPositionVertices, the buffer this reference was created around in
                // initValuesBack.
                changePositionVertices(mRefPositionVertices, normalizedFrame);
                GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mBufferPositionVertices);
            }
            else {
                GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingPositionVertices);
            }

            GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingTextureCoordinates);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        // Disable blend
        if (isColorBlendEnable)
            GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void setOptionMap(OptionMap optionMap) {
        // The superclass handles "target-texture-coords" first.
        super.setOptionMap(optionMap);

        /* Color */
        if (optionMap.containsKey("colorRed")) mColorComponents.setRed((float) optionMap.get("colorRed"));
        // Each channel value must be a boxed Float, or the cast throws ClassCastException.
        if (optionMap.containsKey("colorGreen")) mColorComponents.setGreen((float) optionMap.get("colorGreen"));
        if (optionMap.containsKey("colorBlue")) mColorComponents.setBlue((float) optionMap.get("colorBlue"));
        // Applied after the channels, so a "color" string replaces the whole component object and
        // discards any colorRed, colorGreen or colorBlue in the same map.
        if (optionMap.containsKey("color")) { new GLUtilColor();
            mColorComponents = GLUtilColor.getGLColorComponentsFromString(optionMap.getString("color")); }
    }
}
