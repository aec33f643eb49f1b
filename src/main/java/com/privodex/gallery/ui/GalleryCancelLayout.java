/*
 * Holds an icon and a single-line label and positions them by absolute x offsets rather than by
 * RelativeLayout rules, then sets its own width to fit them. The icon goes at startImageViewX, and
 * the label goes startTextViewX past the icon's right edge. Positions are applied after the first
 * global layout, when child widths are known, and again whenever setSubviewsStartX changes the
 * offsets.
 */
package com.privodex.gallery.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GalleryCancelLayout extends RelativeLayout {

    private ImageView imageView;
    private TextView textView;

    private int startImageViewX;
    private int startTextViewX;

    public GalleryCancelLayout(Context context, int startImageViewX, int startTextViewX) {
        super(context);

        this.startImageViewX = startImageViewX;
        this.startTextViewX = startTextViewX;

        init(context);
    }

    private void init(Context context) {

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        imageView = new ImageView(context);
        imageView.setLayoutParams(layoutParams);
        this.addView(imageView);

        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);

        textView = new TextView(context);
        textView.setLayoutParams(layoutParams2);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        this.addView(textView);

        // Child widths are 0 before the first layout, so refreshLayout waits for it. The listener
        // then removes itself, so this runs only once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                refreshLayout();

                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Adds up the offsets and widths. For example, icon start 10, icon width 40, text start 8 and
     * text width 100 put the icon at x 10 and the text at x 58, and make the layout 158 px wide.
     * This needs layout params from a parent, because it reads and changes them.
     */
    public void refreshLayout() {

        int measuredWidth = 0;

        if (imageView != null) {
            imageView.setX(startImageViewX);
            measuredWidth += startImageViewX + imageView.getWidth();
        }

        if (textView != null) {
            textView.setX(startTextViewX + measuredWidth);
            measuredWidth += startTextViewX + textView.getWidth();
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = measuredWidth;
        // Reassigning the params requests a new layout so the new width takes effect.
        setLayoutParams(params);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
    }

    public void setSubviewsStartX(int startImageViewX, int startTextViewX) {

        this.startImageViewX = startImageViewX;
        this.startTextViewX = startTextViewX;

        refreshLayout();
    }
}
