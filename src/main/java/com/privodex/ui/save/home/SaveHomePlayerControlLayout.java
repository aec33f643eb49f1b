/*
 * A playback control bar that looks up its children once inflation finishes: the play and pause
 * image views by view tag, the player view by type alone, and the seek bar by resource id. At that
 * point the seek bar gets its normal thumb and separate on and off progress drawables. The getters
 * then expose the found controls, and each returns null until inflation has finished.
 */
package com.privodex.ui.save.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.privodex.GlobalResource;
import com.privodex.ui.SeekBar;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class SaveHomePlayerControlLayout extends RefConstraintLayout {

    private ImageView mPlayButton;
    private ImageView mPauseButton;

    private SeekBar mSeekBar;

    private PlayerView mPlayerView;

    public SaveHomePlayerControlLayout(Context context) {
        super(context);
    }

    public SaveHomePlayerControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaveHomePlayerControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageView getPauseButton() {
        return mPauseButton;
    }

    public ImageView getPlayButton() {
        return mPlayButton;
    }

    public SeekBar getSeekBar() {
        return mSeekBar;
    }

    /**
     * This is the pressed-state counterpart of getSeekBarThumbDrawable; this class installs only
     * the normal thumb and never applies this one.
     */
    public Drawable getSeekBarPressedThumbDrawable() {
        return GlobalResource.getDrawable("ui_save_preview_slider_bt_touch");
    }

    public Drawable getSeekBarThumbDrawable() {
        return GlobalResource.getDrawable("ui_save_preview_slider_bt");
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The tag-aware callback is used because the play and pause buttons are told apart by tag
        // rather than by id.
        UIUtil.enumerateChild(this, (UIUtil.UIUtilViewTagEnumerable) (view, id, tag) -> {
            if (view instanceof ImageView) {
                if (tag.equals("play")) {
                    mPlayButton = (ImageView) view;

                } else if (tag.equals("pause")) {
                    mPauseButton = (ImageView) view;
                }
            }

            // Any PlayerView child matches, with no id check; if several were visited, the last
            // one would be kept.
            if (view instanceof PlayerView) {
                mPlayerView = (PlayerView) view;
            }

            if (view instanceof SeekBar) {
                if (id == GlobalResource.getId("id", "seek_bar_exo_progress")) {
                    mSeekBar = (SeekBar) view;
                    mSeekBar.setThumb(getSeekBarThumbDrawable());

                    Drawable progressOn = GlobalResource.getDrawable("ui_save_preview_slider_bar_on");
                    Drawable progressOff = GlobalResource.getDrawable("av_picker_preview_slider_bar2_off");
                    mSeekBar.setProgressDrawable(progressOn, progressOff);
                }
            }
        });
    }

}
