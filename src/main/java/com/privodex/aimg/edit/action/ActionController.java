/*
 * Base screen controller for one image-editing action. The constructor retains the adapter's
 * preview image and builds a reduced copy. init builds the bottom, function, control, sub-control,
 * overlay and sub-overlay bars on the stage layout, and attaches only those the use...Bar hooks
 * enable. Show and hide transitions are returned as lists of view-value holders for a caller to
 * animate, bracketed by willShow/didShow and willHide/didHide. Confirming runs the processing that
 * getActionProcessingType selects and reports to the listener; cancelling drains the action
 * executor and reports. destroy runs once, detaches the views and releases the Image fields.
 */
package com.privodex.aimg.edit.action;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.PinkiePie;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.CoordController;
import com.privodex.aimg.edit.action.model.ActionInfo;
import com.privodex.aimg.edit.action.view.BottomMenuBar;
import com.privodex.aimg.edit.action.view.TopMenuBar;
import com.privodex.aimg.edit.manager.ImageManager;
import com.privodex.aimg.edit.manager.StoreManager;
import com.privodex.aimg.edit.view.EditLayout;
import com.privodex.aimg.engine.BitmapJavaEngine;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.aimg.engine.ImageUtil;
import com.privodex.app.AppThread;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdLocation;
import com.privodex.payment.ad.interstitial.AdInterstitial;
import com.privodex.ui.Notice;
import com.privodex.ui.TutorialLayout;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.ui.text.TextLabel;
import com.privodex.ui.zoom.ImageZoomLayout;
import com.privodex.util.PositionUtil;
import com.pelratec.GlobalInteraction;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Receives TutorialLayout close callbacks itself: showTutorial registers this controller as the
 * layout's close listener, and onTutorialClose followed by onTutorialFinalize complete the
 * tutorial flow.
 */
public class ActionController extends CoordController implements TutorialLayout.OnCloseListener {

    private final static String TAG = "ActionController";

    /**
     * Chosen by getInitializeProcessingType and read once, at the end of init. NORMAL runs both
     * passes of initializedWaitedImageProcessing at once. WAITING_ALWAYS always shows the waiting
     * overlay first. WAITING_REMAIN shows it only while ImageManager's image queue has submitted
     * tasks that have not completed.
     */
    public enum InitializeProcessingType {
        NORMAL, WAITING_ALWAYS, WAITING_REMAIN,
    }

    /**
     * Selects how actionDidOK builds the result. NORMAL processes the retained preview image.
     * ORIGINAL_SYNC decodes and processes the original file on the calling thread. ORIGINAL_ASYNC
     * does the same on a new thread behind the waiting overlay.
     */
    public enum ActionProcessingType {
        NORMAL, ORIGINAL_SYNC, ORIGINAL_ASYNC;

        /**
         * True for both original-file modes; gives the same answer as the instance method
         * actionProcessingTypeIsOriginal.
         */
        public static boolean isOriginal(ActionProcessingType type) {
            return (type != NORMAL);
        }
    }

    /**
     * This base version ignores the context and options and returns the result of copy() on the
     * input image.
     */
    public static Image createProcessedImage(Context context, Image bitmap, HashMap<String, Object> options) {
        return bitmap.copy();
    }

    /**
     * Overload that also receives the action information map; like the other, it ignores every
     * argument but the image and returns its copy().
     */
    public static Image createProcessedImage(Context context, Image bitmap,
                                                HashMap<String, Object> actionInformation,
                                                HashMap<String, Object> actionOptions) {
        return bitmap.copy();
    }

    /**
     * init finds this method through getClass().getMethod, which also returns public static
     * methods inherited from superclasses. A subclass that declares none therefore gets the name
     * Action, shown upper-cased as ACTION in the bottom bar title.
     */
    public static String getActionName() {
        return "Action";
    }

    /**
     * Receives the outcome: onActionControllerCanceled comes from actionDidCancel,
     * onActionControllerCanceledFromGallery from actionDidCancelFromGallery, and
     * onActionControllerConfirmed from actionDidOKSendEventWithOptions with getAction() and the
     * options map.
     */
    public interface OnActionControllerListener {
        void onActionControllerCanceled(ActionController actionController);
        void onActionControllerCanceledFromGallery(ActionController actionController);
        void onActionControllerConfirmed(ActionController actionController,
                                         ActionInfo actionInfo,
                                         HashMap<String, Object> actionOptions);
    }

    //  -------------------------------------------------------------------------------------------
    //  Interfaces
    //  -------------------------------------------------------------------------------------------

    public interface Adapter {
        /**
         * All three methods are read once, in the constructor; the preview image is retained there
         * and released again in destroy.
         */
        Image getPreviewImage();
        String getOriginalTargetPath();
        AGSize getOriginalTargetSize();
    }

    //  -------------------------------------------------------------------------------------------
    //  Images
    //  -------------------------------------------------------------------------------------------

    public Bitmap viewingBeforeBitmap = null;
    /**
     * Both viewing bitmaps are set only between onBeforeShowBitmap and onBeforeHideBitmap. The
     * current bitmap is kept so it can be restored; the before bitmap, obtained from
     * getBitmapLimited, is recycled on hide, and both fields are cleared then.
     */
    public Bitmap viewingCurrentBitmap = null;

    /**
     * beforeImage holds the retained preview from the adapter. processedImage stays null until
     * actionDidOK or a subclass fills it. destroy releases both when they are non-null.
     */
    public Image beforeImage = null;
    public Image processedImage = null;

    /**
     * beforeSmallImage is the preview scaled down to getSmallBitmapMaximumSize.
     * processedSmallImage starts as a separately retained reference to that same image, which is
     * why destroy releases it through both fields.
     */
    public Image beforeSmallImage = null;
    public Image processedSmallImage = null;

    /**
     * Full-size processed result of the original file. actionDidOK builds it only while it is
     * null, so a second confirm reuses the first result instead of decoding the file again.
     */
    public Image processedOriginalImage = null;

    //  -------------------------------------------------------------------------------------------
    //  Target
    //  -------------------------------------------------------------------------------------------

    protected String originalTargetPath;
    /**
     * Starts as the adapter's size for the original file and is replaced by the processed
     * original's size on the original-file confirm paths.
     */
    public AGSize originalTargetSize;
    /**
     * Size of the preview image; the original-file confirm paths resize the processed original
     * down to it to produce processedImage.
     */
    protected AGSize bitmapSize;

    //  -------------------------------------------------------------------------------------------
    //  Variables
    //  -------------------------------------------------------------------------------------------

    protected String information;
    /**
     * Filled in init from the subclass's static getActionName, used by getAction to tag the
     * result, and cleared in destroy.
     */
    protected String name;

    /**
     * Executor for this action's work, created by getThreadPoolExecutor. The cancel and confirm
     * front steps call shutdownNow on it and replace it with a fresh executor. The cancel paths
     * poll its task counts before reporting, and destroy shuts it down.
     */
    protected ThreadPoolExecutor actionQueue;
    protected boolean useTimer = true;
    /**
     * When true and hasAction reports a change, cancelling asks for confirmation in a dialog
     * before discarding.
     */
    protected boolean useCancelAlert;

    protected boolean useAdditionalFunction;

    /**
     * init sets this to true; when a subclass clears it, setHideAnimators leaves the image layout
     * where it is and adds no holder.
     */
    protected boolean useSetHideImageViewRect;

    /**
     * Guards destroy so its removals and releases run only once even if it is called again.
     */
    protected boolean destroyed = false;
    protected int actionQueueCount;
    /**
     * True while the before image is on screen; actionDidCheckOK and actionDidCheckCancel return
     * immediately while it is set.
     */
    protected boolean isBefore;

    //  -------------------------------------------------------------------------------------------
    //  Controlling
    //  -------------------------------------------------------------------------------------------

    @Override
    public boolean useInAppBanner() {
        // A subclass returning true makes the OK button open the subscription layout through
        // presentInAppSubscriptionLayout instead of confirming.
        return false;
    }

    @Override
    public boolean useInApp() {
        // Derived from getInAppKey, which returns null here, so the base controller reports false.
        return (getInAppKey() != null);
    }

    public String getInAppKey() {
        return null;
    }

    public String getInAppAccessPointKey() {
        return null;
    }

    public int getInAppBannerType() {
        return 0;
    }

    /**
     * Completion stored by showTutorial. It runs once and is then cleared, either at once when no
     * tutorial is shown or later in onTutorialFinalize.
     */
    protected Runnable tutorialCompletionRunnable;

    /**
     * Key for the GuideManager flag that records a tutorial as seen; once onTutorialClose has set
     * it, showTutorial skips the tutorial.
     */
    public String getTutorialName() {
        return null;
    }

    public String getTutorialCloseButtonIdName() {
        return null;
    }

    public String getTutorialResourceName() {
        return null;
    }

    /**
     * Opaque near-black, with each colour channel at 0x12.
     */
    public int getStageViewBackgroundColor() {
        return Color.argb(255, 0x12, 0x12, 0x12);
    }

    /**
     * NORMAL by default, so init runs its processing hooks and completion before returning.
     */
    public InitializeProcessingType getInitializeProcessingType() {
        return InitializeProcessingType.NORMAL;
    }

    /**
     * NORMAL by default, so confirming processes the preview image rather than the original file.
     */
    public ActionProcessingType getActionProcessingType() {
        return ActionProcessingType.NORMAL;
    }

    /**
     * Same test as ActionProcessingType.isOriginal, as an overridable instance method.
     */
    public boolean actionProcessingTypeIsOriginal(ActionProcessingType type) {
        return type != ActionProcessingType.NORMAL;
    }

    //  -------------------------------------------------------------------------------------------
    //  Control Bar
    //  -------------------------------------------------------------------------------------------

    protected TopMenuBar topBar;
    /**
     * The bottom bar carries the OK and cancel buttons wired in init. The top bar takes its
     * padding from the in-app banner height and supplies its own show and hide holders.
     */
    protected BottomMenuBar bottomBar;

    /**
     * Overlay and sub-overlay bars get a black background at 0x99 alpha in init and are made
     * invisible while the before image is shown.
     */
    protected RelativeLayout overlayBar;
    protected RelativeLayout subOverlayBar;

    protected RelativeLayout functionBar;
    /**
     * functionBarView sits centred inside functionBar, with the width from getFunctionBarViewWidth
     * and the full bar height.
     */
    protected RelativeLayout functionBarView;

    /**
     * Control and sub-control bars get glass bitmap backgrounds and, when enabled, a line view
     * along their bottom edge.
     */
    protected RelativeLayout controlBar;
    protected RelativeLayout subControlBar;

    // Topmost y position reached by the bars stacked above the bottom bar
    private int totalBarTop;

    // SubView
    protected RelativeLayout seekBarLayout;

    //  -------------------------------------------------------------------------------------------
    //  View Controlling
    //  -------------------------------------------------------------------------------------------

    // Show
    public void willShow() {
        // Begins the global event block that didShow ends, so touches cannot act while the screen
        // animates in. When the resize animation is used for showing, the image layout is hidden
        // because animateView stands in for it.
        GlobalInteraction.beginIgnoringAllEvents();
        if (ResizeAnimationMode.useShow(getResizeAnimationMode())) imageLayout.setVisibility(View.INVISIBLE);
        imageLayout.setTotalTouchEnabled(false);
    }
    /**
     * Reverses willShow: restores the image layout's visibility, removes the temporary animateView
     * that setShowAnimators added to the stage, and ends the event block.
     */
    public void didShow() {
        if (ResizeAnimationMode.useShow(getResizeAnimationMode())) imageLayout.setVisibility(View.VISIBLE);
        if (animateView != null) {
            if (animateView.getParent() != null) {
                ((ViewGroup) animateView.getParent()).removeView(animateView);
            }
            animateView = null;
        }
        GlobalInteraction.endIgnoringAllEvents();
    }

    public RectF getContentRectForHide() {
        return imageLayout.getContentParentRect();
    }

    // Hide
    public void willHide() {
        // Hides the image layout so only animateView is visible during the hide animation; unlike
        // willShow, this does not block events.
        if (ResizeAnimationMode.useHide(getResizeAnimationMode())) imageLayout.setVisibility(View.INVISIBLE);
    }
    public void didHide() {
        if (ResizeAnimationMode.useHide(getResizeAnimationMode())) imageLayout.setVisibility(View.VISIBLE);
        if (animateView != null) {
            if (animateView.getParent() != null) {
                ((ViewGroup) animateView.getParent()).removeView(animateView);
            }
            animateView = null;
        }
    }

    // SubView
    public ArrayList<GlobalAnimator.ViewValuesHolder> getShowSubviewValueHoldersAndRefreshInAppBanner() {
        // In fade mode this adds an alpha-to-1 holder for each bar whose shown flag is set.
        // Otherwise each bar gets a translation holder from the content height, below the screen,
        // to the top of the rect its getter computes, with true passed when the bar is not shown.
        // A bar whose target top equals the content height gets no holder. The banner refresh,
        // top-bar padding and top-button holders follow in both modes.
        ArrayList<GlobalAnimator.ViewValuesHolder> valueHolders = new ArrayList<GlobalAnimator.ViewValuesHolder>();

        if (menuAnimationType() == MenuAnimationType.MenuAnimationTypeFade) {
            if (shownBottomBar) valueHolders.add(GlobalAnimator.getVVH(bottomBar, GlobalAnimator.getAlphaHolder(1)));
            if (shownFunctionBar) valueHolders.add(GlobalAnimator.getVVH(functionBar, GlobalAnimator.getAlphaHolder(1)));
            if (shownControlBar) valueHolders.add(GlobalAnimator.getVVH(controlBar, GlobalAnimator.getAlphaHolder(1)));
            if (shownSubControlBar) valueHolders.add(GlobalAnimator.getVVH(subControlBar, GlobalAnimator.getAlphaHolder(1)));

            if (shownOverlayBar) valueHolders.add(GlobalAnimator.getVVH(overlayBar, GlobalAnimator.getAlphaHolder(1)));
            if (shownSubOverlayBar) valueHolders.add(GlobalAnimator.getVVH(subOverlayBar, GlobalAnimator.getAlphaHolder(1)));

        } else {
            RectF rectF = new RectF(getBottomBarRect(!shownBottomBar));
            // Example: with a content height of 2000 and a bottom-bar rect whose top is 1840, the
            // bottom bar slides from 2000 up to 1840.
            if (GlobalFeature.getContentSize().height != rectF.top) valueHolders.add(GlobalAnimator.getVVH(bottomBar, GlobalAnimator.getTranslationYHolder(GlobalFeature.getContentSize().height, rectF.top)));

            rectF = new RectF(getFunctionBarRect(!shownFunctionBar));
            if (GlobalFeature.getContentSize().height != rectF.top) valueHolders.add(GlobalAnimator.getVVH(functionBar, GlobalAnimator.getTranslationYHolder(GlobalFeature.getContentSize().height, rectF.top)));

            rectF = new RectF(getControlBarRect(!shownControlBar));
            if (GlobalFeature.getContentSize().height != rectF.top) valueHolders.add(GlobalAnimator.getVVH(controlBar, GlobalAnimator.getTranslationYHolder(GlobalFeature.getContentSize().height, rectF.top)));

            rectF = new RectF(getSubControlBarRect(!shownSubControlBar));
            if (GlobalFeature.getContentSize().height != rectF.top) valueHolders.add(GlobalAnimator.getVVH(subControlBar, GlobalAnimator.getTranslationYHolder(GlobalFeature.getContentSize().height, rectF.top)));

            // The overlay and sub-overlay rects also take the bottom-bar, overlay and banner
            // states as arguments, so their targets move with those bars.
            rectF = new RectF(getOverlayBarRect(!shownOverlayBar, !shownBottomBar, !shownInAppBanner));
            if (GlobalFeature.getContentSize().height != rectF.top) valueHolders.add(GlobalAnimator.getVVH(overlayBar, GlobalAnimator.getTranslationYHolder(GlobalFeature.getContentSize().height, rectF.top)));

            rectF = new RectF(getSubOverlayBarRect(!shownSubOverlayBar, !shownBottomBar, !shownOverlayBar, !shownInAppBanner));
            if (GlobalFeature.getContentSize().height != rectF.top) valueHolders.add(GlobalAnimator.getVVH(subOverlayBar, GlobalAnimator.getTranslationYHolder(GlobalFeature.getContentSize().height, rectF.top)));
        }

        // Passes true when the banner is not currently shown; the base refreshInAppBanner does
        // nothing, so this matters only to subclasses.
        refreshInAppBanner(!shownInAppBanner, false, null);
        topBar.setPaddingTop(getInAppBannerTopHeight());
        // Top buttons follow shownTopViews, which init sets to true and the hide path clears.
        if (shownTopViews) {
            valueHolders.addAll(topBar.getShowButtonsVVH());
        } else {
            valueHolders.addAll(topBar.getHideButtonsVVH());
        }

        return valueHolders;
    }

    public ArrayList<GlobalAnimator.ViewValuesHolder> getHideSubviewValueHoldersAndRefreshInAppBanner() {
        // Unlike the show side, every bar receives a holder whatever its flag: alpha 0 in fade
        // mode, otherwise a translation to the content height. The top bar's padding animation is
        // appended to the same list and any notices are hidden. Every shown flag is then cleared,
        // so a show computed afterwards sees all bars as hidden.
        ArrayList<GlobalAnimator.ViewValuesHolder> valueHolders = new ArrayList<GlobalAnimator.ViewValuesHolder>();

        if (menuAnimationType() == MenuAnimationType.MenuAnimationTypeFade) {

            valueHolders.add(GlobalAnimator.getVVH(bottomBar, GlobalAnimator.getAlphaHolder(0)));
            valueHolders.add(GlobalAnimator.getVVH(functionBar, GlobalAnimator.getAlphaHolder(0)));
            valueHolders.add(GlobalAnimator.getVVH(controlBar, GlobalAnimator.getAlphaHolder(0)));
            valueHolders.add(GlobalAnimator.getVVH(subControlBar, GlobalAnimator.getAlphaHolder(0)));

            valueHolders.add(GlobalAnimator.getVVH(overlayBar, GlobalAnimator.getAlphaHolder(0)));
            valueHolders.add(GlobalAnimator.getVVH(subOverlayBar, GlobalAnimator.getAlphaHolder(0)));

        } else {
            valueHolders.add(GlobalAnimator.getVVH(bottomBar, GlobalAnimator.getTranslationYHolder(GlobalFeature.getContentSize().height)));
            valueHolders.add(GlobalAnimator.getVVH(functionBar, GlobalAnimator.getTranslationYHolder(GlobalFeature.getContentSize().height)));
            valueHolders.add(GlobalAnimator.getVVH(controlBar, GlobalAnimator.getTranslationYHolder(GlobalFeature.getContentSize().height)));
            valueHolders.add(GlobalAnimator.getVVH(subControlBar, GlobalAnimator.getTranslationYHolder(GlobalFeature.getContentSize().height)));

            valueHolders.add(GlobalAnimator.getVVH(overlayBar, GlobalAnimator.getTranslationYHolder(GlobalFeature.getContentSize().height)));
            valueHolders.add(GlobalAnimator.getVVH(subOverlayBar, GlobalAnimator.getTranslationYHolder(GlobalFeature.getContentSize().height)));
        }

        refreshInAppBanner(true, false, null);
        topBar.setPaddingTop(0, valueHolders);
        valueHolders.addAll(topBar.getHideButtonsVVH());
        // centerButton is optional, hence the null check; when present it is faded to alpha 0
        // alongside the other top buttons.
        if (topBar.centerButton != null) valueHolders.add(GlobalAnimator.getVVH(topBar.centerButton, GlobalAnimator.getPropertyHolder(GlobalAnimator.Property.ALPHA, 0.0f)));

        Notice.hideAllNotice();

        shownBottomBar = false;
        shownFunctionBar = false;
        shownControlBar = false;
        shownSubControlBar = false;

        shownOverlayBar = false;
        shownSubOverlayBar = false;
        shownTopViews = false;
        shownHistogramView = false;
        shownInAppBanner = false;

        return valueHolders;
    }

    public void setShowAnimators(List<GlobalAnimator.ViewValuesHolder> valueHolders, List<Animator> subAnimators) {
        Rect frame = getImageLayoutRect();

        RectF targetRect = imageLayout.getContentParentRect();
        RectF animRect = imageLayout.getFitParentRect(frame);

        if (ResizeAnimationMode.useShow(getResizeAnimationMode())) {
            BitmapDrawable bitmapDrawable = imageLayout.getBitmapDrawable();

            ViewGroup.LayoutParams animationParam = new ViewGroup.LayoutParams(
                    Math.round(targetRect.width()), Math.round(targetRect.height()));

            animateView = new ImageView(context);
            animateView.setLayoutParams(animationParam);
            animateView.setScaleType(ImageView.ScaleType.FIT_XY);
            animateView.setX(targetRect.left);
            animateView.setY(targetRect.top);
            animateView.setImageDrawable(bitmapDrawable);

            // Inserted directly after the image layout in the stage's child order, so it draws
            // over the image layout but below the views that follow it.
            stageLayout.addView(animateView, stageLayout.indexOfChild(imageLayout) + 1);

            valueHolders.add(getRectToRectImageViewViewsHolder(targetRect, animRect, animateView, animateView.getDrawable()));

            imageLayout.setScale(imageLayout.getMinimumScale());
            ViewGroup.LayoutParams param = imageLayout.getLayoutParams();
            param.width = frame.width();
            param.height = frame.height();
            // ConstraintLayout children are positioned with topMargin; any other parent type gets
            // setY instead.
            if (param instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) param).topMargin = frame.top;
            } else {
                imageLayout.setY(frame.top);
            }

        } else {
            imageLayout.setScale(imageLayout.getMinimumScale());
            ViewGroup.LayoutParams param = imageLayout.getLayoutParams();
            param.width = frame.width();
            param.height = frame.height();
            if (param instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) param).topMargin = frame.top;
            } else {
                imageLayout.setY(frame.top);
            }

        }
    }

    /**
     * Appends the bar, banner and top-bar holders; the image holders come from setShowAnimators.
     */
    public void setShowSubAnimators(List<GlobalAnimator.ViewValuesHolder> valueHolders) {
        valueHolders.addAll(getShowSubviewValueHoldersAndRefreshInAppBanner());
    }

    public void setHideAnimators(List<GlobalAnimator.ViewValuesHolder> valueHolders, List<Animator> subAnimators) {
        RectF targetRect = getContentRectForHide();
        RectF animRect = imageLayout.getFitParentRect(imageLayoutInitialRect);

        if (useSetHideImageViewRect) {
            if (ResizeAnimationMode.useHide(getResizeAnimationMode())) {

                // The image layout is first restored to its initial size and position, so that
                // when didHide makes it visible again it sits where it started.
                ViewGroup.LayoutParams param = imageLayout.getLayoutParams();
                param.width = imageLayoutInitialRect.width();
                param.height = imageLayoutInitialRect.height();
                if (param instanceof ConstraintLayout.LayoutParams) {
                    ((ConstraintLayout.LayoutParams) param).topMargin = imageLayoutInitialRect.top;
                } else {
                    // Non-constraint parents are positioned by both X and Y on this path.
                    imageLayout.setX(imageLayoutInitialRect.left);
                    imageLayout.setY(imageLayoutInitialRect.top);
                }
                imageLayout.setLayoutParams(param);

                ViewGroup.LayoutParams animationParam = new ViewGroup.LayoutParams(
                        Math.round(targetRect.width()), Math.round(targetRect.height()));

                animateView = new ImageView(context);
                animateView.setLayoutParams(animationParam);
                animateView.setScaleType(ImageView.ScaleType.FIT_XY);
                animateView.setX(targetRect.left);
                animateView.setY(targetRect.top);
                animateView.setImageDrawable(imageLayout.getBitmapDrawable());

                stageLayout.addView(animateView, stageLayout.indexOfChild(imageLayout) + 1);

                valueHolders.add(getRectToRectImageViewViewsHolder(targetRect, animRect, animateView, animateView.getDrawable()));
            } else {
                ViewGroup.LayoutParams param = imageLayout.getLayoutParams();
                param.width = imageLayoutInitialRect.width();
                param.height = imageLayoutInitialRect.height();
                if (param instanceof ConstraintLayout.LayoutParams) {
                    ((ConstraintLayout.LayoutParams) param).topMargin = imageLayoutInitialRect.top;
                } else {
                    imageLayout.setY(imageLayoutInitialRect.top);
                }
            }
        }
    }

    /**
     * Appends the bar and top-bar holders from getHideSubviewValueHoldersAndRefreshInAppBanner,
     * which also clears every shown flag.
     */
    public void setHideSubAnimators(List<GlobalAnimator.ViewValuesHolder> valueHolders) {
        valueHolders.addAll(getHideSubviewValueHoldersAndRefreshInAppBanner());
    }

    public void refreshSubviews() {
        // Places every bar directly at its target rect for the current shown flags, with no
        // animation. It then resets the translation and scale an animation may have left on the
        // image layout and resizes it to getImageLayoutRect. Finally it re-measures the stage and
        // shifts imageLayoutInitialRect so its offsets from the stage are kept.
        Rect bottomRect = getBottomBarRect(!shownBottomBar);
        bottomBar.setX(bottomRect.left);
        bottomBar.setY(bottomRect.top);

        Rect functionRect = getFunctionBarRect(!shownFunctionBar);
        functionBar.setX(functionRect.left);
        functionBar.setY(functionRect.top);

        Rect controlRect = getControlBarRect(!shownControlBar);
        controlBar.setX(controlRect.left);
        controlBar.setY(controlRect.top);

        Rect subControlRect = getSubControlBarRect(!shownSubControlBar);
        subControlBar.setX(subControlRect.left);
        subControlBar.setY(subControlRect.top);

        Rect overlayRect = getOverlayBarRect(!shownOverlayBar, !shownBottomBar, !shownInAppBanner);
        overlayBar.setX(overlayRect.left);
        overlayBar.setY(overlayRect.top);

        Rect subOverlayRect = getSubOverlayBarRect(!shownSubOverlayBar, !shownBottomBar, !shownOverlayBar, !shownInAppBanner);
        subOverlayBar.setX(subOverlayRect.left);
        subOverlayBar.setY(subOverlayRect.top);

        topBar.setPaddingTop(getInAppBannerTopHeight());

        Rect frame = getImageLayoutRect();
        ViewGroup.LayoutParams param = imageLayout.getLayoutParams();
        param.width = frame.width();
        param.height = frame.height();
        // Clears the X, Y and scale that a show or hide animation may have left, before the new
        // size and top are applied.
        imageLayout.setX(0);
        imageLayout.setY(0);
        imageLayout.setScaleX(1);
        imageLayout.setScaleY(1);
        if (param instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) param).topMargin = frame.top;
        } else {
            imageLayout.setY(frame.top);
        }
        imageLayout.setLayoutParams(param);
        imageLayout.requestLayouts();

        // Keep the image layout's offsets from the stage layout after re-measuring the stage layout
        int leftOffset = imageLayoutInitialRect.left - stageLayoutInitialRect.left;
        int topOffset = imageLayoutInitialRect.top - stageLayoutInitialRect.top;
        int rightOffset = imageLayoutInitialRect.right - stageLayoutInitialRect.right;
        int bottomOffset = imageLayoutInitialRect.bottom - stageLayoutInitialRect.bottom;

        stageLayoutInitialRect = PositionUtil.getRawRectOnParent(stageLayout, editLayout);
        // Example: an image initial rect of (0, 100, 1080, 1800) and a stage initial rect of (0,
        // 0, 1080, 1900) give offsets 0, 100, 0 and -100. If the stage now measures (0, 50, 1080,
        // 1950), the image rect becomes (0, 150, 1080, 1850).
        imageLayoutInitialRect = new Rect(stageLayoutInitialRect.left + leftOffset,
                stageLayoutInitialRect.top + topOffset,
                stageLayoutInitialRect.right + rightOffset,
                stageLayoutInitialRect.bottom + bottomOffset);
    }

    //  -------------------------------------------------------------------------------------------
    //  Sub View
    //  -------------------------------------------------------------------------------------------

    protected ImageView animateView;

    /**
     * Measured in init relative to editLayout, before any bar is added; the hide path restores the
     * image layout to imageLayoutInitialRect.
     */
    protected Rect imageLayoutInitialRect;
    protected Rect stageLayoutInitialRect;

    /**
     * Created in init, so getSeekBarAtIndex, addSeekBar and refreshSubSeekBars may only run after
     * init.
     */
    protected ArrayList<SeekBar> seekBars;

    /**
     * Throws IndexOutOfBoundsException for an index outside the seek bars added so far.
     */
    public SeekBar getSeekBarAtIndex(int index) {
        return seekBars.get(index);
    }

    /**
     * The seek bar becomes visible only if useSeekBar let init attach seekBarLayout to a bar.
     */
    public void addSeekBar(SeekBar seekBar) {
        seekBarLayout.addView(seekBar);
        seekBars.add(seekBar);
    }

    /**
     * Lays out each added seek bar at its slot, where slot i out of getSeekBarCount() comes from
     * getSeekBarRectWithSeekBarPosition. Each seek bar must already carry
     * RelativeLayout.LayoutParams, or the cast throws.
     */
    public void refreshSubSeekBars() {
        int index = 0;
        for (SeekBar seekBar : seekBars) {
            Rect seekBarRect = getSeekBarRectWithSeekBarPosition(index, getSeekBarCount());
            RelativeLayout.LayoutParams seekBarParams = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
            seekBarParams.width = seekBarRect.width();
            seekBarParams.height = seekBarRect.height();
            // Position inside seekBarLayout is set through the left and top margins.
            seekBarParams.setMargins(seekBarRect.left, seekBarRect.top, 0, 0);
            seekBar.setLayoutParams(seekBarParams);
            index++;
        }
    }

    //  ---

    protected EditLayout editLayout;
    /**
     * All bars, the waiting overlay and any gesture view are added to this stage layout, which is
     * taken from editLayout.
     */
    protected ConstraintLayout stageLayout;
    protected ImageZoomLayout imageLayout;

    //  -------------------------------------------------------------------------------------------
    //  Tutorial
    //  -------------------------------------------------------------------------------------------

    protected TutorialLayout tutorialLayout;

    //  -------------------------------------------------------------------------------------------
    //  Constructor
    //  -------------------------------------------------------------------------------------------

    protected Context context;
    /**
     * The constructor calls the adapter at once, and the result paths call the listener, so
     * neither may be null.
     */
    protected OnActionControllerListener listener;
    protected Adapter adapter;

    /**
     * Builds only the image state and the executor; no views exist until init. Order matters: the
     * preview must be retained before its size drives the reduced copy, and processedSmallImage is
     * a retained reference to that copy rather than a new image.
     */
    public ActionController(Context context, OnActionControllerListener listener, Adapter adapter) {

        this.context = context;
        this.listener = listener;
        this.adapter = adapter;

        beforeImage = this.adapter.getPreviewImage().retain();
        // Bounded by getSmallBitmapMaximumSize, which depends on the screen density.
        AGSize targetSize = ImageUtil.getSizeForResizeWithMaximum(beforeImage.getSize(), getSmallBitmapMaximumSize());

        beforeSmallImage = ImageEngine.createResizeOptimized(beforeImage, targetSize.width, targetSize.height);

        processedSmallImage = beforeSmallImage.retain();

        originalTargetPath = this.adapter.getOriginalTargetPath();
        bitmapSize = beforeImage.getSize();

        originalTargetSize = this.adapter.getOriginalTargetSize();
        actionQueue = getThreadPoolExecutor();
    }

    /**
     * One core thread, at most two, an extra idle thread kept for one minute, and a bounded queue
     * of 100. With ThreadPoolExecutor the second thread starts only once the queue is full, and
     * further submissions are rejected with RejectedExecutionException under the default policy.
     */
    protected ThreadPoolExecutor getThreadPoolExecutor() {
        ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(100);
        return new ThreadPoolExecutor(1, 2, 1, TimeUnit.MINUTES, workQueue);
    }

    //  -------------------------------------------------------------------------------------------
    //  Setting
    //  -------------------------------------------------------------------------------------------

    public boolean useLongPressGesture() {
        // When true, init adds an empty ImageView filling the stage as gestureView.
        return false;
    }

    protected ImageView gestureView;

    private void imageViewTouchDown() {

    }

    private void imageViewTouchUp() {

    }

    private void viewLongPressed() {

    }

    public void init(EditLayout editLayout, ImageZoomLayout imageLayout, Runnable completion) {
        // Builds every bar at its hidden rect and attaches only the enabled ones, in a fixed
        // order. It also records the initial image and stage rects, sets the shown flags and reads
        // the action name. It then runs the initialization hooks and the waited processing, and
        // finally creates the interstitial ad when allowed. completion runs before init returns on
        // the immediate path, and later on the waiting path.
        this.editLayout = editLayout;
        this.stageLayout = editLayout.stageLayout;
        // frameView is inherited; getGlassFrameView returns it.
        this.frameView = editLayout.stageLayout;
        this.imageLayout = imageLayout;

        if (useLongPressGesture()) {
            ConstraintLayout.LayoutParams gestureViewParam = ConstraintLayoutHelper.getParentFitParams();

            gestureView = new ImageView(context);
            gestureView.setLayoutParams(gestureViewParam);

            stageLayout.addView(gestureView);
        }

        // Measured before any bar is added, relative to editLayout; refreshSubviews and
        // setHideAnimators rely on these two rects.
        imageLayoutInitialRect = PositionUtil.getRawRectOnParent(imageLayout, editLayout);
        stageLayoutInitialRect = PositionUtil.getRawRectOnParent(stageLayout, editLayout);
        // View

        topBar = new TopMenuBar(context);

        // Bottom Bar

        Rect bottomRect = getBottomBarRect(true);

        // Each bar is created at the rect its getter returns for true, the same value the show
        // path uses for a bar that is not shown, so every bar starts in its hidden position.
        ViewGroup.LayoutParams bottomBarLayoutParams = new ViewGroup.LayoutParams(bottomRect.width(), bottomRect.height());

        // The first listener is OK and the second is cancel; both route through the check methods,
        // which ignore clicks while the before image is shown.
        bottomBar = new BottomMenuBar(context, bottomRect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDidCheckOK();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDidCheckCancel();
            }
        });
        bottomBar.setLayoutParams(bottomBarLayoutParams);
        bottomBar.setX(bottomRect.left);
        bottomBar.setY(bottomRect.top);

        // Returning true consumes every touch on the bar, so gestures on it never reach the image
        // layout underneath; the other bars, the seek-bar layout and the waiting overlay do the
        // same.
        bottomBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Rect functionRect = getFunctionBarRect(true);
        ViewGroup.LayoutParams functionBarLayoutParams = new ViewGroup.LayoutParams(functionRect.width(), functionRect.height());

        functionBar = new RelativeLayout(context);
        functionBar.setLayoutParams(functionBarLayoutParams);
        functionBar.setX(functionRect.left);
        functionBar.setY(functionRect.top);

        functionBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        RelativeLayout.LayoutParams functionBarViewLayoutParams = new RelativeLayout.LayoutParams(getFunctionBarViewWidth(), functionRect.height());
        functionBarViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        functionBarView = new RelativeLayout(context);
        functionBarView.setLayoutParams(functionBarViewLayoutParams);
        functionBar.addView(functionBarView);

        Rect subOverlayRect = getSubOverlayBarRect(true, true, true, true);
        ViewGroup.LayoutParams subOverlayBarLayoutParams = new ViewGroup.LayoutParams(subOverlayRect.width(), subOverlayRect.height());

        subOverlayBar = new RelativeLayout(context);
        subOverlayBar.setLayoutParams(subOverlayBarLayoutParams);
        subOverlayBar.setX(subOverlayRect.left);
        subOverlayBar.setY(subOverlayRect.top);
        // 0x99 alpha is 153 of 255, about sixty percent opaque black.
        subOverlayBar.setBackgroundColor(Color.argb(0x99, 0x00, 0x00, 0x00));

        subOverlayBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Rect overlayRect = getOverlayBarRect(true, true, true);
        ViewGroup.LayoutParams overlayBarLayoutParams = new ViewGroup.LayoutParams(overlayRect.width(), overlayRect.height());
        overlayBar = new RelativeLayout(context);
        overlayBar.setLayoutParams(overlayBarLayoutParams);
        overlayBar.setX(overlayRect.left);
        overlayBar.setY(overlayRect.top);
        overlayBar.setBackgroundColor(Color.argb(0x99, 0x00, 0x00, 0x00));

        overlayBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Rect subControlRect = getSubControlBarRect(true);
        ViewGroup.LayoutParams subControlBarLayoutParams = new ViewGroup.LayoutParams(subControlRect.width(), subControlRect.height());
        subControlBar = new RelativeLayout(context);
        subControlBar.setLayoutParams(subControlBarLayoutParams);
        subControlBar.setX(subControlRect.left);
        subControlBar.setY(subControlRect.top);

        subControlBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Rect controlRect = getControlBarRect(true);
        ViewGroup.LayoutParams controlBarLayoutParams = new ViewGroup.LayoutParams(controlRect.width(), controlRect.height());
        controlBar = new RelativeLayout(context);
        controlBar.setLayoutParams(controlBarLayoutParams);
        controlBar.setX(controlRect.left);
        controlBar.setY(controlRect.top);

        controlBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Rect seekBarLayoutRect = getSeekBarLayoutRect();
        RelativeLayout.LayoutParams seekBarLayoutParams = new RelativeLayout.LayoutParams(seekBarLayoutRect.width(), seekBarLayoutRect.height());
        seekBarLayoutParams.setMargins(seekBarLayoutRect.left, seekBarLayoutRect.top, 0, 0);
        seekBarLayout = new RelativeLayout(context);
        seekBarLayout.setLayoutParams(seekBarLayoutParams);

        seekBarLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        seekBars = new ArrayList<>();

        AGSize contentSize = GlobalFeature.getContentSize();
        totalBarTop = (contentSize.height - getBottomBarHeight());

        // Only enabled bars are attached, in this order, so later ones draw above earlier ones,
        // and the bottom bar, added last, is on top. Disabled bars still exist and still receive
        // position and alpha calls, so no null checks are needed.
        if (useSubOverlayBar()) {
            stageLayout.addView(subOverlayBar);
            if (totalBarTop > contentSize.height - getBottomBarHeight() - getSubOverlayBarHeight()) totalBarTop = contentSize.height - getBottomBarHeight() - getSubOverlayBarHeight();
        }

        if (useOverlayBar()) {
            stageLayout.addView(overlayBar);
            if (totalBarTop > contentSize.height - getBottomBarHeight() - getOverlayBarHeight()) totalBarTop = contentSize.height - getBottomBarHeight() - getOverlayBarHeight();
        }

        if (useSubControlBar()) {
            stageLayout.addView(subControlBar);
            subControlBar.setBackground(new BitmapDrawable(context.getResources(), getSubControlBarGlassBitmap()));

            if (useSubControlBarLineView()) {
                // The line sits along the bar's bottom edge: for a bar 120 high with a 2-high
                // line, barLineY is 118 and the line spans 118 to 120.
                int barLineY = subControlRect.height() - getBarLineHeight();
                Rect barLineRect = new Rect(0, barLineY, subControlRect.width(), barLineY + getBarLineHeight());
                View barLineView = getBarLineViewWithRect(context, barLineRect);
                subControlBar.addView(barLineView);
                barLineView.setX(0);
                barLineView.setY(barLineY);

                if (totalBarTop > contentSize.height - getBottomBarHeight() - getSubControlBarHeight() - getBarLineHeight()) totalBarTop = contentSize.height - getBottomBarHeight() - getSubControlBarHeight() - getBarLineHeight();
            } else {
                if (totalBarTop > contentSize.height - getBottomBarHeight() - getSubControlBarHeight()) totalBarTop = contentSize.height - getBottomBarHeight() - getSubControlBarHeight();
            }
        }

        if (useControlBar()) {
            stageLayout.addView(controlBar);
            controlBar.setBackground(new BitmapDrawable(context.getResources(), getControlBarGlassBitmap()));

            if (useControlBarLineView()) {
                int barLineY = controlRect.height() - getBarLineHeight();
                Rect barLineRect = new Rect(0, barLineY, controlRect.width(), barLineY + getBarLineHeight());
                View barLineView = getBarLineViewWithRect(context, barLineRect);
                controlBar.addView(barLineView);
                barLineView.setX(0);
                barLineView.setY(barLineY);

                if (totalBarTop > contentSize.height - getBottomBarHeight() - getControlBarHeight() - getBarLineHeight()) totalBarTop = contentSize.height - getBottomBarHeight() - getControlBarHeight() - getBarLineHeight();
            } else {
                if (totalBarTop > contentSize.height - getBottomBarHeight() - getControlBarHeight()) totalBarTop = contentSize.height - getBottomBarHeight() - getControlBarHeight();
            }
        }

        if (useFunctionBar()) {
            stageLayout.addView(functionBar);
            functionBar.setBackground(new BitmapDrawable(context.getResources(), getFunctionBarGlassBitmap()));
            if (totalBarTop > contentSize.height - getBottomBarHeight() - getFunctionBarHeight()) totalBarTop = contentSize.height - getBottomBarHeight() - getFunctionBarHeight();
        }

        if (useSeekBar()) {
            // getBarForPosition returns null for a position type it does not map, so the seek-bar
            // position must name one of the six bars.
            getBarForPosition(getSeekBarPositionType()).addView(seekBarLayout);
        }

        if (useBottomBarToggle()) {
            // The toggle variant gets a 16-unit thumb and a 1-unit border at 0xA6 alpha on all
            // three centre background views.
            bottomBar.setThumbImage(GlobalResource.getBitmapFromDrawable("fx_category_off"), new AGSize(GlobalResource.getPxInt(16), GlobalResource.getPxInt(16)));
            bottomBar.centerHighLightedBackgroundView.setBorderColor(Color.argb(0xA6, 0xE6, 0xE6, 0xE6));
            bottomBar.centerHighLightedBackgroundView.setBorderWidth(GlobalResource.getPxInt(1));

            bottomBar.centerNormalBackgroundView.setBorderColor(Color.argb(0xA6, 0xE6, 0xE6, 0xE6));
            bottomBar.centerNormalBackgroundView.setBorderWidth(GlobalResource.getPxInt(1));

            bottomBar.centerAnimateBackgroundView.setBorderColor(Color.argb(0xA6, 0xE6, 0xE6, 0xE6));
            bottomBar.centerAnimateBackgroundView.setBorderWidth(GlobalResource.getPxInt(1));
        }

        // Called after the upper bars are attached but before the bottom bar is added and the
        // shown flags are set.
        initInAppBanner();

        shownHistogramView = false;

        stageLayout.addView(bottomBar);
        topBar.setTargetView(stageLayout);
        // In fade mode every bar starts fully transparent and the show holders fade the shown ones
        // to alpha 1; in slide mode alpha is left alone and the bars start at their hidden rects.
        if (menuAnimationType() == MenuAnimationType.MenuAnimationTypeFade) {

            bottomBar.setAlpha(0);
            functionBar.setAlpha(0);
            controlBar.setAlpha(0);
            subControlBar.setAlpha(0);
            overlayBar.setAlpha(0);
            subOverlayBar.setAlpha(0);
        }

        // Sub-control and sub-overlay are not marked shown here, so unless a subclass sets their
        // flags, the show path places them at their hidden-state rects.
        shownBottomBar = true;
        shownFunctionBar = true;
        shownControlBar = true;

        shownOverlayBar = true;
        shownTopViews = true;

        // With the banner marked hidden, the show path passes true to refreshInAppBanner.
        shownInAppBanner = false;

        // The action name comes from the static getActionName() of the concrete subclass
        String methodName = "getActionName";
        // getMethod also finds a public static method inherited from a superclass, and invoke with
        // a null receiver is valid for static methods. Any failure, including a null name, prints
        // the stack trace and leaves name and the bottom-bar title unset.
        try {
            Method method = getClass().getMethod(methodName);
            String actionName = (String) method.invoke(null);

            name = actionName;

            bottomBar.setTitle(actionName.toUpperCase());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set after the bars exist and before the hooks below, so initializedActionController can
        // change them.
        useSetHideImageViewRect = true;
        useAdditionalFunction = true;

        // First subclass hook, run with every view built but before the waited processing.
        initializedActionController();

        // Waits when the type is WAITING_ALWAYS, or WAITING_REMAIN with tasks outstanding.
        // Example: a task count of 5 and a completed count of 3 leave 2 outstanding, so
        // WAITING_REMAIN waits; 5 and 5 leave 0, so it takes the immediate path below.
        if (getInitializeProcessingType() != InitializeProcessingType.NORMAL &&
                (getInitializeProcessingType() != InitializeProcessingType.WAITING_REMAIN ||
                        ImageManager.getManager().imageQueue.getTaskCount() - ImageManager.getManager().imageQueue.getCompletedTaskCount() != 0L)) {

            ImageManager.getManager().imageQueue.getTaskCount();
            ImageManager.getManager().imageQueue.getCompletedTaskCount();

            // Brief sleep on the calling thread before the overlay is shown.
            AppThread.sleepCurrentThreadUnException(0.1f);

            // On the waiting path the false pass of initializedWaitedImageProcessing runs now, and
            // the true pass and the completion passed to init run later, from the progress
            // callback, not before init returns.
            initializedWaitedImageProcessing(false);
            // The overlay is built on first use and then made visible; the async confirm path
            // reuses the same layout.
            initializedWaitingLayout(context);
            waitingLayout.setVisibility(View.VISIBLE);

            // On a new thread, this posts progress 10 to the main thread and then polls the image
            // queue. While tasks remain, it posts a step of 20 capped at ninety percent of the
            // maximum and sleeps 0.2 between checks. With the maximum of 100, the bar moves 10,
            // 30, 50, 70, 90 and then stays at 90 until the queue drains.
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {

                    synchronized (this) {

                        AppThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                updateProgress(10);
                            }
                        });

                        // Wait until the pending image processing tasks are finished
                        while ((int) (ImageManager.getManager().imageQueue.getTaskCount() - ImageManager.getManager().imageQueue.getCompletedTaskCount()) != 0) {
                            if ((int) (ImageManager.getManager().imageQueue.getTaskCount() - ImageManager.getManager().imageQueue.getCompletedTaskCount()) > 0) {
                                AppThread.runAsyncOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        int addedProgress = waitingProgressView.getProgress() + 20;
                                        if (addedProgress > (int) (waitingProgressView.getMax() * 0.9)) addedProgress = (int) (waitingProgressView.getMax() * 0.9);

                                        updateProgress(addedProgress);
                                    }
                                });
                            }

                            AppThread.sleepCurrentThreadUnException(0.2f);
                        }

                        AppThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // Only after the final animation to 100 has ended is the
                                // hide-and-finish step scheduled on the main thread with a 2.1
                                // delay.
                                updateProgress(100, new Runnable() {
                                    @Override
                                    public void run() {
                                        AppThread.runAsync(new Runnable() {
                                            @Override
                                            public void run() {
                                                waitingLayout.setVisibility(View.INVISIBLE);

                                                // The true pass runs after the overlay is hidden and
                                                // before completion.
                                                initializedWaitedImageProcessing(true);
                                                if (completion != null) completion.run();
                                            }
                                        }, AppThread.Type.MAIN, 2.1f);
                                    }
                                });
                            }
                        });
                    }
                }
            }, AppThread.Type.NEW);


        } else {
            // Immediate path: both passes and completion run synchronously before init returns.
            initializedWaitedImageProcessing(false);
            initializedWaitedImageProcessing(true);

            if (completion != null) completion.run();
        }

        // Created only for non-premium users while the static isAdOnce flag is still set; showAd
        // clears that flag.
        if (!GlobalPayment.ownedPremium() && isAdOnce) {
            editInterstitialAd = new AdInterstitial(GlobalControl.getCurrentActivity(), AdEngine.getAdmobAdIds(GlobalResource.getString("advertise_editor_full_admob"), AdLocation.INTERSTITIAL), true);
        }

    }

    /**
     * Subclass hook, empty here.
     */
    public void initializedActionController() {

    }

    /**
     * Called with false before any waiting and with true afterwards; on the immediate path the two
     * calls are back to back.
     */
    public void initializedWaitedImageProcessing(boolean initializedAction) {

    }

    /**
     * Subclass hook called from init, empty here.
     */
    protected void initInAppBanner() {

    }

    //  -------------------------------------------------------------------------------------------
    //  Getter
    //  -------------------------------------------------------------------------------------------

    protected ActionInfo getAction() {
        // Tags the result with the action name read in init; if that lookup failed, the name
        // passed is null.
        return ActionInfo.newAction(name, null);
    }

    /**
     * false here, so the base controller's OK reports a cancel and the cancel alert never appears.
     */
    public boolean hasAction() {

        return false;
    }

    public HashMap<String, Object> getActionInformation() {
        // Returns the information map held by StoreManager; actionDidOK reads it once per confirm
        // and passes it to processing.
        return StoreManager.getManager().getInformation();
    }

    public HashMap<String, Object> getActionOptions() {
        // null here; the same value goes to processing and to the listener.
        return null;
    }

    public ResizeAnimationMode getResizeAnimationMode() {
        // By default the image resize is animated on both show and hide.
        return ResizeAnimationMode.SHOW_HIDE;
    }

    public View getGlassTargetView() {
        return imageLayout;
    }

    public View getGlassFrameView() {
        return frameView;
    }

    @Override
    public ViewGroup getBarForPosition(BarPositionType barPositionType) {
        // Maps each bar position type to its bar; any other value gives null.
        if (barPositionType == BarPositionType.BOTTOM) return bottomBar;
        else if (barPositionType == BarPositionType.FUNCTION) return functionBar;
        else if (barPositionType == BarPositionType.CONTROL) return controlBar;
        else if (barPositionType == BarPositionType.SUB_CONTROL) return subControlBar;
        else if (barPositionType == BarPositionType.OVERLAY) return overlayBar;
        else if (barPositionType == BarPositionType.SUB_OVERLAY) return subOverlayBar;
        return null;
    }

    //  -------------------------------------------------------------------------------------------
    //  Dialog
    //  -------------------------------------------------------------------------------------------

    public void hideAllNotice() {
        Notice.hideAllNotice();
    }

    /**
     * Hook run by actionDidCheckOK when useInAppBanner is true; empty here.
     */
    protected void presentInAppSubscriptionLayout() {

    }

    /**
     * Hook called by both holder builders; empty here.
     */
    public void refreshInAppBanner(boolean shown, boolean scrollTransition, Runnable runnable) {

    }

    //  -------------------------------------------------------------------------------------------
    //  Layout View Animation
    //  -------------------------------------------------------------------------------------------

    protected ProgressBar    waitingProgressView;
    /**
     * waitingLayout is created lazily by initializedWaitingLayout, shared by the init wait and the
     * async confirm, and detached in destroy.
     */
    protected RelativeLayout waitingLayout;
    /**
     * Most recent progress animation; updateProgress(float) cancels it while it runs.
     */
    protected ObjectAnimator waitingViewAnimator;

    protected void initializedWaitingLayout(final Context context) {
        // Builds the overlay only once: a full-stage black layer at 0.9 alpha that consumes
        // touches, a horizontal progress bar centred in it with a maximum of 100, and below the
        // bar a row with the applying label and a small white spinner. It is added last to the
        // stage, above the bars, and starts invisible.
        if (waitingLayout == null) {
            // Total frame Layout
            ViewGroup.LayoutParams frameParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            waitingLayout = new RelativeLayout(context);
            waitingLayout.setLayoutParams(frameParams);
            waitingLayout.setBackgroundColor(Color.BLACK);
            waitingLayout.setAlpha(0.9f);
            waitingLayout.setVisibility(View.INVISIBLE);

            waitingLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // Progress View
            RectF progressRect = getProgressViewRect();
            // Sized from the stage's measured size, so the stage must have been laid out before
            // the first call.
            RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams((int) progressRect.width(), (int) progressRect.height());
            progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            waitingProgressView = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            waitingProgressView.setLayoutParams(progressLayoutParams);
            waitingProgressView.setId(GlobalControl.generateViewId());
            waitingProgressView.setMax(100);
            waitingProgressView.setProgress(0);
            // ScaleDrawable with left gravity, a width scale of 1 and no height scaling;
            // ProgressBar sets the drawable level from the progress, so the fill grows from the
            // left edge.
            waitingProgressView.setProgressDrawable(new ScaleDrawable(GlobalResource.getDrawable("load_progress_bar_in"), Gravity.LEFT, 1,-1));
            waitingProgressView.setBackgroundResource(GlobalResource.getId("drawable", "load_progress_bar"));
            waitingLayout.addView(waitingProgressView);

            // Label Layout
            int descriptionLabelHeight = getDescriptionLabelHeight();
            RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, descriptionLabelHeight);
            // BELOW needs the progress bar to have an id, hence the generated id set above.
            labelLayoutParams.addRule(RelativeLayout.BELOW, waitingProgressView.getId());
            labelLayoutParams.setMargins(0, (int) getProgressViewCenterMarginVertical(), 0, 0);

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(labelLayoutParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,0);
            TextView tvLabel = new TextView(context);
            tvLabel.setLayoutParams(tvParams);
            tvLabel.setText(GlobalResource.getString("applying"));
            tvLabel.setTextColor(Color.WHITE);
            tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.5f);
            tvLabel.setGravity(Gravity.CENTER);
            linearLayout.addView(tvLabel);

            int spinnerDiameter = GlobalResource.getPxInt(20);
            int margin = GlobalResource.getPxInt(9);
            LinearLayout.LayoutParams opParams = new LinearLayout.LayoutParams(spinnerDiameter, spinnerDiameter,0);
            opParams.setMargins(margin,0,0,0);
            ProgressBar spinner = new ProgressBar(context, null, android.R.attr.progressBarStyle);
            spinner.setLayoutParams(opParams);
            // SRC_IN tints the spinner's indeterminate drawable white while keeping its shape.
            spinner.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            linearLayout.addView(spinner);

            waitingLayout.addView(linearLayout);

            stageLayout.addView(waitingLayout);
        }
    }

    //  -------------------------------------------------------------------------------------------
    //  Event
    //  -------------------------------------------------------------------------------------------

    protected int progressTo = 0;
    private Handler progressHandler = new Handler();

    /**
     * In milliseconds, as ObjectAnimator.setDuration expects.
     */
    private long getProgressAnimateDuration() {
        return 500;
    }

    /**
     * Cancels a running animation after removing its listeners, so its completion never runs;
     * cancel would otherwise also deliver onAnimationEnd. It then animates towards the new value
     * with no completion.
     */
    public void updateProgress(float progress) {
        if (waitingViewAnimator != null) {
            if (waitingViewAnimator.isRunning()) {
                waitingViewAnimator.removeAllListeners();
                waitingViewAnimator.cancel();
            }
        }
        updateProgress(progress, null);
    }

    /**
     * Returns without animating when the bar already shows more than the previous target.
     * Otherwise the target becomes progress truncated to an int, and the bar animates from its
     * current value to it, running completion when the animation ends. Example: after targets 10
     * and 30, a call with 100 animates from the bar's current value, at most 30, up to 100.
     */
    public void updateProgress(float progress, final Runnable completion) {
        // update current progress
        if (waitingProgressView.getProgress() > progressTo) {
            return;
        }
        progressTo = (int) progress;

        waitingViewAnimator = ObjectAnimator.ofInt(waitingProgressView, "progress", waitingProgressView.getProgress(), progressTo);
        waitingViewAnimator.setDuration(getProgressAnimateDuration());
        waitingViewAnimator.setInterpolator(GlobalAnimator.getCurrentInterpolator());
        waitingViewAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) completion.run();
            }
        });
        waitingViewAnimator.start();
    }

    /**
     * Large centred notice on the image rect that hides itself after showing, with a light shadow;
     * Notice reads these options by key.
     */
    public void showNoticeAtCenter(String mainLabelText) {
        HashMap<String, Object> options = new HashMap<>();
        options.put("hide", true);
        options.put("center", true);
        options.put("animated", true);
        options.put("shadowRadius", 1.0f);
        options.put("shadowOpacity", 0.4f);
        options.put("font", Notice.getFontSize(Notice.Type.CENTER_LARGE));

        Notice.showNotice(stageLayout, getImageLayoutRect(), mainLabelText, options);
    }

    /**
     * Builds a two-line notice, sized in getPxInt units. On phones it is 300 wide and 60 high,
     * with a 40-high main label and a 20-high sub label at y 40. Other screens use a width of 600
     * and scale heights by 1.8: 108 high, a 72-high main label, and a 36-high sub label at 72 ×
     * 0.9 = 64.8.
     */
    public void showNoticeAtCenter(String mainLabelText, String subLabelText) {
        boolean phone = GlobalFeature.getScreenType().isPhone();
        int layoutWidth = GlobalResource.getPxInt(phone ? 300 : 600);
        float heightScale = phone ? 1.0f : 1.8f;
        float subLabelPositionScale = phone ? 1.0f : 0.9f;

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(layoutWidth, (int) (GlobalResource.getPxInt(60) * heightScale));
        RelativeLayout noticeLayout = new RelativeLayout(context);
        noticeLayout.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams mainLabelParams = new ViewGroup.LayoutParams(layoutWidth, (int) (GlobalResource.getPxInt(40) * heightScale));
        TextLabel mainLabel = new TextLabel(context);
        mainLabel.setLayoutParams(mainLabelParams);
        mainLabel.setTextColor(Color.WHITE);
        mainLabel.setTextSize(Notice.getFontSize(Notice.Type.CENTER_LARGE));
        mainLabel.setShadowDp(1.5f, Color.BLACK);
        mainLabel.setText(mainLabelText);
        noticeLayout.addView(mainLabel);

        ViewGroup.LayoutParams subLabelParams = new ViewGroup.LayoutParams(layoutWidth, (int) (GlobalResource.getPxInt(20) * heightScale));
        TextLabel subLabel = new TextLabel(context);
        subLabel.setLayoutParams(subLabelParams);
        subLabel.setY(mainLabel.getLayoutParams().height * subLabelPositionScale);
        subLabel.setTextColor(Color.WHITE);
        subLabel.setTextSize(Notice.getFontSize(Notice.Type.DEFAULT));
        subLabel.setShadowDp(1.5f, Color.BLACK);
        subLabel.setText(subLabelText);
        noticeLayout.addView(subLabel);

        HashMap<String, Object> options = new HashMap<>();
        options.put("hide", true);
        options.put("center", true);
        options.put("animated", true);
        Notice.showNotice(stageLayout, getImageLayoutRect(), noticeLayout, options);
    }

    /**
     * Sizes come from layoutOptions: width, height and titleLabelHeight must be Integer and
     * titleLabelFont a Float, or unboxing throws. Without a sub label the main label fills the
     * whole layout; with one, it shrinks to titleLabelHeight and three more keys are read.
     */
    public void showNoticeAtCenter(String mainLabelText, String subLabelText, HashMap<String, Object> layoutOptions) {
        int layoutWidth = (Integer) layoutOptions.get("width");
        int layoutHeight = (Integer) layoutOptions.get("height");
        int titleLabelHeight = (Integer) layoutOptions.get("titleLabelHeight");
        float titleLabelFont = (Float) layoutOptions.get("titleLabelFont");

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(layoutWidth, layoutHeight);
        RelativeLayout noticeLayout = new RelativeLayout(context);
        noticeLayout.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams mainLabelParams = new ViewGroup.LayoutParams(layoutWidth, layoutHeight);
        TextLabel mainLabel = new TextLabel(context);
        mainLabel.setLayoutParams(mainLabelParams);
        mainLabel.setTextColor(Color.WHITE);
        mainLabel.setTextSize(titleLabelFont);
        mainLabel.setShadowDp(1.5f, Color.BLACK);
        mainLabel.setText(mainLabelText);
        noticeLayout.addView(mainLabel);

        if (subLabelText != null) {
            mainLabel.getLayoutParams().height = titleLabelHeight;

            int descriptionLabelHeight = (Integer) layoutOptions.get("descriptionLabelHeight");
            int descriptionPosition = (Integer) layoutOptions.get("descriptionPosition");
            float descriptionLabelFont = (Float) layoutOptions.get("descriptionLabelFont");

            ViewGroup.LayoutParams subLabelParams = new ViewGroup.LayoutParams(layoutWidth, descriptionLabelHeight);
            TextLabel subLabel = new TextLabel(context);
            subLabel.setLayoutParams(subLabelParams);
            // Example: a titleLabelHeight of 50 and a descriptionPosition of 1 place the sub label
            // at 50 minus getPxInt(3).
            subLabel.setY(titleLabelHeight * descriptionPosition - GlobalResource.getPxInt(3));
            subLabel.setTextColor(Color.WHITE);
            subLabel.setTextSize(descriptionLabelFont);
            subLabel.setShadowDp(1.5f, Color.BLACK);
            subLabel.setText(subLabelText);
            noticeLayout.addView(subLabel);
        }

        HashMap<String, Object> options = new HashMap<>();
        options.put("hide", true);
        options.put("center", true);
        // The only notice here given an explicit duration, 0.7.
        options.put("duration", 0.7f);
        options.put("animated", true);
        Notice.showNotice(stageLayout, getImageLayoutRect(), noticeLayout, options);
    }


    protected AdInterstitial editInterstitialAd;
    /**
     * Static, so it is shared by every controller in the process: once showAd clears it, no later
     * controller creates or shows the interstitial.
     */
    protected static boolean isAdOnce = true;

    /**
     * Acts only when the user is not premium, an interstitial exists and the flag is still set.
     * After a delay of 550 on a background thread it switches to the main thread, runs
     * PinkiePie.DianePie() and clears isAdOnce.
     */
    protected void showAd() {
        if (!GlobalPayment.ownedPremium() && editInterstitialAd != null && isAdOnce) {
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    AppThread.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            PinkiePie.DianePie();
                            isAdOnce = false;
                        }
                    }, AppThread.Type.MAIN);
                }
            }, AppThread.Type.BACK, 550L);
        }
    }

    private void sendFlurry() {

    }

    public void showNotice(String mainLabelText) {
        // Default notice: placed by the default margin and insets, not hidden automatically and
        // not animated.
        showNotice(mainLabelText, getNoticeMargin(), getNoticeInsets(), false, false);
    }

    /**
     * The showNotice overloads differ only in which of margin, insets and center they put into the
     * options map; each places the notice on the stage relative to the image rect.
     */
    public void showNotice(String mainLabelText, AGSize margin, boolean hide, boolean animated) {
        HashMap<String, Object> options = new HashMap<>();
        options.put("margin", margin);
        options.put("hide", hide);
        options.put("animated", animated);
        Notice.showNotice(stageLayout, getImageLayoutRect(), mainLabelText, options);
    }

    public void showNotice(String mainLabelText, boolean center, boolean hide, boolean animated) {
        HashMap<String, Object> options = new HashMap<>();
        options.put("hide", hide);
        options.put("center", center);
        options.put("animated", animated);
        Notice.showNotice(stageLayout, getImageLayoutRect(), mainLabelText, options);
    }

    public void showNotice(String mainLabelText, boolean center, Rect insets, boolean hide, boolean animated) {
        HashMap<String, Object> options = new HashMap<>();
        options.put("insets", insets);
        options.put("hide", hide);
        options.put("center", center);
        options.put("animated", animated);
        Notice.showNotice(stageLayout, getImageLayoutRect(), mainLabelText, options);
    }

    public void showNotice(String mainLabelText, AGSize margin, Rect insets, boolean hide, boolean animated) {
        HashMap<String, Object> options = new HashMap<>();
        options.put("margin", margin);
        options.put("insets", insets);
        options.put("hide", hide);
        options.put("animated", animated);
        Notice.showNotice(stageLayout, getImageLayoutRect(), mainLabelText, options);
    }

    /**
     * Shows the upper-cased original label while the before image is displayed. When the banner is
     * at the top or hidden, the notice margin is raised by the overlay and sub-overlay heights for
     * the bars that are shown. Example: a margin height of 20 with a shown 100-high overlay and an
     * 80-high sub-overlay becomes 200.
     */
    public void showNoticeBefore() {
        AGSize margin = getNoticeMargin();
        // The margin object returned by getNoticeMargin is changed in place.
        if (isInAppBannerPositionTop() || !shownInAppBanner) {
            if (shownOverlayBar) {
                margin.height += getOverlayBarHeight();
            }

            if (shownSubOverlayBar) {
                margin.height += getSubOverlayBarHeight();
            }
        }

        showNotice(GlobalResource.getString("original").toUpperCase(),
                margin,
                getNoticeInsets(),
                false, false);
    }

    //  --

    public void onBeforeShowBitmap() {
        // Must be paired with onBeforeHideBitmap, which recycles the bitmap fetched here. Until
        // then other events are ignored, the overlays are hidden, and OK and cancel are disabled
        // through isBefore.
        isBefore = true;
        showNoticeBefore();
        GlobalInteraction.beginIgnoringOtherEvents();

        overlayBar.setVisibility(View.INVISIBLE);
        subOverlayBar.setVisibility(View.INVISIBLE);
        viewingCurrentBitmap = imageLayout.getImageBitmap();
        viewingBeforeBitmap = beforeImage.getBitmapLimited();

        imageLayout.setImageBitmap(viewingBeforeBitmap);
    }

    public void onBeforeHideBitmap() {
        isBefore = false;
        Notice.hideAllNotice();
        GlobalInteraction.endIgnoringOtherEvents();

        overlayBar.setVisibility(View.VISIBLE);
        subOverlayBar.setVisibility(View.VISIBLE);
        imageLayout.setImageBitmap(viewingCurrentBitmap);
        // Recycled only after the current bitmap is back in the image layout, so the layout no
        // longer draws the recycled one.
        viewingBeforeBitmap.recycle();
        viewingBeforeBitmap = null;
        viewingCurrentBitmap = null;
    }

    //  --- Tutorial

    public void showTutorial(Runnable runnable) {
        // The tutorial layout is built only when the GuideManager flag for getTutorialName is not
        // yet set. Its background is a blurred screenshot scaled so the longer side becomes about
        // 400: for a 1080 × 2340 layout the scale is 400 / 2340 ≈ 0.171.
        TutorialLayout tutorialLayout = null;

        if (!GuideManager.getManager().getBoolValue(context, this.getTutorialName())) {
            tutorialLayout = new TutorialLayout(context, getTutorialResourceName(), getTutorialCloseButtonIdName());
            tutorialLayout.key = getTutorialName();
            float scale = 400.0f / Math.max(editLayout.getWidth(), editLayout.getHeight());
            tutorialLayout.setBackgroundBitmap(BitmapJavaEngine.getBlurredScreenShot(editLayout.getRootView(), scale, 0, 0,0,0.3f));
        }

        // Both branches reach the same overload; with a null layout it runs the completion at
        // once.
        if (tutorialLayout != null) {
            showTutorial(runnable, tutorialLayout, editLayout);
        } else {
            showTutorial(runnable, null, editLayout);
        }
    }

    public void showTutorial(Runnable runnable, TutorialLayout tutorialLayout, ViewGroup viewGroup) {
        // A null runnable keeps any completion already stored.
        if (runnable != null) tutorialCompletionRunnable = runnable;

        // The flag is checked again with the layout's own key, so a layout passed in directly is
        // also skipped once seen.
        if (tutorialLayout != null && !GuideManager.getManager().getBoolValue(context, tutorialLayout.key)) {
            this.tutorialLayout = tutorialLayout;
            this.tutorialLayout.setOnCloseListener(this);
            viewGroup.addView(this.tutorialLayout);
            this.tutorialLayout.showTutorial(null);
        } else {
            // With no tutorial to show, the completion runs now and is cleared so it cannot run
            // twice.
            if (tutorialCompletionRunnable != null) tutorialCompletionRunnable.run();
            tutorialCompletionRunnable = null;
        }
    }

    /**
     * Subclass hook, empty here.
     */
    public void onResume() {

    }

    @Override
    public void onTutorialFinalize() {
        // Detaches the tutorial, runs the stored completion once and ends the event block that
        // onTutorialClose began.
        if (tutorialLayout != null) {
            if (tutorialLayout.getParent() != null) {
                if (tutorialLayout.getParent() instanceof ViewGroup) {
                    ((ViewGroup) tutorialLayout.getParent()).removeView(tutorialLayout);
                }
            }
        }
        tutorialLayout = null;

        if (tutorialCompletionRunnable != null) tutorialCompletionRunnable.run();
        tutorialCompletionRunnable = null;

        GlobalInteraction.endIgnoringAllEvents();
    }

    @Override
    public void onTutorialClose() {
        GlobalInteraction.beginIgnoringAllEvents();
        // Records the tutorial as seen before hiding it, so showTutorial skips it later;
        // tutorialLayout must still be set at this point.
        GuideManager.getManager().setBoolValue(context, true, tutorialLayout.key);
        tutorialLayout.hideTutorial(null);
    }

    //  -------------------------------------------------------------------------------------------
    //  Action
    //  -------------------------------------------------------------------------------------------

    public boolean onDoBackPressed() {
        // Back is always consumed and handled like the cancel button.
        actionDidCheckCancel();
        return true;
    }

    public void actionDidCheckCancel() {
        // Cancel cannot run while the before bitmap is displayed.
        if (isBefore) return;

        // With the alert, OK in the dialog calls actionDidCancel alone, so queued tasks are waited
        // for rather than discarded; without the alert, the front step runs first.
        if (useCancelAlert && hasAction()) {
            String alertTitle = GlobalResource.getString("discard_message");
            SpannableStringBuilder builder = new SpannableStringBuilder(alertTitle);
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, alertTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            GlobalControl.showDialog(null,
                    builder,
                    GlobalResource.getString("ok"),
                    GlobalResource.getString("cancel"),
                    new Runnable() {
                        @Override
                        public void run() {
                            actionDidCancel();
                        }
                    }, null);
        } else {
            // actionDidCancelFront replaces the executor with an empty one, so the wait in
            // actionDidCancel sees equal counts, 0 and 0, and reports at once.
            actionDidCancelFront();
            actionDidCancel();
        }
    }

    /**
     * Polls the executor with short sleeps until its task and completed counts are equal, blocking
     * the calling thread, and then tells the listener.
     */
    protected void actionDidCancel() {

        while (actionQueue.getTaskCount() != actionQueue.getCompletedTaskCount()) {
            AppThread.sleepCurrentThreadUnException(0.1f);
        }

        listener.onActionControllerCanceled(this);
    }

    /**
     * Same wait as actionDidCancel, then the gallery-specific listener call; it does not discard
     * queued tasks first.
     */
    public void actionDidCancelFromGallery() {

        while (actionQueue.getTaskCount() != actionQueue.getCompletedTaskCount()) {
            AppThread.sleepCurrentThreadUnException(0.1f);
        }

        listener.onActionControllerCanceledFromGallery(this);
    }

    protected void actionDidCancelFront() {
        // shutdownNow drops queued tasks and interrupts running ones; a fresh executor replaces it
        // so later submissions are accepted.
        actionQueue.shutdownNow();
        actionQueue = getThreadPoolExecutor();
    }

    //

    protected void actionDidCheckOK() { // called onClick event
        // Ignored while the before image shows. When useInAppBanner is true, the subscription
        // layout takes over. Otherwise the front step discards queued preview work and actionDidOK
        // builds the result.
        if (isBefore) return;

        if (useInAppBanner()) {
            presentInAppSubscriptionLayout();
            return;
        }

        actionDidOKFront();
        actionDidOK();
    }

    private Bitmap getActionProcessedBitmap() {
        return null;
    }

    private Bitmap getActionProcessedBitmapForSync() {
        return null;
    }

    /**
     * Without a change this reports a cancel. Otherwise it reads the information and options once,
     * builds the result from the preview or from the original file according to
     * getActionProcessingType, and reports through actionDidOKSendEventWithOptions.
     */
    protected void actionDidOK() {
        if (hasAction()) {
            final HashMap<String, Object> information = getActionInformation();
            final HashMap<String, Object> options = getActionOptions();

            if (getActionProcessingType() == ActionProcessingType.ORIGINAL_ASYNC) {
                // Reuses the waiting overlay from init if it already exists.
                initializedWaitingLayout(context);
                // A layout the init wait left full starts again from an empty bar.
                waitingProgressView.setProgress(0);
                // Both the bar and progressTo are zeroed because updateProgress refuses to animate
                // while the bar shows more than the previous target.
                progressTo = 0;
                waitingLayout.setVisibility(View.VISIBLE);

                // Same progress pattern as the init wait: 10, steps of 20 capped at 90 while
                // ImageManager's queue has outstanding tasks, then the processing, then 100.
                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {

                            AppThread.runAsyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    updateProgress(10);
                                }
                            });

                            // Wait until the pending image processing tasks are finished
                            while ((int) (ImageManager.getManager().imageQueue.getTaskCount() - ImageManager.getManager().imageQueue.getCompletedTaskCount()) != 0) {
                                if ((int) (ImageManager.getManager().imageQueue.getTaskCount() - ImageManager.getManager().imageQueue.getCompletedTaskCount()) > 0) {
                                    AppThread.runAsyncOnMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            int addedProgress = waitingProgressView.getProgress() + 20;
                                            if (addedProgress > (int) (waitingProgressView.getMax() * 0.9))
                                                addedProgress = (int) (waitingProgressView.getMax() * 0.9);

                                            updateProgress(addedProgress);
                                        }
                                    });
                                }

                                AppThread.sleepCurrentThreadUnException(0.2f);
                            }

                            // The original is decoded from originalTargetPath, processed and
                            // released right away; only the processed result is kept.
                            if (processedOriginalImage == null) {
                                Image originalImage = createOriginalImage();
                                processedOriginalImage = ActionControllerInvoker.createProcessedImage(ActionController.this.getClass(), context, originalImage, information, options);
                                originalImage.release();
                            }

                            // Example: a processed original of 4000 × 3000 with a preview size of
                            // 1600 × 1200 sets originalTargetSize to 4000 × 3000 and
                            // processedImage to a 1600 × 1200 resize.
                            originalTargetSize = processedOriginalImage.getSize();
                            processedImage = ImageEngine.createResize(processedOriginalImage, bitmapSize.width, bitmapSize.height);

                            AppThread.runAsyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    updateProgress(100, new Runnable() {
                                        @Override
                                        public void run() {
                                            AppThread.runAsync(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Posted to the main thread with a 2.1 delay, once
                                                    // the bar has reached 100.
                                                    actionDidOKSendEventWithOptions(options);
                                                }
                                            }, AppThread.Type.MAIN, 2.1f);
                                        }
                                    });
                                }
                            });
                        }
                    }
                }, AppThread.Type.NEW);

            } else if (getActionProcessingType() == ActionProcessingType.ORIGINAL_SYNC) {
                // Same work on the calling thread, which for the OK button is the click handler's
                // thread, with no overlay.
                if (processedOriginalImage == null) {
                    Image originalImage = createOriginalImage();
                    processedOriginalImage = ActionControllerInvoker.createProcessedImage(getClass(), context, originalImage, information, options);
                    originalImage.release();
                }

                originalTargetSize = processedOriginalImage.getSize();
                processedImage = ImageEngine.createResize(processedOriginalImage, bitmapSize.width, bitmapSize.height);
                actionDidOKSendEventWithOptions(options);

            } else {

                // Preview-based path: a processedImage that a subclass already produced is reused;
                // otherwise beforeImage is processed.
                if (processedImage == null) {
                    processedImage = ActionControllerInvoker.createProcessedImage(getClass(), context, beforeImage, information, options);
                }

                actionDidOKSendEventWithOptions(options);
            }
        } else {
            actionDidCancel();
        }
    }

    /**
     * Same as actionDidCancelFront: pending preview work is discarded before the final result is
     * built.
     */
    protected void actionDidOKFront() {
        actionQueue.shutdownNow();
        actionQueue = getThreadPoolExecutor();
    }

    protected void actionDidOKSendEventWithOptions(HashMap<String, Object> options) {
        // Logging goes through GlobalLog.performSafety before the listener hears about the result.
        GlobalLog.performSafety(new Runnable() {
            @Override
            public void run() {
                actionSendLog();
            }
        });

        // The controller, getAction() and the options map go to the listener; the options may be
        // null.
        listener.onActionControllerConfirmed(ActionController.this, getAction(), options);
    }

    /**
     * Logging hook, empty here.
     */
    protected void actionSendLog() {

    }

    //  -------------------------------------------------------------------------------------------
    //  Process Bitmaps
    //  -------------------------------------------------------------------------------------------

    public int getSmallBitmapMaximumSize() {
        // 480 on screens of at least 480 dpi, otherwise 240.
        return (GlobalFeature.getScreenDensityDpi() >= 480) ? 480 : 240;
    }

    //  -------------------------------------------------------------------------------------------
    //  Adapter
    //  -------------------------------------------------------------------------------------------

    public Image createOriginalImage() {
        // A new Image for the original file, which the caller releases; after destroy the path is
        // null.
        return new Image(originalTargetPath);
    }

    /**
     * Scales the longer side down to maximumSize and keeps the aspect ratio, flooring the other
     * side. For example, 4000x3000 with a maximum of 2048 gives 2048x1536, and 3000x3000 gives
     * 2048x2048. Sizes within the maximum return the same instance unchanged.
     */
    public static AGSize getOriginalBitmapSizeWithSize(AGSize bitmapSize, float maximumSize) {

        if (bitmapSize.width >= bitmapSize.height && bitmapSize.width > maximumSize) {
            return new AGSize((int) maximumSize, (int) Math.floor(maximumSize * bitmapSize.height / bitmapSize.width));
        } else if (bitmapSize.height > bitmapSize.width && bitmapSize.height > maximumSize) {
            // Portrait case: 3000 × 4000 with a maximum of 2048 gives floor(3000 × 2048 / 4000) =
            // 1536, so the result is 1536 × 2048.
            return new AGSize((int) Math.floor(bitmapSize.width * maximumSize / bitmapSize.height), (int) maximumSize);
        } else {
            return bitmapSize;
        }
    }

    //  -------------------------------------------------------------------------------------------
    //  Thread
    //  -------------------------------------------------------------------------------------------

    public void destroy() {
        // Runs once. Removes the top-bar buttons, bars, seek-bar layout and waiting overlay from
        // the stage. Releases each non-null Image field, drops the path, name and information, and
        // shuts the executor down.
        if (!destroyed) {
            destroyed = true;

            stageLayout.removeView(topBar.leftButton);
            stageLayout.removeView(topBar.leftSubButton);
            stageLayout.removeView(topBar.rightButton);
            stageLayout.removeView(bottomBar);
            stageLayout.removeView(functionBar);
            stageLayout.removeView(seekBarLayout);
            stageLayout.removeView(controlBar);
            stageLayout.removeView(subControlBar);

            stageLayout.removeView(overlayBar);
            stageLayout.removeView(subOverlayBar);

            // processedSmallImage was retained separately in the constructor, so the small image
            // is released through both fields.
            if (beforeImage != null) beforeImage.release();
            if (beforeSmallImage != null) beforeSmallImage.release();

            if (processedImage != null) processedImage.release();
            if (processedSmallImage != null) processedSmallImage.release();

            if (processedOriginalImage != null) processedOriginalImage.release();

            // The overlay is detached and emptied; initializedWaitingLayout would build a new one
            // after this.
            if (waitingLayout != null) {
                stageLayout.removeView(waitingLayout);
                waitingLayout.removeAllViews();
                waitingLayout = null;
            }

            originalTargetPath = null;

            name = null;
            information = null;

            // shutdown, unlike shutdownNow, lets queued tasks finish but accepts no new ones.
            actionQueue.shutdown();
        }
    }

    //  -------------------------------------------------------------------------------------------
    //  Useful
    //  -------------------------------------------------------------------------------------------

    protected GlobalAnimator.ViewValuesHolder getRectToRectImageViewViewsHolder(RectF fromRect, RectF toRect, View view, Drawable drawable) {
        // Fits the drawable's intrinsic size inside each rect with getInnerFitRect and builds a
        // holder that moves the view between the two fitted rects, so the image keeps its aspect
        // ratio throughout. Returns null when the view or drawable is null.
        if (view != null && drawable != null) {
            AGSize bitmapSize = new AGSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            RectF initialRect = new AGRectF(fromRect).getInnerFitRect(bitmapSize).toRectF();
            RectF finalRect = new AGRectF(toRect).getInnerFitRect(bitmapSize).toRectF();

            return GlobalAnimator.getVVH(view, GlobalAnimator.getRectFToRectFHolder(initialRect, finalRect, view));

        } else {
            return null;
        }
    }

    private int getDescriptionLabelHeight() {
        // Height of the applying label row below the progress bar.
        return GlobalResource.getPxInt(30);
    }

    public enum ResizeAnimationMode {
        SHOW_HIDE, SHOW, HIDE, NONE;

        public static boolean useShow(ResizeAnimationMode mode) {
            return (mode == ResizeAnimationMode.SHOW_HIDE || mode == ResizeAnimationMode.SHOW);
        }

        public static boolean useHide(ResizeAnimationMode mode) {
            return (mode == ResizeAnimationMode.SHOW_HIDE || mode == ResizeAnimationMode.HIDE);
        }
    }

    private float getProgressViewCenterMarginVertical() {
        // Gap between the progress bar and the label row.
        return GlobalResource.getPx(9.0f);
    }

    private RectF getProgressViewRect() {
        // The bar is 70 percent of the stage's shorter measured side and 18 high: a stage measured
        // at 1080 × 1920 gives a 756-wide bar.
        int layoutWidth = stageLayout.getMeasuredWidth();
        int layoutHeight = stageLayout.getMeasuredHeight();

        int progressBarBase = (layoutWidth < layoutHeight) ? stageLayout.getMeasuredWidth() : stageLayout.getMeasuredHeight();
        return new RectF(0, 0, progressBarBase * 0.7f, GlobalResource.getPx(18.0f));
    }


}
