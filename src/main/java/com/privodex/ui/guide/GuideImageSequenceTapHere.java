/*
 * Builds a thumbnail tap-here bubble: a shadowed frame holding a rounded square that plays a frame
 * animation, a white name strip along its bottom edge, and a small arrow below it with its own
 * shadow. Sizes, colors and label text come from detailOptions with fallback defaults, and the
 * sizing getters read the map again on every call. initSubviews builds the nested views from the
 * inside out and attaches them in one chain. onMeasure and onLayout give the whole tree a fixed
 * size taken from the wrap size. setTapHereContentOffset moves the bubble and slides its arrow,
 * while show and hideWithCompletion fade the whole view in and out.
 */
package com.privodex.ui.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.RoundedFrameLayout;
import com.privodex.ui.text.TextAutoResizeLayout;

import java.util.HashMap;
import java.util.List;

public class GuideImageSequenceTapHere extends GuideTapHereView {

    private static final String TAG = "GuideImageSequenceTapHereLayout";

    private FrameLayout wrapView;
    private LinearLayout shadowView;
    private FrameLayout tapHereContentView;
    private LinearLayout arrowShadowLayout;
    private LinearLayout arrowView;
    private RoundedFrameLayout roundedCornerArea;
    private ImageView mThumbnailImageView;
    /**
     * Null when the still-image resource yields no drawable; playAnimationDrawable and
     * stopAnimationDrawable then do nothing.
     */
    private AnimationDrawable mImageAnimationDrawable;
    private LinearLayout labelBackgroundLayout;
    private TextAutoResizeLayout label;

    private int nameLabelFontSize() {
        // The font size and color values have to be Integers, since they are unboxed by the cast;
        // the font size is applied in pixels.
        if (detailOptions.containsKey("nameLabelFontSize")) { return (int) detailOptions.get("nameLabelFontSize"); }
        return GlobalResource.getPxInt(8.5f);
    }

    private int nameLabelTextColor() {
        if (detailOptions.containsKey("nameLabelTextColor")) { return (int) detailOptions.get("nameLabelTextColor"); }
        return Color.parseColor("#595959");
    }

    private String getNameLabelTitleName() {
        if (detailOptions.containsKey("nameLabelTitleName")) { return (String) detailOptions.get("nameLabelTitleName"); }
        return "";
    }

    private String getStillImageResourceName() {
        if (detailOptions.containsKey("stillImageResourceName")) { return (String) detailOptions.get("stillImageResourceName"); }
        return "";
    }

    private Size getWrapViewSize() {
        if (detailOptions.containsKey("wrapViewSize")) { return (Size) detailOptions.get("wrapViewSize"); }
        return new Size(GlobalResource.getPxInt(76f), GlobalResource.getPxInt(80f));
    }

    /**
     * A square as wide as the wrap view, so by default 76 by 76 inside the 76 by 80 wrap. The
     * height left below it holds the arrow shadow.
     */
    private Size getShadowViewSize() { return new Size(getWrapViewSize().getWidth(), getWrapViewSize().getWidth()); }

    private Size getTapHereContentViewSize() {
        if (detailOptions.containsKey("tapHereContentViewSize")) { return (Size) detailOptions.get("tapHereContentViewSize"); }
        // The content is taller than it is wide; the rounded square uses the width for both sides,
        // and the extra height at the bottom holds the arrow.
        return new Size(GlobalResource.getPxInt(68f), GlobalResource.getPxInt(72f));
    }

    private Size getArrowShadowLayoutSize() {
        if (detailOptions.containsKey("arrowShadowLayoutSize")) { return (Size) detailOptions.get("arrowShadowLayoutSize"); }
        return new Size(GlobalResource.getPxInt(14f), GlobalResource.getPxInt(14f));
    }

    private Size getArrowViewSize() {
        if (detailOptions.containsKey("arrowViewSize")) { return (Size) detailOptions.get("arrowViewSize"); }
        return new Size(GlobalResource.getPxInt(8f), GlobalResource.getPxInt(4f));
    }

    private Size getTextLabelSize() {
        if (detailOptions.containsKey("textLabelSize")) { return  (Size) detailOptions.get("textLabelSize"); }
        // The label takes 90% of the content width, cut down to an int; a 68 px content width
        // gives (int) 61.2 = 61 px.
        return new Size((int) (0.9f * getTapHereContentViewSize().getWidth()), GlobalResource.getPxInt(12f));
    }

    public void playAnimationDrawable() {
        if (mImageAnimationDrawable == null) {
            return;
        }

        mImageAnimationDrawable.start();
    }

    public void stopAnimationDrawable() {
        if (mImageAnimationDrawable == null) {
            return;
        }

        mImageAnimationDrawable.stop();
    }

    public GuideImageSequenceTapHere(Context context, HashMap<String, Object> detailOptions) { super(context, detailOptions); }

    private void initArrowView() {
        // The arrow shadow sits in the wrap view, centered and against its bottom edge. With 76 by
        // 80 and 14 by 14 that is x = 31 and y = 66.
        LinearLayout.LayoutParams arrowShadowLayoutParams = new LinearLayout.LayoutParams(getArrowShadowLayoutSize().getWidth(), getArrowShadowLayoutSize().getHeight());
        arrowShadowLayout = new LinearLayout(getContext());
        arrowShadowLayout.setLayoutParams(arrowShadowLayoutParams);

        Drawable arrowShadowLayoutDrawable = GlobalResource.getDrawable("taphere_video_shadow_02");
        // Drawable alpha runs from 0 to 255, so 76 is about 30% opacity; the outer shadow below
        // uses 51, about 20%.
        arrowShadowLayoutDrawable.setAlpha(76);
        arrowShadowLayout.setBackground(arrowShadowLayoutDrawable);
        arrowShadowLayout.setX((getWrapViewSize().getWidth() - getArrowShadowLayoutSize().getWidth()) / 2.0f);
        arrowShadowLayout.setY(getWrapViewSize().getHeight() - getArrowShadowLayoutSize().getHeight());

        wrapView.addView(arrowShadowLayout);

        LinearLayout.LayoutParams arrowViewLayoutParams = new LinearLayout.LayoutParams(getArrowViewSize().getWidth(), getArrowViewSize().getHeight());
        arrowView = new LinearLayout(getContext());
        arrowView.setLayoutParams(arrowViewLayoutParams);
        arrowView.setBackground(GlobalResource.getDrawable("taphere_video_arrow"));
        // The arrow is centered in the content view and placed just below the rounded square, at y
        // equal to the content width. With 68 and 8 that is x = 30.
        arrowView.setX((int) ((tapHereContentView.getLayoutParams().width - arrowViewLayoutParams.width) / 2.0f));
        arrowView.setY(getTapHereContentViewSize().getWidth());

        tapHereContentView.addView(arrowView);
    }

    @Override
    protected void initSubviews() {
        FrameLayout.LayoutParams wrapViewParams = new FrameLayout.LayoutParams(getWrapViewSize().getWidth(), getWrapViewSize().getHeight());
        wrapView = new FrameLayout(getContext());
        wrapView.setLayoutParams(wrapViewParams);

        LinearLayout.LayoutParams shadowViewParams = new LinearLayout.LayoutParams(getShadowViewSize().getWidth(), getShadowViewSize().getHeight());
        shadowView = new LinearLayout(getContext());
        shadowView.setLayoutParams(shadowViewParams);

        Drawable shadowViewDrawable = GlobalResource.getDrawable("taphere_video_shadow_01");
        shadowViewDrawable.setAlpha(51);
        shadowView.setBackground(shadowViewDrawable);
        shadowView.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams tapHereContentViewParams = new LinearLayout.LayoutParams(getTapHereContentViewSize().getWidth(), getTapHereContentViewSize().getHeight());
        tapHereContentView = new FrameLayout(getContext());
        tapHereContentView.setLayoutParams(tapHereContentViewParams);

        FrameLayout.LayoutParams roundedCornerAreaParams = new FrameLayout.LayoutParams(getTapHereContentViewSize().getWidth(), getTapHereContentViewSize().getWidth());
        roundedCornerArea = new RoundedFrameLayout(getContext());
        roundedCornerArea.setLayoutParams(roundedCornerAreaParams);
        roundedCornerArea.setStrokeWidth(0f);
        roundedCornerArea.setStrokeColor(Color.TRANSPARENT);
        roundedCornerArea.setRoundRadius(GlobalResource.getPxInt(4f));
        roundedCornerArea.setSolidColor(Color.TRANSPARENT);

        // The cast throws if the named resource is a drawable of another type; a null result just
        // skips the thumbnail.
        mImageAnimationDrawable = (AnimationDrawable) GlobalResource.getDrawable(getStillImageResourceName());
        if (mImageAnimationDrawable != null) {
            LinearLayout.LayoutParams thumbnailImageViewParams = new LinearLayout.LayoutParams(getTapHereContentViewSize().getWidth(), getTapHereContentViewSize().getWidth());
            mThumbnailImageView = new ImageView(getContext());
            mThumbnailImageView.setImageDrawable(mImageAnimationDrawable);
            // The animation starts as soon as the drawable is attached, with no separate call.
            playAnimationDrawable();
            mThumbnailImageView.setLayoutParams(thumbnailImageViewParams);
            mThumbnailImageView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));

            roundedCornerArea.addView(mThumbnailImageView);
        }

        // The name strip is a quarter of the content width high, rounded up (68 gives 17), and it
        // is pinned to the bottom of the rounded square, above the thumbnail.
        FrameLayout.LayoutParams labelBackgroundLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)Math.ceil(getTapHereContentViewSize().getWidth() * 0.25f));
        labelBackgroundLayoutParams.gravity = Gravity.BOTTOM;
        labelBackgroundLayout = new LinearLayout(getContext());
        labelBackgroundLayout.setGravity(Gravity.CENTER);
        labelBackgroundLayout.setBackgroundColor(Color.WHITE);
        labelBackgroundLayout.setLayoutParams(labelBackgroundLayoutParams);

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(getTextLabelSize().getWidth(), getTextLabelSize().getHeight());
        labelParams.topMargin = GlobalResource.getPxInt(0.5f);

        label = new TextAutoResizeLayout(getContext());
        label.setPadding(GlobalResource.getPxInt(0f), GlobalResource.getPxInt(1f), GlobalResource.getPxInt(0f), GlobalResource.getPxInt(0f));
        label.setLayoutParams(labelParams);
        label.setBackgroundColor(Color.WHITE);
        label.setHorizontalAlignment(TextAutoResizeLayout.HorizontalAlignment.CENTER);
        label.setVerticalAlignment(TextAutoResizeLayout.VerticalAlignment.MIDDLE);
        label.textView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        label.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameLabelFontSize());
        label.textView.setTextColor(nameLabelTextColor());
        label.textView.setSingleLine(true);
        label.textView.setIncludeFontPadding(true);
        label.textView.setText(getNameLabelTitleName());

        labelBackgroundLayout.addView(label);
        roundedCornerArea.addView(labelBackgroundLayout);
        // The views are attached from the inside out: content into rounded square, rounded square
        // into content view, content into shadow, shadow into wrap, wrap into this view.
        // initArrowView runs after tapHereContentView has its layout params, because it reads
        // their width.
        tapHereContentView.addView(roundedCornerArea);
        initArrowView();
        shadowView.addView(tapHereContentView);
        wrapView.addView(shadowView);
        addView(wrapView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The wrap view is placed over the whole measured area; its own children keep the sizes
        // from their layout params.
        wrapView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        wrapView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));

        // The size reported is always the wrap size, whatever the parent's measure spec allows.
        setMeasuredDimension(getWrapViewSize().getWidth(), getWrapViewSize().getHeight());
    }

    @Override
    public void setTapHereContentOffset(float offset, float x, float y) {
        setX(x);
        setY(y);

        // Half the bubble width minus the arrow width, less the offset, so a positive offset moves
        // the arrow left. For example, width 76, arrow 8 and offset 10 give x = 20.
        float w = getMeasuredWidth() / 2.0f - arrowView.getMeasuredWidth();
        arrowView.setX(w - offset);
    }

    @Override
    public void show() {
        // Alpha is reset first so the fade always starts from fully transparent, even if the view
        // was already visible.
        this.setAlpha(0.0f);

        Animator animator = GlobalAnimator.animateView(this, 0.5f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getAlphaHolder(1.0f));
            }
        });

        animator.start();
    }

    @Override
    public void hideWithCompletion(Runnable completion) {
        Animator animator = GlobalAnimator.animateView(this, 0.3f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getAlphaHolder(0.0f));
            }
        });

        // Animator calls onAnimationEnd after a cancel as well, so the completion also runs when
        // the fade is cut short.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) {
                    completion.run();
                }
            }
        });

        animator.start();
    }
}
