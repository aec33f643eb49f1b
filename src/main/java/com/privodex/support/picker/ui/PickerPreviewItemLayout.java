/*
 * Holds the views of one preview page. After inflation it finds a control layout, an image view
 * and a player view among its children, and callers reach them through the getters. A player can
 * be attached once the player view has been found. showHideSubLayout fades or switches any given
 * child between hidden and shown, and skips calls that would not change its state.
 */
package com.privodex.support.picker.ui;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.privodex.GlobalAnimator;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.util.List;

public class PickerPreviewItemLayout extends RefConstraintLayout {

    private PickerPreviewControlLayout mControlLayout;

    private ImageView mImageView;
    private PlayerView mPlayerView;

    public PickerPreviewControlLayout getControlLayout() {
        return mControlLayout;
    }

    public ImageView getImageView() {
        return mImageView;
    }
    public PlayerView getPlayerView() {
        return mPlayerView;
    }

    // CONSTRUCTOR

    public PickerPreviewItemLayout(Context context) {
        super(context, null);
    }

    public PickerPreviewItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerPreviewItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // LIFE CYCLE

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Assign sub views
        UIUtil.enumerateChild(this, (view, index, tag) -> {

            if (view instanceof PickerPreviewControlLayout){
                mControlLayout = (PickerPreviewControlLayout) view;
            }

            // Image and player views must match both type and id, so other ImageView or PlayerView
            // children are ignored. The control layout is matched by type alone, so a later
            // matching child overwrites an earlier one.
            if (view instanceof ImageView) {
                if (view.getId() == R.id.av_preview_image_view) {
                    mImageView = (ImageView) view;
                }
            }

            if (view instanceof PlayerView) {
                if (view.getId() == R.id.av_preview_player_view) {
                    mPlayerView = (PlayerView) view;
                }
            }

        });

    }

    // Set player
    public void setPlayerViewPlayer(Player player) {
        // The field stays null before inflation finishes, or when no child has the player view id;
        // in that case the player is not set and nothing else happens.
        if(mPlayerView == null) return;

        mPlayerView.setPlayer(player);
    }

    public void showHideSubLayout(View subLayout, boolean show, boolean animated){

        // Hiding uses alpha 0 with INVISIBLE rather than GONE, so a hidden sub layout keeps its
        // place in the layout.
        float alpha = !show ? 0.f : 1.f;
        int visibility = !show ? View.INVISIBLE : View.VISIBLE;

        // Skip for same state
        if (subLayout.getAlpha() == alpha &&
            subLayout.getVisibility() == visibility) return;


        if (animated){

                if (show){
                    // Starting from visible and alpha 0 makes the fade always rise from fully
                    // transparent, even if the view was partly faded.
                    subLayout.setVisibility(View.VISIBLE);
                    subLayout.setAlpha(0);
                }

                // Animates alpha towards the target. Only the hide case sets INVISIBLE in the
                // closing callback: a shown view was made VISIBLE before the fade started, and a
                // view being hidden has to stay visible until its fade-out is done.
                GlobalAnimator.animateView(subLayout, 0, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View subLayout, List<PropertyValuesHolder> holders) {
                        holders.add(GlobalAnimator.getAlphaHolder(alpha));
                    }
                }, () -> {
                    if (!show) subLayout.setVisibility(visibility);
                });

        }

        else {

            // Without animation both properties jump straight to the target; for example, show
            // false gives alpha 0 and INVISIBLE at once.
            subLayout.setAlpha(alpha);
            subLayout.setVisibility(visibility);

        }

    }


}
