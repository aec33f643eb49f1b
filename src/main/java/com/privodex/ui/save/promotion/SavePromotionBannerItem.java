/*
 * Holds one promotion banner page: an icon, a description line and a download line, each with a
 * value and a matching view. The constructor reads the three values from XML attributes, then
 * onFinishInflate finds the child views by type and id and gives both text views the regular font.
 * The setters update a field and its view together, so they only work once inflation has found the
 * views.
 */
package com.privodex.ui.save.promotion;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalFont;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class SavePromotionBannerItem extends RefConstraintLayout {

    /**
     * Starts at -1, meaning no icon, but the constructor always replaces it with the attribute
     * value or the default drawable.
     */
    private int mIconResourceId = -1;
    private String mDescriptionString = "사진 편집, 콜라주, 뷰티 카메라";
    private String mDownloadString = "지금 다운로드 하기";

    private ImageView mIconView;
    private SingleLineTextView mDescriptionTextView;
    private SingleLineTextView mDownloadTextView;

    public SavePromotionBannerItem(Context context) {
        this(context, null);
    }

    public SavePromotionBannerItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SavePromotionBannerItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only these three custom attributes are read, and defStyle is not passed here, so a
        // default style gives them no values.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SavePromotionBannerItem);

        try {

            // When the icon attribute is absent, the default drawable resource is used instead.
            mIconResourceId = a.getResourceId(R.styleable.SavePromotionBannerItem_ui_savePromotionBannerIcon, R.drawable.ui_temp_save_moldiv_i);
            mDescriptionString = a.getString(R.styleable.SavePromotionBannerItem_ui_savePromotionBannerDescriptionString);
            mDownloadString = a.getString(R.styleable.SavePromotionBannerItem_ui_savePromotionBannerDownloadString);

        } finally {

            // Sits in finally so the TypedArray is recycled even if one of the reads throws.
            a.recycle();

        }
    }

    public String getDescriptionString() {
        return mDescriptionString;
    }

    public String getDownloadString() {
        return mDownloadString;
    }

    public int getIconResourceId() {
        return mIconResourceId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A child is kept only when both its class and its id match, so a view with the right id
        // but a different type is ignored.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int id) {

                if (view instanceof ImageView
                        && id == R.id.ui_save_promotion_icon_view) {
                    mIconView = (ImageView) view;
                }


                if (view instanceof SingleLineTextView
                        && id == R.id.ui_save_promotion_description_text_view) {
                    mDescriptionTextView = (SingleLineTextView) view;
                    mDescriptionTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
                }

                if (view instanceof SingleLineTextView
                        && id == R.id.ui_save_promotion_download_text_view) {
                    mDownloadTextView = (SingleLineTextView) view;
                    mDownloadTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400));
                }

            }
        });
    }

    /**
     * The setters call the cached views straight away, so they need onFinishInflate to have found
     * the matching child first; before that the view field is still null.
     */
    public void setDescriptionString(String descriptionString) {
        mDescriptionString = descriptionString;
        mDescriptionTextView.setText(mDescriptionString);
    }

    public void setDownloadString(String downloadString) {
        mDownloadString = downloadString;
        mDownloadTextView.setText(mDownloadString);
    }

    public void setIconResourceId(int iconResourceId) {
        mIconResourceId = iconResourceId;
        mIconView.setImageResource(mIconResourceId);
    }

}
