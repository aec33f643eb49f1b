/*
 * Horizontal item strip for the animation quick picker. It creates a single-thread executor in
 * initStyle, shuts it down on detach and recreates it on reattach, and hands it to each item
 * layout it binds, so all animation loads in the strip share one background thread. Selection is
 * tracked by item name rather than position. changedSelectedItem stores the name and walks every
 * pooled layout, and refreshValue repeats the check as layouts are rebound, so the highlight
 * follows the name. refreshValue also decides whether each cell shows the free badge.
 */
package com.privodex.function.letter.edit.content.animation.quick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalPayment;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ReusablePool;
import com.privodex.ui.quick.QuickItemLayout;
import com.privodex.ui.quick.QuickItemScrollView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LetterTextEditAnimationQuickItemScrollView extends QuickItemScrollView {

    private LetterTextEditAnimationQuickItemLayout mSelectedItemLayout;
    private String mSelectedItemName;
    private String mSelectedCategoryName;

    private ExecutorService mExecutorService;

    public LetterTextEditAnimationQuickItemScrollView(Context context) {
        super(context);
    }

    public LetterTextEditAnimationQuickItemScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterTextEditAnimationQuickItemScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The badge shows only when premium is not owned and the item belongs to the group named
     * "BASIC" but is not the "None" item; both names are compared case-insensitively. Example: not
     * premium, group "basic", item "Fade" shows it; item "NONE" hides it; owning premium hides it
     * for every item.
     */
    private void refreshTextFreeImageView(LetterTextEditAnimationQuickItemLayout letterTextEditAnimationQuickItemLayout) {
        if (!GlobalPayment.ownedPremium()) {
            if (letterTextEditAnimationQuickItemLayout.getItem().getGroup().getName().equalsIgnoreCase("BASIC")) {
                if (letterTextEditAnimationQuickItemLayout.getItem().getName().equalsIgnoreCase("None")) {
                    letterTextEditAnimationQuickItemLayout.showHideFreeImageView(false);
                } else {
                    letterTextEditAnimationQuickItemLayout.showHideFreeImageView(true);
                }
            } else {
                letterTextEditAnimationQuickItemLayout.showHideFreeImageView(false);
            }
        } else {
            letterTextEditAnimationQuickItemLayout.showHideFreeImageView(false);
        }
    }

    private void setSelectedCategoryName(String selectedCategoryName) {
        mSelectedCategoryName = selectedCategoryName;
    }

    private void setSelectedItemName(String selectedItemName) {
        mSelectedItemName = selectedItemName;
    }

    public void changedSelectedItem(String categoryName, String itemName) {
        // The item name is stored first because refreshSelectedAnimationItemLayout reads it for
        // each pooled layout.
        setSelectedItemName(itemName);
        setSelectedCategoryName(categoryName);

        // If the pool does not exist yet, only the names are recorded, and refreshValue applies
        // them when layouts are bound.
        if (mItemLayoutPool != null) {
            mItemLayoutPool.enumerateAllValues(new ReusablePool.Enumerable() {
                @Override
                public void enumerateValue(Object value) {
                    if (value instanceof LetterTextEditAnimationQuickItemLayout) {
                        LetterTextEditAnimationQuickItemLayout itemLayout = (LetterTextEditAnimationQuickItemLayout) value;
                        refreshSelectedAnimationItemLayout(itemLayout);
                    }
                }
            });
        }
    }

    public LetterTextEditAnimationQuickItemLayout getSelectedItemLayout() {
        return mSelectedItemLayout;
    }

    public String getSelectedItemName() {
        return mSelectedItemName;
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // Created at style init so it exists before refreshNew hands it to any layout.
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // An executor shut down at detach accepts no new tasks, so a fresh one is made and pushed
        // to every pooled layout, which still hold the old one.
        if (mExecutorService == null || mExecutorService.isShutdown()) {
            mExecutorService = Executors.newSingleThreadExecutor();
            if (mItemLayoutPool != null) {
                mItemLayoutPool.enumerateAllValues(new ReusablePool.Enumerable() {
                    @Override
                    public void enumerateValue(Object value) {
                        if (value instanceof LetterTextEditAnimationQuickItemLayout) {
                            ((LetterTextEditAnimationQuickItemLayout) value).setExecutorService(mExecutorService);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mExecutorService != null) {
            // shutdown lets loads already queued finish but rejects new submissions until the view
            // is reattached.
            mExecutorService.shutdown();
        }

        super.onDetachedFromWindow();
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public void refreshNew(String categoryName, String itemName, QuickItemLayout itemLayout, OptionMap options) {
        super.refreshNew(categoryName, itemName, itemLayout, options);

        if (itemLayout instanceof LetterTextEditAnimationQuickItemLayout) {
            LetterTextEditAnimationQuickItemLayout letterTextEditAnimationQuickItemLayout = (LetterTextEditAnimationQuickItemLayout) itemLayout;
            // Each newly created layout receives the strip's current executor here.
            letterTextEditAnimationQuickItemLayout.setExecutorService(mExecutorService);
        }
    }

    protected void refreshSelectedAnimationItemLayout(LetterTextEditAnimationQuickItemLayout itemLayout) {
        // The match is case-insensitive, and a null selected name never matches. Example: selected
        // "Bounce" and a layout holding "bounce" becomes the selected layout.
        if (itemLayout.getItem().getName().equalsIgnoreCase(getSelectedItemName())) {
            setSelectedItemLayout(itemLayout);
        } else {
            // Non-matching layouts are cleared explicitly, because a pooled layout may still be
            // marked from an earlier binding.
            itemLayout.setSelected(false);
        }
    }

    @Override
    public void refreshValue(String categoryName, String itemName, QuickItemLayout itemLayout, OptionMap options) {
        super.refreshValue(categoryName, itemName, itemLayout, options);

        if (itemLayout instanceof LetterTextEditAnimationQuickItemLayout) {
            LetterTextEditAnimationQuickItemLayout letterTextEditAnimationQuickItemLayout = (LetterTextEditAnimationQuickItemLayout) itemLayout;
            refreshSelectedAnimationItemLayout(letterTextEditAnimationQuickItemLayout);
            refreshTextFreeImageView(letterTextEditAnimationQuickItemLayout);
        }
    }

    public void setSelectedItemLayout(LetterTextEditAnimationQuickItemLayout selectedItemLayout) {
        // The previous layout is deselected before it is replaced, so this path marks at most one
        // layout; passing null only clears the selection.
        if (mSelectedItemLayout != null) {
            mSelectedItemLayout.setSelected(false);
        }
        mSelectedItemLayout = selectedItemLayout;

        if (mSelectedItemLayout != null) {
            mSelectedItemLayout.setSelected(true);
        }
    }
}
