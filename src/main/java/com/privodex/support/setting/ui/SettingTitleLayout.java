/*
 * A title bar that, after inflation, finds its back button and title text among its children by
 * resource id. It gives the title the regular-300 typeface and forwards back-button taps to an
 * optional OnEventListener. clickBackButton reads the listener at the moment of the tap, so
 * setEventListener can be called before or after inflation, and with no listener a tap is ignored.
 */
package com.privodex.support.setting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalFont;
import com.privodex.R;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class SettingTitleLayout extends RefConstraintLayout {

    public interface OnEventListener {
        void onClickedBackButton();
    }

    public OnEventListener mEventListener;

    protected SelectedImageView mBackButton;
    protected SingleLineTextView mTitleTextView;

    public SettingTitleLayout(Context context) {
        super(context);
    }

    public SettingTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Skips the call while no listener is set, so setEventListener may also be given null to stop
     * the callbacks.
     */
    protected void clickBackButton() {
        if (mEventListener != null) {
            mEventListener.onClickedBackButton();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children whose ids match neither resource are left alone; if an id is missing, its field
        // stays null. A matching child of another type makes the cast throw ClassCastException.
        UIUtil.enumerateChild(this, (view, index, tag) -> {
            if (view.getId() == R.id.setting_title_back_button) {
                mBackButton = (SelectedImageView) view;
                mBackButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickBackButton();
                    }
                });
            } else if (view.getId() == R.id.setting_title_text_view) {
                mTitleTextView = (SingleLineTextView) view;
                mTitleTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            }
        });
    }

    //
    // Public
    //

    public void setEventListener(OnEventListener eventListener) {
        mEventListener = eventListener;
    }
}
