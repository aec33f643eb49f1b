/*
 * Native ad banner that holds an ordered list of ad ids and moves to the next one each time a load
 * fails. Load results come back through this package's listener classes, which post to the main
 * thread and then call onAdmobUnifiedAdLoaded, onAdmobAdFailedToLoad, onFacebookAdError or
 * onFacebookAdLoaded. A loaded unified ad view is inflated from a layout chosen by the current id
 * and added as a child. That child is measured and laid out at adBounds, while the banner itself
 * takes the height of viewBounds. While the banner is attached, a lifecycle callback registered
 * through ControlApplication forwards activity pause, resume and destroy to it.
 */
package com.privodex.ad.banner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.PinkiePie;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.privodex.ad.AdEngine;
import com.privodex.ad.AdId;
import com.privodex.ad.AdType;
import com.pelratec.control.app.ControlApplication;
import com.privodex.global.GlobalDevice;
import com.privodex.global.GlobalResource;

import java.util.List;

public class AdNativeMediumBanner extends AdAbstractBanner {

    // tag
    private static final String TAG = "JBCInAppAdMainView";

    private static final int ADMOB_MIN_TITLE_CONTENT_CHAR_COUNT = 30;
    private static final int ADMOB_MIN_BODY_CHAR_COUNT = 90;
    private static final int ADMOB_MIN_TITLE_INSTALL_CHAR_COUNT = 25;


    /**
     * 노티 리스너
     */
    public interface OnMainAdCallback {
        void onMainAdLoaded();
    }

    /**
     * 멤버 변수
     */
    private OnMainAdCallback onMainAdCallback;

    /**
     * onAdmobUnifiedAdLoaded calls this callback without a null check, so it must be set before a
     * unified ad arrives.
     */
    public void setOnMainAdCallback(OnMainAdCallback onMainAdCallback) {
        this.onMainAdCallback = onMainAdCallback;
    }

    /**
     * 프라이빗 멤버 변수
     */

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * viewBounds supplies only the banner's measured height; adBounds gives the size and position
     * of the ad child in the banner's own coordinates.
     */
    private Rect viewBounds;
    private Rect adBounds;

    /**
     * Fallback order of ad ids. The index starts at 0 and only moves forward in reloadAd, so it
     * stays inside a non-empty list.
     */
    private List<AdId> adIdTypes;
    private int currentAdIdTypeIndex;

    /**
     * Pixel widths passed to setTextSizeFitTo as the wrap width and the fitting width for the
     * title and body text.
     */
    private int adMobBodyViewWidth;
    private int adMobTitleViewWidth;

    private UnifiedNativeAd admobUnifiedAd;

    // 전체 페이스북 광고 뷰레이아웃
    private LinearLayout facebookAdMainLayout;

    private NativeAd facebookNativeAd;
    private UnifiedNativeAdView admobUnifiedAdView;

    private String facebookAdContentXmlName;
    private String admobAdContentXmlName;

    /**
     * Set once by release(). It is package-private so FacebookNativeAdListener can read it and
     * drop callbacks that arrive after release.
     */
    boolean release = false;

    /**
     * 생성자
     */
    public AdNativeMediumBanner(Context context, List<AdId> adIdTypes, Rect viewBounds, Rect adBounds) {
        super(context);

        init(adIdTypes, viewBounds, adBounds);
    }

    /**
     * 초기화
     */
    private void init(List<AdId> adIdTypes, Rect viewBounds, Rect adBounds) {

        this.adIdTypes = adIdTypes;
        this.viewBounds = viewBounds;
        this.adBounds = adBounds;

        this.currentAdIdTypeIndex = 0;

        // One instance is kept so that onDetachedFromWindow removes the same object that
        // onAttachedToWindow registered.
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.i(TAG, "onActivityDestroyed");

                // Activity destroy frees both ads through destroy(), without going through
                // release().
                destroy();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.i(TAG, "onActivityPaused");

                pause();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.i(TAG, "onActivityResumed");

                resume();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        };
    }

    public AdId getCurrentIdType() {
        // Throws IndexOutOfBoundsException when the id list is empty.
        return adIdTypes.get(currentAdIdTypeIndex);
    }

    @Override
    public void loadAd(boolean forceReload) {

    }

    /**
     * Runs on the main thread via AdmobUnifiedAdLoadedRunnable. It stores the ad, inflates the
     * layout for the current id, fills it, adds it as a child, then notifies the listener and
     * onMainAdCallback.
     */
    protected void onAdmobUnifiedAdLoaded(UnifiedNativeAd unifiedNativeAd) {

        admobUnifiedAd = unifiedNativeAd;

        // The layout name comes from admobAdContentXmlName with "xmlType" replaced by "unified",
        // so "ad_xmlType_main" becomes "ad_unified_main".
        admobAdContentXmlName = AdEngine.getContentXmlName(getCurrentIdType().id, AdEngine.MenuType.MAIN, AdType.ADMOB);
        admobUnifiedAdView = (UnifiedNativeAdView) LayoutInflater.from(getContext()).inflate(GlobalResource.getId("layout", admobAdContentXmlName.replace("xmlType", "unified")), null);

        loadAdmobUnifiedAdView(admobUnifiedAd, admobUnifiedAdView);

        // addView requests a new layout, so onMeasure and onLayout then size and place the child
        // at adBounds.
        addView(admobUnifiedAdView);


        // performAdLoaded only posts its notification, so onMainAdCallback on the next line fires
        // first.
        performAdLoaded();
        onMainAdCallback.onMainAdLoaded();

    }

    /**
     * Any error moves to the next id. Once the list is exhausted reloadAd returns false, and that
     * result is not used here.
     */
    protected void onFacebookAdError(AdError adError) {

        Log.i(TAG, "FACEBOOK AD : onFacebookAdError() = " + adError.getErrorMessage());

        reloadAd();

    }

    protected void onFacebookAdLoaded() {



    }

    protected void onAdmobAdFailedToLoad(int errorCode) {

        Log.i(TAG, "onAdmobAdFailedToLoad : " + errorCode);

        // Same fallback as the Facebook error path: advance to the next id if one is left.
        reloadAd();

    }

    private void loadAdmobUnifiedAdView(UnifiedNativeAd adData, UnifiedNativeAdView unifiedAdView) {
    }

    /**
     * Fits the title and body text sizes and sets the call-to-action text, broken across lines
     * when it is too wide. In right-to-left layouts it also moves the social context view after
     * layout. Each null view is skipped on its own.
     */
    private void onAdmobAdView(TextView adTitleView, String adTitle, int adTitleLine, TextView adBodyView, String adBody, int adBodyLine, Button callToActionButton, String callToAction, TextView adSocialContextView) {

        if (adTitleView != null) {

            setTextSizeFitTo(adTitleView, adMobTitleViewWidth, adMobTitleViewWidth, adTitle, adTitleLine);

        }

        if (adBodyView != null) {

            setTextSizeFitTo(adBodyView, adMobTitleViewWidth, adMobBodyViewWidth, adBody, adBodyLine);

        }

        if (callToActionButton != null) {
            Rect textBounds = new Rect();
            // The available width is the layout-params width minus horizontal padding. Example:
            // width 200 with 16 px padding on each side gives 168, so text measuring 180 px is
            // broken and 150 px is set as is. With WRAP_CONTENT or MATCH_PARENT the width is
            // negative, so any text counts as too wide.
            int buttonWidth = callToActionButton.getLayoutParams().width - callToActionButton.getPaddingLeft() - callToActionButton.getPaddingRight();
            callToActionButton.getPaint().getTextBounds(callToAction, 0, callToAction.length(), textBounds);
            if (textBounds.width() > buttonWidth) {
                callToActionButton.setText(AdEngine.getLineBreakString(callToAction));
            } else {
                callToActionButton.setText(callToAction);
            }
            callToActionButton.setVisibility(View.VISIBLE);
        }

        if (adSocialContextView != null) {

            if (GlobalDevice.isRTL()) {

                // Wrapping content keeps the measured width near the text width before the
                // listener below runs.
                adSocialContextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

                adSocialContextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first so the repositioning runs only once, on the first layout
                        // pass after registration.
                        adSocialContextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        Rect textBounds = new Rect();
                        adSocialContextView.getPaint().getTextBounds(adSocialContextView.getText().toString(), 0, adSocialContextView.getText().length(), textBounds);

                        int[] buttonLocation = new int[2];
                        callToActionButton.getLocationInWindow(buttonLocation);
                        int[] parentLocation = new int[2];
                        ((View) adSocialContextView.getParent()).getLocationInWindow(parentLocation);
                        // Right edge of the button in the parent's coordinates: the button's
                        // window x minus the parent's window x, plus the button width.
                        int buttonRight = buttonLocation[0] - parentLocation[0] + callToActionButton.getWidth();

                        // Aligns the right end of the centred text with the button's right edge: x
                        // = buttonRight - (measured - (measured - textWidth) / 2). Example:
                        // buttonRight 300, measured width 120, text width 80 gives x = 300 - (120
                        // - 20) = 200, so the text spans 220 to 300.
                        adSocialContextView.setX(buttonRight - (adSocialContextView.getMeasuredWidth() - (adSocialContextView.getMeasuredWidth() - textBounds.width()) / 2));

                    }
                });

            }

        }

    }

    // 넘치는 마지막 줄의 폭만큼 줄인 너비에 맞춰 글자 크기를 조정
    private void setTextSizeFitTo(TextView textView, int maxWidth, int resizeWidth, String text, int maxLines) {

        if (textView != null) {

            // Stays 0 unless the view allows more than one line and the wrapped text has more
            // lines than that maximum.
            int lastLineWidth = 0;
            Paint paint = textView.getPaint();
            int adMaxLines = TextViewCompat.getMaxLines(textView);
            if (adMaxLines > 1) {

                // The text is wrapped at maxWidth with the view's paint, passed through
                // AdEngine.getMinCharacterCountString with maxLines, then split on CRLF, CR or LF.
                String[] textLines = AdEngine.getMinCharacterCountString(AdEngine.getLineBreakString(text, maxWidth, paint), maxLines).split("\r\n|\r|\n");
                if (textLines.length > adMaxLines) {
                    // Example: a view limited to 2 lines whose text wraps to 3, with a last line
                    // measuring 40.3 px, gives lastLineWidth 41, so the font is fitted to
                    // resizeWidth - 41.
                    String lastTextLine = textLines[textLines.length - 1];
                    lastLineWidth = (int) Math.ceil(paint.measureText(lastTextLine));
                    Log.e(TAG, "resize total text width : " + lastLineWidth);
                }

            }

            float adTitleFontSize = AdEngine.getMinCharacterCountStringFontSize(text, maxLines, resizeWidth - lastLineWidth, paint);
            // The size is set in raw pixels to match the paint-based measurements above rather
            // than scaled units.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, adTitleFontSize);

            // The unwrapped text is set, so the TextView does its own line wrapping at the new
            // size.
            textView.setText(text);
            textView.invalidate();

        }

    }


    /**
     * 함수
     */
    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {
        // Detaches the unified ad view and frees both ads. Exceptions are printed and swallowed so
        // cleanup during lifecycle callbacks or release does not throw. facebookAdMainLayout is
        // left as it is.
        try {
            if (admobUnifiedAdView != null) {
                if (admobUnifiedAdView.getParent() != null && admobUnifiedAdView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) admobUnifiedAdView.getParent()).removeView(admobUnifiedAdView);
                }
                admobUnifiedAd.destroy();
                admobUnifiedAdView = null;
            }

            if (facebookNativeAd != null) {
                facebookNativeAd.destroy();
            }
            facebookNativeAd = null;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Advances to the next id and returns true, or returns false at the last id with nothing
     * changed. Example: with three ids, two failures move the index from 0 to 2, and a third
     * failure returns false.
     */
    public boolean reloadAd() {

        if (currentAdIdTypeIndex < adIdTypes.size() - 1) {
            currentAdIdTypeIndex++;
            PinkiePie.DianePie();

            return true;
        }

        return false;
    }

    /**
     * Unlike destroy, this also destroys the unified ad view and nulls both ads and the Facebook
     * layout, so a later load starts with no children. The id index is not reset.
     */
    @Override
    public void resetAd() {

        if (admobUnifiedAdView != null) {
            if (admobUnifiedAdView.getParent() != null && admobUnifiedAdView.getParent() instanceof ViewGroup) {
                ((ViewGroup) admobUnifiedAdView.getParent()).removeView(admobUnifiedAdView);
            }
            admobUnifiedAdView.destroy();
            admobUnifiedAdView = null;
            if (admobUnifiedAd != null) {
                admobUnifiedAd.destroy();
                admobUnifiedAd = null;
            }
        }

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

    @Override
    public void release() {
        // The flag makes release run only once, even though the base class finalize() calls it
        // again.
        if (!release) {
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
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The banner keeps the parent's width spec but uses an exact viewBounds height, and each
        // child gets the exact adBounds size whatever the parent offers.
        int viewHeightMeasureSpec = MeasureSpec.makeMeasureSpec(viewBounds.height(), MeasureSpec.EXACTLY);
        int adBoundsWidthMeasureSpec = MeasureSpec.makeMeasureSpec(adBounds.width(), MeasureSpec.EXACTLY);
        int adBoundsHeightMeasureSpec = MeasureSpec.makeMeasureSpec(adBounds.height(), MeasureSpec.EXACTLY);

        // The superclass only sets this view's own measured size; it does not measure children, so
        // they are measured explicitly below.
        super.onMeasure(widthMeasureSpec, viewHeightMeasureSpec);

        if (admobUnifiedAdView != null) {
            admobUnifiedAdView.measure(adBoundsWidthMeasureSpec, adBoundsHeightMeasureSpec);
        }

        if (facebookAdMainLayout != null) {
            facebookAdMainLayout.measure(adBoundsWidthMeasureSpec, adBoundsHeightMeasureSpec);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // The child is placed at adBounds in this banner's coordinates; l, t, r and b are not
        // used.
        if (admobUnifiedAdView != null) {
            admobUnifiedAdView.layout(adBounds.left, adBounds.top, adBounds.right, adBounds.bottom);
        }

        if (facebookAdMainLayout != null) {
            facebookAdMainLayout.layout(adBounds.left, adBounds.top, adBounds.right, adBounds.bottom);
        }

    }

    @Override
    protected void onAttachedToWindow() {

        // The callbacks are registered through ControlApplication for its current activity, so
        // pause, resume and destroy follow that activity only while the banner is attached.
        ControlApplication.getSharedApplication().addActivityLifeCycleCallbacksCurrentActivity(lifecycleCallbacks);

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {

        // Removing the same instance stops lifecycle forwarding once the banner leaves the window.
        ControlApplication.getSharedApplication().removeActivityLifeCycleCallbacks(lifecycleCallbacks);

        super.onDetachedFromWindow();
    }

}
