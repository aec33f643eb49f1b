/*
 * Builds the home screen in code and stages its first appearance. onCreate calls init, which puts
 * a white stage view, sized to the display, inside a full-screen root layout; the stage holds an
 * ad container and the home menu at its resting bounds. The appearance runs in two steps:
 * viewWillAppear hides the ad and menu and lays a splash image over everything, then
 * viewDidAppeared, after splashAnimationDelay, fades them back in, removes the splash and animates
 * the menu's first-page buttons. Every geometry helper derives its numbers from the current
 * display size, so the layout follows orientation.
 */
package com.privodex.Moldiv.main;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.main.home.legacy.HomeLegacyMenuButton;
import com.privodex.Moldiv.main.home.legacy.HomeLegacyMenuView;
import com.privodex.Moldiv.main.home.HomeType;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;

import java.util.List;

public class BasicActivity extends JBCActivity {

    /**
     * Log tag used by most of the log calls here; some calls pass the same text as a literal
     * instead.
     */
    private final String TAG = "BasicActivity";

    private boolean appearAnimationUsing;
    private boolean splashAnimationUsing;
    /**
     * Becomes true after the first viewDidAppeared call, so the appear animation runs at most
     * once.
     */
    private boolean viewDidAppeared;

    /**
     * Delay handed to JBThread.runAsync before viewDidAppearAnimation starts.
     */
    private float splashAnimationDelay;

    private JBCBaseLayout rootLayout;
    private JBCBaseLayout stageView;
    private RelativeLayout adView;
    private HomeLegacyMenuView homeMenuView;
    private ProgressBar loadProgressView;
    private ImageView splashScreenView;

    private View loadView;

    private boolean firstActioned;

    private HomeLegacyMenuButton cameraButton;
    private HomeLegacyMenuButton galleryButton;
    private boolean cameraButtonShown;
    private boolean galleryButtonShown;

    private Point willContentOffset;
    private Point begaContentOffset;
    private Point cachedContentOffset;

    private Point beganLocation;
    private Rect cachedHomeMenuViewBounds;
    private boolean beganAnimated;

    private float getAnimationDuration() {
        return 0.3f;
    }

    private Rect getAdViewBounds() {
        JBSize<Integer> stageViewSize = getStageViewSize();
        return new Rect(0, 0, stageViewSize.width, stageViewSize.height);
    }
    private JBSize<Integer> getButtonSize() {
        return new JBSize<Integer>(JBResource.getPxInt(55), JBResource.getPxInt(55));
    }
    private Rect getButtonBounds() {
        JBSize<Integer> buttonSize = getButtonSize();
        return new Rect(0, 0, buttonSize.width, buttonSize.height);
    }

    /**
     * With beforeAppear the centre y is minus half the button height, so the button sits just
     * above the top edge. If getPxInt returned 55 and 5, the centre would be (32, -27) before and
     * (32, 32) after.
     */
    private Point getCameraButtonCenter(boolean beforeAppear) {
        JBSize<Integer> buttonSize = getButtonSize();
        if (beforeAppear)
            return new Point(JBResource.getPxInt(5) + buttonSize.width / 2, -buttonSize.height / 2);
        else
            return new Point(JBResource.getPxInt(5) + buttonSize.width / 2, JBResource.getPxInt(5) + buttonSize.height / 2);
    }
    /**
     * Mirrors the camera button against the right edge. On a 1080-wide stage, with the same pixel
     * values, x = 1080 - 5 - 27 = 1048.
     */
    private Point getGalleryButtonCenter(boolean beforeAppear) {
        JBSize<Integer> buttonSize = getButtonSize();
        JBSize<Integer> stageViewSize = getStageViewSize();
        if (beforeAppear)
            return new Point(stageViewSize.width - JBResource.getPxInt(5) - buttonSize.width / 2, -buttonSize.height / 2);
        else
            return new Point(stageViewSize.width - JBResource.getPxInt(5) - buttonSize.width / 2, JBResource.getPxInt(5) + buttonSize.height / 2);
    }

    /**
     * The menu always spans the full stage width. Only its top edge changes with beforeAppear, and
     * its height is the same in both states.
     */
    private Rect getHomeMenuViewBounds(boolean beforeAppear) {
        int originY = getHomeMenuViewOriginY(beforeAppear);
        JBSize<Integer> stageViewSize = getStageViewSize();
        return new Rect(0, originY, 0 + stageViewSize.width, originY + getHomeMenuViewHeight());
    }
    /**
     * Phones use one fixed height. Other screens choose by aspect ratio, and a square stage counts
     * as landscape because the test is strictly width < height.
     */
    private int getHomeMenuViewHeight() {
        if (JBDevice.getScreenType().isPhone()) {
            return JBResource.getPxInt(336);
        }
        else {
            JBSize<Integer> stageViewSize = getStageViewSize();

            if (stageViewSize.width < stageViewSize.height) {
                // Portrait
                return JBResource.getPxInt(400);
            }
            else {
                // Landscape
                return JBResource.getPxInt(243);
            }
        }
    }
    /**
     * Before appearing, only a title-height strip of the menu stays above the bottom edge.
     * Afterwards the full menu shows. For example, with a stage height of 1920 and a menu height
     * of 336, the top is 1584.
     */
    private int getHomeMenuViewOriginY(boolean beforeAppear) {
        JBSize<Integer> stageViewSize = getStageViewSize();
        return beforeAppear ? stageViewSize.height - HomeType.getHomeTitleHeight() : stageViewSize.height - getHomeMenuViewHeight();
    }
    /**
     * Reads the display size again on every call and logs it. Each layout helper goes through this
     * method.
     */
    private JBSize<Integer> getStageViewSize() {
        Log.i(TAG, "getStageViewSize : " + JBDevice.getDisplaySize().toString());
        return new JBSize<Integer>(JBDevice.getDisplaySize().width, JBDevice.getDisplaySize().height);
    }

    private void init() {

        // Set layout & stage view.
        {
            // Set default layout.
            {
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                rootLayout = new JBCBaseLayout(getApplicationContext());
                rootLayout.setLayoutParams(layoutParams);
                rootLayout.setViewAlignment(JBCBaseLayout.ViewAlignment.FILL);
            }

            Log.e("BasicActivity", "JBDevice w : " + String.valueOf(JBDevice.getDisplaySize().width) + " / h : " + String.valueOf(JBDevice.getDisplaySize().height));

            // Set stage view.
            {
                JBSize<Integer> stageSize = getStageViewSize();
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(stageSize.width, stageSize.height);

                stageView = new JBCBaseLayout(getApplicationContext());
                stageView.setViewAlignment(JBCBaseLayout.ViewAlignment.NONE);
                stageView.setBackgroundColor(Color.WHITE);

                // Index 0 keeps the stage beneath anything added to the root later, such as the
                // splash image.
                rootLayout.addView(stageView, 0, layoutParams);

                Log.e("BasicActivity", "1 stageView w : " + stageView.getMeasuredWidth() + " / h : " + stageView.getMeasuredHeight());
            }

            // Set ad view.
            {
                Rect bounds = getAdViewBounds();
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(bounds.width(), bounds.height());

                adView = new RelativeLayout(getApplicationContext());
                // Added first, so the ad container lies under the home menu, which is added after
                // it.
                stageView.addView(adView, 0, layoutParams);
            }
            // Set home menu view.
            {
                homeMenuView = new HomeLegacyMenuView(getApplicationContext(), getHomeMenuViewBounds(false));
                Log.e(TAG, "home menu view bounds : " + getHomeMenuViewBounds(false).toShortString());
                stageView.addView(homeMenuView);
                // The stage places children at its origin by their measured size: the menu is measured with its
                // controls and moved to its bounds.
                homeMenuView.setBounds(getHomeMenuViewBounds(false), false);
                homeMenuView.setY(getHomeMenuViewBounds(false).top);
            }

            // viewWillAppear and viewDidAppeared read these flags to decide whether to hide views,
            // show the splash and run the delayed animation.
            appearAnimationUsing = true;
            splashAnimationUsing = true;
            splashAnimationDelay = 0.1f;

            // The content view is set only after the whole view tree is built. The measured sizes
            // logged before this point are therefore still zero.
            setContentView(rootLayout);

            Log.e("BasicActivity", "2 stageView w : " + stageView.getMeasuredWidth() + " / h : " + stageView.getMeasuredHeight());
        }
    }

    /**
     * Expects viewWillAppearAnimation to have created splashScreenView, because the fade below
     * animates it and then removes it from the root. Touch events stay blocked until the delayed
     * task runs.
     */
    private void viewDidAppearAnimation(final Runnable completion) {
        Rect homeMenuViewFrame = getHomeMenuViewBounds(false);

        final Point centerPoint = new Point(homeMenuViewFrame.centerX(), homeMenuViewFrame.centerY());

        JBCInteraction.beginIgnoringAllEvents();

        // After a 1.0 delay, input is accepted again and each first-page button starts its START
        // animation.
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                JBCInteraction.endIgnoringAllEvents();

                final List<HomeLegacyMenuButton> firstPageButtons = homeMenuView.getFirstPageButtons();
                for (int buttonIndex = 0; buttonIndex < firstPageButtons.size(); buttonIndex++) {
                    final HomeLegacyMenuButton menuButton = firstPageButtons.get(buttonIndex);

                    JBThread.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            menuButton.animateRoundView(new Runnable() {
                                @Override
                                public void run() {
                                    // Completion fires once the last button has finished animating.
                                    if (firstPageButtons.get(firstPageButtons.size() - 1) == menuButton) {
                                        if (completion != null) {
                                            completion.run();
                                        }
                                        JBThread.runAsync(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        }, 0.3f);
                                    }
                                }
                            }, HomeLegacyMenuButton.AnimationType.START);
                        }
                    }, 0.0f);
                }

            }
        }, 1.0f);

        // Over 0.5, fades the ad and menu to full opacity and fades the splash out. The completion
        // then detaches the splash and drops the reference.
        JBAnimator.animateViews(0.5f, new JBAnimator.AnimatorsCallback() {

            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> holderList, List<Animator> animatorList) {

                JBAnimator.getVVH(adView, JBAnimator.getAlphaHolder(1.0f));
                JBAnimator.getVVH(homeMenuView, JBAnimator.getAlphaHolder(1.0f));
                JBAnimator.getVVH(splashScreenView, JBAnimator.getAlphaHolder(0.0f));

            }
        }, new Runnable() {
            @Override
            public void run() {
                rootLayout.removeView(splashScreenView);
                splashScreenView = null;
            }
        });

    }

    /**
     * Makes the menu visible and, when appear animation is enabled, schedules
     * viewDidAppearAnimation after splashAnimationDelay. The flag is set straight away, so a
     * second call before the delay ends schedules nothing more.
     */
    private void viewDidAppeared(boolean animated) {
        if (!viewDidAppeared) {
            homeMenuView.setVisibility(View.VISIBLE);

            if (appearAnimationUsing) {
                JBThread.runAsync(new Runnable() {
                    @Override
                    public void run() {

                        viewDidAppearAnimation(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });

                    }
                }, splashAnimationDelay);
            }

            viewDidAppeared = true;
        }
    }
    private void viewDidDisappear(boolean animated) {

    }
    /**
     * Runs the hiding step only before the first appearance, so a later return to the screen does
     * not bring the splash back.
     */
    private void viewWillAppear(boolean animated) {
        if (!viewDidAppeared && appearAnimationUsing) {
            viewWillAppearAnimation();
        }
    }
    /**
     * The ad is always hidden here. The menu is hidden and the splash is added only when
     * splashAnimationUsing is set. The splash goes on the root, above the stage, so it covers the
     * whole screen.
     */
    private void viewWillAppearAnimation() {

        adView.setAlpha(0.0f);

        if (splashAnimationUsing) {
            homeMenuView.setAlpha(0.0f);

            splashScreenView = new ImageView(getApplicationContext());
            splashScreenView.setImageDrawable(JBResource.getDrawable("launch_image"));
            rootLayout.addView(splashScreenView);
        }

    }
    private void viewWillDisappear(boolean animated) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All views are built synchronously during creation. Nothing in onCreate starts the appear
        // sequence.
        init();
    }

}
