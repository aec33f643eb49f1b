/*
 * Holds the sharp and blurred sticker bitmaps, the drawables built from them and the item's size
 * rectangle, and can recycle both bitmaps together with the bitmaps their drawables wrap.
 */
package com.privodex.function.deco;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DecoResourceLoadInfo {

    public Bitmap bitmap;
    public Bitmap blurBitmap;

    public Drawable resDrawable;
    public Drawable resBlurDrawable;

    public RectF itemRect;

    public void removeBitmap() {

        // 이미지가 존재할 경우 삭제
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;

            // Only runs when the bitmap field is set, and then dereferences resDrawable, so each
            // bitmap needs its drawable set too; recycle() on a bitmap that is already recycled
            // does nothing.
            if (resDrawable instanceof  BitmapDrawable) {
                ((BitmapDrawable) resDrawable).getBitmap().recycle();
            }
            resDrawable.setCallback(null);
        }

        if (blurBitmap != null) {
            blurBitmap.recycle();
            blurBitmap = null;

            if (resBlurDrawable instanceof  BitmapDrawable) {
                ((BitmapDrawable) resBlurDrawable).getBitmap().recycle();
            }

            resBlurDrawable.setCallback(null);
        }
    }
}
