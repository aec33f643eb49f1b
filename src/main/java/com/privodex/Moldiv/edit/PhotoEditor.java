/*
 * Drives the photo editing screen on top of BasicEditor, adding the save-and-share flow, the
 * subscription screen, a review prompt and an interstitial ad. initIntent reads the photo's
 * stream, thumbnail and orientation from the launching intent and starts the transition and
 * original-image loads. socialViewManagerDoStart hides the menu bars and covers the photo with a
 * GlassZoomView. While ImageManager's imageQueue still has tasks it shows progress, then writes
 * the full-size JPG and brings up the SocialViewManager share screen, after which
 * checkImageShareCount picks at most one prompt. socialViewManager, glassZoomView and
 * subscriptionLayout are set when their overlays appear and nulled when released, and
 * onDoBackPressed checks them to decide what a back press closes.
 */
package com.privodex.Moldiv.edit;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.PinkiePie;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalMetadata;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.aimg.edit.action.model.ActionInfo;
import com.privodex.aimg.edit.action.model.ActionType;
import com.privodex.aimg.edit.manager.ActionInfoManager;
import com.privodex.aimg.edit.manager.ImageManager;
import com.privodex.aimg.edit.manager.SizeLengthManager;
import com.privodex.aimg.edit.manager.StoreManager;
import com.privodex.aimg.edit.view.BottomMenuBar;
import com.privodex.aimg.edit.view.EditLayout;
import com.privodex.aimg.edit.view.TopMenuBar;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.aimg.engine.PictureInfo;
import com.privodex.app.AppThread;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdLocation;
import com.privodex.payment.ad.interstitial.AdInterstitial;
import com.privodex.payment.inapp.InAppFree;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.support.social.SocialSaveView;
import com.privodex.support.social.SocialSharePromotionView;
import com.privodex.support.social.SocialViewManager;
import com.privodex.support.social.SocialViewable;
import com.privodex.ui.GlassZoomView;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuideTapHereView;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.pelratec.GlobalInteraction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotoEditor extends BasicEditor
        implements SocialViewManager.OnEventListener, SubscriptionLayout.OnSubscriptionEventListener {

    private static final String TAG = "PhotoEditor";

    /**
     * Filled by initIntent from the launching intent's extras. An absent extra leaves its field as
     * it was, starting from these defaults; intentSubject is instead reset to an empty string, and
     * intentId falls back to -1.
     */
    private String intentSubject = "";
    private Uri intentUri;
    private int intentId;
    private Uri intentThumbnailUri;
    private int intentOrientation = 0;
    private int intentListPosition = 0;
    private int intentListOffset = 0;

    // Layout.
    private SubscriptionLayout subscriptionLayout;

    // Social view manager.
    private SocialViewManager socialViewManager;

    // Fade view. (for zoom effect)
    private GlassZoomView glassZoomView;

    // Work flag.
    private boolean imageProcessFinished;

    /**
     * Created in initDetailsFront only when AdEngine.isAdEnabled() is true, so otherwise it stays
     * null; checkImageShareCount guards its use with the same check.
     */
    private AdInterstitial adInterstitial;

    public static String getEditorName() {
        return "basic";
    }

    /**
     * Passed to the save view by socialViewManagerDoStart as its log route.
     */
    public static String getFlurryName() {
        return "Edit";
    }

    /**
     * Chooses the tablet variant of the welcome layout resource name when the screen type reports
     * a tablet, otherwise the default name.
     */
    private String getWelcomeLayoutResourceName() {

        if (GlobalFeature.getScreenType().isTablet()) {
            return "welcome_layout_tablet";
        }
        return "welcome_layout";

    }

    /**
     * Waits on the calling thread, sleeping briefly between checks, until the completed count
     * moves past curProcessCount. It then posts one progress update to the main thread, whose
     * completion calls it again on a new thread. completion runs only once every queued task has
     * finished.
     */
    private void saveProcessWithProgress(final SocialSaveView saveView, final int totalProcessCount, final int curProcessCount, final Runnable completion) {
        // socialViewManagerDoStart starts this with -1. With counts of zero or more, that value
        // passes this test and the wait loop below ends at once, so the first progress update
        // posts without delay. A value equal to the task count means the previous pass saw every
        // task done, and completion runs directly.
        if (curProcessCount != ImageManager.getManager().imageQueue.getTaskCount()) {
            // Sleeps 0.01 between polls until the completed count differs from the last one
            // reported; because this blocks, later passes are started on a new thread rather than
            // on the main thread.
            while (curProcessCount == ImageManager.getManager().imageQueue.getCompletedTaskCount()) {
                AppThread.sleepCurrentThreadUnException(0.01f);
            }

            if (curProcessCount != ImageManager.getManager().imageQueue.getCompletedTaskCount()) {
                // Snapshot of the completed count for this pass; the posted block compares it with
                // the task count to choose between another pass and completion.
                final int finalProcessCount = (int) ImageManager.getManager().imageQueue.getCompletedTaskCount();

                AppThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {

                        if (finalProcessCount != ImageManager.getManager().imageQueue.getTaskCount()) {

                            // Counts back from the end of the action list by the number of
                            // unfinished tasks. With 5 actions, 6 tasks and 4 completed, 2 are
                            // pending and index 3 names the fourth action. When nothing is pending
                            // the index equals the list size, and the check below leaves the label
                            // unchanged.
                            int index = (int) (ActionInfoManager.getManager().getActions().size() - (ImageManager.getManager().imageQueue.getTaskCount() - ImageManager.getManager().imageQueue.getCompletedTaskCount()));
                            if (index < ActionInfoManager.getManager().getActions().size()) {
                                ActionInfo info = ActionInfoManager.getManager().getActions().get(index);
                                saveView.setSubDescriptionString(String.format("%s %s", GlobalResource.getString("applying"), info.name));
                            }
                        }

                        // Share of work done, measured against the total fixed when the save
                        // started. With totalProcessCount 4 (three tasks plus one) and 2 tasks
                        // still pending, progress is (4 - 2) / 4 = 0.5, shown as 0.4 after the 0.8
                        // scale. It reaches 1.0, shown as 0.8, only once nothing is pending.
                        float progress = (float) (totalProcessCount - (ImageManager.getManager().imageQueue.getTaskCount() - ImageManager.getManager().imageQueue.getCompletedTaskCount())) / totalProcessCount;
                        // The queue phase fills the bar only up to 0.8; the next pass or
                        // completion is chosen in this callback, after the animated update has
                        // finished.
                        saveView.setSaveProgress(progress * 0.8f, true, new Runnable() {
                            @Override
                            public void run() {

                                // Still behind the task count: snapshot the completed count again
                                // and run another pass on a new thread, because the next pass
                                // blocks in its wait loop. Otherwise the snapshot matched the task
                                // count, and completion runs inside this callback.
                                if (finalProcessCount != ImageManager.getManager().imageQueue.getTaskCount()) {
                                    final int nextProcessCount = (int) ImageManager.getManager().imageQueue.getCompletedTaskCount();
                                    AppThread.runAsync(new Runnable() {
                                        @Override
                                        public void run() {
                                            PhotoEditor.this.saveProcessWithProgress(saveView, totalProcessCount, nextProcessCount, completion);
                                        }
                                    }, AppThread.Type.NEW);
                                }
                                else {
                                    if (completion != null) {
                                        completion.run();
                                    }
                                }

                            }
                        });
                    }
                });
            }
            else {
                if (completion != null) {
                    completion.run();
                }
            }
        }
        else {
            if (completion != null) {
                completion.run();
            }
        }
    }

    /**
     * Closes the share screen. The social view hides with its own animation and the manager
     * releases it afterwards. Meanwhile the menu bars return and the social view's alpha goes to 0
     * in one 450 ms set handed to the glass overlay's FADE_OUT. Input stays ignored until that
     * fade ends and the overlay is detached from its parent and dropped.
     */
    private void socialViewManagerRelease(final SocialViewManager manager) {

        final SocialViewable socialViewable = manager.getSocialViewable();
        final View view = socialViewable.getView();

        socialViewable.hideShareViewAnimated(new Runnable() {
            @Override
            public void run() {
                manager.releaseSocialViewable();
            }
        });

        // Cleared at once, so a back press from here on no longer treats the share screen as open;
        // the hide callback above uses the captured manager argument, not this field.
        socialViewManager = null;

        GlobalInteraction.beginIgnoringAllEvents();

        // Brings the photo back, undoing the alpha of 0 that socialViewManagerDoStart sets when
        // tasks were still pending.
        imageLayout.setAlpha(1f);

        ArrayList<Animator> animatorList = new ArrayList<>();

        // Reverses socialViewManagerDoStart, which hid both bars; the top bar's progress view is
        // also turned off.
        topMenuBar.setShownViews(true);
        topMenuBar.setShownProgressView(false);
        bottomMenuBar.setShownViews(true);

        animatorList.addAll(topMenuBar.getRefreshAnimators());
        animatorList.addAll(bottomMenuBar.getRefreshAnimators());

        animatorList.add(GlobalAnimator.getObjectAnimator(view, GlobalAnimator.getAlphaHolder(0f)));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(450);
        animatorSet.playTogether(animatorList);

        RectF rect = imageLayout.getContentParentRect();

        // The photo's content rect is passed as the target of the fade; glassZoomView stays
        // non-null until this callback runs.
        glassZoomView.animateView(GlassZoomView.AnimationType.FADE_OUT, null, rect, animatorSet, null, new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) glassZoomView.getParent()).removeView(glassZoomView);
                glassZoomView = null;

                GlobalInteraction.endIgnoringAllEvents();
            }
        });
    }

    /**
     * Lays a dimmed GlassZoomView, built from the current preview image, over the photo's rect and
     * runs action once the overlay is in the layout. It then animates the overlay together with
     * the caller's animators and calls completion when that animation ends.
     */
    private void zoomInWithGlassView(final ArrayList<Animator> animatorList, final Runnable action, final Runnable completion) {

        RectF photoRect = imageLayout.getContentParentRect();

        final Bitmap bitmap = ImageManager.getManager().previewImage.getBitmap(false);
        // The dim colour is black at alpha 0x66, that is 102 of 255, about 40% opacity.
        glassZoomView = new GlassZoomView(activity, bitmap, photoRect, Color.argb(0x66, 0x00, 0x00, 0x00));
        glassZoomView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Returning true consumes every touch, so nothing under the overlay reacts while it is
        // shown.
        glassZoomView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        glassZoomView.setVisibility(View.VISIBLE);

        editLayout.addView(glassZoomView);

        // Runs after addView, so the overlay already covers the photo when
        // socialViewManagerDoStart builds and sizes its save view here from editLayout.
        if (action != null) {
            action.run();
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);

        // Zooms in while queued tasks are still pending and only fades in when processing had
        // already finished; imageProcessFinished must be set before this call, as
        // socialViewManagerDoStart does.
        GlassZoomView.AnimationType animationType = (!imageProcessFinished) ? GlassZoomView.AnimationType.ZOOM_IN : GlassZoomView.AnimationType.FADE_IN;

        glassZoomView.animateView(animationType, editLayout, null, null, animatorSet, new Runnable() {
            @Override
            public void run() {
                if (completion != null) {
                    completion.run();
                }
            }
        });

        ImageManager.getManager().previewImage.recycleExternalBitmap(bitmap);
    }

    /**
     * Picks at most one prompt after the share view appears, based on the count getFreeCountUp
     * returns for "Edit" under the current version string.
     */
    public void checkImageShareCount() {

        String versionString = InAppFree.getVersionString();
        int count = InAppFree.getFreeCountUp(versionString, "Edit");

        // Odd counts open the subscription screen for users without premium. For such a user,
        // counts 1, 3 and 5 show it, count 2 shows the review dialog until the key is marked
        // freed, and count 4 falls through to the ad. A premium user skips this branch and reaches
        // the ad on every count except an unfreed 2.
        if (count % 2 == 1 && !GlobalPayment.ownedPremium()) {
            showSubscriptionLayout("SavePopup");
            return ;
        }

        if (count == 2 && !InAppFree.getFreedForKey("Edit", versionString)) {
            InAppFree.showReviewDialog("Edit", new Runnable() {
                @Override
                public void run() {
                    // Accepting marks the "Edit" key freed, so count 2 no longer shows the dialog.
                    // It then opens the app path from GlobalFeature in an external activity and
                    // sleeps 0.5 on the current thread.
                    InAppFree.setFreedForKey(true, "Edit");

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getAppPath()));
                    GlobalControl.startActivityExternal(intent);

                    AppThread.sleepCurrentThreadUnException(0.5f);
                }
            }, new Runnable() {
                @Override
                public void run() {

                }
            });

            return ;
        }

        // show ad.
        if (AdEngine.isAdEnabled()) {
            // Reached only when neither prompt above returned.
            adInterstitial.showAndLoadAd();
        }

    }

    @Override
    protected void didShow() {
        // Sets up the tap-here guide for the primary key each time the editor is shown; willHide
        // finishes the same view.
        initTapHere(defaultPrimaryTapHereValueGet("key"));
    }

    @Override
    public BottomMenuBar getBottomMenuBar(Context context, Rect rect) {
        // Swaps in this package's BottomMenuBar subclass for the shared editor's bar;
        // getTopMenuBar below does the same for the top bar.
        return new com.privodex.Moldiv.edit.view.BottomMenuBar(context, rect);
    }

    @Override
    public TopMenuBar getTopMenuBar(Context context, TopMenuBar.ViewStyle viewStyle) {
        return new com.privodex.Moldiv.edit.view.TopMenuBar(context, viewStyle);
    }

    @Override
    protected void initDetailsFront() {

        // The interstitial is built only when ads are enabled, with the AdMob ids looked up from
        // the advertise_save_full_admob string for the INTERSTITIAL location.
        if(AdEngine.isAdEnabled()) {
            adInterstitial = new AdInterstitial(activity, AdEngine.getAdmobAdIds(
                    GlobalResource.getString("advertise_save_full_admob"), AdLocation.INTERSTITIAL));
            PinkiePie.DianePie();
        }

    }

    @Override
    protected void initIntent(Intent intent) {

        // Without an intent or an EXTRA_STREAM photo nothing is loaded, and the intent fields keep
        // their defaults.
        if (intent == null) {
            return;
        }

        if (!intent.hasExtra(Intent.EXTRA_STREAM)) {
            return ;
        }

        // Get entrance type.
        if (intent.hasExtra("EntranceType")) {
            // Overwrites the inherited entranceType only when the extra is present.
            entranceType = com.privodex.aimg.edit.BasicEditor.EntranceType.fromString(intent.getStringExtra("EntranceType"));
        }

        // get subject.
        if (intent.hasExtra(Intent.EXTRA_SUBJECT)) {
            intentSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        }
        else {
            intentSubject = "";
        }

        // get uri.
        intentUri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);

        // get id.
        intentId = intent.getIntExtra("com.privodex.PhotoEditActivity.ID", -1);

        // get thumbnail uri.
        if (intent.hasExtra("ThumbnailUri")) {
            intentThumbnailUri = (Uri) intent.getExtras().get("ThumbnailUri");
        }

        // get orientation.
        if (intent.hasExtra("Orientation")) {
            intentOrientation = intent.getIntExtra("Orientation", 0);
        }

        // get list index.
        if (intent.hasExtra("Album_Index")) {
            intentListPosition = intent.getIntExtra("Album_Index", 0);
        }

        // get list offset.
        if (intent.hasExtra("Photo_List_Position")) {
            intentListOffset = intent.getIntExtra("Photo_List_Position", 0);
        }

        // Load extra attributes.
        Bitmap bitmap = BitmapLoader.getThumbnailMiniBitmap(intentId, intentOrientation, activity);

        // Fallback order for the transition image: first the mini thumbnail looked up by intentId
        // and orientation, then the ThumbnailUri extra, then the photo's own stream uri. The last
        // two are capped at the thumbnail max length. A null result is still put under
        // TransitionBitmap.
        if (bitmap == null) {
            if (intentThumbnailUri != null) {
                bitmap = BitmapLoader.getThumbnailBitmap(intentThumbnailUri, SizeLengthManager.getThumbnailMaxImageLength(), intentOrientation);
            }
            else {
                bitmap = BitmapLoader.getThumbnailBitmap(intentUri, SizeLengthManager.getThumbnailMaxImageLength(), intentOrientation);
            }
        }

        // Create options.
        HashMap<String, Object> options = new HashMap<>();

        // Load transition image.
        options.put("TransitionBitmap", bitmap);

        // Check if has Shared transition.
        if (intent.hasExtra("SharedKey")) {
            // SharedKey and FinishAfterTransition are forwarded only when the intent carries them.
            options.put("SharedKey", intent.getStringExtra("SharedKey"));
        }

        // Check if has FinishAfterTransition.
        if (intent.hasExtra("FinishAfterTransition")) {
            options.put("FinishAfterTransition", intent.getSerializableExtra("FinishAfterTransition"));
        }

        // Load transition animate with option.
        loadTransitionAnimateWithOptions(options);

        // Make original picture info.
        PictureInfo pictureInfo = new PictureInfo(intentUri.getPath(), intentOrientation);

        // A fresh map, so the transition options above are not passed to the original-bitmap load;
        // the PictureInfo carries the stream uri's path and the same orientation.
        options = new HashMap<>();
        options.put("pictureInfo", pictureInfo);

        // Load original bitmap.
        loadOriginalBitmapInfoWithOption(options, null);

    }

    /**
     * Closes the subscription screen with its dismiss animation, then destroys it, detaches it
     * from editLayout and clears the field; input is ignored for the whole dismissal.
     * onInAppSubscriptionLayoutClosed repeats these steps.
     */
    @Override
    public void onBackButtonClicked() {

        GlobalInteraction.beginIgnoringAllEvents();

        subscriptionLayout.dismiss(new Runnable() {
            @Override
            public void run() {

                subscriptionLayout.destroy();
                editLayout.removeView(subscriptionLayout);
                subscriptionLayout = null;

                GlobalInteraction.endIgnoringAllEvents();
            }
        });

    }

    @Override
    public void onBottomMenuClick(BottomMenuBar bottomMenuBar, ActionType actionType) {
        // SHOP opens the subscription screen with access point EditShop instead of reaching the
        // base editor.
        if (actionType == ActionType.SHOP) {
            showSubscriptionLayout("EditShop");
            return ;
        }

        super.onBottomMenuClick(bottomMenuBar, actionType);
    }

    @Override
    public void onTopButtonClick(TopMenuBar topMenuBar, TopMenuBar.ButtonType buttonType) {
        // NO_AD opens the subscription screen with access point EditRemoveAd; every other button
        // goes to the base editor.
        if (buttonType == TopMenuBar.ButtonType.NO_AD) {
            showSubscriptionLayout("EditRemoveAd");
            return ;
        }

        super.onTopButtonClick(topMenuBar, buttonType);
    }

    @Override
    public boolean onDoBackPressed() {

        // Read once into a local, so the null test and isShown use the same instance.
        SubscriptionLayout subscriptionLayout = this.subscriptionLayout;

        // Order matters: an open subscription screen closes first, then the share screen, and only
        // then does the base editor handle the press. Returning true marks the press as consumed.
        if (subscriptionLayout != null && subscriptionLayout.isShown()) {
            onInAppSubscriptionLayoutClosed();
            return true;
        }

        if (socialViewManager != null) {
            GlobalLog.performSafety(new Runnable() {
                @Override
                public void run() {
                    // Logged inside performSafety, the same wrapper used for the subscription
                    // route log.
                    GlobalLog.logEvent("SaveMenu", GlobalLog.getParam("SaveMenu", "Back"));
                }
            });

            socialViewManagerRelease(socialViewManager);
            return true;
        }

        return super.onDoBackPressed();
    }

    /**
     * Called by onDoBackPressed while the subscription screen is shown.
     */
    public void onInAppSubscriptionLayoutClosed() {

        GlobalInteraction.beginIgnoringAllEvents();

        subscriptionLayout.dismiss(new Runnable() {
            @Override
            public void run() {

                subscriptionLayout.destroy();
                editLayout.removeView(subscriptionLayout);
                subscriptionLayout = null;

                GlobalInteraction.endIgnoringAllEvents();
            }
        });

    }

    @Override
    public void onPurchaseSuccess() {
        // Updates the menus and layout for premium right after a purchase.
        refreshEditLayoutForPurchased();
    }

    public void onResume() {
        // Forwarded only when an action controller is currently open.
        if(actionController != null) {
            actionController.onResume();
        }
    }

    public void presentInitialAction(String actionTypeString) {
        // Case-insensitive match on texture, text, filter or film; any other string, such as
        // "crop", opens SQUARE.
        ActionType actionType = ActionType.SQUARE;
        if (actionTypeString.equalsIgnoreCase("texture")) {
            actionType = ActionType.TEXTURE;
        }
        else if (actionTypeString.equalsIgnoreCase("text")) {
            actionType = ActionType.TEXT;
        }
        else if (actionTypeString.equalsIgnoreCase("filter")) {
            actionType = ActionType.FILTER;

        }
        else if (actionTypeString.equalsIgnoreCase("film")) {
            actionType = ActionType.FILM;
        }

        ActionType finalActionType = actionType;
        // Waits 1000 on a background thread, then hops to the main thread, where
        // presentActionController runs.
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        PhotoEditor.this.presentActionController(finalActionType);
                    }
                }, AppThread.Type.MAIN);
            }
        }, AppThread.Type.BACK, 1000);
    }


    //
    // Layout trigger methods.
    //


    public void refreshEditLayoutForPurchased() {

        // Does nothing unless premium is owned. It switches the top bar to its no-ad state and
        // drops the SHOP menu entry. It then restarts the tap-here guide by finishing any current
        // view for the key before initTapHere creates it again.
        if (GlobalPayment.ownedPremium()) {
            topMenuBar.refreshSubviewsForNoAd();
            bottomMenuBar.removeMenuActionType(ActionType.SHOP);

            GuideTapHereView view = GuideManager.getManager().getTapHereView(defaultPrimaryTapHereValueGet("key"));
            if (view != null) {
                GuideManager.getManager().didFinishUsingTapHere(view);
            }

            initTapHere(defaultPrimaryTapHereValueGet("key"));

            // Once the stage layout changes after these removals, imageLayout is re-fitted to the
            // rect getImageZoomLayoutRect returns for the new stage.
            editLayout.requestLayoutOnStageLayoutChange(new EditLayout.OnStageLayoutListener() {
                @Override
                public void OnStageLayoutChanged(boolean changed) {
                    ConstraintLayout.LayoutParams params = ConstraintLayoutHelper.getParentMarginParams(getImageZoomLayoutRect(stageLayout));
                    imageLayout.setLayoutParams(params);
                }
            });
        }
    }

    @Override
    protected void willHide() {
        // Finishes the tap-here guide that didShow set up, if it is still there.
        GuideTapHereView view = GuideManager.getManager().getTapHereView(defaultPrimaryTapHereValueGet("key"));
        if (view != null) {
            GuideManager.getManager().didFinishUsingTapHere(view);
        }
    }

    public void showSubscriptionLayout(String accessPoint) {

        // Input is ignored from here until presentWithOption reports the screen shown. Each call
        // replaces the field with a newly inflated layout, added full-size on top of editLayout
        // with this editor as its listener.
        GlobalInteraction.beginIgnoringAllEvents();

        final HashMap<String, String> options = new HashMap<>();
        options.put("accessPoint", accessPoint);

        subscriptionLayout = (SubscriptionLayout) LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.subscription_layout, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        subscriptionLayout.setLayoutParams(params);
        subscriptionLayout.eventListener = PhotoEditor.this;
        editLayout.addView(subscriptionLayout);

        GlobalLog.performSafety(new Runnable() {
            @Override
            public void run() {
                String key = "accessPoint";

                // The access point is logged as the value of Route, RoutePurchaseTry and
                // RoutePurchaseDone under the PremiumSubscription event.
                if (options.get(key) != null) {
                    String route = options.get(key);
                    GlobalLog.readyEvent("PremiumSubscription", GlobalLog.getParams("Route", route, "RoutePurchaseTry", route, "RoutePurchaseDone", route));
                }
            }
        });

        subscriptionLayout.presentWithOption(options, new Runnable() {
            @Override
            public void run() {
                GlobalInteraction.endIgnoringAllEvents();
            }
        });
    }

    public void socialViewManagerDoStart() {

        // Starts the save-and-share flow. The menu bars hide, the glass overlay zooms or fades in,
        // and a SocialSaveView is set up in one of two modes. With tasks pending it shows
        // thumbnails and progress, writes the full-size JPG once the queue drains, then marks the
        // save completed. Otherwise the share view shows at once and the JPG is written behind it.
        GlobalInteraction.beginIgnoringAllEvents();

        ArrayList<Animator> animatorList = new ArrayList<>();

        topMenuBar.setShownViews(false);
        bottomMenuBar.setShownViews(false);

        animatorList.addAll(topMenuBar.getRefreshAnimators());
        animatorList.addAll(bottomMenuBar.getRefreshAnimators());

        // The +1 keeps the progress divisor above zero: with 3 tasks ever queued it is 4, and with
        // none it is 1.
        int saveProcessMaxCount = (int) (ImageManager.getManager().imageQueue.getTaskCount() + 1);
        // True when no queued task is left. For example, 5 tasks with 5 completed leaves 0 and
        // counts as finished, while 5 with 3 leaves 2 pending. zoomInWithGlassView and
        // showSocialViewManager read this flag later.
        imageProcessFinished = (int) (ImageManager.getManager().imageQueue.getTaskCount() - ImageManager.getManager().imageQueue.getCompletedTaskCount()) <= 0;

        final SocialSaveView saveView;

        if (!imageProcessFinished) {
            saveView = new SocialSaveView(activity, editLayout, SocialSaveView.Mode.THUMBNAILS);

            // Only in the pending mode does the save view join the animation, going to alpha 1
            // with the menu bars; the action below starts it at alpha 0.
            animatorList.add(GlobalAnimator.getObjectAnimator(saveView, GlobalAnimator.getAlphaHolder(1f)));
        }
        else {
            saveView = new SocialSaveView(activity, editLayout, SocialSaveView.Mode.SAVE_COMPLETED_WITHOUT_PROGRESS);
        }

        saveView.setLogRouteAndSendFlurry(getFlurryName());

        zoomInWithGlassView(animatorList, new Runnable() {
            @Override
            public void run() {

                // Both branches show the cached preview JPG for the current action's file index.
                int currentTimeline = ActionInfoManager.getManager().currentAction.fileIndex;
                String thumbImagePath = StoreManager.getManager().getTempCachePreviewJPGPathWithIndex(currentTimeline);
                Bitmap thumbBitmap = StoreManager.getManager().getBitmapWithPath(thumbImagePath);

                if (!imageProcessFinished) {
                    // The pending branch pairs that preview with the cached preview of the
                    // unedited source.
                    String sourcePath = StoreManager.getManager().getTempCacheSourcePreviewJPGPath();
                    Bitmap sourceBitmap = StoreManager.getManager().getBitmapWithPath(sourcePath);

                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(editLayout.getWidth(), editLayout.getHeight());
                    saveView.setLayoutParams(params);
                    saveView.setProcessedThumbnail(thumbBitmap, sourceBitmap);
                    saveView.setAlpha(0);
                    saveView.setShareEditButtonMode(SocialSaveView.EditButtonMode.THUMBNAIL);

                    socialViewManager = new SocialViewManager(editLayout, saveView, thumbBitmap);
                    socialViewManager.setListener(PhotoEditor.this);

                    // Labels the step being applied with the same count-back index as
                    // saveProcessWithProgress, and falls back to the plain applying string when
                    // the queue has drained in the meantime.
                    if ((ImageManager.getManager().imageQueue.getTaskCount() - ImageManager.getManager().imageQueue.getCompletedTaskCount()) > 0) {

                        int index = (int) (ActionInfoManager.getManager().getActions().size() - (ImageManager.getManager().imageQueue.getTaskCount() - ImageManager.getManager().imageQueue.getCompletedTaskCount()));
                        ActionInfo info = ActionInfoManager.getManager().getActions().get(index);

                        saveView.setSubDescriptionString(String.format("%s %s", GlobalResource.getString("applying"), info.name));
                    }
                    else {
                        saveView.setSubDescriptionString(GlobalResource.getString("applying"));
                    }
                }
                else {

                    // Finished branch: the thumbnail is placed at the photo's current rect, and
                    // the share view is shown right away, before the completion below writes the
                    // JPG.
                    RectF rect = imageLayout.getContentParentRect();

                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(editLayout.getWidth(), editLayout.getHeight());
                    saveView.setLayoutParams(params);
                    saveView.setProcessedThumbnailWithoutProcess(thumbBitmap, rect);
                    saveView.setShareEditButtonMode(SocialSaveView.EditButtonMode.THUMBNAIL);

                    socialViewManager = new SocialViewManager(editLayout, saveView, thumbBitmap);
                    socialViewManager.setListener(PhotoEditor.this);

                    showSocialViewManager();
                }

            }
        }, new Runnable() {
            @Override
            public void run() {

                // Runs after the overlay animation. In the pending branch input is re-enabled
                // briefly and the photo is hidden behind the save view. A new thread then
                // re-blocks input and runs the progress loop from -1, since that loop blocks while
                // polling.
                if (!imageProcessFinished) {
                    GlobalInteraction.endIgnoringAllEvents();
                    imageLayout.setAlpha(0);

                    // Save processing.
                    // Save images with progress.
                    AppThread.runAsync(new Runnable() {
                        @Override
                        public void run() {

                            GlobalInteraction.beginIgnoringAllEvents();

                            PhotoEditor.this.saveProcessWithProgress(saveView, saveProcessMaxCount, -1, new Runnable() {
                                @Override
                                public void run() {

                                    AppThread.runAsync(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Starts 0.1 after the queue drains. It loads the
                                            // current action's full-size original JPG in NATIVE
                                            // mode and writes it, with its metadata, to a
                                            // time-stamped file in the store path.
                                            Bitmap bitmap = BitmapLoader.getBitmap(ActionInfoManager.getManager().currentAction.getOriginalJPGPath(), BitmapLoader.Mode.NATIVE);

                                            String outputPath = GlobalControl.getStorePath() + "/" + GlobalControl.getTimeStampName() + ".jpg";
                                            // A one-element array lets the listener hand over the
                                            // Uri reported by onSaveComplete. If onSaveError fires
                                            // instead, it stays null: nothing reached the album.
                                            final Uri[] uris = new Uri[1];

                                            StoreManager.getManager().getMetadata().saveBitmapAndMetadata(bitmap, outputPath, new GlobalMetadata.OnSaveListener() {
                                                @Override
                                                public void onSaveComplete(Uri uri) {
                                                    uris[0] = uri;
                                                }

                                                @Override
                                                public void onSaveError(GlobalMetadata.SaveError saveError) {

                                                }
                                            }, new Runnable() {
                                                @Override
                                                public void run() {

                                                    // A failed save closes the save view and says so,
                                                    // rather than marking it saved.
                                                    if (uris[0] == null) {
                                                        socialViewManagerRelease(PhotoEditor.this.socialViewManager);
                                                        GlobalControl.showPositiveDialog(GlobalResource.getString("storage_error"), null, GlobalResource.getString("ok"));
                                                        GlobalInteraction.endIgnoringAllEvents();
                                                        return;
                                                    }

                                                    // On success the save view is marked completed
                                                    // before it receives the saved bitmap, its Uri and
                                                    // the metadata.
                                                    PhotoEditor.this.socialViewManager.setSaveCompleted();
                                                    PhotoEditor.this.socialViewManager.setOriginalBitmap(saveView.getContext(), bitmap, uris[0], StoreManager.getManager().getMetadata());
                                                    GlobalInteraction.endIgnoringAllEvents();
                                                }
                                            });

                                        }
                                    }, 0.1f);
                                }
                            });
                        }
                    }, AppThread.Type.NEW);
                }
                else {

                    // Same write as the pending branch, started straight away because no tasks
                    // were pending; the share view was already shown in the action above, so only
                    // setOriginalBitmap follows.
                    Bitmap bitmap = BitmapLoader.getBitmap(ActionInfoManager.getManager().currentAction.getOriginalJPGPath(), BitmapLoader.Mode.NATIVE);

                    String outputPath = GlobalControl.getStorePath() + "/" + GlobalControl.getTimeStampName() + ".jpg";
                    // Same one-element holder as in the unfinished branch: it stays null unless
                    // onSaveComplete fills it.
                    final Uri[] uris = new Uri[1];

                    StoreManager.getManager().getMetadata().saveBitmapAndMetadata(bitmap, outputPath, new GlobalMetadata.OnSaveListener() {
                        @Override
                        public void onSaveComplete(Uri uri) {
                            uris[0] = uri;
                        }

                        @Override
                        public void onSaveError(GlobalMetadata.SaveError saveError) {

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

                            socialViewManager.setOriginalBitmap(saveView.getContext(), bitmap, uris[0], StoreManager.getManager().getMetadata());
                            GlobalInteraction.endIgnoringAllEvents();
                        }
                    });

                }
            }
        });

    }

    public void showSocialViewManager() {

        // Shows the share view with input ignored during its animation, then runs
        // checkImageShareCount 0.1 after it ends. When processing had been pending, the show
        // starts after a 0.3 delay; otherwise it starts immediately.
        if (!imageProcessFinished) {
            GlobalInteraction.beginIgnoringAllEvents();

            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    socialViewManager.getSocialViewable().showShareViewAnimated(new Runnable() {
                        @Override
                        public void run() {
                            GlobalInteraction.endIgnoringAllEvents();

                            AppThread.runAsync(new Runnable() {
                                @Override
                                public void run() {
                                    checkImageShareCount();
                                }
                            }, 0.1f);
                        }
                    });
                }
            }, 0.3f);

            return ;
        }

        GlobalInteraction.beginIgnoringAllEvents();

        socialViewManager.getSocialViewable().showShareViewAnimated(new Runnable() {
            @Override
            public void run() {
                GlobalInteraction.endIgnoringAllEvents();

                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        checkImageShareCount();
                    }
                }, 0.1f);
            }
        });
    }

    @Override
    public void socialViewManagerOnEvented(SocialViewManager socialViewManager, SocialViewManager.Event event) {
        // dismiss.
        if (event == SocialViewManager.Event.BACK) {
            // BACK from the share screen runs the same release as a hardware back press.
            socialViewManagerRelease(socialViewManager);
        }
        else if (event == SocialViewManager.Event.HOME) {
            // HOME and EDIT go to the editor callback only when one is set; events other than
            // these four do nothing here.
            if (callback != null) {
                callback.onEditorEvented(this, com.privodex.aimg.edit.BasicEditor.EventType.HOME);
            }
        }
        else if (event == SocialViewManager.Event.EDIT) {
            if (callback != null) {
                callback.onEditorEvented(this, com.privodex.aimg.edit.BasicEditor.EventType.EDIT);
            }
        }
        else if (event == SocialViewManager.Event.SAVE_COMPLETED) {

            // Save completion is the point where the share view is shown.
            showSocialViewManager();

        }
    }

    @Override
    public void socialViewManagerViewOnEvented(SocialViewManager socialViewManager, SocialViewable.Event event, Map<String, Object> options) {

        // SAVED and NONE are not logged. Every other event is logged under SaveMenu by its log
        // name, and PROMOTION first logs two PromotionPlatform events.
        if (!(event == SocialViewable.Event.SAVED || event == SocialViewable.Event.NONE)) {
            if (event == SocialViewable.Event.PROMOTION) {
                GlobalLog.logEvent("PromotionPlatform", GlobalLog.getParams("Route", "Save"));

                // The promoted app's name is read from "value" in options and logged through
                // getLogName.
                String appName = (String) options.get("value");

                GlobalLog.logEvent("PromotionPlatform", GlobalLog.getParams("Save", SocialSharePromotionView.getLogName(appName)));

            }

            GlobalLog.logEvent("SaveMenu", GlobalLog.getParams("SaveMenu", event.asLogName()));
        }
    }

}
