/*
 * Custom view that draws one deco sticker as two stacked drawables: a blurred shadow tinted black,
 * with the main image on top. Bitmaps come in either raw or as BitmapInfo copied through
 * ImageLegacyEngine.Copy. Each setter releases the previous BitmapInfo and recycles the bitmap of
 * the drawable it replaces, so the view takes charge of what it is given. Opacity is split into an
 * image alpha and a shadow alpha held at or below the image alpha, with cached values that the
 * replace methods push back to the drawables. Hue changes rebuild the main drawable from the
 * stored BitmapInfo.
 */
package com.privodex.function.deco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.aimg.engine.BitmapInfo;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.util.SVGUtil;
import com.pelratec.control.ui.ControlView;

public class DecoStickerItemView extends ControlView {

    final static String TAG = "DecoStickerItemView";

    private Rect viewRect = new Rect();

    /**
     * Image opacity on a 0-255 scale, cast to int when given to the drawables.
     */
    private float alpha = 255;
    private SVGUtil.DecoItemType itemType;
    private float alphaProgressValue;
    private float cacheAlpha;
    /**
     * shadowAlpha is the requested shadow opacity, shadowWithAlpha the effective one, capped by
     * alpha, and cachedShadowAlpha the effective value saved at the last shadow set.
     */
    private float shadowAlpha = 0;
    private float cachedShadowAlpha = 0;
    private float shadowWithAlpha = 0;
    private float cachedShadowWithAlpha;
    private float shadowProgressValue;
    private int color = Color.WHITE;
    private float hueValue = 0;
    private float hueProgressValue = 0;
    private BitmapInfo bitmapInfo;
    private BitmapInfo blurBitmapInfo;
    private Drawable resDrawable;
    private Drawable resBlurDrawable;
    private PaintFlagsDrawFilter paintFlagsDrawFilter;

    public DecoStickerItemView(Context context, Rect viewRect) {
        super(context);

        this.viewRect.set(viewRect);

        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    }


    /**
     * Lowering alpha below the cached shadow pulls the effective shadow down: with the shadow
     * cached at 200, alpha 120 gives shadowWithAlpha 120. Raising alpha back to 255 leaves it at
     * 120; only replaceCachedShadowAlpha restores 200.
     */
    public void cacheAlpha(float alpha) {
        this.alpha = alpha;

        if (alpha < cachedShadowAlpha) shadowWithAlpha = alpha;

        this.cacheAlpha = alpha;
    }

    /**
     * Effective shadow is min(shadowAlpha, alpha), and that minimum is what gets cached; e.g.
     * alpha 100 and shadow 180 give 100.
     */
    public void cacheShadowAlpha(float shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
        shadowWithAlpha = shadowAlpha;

        if (alpha < shadowAlpha) shadowWithAlpha = alpha;

        this.cachedShadowAlpha = shadowWithAlpha;
    }

    /**
     * Overrides View.getAlpha to return this 0-255 value instead of the view's own 0-1 opacity.
     */
    @Override
    public float getAlpha() {
        return alpha;
    }

    public BitmapInfo getBitmapInfo() {
        return bitmapInfo;
    }

    public BitmapInfo getBlurBitmapInfo() {
        return blurBitmapInfo;
    }

    public int getColor() {
        return color;
    }

    public float getHue() {
        return hueValue;
    }

    public float getHueProgressValue() {
        return hueProgressValue;
    }

    public SVGUtil.DecoItemType getItemType() {
        return itemType;
    }

    public Drawable getResBlurDrawable() {
        return resBlurDrawable;
    }

    public Drawable getResDrawable() {
        return resDrawable;
    }

    /**
     * Returns the effective shadow value, already capped by the image alpha, not the requested
     * one.
     */
    public float getShadowAlpha() {
        return shadowWithAlpha;
    }

    /**
     * The draw filter adds bitmap filtering and anti-aliasing to every draw. The shadow is drawn
     * first so the image sits on top, and any drawable whose bitmap is recycled is skipped,
     * because drawing a recycled bitmap throws. Both drawables must be BitmapDrawables.
     */
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        canvas.setDrawFilter(paintFlagsDrawFilter);

        if (resBlurDrawable != null && !((BitmapDrawable)resBlurDrawable).getBitmap().isRecycled()) {

            resBlurDrawable.draw(canvas);
        }

        if (resDrawable != null && !((BitmapDrawable)resDrawable).getBitmap().isRecycled()) {

            resDrawable.draw(canvas);
        }
    }

    public void removeAllBitmap() {

        removeBitmapInfo();

        removeBlurBitmapInfo();
    }

    /**
     * The drawable's bitmap is recycled and cleared even when bitmapInfo is already null.
     */
    public void removeBitmapInfo() {

        if (bitmapInfo != null) {

            ImageLegacyEngine.releaseBitmapInfo(bitmapInfo);
            bitmapInfo = null;
        }

            if (resDrawable != null) {

                ((BitmapDrawable)resDrawable).getBitmap().recycle();
                resDrawable = null;
            }
        }

    public void removeBlurBitmapInfo() {

        if (blurBitmapInfo != null) {

            ImageLegacyEngine.releaseBitmapInfo(blurBitmapInfo);
            blurBitmapInfo = null;
        }

            if (resBlurDrawable != null) {

                ((BitmapDrawable)resBlurDrawable).getBitmap().recycle();
                resBlurDrawable = null;
            }
        }


    /**
     * Pushes the cached alpha to the main drawable without invalidating, so a redraw is up to the
     * caller; resDrawable must be set.
     */
    public void replaceCachedAlpha() {
        alpha = cacheAlpha;
        resDrawable.setAlpha((int) alpha);
    }

    /**
     * Restores the effective shadow saved at the last shadow set, undoing any reduction made later
     * by cacheAlpha; resBlurDrawable must be set.
     */
    public void replaceCachedShadowAlpha() {
        shadowWithAlpha = cachedShadowAlpha;
        resBlurDrawable.setAlpha((int) shadowWithAlpha);
    }

    /**
     * Replaces View.setAlpha(float), so the value is read on the 0-255 scale and the view's own
     * opacity is left unchanged.
     */
    public void setAlpha(float alpha) {
        setAlpha(alpha, false);
    }

    public void setAlpha(float alpha, boolean withCache) {

        cacheAlpha(alpha);

        if (resDrawable != null) {

            resDrawable.setAlpha((int) this.alpha);
        }

        if (resBlurDrawable != null) {

            resBlurDrawable.setAlpha((int) shadowWithAlpha);
        }

        invalidate();
    }

    /**
     * The new drawable wraps the passed bitmap itself, so that bitmap is recycled when it is later
     * replaced or removed.
     */
    public void setBitmap(Bitmap bitmap) {

        removeBitmapInfo();

        if (bitmap != null) {

            bitmapInfo = ImageLegacyEngine.createBitmapInfoWithBitmap(bitmap);
            setResDrawable(new BitmapDrawable(getResources(), bitmap));
        }
    }

    public void setBitmapAndBlurBitmap(Bitmap bitmap, Bitmap blurBitmap) {

        setBitmap(bitmap);
        setBlurBitmap(blurBitmap);
    }

    /**
     * The copy is taken before the old info is released, so passing the view's own current info
     * still works; the drawable wraps the argument's bitmap, not the copy's.
     */
    public void setBitmapInfo(final BitmapInfo bitmapInfo) {

        if (bitmapInfo != null) {

            BitmapInfo copied = ImageLegacyEngine.Copy(bitmapInfo);
            if (this.bitmapInfo != null) ImageLegacyEngine.releaseBitmapInfo(this.bitmapInfo);
            this.bitmapInfo = copied;
            setResDrawable(new BitmapDrawable(getResources(), bitmapInfo.getBitmap()));
        }
    }

    /**
     * The supplied drawable must be a BitmapDrawable, because replacing or removing it casts it to
     * recycle its bitmap.
     */
    public void setBitmapInfo(final BitmapInfo bitmapInfo, Drawable res) {

        if (bitmapInfo != null) {

            BitmapInfo copied = ImageLegacyEngine.Copy(bitmapInfo);
            if (this.bitmapInfo != null) ImageLegacyEngine.releaseBitmapInfo(this.bitmapInfo);
            this.bitmapInfo = copied;
            setResDrawable(res);
        }
    }


    public void setBlurBitmap(Bitmap bitmap) {

        removeBlurBitmapInfo();

        if (bitmap != null) {

            blurBitmapInfo = ImageLegacyEngine.createBitmapInfoWithBitmap(bitmap);
            setResBlurDrawable(new BitmapDrawable(getResources(), bitmap));
        }
    }

    public void setBlurBitmapInfo(final BitmapInfo bitmapInfo) {

        if (bitmapInfo != null) {

            BitmapInfo copied = ImageLegacyEngine.Copy(bitmapInfo);
            if (this.blurBitmapInfo != null) ImageLegacyEngine.releaseBitmapInfo(this.blurBitmapInfo);
            this.blurBitmapInfo = copied;
            setResBlurDrawable(new BitmapDrawable(getResources(), bitmapInfo.getBitmap()));
        }
    }

    public void setBlurBitmapInfo(final BitmapInfo bitmapInfo, Drawable res) {

        if (bitmapInfo != null) {

            BitmapInfo copied = ImageLegacyEngine.Copy(bitmapInfo);
            if (this.blurBitmapInfo != null) ImageLegacyEngine.releaseBitmapInfo(this.blurBitmapInfo);
            this.blurBitmapInfo = copied;
            setResBlurDrawable(res);
        }
    }


    /**
     * MULTIPLY tints by the colour, so white sticker pixels take the colour exactly, e.g.
     * 0xFFFF0000 turns them red; resDrawable must be set.
     */
    public void setColor(int color) {

        this.color = color;

        resDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        invalidate();
    }

    public void setHue(float hueValue, float sp) {

        this.hueValue = hueValue;
        this.hueProgressValue = sp;

        if (bitmapInfo != null) {

            // The hue is always applied to the stored bitmapInfo, not the current drawable, so
            // repeated calls don't compound.
            BitmapInfo newBitmapInfo = ImageLegacyEngine.HueSaturationVibranceWithAlpha(hueValue, 0.0f, 0.0f, true, bitmapInfo);

            setResDrawable(new BitmapDrawable(getResources(), newBitmapInfo.getBitmap()));

            ImageLegacyEngine.releaseBitmapInfo(newBitmapInfo);
        }

        // A new BitmapDrawable starts fully opaque, so the current alpha is applied again.
        setAlpha(getAlpha(), false);

        invalidate();
    }

    public void setItemType(SVGUtil.DecoItemType decoItemType) {
        this.itemType = decoItemType;
    }

    /**
     * A black MULTIPLY filter sets every colour channel to zero and keeps each pixel's alpha,
     * turning the blur into a black shadow; the argument must not be null, and the old bitmap is
     * recycled first.
     */
    public void setResBlurDrawable(Drawable resBlurDrawable) {

        if (this.resBlurDrawable != null) {

            ((BitmapDrawable) this.resBlurDrawable).getBitmap().recycle();
            this.resBlurDrawable = null;
        }

        this.resBlurDrawable = resBlurDrawable;

        this.resBlurDrawable.setFilterBitmap(true);
        this.resBlurDrawable.setBounds(0, 0, this.viewRect.width(), this.viewRect.height());
        this.resBlurDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        this.resBlurDrawable.setAlpha((int) shadowWithAlpha);
    }

    /**
     * Unlike the shadow setter, this applies no alpha or colour filter, so callers must reapply
     * them, as setHue does. Bounds cover the whole view.
     */
    public void setResDrawable(Drawable resDrawable) {

        if (this.resDrawable != null) {

            ((BitmapDrawable)this.resDrawable).getBitmap().recycle();
            this.resDrawable = null;
        }

        this.resDrawable = resDrawable;

        this.resDrawable.setFilterBitmap(true);
        this.resDrawable.setBounds(0, 0, this.viewRect.width(), this.viewRect.height());
    }

    public void setShadowAlpha(float shadowAlpha) {

        setShadowAlpha(shadowAlpha, false);
    }

    /**
     * Going through cacheShadowAlpha keeps the shadow at or below the image alpha.
     */
    public void setShadowAlpha(float shadowAlpha, boolean withCache) {

        // 그림자는 캐시를 해줌
        cacheShadowAlpha(shadowAlpha);

        if (resBlurDrawable != null) {
            resBlurDrawable.setAlpha((int) shadowWithAlpha);
        }

        invalidate();
    }
}
