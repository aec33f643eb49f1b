/*
 * Blends a base texture with a blend texture on the GPU. It draws one quad whose fragment shader
 * picks a blend formula by an integer mode, then fades the result toward the base by an opacity.
 * Setup runs in two steps: initValuesFront resets the shader locations to -1 and prepares the
 * coordinate buffers, then initProgramBack looks up locations in mProgramId and restores the
 * default fill, transform and opacity. Each draw goes through renderInputOptionMap, which reads
 * buffers and an optional normalized frame from an OptionMap, binds textures to units 1 to 3, has
 * changeValues rewrite the coordinates and issues the draw.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.OptionMap;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 렌더, 블랜드 이미지
 */
public class GLRenderBlend extends GLRenderCoord {
    
    /**
     * Fixed name for this renderer; nothing in this class reads it.
     */
    public static final String TAG = "GLRenderBlend";

    // 셰이더 ><
    public static final String VERTEX =
            "attribute vec4 positionVertex;\n" +
            "attribute vec4 textureCoordinate;\n" +
            "attribute vec4 blendTextureCoordinate;\n" +
            "\n" +
            "varying vec2 varTextureCoordinate;\n" +
            "varying vec2 varBlendTextureCoordinate;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "   gl_Position = positionVertex;\n" +
            "   \n" +
            "   varTextureCoordinate = textureCoordinate.xy;\n" +
            "   varBlendTextureCoordinate = blendTextureCoordinate.xy;\n" +
            "}";

    /**
     * Fragment shader: alphaColor is the base pixel and betaColor is the blend color, whose alpha
     * is the alpha texture's red channel, or 1.0 when that texture is off. blendMode picks the
     * formula, and unlisted values fall to Normal, mix(base, blend, blend alpha), so base 0.2,
     * blend 0.8 and alpha 0.5 give 0.5. Modes 7 and 13 reuse 4 and 12 with the operands swapped.
     * Modes 12 and 13 leave the base untouched while the blend color is within 0.05 of mid gray,
     * ramp in up to 0.07 (a distance of 0.06 gives a half mix) and apply fully beyond that.
     */
    public static final String FRAGMENT =
           "varying highp vec2 varTextureCoordinate;\n" +
           "varying highp vec2 varBlendTextureCoordinate;\n" +
           "\n" +
           "uniform sampler2D inputTexture;\n" +
           "uniform sampler2D blendColorTexture;\n" +
           "uniform sampler2D blendAlphaTexture;\n" +
           "\n" +
           "uniform lowp int blendMode;\n" +
           "uniform lowp int blendAlphaTextureEnabled;\n" +
           "uniform lowp float opacity;\n" +
           "\n" +
           "highp vec4 blendColors(highp vec4 alphaColor, highp vec4 betaColor, int blendMode)\n" +
           "{\n" +
           "    lowp vec4 newColor;\n" +
           "    \n" +
           "    highp vec4 inputAlphaColor = alphaColor;\n" +
           "    highp vec4 inputBetaColor = betaColor;\n" +
           "    \n" +
           "    // BlendModeMultiply = 1\n" +
           "    if(blendMode == 1) {\n" +
           "        newColor = betaColor * alphaColor + betaColor * (1.0 - alphaColor.a) + alphaColor * (1.0 - betaColor.a);\n" +
           "    }\n" +
           "    \n" +
           "    // BlendModeScreen = 2\n" +
           "    else if(blendMode == 2) {\n" +
           "        highp vec4 whiteColor = vec4(1.0);\n" +
           "        newColor = whiteColor - ((whiteColor - alphaColor) * (whiteColor - betaColor));\n" +
           "    }\n" +
           "    \n" +
           "    // BlendModeColorDodge = 3\n" +
           "    else if(blendMode == 3) {\n" +
           "        highp vec3 alpha = vec3(alphaColor.a * betaColor.a);\n" +
           "        highp vec3 color = betaColor.rgb * (1.0 - alphaColor.a) + alphaColor.rgb * (1.0 - betaColor.a);\n" +
           "        \n" +
           "        highp vec3 blendColor = alpha + color;\n" +
           "        highp vec3 overlayColor = clamp((betaColor.rgb / clamp(betaColor.a, 0.01, 1.0)) * step(0.0, betaColor.a), 0.0, 0.99);\n" +
           "        \n" +
           "        highp vec3 blendColor2 = (alphaColor.rgb * betaColor.a) / (1.0 - overlayColor) + color;\n" +
           "        highp vec3 colorChoice = step((betaColor.rgb * alphaColor.a + alphaColor.rgb * betaColor.a), alpha);\n" +
           "        \n" +
           "        newColor = vec4(mix(blendColor, blendColor2, colorChoice), 1.0);\n" +
           "    }\n" +
           "    \n" +
           "    // BlendModeOverlay = 4\n" +
           "    // BlendModeHardLight = 7\n" +
           "    else if(blendMode == 4 || blendMode == 7) {\n" +
           "        if(blendMode == 7){\n" +
           "            alphaColor = inputBetaColor;\n" +
           "            betaColor = inputAlphaColor;\n" +
           "        }\n" +
           "        \n" +
           "        highp float r;\n" +
           "        if (2.0 * alphaColor.r < alphaColor.a)\n" +
           "            r = 2.0 * betaColor.r * alphaColor.r + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n" +
           "        else\n" +
           "            r = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.r) * (betaColor.a - betaColor.r) + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n" +
           "        \n" +
           "        highp float g;\n" +
           "        if (2.0 * alphaColor.g < alphaColor.a)\n" +
           "            g = 2.0 * betaColor.g * alphaColor.g + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n" +
           "        else\n" +
           "            g = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.g) * (betaColor.a - betaColor.g) + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n" +
           "        \n" +
           "        highp float b;\n" +
           "        if (2.0 * alphaColor.b < alphaColor.a)\n" +
           "            b = 2.0 * betaColor.b * alphaColor.b + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n" +
           "        else\n" +
           "            b = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.b) * (betaColor.a - betaColor.b) + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n" +
           "        \n" +
           "        newColor = vec4(r, g, b, 1.0);\n" +
           "    }\n" +
           "    \n" +
           "    // BlendModeSoftLight = 5\n" +
           "    else if(blendMode == 5) {\n" +
           "        newColor = alphaColor * (betaColor.a * (alphaColor / alphaColor.a) + (2.0 * betaColor * (1.0 - (alphaColor / alphaColor.a))))\n" +
           "        + betaColor * (1.0 - alphaColor.a) + alphaColor * (1.0 - betaColor.a);\n" +
           "    }\n" +
           "    \n" +
           "    // BlendModeExclusion = 6\n" +
           "    else if(blendMode == 6) {\n" +
           "        newColor = vec4((betaColor.rgb * alphaColor.a + alphaColor.rgb * betaColor.a - 2.0 * betaColor.rgb * alphaColor.rgb) + betaColor.rgb * (1.0 - alphaColor.a) + alphaColor.rgb * (1.0 - betaColor.a), alphaColor.a);\n" +
           "    }\n" +
           "    \n" +
           "    // BlendModeLighten = 8\n" +
           "    else if(blendMode == 8){\n" +
           "        newColor = vec4(max(alphaColor.rgb, betaColor.rgb), 1.0);\n" +
           "    }\n" +
           "    \n" +
           "    // BlendModeDarken = 9\n" +
           "    else if(blendMode == 9){\n" +
           "        newColor = vec4(min(alphaColor.rgb, betaColor.rgb), 1.0);\n" +
           "    }\n" +
           "    \n" +
           "    // BlendModeAdd = 10\n" +
           "    else if(blendMode == 10){\n" +
           "        newColor = vec4(alphaColor.rgb + betaColor.rgb * betaColor.a, 1.0);\n" +
           "    }\n" +
           "    \n" +
           "    // BlendModeSubstract = 11\n" +
           "    else if(blendMode == 11){\n" +
           "        newColor = vec4(alphaColor.rgb - betaColor.rgb * betaColor.a, 1.0);\n" +
           "    }\n" +
           "    \n" +
           "    // BlendModeOverlayFixed = 12\n" +
           "    // BlendModeHardLightFixed = 13\n" +
           "    else if(blendMode == 12 || blendMode == 13) {\n" +
           "        if(blendMode == 13){\n" +
           "            alphaColor = inputBetaColor;\n" +
           "            betaColor = inputAlphaColor;\n" +
           "        }\n" +
           "        \n" +
           "        highp float dist = distance(inputBetaColor.rgb, vec3(0.5));\n" +
           "        \n" +
           "        if(dist > 0.05){\n" +
           "            highp float r;\n" +
           "            if (2.0 * alphaColor.r < alphaColor.a)\n" +
           "                r = 2.0 * betaColor.r * alphaColor.r + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n" +
           "            else\n" +
           "                r = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.r) * (betaColor.a - betaColor.r) + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n" +
           "            \n" +
           "            highp float g;\n" +
           "            if (2.0 * alphaColor.g < alphaColor.a)\n" +
           "                g = 2.0 * betaColor.g * alphaColor.g + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n" +
           "            else\n" +
           "                g = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.g) * (betaColor.a - betaColor.g) + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n" +
           "            \n" +
           "            highp float b;\n" +
           "            if (2.0 * alphaColor.b < alphaColor.a)\n" +
           "                b = 2.0 * betaColor.b * alphaColor.b + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n" +
           "            else\n" +
           "                b = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.b) * (betaColor.a - betaColor.b) + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n" +
           "            \n" +
           "            if(dist > 0.07)\n" +
           "                newColor = vec4(r, g, b, 1.0);\n" +
           "            else\n" +
           "                newColor = mix(inputAlphaColor, vec4(r, g, b, 1.0), (dist - 0.05) / 0.02);\n" +
           "        }\n" +
           "        else{\n" +
           "            newColor = inputAlphaColor;\n" +
           "        }\n" +
           "    }\n" +
           "    \n" +
           "    // BlendModeColorBurn = 14\n" +
           "    else if(blendMode == 14) {\n" +
           "        highp vec4 whiteColor = vec4(1.0);\n" +
           "        newColor = whiteColor - (whiteColor - inputAlphaColor) / betaColor;\n" +
           "    }\n" +
           "    \n" +
           "    // BlendModeDifference = 15\n" +
           "    else if(blendMode == 15) {\n" +
           "        newColor = vec4(abs(alphaColor.rgb - betaColor.rgb), 1.0);\n" +
           "    }\n" +
           "    \n" +
           "    // BlendModeNormal = 0\n" +
           "    else {\n" +
           "        newColor = vec4(mix(alphaColor.rgb, betaColor.rgb, betaColor.a), 1.0);\n" +
           "    }\n" +
           "\n" +
           "    return newColor;\n" +
           "}\n" +
           "void main()\n" +
           "{\n" +
           "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
           "   lowp vec4 imageColor = texture2D(blendColorTexture, varBlendTextureCoordinate);\n" +
           "   lowp vec4 imageAlpha = vec4(1.0);\n" +
           "   \n" +
           "   if(blendAlphaTextureEnabled == 1)\n" +
           "       imageAlpha = texture2D(blendAlphaTexture, varBlendTextureCoordinate);\n" +
           "   \n" +
           "   lowp vec4 alphaColor = inputColor;\n" +
           "   lowp vec4 betaColor = vec4(imageColor.rgb, imageAlpha.r);\n" +
           "   lowp vec4 newColor;\n" +
           "   \n" +
           "   if(varBlendTextureCoordinate.x >= 0.0 && varBlendTextureCoordinate.x <= 1.0 &&\n" +
           "      varBlendTextureCoordinate.y >= 0.0 && varBlendTextureCoordinate.y <= 1.0)\n" +
           "   {\n" +
           "       newColor = blendColors(alphaColor, betaColor, blendMode);\n" +
           "       gl_FragColor = mix(inputColor, newColor, opacity);\n" +
           "   }\n" +
           "   else\n" +
           "       gl_FragColor = inputColor;\n" +
           "}";
  
    // 멤버: 속성 ><
    // 멤버: 속성 ><
    private int mBlendCoordinateAttributeId;
    /**
     * Sampler location for the base texture; initValuesFront sets it to -1 and initProgramBack
     * looks it up, as with the other location fields.
     */
    private int mInputTextureUniformId;
    /**
     * Location of the uniform that weights the final mix between the base color and the blended
     * color.
     */
    private int mOpacityUniformId;
    /**
     * Location of the sampler for the blend color image, which is fed from texture unit 2.
     */
    private int mBlendColorTextureUniformId;
    /**
     * Location of the sampler for the optional blend alpha image, which is fed from texture unit 3
     * only when an alpha buffer is given.
     */
    private int mBlendAlphaTextureUniformId;
    /**
     * Location of the flag that tells the shader whether to sample the alpha texture; only the
     * value 1 turns sampling on.
     */
    private int mBlendAlphaTextureEnabledUniformId;
    /**
     * Location of the integer that selects the formula inside blendColors.
     */
    private int mBlendModeUniformId;

    // 멤버: 변수 ><
    private float mOpacity;
    
    /**
     * Texture coordinates for sampling the base; after initValuesFront this field holds the same
     * buffer object as mRenderingTextureCoordinates.
     */
    private FloatBuffer mInputTextureCoordinates;
    /**
     * Texture coordinates for sampling the blend image, rewritten on each draw from the frame, the
     * coordinate size and the buffer sizes.
     */
    private FloatBuffer mBlendTextureCoordinates;
    /**
     * Quad corners used as vertex positions for the draw, in place of the inherited position
     * vertices.
     */
    private FloatBuffer mBlendPositionVertices;
    
    /**
     * Holder for the input coordinate buffer; changeValues passes these holders, not the fields,
     * to the inherited coordinate helpers.
     */
    protected AtomicReference<FloatBuffer> mRefInputTextureCoordinates;
    /**
     * Holder for mBlendTextureCoordinates, handed to the size-aware coordinate helper.
     */
    protected AtomicReference<FloatBuffer> mRefBlendTextureCoordinates;
    /**
     * Holder for mBlendPositionVertices, handed to changePositionVertices.
     */
    protected AtomicReference<FloatBuffer> mRefBlendPositionVertices;
    
    // 생성자 메소드 ><
    // 생성자 메소드 ><
    public GLRenderBlend() {
        // Does no setup of its own beyond the parent constructor; the two-argument form below also
        // runs initContext.
        super();
    }
    
    public GLRenderBlend(GLContext context, boolean removeEngine) {
        this();
        // Runs the inherited context setup right after construction and passes through the context
        // and the removeEngine flag.
        initContext(context, removeEngine);
    }
    
    // 설정 메소드 ><
    // 설정 메소드 ><
    public void setOpacity(float opacity) {
        // No range check is made; the shader uses the value as the mix weight, so 0 shows only the
        // base, 1 shows the full blend and 0.25 gives 75 percent base.
        mOpacity = opacity;
    }
    
    // 리턴 메소드 ><
    // 리턴 메소드 ><
    public float getOpacity() {
        // Returns the last value set, or 1.0 once initProgramBack has reset it.
        return mOpacity;
    }

    // 셰이더 텍스트 ><
    @Override
    protected String vertexText() {
        // Supplies the vertex shader source, which forwards the position and both texture
        // coordinate sets unchanged.
        return VERTEX;
    }

    @Override
    protected String fragmentText() {
        // Supplies the blending fragment shader source described above.
        return FRAGMENT;
    }
    
    // 재정의: 초기 메소드 ><
    // 재정의: 초기 메소드 ><
    @Override
    protected void initProgramBack() {
    	
        // 속성 획득
        mBlendCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "blendTextureCoordinate");
        // Locations are looked up in mProgramId, so this needs the program to exist; a name the
        // shader lacks yields -1.
        mInputTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "inputTexture");
        mOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "opacity");
        mBlendColorTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "blendColorTexture");
        mBlendAlphaTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "blendAlphaTexture");
        mBlendAlphaTextureEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "blendAlphaTextureEnabled");
        mBlendModeUniformId = GLES20.glGetUniformLocation(mProgramId, "blendMode");

        // Restores the default fill and transform modes, which changeValues passes to the blend
        // coordinate helper, and resets opacity to full.
        mFillMode = GLFillMode.FILL;
        mTransformMode = GLTransformMode.NONE;
        mOpacity = 1.0f;
        
        // 속성 활성화
        GLES20.glEnableVertexAttribArray(mBlendCoordinateAttributeId);
    }

    /**
     * Resets every location to -1 before the program is queried and builds the three coordinate
     * buffers and their holders; it reads the inherited mRenderingTextureCoordinates and
     * mRenderingPositionVertices.
     */
    @Override
    public void initValuesFront() {

        // Property
    	mInputTextureUniformId = -1;
        mOpacityUniformId = -1;
        mBlendColorTextureUniformId = -1;
        mBlendAlphaTextureUniformId = -1;
        mBlendAlphaTextureEnabledUniformId = -1;
        mBlendModeUniformId = -1;
        mBlendCoordinateAttributeId = -1;
        
        // 초기 좌표 ><
        mInputTextureCoordinates = mRenderingTextureCoordinates;
        // The blend coordinates and positions come from GLUtil.duplicateFloatBuffer of the
        // inherited buffers, while the input coordinates reference the inherited buffer itself, so
        // changes made through them act on that shared buffer.
        mBlendTextureCoordinates = GLUtil.duplicateFloatBuffer(mRenderingTextureCoordinates);
        mBlendPositionVertices = GLUtil.duplicateFloatBuffer(mRenderingPositionVertices);
        
        // 참조 획득
        mRefInputTextureCoordinates = new AtomicReference<FloatBuffer>(mInputTextureCoordinates);
        // Each holder starts out with its matching field, so the field and the holder name the
        // same buffer.
        mRefBlendPositionVertices = new AtomicReference<FloatBuffer>(mBlendPositionVertices);
        mRefBlendTextureCoordinates = new AtomicReference<FloatBuffer>(mBlendTextureCoordinates);
    }
    
    // 기본 옵션 ><
    @Override
    public boolean defaultClearOptionEnabled() {
        // Reports that the default clear option is on for this renderer.
        return true;
    }

    // 렌더 ><
    // 렌더 ><
    @Override
    public void renderInputOptionMap(OptionMap optionMap, GLBuffer outputBuffer) {

        // Returns without drawing or touching any GL state when either required buffer is missing;
        // "blend-alpha" is optional.
        if(optionMap.get("buffer") == null || optionMap.get("blend") == null)
            return;

        // 버퍼 획득
        GLBuffer inputBuffer = (GLBuffer) optionMap.get("buffer");
        GLBuffer blendBuffer = (GLBuffer) optionMap.get("blend");
        // May be null, and in that case the shader uses alpha 1.0 for every blend pixel.
        GLBuffer blendAlphaBuffer = (GLBuffer) optionMap.get("blend-alpha");

        // 알파 색 유무
        boolean useBlendAlphaTexture = (blendAlphaBuffer != null);
        
        // Texture: Alpha
        if(useBlendAlphaTexture)
            GLES20.glUniform1i(mBlendAlphaTextureEnabledUniformId, 1);

        else
            GLES20.glUniform1i(mBlendAlphaTextureEnabledUniformId, -1);

        // 블랜드 모드
        GLES20.glUniform1i(mBlendModeUniformId, mBlendMode.asInt());

        // 투명도
        GLES20.glUniform1f(mOpacityUniformId, mOpacity);

        // Texture: Base
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // The base goes on unit 1 and its sampler points at unit 1; units 2 and 3 follow the same
        // pattern, and unit 0 is not used here.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputBuffer.getTextureId());
        GLES20.glUniform1i(mInputTextureUniformId, 1);

        // Texture: Blend Color
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        // The blend color texture is sampled with the blend coordinates, not with the base
        // coordinates.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendBuffer.getTextureId());
        GLES20.glUniform1i(mBlendColorTextureUniformId, 2);

        // Texture: Blend Alpha
        if(useBlendAlphaTexture) {
            // Bound only when an alpha buffer exists; otherwise the flag was set to -1 and the
            // shader never samples this unit.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendAlphaBuffer.getTextureId());
            GLES20.glUniform1i(mBlendAlphaTextureUniformId, 3);
        }

        // 정규화 프레임
        AGRectF frame = optionMap.get("normalized-frame") != null ? ((AGRectF) optionMap.get("normalized-frame")) : (new AGRectF(0.0f, 0.0f, 1.0f, 1.0f));
        
        // 정규화 좌표 크기
        AGSizeF coordSize = optionMap.get("normalized-coord-size") != null ? ((AGSizeF) optionMap.get("normalized-coord-size")) : (new AGSizeF(1.0f, 1.0f));

        // 퀵 Texture/PositionVertices 좌표 변경 ><
        changeValues(frame, coordSize, inputBuffer.getSizeFloat(), outputBuffer.getSizeFloat(), blendBuffer.getSizeFloat());

        // 위치 & Texture 좌표 업데이트
        GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mBlendPositionVertices);
        // Each attribute reads two floats per vertex with no stride; the positions given on the
        // line above come from mBlendPositionVertices rather than from the inherited vertices.
        GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mInputTextureCoordinates);
        // Blend coordinates feed the shader's blendTextureCoordinate, and pixels where they fall
        // outside 0 to 1 keep the base color.
        GLES20.glVertexAttribPointer(mBlendCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mBlendTextureCoordinates);

        // 드로잉
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Unbinds only the unit made active last, which is unit 3 with an alpha buffer or unit 2
        // without; the other units stay bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    // 좌표 변경 ><
    protected void changeValues(AGRectF frame,
            AGSizeF coordSize, AGSizeF inputSize, AGSizeF baseSize, AGSizeF blendSize) {

        // 좌표
        changeTextureCoordinates(mRefInputTextureCoordinates, frame);
        // The input coordinates and the blend positions are rebuilt from the normalized frame
        // alone, which defaults to the unit rect 0,0,1,1.
        changePositionVertices(mRefBlendPositionVertices, frame);
        // The blend coordinates also depend on the frame size, the coordinate size (default 1 by
        // 1), the output buffer size passed as baseSize, the blend size, and the fill and
        // transform modes.
        changeTextureCoordinates(mRefBlendTextureCoordinates, frame.size, coordSize, baseSize, blendSize, mFillMode, mTransformMode);
    }
}
