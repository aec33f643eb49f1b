/*
 * Overlays a bitmap made by BitmapEngine.createGlassBitmap from a source bitmap, plus an optional
 * solid colour view, and animates them onto or away from a target given either as a view or as a
 * window-space rect. The constructors build both children invisible (alpha 0), and onLayout
 * through refreshViews places them over the target, converted into this view's coordinates.
 * animateView waits until the glass view has a non-zero size, then chains one or two
 * GlobalAnimator phases of alpha changes and view-to-target moves, adds the caller's extra
 * animators and finally runs the completion. release recycles the glass bitmap once, and finalize
 * also calls it.
 */
package com.privodex.ui;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.GlobalAnimator;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.util.PositionUtil;

import java.util.List;

public class GlassZoomView extends ViewGroup {

    // Constants
    private static final String TAG = "GlassZoomView";

    // Custom enum
    public enum AnimationType {
        /**
         * ZOOM_IN and ZOOM_OUT run two chained phases (fade then move, or move then fade); FADE_IN
         * and FADE_OUT run a single alpha phase.
         */
        ZOOM_IN,
        ZOOM_OUT,
        FADE_IN,
        FADE_OUT
    }

    // Instance variables
    private ImageView glassBackgroundView;
    /**
     * Created only when a background colour other than -1 is given, so every use checks it for
     * null.
     */
    private View colorBackgroundView;

    /**
     * Kept so that release can recycle it.
     */
    private Bitmap glassBitmap;

    /**
     * Exactly one of targetRect and targetView is set, depending on the constructor used;
     * refreshViews uses targetView whenever it is non-null.
     */
    private RectF targetRect;

    private View targetView;

    /**
     * Read by the animateZoomIn and animateZoomOut wrappers, so their direction follows this
     * value, which is ZOOM_IN until setAnimationType changes it.
     */
    private AnimationType animationType = AnimationType.ZOOM_IN;

    /**
     * Guards release so the bitmap is recycled at most once, whether release is called directly or
     * through finalize.
     */
    private boolean released;


    public GlassZoomView(Context context, Bitmap sourceBitmap, RectF rect) {
        // -1 as the colour means no colour overlay is created.
        this(context, sourceBitmap, rect, -1);
    }

    /**
     * The rect is stored by reference; refreshViews copies it at each layout.
     */
    public GlassZoomView(Context context, Bitmap sourceBitmap, RectF rect, int backgroundColor) {
        super(context);

        targetRect = rect;

        init(context, sourceBitmap, backgroundColor);
    }


    public GlassZoomView(Context context, Bitmap sourceBitmap, View view) {
        this(context, sourceBitmap, view, -1);
    }

    public GlassZoomView(Context context, Bitmap sourceBitmap, View view, int backgroundColor) {
        super(context);

        targetView = view;

        init(context, sourceBitmap, backgroundColor);
    }


    @Override
    protected void finalize() throws Throwable {

        release();

        super.finalize();
    }


    /**
     * Children are placed only when this view's bounds change; otherwise they keep the positions
     * set by the last refreshViews or by the FADE_IN branch of animateView.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if (changed) {

            refreshViews();
        }
    }


    public void setAnimationType(AnimationType animationType) {

        this.animationType = animationType;
    }


    /**
     * The glass view is added first, so the colour view added after it draws on top.
     */
    private void init(final Context context, final Bitmap sourceBitmap, int backgroundColor) {

        // Init background views.
        glassBackgroundView = new ImageView(context);

        glassBitmap = BitmapEngine.createGlassBitmap(sourceBitmap);
        // Starts invisible; the ZOOM_IN and FADE_IN branches animate alpha from 0 to 1.
        glassBackgroundView.setAlpha(0f);
        glassBackgroundView.setImageBitmap(glassBitmap);

        addView(glassBackgroundView);

        // Init color overlay; -1 means no overlay.
        if (backgroundColor != -1) {

            // -1 is the same int as opaque white (0xFFFFFFFF), so passing that colour also yields
            // no overlay.
            colorBackgroundView = new View(context);
            colorBackgroundView.setBackgroundColor(backgroundColor);
            colorBackgroundView.setAlpha(0f);

            addView(colorBackgroundView);
        }
    }


    /**
     * Converts the target's window rect into this view's coordinates by subtracting this view's
     * window origin. Example: with this view at window (0, 100) and a 200 x 150 target at (50,
     * 300), both children get bounds (50, 200, 250, 350).
     */
    private void refreshViews() {

        // Get rect in current window.
        RectF windowRect = PositionUtil.getRectFInWindow(this);

        RectF targetWindowRect;

        // Get target view rect in current window.
        if (targetView != null) {

            targetWindowRect = PositionUtil.getRectFInWindow(targetView);

            // If target view is ImageView, use the rect its image fits in.
            if (targetView instanceof ImageView) {

                ImageView imageView = (ImageView) targetView;

                // Requires the ImageView to hold a drawable, since its intrinsic width and height
                // are read.
                targetWindowRect = PositionUtil.getFitRect(targetWindowRect, imageView.getDrawable().getIntrinsicWidth(), imageView.getDrawable().getIntrinsicHeight());
            }
        }
        else {

            targetWindowRect = new RectF(targetRect);
        }

        // Layout background view against target rect.
        int startX = (int) (targetWindowRect.left - windowRect.left);
        int startY = (int) (targetWindowRect.top - windowRect.top);

        // The int casts truncate toward zero, so fractional window positions and sizes lose up to
        // one pixel.
        glassBackgroundView.layout(startX, startY, startX + (int) (targetWindowRect.width()), startY + (int) (targetWindowRect.height()));

        // Color background view also same position.
        if (colorBackgroundView != null) {

            colorBackgroundView.layout(startX, startY, startX + (int) (targetWindowRect.width()), startY + (int) (targetWindowRect.height()));
        }
    }


    /**
     * The targetView and targetRect parameters shadow the fields of the same name, so the
     * animation target can differ from the one refreshViews lays out against. A type that matches
     * no branch, including null, starts no animation and never runs completion.
     */
    public void animateView(final AnimationType type, final View targetView, final RectF targetRect, final Animator extraAnimatorA, final Animator extraAnimatorB, final Runnable completion) {

        // Check whether layout is not ready
        if (glassBackgroundView.getWidth() == 0 || glassBackgroundView.getHeight() == 0) {

            // Until the glass view has a non-zero size the call is deferred: this one-shot
            // listener waits for a non-zero size, then reposts the whole call for the next
            // animation frame, where the size check runs again.
            glassBackgroundView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    if (v.getWidth() != 0 && v.getHeight() != 0) {

                        // Run next runnable with post animation in order to actual size is finally set.
                        v.postOnAnimation(new Runnable() {
                            @Override
                            public void run() {
                                animateView(type, targetView, targetRect, extraAnimatorA, extraAnimatorB, completion);
                            }
                        });

                        // Need to remove as it is one time callback.
                        v.removeOnLayoutChangeListener(this);
                    }
                }
            });
        }
        else {

            // Two phases: a 0.1f fade-in of the children together with extraAnimatorA, then on its
            // end a 0.45f move and scale to the target together with extraAnimatorB, then
            // completion.
            if (type == AnimationType.ZOOM_IN) {

                // Refresh views before animation.
                refreshViews();

                // Fade in background view and color view.
                GlobalAnimator.animateViews(0.1f, new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> valuesHolderList, List<Animator> animatorList) {

                        // Background view
                        animatorList.add(GlobalAnimator.getObjectAnimator(glassBackgroundView, GlobalAnimator.Property.ALPHA, 0f, 1f));

                        // Color overlay view
                        if (colorBackgroundView != null) {

                            animatorList.add(GlobalAnimator.getObjectAnimator(colorBackgroundView, GlobalAnimator.Property.ALPHA, 0f, 1f));
                        }

                        // Add extra animator.
                        if (extraAnimatorA != null) {

                            animatorList.add(extraAnimatorA);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                        // Animation size from current size to target size.
                        GlobalAnimator.animateViews(0.45f, new GlobalAnimator.AnimatorsCallback() {
                            @Override
                            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> valuesHolderList, List<Animator> animatorList) {

                                // Animate to target view.
                                if (targetView != null) {

                                    // Zoom-in moves use FIT_ALL_LARGE, while the ZOOM_OUT branch
                                    // uses FIT_ALL_SMALL for the same kind of move.
                                    animatorList.add(GlobalAnimator.getObjectAnimator(glassBackgroundView, GlobalAnimator.getViewToViewHolder(glassBackgroundView, targetView, true, GlobalAnimator.ScaleType.FIT_ALL_LARGE)));

                                    // Color overlay view.
                                    if (colorBackgroundView != null) {

                                        animatorList.add(GlobalAnimator.getObjectAnimator(colorBackgroundView, GlobalAnimator.getViewToViewHolder(colorBackgroundView, targetView, true, GlobalAnimator.ScaleType.FIT_ALL_LARGE)));
                                    }
                                }
                                // Animate to target rect.
                                else {

                                    // Background view
                                    animatorList.add(GlobalAnimator.getObjectAnimator(glassBackgroundView, GlobalAnimator.getViewToRectFHolder(glassBackgroundView, targetRect, true, GlobalAnimator.ScaleType.FIT_ALL_LARGE)));

                                    // Color overlay view
                                    if (colorBackgroundView != null) {

                                        animatorList.add(GlobalAnimator.getObjectAnimator(colorBackgroundView, GlobalAnimator.getViewToRectFHolder(colorBackgroundView, targetRect, true, GlobalAnimator.ScaleType.FIT_ALL_LARGE)));
                                    }
                                }

                                // Add extra animator.
                                if (extraAnimatorB != null) {

                                    animatorList.add(extraAnimatorB);
                                }
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {

                                if (completion != null) {
                                    completion.run();
                                }
                            }
                        });
                    }
                });
            }
            else if (type == AnimationType.ZOOM_OUT) {

                // Reverse of ZOOM_IN: a 0.45f move to the target with extraAnimatorA, then a 0.1f
                // fade-out with extraAnimatorB, then completion. refreshViews is not called here,
                // so the move starts from the children's current bounds.
                GlobalAnimator.animateViews(0.45f, new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> valuesHolderList, List<Animator> animatorList) {

                        // Animate to target view.
                        if (targetView != null) {

                            // Background view
                            animatorList.add(GlobalAnimator.getObjectAnimator(glassBackgroundView, GlobalAnimator.getViewToViewHolder(glassBackgroundView, targetView, true, GlobalAnimator.ScaleType.FIT_ALL_SMALL)));

                            // Color overlay view.
                            if (colorBackgroundView != null) {

                                animatorList.add(GlobalAnimator.getObjectAnimator(colorBackgroundView, GlobalAnimator.getViewToViewHolder(colorBackgroundView, targetView, true, GlobalAnimator.ScaleType.FIT_ALL_SMALL)));
                            }
                        }
                        // Animate to target rect.
                        else {

                            // Background view
                            animatorList.add(GlobalAnimator.getObjectAnimator(glassBackgroundView, GlobalAnimator.getViewToRectFHolder(glassBackgroundView, targetRect, true, GlobalAnimator.ScaleType.FIT_ALL_SMALL)));

                            // Color overlay view
                            if (colorBackgroundView != null) {

                                animatorList.add(GlobalAnimator.getObjectAnimator(colorBackgroundView, GlobalAnimator.getViewToRectFHolder(colorBackgroundView, targetRect, true, GlobalAnimator.ScaleType.FIT_ALL_SMALL)));
                            }
                        }

                        // Add extra animator.
                        if (extraAnimatorA != null) {

                            animatorList.add(extraAnimatorA);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                        // Fade out background views.
                        GlobalAnimator.animateViews(0.1f, new GlobalAnimator.AnimatorsCallback() {
                            @Override
                            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> valuesHolderList, List<Animator> animatorList) {

                                // Background view
                                animatorList.add(GlobalAnimator.getObjectAnimator(glassBackgroundView, GlobalAnimator.Property.ALPHA, 1f, 0f));

                                // Color overlay view
                                if (colorBackgroundView != null) {

                                    animatorList.add(GlobalAnimator.getObjectAnimator(colorBackgroundView, GlobalAnimator.Property.ALPHA, 1f, 0f));
                                }

                                // Add extra animator.
                                if (extraAnimatorB != null) {

                                    animatorList.add(extraAnimatorB);
                                }
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {

                                if (completion != null) {
                                    completion.run();
                                }
                            }
                        });
                    }
                });
            }
            else if (type == AnimationType.FADE_IN) {

                // Get rect in current window.
                RectF targetViewRect;
                RectF windowRect;

                // Get target view rect in current window.
                if (targetView != null) {

                    // Only the glass view's aspect ratio matters here, since changeRectToRect
                    // reads frontRect's width and height alone.
                    windowRect = PositionUtil.getRectFInWindow(glassBackgroundView);
                    targetViewRect = PositionUtil.getRectFInWindow(targetView);
                }
                else {

                    windowRect = PositionUtil.getRectFInWindow(glassBackgroundView);
                    // The rect is copied because changeRectToRect rewrites the rect passed as
                    // backRect in place.
                    targetViewRect = new RectF(targetRect);
                }

                // Change to target rect.
                changeRectToRect(windowRect, targetViewRect, GlobalAnimator.ScaleType.FIT_ALL_LARGE);

                // Layout background view against target rect.
                glassBackgroundView.layout((int) targetViewRect.left, (int) targetViewRect.top, (int) targetViewRect.right, (int) targetViewRect.bottom);

                // Color background view also same position.
                if (colorBackgroundView != null) {

                    // Same bounds as the glass view: the target's window-space rect after
                    // changeRectToRect, truncated to int.
                    colorBackgroundView.layout((int) targetViewRect.left, (int) targetViewRect.top, (int) targetViewRect.right, (int) targetViewRect.bottom);
                }

                // Fade in background view and color view.
                GlobalAnimator.animateViews(0.45f, new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> valuesHolderList, List<Animator> animatorList) {

                        // Background view
                        animatorList.add(GlobalAnimator.getObjectAnimator(glassBackgroundView, GlobalAnimator.Property.ALPHA, 0f, 1f));

                        // Color overlay view
                        if (colorBackgroundView != null) {

                            animatorList.add(GlobalAnimator.getObjectAnimator(colorBackgroundView, GlobalAnimator.Property.ALPHA, 0f, 1f));
                        }

                        // Add extra animator.
                        if (extraAnimatorA != null) {

                            animatorList.add(extraAnimatorA);
                        }
                        if (extraAnimatorB != null) {

                            animatorList.add(extraAnimatorB);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                        if (completion != null) {
                            completion.run();
                        }
                    }
                });
            }
            else if (type == AnimationType.FADE_OUT) {

                // A single 0.45f alpha fade-out with both extra animators and no repositioning.
                GlobalAnimator.animateViews(0.45f, new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> valuesHolderList, List<Animator> animatorList) {

                        // Background view
                        animatorList.add(GlobalAnimator.getObjectAnimator(glassBackgroundView, GlobalAnimator.Property.ALPHA, 1f, 0f));

                        // Color overlay view
                        if (colorBackgroundView != null) {

                            animatorList.add(GlobalAnimator.getObjectAnimator(colorBackgroundView, GlobalAnimator.Property.ALPHA, 1f, 0f));
                        }

                        // Add extra animator.
                        if (extraAnimatorA != null) {

                            animatorList.add(extraAnimatorA);
                        }
                        if (extraAnimatorB != null) {

                            animatorList.add(extraAnimatorB);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                        if (completion != null) {
                            completion.run();
                        }
                    }
                });
            }
        }
    }


    public void animateZoomIn(RectF targetRect, final Animator extraAnimatorA, Animator extraAnimatorB, final Runnable completion) {

        // The direction comes from the animationType field, not from the method name; a null view
        // makes animateView target the rect.
        animateView(animationType, null, targetRect, extraAnimatorA, extraAnimatorB, completion);
    }


    public void animateZoomIn(View targetView, final Animator extraAnimatorA, final Animator extraAnimatorB, final Runnable completion) {

        // A null rect makes animateView target the view instead.
        animateView(animationType, targetView, null, extraAnimatorA, extraAnimatorB, completion);
    }


    public void animateZoomOut(RectF targetRect, Animator extraAnimatorA, Animator extraAnimatorB, final Runnable completion) {

        // Like animateZoomIn, this runs whatever animationType holds.
        animateView(animationType, null, targetRect, extraAnimatorA, extraAnimatorB, completion);
    }


    public void animateZoomOut(View targetView, final Animator extraAnimatorA, final Animator extraAnimatorB, final Runnable completion) {

        animateView(animationType, targetView, null, extraAnimatorA, extraAnimatorB, completion);
    }


    /**
     * Reshapes backRect in place to frontRect's aspect ratio and keeps backRect's centre.
     * FIT_ALL_LARGE makes the result cover backRect, FIT_ALL_SMALL makes it fit inside, and FILL
     * leaves backRect unchanged. Example: with front 100 x 200, back 300 x 300 and FIT_ALL_LARGE,
     * 0.5 is not above 1, so FIT_WIDTH sets the height to 300 * 200 / 100 = 600, giving 300 x 600.
     * With FIT_ALL_SMALL, 0.5 < 1 selects FIT_HEIGHT and a width of 300 * 100 / 200 = 150.
     */
    private void changeRectToRect(RectF frontRect, RectF backRect, GlobalAnimator.ScaleType scaleType) {

        if (scaleType == GlobalAnimator.ScaleType.FILL) {
        }
        else {

            if (scaleType == GlobalAnimator.ScaleType.FIT_ALL_SMALL || scaleType == GlobalAnimator.ScaleType.FIT_ALL_LARGE) {

                // If front rect is more high scale or less high scale.
                if (((frontRect.width() / frontRect.height()) < (backRect.width() / backRect.height()) && scaleType == GlobalAnimator.ScaleType.FIT_ALL_SMALL) || ((frontRect.width() / frontRect.height()) > (backRect.width() / backRect.height()) && scaleType == GlobalAnimator.ScaleType.FIT_ALL_LARGE)) {

                    scaleType = GlobalAnimator.ScaleType.FIT_HEIGHT;
                }
                // If front rect is more wide scale.
                else {

                    scaleType = GlobalAnimator.ScaleType.FIT_WIDTH;
                }
            }

            if (scaleType == GlobalAnimator.ScaleType.FIT_HEIGHT) {

                // Make rect to fit to back rect's height
                float heightFit = (backRect.height() * frontRect.width() / frontRect.height());

                // Center back rect's new width on its center
                backRect.left = (int) (backRect.centerX() - heightFit / 2f);
                // left is cast to int before right is computed from it, so the width stays
                // heightFit while both edges shift by up to one pixel.
                backRect.right = (int) (backRect.left + heightFit);
            }
            else if (scaleType == GlobalAnimator.ScaleType.FIT_WIDTH) {

                // Make rect to fit to back rect's width
                float widthFit = (backRect.width() * frontRect.height() / frontRect.width());

                // Center back rect's new height on its center
                backRect.top = (int) (backRect.centerY() - widthFit / 2f);
                // Same truncation as above, applied to top, with bottom computed from the
                // truncated top.
                backRect.bottom = (int) (backRect.top + widthFit);
            }
        }
    }


    /**
     * Call this only once the glass view will no longer be drawn, because a recycled Bitmap cannot
     * be drawn.
     */
    public void release() {

        if (!released) {

            released = true;

            // Release glass bitmap.
            glassBitmap.recycle();
        }
    }
}
