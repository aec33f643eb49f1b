package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.util.UIUtil;

import java.util.Objects;

/**
 * The type Control layout.
 */
public class ControlLayout extends RefConstraintLayout {

    /**
     * The M play button.
     */
    protected SelectedImageView mPlayButton;
    /**
     * The M full screen button.
     */
    protected SelectedImageView mFullScreenButton;

    /**
     * The M timeline wrap layout.
     */
    protected TimelineWrapLayout mTimelineWrapLayout;
    /**
     * The M wrap layout.
     */
    protected RefConstraintLayout mWrapLayout;

    /**
     * The M is playing.
     */
    protected boolean mIsPlaying;
    /**
     * The M timeline wrap layout enabled.
     */
    protected boolean mTimelineWrapLayoutEnabled;

    /**
     * Mirrors the alpha last applied by setPlayButtonEnabled. It reads true after inflation,
     * because onFinishInflate enables the buttons.
     */
    private boolean mPlayEnabled;

    /**
     * The On event listener.
     */
    public interface OnEventListener {
        /**
         * On control layout.
         *
         * @param controlLayout the control layout
         * @param button        the button
         */
        void onControlLayout(ControlLayout controlLayout, View button);
    }

    private OnEventListener mEventListener;

    /**
     * The M button listener.
     */
    protected View.OnClickListener mButtonListener = (view) -> {

        // - Call event listener.
        if (mEventListener != null) {
            mEventListener.onControlLayout(this, view);
        }
    };

    /**
     * The M background listener.
     */
    protected View.OnClickListener mBackgroundListener = (view) -> {

        // - Call event listener.
        if (mEventListener != null) {
            mEventListener.onControlLayout(this, null);
        }
    };

    /**
     * Instantiates a new Control layout.
     *
     * @param context the context
     */
    public ControlLayout(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new Control layout.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public ControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new Control layout.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public ControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Cache timeline layout.
     */
    public void cacheTimelineLayout() {
        if (mTimelineWrapLayout != null) {
            mTimelineWrapLayout.cache();
        }
    }

    /**
     * Decache timeline layout.
     */
    public void decacheTimelineLayout() {
        if (mTimelineWrapLayout != null) {
            mTimelineWrapLayout.decache();
        }
    }

    /**
     * Destroy.
     */
    public void destroy() {
        // Tears down the wrap layout before dropping it. Afterwards the timeline methods do
        // nothing and the getters return null.
        if (mTimelineWrapLayout != null) {
            mTimelineWrapLayout.destroy();
            mTimelineWrapLayout = null;
        }

        mWrapLayout = null;
        mPlayButton = null;
        mFullScreenButton = null;
        // Clearing the listener means clicks still reaching the buttons after destroy are silently
        // dropped.
        mEventListener = null;
    }

    /**
     * Gets play enabled.
     *
     * @return the play enabled
     */
    public boolean getPlayEnabled() {
        return mPlayEnabled;
    }

    /**
     * Gets play pause resource id.
     *
     * @param isPlaying the is playing
     * @return the play pause resource id
     */
    public int getPlayPauseResourceId(boolean isPlaying) {
        // The icon shows the action available, not the current state: while playing, the pause
        // drawable is shown. Ids are looked up by name at run time.
        if (isPlaying) {
            return GlobalResource.getId("drawable", "preview_pause");
        } else {
            return GlobalResource.getId("drawable", "preview_play");
        }
    }

    /**
     * Gets timeline layout.
     *
     * @return the timeline layout
     */
    public TimelineLayout getTimelineLayout() {
        Objects.nonNull(mTimelineWrapLayout);

        if (mTimelineWrapLayout != null) {
            return mTimelineWrapLayout.getTimelineLayout();
        }

        return null;
    }

    /**
     * Gets timeline wrap layout.
     *
     * @return the timeline wrap layout
     */
    public TimelineWrapLayout getTimelineWrapLayout() {
        Objects.nonNull(mTimelineWrapLayout);

        if (mTimelineWrapLayout != null) {
            return mTimelineWrapLayout;
        }

        return null;
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        mTimelineWrapLayoutEnabled = refStyle.enabled;
    }

    /**
     * Is playing boolean.
     *
     * @return the boolean
     */
    public boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * Is timeline wrap layout enabled boolean.
     *
     * @return the boolean
     */
    public boolean isTimelineWrapLayoutEnabled() {
        return mTimelineWrapLayoutEnabled;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are known only after inflation. The wrap layout keeps the first match, while
        // the buttons and the buttons' wrap layout are reassigned on every matching id, so the
        // last one wins.
        UIUtil.enumerateChild(this, (view, viewId) -> {

            // - Wrap layout.
            if (view instanceof TimelineWrapLayout && mTimelineWrapLayout == null) {
                mTimelineWrapLayout = (TimelineWrapLayout) view;
            }

            // - Play and full screen buttons.
            if (view instanceof ImageView) {
                // Any view carrying these ids must be a SelectedImageView, or the cast throws
                // ClassCastException during inflation.
                if (viewId == R.id.av_play_button) {
                    mPlayButton = (SelectedImageView) view;
                    mPlayButton.setOnClickListener(mButtonListener);
                }

                if (viewId == R.id.av_full_screen_button) {
                    mFullScreenButton = (SelectedImageView) view;
                    mFullScreenButton.setOnClickListener(mButtonListener);
                }
            }

            // - Buttons wrap layout.
            if (view instanceof RefConstraintLayout) {
                if (viewId == R.id.av_buttons_wrap_layout) {
                    mWrapLayout = (RefConstraintLayout) view;
                    mWrapLayout.setOnClickListener(mBackgroundListener);
                }
            }
        });

        // This runs after the enumeration because it only touches buttons already found. It starts
        // them at full alpha and sets mPlayEnabled to true.
        setPlayButtonEnabled(true);
    }

    /**
     * Perform player end.
     */
    public void performPlayerEnd() {
        // Same effect as setPlayPause(false), used when playback reaches its end.
        mIsPlaying = false;
        if (mPlayButton != null) {
            mPlayButton.setImageResource(getPlayPauseResourceId(false));
        }
    }

    /**
     * Reset timeline layout.
     */
    public void resetTimelineLayout() {
        Objects.nonNull(mTimelineWrapLayout);

        if (mTimelineWrapLayout != null) {
            mTimelineWrapLayout.resetTimelineLayout();
        }
    }

    /**
     * Sets on event listener.
     *
     * @param eventListener the event listener
     */
    public void setOnEventListener(OnEventListener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Sets play button enabled.
     *
     * @param enabled the enabled
     */
    public void setPlayButtonEnabled(boolean enabled) {
        // - Alpha value.
        float alpha = 1.0f;
        // Disabled is shown only as 0.5 alpha versus 1.0. Clicks are still delivered to the
        // listener, so callers must check getPlayEnabled.
        if (!enabled) {
            alpha = 0.5f;
        }

        // - Apply.
        if (mPlayButton != null) {
            mPlayButton.setAlpha(alpha);
        }

        // The full screen button shares the play button's enabled look.
        if (mFullScreenButton != null) {
            mFullScreenButton.setAlpha(alpha);
        }

        // Recorded even when no buttons were found, so the flag and the visuals can differ.
        mPlayEnabled = enabled;
    }

    /**
     * Sets play pause.
     *
     * @param isPlaying the is playing
     */
    public void setPlayPause(boolean isPlaying) {
        mIsPlaying = isPlaying;

        if (mPlayButton != null) {
            mPlayButton.setImageResource(getPlayPauseResourceId(isPlaying));
        }
    }

    /**
     * Sets timeline layout.
     *
     * @param timelineLayout the timeline layout
     */
    public void setTimelineLayout(TimelineLayout timelineLayout) {
        Objects.nonNull(mTimelineWrapLayout);

        if (mTimelineWrapLayout != null) {
            mTimelineWrapLayout.setTimelineLayout(timelineLayout);
        }
    }

}
