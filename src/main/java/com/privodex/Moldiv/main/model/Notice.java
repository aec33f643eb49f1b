/*
 * Shows one busy indicator over part of a screen and removes it again. Every showIndicatingView
 * overload first makes sure the shared static indicators list exists, then tears down whatever
 * that list holds, then builds a new view, adds it to the given parent and records it in the list.
 * After any of them returns, the list holds just the one new view. Progress-style indicators are
 * ProgressLayout views. Image-style ones are an ImageView spun by an ObjectAnimator kept in the
 * view's tag, which hideAllIndicators reads back to stop it.
 */
package com.privodex.Moldiv.main.model;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.edit.action.filter.ui.ProgressLayout;

import java.util.ArrayList;

public class Notice extends com.privodex.ui.Notice {

    /**
     * Shared by every overload and by hideAllIndicators. It is null until initIndicators runs,
     * which each show method calls first.
     */
    public static ArrayList<View> indicators;

    public static void hideAllIndicators() {

        if (indicators != null) {

            for (View indicator : indicators) {

                // Only image indicators carry an animator in their tag. Cancelling it stops a
                // rotation that was set to repeat almost without end.
                if (indicator.getTag() instanceof ObjectAnimator) {
                    ((ObjectAnimator) indicator.getTag()).cancel();
                }

                if (indicator.getParent() != null &&
                        indicator.getParent() instanceof ViewGroup) {
                    ((ViewGroup) indicator.getParent()).removeView(indicator);
                }

                indicator.setVisibility(View.INVISIBLE);
            }

            // The list is emptied after the loop rather than during it, so the for-each iteration
            // is not disturbed.
            indicators.clear();
        }
    }

    public static void initIndicators() {
        if (indicators == null) {
            indicators = new ArrayList<View>();
        }
    }


    public static void showIndicatingView(ViewGroup parentView, View targetView) {
        showIndicatingView(parentView, targetView, new PointF(0.5f, 0.5f), ProgressLayout.ProgressStyle.DEFAULT);
    }

    /**
     * Covers targetRect exactly with a default-style ProgressLayout placed at the rect's left and
     * top, with the progress bar itself sized indicatorWidth by indicatorHeight.
     */
    public static void showIndicatingView(ViewGroup parentView, Rect targetRect, int indicatorWidth, int indicatorHeight) {

        initIndicators();
        hideAllIndicators();

        Context context = parentView.getContext();

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(targetRect.width(), targetRect.height());

        ProgressLayout progressLayout = new ProgressLayout(context, ProgressLayout.ProgressStyle.DEFAULT);
        progressLayout.setLayoutParams(layoutParams);
        progressLayout.setProgressBarSize(indicatorWidth, indicatorHeight);
        progressLayout.setX(targetRect.left);
        progressLayout.setY(targetRect.top);
        progressLayout.startProgress();

        parentView.addView(progressLayout);

        indicators.add(progressLayout);
    }

    public static void showIndicatingView(ViewGroup parentView, View targetView, ProgressLayout.ProgressStyle progressStyle) {
        showIndicatingView(parentView, targetView, new PointF(0.5f, 0.5f), progressStyle);
    }

    public static void showIndicatingView(ViewGroup parentView, View targetView, PointF anchor, ProgressLayout.ProgressStyle progressStyle) {

        initIndicators();
        hideAllIndicators();

        Context context = parentView.getContext();

        // The layout takes targetView's current width and height, so a target that has not been
        // laid out yet gives a 0 by 0 indicator.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(targetView.getWidth(), targetView.getHeight());

        ProgressLayout progressLayout = new ProgressLayout(context, progressStyle);
        progressLayout.setLayoutParams(layoutParams);
        progressLayout.startProgress();

        parentView.addView(progressLayout);

        indicators.add(progressLayout);
    }

    public static void showIndicatingView(ViewGroup parentView, View targetView, Bitmap indicatorImage) {
        showIndicatingView(parentView, targetView, new PointF(0.5f, 0.5f), indicatorImage);
    }

    public static void showIndicatingView(ViewGroup parentView, View targetView, PointF anchor, Bitmap indicatorImage) {

        initIndicators();
        hideAllIndicators();

        Context context = parentView.getContext();

        // A fixed 30-unit square converted through GlobalResource.getPxInt. The centring below
        // subtracts half of these params' width and height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                GlobalResource.getPxInt(30),
                GlobalResource.getPxInt(30));

        ImageView indicatorImageView = new ImageView(context);
        indicatorImageView.setLayoutParams(layoutParams);
        indicatorImageView.setImageBitmap(indicatorImage);

        // The animator is stored as the view's tag so hideAllIndicators can find and cancel it.
        // Each turn restarts after 3000 ms.
        ObjectAnimator rotateAnimator = GlobalAnimator.getObjectAnimator(indicatorImageView, GlobalAnimator.Property.ROTATION, 2 * (float) Math.PI);
        rotateAnimator.setRepeatCount(99999999);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.setDuration(3000);
        rotateAnimator.start();
        indicatorImageView.setTag(rotateAnimator);

        Rect targetUiRect = new Rect();
        targetView.getGlobalVisibleRect(targetUiRect);

        Rect targetRect = new Rect(targetUiRect);

        // Centres the image on the anchor point, taken as a fraction of the target's global
        // visible rect. For example, with left 100, width 200, anchor.x 0.5 and a 30 px image, x =
        // 100 + 100 - 15 = 185.
        indicatorImageView.setX(targetRect.left + targetRect.width() * anchor.x - (layoutParams.width / 2));
        indicatorImageView.setY(targetRect.top + targetRect.height() * anchor.y - (layoutParams.height / 2));

        parentView.addView(indicatorImageView);

        indicators.add(indicatorImageView);
    }
}
