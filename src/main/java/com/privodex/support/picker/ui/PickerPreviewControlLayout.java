/*
 * Control bar for the picker preview player. After inflation it finds the play and pause image
 * views by tag, and the seek bar by a resource id looked up by name. It styles the seek bar with
 * thumb and progress drawables, also fetched by name. Getters expose the three controls, and two
 * drawable methods give the normal and the touched thumb image.
 */
package com.privodex.support.picker.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.GlobalResource;
import com.privodex.ui.SeekBar;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class PickerPreviewControlLayout extends RefConstraintLayout {

    private static final String TAG = "PickerPreviewControlLayout";

    // MARK: Constructor

    public PickerPreviewControlLayout(@NonNull Context context) {
        this(context, null);
    }

    public PickerPreviewControlLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerPreviewControlLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /* View */

    private ImageView mPlayButton;
    public ImageView getPlayButton() {
        return mPlayButton;
    }

    private ImageView mPauseButton;
    public ImageView getPauseButton() {
        return mPauseButton;
    }

    private SeekBar mSeekBar;
    public SeekBar getSeekBar() {
        return mSeekBar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (child, id, tag) -> {
            if (child instanceof ImageView) {
                // The tag is dereferenced with no null check, so each ImageView child needs a
                // non-null tag; other tags are ignored.
                if (tag.equals("play")) {
                    mPlayButton = (ImageView) child;
                } else if (tag.equals("pause")) {
                    mPauseButton = (ImageView) child;
                }
            }
            // The id is resolved by name through GlobalResource.getId for each SeekBar child, and
            // only the one matching seek_bar_exo_progress is taken.
            if (child instanceof SeekBar && id == GlobalResource.getId("id", "seek_bar_exo_progress")) {
                mSeekBar = (SeekBar) child;

                mSeekBar.setThumb(getSeekBarThumbDrawable());

                Drawable onProgressDrawable = GlobalResource.getDrawable("av_picker_preview_slider_bar_on");
                Drawable offProgressDrawable = GlobalResource.getDrawable("av_picker_preview_slider_bar2_off");

                mSeekBar.setProgressDrawable(onProgressDrawable, offProgressDrawable);
            }
        });
    }

    public Drawable getSeekBarThumbDrawable() {
        return GlobalResource.getDrawable("av_picker_preview_slider_bt");
    }

    /**
     * Gives the thumb image for the touched state, the counterpart of the normal thumb set at
     * inflation.
     */
    public Drawable getSeekBarPressedThumbDrawable() {
        return GlobalResource.getDrawable("av_picker_preview_slider_bt_touch");
    }

}
