/*
 * Runs a photo editing screen inside a host view. It builds a stage with a zoomable image layout
 * and top and bottom menu bars, creates per-editor image, store and action-history managers, and
 * hands each edit to an action controller made by a factory. A bottom menu tap presents a
 * controller. Its confirm or cancel callback dismisses it, records the action, and reloads or
 * recomputes the full-size image on the managers' background queues while the top bar shows
 * progress. The counter imageViewLoadEventCount is raised by every load, present and dismiss, and
 * the asynchronous reloads after a cancel, confirm or history pick compare the value they captured
 * before they touch the image view. init must come first; loadTransitionAnimateWithOptions and
 * loadOriginalBitmapInfoWithOption then meet through the transitionFinished and imageLoaded flags,
 * and destroy releases the managers by editor name.
 */
package com.privodex.aimg.edit;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.transition.Transition;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalMetadata;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.action.ActionController;
import com.privodex.aimg.edit.action.ActionControllerFactory;
import com.privodex.aimg.edit.action.ActionControllerInvoker;
import com.privodex.aimg.edit.action.model.ActionInfo;
import com.privodex.aimg.edit.action.model.ActionType;
import com.privodex.aimg.edit.manager.ActionInfoManager;
import com.privodex.aimg.edit.manager.ImageManager;
import com.privodex.aimg.edit.manager.SizeLengthManager;
import com.privodex.aimg.edit.manager.StoreManager;
import com.privodex.aimg.edit.view.BottomMenuBar;
import com.privodex.aimg.edit.view.EditLayout;
import com.privodex.aimg.edit.view.ExifLayout;
import com.privodex.aimg.edit.view.TopMenuBar;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.PictureInfo;
import com.privodex.app.AppApplication;
import com.privodex.app.AppThread;
import com.privodex.lang.InformedRunnable;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.support.gallery.GalleryActivity;
import com.privodex.ui.Notice;
import com.privodex.ui.carousel.CarouselLayout;
import com.privodex.ui.carousel.CarouselView;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuideTapHereView;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.ui.zoom.ImageZoomLayout;
import com.privodex.ui.zoom.listener.OnZoomLayoutContentEventListener;
import com.privodex.ui.zoom.listener.OnZoomLayoutLongPressListener;
import com.privodex.ui.zoom.listener.OnZoomLayoutTouchListener;
import com.pelratec.GlobalInteraction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the listener for zoom-layout touches, content-rect changes and long presses, for both
 * menu bars, for action controllers and for the history carousel. It also acts as the controllers'
 * adapter, supplying the original JPG path, the original size and the preview image of the current
 * action.
 */
public class BasicEditor implements OnZoomLayoutLongPressListener, OnZoomLayoutTouchListener, OnZoomLayoutContentEventListener, ActionController.OnActionControllerListener, ActionController.Adapter, TopMenuBar.OnTopButtonListener, BottomMenuBar.OnBottomMenuListener, CarouselLayout.Callback
{

    private static final String TAG = "BasicEditor";

    /**
     * Receives the editor's results. onEditorEvented gets CANCEL once the back flow has shut the
     * queues down, and CONFIRM from the share button. onEditorIntented gets each intent passed to
     * onDoNewIntent.
     */
    public interface OnEditorCallback
    {
        void onEditorEvented(BasicEditor editor, BasicEditor.EventType eventType);
        void onEditorIntented(BasicEditor editor, Intent intent);
    }

    public enum EventType
    {
        CANCEL, CONFIRM, HOME, EDIT
    }

    /**
     * Chooses how the show and hide pairs animate. TRANSITION uses the shared-element name and a
     * placeholder image view. ZOOM_IN_OUT grows the placeholder from 0.75 scale while it fades in.
     * NONE shows the bars without animation. On hide, only TRANSITION does extra work.
     */
    public enum AnimationType
    {
        TRANSITION, ZOOM_IN_OUT, NONE
    }

    public enum EntranceType
    {
        GALLERY, HOME, CAMERA, BEAUTY, NONE;

        /**
         * Matching is exact and case-sensitive, so "Gallery" gives NONE, as does any unknown
         * value. The argument must not be null, because equals is called on it.
         */
        public static EntranceType fromString(String string)
        {
            if (string.equals("gallery")) { return EntranceType.GALLERY; }
            else if (string.equals("home")) { return EntranceType.HOME; }
            else if (string.equals("camera")) { return EntranceType.CAMERA; }
            else if (string.equals("beauty")) { return EntranceType.BEAUTY; }

            return EntranceType.NONE;
        }

        /**
         * Inverse of fromString: fromString(e.asString()) returns e for every constant. NONE maps
         * to "none", which fromString sends to its NONE fallback.
         */
        public String asString()
        {
            if (this == GALLERY) { return "gallery"; }
            else if (this == HOME) { return "home"; }
            else if (this == CAMERA) { return "camera"; }
            else if (this == BEAUTY) { return "beauty"; }

            return "none";
        }
    }

    /**
     * Set as the last step of destroy. It makes destroy run only once, makes the top-button
     * handler and back press do nothing, and makes the background reprocessing task skip its
     * remaining steps.
     */
    protected boolean destroyed = false;

    /**
     * The back and share paths call this without a null check, so setCallback must be called
     * before those buttons can fire.
     */
    protected OnEditorCallback callback;

    protected Activity activity;
    protected ViewGroup parent;

    /**
     * stageLayout and assistantLayout are taken from this layout in init. imageLayout is added to
     * stageLayout, in the space between the two bars.
     */
    public EditLayout editLayout;
    public ConstraintLayout stageLayout;
    public ConstraintLayout assistantLayout;
    public ImageZoomLayout imageLayout;

    protected BottomMenuBar bottomMenuBar;
    protected TopMenuBar topMenuBar;

    /**
     * Holds the fade-mode top bar refresh that dismissActionController starts.
     * actionControllerDoProcessAction cancels it before it switches the bar to its progress view.
     */
    private Animator topMenuRefreshAnimator;

    protected ActionControllerFactory actionControllerFactory;
    /**
     * The controller on screen, or null when there is none. Asynchronous reloads apply their
     * bitmap only while this is null, and the long-press timer path and the loaded-image callback
     * check it too.
     */
    protected ActionController actionController;

    /**
     * The history carousel while it is open. The HISTORY button sets it, the end of the close
     * animation clears it, and onDoBackPressed checks it.
     */
    private CarouselLayout timeMachine;

    /**
     * False from the start of loadOriginalBitmapInfoWithOption until the loaded bitmap is on
     * screen. Top buttons are ignored while it is false, and the end of the entrance transition
     * reads it to decide whether the transition bitmap must stand in.
     */
    protected boolean imageLoaded;
    /**
     * Generation number for image view loads. Each load, present or dismiss raises it, and
     * asynchronous work captures it; if the value changed before the work finishes, a newer
     * request owns the view and the result is dropped. Example: a cancel reload captures 7, the
     * user opens another tool, which raises it to 8, and the reload sets nothing.
     */
    protected int imageViewLoadEventCount;
    /**
     * When true, the back button asks before discarding even if history holds only the action
     * added on load.
     */
    protected boolean alwaysCancelAlert;
    protected int storeQueueLoadCount;

    // Long Press
    private Timer imageLongPressTimer;
    /**
     * Task scheduled on imageLongPressTimer. It shows the original after the hold delay, and a
     * move, a second finger or the end of the gesture cancels the timer before it runs.
     */
    private TimerTask imageLongPressTimerTask;
    /**
     * True while the timer path shows the original. The up or cancel event uses it to hide the
     * notice and restore the current action's image exactly once.
     */
    private boolean imageLongPressed = false;
    private static final OptionMap PRIMARY_TAP_HERE_FILM_3_4_VALUE_MAP = OptionMap.getMap(
            "tag", "Film",
            "key", "EDIT_TAP_HERE_FILM_3_4",
            "sequence", "image_sequence_taphere_film",
            "title", GlobalResource.getString("tap_here_film"));

    // Exif
    private static final float DISTANCE_EXIF_TOGGLE = 140;

    /**
     * Raw screen position of the last ACTION_DOWN. A move of more than 30 px from it on either
     * axis cancels the long-press timer.
     */
    private PointF touchDownPoint = new PointF();
    /**
     * Raw Y of the gesture's first finger. The EXIF drag distance is measured from this point.
     */
    private float startTouchY;
    /**
     * Allows at most one EXIF toggle per gesture. ACTION_DOWN resets it; a second finger, or a
     * toggle that has just fired, clears it.
     */
    private boolean availableExifAnimate = true;
    /**
     * Non-null only while an EXIF panel is attached to imageLayout. showHideExifLayoutWithDelay
     * returns early while it is set, so panels never stack.
     */
    protected ExifLayout exifLayout;

    // Transition
    public EntranceType entranceType = EntranceType.NONE;
    /**
     * Shared-element name taken from the SharedKey option. It is given to the placeholder image
     * view on entry and on exit.
     */
    private String transitionName;
    /**
     * Set when the entrance animation completes. A loaded image that arrives earlier is held by a
     * polling thread until this turns true.
     */
    protected boolean transitionFinished;
    /**
     * Bitmap from the TransitionBitmap option. It is drawn in the placeholder and, if the source
     * is still loading, in imageLayout, and it is recycled once the loaded image replaces it.
     */
    private Bitmap transitionBitmap;

    //==============================================================================================
    // Modules - Name & feature
    //==============================================================================================

    public static String defaultEditorName()
    {
        // init creates the three managers under this name and destroy releases them under it. The
        // button handlers compare the action manager's name with it to choose between Edit and
        // Beautify analytics events.
        return "photo";
    }

    public static String defaultFlurryName()
    {
        // init stores this on the store manager as its analytics name.
        return "Edit";
    }

    /**
     * Counts image-queue work still pending, for the top progress view. It first takes the queue's
     * task count minus its completed count; for example, 5 submitted and 3 completed gives 2. Only
     * when that difference is 0 does it count the queued entries that are InformedRunnable with a
     * non-null tag. It returns 0 when there is no manager or no queue.
     */
    private int getImageProcessingCount()
    {
        if (ImageManager.getManager() != null && ImageManager.getManager().imageQueue != null) {
            int taskCnt = (int) (ImageManager.getManager().imageQueue.getTaskCount() - ImageManager.getManager().imageQueue.getCompletedTaskCount());

            if (taskCnt != 0) {
                return taskCnt;
            }

            int runnableCount = 0;

            if (ImageManager.getManager().imageQueue.getQueue().size() > 0) {
                for (Runnable runnable : ImageManager.getManager().imageQueue.getQueue()) {
                    if (runnable instanceof InformedRunnable && ((InformedRunnable) runnable).tag != null) {
                        runnableCount++;
                    }
                }
            }

            return runnableCount;
        }

        return 0;
    }

    //==============================================================================================
    // Modules - About Animation
    //==============================================================================================

    public long getPictureTransitionDuration()
    {
        // Passed as the duration of the TRANSITION entrance animation in
        // showImageAnimatedWithView.
        return 450;
    }

    private float getAnimationDuration()
    {
        // Duration of the ZOOM_IN_OUT entrance animation.
        return 0.45f;
    }

    private Animator getStageViewBackgroundAnimator(int colorFrom, int colorTo)
    {
        // Animates the host view's background through ArgbEvaluator, so each channel and the alpha
        // blend between the two colors. It is used in both directions, when a controller is
        // presented and when it is dismissed.
        return ObjectAnimator.ofObject(parent, "backgroundColor", new ArgbEvaluator(), colorFrom, colorTo);
    }

    //==============================================================================================
    // Modules - Each Module
    //==============================================================================================

    public EditLayout getEditLayout(Context context)
    {
        return new EditLayout(context);
    }

    public ImageZoomLayout getImageZoomLayout(Context context)
    {
        return new ImageZoomLayout(context, 0.95f, 1, 3);
    }

    /**
     * Places the image area between the bars, in stageView coordinates, from its measured size.
     * Example: a 1080 by 2000 stage with a 150 px top bar and a 250 px bottom bar gives left 0,
     * top 150, right 1080 and bottom 1750.
     */
    public Rect getImageZoomLayoutRect(View stageView)
    {
        Rect imageViewRect = new Rect();

        int screenWidth = stageView.getMeasuredWidth();
        int imageViewHeight = stageView.getMeasuredHeight() - TopMenuBar.getTopMenuBarHeight() - BottomMenuBar.getBottomBarHeight();

        imageViewRect.left = 0;
        imageViewRect.top = TopMenuBar.getTopMenuBarHeight();

        imageViewRect.right = imageViewRect.left + screenWidth;
        imageViewRect.bottom = imageViewRect.top + imageViewHeight;

        return imageViewRect;
    }

    public BottomMenuBar getBottomMenuBar(Context context, Rect rect)
    {
        return new BottomMenuBar(context, rect);
    }

    public TopMenuBar getTopMenuBar(Context context, TopMenuBar.ViewStyle viewStyle)
    {
        return new TopMenuBar(context, viewStyle);
    }

    public ActionControllerFactory getActionControllerFactory()
    {
        return new ActionControllerFactory();
    }

    private TopMenuBar.ViewStyle getTopLayoutViewStyle()
    {
        return TopMenuBar.ViewStyle.HISTORY_SHARE;
    }

    //==============================================================================================
    // Modules - Override Each Module
    //==============================================================================================

    public ArrayList<ActionType> getActionTypes()
    {
        // The three lists returned here and below are passed together to
        // bottomMenuBar.setActionTypes in init. The base editor returns empty lists, and
        // subclasses supply their own.
        return new ArrayList<>();
    }

    public ArrayList<ActionType> getNewActionTypes()
    {
        return new ArrayList<>();
    }

    public ArrayList<String> getImageNames()
    {
        return new ArrayList<>();
    }


    //==============================================================================================
    // Modules - Details
    //==============================================================================================

    protected void initDetailsFront()
    {

    }

    /**
     * Subclass hook called by init after the managers and the controller factory are set up and
     * before initIntent. initDetailsFront, above, runs before any view is built.
     */
    protected void initDetailsBack()
    {

    }

    /**
     * Runs after the bottom bar is created and before its action types are set.
     */
    protected void initBottomBarDetails()
    {

    }

    /**
     * Called last in init, with the intent that init received.
     */
    protected void initIntent(Intent intent)
    {

    }

    /**
     * Adds the film tap-here guide over the bottom bar's FILM button. It returns on a null or
     * zero-length key, on a key other than the one defaultPrimaryTapHereValueGet gives for "key",
     * and when the bar has no FILM button. A guide already registered under the key is shown again
     * rather than added twice. Otherwise it builds the image-sequence options, with sizes in px,
     * and adds a new guide.
     */
    protected void initTapHere(String tapHereKey)
    {
        if (tapHereKey == null || tapHereKey.length() == 0) {
            return;
        }

        if (tapHereKey == defaultPrimaryTapHereValueGet("key")) {

            // 필름 옵션 버튼의 View
            View filmButtonView = bottomMenuBar.getButtonWithActionType(ActionType.FILM);
            if (filmButtonView == null) {
                return;
            }

            // Reuse path: the existing guide is made visible and no second guide is registered.
            GuideTapHereView guideTapHereView = GuideManager.getManager().getTapHereView(tapHereKey);
            if (guideTapHereView != null) {
                guideTapHereView.setVisibility(View.VISIBLE);
                return;
            }

            HashMap<String, Object> map = new HashMap<>();
            if (tapHereKey == defaultPrimaryTapHereValueGet("key")) {
                map.put("stillImageResourceName", defaultPrimaryTapHereValueGet("sequence"));
                map.put("nameLabelTitleName", defaultPrimaryTapHereValueGet("title"));
            }

            // The outer sizes are 76 by 80, the content is 68 by 72, and the arrow is 8 by 4, each
            // converted through getPxInt before being placed in the option map.
            map.put("size", new AGSize(GlobalResource.getPxInt(76), GlobalResource.getPxInt(80)));
            map.put("nameLabelFontSize", GlobalResource.getPxInt(8.5f));
            map.put("nameLabelTextColor", Color.parseColor("#595959"));
            map.put("wrapViewSize", new Size(GlobalResource.getPxInt(76), GlobalResource.getPxInt(80)));
            map.put("tapHereContentViewSize", new Size(GlobalResource.getPxInt(68), GlobalResource.getPxInt(72)));
            // The label is 90% of the content width, truncated to int. Example: if getPxInt(68)
            // returns 204, the label is 183 wide (183.6 truncated).
            map.put("textLabelSize", new Size((int)(GlobalResource.getPxInt(68) * 0.9f), GlobalResource.getPxInt(12)));
            map.put("arrowViewSize", new Size(GlobalResource.getPxInt(8), GlobalResource.getPxInt(4)));
            map.put("arrowShadowLayoutSize", new Size(GlobalResource.getPxInt(14), GlobalResource.getPxInt(14)));

            // The guide is added to the FILM button's parent and anchored to the button. The
            // runnable receives the created guide view and moves it 13 px below its placed Y.
            GuideManager.getManager().addTapHere(activity, (ViewGroup)filmButtonView.getParent(), filmButtonView, tapHereKey, GuideManager.TapHereType.IMAGE_SEQUENCE, map, new GuideManager.Runnable() {
                @Override
                public void run(GuideTapHereView view) {
                    PointF point = new PointF(view.getX(), view.getY());

                    point.y += GlobalResource.getPxInt(13);
                    view.setY(point.y);
                }
            });

        }
    }

    public String getFilterXMLName()
    {
        return "";
    }

    public String getTextureXMLName()
    {
        return "";
    }

    //==============================================================================================
    // Modules - Each Element
    //==============================================================================================

    public void init(Activity activity, ViewGroup parent, Intent intent)
    {
        // The order matters. Views are built first, because the bars need stageLayout and its
        // bounds. Then the managers are registered, then the factory is wired to the edit and
        // image layouts with this object as listener and adapter, and the back hooks and the
        // intent run last.
        this.activity = activity;
        this.parent = parent;

        // The host starts on the editor's dark stage color. Controllers animate away from it and
        // back to it.
        parent.setBackgroundColor(getStageViewBackgroundColor());

        initDetailsFront();

        // EditLayout
        editLayout = getEditLayout(activity);
        stageLayout = editLayout.stageLayout;
        assistantLayout = editLayout.assistantLayout;
        this.parent.addView(editLayout);

        // ImageZoomLayout
        imageLayout = getImageZoomLayout(activity);
        // This editor receives the zoom layout's touch, content-rect and long-press events.
        imageLayout.addTouchListener(this);
        imageLayout.addContentLayoutEventListener(this);
        imageLayout.setLongPressListener(this);
        stageLayout.addView(imageLayout);

        // TopMenuBar
        topMenuBar = getTopMenuBar(activity, getTopLayoutViewStyle());
        topMenuBar.setOnTopButtonListener(this);
        topMenuBar.addViewsToView(stageLayout);

        // BottomMenuBar
        Rect bottomMenuRect = BottomMenuBar.getBottomBarBounds(true, stageLayout);
        bottomMenuBar = getBottomMenuBar(activity, bottomMenuRect);
        bottomMenuBar.setLayoutParams(ConstraintLayoutHelper.getParentSideParams(bottomMenuRect, 256));

        initBottomBarDetails();
        // initBottomBarDetails has already run, so any setup it does is in place before the action
        // types arrive.
        bottomMenuBar.setActionTypes(getActionTypes(), getNewActionTypes(), getImageNames());
        bottomMenuBar.setBottomMenuListener(this);
        stageLayout.addView(bottomMenuBar);

        // TopLayout - Show
        topMenuBar.setShownViews(true);

        // Bottom Menu Bar - Show
        bottomMenuBar.setShownViews(true);

        // The image area fills the space between the bars computed by getImageZoomLayoutRect,
        // applied as parent-margin constraints.
        ConstraintLayout.LayoutParams ilParams = ConstraintLayoutHelper.getParentMarginParams(getImageZoomLayoutRect(stageLayout));
        imageLayout.setLayoutParams(ilParams);

        // Size manager
        SizeLengthManager.register(activity);

        // Stores
        StoreManager.newManagerWithName(defaultEditorName());
        // All three managers share the editor name. Other code reaches them through getManager,
        // and destroy releases them under the same name.
        ImageManager.newManagerWithName(defaultEditorName());
        ActionInfoManager.newManagerWithName(defaultEditorName());

        StoreManager.getManager().flurryName = defaultFlurryName();

        // ActionController
        actionControllerFactory = getActionControllerFactory();

        // The factory hands these layouts and this object, as listener and adapter, to the
        // controllers it creates.
        actionControllerFactory.setEditLayout(editLayout);
        actionControllerFactory.setImageLayout(imageLayout);
        actionControllerFactory.setOnActionControlListener(this);
        actionControllerFactory.setAdapter(this);

        // ImageViewLoad event count
        imageViewLoadEventCount = 0;
        // The load counters restart at zero for this editor.
        storeQueueLoadCount = 0;

        initDetailsBack();

        initIntent(intent);
    }

    public void destroy()
    {
        // Calls after the first return here.
        if (destroyed) {
            return;
        }

        // Teardown order: the controller, then the factory and the bottom bar, then the managers.
        // actionController is cleared so that later callbacks see no open controller.
        if (actionController != null) {
            actionController.destroy();
        }
        actionController = null;

        actionControllerFactory.release();

        if (bottomMenuBar != null) {
            bottomMenuBar.destroy();
        }

        // Releases the managers created in init. The destroyed flag, set next, makes the
        // reprocessing task's destroyed checks skip their remaining steps.
        ImageManager.releaseManagerWithName(defaultEditorName());
        StoreManager.releaseManagerWithName(defaultEditorName());
        ActionInfoManager.releaseManagerWithName(defaultEditorName());

        destroyed = true;
    }

    //==============================================================================================
    // Methods - Events
    //==============================================================================================

    public boolean onDoNewIntent(Intent intent)
    {
        // Forwards the intent only when a callback is set, and always reports it as handled.
        if (callback != null) {
            callback.onEditorIntented(this, intent);
        }

        return true;
    }


    //==============================================================================================
    // Interface - <OnTopButtonListener>
    //==============================================================================================

    @Override
    public void onTopButtonClick(TopMenuBar layout, TopMenuBar.ButtonType buttonType)
    {
        // 로딩이 안된 상태 또는 destroy 된 상태에서는 아무 처리하지 않음
        if (!imageLoaded || destroyed) {
            return;
        }

        // An open EXIF panel starts hiding at once, before the button is handled.
        if (exifLayout != null && exifLayout.isShown()) {
            hideExifLayout(0);
        }

        if (buttonType == TopMenuBar.ButtonType.BACK) {
            // The event name is Edit when the action manager carries the default editor name, and
            // Beautify otherwise.
            String name = ActionInfoManager.getManager().name.equals(defaultEditorName()) ? "Edit" : "Beautify";

            GlobalLog.logEvent(name, GlobalLog.getParam("Navigation", "Back"));

            // The work runs on a new thread so the main thread is not held during the waits. Each
            // of the image, load and store queues that still has unfinished tasks gets one 0.1 s
            // sleep. Then all three are shut down with shutdownNow, and CANCEL is posted to the
            // main thread.
            final Runnable cancelBlock = new Runnable() {
                @Override
                public void run() {

                    AppThread.runAsync(new Runnable() {
                        @Override
                        public void run() {

                            // Give pending queue tasks a moment before shutting the queues down
                            if (ImageManager.getManager().imageQueue.getTaskCount() != ImageManager.getManager().imageQueue.getCompletedTaskCount()) {
                                AppThread.sleepCurrentThreadUnException(0.1f);
                            }

                            if (ImageManager.getManager().loadQueue.getTaskCount() != ImageManager.getManager().loadQueue.getCompletedTaskCount()) {
                                AppThread.sleepCurrentThreadUnException(0.1f);
                            }

                            if (StoreManager.getManager().storeQueue.getTaskCount() != StoreManager.getManager().storeQueue.getCompletedTaskCount()) {
                                AppThread.sleepCurrentThreadUnException(0.1f);
                            }

                            ImageManager.getManager().imageQueue.shutdownNow();
                            ImageManager.getManager().loadQueue.shutdownNow();
                            StoreManager.getManager().storeQueue.shutdownNow();

                            // The host receives CANCEL on the main thread, only after all three
                            // shutdownNow calls have returned.
                            AppThread.runAsyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onEditorEvented(BasicEditor.this, BasicEditor.EventType.CANCEL);
                                }
                            });
                        }
                    }, AppThread.Type.NEW);
                }
            };

            // Check discard changes
            if (ActionInfoManager.getManager().getActionsCount() > 1 || alwaysCancelAlert) {
                String discardMessage = GlobalResource.getString("discard_message");
                SpannableStringBuilder boldMessage = new SpannableStringBuilder(discardMessage);
                // The whole message is made bold by one span covering characters 0 through its
                // full length.
                boldMessage.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, discardMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                GlobalControl.showDialog(null, boldMessage, GlobalResource.getString("ok"), GlobalResource.getString("cancel"), new Runnable() {
                    @Override
                    public void run() {
                        cancelBlock.run();
                    }
                }, null);
            }
            else {
                cancelBlock.run();
            }

            return;
        }
        else if (buttonType == TopMenuBar.ButtonType.HISTORY) {
            String name = ActionInfoManager.getManager().name.equals(defaultEditorName()) ? "Edit" : "Beautify";

            GlobalLog.logEvent(name, GlobalLog.getParams("Navigation", "History"));

            // Events are ignored from here until the carousel's show animation completes. The bars
            // are marked hidden first, so the refresh animators collected next animate them out
            // alongside the carousel.
            GlobalInteraction.beginIgnoringAllEvents();

            topMenuBar.setShownViews(false);
            topMenuBar.setShownProgressView(false);
            bottomMenuBar.setShownViews(false);

            // Zoom gestures stay off while the carousel covers the image. timeMachineViewClosed
            // turns them back on.
            imageLayout.setTotalTouchEnabled(false);

            ArrayList<Animator> animators = new ArrayList<Animator>();
            animators.addAll(topMenuBar.getRefreshAnimators());
            animators.addAll(bottomMenuBar.getRefreshAnimators());

            // Carousel layout
            RectF currentBounds = imageLayout.getContentParentRect();
            Bitmap image = ImageManager.getManager().previewImage.getBitmap(false);
            timeMachine = new CarouselLayout(activity, stageLayout, image, currentBounds);
            timeMachine.setEventCallback(this);
            stageLayout.addView(timeMachine);

            // Image layout hide animator
            Animator imageAlphaAnimator = GlobalAnimator.getObjectAnimator(imageLayout, GlobalAnimator.Property.ALPHA, 0);
            imageAlphaAnimator.setDuration(100);

            AnimatorSet hideTopLayoutsAnimatorSet = new AnimatorSet();
            hideTopLayoutsAnimatorSet.playTogether(imageAlphaAnimator);

            // Show time machine
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);

            timeMachine.showAnimated(hideTopLayoutsAnimatorSet, animatorSet, new Runnable() {
                @Override
                public void run() {
                    GlobalInteraction.endIgnoringAllEvents();
                }
            }, true);
            return;
        }
        else if (buttonType == TopMenuBar.ButtonType.UNDO) {
            // For undo, an analytics event is logged only when the action manager is named beauty.
            if (ActionInfoManager.getManager().name.equals("beauty")) {
                GlobalLog.logEvent("Beautify", GlobalLog.getParams("Navigation", "Undo"));

                String message = String.format("%1$s : %2$s",
                        GlobalResource.getString("undo"), ActionInfoManager.getManager().currentAction.name.toUpperCase());
            }

            return;
        }
        else if (buttonType == TopMenuBar.ButtonType.REDO) {
            // Redo logs under the same beauty condition. The formatted message reads the current
            // action's name, which must be non-null.
            if (ActionInfoManager.getManager().name.equals("beauty")) {
                GlobalLog.logEvent("Beautify", GlobalLog.getParams("Navigation", "Redo"));
            }

            String message = String.format("%1$s : %2$s",
                    GlobalResource.getString("redo"), ActionInfoManager.getManager().currentAction.name.toUpperCase());
            return;
        }
        else if (buttonType == TopMenuBar.ButtonType.RESET) {
            return;
        }
        else if (buttonType == TopMenuBar.ButtonType.SHARE) {
            // Logging runs inside performSafety. CONFIRM then goes to the callback synchronously,
            // on the caller's thread.
            String eventName = ActionInfoManager.getManager().name.equals(defaultEditorName()) ? "Edit" : "Beautify";

            GlobalLog.performSafety(new Runnable() {
                @Override
                public void run() {
                    GlobalLog.logEvent(eventName, GlobalLog.getParams("Navigation", "Save"));
                }
            });

            callback.onEditorEvented(this, EventType.CONFIRM);
            return;
        }

        // Reached only for button types not matched above, because every branch returns.
        layout.refreshSubviews();
    }

    //==============================================================================================
    // Interface - <OnBottomMenuListener>
    //==============================================================================================

    @Override
    public void onBottomMenuClick(BottomMenuBar bottomBarLayout, ActionType actionType)
    {
        // TapHere
        if (actionType == ActionType.FILM) {
            // Tapping FILM dismisses the film guide, looked up by the primary tap-here key, before
            // the controller opens. Other types go straight to presentActionController.
            GuideTapHereView guideTapHereView = GuideManager.getManager().getTapHereView(defaultPrimaryTapHereValueGet("key"));
            if (guideTapHereView != null) {
                GuideManager.getManager().hideTapHere(guideTapHereView);
            }
        }

        presentActionController(actionType);
    }

    //==============================================================================================
    // Interface - <OnZoomLayoutContentEventListener>
    //==============================================================================================

    @Override
    public void onZoomLayoutContentRectChanged(AGRectF rect)
    {
        // The zoom layout reports the content rect in its own coordinates. Offsetting by its
        // position moves the rect into stage coordinates, where the bars live.
        RectF contentRect = rect.toRectF();
        contentRect.offset(imageLayout.getX(), imageLayout.getY());

        if (topMenuBar.getShownViews()) {

            // The blur is seeded once: only when the top bar's glass view has no drawable yet and
            // a glass image exists. The bitmap used for both bars is handed back through
            // recycleExternalBitmap afterwards.
            if (topMenuBar.getBackgroundView().getGlassView().getDrawable() == null &&
                    ImageManager.getManager().glassImage != null) {
                Bitmap glassBitmap = ImageManager.getManager().glassImage.getBitmap(false);

                topMenuBar.refreshBlurWithGlassBitmap(glassBitmap);
                bottomMenuBar.refreshBlurWithGlassBitmap(glassBitmap);

                ImageManager.getManager().glassImage.recycleExternalBitmap(glassBitmap);
            }

            // The bars adjust their background opacity from the content rect. While they are
            // hidden, this step is skipped.
            topMenuBar.changeBackgroundOpacityWithOffset(contentRect);
            bottomMenuBar.changeBackgroundOpacityWithOffset(contentRect);
        }
    }

    //==============================================================================================
    // Interface - <OnZoomLayoutLongPressListener>
    //==============================================================================================

    @Override
    public void onZoomLayoutLongPressDown(MotionEvent event)
    {
        // A long press swaps in the file at index 0, under the original notice, in place of the
        // current action's file. Release swaps them back.
        GlobalLog.logEvent("Edit", GlobalLog.getParams("Navigation", "CompareOriginal"));

        HashMap<String, Object> option = new HashMap<>();
        // Notice options: a negative vertical margin from getNoticeMarginOffset, zero insets, and
        // hide and animated both false.
        option.put("margin", new AGSize(0, (int) -getNoticeMarginOffset()));
        option.put("insets", new Rect(0, 0, 0, 0));
        option.put("hide", false);
        option.put("animated", false);

        AppThread.runSyncOnMain(new Runnable() {
            @Override
            public void run() {
                Notice.showNotice(stageLayout, imageLayout, GlobalResource.getString("original").toUpperCase(), option);
                // 원본 파일로 로드하기
                loadPreviewBitmapAndSetOriginalBitmapWithFileIndex(0, ActionInfoManager.getManager().currentAction.getFileIndex());
                imageLongPressed = true;
            }
        });
    }

    @Override
    public void onZoomLayoutLongPressUp(MotionEvent event)
    {
        Notice.hideAllNotice();
        // Passing the current file index as the target and 0 as the previous index reverses the
        // swap made on press down. If the current action's index is 0, the loader returns without
        // changing anything.
        loadPreviewBitmapAndSetOriginalBitmapWithFileIndex(ActionInfoManager.getManager().currentAction.getFileIndex(), 0);
    }

    /**
     * Timer-based long press for a plain view. ACTION_DOWN arms a 250 ms timer, and a second
     * finger or a move beyond 30 px cancels it. ACTION_UP or ACTION_CANCEL stops it and, if the
     * original was shown, hides the notice and restores the current image. Nothing happens while a
     * controller is open.
     */
    private void checkImageViewLongPressEvent(final View view, MotionEvent event)
    {
        if (actionController != null) {
            return;
        }

        int action = event.getAction();
        float rawX = event.getRawX();
        float rawY = event.getRawY();

        if (action == MotionEvent.ACTION_DOWN) {
            touchDownPoint.set(rawX, rawY);

            // A timer left from an earlier gesture is cancelled, so only one can fire.
            if (imageLongPressTimer != null) {
                imageLongPressTimer.cancel();
                imageLongPressTimer = null;
            }

            // The task runs on the Timer's own thread, so its view work is sent to the main thread
            // and waits there.
            imageLongPressTimer = new Timer();
            imageLongPressTimerTask = new TimerTask() {
                @Override
                public void run() {
                    GlobalLog.logEvent("Edit", GlobalLog.getParams("Navigation", "CompareOriginal"));

                    HashMap<String, Object> option = new HashMap<>();
                    option.put("margin", new AGSize(0, (int) -getNoticeMarginOffset()));
                    option.put("insets", new Rect(0, 0, 0, 0));
                    option.put("hide", false);
                    option.put("animated", false);

                    AppThread.runSyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            Notice.showNotice(stageLayout, view, GlobalResource.getString("original").toUpperCase(), option);
                            loadPreviewBitmapAndSetOriginalBitmapWithFileIndex(0, ActionInfoManager.getManager().currentAction.getFileIndex());
                            imageLongPressed = true;
                        }
                    });
                }
            };
            imageLongPressTimer.schedule(imageLongPressTimerTask, 250);
        }
        else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            if (imageLongPressTimer != null) {
                imageLongPressTimer.cancel();
                imageLongPressTimer = null;
            }
        }
        else if (action == MotionEvent.ACTION_MOVE) {
            // Distances use raw screen coordinates. Example: moving from (100, 100) to (100, 135)
            // gives deltaY 35, which exceeds 30 and cancels the timer.
            float deltaX = Math.abs(touchDownPoint.x - rawX);
            float deltaY = Math.abs(touchDownPoint.y - rawY);

            // Moving too far cancels the long press
            if (deltaX > 30 || deltaY > 30) {
                if (imageLongPressTimer != null) {
                    imageLongPressTimer.cancel();
                    imageLongPressTimer = null;
                }
            }
        }
        else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            if (imageLongPressTimer != null) {
                imageLongPressTimer.cancel();
            }
            imageLongPressTimer = null;

            // Only the timer path sets this flag, so a tap released before 250 ms changes no
            // image.
            if (imageLongPressed) {
                imageLongPressed = false;
                Notice.hideAllNotice();
                loadPreviewBitmapAndSetOriginalBitmapWithFileIndex(ActionInfoManager.getManager().currentAction.getFileIndex(), 0);
            }
        }
    }

    //==============================================================================================
    // Interface - <OnZoomLayoutTouchListener>
    //==============================================================================================

    @Override
    public void onZoomLayoutTouchEvent(MotionEvent event)
    {
        // EXIF toggling works only at the minimum zoom scale, so vertical panning of a zoomed
        // image never toggles the panel.
        if (imageLayout.getScale() != imageLayout.getMinimumScale()) {
            return;
        }

        float moveY = event.getRawY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startTouchY = moveY;
            availableExifAnimate = true;
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            availableExifAnimate = false;
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (availableExifAnimate) {
                // A downward drag is positive. From raw Y 500 to 650 gives 150, past 140, so the
                // panel shows; from 500 to 350 gives -150, which hides it.
                float deltaY = moveY - startTouchY;

                if (deltaY > DISTANCE_EXIF_TOGGLE) {
                    showHideExifLayoutWithDelay(0);
                    availableExifAnimate = false;
                }
                else if (deltaY < - DISTANCE_EXIF_TOGGLE) {
                    hideExifLayout(0);
                    availableExifAnimate = false;
                }
            }
        }
    }

    //==============================================================================================
    // Interface - <OnActionController<ActionControllerType>Listener>
    //==============================================================================================

    @Override
    public void onActionControllerCanceled(final ActionController controller)
    {
        // The preview bitmap goes in at once, so the dismiss animation runs over the last
        // confirmed state. The full-size original replaces it later.
        imageLayout.setImageBitmap(ImageManager.getManager().previewImage.getBitmap(false));

        // After the dismiss animation, the controller is destroyed and the current action's
        // original JPG is reloaded in stages. The image queue checks that the request is still
        // current, the store queue decodes the file and checks again, a new thread resizes it, and
        // the main thread sets it if no controller has opened.
        dismissActionController(controller, true, new Runnable() {
            @Override
            public void run() {
                if (actionController != null) {
                    actionController.destroy();
                }
                actionController = null;

                final ActionInfo action = ActionInfoManager.getManager().currentAction;
                imageViewLoadEventCount++;
                final int nowEventCount = imageViewLoadEventCount;

                ImageManager.getManager().runAsyncOnImageQueue(new Runnable() {
                    @Override
                    public void run() {
                        // A reload counts as current when the action, the absence of a controller
                        // and the generation count all match what was captured.
                        if (action == ActionInfoManager.getManager().currentAction && actionController == null && nowEventCount == imageViewLoadEventCount) {
                            StoreManager.getManager().runAsyncOnStoreQueue(new Runnable() {
                                @Override
                                public void run() {
                                    final Bitmap originalBitmap = StoreManager.getManager().getBitmapWithPath(StoreManager.getManager().getTempCacheOriginalJPGPathWithIndex(action.getFileIndex()));

                                    // Checked again after the decode, which can take time. A stale
                                    // decode is recycled on a separate thread.
                                    if (ActionInfoManager.getManager() != null && action == ActionInfoManager.getManager().currentAction && actionController == null && nowEventCount == imageViewLoadEventCount) {
                                        if (actionController == null) {
                                            AppThread.runAsync(new Runnable() {
                                                @Override
                                                public void run() {
                                                    final Bitmap resizedBitmap = BitmapEngine.createResizedBitmapLimited(originalBitmap, false);

                                                    AppThread.runSyncOnMain(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (actionController == null) {
                                                                imageLayout.setImageBitmap(resizedBitmap);
                                                            }

                                                            // createResizedBitmapLimited may return the same
                                                            // bitmap it was given, so the original is recycled
                                                            // only when a separate copy was made. Otherwise the
                                                            // image view keeps using it.
                                                            if (originalBitmap != resizedBitmap) {
                                                                originalBitmap.recycle();
                                                            }
                                                        }
                                                    });
                                                }
                                            }, AppThread.Type.NEW);
                                        }
                                        else {
                                            AppThread.runAsync(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (originalBitmap != null) {
                                                        originalBitmap.recycle();
                                                    }
                                                }
                                            }, AppThread.Type.NEW);
                                        }
                                    }
                                    else {
                                        AppThread.runAsync(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (originalBitmap != null) {
                                                    originalBitmap.recycle();
                                                }
                                            }
                                        }, AppThread.Type.NEW);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActionControllerCanceledFromGallery(final ActionController controller)
    {
        // Follows the same reload as onActionControllerCanceled, with two differences: the dismiss
        // is not animated, and the resize runs on the main thread inside the final check.
        imageLayout.setImageBitmap(ImageManager.getManager().previewImage.getBitmap(false));

        dismissActionController(controller, false, new Runnable() {
            @Override
            public void run() {
                actionController.destroy();
                actionController = null;

                final ActionInfo action = ActionInfoManager.getManager().currentAction;
                imageViewLoadEventCount++;
                final int nowEventCount = imageViewLoadEventCount;

                ImageManager.getManager().runAsyncOnImageQueue(new Runnable() {
                    @Override
                    public void run() {
                        if (action == ActionInfoManager.getManager().currentAction && actionController == null && nowEventCount == imageViewLoadEventCount) {
                            StoreManager.getManager().runAsyncOnStoreQueue(new Runnable() {
                                @Override
                                public void run() {
                                    final Bitmap originalBitmap = StoreManager.getManager().getBitmapWithPath(StoreManager.getManager().getTempCacheOriginalJPGPathWithIndex(action.getFileIndex()));

                                    AppThread.runAsyncOnMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (ActionInfoManager.getManager() != null && action == ActionInfoManager.getManager().currentAction && actionController == null && nowEventCount == imageViewLoadEventCount) {
                                                imageLayout.setImageBitmap(BitmapEngine.createResizedBitmapLimited(originalBitmap));
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActionControllerConfirmed(final ActionController controller, final ActionInfo action, final HashMap<String, Object> actionInformation)
    {
        // beforeAction is captured before the new action is added, because its original JPG is the
        // input when the full-size result has to be recomputed below.
        final ActionInfo beforeAction = ActionInfoManager.getManager().currentAction;
        ActionInfoManager.getManager().addAction(action, null);

        // History is bounded: once it is full, the oldest entry is dropped right after the new one
        // is added.
        if (ActionInfoManager.getManager().isMaxActions()) {
            ActionInfoManager.getManager().removeActionAtFirstIndex();
        }

        if (controller.processedImage == null) {
            Log.i(TAG, "해당 클래스는 현재 프리뷰 이미지 연산을 하지 않습니다 : " + controller.getClass());
        }

        // set processed image
        ImageManager.getManager().setPreviewImage(controller.processedImage);
        // The controller's preview result becomes the editor's preview, the blur source and the
        // cached preview file for the new current action. A null processedImage is only logged
        // above, before these calls.
        ImageManager.getManager().setGlassBitmapWithBitmap(controller.processedImage);
        StoreManager.getManager().savePreviewImage(controller.processedImage, ActionInfoManager.getManager().currentAction.fileIndex);

        if (ImageManager.getManager().glassImage != null) {
            // The glass bitmap is read here and used on the main thread, where it is returned
            // through recycleExternalBitmap after both bars refresh.
            final  Bitmap glassBitmap = ImageManager.getManager().glassImage.getBitmap(false);

            AppThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    topMenuBar.refreshBlurWithGlassBitmap(glassBitmap);
                    bottomMenuBar.refreshBlurWithGlassBitmap(glassBitmap);

                    ImageManager.getManager().glassImage.recycleExternalBitmap(glassBitmap);
                }
            });
        }

        // Set image manager
        ImageManager.getManager().setOriginalSize(controller.originalTargetSize);

        // The original size is recorded as the current size and also stored against the new
        // action's file index.
        ImageManager.getManager().replaceOriginalBitmapSize(controller.originalTargetSize, action.fileIndex);

        // Invalidates any reload still pending from before this confirm.
        imageViewLoadEventCount++;

        // Fast path: the controller already produced the full-size result. It is saved on the
        // store queue and shown after the dismiss, without reprocessing.
        if (ActionController.ActionProcessingType.isOriginal(controller.getActionProcessingType()) && controller.processedOriginalImage != null) {
            Bitmap bitmap = controller.processedImage.getBitmap(false);
            imageLayout.setImageBitmap(bitmap);

            // save processed bitmap and recycle last image
            final Image processedOriginalImage = controller.processedOriginalImage.retain();

            // The retain above pairs with the release after the save, which happens on the store
            // queue.
            StoreManager.getManager().runAsyncOnStoreQueue(new Runnable() {
                @Override
                public void run() {
                    StoreManager.getManager().saveOriginalImage(processedOriginalImage, action.fileIndex);
                    processedOriginalImage.release();
                }
            });

            dismissActionController(controller, true, new Runnable() {
                @Override
                public void run() {
                    // Shown once the dismiss animation ends. The controller is then destroyed and
                    // cleared.
                    imageLayout.setImageBitmap(controller.processedOriginalImage.getBitmapLimited());

                    actionController.destroy();
                    actionController = null;
                }
            });
            return;
        }

        // Slow path: the preview shows now, while the full-size result is recomputed in the
        // background from the previous action's original.
        imageLayout.setImageBitmap(ImageManager.getManager().previewImage.getBitmap(false));

        // Everything the background task needs is copied into final locals before the controller
        // is dismissed and destroyed.
        final String sourcePath = beforeAction.getOriginalJPGPath();
        final Class actionControllerClass = controller.getClass();
        final HashMap<String, Object> OC_actionInformation = controller.getActionInformation();

        final int wantFileIndex = action.getFileIndex();

        dismissActionController(controller, true, new Runnable() {
            @Override
            public void run() {
                actionController.destroy();
                actionController = null;
            }
        });

        // Captured after the dismiss call, which raises the counter itself, so the final display
        // check compares against that raised value.
        final int loadEventCount = imageViewLoadEventCount;

        // The reprocessing task posts progress 0, 0.3, 0.7 and 1 to the top bar around its wait,
        // process and save steps.
        ImageManager.getManager().runAsyncOnImageQueue(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }

                actionControllerDoProcessActionOnMainThread(action, 0);

                // Waits for the previous action's original JPG, which that action's store-queue
                // save writes. Chained edits therefore process in order. It polls every 50 ms, and
                // stops once the store queue has nothing left to run: the file will not come then.
                File sourceFile = new File(sourcePath);
                while(!sourceFile.exists() && StoreManager.getManager().storeQueue.getTaskCount() != StoreManager.getManager().storeQueue.getCompletedTaskCount()) {
                    AppThread.sleepCurrentThreadUnException(0.05f);
                }

                Image sourceImage = StoreManager.getManager().getImage(sourcePath, null);

                // 프로그레스바 시작
                actionControllerDoProcessActionOnMainThread(action, 0.3f);

                try {
                    final Image outputImage = ActionControllerInvoker.createProcessedImage(actionControllerClass, activity, sourceImage, OC_actionInformation, actionInformation);
                    // A failed run gives null; the catch below then releases the source.
                    if (outputImage == null) throw new IllegalStateException("Reprocessing failed: " + actionControllerClass);

                    // The input is released as soon as the output exists, and the local is nulled
                    // so the catch block cannot release it a second time.
                    sourceImage.release();
                    sourceImage = null;

                    // Each destroyed check releases the output before returning, because no later
                    // step would.
                    if (destroyed) {
                        outputImage.release();
                        return;
                    }

                    actionControllerDoProcessActionOnMainThread(action, 0.7f);

                    // Saves the full-size result under the new action's file index through the
                    // store queue's synchronous entry.
                    StoreManager.getManager().runSyncOnStoreQueue(new Runnable() {
                        @Override
                        public void run() {
                            // The destroyed check after this task releases the output.
                            if (destroyed) {
                                return;
                            }

                            StoreManager.getManager().saveOriginalImage(outputImage, wantFileIndex);
                        }
                    });

                    if (destroyed) {
                        outputImage.release();
                        return;
                    }

                    // Shown after 0.01 s only if this action is still current, no controller is
                    // open and no newer load has started. The output is released in both branches.
                    AppThread.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            if (action == ActionInfoManager.getManager().currentAction && actionController == null && loadEventCount == imageViewLoadEventCount) {
                                imageLayout.setImageBitmap(outputImage.getBitmapLimited());
                                outputImage.release();
                            }
                            else {
                                outputImage.release();
                            }
                        }
                    }, 0.01f);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    if (sourceImage != null) {
                        sourceImage.release();
                    }
                }

                // Runs after success and after a caught failure, so the progress bar completes
                // either way. It does not run after the destroyed returns.
                actionControllerDoProcessActionOnMainThread(action, 1);

                // Keeps this worker busy 0.1 s longer before the queue moves on to its next task.
                AppThread.sleepCurrentThreadUnException(0.1f);
            }
        }, action.name, action.getFileIndexToString());
    }

    /**
     * Drives the top bar's progress view, cancelling any running progress animation first.
     * Progress 1 animates the bar to its max over 0.3 s and then, unless more than one image task
     * remains, refreshes the bar without the progress view. Any other value shows the progress
     * view if needed, or animates toward progress times 100; for example, 0.7 animates to 70 over
     * 1 s.
     */
    private void actionControllerDoProcessAction(final ActionInfo action, final float progress)
    {
        if (topMenuBar.progressBarAnimator != null) {
            topMenuBar.progressBarAnimator.cancel();
            topMenuBar.progressBarAnimator.removeAllListeners();
            topMenuBar.progressBarAnimator = null;
        }

        // 0 also falls through to the branches below, since only 1 is handled separately: the bar
        // is set to 0, then the progress view is shown if it was hidden.
        if (progress == 0) {
            topMenuBar.progressBar.setProgress(0);
        }

        if (progress == 1) {
            if (topMenuBar.getShownProgressView()) {
                topMenuBar.progressBarAnimator = GlobalAnimator.animateView(topMenuBar.progressBar, 0.3f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View target, List<PropertyValuesHolder> animators) {
                        animators.add(GlobalAnimator.getProgressHolder(topMenuBar.progressBar.getMax()));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Strict check: the refresh that removes the progress view runs only when
                        // at most one image task is counted.
                        if (!isShownTopProgressView(true)) {

                            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                                @Override
                                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValueHolders, List<Animator> animators) {
                                    viewValueHolders.addAll(topMenuBar.getRefreshViewValueHolders());
                                }
                            });
                        }
                    }
                });
            }
            // The flag is cleared at once; the refresh animation above applies it to the layout
            // later.
            topMenuBar.setShownProgressView(false);
        }
        else if (topMenuBar.getShownViews()) {
            // First progress while the progress view is hidden: the pending normal-bar fade is
            // cancelled, the progress view is shown, and the bar is set directly. For example, 0.3
            // gives 30.
            if (!topMenuBar.getShownProgressView()) {
                if (topMenuRefreshAnimator != null) {
                    topMenuRefreshAnimator.cancel();
                    topMenuRefreshAnimator.removeAllListeners();
                    topMenuRefreshAnimator = null;
                }

                topMenuBar.setShownProgressView(true);

                GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValueHolders, List<Animator> animators) {
                        viewValueHolders.addAll(topMenuBar.getRefreshViewValueHolders());
                    }
                });

                topMenuBar.progressBar.setProgress((int)(progress * 100));
            }
            else {
                topMenuBar.progressBarAnimator = GlobalAnimator.animateView(topMenuBar.progressBar, 1, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View target, List<PropertyValuesHolder> animators) {
                        animators.add(GlobalAnimator.getProgressHolder((int) (progress * 100)));
                    }
                });
            }
        }
    }

    private void actionControllerDoProcessActionOnMainThread(final ActionInfo action, final float progress)
    {
        // Worker threads call this. After destroy, it posts nothing.
        if (destroyed) return;

        AppThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {
                actionControllerDoProcessAction(action, progress);
            }
        });
    }

    public void onActionControllerSetBitmap(Uri uri, int fileIndex)
    {

    }

    //==============================================================================================
    // Interface - <CarouselLayout>
    //==============================================================================================

    @Override
    public void timeMachineView(CarouselLayout timeMachineLayout, CarouselView carouselView, int index)
    {
        // Picking a history entry. The index before the change is read first, so the loader can
        // skip work when the same entry is picked. The selection, the image manager and the
        // original size then all move to the chosen index before the image loads and the carousel
        // closes.
        final int beforeIndex = ActionInfoManager.getManager().getCurrentActionInfoIndex();

        ActionInfoManager.getManager().setSelectedActionInfo(index);
        ImageManager.getManager().refreshSelectedActionInfo(index);
        ImageManager.getManager().setOriginalSize(ImageManager.getManager().getOriginalSizeAtIndex(index));

        loadPreviewBitmapAndSetOriginalBitmapWithFileIndex(index, beforeIndex);

        timeMachineViewClosed(timeMachineLayout, carouselView);
    }

    @Override
    public void timeMachineViewClosed(CarouselLayout timeMachineLayout, CarouselView carouselView)
    {
        // Closing animation. A temporary image view copies the tapped carousel drawable at its
        // displayed bounds and, over 0.45 s, moves to the image layout's content rect while the
        // carousel fades out and the bars return. At the end, touch is re-enabled and both
        // temporary views are removed.
        GlobalInteraction.beginIgnoringAllEvents();

        imageLayout.setAlpha(1);

        // Show top menus
        topMenuBar.setShownViews(true);
        bottomMenuBar.setShownViews(true);

        ArrayList<Animator> menuAnimators = new ArrayList<Animator>();
        menuAnimators.addAll(topMenuBar.getRefreshAnimators());
        menuAnimators.addAll(bottomMenuBar.getRefreshAnimators());

        ImageView transitionImageView = new ImageView(activity);
        transitionImageView.setImageDrawable(carouselView.imageView.getDrawable());

        Rect childBounds = carouselView.getDisplayedDrawableBounds();

        transitionImageView.setLayoutParams(new FrameLayout.LayoutParams(childBounds.width(), childBounds.height()));
        transitionImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        stageLayout.addView(transitionImageView);

        transitionImageView.setX(childBounds.left);
        transitionImageView.setY(childBounds.top);

        Rect shortenRect = new Rect();
        transitionImageView.getGlobalVisibleRect(shortenRect);

        RectF imageLayoutRect = imageLayout.getContentParentRect();

        GlobalAnimator.animateViews(0.45f, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValueHolders, List<Animator> animators) {
                // Set to 0 when the animation is built, so only the moving copy is visible; the
                // end callback restores it to 1.
                imageLayout.setAlpha(0);

                animators.add(GlobalAnimator.getObjectAnimator(transitionImageView, GlobalAnimator.getRectFToRectFHolder(new RectF(0, 0, childBounds.width(), childBounds.height()), imageLayoutRect)));
                animators.add(GlobalAnimator.getObjectAnimator(timeMachine, GlobalAnimator.getAlphaHolder(0)));

                animators.addAll(menuAnimators);
            }
        }, new Runnable() {
            @Override
            public void run() {
                imageLayout.setAlpha(1);
                imageLayout.setTotalTouchEnabled(true);

                stageLayout.removeView(timeMachine);
                stageLayout.removeView(transitionImageView);

                // Cleared so onDoBackPressed no longer treats the carousel as open.
                timeMachine = null;

                // Drops the drawable reference from the removed copy.
                transitionImageView.setImageBitmap(null);

                GlobalInteraction.endIgnoringAllEvents();
            }
        });
    }

    //==============================================================================================
    // Methods
    //==============================================================================================

    protected void presentActionController(final ActionController actionController, boolean animated, final Runnable completion)
    {
        // Set action info ans image view.
        this.actionController = actionController;
        // Raising the generation here stops pending reloads from replacing the preview once the
        // controller owns the image view.
        imageViewLoadEventCount++;

        imageLayout.setImageBitmap(ImageManager.getManager().previewImage.getBitmap(false));

        // Any EXIF panel is removed at once, without its hide animation.
        if (exifLayout != null) {
            ((ViewGroup)exifLayout.getParent()).removeView(exifLayout);
            exifLayout = null;
        }

        // will shown controller
        this.actionController.willShow();

        // Hide top menu layout and hide progress
        topMenuBar.setShownViews(false);
        // The bars are marked hidden before the animation is built, so their refresh holders
        // animate them out together with the controller's show animators.
        topMenuBar.setShownProgressView(false);

        // Hide bottom menu layout
        bottomMenuBar.setShownViews(false);

        float duration = animated ? 0.3f : 0;

        // Events stay blocked until the show animation ends. didShow, hiding the film guide and
        // the completion all run before they are unblocked.
        GlobalInteraction.beginIgnoringAllEvents();
        GlobalAnimator.animateViews(duration, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValueHolders, List<Animator> animators) {
                BasicEditor.this.actionController.setShowAnimators(viewValueHolders, animators);

                // In push mode the controller's sub-animators join the main 0.3 s animation; in
                // fade mode they run in a separate 0.15 s animation below.
                if (CoordController.menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypePush) {
                    BasicEditor.this.actionController.setShowSubAnimators(viewValueHolders);
                }

                viewValueHolders.addAll(topMenuBar.getRefreshViewValueHolders());
                viewValueHolders.addAll(bottomMenuBar.getRefreshViewValueHolders());

                // The host background moves from the editor's color to the controller's color.
                animators.add(getStageViewBackgroundAnimator(getStageViewBackgroundColor(), BasicEditor.this.actionController.getStageViewBackgroundColor()));
            }
        }, new Runnable() {
            @Override
            public void run() {
                BasicEditor.this.actionController.didShow();

                // TapHere
                GuideTapHereView guideTapHereView = GuideManager.getManager().getTapHereView(defaultPrimaryTapHereValueGet("key"));
                if (guideTapHereView != null) {
                    guideTapHereView.setVisibility(View.INVISIBLE);
                }

                if (completion != null) {
                    completion.run();
                }

                GlobalInteraction.endIgnoringAllEvents();
            }
        });

        // Fade menu animation
        if (CoordController.menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade) {
            float totalDuration = animated ? 0.15f : 0;

            GlobalAnimator.animateViews(totalDuration, totalDuration, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValueHolders, List<Animator> animators) {
                    BasicEditor.this.actionController.setShowSubAnimators(viewValueHolders);
                }
            });
        }
    }

    public void presentActionController(ActionType actionType)
    {
        // The factory creates the controller for this type, and its callback presents it with
        // animation and no completion.
        actionControllerFactory.newControllerWithActionType(activity, actionType, new ActionControllerFactory.ControllerRunnable() {
            @Override
            public void run(ActionController controller) {
                presentActionController(controller, true, null);
            }
        });
    }

    //==============================================================================================
    // Methods - Internal Methods
    //==============================================================================================

    private void recycleTransitionBitmap()
    {
        // Called once the loaded image is on screen. The field is nulled, so a second call does
        // nothing.
        if (transitionBitmap != null) {
            transitionBitmap.recycle();
            transitionBitmap = null;
        }
    }

    /**
     * Shows the chosen file's cached preview JPG at once and returns it. It then decodes the
     * cached original on the image queue and shows a resized copy, unless another load has raised
     * the generation. Equal indexes, such as (3, 3), return the current preview without loading.
     */
    private Bitmap loadPreviewBitmapAndSetOriginalBitmapWithFileIndex(final int fileIndex, int beforeFileIndex)
    {
        if (fileIndex == beforeFileIndex) {
            return ImageManager.getManager().previewImage.getBitmap(false);
        }

        imageViewLoadEventCount++;

        Bitmap previewBitmap = StoreManager.getManager().getBitmapWithPath(StoreManager.getManager().getTempCachePreviewJPGPathWithIndex(fileIndex));
        imageLayout.setImageBitmap(previewBitmap);

        final int nowEventCount = imageViewLoadEventCount;

        // Replace the preview with the original once it is loaded, unless another load started meanwhile
        ImageManager.getManager().runAsyncOnImageQueue(new Runnable() {
            @Override
            public void run() {
                // Checked before the decode, so a request that was already replaced skips the
                // decode.
                if (nowEventCount == imageViewLoadEventCount) {
                    final Bitmap originalBitmap = StoreManager.getManager().getBitmapWithPath(StoreManager.getManager().getTempCacheOriginalJPGPathWithIndex(fileIndex));

                    // Checked again after the decode, so a request replaced during it posts
                    // nothing to the main thread.
                    if (nowEventCount == imageViewLoadEventCount) {
                        AppThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                imageLayout.setImageBitmap(BitmapEngine.createResizedBitmapLimited(originalBitmap));
                            }
                        });
                    }
                }
            }
        });

        return previewBitmap;
    }

    //==============================================================================================
    // Methods - For Override
    //==============================================================================================

    protected void willShow()
    {

    }

    protected void didShow()
    {

    }

    protected void willHide()
    {

    }

    protected void didHide()
    {

    }

    /**
     * Back press order: an open controller may consume it first; otherwise an open carousel
     * closes; otherwise, unless destroyed, the top bar's back flow runs. It reports the press as
     * handled in every case.
     */
    public boolean onDoBackPressed()
    {
        if (actionController != null && actionController.onDoBackPressed()) {
            return true;
        }

        if (timeMachine != null && timeMachine.isShown()) {
            timeMachine.doClose();
        }
        else if (!destroyed) {
            onTopButtonClick(topMenuBar, TopMenuBar.ButtonType.BACK);
        }

        return true;
    }

    public ActionController getActionController()
    {
        return actionController;
    }

    @Override
    public String getOriginalTargetPath()
    {
        // Adapter for controllers: returns the cached original JPG path for the current action's
        // file index.
        return StoreManager.getManager().getTempCacheOriginalJPGPathWithIndex(ActionInfoManager.getManager().currentAction.fileIndex);
    }

    @Override
    public AGSize getOriginalTargetSize()
    {
        return ImageManager.getManager().originalSize;
    }

    @Override
    public Image getPreviewImage()
    {
        return ImageManager.getManager().previewImage;
    }

    public static String defaultPrimaryTapHereValueGet(String option)
    {
        // Reads from NONE_VALUE_MAP. Keys other than tag, key, sequence and title give an empty
        // string.
        if (NONE_VALUE_MAP.containsKey(option)) {
            return (String) NONE_VALUE_MAP.get(option);
        }

        return "";
    }

    private static final OptionMap NONE_VALUE_MAP = OptionMap.getMap(
            "tag", "",
            "key", "",
            "sequence", "",
            "title", ""
    );

    //==============================================================================================
    // Methods - For Override - Load & EditLayout Animations
    //==============================================================================================

    public void loadOriginalBitmapInfoWithOption(final HashMap<String, Object> options, final Runnable sourceProcessed)
    {
        // Starts a new editing session. pictureInfo is required, metadata is optional. Events are
        // blocked and imageLoaded is cleared, earlier history, bitmaps and stored files are wiped,
        // and a first action is added before the source loads. Events are unblocked at the end of
        // the manager's callback.
        GlobalInteraction.beginIgnoringAllEvents();

        imageLoaded = false;

        resetImages();

        bottomMenuBar.resetMenuScrollOffset();

        PictureInfo pictureInfo = (PictureInfo)options.get("pictureInfo");

        // This first action is the baseline that the back button's discard check counts.
        ActionInfoManager.getManager().addAction(ActionInfo.newAction(), null);

        GlobalMetadata metadata = (GlobalMetadata) options.get("metadata");
        if (metadata != null) {
            StoreManager.getManager().setMetadata(metadata);
        }
        else {
            // Without explicit metadata, the store reads it from the picture's URI path, so
            // pictureInfo must be non-null here.
            StoreManager.getManager().setMetadata(pictureInfo.getUriPath());
        }

        ImageManager.getManager().setSourceBitmapWithPictureInfo(pictureInfo, activity, null, new ImageManager.SourceImageRunnable() {
            @Override
            public void run(final Image thumbnailImage, Image editedImage, Image loadedImage, final Image processedPreviewImage, boolean isPreview) {

                final Bitmap originalResizedBitmap;

                // Without an open action controller, show the loaded image
                if (actionController == null) {
                    // Computed only when no controller is open. Otherwise the preview image is
                    // shown instead.
                    originalResizedBitmap = loadedImage.getBitmapLimited();
                }
                else {
                    originalResizedBitmap = null;
                }

                // If the entrance has finished, the image is set on the main thread now. Otherwise
                // a new thread polls every 50 ms until transitionFinished, then sets the image and
                // removes the placeholder tagged with the shared key.
                if (transitionFinished) {
                    if (actionController == null) {
                        AppThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (actionController == null) {
                                    imageLayout.setImageBitmap(originalResizedBitmap);
                                }
                                else {
                                    originalResizedBitmap.recycle();
                                }

                                imageLoaded = true;

                                recycleTransitionBitmap();
                            }
                        });
                    }
                    else {
                        AppThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                imageLayout.setImageBitmap(processedPreviewImage.getBitmap(false));
                                imageLoaded = true;
                                recycleTransitionBitmap();
                            }
                        });
                    }

                    // The EXIF panel shows after a 0.3 s delay, in both branches.
                    AppThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            showHideExifLayoutWithDelay(0.3f);
                        }
                    });
                }
                else {
                    AppThread.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            while (!transitionFinished) {
                                AppThread.sleepCurrentThreadUnException(0.05f);
                            }

                            AppThread.runAsyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    imageLayout.setVisibility(View.VISIBLE);

                                    if (actionController == null) {
                                        imageLayout.setImageBitmap(originalResizedBitmap);
                                    }
                                    else {
                                        imageLayout.setImageBitmap(ImageManager.getManager().previewImage.getBitmap(false));
                                        originalResizedBitmap.recycle();
                                    }

                                    ImageView imageView = (ImageView)stageLayout.findViewWithTag(showHideImageViewTag());
                                    removeViewFromParent(imageView);

                                    imageLoaded = true;

                                    recycleTransitionBitmap();

                                    showHideExifLayoutWithDelay(0.3f);
                                }
                            });
                        }
                    }, AppThread.Type.NEW);
                }

                // sourceProcessed and the event unblock run on the callback's thread right after
                // scheduling, without waiting for the posted display steps.
                if (sourceProcessed != null) {
                    sourceProcessed.run();
                }

                GlobalInteraction.endIgnoringAllEvents();
            }
        });
    }

    public void loadTransitionAnimateWithOptions(final HashMap<String, Object> options)
    {
        // Options: TransitionBitmap supplies the placeholder image, SharedKey the shared-element
        // name, and an optional FinishAfterTransition class whose activity is finished when the
        // entrance ends. Children are clipped during the entrance and unclipped afterwards.
        transitionFinished = false;
        transitionBitmap = (Bitmap) options.get("TransitionBitmap");
        transitionName = (String) options.get("SharedKey");

        stageLayout.setClipChildren(true);

        willShowImageAnimatedWithView(transitionBitmap, AnimationType.TRANSITION);
        showImageAnimatedWithView(transitionBitmap, AnimationType.TRANSITION, new Runnable() {
            @Override
            public void run() {
                if (options.containsKey("FinishAfterTransition")) {
                    AppApplication.sharedApplicationFinishActivityClass((Class) options.get("FinishAfterTransition"));
                }

                stageLayout.setClipChildren(false);
                transitionFinished = true;

                // If the source loaded first, its own callback already placed the image. Otherwise
                // the transition bitmap stands in until the source arrives.
                if (imageLoaded) {
                    return;
                }

                // Show the transition bitmap until the source image is loaded
                imageLayout.setVisibility(View.VISIBLE);
                imageLayout.setImageBitmap(transitionBitmap);

                ImageView imageView = (ImageView) stageLayout.findViewWithTag(showHideImageViewTag());
                removeViewFromParent(imageView);
            }
        });
    }

    /**
     * Prepares the entrance placeholder. It hides imageLayout, runs willShow, and adds an
     * ImageView tagged with the shared key, sized to where the bitmap fits in the image area. With
     * shared-element support the view carries the transition name; without it, or for ZOOM_IN_OUT,
     * it starts at 75% scale and transparent. NONE adds no view. The bitmap must be non-null,
     * because its size is read.
     */
    private void willShowImageAnimatedWithView(Bitmap bitmap, AnimationType animationType)
    {
        final ArrayList<GlobalAnimator.ViewValuesHolder> viewValuesHolders = new ArrayList<GlobalAnimator.ViewValuesHolder>();

        imageLayout.setVisibility(View.INVISIBLE);

        topMenuBar.refreshSubviews();

        // Base
        willShow();

        Rect imageLayoutRect = getImageZoomLayoutRect(stageLayout);
        RectF rect = imageLayout.getFitParentRect(imageLayoutRect, bitmap.getWidth(), bitmap.getHeight());
        ConstraintLayout.LayoutParams parentSideParams = ConstraintLayoutHelper.getParentSideParams(rect, Gravity.CENTER);

        // ImageView
        ImageView imageView = new ImageView(activity);

        imageView.setX(rect.left);
        imageView.setY(rect.top);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(parentSideParams);
        imageView.setTag(showHideImageViewTag());

        // Bitmap
        imageView.setImageBitmap(bitmap);

        if (animationType == AnimationType.TRANSITION) {
            if (GlobalFeature.isSupportSharedElementTransition()) {
                imageView.setTransitionName(transitionName);
            }
            else {
                imageView.setScaleX(0.75f);
                imageView.setScaleY(0.75f);
                imageView.setAlpha(0);
            }

            stageLayout.addView(imageView);
        }
        else if (animationType == AnimationType.ZOOM_IN_OUT) {
            imageView.setScaleX(0.75f);
            imageView.setScaleY(0.75f);
            imageView.setAlpha(0);

            stageLayout.addView(imageView);
        }

        GlobalAnimator.animateViews(0, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValueHolders, List<Animator> animators) {
                viewValueHolders.addAll(viewValuesHolders);
            }
        });
    }

    /**
     * Runs the entrance on the placeholder that willShowImageAnimatedWithView added, found by its
     * tag. Every branch ends in the end block, which resets stageLayout's Y on SDK levels below
     * VANILLA_ICE_CREAM, runs completion, then didShow. NONE shows the bars at once and runs the
     * block synchronously.
     */
    public void showImageAnimatedWithView(final Bitmap bitmap, AnimationType animationType, final Runnable completion)
    {
        final ImageView imageView = (ImageView) stageLayout.findViewWithTag(showHideImageViewTag());

        // Shared element catch for didShowImageWithBitmap.
        Runnable sharedElementEnterTransitionEndBlock = new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    stageLayout.setY(0);
                }

                if (completion != null) {
                    completion.run();
                }

                // Base
                didShow();
            }
        };

        if (animationType == AnimationType.TRANSITION) {
            GlobalAnimator.getCurrentInterpolator();

            activity.getWindow().getSharedElementEnterTransition();
            long duration = getPictureTransitionDuration();

            final Runnable sharedElementEnterTransitionEndRunnable = new Runnable() {
                @Override
                public void run() {
                    imageLayout.setVisibility(View.VISIBLE);

                    // Show top menus
                    topMenuBar.setShownViews(true);
                    bottomMenuBar.setShownViews(true);
                    bottomMenuBar.setBackgroundViewVisibility(true);

                    sharedElementEnterTransitionEndBlock.run();
                }
            };

            final Transition.TransitionListener transitionListener = new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {}

                @Override
                public void onTransitionEnd(Transition transition) {
                    sharedElementEnterTransitionEndRunnable.run();
                    transition.removeListener(this);
                }

                @Override
                public void onTransitionCancel(Transition transition) {}

                @Override
                public void onTransitionPause(Transition transition) {}

                @Override
                public void onTransitionResume(Transition transition) {}
            };

            // The placeholder scales to 1 and fades in. The image layout and the bars become
            // visible only when this animation ends, through the end runnable.
            GlobalAnimator.animateViews(duration, 200, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValueHolders, List<Animator> animators) {
                    // Scale view to full size
                    viewValueHolders.add(GlobalAnimator.getVVH(imageView, GlobalAnimator.getScaleXYHolder(1,1)));
                    viewValueHolders.add(GlobalAnimator.getVVH(imageView, GlobalAnimator.getAlphaHolder(1)));
                }
            }, sharedElementEnterTransitionEndRunnable);
        }
        else if (animationType == AnimationType.ZOOM_IN_OUT) {
            // toScale is read before the scale is forced to 0.75, so the animation returns to the
            // scale the view already had.
            final float toScale = imageView.getScaleX();
            imageView.setScaleX(0.75f);
            imageView.setScaleY(0.75f);

            GlobalAnimator.animateViews(getAnimationDuration(), 0.2f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValueHolders, List<Animator> animators) {
                    viewValueHolders.add(GlobalAnimator.getVVH(imageView, GlobalAnimator.getScaleXYHolder(0.75f, 0.75f, toScale, toScale)));
                    viewValueHolders.add(GlobalAnimator.getVVH(imageView, GlobalAnimator.getAlphaHolder(1)));

                    topMenuBar.setShownViews(true);
                    bottomMenuBar.setShownViews(true);

                    viewValueHolders.addAll(topMenuBar.getRefreshViewValueHolders());
                    viewValueHolders.addAll(bottomMenuBar.getRefreshViewValueHolders());
                }
            }, sharedElementEnterTransitionEndBlock);
        }
        else {
            topMenuBar.setShownViews(true);
            bottomMenuBar.setShownViews(true);

            GlobalAnimator.animateViews(0, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValueHolders, List<Animator> animators) {
                    viewValueHolders.addAll(topMenuBar.getRefreshViewValueHolders());
                    viewValueHolders.addAll(bottomMenuBar.getRefreshViewValueHolders());
                }
            });

            sharedElementEnterTransitionEndBlock.run();
        }
    }

    public void willHideImageAnimatedWithView(AnimationType animationType)
    {
        // Prepares the exit. For TRANSITION, imageLayout is swapped for a center-cropped ImageView
        // showing file 0's cached preview at the current content rect, tagged and named for the
        // shared element. Any EXIF panel is removed in every case.
        willHide();

        // Set images to image view, entrance type
        if (animationType == AnimationType.TRANSITION) {

            // Base
            Bitmap bitmap = StoreManager.getManager().getBitmapWithPath(StoreManager.getManager().getTempCachePreviewJPGPathWithIndex(0));

            RectF rect = imageLayout.getContentParentRect();
            ConstraintLayout.LayoutParams parentSideParams = ConstraintLayoutHelper.getParentSideParams((int) rect.width(), (int) rect.height(), Gravity.CENTER);

            // ImageView
            ImageView imageView = new ImageView(activity);

            imageView.setX(rect.left);
            imageView.setY(rect.top);
            imageView.setLayoutParams(parentSideParams);
            imageView.setTag(showHideImageViewTag());

            if (GlobalFeature.isSupportSharedElementTransition()) {
                imageView.setTransitionName(transitionName);
            }

            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            stageLayout.addView(imageView);
            stageLayout.setClipChildren(true);
            imageLayout.setVisibility(View.GONE);
            imageLayout.setImageBitmap(null);
        }

        if (exifLayout != null) {
            ((ViewGroup)exifLayout.getParent()).removeView(exifLayout);
            exifLayout = null;
        }
    }

    public void hideImageAnimatedWithView(AnimationType animationType, final Runnable completion)
    {
        // TRANSITION blocks events and hides the bottom bar's background, then after 0.01 s runs
        // completion and didHide and unblocks events. Other types run completion and didHide at
        // once.
        if (animationType == AnimationType.TRANSITION) {
            final Runnable animationEndRunnable = new Runnable() {
                @Override
                public void run() {
                    if (completion != null) {
                        completion.run();
                    }

                    didHide();

                    GlobalInteraction.endIgnoringAllEvents();
                }
            };

            GlobalInteraction.beginIgnoringAllEvents();

            bottomMenuBar.setBackgroundViewVisibility(false);

            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    animationEndRunnable.run();
                }
            }, 0.01f);
            return;
        }

        if (completion != null) {
            completion.run();
        }

        didHide();
    }

    // VIEW_TAG
    private String showHideImageViewTag()
    {
        // The placeholder views are tagged with the gallery's shared key, which is how
        // findViewWithTag locates them.
        return GalleryActivity.SHARED_KEY;
    }

    //==============================================================================================
    // Methods - Loader
    //==============================================================================================

    private void resetImages()
    {
        // Clears the action history, the bitmaps and the stored files, in that order, before a new
        // source loads.
        ActionInfoManager.getManager().releaseActions();
        ImageManager.getManager().destroyBitmaps();
        StoreManager.getManager().deleteAllStorage();
    }

    //==============================================================================================
    // Methods - Callback
    //==============================================================================================

    public void setCallback(OnEditorCallback callback)
    {
        this.callback = callback;
    }

    //==============================================================================================
    // Methods - EXIF
    //==============================================================================================

    // 시간차로 보여주는 메소드
    private void showHideExifLayoutWithDelay(float delay)
    {
        // Adds a hidden EXIF panel over the image, sized from the original size and the current
        // content rect, and blurred from the glass image if there is one. After the given delay it
        // animates the panel in, and once that finishes it calls hideExifLayout(2.5f). Returns
        // early when a panel is already attached.
        if (exifLayout != null) {
            return;
        }

        RectF beforeAnimationRect = imageLayout.getContentParentRect();

        exifLayout = new ExifLayout(activity);
        exifLayout.setVisibility(View.INVISIBLE);
        imageLayout.addView(exifLayout);

        exifLayout.setExifDataWithLayoutBounds(ImageManager.getManager().originalSize.width, ImageManager.getManager().originalSize.height, beforeAnimationRect);

        if (ImageManager.getManager().glassImage != null) {
            exifLayout.refreshBlurWithGlassImage(ImageManager.getManager().glassImage.getBitmap(false));
        }

        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // Checked again after the delay, because presentActionController or
                // willHideImageAnimatedWithView may have removed the panel meanwhile.
                if (exifLayout != null) {
                    exifLayout.showAnimate(new Runnable() {
                        @Override
                        public void run() {
                            hideExifLayout(2.5f);
                        }
                    });
                }
            }
        }, delay);
    }

    private void hideExifLayout(float delay)
    {
        // Animates the panel out after the delay and detaches it at the end. The null check in the
        // end callback covers a panel that another path has already removed.
        if (exifLayout != null) {
            exifLayout.hideAnimate(delay, new Runnable() {
                @Override
                public void run() {
                    if (exifLayout != null) {
                        ((ViewGroup) exifLayout.getParent()).removeView(exifLayout);
                        exifLayout = null;
                    }
                }
            });
        }
    }

    //==============================================================================================
    // Methods - Utility
    //==============================================================================================

    private float getNoticeMarginOffset()
    {
        // Larger in portrait, where width is less than height, than in landscape. Callers negate
        // it into a vertical margin for the notice.
        return (parent.getWidth() < parent.getHeight()) ? GlobalResource.getPxInt(35) : GlobalResource.getPxInt(25);
    }

    private void removeViewFromParent(View view)
    {
        // A null view, or one without a parent, is left as it is.
        if (view != null) {
            if (view.getParent() != null) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup)view.getParent()).removeView(view);
                }
            }
        }
    }

    /**
     * Strict mode needs more than one pending image task, non-strict needs at least one. Example:
     * a count of 1 gives false for strict and true for non-strict.
     */
    private boolean isShownTopProgressView(boolean strict)
    {
        if (strict) {
            return getImageProcessingCount() > 1;
        }

        return getImageProcessingCount() > 0;
    }

    private void dismissActionController(ActionController controller, boolean animated, Runnable completion)
    {
        // Raising the generation here makes reloads queued before the dismiss drop their results.
        imageViewLoadEventCount++;

        imageLayout.setTotalTouchEnabled(true);

        // will hide controller
        controller.willHide();

        // Refresh top & bottom menu bar
        topMenuBar.refreshSubviews();
        // The progress view stays visible if any image task is still pending.
        topMenuBar.setShownProgressView(isShownTopProgressView(false));

        topMenuBar.setShownViews(true);
        bottomMenuBar.setShownViews(true);

        // Both bars start from zero background opacity after the controller closes.
        topMenuBar.changeBackgroundOpacity(0);
        bottomMenuBar.changeBackgroundOpacity(0);

        if (controller == null) {
            return;
        }

        GlobalInteraction.beginIgnoringAllEvents();

        if (animated) {
            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValueHolders, List<Animator> animators) {
                    // The controller's hide and sub-hide animators run together over 0.3 s. In
                    // push mode the bars' refresh holders join them; in fade mode the bars animate
                    // separately below.
                    controller.setHideAnimators(viewValueHolders, animators);
                    controller.setHideSubAnimators(viewValueHolders);

                    if (CoordController.menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypePush) {
                        viewValueHolders.addAll(topMenuBar.getRefreshViewValueHolders());
                        viewValueHolders.addAll(bottomMenuBar.getRefreshViewValueHolders());
                    }

                    // The host background moves back from the controller's color to the editor's
                    // color.
                    animators.add(getStageViewBackgroundAnimator(actionController.getStageViewBackgroundColor(), getStageViewBackgroundColor()));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // didHide, the completion, re-adding the film guide and unblocking events run
                    // in that order once the animation ends.
                    controller.didHide();

                    if (completion != null) {
                        completion.run();
                    }

                    initTapHere(BasicEditor.defaultPrimaryTapHereValueGet("key"));

                    GlobalInteraction.endIgnoringAllEvents();
                }
            });

            if (CoordController.menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade) {
                // Stored so that a progress update arriving during this fade can cancel it.
                topMenuRefreshAnimator = GlobalAnimator.animateViews(0.15f, 0.25f, new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValueHolders, List<Animator> animators) {
                        viewValueHolders.addAll(topMenuBar.getRefreshViewValueHolders());
                    }
                });

                GlobalAnimator.animateViews(0.15f, 0.25f, new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValueHolders, List<Animator> animators) {
                        viewValueHolders.addAll(bottomMenuBar.getRefreshViewValueHolders());
                    }
                });
            }
        }
        else {

            // Apply hide animators immediately
            GlobalAnimator.animateViews(0, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValueHolders, List<Animator> animators) {
                    controller.setHideAnimators(viewValueHolders, animators);
                    controller.setHideSubAnimators(viewValueHolders);
                    controller.didHide();

                    viewValueHolders.addAll(topMenuBar.getRefreshViewValueHolders());
                    viewValueHolders.addAll(bottomMenuBar.getRefreshViewValueHolders());
                }
            });

            // The non-animated path sets the stage color directly, runs the completion
            // synchronously and hides the film guide.
            parent.setBackgroundColor(getStageViewBackgroundColor());

            if (completion != null) {
                completion.run();
            }

            GuideTapHereView guideTapHereView = GuideManager.getManager().getTapHereView(defaultPrimaryTapHereValueGet("key"));
            if (guideTapHereView != null) {
                guideTapHereView.setVisibility(View.INVISIBLE);
            }

            GlobalInteraction.endIgnoringAllEvents();
        }
    }

    private int getStageViewBackgroundColor()
    {
        // Dark stage color used by init, when a controller is presented and when it is dismissed.
        return Color.parseColor("#1c1c1c");
    }
}
