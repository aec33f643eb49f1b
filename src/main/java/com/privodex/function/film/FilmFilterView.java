/*
 * Draws one selectable film filter tile: a case image sized to the tile height, an optional roll
 * image behind it that slides right when selected, four shadow layers that fade in on selection,
 * and an optional dot badge. Callers must call init first, since it fills the size, filter and
 * layer fields that every other method reads; setShadowBitmap then sizes and places the shadow
 * layers. Selection flows through setSelected, which clears the badge and records that the filter
 * was seen, then refreshSubviews moves the roll and fades the shadows, either at once or animated.
 * release drops the bitmaps and recycles only the case bitmap.
 */
package com.privodex.function.film;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.preset.PresetFilter;
import com.privodex.app.AppThread;

import java.util.List;

public class FilmFilterView extends FrameLayout {

    /**
     * Full tile size passed to init; its height sets the height of both the case and the roll
     * images.
     */
    private AGSize viewSize;
    /**
     * Case size in pixels after scaling the case bitmap to the tile height, keeping its aspect
     * ratio.
     */
    private AGSize caseViewSize;

    /**
     * Horizontal distance the roll moves between its unselected and selected positions.
     */
    private int rollViewSelectedWidth;

    public PresetFilter filter;
    /**
     * Mirrors the badge visibility last set through setBadge.
     */
    public boolean badgeEnabled;

    private Bitmap rollBitmap;

    private Bitmap caseBitmap;
    private Bitmap shadowCaseBitmap;
    private Bitmap shadowCaseSolidBitmap;
    private Bitmap shadowRollBitmap;
    private Bitmap shadowRollSolidBitmap;

    private FrameLayout contentWrapLayout;

    private ImageView caseView;
    private ImageView shadowCaseView;
    private ImageView shadowCaseSolidView;

    private ImageView rollView;
    private ImageView shadowRollView;
    private ImageView shadowRollSolidView;

    private ImageView badgeView;

    public FilmFilterView(Context context) {
        super(context);
    }

    private int getBadgeColor() {
        // Fixed opaque color used to fill the badge dot.
        return Color.argb(255, 236, 103, 209);
    }

    // The roll sits at the right edge when selected and is pushed left by rollViewSelectedWidth otherwise.
    private AGRect getRollViewBounds(AGSize rollViewSize, boolean selected) {
        AGRect viewBounds;

        if (!selected) {
            // Example: tile width 300, roll width 60, rollViewSelectedWidth 40 gives x = 300 - 60
            // - 40 = 200 when unselected, and 240 when selected.
            viewBounds = new AGRect(viewSize.width - rollViewSize.width - rollViewSelectedWidth, 0, rollViewSize.width, rollViewSize.height);
        } else {
            viewBounds = new AGRect(viewSize.width - rollViewSize.width, 0, rollViewSize.width, rollViewSize.height);
        }

        return viewBounds;
    }

    public void init(Context context, AGSize viewSize, PresetFilter filter, Bitmap rollBitmap, int rollViewSelectedWidth) {
        // Clipping is turned off so shadows and the glow scale-up can draw past the tile bounds.
        setClipChildren(false);
        setClipToPadding(false);

        this.viewSize = viewSize;
        this.filter = filter;
        this.rollBitmap = rollBitmap;
        this.rollViewSelectedWidth = rollViewSelectedWidth;

        // Layers added to contentWrapLayout draw in the order added: shadows first, then the roll,
        // then the case, so the case covers the roll and a later badge sits on top of all.
        FrameLayout.LayoutParams bgLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        contentWrapLayout = new FrameLayout(context);
        contentWrapLayout.setClipChildren(false);
        contentWrapLayout.setClipToPadding(false);
        contentWrapLayout.setLayoutParams(bgLayoutParams);
        addView(contentWrapLayout);

        shadowCaseView = new ImageView(context);
        // Shadows start fully transparent; refreshSubviews makes them opaque only while the tile
        // is selected.
        shadowCaseView.setAlpha(0);
        contentWrapLayout.addView(shadowCaseView);

        shadowCaseSolidView = new ImageView(context);
        shadowCaseSolidView.setAlpha(0);
        contentWrapLayout.addView(shadowCaseSolidView);

        // Filters whose name contains "NORMAL" get no roll and no roll shadows, so rollView,
        // shadowRollView and shadowRollSolidView stay null for them.
        if (!this.filter.name.contains("NORMAL")) {
            // Integer math keeps the aspect ratio at tile height, e.g. a 200x400 roll bitmap in a
            // 120-high tile gives a 60x120 roll.
            AGRect rollBounds = getRollViewBounds(new AGSize(rollBitmap.getWidth() * viewSize.height / rollBitmap.getHeight(), viewSize.height), isSelected());
            int rollId = GlobalControl.generateViewId();

            shadowRollView = new ImageView(context);
            shadowRollView.setAlpha(0);
            contentWrapLayout.addView(shadowRollView);

            shadowRollSolidView = new ImageView(context);
            shadowRollSolidView.setAlpha(0);
            contentWrapLayout.addView(shadowRollSolidView);

            LayoutParams layoutParams = new LayoutParams(rollBounds.width(), rollBounds.height());

            rollView = new ImageView(context);
            rollView.setId(rollId);
            rollView.setImageBitmap(rollBitmap);
            rollView.setX(rollBounds.left());
            rollView.setY(rollBounds.top());
            rollView.setLayoutParams(layoutParams);

            contentWrapLayout.addView(rollView);
        }

        String imageName = this.filter.imageName;
        // The drawable name is the image name up to its first dot; an imageName with no dot makes
        // indexOf return -1 and substring throw.
        caseBitmap = GlobalResource.getBitmapFromDrawable(imageName.substring(0, imageName.indexOf(".")));
        // Same aspect-ratio scaling as the roll; the case is left at x 0, so it sits at the left
        // edge.
        caseViewSize = new AGSize(caseBitmap.getWidth() * this.viewSize.height / caseBitmap.getHeight(), this.viewSize.height);

        int caseId = GlobalControl.generateViewId();

        LayoutParams layoutParams = new LayoutParams(caseViewSize.width, caseViewSize.height);

        caseView = new ImageView(context);
        caseView.setId(caseId);
        caseView.setImageBitmap(caseBitmap);
        caseView.setLayoutParams(layoutParams);
        contentWrapLayout.addView(caseView);


        // A new-update mark takes priority; the premium badge is only checked when the update mark
        // does not apply.
        if (filter.updateNew && !filter.updateNewChecked) {
            setBadge(true);
        } else if (filter.premium && !isPremiumChecked(filter.name)) {
            setBadge(true);
        }

    }

    /**
     * Scales the glow shadows up for 0.15, then back to 1 for 0.15 in the completion callback,
     * giving a brief pulse; the final callback does nothing.
     */
    public void performGlowAnimation() {
        GlobalAnimator.animateViews(0.15f, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> holders, List<Animator> customAnimators) {
                holders.add(GlobalAnimator.getVVH(shadowCaseView, GlobalAnimator.getScaleXYHolder(1.1f, 1.05f)));
                holders.add(GlobalAnimator.getVVH(shadowRollView, GlobalAnimator.getScaleXYHolder(1.1f, 1.05f)));
            }
        }, new Runnable() {
            @Override
            public void run() {

                GlobalAnimator.animateViews(0.15f, new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> holders, List<Animator> customAnimators) {
                        holders.add(GlobalAnimator.getVVH(shadowCaseView, GlobalAnimator.getScaleXYHolder(1f, 1f)));
                        holders.add(GlobalAnimator.getVVH(shadowRollView, GlobalAnimator.getScaleXYHolder(1f, 1f)));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });

    }

    /**
     * Brings the roll position and shadow opacity in line with the current selected state,
     * animated when animationDuration is above zero and applied at once otherwise.
     */
    public void refreshSubviews(float animationDuration) {
        // Shadows are fully opaque when selected and hidden otherwise.
        float toShadowOpacity = isSelected() ? 1f : 0f;

        if ( animationDuration > 0 ) {

            GlobalAnimator.animateViews(animationDuration, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> holders, List<Animator> customAnimators) {

                    holders.add(GlobalAnimator.getVVH(shadowCaseView, GlobalAnimator.getAlphaHolder(toShadowOpacity)));
                    holders.add(GlobalAnimator.getVVH(shadowCaseSolidView, GlobalAnimator.getAlphaHolder(toShadowOpacity)));

                    holders.add(GlobalAnimator.getVVH(shadowRollView, GlobalAnimator.getAlphaHolder(toShadowOpacity)));
                    holders.add(GlobalAnimator.getVVH(shadowRollSolidView, GlobalAnimator.getAlphaHolder(toShadowOpacity)));

                    if (rollView != null) {

                        // Uses the size set in init, which is known before the roll has been
                        // through layout.
                        AGSize rollSize = new AGSize(rollView.getLayoutParams().width, rollView.getLayoutParams().height);
                        AGRect rollFrame = getRollViewBounds(rollSize, isSelected());

                        // Moves the roll to the bounds computed for the new selected state, so it
                        // slides by rollViewSelectedWidth.
                        holders.add(GlobalAnimator.getVVH(rollView, GlobalAnimator.getTranslationXYHolder(rollFrame.left(), rollFrame.top())));


                        // Centers both roll shadows on the roll's target frame, using the laid-out
                        // shadow width and height, which are 0 before the first layout pass.
                        holders.add(GlobalAnimator.getVVH(shadowRollView, GlobalAnimator.getTranslationXYHolder(rollFrame.centerX() - (shadowRollView.getWidth() / 2f), rollFrame.centerY() - (shadowRollView.getHeight() / 2f))));
                        holders.add(GlobalAnimator.getVVH(shadowRollSolidView, GlobalAnimator.getTranslationXYHolder(rollFrame.centerX() - (shadowRollView.getWidth() / 2f), rollFrame.centerY() - (shadowRollView.getHeight() / 2f))));

                    }

                }
            });

        } else {

            // Without animation the same end state is set directly.
            shadowCaseView.setAlpha(toShadowOpacity);
            shadowCaseSolidView.setAlpha(toShadowOpacity);

            // Roll shadows are not created for NORMAL filters.
            if (shadowRollView != null) shadowRollView.setAlpha(toShadowOpacity);
            if (shadowRollSolidView != null) shadowRollSolidView.setAlpha(toShadowOpacity);

            if (rollView != null) {

                AGSize rollSize = new AGSize(rollView.getLayoutParams().width, rollView.getLayoutParams().height);
                AGRect rollFrame = getRollViewBounds(rollSize, isSelected());

                rollView.setX(rollFrame.left());
                rollView.setY(rollFrame.top());


                // Keeps the roll shadow centered on the roll's new frame; the solid shadow copies
                // its position.
                shadowRollView.setX(rollFrame.centerX() - (shadowRollView.getWidth() / 2f));
                shadowRollView.setY(rollFrame.centerY() - (shadowRollView.getHeight() / 2f));
                shadowRollSolidView.setX(shadowRollView.getX());
                shadowRollSolidView.setY(shadowRollView.getY());


            }
        }

    }

    /**
     * Once this returns, filter is null, so setSelected and init's badge checks must not run again
     * on this tile.
     */
    public void release() {
        filter = null;

        if ( shadowCaseView != null ) shadowCaseView.setImageBitmap(null);
        if ( shadowCaseSolidView != null ) shadowCaseSolidView.setImageBitmap(null);

        if ( shadowRollView != null ) shadowRollView.setImageBitmap(null);
        if ( shadowRollSolidView != null ) shadowRollSolidView.setImageBitmap(null);


        if ( badgeView != null ) badgeView.setImageBitmap(null);

        // The case view is cleared before its bitmap is recycled, so the view never keeps a
        // recycled bitmap to draw.
        caseView.setImageBitmap(null);

        if ( caseBitmap != null ) {
            // Only the case bitmap, loaded in init, is recycled here; the roll and shadow bitmaps
            // came in as arguments and are only dereferenced.
            caseBitmap.recycle();
        }

        caseBitmap = null;
        rollBitmap = null;
        shadowCaseBitmap = null;
        shadowCaseSolidBitmap = null;
        shadowRollBitmap = null;
        shadowRollSolidBitmap = null;
    }

    /**
     * Creates the badge view the first time it is needed and then only toggles its visibility;
     * setting it false hides it with GONE.
     */
    public void setBadge(boolean enabled) {
        if ( badgeView == null ) {

            // The same value is used for width and height, so the oval drawn below is a circle of
            // that diameter.
            int radius = GlobalResource.getPxInt(4);
            AGSize size = new AGSize(radius, radius);

            Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getBadgeColor());

            canvas.drawOval(0, 0, size.width, size.height, paint);
            // Detaches the canvas from the bitmap once the dot is drawn.
            canvas.setBitmap(null);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size.width, size.height);

            badgeView = new ImageView(getContext());
            badgeView.setImageBitmap(bitmap);
            badgeView.setLayoutParams(layoutParams);
            // Places the dot at the case's top-right corner; this reads caseViewSize, so init must
            // have run.
            badgeView.setX(caseViewSize.width - size.width);

            // Added last, so the dot draws above the case and roll.
            contentWrapLayout.addView(badgeView);
        }

        badgeEnabled = enabled;

        if (enabled) {
            badgeView.setVisibility(VISIBLE);
        } else {
            badgeView.setVisibility(GONE);
        }
    }

    private String getVersionPresetStoreKey(String filterName) {
        // The app version name is part of the key, so a premium filter's seen flag is stored
        // separately for each app version and a new version shows the badge again.
        return String.format("FilmFilterView-%1$s-%2$s", GlobalFeature.getAppPackageVersionName(), filterName);
    }

    private boolean isPremiumChecked(String filterName) {
        SharedPreferences preferences = GlobalPreferences.getSharedPreferences(getContext());
        String key = getVersionPresetStoreKey(filterName);
        // A filter with no stored entry counts as not yet seen.
        boolean newPremium = preferences.getBoolean(key, false);
        return newPremium;
    }

    private void setPremiumChecked(boolean enabled, String filterName) {
        // Only true is ever written; passing false leaves the stored flag unchanged.
        if (enabled) {
            SharedPreferences preferences = GlobalPreferences.getSharedPreferences(getContext());
            SharedPreferences.Editor editor = preferences.edit();
            String key = getVersionPresetStoreKey(filterName);
            editor.putBoolean(key, true);
            // apply writes the change asynchronously.
            editor.apply();
        }
    }


    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        if (pressed) {
            // The dim is delayed and runs only if the tile is still pressed, so a quick tap does
            // not flash the tile at half opacity.
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    if (isPressed()) {
                        setAlpha(0.5f);
                    }
                }
            }, 0.1f);
        } else {
            // Release restores full opacity at once, whether or not the delayed dim ran.
            setAlpha(1f);
        }

    }

    @Override
    public void setSelected(boolean selected) {
        // The single-argument setter updates the tile with no animation.
        setSelected(selected, 0f);
    }

    public void setSelected(boolean selected, float animationDuration) {
        super.setSelected(selected);

        // Any call, even one that deselects, clears the badge and records the filter as seen, but
        // only while it still shows as unseen.
        if (filter.updateNew && !filter.updateNewChecked) {
            setBadge(false);
            filter.setUpdateNewChecked(getContext(), true);
        } else if (filter.premium && !isPremiumChecked(filter.name)) {
            setBadge(false);
            setPremiumChecked(true, filter.name);
        }

        // The superclass call above sets isSelected first, which refreshSubviews reads to pick the
        // roll position and shadow opacity.
        refreshSubviews(animationDuration);
    }

    /**
     * Must follow init because it reads caseBitmap, caseView and rollView; all three case and roll
     * shadow bitmaps are read, while the roll shadow bitmaps are not read for NORMAL filters.
     */
    public void setShadowBitmap(Bitmap shadowCaseBitmap, Bitmap shadowCaseSolidBitmap, Bitmap shadowRollBitmap, Bitmap shadowRollSolidBitmap) {

        this.shadowCaseBitmap = shadowCaseBitmap;
        this.shadowCaseSolidBitmap = shadowCaseSolidBitmap;
        this.shadowRollBitmap = shadowRollBitmap;
        this.shadowRollSolidBitmap = shadowRollSolidBitmap;


        // Shadow bitmaps are treated as having the same pixel scale as the case bitmap, so they
        // get the same factor the case got when it was fitted to the tile height.
        float shadowCaseSizeScaleX = (float) caseViewSize.width / (float) caseBitmap.getWidth();
        float shadowCaseSizeScaleY = (float) caseViewSize.height / (float) caseBitmap.getHeight();

        AGSize shadowSize = new AGSize(Math.round(this.shadowCaseBitmap.getWidth() * shadowCaseSizeScaleX), Math.round(this.shadowCaseBitmap.getHeight() * shadowCaseSizeScaleY));
        LayoutParams layoutParams = new LayoutParams(shadowSize.width, shadowSize.height);
        // Centers the shadow on the case. Example: a 100x200 case bitmap in a 120-high tile gives
        // a 60x120 case and a factor of 0.6; a 140x240 shadow becomes 84x144, placed at an offset
        // of (60 - 84) / 2 = -12 and (120 - 144) / 2 = -12.
        shadowCaseView.setX(caseView.getX() + ((caseViewSize.width - shadowSize.width) / 2f));
        shadowCaseView.setY(caseView.getY() + ((caseViewSize.height - shadowSize.height) / 2f));
        shadowCaseView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        shadowCaseView.setLayoutParams(layoutParams);
        shadowCaseView.setImageBitmap(this.shadowCaseBitmap);

        shadowSize = new AGSize(Math.round(this.shadowCaseSolidBitmap.getWidth() * shadowCaseSizeScaleX), Math.round(this.shadowCaseSolidBitmap.getHeight() * shadowCaseSizeScaleY));
        layoutParams = new LayoutParams(shadowSize.width, shadowSize.height);
        shadowCaseSolidView.setX(caseView.getX() + ((caseViewSize.width - shadowSize.width) / 2f));
        shadowCaseSolidView.setY(caseView.getY() + ((caseViewSize.height - shadowSize.height) / 2f));
        shadowCaseSolidView.setLayoutParams(layoutParams);
        shadowCaseSolidView.setImageBitmap(this.shadowCaseSolidBitmap);

        if (!this.filter.name.contains("NORMAL")) {

            // Recomputes the roll size the same way init did; the bounds are used only for their
            // size, since the shadows are centered on the roll's current position.
            AGSize rollSize = new AGSize(rollBitmap.getWidth() * viewSize.height / rollBitmap.getHeight(), viewSize.height);
            AGRect rollBounds = getRollViewBounds(rollSize, isSelected());


            float shadowRollSizeScaleX = (float) rollBounds.width() / (float) rollBitmap.getWidth();
            float shadowRollSizeScaleY = (float) rollBounds.height() / (float) rollBitmap.getHeight();

            shadowSize = new AGSize(Math.round(this.shadowRollBitmap.getWidth() * shadowRollSizeScaleX), Math.round(this.shadowRollBitmap.getHeight() * shadowRollSizeScaleY));
            layoutParams = new LayoutParams(shadowSize.width, shadowSize.height);
            // Centers the roll shadow on wherever the roll is now, so this depends on the roll's
            // current selected position.
            shadowRollView.setX(rollView.getX() + ((rollSize.width - shadowSize.width) / 2f));
            shadowRollView.setY(rollView.getY() + ((rollSize.height - shadowSize.height) / 2f));
            shadowRollView.setImageBitmap(this.shadowRollBitmap);
            shadowRollView.setLayoutParams(layoutParams);

            shadowSize = new AGSize(Math.round(this.shadowRollSolidBitmap.getWidth() * shadowRollSizeScaleX), Math.round(this.shadowRollSolidBitmap.getHeight() * shadowRollSizeScaleY));
            layoutParams = new LayoutParams(shadowSize.width, shadowSize.height);
            shadowRollSolidView.setX(rollView.getX() + ((rollSize.width - shadowSize.width) / 2));
            shadowRollSolidView.setY(rollView.getY() + ((rollSize.height - shadowSize.height) / 2));
            shadowRollSolidView.setImageBitmap(this.shadowRollSolidBitmap);
            shadowRollSolidView.setLayoutParams(layoutParams);


        }

    }

}
