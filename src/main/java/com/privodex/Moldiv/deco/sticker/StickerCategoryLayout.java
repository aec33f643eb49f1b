/*
 * Builds the sticker picker in code and keeps one instance alive in a static field, so it can be
 * detached and reattached between uses. refreshSubviews() rebuilds the category adapter and then
 * calls selectCategory(), which stops the previous thumbnail load, builds a new item adapter and
 * grid spacing, and decides whether the banner shows. The static selectedCategory outlives the
 * instance and links the strip's highlight to the grid's contents. Clicks go to the single event
 * listener, and toggleLayoutState() handles showing and hiding, while
 * releaseSharedCategoryLayout() stops loading, clears references and the item thumbnail cache, and
 * drops the shared instance.
 */
package com.privodex.Moldiv.deco.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.deco.sticker.adapter.StickerCategoryAdapter;
import com.privodex.Moldiv.deco.sticker.adapter.StickerItemAdapter;
import com.privodex.Moldiv.main.sub.HorizontalListView;
import com.privodex.R;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;

/**
 * Full-screen sticker picker over a captured background: a close button, the category strip, the
 * sticker grid of the selected category and, for a premium category without premium, the
 * subscription banner.
 */
public class StickerCategoryLayout extends FrameLayout {

    public interface OnStickerCategoryEventListener {
        void onStickerCategoryCloseButtonClicked();

        void onStickerCategoryItemClicked(int categoryIndex, int itemIndex);

        void onStickerCategoryInAppBannerClicked(StickerCategoryLayout stickerCategoryLayout);
    }

    /**
     * Columns in the sticker grid; also passed to each item adapter.
     */
    private static final int HORIZONTAL_COUNT = 3;

    /** Category whose stickers are shown; the strip highlights it. */
    public static int selectedCategory = 0;

    private static StickerCategoryLayout sharedCategoryLayout;

    private OnStickerCategoryEventListener listener;
    /**
     * Read through isReturnToController() when the picker closes; set only when the layout is
     * shown.
     */
    private boolean returnToController;
    private final ImageView backgroundView;
    private final HorizontalListView categoryList;
    private final GridView itemGrid;
    private final SubscriptionBannerLayout bannerLayout;
    private StickerCategoryAdapter categoryAdapter;
    private StickerItemAdapter itemAdapter;

    /** One layout kept for the whole collage session, taken off its former parent. */
    public static StickerCategoryLayout newSharedCategoryLayout(Context context) {
        // Only the first call's context is used; later calls return the same instance detached
        // from its parent, because adding a view that still has a parent throws.
        if (sharedCategoryLayout == null) {
            sharedCategoryLayout = new StickerCategoryLayout(context);
        } else if (sharedCategoryLayout.getParent() != null) {
            ((ViewGroup) sharedCategoryLayout.getParent()).removeView(sharedCategoryLayout);
        }
        return sharedCategoryLayout;
    }

    public static void releaseSharedCategoryLayout() {
        if (sharedCategoryLayout != null) {
            // Stops loading before clearing references; clearing the field makes the next call
            // build a new layout.
            sharedCategoryLayout.dismiss();
            sharedCategoryLayout.release();
            sharedCategoryLayout = null;
        }
    }

    public StickerCategoryLayout(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Clickable so that touches on empty areas are consumed rather than passed to the views
        // beneath.
        setClickable(true);
        // Stays invisible until toggleLayoutState() shows it.
        setVisibility(View.INVISIBLE);

        backgroundView = new ImageView(context);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int spacing = (int) GlobalResource.getDimension("sticker_category_item_spacing");
        ImageView closeButton = new ImageView(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setPadding(spacing, spacing, spacing, spacing);
        closeButton.setOnClickListener(v -> {
            if (listener != null) listener.onStickerCategoryCloseButtonClicked();
        });
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.END;
        content.addView(closeButton, closeParams);

        categoryList = new HorizontalListView(context);
        categoryList.setOnItemClickListener((parent, view, position, id) -> selectCategory(position));
        content.addView(categoryList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) GlobalResource.getDimension("sticker_category_item_size") + spacing));

        itemGrid = new GridView(context);
        itemGrid.setNumColumns(HORIZONTAL_COUNT);
        itemGrid.setGravity(Gravity.CENTER);
        itemGrid.setStretchMode(GridView.NO_STRETCH);
        itemGrid.setOnItemClickListener((parent, view, position, id) -> {
            // Deco line cells carry their item index as tag; the others use their position.
            int itemIndex = itemAdapter.isDecoLineCategory() ? (Integer) view.getTag() : position;
            if (listener != null && itemIndex >= 0) listener.onStickerCategoryItemClicked(selectedCategory, itemIndex);
        });
        // A zero height with weight 1 lets the grid take all the height left below the close
        // button and the strip.
        content.addView(itemGrid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        bannerLayout = (SubscriptionBannerLayout) inflate(context, R.layout.subscription_banner_square, null);
        bannerLayout.setOnClickListener(v -> {
            if (listener != null) listener.onStickerCategoryInAppBannerClicked(this);
        });
        // The square banner's contents fill it, so it gets the banners' 62 height.
        addView(bannerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, GlobalResource.getPxInt(62), Gravity.BOTTOM));

        // Must run last, because selectCategory() uses the grid and the banner assigned above.
        refreshSubviews();
    }

    public void setOnStickerCategoryDelegate(OnStickerCategoryEventListener listener) {
        this.listener = listener;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundView.setImageBitmap(bitmap);
    }

    public boolean isReturnToController() {
        return returnToController;
    }

    /**
     * Shows the layout with a fade, remembering whether closing it returns to the calling
     * controller, or hides it at once.
     */
    public void toggleLayoutState(boolean returnToController, boolean show) {
        if (show) {
            this.returnToController = returnToController;
            // Starting from alpha 0 makes each show fade in over 200 ms, even if an earlier fade
            // was left part way.
            setAlpha(0);
            setVisibility(View.VISIBLE);
            animate().alpha(1).setDuration(200);
        } else {
            // Cancelled so that an unfinished fade does not keep running on a hidden layout.
            animate().cancel();
            setVisibility(View.INVISIBLE);
            // Drops the captured bitmap while hidden; a new one must be set before the next show.
            backgroundView.setImageBitmap(null);
        }
    }

    /** Rebuilds the lists, for example after a purchase or a new sticker list. */
    public void refreshSubviews() {
        if (StickerObject.stickerCategoryList == null || StickerObject.stickerCategoryList.isEmpty()) {
            // With no categories, the lists keep whatever adapters they had.
            return;
        }
        if (selectedCategory >= StickerObject.stickerCategoryList.size()) {
            // Resets an index that is out of range after the list shrank, for example 5 with only
            // 3 categories becomes 0.
            selectedCategory = 0;
        }
        categoryAdapter = new StickerCategoryAdapter(getContext());
        categoryList.setAdapter(categoryAdapter);
        selectCategory(selectedCategory);
    }

    private void selectCategory(int position) {
        selectedCategory = position;
        // Redraws the strip so the highlight follows the new selectedCategory.
        categoryAdapter.notifyDataSetChanged();
        // Stops the old adapter's load before it is replaced.
        dismiss();
        itemAdapter = new StickerItemAdapter(getContext(), position, HORIZONTAL_COUNT);
        itemAdapter.setAdapterEnabled(true);
        itemGrid.setColumnWidth(itemAdapter.getItemSize());
        itemGrid.setHorizontalSpacing(itemAdapter.getGridItemHorizontalSpacing());
        // Deco line categories get no vertical gap between rows.
        itemGrid.setVerticalSpacing(itemAdapter.isDecoLineCategory() ? 0 : itemAdapter.getGridItemVerticalSpacing());
        itemGrid.setAdapter(itemAdapter);
        // The banner starts transparent and gone: its own animations fade it in and out.
        if (StickerObject.isPremiumSticker(position) && !GlobalPayment.ownedPremium()) bannerLayout.showAnimation();
        else bannerLayout.hideAnimation();
    }

    /** Stops the running thumbnail load. */
    public void dismiss() {
        if (itemAdapter != null) {
            itemAdapter.dismiss();
        }
    }

    public void release() {
        listener = null;
        backgroundView.setImageBitmap(null);
        // Detaching the adapters lets them and their views be freed; a released instance has no
        // listener and no item adapter left.
        itemGrid.setAdapter(null);
        categoryList.setAdapter(null);
        itemAdapter = null;
        StickerItemAdapter.releaseMemCache();
    }
}
