/*
 * Grid cell for one texture, stacking from its top-left corner a bordered preview image, a dimming
 * overlay shown while pressed, a progress indicator and a caption near the bottom. setSize fixes
 * the dimensions and marks them changed. Measuring then sizes the image, overlay and spinner
 * exactly to the item area and the caption to at most its height. Layout repositions the children
 * only when Android reports a change or setSize ran. The overlay follows both the real pressed
 * state and a forced flag that callers set while work on a click is pending.
 */
package com.privodex.Moldiv.edit.action.texture.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.privodex.GlobalResource;
import com.privodex.Moldiv.edit.action.filter.ui.ProgressLayout;
import com.privodex.Moldiv.ui.BorderedImageView;

public class TextureListItemView extends ViewGroup {
    private static final String TAG = "JBTextureListItemView";

    /**
     * Keeps the overlay visible whatever the touch state; see refreshPressedDrawableState.
     */
    private boolean forcePressed;

    public BorderedImageView imageView;
    public TextView textView;
    public ProgressLayout progressBar;
    public View pressedView;
    private final int ORANGE_COLOR = Color.rgb(0xFF, 0x88, 0x23);

    /**
     * Set by setSize and cleared by the next onLayout, so new dimensions get laid out even when
     * the layout pass reports no change.
     */
    private boolean sizeChanged;
    private int itemWidth;
    private int itemHeight;
    /**
     * Bottom space below the item area; setSize adds it to the cell's layout height, while the
     * children are sized by itemHeight alone.
     */
    private int itemPaddingBottom;

    public TextureListItemView(Context context) {
        super(context);

        imageView = new BorderedImageView(context);
        imageView.setBorderColor(ORANGE_COLOR);
        imageView.setBorderWidth(GlobalResource.getPxInt(2.f));

        pressedView = new View(context);
        pressedView.setVisibility(GONE);
        pressedView.setBackgroundColor(getPressedColor());

        textView = new TextView(context);
        // Caption changes are remeasured and laid out at once, because onLayout does nothing when
        // neither the frame nor the size changed.
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                onTextViewChanged();
            }
        });
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, GlobalResource.getPx(10.f));
        textView.setTextColor(0xffffffff);
        textView.setGravity(Gravity.CENTER);
        // Half-transparent black shadow: alpha (int)(256 * 0.5) is 128.
        textView.setShadowLayer(GlobalResource.getPx(1.f), 0.f, 0.f, Color.argb((int) (256 * 0.5f), 0, 0, 0));

        progressBar = new ProgressLayout(context, ProgressLayout.ProgressStyle.SMALL);

        imageView.setFocusable(false);
        imageView.setFocusableInTouchMode(false);
        progressBar.setFocusable(false);
        progressBar.setFocusableInTouchMode(false);
        textView.setFocusable(false);
        textView.setFocusableInTouchMode(false);

        addView(imageView);
        addView(pressedView);
        addView(progressBar);
        addView(textView);
    }

    private void layoutTextView() {
        // The caption's bottom sits half the spacing above itemHeight: with 6px spacing,
        // itemHeight 100 and a 14px caption, y = 100 - 3 - 14 = 83.
        int space = GlobalResource.getPxInt(6.f);
        int y = itemHeight - space / 2 - textView.getMeasuredHeight();
        textView.layout(0, y, textView.getMeasuredWidth(), y + textView.getMeasuredHeight());
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        refreshPressedDrawableState();
    }

    public int getPressedColor() {
        return Color.argb((int) (256 * 0.5f), 0, 0, 0);
    }

    public boolean isForcePressed() {
        return forcePressed;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // On passes where neither the frame nor setSize changed anything, the children keep their
        // earlier positions.
        if (!changed && !sizeChanged) return;
        sizeChanged = false;

        imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
        progressBar.layout(0, 0, progressBar.getMeasuredWidth(), progressBar.getMeasuredHeight());
        pressedView.layout(0, 0, pressedView.getMeasuredWidth(), pressedView.getMeasuredHeight());
        layoutTextView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cell's own size comes from the parent's specs through default measuring; the
        // children use the stored item size, which is zero until setSize has run.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        imageView.measure(MeasureSpec.makeMeasureSpec(
                itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec
                (itemHeight, MeasureSpec.EXACTLY));
        progressBar.measure(MeasureSpec.makeMeasureSpec(
                itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec
                (itemHeight, MeasureSpec.EXACTLY));
        pressedView.measure(MeasureSpec.makeMeasureSpec(
                itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec
                (itemHeight, MeasureSpec.EXACTLY));
        // The caption takes the full item width but only the height it needs, up to itemHeight.
        textView.measure(MeasureSpec.makeMeasureSpec(
                itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec
                (itemHeight, MeasureSpec.AT_MOST));
    }

    protected void onTextViewChanged() {
        textView.measure(MeasureSpec.makeMeasureSpec(
                itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec
                (itemHeight, MeasureSpec.AT_MOST));
        layoutTextView();
    }

    // Overrides must call super.refreshPressedDrawableState().
    protected void refreshPressedDrawableState() {
        // The overlay shows when the drawable state includes pressed or the forced flag is set,
        // and is gone otherwise.
        if (StateSet.stateSetMatches(PRESSED_STATE_SET, getDrawableState()) || isForcePressed()) {
            pressedView.setVisibility(VISIBLE);
        } else {
            pressedView.setVisibility(GONE);
        }
    }

    public void setForcePressed(boolean forcePressed) {
        this.forcePressed = forcePressed;
        refreshPressedDrawableState();
    }

    public void setSize(int itemWidth, int itemHeight, int itemPaddingBottom) {
        // Only the total height is compared: with item height 100 and padding 20, a view whose
        // params already have height 120 returns at once, even if the width differs.
        int  height = itemHeight + itemPaddingBottom;

        if (getLayoutParams() != null && getLayoutParams().height == height) return;

        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.itemPaddingBottom = itemPaddingBottom;
        sizeChanged = true;

        // New params request a layout pass, in which sizeChanged forces the children to be placed.
        setLayoutParams(new AbsListView.LayoutParams(itemWidth, height));
    }
}
