/*
 * Lays out an icon and a single-line text side by side by hand: the image sits at startImageViewX,
 * the text starts startTextViewX past the image's right edge, and the layout's own width is set to
 * the total. Child widths are only known after a layout pass, so refreshLayout runs once on the
 * first global layout and again whenever setSubviewsStartX changes the offsets.
 */
package com.privodex.support.gallery.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GalleryCancelLayout extends RelativeLayout {

    private int startImageViewX;
    private int startTextViewX;
    private ImageView imageView;
    private TextView textView;

    // constructor ---------------------------------------------------------------------------- //

    public GalleryCancelLayout(Context context, int startImageViewX, int startTextViewX) {
        super(context);

        this.startImageViewX = startImageViewX;
        this.startTextViewX = startTextViewX;

        init(context);
    }

    // public methods ------------------------------------------------------------------------- //

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Example: image offset 10, image width 40, text offset 8 and text width 60 put the image at x
     * 10 and the text at x 58, and set this layout's width to 118.
     */
    public void refreshLayout() {

        int measuredWidth = 0;

        if (imageView != null) {
            imageView.setX(startImageViewX);
            measuredWidth += startImageViewX + imageView.getWidth();
        }

        if (textView != null) {
            textView.setX(measuredWidth + startTextViewX);
            measuredWidth += startTextViewX + textView.getWidth();
        }

        // Needs layout params already attached to this view, as they are once it has been added to
        // a parent.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = measuredWidth;
        setLayoutParams(layoutParams);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
    }

    /**
     * Offsets apply at once, using the children's current measured widths.
     */
    public void setSubviewsStartX(int startImageViewX, int startTextViewX) {
        this.startImageViewX = startImageViewX;
        this.startTextViewX = startTextViewX;
        refreshLayout();
    }

    // private methods ------------------------------------------------------------------------ //

    private void init(Context context) {

        // RelativeLayout places both children at the left edge by default; their real x positions
        // come only from setX in refreshLayout.
        LayoutParams imageViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        imageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageView = new ImageView(context);
        imageView.setLayoutParams(imageViewLayoutParams);
        addView(imageView);

        LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        textViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textView = new TextView(context);
        textView.setLayoutParams(textViewLayoutParams);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        addView(textView);

        // The listener removes itself after the first pass because setLayoutParams in
        // refreshLayout starts another layout, which would otherwise call it again.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                refreshLayout();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
}
