/*
 * Animates a switch between two editor screens using two temporary overlays on a fragment layout:
 * a full-size background holding a snapshot that fades out, and an image view that moves and
 * resizes from the start screen's preview rectangle to the end screen's. The constructor adds both
 * overlays and places the image at its first rectangle. The transition framework then calls
 * captureStartValues and captureEndValues, which find each scene's PlayLayout and GLLayout under
 * its RootLayout and compute content rectangles. createAnimator blends between those rectangles,
 * and the crop flags choose which rectangle helpers apply to each end. When the animation ends or
 * is cancelled, or building it throws, the overlays are removed.
 */
package com.privodex.av.edit;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privodex.GR;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.av.edit.ui.PlayLayout;
import com.privodex.av.edit.ui.RootLayout;
import com.privodex.gl.GLLayout;
import com.privodex.lang.Log;
import com.privodex.ui.animating.AnimatingBackground;
import com.privodex.ui.animating.AnimatingImageLayout;
import com.privodex.util.PositionUtil;
import com.privodex.util.UIUtil;

public class EditorCrossTransition extends Transition {

    /**
     * Holds what one side of the transition needs: the play layout, whose alpha is switched, the
     * GL layout found beside it, the root layout, and the content rectangle in root coordinates
     * that the overlay moves from or to.
     */
    public class Item {

        PlayLayout playLayout;
        GLLayout renderingLayout;
        RootLayout rootLayout;
        AGRect contentRect = AGRect.zero();

        public Item(final TransitionValues transitionValues, final ItemType itemType) {
            set(transitionValues, itemType);
        }

        /**
         * Does nothing unless the captured view is a RootLayout, so a capture of any other view
         * keeps the earlier fields. Otherwise it walks the root's descendants, and if several
         * PlayLayout or GLLayout views match, the last one visited wins. mIsCrop and mMoveToCrop
         * are read here, after the constructor has stored them.
         */
        public void set(final TransitionValues transitionValues, final ItemType itemType) {

            if (transitionValues.view instanceof RootLayout) {

                rootLayout = (RootLayout) transitionValues.view;

                UIUtil.enumerateChild(rootLayout, new UIUtil.UIUtilViewEnumerable() {

                    @Override
                    public void enumerateView(View enumeratedView, int recurseLevel) {

                        if (enumeratedView instanceof PlayLayout) {

                            playLayout = (PlayLayout) enumeratedView;

                            // Get content rect.
                            if (mIsCrop) {

                                // In crop mode the side and direction pick the helper. The edit
                                // side uses the texture view rectangle. The crop side uses the
                                // padded content layout, or mStartRect when leaving crop.
                                AGRect rect;

                                if (mMoveToCrop) {

                                    // Edit -> Crop
                                    if (itemType == ItemType.START) {
                                        rect = getEditPreviewAnimationRect(playLayout, rootLayout);
                                    }
                                    else {
                                        rect = getCropPreviewAnimationRect(playLayout, rootLayout, null);
                                    }
                                }
                                else {

                                    // Crop -> Edit
                                    if (itemType == ItemType.START) {
                                        rect = getCropPreviewAnimationRect(playLayout, rootLayout, mStartRect);
                                    }
                                    else {
                                        rect = getEditPreviewAnimationRect(playLayout, rootLayout);
                                    }
                                }

                                contentRect = rect;
                            }
                            else {
                                // Outside crop mode both ends use the content layout's rectangle
                                // in root coordinates, with no padding.
                                contentRect = new AGRect(PositionUtil.getRawRectOnParent(playLayout.getContentLayout(), rootLayout));
                            }

                        }

                        if (enumeratedView instanceof GLLayout) {
                            renderingLayout = (GLLayout) enumeratedView;
                        }

                    }
                });
            }
        }
    }

    public enum ItemType {
        START,
        END,
    }

    /**
     * Parent the two overlays are added to in the constructor and removed from when the animation
     * finishes or cannot be built.
     */
    ViewGroup mFragmentLayout;

    /**
     * Created on the first captureStartValues call and refilled on later ones; createAnimator
     * reads its play layout and content rectangle.
     */
    Item mStartItem;
    // Image of capturing.
    AnimatingImageLayout mAnimatingLayout;
    /**
     * Full-size overlay showing the snapshot bitmap.
     */
    AnimatingBackground mAnimatingBackground;

    // Crop or edit between full image.
    boolean mIsCrop = false;

    // Directions.
    boolean mMoveToCrop = false;

    /**
     * Counterpart of mStartItem, filled by captureEndValues.
     */
    Item mEndItem;

    /**
     * When not null, used unchanged both for the overlay's first placement and as the start
     * content rectangle when leaving crop.
     */
    AGRect mStartRect;

    /**
     * Non-crop transition: the overlay starts over the play layout's content layout.
     */
    public EditorCrossTransition(final ViewGroup fragmentLayout,
                                 final Bitmap animationBitmap,
                                 final PlayLayout playLayout,
                                 final Bitmap imageBitmap) {
        this(fragmentLayout, animationBitmap, playLayout,
                imageBitmap, false, false, null);
    }

    /**
     * Crop-aware transition without a stored start rectangle.
     */
    public EditorCrossTransition(final ViewGroup fragmentLayout,
                                 final Bitmap animationBitmap,
                                 final PlayLayout playLayout,
                                 final Bitmap imageBitmap,
                                 final boolean isCrop,
                                 final boolean moveToCrop) {
        this(fragmentLayout, animationBitmap, playLayout,
                imageBitmap, isCrop, moveToCrop, null);

    }

    public EditorCrossTransition(final ViewGroup fragmentLayout,
                                 final Bitmap animationBitmap,
                                 final PlayLayout playLayout,
                                 final Bitmap imageBitmap,
                                 final boolean isCrop,
                                 final boolean moveToCrop,
                                 final AGRect startRect) {

        mFragmentLayout = fragmentLayout;
        mStartRect = startRect;

        // The background is added first, so the image overlay added later sits above it.
        mAnimatingBackground = new AnimatingBackground(mFragmentLayout.getContext());
        mAnimatingBackground.setImageBitmap(animationBitmap);
        mAnimatingBackground.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFragmentLayout.addView(mAnimatingBackground);

        // Play View
        mAnimatingLayout = new AnimatingImageLayout(mFragmentLayout.getContext());
        mAnimatingLayout.setImageBitmap(imageBitmap);

        // The first placement mirrors the START rectangle used in Item.set, but it is measured
        // against mFragmentLayout, because no scene has been captured yet.
        if (isCrop) {

            // Edit -> Crop
            if (moveToCrop) {
                AGRect rect = getEditPreviewBitmapRect(playLayout);
                FrameLayout.LayoutParams layoutParams = getAnimatingLayoutParams(rect);
                mAnimatingLayout.setLayoutParams(layoutParams);
            }
            // Crop -> Edit
            else {
                if (mStartRect != null) {
                    mAnimatingLayout.setLayoutParams(getAnimatingLayoutParams(mStartRect));
                }
                else {
                    AGRect rect = getCropPreviewBitmapRect(playLayout);
                    mAnimatingLayout.setLayoutParams(getAnimatingLayoutParams(rect));
                }
            }

        }
        else {
            mAnimatingLayout.setLayoutParams(getAnimatingLayoutParams(playLayout.getContentLayout(), mFragmentLayout));
        }

        // Hide.
        mAnimatingLayout.setAlpha(0.0f);

        mFragmentLayout.addView(mAnimatingLayout);

        // The flags are stored only after placement, since only Item.set reads them later.
        mIsCrop = isCrop;
        mMoveToCrop = moveToCrop;
    }

    /**
     * Uses a snapshot of the fragment layout as the background. The snapshot is taken before any
     * overlay is added, because the arguments are evaluated before the delegated constructor runs.
     * Unlike the other constructors, this one shows the image overlay at once.
     */
    public EditorCrossTransition(final ViewGroup fragmentLayout,
                                 final PlayLayout playLayout,
                                 final Bitmap imageBitmap,
                                 final boolean isCrop,
                                 final boolean moveToCrop,
                                 final AGRect startRect) {

        this(fragmentLayout, BitmapEngine.createViewBitmap(fragmentLayout),
                playLayout, imageBitmap, isCrop, moveToCrop, startRect);

        // Display.
        mAnimatingLayout.setAlpha(1.0f);
    }

    private FrameLayout.LayoutParams getAnimatingLayoutParams(
            final ViewGroup view, final ViewGroup parentView) {
        AGRect rect = new AGRect(PositionUtil.getRawRectOnParent(view, parentView));
        return getAnimatingLayoutParams(rect);
    }

    /**
     * Size comes from the rectangle's width and height, and position is carried only in the left
     * and top margins.
     */
    private FrameLayout.LayoutParams getAnimatingLayoutParams(AGRect rect) {

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rect.width(), rect.height());
        layoutParams.leftMargin   = rect.left();
        layoutParams.topMargin    = rect.top();

        return layoutParams;
    }

    // Get rect after layout for animation.
    private AGRect getCropPreviewAnimationRect(PlayLayout playLayout,
                                               RootLayout rootLayout,
                                               final AGRect startRect) {

        // A given start rectangle is returned as is, without the padding.
        if (startRect != null) {
            return startRect;
        }

        // Content layout.
        AGRect rect = new AGRect(PositionUtil.getRawRectOnParent(playLayout.getContentLayout(), rootLayout));

        // Shrinks the content rectangle by the padding on every side; with content (0, 0, 400,
        // 300) and padding 16 it becomes origin (16, 16), size 368 by 268.
        int inset = GR.dimenInt("av_crop_commander_play_wrap_layout_padding");
        // Add content padding.
        rect.set(
                rect.origin.x + inset,
                rect.origin.y + inset,
                rect.width() - (inset * 2),
                rect.height() - (inset * 2)
        );

        return rect;
    }

    // For crop preview`s initial image of content layout.
    private AGRect getCropPreviewBitmapRect(PlayLayout playLayout) {

        // Content layout.
        AGRect rect = new AGRect(PositionUtil.getRawRectOnParent(playLayout.getContentLayout(), mFragmentLayout));

        // Same padding as getCropPreviewAnimationRect, but measured against mFragmentLayout for
        // the overlay's first placement.
        int inset = GR.dimenInt("av_crop_commander_play_wrap_layout_padding");

        // Add content padding.
        rect.set(
                rect.origin.x + inset,
                rect.origin.y + inset,
                rect.width() - (inset * 2),
                rect.height() - (inset * 2)
        );

        return rect;
    }

    // Get rect after layout for animation.
    private AGRect getEditPreviewAnimationRect(PlayLayout playLayout, RootLayout rootLayout) {

        // The texture view's left and top are shifted by the play layout's position in root
        // coordinates; a play layout at (0, 120) with texture at (20, 10) gives (20, 130).
        AGRect rect = new AGRect(PositionUtil.getRawRectFOnParent(playLayout, rootLayout));

        // Add rendering texture view layout.
        AGRect textureRect = playLayout.getRenderingLayout().getTextureViewRect();
        textureRect.setLeft(textureRect.left() + rect.left());
        textureRect.setTop(textureRect.top() + rect.top());

        return textureRect;
    }

    // For edit preview`s initial image of rendering layout.
    private AGRect getEditPreviewBitmapRect(PlayLayout playLayout) {

        // Same as getEditPreviewAnimationRect, but measured against mFragmentLayout for the
        // overlay's first placement.
        AGRect rect = new AGRect(PositionUtil.getRawRectFOnParent(playLayout, mFragmentLayout));

        // Add rendering texture view layout.
        AGRect textureRect = playLayout.getRenderingLayout().getTextureViewRect();
        textureRect.setLeft(textureRect.left() + rect.left());
        textureRect.setTop(textureRect.top() + rect.top());

        return textureRect;
    }

    @Override
    public void captureEndValues(final TransitionValues transitionValues) {

        // One Item is reused across calls, so only the latest RootLayout capture shapes the end
        // rectangle.
        if (mEndItem == null) {
            mEndItem = new Item(transitionValues, ItemType.END);
        }
        else {
            mEndItem.set(transitionValues, ItemType.END);
        }

        // The 0 and 1 stored under "value" become the ValueAnimator's range in createAnimator.
        transitionValues.values.put("value", 1f);
        transitionValues.values.put("base", mEndItem.rootLayout);
    }

    @Override
    public void captureStartValues(final TransitionValues transitionValues) {

        if (mStartItem == null) {
            mStartItem = new Item(transitionValues, ItemType.START);
        }
        else {
            mStartItem.set(transitionValues, ItemType.START);
        }

        transitionValues.values.put("value", 0f);
        transitionValues.values.put("base", mStartItem.rootLayout);
    }

    @Override
    public Animator createAnimator(final ViewGroup sceneRoot,
                                   final TransitionValues startValues,
                                   final TransitionValues endValues) {

        // Without both captures there is no pair to animate, so no animator is returned for it.
        if (startValues == null || endValues == null) return null;

        try {

            final float startValue = (Float) startValues.values.get("value");
            final float endValue = (Float) endValues.values.get("value");

            final ValueAnimator animator = ValueAnimator.ofObject(new FloatEvaluator(), startValue, endValue);

            Log.a("CREATE ANIMATOR");
            Log.a("mStartItem > " + mStartItem.playLayout + " mEndItem > " + mEndItem.playLayout);

            // Required default alpha.
            mStartItem.playLayout.setAlpha(1.0f);
            // The end play layout stays hidden until onAnimationFinalize reveals it, so the moving
            // overlay stands in for the image during the animation.
            mEndItem.playLayout.setAlpha(0.0f);

            // Display.
            mAnimatingLayout.setAlpha(1.0f);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {

                    // Reads the captured animator rather than the callback argument; both refer to
                    // the same object here.
                    float f = (Float) animator.getAnimatedValue();
                    float invF = 1.0f - f;

                    // The background fades as the overlay moves: fully opaque at 0 and invisible
                    // at 1.
                    mAnimatingBackground.setAlpha(invF);

                    // Update rect.
                    AGRect rect = new AGRectF(
                            mStartItem.contentRect.left() * invF + mEndItem.contentRect.left() * f,
                            mStartItem.contentRect.top() * invF + mEndItem.contentRect.top() * f,
                            mStartItem.contentRect.width() * invF + mEndItem.contentRect.width() * f,
                            mStartItem.contentRect.height() * invF + mEndItem.contentRect.height() * f
                    ).toIntRect();

                    // The rectangle is a linear blend of the two content rectangles, computed in
                    // floats and then converted to integers. At f = 0.25, a left edge going from 0
                    // to 100 is 25, and a width going from 400 to 200 is 350. Fresh layout params
                    // each frame move and resize the overlay.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(rect.width(), rect.height());
                    layoutParams.leftMargin = rect.left();
                    layoutParams.topMargin = rect.top();
                    mAnimatingLayout.setLayoutParams(layoutParams);
                }
            });

            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(final Animator animation) {
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    onAnimationFinalize();
                }

                @Override
                public void onAnimationCancel(final Animator animation) {
                    onAnimationFinalize();
                }

                @Override
                public void onAnimationRepeat(final Animator animation) {
                }

                // Shared by end and cancel, so a cancelled transition also ends with the start
                // play layout hidden, the end one visible and no overlays left in the fragment
                // layout.
                protected void onAnimationFinalize() {

                    mStartItem.playLayout.setAlpha(0.0f);
                    mEndItem.playLayout.setAlpha(1.0f);

                    // Remove.
                    mFragmentLayout.removeView(mAnimatingLayout);
                    mFragmentLayout.removeView(mAnimatingBackground);
                }
            });

            return animator;

        } catch (Exception e) {
            // A failure such as a play layout that was not found in either item lands here, after
            // which the fallback below runs.
            e.printStackTrace();
        }

        // Fallback when no animator can be built: the start play layout is made visible again if
        // one was found, and both overlays are removed so they stop covering the scene.
        if (mStartItem.playLayout != null) {
            mStartItem.playLayout.setAlpha(1.0f);
        }
        mFragmentLayout.removeView(mAnimatingLayout);
        mFragmentLayout.removeView(mAnimatingBackground);

        return null;
    }

}
