/*
 * Full-screen overlay that inflates a welcome layout into itself, wires a content button and a
 * close button to a listener, and fades itself in and out. The constructor resolves the layout and
 * button ids by name, inflates the layout and attaches the click listeners, and any touch on the
 * overlay itself is turned into a close click. showWelcomeLayout fades from the alpha 0 set at
 * construction up to 1. hideWelcomeLayout fades to 0, removes the overlay from its parent and then
 * runs the caller's completion. getBoolValue reads a stored preference flag that defaults to true.
 */
package com.privodex.Moldiv.main.ui;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;

import java.util.List;

public class WelcomeLayout extends ConstraintLayout{

    private int layoutId;
    private int closeButtonId;
    private int contentButtonId;

    private String contentButtonIdName = null;
    private String closeButtonIdName = null;

    private View layoutView;
    private View contentView;
    private View closeView;

    private OnWelcomeLayoutListener welcomeLayoutListener;


    public WelcomeLayout(Context context) {
        // Uses the tablet layout name on tablet screens. The null button names fall back to the
        // defaults from getContentButtonIdName and getCloseButtonIdName.
        this(context, getWelcomeLayoutResourceName(), null, null);
    }


    private static String getWelcomeLayoutResourceName() {
        if (GlobalFeature.getScreenType().isTablet()){
            return "welcome_layout_tablet";
        }

        return "welcome_layout";
    }


    public WelcomeLayout(Context context, String layoutName, String contentButtonIdName, String closeButtonIdName) {
        super(context);

        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setClipChildren(false);
        // Stays invisible until showWelcomeLayout animates the alpha up.
        this.setAlpha(0.0f);

        this.contentButtonIdName = contentButtonIdName;
        this.closeButtonIdName = closeButtonIdName;

        // The click-listener fields used here are already set, because field initializers run
        // before the constructor body.
        initWelcomeLayout(layoutName);
        // Touching anywhere outside the content behaves like the close button.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This runs for every touch event of a gesture; only the release closes, so the
                // close callback arrives once per touch.
                if (closeView != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    closeView.callOnClick();
                }

                return true;
            }
        });
    }


    public static boolean getBoolValue(Context context) {
        // Returns true when the key has never been stored.
        return GlobalPreferences.getSharedPreferences(context).getBoolean(getWelcomeLayoutKey(), true);
    }


    public static String getWelcomeLayoutKey() {
        return "shownWelcome";
    }


    private void initWelcomeLayout(String resourceName) {

        layoutId = GlobalResource.getId("layout", resourceName);

        contentButtonId = GlobalResource.getId("id", getContentButtonIdName());
        closeButtonId = GlobalResource.getId("id", getCloseButtonIdName());

        // With attachToRoot set to true, the inflater returns the root, so layoutView is this
        // overlay and the fades below animate it.
        layoutView = LayoutInflater.from(getContext()).inflate(layoutId, this, true);

        contentView = layoutView.findViewById(contentButtonId);
        closeView = layoutView.findViewById(closeButtonId);

        // findViewById returns null when the layout has no view with that id, and that button then
        // gets no listener. If the close button is missing, overlay touches are still consumed but
        // close nothing.
        if (contentView != null) {
            contentView.setOnClickListener(contentViewClickListener);
        }

        if (closeView != null) {
            closeView.setOnClickListener(closeViewClickListener);
        }
    }


    public void setWelcomeLayoutListener(OnWelcomeLayoutListener listener) {
        this.welcomeLayoutListener = listener;
    }


    public void showWelcomeLayout() {

        GlobalAnimator.animateView(layoutView, 0.4f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(final View animatedView, final List<PropertyValuesHolder> propertyValuesHolders) {
                propertyValuesHolders.add(GlobalAnimator.getAlphaHolder(1.0f));
            }
        });
    }


    public void hideWelcomeLayout(final Runnable completion) {

        GlobalAnimator.animateView(layoutView, 0.4f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(final View animatedView, final List<PropertyValuesHolder> propertyValuesHolders) {
                propertyValuesHolders.add(GlobalAnimator.getAlphaHolder(0.0f));
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Runs after the fade-out ends, and the overlay is detached before the completion
                // runs.
                if (getParent() != null && getParent() instanceof ViewGroup) {
                    ((ViewGroup)getParent()).removeView(WelcomeLayout.this);
                }

                if (completion != null) {
                    completion.run();
                }
            }
        });
    }


    private OnClickListener contentViewClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both click listeners do nothing until setWelcomeLayoutListener has been called.
            if (welcomeLayoutListener != null) {
                welcomeLayoutListener.onWelcomeContentClicked(WelcomeLayout.this);
            }
        }
    };


    private OnClickListener closeViewClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (welcomeLayoutListener != null) {
                welcomeLayoutListener.onWelcomeLayoutClosed(WelcomeLayout.this);
            }
        }
    };


    /**
     * @interface
     * @name OnWelcomeLayoutListener
     * @description 웰컴 레이어 리스너 인터페이스
     */
    public interface OnWelcomeLayoutListener {
        void onWelcomeLayoutClosed(WelcomeLayout welcomeLayout);
        void onWelcomeContentClicked(WelcomeLayout welcomeLayout);
    }


    public String getContentButtonIdName() {
        // A null name means the constructor got none, so the default id names content_view and
        // close_view apply.
        return (contentButtonIdName == null ? "content_view" : contentButtonIdName);
    }


    public String getCloseButtonIdName() {
        return (closeButtonIdName == null ? "close_view" : closeButtonIdName);
    }
}
