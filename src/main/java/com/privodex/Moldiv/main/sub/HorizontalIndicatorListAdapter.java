/*
 * Supplies nine page-indicator dots for a horizontal list. The dot whose position equals
 * CollageActivity.currentFramePagePosition is drawn light grey, and every other dot is drawn
 * darker grey. Each dot is an IndicatorImageView of fixed size, built from 13 by 6 units converted
 * through GlobalResource.getPxInt. A recycled view only has its color reset.
 */
package com.privodex.Moldiv.main.sub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privodex.GlobalResource;
import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.ag.geometry.AGSize;

public class HorizontalIndicatorListAdapter extends BaseAdapter {
    private Context context;

    public HorizontalIndicatorListAdapter(Context ctx) {
        this.context = ctx;
    }

    @Override
    public int getCount() {
        return 9;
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
        IndicatorImageView iv;
        if (convertView == null) {
            iv = new IndicatorImageView(context, new AGSize(GlobalResource.getPxInt(13.0f), GlobalResource.getPxInt(6.0f)));
        } else {
            iv = (IndicatorImageView) convertView;
        }

        if (position == CollageActivity.currentFramePagePosition) {
            iv.setCircleColor("#dbdbdb");
        } else {
            iv.setCircleColor("#919191");
        }

        return iv;
    }


    private class IndicatorImageView extends View {
        private Paint p;
        private AGSize viewSize;

        /**
         * Measured size is fixed at the given size whatever the parent offers. onDraw fills a
         * circle centered in the view with radius half the height, using integer division: for
         * example, 26 by 12 gives center (13, 6) and radius 6.
         */
        public IndicatorImageView(Context context, AGSize size) {
            super(context);
            viewSize = size;
            p = new Paint();
            p.setAntiAlias(true);
            p.setColor(Color.parseColor("#919191"));
            p.setStyle(Paint.Style.FILL);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawCircle((viewSize.width / 2), (viewSize.height / 2), (viewSize.height / 2), p);
        }

        @Override
        protected void onMeasure(int widthMeasure, int heightMeasure) {
            setMeasuredDimension(viewSize.width, viewSize.height);
        }

        /**
         * Changing the color calls invalidate, so a recycled dot redraws with its new color.
         */
        public void setCircleColor(String circleColor) {
            p.setColor(Color.parseColor(circleColor));
            invalidate();
        }
    }
    // end of [IndicatorImageView]
}
