/*
 * Places a watermark image inside a frame of any size. Its margins and its size are ratios of the
 * frame's shorter side. Options live in static fields that every instance shares.
 * registerWatermarkOption fills the portrait or landscape slot and sets mRegistered.
 * getWatermarkFrame uses the landscape option for wide frames when one is set, and otherwise reads
 * the portrait slot directly, so that slot must be registered first. The ratio frame and the GL
 * frame are both derived from that frame.
 */
package com.privodex.gl.util;

import android.graphics.Bitmap;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.aimg.engine.model.texture.letter.TextureLetterOption;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.util.AssetUtil;

/**
 * Holds the watermark options for each orientation. Every member is static except the frame
 * methods, which read the LANDSCAPE option for a landscape size once it is registered and
 * mDefaultWatermarkOption otherwise, so they need the PORTRAIT option registered first.
 */
public class GLUtilWatermark {

    public enum GLOrientation {
        LANDSCAPE(0),
        PORTRAIT(1),
        ;

        private final int value;
        private GLOrientation(final int value) {
            this.value = value;
        }

        /**
         * Only a strictly wider size counts as landscape, so a square such as 500x500 gives
         * PORTRAIT.
         */
        public GLOrientation getOrientation(AGSizeF size) {
            if (size.width > size.height) {
                return LANDSCAPE;
            } else {
                return PORTRAIT;
            }
        }
    }

    public static class GLWatermarkOption {

        public double mSideMarginRatio;
        public double mBottomMarginRatio;
        public double mRightMarginRatio;

        public double mWidthRatio;
        public double mHeightRatio;

        public double mHeightDivRatio;

        public float mRemoveBottomMarginRatio;
        public float mRemoveLeftMarginRatio;

        public TextureLetterOption.Alignment mAlignment;
        public GLBlendMode mBlendMode;

        public boolean mStandardShort;

    }

    public static final double BOTTOM_EDIT_MARGIN_RATIO = 0.0369d;

    public static final double SIDE_MARGIN_RATIO = 0.0896d;
    public static final double BOTTOM_MARGIN_RATIO= 0.071066d;

    public static GLWatermarkOption mDefaultWatermarkOption;
    public static GLWatermarkOption mLandscapeWatermarkOption;

    public static boolean mRegistered = false;

    /**
     * Builds a new object on each call. It has no margins and a box 0.26 by 0.13 of the shorter
     * side, anchored right-down and blended with SCREEN; mRightMarginRatio keeps its default of 0.
     */
    public static GLWatermarkOption defaultWatermarkOption() {

        GLWatermarkOption option = new GLWatermarkOption();

        option.mSideMarginRatio = 0d;
        option.mBottomMarginRatio = 0d;

        option.mWidthRatio = 0.26d;
        option.mHeightRatio = 0.13d;

        option.mRemoveBottomMarginRatio = 0f;
        option.mRemoveLeftMarginRatio = 0f;

        option.mAlignment = TextureLetterOption.Alignment.RIGHT_DOWN;
        option.mBlendMode = GLBlendMode.SCREEN;

        option.mStandardShort = true;

        return option;
    }

    /**
     * Before any registration this returns a fresh default. After the first registration it
     * returns the stored slot as it is, which is null for an orientation that was never
     * registered.
     */
    public static GLWatermarkOption getWatermarkOption(GLOrientation orientation) {
        if (mRegistered) {
            if (orientation == GLOrientation.PORTRAIT) {
                return mDefaultWatermarkOption;
            } else {
                return mLandscapeWatermarkOption;
            }
        } else {
            return defaultWatermarkOption();
        }
    }

    public GLBuffer createWatermarkTexture() {
        return createWatermarkTextureGrayMode(false, new AGSizeF());
    }

    /**
     * Both arguments are ignored, and every call asks AssetUtil for watermark.png.
     */
    public static GLBuffer createWatermarkTextureGrayMode(boolean grayMode, AGSizeF size) {
        Bitmap image = AssetUtil.getBitmap("watermark.png");
        return new GLBuffer(image, true);
    }

    public AGRectF getWatermarkFrame(AGSizeF size) {
        // For 1080x1920 with the default ratios, min is 1080, which gives a box of 280.8 by 140.4.
        float min = (size.width < size.height) ? size.width : size.height;
        GLWatermarkOption option = (size.width > size.height && mLandscapeWatermarkOption != null)
                ? mLandscapeWatermarkOption : mDefaultWatermarkOption;

        float sideMargin = (float) (min * option.mSideMarginRatio);
        float bottomMargin = (float) (min * option.mBottomMarginRatio);

        float textureWidth = (float) (min * option.mWidthRatio);
        float textureHeight = (float) (min * option.mHeightRatio);
        float textureX;
        float textureY;

        if (option.mAlignment == TextureLetterOption.Alignment.LEFT_DOWN) {
            textureX = sideMargin;
            textureY = size.height - bottomMargin - textureHeight;
        } else if (option.mAlignment == TextureLetterOption.Alignment.RIGHT_DOWN) {
            sideMargin = (float) (min * option.mRightMarginRatio);
            textureX = size.width - sideMargin - textureWidth;
            textureY = size.height - bottomMargin - textureHeight;
        } else {
            // Any other alignment puts the box at the origin but keeps its computed size.
            textureX = 0f;
            textureY = 0f;
        }

        return new AGRectF(textureX, textureY, textureWidth, textureHeight);
    }

    public AGRectF getWatermarkRatioFrame(AGSizeF size) {
        // The example above becomes 0.69, 0.89875, 0.26 and 0.073125. A zero width or height gives
        // infinite or NaN values.
        AGRectF frame = getWatermarkFrame(size);
        return new AGRectF(
                frame.origin.x / size.width,
                frame.origin.y / size.height,
                frame.size.width / size.width,
                frame.size.height / size.height
        );
    }

    public AGRectF getWatermarkGLRatioFrame(AGSizeF size) {
        // Flips y to a bottom origin: 1 - (0.89875 + 0.073125) = 0.028125, which is the 54 pixel
        // margin divided by 1920.
        AGRectF frame = getWatermarkRatioFrame(size);
        return new AGRectF(
                frame.origin.x,
                1f - (frame.origin.y + frame.size.height),
                frame.size.width,
                frame.size.height
        );
    }

    /**
     * Any orientation other than PORTRAIT fills the landscape slot.
     */
    public void registerWatermarkOption(GLWatermarkOption watermarkOption, GLOrientation orientation) {
        if (orientation == GLOrientation.PORTRAIT) {
            mDefaultWatermarkOption = watermarkOption;
        } else {
            mLandscapeWatermarkOption = watermarkOption;
        }

        mRegistered = true;
    }

    public GLWatermarkOption getWatermarkOption() {
        return GLUtilWatermark.getWatermarkOption(GLUtilWatermark.GLOrientation.PORTRAIT);
    }

}
