/*
 * Shows one picked asset as a preview page: images are loaded into an image view through Glide,
 * and videos also get an ExoPlayer bound to the layout's player view, with play and pause buttons
 * and a seek bar. newInstance stores the asset and position as arguments, onCreateView finds the
 * item layout, onViewCreated loads the thumbnail and wires the listeners, onResume builds the
 * player for a supported video, and onPause and onDestroy release it. Player callbacks drive
 * updatePlayPauseButton and updateProgressBar, which reports formatted time to an optional
 * listener and reposts itself while playback is active. Control visibility is a small state
 * machine: each state change bumps a counter, and a PAUSE state schedules a delayed switch to TAP
 * that only fires if no other change happened in between.
 */
package com.privodex.support.picker.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalCodec;
import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.aimg.engine.GlideApp;
import com.privodex.av.asset.Asset;
import com.privodex.lang.time.Time;
import com.privodex.support.picker.PickerFeature;
import com.privodex.support.picker.ui.PickerPreviewItemLayout;
import com.privodex.ui.SeekBar;
import com.privodex.util.UIUtil;

import java.util.Objects;

public class PickerPreviewFragment extends Fragment {

    /**
     * Receives the formatted playback time and the fade target and duration in seconds, so the
     * host's time display can fade in step with the control layout.
     */
    public interface OnPickerPreviewPlayerTimeUpdateListener {
        void onPlayTimeUpdate(String time);
        void onPlayTimeViewAlpha(float alpha, float duration);
    }

    /**
     * Argument keys written by newInstance and read back in onViewCreated.
     */
    private static final String POSITION = "position";
    private static final String ASSET_ITEM = "asset_item";

    private SimpleExoPlayer mPlayer;
    private Uri selectedAssetUri;
    private Asset mCurrentAsset;
    private int mPosition;
    /**
     * Runs updateProgressAction repeatedly while playing; callbacks are removed when the player
     * ends, goes idle or buffers.
     */
    private Handler seekBarHandler = new Handler();
    private OnPickerPreviewPlayerTimeUpdateListener mOnPlayerTimeUpdateListener;
    private boolean mDragging = false;
    private boolean mAutoStart = true;
    /**
     * Reset by each initializePlayer so that only the first STATE_READY of a new player swaps out
     * the thumbnail and shows the controls.
     */
    private boolean mFirstLoad = true;
    private PickerPreviewItemLayout mItemLayout;

    /**
     * PLAY and PAUSE name the button left on screen, so PLAY follows a pause or the end and PAUSE
     * follows playback starting. TAP toggles the controls: refreshControlSubviews fades them out
     * when fully shown, and otherwise in.
     */
    protected enum PreviewControlState {
        PLAY,
        PAUSE,
        TAP,
        SEEKING_PLAY,
        SEEKING_PAUSE,
    }

    /**
     * Generation token: the delayed auto-hide compares its captured value with this, so any newer
     * state change cancels it.
     */
    protected int mControlStateCount;
    protected PreviewControlState mControlState;

    /**
     * Called from onResume only while mPlayer is null, so each resume after a pause gets a fresh
     * player that starts from the media's default position.
     */
    private void initializePlayer() {

        mFirstLoad = true;
        mPlayer = new SimpleExoPlayer.Builder(Objects.requireNonNull(GlobalContext.context())).build();
        // The true flag lets the player handle audio focus itself.
        mPlayer.setAudioAttributes(AudioAttributes.DEFAULT, true);
        mItemLayout.setPlayerViewPlayer(mPlayer);

        MediaItem mediaItem = MediaItem.fromUri(selectedAssetUri);
        mPlayer.setMediaItem(mediaItem);
        mPlayer.prepare();
        playVideo();

        Player.Listener componentListener = new Player.Listener() {
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int playbackState) {
                updatePlayPauseButton();
                if (playWhenReady) {
                    updateProgressBar();
                }
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // Clearing mFirstLoad keeps later READY transitions, such as after rebuffering,
                // from hiding the image view and restarting the auto-hide timer again.
                if (playbackState == Player.STATE_READY
                        && mFirstLoad) {

                    mFirstLoad = false;
                    // was loading
                    mItemLayout.showHideSubLayout(mItemLayout.getImageView(), false, true);
                    changeControlState(PreviewControlState.PAUSE, true);
                }
                updatePlayPauseButton();
                // The progress loop only runs in READY; ended, idle and buffering stop it, and a
                // return to READY restarts it through updateProgressBar.
                if (playbackState == Player.STATE_ENDED
                        || playbackState == Player.STATE_IDLE
                        || playbackState == Player.STATE_BUFFERING) {

                    if (seekBarHandler != null) {

                        seekBarHandler.removeCallbacks(updateProgressAction);
                    }
                } else {

                    updateProgressBar();
                }

                // PLAY keeps the controls visible after completion because only PAUSE schedules
                // the auto-hide.
                if (playbackState == Player.STATE_ENDED) {
                    // was completion
                    changeControlState(PreviewControlState.PLAY);
                }
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition,
                                                Player.PositionInfo newPosition,
                                                @Player.DiscontinuityReason int reason) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                    // Refresh the time display after a seek.
                    updateProgressBar();

                }
            }
        };
        mPlayer.addListener(componentListener);

        // Snapping to key frames makes scrubbing seeks cheap; onStopTrackingTouch switches to
        // EXACT for the final seek, and onStartTrackingTouch switches back.
        mPlayer.setSeekParameters(SeekParameters.CLOSEST_SYNC);
    }

    /**
     * True only at full opacity, so a control layout that is hidden or partway through a fade
     * counts as not shown.
     */
    final boolean isShownControlLayout() {

        return !(mItemLayout.getControlLayout().getAlpha() < 1.0f);
    }

    public static PickerPreviewFragment newInstance(Asset item, int position) {
        PickerPreviewFragment f = new PickerPreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable(ASSET_ITEM, item);
        args.putInt(POSITION, position);
        f.setArguments(args);
        return f;
    }

    /**
     * Maps a position in ms to a 0..1 seek bar fraction, for example 15000 of 60000 gives 0.25. A
     * negative duration, such as an unknown one, yields a negative ratio that is clamped to 0.
     */
    private float progressBarValue(long position) {
        if (mPlayer != null) {
            float newPosition = (float) position / (float) mPlayer.getDuration();
            if (newPosition < 0f) {
                return 0f;
            } else if (newPosition > 1f) {
                return 1f;
            }

            return newPosition;
        }
        return 0;
    }

    /**
     * The null check makes the second call harmless when onPause and then onDestroy both release;
     * the image view is shown again in place of the video.
     */
    private void releasePlayer() {
        if (mPlayer != null) {

            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            mItemLayout.getPlayerView().setPlayer(null);
            mItemLayout.showHideSubLayout(mItemLayout.getImageView(), true, false);
        }
    }

    private void requestPlayPauseFocus() {
        boolean playing = shouldShowPauseButton();
        if (!playing) {
            mItemLayout.getControlLayout().getPlayButton().requestFocus();
        }
        mItemLayout.getControlLayout().getPauseButton().requestFocus();
    }

    /**
     * Shows the play button and hides the pause button or the opposite, depending on the current
     * playing state of the player.
     */
    private void updatePlayPauseButton() {
        // Each flag records that the button about to be hidden currently has focus, so focus can
        // be moved to the button that stays visible.
        boolean playing = shouldShowPauseButton();
        boolean requestPlayPauseFocus = false;
        requestPlayPauseFocus |= playing && mItemLayout.getControlLayout().getPlayButton().isFocused();

        mItemLayout.getControlLayout().getPlayButton().setVisibility(playing ? View.INVISIBLE : View.VISIBLE);

        requestPlayPauseFocus |= !playing && mItemLayout.getControlLayout().getPauseButton().isFocused();
        mItemLayout.getControlLayout().getPauseButton().setVisibility(
                !playing ? View.INVISIBLE : View.VISIBLE);
        if (requestPlayPauseFocus) {
            requestPlayPauseFocus();
        }
    }

    /**
     * Called to determine whether to show the pause button instead of play button. The pause button
     * is only shown while the media is playing or will resume playing.
     *
     * @return True to show the pause button, false to show the play button.
     */
    private boolean shouldShowPauseButton() {
        return mPlayer != null
                && mPlayer.getPlaybackState() != Player.STATE_ENDED
                && mPlayer.getPlaybackState() != Player.STATE_IDLE
                && mPlayer.getPlayWhenReady();
    }

    /**
     * While not playing, the time shown comes from the seek bar value rather than the player, so
     * the label follows the thumb during scrubbing and no repost is made. While playing, the real
     * position drives both the label and the bar, and the method reposts itself.
     */
    private void updateProgressBar() {

        if (mPlayer != null && !mPlayer.isPlaying()) {

            // Example: a bar value of 0.5 and a duration of 90000 give 45000 ms. The clamp covers
            // an unknown, negative duration.
            float moveValue = mItemLayout.getControlLayout().getSeekBar().getValue() * mPlayer.getDuration();

            if (moveValue < 0) {
                moveValue = 0;
            }
            String time = new Time((long)moveValue, Time.Type.M_MILLI)
                    .round()
                    .toTimeString("%d:%02d:%02d", "%02d:%02d");
            if (mOnPlayerTimeUpdateListener != null) {
                mOnPlayerTimeUpdateListener.onPlayTimeUpdate(time);
            }
        } else {

            long position = mPlayer == null ? 0 : mPlayer.getCurrentPosition();
            if (mOnPlayerTimeUpdateListener != null) {
                String time = new Time(position, Time.Type.M_MILLI)
                        .round()
                        .toTimeString("%d:%02d:%02d", "%02d:%02d");
                mOnPlayerTimeUpdateListener.onPlayTimeUpdate(time);
            }

            // The bar is left alone while dragging so the player position doesn't overwrite the
            // user's thumb.
            if (!mDragging && mPlayer != null) {

                mItemLayout.getControlLayout().getSeekBar().setValue(progressBarValue(position));
            }
            int playbackState = mPlayer == null
                    ? Player.STATE_IDLE
                    : mPlayer.getPlaybackState();
            // A zero delay reposts on every main-thread message cycle, so the label and bar
            // refresh continuously until the state leaves READY or playback stops.
            if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {

                if (seekBarHandler != null) {

                    // Schedule the next update.
                    seekBarHandler.postDelayed(updateProgressAction, 0);
                }
            }
        }
    }

    /**
     * Kept as one field so that removeCallbacks can cancel exactly the posts made by
     * updateProgressBar.
     */
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgressBar();
        }
    };

    protected void changeControlCountUp() {

        mControlStateCount++;
    }

    protected void changeControlState(final PreviewControlState controlState) {

        changeControlState(controlState, false);
    }

    /**
     * Example: entering PAUSE moves the count to 4 and the timer captures 4. If the user taps
     * before 1.7 s, the count becomes 5 and the timer does nothing; otherwise it switches to TAP,
     * which fades the fully shown controls out.
     */
    protected void changeControlState(final PreviewControlState controlState, float tapDuration, final boolean animated) {

        mControlState = controlState;

        changeControlCountUp();

        final int finalCount = mControlStateCount;
        if (mControlState == PreviewControlState.PAUSE) {

            // Hide the controls after the delay unless the state changed in between.
            new Handler().postDelayed(() -> {

                if (finalCount == mControlStateCount) {

                    changeControlState(PreviewControlState.TAP, animated);
                }
            }, (long)(tapDuration * 1000));

        }

        // Durations are in seconds: 0.3 s for an animated change, 0 for an instant one.
        if (animated) {

            refreshControlSubviews(0.3f);
        } else {

            refreshControlSubviews(0.0f);
        }
    }

    protected void changeControlState(final PreviewControlState controlState, final boolean animated) {

        // 1.7 s is the default delay before a PAUSE state hides the controls.
        changeControlState(controlState,1.7f, animated);
    }

    public OnPickerPreviewPlayerTimeUpdateListener getOnPlayerTimeUpdateListener() {
        return mOnPlayerTimeUpdateListener;
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The layout id comes from PickerFeature and is inflated without a parent.
        View v = inflater.inflate(PickerFeature.feature().getPreviewItemId(), null);

        // Everything else dereferences mItemLayout without null checks, so the inflated tree must
        // contain a PickerPreviewItemLayout.
        UIUtil.enumerateChild(v, (child, index, layer) -> {

            if (child instanceof PickerPreviewItemLayout) {

                mItemLayout = (PickerPreviewItemLayout)child;
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mCurrentAsset != null
                && mCurrentAsset.type == Asset.Type.VIDEO) {

            releasePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Releasing on pause frees the decoder while the page is off screen; onResume rebuilds the
        // player.
        if (mCurrentAsset != null
                && mCurrentAsset.type == Asset.Type.VIDEO) {

            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mCurrentAsset != null
                && mCurrentAsset.type == Asset.Type.VIDEO) {

            // An unsupported video shows the alert on every resume and never builds a player.
            boolean isSupportAssetSize = GlobalCodec.isSupportAssetSize(mCurrentAsset);

            if (!isSupportAssetSize) {
                // show unsupported alert

                AlertDialog.Builder builder = GlobalControl.createBuilder(getActivity(), null,
                        GlobalResource.getString("unsupported_file"), false,
                        GlobalResource.getString("ok"), null, null, null);
                builder.create();
                builder.show();
            } else {
                if (mPlayer == null) {

                    initializePlayer();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Arguments are expected to have been set through newInstance.
        mPosition = getArguments().getInt(POSITION);
        mCurrentAsset = getArguments().getParcelable(ASSET_ITEM);
        if (mCurrentAsset == null) return;

        boolean supportAssetSize = GlobalCodec.isSupportAssetSize(mCurrentAsset);

        // An unsupported asset returns before the thumbnail is loaded and before any click or seek
        // listeners are attached.
        if (!supportAssetSize) return;

        // The same URI feeds both Glide and the player's media item.
        selectedAssetUri = mCurrentAsset.getThumbnailUri();

        ImageView ivPreview = mItemLayout.getImageView();

        if (mCurrentAsset.type == Asset.Type.VIDEO) {

            mItemLayout.getPlayerView().setVisibility(View.VISIBLE);
            mItemLayout.getControlLayout().setVisibility(View.VISIBLE);
            mItemLayout.getImageView().setVisibility(View.VISIBLE);

            // Glide's frame option takes microseconds, so 0 ms requests the first frame, decoded
            // at no more than 600x400.
            long thumbnailTimeMS = 0;
            RequestOptions requestOptions = new RequestOptions()
                    .frame(thumbnailTimeMS * 1000L)
                    .override(600,400);

            GlideApp.with(getContext())
                    .load(selectedAssetUri)
                    .fitCenter()
                    .apply(requestOptions)
                    .into(ivPreview);

        } else {

            mItemLayout.getPlayerView().setVisibility(View.INVISIBLE);
            mItemLayout.getControlLayout().setVisibility(View.INVISIBLE);
            mItemLayout.getImageView().setVisibility(View.VISIBLE);

            RequestOptions requestOptions = new RequestOptions();
            // thumbnail(0.3f) first shows a version at 30 % size while the full image loads.
            GlideApp.with(getContext())
                    .load(selectedAssetUri)
                    .thumbnail(0.3f)
                    .fitCenter()
                    .apply(requestOptions)
                    .into(ivPreview);
        }

        mItemLayout.getControlLayout().getPlayButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                GlobalLog.performSafety(() -> GlobalLog.logEvent(
                        "Gallery",
                        GlobalLog.getParams("GalleryPreviewMenu", "Play")));

                playVideo();
                // Entering PAUSE shows the controls and starts the auto-hide timer.
                changeControlState(PreviewControlState.PAUSE, true);
            }
        });

        mItemLayout.getControlLayout().getPauseButton().setOnClickListener(new  View.OnClickListener() {

            @Override
            public void onClick(View v) {

                GlobalLog.performSafety(() -> GlobalLog.logEvent("Gallery", GlobalLog.getParams("GalleryPreviewMenu","Pause")));

                // A tap while the controls are only partly visible or hidden toggles them instead
                // of pausing, so a first tap on a faded control doesn't stop playback.
                if (isShownControlLayout()) {

                    pauseVideo();
                    changeControlState(PreviewControlState.PLAY, true);
                } else {
                    changeControlState(PreviewControlState.TAP, true);
                }
            }
        });

        // Tapping the video surface behaves like the pause button while playing and like the play
        // button otherwise; it does nothing before a player is bound.
        mItemLayout.getPlayerView().setOnClickListener(view -> {

            if (mItemLayout.getPlayerView().getPlayer() != null) {

               if (mItemLayout.getPlayerView().getPlayer().isPlaying()) {

                   if (isShownControlLayout()) {

                       pauseVideo();
                       changeControlState(PreviewControlState.PLAY, true);
                   } else {

                       changeControlState(PreviewControlState.TAP, true);
                   }

               } else {

                   playVideo();
                   changeControlState(PreviewControlState.PAUSE, true);
               }
            }

        });

        mItemLayout.getControlLayout().getSeekBar().setOnEventListener(new com.privodex.ui.SeekBar.OnEventListener() {

            @Override
            public void onSeekBarReset(com.privodex.ui.SeekBar seekBar) {

                seekBar.setThumb(mItemLayout.getControlLayout().getSeekBarThumbDrawable());
            }

            @Override
            public void onStartTrackingTouch(com.privodex.ui.SeekBar seekBar) {

                // SEEKING_PAUSE keeps the controls at full opacity and, not being PAUSE, starts no
                // auto-hide timer while the user drags.
                seekBar.setThumb(mItemLayout.getControlLayout().getSeekBarPressedThumbDrawable());

                if (mPlayer != null) {

                    mPlayer.setSeekParameters(SeekParameters.CLOSEST_SYNC);
                    changeControlState(PreviewControlState.SEEKING_PAUSE);
                }
            }

            @Override
            public void onStopTrackingTouch(com.privodex.ui.SeekBar seekBar, boolean singleEnded) {

                seekBar.setThumb(mItemLayout.getControlLayout().getSeekBarThumbDrawable());

                if (mPlayer != null) {

                    mPlayer.setSeekParameters(SeekParameters.EXACT);
                    // The final seek uses the bar fraction times the duration, for example 0.4 of
                    // 50000 ms gives 20000 ms.
                    mPlayer.seekTo(mPlayer.getCurrentWindowIndex(), (long)(seekBar.getValue() * mPlayer.getDuration()));
                }
            }

            @Override
            public void onProgressChanged(com.privodex.ui.SeekBar seekBar, float position, int thumbPosition, boolean done) {

                // Each move pauses playback if needed and seeks, so after scrubbing the video
                // stays paused until the user presses play.
                if (mPlayer != null) {

                    if (mPlayer.isPlaying()) {

                        pauseVideo();
                    }

                    mPlayer.seekTo(mPlayer.getCurrentWindowIndex(), (long)(position * mPlayer.getDuration()));
                }
            }
        });
    }

    public void pauseVideo() {
        if (mPlayer == null) return;

        // Changing play-when-ready triggers onPlayWhenReadyChanged, which swaps the buttons.
        mPlayer.setPlayWhenReady(false);
    }

    public void performSeekToDefault() {
        if (mPlayer != null) {


            mPlayer.seekToDefaultPosition();
        }
    }

    public void playVideo() {
        if (mPlayer == null) return;

        // A finished video is rewound before replay. For example, with a duration of 30000 and a
        // position of 29995 the delta is 5 ms, so TIME_UNSET seeks to the window's default
        // position.
        long delta = Math.abs(mPlayer.getDuration() - mPlayer.getCurrentPosition());
        if (mPlayer.getPlaybackState() == Player.STATE_ENDED && delta < 20) {

            mPlayer.seekTo(mPlayer.getCurrentWindowIndex(), C.TIME_UNSET);
        }
        mPlayer.setPlayWhenReady(true);
    }

    protected void refreshControlSubviews(float duration) {

        float alpha = 1.0f;
        // Only TAP can hide the controls, and only from full opacity; in every other case, and for
        // TAP from a partial or hidden state, the target alpha is 1.
        if (mControlState == PreviewControlState.TAP) {
            if (isShownControlLayout()) {

                alpha = 0f;
            }
        }

        refreshControlSubviewsAlpha(alpha, duration);

        if (mOnPlayerTimeUpdateListener != null) {

            mOnPlayerTimeUpdateListener.onPlayTimeViewAlpha(alpha, duration);
        }
    }

    protected void refreshControlSubviewsAlpha(float alpha, float duration) {

        ObjectAnimator animator = GlobalAnimator.getObjectAnimator(mItemLayout.getControlLayout(),
                new PropertyValuesHolder[]{GlobalAnimator.getAlphaHolder(alpha)});

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator);
        // Seconds are converted to ms for the animator, so 0.3 becomes 300 ms and 0 makes the
        // change take effect at once.
        animatorSet.setDuration((long)(duration * 1000));
        animatorSet.start();
    }

    public void setOnPlayerTimeUpdateListener(OnPickerPreviewPlayerTimeUpdateListener onPlayerTimeUpdateListener) {
        this.mOnPlayerTimeUpdateListener = onPlayerTimeUpdateListener;
    }

}
