/*
 * Lets the user cut a shape out of a photo and save the cut-out as a sticker image, then hands
 * that image to another activity. onCreate clears the cache folder on a background thread, decodes
 * the intent's image into a sampled, rotated sourceBitmap plus a smaller preview bitmap, and
 * builds every view in code: a zoom image view, a touch-handling crop overlay, a magnifier, a
 * bottom bar with apply and cancel, and two mutually exclusive tabs. One tab opens the shape strip
 * and the other opens the border panel (thickness, solid or dashed, colour). The crop view's
 * matrix is mirrored onto the image view and the magnifier, and every border setting is applied to
 * both the crop and magnifier views. Apply maps the crop bounds from screen units back into
 * sourceBitmap pixels, cuts, rotates and scales that region, writes a PNG into the cache folder
 * and starts the configured class; cancel and back open the gallery instead.
 */
package com.privodex.function.clipping;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.BitmapJavaEngine;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.app.AppThread;
import com.privodex.function.clipping.ui.ClippingCropView;
import com.privodex.function.clipping.ui.ClippingMagnifyView;
import com.privodex.function.deco.DecoThumbnailController;
import com.privodex.support.gallery.GalleryActivity;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.SeekBar;
import com.privodex.ui.StateImageView;
import com.privodex.ui.TutorialLayout;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuideTapHereView;
import com.privodex.ui.spoid.ColorSpoidView;
import com.privodex.ui.text.TextLabel;
import com.privodex.ui.zoom.ImageZoomView;
import com.privodex.ui.zoom.oldlistener.OnMatrixChangedListener;
import com.privodex.util.AssetUtil;
import com.privodex.util.DrawUtil;
import com.pelratec.GlobalClass;
import com.pelratec.GlobalInteraction;
import com.pelratec.control.app.ControlActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;

/**
 * Receives the thickness bar's callbacks through SeekBar.OnEventListener and the tutorial
 * overlay's close and finalize callbacks through TutorialLayout.OnCloseListener.
 */
public class ClippingActivity extends ControlActivity implements SeekBar.OnEventListener,
   TutorialLayout.OnCloseListener {

    //////////////////////////////////////////////////////////////
    private static final String TAG = "ClippingActivity";
    //////////////////////////////////////////////////////////////

    public enum ShapeType{
        /**
         * The declaration order matches the indices that fromInt accepts and the tags 0 to 11
         * given to the shape strip buttons in initialize, so FREE is index 0, the free-hand path.
         */
        FREE,
        HEART,
        STAR,
        FLOWER,
        ROUND,
        CLOUD,
        SQUARE,
        CLASSIC_FRAME,
        RIGHT_SPEAKING,
        LEFT_SPEAKING,
        RIGHT_THINKING,
        LEFT_THINKING;

        /**
         * Maps a shape strip index to its shape. Values 1 to 11 map one to one, and anything else,
         * including 0 and the -1 that typeButtonListener treats as no selection, falls through to
         * FREE.
         */
        public static ShapeType fromInt(int value) {
            switch (value) {
                case 1: {
                    return HEART;
                }
                case 2: {
                    return STAR;
                }
                case 3: {
                    return FLOWER;
                }
                case 4: {
                    return ROUND;
                }
                case 5: {
                    return CLOUD;
                }
                case 6: {
                    return SQUARE;
                }
                case 7: {
                    return CLASSIC_FRAME;
                }
                case 8: {
                    return RIGHT_SPEAKING;
                }
                case 9: {
                    return LEFT_SPEAKING;
                }
                case 10: {
                    return RIGHT_THINKING;
                }
                case 11: {
                    return LEFT_THINKING;
                }
                default: {
                    return FREE;
                }
            }
        }

        /**
         * Returns the label sent as the "Shape" parameter of the "Clipping" log event in
         * applyButtonListener; the final else covers FREE.
         */
        public String asFlurryString() {
            if( this == HEART ) {
                return "Heart";
            } else if( this == STAR ) {
                return "Star";
            } else if( this == FLOWER ) {
                return "Flower";
            } else if( this == ROUND ) {
                return "Round";
            } else if( this == CLOUD ) {
                return "Cloud";
            } else if( this == SQUARE ) {
                return "Square";
            } else if( this == CLASSIC_FRAME ) {
                return "ClassicFrame";
            } else if( this == RIGHT_SPEAKING ) {
                return "RightSpeaking";
            } else if( this == LEFT_SPEAKING ) {
                return "LeftSpeaking";
            } else if( this == RIGHT_THINKING ) {
                return "RightThinking";
            } else if( this == LEFT_THINKING ) {
                return "LeftThinking";
            } else {
                return "Free";
            }
        }

    }

    /**
     * Border settings panel holding the thickness bar, the solid and dashed buttons and the colour
     * picker. It starts invisible at alpha 0 and is faded in and out by
     * showHideStrokeTypeTabAnimate.
     */
    private RelativeLayout controlLayout;
    /**
     * Exactly one of the pair is selected at a time; solid starts selected.
     */
    private ImageView solidButton, dashedButton;
    private ColorSpoidView colorPicker;

    /**
     * Shows the preview bitmap but has touch disabled; its matrix is copied from cropView whenever
     * the crop view's matrix changes.
     */
    private ImageZoomView imageView;
    /**
     * Sits over imageView, receives the touches, and holds the crop path, rotation, border
     * settings and the selected shape index.
     */
    private ClippingCropView cropView;
    /**
     * Gets its own copy of the preview bitmap and the same line type, colour and thickness as
     * cropView; its bitmap scale follows cropView's scale times the shown ratio.
     */
    public ClippingMagnifyView magnifyView;

    /**
     * Static, so it is shared by every instance of this activity; initIntentData overwrites it
     * from each new intent.
     */
    private static Uri pictureUri = null;

    private RelativeLayout rootLayout;
    /**
     * Activity class started by startEditActivity, read from the "class_name" option.
     */
    private Class className;
    /**
     * Optional class name forwarded to the gallery by startGalleryActivity; null means nothing is
     * forwarded.
     */
    private String returnClassName = null;

    private TextLabel noticeLabel;
    private SeekBar widthSeekBar;

    private ImageView cropTypeTabButton, strokeTypeTabButton;

    private StateImageView cancelButton, applyButton;

    private ImageView selectedTypeButton;

    private LinearLayout cropTypeLayout;
    private HorizontalScrollView cropTypeScrollView;
    /**
     * Size of the preview bitmap, with its longer side bounded by the "preview_size" option.
     */
    private AGSize previewBitmapSize;

    /**
     * Current border thickness. 0 means no border, so the solid, dashed and colour controls first
     * raise it to 20% of the bar's maximum.
     */
    private float curSeekBarValue;
    /**
     * Sampled and rotated full image that the apply step cuts from; apply may replace it with a
     * smaller copy or recycle it.
     */
    private Bitmap sourceBitmap;
    /**
     * Preview-sized copy of sourceBitmap displayed by imageView and copied into the magnifier.
     */
    private Bitmap bitmap;

    /**
     * Holds the fitted on-screen size and the ratio between that size and the preview bitmap. It
     * is set in initialize and again in refresh_handler, and apply uses it to convert crop bounds
     * into source pixels.
     */
    public DecoThumbnailController tc = new DecoThumbnailController();

    private TutorialLayout tutorialLayout;

    /**
     * Each of these four fields holds the running animation of one element, so a new show or hide
     * call can cancel the old one before starting its own.
     */
    private Animator cropTypeTabAnimator = null;
    private Animator strokeTypeTabAnimator = null;
    private Animator magnifyAnimator = null;
    private Animator noticeAnimator = null;

    /**
     * Static request code table filled by registerRequestCodes; getRequestCode falls back to a
     * fixed default for names that are not in it.
     */
    private final static HashMap<String, Integer> REQ_CODES = new HashMap<String, Integer>();

    private final static String REQ_CLIPPING_GALLERY_INTENT = "REQ_CLIPPING_GALLERY_INTENT";
    private final static String REQ_CLIPPING_GALLERY_INTENT_PROCESSED = "REQ_CLIPPING_GALLERY_INTENT_PROCESSED";

    /**
     * Cancel leaves the editor through the gallery; startGalleryActivity also finishes this
     * activity.
     */
    private View.OnClickListener cancelButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startGalleryActivity();
        }
    };

    /**
     * Turns the current crop into a sticker file and moves on to the edit activity. Crop bounds
     * are measured in screen units, so they are first scaled into sourceBitmap pixels. The region
     * is then rotated with the crop and scaled so that its longer side fits the default sticker
     * width.
     */
    private View.OnClickListener applyButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 크롭된 그림을 스티커로 저장하고 편집 화면으로 넘기는 부분

            Bitmap selectedBitmap;

            // Index 0 is the free-hand path; any other index is a preset shape, and only presets
            // take the canvas-drawing branch below.
            int currentStampIdx = cropView.getSelectedTypeIndex();

            boolean isNeedUserDrawStamp = currentStampIdx != 0;


            GlobalLog.logEvent("Clipping", GlobalLog.getParams("Shape", ShapeType.fromInt(currentStampIdx).asFlurryString()));

            // Border colour is logged only when the border has a thickness. The mask drops alpha
            // and the format prints six hex digits, e.g. 0xFF12AB34 becomes "#12AB34".
            if (!cropView.isZeroFigurePathLineThickness()) {
                GlobalLog.logEvent("Clipping", GlobalLog.getParams("BorderColor", String.format("#%06X", (0xFFFFFF & cropView.getBorderColor()))));
            }

            GlobalLog.logEvent("Clipping", GlobalLog.getParams("BorderStyle", cropView.getBorderStyle()));

            // A ratio change is only reported for preset shapes, never for the free-hand path.
            if( ShapeType.fromInt(currentStampIdx) != ShapeType.FREE && cropView.isRatioChanged() ) {
                GlobalLog.logEvent("Clipping", GlobalLog.getParams("RatioChange", "RatioChanged"));
            }

            // Hides the overlays and drops the magnifier's bitmap before the large bitmap work
            // starts.
            cropView.setVisibility(View.INVISIBLE);

            magnifyView.setVisibility(View.INVISIBLE);

            magnifyView.isViewSet = false;

            magnifyView.setImageBitmap(null);

            // Null bounds mean there is no path, so the whole shown area is used. Otherwise the
            // bounds are scaled about the origin by the shown ratio, and both cases then go
            // through the same source ratio below.
            RectF pathRect = cropView.getPathBounds();

            if(pathRect == null)
            {
                pathRect = new RectF(0,0, tc.getShownWidth(), tc.getShownHeight());
            }
            else
            {
                Matrix cropViewMatrix = new Matrix();
                cropViewMatrix.setScale(tc.getShownRatio(), tc.getShownRatio(), 0, 0);
                cropViewMatrix.mapRect(pathRect);
            }

            // When the crop box is larger than sourceBitmap on either axis, the source is rescaled
            // by the source-to-crop ratio along the crop's longer side. E.g. crop 2000x1000 on a
            // 1500x1200 source gives ratio 1500/2000 = 0.75, so the source becomes 1125x900 and
            // the old bitmap is recycled.
            if(pathRect.width() > sourceBitmap.getWidth() || pathRect.height() > sourceBitmap.getHeight())
            {
                float resize_ratio = 1.0f;

                if(pathRect.width() > pathRect.height())
                {
                    resize_ratio = (float)sourceBitmap.getWidth() / pathRect.width();
                }
                else
                {
                    resize_ratio = (float)sourceBitmap.getHeight() / pathRect.height();
                }

                int resize_width = (int) (sourceBitmap.getWidth() * resize_ratio);
                int resize_height = (int) (sourceBitmap.getHeight() * resize_ratio);

                Bitmap resize_bitmap = Bitmap.createScaledBitmap(sourceBitmap, resize_width, resize_height, true);
                sourceBitmap.recycle();
                sourceBitmap = resize_bitmap;
            }

            // Source pixels per shown unit, taking the smaller axis ratio. E.g. source 1200x900
            // and shown 600x450 give min(2, 2) = 2, so a crop box at (100, 50) sized 200x100
            // becomes (200, 100) sized 400x200. The int casts below truncate.
            float ratio = Math.min((float)sourceBitmap.getWidth() / (float)tc.getShownWidth(), (float)sourceBitmap.getHeight() / (float)tc.getShownHeight());

            int crop_l = (int)(pathRect.left * ratio);
            int crop_t = (int)(pathRect.top * ratio);
            int crop_w = (int)(pathRect.width() * ratio);
            int crop_h = (int)(pathRect.height() * ratio);

            // Centre of the crop box in source pixels; the rotation below turns about this point.
            int cross_center_x = crop_l + crop_w / 2;
            int cross_center_y = crop_t + crop_h / 2;

            // Target sticker width is the default sticker size minus the room the crop view
            // reserves for a shadow.
            int userStampWidth = cropView.getDefaultStickerSize() - cropView.getExtraSizeForShadow().width;

            // Scale that fits the crop's longer side to the sticker width. E.g. width 300 and a
            // 600x400 crop give 0.5, so the sticker is 300x200.
            float stickerScale = userStampWidth / Math.max((pathRect.width() * ratio), (pathRect.height() * ratio));

            int stickerWidth = (int) (crop_w * stickerScale);
            int stickerHeight = (int) (crop_h * stickerScale);

            Matrix stickerScaleMat = new Matrix();
            stickerScaleMat.setScale(stickerScale, stickerScale);

            // The crop view's rotation is applied to the crop box about its centre, and mapRect
            // yields the axis-aligned bounds. E.g. a 600x400 box turned 90 degrees gives 400x600
            // bounds around the same centre.
            float rotateAngle = cropView.getCurDegree();

            Matrix rotateMat = new Matrix();
            rotateMat.postRotate(rotateAngle, cross_center_x, cross_center_y);

            RectF imageRect = new RectF(crop_l, crop_t, crop_l + crop_w, crop_t+crop_h);
            RectF rotateRect = new RectF();

            rotateMat.mapRect(rotateRect, imageRect);

            // These rotated bounds become the region of sourceBitmap that is copied or drawn.
            int rlPadding = (int)rotateRect.left;
            int rtPadding = (int)rotateRect.top;
            int rwPadding = (int)rotateRect.width();
            int rhPadding = (int)rotateRect.height();

            // For preset shapes whose rotated bounds are smaller than the sticker on either axis,
            // the region is replaced by a square of side userStampWidth around the same centre,
            // rotated the same way. E.g. width 300 gives a 300x300 square before rotation.
            if ((isNeedUserDrawStamp == true) && (rwPadding < stickerWidth || rhPadding < stickerHeight)) {
                int stampOutOfImageRadius = userStampWidth / 2;
                RectF stampOutOfImageRec = new RectF(cross_center_x - stampOutOfImageRadius, cross_center_y - stampOutOfImageRadius, cross_center_x + stampOutOfImageRadius, cross_center_y + stampOutOfImageRadius);
                rotateMat.mapRect(rotateRect, stampOutOfImageRec);

                rlPadding = (int)rotateRect.left;
                rtPadding = (int)rotateRect.top;
                rwPadding = (int)rotateRect.width();
                rhPadding = (int)rotateRect.height();

            }

            // Left and top are clamped to the bitmap's origin, and width and height to the bitmap
            // size. The free-hand branch also limits each extent to what remains past left or top.
            rlPadding = Math.max(rlPadding, 0);
            rtPadding = Math.max(rtPadding, 0);

            rwPadding = Math.min(rwPadding, sourceBitmap.getWidth());
            rhPadding = Math.min(rhPadding, sourceBitmap.getHeight());

            // Free-hand: copies the clamped region and scales it in one call. E.g. a 1000-wide
            // source with left 800 and width 400 copies only 200 columns, scaled by stickerScale.
            if (!isNeedUserDrawStamp) {
                selectedBitmap = Bitmap.createBitmap(sourceBitmap, rlPadding, rtPadding, Math.min(rwPadding, sourceBitmap.getWidth() - rlPadding), Math.min(rhPadding, sourceBitmap.getHeight() - rtPadding), stickerScaleMat, true);
            } else {
                // Preset shape: draws onto a new ARGB canvas the size of the unscaled region,
                // scaled about its centre, and shifted so the region's top-left sits at the
                // origin. sourceBitmap is recycled once drawn.
                Paint paint = DrawUtil.getBitmapPaint();

                selectedBitmap = Bitmap.createBitmap(rwPadding, rhPadding, Bitmap.Config.ARGB_8888);

                Canvas c = new Canvas(selectedBitmap);
                c.scale(stickerScale, stickerScale, rwPadding / 2, rhPadding / 2);
                c.translate(-rlPadding, -rtPadding);
                c.drawBitmap(sourceBitmap, 0, 0, paint);

                sourceBitmap.recycle();
            }

            // The crop view's scaleUserDrawStamp turns the cut region into the final sticker at
            // stickerWidth x stickerHeight.
            selectedBitmap = cropView.scaleUserDrawStamp(stickerWidth,stickerHeight, selectedBitmap, true);

            // The bitmap is written as a PNG into the cache folder, and the returned path is
            // parsed into the Uri passed to the edit activity.
            String fileName = saveStickerBitmap(selectedBitmap);
            startEditActivity(Uri.parse(fileName));
        }
    };

    /**
     * The two tabs are exclusive, so an open border panel is faded out first; then the shape tab
     * toggles and its strip fades to match.
     */
    private View.OnClickListener cropTypeTabButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(strokeTypeTabButton.isSelected())
            {
                strokeTypeTabButton.setSelected(false);
                showHideStrokeTypeTabAnimate(strokeTypeTabButton, controlLayout, false, true);
            }

            boolean isSelected = !cropTypeTabButton.isSelected();
            cropTypeTabButton.setSelected(isSelected);

            showHideCropTypeTabAnimate(cropTypeTabButton, cropTypeScrollView, isSelected, true);
        }
    };

    /**
     * Mirrors the shape tab listener for the border panel. It also hides the stroke-tab hint when
     * the guide manager's stored flag for "clippingStrokeTypeButton" is false.
     */
    private View.OnClickListener strokeTypeTabButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(cropTypeTabButton.isSelected())
            {
                cropTypeTabButton.setSelected(false);
                showHideCropTypeTabAnimate(cropTypeTabButton, cropTypeScrollView, false, true);
            }

            boolean isSelected = !strokeTypeTabButton.isSelected();
            strokeTypeTabButton.setSelected(isSelected);

            showHideStrokeTypeTabAnimate(strokeTypeTabButton, controlLayout, isSelected, true);

            if(!GuideManager.getManager().getTapHereBoolValue(ClippingActivity.this, "clippingStrokeTypeButton"))
            {
                GuideTapHereView tapHereView = GuideManager.getManager().getTapHereView("clippingStrokeTypeButton");
                GuideManager.getManager().hideTapHere(tapHereView);
            }
        }
    };

    /**
     * A zero thickness would make the line type invisible, so the thickness is first raised to 20%
     * of the bar's maximum (2 when the maximum is 10). Then the line type is set on both views and
     * their path properties are rebuilt.
     */
    private View.OnClickListener solidButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (curSeekBarValue == 0.0f) {
                float mValue = widthSeekBar.getMaxValue() * 0.2f;
                widthSeekBar.setValue(mValue);
                setThicknessValue(mValue);
            }
            solidButton.setSelected(true);
            dashedButton.setSelected(false);

            cropView.setCurrenLinetType(ClippingCropView.LINETYPE.LINE);
            magnifyView.setCurrenLinetType(ClippingCropView.LINETYPE.LINE);
            cropView.setPathProperties();
            magnifyView.setPathProperties();
        }
    };

    /**
     * Same as the solid handler, but it selects the dotted line type.
     */
    private View.OnClickListener dashedButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (curSeekBarValue == 0.0f) {
                float mValue = widthSeekBar.getMaxValue() * 0.2f;
                widthSeekBar.setValue(mValue);
                setThicknessValue(mValue);
            }

            solidButton.setSelected(false);
            dashedButton.setSelected(true);

            cropView.setCurrenLinetType(ClippingCropView.LINETYPE.DOT);
            magnifyView.setCurrenLinetType(ClippingCropView.LINETYPE.DOT);
            cropView.setPathProperties();
            magnifyView.setPathProperties();
        }
    };

    /**
     * On DOWN, the thickness is raised from 0 if needed and the touch is forwarded to the picker
     * so both views get its colour. MOVE does the same with low-quality drawing switched on. UP
     * switches full quality back on and re-applies the last picked colour without forwarding the
     * event. Every event is consumed.
     */
    private View.OnTouchListener spoidListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (curSeekBarValue == 0.0f) {
                        float mValue = widthSeekBar.getMaxValue() * 0.2f;
                        widthSeekBar.setValue(mValue);
                        setThicknessValue(mValue);
                    }
                    cropView.isPaintColorChange = true;
                    ColorSpoidView view = (ColorSpoidView) v;
                    view.onTouchEventAction(event);
                    int mColor = view.getSelectedColor();
                    cropView.setLineColor(mColor);
                    magnifyView.setLineColor(mColor);
                }
                break;

                case MotionEvent.ACTION_UP: {
                    cropView.isLowQualityProcess = false;
                    magnifyView.isLowQualityProcess = false;

                    ColorSpoidView view = (ColorSpoidView) v;
                    int mColor = view.getSelectedColor();
                    cropView.setLineColor(mColor);
                    magnifyView.setLineColor(mColor);
                }
                break;

                case MotionEvent.ACTION_MOVE: {
                    cropView.isLowQualityProcess = true;
                    magnifyView.isLowQualityProcess = true;

                    cropView.isPaintColorChange = true;
                    ColorSpoidView view = (ColorSpoidView) v;
                    view.onTouchEventAction(event);
                    int mColor = view.getSelectedColor();
                    cropView.setLineColor(mColor);
                    magnifyView.setLineColor(mColor);
                }
                break;
            }

            return true;
        }
    };

    /**
     * Each strip button's tag is its index 0 to 11, which is also its child position in
     * cropTypeLayout, so the previous button can be looked up by index. Tapping the selected shape
     * does nothing. Otherwise the selection moves, both views update, the stroke tab's state
     * refreshes, and the strip scrolls over 0.3 so the tapped button is centred.
     */
    private View.OnClickListener typeButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int mClickIndex = (Integer) v.getTag();

            int mCurrentIndex = cropView.getSelectedTypeIndex();

            if(mClickIndex == mCurrentIndex)
                return;

            if(mCurrentIndex != -1)
                cropTypeLayout.getChildAt(mCurrentIndex).setSelected(false);

            v.setSelected(true);

            cropView.setCurrentStamp((Integer)v.getTag());

            imageView.update();
            cropView.update();

            refreshStrokeTypeTabButtonEnabled();

            final int left = v.getLeft();
            int width = v.getWidth();

            final int offset = cropTypeScrollView.getScrollOffsetXToDisplayCenter(left, width);
            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> valuesHolders, List<Animator> animators) {

                    valuesHolders.add(GlobalAnimator.getVVH(cropTypeScrollView,
                            GlobalAnimator.getScrollXHolder(offset)));
                }
            });
        }
    };

    /**
     * Disables the stroke tab (alpha 0.6, not clickable) while the free-hand shape has no path
     * points, because there is no border to style. The tap-here hint is shown only when the tab is
     * enabled and the stored flag is false. The hint view is created the first time it is needed,
     * with 9 dp spacing, and nudged down a further 5 dp.
     */
    private void refreshStrokeTypeTabButtonEnabled() {

        final boolean isTapShown = GuideManager.getManager().getTapHereBoolValue(this, "clippingStrokeTypeButton");

        boolean isNeedHideTapHere = isTapShown;

        if(ShapeType.fromInt(cropView.getSelectedTypeIndex()) == ShapeType.FREE && cropView.isPathPointEmpty())
        {
            strokeTypeTabButton.setAlpha(0.6f);
            strokeTypeTabButton.setClickable(false);
            isNeedHideTapHere = true;
        }
        else
        {
            strokeTypeTabButton.setAlpha(1.0f);
            strokeTypeTabButton.setClickable(true);
        }

        GuideTapHereView tapHereView = GuideManager.getManager().getTapHereView("clippingStrokeTypeButton");

        if(isNeedHideTapHere == false)
        {
            if(tapHereView == null)
            {
                HashMap<String, Object> items = new HashMap<String, Object>();
                items.put("verticalSpacing", GlobalResource.getPxInt(9.0f));

                GuideManager.getManager().addTapHere(this, rootLayout, strokeTypeTabButton, "clippingStrokeTypeButton", GuideManager.TapHereType.DEFAULT, items, new GuideManager.Runnable() {
                    @Override
                    public void run(GuideTapHereView tapHereView) {
                        AGPointF viewPoint = new AGPointF(tapHereView.getX(), tapHereView.getY());
                        tapHereView.setY(viewPoint.y + GlobalResource.getPx(5.0f));
                    }
                });
            }
            else
            {
                tapHereView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if(tapHereView != null)
                tapHereView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds labels such as "Thickness +3" from a name and a value.
     */
    private void showNotiLabelWithPropertyName(String proName, int value) {
        String string = String.format("%s +%d", proName, value);
        showNotiLabel(string);
    }


    /**
     * Runs on a message sent after a tablet configuration change. It refits tc to imageView's
     * current size, stretches cropView over rootLayout and shows it again. The magnifier gets a
     * fresh copy of the preview and is shown only if the crop view's magnifier state is VISIBLE.
     * It reads laid-out sizes, which is why the sender delays it by 300 ms.
     */
    final private Handler refresh_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            cropView.isOrientationChange = true;
            magnifyView.isOrientationChange = true;

            //원본 사진
            tc.setScaleShownSize(previewBitmapSize.width, previewBitmapSize.height, imageView.getWidth(), imageView.getHeight());

            RelativeLayout.LayoutParams mLayoutParam = new RelativeLayout.LayoutParams(rootLayout.getWidth(), rootLayout.getHeight());
            mLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);

            cropView.setLayoutParams(mLayoutParam);
            cropView.setVisibility(View.VISIBLE);

            magnifyView.copyBitmap(bitmap);

            if(cropView.magnifyViewVisibility == ClippingCropView.VISIBILITY.VISIBLE)
            {
                magnifyView.setVisibility(View.VISIBLE);;
            }
        }
    };

    /**
     * When the "image_zoom_view_class_name" option names a class, an instance is built through its
     * Context constructor. Reflection failures are printed and fall through to a plain
     * ImageZoomView, as does a null option.
     */
    private ImageZoomView getImageZoomView() {
        Class clazz = (Class) ClippingManager.getOptionForKey("image_zoom_view_class_name");

        if(clazz != null) {
            try {
                Constructor<?> constructor = GlobalClass.getConstructor(clazz, Context.class);
                return (ImageZoomView) constructor.newInstance(this);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return new ImageZoomView(this);
    }

    /**
     * On a new background thread, creates the cache folder if it is missing and otherwise deletes
     * its direct children. File.delete does not remove a non-empty subfolder.
     */
    public void removeCachedFile()
    {
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // 캐시 폴더의 파일들 지우는 부분
                File cacheDirectory = new File(getCachePath());

                if(!cacheDirectory.exists())
                {
                    cacheDirectory.mkdirs();
                }
                else
                {
                    if (cacheDirectory.isDirectory()) {
                        final String[] children = cacheDirectory.list();
                        for (int idx = 0; idx < children.length; ++idx) {
                            new File(cacheDirectory, children[idx]).delete();
                        }
                    }
                }
            }
        }, AppThread.Type.NEW);
    }

    /**
     * Reads the picture Uri and an optional "Orientation" extra, default 0, then decodes the
     * bitmaps. initialize depends on those bitmaps, so this must run first.
     */
    private void initIntentData() {
        /// Intent에서 Uri 가져오는 부분

        Intent intent = getIntent();
        if (intent != null)
        {
            pictureUri = intent.getData();

            int rotateAngle = 0;

            if((intent.getExtras()).containsKey("Orientation"))
                rotateAngle = (Integer) (intent.getExtras()).get("Orientation");

            createPreviewBitmap(pictureUri, rotateAngle);
        }

    }

    /**
     * Releases any previous source, then decodes the file at the Uri's path with a power-of-two
     * sample size and rotates it. The preview size is the rotated size bounded by "preview_size";
     * Integer.parseInt throws if that option is not numeric.
     */
    private void createPreviewBitmap (Uri uri, int rotateAngle) {
        // 원본 그림을 불러와 미리보기 크기로 줄이는 부분

        removeSourceBitmap();

        String maxSizeString =  ClippingManager.getStringForKey("preview_size");
        int maxSize = Integer.parseInt(maxSizeString);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = this.getSampleSize(uri.getPath(), maxSize);

        sourceBitmap = BitmapFactory.decodeFile(uri.getPath(), options);
        sourceBitmap = getRotatedBitmap(sourceBitmap, rotateAngle);

        previewBitmapSize = ImageLegacyEngine.getSizeForResizeWithMaximum(new AGSize(sourceBitmap.getWidth(), sourceBitmap.getHeight()), maxSize);

        bitmap = Bitmap.createScaledBitmap(sourceBitmap, previewBitmapSize.width, previewBitmapSize.height, true);

    }

    /**
     * Rotates about the centre; createBitmap sizes the result to the rotated bounds, e.g. 90
     * degrees turns 400x300 into 300x400. The input is recycled only when a new bitmap came back.
     * On OutOfMemoryError the unrotated input is returned.
     */
    private Bitmap getRotatedBitmap(Bitmap fileBitmap, int rotatedAngle) {

        if ((rotatedAngle != 0) && (fileBitmap != null) ) {
            Matrix mtx = new Matrix();
            mtx.setRotate(rotatedAngle, (float) fileBitmap.getWidth() / 2, (float) fileBitmap.getHeight() / 2);

            try {
                Bitmap rotatedBitmap = Bitmap.createBitmap(fileBitmap, 0, 0, fileBitmap.getWidth(), fileBitmap.getHeight(), mtx, true);

                if (fileBitmap != rotatedBitmap) {
                    fileBitmap.recycle();
                    fileBitmap = rotatedBitmap;
                }

            } catch (OutOfMemoryError ex) {
                Log.i("getRotate", "OOM");

            }

        }

        return fileBitmap;
    }


    /**
     * A bounds-only decode fills outWidth and outHeight without allocating pixels; any exception
     * gives a 0x0 size.
     */
    private AGSize getBitmapSize (String fileName) {
        // 외부 Resource의 사이즈를 측정하여 Bitmap의 실제 Size 값를 읽어들임

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            BitmapFactory.decodeFile(fileName, options);
            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;
            return new AGSize(srcWidth, srcHeight);
        } catch (Exception e) {
            return new AGSize(0, 0);
        }
    }

    /**
     * Picks 4 when the longer side is at least four times the limit, 2 when it is at least twice
     * the limit, and otherwise 1. E.g. with a limit of 1000, 4000 px gives 4, 2500 px gives 2 and
     * 1500 px gives 1. Positive sizes under the limit make maxLength equal the side itself, so
     * they give 1.
     */
    private int getSampleSize (String path, int maxLengthLimit) {
        AGSize imageSize = getBitmapSize(path);

        int ab = Math.max(imageSize.width, imageSize.height);

        int maxLength = Math.min(maxLengthLimit, ab);

        int sample = 1;
        if(ab >= maxLength * 4)
            sample = 4;
        else if(ab >= maxLength * 2)
            sample = 2;

        return sample;
    }

    /**
     * Cache folder under the app temp path; emptied by removeCachedFile and written by
     * saveStickerBitmap.
     */
    private String getCachePath()
    {
        String directoryString = GlobalControl.getTempPath() + "/clipping_cache";

        return directoryString;
    }

    /**
     * Writes the sticker as a PNG named by GlobalControl.getFileName. The quality argument has no
     * effect for PNG. Nothing is written if the file already exists, and the path is returned even
     * when the write fails.
     */
    private String saveStickerBitmap(Bitmap bitmap)
    {
        String filename = getCachePath() + "/" + GlobalControl.getFileName() + ".png";

        File file = new File(filename);
        FileOutputStream out = null;

        if (!file.exists())
        {
            try
            {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();
            }
            catch (Exception e)
            {
                if (out != null)
                {
                    try { out.close(); } catch (Exception ignored) { }
                }

                e.printStackTrace();
            }
        }

        return filename;
    }

    /**
     * Merges the given codes into the shared table; a name registered again replaces its earlier
     * code.
     */
    public static void registerRequestCodes (HashMap<String, Integer> codes) {
        REQ_CODES.putAll(codes);
    }

    /**
     * Returns the registered code, or the fixed default 0x012C for an unknown name.
     */
    public static int getRequestCode (String name) {
        if (REQ_CODES.containsKey(name))
            return REQ_CODES.get(name);
        return 0x012C;
    }

    /**
     * The Uri travels as both the data and EXTRA_STREAM. Orientation is sent as 0 because the
     * sticker is already rotated. This activity finishes after the hold and fade-out transition.
     */
    private void startEditActivity(Uri saveFileUri)
    {
        Intent startIntent = new Intent(this, className);
        startIntent.setData(saveFileUri);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startIntent.putExtra(Intent.EXTRA_STREAM, saveFileUri);
        startIntent.putExtra("requestCode", getRequestCode(REQ_CLIPPING_GALLERY_INTENT_PROCESSED));
        startIntent.putExtra("Orientation", 0);
        GlobalControl.startActivity(startIntent);
        overridePendingTransition(GlobalResource.getId("anim", "activity_hold"), GlobalResource.getId("anim", "activity_fade_out"));
        finish();
    }

    /**
     * Opens the gallery in a new task with the gallery request code and the optional return class,
     * then finishes with a top-to-bottom transition.
     */
    private void startGalleryActivity()
    {
        Intent startIntent = new Intent(this, GalleryActivity.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntent.putExtra("requestCode", getRequestCode(REQ_CLIPPING_GALLERY_INTENT));

        // 돌아갈 클래스 이름이 있으면 함께 전달
        if(returnClassName != null)
            startIntent.putExtra("returnClassName", returnClassName);

        GlobalControl.startActivity(startIntent);
        overridePendingTransition(GlobalResource.getId("anim", "activity_hold"), GlobalResource.getId("anim", "activity_top_to_bottom"));

        finish();
    }

    /**
     * On tablets, 20% of the content width is reserved, half on each side of the border panel;
     * phones get 0.
     */
    private int getStrokeTypeBarPaddingWidth()
    {
        if(GlobalFeature.getScreenType().isTablet()) {
            return (int)(GlobalFeature.getContentSize().width * 0.2f);
        }
        else
            return 0;
    }

    /**
     * Padding is 30% of the display width in landscape and 20% in portrait, e.g. 480 px on a 1600
     * px wide landscape screen.
     */
    private int getSubMenuPadding()
    {
        int mOrientation = getResources().getConfiguration().orientation;

        int paddingWidth = 0;

        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
            paddingWidth = (int)(getResources().getDisplayMetrics().widthPixels * 0.3f);
        else
            paddingWidth = (int)(getResources().getDisplayMetrics().widthPixels * 0.2f);

        return paddingWidth;
    }

    /**
     * Builds the whole view tree in code. It needs previewBitmapSize and bitmap from
     * createPreviewBitmap. The four colour options are unboxed to int, so each must be present.
     */
    private void initialize () {

        className = (Class) ClippingManager.getOptionForKey("class_name");
        returnClassName = (String) ClippingManager.getOptionForKey("return_class_name");

        int bottomBarColor = (Integer) ClippingManager.getOptionForKey("bottom_bar_bg");
        int backgroundColor = (Integer) ClippingManager.getOptionForKey("background_bg");
        int controlViewColor = (Integer) ClippingManager.getOptionForKey("control_view_bg");
        int cropTypeColor = (Integer) ClippingManager.getOptionForKey("crop_type_view_bg");

        //가장 바닥 BACKGROUND 부분
        RelativeLayout.LayoutParams rootLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout = new RelativeLayout(this);
        // The root background is a fixed near-black, independent of the "background_bg" option
        // read above.
        rootLayout.setBackgroundColor(Color.argb(255, 10, 10, 10));
        rootLayout.setLayoutParams(rootLayoutParam);

        // 사진 뷰 부분
        AGSize bottomBarSize = ClippingManager.getSizeForKey("bottom_bar");

        // The image area fills the content height minus the bottom bar.
        RelativeLayout.LayoutParams imageViewLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, GlobalFeature.getContentSize().height - bottomBarSize.height);
        imageView = this.getImageZoomView();
        imageView.setLayoutParams(imageViewLayoutParam);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setZoomable(true);
        // Touch is off here because cropView, stacked above, takes the gestures and drives this
        // view's matrix.
        imageView.setTouchEnable(false);
        rootLayout.addView(imageView);

        // 줌이 가능하게 CropView부터 설정
        RelativeLayout.LayoutParams cropViewLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, GlobalFeature.getContentSize().height - bottomBarSize.height);
        // The crop view gets the image view's default minimum scale so both start from the same
        // zoom.
        cropView = new ClippingCropView(this, imageView.getDefaultMinScale());
        cropView.setLayoutParams(cropViewLayoutParam);
        cropView.setZoomable(true);
        cropView.setTouchEnable(true);

        // CropView의 행렬 변화를 imageView와 돋보기 뷰에 반영하는 부분
        cropView.setOnMatrixChangeListener(new OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
                imageView.setImageMatrix(cropView.getImageMatrix());
                magnifyView.setBitmapScale(cropView.getScale() * tc.getShownRatio());
            }
        });

        rootLayout.addView(cropView);
        // Every event reaches cropView.onTouch once. For the free-hand shape (index 0), any event
        // other than a one-finger move is passed a second time. All events are consumed.
        cropView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                cropView.onTouch(v, event);

                if(cropView.getSelectedTypeIndex() == 0) {
                    if (event.getPointerCount() > 1 || event.getAction() != MotionEvent.ACTION_MOVE) {
                        cropView.onTouch(v, event);
                    }
                }

                return true;
            }


        });

        // The magnifier is a square whose side is 35% of the content's short side, e.g. 378 px for
        // 1080.
        int maginFyViewSize = 0;

        int imgLength = GlobalFeature.getContentSize().getShortLength();

        maginFyViewSize = (int)(imgLength * 0.35f);

        RelativeLayout.LayoutParams magnifyViewLayoutParam = new RelativeLayout.LayoutParams(maginFyViewSize, maginFyViewSize);
        magnifyView = new ClippingMagnifyView(this);

        magnifyView.setLayoutParams(magnifyViewLayoutParam);

        magnifyView.setVisibility(View.INVISIBLE);
        rootLayout.addView(magnifyView);

        // 버튼 있는 부분 위치 정해주는 베이스
        RelativeLayout.LayoutParams bottomLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bottomBarSize.height);
        // The bottom bar is placed with setY at the content height minus its own height.
        RelativeLayout bottomLayout = new RelativeLayout(this);
        bottomLayout.setLayoutParams(bottomLayoutParam);
        bottomLayout.setY(GlobalFeature.getContentSize().height - bottomBarSize.height);
        bottomLayout.setBackgroundColor(bottomBarColor);
        rootLayout.addView(bottomLayout);

        // 하단 버튼들 체크 마크, 엑스 마크, 버튼을 그려주는 베이스(체크 마크, 엑스 마크 버튼은 이 버튼 베이스안에 들어감)
        AGSize bottomButtonSize = ClippingManager.getSizeForKey("bottom_bar_button");
        // Centres the buttons vertically; the subtraction is done in int before the division, e.g.
        // (121 - 100) / 2 = 10.
        float bottomButtonPosY = (bottomBarSize.height - bottomButtonSize.height) / 2;

        RelativeLayout.LayoutParams applyButtonLayoutParam = new RelativeLayout.LayoutParams(bottomButtonSize.width, bottomButtonSize.height);
        applyButton = new StateImageView(this);
        applyButton.setLayoutParams(applyButtonLayoutParam);
        // Apply sits at the right edge of the bar; cancel keeps x 0.
        applyButton.setX(GlobalFeature.getContentSize().width - bottomButtonSize.width);
        applyButton.setY(bottomButtonPosY);
        if(!ClippingManager.getImageNameForKey("apply").equals(""))
            applyButton.setImageDrawable(GlobalResource.getDrawable(ClippingManager.getImageNameForKey("apply")));
        applyButton.setOnClickListener(applyButtonListener);
        bottomLayout.addView(applyButton);

        RelativeLayout.LayoutParams cancelButtonLayoutParam = new RelativeLayout.LayoutParams(bottomButtonSize.width, bottomButtonSize.height);
        cancelButton = new StateImageView(this);
        cancelButton.setLayoutParams(cancelButtonLayoutParam);
        cancelButton.setY(bottomButtonPosY);
        if(!ClippingManager.getImageNameForKey("cancel").equals(""))
            cancelButton.setImageDrawable(GlobalResource.getDrawable(ClippingManager.getImageNameForKey("cancel")));
        cancelButton.setOnClickListener(cancelButtonListener);
        bottomLayout.addView(cancelButton);


        AGSize tabButtonSize = ClippingManager.getSizeForKey("tab_button");

        // The tab container is two tab widths wide and centred, with the stroke tab offset by one
        // width.
        RelativeLayout.LayoutParams tabButtonLayoutParam = new RelativeLayout.LayoutParams(tabButtonSize.width * 2, tabButtonSize.height);
        tabButtonLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout tabButtonLayout = new RelativeLayout(this);
        tabButtonLayout.setLayoutParams(tabButtonLayoutParam);
        bottomLayout.addView(tabButtonLayout);

        RelativeLayout.LayoutParams cropTypeTabButtonLayoutParam = new RelativeLayout.LayoutParams(tabButtonSize.width, tabButtonSize.height);
        cropTypeTabButton = new ImageView(this);
        cropTypeTabButton.setLayoutParams(cropTypeTabButtonLayoutParam);
        if(!ClippingManager.getImageNameForKey("userstamp").equals(""))
            cropTypeTabButton.setImageDrawable(GlobalResource.getDrawable(ClippingManager.getImageNameForKey("userstamp")));
        cropTypeTabButton.setOnClickListener(cropTypeTabButtonListener);
        // The shape tab starts selected; the stroke tab starts dimmed and unclickable until
        // refreshStrokeTypeTabButtonEnabled enables it.
        cropTypeTabButton.setSelected(true);
        tabButtonLayout.addView(cropTypeTabButton);

        RelativeLayout.LayoutParams strokeTypeTabButtonLayoutParam = new RelativeLayout.LayoutParams(tabButtonSize.width, tabButtonSize.height);
        strokeTypeTabButton = new ImageView(this);
        strokeTypeTabButton.setLayoutParams(strokeTypeTabButtonLayoutParam);
        if(!ClippingManager.getImageNameForKey("line").equals(""))
            strokeTypeTabButton.setImageDrawable(GlobalResource.getDrawable(ClippingManager.getImageNameForKey("line")));
        strokeTypeTabButton.setX(tabButtonSize.width);
        strokeTypeTabButton.setAlpha(0.6f);
        strokeTypeTabButton.setOnClickListener(strokeTypeTabButtonListener);
        strokeTypeTabButton.setClickable(false);
        tabButtonLayout.addView(strokeTypeTabButton);

        // The shape strip sits directly above the bottom bar.
        AGSize cropTypeSize = ClippingManager.getSizeForKey("shape_type");
        RelativeLayout.LayoutParams cropTypeScrollViewLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, cropTypeSize.height);
        cropTypeScrollView = new HorizontalScrollView(this);
        cropTypeScrollView.setLayoutParams(cropTypeScrollViewLayoutParam);
        cropTypeScrollView.setY(GlobalFeature.getContentSize().height - bottomBarSize.height - cropTypeSize.height);
        cropTypeScrollView.setHorizontalScrollBarEnabled(false);
        cropTypeScrollView.setBackgroundColor(cropTypeColor);
        rootLayout.addView(cropTypeScrollView);

        FrameLayout.LayoutParams cropTypeLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, cropTypeSize.height);
        cropTypeLayout = new LinearLayout(this);

        cropTypeLayout.setLayoutParams(cropTypeLayoutParam);

        LinearLayout.LayoutParams cropTypeButtonLayoutParam = new LinearLayout.LayoutParams(cropTypeSize.width, cropTypeSize.height, 1.0f);
        ImageView indexImageView;
        int totalWidth = 0;

        // Twelve buttons, one per ShapeType, each tagged with its index. An empty "shape_type_N"
        // image name leaves that button without an image. Index 0, the free-hand shape, starts
        // selected.
        for(int idx = 0; idx < 12; idx++)
        {
            indexImageView = new ImageView(this);
            indexImageView.setLayoutParams(cropTypeButtonLayoutParam);
            indexImageView.setTag(Integer.valueOf(idx));
            String path = ClippingManager.getImageNameForKey("shape_type_" + idx);
            if(!path.equals(""))
                indexImageView.setImageDrawable(GlobalResource.getDrawable(path));
            indexImageView.setOnClickListener(typeButtonListener);
            cropTypeLayout.addView(indexImageView);

            if(idx == 0)
            {
                indexImageView.setSelected(true);
            }

            totalWidth += cropTypeSize.width;
        }

        // When the strip is narrower than the content, it is centred. E.g. 12 x 80 + 2 = 962 on a
        // 1080 wide screen gives x = 59.
        totalWidth += 2;

        if(GlobalFeature.getContentSize().width > totalWidth)
            cropTypeLayout.setX((GlobalFeature.getContentSize().width - totalWidth) / 2);

        cropTypeScrollView.addView(cropTypeLayout);


        // 스포이트, 유저 커스텀 스템프의 strokeType을 선택할수 있는 선색,점선 버튼 선굴기 설정 하를 포함하고 있는 틀
        AGSize controlButtonSize = ClippingManager.getSizeForKey("control_button");

        // Border panel dimensions in pixels, converted from dp values.
        int controlViewwidth = GlobalFeature.getContentSize().width;
        int controlViewPadding = GlobalResource.getPxInt(15.0f);
        int controlViewHeight = GlobalResource.getPxInt(88.0f);
        int smallPadding = GlobalResource.getPxInt(8.0f);
        int colorControllerHeight = GlobalResource.getPxInt(15.0f);

        RelativeLayout.LayoutParams controlLayoutParam = new RelativeLayout.LayoutParams(controlViewwidth, controlViewHeight);
        controlLayout = new RelativeLayout(this);
        controlLayout.setLayoutParams(controlLayoutParam);
        controlLayout.setY(GlobalFeature.getContentSize().height - bottomBarSize.height - controlViewHeight);
        controlLayout.setAlpha(0);
        controlLayout.setBackgroundColor(Color.TRANSPARENT);
        controlLayout.setVisibility(View.INVISIBLE);
        // Consuming every touch keeps taps on the panel from reaching cropView underneath.
        controlLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        rootLayout.addView(controlLayout);

        int marginForStrokeTypeBar = getStrokeTypeBarPaddingWidth();

        //그라데이션이 아닌 온전한 형태 배경
        RelativeLayout.LayoutParams barViewLayoutParam = new RelativeLayout.LayoutParams(GlobalFeature.getContentSize().width, controlViewHeight);
        RelativeLayout barView = new RelativeLayout(this);
        barView.setLayoutParams(barViewLayoutParam);
        barView.setBackgroundColor(controlViewColor);
        barView.setPadding(marginForStrokeTypeBar/2, 0, marginForStrokeTypeBar/2, 0);
        controlLayout.addView(barView);

        // 선 길이 조절하는 시크바 부분
        int barPartWidth = barViewLayoutParam.width - marginForStrokeTypeBar - controlButtonSize.height * 2;
        barPartWidth -= (controlViewPadding * 2);
        barPartWidth -= GlobalResource.getPxInt(30.0f);

        int barPartHeight = GlobalResource.getPxInt(40.0f);
        Drawable thumbDrawable = GlobalResource.getDrawable(ClippingManager.getImageNameForKey("thickness_bar_but"));
        RelativeLayout.LayoutParams widthSeekBarParam = new RelativeLayout.LayoutParams(barPartWidth, GlobalResource.getPxInt(40.0f));

        widthSeekBarParam.setMargins(controlViewPadding,smallPadding,0,0);

        Drawable barOnDrawable = GlobalResource.getDrawable("bar_on");
        Drawable barOffDrawable = GlobalResource.getDrawable("bar_off");

        barOnDrawable.setBounds(0, 0, barPartWidth, barPartHeight);
        barOffDrawable.setBounds(0, 0, barPartWidth, barPartHeight);

        // The thickness starts at 0, matching curSeekBarValue, so there is no border until the
        // user sets one.
        widthSeekBar = new SeekBar(this, 0.0f, 10.0f, 0.0f);
        widthSeekBar.setLayoutParams(widthSeekBarParam);
        widthSeekBar.setThumb(thumbDrawable);
        widthSeekBar.setOnEventListener(this);
        widthSeekBar.setProgressDrawable(barOnDrawable, barOffDrawable);
        barView.addView(widthSeekBar);


        // x of the solid button; the dashed button follows one button width later, so the pair
        // ends at the right-hand padding.
        int interval = barViewLayoutParam.width - marginForStrokeTypeBar - controlViewPadding - controlButtonSize.width * 2;

        // 실선 버튼 부분
        RelativeLayout.LayoutParams dashedButtonLayoutParam = new RelativeLayout.LayoutParams(controlButtonSize.width, controlButtonSize.height);
        solidButton = new ImageView(this);
        solidButton.setLayoutParams(dashedButtonLayoutParam);
        solidButton.setX(interval);
        solidButton.setY(GlobalResource.getPxInt(15.0f));
        solidButton.setImageDrawable(GlobalResource.getDrawable(ClippingManager.getImageNameForKey("solid")));
        solidButton.setTag(ClippingCropView.LINETYPE.LINE);
        solidButton.setSelected(true);
        solidButton.setOnClickListener(solidButtonListener);
        barView.addView(solidButton);

        selectedTypeButton = solidButton;

        //점선 버튼 부분
        RelativeLayout.LayoutParams solidButtonLayoutParam = new RelativeLayout.LayoutParams(controlButtonSize.width, controlButtonSize.height);
        dashedButton = new ImageView(this);
        dashedButton.setLayoutParams(solidButtonLayoutParam);
        dashedButton.setX(interval + controlButtonSize.width);
        dashedButton.setY(GlobalResource.getPxInt(15.0f));
        dashedButton.setImageDrawable(GlobalResource.getDrawable(ClippingManager.getImageNameForKey("dashed")));
        dashedButton.setTag(ClippingCropView.LINETYPE.DOT);
        dashedButton.setOnClickListener(dashedButtonListener);
        barView.addView(dashedButton);

        // 스포이드 부분
        int colorPickerPartWidth = barViewLayoutParam.width - marginForStrokeTypeBar - (controlViewPadding * 2);
        RelativeLayout.LayoutParams colorPickerParam = new RelativeLayout.LayoutParams(colorPickerPartWidth, colorControllerHeight);
        // The palette image is stretched to the picker size only when it is narrower than the
        // picker; a wider image is used as is.
        colorPicker = new ColorSpoidView(this, true);
        colorPicker.setLayoutParams(colorPickerParam);
        colorPicker.setX(controlViewPadding);
        colorPicker.setY(barViewLayoutParam.height - GlobalResource.getPxInt(30.0f));

        BitmapDrawable backgroundBar = new BitmapDrawable(getResources(), AssetUtil.getBitmap("text/text_color_palette_bar.jpg"));

        if(backgroundBar.getBitmap().getWidth() < colorPickerPartWidth )
        {
            Bitmap resizeBitmap = Bitmap.createScaledBitmap(backgroundBar.getBitmap(), colorPickerPartWidth, colorControllerHeight, true);
            colorPicker.setImageBitmap(resizeBitmap);
        }
        else
            colorPicker.setImageBitmap(backgroundBar.getBitmap());

        colorPicker.setOnTouchListener(spoidListener);
        barView.addView(colorPicker);

        RelativeLayout.LayoutParams noticeLabelLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, GlobalResource.getPxInt(18.0f));
        noticeLabel = new TextLabel(this);
        noticeLabel.setLayoutParams(noticeLabelLayoutParam);
        noticeLabel.setTextSize(GlobalResource.getPx(18.0f));
        noticeLabel.setTextColor(Color.WHITE);

        noticeLabel.setShadowRatio(1.5f, Color.argb(204, 0, 0, 0));

        rootLayout.addView(noticeLabel);

        // Room left around the image is the screen's short side times (1 - default min scale),
        // e.g. 1080 x (1 - 0.9) = 108. tc fits the preview into the image area minus that room.
        int padding = (int) (GlobalFeature.getScreenShortLength() - GlobalFeature.getScreenShortLength() * imageView.getDefaultMinScale());

        tc.setScaleShownSize(previewBitmapSize.width, previewBitmapSize.height, GlobalFeature.getContentSize().width - padding, GlobalFeature.getContentSize().height - bottomBarSize.height - padding);

        // The magnifier gets its copy of the preview before the crop view is given the shown ratio
        // and the preview dimensions.
        magnifyView.copyBitmap(bitmap);

        imageView.setImageBitmap(bitmap);

        cropView.setClippingViewBitmap(tc.getShownRatio(), bitmap.getWidth(), bitmap.getHeight());

        // Both views are updated again on the main thread after a short delay.
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                imageView.update();
                cropView.update();
            }
        }, AppThread.Type.MAIN, 0.02f);
    }

    /**
     * Stores the value and pushes it into both the crop and magnifier views, then rebuilds their
     * paths so the new width is drawn.
     */
    private void setThicknessValue(float mValue)
    {
        curSeekBarValue = mValue;
        cropView.setCurrentLineThickness(curSeekBarValue);
        magnifyView.setCurrentLineThickness(curSeekBarValue);
        cropView.setPathProperties();
        magnifyView.setPathProperties();
    }

    /**
     * Key under which the guide manager stores whether the tutorial was shown; onTutorialClose
     * sets it.
     */
    public String getTutorialName() {
        return "clipping";
    }

    /**
     * Picks the tablet or phone tutorial layout resource.
     */
    public String getTutorialResourceName() {
        if (GlobalFeature.getScreenType().isTablet())
            return "tutorial_clipping_layout_tablet";
        else
            return "tutorial_clipping_layout";
    }

    public String getTutorialCloseButtonIdName() {
        return "tutorial_close_image_view";
    }


    /**
     * Runs only while the stored tutorial flag is false. After a delay it builds the overlay on a
     * blurred screenshot, sampled so that the root's longer side becomes 400 px; e.g. a 1920 px
     * tall root gives a ratio of about 0.208.
     */
    private void initTutorialLayout () {

        if (!GuideManager.getManager().getBoolValue(this, getTutorialName())) {
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    tutorialLayout = new TutorialLayout(ClippingActivity.this,
                            getTutorialResourceName(),
                            getTutorialCloseButtonIdName());
                    tutorialLayout.key = getTutorialName();

                    // blur된 배경 이미지를 지정한다.
                    float sampleRatio = 400f / (float) Math.max(rootLayout.getWidth(), rootLayout.getHeight());

                    Bitmap backgroundBitmap = BitmapJavaEngine.getBlurredScreenShot(rootLayout,
                            sampleRatio,
                            0, 0, 0, 0.3f);

                    tutorialLayout.setBackgroundBitmap(backgroundBitmap);
                    tutorialLayout.setOnCloseListener(ClippingActivity.this);

                    rootLayout.addView(tutorialLayout);

                    tutorialLayout.showTutorial(null);
                }
            }, 0.3f);
        }
    }

    /**
     * The order matters. The guide manager is pushed before any guide lookup, the cache clearing
     * runs in the background, the bitmaps are decoded before initialize reads them, and the
     * tutorial is scheduled once the content view is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GuideManager.pushManager(this);

        // 캐쉬 폴더 다 비워
        removeCachedFile();

        initIntentData();

        initialize();

        setContentView(rootLayout);

        initTutorialLayout();
    }

    /**
     * Cancels any running strip animation first. Showing makes the view visible and fades it to 1.
     * Hiding fades it to 0 and makes it invisible only if the tab is still unselected when the
     * fade ends; hiding without animation is immediate.
     */
    private void showHideCropTypeTabAnimate(final View tabButton,final View moveView, boolean isShow, boolean isAnimate)
    {
        if(cropTypeTabAnimator != null) {
            cropTypeTabAnimator.cancel();
            cropTypeTabAnimator = null;
        }

        if(isShow)
        {
            moveView.setVisibility(View.VISIBLE);

            if(isAnimate)
            {
                cropTypeTabAnimator = GlobalAnimator.animateView(moveView, 0.3f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> list) {
                        list.add(GlobalAnimator.getAlphaHolder(1.0f));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        cropTypeTabAnimator = null;
                    }
                });
            }
        }
        else
        {
            if(isAnimate)
            {
                cropTypeTabAnimator = GlobalAnimator.animateView(moveView, 0.3f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> list) {
                        list.add(GlobalAnimator.getAlphaHolder(0.0f));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if(tabButton.isSelected() == false)
                        {
                            moveView.setVisibility(View.INVISIBLE);
                        }

                        cropTypeTabAnimator = null;
                    }
                });
            }
            else
            {
                moveView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same flow as the shape strip, applied to the border panel. The panel starts at alpha 0, so
     * showing it is a fade-in.
     */
    private void showHideStrokeTypeTabAnimate(final View tabButton,final View moveView, boolean isShow, boolean isAnimate)
    {
        if(strokeTypeTabAnimator != null) {
            strokeTypeTabAnimator.cancel();
            strokeTypeTabAnimator = null;
        }

        if(isShow)
        {
            moveView.setVisibility(View.VISIBLE);

            if(isAnimate)
            {
                strokeTypeTabAnimator = GlobalAnimator.animateView(moveView, 0.3f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> list) {
                        list.add(GlobalAnimator.getAlphaHolder(1.0f));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        strokeTypeTabAnimator = null;
                    }
                });
            }
        }
        else
        {
            if(isAnimate)
            {
                strokeTypeTabAnimator = GlobalAnimator.animateView(moveView, 0.3f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> list) {
                        list.add(GlobalAnimator.getAlphaHolder(0.0f));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if(tabButton.isSelected() == false)
                        {
                            moveView.setVisibility(View.INVISIBLE);
                        }

                        strokeTypeTabAnimator = null;
                    }
                });
            }
            else
            {
                moveView.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Cancels any running fade first. Unlike the tab panels, hiding always ends invisible, with no
     * selection check.
     */
    private void showHideMagnifyViewAnimate(boolean isShow, boolean isAnimate)
    {
        if(magnifyAnimator != null) {
            magnifyAnimator.cancel();
            magnifyAnimator = null;
        }

        if(isShow)
        {
            magnifyView.setVisibility(View.VISIBLE);

            if(isAnimate)
            {
                magnifyAnimator = GlobalAnimator.animateView(magnifyView, 0.3f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> list) {
                        list.add(GlobalAnimator.getAlphaHolder(1.0f));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        magnifyAnimator = null;
                    }
                });
            }
        }
        else
        {
            if(isAnimate)
            {
                magnifyAnimator = GlobalAnimator.animateView(magnifyView, 0.3f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> list) {
                        list.add(GlobalAnimator.getAlphaHolder(0.0f));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        magnifyView.setVisibility(View.INVISIBLE);

                        magnifyAnimator = null;
                    }
                });
            }
            else
            {
                magnifyView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fades the notice label to 0 over 0.30 after the given delay, keeping the animator so
     * showNotiLabel can cancel it.
     */
    private void hideNotiLabel (float delay) {
        noticeAnimator = GlobalAnimator.animateView(noticeLabel, 0.30f, delay,
                new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                        holders.add(GlobalAnimator.getAlphaHolder(0.0f));
                    }
                });
    }

    /**
     * Cancels any pending fade and places the label 35 dp above the border panel's on-screen top.
     * It is shown at full alpha and starts fading after 0.5.
     */
    private void showNotiLabel (String string) {
        if (noticeAnimator != null) {
            noticeAnimator.cancel();
            noticeAnimator = null;
        }
        float y = GlobalResource.getPxInt(-35.0f);
        Rect rect = new Rect();
        controlLayout.getGlobalVisibleRect(rect);
        noticeLabel.setAlpha(1.0f);
        noticeLabel.setVisibility(View.VISIBLE);
        noticeLabel.setText(string);
        noticeLabel.setY(rect.top + y);
        hideNotiLabel(0.5f);
    }

    /**
     * Back closes a visible tutorial and otherwise leaves for the gallery.
     */
    @Override
    public void onBackPressed() {
        if(tutorialLayout != null && tutorialLayout.isShown())
            onTutorialClose();
        else
            startGalleryActivity();
    }

    /**
     * Only tablets react. The border panel is re-padded and the crop and magnifier views are
     * hidden until refresh_handler refits them 300 ms later.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(GlobalFeature.getScreenType().isTablet())
        {
            int paddng = getSubMenuPadding();

            int topPadding = controlLayout.getPaddingTop();

            controlLayout.setPadding(paddng, topPadding, paddng, 0);

            cropView.setVisibility(View.INVISIBLE);

            magnifyView.setVisibility(View.INVISIBLE);

            refresh_handler.sendEmptyMessageDelayed(0, 300);
        }
    }

    /**
     * Pops the guide manager pushed in onCreate and releases the views' bitmaps, then the preview
     * and the source.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        GuideManager.popManager(this);

        cropView.isViewSet = false;
        magnifyView.isViewSet = false;

        cropView.removeBitmap();

        magnifyView.removeBitmap();
        removeBitmap();

        removeSourceBitmap();
    }

    /**
     * The image view is cleared before the preview is recycled so it no longer draws it.
     */
    private void removeBitmap()
    {
        if(bitmap != null)
        {
            imageView.setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }
    }

    private void removeSourceBitmap()
    {
        if(sourceBitmap != null)
        {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
    }

    /**
     * The label shows range / 10 in integer division, e.g. a range of 35 shows "+3". Low-quality
     * drawing stays on until the touch ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, float progress, int range, boolean done) {
        showNotiLabelWithPropertyName(ClippingManager.getStringForKey("thickness"), (range / 10));
        cropView.isLowQualityProcess = true;
        magnifyView.isLowQualityProcess = true;
        setThicknessValue(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Restores full-quality drawing and redraws both views once the drag ends.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {
        cropView.isLowQualityProcess = false;
        magnifyView.isLowQualityProcess = false;

        cropView.invalidate();
        magnifyView.invalidate();
    }

    /**
     * Resets the thickness to 20% of the bar's maximum and shows the "reset" label.
     */
    @Override
    public void onSeekBarReset(SeekBar seekBar) {
        float mValue = widthSeekBar.getMaxValue() * 0.2f;
        widthSeekBar.setValue(mValue);
        setThicknessValue(mValue);

        showNotiLabel(ClippingManager.getStringForKey("reset"));
    }

    /**
     * Blocks all input and stores the shown flag before hiding the overlay; onTutorialFinalize
     * ends the block, so the two calls must pair.
     */
    @Override
    public void onTutorialClose() {
        GlobalInteraction.beginIgnoringAllEvents();
        GuideManager.getManager().setBoolValue(this, true, tutorialLayout.key);
        tutorialLayout.hideTutorial(null);
    }

    /**
     * Removes the overlay from its parent, drops the reference and lets input through again.
     */
    @Override
    public void onTutorialFinalize() {
        if (tutorialLayout.getParent() != null && tutorialLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) tutorialLayout.getParent()).removeView(tutorialLayout);
        }
        tutorialLayout = null;
        GlobalInteraction.endIgnoringAllEvents();
    }

    /**
     * With true, the magnifier is hidden for the free-hand shape and the selected tab's panel is
     * shown again; an empty path forces the shape tab open and deselects the stroke tab. With
     * false, the magnifier is shown for the free-hand shape and open panels fade out. The tab
     * selection is kept, so a later true call can restore them.
     */
    public void setSubMenuPosition(Boolean isHide)
    {
        int index = cropView.getSelectedTypeIndex();

        if(isHide)
        {
            // 자유형
            if(ShapeType.fromInt(index) == ShapeType.FREE) {
                showHideMagnifyViewAnimate(false, true);
            }

            refreshStrokeTypeTabButtonEnabled();

            if(cropView.isPathPointEmpty())
            {
                if(cropTypeTabButton.isSelected() == true || strokeTypeTabButton.isSelected() == true)
                {
                    strokeTypeTabButton.setSelected(false);
                    cropTypeTabButton.setSelected(true);
                    showHideCropTypeTabAnimate(cropTypeTabButton, cropTypeScrollView, true, true);
                }
            }
            else
            {
                if(cropTypeTabButton.isSelected() == true)
                {
                    showHideCropTypeTabAnimate(cropTypeTabButton, cropTypeScrollView, true, true);
                }

                if(strokeTypeTabButton.isSelected() == true)
                {
                    showHideStrokeTypeTabAnimate(strokeTypeTabButton, controlLayout, true, true);
                }
            }
        }
        else
        {
            // 자유형
            if(ShapeType.fromInt(index) == ShapeType.FREE) {
                showHideMagnifyViewAnimate(true, true);
            }

            if(cropTypeTabButton.isSelected() == true)
            {
                showHideCropTypeTabAnimate(cropTypeTabButton, cropTypeScrollView, false, true);
            }

            if(strokeTypeTabButton.isSelected() == true)
            {
                showHideStrokeTypeTabAnimate(strokeTypeTabButton, controlLayout, false, true);
            }
        }
    }

}
