/*
 * Draws a text label's background quad and clips it in the fragment shader to a rounded outline or
 * a rounded filled box. The shader sources are handed to the inherited program setup through
 * vertexText and fragmentText. render relies on the uniform ids, attribute ids, vertex arrays and
 * affine matrix that the base class holds. It uploads the label's type, opacity, thickness and
 * roundness, then draws one blended triangle strip over labelRect.
 */
package com.privodex.gl.render.letter.program;

import android.opengl.GLES20;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterTextValueLabel;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.util.GLUtilFrame;

/**
 * The shader works in a space where the label height is 1 and the width is width/height, so corner
 * radii and band widths are fractions of the height.
 */
public class GLRenderLetterAnimationLabelTextFillProgram extends GLRenderLetterAnimationLabelTextBasicProgram {

    // MARK: - Variable

    // MARK: Constant

    public static final String FRAGMENT =
        "varying highp vec2 varTextureCoordinate;\n" +
        "\n" +
        "uniform highp float opacity;\n" +
        "uniform highp float strength;\n" +
        "uniform highp float roundness;\n" +
        "uniform highp float thickness;\n" +
        "\n" +
        "uniform lowp int type;\n" +
        "\n" +
        "uniform highp vec2 normalizingSize;\n" +
        "\n" +
        "uniform sampler2D labelTexture;\n" +
        "\n" +
        "void main()\n" +
        "{\n" +
        "    mediump float inputOpacity = opacity * strength; \n" +
        "\n" +
        "    mediump vec4 labelColor = texture2D(labelTexture, varTextureCoordinate);\n" +
        "    mediump vec2 normalizingCoordinate = varTextureCoordinate.xy * normalizingSize;\n" +
        "\n" +
        "    mediump vec2 thicknessDistance;\n" +
        "    mediump vec2 thicknessAbsDistance;\n" +
        "    mediump float thicknessLength;\n" +
        "    mediump float thicknessAbsLength;\n" +
        "\n" +
        "    mediump vec2 roundnessDistance;\n" +
        "    mediump vec2 roundnessAbsDistance;\n" +
        "    mediump float roundnessLength;\n" +
        "    mediump float roundnessAbsLength;\n" +
        "\n" +
        "    mediump float naturalThickness;\n" +
        "    mediump float naturalRoundness = roundness / 2.0;\n" +
        "\n" +
        "    // 타입 1의 경우 Thickness 무시\n" +
        "    if(type == 1)\n" +
        "        naturalThickness = 0.6;\n" +
        "    else \n" +
        "        naturalThickness = thickness / 2.0;\n" +
        "\n" +
        "    // 모서리 마다의 필요한 위치 파악\n" +
        "    if(varTextureCoordinate.x < 0.5){\n" +
        "        if(varTextureCoordinate.y < 0.5){\n" +
        "            thicknessDistance = vec2((naturalThickness                    ) - normalizingCoordinate.x, +\n" +
        "                                     (naturalThickness                    ) - normalizingCoordinate.y);\n" +
        "            roundnessDistance = vec2((naturalRoundness                    ) - normalizingCoordinate.x, +\n" +
        "                                     (naturalRoundness                    ) - normalizingCoordinate.y);\n" +
        "        }\n" +
        "        else {\n" +
        "            thicknessDistance = vec2((naturalThickness                    ) - normalizingCoordinate.x, +\n" +
        "                                     (naturalThickness - normalizingSize.y) + normalizingCoordinate.y);\n" +
        "            roundnessDistance = vec2((naturalRoundness                    ) - normalizingCoordinate.x, +\n" +
        "                                     (naturalRoundness - normalizingSize.y) + normalizingCoordinate.y);\n" +
        "        }\n" +
        "    }\n" +
        "    else {\n" +
        "        if(varTextureCoordinate.y < 0.5){\n" +
        "            thicknessDistance = vec2((naturalThickness - normalizingSize.x) + normalizingCoordinate.x, +\n" +
        "                                     (naturalThickness                    ) - normalizingCoordinate.y);\n" +
        "            roundnessDistance = vec2((naturalRoundness - normalizingSize.x) + normalizingCoordinate.x, +\n" +
        "                                     (naturalRoundness                    ) - normalizingCoordinate.y);\n" +
        "        }\n" +
        "        else {\n" +
        "            thicknessDistance = vec2((naturalThickness - normalizingSize.x) + normalizingCoordinate.x, +\n" +
        "                                     (naturalThickness - normalizingSize.y) + normalizingCoordinate.y);\n" +
        "            roundnessDistance = vec2((naturalRoundness - normalizingSize.x) + normalizingCoordinate.x, +\n" +
        "                                     (naturalRoundness - normalizingSize.y) + normalizingCoordinate.y);\n" +
        "        }\n" +
        "    }\n" +
        "\n" +
        "    // 전체 사용하는 길이 측정\n" +
        "    // 마이너스 처리 안된 길이, 된 길이 모두 이후 사용할 수 있도록 남겨 둠\n" +
        "    thicknessAbsDistance = thicknessDistance;\n" +
        "    roundnessAbsDistance = roundnessDistance;\n" +
        "\n" +
        "    thicknessLength = length(thicknessDistance);\n" +
        "    roundnessLength = length(roundnessDistance);\n" +
        "\n" +
        "    if(thicknessAbsDistance.x <= 0.0)\n" +
        "       thicknessAbsDistance.x = 0.0;\n" +
        "\n" +
        "    if(thicknessAbsDistance.y <= 0.0)\n" +
        "       thicknessAbsDistance.y = 0.0;\n" +
        "\n" +
        "    if(roundnessAbsDistance.x <= 0.0)\n" +
        "       roundnessAbsDistance.x = 0.0;\n" +
        "\n" +
        "    if(roundnessAbsDistance.y <= 0.0)\n" +
        "       roundnessAbsDistance.y = 0.0;\n" +
        "\n" +
        "    thicknessAbsLength = length(thicknessAbsDistance);\n" +
        "    roundnessAbsLength = length(roundnessAbsDistance);\n" +
        "\n" +
        "    // 타입 1과 2는 한 번에 처리\n" +
        "    if(type == 1 || type == 2)\n" +
        "    {\n" +
        "        // Thickness가 Roundness보다 클 때\n" +
        "        if(naturalThickness > naturalRoundness){\n" +
        "            // thickness가 0보다 크면 영역 안에 있는 상태\n" +
        "            if(thicknessAbsLength > 0.0) {\n" +
        "                if(roundnessAbsLength <= naturalRoundness)\n" +
        "                    gl_FragColor = vec4(labelColor.rgb, inputOpacity);\n" +
        "                else \n" +
        "                    gl_FragColor = vec4(labelColor.rgb, 0.0);\n" +
        "            }\n" +
        "            // 기타 영역\n" +
        "            else {\n" +
        "                gl_FragColor = vec4(labelColor.rgb, 0.0);\n" +
        "            }\n" +
        "        }\n" +
        "        \n" +
        "        // Thickness가 Roundness보다 작을 때\n" +
        "        else {\n" +
        "            // thickness가 0보다 크면 영역 안에 있는 상태\n" +
        "            if(thicknessAbsLength > 0.0) {\n" +
        "                if(roundnessAbsLength <= naturalRoundness)\n" +
        "                    gl_FragColor = vec4(labelColor.rgb, inputOpacity);\n" +
        "                else \n" +
        "                    gl_FragColor = vec4(labelColor.rgb, 0.0);\n" +
        "            }\n" +
        "            // thickness와 roundness를 빼서 겹쳐지는 영역\n" +
        "            else if(roundnessAbsLength - thicknessAbsLength > naturalRoundness - naturalThickness) {\n" +
        "                if(roundnessAbsLength - thicknessAbsLength <= naturalRoundness)\n" +
        "                    gl_FragColor = vec4(labelColor.rgb, inputOpacity);\n" +
        "                else \n" +
        "                    gl_FragColor = vec4(labelColor.rgb, 0.0);\n" +
        "            }\n" +
        "            // 기타 영역\n" +
        "            else {\n" +
        "                gl_FragColor = vec4(labelColor.rgb, 0.0);\n" +
        "            }\n" +
        "        }\n" +
        "    }\n" +
        "\n" +
        "    else {\n" +
        "        gl_FragColor = vec4(labelColor.rgb, inputOpacity);\n" +
        "    }\n" +
        "}\n";


    /**
     * The vertex stage keeps only xyz of the position, forces w to 1 after the affine transform,
     * and passes the texture coordinate through unchanged for the fragment stage.
     */
    public static final String VERTEX =
        "attribute vec4 positionVertex;\n" +
                "attribute vec4 textureCoordinate;\n" +
                "\n" +
                "varying vec2 varTextureCoordinate;\n" +
                "\n" +
                "uniform mat4 affineMatrix;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    highp vec4 targetVertex = vec4(positionVertex.xyz, 1.0);\n" +
                "\n" +
                "    varTextureCoordinate = textureCoordinate.xy;\n" +
                "    targetVertex = affineMatrix * targetVertex;\n" +
                "\n" +
                "    gl_Position = vec4(targetVertex.xyz, 1.0);\n" +
                "}\n";


    // MARK: Override Variable

    @Override
    protected String vertexText() {
        // The base class takes this source through the override, so changing the attribute or
        // uniform names here also requires matching id lookups.
        return VERTEX;
    }

    /**
     * The fragment shader treats the fragment as nearest to the corner of its texture quadrant. It
     * measures offsets from a point inset by half the roundness (and half the thickness) from that
     * corner. Negative components are clamped to zero before taking lengths. Types 1 and 2 are
     * clipped this way, and any other type fills the whole quad at opacity times strength.
     */
    @Override
    protected String fragmentText() {
        // Worked example: a 300x100 label gives normalizingSize (3,1), and roundness 0.4 gives a
        // radius of 0.2. At texture coordinate (0.01,0.01) the offset is (0.17,0.19), with length
        // about 0.255, above 0.2, so the fragment is transparent. At (0.1,0.2) the offset clamps
        // to (0,0) and the fragment is drawn when the thickness length is positive. For type 1 the
        // thickness is fixed at 0.6, above the half-height of 0.5, so the thickness length is
        // always positive and the box is filled.
        return FRAGMENT;
    }




    // MARK: - Constructor

    public GLRenderLetterAnimationLabelTextFillProgram(GLContext context) {
        // The context is passed straight to the base program, which owns shader creation and the
        // ids used in render.
        super(context);
    }


    // MARK: - Override

    @Override
    public void render(AGRectF labelRect, LetterTextValueLabel label, GLBuffer labelBuffer) {

        // Nothing is drawn while the field mLabelBuffer is null; the labelBuffer argument is not
        // read here.
        if (mLabelBuffer != null) {

            // The rendering size supplies the aspect ratio that becomes normalizingSize below.
            AGSizeF sizePx = mLetterText.getRenderingSizePx();

            // The frame utility receives the reference vertex array and labelRect; the position
            // attribute later reads mRenderingPositionVertices.
            GLUtilFrame.renderVertices(mRefRenderingPositionVertices, labelRect);

            // This uploads one column-major 4x4 matrix starting at offset 0, with no transpose,
            // which GLES2 requires.
            GLES20.glUniformMatrix4fv(mAffineMatrixUniformId, 1, false, mAffineMatrix, 0);

            // 레이블 텍스쳐
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            // The label texture is bound on unit 4 while that unit is active, so other units stay
            // untouched.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mLabelBuffer.getTextureId());
            // The sampler value must match the active unit above; with GL_TEXTURE4 it is 4.
            GLES20.glUniform1i(mLabelTextureUniformId, 4);

            // 레이블 타입
            GLES20.glUniform1i(mTypeUniformId, label.getType().asInt());

            // 레이블 투명도
            GLES20.glUniform1f(mOpacityUniformId, label.getOpacity());

            // 레이블 영역 정보
            GLES20.glUniform1f(mStrengthUniformId, 1f);
            // Height is normalized to 1 and width to the aspect ratio; for example, 300x100 px
            // gives (3,1). This keeps the corner arcs circular rather than stretched with the
            // quad.
            GLES20.glUniform2f(mNormalizingSizeUniformId, sizePx.width / sizePx.height, 1f);

            // 레이블 스타일 속성
            if(label.getType() == LetterTextValueLabel.Type.FILL)
                GLES20.glUniform1f(mThicknessUniformId, label.getThickness());
            else
                GLES20.glUniform1f(mThicknessUniformId, mRatioThickness);

            // Roundness is divided by the line count, so a value of 0.4 on two lines uploads 0.2
            // and gives the shader a radius of 0.1 in height units.
            GLES20.glUniform1f(mRoundnessUniformId, label.getRoundness() / mLetterText.getLineCount());

            // Two floats per vertex are supplied; the shader's vec4 attribute fills z with 0 and w
            // with 1.
            GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingPositionVertices);
            // Texture coordinates are also two floats per vertex and must have the same vertex
            // order as the positions so that the quadrant tests line up.
            GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingTextureCoordinates);

            // Blending is needed because clipped fragments still write a colour with alpha 0 and
            // rely on blending to vanish.
            GLES20.glEnable(GLES20.GL_BLEND);
            // Colour uses standard source-over, while destination alpha is kept and the source
            // alpha is added to it.
            GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
            // Four vertices as a triangle strip form the single quad covering the label.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            // Blending is switched off again so that later draws sharing this context start from
            // the disabled state.
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }
}
