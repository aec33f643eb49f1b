/*
 * Builds a horizontal strip with one thumbnail button per sticker animation item from
 * StickerManager, and tracks which one is selected. init places the buttons in a single
 * FrameLayout, positioning each by an accumulated left margin, then adds a trailing spacer so the
 * last button gets the same end gap as the first. Each button's tag holds its item identifier.
 * Lookups by identifier, clicks and programmatic selection all end in the three-argument button
 * overload. That overload swaps the normal and selected thumbnails, scrolls the chosen button to
 * the centre and, unless silent, notifies the listener.
 */
package com.privodex.function.sticker.ui.edit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privodex.GR;
import com.privodex.ag.geometry.AGSize;
import com.privodex.preset.sticker.StickerManager;
import com.privodex.preset.sticker.item.StickerAnimationItem;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.SelectedImageView;

import java.util.ArrayList;
import java.util.List;

public class StickerEditAnimationScrollView extends HorizontalScrollView {

    /**
     * Receives the selected button and its item each time a selection is made without the silent
     * flag, including re-selection of the button already selected.
     */
    public interface OnAnimationItemClickListener {

        public void onAnimationItemClicked(SelectedImageView anchorView, StickerAnimationItem item);
    }

    protected FrameLayout mContentLayout;
    protected List<SelectedImageView> buttons;

    /**
     * Button currently showing its selected thumbnail; null until the first selection.
     */
    protected SelectedImageView mSelectedButton;

    protected OnAnimationItemClickListener mItemClickListener;

    public StickerEditAnimationScrollView(Context context) {
        super(context);
        init(context, null);
    }

    public StickerEditAnimationScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StickerEditAnimationScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Linear scan comparing each button's tag, unboxed to int, with the identifier; returns null
     * when no button matches, which the identifier overload treats as a no-op.
     */
    protected SelectedImageView getAnimationButton(int identifier) {

        for (SelectedImageView button : buttons) {
            if ((int) button.getTag() == identifier) {
                return button;
            }
        }

        return null;
    }

    protected int getButtonLeftMargin() {
        return GR.pxInt(16f);
    }

    protected AGSize getButtonSize() {
        return new AGSize(GR.pxInt(33f), GR.pxInt(33f));
    }

    protected int getFirstMargin() {
        return GR.pxInt(21f);
    }

    /**
     * mClickListener is already assigned here, because field initializers run right after super()
     * and before the constructor body calls init.
     */
    protected void init(Context context, AttributeSet attrs) {

        mContentLayout = new FrameLayout(context);
        mContentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addView(mContentLayout);

        buttons = new ArrayList<>();

        // When this is null, no buttons and no end spacer are added, and buttons stays empty, so
        // every identifier lookup returns null.
        ArrayList<StickerAnimationItem> animationItems = StickerManager.manager().getAnimationItems();

        if (animationItems != null) {

            FrameLayout.LayoutParams buttonParams = null;
            SelectedImageView button = null;

            AGSize buttonSize = getButtonSize();

            int marginLeft = getFirstMargin();

            for (StickerAnimationItem item : animationItems) {

                button = new SelectedImageView(context);
                button.setBackgroundColor(Color.TRANSPARENT);
                button.setTag(item.getIdentifier());
                button.setOnClickListener(mClickListener);
                button.setImageDrawable(GR.drawable(item.getThumbNormalName()));

                // Button views wrap their drawable; only the stepping below uses getButtonSize, so
                // a thumbnail wider than that width would overlap the next button.
                buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                buttonParams.leftMargin = marginLeft;

                button.setLayoutParams(buttonParams);

                mContentLayout.addView(button);

                buttons.add(button);

                // Reading the sizes as first 21, width 33 and gap 16, buttons land at left 21, 70
                // and 119, and marginLeft ends at 168.
                marginLeft += (buttonSize.width + getButtonLeftMargin());
            }

            FrameLayout endMarginLayout = new FrameLayout(context);
            FrameLayout.LayoutParams endMarginParams = new FrameLayout.LayoutParams(getFirstMargin(), ViewGroup.LayoutParams.MATCH_PARENT);
            // Backing off one gap puts the spacer at the last button's right edge, 168 − 16 = 152
            // = 119 + 33 in the example, so its width gives an end margin equal to the first
            // margin.
            endMarginParams.leftMargin = marginLeft - getButtonLeftMargin();

            endMarginLayout.setLayoutParams(endMarginParams);

            mContentLayout.addView(endMarginLayout);
        }
    }

    /**
     * Clicks take the same path as programmatic selection, so they are not silent and they scroll
     * with animation.
     */
    protected View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof SelectedImageView) {

                SelectedImageView button = (SelectedImageView) view;
                setAnimationButtonSelected(button);
            }
        }
    };

    /**
     * Defaults to notifying the listener and scrolling with animation.
     */
    public void setAnimationButtonSelected(int identifier) {
        setAnimationButtonSelected(identifier, false);
    }

    public void setAnimationButtonSelected(int identifier, boolean silent) {
        setAnimationButtonSelected(identifier, silent, true);
    }

    public void setAnimationButtonSelected(int identifier, boolean silent, boolean animated) {

        SelectedImageView button = getAnimationButton(identifier);

        if (button != null) {
            setAnimationButtonSelected(button, silent, animated);
        }
    }

    public void setAnimationButtonSelected(SelectedImageView button) {
        setAnimationButtonSelected(button, false);
    }

    public void setAnimationButtonSelected(SelectedImageView button, boolean silent) {
        setAnimationButtonSelected(button, silent, true);
    }

    /**
     * The button must not be null, because its tag is read before any check. The previous button
     * is restored to its normal thumbnail before the new one gets its selected thumbnail, so
     * tapping the current button again ends with it still selected.
     */
    public void setAnimationButtonSelected(SelectedImageView button, boolean silent, boolean animated) {

        SelectedImageView prevButton = mSelectedButton;
        mSelectedButton = button;

        int identifier = (int) button.getTag();
        StickerAnimationItem item = StickerManager.manager().getAnimationItem(identifier);

        if (prevButton != null) {

            int prevIdentifier = (int) prevButton.getTag();
            StickerAnimationItem prevItem = StickerManager.manager().getAnimationItem(prevIdentifier);
            setButtonSelected(prevButton, prevItem, false);
        }

        if (mSelectedButton != null) {
            setButtonSelected(mSelectedButton, item, true);
            scrollToCenter(mSelectedButton, animated);
        }

        // Silent selection updates the visuals and the scroll position without calling back, which
        // lets callers sync the strip to existing state.
        if (mItemClickListener != null && !silent) {
            mItemClickListener.onAnimationItemClicked(mSelectedButton, item);
        }
    }

    public void setAnimationClickListener(OnAnimationItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Sets the view's selected state and the matching thumbnail drawable named by the item.
     */
    protected void setButtonSelected(SelectedImageView button, StickerAnimationItem item, boolean selected) {

        button.setSelected(selected);

        if (selected) {
            button.setImageDrawable(GR.drawable(item.getThumbSelectedName()));
        } else {
            button.setImageDrawable(GR.drawable(item.getThumbNormalName()));
        }
    }
}
