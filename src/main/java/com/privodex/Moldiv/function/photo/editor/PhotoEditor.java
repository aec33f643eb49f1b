/*
 * Runs the single-photo editor on top of BasicEditor: it reads the incoming Intent to load a
 * transition thumbnail and the original picture, supplies its own top and bottom menu bars, and
 * handles shop, purchase, welcome and tutorial overlays. When a save starts,
 * socialViewManagerDoStart hides the menus and zooms a GlassZoomView over the image. It then polls
 * ImageManager's image queue through saveProcessWithProgress until all pending filter tasks
 * finish, and writes the original-size result to storage. After the save, the share view shows and
 * checkImageShareCount picks a purchase popup, review dialog or interstitial ad. The overlay
 * fields and imageProcessFinished are shared state that the back key and the listener callbacks
 * read to decide what to close first.
 */
package com.privodex.Moldiv.function.photo.editor;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.PinkiePie;
import com.privodex.Moldiv.edit.BasicEditor;
import com.privodex.Moldiv.main.shop.ShopUpgradeControl;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.main.ui.WelcomeLayout;
import com.privodex.ad.AdEngine;
import com.privodex.ad.AdLocation;
import com.privodex.ad.interstitial.AdInterstitial;
import com.privodex.edit.action.model.ActionInfo;
import com.privodex.edit.action.model.ActionType;
import com.privodex.edit.manager.ActionInfoManager;
import com.privodex.edit.manager.ImageManager;
import com.privodex.edit.manager.SizeLengthManager;
import com.privodex.edit.manager.StoreManager;
import com.privodex.edit.view.BottomMenuBar;
import com.privodex.edit.view.EditLayout;
import com.privodex.edit.view.TopMenuBar;
import com.privodex.engine.BitmapLoader;
import com.privodex.engine.PictureInfo;
import com.privodex.global.GL;
import com.privodex.GlobalAnimator;
import com.privodex.global.GlobalControl;
import com.privodex.global.GlobalDevice;
import com.privodex.GlobalFeature;
import com.pelratec.GlobalInteraction;
import com.privodex.global.GlobalLog;
import com.privodex.GlobalMetadata;
import com.privodex.global.GlobalPreferences;
import com.privodex.global.GlobalResource;
import com.privodex.global.GlobalThread;
import com.privodex.guide.GuideManager;
import com.privodex.guide.GuideTapHereView;
import com.privodex.inapp.AbstractInAppView;
import com.privodex.inapp.InAppFree;
import com.privodex.inapp.InAppService;
import com.privodex.social.SocialSaveView;
import com.privodex.social.SocialSharePromotionView;
import com.privodex.social.SocialViewManager;
import com.privodex.social.SocialViewable;
import com.privodex.ui.GlassZoomView;
import com.privodex.ui.helper.ConstraintLayoutHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * [포토 에디터]
 *
 * Model               : -
 * Manager             : -
 * Interface와의 관계  : BasicEditor <- PhotoEditor
 * Cell과의 관계       : -
 * 설명                : 포토 에디터
 */
public class PhotoEditor extends BasicEditor implements
        AbstractInAppView.OnInAppViewListener,
        SocialViewManager.OnEventListener,
        ShopView.OnListener,
        WelcomeLayout.OnWelcomeLayoutListener {

    private final static String TAG = "PhotoEditor";

    // 광고 관련
    private AdInterstitial adInterstitial;

    // 구매창 관련
    private AbstractInAppView inAppView;
    /**
     * Non-null only between showShopView and onInAppShopViewClosed; onDoBackPressed checks it
     * first, so an open shop takes the back key before any other overlay.
     */
    private ShopView shopView;

    // 소셜뷰 매니저 관련
    private SocialViewManager socialViewManager;

    // 확대된 뷰 전환 관련
    private GlassZoomView glassZoomView;

    // 웰컴레이어 관련
    private WelcomeLayout welcomeLayout;

    /**
     * The intent fields are filled only by initIntent, and only when the Intent carries
     * EXTRA_STREAM; otherwise they keep these defaults.
     */
    private Uri intentUri;
    private Uri intentThumbnailUri;
    /**
     * Holds -1 when the Intent has no ID extra, and is passed as-is to
     * BitmapLoader.getThumbnailMiniBitmap.
     */
    private int intentId;
    private String intentSubject = "";
    private int intentOrientation = 0;
    /**
     * Filled from the "Album_Index" extra, while intentListOffset below is filled from
     * "Photo_List_Position".
     */
    private int intentListPosition = 0;
    private int intentListOffset = 0;

    // 이미지 처리 완료 유무
    private boolean imageProcessFinished;

    /**
     * Returns the fixed editor key "basic".
     */
    public static String getEditorName() {
        return "basic";
    }

    /**
     * Returns "Edit", which the code below uses as the free-count and review key in
     * checkImageShareCount and as the log route of the save view.
     */
    public static String getFlurryName() {
        return "Edit";
    }

    // 웰컴레이어 리소스 이름
    private String getWelcomeLayoutResourceName() {
        // Gives "welcome_layout" on phones and "welcome_layout_tablet" when GlobalDevice reports a
        // tablet screen.
        String resourceName = "welcome_layout";
        if (GlobalDevice.getScreenType().isTablet()) resourceName += "_tablet";
        return resourceName;
    }

    // 다수의 작업 필터 저장시 프로그래스
    private void saveProcessWithProgress(final SocialSaveView saveView, final int totalProcessCount, final int processCount, final Runnable finished) {
        // Each pass waits for the queue's completed count to move, posts a progress update to the
        // main thread, and after the progress animation ends starts the next pass on a new thread
        // with the count it saw. When processCount equals the task count, every task is done, so
        // it goes straight to finished. The first call passes -1, which never equals a completed
        // count, so the first pass does not wait.
        if (processCount != ImageManager.getManager().imageQueue.getTaskCount()) {
            // This blocks the calling thread, polling every 0.01 s until the completed count moves
            // past processCount. Every call is made from a GlobalThread.Type.NEW thread.
            while (processCount == ImageManager.getManager().imageQueue.getCompletedTaskCount()) {
                GlobalThread.sleepCurrentThreadUnException(0.01f);
            }

            // The count may already equal processCount again only if it did not move; in that case
            // there is nothing to show and finished runs at once.
            if (processCount != ImageManager.getManager().imageQueue.getCompletedTaskCount()) {
                // Captured on this thread so the main-thread update and the next pass can both
                // tell whether this snapshot was already the last task.
                final int finalProcessCount = (int) ImageManager.getManager().imageQueue.getCompletedTaskCount();
                GlobalThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // The label is refreshed only while tasks remain; once the snapshot equals
                        // the task count, the bar just moves to its final share.
                        if (finalProcessCount != ImageManager.getManager().imageQueue.getTaskCount()) {
                            int afterCompletedTaskCount = (int) ImageManager.getManager().imageQueue.getCompletedTaskCount();
                            // Maps the remaining task count back onto the action list, for example
                            // 6 actions, 4 tasks, 1 completed gives 6 - (4 - 1) = index 3, whose
                            // name is shown after the "applying" text.
                            int currentActionCount = (int) (ActionInfoManager.getManager().getActions().size() -
                                    (ImageManager.getManager().imageQueue.getTaskCount() - afterCompletedTaskCount));
                            // The index is checked against the list size before get, so an index
                            // past the end leaves the old label in place.
                            if (currentActionCount < ActionInfoManager.getManager().getActions().size()) {
                                final ActionInfo actionInfo = ActionInfoManager.getManager().getActions().get(currentActionCount);
                                saveView.setSubDescriptionString(String.format("%s %s",
                                        GlobalResource.getString("applying"), actionInfo.name));
                            }
                        }

                        // totalProcessCount is the task count plus one, so with 4 tasks and 1 done
                        // the fraction is (5 - 3) / 5 = 0.4, and with all 4 done it is 5 / 5 = 1.
                        float currentProcessCount = (float) (totalProcessCount - (ImageManager.getManager().imageQueue.getTaskCount() -
                                ImageManager.getManager().imageQueue.getCompletedTaskCount())) / totalProcessCount;

                        // Queue progress fills only the first 80% of the save bar (0.4 shows as
                        // 0.32), and the next pass starts only from this animation's end callback,
                        // so the polling never overlaps on screen.
                        saveView.setSaveProgress(currentProcessCount * 0.8f, true, new Runnable() {
                            @Override
                            public void run() {
                                // Re-reads the completed count after the animation, so the next
                                // pass waits on the newest value instead of the one shown.
                                if (finalProcessCount != ImageManager.getManager().imageQueue.getTaskCount()) {
                                    final int nextProcessCount = (int) ImageManager.getManager().imageQueue.getCompletedTaskCount();
                                    GlobalThread.runAsync(new Runnable() {
                                        @Override
                                        public void run() {
                                            saveProcessWithProgress(saveView, totalProcessCount, nextProcessCount, finished);
                                        }
                                    }, GlobalThread.Type.NEW);
                                }
                                else if (finished != null) {
                                    finished.run();
                                }
                            }
                        });
                    }
                });
            }
            else {
                // The completed count came back equal to processCount, so no tasks moved and the
                // chain ends here.
                if (finished != null) {
                    finished.run();
                }
            }
        }
        else {
            // processCount already equals the task count, meaning the previous pass saw the last
            // task complete.
            if (finished != null) {
                finished.run();
            }
        }
    }

    // 소셜뷰 매니저 종료
    private void socialViewManagerRelease(final SocialViewManager socialViewManager) {
        // The view is taken before releasing so it can still be faded out by the animator set
        // below.
        final SocialViewable socialViewable = socialViewManager.getSocialViewable();
        final View socialView = socialViewable.getView();

        socialViewable.hideShareViewAnimated(new Runnable() {
            @Override
            public void run() {
                socialViewManager.releaseSocialViewable();
            }
        });

        // The field is cleared at once, not when the hide animation ends, so onDoBackPressed stops
        // routing the back key here during the animation.
        this.socialViewManager = null;

        // Input stays blocked until the glass zoom fade-out ends; the matching end call is in the
        // completion runnable below.
        GlobalInteraction.beginIgnoringAllEvents();
        // Restores the image that socialViewManagerDoStart set to alpha 0 while filters were still
        // running.
        imageLayout.setAlpha(1);

        // 종료 애니메이션
        ArrayList<Animator> holderList = new ArrayList<>();

        // The bars are marked shown before their refresh animators are collected, so those
        // animators play the bars back in while the social view fades to 0, all over 450 ms.
        topMenuBar.setShownViews(true);
        topMenuBar.setShownProgressView(false);
        bottomMenuBar.setShownViews(true);

        holderList.addAll(topMenuBar.getRefreshAnimators());
        holderList.addAll(bottomMenuBar.getRefreshAnimators());
        holderList.add(GlobalAnimator.getObjectAnimator(socialView,
                new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(0.0f)}));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(450L);
        animatorSet.playTogether(holderList);

        // 축소 및 컨트롤러 애니메이션
        RectF contentImageRect = imageLayout.getContentParentRect();
        // Fades the glass view out toward the current content rect while playing the menu and
        // social-view animations together; when it ends, the glass view is removed from its parent
        // and input is allowed again.
        glassZoomView.animateView(GlassZoomView.AnimationType.FADE_OUT, null, contentImageRect, animatorSet, null, new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) glassZoomView.getParent()).removeView(glassZoomView);
                // Cleared so zoomInWithGlassView builds a new glass view on the next save.
                glassZoomView = null;

                GlobalInteraction.endIgnoringAllEvents();
            }
        });
    }

    /**
     * 소셜뷰 매니저 확대 애니메이션
     *
     * @param params 확대 종료 시 View들 애니메이션 정보
     * @param runnable 확대 애니메이션 시작 전 실행
     * @param completable 확대 애니메이션 완료 후 실행
     */
    private void zoomInWithGlassView(final ArrayList<Animator> params, Runnable runnable, final Runnable completable) {

        // The glass view starts from the image's current rect and a bitmap from the preview image,
        // drawn over a semi-transparent black backdrop.
        RectF contentImageRect = imageLayout.getContentParentRect();
        Bitmap currentBitmap = ImageManager.getManager().previewImage.getBitmap(false);
        glassZoomView = new GlassZoomView(activity, currentBitmap, contentImageRect, Color.argb(0x66, 0x00, 0x00, 0x00));

        glassZoomView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Consumes every touch so the editor controls underneath get no input while the glass view
        // covers them.
        glassZoomView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        glassZoomView.setVisibility(View.VISIBLE);
        editLayout.addView(glassZoomView);

        // Runs after the glass view is attached but before any animation starts;
        // socialViewManagerDoStart uses this slot to build the save view and the
        // SocialViewManager.
        if (runnable != null) {
            runnable.run();
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(params);

        // While filter tasks are still pending the image zooms in; if processing already finished
        // it only fades in.
        GlassZoomView.AnimationType animationType;
        if (!imageProcessFinished) {
            animationType = GlassZoomView.AnimationType.ZOOM_IN;
        }
        else {
            animationType = GlassZoomView.AnimationType.FADE_IN;
        }

        // 확대 및 컨트롤러 애니메이션
        glassZoomView.animateView(animationType, editLayout,
                null, null, animatorSet, new Runnable() {
            @Override
            public void run() {
                if (completable != null) {
                    completable.run();
                }
            }
        });

        // Handed back to the preview image with recycleExternalBitmap after animateView has been
        // called with the glass view built from it.
        ImageManager.getManager().previewImage.recycleExternalBitmap(currentBitmap);
    }

    /**
     * 이미지 공유/저장 후 광고를 띄우기 위한 로직 처리
     */
    public void checkImageShareCount() {
        // freeCount is the value getFreeCountUp returns for the current version string and the
        // "Edit" key.
        String lastVersion = InAppFree.getVersionString();
        int freeCount = InAppFree.getFreeCountUp(lastVersion, PhotoEditor.getFlurryName());

        // An odd count without the premium pack shows the purchase view; a count of 2 whose review
        // key is not yet freed shows the review dialog; all other counts fall through to the
        // interstitial. For example, a non-premium count of 1 gives the purchase view, 2 the
        // review, and 4 the ad. With the premium pack, an odd count skips the first branch and can
        // still reach the ad branch.
        if ((freeCount % 2 == 1) && !InAppService.getOwnedPremiumPack()) {  // (공)리뷰 노출 및 유료광고를 노출할 것인지
            // 구매창 노출
            inAppView = InAppService.getPremiumInAppView(activity);
            // No purchase view is available for this case, so nothing is shown and input is not
            // blocked.
            if (inAppView == null) return;

            GlobalInteraction.beginIgnoringAllEvents();

            // The tag and access point identify this popup as coming from the save flow; closing
            // or buying arrives back in onInAppViewClosed or onInAppViewPurchased.
            inAppView.setTag(1);
            inAppView.setAccessPoint("SavePopup");
            inAppView.setOnInAppViewListener(this);
            inAppView.present(editLayout, null, new Runnable() {
                @Override
                public void run() {
                    GlobalInteraction.endIgnoringAllEvents();
                }
            });

        }
        else if (freeCount == 2 && !InAppFree.getFreedForKey(PhotoEditor.getFlurryName(), lastVersion)) {  // 리뷰 노출

            // The first runnable handles the positive answer by marking the key freed and opening
            // the app path in an external activity; the second runnable does nothing.
            InAppFree.showReviewDialog(PhotoEditor.getFlurryName(), new Runnable() {
                @Override
                public void run() {
                    InAppFree.setFreedForKey(true, PhotoEditor.getFlurryName());
                    GlobalControl.startActivityExternal((new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getAppPath()))));
                    GlobalThread.sleepCurrentThreadUnException(0.5f);
                }
            }, new Runnable() {
                @Override
                public void run() {

                }
            });
        }
        else {  // 전면광고 노출
            // adInterstitial is created in initDetailsFront under the same isAdEnabled check, so
            // it exists whenever this branch calls it.
            if (AdEngine.isAdEnabled()) {
                adInterstitial.showAndLoadAd();
            }
        }
    }

    @Override
    protected void didShow() {
        // Tap Here 생성
        initTapHere();

        // 첫 구동 시 웰컴 레이어 노출
        if (WelcomeLayout.getBoolValue(activity)) {
            // Input stays blocked for the 1.7 s delay until the welcome layout has been added and
            // shown on the main thread.
            GlobalInteraction.beginIgnoringAllEvents();

            GlobalThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    // 웰컴레이어 생성
                    welcomeLayout = new WelcomeLayout(activity);
                    welcomeLayout.setWelcomeLayoutListener(PhotoEditor.this);
                    editLayout.addView(welcomeLayout);

                    welcomeLayout.showWelcomeLayout();

                    GlobalInteraction.endIgnoringAllEvents();
                }
            }, GlobalThread.Type.MAIN, 1.7f);
        }
    }

    @Override
    public BottomMenuBar getBottomMenuBar(Context context, Rect contentRect) {
        // Supplies the app's own BottomMenuBar subclass instead of the generic edit one;
        // TopMenuBar below does the same.
        return new com.privodex.Moldiv.edit.view.BottomMenuBar(context, contentRect);
    }

    @Override
    public TopMenuBar getTopMenuBar(Context context, TopMenuBar.ViewStyle viewStyle) {
        return new com.privodex.Moldiv.edit.view.TopMenuBar(context, viewStyle);
    }

    @Override
    protected void initDetailsFront() {
        // 전면광고 생성
        if (AdEngine.isAdEnabled()) {
            // The interstitial is built only when ads are enabled, from the ad unit IDs that
            // AdEngine derives from the save-screen resource string.
            String admobId = GlobalResource.getString("advertise_save_full_admob");
            adInterstitial = new AdInterstitial(activity, AdEngine.getAdmobAdIds(admobId, AdLocation.INTERSTITIAL));
            PinkiePie.DianePie();
        }
    }

    @Override
    protected void initIntent(Intent intent) {

        // Without an EXTRA_STREAM extra nothing is loaded and all intent fields keep their
        // defaults.
        if (intent != null && intent.hasExtra(Intent.EXTRA_STREAM)) {
            // EntranceType
            if (intent.hasExtra("EntranceType")) {
                entranceType = EntranceType.fromString(intent.getStringExtra("EntranceType"));
            }

            if (intent.hasExtra(Intent.EXTRA_SUBJECT)) {
                intentSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            } else {
                intentSubject = "";
            }
            intentUri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
            // Missing ID gives -1, which is still passed to the mini-thumbnail lookup below.
            intentId = intent.getIntExtra("com.privodex.PhotoEditActivity.ID", -1);

            if (intent.hasExtra("ThumbnailUri")) {
                intentThumbnailUri = (Uri) intent.getExtras().get("ThumbnailUri");
            }

            if (intent.hasExtra("Orientation")) {
                intentOrientation = intent.getIntExtra("Orientation", 0);
            }

            if (intent.hasExtra("Album_Index")) {
                intentListPosition = intent.getIntExtra("Album_Index", 0);
            }

            if (intent.hasExtra("Photo_List_Position")) {
                intentListOffset = intent.getIntExtra("Photo_List_Position", 0);
            }

            // The transition picture is tried in order: the mini thumbnail by ID, then a thumbnail
            // decoded from the thumbnail Uri if one was sent, then one decoded from the main
            // stream Uri, all limited to the thumbnail maximum length and rotated by
            // intentOrientation.
            Bitmap transitionBitmap = BitmapLoader.getThumbnailMiniBitmap(intentId, intentOrientation, activity);
            if (transitionBitmap == null) {
                if (intentThumbnailUri != null) {
                    transitionBitmap = BitmapLoader.getThumbnailBitmap(intentThumbnailUri,
                            SizeLengthManager.getThumbnailMaxImageLength(), intentOrientation);
                }
                else {
                    transitionBitmap = BitmapLoader.getThumbnailBitmap(intentUri,
                            SizeLengthManager.getThumbnailMaxImageLength(), intentOrientation);
                }
            }

            // Optional shared-element key and finish flag are forwarded only when present, so
            // loadTransitionAnimateWithOptions sees just the keys the caller sent.
            HashMap<String, Object> options = new HashMap<>();
            options.put("TransitionBitmap", transitionBitmap);

            if (intent.hasExtra("SharedKey")) {
                options.put("SharedKey", intent.getStringExtra("SharedKey"));
            }
            if (intent.hasExtra("FinishAfterTransition")) {
                options.put("FinishAfterTransition", intent.getSerializableExtra("FinishAfterTransition"));
            }
            // The transition is started before the original picture is loaded, so the thumbnail
            // can animate while the full image loads.
            loadTransitionAnimateWithOptions(options);

            // The original is described by the Uri's path plus the same orientation used for the
            // thumbnail.
            PictureInfo pictureInfo = new PictureInfo(intentUri.getPath(), intentOrientation);
            options = new HashMap<>();
            options.put("pictureInfo", pictureInfo);
            loadOriginalBitmapInfoWithOption(options, null);
        }
    }

    @Override
    public void onBottomMenuClick(BottomMenuBar bottomMenuBar, ActionType type) {
        // The shop item is handled here; every other bottom menu action goes to BasicEditor.
        if (type == ActionType.SHOP) {
            showShopView("EditShop");
        }
        else {
            super.onBottomMenuClick(bottomMenuBar, type);
        }
    }

    // 백키 처리
    @Override
    public boolean onDoBackPressed() {

        // 인앱 매장 뷰가 노출되 있다면
        if (shopView != null && shopView.isShown()) {
            // Overlays are checked top-down: shop, purchase popup, share view, then welcome
            // layout; only when none is showing does BasicEditor handle the back key.
            shopView.onBackPressed();
            return true;
        }
        else if (inAppView != null && inAppView.isShown()) {
            onInAppViewClosed(inAppView);
            return true;
        }
        else if (socialViewManager != null) {
            GL.performSafety(new Runnable() {
                @Override
                public void run() {
                    GL.logEvent("SaveMenu", GL.getParam(
                            "SaveMenu", "Back"));
                }
            });
            socialViewManagerRelease(socialViewManager);
            return true;
        }
        else if (welcomeLayout != null && welcomeLayout.isShown()) {
            onWelcomeLayoutClosed(welcomeLayout);
            return true;
        }

        return super.onDoBackPressed();
    }

    @Override
    public void onInAppShopViewClosed(View shopView) {
        GlobalInteraction.beginIgnoringAllEvents();
        // The field is cleared before the dismiss animation, so a back press during it falls
        // through to the next overlay check; input stays blocked until the dismiss finishes.
        this.shopView = null;

        ShopView.dismissInAppShopView((ShopView) shopView, null, new Runnable() {
            @Override
            public void run() {
                GlobalInteraction.endIgnoringAllEvents();
            }
        });
    }

    @Override
    public void onInAppShopViewPurchased(View shopView, String[] productIds) {
        // A shop purchase only refreshes the editor; the shop itself stays open until its close
        // callback.
        refreshEditLayoutForPurchased();
    }

    // 에디터 구매창 닫기 콜백
    @Override
    public void onInAppViewClosed(AbstractInAppView view) {
        // inAppView stays set until release finishes, so a back press during release can reach
        // this method again.
        view.release(new Runnable() {
            @Override
            public void run() {
                inAppView = null;
            }
        });
    }

    // 에디터 구매창 구매 성공 콜백
    @Override
    public void onInAppViewPurchased(AbstractInAppView view, String productId) {
        // After release, the purchase dialog shows and inAppView is cleared only when that dialog
        // finishes.
        view.release(new Runnable() {
            @Override
            public void run() {
                InAppService.showPurchaseDialog(new Runnable() {
                    @Override
                    public void run() {
                        inAppView = null;
                    }
                });

            }
        });

        // Runs right away, without waiting for the release or the dialog.
        refreshEditLayoutForPurchased();
    }

    @Override
    public void onTopButtonClick(TopMenuBar topMenuBar, TopMenuBar.ButtonType type) {
        // The no-ad button opens the shop with its own access point; other top buttons go to
        // BasicEditor.
        if (type == TopMenuBar.ButtonType.NO_AD) {
            showShopView("EditRemoveAd");
        }
        else {
            super.onTopButtonClick(topMenuBar, type);
        }
    }

    @Override
    public void onWelcomeContentClicked(WelcomeLayout welcomeLayout) {

        GL.performSafety(new Runnable() {
            @Override
            public void run() {
                GL.logEvent("FirstAction", GlobalLog.getParams(
                        "Welcome Tutorial", "GoToVideo"));
            }
        });

        // Writing false under the welcome key with commit saves it synchronously before the
        // tutorial URL opens.
        SharedPreferences.Editor editor = GlobalPreferences.getSharedPreferences(welcomeLayout.getContext()).edit();
        editor.putBoolean(WelcomeLayout.getWelcomeLayoutKey(), false);
        editor.commit();

        GlobalFeature.openExternalUrl(GlobalFeature.getTutorialLocalizedUri(),
                GlobalFeature.getTutorialLocalizedSubUri());
        // The field is cleared first while the parameter still points at the layout to hide;
        // unlike onWelcomeLayoutClosed, input is not blocked here.
        this.welcomeLayout = null;
        welcomeLayout.hideWelcomeLayout(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onWelcomeLayoutClosed(WelcomeLayout welcomeLayout) {

        GL.performSafety(new Runnable() {
            @Override
            public void run() {
                GL.logEvent("FirstAction", GlobalLog.getParams(
                        "Welcome Tutorial", "Cancel"));
            }
        });

        // Input is blocked until the hide animation ends, and the welcome key is set to false so
        // the layout is not offered again.
        GlobalInteraction.beginIgnoringAllEvents();

        SharedPreferences.Editor editor = GlobalPreferences.getSharedPreferences(activity).edit();
        editor.putBoolean(WelcomeLayout.getWelcomeLayoutKey(), false);
        editor.commit();

        this.welcomeLayout = null;
        welcomeLayout.hideWelcomeLayout(new Runnable() {
            @Override
            public void run() {
                GlobalInteraction.endIgnoringAllEvents();
            }
        });
    }

    // 구매 후 에디터 상태
    public void refreshEditLayoutForPurchased() {

        // Does nothing unless the premium pack is owned; then the top bar drops its ad controls
        // and the shop item is removed from the bottom menu.
        if (InAppService.getOwnedPremiumPack()) {

            topMenuBar.refreshSubviewsForNoAd();

            // Shop
            bottomMenuBar.removeMenuActionType(ActionType.SHOP);

            // Film guide
            GuideTapHereView tapHereView = GuideManager.getManager().getTapHereView("filmMainButton");
            // Both tap-here guides are finished by key before initTapHere builds the guides that
            // still apply.
            if (tapHereView != null) GuideManager.getManager().didFinishUsingTapHere(tapHereView);

            // Filter guide
            tapHereView = GuideManager.getManager().getTapHereView("filterMainButton_01");
            if (tapHereView != null) {
                GuideManager.getManager().didFinishUsingTapHere(tapHereView);
            }

            // Tap Here 생성
            initTapHere();

            // 레이아웃 애니메이션
            editLayout.requestLayoutOnStageLayoutChange(new EditLayout.OnStageLayoutListener() {
                @Override
                public void OnStageLayoutChanged(boolean changed) {
                    // After the stage layout changes, the image layout gets margins from the new
                    // zoom rect, so the image fills the space the removed controls left.
                    RectF zoomInRect = getImageZoomLayoutRect(stageLayout);
                    ConstraintLayout.LayoutParams layoutParams = ConstraintLayoutHelper.getParentMarginParams(zoomInRect);
                    imageLayout.setLayoutParams(layoutParams);
                }
            });
        }
    }


    public void showShopView(final String accessPoint){
        // Input is blocked from here until the shop's entry animation completes in the callback
        // below.
        GlobalInteraction.beginIgnoringAllEvents();
        final HashMap<String, Object> options = new HashMap<>();
        options.put("accessPoint", accessPoint);
        // The shop is attached without animation, and its entry animation waits until its video
        // reports prepared, then starts 0.15 s later on the main thread.
        shopView = ShopView.presentInAppShopViewWithoutAnimation(editLayout, options,
                null, null);
        shopView.setOnListener(PhotoEditor.this);

        shopView.setVideoCallback(new ShopUpgradeControl.VideoStateCallback() {
            @Override
            public void videoPrepared() {
                GlobalThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        ShopView.animateInAppShopView(shopView, options, new ShopView.Completable() {
                            @Override
                            public void complete(ShopView shopView) {
                                // The video callback is cleared after the first completed
                                // animation so a later video preparation does not animate the shop
                                // again.
                                PhotoEditor.this.shopView.setVideoCallback(null);
                                GlobalInteraction.endIgnoringAllEvents();
                            }
                        });
                    }
                }, GlobalThread.Type.MAIN, 0.15f);
            }
        });
    }

    public void showSocialViewManager() {

        // While filter tasks were still pending, showing the share view waits 0.3 s; if processing
        // had already finished it shows at once.
        if (!imageProcessFinished) {
            GlobalInteraction.beginIgnoringAllEvents();
            GlobalThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    // socialViewManager must already exist here; socialViewManagerDoStart creates
                    // it before either path can call this method.
                    socialViewManager.getSocialViewable().showShareViewAnimated(new Runnable() {
                        @Override
                        public void run() {
                            GlobalInteraction.endIgnoringAllEvents();
                            // The ad or purchase check runs 0.1 s after the share view has
                            // finished appearing, once input is allowed again.
                            GlobalThread.runAsync(new Runnable() {
                                @Override
                                public void run() {
                                    checkImageShareCount();
                                }
                            }, 0.1f);
                        }
                    });
                }
            }, 0.3f);

        }
        else {
            GlobalInteraction.beginIgnoringAllEvents();
            socialViewManager.getSocialViewable().showShareViewAnimated(new Runnable() {
                @Override
                public void run() {
                    GlobalInteraction.endIgnoringAllEvents();
                    GlobalThread.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            checkImageShareCount();
                        }
                    }, 0.1f);
                }
            });
        }

    }

    // 소셜뷰 매니저 시작
    // 뷰 정리 -> 애니메이션 -> 이미지처리 완료 유무에 따른 EditLayout 노출 -> 공유매니저 관리
    public void socialViewManagerDoStart() {
        // Input is blocked here and released in the completion paths below, which differ depending
        // on whether filter tasks were still pending.
        GlobalInteraction.beginIgnoringAllEvents();

        ArrayList<Animator> holderList = new ArrayList<>();

        // 상단/하단 메뉴 종료
        topMenuBar.setShownViews(false);
        bottomMenuBar.setShownViews(false);

        holderList.addAll(topMenuBar.getRefreshAnimators());
        holderList.addAll(bottomMenuBar.getRefreshAnimators());

        // The extra one keeps the progress fraction above zero at the start, for example 4 tasks
        // with none done gives (5 - 4) / 5 = 0.2.
        final int totalProcessCount = (int) (ImageManager.getManager().imageQueue.getTaskCount() + 1);

        // Pending tasks are the queue's total minus its completed count, for example 4 and 1 give
        // 3.
        int currentProcessCount = (int) (ImageManager.getManager().imageQueue.getTaskCount() -
                ImageManager.getManager().imageQueue.getCompletedTaskCount());
        // True only when no task is pending; zoomInWithGlassView, showSocialViewManager and both
        // branches below read this flag.
        imageProcessFinished = (currentProcessCount <= 0);

        final SocialSaveView saveView;
        // A pending queue gets a thumbnail-mode save view that fades in with the menus; a finished
        // queue gets the completed mode with no progress bar and no fade animator.
        if (!imageProcessFinished) {
            saveView = new SocialSaveView(activity, editLayout, SocialSaveView.Mode.THUMBNAILS);
            holderList.add(GlobalAnimator.getObjectAnimator(saveView,
                    new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(1.0f)}));
        }
        else {
            // The completed-mode save view gets no alpha animator in holderList.
            saveView = new SocialSaveView(activity, editLayout, SocialSaveView.Mode.SAVE_COMPLETED_WITHOUT_PROGRESS);
        }

        saveView.setLogRouteAndSendFlurry(PhotoEditor.getFlurryName());

        // 확대 및 컨트롤러 애니메이션
        zoomInWithGlassView(holderList, new Runnable() {
            @Override
            public void run() {
                // 이미지뷰 썸네일 UI
                int fileIndex = ActionInfoManager.getManager().currentAction.fileIndex;
                // The preview JPG cached for the current action's file index becomes the processed
                // thumbnail and the SocialViewManager's bitmap.
                String jpgPath = StoreManager.getManager().getTempCachePreviewJPGPathWithIndex(fileIndex);
                Bitmap bitmap = StoreManager.getManager().getBitmapWithPath(jpgPath);

                // The pending path sizes the save view to the edit layout and pairs the processed
                // and source previews, so the save view can show both while the queue runs.
                if (!imageProcessFinished) {
                    String sourceJpgPath = StoreManager.getManager().getTempCacheSourcePreviewJPGPath();
                    Bitmap sourceBitmap = StoreManager.getManager().getBitmapWithPath(sourceJpgPath);

                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(editLayout.getWidth(), editLayout.getHeight());

                    saveView.setLayoutParams(params);
                    saveView.setProcessedThumbnail(bitmap, sourceBitmap);
                    // Starts transparent so the alpha animator added to holderList fades it in
                    // during the zoom.
                    saveView.setAlpha(0.0f);
                    saveView.setShareEditButtonMode(SocialSaveView.EditButtonMode.THUMBNAIL);

                    socialViewManager = new SocialViewManager(editLayout, saveView, bitmap);
                    socialViewManager.setListener(PhotoEditor.this);

                    // Same mapping as in saveProcessWithProgress, for example 6 actions, 4 tasks,
                    // 1 done gives index 3, so the first label names the action being applied.
                    int currentProcessCount = (int) (ImageManager.getManager().imageQueue.getTaskCount() -
                            ImageManager.getManager().imageQueue.getCompletedTaskCount());
                    if (currentProcessCount > 0) {
                        int afterCompletedTaskCount = (int) ImageManager.getManager().imageQueue.getCompletedTaskCount();
                        int currentActionCount = (int) (ActionInfoManager.getManager().getActions().size() -
                                (ImageManager.getManager().imageQueue.getTaskCount() - afterCompletedTaskCount));
                        final ActionInfo actionInfo = ActionInfoManager.getManager().getActions().get(currentActionCount);
                        saveView.setSubDescriptionString(String.format("%s %s",
                                GlobalResource.getString("applying"), actionInfo.name));
                    }
                    else {
                        // If the queue emptied since the flag was computed, the label is just the
                        // "applying" text with no action name.
                        saveView.setSubDescriptionString(GlobalResource.getString("applying"));
                    }
                }
                else {
                    // The finished path places the thumbnail at the image's current rect and shows
                    // the share view right away.
                    RectF zoomInRect = imageLayout.getContentParentRect();
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(editLayout.getWidth(), editLayout.getHeight());
                    saveView.setLayoutParams(params);
                    saveView.setProcessedThumbnailWithoutProcess(bitmap, zoomInRect);
                    saveView.setShareEditButtonMode(SocialSaveView.EditButtonMode.THUMBNAIL);

                    socialViewManager = new SocialViewManager(editLayout, saveView, bitmap);
                    socialViewManager.setListener(PhotoEditor.this);

                    showSocialViewManager();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Pending case: once the zoom ends, input is briefly allowed, the real image is
                // hidden behind the save view, and polling starts on a new thread.
                if (!imageProcessFinished) {
                    GlobalInteraction.endIgnoringAllEvents();
                    imageLayout.setAlpha(0.0f);

                    // 이미지뷰 이미지처리 수행
                    GlobalThread.runAsync(new Runnable() {
                        @Override
                        public void run() {

                            // Input is blocked again for the whole polling and saving chain; every
                            // outcome of the save callback below ends this block.
                            GlobalInteraction.beginIgnoringAllEvents();

                            // 이미지뷰 썸네일 UI
                            saveProcessWithProgress(saveView, totalProcessCount, -1, new Runnable() {
                                @Override
                                public void run() {
                                    // After the queue finishes, the original is loaded 0.1 s later
                                    // from the current action's JPG at native size.
                                    GlobalThread.runAsync(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Loaded at native size, so the saved file uses the
                                            // full-resolution result and not the preview.
                                            final Bitmap bitmap = BitmapLoader.getBitmap(ActionInfoManager.getManager().
                                                    currentAction.getOriginalJPGPath(), BitmapLoader.Mode.NATIVE);
                                            // The file name is a timestamp under the store path.
                                            // The Uri stays null unless onSaveComplete reports
                                            // one; null means nothing reached the album.
                                            final String filePath = GlobalControl.getStorePath() + "/" + GlobalControl.getTimeStampName() + ".jpg";
                                            final Uri[] uris = new Uri[1];

                                            // onSaveComplete fills uris[0] and onSaveError does
                                            // nothing; the final runnable then branches on uris[0]
                                            // alone.
                                            StoreManager.getManager().getMetadata().saveBitmapAndMetadata(bitmap, filePath, new GlobalMetadata.OnSaveListener() {
                                                @Override
                                                public void onSaveComplete(Uri uri) {
                                                    uris[0] = uri;
                                                }

                                                @Override
                                                public void onSaveError(GlobalMetadata.SaveError error) {

                                                }
                                            }, new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A failed save closes the save view and says so,
                                                    // rather than marking it saved.
                                                    if (uris[0] == null) {
                                                        socialViewManagerRelease(socialViewManager);
                                                        GlobalControl.showPositiveDialog(GlobalResource.getString("storage_error"), null, GlobalResource.getString("ok"));
                                                        GlobalInteraction.endIgnoringAllEvents();
                                                        return;
                                                    }

                                                    // Marks the save view saved, which leads to a
                                                    // SAVE_COMPLETED event that
                                                    // socialViewManagerOnEvented answers by showing the
                                                    // share view.
                                                    socialViewManager.setSaveCompleted();

                                                    // 원본이미지 저장
                                                    socialViewManager.setOriginalBitmap(saveView.getContext(), bitmap, uris[0], StoreManager.getManager().getMetadata());

                                                    GlobalInteraction.endIgnoringAllEvents();
                                                }
                                            });
                                        }
                                    }, 0.1f);
                                }
                            });

                        }
                    }, GlobalThread.Type.NEW);

                }

                // 이미지 처리 프로세스가 끝난 상태로 원본 이미지 저장의 사전 준비
                else {

                    // Finished case: the share view was already shown from the pre-animation
                    // runnable, so only the original-size save runs here, on the zoom's completion
                    // callback.
                    final Bitmap bitmap = BitmapLoader.getBitmap(ActionInfoManager.getManager().
                            currentAction.getOriginalJPGPath(), BitmapLoader.Mode.NATIVE);
                    final String filePath = GlobalControl.getStorePath() + "/" + GlobalControl.getTimeStampName() + ".jpg";
                    // Null unless onSaveComplete fills it.
                    final Uri[] uris = new Uri[1];

                    // Same save and null check as the pending path, but setSaveCompleted is not
                    // called, since this save view was built in the completed mode.
                    StoreManager.getManager().getMetadata().saveBitmapAndMetadata(bitmap, filePath, new GlobalMetadata.OnSaveListener() {
                        @Override
                        public void onSaveComplete(Uri uri) {
                            uris[0] = uri;
                        }

                        @Override
                        public void onSaveError(GlobalMetadata.SaveError error) {

                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // The share view is already up here; a failed save takes it down.
                            if (uris[0] == null) {
                                socialViewManagerRelease(socialViewManager);
                                GlobalControl.showPositiveDialog(GlobalResource.getString("storage_error"), null, GlobalResource.getString("ok"));
                                GlobalInteraction.endIgnoringAllEvents();
                                return;
                            }

                            // Hands the saved bitmap, its album Uri and the metadata to the
                            // manager, then lets input through.
                            socialViewManager.setOriginalBitmap(saveView.getContext(), bitmap, uris[0], StoreManager.getManager().getMetadata());
                            GlobalInteraction.endIgnoringAllEvents();
                        }
                    });
                }

            }
        });
    }

    @Override
    public void socialViewManagerOnEvented(SocialViewManager socialViewManager, SocialViewManager.Event event) {
        // Back closes the share view; home and edit are forwarded to the editor callback only when
        // one is set.
        if (event == SocialViewManager.Event.BACK) {
            socialViewManagerRelease(socialViewManager);
        }
        else if (event == SocialViewManager.Event.HOME) {
            if (callback != null)callback.onEditorEvented(PhotoEditor.this, EventType.HOME);
        }
        else if (event == SocialViewManager.Event.EDIT) {
            if (callback != null) callback.onEditorEvented(PhotoEditor.this, EventType.EDIT);
        }
        else if (event == SocialViewManager.Event.SAVE_COMPLETED) {
            // Arrives after a save completes and shows the share view, through the same 0.3 s
            // delay path when imageProcessFinished is false.
            showSocialViewManager();
        }
    }

    @Override
    public void socialViewManagerViewOnEvented(SocialViewManager socialViewManager, SocialViewable.Event event, Map<String, Object> options) {
        // Every view event except SAVED and NONE is logged under "SaveMenu" by its log name.
        if (event != SocialViewable.Event.SAVED &&
            event != SocialViewable.Event.NONE) {

            // Promotion events also log the route and the promotion name taken from the "value"
            // string in options.
            if (event == SocialViewable.Event.PROMOTION) {
                GlobalLog.logEvent("PromotionPlatform", GlobalLog.getParams("Route", "Save"));
                GlobalLog.logEvent("PromotionPlatform", GlobalLog.getParams("Save", SocialSharePromotionView.getLogName((String) options.get("value"))));
            }

            GlobalLog.logEvent("SaveMenu",
                    GlobalLog.getParams("SaveMenu", event.asLogName()));
        }
    }


    @Override
    protected void willHide() {

        // 필터 탭히어 삭제
        GuideTapHereView tapHereView = GuideManager.getManager().getTapHereView("filterMainButton_01");
        // Finishes the filter and film tap-here guides by key before the editor hides, so neither
        // guide stays on screen.
        if (tapHereView != null) {
            GuideManager.getManager().didFinishUsingTapHere(tapHereView);
        }

        // 필름 탭히어 삭제
        tapHereView = GuideManager.getManager().getTapHereView("filmMainButton");
        if (tapHereView != null) {
            GuideManager.getManager().didFinishUsingTapHere(tapHereView);
        }
    }
}
