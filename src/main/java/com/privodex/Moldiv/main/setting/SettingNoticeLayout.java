/*
 * Shows a bundled HTML notice page in a WebView beneath a fixed-height black title bar that holds
 * a back button and a centered, upper-cased title. The constructor adds the WebView first and then
 * the title bar, so the bar is drawn above it; the WebView's top margin equals the bar height, so
 * the page starts below the bar. Pages that open a new window get a popup WebView that is handed
 * to the transport but never added to the layout. That popup's client sends every URL it receives
 * to an outside activity, chosen by the URL's scheme. The back button only forwards to the
 * callback given to setBackCallback.
 */
package com.privodex.Moldiv.main.setting;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.net.MailTo;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.pelratec.control.ui.ControlTextView;

import java.net.URISyntaxException;
import java.util.Locale;

/**
 * RelativeLayout, so the title bar's ALIGN_PARENT_TOP rule and the WebView's top margin both take
 * effect.
 */
public class SettingNoticeLayout extends RelativeLayout {

    /*
    Common
     */
    private WebView webView;
    /**
     * Container for the bar; it is created in initTitleLayout and added to this view by the
     * constructor.
     */
    private RelativeLayout titleLayout;
    /**
     * Black fill behind the button and title, sized like the bar itself.
     */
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
    /**
     * Square size of the back button; its side comes from SettingDefaults.getTitleCancelLength().
     */
    private AGSize titleCancelSize;
    /**
     * Pixel value, applied with COMPLEX_UNIT_PX so it is not scaled a second time.
     */
    private float titleTextFontSize;

    /**
     * May be null, in which case the back button does nothing.
     */
    private SettingBackCallback mBackCallback;

    public SettingNoticeLayout(Context context) {

        super(context);

        // initWebView calls getNavigationBarHeight directly and does not depend on the fields set
        // by initSize, so it can run first.
        initWebView(context);

        // Must run before initTitleLayout, which reads titleLayoutSize, titleCancelSize and
        // titleTextFontSize.
        initSize();
        initTitleLayout(context);
        // Added after the WebView, so the bar sits on top in drawing and touch order.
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
        // Shared by the bar height and the WebView's top margin, so the two always match.
        return  GlobalResource.getPxInt(48);
    }

    public int getNavigationFontSize() {
        // Tablets get the larger title size, 18 against 16, both converted by
        // GlobalResource.getPxInt.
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

        // The bar spans the full settings layout width at the navigation bar height.
        titleLayoutSize = new AGSize(settingLayoutSize.width, getNavigationBarHeight());
        // The cast drops any fractional part of the returned length.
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
        // Returning true consumes touches that reach the bar without being taken by the back
        // button, so they do not fall through to the WebView behind it.
        titleLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        {
            titleBgView = new View(context);
            // Reuses the bar's own params, so the background covers the whole bar.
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

            // Width is the bar width minus two bar heights, which leaves room for the back button
            // on each side of the centered text; for example, 1080 wide by 144 high gives a text
            // width of 1080 - 288 = 792.
            RelativeLayout.LayoutParams titleTextViewParams = new RelativeLayout.LayoutParams(titleLayoutSize.width - (titleLayoutSize.height * 2), titleLayoutSize.height);
            titleTextViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (GlobalFeature.getScreenType().isTablet()) {
                titleTextViewParams.setMargins(0, GlobalResource.getPxInt(1), 0, 0); // for Tablet's text position
            }
            titleTextView = new ControlTextView(context, true);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setTextColor(Color.WHITE);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextFontSize);
            // The string resource is upper-cased with the default locale.
            titleTextView.setText(GlobalResource.getString("settings_notice_page_upper").toUpperCase());
            titleTextView.setLayoutParams(titleTextViewParams);
            titleLayout.addView(titleTextView);
        }
    }

    public void initWebView(final Context context) {
        webView = new WebView(context);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Pushes the page down by exactly the bar height.
        webViewParams.topMargin = getNavigationBarHeight();
        webView.setLayoutParams(webViewParams);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        addView(webView);

        // The page gets the device language code, except that Chinese becomes zh-Hant for Taiwan
        // and zh-Hans otherwise; for example, English gives "...update-index.html?lang=en".
        String language = Locale.getDefault().getLanguage();
        if ( language.equalsIgnoreCase("zh") ) {
            if ( Locale.getDefault().getCountry().equalsIgnoreCase("TW") )
                language = "zh-Hant";
            else
                language = "zh-Hans";
        }

        String targetURL = "file:///android_asset/html/index/update-index.html";

        webView.loadUrl(targetURL + "?lang=" + language);

        // With multiple windows enabled, window-opening links or scripts reach onCreateWindow
        // below instead of replacing the current page.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The message's obj carries a WebViewTransport; setting the new WebView on it and
                // sending the message makes WebView load the requested URL into that popup.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                WebView webView = new WebView(view.getContext());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient(){
                    // This overload receives a WebResourceRequest and is used from API 24; the
                    // String overload below covers older releases.
                    @TargetApi(Build.VERSION_CODES.N)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView popupView, WebResourceRequest request) {

                        Uri uri = request.getUrl();
                        if ( uri.getScheme().equalsIgnoreCase("mailto") ) {
                            try {
                                // MailTo splits the address, subject, cc and body. ACTION_SENDTO
                                // with a bare "mailto:" targets email apps, and the fields travel
                                // as extras.
                                MailTo mailTo = MailTo.parse(uri.toString() );
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ mailTo.getTo() });
                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailTo.getSubject() );
                                // CC is added only when the link has one.
                                if (mailTo.getCc() != null)
                                    emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{ mailTo.getCc() });
                                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailTo.getBody() );
                                popupView.getContext().startActivity(Intent.createChooser(emailIntent, "Send email"));
                            } catch (ActivityNotFoundException e) {
                            }
                            // Returning true keeps the popup from loading the URL itself. If no
                            // activity can handle it, nothing happens.
                            return true;
                        } else if ( uri.getScheme().equalsIgnoreCase("intent") ) {
                            Intent i = null;
                            try {
                                // An intent: URI is parsed back into an Intent, and a parse error
                                // is rethrown unchecked.
                                i = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                            } catch (URISyntaxException e) {
                                throw new RuntimeException(e);
                            }
                            // The BROWSABLE category and the cleared component make the intent
                            // resolve by its action and data rather than by a component named in
                            // the URI.
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            i.setComponent(null);
                            try {
                                view.getContext().startActivity(i);
                            } catch (ActivityNotFoundException e) {
                            }
                            return true;
                        } else if ( uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https") ) {
                            // Web links open in an outside viewer, started from
                            // GlobalControl.getCurrentActivity().
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            GlobalControl.getCurrentActivity().startActivity(intent);
                            return true;
                        } else {
                            try {
                                // Any other scheme gets an ACTION_VIEW attempt; if no activity
                                // handles it, nothing happens.
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                popupView.getContext().startActivity(intent);
                            } catch (android.content.ActivityNotFoundException ex) {
                            }
                            return true;
                        }
                    }

                    // The older String overload handles only mailto specially. Every other URL,
                    // intent: included, goes to a plain ACTION_VIEW without the BROWSABLE
                    // category.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        if (url != null && url.startsWith("mailto:")) {
                            try {
                                MailTo mailTo = MailTo.parse( url );
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ mailTo.getTo() });
                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailTo.getSubject() );
                                if (mailTo.getCc() != null)
                                    emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{ mailTo.getCc() });
                                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailTo.getBody() );
                                view.getContext().startActivity(Intent.createChooser(emailIntent, "Send email"));
                            } catch (ActivityNotFoundException e) {
                            }
                            return true;
                        } else {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                view.getContext().startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                            }
                            return true;
                        }

                    }
                });
                transport.setWebView(webView);
                resultMsg.sendToTarget();
                // Returning true reports that the window was created.
                return true;
            }
        });

    }

    /**
     * Replaces any earlier callback; passing null makes the back button do nothing.
     */
    public void setBackCallback(SettingBackCallback callback) {
        mBackCallback = callback;
    }

}
