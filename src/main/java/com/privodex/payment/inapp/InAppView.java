/*
 * A minimal in-app view whose purchase methods do nothing. Its present and release only schedule
 * the caller's completion on the main thread after a 0.3 delay, and release first runs the base
 * cleanup and clears the inherited key and access point.
 */
package com.privodex.payment.inapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.privodex.app.AppThread;
import com.privodex.ui.text.TextLabel;
import com.pelratec.control.ui.ControlViewGroup;

import java.util.HashMap;
import java.util.Timer;

public class InAppView extends AbstractInAppView {

    // Content view group
    private ControlViewGroup contentView;

    private ControlViewGroup indicatorContainer;

    // Title label
    private TextLabel contentTitleLabel;

    // Description labels
    private TextLabel[] contentDescriptionLabel;

    // Close button
    private Button closeButton;

    // Close button wrap view group
    private ControlViewGroup closeButtonWrapView;

    // Content line view
    private View contentLineY;

    private View contentLineX;

    private Timer countDownTimer;

    // ViewPager
    private ViewPager autoScrollView;

    private boolean release = false;

    // 생성자 - Context
    public InAppView(Context context) {
        super(context);
    }

    /**
     * Both purchase variants are no-ops in this view.
     */
    @Override
    public void purchase() {
    }

    @Override
    public void purchase(String nextKey) {
    }

    /**
     * Ignores the target view and input map and only runs completion, if given, on the main thread
     * after the 0.3 delay.
     */
    @Override
    public void present(ViewGroup targetView, HashMap<String, String> inputMap, final Runnable completion) {
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (completion != null) {
                    completion.run();
                }
            }
        }, AppThread.Type.MAIN, 0.3f);
    }

    @Override
    public void release(final Runnable completion) {
        // Base cleanup runs first; the inherited key and access point are then cleared before
        // completion is scheduled the same way as in present.
        super.release(completion);
        inAppKey = null;
        accessPoint = null;

        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (completion != null) {
                    completion.run();
                }
            }
        }, AppThread.Type.MAIN, 0.3f);
    }
}
