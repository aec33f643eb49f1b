/*
 * Builds one filter thumbnail tile: a vertical column with a preview image above a text label, an
 * icon laid over the image area, and a round badge for review-unlockable filters that were not
 * owned when the tile was built. The constructor reads sizes from dimension resources, builds the
 * child views, then shows the filter name in upper case as the label. onMeasure and onLayout force
 * the content to imageSize.width by layoutSize.height at the origin, and they centre the badge on
 * the content's top-right corner. setSelected calls refreshView, which swaps the image for the
 * icon and paints backgrounds with the colour stored by setItemBgColor. refreshViews hides or
 * shows the badge according to current ownership.
 */
package com.pelratec.glio.capture.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalControl;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.text.TextAutoResizeView;
import com.pelratec.glio.capture.model.GLIOCaptureFilter;
import com.pelratec.glio.capture.service.GLIOCapturePremiumService;

public class GLIOCaptureFilterView extends ViewGroup {

    private static final String TAG = "CaptureFilterView";

    // Badge
    private static ShapeDrawable badgeDrawable;

    private static int getPointColor() {
        return 0xFF3FB1DC;
    }

    public GLIOCaptureFilter filter;

    public ImageView imageView;
    public RelativeLayout contentLayout;
    public TextAutoResizeView textView;
    public ImageView iconView;
    public ImageView badgeView;

    private float textFontSize;

    private AGSize layoutSize;
    private AGSize imageSize;
    private AGSize iconSize;
    private AGSize textSize;

    private int itemColor;

    /**
     * filter and filter.name must be non-null, since the name is upper-cased here and compared in
     * initThumbnailLayout; initSizeValues must run first because the layout reads textSize and
     * textFontSize.
     */
    public GLIOCaptureFilterView(Context context, GLIOCaptureFilter filter, AGSize layoutSize, AGSize imageSize) {
        super(context);

        this.filter = filter;

        this.layoutSize = layoutSize;
        this.imageSize = imageSize;

        initSizeValues();
        initThumbnailLayout(context);

        this.textView.setText(filter.name.toUpperCase());
    }

    private void initSizeValues() {
        // Dimensions come back as float pixels and are rounded to whole pixels for AGSize.
        this.iconSize = new AGSize(
                Math.round(GlobalResource.getDimension("capture_filter_icon_width")),
                Math.round(GlobalResource.getDimension("capture_filter_icon_height")));

        this.textSize = new AGSize(
                Math.round(GlobalResource.getDimension("capture_filter_text_width")),
                Math.round(GlobalResource.getDimension("capture_filter_text_height")));

        // Font
        this.textFontSize = GlobalResource.getDimension("capture_filter_text_size");
    }

    private void initThumbnailLayout(Context context) {
        // Root
        addView(contentLayout = new RelativeLayout(context));

        // The column is as wide as the image and as tall as the whole tile, so the label sits in
        // the height left below the image.
        ViewGroup.LayoutParams thumbnailLayoutPs = new ViewGroup.LayoutParams(
                this.imageSize.width,
                this.layoutSize.height);

        LinearLayout thumbnailLayout = new LinearLayout(context);
        thumbnailLayout.setLayoutParams(thumbnailLayoutPs);
        thumbnailLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams thumbImgVwPs = new LinearLayout.LayoutParams(
                this.imageSize.width,
                this.imageSize.height);

        this.imageView = new ImageView(context);
        this.imageView.setLayoutParams(thumbImgVwPs);

        // Padding is 5% of the label width horizontally and 10% of its height vertically; a 200x40
        // label gives xPad 10 and yPad 4.
        int xPad = (int) (textSize.width * 0.05f);
        int yPad = (int) (textSize.height * 0.1f);

        LinearLayout.LayoutParams labelVwPs = new LinearLayout.LayoutParams(
                this.textSize.width,
                this.textSize.height);

        this.textView = new TextAutoResizeView(context);
        this.textView.setPadding(xPad, yPad, xPad, yPad);

        this.textView.setId(GlobalControl.generateViewId());

        // Font
        this.textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));

        // OR-ing the flag adds synthetic bold while keeping the existing paint flags.
        this.textView.setPaintFlags(this.textView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        this.textView.setTextSize(this.textFontSize);

        this.textView.setSingleLine(true);
        this.textView.setTextColor(Color.WHITE);

        this.textView.setGravity(Gravity.CENTER);

        this.textView.setLayoutParams(labelVwPs);

        thumbnailLayout.addView(this.imageView);
        thumbnailLayout.addView(this.textView);

        // The icon gets the image's size and is centred horizontally; with no vertical rule it
        // sits at the top, over the image, and CENTER_INSIDE never enlarges the drawable.
        RelativeLayout.LayoutParams iconVwPs= new RelativeLayout.LayoutParams(
                this.imageSize.width,
                this.imageSize.height);

        iconVwPs.addRule(RelativeLayout.CENTER_HORIZONTAL);

        this.iconView = new ImageView(context);
        this.iconView.setLayoutParams(iconVwPs);
        this.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // The filter named exactly "NORMAL" gets a different icon drawable from all other filters.
        if (this.filter.name.equals("NORMAL")) {
            this.iconView.setImageDrawable(GlobalResource.getDrawable("camera_fx_thumb_check_on"));
        }
        else {
            this.iconView.setImageDrawable(GlobalResource.getDrawable("camera_fx_thumb_on"));
        }

        // The icon is added after the column, so it is drawn above the image.
        this.contentLayout.addView(thumbnailLayout);
        this.contentLayout.addView(this.iconView);

        // If the filter is already owned at construction, badgeView stays null and refreshViews
        // can never show a badge for this tile.
        if (this.filter.freeWithReview) {
            if (GLIOCapturePremiumService.getService().getOwnedFilter(this.filter)) {
                return;
            }
            int badgeSize = GlobalResource.getPxInt(8);

            if (badgeDrawable == null) {
                badgeDrawable = new ShapeDrawable(new OvalShape());
                badgeDrawable.setIntrinsicWidth(badgeSize);
                badgeDrawable.setIntrinsicHeight(badgeSize);
                badgeDrawable.getPaint().setColor(getPointColor());
                badgeDrawable.getPaint().setStyle(Paint.Style.FILL);
                badgeDrawable.getPaint().setAntiAlias(true);
            }

            this.badgeView = new ImageView(context);
            this.badgeView.setImageDrawable(badgeDrawable);

            // The badge is measured once, here, at an exact size; onMeasure never measures it, and
            // onLayout reads this measured width.
            this.badgeView.measure(View.MeasureSpec.makeMeasureSpec(badgeSize, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(badgeSize, View.MeasureSpec.EXACTLY));

            // Added to this group rather than to contentLayout, so onLayout can place it partly
            // above and right of the content.
            addView(this.badgeView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The content is sized exactly, whatever specs the parent passes.
        this.contentLayout.measure(
                View.MeasureSpec.makeMeasureSpec(this.imageSize.width, MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(this.layoutSize.height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        this.contentLayout.layout(
                0,
                0,
                this.contentLayout.getMeasuredWidth(),
                this.contentLayout.getMeasuredHeight());

        // Badge centered on the top-right corner of the content
        if (this.badgeView != null) {
            int badgeSize = this.badgeView.getMeasuredWidth();
            // Example: a 24 px badge on 150 px content gives left 138 and right 162; with
            // getPxInt(1) equal to 3, top is -9 and bottom is 15.
            int left = this.contentLayout.getMeasuredWidth() - (badgeSize / 2);
            int top = -(badgeSize / 2) + GlobalResource.getPxInt(1);
            int right = left + badgeSize;
            int bottom = top + badgeSize;

            this.badgeView.layout(left, top, right, bottom);
        }
    }

    public void setItemBgColor(int color) {
        this.itemColor = color;
        // The colour is stored for refreshView and painted on the label right away.
        this.textView.setBackgroundColor(this.itemColor);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // Refresh runs after super so that isSelected already reports the new state.
        refreshView();
    }

    public void refreshView() {
        if (isSelected()) {
            int color = getItemBgColor();

            this.imageView.setBackgroundColor(color);
            // When selected, the image is hidden and the content background takes the item colour,
            // so the icon shows on a solid fill.
            this.imageView.setVisibility(View.INVISIBLE);

            this.contentLayout.setBackgroundColor(color);
            this.iconView.setVisibility(View.VISIBLE);
        }
        else {
            this.iconView.setVisibility(View.INVISIBLE);
            this.imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Alpha 0 hides the badge while keeping its layout slot; tiles built without a badge are left
     * untouched.
     */
    public void refreshViews() {
        if (this.badgeView != null) {
            if (GLIOCapturePremiumService.getService().getOwnedFilter(this.filter)) {
                // 보유중인 필터입니다.
                this.badgeView.setAlpha(0.0f);
            }
            else {
                // 보유중인 필터가 아닙니다.
                this.badgeView.setAlpha(1.0f);
            }
        }
    }

    public int getItemBgColor() {
        return this.itemColor;
    }
}
