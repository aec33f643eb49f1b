/*
 * Edits one focused clip on its own. initEditingTrack wraps that clip in a separate MultiTrack,
 * loads it into the player from time zero and builds a CommandTask on it. Player events keep the
 * play button, seek bar and time text in step. performApply puts the first clip of that track back
 * into the editing track in place of the focused clip. The apply and back paths then report to the
 * listener a return position just past the clip's leading start.
 */
package com.privodex.av.edit.commander;

import android.graphics.Color;
import android.view.View;

import com.privodex.R;
import com.privodex.av.edit.ClipCommand;
import com.privodex.av.edit.CommandTask;
import com.privodex.av.edit.Commander;
import com.privodex.av.edit.CommanderBase;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.payment.subscription.SubscriptionLayout;

public class ClipCommander extends Commander implements SubscriptionLayout.OnSubscriptionEventListener {

    @Override
    public Class defaultCommandClass() {
        return ClipCommand.class;
    }

    @Override
    public String defaultTitle() {
        return "Clip";
    }

    @Override
    public Integer defaultLayoutId() {
        return R.layout.av_clip_commander;
    }

    protected MultiTrack mClipTrack;

    /**
     * Only the upper end is clamped: a service ratio of 1.02 shows as 1, while a value below 0
     * passes through unchanged.
     */
    public void refreshPlayerSeekBar() {
        float ratio = (float) PlayerService.service().getTimeRatio();
        if (ratio > 1) {
            ratio = 1;
        }

        if (mPlayLayout != null) {
            mPlayLayout.setPlaySeekBarRatio(ratio);
        }
    }

    protected View mTitleLayoutBackgroundOverlayView;

    @Override
    public void destroy() {
        // The overlay exists only if initChildBack found a title layout.
        if (mTitleLayoutBackgroundOverlayView != null) {
            mTitleLayout.removeView(mTitleLayoutBackgroundOverlayView);
        }

        super.destroy();
    }

    @Override
    public Time getTimeTextTotalTime() {
        return mEditingFocusedClip.getDurationPassRanged();
    }

    @Override
    public void initChildBack() {
        super.initChildBack();

        // Title Layout
        if (mTitleLayout != null) {
            // Inserted at child index 0, the black overlay at 25% alpha tints the fake-blur
            // background set next while staying under the title's other children.
            initTitleBackgroundOverlayView();

            mTitleLayout.setBackgroundResource(this.defaultFakeBlurResourceId());
        }
    }

    @Override
    protected void initEditingTrack() {
        if (mTrack != null) {
            Log.logInfo("INIT TRACK");
        }
        if (mEditingTrack != null) {
            Log.logInfo("INIT EDITING TRACK");
        }
        if (mTotalTrack != null) {
            Log.logInfo("INIT TOTAL TRACK");
        }

        // Track
        mClipTrack = new MultiTrack(mEditingFocusedClip, mTrack, true);

        // Player
        if (mPlayer != null && mClipTrack != null) {
            // Addon details are set up before the track is handed to the player.
            initAddonTrackGroupDetails(mClipTrack, mEditingFocusedClip);
            mPlayer.changeMultiTrack(mClipTrack, true, Time.zero());
        }

        // Task
        mTask = new CommandTask(mClipTrack);
        mTask.setOnChangeTaskListener(this);
    }

    @Override
    protected void initFinalize() {
        if (mPlayer != null) {
            mPlayer.seekConfirm(Time.zero());
        }

        super.initFinalize();
    }

    @Override
    protected void initFinalizeBack() {
        super.initFinalizeBack();

        // Refresh Player
        if (mPlayer != null) {
            mPlayer.refreshFrame();
        }

        // Refresh PlayLayout
        if (mPlayLayout != null) {
            // Posted, so the zero ratio is set after work already queued on the play layout.
            mPlayLayout.post(() -> {
                mPlayLayout.setPlaySeekBarRatio(0);
            });
        }

        if (mFullScreenLayout != null) {
            mFullScreenLayout.setPlaySeekBarValue(0);
        }

        if (mEditingFocusedClip != null) {
            // Shows 0 against the clip's ranged duration, e.g. 0 of 4.5 s for a 4.5-second clip.
            refreshTimeText(0.0, mEditingFocusedClip.getDurationPassRanged().getSeconds());
        }
    }

    protected void initTitleBackgroundOverlayView() {
        mTitleLayoutBackgroundOverlayView = new View(getContext());
        mTitleLayoutBackgroundOverlayView.setBackgroundColor(Color.BLACK);
        mTitleLayoutBackgroundOverlayView.setAlpha(0.25f);
        mTitleLayout.addView(mTitleLayoutBackgroundOverlayView, 0);
    }

    @Override
    public void onPlayerServiceEvent(AVPlayer player, AVPlayerState.Event state, OptionMap options) {
        // Update Commander UI
        if (state == AVPlayerState.Event.PLAY) {
            mControlLayout.setPlayPause(true);
        } else if (state == AVPlayerState.Event.PAUSE) {
            mControlLayout.setPlayPause(false);
        } else if (state.isProgressing()) {
            this.refreshPlayerSeekBar();
            this.refreshTimeText();

            if (mFullScreenLayout != null) {
                mFullScreenLayout.refreshTimeText();
                // The full-screen bar gets the raw ratio, without the clamp at 1 that
                // refreshPlayerSeekBar applies.
                mFullScreenLayout.setPlaySeekBarValue((float) PlayerService.service().getTimeRatio());
            }
        } else if (state == AVPlayerState.Event.END) {
            this.refreshPlayerSeekBar();
            this.setFinishPlayer();
            this.refreshTimeText();
        }
    }

    @Override
    public void performApply() {
        // If the clip track holds no clip, the editing track is left as it was, but the base apply
        // still runs.
        Clip newFocusedClip = mClipTrack.getFirstClip();

        if (newFocusedClip != null) {

            // Apply
            mEditingTrack.replaceClip(mEditingFocusedClip, newFocusedClip);
            mEditingTrack.refresh();
        }

        super.performApply();
    }

    @Override
    public void performCommandApply(boolean animated, Runnable completed) {
        performCommandTotal();

        Time pos = Time.zero();
        if (mEditingFocusedClip != null) {
            pos = mEditingFocusedClip.getLeadingStart();
        }

        // A zero start stays zero; any other start moves 1 ms later, e.g. 5 s becomes 5.001 s.
        if (!pos.isZero()) {
            pos = pos.add(new Time(0.001));
        }

        if (mListener != null) {
            // Reports a NORMAL result carrying the edited command, editing track, focused clip and
            // position; with no listener, nothing is reported.
            CommanderBase.ApplyResult result = CommanderBase.ApplyResult.newResult(this.getEditedCommand(), CommanderBase.ApplyResult.Type.NORMAL, mEditingTrack, mEditingFocusedClip, pos, animated, completed);
            mListener.onCommandApply(this, result);
        }
    }

    @Override
    public void performCommandBack(boolean animated, Runnable completed) {
        Time pos = Time.zero();
        if (mEditingFocusedClip != null) {
            pos = mEditingFocusedClip.getLeadingStart();
        }

        // Same 1 ms step as in performCommandApply.
        if (!pos.isZero()) {
            pos = pos.add(new Time(0.001));
        }

        if (mListener != null) {
            mListener.onCommandBack(this, CommanderBase.BackResult.newResult(pos, animated, completed));
        }
    }

}
