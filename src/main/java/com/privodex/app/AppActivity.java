/*
 * Hosts the screen in a full-size AppActivityLayout, hides the support action bar and registers
 * the layout as the app-wide attaching layout. Below the newer SDK level, the navigation bar
 * height is measured once and used as the soft key height; from that level on, window insets are
 * registered in onStart instead. onDestroy drops the registration and destroys the layout.
 */
package com.privodex.app;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.ActionBar;

import com.privodex.GlobalFeature;

public class AppActivity extends AppLtrActivity {

    protected AppActivityLayout mAppActivityLayout;

    protected boolean mInitFirstTime = true;

    private int getSoftButtonsBarHeight() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        // getMetrics gives the usable height and getRealMetrics the full display height, so their
        // difference is the system button bar. Example: 2400 real and 2280 usable give 120; equal
        // heights give 0.
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }

        android.widget.FrameLayout.LayoutParams rootLayoutParam = new android.widget.FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT
        );

        mAppActivityLayout = new AppActivityLayout(this);
        mAppActivityLayout.setLayoutParams(rootLayoutParam);

        // Soft key height 설정
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            mAppActivityLayout.setSoftKeyHeight(getSoftButtonsBarHeight());
        }

        AppActivityLayout.changeAttachingLayout(mAppActivityLayout);

        setContentView(mAppActivityLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mAppActivityLayout != null) {

            // Root layout 삭제
            if(AppActivityLayout.getAttachingLayout() == mAppActivityLayout) {
                AppActivityLayout.changeAttachingLayout(null);
            }

            mAppActivityLayout.destroy();
            mAppActivityLayout = null;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Window inset 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (mInitFirstTime) {
                GlobalFeature.registerWindowInset(this);
            }
        }

    }
}
