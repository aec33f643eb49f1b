/*
 * A top-aligned strip of resource-defined height that shows a white, centred message over a
 * half-transparent dark layer. The constructor reads the height and text size from resources.
 * initLayout then sets the strip's own params and adds the dim layer followed by the text.
 */
package com.privodex.gl.preview.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.global.GlobalResource;

public class GLCapturePreviewNotificationView extends RelativeLayout {

    private int viewHeight;
    private int textSize;

    /**
     * View 사이즈를 정합니다.
     */
    private void initViewSizeValue() {
        viewHeight = (int)(GlobalResource.getDimension("capture_preview_notification_height"));
        textSize = (int)(GlobalResource.getDimension("capture_preview_notification_text_size"));
    }

    /**
     * getter
     * @return NotificationViewHeight
     */
    public int getNotificationViewHeight()
    {
        return viewHeight;
    }

    /**
     * layout 을 초기 설정합니다.
     */
    private void initLayout(Context context) {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, viewHeight);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.setLayoutParams(param);

        RelativeLayout dimView = new RelativeLayout(context);
        dimView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dimView.setBackgroundColor(Color.parseColor("#0a0a0a"));
        // The alpha applies to the dim layer only, so the text, which is a sibling rather than a
        // child, stays fully opaque.
        dimView.setAlpha(0.5f);

        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams textLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(textLayoutParam);
        // The size is set in raw pixels, so the dimension value is used without further scaling
        // after the int cast.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(Color.WHITE);
        textView.setText("The original photo is saved");

        // Order matters: the later child is drawn on top, so the text sits above the dim layer.
        this.addView(dimView);
        this.addView(textView);
    }

    /**
     * Constructor
     */
    public GLCapturePreviewNotificationView(Context context) {
        super(context);
        // Must precede initLayout, which reads viewHeight and textSize.
        this.initViewSizeValue();
        this.initLayout(context);
    }
}
