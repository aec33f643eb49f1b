package com.privodex.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Fits TextView text into its view: the size is set from the view height, then text scale X is
 * reduced until the text fits.
 */
public class SystemStringSize {

    /**
     * \ 두 View에 대해 에디트 프레임 메뉴 사이즈 세팅.
     */
    public static void setEditFrameSubMenuSize(TextView tv, TextView cntTV, Context context) {

        if (tv == null || cntTV == null) {
            return;
        }

        String title = tv.getText().toString();
        String cntTitle = cntTV.getText().toString();
        TextView baseTV;

        // The view with the longer text sets the size for both views. On equal lengths cntTV is
        // used.
        if (title.length() > cntTitle.length()) {
            baseTV = tv;
        } else {
            baseTV = cntTV;
        }

        // A height of 0 means the view is not laid out yet, so both sizes are left as they are.
        if (baseTV.getHeight() > 0) {
            SystemStringSize.setTextViewScale(context, baseTV, 0.8f);

            float size = baseTV.getTextSize();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            cntTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * \ 하나의 View에 대해 에디트 save 메뉴 사이즈 세팅.
     */
    public static void setEditSaveMenuSize(TextView tv, int maxLabelCnt, Context context) {


        // maxLabelCnt only gates the call. Its value is not otherwise used.
        if (maxLabelCnt <= 0) {
            return;
        }

        SystemStringSize.setTextViewScale(context, tv, 0.4f);
    }

    /**
     * \ 하나의 View에 대해 에디트 stamp group price 사이즈 세팅.
     */
    public static void setEditStampGroupPriceSize(TextView tv, int maxLabelCnt, Context context) {

        if (maxLabelCnt <= 0) {
            return;
        }

        SystemStringSize.setTextViewScale(context, tv, 0.6f);
    }

    /**
     * \ 하나의 View에 대해 에디트 stamp stitch add photo size 사이즈 세팅.
     */
    public static void setEditStitchAddPhotoSize(TextView tv, int maxLabelCnt, Context context) {

        if (maxLabelCnt <= 0) {
            return;
        }

        SystemStringSize.setTextViewScale(context, tv, 0.6f);
    }

    /**
     * \ 하나의 View에 대해 에디트 stamp tapHere size 사이즈 세팅.
     */
    public static void setEditTapHereSize(TextView tv, Context context) {

        if (tv == null || tv.getHeight() <= 0) {
            return;
        }

        SystemStringSize.setTextViewScale(context, tv, 0.4f);
    }

    /**
     * \ 하나의 View에 대해 갤러리 selectedMsg 사이즈 세팅.
     */
    public static void setGallerySelectedMsgSize(TextView tv, Context context) {

        if (tv == null || tv.getHeight() <= 0) {
            return;
        }

        SystemStringSize.setTextViewScale(context, tv, 0.4f);
    }

    /**
     * \ 하나의 View에 대해 메인매거진 title 사이즈 세팅.
     */
    public static void setMainMagazineTitleSize(TextView tv, Context context) {

        if (tv == null || tv.getHeight() <= 0) {
            return;
        }

        SystemStringSize.setTextViewScale(context, tv, 0.6f);
    }

    /**
     * \ 텍스트뷰의 크기에 따라 스트링의 크기를 결정.
     *
     * @param scale(사용자 지정 scale 값, 텍스트뷰의 내부 크기 대비)
     */
    public static void setTextViewScale(Context context, TextView textView, float scale) {

        int width = textView.getWidth();
        // The starting text size is 70% of the view height, so a 100px view starts at 70px.
        int textSizeByDpi = (int) (textView.getHeight() * 0.7f);

        if (width <= 0) {
            return;
        }

        // \ Target size.
        final float targetWidth = width;
        final float targetHeight = textSizeByDpi;

        if (textView != null) {

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeByDpi);

            // \ Text.
            float originTextScale = textView.getTextScaleX();
            float curTextScale = originTextScale;
            String text = textView.getText().toString();

            // \ Paint, base paint for predefined text size.
            Paint paint = textView.getPaint();

            // Steps scale X down by 0.1 until the text fits 95% of the width and size × scale fits
            // within targetHeight × scale. At 70px with scale 0.4 this needs curTextScale of about
            // 0.4.
            while (
                    ((paint.measureText(text) > (targetWidth * 0.95f)) ||
                            ((paint.getTextSize() * curTextScale) > (targetHeight * scale)))) {
                // The view's paint is copied before setTextScaleX, so the view's own paint keeps
                // its scale X.
                paint = new Paint(paint);
                curTextScale -= 0.1f;
                paint.setTextScaleX(curTextScale);
            }

            if (originTextScale != curTextScale) {
                // The final size is the current size times the scale found, for example 70px × 0.4
                // = 28px. The view's own scale X is left unchanged.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * curTextScale);
            }

        }
    }

}
