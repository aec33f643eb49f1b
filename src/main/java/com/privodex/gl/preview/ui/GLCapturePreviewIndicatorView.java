/*
 * A top-aligned banner whose height is one tenth of the content's long side, holding a single
 * centred text message. The constructor sizes it, applies its layout params and background, then
 * builds and adds the text view, in that order.
 */
package com.privodex.gl.preview.ui;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.global.GlobalDevice;
import com.privodex.global.GlobalResource;

public class GLCapturePreviewIndicatorView extends RelativeLayout {

    private TextView textView;
    private int viewHeight;

    /**
     * View 사이즈를 정합니다.
     */
    private void initViewSizeValue() {
        // Example: a long side of 1920 px gives a 192 px banner; the cast truncates any fraction.
        viewHeight = (int)(GlobalDevice.getContentSize().getLongLength() * 0.1);
    }

    /**
     * getter
     * @return NotiViewHeight
     */
    public int getNotiViewHeight()
    {
        return viewHeight;
    }

    /**
     * layout 을 초기 설정합니다.
     */
    private void initLayout() {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, viewHeight);
        // These are RelativeLayout params, so the height and top rule take effect only when the
        // parent is a RelativeLayout.
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.setLayoutParams(param);
        this.setBackgroundResource(GlobalResource.getId("color", "preview_menu_bg"));
    }

    private void initTextView(Context context)
    {
            textView = new TextView(context);
            RelativeLayout.LayoutParams textLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setLayoutParams(textLayoutParam);
        textView.setText("원본 사진이 저장되었습니다.");
    }

    public GLCapturePreviewIndicatorView(Context context) {
        super(context);

        this.initViewSizeValue();
        this.initLayout();
        this.initTextView(context);
        // initTextView must run before this line, since textView is null until it does.
        this.addView(textView);
    }
}
