/*
 * A small banner view that shows a rotating promotion image at standard banner size and forwards
 * activity lifecycle events to an optional AdMob view. The promotion list and its rotation index
 * are static, so each new banner picks up the next registered image. Clicking the image opens or
 * launches the package tied to it. The AdId list is walked in order by reloadAd when
 * onAdmobAdFailedToLoad reports a failure. Lifecycle callbacks are added on attach and removed on
 * detach, and onMeasure and onLayout size each child to the banner and center it.
 */
package com.privodex.ad.banner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.PinkiePie;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.privodex.ad.AdId;
import com.pelratec.control.app.ControlApplication;
import com.privodex.geometry.Size;
import com.privodex.global.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.global.GlobalResource;
import com.privodex.util.AssetUtil;

import java.util.ArrayList;
import java.util.List;

public class AdNormalSmallBanner extends AdAbstractBanner {

    private static final String TAG = "InAppAdLayout";

    // 광고 이미지
    public ImageView promotionImageView;
    /**
     * Package-private so BannerAdListener can make it visible once an ad loads; it is measured and
     * centered like the other children and removed by resetAd.
     */
    View adBannerBackgroundView;
    /**
     * Every use is null-checked, so a banner without an ad view only shows the promotion image.
     */
    private AdView adBannerView;

    // 현재 프로모션 모드
    private GlobalFeature.PackageMode currentPromotionMode = null;

    /**
     * Forwards destroy, pause and resume to this banner; kept in a field so the same instance can
     * be removed in onDetachedFromWindow.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    // 프로모션 상태
    private static int bannerCacheIndex = 0;
    /**
     * Static, so registrations build up across calls and are shared, along with bannerCacheIndex,
     * by every banner instance.
     */
    private static ArrayList<Pair<GlobalFeature.PackageMode, String>> promotionResourcePairs = new ArrayList<>();

    // 광고 아이디 목록
    private List<AdId> adIdTypes;
    /**
     * Position in adIdTypes; it starts at 0 and only moves forward, in reloadAd.
     */
    private int currentAdIdTypeIndex;

    /** 배너 사이즈 (픽셀) */
    public static Size getBannerSize() {
        // Runs the width and height of AdSize.BANNER (320x50) through GlobalResource.getPxInt;
        // onMeasure uses the result as the exact size of every child.
        return new Size(GlobalResource.getPxInt(getBannerAdSize().getWidth()), GlobalResource.getPxInt(getBannerAdSize().getHeight()));
    }

    /** 배너 광고 사이즈 */
    public static AdSize getBannerAdSize() {
        return AdSize.BANNER;
    }

    /** 유틸 - 프로모션 이미지 인덱스 */
    private void countPromotionIndex() {
        // Advances the shared rotation and wraps it to 0; with 3 pairs, index 2 becomes 3 and is
        // reset to 0.
        bannerCacheIndex++;
        if (bannerCacheIndex >= promotionResourcePairs.size())
            bannerCacheIndex = 0;
    }

    /** 유틸 - 프로모션 이미지 등록 */
    public static void registerPromotionResourcePair(Pair<GlobalFeature.PackageMode, String>[] promotionResourcePairs) {

        // Appends without checking for duplicates, so a pair registered twice appears twice in the
        // rotation.
        for (Pair<GlobalFeature.PackageMode, String> pair : promotionResourcePairs)
            AdNormalSmallBanner.promotionResourcePairs.add(pair);
    }

    /** 생성자 */
    public AdNormalSmallBanner(Context context, List<AdId> adIdTypes) {
        super(context);

        // 아이디 설정
        this.adIdTypes = adIdTypes;
        this.currentAdIdTypeIndex = 0;

        setBackgroundColor(Color.BLACK);

        // 이미지 초기화
        initPromotionImage();

        // 생명주기 초기화
        this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                destroy();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                pause();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resume();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        };
    }

    /** 프로모션 이미지 초기화 */
    private void initPromotionImage() {

        Size bannerSize = getBannerSize();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(bannerSize.width, bannerSize.height);

        promotionImageView = new ImageView(getContext());
        promotionImageView.setLayoutParams(params);

        // Passing true advances the shared index, so the next banner created shows the following
        // image.
        promotionImageView.setImageBitmap(getPromotionImageBitmap(true));

        promotionImageView.setOnClickListener(promotionImageViewClicked);

        addView(promotionImageView);
    }

    /** 프로모션 이미지 */
    public Bitmap getPromotionImageBitmap(boolean isNext) {

        // At least one pair must be registered before a banner is built, because the index is
        // taken modulo the list size.
        int index = (bannerCacheIndex % promotionResourcePairs.size());

        if (index < promotionResourcePairs.size()) {

            if (promotionResourcePairs != null) {
                // Records the mode of the image being returned, which the click listener uses to
                // choose the package; it is read before the index advances, so it matches the
                // returned bitmap.
                currentPromotionMode = promotionResourcePairs.get(index).first;
            }

            if (isNext) {
                countPromotionIndex();
            }

            // Loads the pair at the saved index, not at the advanced counter: with 2 pairs and
            // counter 1, pair 1 is returned and the counter wraps to 0.
            return AssetUtil.getBitmap(promotionResourcePairs.get(index).second);
        }

        return null;
    }

    /** 광고 이미지 클릭 리스너 */
    private View.OnClickListener promotionImageViewClicked = new View.OnClickListener() {

        // Only ROOKIE_CAM, PICSPLAY and MOLDIV map to a package; any other mode, or no image shown
        // yet, leaves packageName null and the click does nothing.
        @Override
        public void onClick(View v) {
            String packageName = null;

            if (currentPromotionMode != null) {

                if (currentPromotionMode == GlobalFeature.PackageMode.ROOKIE_CAM) {
                    packageName = GlobalFeature.getRookieCamPackageName();
                } else if (currentPromotionMode == GlobalFeature.PackageMode.PICSPLAY) {
                    packageName = GlobalFeature.getPicsPlayPackageName();
                } else if (currentPromotionMode == GlobalFeature.PackageMode.MOLDIV) {
                    packageName = GlobalFeature.getMoldivPackageName();
                }

                if (packageName != null) {

                    Uri uri = Uri.parse(GlobalFeature.getAppPath(packageName));
                    if (uri != null) {
                        // If the package is not installed, the app path URI is opened with a VIEW
                        // intent; otherwise the package's own launch intent starts it.
                        if (!GlobalFeature.getInstalledPackage(packageName)) {
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            GlobalControl.startActivityExternal(intent);
                        } else {
                            Intent packageIntent = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
                            GlobalControl.startActivityExternal(packageIntent);
                        }
                    }
                }
            }
        }
    };


    /**
     * Destroys the ad view first, then resetAd detaches it and the background from their parents;
     * any exception is printed and swallowed, so the lifecycle callback that calls this returns
     * normally.
     */
    @Override
    public void destroy() {

        try {

            // 광고 뷰 삭제
            if (adBannerView != null) {
                adBannerView.destroy();
            }

            resetAd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 광고 아이디 타입 반환 */
    public AdId getCurrentIdType() {
        // Needs a non-empty adIdTypes list, because the current index is read without a size
        // check.
        return adIdTypes.get(currentAdIdTypeIndex);
    }

    /** 다음 광고 아이디로 넘겨 다시 로드 */
    public boolean reloadAd() {

        // Advances only while another id remains: with 3 ids, calls at index 0 and 1 return true,
        // and a call at index 2 returns false and changes nothing.
        if (currentAdIdTypeIndex < adIdTypes.size() - 1) {
            currentAdIdTypeIndex++;
            PinkiePie.DianePie();
            return true;
        } else {
            return false;
        }
    }

    @Override
    void resetAd() {

        // 배경 삭제
        if (adBannerBackgroundView != null) {

            // The field is cleared only when the view had a ViewGroup parent to be removed from; a
            // view without one stays referenced.
            if (adBannerBackgroundView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adBannerBackgroundView.getParent()).removeView(adBannerBackgroundView);
                adBannerBackgroundView = null;
            }
        }

        // 광고 삭제
        if (adBannerView != null) {

            if (adBannerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adBannerView.getParent()).removeView(adBannerView);
                adBannerView = null;
            }
        }
    }

    @Override
    public void loadAd(boolean delay) {
    }

    @Override
    protected void onAttachedToWindow() {

        // Registers through ControlApplication for the current activity, so pause, resume and
        // destroy follow that activity only while the banner is attached.
        ControlApplication.getSharedApplication().addActivityLifeCycleCallbacksCurrentActivity(lifecycleCallbacks);

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {

        // Removes the same callback instance that was added on attach, so a detached banner no
        // longer reacts to activity events.
        ControlApplication.getSharedApplication().removeActivityLifeCycleCallbacks(lifecycleCallbacks);

        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (promotionImageView != null) {
            int currentWidth = promotionImageView.getMeasuredWidth();
            int currentHeight = promotionImageView.getMeasuredHeight();

            // Centers the child. A 400x60 view with a 320x50 child gives offsets of 40 and 5.
            int cl = (width - currentWidth) / 2;
            int ct = (height - currentHeight) / 2;
            int cr = cl + currentWidth;
            int cb = ct + currentHeight;

            promotionImageView.layout(cl, ct, cr, cb);
        }

        if (adBannerView != null) {
            int cw = adBannerView.getMeasuredWidth();
            int ch = adBannerView.getMeasuredHeight();

            // Same centering as the image; a child wider than this view gets a negative offset,
            // for example a 320-wide child in a 300-wide view starts at -10.
            int cl = (width - cw) / 2;
            int ct = (height - ch) / 2;
            int cr = cl + cw;
            int cb = ct + ch;

            adBannerView.layout(cl, ct, cr, cb);
        }

        if (adBannerBackgroundView != null) {
            int cw = adBannerBackgroundView.getMeasuredWidth();
            int ch = adBannerBackgroundView.getMeasuredHeight();

            int cl = (width - cw) / 2;
            int ct = (height - ch) / 2;
            int cr = cl + cw;
            int cb = ct + ch;

            adBannerBackgroundView.layout(cl, ct, cr, cb);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // This view's own size comes from the superclass; the children are then forced to the
        // exact banner pixel size, whatever specs this view received.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (promotionImageView != null) {

            Size currentSize = getBannerSize();
            promotionImageView.measure(
                    MeasureSpec.makeMeasureSpec(currentSize.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(currentSize.height, MeasureSpec.EXACTLY));
        }

        if (adBannerView != null) {

            Size currentSize = getBannerSize();
            adBannerView.measure(
                    MeasureSpec.makeMeasureSpec(currentSize.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(currentSize.height, MeasureSpec.EXACTLY));
        }

        if (adBannerBackgroundView != null) {

            Size currentSize = getBannerSize();
            adBannerBackgroundView.measure(
                    MeasureSpec.makeMeasureSpec(currentSize.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(currentSize.height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void pause() {
        try {
            if (adBannerView != null)
                adBannerView.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        super.release();

        try {

            // Removes the promotion image from its parent and nulls it, so onMeasure and onLayout
            // skip it afterwards.
            if ((promotionImageView != null) && (promotionImageView.getParent() instanceof ViewGroup)) {
                ((ViewGroup) promotionImageView.getParent()).removeView(promotionImageView);
                promotionImageView = null;
            }

            // Pauses the ad view before destroying it, the same order an activity lifecycle would
            // produce.
            pause();
            destroy();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resume() {

        try {
            if (adBannerView != null)
                adBannerView.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 광고 로드 실패 시 다음 아이디로 재시도 */
    protected void onAdmobAdFailedToLoad(int errorCode) {
        // BannerAdListener calls this on the main thread; the boolean from reloadAd is ignored, so
        // once the last id fails no further retry happens.
        reloadAd();
    }
}
