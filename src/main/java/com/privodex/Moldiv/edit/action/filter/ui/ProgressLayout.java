/*
 * Full-size overlay that centers an indeterminate ProgressBar and consumes every touch while
 * visible. The constructor chooses the bar's system style from the ProgressStyle value.
 * startProgress and stopProgress only switch the overlay's visibility.
 */
package com.privodex.Moldiv.edit.action.filter.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class ProgressLayout extends RelativeLayout {

    public enum ProgressStyle {
        DEFAULT, LARGE, SMALL
    }

    private ProgressBar progress;

    public ProgressLayout(Context context, ProgressStyle progressStyle) {
        super(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(CENTER_IN_PARENT);

        if (progressStyle == ProgressStyle.LARGE) {
            // Each ProgressStyle value selects a system progress bar style attribute.
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        } else if (progressStyle == ProgressStyle.SMALL) {
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        } else {
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        }

        progress.setIndeterminate(true);
        progress.setLayoutParams(params);
        // SRC_IN tints the spinner opaque white and keeps its own shape.
        progress.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.SRC_IN);
        addView(progress);

        // Swallow touches while the progress is shown
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    public void setProgressBarSize(int width, int height) {
        // Replaces the bar's layout params with a fixed width and height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        progress.setLayoutParams(params);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
    }

    public void startProgress() {
        setVisibility(View.VISIBLE);
    }

    public void stopProgress() {
        // GONE takes the overlay out of layout and stops it receiving touches.
        setVisibility(View.GONE);
    }

}
