/*
 * Grid cell for one filter preview: a custom ViewGroup that stacks a bordered image, a translucent
 * pressed overlay, a caption and a small progress layout. All children sit at the origin except
 * the caption, which sits near the bottom of the image area. setSize must run before measuring,
 * because onMeasure sizes every child from itemWidth and itemHeight rather than from the incoming
 * specs. The overlay shows while the cell is pressed or while setForcePressed(true) holds. Caption
 * text changes re-measure and re-place only the caption.
 */
package com.privodex.Moldiv.edit.action.filter.ui;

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
import com.privodex.Moldiv.ui.BorderedImageView;

public class FilterListItemView extends ViewGroup {
    private static final String TAG = "JBFilterListItemView";

    private final int ORANGE_COLOR = Color.rgb(255, 136, 35);

    public ProgressLayout progressBar;
    public BorderedImageView imageView;
    public View pressedView;
    public TextView textView;

    /**
     * Held apart from the drawable state so the overlay can stay up after the touch ends, as
     * FilterListLayout does while a chosen filter is processed.
     */
    private boolean forcePressed;
    /**
     * Set by setSize so that the next onLayout repositions the children even when this view's own
     * bounds did not change.
     */
    private boolean sizeChanged;

    private int itemWidth;
    private int itemHeight;
    private int itemPaddingBottom;

    public FilterListItemView(Context context) {
        super(context);

        imageView = new BorderedImageView(context);
        imageView.setBorderColor(ORANGE_COLOR);
        imageView.setBorderWidth(GlobalResource.getPxInt(2));

        pressedView = new View(context);
        pressedView.setVisibility(View.GONE);
        pressedView.setBackgroundColor(getPressedColor());

        textView = new TextView(context);

        // 텍스트 변경 시 다시 배치
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                onTextViewChanged();
            }
        });

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, GlobalResource.getPx(10));
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setShadowLayer(GlobalResource.getPx(1), 0, 0, Color.argb(128, 0, 0, 0));

        progressBar = new ProgressLayout(context, ProgressLayout.ProgressStyle.SMALL);

        // No child takes focus, so focus and grid item clicks stay with the cell itself.
        imageView.setFocusable(false);
        imageView.setFocusableInTouchMode(false);

        progressBar.setFocusable(false);
        progressBar.setFocusableInTouchMode(false);

        textView.setFocusable(false);
        textView.setFocusableInTouchMode(false);

        // Add order is drawing order: the image at the bottom, then the overlay, the caption, and
        // the progress layout on top.
        addView(imageView);
        addView(pressedView);
        addView(textView);
        addView(progressBar);
    }

    private void layoutTextView () {
        int padding = GlobalResource.getPxInt(6);
        // Bottom-aligns the caption inside the image area with half of the 6-unit padding below
        // it. For example, itemHeight 200, padding 6 and a 20-high caption give top 177 and bottom
        // 197. The space from paddingBottom stays below the caption.
        int top = itemHeight - padding / 2 - textView.getMeasuredHeight();
        textView.layout(0, top, textView.getMeasuredWidth(), top + textView.getMeasuredHeight());
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Re-checks the overlay on every change of press state.
        refreshPressedDrawableState();
    }

    public int getPressedColor () {
        return Color.argb(128, 0, 0, 0);
    }

    public boolean isForcePressed() {
        return forcePressed;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Children are placed only when the bounds changed or setSize flagged a change; otherwise
        // they keep their earlier positions.
        if (changed || sizeChanged) {
            sizeChanged = false;

            imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
            progressBar.layout(0, 0, progressBar.getMeasuredWidth(), progressBar.getMeasuredHeight());
            pressedView.layout(0, 0, pressedView.getMeasuredWidth(), pressedView.getMeasuredHeight());
            layoutTextView();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this view's own size from the specs, which come from the params set
        // in setSize. The children are then forced to itemWidth by itemHeight whatever the specs
        // say.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        imageView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        progressBar.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        pressedView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        // The caption spans the full width but may be shorter than itemHeight, and layoutTextView
        // uses its measured height to bottom-align it.
        textView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST));
    }

    protected void onTextViewChanged () {
        ((View)textView).measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST));
        layoutTextView();
    }

    protected void refreshPressedDrawableState() {
        // 사용자가 직접 선택 중이거나, 강제로 선택 되었을 경우에만 표시 한다.
        if (StateSet.stateSetMatches(PRESSED_STATE_SET, getDrawableState()) || isForcePressed()) {
            pressedView.setVisibility(View.VISIBLE);
        } else {
            pressedView.setVisibility(View.GONE);
        }
    }

    public void setForcePressed(boolean forcePressed) {
        this.forcePressed = forcePressed;
        // Applies the overlay change at once instead of waiting for a drawable state change.
        refreshPressedDrawableState();
    }

    public void setSize(int width, int height, int paddingBottom) {
        int totalHeight = height + paddingBottom;
        // Only the total height is compared. For example, 200 + 20 = 220 matching the current
        // params returns early and keeps the earlier width and sizes.
        if (getLayoutParams() != null && getLayoutParams().height == totalHeight) return;

        itemWidth = width;
        itemHeight = height;
        itemPaddingBottom = paddingBottom;

        sizeChanged = true;
        // The params height includes paddingBottom, which leaves a strip below the image.
        // AbsListView params fit a cell hosted in a grid.
        setLayoutParams(new AbsListView.LayoutParams(itemWidth, totalHeight));
    }
}
