/*
 * Builds a rounded, vertical settings card with three rows for terms of use, privacy policy and
 * open-source licenses, and forwards each row tap to a single Listener. The constructor fills the
 * sizes from SettingDefaults before building the rows, because the row builder and the card height
 * both read them. release clears the views and the listener; taps after that, or before
 * setListener, do nothing.
 */
package com.privodex.Moldiv.main.setting;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.RoundedLinearLayout;

public class SettingContentDocumentControl {

    /**
     * Null until setListener and again after release; every click handler checks it before
     * calling.
     */
    private Listener listener;

    protected int menuSubViewSpacingRight, menuFontSize;
    /**
     * contentSize.height is one row's height and drives the card height; layoutSize.width is the
     * card width.
     */
    private AGSize layoutSize, contentSize, contentIconSize, contentTextViewSize;

    private RelativeLayout termsOfUseButton, privacyButton, openSourceButton;
    /**
     * Public so the owner can attach the card to its own view tree.
     */
    public RoundedLinearLayout contentLayout;

    public SettingContentDocumentControl(Context context) {
        initViewSize();
        initSettingDocumentLayout(context);
    }

    /**
     * Protected, so a subclass can override it; initViewSize must already have run, since the rows
     * and the card height read the sizes it sets.
     */
    protected void initSettingDocumentLayout(Context context) {
        contentLayout = new SettingRoundedLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setClipChildren(true);

        termsOfUseButton = SettingDefaults.createMenuLayout(context, "setting_termsofuse", GlobalResource.getString("settings_terms"), menuFontSize, contentSize, contentIconSize, contentTextViewSize, true);
        privacyButton = SettingDefaults.createMenuLayout(context, "setting_privacy", GlobalResource.getString("settings_privacy_policy"), menuFontSize, contentSize, contentIconSize, contentTextViewSize, true);
        openSourceButton = SettingDefaults.createMenuLayout(context, "setting_opensource", GlobalResource.getString("settings_open_source_license"), menuFontSize, contentSize, contentIconSize, contentTextViewSize, false);

        termsOfUseButton.setOnClickListener(termsOfUseButtonClickListener);
        privacyButton.setOnClickListener(privacyButtonClickListener);
        openSourceButton.setOnClickListener(openSourceButtonClickListener);

        contentLayout.addView(termsOfUseButton);
        contentLayout.addView(privacyButton);
        contentLayout.addView(openSourceButton);

        // Computed after the rows are added: three rows of, say, 150 px give 3 × 150 = 450 px,
        // while computed earlier the child count would be 0.
        layoutSize.height = contentSize.height * contentLayout.getChildCount();
        RelativeLayout.LayoutParams settingContentLayoutParams = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);
        contentLayout.setLayoutParams(settingContentLayoutParams);
    }

    protected void initViewSize() {
        // WRAP_CONTENT is only a placeholder height until the rows are counted.
        layoutSize = new AGSize(SettingDefaults.getContentLayoutWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        contentSize = new AGSize(SettingDefaults.getContentLayoutWidth(), (int) SettingDefaults.getMenuHeight());
        contentIconSize = new AGSize((int) SettingDefaults.getIconLength(), (int) SettingDefaults.getIconLength());
        contentTextViewSize = new AGSize(SettingDefaults.getContentLayoutWidth(), (int) SettingDefaults.getIconLength());
        menuSubViewSpacingRight = SettingDefaults.getSubViewSpacingRight();
        menuFontSize = SettingDefaults.getMenuFontSize();
    }

    public void release() {
        // Rows are detached first, then each row's own children, with no layout pass requested.
        contentLayout.removeAllViewsInLayout();
        termsOfUseButton.removeAllViewsInLayout();
        privacyButton.removeAllViewsInLayout();
        openSourceButton.removeAllViewsInLayout();

        listener = null;
    }

    public void setListener(SettingContentDocumentControl.Listener listener) {
        this.listener = listener;
    }

    /**
     * One callback per row, each passing this control and the tapped row view.
     */
    public static interface Listener {
        public void termsOfUseButtonClicked(SettingContentDocumentControl sender, View button);
        public void privacyButtonClicked(SettingContentDocumentControl sender, View button);
        public void openSourceButtonClicked(SettingContentDocumentControl sender, View button);
    }

    // 이용약관
    private View.OnClickListener termsOfUseButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.termsOfUseButtonClicked(SettingContentDocumentControl.this, v);
            }
        }
    };

    // 개인정보정책
    private View.OnClickListener privacyButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.privacyButtonClicked(SettingContentDocumentControl.this, v);
            }
        }
    };

    // 오픈소스 라이선스
    private View.OnClickListener openSourceButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.openSourceButtonClicked(SettingContentDocumentControl.this, v);
            }
        }
    };

}
