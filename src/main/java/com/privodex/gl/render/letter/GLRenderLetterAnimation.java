/*
 * Draws a LetterText as animated glyph quads with one GL program, plus optional label programs
 * drawn before and after the letters. change() is the setup step for each new text. It sizes the
 * flat per-line, per-word and per-item value lists, loads or releases the pattern texture, hands
 * the text to the label programs, and builds perspective matrices for lines and items.
 * processInputOptionMapOnContext runs each frame: it binds the output target, then calls
 * renderInputOptionMap. That method sets the uniforms shared by the whole frame and walks lines,
 * words and items in three status passes: shadow, outline, fill. The label programs are created in
 * initProgramBack, so that step must run before change() and changeLabelProgram.
 */
package com.privodex.gl.render.letter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.function.letter.LetterItem;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.render.GLRenderAnimation;
import com.privodex.gl.render.letter.program.GLRenderLetterAnimationLabelLineFillProgram;
import com.privodex.gl.render.letter.program.GLRenderLetterAnimationLabelTextFillProgram;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilFrame;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.transform.Transform3D;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Subclasses animate letters by overriding the empty renderText/renderLine/renderWord/renderItem
 * hooks, and can choose the projection level and field of view through projectionMode and
 * defaultFov.
 */
public class GLRenderLetterAnimation extends GLRenderAnimation<LetterText> implements GLInterface.Strength {

    /* Inner Structure */
    // ProjectionMode
    public enum ProjectionMode {
        /**
         * Picks which level's viewProjection matrix the draw loop uploads: TEXT uploads the text's
         * matrix once per pass, while LINE, WORD and ITEM upload the current entry's matrix at
         * that level. fromInt falls back to TEXT for any unmatched value, so 7 yields TEXT.
         */
        TEXT  (0),
        LINE  (1),
        WORD  (2),
        ITEM  (3);
        
        int mMode;
        
        ProjectionMode(int mode) {
        	mMode = mode;
        }

        public static ProjectionMode fromInt(int value) {
            for (ProjectionMode v : ProjectionMode.values()) {
                if (v.asInt() == value) {
                    return v;
                }
            }
            return TEXT;
        }
        
        public int asInt() {
        	return mMode;
        }
    }

    // LoopStatus
    public enum LoopStatus {
        /**
         * The int value is uploaded as the shader's status uniform: 0 runs the shadow branch, 1
         * the outline branch and any other value the fill branch. This matches fromInt's FILL
         * fallback. The draw loop walks 0, 1, 2 in that order every frame.
         */
        SHADOW   (0),
        STROKE   (1),
        FILL     (2);
        
        int mStatus;

        LoopStatus(int status) {
            mStatus = status;
        }
        
        public static LoopStatus fromInt(int value) {
            for (LoopStatus v : LoopStatus.values()) {
                if (v.asInt() == value) {
                    return v;
                }
            }
            return FILL;
        }

        public int asInt() {
            return mStatus;
        }
    }

    // TimeRangeMode
    public enum TimeRangeMode {
        NONE,
        REVERSE;
    }

    /* Member Variable */
    // String
    public static final String VERTEX =
            "attribute vec4 positionVertex;\n" +
                    "attribute vec4 primaryCoordinate;\n" +
                    "attribute vec4 secondaryCoordinate;\n" +
                    "attribute vec4 patternTextureCoordinate;\n" +
                    "\n" +
                    "varying vec2 varPrimaryCoordinate;\n" +
                    "varying vec2 varSecondaryCoordinate;\n" +
                    "varying vec2 varPatternTextureCoordinate;\n" +
                    "\n" +
                    "uniform mat4 affineMatrix;\n" +
                    "uniform mat4 viewProjection;\n" +
                    "\n" +
                    "uniform mat4 textModel;\n" +
                    "uniform mat4 lineModel;\n" +
                    "uniform mat4 wordModel;\n" +
                    "uniform mat4 itemModel;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    highp vec4 targetVertex = vec4(positionVertex.xyz, 1.0);\n" +
                    "\n" +
                    "    targetVertex = itemModel * wordModel * lineModel * textModel * targetVertex;\n" +
                    "    targetVertex = affineMatrix * viewProjection * vec4(targetVertex.xyz, 1.0);\n" +
                    "\n" +
                    "    gl_Position = targetVertex;\n" +
                    "\n" +
                    "    varPrimaryCoordinate = primaryCoordinate.xy;\n" +
                    "    varSecondaryCoordinate = secondaryCoordinate.xy;\n" +
                    "    varPatternTextureCoordinate = patternTextureCoordinate.xy;\n" +
                    "}\n";

    /**
     * The input texture's channels act as coverage masks. Fill uses red, outline uses green, and
     * shadow uses the maximum of blue, red and green. Output alpha is coverage times strength
     * times the product of the four level opacities. The shadow branch squares that product, so a
     * combined opacity of 0.5 gives a shadow factor of 0.25. For fill, the colour comes from the
     * input texture at the secondary coordinate when secondaryEnabled is set, else from the
     * pattern texture when patternEnabled is set, else from fillColor. Only the rgb of the chosen
     * sample is kept.
     */
    public static final String FRAGMENT =
            "varying highp vec2 varPrimaryCoordinate;\n" +
                    "varying highp vec2 varSecondaryCoordinate;\n" +
                    "varying highp vec2 varPatternTextureCoordinate;\n" +
                    "\n" +
                    "uniform lowp int status;\n" +
                    "uniform highp float opacity;\n" +
                    "uniform highp float strength;\n" +
                    "uniform lowp vec3 fillColor;\n" +
                    "\n" +
                    "uniform highp float outlineStrength;\n" +
                    "uniform lowp vec3 outlineColor;\n" +
                    "\n" +
                    "uniform highp float shadowStrength;\n" +
                    "uniform lowp vec3 shadowColor;\n" +
                    "\n" +
                    "uniform highp float textOpacity;\n" +
                    "uniform highp float lineOpacity;\n" +
                    "uniform highp float wordOpacity;\n" +
                    "uniform highp float itemOpacity;\n" +
                    "\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "uniform sampler2D patternTexture;\n" +
                    "\n" +
                    "uniform bool premultipliedAlphaEnabled;\n" +
                    "uniform bool patternEnabled;\n" +
                    "uniform bool secondaryEnabled;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    // SHADOW
                    // shadow bit 연산 ==> input alpha값은 무시 값.
                    "    mediump float inputOpacity = textOpacity * lineOpacity * wordOpacity * itemOpacity;\n" +
                    "\n" +
                    "    lowp vec4 normalInputColor  = texture2D(inputTexture, varPrimaryCoordinate);\n" +
                    "    lowp vec4 shadowInputColor  = texture2D(inputTexture, varPrimaryCoordinate);\n" +
                    "    lowp vec4 textInputColor;\n" +
                    "\n" +
                    "    mediump vec3 primaryTextColor;\n" +
                    "    mediump vec3 secondaryTextColor;\n" +
                    "    mediump vec3 resultTextColor;\n" +
                    "\n" +
                    "    mediump float primaryTextAlpha;\n" +
                    "    mediump float secondaryTextAlpha;\n" +
                    "    mediump float resultTextAlpha;\n" +
                    "\n" +
                    "    lowp float opacity;\n" +
                    "\n" +
                    "    // SHADOW\n" +
                    "    if(status == 0){\n" +
                    "        opacity = max(max(shadowInputColor.b, normalInputColor.r), normalInputColor.g);\n" +
                    "        opacity *= strength;\n" +
                    "\n" +
                    "        gl_FragColor = vec4(shadowColor, opacity * inputOpacity * inputOpacity);\n" +
                    "    }\n" +
                    "\n" +
                    "    // OUTLINE\n" +
                    "    else if(status == 1){\n" +
                    "        opacity = normalInputColor.g;\n" +
                    "        opacity *= strength;\n" +
                    "\n" +
                    "        gl_FragColor = vec4(outlineColor, opacity * inputOpacity);\n" +
                    "    }\n" +
                    "\n" +
                    "    // FILL\n" +
                    "    else {\n" +
                    "        opacity = normalInputColor.r;\n" +
                    "        if(secondaryEnabled) \n" +
                    "            textInputColor = texture2D(inputTexture, varSecondaryCoordinate);\n" +
                    "        else if(patternEnabled) \n" +
                    "            textInputColor = texture2D(patternTexture, varPatternTextureCoordinate);\n" +
                    "        else \n" +
                    "            textInputColor = vec4(fillColor, 1.0);\n" +
                    "\n" +
                    "        opacity *= strength;\n" +
                    "\n" +
                    "        gl_FragColor = vec4(textInputColor.rgb, opacity * inputOpacity);\n" +
                    "    }\n" +
                    "}\n";

    // Variable
    protected Transform3D mTransform3D;

    protected int mItemOpacityUniformId;
    protected int mTextOpacityUniformId;
    protected int mLineOpacityUniformId;
    protected int mWordOpacityUniformId;

    /**
     * Strength is re-uploaded each frame from the LetterText value and scales the coverage in
     * every pass.
     */
    protected int mOpacityUniformId;
    protected int mStrengthUniformId;

    /**
     * Set once per pass from LoopStatus.asInt before any quad of that pass is drawn.
     */
    protected int mStatusUniformId;

    /**
     * The pattern texture is bound to unit 3 only while mPatternBuffer is non-null. patternEnabled
     * is 1 only when the fill type is PATTERN.
     */
    protected int mPatternTextureUniformId;
    protected int mPatternEnabledUniformId;
    protected int mSecondaryEnabledUniformId;

    protected int mInputTextureUniformId;

    /**
     * The vertex shader computes affineMatrix * viewProjection * modelled vertex, so the
     * Transform3D matrix acts after the perspective projection.
     */
    protected int mAffineMatrixUniformId;
    protected int mViewProjectionUniformId;

    /**
     * The vertex shader multiplies item * word * line * text * position, so the text model is
     * applied to the vertex first and the item model last.
     */
    protected int mTextModelUniformId;
    protected int mLineModelUniformId;
    protected int mWordModelUniformId;
    protected int mItemModelUniformId;

    /**
     * Outline and shadow colours feed the shader's status 1 and status 0 branches; fillColor is
     * used only in the fill branch when no secondary or pattern source is enabled.
     */
    protected int mFillColorUniformId;
    protected int mShadowStrengthUniformId;
    protected int mShadowColorUniformId;
    protected int mOutlineStrengthUniformId;
    protected int mOutlineColorUniformId;

    /**
     * The tallest line height in absolute ratio units, recomputed in change() and passed to the
     * label programs under "line_height".
     */
    protected float mMaxLineHeight;

    /**
     * Starts at 1 in initValuesFront and is uploaded to the opacity uniform every frame.
     */
    protected float mOpacity;

    /**
     * Rebuilt every frame from mTransform3D and the current target aspect ratio.
     */
    protected float[] mAffineMatrix;

    /**
     * Captured once from projectionMode() in initValuesFront, so an override has to return a fixed
     * value.
     */
    protected ProjectionMode mProjectionMode;

    /**
     * Positions inside the current parent (line in text, word in line, item in word). They are
     * fields so the render hooks can read where the loop is.
     */
    protected int mLocalLineIndex;
    protected int mLocalWordIndex;
    protected int mLocalItemIndex;

    /**
     * Flat positions across the whole text, used to index mLineValues/mWordValues/mItemValues and
     * reset to zero at the start of each pass. With two lines of 3 and 2 words, the second line's
     * first word has local index 0 and total index 3.
     */
    protected int mTotalLineIndex;
    protected int mTotalWordIndex;
    protected int mTotalItemIndex;

    /**
     * Filled from the animate object in change() and used to size the flat value lists.
     */
    protected int mTotalLineCount;
    protected int mTotalWordCount;
    protected int mTotalItemCount;

    /**
     * One entry for the text and one per line, word and item in traversal order; each entry
     * supplies model, viewProjection and opacity to the draw loop.
     */
    protected GLRenderLetterValue             mTextValue;
    protected List<GLRenderLetterValue>       mLineValues;
    protected List<GLRenderLetterValue>       mWordValues;
    protected List<GLRenderLetterValue>       mItemValues;

    /**
     * Created in initProgramBack; line labels are drawn per line before or after the letters,
     * depending on the label type's front/back flags.
     */
    protected GLRenderLetterAnimationLabelLineFillProgram mLabelLineFillProgram;

    /**
     * Draws the whole-text label in processLabelFront, which then skips the front line labels.
     */
    protected GLRenderLetterAnimationLabelTextFillProgram mLabelTextProgram;

    /**
     * Pooled texture held from the default GLBufferPool while a pattern fill is active;
     * mPatternName detects when a different pattern must be loaded.
     */
    protected GLBuffer mPatternBuffer;
    protected String mPatternName;

    /**
     * Attribute locations looked up in initProgram; their arrays are enabled there once, so the
     * draw loop only sets pointers.
     */
    protected int mPatternCoordinateAttributeId;
    protected int mPrimaryCoordinateAttributeId;
    protected int mSecondaryCoordinateAttributeId;

    /**
     * Per-item texture coordinates. Each AtomicReference wraps the same buffer as its field: the
     * draw loop writes item coordinates through the reference and hands the field to
     * glVertexAttribPointer.
     */
    protected FloatBuffer mRenderingSecondaryCoordinates;
    protected AtomicReference<FloatBuffer> mRefRenderingSecondaryCoordinates;
    protected FloatBuffer mRenderingPrimaryCoordinates;
    protected AtomicReference<FloatBuffer> mRefRenderingPrimaryCoordinates;
    protected FloatBuffer mRenderingPatternCoordinates;
    protected AtomicReference<FloatBuffer> mRefRenderingPatternCoordinates;
    
    /* Constructor / Destructor */
    protected GLRenderLetterAnimation() {
    	super();
    }

    public GLRenderLetterAnimation(GLContext glContext) { 
    	super(glContext); 
    }

    public GLRenderLetterAnimation(final GLRenderLetterAnimation renderAnimation) {
    	super(renderAnimation);
    }

    @Override
    public void destroy() {
        // Tears down the base class first, then the label programs and coordinate buffers, and
        // finally returns the pattern texture to the pool.
        super.destroy();

        if(mLabelTextProgram != null) {
            mLabelTextProgram.destroy();
            mLabelTextProgram = null;
        }

        if(mLabelLineFillProgram != null) {
            mLabelLineFillProgram.destroy();
            mLabelLineFillProgram = null;
        }

        if(mRenderingPrimaryCoordinates != null) {
            ((Buffer) mRenderingPrimaryCoordinates).clear();
            mRenderingPrimaryCoordinates = null;
        }

        if(mRenderingSecondaryCoordinates != null) {
            ((Buffer) mRenderingSecondaryCoordinates).clear();
            mRenderingSecondaryCoordinates = null;
        }

        releasePatternBuffer();
    }

    /* Init / Create */
    @Override
    protected void initProgram() {
        // The program must be current before the attribute lookups and enables below.
        GLES20.glUseProgram(mProgramId);

        mInputVertexAttributeId = GLES20.glGetAttribLocation(mProgramId, "positionVertex");
        GLES20.glEnableVertexAttribArray(mInputVertexAttributeId);

        mPrimaryMatrixUniformId = GLES20.glGetUniformLocation(mProgramId, "primaryMatrix");

        mPatternCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "patternTextureCoordinate");
        mPrimaryCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "primaryCoordinate");
        mSecondaryCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "secondaryCoordinate");

        GLES20.glEnableVertexAttribArray(mPatternCoordinateAttributeId);
        GLES20.glEnableVertexAttribArray(mPrimaryCoordinateAttributeId);
        GLES20.glEnableVertexAttribArray(mSecondaryCoordinateAttributeId);

    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        // Label programs receive the current Transform3D here. Earlier setTransform3D calls only
        // update mTransform3D, because the programs are still null at that point.
        mLabelTextProgram = new GLRenderLetterAnimationLabelTextFillProgram(getGLContext());
        mLabelTextProgram.setTransform3D(getTransform3D());

        mLabelLineFillProgram = new GLRenderLetterAnimationLabelLineFillProgram(getGLContext());
        mLabelLineFillProgram.setTransform3D(getTransform3D());

        // Names absent from the linked program yield location -1, and GL ignores glUniform calls
        // made with -1.
        mInputTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "inputTexture");

        mAffineMatrixUniformId = GLES20.glGetUniformLocation(mProgramId, "affineMatrix");
        mViewProjectionUniformId = GLES20.glGetUniformLocation(mProgramId, "viewProjection");

        mTextModelUniformId = GLES20.glGetUniformLocation(mProgramId, "textModel");
        mLineModelUniformId = GLES20.glGetUniformLocation(mProgramId, "lineModel");
        mWordModelUniformId = GLES20.glGetUniformLocation(mProgramId, "wordModel");
        mItemModelUniformId = GLES20.glGetUniformLocation(mProgramId, "itemModel");

        mTextOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "textOpacity");
        mLineOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "lineOpacity");
        mWordOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "wordOpacity");
        mItemOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "itemOpacity");
        mOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "opacity");
        mStrengthUniformId = GLES20.glGetUniformLocation(mProgramId, "strength");

        mStatusUniformId = GLES20.glGetUniformLocation(mProgramId, "status");

        mFillColorUniformId = GLES20.glGetUniformLocation(mProgramId, "fillColor");
        mShadowStrengthUniformId = GLES20.glGetUniformLocation(mProgramId, "shadowStrength");
        mShadowColorUniformId = GLES20.glGetUniformLocation(mProgramId, "shadowColor");
        mOutlineStrengthUniformId = GLES20.glGetUniformLocation(mProgramId, "outlineStrength");
        mOutlineColorUniformId = GLES20.glGetUniformLocation(mProgramId, "outlineColor");

        mPatternTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "patternTexture");
        mPatternEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "patternEnabled");
        mSecondaryEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "secondaryEnabled");

    }

    @Override
    protected void initValuesFront() {
        super.initValuesFront();
        
    	// Read once here, so the draw loop's projection choice cannot change while this instance
    	// lives.
    	mProjectionMode = projectionMode();

    	// data
        mTextValue = GLRenderLetterValue.get();

        // The lists start empty; change() sizes them to the current text's line, word and item
        // counts.
        mLineValues    = new ArrayList<GLRenderLetterValue>();
        mWordValues    = new ArrayList<GLRenderLetterValue>();
        mItemValues    = new ArrayList<GLRenderLetterValue>();

    	// Full opacity and strength, so coverage passes through unscaled until changed.
    	mOpacity = 1.0f;
        mStrength = 1.0f;

        mTransform3D = Transform3D.identity();

        // Coordinates
        mRenderingPatternCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);
        // The draw loop writes each item's pattern coordinates through this reference before
        // pointing the attribute at the buffer.
        mRefRenderingPatternCoordinates = new AtomicReference<FloatBuffer>(mRenderingPatternCoordinates);
                
        mRenderingPrimaryCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);
        mRenderingSecondaryCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);

        mRefRenderingPrimaryCoordinates = new AtomicReference<FloatBuffer>(mRenderingPrimaryCoordinates);
        mRefRenderingSecondaryCoordinates = new AtomicReference<FloatBuffer>(mRenderingSecondaryCoordinates);

    }

    /* Process */
    @Override
    public void processInputOptionMapOnContext(OptionMap om, GLBuffer outputBuffer) {
        // mPrimaryMatrix starts as identity for an offscreen target and is flipped below only for
        // the default framebuffer.
        Matrix.setIdentityM(mPrimaryMatrix, 0);

        // Offscreen: the target size comes from the output buffer, and active() binds it for
        // drawing.
        if(outputBuffer != null) {
            mTargetSize = outputBuffer.getSize();

            outputBuffer.active();

        } else {
            // Column-major entries 5 and 13 scale y by -1 and translate it by +1, mapping y=0 to 1
            // and y=1 to 0 for the on-screen framebuffer.
            mPrimaryMatrix[5] = -1.0f;
            mPrimaryMatrix[13] = 1.0f;

            // On screen: draw into framebuffer 0 with a viewport covering the context's binding
            // size.
            mTargetSize = mGLContext.getBindingSize();

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, mTargetSize.width, mTargetSize.height);
        }

        // Depth testing stays enabled for the label and letter draws that follow.
        GLES20.glEnable( GLES20.GL_DEPTH_TEST );

        // Render (Context)
        GLES20.glUseProgram(mProgramId);

        // The front hook runs before the main render, with this program already current.
        renderInputOptionMapFront(om, outputBuffer);
        renderInputOptionMap(om, outputBuffer);

    }

    @Override
    public void renderInputOptionMap(OptionMap om, GLBuffer outputBuffer) {

        // The input texture comes from the "buffer" option; a missing or non-GLBuffer value leaves
        // it null, and the frame draws nothing.
        GLBuffer inputBuffer = null;

        Object objBuffer = om.get("buffer");
        if(objBuffer instanceof GLBuffer)
            inputBuffer = (GLBuffer) objBuffer;

        if(mAnimateObject != null && inputBuffer != null) {

            // refreshAnimation runs before the lines are read, so this frame's traversal sees the
            // current animation state.
            refreshAnimation();
            List<LetterLine> lines = mAnimateObject.getLines();

            Time absoluteTime = getTime(om);

            // Flag
            int uniformId;

            // Color
            GLColorComponents colorComponents;

            // 2D Texture
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            // The input texture sits on unit 2 and the pattern on unit 3; both are bound once for
            // all passes.
            GLES20.glBindTexture(getBindingInputTarget(), inputBuffer.getTextureId());
            GLES20.glUniform1i(mInputTextureUniformId, 2);

            if(mPatternBuffer != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(getBindingInputTarget(), mPatternBuffer.getTextureId());
                GLES20.glUniform1i(mPatternTextureUniformId, 3);
            }

            // A rendering size with zero or negative width or height skips all uniforms, labels
            // and letter passes for this frame.
            AGSizeF rSize = mAnimateObject.getRenderingSizePx();
            AGSizeF tSize = mTargetSize.toFloatSize();

            if (rSize.width > 0.0f && rSize.height > 0.0f) {
                // Fill color
                colorComponents = mAnimateObject.getValue().getFillColor();

                // Opacity
                GLES20.glUniform1f(mOpacityUniformId, mOpacity);
                // Strength comes from the text value, not from mStrength.
                GLES20.glUniform1f(mStrengthUniformId, getAnimateObject().getValue().getStrength());

                GLES20.glUniform3f(mFillColorUniformId, colorComponents.red, colorComponents.green, colorComponents.blue);

                // Shadow
                colorComponents = mAnimateObject.getValue().getShadow().getColor();
                GLES20.glUniform1f(mShadowStrengthUniformId, getAnimateObject().getValue().getShadow().getStrength());
                GLES20.glUniform3f(mShadowColorUniformId, colorComponents.red, colorComponents.green, colorComponents.blue);

                // Pattern texture
                uniformId = mAnimateObject.getValue().getFill() == LetterTextValue.Fill.PATTERN ? 1 : 0;
                // Even with the pattern flag on, the shader still prefers the secondary coordinate
                // sample for items that have one.
                GLES20.glUniform1i(mPatternEnabledUniformId, uniformId);

                // Outline
                colorComponents = mAnimateObject.getValue().getOutline().getColor();
                GLES20.glUniform1f(mOutlineStrengthUniformId, getAnimateObject().getValue().getOutline().getStrength());
                GLES20.glUniform3f(mOutlineColorUniformId, colorComponents.red, colorComponents.green, colorComponents.blue);

                // Process Label
                processLabelFront(absoluteTime, om, outputBuffer);

                // Blend
                GLES20.glEnable(GLES20.GL_BLEND);
                // Standard source-over blending for both colour and alpha, enabled after the front
                // labels and disabled again before the back labels.
                GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                // Affine Matrix (target size를 이용)
                mAffineMatrix = mTransform3D.getMatrix4f(new AGSizeF(1.0f, tSize.height / tSize.width));
                // The affine matrix uploaded here is built for a width of 1 and a height of
                // height/width; a 1920x1080 target gives 1 by 0.5625.
                GLES20.glUniformMatrix4fv(mAffineMatrixUniformId, 1, false, mAffineMatrix, 0);

                // Model Matrix
                GLES20.glUniformMatrix4fv(mTextModelUniformId, 1, false, mTextValue.model, 0);

                // Opacity
                GLES20.glUniform1f(mTextOpacityUniformId, mTextValue.opacity);

                // One pass per LoopStatus. Each pass resets the flat indices and walks every line,
                // word and item again, so an item can be drawn up to three times per frame.
                for (int status = 0; status < 3; status++) {
                    // Status
                    LoopStatus loopStatus = LoopStatus.fromInt(status);

                    // The shadow pass is skipped entirely when the text's shadow is not drawn.
                    if(loopStatus == LoopStatus.SHADOW && !mAnimateObject.getValue().getShadow().isDrawing())
                        continue;

                    // All quads in this pass take the shader branch matching this status.
                    GLES20.glUniform1i(mStatusUniformId, loopStatus.asInt());

                    // reset indices
                    mTotalLineIndex = mTotalWordIndex = mTotalItemIndex = 0;

                    // Text Projection
                    if (mProjectionMode == ProjectionMode.TEXT)
                        GLES20.glUniformMatrix4fv(mViewProjectionUniformId, 1, false, mTextValue.viewProjection, 0);

                    // render text
                    renderText(absoluteTime, om);

                    // Line
                    for (mLocalLineIndex = 0; mLocalLineIndex < lines.size() && mTotalLineIndex < mLineValues.size(); mLocalLineIndex++) {

                        // The loop stops at whichever runs out first, the text's lines or the line
                        // value list; the value entry is picked by the flat index.
                        GLRenderLetterValue lineValue = mLineValues.get(mTotalLineIndex);
                        LetterLine line = lines.get(mLocalLineIndex);

                        // renderLine runs after this level's projection upload but before its
                        // model and opacity upload. Edits a subclass makes to the current line
                        // entry's model or opacity in the hook apply to this line's draws.
                        List<LetterWord> words = line.getWords();

                        // Line Projection
                        if (mProjectionMode == ProjectionMode.LINE)
                            GLES20.glUniformMatrix4fv(mViewProjectionUniformId, 1, false, lineValue.viewProjection, 0);

                        // render line
                        renderLine(absoluteTime, line, om);

                        // Model Matrix
                        GLES20.glUniformMatrix4fv(mLineModelUniformId, 1, false, lineValue.model, 0);
                        GLES20.glUniform1f(mLineOpacityUniformId, lineValue.opacity);

                        // Word
                        for (mLocalWordIndex = 0; mLocalWordIndex < words.size() && mTotalWordIndex < mWordValues.size(); mLocalWordIndex++) {

                            // Words are indexed by the flat word index, which keeps growing across
                            // lines within a pass. renderWord gets the same ordering as
                            // renderLine.
                            GLRenderLetterValue wordValue = mWordValues.get(mTotalWordIndex);
                            LetterWord word = words.get(mLocalWordIndex);

                            List<LetterItem> items = word.getItems();

                            // Word Projection
                            if (mProjectionMode == ProjectionMode.WORD)
                                GLES20.glUniformMatrix4fv(mViewProjectionUniformId, 1, false, wordValue.viewProjection, 0);

                            // render word
                            renderWord(absoluteTime, word, line, om);

                            // Model Matrix
                            GLES20.glUniformMatrix4fv(mWordModelUniformId, 1, false, wordValue.model, 0);
                            GLES20.glUniform1f(mWordOpacityUniformId, wordValue.opacity);

                            // Item
                            for (mLocalItemIndex = 0; mLocalItemIndex < items.size() && mTotalItemIndex < mItemValues.size(); mLocalItemIndex++) {

                                // Items use the flat item index. renderItem runs before the item
                                // model and opacity are uploaded, so hook edits to the current
                                // item entry take effect for this quad.
                                GLRenderLetterValue itemValue = mItemValues.get(mTotalItemIndex);
                                LetterItem item = items.get(mLocalItemIndex);

                                // Item Projection
                                if (mProjectionMode == ProjectionMode.ITEM)
                                    GLES20.glUniformMatrix4fv(mViewProjectionUniformId, 1, false, itemValue.viewProjection, 0);

                                // render item
                                renderItem(absoluteTime, item, word, line, om);

                                // Model Matrix
                                GLES20.glUniformMatrix4fv(mItemModelUniformId, 1, false, itemValue.model, 0);
                                GLES20.glUniform1f(mItemOpacityUniformId, itemValue.opacity);

                                // The item's default ratio frame becomes the quad's position
                                // vertices.
                                AGRectF bounds = item.getRatioFrameDefault();
                                GLUtilFrame.renderVertices(mRefRenderingPositionVertices, bounds);

                                // The primary, secondary and pattern coordinates are replaced for
                                // each item before the attribute pointers are set.
                                GLUtil.setFloatBuffer(mRefRenderingPrimaryCoordinates, item.getPrimaryCoordinates());
                                GLUtil.setFloatBuffer(mRefRenderingSecondaryCoordinates, item.getSecondaryCoordinates());
                                GLUtil.setFloatBuffer(mRefRenderingPatternCoordinates, item.getPatternCoordinates());

                                // Every attribute reads two floats per vertex from client-side
                                // buffers; there are no VBOs here.
                                GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingPositionVertices);
                                GLES20.glVertexAttribPointer(mPrimaryCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingPrimaryCoordinates);
                                GLES20.glVertexAttribPointer(mPatternCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingPatternCoordinates);
                                GLES20.glVertexAttribPointer(mSecondaryCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRenderingSecondaryCoordinates);

                                // The secondary flag is set per item, so only items with secondary
                                // coordinates take their fill colour from the input texture.
                                if(item.hasSecondaryCoordinates()) GLES20.glUniform1i(mSecondaryEnabledUniformId, 1);
                                else GLES20.glUniform1i(mSecondaryEnabledUniformId, 0);

                                // Four vertices as a triangle strip draw one quad per item per
                                // pass.
                                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                                // The flat counters advance after their loops finish, keeping them
                                // aligned with the order in which change() and
                                // changeViewProjection filled the lists.
                                mTotalItemIndex++;
                            }

                            mTotalWordIndex++;
                        }

                        mTotalLineIndex++;
                    }
                }

                // Blending is turned off before the back labels are drawn.
                GLES20.glDisable(GLES20.GL_BLEND);

                // Process Label
                processLabelBack(absoluteTime, om, outputBuffer);

            }

        }

    }

    /**
     * A text-type label is drawn once. Otherwise, a front-drawing line label is drawn once per
     * line, bounded by both the line list and the line value list.
     */
    protected void processLabelFront(Time absoluteTime, OptionMap om, GLBuffer outputBuffer) {

        if(mAnimateObject.getValue().getLabel().getType().isTextDrawing()) {
            mLabelTextProgram.use();
            // The label program gets the target size and the tallest line height computed in
            // change().
            mLabelTextProgram.process(OptionMap.getMap("target_size", mTargetSize, "line_height", Float.valueOf(mMaxLineHeight)), outputBuffer);

        } else if(mAnimateObject.getValue().getLabel().getType().isLineDrawing() && mAnimateObject.getValue().getLabel().getType().isFrontDrawing()) {
            List<LetterLine> lines = mAnimateObject.getLines();

            for(int i = 0; i < lines.size() && i < mLineValues.size(); i++) {
                mLabelLineFillProgram.use();
                // use() is called again for each line because each process call runs with the
                // label program current.
                mLabelLineFillProgram.process(OptionMap.getMap("target_size", mTargetSize, "line", lines.get(i), "line_height", Float.valueOf(mMaxLineHeight)), outputBuffer);
            }
        }

        // Re-selects the letter program, because the label programs make their own program current
        // and the uniform calls that follow apply to whichever program is current.
        GLES20.glUseProgram(mProgramId);

    }

    /**
     * Only line-type labels with the back flag are drawn here, after the letters.
     */
    protected void processLabelBack(Time absoluteTime, OptionMap om, GLBuffer outputBuffer) {

        if(mAnimateObject.getValue().getLabel().getType().isLineDrawing() && mAnimateObject.getValue().getLabel().getType().isBackDrawing()) {
            List<LetterLine> lines = mAnimateObject.getLines();

            for(int i = 0; i < lines.size() && i < mLineValues.size(); i++) {
                mLabelLineFillProgram.use();
                mLabelLineFillProgram.process(OptionMap.getMap("target_size", mTargetSize, "line", lines.get(i), "line_height", Float.valueOf(mMaxLineHeight)), outputBuffer);
            }
        }

        GLES20.glUseProgram(mProgramId);

    }

    /**
     * The default hooks are empty, so unless a subclass overrides them the value entries keep
     * whatever change() left in them.
     */
    protected void renderText(Time absoluteTime, OptionMap om) { }
	protected void renderLine(Time absoluteTime, LetterLine line, OptionMap om) { }
	protected void renderWord(Time absoluteTime, LetterWord word, LetterLine line, OptionMap om) { }
    protected void renderItem(Time absoluteTime, LetterItem item, LetterWord word, LetterLine line, OptionMap om) { }

    /* Update / Change */
    @Override
    public void change(LetterText letterText, Time duration, Time offset, double speed) {
        // The base class stores the new text first; everything below depends on mAnimateObject
        // being non-null.
        super.change(letterText, duration, offset, speed);

        if(mAnimateObject != null) {

            // data count
            mTotalLineCount = mAnimateObject.getLineCount();
            mTotalWordCount = mAnimateObject.getWordCount();
            mTotalItemCount = mAnimateObject.getItemCount();

            // recycle
            mLineValues = GLRenderLetterValue.getResetList(mLineValues, mTotalLineCount);
            // changeViewProjection below calls mLineValues.get for every line, so after this step
            // the line list must hold an entry for each line of the text.
            mWordValues = GLRenderLetterValue.getResetList(mWordValues, mTotalWordCount);
            mItemValues = GLRenderLetterValue.getResetList(mItemValues, mTotalItemCount);

            // change
            changePattern(letterText);
            // The pattern is handled first, then the label programs get the text, then the
            // projections are rebuilt against the freshly sized value lists.
            changeLabelProgram(letterText);
            changeViewProjection(letterText);
            
            // check line height
            mMaxLineHeight = 0;
            // Keeps the largest line frame height; line heights of 0.1 and 0.25 leave
            // mMaxLineHeight at 0.25, and a text with no lines leaves it at 0.
            for(int i = 0; i < mTotalLineCount; i++) {
                AGRectF lineFrame = mAnimateObject.getLine(i).getAbsoluteRatioFrameDefault();
                if(lineFrame.size.height > mMaxLineHeight)
                    mMaxLineHeight = lineFrame.size.height;
            }
        }
        
    }

    /**
     * Both label programs must already exist, which holds once initProgramBack has run.
     */
    public void changeLabelProgram(LetterText letterText) {
        mLabelTextProgram.setLetterText(letterText);
        mLabelLineFillProgram.setLetterText(letterText);
    }

    /**
     * A pattern texture is kept only for PATTERN fills with a non-null pattern name. The same name
     * reuses the loaded texture; a different name releases the old one and loads the new bitmap.
     */
    public void changePattern(LetterText letterText) {
        String patternName = letterText.getPatternName(); // new-pattern

        // pattern texture
        if(letterText.getValue().getFill() == LetterTextValue.Fill.PATTERN &&
                patternName != null) {

            // check pattern, change
            if(mPatternName == null || !mPatternName.equals(patternName)) {

                // release
                if (mPatternBuffer != null)
                    releasePatternBuffer();

                // The name is recorded before the bitmap is fetched.
                mPatternName = patternName;
                Bitmap patternBitmap = letterText.getPatternBitmap();

                // create
                if (patternBitmap != null) {
                    // The pooled buffer is sized to match the bitmap.
                    AGSize s = new AGSize(patternBitmap.getWidth(), patternBitmap.getHeight());

                    GLBufferPool bufferPool = GLBufferPool.defaultPool();
                    mPatternBuffer = bufferPool.poolBuffer(s);
                    mPatternBuffer.changeBitmap(patternBitmap);
                    // Holding the buffer keeps the pool from handing it out again until
                    // releasePatternBuffer unholds it.
                    bufferPool.holdObject(mPatternBuffer);

                    // The bitmap is recycled after its upload, so it cannot be used again once
                    // this call returns.
                    patternBitmap.recycle();
                }
            }

        } else {
            // release
            if (mPatternBuffer != null)
                releasePatternBuffer();

            // Clearing the name forces a reload the next time a pattern fill is requested, even
            // with the same name.
            mPatternName = null;
        }


    }

    /**
     * Unholds the buffer and hands it back to the default pool via a delayed push, then drops the
     * reference.
     */
    protected void releasePatternBuffer() {
        GLBufferPool bufferPool = GLBufferPool.defaultPool();
        bufferPool.unholdObject(mPatternBuffer);
        bufferPool.pushObjectDelayDefault(mPatternBuffer);

        mPatternBuffer = null;
    }

    /**
     * Fills the line and item entries only; word entries and the text entry are not set here. eye
     * = 1/tan(fovy/2) places the camera so that the z=0 plane spans exactly -1 to 1 around the
     * look-at point. With the default 140 degrees, tan(70°) ≈ 2.747, so eye ≈ 0.364.
     */
    public void changeViewProjection(LetterText letterText) {
        float fovy = defaultFov();
        float aspect = 1;
        float near = 0.1f;
        float far = 1000.f;

        double radian = fovy / 2.0 * Math.PI / 180.0;
        float eye = (float) (1 / Math.tan(radian));

        float[] projection = new float[16];
        float[] view = new float[16];
        float[] translation = new float[16];

        Matrix.setIdentityM(projection, 0);
        // Aspect 1 with near 0.1 and far 1000*eye; the default eye gives a far plane of about 364.
        Matrix.perspectiveM(projection, 0, fovy, aspect, near, far*eye);

        int itemIndex = 0;

        List<LetterLine> lines = letterText.getLines();

        for(int i = 0; i < lines.size(); i++) {
            LetterLine line = lines.get(i);
            // Each line is viewed from above its own frame centre.
            AGRectF liRect = line.getAbsoluteRatioFrame(0, 2);

            GLRenderLetterValue lineValue = mLineValues.get(i);

            float x = liRect.centerX();
            float y = liRect.centerY();
            float z = eye;

            float centerX = x, centerY = y, centerZ_ = 0;
            float upX = 0, upY = 1, upZ_ = 0;

            // The camera sits at (x, y, eye) looking straight down -z at (x, y, 0) with +y up, so
            // the line is seen head-on from its centre.
            Matrix.setIdentityM(view, 0);
            Matrix.setLookAtM(view, 0, x, y, z, centerX, centerY, centerZ_, upX, upY, upZ_);

            Matrix.setIdentityM(translation, 0);
            Matrix.translateM(translation, 0, x, y, 0);

            // The result is T * P * V. T adds x*w and y*w in clip space, so after the divide every
            // point shifts by exactly (x, y): the line centre, which projects to clip origin,
            // lands at NDC (x, y), with perspective around its own centre.
            Matrix.multiplyMM(lineValue.viewProjection, 0, projection, 0, view, 0);
            Matrix.multiplyMM(lineValue.viewProjection, 0, translation, 0, lineValue.viewProjection, 0);

            // The item index runs flat across all words of all lines, matching the draw loop's
            // flat item index.
            for(int j = 0; j < line.size(); j++) {
                LetterWord word = line.getWord(j);
                for(int k = 0; k < word.size(); k++) {
                    LetterItem item = word.getItem(k);

                    // Items beyond the list are skipped, but itemIndex still advances so later
                    // items keep their flat positions.
                    if(itemIndex < mItemValues.size()) {
                        GLRenderLetterValue itemValue = mItemValues.get(itemIndex);

                        AGRectF itRect = item.getItemFrame(0, 2);

                        float itX = itRect.centerX();
                        float itY = itRect.centerY();

                        Matrix.setIdentityM(view, 0);
                        // Same head-on camera as for lines, centred on this item's frame.
                        Matrix.setLookAtM(view, 0, itX, itY, eye, itX, itY, 0, 0, 1, 0);

                        Matrix.setIdentityM(translation, 0);
                        Matrix.translateM(translation, 0, itX, itY, 0);

                        Matrix.multiplyMM(itemValue.viewProjection, 0, projection, 0, view, 0);
                        Matrix.multiplyMM(itemValue.viewProjection, 0, translation, 0, itemValue.viewProjection, 0);
                    }

                    itemIndex++;
                }
            }
        }
    }

    /* Get / Set */
	public Transform3D getTransform3D() {
		// Returns the stored instance itself, so changes made to the returned object affect this
		// animation.
		return mTransform3D;
	}
	
	public void setTransform3D(Transform3D transform3D) {
		// Stores a copy built by the copy constructor; the label programs are given the argument
		// object, and are skipped while they are still null.
		mTransform3D = new Transform3D(transform3D);

        if(mLabelTextProgram != null)
            mLabelTextProgram.setTransform3D(transform3D);

        if(mLabelLineFillProgram != null)
            mLabelLineFillProgram.setTransform3D(transform3D);
	}

    /* Interface */
	@Override
	public void setStrength(float strength) {
		// Writes the value into the text's option map under "strength" rather than into mStrength;
		// getStrength reads it back from the text value.
		mAnimateObject.editOptionMap("strength", Float.valueOf(strength));
	}

    @Override
    public float getStrength() {
        return mAnimateObject.getValue().getStrength();
    }

    /* Protocol */
    protected ProjectionMode projectionMode() {
    	// Default projection level; read once during initValuesFront.
    	return ProjectionMode.TEXT;
    }

    protected float defaultFov() {
        // In degrees; with 140 the camera distance in changeViewProjection works out to about
        // 0.364.
        return 140.0f;
    }

    /* Animation */
    @Override
    public void initAnimation(GLRenderAnimation<LetterText> baseObject) {
        // A null base, or a base that is not a letter animation, resets to speed 1, zero offset
        // and duration, and a default-constructed transform.
        if (baseObject == null || !(baseObject instanceof GLRenderLetterAnimation)) {
            setSpeed(1.0);
            setOffset(Time.zero());
            setDuration(Time.zero());

            setTransform3D(new Transform3D());

        } else {
            GLRenderLetterAnimation baseAnimation = (GLRenderLetterAnimation) baseObject;
            setSpeed(baseAnimation.getSpeed());
            setOffset(baseAnimation.getOffset());
            setDuration(baseAnimation.getDuration());

            // Goes through setTransform3D, so this animation keeps its own copy of the base's
            // transform.
            setTransform3D(baseAnimation.getTransform3D());
        }
    }

    /* etc */
	@Override
	public double getSpeedMultiplier() {
		// The inverse of the speed: speed 2 gives 0.5, and speed 0 gives positive infinity under
		// double division.
		return 1.0 / getSpeed(); 
	}

    @Override
    protected String vertexText() { return VERTEX; }

    @Override
    protected String fragmentText() { return FRAGMENT; }

}
