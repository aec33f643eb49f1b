/*
 * Lets the user lay a preset texture over the photo being edited, with controls for blend mode,
 * opacity, hue and a random transform. initializedActionController builds the views, and didShow
 * fills the per-theme item buttons on a new thread. A texture can be picked from the thumbnail
 * bar, the full-screen list or the random-pick button. Each pick goes through
 * changeCurrentTexture, which rebuilds the seek-bar functions for the theme, resets values and
 * loads the texture layer bitmaps, and then through textureImageProcessWithMask. That method calls
 * process, which renders on textureQueue from snapshots of currentTexture, the function values,
 * currentTextureTransform and the cached bitmaps, and hands the result to the main thread for
 * textureView. Because process copies currentTexture and reads the caches, a texture must be
 * selected through changeCurrentTexture before any processing request.
 */
package com.privodex.Moldiv.edit.action.texture;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.edit.action.ActionController;
import com.privodex.Moldiv.edit.action.texture.ui.TextureListLayout;
import com.privodex.Moldiv.edit.view.HorizontalScrollItemLayout;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.main.model.Notice;
import com.privodex.Moldiv.main.texture.TextureManager;
import com.privodex.Moldiv.others.MoldivType;
import com.privodex.Moldiv.thumbnail.ThumbnailThemeView;
import com.privodex.Moldiv.ui.BorderedImageView;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.CoordController;
import com.privodex.aimg.edit.manager.StoreManager;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.aimg.engine.model.TextureMode;
import com.privodex.aimg.engine.model.TextureTransform;
import com.privodex.aimg.engine.preset.edit.PresetFunction;
import com.privodex.aimg.engine.preset.edit.PresetTexture;
import com.privodex.aimg.engine.preset.edit.PresetTextureTheme;
import com.privodex.aimg.engine.shape.ShapeMaskOptions;
import com.privodex.aimg.engine.shape.ShapeType;
import com.privodex.app.AppThread;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.SeekBar;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.ui.thumbnail.ThumbnailBar;
import com.privodex.ui.thumbnail.ThumbnailGroupButton;
import com.privodex.ui.thumbnail.ThumbnailItemButton;
import com.pelratec.GlobalInteraction;
import com.pelratec.GlobalStateList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Receives three kinds of callbacks: thumbnail-bar group, item and "more" clicks; seek-bar drag,
 * reset and tracking events; and full-screen list selections and closes.
 */
public class TextureController extends ActionController
        implements ThumbnailBar.OnThumbnailBarListener, SeekBar.OnEventListener, TextureListLayout.OnListener {

    private final static String TAG = "TextureController";

    /* 툴바 버튼 */
    private ImageView originalButton;

    /* 텍스처 썸네일 생성 */
    public ThreadPoolExecutor textureQueue;
    /**
     * Holds seven theme names whose order must match StoreManager's presetTextureThemes, because
     * group button i pairs textureThemeNames[i] (its images) with presetTextureThemes.get(i) (its
     * content), and textureShuffleButton draws theme indices from this length.
     */
    private String[] textureThemeNames;
    /**
     * Holds the store's full theme list; initializeItemList walks every entry in it, while the
     * group buttons cover only the first textureThemeNames.length entries.
     */
    private ArrayList<PresetTextureTheme> textureThemes;
    /**
     * Compared by reference in changeCurrentTexture to decide whether seekBarFunctions must be
     * rebuilt, and by name, ignoring case, in onGroupClick to detect a tap on the already active
     * theme.
     */
    public PresetTextureTheme currentTextureTheme;
    /**
     * Maps texture names to decoded thumbnail bitmaps. It is filled under a lock on this
     * controller by both the main thread and textureQueue workers, so each name is decoded at most
     * once, and destroy recycles the entries.
     */
    public HashMap<String,Bitmap> thumbBitmapMap = new HashMap<>();
    /**
     * Holds the shared TextureManager instance, which turns a texture plus adjustment values into
     * an option map and renders processed images from it.
     */
    public TextureManager processManager;

    /* 이미지 */
    protected ImageView textureView;
    /**
     * Holds a private copy of the chosen preset, made in changeCurrentTexture and released when
     * replaced, so blend-button edits to blendName never touch the preset stored in the theme
     * list.
     */
    public PresetTexture currentTexture;
    /**
     * Reset to NONE whenever the texture changes and re-rolled by shuffleButton;
     * processCacheTextureImages bakes it into every cached texture bitmap, so changing it requires
     * a cache refresh.
     */
    public TextureTransform currentTextureTransform;
    /**
     * Holds one bitmap per texture layer (index 0 is the main texture, then each sub-texture in
     * order) after transform and hue have been applied; process hands the worker a shallow copy of
     * this list.
     */
    protected ArrayList<Bitmap> cacheTextureBitmaps;
    /**
     * Holds the scaled layer bitmaps before transform and hue, and is the source from which
     * processCacheTextureImages rebuilds cacheTextureBitmaps.
     */
    private ArrayList<Bitmap> cacheTextureOriginalBitmaps;

    /* 원본 비교 */
    protected boolean isApplied;
    /**
     * Set to true just before the list-selection render in onTextureListLayoutClicked and back to
     * false after the selection bounce in onTextureListLayoutClosed, which then renders again.
     */
    public boolean forceNotUseMask;

    /* 함수 */
    private ArrayList<PresetFunction> seekBarFunctions;
    /**
     * Always entry 0 of seekBarFunctions once a theme has been applied, and null before that,
     * which is why hasAction checks it for null.
     */
    public PresetFunction opacityFunction;
    /**
     * Created in the constructor with value 0 so hue is readable before any theme is chosen.
     * Two-function themes replace it with entry 1 of seekBarFunctions; other themes keep the
     * previous object and force its value to 0.
     */
    public PresetFunction hueFunction;

    /* 시크바 */
    protected SeekBar opacitySeekBar;
    /**
     * Uses a range of 0 to 3.6; processCacheTextureImages divides the value by 1.8 and wraps it
     * into roughly -1 to 1 for the hue engine.
     */
    protected SeekBar hueSeekBar;

    /* 오버레이 바 */
    private LinearLayout blendButtonsLayout;
    /**
     * Dark strip inside subOverlayBar that carries seekBarLayout and a bottom line; moving its Y
     * between 0 and getOverlayBarHeight() reveals or hides it inside the clipped container.
     */
    private RelativeLayout subOverlayBarLayout;

    /**
     * Scrolls horizontally over the blend buttons and is animated so that the selected button is
     * centred.
     */
    private HorizontalScrollView              blendScroll;
    /**
     * Loaded from the "blend_texture" string array; a name's index equals both the tag of its
     * button and that button's child index in blendButtonsLayout.
     */
    private ArrayList<String>                 blendNames;
    /**
     * Stays false until changeCurrentBlendWithTexture runs once, and that first call scrolls with
     * a duration of 0 instead of 0.3; onTextureListLayoutClicked clears it so list picks also jump
     * without animation.
     */
    private boolean                           firstChangedTexture;
    private ThumbnailBar thumbnailBar;

    /**
     * Records whether a tap on the active theme group has already scrolled to the selected item.
     * onGroupClick toggles it, onItemClick sets it, and textureShuffleButton clears it.
     */
    private boolean isSameThemeOpened = false;

    /* 작은 이미지 사이즈 */
    private AGSize smallBitmapSize;

    /**
     * Full-screen texture list, added to frameView last in createListLayout; the list button opens
     * it, and back presses or onTextureListLayoutClosed dismiss it.
     */
    private TextureListLayout textureListLayout;

    /* 마스크 관련 */
    protected boolean isMask;

    /**
     * Implements press-and-hold compare. ACTION_DOWN marks the button selected and hides the
     * texture result through onBeforeShowBitmap; release or cancel restores it.
     */
    private View.OnTouchListener
            topRightButtonTouchListener = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int action = event.getAction();

                    switch (action) {

                        case MotionEvent.ACTION_DOWN:
                            v.setSelected(true);
                            onBeforeShowBitmap();
                            break;

                        // CANCEL is handled like UP so that a gesture taken over by a parent still
                        // restores the overlay and texture view.
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            v.setSelected(false);
                            onBeforeHideBitmap();
                            break;

                    }

                    // Returning true claims the gesture, so Android keeps delivering the later UP
                    // or CANCEL events to this listener.
                    return true;

                }

            },
            bottomCenterButtonTouchListener = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // The centre button reacts only when a texture is selected; on release it
                    // shows the texture and theme names at screen centre, which needs
                    // currentTexture to be non-null.
                    int action = event.getAction();

                    switch (action) {

                        case MotionEvent.ACTION_DOWN:
                            if(currentTexture != null)
                                bottomBar.centerButtonDown();
                            break;

                        case MotionEvent.ACTION_UP:
                            if(currentTexture != null) {
                                bottomBar.centerButtonUp();
                                showNoticeTextureAtCenter();
                            }
                            break;

                    }

                    return true;

                }

            };

    /**
     * Bound to the top bar's left button. It keeps the current texture and re-rolls only its
     * transform through shuffleButton, unlike the thumbnail-bar shuffle button, which picks a
     * different texture.
     */
    private View.OnClickListener shuffleButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            shuffleButton();
        }

    };

    /* 생성자 */
    public TextureController(Context context,
                             com.privodex.aimg.edit.action.ActionController.OnActionControllerListener listener,
                             com.privodex.aimg.edit.action.ActionController.Adapter adapter) {
        // The superclass must be constructed first, because the inherited beforeSmallImage is read
        // right after.
        super(context, listener, adapter);

        /* 작은 이미지 사이즈 */
        smallBitmapSize = beforeSmallImage.getSize();

        /* 색조 함수 생성 */
        hueFunction = new PresetFunction();
        // Starts hue at 0 so that processing, hasAction and getActionOptions see a neutral hue
        // before changeFunctionsWithThemeName runs.
        hueFunction.value = 0.0f;

    }

    /* 개별 텍스처 */
    public static Image createProcessedImage(Context context, Image image, HashMap<String, Object> extraOptions, HashMap<String, Object> options) {
        // Renders the texture described by options over image. When options has a "mask" entry,
        // the result is composited so that the original image shows through wherever the ellipse
        // mask is opaque; otherwise the processed image is returned as is.
        Image processedImage = TextureManager.getTextureManager().createProcessedImage(image, options);
        if (options.get("mask") != null) {
            Bitmap processedBitmap = processedImage.getBitmap(true);
            Bitmap maskBitmap = Bitmap.createBitmap(processedBitmap.getWidth(), processedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // The "mask" value is cast to Map<String, Object> without a check, so any other type
            // there throws ClassCastException; the mask bitmap has the same size as the processed
            // bitmap.
            BitmapEngine.processShapeMask(maskBitmap, new ShapeMaskOptions((Map<String, Object>) options.get("mask")), ShapeType.SIMPLE_ELLIPSE);
            Bitmap textureMaskedBitmap = Bitmap.createBitmap(processedBitmap.getWidth(), processedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(textureMaskedBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_OUT keeps the destination only where the source is transparent, so drawing the
            // mask with this paint erases the processed pixels under every opaque mask pixel.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(processedBitmap, 0.0f, 0.0f, null);
            // Draws the mask from its full bounds to the full target bounds; both have the same
            // size here, so it maps 1:1.
            canvas.drawBitmap(maskBitmap, new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), new Rect(0, 0, textureMaskedBitmap.getWidth(), textureMaskedBitmap.getHeight()), paint);
            paint.setXfermode(null);
            // The intermediate bitmaps are recycled once they are composited, so processedBitmap
            // and maskBitmap must not be touched after this point.
            processedBitmap.recycle();
            maskBitmap.recycle();
            Bitmap originalBitmap = image.getBitmap(true);
            Bitmap bitmap = Bitmap.createBitmap(textureMaskedBitmap.getWidth(), textureMaskedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvasResult = new Canvas(bitmap);
            // Draws the original first and the punched-out texture over it, so the holes made by
            // the mask reveal the untouched photo.
            canvasResult.drawBitmap(originalBitmap, 0.0f, 0.0f, null);
            canvasResult.drawBitmap(textureMaskedBitmap, 0.0f, 0.0f, null);
            originalBitmap.recycle();
            textureMaskedBitmap.recycle();
            // The first Image is released and replaced by one that wraps the composite, so the
            // caller gets exactly one Image in either branch.
            processedImage.release();
            processedImage = new Image(bitmap, Image.Mode.AUTO, false);
        }
        return processedImage;
    }

    /**
     * Returns the localized "textures" string resource used as this action's display name.
     */
    public static String getActionName() {
        return GlobalResource.getString("textures");
    }

    private boolean getSameThemeOpened() {
        return isSameThemeOpened;
    }

    /**
     * Builds the row of blend-mode buttons inside overlayBar. Each click writes the chosen name
     * into currentTexture.blendName, recolors every button, centres the clicked one and re-renders
     * without a cache refresh, because blending does not change the cached texture bitmaps.
     */
    private void initBlendBarLayout() {

        if (useOverlayBar()) {

            /* 블렌드 이름 */
            blendNames = new ArrayList<String>();
            blendNames.addAll(Arrays.asList(GlobalResource.getStringArray("blend_texture")));

            RelativeLayout.LayoutParams blendScrollParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            blendScrollParams.addRule(RelativeLayout.CENTER_VERTICAL);

            /* 버튼 스크롤 */
            blendScroll = new HorizontalScrollView(context);
            blendScroll.setLayoutParams(blendScrollParams);
            blendScroll.setHorizontalScrollBarEnabled(false);

            overlayBar.addView(blendScroll);
            // Alpha 153 of 255 makes the overlay bar background about 60 percent opaque.
            overlayBar.setBackgroundColor(Color.argb(153, 10, 10, 10));

            /* 버튼 레이아웃 */
            blendButtonsLayout = new LinearLayout(context);
            blendButtonsLayout.setPadding(
                    GlobalResource.getPxInt(9.0f),
                    0,
                    GlobalResource.getPxInt(9.0f),
                    0);

            /* 버튼 정보 리스트 */
            for (int i = 0; i < blendNames.size(); i++) {

                LinearLayout.LayoutParams fontParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                HorizontalScrollItemLayout blendLayout = new HorizontalScrollItemLayout(context, MoldivType.ActionType.ACTION_ADJUST_BLEND);
                blendLayout.setLayoutParams(fontParams);

                /* 버튼 태그 설정 */
                blendLayout.setTag(Integer.valueOf(i));
                blendLayout.setIndex(i);
                blendLayout.setBlendName(blendNames.get(i).toUpperCase());
                blendLayout.initLayout();
                blendLayout.setFontSize(12.0f);

                blendLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The loop visits every blend button, highlighting only the tapped one and
                        // dimming the rest; the selected branch writes into currentTexture, so it
                        // requires a texture to be selected.
                        int fontIndex = ((Integer) v.getTag()).intValue();

                        for (int i = 0; i < blendNames.size(); i++) {

                            if (i == fontIndex) {

                                // 텍스처 선택 정보 업데이트
                                currentTexture.blendName = blendNames.get(i);

                                ((HorizontalScrollItemLayout) v).refreshTextColor(true);

                                showNotice(blendNames.get(i).toUpperCase(), getNoticeMargin(), true, true);

                                // Computes the scroll offset that puts the tapped button's centre
                                // at the centre of the visible scroll area, from its x position
                                // and width; the offset is then animated over 0.3.
                                final int scrollX = blendScroll.getScrollOffsetXToDisplayCenter((int) v.getX(), v.getWidth());

                                GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {

                                    @Override
                                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> animators) {
                                        vvhList.add(GlobalAnimator.getVVH(blendScroll, GlobalAnimator.getScrollXHolder(scrollX)));
                                    }

                                });

                                // 변경된 블랜드 이미지 가져오기
                                textureImageProcessWithMask(false, false, true, null);

                            } else {

                                ((HorizontalScrollItemLayout) blendButtonsLayout.getChildAt(i)).refreshTextColor(false);

                            }

                        }

                    }

                });

                // 스크롤 자식 마진 설정
                fontParams.setMargins(0, 0, GlobalResource.getPxInt(18.0f), 0);
                blendLayout.setLayoutParams(fontParams);

                blendButtonsLayout.addView(blendLayout, i);

                // Highlights the first blend button initially; changeCurrentBlendWithTexture later
                // recolors the row to match the texture's own blend name.
                if (i == 0)
                    ((HorizontalScrollItemLayout) blendButtonsLayout.getChildAt(i)).refreshTextColor(true);

            }

            blendScroll.addView(blendButtonsLayout);

        }

    }

    /**
     * Wires the centre button of the bottom bar to the press and release handler that shows the
     * texture name.
     */
    private void initBottomBarLayout() {
        bottomBar.centerButton.setOnTouchListener(bottomCenterButtonTouchListener);
    }

    /* 불투명도, 색조 기능 관련 */
    private void initSeekBarLayout() {

        // 시크바 레이아웃을 기존 부모에서 분리한다.
        ((ViewGroup) seekBarLayout.getParent()).removeView(seekBarLayout);

        // The seek-bar layout was detached from its current parent above because an Android view
        // can have only one parent; it is re-added inside subOverlayBarLayout further down.
        Rect seekBarLayoutRect = getSeekBarLayoutRect();

        // 배경 이미지 리소스 설정
        Drawable seekDrawOn = GlobalResource.getDrawable(R.drawable.bar_on);
        Drawable seekDrawOff = GlobalResource.getDrawable(R.drawable.bar_off);
        // Both drawables are bounded to the seek-bar layout height so that the progress track
        // fills the bar vertically.
        seekDrawOn.setBounds(0, 0, seekDrawOn.getIntrinsicWidth(), seekBarLayoutRect.height());
        seekDrawOff.setBounds(0, 0, seekDrawOn.getIntrinsicWidth(), seekBarLayoutRect.height());

        // Returns 2 before any theme is chosen, since seekBarFunctions is still null, so both bars
        // get two-slot positions.
        int seekBarCount = getSeekBarCount();

        /* 인스턴스 */
        RelativeLayout.LayoutParams seekbar01Params = null;

        Rect seekBarOpacityRect = getSeekBarRectWithSeekBarPosition(0, seekBarCount);

        /* 불투명도 */
        seekbar01Params = new RelativeLayout.LayoutParams(
                seekBarOpacityRect.width(),
                seekBarOpacityRect.height());
        seekbar01Params.addRule(RelativeLayout.CENTER_VERTICAL);
        seekbar01Params.setMargins(seekBarOpacityRect.left, seekBarOpacityRect.top, 0, 0);
        // The three constructor floats are read back through getMinValue, getMaxValue and getValue
        // and pushed into updateSeekBarValue; the listener methods tell the bars apart by
        // reference, not by their tags 1 and 2.
        opacitySeekBar = new SeekBar(context, 0.0f, 1.0f, 1.0f);
        opacitySeekBar.updateSeekBarValue(opacitySeekBar.getMinValue(), opacitySeekBar.getMaxValue(), opacitySeekBar.getValue());
        opacitySeekBar.setTag(1);
        opacitySeekBar.setOnEventListener(this);
        opacitySeekBar.setProgressDrawable(seekDrawOn, seekDrawOff);
        opacitySeekBar.setLayoutParams(seekbar01Params);
        opacitySeekBar.setThumb(GlobalResource.getDrawable("bar_but_off"));
        opacitySeekBar.setThumbOffset(0);
        // Both bars start GONE; changeSeekBars makes them visible after the first render for a
        // chosen texture.
        opacitySeekBar.setVisibility(View.GONE);

        /* 색조 */
        Rect seekBarHueRect = getSeekBarRectWithSeekBarPosition(1, seekBarCount);
        seekbar01Params = new RelativeLayout.LayoutParams(
                seekBarHueRect.width(),
                seekBarHueRect.height());
        seekbar01Params.addRule(RelativeLayout.CENTER_VERTICAL);
        seekbar01Params.setMargins(seekBarHueRect.left, seekBarHueRect.top, 0, 0);
        // A hue range of 0 to 3.6 with a start of 0; see processCacheTextureImages for how the
        // value is mapped.
        hueSeekBar = new SeekBar(context, 0.0f, 3.6f, 0.0f);
        hueSeekBar.updateSeekBarValue(hueSeekBar.getMinValue(), hueSeekBar.getMaxValue(), hueSeekBar.getValue());
        hueSeekBar.setTag(2);
        hueSeekBar.setOnEventListener(this);
        hueSeekBar.setProgressDrawable(seekDrawOn, seekDrawOff);
        hueSeekBar.setLayoutParams(seekbar01Params);
        hueSeekBar.setThumb(GlobalResource.getDrawable("bar_but_hue"));
        hueSeekBar.setThumbOffset(0);
        hueSeekBar.setVisibility(View.GONE);

        // 시크바 레이아웃에 추가
        addSeekBar(opacitySeekBar);
        addSeekBar(hueSeekBar);

        // Measures the strip for its shown position, because the rect helpers take "hidden" flags,
        // hence the negations.
        Rect subOverlayBarRect = getSubOverlayBarRect(!shownSubOverlayBar, !shownBottomBar, !shownOverlayBar, !shownInAppBanner);

        // 서브 오버레이 바 내부 레이아웃을 생성한다.
        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(
                subOverlayBarRect.width(),
                subOverlayBarRect.height());

        subOverlayBarLayout = new RelativeLayout(context);
        subOverlayBarLayout.setLayoutParams(linearLayoutParams);
        subOverlayBarLayout.setBackgroundColor(Color.argb(153, 0, 0, 0));
        subOverlayBar.addView(subOverlayBarLayout);

        // 시크바 레이아웃을 서브 오버레이 바에 포함한다.
        ConstraintLayout.LayoutParams overlayBarParams = new ConstraintLayout.LayoutParams(
                subOverlayBarRect.width(),
                subOverlayBarRect.height()*2);

        subOverlayBar.setLayoutParams(overlayBarParams);
        subOverlayBar.setBackgroundColor(Color.argb(0, 0, 0, 0));
        subOverlayBar.setClipToPadding(true);
        subOverlayBar.setPadding(0, 0, 0, subOverlayBarRect.height());
        subOverlayBarLayout.addView(seekBarLayout);
        subOverlayBarLayout.setY(getOverlayBarHeight());

        // Places the divider along the bottom of the strip; for a 100 px strip with a 2 px line,
        // the line rect spans y 98 to 100.
        int barHeight = subOverlayBarRect.bottom - subOverlayBarRect.top;
        Rect barLineRect = new Rect(0, barHeight- getBarLineHeight(), subOverlayBarRect.right, barHeight);
        View barLineView = getBarLineViewWithRect(context, barLineRect);
        subOverlayBarLayout.addView(barLineView);
        barLineView.setY(barLineRect.top);

    }

    /**
     * Builds the theme row: one group button per theme name, then a random-texture button and a
     * list button. It also creates the cache lists and gets textureQueue, the executor shared by
     * thumbnail decoding and image processing.
     */
    private void initTextureThumbnailBar() {

        // actionDidOKFront and actionDidCancelFront replace this executor after shutdownNow, so
        // later requests still have a live queue.
        textureQueue = getThreadPoolExecutor();
        textureThemes = StoreManager.getManager().presetTextureThemes;

        // 텍스처 처리 매니저 생성
        currentTextureTransform = TextureTransform.NONE;
        processManager = TextureManager.getTextureManager();

        /* 텍스처 이름 */
        textureThemeNames = new String[]{"Grain", "Vintage", "Paper", "Nature", "Instant Film", "Film Burn", "Lens Flare"};

        // 썸네일 바 레이아웃 설정
        RelativeLayout.LayoutParams thumbnailParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        thumbnailParams.addRule(RelativeLayout.CENTER_VERTICAL);

        thumbnailBar = new ThumbnailBar(context);
        thumbnailBar.setLayoutParams(thumbnailParams);
        thumbnailBar.setOnThumbnailBarListener(this);
        functionBar.addView(thumbnailBar);

        functionBar.setClipChildren(false);
        thumbnailBar.setClipChildren(false);

        // 썸네일 블록 사이즈 정의
        AGSize groupSize = thumbnailBar.getGroupButtonSize();
        int leftMarginLength = thumbnailBar.getLayoutMarginWidth();
        int spacingLength = thumbnailBar.getGroupSpacingLength();

        // 테마 리스트를 추가하여 버튼 생성
        for (int groupCount = 0; groupCount < textureThemeNames.length; groupCount++) {

            // Content comes from the store by position, so the store list needs at least
            // textureThemeNames.length entries in matching order.
            PresetTextureTheme contentData = StoreManager.getManager().presetTextureThemes.get(groupCount);

            // 이미지 이름 정의
            String normalImageName = textureImageNameWithThemeName(textureThemeNames[groupCount]);
            String selectedImageName = normalImageName + "_on";
            String normalImageTextName = textureTextImageNameWithThemeName(textureThemeNames[groupCount]);

            // 버튼 생성
            RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(groupSize.width, groupSize.height);
            groupParams.addRule(RelativeLayout.CENTER_VERTICAL);
            ThumbnailGroupButton groupButton = new ThumbnailGroupButton(context, groupSize);

            // The first group gets half the layout margin on its left; every group gets half the
            // spacing on each side, so neighbours end up spacingLength apart.
            if (groupCount == 0) {
                groupParams.setMargins(leftMarginLength / 2, 0, spacingLength / 2, 0);
            } else {
                groupParams.setMargins(spacingLength / 2, 0, spacingLength / 2, 0);
            }

            groupButton.setLayoutParams(groupParams);
            groupButton.setTag(groupCount);
            groupButton.item = contentData;
            // onInitializeGroup sets this to true when it loads the thumbnails;
            // onTextureListLayoutClicked checks it before using the group's item buttons.
            groupButton.initialized = false;

            // 버튼 콘텐츠 생성
            ThumbnailThemeView contentView = new ThumbnailThemeView(context, groupSize);
            contentView.setClipChildren(true);
            contentView.initWithTextureThemeName(normalImageName, normalImageTextName, false);

            // The selected-state view starts at alpha 0, so only the normal view shows at first.
            ThumbnailThemeView contentSelectedView = new ThumbnailThemeView(context, groupSize);
            contentSelectedView.setClipChildren(false);
            contentSelectedView.initWithTextureThemeName(selectedImageName, normalImageTextName, true);
            contentSelectedView.setAlpha(0.0f);

            groupButton.setContentView(contentView, contentSelectedView);
            thumbnailBar.addGroupButton(groupButton);

        }

        // 텍스처 캐시 이미지 공간 생성
        cacheTextureBitmaps = new ArrayList<Bitmap>();
        cacheTextureOriginalBitmaps = new ArrayList<Bitmap>();

        // shuffle 버튼
        RelativeLayout.LayoutParams shuffleButtonParams = null;
        shuffleButtonParams = new RelativeLayout.LayoutParams(groupSize.width, groupSize.height);
        shuffleButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        shuffleButtonParams.setMargins(spacingLength / 2, 0, spacingLength / 2, 0);

        BorderedImageView    shuffleButtonView;
        shuffleButtonView = new BorderedImageView(context);
        shuffleButtonView.setLayoutParams(shuffleButtonParams);
        shuffleButtonView.setImageDrawable(GlobalResource.getDrawable("fx_shuffle"));
        shuffleButtonView.setBorderWidth(GlobalResource.getPxInt(1.0f));
        shuffleButtonView.setBorderColor(Color.WHITE);
        shuffleButtonView.setBorderEnable(true);

        // Added after the theme groups, so the group indices 0 to 6 still line up with
        // textureThemeNames.
        thumbnailBar.addGroupButton(shuffleButtonView);

        shuffleButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                textureShuffleButton();
            }

        });

        // 리스트 버튼
        RelativeLayout.LayoutParams listButtonParams = null;
        listButtonParams = new RelativeLayout.LayoutParams(groupSize.width, groupSize.height);
        listButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        listButtonParams.setMargins(spacingLength / 2, 0, spacingLength / 2, 0);

        BorderedImageView    listButtonView;
        listButtonView = new BorderedImageView(context);
        listButtonView.setLayoutParams(listButtonParams);
        listButtonView.setImageDrawable(GlobalResource.getDrawable("fx_filterlist"));
        listButtonView.setBorderWidth(GlobalResource.getPxInt(1.0f));
        listButtonView.setBorderColor(Color.WHITE);
        listButtonView.setBorderEnable(true);

        thumbnailBar.addGroupButton(listButtonView);

        listButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The shown flags are cleared before the deferred hide animation builds its value
                // holders, so those holders target the hidden positions.
                shownBottomBar = false;
                shownFunctionBar = false;
                shownOverlayBar = false;
                shownTopViews = false;
                shownInAppBanner = false;

                /* 컨트롤 바 표시 결정 */
                shownControlBar = false;

                textureListLayout.setSelectedItem(currentTexture);
                // The screenshot is taken while the bars are still on screen, so the blurred
                // backdrop matches what the user was looking at.
                Bitmap backBitmap = ImageLegacyEngine.getBlurredScreenShot(context, frameView.getRootView(), 13, 13, 13, 0.5f);
                textureListLayout.setBackgroundBitmap(backBitmap);
                textureListLayout.setListScrollLayoutAdapter();
                textureListLayout.showLayout();

                GlobalLog.logEvent("Textures", "Preview", "TexturesPreview");

                AppThread.runAsync(
                        new Runnable() {
                            public void run() {

                                GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {

                                    @Override
                                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> animators) {
                                        vvhList.addAll(getHideSubviewValueHoldersAndRefreshInAppBanner());
                                    }

                                }, new Runnable() {

                                    public void run() {
                                        Notice.hideAllIndicators();
                                    }

                                });

                            }
                        }
                        , 0.05f);

            }

        });

    }

    /**
     * textureView fills the content layout over the base image and stretches each processed bitmap
     * with FIT_XY; every render result is shown here.
     */
    private void initTextureViewLayout() {

        ConstraintLayout.LayoutParams layoutParams = ConstraintLayoutHelper.getParentFitParams();

        /* 텍스처 뷰 */
        textureView = new ImageView(context);
        textureView.setLayoutParams(layoutParams);
        textureView.setScaleType(ImageView.ScaleType.FIT_XY);

        imageLayout.contentLayout.addView(textureView);

    }

    /**
     * The left shuffle button is INVISIBLE, which keeps its space, and the compare button is
     * disabled until a texture is chosen; the selection paths turn both on.
     */
    private void initTopBarLayout() {

        /* 텍스처 표시 버튼 */
        topBar.setLeftButton(new ImageView(context), new AGSize(GlobalResource.getPxInt(36.0f), GlobalResource.getPxInt(36.0f)));
        topBar.leftButton.setImageDrawable(GlobalResource.getDrawable("top_texture_shuffle_default"));
        topBar.leftButton.setOnClickListener(shuffleButtonClickListener);
        topBar.leftButton.setVisibility(View.INVISIBLE);

        /* 원본 비교 버튼 */
        topBar.setRightButton(new ImageView(context), new AGSize(GlobalResource.getPxInt(36.0f), GlobalResource.getPxInt(36.0f)));
        topBar.rightButton.setImageDrawable(GlobalStateList.getStateListDrawable("top_compare_default"));
        topBar.rightButton.setOnTouchListener(topRightButtonTouchListener);
        originalButton = topBar.rightButton;
        originalButton.setEnabled(false);

    }

    /**
     * Shorthand for process with refreshCacheImages set to true.
     */
    private void process(boolean throttle, Image.Runnable completion) {
        process(throttle, true, completion);
    }

    private void setSameThemeOpened(boolean opened) {
        isSameThemeOpened = opened;
    }

    /**
     * Shows the texture name as the title and its theme name as the description, both in upper
     * case, in a 600 dp wide box on tablets and a 300 dp one otherwise; currentTexture must be
     * non-null.
     */
    private void showNoticeTextureAtCenter() {

        String message = "";
        String topMessage = "";

        // 텍스처인 경우
        message = currentTexture.name.toUpperCase();
        topMessage = currentTexture.getTextureTheme().name.toUpperCase();

        HashMap<String, Object> options = new HashMap<String, Object>();

        int width = GlobalResource.getPxInt(GlobalFeature.getScreenType().isTablet() ? 600.0f : 300.0f);
        int height = GlobalResource.getPxInt(60.0f);

        options.put("width", width);
        options.put("height", height);

        options.put("titleLabelHeight", GlobalResource.getPxInt(40.0f));
        options.put("descriptionLabelHeight", GlobalResource.getPxInt(20.0f));
        options.put("descriptionPosition", 1);
        options.put("titleLabelFont", GlobalResource.getPx(26.0f));
        options.put("descriptionLabelFont", GlobalResource.getPx(17.5f));

        showNoticeAtCenter(message, topMessage, options);

    }

    /**
     * Gives the Y where the strip ends an animation. Called with !shownSubOverlayBar, so hiding
     * gives getOverlayBarHeight(), which is below the clip, and showing gives 0.
     */
    private Rect subOverlayBarViewDoAnimationFrame(boolean animate) {

        Rect frame = new Rect();

        if (animate) {
            frame.top += getOverlayBarHeight();
        }

        return frame;

    }

    /**
     * Gives the mirror of the end frame, the Y where a slide starts; when showing, the strip
     * starts at getOverlayBarHeight() and slides up to 0.
     */
    private Rect subOverlayBarViewWillAnimationFrame(boolean animate) {

        Rect frame = new Rect();

        if (!animate) {
            frame.top += getOverlayBarHeight();
        }

        return frame;

    }

    /**
     * Picks a random texture from a random theme among the first textureThemeNames.length themes,
     * drawing again while the pick has the same name as the current texture. It then animates the
     * overlay bar in, updates the thumbnail selection and renders with a cache refresh.
     */
    private void textureShuffleButton() {

        setSameThemeOpened(false);

        // 좌측 버튼 활성화
        topBar.leftButton.setVisibility(View.VISIBLE);
        topBar.leftSubButton.setVisibility(View.VISIBLE);
        originalButton.setEnabled(true);

        isApplied = true;

        shownOverlayBar = true;

        // 난수 변수
        Random random = new Random();

        PresetTexture selectedTexture = null;
        PresetTextureTheme selectedTextureTheme = null;

        int themeIndex = -1;
        int textureIndex = -1;
        String textureName = "";

        // 현재 텍스처와 겹치지 않도록 설정
        while (selectedTexture == null || (currentTexture != null && selectedTexture.name.equals(currentTexture.name))) {

            themeIndex = random.nextInt(textureThemeNames.length);
            selectedTextureTheme = StoreManager.getManager().presetTextureThemes.get(themeIndex);
            textureIndex = random.nextInt(selectedTextureTheme.textures.size());
            selectedTexture = selectedTextureTheme.textures.get(textureIndex);

        }

        textureName = selectedTexture.name;

        // This begin is matched by the end call in the animation completion, after the tutorial
        // has been scheduled.
        GlobalInteraction.beginIgnoringAllEvents();
        GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {

            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> animators) {

                /* 하단영역 */
                Rect overlayBarRect = getOverlayBarRect(!shownOverlayBar, !shownBottomBar, !shownInAppBanner);
                GlobalAnimator.ViewValuesHolder bottomBarVVH = GlobalAnimator.getVVH(overlayBar, GlobalAnimator.getTranslationYHolder(overlayBarRect.top));
                vvhList.add(bottomBarVVH);

                /* 추가 애니메이션 */
                refreshInAppBanner(!shownInAppBanner, false, null);

            }

        }, new Runnable() {

            @Override
            public void run() {
                showTutorial(new Runnable() {

                    @Override
                    public void run() {
                        showNoticeTextureAtCenter();
                    }

                });
                GlobalInteraction.endIgnoringAllEvents();
            }

        });

        // 선택 되었던 그룹 버튼은 해제
        thumbnailBar.hideChildLayout(true);

        // 현재 선택 정보 변경
        thumbnailBar.setSelectedItemInfo(themeIndex, textureIndex);

        View groupButton = thumbnailBar.getSelectedGroupButton();
        groupButton.setSelected(false);

        // 텍스처 플로우
        boolean useInAppBannerBefore = useInAppBanner();
        changeCurrentTexture(selectedTexture);
        changeInAppBannerWithOldUseInAppBanner(useInAppBannerBefore, 0.3f, new Runnable() {

            public void run() {

            }

        });

        // The true refresh flag re-applies transform and hue to the freshly loaded layers, and the
        // seek bars are updated only after the image arrives.
        textureImageProcessWithMask(false, true, true, new Runnable() {

            @Override
            public void run() {

                // 시크바 변경
                changeSeekBars(true, null);

            }

        });

        GlobalLog.logEvent("Textures", "ShuffleChange", "TexturesChangeShuffle");

    }

    /**
     * Casts to ThumbnailItemButton and starts the button's own animator; any other view type
     * throws ClassCastException.
     */
    private void thumbnailBarAnimateView(View view) {

        ThumbnailItemButton itemButton = (ThumbnailItemButton) view;

        Animator anim = itemButton.getAnimateWithCompletion(view, null);
        anim.start();

    }

    /**
     * Same as the other overload, but passes the scale, fade duration and end callback on to the
     * button's animator.
     */
    private void thumbnailBarAnimateView(View view, float scaleSize, float fadeDuration, final Runnable animatorCallback) {

        ThumbnailItemButton itemButton = (ThumbnailItemButton) view;

        Animator anim = itemButton.getAnimateWithCompletion(view, scaleSize, fadeDuration, animatorCallback);
        anim.start();

    }

    /**
     * shutdownNow interrupts running renders and drops queued ones, so no late result is posted
     * after cancel; a new executor keeps later calls working.
     */
    @Override
    protected void actionDidCancelFront() {

        super.actionDidCancelFront();

        // 취소인 경우 프로세스 취소
        textureQueue.shutdownNow();
        textureQueue = getThreadPoolExecutor();

    }

    /**
     * Does the same as on cancel: renders still pending when OK is pressed are abandoned and the
     * queue is replaced.
     */
    @Override
    protected void actionDidOKFront() {

        super.actionDidOKFront();

        // 확인 버튼의 경우 이미 처리중인 이미지는 취소
        textureQueue.shutdownNow();
        textureQueue = getThreadPoolExecutor();

    }

    @Override
    protected void actionDidOKSendEventWithOptions(HashMap options) {
        // Sets name before super sends the event, so the event carries the current texture name.
        name = currentTexture.name;
        super.actionDidOKSendEventWithOptions(options);
    }

    /**
     * Logs the category, texture name, whether any seek-bar function differs from its default by
     * exact float comparison, the mask state and the blend name; it requires a selected texture
     * and theme.
     */
    @Override
    protected void actionSendLog() {

        String category = currentTextureTheme.name.toUpperCase();
        String textureName = currentTexture.name.toUpperCase();

        HashMap<String, String> label = new HashMap<String, String>();
        label.put(category, textureName);

        boolean isDetailAdjust = false;
        for (PresetFunction func : seekBarFunctions) {
            if (func.defaultValue != func.value) {
                isDetailAdjust = true;
                break;
            }
        }

        Map<String, String> values = new HashMap<String, String>();
        values.put("Category", category);			// 카테고리
        values.put("AllTextures", textureName);	// 텍스처 이름
        values.put("DetailAdjust",
                isDetailAdjust ? "YES" : "NO");	// 불투명도,색조 조절여부

        values.put(
                "Masking",
                isMask ? "On": "Off");	// Masking 유무
        values.put(
                "BlendingOption",
                currentTexture.blendName.toUpperCase());	// 블렌딩 옵션

        GlobalLog.logEvent("Textures", values);
        GlobalLog.logEvent("TexturesCategory", category, textureName);

    }

    /**
     * Finds the blend name matching the texture ignoring case, highlights its button and dims the
     * rest. It writes the list's own spelling back into currentTexture, with index 0 as the
     * fallback when nothing matches, and then centres that button.
     */
    public void changeCurrentBlendWithTexture(PresetTexture texture) {

        // 블렌드 이름 확인
        int selectedIndex = 0;

        for (int i = 0; i < blendNames.size(); i++) {

            if (texture.blendName.equalsIgnoreCase(blendNames.get(i))) {

                ((HorizontalScrollItemLayout) blendButtonsLayout.getChildAt(i)).refreshTextColor(true);
                selectedIndex = i;

            } else {

                ((HorizontalScrollItemLayout) blendButtonsLayout.getChildAt(i)).refreshTextColor(false);

            }

        }

        // 텍스처 선택 정보 업데이트
        currentTexture.blendName = blendNames.get(selectedIndex);

        float animationDuration = 0.3f;

        if (!firstChangedTexture) {

            firstChangedTexture = true;
            animationDuration = 0.0f;

        }

        // Uses getLeft of the child, which is its laid-out position, rather than the view's
        // current x.
        final int scrollX = blendScroll.getScrollOffsetXToDisplayCenter(
                blendButtonsLayout.getChildAt(selectedIndex).getLeft(),
                blendButtonsLayout.getChildAt(selectedIndex).getWidth());

        GlobalAnimator.animateViews(animationDuration, new GlobalAnimator.AnimatorsCallback() {

            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> animators) {

                GlobalAnimator.ViewValuesHolder scrollVVH = GlobalAnimator.getVVH(blendScroll, GlobalAnimator.getScrollXHolder(scrollX));
                vvhList.add(scrollVVH);

            }

        });

    }

    /* 텍스처 변경 */
    protected void changeCurrentTexture(PresetTexture newTexture) {

        // 텍스처 테마 확인
        if (currentTextureTheme != newTexture.getTextureTheme()) {

            // A theme change must rebuild seekBarFunctions before changeValues runs below, because
            // changeValues iterates that list.
            currentTextureTheme = newTexture.getTextureTheme();
            changeFunctionsWithThemeName(currentTextureTheme);

        }

        // 텍스처 확인
        if (currentTexture != newTexture) {

            // The old copy is released before a new copy is taken, so this controller owns exactly
            // one live texture copy at a time.
            if (currentTexture != null)
                currentTexture.release();

            currentTexture = null;
            currentTexture = newTexture.copy();

            // Order matters: values reset first, then the blend row syncs to the new copy, then
            // the layer bitmaps load for the new texture.
            changeValues(currentTexture);
            changeCurrentBlendWithTexture(currentTexture);
            createCacheTextureImages();

        }

    }

    /* 인앱 변경 및 애니메이션 */
    public void changeInAppBannerWithOldUseInAppBanner(boolean oldUseInAppBanner, float durationScale, final Runnable completion) {

        // 알림 숨김
        Notice.hideAllNotice();

        // When the premium-banner need changed, the banner alpha is animated; otherwise a banner
        // already shown gets a pop animation. The completion runs in both cases.
        if (oldUseInAppBanner != useInAppBanner()) {

            shownInAppBanner = useInAppBanner();

            // The banner is made visible at alpha 0 so that the animation fades it in.
            if (shownInAppBanner) {
                subscriptionBannerLayout.setVisibility(View.VISIBLE);
                subscriptionBannerLayout.setAlpha(0.0f);
            }

            GlobalAnimator.animateViews(durationScale, new GlobalAnimator.AnimatorsCallback() {

                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> animators) {

                    setRefreshSubviewValueHoldersForInApp(vvhList, animators);

                    // 인앱 뷰 표시/사라짐 애니메이션
                    if (shownInAppBanner) {

                        GlobalAnimator.ViewValuesHolder inAppLayoutVVH = GlobalAnimator.getVVH(subscriptionBannerLayout, GlobalAnimator.getAlphaHolder(1.0f));
                        vvhList.add(inAppLayoutVVH);

                    } else {

                        GlobalAnimator.ViewValuesHolder inAppLayoutVVH = GlobalAnimator.getVVH(subscriptionBannerLayout, GlobalAnimator.getAlphaHolder(0.0f));
                        vvhList.add(inAppLayoutVVH);

                    }

                }

            }, new Runnable() {

                public void run() {

                    // GONE after fading out, so the hidden banner stops taking layout space.
                    if (!shownInAppBanner)
                        subscriptionBannerLayout.setVisibility(View.GONE);

                    if (completion != null)
                        completion.run();

                }

            });

        } else {

            // 사용할 경우 팝업
            if (shownInAppBanner)
                subscriptionBannerLayout.animatePopWithCompletion(null);

            if (completion != null)
                completion.run();

        }

    }

    protected void changeSeekBars(boolean animated, Runnable completion) {

        int seekBarCount = getSeekBarCount();

        Rect seekBarLayoutRect = getSeekBarLayoutRect();
        RelativeLayout.LayoutParams seekBarBarParams = (RelativeLayout.LayoutParams) seekBarLayout
                .getLayoutParams();

        // Re-sizes and re-positions the seek-bar layout on every call, because the function count
        // may have changed with the theme.
        seekBarBarParams.width = seekBarLayoutRect.width();
        seekBarBarParams.height = seekBarLayoutRect.height();
        seekBarBarParams.setMargins(seekBarLayoutRect.left,
                seekBarLayoutRect.top, 0, 0);

        seekBarLayout.setLayoutParams(seekBarBarParams);

        // With two functions, both bars get positions and values and become visible; otherwise
        // only opacity shows, and the hue bar is resized and hidden.
        if (seekBarFunctions.size() == 2) {
            // 2개의 값인 경우

            /* 불투명도 */

            Rect seekBarOpacityRect = getSeekBarRectWithSeekBarPosition(0, seekBarCount);
            RelativeLayout.LayoutParams opacitySeekBarParams =
                    (RelativeLayout.LayoutParams) opacitySeekBar.getLayoutParams();

            opacitySeekBarParams.width = seekBarOpacityRect.width();
            opacitySeekBarParams.setMargins(seekBarOpacityRect.left, seekBarOpacityRect.top, 0, 0);

            opacitySeekBar.setValue(opacityFunction.value);
            opacitySeekBar.setLayoutParams(opacitySeekBarParams);
            opacitySeekBar.setVisibility(View.VISIBLE);

            /* 색조 */

            Rect seekBarHueRect = getSeekBarRectWithSeekBarPosition(1, seekBarCount);
            RelativeLayout.LayoutParams hueSeekBarParams =
                    (RelativeLayout.LayoutParams) hueSeekBar.getLayoutParams();

            hueSeekBarParams.width = seekBarHueRect.width();
            hueSeekBarParams.setMargins(seekBarHueRect.left, seekBarHueRect.top, 0, 0);

            hueSeekBar.setValue(hueFunction.value);
            hueSeekBar.setLayoutParams(hueSeekBarParams);
            hueSeekBar.setVisibility(View.VISIBLE);

        } else {

            /* 불투명도 */

            Rect seekBarOpacityRect = getSeekBarRectWithSeekBarPosition(0, seekBarCount);
            RelativeLayout.LayoutParams opacitySeekBarParams =
                    (RelativeLayout.LayoutParams) opacitySeekBar.getLayoutParams();

            opacitySeekBarParams.width = seekBarOpacityRect.width();
            opacitySeekBarParams.setMargins(seekBarOpacityRect.left, seekBarOpacityRect.top, 0, 0);

            opacitySeekBar.setValue(opacityFunction.value);
            opacitySeekBar.setLayoutParams(opacitySeekBarParams);
            opacitySeekBar.setVisibility(View.VISIBLE);

            /* 색조 */

            Rect seekBarHueRect = getSeekBarRectWithSeekBarPosition(1, seekBarCount);
            RelativeLayout.LayoutParams hueSeekBarParams =
                    (RelativeLayout.LayoutParams) hueSeekBar.getLayoutParams();

            hueSeekBarParams.width = seekBarHueRect.width();
            hueSeekBar.setLayoutParams(hueSeekBarParams);

            hueSeekBar.setVisibility(View.GONE);

        }

    }

    /**
     * Loads one bitmap per layer from the "texture" assets folder: index 0 is the main texture,
     * then each sub-texture, so two sub-textures give three entries. Both cache lists receive the
     * same bitmap objects.
     */
    public void createCacheTextureImages() {

        cacheTextureBitmaps.clear();
        cacheTextureOriginalBitmaps.clear();

        for (int i = 0; i <= currentTexture.subTextures.size(); i++) {

            PresetTexture textureInfo;

            if (i == 0) {
                textureInfo = currentTexture;
            } else {
                textureInfo = currentTexture.subTextures.get(i-1);
            }

            // 텍스처 생성
            Bitmap textureBitmap = BitmapLoader.getBitmapFromAssetUnException(
                    "texture",
                    textureInfo.textureName);

            // 텍스처 적정 사이즈 계산
            AGSize scaleSize = null;

            // The photo's orientation picks the fitted side. For a portrait photo with bitmapSize
            // 1000x1500 and a 2000x1000 texture, the size is 1500*2000/1000 = 3000 wide by 1500
            // high; a landscape or square photo matches the width instead.
            if (beforeImage.getWidth() < beforeImage.getHeight()) {
                scaleSize = new AGSize(
                        bitmapSize.height * textureBitmap.getWidth() / textureBitmap.getHeight(),
                        bitmapSize.height
                );
            } else {
                scaleSize = new AGSize(
                        bitmapSize.width,
                        bitmapSize.width * textureBitmap.getHeight() / textureBitmap.getWidth()
                );
            }

            // 리사이징
            if (textureInfo.fillMode != TextureMode.PATTERN)
                textureBitmap = BitmapEngine.createResize(textureBitmap, scaleSize);

            // 텍스처 리스트에 추가
            cacheTextureBitmaps.add(textureBitmap);
            cacheTextureOriginalBitmaps.add(textureBitmap);

        }

    }

    @Override
    public void destroy() {

        // The destroyed guard makes repeated destroy calls skip the release work, while
        // super.destroy still runs every time.
        if (!destroyed) {

            if (textureListLayout != null)
                textureListLayout.removeAllViews();

            frameView.removeView(textureListLayout);

            /* 쓰레드 */
            textureQueue.shutdown();

            /* 텍스처 관련 */
            processManager.release();

            if (seekBarFunctions != null) {
                seekBarFunctions.clear();
                seekBarFunctions = null;
            }

            /* 썸네일 리스트 */
            if (!thumbBitmapMap.isEmpty()) {

                // Recycles every cached thumbnail before the map is cleared and dropped; the map
                // is set to null only when it had entries.
                Iterator<String> keys = thumbBitmapMap.keySet().iterator();

                while (keys.hasNext()) {
                    thumbBitmapMap.get(keys.next()).recycle();
                }

                thumbBitmapMap.clear();
                thumbBitmapMap = null;

            }

            /*** 보기 제거 ***/

            /* 이미지 뷰 */
            if (textureView.getDrawable() != null) {
                textureView.setImageBitmap(null);
            }

            if (thumbnailBar != null)
                thumbnailBar.release();

        }

        super.destroy();

    }

    @Override
    public void didShow() {

        super.didShow();

        /* 이미지 설정 */
        textureView.setImageDrawable(imageLayout.getBitmapDrawable());

        // Item buttons are built off the main thread; initializeItemList attaches each theme's
        // buttons back on the main thread.
        AppThread.runAsync(new Runnable() {

            public void run() {
                initializeItemList();
            }

        }, AppThread.Type.NEW);

    }

    @Override
    public HashMap<String, Object> getActionOptions() {
        // Gives the final-render options with the same option builder as process, but without the
        // cached bitmaps; it needs currentTexture and opacityFunction to be non-null.
        return processManager.optionsHashMapWithTexture(currentTexture,
                opacityFunction.value,
                hueFunction.value,
                currentTextureTransform,
                originalTargetSize);
    }

    @Override
    public int getFunctionBarHeight() {
        return GlobalResource.getPxInt(70.0f);
    }

    @Override
    public String getInAppAccessPointKey() {
        return "EditTextures";
    }

    /**
     * Places the banner above every bar stacked at the bottom. With a 1000x2000 frame, a 600x100
     * banner and bar heights summing to 501, the bottom offset is 601 and the rect is (200, 1399,
     * 800, 1499); an open sub overlay bar adds the seek-bar height.
     */
    @Override
    public Rect getInAppBannerReferenceRect() {

        /* 바 위치 */

        int statusBarHeight = getInAppBannerViewHeight();
        int statusBarWidth = getInAppBannerViewWidth();

        int overlayBarHeight = getOverlayBarHeight();
        int functionBarHeight = getFunctionBarHeight();
        int bottomBarHeight = getBottomBarHeight();
        int bottomMargin = getInAppBannerBottomMargin();

        // 아래쪽 오프셋을 구한다.
        int bottomOffset = statusBarHeight + overlayBarHeight + bottomBarHeight + functionBarHeight + bottomMargin;

        if (shownSubOverlayBar) {

            bottomOffset += seekBarLayout.getMeasuredHeight();

        }

        int statusBarLeftX = (frameView.getMeasuredWidth() - statusBarWidth) / 2;
        int statusBarTopY = frameView.getMeasuredHeight() - bottomOffset;

        return new Rect(
                statusBarLeftX,
                statusBarTopY,
                statusBarLeftX + statusBarWidth,
                statusBarTopY + getInAppBannerViewHeight());

    }

    @Override
    public int getInAppBannerType() {
        return InAppBanner.Type.FILTER.ordinal();
    }

    @Override
    public String getInAppKey() {
        return "moldiv.iap002.effect";
    }

    @Override
    public int getOverlayBarHeight() {
        // 37 dp when the overlay bar is used, which is always the case for this class as written.
        return useOverlayBar() ? GlobalResource.getPxInt(37.0f) : 0;
    }

    @Override
    public int getSeekBarCount() {

        // Reports two slots before any theme has created the functions, matching the layout made
        // in initSeekBarLayout.
        if (seekBarFunctions == null)
            return 2;

        return seekBarFunctions.size();

    }

    @Override
    public CoordController.BarPositionType getSeekBarPositionType() {
        return CoordController.BarPositionType.SUB_OVERLAY;
    }

    @Override
    public int getSubOverlayBarHeight() {
        return useSubOverlayBar() ? GlobalResource.getPxInt(37.0f) : 0;
    }

    public AGSize getThumbnailBitmapSize() {

        AGSize bitmapSize;

        // Picks the thumbnail pixel size by screen density: 65x65 up to 2.0, 120x129 up to 3.0,
        // and 120x120 above that.
        if (GlobalFeature.getScreenDensity() <= 2.0f) {
            bitmapSize = new AGSize(65, 65);
        } else if (GlobalFeature.getScreenDensity() <= 3.0f) {
            bitmapSize = new AGSize(120, 129);
        } else {
            bitmapSize = new AGSize(120, 120);
        }

        return bitmapSize;

    }

    @Override
    public boolean hasAction() {

        // False with no texture, and also false when both functions are null or exactly 0. For
        // example opacity 0 and hue 0 give false, while opacity 0.4 gives true.
        if (currentTexture != null) {

            if( (opacityFunction == null || opacityFunction.value == 0) &&
                    (hueFunction == null || hueFunction.value == 0) )
                return false;

            return true;

        }

        return false;

    }

    /**
     * Runs on a background thread from didShow. It creates one item button per texture per theme,
     * tagged with its index, and hands each theme's list to the main thread synchronously, so the
     * categories are attached in order.
     */
    public void initializeItemList() {

        AGSize buttonSize = thumbnailBar.getItemButtonSize();
        int spacingLength = thumbnailBar.getItemSpacingLength();

        for (int i = 0; i < textureThemes.size(); i++) {

            ArrayList<PresetTexture> contentArray = textureThemes.get(i).getTextures();

            RelativeLayout.LayoutParams itemParams = null;
            AGSize itemSize = thumbnailBar.getItemButtonSize();
            ArrayList<View> itemViews = new ArrayList<View>();

            // 각 텍스처에 대한 버튼 생성
            for (int j = 0; j < contentArray.size(); j++) {

                final PresetTexture contentData = contentArray.get(j);
                itemParams = new RelativeLayout.LayoutParams(itemSize.width, buttonSize.height);
                itemParams.setMargins(spacingLength / 2, 0, spacingLength / 2, 0);

                final ThumbnailItemButton itemView = new ThumbnailItemButton(context);
                itemView.setLayoutParams(itemParams);
                // Offsets the button by its label offset, so the name label lines up inside the
                // bar.
                itemView.setY(itemView.getNameLabelOffsetY());

                itemView.setSelected(false);
                itemView.setTag(j);
                itemView.item = contentData;

                itemView.setSelectedImageDrawable(GlobalResource.getDrawable("camera_fx_thumb_on"));
                itemView.setLabelText(contentData.name.toUpperCase());

                itemViews.add(itemView);

            }

            /* 매 카테고리별 아이템 리스트를 추가한다. */
            final int finalCategoryIndex = i;

            AppThread.runSyncOnMain(new Runnable() {

                public void run() {
                    thumbnailBar.addItemButtons(finalCategoryIndex, itemViews);
                }

            });

        }

    }

    /**
     * Clears both shown flags so the bars start hidden, then builds the views; the list layout is
     * added to frameView last, so it is stacked above the views already there.
     */
    @Override
    public void initializedActionController() {

        shownOverlayBar = false;
        shownSubOverlayBar = false;

        /* 상단바 */
        initTopBarLayout();

        /* 썸네일 바 */
        initTextureThumbnailBar();

        /* 블랜드 바 */
        initBlendBarLayout();

        /* 시크바 레이아웃 */
        initSeekBarLayout();

        /* 텍스처 뷰 */
        initTextureViewLayout();

        /* 하단바 */
        initBottomBarLayout();

        createListLayout();

    }

    @Override
    public void onBeforeHideBitmap() {

        super.onBeforeHideBitmap();

        // Restores the overlay bar and texture view when the compare press ends.
        overlayBar.setVisibility(View.VISIBLE);
        textureView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onBeforeShowBitmap() {

        super.onBeforeShowBitmap();

        // Hides the overlay bar and texture result so only the original photo shows while compare
        // is held.
        overlayBar.setVisibility(View.INVISIBLE);
        textureView.setVisibility(View.INVISIBLE);

    }

    /**
     * Closes the list first, then the tutorial; only when neither is open does the base class
     * handle back.
     */
    @Override
    public boolean onDoBackPressed() {

        // 리스트 레이아웃이 열려 있는 경우
        if (textureListLayout.isShown()) {

            onTextureListLayoutClosed(false, 0.0f);
            return true;

        } else if (tutorialLayout != null && tutorialLayout.isShown()) { //튜토리얼 레이아웃이 열려 있는 경우

            onTutorialClose();
            return true;

        } else { //둘 다 안열려 있는 경우

            return super.onDoBackPressed();

        }

    }

    /**
     * On the active theme, the first tap scrolls to the selected item and the next tap just clears
     * the flag; tapping any other theme clears it.
     */
    @Override
    public void onGroupClick(ThumbnailGroupButton groupButton) {

        PresetTextureTheme contentData = (PresetTextureTheme) groupButton.item;

        if (currentTextureTheme != null && currentTextureTheme.name.equalsIgnoreCase(contentData.name)) {

            if (!getSameThemeOpened()) {

                thumbnailBar.scrollLayout.scrollToSelectedChild(true);
                setSameThemeOpened(true);

            } else {
                setSameThemeOpened(false);
            }

        } else {
            setSameThemeOpened(false);
        }

    }

    @Override
    public void onInitializeGroup(ThumbnailGroupButton groupButton) {

        // Loads thumbnails lazily the first time a group is opened and marks the group
        // initialized; the group's tag is its theme index and is used to find the item buttons.
        PresetTextureTheme contentData = (PresetTextureTheme) groupButton.item;

        if (contentData != null) {

            groupButton.initialized = true;

            // 해당 데이터로 버튼 내부 텍스처 리스트 생성
            ArrayList<PresetTexture> textures = contentData.getTextures();

            int selectedIndex = ((Integer) groupButton.getTag());

            for (int i = 0; i < textures.size(); i++) {

                final PresetTexture textureInfo = textures.get(i);
                final ThumbnailItemButton itemView = (ThumbnailItemButton) thumbnailBar.getItemButtonAt(selectedIndex , i);

                Runnable createTextureThemeThumbRunnable = new Runnable() {

                    @Override
                    public void run() {

                        // The lock plus the containsKey check stop the main thread and a queue
                        // worker from decoding the same name twice; the bitmap is then set on the
                        // main thread.
                        synchronized (TextureController.this) {

                            if (!thumbBitmapMap.containsKey(textureInfo.name)) {

                                final Bitmap textureBitmap = GlobalResource.getBitmapFromDrawable(textureInfo.thumbnailName);
                                thumbBitmapMap.put(textureInfo.name, textureBitmap);

                                AppThread.runAsyncOnMain(new Runnable() {

                                    @Override
                                    public void run() {
                                        itemView.thumbnailView.setImageBitmap(textureBitmap);
                                    }

                                });

                            }

                        }

                    }

                };

                // 앞쪽 절반의 썸네일은 현재 쓰레드에서 바로 생성
                if (i <= (textures.size() / 2)) {
                    createTextureThemeThumbRunnable.run();
                }
                // 나머지 썸네일은 백그라운드에서 생성
                else {
                    // 텍스처 생성 Runnable 작업을 실행시키기
                    textureQueue.execute(createTextureThemeThumbRunnable);
                }

            }

        }

    }

    /**
     * Handles a tap on a texture button. It animates the button and the overlay bar, then selects
     * and renders the texture; the two begin calls each have their own end, one in the animation
     * completion and one in the render completion.
     */
    @Override
    public void onItemClick(ThumbnailItemButton itemButton, final ThumbnailItemButton thumbnailItemButton) {

        setSameThemeOpened(true);

        thumbnailBarAnimateView(thumbnailItemButton);

        boolean firstEnter = !shownOverlayBar;
        shownOverlayBar = true;

        // 좌측 버튼 활성화
        topBar.leftButton.setVisibility(View.VISIBLE);
        topBar.leftSubButton.setVisibility(View.VISIBLE);
        originalButton.setEnabled(true);

        String textureName = ((PresetTexture) thumbnailItemButton.item).name;

        GlobalInteraction.beginIgnoringAllEvents();
        GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {

            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> animators) {

                /* 하단영역 */
                if (CoordController.menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade) {

                    GlobalAnimator.ViewValuesHolder overlayBarVVH = GlobalAnimator.getVVH(overlayBar, GlobalAnimator.getAlphaHolder(1.0f));
                    vvhList.add(overlayBarVVH);

                } else {

                    Rect overlayBarRect = getOverlayBarRect(!shownOverlayBar, !shownBottomBar, !shownInAppBanner);
                    GlobalAnimator.ViewValuesHolder overlayBarVVH = GlobalAnimator.getVVH(overlayBar, GlobalAnimator.getTranslationYHolder(overlayBarRect.top));
                    vvhList.add(overlayBarVVH);

                }


                /* 추가 애니메이션 */
                refreshInAppBanner(!shownInAppBanner, false, null);

            }

        }, new Runnable() {

            @Override
            public void run() {
                showTutorial(new Runnable() {

                    @Override
                    public void run() {
                        showNoticeTextureAtCenter();
                    }

                });
                GlobalInteraction.endIgnoringAllEvents();
            }

        });

        isApplied = true;

        // 인앱구매할 텍스처의 경우 처리
        boolean useInAppBannerBefore = useInAppBanner();

        GlobalInteraction.beginIgnoringAllEvents();

        changeCurrentTexture((PresetTexture) thumbnailItemButton.item);
        changeInAppBannerWithOldUseInAppBanner(useInAppBannerBefore, 0.3f, new Runnable() {

            public void run() {

            }

        });

        // Passed as false because events are already ignored manually above and released in the
        // completion below.
        boolean disableEvent = false;

        textureImageProcessWithMask(false, false, disableEvent,
                new Runnable() {

                    @Override
                    public void run() {

                        changeSeekBars(true, null);

                        GlobalInteraction.endIgnoringAllEvents();

                    }

                }
        );

        // Scrolls the thumbnail bar to bring the tapped item into view.
        thumbnailBar.scrollLayout.scrollToSelectedChild(true);

    }

    @Override
    public void onMoreClick(ThumbnailItemButton moreButton) {

        thumbnailBarAnimateView(moreButton);

        // Toggles the seek-bar strip. When hiding outside push mode, only the flag flips;
        // otherwise the container is placed at its shown rect and the strip is given its start Y
        // before animating.
        if (shownSubOverlayBar && menuAnimationType() != CoordController.MenuAnimationType.MenuAnimationTypePush) {
            shownSubOverlayBar = !shownSubOverlayBar;
        } else {

            shownSubOverlayBar = !shownSubOverlayBar;

            /* 바 가림 레이어 */
            Rect subOverlayBarRect = getSubOverlayBarRect(false, !shownBottomBar, !shownOverlayBar, !shownInAppBanner);
            subOverlayBar.setY(subOverlayBarRect.top);

            Rect subOverlayBarViewFrame;

            if (menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade) {
                subOverlayBarViewFrame = subOverlayBarViewDoAnimationFrame(!shownSubOverlayBar);
            } else {
                subOverlayBarViewFrame = subOverlayBarViewWillAnimationFrame(!shownSubOverlayBar);
            }

            subOverlayBarLayout.setY(subOverlayBarViewFrame.top);

        }

        GlobalInteraction.beginIgnoringAllEvents();
        GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {

            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> animators) {

                // Fade mode makes the views visible and fades both to alpha 1 or 0; other modes
                // slide the strip to the end Y from subOverlayBarViewDoAnimationFrame.
                if (CoordController.menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade) {

                    /* 바 가림 레이어 */
                    if (shownSubOverlayBar) {
                        subOverlayBar.setVisibility(View.VISIBLE);
                        subOverlayBarLayout.setVisibility(View.VISIBLE);
                    }


                    GlobalAnimator.ViewValuesHolder subOverlayBarVVH = GlobalAnimator.getVVH(subOverlayBar, GlobalAnimator.getAlphaHolder(shownSubOverlayBar ? 1.0f : 0.0f));
                    vvhList.add(subOverlayBarVVH);

                    GlobalAnimator.ViewValuesHolder subOverlayBarLayoutVVH = GlobalAnimator.getVVH(subOverlayBarLayout, GlobalAnimator.getAlphaHolder(shownSubOverlayBar ? 1.0f : 0.0f));
                    vvhList.add(subOverlayBarLayoutVVH);

                } else {

                    /* 바 가림 레이어 */
                    Rect subOverlayBarViewFrame = subOverlayBarViewDoAnimationFrame(!shownSubOverlayBar);

                    GlobalAnimator.ViewValuesHolder subOverlayBarLayoutVVH = GlobalAnimator.getVVH(subOverlayBarLayout, GlobalAnimator.getTranslationYHolder(subOverlayBarViewFrame.top));
                    vvhList.add(subOverlayBarLayoutVVH);

                }

                refreshInAppBanner(!shownInAppBanner, false, null);

            }

        }, new Runnable() {

            @Override
            public void run() {

                // After fading out, both views become INVISIBLE, and the container moves to the
                // rect for its final state.
                if (CoordController.menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade) {

                    if (!shownSubOverlayBar) {
                        subOverlayBar.setVisibility(View.INVISIBLE);
                        subOverlayBarLayout.setVisibility(View.INVISIBLE);
                    }

                }

                Rect subOverlayBarRect = getSubOverlayBarRect(!shownSubOverlayBar, !shownBottomBar, !shownOverlayBar, !shownInAppBanner);
                subOverlayBar.setY(subOverlayBarRect.top);

                GlobalInteraction.endIgnoringAllEvents();

            }

        });

        // The banner rect is computed after shownSubOverlayBar has changed, so it accounts for the
        // seek-bar height when the strip opens.
        Rect bannerRect = getInAppBannerReferenceRect();

        if (subscriptionBannerLayout != null)
            subscriptionBannerLayout.animateTranslationY(shownOverlayBar, bannerRect.top, 300L);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, float value, int progress, boolean done) {

        String noticeMessage;
        PresetFunction targetFunction;

        // 어떤 함수에 대한 조절인지 구분한다.
        if (seekBar == hueSeekBar) {
            // 색조 조절
            targetFunction = seekBarFunctions.get(1);

            // Builds, for example, "<hue label> +25" for progress 25, "<hue label> 0" for 0, and
            // "<hue label> -10" for -10.
            noticeMessage = String.format("%1$s %2$s%3$s",
                    GlobalResource.getString("general_hue"),
                    (progress > 0 ? "+" : ""),
                    String.valueOf(progress)
            );

        } else {

            // 불투명도 조절
            targetFunction = seekBarFunctions.get(0);

            noticeMessage = String.format("%1$s %2$s%3$s",
                    GlobalResource.getString("general_opacity1"),
                    (progress > 0 ? "+" : ""),
                    String.valueOf(progress));

        }

        showNotice(noticeMessage);

        // 현재 조절 값 적용
        targetFunction.value = value;

        // 처리 후 결과를 보여준다.
        if (done) {
            textureImageProcessWithMask(false, (seekBar == hueSeekBar), false, new Runnable() {

                @Override
                public void run() {
                    hideAllNotice();
                }

            });
        } else {
            textureImageProcessWithMask(true, (seekBar == hueSeekBar), false, null);
        }

    }

    @Override
    public void onSeekBarReset(SeekBar seekBar) {

        PresetFunction swptchFunction;

        // 함수 리셋 처리
        if (getSeekBarCount() > 1) {
            // 색조와 불투명도를 구분한다.
            swptchFunction = (seekBar == hueSeekBar) ? seekBarFunctions.get(1) : seekBarFunctions.get(0);
        } else {
            swptchFunction = seekBarFunctions.get(0);
        }

        swptchFunction.value = swptchFunction.defaultValue;
        seekBar.setValue(swptchFunction.defaultValue);

        // 이미지 처리
        textureImageProcessWithMask(false, seekBar == hueSeekBar, false, null);

        showNotice(GlobalResource.getString("reset").toUpperCase(), getNoticeMargin(), getNoticeInsets(), true, true);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Item taps are blocked while a bar is dragged; onStopTrackingTouch re-enables them once
        // the render finishes.
        thumbnailBar.setItemClickable(false);
        isApplied = false;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {

        isApplied = true;

        // 어떤 함수에 대한 조절인지 구분한다.
        if (seekBar == hueSeekBar) {

            // 색조 조절
            hueFunction.value = seekBar.getValue();

        } else {

            // 그 외에는 불투명도 조절
            opacityFunction.value = seekBar.getValue();

        }

        hideAllNotice();

        textureImageProcessWithMask(false, (seekBar == hueSeekBar), false,
                new Runnable() {

                    @Override
                    public void run() {
                        thumbnailBar.setItemClickable(true);

                    }

                });

    }

    /* 텍스처 선택시 실행 */
    @Override
    public void onTextureListLayoutClicked(final int textureGroup, final int texturePosition) {

        // 그룹 버튼
        final ThumbnailGroupButton categoryButton = (ThumbnailGroupButton) thumbnailBar.getGroupButtonAt(textureGroup);

        // 그룹버튼 초기화가 되어 있지 않은경우
        if (!categoryButton.initialized) {

            // When the group's thumbnails are not loaded yet, this posts to the main thread to
            // initialize the group and call itself again, which then passes the check; the current
            // call returns at once.
            AppThread.runAsyncOnMain(new Runnable() {

                @Override
                public void run() {

                    onInitializeGroup((ThumbnailGroupButton) thumbnailBar.listLayout.groupDetailList.get(textureGroup).groupView);
                    onTextureListLayoutClicked(textureGroup, texturePosition);

                }

            });

            return;

        }

        // All view changes run on the main thread, because this callback may arrive from
        // elsewhere.
        AppThread.runAsyncOnMain(new Runnable() {

            @Override
            public void run() {

                boolean useInAppBannerBefore = useInAppBanner();

                /* 상단바 */

                // 좌측 버튼 활성화
                topBar.leftButton.setVisibility(View.VISIBLE);
                topBar.leftSubButton.setVisibility(View.VISIBLE);
                originalButton.setEnabled(true);

                // 그룹 버튼이 선택이 안된 경우 전체 숨김 애니메이션 실행
                if (thumbnailBar.getSelectedGroupButton() != categoryButton) {

                    thumbnailBar.hideChildLayout(false);

                }

                // 현재 선택 정보 변경
                thumbnailBar.setSelectedItemInfo(textureGroup, texturePosition);
                firstChangedTexture = false;

                ThumbnailItemButton itemButton = (ThumbnailItemButton) thumbnailBar.getItemButtonAt(textureGroup, texturePosition);

                changeCurrentTexture((PresetTexture) itemButton.item);

                changeInAppBannerWithOldUseInAppBanner(useInAppBannerBefore, 0.3f, new Runnable() {

                    public void run() {

                    }

                });

                // Set to true for the quick background render right after a list pick;
                // onTextureListLayoutClosed clears it and renders again after the bounce.
                forceNotUseMask = true;
                textureImageProcessWithMask(true, false, true, new Runnable() {

                    @Override
                    public void run() {

                        // 시크바 변경
                        changeSeekBars(true, null);

                    }

                });

                thumbnailBar.scrollLayout.scrollToSelectedChild(false, null);

            }

        });

        // Blocks the calling thread, polling every 0.05, until every task submitted to actionQueue
        // has completed.
        while (true) {

            if (actionQueue.getTaskCount() != actionQueue.getCompletedTaskCount()) {

                // 작업이 끝날때까지 블락
                AppThread.sleepCurrentThreadUnException(0.05f);

            } else {
                break;
            }

        }

    }

    @Override
    public void onTextureListLayoutClosed(final boolean selected, final float delay) {

        // Restores every bar's shown flag; the banner shows only if the current texture still
        // needs a purchase.
        shownBottomBar = true;
        shownFunctionBar = true;
        shownOverlayBar = true;
        shownTopViews = true;
        shownControlBar = true;
        shownInAppBanner = useInAppBanner();

        GlobalAnimator.animateViews(0.4f, delay, new GlobalAnimator.AnimatorsCallback() {

            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> animators) {
                vvhList.addAll(getShowSubviewValueHoldersAndRefreshInAppBanner());
            }

        }, new Runnable() {

            public void run() {

                // Events stay ignored from here until the bounce and re-render finish or, without
                // a selection, until the end call in the else branch.
                GlobalInteraction.beginIgnoringAllEvents();

                AppThread.runAsync(new Runnable() {

                    public void run() {

                        if (selected) {

                            thumbnailBarAnimateView(thumbnailBar.getSelectedItemButton(), 0.25f, 0.3f, null);

                            // The current scale is captured so that the bounce to 1.025 returns to
                            // it exactly, even when it is not 1.
                            final float scaleX = textureView.getScaleX();
                            final float scaleY = textureView.getScaleY();

                            // 선택 시
                            GlobalAnimator.animateView(textureView, 0.25f, new GlobalAnimator.AnimatorCallback() {

                                @Override
                                public void animatorAnimateView(View view, List<PropertyValuesHolder> pvhList) {

                                    PropertyValuesHolder scaleXHolder = GlobalAnimator.getScaleXHolder(1.025f);
                                    PropertyValuesHolder scaleYHolder = GlobalAnimator.getScaleYHolder(1.025f);

                                    pvhList.add(scaleXHolder);
                                    pvhList.add(scaleYHolder);

                                }

                                @Override
                                public void animatorCompleted(boolean isCancel) {

                                    // 원래 크기로 되돌아옴
                                    GlobalAnimator.animateView(textureView, 0.3f, new GlobalAnimator.AnimatorCallback() {

                                        @Override
                                        public void animatorAnimateView(View view, List<PropertyValuesHolder> pvhList) {

                                            PropertyValuesHolder scaleXHolder = GlobalAnimator.getScaleXHolder(scaleX);
                                            PropertyValuesHolder scaleYHolder = GlobalAnimator.getScaleYHolder(scaleY);

                                            pvhList.add(scaleXHolder);
                                            pvhList.add(scaleYHolder);

                                        }

                                        @Override
                                        public void animatorCompleted(boolean isCancel) {

                                            showTutorial(new Runnable() {

                                                @Override
                                                public void run() {
                                                    showNoticeTextureAtCenter();
                                                }

                                            });

                                            // Clears the flag set during the list pick and
                                            // re-renders in the background.
                                            forceNotUseMask = false;
                                            textureImageProcessWithMask(true, false, true, null);

                                            GlobalInteraction.endIgnoringAllEvents();

                                        }

                                    });

                                }

                            });

                        } else {
                            GlobalInteraction.endIgnoringAllEvents();
                        }

                    }

                }, 0.01f);
            }

        });

        if (selected) {

            // On selection, hiding the list waits for delay, converted from seconds to
            // milliseconds.
            textureListLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    textureListLayout.hideLayout();
                }

            }, (long) (delay * 1000.0f));

        } else {

            textureListLayout.hideLayout(new Runnable() {

                @Override
                public void run() {

                }

            });

        }

    }

    @Override
    public void onTextureListLayoutEnded(boolean selected) {

    }

    /* 이미지 처리 */
    protected void process(boolean background, final boolean refreshCacheImages, final Image.Runnable completion) {

        // The input image is captured when the request is made, so a queued render uses the photo
        // current at that moment.
        final Image targetImage = beforeImage;

        // 이미지 처리 Runnable 작업을 실행시키기
        final Runnable processRunnable = new Runnable() {

            public void run() {

                // When asked, the cached layers are rebuilt on the worker thread before the
                // snapshot below is taken.
                if (refreshCacheImages) {
                    processCacheTextureImages();
                }

                // Takes snapshots of the texture copy, the values and a shallow copy of the cache
                // list, so UI changes made while this runs do not alter this render.
                final PresetTexture texture = currentTexture.copy();

                final float opacityValue = opacityFunction.value;
                final float hueValue = hueFunction.value;
                final TextureTransform transform = currentTextureTransform;
                final ArrayList<Bitmap> cacheTextureBitmaps = new ArrayList<Bitmap>(TextureController.this.cacheTextureBitmaps);
                final AGSize originalTargetSize = TextureController.this.originalTargetSize;

                // 조절값을 담을 해쉬 옵션생성 (원본 타겟 사이즈 포함)
                HashMap<String, Object> options = processManager.optionsHashMapWithTexture(
                        texture,
                        opacityValue, hueValue, transform,
                        cacheTextureBitmaps,
                        originalTargetSize);

                final Image processedImage = processManager.createProcessedImage(targetImage, options);

                // The completion receives the image on the main thread; it and the texture copy
                // are released right after completion returns, so the completion must finish using
                // them at once.
                AppThread.runAsyncOnMain(new Runnable() {

                    @Override
                    public void run() {

                        if (completion != null)
                            completion.run(processedImage);
                        processedImage.release();
                        texture.release();

                    }

                });

            }

        };

        // With no executor nothing is queued, and the completion does not run.
        if (textureQueue != null) {

            if (background) {

                // The backlog is submitted minus completed tasks; if even one is running or
                // waiting (1 or more), a background request is skipped, which limits renders
                // during drags.
                int queueSize = (int) (textureQueue.getTaskCount() - textureQueue.getCompletedTaskCount());

                if (queueSize < 1) {

                    // 이미지 처리 Runnable 작업을 실행시키기
                    textureQueue.execute(processRunnable);

                }

            } else {

                // 이미지 처리 Runnable 작업을 실행시키기
                textureQueue.execute(processRunnable);

            }

        }

    }

    /**
     * Runs on the worker. It rebuilds cacheTextureBitmaps from the untouched scaled layers,
     * applying the current transform and then hue, so repeated calls never stack effects.
     */
    public void processCacheTextureImages() {

        cacheTextureBitmaps.clear();

        // cacheTextureBitmaps has just been cleared on the line above, so
        // cacheTextureOriginalBitmaps always supplies the entries here.
        ArrayList<Bitmap> adjustedCacheTextureBitmaps = cacheTextureOriginalBitmaps;

        for (Bitmap bitmap : adjustedCacheTextureBitmaps) {

            // 텍스처 변형 처리
            bitmap = BitmapEngine.createTextureTransformed(
                    bitmap,
                    currentTextureTransform,
                    bitmap.getWidth(),
                    bitmap.getHeight()
            );

            // 색조 처리
            if (hueFunction != null && hueFunction.value != 0.0f) {

                float hueSwatchFloatValue = hueFunction.value;
                if (hueSwatchFloatValue != 0.0f) {

                    // Maps 0 to 3.6 onto a wrap-around range: 0.9 gives 0.5, 1.8 gives 1.0, which
                    // is not above 1 and is kept, 2.7 gives 1.5 and then -0.5, and 3.6 gives 2.0
                    // and then 0.
                    hueSwatchFloatValue /= 1.8f;
                    if (hueSwatchFloatValue > 1) hueSwatchFloatValue -= 2.0f;

                }

                Image bitmapImage = new Image(bitmap);
                Image hueSwatchImage = ImageEngine.createHueSaturationVibrance(
                        bitmapImage,
                        hueSwatchFloatValue,
                        0, 0
                );
                bitmapImage.release();

                bitmap = hueSwatchImage.getBitmap(false);
                hueSwatchImage.release();

            }

            // 텍스처 리스트에 추가
            cacheTextureBitmaps.add(bitmap);

        }

    }

    @Override
    public void showNoticeBefore() {

        // 오버레이 바 및 인앱 배너 상태 체크
        float heightOffset = 0.0f;

        // With a default margin of 100, a 37 px overlay bar shown and a margin offset of 10, the
        // offset is 27 and the margin 73; if the banner is at the top or not shown, the overlay
        // height is added back, giving 110.
        if (useOverlayBar() && shownOverlayBar)
            heightOffset += getOverlayBarHeight();

        heightOffset -= getNoticeMarginOffset();

        AGSize noticeMargin = new AGSize(
                0,
                (int) (getNoticeDefaultMarginHeight() - heightOffset)
        );

        if ((isInAppBannerPositionTop() || !shownInAppBanner) && shownOverlayBar) {
            noticeMargin.height += getOverlayBarHeight();
        }

        boolean fading = false;

        showNotice(GlobalResource.getString("original").toUpperCase(), noticeMargin, getNoticeInsets(), false, fading);

    }

    public void shuffleButton() {

        // Draws from 0 to TOTAL minus 1 until the value differs from the current transform, then
        // re-renders with a cache refresh, because the transform is baked into the cached layers.
        int transformInt = currentTextureTransform.asInt();
        Random shuffleRandom = new Random();

        while (transformInt == currentTextureTransform.asInt()) {
            transformInt = shuffleRandom.nextInt(TextureTransform.TOTAL.asInt());
        }

        currentTextureTransform = TextureTransform.fromInt(transformInt);

        textureImageProcessWithMask(false, true, true, null);

        GlobalLog.logEvent("Textures", "Shuffle", "TexturesShuffle");

    }

    /* 함수 테마 이름에 따른 함수 설정하기 */
    private void changeFunctionsWithThemeName(PresetTextureTheme theme) {

        // 함수 생성
        if (seekBarFunctions == null) {
            seekBarFunctions = new ArrayList<PresetFunction>();
        } else {
            seekBarFunctions.clear();
        }

        // 함수 조건에 따른 설정
        if (theme.name.equalsIgnoreCase("Instant Film") ||
                theme.name.equalsIgnoreCase("Lens Flare") ||
                theme.name.equalsIgnoreCase("Film Burn")) {

            // Add opacity function
            seekBarFunctions.add(PresetFunction.getFunctionWithType(
                    PresetFunction.FunctionType.OPACITY.toString()));
            // Opacity is always entry 0 and hue entry 1, which are the indices onProgressChanged
            // and onSeekBarReset rely on.
            opacityFunction = seekBarFunctions.get(0);

            // Add hue function
            seekBarFunctions.add(PresetFunction.getFunctionWithType(
                    PresetFunction.FunctionType.HUE.toString()));
            hueFunction = seekBarFunctions.get(1);

        } else {

            // Add opacity function
            seekBarFunctions.add(PresetFunction.getFunctionWithType(
                    PresetFunction.FunctionType.OPACITY.toString()));
            opacityFunction = seekBarFunctions.get(0);

            // Single-function themes keep the previous hue object at 0, so
            // processCacheTextureImages skips hue; getSeekBarCount becomes 1, and changeSeekBars
            // hides the hue bar.
            hueFunction.value = 0.0f;

        }

    }

    /* 기본값 초기화 */
    private void changeValues(PresetTexture texture) {

        // On each texture change the transform returns to NONE and every hue-type function returns
        // to its initial value; opacity keeps the value from getFunctionWithType.
        currentTextureTransform = TextureTransform.NONE;

        // 텍스처 변경 시 색조 함수 값 초기화
        for (PresetFunction function : seekBarFunctions) {

            if (function.isSimilar(PresetFunction.FunctionType.HUE.toString())) {
                function.value = function.initValue;
            }

        }

    }

    @Override
    public String getTutorialName() {

        return "texture";

    }

    @Override
    public String getTutorialCloseButtonIdName() {
        return "tutorial_close_image_view";
    }

    @Override
    public String getTutorialResourceName() {
        // Tablets get their own tutorial layout resource.
        return GlobalFeature.getScreenType().isTablet() ? "tutorial_texture_layout_tablet" : "tutorial_texture_layout";
    }

    @Override
    public boolean useFunctionBar() {
        return true;
    }

    @Override
    public boolean useInAppBanner() {
        PresetTexture texture = currentTexture;

        // True only when a texture is selected, it is premium and the purchase for getInAppKey()
        // is not owned.
        return  texture != null && (texture.premium && !GlobalPayment.ownedFunctionKey(getInAppKey()));
    }

    @Override
    public boolean useOverlayBar() {
        return true;
    }

    @Override
    public boolean useSubOverlayBar() {
        return true;
    }

    /**
     * Creates the list full-size over frameView with this controller as its listener.
     */
    private void createListLayout() {
        ConstraintLayout.LayoutParams layoutParams = ConstraintLayoutHelper.getParentFitParams();
        textureListLayout = new TextureListLayout(context);
        textureListLayout.setLayoutParams(layoutParams);
        textureListLayout.setOnListener(this);
        frameView.addView(textureListLayout);
    }

    public String textureImageNameWithThemeName(String name) {

        String itemName = null;

        // Matches the theme name ignoring case against the seven names and returns the group image
        // prefix; an unknown name returns null.
        if (name.equalsIgnoreCase("Grain"))
            return "texture_grain";
        if (name.equalsIgnoreCase("Vintage"))
            return "texture_vintage";

        if (name.equalsIgnoreCase("Paper"))
            return "texture_paper";

        if (name.equalsIgnoreCase("Nature"))
            return "texture_natural";

        if (name.equalsIgnoreCase("Instant Film"))
            return "texture_instantfilm";

        if (name.equalsIgnoreCase("Film Burn"))
            return "texture_filmburn";

        if (name.equalsIgnoreCase("Lens Flare"))
            return "texture_lensflare";

        return itemName;

    }

    public void textureImageProcessWithMask(boolean background, final boolean refreshCacheImages, final boolean disableEvent, final Runnable completion) {
        // Wraps process: when disableEvent is set, events are ignored until the result arrives and
        // are re-enabled before textureView is updated and the completion runs.
        if (disableEvent) {
            GlobalInteraction.beginIgnoringAllEvents();
        }

        process(background, refreshCacheImages, new Image.Runnable() {

            @Override
            public void run(Image processedImage) {

                //클릭 가능하게 작업
                if (disableEvent) {
                    GlobalInteraction.endIgnoringAllEvents();
                }

                // Only a non-null result replaces textureView's bitmap; the completion runs either
                // way.
                if (processedImage != null) {
                    textureView.setImageBitmap(processedImage.getBitmap(false));
                }

                //Completion block nullChecking
                if (completion != null) {
                    completion.run();
                }

            }

        });
    }

    public String textureTextImageNameWithThemeName(String name) {

        String itemName = null;

        // Same matching as textureImageNameWithThemeName, but returns the group's text-image name;
        // unknown names give null.
        if (name.equalsIgnoreCase("Grain"))
            return "texture_grain_text";

        if (name.equalsIgnoreCase("Vintage"))
            return "texture_vintage_text";

        if (name.equalsIgnoreCase("Paper"))
            return "texture_paper_text";

        if (name.equalsIgnoreCase("Nature"))
            return "texture_natural_text";

        if (name.equalsIgnoreCase("Instant Film"))
            return "texture_instantfilm_text";

        if (name.equalsIgnoreCase("Film Burn"))
            return "texture_filmburn_text";

        if (name.equalsIgnoreCase("Lens Flare"))
            return "texture_lensflare_text";

        return itemName;

    }

    @Override
    public void willHide() {

        super.willHide();

        /* 시크바 영역 표시 */
        if (menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade && useSeekBar()) {
            getBarForPosition(getSeekBarPositionType()).setVisibility(View.VISIBLE);
        }

        // 텍스처 뷰 제거
        imageLayout.contentLayout.removeView(textureView);

    }

    @Override
    public void willShow() {

        super.willShow();

        /* 시크바 영역 숨김 */
        if (menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade && useSeekBar()) {
            getBarForPosition(getSeekBarPositionType()).setVisibility(View.INVISIBLE);
        }

    }

}
