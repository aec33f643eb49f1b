/*
 * Bottom picker panel that holds an order content layout taken from OrderFeature and an OK image
 * button, both placed through the shared ConstraintSet mSet. init adds the children, refresh
 * records their constraints, and applyTo then lays them out, so a child must exist before refresh
 * uses its id. This layout's own onTouch handles the OK button. A gesture that starts inside the
 * button's hit rect is captured through isOkButtonTouched across DOWN, move and UP, and the
 * listener fires only when UP also lands inside. Every other touch is passed to OrderLayout's
 * onTouch.
 */
package com.privodex.support.picker.ui.order;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.order.OrderFeature;
import com.privodex.ui.order.OrderLayout;
import com.privodex.ui.order.ui.OrderScrollView;
import com.privodex.util.PositionUtil;
import com.pelratec.GlobalStateList;

public class PickerOrderLayout extends OrderLayout implements View.OnTouchListener, OrderScrollView.OnOrderItemRemoveListener {

    public interface OnPickerOkButtonClickListener {
        void onOkButtonClicked();
    }

    /*
    check is the ok button touched
     */
    private boolean isOkButtonTouched;

    /*
    ok button
     */
    private ImageView mPickerOkButton;

    /*
    custom listener
     */
    private OnPickerOkButtonClickListener mOnPickerOkButtonClickListener;

    /*
     * style name
     */

    private String getOkButtonResourceName() {
        // Normal-state image name, passed as both the first and the third argument in
        // getOkButtonDrawable.
        return "gallery_selectedview_ok";
    }

    private String getOkButtonSelectedResourceName() {
        return "gallery_selectedview_ok_touch";
    }

    /*
     * size
     */

    @Override
    public int getContentLayoutHeight() {
        // Fixed content height; refresh pins the content layout to the bottom with this height.
        return GlobalResource.getPxInt(106);
    }

    /*
     * using resource
     */
    public Drawable getOkButtonDrawable() {
        // Built from the normal name, the touch name and the normal name again; onTouch drives the
        // button's pressed state so the drawable can follow it.
        return GlobalStateList.getStateListDrawable(getOkButtonResourceName(),
                getOkButtonSelectedResourceName(), getOkButtonResourceName());
    }

    /*
    getter default
     */
    public ImageView getPickerOkButton() {
        return mPickerOkButton;
    }

    public int getPickerOkButtonBottomMargin() {
        return GlobalResource.getPxInt(66);
    }

    public int getPickerOkButtonRightMargin() {
        return GlobalResource.getPxInt(20);
    }

    public AGSize getPickerOkButtonSize() {
        // Returns a new AGSize on each call; refresh calls it twice, once for width and once for
        // height.
        return new AGSize(GlobalResource.getPxInt(80), GlobalResource.getPxInt(80));
    }

    /*
    setter
     */
    public void setOnPickerOkButtonClickListener(OnPickerOkButtonClickListener listener) {
        // May be null; performOkButton checks before calling.
        mOnPickerOkButtonClickListener = listener;
    }

    /*
    init
     */
    public PickerOrderLayout(Context context) {
        super(context);
    }

    public PickerOrderLayout(Context context, String styleName) {
        super(context, styleName);
    }

    @Override
    protected void init() {
        // ID 설정
        if (getId() == View.NO_ID) setId(View.generateViewId());

        // visibility
        setVisibility(GONE);

        // view and constraint set
        mSet = new ConstraintSet();
        // Cloning before the children are added captures only the existing state; the new
        // children's constraints are added to mSet by refresh.
        mSet.clone(this);

        initBackgroundView();
        initContentLayout();

        // Must come after initContentLayout, because refresh reads the ids of both mContentLayout
        // and mPickerOkButton.
        initPickerOkButton();

        // refresh only edits mSet; nothing moves until applyTo on the next line.
        refresh();

        // constraint set
        mSet.applyTo(this);

        // The OK button has no click listener of its own; its taps are detected here from the
        // layout's touch stream.
        setOnTouchListener(this);
        // Routes the content layout's events back to this layout.
        mContentLayout.setOnEventListener(this);
    }

    @Override
    protected void initContentLayout() {

        // Content layout obtained from OrderFeature with the "PICKER" key; item removals are
        // reported back here.
        mContentLayout = OrderFeature.feature().getOrderContentLayout(getContext(), "PICKER");
        mContentLayout.setOnOrderItemRemoveListener(this);
        // A fresh id is needed because refresh addresses this view by id in mSet.
        mContentLayout.setId(View.generateViewId());

        addView(mContentLayout);
    }

    /*
    create View
     */
    protected void initPickerOkButton() {
        isOkButtonTouched = false;

        mPickerOkButton = new ImageView(getContext());
        mPickerOkButton.setId(View.generateViewId());
        // Starts fully transparent. getHitRect ignores alpha, so onTouch still treats these bounds
        // as the button area.
        mPickerOkButton.setAlpha(0.0f);

        // resource
        mPickerOkButton.setImageDrawable(getOkButtonDrawable());

        addView(mPickerOkButton);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // ok button rect
        Rect okButtonRect = new Rect();
        // The hit rect is in this layout's coordinates, which is the frame event.getX and getY
        // use, because the listener is attached to this layout.
        mPickerOkButton.getHitRect(okButtonRect);

        // pressed
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // single tap ok button
            if (okButtonRect.contains((int) event.getX(), (int) event.getY())) {

                // Records that the gesture began on the button, so the later move and UP events
                // stay with the button.
                isOkButtonTouched = true;
                mPickerOkButton.setPressed(true);

                return true;

            } else {

                // A DOWN outside the button is handled by OrderLayout's touch logic.
                return super.onTouch(view, event);
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            // pressed
            mPickerOkButton.setPressed(false);

            // selector
            if (isOkButtonTouched
                    && okButtonRect.contains((int) event.getX(), (int) event.getY())) {

                // The flag is cleared before the callback so the next gesture starts clean.
                isOkButtonTouched = false;

                // call Listener
                performOkButton();

                return true;

            } else {

                // Covers an UP for a gesture that did not start on the button, and one that
                // started on it but ended outside. Example: DOWN on the button, drag out, UP
                // outside gives no click and the button is unpressed.
                isOkButtonTouched = false;

                return super.onTouch(view, event);
            }

        } else {

            // on drag okButton
            if (isOkButtonTouched) {

                // pressed
                if (okButtonRect.contains((int) event.getX(), (int) event.getY())) {

                    // Any action other than DOWN and UP lands here; while captured, the pressed
                    // look follows the finger in and out of the button.
                    mPickerOkButton.setPressed(true);

                    // not pressed
                } else {

                    mPickerOkButton.setPressed(false);
                }

                // Consumed while captured, so the base layout never sees a drag that began on the
                // button.
                return true;

            } else {

                return super.onTouch(view, event);
            }

        }
    }

    public void performOkButton() {
        // Does nothing when no listener is set.
        if (mOnPickerOkButtonClickListener != null) mOnPickerOkButtonClickListener.onOkButtonClicked();
    }

    public void refresh() {
        // content layout
        mSet.connect(mContentLayout.getId(), ConstraintSet.START, 0, ConstraintSet.START);
        mSet.connect(mContentLayout.getId(), ConstraintSet.END, 0, ConstraintSet.END);
        mSet.connect(mContentLayout.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
        // The content layout spans the full width at the bottom with a fixed height.
        mSet.constrainHeight(mContentLayout.getId(), getContentLayoutHeight());

        // ok buttons
        mSet.connect(mPickerOkButton.getId(), ConstraintSet.END, 0, ConstraintSet.END, getPickerOkButtonRightMargin());
        // Both views are bottom-anchored. The button spans 66 to 146 units above the bottom, with
        // size 80 and margin 66, so it overlaps the top of the 106-unit content layout.
        mSet.connect(mPickerOkButton.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, getPickerOkButtonBottomMargin());
        mSet.constrainWidth(mPickerOkButton.getId(), getPickerOkButtonSize().width);
        mSet.constrainHeight(mPickerOkButton.getId(), getPickerOkButtonSize().height);
    }


}
