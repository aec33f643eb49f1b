/*
 * Builds a filter thumbnail tile with a name strip, a selection icon and, for review-unlocked
 * filters the user does not yet own, a small dot badge. The constructor stores the filter and
 * sizes, then reads the icon and text sizes from dimension resources before initThumbnailLayout
 * uses them. Measuring and layout place the content layout at the origin, sized imageSize.width by
 * layoutSize.height, and hang the badge over its top-right corner. Selection swaps the thumbnail
 * for the icon and paints the item colour. refreshViews hides the badge once the filter is owned.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.text.JBTextAutoResizeView;

public class JBGLCaptureFilterView extends ViewGroup {
    private static final String TAG = "CaptureFilterView";
    private JBSize<Integer> layoutSize;
    private JBSize<Integer> imageSize;
    private JBSize<Integer> iconSize;
    private JBSize<Integer> textSize;

    public JBGLCaptureFilter filter;

    public RelativeLayout contentLayout;
    public ImageView imageView;
    public ImageView iconView;
    public JBTextAutoResizeView textView;
    public ImageView badgeView;
    private static ShapeDrawable badgeDrawable;

    private float textFontSize;
    private int itemColor;

    public JBGLCaptureFilterView(Context context, JBGLCaptureFilter filter, JBSize layoutSize, JBSize imageSize) {
        super(context);

        this.filter = filter;
        this.layoutSize = layoutSize;
        this.imageSize = imageSize;

        this.initSizeValues();

        this.initThumbnailLayout(context);

        // Shows the name upper-cased, while the check-icon test in initThumbnailLayout compares
        // the raw name.
        textView.setText(filter.name.toUpperCase());
    }

    private void initSizeValues() {
        // Math.round turns the float dimensions into whole pixels; for example, 47.6 becomes 48.
        this.iconSize = new JBSize<>(
                Math.round(JBResource.getDimension("capture_filter_icon_width")),
                Math.round(JBResource.getDimension("capture_filter_icon_height")));
        this.textSize = new JBSize<>(
                Math.round(JBResource.getDimension("capture_filter_text_width")),
                Math.round(JBResource.getDimension("capture_filter_text_height")));
        this.textFontSize = JBResource.getDimension("capture_filter_text_size");
    }

    private void initThumbnailLayout(Context context) {
        // 최상위 컨테이너 레이아웃 생성
        contentLayout = new RelativeLayout(context);
        this.addView(contentLayout);

        ViewGroup.LayoutParams linearLayoutParams = new ViewGroup.LayoutParams(this.imageSize.width, this.layoutSize.height);

        // 레이아웃 생성
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // 썸네일 뷰
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(this.imageSize.width, this.imageSize.height);
        imageView = new ImageView(context);
        imageView.setLayoutParams(imageLayoutParams);

        // 버튼 텍스트
        int padding = (int) (textSize.width * .05f);
        int topPadding = (int) (textSize.height * .1f);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(this.textSize.width, this.textSize.height);
        textView = new JBTextAutoResizeView(context);
        textView.setPadding(padding, topPadding, padding, topPadding);
        textView.setId(JBFeature.generateViewId());
        textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        // Adds fake bold to the normal sans-serif face while keeping the existing paint flags.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        textView.setTextSize(textFontSize);
        textView.setSingleLine(true);
        textView.setTextColor(0xFFFFFFFF);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(textLayoutParams);

        linearLayout.addView(imageView);
        linearLayout.addView(textView);

        // 아이콘 뷰
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(this.imageSize.width, this.imageSize.height);
        iconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        iconView.setLayoutParams(iconLayoutParams);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // 디폴트일때 체크모양
        if (filter.name.equals("NORMAL")) {
            iconView.setImageDrawable(JBResource.getDrawable("camera_fx_thumb_check_on"));
        } else {
            iconView.setImageDrawable(JBResource.getDrawable("camera_fx_thumb_on"));
        }
        contentLayout.addView(linearLayout);
        contentLayout.addView(iconView);

        // The badge is built only if, at construction time, the filter is free with review and not
        // owned. After that the badge view stays in place, and refreshViews shows or hides it
        // through alpha.
        if (filter.freeWithReview && !JBGLCapturePremiumService.getService().getOwnedFilter(filter)) {
            int badgeSize = JBResource.getPxInt(8);
            // The drawable is static and built once, so every badge shares one instance, sized and
            // coloured by the first view that needed it.
            if (badgeDrawable == null) {
                badgeDrawable = new ShapeDrawable(new OvalShape());
                badgeDrawable.setIntrinsicWidth(badgeSize);
                badgeDrawable.setIntrinsicHeight(badgeSize);
                badgeDrawable.getPaint().setColor(getPointColor());
                badgeDrawable.getPaint().setStyle(Paint.Style.FILL);
                badgeDrawable.getPaint().setAntiAlias(true);
            }

            badgeView = new ImageView(context);

            badgeView.setImageDrawable(badgeDrawable);
            // Measured once here as an exact badgeSize square. onMeasure does not measure the
            // badge again, and onLayout reads this size.
            badgeView.measure(
                    MeasureSpec.makeMeasureSpec(badgeSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(badgeSize, MeasureSpec.EXACTLY));

            this.addView(badgeView);
        }
    }

    private static int getPointColor() {
        return 0xFF3FB1DC;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this view's own size from the specs. Only contentLayout is then
        // measured, exactly imageSize.width by layoutSize.height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.contentLayout.measure(
                MeasureSpec.makeMeasureSpec(imageSize.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(layoutSize.height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
        this.contentLayout.layout(0, 0, this.contentLayout.getMeasuredWidth(), this.contentLayout.getMeasuredHeight());

        if(badgeView != null) {
            int bw = badgeView.getMeasuredWidth();
            // Centres the badge horizontally on the content layout's right edge and sets its top
            // at minus half its width plus getPxInt(1). With an 8px badge, a 100px-wide content
            // layout and getPxInt(1) equal to 1, bl is 96 and bt is -3.
            int bl = this.contentLayout.getMeasuredWidth() - bw /2;
            int bt = -bw /2 + JBResource.getPxInt(1);

            badgeView.layout(bl, bt, bl + bw, bt + bw);
        }
    }

    /**
     * Stores the colour for later selection and paints the name strip with it at once.
     */
    public void setItemBgColor(int itemColor) {
        this.itemColor = itemColor;

        this.textView.setBackgroundColor(this.itemColor);
    }

    public int getItemBgColor() {
        return this.itemColor;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        this.refreshView();
    }

    public void refreshView() {
        // When selected, the thumbnail turns invisible but keeps its space, and it and the content
        // layout take the item colour behind the icon. When unselected, only the visibility is
        // swapped back, so the content layout keeps the last colour.
        if (this.isSelected()) {
            int color = this.getItemBgColor();

            this.imageView.setBackgroundColor(color);
            this.imageView.setVisibility(INVISIBLE);

            this.contentLayout.setBackgroundColor(color);
            this.iconView.setVisibility(VISIBLE);
        } else {
            this.iconView.setVisibility(INVISIBLE);
            this.imageView.setVisibility(VISIBLE);
        }
    }

    public void refreshViews() {
        if (this.badgeView != null) {
            // An owned filter hides the badge with alpha 0 instead of removing it; an unowned one
            // shows it at full alpha. Views built without a badge are left untouched.
            if (JBGLCapturePremiumService.getService().getOwnedFilter(this.filter))
                this.badgeView.setAlpha(0f);
            else
                this.badgeView.setAlpha(1f);
        }
    }
}
