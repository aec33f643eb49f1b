/*
 * Draws a fixed-height header strip with a white background, a centered title image, and a thin
 * line along the top and bottom edges. The constructor fixes the measured size from the frame
 * width and a phone-or-tablet height. It then builds and adds the four child views and sets the
 * image. onLayout later positions each child against that stored size. The static size helpers let
 * a parent reserve the same height before the control exists.
 */
package com.privodex.Moldiv.main.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.pelratec.control.ui.ControlViewGroup;

public class SettingAppBannersTitleControl extends ControlViewGroup {

    private static final String TAG = "BannersTitleControl";

    private View backgroundView;
    private View upperLineView;
    private View lowerLineView;

    private ImageView titleImageView;

    public SettingAppBannersTitleControl(Context context, Rect frame) {

        super(context);

        // The size is stored here once, and every bounds helper and onLayout read it back through
        // getMeasuredWidth and getMeasuredHeight.
        setMeasuredDimension(frame.width(), appBannersTitleViewHeight());

        setInteractionEnabled(true);

        initChildViews(context);

        // Add order sets drawing order: the background goes first so the title and both lines draw
        // over it.
        addView(backgroundView);
        addView(titleImageView);
        addView(upperLineView);
        addView(lowerLineView);

        // The image is set only after the view has been created and added; its position still
        // waits for onLayout.
        initTitle();

    }

    //---------------------------------------------------------------------------------------------
    // Bounds
    //---------------------------------------------------------------------------------------------

    public static AGSize appBannersTitleViewSize(Rect frame) {

        return new AGSize(frame.width(), appBannersTitleViewHeight());

    }

    /**
     * Phone and tablet differ only in the dp value passed to GlobalResource.getPxInt, and the
     * title width and height helpers below use the same split.
     */
    public static int appBannersTitleViewHeight() {

        if (GlobalFeature.getScreenType().isPhone()) {

            return GlobalResource.getPxInt(43.0f);

        } else {

            return GlobalResource.getPxInt(49.0f);

        }

    }

    private int getTitleViewWidth() {

        if (GlobalFeature.getScreenType().isPhone()) {

            return GlobalResource.getPxInt(150.0f);

        } else {

            return GlobalResource.getPxInt(168.0f);

        }

    }

    private int getTitleViewHeight() {

        if (GlobalFeature.getScreenType().isPhone()) {

            return GlobalResource.getPxInt(16.0f);

        } else {

            return GlobalResource.getPxInt(18.0f);

        }

    }


    private int getLineViewHeight() {

        int pxFromDp = GlobalResource.getPxInt(0.5f);

        // Keep the line visible on low-density screens
        return (pxFromDp != 0) ? pxFromDp : 1;

    }

    private Rect getUpperLineViewBounds() {

        int lineViewHeight = getLineViewHeight();

        return new Rect(0, 0, getMeasuredWidth(), lineViewHeight);

    }


    private Rect getLowerLineViewBounds() {

        int lineViewHeight = getLineViewHeight();

        // The lower line sits flush with the bottom edge: with a measured height of 129 and a line
        // height of 2 it spans rows 127 to 129.
        return new Rect(0, getMeasuredHeight() - lineViewHeight, getMeasuredWidth(), getMeasuredHeight());

    }

    //---------------------------------------------------------------------------------------------
    // Init
    //---------------------------------------------------------------------------------------------

    private void initChildViews(Context context) {

        backgroundView = new View(context);
        // A zero measure spec is UNSPECIFIED with size 0, so these plain views get their real size
        // only from layout() in onLayout.
        backgroundView.measure(0, 0);
        backgroundView.setBackgroundColor(Color.WHITE);

        upperLineView = new View(context);
        upperLineView.measure(0, 0);
        upperLineView.setBackgroundColor(Color.parseColor("#FFE9E9E9"));

        lowerLineView = new View(context);
        lowerLineView.measure(0, 0);
        lowerLineView.setBackgroundColor(Color.parseColor("#FFE9E9E9"));

        titleImageView = new ImageView(context);
        // The image is measured EXACTLY to the same width and height that onLayout later gives it,
        // so the two must stay in step.
        titleImageView.measure(View.MeasureSpec.makeMeasureSpec(getTitleViewWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getTitleViewHeight(), View.MeasureSpec.EXACTLY));

    }

    private void initTitle() {

        titleImageView.setImageDrawable(GlobalResource.getDrawable("iap_privodex"));
        titleImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

    }

    //---------------------------------------------------------------------------------------------
    // Layout
    //---------------------------------------------------------------------------------------------

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Children are repositioned only when this control's bounds change, because every position
        // comes from the stored measured size.
        if (changed) {

            backgroundView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

            Rect upperLineViewBounds = getUpperLineViewBounds();
            upperLineView.layout(upperLineViewBounds.left, upperLineViewBounds.top, upperLineViewBounds.right, upperLineViewBounds.bottom);

            Rect lowerLineViewBounds = getLowerLineViewBounds();
            lowerLineView.layout(lowerLineViewBounds.left, lowerLineViewBounds.top, lowerLineViewBounds.right, lowerLineViewBounds.bottom);

            // Integer halving centers the title: width 1080 and title width 450 give left 315, and
            // height 129 with title height 48 gives top 40, with the odd leftover pixel falling
            // below.
            int titleViewLeft = (getMeasuredWidth() - getTitleViewWidth()) / 2;
            int titleViewTop = (getMeasuredHeight() - getTitleViewHeight()) / 2;
            titleImageView.layout(titleViewLeft, titleViewTop,
                    titleViewLeft + getTitleViewWidth(), titleViewTop + getTitleViewHeight());

        }

    }

}
