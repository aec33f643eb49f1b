/*
 * Shows the app's license text in a WebView topped by the same black title bar with a back button
 * and centered title. initWebView reads the whole LICENSE asset, Base64-encodes it and passes it
 * as the string query parameter of a bundled HTML page. This is a FrameLayout, so the full-size
 * WebView is added first and the title bar is laid over its top edge; the WebView has no top
 * margin here. The back button only forwards to the callback set by setBackCallback.
 */
package com.privodex.Moldiv.main.setting;

import android.content.Context;
import android.graphics.Color;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.pelratec.control.ui.ControlTextView;

import java.io.IOException;
import java.io.InputStream;

public class SettingOpenSourceLayout extends FrameLayout {

    /*
    Common
     */
    private WebView webView;
    private RelativeLayout titleLayout;
    private View titleBgView;
    private ControlTextView titleTextView;

    /*
    Layout size
     */
    private AGSize settingLayoutSize;

    /*
    Title layout sizes
     */
    private AGSize titleLayoutSize;
    private AGSize titleCancelSize;
    private float titleTextFontSize;

    /**
     * May be null, in which case the back button does nothing.
     */
    private SettingBackCallback mBackCallback;

    public SettingOpenSourceLayout(@NonNull Context context) {

        super(context);

        // Runs before initSize because it does not use the size fields; initSize must precede
        // initTitleLayout, which reads them.
        initWebView(context);

        initSize();
        initTitleLayout(context);
        // Added last, so the bar draws over the WebView and takes touches in its area.
        addView(titleLayout);

    }

    /*
    Action
     */
    public void backButton() {
        if (mBackCallback != null)
            mBackCallback.onBack();
    }

    /*
    Size
     */
    public int getNavigationBarHeight() {
        // 48 converted by GlobalResource.getPxInt, used as the bar height.
        return  GlobalResource.getPxInt(48);
    }

    public int getNavigationFontSize() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(18);
        } else {
            return GlobalResource.getPxInt(16);
        }
    }

    /*
    Init
     */
    public void initSize() {
        settingLayoutSize = SettingDefaults.getLayoutSize();

        titleLayoutSize = new AGSize(settingLayoutSize.width, getNavigationBarHeight());
        int titleCancelLength = (int) SettingDefaults.getTitleCancelLength();
        titleCancelSize = new AGSize(titleCancelLength, titleCancelLength);

        titleTextFontSize = getNavigationFontSize();
    }

    public void initTitleLayout(Context context) {

        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(titleLayoutSize.width, titleLayoutSize.height);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleLayout = new RelativeLayout(context);
        titleLayout.setId(GlobalControl.generateViewId());
        titleLayout.setLayoutParams(titleLayoutParams);
        // Consumes touches on the bar outside the back button so the WebView underneath does not
        // get them.
        titleLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        {
            titleBgView = new View(context);
            titleBgView.setLayoutParams(titleLayoutParams);
            titleBgView.setBackgroundColor(Color.BLACK);
            titleLayout.addView(titleBgView);

            RelativeLayout.LayoutParams cancelButtonParams = new RelativeLayout.LayoutParams(titleCancelSize.width, titleCancelSize.height);
            cancelButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            cancelButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            ImageView cancelButton = new ImageView(context);
            cancelButton.setImageResource(GlobalResource.getId("drawable", "iap_back"));
            cancelButton.setLayoutParams(cancelButtonParams);
            titleLayout.addView(cancelButton);
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Touch event
                    backButton();
                }
            });

            // Text width leaves one bar height on each side; for example, 720 wide by 96 high
            // gives 720 - 192 = 528.
            RelativeLayout.LayoutParams titleTextViewParams = new RelativeLayout.LayoutParams(titleLayoutSize.width - (titleLayoutSize.height * 2), titleLayoutSize.height);
            titleTextViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (GlobalFeature.getScreenType().isTablet()) {
                titleTextViewParams.setMargins(0, GlobalResource.getPxInt(1), 0, 0); // for Tablet's text position
            }
            titleTextView = new ControlTextView(context, true);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setTextColor(Color.WHITE);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextFontSize);
            titleTextView.setText(GlobalResource.getString("settings_open_source_license_page_upper").toUpperCase());
            titleTextView.setLayoutParams(titleTextViewParams);
            titleLayout.addView(titleTextView);
        }
    }

    public void initWebView(final Context context) {

        webView = new WebView(context);
        // Fills the whole frame, so the page's top lies under the title bar.
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        addView(webView);

        String base64 = "";
        try {
            InputStream is = getContext().getAssets().open("LICENSE");
            // The buffer is sized from available() and filled by a single read.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // NO_WRAP keeps the encoding on one line, so the query string has no line breaks.
            base64 = Base64.encodeToString(buffer, Base64.NO_WRAP);

        } catch (IOException ex) {
            // On failure the error is printed and the page still loads, without license data.
            ex.printStackTrace();
        }
        String url = "file:///android_asset/html/index/license-index.html?string=" + base64;
        webView.loadUrl(url);
        // Cached resources are used when present, otherwise the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

    }

    public void setBackCallback(SettingBackCallback callback) {
        mBackCallback = callback;
    }

}
