/*
 * Runs a sticker editing stage over the photo. It builds a transparent touch layer holding a
 * StickerCanvas of transformable sticker views, a function bar (add, clipping, straighten, copy,
 * delete), a hidden color/opacity/shadow/hue panel and a category picker. Touches on the layer
 * pick the topmost sticker under the finger, forward the event to it, and delete it when its
 * center is released below the delete button's top edge. The shared `stickers` list holds paint
 * order (last is topmost), and `selectedSticker` is the target of every button, control and panel
 * callback. initializedActionController must run before everything else because it creates the
 * views the other members use, and didShow fills displayRect after a 0.2 s delay. On OK,
 * getActionOptionsWithSize snapshots the list and content rect, and the static
 * createProcessedImage redraws each sticker onto a bitmap copy, scaling display pixels to bitmap
 * pixels.
 */
package com.privodex.Moldiv.edit.action.design.sticker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.PinkiePie;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.deco.sticker.StickerCategoryLayout;
import com.privodex.Moldiv.deco.sticker.StickerItem;
import com.privodex.Moldiv.deco.sticker.StickerObject;
import com.privodex.Moldiv.edit.PhotoEditActivity;
import com.privodex.Moldiv.edit.action.ActionController;
import com.privodex.Moldiv.edit.view.ImageZoomView;
import com.privodex.Moldiv.main.model.Notice;
import com.privodex.Moldiv.main.util.UIColor;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.manager.ImageManager;
import com.privodex.aimg.edit.manager.SizeLengthManager;
import com.privodex.aimg.edit.view.EditLayout;
import com.privodex.aimg.engine.BitmapJavaEngine;
import com.privodex.aimg.engine.Image;
import com.privodex.app.AppThread;
import com.privodex.function.clipping.ClippingManager;
import com.privodex.function.deco.DecoResourceLoadManager;
import com.privodex.function.deco.DecoStickerItemView;
import com.privodex.support.gallery.GalleryActivity;
import com.privodex.ui.SeekBar;
import com.privodex.util.AssetUtil;
import com.privodex.util.FastBlurBitmap;
import com.privodex.util.SVGUtil;
import com.pelratec.GlobalInteraction;
import com.pelratec.GlobalStateList;
import com.pelratec.ui.transform.TransformLegacyControlButton;
import com.pelratec.ui.transform.TransformLegacyView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Implements four delegate interfaces so the color panel, the category picker, each sticker view
 * and each sticker's corner control buttons all call back into this one controller, which routes
 * every callback to the current selectedSticker.
 */
public class StickerController extends ActionController
        implements StickerColorControl.StickerColorControlDelegate, StickerCategoryLayout.OnStickerCategoryEventListener, TransformLegacyView.TransformLegacyViewTouchDelegate, TransformLegacyControlButton.TransformControlButtonTouchDelegate {

    private static final String TAG = StickerController.class.getSimpleName();

    /**
     * Full-screen layer that receives every canvas touch through canvasTouchListener; it holds the
     * sticker canvas and is hidden while the compare button is pressed or the action is hidden.
     */
    private RelativeLayout canvasLayout;
    /**
     * Parent view of all sticker views while they are idle; stickers are moved out of it into
     * frameView during the color-panel and delete animations and put back, or dropped, afterwards.
     */
    private StickerCanvas canvas;
    /**
     * On-screen content rect in whole pixels, used as the grid bounds and as the canvas clip so
     * stickers outside the photo are cut off; it stays null until the delayed task in didShow
     * runs.
     */
    private Rect displayRect;
    /**
     * Stickers in paint order: index 0 is drawn lowest and the last entry is drawn on top. Hit
     * testing scans from the end, the long-press and tap handlers reorder entries to match their
     * z-order changes, and hasAction, logging and the final render all read this list.
     */
    private ArrayList<TransformLegacyView> stickers;
    /**
     * Sticker that buttons, control buttons and the color panel act on; null when nothing is
     * selected, and the straighten, copy and delete buttons are dimmed through refreshFunctionBar
     * when it is null.
     */
    private TransformLegacyView selectedSticker;

    /**
     * Blurred screenshot used as the category picker's background; the previous bitmap is recycled
     * before a new one is taken, and destroy recycles the last one.
     */
    private Bitmap capture;
    private boolean cancelToMain = false;

    private PointF cachedPageOffset;
    private int cachedPageNumber = 0;

    private ImageView stickerButton;
    private ImageView clippingButton;
    private ImageView straightenButton;
    private ImageView copyButton;
    private ImageView deleteButton;

    private StickerCategoryLayout stickerCategoryLayout;
    private StickerColorControl colorControl;

    /**
     * Time of the last finished single delete, set in the removal animation's completion;
     * deleteButClickListener compares new clicks against it with a 300 ms window.
     */
    private long prevClickedTime = 0;
    /**
     * Number of back-to-back quick delete clicks; reaching 2 (the third quick click) opens the
     * clear-all dialog instead of deleting one sticker.
     */
    private int contClickCount = 0;

    /**
     * Title shown for this action, read from the localized string resource named "stickers".
     */
    public static String getActionName() {
        return GlobalResource.getString("stickers");
    }

    /**
     * Passes the context, listener and adapter to the base controller unchanged; the views are
     * built later in initializedActionController.
     */
    public StickerController(final Context context,
            com.privodex.aimg.edit.action.ActionController.OnActionControllerListener listener,
            com.privodex.aimg.edit.action.ActionController.Adapter adapter) {
        super(context, listener, adapter);
    }

    /**
     * Builds every view this controller owns. The order matters: the function-bar buttons must
     * exist before toggleSubMenuEnable dims them, and the canvas must exist before the grid
     * preference is applied to it.
     */
    @Override
    public void initializedActionController() {

        // 캔버스 레이아웃 관련
        canvasLayout = new RelativeLayout(context);
        // The layer fills its parent so that any touch over the photo area reaches
        // canvasTouchListener, which decides whether a sticker gets it.
        canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        canvasLayout.setOnTouchListener(canvasTouchListener);

        // 캔버스 관련
        RelativeLayout.LayoutParams canvasLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The width and height read here are the MATCH_PARENT constant, not measured pixels, so
        // this rect is only a starting value; the real grid and clip bounds come from displayRect
        // in didShow.
        canvas = new StickerCanvas(context, new Rect(0, 0, canvasLayoutParam.width, canvasLayoutParam.height));
        canvas.setLayoutParams(canvasLayoutParam);
        // Turning child clipping off lets sticker views and their control buttons draw past their
        // own bounds; what the user sees is limited instead by the clip bounds set from
        // displayRect.
        canvas.setClipChildren(false);

        // The layer is inserted one index before the function bar's predecessor, so the function
        // bar and later children draw over it; if the function bar were the first child, the index
        // would be -1 and addView would append the layer on top.
        int stageLayoutIndex = frameView.indexOfChild(functionBar);
        canvasLayout.addView(canvas);
        frameView.addView(canvasLayout, stageLayoutIndex - 1);

        // 탑바 왼쪽 버튼
        ImageView gridButton = new ImageView(context);
        // The grid toggle uses a touch listener rather than a click listener so gridListener can
        // dim it on press and cancel the toggle when the finger lifts outside it.
        topBar.setLeftButton(gridButton, new AGSize(GlobalResource.getPxInt(36), GlobalResource.getPxInt(36)));
        topBar.leftButton.setImageDrawable(GlobalStateList.getStateListDrawable("top_grid_off", "top_grid_on", "top_grid_on"));
        topBar.leftButton.setOnTouchListener(gridListener);

        // 탑바 오른쪽 버튼
        ImageView rightButton = new ImageView(context);
        // Compare button: topRightButtonTouchListener shows the original image only while it is
        // held down.
        topBar.setRightButton(rightButton, new AGSize(GlobalResource.getPxInt(36), GlobalResource.getPxInt(36)));
        topBar.rightButton.setImageDrawable(GlobalStateList.getStateListDrawable("top_compare_default"));
        topBar.rightButton.setOnTouchListener(topRightButtonTouchListener);

        // 그리드 설정
        boolean isGridEnabled = GlobalPreferences.getSharedPreferences(context).getBoolean(getGridGuideKey(), true);
        canvas.setIsGridEnabled(isGridEnabled, false);
        topBar.leftButton.setSelected(isGridEnabled);

        // 스티커 설정
        Rect stickerButtonRect = getFunctionBarViewButtonRectAt(0);
        RelativeLayout.LayoutParams stickerLayoutParams = new RelativeLayout.LayoutParams(stickerButtonRect.width(), stickerButtonRect.height());
        stickerLayoutParams.setMargins(stickerButtonRect.left, stickerButtonRect.top, 0, 0);
        stickerButton = new ImageView(context);
        stickerButton.setImageDrawable(GlobalStateList.getStateListDrawable("sticker_sticker_off", "sticker_sticker_on", "sticker_sticker_on"));
        stickerButton.setLayoutParams(stickerLayoutParams);
        stickerButton.setOnClickListener(stickerButClickListener);
        functionBarView.addView(stickerButton);

        // 클리핑 설정 (클리핑 사용 가능 시)
        int buttonIndex = 1;
        if (useClipping()) {
            Rect clippingButtonRect = getFunctionBarViewButtonRectAt(buttonIndex);
            RelativeLayout.LayoutParams clippingLayoutParams = new RelativeLayout.LayoutParams(clippingButtonRect.width(), clippingButtonRect.height());
            clippingLayoutParams.setMargins(clippingButtonRect.left, clippingButtonRect.top, 0, 0);
            clippingButton = new ImageView(context);
            clippingButton.setImageDrawable(GlobalStateList.getStateListDrawable("clipping_clipping_off", "clipping_clipping_on", "clipping_clipping_on"));
            clippingButton.setLayoutParams(clippingLayoutParams);
            clippingButton.setOnClickListener(clippingButClickListener);
            functionBarView.addView(clippingButton);
            buttonIndex++;
        }

        // 클리핑 제외 액션 버튼
        Rect straightenButtonRect = getFunctionBarViewButtonRectAt(buttonIndex++);
        RelativeLayout.LayoutParams straightenLayoutParams = new RelativeLayout.LayoutParams(straightenButtonRect.width(), straightenButtonRect.height());
        straightenLayoutParams.setMargins(straightenButtonRect.left, straightenButtonRect.top, 0, 0);
        straightenButton = new ImageView(context);
        straightenButton.setImageDrawable(GlobalStateList.getStateListDrawable("sub_straighten_off", "sub_straighten_on", "sub_straighten_on"));
        straightenButton.setLayoutParams(straightenLayoutParams);
        straightenButton.setOnClickListener(straightenButClickListener);
        functionBarView.addView(straightenButton);

        Rect copyButtonRect = getFunctionBarViewButtonRectAt(buttonIndex++);
        RelativeLayout.LayoutParams copyLayoutParams = new RelativeLayout.LayoutParams(copyButtonRect.width(), copyButtonRect.height());
        copyLayoutParams.setMargins(copyButtonRect.left, copyButtonRect.top, 0, 0);
        copyButton = new ImageView(context);
        copyButton.setImageDrawable(GlobalStateList.getStateListDrawable("sub_copy_off", "sub_copy_on", "sub_copy_on"));
        copyButton.setLayoutParams(copyLayoutParams);
        copyButton.setOnClickListener(copyButClickListener);
        functionBarView.addView(copyButton);

        Rect deleteButtonRect = getFunctionBarViewButtonRectAt(buttonIndex++);
        RelativeLayout.LayoutParams deleteLayoutParams = new RelativeLayout.LayoutParams(deleteButtonRect.width(), deleteButtonRect.height());
        deleteLayoutParams.setMargins(deleteButtonRect.left, deleteButtonRect.top, 0, 0);
        deleteButton = new ImageView(context);
        deleteButton.setImageDrawable(GlobalStateList.getStateListDrawable("sub_delete_off", "sub_delete_on", "sub_delete_on"));
        deleteButton.setLayoutParams(deleteLayoutParams);
        deleteButton.setOnClickListener(deleteButClickListener);
        // A long press on delete opens the same clear-all confirmation as three quick taps.
        deleteButton.setOnLongClickListener(trashLongClickListener);
        functionBarView.addView(deleteButton);

        // 서브 메뉴 버튼 비활성화
        toggleSubMenuEnable(false);

        // 기타 설정
        stickers = new ArrayList<>();

        // 색 설정 관련
        ViewGroup.LayoutParams colorControlParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The panel is added hidden to the stage layout; showColorViewAnimated fills its sliders
        // from the selected sticker and reveals it.
        colorControl = new StickerColorControl(context);
        colorControl.setLayoutParams(colorControlParam);
        colorControl.setDelegate(this);
        colorControl.setVisibility(View.INVISIBLE);
        stageLayout.addView(colorControl);

        // 카테고리 설정
        stickerCategoryLayout = new StickerCategoryLayout(context);
        stickerCategoryLayout.setOnStickerCategoryDelegate(this);
        stageLayout.addView(stickerCategoryLayout);

        cachedPageNumber = 0;
        cachedPageOffset = new PointF(0, 0);

        useCancelAlert = true;
    }

    /**
     * Hides the sticker layer when the action is hidden; the layer is not shown again here, so
     * only the compare button's release or other callers make it visible.
     */
    public void willHide() {
        super.willHide();

        // 스티커 캔버스 뷰 비활성화
        canvasLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The display rect is read 0.2 s later on the main thread, after layout has given the image
     * view its final content rect.
     */
    @Override
    public void didShow() {
        super.didShow();

        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // Display Rect 설정
                RectF displayInnerRect = imageLayout.getContentParentRect();
                // The float rect is truncated to whole pixels, for example a left of 12.7 becomes
                // 12.
                displayRect = new Rect((int) displayInnerRect.left, (int) displayInnerRect.top, (int) displayInnerRect.right, (int) displayInnerRect.bottom);

                // 그리드 및 사라지는 영역 설정
                canvas.setGridViewBounds(displayRect);
                canvas.setClipBounds(displayRect);
            }
        }, AppThread.Type.MAIN, 0.2F);
    }

    /**
     * Tears down in dependency order: sticker views are removed and the canvas released first,
     * then the list is cleared, the layers are detached, the category picker is dismissed before
     * it is released, and the blur capture is recycled, with the base class cleaned up last.
     */
    @Override
    public void destroy() {
        if (canvas != null) {
            canvas.removeAllViews();
            canvas.release();
        }

        if (stickers != null) {
            stickers.clear();
        }

        if (canvasLayout != null) {
            frameView.removeView(canvasLayout);
            canvasLayout.removeAllViews();
        }

        if (colorControl != null) {
            stageLayout.removeView(colorControl);
        }

        if (stickerCategoryLayout != null) {
            stickerCategoryLayout.dismiss();
            stickerCategoryLayout.release();
            stageLayout.removeView(stickerCategoryLayout);
        }

        removeBlurBitmap();

        super.destroy();
    }

    /**
     * Sends one analytics batch per sticker: category and file name (plus color for vector items),
     * a style event, and an event bucketed by category index.
     */
    @Override
    protected void actionSendLog() {
        for (int i = 0; i < stickers.size(); i++) {
            TransformLegacyView view = stickers.get(i);
            DecoStickerItemView itemView = view.getStickerItemView();
            int categoryIndex = view.getCategoryIndex();
            int stickerIndex = view.getStickerIndex();

            // Stickers made from a clipped photo carry -1 for both indices and have no catalog
            // entry, so they are left out of the logs.
            if (categoryIndex == -1 && stickerIndex == -1) {
                continue;
            }

            // 스티커 정보
            String category = StickerObject.stickerCategoryList.get(categoryIndex).getFlurry();
            String sticker = StickerObject.stickerCategoryList.get(categoryIndex).getItemAt(stickerIndex).getSourceFileName();

            // 카테고리 구분
            String categoryAll = "Stickers_All";

            // 컬러 사용량 관련 (16 진수 값으로 개별 로그 저장)
            String color = "#" + String.format("%06X", 0xFFFFFF & itemView.getColor());
            // Bitmap stickers have no color setting, so their color is not logged.
            if (itemView.getItemType() != SVGUtil.DecoItemType.BMP) {
                GlobalLog.logEvent(categoryAll, GlobalLog.getParams("Category", category, "AllStickers", sticker, "Color", color));
            }
            else {
                GlobalLog.logEvent(categoryAll, GlobalLog.getParams("Category", category, "AllStickers", sticker));
            }

            // 스타일 구분
            float shadowAlpha = itemView.getShadowAlpha();
            float alpha = itemView.getAlpha();

            // When both were changed one combined "ShadowOpacity" event is sent instead of the two
            // separate ones.
            if (shadowAlpha != 0.0F && alpha != 255.0F) {
                GlobalLog.logEvent(categoryAll, GlobalLog.getParam("Style", "ShadowOpacity"));
            }
            else {
                if (shadowAlpha != 0.0F) GlobalLog.logEvent(categoryAll, GlobalLog.getParam("Style", "Shadow"));
                if (alpha != 255.0F) GlobalLog.logEvent(categoryAll, GlobalLog.getParam("Style", "Opacity"));
            }

            // "None" is sent only when neither style value was changed.
            if (shadowAlpha == 0.0F && alpha == 255.0F) GlobalLog.logEvent(categoryAll, GlobalLog.getParam("Style", "None"));

            // 카테고리 인덱스 구간으로 구분
            String submit = "";

            // Categories are grouped in bands of ten: index 0 to 9 goes to the first event, 10 to
            // 19 to the second, and 20 or more to the third, so index 12 is logged under
            // "StickersCategory_02".
            if (categoryIndex < 10) submit = "StickersCategory_01";
            else if (categoryIndex < 20) submit = "StickersCategory_02";
            else submit = "StickersCategory_03";

            GlobalLog.logEvent(submit, GlobalLog.getParam(category, sticker));
        }
    }

    @Override
    public void actionDidCancelFromGallery() {

    }

    /**
     * With no stickers the action is treated as a cancel; otherwise the edited image is rendered
     * once, at preview size, and reused if it already exists.
     */
    @Override
    protected void actionDidOK() {
        if (hasAction()) {

            // A null original size keeps createProcessedImage from releasing the sticker bitmaps,
            // because its release check requires a non-null size.
            HashMap<String, Object> actionOptionsWithSize = getActionOptionsWithSize(null);

            if (processedImage == null) {
                processedImage = createProcessedImage(context, beforeImage, getActionInformation(), actionOptionsWithSize);
            }

            // The temporary map is cleared after rendering; the event is then sent with a fresh
            // options map built for originalTargetSize.
            actionOptionsWithSize.clear();

            actionDidOKSendEventWithOptions(getActionOptions());
        }
        else {
            actionDidCancel();
        }

        PinkiePie.DianePie();
    }

    /**
     * Static so an image can be rendered from an options map alone. It reads the keys written by
     * getActionOptionsWithSize: the sticker list, the content rect the stickers were placed on,
     * and the target size, which may be null.
     */
    public static Image createProcessedImage(Context context, Image beforeImage, HashMap<String, Object> actionInformation, HashMap<String, Object> actionOptions) {

        ArrayList<TransformLegacyView> stickerList = (ArrayList<TransformLegacyView>)actionOptions.get("stickerTransformViewList");
        RectF displayRect = (RectF)actionOptions.get("pictureRect");
        final AGSize originalSize = (AGSize)actionOptions.get("originalSize");

        // The stickers are drawn straight into this bitmap, which then becomes the result image.
        Bitmap modifiedImageBitmap = beforeImage.getBitmap(true, true);

        // 이미지에 스티커 적용
        Canvas canvas = new Canvas(modifiedImageBitmap);
        TransformLegacyView tempView;

        // Stickers are drawn in list order, so later entries cover earlier ones just as on screen.
        for (int i = 0; i < stickerList.size(); i++) {
            tempView = stickerList.get(i);

            // 캔버스 관련
            canvas.save();

            Drawable drawable = tempView.getStickerItemView().getResDrawable();
            // Ratio of bitmap pixels to on-screen content pixels, computed per axis; a 3000 px
            // wide bitmap shown 1000 px wide gives 3.
            float bitmapScaleX = modifiedImageBitmap.getWidth() / displayRect.width();
            float bitmapScaleY = modifiedImageBitmap.getHeight() / displayRect.height();
            float scaleX = tempView.getViewScale() * bitmapScaleX;
            float scaleY = tempView.getViewScale() * bitmapScaleY;
            // A flipped sticker is mirrored by a negative X scale.
            float outputScaleX = tempView.getFlip() ? -1 : 1;
            // Half the drawable's current bounds, used to move its center to the origin so scaling
            // and rotation happen around the sticker's center.
            float halfWidth = drawable.getBounds().width() * 0.5F;
            float halfHeight = drawable.getBounds().height() * 0.5F;
            PointF viewCenter = tempView.getViewCenter();

            // 변형 세팅
            Matrix matrix = new Matrix();
            // The matrix is built as: center the drawable at the origin, scale (mirroring X if
            // flipped), rotate about the origin, then move to the sticker center. The center is
            // taken relative to the display rect's top-left and converted to bitmap pixels, so a
            // center of (600, 400) with the rect at (100, 50) and a ratio of 3 lands at (1500,
            // 1050).
            matrix.setTranslate(-halfWidth, -halfHeight);
            matrix.postScale(scaleX * outputScaleX, scaleY, 0, 0);
            matrix.postRotate(tempView.getViewAngle(), 0, 0);
            matrix.postTranslate((viewCenter.x - displayRect.left) * bitmapScaleX, (viewCenter.y - displayRect.top) * bitmapScaleY);

            // 변형 적용
            canvas.setMatrix(matrix);

            // 캔버스에 그리기
            RectF bounds = new RectF(tempView.getViewRect().left, tempView.getViewRect().top, tempView.getViewRect().right, tempView.getViewRect().bottom);

            // The shadow is drawn before the sticker so it lies underneath; its alpha is cut to a
            // 0..255 int and multiplied with black to darken the blurred copy.
            if (tempView.getStickerItemView().getShadowAlpha() > 0) {
                Drawable shadowDrawable = tempView.getStickerItemView().getResBlurDrawable();
                DecoResourceLoadManager.loadDecoResourceSetBounds(drawable, shadowDrawable, bounds, null, null);

                shadowDrawable.setAlpha((int)tempView.getStickerItemView().getShadowAlpha());
                shadowDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);

                shadowDrawable.draw(canvas);
            }
            else DecoResourceLoadManager.loadDecoResourceSetBounds(drawable, null, bounds, null, null);

            drawable.draw(canvas);

            // 원상 복귀
            canvas.restore();
        }

        // Sticker bitmaps are released only when rendering at the full original size; the preview
        // render from actionDidOK passes a null size, so the stickers stay loaded.
        if (originalSize != null && originalSize.width == modifiedImageBitmap.getWidth() && originalSize.height == modifiedImageBitmap.getHeight()) {
            for (int i = 0; i < stickerList.size(); i++) {
                tempView = stickerList.get(i);
                tempView.getStickerItemView().removeAllBitmap();
            }
        }

        // 이미지 생성
        Image resultImage = new Image(modifiedImageBitmap, true);
        resultImage.recycleExternalBitmap(modifiedImageBitmap);

        return resultImage;
    }

    @Override
    public String getTutorialName() {
        return "stickerPush";
    }

    /**
     * The upsell banner is used only when the sticker feature key is not owned and at least one
     * placed sticker is marked premium.
     */
    @Override
    public boolean useInAppBanner() {
        return !GlobalPayment.ownedFunctionKey(getInAppKey()) && hasPremiumStickers();
    }

    /**
     * After a purchase the stage layout changes size, so each sticker is moved to the same
     * relative spot in the new content rect and scaled by the width ratio.
     */
    public void onInAppShopViewPurchased(View view, String[] productIds) {
        if (GlobalPayment.ownedFunctionKey(getInAppKey())) {

            stickerCategoryLayout.refreshSubviews();

            final RectF oldPictureRect = imageLayout.getContentRect();

            // The repositioning runs in the layout callback because the new content rect is known
            // only after the stage has been laid out again.
            editLayout.requestLayoutOnStageLayoutChange(new EditLayout.OnStageLayoutListener() {
                @Override
                public void OnStageLayoutChanged(boolean doneLayoutChanged) {

                    refreshSubviews();

                    Rect imageLayoutRect = getImageLayoutRect();
                    RectF newContentRect = imageLayout.getFitParentRect(imageLayoutRect);

                    for (int i = 0; i < stickers.size(); i++) {
                        PointF centerPoint = stickers.get(i).getViewCenter();
                        centerPoint.x -= oldPictureRect.left;
                        centerPoint.y -= oldPictureRect.top;

                        // Position as a fraction of the old rect: with an old left of 100 and
                        // width 800, a center x of 500 gives 0.5; a new rect with left 50 and
                        // width 1000 then puts it at 550 and multiplies its scale by 1.25.
                        float perXpos = centerPoint.x / oldPictureRect.width();
                        float perYpos = centerPoint.y / oldPictureRect.height();

                        float oldScaleValue = stickers.get(i).getViewScale();
                        float scaleDiff = newContentRect.width() / oldPictureRect.width();

                        PointF newPos = new PointF(newContentRect.width() * perXpos + newContentRect.left, newContentRect.height() * perYpos + newContentRect.top);
                        stickers.get(i).setViewCenter(newPos);
                        stickers.get(i).setViewScale(oldScaleValue * scaleDiff);
                        stickers.get(i).refreshViewTransform();
                    }

                    // Rect값 갱신
                    displayRect.set((int) newContentRect.left, (int) newContentRect.top, (int) newContentRect.right, (int) newContentRect.bottom);

                    // 그리드 및 사라지는 영역 설정
                    canvas.setGridViewBounds(displayRect);
                    canvas.setClipBounds(displayRect);
                }
            });
        }
    }

    /**
     * Back closes overlays innermost first: subscription layout, tutorial, category picker, color
     * panel, and only then the base class; each closing step returns true to consume the press.
     */
    @Override
    public boolean onDoBackPressed() {
        if (subscriptionLayout != null && subscriptionLayout.isShown()) {
            onInAppSubscriptionLayoutClosed();
            return true;
        }

        if (tutorialLayout != null && tutorialLayout.isShown()) {
            onTutorialClose();
            return true;
        }

        // 카테고리 닫기
        if (stickerCategoryLayout.isShown()) {
            // Both branches end by calling toggleLayoutState(false, false), since
            // showHideCategoryLayout does the same when not animated.
            if (stickerCategoryLayout.isReturnToController()) {
                showHideCategoryLayout(false, false);
            }
            else {
                stickerCategoryLayout.toggleLayoutState(false, false);
            }
            return true;
        }

        // 색 설정 닫기
        if (colorControl.getVisibility() == View.VISIBLE) {
            GlobalInteraction.beginIgnoringAllEvents();

            hideColorViewAnimated(new Runnable() {
                @Override
                public void run() {
                    selectedSticker.setDoubleTapFlag(false);
                    canvas.setClipBounds(displayRect);

                    GlobalInteraction.endIgnoringAllEvents();
                }
            });
            return true;
        }

        return super.onDoBackPressed();
    }

    /**
     * Preference key for the grid toggle, kept separate from other actions' grid settings.
     */
    public String getGridGuideKey() {
        return "GridGuide_STICKER";
    }

    /**
     * Any placed sticker, including clipped-photo stickers, counts as an edit to apply.
     */
    public boolean hasAction() {
        return stickers.size() > 0;
    }

    public boolean useFunctionBar() {
        return true;
    }

    @Override
    public boolean useLongPressGesture() {
        return false;
    }

    /**
     * Must match the number of buttons created in initializedActionController: 5 with the clipping
     * button, 4 without.
     */
    public int getFunctionBarViewButtonCount() {
        if (useClipping()) {
            return 5;
        }
        else {
            return 4;
        }
    }

    /**
     * Each function-bar slot is 45 density-independent units square, converted to pixels.
     */
    public AGSize getFunctionBarViewButtonSize() {
        return new AGSize(GlobalResource.getPxInt(45F), GlobalResource.getPxInt(45F));
    }

    @Override
    public String getInAppAccessPointKey() {
        return "Stickers";
    }

    @Override
    public String getInAppKey() {
        return "moldiv.iap006.sticker";
    }

    @Override
    public String getTutorialResourceName() {
        if (GlobalFeature.getScreenType().isTablet()) {
            return "tutorial_sticker_layout_tablet";
        }
        else {
            return "tutorial_sticker_layout";
        }
    }

    @Override
    public String getTutorialCloseButtonIdName() {
        return "tutorial_close_image_view";
    }

    /**
     * Public and non-final, so a subclass can return false to drop the clipping button and shift
     * the later slots down.
     */
    public boolean useClipping() {
        return true;
    }

    /**
     * Shows the message uppercased and raised by 70% of the sticker layer's height; isAlignCenter
     * decides both flags passed to showNotice.
     */
    public void showLabelEvent(String message, boolean startColor, boolean isAlignCenter) {
        if (isAlignCenter) {
            showNotice(message.toUpperCase(), new AGSize(0, (int) (-canvasLayout.getHeight() * 0.7F)), true, true);
        }
        else {
            showNotice(message.toUpperCase(), new AGSize(0, (int) (-canvasLayout.getHeight() * 0.7F)), false, false);
        }
    }

    public void hideLabelEvent() {
        Notice.hideAllNotice();
    }

    /**
     * Loads catalog item info and sizes the sticker so its width is one third of the content's
     * short side. With a short side of 1080 and an item 200 wide, the scale is about 1.798, giving
     * a 359 px box that is passed on as the drawable size.
     */
    private TransformLegacyView getSticker(int categoryIndex, int stickerIndex) {

        // Item 설정
        StickerItemInfo itemInfo = new StickerItemInfo(context, categoryIndex, stickerIndex);

        // 콘텐츠 짧은 변 길이 기준으로 스티커 크기 계산
        float scale = (GlobalFeature.getContentSize().getShortLength() * 0.333F) / itemInfo.getItemRect().width();

        // PendingTransform Rect 설정
        Rect rect = new Rect(0, 0, (int) (itemInfo.getItemRect().width() * scale), (int) (itemInfo.getItemRect().height() * scale));

        // Transform View 생성
        return getSticker(categoryIndex, stickerIndex, itemInfo.getBitmap(), itemInfo.getBlurBitmap(), new AGSize(rect.width(), rect.height()), itemInfo.getItemType());
    }

    /**
     * Builds a sticker from an image file: the bitmap is decoded, a blurred copy with radius 10
     * serves as its shadow, the box is padded by 30 px on each axis, and the -1 indices mark it as
     * having no catalog entry.
     */
    private TransformLegacyView getSticker(String path) {

        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Bitmap blurBitmap = FastBlurBitmap.fastblur(context, bitmap, 10);

        return getSticker(-1, -1, bitmap, blurBitmap, new AGSize(bitmap.getWidth() + 30, bitmap.getHeight() + 30), SVGUtil.DecoItemType.BMP);
    }

    /**
     * Creates the sticker view, attaches its color and flip buttons, centers it on the content
     * area, adds it on top of the canvas and the list, and selects it. Because the size passed in
     * is already one third of the short side, the scale computed here comes out near 1 (about
     * 1.0017 for a 359 px box on a 1080 short side).
     */
    private TransformLegacyView getSticker(int categoryIndex, int stickerIndex, Bitmap bitmap, Bitmap blurBitmap, AGSize resDrawableSize, SVGUtil.DecoItemType itemType) {

        // 콘텐츠 짧은 변 길이 기준으로 스티커 크기 계산
        float scale = (GlobalFeature.getContentSize().getShortLength() * 0.333F) / resDrawableSize.width;

        // PendingTransform Rect 설정
        Rect rect = new Rect(0, 0, (int) (resDrawableSize.width * scale), (int) (resDrawableSize.height * scale));

        // Transform View 생성
        final TransformLegacyView transformView = new TransformLegacyView(context, rect, bitmap, blurBitmap, itemType);
        transformView.setLayoutParams(new ViewGroup.LayoutParams(resDrawableSize.width, resDrawableSize.height));
        transformView.setTransformViewTouchDelegate(this);
        transformView.setStickerIndex(categoryIndex, stickerIndex);

        // 컨트롤 뷰 붙이기 Left Top
        transformView.addControlViewAtPosition(TransformLegacyControlButton.TransformLegacyControlButtonPosition.TOP_LEFT, "preview_color");

        // 컨트롤 뷰 붙이기 Left Bottom
        transformView.addControlViewAtPosition(TransformLegacyControlButton.TransformLegacyControlButtonPosition.BOTTOM_LEFT, "preview_flip");

        // 딜리게이트 설정
        ArrayList<TransformLegacyControlButton> controlButtons =  transformView.getControlButtons();
        // Each button must call back here, or taps on it would do nothing.
        for (TransformLegacyControlButton button : controlButtons) {
            button.setDelegate(this);
        }

        transformView.setViewCenter(getCanvasCenter());
        transformView.refreshViewTransform();
        // The new sticker starts with its controls hidden.
        transformView.setControl(false, false, false);

        // 캔버스 뷰 보여주기
        canvas.setVisibility(View.VISIBLE);

        // 캔버스에 add
        canvas.addView(transformView);
        // Appending to the list and to the canvas keeps list order and z-order the same, with the
        // new sticker on top.
        stickers.add(transformView);
        selectedSticker = transformView;

        // Enables straighten, copy and delete now that a sticker is selected.
        refreshFunctionBar();

        return transformView;
    }

    /**
     * Center of the content area in the same coordinates as sticker centers; new stickers are
     * placed there and the color panel animates the sticker to it.
     */
    private PointF getCanvasCenter() {
        RectF displayInnerRect = imageLayout.getContentParentRect();
        return new PointF(displayInnerRect.centerX(), displayInnerRect.centerY());
    }

    private void refreshFunctionBar() {
        if (selectedSticker != null) {
            toggleSubMenuEnable(true);
        }
        else {
            toggleSubMenuEnable(false);
        }
    }

    /**
     * Dims the selection-dependent buttons to 60% and makes them unclickable, or restores them;
     * the add and clipping buttons are never changed.
     */
    private void toggleSubMenuEnable(boolean enable) {
        float alpha = enable ? 1.0F : 0.6F;

        straightenButton.setAlpha(alpha);
        straightenButton.setClickable(enable);

        copyButton.setAlpha(alpha);
        copyButton.setClickable(enable);

        deleteButton.setAlpha(alpha);
        deleteButton.setClickable(enable);
        deleteButton.setLongClickable(enable);
    }

    // Button Listener
    private View.OnTouchListener gridListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The toggle is ignored while hidden or while the original image is being compared.
            if (!view.isShown() || isBefore) {
                return false;
            }

            // ImitateTouch 관련
            final float rawTouchX = event.getRawX();
            final float rawTouchY = event.getRawY();

            // The touch is tested against the button's on-screen rect in raw screen coordinates,
            // so lifting the finger outside the button restores it without toggling.
            Rect viewVisibleRect = new Rect();
            view.getGlobalVisibleRect(viewVisibleRect);
            final boolean isInsideViewRect = viewVisibleRect.contains((int)rawTouchX, (int)rawTouchY);

            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    view.setAlpha(0.5F);
                    break;
                }
                case MotionEvent.ACTION_UP:
                {
                    // ImitateTouch 관련
                    if (isInsideViewRect) {
                        // The button state, the canvas grid and the saved preference all take the
                        // inverse of the old state, keeping the three in step.
                        boolean wasSelected = view.isSelected();

                        // 인터페이스 버튼 관련
                        view.setSelected(!wasSelected);

                        // 그리드
                        canvas.setIsGridEnabled(!wasSelected);

                        // 그리드 유무
                        SharedPreferences preferences = GlobalPreferences.getSharedPreferences(context);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(getGridGuideKey(), !wasSelected);
                        // commit writes the preference synchronously before returning.
                        editor.commit();
                    }

                    view.setAlpha(1.0F);
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                {
                    view.setAlpha(1.0F);
                    break;
                }
            }

            // Returning true keeps this listener receiving the move and up events of the same
            // gesture.
            return true;
        }
    };

    private View.OnClickListener stickerButClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The analytics call runs inside performSafety so a logging failure does not stop the
            // picker from opening.
            GlobalLog.performSafety(new Runnable() {
                @Override
                public void run() {
                    GlobalLog.logEvent("Stickers_All", GlobalLog.getParams("Type", "Sticker"));
                }
            });

            // 카테고리 보여주기
            showHideCategoryLayout(true, true);
        }
    };

    private View.OnClickListener clippingButClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            GlobalLog.performSafety(new Runnable() {
                @Override
                public void run() {
                    GlobalLog.logEvent("Stickers_All", GlobalLog.getParams("Type", "Clipping"));
                }
            });

            // Runs only after the read-image permission is granted: the clipping tool is
            // configured first, then the gallery opens with request code 1005.
            Runnable successRunnable = new Runnable() {
                @Override
                public void run() {
                    setClippingOptions();

                    // 커스텀 앨범
                    Intent intent = new Intent(context, GalleryActivity.class);
                    // A new-task flag is set because the intent may be started from a non-activity
                    // context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("requestCode", 1005);
                    GlobalControl.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.push_up_in, R.anim.hold_activity);
                }
            };

            // 퍼미션 여부 체크
            GlobalControl.performCheckPermissionsFlow(GlobalControl.getPermissionsForReadImage(), successRunnable);
        }
    };

    private View.OnClickListener straightenButClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            GlobalLog.performSafety(new Runnable() {
                @Override
                public void run() {
                    GlobalLog.logEvent("Stickers_All", GlobalLog.getParams("Straighten", "StickerStraighten"));
                }
            });

            straightenSticker();
        }
    };

    private View.OnClickListener copyButClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            GlobalLog.performSafety(new Runnable() {
                @Override
                public void run() {
                    GlobalLog.logEvent("Stickers_All", GlobalLog.getParams("Copy", "StickerCopy"));
                }
            });

            copySticker();
        }
    };

    /**
     * Three clicks each within 300 ms of the previous deletion open the clear-all dialog: the
     * first click resets the counter, the second makes it 1, and the third makes it 2 and triggers
     * the dialog.
     */
    private View.OnClickListener deleteButClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // 빠르게 연속 클릭하면 전체 삭제 확인
            if (System.currentTimeMillis() - prevClickedTime < 300) {
                contClickCount++;

                if (contClickCount >= 2) {
                    resetButton();

                    // Clearing the stamp means the next click starts a fresh count.
                    prevClickedTime = 0;
                    return;
                }
            }
            else {
                contClickCount = 0;
            }

            // Input is blocked while the sticker flies to the trash; the stamp is taken when the
            // flight ends, so the 300 ms window runs from the end of the animation. With no
            // selection the method returns at once and neither runnable runs.
            removeStickerAnimated(selectedSticker, new Runnable() {
                @Override
                public void run() {
                    GlobalInteraction.beginIgnoringAllEvents();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    prevClickedTime = System.currentTimeMillis();
                    GlobalInteraction.endIgnoringAllEvents();
                }
            });
        }
    };

    private View.OnLongClickListener trashLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            resetButton();

            return true;
        }
    };

    /**
     * Routes canvas touches: it picks the sticker under a down event, lights the delete button
     * while the dragged sticker's center is below it, deletes on release there, and forwards every
     * event to the selected sticker.
     */
    private View.OnTouchListener canvasTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float rawTouchX = event.getX();
            float rawTouchY = event.getY();

            Rect functionBarRect = new Rect();
            functionBar.getGlobalVisibleRect(functionBarRect);

            // The event Y is compared with the function bar's top edge, and a down event below
            // that edge is not handled, so it can reach the bar's buttons.
            if (event.getAction() == MotionEvent.ACTION_DOWN && rawTouchY > (functionBarRect.top)) {
                return false;
            }

            // While the color panel is open, canvas gestures are consumed but ignored.
            if (colorControl.getVisibility() == View.INVISIBLE) {

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    {
                        // 터치된 스티커가 있는지 체크
                        checkTouchTransformView(rawTouchX, rawTouchY);

                        // 선택된 스티커가 있으면 그리드를 보여줌
                        if (selectedSticker != null) {
                            // The grid is shown only while a sticker is being handled.
                            canvas.setIsGridOn(true);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                    {
                        if (selectedSticker != null) {
                            Rect deleteButtonRect = new Rect();
                            deleteButton.getGlobalVisibleRect(deleteButtonRect);

                            // 스티커 중심이 지우기 버튼 위쪽 경계보다 아래인지 체크
                            int[] pos = new int[2];
                            canvas.getLocationInWindow(pos);
                            PointF touchPoint = new PointF(selectedSticker.getViewCenter().x + pos[0], selectedSticker.getViewCenter().y + pos[1]);

                            if (deleteButtonRect.top < touchPoint.y) {
                                deleteButton.setSelected(true);
                            }
                            else {
                                deleteButton.setSelected(false);
                            }

                            // 컨트롤이 켜져 있고, 터치 이동 거리가 컨펌 된 상태
                            if (selectedSticker.getControl() && selectedSticker.isTouchScrollConfirmed()) {
                                selectedSticker.setControl(false, true, false);
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        // 그리드 및 사라지는 영역 가리기
                        canvas.setClipBounds(displayRect);
                        canvas.setIsGridOn(false);

                        // 스티커 지우기 로직
                        if (selectedSticker != null) {
                            // On release the controls come back before the trash check, so a
                            // sticker that is not deleted shows them again.
                            selectedSticker.setControl(true, true, true);

                            Rect deleteButtonRect = new Rect();
                            deleteButton.getGlobalVisibleRect(deleteButtonRect);

                            // 스티커 중심이 지우기 버튼 위쪽 경계보다 아래인지 체크
                            int[] pos = new int[2];
                            canvas.getLocationInWindow(pos);
                            PointF touchPoint = new PointF(selectedSticker.getViewCenter().x + pos[0], selectedSticker.getViewCenter().y + pos[1]);

                            // Same center test as during the move; a hit starts the fly-to-trash
                            // removal, and the selection is cleared at once so the forwarding
                            // below skips this event.
                            if (deleteButtonRect.top < touchPoint.y) {
                                // 스티커 애니메이션 삭제
                                removeStickerAnimated(selectedSticker, null, null);

                                selectedSticker = null;

                                deleteButton.setSelected(false);
                            }
                        }

                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    {
                        // 그리드 및 사라지는 영역 가리기
                        canvas.setClipBounds(displayRect);
                        canvas.setIsGridOn(false);

                        // A cancelled gesture brings the controls back only if they were shown.
                        if (selectedSticker != null && selectedSticker.getControl()) {
                            selectedSticker.setControl(true, true, true);
                        }

                        break;
                    }
                }

                // The clip is lifted for every event except up, so a sticker can be seen outside
                // the photo while dragged; on up the clip was just restored.
                if (selectedSticker != null) {

                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        canvas.setClipBounds(null);
                    }

                    // The sticker first handles the raw touch (move, scale, rotate) and then its
                    // gesture detector checks for taps, double taps and long presses.
                    selectedSticker.onTouchEvent(event);

                    // 스티커 인터렉션
                    selectedSticker.getGestureDetector().onTouchEvent(event);
                }
            }

            return true;
        }
    };

    private View.OnTouchListener topRightButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The compare button is ignored while hidden or while dimmed below full alpha.
            if (!view.isShown() || view.getAlpha() < 1F) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Holding the button hides the sticker layer and shows the original image;
                    // releasing or cancelling restores both.
                    view.setSelected(true);
                    canvasLayout.setVisibility(View.INVISIBLE);

                    onBeforeShowBitmap();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    view.setSelected(false);
                    canvasLayout.setVisibility(View.VISIBLE);

                    onBeforeHideBitmap();
                    break;
                }
            }

            return true;
        }
    };

    /**
     * Scans from the last (topmost) sticker down, so overlapping stickers resolve to the one drawn
     * on top; if none is hit the selection becomes null.
     */
    private void checkTouchTransformView(float rawX, float rawY) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            TransformLegacyView v = stickers.get(i);
            boolean checkTouch = v.checkTouchObject(rawX, rawY);

            if (checkTouch) {
                selectedSticker = v;
                return;
            }
        }

        selectedSticker = null;
    }

    /**
     * Sends a sticker to the back: the other stickers are passed to the zoom animation, then the
     * view is re-inserted just above the canvas's own base view and moved to the front of the
     * list.
     */
    @Override
    public void onTransformViewLongPress(final TransformLegacyView transformView) {
        ArrayList<View> list = new ArrayList<View>();

        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof TransformLegacyView && canvas.getChildAt(i) != transformView) {
                list.add(canvas.getChildAt(i));
            }
        }

        transformView.animateWithType(TransformLegacyView.TransformLegacyViewAnimationType.ZOOM_IN_OUT_WITHOUT_VIEWS,
                list,
                new Runnable() {
                    @Override
                    public void run() {
                        // The position is the base-view index plus one, which puts the sticker
                        // below every other sticker.
                        int index = canvas.getAboveCanvasViewIndex();
                        canvas.removeView(transformView);
                        canvas.addView(transformView, index+1);

                        // Moving it to index 0 keeps the list's paint order, and therefore hit
                        // testing and rendering, in line with the new z-order.
                        stickers.remove(transformView);
                        stickers.add(0, transformView);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        transformView.launchHideTimer();
                    }
                });
    }

    /**
     * Brings a tapped sticker to the front after a zoom pulse; the clip is lifted during the pulse
     * and restored at its end.
     */
    @Override
    public void onTransformViewSingleTapConfirmed(final TransformLegacyView transformView) {

        canvas.setClipBounds(null);

        transformView.animateWithType(
                TransformLegacyView.TransformLegacyViewAnimationType.ZOOM_IN_OUT,
                null,
                null,
                new Runnable() {
                    @Override
                    public void run() {

                        // The hide timer starts 0.05 s after the pulse ends.
                        AppThread.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                transformView.launchHideTimer();
                            }
                        }, 0.05F);

                        canvas.setClipBounds(displayRect);

                        transformView.bringToFront();
                        transformView.refreshViewTransform();

                        // The sticker moves to the end of the list so it matches bringToFront and
                        // is drawn last in the final render.
                        stickers.remove(transformView);
                        stickers.add(transformView);
                    }
                }
        );
    }

    /**
     * Opens the color panel 0.48 s after a double tap; input stays blocked from the tap until the
     * panel finishes animating in.
     */
    @Override
    public void onTransformViewDoubleTap(TransformLegacyView transformView) {

        GlobalInteraction.beginIgnoringAllEvents();

        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                showColorViewAnimated(new Runnable() {
                    @Override
                    public void run() {
                        GlobalInteraction.endIgnoringAllEvents();
                    }
                });
            }
        }, 0.48F);
    }

    /**
     * Control buttons act only while the color panel is closed, and they are told apart by the
     * position tag set when they were added.
     */
    @Override
    public void onControlButtonSingleTap(final TransformLegacyControlButton controlButton) {
        if (!colorControl.isShown()) {

            // 컨트롤 버튼 위치
            if (controlButton.getTag() == TransformLegacyControlButton.TransformLegacyControlButtonPosition.TOP_LEFT) {

                if (selectedSticker != null) {
                    // 컬러 피커 컨트롤러 보여주기
                    try {
                        GlobalInteraction.beginIgnoringAllEvents();

                        showColorViewAnimated(new Runnable() {
                            @Override
                            public void run() {
                                GlobalInteraction.endIgnoringAllEvents();
                            }
                        });
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        GlobalInteraction.endIgnoringAllEvents();
                    }
                }
            }
            else if (controlButton.getTag() == TransformLegacyControlButton.TransformLegacyControlButtonPosition.BOTTOM_LEFT) {

                if (selectedSticker != null) {

                    selectedSticker.setControl(true, true, true);

                    // 좌우 뒤집기 하기
                    try {
                        GlobalInteraction.beginIgnoringAllEvents();

                        // The flip is animated by negating the item view's X scale over 0.2 s; the
                        // flip flag, which the final render reads as a -1 X scale, is toggled only
                        // when the animation ends.
                        Animator animator = GlobalAnimator.animateView(selectedSticker.getStickerItemView(), 0.2F, new GlobalAnimator.AnimatorCallback() {
                            @Override
                            public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesList) {
                                valuesList.add(GlobalAnimator.getScaleXHolder(selectedSticker.getStickerItemView().getScaleX() * -1F));
                            }
                        });

                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                selectedSticker.setFlip(!selectedSticker.getFlip());
                                GlobalInteraction.endIgnoringAllEvents();
                            }
                        });

                        animator.start();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        GlobalInteraction.endIgnoringAllEvents();
                    }
                }
            }
        }
    }

    /**
     * Same close path as Back: input is blocked, the sticker returns to its place, and the
     * double-tap flag and clip are reset.
     */
    @Override
    public void onStickerColorControlClosed(StickerColorControl colorControl) {

        GlobalInteraction.beginIgnoringAllEvents();

        hideColorViewAnimated(new Runnable() {
            @Override
            public void run() {
                selectedSticker.setDoubleTapFlag(false);
                canvas.setClipBounds(displayRect);

                GlobalInteraction.endIgnoringAllEvents();
            }
        });

    }

    /**
     * Color changes apply to the selected sticker's item view right away.
     */
    @Override
    public void onSimpleColorPickerChanged(StickerColorControl colorControl, int color) {
        DecoStickerItemView itemView = selectedSticker.getStickerItemView();
        itemView.setColor(color);
    }

    @Override
    public void onStartTrackingTouch(StickerColorControl colorControl, SeekBar seekBar) {

    }

    /**
     * Applies the slider that moved to the selected sticker: opacity and shadow map 0..1 onto
     * 0..255, hue is sent through the action queue, and a notice shows the slider's title and
     * value.
     */
    @Override
    public void onProgressChanged(final StickerColorControl colorControl, final SeekBar seekBar, final float seekBarTouchValue, int currentProgress, boolean done) {

        final DecoStickerItemView itemView = selectedSticker.getStickerItemView();

        if (seekBar == colorControl.getOpacitySeekBar()) {
            itemView.setAlpha(seekBarTouchValue * 255);
        }
        else if (seekBar == colorControl.getShadowSeekBar()) {
            itemView.setShadowAlpha(seekBarTouchValue * 255);
        }
        else if (seekBar == colorControl.getHueSeekBar()) {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    AppThread.runSyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // The hue value is scaled by 1/1.8 and anything above 1 wraps by
                            // subtracting 2: a touch value of 1.8 gives 1, and 2.7 gives 1.5,
                            // which wraps to -0.5.
                            float value = seekBarTouchValue / 1.8F;

                            if (value > 1) {
                                value = -2 + value;
                            }

                            itemView.setHue(value, seekBarTouchValue);
                        }
                    });
                }
            };

            // The hue task is queued only when at most one task is waiting or running, so fast
            // drags drop steps instead of piling up work; with no queue the hue is not changed.
            if (actionQueue != null && (int) (actionQueue.getTaskCount() - actionQueue.getCompletedTaskCount()) <= 1) {
                actionQueue.execute(runnable);
            }
        }

        // Positive values get a "+" sign, so progress 40 shows as "title +40"; zero shows without
        // a sign and negative values carry their own minus.
        String progressString = String.format("%1$s " + (currentProgress > 0 ? "+" : "") + "%2$s", colorControl.getSeekBarTitle(seekBar), String.valueOf(currentProgress));
        showNotice(progressString);
    }

    @Override
    public void onStopTrackingTouch(StickerColorControl colorControl, SeekBar seekBar, boolean singleEnded) {
        Notice.hideAllNotice();
    }

    /**
     * Resets one slider and the matching sticker value: opacity to 1 (alpha 255), shadow to 0, hue
     * to 0 through the action queue; then a "reset" notice is shown.
     */
    @Override
    public void onSeekBarReset(StickerColorControl colorControl, final SeekBar seekBar) {
        final DecoStickerItemView itemView = selectedSticker.getStickerItemView();

        if (seekBar == colorControl.getOpacitySeekBar()) {
            seekBar.setValue(1F);
            itemView.setAlpha(255F, false);
        }
        else if (seekBar == colorControl.getShadowSeekBar()) {
            seekBar.setValue(0F);
            itemView.setShadowAlpha(0F);
        }
        else if (seekBar == colorControl.getHueSeekBar()) {
            seekBar.setValue(0F);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    AppThread.runSyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            itemView.setHue(0, 0);
                        }
                    });
                }
            };

            actionQueue.execute(runnable);
        }

        showNotice(GlobalResource.getString("reset").toUpperCase(), getNoticeMargin(), getNoticeInsets(), true, true);
    }

    @Override
    public void onStickerCategoryCloseButtonClicked() {
        stickerCategoryLayout.toggleLayoutState(false, false);
    }

    @Override
    public void onStickerCategoryInAppBannerClicked(StickerCategoryLayout stickerCategoryLayout) {

        presentInAppSubscriptionLayout();
    }

    /**
     * Adds the chosen catalog sticker; in categories 4 and up, for users without premium, it is
     * marked premium and the upsell banner is shown the first time or pulsed after that.
     */
    @Override
    public void onStickerCategoryItemClicked(int category, int sticker) {

        TransformLegacyView sticky = getSticker(category, sticker);
        addStickerWithAnimate(sticky);

        if (!GlobalPayment.ownedPremium() && category >= 4) {
            sticky.isPremium = true;

            if (shownInAppBanner) {
                subscriptionBannerLayout.animatePopWithCompletion(null);
            }
            else {
                shownInAppBanner = true;

                subscriptionBannerLayout.showAnimation();
            }
        }
    }

    /**
     * Writes a PNG thumbnail cache for every catalog sticker under the temp folder, one file per
     * cache key; items that already have a decodable cache file, or whose thumbnail cannot be
     * loaded, are skipped.
     */
    private void setCategoryBitmaps() {

        String stickerCacheDirPath = GlobalControl.getTempPath() + "/sticker_cache";

        // 디렉토리 생성
        File stickerCacheDir = new File(stickerCacheDirPath);
        if (!stickerCacheDir.exists()) {
            // mkdir creates only the last folder, so the temp path itself must already exist.
            stickerCacheDir.mkdir();
        }

        // 카테고리 개수만큼 반복
        for (int i = 0; i < StickerObject.stickerCategoryList.size(); i++) {
            ArrayList<StickerItem> pack = StickerObject.stickerCategoryList.get(i).getItemList();

            // 스티커 개수 만큼 반복
            for (int j = 0; j < pack.size(); j++) {
                StickerItem item = pack.get(j);
                String cachedFileName = StickerObject.getCacheKey(i, j);

                // 캐시 파일 경로
                String cachedFilePath = stickerCacheDirPath + "/" + cachedFileName + ".png";
                Bitmap previewBitmap = BitmapFactory.decodeFile(cachedFilePath);

                // 캐싱
                if (previewBitmap == null) {
                    String previewFileName = item.getThumbFileName();
                    SVGUtil.DecoItemType itemType = item.getItemType();

                    try {
                        // 아이템 읽어오기
                        if (itemType != SVGUtil.DecoItemType.BMP) {
                            previewBitmap = GlobalResource.getBitmapFromDrawable(previewFileName);
                        }
                        else {
                            previewBitmap = AssetUtil.getBitmap(StickerObject.getStickerCategoryFolder(item.getCategory()) + previewFileName + ".png");
                        }
                    }
                    catch (Exception e) {

                    }

                    // 비트맵이 이상할 경우, 다음 뷰로 바로 스킵함
                    if (previewBitmap == null) {
                        continue;
                    }

                    // 캐시가 생성되어 있는지 체크
                    File cachedImageFile = new File(cachedFilePath);

                    // 이미 캐시가 생성되어 있으면 이 로직을 패스
                    if (!cachedImageFile.exists()) {
                        FileOutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(cachedImageFile);

                            // PNG is lossless, so the quality value 85 has no effect.
                            previewBitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                            fOut.close();
                        }
                        catch (Exception e) {
                            if (fOut != null) {
                                try {
                                    fOut.close();
                                } catch (Exception e1) {
                                }
                            }

                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * The animated path recycles the old capture, takes a new blurred screenshot as the picker's
     * background, and brings the picker to the front; the non-animated path always hides the
     * picker, whatever isShow is.
     */
    private void showHideCategoryLayout(boolean isShow, boolean isAnimated) {

        if (isAnimated) {
            if (capture != null) {
                capture.recycle();
                capture = null;
            }

            // The screenshot is scaled so the stage's longer side is about 400 px: a 1080 by 1920
            // stage gives a scale of about 0.208, or roughly 225 by 400.
            float scale = 400F / Math.max(stageLayout.getWidth(), stageLayout.getHeight());
            capture = BitmapJavaEngine.getBlurredScreenShot(frameView.getRootView(), scale, 13, 13, 13, 0.5F);

            stickerCategoryLayout.bringToFront();
            stickerCategoryLayout.setBackgroundBitmap(capture);
            stickerCategoryLayout.toggleLayoutState(isShow, true);
        }
        else {
            stickerCategoryLayout.toggleLayoutState(false, false);
        }
    }

    /**
     * Asks before clearing every sticker; the dialog cannot be dismissed by tapping outside, and
     * only OK runs the removal, which blocks input until the function bar is dimmed again.
     */
    private void resetButton() {
        Runnable confirmRunnable = new Runnable() {
            @Override
            public void run() {
                Rect functionBarRect = new Rect();
                deleteButton.getGlobalVisibleRect(functionBarRect);

                GlobalInteraction.beginIgnoringAllEvents();

                removeStickersAnimatedWithCompletion(new Runnable() {
                    @Override
                    public void run() {
                        toggleSubMenuEnable(false);

                        GlobalInteraction.endIgnoringAllEvents();
                    }
                });
            }
        };

        AlertDialog.Builder builder = GlobalControl.createDialog(GlobalResource.getString("clear_title"), GlobalResource.getString("clear_all_message"), false,
                GlobalResource.getString("ok"), GlobalResource.getString("cancel"), confirmRunnable, null);
        builder.setCancelable(false);
        GlobalControl.showCapitalizedDialog(builder);
    }

    /**
     * Lifts the selected sticker into frameView, flies it to the content center at 1.5x scale with
     * no rotation, and fades in the panel behind it. selectedSticker must be non-null; its
     * transform is cached first so hideColorViewAnimated can return it exactly.
     */
    private void showColorViewAnimated(final Runnable completion) {

        selectedSticker.setDoubleTapFlag(true);

        // 색 선택 뷰를 캔버스 최상단으로
        colorControl.bringToFront();
        colorControl.setOpacitySeekBarValue(selectedSticker.getStickerItemView().getAlpha());
        colorControl.setShadowSeekBarValue(selectedSticker.getStickerItemView().getShadowAlpha());
        colorControl.setHueSeekBarValue(selectedSticker.getStickerItemView().getHueProgressValue());

        // Bitmap stickers can only be hue-shifted, so they get the hue slider; vector stickers get
        // the color picker.
        if (selectedSticker.getStickerItemView().getItemType() == SVGUtil.DecoItemType.BMP) {
            colorControl.setMode(StickerColorControl.StickerColorViewMode.StickerColorViewModeHueSlider);
        }
        else {
            colorControl.setMode(StickerColorControl.StickerColorViewMode.StickerColorViewModeColorPicker);
        }

        // 스티커 파라미터를 저장!
        selectedSticker.cacheViewValues();

        // 애니메이션 시작/도착 위치
        final PointF destPoint = convertPoint(selectedSticker.getViewCenter(), canvas, frameView);
        final PointF centerPoint = getCanvasCenter();
        final float originalScale = selectedSticker.getViewScale();

        // 배경 캡처 전에 스티커 숨기기
        selectedSticker.setVisibility(View.INVISIBLE);

        final float COLOR_SUBVIEW_BACKGROUND_BITMAP_SIZE = 400F;
        float scale = COLOR_SUBVIEW_BACKGROUND_BITMAP_SIZE / Math.max(stageLayout.getWidth(), stageLayout.getHeight());
        Bitmap backgroundBitmap = BitmapJavaEngine.getBlurredScreenShot(frameView.getRootView(), scale, 13, 13, 13, 0.5F);

        Rect menuBarRect = new Rect(0, 0, colorControl.getBottomLayout().getWidth(), colorControl.getBottomLayout().getHeight());
        Bitmap menuBarBitmap = ImageManager.getManager().getGlassMenuBitmap(new AGSize(menuBarRect.width(), menuBarRect.height()), menuBarRect, UIColor.UIPointColorType.GLASS_ACTION.asColor(), true);

        colorControl.setBackgroundBitmap(backgroundBitmap);
        colorControl.setBottomLayoutBackgroundBitmap(menuBarBitmap);
        // The panel becomes visible with a fully transparent background, which the animation below
        // fades in.
        colorControl.getControlBackgroundImageView().setAlpha(0);
        colorControl.setVisibility(View.VISIBLE);

        selectedSticker.setScaleX(originalScale);
        selectedSticker.setScaleY(originalScale);
        // Translation positions the view's top-left corner, so half the box is subtracted from the
        // center: a center of (500, 800) with a 200 by 100 box gives (400, 750). With scale set to
        // the current value, the sticker looks unmoved when it is reparented.
        selectedSticker.setTranslationX(destPoint.x - selectedSticker.getViewRect().width() / 2);
        selectedSticker.setTranslationY(destPoint.y - selectedSticker.getViewRect().height() / 2);

        canvas.removeView(selectedSticker);
        frameView.addView(selectedSticker);

        // 스티커 선택시 애니메이션 액션 실행!
        selectedSticker.setVisibility(View.VISIBLE);
        selectedSticker.setControl(false);

        Animator firstSubAnimator = GlobalAnimator.animateView(selectedSticker, 0.4F, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesList) {
                valuesList.add(GlobalAnimator.getTranslationXHolder(centerPoint.x - selectedSticker.getViewRect().width() / 2F));
                valuesList.add(GlobalAnimator.getTranslationYHolder(centerPoint.y - selectedSticker.getViewRect().height() / 2F));

                valuesList.add(GlobalAnimator.getScaleXHolder(1.5F));
                valuesList.add(GlobalAnimator.getScaleYHolder(1.5F));

                // The rotation goes to 0 by the shorter direction, so 350 degrees turns 10 degrees
                // forward rather than 350 back.
                valuesList.add(GlobalAnimator.getRotationHolderShortWay(selectedSticker.getViewAngle(), 0F));
            }
        });

        Animator secondSubAnimator = GlobalAnimator.animateView(colorControl.getControlBackgroundImageView(), 0.4F, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesList) {
                valuesList.add(GlobalAnimator.getAlphaHolder(1));
            }
        });

        Animator thirdSubAnimator = GlobalAnimator.animateView(colorControl.getBottomLayout(), 0.4F, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesList) {
                // The bottom bar slides up from one bar-height below its resting place.
                valuesList.add(GlobalAnimator.getTranslationYHolder(colorControl.getBottomLayout().getHeight(), 0));
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(firstSubAnimator, secondSubAnimator, thirdSubAnimator);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) {
                    completion.run();
                }

                // 최종 값 반영
                selectedSticker.setViewCenter(centerPoint);
                selectedSticker.setViewScale(1.5F);
                selectedSticker.setViewAngle(0F);
                selectedSticker.refreshViewTransform();
            }
        });

        set.start();
    }

    /**
     * Reverses showColorViewAnimated: flies the sticker back to its cached center, scale and
     * angle, fades the panel out, then reattaches the sticker to the canvas at its old z-position
     * and re-enables its touches.
     */
    private void hideColorViewAnimated(final Runnable completion) {
        final PointF reviveCenter = convertPoint(selectedSticker.getCacheCenter(), canvas, frameView);

        Animator subAnimator = GlobalAnimator.animateView(selectedSticker, 0.4F, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesList) {
                valuesList.add(GlobalAnimator.getTranslationXHolder(reviveCenter.x - selectedSticker.getViewRect().width() / 2));
                valuesList.add(GlobalAnimator.getTranslationYHolder(reviveCenter.y - selectedSticker.getViewRect().height() / 2));

                valuesList.add(GlobalAnimator.getScaleXHolder(selectedSticker.getCacheViewScale()));
                valuesList.add(GlobalAnimator.getScaleYHolder(selectedSticker.getCacheViewScale()));

                valuesList.add(GlobalAnimator.getRotationHolderShortWay(selectedSticker.getRotation(), selectedSticker.getCacheViewAngle()));
            }
        });

        Animator subAnimator2 = GlobalAnimator.animateView(colorControl.getControlBackgroundImageView(), 0.4F, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesList) {
                valuesList.add(GlobalAnimator.getAlphaHolder(0));
            }
        });

        Animator thirdSubAnimator = GlobalAnimator.animateView(colorControl.getBottomLayout(), 0.4F, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesList) {
                valuesList.add(GlobalAnimator.getTranslationYHolder(colorControl.getBottomLayout().getHeight()));
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(subAnimator, subAnimator2, thirdSubAnimator);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                colorControl.setVisibility(View.INVISIBLE);

                // 캔버스로 다시 붙이기
                frameView.removeView(selectedSticker);

                // 원래 순서 위치로 다시 붙이기
                int index = stickers.indexOf(selectedSticker);
                // The canvas position is the list index plus one, so a sticker at list index 2
                // goes back to canvas position 3; the last sticker is simply appended on top.
                if (index < stickers.size() - 1) {
                    canvas.addView(selectedSticker, index + 1);
                }
                else {
                    canvas.addView(selectedSticker);
                }

                // 데이터 로딩
                selectedSticker.setViewCenter(selectedSticker.getCacheCenter());
                selectedSticker.setViewAngle(selectedSticker.getCacheViewAngle());
                selectedSticker.setViewScale(selectedSticker.getCacheViewScale());

                selectedSticker.refreshViewTransform();
                selectedSticker.setTouchEventEnabled(true);

                if (completion != null) {
                    completion.run();
                }
            }
        });

        set.start();
    }

    /**
     * Closes the picker, keeps the new sticker invisible for 0.1 s, then plays a zoom pulse at 0.3
     * s; input is blocked until the pulse ends, and the tutorial is offered when exactly two
     * stickers exist.
     */
    private void addStickerWithAnimate(final TransformLegacyView transformView) {

        showHideCategoryLayout(false, false);

        // 뷰 숨기기
        transformView.setVisibility(View.INVISIBLE);

        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {

                // 뷰 보여주기
                transformView.setVisibility(View.VISIBLE);
                transformView.refreshViewTransform();
            }
        }, 0.1F);

        GlobalInteraction.beginIgnoringAllEvents();

        // 약간의 텀을 주고 애니메이션 실행
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                transformView.animateWithType(TransformLegacyView.TransformLegacyViewAnimationType.ZOOM_IN_OUT, new Runnable() {
                    @Override
                    public void run() {
                        if (stickers.size() == 2) {
                            showTutorial(null);
                        }

                        GlobalInteraction.endIgnoringAllEvents();
                    }
                });
            }
        }, 0.3F);
    }

    private void removeBlurBitmap() {
        if (this.capture != null) {
            this.capture.recycle();
            this.capture = null;
        }
    }

    /**
     * Flies every sticker to the delete button's center, shrinking it to 1% over 0.25 s all at
     * once, then detaches and dismisses each one, clears the list and the selection, and dims the
     * function bar.
     */
    private void removeStickersAnimatedWithCompletion(final Runnable completion) {

        // 모든 이벤트를 막고
        GlobalInteraction.beginIgnoringAllEvents();

        ArrayList<Animator> animators = new ArrayList<Animator>();

        for (final TransformLegacyView transformView : stickers) {

            // 스티커 애니메이션 삭제 관련
            final PointF destPoint = convertPoint(transformView.getViewCenter(), canvas, frameView);
            // Center of the delete button in frameView coordinates; the halves use integer
            // division, so a 45 px button gives 22.
            final PointF deletePoint = convertPoint(new PointF(deleteButton.getWidth() / 2, deleteButton.getHeight() / 2), deleteButton, frameView);
            final float originalScale = transformView.getViewScale();

            // 캔버스 관련 제거하고 임시 뷰로 이동시킴
            canvas.removeView(transformView);
            transformView.setScaleX(originalScale);
            transformView.setScaleY(originalScale);
            transformView.setTranslationX(destPoint.x - transformView.getViewRect().width() / 2);
            transformView.setTranslationY(destPoint.y - transformView.getViewRect().height() / 2);

            frameView.addView(transformView);

            Animator animatior = GlobalAnimator.animateView(transformView, 0.25F, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesList) {

                    // 휴지통으로 가는 애니메이션이므로, Destination으로 이전.
                    valuesList.add(GlobalAnimator.getTranslationXHolder(deletePoint.x - transformView.getViewRect().width() / 2));
                    valuesList.add(GlobalAnimator.getTranslationYHolder(deletePoint.y - transformView.getViewRect().height() / 2));

                    // 실질적인 작아짐을 구현
                    valuesList.add(GlobalAnimator.getScaleXHolder(0.01F));
                    valuesList.add(GlobalAnimator.getScaleYHolder(0.01F));
                }
            });

            animators.add(animatior);
        }

        // 모든 애니메이션 적용
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 스티커 제거
                for (TransformLegacyView transformView : stickers) {
                    // 컨트롤러 버튼 제거
                    for (TransformLegacyControlButton button : (ArrayList<TransformLegacyControlButton>) transformView.getControlButtons()) {
                        // Control buttons are removed from the canvas separately from their
                        // sticker.
                        canvas.removeView(button);
                    }

                    frameView.removeView(transformView);
                    transformView.dismiss();
                }

                // 스티커 리셋
                stickers.removeAll(stickers);
                selectedSticker = null;

                // 버튼 재비활성화!
                refreshFunctionBar();

                // Completion Block 실행!
                if (completion != null) {
                    completion.run();
                }

                // 모든 이벤트를 풀고
                GlobalInteraction.endIgnoringAllEvents();
            }
        });

        set.start();

        // With no stickers left, a shown banner is hidden right away, without waiting for the
        // animation.
        if (shownInAppBanner) {
            shownInAppBanner = false;
            subscriptionBannerLayout.hideAnimation();
        }
    }

    /**
     * Flies one sticker to the trash and removes it; the selection then passes to the new topmost
     * sticker, with its controls shown. A null sticker returns at once without running either
     * callback.
     */
    private void removeStickerAnimated(final TransformLegacyView transformView, Runnable started, final Runnable completion) {
        if (transformView == null) {
            return;
        }

        // Started Block 실행!
        if (started != null) {
            started.run();
        }

        // 스티커 애니메이션 삭제 관련
        final PointF destPoint = convertPoint(transformView.getViewCenter(), canvas, frameView);
        final PointF deletePoint = convertPoint(new PointF(deleteButton.getWidth() / 2, deleteButton.getHeight() / 2), deleteButton, frameView);

        // 캔버스 관련 제거하고 임시 뷰로 이동시킴
        canvas.removeView(transformView);
        transformView.setScaleX(transformView.getViewScale());
        transformView.setScaleY(transformView.getViewScale());
        transformView.setTranslationX(destPoint.x - transformView.getViewRect().width() / 2);
        transformView.setTranslationY(destPoint.y - transformView.getViewRect().height() / 2);
        // Controls are hidden before the flight so they do not trail the shrinking sticker.
        transformView.setControl(false);
        transformView.refreshControlButtons();

        frameView.addView(transformView);

        Animator animator = GlobalAnimator.animateView(transformView, 0.25F, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesList) {

                // 휴지통으로 가는 애니메이션이므로, Destination으로 이전.
                valuesList.add(GlobalAnimator.getTranslationXHolder(deletePoint.x - transformView.getViewRect().width() / 2));
                valuesList.add(GlobalAnimator.getTranslationYHolder(deletePoint.y - transformView.getViewRect().height() / 2));

                // 실질적인 작아짐을 구현
                valuesList.add(GlobalAnimator.getScaleXHolder(0.01F));
                valuesList.add(GlobalAnimator.getScaleYHolder(0.01F));
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // 컨트롤러 버튼 제거
                for (int i = 0; i < transformView.getControlButtons().size(); i++) {
                    canvas.removeView((View) transformView.getControlButtons().get(i));
                }

                frameView.removeView(transformView);
                stickers.remove(transformView);
                transformView.dismiss();

                if (stickers.size() > 0) {
                    selectedSticker = stickers.get(stickers.size() - 1);
                    selectedSticker.setControl(true, false, true);
                }
                else {
                    selectedSticker = null;
                }

                // For non-premium users a shown banner stays, with a pulse, while premium stickers
                // remain, and is hidden once none are left.
                if (!GlobalPayment.ownedPremium()) {
                    if (shownInAppBanner) {
                        if (hasPremiumStickers()) {
                            subscriptionBannerLayout.animatePopWithCompletion(null);
                        }
                        else {
                            shownInAppBanner = false;
                            subscriptionBannerLayout.hideAnimation();
                        }
                    }
                }

                refreshFunctionBar();

                // Completion Block 실행!
                if (completion != null) {
                    completion.run();
                }
            }
        });

        // Ease-out cubic makes the sticker slow down as it reaches the trash.
        animator.setInterpolator(GlobalAnimator.Interpolator.get(GlobalAnimator.Interpolator.EaseType.EaseOut, GlobalAnimator.Interpolator.CurveType.Cubic));
        animator.start();
    }

    /**
     * Rotates the selected sticker back to 0 degrees and resets its stored angle; input is blocked
     * until the animation ends.
     */
    private void straightenSticker() {

        if (selectedSticker == null) {
            return;
        }

        GlobalInteraction.beginIgnoringAllEvents();

        // 회전 각도 처리
        if (selectedSticker.getViewAngle() == 0) {

            // 보정이 되었다고 인식시킴
            Animator animator = GlobalAnimator.animateViews(0.1F, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                    viewValuesHolders.add(GlobalAnimator.getVVH(selectedSticker, GlobalAnimator.getPropertyHolder(GlobalAnimator.Property.ROTATION, 3F)));
                }
            });

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Animator anotherAnimator = GlobalAnimator.animateViews(0.2F, new GlobalAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                            viewValuesHolders.add(GlobalAnimator.getVVH(selectedSticker, GlobalAnimator.getPropertyHolder(GlobalAnimator.Property.ROTATION, -3F)));
                        }
                    });

                    anotherAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Animator finalAnimator = GlobalAnimator.animateViews(0.1F, new GlobalAnimator.AnimatorsCallback() {
                                @Override
                                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                                    viewValuesHolders.add(GlobalAnimator.getVVH(selectedSticker, GlobalAnimator.getPropertyHolder(GlobalAnimator.Property.ROTATION, 0F)));
                                }
                            });

                            finalAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    GlobalInteraction.endIgnoringAllEvents();
                                    selectedSticker.resetAngle();
                                }
                            });
                            finalAnimator.start();
                        }
                    });
                    anotherAnimator.start();
                }
            });
            animator.start();
        }
        else {
            Animator animator = GlobalAnimator.animateView(selectedSticker, 0.3F, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> valuesList) {
                    // Otherwise it turns by the shorter direction to 0 over 0.3 s.
                    valuesList.add(GlobalAnimator.getRotationHolderShortWay(selectedSticker.getViewAngle(), 0F));
                }
            });

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    GlobalInteraction.endIgnoringAllEvents();
                    selectedSticker.resetAngle();
                }
            });

            animator.start();
        }
    }

    /**
     * Duplicates the selected sticker on top, nudges it a random distance from the original,
     * clamps it to the content area, and plays a move-plus-bounce; the copy becomes the selection.
     */
    private void copySticker() {

        if (selectedSticker != null) {

            GlobalInteraction.beginIgnoringAllEvents();

            // 붙여 넣으려는 오브젝트 뷰
            final TransformLegacyView transformView = new TransformLegacyView(context, selectedSticker);
            transformView.setLayoutParams(new ViewGroup.LayoutParams(selectedSticker.getViewRect().width(), selectedSticker.getViewRect().height()));
            transformView.setTransformViewTouchDelegate(this);
            transformView.setStickerIndex(selectedSticker.getCategoryIndex(), selectedSticker.getStickerIndex());

            // 컨트롤 뷰 붙이기 Left Top
            transformView.addControlViewAtPosition(TransformLegacyControlButton.TransformLegacyControlButtonPosition.TOP_LEFT, "preview_color");

            // 컨트롤 뷰 붙이기 Left Bottom
            transformView.addControlViewAtPosition(TransformLegacyControlButton.TransformLegacyControlButtonPosition.BOTTOM_LEFT, "preview_flip");

            // 딜리게이트 설정
            ArrayList<TransformLegacyControlButton> controlButtons =  transformView.getControlButtons();
            for (TransformLegacyControlButton button : controlButtons) {
                button.setDelegate(this);
            }

            // The copy goes at the end of both the list and the canvas, so it is drawn above the
            // original.
            stickers.add(transformView);

            // 캔버스에 붙이기
            canvas.addView(transformView);
            transformView.refreshViewTransform();
            selectedSticker.setControl(false);
            selectedSticker = transformView;
            selectedSticker.setControl(false);

            refreshFunctionBar();

            // 위치 설정
            Random random = new Random();
            // The offset limit is 60 density-independent units, for example 180 px on a 3x screen.
            int limitValue = GlobalResource.getPxInt(60F);
            int value = random.nextInt();
            int value2 = random.nextInt();

            // Java's remainder keeps the sign of the left operand, so each offset lies strictly
            // between -limit and +limit.
            value = value % limitValue;
            value2 = value2 % limitValue;

            // Offsets smaller than a quarter of the limit are pushed out by a quarter so the copy
            // does not land on the original: with a limit of 180, 20 becomes 65 and -30 becomes
            // -75, while exactly 0 is left unchanged.
            if (Math.abs(value) < limitValue / 4) {
                if (value < 0) value -= limitValue / 4;
                if (value > 0) value += limitValue / 4;
            }
            if (Math.abs(value2) < limitValue / 4) {
                if (value2 < 0) value2 -= limitValue / 4;
                if (value2 > 0) value2 += limitValue / 4;
            }

            // value, value2가 시작 포지션으로 부터 얼마나 떨어져 있느냐를 계산
            float xPos = value + selectedSticker.getViewCenter().x;
            float yPos = value2 + selectedSticker.getViewCenter().y;

            // 최종 계산된 포지션이 캔버스 밖에 있으면, 캔버스 경계로
            RectF displayInnerRect = imageLayout.getContentParentRect();

            // The target center is clamped to the edges of the content rect, so a copy can sit on
            // the border but its center never leaves the photo.
            if (xPos <= displayInnerRect.left) {
                xPos = displayInnerRect.left;
            }
            if (yPos <= displayInnerRect.top) {
                yPos = displayInnerRect.top;
            }
            if (xPos >= displayInnerRect.right) {
                xPos = displayInnerRect.right;
            }
            if (yPos >= displayInnerRect.bottom) {
                yPos = displayInnerRect.bottom;
            }

            final float oldScaleValue = selectedSticker.getViewScale();
            final float toX = xPos;
            final float toY = yPos;

            // The move runs for 400 ms, while the scale goes up by 1.2x for 200 ms and then back
            // for 200 ms, chained through the listener below.
            Animator firstSubAnimatior = GlobalAnimator.getObjectAnimator(transformView, new PropertyValuesHolder[] {
                    GlobalAnimator.getTranslationXHolder(xPos - transformView.getViewRect().width() / 2),
                    GlobalAnimator.getTranslationYHolder(yPos - transformView.getViewRect().height() / 2)
            });
            firstSubAnimatior.setDuration(400L);

            firstSubAnimatior.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The final center is written into the model when the move ends, because the
                    // animation only changed the view's translation.
                    transformView.setViewCenter(new PointF(toX, toY));
                    transformView.refreshViewTransform();
                    transformView.launchHideTimer();

                    if (stickers.size() >= 2) {
                        showTutorial(null);
                    }

                    GlobalInteraction.endIgnoringAllEvents();
                }
            });

            Animator secondSubAnimatior = GlobalAnimator.getObjectAnimator(transformView, new PropertyValuesHolder[] {
                    GlobalAnimator.getScaleXHolder(oldScaleValue * 1.2F),
                    GlobalAnimator.getScaleYHolder(oldScaleValue * 1.2F)
            });
            secondSubAnimatior.setDuration(200L);

            final Animator thirdSubAnimatior = GlobalAnimator.getObjectAnimator(transformView, new PropertyValuesHolder[] {
                    GlobalAnimator.getScaleXHolder(oldScaleValue),
                    GlobalAnimator.getScaleYHolder(oldScaleValue)
            });
            thirdSubAnimatior.setDuration(200L);

            secondSubAnimatior.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    transformView.setControl(true);
                    thirdSubAnimatior.start();
                }
            });

            AnimatorSet set = new AnimatorSet();
            set.playTogether(firstSubAnimatior, secondSubAnimatior);
            set.start();

            if (shownInAppBanner) {
                subscriptionBannerLayout.animatePopWithCompletion(null);
            }
        }
    }

    @Override
    public HashMap<String, Object> getActionOptions() {
        // Uses the original target size, so a full-size render through createProcessedImage can
        // release the sticker bitmaps afterwards.
        return getActionOptionsWithSize(originalTargetSize);
    }

    /**
     * Builds the render options: a new list holding the same sticker views, so later list changes
     * do not alter the snapshot's members, plus a copy of the content rect and the target size,
     * which may be null.
     */
    public HashMap<String, Object> getActionOptionsWithSize(AGSize originalSize) {
        ArrayList<TransformLegacyView> copyList = new ArrayList<>();
        copyList.addAll(stickers);

        HashMap<String, Object> options = new HashMap<>();
        options.put("stickerTransformViewList", copyList);
        options.put("pictureRect", new RectF(imageLayout.getContentParentRect()));
        options.put("originalSize", originalSize);

        return options;
    }

    /**
     * Adds a sticker made from the image file at the Uri's path, using the same entrance animation
     * as catalog stickers.
     */
    public void addClippingSticker(Uri uri) {
        addStickerWithAnimate(getSticker(uri.getPath()));
    }

    /**
     * Moves a point between two views' coordinate spaces using their window positions: with the
     * source at (0, 200) and the target at (0, 100), the point (50, 50) becomes (50, 150).
     */
    public PointF convertPoint(PointF point, View sourceView, View targetView) {
        int sourcePoint[] = new int[2];
        int targetPoint[] = new int[2];

        sourceView.getLocationInWindow(sourcePoint);
        targetView.getLocationInWindow(targetPoint);

        return new PointF(sourcePoint[0] - targetPoint[0] + point.x, sourcePoint[1] - targetPoint[1] + point.y);
    }

    /**
     * True as soon as any placed sticker is marked premium; false for an empty list.
     */
    public boolean hasPremiumStickers() {

        for (TransformLegacyView sticker : stickers) {
            if (sticker.isPremium) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sets the clipping tool's shared settings before the gallery opens: accent color, labels,
     * image resource names, sizes, and host classes and colors.
     */
    private void setClippingOptions() {
        ClippingManager.setPointColor(UIColor.UIPointColorType.ORANGE.asColor());

        HashMap<String, String> strings = new HashMap<String, String>();
        strings.put("thickness", GlobalResource.getString("general_thickness"));
        strings.put("reset", GlobalResource.getString("reset"));
        // The preview length limit is passed as text because the strings map only holds strings.
        strings.put("preview_size", String.valueOf(SizeLengthManager.getPreviewMaxImageLength()));
        ClippingManager.setStrings(strings);

        HashMap<String, String> imageNames = new HashMap<String, String>();

        imageNames.put("apply", "sub_edit_ok_off");
        imageNames.put("cancel", "sub_edit_close_off");

        imageNames.put("userstamp", "clipping_shape_switch");
        imageNames.put("line", "clipping_line_switch");
        imageNames.put("pin", "clipping_pin");
        imageNames.put("pin_line", "clipping_pin_line");
        imageNames.put("scissor", "clipping_sc");
        imageNames.put("scissor_line", "clipping_sc_line");

        imageNames.put("shape_type_0", "clipping_0_switch");
        imageNames.put("shape_type_1", "clipping_1_switch");
        imageNames.put("shape_type_2", "clipping_2_switch");
        imageNames.put("shape_type_3", "clipping_3_switch");
        imageNames.put("shape_type_4", "clipping_4_switch");
        imageNames.put("shape_type_5", "clipping_5_switch");
        imageNames.put("shape_type_6", "clipping_6_switch");
        imageNames.put("shape_type_7", "clipping_7_switch");
        imageNames.put("shape_type_8", "clipping_8_switch");
        imageNames.put("shape_type_9", "clipping_9_switch");
        imageNames.put("shape_type_10", "clipping_10_switch");
        imageNames.put("shape_type_11", "clipping_11_switch");

        imageNames.put("solid", "clipping_stroke_switch");
        imageNames.put("dashed", "clipping_dot_switch");
        imageNames.put("sub_control", "preview_scale");

        imageNames.put("thickness_bar_but", "bar_but_size");

        imageNames.put("xscale_off", "crop_button_horizon");
        imageNames.put("yscale_off", "crop_button_vertical");

        ClippingManager.setImageNames(imageNames);

        RectF limitRect = imageLayout.getContentRect();

        HashMap<String, AGSize> sizes = new HashMap<String, AGSize>();
        sizes.put("shape_type", new AGSize(GlobalResource.getPxInt(45F), GlobalResource.getPxInt(45F)));
        sizes.put("tab_button", new AGSize(GlobalResource.getPxInt(55F), GlobalResource.getPxInt(40F)));
        sizes.put("bottom_bar_button", new AGSize(GlobalResource.getPxInt(40F), GlobalResource.getPxInt(40F)));

        // A width of 0 is given for the two bars, while their heights are 48 and 49
        // density-independent units.
        sizes.put("bottom_bar", new AGSize(GlobalResource.getPxInt(0F), GlobalResource.getPxInt(48F)));
        sizes.put("function_bar", new AGSize(GlobalResource.getPxInt(0F), GlobalResource.getPxInt(49F)));
        sizes.put("control_button", new AGSize(GlobalResource.getPxInt(35F), GlobalResource.getPxInt(28F)));

        // The display size is the current content rect truncated to whole pixels.
        sizes.put("image_display_size", new AGSize((int)limitRect.width(), (int)limitRect.height()));
        ClippingManager.setSizes(sizes);

        HashMap<String, Object> options = new HashMap<String, Object>();
        options.put("class_name", PhotoEditActivity.class);
        options.put("image_zoom_view_class_name", ImageZoomView.class);

        options.put("bottom_bar_bg", Color.parseColor("#070707"));
        options.put("background_bg", UIColor.UIPointColorType.ACTION_BACKGROUND.asColor());
        options.put("control_view_bg", UIColor.UIPointColorType.COLLAGE_ACTION_OVERLAY_BACKGROUND.asColor());
        options.put("crop_type_view_bg", UIColor.UIPointColorType.COLLAGE_ACTION_OVERLAY_BACKGROUND.asColor());

        ClippingManager.setOptions(options);
    }
}
