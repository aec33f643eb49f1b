/*
 * Loads one sticker item's images when it is constructed. The constructor builds an asset path
 * from the category and item through StickerObject. It then loads a normal and a blurred bitmap
 * through DecoResourceLoadManager, wraps both in drawables and converts the loaded item rectangle
 * to an integer Rect. The getters only return what the constructor loaded.
 */
package com.privodex.Moldiv.edit.action.design.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.Moldiv.deco.sticker.StickerObject;
import com.privodex.function.deco.DecoResourceLoadInfo;
import com.privodex.function.deco.DecoResourceLoadManager;
import com.privodex.util.SVGUtil;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.util.ArrayList;

public class StickerItemInfo {

    private final String TAG = "StickerItemInfo";

    protected String source;
    protected SVGUtil.DecoItemType type;
    protected ArrayList<SVGSmartPath> smartPathList;

    protected Drawable resDrawable;
    protected Drawable resBlurDrawable;

    protected Bitmap bitmap;
    protected Bitmap blurBitmap;
    protected Rect itemRect = new Rect();

    public StickerItemInfo(Context context, int category, int item) {
        // Item type
        type = StickerObject.getStickerItemType(category, item);

        // Source
        String fileName = StickerObject.getStickerSourceFileName(category, item);

        // SVG items use category folder + file name + ".svg". Other items drop the name from its
        // first dot onward and add ".png", e.g. "star.jpg" becomes folder + "star.png"; a name
        // without a dot is kept whole.
        if (type == SVGUtil.DecoItemType.SVG) {
            StringBuilder sourceSb = new StringBuilder(fileName);
            source = sourceSb.insert(0, StickerObject.getStickerCategoryFolder(category)).append(".svg").toString();

        } else {
            String[] names = fileName.split("\\.");

            StringBuilder sourceSb = new StringBuilder(names[0]);
            source = sourceSb.insert(0, StickerObject.getStickerCategoryFolder(category)).append(".png").toString();
        }

        DecoResourceLoadInfo loadInfo = DecoResourceLoadManager.loadDecoResourceBitmap(context, type, source, true, false);

        bitmap = loadInfo.bitmap;
        blurBitmap = loadInfo.blurBitmap;

        resDrawable = new BitmapDrawable(context.getResources(), bitmap);
        resBlurDrawable = new BitmapDrawable(context.getResources(), blurBitmap);

        // The int casts truncate fractional coordinates toward zero, e.g. 10.7 becomes 10.
        itemRect = new Rect((int) loadInfo.itemRect.left, (int) loadInfo.itemRect.top, (int) loadInfo.itemRect.right, (int) loadInfo.itemRect.bottom);
    }

    public Bitmap getBlurBitmap() {
        return blurBitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public SVGUtil.DecoItemType getItemType() {
        return type;
    }

    public Rect getItemRect() {
        return itemRect;
    }

    public enum DECOTYPE {TEXT, STICKER}

}
