/*
 * A horizontal button with an icon followed by a single-line white title, with the total width
 * capped at limitWidth. When the icon plus the text is wider than that cap, onMeasure scales the
 * text down from its left edge and reports exactly limitWidth. refresh places both children by
 * hand: the icon at the left, the text right after it, and both centered vertically. It runs after
 * every layout and every setter.
 */
package com.privodex.Moldiv.collage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.GlobalResource;

public class IconTitleButton extends LinearLayout {

      private static final String TAG = "IconTitleButton";

      /**
       * Largest measured width the button may report.
       */
      private int limitWidth;

      private ImageView icon;
      private TextView text;

      /**
       * Width left for the text after scaling; it is updated only when the cap is exceeded.
       */
      private int textWidth;

      public IconTitleButton(int limitWidth, Context context) {
            super(context);
            
            setOrientation(HORIZONTAL);

            this.limitWidth =  limitWidth;
            
            LayoutParams iconLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iconLayoutParams.weight = 0;
            iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;

            icon = new ImageView(context);
            icon.setLayoutParams(iconLayoutParams);
            addView(icon);

            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textLayoutParams.weight = 1;
            textLayoutParams.gravity = Gravity.CENTER_VERTICAL;

            text = new TextView(context);
            text.setLayoutParams(textLayoutParams);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setTextColor(Color.WHITE);
            text.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            text.setGravity(Gravity.LEFT);
            text.setSingleLine(true);
            addView(text);
      }

      public static float getBaseMargin() {
            // Pixel value returned as a float.
            return GlobalResource.getPxInt(12);
      }

      private void refresh() {
            icon.setX(0);
            // Before the first layout the heights are 0, so the positions are corrected when
            // onLayout calls this again.
            icon.setY((getHeight() - icon.getHeight()) / 2.0f);
            
            text.setX(icon.getWidth());
            text.setY((getHeight() - text.getHeight()) / 2.0f);
      }

      public ImageView getIcon() {
            return icon;
      }

      public Rect getTextFitBounds() {
            Rect bounds = new Rect();
            text.getPaint().getTextBounds(text.getText().toString(), 0, text.getText().length(), bounds);
            return bounds;
      }

      public TextView getTextView() {
            return text;
      }


      @Override
      protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);

            refresh();
      }

      @Override
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int iconWidth = icon.getMeasuredWidth();
            int textWidth = text.getMeasuredWidth();
            
            int totalWidth = iconWidth + textWidth;
            
            // Example: limit 200, icon 40 and text 200 give 240 > 200, so textWidth is 160 and the
            // ratio is 0.8. A pivot of 0 keeps the text's left edge against the icon.
            if( totalWidth > limitWidth ) {
                this.textWidth = limitWidth - icon.getMeasuredWidth();
            
                float ratio = (float) (this.textWidth) / (float) (text.getMeasuredWidth());
                text.setPivotX(0);
                // Scaling is visual only, and the text's measured width stays the same.
                text.setScaleX(ratio);
                text.setScaleY(ratio);
                
                totalWidth = limitWidth;
            } else {
                text.setScaleX(1);
                text.setScaleY(1);
            }

            // The height comes from the superclass measure, and only the width is replaced.
            setMeasuredDimension(totalWidth, getMeasuredHeight());
      }

      public void setIconImageBitmap(Bitmap bitmap) {
            icon.setImageBitmap(bitmap);

            refresh();
      }

      public void setTitle(String title) {
            text.setText(title);

            refresh();
      }

      public void setTitleColor(int color) {
            text.setTextColor(color);

            refresh();
      }

      public void setTitleSize(float size) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

            refresh();
      }
}
