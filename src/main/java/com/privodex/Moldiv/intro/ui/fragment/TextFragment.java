/*
 * Shows an intro page with a white title and a dimmer description, centred inside the bottom band
 * below a square image area. instantiate stores the strings as fragment arguments. onCreateView
 * reads them back into the title and description fields before it builds the inner
 * TextFragmentLayout, which reads those fields in its constructor, so that order must be kept. The
 * layout measures both text views to at most 90% of its width and places them in the band above
 * the space kept for the page indicator. setAlpha fades both texts together and only works once
 * the view exists.
 */
package com.privodex.Moldiv.intro.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.intro.manager.IntroViewManager;
import com.pelratec.control.ui.ControlTextView;

public class TextFragment extends Fragment {

    private static final String TAG = "TextFragment";

    private String title;
    private String description;

    /**
     * Set by the layout's constructor from the title size chosen for tablet or phone.
     */
    private int titleTextViewSizePx;

    /**
     * Uses the keys "title", "description0" and "description1". "description1" is written only for
     * a non-null caption, and onCreateView checks for it with containsKey.
     */
    private static Bundle getTextBundle(String title, String message, String titleCaption) {

        Bundle textBundle = new Bundle();

        textBundle.putString("title", title);
        textBundle.putString("description0", message);

        if (titleCaption != null) {
            textBundle.putString("description1", titleCaption);
        }

        return textBundle;
    }

    public static TextFragment instantiate(String title, String message, String titleCaption) {

        TextFragment textFragment = new TextFragment();
        textFragment.setArguments(getTextBundle(title, message, titleCaption));

        return textFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getArguments is non-null only when the fragment was created through instantiate.
        title = getArguments().getString("title");

        if (getArguments().containsKey("description1")) {
            // The caption becomes a second line. For example, message "A" and caption "B" give
            // "A\nB".
            description = getArguments().getString("description0") + "\n" + getArguments().getString("description1");
        } else {
            description = getArguments().getString("description0");
        }

        // TextFragmentLayout 생성
        return new TextFragmentLayout(inflater.getContext());
    }


    /**
     * The cast holds because onCreateView always returns a TextFragmentLayout. Before that,
     * getView returns null and this call throws.
     */
    public void setAlpha(float alpha) {
        ((TextFragmentLayout) getView()).setAlphaForSubViews(alpha);
    }


    /**
     * This is a non-static inner class, so its constructor reads the enclosing fragment's title
     * and description fields.
     */
    public class TextFragmentLayout extends ViewGroup {

        /**
         * Height in pixels of the bottom band that the texts are centred in.
         */
        private int bottomSpace;

        private ControlTextView titleTextView;
        private ControlTextView descriptionTextView;

        private int titleAndMessageSpacing;

        // indicator layout 관련 dimension
        private int indicatorSize;
        private int indicatorSpacing;


        public TextFragmentLayout(Context context) {

            super(context);

            int titleSize = getTitleTextSize();
            int descriptionSize = getDescriptionTextSize();
            int bottomMinimumHeight = IntroViewManager.getManager().getBottomMinimumHeight();
            int imageHeight = ((int) (GlobalFeature.getContentSize().getShortLength() * 1.1f));

            // The band uses the same rule as the bottom container, based on content size. For a
            // 1080x1920 content area, 1188 + 800 > 1920 with a minimum of 800, so bottomSpace is
            // 800. With a minimum of 600 it is 1920 - 1188 = 732.
            if (imageHeight + bottomMinimumHeight > GlobalFeature.getContentSize().getLongLength()) {
                bottomSpace = bottomMinimumHeight;
            } else {
                bottomSpace = GlobalFeature.getContentSize().getLongLength() - ((int) (GlobalFeature.getContentSize().getShortLength() * 1.1f));
            }

            titleAndMessageSpacing = getTitleAndMessageSpacing();

            // indicator layout 관련 dimension
            indicatorSize = IntroViewManager.getManager().getIndicatorSize();
            // The gap is 12% of the band. For example, 732 * 0.12 = 87.84, which is truncated to
            // 87.
            indicatorSpacing = (int)(bottomSpace * 0.12f);

            titleTextViewSizePx = titleSize;

            // title text view 생성 및 추가
            titleTextView = new ControlTextView(context);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setMaxLines(2);
            titleTextView.setTextColor(0xffffffff);
            titleTextView.setText(title);
            titleTextView.setTextSizePx(titleTextViewSizePx);
            titleTextView.setIncludeFontPadding(false);
            addView(titleTextView);

            // description text view 생성 및 추가
            descriptionTextView = new ControlTextView(context);
            descriptionTextView.setGravity(Gravity.CENTER);
            descriptionTextView.setMaxLines(4);
            // Alpha 102 of 255 gives white at 40% opacity, so the description reads dimmer than
            // the title.
            descriptionTextView.setTextColor(Color.argb(102, 255, 255, 255));
            descriptionTextView.setText(description);
            descriptionTextView.setLineSpacing(0, 1.2f);
            descriptionTextView.setTextSizePx(descriptionSize);
            addView(descriptionTextView);
        }


        // text view 너비 비율 (너비에 대한 패딩)
        private float getLayoutWidthRatio() {
            // Text views get at most 90% of the layout width. Because they are centred, this
            // leaves 5% on each side.
            return 0.9f;
        }

        private int getTitleTextSize() {

            if (GlobalFeature.getScreenType().isTablet()) {
                return GlobalResource.getPxInt(27.3f);
            } else {
                return GlobalResource.getPxInt(21f);
            }
        }

        // description text view 크기
        private int getDescriptionTextSize() {

            if (GlobalFeature.getScreenType().isTablet()) {
                return GlobalResource.getPxInt(20.8f);
            } else {
                return GlobalResource.getPxInt(16f);
            }
        }

        // title과 description view 간 간격
        private int getTitleAndMessageSpacing() {

            if (GlobalFeature.getScreenType().isTablet()) {
                return GlobalResource.getPxInt(13f);
            } else {
                return GlobalResource.getPxInt(10f);
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            // Title top = top of the band (measured height - bottomSpace) + half the band space
            // left after reserving indicatorSpacing + 2 * indicatorSize and the stacked texts.
            // Example: height 1920, bottomSpace 732, spacing 87, indicator 20, texts 60 + 10 + 150
            // gives 1188 + (605 - 220) / 2 = 1380. If the texts are taller than that space, the
            // title starts above the band.
            int descriptionViewupperSpace = (getMeasuredHeight() - bottomSpace) + ((bottomSpace - indicatorSpacing - indicatorSize * 2)
                    - (titleTextView.getMeasuredHeight() + titleAndMessageSpacing + descriptionTextView.getMeasuredHeight())) / 2;

            int titleViewX, titleViewY;
            int messageViewX, messageViewY;

            titleViewX = (getMeasuredWidth() - titleTextView.getMeasuredWidth()) / 2;
            titleViewY = descriptionViewupperSpace;
            titleTextView.layout(
                    titleViewX,
                    titleViewY,
                    titleViewX + titleTextView.getMeasuredWidth(),
                    titleViewY + titleTextView.getMeasuredHeight()
            );

            messageViewX = (getMeasuredWidth() - descriptionTextView.getMeasuredWidth()) / 2;
            // The description is positioned from titleTextView.getBottom(), so the title must be
            // laid out first.
            messageViewY = titleTextView.getBottom() + titleAndMessageSpacing;
            descriptionTextView.layout(
                    messageViewX,
                    messageViewY,
                    messageViewX + descriptionTextView.getMeasuredWidth(),
                    messageViewY + descriptionTextView.getMeasuredHeight()
            );
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // super.onMeasure sets this layout's own measured size, which the child width specs
            // below read through getMeasuredWidth.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // The title is capped by width only. Its height is unspecified, so up to its two lines
            // can take what they need.
            titleTextView.measure(
                    MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() * getLayoutWidthRatio()), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            );

            // The description is capped at both 90% of the width and the band height.
            descriptionTextView.measure(
                    MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() * getLayoutWidthRatio()), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(bottomSpace, MeasureSpec.AT_MOST)
            );
        }


        public void setAlphaForSubViews(float alpha) {
            titleTextView.setAlpha(alpha);
            descriptionTextView.setAlpha(alpha);
        }
    }
}
