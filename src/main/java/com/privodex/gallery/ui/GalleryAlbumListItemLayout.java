/*
 * Builds one row of the album list. The row is a horizontal LinearLayout. Its left child is a
 * square FrameLayout with margins that stacks a full-size shape image under a center-cropped cover
 * image. Its right child is a vertical column holding the album name and the image count. The
 * constructor creates the parts before adding them. The caller fills the public image and text
 * views, and the touch handler tints the row while it is pressed.
 */
package com.privodex.gallery.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.global.GlobalResource;

public class GalleryAlbumListItemLayout extends LinearLayout {

    private FrameLayout coverLayout;
    private LinearLayout subView;
    public ImageView shapeImageView;
    public ImageView albumTitleImageView;
    public TextView albumName;
    public TextView albumCount;

    public GalleryAlbumListItemLayout(Context context, int thumbSize, int thumbMarginLeft, int thumbMarginTop) {
        super(context);

        // The three init calls create coverLayout, both image views and subView. These are null
        // until then, so they must run before the addView calls below.
        initCoverLayout(context, thumbSize, thumbMarginLeft, thumbMarginTop);
        initAlbumImage(context, thumbSize);
        initAlbumText(context);

        // The shape image is added first, so it draws underneath the cover image.
        coverLayout.addView(shapeImageView);
        coverLayout.addView(albumTitleImageView);
        this.addView(coverLayout);
        this.addView(subView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // Codes 0 and 2 are ACTION_DOWN and ACTION_MOVE, and turn the row light grey. Codes 1 and
        // 3 are ACTION_UP and ACTION_CANCEL, and restore white. Delegating to super keeps click
        // handling working.
        switch (motionEvent.getActionMasked()) {
            case 0:
            case 2:
                this.setBackgroundColor(Color.LTGRAY);
                break;
            case 1:
            case 3:
                this.setBackgroundColor(Color.WHITE);
                break;
        }

        return super.onTouchEvent(motionEvent);
    }

    private void initAlbumImage(Context context, int size) {
        shapeImageView = new ImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        shapeImageView.setLayoutParams(layoutParams);

        albumTitleImageView = new ImageView(context);
        // The cover is sized to thumbSize on both sides, the same as the frame, and CENTER_CROP
        // fills it without distortion. For example, a 400x300 bitmap in a 100 px square is scaled
        // to about 133x100 and cropped at the sides.
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(size, size);
        albumTitleImageView.setLayoutParams(layoutParams2);
        albumTitleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    private void initAlbumText(Context context) {

        // The same margin goes on the left and right of the text column, separating it from the
        // cover and from the row's end.
        int marginHorizontal = (int) GlobalResource.getDimension("gallery_album_title_image_name_text_margin");

        subView = new LinearLayout(context);
        LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLayoutParams.setMargins(marginHorizontal, 0, marginHorizontal, 0);
        textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        subView.setLayoutParams(textLayoutParams);
        subView.setOrientation(LinearLayout.VERTICAL);

        // The name-to-count spacing is split in half between the two texts. For example, 10 px
        // gives 5 px below the name and 5 px above the count. Integer division drops 1 px from odd
        // values.
        int verticalMargin = (int) GlobalResource.getDimension("gallery_album_name_text_image_count_text_spacing");

        albumName = new TextView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, verticalMargin/2);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        albumName.setLayoutParams(layoutParams);
        albumName.setEllipsize(TextUtils.TruncateAt.END);
        // Only the name is limited to one line with a trailing ellipsis. The count text has no
        // line limit.
        albumName.setMaxLines(1);
        albumName.setIncludeFontPadding(false);
        // Dimensions from GlobalResource are applied as raw pixels because the unit is
        // COMPLEX_UNIT_PX.
        albumName.setTextSize(TypedValue.COMPLEX_UNIT_PX, GlobalResource.getDimension("gallery_album_name_text_size"));
        albumName.setTextColor(GlobalResource.getColor("gallery_album_name_text"));

        albumCount = new TextView(context);
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.setMargins(0, verticalMargin/2, 0, 0);
        layoutParams2.gravity = Gravity.CENTER_VERTICAL;
        albumCount.setLayoutParams(layoutParams2);
        albumCount.setIncludeFontPadding(false);
        albumCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, GlobalResource.getDimension("gallery_album_image_count_text_size"));
        albumCount.setTextColor(GlobalResource.getColor("gallery_album_image_count_text"));

        subView.addView(albumName);
        subView.addView(albumCount);
    }

    private void initCoverLayout(Context context, int thumbSize, int thumbMarginLeft, int thumbMarginTop) {
        coverLayout = new FrameLayout(context);
        LayoutParams coverLayoutLayoutParams = new LayoutParams(thumbSize, thumbSize);
        // The horizontal margin is used on both sides and the top margin on both top and bottom.
        // For example, thumbSize 100 with top margin 8 makes the cover take 116 px of height.
        coverLayoutLayoutParams.setMargins(thumbMarginLeft, thumbMarginTop, thumbMarginLeft, thumbMarginTop);
        coverLayout.setLayoutParams(coverLayoutLayoutParams);
    }

}
