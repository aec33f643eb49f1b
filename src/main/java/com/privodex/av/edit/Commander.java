/*
 * A Fragment-based editing screen that builds its views from a layout, wires itself to them as
 * listener, and drives the shared PlayerService from its play button, seek bars, full-screen
 * overlay and timeline scrolling. initBaseLayout binds child views by type, then initChildBack
 * attaches the timeline passed in mInitialOption, configures the play layout and adds the
 * full-screen overlay. Back and apply requests go through check hooks that subclasses can
 * override, and end in a BackResult or ApplyResult sent to mListener. Apply is redirected to a
 * subscription screen when the track holds premium items and the user lacks premium. A static flag
 * limits the post-apply interstitial ad to one showing per process.
 */
package com.privodex.av.edit;

import android.os.Bundle;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.Guideline;

import com.PinkiePie;
import com.privodex.GR;
import com.privodex.GlobalControl;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.app.AppActivityLayout;
import com.privodex.app.AppThread;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.edit.ui.ContentLayout;
import com.privodex.av.edit.ui.ControlLayout;
import com.privodex.av.edit.ui.FullScreenLayout;
import com.privodex.av.edit.ui.OverlayBottomLayout;
import com.privodex.av.edit.ui.OverlayTopLayout;
import com.privodex.av.edit.ui.PlayLayout;
import com.privodex.av.edit.ui.RootLayout;
import com.privodex.av.edit.ui.commander.InstantLayout;
import com.privodex.av.edit.ui.commander.MenuLayout;
import com.privodex.av.edit.ui.commander.TitleLayout;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrackPremiumChecker;
import com.privodex.gl.EGLSurfaceWindow;
import com.privodex.gl.GLContext;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdLocation;
import com.privodex.payment.ad.interstitial.AdInterstitial;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.privodex.ui.SeekBar;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefTextView;
import com.privodex.ui.relay.RelayHorizontalScrollView;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.ui.timeline.TimelineScrollView;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.util.UIUtil;

import java.util.HashMap;

/**
 * Defaults make this a plain screen: no play time text, no seek bar, no overlays, and no
 * subscription prompts, because both subscription names are null. Subclasses turn these on by
 * overriding the default... and getSubscription... methods.
 */
public class Commander extends CommanderBase implements TitleLayout.OnEventListener, TimelineLayout.OnEventListener, ControlLayout.OnEventListener, PlayLayout.OnEventListener, FullScreenLayout.OnEventListener, SubscriptionLayout.OnSubscriptionEventListener, SubscriptionBannerLayout.OnSubscriptionBannerEventListener {

    private static final String TAG = "Commander";

    /**
     * Static, so it is shared by every Commander in the process. initValues creates an
     * interstitial only while it is true, and the apply path clears it once the ad call has run,
     * so later screens skip the ad.
     */
    protected static boolean isAdOnce = true;

    /**
     * Registered in onCreate and removed in onDestroy.
     */
    protected OnBackPressedCallback mCallBack;

    /**
     * Each of these view fields is filled by initChildView from the first matching view in the
     * inflated layout, and stays null if the layout has no such view.
     */
    protected RootLayout mRootLayout;
    protected TitleLayout mTitleLayout;
    protected InstantLayout mInstantLayout;
    protected PlayLayout mPlayLayout;
    protected OverlayTopLayout mOverlayTopLayout;
    protected OverlayBottomLayout mOverlayBottomLayout;
    protected MenuLayout mMenuLayout;
    protected Guideline mMenuGuideline;
    protected ControlLayout mControlLayout;
    protected Guideline mControlGuideline;
    protected ContentLayout mContentLayout;
    protected Guideline mContentGuideline;
    protected FullScreenLayout mFullScreenLayout;
    protected SubscriptionBannerLayout mSubscriptionBannerLayout;
    protected SubscriptionLayout mSubscriptionLayout;

    /**
     * mToastDesignView is inflated only when mToast is null. clearToast nulls mToast, so every
     * makeToast call inflates a fresh view.
     */
    protected View mToastDesignView;
    protected Toast mToast;

    /**
     * This is not found in the inflated layout. initChildBack takes it from mInitialOption and
     * hangs it into the control or content layout.
     */
    protected TimelineLayout mTimelineLayout;

    /**
     * Null when the user owns premium or the ad has already been shown. performCommandApply checks
     * this before scheduling the ad.
     */
    protected AdInterstitial mEditInterstitialAd;

    /**
     * Raised while playback starts after a fling is stopped. Scroll events produced by stopping
     * the fling are then not turned into seeks.
     */
    protected boolean mIgnoringScroll;

    /**
     * Scroll offset and ratio of the last seek sent from a timeline scroll. A new seek is skipped
     * while the offset differs by less than one pixel, unless the scroll has ended.
     */
    int mPlayerBeforeScrollX, mPlayerScrollX;
    double mPlayerBeforePercent;
    /**
     * Makes initPlayerTime run only on the first rendering-layout update, and only when the seek
     * bar is in use.
     */
    protected boolean mInitializedPlayerTime;

    /**
     * Logs only when the map has a non-null "accessPoint" entry, using it for all three route
     * parameters. The banner click passes null, so it logs nothing. The work runs inside
     * GlobalLog.performSafety.
     */
    private void subscriptionLog(HashMap<String, String> _accessPoint) {
        GlobalLog.performSafety(() -> {

            if (_accessPoint != null && _accessPoint.get("accessPoint") != null) {

                String accessPoint = _accessPoint.get("accessPoint");
                GlobalLog.readyEvent(
                        "PremiumSubscription",
                        GlobalLog.getParams(

                                "Route", accessPoint,
                                "RoutePurchaseTry", accessPoint,
                                "RoutePurchaseDone", accessPoint)
                );
            }
        });
    }

    /**
     * Called before the subscription view is added. It hides any toast and pauses playback, and it
     * always resets the play button to its paused look, even if nothing was playing.
     */
    protected void beforePresentSubscription() {

        clearToast();

        if (mPlayerService.stateIsPlaying()) {
            mPlayerService.commandPause();
        }

        if (mControlLayout != null) {
            mControlLayout.setPlayPause(false);
        }
    }

    /**
     * Paired with endIgnoringScroll in the completion of commandPlay in onControlLayout.
     * onTimelineScrollEvent returns early while this is set.
     */
    protected void beginIgnoringScroll() {
        mIgnoringScroll = true;
    }

    protected boolean isIgnoringScroll() {
        return mIgnoringScroll;
    }

    protected void endIgnoringScroll() {
        mIgnoringScroll = false;
    }

    /**
     * Template for the back action: isCheckPerformBack picks success or failure. The base passes,
     * and its failure hook does nothing, so a subclass that blocks back must show its own
     * feedback.
     */
    protected void checkPerformBack() {

        if (isCheckPerformBack()) {
            onCheckPerformBackSuccess();

        } else {
            onCheckPerformBackFailure();
        }
    }

    protected boolean isCheckPerformBack() {
        return true;
    }

    /**
     * Runs the performCommandTotal hook, then reports back to the listener with apply set to true
     * and no completion.
     */
    protected void onCheckPerformBackSuccess() {

        performCommandTotal();
        performCommandBack(true, null);
    }

    protected void onCheckPerformBackFailure() {
    }

    /**
     * Second stage of apply. The default passes and ends in performCommandApply(true, null).
     */
    protected void checkPerformApplyBack() {

        if (isCheckPerformApplyBack()) {
            onCheckPerformApplyBackSuccess();

        } else {
            onCheckPerformApplyBackFailure();
        }
    }

    protected boolean isCheckPerformApplyBack() {
        return true;
    }

    /**
     * performCommandTotal runs here and again at the top of performCommandApply, so on this path
     * the hook is called twice.
     */
    protected void onCheckPerformApplyBackSuccess() {
        performCommandTotal();
        performCommandApply(true, null);
    }

    protected void onCheckPerformApplyBackFailure() {
    }

    /**
     * First stage of apply. On success it chains to checkPerformApplyBack, so a subclass can gate
     * each stage separately. With the defaults, apply passes through both stages.
     */
    protected void checkPerformApplyFront() {

        if (isCheckPerformApplyFront()) {
            onCheckPerformApplyFrontSuccess();

        } else {
            onCheckPerformApplyFrontFailure();
        }
    }

    protected boolean isCheckPerformApplyFront() {
        return true;
    }

    protected void onCheckPerformApplyFrontSuccess() {
        checkPerformApplyBack();
    }

    protected void onCheckPerformApplyFrontFailure() {
    }

    /**
     * Defaults to false, so the interstitial in performCommandApply is only scheduled in
     * subclasses that return true.
     */
    public boolean needToShowAdAfterConfirm() {
        return false;
    }

    /**
     * Does nothing without a listener. The result carries a null command, so only the apply flag
     * and the completion reach the listener.
     */
    public void performCommandBack(boolean apply, Runnable completion) {

        if (mListener != null) {
            mListener.onCommandBack(this, BackResult.newResult(null, apply, completion));
        }
    }

    /**
     * Empty hook called before back and apply are reported, for subclasses to gather their final
     * state.
     */
    public void performCommandTotal() {

    }

    /**
     * Stops playback and any running fling first, so the timeline does not keep moving or seeking
     * while mTask rewinds. Calling it when nothing can be undone only logs.
     */
    protected void performUndo() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            stopPlayer();
        }

        if (mTimelineLayout != null) {
            mTimelineLayout.getScrollView().stopFling();
        }

        Log.logInfo("undo");
        if (mTask.undoAvailable()) {
            mTask.undo();
        }
    }

    /**
     * Same order as performUndo: stop the player, stop the fling, then redo if mTask allows it.
     */
    protected void performRedo() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            stopPlayer();
        }

        if (mTimelineLayout != null) {
            mTimelineLayout.getScrollView().stopFling();
        }

        Log.logInfo("redo");
        if (mTask.redoAvailable()) {
            mTask.redo();
        }
    }

    /**
     * Restores the current activity, then lets the layout animate out. The view is destroyed and
     * removed only in the dismiss callback. The null check there covers the case where onDestroy
     * already tore it down during the animation.
     */
    public void dismissSubscription() {

        if (mSubscriptionLayout == null) {
            return;
        }

        GlobalControl.resetCurrentActivity(getActivity());

        mSubscriptionLayout.dismiss(new Runnable() {
            @Override
            public void run() {
                if (mSubscriptionLayout != null) {
                    mSubscriptionLayout.destroy();

                    mBaseLayout.removeView(mSubscriptionLayout);
                    mSubscriptionLayout = null;
                }
            }
        });
    }

    /**
     * Resolves the full-screen layout by resource name through GlobalResource instead of a
     * generated R id.
     */
    protected int getFullScreenLayoutId() {
        return GlobalResource.getId("layout", "av_editor_full_screen_control_layout");
    }

    /**
     * stopPlayer returns early when mPlayer is null, so the direct PlayerService pause makes sure
     * playback is halted either way. The overlay is made clickable first, and is presented only
     * after the play layout finishes its own full-screen transition, passing the play layout's
     * rotation.
     */
    public void presentFullScreen() {
        stopPlayer();
        mControlLayout.setPlayPause(false);
        PlayerService.service().commandPause();

        mFullScreenLayout.setClickable(true);
        mPlayLayout.presentFullScreen(() -> {
            mFullScreenLayout.presentFullScreen(mPlayLayout, mPlayLayout.isFullScreenRotated());
        });
    }

    /**
     * The overlay stops taking touches before both layouts leave full screen. mFullScreenLayout is
     * used before the null check, so it must already exist here.
     */
    public void dismissFullScreen() {
        stopPlayer();
        mFullScreenLayout.setClickable(false);
        mPlayLayout.dismissFullScreen();

        if (mFullScreenLayout != null) {
            mFullScreenLayout.dismissFullScreen();
        }
    }

    /**
     * A text containing a newline goes to the multi-line view and hides the single-line one, and
     * the reverse otherwise. The toast is placed at the bottom, raised by getToastOffsetY so it
     * sits above the editing controls.
     */
    public void makeToast(String text) {
        clearToast();

        final int duration = Toast.LENGTH_SHORT;

        if (mToast == null) {
            mToast = new Toast(getContext());
            mToastDesignView = getLayoutInflater().inflate(R.layout.av_toast, null);
        }

        SingleLineTextView textView = mToastDesignView.findViewById(R.id.av_rounded_toast_text);
        RefTextView textView2 = mToastDesignView.findViewById(R.id.av_rounded_toast_multi_line_text);
        if (text.contains("\n")) {
            if (textView2 != null) {
                textView2.setText(text);
                textView2.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        } else {
            if (textView != null) {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            }

            if (textView2 != null) {
                textView2.setVisibility(View.GONE);
            }
        }

        mToast.setGravity(Gravity.BOTTOM, 0, getToastOffsetY());
        mToast.setDuration(duration);
        mToast.setView(mToastDesignView);
        mToast.show();
    }

    /**
     * Sets alpha to 0 before cancel so the toast vanishes at once, even if the system would fade
     * it out. Nulling the field forces the next makeToast to build a new toast.
     */
    public void clearToast() {
        if (mToast != null) {
            mToast.getView().setAlpha(0);
            mToast.cancel();
            mToast = null;
        }
    }

    /**
     * Stays 0 when there is no control layout. Otherwise it adds up the control height, a 30 dp
     * margin and the content height, then more space for the overlay or the banner. Example:
     * control 200 px, content 300 px, getPxInt(30) giving 90, no bottom overlay and a shown banner
     * with getPxInt(45) giving 135 gives 200 + 90 + 300 + 135 = 725.
     */
    public int getToastOffsetY() {
        int offsetY = 0;

        if (mControlLayout != null) {
            offsetY = mControlLayout.getHeight() + GlobalResource.getPxInt(30);

            if (mContentLayout != null) {
                offsetY += mContentLayout.getHeight();
            }

            if (getShownOverlayBottomLayout()) {
                offsetY += GlobalResource.getPxInt(32);

                if (mSubscriptionBannerLayout != null && mSubscriptionBannerLayout.isShown()) {
                    offsetY += GlobalResource.getPxInt(64);
                }

            } else {
                if (mSubscriptionBannerLayout != null && mSubscriptionBannerLayout.isShown()) {
                    offsetY += GlobalResource.getPxInt(45);
                }
            }
        }

        return offsetY;
    }

    /**
     * True only when this screen uses subscriptions, the user lacks premium, and the editing track
     * has a premium item on any track. performApply uses it to choose between applying and showing
     * the subscription screen.
     */
    public boolean getSubscriptionEnabledFromEditingTrack() {
        return isUseSubscription() && !isSubscriptionOwned() && MultiTrackPremiumChecker.hasPremiumItemCheckWithMultiTrack(mEditingTrack);
    }

    /**
     * Compares the current player time value with the total duration value. At or past the end
     * counts as the end.
     */
    protected boolean isOnPlayerEndTime() {
        return (PlayerService.service().getTimeValue() >= PlayerService.service().getTotalDurationValue()) ? true : false;
    }

    /**
     * Total time used for the seek-bar time text. Seek ratios are multiplied by its seconds.
     */
    public Time getTimeTextTotalTime() {
        return mEditingTrack.getTrackEndTimePassRanged();
    }

    public TitleLayout getTitleLayout() {
        return mTitleLayout;
    }

    public InstantLayout getInstantLayout() {
        return mInstantLayout;
    }

    public RootLayout getRootLayout() {
        return mRootLayout;
    }

    /**
     * Layer name taken from the default command.
     */
    public String getCommandLayerName() {
        return defaultCommand().getLayerName();
    }

    public PlayLayout getPlayLayout() {
        return mPlayLayout;
    }

    /**
     * Overridable layout metrics. The base reports no bottom overlay height and a 35-unit notice
     * offset.
     */
    public int getOverlayLayoutBottomHeight() {
        return 0;
    }

    public int getNoticeMarginOffset() {
        return GR.pxInt(35);
    }



    /* Event - Base */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The callback is enabled with an empty handler, so system back presses are consumed and
        // do not reach the activity's default handling while this fragment is alive. Back is
        // handled instead through dispatchBackPressed.
        super.onCreate(savedInstanceState);

        mCallBack = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(mCallBack);
    }

    @Override
    public void onDestroy() {

        // The back callback is removed first so the activity gets back handling again. The
        // listener is dropped next, so nothing is reported during teardown. Layouts with their own
        // resources are destroyed, and the rest are only dereferenced.
        if (mCallBack != null) {
            mCallBack.remove();
            mCallBack = null;
        }

        mListener = null;

        mRootLayout = null;

        if (mTitleLayout != null) {
            mTitleLayout.destroy();
            mTitleLayout = null;
        }

        mInstantLayout = null;

        if (mPlayLayout != null) {
            mPlayLayout.destroy();
            mPlayLayout = null;
        }

        mOverlayTopLayout = null;
        mOverlayBottomLayout = null;

        mMenuLayout = null;
        mMenuGuideline = null;

        if (mControlLayout != null) {
            mControlLayout.setOnEventListener(null);
            mControlLayout = null;
        }
        mControlGuideline = null;

        mContentLayout = null;
        mContentGuideline = null;

        if (mFullScreenLayout != null) {
            mFullScreenLayout.destroy();
            mFullScreenLayout = null;
        }

        if (mSubscriptionBannerLayout != null) {
            mSubscriptionBannerLayout.destroy();
            mSubscriptionBannerLayout = null;
        }

        // An open subscription screen is torn down at once, without the dismiss animation, and the
        // current activity is reset as in dismissSubscription.
        if (mSubscriptionLayout != null) {
            GlobalControl.resetCurrentActivity(getActivity());
            mSubscriptionLayout.destroy();
            mBaseLayout.removeView(mSubscriptionLayout);
            mSubscriptionLayout = null;
        }

        super.onDestroy();
    }

    @Override
    public void destroy() {
        // Detaches the shared timeline from whichever wrap layout holds it and stops it calling
        // back here. Other screens can reuse the timeline because it comes from mInitialOption.
        super.destroy();

        if (mControlLayout != null) {
            mControlLayout.resetTimelineLayout();
        }

        if (mContentLayout != null) {
            mContentLayout.resetTimelineLayout();
        }

        if (mTimelineLayout != null) {
            mTimelineLayout.setOnEventListener(null);
        }

        clearToast();
    }

    @Override
    public void onPause() {
        // Playback is paused when the screen leaves the foreground. The play button changes only
        // if playback was actually running.
        super.onPause();

        clearToast();

        if (mPlayerService.stateIsPlaying()) {
            mPlayerService.commandPause();

            if (mControlLayout != null) {
                mControlLayout.setPlayPause(false);
            }
        }
    }

    /**
     * Shows the banner exactly when getSubscriptionEnabledFromEditingTrack is true. The base
     * showHideSubscriptionBanner does nothing.
     */
    public void refreshPremiumBannerView() {
        showHideSubscriptionBanner(getSubscriptionEnabledFromEditingTrack());
    }

    public void refreshPlayLayoutRendering() {
        if (mPlayLayout != null) {
            mPlayLayout.setRenderingLayout(PlayerService.service().getRenderingLayout());
        }
    }

    /**
     * Needs both the play layout and the editing track. Otherwise nothing changes.
     */
    public void refreshPlayLayoutRatio() {
        if (mPlayLayout != null) {
            if (mEditingTrack != null) {
                mPlayLayout.changeRatio(mEditingTrack.getRatio());
            }
        }
    }

    /**
     * Always returns true, so the host never handles back itself. Super runs first, even when the
     * subscription screen or full screen takes the press. Its result only decides, in the last
     * branch, whether performBack runs.
     */
    @Override
    public boolean dispatchBackPressed() {
        boolean result = super.dispatchBackPressed();
        if (mSubscriptionLayout != null) {
            dismissSubscription();
            return true;

        } else if (mPlayLayout != null && mPlayLayout.isFullScreen()) {
            dismissFullScreen();
            return true;

        } else {
            if (!result) {
                performBack();
            }

            return true;
        }
    }

    @Override
    public void initBaseLayout(LayoutInflater inflater, FrameLayout activityLayout) {

        // The layout is inflated straight into mBaseLayout. initChildFront runs before the child
        // views are bound and initChildBack after, so subclass hooks see the views either unbound
        // or fully bound.
        View rootLayout = inflater.inflate(defaultLayoutId(), mBaseLayout);
        initChildFront();
        UIUtil.enumerateChild(rootLayout, (view, depth) -> {
            initChildView(view);
        });
        initChildBack();
    }

    public void initChildFront() {

    }

    /**
     * Called once for each view in the inflated tree. The null checks keep the first match of each
     * type, so nested or repeated views of the same type are ignored.
     */
    public void initChildView(View view) {

        if (mRootLayout == null && view instanceof RootLayout) {
            mRootLayout = (RootLayout) view;
        }

        if (mTitleLayout == null && view instanceof TitleLayout) {
            mTitleLayout = (TitleLayout) view;
            mTitleLayout.setText(defaultTitle());
            mTitleLayout.setOnEventListener(this);
        }

        if (mInstantLayout == null && view instanceof InstantLayout) {
            mInstantLayout = (InstantLayout) view;
        }

        // refreshPlayLayoutRendering and refreshPlayLayoutRatio both check mPlayLayout, so they
        // must run after the assignment just above.
        if (mPlayLayout == null && view instanceof PlayLayout) {
            mPlayLayout = (PlayLayout) view;
            mPlayLayout.setIsEditor(false);
            mPlayLayout.showHideWatermarkView(false);
            refreshPlayLayoutRendering();
            refreshPlayLayoutRatio();
        }

        if (mOverlayTopLayout == null && view instanceof OverlayTopLayout) {
            mOverlayTopLayout = (OverlayTopLayout) view;
            if (!defaultUseOverlayTopLayout()) {
                mOverlayTopLayout.setVisibility(View.INVISIBLE);
            } else {
                mOverlayTopLayout.setVisibility(View.VISIBLE);
            }
        }

        if (mOverlayBottomLayout == null && view instanceof OverlayBottomLayout) {
            mOverlayBottomLayout = (OverlayBottomLayout) view;
            if (!defaultUseOverlayBottomLayout()) {
                mOverlayBottomLayout.setVisibility(View.INVISIBLE);
            } else {
                mOverlayBottomLayout.setVisibility(View.VISIBLE);
            }
        }

        if (mMenuLayout == null && view instanceof MenuLayout) {
            mMenuLayout = (MenuLayout) view;
        }

        if (mControlLayout == null && view instanceof ControlLayout) {
            mControlLayout = (ControlLayout) view;
            mControlLayout.setOnEventListener(this);
        }

        if (mContentLayout == null && view instanceof ContentLayout) {
            mContentLayout = (ContentLayout) view;
        }

        if (mSubscriptionBannerLayout == null && view instanceof SubscriptionBannerLayout) {
            mSubscriptionBannerLayout = (SubscriptionBannerLayout) view;
            mSubscriptionBannerLayout.setSubscriptionBannerEventListener(this);
        }

        // Guidelines have no distinct type, so they are told apart by resource id.
        if (view instanceof Guideline) {
            if (mMenuGuideline == null && view.getId() == R.id.av_menu_guideline) {
                mMenuGuideline = (Guideline) view;
            }

            if (mContentGuideline == null && view.getId() == R.id.av_content_guideline) {
                mContentGuideline = (Guideline) view;
            }

            if (mControlGuideline == null && view.getId() == R.id.av_control_guideline) {
                mControlGuideline = (Guideline) view;
            }
        }
    }

    /**
     * Prefers the control layout for the timeline, and falls back to the content layout only if
     * the control layout does not allow wrapping. If neither allows it, the timeline stays
     * unattached but still sends events here.
     */
    public void initChildBack() {

        if (mTimelineLayout == null && mInitialOption != null && mInitialOption.timelineLayout != null) {
            mTimelineLayout = mInitialOption.timelineLayout;

            if (mControlLayout != null && mControlLayout.isTimelineWrapLayoutEnabled()) {
                mControlLayout.setTimelineLayout(mTimelineLayout);

            } else if (mContentLayout != null && mContentLayout.isTimelineWrapLayoutEnabled()) {
                mContentLayout.setTimelineLayout(mTimelineLayout);

            }
        }

        if (mTimelineLayout != null) {

            mTimelineLayout.setOnEventListener(this);
            if (mTimelineLayout.getTimelineMainLayout() != null) {
                mTimelineLayout.getTimelineMainLayout().refreshScroll();
            }
        }


        // From here on, mPlayLayout is used without a null check, so the layout must contain a
        // PlayLayout. mEditingTrack must be set when the play time layout is used.
        if (defaultUsePlayTimeLayout()) {
            mPlayLayout.changeRatio(mEditingTrack.getRatio());
        }

        mPlayLayout.setPlayTimeLayoutEnabled(defaultUsePlayTimeLayout());

        // The play layout reports seek-bar and rendering events here only when the seek bar is
        // used. The bar starts at the player's current time ratio.
        if (defaultUsePlaySeekBar()) {
            mPlayLayout.setOnEventListener(this);
            mPlayLayout.setPlaySeekBarRatio((float) PlayerService.service().getTimeRatio());
        }

        mPlayLayout.setPlayControlLayoutEnabled(defaultUsePlaySeekBar());

        mPlayLayout.showHidePlayControl(true, true,
                defaultUsePlayTimeLayout(), defaultUsePlaySeekBar(), true, false);

        // The overlays are raised above the views bound earlier so they are drawn on top.
        if (mOverlayTopLayout != null) {
            mOverlayTopLayout.bringToFront();
        }

        if (mOverlayBottomLayout != null) {
            mOverlayBottomLayout.bringToFront();
        }

        initFullScreenLayout();
        initSubscriptionBannerLayout();
    }

    /**
     * Hidden until presentFullScreen. It is added to the base layout after the main layout, so it
     * covers the editor when shown.
     */
    public void initFullScreenLayout() {
        mFullScreenLayout = (FullScreenLayout) LayoutInflater.from(getContext()).inflate(getFullScreenLayoutId(), null);
        mFullScreenLayout.setVisibility(View.GONE);
        mFullScreenLayout.setOnEventListener(this);
        mBaseLayout.addView(mFullScreenLayout);
    }

    protected void initSubscriptionBannerLayout() {}

    @Override
    protected void initFinalizeBack() {
        super.initFinalizeBack();
        // Needs mTimelineLayout to be set, so this runs only after initChildBack has attached a
        // timeline. Transition buttons are disabled on the shared timeline for this screen.
        mTimelineLayout.getTimelineContent().getMainLayout().setTransitionButtonEnabled(false);

        if (mFullScreenLayout != null) {
            float playerRatio = (float) PlayerService.service().getTimeRatio();
            mFullScreenLayout.setPlaySeekBarValue(playerRatio);
        }
    }

    /**
     * The ad is built only for non-premium users before the one showing per process. It is created
     * here, while the screen initialises, ahead of any apply.
     */
    @Override
    protected void initValues() {
        super.initValues();
        if (!GlobalPayment.ownedPremium() && isAdOnce) {
            mEditInterstitialAd = new AdInterstitial(GlobalControl.getCurrentActivity(),
                    AdEngine.getAdmobAdIds(GlobalResource.getString("advertise_editor_full_admob"), AdLocation.INTERSTITIAL),
                    true);
        }
    }

    /**
     * Pauses playback, then either runs the apply checks or, when premium items need a
     * subscription, opens the subscription screen with the "Apply" access point instead.
     */
    public void performApply() {

        if (mPlayerService.stateIsPlaying()) {
            mPlayerService.commandPause();
        }

        if (!getSubscriptionEnabledFromEditingTrack()) {
            checkPerformApplyFront();
            return;
        }
        performApplyToSubscription();
    }

    public void performApplyToSubscription() {

        HashMap<String, String> option = new HashMap<>();
        option.put("accessPoint", "Apply");

        presentSubscriptionWithOptions(option);
    }

    /**
     * Pauses and hides the play controls before the back check. Playback therefore stays paused
     * even if a subclass blocks the back.
     */
    public void performBack() {

        if (mPlayerService.stateIsPlaying()) {
            mPlayerService.commandPause();
        }

        if (mPlayLayout != null) {
            mPlayLayout.showHidePlayControl(false, false, false);
        }

        checkPerformBack();
    }

    /**
     * The result carries the edited command, the editing track and the focused clip. The ad part
     * runs only when a listener exists and the subclass asks for it.
     */
    public void performCommandApply(boolean apply, Runnable completion) {
        performCommandTotal();

        if (mListener != null) {
            mListener.onCommandApply(this, ApplyResult.newResult(getEditedCommand(), ApplyResult.Type.NORMAL, mEditingTrack, mEditingFocusedClip, apply, completion));

            // edit adv
            if (needToShowAdAfterConfirm()) {
                boolean ownedPremium = GlobalPayment.ownedPremium();
                // Skips the ad for premium users, when no interstitial was created, or after it
                // has already run once in this process.
                if (ownedPremium || mEditInterstitialAd == null || !isAdOnce) {
                    return;
                }
                // Waits 550 ms on a background thread, then hops to the main thread. There it
                // calls PinkiePie.DianePie() and clears isAdOnce, which marks the ad as used for
                // the process.
                AppThread.runAsync(
                        new Runnable() {
                            @Override
                            public void run() {
                                AppThread.runAsync(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                PinkiePie.DianePie();
                                                isAdOnce = false;
                                            }
                                        },
                                        AppThread.Type.MAIN
                                );
                            }
                        },
                        AppThread.Type.BACK,
                        550L
                );
            }
        }
    }

    public boolean isSubscriptionOwned() {
        return GlobalPayment.ownedPremium();
    }

    /**
     * The screen counts as using subscriptions if a subclass names either a banner or an apply
     * entry. With the base null names it is false.
     */
    public boolean isUseSubscription() {
        return getSubscriptionBannerName() != null || getSubscriptionApplyName() != null;
    }

    public int defaultNoticeMarginHeight() {
        return GR.pxInt(70);
    }



    /* Event - Subscription */

    public void showHideSubscriptionBanner(boolean show) {
    }

    /**
     * After a purchase, the banner is re-evaluated, and getSubscriptionEnabledFromEditingTrack now
     * reports false for premium owners.
     */
    @Override
    public void onPurchaseSuccess() {
        refreshPremiumBannerView();
    }

    @Override
    public void onBackButtonClicked() {
        if (mSubscriptionLayout != null) {
            dismissSubscription();
        }
    }

    public boolean isSubscriptionEnabledFromCommander() {
        return false;
    }

    /**
     * With the base isSubscriptionEnabledFromCommander returning false, this always hides the
     * banner. When enabled, an already shown banner gets a pop animation instead of being shown
     * again.
     */
    public void subscriptionBannerChangeShownWithOptions(HashMap<String, String> options) {

        if (mSubscriptionBannerLayout == null) {
            return;
        }

        if (isSubscriptionEnabledFromCommander()) {

            if (mSubscriptionBannerLayout.isShown()) {
                mSubscriptionBannerLayout.animatePopWithCompletion(null);
            } else {
                showHideSubscriptionBanner(true);
            }
        } else {
            showHideSubscriptionBanner(false);
        }
    }

    public void startPlayer() {
        startPlayer(null);
    }

    public void stopPlayer() {
        stopPlayer(null);
    }

    /**
     * Both variants do nothing when mPlayer is null. Otherwise they assume mControlLayout exists,
     * and they update the button at once, without waiting for the player's completion.
     */
    public void startPlayer(Runnable completion) {

        if (mPlayer == null) {
            return;
        }

        PlayerService.service().commandPlay(completion);
        mControlLayout.setPlayPause(true);
    }

    public void stopPlayer(Runnable completion) {

        if (mPlayer == null) {
            return;
        }

        PlayerService.service().commandPause(completion);
        mControlLayout.setPlayPause(false);
    }

    public void logFromResult(ApplyResult result) {

    }

    protected void presentSubscriptionWithOptions(HashMap<String, String> options) {
        presentSubscriptionWithOptions(options, null);
    }

    /**
     * Logging and pausing always happen. The new view is added only when no subscription layout is
     * open, so a second call while one is showing has no visible effect and its completion never
     * runs.
     */
    protected void presentSubscriptionWithOptions(HashMap<String, String> options, Runnable completion) {

        subscriptionLog(options);
        beforePresentSubscription();

        View subscriptionView = LayoutInflater.from(getContext()).inflate(R.layout.subscription_layout, null);
        // The check covers the case where the inflated root is not a SubscriptionLayout.
        if (subscriptionView != null && subscriptionView instanceof SubscriptionLayout && mSubscriptionLayout == null) {

            // Presumably registers this activity for the purchase flow; dismissSubscription and
            // onDestroy reset it.
            GlobalControl.setCurrentActivity(getActivity());

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mSubscriptionLayout = (SubscriptionLayout) subscriptionView;
            mSubscriptionLayout.setLayoutParams(layoutParams);
            // The screen sets itself as the listener, so onPurchaseSuccess and onBackButtonClicked
            // arrive here.
            mSubscriptionLayout.eventListener = this;
            mBaseLayout.addView(mSubscriptionLayout);
            mSubscriptionLayout.presentWithOption(options, new Runnable() {
                @Override
                public void run() {
                    if (completion != null) {
                        completion.run();
                    }
                }
            });
        }
    }

    /**
     * Safe to call when no subscription screen is open.
     */
    public void refreshSubscriptionCountDown() {

        if (mSubscriptionLayout == null) {
            return;
        }

        mSubscriptionLayout.refreshCountDown();
    }

    @Override
    public void onSubscriptionBannerClicked() {
        presentSubscriptionWithOptions(null);
    }



    /* Event - PlayLayout.Listener */
    @Override
    public void onRenderSurfaceAvailable(GLContext context, EGLSurfaceWindow window, Surface surface, int width, int height) {
        // A new or resized render surface has no frame drawn, so the player is asked to redraw the
        // current frame at once.
        super.onRenderSurfaceAvailable(context, window, surface, width, height);

        if (mPlayerService != null) {
            mPlayerService.commandRefreshFrame();
        }
    }

    @Override
    public void onRenderSurfaceSizeChanged(GLContext context, EGLSurfaceWindow window, Surface surface, int width, int height) {
        super.onRenderSurfaceSizeChanged(context, window, surface, width, height);

        if (mPlayerService != null) {
            mPlayerService.commandRefreshFrame();
        }
    }

    @Override
    public void onRenderSurfaceUpdated(GLContext context, EGLSurfaceWindow window, Surface surface, boolean updated) {
        super.onRenderSurfaceUpdated(context, window, surface, updated);

    }

    /**
     * Rendering-layout updates can repeat. The flag makes initPlayerTime run only on the first
     * one, and only for screens with a seek bar.
     */
    @Override
    public void onRenderingLayoutParamsUpdated(PlayLayout playLayout) {

        if (!mInitializedPlayerTime && defaultUsePlaySeekBar()) {
            mInitializedPlayerTime = true;
            initPlayerTime();
        }
    }

    @Override
    public void onChangingHeight(AppActivityLayout layout, int height, boolean keyboard) {
        // Posted so the redraw happens after the layout has applied the new height, for example
        // after the keyboard opens or closes.
        layout.post(() -> {
            if (mPlayerService != null) {
                mPlayerService.commandRefreshFrame();
            }
        });
    }

    public void initPlayerTime() {
    }

    /**
     * Play and pause events keep the play button in sync, and a TOTAL_TIME event is treated like a
     * pause. Progress events move the timeline to the player's time ratio, except in trim-cut
     * timelines, and update the full-screen time and bar.
     */
    @Override
    public void onPlayerServiceEvent(AVPlayer player, AVPlayerState.Event event, OptionMap options) {

        if (event == AVPlayerState.Event.PLAY) {
            mControlLayout.setPlayPause(true);

        } else if (event == AVPlayerState.Event.PAUSE || event == AVPlayerState.Event.TOTAL_TIME) {
            mControlLayout.setPlayPause(false);

        } else if (event.isProgressing()) {

            if (mTimelineLayout != null && !mTimelineLayout.getType().isTrimCut()) {
                mTimelineLayout.changeScrollX(PlayerService.service().getTimeRatio(), false);
                mTimelineLayout.refreshScroll();

                if (mFullScreenLayout != null) {
                    mFullScreenLayout.refreshTimeText();
                    mFullScreenLayout.setPlaySeekBarValue((float) PlayerService.service().getTimeRatio());
                }
            }

        } else if (event == AVPlayerState.Event.END) {
            // The end event finishes the UI only when the player's time ratio has reached 1.0.
            if (PlayerService.service().getTimeRatio() >= 1.0) {
                setFinishPlayer();
            }
        }
    }

    /**
     * Puts the timeline at the end, shows paused controls, and fills the full-screen bar. It
     * assumes the timeline and control layout exist.
     */
    public void setFinishPlayer() {
        mTimelineLayout.changeScrollX(1.0, false);
        mControlLayout.setPlayPause(false);

        if (mFullScreenLayout != null) {
            mFullScreenLayout.showHideControlLayout(true, false, false);
            mFullScreenLayout.setPlayPause(false);
            mFullScreenLayout.refreshTimeText();
            mFullScreenLayout.setPlaySeekBarValue(1);
        }
    }

    public void refreshTimeText() {
        refreshTimeText(PlayerService.service().getTimeSeconds(), PlayerService.service().getTotalDurationSeconds());
    }

    /**
     * Both the inline and the full-screen time texts get the same values. Either view may be
     * missing.
     */
    public void refreshTimeText(double seconds, double totalSeconds) {
        if (mPlayLayout != null) {
            mPlayLayout.refreshTimeText(seconds, totalSeconds);
        }

        if (mFullScreenLayout != null) {
            mFullScreenLayout.refreshTimeText(seconds, totalSeconds);
        }
    }

    @Override
    public void onPlayLayoutClicked(PlayLayout playLayout) {
        // mPlayer is used unchecked here. Play controls are shown with auto-hide while playing and
        // kept visible when paused.
        if (mPlayer.isPlaying()) {
            stopPlayer();
            mPlayLayout.showHidePlayControl(true, true, false);

        } else {
            startPlayer();
            mPlayLayout.showHidePlayControl(true, true, true);
        }
    }

    /**
     * True when the control layout's timeline position lies inside the selected clip's priority
     * range. It assumes a clip is selected and the timeline is wrapped in the control layout.
     */
    protected boolean timelineIsClipCenter() {
        Clip selectedClip = mTimelineLayout.getTimelineSelectedClipLayout().getClip();
        Time timePosition = mControlLayout.getTimelineLayout().getTime();

        if (selectedClip.getPriorityRange().contains(timePosition)) {
            return true;
        }

        return false;
    }

    public void timelinePositionToCurrentTime() {
        mTimelineLayout.positionToCurrentTime();
    }

    /**
     * When playing, the timeline is repositioned only after the pause completes, so it uses the
     * final player time. Otherwise it moves at once. The completion runs after the move in both
     * cases.
     */
    public void timelinePositionToCurrentTimeAfterStopPlayer(Runnable completion) {

        Runnable runnable = () -> {

            mTimelineLayout.positionToCurrentTime();

            if (completion != null) {
                completion.run();
            }
        };

        if (mPlayer != null && mPlayer.isPlaying()) {
            stopPlayer(runnable);

        } else {
            runnable.run();
        }
    }

    /**
     * Posted so the move happens after pending layout. It moves to the start of the selected
     * clip's leading range without animation, and does nothing when no clip is selected.
     */
    protected void timelineScrollToClipCenter() {
        ClipLayout clipLayout = mTimelineLayout.getTimelineSelectedClipLayout();

        if (clipLayout != null) {
            Time rangeHalfTime = clipLayout.getClip().getLeadingRange().getStart();

            if (mTimelineLayout != null) {
                mTimelineLayout.post(() -> mTimelineLayout.setTimeCeil(rangeHalfTime, false));
            }
        }
    }

    /**
     * Both seek bars are reset to 0 right away, then the player seeks to time zero and runs the
     * completion once the seek is confirmed.
     */
    protected void performPlayerSeekToStart(Runnable completion) {
        if (mPlayLayout != null) {
            mPlayLayout.setPlaySeekBarRatio(0);
        }

        if (mFullScreenLayout != null) {
            mFullScreenLayout.setPlaySeekBarValue(0);
        }

        mPlayerService.commandSeekConfirm(Time.zero(), completion);
    }



    /* Event - FullScreenLayout.OnEventListener */

    @Override
    public void onFullScreenStartTracking(SeekBar seekBar) {
        // Dragging the full-screen bar pauses playback and shows its controls, so a playing video
        // does not fight the drag.
        if (mPlayer != null && mPlayer.isPlaying()) {
            stopPlayer();
        }

        if (mFullScreenLayout != null) {
            mFullScreenLayout.showHideControlLayout(true, true, false);
        }
    }

    @Override
    public void onFullScreenMoveTracking(SeekBar seekBar, float value, int changeValue, boolean done) {
        // Seeks while dragging and mirrors the ratio on the inline bar if it is enabled. The time
        // text is ratio × total seconds, so 0.25 of a 40 s track shows 10 s of 40 s.
        if (mPlayer != null) {
            mPlayer.seekTo(value);
        }

        if (mPlayLayout != null && mPlayLayout.isControlEnabled()) {
            mPlayLayout.setPlaySeekBarRatio(value);
        }

        refreshTimeText(getTimeTextTotalTime().getSeconds() * value, getTimeTextTotalTime().getSeconds());
    }

    @Override
    public void onFullScreenStopTracking(SeekBar seekBar) {

        // When the drag ends, the timeline takes the final ratio, the seek is confirmed at that
        // ratio, and the time text is refreshed.
        if (mTimelineLayout != null) {
            mTimelineLayout.changeScrollX(seekBar.getValue(), false);
            mTimelineLayout.refreshScroll();
        }

        if (mPlayer != null) {
            mPlayer.seekConfirm(seekBar.getValue());
        }

        refreshTimeText(getTimeTextTotalTime().getSeconds() * seekBar.getValue(), getTimeTextTotalTime().getSeconds());
    }

    @Override
    public void onFullScreenLayoutClicked(FullScreenLayout layout, MotionEvent event) {

        // In every branch, commandPlayPause at the end toggles playback, so these branches only
        // set the control and button state expected after the toggle.
        if (mPlayer.isPlaying()) {

            if (!mFullScreenLayout.isShown()) {
                layout.showHideControlLayout(true, true, true);

            } else {
                layout.showHideControlLayout(true, true, false);
                mFullScreenLayout.setPlayPause(false);
            }

        } else {
            // When the player sits at the end, it first rewinds to time zero so the toggle plays
            // from the start instead of stopping again at once.
            if (PlayerService.service().getTimeRatio() >= 1.0) {
                PlayerService.service().commandSeekEnd(Time.zero());
            }

            mFullScreenLayout.setPlayPause(true);
            layout.showHideControlLayout(true, true, true);
        }

        PlayerService.service().commandPlayPause();
    }

    @Override
    public void onFullScreenControlButtonClicked(FullScreenLayout fullScreenLayout, View v) {
        // Buttons are told apart by a String tag that must be present. Tags containing "Play"
        // toggle playback, and those containing "Full" leave full screen.
        String tag = (String) v.getTag();

        if (tag.contains("Play")) {

            if (mFullScreenLayout.isPlaying()) {
                mFullScreenLayout.setPlayPause(false);
                fullScreenLayout.showHideControlLayout(true, true, false);

            } else {
                // Same rewind at the end as in onFullScreenLayoutClicked, before playback is
                // toggled on.
                if (PlayerService.service().getTimeRatio() >= 1.0) {
                    PlayerService.service().commandSeekEnd(Time.zero());
                }

                mFullScreenLayout.setPlayPause(true);
                fullScreenLayout.showHideControlLayout(true, true, true);
            }
            PlayerService.service().commandPlayPause();

        } else if (tag.contains("Full")) {
            if (mPlayLayout != null) {
                if (mPlayLayout.isFullScreen()) {
                    dismissFullScreen();
                }
            }
        }
    }

    /**
     * Inline seek-bar drag: it seeks live and updates the time text from the ratio, using the same
     * ratio × total seconds rule.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, float value, int changeValue, boolean done) {
        if (mPlayer != null) {
            mPlayer.seekTo(value);
        }

        refreshTimeText(getTimeTextTotalTime().getSeconds() * value, getTimeTextTotalTime().getSeconds());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Starting a drag on the inline bar pauses playback so the seeks are not overridden.
        if (mPlayer != null && mPlayer.isPlaying()) {
            stopPlayer();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean singleEnded) {

        // Finishing the inline drag syncs the timeline and confirms the seek at the bar's final
        // ratio.
        if (mTimelineLayout != null) {
            mTimelineLayout.changeScrollX(seekBar.getValue(), false);
            mTimelineLayout.refreshScroll();
        }

        if (mPlayer != null) {
            mPlayer.seekConfirm(seekBar.getValue());
        }

        refreshTimeText(getTimeTextTotalTime().getSeconds() * seekBar.getValue(), getTimeTextTotalTime().getSeconds());
    }



    /* Event - ControlLayout.OnEventListener */
    @Override
    public void onControlLayout(ControlLayout controlLayout, View v) {

        // Play starts from the timeline's current time. If a fling is running, it is stopped first
        // with touch and scroll ignored, so events from stopping the fling do not seek away from
        // that time.
        if (v.getId() == R.id.av_play_button) {

            if (!mPlayerService.stateIsPlaying()) {

                if (!mPlayerService.stateIsPlaying()) {

                    if (mTimelineLayout != null) {

                        if (!mTimelineLayout.isScrolling()) {
                            // The completion ends ignoring even though nothing was begun on this
                            // path. It just clears the flags.
                            mPlayerService.commandPlay(mTimelineLayout.getTime(), () -> {
                                AppActivityLayout.endIgnoringTouch();
                                endIgnoringScroll();
                            });
                            return;
                        }

                        // stop the running fling before playing from the timeline position
                        beginIgnoringScroll();
                        AppActivityLayout.beginIgnoringTouch();
                        mTimelineLayout.getScrollView().stopFling();

                        if (mPlayerService != null) {
                            mPlayerService.commandPlay(mTimelineLayout.getTime(), () -> {
                                AppActivityLayout.endIgnoringTouch();
                                endIgnoringScroll();
                            });
                        }
                    }

                } else if (mPlayerService != null) {
                    // Touch is ignored until the pause completes, so a second tap cannot arrive in
                    // the middle of the state change.
                    AppActivityLayout.beginIgnoringTouch();
                    mPlayerService.commandPause(() -> AppActivityLayout.endIgnoringTouch());
                }

            } else if (mPlayerService != null) {
                AppActivityLayout.beginIgnoringTouch();
                mPlayerService.commandPause(() -> AppActivityLayout.endIgnoringTouch());
            }

        } else if (v.getId() == R.id.av_full_screen_button && !mPlayLayout.isFullScreen()) {
            presentFullScreen();
        }
    }



    /* Event - TimelineLayout.OnEventListener */
    @Override
    public void onTimelineTouchEvent(TimelineLayout timelineLayout, TimelineLayout.TouchDirection touchDirection, TimelineLayout.TouchState touchState) {
    }

    @Override
    public void onAddClipButtonClicked(TimelineLayout shadowTimelineLayout) {
    }

    @Override
    public void onTransitionButtonClicked(TimelineLayout timelineLayout, Clip upClip, int buttonIndex, SelectedImageView view) { }

    @Override
    public void onTimelineScrollEvent(TimelineLayout timelineLayout, int deltaX, int deltaY, int left, int top, RelayHorizontalScrollView.EventState state) {
        // Trim-cut timelines do not drive the player from scrolling. mPlayer is used unchecked
        // below.
        if (timelineLayout.getType().isTrimCut()) {
            return;
        }

        // Only a confirmed or touch-free drag that is not a pinch stops playback. Every other
        // scroll during playback is left to the player's own progress updates.
        if (mPlayer.isPlaying()) {
            // 재생중 스크롤 대응
            if (timelineLayout.getTouchDirection() != TimelineLayout.TouchDirection.SCALE && (timelineLayout.getTouchState() == TimelineLayout.TouchState.CONFIRMED || timelineLayout.getTouchState() == TimelineLayout.TouchState.NONE)) {
                stopPlayer();
                return;

            } else {
                return;
            }
        }

        if (isIgnoringScroll()) {
            return;
        }

        TimelineScrollView timelineScrollView = mTimelineLayout.getScrollView();
        if (timelineScrollView != null) {
            // The reported delta is replaced by the scroll view's absolute offset, so the ratio is
            // offset divided by content width.
            deltaX = timelineScrollView.getScrollX();
            if (deltaX >= 0) {
                double percent = deltaX / (timelineLayout.getContentWidth());
                if (mPlayer != null) {
                    double offset = Math.abs(percent - mPlayerBeforePercent);
                    // Seeks only when the offset moved by at least one pixel since the last seek,
                    // or when the scroll has ended, so playback is not flooded with repeated
                    // seeks.
                    if (Math.abs(mPlayerBeforeScrollX - deltaX) >= 1 || state.isEnded()) {
                        mPlayerBeforeScrollX = deltaX;
                        mPlayerBeforePercent = percent;
                        mPlayer.seekTo(percent);
                    }
                }

                if (mFullScreenLayout != null) {
                    mFullScreenLayout.setPlaySeekBarValue((float) percent);
                }

                if (mPlayLayout != null) {
                    refreshTimeText();
                }
            }
        }

        // At the end of a scroll, the ratio seek is finished and then confirmed at the timeline's
        // own time, so the player lands exactly where the timeline shows.
        if (state.isEnded()) {
            double percent = deltaX / (timelineLayout.getContentWidth());
            if (mPlayer != null) {
                mPlayer.seekEnd(percent);

                Time timePosition = timelineLayout.getTime();
                mPlayer.seekConfirm(timePosition);
            }
        }
    }

    @Override
    public void onTimelineClipLayoutSelected(TimelineLayout timelineLayout, ClipLayout clipLayout, Clip clip) {

    }

    @Override
    public void onTimelineClipLayoutUnselected(TimelineLayout timelineLayout, ClipLayout clipLayout, Clip clip) {

    }



    /* Event - TitleLayout.OnEventListener */
    @Override
    public void onTitleLayout(TitleLayout titleLayout, View v) {

        // Title buttons are ignored entirely when there is no listener to receive the back or
        // apply result.
        if (mListener != null) {

            if (v.getId() == R.id.av_back_button) {
                Log.logInfo("performBack");
                performBack();

            } else if (v.getId() == R.id.av_apply_button) {
                Log.logInfo("performApply");
                performApply();

            } else if (v.getId() == R.id.av_undo_button) {
                performUndo();

            } else if (v.getId() == R.id.av_redo_button) {
                performRedo();

            }
        }
    }



    /**
     * A non-null name here or from getSubscriptionApplyName makes isUseSubscription true.
     */
    public String getSubscriptionBannerName() {
        return null;
    }

    public Size getSubscriptionBannerLayoutSize() {
        return null;
    }

    public int defaultFakeBlurResourceId() {
        return R.drawable.av_fake_blur;
    }

    /**
     * Layout inflated by initBaseLayout. A replacement must hold the view types initChildView
     * looks for, a PlayLayout at least.
     */
    public Integer defaultLayoutId() {
        return R.layout.av_commander;
    }

    public String defaultTitle() {
        return "Commander";
    }

    /**
     * Also decides whether initChildBack sets the play layout's ratio and enables its time
     * display.
     */
    public boolean defaultUsePlayTimeLayout() {
        return false;
    }

    /**
     * Decides whether the play layout reports events here, shows its control bar, and triggers
     * initPlayerTime.
     */
    public boolean defaultUsePlaySeekBar() {
        return false;
    }

    /**
     * The overlays stay in the layout even when unused. They are only made invisible.
     */
    public boolean defaultUseOverlayTopLayout() {
        return false;
    }

    public boolean defaultUseOverlayBottomLayout() {
        return false;
    }

    public boolean defaultUseWatermark() {
        return false;
    }

    public String getSubscriptionApplyName() {
        return null;
    }

    /**
     * Read by getToastOffsetY to choose between the overlay spacing and the banner-only spacing.
     */
    public boolean getShownOverlayBottomLayout() {
        return false;
    }
}
