/*
 * Manages a canvas of text decorations, each kept as a pair of a DecoItem in decoItemList and a
 * TextTransformView at the same index in transformItemList. In normal mode a touch picks the
 * topmost pair, and later events go to that pair's transform view. A double tap starts in-place
 * editing: the transform view leaves textCanvas and animates onto the live DecoView, which is then
 * shown for editing. setOffEditMode ends editing. It either renders a new transform view from the
 * edited text or restores the one taken out, then animates it back to its cached canvas position,
 * scale and angle. GlobalInteraction's all-events ignore is switched on around these transitions
 * and switched off again when each animation finishes.
 */
package com.privodex.Moldiv.deco.text;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.privodex.GlobalAnimator;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.app.AppApplication;
import com.privodex.app.AppThread;
import com.privodex.function.deco.DecoItem;
import com.privodex.function.deco.ui.DecoView;
import com.privodex.function.text.ui.TextTransformView;
import com.pelratec.GlobalInteraction;
import com.pelratec.ui.transform.TransformLegacyView;

import java.util.List;

/**
 * Adds the double-tap editing flow, copying, removal and touch routing to the text control base
 * class, which holds the lists, selection fields and edit-mode flags.
 */
public class TextControlView extends com.privodex.function.text.ui.TextControlView {

    /**
     * Told when the animation that ends editing has settled, with the resulting transform view and
     * whether the edit was applied.
     */
    public interface EditTextAnimationCallback {
        void onAddAnimationEnd(TransformLegacyView transformView, boolean isApply);
    }

    /**
     * Stays null until set; setOffEditMode checks it for null before calling it.
     */
    private EditTextAnimationCallback editTextAnimationCallback;

    public TextControlView(Context context) {
        super(context);
    }

    private void transformViewSingleTapAnimate(final TransformLegacyView transformView, boolean isToggleKeyboard, final Runnable runnable) {
    }

    /**
     * Forwards a single tap only when GlobalInteraction is ignoring neither touch events nor other
     * events.
     */
    @Override
    public void onTransformViewSingleTapConfirmed(TransformLegacyView transformView) {

        if (!GlobalInteraction.isIgnoringTouchEvents()) {

            if (!GlobalInteraction.isIgnoringOtherEvents()) {

                transformViewSingleTapAnimate(transformView, true, null);
            }
        }
    }

    @Override
    public void onTransformViewDoubleTap(TransformLegacyView transformView) {
    }

    @Override
    public void onTransformViewLongPress(TransformLegacyView transformView) {
    }

    @Override
    public void removeItemAnimated(PointF touchDownViewCenterPoint, final Runnable runnable) {
    }

    /////////////////////////////////////////

    public void setActivityLifeCycleCallbacks() {

        // Registers this view with the application's activity lifecycle callbacks; each call
        // registers it again.
        AppApplication.sharedApplicationRegisterActivityLifecycleCallbacks(this);
    }

    public void setEditTextAnimationCallback(EditTextAnimationCallback editTextAnimationCallback) {
        this.editTextAnimationCallback = editTextAnimationCallback;
    }

    /**
     * Releases bitmaps held by the temporary deco view, the transform view taken out for editing,
     * every deco item and every transform view; a null field or list is skipped.
     */
    public void removeAllBitmap() {

        if (tempTextDecoView != null) {
            tempTextDecoView.removeBitmap();
        }

        if (preSelectedTransformView != null) {
            preSelectedTransformView.getStickerItemView().removeAllBitmap();
        }

        if (decoItemList != null) {
            for (DecoItem sticker : decoItemList) {
                sticker.removeBitmap();
            }
        }

        if (transformItemList != null) {
            for (TextTransformView transformView : transformItemList) {
                transformView.getStickerItemView().removeAllBitmap();
            }
        }
    }

    /////////////////////////////////////////

    @Override
    public boolean onKeyPreImeCallback(int keyCode, KeyEvent event) {

        // Whatever the key code, nothing is handled once released or outside edit mode, and the
        // method then returns false.
        if(!release) {
            if (isEditMode) {

                // With an action mode open, only that mode is closed and the cursor shown again,
                // and the key is consumed.
                if (isActionMode) {

                    finishActionMode(true);
                    showHideCursor(true, false, false, false);

                    return true;

                } else {

                    // Otherwise editing is cancelled: the keyboard is hidden and the listener
                    // told, and cancelEditTextItem is scheduled asynchronously with a 0.1 delay.
                    // The event ignore ends straight away, before that task runs, and false leaves
                    // the key unconsumed.
                    GlobalInteraction.beginIgnoringAllEvents();
                    toggleKeyboard(false);

                    if (decoItemListener != null) {
                        decoItemListener.onTextCancelClickListener();
                    }

                    // 현재 텍스트 삭제
                    AppThread.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            cancelEditTextItem();
                        }
                    }, 0.1f);

                    GlobalInteraction.endIgnoringAllEvents();
                }
            }
        }

        return false;
    }

    /**
     * Moves the selected pair to the end of both lists so indices stay aligned; for example
     * [A,B,C] with B selected becomes [A,C,B]. Nothing changes with zero or one item.
     */
    public void sortList() {

        if (transformItemList.size() > 1) {

            transformItemList.remove(selectedTransformView);
            transformItemList.add(selectedTransformView);

            decoItemList.remove(selectedDecoItem);
            decoItemList.add(selectedDecoItem);
        }
    }

    @Override
    public boolean onTouchAction(MotionEvent event) {

        // ACTION_MASK strips the pointer index, so a second finger's down or up is not matched as
        // ACTION_DOWN or ACTION_MOVE here.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_MOVE:
                // A move counts as real only once it leaves the 15-pixel box around the touch-down
                // point. From (100,100), a move to (110,108) is still the first touch, but
                // (120,100) clears isFirstTouchMove for the rest of the gesture.
                float x = event.getX();
                float y = event.getY();

                // 첫 터치 후 미세한 움직임은 무브로 보지 않음.
                if (isFirstTouchMove && Math.abs(touchDownPosition.x - x) < 15 && Math.abs(touchDownPosition.y - y) < 15) {
                } else {

                    isFirstTouchMove = false;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();

                // In edit mode every down arms forwarding to the edited item; otherwise forwarding
                // is armed only when a transform view is hit.
                if (isEditMode) {
                    isTouchDown = true;
                } else {
                    checkTouchTransformView(x, y);
                }

                isFirstTouchMove = true;
                touchDownPosition.set(x, y);

                break;
        }

        if (isEditMode) {

            // isTouchDown is cleared on ACTION_UP before forwarding, so the up event itself still
            // reaches the item; selectedDecoItem must be non-null here.
            if (isTouchDown) {

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    isTouchDown = false;
                }

                return selectedDecoItem.onTouchAction(event);
            }

            return false;
        } else {

            // Once armed, the transform view and its gesture detector both get every event, and
            // true keeps the gesture stream coming to this view.
            if (isTouchDown) {

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    isTouchDown = false;
                }

                if (selectedTransformView != null) {

                    selectedTransformView.onTouchEvent(event);
                    selectedTransformView.getGestureDetector().onTouchEvent(event);
                }

                return true;

            } else {

                return false;
            }
        }
    }

    /**
     * Tests from the last index down, so the most recently appended item wins an overlap. On a
     * hit, the deco item at the same index is selected, which relies on both lists staying
     * parallel.
     */
    private void checkTouchTransformView(float x, float y) {

        for (int i = transformItemList.size() - 1; i >= 0; i--) {

            TextTransformView transformView = transformItemList.get(i);

            if (transformView.checkTouchObject(x, y)) {

                isTouchDown = true;

                selectedTransformView = transformView;
                selectedDecoItem = decoItemList.get(i);

                break;
            }
        }
    }

    /**
     * Snapshots the applied text options, both in this view's field and inside the DecoView,
     * before editing changes them.
     */
    private void saveTextOptions() {
        tempTextOptions = ((DecoView) selectedDecoItem).getAppliedTextOptions();
        ((DecoView) selectedDecoItem).setTempTextOptions();
    }

    /**
     * Regenerates the selected DecoView's bitmaps and gives the transform view mutable ARGB_8888
     * copies. The two sides then hold separate Bitmap objects, and a null bitmap stays null.
     */
    public void createTextBitmapResource() {

        DecoView tempStickerView = ((DecoView) selectedDecoItem);

        tempStickerView.createTextBitmapResource();

        // 기존 객체의 릴리스 로직에 의해 레퍼런스 때문에 리소스가 날아가 버려서 다시 복사 세팅해줌
        Bitmap newBitmap = selectedDecoItem.getBitmap() != null ? selectedDecoItem.getBitmap().copy(Bitmap.Config.ARGB_8888, true) : null;
        Bitmap newBlurBitmap = selectedDecoItem.getBlurBitmap() != null ? selectedDecoItem.getBlurBitmap().copy(Bitmap.Config.ARGB_8888, true) : null;

        selectedTransformView.getStickerItemView().setBitmapAndBlurBitmap(newBitmap, newBlurBitmap);
    }

    /////////////////////////////////////////

    public void changeSelectedViews(int selectIndex) {
        // A negative index clears both selections. Otherwise the same index is read from both
        // lists, and an index past the end throws IndexOutOfBoundsException.
        if(selectIndex >= 0) {
            selectedDecoItem = decoItemList.get(selectIndex);
            selectedTransformView = transformItemList.get(selectIndex);
        }
        else {
            selectedDecoItem = null;
            selectedTransformView = null;
        }
    }

    /**
     * Each half is removed and dismissed on its own, so a pair with only one side selected is
     * still handled.
     */
    public void removeSelectedDeco() {

        if(selectedDecoItem != null) {
            decoItemList.remove(selectedDecoItem);
            selectedDecoItem.dismiss(true);
            selectedDecoItem = null;
        }

        if(selectedTransformView != null) {
            transformItemList.remove(selectedTransformView);
            selectedTransformView.dismiss();
            selectedTransformView = null;
        }
    }


    ////////////////////////////////////////////////////////

    @Override
    public void startDecoStraighten(Runnable completion) {
    }

    public void startDecoCopy() {
    }

    /**
     * Requires a selected pair. The clone and a new transform view built from the selected one are
     * appended to both lists and to textCanvas, so they share the new last index and sit on top.
     */
    public void copyDecoItem() {

        // 텍스트는 엔진의 프리뷰가 없으므로 뷰를 복사하는데 애플라이 할 필요 없음.

        DecoItem newDecoItem = selectedDecoItem.clone();
        newDecoItem.setDecoItemListener(decoItemListener);

        // 복사 후 릴리즈 시 레퍼런스 때문에 내부적으로 날아가버리는 리소스 때문에 재설정
        selectedDecoItem = newDecoItem;

        decoItemList.add(decoItemList.size(), selectedDecoItem);

        TextTransformView transformView = new TextTransformView(getContext(), selectedTransformView);
        // Layout size is taken from the source view's rect, so the copy starts at the same width
        // and height.
        transformView.setLayoutParams(new ViewGroup.LayoutParams(selectedTransformView.getViewRect().width(), selectedTransformView.getViewRect().height()));
        transformView.setTransformViewTouchDelegate(this);

        transformItemList.add(transformItemList.size(), transformView);
        textCanvas.addView(transformView);

        transformView.refreshViewTransform();

        // The source loses its controls, and the copy becomes the selection without controls
        // shown.
        selectedTransformView.setControl(false);
        selectedTransformView = transformView;
        selectedTransformView.setControl(false);
    }

    ////////////////////////////////////////////////////////

    public void transformViewDoubleTapAnimate(final TransformLegacyView transformView, final Runnable completion) {
        // Runs in stages: editing animators start together, the keyboard opens, and then its
        // callback hands the text over to the DecoView. The caller's completion runs only after
        // toggleTextEditMode finishes, inside its callback.
        transformView.setDoubleTapAnimationState(true);
        decoItemListener.onDoubleTapListener();

        List<Animator> textViewAnimators = getTextViewPrepareEditingAnimators(true);
        AnimatorSet textViewAnimatorSet = new AnimatorSet();
        textViewAnimatorSet.playTogether(textViewAnimators);
        textViewAnimatorSet.start();

        toggleKeyboard(true, new Runnable() {
            @Override
            public void run() {
                // Options are saved before custom mode turns on, so they reflect the state before
                // editing.
                saveTextOptions();

                if (selectedTransformView != null)
                    selectedTransformView.setControl(false, false, false);

                selectedDecoItem.setCustomMode(true);
                // The completion re-enables all events and tells the listener the keyboard is
                // shown, which ends the double-tap state.
                toggleTextEditMode(true, new Runnable() {
                    @Override
                    public void run() {
                        if (completion != null) {
                            completion.run();
                        }

                        decoItemListener.onToggleKeyboardListener(true);

                        transformView.setDoubleTapAnimationState(false);
                        GlobalInteraction.endIgnoringAllEvents();
                    }
                }, 0.6f);

                // The DecoView stays invisible while the transform view flies onto it, and its
                // alpha returns to 1 only when that animation ends.
                selectedDecoItem.setAlpha(0);

                // Placed directly above editModeBackgroundView so the edited text sits over the
                // dimmed background.
                addView(selectedDecoItem, indexOfChild(editModeBackgroundView) + 1);

                transformView.setControl(false, false, false);
                // The cached center, scale and angle, and the canvas index stored as the tag, are
                // what setOffEditMode reads to put the view back.
                transformView.cacheViewValues();
                transformView.setTag(prevCanvasIndex);

                // Moved from textCanvas into this view so it can animate above the edit
                // background.
                textCanvas.removeView(transformView);
                addView(transformView);
                // Kept here after it leaves transformItemList, so setOffEditMode can restore or
                // dismiss it.
                preSelectedTransformView = (TextTransformView) transformView;

                // 입력 위치 재조정
                final DecoView textDecoView = getSelectedTextDecoView();
                final PointF translateValuePosition = textDecoView.getTranslatePosition();
                final PointF centerPosition = textDecoView.getTextCenterPosition();

                // Over 0.3 the view moves to the DecoView's translate position and scale and turns
                // to angle 0 by the shorter direction.
                GlobalAnimator.animateViews(0.3f, 0.001f, new GlobalAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> holderList, List<Animator> animatorList) {
                        holderList.add(GlobalAnimator.getVVH(transformView, GlobalAnimator.getTranslationXHolder(translateValuePosition.x)));
                        holderList.add(GlobalAnimator.getVVH(transformView, GlobalAnimator.getTranslationYHolder(translateValuePosition.y)));
                        holderList.add(GlobalAnimator.getVVH(transformView, GlobalAnimator.getScaleXHolder(selectedDecoItem.getItemScale())));
                        holderList.add(GlobalAnimator.getVVH(transformView, GlobalAnimator.getScaleYHolder(selectedDecoItem.getItemScale())));
                        holderList.add(GlobalAnimator.getVVH(transformView, GlobalAnimator.getRotationHolderShortWay(transformView.getViewAngle(), 0)));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        selectedDecoItem.setAlpha(1);

                        transformView.setViewCenter(centerPosition);
                        transformView.setViewScale(selectedDecoItem.getItemScale());
                        transformView.setViewAngle(selectedDecoItem.getItemRotation());

                        // From now until setOffEditMode, transformItemList lacks this view while
                        // decoItemList still holds the deco item, so the two lists are not
                        // parallel during editing.
                        transformItemList.remove(transformView);
                        removeView(transformView);
                        textMenuManager.setTextOptions(textDecoView.getTextOptions());
                    }
                });
            }
        });
    }

    /////////////////////////////////////////

    @Override
    public void setOffEditMode(final boolean isApply) {
        // This ignore is ended either in the end-of-animation runnable or, when there is nothing
        // to animate, in the toggleTextEditMode callback.
        GlobalInteraction.beginIgnoringAllEvents();

        // Read before any branch changes selectedDecoItem; it tells a newly added text apart from
        // an edit of an existing one.
        boolean isNewTextEditMode = ((DecoView) this.selectedDecoItem).isAddItemMode();
        DecoView tempSelectedDecoView = getSelectedTextDecoView();

        final PointF fromCenterPosition;
        final float fromScale;
        final float fromRotate;
        final float toScale;
        final float toRotate;
        final PointF toTranslatePosition;
        final PointF toCenterPosition;
        final TextTransformView transformView;

        // Each branch sets the from- and to-values of the closing animation, and a non-null
        // transformView means an animation will run.
        if (isApply) {

            // On apply, the backup of the pre-edit deco view is no longer needed.
            if (tempTextDecoView != null)
                tempTextDecoView.dismiss(false);

            // This index is where the transform view is reinserted into transformItemList, which
            // restores the parallel lists.
            int index = decoItemList.indexOf(selectedDecoItem);
            removeView(selectedDecoItem);

            if (isNewTextEditMode) {
                RectF selectedTextDecoRect = selectedDecoItem.getItemRect();
                Rect viewRect = new Rect(0, 0, (int) selectedTextDecoRect.width(), (int) selectedTextDecoRect.height());
                PointF resultCenterPosition = tempSelectedDecoView.getTextCenterPosition();
                float resultScale = tempSelectedDecoView.getItemScale();
                float resultAngle = tempSelectedDecoView.getItemRotation();

                int size = textCanvas.getChildCount();
                PointF selectedDecoViewCenter = tempSelectedDecoView.getCenterPosition(false);
                // The translation target is the top-left point, and the center is that point plus
                // half the rect. With a 200x80 rect at (300,400), the center is (400,440).
                PointF viewCenter = new PointF(selectedDecoViewCenter.x + (selectedTextDecoRect.width() / 2), selectedDecoViewCenter.y + (selectedTextDecoRect.height() / 2));

                AGSizeF sizeInCanvas = tempSelectedDecoView.getTextEditModeScaleRatio();
                float canvasViewScale = sizeInCanvas.getShortLength();
                // Scale on the canvas is the smaller of the item scale and the short side of the
                // edit-mode scale ratio. For example, 1.5 against 0.8 gives 0.8.
                canvasViewScale = Math.min(tempSelectedDecoView.getItemScale(), canvasViewScale);

                float canvasViewAngle = tempSelectedDecoView.getItemRotation();

                // Quality is raised to the result level only while the final bitmap is rendered,
                // then set back to the processing level.
                tempSelectedDecoView.setQualityUpTimerRelease();
                tempSelectedDecoView.setQuality(tempSelectedDecoView.getResultScaleQuality());

                final Bitmap resultBitmap = tempSelectedDecoView.createTextBitmapResource(tempSelectedDecoView.getQuality());
                transformView = new TextTransformView(getContext(), viewRect, resultBitmap, null);
                tempSelectedDecoView.setQuality(tempSelectedDecoView.getDefaultProcessingScaleQuality());
                tempSelectedDecoView.resetPrevTextLineInfo();

                transformView.setTransformViewTouchDelegate(TextControlView.this);

                transformView.getBorderImageView().setBorderLineSize(2);
                transformView.setControl(false);

                transformItemList.add(index, transformView);
                // A new text goes on top of textCanvas, at the index equal to the current child
                // count.
                textCanvas.addView(transformView, size);
                selectedTransformView = transformView;
                // Kept invisible until the animation copy lands on it.
                selectedTransformView.setVisibility(INVISIBLE);

                fromCenterPosition = resultCenterPosition;
                fromScale = resultScale;
                fromRotate = resultAngle;
                toTranslatePosition = selectedDecoViewCenter;
                toCenterPosition = viewCenter;
                toScale = canvasViewScale;
                toRotate = canvasViewAngle;
            } else {

                // For an existing text, the targets come from the values cached when editing
                // started.
                final RectF selectedTextDecoRect = tempSelectedDecoView.getItemRect();
                Rect viewRect = new Rect(0, 0, (int) selectedTextDecoRect.width(), (int) selectedTextDecoRect.height());
                PointF resultCenterPosition = tempSelectedDecoView.getTextCenterPosition();
                float resultScale = tempSelectedDecoView.getItemScale();
                float resultAngle = tempSelectedDecoView.getItemRotation();

                // 현재 텍스트 편집 모드 영역 리셋.
                tempSelectedDecoView.resetScrollPosition();

                // The tag set at double tap gives the original position in textCanvas.
                int size = (Integer) preSelectedTransformView.getTag();

                PointF selectedDecoViewCenter = preSelectedTransformView.getCacheCenter();
                // The reverse of the new-text case: with cache center (400,440) and a 200x80 rect,
                // the top-left is (300,400).
                PointF viewCenter = new PointF(selectedDecoViewCenter.x - (selectedTextDecoRect.width() / 2), selectedDecoViewCenter.y - (selectedTextDecoRect.height() / 2));

                float canvasViewScale = preSelectedTransformView.getCacheViewScale();
                float canvasViewAngle = preSelectedTransformView.getCacheViewAngle();

                // The old transform view is dismissed and replaced by one rendered from the edited
                // text.
                transformItemList.remove(preSelectedTransformView);
                preSelectedTransformView.dismiss();
                preSelectedTransformView = null;

                tempSelectedDecoView.setQualityUpTimerRelease();
                tempSelectedDecoView.setQuality(tempSelectedDecoView.getResultScaleQuality());

                final Bitmap resultBitmap = tempSelectedDecoView.createTextBitmapResource(tempSelectedDecoView.getQuality());

                transformView = new TextTransformView(getContext(), viewRect, resultBitmap, null);
                tempSelectedDecoView.setQuality(tempSelectedDecoView.getDefaultProcessingScaleQuality());
                tempSelectedDecoView.resetPrevTextLineInfo();

                transformView.setTransformViewTouchDelegate(TextControlView.this);

                transformView.getBorderImageView().setBorderLineSize(2);
                transformView.setControl(false);

                transformItemList.add(index, transformView);
                textCanvas.addView(transformView, size);

                selectedTransformView = transformView;
                selectedTransformView.setVisibility(INVISIBLE);

                fromCenterPosition = resultCenterPosition;
                fromScale = resultScale;
                fromRotate = resultAngle;
                toTranslatePosition = viewCenter;
                toCenterPosition = selectedDecoViewCenter;
                toScale = canvasViewScale;
                toRotate = canvasViewAngle;
            }
        } else {

            // On cancel, the selection goes back to the view taken out at double tap, which is
            // null for a new text.
            selectedTransformView = preSelectedTransformView;

            if (isNewTextEditMode) {

                // A cancelled new text has nothing to animate back, so the zero and null values go
                // unused.
                fromCenterPosition = null;
                fromScale = 0;
                fromRotate = 0;
                toScale = 0;
                toRotate = 0;
                toCenterPosition = null;
                toTranslatePosition = null;
                transformView = null;
            } else {

                // Swaps the edited item for its backup at the same index. [A,E,C] at index 1
                // becomes [A,T,E,C], then [A,T,C].
                int index = decoItemList.indexOf(selectedDecoItem);
                decoItemList.add(index, tempTextDecoView);
                decoItemList.remove(selectedDecoItem);

                selectedDecoItem.dismiss(false);
                removeView(selectedDecoItem);
                selectedDecoItem = tempTextDecoView;

                // The original transform view animates from where the double tap left it back to
                // its cached canvas values.
                transformView = preSelectedTransformView;
                fromCenterPosition = transformView.getViewCenter();
                fromScale = transformView.getViewScale();
                fromRotate = transformView.getViewAngle();

                PointF selectedDecoViewCenter = transformView.getCacheCenter();
                toCenterPosition = selectedDecoViewCenter;
                toTranslatePosition = new PointF(selectedDecoViewCenter.x - (transformView.getViewRect().width() / 2), selectedDecoViewCenter.y - (transformView.getViewRect().height() / 2));

                float canvasViewScale = transformView.getCacheViewScale();
                float canvasViewAngle = transformView.getCacheViewAngle();
                toScale = canvasViewScale;
                toRotate = canvasViewAngle;

                // Reinserted into the list and into textCanvas at the index saved in its tag.
                transformItemList.add(index, transformView);
                textCanvas.addView(transformView, (Integer) transformView.getTag());

                preSelectedTransformView = null;

                transformView.setVisibility(INVISIBLE);

                // Unlike the apply path, cancel tells the listener here that the keyboard was
                // hidden.
                decoItemListener.onToggleKeyboardListener(false);
            }
        }

        if (transformView != null) {
            // A temporary copy placed in this view carries the animation while the real view waits
            // invisible.
            final TextTransformView animateTransformView = new TextTransformView(getContext(), transformView);
            animateTransformView.setViewCenter(fromCenterPosition);
            animateTransformView.setViewScale(fromScale);
            animateTransformView.setViewAngle(fromRotate);
            animateTransformView.refreshViewTransform();

            animateTransformView.setControl(false);

            addView(animateTransformView);

            GlobalAnimator.animateViews(0.3f, 0.001f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> holderList, List<Animator> animatorList) {
                    holderList.add(GlobalAnimator.getVVH(animateTransformView, GlobalAnimator.getTranslationXHolder(toTranslatePosition.x)));
                    holderList.add(GlobalAnimator.getVVH(animateTransformView, GlobalAnimator.getTranslationYHolder(toTranslatePosition.y)));
                    holderList.add(GlobalAnimator.getVVH(animateTransformView, GlobalAnimator.getScaleXHolder(toScale)));
                    holderList.add(GlobalAnimator.getVVH(animateTransformView, GlobalAnimator.getScaleYHolder(toScale)));
                    // The rotation starts from 0 because the edit-mode view was turned upright at
                    // double tap.
                    holderList.add(GlobalAnimator.getVVH(animateTransformView, GlobalAnimator.getRotationHolderShortWay(0, toRotate)));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // The real view takes the target values and becomes visible before the copy is
                    // removed, so the text does not vanish for a frame.
                    transformView.setViewCenter(toCenterPosition);
                    transformView.setViewScale(toScale);
                    transformView.setViewAngle(toRotate);
                    transformView.refreshViewTransform();
                    transformView.setVisibility(VISIBLE);
                    removeView(animateTransformView);
                    animateTransformView.dismiss();

                    if (editTextAnimationCallback != null) {
                        editTextAnimationCallback.onAddAnimationEnd(transformView, isApply);
                    }

                    GlobalInteraction.endIgnoringAllEvents();
                }
            });
        }

        // Custom mode is switched off on every path, after the branch has settled which item is
        // selected.
        selectedDecoItem.setCustomMode(false);

        showHideCursor(false, false, false, false);

        toggleTextEditMode(false, new Runnable() {
            @Override
            public void run() {
                // Handles only the path with no animation, where this callback reports the result
                // and ends the event ignore.
                if (transformView == null) {

                    if (editTextAnimationCallback != null) {
                        editTextAnimationCallback.onAddAnimationEnd(selectedTransformView, isApply);
                    }

                    GlobalInteraction.endIgnoringAllEvents();
                }
            }
        });
    }
}
