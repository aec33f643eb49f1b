/*
 * A rounded button, built entirely in code, that presents one video quality choice. It shows a
 * centred title, a storage label pinned to the end edge, an optional badge, and a translucent
 * overlay while pressed. The constructor creates all the children and a ConstraintSet that lays
 * them out. setBadgeEnabled either extends that same set so the title and badge sit side by side,
 * or rebuilds the plain layout when the badge is turned off. setQuality stores the quality and
 * derives the title text from it, and setStorage fills the storage label.
 */
package com.privodex.ui.save.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;

import java.util.Locale;

public class SavePopupButton extends RefConstraintLayout {

    /**
     * Created in init but given no constraints until setBadgeEnabled(true); it is set to null when
     * the badge is disabled.
     */
    protected ImageView mBadgeView;
    protected TextView mTitleView;
    protected TextView mStorageView;
    protected View mPressedView;

    protected GlobalFeature.Quality mQuality;

    /**
     * A single ConstraintSet reused across layout changes: initConstraintSet replaces it with a
     * fresh one, while setBadgeEnabled(true) adds to the current one.
     */
    protected ConstraintSet mSet;

    public SavePopupButton(Context context) {
        this(context, null, 0);
    }

    public SavePopupButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SavePopupButton(Context context, AttributeSet attrs, int deaultStyle) {
        super(context, attrs, deaultStyle);

        init(context, attrs, deaultStyle);
    }

    private void init(Context context, AttributeSet attrs, int deaultStyle) {
        // -1 is View.NO_ID, so an id given in XML is kept and an id is generated only when none
        // was set.
        if (getId() == -1) {
            setId(generateViewId());
        }

        // The fill colour and corner radius here match the pressed overlay below, so the overlay
        // covers exactly the same rounded shape.
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(GlobalResource.getColor("av_save_popup_button_color"));
        normalDrawable.setCornerRadius(GlobalResource.getPxInt(20));
        setBackground(normalDrawable);

        mTitleView = new TextView(context);
        // Generated ids are needed because ConstraintSet refers to children only by id.
        mTitleView.setId(generateViewId());
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.5f);
        mTitleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
        mTitleView.setTextColor(GlobalResource.getColor("av_save_popup_title_text_color"));
        this.addView(mTitleView);

        mStorageView = new TextView(context);
        mStorageView.setId(generateViewId());
        mStorageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        mStorageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mStorageView.setGravity(Gravity.CENTER);
        mStorageView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
        mStorageView.setTextColor(GlobalResource.getColor("av_save_popup_title_storage_text_color"));
        this.addView(mStorageView);

        mBadgeView = new ImageView(context);
        mBadgeView.setId(generateViewId());
        this.addView(mBadgeView);

        // Added last, so with the default drawing order it is drawn over the title, the storage
        // label and the badge.
        mPressedView = new View(context);
        mPressedView.setId(generateViewId());
        mPressedView.setVisibility(View.INVISIBLE);
        this.addView(mPressedView);

        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(Color.BLACK);
        // Alpha 25 of 255 gives a black layer at roughly 10% opacity, which darkens the button
        // while pressed.
        pressedDrawable.setAlpha(25);
        pressedDrawable.setCornerRadius(GlobalResource.getPxInt(20));
        mPressedView.setBackground(pressedDrawable);

        initConstraintSet();
    }

    public GlobalFeature.Quality getQuality() {
        return mQuality;
    }

    protected void initConstraintSet() {
        mSet = new ConstraintSet();

        // Tying both horizontal edges and both vertical edges to the parent centres the title in
        // both directions.
        mSet.connect(mTitleView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        mSet.connect(mTitleView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        mSet.connect(mTitleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        mSet.connect(mTitleView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        mSet.constrainHeight(mTitleView.getId(), ConstraintSet.WRAP_CONTENT);

        // The storage label has no start constraint, so it sits against the end edge with a
        // getPxInt(24) margin and is centred vertically.
        mSet.connect(mStorageView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, GlobalResource.getPxInt(24));
        mSet.connect(mStorageView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        mSet.connect(mStorageView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        mSet.constrainHeight(mStorageView.getId(), ConstraintSet.WRAP_CONTENT);

        mSet.applyTo(this);
    }

    public void setBadgeEnabled(boolean enabled) {
        if (enabled) {
            // After a disable the field is null, so a new ImageView is created here; a new view
            // has id -1, which is what causes it to be added back to the layout below.
            if (mBadgeView == null) {
                mBadgeView = new ImageView(getContext());
            }
            // The badge created in init already has an id and is already a child, so this branch
            // runs only for a newly created badge and keeps the same view from being added twice.
            if (mBadgeView.getId() == -1) {
                mBadgeView.setId(generateViewId());
                addView(mBadgeView);
            }

            // The _kr badge is chosen only when the first configured locale exactly equals
            // Locale.KOREA (language ko, country KR); a locale of ko with no country gets the
            // default badge.
            if (getContext().getResources().getConfiguration().getLocales().get(0).equals(Locale.KOREA)) {
                mBadgeView.setImageResource(GlobalResource.getId("drawable", "save_resolution_premium_kr"));
            }
            else {
                mBadgeView.setImageResource(GlobalResource.getId("drawable", "save_resolution_premium"));
            }

            // An opaque colour (alpha 255, red 112, green 0, blue 255) marks the title while the
            // badge is shown; disabling the badge restores the resource colour.
            mTitleView.setTextColor(Color.argb(255, 112, 0, 255));

            // Linking the title's end to the badge's start, and the badge's start to the title's
            // end, forms a two-view horizontal chain. The packed style keeps the pair together and
            // centred as a group, with a getPxInt(6) gap between them.
            mSet.setHorizontalChainStyle(mTitleView.getId(), ConstraintSet.CHAIN_PACKED);
            mSet.connect(mTitleView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            mSet.connect(mTitleView.getId(), ConstraintSet.END, mBadgeView.getId(), ConstraintSet.START, GlobalResource.getPxInt(6));
            mSet.connect(mTitleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            mSet.connect(mTitleView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            // A wrap-content width lets the chain pack against the actual text width instead of
            // stretching the title.
            mSet.constrainWidth(mTitleView.getId(), ConstraintSet.WRAP_CONTENT);
            mSet.constrainHeight(mTitleView.getId(), ConstraintSet.WRAP_CONTENT);

            mSet.setHorizontalChainStyle(mBadgeView.getId(), ConstraintSet.CHAIN_PACKED);
            mSet.connect(mBadgeView.getId(), ConstraintSet.START, mTitleView.getId(), ConstraintSet.END);
            mSet.connect(mBadgeView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            mSet.connect(mBadgeView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            mSet.connect(mBadgeView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            mSet.constrainWidth(mBadgeView.getId(), GlobalResource.getPxInt(34));
            mSet.constrainHeight(mBadgeView.getId(), GlobalResource.getPxInt(13));

            mSet.applyTo(this);
        } else {
            // Disabling removes the badge from the layout and drops the reference to it, then
            // restores the title colour and the centred title layout.
            if (mBadgeView != null) {
                removeView(mBadgeView);
                mBadgeView = null;
            }
            mTitleView.setTextColor(GlobalResource.getColor("av_save_popup_title_text_color"));
            // Building a new set discards the chain and badge constraints that
            // setBadgeEnabled(true) added to the old one.
            initConstraintSet();
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // INVISIBLE rather than GONE keeps the overlay in the layout, so showing or hiding it does
        // not change the layout.
        if (pressed) {
            mPressedView.setVisibility(View.VISIBLE);
        }
        else {
            mPressedView.setVisibility(View.INVISIBLE);
        }
    }

    public void setQuality(GlobalFeature.Quality quality) {
        mQuality = quality;

        setTitle();
    }

    public void setStorage(String storage) {
        mStorageView.setText(storage);
    }

    /**
     * mQuality must already be set. For example, a quality whose asVideoLength returns 1080 gives
     * its toString followed by " - 1080P".
     */
    protected void setTitle() {
        String titleString = mQuality.toString() + " - " + mQuality.asVideoLength() + "P";
        mTitleView.setText(titleString);
    }

}
