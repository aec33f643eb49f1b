/*
 * Supplies a page indicator for the background picker. The page count comes from the premium or
 * basic background index list, whichever BottomMenuController says is shown, and each page holds
 * twice the column count. Every view is a small round DotView, recolored on each bind, so
 * refreshing the adapter moves the highlight whenever the selected page changes.
 */
package com.privodex.Moldiv.collage.edit.sub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privodex.GlobalResource;
import com.privodex.Moldiv.collage.edit.BottomMenuController;

/**
 * One dot per page of the shown background tab (two rows of column thumbnails a page); the dot of
 * BottomMenuController.selectedBgPagePosition is drawn lighter.
 */
public class HorizontialIndicatorBgListAdapter extends BaseAdapter {
    private final Context context;
    private final int column;

    public HorizontialIndicatorBgListAdapter(Context context, int column) {
        this.context = context;
        this.column = column;
    }

    @Override
    public int getCount() {
        // Integer division: with 24 entries and 4 columns there are 3 pages, and entries short of
        // a full page add no dot; column must be positive.
        return (BottomMenuController.isPremiumPage ? BgIndexList.premium_bg_index_list : BgIndexList.basic_bg_index_list).length / (column * 2);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every view this adapter creates is a DotView, so a recycled view can be cast safely.
        DotView dot = convertView == null ? new DotView(context) : (DotView) convertView;
        dot.paint.setColor(Color.parseColor(position == BottomMenuController.selectedBgPagePosition ? "#dbdbdb" : "#919191"));
        dot.invalidate();
        return dot;
    }

    private static class DotView extends View {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * The view is wider than the dot, so the extra width becomes the gap between neighbouring
         * dots.
         */
        final int width = GlobalResource.getPxInt(13.0f), height = GlobalResource.getPxInt(6.0f);

        DotView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The radius is half the height, so the circle fills the height and is centred within
            // the wider view.
            canvas.drawCircle(width / 2, height / 2, height / 2, paint);
        }
    }
}
