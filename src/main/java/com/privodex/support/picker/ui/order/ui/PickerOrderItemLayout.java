/*
 * One thumbnail cell of the picker order bar. It holds a rounded image, a shadow and duration text
 * shown for videos, an outline, and a small delete touch area shown while the cell is selected.
 * initViews creates the views and initConstraintSet stacks the image, shadow and outline in one
 * 53-unit box. setItemData fills the cell from the map keys "asset_item_info" and
 * "asset_thumbnail", using a copied bitmap when one is given and otherwise loading the thumbnail
 * URI with Glide. PickerOrderScrollView and PickerOrderContentLayout read the delete fields
 * directly.
 */
package com.privodex.support.picker.ui.order.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bumptech.glide.request.RequestOptions;
import com.privodex.GR;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.GlideApp;
import com.privodex.av.asset.Asset;
import com.privodex.ui.RoundedImageView;
import com.privodex.ui.order.ui.OrderItemLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.pelratec.GlobalStateList;

import java.util.HashMap;

public class PickerOrderItemLayout extends OrderItemLayout {

    /*
    contents, right under of PickerOrderItemLayout
     */
    protected RoundedImageView mOrderItemImageView;
    protected ImageView mItemShadowView;
    protected SingleLineTextView mTimeTextView;
    protected ImageView mItemRoundLineView;
    /**
     * Touch area larger than the button inside it; PickerOrderScrollView hit-tests taps against
     * its window rect.
     */
    protected ConstraintLayout mOrderItemDeleteLayout;
    /**
     * PickerOrderContentLayout toggles its pressed state during a drag.
     */
    protected ImageView mOrderItemDeleteButton;

    /*
     * style name
     */

    public String getOrderItemDeleteButtonResourceName() {
        // Normal delete image name, also used by setOrderItemDeleteButtonPressed(false).
        return "gallery_delete_off";
    }

    public String getOrderItemDeleteButtonPressedResourceName() {
        // Pressed delete image name, also used by setOrderItemDeleteButtonPressed(true).
        return "gallery_delete_on";
    }

    /*
     * size
     */
    public AGSize getOrderItemImageViewSize() {
        // With the 7-unit start and top margins, 7 + 53 = 60, which equals the 60-unit item size
        // in PickerOrderScrollView.
        return new AGSize(GlobalResource.getPxInt(53), GlobalResource.getPxInt(53));
    }

    public AGSize getOrderTimeTextViewSize() {
        return new AGSize(GlobalResource.getPxInt(53), GlobalResource.getPxInt(10));
    }

    public AGSize getOrderItemDeleteButtonSize() {
        return new AGSize(GlobalResource.getPxInt(20), GlobalResource.getPxInt(20));
    }

    public AGSize getOrderItemDeleteTouchLayoutSize() {
        // The area is 30 against the 20-unit button. The button is anchored top-left inside it, so
        // the extra 10 units lie to the right and below.
        return new AGSize(GlobalResource.getPxInt(30), GlobalResource.getPxInt(30));
    }

    /*
     * using resource
     */
    public Drawable getItemShadowDrawable() {
        return GlobalResource.getDrawable("gallery_select_shadow");
    }

    public Drawable getItemRoundLineDrawable() {
        return GlobalResource.getDrawable("gallery_select_line");
    }

    public Drawable getOrderItemDeleteButtonDrawable() {
        // Built from the normal, pressed and normal names, in that order.
        return GlobalStateList.getStateListDrawable(getOrderItemDeleteButtonResourceName(),
                getOrderItemDeleteButtonPressedResourceName(), getOrderItemDeleteButtonResourceName());
    }

    /*
    getter default
     */
    public int getImageViewLeftSideMargin() {
        return GlobalResource.getPxInt(7);
    }

    public int getImageViewTopMargin() {
        return GlobalResource.getPxInt(7);
    }

    /*
    constructure and init
     */
    public PickerOrderItemLayout(Context context) {
        super(context);
    }

    public PickerOrderItemLayout(Context context, String styleName) {
        super(context, styleName);
    }

    /*
    create View
     */
    @Override
    protected void initViews() {
        // order item
        mOrderItemImageView = new RoundedImageView(getContext());
        mOrderItemImageView.setId(View.generateViewId());
        // Corner radius for the thumbnail.
        mOrderItemImageView.setRadius(GlobalResource.getPx(6));

        addView(mOrderItemImageView);

        // shadow View
        mItemShadowView = new ImageView(getContext());
        mItemShadowView.setId(View.generateViewId());

        // resource
        mItemShadowView.setImageDrawable(getItemShadowDrawable());
        // Hidden until setTimeTextView finds a video.
        mItemShadowView.setVisibility(INVISIBLE);

        addView(mItemShadowView);

        // time text View
        mTimeTextView = new SingleLineTextView(getContext());
        mTimeTextView.setId(View.generateViewId());
        // Hidden until a video duration is set.
        mTimeTextView.setVisibility(INVISIBLE);
        mTimeTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        // Aligned to the view's end edge in white 9dip text, to sit in the thumbnail's lower
        // corner.
        mTimeTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        mTimeTextView.setTextColor(Color.WHITE);
        mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);

        addView(mTimeTextView);

        // round line View
        mItemRoundLineView = new ImageView(getContext());
        mItemRoundLineView.setId(View.generateViewId());

        // resource
        mItemRoundLineView.setImageDrawable(getItemRoundLineDrawable());
        mItemRoundLineView.setVisibility(INVISIBLE);

        addView(mItemRoundLineView);

        // delete layout
        mOrderItemDeleteLayout = new ConstraintLayout(getContext());
        mOrderItemDeleteLayout.setId(View.generateViewId());
        // Hidden until setSelected(true).
        mOrderItemDeleteLayout.setVisibility(INVISIBLE);

        addView(mOrderItemDeleteLayout);

        // delete
        mOrderItemDeleteButton = new ImageView(getContext());
        mOrderItemDeleteButton.setId(View.generateViewId());

        // The button is a child of the delete layout, not of this cell, so its constraints need
        // the separate set built in initConstraintSet.
        mOrderItemDeleteLayout.addView(mOrderItemDeleteButton);

        // resource
        mOrderItemDeleteButton.setImageDrawable(getOrderItemDeleteButtonDrawable());
    }

    @Override
    protected void initConstraintSet() {
        // constraint set
        mSet.clone(this);

        // image View
        mSet.connect(mOrderItemImageView.getId(), ConstraintSet.START, 0, ConstraintSet.START, getImageViewLeftSideMargin());
        // With both start and end connected and a fixed width, the image is placed between the
        // 7-unit start margin and the end. In a 60-unit cell, 7 + 53 fills it exactly. The shadow
        // and outline below repeat the same box so they overlay the image.
        mSet.connect(mOrderItemImageView.getId(), ConstraintSet.END, 0, ConstraintSet.END);
        mSet.connect(mOrderItemImageView.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP, getImageViewTopMargin());
        mSet.connect(mOrderItemImageView.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
        mSet.constrainWidth(mOrderItemImageView.getId(), getOrderItemImageViewSize().width);
        mSet.constrainHeight(mOrderItemImageView.getId(), getOrderItemImageViewSize().height);

        // shadow View
        mSet.connect(mItemShadowView.getId(), ConstraintSet.START, 0, ConstraintSet.START, getImageViewLeftSideMargin());
        mSet.connect(mItemShadowView.getId(), ConstraintSet.END, 0, ConstraintSet.END);
        mSet.connect(mItemShadowView.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP, getImageViewTopMargin());
        mSet.connect(mItemShadowView.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
        mSet.constrainWidth(mItemShadowView.getId(), getOrderItemImageViewSize().width);
        mSet.constrainHeight(mItemShadowView.getId(), getOrderItemImageViewSize().height);

        // round line View
        mSet.connect(mItemRoundLineView.getId(), ConstraintSet.START, 0, ConstraintSet.START, getImageViewLeftSideMargin());
        mSet.connect(mItemRoundLineView.getId(), ConstraintSet.END, 0, ConstraintSet.END);
        mSet.connect(mItemRoundLineView.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP, getImageViewTopMargin());
        mSet.connect(mItemRoundLineView.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
        mSet.constrainWidth(mItemRoundLineView.getId(), getOrderItemImageViewSize().width);
        mSet.constrainHeight(mItemRoundLineView.getId(), getOrderItemImageViewSize().height);

        // time text View
        mSet.connect(mTimeTextView.getId(), ConstraintSet.START, 0, ConstraintSet.START, getImageViewLeftSideMargin());
        mSet.connect(mTimeTextView.getId(), ConstraintSet.END, 0, ConstraintSet.END);
        mSet.connect(mTimeTextView.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
        // End and bottom margins keep the duration text inside the thumbnail's lower edge.
        mSet.setMargin(mTimeTextView.getId(), ConstraintSet.END, GlobalResource.getPxInt(8));
        mSet.setMargin(mTimeTextView.getId(), ConstraintSet.BOTTOM, GlobalResource.getPxInt(4));
        mSet.constrainWidth(mTimeTextView.getId(), getOrderTimeTextViewSize().width);
        mSet.constrainHeight(mTimeTextView.getId(), getOrderTimeTextViewSize().height);

        // delete layout
        mSet.connect(mOrderItemDeleteLayout.getId(), ConstraintSet.START, 0, ConstraintSet.START);
        mSet.connect(mOrderItemDeleteLayout.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
        mSet.constrainWidth(mOrderItemDeleteLayout.getId(), getOrderItemDeleteTouchLayoutSize().width);
        mSet.constrainHeight(mOrderItemDeleteLayout.getId(), getOrderItemDeleteTouchLayoutSize().height);

        // A separate set is needed because mSet only addresses direct children of this cell.
        ConstraintSet deleteSet = new ConstraintSet();
        deleteSet.clone(mOrderItemDeleteLayout);
        deleteSet.connect(mOrderItemDeleteButton.getId(), ConstraintSet.START, 0, ConstraintSet.START);
        deleteSet.connect(mOrderItemDeleteButton.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
        deleteSet.constrainWidth(mOrderItemDeleteButton.getId(), getOrderItemDeleteButtonSize().width);
        deleteSet.constrainHeight(mOrderItemDeleteButton.getId(), getOrderItemDeleteButtonSize().width);
        deleteSet.applyTo(mOrderItemDeleteLayout);
    }

    /*
    override
     */
    @Override
    public void setItemData(HashMap<String, Object> hashMap) {
        // super runs first, even when the map is null.
        super.setItemData(hashMap);

        if (hashMap == null) return;

        // The value is null when the key is missing; the else branch below handles that.
        Asset assetData = (Asset) hashMap.get("asset_item_info");
        Bitmap copyBitmap = null;

        // thumbnail bitmap exists, get thumbnail
        if (hashMap.containsKey("asset_thumbnail")) {
            Bitmap originBitmap = (Bitmap) hashMap.get("asset_thumbnail");

            if (originBitmap != null && !originBitmap.isRecycled()) {
                // Copying gives this view its own mutable bitmap, separate from the caller's. If
                // the copy returns null, the URI path below is used instead.
                copyBitmap = originBitmap.copy(originBitmap.getConfig(), true);
            }
        }

        // assign thumbnail bitmap
        if (assetData != null) {
            if (copyBitmap != null) {
                mOrderItemImageView.setImageBitmap(copyBitmap);

            } else {
                Uri thumbnailUri = assetData.getThumbnailUri();
                if (thumbnailUri != null) {

                    // frame(0) takes the first frame when the URI is a video; override asks Glide
                    // for a 100 by 100 decode.
                    RequestOptions options = new RequestOptions().frame(0).override(100, 100);

                    // Shows av_picker_thumb_none if loading fails, crops to fill, and skips the
                    // fade animation.
                    GlideApp.with(getContext())
                            .load(thumbnailUri)
                            .error(R.drawable.av_picker_thumb_none)
                            .centerCrop()
                            .dontAnimate()
                            .apply(options)
                            .into(mOrderItemImageView);
                }
            }

            // Runs for every non-null asset, so the time views are updated on each call.
            setTimeTextView(assetData);

        } else {

            // With a null asset, the only effect is a printed stack trace; image and text keep
            // their current content.
            try {
                throw new Throwable("assetData is null");

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    private void setTimeTextView(Asset asset) {
        if (asset.type == Asset.Type.VIDEO) {
            // The duration is rounded and formatted with an hour pattern or a minutes-only
            // pattern, for example 1:02:03 or 02:03.
            String timeString = asset.duration.round().toTimeString("%d:%02d:%02d", "%02d:%02d");

            mTimeTextView.setText(timeString);

            showHideTimeTextView(true);

        } else {
            // Cleared so a cell reused for a non-video does not keep an old duration.
            mTimeTextView.setText("");

            showHideTimeTextView(false);
        }
    }

    private void showHideTimeTextView(boolean isVisible) {
        if (isVisible) {
            mItemShadowView.setVisibility(VISIBLE);
            mTimeTextView.setVisibility(VISIBLE);

        } else {
            // Uses GONE here, while initViews starts these views as INVISIBLE; either way they are
            // not drawn.
            mItemShadowView.setVisibility(GONE);
            mTimeTextView.setVisibility(GONE);
        }
    }

    @Override
    public void setSelected(boolean isSelected) {
        if (isSelected) {
            // The delete area and the outline both follow the selection.
            mOrderItemDeleteLayout.setVisibility(VISIBLE);

            // round line setVisibility VISIBLE
            mItemRoundLineView.setVisibility(VISIBLE);

        } else {
            mOrderItemDeleteLayout.setVisibility(INVISIBLE);

            // round line setVisibility INVISIBLE
            mItemRoundLineView.setVisibility(INVISIBLE);
        }

        // super runs after the child views are updated.
        super.setSelected(isSelected);
    }

    /*
    setter for order delete mode
     */
    public void setOrderItemDeleteButtonPressed(boolean isPressed) {
        if (isPressed) {
            // Swaps in a single-state drawable fetched by name, so from here on the image follows
            // this method rather than the pressed state.
            mOrderItemDeleteButton.setImageDrawable(GR.drawable(getOrderItemDeleteButtonPressedResourceName()));

        } else {
            mOrderItemDeleteButton.setImageDrawable(GR.drawable(getOrderItemDeleteButtonResourceName()));
        }
    }

    // for order delete mode
    public void setOrderItemDeleteLayoutVisibility(int visibility) {
        // Lets callers show or hide the delete area independently of setSelected.
        mOrderItemDeleteLayout.setVisibility(visibility);
    }
}
