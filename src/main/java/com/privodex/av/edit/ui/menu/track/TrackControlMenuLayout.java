/*
 * Holds a main strip and a sub strip of menu buttons, built from a map whose "main_items" and
 * "sub_items" keys give each strip's items. The main strip starts centered; the sub strip is
 * pinned to the right edge, sized to its items, hidden and transparent. showSubLayoutAnimation
 * fades the main strip out and both strips in, re-anchoring the main strip left of the sub strip
 * while it is invisible. hideSubLayoutAnimation fades both strips out and recenters the main strip
 * as it fades back in. Clicks from both strips reach one listener tagged MAIN or SUB, and
 * mMenuSubShown records the state last requested.
 */
package com.privodex.av.edit.ui.menu.track;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.av.edit.ui.menu.MenuButton;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class TrackControlMenuLayout extends RefConstraintLayout {
    // Listener
    public enum Type { MAIN, SUB }
    /**
     * Receives clicks from both strips, with Type telling which strip sent them. Only the sub
     * strip reports long clicks.
     */
    public interface OnClickMenuItemListener {
        void onClickMenuItem(View view, MenuItem item, Type type);
        void onLongClickMenuItem(View view, MenuItem item, Type type);
    }

    // Variables
    protected TrackControlMenuMainLayout mMenuMainView;
    protected TrackControlMenuSubLayout mMenuSubView;

    // Variables(Status)
    protected OnClickMenuItemListener mOnClickMenuItemListener;
    /**
     * Set when a show or hide is requested, not when its animation ends, so during a fade it
     * already holds the target state.
     */
    protected boolean mMenuSubShown;

    public TrackControlMenuLayout(@NonNull Context context, HashMap<String, MenuItem[]> menuItems) {
        super(context);

        init(null, menuItems);
    }
    /**
     * Inflation passes no map, so both strips start with no items and the sub strip gets width 0.
     */
    public TrackControlMenuLayout(@NonNull Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);

        init(attrs, null);
    }

    /**
     * A null map, as from XML inflation, or a missing key gives no items. A present array must be
     * non-empty, since getMenuWidth reads its element 0.
     */
    protected void init(@Nullable AttributeSet attrs, HashMap<String, MenuItem[]> initMenuItems) {
        if (getId() == NO_ID) setId(View.generateViewId());

        Context context = getContext();

        MenuItem[] mainItems = (initMenuItems != null && initMenuItems.containsKey("main_items")) ? initMenuItems.get("main_items") : null;
        MenuItem[] subItems = (initMenuItems != null && initMenuItems.containsKey("sub_items")) ? initMenuItems.get("sub_items") : null;

        initMenuMainView(context, mainItems);
        initMenuSubView(context, subItems);
    }

    /**
     * ConstraintSet.applyTo works on children of this layout, so the strip is added before its
     * constraints are applied.
     */
    protected void initMenuMainView(Context context, MenuItem[] menuMainItems) {
        mMenuMainView = new TrackControlMenuMainLayout(context, menuMainItems);
        mMenuMainView.setId(View.generateViewId());
        mMenuMainView.setOnMenuClickListener(new TrackControlMenuMainLayout.OnMainMenuClickListener() {
            @Override
            public void onMainMenuClicked(View view, com.privodex.av.edit.ui.menu.MenuItem menuItem) {
                // While the main strip is disabled, its clicks are dropped here before they reach
                // the listener.
                if (mMenuMainView.isEnabled()) {
                    if (mOnClickMenuItemListener != null) {
                        mOnClickMenuItemListener.onClickMenuItem(view, menuItem, Type.MAIN);
                    }
                }
            }
        });
        addView(mMenuMainView);

        applyConstraintMenuMainViewCenter();
    }

    /**
     * Pins the sub strip to the right edge at full height, as wide as its items. It starts GONE at
     * alpha 0, so the first show fades it in from transparent.
     */
    protected void initMenuSubView(Context context, MenuItem[] menuSubItems) {

        mMenuSubView = new TrackControlMenuSubLayout(context, menuSubItems);
        mMenuSubView.setOnSubMenuClickListener(new TrackControlMenuSubLayout.OnSubMenuClickListener() {
            @Override
            public void onSubMenuClicked(View view, MenuItem menuItem) {
                if (mOnClickMenuItemListener != null) {
                    mOnClickMenuItemListener.onClickMenuItem(view, menuItem, Type.SUB);
                }
            }

            @Override
            public void onSubMenuLongClicked(View view, MenuItem menuItem) {
                if (mOnClickMenuItemListener != null) {
                    mOnClickMenuItemListener.onLongClickMenuItem(view, menuItem, Type.SUB);
                }
            }
        });
        addView(mMenuSubView);

        ConstraintSet set = new ConstraintSet();
        set.connect(mMenuSubView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(mMenuSubView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(mMenuSubView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        set.constrainWidth(mMenuSubView.getId(), (int) getMenuWidth(menuSubItems));
        set.applyTo(this);

        mMenuSubView.setVisibility(GONE);
        mMenuSubView.setAlpha(0.0f);
    }

    /**
     * Each item adds its width plus its left margin, and the first item's left margin is added
     * once more as trailing space. Three items 40 wide with margin 10 give 3 × (40 + 10) + 10 =
     * 160. A null array gives 0; an empty array throws; callers drop the fraction with (int).
     */
    public float getMenuWidth(MenuItem[] menuItems) {

        float width = 0.0f;
        if (menuItems == null) return width;

        for (MenuItem item: menuItems) {
            AGSize itemSize = item.getSize();
            double leftMargin = item.getLeftMargin();
            width += itemSize.width + leftMargin;
        }
        width += menuItems[0].getLeftMargin();

        return width;
    }

    /**
     * With both sides tied to the parent and a fixed width, the main strip sits centered
     * horizontally. Its width is recomputed from its current items on each call.
     */
    protected void applyConstraintMenuMainViewCenter() {

        ConstraintSet set = new ConstraintSet();
        set.connect(mMenuMainView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(mMenuMainView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(mMenuMainView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        set.connect(mMenuMainView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        MenuItem[] menuMainItems = mMenuMainView.getMenuItems();
        set.constrainWidth(mMenuMainView.getId(), (int) getMenuWidth(menuMainItems));
        set.applyTo(this);
    }

    /**
     * The right side ties to the sub strip's left edge, so the fixed-width main strip is centered
     * in the space left of the sub strip rather than across the whole layout.
     */
    protected void applyConstraintMenuMainViewAlignLeft() {

        ConstraintSet set = new ConstraintSet();
        set.connect(mMenuMainView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(mMenuMainView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(mMenuMainView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        set.connect(mMenuMainView.getId(), ConstraintSet.RIGHT, mMenuSubView.getId(), ConstraintSet.LEFT);
        MenuItem[] menuMainItems = mMenuMainView.getMenuItems();
        set.constrainWidth(mMenuMainView.getId(), (int) getMenuWidth(menuMainItems));
        set.applyTo(this);
    }

    public void showSubLayoutAnimation() {
        showSubLayoutAnimation(false);
    }

    /**
     * The shorter overloads default to no margin refresh, animation on and no callback.
     */
    public void showSubLayoutAnimation(boolean refreshMainViewMargin) {
        showSubLayoutAnimation(refreshMainViewMargin, true, null);
    }

    public void showSubLayoutAnimation(boolean refreshMainViewMargin, Runnable runnable) {
        showSubLayoutAnimation(refreshMainViewMargin, true, runnable);
    }

    public void showSubLayoutAnimation(boolean refreshMainViewMargin, boolean useAnim) {
        showSubLayoutAnimation(refreshMainViewMargin, useAnim, null);
    }

    /**
     * The main strip fades to 0 during 0–180 ms. From 185 ms both strips fade in for 180 ms,
     * ending at 365 ms, with the main strip going to 1, or to 0.5 when disabled. The sub strip is
     * made VISIBLE first but keeps its alpha, 0 after init or a hide, until its fade runs.
     */
    public void showSubLayoutAnimation(boolean refreshMainViewMargin, boolean useAnim, Runnable runnable) {
        mMenuSubView.setVisibility(VISIBLE);
        if (useAnim) {
            ArrayList<Animator> items = new ArrayList<>();

            Animator mainViewAlpha0 = GlobalAnimator.getObjectAnimator(mMenuMainView, GlobalAnimator.Property.ALPHA, 0.0f);
            mainViewAlpha0.setDuration(180);
            items.add(mainViewAlpha0);

            float alpha = mMenuMainView.isEnabled() ? 1.0f : 0.5f;
            Animator mainViewAlpha = GlobalAnimator.getObjectAnimator(mMenuMainView, GlobalAnimator.Property.ALPHA, alpha);
            Animator subViewAlpha = GlobalAnimator.getObjectAnimator(mMenuSubView, GlobalAnimator.Property.ALPHA, 1.0f);
            mainViewAlpha.setStartDelay(185);
            subViewAlpha.setStartDelay(185);
            mainViewAlpha.setDuration(180);
            subViewAlpha.setDuration(180);
            items.add(mainViewAlpha);
            items.add(subViewAlpha);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(items);
            animatorSet.start();

            // At 183 ms the main strip is invisible, since its fade ended at 180 ms and the
            // fade-in starts at 185 ms. It is re-anchored then without being seen, and the margin
            // refresh and runnable also run at that point, after this method has returned.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyConstraintMenuMainViewAlignLeft();
                    if (refreshMainViewMargin) refreshMenuMainViewLeftMargin();
                    if (runnable != null) runnable.run();
                }
            }, 183);

        } else {

            // Without animation, the alphas, layout, margin and runnable all take effect before
            // the method returns.
            float alpha = mMenuMainView.isEnabled() ? 1.0f : 0.5f;
            mMenuMainView.setAlpha(alpha);
            mMenuSubView.setAlpha(1.0f);
            mMenuSubShown = true;
            applyConstraintMenuMainViewAlignLeft();
            if (refreshMainViewMargin) refreshMenuMainViewLeftMargin();
            if (runnable != null) runnable.run();

        }
        // Set at once, so the delayed margin refresh already sees the sub strip as shown and uses
        // a margin of 0.
        mMenuSubShown = true;
    }

    public void hideSubLayoutAnimation() {
        hideSubLayoutAnimation(false, null);
    }

    /**
     * Both strips fade to 0 over 180 ms. The main strip then fades back in from 185 ms to 1, or to
     * 0.5 when disabled. The sub strip stays at 0, so the next show starts from transparent.
     */
    public void hideSubLayoutAnimation(boolean refreshMainViewMargin, Runnable runnable) {

        ArrayList<Animator> items = new ArrayList<>();

        Animator mainViewAlpha0 = GlobalAnimator.getObjectAnimator(mMenuMainView, GlobalAnimator.Property.ALPHA, 0.0f);
        Animator subViewAlpha0 = GlobalAnimator.getObjectAnimator(mMenuSubView, GlobalAnimator.Property.ALPHA, 0.0f);
        mainViewAlpha0.setDuration(180);
        subViewAlpha0.setDuration(180);
        items.add(mainViewAlpha0);
        items.add(subViewAlpha0);

        float alpha = mMenuMainView.isEnabled() ? 1.0f : 0.5f;
        Animator mainViewAlpha = GlobalAnimator.getObjectAnimator(mMenuMainView, GlobalAnimator.Property.ALPHA, alpha);
        mainViewAlpha.setStartDelay(185);
        mainViewAlpha.setDuration(180);
        items.add(mainViewAlpha);
        // The start callback of the fade-back-in recenters the main strip and hides the sub strip,
        // then runs the margin refresh and runnable. These steps therefore happen after this
        // method returns.
        mainViewAlpha.addListener(new GlobalAnimator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                applyConstraintMenuMainViewCenter();
                mMenuSubView.setVisibility(GONE);

                if (refreshMainViewMargin) refreshMenuMainViewLeftMargin();
                if (runnable != null) runnable.run();
            }

            @Override
            public void onAnimationCompleted(Animator animation) {
                // Reads isEnabled again at the end, so a setEnableMenuMainView call during the
                // fade decides the final alpha.
                float alpha = mMenuMainView.isEnabled() ? 1.0f : 0.5f;
                mMenuMainView.setAlpha(alpha);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(items);
        animatorSet.start();

        // Cleared at once, so the margin refresh in the start callback sees the sub strip as
        // hidden and restores the getPxInt(5) margin.
        mMenuSubShown = false;
    }

    /**
     * Tag lookups go to the strip that owns the buttons.
     */
    public MenuButton getMenuMainButton(String menuMainTag) {
        return mMenuMainView.getMenuButton(menuMainTag);
    }

    public MenuButton getMenuSubButton(String menuMainTag) {
        return mMenuSubView.getMenuButton(menuMainTag);
    }

    public void setOnClickMenuItemListener(OnClickMenuItemListener onClickMenuItemListener) {
        mOnClickMenuItemListener = onClickMenuItemListener;
    }

    public boolean getMenuSubShown() {
        return mMenuSubShown;
    }

    /**
     * A screen of 1080 px at density 3.0 gives 360 and returns at once, while 1080 px at 3.5 gives
     * about 308 and goes on; the int cast turns 359.9 into 359. After that, each MenuButton that
     * UIUtil.enumerateChild reports from the main strip with tag name "sticker", ignoring case,
     * gets a left margin. The margin is 0 while the sub strip is shown and getPxInt(5) otherwise.
     */
    public void refreshMenuMainViewLeftMargin() {

        // screen resolution px : device screen dp
        float scaleFactor = GlobalFeature.getDisplaySize().width / GlobalFeature.getScreenDensity();
        if ((int) scaleFactor >= 360) {
            return;
        }

        int leftMargin = GlobalResource.getPxInt(5.0f);
        final int _leftMargin;
        if (mMenuSubView != null && mMenuSubShown) {
            _leftMargin = 0;
        } else {
            _leftMargin = leftMargin;
        }

        UIUtil.enumerateChild(mMenuMainView, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int position) {

                if (view instanceof MenuButton) {
                    MenuButton menuItemView = (MenuButton) view;

                    MenuItem item = menuItemView.getItem();
                    if (item.getTagName().equalsIgnoreCase("sticker")) {
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) menuItemView.getLayoutParams();
                        params.leftMargin = _leftMargin;
                        menuItemView.setLayoutParams(params);
                    }
                }
            }
        });
    }

    public void setSubViewBackground(Drawable drawable) {
        if (mMenuSubView != null) {
            mMenuSubView.setBackground(drawable);
        }
    }

    /**
     * Sets the alpha at once, along with the enabled flag that gates main-strip clicks and picks
     * the target alpha of the show and hide fades.
     */
    public void setEnableMenuMainView(boolean enabled) {

        float alpha;
        if (enabled) {
            alpha = 1.0f;
            mMenuMainView.setAlpha(alpha);
        } else {
            alpha = 0.5f;
            mMenuMainView.setAlpha(alpha);
        }
        mMenuMainView.setEnabled(enabled);
    }

    public void setEnableTestColor(boolean enable)
    {
        if (mMenuMainView != null) {
            mMenuMainView.setEnableTestColor(enable);
        }
        if (mMenuSubView != null) {
            mMenuSubView.setEnableTestColor(false);
        }
    }
}
