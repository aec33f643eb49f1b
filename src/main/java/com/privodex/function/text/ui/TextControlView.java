/*
 * Hosts the text decorations drawn over a picture. Finished items are TextTransformView layers
 * inside a TextCanvas, and the item being edited is a DecoView placed directly on this layout
 * above a dimming background. decoItemList and transformItemList are kept index-aligned, so entry
 * i of one pairs with entry i of the other; selection, reordering, copying and removal update both
 * together. Keystrokes go into a hidden EditText whose TextWatcher caps the UTF-8 length and
 * mirrors the text into the selected DecoView. A single tap pulses a layer, a double tap lifts it
 * into edit mode, and apply or cancel (setOffEditMode) turns the edited item back into a canvas
 * layer. Touches, activity lifecycle, pre-IME keys and menu events all funnel into these flows,
 * with GlobalInteraction blocking input during each transition.
 */
package com.privodex.function.text.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.app.AppApplication;
import com.privodex.app.AppThread;
import com.privodex.function.deco.DecoItem;
import com.privodex.function.deco.ui.DecoView;
import com.privodex.function.text.KeyboardManager;
import com.privodex.function.text.TextByteLengthFilter;
import com.privodex.function.text.TextCacheContext;
import com.privodex.function.text.TextCursorInfo;
import com.privodex.function.text.TextCursorViewManager;
import com.privodex.function.text.TextKeyPreImeEditText;
import com.privodex.function.text.TextViewManager;
import com.privodex.ui.NoticeView;
import com.pelratec.GlobalInteraction;
import com.pelratec.ui.transform.TransformLegacyView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements four callback interfaces, so the text menu, the hidden field's pre-IME keys, layer
 * gestures and activity lifecycle all call back into this one view.
 */
public class TextControlView extends RelativeLayout  implements TextViewManager.EventListener, TextKeyPreImeEditText.EventCallback, TransformLegacyView.TransformLegacyViewTouchDelegate, Application.ActivityLifecycleCallbacks {

    private static final String TAG = "TextControlView";

    /**
     * Receives this view after an "InAppBanner" menu event has closed the keyboard and cancelled
     * the edit in onTextManagerEvent.
     */
    public interface InAppBannerEventCallback {
        void inAppBannerEvented(TextControlView textControlView);
    }

    /**
     * Used by showMessage, which calls it without a null check, so it must be set before any
     * "Message" event arrives; release clears it.
     */
    public interface LabelCallback {
        void showLabelEvent(String string, boolean bUseAnimation, boolean bUseTimer );
        void hideLabelEvent();
    }

    /**
     * When set, init builds the menu manager reflectively instead of using the plain
     * TextViewManager. Being static, it affects every instance constructed afterwards.
     */
    protected static Class textViewManagerClass = null;

    protected NoticeView alertView;

    protected InAppBannerEventCallback inAppBannerEventCallback;
    protected LabelCallback labelCallback;

    protected TextCanvas textCanvas;
    protected TextViewManager textMenuManager;

    /**
     * Set on ACTION_DOWN when the touch should be forwarded: always in edit mode, and outside edit
     * mode only when a layer was hit. It is cleared on ACTION_UP, and onTouchAction forwards
     * events only while it is set.
     */
    protected boolean isTouchDown = false;
    protected boolean isEditMode = false;

    /**
     * Once true, a second release() returns at once and onKeyPreImeCallback stops handling keys.
     */
    protected boolean release = false;

    /**
     * Used only for input methods flagged by KeyboardManager. afterTextChanged cancels and
     * replaces it on every edit, so only the newest check is scheduled; release cancels it as
     * well.
     */
    protected Timer timer;
    protected TimerTask timerTask;

    /**
     * Distance in pixels a first move may stay within, on each axis, before it counts as a drag
     * that hides the selected layer's controls.
     */
    protected static final float TOUCH_TOLARANCE = 15;
    /**
     * UTF-8 byte cap for the text of one item, enforced by the watcher and by paste.
     */
    protected static final int LIMIT_BYTE = 200;
    /**
     * Caret index recorded when the text first reaches LIMIT_BYTE. When an edit goes over the cap,
     * everything from here to the selection end is deleted. -1 means the text is below the cap.
     */
    protected int limitSelectionStart;

    /**
     * Options captured by saveTextOptions, applied to the next item created by addTextItem and
     * then cleared, so a new item inherits the last styling.
     */
    protected HashMap<String, Object> tempTextOptions = null;

    /**
     * Entry i is the item behind layer i in transformItemList, so every insert, remove or move
     * must be mirrored in both lists. removeAllDeco sets it to null.
     */
    public ArrayList<DecoItem> decoItemList = new ArrayList<DecoItem>();

    /**
     * Later entries count as topmost: checkTouchTransformView scans from the end, and a tap moves
     * a layer to the end.
     */
    public ArrayList<TextTransformView> transformItemList = new ArrayList<TextTransformView>();

    protected DecoItem selectedDecoItem = null;
    /**
     * Clone of an existing item, taken when its editing begins. setOffEditMode(false) swaps it
     * back in to undo the edit. It stays null for new items.
     */
    protected DecoView tempTextDecoView;

    protected TextTransformView selectedTransformView = null;
    /**
     * The canvas layer lifted out for editing. setOffEditMode either replaces it with a freshly
     * rendered layer or returns it to the canvas.
     */
    protected TextTransformView preSelectedTransformView;

    protected DecoItem.DecoItemListener decoItemListener;

    protected ActionMode actionMode = null;

    /**
     * Means a selection popup counts as open. It can be true while actionMode is null, for example
     * when only the cursor popup for a bare caret is shown.
     */
    protected boolean isActionMode = false;

    /**
     * Last clip placed on the system clipboard by copy or cut.
     */
    protected ClipData textClipDate;

    /**
     * List index of the last single-tapped item. The double-tap flow reinserts the pair at this
     * index, undoing the single tap's move to the end.
     */
    protected int prevItemListIndex = 0;
    /**
     * Child index the tapped layer had in textCanvas before bringToFront. It is stored in the
     * layer's tag so the layer can go back at the same depth.
     */
    protected int prevCanvasIndex = 0;

    /**
     * True from ACTION_DOWN until the first move that leaves the tolerance box, so small jitter
     * does not hide the layer controls.
     */
    protected boolean isFirstTouchMove = false;

    protected PointF touchDownPosition = new PointF();

    /**
     * Holds the real text and selection. updateText copies its contents into the selected
     * DecoView, and setCursorPosition moves it around to anchor the floating menu.
     */
    protected TextKeyPreImeEditText editTextView;
    protected ImageView editModeBackgroundView;

    /**
     * Non-null while the over-limit shrink pulse runs, so repeated overflow does not stack
     * animations. The pulse's final step resets it.
     */
    protected Animator limitLengthAnimator = null;

    /**
     * Set by setDefaultValues. viewRect is the annotation area extended downward; pictureRect
     * bounds copy offsets and is the basis for rescaling in updateDefaultValues.
     */
    protected RectF viewRect;
    protected RectF pictureRect;

    /**
     * Each single-tap pulse takes the next number. Only the pulse whose number still matches when
     * it ends turns clipping back on, so an older tap finishing late does not clip a newer pulse
     * still in flight.
     */
    protected int singleTapAnimationCount = 0;

    /**
     * setWillNotDraw(false) lets this layout's own onDraw run, which a ViewGroup skips by default.
     */
    public TextControlView(Context context) {
        super(context);
        init(context);
        this.setWillNotDraw(false);
    }

    /**
     * Creates the hidden field once and adds it again on every call. An existing field is detached
     * first, because addView throws when the child already has a parent.
     */
    private void addEditTextView() {
        if(editTextView==null) {
            editTextView = new TextKeyPreImeEditText(getContext());
            // A 1x1 size keeps the field attached and focusable while practically invisible;
            // setCursorPosition later moves it with setX and setY.
            RelativeLayout.LayoutParams editTextViewParam = new LayoutParams(1, 1);
            editTextViewParam.addRule(CENTER_VERTICAL);
            editTextViewParam.addRule(ALIGN_PARENT_LEFT);
            editTextView.setLayoutParams(editTextViewParam);
            editTextView.addTextChangedListener(textWatcher);
            editTextView.setBackgroundColor(Color.TRANSPARENT);
            editTextView.setEventCallback(this);
            editTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else {
            // Detaches the field from this layout if it is still attached, so the shared addView
            // below works for both branches.
            removeEditTextView();
        }

        addView(editTextView);
    }

    /**
     * Hit-tests the layers from last to first, so the topmost hit wins. The item is taken from the
     * same index in decoItemList, which depends on the lists staying aligned.
     */
    private void checkTouchTransformView(float x, float y) {
        for(int i=transformItemList.size()-1; i>=0; i--) {
            TextTransformView gesture = transformItemList.get(i);
            if(gesture.checkTouchObject(x, y)) {
                isTouchDown = true;

                selectedTransformView = gesture;
                selectedDecoItem = decoItemList.get(i);

                // Clipping is lifted and the grid shown while the layer is held, so it can be
                // dragged past the canvas edge; ACTION_UP and ACTION_CANCEL undo both.
                textCanvas.setClipChildren(false);
                textCanvas.setIsGridOn(true);

                break;
            }
        }
    }

    private float getActionBarHeight() {
        float result = 0;

        return result;
    }

    /**
     * A 65-unit margin converted to whole pixels by GlobalResource: the room the selection's top
     * needs before the popup is placed on the selection itself.
     */
    private int getActionModePopupEnabledHeight() {
        return GlobalResource.getPxInt(65f);
    }

    // A y of -1 means the popup cannot be shown.
    private PointF getActionModePopupOffset(RectF textSelectRect) {
        // Returns the popup anchor: the selection's center x, and a y taken from the selection's
        // top or bottom, the margin, or -1. Example with a margin of 195 and a scroll limit of
        // 800: top 300 gives y 300; top 900 gives -1; top 100 with bottom 150 gives 150 plus the
        // popup height.
        int offset = getActionModePopupEnabledHeight();
        int popUpLayoutH = textMenuManager.getCursorManager().getPopUpLayoutH();

        PointF popupOffset = new PointF();

        TextCursorViewManager manager = textMenuManager.getCursorManager();

        // The selection starts below the margin, so the popup can sit on its top edge unless that
        // edge has scrolled past the cursor limit.
        if(textSelectRect.top > offset) {
            if(textSelectRect.top > manager.getCursorScrollLimitY()) {
                popupOffset.x = textSelectRect.centerX();
                popupOffset.y = -1;
            } else {
                popupOffset.x = textSelectRect.centerX();
                popupOffset.y = textSelectRect.top;
            }
        } else {
            // Both edges are above the view, so there is nothing visible to anchor to.
            if(textSelectRect.top < 0 && textSelectRect.bottom < 0) {
                popupOffset.x = textSelectRect.centerX();
                popupOffset.y = -1;
            } else if(textSelectRect.bottom < manager.getCursorScrollLimitY()) {
                popupOffset.x = textSelectRect.centerX();
                popupOffset.y = textSelectRect.bottom + popUpLayoutH;
            } else {
                popupOffset.x = textSelectRect.centerX();
                popupOffset.y = offset;
            }
        }

        return popupOffset;
    }

    /**
     * Same placement as the one-argument form, except that the scroll-limit test in the first
     * branch uses the bottom edge when bOffset is true. Example with a margin of 195 and a limit
     * of 800: top 300 and bottom 900 give -1 with bOffset true and 300 with false.
     */
    private PointF getActionModePopupOffset(RectF textSelectRect, boolean bOffset) {
        int offset = getActionModePopupEnabledHeight();
        int popUpLayoutH = textMenuManager.getCursorManager().getPopUpLayoutH();

        PointF popupOffset = new PointF();

        TextCursorViewManager manager = textMenuManager.getCursorManager();

        // Only the scroll-limit test in the first branch reads standardY; the other branches keep
        // using the top and bottom edges.
        float standardY = 0;
        if(bOffset)
            standardY = textSelectRect.bottom;
        else
            standardY = textSelectRect.top;

        if(textSelectRect.top > offset) {
            if(standardY > manager.getCursorScrollLimitY()) {
                popupOffset.x = textSelectRect.centerX();
                popupOffset.y = -1;
            } else {
                popupOffset.x = textSelectRect.centerX();
                popupOffset.y = textSelectRect.top;
            }
        } else {
            if(textSelectRect.top < 0 && textSelectRect.bottom < 0) {
                popupOffset.x = textSelectRect.centerX();
                popupOffset.y = -1;
            } else if(textSelectRect.bottom < manager.getCursorScrollLimitY()) {
                popupOffset.x = textSelectRect.centerX();
                popupOffset.y = textSelectRect.bottom + popUpLayoutH;
            } else {
                popupOffset.x = textSelectRect.centerX();
                popupOffset.y = offset;
            }
        }

        return  popupOffset;
    }

    /**
     * Plays the menu's end-editing animators together with a 400 ms fade of the dim background.
     * Input is blocked and the cursor disabled while it runs; at the end the menu and background
     * are detached before completion runs, and only then is input unblocked.
     */
    private AnimatorSet getTextViewEndEditingAnimatorSet(final Runnable completion) {
        AnimatorSet animatorSet;

        // setOffEditMode has already dismissed this clone or made it the selected item before
        // calling here through toggleTextEditMode(false), so only the reference is cleared.
        if(tempTextDecoView != null) {
            tempTextDecoView = null;
        }

        ArrayList <Animator> endEditingAnimatorList = textMenuManager.getTextMenuEndEditingAnimatorList();

        Animator baseBackgroundViewAnimator = GlobalAnimator.getObjectAnimator(editModeBackgroundView, GlobalAnimator.Property.ALPHA, 0.f);
        baseBackgroundViewAnimator.setDuration(400);
        endEditingAnimatorList.add(baseBackgroundViewAnimator);

        animatorSet = new AnimatorSet() ;
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Paired with endIgnoringAllEvents in onAnimationEnd; the block lasts exactly as
                // long as the animator set.
                GlobalInteraction.beginIgnoringAllEvents();

                textMenuManager.setCursorEnable(false);
                textMenuManager.getCursorManager().showHideCursorLine(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The menu and background leave the hierarchy here;
                // getTextViewPrepareEditingAnimators adds them back when the next edit starts.
                textMenuManager.setTextMenuLayoutVisibility(false);
                removeView(editModeBackgroundView);
                removeView(textMenuManager);

                if (completion != null) {
                    completion.run();
                }

                GlobalInteraction.endIgnoringAllEvents();
            }
        });

        animatorSet.playTogether(endEditingAnimatorList);

        return animatorSet;
    }

    /**
     * Builds the fixed child stack in drawing order: the layer canvas, a half-transparent black
     * background, then the menu manager. Items being edited are inserted later just above the
     * background. It also registers for activity lifecycle callbacks, which release unregisters.
     */
    private void init(Context context) {
        this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        textCanvas = new TextCanvas(getContext(), new Rect());
        textCanvas.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textCanvas.setClipChildren(false);
        addView(textCanvas);

        editModeBackgroundView = new ImageView(getContext());
        editModeBackgroundView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Alpha 128 of 255 gives about 50% black behind the edited item; the prepare animators
        // fade the view in from alpha 0.
        editModeBackgroundView.setBackgroundColor(Color.argb(128, 0, 0, 0));
        addView(editModeBackgroundView);

        if(textViewManagerClass == null) {
            textMenuManager = new TextViewManager(context, this);
        } else {
            // The class must expose a public (Context, TextViewManager.EventListener) constructor,
            // because getConstructor finds only public ones; a failure is only printed.
            try {
                Constructor constr = textViewManagerClass.getConstructor(Context.class, TextViewManager.EventListener.class);
                textMenuManager = (TextViewManager) constr.newInstance(context, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        addView(textMenuManager);

        // One shared notice, positioned at the top of this view and kept transparent until it is
        // shown.
        alertView = NoticeView.getSharedNotice(context);
        alertView.setPositionType(NoticeView.PositionType.TOP);
        alertView.setPositionView(this);
        alertView.setAlpha(0);

        // release undoes this registration; until then, pause and resume drive the keyboard.
        AppApplication.sharedApplicationRegisterActivityLifecycleCallbacks(this);
    }

    /**
     * Removes the selected item from the layout and the list, dismisses it, then selects the last
     * remaining item. When the list becomes empty the field is left unchanged.
     */
    private void refreshSelectedChild(boolean addAnimated) {
        removeView(selectedDecoItem);
        decoItemList.remove(selectedDecoItem);
        selectedDecoItem.dismiss(addAnimated);

        // The last entry is the topmost item, matching the order used for layers.
        if(!decoItemList.isEmpty()) {
            selectedDecoItem = decoItemList.get(decoItemList.size() - 1);
        }
    }

    private void removeDeco(DecoItem decoItem) {
        removeView(decoItem);
        decoItemList.remove(decoItem);
    }

    private void removeEditTextView() {
        if(editTextView!=null) {
            if(this.indexOfChild(editTextView)!=-1)
                removeView(editTextView);
        }
    }

    private void removeTextOptions() {
        tempTextOptions = null;
    }

    /**
     * Snapshots the selected DecoView's applied options for the next addTextItem and has the
     * DecoView keep its own temporary copy. The cast requires the selection to be a DecoView.
     */
    private void saveTextOptions() {
        tempTextOptions = ((DecoView)selectedDecoItem).getAppliedTextOptions();
        ((DecoView)selectedDecoItem).setTempTextOptions();
    }

    /**
     * Replaces the selected range, or inserts at the caret, with the clipboard's first item. It
     * trims the paste to the byte cap, sets the new text, puts the caret after the pasted part and
     * closes the action mode.
     */
    private void setPaste() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        if(clipboard.hasPrimaryClip()) {
            DecoView decoView = getSelectedTextDecoView();

            int startPosition;
            int endPosition;

            // In single-cursor mode start and end collapse to the caret, so the splice below
            // inserts without deleting anything.
            if(decoView.isCursorSingleMode()) {
                startPosition = decoView.getCursorStopNumber();
                endPosition = startPosition;
            } else {
                startPosition = decoView.getCursorStartNumber();
                endPosition = decoView.getCursorStopNumber();
            }

            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            CharSequence paste = item.getText();
            // Clips whose first item carries no text give null and end the paste here.
            if (paste == null)
                return;

            String savedText = editTextView.getText().toString();
            String appliedText = savedText + paste;

            // The budget is measured on the whole current text plus the paste, before the selected
            // range is taken out.
            if(appliedText.getBytes().length > LIMIT_BYTE) {

                // Under the cap, the paste is cut to what the remaining budget allows; at or over
                // the cap, paste becomes empty, yet the splice below still removes the selected
                // range.
                if( savedText.getBytes().length < LIMIT_BYTE ) {
                    try {

                        int currentByte = savedText.getBytes("utf-8").length;
                        // The budget is LIMIT_BYTE + 1 minus the bytes already used, and the
                        // filter's result is used as a character count into paste. Example: 190
                        // bytes already used gives nextByte = 11.
                        int nextByte = LIMIT_BYTE + 1 - currentByte;

                        CharSequence limitPaste = paste.subSequence(0, new TextByteLengthFilter( nextByte , "utf-8").getMaxByteLength(paste.toString()) );
                        paste = limitPaste;
                    }
                    catch (UnsupportedEncodingException e ) { e.printStackTrace(); }
                }
                else
                    paste = "";
            }

            // Splice: the text before start, then the paste, then the text from end onward.
            String pasteAddedText = savedText.substring(0, startPosition);
            pasteAddedText += paste;
            pasteAddedText += savedText.substring(endPosition, savedText.length());

            // Trims the spliced result again with the same 201-byte bound; strMax is a character
            // index into pasteAddedText.
            int strMax = new TextByteLengthFilter(201, "utf-8").getMaxByteLength(pasteAddedText);
            String limitAddedText = pasteAddedText.substring(0, strMax);

            // Caret goes right after the pasted text, clamped so it never points past the trimmed
            // string set below.
            int pastedPoint = startPosition + paste.length();

            if(pastedPoint>strMax)
                pastedPoint = strMax;

            editTextView.setText(limitAddedText);

            setCursorPosition(pastedPoint, pastedPoint, true);

            // limitSelectionStart is where the watcher starts cutting overflow. Seeding it here
            // makes a later overflow cut right after the pasted text.
            if(strMax==LIMIT_BYTE)
                limitSelectionStart = pastedPoint;

            // Hides the cursor popup now; finishActionMode below closes the system menu.
            textMenuManager.getCursorManager().togglePopUpLayout(false);

            // Sets the DecoView caret at once, before the watcher's posted update rewrites the
            // text.
            getSelectedTextDecoView().setSelection(pastedPoint, pastedPoint, true);

            finishActionMode(true);
        }
    }

    /**
     * Selects the whole text in both the DecoView and the hidden field, so a following copy, cut
     * or keystroke acts on the same range.
     */
    private void setSelectAll() {
        int totalLength = editTextView.getText().length();
        DecoView decoView = (DecoView)selectedDecoItem;
        decoView.setSelection(0, totalLength, false);
        decoView.invalidate();

        editTextView.setSelection(0, totalLength);
    }

    /**
     * Mirrors every change in the hidden field into the selected DecoView. The work is deferred
     * with post, so it runs after the EditText has finished its own change handling.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            if(GlobalInteraction.isIgnoringTouchEvents()) {
                if (GlobalInteraction.isIgnoringOtherEvents()) {
                    return;
                }
            }
        }

        @Override
        public void afterTextChanged(final Editable s) {

            // While GlobalInteraction blocks both touch and other events, the change is not
            // mirrored; the DecoView catches up on the next edit that gets through.
            if(GlobalInteraction.isIgnoringTouchEvents()) {
                if (GlobalInteraction.isIgnoringOtherEvents()) {
                    return;
                }
            }

            final Runnable updateRunnable = new Runnable() {
                @Override
                public void run() {

                    checkLimitLength(s);
                }
            };

            // Input methods flagged by KeyboardManager get the check after a 10 ms Timer delay.
            // The previous timer is cancelled first, so only the newest check survives.
            if (KeyboardManager.isInputMethodNeedTimeException(getContext().getContentResolver())) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so post moves the check back
                        // to the UI thread.
                        post(updateRunnable);

                    }
                };
                timer.schedule(timerTask, 10);
                return;
            }
            post(updateRunnable);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        // Enforces LIMIT_BYTE. Text over the cap loses everything from the recorded caret to the
        // selection end and plays a short shrink pulse on the text and cursor line. Text within
        // the cap goes on to updateText.
        private void checkLimitLength(Editable s) {

            try {
                byte[] bytes = s.toString().getBytes("utf-8");

                final DecoView decoView = getSelectedTextDecoView();

                // The caret is recorded only on the first edit that reaches the cap and reset to
                // -1 once the text drops below it. Example: typing to exactly 200 bytes with the
                // caret ending at 181 stores 181; the next character typed there makes 201 bytes
                // and range 181 to 182 is deleted.
                if (limitSelectionStart == -1 && bytes.length >= LIMIT_BYTE) {
                    limitSelectionStart = editTextView.getSelectionStart();
                } else if (bytes.length < LIMIT_BYTE) {
                    limitSelectionStart = -1;
                }

                if (bytes.length > LIMIT_BYTE) {

                    // The listener is detached so the delete below does not re-enter this check;
                    // it is attached again before the return.
                    editTextView.removeTextChangedListener(textWatcher);

                    // Removes the overflow in place on the Editable, which also moves the field's
                    // caret back to the cut point.
                    s.delete(limitSelectionStart, editTextView.getSelectionEnd());

                    // Both views get pivots at the text center. The cursor line's pivot is offset
                    // by its own on-screen center, so both shrink toward the same point.
                    PointF scale = decoView.getTextCenterPosition();
                    decoView.setPivotX(scale.x);
                    decoView.setPivotY(scale.y);

                    Rect decoviewRect = new Rect();
                    decoView.getGlobalVisibleRect(decoviewRect);
                    // Stops the pending quality timer; the pulse's final step starts it again with
                    // setQualityUpTimer(0).
                    decoView.setQualityUpTimerRelease();

                    final View cursorLine = textMenuManager.getCursorManager().getCursorLine();
                    Rect cursorLineRect = new Rect();
                    cursorLine.getGlobalVisibleRect(cursorLineRect);

                    cursorLine.setPivotX(scale.x - cursorLineRect.centerX());
                    cursorLine.setPivotY(scale.y - cursorLineRect.centerY());

                    textMenuManager.getCursorManager().showHideCursorButton(false, true, false);

                    // Two 0.1 steps: scale to 0.95, then back to 1. The guard keeps a second
                    // overflow from starting another pulse while one runs.
                    if (limitLengthAnimator == null) {

                        limitLengthAnimator = GlobalAnimator.animateViews(0.1f,
                                new GlobalAnimator.AnimatorsCallback() {
                                    @Override
                                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList,
                                                                     List<Animator> list) {
                                        vvhList.add(GlobalAnimator.getVVH(decoView, GlobalAnimator.getScaleXHolder(0.95f)));
                                        vvhList.add(GlobalAnimator.getVVH(decoView, GlobalAnimator.getScaleYHolder(0.95f)));

                                        vvhList.add(GlobalAnimator.getVVH(cursorLine, GlobalAnimator.getScaleXHolder(0.95f)));
                                        vvhList.add(GlobalAnimator.getVVH(cursorLine, GlobalAnimator.getScaleYHolder(0.95f)));

                                    }
                                }
                                , new Runnable() {
                                    @Override
                                    public void run() {
                                        GlobalAnimator.animateViews(0.1f,
                                                new GlobalAnimator.AnimatorsCallback() {
                                                    @Override
                                                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList,
                                                                                     List<Animator> list) {
                                                        vvhList.add(GlobalAnimator.getVVH(decoView, GlobalAnimator.getScaleXHolder(1f)));
                                                        vvhList.add(GlobalAnimator.getVVH(decoView, GlobalAnimator.getScaleYHolder(1f)));

                                                        vvhList.add(GlobalAnimator.getVVH(cursorLine, GlobalAnimator.getScaleXHolder(1f)));
                                                        vvhList.add(GlobalAnimator.getVVH(cursorLine, GlobalAnimator.getScaleYHolder(1f)));
                                                    }
                                                }
                                                , new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        decoView.setQualityUpTimer(0);
                                                        limitLengthAnimator = null;
                                                    }
                                                });
                                    }
                                });

                    }

                    // The listener returns here, after the Editable has been trimmed and the pulse
                    // has started.
                    editTextView.addTextChangedListener(textWatcher);

                    return;
                }

                updateText();
            } catch (IndexOutOfBoundsException e) {
                limitSelectionStart = editTextView.getText().length() - 1;
                editTextView.addTextChangedListener(textWatcher);
            } catch (Exception e) {
            }
        }

        // Copies the field's text into the DecoView and closes any open selection menu, since the
        // old range no longer matches the text. The tab and top icons are enabled only when the
        // item has text.
        private void updateText() {

            setText(editTextView.getText().toString());
            // A change made while a selection menu is open closes it and shows the plain cursor
            // again.
            if(isActionMode) {
                finishActionMode(true);
                showHideCursor(true, false, true, false);
            }

            DecoView selectedDecoView = (DecoView)selectedDecoItem;

            // An empty or missing item disables the icons that act on text.
            if(selectedDecoView!=null && !selectedDecoView.isStringValueEmpty()) {
                textMenuManager.setEnableTabIcon();
                textMenuManager.setEnableTopIcon();
            } else {
                textMenuManager.setDisableTabIcon();
                textMenuManager.setDisableTopIcon();
            }

            isContinuousInput = false;
        }
    };

    /**
     * Callback for the floating selection menu. The menu and its item ids are resource values
     * looked up by name through GlobalResource.
     */
    private ActionMode.Callback clipboardCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            isActionMode = true;

            // Sets the flag first; setCursorPosition and the scroll handler read it to decide
            // whether the menu is considered open.
            mode.getMenuInflater().inflate(GlobalResource.getId("menu", "text_action_floating_style") , menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            int id = item.getItemId();

            int selectId = GlobalResource.getId("id", "selectall");
            int cutId = GlobalResource.getId("id", "cut");
            int copyId = GlobalResource.getId("id", "copy");
            int pasteId = GlobalResource.getId("id", "paste");

            // The close button consumes the click and leaves the menu open.
            if(id == android.R.id.closeButton) {
                return true;
            } else if(id == selectId) {
                setSelectAll();
                return true;
            } else if(id == cutId) {
                copyTextToClipboard(true);
                finishActionMode(true);
                showHideCursor(true, false, true, false);
                return true;
            } else if(id == copyId) {
                copyTextToClipboard(false);
                finishActionMode(true);
                showHideCursor(true, false, true, false);
                return true;
            } else if(id == pasteId) {
                setPaste();
                return true;
            } else {
                showHideCursor(true, false, false, false);
                return true;
            }
        }

        // Copies the DecoView's selected range from the field's text; in single-cursor mode the
        // range is empty and an empty string is copied. A cut deletes the range from the Editable,
        // which fires the watcher and updates the DecoView.
        private void copyTextToClipboard(boolean isCut) {

            DecoView decoView = getSelectedTextDecoView();

            int startPosition, endPosition;

            if(decoView.isCursorSingleMode()) {
                startPosition = decoView.getCursorStopNumber();
                endPosition = startPosition;
            } else {
                startPosition = decoView.getCursorStartNumber();
                endPosition = decoView.getCursorStopNumber();
            }

            // Start and end come from the DecoView but index into the field's text, so both must
            // describe the same string.
            String copyString = editTextView.getText().subSequence(startPosition, endPosition).toString();

            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            textClipDate = ClipData.newPlainText("text", copyString);
            clipboard.setPrimaryClip(textClipDate);

            // The cut edits the Editable directly, so the byte-cap watcher and updateText run as
            // for typed input.
            if (isCut) {
                editTextView.getText().delete(startPosition, endPosition);
            }
        }

        // Runs when the system dismisses the menu. finishActionMode clears isActionMode before
        // calling finish, so a menu closed by this class does not run the cleanup a second time
        // here.
        @Override
        public void onDestroyActionMode(ActionMode mode) {

            if(isActionMode) {
                finishActionMode(true);
                showHideCursor(true, false, true, false);
            }
        }
    };

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Hides the keyboard when leaving during editing on the keyboard tab; onActivityResumed brings
     * it back.
     */
    @Override
    public void onActivityPaused(final Activity activity) {

        if(!isEditMode)
            return;

        if(TextViewManager.textTabMenu== TextViewManager.TabMenuType.KEYBOARD)
            KeyboardManager.toggleKeyboard(activity, editTextView, false);
    }

    /**
     * Outside edit mode, the hidden field loses focus so no keyboard appears. In edit mode, the
     * keyboard tab asks for the keyboard again after a 0.1 delay; other tabs drop focus instead.
     */
    @Override
    public void onActivityResumed(final Activity activity) {

        // Also covers resumes before any edit has created the field, through the null check.
        if(!isEditMode) {
            if(editTextView != null)
                editTextView.clearFocus();
            return;
        }

        // The delay gives the window time to regain focus before the keyboard is requested.
        if(TextViewManager.textTabMenu== TextViewManager.TabMenuType.KEYBOARD)
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    KeyboardManager.toggleKeyboard(activity, editTextView, true, null);
                }
            }, 0.1f);
        else
            editTextView.clearFocus();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * A first back press closes only the selection menu. Otherwise it hides the keyboard, notifies
     * the listener and cancels the edit, with input blocked throughout.
     */
    public void onBackPress() {

        if(isActionMode) {
            finishActionMode(true);
            showHideCursor(true,false,false,false);
            return;
        }

        // The begin and end calls bracket code that runs synchronously, so the block covers only
        // the cancel steps themselves.
        GlobalInteraction.beginIgnoringAllEvents();
        toggleKeyboard(false);
        decoItemListener.onTextCancelClickListener();
        cancelEditTextItem();
        GlobalInteraction.endIgnoringAllEvents();
    }

    /**
     * Handles keys before the input method sees them. keyCode is not checked, so every key
     * reaching here takes the same path. Returning true consumes the key only when a selection
     * menu was just closed.
     */
    @Override
    public boolean onKeyPreImeCallback(int keyCode, KeyEvent event) {

        if(release)
            return false;

        if(!isEditMode)
            return false;

        // Closing the menu keeps the selection, unlike the back path that follows.
        if(isActionMode) {
            finishActionMode(true);
            showHideCursor(true, false, false, false);
            return true;
        }

        GlobalInteraction.beginIgnoringAllEvents();
        toggleKeyboard(false);

        if(decoItemListener!=null)
            decoItemListener.onTextCancelClickListener();

        cancelEditTextItem();
        GlobalInteraction.endIgnoringAllEvents();
        return false;
    }

    /**
     * Lifts a layer into edit mode. The pair goes back to prevItemListIndex in both lists and the
     * edit menu animates in; once the keyboard is up, the DecoView is added above the dim
     * background while the layer moves into this layout and flies to the DecoView's position and
     * scale at zero rotation. When the flight ends the layer leaves the list and layout and
     * remains only as preSelectedTransformView.
     */
    private void transformViewDoubleTapAnimate( final TransformLegacyView view , final Runnable completion ) {

        view.setDoubleTapAnimationState(true);

        // Reinserting by index in both lists undoes the single tap's move to the end and keeps the
        // pair aligned.
        transformItemList.remove(view);
        transformItemList.add(prevItemListIndex, (TextTransformView) view);
        decoItemList.remove(selectedDecoItem);
        decoItemList.add(prevItemListIndex, selectedDecoItem);

        // Listener must be set here; this path calls it without a null check.
        decoItemListener.onDoubleTapListener();

        ArrayList<Animator> prepareEditingAnimators = getTextViewPrepareEditingAnimators(true);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(prepareEditingAnimators);
        animatorSet.start();

        // The rest waits for the keyboard, so the flight starts where the menu layout has settled.
        toggleKeyboard(true, new Runnable() {
            @Override
            public void run() {
                // Snapshots the options before editing so the next new item can reuse them.
                saveTextOptions();

                if(selectedTransformView!=null) {
                    selectedTransformView.setControl(false, false, false);
                }

                // Taken at the restored index, which now holds the double-tapped item.
                selectedDecoItem = decoItemList.get(prevItemListIndex);
                selectedTransformView = (TextTransformView) view;

                selectedDecoItem.setCustomMode(true);

                toggleTextEditMode(true, new Runnable() {
                    @Override
                    public void run() {
                        if(completion!=null)
                            completion.run();

                        decoItemListener.onToggleKeyboardListener(true);

                        view.setDoubleTapAnimationState(false);

                        GlobalInteraction.endIgnoringAllEvents();
                    }
                }, 0.4f);

                // The DecoView starts transparent and is revealed only when the layer lands on it,
                // so the two never show at once.
                selectedDecoItem.setAlpha(0);
                addView(selectedDecoItem, indexOfChild(editModeBackgroundView)+1);
                view.setControl(false, false, false);
                ((TextTransformView)view).cacheViewValues();
                // The tag keeps the canvas depth, and the cached center, scale and angle are what
                // setOffEditMode returns to.
                view.setTag(prevCanvasIndex);

                // The layer is moved from the canvas into this layout, where it is added last and
                // drawn above the other children during the flight.
                textCanvas.removeView(view);
                addView(view);

                // setOffEditMode reads this layer's tag and cache to build or restore the final
                // layer.
                preSelectedTransformView = (TextTransformView) view;

                final DecoView decoView = getSelectedTextDecoView();
                final PointF centerPos, translationPos;
                translationPos = decoView.getTranslatePosition();
                centerPos = decoView.getTextCenterPosition();

                // The target translation and scale come from the DecoView, and the rotation runs
                // to 0 the short way, because the edited text is shown unrotated.
                GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                            @Override
                            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> list) {
                                vvhList.add(GlobalAnimator.getVVH(view, GlobalAnimator.getTranslationXHolder(translationPos.x)));
                                vvhList.add(GlobalAnimator.getVVH(view, GlobalAnimator.getTranslationYHolder(translationPos.y)));
                                vvhList.add(GlobalAnimator.getVVH(view, GlobalAnimator.getScaleXHolder(selectedDecoItem.getItemScale())));
                                vvhList.add(GlobalAnimator.getVVH(view, GlobalAnimator.getScaleYHolder(selectedDecoItem.getItemScale())));
                                vvhList.add(GlobalAnimator.getVVH(view, GlobalAnimator.getRotationHolderShortWay(view.getViewAngle(), 0)));
                            }
                        }
                        , new Runnable() {
                            @Override
                            public void run() {
                                selectedDecoItem.setAlpha(1);
                                ((TextTransformView) view).setViewCenter(centerPos);
                                ((TextTransformView) view).setViewScale(selectedDecoItem.getItemScale());
                                ((TextTransformView) view).setViewAngle(selectedDecoItem.getItemRotation());

                                // The layer leaves the list and the layout but keeps its cached
                                // values; the DecoView now stands in its place.
                                transformItemList.remove(view);
                                removeView(view);

                                textMenuManager.setTextOptions(decoView.getTextOptions());
                            }
                        });
            }
        });
    }

    /**
     * Ignored in edit mode. Selects the layer and its item by the layer's list index, plays a zoom
     * pulse with clipping off, then optionally moves the pair to the end of both lists. A double
     * tap that arrived during the pulse starts the edit flow from here.
     */
    private void transformViewSingleTapAnimate( final TransformLegacyView view , final boolean isShiftToFront, final Runnable completion ) {

        if(isEditMode)
            return;

        view.setSingleTapAnimationState(true);

        // Selection uses the layer's list index to pick the item, so the lists must be aligned
        // when this runs.
        prevItemListIndex = transformItemList.indexOf(view);
        selectedDecoItem = decoItemList.get(prevItemListIndex);
        selectedTransformView = (TextTransformView) view;
        final DecoView prevSelectedChild = (DecoView) selectedDecoItem;

        // This pulse's number; compared with the shared counter when the pulse ends.
        final int finishedAnimationCount = ++singleTapAnimationCount;

        // Lets the pulse draw past the canvas bounds; only the newest pulse re-enables clipping.
        textCanvas.setClipChildren(false);

        view.animateWithType(TransformLegacyView.TransformLegacyViewAnimationType.ZOOM_IN_OUT, null , null, new Runnable() {
            @Override
            public void run() {

                // Launch hide-timer
                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        (view).launchHideTimer();
                    }
                }, 0.05f);

                // Read after the pulse but before bringToFront, so it is the layer's original
                // depth.
                prevCanvasIndex = textCanvas.indexOfChild(view);
                // Moving to the end of both lists makes the pair topmost for hit testing, matching
                // bringToFront in the canvas.
                if(isShiftToFront) {
                    view.bringToFront();

                    view.refreshViewTransform();

                    transformItemList.remove(view);
                    transformItemList.add((TextTransformView) view);
                    decoItemList.remove(prevSelectedChild);
                    decoItemList.add(prevSelectedChild);
                }

                if(completion!=null)
                    completion.run();

                // onTransformViewDoubleTap only sets a flag while a pulse runs, so the edit flow
                // starts here once that pulse ends, and the flag is cleared after it.
                if(view.isDoubleTapped()==true) {
                    transformViewDoubleTapAnimate(view, new Runnable() {
                        @Override
                        public void run() {
                            (view).setDoubleTapFlag(false);
                        }
                    });
                } else {
                    // Only the newest pulse restores clipping; with two quick taps the first to
                    // finish sees a higher counter and leaves clipping off.
                    if(finishedAnimationCount == singleTapAnimationCount) {
                        textCanvas.setClipChildren(true);
                    }
                }

                view.setSingleTapAnimationState(false);

            }
        });
    }

    /**
     * Creates an empty DecoView with the menu's first font, places it just above the dim
     * background and selects it. It applies the options left by saveTextOptions and then clears
     * them.
     */
    public void addTextItem() {

        DecoView textItem = new DecoView(getContext(), true);
        textItem.setQualityUpTimerRelease();
        // Fast quality while setting up; setQualityUpTimer at the end raises it again.
        textItem.setQuality(textItem.getFastProcessingScaleQuality());
        textItem.setDecoItemListener(decoItemListener);

        // Needs setDefaultValues to have run, since viewRect and pictureRect come from there.
        textItem.setDefaultValues(viewRect, pictureRect);
        textItem.getTextLineManager().setFontTypeFace(textMenuManager.getFontName(0), textMenuManager.getFontTypeFace(0));
        textItem.addTextItem("");

        textItem.setCenterPosition();
        // Inserted right above the background, so it draws over the dimmed layers but under the
        // menu.
        addView(textItem, indexOfChild(editModeBackgroundView)+1);
        decoItemList.add(textItem);
        selectedDecoItem = textItem;

        // tempTextOptions may be null when no options were saved; the item and the menu both
        // receive it as it is.
        textItem.setTextOptions(tempTextOptions, false);
        textMenuManager.setTextOptions(tempTextOptions);

        textItem.addTextItem("");
        textItem.setSelection(0, 0, true);
        textItem.invalidate();
        textItem.setQualityUpTimer();

        removeTextOptions();

        // On cancel, setOffEditMode(false) restores selectedTransformView from this field, so the
        // layer selected before the add stays selected.
        preSelectedTransformView = selectedTransformView;
    }

    /**
     * Leaves edit mode without applying. setOffEditMode(false) swaps back the pre-edit clone for
     * an existing item; a new item is removed and dismissed afterwards. Then the options are reset
     * and the menu is told the banner is closed.
     */
    public void cancelEditTextItem() {
        if(selectedDecoItem==null)
            return;
        // Read before setOffEditMode, which may replace selectedDecoItem with the clone.
        final boolean isAddItemMode;
        if(selectedDecoItem.getDecoItemType()== DecoItem.DECO_TYPE.TEXT)
            isAddItemMode = ((DecoView)selectedDecoItem).isAddItemMode();
        else
            isAddItemMode = false;
        // Starts the exit animation and ends edit mode before the new item, if any, is discarded.
        setOffEditMode(false);
        if(isAddItemMode)
            refreshSelectedChild(true);
        ((DecoView)selectedDecoItem).resetTextOptions();
        textMenuManager.setTextOptions(null);
        textMenuManager.inAppBannerClosed();
    }

    /**
     * With willEnd true, the selection collapses to its end in both the DecoView and the field
     * before the menu closes. With false the menu closes but the selection stays, which callers
     * use before reopening a popup.
     */
    public void finishActionMode(boolean willEnd) {

        // The DecoView's action-bar offset is also reset to 0 on this path only.
        if(willEnd) {
            int ecLength = editTextView.getSelectionEnd();

            DecoView decoView = (DecoView)selectedDecoItem;
            decoView.setSelection(ecLength, ecLength, true);

            editTextView.setSelection(ecLength, ecLength);

            decoView.setActionBarHeight(0);
        }

        // Cleared before finish(), because finish triggers onDestroyActionMode, which must see the
        // mode as already handled.
        isActionMode = false;

        if(actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    /**
     * Null when nothing is selected or the selected item is not a DecoView.
     */
    public DecoView getSelectedTextDecoView() {
        if(selectedDecoItem instanceof DecoView) {
            return (DecoView) selectedDecoItem;
        } else {
            return null;
        }
    }

    public TransformLegacyView getSelectedTransformView() {
        return selectedTransformView;
    }

    public TextCanvas getTextCanvas() {
        return this.textCanvas;
    }

    /**
     * Returns the live list, so changes made through it affect the pairing with the layers.
     */
    public ArrayList <DecoItem> getTextItemList() {
        return decoItemList;
    }

    /**
     * Adds a listener to the first menu animator only. It blocks input at the start; at the end it
     * clones the item unless it is new, turns on the cursor, runs completion and unblocks input.
     */
    public ArrayList <Animator> getTextViewBeganEditingAnimators(final Runnable completion) {

        ArrayList <Animator> beganEditingAnimatorList;

        beganEditingAnimatorList = textMenuManager.getTextMenuBeganEditingAnimators();
        // The menu's list must hold at least one animator, since the listener goes on element 0.
        beganEditingAnimatorList.get(0).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

                GlobalInteraction.beginIgnoringAllEvents();

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                final DecoView lastTextItem = (DecoView) selectedDecoItem;

                if(lastTextItem!=null) {

                    // A new item has nothing to restore, so only existing items get a clone for
                    // cancel.
                    if(!lastTextItem.isAddItemMode()) {
                        tempTextDecoView = lastTextItem.clone();
                    }
                }

                textMenuManager.setCursorEnable(true);
                textMenuManager.getCursorManager().showHideCursorLine(true);

                if (completion != null) {
                    completion.run();
                }

                GlobalInteraction.endIgnoringAllEvents();

            }
        });
        return beganEditingAnimatorList;
    }

    /**
     * With no text item selected, or an empty one, the menu is prepared in add mode.
     */
    public ArrayList <Animator> getTextViewPrepareEditingAnimators() {

        if(getSelectedTextDecoView()==null)
            return getTextViewPrepareEditingAnimators(true);
        else
            return getTextViewPrepareEditingAnimators(getSelectedTextDecoView().isStringValueEmpty());
    }

    /**
     * Switches the menu to the keyboard tab and adds back the dim background and the menu if an
     * earlier end animation detached them. It appends a 300 ms fade-in of the background.
     */
    public ArrayList <Animator> getTextViewPrepareEditingAnimators(boolean isAddItemMode) {

        ArrayList <Animator> animatorList;

        // Static, so every instance shares this current-tab value; the keyboard checks in pause,
        // resume and setCursorPosition read it.
        TextViewManager.textTabMenu = TextViewManager.TabMenuType.KEYBOARD;
        animatorList = textMenuManager.getTextMenuPrepareEditingAnimators(isAddItemMode);

        if(editModeBackgroundView.getParent()==null) {
            // When the selected item is not a child here, indexOfChild gives -1 and addView at -1
            // appends the background at the end.
            int index = indexOfChild(selectedDecoItem);
            addView(editModeBackgroundView, index);
        }

        // The menu goes back last, so it draws above the background.
        if(textMenuManager.getParent()==null) {
            addView(textMenuManager);
        }

        Animator baseBackgroundViewAnimator = GlobalAnimator.getObjectAnimator(editModeBackgroundView, GlobalAnimator.Property.ALPHA, 0.f, 1.f);
        baseBackgroundViewAnimator.setDuration(300);
        animatorList.add(baseBackgroundViewAnimator);

        return animatorList;
    }

    public ArrayList <TextTransformView> getTransformViewList() {
        return transformItemList;
    }

    public boolean isActionMode() {
        return isActionMode;
    }

    public boolean isEditMode() {
        return this.isEditMode;
    }

    public boolean isReleased () {
        return release;
    }

    /**
     * While the text is empty, every tab except the keyboard is ignored. A switch closes the
     * selection menu; the keyboard tab resets scrolling and shows the keyboard and cursor, while
     * every other tab hides both.
     */
    public void onTabClick(TextViewManager.TabMenuType type) {

        DecoView decoView = (DecoView)selectedDecoItem;

        // The cast requires a DecoView to be selected whenever a tab is clicked.
        if(type == TextViewManager.TabMenuType.KEYBOARD || !decoView.isStringValueEmpty()) {

            finishActionMode(true);

            if (type == TextViewManager.TabMenuType.KEYBOARD) {

                // Scroll is reset so the caret is visible when typing resumes.
                decoView.resetScrollPosition();

                toggleKeyboard(true);
                textMenuManager.showHideCursor(true,false,false,false);

            } else if (type == TextViewManager.TabMenuType.FONT) {

                toggleKeyboard(false);
                textMenuManager.showHideCursor(false,false,false,false);

            } else if (type == TextViewManager.TabMenuType.COLOR) {

                toggleKeyboard(false);
                textMenuManager.showHideCursor(false,false,false,false);

            } else if (type == TextViewManager.TabMenuType.STYLE) {

                toggleKeyboard(false);
                textMenuManager.showHideCursor(false, false, false, false);

            } else if (type == TextViewManager.TabMenuType.LABEL) {

                toggleKeyboard(false);
                textMenuManager.showHideCursor(false, false, false, false);

            }
        }
    }

    public void onTextCancelClick() {
        onBackPress();
    }

    /**
     * Passes the DecoView's cursor geometry to the cursor manager, which draws the handles.
     */
    public void onTextCursorListener(TextCursorInfo cursorInfo1, TextCursorInfo cursorInfo2, boolean canMoveLt, boolean canMoveRb, DecoItem.TouchState touchState)  {
        textMenuManager.getCursorManager().setCursorPosition(cursorInfo1, cursorInfo2, canMoveLt, canMoveRb, touchState);
    }

    /**
     * Dispatches on the first known key, checked in a fixed order. A map with none of them is
     * taken as text options for the selected DecoView. Separately, a "Message" key shows a label.
     */
    @Override
    public void onTextManagerEvent(TextViewManager textViewManager, HashMap<String, Object> optionList) {

        // A banner event ends the edit the same way cancel does, then hands this view to the
        // banner callback.
        if (optionList.containsKey("InAppBanner")) {

            GlobalInteraction.beginIgnoringAllEvents();

            toggleKeyboard(false);
            cancelEditTextItem();

            GlobalInteraction.endIgnoringAllEvents();

            if(inAppBannerEventCallback!=null)
                inAppBannerEventCallback.inAppBannerEvented(this);
        }
        else if(optionList.containsKey("Tab_Click"))
            onTabClick((TextViewManager.TabMenuType)optionList.get("Tab_Click"));
        else if(optionList.containsKey("Apply")) {
            // Saves the options right after queuing the apply, so the next new item reuses them.
            onTextOkClick();
            saveTextOptions();
        } else if(optionList.containsKey("Cancel")) {
            onTextCancelClick();
        } else if(optionList.containsKey("Text_Past")) {
            setPaste();
        } else if(optionList.containsKey("Text_SelectAll")) {
            // UP as the touch state makes setCursorPosition treat this like a finished drag over
            // the whole text.
            setCursorPosition(0, editTextView.getText().length(), false, DecoItem.TouchState.UP);
            setSelectAll();
            showHideCursor(false, true, false, true);
        }
        else
            ((DecoView)selectedDecoItem).setTextOptions(optionList);

        // "AutoHide" and "FinishedProcessing" are unboxed to boolean, so both must be present with
        // Boolean values whenever "Message" is.
        if(optionList.containsKey("Message")) {
            boolean isAutoHide = (boolean)optionList.get("AutoHide");
            boolean canUseAnimation = (boolean)optionList.get("FinishedProcessing");
            showMessage( (String)optionList.get("Message") , canUseAnimation , isAutoHide );
        }
    }

    /**
     * With an in-app banner in use, the click goes to the banner instead. Otherwise the keyboard
     * closes and, after a 0.1 delay on the main thread, the font history is updated and
     * setOffEditMode(true) turns the item into a canvas layer.
     */
    public void onTextOkClick() {

        // Returns before touching the keyboard or the edit state.
        if(textMenuManager.useInAppBanner()) {
            textMenuManager.inAppBannerClicked();
            return;
        }

        toggleKeyboard(false);

        // The delay lets the keyboard start closing before the exit animation begins.
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {

                DecoView decoView = (DecoView)selectedDecoItem;

                // Closes the menu but keeps the selection, since the item is about to be rendered.
                finishActionMode(false);

                String removedFontName = "";

                SharedPreferences pref = GlobalPreferences.getSharedPreferences(getContext());
                String fontHistoryListPreString =  pref.getString("fontHistoryList", "");

                // Font history is one preference string joined with "##"; an empty string means no
                // history.
                ArrayList <String> fontHistoryList = fontHistoryListPreString.length() ==0 ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(fontHistoryListPreString.split("##")));

                if(fontHistoryList.contains(decoView.getTextLineManager().getFontName()))
                    fontHistoryList.remove(decoView.getTextLineManager().getFontName());

                // The current font moves to the front without duplicates. Example: "A##B##C" with
                // font B becomes "B##A##C".
                fontHistoryList.add(0, decoView.getTextLineManager().getFontName());

                for(int i=0;i<fontHistoryList.size();i++) {

                    removedFontName += fontHistoryList.get(i);

                    if( i!=fontHistoryList.size()-1)
                        removedFontName += "##";
                }

                SharedPreferences.Editor editor = GlobalPreferences.getSharedPreferences(getContext()).edit();
                editor.putString("fontHistoryList", removedFontName);
                // commit writes synchronously on this main-thread task.
                editor.commit();

                // Renders the item into a new layer and starts the exit animation.
                setOffEditMode(true);

                textMenuManager.getCursorManager().showHideCursorLine(false);
                textMenuManager.refreshLayoutValues();

                decoItemListener.onTextApplyClickListener();

            }
        }, AppThread.Type.MAIN , 0.1f  );
    }

    /**
     * Receives raw events from the host. The switch updates UI state: selecting on down, hiding
     * controls after a real move, and restoring controls and clipping on up and cancel. The tail
     * forwards the event, while a touch is active, to the edited item or to the selected layer and
     * its gesture detector.
     */
    public boolean onTouchAction(MotionEvent motionEvent) {

        int action = motionEvent.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                float x = motionEvent.getX();
                float y = motionEvent.getY();

                // In edit mode every touch is forwarded to the edited item; otherwise only a touch
                // that hits a layer is.
                if(isEditMode)
                    isTouchDown = true;
                else
                    checkTouchTransformView(x, y);

                isFirstTouchMove = true;
                touchDownPosition.set(x, y);
            } break;

            case MotionEvent.ACTION_MOVE: {
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                // The first move within the tolerance keeps the control state.
                if(!(isFirstTouchMove && Math.abs(touchDownPosition.x - x) < TOUCH_TOLARANCE && Math.abs(touchDownPosition.y - y) < TOUCH_TOLARANCE)) {
                    isFirstTouchMove = false;

                    // A real drag hides the layer's controls while it moves; ACTION_UP shows them
                    // again.
                    if(!isEditMode) {
                        if(selectedTransformView != null && selectedTransformView.getControl()) {
                            selectedTransformView.setControl(false, true, false);
                        }
                    }
                }
            } break;

            case MotionEvent.ACTION_UP: {
                // Every release outside edit mode shows the selected layer's controls, whether or
                // not it was dragged.
                if(!isEditMode) {
                    if (selectedTransformView != null)
                        selectedTransformView.setControl(true, true, true);
                }
                // Undoes the clip and grid changes made when a layer was hit.
                textCanvas.setClipChildren(true);
                textCanvas.setIsGridOn(false);

            } break;

            case MotionEvent.ACTION_CANCEL: {
                // Unlike ACTION_UP, cancel restores controls only if they are currently shown.
                if(!isEditMode) {
                    if (selectedTransformView != null) {
                        if(selectedTransformView.getControl())
                            selectedTransformView.setControl(true, true, true);
                    }
                }
                textCanvas.setClipChildren(true);
                textCanvas.setIsGridOn(false);

            } break;
        }

        // The switch above compares the masked action, but the checks below compare getAction()
        // unmasked, which equals ACTION_UP only for a plain release.
        if(isEditMode) {
            if(isTouchDown) {
                // The flag is cleared on up, yet this final event is still forwarded so the item
                // sees the release.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    isTouchDown = false;
                }
                // The edited item's result is returned as is. In edit mode with no touch active,
                // the method falls through to false.
                return selectedDecoItem.onTouchAction(motionEvent);
            }
        } else {
            // A layer hit starts the forwarding; each event goes both to the layer and to its
            // gesture detector, which reports taps back through the delegate methods.
            if(isTouchDown) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    isTouchDown = false;
                }
                if(selectedTransformView != null) {
                    selectedTransformView.onTouchEvent(motionEvent);
                    GestureDetector gd = selectedTransformView.getGestureDetector();
                    gd.onTouchEvent(motionEvent);
                }
                // Layer touches are consumed, so the host does not handle them as well.
                return true;
            }
        }
        return false;
    }

    /**
     * Set to false after each mirrored edit in updateText.
     */
    protected boolean isContinuousInput = false;

    /**
     * Updates cursor visibility while scrolling. At scroll start with a long press and an open
     * menu, the menu closes but isActionMode stays true; at scroll end, setCursorPosition reopens
     * it over the current range.
     */
    public void onTouchScrollEvent(DecoItem decoItem, DecoItem.ScrollState scrollState ) {

        textMenuManager.getCursorManager().showHideCursorWithScrollEvent(decoItem, scrollState);

        DecoView decoView = getSelectedTextDecoView();

        // Both conditions read the DecoView without a null check, so a text item must be selected
        // during scroll events.
        if( scrollState ==  DecoItem.ScrollState.START && decoView.isTextLongPressed() && isActionMode) {
            finishActionMode(false);
            isActionMode  = true;
        } else if(scrollState ==  DecoItem.ScrollState.END && (decoView.isTextLongPressed() || isActionMode) ) {
            setCursorPosition(decoView.getCursorStartNumber(), decoView.getCursorStopNumber(), false);
        }
    }

    /**
     * Blocks input; the edit flow's final step unblocks it. If a pulse is already running, only
     * the flag is set and that pulse starts the edit when it ends; otherwise a new pulse starts
     * and will see the flag.
     */
    @Override
    public void onTransformViewDoubleTap(TransformLegacyView view) {
        GlobalInteraction.beginIgnoringAllEvents();
        view.setDoubleTapFlag(true);

        // The flag is set before this check, so the running pulse picks it up when it finishes.
        if(view.isSingleTapAnimationWorking() == true) {
            return;
        } else {
            transformViewSingleTapAnimate(view, true, null);
        }
    }

    /**
     * Sends the pressed layer to the back. Mid-animation it is reinserted one above the index from
     * getAboveCanvasViewIndex and moved to the front of both lists; at the end its hide timer
     * starts.
     */
    @Override
    public void onTransformViewLongPress(final TransformLegacyView view) {
        if(GlobalInteraction.isIgnoringTouchEvents()) {
            if (GlobalInteraction.isIgnoringOtherEvents()) {
                return;
            }
        }

        final int prevIndex = transformItemList.indexOf(view);
        selectedDecoItem = decoItemList.get(prevIndex);
        selectedTransformView = (TextTransformView) view;
        final DecoView prevSelectedChild = (DecoView) selectedDecoItem;

        ArrayList <View> array = new ArrayList<View>();
        // Every layer except the pressed one is passed to the animation.
        for(int i=0; i<transformItemList.size(); i++) {
            View otherView = transformItemList.get(i);
            if(otherView != view) {
                array.add(otherView);
            }
        }

        view.animateWithType(TransformLegacyView.TransformLegacyViewAnimationType.ZOOM_IN_OUT_WITHOUT_VIEWS, array,
                new Runnable() {
                    @Override
                    public void run() {
                        // Reinserting at index + 1 places the layer directly above whatever
                        // getAboveCanvasViewIndex marks, below every other layer.
                        int index = textCanvas.getAboveCanvasViewIndex();
                        textCanvas.removeView(view);
                        textCanvas.addView(view,index+1);
                        transformItemList.remove(view);
                        transformItemList.add(0, (TextTransformView) view);
                        decoItemList.remove(prevSelectedChild);
                        decoItemList.add(0, prevSelectedChild);
                    }
                }
                , new Runnable() {
                    @Override
                    public void run() {

                        // Launch hide-timer
                        (view).launchHideTimer();
                    }
                });
    }

    /**
     * Skipped while GlobalInteraction blocks both touch and other events, as during the edit
     * transitions.
     */
    @Override
    public void onTransformViewSingleTapConfirmed(final TransformLegacyView view) {

        if(GlobalInteraction.isIgnoringTouchEvents()) {
            if (GlobalInteraction.isIgnoringOtherEvents()) {
                return;
            }
        }

        transformViewSingleTapAnimate(view, true, null);
    }

    public void refreshKeyboardMenu() {
        textMenuManager.refreshKeyboardMenu();
    }

    public void refreshSubviewsForInApp() {
        textMenuManager.refreshSubviewsForInApp();
    }

    /**
     * Runs once. It stops the input timer, unregisters keyboard and lifecycle callbacks, releases
     * the canvas and menu, removes all children and discards every item. isShow is passed to
     * removeAllDeco unchanged.
     */
    public void release(boolean isShow) {

        if(release)
            return;

        release = true;

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Unregistering first stops keyboard callbacks from reaching a view that is being torn
        // down.
        KeyboardManager.unregister(editTextView);

        AppApplication.sharedApplicationUnregisterActivityLifecycleCallbacks(this);

        textCanvas.release();
        textMenuManager.release();

        // Children leave the layout before removeAllDeco dismisses the items.
        removeAllViews();

        removeAllDeco(isShow);
        decoItemListener = null;

        labelCallback = null;
    }

    /**
     * Drops the selection and the edit clone, dismisses every item with dismiss(isShow) and sets
     * decoItemList to null. The layer list is dismissed and set to null only when isShow is true.
     * updateDefaultValues checks for the null item list; most other methods read the lists without
     * checking.
     */
    public void removeAllDeco(boolean isShow) {

        selectedDecoItem = null;

        if(tempTextDecoView!=null) {

            // The clone and the lifted layer are dismissed only when isShow is true; otherwise
            // only their references are dropped.
            if(isShow)
                tempTextDecoView.dismiss(isShow);

            tempTextDecoView = null;
        }

        selectedTransformView = null;

        if(preSelectedTransformView!=null) {

            if(isShow)
                preSelectedTransformView.dismiss();

            preSelectedTransformView = null;
        }

        // Null after an earlier call, so a repeated call skips this part.
        if (decoItemList !=null)
        {
            for(DecoItem decoItem : decoItemList) {
                decoItem.dismiss(isShow);
            }
            decoItemList.clear();
            decoItemList = null;
        }

        // With isShow false, transformItemList keeps its layers and stays non-null.
        if(isShow) {
            if (transformItemList != null) {
                for (TextTransformView transformView : transformItemList) {
                    transformView.dismiss();
                }
                transformItemList.clear();
                transformItemList = null;
            }
        }
    }

    /**
     * Flies the selected layer to position while shrinking it to 1%, then removes the pair at the
     * layer's index from both lists and views. The new last pair, if any, becomes the selection.
     */
    public void removeItemAnimated(final PointF position, final Runnable completion) {

        if(selectedTransformView==null)
            return;

        textCanvas.setClipChildren(false);

        // The item is found at the layer's index, relying on the two lists being aligned.
        final int index = transformItemList.indexOf(selectedTransformView);
        final TextTransformView transformView = selectedTransformView;
        final DecoItem decoView = decoItemList.get(index);

        PointF transformPostion = transformView.getViewCenter();

        transformView.setScaleX(transformView.getViewScale());
        transformView.setScaleY(transformView.getViewScale());
        // The layer's transform is written into plain view properties, so the animation starts
        // where the layer is drawn. Translation is the top-left: center minus half the size.
        // Example: center (300, 400) with a 200x100 rect gives (200, 350).
        transformView.setTranslationX(transformPostion.x - transformView.getViewRect().width() / 2);
        transformView.setTranslationY(transformPostion.y - transformView.getViewRect().height() / 2);

        // Controls are hidden so they do not shrink along with the layer.
        transformView.setControl(false);
        transformView.refreshControlButtons();

        GlobalAnimator.setCurrentEaseType(GlobalAnimator.Interpolator.EaseType.EaseOut);
        GlobalAnimator.setCurrentCurveType(GlobalAnimator.Interpolator.CurveType.Cubic);

        GlobalAnimator.animateView(transformView, 0.25f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> list) {
                        list.add(GlobalAnimator.getTranslationXHolder(position.x - transformView.getViewRect().width() / 2));
                        list.add(GlobalAnimator.getTranslationYHolder(position.y - transformView.getViewRect().height() / 2));
                        list.add(GlobalAnimator.getScaleXHolder(0.01f));
                        list.add(GlobalAnimator.getScaleYHolder(0.01f));
                    }
                }
                , new Runnable() {
                    @Override
                    public void run() {

                        // Layer and item are removed as a pair, keeping the lists aligned.
                        transformItemList.remove(transformView);
                        textCanvas.removeView(transformView);
                        transformView.dismiss();

                        decoItemList.remove(decoView);
                        removeView(decoView);
                        decoView.dismiss(true);

                        // Selection falls to the last pair, which is topmost.
                        if(!transformItemList.isEmpty()) {
                            selectedTransformView = transformItemList.get(transformItemList.size() - 1);
                            selectedDecoItem = decoItemList.get(decoItemList.size() - 1);
                            selectedTransformView.setControl(true, true, true);
                        } else {
                            selectedTransformView = null;
                            selectedDecoItem = null;
                        }

                        textCanvas.setClipChildren(true);

                        if(completion!=null)
                            completion.run();
                    }
                });
    }

    /**
     * Flies every layer into position at once, shrinking each to 1% over 250 ms. Then all items
     * and layers are removed and dismissed, both lists cleared and the selection dropped. Input
     * stays blocked until completion has run.
     */
    public void removeTextsAnimatedWithCompletion(final PointF position, final Runnable completion) {

        GlobalInteraction.beginIgnoringAllEvents();
        ArrayList <Animator> animatorArrayList = new ArrayList<>();

        // Each layer's transform is written into view properties first, so its animation starts
        // from its drawn position.
        for (TransformLegacyView view : transformItemList) {

            PointF pt = view.getViewCenter();
            float scale = view.getViewScale();

            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setTranslationX(pt.x - view.getViewRect().width() / 2);
            view.setTranslationY(pt.y - view.getViewRect().height() / 2);

            // Target translation centers the shrunk layer on position, using the same
            // center-minus-half-size rule.
            Animator animator = GlobalAnimator.getObjectAnimator(view, new PropertyValuesHolder[]{
                    GlobalAnimator.getTranslationXHolder(position.x - view.getViewRect().width() / 2),
                    GlobalAnimator.getTranslationYHolder(position.y - view.getViewRect().height() / 2),
                    GlobalAnimator.getScaleXHolder(0.01f),
                    GlobalAnimator.getScaleYHolder(0.01f)
            });
            animator.setDuration(250);
            animatorArrayList.add(animator);
        }

        textCanvas.setClipChildren(false);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorArrayList);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // Items are removed from this layout; any item not attached here is simply not
                // found.
                for(DecoItem decoView : decoItemList) {
                    removeView(decoView);
                    decoView.dismiss(true);
                }

                for(TransformLegacyView transformView : transformItemList) {
                    textCanvas.removeView(transformView);
                    transformView.dismiss();
                }

                decoItemList.clear();
                transformItemList.clear();

                selectedDecoItem = null;
                selectedTransformView = null;

                textCanvas.setClipChildren(true);

                if(completion!=null)
                    completion.run();

                GlobalInteraction.endIgnoringAllEvents();
            }
        });
        animatorSet.start();
    }

    /**
     * Re-applies viewRect and pictureRect to the selected item only; updateDefaultValues handles
     * every item.
     */
    public void resetDefaultValues() {

        if(selectedDecoItem!=null)
            selectedDecoItem.setDefaultValues(viewRect, pictureRect);
    }

    /**
     * Reads the selected item's touch state, so an item must be selected.
     */
    public void setCursorPosition(int startPosition, int endPosition, boolean isPopVisible ) {
        setCursorPosition(startPosition, endPosition, isPopVisible, selectedDecoItem.getTouchState());
    }

    /**
     * Works only in edit mode. On the keyboard tab it moves the field's selection and then settles
     * the popup: isPopVisible collapses the selection; DOWN, or MOVE with no menu, closes the
     * menu; UP with a caret shows the cursor popup if it fits; UP with a range opens a floating
     * menu. On other tabs it switches back to the keyboard tab.
     */
    public void setCursorPosition(int startPosition, int endPosition, boolean isPopVisible,  DecoItem.TouchState touchState ) {

        if(!isEditMode)
            return;

        // The tab value is static and set by getTextViewPrepareEditingAnimators.
        if(TextViewManager.textTabMenu == TextViewManager.TabMenuType.KEYBOARD) {
            editTextView.setSelection(startPosition, endPosition);

            if (isPopVisible) {
                finishActionMode(true);
            } else {

                // Closing with false keeps the selection while the finger is down or dragging.
                if(touchState == DecoItem.TouchState.DOWN || ( touchState == DecoItem.TouchState.MOVE && actionMode == null ) ) {
                    finishActionMode(false);
                } else if(touchState == DecoItem.TouchState.UP) {

                    DecoView decoView = getSelectedTextDecoView();

                    // Equal start and stop means a bare caret, so only the cursor's own popup
                    // applies.
                    if(decoView.getCursorStartNumber() == decoView.getCursorStopNumber()) {
                        if (actionMode != null) {
                            finishActionMode(false);
                        }
                        // Marks a popup as open even though no system action mode starts for a
                        // caret.
                        isActionMode = true;

                        PointF offset = getActionModePopupOffset(decoView.getSelectedTextBounds(false), true);

                        // -1 from getActionModePopupOffset means no room, so nothing is shown,
                        // though the flag is still set.
                        if(offset.y != -1) {
                            textMenuManager.showHideCursor(true,true,true,true);
                        }
                    } else {
                        RectF visibleRect = decoView.getSelectedTextBounds(true);
                        PointF offset = getActionModePopupOffset(visibleRect, false);

                        // The hidden field moves to the popup anchor, since the floating menu is
                        // placed around the view that starts it.
                        editTextView.setX(offset.x);
                        editTextView.setY(offset.y);
                        decoView.invalidate();

                        finishActionMode(false);
                        isActionMode = true;

                        // A floating action mode starts only when the anchor is usable.
                        if(offset.y != -1) {
                            actionMode = editTextView.startActionMode(clipboardCallback, ActionMode.TYPE_FLOATING);
                        }
                    }
                } else if(actionMode != null) {
                    // A MOVE while the menu is open empties its items instead of closing it.
                    actionMode.getMenu().clear();
                }
            }
        } else {
            // Returns to the keyboard tab instead of moving the selection.
            textMenuManager.showHideTopButton(true);
            textMenuManager.tabIconClick(textMenuManager.keyboardIcon);
        }
    }

    /**
     * Sets the layout rects. annotationInfo is changed in place before being copied: its bottom
     * grows by maxHeight. Example: bottom 800 and maxHeight 300 give viewRect.bottom 1100, and the
     * caller's RectF also reads 1100 afterwards.
     */
    public void setDefaultValues(int maxHeight, RectF annotationInfo, RectF pictureRect) {

        // The caller's RectF keeps this extended bottom after the call.
        annotationInfo.bottom += maxHeight;

        this.viewRect = new RectF(annotationInfo);
        this.pictureRect = new RectF(pictureRect);

        // The canvas receives pictureRect truncated to whole pixels.
        textCanvas.setRect(new Rect((int) pictureRect.left, (int) pictureRect.top, (int) pictureRect.right, (int) pictureRect.bottom));
        textCanvas.invalidate();
    }

    /**
     * Ends editing with input blocked. With isUpdated, the edited DecoView leaves the layout and
     * is rendered into a new layer at its list index and at the stored canvas depth, or on top for
     * a new item. Without it, the pre-edit clone replaces the item and the lifted layer goes back.
     * When a layer results, a temporary copy flies from the edit pose to the final pose before the
     * real layer appears.
     */
    public void setOffEditMode(boolean isUpdated)
    {
        GlobalInteraction.beginIgnoringAllEvents();

        DecoView textDecoView = (DecoView)selectedDecoItem;

        // Read first, because the cancel path replaces selectedDecoItem.
        boolean isAddTextMode = textDecoView.isAddItemMode();

        TextTransformView endTransformView = null;
        PointF startCenter = null;
        PointF endCenter = null;
        PointF endTrans = null;
        float startScale =0;
        float endScale = 0;
        float startAngle =0;
        float endAngle = 0;

        DecoView textItem = getSelectedTextDecoView();
        if(isUpdated) { // 텍스트 뷰 업데이트

            // The clone is no longer needed once the changes are kept.
            if(tempTextDecoView!=null)
            {
                tempTextDecoView.dismiss(false);
            }

            // The item stays in decoItemList; the new layer is inserted at this same index,
            // keeping the lists aligned.
            int index = decoItemList.indexOf(selectedDecoItem);

            removeView(selectedDecoItem);                                   //기존 DecoView 제거

            Rect transformRect;
            int canvasIndex;

            // A new item has no earlier layer, so its layer goes on top of the canvas and comes to
            // rest at the DecoView's own position. Its scale is capped by the edit-mode scale
            // ratio.
            if(isAddTextMode) {
                RectF deco_old_rect = selectedDecoItem.getItemRect();
                transformRect = new Rect(0,0, (int)deco_old_rect.width(), (int)deco_old_rect.height());

                startCenter = textItem.getTextCenterPosition();
                startScale = textItem.getItemScale();
                startAngle = textItem.getItemRotation();

                // Child count as the index appends the layer on top.
                canvasIndex = textCanvas.getChildCount();

                // The result is used as the top-left, so half the width and height are added for
                // the center. Example: (100, 200) with a 300x80 rect gives (250, 240).
                endTrans = textItem.getCenterPosition(false);
                endCenter = new PointF(endTrans.x + deco_old_rect.width() / 2, endTrans.y + deco_old_rect.height() / 2);

                AGSizeF editScaleRatio = textItem.getTextEditModeScaleRatio();

                // The smaller of the item's scale and the ratio's short length, so the new layer
                // is never larger than the edit-mode ratio allows.
                endScale = Math.min(textItem.getItemScale(), editScaleRatio.getShortLength());
                endAngle = textItem.getItemRotation();
            } else {
                RectF deco_old_rect = textItem.getItemRect();
                transformRect = new Rect(0,0, (int)deco_old_rect.width(), (int)deco_old_rect.height());

                startCenter = textItem.getTextCenterPosition();
                startScale = textItem.getItemScale();
                startAngle = textItem.getItemRotation();

                textItem.resetScrollPosition();

                // Depth and cached pose were stored when the layer was lifted for editing; the tag
                // unboxes to the canvas index.
                canvasIndex = (int) preSelectedTransformView.getTag();
                endCenter = preSelectedTransformView.getCacheCenter();

                // Translation is the cached center minus half the item's size.
                endTrans = new PointF(endCenter.x - deco_old_rect.width() / 2, endCenter.y - deco_old_rect.height() / 2);
                endScale = preSelectedTransformView.getCacheViewScale();
                endAngle = preSelectedTransformView.getCacheViewAngle();

                transformItemList.remove(preSelectedTransformView);                    //기존 TextTransformView 제거
                preSelectedTransformView.dismiss();
                preSelectedTransformView = null;
            }

            // The bitmap for the new layer is rendered at final quality, and the item then drops
            // back to the default processing quality.
            textItem.setQualityUpTimerRelease();
            textItem.setQuality(textItem.getResultScaleQuality());

            // 새로운 텍스트트랜스폼뷰 생성
            endTransformView = new TextTransformView(getContext(), transformRect, textItem.createTextBitmapResource(textItem.getQuality()), null);

            // Later drawing of the item uses the default quality again.
            textItem.setQuality(textItem.getDefaultProcessingScaleQuality());

            textItem.resetPrevTextLineInfo();

            endTransformView.setTransformViewTouchDelegate(this);

            endTransformView.getBorderImageView().setBorderLineSize(2);
            endTransformView.setControl(false);

            // Same list index as the item, and the stored depth in the canvas.
            transformItemList.add(index, endTransformView);
            textCanvas.addView(endTransformView, canvasIndex);

            selectedTransformView = endTransformView;
            // Hidden until the flying copy lands on it.
            selectedTransformView.setVisibility(View.INVISIBLE);
        }
        else { // 텍스트 뷰 이전 형태로 복구

            // In both cancel cases the selection returns to the layer that was lifted; for a new
            // item that is the layer selected before the add.
            selectedTransformView = preSelectedTransformView;

            if(isAddTextMode) {
            } else {
                // A new item has no layer to restore, so endTransformView stays null and no flight
                // runs; cancelEditTextItem removes the item afterwards.
                int index = decoItemList.indexOf(selectedDecoItem);
                // The clone is inserted before the edited item is removed, so it takes the same
                // index and stays paired with the layer reinserted below.
                decoItemList.add(index, tempTextDecoView);
                decoItemList.remove(selectedDecoItem);
                endTransformView = preSelectedTransformView;

                selectedDecoItem.dismiss(false);
                removeView(selectedDecoItem);

                selectedDecoItem = tempTextDecoView;

                // The flight starts from the pose the layer had after flying onto the DecoView and
                // ends at its cached pre-edit pose.
                startCenter = endTransformView.getViewCenter();
                startScale = endTransformView.getViewScale();
                startAngle = endTransformView.getViewAngle();

                endCenter = endTransformView.getCacheCenter();
                endTrans = new PointF(endCenter.x - endTransformView.getViewRect().width() / 2, endCenter.y - endTransformView.getViewRect().height() / 2);
                endScale = endTransformView.getCacheViewScale();
                endAngle = endTransformView.getCacheViewAngle();

                transformItemList.add(index, endTransformView);
                // The layer goes back to the canvas depth stored in its tag.
                textCanvas.addView(endTransformView, (int) endTransformView.getTag());
                preSelectedTransformView = null;

                endTransformView.setVisibility(View.INVISIBLE);

                // Tells the listener the keyboard is gone on this path only.
                decoItemListener.onToggleKeyboardListener(false);
            }
        }

        // Null only when cancelling a new item.
        if(endTransformView != null) {

            // A copy of the final layer, posed at the edit-mode center, scale and angle, is added
            // to this layout and animated to the final pose, while the real layer waits hidden in
            // the canvas.
            final TextTransformView startTransformView = new TextTransformView(getContext(), endTransformView);
            startTransformView.setViewCenter(startCenter);
            startTransformView.setViewScale(startScale);
            startTransformView.setViewAngle(startAngle);
            startTransformView.refreshViewTransform();
            startTransformView.setControl(false);

            addView(startTransformView);

            final TextTransformView transformView = endTransformView;
            final PointF toTrans = endTrans;
            final PointF toCenter = endCenter;
            final float toScale = endScale;
            final float toAngle = endAngle;

            GlobalAnimator.animateView(startTransformView, 0.3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> list) {
                    list.add(GlobalAnimator.getTranslationXHolder(toTrans.x));
                    list.add(GlobalAnimator.getTranslationYHolder(toTrans.y));
                    list.add(GlobalAnimator.getScaleXHolder(toScale));
                    list.add(GlobalAnimator.getScaleYHolder(toScale));
                    // Rotation runs by the short way from 0 to the target angle, as the edited
                    // text is shown unrotated.
                    list.add(GlobalAnimator.getRotationHolderShortWay(0, toAngle));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // The real layer takes the final pose and becomes visible in the same step, so
                    // there is no gap where neither shows.
                    transformView.setViewCenter(toCenter);

                    transformView.setViewScale(toScale);
                    transformView.setViewAngle(toAngle);
                    transformView.refreshViewTransform();
                    transformView.setVisibility(View.VISIBLE);

                    // This is the new layer on apply and the restored one on cancel.
                    if (selectedTransformView != null) {
                        selectedTransformView.setControl(true, true, true);
                    }

                    // The temporary copy is detached and dismissed once the real layer shows.
                    removeView(startTransformView);
                    startTransformView.dismiss();

                    textCanvas.setClipChildren(true);
                    GlobalInteraction.endIgnoringAllEvents();
                }
            });
        } else {

            // No flight, so controls, clipping and input are restored right away.
            if(selectedTransformView != null) {
                selectedTransformView.setControl(true, true, true);
            }

            textCanvas.setClipChildren(true);
            GlobalInteraction.endIgnoringAllEvents();
        }

        // Runs immediately, before the flight ends: edit mode ends, the menu and background fade
        // out, and the cursor is hidden.
        selectedDecoItem.setCustomMode(false);
        toggleTextEditMode(false, null);
        showHideCursor(false, false, false, false);
    }

    public void setOnDecoDelegate(DecoItem.DecoItemListener decoItemListener) {
        this.decoItemListener = decoItemListener;
    }

    public void setOnInAppBannerEventCallback( InAppBannerEventCallback eventCallback ) {
        inAppBannerEventCallback = eventCallback;
    }

    public void setOnLabelEventCallback( LabelCallback eventCallback ) {
        labelCallback = eventCallback;
    }

    /**
     * Lays the text out in the selected DecoView at fast quality, copies the field's selection
     * into it, recenters it, rebuilds its bitmap and starts the timer that raises quality again.
     * Does nothing without a selected DecoView.
     */
    public void setText(String string) {

        DecoView selectedDecoItem = getSelectedTextDecoView();

        if(selectedDecoItem==null)
            return;

        // Cancelling the pending quality timer first keeps a half-finished raise from running
        // against the new text.
        selectedDecoItem.setQualityUpTimerRelease();
        selectedDecoItem.setQuality(selectedDecoItem.getFastProcessingScaleQuality());

        selectedDecoItem.addTextItem(string);

        // The field's selection is copied after the text, so the indexes match the new string.
        selectedDecoItem.setSelection(editTextView.getSelectionStart(), editTextView.getSelectionEnd(), true);

        selectedDecoItem.setCenterPosition();

        // Bitmap 리소스 생성
        selectedDecoItem.createTextBitmapResource();

        selectedDecoItem.setQualityUpTimer();
    }

    /**
     * Applies to every layer; toggleTextEditMode turns touches off while editing and back on
     * afterwards.
     */
    public void setTransformViewTouchable(boolean touchable) {
        for(TextTransformView transformView : transformItemList) {
            transformView.setTouchable(touchable);
        }
    }

    public void showHideCursor(boolean isVisible, boolean isThumbVisible, boolean isPopVisible, boolean isLatticeVisible) {
        textMenuManager.showHideCursor(isVisible,isThumbVisible,isPopVisible,isLatticeVisible);
    }

    /**
     * Auto-hide messages are shown once. Others are shown and, when canUseAnimation is true,
     * hidden again after a 0.01 delay on the main thread. A null message skips the show but can
     * still trigger the hide.
     */
    public void showMessage( String message, boolean canUseAnimation, boolean isAutoHide )
    {
        if(isAutoHide)
        {
            if(message!=null)
                labelCallback.showLabelEvent(message, canUseAnimation, isAutoHide);
        }
        else {

            if(message!=null)
                labelCallback.showLabelEvent(message, canUseAnimation, isAutoHide);

            // The hide is scheduled only for messages that do not hide themselves.
            if ( canUseAnimation ) {

                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {

                        labelCallback.hideLabelEvent();

                    }
                }, AppThread.Type.MAIN, 0.01f);
            }
        }
    }

    /**
     * Duplicates the selected pair: the item is cloned and appended, and a new layer copied from
     * the current one is appended to the canvas and selected. It then moves by a random offset
     * while pulsing to 1.2x and back. Input stays blocked until the move ends and completion has
     * run.
     */
    public void startDecoCopy(Runnable completion) {

        if(selectedTransformView==null)
            return;

        GlobalInteraction.beginIgnoringAllEvents();

        // The clone is appended to the end of decoItemList, and the new layer is appended at the
        // same position below, keeping the pair aligned and topmost.
        DecoItem resultDecoView = selectedDecoItem.clone();
        resultDecoView.setDecoItemListener(decoItemListener);
        selectedDecoItem = resultDecoView;
        decoItemList.add(decoItemList.size(), selectedDecoItem);

        // The new layer copies the selected one, and its layout size is set to the source layer's
        // rect.
        final TextTransformView layerTransView = new TextTransformView(getContext(), selectedTransformView);
        layerTransView.setLayoutParams(new ViewGroup.LayoutParams(selectedTransformView.getViewRect().width(),selectedTransformView.getViewRect().height()));
        layerTransView.setTransformViewTouchDelegate(this);

        transformItemList.add(transformItemList.size(), layerTransView);
        textCanvas.addView(layerTransView);

        layerTransView.refreshViewTransform();
        selectedTransformView.setControl(false);
        selectedTransformView = layerTransView;
        layerTransView.setControl(false);

        final Random random = new Random();
        int randomValue = GlobalResource.getPxInt(60f);
        // nextInt() % randomValue gives a signed offset strictly between -randomValue and
        // randomValue.
        int randomX = random.nextInt() % randomValue;
        int randomY = random.nextInt() % randomValue;

        // Offsets nearer zero than a quarter of randomValue are pushed out by that quarter, so the
        // copy does not sit on the original; an exact zero stays zero. Example: with randomValue
        // 180, 20 becomes 65 and -30 becomes -75.
        if(Math.abs(randomX) < randomValue / 4) {
            if(randomX < 0) {
                randomX -= randomValue / 4;
            }
            if(randomX > 0) {
                randomX += randomValue / 4;
            }
        }

        if(Math.abs(randomY) < randomValue / 4) {
            if(randomY < 0) {
                randomY -= randomValue / 4;
            }
            if(randomY > 0) {
                randomY += randomValue / 4;
            }
        }

        // New center is the source center plus the offset, then clamped into pictureRect.
        float toPositionX = layerTransView.getViewCenter().x + randomX;
        float toPositionY = layerTransView.getViewCenter().y + randomY;

        // Clamping keeps the copy's center on the picture; the layer itself may still overlap the
        // edge.
        if(toPositionX <= pictureRect.left) {
            toPositionX = pictureRect.left;
        }

        if(toPositionY <= pictureRect.top) {
            toPositionY = pictureRect.top;
        }

        if(toPositionX >= pictureRect.right) {
            toPositionX = pictureRect.right;
        }

        if(toPositionY >= pictureRect.bottom ) {
            toPositionY = pictureRect.bottom;
        }

        final float endX = toPositionX;
        final float endY = toPositionY;

        // Scale grows to 1.2x over 200 ms and shrinks back over 200 ms, while the 400 ms move runs
        // alongside.
        float orignalScale = layerTransView.getViewScale();
        float scaleTo = orignalScale * 1.2f;

        Animator setCenter = GlobalAnimator.getObjectAnimator(layerTransView, new PropertyValuesHolder[] {
                GlobalAnimator.getTranslationXHolder(toPositionX - selectedTransformView.getViewRect().width() / 2),
                GlobalAnimator.getTranslationYHolder(toPositionY - selectedTransformView.getViewRect().height() / 2)
        });
        setCenter.setDuration(400);

        Animator growAction = GlobalAnimator.getObjectAnimator(layerTransView, new PropertyValuesHolder[] {
                GlobalAnimator.getScaleXHolder(scaleTo),
                GlobalAnimator.getScaleYHolder(scaleTo)
        });
        growAction.setDuration(200);

        final Animator reduceAction = GlobalAnimator.getObjectAnimator(layerTransView, new PropertyValuesHolder[] {
                GlobalAnimator.getScaleXHolder(orignalScale),
                GlobalAnimator.getScaleYHolder(orignalScale)
        });
        reduceAction.setDuration(200);

        // Controls come back when the grow half ends, then the shrink half starts.
        growAction.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                layerTransView.setControl(true);
                reduceAction.start();
            }
        });

        // The move's end commits the final center to the layer's own state and starts its hide
        // timer.
        setCenter.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                layerTransView.setViewCenter(new PointF(endX, endY));
                layerTransView.refreshViewTransform();

                // Launch hide-timer
                layerTransView.launchHideTimer();

                if(completion!=null)
                    completion.run();
                GlobalInteraction.endIgnoringAllEvents();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(setCenter, growAction);
        animatorSet.start();

    }

    /**
     * Needs a selected layer. An already straight layer wiggles to 3, then -3, then 0 degrees as
     * feedback; a rotated one turns back to 0 the short way over 0.3. Both paths unblock input,
     * reset the stored angle and run completion.
     */
    public void startDecoStraighten(Runnable completion) {

        if( selectedTransformView == null || transformItemList.isEmpty() )
            return;

        GlobalInteraction.beginIgnoringAllEvents();

        // Exact zero picks the wiggle; any other angle takes the straightening path.
        if (selectedTransformView.getViewAngle() == 0) {

            GlobalAnimator.animateViews(0.1f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> list) {

                    vvhList.add(GlobalAnimator.getVVH(selectedTransformView, GlobalAnimator.getPropertyHolder(GlobalAnimator.Property.ROTATION, 3)));

                }
            }, new Runnable() {
                @Override
                public void run() {

                    GlobalAnimator.animateViews(0.2f, new GlobalAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> list) {

                            vvhList.add(GlobalAnimator.getVVH(selectedTransformView, GlobalAnimator.getPropertyHolder(GlobalAnimator.Property.ROTATION, -3)));

                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                            GlobalAnimator.animateViews(0.1f, new GlobalAnimator.AnimatorsCallback() {
                                @Override
                                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> list) {

                                    vvhList.add(GlobalAnimator.getVVH(selectedTransformView, GlobalAnimator.getPropertyHolder(GlobalAnimator.Property.ROTATION, 0)));
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {

                                    GlobalInteraction.endIgnoringAllEvents();
                                    selectedTransformView.resetAngle();

                                    if(completion!=null)
                                        completion.run();
                                }
                            });
                        }
                    });

                }
            });

        } else {

            // The short way keeps, for example, 350 degrees turning 10 degrees forward instead of
            // 350 back.
            GlobalAnimator.animateView(selectedTransformView, 0.3f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> list) {
                    list.add(GlobalAnimator.getRotationHolderShortWay(selectedTransformView.getViewAngle(),0));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    GlobalInteraction.endIgnoringAllEvents();
                    selectedTransformView.resetAngle();

                    if(completion!=null)
                        completion.run();
                }
            });

        }
    }

    public void toggleGridLineFlag(boolean isGridOn, boolean isGridLow) {
        textCanvas.setIsGridEnabled(isGridOn, isGridLow);
    }

    public void toggleKeyboard(boolean bShow){
        toggleKeyboard(bShow , null);
    }

    /**
     * Showing adds the hidden field again, returns the item to its keyboard menu and opens the
     * keyboard. While no keyboard height is known yet (0), it also registers with KeyboardManager
     * so the keyboard menu is refreshed and completion runs through that registration. Hiding
     * ignores completion.
     */
    public void toggleKeyboard(boolean bShow , final Runnable completion){

        final Context context = getContext();
        if (bShow) {

            addEditTextView();

            // The cast assumes the selected item is a DecoView.
            if(selectedDecoItem!=null)
                ((DecoView)selectedDecoItem).returnToKeyboardMenu();

            // Zero means no keyboard has been measured yet.
            if(KeyboardManager.getKeyboardHeight()==0) {

                KeyboardManager.toggleKeyboard(context, editTextView, true, null);

                KeyboardManager.register(editTextView, new Runnable() {
                    @Override
                    public void run() {

                        refreshKeyboardMenu();
                    }
                }, completion);

            }
            else {

                KeyboardManager.toggleKeyboard(context, editTextView, true, completion);
            }
        } else {
            // Completion is dropped when hiding.
            KeyboardManager.toggleKeyboard(context, editTextView, false);
        }
    }

    public void toggleTextEditMode(boolean isEditMode, Runnable completion){
        toggleTextEditMode(isEditMode, completion, 0f);
    }

    /**
     * Sets the mode flag at once, caches the selected item, then builds the begin or end animator
     * set and starts it after delay. Entering edit mode locks layer touches and loads the item's
     * text into the hidden field; leaving unlocks them.
     */
    public void toggleTextEditMode(final boolean isEditMode, final Runnable completion, final float delay){

        // Set before the animation starts, so touch routing and key handling switch at once.
        this.isEditMode = isEditMode;

        // Caches the selected item, which may be null here; the edit-mode branch below assumes a
        // DecoView is selected.
        TextCacheContext.cacheText( getSelectedTextDecoView() );

        AnimatorSet animatorSet;

        if(isEditMode) {

            // Layers ignore touches while editing, so taps reach only the edited item.
            setTransformViewTouchable(false);

            syncEditTextValues();

            final Runnable topIconEnableRunnable = new Runnable() {
                @Override
                public void run() {

                    if(getSelectedTextDecoView().getTextLineManager().isTextFullStringEmpty())
                        textMenuManager.setDisableTopIcon();
                    else
                        textMenuManager.setEnableTopIcon();
                }
            };

            // Completion goes to the first menu animator's end listener, which also enables the
            // cursor.
            ArrayList <Animator> beganEditingAnimatorList = getTextViewBeganEditingAnimators(completion);
            animatorSet = new AnimatorSet();
            animatorSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {

                    if (getSelectedTextDecoView().getTextLineManager().isTextFullStringEmpty())
                        textMenuManager.setDisableTabIcon();
                    else
                        textMenuManager.setEnableTabIcon();

                    // The top icon state is set at the start on tablets and at the end on other
                    // screens.
                    if(GlobalFeature.getScreenType().isTablet())
                        topIconEnableRunnable.run();
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    if(GlobalFeature.getScreenType().isTablet()==false)
                        topIconEnableRunnable.run();
                }
            });
            animatorSet.playTogether(beganEditingAnimatorList);
        } else {

            // The end set's listener detaches the menu and background and runs completion.
            setTransformViewTouchable(true);

            animatorSet = getTextViewEndEditingAnimatorSet(completion);
        }

        final AnimatorSet finalAnimatorSet = animatorSet;
        // Deferred through AppThread even with a zero delay.
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                finalAnimatorSet.start();
            }
        }, delay);
    }

    /**
     * After pictureRect changes, each layer keeps its relative position and scales by the width
     * ratio. Example: old rect at (0, 0) sized 1000x500 with center (250, 100), new rect at (50,
     * 0) sized 500x250, gives center (175, 50) and half the scale.
     */
    public void updateDefaultValues() {

        if(decoItemList==null || decoItemList.isEmpty())
            return;

        for(int i=0; i<transformItemList.size(); i++) {

            // The old picture rect comes from the item at the same index, relying on the lists
            // being aligned.
            RectF oldRect = new RectF(decoItemList.get(i).getPictureRect());

            PointF pt = transformItemList.get(i).getViewCenter();

            pt.x -= oldRect.left;
            pt.y -= oldRect.top;

            // Positions are kept as fractions of the old rect, so they survive size changes.
            float xRatio = pt.x / oldRect.width();
            float yRatio = pt.y / oldRect.height();

            float scale = transformItemList.get(i).getViewScale();

            // Scale follows the width ratio only; a change in aspect ratio does not affect it.
            float ratio = pictureRect.width() / oldRect.width();

            PointF newPt = new PointF(pictureRect.width() * xRatio + pictureRect.left, pictureRect.height() * yRatio + pictureRect.top);

            transformItemList.get(i).setViewCenter(newPt);
            transformItemList.get(i).setViewScale(scale * ratio);
            transformItemList.get(i).refreshViewTransform();

            // 뷰 설정 값 변경.
            decoItemList.get(i).updateDefaultValues(viewRect, pictureRect);
            decoItemList.get(i).invalidate();
        }
    }

    /**
     * Takes effect only for instances constructed after the call.
     */
    public static void setTextViewManagerClass(Class textViewManagerClass) {
        TextControlView.textViewManagerClass = textViewManagerClass;
    }

    /**
     * Loads the item's alignment and text into the menu and the hidden field. The watcher is
     * detached while the text is set, so loading does not run the limit check or echo back into
     * the item. The caret goes to the end and limitSelectionStart is set to match.
     */
    private void syncEditTextValues() {
        DecoView decoView = (DecoView) this.selectedDecoItem;
        DecoView.TextAlign align = decoView.getAlign();
        textMenuManager.setAlignResource(align);
        if (this.selectedDecoItem.getDecoItemType() == DecoItem.DECO_TYPE.TEXT) {
            // Detaching the watcher skips checkLimitLength, so limitSelectionStart is set by hand
            // below.
            editTextView.removeTextChangedListener(textWatcher);
            String stringValues = decoView.getStringValues();
            editTextView.setText(stringValues);
            editTextView.setSelection(stringValues.length(), stringValues.length());
            // At or over the cap, the start is the string length, so overflow typed at the end is
            // cut there; below it, -1. Example: 100 two-byte characters make 200 bytes, giving
            // 100.
            limitSelectionStart = stringValues.getBytes().length >= LIMIT_BYTE ? stringValues.length() : -1;
            editTextView.addTextChangedListener(textWatcher);
            decoView.setSelection(editTextView.getSelectionStart(), editTextView.getSelectionEnd(), true);
            decoView.invalidate();
        }
        invalidate();
    }
}
