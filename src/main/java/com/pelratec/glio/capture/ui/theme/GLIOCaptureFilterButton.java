/*
 * Filter tile showing a thumbnail above a one-line name label. The constructor measures itself at
 * the given view size, stores the view, image and text sizes, and then builds the tree: a
 * RelativeLayout content layout holding a vertical LinearLayout as wide as the image and as tall
 * as the view, with the thumbnail first and the label under it. setFilter puts the filter's name
 * in the label, and selection hides the thumbnail. Label and margin sizes come from fixed values
 * converted by GlobalResource and multiplied by getFilterButtonScale.
 */
package com.pelratec.glio.capture.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalControl;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.text.TextAutoResizeLayout;
import com.pelratec.control.ui.ControlBaseLayout;
import com.pelratec.glio.capture.model.GLIOCaptureFilter;

public class GLIOCaptureFilterButton extends ControlBaseLayout {

    /**
     * View Size
     */
    private static final float TEXT_LABEL_WIDTH         = 64;
    private static final float TEXT_LABEL_HEIGHT        = 12;

    public static float filterButtonScale;

    /**
     * Fixed at 1.0, so every size multiplied by it equals its plain pixel conversion.
     */
    public static float getFilterButtonScale() {

        return 1.0f;

    }

    /**
     * 기본 설정
     */
    private AGSize              viewSize;
    private AGSize              imageSize;
    private AGSize              textSize;

    /**
     * 해제 여부.
     */
    private boolean             release                 = false;

    /* ------------------------------------------------------------------------------------ *
     * 뷰.
     * ------------------------------------------------------------------------------------ */

    /**
     * 컨텐츠 레이아웃.
     */
    public RelativeLayout      contentLayout;

    /**
     * 썸네일 이미지.
     */
    public ImageView           thumbnailView;

    /**
     * Name Label
     */
    public TextAutoResizeLayout nameLabel;

    /* ------------------------------------------------------------------------------------ *
     * 필터.
     * ------------------------------------------------------------------------------------ */

    /**
     * 필터.
     */
    public GLIOCaptureFilter filter;

    /* ------------------------------------------------------------------------------------ *
     * Static Extensions.
     * ------------------------------------------------------------------------------------ */

    public static AGSize getTextLabelSize() {

        // Converts TEXT_LABEL_WIDTH and TEXT_LABEL_HEIGHT with getPxInt and applies no scale,
        // unlike getNameLabelHeight.
        return new AGSize(GlobalResource.getPxInt(TEXT_LABEL_WIDTH), GlobalResource.getPxInt(TEXT_LABEL_HEIGHT));

    }

    /**
     * getNameLabelHeight
     *
     * 필터 이름 Text 영역 Height.
     */
    public static int getNameLabelHeight() {

        // Same height as getTextLabelSize, multiplied by the scale and truncated back to int.
        return (int) (GlobalResource.getPxInt(TEXT_LABEL_HEIGHT) * getFilterButtonScale());

    }

    /* ------------------------------------------------------------------------------------ *
     * Initialize.
     * ------------------------------------------------------------------------------------ */

    @SuppressWarnings("SuspiciousNameCombination")
    public GLIOCaptureFilterButton(Context context, AGSize viewSize, AGSize imageSize) {

        // measure runs before the size fields are set and reads the viewSize argument directly.
        super(context);

        // 크기 측정.
        measure(MeasureSpec.makeMeasureSpec(viewSize.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewSize.height, MeasureSpec.EXACTLY));

        // 크기 설정.
        this.viewSize       = viewSize;
        this.imageSize      = imageSize;
        this.textSize       = getTextLabelSize();

        // init reads imageSize, viewSize and textSize, so it must come after the three assignments
        // above.
        init(context);

    }

    private void init(Context context) {

        setClipChildren(false);
        setViewAlignment(ViewAlignment.FILL);

        contentLayout   = new RelativeLayout(context);
        contentLayout.setClipChildren(false);
        addView(contentLayout);

        // The column is as wide as the image, not the view, and as tall as the whole view;
        // clipping is off on this view, the content layout and the column, so a label wider than
        // the image can still draw.
        ViewGroup.LayoutParams layoutLParams = new ViewGroup.LayoutParams(imageSize.width, viewSize.height);

        LinearLayout subLayout  = new LinearLayout(context);
        subLayout.setLayoutParams(layoutLParams);
        subLayout.setOrientation(LinearLayout.VERTICAL);
        subLayout.setClipChildren(false);

        // 썸네일
        LinearLayout.LayoutParams thumbnailLayoutParams = new LinearLayout.LayoutParams(imageSize.width, imageSize.height);

        thumbnailView = new ImageView(context);
        thumbnailView.setLayoutParams(thumbnailLayoutParams);

        // 텍스트 라벨.
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(textSize.width, textSize.height);

        nameLabel    = new TextAutoResizeLayout(context);
        nameLabel.setId(GlobalControl.generateViewId());
        nameLabel.textView.setTypeface( Typeface.create("sans-serif", Typeface.NORMAL) );
        // getNameLabelFontSize already returns pixels, so the size is passed with COMPLEX_UNIT_PX
        // and is not scaled a second time.
        nameLabel.textView.setTextSize( TypedValue.COMPLEX_UNIT_PX, getNameLabelFontSize() );
        nameLabel.textView.setTextColor( Color.WHITE );
        nameLabel.textView.setSingleLine(true);
        nameLabel.textView.setIncludeFontPadding(false);
        nameLabel.setVerticalAlignment(TextAutoResizeLayout.VerticalAlignment.BOTTOM);
        nameLabel.setLayoutParams(textLayoutParams);
        nameLabel.setClipChildren(false);

        subLayout.addView(thumbnailView);
        subLayout.addView(nameLabel);

        contentLayout.addView(subLayout);

    }

    /* ------------------------------------------------------------------------------------ *
     * APIs.
     * ------------------------------------------------------------------------------------ */

    public void animate(Runnable runnable) {

        // Runs the runnable at once on the calling thread with no animation; a null runnable is
        // ignored.
        if (runnable != null) {
            runnable.run();
        }

    }

    /**
     * 선택 여부 반영.
     */
    @Override
    public void setSelected(boolean selected) {

        super.setSelected(selected);

        // INVISIBLE rather than GONE keeps the thumbnail's space, so the label below does not move
        // when selection changes.
        if (selected) {
            thumbnailView.setVisibility(View.INVISIBLE);
        } else {
            thumbnailView.setVisibility(View.VISIBLE);
        }

    }

    public void refreshViews() {

    }

    private int getPointColor() {

        return 0xff3fb1dc;

    }

    private float getNameLabelFontSize() {

        return GlobalResource.getPx(12.5f);

    }

    public int getNameLabelMarginBottom() {

        // 14.5 is converted with getPxInt, multiplied by the scale and truncated to int.
        return (int) (GlobalResource.getPxInt(14.5f) * getFilterButtonScale());

    }

    /**
     * 메모리 해제.
     */
    public void release() {

        // Once release is true, later calls do nothing; otherwise only the filter reference is
        // dropped and the views stay as they are.
        if (release) {
            return;
        } else {
            filter = null;
        }

    }

    /* ------------------------------------------------------------------------------------ *
     * Getter / Setter.
     * ------------------------------------------------------------------------------------ */

    /**
     * 필터 설정.
     */
    public void setFilter(GLIOCaptureFilter filter) {
        if (this.filter != null) {
            this.filter = null;
        }

        // Passing null clears the reference but leaves the previous name in the label.
        if (filter != null) {

            this.filter = filter;

            // 필터 명.
            nameLabel.textView.setText( this.filter.name );

        } else {

            this.filter = null;

        }

    }

    /**
     * Null before any filter is set, after release, or after setFilter(null).
     */
    public GLIOCaptureFilter getFilter() {

        return filter;

    }

}
