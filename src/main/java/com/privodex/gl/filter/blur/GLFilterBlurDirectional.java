/*
 * Blurs an image along one straight direction by averaging 31 texture samples spread along a delta
 * vector, with tent weights that fall off toward both ends. The delta is built on the CPU from an
 * angle and an intensity as intensity·(cos angle, sin angle), kept in the inner data object, and
 * recomputed whenever either setter runs. On each render the input buffer's size is stored as the
 * resolution, and both arrays are uploaded as uniforms. The shader turns that resolution into a
 * pixel position that seeds a per-pixel random jitter of the sample positions.
 */
package com.privodex.gl.filter.blur;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

public class GLFilterBlurDirectional extends GLFilter {
    /**
     * Maps clip-space x and y from [-1, 1] to [0, 1] and scales by inputSize, giving a pixel
     * coordinate. For example, x = -1 gives 0 and x = 1 gives inputSize.x; the fragment shader
     * hashes this value for its per-pixel offset.
     */
    public static final String VERTEX = """
            attribute vec4 positionVertex;
            attribute vec4 textureCoordinate;
            
            uniform highp vec2 inputSize;
            
            varying vec2 varTextureCoordinate;
            varying vec2 varPositionResolution;
            
            void main()
            {
                gl_Position = positionVertex;
                varPositionResolution = ((positionVertex.xy * 0.5) + 0.5) * inputSize;
                varTextureCoordinate = textureCoordinate.xy;
            }
            """;

    /**
     * i runs from -15 to 15, so there are 31 samples. percent = (i - 0.5 + offset) / 15 covers
     * about ±1 of delta, and the hashed offset in [0, 1) shifts each pixel's sample grid. Samples
     * are premultiplied by alpha before averaging and divided by alpha afterwards, and the 0.00001
     * keeps fully transparent results from dividing by zero.
     */
    public static final String FRAGMENT = """
            highp float hash12(highp vec2 p)
            {
                highp vec3 p3 = fract(vec3(p.xyx) * 0.1031);
                p3 += dot(p3, p3.yzx + 33.33);
                return fract((p3.x + p3.y) * p3.z);
            }
            
            varying highp vec2 varTextureCoordinate;
            varying highp vec2 varPositionResolution;
            
            uniform sampler2D inputTexture;
            
            uniform highp float opacity;
            uniform highp vec2 delta;
            
            void main()
            {
                highp vec4 color = vec4(0.0);
                highp float totalWeight = 0.0;
            
                highp float offset = hash12(varPositionResolution * 0.152 + 50.0);
                highp float samples = 15.0;
            
                for(highp float i = -samples; i <= samples; i += 1.0)
                {
                    highp float percent = (i - 0.5 + offset) / float(samples);
                    highp float weight = 1.0 - abs(percent);
                    lowp vec4 layer = texture2D(inputTexture, varTextureCoordinate.xy + delta * percent);
                    layer.rgb *= layer.a;
                    color += layer * weight;
                    totalWeight += weight;
                }
                color = color / totalWeight;
                color.rgb /= color.a + 0.00001;
               \s
                gl_FragColor = vec4(color.rgb, color.a);
            }""";

    protected float mAngle;
    protected float mIntensity;

    protected GLFilterBlurDirectionData mData;
    protected int mDeltaUniformId;
    protected int mInputSizeUniformId;

    /**
     * Angle and intensity keep their default of 0 here, so delta starts as (0, 0) and each sample
     * reads the same texel until a setter changes them.
     */
    public GLFilterBlurDirectional(GLContext context) {
        super(context);
        mData = new GLFilterBlurDirectionData();
        mData.updateDelta(mAngle, mIntensity);
    }

    /**
     * This one computes delta right away from the given angle and intensity.
     */
    public GLFilterBlurDirectional(GLContext context, float angle, float intensity) {
        super();
        initContext(context);
        mAngle = angle;
        mIntensity = intensity;
        mData = new GLFilterBlurDirectionData();
        mData.updateDelta(mAngle, mIntensity);
    }

    public float getAngle() {
        return mAngle;
    }

    public float getIntensity() {
        return mIntensity;
    }

    @Override
    protected void initProgramBack() {
        mDeltaUniformId = GLES20.glGetUniformLocation(mProgramId, "delta");
        mInputSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "inputSize");
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {
        super.renderAdditional(inputBuffer, outputBuffer, option);
        // Must run before the upload two lines below, because resolutionSize is assigned only in
        // updateData and stays null before the first render.
        updateData(inputBuffer.getSize());
        GLES20.glUniform2fv(mDeltaUniformId,1, mData.delta,0);
        GLES20.glUniform2fv(mInputSizeUniformId,1, mData.resolutionSize,0);
    }

    @Override
    protected String vertexText() {
        return VERTEX;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    public void setAngle(float angle) {
        mAngle = angle;
        mData.updateDelta(mAngle,mIntensity);
    }

    public void setIntensity(float intensity) {
        mIntensity = intensity;
        mData.updateDelta(mAngle,mIntensity);
    }


    /**
     * data
     */

    public void updateData (AGSize size) {
        mData.resolutionSize = new float[]{size.width, size.height};
    }

    public class GLFilterBlurDirectionData {
        float[] resolutionSize;
        //0:x, 1:y
        float[] delta;
        public void updateDelta (float angle, float intensity) {
            // Angle is in radians because Math.cos and Math.sin take radians. For example, angle
            // π/2 with intensity 0.02 gives about (0, 0.02), a vertical blur reaching roughly
            // ±0.02 in texture units.
            delta = new float[]{(float) (intensity * Math.cos(angle)),(float) (intensity * Math.sin(angle))};
        }
    }

}
