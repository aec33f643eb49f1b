/*
 * Builds a filter thumbnail button: a vertical column of an image view and a single-line
 * auto-resizing name label inside a relative content layout. The constructor measures itself
 * exactly to viewSize, stores the image size, computes the label size from fixed 64x12 values
 * converted by JBResource.getPxInt, and only then builds the views, because init reads all three
 * sizes. setFilter puts the filter's name into the label. Selecting the button hides the thumbnail
 * but keeps its space.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.text.JBTextAutoResizeLayout;

public class JBGLCaptureFilterButton extends JBCBaseLayout {

    //=============================== 변수
    private JBSize<Integer> viewSize;
    private JBSize<Integer> imageSize;
    private JBSize<Integer> textSize;

    //=============================== View
    public RelativeLayout contentLayout;
    public ImageView thumbnailView;
    public JBTextAutoResizeLayout nameLabel;

    //=============================== 변수
    private boolean release = false;

    //=============================== 필터
    public JBGLCaptureFilter filter;

    //=============================== 초기화
    public JBGLCaptureFilterButton(Context context, JBSize<Integer> viewSize, JBSize imageSize) {
        super(context);
        // Measures before any child exists, so the measured size is just the exact viewSize.
        this.measure(
                MeasureSpec.makeMeasureSpec(viewSize.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewSize.height, MeasureSpec.EXACTLY));
        this.viewSize = viewSize;
        this.imageSize = imageSize;

        // 텍스트 사이즈 지정
        this.textSize = getTextLabelSize();

        this.init(context);
    }

    private static final float TEXT_LABEL_WIDTH = 64f;
    private static final float TEXT_LABEL_HEIGHT = 12f;
    public static float filterButtonScale;

    /**
     * Returns a fixed 1.0, so the scaled heights and margins below equal their plain pixel values.
     */
    public static float getFilterButtonScale() {
        return 1.0f;
    }

    private float getNameLabelFontSize() {
        return JBResource.getPx(12.5f);
    }

    public static int getNameLabelHeight() {
        // Converts first, then scales and truncates; with scale 1.0 this is simply getPxInt(12).
        return (int) (JBResource.getPxInt(TEXT_LABEL_HEIGHT) * getFilterButtonScale());
    }

    public int getNameLabelMarginBottom() {
        return (int) (JBResource.getPxInt(14.5f) * getFilterButtonScale());
    }

    private int getPointColor() {
        return 0xFF3FB1DC;
    }

    public static JBSize<Integer> getTextLabelSize() {
        return new JBSize<>(JBResource.getPxInt(TEXT_LABEL_WIDTH), JBResource.getPxInt(TEXT_LABEL_HEIGHT));
    }

    private void init(Context context) {
        this.setClipChildren(false);
        // Clipping is turned off on this view, the content layout, the column and the label, so
        // content that extends past these bounds can still draw.
        this.setViewAlignment(ViewAlignment.FILL);

        this.contentLayout = new RelativeLayout(context);
        this.contentLayout.setClipChildren(false);
        this.addView(this.contentLayout);

        // The column is as wide as the thumbnail and as tall as the whole button, so
        // viewSize.height minus imageSize.height remains for the label.
        ViewGroup.LayoutParams linearLayoutParams = new ViewGroup.LayoutParams(this.imageSize.width, this.viewSize.height);

        // 레이아웃 생성
        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setClipChildren(false);

        // 썸네일 뷰
        LinearLayout.LayoutParams thumbnailLayoutParams = new LinearLayout.LayoutParams(this.imageSize.width, this.imageSize.height);
        this.thumbnailView = new ImageView(context);
        this.thumbnailView.setLayoutParams(thumbnailLayoutParams);

        // 버튼 텍스트
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(this.textSize.width, this.textSize.height);

        this.nameLabel = new JBTextAutoResizeLayout(context);

        this.nameLabel.setId(JBFeature.generateViewId());
        this.nameLabel.textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));

        this.nameLabel.textView.setTextSize(getNameLabelFontSize());
        this.nameLabel.textView.setTextColor(0xFFFFFFFF);
        this.nameLabel.textView.setSingleLine(true);
        this.nameLabel.textView.setIncludeFontPadding(false);
        // Pins the text to the bottom edge of the label box, which sits directly under the
        // thumbnail.
        this.nameLabel.setVerticalAlignment(JBTextAutoResizeLayout.VerticalAlignment.BOTTOM);
        this.nameLabel.setLayoutParams(textLayoutParams);
        this.nameLabel.setClipChildren(false);

        linearLayout.addView(this.thumbnailView);
        linearLayout.addView(this.nameLabel);

        this.contentLayout.addView(linearLayout);
    }

    //=============================== Get/Set 메서드
    public JBGLCaptureFilter getFilter() {
        return filter;
    }

    public void setFilter(JBGLCaptureFilter filter) {
        // Replaces the filter and copies its name into the label. Passing null clears the filter
        // but leaves the previous name text in the label.
        if (this.filter != null)
            this.filter = null;

        if (filter != null) {
            this.filter = filter;
            this.nameLabel.textView.setText(this.filter.name);
        } else
            this.filter = null;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // INVISIBLE rather than GONE keeps the thumbnail's space, so the label does not move when
        // the selection changes.
        if (selected)
            this.thumbnailView.setVisibility(INVISIBLE);
        else
            this.thumbnailView.setVisibility(VISIBLE);
    }

    //=============================== public 메서드
    public void release() {
        // Drops the filter reference while the release flag is false, which is its starting value.
        if (!this.release) {
            this.filter = null;
        }
    }

    /**
     * Runs the action immediately on the calling thread, with no animation; a null action is
     * ignored.
     */
    public void animate(Runnable action) {
        if (action != null) {
            action.run();
        }
    }

    public void refreshViews() {

    }
}
