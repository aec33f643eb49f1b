/*
 * Wraps the square subscription banner: it finds its contents and press-overlay children after
 * inflation, starts invisible and GONE, and then fades, pops, slides and highlights itself on
 * request. showAnimation and hideAnimation share the shown flag kept through setShown. A hide that
 * is still pending is cancelled if a show runs before its delayed GONE fires. getTextWidth and
 * setPressed both depend on onFinishInflate having found the matching children first.
 */
package com.privodex.payment.subscription.banner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionSquareBannerLayout extends SubscriptionBannerLayout {

    // MARK: Mutable

    private SubscriptionSquareBannerContents mContents;
    /**
     * Pressed-state overlay. It is the first child carrying the overlay id, and it is visible only
     * while the banner is pressed.
     */
    private View mOverlayView;

    // MARK: Construct/Destruct

    public SubscriptionSquareBannerLayout(Context context) {
        super(context);
    }

    public SubscriptionSquareBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionSquareBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children are matched by id, and the contents view also by type. If either is absent, its
     * field stays null, and later getTextWidth or setPressed calls would fail on it.
     */
    protected void onFinishInflate() {

        super.onFinishInflate();

        UIUtil.enumerateChild(this, (view, childId, iteration) -> {

            if (view instanceof SubscriptionSquareBannerContents
                    && childId == R.id.subscription_banner_contents_layout) {
                mContents = (SubscriptionSquareBannerContents) view;
            }

            // The null check keeps the first overlay match, so a later child with the same id is
            // ignored.
            if (mOverlayView == null && childId == R.id.subscription_banner_overlay_view) {
                mOverlayView = view;
                mOverlayView.setBackground(GlobalResource.getDrawable("subscribe_square_banner_overlay"));
            }

        });

        // Starting at alpha 0 and GONE means the first showAnimation fades in from fully
        // transparent. The gradation is taken from the overridable getter, so a subclass can
        // change it before this runs.
        setBackground(GlobalResource.getDrawable(getGradationDrawableName()));
        setAlpha(0.0f);
        setVisibility(GONE);

    }

    /**
     * Separate from hideAnimation so the delayed callback can apply only the final GONE step.
     */
    protected void hideBanner() {
        setVisibility(GONE);
    }

    // MARK: Get/Set

    public String getGradationDrawableName() {
        // Read once in onFinishInflate to pick the background drawable.
        return "subscribe_banner_gradation";
    }

    public int getTextWidth() {
        // Delegates to the contents view, which reports the wider of its measured title and
        // description rectangles.
        return mContents.getTextWidth();
    }


    // MARK: Interface

    @Override
    public void showAnimation() {

        // The guard stops a repeated call from resetting alpha to 0 and restarting the fade while
        // the banner is already shown.
        if (!isShown()) {

            setVisibility(VISIBLE);
            setAlpha(0.0f);

            GlobalAnimator.animateView(SubscriptionSquareBannerLayout.this, 0.23f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                    holderList.add(GlobalAnimator.getAlphaHolder(1.0f));
                }
            });

            setShown(true);

        }

    }

    @Override
    public void hideAnimation() {

        if (isShown()) {

            GlobalAnimator.animateView(SubscriptionSquareBannerLayout.this, 0.23f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                    holderList.add(GlobalAnimator.getAlphaHolder(0.0f));
                }
            });

            // The flag is cleared at once, not when the fade ends, so a show called during the
            // fade is not skipped.
            setShown(false);

            // The 230 delay lines up with the 0.23 fade. The re-check means that if showAnimation
            // runs within that window, for example at 100, the banner stays VISIBLE instead of
            // being set GONE.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isShown()) {
                        hideBanner();
                    }
                }
            }, 230);

        }

    }

    @Override
    public void animatePopWithCompletion(Runnable runnable) {

        // Each of the ten animators runs for popDuration. Its third argument steps 0.0, 0.1, 0.2,
        // 0.3, 0.4, so the X/Y pairs follow one another. The scale goes 1.05, then 0.95, 1.02,
        // 0.98 and finally 1.0: a damped bounce of about 0.5 that ends at normal size.
        float popDuration = 0.1f;

        List<Animator> animatorList = new ArrayList();

        AnimatorSet animatorSet = new AnimatorSet();

        animatorList.add(GlobalAnimator.animateView(this, popDuration, 0.0f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                holderList.add(GlobalAnimator.getScaleXHolder(1.05f));
            }
        }));

        animatorList.add(GlobalAnimator.animateView(this, popDuration, 0.0f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                holderList.add(GlobalAnimator.getScaleYHolder(1.05f));
            }
        }));

        animatorList.add(GlobalAnimator.animateView(this, popDuration, 0.1f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                holderList.add(GlobalAnimator.getScaleXHolder(0.95f));
            }
        }));

        animatorList.add(GlobalAnimator.animateView(this, popDuration, 0.1f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                holderList.add(GlobalAnimator.getScaleYHolder(0.95f));
            }
        }));

        animatorList.add(GlobalAnimator.animateView(this, popDuration, 0.2f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                holderList.add(GlobalAnimator.getScaleXHolder(1.02f));
            }
        }));

        animatorList.add(GlobalAnimator.animateView(this, popDuration, 0.2f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                holderList.add(GlobalAnimator.getScaleYHolder(1.02f));
            }
        }));

        animatorList.add(GlobalAnimator.animateView(this, popDuration, 0.3f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                holderList.add(GlobalAnimator.getScaleXHolder(0.98f));
            }
        }));

        animatorList.add(GlobalAnimator.animateView(this, popDuration, 0.3f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                holderList.add(GlobalAnimator.getScaleYHolder(0.98f));
            }
        }));

        animatorList.add(GlobalAnimator.animateView(this, popDuration, 0.4f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                holderList.add(GlobalAnimator.getScaleXHolder(1.0f));
            }
        }));

        animatorList.add(GlobalAnimator.animateView(this, popDuration, 0.4f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                holderList.add(GlobalAnimator.getScaleYHolder(1.0f));
            }
        }));

        // Playing them together relies on the per-animator offsets for the order, not on
        // sequencing by AnimatorSet.
        animatorSet.playTogether(animatorList);
        animatorSet.start();

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {

                // A null completion is allowed; the pop still runs.
                if (runnable != null) {
                    runnable.run();
                }

            }
        });

    }

    @Override
    public void animateTranslationY(boolean isHidden, int height, long duration) {

        float distanceFromPx = GlobalResource.getPxInt(3);
        // Hidden moves the banner above its top by its height plus a small gap. With height 100
        // and a gap of 9 px, the target is -109. Otherwise the target is 0, its laid-out position.
        float targetY = isHidden ? -height - distanceFromPx : 0;

        Animator animator = GlobalAnimator.getObjectAnimator(this,
                new PropertyValuesHolder[]{
                        GlobalAnimator.getTranslationYHolder(targetY)});
        animator.setDuration(duration);
        animator.start();

    }

    @Override
    public void setPressed(boolean pressed) {

        super.setPressed(pressed);

        // Mirrors the press state onto the overlay, so the highlight shows only while pressed.
        if (pressed) {
            mOverlayView.setVisibility(VISIBLE);
        } else {
            mOverlayView.setVisibility(GONE);
        }

    }

}
