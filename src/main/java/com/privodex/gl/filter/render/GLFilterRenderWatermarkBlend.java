/*
 * Stamps a watermark onto a buffer by configuring the inherited blend filter before each pass.
 * prepareBuffer measures the incoming frame and picks portrait or landscape from its aspect. It
 * then asks GLUtilWatermark for margins, size ratios, alignment and blend mode, and sizes the
 * watermark from a stand length. After that it builds or reuses the watermark texture, hands it
 * over as the primary buffer and stores its normalized placement in mFrame before deferring to the
 * superclass. The createWatermarkedBitmap helpers run that pipeline on a bitmap and return a new
 * bitmap.
 */
package com.privodex.gl.filter.render;

import android.graphics.Bitmap;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.aimg.engine.model.texture.letter.TextureLetterOption;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLFrameMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.util.GLUtilWatermark;

public class GLFilterRenderWatermarkBlend extends GLFilterRenderBlend {

    public static final String TAG = "GLFilterRenderWatermarkBlend";

    /**
     * Set by setGrayMode so that the next prepareBuffer rebuilds the texture in the new mode; it
     * is cleared as soon as the rebuild starts.
     */
    private boolean mRefresh;

    protected GLUtilWatermark.GLOrientation mOrientation;

    protected boolean mGrayMode;
    /**
     * When true, getStandLength may use the frame height, and getRatioFrame takes its swapped-axis
     * branch whenever a watermark option is present.
     */
    protected boolean mUseTransform;
    /**
     * While false, getOrientation ignores mOrientation and derives the orientation from the
     * frame's aspect.
     */
    protected boolean mUseOrientation;
    protected boolean mUseAlignment;

    protected TextureLetterOption.Alignment mAlignment;

    /**
     * Owned by this filter: it is released before being replaced, and the four-argument helper
     * releases its temporary filter's copy.
     */
    protected GLBuffer mWatermarkTextureBuffer;

    // MARK: - Constructor

    public GLFilterRenderWatermarkBlend() { }

    public GLFilterRenderWatermarkBlend(GLContext glContext) {
        super(glContext);

        mOrientation = GLUtilWatermark.GLOrientation.PORTRAIT;

        mUseTransform = false;
        mUseOrientation = false;

        // Default only; it reaches the watermark option after setAlignment, which also sets
        // mUseAlignment.
        mAlignment = TextureLetterOption.Alignment.RIGHT_DOWN;
    }

    // MARK: - Setters

    public void setGrayMode(boolean grayMode) {
        mGrayMode = grayMode;
        mRefresh = true;
    }

    /**
     * Changes only the placement computed in prepareBuffer; the texture is not rebuilt because
     * mRefresh is left untouched.
     */
    public void setAlignment(TextureLetterOption.Alignment alignment) {
        mAlignment = alignment;
        mUseAlignment = true;
    }

    // MARK: - Function | Protected

    protected Bitmap createWatermarkedBitmap(Bitmap bitmap) {
        // The wrapping buffer is released once the result has been read back into a new bitmap.
        GLBuffer buffer = new GLBuffer(bitmap, true);
        GLBuffer resultBuffer = processBuffer(buffer, new GLProcess.Option());
        bitmap = resultBuffer.createBitmap();

        buffer.release();

        return bitmap;
    }

    protected Bitmap createWatermarkedBitmap(Bitmap bitmap, boolean grayMode) {
        return createWatermarkedBitmap(bitmap, grayMode, false, GLUtilWatermark.GLOrientation.PORTRAIT);
    }

    protected Bitmap createWatermarkedBitmap(Bitmap bitmap, boolean grayMode, boolean useTransform, GLUtilWatermark.GLOrientation orientation) {
        // A fresh filter from the no-argument constructor gets its fields set directly. mGrayMode
        // takes effect without mRefresh because the new filter has no texture yet. mUseOrientation
        // stays false, so the given orientation matters only in getStandLength when useTransform
        // is true.
        GLFilterRenderWatermarkBlend filter = new GLFilterRenderWatermarkBlend();

        filter.mGrayMode = grayMode;

        filter.mUseTransform = useTransform;
        filter.mOrientation = orientation;

        Bitmap result = filter.createWatermarkedBitmap(bitmap);

        // The temporary filter is not reachable after this method, so its texture is released
        // here.
        if (filter.mWatermarkTextureBuffer != null) {
            filter.mWatermarkTextureBuffer.release();
        }

        return result;
    }

    // MARK: - Override Function

    @Override
    public GLBuffer prepareBuffer(GLBuffer buffer, Option option) {
        AGSizeF frameSize = buffer.getSizeFloat();

        // --> Get information for watermark.
        GLUtilWatermark.GLOrientation orientation = getOrientation(frameSize);
        // The option matches the current orientation, and its alignment is overwritten in place
        // below when setAlignment was used.
        GLUtilWatermark.GLWatermarkOption watermarkOption = GLUtilWatermark.getWatermarkOption(orientation);

        float standLength = getStandLength(frameSize, watermarkOption);
        AGSizeF watermarkSize = getWatermarkDrawSize(standLength, watermarkOption);
        // <-- Get information for watermark.

        // --> Get watermark option.
        if (mUseAlignment) {
            watermarkOption.mAlignment = mAlignment;
        }
        // <-- Get watermark option.

        // --> Prepare texture buffer.
        if (mWatermarkTextureBuffer == null || mRefresh) {
            mRefresh = false;

            if (mWatermarkTextureBuffer != null) {
                mWatermarkTextureBuffer.release();
            }

            mWatermarkTextureBuffer = GLUtilWatermark.createWatermarkTextureGrayMode(mGrayMode, watermarkSize);
        }

        option.setPrimaryBuffer(mWatermarkTextureBuffer);
        setBlendMode(watermarkOption.mBlendMode);
        // <-- Prepare texture buffer.

        // --> Prepare filter option.
        mFrame = this.getRatioFrame(frameSize, watermarkSize, standLength, orientation, watermarkOption);
        setFrameMode(GLFrameMode.FRAME);
        // <-- Prepare filter option.

        return super.prepareBuffer(buffer, option);
    }

    // MARK: - Function

    protected GLUtilWatermark.GLOrientation getOrientation(AGSizeF frameSize) {
        GLUtilWatermark.GLOrientation orientation = mOrientation;
        // A square frame counts as portrait because only a strictly wider frame becomes landscape.
        if (!mUseOrientation) {
            if (frameSize.width > frameSize.height) {
                orientation = GLUtilWatermark.GLOrientation.LANDSCAPE;
            } else {
                orientation = GLUtilWatermark.GLOrientation.PORTRAIT;
            }
        }

        return orientation;
    }

    /**
     * Returns the watermark rect with origin and size divided by the frame width and height.
     * Example with an option, no transform and RIGHT_DOWN: a 1000x800 frame, stand length 800,
     * ratios 0.0896/0.071066 and a 200x50 watermark give left (1000-271.68)/1000=0.7283 and top
     * 1-(56.85+50)/800=0.8664. The size is 0.2x0.0625, which leaves 0.0711 past the rect's far
     * edge.
     */
    protected AGRectF getRatioFrame(AGSizeF frameSize, AGSizeF watermarkSize, float standLength, GLUtilWatermark.GLOrientation orientation, GLUtilWatermark.GLWatermarkOption option) {
        AGRectF ratioRect;

        // Default margins: side 8.96%, bottom 7.1066% of the stand length.

        // --> Variables
        double frameWidth = frameSize.width;
        double frameHeight = frameSize.height;

        double watermarkWidth = watermarkSize.width;
        double watermarkHeight = watermarkSize.height;

        double ratio_side = 0;
        double ratio_bottom = 0;

        boolean aligned = false;
        boolean isBottomAligned = false;
        boolean isRightAligned = false;
        // <-- Variables

        if (option != null) {
            ratio_side = option.mSideMarginRatio;
            ratio_bottom = option.mBottomMarginRatio;

            // With an option, the swapped-axis branch is used only when mUseTransform is set, and
            // placement is always bottom-anchored; without one, the rect sits at the left inset
            // with top inset_bottom/frameHeight.
            aligned = mUseTransform;

            isBottomAligned = true;
            isRightAligned = option.mAlignment == TextureLetterOption.Alignment.RIGHT_DOWN;
        } else {
            ratio_side = 0.0896;
            ratio_bottom = 0.071066;
        }

        double inset_side = standLength * ratio_side;
        double inset_bottom = standLength * ratio_bottom;

        if (!aligned) {
            double wm_left;
            double wm_top;

            if (!isRightAligned) {
                wm_left = inset_side;
            } else {
                wm_left = frameWidth - (watermarkWidth + inset_side);
            }

            wm_left = wm_left / frameWidth;

            // Without an option the bottom inset alone is used as the offset.
            double offset;
            if (isBottomAligned) {
                offset = inset_bottom + watermarkHeight;
            } else {
                offset = frameHeight - inset_bottom;
            }
            wm_top = 1.0f - (offset / frameHeight);

            ratioRect = new AGRectF(
                    (float) wm_left,
                    (float) wm_top,
                    (float) (watermarkWidth / frameWidth),
                    (float) (watermarkHeight / frameHeight)
            );
        } else {
            double wm_left;
            double wm_top;

            // The transform branch swaps the axes: the frame height serves as the width and the
            // frame width as the height.
            frameWidth = frameSize.height;
            frameHeight = frameSize.width;

            if (orientation == GLUtilWatermark.GLOrientation.PORTRAIT) {
                wm_left = inset_side;

                if (isRightAligned) {
                    wm_left = frameWidth - (watermarkWidth + wm_left);
                }

                wm_left = wm_left / frameWidth;

                double bottom = inset_bottom + watermarkHeight;
                double top = (frameHeight - bottom);
                wm_top = top / frameHeight;
            } else {
                // In landscape the watermark's own sides are swapped too. The bottom inset then
                // runs along the new horizontal axis, and the side margin runs along the vertical
                // axis, scaled by frameHeight rather than the stand length.
                watermarkWidth = watermarkSize.height;
                watermarkHeight = watermarkSize.width;

                double bottom = inset_bottom + watermarkWidth;
                double top = (frameWidth - bottom);
                wm_left = top / frameWidth;

                wm_top = frameHeight * ratio_side;

                // Without right alignment, the side margin is measured from the far end of the
                // vertical axis instead.
                if (!isRightAligned) {
                    wm_top = frameHeight - (wm_top + watermarkHeight);
                }

                wm_top = wm_top / frameHeight;
            }

            ratioRect = new AGRectF(
                    (float) wm_left,
                    (float) wm_top,
                    (float) (watermarkWidth / frameWidth),
                    (float) (watermarkHeight / frameHeight)
            );
        }

        return ratioRect;
    }

    protected float getStandLength(AGSizeF frameSize, GLUtilWatermark.GLWatermarkOption option) {
        float standLength;

        // Landscape uses 24/26 of the width, e.g. 2600 wide gives 2400. Portrait uses the width
        // unless height/width exceeds 21/9: 1080x2640 gives 2640*9/21≈1131.4, while 1080x2520,
        // exactly 21/9, keeps 1080.
        if (option.mStandardShort) {
            float keyStandLength;

            if (frameSize.width > frameSize.height) {
                keyStandLength = frameSize.width;

                standLength = keyStandLength * 24 / 26f;
            } else {
                keyStandLength = frameSize.height;
                float ratio = (keyStandLength / frameSize.width);
                if (ratio > (21f / 9f)) {
                    standLength = keyStandLength * 9 / 21f;
                } else {
                    standLength = frameSize.width;
                }
            }
        } else {
            // Outside standard-short mode this is the width, or the height when the transform is
            // used with a portrait mOrientation.
            standLength = frameSize.width;
            if (mUseTransform) {
                if (mOrientation == GLUtilWatermark.GLOrientation.PORTRAIT) {
                    standLength = frameSize.height;
                }
            }
        }

        return standLength;
    }

    /**
     * Width is the stand length times mWidthRatio. A nonzero mHeightRatio scales the height the
     * same way; otherwise the height is the width divided by mHeightDivRatio. For example, stand
     * 1000, width ratio 0.3 and div ratio 4 give 300x75.
     */
    protected AGSizeF getWatermarkDrawSize(float standLength, GLUtilWatermark.GLWatermarkOption option) {
        AGSizeF size = new AGSizeF();

        size.width = (float) (standLength * option.mWidthRatio);

        if (option.mHeightRatio != 0) {
            size.height = (float) (standLength * option.mHeightRatio);
        } else {
            size.height = (float) (size.width / option.mHeightDivRatio);
        }

        return size;
    }

}
