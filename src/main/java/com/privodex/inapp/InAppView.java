/*
 * Minimal in-app view whose present and release only run the given completion on the main thread
 * after a 0.3 delay through GlobalThread; both purchase methods do nothing.
 */
package com.privodex.inapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.pelratec.control.ui.ControlViewGroup;
import com.privodex.global.GlobalThread;
import com.privodex.ui.text.TextLabel;

import java.util.HashMap;
import java.util.Timer;

public class InAppView extends AbstractInAppView {

    private ControlViewGroup contentView;
    private View contentLineX, contentLineY;
    private TextLabel contentTitleLabel, contentDescriptionLabel[];

    private ControlViewGroup indicatorContainer;
    private ViewPager autoScrollView;

    private Button closeButton;
    private ControlViewGroup closeButtonWrapView;

    private Timer countDownTimer;

    private boolean release = false;

    public InAppView(Context context) {
        super(context);
    }

    @Override
    public void present(ViewGroup view, HashMap<String, String> info, Runnable completion) {

        // The completion may be null; it runs only when set, and the info map and container are
        // not used.
        GlobalThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (completion != null) {
                    completion.run();
                }
            }
        }, GlobalThread.Type.MAIN, 0.3f);
    }

    @Override
    public void purchase() {

    }

    @Override
    public void purchase(String event) {

    }

    @Override
    public void release(final Runnable completion) {
        super.release(completion);

        // Clears the key and access point inherited from AbstractInAppView after the superclass
        // release, before the delayed completion runs.
        inAppKey = null;
        accessPoint = null;

        GlobalThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (completion != null) {
                    completion.run();
                }
            }
        }, GlobalThread.Type.MAIN, 0.3f);
    }

}
