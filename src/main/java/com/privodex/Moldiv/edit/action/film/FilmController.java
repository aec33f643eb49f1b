/*
 * Applies film-look presets to the edited image, with an optional date stamp, an optional
 * light-leak texture and an opacity slider. Rendering has two stages. process() runs the full film
 * effect of the current filter on the inherited actionQueue and stores the result as
 * filmProcessedImage. blendProcess() then mixes that result with beforeImage at the seek bar's
 * opacity on a separate blendQueue, shows it in filmView and keeps it as processedImage. Moving
 * the slider reruns only the blend stage, while changing the filter, date or light leak reruns
 * both stages through refreshImageProcessor().
 */
package com.privodex.Moldiv.edit.action.film;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.edit.action.ActionController;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.aimg.edit.CoordController;
import com.privodex.aimg.edit.manager.StoreManager;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.model.BlendMode;
import com.privodex.aimg.engine.model.TextureTransform;
import com.privodex.aimg.engine.model.texture.letter.TextureLetterOption;
import com.privodex.aimg.engine.preset.PresetFilter;
import com.privodex.aimg.engine.preset.PresetProcess;
import com.privodex.app.AppThread;
import com.privodex.function.film.FilmFilterBar;
import com.privodex.function.film.FilmFilterManager;
import com.privodex.function.film.FilmFilterView;
import com.privodex.function.film.FilmImageProcessor;
import com.privodex.lang.Log;
import com.privodex.ui.Notice;
import com.privodex.ui.SeekBar;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.util.AssetUtil;
import com.pelratec.GlobalInteraction;
import com.pelratec.GlobalStateList;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives filter taps from the FilmFilterBar and slider events from the SeekBar; the film view,
 * filter bar, top-bar buttons and executors are built in initializedActionController and torn down
 * in didHide and destroy.
 */
public class FilmController extends ActionController implements FilmFilterBar.EventListener, SeekBar.OnEventListener {

    /**
     * Log tag for this controller.
     */
    private static final String TAG = "FilmController";

    /**
     * Horizontal distance in the units of MotionEvent.getX() that a finger must travel within one
     * gesture before it counts as a swipe.
     */
    private static final float TOUCH_TOLERANCE = 30f;

    private static final boolean FILM_CONFIRM_ANIMATION_ENABLED = false;

    /**
     * Owns the current filter, date, date-stamp and light-leak settings; created in
     * initializedActionController and released in destroy.
     */
    private FilmImageProcessor imageProcessor;

    /**
     * Full-strength film result from process(), used as the blend source; written on the main
     * thread and read on the blend worker, so each access holds filmImageLock.
     */
    private Image filmProcessedImage;

    private ImageView datingStampButton;

    private ImageView lightLeakButton;

    private SeekBar primarySeekBar;

    private ImageView filmView;

    private FilmFilterBar itemBar;

    /**
     * Single place where blend work runs, separate from actionQueue; replaced with a fresh
     * executor after OK or Cancel, and process work never goes here.
     */
    private ThreadPoolExecutor blendQueue;

    /**
     * Guards filmProcessedImage so a blend never reads an image that the main thread is releasing
     * and replacing.
     */
    private final Object filmImageLock = new Object();

    private ImageView originalButton;

    /**
     * Set once a swipe has changed the filter, so that one gesture changes the filter at most
     * once; cleared on ACTION_UP or ACTION_CANCEL.
     */
    private boolean swipeEvented;

    /**
     * X position recorded on ACTION_DOWN and compared with later ACTION_MOVE positions.
     */
    private int firstTouchedX;

    // horizontal swipe on the image switches to the previous / next film filter
    private View.OnTouchListener swipeListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // With no selected filter there is nothing to step from, so the touch is not consumed.
            if (itemBar.selectedFilterView == null) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:

                    if (swipeEvented) return true;

                    final int x = (int) (event.getX());
                    // A positive offset means the finger moved left. Example: down at 200 and move
                    // to 240 gives -40, whose absolute value exceeds 30, so the previous filter is
                    // chosen; moving to 180 gives 20, which is within tolerance and changes
                    // nothing.
                    final int offset = firstTouchedX - x;

                    if (Math.abs(offset) > TOUCH_TOLERANCE) {

                        swipeEvented = true;

                        PresetFilter filter = itemBar.selectedFilterView.filter;

                        PresetFilter targetFilter;
                        if (offset < 0) {
                            targetFilter = FilmFilterManager.getManager().findPreviousFilter(filter);
                        } else {
                            targetFilter = FilmFilterManager.getManager().findNextFilter(filter);
                        }

                        // At either end of the filter list the manager returns null; the gesture
                        // stays latched, so no filter change happens until the finger lifts.
                        if (targetFilter != null) {

                            FilmFilterView filmFilterView = itemBar.getFilterView(targetFilter);

                            itemBar.changeSelectedFilterView(filmFilterView, true, null);

                            // Passing false queues the render even if other work is pending, so
                            // the swiped-to filter is always drawn.
                            changeImageProcessorFilter(targetFilter, false);

                            showNoticeFilterAtCenter(targetFilter);

                            return true;
                        }
                    }

                    return true;

                case MotionEvent.ACTION_DOWN:

                    // Once a swipe has fired, a new ACTION_DOWN does not move the starting point
                    // until the gesture has ended.
                    if (swipeEvented) return true;

                    firstTouchedX = (int) event.getX();
                    return true;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    swipeEvented = false;
                    return true;

                default:
                    return true;
            }
        }
    };

    /**
     * Press-and-hold compare button: the selected state drives the state-list icon while the
     * finger is down.
     */
    private View.OnTouchListener topRightButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View view, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setSelected(true);
                    // Holding the button shows the original image by hiding filmView, and
                    // releasing it shows the film result again. ACTION_CANCEL is handled like
                    // ACTION_UP.
                    onBeforeShowBitmap();
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    view.setSelected(false);
                    onBeforeHideBitmap();
                    break;
            }
            return true;
        }
    };

    private View.OnClickListener datingStampButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Flips the flag that the processor reads, then refreshes the icon and re-renders both
            // stages; false means the render is always queued rather than dropped as a duplicate.
            imageProcessor.dateTextEnabled = !imageProcessor.dateTextEnabled;

            refreshDatingStampButton();

            refreshImageProcessor(false);

            Notice.hideAllNotice();
            // Shows, for example, the date label followed by the on or off string, after clearing
            // any notice already on screen.
            showNotice(String.format("%s %s",
                    GlobalResource.getString("general_date"),
                    (imageProcessor.dateTextEnabled ? GlobalResource.getString("on") : GlobalResource.getString("off"))), getNoticeMargin(), true, true);
        }
    };

    private View.OnClickListener lightLeakButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Same flow as the date toggle. The flag is kept even when the button is hidden for a
            // filter without a light-leak process.
            imageProcessor.lightLeakEnabled = !imageProcessor.lightLeakEnabled;

            refreshLightLeakButton();

            refreshImageProcessor(false);

            Notice.hideAllNotice();
            showNotice(String.format("%s %s",
                    GlobalResource.getString("general_light_leak"),
                    (imageProcessor.lightLeakEnabled ? GlobalResource.getString("on") : GlobalResource.getString("off"))), getNoticeMargin(), true, true);
        }
    };

    /**
     * Only forwards to ActionController; views and processors are created later in
     * initializedActionController.
     */
    public FilmController(Context context,
            com.privodex.aimg.edit.action.ActionController.OnActionControllerListener listener,
            com.privodex.aimg.edit.action.ActionController.Adapter adapter) {
        super(context, listener, adapter);
    }

    /**
     * Hidden with the off icon while no filter is selected; otherwise the icon mirrors
     * dateTextEnabled.
     */
    private void refreshDatingStampButton() {
        if (itemBar.selectedFilterView == null) {
            datingStampButton.setVisibility(View.INVISIBLE);
            datingStampButton.setImageDrawable(GlobalResource.getDrawable("top_date_off"));
            return;
        }
        datingStampButton.setVisibility(View.VISIBLE);
        if (imageProcessor.dateTextEnabled) {
            datingStampButton.setImageDrawable(GlobalResource.getDrawable("top_date_on"));
        } else {
            datingStampButton.setImageDrawable(GlobalResource.getDrawable("top_date_off"));
        }
    }

    /**
     * Picks the stamp bitmap for the current filter's name, so currentFilter must not be null when
     * this runs.
     */
    private void refreshDatingStampColorBitmap() {
        imageProcessor.dateLetterBitmap = getActionLetterBitmap(imageProcessor.currentFilter.name);
    }

    /**
     * The button appears only when the selected filter contains a process named "Light Leak"; the
     * icon still mirrors lightLeakEnabled either way.
     */
    private void refreshLightLeakButton() {
        if (itemBar.selectedFilterView == null) {
            lightLeakButton.setVisibility(View.INVISIBLE);
            lightLeakButton.setImageDrawable(GlobalResource.getDrawable("top_lightleak_off"));
            return;
        }

        if (itemBar.selectedFilterView.filter.hasProcessWithName("Light Leak")) {
            lightLeakButton.setVisibility(View.VISIBLE);
        } else {
            lightLeakButton.setVisibility(View.INVISIBLE);
        }

        if (imageProcessor.lightLeakEnabled) {
            lightLeakButton.setImageDrawable(GlobalResource.getDrawable("top_lightleak_on"));
        } else {
            lightLeakButton.setImageDrawable(GlobalResource.getDrawable("top_lightleak_off"));
        }
    }

    /**
     * Centered banner with the filter name in upper case; the width is 600 on tablets and 300
     * otherwise, and every size is passed through GlobalResource pixel conversion.
     */
    private void showNoticeFilterAtCenter(PresetFilter filter) {

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("width", GlobalResource.getPxInt((GlobalFeature.getScreenType().isTablet() ? 600f : 300f)));
        map.put("height", GlobalResource.getPxInt((60f)));
        map.put("titleLabelHeight", GlobalResource.getPxInt((40f)));
        map.put("titleLabelFont", GlobalResource.getPx((26f)));
        showNoticeAtCenter(filter.name.toUpperCase(), null, map);
    }

    /**
     * Renders a finished image outside the editing UI with a throw-away processor. optionsMap
     * needs the keys filter, dateTextEnabled, lightLeakEnabled, lightLeakTransform and opacity,
     * which are the same keys getActionOptions writes, while the date comes from dateMap. A
     * missing Boolean or Float key throws NullPointerException when it is unboxed.
     */
    public static Image createProcessedImage(Context context, Image image, HashMap<String, Object> dateMap, HashMap<String, Object> optionsMap) {

        FilmImageProcessor imageProcessor = new FilmImageProcessor(getActionLetterBitmap(), getActionLetterOption(), getActionLetterMap());

        imageProcessor.currentFilter = (PresetFilter) optionsMap.get("filter");
        imageProcessor.date = (Date) dateMap.get("date");
        imageProcessor.dateTextEnabled = (Boolean) optionsMap.get("dateTextEnabled");
        imageProcessor.lightLeakEnabled = (Boolean) optionsMap.get("lightLeakEnabled");
        imageProcessor.lightLeakTransform = (TextureTransform) optionsMap.get("lightLeakTransform");

        imageProcessor.dateLetterBitmap = getActionLetterBitmap(imageProcessor.currentFilter.name);

        float opacity = (Float) optionsMap.get("opacity");
        // The processor is released right after rendering; the returned image is the caller's to
        // release.
        Image processedImage = imageProcessor.createProcessedImage(image, opacity, true);

        imageProcessor.release();

        return processedImage;
    }

    public static String getActionChromaOptionKeys() {
        return "0.002|-0.003|0.005|1.012|0.83|1.1";
    }

    public static Bitmap getActionLetterBitmap() {
        return AssetUtil.getBitmap("film/film_datingstamp_letter.jpg");
    }

    // the monochrome film uses a gray dating stamp
    public static Bitmap getActionLetterBitmap(String filterName) {

        if ("LC.MONOCHROME".equals(filterName)) {
            return AssetUtil.getBitmap("film/film_datingstamp_letter_gray.jpg");
        } else {
            return AssetUtil.getBitmap("film/film_datingstamp_letter.jpg");
        }
    }

    /**
     * Reads the stamp glyph map from assets. Each value is a string such as "{1,2,3,4}": the
     * braces are stripped, the text is split on commas, and the parts become x=1, y=2, w=3, h=4 of
     * an AGRectF stored under the JSON key.
     */
    public static HashMap<String, AGRectF> getActionLetterMap() {

        String jsonString = AssetUtil.getJsonString("xml/datingstamp_map.json");

        JSONObject jsonObject;
        HashMap<String, AGRectF> map = new HashMap<String, AGRectF>();

        try {

            jsonObject = new JSONObject(jsonString);

            Iterator iter = jsonObject.keys();
            String key;
            float x, y, w, h;
            String[] values;
            while (iter.hasNext()) {
                key = (String) iter.next();
                values = jsonObject.getString(key).replace("{", "").replace("}", "").split(",");

                x = Float.valueOf(values[0]);
                y = Float.valueOf(values[1]);
                w = Float.valueOf(values[2]);
                h = Float.valueOf(values[3]);

                map.put(key, new AGRectF(x, y, w, h));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Fixed layout of the stamp text: the letters are anchored RIGHT_DOWN and drawn with SCREEN
     * blending; a negative letter spacing pulls the letters closer together.
     */
    public static TextureLetterOption getActionLetterOption() {

        TextureLetterOption option = new TextureLetterOption();

        option.sizeStandard = TextureLetterOption.Standard.SHORTER;
        option.sizeScale = new AGSizeF(0.028f, 0.033334f);
        option.positionPrimaryScale = 0.91f;
        option.positionSecondaryScale = 0.93f;
        option.letterSize = new AGSizeF(0.09f, 1f);

        option.letterSpacingWidthScale = -0.1f;

        option.alignment = TextureLetterOption.Alignment.RIGHT_DOWN;
        option.blendMode = BlendMode.SCREEN;

        return option;
    }


    public static String getActionName() {
        return GlobalResource.getString("film");
    }

    /**
     * The banner state is sampled before the filter changes, because useInAppBanner depends on
     * currentFilter.premium; comparing it with the state afterwards decides whether the banner
     * animates.
     */
    public void changeImageProcessorFilter(PresetFilter currentFilter, boolean async) {

        boolean oldUseInAppBanner = useInAppBanner();

        imageProcessor.currentFilter = currentFilter;

        refreshImageProcessor(async);

        changeInAppBannerWithOldUseInAppBanner(oldUseInAppBanner, 0.3f, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * When the banner requirement has changed, the banner fades in or out over the given duration.
     * When it has not changed and a banner is showing, the banner pops for attention. The
     * completion runs in every case, either after the fade or at once.
     */
    public void changeInAppBannerWithOldUseInAppBanner(boolean oldUseInAppBanner, float duration, final Runnable completion) {

        Notice.hideAllNotice();

        if (oldUseInAppBanner != useInAppBanner()) {

            shownInAppBanner = useInAppBanner();

            // Before a fade-in the banner is made visible at alpha 0, so the alpha animation has
            // something to show.
            if (shownInAppBanner) {
                subscriptionBannerLayout.setVisibility(View.VISIBLE);
                subscriptionBannerLayout.setAlpha(0);
            }

            GlobalAnimator.animateViews(duration, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> valueHoldersList, List<Animator> animatorsList) {
                    setRefreshSubviewValueHoldersForInApp(valueHoldersList, animatorsList);

                    if (shownInAppBanner) {
                        valueHoldersList.add(GlobalAnimator.getVVH(subscriptionBannerLayout, GlobalAnimator.getAlphaHolder(1f)));
                    } else {
                        valueHoldersList.add(GlobalAnimator.getVVH(subscriptionBannerLayout, GlobalAnimator.getAlphaHolder(0f)));
                    }

                }
            }, new Runnable() {
                @Override
                public void run() {

                    // The banner goes GONE only after the fade-out ends, so it stays visible while
                    // it fades.
                    if (!shownInAppBanner) {
                        subscriptionBannerLayout.setVisibility(View.GONE);
                    }

                    if (completion != null) {
                        completion.run();
                    }
                }
            });

        } else {
            if (shownInAppBanner) {
                subscriptionBannerLayout.animatePopWithCompletion(null);
            }

            if (completion != null) {
                completion.run();
            }
        }
    }

    @Override
    public void destroy() {

        // The blend executor is shut down first, so no new blend starts while the images below are
        // released.
        if (blendQueue != null) {
            blendQueue.shutdown();
        }
        blendQueue = null;

        if (filmProcessedImage != null) {
            filmProcessedImage.release();
        }
        filmProcessedImage = null;

        super.destroy();

        // The processor is released last, after super.destroy().
        imageProcessor.release();
    }

    @Override
    public boolean hasAction() {
        // True once a filter has been chosen; before that, the controller reports no action to
        // apply.
        return (imageProcessor.currentFilter != null);
    }

    @Override
    protected void actionSendLog() {
        String filterName = imageProcessor.currentFilter.name.toUpperCase();

        Map<String, String> logs = new HashMap<String, String>();
        logs.put("AllFilms", filterName);
        logs.put("Date", imageProcessor.dateTextEnabled ? "YES" : "NO");

        // LightLeak is logged only for filters that have that process, because the toggle is
        // hidden for the others.
        if (imageProcessor.currentFilter.hasProcessWithName("Light Leak")) {
            logs.put("LightLeak", imageProcessor.lightLeakEnabled ? "YES" : "NO");
        }

        // DetailAdjust is YES whenever the slider value differs from its default.
        logs.put("DetailAdjust", (primarySeekBar.getValue() == primarySeekBar.getDefaultValue() ? "NO" : "YES"));

        GlobalLog.logEvent("Film", logs);
    }

    @Override
    public void willHide() {

        // Bumping the counter makes every queued or running process() task see a stale generation:
        // it either returns before rendering or skips its completion on the main thread.
        actionQueueCount++;

        // The swipe listener is detached before didHide nulls itemBar, which swipeListener reads.
        imageLayout.setOnTouchListener(null);

        super.willHide();

        filmView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void didHide() {
        super.didHide();

        // After this, itemBar and filmView are null. Callbacks posted earlier check filmView for
        // null before using it, because they can run on the main thread after this point.
        functionBar.removeView(itemBar);

        itemBar.release();

        itemBar = null;

        imageLayout.contentLayout.removeView(filmView);

        filmView = null;
    }

    @Override
    public void didShow() {
        super.didShow();

        // Swipes are accepted only once the show animation has finished.
        imageLayout.setOnTouchListener(swipeListener);
    }

    @Override
    public HashMap<String, Object> getActionOptions() {

        PresetFilter currentFilter = imageProcessor.currentFilter;

        HashMap<String, Object> optionsMap = new HashMap<>();
        optionsMap.put("filter", currentFilter);
        optionsMap.put("date", imageProcessor.date);
        optionsMap.put("dateTextEnabled", imageProcessor.dateTextEnabled);
        optionsMap.put("lightLeakEnabled", imageProcessor.lightLeakEnabled);
        optionsMap.put("lightLeakTransform", imageProcessor.lightLeakTransform);
        optionsMap.put("opacity", primarySeekBar.getValue());

        return optionsMap;
    }

    @Override
    public int getSeekBarCount() {
        return 1;
    }

    @Override
    public int getSeekBarHeight(int index) {
        return GlobalResource.getPxInt((38f));
    }

    @Override
    public CoordController.BarPositionType getSeekBarPositionType() {
        return CoordController.BarPositionType.OVERLAY;
    }

    @Override
    public boolean useSeekBar() {
        return true;
    }

    @Override
    public boolean useOverlayBar() {
        return true;
    }

    @Override
    public int getOverlayBarHeight() {
        return GlobalResource.getPxInt((38f));
    }

    @Override
    public void onSeekBarReset(SeekBar bar) {

        // Sets the slider back to 1. The blend is queued with async false, so it is never dropped.
        bar.setValue(1f);

        blendProcess(false, new Image.Runnable() {
            @Override
            public void run(Image processedImage) {

                if (filmView != null) {
                    filmView.setImageBitmap(processedImage.getBitmap(false));
                }
                // Reference-counted hand-off: the callback's image is released by blendProcess
                // after this returns, so it is retained here, and the previously held result is
                // released to keep one reference alive.
                if (FilmController.this.processedImage != null) {
                    FilmController.this.processedImage.release();
                }
                FilmController.this.processedImage = processedImage.retain();
            }
        });

        showNotice(GlobalResource.getString("reset"), getNoticeMargin(), getNoticeInsets(), true, true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final float value, final int progress, boolean done) {

        // Slider drags fire many events, so async true lets blendProcess drop a request while work
        // is already queued; the final render comes from whichever request was accepted last.
        blendProcess(true, new Image.Runnable() {
            @Override
            public void run(Image processedImage) {

                if (filmView != null) {
                    filmView.setImageBitmap(processedImage.getBitmap(false));
                }
                if (FilmController.this.processedImage != null) {
                    FilmController.this.processedImage.release();
                }
                FilmController.this.processedImage = processedImage.retain();
            }
        });

        // The final callback after a drag ends hides notices. Callbacks during the drag show the
        // opacity notice with the progress value.
        if (done) {
            hideAllNotice();
        } else {
            // For example, progress 45 shows the opacity label followed by "+45".
            showNotice(String.format("%1$s +%2$s", GlobalResource.getString("general_opacity1"), String.valueOf(progress)));
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {

        // Only a single-ended touch hides the notice here; a drag hides it in onProgressChanged
        // when done is true.
        if (singleEnded) {
            hideAllNotice();
        }
    }

    @Override
    protected void actionDidOKFront() {
        super.actionDidOKFront();

        // shutdownNow discards queued blends and interrupts any running one. A new executor is
        // installed because a shut-down executor rejects further tasks.
        blendQueue.shutdownNow();
        blendQueue = getThreadPoolExecutor();
    }

    @Override
    protected void actionDidOKSendEventWithOptions(HashMap map) {
        // Sets the inherited name field to the filter name before the super call sends the event.
        name = imageProcessor.currentFilter.name;
        super.actionDidOKSendEventWithOptions(map);
    }

    @Override
    protected void actionDidCancelFront() {
        super.actionDidCancelFront();

        // Same executor reset as on OK.
        blendQueue.shutdownNow();
        blendQueue = getThreadPoolExecutor();
    }

    @Override
    public void onBeforeShowBitmap() {
        super.onBeforeShowBitmap();

        // Hiding filmView uncovers whatever the content layout draws beneath it, which is how the
        // compare button shows the unfiltered image.
        filmView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBeforeHideBitmap() {
        super.onBeforeHideBitmap();

        filmView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFilmFilterClicked(FilmFilterBar filmFilterBar, FilmFilterView filmFilterView, PresetFilter filter) {

        // A tap on a different filter selects it and renders it. A tap on the filter that is
        // already selected toggles the overlay bar instead.
        if (itemBar.selectedFilterView != filmFilterView) {
            itemBar.changeSelectedFilterView(filmFilterView, true, null);

            // Rendered with async false, so a tap is never dropped as a duplicate the way slider
            // events can be.
            changeImageProcessorFilter(filter, false);

            // notice
            showNoticeFilterAtCenter(filter);

        } else {

            // tapping the selected filter again toggles the overlay bar
            filmFilterView.performGlowAnimation();

            shownOverlayBar = !shownOverlayBar;

            // Input stays blocked from here until the animation's completion calls
            // endIgnoringAllEvents, so taps cannot stack toggles mid-animation.
            GlobalInteraction.beginIgnoringAllEvents();

            // In fade mode the bar must be visible before its alpha animates up; it is set GONE
            // only after a fade-out completes.
            if (menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade && shownOverlayBar) {
                overlayBar.setVisibility(View.VISIBLE);
            }

            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> valueHoldersList, List<Animator> animatorsList) {

                    if (CoordController.menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade) {
                        valueHoldersList.add(GlobalAnimator.getVVH(overlayBar, GlobalAnimator.getAlphaHolder((shownOverlayBar ? 1f : 0f))));
                    } else {
                        // In slide mode the target position comes from the layout rect for the new
                        // state; the arguments are negated because the helper takes hidden flags.
                        Rect overlayBarRect = getOverlayBarRect(!shownOverlayBar, !shownBottomBar, !shownInAppBanner);
                        valueHoldersList.add(GlobalAnimator.getVVH(overlayBar, GlobalAnimator.getTranslationYHolder(overlayBarRect.top)));
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {

                    if (CoordController.menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade) {
                        if (!shownOverlayBar) {
                            overlayBar.setVisibility(View.GONE);
                        }
                    }

                    GlobalInteraction.endIgnoringAllEvents();
                }
            });

            // The banner's target position is computed from the overlay bar's new state, so the
            // banner moves together with the bar.
            Rect inAppBannerRect = getInAppBannerReferenceRectWithNotOverlayBarsHidden(true, !shownOverlayBar, !shownSubOverlayBar);

            // InAppBanner 위치 이동
            if (subscriptionBannerLayout != null) {
                subscriptionBannerLayout.animateTranslationY(shownOverlayBar, inAppBannerRect.top, 300L);
            }
        }
    }

    @Override
    public String getInAppKey() {
        // Purchase key checked by useInAppBanner to decide whether premium filters show the
        // banner.
        return "moldiv.iap002.effect";
    }

    @Override
    public String getInAppAccessPointKey() {
        return "EditFilm";
    }

    @Override
    public int getInAppBannerType() {
        return InAppBanner.Type.FILTER.ordinal();
    }

    /**
     * Mixes beforeImage with filmProcessedImage at the current slider value. beforeImage is
     * captured when the task is created, while the slider value and filmProcessedImage are read
     * when the task runs.
     */
    private void blendProcess(final boolean async, final Image.Runnable completion) {

        final Image targetImage = beforeImage;

        Runnable blendRunnable = new Runnable() {
            @Override
            public void run() {

                Image processedImage;
                // The lock is held only while blending, so the main thread cannot swap
                // filmProcessedImage halfway through a read.
                synchronized (filmImageLock) {
                    processedImage = imageProcessor.createBlendProcessedImage(targetImage, filmProcessedImage, primarySeekBar.getValue());
                }

                if (completion != null) {

                    // An extra reference keeps the image alive until the main-thread callback has
                    // run; that reference is released after the callback, and the worker's own
                    // reference is released at the end of the task.
                    final Image finalProcessedImage = processedImage.retain();

                    AppThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            completion.run(finalProcessedImage);
                            finalProcessedImage.release();
                        }
                    });
                }

                processedImage.release();
            }
        };

        // A null blendQueue, before initialization or after destroy, means the blend is silently
        // skipped.
        if (blendQueue != null) {
            if (async) {

                Log.ast();

                // skip while a blend is already pending
                int count = (int) (blendQueue.getTaskCount() - blendQueue.getCompletedTaskCount());

                if (count <= 1) {
                    blendQueue.execute(blendRunnable);
                }
            } else {

                blendQueue.execute(blendRunnable);

                Log.ast();
            }
        }
    }

    /**
     * Runs the full film effect on the inherited actionQueue. Each call takes a new generation
     * number from actionQueueCount, so only the newest request renders and delivers its result.
     */
    protected void process(final boolean async, final Image.Runnable completion) {

        final Image targetImage = beforeImage;

        actionQueueCount++;
        final int blockActionQueueCount = actionQueueCount;

        Runnable imageRunnable = new Runnable() {
            @Override
            public void run() {

                // A newer request or willHide has changed the counter, so this older task returns
                // without rendering.
                if (blockActionQueueCount != actionQueueCount) {
                    return;
                }

                Image processedImage = imageProcessor.createProcessedImage(targetImage);

                if (completion != null) {

                    final Image finalProcessedImage = processedImage.retain();

                    AppThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // The generation is checked again on the main thread, because a newer
                            // request may have arrived while this one was rendering.
                            if (blockActionQueueCount == actionQueueCount) {
                                completion.run(finalProcessedImage);
                            }
                            finalProcessedImage.release();
                        }
                    });
                }

                processedImage.release();
            }
        };

        if (actionQueue != null) {

            if (async) {

                // Same coalescing as in blendProcess: async requests are dropped while more than
                // one task is unfinished.
                int count = (int) (actionQueue.getTaskCount() - actionQueue.getCompletedTaskCount());

                if (count <= 1) {
                    actionQueue.execute(imageRunnable);
                }

            } else {
                actionQueue.execute(imageRunnable);
            }
        }
    }

    /**
     * Order matters: the buttons and the stamp bitmap are refreshed first, so the processor
     * renders with the current settings. The film stage then replaces filmProcessedImage under the
     * lock and only afterwards triggers the blend stage, so the blend always uses the new film
     * result.
     */
    public void refreshImageProcessor(boolean async) {

        refreshLightLeakButton();
        refreshDatingStampButton();
        refreshDatingStampColorBitmap();

        process(async, new Image.Runnable() {
            @Override
            public void run(Image processedImage) {

                synchronized (filmImageLock) {
                    if (filmProcessedImage != null) {
                        filmProcessedImage.release();
                    }
                    filmProcessedImage = processedImage.retain();
                }

                // The blend is queued with the same async flag as the film stage.
                blendProcess(async, new Image.Runnable() {
                    @Override
                    public void run(Image processedImage) {

                        if (filmView != null) {
                            filmView.setImageBitmap(processedImage.getBitmap(false));
                        }

                        if (FilmController.this.processedImage != null) {
                            FilmController.this.processedImage.release();
                        }
                        FilmController.this.processedImage = processedImage.retain();
                    }
                });
            }
        });
    }

    @Override
    public int getFunctionBarHeight() {
        return GlobalResource.getPxInt((74f));
    }

    @Override
    public boolean useFunctionBar() {
        return true;
    }

    @Override
    public boolean useInAppBanner() {
        // False while the processor or filter is missing, so this can be called before
        // initialization; otherwise the banner is shown for premium filters the user has not
        // bought.
        return imageProcessor != null && imageProcessor.currentFilter != null
                && imageProcessor.currentFilter.premium && !GlobalPayment.ownedFunctionKey(getInAppKey());
    }

    @Override
    public void initializedActionController() {

        // The overlay bar starts hidden and appears only when the selected filter is tapped again.
        shownOverlayBar = false;
        overlayBar.setVisibility(View.GONE);

        // Created before super.initializedActionController() and before any render, because
        // blendProcess skips its work while blendQueue is null.
        blendQueue = getThreadPoolExecutor();

        super.initializedActionController();

        Random random = new Random();

        // image processor
        imageProcessor = new FilmImageProcessor(getActionLetterBitmap(), getActionLetterOption(), getActionLetterMap());
        imageProcessor.date = StoreManager.getManager().getExifDate();
        // nextInt(TOTAL - 1) gives a value from 0 to TOTAL - 2, so the light-leak transform is
        // picked at random from the transforms below TOTAL.
        imageProcessor.lightLeakTransform = TextureTransform.fromInt(random.nextInt(TextureTransform.TOTAL.asInt() - 1) % TextureTransform.TOTAL.asInt());

        // Pre-caches the process list from getCacheProcessesList on beforeImage in the background.
        imageProcessor.cacheImageAsync(beforeImage, getCacheProcessesList(), null);

        // film view
        ConstraintLayout.LayoutParams params = ConstraintLayoutHelper.getParentFitParams();
        filmView = new ImageView(context);
        filmView.setLayoutParams(params);
        filmView.setScaleType(ImageView.ScaleType.FIT_XY);
        // filmView fills the content layout and is drawn above what is already there; hiding it
        // reveals the original image.
        imageLayout.contentLayout.addView(filmView);

        // bar
        params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, getFunctionBarHeight());

        itemBar = new FilmFilterBar(context, FilmFilterManager.getManager().filters, GlobalResource.getBitmapFromDrawable("film_roll"));

        itemBar.setEventListener(this);

        itemBar.setLayoutParams(params);
        functionBar.setClipChildren(false);
        functionBar.addView(itemBar);

        // The left button toggles the date stamp. Its placeholder icon is replaced at once by
        // refreshDatingStampButton.
        topBar.setLeftButton(new ImageView(context), new AGSize(GlobalResource.getPxInt((36f)), GlobalResource.getPxInt((36f))));
        topBar.leftButton.setImageDrawable(GlobalResource.getDrawable("top_texture_shuffle_default"));
        topBar.leftButton.setOnClickListener(datingStampButtonClickListener);
        datingStampButton = topBar.leftButton;
        refreshDatingStampButton();

        // The left sub-button toggles the light leak, with the same placeholder-then-refresh
        // pattern.
        topBar.setLeftSubButton(new ImageView(context), new AGSize(GlobalResource.getPxInt((36f)), GlobalResource.getPxInt((36f))));
        topBar.leftSubButton.setImageDrawable(GlobalResource.getDrawable("top_texture_shuffle_default"));
        topBar.leftSubButton.setOnClickListener(lightLeakButtonClickListener);
        lightLeakButton = topBar.leftSubButton;
        refreshLightLeakButton();

        // The right button is the press-and-hold compare control, driven by a touch listener
        // rather than a click listener.
        topBar.setRightButton(new ImageView(context), new AGSize(GlobalResource.getPxInt((36f)), GlobalResource.getPxInt((36f))));
        topBar.rightButton.setImageDrawable(GlobalStateList.getStateListDrawable("top_compare_default"));
        topBar.rightButton.setOnTouchListener(topRightButtonTouchListener);
        originalButton = topBar.rightButton;
        originalButton.setEnabled(true);

        Rect seekBarMaxRect = getSeekBarLayoutRect();
        Drawable upDrawable = GlobalResource.getDrawable("bar_on");
        Drawable downDrawable = GlobalResource.getDrawable("bar_off");
        // The track drawables take the seek bar area's height, so the bar fills its layout rect
        // vertically.
        upDrawable.setBounds(0, 0, upDrawable.getIntrinsicWidth(), seekBarMaxRect.height());
        downDrawable.setBounds(0, 0, upDrawable.getIntrinsicWidth(), seekBarMaxRect.height());
        Drawable thumsbDrawable = GlobalResource.getDrawable("bar_but_off");

        Rect rect = getSeekBarRectWithSeekBarPosition(0, getSeekBarCount());
        RelativeLayout.LayoutParams seekBarParams = new RelativeLayout.LayoutParams(rect.width(), rect.height());
        seekBarParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // The slider value is the blend opacity read by blendProcess; the reset handler sets it
        // back to 1.
        primarySeekBar = new SeekBar(context, 0f, 1f, 1f);
        primarySeekBar.setTag(1);
        primarySeekBar.setThumb(thumsbDrawable);
        primarySeekBar.setThumbOffset(thumsbDrawable.getIntrinsicWidth() / 2);
        primarySeekBar.setOnEventListener(this);
        primarySeekBar.setProgressDrawable(upDrawable, downDrawable);
        primarySeekBar.setLayoutParams(seekBarParams);
        addSeekBar(primarySeekBar);
    }

    // only the first process of the first film filter is cached
    public ArrayList<PresetProcess> getCacheProcessesList() {

        PresetProcess cacheProcess = null;
        List<PresetProcess> processArrayList = FilmFilterManager.getManager().filters.get(0).getEnumeratedProcessArrayList();
        for (PresetProcess process : processArrayList) {
            cacheProcess = process;
            break;
        }

        ArrayList<PresetProcess> cacheProcesses = new ArrayList<>();
        if (cacheProcess != null) {
            cacheProcesses.add(cacheProcess);
        }

        return cacheProcesses;
    }

}
