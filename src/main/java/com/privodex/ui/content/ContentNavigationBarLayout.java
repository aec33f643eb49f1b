/*
 * A navigation bar FrameLayout that shows a title centered in the bar and a back button at its
 * left, reporting button releases to a single OnButtonClickListener. Each constructor runs init,
 * which builds the background hook, title wrapper, title, left button and right button in that
 * order; the wrapper must exist before the title is added into it. The background and right-button
 * builders are empty hooks for subclasses, and appearance comes from protected default methods
 * that subclasses can override.
 */
package com.privodex.ui.content;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.button.Button;

public class ContentNavigationBarLayout extends FrameLayout {

    protected Button mLeftButton;
    protected Button mRightButton;

    protected FrameLayout mTitleWrapView;
    protected TextView mTitleView;

    /**
     * Set through setOnButtonClickListener; the left button's touch handler calls it without a
     * null check, so a listener must be set before that button is released.
     */
    protected OnButtonClickListener mOnButtonClickListener;

    // =============================================================================================
    // MARK: - Default
    // =============================================================================================

    protected int defaultTitleColor() {
        return Color.WHITE;
    }

    protected int defaultTitleFontSize() {
        // Read as dip by initTitleView's setTextSize call, so the title scales with density but
        // not with the system font size.
        return 15;
    }

    protected int defaultLeftButtonResourceId() {
        return GlobalResource.getId("drawable", "list_view_back");
    }



    /**
     * Side length in pixels of the square left button, from 42dp.
     */
    protected int defaultButtonLength() {
        return GlobalResource.getPxInt(42f);
    }

    protected int defaultTitleAlignment() {
        return View.TEXT_ALIGNMENT_CENTER;
    }


    // =============================================================================================
    // MARK: - Life Cycle
    // =============================================================================================

    public ContentNavigationBarLayout(Context context) {
        super(context);
        init(context);
    }

    public ContentNavigationBarLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContentNavigationBarLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    // =============================================================================================
    // MARK: - Init
    // =============================================================================================

    protected void init(Context context) {
        // initTitleWrapView must run before initTitleView, which adds the title into
        // mTitleWrapView.
        initBackgroundImageView(context);
        initTitleWrapView(context);
        initTitleView(context);
        initLeftButton(context);
        initRightButton(context);
    }

    protected void initBackgroundImageView(Context context) {
    }

    protected void initTitleWrapView(Context context) {
        mTitleWrapView = new FrameLayout(context);

        // Content width and full bar height, centered horizontally; with CENTER_VERTICAL on the
        // title inside it, the title ends up in the middle of the bar.
        FrameLayout.LayoutParams titleViewLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        mTitleWrapView.setLayoutParams(titleViewLayoutParams);

        this.addView(mTitleWrapView);
    }

    protected void initTitleView(Context context) {
        // Title
        mTitleView = new TextView(context);
        mTitleView.setId(generateViewId());
        mTitleView.setTextColor(defaultTitleColor());
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultTitleFontSize());
        mTitleView.setTextAlignment(defaultTitleAlignment());
        // Placeholder text that stays until setTitle is called; ContentListLayout calls setTitle
        // with its getTitleText right after construction.
        mTitleView.setText("TITLE");
        mTitleView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));

        FrameLayout.LayoutParams titleViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        mTitleView.setLayoutParams(titleViewLayoutParams);
        // Passing 0 for both specs means UNSPECIFIED, so the text is measured at its natural size.
        mTitleView.measure(0, 0);

        mTitleWrapView.addView(mTitleView);
    }

    protected void initLeftButton(Context context) {
        mLeftButton = new Button(context);
        mLeftButton.setId(generateViewId());
        // The params carry no gravity, so FrameLayout places the button in its default top-left
        // position.
        mLeftButton.setLayoutParams(new ViewGroup.LayoutParams(defaultButtonLength(), defaultButtonLength()));
        mLeftButton.setBackgroundResource(defaultLeftButtonResourceId());
        mLeftButton.setClickable(true);
        mLeftButton.setEnabled(true);
        mLeftButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reports every ACTION_UP, wherever the finger lifts, and gives no pressed
                // feedback during the touch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mOnButtonClickListener.onNavigationButtonClick(v, ButtonPosition.LEFT);
                }
                // Returning true consumes the gesture so that its ACTION_UP reaches this listener.
                return true;
            }
        });
        this.addView(mLeftButton);
    }

    protected void initRightButton(Context context) {
    }

    /**
     * Disabling restores the left button's drawable and clears the title's background; enabling
     * paints both solid.
     */
    public void setTestColorEnabled(boolean enabled) {
        if (enabled) {
            mLeftButton.setBackgroundColor(Color.RED);
            mTitleView.setBackgroundColor(Color.RED);
        } else {
            mLeftButton.setBackgroundResource(defaultLeftButtonResourceId());
            mTitleView.setBackground(null);
        }
    }


    // =============================================================================================
    // MARK: - Interface
    // =============================================================================================

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setLeftButtonDrawable(Drawable drawable) {
        mLeftButton.setBackground(drawable);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mOnButtonClickListener = listener;
    }


    // =============================================================================================
    // MARK: - Inner
    // =============================================================================================

    public interface OnButtonClickListener {

        void onNavigationButtonClick(View view, ButtonPosition position);
    }

    public enum ButtonPosition {
        /**
         * RIGHT is declared though this class builds no right button; initRightButton is an empty
         * hook.
         */
        LEFT, RIGHT,
    }
}
