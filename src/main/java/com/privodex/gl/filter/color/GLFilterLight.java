/*
 * Applies brightness, contrast, fade, highlight and shadow in one fragment pass. Brightness and
 * contrast are plain uniforms. Fade, highlight and shadow are AGCurve tone curves built from
 * control points, sampled at 256 positions and packed into the red, green and blue bytes of a 256
 * by 1 texture that the shader indexes by channel value. initValuesFront builds the curves and the
 * texture, and each curve setter moves one control point and rewrites the texture through
 * updateCurveBuffer. renderAdditional binds that texture and uploads the five scalars.
 */
package com.privodex.gl.filter.color;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGCurve;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GLFilterLight extends GLFilter {
    
    /**
     * Contrast scales around 0.5 before brightness is added, so 0.8 with contrast 2 and brightness
     * 0 gives 1.1. A positive fade remaps channels through the red column. A negative fade darkens
     * toward black by (1 + fade * opacity) * 0.75 + 0.25, which keeps a quarter of the color for
     * fade -1 and opacity 1. Nonzero highlight and then nonzero shadow remap through the green and
     * blue columns.
     */
    public static final String FRAGMENT =
            "varying highp vec2 varTextureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D curveTexture;\n" +
            "\n" +
            "uniform highp float opacity;\n" +
            "\n" +
            "uniform highp float brightness;\n" +
            "uniform highp float contrast;\n" +
            "uniform highp float fade;\n" +
            "uniform highp float highlight;\n" +
            "uniform highp float shadow;\n" +
                
            "\n" +   
            "void main()\n" +
            "{\n" +
            "    highp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "    highp vec4 outputColor;\n" +
            "\n" +
            "    // Brightness & Contrast\n" +
            "    outputColor = vec4(((inputColor.rgb - vec3(0.5)) * contrast + vec3(0.5) + vec3(brightness)), inputColor.a);\n" +
            "\n" +
            "    // Fade\n" +
            "    if(fade > 0.0) {\n" +
            "         highp float redCurveValue = texture2D(curveTexture, vec2(outputColor.r, 0.0)).r;\n" +
            "         highp float greenCurveValue = texture2D(curveTexture, vec2(outputColor.g, 0.0)).r;\n" +
            "         highp float blueCurveValue = texture2D(curveTexture, vec2(outputColor.b, 0.0)).r;\n" +
            "         \n" +
            "         outputColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, outputColor.a);\n" +
            "    }\n" +
            "    else if(fade < 0.0) {\n" +
            "         lowp vec4 blackMask = vec4(0.0, 0.0, 0.0, 1.0);\n" +
            "         outputColor = mix(blackMask, outputColor, ((1.0 + fade * opacity) * 0.75 + 0.25));\n" +
            "    }\n" +
            "\n" +
            "     // Highlight\n" +
            "     if(highlight != 0.0) {\n" +
            "         highp float redCurveValue = texture2D(curveTexture, vec2(outputColor.r, 0.0)).g;\n" +
            "         highp float greenCurveValue = texture2D(curveTexture, vec2(outputColor.g, 0.0)).g;\n" +
            "         highp float blueCurveValue = texture2D(curveTexture, vec2(outputColor.b, 0.0)).g;\n" +
            "         \n" +
            "        outputColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, outputColor.a);\n" +
            "     }\n" +
            "     \n" +
            "     // Shadow\n" +
            "     if(shadow != 0.0) {\n" +
            "         highp float redCurveValue = texture2D(curveTexture, vec2(outputColor.r, 0.0)).b;\n" +
            "         highp float greenCurveValue = texture2D(curveTexture, vec2(outputColor.g, 0.0)).b;\n" +
            "         highp float blueCurveValue = texture2D(curveTexture, vec2(outputColor.b, 0.0)).b;\n" +
            "         \n" +
            "         outputColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, outputColor.a);\n" +
            "     }\n" +
            "     \n" +
            "    gl_FragColor = mix(inputColor, outputColor, opacity);\n" +
            "}\n";

    protected int mCurveTextureUniformId;
    protected int mBrightnessUniformId;
    protected int mContrastUniformId;
    protected int mFadeUniformId;
    protected int mHighlightUniformId;
    protected int mShadowUniformId;
    
    protected float mBrightness;
    protected float mContrast;
    protected float mFade;
    protected float mHighlight;
    protected float mShadow;
    
    /**
     * Holds 256 texels of four bytes, 1024 bytes in all. Texel i holds the fade, highlight and
     * shadow curve bytes at i, then an opaque alpha.
     */
    protected ByteBuffer mCurveByteBuffer;
    
    protected int mCurveTextureId;
    GLBuffer mCurveBuffer;
    
    AGCurve mFadeCurve, mHighlightCurve, mShadowCurve;
    
    protected static final int LIGHT_BLACK = 0;
    protected static final int LIGHT_GRAY = 128;
    protected static final int LIGHT_WHITE = 255;
    /**
     * One more than the largest channel value, giving 256 curve samples, which is also the texture
     * width.
     */
    protected static final int LIGHT_MAX = LIGHT_WHITE + 1;
    
    protected static final int WIDTH_MAX = LIGHT_MAX;
    protected static final int HEIGHT_MAX = 1;
    
    /**
     * Sets the fade curve's output at input 0: fade 1 lifts black to 48.
     */
    protected static final float FADE_WEIGHT = 48f;
    
    /**
     * Input position of the shadow control point. The highlight control point mirrors it at 255 -
     * 16 = 239.
     */
    protected static final int SHADOW_X = 16;
    protected static final float SHADOW_WEIGHT = 16f;
    
    @SuppressWarnings("unused")
    protected GLFilterLight() {
        
    }

    public GLFilterLight(final GLContext glContext) {
        initContext(glContext);
    }

    protected int calculateHighlightValue() {
        // Highlight 0 gives 239, which puts the control point on the identity line, and each unit
        // adds 16. The cast truncates before clamping to 128..255, so highlight 1 gives 255 and -2
        // gives 207.
        int result = (int)(mHighlight * SHADOW_WEIGHT + (LIGHT_WHITE - SHADOW_X));
        
        if (result < LIGHT_GRAY) {
            result = LIGHT_GRAY;
        }
        else if (result > LIGHT_WHITE) {
            result = LIGHT_WHITE;
        }
        
        return result;
    }

    protected int calculateShadowValue() {
        // Shadow 0 gives 16, on the identity line. A shadow of 0.5 gives 24 and 2 gives 48, and
        // results are clamped to 0..128.
        int result = (int)(mShadow * SHADOW_WEIGHT + SHADOW_X);
        
        if (result < LIGHT_BLACK) {
            result = LIGHT_BLACK;
        }
        else if (result > LIGHT_GRAY) {
            result = LIGHT_GRAY;
        }
        
        return result;
    }

    /**
     * With fade 0 all three points lie on the identity line. setFade later moves control point 0.
     */
    protected AGCurve createFadeCurve() {
        List<AGPointF> pointList = new ArrayList<>();
        
        pointList.add(new AGPointF(0f, mFade * FADE_WEIGHT));
        pointList.add(new AGPointF(LIGHT_GRAY, LIGHT_GRAY));
        pointList.add(new AGPointF(255, 255));
        
        return new AGCurve(pointList);
    }

    /**
     * Only point 2, at x 239, varies, and setHighlight replaces it by index, so the order of
     * points here fixes that index.
     */
    protected AGCurve createHighlightCurve() {
        List<AGPointF> pointList = new ArrayList<>();
        
        int highlightY = calculateHighlightValue();
        
        pointList.add(new AGPointF(0f, LIGHT_BLACK));
        pointList.add(new AGPointF((float)LIGHT_GRAY, LIGHT_GRAY));
        pointList.add(new AGPointF((float)(LIGHT_WHITE - SHADOW_X), (float)highlightY));
        pointList.add(new AGPointF((float)LIGHT_WHITE, LIGHT_WHITE));
        
        return new AGCurve(pointList);
    }

    /**
     * Point 1, at x 16, is the one setShadow replaces by index.
     */
    protected AGCurve createShadowCurve() {
        List<AGPointF> pointList = new ArrayList<>();
        
        int shadowY = calculateShadowValue();
        
        pointList.add(new AGPointF(0f, LIGHT_BLACK));
        pointList.add(new AGPointF((float)SHADOW_X, (float)shadowY));
        pointList.add(new AGPointF((float)LIGHT_GRAY, LIGHT_GRAY));
        pointList.add(new AGPointF((float)LIGHT_WHITE, LIGHT_WHITE));
        
        return new AGCurve(pointList);
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    public float getBrightness() {
        return mBrightness;
    }

    public float getContrast() {
        return mContrast;
    }

    public float getFade() {
        return mFade;
    }

    public float getHighlight() {
        return mHighlight;
    }

    public float getShadow() {
        return mShadow;
    }

    @Override
    protected void initProgramBack() {
        mCurveTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "curveTexture");

        mBrightnessUniformId = GLES20.glGetUniformLocation(mProgramId, "brightness");
        mContrastUniformId = GLES20.glGetUniformLocation(mProgramId, "contrast");
        mFadeUniformId = GLES20.glGetUniformLocation(mProgramId, "fade");
        mHighlightUniformId = GLES20.glGetUniformLocation(mProgramId, "highlight");
        mShadowUniformId = GLES20.glGetUniformLocation(mProgramId, "shadow");
    }

    @Override
    protected void initValuesFront() {
        super.initValuesFront();

        mBrightness = 0f;
        mContrast = 1.0f;
        mFade = 0f;
        mHighlight = 0f;
        mShadow = 0f;

        mFadeCurve = createFadeCurve();
        mHighlightCurve = createHighlightCurve();
        mShadowCurve = createShadowCurve();

        mCurveByteBuffer = ByteBuffer.allocateDirect(WIDTH_MAX * HEIGHT_MAX * 4);

        // mCurveBuffer is still null here, so this first call only fills the bytes, which the
        // GLBuffer constructor below then receives.
        updateCurveBuffer();

        mCurveBuffer = new GLBuffer(new AGSize(WIDTH_MAX, HEIGHT_MAX), mCurveByteBuffer);
        mCurveTextureId = mCurveBuffer.getTextureId();
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {
        // Curve Texture (curveTextureUniform)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        // Unit 4 matches the GL_TEXTURE4 activated just above, so changing one requires changing
        // the other.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mCurveTextureId);
        GLES20.glUniform1i(mCurveTextureUniformId, 4);

        // Brightness and contrast are read only here, so their setters need no texture update.
        GLES20.glUniform1f(mBrightnessUniformId, mBrightness);
        GLES20.glUniform1f(mContrastUniformId, mContrast);
        GLES20.glUniform1f(mFadeUniformId, mFade);
        GLES20.glUniform1f(mHighlightUniformId, mHighlight);
        GLES20.glUniform1f(mShadowUniformId, mShadow);
    }

    public void setBrightness(float brightness) {
        mBrightness = brightness;
    }

    public void setContrast(float contrast) {
        mContrast = contrast;
    }

    public void setFade(float fade) {
        // An equal value returns early, skipping a curve rewrite and a texture upload.
        if (mFade != fade) {
            mFade = fade;

            // A negative fade leaves the curve at its last non-negative shape, because in that
            // case the shader darkens toward black without sampling the red column.
            if (mFade >= 0f) {
                AGPointF point = new AGPointF(0f, mFade * FADE_WEIGHT);
                {
                    mFadeCurve.move(0, point);
                    updateCurveBuffer();
                }
            }
        }
    }

    public void setHighlight(float highlight) {
        if (mHighlight != highlight) {
            // The stored value is not clamped; only the control point is, through
            // calculateHighlightValue.
            mHighlight = highlight;

            int highlightY = calculateHighlightValue();

            AGPointF point = new AGPointF((float)(LIGHT_WHITE - SHADOW_X), (float)highlightY);
            {
                mHighlightCurve.move(2, point);
                updateCurveBuffer();
            }
        }
    }

    public void setShadow(float shadow) {
        if (mShadow != shadow) {
            mShadow = shadow;

            int shadowY = calculateShadowValue();

            AGPointF point = new AGPointF((float)SHADOW_X, (float)shadowY);
            {
                mShadowCurve.move(1, point);
                updateCurveBuffer();
            }
        }
    }

    protected void updateCurveBuffer() {
        // Absolute-index puts leave the buffer's position unchanged.
        mGLContext.runSync(() -> {
            for (int i = LIGHT_BLACK; i < LIGHT_MAX; i++) {
                mCurveByteBuffer.put((i * 4), mFadeCurve.getByteIndex(i));
                mCurveByteBuffer.put((i * 4) + 1, mHighlightCurve.getByteIndex(i));
                mCurveByteBuffer.put((i * 4) + 2, mShadowCurve.getByteIndex(i));
                mCurveByteBuffer.put((i * 4) + 3, (byte) 255);
            }

            // This is null during the first call from initValuesFront, before the GLBuffer exists.
            // Later calls push the new bytes into the existing texture.
            if (Objects.nonNull(mCurveBuffer)) {
                mCurveBuffer.changeTexturePixels(WIDTH_MAX, HEIGHT_MAX, mCurveByteBuffer);
            }
        });
    }

}
