/*
 * Shows a saved video for playback and sharing: an ExoPlayer plays the file inside a frame, while
 * a control bar and time label sit over the part of that frame the video actually fills, and menu
 * and social buttons surround it. onFinishInflate walks the inflated children once to bind views
 * and listeners. setSavedFileOptionMap must then supply the file's Uri and pixel size, which
 * builds the player and loads a first-frame thumbnail; the first layout pass of the wrap frame
 * uses that size to fit the content rectangle and place the overlays. Player callbacks drive the
 * play/pause buttons and a handler-posted progress loop, and a small control state machine with a
 * change counter fades the overlays in and out. The player is released when the view leaves the
 * window.
 */
package com.privodex.ui.save;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Guideline;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.aimg.engine.GlideApp;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.support.social.SocialType;
import com.privodex.support.social.SocialViewable;
import com.privodex.ui.SeekBar;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.save.home.SaveHomeMenuItemLayout;
import com.privodex.ui.save.home.SaveHomePlayerControlLayout;
import com.privodex.ui.save.home.SavePlayTimeLayout;
import com.privodex.ui.save.promotion.SavePromotionLayout;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Constraint layout that owns the player, its overlay controls and the share buttons, and reports
 * menu and social clicks through OnEventListener.
 */
public class SaveHomeLayout extends RefConstraintLayout {

    /**
     * Only PAUSE carries behavior of its own, scheduling a fade to TAP; TAP toggles the overlays,
     * and every other state just makes them fully visible (see refreshControlSubviews).
     */
    protected enum ControlState {
        PLAY, PAUSE, TAP, SEEKING_PLAY, SEEKING_PAUSE}

    /**
     * Bumped on every state change. A delayed fade captures the value when it is scheduled and
     * does nothing if the value has moved on, so any newer change cancels a pending auto-hide.
     */
    protected int mControlStateCount;
    protected ControlState mControlState;

    protected OnEventListener mEventListener;

    private OptionMap mSavedFileOptionMap;
    private String mSavedFilePath;
    private Uri mSavedFileUri;
    private AGSizeF mContentSize;
    private AGRectF mResizedContentRect;

    private Guideline mPromotionGuideLine;
    private FrameLayout mPlayerWrapLayout;
    private PlayerView mPlayerView;
    private ImageView mLoadingView;
    /**
     * Set by the first player state callback, so the thumbnail is hidden exactly once.
     */
    private boolean mLoadingViewHidden;

    private SavePlayTimeLayout mPlayerTimeLayout;

    private SaveHomePlayerControlLayout mPlayerControlLayout;
    private SimpleExoPlayer mPlayer;

    private ArrayList<SelectedImageView> mSocialButtons;
    private SaveHomeMenuItemLayout mMenuItemLayoutBack;
    private SaveHomeMenuItemLayout mMenuItemLayoutHome;
    private SaveHomeMenuItemLayout mMenuItemLayoutStudio;

    /**
     * Created without a Looper, so it posts to the thread that constructed the view; it carries
     * updateProgressAction.
     */
    private Handler mSeekBarHandler = new Handler();
    /**
     * Distance from the bottom edge at which the promotion guideline sits; 0 when no banner is
     * available.
     */
    private int mPromotionGuideLineHeight = 0;

    public SaveHomeLayout(Context context) {
        this(context, null, 0);
    }

    public SaveHomeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaveHomeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        // Returning true consumes any touch that no child handles, so it cannot fall through to
        // views behind this screen.
        setOnTouchListener((v, event) -> true);
    }

    /**
     * Appended as EXTRA_TEXT to both the direct social shares and the generic chooser.
     */
    private String getHashTagString() {
        return "#" + GlobalFeature.getAppTagName();
    }

    private void initPlayTimeLayout(View view, int id) {
        if (view instanceof SavePlayTimeLayout) {
            if (id == R.id.ui_save_home_play_time_layout) {
                mPlayerTimeLayout = (SavePlayTimeLayout) view;
                mPlayerTimeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener first makes the positioning run only on the first
                        // layout pass.
                        mPlayerTimeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Centers the time label over the fitted content, not over the whole
                        // frame. Example: rect x 20, width 300, label width 100 gives x = 20 +
                        // (300 - 100) / 2 = 120. This reads mResizedContentRect, which the wrap
                        // layout listener sets, so that listener must have run first.
                        mPlayerTimeLayout.setX(mResizedContentRect.origin.x +
                                (mResizedContentRect.width() - mPlayerTimeLayout.getWidth()) / 2.0f);

                    }
                });
            }
        }

    }

    private void initPlayerControlLayout(View view, int id) {
        if (view instanceof SaveHomePlayerControlLayout) {
            if (id == R.id.ui_save_home_layout_player_control_layout) {
                mPlayerControlLayout = (SaveHomePlayerControlLayout) view;

                // Starts transparent; the wrap layout listener fades it in once its position is
                // known.
                mPlayerControlLayout.setAlpha(0.0f);

                // Starting playback enters PAUSE, which shows the controls and then hides them
                // again after the default 1.7 s delay.
                mPlayerControlLayout.getPlayButton().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo();
                        changeControlState(ControlState.PAUSE, true);
                    }
                });

                // The pause button only pauses when the overlay is fully opaque. A tap while it is
                // invisible or fading goes to TAP instead, which brings the controls back without
                // stopping playback.
                mPlayerControlLayout.getPauseButton().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isShownControlLayout()) {
                            pauseVideo();
                            changeControlState(ControlState.PLAY, true);
                        } else {
                            changeControlState(ControlState.TAP, true);
                        }
                    }
                });

                // Tapping the video mirrors the buttons: while playing it pauses or reveals the
                // controls, depending on whether they are fully shown; otherwise it starts
                // playback. This uses mPlayerView, so the player view has to be enumerated before
                // the control layout.
                mPlayerView.setOnClickListener(v -> {

                    if (mPlayer == null) return;

                    if (mPlayerView.getPlayer().isPlaying()) {
                        if (isShownControlLayout()) {
                            pauseVideo();
                            changeControlState(ControlState.PLAY, true);
                        } else {
                            changeControlState(ControlState.TAP, true);
                        }

                    } else {
                        playVideo();
                        changeControlState(ControlState.PAUSE, true);
                    }
                });

                mPlayerControlLayout.getSeekBar().setOnEventListener(new SeekBar.OnEventListener() {
                    @Override
                    public void onProgressChanged(SeekBar amountSeekBar, float value, int intValue, boolean done) {
                        // Dragging pauses playback and seeks to the fraction of the duration.
                        // Example: value 0.25 with a duration of 8000 ms seeks to 2000 ms.
                        if (mPlayer.isPlaying()) pauseVideo();
                        mPlayer.seekTo( mPlayer.getCurrentWindowIndex(), (long) ((value * mPlayer.getDuration())) );
                    }

                    @Override
                    public void onSeekBarReset(SeekBar seekBar) {
                        seekBar.setThumb( mPlayerControlLayout.getSeekBarThumbDrawable());
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar amountSeekBar) {
                        amountSeekBar.setThumb( mPlayerControlLayout.getSeekBarPressedThumbDrawable() );
                        // CLOSEST_SYNC lets scrubbing snap to nearby sync frames for quick
                        // feedback. Going to SEEKING_PAUSE bumps the counter, which cancels any
                        // pending auto-hide, and shows the controls instantly.
                        if (mPlayer != null) mPlayer.setSeekParameters(SeekParameters.CLOSEST_SYNC);

                        changeControlState(ControlState.SEEKING_PAUSE);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar amountSeekBar, boolean singleEnded) {
                        amountSeekBar.setThumb( mPlayerControlLayout.getSeekBarThumbDrawable() );
                        if (mPlayer != null) {
                            // On release, the player switches back to EXACT seeking and seeks once
                            // more to the exact frame under the thumb.
                            mPlayer.setSeekParameters(SeekParameters.EXACT);
                            mPlayer.seekTo( mPlayer.getCurrentWindowIndex(), (long) (amountSeekBar.getValue() * mPlayer.getDuration()));
                        }
                    }

                });
            }
        }

    }

    /**
     * Binds the frame that holds the player. On its first layout it computes where the video
     * really appears and positions and reveals the control bar there.
     */
    private void initPlayerWrapLayout(View view, int id) {
        if (view instanceof FrameLayout) {
            if (id == R.id.ui_save_home_layout_player_wrap_layout) {
                mPlayerWrapLayout = (FrameLayout) view;

                mPlayerWrapLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mPlayerWrapLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        AGSizeF sizeF = new AGSizeF(mPlayerWrapLayout.getWidth(), mPlayerWrapLayout.getHeight());
                        // Aspect-fit of the content inside the frame. Example: frame 1080x1500 and
                        // content 1920x1080 give ratios 0.72 and 1.78. The frame is narrower, so
                        // width stays 1080 and height becomes 1080*1080/1920 = 607.5; offsetY is
                        // (1500 - 607.5) / 2 = 446.25. This needs mContentSize, so
                        // setSavedFileOptionMap must run before the first layout.
                        float contentReferenceSize = mContentSize.width / mContentSize.height;

                        if ((sizeF.width / sizeF.height) > contentReferenceSize)
                            sizeF = new AGSizeF((mContentSize.width * (sizeF.height)) / (mContentSize.height), (sizeF.height));
                        else
                            sizeF = new AGSizeF((sizeF.width), (mContentSize.height * (sizeF.width)) / (mContentSize.width));

                        float offsetX = (mPlayerWrapLayout.getWidth() - sizeF.width) / 2.0f;
                        float offsetY = (mPlayerWrapLayout.getHeight() - sizeF.height) / 2.0f;

                        mResizedContentRect = new AGRectF(offsetX, offsetY, sizeF.width, sizeF.height);

                        // The control bar gets the fitted content width, but never less than half
                        // its own current width. Example: bar 800, content 300 gives 400.
                        float scaleFactor = 2.0f;
                        int targetWidth = (int) ((mPlayerControlLayout.getWidth() / scaleFactor));
                        int layoutWidth = (int) mResizedContentRect.size.width;

                        layoutWidth = Math.max(layoutWidth, targetWidth);

                        mPlayerControlLayout.getLayoutParams().width = layoutWidth;
                        // Bottom-aligns the bar so that the strip the height of its seek bar lies
                        // inside the lower edge of the fitted video.
                        mPlayerControlLayout.setY(mResizedContentRect.origin.y + mResizedContentRect.height() -
                                mPlayerControlLayout.getSeekBar().getHeight());

                        GlobalAnimator.animateView(mPlayerControlLayout, 0.3f, 1.0f, new GlobalAnimator.AnimatorCallback() {
                            @Override
                            public void animatorAnimateView(View view, List<PropertyValuesHolder> list) {
                                list.add(GlobalAnimator.getAlphaHolder(1.0f));
                            }
                        });
                    }
                });
            }
        }

    }


    /**
     * Each menu item is found by resource name, gets its icon and label by name, and forwards
     * clicks to the listener with the item view itself.
     */
    private void initSaveHomeMenuButtons(View view, int id) {

        if (view instanceof SaveHomeMenuItemLayout) {
            if (id == GlobalResource.getId("id", "ui_save_home_save_back_layout")) {

                mMenuItemLayoutBack = (SaveHomeMenuItemLayout) view;

                int imageResourceId;

                imageResourceId = GlobalResource.getId("drawable", "ui_save_back");
                mMenuItemLayoutBack.setImageResource(imageResourceId);

                String text = GlobalResource.getString("ui_save_back");
                mMenuItemLayoutBack.setText(text);

                mMenuItemLayoutBack.setOnClickListener(v -> {
                    if (mEventListener != null) mEventListener.onMenuEventListener(SaveHomeLayout.this, view);
                });

            }

            if (id == GlobalResource.getId("id", "ui_save_home_save_home_layout")) {

                mMenuItemLayoutHome = (SaveHomeMenuItemLayout) view;

                int imageResourceId;

                imageResourceId = GlobalResource.getId("drawable", "ui_save_home");
                mMenuItemLayoutHome.setImageResource(imageResourceId);

                String text = GlobalResource.getString("ui_save_home");
                mMenuItemLayoutHome.setText(text);

                mMenuItemLayoutHome.setOnClickListener(v -> {
                    if (mEventListener != null) mEventListener.onMenuEventListener(SaveHomeLayout.this, view);
                });

            }

            if (id == GlobalResource.getId("id", "ui_save_home_save_studio_layout")) {

                mMenuItemLayoutStudio = (SaveHomeMenuItemLayout) view;

                int imageResourceId;

                imageResourceId = GlobalResource.getId("drawable", "ui_save_studio");
                mMenuItemLayoutStudio.setImageResource(imageResourceId);

                String text = GlobalResource.getString("ui_save_studio");
                mMenuItemLayoutStudio.setText(text);

                mMenuItemLayoutStudio.setOnClickListener(v -> {
                    if (mEventListener != null) mEventListener.onMenuEventListener(SaveHomeLayout.this, view);
                });

            }
        }
    }

    /**
     * Exactly one of the six social ids can match, and the matched id is handed on as the button's
     * tag.
     */
    private void initSaveHomeSocialButtons(View view, int id) {

        if (view instanceof SelectedImageView && id == getFacebookButtonId()) {
            initSocialButton(((SelectedImageView) view), getFacebookButtonId());
        } else
        if (view instanceof SelectedImageView && id == getInstagramButtonId()) {
            initSocialButton(((SelectedImageView) view), getInstagramButtonId());
        } else
        if (view instanceof SelectedImageView && id == getSnapchatButtonId()) {
            initSocialButton(((SelectedImageView) view), getSnapchatButtonId());
        } else
        if (view instanceof SelectedImageView && id == getTwitterButtonId()) {
            initSocialButton(((SelectedImageView) view), getTwitterButtonId());
        } else
        if (view instanceof SelectedImageView && id == getTiktokButtonId()) {
            initSocialButton(((SelectedImageView) view), getTiktokButtonId());
        } else
        if (view instanceof SelectedImageView && id == getMoreButtonId()) {
            initSocialButton(((SelectedImageView) view), getMoreButtonId());
        }

    }

    /**
     * Registers the button for sharing. The share is launched only when a listener is set, and
     * only after that listener has been told of the click.
     */
    private void initSocialButton(SelectedImageView view, int resourceId) {

        view.setTag(resourceId);
        mSocialButtons.add(view);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEventListener != null) {
                    mEventListener.onMenuEventListener(SaveHomeLayout.this, view);
                    onSocialButtonClicked(view);
                }
            }
        });
    }

    /**
     * Builds the player, attaches it to the view in fit mode and feeds it the saved Uri as a
     * progressive source. It prepares with playWhenReady false and seeks to 0, so the first frame
     * is ready without autoplay. The listener it adds drives every later UI update.
     */
    private void initializePlayer() {
        mPlayer = new SimpleExoPlayer.Builder(getContext()).build();
        mPlayer.setSeekParameters(SeekParameters.EXACT);

        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        mPlayerView.setPlayer(mPlayer);

        DefaultDataSourceFactory defaultDataSourceFactory;
        defaultDataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "SaveHomeLayout"));

        mSavedFileUri = (Uri) mSavedFileOptionMap.get("saved_path");

        MediaItem mediaItem = MediaItem.fromUri(mSavedFileUri);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(mediaItem);

        mPlayer.setMediaSource(mediaSource);

        mPlayer.prepare();
        mPlayer.addListener(eventListener);
        mPlayer.setPlayWhenReady(false);
        mPlayer.seekTo(0L);
    }

    /**
     * Counts the overlay as shown only at full opacity; a mid-fade overlay is treated as hidden.
     */
    private boolean isShownControlLayout() {
        if (mPlayerControlLayout.getAlpha() < 1.0) return false;
        return true;
    }

    /**
     * Maps the clicked id to a social event. The More button opens a filtered chooser instead, and
     * all branches share the Uri read from the option map.
     */
    private void onSocialButtonClicked(View view) {
        Uri file = mSavedFileUri;

        if (view.getId() == getFacebookButtonId()) {
            launchSocial(SocialViewable.Event.FACEBOOK, file);

        } else if (view.getId() == getInstagramButtonId()) {
            launchSocial(SocialViewable.Event.INSTAGRAM, file);

        } else if (view.getId() == getSnapchatButtonId()) {
            launchSocial(SocialViewable.Event.SNAPCHAT, file);

        } else if (view.getId() == getTwitterButtonId()) {
            launchSocial(SocialViewable.Event.TWITTER_WEIBO, file);

        } else if (view.getId() == getTiktokButtonId()) {
            launchSocial(SocialViewable.Event.TIKTOK, file);

        } else if (view.getId() == getMoreButtonId()) {
            launchMore(file);
        }
    }

    /**
     * Position as a fraction of the duration, clamped to [0, 1]. Example: 3000 of 12000 ms gives
     * 0.25. An unknown duration, which ExoPlayer reports as a negative constant, gives a negative
     * ratio and so 0.
     */
    private float progressBarValue(long position) {
        if (mPlayer != null) {
            float currentTimePercentage = (float) position / (float) mPlayer.getDuration();

            if (currentTimePercentage < 0.0f) return 0.0f;
            if (currentTimePercentage > 1.0f) return 1.0f;

            return currentTimePercentage;
        } else {
            return 0.0f;
        }
    }

    /**
     * Nulling the field after release makes repeat calls do nothing; detaching the view keeps it
     * from drawing a released player.
     */
    private void releasePlayer() {

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mPlayerView.setPlayer(null);
        }
    }

    /**
     * Moves focus to whichever of the two buttons is meant to be visible.
     */
    private void requestPlayPauseFocus() {
        boolean shouldShowPauseButton = shouldShowPauseButton();
        if (!shouldShowPauseButton) {
            mPlayerControlLayout.getPlayButton().requestFocus();
        } else if (shouldShowPauseButton) {
            mPlayerControlLayout.getPauseButton().requestFocus();
        }
    }

    /**
     * True while the player wants to play and is neither idle nor ended, so buffering still counts
     * as playing.
     */
    private boolean shouldShowPauseButton() {
        return  mPlayer != null &&
                mPlayer.getPlaybackState() != Player.STATE_ENDED &&
                mPlayer.getPlaybackState() != Player.STATE_IDLE &&
                mPlayer.getPlayWhenReady();
    }

    /**
     * Exactly one of the two buttons is visible at a time. Focus is moved only when the button
     * that held it is being hidden.
     */
    private void updatePlayPauseButton() {
        boolean shouldShowPauseButton = shouldShowPauseButton();

        boolean needsFocusUpdate = false;
        //Play
        needsFocusUpdate |= shouldShowPauseButton && mPlayerControlLayout.getPlayButton().isFocused();
        mPlayerControlLayout.getPlayButton().setVisibility(shouldShowPauseButton ? View.INVISIBLE:View.VISIBLE);

        //Pause
        needsFocusUpdate |= !shouldShowPauseButton && mPlayerControlLayout.getPauseButton().isFocused();
        mPlayerControlLayout.getPauseButton().setVisibility(!shouldShowPauseButton ? View.INVISIBLE : View.VISIBLE);

        if (needsFocusUpdate) {
            requestPlayPauseFocus();
        }
    }

    /**
     * Refreshes the duration label, the current time label and the seek bar, and keeps itself
     * running while the player is active.
     */
    private void updateProgressBar() {

        if (mPlayer != null) {
            // A negative duration, reported before the length is known, leaves the total label
            // unchanged.
            if (mPlayer.getDuration() >= 0) {
                Time durationTime;
                String durationTimeString;

                durationTime = new Time(mPlayer.getDuration(), Time.Type.M_MILLI).round();
                durationTimeString = durationTime.toTimeString("%d:%02d:%02d", "%02d:%02d");

                // Total duration label.
                mPlayerTimeLayout.setTotalTimeString(durationTimeString);

            }
        }

        long position;

        Time currentTime;
        String currentTimeString;

        // While paused, the time label follows the seek bar.
        if (mPlayer != null && !mPlayer.isPlaying()) {
            // While paused, the label is computed from the seek bar value, so it tracks the thumb
            // during scrubbing. Returning here does not re-post the action, so the loop stops
            // until a player callback or seek calls this again.
            position = (long) (mPlayerControlLayout.getSeekBar().getValue() * mPlayer.getDuration());
            position = position < 0 ? 0 : position;

            currentTime = new Time(position, Time.Type.M_MILLI).round();
            currentTimeString = currentTime.toTimeString("%d:%02d:%02d", "%02d:%02d");

            mPlayerTimeLayout.setCurrentTimeString(currentTimeString);

            return;
        }

        if (mPlayer == null) {
            position = 0;
        } else {
            position = mPlayer.getCurrentPosition();
        }

        currentTime = new Time(position, Time.Type.M_MILLI).round();
        currentTimeString = currentTime.toTimeString("%d:%02d:%02d", "%02d:%02d");

        mPlayerTimeLayout.setCurrentTimeString(currentTimeString);

        // Only while playing does the seek bar follow the player's position.
        if (mPlayer != null) mPlayerControlLayout.getSeekBar().setValue(progressBarValue(position));

        if (mPlayer != null) mPlayer.getBufferedPosition();

        // Schedule an update if necessary.

        int playbackState;
        if (mPlayer == null) {
            playbackState = Player.STATE_IDLE;
        } else {
            playbackState = mPlayer.getPlaybackState();
        }

        // A 0 ms delay re-runs the update on every pass of the message loop while the player is
        // buffering or ready. The idle and buffering callbacks remove the pending action.
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            mSeekBarHandler.postDelayed(updateProgressAction, 0);
        }

    }

    protected void changeControlCountUp() {
        mControlStateCount++;
    }

    protected void changeControlState(ControlState state) {
        changeControlState(state, false);
    }

    /**
     * Records the state, bumps the counter and captures it for stale checks, then animates the
     * overlays over 0.3 s or applies them instantly.
     */
    protected void changeControlState(ControlState state, float delay, boolean animated) {

        mControlState = state;
        changeControlCountUp();

        final int fixedCount = mControlStateCount;

        switch (mControlState) {

            case TAP:
                break;

            case PAUSE:

                // Fade the controls out after the delay unless the state changed meanwhile.
                postDelayed(() -> {
                    // After the delay (1.7 s by default, so 1700 ms), TAP on a fully shown overlay
                    // fades it out; any state change in between makes the counters differ and
                    // skips this.
                    if (fixedCount == mControlStateCount) {
                        changeControlState(ControlState.TAP, animated);
                    }
                }, (long) (delay * 1000));

                break;

            case PLAY:
                break;

            case SEEKING_PAUSE: break;
            case SEEKING_PLAY: break;
        }

        if (animated) {
            refreshControlSubviews(0.3f);

        } else {
            refreshControlSubviews(0.0f);
        }
    }

    protected void changeControlState(ControlState state, boolean animated) {
        changeControlState(state, 1.7f, animated);
    }

    /**
     * Single listener for player events; it keeps the thumbnail, buttons, labels and progress loop
     * in step with playback.
     */
    Player.Listener eventListener = new Player.Listener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            // The first state callback of any kind means the player can draw, so the still
            // thumbnail is hidden.
            if (!mLoadingViewHidden) {
                mLoadingViewHidden = true;
                mLoadingView.setVisibility(INVISIBLE);
            }

            updatePlayPauseButton();

            // At the end, playback rewinds to 0 and pauses, the label and seek bar are reset to
            // the start, and the state becomes PLAY so the controls stay up.
            if (playbackState == Player.STATE_ENDED) {
                mPlayer.seekTo(0L);
                mPlayer.pause();

                long position;
                if (mPlayer == null) {
                    position = 0;
                } else {
                    position = mPlayer.getCurrentPosition();
                }

                Time currentTime;
                String currentTimeString;

                currentTime = new Time(position, Time.Type.M_MILLI).round();
                currentTimeString = currentTime.toTimeString("%d:%02d:%02d", "%02d:%02d");

                mPlayerTimeLayout.setCurrentTimeString(currentTimeString);
                if (mPlayer != null) mPlayerControlLayout.getSeekBar().setValue(progressBarValue(position));

                changeControlState(ControlState.PLAY);

            } else if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_BUFFERING) {
                // Idle or buffering stops the progress loop. The ready state restarts it through
                // updateProgressBar below.
                if (mSeekBarHandler != null) mSeekBarHandler.removeCallbacks(updateProgressAction);

            } else {
                updateProgressBar();
            }
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            // Seeks refresh the labels at once, which keeps the time label in step with scrubbing
            // while the loop is stopped.
            if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                updateProgressBar();
            }
        }
    };

    /**
     * Ids are looked up by resource name on every call, and the click routing compares against
     * these values.
     */
    public int getFacebookButtonId() { return GlobalResource.getId("id", "ui_save_home_facebook"); }
    public int getInstagramButtonId() { return GlobalResource.getId("id", "ui_save_home_insta"); }
    public int getSnapchatButtonId() { return GlobalResource.getId("id", "ui_save_home_snapchat"); }
    public int getTwitterButtonId() { return GlobalResource.getId("id", "ui_save_home_twitter"); }
    public int getTiktokButtonId() { return GlobalResource.getId("id", "ui_save_home_tiktok"); }
    public int getMoreButtonId() { return GlobalResource.getId("id", "ui_save_home_more"); }

    public View getMenuItemLayoutBack() {
        return mMenuItemLayoutBack;
    }

    public View getMenuItemLayoutHome() {
        return mMenuItemLayoutHome;
    }

    public View getMenuItemLayoutStudio() {
        return mMenuItemLayoutStudio;
    }

    /**
     * Reserves space for the promotion only when at least one banner is available.
     */
    public int getPromotionGuideLineHeight() {
        if (SavePromotionLayout.getAvailableBannerCount() > 0)
            return (int) GlobalResource.getDimension("save_home_promotion_guideline_height");
        else return 0;
    }

    /**
     * Opens a share chooser for the video that leaves out the five apps that have their own
     * buttons. Compatible activities are found with a query intent; an explicit intent is built
     * for each one kept, and these are offered as EXTRA_INITIAL_INTENTS to a chooser around the
     * generic intent. The per-app intents carry the stream but no hashtag text.
     */
    public void launchMore(Uri file) {
        Context activity = getContext();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, file);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getHashTagString());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, file);
        intent.putExtra(Intent.EXTRA_TEXT, getHashTagString());

        List<Intent> targetedShares = new ArrayList<>();

        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo info : activities) {
            Log.w("test", "package : " + info.activityInfo.packageName);

            // Skip the apps that have their own share buttons
            if (info.activityInfo.packageName.equals(SocialType.INSTAGRAM.getPackageName())) {continue;}
            if (info.activityInfo.packageName.equals(SocialType.FACEBOOK.getPackageName())) {continue;}
            if (info.activityInfo.packageName.equals(SocialType.SNAPCHAT.getPackageName())) {continue;}
            if (info.activityInfo.packageName.equals(SocialType.TWITTER.getPackageName())) {continue;}
            if (info.activityInfo.packageName.equals(SocialType.TIKTOK.getPackageName())) {continue;}

            Intent targetedShare = new Intent(Intent.ACTION_SEND);
            targetedShare.setType("video/*");
            targetedShare.putExtra(Intent.EXTRA_STREAM, file);
            targetedShare.setPackage(info.activityInfo.packageName);
            targetedShare.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            targetedShares.add(targetedShare);
        }
        Intent chooserIntent = Intent.createChooser(intent, null);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShares.toArray(new Parcelable[] {}));

        GlobalControl.startActivityExternal(chooserIntent);
    }

    /**
     * Sends the video straight to one app through an ACTION_SEND restricted to its package.
     * getPackageInfo throws NameNotFoundException when the app is missing, and that path shows an
     * install dialog built from the social name; other failures are only printed.
     */
    public void launchSocial(SocialViewable.Event event, Uri file) {
        Context activity = getContext();
        SocialType socialType = event.asSocialType();

        String socialName = socialType.getName();
        try {
            // Flickr has two possible packages; the installed one is chosen, with the Yahoo one as
            // the fallback.
            if (socialName.equalsIgnoreCase("Flickr"))
                if (GlobalFeature.getInstalledPackage("com.flickr.android")) {
                    socialType = SocialType.FLICKR;
                } else {
                    socialType = SocialType.FLICKR_YAHOO;
                }

            PackageManager pm = activity.getPackageManager();
            PackageInfo info = pm.getPackageInfo(socialType.getPackageName(), PackageManager.GET_ACTIVITIES);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, file);
            intent.putExtra(Intent.EXTRA_TEXT, getHashTagString());
            intent.setPackage(info.applicationInfo.packageName);
            GlobalControl.startActivityExternal(intent);


        } catch (PackageManager.NameNotFoundException e) {
            GlobalControl.showPositiveDialog(String.format(GlobalResource.getString("share_install"), socialName), String.format(GlobalResource.getString("share_install_message"), socialName),
                    GlobalResource.getString("ok"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only setSavedFileOptionMap creates the player, so after re-attaching it must be called again
     * before playback works.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        releasePlayer();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Must exist before enumeration, because initSocialButton appends to it.
        mSocialButtons = new ArrayList<>();

        // Every child is offered to every binder, and each binder claims a view only on a matching
        // type and id, so the order of these calls matters only where one binder reads another's
        // field.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int id) {

                if (view instanceof Guideline) {
                    if (id == R.id.ui_save_home_layout_promotion_guide_line) {
                        mPromotionGuideLine = (Guideline) view;
                        mPromotionGuideLineHeight = getPromotionGuideLineHeight();
                        mPromotionGuideLine.setGuidelineEnd(mPromotionGuideLineHeight);
                    }
                }

                if (view instanceof PlayerView) {
                    if (id == R.id.ui_save_home_layout_player_view) {
                        mPlayerView = (PlayerView) view;
                    }
                }

                if (view instanceof ImageView) {
                    if (id == R.id.ui_save_home_layout_thumbnail_image_view) {
                        mLoadingView = (ImageView) view;
                    }
                }

                initPlayerWrapLayout(view, id);
                initPlayTimeLayout(view, id);
                initPlayerControlLayout(view, id);

                initSaveHomeMenuButtons(view, id);
                initSaveHomeSocialButtons(view, id);

            }
        });
    }

    /**
     * Each added child resets the whole layout to transparent and restarts the 0.3 s fade-in.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);

        setAlpha(0.0f);
        showHideLayout(true, true, null);
    }

    public void pauseVideo() {
        // Only clears playWhenReady; the state callback then swaps the buttons.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.setPlayWhenReady(false);
        }
    }

    public void playVideo() {
        if (mPlayer == null) return;
        mPlayer.setPlayWhenReady(true);

        // After the end, a seek to C.TIME_UNSET moves to the window's default position so play
        // starts again.
        if (mPlayer.getPlaybackState() == Player.STATE_ENDED) {
            mPlayer.seekTo(mPlayer.getCurrentWindowIndex(), C.TIME_UNSET);
        }
    }

    /**
     * Opacity is 0 only for TAP while the overlay is fully shown; everything else, including TAP
     * on a hidden or fading overlay, yields 1. So TAP works as a toggle.
     */
    protected void refreshControlSubviews(float duration) {
        float subviewsAlpha;

        if (mControlState != ControlState.TAP || !isShownControlLayout()) subviewsAlpha = 1.0f;
        else subviewsAlpha = 0.0f;

        refreshControlSubviewsAlpha(subviewsAlpha, duration);
    }

    /**
     * Fades the control bar and time label together; the duration is in seconds, so 0.3 becomes
     * 300 ms and 0 applies at once.
     */
    protected void refreshControlSubviewsAlpha(float alpha, float duration) {
        PropertyValuesHolder a1 = GlobalAnimator.getAlphaHolder(alpha);
        Animator anim0 = GlobalAnimator.getObjectAnimator(mPlayerControlLayout, new PropertyValuesHolder[]{a1});

        PropertyValuesHolder a2 = GlobalAnimator.getAlphaHolder(alpha);
        Animator anim1 = GlobalAnimator.getObjectAnimator(mPlayerTimeLayout, new PropertyValuesHolder[]{a2});

        AnimatorSet set = new AnimatorSet();
        set.playTogether(anim0, anim1);

        set.setDuration((long) (duration * 1000.0));
        set.start();
    }

    /**
     * Posted by updateProgressBar to itself, which forms the refresh loop.
     */
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgressBar();
        }
    };

    public void setOnEventListener(OnEventListener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Expects "saved_path" as a Uri and "width" and "height" as integer values; a missing size
     * fails on unboxing. The size feeds the aspect fit, and the player is built right away.
     */
    public void setSavedFileOptionMap(OptionMap saveOptionMap) {
        mSavedFileOptionMap = saveOptionMap;

        mSavedFileUri = (Uri) mSavedFileOptionMap.get("saved_path");

        if (mSavedFileUri != null) {
            mSavedFilePath = mSavedFileUri.getPath();
        }

        int width = (int) mSavedFileOptionMap.get("width");
        int height = (int) mSavedFileOptionMap.get("height");

        mContentSize = new AGSizeF(width, height);

        initializePlayer();

        // Decodes frame 0 of the video into the loading view with a 300 ms crossfade; it covers
        // the player until the first state callback hides it.
        RequestOptions options = new RequestOptions().frame(0);
        GlideApp.with(getContext())
                .load(mSavedFileUri)
                .centerInside()
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .into(mLoadingView);
    }

    /**
     * Fades the whole layout to 1 or 0 over 0.3 s and runs completion afterward; without
     * animation, the alpha is set at once and completion runs synchronously.
     */
    public void showHideLayout(final boolean shown, boolean animated, Runnable completion) {

        if (animated) {
            GlobalAnimator.animateViews(
                    0.3f, new GlobalAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhs, List<Animator> anims) {
                            if (shown) {
                                vvhs.add(GlobalAnimator.getVVH(SaveHomeLayout.this, GlobalAnimator.getAlphaHolder(1.0f)));
                            } else {
                                vvhs.add(GlobalAnimator.getVVH(SaveHomeLayout.this, GlobalAnimator.getAlphaHolder(0.0f)));
                            }
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            if (completion != null) completion.run();
                        }
                    });

        } else {
            if (shown) {
                setAlpha(1.0f);
            } else {
                setAlpha(0.0f);
            }

            if (completion != null) completion.run();
        }
    }

    /**
     * Gets the clicked view itself for both menu items and social buttons; receivers can tell them
     * apart by id or through the getMenuItemLayout getters.
     */
    public interface OnEventListener {
        void onMenuEventListener(SaveHomeLayout saveHomeLayout, View view);
    }
}
