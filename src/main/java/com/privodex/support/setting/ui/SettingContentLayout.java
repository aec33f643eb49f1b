/*
 * A base settings row that holds seven strings copied from a SettingPresetItem by setContentData
 * and exposes them through getters. After XML inflation it clips to its outline, sets a
 * color-state-list background and sends every click to clickedContent. That method does nothing
 * here, and subclasses override it to react to taps. The fields stay null until setContentData
 * runs.
 */
package com.privodex.support.setting.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.preset.setting.SettingPresetItem;
import com.privodex.ui.ref.RefConstraintLayout;
import com.pelratec.GlobalStateList;

public class SettingContentLayout extends RefConstraintLayout {


    /**
     * These seven fields are written only by setContentData and read back unchanged through the
     * getters.
     */
    protected String mType;
    protected String mName;
    protected String mAction;
    protected String mValue;
    protected String mLocaleKey;
    protected String mDescriptionKey;
    protected String mStoreKey;

    public SettingContentLayout(Context context) {
        super(context, null);
    }

    public SettingContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //
    // Override
    //

    protected void clickedContent() {}


    //
    // Getter
    //

    public String getAction() {
        return mAction;
    }

    public String getDescriptionKey() {
        return mDescriptionKey;
    }

    public String getLocalKey() {
        return mLocaleKey;
    }

    public String getName() {
        return mName;
    }

    public String getStoreKey() {
        return mStoreKey;
    }

    public String getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    //
    // Init
    //

    protected void initBackgroundDrawable() {
        // GlobalStateList builds the background from the four colors; the last two entries share
        // the same light grey.
        setBackground(GlobalStateList.getColorStateList(
                Color.TRANSPARENT,
                Color.WHITE,
                Color.argb(255, 229, 229, 229),
                Color.argb(255, 229, 229, 229)
        ));
    }

    protected void initDetail() {
        initBackgroundDrawable();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedContent();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        // Setup runs only here, so an instance built in code rather than inflated gets no outline
        // clipping, background or click listener.
        super.onFinishInflate();

        setClipToOutline(true);
        initDetail();
    }


    //
    // Public
    //

    public void setContentData(SettingPresetItem settingPresetItem) {
        // Each call overwrites all seven fields, copying null values as they come; a null item
        // throws NullPointerException.
        mType = settingPresetItem.getType();
        mName = settingPresetItem.getName();
        mAction = settingPresetItem.getAction();
        mValue = settingPresetItem.getValue();
        mLocaleKey = settingPresetItem.getLocaleKey();
        mDescriptionKey = settingPresetItem.getDescriptionKey();
        mStoreKey = settingPresetItem.getStoreKey();
    }
}
