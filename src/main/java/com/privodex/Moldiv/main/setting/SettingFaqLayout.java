/*
 * Builds a full-screen settings page that shows a bundled HTML FAQ in a WebView below a black
 * title bar with a back arrow. The constructor adds the WebView first, pushed down by the bar
 * height, then adds the title bar, so the bar draws on top. A WebViewClient screens link taps in
 * the page: mail, phone, SMS and intent links go to other apps, and http and https links load in
 * place. Pages opened as new windows get a separate WebView whose client sends every link out as
 * an intent. The back arrow forwards to the SettingBackCallback that the owner sets through
 * setBackCallback.
 */
package com.privodex.Moldiv.main.setting;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.net.MailTo;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.pelratec.control.ui.ControlTextView;

import java.net.URISyntaxException;
import java.util.Locale;

public class SettingFaqLayout extends RelativeLayout {

    //region | Field |

    private SettingBackCallback mBackCallback;

    /**
     * Whole-page size from SettingDefaults; initSize reads only its width, for the title bar.
     */
    private AGSize settingLayoutSize;

    private RelativeLayout titleLayout;
    private ControlTextView titleTextView;
    private View titleBgView;
    private WebView webView;

    /**
     * Page width by the fixed navigation bar height; it sizes the bar and also bounds the title
     * text slot.
     */
    private AGSize titleLayoutSize;
    /**
     * Square touch area for the back arrow; its side comes from
     * SettingDefaults.getTitleCancelLength, truncated to an int.
     */
    private AGSize titleCancelSize;

    private float titleTextFontSize;

    //endregion |==========|

    //endregion |======================================================================================|
    //region | Constructor |

    public SettingFaqLayout(Context context) {
        super(context);
        
        // The WebView takes its top margin from getNavigationBarHeight directly, so it does not
        // depend on initSize having run.
        initWebView(context);
        
        // initSize must run before initTitleLayout, which reads titleLayoutSize, titleCancelSize
        // and titleTextFontSize.
        initSize();
        initTitleLayout(context);

        // Added after the WebView so that RelativeLayout draws the title bar over it.
        addView(titleLayout);
    }

    //endregion |==========|
    //endregion |======================================================================================|
    //region | Event |

    public void backButton() {
        // Without a callback the back tap is ignored.
        if (mBackCallback != null) {
            mBackCallback.onBack();
        }
    }

    //endregion |==========|
    //endregion |======================================================================================|
    //region | Html init |

    public int getNavigationBarHeight() {
        // Fixed bar height shared by the title bar and the WebView's top margin, converted with
        // GlobalResource.getPxInt.
        return GlobalResource.getPxInt(48);
    }

    public int getNavigationFontSize() {
        // Tablets get 18 and other screens 16 before conversion to pixels.
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(18);
        }

        return GlobalResource.getPxInt(16);
    }

    public void initSize() {
        settingLayoutSize = SettingDefaults.getLayoutSize();
        titleLayoutSize = new AGSize(settingLayoutSize.width, getNavigationBarHeight());

        int titleCancelLength = (int) SettingDefaults.getTitleCancelLength();
        titleCancelSize = new AGSize(titleCancelLength, titleCancelLength);

        // Already in pixels; it is applied with COMPLEX_UNIT_PX, so it is not scaled a second
        // time.
        titleTextFontSize = getNavigationFontSize();
    }

    public void initTitleLayout(Context context) {

        LayoutParams titleLayoutParams = new LayoutParams(titleLayoutSize.width, titleLayoutSize.height);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        titleLayout = new RelativeLayout(context);
        titleLayout.setId(GlobalControl.generateViewId());
        titleLayout.setLayoutParams(titleLayoutParams);
        // Consumes every touch on the bar so that taps do not fall through to the WebView
        // underneath.
        titleLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        titleBgView = new View(context);
        // Reuses the bar's own params, so the black background spans the full bar.
        titleBgView.setLayoutParams(titleLayoutParams);
        titleBgView.setBackgroundColor(Color.BLACK);

        titleLayout.addView(titleBgView);

        LayoutParams cancelButtonLayoutParams = new LayoutParams(titleCancelSize.width, titleCancelSize.height);
        cancelButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cancelButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        ImageView backImageView = new ImageView(context);
        // The arrow drawable is looked up by name at runtime.
        backImageView.setImageResource(GlobalResource.getId("drawable", "iap_back"));
        backImageView.setLayoutParams(cancelButtonLayoutParams);

        titleLayout.addView(backImageView);

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButton();
            }
        });

        // The text slot is the bar width minus two bar heights, leaving a square margin on each
        // side; a 1080 px wide, 144 px tall bar gives a 792 px slot, centred.
        LayoutParams titleTextViewLayoutParams = new LayoutParams(titleLayoutSize.width - titleLayoutSize.height * 2, titleLayoutSize.height);
        titleTextViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        if (GlobalFeature.getScreenType().isTablet()) {
            // On tablets the title is nudged down by one unit converted through getPxInt.
            titleTextViewLayoutParams.setMargins(0, GlobalResource.getPxInt(1), 0, 0);
        }

        titleTextView = new ControlTextView(context, true);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextFontSize);
        // Upper-cased with the default locale.
        titleTextView.setText(GlobalResource.getString("settings_faq_page_upper").toUpperCase());
        titleTextView.setLayoutParams(titleTextViewLayoutParams);

        titleLayout.addView(titleTextView);
    }

    public void initWebView(Context context) {
        webView = new WebView(context);


        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Starts below the title bar so the page is not hidden under it.
        layoutParams.topMargin = getNavigationBarHeight();

        webView.setLayoutParams(layoutParams);
        // Scripts run, and pages loaded from file URLs may read other file URLs but not other
        // origins.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        addView(webView);

        // Only the language code is sent, except for Chinese, which is split by country: zh_TW
        // becomes zh-Hant, any other zh becomes zh-Hans, and ko_KR, for example, passes as ko.
        String locale = Locale.getDefault().getLanguage();

        if (locale.equalsIgnoreCase("zh") && Locale.getDefault().getCountry().equalsIgnoreCase("TW")) {
            locale = "zh-Hant";
        } else if (locale.equalsIgnoreCase("zh")) {
            locale = "zh-Hans";
        }

        // Loads the bundled FAQ page from the app assets, with the chosen language appended as the
        // lang query parameter.
        webView.loadUrl("file:///android_asset/html/index/faq-index.html?lang=" + locale);

        // Lets the page open new windows, which arrive at onCreateWindow below.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebViewClient(new WebViewClient() {

            // Returns true when the link was handled here, so the WebView must not load it, and
            // false to let the WebView load it; a null URI, or one with no scheme, is left to the
            // WebView.
            private boolean handleUri(final Context context, final Uri uri) {
                if (uri == null) {
                    return false;
                }
                final String scheme = uri.getScheme();
                if (scheme == null) {
                    return false;
                }
                try {
                    // The scheme match is case-sensitive, so an upper-case MAILTO link falls
                    // through to the final false.
                    switch (scheme) {
                        case "mailto": {
                            // Splits the mailto link into recipient, subject, cc and body. It then
                            // rebuilds it as a SENDTO intent on a bare mailto: URI so only mail
                            // apps match, and offers it through a chooser.
                            final MailTo mailTo = MailTo.parse(uri.toString());
                            final Intent i = new Intent(Intent.ACTION_SENDTO);
                            i.setData(Uri.parse("mailto:"));
                            i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                            i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                            // The CC extra is null when the link has no cc, rather than a
                            // one-element array.
                            i.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? null : new String[]{mailTo.getCc()});
                            i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                            GlobalControl.getCurrentActivity().startActivity(Intent.createChooser(i, "Send email"));
                            return true;
                        }
                        case "tel":
                        case "sms": {
                            // Passed unchanged to whichever app views the URI.
                            GlobalControl.getCurrentActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            return true;
                        }
                        case "intent": {
                            // Parses an intent: URI, adds BROWSABLE and clears the component and
                            // selector. Only activities that accept browsable links and match the
                            // intent's action and data can then receive it.
                            final Intent i = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            i.setComponent(null);
                            i.setSelector(null);
                            GlobalControl.getCurrentActivity().startActivity(i);
                            return true;
                        }
                        case "http":
                        case "https": {
                            // Web links stay inside this WebView.
                            return false;
                        }
                    }
                    // Any other scheme is left to the WebView.
                    return false;
                } catch (final ActivityNotFoundException | URISyntaxException anf) {
                    // When no app matches, or the intent URI is malformed, a short toast is shown
                    // and the link is still reported as handled, so the WebView does not try to
                    // load it.
                    Toast.makeText(context, "처리할 수 있는 앱이 없습니다.", Toast.LENGTH_SHORT).show();
                    return true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                // Both overloads route through handleUri, so either callback path applies the same
                // rules.
                return this.handleUri(view.getContext(), request.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Older string-based callback; the URL is parsed first and then handled the same
                // way.
                return this.handleUri(view.getContext(), Uri.parse(url));
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {

                // The new window is delivered by placing a WebView in the transport carried by
                // resultMsg and then sending that message.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

                // This WebView is not added to any layout here; its client below returns true for
                // every link, so each navigation it receives is sent to another app instead of
                // loading.
                WebView newWebView = new WebView(view.getContext());
                WebSettings webSettings = newWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                newWebView.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                        Uri uri = request.getUrl();

                        // Unlike handleUri, these branches compare schemes ignoring case, and http
                        // and https links also leave the app.
                        if ( uri.getScheme().equalsIgnoreCase("mailto") ) {
                            try {
                                final MailTo mailTo = MailTo.parse(uri.toString());
                                final Intent i = new Intent(Intent.ACTION_SENDTO);
                                i.setData(Uri.parse("mailto:"));
                                i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                                i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                                i.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? null : new String[]{mailTo.getCc()});
                                i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                                GlobalControl.getCurrentActivity().startActivity(Intent.createChooser(i, "Send email"));
                                return true;
                            } catch ( ActivityNotFoundException anf) {
                                return true;
                            }
                        } else if ( uri.getScheme().equalsIgnoreCase("intent") ) {
                            final Intent i;
                            try {
                                i = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                            } catch (URISyntaxException e) {
                                // A malformed intent URI is rethrown as an unchecked exception
                                // instead of being shown as a toast.
                                throw new RuntimeException(e);
                            }
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            i.setComponent(null);
                            i.setSelector(null);
                            try {
                                GlobalControl.getCurrentActivity().startActivity(i);
                            } catch ( ActivityNotFoundException anf ) {
                                return true;
                            }

                        } else if ( uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https")) {
                            // Web links from a new window open in an external app that handles
                            // browsable links.
                            final Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            GlobalControl.getCurrentActivity().startActivity(i);
                            return true;
                        } else {
                            try {
                                // Other schemes are started with the WebView's own context rather
                                // than with the current activity.
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                view.getContext().startActivity(intent);
                            } catch ( ActivityNotFoundException anf ) {
                                return true;
                            }
                        }

                        // Reached when the intent branch or the final branch starts an activity;
                        // every path returns true, so this WebView loads nothing itself.
                        return true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        // In the older string callback only mailto is special-cased; every other
                        // URL, web links included, goes out as ACTION_VIEW, and launch failures
                        // are ignored.
                        if ( url != null && url.startsWith("mailto:") ) {
                            try {
                                final MailTo mailTo = MailTo.parse(url);
                                final Intent i = new Intent(Intent.ACTION_SENDTO);
                                i.setData(Uri.parse("mailto:"));
                                i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                                i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                                i.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? null : new String[]{mailTo.getCc()});
                                i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                                view.getContext().startActivity(Intent.createChooser(i, "Send email"));
                            } catch ( ActivityNotFoundException anf) {

                            }
                        } else {
                            try {
                                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch ( ActivityNotFoundException anf ) {

                            }
                        }

                        return true;
                    }
                });
                transport.setWebView(newWebView);
                // Sending the message completes window creation, and returning true tells the
                // WebView that a window was made.
                resultMsg.sendToTarget();
                return true;
            }
        });
    }

    public void setBackCallback(SettingBackCallback backCallback) {
        // Replaces any earlier callback; passing null makes the back arrow do nothing.
        this.mBackCallback = backCallback;
    }

    //endregion |==========|
    //endregion |======================================================================================|

}
