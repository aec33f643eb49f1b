/*
 * Shows one native ad in a fixed-size container, trying a list of ad-unit ids in order until one
 * works. loadAd clears any previous ad, takes the id at the current index and builds either an
 * AdMob AdLoader or a Facebook NativeAd for it. AdMob load, failure and click callbacks are moved
 * onto the main thread before they touch views. A loaded AdMob ad is inflated into a NativeAdView,
 * its assets are bound, and the title, body and call-to-action font sizes are shrunk to fit widths
 * derived from adBounds. Failures move the index forward through reloadAd until the list runs out,
 * and measure and layout pin the ad view to adBounds.
 */
package com.privodex.payment.ad.banner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.PinkiePie;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.app.AppApplication;
import com.privodex.app.AppThread;
import com.privodex.lang.Log;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdId;
import com.privodex.payment.ad.AdType;

import java.util.List;
import java.util.Locale;

public class AdNativeMediumBanner extends AdAbstractBanner {

    private static final String TAG = "JBCInAppAdMainView";
    /**
     * Minimum character counts passed to AdEngine's font-size helpers when shrinking text. CTA is
     * used for the button, TITLE_INSTALL for the headline and BODY for the body text.
     */
    private static final int ADMOB_MIN_CTA_CHAR_COUNT = 15;
    private static final int ADMOB_MIN_TITLE_INSTALL_CHAR_COUNT = 25;
    private static final int ADMOB_MIN_TITLE_CONTENT_CHAR_COUNT = 30;
    private static final int ADMOB_MIN_BODY_CHAR_COUNT = 90;

    private String admobAdContentXmlName;
    private String facebookAdContentXmlName;
    private NativeAd admobNativeAd;
    private NativeAdView admobNativeAdView;
    private com.facebook.ads.NativeAd facebookNativeAd;
    private LinearLayout facebookAdMainLayout;
    /**
     * Pixel budgets computed in loadAdmobNativeAdView before text fitting. The title width is the
     * space left on one row, and the body width is that row width times the body's max lines.
     */
    private int adMobTitleViewWidth;
    private int adMobBodyViewWidth;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Ordered fallback chain of ad ids. currentAdIdTypeIndex picks the active entry and only ever
     * moves forward, in reloadAd.
     */
    private List<AdId> adIdTypes;
    private int currentAdIdTypeIndex;
    /**
     * adBounds is the frame in this view's coordinates where the ad child is measured and laid
     * out. Of viewBounds, only its height is read, to fix this view's own height.
     */
    private Rect adBounds;
    private Rect viewBounds;
    /**
     * Set once by release(). Facebook callbacks check it and return early, so a released banner
     * ignores late results.
     */
    private boolean release = false;
    private OnMainAdCallback onMainAdCallback;

    public interface OnMainAdCallback {
        void onMainAdLoaded();
        void onMainAdClicked();
    }

    /**
     * While false, a newly arrived AdMob ad is destroyed instead of shown. loadAd sets it to true,
     * and only setAttachAdView changes it otherwise.
     */
    private boolean mIsAttachAdView;

    public AdNativeMediumBanner(Context context,
                                List<AdId> adIdTypes,
                                Rect viewBounds,
                                Rect adBounds) {
        super(context);
        // Starts at the first id in the list. The lifecycle callbacks built here are registered on
        // attach and unregistered on detach.
        init(adIdTypes, viewBounds, adBounds);
    }

    private void init(List<AdId> adIdTypes,
                      Rect viewBounds,
                      Rect adBounds) {
        this.adIdTypes = adIdTypes;
        this.viewBounds = viewBounds;
        this.adBounds = adBounds;

        currentAdIdTypeIndex = 0;

        // Every method is a no-op, so registering these callbacks reacts to no activity event.
        this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
        };
    }

    @Override
    public void loadAd(boolean testMode) {

        // Marks the view as accepting ads before the request starts, so an ad that arrives later
        // is attached rather than dismissed.
        setAttachAdView(true);

        // Tears down any previous ad first, so at most one ad's views are children at a time.
        resetAd();

        // The index is not reset here, so after failures a new load starts from the last id tried.
        // An empty adIdTypes list makes List.get throw.
        AdId adIdType = getCurrentIdType();

        if (AdEngine.isTestLogKeyEnabled()) {
            Log.a("!AD LOAD NATIVE #" + adIdType.id);
        }

        if (adIdType.type == AdType.ADMOB) {

            admobAdContentXmlName = AdEngine.getContentXmlName(adIdType.id, AdEngine.MenuType.MAIN, AdType.ADMOB);

            // AdChoices goes in the top-right corner, mirrored to the top-left in right-to-left
            // layouts so it stays in the trailing corner.
            int adChoicesPlacement = NativeAdOptions.ADCHOICES_TOP_RIGHT;
            if (GlobalFeature.isRTL()) {
                adChoicesPlacement = NativeAdOptions.ADCHOICES_TOP_LEFT;
            }

            AdLoader.Builder builder = AdEngine.getAdmobLoaderBuilder(getContext(), adIdType.id,
                    adIdType.testId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(final NativeAd nativeAd) {

                    // Load callbacks are posted to the main thread, because binding the ad
                    // inflates and changes views. Exceptions are caught and printed so a bad ad
                    // cannot crash the host.
                    AppThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                if (isAttachAdView()) {
                                    onAdmobNativeAdLoaded(nativeAd);
                                } else {
                                    dismissAdmobNativeAd(nativeAd);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(final LoadAdError errorCode) {

                    // On failure the error is logged here and then handled on the main thread,
                    // where onAdmobAdFailedToLoad moves to the next id.
                    Log.i(TAG, "AdMob adLoader onAdFailedToLoad:" + errorCode);

                    AppThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                onAdmobAdFailedToLoad(errorCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

                @Override
                public void onAdClicked() {
                    AppThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                onAdmobAdClick();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }).withNativeAdOptions(new NativeAdOptions.Builder()
                    .setAdChoicesPlacement(adChoicesPlacement)
                    .build());
            builder.build();
            AdEngine.getAdmobRequestBuilder().build();
            PinkiePie.DianePie();
        } else if (adIdType.type == AdType.FACEBOOK) {

            // The Facebook content layout name is resolved and stored, but the load path in this
            // class does not inflate it.
            facebookAdContentXmlName = AdEngine.getContentXmlName(adIdType.id, AdEngine.MenuType.MAIN, AdType
                    .FACEBOOK);

            facebookNativeAd = new com.facebook.ads.NativeAd(getContext(), adIdType.id);

            facebookNativeAd.setAdListener(new NativeAdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {

                    Log.i(TAG, "onAdError release : " + release);

                    // The listener may fire after release(). Returning early keeps a released
                    // banner from falling back to the next id.
                    if (release) {
                        return;
                    }

                    try {
                        onFacebookAdError(adError);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onAdLoaded(Ad ad) {

                    Log.i(TAG, "onAdLoaded release : " + release);

                    if (release) {
                        return;
                    }

                    try {
                        onFacebookAdLoaded();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.i(TAG, "onAdClicked");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.i(TAG, "onLoggingImpression");
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                    Log.i(TAG, "onMediaDownloaded");
                }
            });

            // No request is made when this NativeAd object already reports a loaded ad.
            if (!facebookNativeAd.isAdLoaded()) {
                PinkiePie.DianePie();
            }
        }
    }

    /**
     * Binds a loaded AdMob ad into the inflated layout by view id, then fits the text. Any
     * optional asset that is null hides its view. INVISIBLE keeps the view's space in the layout,
     * while the icon uses GONE so its space collapses. It ends with setNativeAd, after all asset
     * views are registered.
     */
    private void loadAdmobNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        int iconId = GlobalResource.getId("id", "native_ad_icon");
        int headlineId = GlobalResource.getId("id", "native_ad_title");
        int bodyId = GlobalResource.getId("id", "native_ad_body");
        int mediaId = GlobalResource.getId("id", "native_ad_media");
        int ctaId = GlobalResource.getId("id", "native_ad_call_to_action");
        int sponsoredTextId = GlobalResource.getId("id", "native_ad_sponsored_text");

        adView.setIconView(adView.findViewById(iconId));
        adView.setHeadlineView(adView.findViewById(headlineId));
        adView.setBodyView(adView.findViewById(bodyId));
        adView.setCallToActionView(adView.findViewById(ctaId));

        MediaView mediaView = (MediaView) adView.findViewById(mediaId);
        // On phones the media is centre-cropped to fill the media view instead of using the
        // default scaling.
        if (GlobalFeature.getScreenType().isPhone()) {
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        adView.setMediaView(mediaView);

        TextView headView = ((TextView) adView.getHeadlineView());
        headView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));

        TextView bodyView = (TextView) adView.getBodyView();
        if (bodyView != null) {

            if (nativeAd.getBody() == null) {
                bodyView.setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                bodyView.setText(nativeAd.getBody());
                bodyView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            }
        }

        TextView sponsoredTextView = null;
        // The sponsored-text view is optional. It is looked up only when the layout resource
        // defines the id, and otherwise stays null so the right-to-left alignment step is skipped.
        if (sponsoredTextId != GlobalResource.UNKNOWN_ID) {
            sponsoredTextView = adView.findViewById(sponsoredTextId);
        }

        Button ctaButton = (Button) adView.getCallToActionView();
        if (ctaButton != null) {

            if (nativeAd.getCallToAction() == null) {
                ctaButton.setVisibility(View.INVISIBLE);
            } else {
                ctaButton.setVisibility(View.VISIBLE);
                ctaButton.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
                ctaButton.setText(nativeAd.getCallToAction());
            }
        }

        ImageView iconImageView = (ImageView) adView.getIconView();
        if (iconImageView != null) {
            if (nativeAd.getIcon() == null) {
                iconImageView.setVisibility(View.GONE);
            } else {
                iconImageView.setVisibility(View.VISIBLE);
                iconImageView.setImageDrawable(nativeAd.getIcon().getDrawable());
            }
        }

        if (adView.getPriceView() != null) {
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
        }

        if (adView.getStoreView() != null) {
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
        }

        if (adView.getStarRatingView() != null) {
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        if (adView.getAdvertiserView() != null) {
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        }

        // Normalises the call-to-action's case. For example "INSTALL NOW" becomes "Install now":
        // the first letter is upper-cased in the default locale and the rest is lower-cased in
        // English. A null or empty text stays "".
        String ctaText = nativeAd.getCallToAction();

        if (ctaText == null) {
            ctaText = "";
        }

        String ctaFirstLetter = ctaText.isEmpty() ? "" : ctaText.substring(0, 1).toUpperCase();
        String ctaOtherLetter = ctaText.isEmpty() ? "" : ctaText.substring(1, ctaText.length()).toLowerCase(Locale.ENGLISH);
        ctaText = ctaFirstLetter + ctaOtherLetter;

        // get padding for ad title/body/cta view size
        LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) adView
                .getIconView().getLayoutParams();
        // The icon and button must sit in a LinearLayout with fixed pixel widths. Their widths and
        // margins are subtracted from the ad width along with a 15-unit inset. Example: width
        // 1000, icon 120+10+10, button 300+10+10, inset 40 px gives a title width of 500.
        LinearLayout.LayoutParams ctaLayoutParams = (LinearLayout.LayoutParams) ctaButton
                .getLayoutParams();
        adMobTitleViewWidth = adBounds.width()
                - (iconLayoutParams.width + iconLayoutParams.leftMargin + iconLayoutParams
                .rightMargin)
                - (ctaLayoutParams.width + ctaLayoutParams.leftMargin + ctaLayoutParams.rightMargin)
                - GlobalResource.getPxInt(15.0f);
        // The body is sized as if all its lines were laid end to end. With a title width of 500
        // and 3 max lines, the body budget is 1500 px.
        adMobBodyViewWidth = adMobTitleViewWidth * TextViewCompat.getMaxLines(bodyView);

        // The headline's minimum count uses the install constant, not the content constant.
        onAdmobAdView(headView,
                nativeAd.getHeadline(),
                ADMOB_MIN_TITLE_INSTALL_CHAR_COUNT,
                bodyView,
                nativeAd.getBody(),
                ADMOB_MIN_BODY_CHAR_COUNT,
                ctaButton,
                ctaText,
                sponsoredTextView);

        adView.setNativeAd(nativeAd);
    }

    private void onAdmobAdView(TextView titleView,
                               String title,
                               int titleMinCount,
                               TextView contentView,
                               String content,
                               int contentMinCount,
                               Button ctaButton,
                               String ctaText,
                               TextView sponsoredTextView) {

        if (titleView != null) {
            // The title gets the same width as both its per-line and its total budget.
            this.setTextSizeFitTo(titleView, adMobTitleViewWidth, adMobTitleViewWidth, title,
                    titleMinCount);
        }

        if (contentView != null) {
            // The body breaks lines at the title width but fits against the larger body width that
            // spans all its lines.
            this.setTextSizeFitTo(contentView, adMobTitleViewWidth, adMobBodyViewWidth, content,
                    contentMinCount);
        }

        if (ctaButton != null) {

            Rect ctaTextBounds = new Rect();
            // The space for the button text is its fixed layout width minus the horizontal
            // padding. Example: 300 wide with 20 px padding on each side leaves 260.
            int ctaMaxWidth = ctaButton.getLayoutParams().width - ctaButton.getPaddingLeft() -
                    ctaButton.getPaddingRight();
            ctaButton.getPaint().getTextBounds(ctaText, 0, ctaText.length(), ctaTextBounds);
            ctaButton.setSingleLine(true);

            // The font shrinks only when the measured text is wider than that space, so short
            // labels keep the size set in the layout.
            if (ctaTextBounds.width() > ctaMaxWidth) {

                float ctaTextFontSize = AdEngine.getMinCharacterCountStringFontSize(ctaText,
                        ADMOB_MIN_CTA_CHAR_COUNT, ctaMaxWidth, ctaButton.getPaint());
                ctaButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctaTextFontSize);
            }

            ctaButton.setText(ctaText);
            ctaButton.setVisibility(VISIBLE);
        }

        if (sponsoredTextView != null && GlobalFeature.isRTL()) {

            // In right-to-left layouts the sponsored label wraps its text. It is then moved after
            // layout so its text ends at the call-to-action's right edge.
            sponsoredTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            sponsoredTextView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            // The listener removes itself on its first call, so the label is
                            // placed only once per bind.
                            sponsoredTextView.getViewTreeObserver().
                                    removeOnGlobalLayoutListener(this);

                            Rect sponsoredTextBounds = new Rect();
                            sponsoredTextView.getPaint().getTextBounds(sponsoredTextView.getText()
                                            .toString(), 0,
                                    sponsoredTextView.getText().length(), sponsoredTextBounds);

                            int[] ctaLocation = new int[2];
                            ctaButton.getLocationInWindow(ctaLocation);
                            int[] parentLocation = new int[2];
                            ((View) sponsoredTextView.getParent()).getLocationInWindow(parentLocation);
                            // Turns the button's window x into the parent's coordinates. Example:
                            // button at window x 700, parent at 100, width 200 gives ctaRight 800.
                            int ctaRight = ctaLocation[0] - parentLocation[0] + ctaButton.getWidth();

                            // Half of the spare width, assuming centred glyphs. Example: measured
                            // 200 px with text 120 px gives margin 40 and x = ctaRight - 160. The
                            // glyphs then end at ctaRight, so the sponsored text lines up with the
                            // call-to-action's right edge in the sponsored text's parent.
                            float marginLeft = (sponsoredTextView.getMeasuredWidth() -
                                    sponsoredTextBounds.width()) / 2;
                            float sponsoredTextViewX = ctaRight -
                                    (sponsoredTextView.getMeasuredWidth() - marginLeft);

                            sponsoredTextView.setX(sponsoredTextViewX);
                        }
                    }
            );
        }
    }


    /**
     * Sets a font size that keeps text within a width budget, starting from singleLineWidth. When
     * the view allows more than one line, the text is broken at multiLineWidth. If the result has
     * more lines than allowed, the last line's width comes off the budget. The final size comes
     * from AdEngine for that budget and minCharacterCount.
     */
    private void setTextSizeFitTo(TextView textView,
                                  int multiLineWidth,
                                  int singleLineWidth,
                                  String text,
                                  int minCharacterCount) {
        if (textView != null) {

            Paint paint = textView.getPaint();
            int maxLine = TextViewCompat.getMaxLines(textView);
            int textAreaWidths = singleLineWidth;
            if (maxLine > 1) {

                // the line-broken text is only used to measure the overflowing last line
                String lineBreakText = AdEngine.getLineBreakString(text, multiLineWidth, paint);
                lineBreakText = AdEngine.getMinCharacterCountString(lineBreakText, minCharacterCount);
                // Splits on CRLF, CR or LF, so any line-ending style counts as a break.
                String[] lineBreakTexts = lineBreakText.split("\r\n|\r|\n");

                if (lineBreakTexts.length > maxLine) {

                    int lastLineWidth = (int) Math.ceil(paint.measureText(lineBreakTexts[lineBreakTexts.length - 1]));
                    // Example: a budget of 1500, 3 max lines, and 4 broken lines whose last one
                    // measures 200 px leaves a budget of 1300.
                    textAreaWidths -= lastLineWidth;

                    Log.e(TAG, "resize total text width : " + lastLineWidth);
                }
            }

            float fontSize = AdEngine.getMinCharacterCountStringFontSize(text, minCharacterCount,
                    textAreaWidths, paint);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            textView.setText(text);
            textView.invalidate();
        }
    }

    protected void onAdmobAdFailedToLoad(LoadAdError errorCode) {
        Log.i(TAG, "onAdmobAdFailedToLoad : " + errorCode);

        // Failure falls through to the next id. The returned flag is ignored here, so running out
        // of ids ends the chain silently.
        reloadAd();
    }

    protected void onAdmobNativeAdLoaded(NativeAd nativeAd) {
        // The ad is stored before the view is built, so destroy and resetAd can release it.
        admobNativeAd = nativeAd;

        // get AdView baseLayout
        admobNativeAdView = (NativeAdView) LayoutInflater.from(getContext())
                .inflate(GlobalResource.getId("layout", admobAdContentXmlName.replace("xmlType",
                        "unified")), null);

        loadAdmobNativeAdView(admobNativeAd, admobNativeAdView);

        // The view is added before performAdLoaded and the onMainAdLoaded callback, so listeners
        // find it already in place.
        addView(admobNativeAdView);
        performAdLoaded();

        if (onMainAdCallback != null) {
            onMainAdCallback.onMainAdLoaded();
        }
    }

    protected void onAdmobAdClick() {
        if (onMainAdCallback != null) {
            onMainAdCallback.onMainAdClicked();
        }
    }

    protected void onFacebookAdError(AdError adError) {
        Log.i(TAG, "FACEBOOK AD : onFacebookAdError() = " + adError.getErrorMessage());

        // Same fallback as the AdMob path: try the next id in the list.
        reloadAd();
    }

    protected void onFacebookAdLoaded() {
    }

    @Override
    protected void onAttachedToWindow() {
        // Registers on attach and unregisters on detach, so the callbacks are held only while the
        // view is in a window.
        AppApplication.sharedApplicationRegisterActivityLifecycleCallbacks(lifecycleCallbacks);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppApplication.sharedApplicationUnregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // This view takes the caller's width spec but exactly viewBounds' height. The ad children
        // are forced to exactly adBounds' width and height, whatever space the parent offers.
        int exactlyViewWSpec = MeasureSpec.makeMeasureSpec(viewBounds.height(), MeasureSpec
                .EXACTLY);
        int exactlyBoundsWSpec = MeasureSpec.makeMeasureSpec(adBounds.width(), MeasureSpec
                .EXACTLY);
        int exactlyBoundsHSpec = MeasureSpec.makeMeasureSpec(adBounds.height(), MeasureSpec
                .EXACTLY);

        super.onMeasure(widthMeasureSpec, exactlyViewWSpec);

        if (admobNativeAdView != null) {

            admobNativeAdView.measure(exactlyBoundsWSpec, exactlyBoundsHSpec);
        }

        if (facebookAdMainLayout != null) {
            facebookAdMainLayout.measure(exactlyBoundsWSpec, exactlyBoundsHSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Children are laid out at adBounds in this view's coordinates, ignoring the l, t, r and b
        // it is given.
        if (admobNativeAdView != null) {

            admobNativeAdView.layout(adBounds.left, adBounds.top, adBounds.right, adBounds.bottom);
        }

        if (facebookAdMainLayout != null) {
            facebookAdMainLayout.layout(adBounds.left, adBounds.top,
                    adBounds.right, adBounds.bottom);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void release() {
        if (release) {
            return;
        }

        // The flag is set before teardown, so a repeat call returns at once and Facebook callbacks
        // that arrive during or after teardown are ignored.
        release = true;

        try {

            if (facebookAdMainLayout != null) {
                facebookAdMainLayout.removeAllViewsInLayout();
            }

            pause();
            destroy();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the AdMob view from its parent and destroys the AdMob and Facebook ads. Exceptions
     * are printed and swallowed. Unlike resetAd, it does not call destroy on the NativeAdView
     * itself.
     */
    @Override
    public void destroy() {

        Log.e("test","native ad destroy");
        try {

            if (admobNativeAdView != null) {

                if (admobNativeAdView.getParent() != null && admobNativeAdView.getParent() instanceof ViewGroup) {
                    ((ViewGroup)admobNativeAdView.getParent()).removeView(admobNativeAdView);
                }

                admobNativeAd.destroy();
                admobNativeAdView = null;
            }

            if (facebookNativeAd != null) {
                facebookNativeAd.destroy();
            }

            facebookNativeAd = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean reloadAd() {
        // Moves to the next id only while one remains. Example: with 3 ids, the index goes 0→1→2,
        // and at 2 the method returns false. This keeps the index within getCurrentIdType's valid
        // range.
        if (currentAdIdTypeIndex < adIdTypes.size() - 1) {
            currentAdIdTypeIndex++;
            PinkiePie.DianePie();
            return true;
        }
        return false;
    }

    @Override
    public void resetAd() {

        // The AdMob ad is destroyed and cleared only when its view exists, and that view is
        // created right after the ad is stored.
        if (admobNativeAdView != null) {

            if (admobNativeAdView.getParent() != null && admobNativeAdView.getParent() instanceof ViewGroup) {
                ((ViewGroup)admobNativeAdView.getParent()).removeView(admobNativeAdView);
            }

            admobNativeAdView.destroy();
            admobNativeAdView = null;
            if (admobNativeAd != null) {
                admobNativeAd.destroy();
                admobNativeAd = null;
            }
        }

        // The Facebook NativeAd is destroyed here only when facebookAdMainLayout is non-null.
        if (facebookAdMainLayout != null) {

            if (facebookAdMainLayout.getParent() != null && facebookAdMainLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) facebookAdMainLayout.getParent()).removeView(facebookAdMainLayout);
            }

            facebookAdMainLayout = null;
            if (facebookNativeAd != null) {
                facebookNativeAd.destroy();
            }
            facebookNativeAd = null;
        }
    }

    /**
     * Used for an ad that arrives while attaching is off. The new ad is destroyed, and resetAd
     * also clears any ad already shown.
     */
    protected void dismissAdmobNativeAd(NativeAd nativeAd) {
        nativeAd.destroy();

        resetAd();
    }

    /**
     * Valid only for a non-empty list. The index never passes size - 1 because reloadAd stops
     * there.
     */
    public AdId getCurrentIdType() {
        return adIdTypes.get(currentAdIdTypeIndex);
    }

    public boolean isAttachAdView() {
        return mIsAttachAdView;
    }

    public void setAttachAdView(boolean attachAdView) {
        mIsAttachAdView = attachAdView;
    }

    public void setOnMainAdCallback(OnMainAdCallback onMainAdCallback) {
        this.onMainAdCallback = onMainAdCallback;
    }
}
