/*
 * Edits a photo into a square picture whose empty area is filled with a solid color, a
 * glass-effect copy of the photo, or a tiled asset pattern with a hue shift. The function bar
 * buttons switch the photo's placement on SquareCanvas between fit, fill, center and straighten.
 * The fifth button opens a bottom panel that holds a color palette, a blur or hue slider and a
 * scrolling row of pattern buttons. Preview renders share patternBitmap and run either on
 * actionQueue or on the calling thread, and their results are posted back to the main thread. On
 * confirm, getActionOptions turns the canvas placement and the background choice into an options
 * map, and the static createProcessedImage rebuilds the full-size square from the source image and
 * that map.
 */
package com.privodex.Moldiv.edit.action.design.square;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.edit.action.ActionController;
import com.privodex.Moldiv.main.model.Notice;
import com.privodex.Moldiv.main.util.UIColor;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.manager.ImageManager;
import com.privodex.aimg.edit.view.EditLayout;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.app.AppThread;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.SeekBar;
import com.privodex.ui.spoid.ColorSpoidIndicator;
import com.privodex.ui.spoid.ColorSpoidView;
import com.privodex.util.AssetUtil;
import com.privodex.util.FormatUtil;
import com.pelratec.GlobalInteraction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements SeekBar.OnEventListener for both sliders and tells them apart by comparing
 * references. currentImageIndex is the mode switch read almost everywhere: -1 means a solid color,
 * glassImageIndex means the glass background, and any larger value indexes patternImageNames and
 * the button at the same position in patternListLinearLayout.
 */
public class SquareController extends ActionController implements SeekBar.OnEventListener{

    public static String TAG = "SquareController";

    // Members
    public SquareCanvas canvas;

    // Stage View
    private RelativeLayout canvasTouchView;

    // Bottom Color View
    private int closeImageIndex = 0;
    /**
     * Position of the glass entry in both name lists and in the pattern row; closeImageIndex above
     * is the back entry, which closes the panel instead of selecting anything, and every entry
     * after the glass one is a premium pattern.
     */
    private int glassImageIndex = 1;
    /**
     * True while the bottom color and pattern panel is open; getCanvasRect callers,
     * getNoticeMarginOffset and the canvasTouchView listener all change behavior on it, and
     * closeButton clears it only when its hide animation ends.
     */
    private boolean shownColorPatternView = false;
    /**
     * Chooses what the panel's top strip shows: false shows colorBar, true shows the blur or hue
     * slider in its place; tapping the already selected pattern button flips it, and patternButton
     * resets it to false.
     */
    private boolean showPrimarySlider = false;
    private RelativeLayout colorPatternView;
    /**
     * -1 for a solid color (set at start, by the palette and by closeButton), glassImageIndex for
     * the glass background, otherwise a position in patternImageNames.
     */
    private int currentImageIndex;

    private LinearLayout patternBar;
    private HorizontalScrollView patternScroll;
    private LinearLayout patternListLinearLayout;
    private SeekBar blurSlider;
    private LinearLayout colorBar;
    private ColorSpoidView paletteBarView;
    private ColorSpoidIndicator colorPicker;
    private SeekBar hueSlider;
    /**
     * Preview surface drawn behind the photo, 512 or 1024 pixels square depending on content
     * width; the palette and closeButton fill it on the main thread, pattern renders tile into it,
     * possibly from actionQueue, and it is handed to canvas.backgroundView after each change.
     */
    private Bitmap patternBitmap;
    /**
     * Wraps patternBitmap, so drawColor and the tiled drawables write straight into that bitmap.
     */
    private Canvas patternCanvas;

    // Member Value
    private float strengthValue;
    /**
     * Hue slider value in 0..3.6, where 0 draws the pattern unchanged; strengthValue above holds
     * the glass slider value in 0..1 and defaults to 0.5.
     */
    private float hueValue;

    // ImageNames
    private ArrayList<String> patternImageNames;
    /**
     * Thumbnail drawable names kept in step with patternImageNames: entry i of each list, the tag
     * and index of the i-th button, and its child position in patternListLinearLayout all refer to
     * the same item, so entries must be added to or removed from both lists together.
     */
    private ArrayList<String> patternImageThumbs;

    // Custom
    private Rect previewRect;

    // MARK: -

    // 스포이드 리스너
    private View.OnTouchListener spoidListener = new View.OnTouchListener() {
        // Palette touch handler. Touching the palette puts the background into solid color mode;
        // the first touch after a glass or pattern choice also returns both sliders and both
        // values to their defaults, so a slider opened later does not show a stale position.
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            if (currentImageIndex != -1) {
                currentImageIndex = -1;

                strengthValue = defaultStrengthValue();
                blurSlider.updateSeekBarValue(0.0f, 1.0f, 0.5f);

                hueValue = defaultHueValue();
                hueSlider.updateSeekBarValue(0.0f, 3.6f, 0.0f);
            }

            // The cast holds because this listener is attached only to paletteBarView.
            ColorSpoidView spoidView = (ColorSpoidView) view;

            switch ( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:

                    // 현재 값 적용
                    spoidView.onTouchEventAction(event);

                    // 인디케이터 이동
                    colorPicker.setIndicatorPosition(spoidView);
                    colorPicker.toggleTouchFlag(true);

                    // 컬러 적용
                    canvas.setBackgroundColor(spoidView.getSelectedColor());
                    // Filling patternBitmap as well as setting the view color keeps
                    // backgroundView, which displays patternBitmap, showing the picked color.
                    patternCanvas.drawColor(spoidView.getSelectedColor());
                    canvas.backgroundView.setImageBitmap(patternBitmap);

                    // 패턴버튼 변경
                    int patternButtonIndex = getFunctionBarViewButtonCount() - 1;
                    // The color button is the last function bar slot, and its ImageView was given
                    // its slot number as id, so findViewById with that number finds it; its swatch
                    // is redrawn in the picked color.
                    ImageView colorPatternButton = functionBarView.getChildAt(patternButtonIndex).findViewById(patternButtonIndex);
                    colorPatternButton.setImageBitmap(patternButtonBitmapWithColor(spoidView.getSelectedColor()));

                    // 패턴 되돌리기
                    for (int i = 0; i < patternListLinearLayout.getChildCount(); i++) {
                        // No pattern is selected in color mode, so the highlight is cleared from
                        // every pattern button.
                        SquarePatternButton button = (SquarePatternButton) patternListLinearLayout.getChildAt(i);
                        button.unselectedItem();
                    }

                    // IAP
                    if (shownInAppBanner) {
                        // A solid color is free, so any premium banner is dismissed and the canvas
                        // is laid out again for the space the banner leaves.
                        shownInAppBanner = false;

                        // subviews
                        refreshSubviewsForInApp( true );

                        // Banner
                        subscriptionBannerLayout.hideAnimation();
                    }

                    break;

                // Dragging repeats the color update on every move but skips the pattern reset and
                // banner work already done on ACTION_DOWN.
                case MotionEvent.ACTION_MOVE:

                    // 현재 값 적용
                    spoidView.onTouchEventAction(event);

                    // 인디케이터 이동
                    colorPicker.setIndicatorPosition(spoidView);

                    // set
                    canvas.setBackgroundColor(spoidView.getSelectedColor());
                    patternCanvas.drawColor(spoidView.getSelectedColor());
                    canvas.backgroundView.setImageBitmap(patternBitmap);

                    // 패턴버튼
                    int patternButtonIndex2 = getFunctionBarViewButtonCount() - 1;
                    ImageView colorPatternButton2 = functionBarView.getChildAt(patternButtonIndex2).findViewById(patternButtonIndex2);
                    colorPatternButton2.setImageBitmap(patternButtonBitmapWithColor(spoidView.getSelectedColor()));

                    break;

                // Lifting the finger only settles the indicator and clears its touch flag; the
                // color applied last on DOWN or MOVE stays.
                case MotionEvent.ACTION_UP:

                    // 인디케이터 이동
                    colorPicker.setIndicatorPosition(spoidView);
                    colorPicker.toggleTouchFlag(false);

                    break;
            }

            // Consuming every event keeps the MOVE and UP events of the same gesture coming to
            // this listener.
            return true;
        }
    };

    // action bar
    private View.OnClickListener onClickListenerItem = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each function bar ImageView carries its slot number as tag, set in
            // initializedActionController in the same order as switchImageResources: 0 fit, 1
            // fill, 2 center, 3 straighten, 4 color panel.
            int tag = (Integer) view.getTag();

            if ( tag == 0 ) {
                fitButton();
            } else if ( tag == 1 ) {
                fillButton();
            } else if ( tag == 2 ) {
                centerButton();
            } else if ( tag == 3 ) {
                straightenButton();
            } else if ( tag == 4 ) {
                patternButton();
            }
        }
    };

    // Pattern Item Click
    private View.OnClickListener patternItemClickListener = new View.OnClickListener() {
        // Pattern row tap handler. Tapping a different button changes the background and updates
        // the premium banner; tapping the current one toggles the panel's top strip between
        // colorBar and the slider for that mode. Either way the row then scrolls the tapped button
        // toward the middle.
        @Override
        public void onClick(View view) {

            SquarePatternButton patternItem = (SquarePatternButton) view;
            // Read before any state changes; initPatternScroll flags only the buttons after the
            // glass entry as premium.
            boolean isPremiumItem = patternItem.isPremium;
            // The tag equals the button's position in the row, so it indexes patternImageNames
            // directly.
            int index = (Integer) view.getTag();

            // Item Select
            if (currentImageIndex != index) {
                // The back entry closes the panel and leaves the current background as closeButton
                // decides.
                if (index == closeImageIndex) {
                    closeButton();
                } else {

                    // The new index is stored first, then the highlight loop compares it with each
                    // button's index, so only the tapped button stays selected.
                    currentImageIndex = index;
                    for (int i = 0; i < patternListLinearLayout.getChildCount(); i++) {
                        SquarePatternButton button = (SquarePatternButton) patternListLinearLayout.getChildAt(i);
                        if (currentImageIndex == button.getIndex()) {
                            button.selectedItem();
                        } else {
                            button.unselectedItem();
                        }
                    }

                    // Glass: if a slider is showing, it is switched to the blur slider at its
                    // midpoint, then the glass background is rendered from strengthValue.
                    if (currentImageIndex == glassImageIndex) {

                        // seekbar update
                        if (showPrimarySlider) {
                            blurSlider.updateSeekBarValue(0.0f, 1.0f, 0.5f);
                            blurSlider.setAlpha(1.0f);
                            blurSlider.setVisibility(View.VISIBLE);
                            hueSlider.setAlpha(0.0f);
                            hueSlider.setVisibility(View.INVISIBLE);
                        }

                        strengthValue = defaultStrengthValue();
                        // Not skipped when busy, so this selection is queued even while earlier
                        // renders are pending; the completion runs on the main thread with the
                        // glass Image.
                        process( false, new Image.Runnable() {
                            @Override
                            public void run(Image target) {
                                canvas.backgroundView.setImageBitmap( target.getBitmap(false) );
                            }
                        } );

                    } else {

                        // seekbar update
                        if (showPrimarySlider) {
                            hueSlider.updateSeekBarValue(0.0f, 3.6f, 0.0f);
                            hueSlider.setAlpha(1.0f);
                            hueSlider.setVisibility(View.VISIBLE);
                            blurSlider.setAlpha(0.0f);
                            blurSlider.setVisibility(View.INVISIBLE);
                        }

                        // Patterns start with no hue shift; because skipIfBusy is false this
                        // render runs at once on the main thread, and backgroundView is pointed at
                        // patternBitmap from the posted completion.
                        hueValue = defaultHueValue();
                        setBackgroundPatternColorWithImageName( patternImageNames.get(currentImageIndex), hueValue,  false, new Image.Runnable() {
                            @Override
                            public void run(Image target) {
                                canvas.backgroundView.setImageBitmap( patternBitmap );
                            }
                        } );
                    }

                    // The color function button now shows the chosen item's thumbnail instead of a
                    // color swatch.
                    int patternButtonIndex = getFunctionBarViewButtonCount() - 1;
                    ImageView colorPatternButton = functionBarView.getChildAt(patternButtonIndex).findViewById(patternButtonIndex);
                    colorPatternButton.setImageBitmap( patternButtonBitmapWithBitmap(patternItem.getThumbnailBitmap()) );
                }

                // In App Check
                if (isPremiumItem) {

                    // True only for an index above glassImageIndex while the background purchase
                    // is not owned. The first premium tap makes room for the banner and slides it
                    // in; later premium taps while it is up only play its pop animation.
                    boolean shownInApp = useInAppSquareBanner();
                    if (shownInApp && !shownInAppBanner) {

                        // once reset
                        shownInAppBanner = useInAppSquareBanner();

                        // draw layout
                        refreshSubviewsForInApp( true );

                        subscriptionBannerLayout.bringToFront();
                        subscriptionBannerLayout.showAnimation();

                    } else if (shownInApp && shownInAppBanner) {
                        subscriptionBannerLayout.animatePopWithCompletion(null);
                    }

                } else {
                    // A free choice such as glass dismisses a banner left over from an earlier
                    // premium pick.
                    if (shownInAppBanner) {
                        shownInAppBanner = false;
                        refreshSubviewsForInApp( true );
                        subscriptionBannerLayout.hideAnimation();
                    }
                }

            } else {
                if (currentImageIndex == closeImageIndex) {
                    closeButton();
                } else {

                    for (int i = 0; i < patternListLinearLayout.getChildCount(); i++) {

                        SquarePatternButton button = (SquarePatternButton) patternListLinearLayout.getChildAt(i);

                        if (currentImageIndex == button.getIndex()) {
                            button.selectedItem();

                        } else {
                            button.unselectedItem();
                        }
                    }

                    // Same button tapped again: colorBar and the slider for the current mode
                    // cross-fade over a 0.2 duration; touches are ignored until the fade ends, and
                    // the faded-out view is set INVISIBLE at the end so it stops taking touches.
                    if (showPrimarySlider) {

                        showPrimarySlider = false;

                        GlobalInteraction.beginIgnoringAllEvents();

                        GlobalAnimator.animateViews(0.2f, new GlobalAnimator.AnimatorsCallback() {
                            @Override
                            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs, List<Animator> animators) {

                                colorBar.setVisibility(View.VISIBLE);
                                vvhs.add( GlobalAnimator.getVVH(colorBar, GlobalAnimator.getAlphaHolder(1.0f)) );

                                if (currentImageIndex == glassImageIndex) {
                                    vvhs.add( GlobalAnimator.getVVH(blurSlider, GlobalAnimator.getAlphaHolder(0.0f)) );

                                } else {
                                    vvhs.add( GlobalAnimator.getVVH(hueSlider, GlobalAnimator.getAlphaHolder(0.0f)) );
                                }
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {

                                if (currentImageIndex == glassImageIndex) {
                                    blurSlider.setVisibility(View.INVISIBLE);

                                } else {
                                    hueSlider.setVisibility(View.INVISIBLE);
                                }

                                GlobalInteraction.endIgnoringAllEvents();
                            }
                        });

                    } else {

                        // Before fading in, the slider is loaded with the current strengthValue or
                        // hueValue, so it shows the stored value and not an old thumb position.
                        showPrimarySlider = true;

                        GlobalInteraction.beginIgnoringAllEvents();

                        GlobalAnimator.animateViews(0.2f, new GlobalAnimator.AnimatorsCallback() {
                            @Override
                            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs, List<Animator> animators) {

                                vvhs.add( GlobalAnimator.getVVH(colorBar, GlobalAnimator.getAlphaHolder(0.0f)) );

                                if (currentImageIndex == glassImageIndex) {
                                    blurSlider.updateSeekBarValue( 0.0f, 1.0f, strengthValue );
                                    blurSlider.setVisibility(View.VISIBLE);

                                } else {
                                    hueSlider.updateSeekBarValue( 0.0f, 3.6f, hueValue );
                                    hueSlider.setVisibility(View.VISIBLE);
                                }

                                if (currentImageIndex == glassImageIndex) {
                                    vvhs.add( GlobalAnimator.getVVH(blurSlider, GlobalAnimator.getAlphaHolder(1.0f)) );

                                } else {
                                    vvhs.add( GlobalAnimator.getVVH(hueSlider, GlobalAnimator.getAlphaHolder(1.0f)) );
                                }
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                colorBar.setVisibility(android.view.View.INVISIBLE);

                                GlobalInteraction.endIgnoringAllEvents();
                            }
                        });
                    }
                }
            }

            // Scroll offset that centers the tapped button, animated on patternScroll's scrollX
            // over a 0.3 duration.
            final int offset = patternScroll.getScrollOffsetXToDisplayCenter((int) view.getX(), view.getWidth());
            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs, List<Animator> animators) {
                    vvhs.add( GlobalAnimator.getVVH(patternScroll, GlobalAnimator.getScrollXHolder(offset) ) );
                }
            }, null);
        }
    };

    // MARK: -
    public SquareController(Context context,
            com.privodex.aimg.edit.action.ActionController.OnActionControllerListener listener,
            com.privodex.aimg.edit.action.ActionController.Adapter adapter) {
        // Only forwards to ActionController; views and bitmaps are built later in
        // initializedActionController.
        super(context, listener, adapter);
    }

    /**
     * Preview-size options: originalTargetSize is passed in and getActionOptions overwrites it in
     * place with the square output size.
     */
    private HashMap actionOptions() {
        return getActionOptions(originalTargetSize);
    }

    // MARK: - Code Methods
    private void centerButton() {

        // Logs the center choice and shows its notice; the mode switch below follows the same
        // pattern as fit, fill and straighten.
        GlobalLog.performSafety(new Runnable() {
            @Override
            public void run() {
                GlobalLog.logEvent("Square", GlobalLog.getParam("Edit", "Center"));
            }
        });

        showNotice(GlobalResource.getString("square_center"), getNoticeMargin(), true, true);

        // Switch to Center, or re-animate when already centered
        if (!canvas.isCenter()) {
            canvas.setCenter();

        } else {
            canvas.animateImageView();
        }
    }

    /**
     * Builds the glass background. value is remapped as (0.1 + value) / 1.1, so 0 becomes about
     * 0.09, 0.5 about 0.55 and 1 stays 1. The source is halved in each dimension, center-cropped
     * to a square and run through ImageEngine.createGlassWithStrength. Each intermediate Image is
     * released as soon as the next stage exists, and the returned Bitmap is handed to the caller.
     */
    public static Bitmap createBackgroundGlassBitmapWithImage(Image beforeImage, AGSize sourceImageSize, float value) {

        // Value
        value = (0.1f + value) / 1.1f;

        // Resize
        Image target = ImageEngine.createResize(beforeImage, (int) (beforeImage.getWidth() * 0.5), (int) (beforeImage.getHeight() * 0.5));

        // Cropping
        Image cropImage = null;
        // Portrait or square input keeps the full width and crops rows from the middle: a halved
        // 400x600 image is cut from 100 to 500, a 400x400 square; landscape input crops columns
        // the same way.
        if (target.getWidth() <= target.getHeight()) {
            cropImage = ImageEngine.createCrop(target, 0.0f, (target.getHeight() - target.getWidth()) * 0.5f, target.getWidth(), (target.getHeight() + target.getWidth()) * 0.5f);

        } else {
            cropImage = ImageEngine.createCrop(target, (target.getWidth() - target.getHeight()) * 0.5f, 0, (target.getWidth() + target.getHeight()) * 0.5f, target.getHeight());
        }
        target.release();

        // Glass
        Image glassImage = ImageEngine.createGlassWithStrength(cropImage, 0, value);
        cropImage.release();

        Bitmap glassBitmap = glassImage.getBitmap(true);
        glassImage.release();

        return glassBitmap;
    }

    /**
     * Output-side pattern: a 1024x1024 ARGB bitmap tiled with the asset at its own size. The
     * preview on narrow screens halves both patternBitmap and the asset, so the number of tiles
     * across matches this output.
     */
    public static Bitmap createBackgroundPatternBitmapWithImageName(Context context, String imageName, float hueValue) {

        Bitmap bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Bitmap target = AssetUtil.getBitmap( imageName );
        SquareController.drawBackgroundPatternBitmapWithTargetBitmap(canvas, bitmap, context, target, hueValue);

        return bitmap;
    }

    /**
     * Rebuilds the final square from the source and an options map made by getActionOptions. The
     * background is picked by key: "glass" is checked before "patternImageName", and with neither
     * a 1024 square of "color" or white is used. That background is resized to
     * appliedSourceImageSize, and the photo is drawn over it with the stored center, scale and
     * angle.
     */
    public static Image createProcessedImage(Context context, Image resumedImage, HashMap<String, Object> eventInformation, HashMap<String, Object> options) {

        // Origin Value
        PointF centerRatio = (PointF) options.get("centerRatio");
        // The unboxing casts need "scale" and "angle" present as Float values; a missing key ends
        // in a NullPointerException.
        float scale = (float) options.get("scale");
        float angle = (float) options.get("angle");

        Image patternImage;

        AGSize sourceImageSize = (AGSize) options.get("appliedSourceImageSize");

        if(options.get("glass") != null) {

            // The glass is computed from the full source being exported, at the stored strength.
            Bitmap glassBitmap = createBackgroundGlassBitmapWithImage( resumedImage, sourceImageSize, (float) options.get("glass") );

            patternImage = new Image(glassBitmap);
            patternImage.recycleExternalBitmap(glassBitmap);

        } else if (options.get("patternImageName") != null) {

            Bitmap patternBitmap = createBackgroundPatternBitmapWithImageName( context, (String) options.get("patternImageName"), (float) options.get("hueValue") );

            patternImage = new Image(patternBitmap);
            patternImage.recycleExternalBitmap(patternBitmap);

        } else {

            // Solid color mode; white when the map has no "color" entry.
            Bitmap colorBitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
            Canvas colorCanvas = new Canvas(colorBitmap);

            if (options.get("color") != null) {
                colorCanvas.drawColor( (int) options.get("color") );

            } else {
                colorCanvas.drawColor(Color.WHITE);
            }
            patternImage = new Image(colorBitmap);
            patternImage.recycleExternalBitmap(colorBitmap);
        }

        // Photo center in output pixels: a centerRatio of (0.5, 0.4) on a 1250 square gives (625,
        // 500).
        PointF targetCenter = new PointF( ((float) sourceImageSize.width) * centerRatio.x,  ((float) sourceImageSize.height) * centerRatio.y );

        // Draw Rect
        RectF drawRect;
        // The photo's longer side is made output side times scale. Landscape: width is side times
        // scale and height follows the aspect ratio; the division here is integer and truncates
        // before scaling, e.g. side 1000 with a 3000x2000 photo gives 666, then 799.2 at scale 1.2
        // next to a width of 1200.
        if (resumedImage.getWidth() > resumedImage.getHeight()) {
            drawRect = new RectF(
                    0.0f,
                    0.0f,
                    ((float) sourceImageSize.width) * scale,
                    (sourceImageSize.width * resumedImage.getHeight() / resumedImage.getWidth()) * scale);

        } else {
            // Portrait or square: height is side times scale, and width follows the aspect ratio
            // the same way.
            drawRect = new RectF(
                    0.0f,
                    0.0f,
                    (sourceImageSize.height * resumedImage.getWidth() / resumedImage.getHeight()) * scale,
                    ((float) sourceImageSize.height) * scale);
        }

        // Pattern Image Resize
        Image resizeImage = ImageEngine.createResize(patternImage, sourceImageSize.width, sourceImageSize.height);
        patternImage.release();

        // Canvas
        Bitmap targetBitmap = resizeImage.getBitmap( true );
        Canvas canvas = new Canvas(targetBitmap);

        // The Image is released once its Bitmap has been taken; the Canvas draws into
        // targetBitmap.
        resizeImage.release();

        // Matrix
        Matrix largeMatrix = new Matrix();
        // Moves the drawRect center to the origin, rotates by angle about that point, then moves
        // it to targetCenter, so the photo turns about its own center and lands at the stored
        // position.
        largeMatrix.setTranslate( -drawRect.width() / 2.0f,  -drawRect.height() / 2.0f );
        largeMatrix.postRotate( angle, 0.0f, 0.0f );
        largeMatrix.postTranslate( targetCenter.x, targetCenter.y );

        // Anti Alias
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.setMatrix( largeMatrix );
        // The photo is stretched into drawRect under that matrix, on top of the resized
        // background.
        canvas.drawBitmap( resumedImage.getBitmap( false ), null, drawRect, paint);

        largeMatrix.reset();

        return new Image( targetBitmap );
    }

    /**
     * Tiles targetImage across targetBitmap's bounds through canvas. A hueValue of exactly 0 draws
     * the asset as is; any other value first shifts the hue with createHueSaturationVibrance.
     */
    public static void drawBackgroundPatternBitmapWithTargetBitmap(Canvas canvas, Bitmap targetBitmap, Context context, Bitmap targetImage, float hueValue) {

        if (hueValue == 0.0f) {
            BitmapDrawable colorPatterns  = new BitmapDrawable(context.getResources(), targetImage);
            colorPatterns.setBounds(0, 0, targetBitmap.getWidth(), targetBitmap.getHeight());
            colorPatterns.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            colorPatterns.draw(canvas);

        } else {

            // Maps the slider range 0..3.6 to 0..2 and wraps the upper half to negative values:
            // 0.9 gives 0.5, 1.8 gives 1.0, and 2.7 gives 1.5 and then -0.5, so the result stays
            // within -1..1.
            float targetValue = (float)(hueValue / 1.8);
            if (targetValue > 1.0f) {
                targetValue = targetValue - 2.0f;
            }

            Image sourceImage = new Image( targetImage );
            Image hueResultImage = ImageEngine.createHueSaturationVibrance(sourceImage, targetValue, 0, 0);

            // The shifted bitmap is taken out before both Images are released.
            Bitmap targetResultImage = hueResultImage.getBitmap( true );

            sourceImage.release();
            hueResultImage.release();

            BitmapDrawable colorPatterns  = new BitmapDrawable(context.getResources(), targetResultImage);
            colorPatterns.setBounds(0, 0, targetBitmap.getWidth(), targetBitmap.getHeight());
            colorPatterns.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            colorPatterns.draw(canvas);
        }
    }

    private void fillButton() {

        // Logs the fill choice and shows its notice; the mode switch follows centerButton.
        GlobalLog.performSafety(new Runnable() {
            @Override
            public void run() {
                GlobalLog.logEvent("Square", GlobalLog.getParams("Edit", "Fill", "Type", "Fill"));
            }
        });

        showNotice(GlobalResource.getString("square_fill"), getNoticeMargin(), true, true);

        // Switch to Fill, or re-animate when already filled
        if (!canvas.isFill()) {
            canvas.setFill();

        } else {
            canvas.animateImageView();
        }
    }

    private void fitButton() {

        // Logs the fit choice and shows its notice; the mode switch follows centerButton.
        GlobalLog.performSafety(new Runnable() {
            @Override
            public void run() {
                GlobalLog.logEvent("Square", GlobalLog.getParams("Edit", "Fit", "Type", "Fit"));
            }
        });

        showNotice(GlobalResource.getString("square_fit"), getNoticeMargin(), true, true);

        // Switch to Fit, or re-animate when already fitted
        if (!canvas.isFit()) {
            canvas.setFit();

        } else {
            canvas.animateImageView();
        }
    }

    /**
     * Localized title of this action.
     */
    public static String getActionName() {
        return GlobalResource.getString("square");
    }

    /**
     * Square area for the canvas inside stageLayout. The usable height leaves out the panel when
     * it is shown, otherwise the bottom and function bars, and in both cases the banner height;
     * the side is the smaller of width and height, centered along the longer one. With the banner
     * at the top the square starts below it, and the second flag insets the result by
     * getOffsetInsets.
     */
    private Rect getCanvasRect(boolean shownColorPatternView, boolean subscriptionInAppBannerNotHide) {

        int showWidth = stageLayout.getWidth();
        int showHeight = shownColorPatternView ? stageLayout.getHeight() - getColorPatternViewHeight() - getInAppBannerViewHeight() : stageLayout.getHeight() - getBottomBarHeight() - getFunctionBarHeight() - getInAppBannerViewHeight();
        int topMargin = isInAppBannerPositionTop() ? getInAppBannerViewHeight() : 0;
        int leftRightMargin = 0;

        // e.g. 1920 wide with 900 usable height: the left margin is (1920 - 900) / 2 = 510 and the
        // side 900, giving (510, 0, 1410, 900).
        if (showWidth > showHeight) {
            leftRightMargin = ((showWidth - showHeight) / 2);
            showWidth = showHeight;
        } else {
            // e.g. 1080 wide with 1500 usable height: (1500 - 1080) / 2 = 210 is added to the top,
            // giving (0, 210, 1080, 1290).
            topMargin = (topMargin + (showHeight - showWidth) / 2);
        }

        Rect returnRect = new Rect(leftRightMargin, topMargin, leftRightMargin + showWidth, topMargin + showWidth);

        if (subscriptionInAppBannerNotHide) {
            AGSize offset = getOffsetInsets();
            returnRect.inset( offset.width, offset.height );
        }

        return returnRect;
    }

    /**
     * Size of the touch catcher: the whole stage except the panel height at the bottom, so taps
     * above the panel reach canvasTouchView.
     */
    private Rect getCloseTouchViewRect() {
        return new Rect(
                0,
                0,
                stageLayout.getWidth(),
                stageLayout.getHeight() - getColorPatternViewHeight());
    }

    /**
     * Height of colorBar and of the slider strip that takes its place.
     */
    private int getColorBarHeight() {
        return GlobalResource.getPxInt(44);
    }

    /**
     * Panel frame used by the show, hide and purchase layouts, whose callers read only its top:
     * the stage height when the argument is true, the stage height minus the panel height when it
     * is false; callers pass !shownColorPatternView.
     */
    private Rect getColorPatternViewFrame(boolean visible) {

        Rect frame = new Rect();

        if (visible) {
            frame = new Rect(
                    0,
                    stageLayout.getHeight(),
                    stageLayout.getWidth(),
                    getColorBarHeight());
        } else {
            frame = new Rect(
                    0,
                    stageLayout.getHeight() - getColorPatternViewHeight(),
                    stageLayout.getWidth(),
                    getColorPatternViewHeight());
        }
        return frame;
    }

    private int getPaletteHeight() {
        return GlobalResource.getPxInt(14);
    }

    private int getPaletteSideMargin() {
        return GlobalResource.getPxInt(9);
    }

    /**
     * Palette width: 80% of the content width on tablets, otherwise the shorter content side minus
     * the side margin on each end.
     */
    private int getPaletteWidth() {
        return (GlobalFeature.getScreenType().isTablet()) ? (int) (GlobalFeature.getContentSize().width * 0.80f) : GlobalFeature.getContentSize().getShortLength() - getPaletteSideMargin() * 2;
    }

    private int getPatternBarHeight() {
        return GlobalResource.getPxInt(52);
    }

    /**
     * Horizontal padding of both sliders: 10% of the content width on tablets, otherwise
     * getPxInt(15).
     */
    private int getSeekBarPadding() {
        return (GlobalFeature.getScreenType().isTablet()) ? (int) (GlobalFeature.getContentSize().width * 0.10f) : GlobalResource.getPxInt(15);
    }

    /**
     * Label for the slider notice: the blur text for the glass entry and the hue text for any
     * other index, -1 included.
     */
    private String getSeekBarTitleImageIndex(int index) {
        String returnString = "";

        if (index == glassImageIndex) {
            returnString = GlobalResource.getString("general_blur");

        } else {
            returnString = GlobalResource.getString("general_hue");
        }

        return returnString;
    }

    /**
     * Builds the pattern row inside colorPatternView: a bottom-aligned bar holding a horizontal
     * scroll view, which holds one SquarePatternButton per thumbnail name. Button i gets tag i,
     * index i and row position i, the link that click handling, closeButton and getActionOptions
     * depend on. beforeImage must already be set, because the glass thumbnail is rendered from it.
     */
    private void initPatternScroll() {
        // patternBar
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, getPatternBarHeight() );
        ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        patternBar = new LinearLayout(context);
        patternBar.setLayoutParams(layoutParams);
        patternBar.setClipChildren(false);
        colorPatternView.addView(patternBar);

        // patternBar - pattern scroll
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        patternScroll = new HorizontalScrollView(context);
        patternScroll.setLayoutParams(layoutParams);
        patternScroll.setId(GlobalControl.generateViewId());
        patternScroll.setHorizontalScrollBarEnabled(false);
        patternScroll.setClipChildren(false);
        // Hands each event to the scroll view's own onTouchEvent and returns its result.
        patternScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return v.onTouchEvent(event);
            }
        });
        patternBar.addView(patternScroll);

        // patternBar - pattern scroll - pattern linear layout
        int patternItemWidth = (int) (context.getResources().getDimension(R.dimen.color_pattern_list_item_width));
        int patternItemHeight = (int) (context.getResources().getDimension(R.dimen.color_pattern_list_item_height));
        int patternItemSideMargin = (int) (context.getResources().getDimension(R.dimen.color_pattern_list_item_left_margin));
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, patternItemHeight);
        patternListLinearLayout = new LinearLayout(context);
        patternListLinearLayout.setLayoutParams(layoutParams);
        patternListLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        patternListLinearLayout.setClipChildren(false);

        // pattern image names
        patternImageNames = new ArrayList<>();
        // Entries 0 and 1 stand for the back and glass items; real asset paths start at index 2
        // and are loaded through AssetUtil.getBitmap.
        patternImageNames.add("back");
        patternImageNames.add("glass");
        patternImageNames.add("patterns/love/border_love_01.jpg");
        patternImageNames.add("patterns/love/border_love_02.jpg");
        patternImageNames.add("patterns/love/border_love_03.jpg");
        patternImageNames.add("patterns/love/border_love_04.jpg");
        patternImageNames.add("patterns/love/border_love_05.jpg");
        patternImageNames.add("patterns/love/border_love_06.jpg");
        patternImageNames.add("patterns/love/border_love_07.jpg");
        patternImageNames.add("patterns/love/border_love_08.jpg");
        patternImageNames.add("patterns/love/border_love_09.jpg");
        patternImageNames.add("patterns/love/border_love_10.jpg");
        patternImageNames.add("patterns/love/border_love_11.jpg");
        patternImageNames.add("patterns/love/border_love_12.jpg");
        patternImageNames.add("patterns/love/border_love_13.jpg");
        patternImageNames.add("patterns/love/border_love_14.jpg");
        patternImageNames.add("patterns/love/border_love_15.jpg");
        patternImageNames.add("patterns/love/border_love_16.jpg");
        patternImageNames.add("patterns/love/border_love_17.jpg");
        patternImageNames.add("patterns/love/border_love_18.jpg");
        patternImageNames.add("patterns/love/border_love_19.jpg");
        patternImageNames.add("patterns/love/border_love_20.jpg");
        patternImageNames.add("patterns/love/border_love_21.jpg");
        patternImageNames.add("patterns/love/border_love_22.jpg");
        patternImageNames.add("patterns/love/border_love_23.jpg");
        patternImageNames.add("patterns/love/border_love_24.png");
        patternImageNames.add("patterns/fancy/border_fancy_01.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_02.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_03.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_04.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_05.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_06.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_07.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_08.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_09.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_10.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_11.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_12.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_13.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_14.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_15.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_16.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_17.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_18.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_19.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_20.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_21.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_22.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_23.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_24.jpg");
        patternImageNames.add("patterns/fancy/border_fancy_25.jpg");
        patternImageNames.add("patterns/dot/border_dot_01.jpg");
        patternImageNames.add("patterns/dot/border_dot_02.jpg");
        patternImageNames.add("patterns/dot/border_dot_03.jpg");
        patternImageNames.add("patterns/dot/border_dot_04.png");
        patternImageNames.add("patterns/dot/border_dot_05.png");
        patternImageNames.add("patterns/dot/border_dot_06.png");
        patternImageNames.add("patterns/dot/border_dot_07.jpg");
        patternImageNames.add("patterns/dot/border_dot_08.jpg");
        patternImageNames.add("patterns/dot/border_dot_09.jpg");
        patternImageNames.add("patterns/dot/border_dot_10.png");
        patternImageNames.add("patterns/dot/border_dot_11.jpg");
        patternImageNames.add("patterns/dot/border_dot_12.jpg");
        patternImageNames.add("patterns/stripe/border_stripe_01.jpg");
        patternImageNames.add("patterns/stripe/border_stripe_02.png");
        patternImageNames.add("patterns/stripe/border_stripe_03.png");
        patternImageNames.add("patterns/stripe/border_stripe_04.jpg");
        patternImageNames.add("patterns/stripe/border_stripe_05.jpg");
        patternImageNames.add("patterns/stripe/border_stripe_06.jpg");
        patternImageNames.add("patterns/stripe/border_stripe_07.jpg");

        patternImageThumbs = new ArrayList<>();
        patternImageThumbs.add("back");
        patternImageThumbs.add("glass");
        patternImageThumbs.add("border_love_01_t");
        patternImageThumbs.add("border_love_02_t");
        patternImageThumbs.add("border_love_03_t");
        patternImageThumbs.add("border_love_04_t");
        patternImageThumbs.add("border_love_05_t");
        patternImageThumbs.add("border_love_06_t");
        patternImageThumbs.add("border_love_07_t");
        patternImageThumbs.add("border_love_08_t");
        patternImageThumbs.add("border_love_09_t");
        patternImageThumbs.add("border_love_10_t");
        patternImageThumbs.add("border_love_11_t");
        patternImageThumbs.add("border_love_12_t");
        patternImageThumbs.add("border_love_13_t");
        patternImageThumbs.add("border_love_14_t");
        patternImageThumbs.add("border_love_15_t");
        patternImageThumbs.add("border_love_16_t");
        patternImageThumbs.add("border_love_17_t");
        patternImageThumbs.add("border_love_18_t");
        patternImageThumbs.add("border_love_19_t");
        patternImageThumbs.add("border_love_20_t");
        patternImageThumbs.add("border_love_21_t");
        patternImageThumbs.add("border_love_22_t");
        patternImageThumbs.add("border_love_23_t");
        patternImageThumbs.add("border_love_24_t");
        patternImageThumbs.add("border_fancy_01_t");
        patternImageThumbs.add("border_fancy_02_t");
        patternImageThumbs.add("border_fancy_03_t");
        patternImageThumbs.add("border_fancy_04_t");
        patternImageThumbs.add("border_fancy_05_t");
        patternImageThumbs.add("border_fancy_06_t");
        patternImageThumbs.add("border_fancy_07_t");
        patternImageThumbs.add("border_fancy_08_t");
        patternImageThumbs.add("border_fancy_09_t");
        patternImageThumbs.add("border_fancy_10_t");
        patternImageThumbs.add("border_fancy_11_t");
        patternImageThumbs.add("border_fancy_12_t");
        patternImageThumbs.add("border_fancy_13_t");
        patternImageThumbs.add("border_fancy_14_t");
        patternImageThumbs.add("border_fancy_15_t");
        patternImageThumbs.add("border_fancy_16_t");
        patternImageThumbs.add("border_fancy_17_t");
        patternImageThumbs.add("border_fancy_18_t");
        patternImageThumbs.add("border_fancy_19_t");
        patternImageThumbs.add("border_fancy_20_t");
        patternImageThumbs.add("border_fancy_21_t");
        patternImageThumbs.add("border_fancy_22_t");
        patternImageThumbs.add("border_fancy_23_t");
        patternImageThumbs.add("border_fancy_24_t");
        patternImageThumbs.add("border_fancy_25_t");
        patternImageThumbs.add("border_dot_01_t");
        patternImageThumbs.add("border_dot_02_t");
        patternImageThumbs.add("border_dot_03_t");
        patternImageThumbs.add("border_dot_04_t");
        patternImageThumbs.add("border_dot_05_t");
        patternImageThumbs.add("border_dot_06_t");
        patternImageThumbs.add("border_dot_07_t");
        patternImageThumbs.add("border_dot_08_t");
        patternImageThumbs.add("border_dot_09_t");
        patternImageThumbs.add("border_dot_10_t");
        patternImageThumbs.add("border_dot_11_t");
        patternImageThumbs.add("border_dot_12_t");
        patternImageThumbs.add("border_stripe_01_t");
        patternImageThumbs.add("border_stripe_02_t");
        patternImageThumbs.add("border_stripe_03_t");
        patternImageThumbs.add("border_stripe_04_t");
        patternImageThumbs.add("border_stripe_05_t");
        patternImageThumbs.add("border_stripe_06_t");
        patternImageThumbs.add("border_stripe_07_t");

        // Pattern Item Layout Params
        for (int i = 0; i < patternImageThumbs.size(); i++) {
            layoutParams = new LinearLayout.LayoutParams(patternItemWidth, patternItemHeight);
            SquarePatternButton patternItem = new SquarePatternButton(context);
            patternItem.setClipChildren(false);

            // Every item gets a left margin, and the last one also a right margin, so the row ends
            // with the same gap it starts with.
            if (i == patternImageThumbs.size() - 1) {
                ((LinearLayout.LayoutParams) layoutParams).setMargins(patternItemSideMargin, 0, patternItemSideMargin, 0);
            } else {
                ((LinearLayout.LayoutParams) layoutParams).setMargins(patternItemSideMargin, 0, 0, 0);
            }

            // The back item shows a fixed drawable.
            if (i == closeImageIndex) {
                patternItem.setThumbnailBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.shape_back));

            } else if (i == glassImageIndex) {
                // The glass thumbnail is an actual glass render of the current photo at strength
                // 0.8, remapped to about 0.82.
                AGSize size = new AGSize(patternItemWidth, patternItemHeight);
                patternItem.setThumbnailBitmap( createBackgroundGlassBitmapWithImage(beforeImage, size, 0.8f) );

            } else {
                // Every item after the glass entry is premium and loads its thumbnail drawable by
                // name.
                patternItem.isPremium = true;
                patternItem.setThumbnailBitmap(GlobalResource.getBitmapFromDrawable(patternImageThumbs.get(i)));
            }

            // The tag is read by the click listener and the index by the highlight loops; both
            // equal i.
            patternItem.setTag(i);
            patternItem.setIndex(i);
            patternItem.setLayoutParams(layoutParams);
            patternItem.setOnClickListener(patternItemClickListener);

            patternListLinearLayout.addView(patternItem);
            patternItem.invalidate();
        }
        patternScroll.addView(patternListLinearLayout);
    }

    /**
     * Builds the strip shown in place of colorBar: a horizontally centered container holding two
     * full-width sliders, blur on 0..1 and hue on 0..3.6. Both start transparent and INVISIBLE,
     * and only the one matching currentImageIndex is faded in later. Both report to this
     * controller through setOnEventListener.
     */
    private void initPrimarySlider() {
        int buButtonIcon = GlobalResource.getPxInt(33);

        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, getColorBarHeight());
        ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout primarySlider = new RelativeLayout(context);
        primarySlider.setLayoutParams(layoutParams);
        colorPatternView.addView(primarySlider);

        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView badge = new ImageView(context);
        badge.setLayoutParams(layoutParams);
        primarySlider.addView(badge);

        LinearLayout.LayoutParams sliderParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getColorBarHeight());
        LinearLayout blurSliderContainer = new LinearLayout(context);
        blurSliderContainer.setLayoutParams(sliderParams);
        blurSliderContainer.setGravity(Gravity.CENTER_VERTICAL);
        primarySlider.addView(blurSliderContainer);

        int sliderPadding = getSeekBarPadding();
        Drawable blurButton = GlobalResource.getDrawable("bar_but_blur");
        Drawable blurSliderOn = GlobalResource.getDrawable("bar_on");
        Drawable blurSliderOff = GlobalResource.getDrawable("bar_off");

        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getColorBarHeight());
        blurSlider = new SeekBar(context, 0.0f, 1.0f, 0.0f);
        blurSlider.setLayoutParams(layoutParams);
        blurSlider.setPadding(sliderPadding, 0, sliderPadding, 0);
        blurSlider.setThumb(blurButton);
        // The thumb offset is a seventh of the getPxInt(33) icon size, used for both sliders.
        blurSlider.setThumbOffset( buButtonIcon / 7 );
        blurSlider.updateSeekBarValue(0, 1, 0.8f);
        blurSlider.setOnEventListener(this);
        blurSlider.setProgressDrawable(blurSliderOn, blurSliderOff);
        blurSlider.setY(-GlobalResource.getPxInt(3.5f));
        blurSliderContainer.addView(blurSlider);

        blurSlider.setAlpha(0.0f);
        blurSlider.setVisibility(View.INVISIBLE);

        sliderParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getColorBarHeight());
        LinearLayout hueSliderContainer = new LinearLayout(context);
        hueSliderContainer.setLayoutParams(sliderParams);
        hueSliderContainer.setGravity(Gravity.CENTER_VERTICAL);
        primarySlider.addView(hueSliderContainer);

        Drawable hueButton = GlobalResource.getDrawable("bar_but_hue");
        Drawable hueSliderOff = GlobalResource.getDrawable("bar_off");

        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getColorBarHeight());
        hueSlider = new SeekBar(context, 0.0f, 3.6f, 0.0f);
        hueSlider.setLayoutParams(layoutParams);
        hueSlider.setPadding(sliderPadding, 0, sliderPadding, 0);
        hueSlider.setThumb(hueButton);
        hueSlider.setThumbOffset( buButtonIcon / 7 );
        hueSlider.updateSeekBarValue(0, 3.6f, 0.0f);
        hueSlider.setOnEventListener(this);
        // The hue slider has only the off track drawable and no progress fill.
        hueSlider.setProgressDrawable(null, hueSliderOff);
        hueSlider.setY(-GlobalResource.getPxInt(3.5f));
        hueSliderContainer.addView(hueSlider);

        hueSlider.setAlpha(0.0f);
        hueSlider.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the color and pattern panel. Touch is blocked, the panel made visible with colorBar
     * showing and both sliders hidden, the grid turned off and notices hidden. Over a 0.3 duration
     * the bottom and function bars slide down to the content height, the panel slides up and the
     * canvas shrinks to the smaller square; the bar flags are cleared and touch restored only when
     * the animation ends.
     */
    private void patternButton() {

        GlobalLog.performSafety(new Runnable() {
            @Override
            public void run() {
               GlobalLog.logEvent("Square", GlobalLog.getParam("Edit", "Color"));
            }
        });

        GlobalInteraction.beginIgnoringAllEvents();

        colorPatternView.setVisibility(View.VISIBLE);
        shownColorPatternView = true;

        // The grid stays off while the panel is open; closeButton turns it back on.
        canvas.setCanShowGridState( false );
        showPrimarySlider = false;
        colorBar.setAlpha(1.0f);
        colorBar.setVisibility(android.view.View.VISIBLE);
        blurSlider.setAlpha(0.0f);
        blurSlider.setVisibility(View.INVISIBLE);
        hueSlider.setAlpha(0.0f);
        hueSlider.setVisibility(View.INVISIBLE);

        // Hide All Notice
        Notice.hideAllNotice();

        GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs, List<Animator> animators) {

                // Bottom Bar
                RectF showFrame = new RectF( getBottomBarRect(!shownBottomBar) );
                // The bars move from their frame top down to the content height.
                vvhs.add( GlobalAnimator.getVVH(bottomBar, GlobalAnimator.getTranslationYHolder(showFrame.top, GlobalFeature.getContentSize().height)) );

                // Function Bar
                showFrame = new RectF( getFunctionBarRect(!shownFunctionBar) );
                vvhs.add( GlobalAnimator.getVVH(functionBar, GlobalAnimator.getTranslationYHolder(showFrame.top, GlobalFeature.getContentSize().height)) );

                // Color Pattern View
                showFrame = new RectF( getColorPatternViewFrame(!shownColorPatternView) );
                // shownColorPatternView was just set true, so the false argument selects the
                // raised frame, and the panel moves up from the content height to it.
                vvhs.add( GlobalAnimator.getVVH(colorPatternView, GlobalAnimator.getTranslationYHolder(GlobalFeature.getContentSize().height, showFrame.top)) );

                // Canvas
                canvas.refreshLayout( getCanvasRect(shownColorPatternView, true) , true, false ,false);
            }
        }, new Runnable() {
            @Override
            public void run() {
                shownBottomBar = false;
                shownFunctionBar = false;

                GlobalInteraction.endIgnoringAllEvents();
            }
        });
    }

    /**
     * Function bar swatch for a picked item: the thumbnail scaled to getPxInt(23) is drawn at
     * getPxInt(13) inside a transparent getPxInt(49) square and clipped to the 13..36 square,
     * which is exactly the scaled size.
     */
    private Bitmap patternButtonBitmapWithBitmap(Bitmap bitmap) {

        int width = GlobalResource.getPxInt(49);
        int height = GlobalResource.getPxInt(49);

        Bitmap lockBitmap = Bitmap.createScaledBitmap( bitmap, GlobalResource.getPxInt(23), GlobalResource.getPxInt(23), true );
        Bitmap bitmapPattern = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapPattern);

        Path path = new Path();
        Rect patternRect = new Rect(GlobalResource.getPxInt(13), GlobalResource.getPxInt(13), GlobalResource.getPxInt(36), GlobalResource.getPxInt(36));
        path.addRect(new RectF(patternRect), Path.Direction.CCW);

        canvas.save();
        canvas.clipPath(path);
        canvas.drawBitmap(lockBitmap, GlobalResource.getPxInt(13), GlobalResource.getPxInt(13), null);
        canvas.restore();

        return bitmapPattern;
    }

    /**
     * Same layout as patternButtonBitmapWithBitmap, but the 13..36 square is filled with color and
     * the rest stays transparent.
     */
    private Bitmap patternButtonBitmapWithColor(int color) {

        int width = GlobalResource.getPxInt(49);
        int height = GlobalResource.getPxInt(49);

        Bitmap bitmapPattern = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapPattern);

        Paint paintHex = new Paint();
        Path path = new Path();
        Rect patternRect = new Rect(GlobalResource.getPxInt(13), GlobalResource.getPxInt(13), GlobalResource.getPxInt(36), GlobalResource.getPxInt(36));
        path.addRect(new RectF(patternRect), Path.Direction.CCW);

        paintHex.setColor(color);
        canvas.save();
        canvas.drawPath(path, paintHex);
        canvas.restore();

        return bitmapPattern;
    }

    /**
     * Renders the glass background from beforeImage on actionQueue and hands the Image to
     * completion on the main thread. Without a queue nothing runs and completion is never called.
     * With skipIfBusy the task is dropped when more than one task is outstanding, which thins out
     * live drags while the release path still queues the final value.
     */
    private void process( boolean skipIfBusy, Image.Runnable completion ) {

        // strengthValue is a field read when the task runs, not when it is queued, so a queued
        // task picks up the newest slider value.
        Image targetImage = beforeImage;
        int side = GlobalFeature.getContentSize().width - imageLayout.getBasePadding().width * 2;
        AGSize rectSize = new AGSize( side, side );

        final Runnable process = new Runnable() {
            @Override
            public void run() {

                // Draw Glass Bitmap
                Bitmap glassBitmap = createBackgroundGlassBitmapWithImage(targetImage, rectSize, strengthValue);
                final Image glassImage = new Image(glassBitmap);
                glassImage.recycleExternalBitmap(glassBitmap);

                AppThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {

                        // The Image is released right after completion returns, so a completion
                        // must take what it needs from it before returning.
                        if (completion != null) completion.run(glassImage);
                        if (glassImage != null) glassImage.release();
                    }
                });
            }
        };

        if (actionQueue != null) {
            if (skipIfBusy) {
                // Outstanding tasks are scheduled minus completed: 3 scheduled and 2 completed
                // leaves 1, so this one is queued; 4 and 2 leaves 2, so it is dropped.
                if ((int)(actionQueue.getTaskCount() - actionQueue.getCompletedTaskCount()) <= 1) {
                    actionQueue.execute(process);
                }
            } else {
                actionQueue.execute(process);
            }
        }
    }

    /**
     * Tiles the named pattern asset into patternBitmap with the given hue and posts completion to
     * the main thread with a null Image, so completions read patternBitmap instead. With
     * skipIfBusy and a queue the work goes on actionQueue or is dropped when more than one task is
     * outstanding; otherwise it runs at once on the calling thread.
     */
    private void setBackgroundPatternColorWithImageName(final String patternImageName, final float resultValue, boolean skipIfBusy, final Image.Runnable completion) {

        // Draw Pattern Bitmap
        final Runnable process = new Runnable() {
            @Override
            public void run() {

                Bitmap target = AssetUtil.getBitmap( patternImageName );

                // Under a content width of 1024 the asset is halved in each dimension, e.g.
                // 300x300 to 150x150, to match the 512 patternBitmap made under the same test.
                Bitmap targetImage = (GlobalFeature.getContentSize().width < 1024) ? Bitmap.createScaledBitmap(target, target.getWidth()>>1, target.getHeight()>>1, true) : Bitmap.createBitmap(target);
                SquareController.drawBackgroundPatternBitmapWithTargetBitmap(patternCanvas, patternBitmap, context, targetImage, resultValue);
                targetImage.recycle();

                AppThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (completion != null) completion.run(null);
                    }
                });
            }
        };

        if (skipIfBusy && actionQueue != null) {
            if ((int)(actionQueue.getTaskCount() - actionQueue.getCompletedTaskCount()) <= 1) {
                actionQueue.execute(process);
            }
        } else {
            process.run();
        }
    }

    /**
     * Snapshots the current pattern name and hueValue, then renders them on actionQueue, or
     * directly when there is no queue. This path never drops the task, so the final hue after a
     * reset or slider release is drawn even when live updates were skipped.
     */
    private void queuePatternRender(final Image.Runnable completion) {
        final String imageName = patternImageNames.get(currentImageIndex);
        final float value = hueValue;
        Runnable render = new Runnable() {
            @Override
            public void run() {
                setBackgroundPatternColorWithImageName(imageName, value, false, completion);
            }
        };
        if (actionQueue != null) actionQueue.execute(render); else render.run();
    }

    private void straightenButton() {

        // Logs the straighten choice and shows its notice; the mode switch follows centerButton.
        GlobalLog.performSafety(new Runnable() {
            @Override
            public void run() {
                GlobalLog.logEvent("Square", GlobalLog.getParam("Edit", "Straighten"));
            }
        });

        showNotice(GlobalResource.getString("general_straighten"), getNoticeMargin(), true, true);

        if (!canvas.isStraighten()) {
            canvas.setStraightenImageView();

        } else {
            canvas.animateImageView();
        }
    }

    /**
     * True for a premium pattern while the background purchase is not owned; -1 and the glass
     * entry never count.
     */
    private boolean useInAppSquareBanner() {
        return (currentImageIndex > glassImageIndex && !GlobalPayment.ownedFunctionKey(getInAppKey()));
    }

    // MARK: - Override Methods
    @Override
    public void actionDidCheckCancel() {
        // The cancel confirmation is used only after the canvas has counted at least one touch.
        useCancelAlert = canvas.touchCount != 0;
        hideAllNotice();
        super.actionDidCheckCancel();
    }

    @Override
    protected void actionDidOK() {

        // hasAction returns true in this class, so the else branch is reached only through an
        // override.
        if (hasAction()) {

            // Polls on the calling thread, sleeping 0.1 per round, until every queued preview task
            // has finished, so none is still writing shared state while the final image is built.
            while (actionQueue.getTaskCount() != actionQueue.getCompletedTaskCount()) {
                AppThread.sleepCurrentThreadUnException(0.1f);
            }

            // Options sized from beforeImage at full resolution; getActionOptions replaces that
            // AGSize with the square output side.
            HashMap options = getActionOptions( new AGSize(beforeImage.getWidth(),beforeImage.getHeight()));
            // Built only when no processedImage exists yet; an existing one is kept.
            if (processedImage == null) processedImage = SquareController.createProcessedImage(context, beforeImage, getActionInformation(), options);

            options.clear();

            // A second map built from originalTargetSize goes out with the event, and
            // actionDidOKSendEventWithOptions stores its applied size.
            actionDidOKSendEventWithOptions(actionOptions());

        } else {
            actionDidCancel();
        }
    }

    @Override
    protected void actionDidOKSendEventWithOptions(HashMap options) {

        // Keeps the square size computed for this map as the new original target size.
        originalTargetSize = (AGSize) options.get("appliedSourceImageSize");

        hideAllNotice();
        super.actionDidOKSendEventWithOptions(options);
    }

    @Override
    protected void actionSendLog() {
        // Logs by mode: solid color as hex RGB with alpha masked off (0xFF336699 logs #336699),
        // glass with its strength, patterns with their index minus one in two digits, e.g. index 2
        // logs 01.
        if (currentImageIndex == -1) {
            GlobalLog.logEvent("Square", GlobalLog.getParams("Color", String.format("#%06X", (0xFFFFFF & canvas.getBackgroundColor()))));

        } else {
            String tempString = "";
            if (currentImageIndex == glassImageIndex) {
                tempString = FormatUtil.getStringForAdditionalFormat(strengthValue, FormatUtil.Type.HUNDRED_NORMAL2);
                GlobalLog.logEvent("Square", GlobalLog.getParams("Blur", tempString, "Patterns", "SelfBlur"));

            } else {
                tempString = String.format("%02d", currentImageIndex - 1);
                GlobalLog.logEvent("Square", GlobalLog.getParams("Hue", FormatUtil.getStringForAdditionalFormat(hueValue, FormatUtil.Type.HUNDRED_NORMAL2), "Patterns", tempString));
            }
        }
    }

    /**
     * Closes the panel. Without the background purchase, a premium pattern choice falls back to
     * white: its button is unselected, background and patternBitmap are filled white, the mode
     * becomes -1 and the color button is redrawn. Notices and the banner are hidden, and over a
     * 0.3 duration the bars slide back up and the panel down.
     */
    public void closeButton() {

        GlobalInteraction.beginIgnoringAllEvents();

        if (!GlobalPayment.ownedFunctionKey(getInAppKey()) && currentImageIndex != -1 && currentImageIndex != glassImageIndex) {

            // The button's row position equals currentImageIndex, as initPatternScroll sets it up.
            SquarePatternButton patternItem = (SquarePatternButton) patternListLinearLayout.getChildAt(currentImageIndex);
            patternItem.unselectedItem();

            canvas.setBackgroundColor( Color.WHITE );
            patternCanvas.drawColor( Color.WHITE );
            canvas.backgroundView.setImageBitmap(patternBitmap);
            currentImageIndex = -1;

            int index = getFunctionBarViewButtonCount() - 1;
            ImageView colorPatternButton = functionBarView.getChildAt(index).findViewById(index);
            colorPatternButton.setImageBitmap( patternButtonBitmapWithColor(Color.WHITE) );
        }

        Notice.hideAllNotice();

        shownBottomBar = true;
        shownFunctionBar = true;

        // Banner
        shownInAppBanner = false;
        if (subscriptionBannerLayout != null) subscriptionBannerLayout.hideAnimation();

        GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs, List<Animator> animators) {

                // Bottom Bar
                RectF showFrame = new RectF( getBottomBarRect(!shownBottomBar) );
                vvhs.add( GlobalAnimator.getVVH(bottomBar, GlobalAnimator.getTranslationYHolder(GlobalFeature.getContentSize().height, showFrame.top)) );

                // Function Bar
                showFrame = new RectF( getFunctionBarRect(!shownFunctionBar) );
                vvhs.add( GlobalAnimator.getVVH(functionBar, GlobalAnimator.getTranslationYHolder(GlobalFeature.getContentSize().height, showFrame.top)) );

                // Color Pattern View
                showFrame = new RectF( getColorPatternViewFrame(!shownColorPatternView) );
                // The panel moves from its raised top down to the content height. The canvas
                // relayout below passes !shownColorPatternView, which is false because the flag is
                // cleared only when the animation ends, so the canvas is sized for the bars.
                vvhs.add( GlobalAnimator.getVVH(colorPatternView, GlobalAnimator.getTranslationYHolder(showFrame.top, GlobalFeature.getContentSize().height)) );

                // Canvas
                canvas.refreshLayout( getCanvasRect(!shownColorPatternView, true) , true, false ,false );
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Panel state, grid and visibility are updated only after the slide, and touch is
                // restored last.
                shownColorPatternView = false;
                canvas.setCanShowGridState( true );
                colorPatternView.setVisibility(View.INVISIBLE);

                GlobalInteraction.endIgnoringAllEvents();
            }
        });
    }

    /**
     * Default hue; 0 makes drawBackgroundPatternBitmapWithTargetBitmap tile the asset without any
     * hue change.
     */
    public float defaultHueValue() {
        return 0.0f;
    }

    /**
     * Default glass strength, the midpoint of the 0..1 blur slider.
     */
    public float defaultStrengthValue() {
        return 0.5f;
    }

    @Override
    public void destroy() {
        // The destroyed check keeps this teardown from running twice; super.destroy runs in both
        // cases.
        if (!destroyed) {

            patternBitmap.recycle();
            patternBitmap = null;

            // Each pattern button is released before the views are detached from stageLayout.
            int mSize = patternListLinearLayout.getChildCount();
            if (mSize > 0) {
                for (int i = 0; i < mSize; i++) {
                    SquarePatternButton view = (SquarePatternButton) patternListLinearLayout.getChildAt(i);
                    view.release();
                }
            }

            stageLayout.removeView(canvas);
            stageLayout.removeView(canvasTouchView);
            stageLayout.removeView(colorPatternView);
            stageLayout.removeView(colorPicker);

            canvas.removeAllViews();
            colorPatternView.removeAllViews();
        }

        super.destroy();
    }

    @Override
    public void didShow() {
        super.didShow();

        // Lays the canvas out in the square used while the panel is closed and reveals the photo
        // view that willShow hid.
        Rect guideRect = getCanvasRect(false, true);
        canvas.refreshLayout(guideRect, false, true, true);
        canvas.squareImageView.setVisibility(View.VISIBLE);

        showNotice(GlobalResource.getString("square_fit"), getNoticeMargin(), true, true);
    }

    /**
     * Works out the square output side and the options createProcessedImage reads. The side
     * depends on where the view scale sits between fit and fill: at fill or beyond it is the short
     * side, below fit the long side, and in between it is interpolated linearly, capped at 4096.
     * sourceImageSize is overwritten with that square and stored under "appliedSourceImageSize".
     */
    public HashMap getActionOptions(AGSize sourceImageSize) {

        // view 사용하여 비율 맞추기
        int narrowSide;
        int wideSide;

        if (sourceImageSize.width < sourceImageSize.height) {
            narrowSide = sourceImageSize.width;
            wideSide = sourceImageSize.height;
        } else {
            narrowSide = sourceImageSize.height;
            wideSide = sourceImageSize.width;
        }

        double resultWidth = 0;

        // Both ratios are taken relative to the fill scale, so maxScale is 1 at fill and minScale
        // marks fit.
        double maxScale = canvas.getViewScale() / canvas.getFillValue();
        double minScale = canvas.getFitValue() / canvas.getFillValue();

        // Resize
        if (maxScale >= 1) {
            resultWidth = narrowSide;

        } else {
            if (maxScale < minScale) {
                resultWidth = wideSide;

            } else {
                // e.g. short side 1000, long side 1500, maxScale 0.8 and minScale 0.6: 1000 + 500
                // * (0.2 / 0.4) = 1250.
                resultWidth = narrowSide + (wideSide - narrowSide) * ((1 - maxScale) / (1 - minScale));
            }
        }

        if (resultWidth > 4096) resultWidth = 4096;

        // Both sides are floored from the same value, so the output stays square.
        double width = Math.floor(resultWidth);
        double height = Math.floor(resultWidth);

        // Changes the caller's AGSize in place.
        sourceImageSize.set((int) width, (int) height);

        // Options
        PointF center;
        float scale;
        float angle;

        // The three option sets share center, scale and angle; glass adds "glass", solid color
        // adds "color", and patterns add "patternImageName" and "hueValue", the keys
        // createProcessedImage checks in that order.
        if (currentImageIndex == glassImageIndex) {

            // Key
            center = canvas.imageViewCenterRatio;
            scale = canvas.getViewScale();
            angle = canvas.getViewAngle();

            HashMap options = new HashMap();

            options.put("centerRatio", center);
            options.put("scale", scale);
            options.put("angle", angle);
            options.put("glass", strengthValue);
            options.put("appliedSourceImageSize", sourceImageSize);
            return options;

        } else if (currentImageIndex == -1) {

            // Key
            center = canvas.imageViewCenterRatio;
            scale = canvas.getViewScale();
            angle = canvas.getViewAngle();
            // The canvas background color is the one the palette or closeButton set last.
            int bgColor = canvas.getBackgroundColor();

            HashMap options = new HashMap();

            options.put("centerRatio", center);
            options.put("scale", scale);
            options.put("angle", angle);
            options.put("color", bgColor);
            options.put("appliedSourceImageSize", sourceImageSize);
            return options;
        }

        // Key
        center = canvas.imageViewCenterRatio;
        scale = canvas.getViewScale();
        angle = canvas.getViewAngle();

        HashMap options = new HashMap();

        options.put("centerRatio", center);
        options.put("scale", scale);
        options.put("angle", angle);
        options.put("patternImageName", patternImageNames.get(currentImageIndex));
        options.put("hueValue", hueValue);
        options.put("appliedSourceImageSize", sourceImageSize);
        return options;
    }

    public int getColorPatternViewHeight() {
        return getColorBarHeight() + getPatternBarHeight();
    }

    @Override
    public int getFunctionBarViewButtonCount() {
        // Must match the five image resources and click tags set up in
        // initializedActionController; the last slot is the color button that other methods look
        // up by id.
        return 5;
    }

    @Override
    public AGSize getFunctionBarViewButtonSize() {
        return new AGSize(GlobalResource.getPxInt(45), GlobalResource.getPxInt(45));
    }

    @Override
    public Rect getImageLayoutRect() {
        // Image layout area above the bottom and function bars; willShow sizes imageLayout to it.
        return new Rect(0, 0, stageLayout.getWidth(), stageLayout.getHeight() - getBottomBarHeight() - getFunctionBarHeight());
    }

    @Override
    public String getInAppAccessPointKey() {
        return "SquareBackgrounds";
    }

    @Override
    public int getInAppBannerViewHeight() {
        return GlobalResource.getPxInt(52);
    }

    @Override
    public String getInAppKey() {
        return "moldiv.iap003.background";
    }

    @Override
    public float getNoticeMarginOffset() {
        // Notice offset: the base offset plus the control bar height, minus how much taller the
        // panel is than the two bars while it is open, and minus the banner height when a bottom
        // banner is shown.
        float addOffset = super.getNoticeMarginOffset();
        float subOffset = 0f;
        addOffset += getControlBarHeight();

        if (shownColorPatternView) {
            subOffset += getColorPatternViewHeight() - getFunctionBarHeight() - getBottomBarHeight();
        }

        // Vertical Position
        if (!isInAppBannerPositionTop()) {
            if (shownInAppBanner) {
                subOffset += subscriptionBannerLayout.getHeight();
            }
        }

        addOffset = addOffset - subOffset;
        return addOffset;
    }

    @Override
    public AGSize getOffsetInsets() {
        return imageLayout.getBasePadding();
    }

    @Override
    public com.privodex.aimg.edit.action.ActionController.ResizeAnimationMode getResizeAnimationMode() {
        return com.privodex.aimg.edit.action.ActionController.ResizeAnimationMode.HIDE;
    }

    @Override
    public boolean hasAction() {
        // Returns true, so actionDidOK builds the processed image on every confirm.
        return true;
    }

    @Override
    public void initializedActionController() {
        // Builds the views in order: the canvas under imageLayout, a touch view under the canvas,
        // the bottom panel with slider strip, pattern row and palette, the color indicator on the
        // stage, the five function bar buttons, and patternBitmap. The mode starts as solid color
        // with default slider values.
        super.initializedActionController();

        // Lets the stage's children draw outside their own bounds.
        stageLayout.setClipChildren(false);
        previewRect = new Rect(imageLayout.getLeft(), imageLayout.getTop(), imageLayout.getRight(), imageLayout.getBottom());

        // Canvas
        Bitmap targetBitmap = beforeImage.getBitmap( true );
        Rect guideRect = getCanvasRect(false, true);

        ViewGroup.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(guideRect.width(), guideRect.height());

        // The canvas starts in the square used with the panel closed, holding the full source
        // bitmap; backgroundView starts white and transparent, and setShowAnimators or
        // refreshSubviewsForInApp fade it in.
        canvas = new SquareCanvas(context, guideRect, 1.0f, targetBitmap);
        canvas.setLayoutParams(layoutParams);
        canvas.initWithFrame();
        canvas.backgroundView.setBackgroundColor(Color.WHITE);
        canvas.backgroundView.setAlpha(0.0f);
        // Inserted just below imageLayout's position in the stage.
        stageLayout.addView(canvas, stageLayout.indexOfChild(imageLayout) - 1);

        // CloseTouchView
        Rect closeImageViewRect = getCloseTouchViewRect();
        layoutParams = new RelativeLayout.LayoutParams(closeImageViewRect.width(), closeImageViewRect.height());

        canvasTouchView = new RelativeLayout(context);
        canvasTouchView.setLayoutParams(layoutParams);
        // The touch view is inserted below the canvas.
        stageLayout.addView(canvasTouchView, stageLayout.indexOfChild(canvas) - 1);

        canvasTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // With the panel closed, gestures go to the canvas; with it open, lifting a finger
                // anywhere above the panel closes it.
                if (!shownColorPatternView) {
                    canvas.onTouchEvent(event);

                } else {
                    if (shownColorPatternView && event.getAction() == MotionEvent.ACTION_UP) {
                        closeButton();
                    }
                }
                return true;
            }
        });

        // ColorPatternView
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getColorPatternViewHeight());
        ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_BOTTOM);
        ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);

        colorPatternView = new RelativeLayout(context);
        colorPatternView.setLayoutParams(layoutParams);
        // The panel consumes every touch so none falls through to the views beneath it.
        colorPatternView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        colorPatternView.setVisibility(View.INVISIBLE);
        colorPatternView.setClipChildren(false);
        stageLayout.addView(colorPatternView);

        // setBackground Drawable
        AGSize size = getGlassContextSize();
        Rect frame = new Rect(0, 0, GlobalFeature.getContentSize().width, getColorPatternViewHeight());

        // Panel background: a glass menu bitmap of the panel's full-width frame, made by
        // ImageManager.
        BitmapDrawable background = new  BitmapDrawable(context.getResources(), ImageManager.getManager().getGlassMenuBitmap(size, new Rect( frame.left, frame.top, frame.right, frame.bottom ), UIColor.UIPointColorType.GLASS_ACTION.asColor(), true ));
        colorPatternView.setBackground( background );

        // primarySlider
        initPrimarySlider();

        // patternScroll
        initPatternScroll();

        int paletteSideMargin = getPaletteSideMargin();
        int paletteWidth = getPaletteWidth();
        int paletteHeight = getPaletteHeight();

        // colorBar
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getColorBarHeight());

        colorBar = new LinearLayout(context);
        colorBar.setId(GlobalControl.generateViewId());
        colorBar.setLayoutParams(layoutParams);
        colorBar.setOrientation(LinearLayout.VERTICAL);
        // The top padding centers the palette in the bar: (44 - 14) / 2 in getPxInt units.
        colorBar.setPadding(paletteSideMargin, (getColorBarHeight()-paletteHeight)/2, paletteSideMargin, 0);

        // colorPalette
        layoutParams = new LinearLayout.LayoutParams(paletteWidth, paletteHeight);
        ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;

        paletteBarView = new ColorSpoidView(this.context, true);
        paletteBarView.setLayoutParams(layoutParams);
        paletteBarView.setOnTouchListener(spoidListener);

        BitmapDrawable colorPalette  = new BitmapDrawable(context.getResources(), AssetUtil.getBitmap("text/text_color_palette_bar.jpg"));
        // The palette asset is scaled up only when narrower than the needed width; a wider asset
        // is used as it is.
        if( colorPalette.getBitmap().getWidth() < paletteWidth) {
            Bitmap target = Bitmap.createScaledBitmap(colorPalette.getBitmap(), paletteWidth, paletteHeight, true);

            paletteBarView.setImageBitmap(target);
        } else {
            paletteBarView.setImageBitmap(colorPalette.getBitmap());
        }
        colorBar.addView(paletteBarView);

        colorBar.setClipChildren(false);
        // colorBar is added after the slider strip and pattern bar, so it draws above the strip
        // during a cross-fade.
        colorPatternView.addView(colorBar);

        // ColorPatternView - ColorPicker
        colorPicker = new ColorSpoidIndicator(context, false);
        // The indicator is added to stageLayout rather than the panel, so it can be placed
        // anywhere over the stage.
        stageLayout.addView(colorPicker);

        // FunctionBar Button - Square Type
        Integer[] switchImageResources = new Integer[] { R.drawable.square_fit_switch, R.drawable.square_fill_switch, R.drawable.square_center_switch, R.drawable.square_straighten_switch, R.drawable.square_color_off };

        // FunctionBar Button
        for (int i = 0; i < 5; i++) {
            Rect frame2 = getFunctionBarViewButtonRectAt( i );
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( frame2.width(), frame2.height() );
            params.setMargins(frame2.left,frame2.top, 0, 0);

            ImageView imageView = new ImageView(context);
            imageView.setTag( i );
            // Id equal to the slot number lets findViewById on the child return it later.
            imageView.setId( i );
            imageView.setLayoutParams( params );
            imageView.setImageResource(switchImageResources[i]);
            imageView.setOnClickListener( onClickListenerItem );

            functionBarView.addView( imageView );
        }


        // 512 square on narrow screens, 1024 otherwise; pattern renders halve their assets under
        // the same test.
        if (GlobalFeature.getContentSize().width < 1024) {
            patternBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);

        } else {
            patternBitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        }
        patternCanvas = new Canvas(patternBitmap);

        // Starts in solid color mode with the panel and control bar hidden.
        currentImageIndex = -1;
        shownColorPatternView = false;
        shownControlBar = false;

        strengthValue = defaultStrengthValue();
        hueValue = defaultHueValue();
    }

    @Override
    public boolean onDoBackPressed() {

        // Back closes the subscription layout first, then the panel, and only then falls through
        // to the default.
        if (subscriptionLayout != null && subscriptionLayout.isShown()) {
            onInAppSubscriptionLayoutClosed();
            return true;
        }

        if (shownColorPatternView) {
            closeButton();
            return true;
        }

        return super.onDoBackPressed();
    }

    public void onInAppShopViewPurchased(View view, String[] productIDs) {
        // Acts only once the purchase is owned: after the stage relayout, the panel and canvas are
        // placed again without animation, and every pattern button's premium badge is refreshed.
        if (GlobalPayment.ownedFunctionKey( getInAppKey() )) {
            editLayout.requestLayoutOnStageLayoutChange(new EditLayout.OnStageLayoutListener() {
                @Override
                public void OnStageLayoutChanged(boolean changed) {

                    refreshSubviews();

                    // Color Pattern View
                    RectF showFrame = new RectF( getColorPatternViewFrame(!shownColorPatternView) );
                    colorPatternView.setY(showFrame.top);

                    // Canvas
                    canvas.refreshLayout( getCanvasRect(shownColorPatternView, true) , true, false ,false);
                }
            });

            int mSize = patternListLinearLayout.getChildCount();
            if (mSize > 0) {
                for (int i = 0; i < mSize; i++) {
                    SquarePatternButton button = (SquarePatternButton) patternListLinearLayout.getChildAt(i);
                    button.refreshPremiumBadge();
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, float value, int fValue, boolean done) {

        // Live slider changes: blur re-renders the glass and hue re-renders the pattern, both with
        // skipIfBusy, so a task is queued or dropped; with no queue the hue render runs at once on
        // this thread.
        if (seekBar == blurSlider) {

            strengthValue = value;

            process(true, new Image.Runnable() {
                @Override
                public void run(Image target) {
                    canvas.backgroundView.setImageBitmap( target.getBitmap(false ) );
                }
            });

        } else {
            hueValue = value;
            setBackgroundPatternColorWithImageName( patternImageNames.get(currentImageIndex), hueValue, true, new Image.Runnable() {
                @Override
                public void run(Image target) {
                    canvas.backgroundView.setImageBitmap( patternBitmap );
                }
            } );
        }

        // The notice reads as the label followed by the plus sign and fValue, e.g. fValue 50 shows
        // +50.
        showNotice( String.format("%1$s +%2$s",getSeekBarTitleImageIndex(currentImageIndex), String.valueOf(fValue)) );
    }

    @Override
    public void onSeekBarReset(SeekBar seekBar) {

        // Reset restores the default value and slider position and blocks touch until the
        // completion has applied the new render.
        if (seekBar == blurSlider) {

            strengthValue = defaultStrengthValue();
            blurSlider.setValue( strengthValue );
            Notice.hideAllNotice();
            GlobalInteraction.beginIgnoringAllEvents();

            process(false, new Image.Runnable() {
                @Override
                public void run(Image target) {
                    canvas.backgroundView.setImageBitmap( target.getBitmap(false) );
                    GlobalInteraction.endIgnoringAllEvents();
                }
            });

        } else {

            hueValue = defaultHueValue();
            hueSlider.setValue( hueValue );
            GlobalInteraction.beginIgnoringAllEvents();

            // queuePatternRender never drops the task, so the touch block is always ended by its
            // completion.
            queuePatternRender( new Image.Runnable() {
                @Override
                public void run(Image target) {
                    canvas.backgroundView.setImageBitmap( patternBitmap );
                    GlobalInteraction.endIgnoringAllEvents();
                }
            });
        }

        showNotice( GlobalResource.getString("reset"), getNoticeMargin(), getNoticeInsets(), true, true);
    }

    /**
     * Nothing happens when a drag starts.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {

        // The final value is rendered without skipping, so a value dropped during the drag still
        // gets drawn.
        Notice.hideAllNotice();

        if (seekBar == blurSlider) {
            strengthValue = blurSlider.getValue();

            process(false, new Image.Runnable() {
                @Override
                public void run(Image target) {
                    canvas.backgroundView.setImageBitmap( target.getBitmap(false) );
                }
            });

        } else if (seekBar == hueSlider) {
            hueValue = hueSlider.getValue();

            queuePatternRender( new Image.Runnable() {
                @Override
                public void run(Image target) {
                    canvas.backgroundView.setImageBitmap( patternBitmap );
                }
            });
        }
    }

    /**
     * Lays the canvas out again for the current panel state with the banner inset, then shows
     * backgroundView, fading it in when animated and setting alpha at once otherwise.
     */
    public void refreshSubviewsForInApp(boolean withAnimation) {

        Rect guideRect = getCanvasRect(shownColorPatternView, true);
        canvas.refreshLayout( guideRect, withAnimation, false, false );

        if (withAnimation) {

            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs, List<Animator> animators) {

                    animators.add( GlobalAnimator.getObjectAnimator(canvas.backgroundView, new PropertyValuesHolder[]{ GlobalAnimator.getAlphaHolder(1.0f) }) );
                }
            });

        } else {
            canvas.backgroundView.setAlpha(1.0f);
        }
    }

    /**
     * Builds the entry animation: a temporary animateView showing imageLayout's drawable starts at
     * imageLayout's frame and moves into the largest rect of the same aspect that fits the square,
     * centered in it, while backgroundView fades in.
     */
    @Override
    public void setShowAnimators(List<GlobalAnimator.ViewValuesHolder> vvhs, List<Animator> animators) {
        Rect guideRect = getCanvasRect(false, true);

        RectF visibleFrame = imageLayout.getContentParentRect();

        float title = guideRect.width();
        float fillValue = guideRect.height();
        // e.g. a 1000 square and an 800x600 frame: min(1.25, 1.667) = 1.25, giving 1000x750 placed
        // 125 below the square's top.
        float scale = Math.min( title / visibleFrame.width(), fillValue / visibleFrame.height() );

        float viewWidth = visibleFrame.width() * scale;
        float viewHeight = visibleFrame.height() * scale;
        float offsetX = guideRect.left + (guideRect.width()-viewWidth)/2;
        float offsetY = guideRect.top + (guideRect.height()-viewHeight)/2;

        RectF bottomRect = new RectF( offsetX, offsetY, offsetX+viewWidth,  offsetY+viewHeight );

        // DrawableImage
        BitmapDrawable drawable = imageLayout.getBitmapDrawable();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(visibleFrame.width()), Math.round(visibleFrame.height()));

        animateView = new ImageView(context);
        animateView.setLayoutParams(params);
        animateView.setScaleType( ImageView.ScaleType.FIT_XY );
        animateView.setX( visibleFrame.left );
        animateView.setY( visibleFrame.top );

        animateView.setImageDrawable( drawable );
        // Added just above the canvas so the moving photo covers it.
        stageLayout.addView(animateView, stageLayout.indexOfChild(canvas) + 1 );

        // VVH
        GlobalAnimator.ViewValuesHolder imageViewVVH = getRectToRectImageViewViewsHolder( visibleFrame, bottomRect, animateView, animateView.getDrawable() );
        vvhs.add( imageViewVVH );

        // squareView
        vvhs.add( GlobalAnimator.getVVH(canvas.backgroundView, GlobalAnimator.getAlphaHolder(1.0f)) );
    }

    @Override
    public boolean useFunctionBar() {
        return true;
    }

    @Override
    public boolean useInApp() {
        return true;
    }

    @Override
    public void willHide() {
        super.willHide();

        // On hide, the canvas is dismissed, emptied and hidden, and the panel emptied.
        canvas.dismiss();
        canvas.removeAllViews();
        canvas.setVisibility(View.INVISIBLE);

        colorPatternView.removeAllViews();
    }

    @Override
    public void willShow() {
        super.willShow();

        // imageLayout is hidden and resized to getImageLayoutRect, by top margin for
        // ConstraintLayout params and by y position otherwise.
        imageLayout.setVisibility(View.INVISIBLE);

        Rect frame = getImageLayoutRect();

        ViewGroup.LayoutParams params = imageLayout.getLayoutParams();
        params.width = frame.width();
        params.height = frame.height();

        if (params instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) params).topMargin = frame.top;

        } else {
            imageLayout.setY(frame.top);
        }

        // The square photo view stays hidden until didShow reveals it.
        canvas.squareImageView.setVisibility(View.INVISIBLE);
    }
}
