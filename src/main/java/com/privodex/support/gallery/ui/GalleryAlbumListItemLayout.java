/*
 * Builds one row of the album list: a square cover frame on the left, with a highlight shape image
 * stacked under a center-cropped title image, and a vertical column on the right holding the album
 * name and the image count. The constructor runs the three init methods to create every child and
 * only then attaches them, so the order of those calls matters. The image and text views are
 * public so the owning list can fill in text, tags and bitmaps after building the row. Touches
 * tint the row light gray while pressed and white again on release or cancel.
 */
package com.privodex.support.gallery.ui;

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

import com.privodex.GlobalResource;

/**
 * 앨범 리스트 아이템
 */
public class GalleryAlbumListItemLayout extends LinearLayout {
    /** coverLayout */
    private FrameLayout coverLayout;

    /**
     * Fills the whole cover frame and is added to it first, so it is drawn underneath the title
     * image.
     */
    public ImageView shapeImageView;

    /**
     * Exactly as large as the cover frame when built by this constructor, because both sizes come
     * from the same albumTitleImageSize argument.
     */
    public ImageView albumTitleImageView;

    private LinearLayout subView;

    public TextView albumName;

    public TextView albumCount;

    // constructor ---------------------------------------------------------------------------- //

    public GalleryAlbumListItemLayout(Context context, int albumTitleImageSize, int albumTitleImageHorizontalMargin, int albumTitleImageVerticalMargin) {
        super(context);

        // The three init calls create coverLayout, the two image views and subView, which the
        // addView calls below need; running the addView calls first would pass null views.
        this.initCoverLayout(context, albumTitleImageSize, albumTitleImageHorizontalMargin, albumTitleImageVerticalMargin);
        this.initAlbumImage(context, albumTitleImageSize);
        this.initAlbumText(context);

        // A FrameLayout draws its later children on top, so the title image covers the shape image
        // wherever they overlap.
        this.coverLayout.addView(this.shapeImageView);
        this.coverLayout.addView(this.albumTitleImageView);
        this.addView(this.coverLayout);
        this.addView(this.subView);
    }

    /**
     * @param context
     */
    private void initAlbumImage(Context context, int imageViewSize) {

        // 이미지 highlight 쉐입이미지
        this.shapeImageView = new ImageView(context);
        FrameLayout.LayoutParams shapeImgParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.shapeImageView.setLayoutParams(shapeImgParam);

        this.albumTitleImageView = new ImageView(context);
        FrameLayout.LayoutParams imgParam = new FrameLayout.LayoutParams(imageViewSize, imageViewSize);
        this.albumTitleImageView.setLayoutParams(imgParam);
        // CENTER_CROP fills the square and trims the longer side, so covers of any aspect ratio
        // keep the same square tile.
        this.albumTitleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * @param context
     */
    private void initAlbumText(Context context) {

        // The resource dimension is a float and is truncated to whole pixels here.
        int albumTitleImageNameTextMargin = (int) GlobalResource.getDimension("gallery_album_title_image_name_text_margin");

        this.subView = new LinearLayout(context);
        LayoutParams linearLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Only left and right margins are set; they separate the text column from the cover frame
        // and from the row's right edge.
        linearLayoutParam.setMargins(albumTitleImageNameTextMargin, 0, albumTitleImageNameTextMargin, 0);
        linearLayoutParam.gravity = Gravity.CENTER_VERTICAL;
        this.subView.setLayoutParams(linearLayoutParam);
        this.subView.setOrientation(LinearLayout.VERTICAL);

        int albumNameTextImageCountTextSpacing = (int) GlobalResource.getDimension("gallery_album_name_text_image_count_text_spacing");

        this.albumName = new TextView(context);
        LayoutParams nameViewParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The name-to-count spacing is split between the two views with integer division, e.g. a
        // spacing of 9 gives 4 below the name and 4 above the count, 8 px in total.
        nameViewParam.setMargins(0, 0, 0, albumNameTextImageCountTextSpacing / 2);
        nameViewParam.gravity = Gravity.CENTER_VERTICAL;
        this.albumName.setLayoutParams(nameViewParam);
        // 한 줄로 표시하고 넘치면 말줄임
        this.albumName.setEllipsize(TextUtils.TruncateAt.END);
        this.albumName.setMaxLines(1);
        this.albumName.setIncludeFontPadding(false);
        // COMPLEX_UNIT_PX makes the TextView use the dimension as raw pixels, with no further
        // density or font scaling.
        this.albumName.setTextSize(TypedValue.COMPLEX_UNIT_PX, GlobalResource.getDimension("gallery_album_name_text_size"));
        this.albumName.setTextColor(GlobalResource.getColor("gallery_album_name_text"));

        this.albumCount = new TextView(context);
        LayoutParams countParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countParam.setMargins(0, albumNameTextImageCountTextSpacing / 2, 0, 0);
        countParam.gravity = Gravity.CENTER_VERTICAL;
        this.albumCount.setLayoutParams(countParam);
        this.albumCount.setIncludeFontPadding(false);
        this.albumCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, GlobalResource.getDimension("gallery_album_image_count_text_size"));
        this.albumCount.setTextColor(GlobalResource.getColor("gallery_album_image_count_text"));

        this.subView.addView(this.albumName);
        this.subView.addView(this.albumCount);
    }

    /**
     * @param context
     */
    private void initCoverLayout(Context context, int albumTitleImageSize, int albumTitleImageHorizontalMargin, int albumTitleImageVerticalMargin) {

        this.coverLayout = new FrameLayout(context);
        // The cover frame is a square of albumTitleImageSize with the given margins on each side,
        // e.g. size 100, horizontal 10 and vertical 8 take 120 px of width and make the row at
        // least 116 px tall.
        LayoutParams coverParam = new LayoutParams(albumTitleImageSize, albumTitleImageSize);
        coverParam.setMargins(albumTitleImageHorizontalMargin, albumTitleImageVerticalMargin, albumTitleImageHorizontalMargin, albumTitleImageVerticalMargin);
        this.coverLayout.setLayoutParams(coverParam);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // getActionMasked drops the pointer index bits, so multi-touch events still match the
        // plain action constants below.
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The gray stays while the finger moves, even off the row; only UP or CANCEL turns
                // it white again.
                this.setBackgroundColor(Color.LTGRAY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.setBackgroundColor(Color.WHITE);
                break;
        }

        // Returning the superclass result keeps the normal click handling, so the click listener
        // set by the album list still fires.
        return super.onTouchEvent(event);
    }
}
