/*
 * Draws a white header strip with a hairline along its top and bottom edges and a fixed-size title
 * image centred in it. The constructor sets the size from the frame, creates the four children,
 * adds them with the background first so it lies behind the others, and loads the image; onLayout
 * places them whenever the bounds change.
 */
package com.privodex.Moldiv.main.shop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.pelratec.control.ui.ControlViewGroup;

public class ShopAppBannersTitleControl extends ControlViewGroup {

    private static final String TAG = "BannersTitleControl";

    public ShopAppBannersTitleControl(Context context, Rect frame) {
        super(context);

        // Size is set directly; only the screen type decides the height, 43 on phone and 49
        // otherwise through getPxInt.
        setMeasuredDimension(frame.width(), appBannersTitleViewHeight(frame.width()));
        setInteractionEnabled(true);

        // Must run before addView, because the child fields stay null until it assigns them.
        initChildViews(context);

        addView(backgroundView);
        addView(titleImageView);
        addView(upperLineView);
        addView(lowerLineView);

        initTitle();

    }

    private View backgroundView;
    private View upperLineView;
    private View lowerLineView;
    private ImageView titleImageView;

    private void initChildViews(Context context) {

        backgroundView = new View(context);
        backgroundView.measure(0, 0);
        backgroundView.setBackgroundColor(Color.WHITE);

        upperLineView = new View(context);
        upperLineView.measure(0, 0);
        upperLineView.setBackgroundColor(Color.parseColor("#FFE9E9E9"));

        lowerLineView = new View(context);
        lowerLineView.measure(0, 0);
        lowerLineView.setBackgroundColor(Color.parseColor("#FFE9E9E9"));

        titleImageView = new ImageView(context);
        // Measured once to its fixed box; FIT_CENTER in initTitle scales the drawable inside that
        // box.
        titleImageView.measure(
                MeasureSpec.makeMeasureSpec(getTitleViewWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getTitleViewHeight(), MeasureSpec.EXACTLY));

    }

    private void initTitle() {

        titleImageView.setImageDrawable(GlobalResource.getDrawable("iap_privodex"));
        titleImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if (changed) {

            backgroundView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

            Rect upperLineViewBounds = getUpperLineViewBounds();
            upperLineView.layout(upperLineViewBounds.left, upperLineViewBounds.top, upperLineViewBounds.right, upperLineViewBounds.bottom);

            Rect lowerLineViewBounds = getLowerLineViewBounds();
            lowerLineView.layout(lowerLineViewBounds.left, lowerLineViewBounds.top, lowerLineViewBounds.right, lowerLineViewBounds.bottom);

            // Centred: on a phone, taking getPxInt(n) as n, a 43-high strip and a 16-high image
            // give y = (43 - 16) / 2 = 13.
            int titleImageX = (getMeasuredWidth() - getTitleViewWidth()) / 2;
            int titleImageY = (getMeasuredHeight() - getTitleViewHeight()) / 2;
            titleImageView.layout(
                    titleImageX,
                    titleImageY,
                    titleImageX + getTitleViewWidth(),
                    titleImageY + getTitleViewHeight()
            );

        }

    }

    private Rect getUpperLineViewBounds() {

        return new Rect(0, 0, getMeasuredWidth(), getLineViewHeight());

    }

    private Rect getLowerLineViewBounds() {

        return new Rect(0, getMeasuredHeight() - getLineViewHeight(), getMeasuredWidth(), getMeasuredHeight());

    }

    /**
     * Half-unit hairline with a 1-pixel floor when getPxInt rounds it to 0.
     */
    private int getLineViewHeight() {

        int lineViewHeight = GlobalResource.getPxInt(0.5f);
        return (lineViewHeight != 0) ? lineViewHeight : 1;

    }

    private int getTitleViewWidth() {

        if (GlobalFeature.getScreenType().isPhone()) {

            return GlobalResource.getPxInt(150);

        } else {

            return GlobalResource.getPxInt(168);

        }

    }

    private int getTitleViewHeight() {

        if (GlobalFeature.getScreenType().isPhone()) {

            return GlobalResource.getPxInt(16);

        } else {

            return GlobalResource.getPxInt(18);

        }

    }

    /**
     * The height depends only on the screen type.
     */
    public static int appBannersTitleViewHeight(float width) {

        if (GlobalFeature.getScreenType().isPhone()) {

            return GlobalResource.getPxInt(43);

        } else {

            return GlobalResource.getPxInt(49);

        }

    }

    public static AGSize appBannersTitleViewSize(Rect frame) {

        return new AGSize(frame.width(), appBannersTitleViewHeight(frame.width()));

    }

}
