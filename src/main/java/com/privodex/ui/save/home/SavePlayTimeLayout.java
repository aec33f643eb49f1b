/*
 * A time readout made of a current-time label, a total-time label and a bar image. After inflation
 * it finds the three children by resource id and gives both labels a regular font with a soft dark
 * shadow, then sets the bar's drawable. The two string setters write straight into the labels, so
 * they may only be called after inflation has completed.
 */
package com.privodex.ui.save.home;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class SavePlayTimeLayout extends RefConstraintLayout {

    private TextView mCurrentTimeTextView;
    private TextView mTotalTimeTextView;

    private ImageView mBarImageView;

    public SavePlayTimeLayout(Context context) {
        this(context, null, 0);
    }

    public SavePlayTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SavePlayTimeLayout(Context context, AttributeSet attrs, int deaultStyle) {
        super(context, attrs, deaultStyle);
    }

    /**
     * Returns without doing anything when no bar image child was found.
     */
    private void initBarImageView() {

        if (mBarImageView == null) {
            return;
        }

        mBarImageView.setImageDrawable(GlobalResource.getDrawable("preview_time"));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int id) {
                // Black at alpha (int)(0.25 × 255) = (int)63.75 = 63, about a quarter opacity;
                // both labels share this colour.
                int textShadowColor = Color.argb((int) (0.25f * 255), 0, 0, 0);

                if (view instanceof TextView) {
                    if (id == R.id.ui_save_play_time_current_time_text_view) {
                        mCurrentTimeTextView = (TextView) view;
                        mCurrentTimeTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
                        // A radius of 3 with zero x and y offset spreads the shadow evenly on all
                        // sides of the glyphs.
                        mCurrentTimeTextView.setShadowLayer(3f, 0, 0, textShadowColor);
                    } else if (id == R.id.ui_save_play_time_total_tile_text_view)  {
                        mTotalTimeTextView = (TextView) view;
                        mTotalTimeTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
                        mTotalTimeTextView.setShadowLayer(3f, 0, 0, textShadowColor);
                    }
                }

                if (view instanceof ImageView) {
                    if (id == R.id.ui_save_play_time_layout_line) {
                        mBarImageView = (ImageView) view;
                    }
                }
            }
        });

        // This must run after the enumeration, because only the enumeration assigns mBarImageView.
        initBarImageView();

    }

    /**
     * Requires onFinishInflate to have found the current-time label, since there is no null check.
     */
    public void setCurrentTimeString(String string) {
        mCurrentTimeTextView.setText(string);
    }

    public void setTotalTimeString(String string) {
        mTotalTimeTextView.setText(string);
    }
}
