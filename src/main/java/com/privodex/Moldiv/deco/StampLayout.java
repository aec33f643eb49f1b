/*
 * Handles every stamp decoration on the edit canvas: touch input, adding, copying, straightening
 * and removal. Its model is the static DecoLayout.deco_list, shared with other code, whose order
 * is kept in step with the child order of deco_item_layout by the sorting helpers. Hit-testing
 * walks that list from its end, so the last entry counts as the topmost item. deco_item_listener
 * sets the selection and mode flags on ACTION_DOWN, applies moves and pinches, resets them on
 * ACTION_UP, and passes events to a GestureDetector for taps, drags and long presses.
 * selected_item is reconciled with a per-stamp temp-selected flag through checkSelectedItem and
 * setSelectedTempIndex. Common.isAnimationWorking and GlobalInteraction block input while the
 * pulse, remove and copy animations run.
 */
package com.privodex.Moldiv.deco;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Time;
import android.text.style.StyleSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.billing.DecoShopUtil;
import com.privodex.Moldiv.collage.edit.EditActivity;
import com.privodex.Moldiv.deco.sticker.StickerCategory;
import com.privodex.Moldiv.deco.sticker.StickerCategoryLayout;
import com.privodex.Moldiv.deco.sticker.StickerItem;
import com.privodex.Moldiv.deco.sticker.StickerObject;
import com.privodex.Moldiv.deco.sticker.stamp.StampControlView;
import com.privodex.Moldiv.deco.sticker.stamp.StampInfo;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.model.MagazineAttachment;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Constants;
import com.privodex.util.PositionUtil;
import com.privodex.util.animation.ViewAlphaAnimation;
import com.pelratec.GlobalInteraction;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;

import static com.privodex.Moldiv.deco.DecoLayout.deco_list;

public class StampLayout {

    // STATIC VARIABLES
    public static boolean isFreeStampTapHereOn;

    /**
     * Created lazily by randomInt and seeded from the current time in milliseconds. Being static,
     * it is shared by every StampLayout instance.
     */
    private static Random randomGenerator;

    // CLASSES
    protected GestureDetector mGestureDetector;
    /**
     * Receives only the events that deco_item_listener passes on, which excludes events while a
     * long press is being dragged.
     */
    protected GestureListener mGestureListener;

    // DELEGATE
    private DecoLayoutDelegate delegate = null;
    /**
     * Called once the clear-all removal animation ends. The call has no null check, so this must
     * be set before a CLEAR dialog can be confirmed.
     */
    public ClearStampDelegate clear_listener;
    /**
     * Used without a null check by itemRemoveButton and setGroupCollapseState, so it must be
     * assigned before either runs.
     */
    public UpgradeStampDelegate stampUpgrade_listener;

    // CUSTOM CLASS
    private StickerCategoryLayout stickerCategoryLayout;

    // CONTEXT VARIABLES
    private Context context;
    /**
     * Container for the stamp views. Each stamp view is sized to this container and centred in it,
     * so item coordinates also work as view-local coordinates.
     */
    private RelativeLayout deco_item_layout;
    /**
     * Supplies the visible view rectangle and the layout type, which itemCopyButton uses to clamp
     * and offset copies.
     */
    private LayoutViewController controller;

    // VARIABLES
    public int selected_item;

    /**
     * Set on ACTION_DOWN when the body of an item is hit. onScroll then moves the item instead of
     * rotating it.
     */
    public boolean isStamp;     // touch stamp
    /**
     * Set on ACTION_DOWN when an item's scale handle is hit. onScroll then passes the finger to
     * rotate_move.
     */
    public boolean isScale;     // touch scale
    /**
     * True while two pointers are down. Single-finger scroll, tap and long-press handling are
     * skipped during a pinch.
     */
    private boolean isMulti;     // touch multi
    /**
     * True while the dragged item sits in the delegate's removal position. Releasing in that state
     * deletes the item instead of settling it.
     */
    private boolean isRemove;    // drag remove
    /**
     * Set true by setInactiveSubButtons when no type-200 item is left. The add methods re-enable
     * the sub buttons only while it is true.
     */
    private boolean isEmpty;    // no stamps on canvas
    /**
     * While true, raw events go to the item's scrollBy(MotionEvent) instead of the gesture
     * detector. It is cleared on ACTION_UP or ACTION_POINTER_UP.
     */
    private boolean isLongPress;

    /**
     * Last computed pinch midpoint. The value 0 means "no previous midpoint", so the first move
     * after a reset does not scroll.
     */
    private float previousX;
    private float previousY;
    /**
     * Offset from the finger midpoint to the item centre, captured on ACTION_POINTER_DOWN so the
     * item does not jump to the fingers.
     */
    private float previous_gap_x;
    private float previous_gap_y;

    /**
     * Finger angle in degrees at the first pinch move. Later moves add their difference from it to
     * previous_degree.
     */
    private float touch_degree;
    private float previous_degree;

    /**
     * Finger distance at the first pinch move. Later moves add the ratio to it, minus one, to
     * previous_scale.
     */
    private float touch_scale;
    private float previous_scale;

    public enum LayoutArea {
        LEFT, TOP, RIGHT, BOTTOM;
    }

    // UI COMPONENTS
    private ImageView straightenButton;
    private ImageView copyButton;
    private ImageView deleteButton;

    // CONSTRUCTOR
    public StampLayout(Context c, RelativeLayout layout, LayoutViewController controller) {
        // The context is cast to EditActivity here and in other methods, so it must be that
        // activity.
        context = c;
        this.controller = controller;

        deco_item_layout = layout;
        selected_item = -1;

        // When the key has never been stored, the flag defaults to true.
        isFreeStampTapHereOn = GlobalPreferences.getSharedPreferences(context).getBoolean("isStampTapHereFirst", true);

        EditActivity activity = (EditActivity) context;

        straightenButton = (ImageView) activity.findViewById(R.id.mainSub_Stamp_straighten);
        copyButton = (ImageView) activity.findViewById(R.id.mainSub_Stamp_copy);
        deleteButton = (ImageView) activity.findViewById(R.id.mainSub_Stamp_erase);

        mGestureListener = new GestureListener();
        // One detector is kept for the object's lifetime. It is fed from the end of
        // deco_item_listener.
        mGestureDetector = new GestureDetector(context, mGestureListener, null, true);
    }

    /**
     * Deletes a directory depth-first: files and subfolders go before the folder itself, because
     * File.delete does not remove a non-empty directory. A missing path does nothing.
     */
    private void removeFolder(String path) {
        File folder = new File(path);
        if (folder.exists()) {
            File[] fileList = folder.listFiles();

            for (File f : fileList) {
                if (f.isDirectory()) {
                    removeFolder(f.getAbsolutePath());
                } else {
                    f.delete();
                }
            }

            folder.delete();
        }
    }

    private void setGroupCollapseState(int index, boolean expand) {
        // An index beyond the known purchase states is passed to the upgrade listener instead of
        // being looked up.
        if (index >= DecoShopUtil.stampItemState.size()) {
            stampUpgrade_listener.onClickStampUpgrade();
            return;
        }

        // For a purchased group, only the expand state is stored.
        if (DecoShopUtil.stampItemState.get(index).getPurchaseState()) {
            DecoShopUtil.stampItemState.get(index).setExpandState(expand);
            return;
        }

        Message message = new Message();
        message.arg1 = DecoShopUtil.stampItemState.get(index).getGroupIndex();
    }

    /**
     * Turns detector callbacks into actions on the currently selected item.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // Taps are ignored while an animation runs or during a pinch.
            if (Common.isAnimationWorking || isMulti) {
                return true;
            }

            // Moves the tapped item to the end of the list and to the top of the view stack before
            // pulsing it. After this, selected_item is the last index.
            sortingDESDecoItem();

            // IS ANY ITEM SELECTED ON CANVAS
            Message message = Message.obtain();
            // The index travels boxed as an Integer in Message.obj, and the handler unboxes it.
            message.obj = selected_item;
            selectStamp_toFront_handler.sendMessage(message);

            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            // Only type-300 items react to a double tap. The delegate is then told both the double
            // tap and a touch end with code 200.
            if (deco_list.get(selected_item).item_type != 300) {
                return false;
            }

            if (delegate != null) {
                delegate.onCollageDoubleTap(selected_item);
            }

            if (delegate != null) {
                delegate.onDecoItemTouchEnd(200);
            }

            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // The detector can report a scroll without a starting event, so a null is treated as
            // "not handled".
            if (e1 == null || e2 == null) {
                return false;
            }

            // Multi-finger movement is handled by the pinch code in deco_item_listener, not here.
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return false;
            }

            if (isMulti) {
                return false;
            }

            // A drag cancels the click state set on ACTION_DOWN, and clipping is switched off
            // while the item moves.
            deco_list.get(selected_item).isStampClick = false;
            DecoLayout.deco_item_layout.toggleClippingFlag(false);

            // Over the removal position, the delete button is enabled and shown selected.
            // Elsewhere it stays enabled only if any type-200 item exists, and it is deselected.
            if (delegate.isRemovePosition(selected_item)) {
                isRemove = true;
                deleteButton.setEnabled(true);
                deleteButton.setSelected(true);
            } else {
                isRemove = false;
                if (!checkHasStampItem()) {
                    deleteButton.setEnabled(false);
                } else {
                    deleteButton.setEnabled(true);
                }
                deleteButton.setSelected(false);
            }

            // distanceX and distanceY are the previous position minus the current one, so they are
            // negated to make the item follow the finger. Example: a finger moving 10 px right
            // gives distanceX = -10, which becomes scrollBy(10, ...).
            if (isStamp) {

                DecoControlView current_item = deco_list.get(selected_item);
                current_item.scrollBy(-distanceX, -distanceY);

                if (delegate != null) {
                    // The reported point uses raw coordinates minus the top cutout inset, the same
                    // space that ACTION_DOWN hit-testing uses.
                    delegate.onDecoItemDragging(deco_list.get(selected_item),
                            new Point((int) e2.getRawX(),
                                    (int) (e2.getRawY() - GlobalFeature.getCutoutInsetTop())),
                                    (int) (-distanceX), (int) (-distanceY));
                }

            } else if (isScale) {
                // Dragging the handle passes the view-local finger position to rotate_move.
                deco_list.get(selected_item).rotate_move(e2.getX(), e2.getY());
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent e) {

            // A long press only applies to type-300 items, and not during a pinch or a handle
            // drag.
            if (!(deco_list.get(selected_item).item_type == 300) ||
                    isMulti || isScale) {
                return;
            }

            StampLayout.this.startPushAction(selected_item);

            super.onLongPress(e);
        }

    }

    /**
     * Starts the long-press push. The item goes to index 0 and to the bottom of the view stack
     * first, because the toBack handler reads selected_item, which is then 0.
     */
    public void startPushAction(int index) {
        selected_item = index;

        isLongPress = true;

        sortingAESDecoItem();
        selectStamp_toBack_handler.sendEmptyMessage(0);
    }

    /**
     * Linear scan that returns true as soon as any type-200 item is found. An empty list gives
     * false.
     */
    public boolean checkHasStampItem() {

        for (int i = 0; i < deco_list.size(); i++) {
            if (deco_list.get(i).item_type == 200) {
                return true;
            }
        }

        return false;
    }

    public void cleanUp() {
    }

    /**
     * Stores the values as one JSON array string under the given key.
     */
    public void setStringArrayPref(Context context, String key, ArrayList<String> values) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < values.size(); i++) {
            a.put(values.get(i));
        }

        SharedPreferences.Editor editor = GlobalPreferences.getSharedPreferences(context).edit();
        // An empty list stores null, which SharedPreferences treats as removing the key. commit
        // writes synchronously, and its result is not checked.
        if (!values.isEmpty()) {
            editor.putString(key, a.toString());
        } else {
            editor.putString(key, null);
        }
        editor.commit();
    }

    /**
     * Main touch entry for stamps. It returns true when it consumes the event, and false when
     * nothing was hit so the caller can pass the event on.
     */
    public boolean deco_item_listener(MotionEvent event) {

        // All events are swallowed while an animation is flagged as running.
        if (Common.isAnimationWorking) {
            return true;
        }

        // With no items, no event is consumed.
        if (deco_list.isEmpty()) {
            return false;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            // PRIMARY GESTURE
            case MotionEvent.ACTION_DOWN:

                // Raw screen coordinates are shifted up by the top cutout inset before
                // hit-testing.
                float x = event.getRawX();
                float y = event.getRawY() - GlobalFeature.getCutoutInsetTop();
                DecoControlView.TouchStatus result = null;

                // Walks from the end so the topmost item wins. Type-100 items are skipped, and
                // type-300 items are only eligible while their collage mode is on.
                for (int i = deco_list.size() - 1; i >= 0; i--) {
                    if (deco_list.get(i).item_type == 100) {
                        continue;
                    }

                    // 스탬프 터치 모드일때만 스탬프 터치 가능
                    if (deco_list.get(i).item_type == 200 &&
                            EditActivity.current_main_page != EditActivity.EditMode.Stamp) {
                        continue;
                    }

                    if ((deco_list.get(i).item_type == 300) &&
                            !((CollageControlView) deco_list.get(i)).isCollageMode) {
                        continue;
                    }

                    // The first item that reports a body or handle hit becomes the selection, and
                    // the loop stops.
                    result = deco_list.get(i).checkTouch(x, y);

                    if (result == DecoControlView.TouchStatus.STAMP) {

                        // A second touch on the item that is already selected and drawn is marked
                        // as a click. onScroll clears the mark if the touch turns into a drag.
                        if (selected_item == i && deco_list.get(i).drawFlag) {
                            deco_list.get(selected_item).isStampClick = true;
                        }

                        // Guide lines are switched off on the old selection before selected_item
                        // changes. Reversing these two calls would leave the old item's lines on.
                        setOffGuideLine(selected_item);
                        setSelectedItemPosition(i);

                        // The body hit only sets the mode flag. The actual movement is done by the
                        // detector's onScroll.
                        isStamp = true;

                        break;

                    } else if (result == DecoControlView.TouchStatus.SCALE) {

                        setOffGuideLine(selected_item);
                        setSelectedItemPosition(i);

                        // A handle hit sets scale mode, which onScroll turns into rotate_move.
                        isScale = true;

                        break;
                    }
                }

                // When nothing was hit, the event is not consumed and the detector is not fed.
                if (!isTouchStamp()) {
                    return false;
                }

                // The delegate is told that a touch with code 200 began before the guide lines are
                // faded in.
                if (delegate != null) {
                    delegate.onDecoItemTouchBegin(200);
                }

                deco_list.get(selected_item).fadeInLines();

                break;

            case MotionEvent.ACTION_MOVE:

                // In a magazine layout, moving a magazine stamp enables the adjust-reset button.
                // The selected item is cast to StampControlView here.
                if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
                    if (((StampControlView) deco_list.get(selected_item)).stampInfo.isMagazineItem()) {
                        EditActivity.subviewController.setAdjustResetButtonEnabled(true);
                    }
                }

                // Worked pinch example: fingers at (100,100) and (300,200) give dx = -200 and dy =
                // -100, and the midpoint is (-100+300, -50+200) = (200,150). That midpoint is then
                // shifted by previous_gap.
                if (isMulti) {
                    float newX = event.getX(0);
                    float newY = event.getY(0);
                    float newX2 = event.getX(1);
                    float newY2 = event.getY(1);

                    // x
                    float dx = newX - newX2;
                    // y
                    float dy = newY - newY2;

                    float tempX = (dx / 2.0f) + newX2;
                    float tempY = (dy / 2.0f) + newY2;

                    // determine middle point
                    float midx = tempX + previous_gap_x;
                    // Adding the gap captured at pointer-down turns the finger midpoint into the
                    // item's intended centre.
                    float midy = tempY + previous_gap_y;

                    // The step between the old and new centre is applied to the item.
                    float valueX = midx - previousX;
                    float valueY = midy - previousY;

                    // previousX and previousY are zeroed by resetMultiPointUp, so the first move
                    // after a reset only records the midpoint.
                    if (previousX != 0 && previousY != 0)
                        deco_list.get(selected_item).scrollBy(valueX, valueY);

                    previousX = midx;
                    previousY = midy;


                    // determine scale factor
                    float newScale = (float) Math.sqrt(Math.abs(dx) * Math.abs(dx) + Math.abs(dy) * Math.abs(dy));
                    // The first move stores the baseline distance. In the example above it is
                    // sqrt(200²+100²) ≈ 223.6.
                    if (touch_scale == 0)
                        touch_scale = newScale;

                    // The scale change is additive, not multiplicative. Doubling the finger
                    // distance adds 1.0, so a previous_scale of 0.5 becomes 1.5.
                    deco_list.get(selected_item).setScale(previous_scale + ((newScale / touch_scale) - 1.0f));


                    // determine rotate factor
                    float newDegree = (float) Math.toDegrees((float) Math.atan2(dy, dx));
                    // atan2 gives the finger angle in degrees. The first move stores it as the
                    // baseline.
                    if (touch_degree == 0)
                        touch_degree = newDegree;

                    // The item turns by the finger rotation since the baseline, added to its angle
                    // at pointer-down.
                    deco_list.get(selected_item).setAngle(previous_degree + (newDegree - touch_degree));

                    // The removal check and the delete button update repeat onScroll's rules,
                    // because onScroll skips multi-touch events.
                    if (delegate.isRemovePosition(selected_item)) {
                        isRemove = true;
                        deleteButton.setEnabled(true);
                        deleteButton.setSelected(true);
                    } else {
                        isRemove = false;
                        if (!checkHasStampItem()) {
                            deleteButton.setEnabled(false);
                        } else {
                            deleteButton.setEnabled(true);
                        }
                        deleteButton.setSelected(false);
                    }

                    if (delegate != null) {

                        delegate.onDecoItemDragging(
                                deco_list.get(selected_item),
                                new Point((int) event.getRawX(),
                                        (int) (event.getRawY() - GlobalFeature.getCutoutInsetTop())),
                                (int) (-valueX), (int) (-valueY));
                    }
                }

                // A move without an active mode is not consumed.
                if (!isTouchStamp()) {
                    return false;
                }

                break;

            case MotionEvent.ACTION_UP:

                // The delegate is told the touch ended before the active-mode check.
                if (delegate != null) {
                    delegate.onDecoItemTouchEnd(200);
                }

                if (!isTouchStamp()) {
                    return false;
                } else {

                    // Releasing over the removal position deletes the item. Otherwise its lines
                    // fade out and collage items are pulled back toward the canvas.
                    if (isRemove) {
                        itemRemoveButton();
                    } else {
                        deco_list.get(selected_item).fadeOutLines(800);
                        itemPositionReturnToCanvas();
                    }

                    // All mode flags are cleared, so the next ACTION_DOWN starts from a neutral
                    // state.
                    isRemove = false;
                    isScale = false;
                    isStamp = false;
                    isMulti = false;

                    // Ending a long press also resets the item's long-touch state, matching
                    // resetMultiPointUp.
                    if (isLongPress) {
                        isLongPress = false;
                        deco_list.get(selected_item).resetLongTouchValues();
                    }
                }

                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                // A second finger does nothing until some item is selected.
                if (selected_item == -1) {
                    break;
                }

                // A handle drag becomes a body drag when a second finger lands. Once the pinch
                // ends, the remaining finger then moves the item.
                if (isScale) {
                    isScale = false;
                    isStamp = true;
                }

                isMulti = true;

                // Example: item centre (250,200) and finger midpoint (200,150) give a gap of
                // (50,50). The first move with unchanged fingers then yields a centre of (250,200)
                // and a step of 0.
                previousX = deco_list.get(selected_item).getCenterX();
                previousY = deco_list.get(selected_item).getCenterY();

                float touch0x = event.getX(0);
                float touch0y = event.getY(0);
                float touch1x = event.getX(1);
                float touch1y = event.getY(1);

                float tempTouch_gap_x = touch0x - touch1x;
                float tempTouch_gap_y = touch0y - touch1y;

                previous_gap_x = previousX - (tempTouch_gap_x / 2.0f + touch1x);
                previous_gap_y = previousY - (tempTouch_gap_y / 2.0f + touch1y);


                // The item's scale and angle at pointer-down are the bases that pinch changes are
                // added to.
                previous_scale = deco_list.get(selected_item).getScale();

                previous_degree = deco_list.get(selected_item).getAngle();

                DecoLayout.deco_item_layout.toggleClippingFlag(false);

                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch resets all pinch baselines.
                resetMultiPointUp();
                break;
        }

        // During a long press, raw events go straight to the item, and the gesture detector is
        // bypassed.
        if (isLongPress) {
            deco_list.get(selected_item).scrollBy(event);
        } else {
            mGestureDetector.onTouchEvent(event);
        }

        return true;
    }

    /**
     * On tablets a running pinch is reset, so configuration changes do not leave stale pinch
     * baselines.
     */
    public void setConfigurationChange() {

        if (GlobalFeature.getScreenType().isTablet()) {

            if (isMulti) {
                resetMultiPointUp();
            }

            ImageView pos = (ImageView) ((EditActivity)context).findViewById(R.id.mainSub_Stamp_stamp);
            Rect r = new Rect();
            pos.getGlobalVisibleRect(r);

            Math.min(context.getResources().getDisplayMetrics().widthPixels,
                    context.getResources().getDisplayMetrics().heightPixels);
        }
    }

    /**
     * Zeroing the fields re-arms the zero checks in the ACTION_MOVE branch, so the next pinch
     * captures fresh baselines.
     */
    private void resetMultiPointUp() {
        isMulti = false;
        previousX = 0;
        previousY = 0;
        touch_scale = 0;
        previous_scale = 0;
        touch_degree = 0;
        previous_degree = 0;

        // A long press also ends when a pointer lifts, and the item's long-touch values are reset.
        if (isLongPress) {
            isLongPress = false;
            deco_list.get(selected_item).resetLongTouchValues();
        }
    }

    /**
     * True when any touch mode is active, which decides whether move and up events are consumed.
     */
    private boolean isTouchStamp() {

        if (isStamp || isScale || isMulti || isRemove) {
            return true;
        }

        return false;
    }

    // Pulls a collage item that was dragged fully outside the inner canvas area back to its edge.
    private void itemPositionReturnToCanvas() {

        // Acts only on the current selection after a release.
        DecoControlView deco_item = deco_list.get(selected_item);

        // 콜라쥬 상태가 아니라면 return.
        if (deco_item.item_type != 300) {
            return;
        }

        RectF clipping_scheme = new RectF();
        clipping_scheme.set(DecoParentLayout.clipRect);

        // The inner area is inset by 20% of the clip rectangle's longer side. Example: a 1000x800
        // clip gives an offset of 200, so the area spans from left+200 to right-200 and from
        // top+200 to bottom-200.
        float offset = Math.max(clipping_scheme.width(), clipping_scheme.height()) * 0.2f;

        RectF remove_area = new RectF(
                clipping_scheme.left + offset,
                clipping_scheme.top + offset,
                clipping_scheme.right - offset,
                clipping_scheme.bottom - offset);


        float deco_item_scale = deco_item.getScale();
        float deco_item_degree = deco_item.getAngle();

        // The item rectangle's corners are transformed by the item's scale, then rotated about the
        // rectangle centre, to find where they are drawn.
        RectF originRect = new RectF(deco_item.getItemRect());

        Matrix transform_matrix = new Matrix();
        transform_matrix.setScale(deco_item_scale, deco_item_scale, originRect.centerX(), originRect.centerY());
        transform_matrix.postRotate(deco_item_degree, originRect.centerX(), originRect.centerY());

        // One two-element buffer is reused. mapPoints overwrites it in place, so each corner is
        // loaded just before it is mapped.
        float[] transfer_value = new float[2];

        transfer_value[0] = originRect.left;
        transfer_value[1] = originRect.top;

        PointF T_TL = new PointF();
        transform_matrix.mapPoints(transfer_value);
        T_TL.set(transfer_value[0], transfer_value[1]);

        transfer_value[0] = originRect.right;
        transfer_value[1] = originRect.top;

        PointF T_TR = new PointF();
        transform_matrix.mapPoints(transfer_value);
        T_TR.set(transfer_value[0], transfer_value[1]);

        transfer_value[0] = originRect.left;
        transfer_value[1] = originRect.bottom;

        PointF T_BL = new PointF();
        transform_matrix.mapPoints(transfer_value);
        T_BL.set(transfer_value[0], transfer_value[1]);

        transfer_value[0] = originRect.right;
        transfer_value[1] = originRect.bottom;

        PointF T_BR = new PointF();
        transform_matrix.mapPoints(transfer_value);
        T_BR.set(transfer_value[0], transfer_value[1]);

        float xGap = 0, yGap = 0;


        // The item is moved only when none of its four transformed corners lies inside the inner
        // area.
        if (!remove_area.contains(T_TL.x, T_TL.y) &&
                !remove_area.contains(T_TR.x, T_TR.y) &&
                !remove_area.contains(T_BL.x, T_BL.y) &&
                !remove_area.contains(T_BR.x, T_BR.y)) {

            // The unrotated centre picks the side. For an item left of the area, its rightmost
            // corner is moved onto the area's left edge. Example: left edge 200 and rightmost
            // corner x 150 give xGap = 50.
            if (originRect.centerX() < remove_area.left) {
                float xValue = Math.max(Math.max(T_TL.x, T_BL.x), Math.max(T_BR.x, T_TR.x));

                if (xValue < remove_area.left) {
                    xGap = remove_area.left - xValue;
                }

            } else if (originRect.centerX() > remove_area.right) {
                // For an item right of the area, its leftmost corner is moved onto the right edge,
                // which gives a negative gap.
                float xValue = Math.min(Math.min(T_TL.x, T_BL.x), Math.min(T_BR.x, T_TR.x));
                if (xValue > remove_area.right) {
                    xGap = remove_area.right - xValue;
                }
            }


            // Vertical handling mirrors the horizontal case, using the lowest and the highest
            // corners.
            if (originRect.centerY() < remove_area.top) {
                float yValue = Math.max(Math.max(T_TL.y, T_BL.y), Math.max(T_BR.y, T_TR.y));

                if (yValue < remove_area.top) {
                    yGap = remove_area.top - yValue;
                }

            } else if (originRect.centerY() > remove_area.bottom) {
                float yValue = Math.min(Math.min(T_TL.y, T_BL.y), Math.min(T_BR.y, T_TR.y));

                if (yValue > remove_area.bottom) {
                    yGap = remove_area.bottom - yValue;
                }
            }

            // One translation applies both gaps. A gap stays 0 on an axis where the centre is
            // inside the area.
            deco_item.scrollBy(xGap, yGap);
        }
    }

    /**
     * Other methods cast this context to EditActivity, so it must be that activity.
     */
    public void setContext(Context c) {
        context = c;
    }

    public Context getContext() {
        return context;
    }

    public void setController(LayoutViewController controller) {
        this.controller = controller;
    }

    public void setDelegate(DecoLayoutDelegate delegate) {
        this.delegate = delegate;
    }


    public void setClearStampDelegate(ClearStampDelegate clear_delegate) {
        this.clear_listener = clear_delegate;
    }

    public void setStampUpgradeDelegate(UpgradeStampDelegate upgrade_delegate) {
        this.stampUpgrade_listener = upgrade_delegate;
    }


    /**
     * Moves the selected item to the top: last in the list and last among the views. Both orders
     * change together, and selected_item must be a valid index.
     */
    public void sortingDESDecoItem() {

        DecoControlView temp = deco_list.remove(selected_item);
        deco_list.add(DecoLayout.deco_list.size(), temp);
        // Removing and re-adding the view puts it last in the child order, so it draws over the
        // others.
        deco_item_layout.removeView(temp);
        deco_item_layout.addView(temp);
        selected_item = deco_list.size() - 1;
    }

    /**
     * Mirror of sortingDESDecoItem: the selected item goes to index 0 and to the bottom of the
     * view stack.
     */
    public void sortingAESDecoItem() {

        DecoControlView temp = deco_list.remove(selected_item);
        deco_list.add(0, temp);
        deco_item_layout.removeView(temp);
        deco_item_layout.addView(temp, 0);
        selected_item = 0;
    }

    /**
     * Acts on the current selected_item. Every caller in this class passes that same value.
     */
    private void setOffGuideLine(int current_pos) {

        // Guards against a null or empty list and against a selection index that is -1 or out of
        // range.
        if (DecoLayout.deco_list == null || DecoLayout.deco_list.size() <= 0 || selected_item <= -1 || DecoLayout.deco_list.size() <= selected_item) {
            return;
        }

        DecoLayout.deco_list.get(selected_item).setOffLines();
    }

    /**
     * Syncs selected_item from the temp-selected flag before returning it.
     */
    public int getSelectedItemIndex() {
        checkSelectedItem();

        return selected_item;
    }

    /**
     * Selects the last (toBottom) or first type-200 item, or -1 when there is none. Example: types
     * [100,200,300,200] give 3 with toBottom and 1 without.
     */
    public void updateSelectedItemIndex(boolean toBottom) {

        selected_item = -1;

        if (toBottom) {
            for (int i = deco_list.size() - 1; i >= 0; i--) {

                if (deco_list.get(i).item_type == 200) {
                    selected_item = i;
                    break;
                }
            }
        } else {
            for (int i = 0; i < deco_list.size(); i++) {

                if (deco_list.get(i).item_type == 200) {
                    selected_item = i;
                    break;
                }
            }
        }

        // Mirrors the result into the temp-selected flags, and clears all of them when the result
        // is -1.
        setSelectedTempIndex(selected_item);
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built this object. Its messages carry the item index.
     */
    public final Handler selectStamp_toFront_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            final int position = (Integer) msg.obj;

            // Because stamp views fill the canvas, the item's centre coordinates work directly as
            // the scale pivot.
            ScaleAnimation anim = new ScaleAnimation(1, 1.15f, 1, 1.15f, deco_list.get(position).getCenterX(), deco_list.get(position).getCenterY());

            // 150 ms up to 1.15x, then one reversed repeat back down, for about 300 ms in total.
            anim.setDuration(150);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(1);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    deco_list.get(position).invalidate();
                    // The global flag blocks touch handling, copy and remove until the pulse ends.
                    Common.isAnimationWorking = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The flag is cleared and the guide lines fade out only when the pulse
                    // completes.
                    Common.isAnimationWorking = false;
                    deco_list.get(position).fadeOutLines(500);
                }
            });

            deco_list.get(position).startAnimation(anim);
        }
    };

    /**
     * Plays the long-press push. The pressed item shrinks while every other item is pushed away
     * from it and then returns.
     */
    private final Handler selectStamp_toBack_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            PointF point;

            // The pressed item's rectangle is read once and used as the origin for every other
            // item's push.
            final Rect originRect = deco_list.get(selected_item).getItemRect();

            for (int i = 0; i < deco_list.size(); i++) {

                Animation anim;

                final DecoControlView stamp = deco_list.get(i);

                // Scaled to 0.7 about its own centre, then reversed, over 250 ms each way.
                if (i == selected_item) {
                    anim = new ScaleAnimation(1, 0.7f, 1, 0.7f, originRect.centerX(), originRect.centerY());
                } else {
                    // Other items are translated by a fraction of the parent size computed by
                    // getRatioToMove.
                    point = StampLayout.this.getRatioToMove(i, originRect);

                    anim = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, point.x,
                            Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, point.y);
                }

                // A single reversed repeat brings every item back to where it started.
                anim.setRepeatCount(1);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setDuration(250);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Each item's lines fade once its own animation finishes.
                        stamp.fadeOutLines(500);
                    }
                });

                stamp.startAnimation(anim);
            }
        }
    };

    /**
     * Returns a push direction as fractions of the parent size for the item at position, pointing
     * away from rect's centre.
     */
    private PointF getRatioToMove(int position, Rect rect) {

        Rect itemViewRect = deco_list.get(position).getItemRect();

        float slope = 0;
        float temp_x = 0;
        float temp_y = 0;

        // The slope is |dy/dx| between the two centres. It stays 0 when the centres share a row or
        // a column.
        if ((itemViewRect.centerY() - rect.centerY()) != 0 && (itemViewRect.centerX() - rect.centerX()) != 0) {
            slope = Math.abs((itemViewRect.centerY() - rect.centerY()) / (float) (itemViewRect.centerX() - rect.centerX()));
        }

        // Slopes above 60, or NaN or infinite, are replaced with a random value from 0.00 to 5.99.
        if (slope > 60.f || Float.isNaN(slope) || Float.isInfinite(slope)) {
            slope = randomInt(600) * 0.01f;
        }

        // Half the diagonal of the pressed rectangle. Example: 200x200 gives about 141.4.
        final float max_radius = (float) (Math.sqrt((rect.width() * rect.width()) + (rect.height() * rect.height())) / 2.0f);
        // Half the distance between the two centres. Example: centres 200 px apart give 100.
        final float draw_distance = (float) Math.sqrt(Math.pow(itemViewRect.centerY() - rect.centerY(), 2) + Math.pow(itemViewRect.centerX() - rect.centerX(), 2)) / 2.0f;

        // The x part of a step of length |max_radius - draw_distance| along the slope. Example:
        // slope 0 gives 41.4, which grows to about 47.6 after the 1.15 factor.
        float max_distance = (float) (Math.sqrt(Math.pow(max_radius - draw_distance, 2) / (1 + Math.pow(slope, 2))));
        float compute_distance = max_distance * 1.15f;

        // The y push follows the slope from the x push.
        temp_x = compute_distance;
        temp_y = slope * compute_distance;

        // Items within 2 px of the pressed centre's column get a random horizontal sign. Otherwise
        // items to its left are pushed left.
        if (Math.abs(itemViewRect.centerX() - rect.centerX()) <= 2) {
            temp_x *= (randomInt(2) == 1 ? -1 : 1);
        } else if (itemViewRect.centerX() < rect.centerX()) {
            temp_x = -temp_x;
        }

        // The same rule applies vertically. Items at or above the pressed centre are pushed up.
        if (Math.abs(itemViewRect.centerY() - rect.centerY()) <= 2) {
            temp_y *= (randomInt(2) == 1 ? -1 : 1);
        } else if (itemViewRect.centerY() <= rect.centerY()) {
            temp_y = -temp_y;
        }

        float originStampScale = deco_list.get(position).getScale();
        // The reference length is 1.5 times the item size, divided by its scale.
        float baseX = (itemViewRect.width() * 1.5f) / originStampScale;
        float baseY = (itemViewRect.height() * 1.5f) / originStampScale;

        float maxX = Math.max(temp_x, baseX);
        float maxY = Math.max(temp_y, baseY);

        float minX = Math.min(temp_x, baseX);
        float minY = Math.min(temp_y, baseY);

        // Dividing the smaller value by the larger one gives a fraction. Example: 47.6 against a
        // base of 150 gives 0.317, and a negative push stays negative.
        temp_x = minX / maxX;
        temp_y = minY / maxY;

        // Infinite ratios fall back to no movement on that axis.
        if (Float.isInfinite(temp_x))
            temp_x = 0;

        if (Float.isInfinite(temp_y))
            temp_y = 0;

        return new PointF(temp_x, temp_y);
    }

    /**
     * Returns a value from 0 to bound-1, and bound must be positive.
     */
    private static int randomInt(int bound) {

        // The shared generator is created on first use.
        if (randomGenerator == null) {
            Time now = new Time();
            now.setToNow();

            randomGenerator = new Random(now.toMillis(false));
        }

        return randomGenerator.nextInt(bound);
    }

    /**
     * Returns a value from -150 to -50 or from 50 to 149. Example: randomInt gives 99, so rand =
     * -1, which becomes -51, while 100 gives rand = 0, which becomes 50.
     */
    private static float getRandomValue() {
        int rand = randomInt(200) - 100;
        return (rand < 0 ? rand - 50 : rand + 50);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////

    // UI COMPONENTS
    public void setStampSubMenu() {

        // LAYOUT - Sticker Layout
        stickerCategoryLayout = new StickerCategoryLayout(context);

        // The category panel is built with a listener whose callbacks take no action here.
        stickerCategoryLayout.setOnStickerCategoryDelegate(new StickerCategoryLayout.OnStickerCategoryEventListener() {

            @Override
            public void onStickerCategoryCloseButtonClicked() {

            }

            @Override
            public void onStickerCategoryItemClicked(int categoryIndex, int itemIndex) {

            }

            @Override
            public void onStickerCategoryInAppBannerClicked(StickerCategoryLayout stickerCategoryLayout) {

            }
        });


        // Inserted at child index 1 of the container, which places it in the stacking order above
        // the first child only.
        deco_item_layout.addView(stickerCategoryLayout, 1);

    }

    /**
     * Dispatches on the given status: CLEAR asks to remove all stamps, and CANCEL shows a bold
     * discard prompt.
     */
    public void showDialog(DecoControlView.TouchStatus state) {

        if (state == DecoControlView.TouchStatus.CLEAR) {

            GlobalControl.showDialog(
                    GlobalResource.getString("clear_title"),
                    GlobalResource.getString("clear_all_message"),
                    GlobalResource.getString("ok"),
                    GlobalResource.getString("cancel"),
                    new Runnable() {
                        @Override
                        public void run() {

                            // In a magazine layout, clearing while a magazine stamp is selected
                            // enables the adjust-reset button first.
                            if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
                                if (((StampControlView) deco_list.get(selected_item)).stampInfo.isMagazineItem()) {
                                    EditActivity.subviewController.setAdjustResetButtonEnabled(true);
                                }
                            }

                            // Input stays blocked until the removal animation set ends.
                            GlobalInteraction.beginIgnoringAllEvents();

                            ArrayList<Animator> removeAnimators = new ArrayList<Animator>();
                            // getRemoveAnimator deletes the item from deco_list when called, so
                            // the loop runs backward to keep lower indices valid.
                            for (int i = deco_list.size() - 1; i >= 0; i--) {
                                if (deco_list.get(i).item_type == 200) {
                                    removeAnimators.add(getRemoveAnimator(i));
                                }
                            }

                            // All removal flights play together, and the cleanup runs once when
                            // the whole set finishes.
                            AnimatorSet removeAnimatorSet = new AnimatorSet();
                            removeAnimatorSet.playTogether(removeAnimators);
                            removeAnimatorSet.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);

                                    // Deletes the .stamp folder under the app folder along with
                                    // everything in it.
                                    removeFolder(Constants.folderPath + "/.stamp");

                                    // With no type-200 items left, this sets selected_item to -1.
                                    updateSelectedItemIndex(false);
                                    setInactiveSubButtons();
                                    clearSelectedTempIndex();
                                    // The clear delegate is told after the selection and buttons
                                    // are updated, and before input is unblocked.
                                    clear_listener.onClearStamp();

                                    GlobalInteraction.endIgnoringAllEvents();
                                }
                            });
                            removeAnimatorSet.start();
                        }
                    },
                    null);

        } else if (state == DecoControlView.TouchStatus.CANCEL) {

            // The whole message is made bold with one span covering every character.
            String message = GlobalResource.getString("discard_message");

            SpannableStringBuilder messageBuilder = new SpannableStringBuilder(message);
            messageBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // This dialog is shown with no confirm action.
            GlobalControl.showDialog(null, messageBuilder, GlobalResource.getString("ok"), GlobalResource.getString("cancel"));

        }
    }

    /**
     * Straightens the selected stamp. A stamp that is already level only wiggles as feedback.
     */
    public void itemHorizontalButton() {

        final float originDegree;

        // With an empty list, input is never blocked, so there is no unbalanced begin call.
        if (deco_list.isEmpty()) {
            return;
        }

        // Each branch unblocks input in its animation's end callback.
        GlobalInteraction.beginIgnoringAllEvents();

        // Syncs the selection from the temp flag before the item is used.
        checkSelectedItem();

        setOffGuideLine(selected_item);

        originDegree = deco_list.get(selected_item).getAngle();

        // A level stamp gets a 500 ms, 5-degree rotation shaped by an interpolator resource
        // instead of a real change.
        if (originDegree == 0.0) {

            RotateAnimation anim = new RotateAnimation(0, 5f, deco_list.get(selected_item).getCenterX(), deco_list.get(selected_item).getCenterY());

            anim.setDuration(500);
            anim.setInterpolator(context, R.anim.cycle_1);
            anim.setAnimationListener(new RotateAnimation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    deco_list.get(selected_item).invalidate();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    deco_list.get(selected_item).fadeOutLines(500);
                    GlobalInteraction.endIgnoringAllEvents();
                }
            });

            deco_list.get(selected_item).startAnimation(anim);

        } else {

            RotateAnimation anim;

            // The angle is moved into the range 0 to 360. Example: -30 becomes 330.
            float degree = originDegree;

            if (degree < 0.0f) {
                degree += 360.0f;
            }

            // The shorter way to level is chosen: 330 animates to 360, while 90 animates to 0.
            if (degree > 180.0f) {
                anim = new RotateAnimation(degree, 360, deco_list.get(selected_item).getCenterX(), deco_list.get(selected_item).getCenterY());
            } else {
                anim = new RotateAnimation(degree, 0, deco_list.get(selected_item).getCenterX(), deco_list.get(selected_item).getCenterY());
            }

            anim.setDuration(500);
            anim.setAnimationListener(new RotateAnimation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    deco_list.get(selected_item).invalidate();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    deco_list.get(selected_item).fadeOutLines(500);
                    GlobalInteraction.endIgnoringAllEvents();
                }
            });

            // The angle becomes 0 at once. The rotation animation only replays the turn from the
            // old angle on screen.
            deco_list.get(selected_item).setAngle(0);
            deco_list.get(selected_item).startAnimation(anim);
        }
    }

    /**
     * Copies the selected stamp. A temporary image flies to a nearby random spot, and a real stamp
     * is created there when the flight ends.
     */
    public void itemCopyButton() {

        // Copying is refused during an animation or when nothing is selected.
        if (Common.isAnimationWorking) {
            return;
        }

        if (deco_list.isEmpty() || selected_item < 0) {
            return;
        }

        checkSelectedItem();

        setOffGuideLine(selected_item);

        // Only type-200 items can be copied.
        if (deco_list.get(selected_item).item_type == 200) {
            final StampControlView selectedStamp = (StampControlView) deco_list.get(selected_item);

            // The visible view rectangle later bounds where the copy may land.
            final Rect viewRect = controller.getViewRect();
            final RectF itemRect = new RectF(selectedStamp.getItemRect());

            // The flying image gets its own drawable instance, made from the mutated drawable's
            // constant state.
            Drawable drawable = selectedStamp.deco_stamp.mutate().getConstantState().newDrawable();
            Matrix matrix = new Matrix();
            // The item rectangle is scaled about its centre to the drawn size, which becomes the
            // temporary image's size.
            matrix.setScale(selectedStamp.getScale(), selectedStamp.getScale(), itemRect.centerX(), itemRect.centerY());
            matrix.mapRect(itemRect);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) itemRect.width(), (int) itemRect.height());
            final ImageView copyView = new ImageView(context);
            copyView.setLayoutParams(lp);
            // Translation, not layout position, places the image, so the later animator can move
            // it with the same properties.
            copyView.setTranslationX(itemRect.left);
            copyView.setTranslationY(itemRect.top);
            copyView.setImageDrawable(drawable);
            copyView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            copyView.setRotation(selectedStamp.getAngle());
            deco_item_layout.addView(copyView);


            Random rand = new Random();

            // The copy offset is limited to 60 dp in pixels on each axis.
            int pxCopyDistance = GlobalResource.getPxInt(60);
            int randomX = rand.nextInt();
            int randomY = rand.nextInt();

            // The remainder keeps the sign of the random number, so each offset lies strictly
            // between -px and px.
            randomX %= pxCopyDistance;
            randomY %= pxCopyDistance;

            // Small offsets are pushed out by a quarter of the range. Example: with px 180, an
            // offset of 10 becomes 55 and -20 becomes -65, while 0 stays 0.
            if (Math.abs(randomX) < pxCopyDistance / 4) {
                if (randomX < 0) {
                    randomX -= pxCopyDistance / 4;
                }
                if (randomX > 0) {
                    randomX += pxCopyDistance / 4;
                }
            }

            if (Math.abs(randomY) < pxCopyDistance / 4) {
                if (randomY < 0) {
                    randomY -= pxCopyDistance / 4;
                }
                if (randomY > 0) {
                    randomY += pxCopyDistance / 4;
                }
            }

            // The target is taken from the stamp's own position plus the random offset.
            float stampX = selectedStamp.getStampX();
            float stampY = selectedStamp.getStampY();

            // In a stitch layout, stamp coordinates are shifted into view space by the stitch
            // offset. The end callback undoes this.
            if (controller.layout.getType() == Layout.LayoutType.Stitch) {
                stampX += DecoLayout.stitchOffset.x;
                stampY += DecoLayout.stitchOffset.y;
            }

            float toX = stampX + randomX;
            float toY = stampY + randomY;

            // The target is clamped into the visible view rectangle on each side.
            if (toX <= viewRect.left) {
                toX = viewRect.left;
            }
            if (toY <= viewRect.top) {
                toY = viewRect.top;
            }
            if (toX >= viewRect.right) {
                toX = viewRect.right;
            }
            if (toY >= viewRect.bottom) {
                toY = viewRect.bottom;
            }

            final float finalToX = toX;
            final float finalToY = toY;

            // The translations aim the image's top-left so its centre lands on the target. The
            // flight takes 400 ms.
            Animator copyAnimator = GlobalAnimator.getObjectAnimator(copyView, new PropertyValuesHolder[]{
                    GlobalAnimator.getTranslationXHolder(toX - itemRect.width() / 2.0f),
                    GlobalAnimator.getTranslationYHolder(toY - itemRect.height() / 2.0f),
            });
            copyAnimator.setDuration(400);
            copyAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {

                    // The temporary image is removed before the real stamp is added in its place.
                    deco_item_layout.removeView(copyView);

                    int canvasWidth = deco_item_layout.getWidth();
                    int canvasHeight = deco_item_layout.getHeight();

                    float stampX = finalToX;
                    float stampY = finalToY;

                    // The stitch offset is taken back out, so the new stamp is stored in stamp
                    // coordinates.
                    if (controller.layout.getType() == Layout.LayoutType.Stitch) {
                        stampX -= DecoLayout.stitchOffset.x;
                        stampY -= DecoLayout.stitchOffset.y;
                    }

                    StampInfo stampInfo = ((StampControlView)deco_list.get(selected_item)).getStampInfo();
                    // A magazine stamp's info is rebuilt into a new StampInfo, which also carries
                    // the attachment, before it is given to the copy.
                    if (stampInfo.isMagazineItem()) {
                        StampInfo replacedStampInfo = new StampInfo();
                        replacedStampInfo.setStampInfo(stampInfo);
                        replacedStampInfo.setMagazineAttachment(stampInfo.getMagazineAttachment());
                        stampInfo = replacedStampInfo;
                    }

                    // The copy has the same info, index and path as the original, and is sized to
                    // the whole canvas like the other stamps.
                    StampControlView stampView = new StampControlView(context.getApplicationContext(), 200, canvasWidth, canvasHeight, stampInfo);
                    stampView.stamp_index = ((StampControlView) deco_list.get(selected_item)).stamp_index;
                    stampView.stamp_path = ((StampControlView) deco_list.get(selected_item)).stamp_path;

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    stampView.setAngle(selectedStamp.getAngle());
                    stampView.setScale(selectedStamp.getScale());
                    // The copy keeps the original's angle and scale and sits at the landing point.
                    stampView.setStampXY(stampX, stampY);

                    stampView.isViewSet = true;
                    stampView.setLayoutParams(layoutParams);
                    deco_item_layout.addView(stampView);
                    // Appended last, so the copy is topmost in both the list and the view stack.
                    deco_list.add(deco_list.size(), stampView);

                    // Selecting the last type-200 item makes the copy the selection. Its lines
                    // then flash on and fade over 1 second.
                    updateSelectedItemIndex(true);
                    deco_list.get(selected_item).fadeInLines();
                    deco_list.get(selected_item).fadeOutLines(1000);

                    GlobalInteraction.endIgnoringAllEvents();
                }
            });

            // The copy's scale bump runs alongside the flight: 200 ms up to 1.2x, then 200 ms back
            // to 1.0x when it ends.
            Animator scaleUpAnimator = GlobalAnimator.getObjectAnimator(copyView, new PropertyValuesHolder[]{
                    GlobalAnimator.getScaleXHolder(1.20f),
                    GlobalAnimator.getScaleYHolder(1.20f),
            });
            scaleUpAnimator.setDuration(200);
            final Animator scaleDownAnimator = GlobalAnimator.getObjectAnimator(copyView, new PropertyValuesHolder[]{
                    GlobalAnimator.getScaleXHolder(1.00f),
                    GlobalAnimator.getScaleYHolder(1.00f),
            });
            scaleDownAnimator.setDuration(200);

            scaleUpAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    scaleDownAnimator.start();
                }
            });

            // The flight and the scale-up start together, and the scale-down is chained from the
            // scale-up's end.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(copyAnimator, scaleUpAnimator);
            animatorSet.start();

            // Runs as soon as the animation starts, not when the copy lands.
            setInactiveSubButtons();
        }

    }

    /**
     * Deletes the selected stamp with its flight to the delete button.
     */
    public void itemRemoveButton() {

        if (Common.isAnimationWorking) {
            return;
        }

        if (deco_list.isEmpty() || selected_item < 0) {
            return;
        }

        checkSelectedItem();

        // Removing a magazine stamp in a magazine layout enables the adjust-reset button.
        if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
            if (((StampControlView) deco_list.get(selected_item)).stampInfo.isMagazineItem()) {
                EditActivity.subviewController.setAdjustResetButtonEnabled(true);
            }
        }

        // Moving the item to the end first makes selected_item its final index before it is
        // removed.
        sortingDESDecoItem();

        // The end listener unblocks input when the flight finishes.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                GlobalInteraction.endIgnoringAllEvents();
            }
        });
        animatorSet.play(getRemoveAnimator(selected_item));
        animatorSet.start();

        // The subscription banner layout is refreshed as soon as the removal starts.
        stampUpgrade_listener.onRefreshSubscriptionBannerLayout();
    }

    /**
     * Removes the item from the model at once and returns an unstarted animator of its image
     * flying to the delete button. The caller must start it.
     */
    private Animator getRemoveAnimator(int position) {

        final DecoControlView removeView = deco_list.get(position);

        final RectF originSourceRect = new RectF(removeView.getItemRect());
        // The target is the delete button's rectangle in window coordinates.
        final RectF originTargetRect = PositionUtil.getRectFInWindow(deleteButton);

        // remove ---------------
        final Drawable drawable = removeView.deco_stamp;
        // The drawable is detached from the item before dispose() and handed to the flying image.
        removeView.deco_stamp = null;

        removeView.dispose();

        // The item leaves the list and its container right away, so positions after it shift down
        // by one.
        deco_list.remove(removeView);
        deco_item_layout.removeView(removeView);

        // The selection moves to the last remaining type-200 item, or -1 if none is left.
        updateSelectedItemIndex(true);

        // move ---------------
        Matrix matrix = new Matrix();
        // The source rectangle is scaled about its centre to the item's drawn size.
        matrix.setScale(removeView.getScale(), removeView.getScale(), originSourceRect.centerX(), originSourceRect.centerY());
        matrix.mapRect(originSourceRect);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) originSourceRect.width(), (int) originSourceRect.height());
        final ImageView removeImageView = new ImageView(context);
        removeImageView.setLayoutParams(lp);
        removeImageView.setTranslationX(originSourceRect.left);
        removeImageView.setTranslationY(originSourceRect.top);
        removeImageView.setImageDrawable(drawable);
        removeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        removeImageView.setRotation(removeView.getAngle());

        // The image is added to the activity's base layout so it can fly over the canvas to the
        // toolbar button.
        final RelativeLayout baseLayout = (RelativeLayout) ((EditActivity)context).findViewById(R.id.edit_activity_base_layout);
        baseLayout.addView(removeImageView);

        // Centres the image on the delete button while it shrinks to 1% of its size.
        final float toX = originTargetRect.centerX() - originSourceRect.width() / 2.0f;
        final float toY = originTargetRect.centerY() - originSourceRect.height() / 2.0f;

        Animator trashIconAnimator = GlobalAnimator.getObjectAnimator(removeImageView, new PropertyValuesHolder[]{
                GlobalAnimator.getTranslationXHolder(toX),
                GlobalAnimator.getTranslationYHolder(toY),
                GlobalAnimator.getScaleXHolder(0.01f),
                GlobalAnimator.getScaleYHolder(0.01f),
        });
        trashIconAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);

                baseLayout.removeView(removeImageView);
                setInactiveSubButtons();
            }
        });

        return trashIconAnimator;
    }

    /**
     * Adds a photo stamp from an image file and pulses it after 300 ms.
     */
    public void addClippingStamp(String fpath) {
        // The local variable takes the container from DecoLayout's static field and hides this
        // object's field.
        DecoParentLayout deco_item_layout = DecoLayout.deco_item_layout;

        int width = deco_item_layout.getWidth();
        int height = deco_item_layout.getHeight();

        StampInfo stampInfo = new StampInfo();
        stampInfo.setStampInfo(StampInfo.Type.PHOTO_STAMP, "photoStampPath", fpath);

        // The bitmap is decoded from the file path.
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), fpath);

        // Like the other stamps, the view spans the whole container and is centred.
        StampControlView stickerView = new StampControlView(context, 200, width, height, stampInfo, drawable);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        stickerView.setLayoutParams(layoutParams);
        stickerView.stamp_path = fpath;
        // The path and the photo flag are set before the view is added.
        stickerView.setPhotoStampFlag();

        deco_item_layout.addView(stickerView);
        // Appended last, so the new stamp is topmost and becomes the selection below.
        deco_list.add(stickerView);

        updateSelectedItemIndex(true);

        // The sub buttons are re-enabled only if they were disabled for an empty canvas.
        if (isEmpty) {
            setActiveSubButtons();
        }

        // The 300 ms delay gives the view time to be laid out before the pulse reads its centre.
        Message message = Message.obtain();
        message.obj = selected_item;
        selectStamp_toFront_handler.sendMessageDelayed(message, 300);
    }

    /**
     * Places each magazine attachment, whose frame is given as fractions of the clip rectangle.
     */
    public void addMagazineAttachments(ArrayList<MagazineAttachment> magazineAttachments) {

        int canvasWidth = deco_item_layout.getWidth();
        int canvasHeight = deco_item_layout.getHeight();

        // The clip rectangle's size and origin turn the fractional frames into canvas pixels.
        int clipWidth = DecoParentLayout.clipRect.width();
        int clipHeight = DecoParentLayout.clipRect.height();

        int clipX = DecoParentLayout.clipRect.left;
        int clipY = DecoParentLayout.clipRect.top;

        // Each attachment becomes one type-200 stamp with magazine info and a resource index.
        for (MagazineAttachment attachment : magazineAttachments) {

            StampInfo stampInfo = new StampInfo();
            stampInfo.setStampInfo(StampInfo.Type.MAGAZINE);
            stampInfo.setMagazineAttachment(attachment);

            StampControlView stickerView = new StampControlView(context.getApplicationContext(), 200, canvasWidth, canvasHeight, stampInfo);
            stickerView.stamp_index = attachment.resourceID(context);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            stickerView.setLayoutParams(layoutParams);
            deco_item_layout.addView(stickerView);
            // Inserted at the front of deco_list, so hit-testing, which walks from the end, checks
            // these stamps after all others.
            deco_list.add(0, stickerView);

            // Example: clip (100,50)-(900,650) is 800x600, so frame (0.25,0.5)-(0.75,1.0) maps to
            // (300,350)-(700,650), with centre (500,500) and width 400.
            RectF rect = attachment.getFrame();
            rect = new RectF(
                    clipX + rect.left * clipWidth,
                    clipY + rect.top * clipHeight,
                    clipX + rect.right * clipWidth,
                    clipY + rect.bottom * clipHeight);

            stickerView.setStampXY(rect.centerX(), rect.centerY());
            // The scale makes the stamp's width match the frame width, adjusted by the current
            // configuration ratio.
            stickerView.setScale(rect.width() / stickerView.getStampW() / DecoParentLayout.getCurrentConfigurationRatio());
            stickerView.setAngle(attachment.getDegree());
        }

        // Selects the last stamp and switches off its guide lines, so no lines show after loading.
        updateSelectedItemIndex(true);
        setOffGuideLine(selected_item);
    }

    /**
     * Fades magazine stamps to transparent over 400 ms, or hides them at once when animated is
     * false. Other items are left as they are.
     */
    public void magazineAttachmentHide(boolean animated) {

        for (int i = deco_list.size() - 1; i >= 0; i--) {
            DecoControlView decoControlView = deco_list.get(i);
            if (decoControlView.item_type == 200) {
                StampControlView stampControlView = (StampControlView) decoControlView;
                if (stampControlView.stampInfo.isMagazineItem()) {
                    if (animated) {
                        ViewAlphaAnimation alphaAnimation = new ViewAlphaAnimation(stampControlView, 0);
                        alphaAnimation.setDuration(400);
                        stampControlView.startAnimation(alphaAnimation);
                    } else {
                        stampControlView.setAlpha(0);
                    }
                }
            }
        }
    }

    /**
     * Mirror of magazineAttachmentHide that brings magazine stamps back to full opacity.
     */
    public void magazineAttachmentShow(boolean animated) {

        for (int i = deco_list.size() - 1; i >= 0; i--) {
            DecoControlView decoControlView = deco_list.get(i);
            if (decoControlView.item_type == 200) {
                StampControlView stampControlView = (StampControlView) decoControlView;
                if (stampControlView.stampInfo.isMagazineItem()) {
                    if (animated) {
                        ViewAlphaAnimation alphaAnimation = new ViewAlphaAnimation(stampControlView, 1);
                        alphaAnimation.setDuration(400);
                        stampControlView.startAnimation(alphaAnimation);
                    } else {
                        stampControlView.setAlpha(1);
                    }
                }
            }
        }
    }

    /**
     * Removes every magazine stamp, then resets the selection and buttons.
     */
    public void removeAllMagazineAttachments() {

        // Iterating backward keeps remove(i) from skipping the item after a removed one.
        for (int i = deco_list.size() - 1; i >= 0; i--) {
            DecoControlView decoControlView = deco_list.get(i);
            if (decoControlView.item_type == 200) {
                StampControlView stampControlView = (StampControlView) decoControlView;
                if (stampControlView.stampInfo.isMagazineItem()) {
                    // Each stamp is disposed, then dropped from the list, and the removed view is
                    // detached from the container.
                    stampControlView.dispose();
                    deco_item_layout.removeView(deco_list.remove(i));
                }
            }
        }

        // The flags are cleared after the reselect, so no stamp keeps the temp-selected mark even
        // though selected_item may point at one.
        updateSelectedItemIndex(false);
        setInactiveSubButtons();
        clearSelectedTempIndex();
    }

    /**
     * Adds a sticker from the catalog by category and item index. _delay is the pulse delay in
     * seconds.
     */
    public void addStamp(final Context context, final int selectedCategoryIndex, final int selectedItemIndex, final Runnable completion, float _delay) {

        DecoParentLayout deco_item_layout = DecoLayout.deco_item_layout;

        int width = deco_item_layout.getWidth();
        int height = deco_item_layout.getHeight();

        // Both lookups come from StickerObject using the same category index.
        StickerCategory stickerCategory = StickerObject.getStickerCategory(selectedCategoryIndex);
        StickerItem stickerItem = StickerObject.getStickerItem(selectedCategoryIndex, selectedItemIndex);

        StampInfo stampInfo = new StampInfo();
        stampInfo.setStampInfo(stickerCategory, stickerItem);

        // Unlike the copy and magazine paths, this view is built with the passed context, not the
        // application context.
        StampControlView stickerView = new StampControlView(context, 200, width, height, stampInfo);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        stickerView.setLayoutParams(layoutParams);

        deco_item_layout.addView(stickerView);
        // Appended last, so the new sticker draws on top and becomes the selection.
        deco_list.add(deco_list.size(), stickerView);

        updateSelectedItemIndex(true);

        // The completion runs synchronously, after the sticker is added and selected and before
        // the buttons update.
        if (completion != null) {
            completion.run();
        }

        // The sub buttons are re-enabled only after the canvas was empty.
        if (isEmpty) {
            setActiveSubButtons();
        }

        Message message = Message.obtain();
        message.obj = selected_item;
        // Seconds are converted to milliseconds and truncated. Example: 0.5 gives 500.
        selectStamp_toFront_handler.sendMessageDelayed(message, (int)(_delay * 1000));
    }

    /**
     * The temp flag is updated before selected_item, and the flag is set only for type-200 items.
     */
    private void setSelectedItemPosition(int position) {

        // For a non-stamp position, the existing flags are left as they are.
        setSelectedTempIndex(position);
        this.selected_item = position;
    }

    /**
     * A temp-flagged stamp wins. Without one, the last type-200 item is chosen, and if there is
     * none, selected_item is left unchanged.
     */
    public void checkSelectedItem() {

        int index = getSelectedTempIndex();

        // -1 means no stamp carries the flag.
        if (index == -1) {

            for (int i = deco_list.size() - 1; i >= 0; i--) {

                if (deco_list.get(i).item_type == 200) {
                    selected_item = i;
                    return;

                }
            }
        } else {
            // The flagged index replaces the current selection even when a non-stamp item was
            // selected.
            selected_item = index;
        }
    }

    /**
     * Keeps at most one stamp flagged. -1 clears all flags, a stamp index moves the flag to that
     * stamp, and other item types change nothing.
     */
    public void setSelectedTempIndex(int index) {

        if (index == -1) {
            clearSelectedTempIndex();
        } else if (deco_list.get(index).item_type == 200) {
            // The old flag is cleared before the new one is set, so two stamps are never flagged
            // together.
            clearSelectedTempIndex();
            ((StampControlView) deco_list.get(index)).isTempSelectedItem = true;
        }
    }

    /**
     * Returns the first flagged type-200 item, or -1 if none is flagged.
     */
    private int getSelectedTempIndex() {

        for (int i = 0; i < deco_list.size(); i++) {
            if (deco_list.get(i).item_type == 200 &&
                    ((StampControlView) deco_list.get(i)).isTempSelectedItem) {

                return i;

            }
        }

        return -1;
    }

    /**
     * Clears the temp-selected flag on every type-200 item.
     */
    private void clearSelectedTempIndex() {

        for (int i = 0; i < deco_list.size(); i++) {
            if (deco_list.get(i).item_type == 200) {
                ((StampControlView) deco_list.get(i)).isTempSelectedItem = false;
            }
        }
    }

    /**
     * Marks the canvas as non-empty and enables all three stamp sub buttons.
     */
    public void setActiveSubButtons() {

        isEmpty = false;
        straightenButton.setEnabled(true);
        copyButton.setEnabled(true);
        deleteButton.setEnabled(true);

    }

    /**
     * Enables or disables the three sub buttons depending on whether any type-200 item remains,
     * and turns off the delete button's removal highlight.
     */
    public void setInactiveSubButtons() {

        // isEmpty is set to true here but not reset in the else branch; setActiveSubButtons is the
        // method that sets it back to false.
        if (!checkHasStampItem()) {
            isEmpty = true;
            straightenButton.setEnabled(false);
            copyButton.setEnabled(false);
            deleteButton.setEnabled(false);

        } else {
            straightenButton.setEnabled(true);
            copyButton.setEnabled(true);
            deleteButton.setEnabled(true);
        }

        // The delete button's selected look is cleared in both cases.
        deleteButton.setSelected(false);

    }

    /**
     * Called once a confirmed clear-all has finished its removal animation.
     */
    public interface ClearStampDelegate {
        void onClearStamp();
    }

    /**
     * Callbacks for the upgrade prompt and for refreshing the subscription banner.
     */
    public interface UpgradeStampDelegate {
        /**
         * Called when a group index is past the known stamp purchase states.
         */
        void onClickStampUpgrade();
        /**
         * Called each time itemRemoveButton starts a removal.
         */
        void onRefreshSubscriptionBannerLayout();
    }
}
