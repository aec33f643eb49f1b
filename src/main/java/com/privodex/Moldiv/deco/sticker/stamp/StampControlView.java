/*
 * A stamp placed on the decoration canvas. It passes the parent view a drawable, built from a
 * StampInfo or supplied directly, and keeps that StampInfo for later lookups. checkTouch reports
 * whether a touch lands on the resize handle or on the stamp body, using the parent's item_rect,
 * buttonW, scale and mapped_point. dispose clears the parent's drawing flags and its size button.
 */
package com.privodex.Moldiv.deco.sticker.stamp;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.GlobalFeature;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;

public class StampControlView extends DecoControlView {

    public StampInfo stampInfo = null;
    /**
     * The drawable comes from StampInfo.getStampDrawable, so stampInfo must be non-null here
     * because its type is read before this body runs.
     */
    public StampControlView(Context context, int x, int y, int size, StampInfo stampInfo) {
        super(context, x, y, size, StampInfo.getStampDrawable(context, stampInfo));
        this.stampInfo = stampInfo;
    }

    public StampControlView(Context context, int x, int y, int size, StampInfo stampInfo, Drawable drawable) {
        super(context, x, y, size, drawable);
        this.stampInfo = stampInfo;
    }

    public StampControlView(Context context, int size, StampInfo stampInfo) {
        super(context, size, StampInfo.getStampDrawable(context, stampInfo));
        this.stampInfo = stampInfo;
    }

    public StampControlView(Context context, int size, StampInfo stampInfo, Drawable drawable) {
        super(context, size, drawable);
        this.stampInfo = stampInfo;
    }



    /**
     * A non-zero value is used as a drawable resource id and wins over stamp_path in
     * getStampDrawable.
     */
    public Integer stamp_index = 0;
    public String stamp_path = "";
    public boolean isTempSelectedItem = false;

    @Override
    public TouchStatus checkTouch(float x, float y) {

        // Copied so the tablet scaling below never changes item_rect itself.
        RectF rectF = new RectF(item_rect);
        if ( GlobalFeature.getScreenType().isTablet() ) {
            Matrix matrix = new Matrix();
            float ratio = (DecoParentLayout.getCurrentConfigurationRatio());
            // Scales around the rect centre: a ratio of 1.5 turns a 100-wide rect into a 150-wide
            // one with the same centre.
            matrix.setScale(ratio, ratio, item_rect.centerX(), item_rect.centerY());
            matrix.mapRect(rectF);
        }

        mappingPosition(x, y);
        float scale = getScale();
        // The handle is a square of side 2*buttonW/scale centred on the rect's top-right corner.
        // With buttonW 40 and scale 2 it spans right-20 to right+20 and top-20 to top+20.
        int left = ((int)(rectF.right - buttonW / scale));
        int right = ((int)(rectF.right - buttonW / scale) + (int)(buttonW * 2.0F / scale));
        int top = ((int)(rectF.top - buttonW / scale));
        int bottom = ((int)(rectF.top - buttonW / scale) + (int)(buttonW * 2.0F / scale));
        Rect downOneTouchBound = new Rect(left, top, right, bottom);
        // The handle is tested first, so a touch where it overlaps the body returns SCALE.
        if (downOneTouchBound.contains(mapped_point.x, mapped_point.y)) {
            return TouchStatus.SCALE;
        }
        else if (rectF.contains(mapped_point.x, mapped_point.y)) {
            return TouchStatus.STAMP;
        }
        return TouchStatus.NONE;
    }

    @Override
    public void dispose() {
        isViewSet = false;
        drawFlag = false;

        if (size_button != null) {
            size_button.recycle();
            // Nulled after recycling so a second dispose skips the recycle.
            size_button = null;
        }
    }

    public StampInfo getStampInfo() {
        return stampInfo;
    }

    public Drawable getStampDrawable() {
        if(stamp_index == 0) {
            // Magazine stamps take their image from the attachment, and the others decode the file
            // at stamp_path.
            if ( stampInfo.isMagazineItem() ) {
                return stampInfo.getMagazineAttachment().sourceImage(context);
            }
            else {
                return new BitmapDrawable(getResources(), stamp_path);
            }
        }
        else
            return context.getResources().getDrawable(stamp_index);
    }
}
