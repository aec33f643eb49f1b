/*
 * Runs the text-decoration step of the photo editor: it hosts a TextControlView over the edit
 * layout, wires four function-bar buttons and two top-bar buttons to it, and turns the placed text
 * items into a finished image. Showing the step opens the keyboard. Once decoControlLayout reports
 * the keyboard, the first text item is added and the bars are revealed. Touch, keyboard, delete
 * and subscription flows bracket their animations with GlobalInteraction begin/end ignoring calls,
 * which must stay paired. On OK, createProcessedImage draws every item's drawable onto a copy of
 * the before-image using a matrix built from each view's center, scale, flip and angle.
 */
package com.privodex.Moldiv.edit.action.design.text;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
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
import com.privodex.Moldiv.main.model.Notice;
import com.privodex.Moldiv.main.text.TextColorLayout;
import com.privodex.Moldiv.main.text.TextFontLayout;
import com.privodex.Moldiv.main.text.TextLabelLayout;
import com.privodex.Moldiv.main.text.TextStyleLayout;
import com.privodex.Moldiv.main.text.TextViewManager;
import com.privodex.R;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.action.ActionController;
import com.privodex.aimg.edit.view.EditLayout;
import com.privodex.aimg.engine.Image;
import com.privodex.app.AppThread;
import com.privodex.function.deco.DecoItem;
import com.privodex.function.deco.DecoResourceLoadManager;
import com.privodex.function.deco.ui.DecoView;
import com.privodex.function.text.TextCursorInfo;
import com.privodex.function.text.TextLineManager;
import com.privodex.function.text.ui.TextControlView;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.pelratec.GlobalInteraction;
import com.pelratec.GlobalStateList;
import com.pelratec.ui.transform.TransformLegacyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as delegate for the text control view's item, label, banner and subscription callbacks, so
 * most callbacks are forwarded to decoControlLayout or mapped to top-bar and function-bar changes.
 */
public class TextController extends ActionController
        implements DecoItem.DecoItemListener, TextControlView.LabelCallback, TextControlView.InAppBannerEventCallback,
        SubscriptionLayout.OnSubscriptionEventListener {

    private static final String TAG = "TextController";

    public static String getActionName() {
        return GlobalResource.getString("text");
    }

    /**
     * Function-bar buttons in slots 0 to 3, created in createTextSubMenuLayout; itemClickListener
     * tells them apart by reference.
     */
    private ImageView addTextButton;
    private ImageView straightenButton;
    private ImageView copyButton;
    private ImageView deleteButton;

    /**
     * Created in initializedActionController and set to null by releaseWithDecoControlLayout, so
     * methods reached after destroy would meet null here.
     */
    public TextControlView decoControlLayout;
    private boolean successDidShow = false;
    /**
     * Set to true the first time the keyboard listener's delayed block runs; addTextTabLayout uses
     * it to decide whether to add a text item.
     */
    private boolean successKeyboardHeight = false;

    /**
     * Non-null only while the subscription screen is attached; onDoBackPressed relies on that null
     * check.
     */
    private SubscriptionLayout subscriptionLayout;

    public boolean isFirstAddTextItem = true;		// 첫번째 텍스트 아이템 생성 시 최초 애니메이션 생성 여부

    // 삭제 클릭에 대한
    private long prevClickedTime = 0;
    /**
     * Used with prevClickedTime to detect rapid repeated delete clicks that escalate to the
     * clear-all dialog.
     */
    private int contClickCount = 0;

    /**
     * Passed to decoControlLayout.release on destroy; true after cancel, false after a confirmed
     * OK with items.
     */
    private boolean releaseWithRecycle = false;

    public TextController(Context context, ActionController.OnActionControllerListener listener,
                          ActionController.Adapter actionControllerAdapter) {
        super(context, listener, actionControllerAdapter);
    }

    /**
     * The control layout must exist before the sub menu and grid state are set up, because both
     * call into decoControlLayout.
     */
    @Override
    public void initializedActionController() {

        isFirstAddTextItem = true;

        createDecoControlLayout();
        createTextSubMenuLayout();

        // Applies the saved grid flag without animation, defaulting to on when no preference is
        // stored.
        setGridLineState();

        // 첫 레이아웃 제거
        bottomBar.setVisibility(View.INVISIBLE);
        // These bars stay hidden until didKeyboardShow reveals the bottom and function bars for
        // the first text item; this class never makes the other four visible again.
        functionBar.setVisibility(View.INVISIBLE);
        controlBar.setVisibility(View.INVISIBLE);
        subControlBar.setVisibility(View.INVISIBLE);
        overlayBar.setVisibility(View.INVISIBLE);
        subOverlayBar.setVisibility(View.INVISIBLE);

    }

    /* 생성 / 해제 */

    private void createDecoControlLayout() {

        // These static setters pick the view classes globally, so they must run before the
        // TextControlView below is constructed.
        TextControlView.setTextViewManagerClass(TextViewManager.class);

        com.privodex.function.text.TextViewManager.setFontViewClass(TextFontLayout.class);
        com.privodex.function.text.TextViewManager.setColorViewClass(TextColorLayout.class);
        com.privodex.function.text.TextViewManager.setStyleViewClass(TextStyleLayout.class);
        com.privodex.function.text.TextViewManager.setLabelViewClass(TextLabelLayout.class);

        decoControlLayout = new TextControlView(context);
        decoControlLayout.setOnDecoDelegate(this);
        decoControlLayout.setOnLabelEventCallback(this);
        decoControlLayout.setOnInAppBannerEventCallback(this);
        // Every touch on the control layout goes through controllerTouchListener first, which
        // decides between passing it on and handling drag-to-delete.
        decoControlLayout.setOnTouchListener(controllerTouchListener);

        editLayout.addView(decoControlLayout);
    }

    private void releaseWithDecoControlLayout() {

        // Clears the delegates before release so callbacks cannot reach this controller while the
        // view tears down.
        if (decoControlLayout != null) {
            decoControlLayout.setOnDecoDelegate(null);
            decoControlLayout.setOnLabelEventCallback(null);
            decoControlLayout.setOnTouchListener(null);
            decoControlLayout.release(releaseWithRecycle);

            // Detaches from whatever parent holds it, then drops the reference so a second call
            // does nothing.
            if (decoControlLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) decoControlLayout.getParent()).removeView(decoControlLayout);
            }

            decoControlLayout = null;
        }
    }

    @Override
    public void destroy() {
        // The control view is released before the superclass destroys the shared layouts.
        releaseWithDecoControlLayout();

        super.destroy();
    }

    /**
     * Static so it can run from an options map alone; informationOptions must hold the transform
     * view list, the picture rectangle in screen coordinates and, optionally, the original size.
     */
    public static Image createProcessedImage(
            Context context,
            Image beforeImage,
            HashMap<String, Object> actionOptions,
            HashMap<String, Object> informationOptions) {

        // Unchecked cast; the list is the copy put under this key by getActionOptionsWithSize.
        ArrayList<TransformLegacyView> transformViewList = (ArrayList<TransformLegacyView>) informationOptions.get("textTransformViewList");

        RectF pictureRect = (RectF) informationOptions.get("pictureRect");
        AGSize originalSize = (AGSize) informationOptions.get("originalSize");

        Bitmap temporalResultBitmap = beforeImage.getBitmap(true, true);
        Canvas canvas = new Canvas(temporalResultBitmap);


        // Each item is drawn in list order, so later items appear over earlier ones.
        for (int i = 0; i < transformViewList.size(); i++) {

            TransformLegacyView transformView = transformViewList.get(i);

            // Saved per item so the matrix set below does not carry into the next item.
            canvas.save();

            // get drawable
            Drawable drawable = transformView.getStickerItemView().getResDrawable();

            // Ratio from screen picture size to bitmap pixels; for a 2000-pixel bitmap shown 500
            // wide, the ratio is 4.
            float transformContentViewRectWDegree = (float) temporalResultBitmap.getWidth() / pictureRect.width();
            float transformContentViewRectHDegree = (float) temporalResultBitmap.getHeight() / pictureRect.height();

            // The item's own view scale is folded in, so with ratio 4 and view scale 1.5 the
            // drawable is scaled by 6.
            float screenScaleX = transformContentViewRectWDegree * transformView.getViewScale();
            float screenScaleY = transformContentViewRectHDegree * transformView.getViewScale();
            // A flipped item is mirrored by negating only the X scale.
            float screenFlip = transformView.getFlip() ? -1f : 1f;

            // Half the drawable's bounds, used to move its center to the origin before scaling and
            // rotating.
            float realSizeHalfWidth = drawable.getBounds().width() * 0.5f;
            float realSizeHalfHeight = drawable.getBounds().height() * 0.5f;
            PointF viewCenter = transformView.getViewCenter();

            // Built in order: center the drawable on the origin, scale and mirror, rotate by the
            // view angle, then move to the view center mapped into bitmap space; with ratio 4, a
            // center x of 300 and a picture left of 50 land at 1000 pixels.
            Matrix matrix = new Matrix();
            matrix.setTranslate(-realSizeHalfWidth, -realSizeHalfHeight);
            matrix.postScale(screenScaleX * screenFlip, screenScaleY, 0, 0);
            matrix.postRotate(transformView.getViewAngle(), 0, 0);
            matrix.postTranslate(
                    (viewCenter.x - pictureRect.left) * transformContentViewRectWDegree,
                    (viewCenter.y - pictureRect.top) * transformContentViewRectHDegree);

            // setMatrix replaces the canvas matrix instead of concatenating, which is why each
            // item can build its matrix from scratch.
            canvas.setMatrix(matrix);

            // A fresh RectF holding the view rectangle, passed to the bounds loader.
            RectF viewRect = new RectF(transformView.getViewRect().left, transformView.getViewRect().top,
                    transformView.getViewRect().right, transformView.getViewRect().bottom);

            // draw
            if (transformView.getStickerItemView().getShadowAlpha() > 0f) {

                // The shadow is drawn before the drawable so the text lands on top of it.
                Drawable shadowDrawable = transformView.getStickerItemView().getResBlurDrawable();
                DecoResourceLoadManager.loadDecoResourceSetBounds(
                        drawable, shadowDrawable, viewRect, null, null);

                // Shadow alpha is a float and is truncated to the int alpha that Drawable.setAlpha
                // takes.
                shadowDrawable.setAlpha((int) transformView.getStickerItemView().getShadowAlpha());
                // Multiplying by opaque black darkens the blurred copy into a shadow.
                shadowDrawable.setColorFilter(0xFF000000, PorterDuff.Mode.MULTIPLY);
                shadowDrawable.draw(canvas);
            }
            else {

                // Without a shadow, only the main drawable's bounds are set.
                DecoResourceLoadManager.loadDecoResourceSetBounds(
                        drawable, null, viewRect, null, null);
            }

            drawable.draw(canvas);

            canvas.restore();
        }

        // Item bitmaps are released only when an original size is given and matches the result
        // bitmap; a null size skips this step.
        if (originalSize != null && originalSize.width == temporalResultBitmap.getWidth() &&
                originalSize.height == temporalResultBitmap.getHeight()) {

            for (int i = 0; i < transformViewList.size(); i++) {

                TransformLegacyView transformView = transformViewList.get(i);
                transformView.getStickerItemView().removeAllBitmap();
            }
        }

        Image resultImage = new Image(temporalResultBitmap, true);

        resultImage.recycleExternalBitmap(temporalResultBitmap);

        return resultImage;
    }

    @Override
    public boolean hasAction() {

        // True only when the control view has at least one transform view; a null list counts as
        // no action.
        if (decoControlLayout.getTransformViewList() != null && !decoControlLayout.getTransformViewList().isEmpty()) {
            return true;
        }

        return false;
    }

    @Override
    public HashMap<String, Object> getActionOptions() {
        // Uses the size from the base class, unlike actionDidOK, which passes null.
        return getActionOptionsWithSize(originalTargetSize);
    }

    public HashMap<String, Object> getActionOptionsWithSize(AGSize originalSize) {

        // The list is copied, so later additions or removals in the control view do not change
        // these options; the views themselves are shared.
        ArrayList<Object> transformViewList = new ArrayList<>();
        transformViewList.addAll(decoControlLayout.getTransformViewList());

        HashMap<String, Object> options = new HashMap<>();
        // These keys must match the ones createProcessedImage reads.
        options.put("textTransformViewList", transformViewList);
        options.put("pictureRect", new RectF(imageLayout.getContentParentRect()));
        options.put("originalSize", originalSize);

        return options;
    }

    @Override
    public void willShow() {
        // The shown flags start false and are set true in didShow; didKeyboardShow reads
        // shownBottomBar when placing the bottom bar.
        super.willShow();

        shownTopViews = false;
        shownBottomBar = false;
        shownFunctionBar = false;

        // Opening the keyboard starts the chain that adds the first text item.
        toggleKeyboard(true);
    }

    @Override
    public void didShow() {
        super.didShow();

        successDidShow = true;

        shownBottomBar = true;
        shownFunctionBar = true;
    }

    @Override
    public void willHide() {
        // Events stay ignored from here until didHide, so the hide animation cannot be
        // interrupted.
        GlobalInteraction.beginIgnoringAllEvents();
        decoControlLayout.setVisibility(View.INVISIBLE);

        super.willHide();
    }

    @Override
    public void didHide() {
        GlobalInteraction.endIgnoringAllEvents();

        super.didHide();
    }

    @Override
    public void setShowAnimators(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> animatorList) {
        super.setShowAnimators(vvhList, animatorList);

        // Plays the control view's edit-preparation animators alongside the show animation, then
        // sizes and places the function bar from its rect.
        AnimatorSet animationSet = null;
        animationSet = new AnimatorSet();
        animationSet.playTogether(decoControlLayout.getTextViewPrepareEditingAnimators());
        animationSet.start();

        Rect functionbarRect = getFunctionBarRect(false);

        functionBar.getLayoutParams().width = functionbarRect.width();
        functionBar.getLayoutParams().height = functionbarRect.height();

        functionBar.setX(functionbarRect.left);
        functionBar.setY(functionbarRect.top);

    }

    @Override
    protected void actionDidCancel() {
        // A cancel makes the later release recycle resources.
        releaseWithRecycle = true;

        super.actionDidCancel();
    }

    @Override
    protected void actionDidOK() {

        // With items present, the image is built and the OK event is sent; with none, OK behaves
        // as a cancel.
        if (hasAction()) {
            releaseWithRecycle = false;

            // This map, built with a null size, is passed below as informationOptions, so
            // createProcessedImage keeps the item bitmaps.
            HashMap<String, Object> actionOptions = getActionOptionsWithSize(null);

            // A processed image that already exists is reused and not rebuilt.
            if (processedImage == null) {
                processedImage = createProcessedImage(context, beforeImage, getActionInformation(), actionOptions);
            }

            // Cleared after use; the OK event gets a fresh map from getActionOptions.
            actionOptions.clear();

            // 이벤트
            actionDidOKSendEventWithOptions(getActionOptions());
        }
        // 작업 취소 이벤트 전달
        else {
            actionDidCancel();
        }
        PinkiePie.DianePie();
    }

    @Override
    protected void actionSendLog() {

        // Logs one set of style events per item, then one combined event with its colors, label,
        // input type and font.
        for (int i = 0; i < decoControlLayout.decoItemList.size(); i++) {

            // Each deco item is cast to DecoView, so an item of another type would throw here.
            DecoView decoView = (DecoView) decoControlLayout.decoItemList.get(i);
            TextLineManager textLineManager = decoView.getTextLineManager();
            HashMap appliedTextOptions = decoView.getAppliedTextOptions();

            Map<String, String> logParams = new HashMap<>();

            if (textLineManager.getLetterSpacingProgress() != 0) {
                GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "CharacterSpacing"));
            }

            if (textLineManager.getLineSpacingProgress() != 0) {
                GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "LineSpacing"));
            }

            // 255 is full opacity, so only reduced opacity is logged.
            if (textLineManager.getTextOpacity() != 255) {
                GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "Opacity"));
            }

            // 정렬
            if (decoView.getAlign() == DecoView.TextAlign.LEFT) {
                GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "AlignLeft"));
            }
            else if (decoView.getAlign() == DecoView.TextAlign.CENTER) {
                GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "AlignCenter"));
            }
            else if (decoView.getAlign() == DecoView.TextAlign.RIGHT) {
                GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "AlignRight"));
            }

            // 글자 색상
            if (textLineManager.getTextColorType() == TextLineManager.ColorType.SIMPLE_COLOR) {

                // A button index of -1 means the color came from the palette and not a preset
                // button.
                if (appliedTextOptions.containsKey("Color_Button_Index")
                        && ((Integer) appliedTextOptions.get("Color_Button_Index")).intValue() == -1) {
                    logParams.put("FontColor", "ColorPalette");
                }
                else {
                    // The mask drops alpha, so a color of 0xFF12AB34 logs as #12AB34.
                    logParams.put("FontColor",
                            String.format("#%06X", Integer.valueOf(textLineManager.getTextColor() & 0xffffff)));
                }
            }
            else {
                // Pattern colors log their pattern number instead of a hex value.
                logParams.put("FontColor", String.format("Pattern %d", appliedTextOptions.get("Color_Pattern_Number")));
            }

            // 그림자
            if (textLineManager.isShadow()) {

                if (textLineManager.isShadowSoft()) {
                    GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "SoftShadow"));
                }
                else {
                    GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "SolidShadow"));
                }

                logParams.put("ShadowColor",
                        String.format("#%06X", Integer.valueOf(textLineManager.getTextShadowColor() & 0xffffff)));
            }

            // 외곽선
            if (textLineManager.isStroke()) {
                GlobalLog.logEvent("Text_All", GlobalLog.getParam("FontStyle", "Stroke"));

                logParams.put("StrokeColor",
                        String.format("#%06X", Integer.valueOf(textLineManager.getTextStrokeColor() & 0xffffff)));
            }

            // 라벨
            if (!textLineManager.isLabel()) {
                // No label, a pattern label with its button index, or a palette label are the
                // three cases.
                logParams.put("Labels", "NoLabel");
            }
            else if (textLineManager.isLabelPattern()) {
                logParams.put("Labels", String.format("Pattern %d", appliedTextOptions.get("Label_Button_Index")));
            }
            else {
                logParams.put("Labels", "ColorPalette");
            }

            if (textLineManager.getTextLabelOpacity() != 255) {
                GlobalLog.logEvent("Text_All", GlobalLog.getParam("LabelStyle", "Opacity"));
            }

            if (textLineManager.getTextLabelShadow() != 255) {
                GlobalLog.logEvent("Text_All", GlobalLog.getParam("LabelStyle", "Shadow"));
            }

            // Any line count other than 1, including 0, logs as MultiLine.
            logParams.put("InputType", textLineManager.getLineCount() == 1 ? "OneLine" : "MultiLine");

            // 폰트 이름 (경로, 확장자 제외)
            String fontName = textLineManager.getFontName().replace("/system/fonts/", "");
            // Cuts at the first dot, so a font path of /system/fonts/Sample.ttf logs as Sample.
            int extensionIndex = fontName.indexOf(".");

            if (extensionIndex == -1) {
                logParams.put("AllFonts", fontName);
            }
            else {
                logParams.put("AllFonts", fontName.substring(0, extensionIndex));
            }

            GlobalLog.logEvent("Text_All", logParams);
        }
    }

    /* UI 설정 및 터치 리스너 */

    @Override
    public boolean onDoBackPressed() {

        // Checked in priority order and each branch consumes the press: ignored events, then the
        // subscription screen, edit mode, the tutorial, and finally the default.
        if (GlobalInteraction.isIgnoringOtherEvents() || GlobalInteraction.isIgnoringTouchEvents()) {
            return true;
        }
        // 인앱
        else if (subscriptionLayout != null && subscriptionLayout.isShown()) {
            onInAppSubscriptionLayoutClosed();
            return true;
        }
        // 편집 모드
        else if (decoControlLayout.isEditMode()) {
            // A released control view still consumes the press in edit mode but is not told about
            // it.
            if (!decoControlLayout.isReleased()) {
                decoControlLayout.onBackPress();
            }
            return true;
        }
        // 튜토리얼
        else if (tutorialLayout != null && tutorialLayout.isShown()) {
            onTutorialClose();
            return true;
        }
        return super.onDoBackPressed();
    }

    /**************** TextControlView.InAppBannerEventCallback **********************/

    @Override
    public void inAppBannerEvented(TextControlView textControlLayout) {

        // Events are ignored from here until presentWithOption runs its completion.
        showHideTopButton(true);

        GlobalInteraction.beginIgnoringAllEvents();

        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("targetInAppKey", getInAppKey());
        attributes.put("accessPoint", getInAppAccessPointKey());

        // Inflated without a parent and added full-size over the edit layout;
        // onInAppSubscriptionLayoutClosed removes it.
        subscriptionLayout = (SubscriptionLayout) LayoutInflater.from(context).inflate(R.layout.subscription_layout, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        subscriptionLayout.setLayoutParams(layoutParams);
        subscriptionLayout.eventListener = this;

        editLayout.addView(subscriptionLayout);

        // The access point key feeds all three route parameters; nothing is logged when it is
        // null.
        GlobalLog.performSafety(new Runnable() {
            @Override
            public void run() {
                // 로그 수집
                if (attributes.get("accessPoint") != null) {

                    String accessPoint = attributes.get("accessPoint");

                    GlobalLog.readyEvent("PremiumSubscription", GlobalLog.getParams(
                            "Route", accessPoint, "RoutePurchaseTry", accessPoint, "RoutePurchaseDone", accessPoint));
                }
            }
        });

        subscriptionLayout.presentWithOption(attributes, new Runnable() {
            @Override
            public void run() {

                GlobalInteraction.endIgnoringAllEvents();
            }
        });
    }

    /* 그리드 */

    public String getGridGuideKey() {
        return "GridGuide_TEXT";
    }

    @Override
    public void showLabelEvent(String message, boolean shouldAnimated, boolean shouldHide) {

        // Only shouldHide is used, setting both the highlight and animate flags; with a control
        // height of 1000 the margin is (0, -700).
        if (shouldHide) {
            showNotice(message.toUpperCase(), new AGSize(0, (int) - (decoControlLayout.getHeight() * 0.7f)), true, true);
        }
        else {
            showNotice(message.toUpperCase(), new AGSize(0, (int) - (decoControlLayout.getHeight() * 0.7f)), false, false);
        }
    }

    @Override
    public void hideLabelEvent() {
        Notice.hideAllNotice();
    }

    @Override
    public void showNotice(String message, AGSize marginSize, boolean hasHighlight, boolean shouldAnimate) {

        // hasHighlight is stored under the key "hide".
        HashMap<String, Object> info = new HashMap<>();

        info.put("margin", marginSize);
        info.put("hide", hasHighlight);
        info.put("animated", shouldAnimate);

        com.privodex.ui.Notice.showNotice(decoControlLayout, imageLayout, message, info);

    }

    @Override
    public void onChangeCursorPositionToEditText(int startCursorPosition, int endCursorPosition, boolean HasUpdateEditText) {
        decoControlLayout.setCursorPosition(startCursorPosition, endCursorPosition, HasUpdateEditText);
    }

    @Override
    public void onChangeCursorPositionToCursorManager(TextCursorInfo startCursorInfo, TextCursorInfo endCursorInfo, boolean movedStartCursorImmediately, boolean movedEndCursorImmediately, DecoItem.TouchState touchState) {
        // Cursor changes from the item are forwarded unchanged to the control view.
        decoControlLayout.onTextCursorListener(startCursorInfo, endCursorInfo, movedStartCursorImmediately, movedEndCursorImmediately, touchState);
    }

    @Override
    public void showHideCursor(boolean start, boolean end, boolean doShow, boolean moveMentAll) {

        decoControlLayout.showHideCursor(start, end, doShow, moveMentAll);
    }

    /**************** DecoItem.DecoItemListener **********************/

    @Override
    public void onTouchScrollEvent(DecoItem decoItem, DecoItem.ScrollState scrollStateNUm) {
        decoControlLayout.onTouchScrollEvent(decoItem, scrollStateNUm);
    }

    /**
     * Touches that begin at or below the function bar's top go to the buttons, while other touches
     * go to the control view, which handles dragging items onto the delete button.
     */
    private View.OnTouchListener controllerTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            float x = event.getX();
            float y = event.getY();

            // The function bar's on-screen rect is read on every event, so layout changes are
            // picked up.
            Rect fbRect = new Rect();
            functionBar.getGlobalVisibleRect(fbRect);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // Only a down event is filtered; once a gesture starts above the bar its later
                // events are handled even below it.
                if (y > fbRect.top) {
                    return false;
                }
            }

            // 해당 영역 컨트롤러 내부인 경우 처리
            if (decoControlLayout.onTouchAction(event)) {

                // Reached only when the control view consumed the event.
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // 선택된 뷰를 가져옴
                        TransformLegacyView selectedTransformView = decoControlLayout.getSelectedTransformView();
                        // While dragging, the delete button highlights whenever the selected
                        // item's center is below the function bar's top.
                        if (selectedTransformView != null) {

                            // 해당 이미지 위치가 삭제 위치인 경우의 처리
                            if (selectedTransformView.getViewCenter().y > fbRect.top) {
                                deleteButton.setSelected(true);
                            } else {
                                deleteButton.setSelected(false);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:

                        selectedTransformView = decoControlLayout.getSelectedTransformView();
                        // Releasing an item whose center is below the bar deletes it through the
                        // same path as tapping delete.
                        if (selectedTransformView != null) {

                            // 해당 이미지 위치가 삭제 위치인 경우의 처리
                            if (selectedTransformView.getViewCenter().y > fbRect.top) {

                                // 해당 트랜스폼 뷰 삭제처리
                                itemClickListener.onClick(deleteButton);
                            }
                        }
                        break;
                }

                // Returns true for every event the control view consumed.
                return true;
            }

            return false;
        }
    };

    @Override
    public void onSingleTapListener() {

    }

    @Override
    public void onDoubleTapListener() {
        // Hides the top buttons at once, without animation.
        showHideTopButton(false, false);
    }

    @Override
    public void onLongPressListener() {

    }

    @Override
    public void onTextApplyClickListener() {

        // Once a text is applied, cancelling later edits no longer cancels the whole action.
        isFirstAddTextItem = false;

        showHideTopButton(true);
        // With an item applied, straighten, copy and delete become usable.
        toggleSubMenuEnable(true);

        // 아이템이 두 개 이상이면 튜토리얼 표시
        if (decoControlLayout.getTransformViewList() != null && decoControlLayout.getTransformViewList().size() >= 2) {

            // 잠시 동안 이벤트 블록
            GlobalInteraction.beginIgnoringAllEvents();

            // The tutorial appears after a 0.3 second delay on the main thread, with events
            // ignored until it is shown.
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {

                    showTutorial(null);

                    // 이벤트 종료
                    GlobalInteraction.endIgnoringAllEvents();
                }
            }, AppThread.Type.MAIN, 0.3f);
        }
    }

    @Override
    public void onTextCancelClickListener() {

        showHideTopButton(true);

        // Cancelling the very first text leaves nothing to edit, so the whole action is cancelled.
        if (isFirstAddTextItem == true) {
            actionDidCancel();
        }
    }

    @Override
    public void onToggleKeyboardListener(boolean isOpenKeyboard) {
        // The top buttons are hidden while the keyboard is open and shown again when it closes.
        showHideTopButton(!isOpenKeyboard);
    }

    /* 서브 메뉴 : 텍스트 추가하기 / 반듯하게 / 복제 / 삭제 */

    private void createTextSubMenuLayout() {

        // Both top buttons start invisible; showHideTopButton reveals them after a text is applied
        // or the keyboard closes.
        topBar.setLeftButton(new ImageView(context), new AGSize(GlobalResource.getPxInt(36), GlobalResource.getPxInt(36)));
        topBar.leftButton.setImageDrawable(GlobalStateList.getStateListDrawable("top_grid_off", "top_grid_on", "top_grid_on"));
        topBar.leftButton.setOnTouchListener(gridListener);
        topBar.leftButton.setVisibility(View.INVISIBLE);

        topBar.setRightButton(new ImageView(context), new AGSize(GlobalResource.getPxInt(36), GlobalResource.getPxInt(36)));
        topBar.rightButton.setImageDrawable(GlobalStateList.getStateListDrawable("top_compare_default"));
        topBar.rightButton.setOnTouchListener(topRightButtonTouchListener);
        topBar.rightButton.setVisibility(View.INVISIBLE);

        // 그리드 상태값 설정
        SharedPreferences sharedPref = GlobalPreferences.getSharedPreferences(context);
        // The grid defaults to on when no preference is saved.
        boolean isGridOn = sharedPref.getBoolean(getGridGuideKey(), true);

        topBar.leftButton.setSelected(isGridOn);

        // 하단 서브메뉴 버튼 프레임
        // 구조 : 좌로부터, [버튼(텍스트 추가)] [버튼(반듯하게)] [버튼(복제)] [버튼(삭제)]

        Rect frameRect = getFunctionBarViewButtonRectAt(0);
        // Each button takes its frame from slot 0 to 3 of the function bar, matching
        // getFunctionBarViewButtonCount.
        RelativeLayout.LayoutParams buttonLayoutParam = new RelativeLayout.LayoutParams(frameRect.width(), frameRect.height());
        buttonLayoutParam.setMargins(frameRect.left, frameRect.top, 0, 0);

        addTextButton = new ImageView(context);
        addTextButton.setImageResource(GlobalResource.getId("drawable", "text_text_switch"));
        addTextButton.setLayoutParams(buttonLayoutParam);
        addTextButton.setOnClickListener(itemClickListener);
        functionBarView.addView(addTextButton);

        frameRect = getFunctionBarViewButtonRectAt(1);
        buttonLayoutParam = new RelativeLayout.LayoutParams(frameRect.width(), frameRect.height());
        buttonLayoutParam.setMargins(frameRect.left, frameRect.top, 0, 0);

        straightenButton = new ImageView(context);
        straightenButton.setImageResource(GlobalResource.getId("drawable", "sub_straighten_switch"));
        straightenButton.setLayoutParams(buttonLayoutParam);
        straightenButton.setOnClickListener(itemClickListener);
        functionBarView.addView(straightenButton);

        frameRect = getFunctionBarViewButtonRectAt(2);
        buttonLayoutParam = new RelativeLayout.LayoutParams(frameRect.width(), frameRect.height());
        buttonLayoutParam.setMargins(frameRect.left, frameRect.top, 0, 0);

        copyButton = new ImageView(context);
        copyButton.setImageResource(GlobalResource.getId("drawable", "sub_copy_switch"));
        copyButton.setLayoutParams(buttonLayoutParam);
        copyButton.setOnClickListener(itemClickListener);
        functionBarView.addView(copyButton);

        frameRect = getFunctionBarViewButtonRectAt(3);
        buttonLayoutParam = new RelativeLayout.LayoutParams(frameRect.width(), frameRect.height());
        buttonLayoutParam.setMargins(frameRect.left, frameRect.top, 0, 0);

        deleteButton = new ImageView(context);
        deleteButton.setImageDrawable(GlobalStateList.getStateListDrawable("sub_delete_off", "sub_delete_on", "sub_delete_on"));
        deleteButton.setLayoutParams(buttonLayoutParam);
        deleteButton.setOnClickListener(itemClickListener);
        // A long press on delete opens the clear-all dialog instead of deleting one item.
        deleteButton.setOnLongClickListener(trashLongClickListener);
        functionBarView.addView(deleteButton);

        // 컨트롤러 비활성화
        toggleSubMenuEnable(false);

        // The sub menu starts disabled because there are no items yet; the add-text button is
        // never disabled.
        useCancelAlert = true;
    }

    @Override
    public boolean useFunctionBar() {
        return true;
    }

    /**************** 내부 메소드 **********************/

    private View.OnLongClickListener trashLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            // Returning true consumes the long press, so no click follows it.
            resetButton();
            return true;
        }
    };

    // 초기화
    private void resetButton() {

        String titleText = GlobalResource.getString("clear_title");
        String messageText = GlobalResource.getString("clear_all_message");

        // Not cancelable by back or outside touch, so the user must pick OK or cancel.
        AlertDialog.Builder builder = GlobalControl.createDialog(titleText, messageText, false,
                GlobalResource.getString("ok"), GlobalResource.getString("cancel"), new Runnable() {
                    @Override
                    public void run() {
                        Rect deleteButtonRect = new Rect();
                        deleteButton.getGlobalVisibleRect(deleteButtonRect);

                        GlobalInteraction.beginIgnoringAllEvents();

                        // All texts animate toward the delete button's center; the sub menu is
                        // disabled and events resume only when the animation finishes.
                        decoControlLayout.removeTextsAnimatedWithCompletion(
                                new PointF(deleteButtonRect.centerX(), deleteButtonRect.centerY()), new Runnable() {
                                    @Override
                                    public void run() {

                                        toggleSubMenuEnable(false);
                                        GlobalInteraction.endIgnoringAllEvents();
                                    }
                                });
                    }
                }, null);

        builder.setCancelable(false);
        GlobalControl.showCapitalizedDialog(builder);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // isBefore blocks every button while the before image is being shown.
            if (isBefore) {
                return;
            }

            if (view == addTextButton) {

                // Adding text hides the top buttons, replays the edit-preparation animators and
                // opens the keyboard, which adds the new item.
                showHideTopButton(false, false);
                AnimatorSet animationSet = new AnimatorSet();
                animationSet.playTogether(decoControlLayout.getTextViewPrepareEditingAnimators());

                animationSet.start();

                toggleKeyboard(true);
            }
            // 반듯하게
            else if (view == straightenButton) {

                GlobalLog.logEvent("Text_All", GlobalLog.getParams("Straighten", "TextStraighten"));

                // 영역액 제스처 처리 막음
                decoControlLayout.setTransformViewTouchable(false);

                // Item gestures are off during the straighten animation and back on in its
                // completion.
                decoControlLayout.startDecoStraighten(new Runnable() {
                    @Override
                    public void run() {

                        decoControlLayout.setTransformViewTouchable(true);
                    }
                });
            }
            // 복제
            else if (view == copyButton) {

                GlobalLog.logEvent("Text_All", GlobalLog.getParams("Copy", "TextCopy"));

                // After a copy, the tutorial appears once there are at least two items.
                decoControlLayout.startDecoCopy(new Runnable() {

                    @Override
                    public void run() {

                        // 아이템이 두 개 이상이면 튜토리얼 표시
                        if (decoControlLayout.getTransformViewList() == null || decoControlLayout.getTransformViewList().size() < 2) {
                            return;
                        }

                        showTutorial(null);
                    }
                });
            }
// 삭제
            else if (view == deleteButton) {

// 빠르게 연속 클릭한 경우 전체 삭제 확인

                if ((System.currentTimeMillis() - prevClickedTime) < 300) {
                    // prevClickedTime is set when the previous delete animation ends, so a click
                    // under 300 ms after that counts as rapid; the second rapid click in a row
                    // opens the clear-all dialog and deletes nothing.
                    contClickCount++;

                    if (contClickCount >= 2) {
                        resetButton();
                        prevClickedTime = 0;
                        return;
                    }
                }
                else {
                    // A slow click resets the streak.
                    contClickCount = 0;
                }

                // Events stay ignored until the removal animation completes, so no click can
                // arrive during it.
                GlobalInteraction.beginIgnoringAllEvents();

                Rect deleteButtonRect = new Rect();
                deleteButton.getGlobalVisibleRect(deleteButtonRect);

// 삭제 처리
                decoControlLayout.removeItemAnimated(new PointF(deleteButtonRect.centerX(), deleteButtonRect.centerY()), new Runnable() {
                    @Override
                    public void run() {
// 비었으면 비활성화
                        toggleSubMenuEnable(!(decoControlLayout.getTransformViewList().isEmpty()));

                        // The sub menu is disabled when the last item has been removed.
                        GlobalInteraction.endIgnoringAllEvents();

                        prevClickedTime = System.currentTimeMillis();

                    }
                });
            }
        }
    };

    private View.OnTouchListener gridListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Ignored while the button is hidden or the before image is shown.
            if (v.isShown() == false || isBefore) {
                return false;
            }
            float x = event.getRawX();
            float y = event.getRawY();

            Rect rect = new Rect();

            v.getGlobalVisibleRect(rect);

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
                case MotionEvent.ACTION_UP:

                    // Toggles only when the finger lifts inside the button, using raw screen
                    // coordinates to match the global rect.
                    if (rect.contains((int) x, (int) y))
                    {
                        boolean selected = v.isSelected();
                        v.setSelected(!selected);

                        // The new grid state is applied with animation and saved synchronously
                        // with commit.
                        decoControlLayout.toggleGridLineFlag(!selected, true);
                        SharedPreferences.Editor sharedPref = GlobalPreferences.getSharedPreferences(context).edit();
                        sharedPref.putBoolean(getGridGuideKey(), !selected);
                        sharedPref.commit();
                    }

                    v.setAlpha(1f);
                    break;

            }

            return true;
        }
    };
    private View.OnTouchListener topRightButtonTouchListener =new View.OnTouchListener() {

        @Override
        public boolean onTouch( View v, MotionEvent event) {
            // An alpha below 1 marks the button as hidden or animating, so presses are ignored.
            if( !v.isShown() || v.getAlpha() <1) {
                return false;
            }

            switch( event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    v.setSelected(true);
                    // Holding the button shows the before image, and lifting or cancelling hides
                    // it again.
                    onBeforeShowBitmap();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setSelected(false);
                    onBeforeHideBitmap();
                    break;
            }

            return true;
        }
    };

    /**
     * Layout and reveal happen only for the first text item; ignoring events always ends here,
     * pairing with willKeyboardShow.
     */
    private void didKeyboardShow() {

// 첫번째만
        if( isFirstAddTextItem) {

// 위치값 재설정 애니메이션
            RectF bottomBarRect = new RectF(getBottomBarRect(!shownBottomBar));
            // Places the bottom bar at the rect chosen by its shown flag.
            bottomBar.setTranslationY(bottomBarRect.top);

            // Default values are set and applied while the bars are still hidden, so they appear
            // in their final place.
            setDefaultDecoLayoutValues();
            decoControlLayout.resetDefaultValues();

// 키보드 올라온 이후 연산을 보이지 않게 하고 한번에 나타내게 한다.
            bottomBar.setAlpha(1f);
            // Alpha and visibility are set together so the bars appear in one step.
            functionBar.setAlpha(1f);

            bottomBar.setVisibility(View.VISIBLE);
            functionBar.setVisibility(View.VISIBLE);
        }

        GlobalInteraction.endIgnoringAllEvents();
    }

    private void willKeyboardShow() {

        GlobalInteraction.beginIgnoringAllEvents();
    }

    private void addTextTabLayout() {

        // After the keyboard height is known, a text item is added and edit mode opens before the
        // bars are revealed; otherwise the bars are handled at once.
        if( successKeyboardHeight) {

            setDefaultDecoLayoutValues();

            decoControlLayout.addTextItem();

            decoControlLayout.toggleTextEditMode(true, new Runnable() {
                @Override
                public void run() {

                    didKeyboardShow();
                }
            });
        }
        else {
            didKeyboardShow();
        }

    }

    // 위 아래 영역 서브 메뉴 활성화 관리
    private void toggleSubMenuEnable(boolean value) {
        // Disabled buttons are dimmed to 0.6 and made unclickable; delete also loses long-click
        // and its drag highlight.
        float alpha = value ? 1f : 0.6f;

        straightenButton.setAlpha(alpha);
        straightenButton.setClickable(value);

        copyButton.setAlpha(alpha);
        copyButton.setClickable(value);

        deleteButton.setAlpha(alpha);
        deleteButton.setClickable(value);
        deleteButton.setLongClickable(value);

        deleteButton.setSelected(false);
    }

    public void toggleKeyboard(final boolean doShow) {

        toggleKeyboard(doShow, null);
    }

    /**
     * Opening blocks events and waits for the control view to report the keyboard; closing just
     * forwards the request.
     */
    public void toggleKeyboard(final boolean doShow, final Runnable completion) {

// 키보드 올라오는 경우의 처리
        if (doShow) {

// 이벤트 블록. 키보드 완료 리스너 이후에 해제
            willKeyboardShow();

            // Invoked by decoControlLayout once the keyboard is up; the completion runs at once,
            // before the delayed block.
            final Runnable keyboardListener = new Runnable() {

                @Override
                public void run() {

                    // After 0.3 seconds, the keyboard height is marked known, the keyboard menu is
                    // refreshed and a text item is added.
                    AppThread.runAsync(new Runnable() {
                        @Override
                        public void run() {

                            successKeyboardHeight = true;

                            decoControlLayout.refreshKeyboardMenu();
                            addTextTabLayout();
                        }
                    }, 0.3f);

                    if (completion != null) {
                        completion.run();
                    }
                }
            };

            decoControlLayout.toggleKeyboard(true, keyboardListener);
        }
        else {
            decoControlLayout.toggleKeyboard(false, null);
        }
    }

    public void showHideTopButton(boolean show) {
        showHideTopButton(show, true);
    }
    public void showHideTopButton(boolean show, boolean animated) {

        if (!show) {

            // When hiding, the buttons become invisible only after the fade ends, so the animation
            // stays visible.
            if (animated) {
                GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> valuesHolders, List<Animator> animators) {
                        valuesHolders.addAll(topBar.getHideButtonsVVH());
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                        topBar.leftButton.setVisibility(View.INVISIBLE);
                        topBar.rightButton.setVisibility(View.INVISIBLE);
                    }
                });
            }
            else {
                topBar.leftButton.setVisibility(View.INVISIBLE);
                topBar.rightButton.setVisibility(View.INVISIBLE);
            }
        }
        else {
            // When showing, visibility is set first so the show animation can be seen.
            topBar.leftButton.setVisibility(View.VISIBLE);
            topBar.rightButton.setVisibility(View.VISIBLE);

            if (animated) {
                GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> valuesHolders, List<Animator> animators) {
                        valuesHolders.addAll(topBar.getShowButtonsVVH());
                    }
                });
            }
        }
    }

    private void setDefaultDecoLayoutValues() {

        Rect previewRect = getImageLayoutRect();

        // The keyboard height is taken as the content height minus the preview height, so 2000
        // minus 1400 gives 600.
        RectF fitRect = imageLayout.getFitParentRect(previewRect);

        // 키보드 높이 계산
        int heightDelta = GlobalFeature.getContentSize().height - previewRect.height();

// value set
        decoControlLayout.setDefaultValues(heightDelta, new RectF(previewRect), new RectF(fitRect));
    }

    @Override
    public void onBeforeShowBitmap()
    {
        // The text overlay is hidden while the before image is shown and restored when it is
        // hidden.
        super.onBeforeShowBitmap();

        // 이미지보기 모드 표시
        decoControlLayout.setVisibility(View.INVISIBLE);
    }
    @Override
    public void onBeforeHideBitmap()
    {
        super.onBeforeHideBitmap();


        decoControlLayout.setVisibility(View.VISIBLE);
    }

    private void setGridLineState(){

        SharedPreferences sharedPref = GlobalPreferences.getSharedPreferences(context);

        boolean isGridOn = sharedPref.getBoolean(getGridGuideKey(), true);

        // Same preference key and default as the top grid button, applied without animation.
        decoControlLayout.toggleGridLineFlag(isGridOn, false);
    }


    @Override
    public String getTutorialResourceName() {

        // Tablets use a separate tutorial layout.
        if( GlobalFeature.getScreenType().isTablet()) {
            return "tutorial_text_layout_tablet";
        }
        else {
            return "tutorial_text_layout";
        }
    }

    @Override
    public String getTutorialName() {
        return "textPush";
    }

    @Override
    public String getTutorialCloseButtonIdName() {
        return "tutorial_close_image_view";
    }

    @Override
    public boolean useInApp() {
        return false;
    }
    @Override
    public String getInAppKey() {
        return "moldiv.iap003.background";
    }

    @Override
    public int getFunctionBarViewButtonCount()
    {
        // Must match the four buttons placed in createTextSubMenuLayout.
        return 4;
    }

    @Override
    public AGSize getFunctionBarViewButtonSize()
    {
        return new AGSize(GlobalResource.getPxInt(45), GlobalResource.getPxInt(45));
    }
    @Override
    public void onPurchaseSuccess() {

        // Only an owned key relays out the stage and refreshes the control view's defaults and
        // in-app subviews.
        if (GlobalPayment.ownedFunctionKey(getInAppKey())) {

            editLayout.requestLayoutOnStageLayoutChange(new EditLayout.OnStageLayoutListener() {

                @Override
                public void OnStageLayoutChanged(boolean changed) {

                    refreshSubviews();
                }
            });

            // Defaults are recomputed because the purchase can change the available layout.
            setDefaultDecoLayoutValues();

            decoControlLayout.updateDefaultValues();
            decoControlLayout.refreshSubviewsForInApp();
        }
    }

    /**************** SubscriptionLayoutListener **********************/

    @Override
    public void onBackButtonClicked() {

        onInAppSubscriptionLayoutClosed();
    }

    public void onInAppSubscriptionLayoutClosed() {
        // Events stay ignored during the dismiss animation; the view is destroyed, removed and set
        // to null only afterwards.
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
    public String getInAppAccessPointKey()
    {
        return "TextLabels";
    }
}
