/*
 * Runs the main video-editing screen: it finds its child views, routes play, pause and seek
 * between the timeline and the player service, opens a commander for each menu tool, and saves the
 * project. After inflation, initBaseLayout creates the CommandTask, then calls initChildFront,
 * initChildView for every child and initChildBack, so mTask exists before refreshUndoRedo reads
 * it. While a commander is open, the live timeline is moved into mEditingTimelineLayout and its
 * listener is detached; onCommandPerform puts both back once the commander's fragment is popped.
 * Scroll and touch input are blocked around these changes by mIgnoringScroll, the transition
 * listener and delayed releases. Each applied edit or undo/redo refreshes the track, updates the
 * undo/redo buttons and saves the project and its cover image.
 */
package com.privodex.av.edit;

import android.graphics.Bitmap;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppActivityLayout;
import com.privodex.app.AppThread;
import com.privodex.av.AVUtil;
import com.privodex.av.edit.commander.ClipCommander;
import com.privodex.av.edit.service.FragmentService;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.edit.ui.ControlLayout;
import com.privodex.av.edit.ui.FullScreenLayout;
import com.privodex.av.edit.ui.PlayLayout;
import com.privodex.av.edit.ui.RootLayout;
import com.privodex.av.edit.ui.editor.ContentLayout;
import com.privodex.av.edit.ui.editor.MenuLayout;
import com.privodex.av.edit.ui.editor.TitleLayout;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.studio.StudioManager;
import com.privodex.gl.EGLSurfaceWindow;
import com.privodex.gl.GLContext;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.ui.CoverImageLayout;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.Notice;
import com.privodex.ui.SeekBar;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuidePinchZoomTutorialLayout;
import com.privodex.ui.guide.GuideTutorialLayout;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.relay.RelayHorizontalScrollView;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.ui.timeline.TimelineScrollView;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.ui.timeline.layout.MainLayout;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.ui.timeline.model.ThumbnailLoader;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.util.UIUtil;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * Registers itself as the listener on each child layout, the command task and the tutorial
 * overlay, so each interface below has one handler here. The fields it uses without declaring
 * them, such as mPlayerService, mEditingTrack, mTrack, mEditingCommander, mBaseLayout and
 * mEnterType, come from EditorBase.
 */
public class Editor extends EditorBase implements MenuLayout.OnEventListener,
        TitleLayout.OnEventListener,
        ControlLayout.OnEventListener,
        TimelineLayout.OnEventListener,
        TimelineLayout.OnTimelineTrimmerEventListener,
        CommanderBase.OnCommandListener,
        PlayLayout.OnWatermarkEventListener,
        FullScreenLayout.OnEventListener,
        CommandTask.OnChangeTaskListener,
        GuidePinchZoomTutorialLayout.OnEventListener {

    private static final String TAG = "Editor";

    /**
     * Largest allowed gap between the timeline scroll ratio and the player's time ratio before a
     * scroll forces a seek. With a 60 s track this is 0.3 s: a scroll ratio of 0.500 against a
     * player ratio of 0.503 differs by 0.003 and does not seek, while 0.510 differs by 0.010 and
     * does.
     */
    private static final double LIMIT_SEEK_TIME_RATIO = 0.005;

    protected TitleLayout mTitleLayout;

    protected ControlLayout mControlLayout;
    protected RootLayout mRootLayout;
    protected PlayLayout mPlayLayout;
    protected ContentLayout mContentLayout;
    protected MenuLayout mMenuLayout;
    protected RefConstraintLayout mMenuScrollLayout;
    protected HorizontalScrollView mMenuScrollView;
    protected CommandTask mTask;
    protected FullScreenLayout mFullScreenLayout;
    protected TimelineLayout mTimelineLayout;
    /**
     * Holds the live timeline while a commander is open; createCommander fills it, and
     * onCommandPerform moves it back into mTimelineLayout and clears it.
     */
    protected TimelineLayout mEditingTimelineLayout;
    /**
     * The timeline's own event listener, taken off while a commander runs and set back on the
     * timeline in onCommandPerform.
     */
    protected TimelineLayout.OnEventListener mEditingTimelineEventListener;
    protected GuidePinchZoomTutorialLayout mGuidePinchZoomTutorialLayout;

    protected Guideline mControlGuideline;
    protected Guideline mContentGuideline;

    /**
     * Goes up by one in each onCommandApply and onCommandBack call.
     */
    protected int mCommandEventCount;
    protected String mProjectId = null;

    /**
     * Counts surface updates only while mUpdateCover is true. onRenderSurfaceUpdated uses it to
     * skip the very first frame before it saves a cover image.
     */
    protected int mSurfaceUpdateCount = 0;
    /**
     * Asks for a cover image from the next rendered frame; set by initOption and by every applied
     * command, and cleared once a save has been scheduled.
     */
    protected boolean mUpdateCover;

    /**
     * True until the first cover save is scheduled; its value at that moment becomes the overwrite
     * flag of that save.
     */
    protected boolean mFirstEnter = true;
    /**
     * While true, onTimelineScrollEvent drops every scroll event, so timeline movement cannot seek
     * the player.
     */
    protected boolean mIgnoringScroll = false;
    protected boolean mCheckClipStatus;

    protected boolean mFirstCreatedMainTimeTutorial = false;

    /**
     * When set, onDestroy does not save a project that still has clips.
     */
    protected boolean mLoadingCanceled = false;

    private CoverImageLayout mCoverImageLayout;

    // 커맨더 전환 중 터치/스크롤 무시
    protected Transition.TransitionListener mTransitionListener = new Transition.TransitionListener() {
        // Both cancel and end release the global touch block through onTransitionFinalize, so an
        // interrupted transition does not leave the screen unresponsive. Only a normal end also
        // lets the commander accept scrolls again.
        @Override
        public void onTransitionCancel(Transition transition) {
            onTransitionFinalize();
        }

        @Override
        public void onTransitionEnd(Transition transition) {
            onTransitionFinalize();

            if (mEditingCommander != null) {
                mEditingCommander.endIgnoringScroll();
            }
        }

        public void onTransitionFinalize() {
            AppActivityLayout.endIgnoringTouch();
        }

        @Override
        public void onTransitionPause(Transition transition) {}

        @Override
        public void onTransitionResume(Transition transition) {}

        // Blocks touches app-wide, halts any timeline fling so it cannot keep seeking under the
        // animation, and makes the commander ignore scrolls until the transition ends.
        @Override
        public void onTransitionStart(Transition transition) {
            AppActivityLayout.beginIgnoringTouch();

            if (mTimelineLayout != null) {
                mTimelineLayout.getScrollView().stopFling();
            }

            if (mEditingCommander != null) {
                mEditingCommander.beginIgnoringScroll();
            }
        }
    };

    /**
     * Reads the flag that keeps a second commander from being built while one is still being set
     * up.
     */
    private boolean isCreatingCommand() {
        return mCreatingCommand;
    }

    private void setCreatingCommand(boolean creatingCommand) {
        mCreatingCommand = creatingCommand;
    }

    /**
     * Set just before createCommander runs and cleared in its completion. If two menu taps queue
     * two creations, the second one finds true and does nothing.
     */
    private boolean mCreatingCommand = false;

    /**
     * Layout resource inflated by initBaseLayout; a subclass can override it to supply a different
     * screen.
     */
    public Integer defaultLayoutId() {
        return R.layout.av_editor;
    }

    public TimelineLayout getTimelineLayout() {
        return mTimelineLayout;
    }

    /**
     * Clears the clip-status check and requests a cover image, so the first useful rendered frame
     * is saved as the project cover.
     */
    @Override
    protected void initOption(InitialOption option) {
        super.initOption(option);

        mCheckClipStatus = false;
        mUpdateCover = true;
    }

    /**
     * The order matters: the task is created before the child walk because initChildBack ends with
     * refreshUndoRedo, which reads mTask and mTitleLayout.
     */
    @Override
    public void initBaseLayout(LayoutInflater inflater, FrameLayout baseLayout) {
        // With a non-null root, LayoutInflater attaches the inflated views to mBaseLayout and
        // returns that root, so the walk below covers the whole base layout.
        View view = inflater.inflate(defaultLayoutId(), mBaseLayout);

        // create command task
        mTask = new CommandTask(mEditingTrack);
        // Changes made by this task are reported back through onChangeTask on this editor.
        mTask.setOnChangeTaskListener(this);

        // add front child
        initChildFront();

        // add child
        UIUtil.enumerateChild(view, (child, depth) -> {
            // Called once for each view in the inflated tree; the depth argument is not used.
            initChildView(child);
        });

        // add back child
        initChildBack();
    }

    public void initChildFront() {}

    /**
     * Each null guard keeps the first matching view met during the walk, and later views of the
     * same type are ignored. The CoverImageLayout branch has no such guard, so the last cover view
     * found is the one kept.
     */
    public void initChildView(View child) {
        if (mRootLayout == null && child instanceof RootLayout) {
            mRootLayout = (RootLayout) child;
        }

        if (mTitleLayout == null && child instanceof TitleLayout) {
            mTitleLayout = (TitleLayout) child;
            mTitleLayout.setOnEventListener(this);
        }
        if (mPlayLayout == null && child instanceof PlayLayout) {
            mPlayLayout = (PlayLayout) child;
            mPlayLayout.setOnWatermarkListener(this);
            mPlayLayout.setIsEditor(true);

            // Connects the player's rendering view as soon as the play layout is found, before the
            // rest of the tree has been walked.
            refreshPlayLayout();
        }
        if (mMenuScrollView == null && child instanceof HorizontalScrollView) {
            // Only the horizontal scroll view with the menu scroll id is taken. With child
            // clipping off, menu items may draw past the scroll view's bounds.
            if (child.getId() == R.id.av_menu_scroll_view) {
                mMenuScrollView = (HorizontalScrollView) child;
                mMenuScrollView.setClipChildren(false);
            }
        }
        if (mControlLayout == null && child instanceof ControlLayout) {
            mControlLayout = (ControlLayout) child;
            mControlLayout.setOnEventListener(this);
        }
        if (mContentLayout == null && child instanceof ContentLayout) {
            mContentLayout = (ContentLayout) child;

            // The menu layout is not matched by type during the walk; it is taken from the content
            // layout, and its inner scroll layout is looked up by id.
            if (mMenuLayout == null && mContentLayout.getMenuLayout() != null) {
                mMenuLayout = mContentLayout.getMenuLayout();
                mMenuLayout.setOnEventListener(this);
                mMenuScrollLayout = (RefConstraintLayout) mMenuLayout.findViewById(R.id.av_menu_scroll_layout);
            }
        }
        if (child instanceof Guideline) {
            // A Guideline is kept only when its id matches; other guidelines in the tree are
            // passed over.
            if (mControlGuideline == null && child.getId() == R.id.av_control_guideline) {
                mControlGuideline = (Guideline) child;
            }

            if (mContentGuideline == null && child.getId() == R.id.av_content_guideline) {
                mContentGuideline = (Guideline) child;
            }
        }
        if (mFullScreenLayout == null && child instanceof FullScreenLayout) {
            mFullScreenLayout = (FullScreenLayout) child;
            mFullScreenLayout.setOnEventListener(this);
            // Touches on the full-screen layout go to mWatermarkTouchListener, which hands them to
            // the play layout and always consumes them.
            mFullScreenLayout.setOnTouchListener(mWatermarkTouchListener);
        }

        if (child instanceof CoverImageLayout) {
            mCoverImageLayout = (CoverImageLayout) child;
            // Stays hidden until undoRedoAnimation shows a snapshot on it.
            mCoverImageLayout.setBackgroundResource(R.color.av_editor_background);
            mCoverImageLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Runs after every child is known. The timeline comes from the control layout when its
     * timeline wrapper is enabled, and otherwise from the content layout; when neither is enabled,
     * mTimelineLayout stays null.
     */
    public void initChildBack() {
        if (mTimelineLayout == null && mControlLayout != null && mControlLayout.isTimelineWrapLayoutEnabled()) {
            mTimelineLayout = mControlLayout.getTimelineLayout();
        } else if (mTimelineLayout == null && mContentLayout != null && mContentLayout.isTimelineWrapLayoutEnabled()) {
            mTimelineLayout = mContentLayout.getTimelineLayout();
        }

        if (mTimelineLayout != null) {
            mTimelineLayout.getTimelineMainLayout()
                    .setOnChangeTrackEventListener(new ThumbnailLoader.OnChangeTrackEventListener() {
                        @Override
                        public void onLoaded(int maxTrackCount, int trackIndex) {
                            if (mInitialOption != null && mInitialOption.loadCallback != null) {
                                // Progress is the share of tracks loaded so far, using float
                                // division: with 4 tracks, index 1 reports (1 + 1) / 4 = 0.5, and
                                // index 3 reports 1.0.
                                mInitialOption.loadCallback.onLoadProgress((trackIndex + 1.0f) / (maxTrackCount));

                                if (trackIndex == maxTrackCount - 1) {
                                    // On the last track the listener is removed, so later track
                                    // loads no longer report progress.
                                    mTimelineLayout.getTimelineMainLayout().setOnChangeTrackEventListener(null);
                                }
                            }
                        }
                    });

            // 타임라인에 현재 tool 트랙 전달
            if (mEditingTrack != null) {
                // Posting runs changeTrack in a later message on the view's queue, after the
                // current layout work finishes.
                mTimelineLayout.post(() -> {
                    // 트랙 업데이트
                    mTimelineLayout.changeTrack(mEditingTrack);
                });
            }

            // This editor gets both the general timeline events and the trimmer edge events.
            mTimelineLayout.setOnEventListener(this);

            mTimelineLayout.setOnTimelineEventListener(this);
        }

        // 언두 레도 갱신
        refreshUndoRedo();
    }

    @Override
    protected void initFinalizeBack() {
        // Saves without a cover image and without updating the modified date, then refreshes the
        // draft notification.
        super.initFinalizeBack();

        // 프로젝트 저장
        saveProject(false, false);

        // 드래프트 노티 확인
        refreshDraftNotification();

        // The cover image view takes the rendering view's layout params, so a snapshot shown
        // during undo/redo sits exactly over the rendered frame.
        if (mPlayLayout.getRenderingLayout() != null && mPlayLayout.getRenderingLayout().getLayoutParams() != null) {
            mCoverImageLayout.setImageViewLayoutParams(mPlayLayout.getRenderingLayout().getLayoutParams());
        }
    }

    // ---------------------------------------------------------------- //
    // MARK: - Base Actions
    // ---------------------------------------------------------------- //

    @Override
    public boolean dispatchBackPressed() {

        // Full screen is handled first. A commander that does not handle back itself is closed
        // through performCommandBack. True means the press was consumed; false leaves it to the
        // caller.
        if (mPlayLayout != null && mPlayLayout.isFullScreen()) {

            dismissFullScreen();

            return true;

        } else if (mEditingCommander != null) {

            if (!mEditingCommander.dispatchBackPressed()) {
                mEditingCommander.performCommandBack(false, null);
            }

            return true;
        }

        return false;
    }

    // ---------------------------------------------------------------- //
    // MARK: - Control Layout Event Listener
    // ---------------------------------------------------------------- //

    @Override
    public void onTitleLayout(TitleLayout titleLayout, View titleButton) {
    }

    /**
     * Only acts when the control layout allows play and a button was passed. The "play" button
     * toggles playback, and the full-screen button id opens full screen.
     */
    @Override
    public void onControlLayout(ControlLayout controlLayout, View controlButton) {
        // PLAY
        if (controlLayout.getPlayEnabled() && controlButton != null) {

            // Every button that reaches here must carry a tag, since getTag() is dereferenced
            // without a null check.
            if (controlButton.getTag().equals("play")) {
                if (!mPlayerService.stateIsPlaying()) {
                    if (mTimelineLayout != null) {

                        // An idle timeline starts playback straight from its current time; the
                        // completion releases the touch and scroll blocks.
                        if (!mTimelineLayout.isScrolling()) {

                            mPlayerService.commandPlay(mTimelineLayout.getTime(), new Runnable() {
                                @Override
                                public void run() {
                                    AppActivityLayout.endIgnoringTouch();
                                    endIgnoringScroll();
                                }
                            });
                        } else {

                            // While the timeline is still moving, scroll and touch are blocked and
                            // the fling is stopped first, so playback starts from a settled time;
                            // the play completion removes both blocks.
                            beginIgnoringScroll();
                            AppActivityLayout.beginIgnoringTouch();

                            mTimelineLayout.getScrollView().stopFling();

                            if (mPlayerService != null) {
                                mPlayerService.commandPlay(mTimelineLayout.getTime(), new Runnable() {
                                    @Override
                                    public void run() {
                                        AppActivityLayout.endIgnoringTouch();
                                        endIgnoringScroll();
                                    }
                                });
                            }
                        }
                    }

                } else {
                    if (mPlayerService != null) {
                        // Touch stays blocked until the pause completes, so a second tap cannot
                        // arrive while the player is changing state.
                        AppActivityLayout.beginIgnoringTouch();
                        mPlayerService.commandPause(new Runnable() {
                            @Override
                            public void run() {
                                AppActivityLayout.endIgnoringTouch();
                            }
                        });
                    }
                }

            } else {
                // Any other button is matched by id; only the full-screen button does something
                // here.
                if (controlButton.getId() == R.id.av_full_screen_button) {
                    this.presentFullScreen();
                }
            }
        }
    }

    /**
     * No-op hook; the editor itself adds no clips.
     */
    @Override
    public void onAddClipButtonClicked(TimelineLayout timelineLayout) {
    }

    @Override
    public void onTransitionButtonClicked(TimelineLayout timelineLayout, Clip clip, int clipIndex, SelectedImageView selectedImageView) {}

    // ---------------------------------------------------------------- //
    // MARK: - Timeline Event Listener
    // ---------------------------------------------------------------- //

    @Override
    public void onTimelineScrollEvent(TimelineLayout timelineLayout, int scrollX, int scrollY,
                                      int dx, int dy, RelayHorizontalScrollView.EventState state) {

        // 타임라인 줌/언줌 간에 플레이어 seek 하지 않도록
        if (mPlayerService != null && !mPlayerService.statePlayerIsNotNull() ||
                mEditingCommander != null ||
                isIgnoringScroll() ||
                timelineLayout.getTouchDirection().isScale() ||
                !timelineLayout.getTouchState().isConfirmed() && !timelineLayout.getTouchState().isFinalized()) {

            // Exits when a service exists with no player, when a commander is open, when scroll is
            // being ignored, when the gesture is a pinch, or when touch is neither confirmed nor
            // finalized. Because && binds tighter than ||, the first test means the service is
            // present and its player is null.
            return;
        }

        TimelineScrollView scrollView = timelineLayout.getScrollView();
        if (mPlayerService != null && scrollView != null) {

            double contentOffsetX = scrollView.getScrollX();
            // The scroll position as a share of the timeline's width: scrolling 300 px on a 1200
            // px wide timeline gives 0.25.
            double timelineContentOffsetRatio = contentOffsetX / timelineLayout.getContentWidth();
            double playerSeekRatio = mPlayerService.getTimeRatio();

            // When the scroll ends, the player is sent to the timeline's exact time, unless it is
            // playing.
            if (state.isEnded()) {
                Time seekTime = timelineLayout.getTime();

                if (mPlayerService != null && !mPlayerService.stateIsPlaying()) {
                    mPlayerService.commandSeekEnd(seekTime);
                }
            }
            // 0초보다 크면 seek
            else if (contentOffsetX >= 0.0) {

                // 현재 플레이어 seek time ratio 와의 차이가 기준보다 큰 경우에 seek 변경
                if (Math.abs(timelineContentOffsetRatio - playerSeekRatio) > LIMIT_SEEK_TIME_RATIO) {

                    // 플레이어 정지
                    if (mPlayerService != null) {
                        // A playing player is paused first, and the seek runs only in the pause's
                        // completion.
                        if (mPlayerService.stateIsPlaying()) {
                            mPlayerService.commandPause(new Runnable() {
                                @Override
                                public void run() {
                                    // seek time ratio 변화
                                    mPlayerService.commandSeekTo(timelineContentOffsetRatio);
                                }
                            });

                        } else {

                            // seek time ratio 변화
                            mPlayerService.commandSeekTo(timelineContentOffsetRatio);
                        }
                    }

                } else {
                    // A gap within LIMIT_SEEK_TIME_RATIO issues no seek and skips the full-screen
                    // refresh below.
                    return;
                }
            } else {
                // A negative offset, from overscroll past the start, is ignored.
                return;
            }

            // full screen layout 텍스트 업데이트
            if (mFullScreenLayout != null) {
                // Only reached after a seek was sent, so the full-screen time text and seek bar
                // follow the new position.
                mFullScreenLayout.refreshTimeText();
                mFullScreenLayout.setPlaySeekBarValue((float) PlayerService.service().getTimeRatio());
            }
        }
    }

    @Override
    public void onTimelineTouchEvent(TimelineLayout timelineLayout,
                                     TimelineLayout.TouchDirection direction,
                                     TimelineLayout.TouchState state) {}

    @Override
    public void onTimelineEdgeBegin(TimelineLayout timelineLayout,
                                    ClipLayout clipLayout, TrimmerEdgeView.Position position) {}

    @Override
    public void onTimelineEdgeMoved(TimelineLayout timelineLayout,
                                    ClipLayout clipLayout, TrimmerEdgeView.Position position, Time time) {}

    @Override
    public void onTimelineEdgeEnded(TimelineLayout timelineLayout,
                                    ClipLayout clipLayout, TrimmerEdgeView.Position position) {}

    @Override
    public void onTimelineClipLayoutSelected(TimelineLayout timelineLayout,
                                             ClipLayout clipLayout,
                                             Clip clip) {

        // Selection is applied through mTimelineLayout, not the timelineLayout passed in; the
        // unselect handler does the same with null.
        if (mTimelineLayout != null) {
            mTimelineLayout.performSelectClipLayout(clipLayout);
        }
    }

    @Override
    public void onTimelineClipLayoutUnselected(TimelineLayout timelineLayout,
                                               ClipLayout clipLayout,
                                               Clip clip) {

        if (mTimelineLayout != null) {
            mTimelineLayout.performSelectClipLayout(null);
        }
    }

    @Override
    public void onChangingHeight(AppActivityLayout layout, int oldHeight, boolean isEnd) {
        if (mPlayerService != null) {
            // Redraws the current frame while the layout height changes, so the preview follows
            // the resize.
            mPlayerService.commandRefreshFrame();
        }
    }

    // ---------------------------------------------------------------- //
    // MARK: - Menu Layout Event Listener
    // ---------------------------------------------------------------- //

    @Override
    public void onMenuLayoutCommandClassItemClicked(MenuLayout menuLayout, MenuItem item) {
        // A tool chosen from the menu opens its commander with no extra options.
        performCommander(menuLayout, item, null);
    }

    @Override
    public void onMenuLayoutCommandItemClicked(MenuLayout menuLayout, MenuItem item) {}

    public void onMenuLayoutCancelClick(MenuLayout menuLayout) {}

    // ---------------------------------------------------------------- //
    // MARK: - Subscription Listener
    // ---------------------------------------------------------------- //

    @Override
    public void onWatermarkClicked(boolean isWatermark) {
    }

    // ---------------------------------------------------------------- //
    // MARK: - Command Task Event Listener
    // ---------------------------------------------------------------- //

    @Override
    public void onChangeTask(CommandTask task,
                             int changeType, Command command,
                             MultiTrack track, OptionMap optionMap) {

        // Runs when the CommandTask reports a change. The given track becomes both the saved track
        // and the editing track, and the timeline is rebuilt from it on a later message.
        mTrack = track;

        mTrack.refresh();

        mTrack.refreshAddonTrackGroup();

        changeEditingTrack(track, true, false);

        if (mTimelineLayout != null) {
            mTimelineLayout.post(new Runnable() {
                @Override
                public void run() {
                    mTimelineLayout.changeTrack(track);
                }
            });
        }

        // The seek uses the timeline's time before the posted changeTrack has run. mTimelineLayout
        // is dereferenced here without a null check.
        mPlayerService.commandSeekConfirm(mTimelineLayout.getTime());

        // Saves without a cover and without a new modified date, then updates the undo and redo
        // buttons for the new task state.
        saveProject(false, false);

        refreshUndoRedo();
    }

    // ---------------------------------------------------------------- //
    // MARK: - Commander Event Listener
    // ---------------------------------------------------------------- //

    public boolean isClipCommander(Class cls) {
        // True for ClipCommander and any subclass of it; null gives false.
        return cls != null && ClipCommander.class.isAssignableFrom(cls);
    }

    /**
     * 메뉴 아이템의 커맨더를 등장시키는 매소드
     */
    public void performCommander(MenuLayout menuLayout, MenuItem menuItem, OptionMap additionalOption) {

        // 커맨드 시작 시점부터 항상 player는 stop
        if (mPlayerService.stateIsPlaying()) {
            // Playback is stopped whenever a commander is about to open.
            stopPlayer();
        }

        // 스크롤 이동 정지
        boolean flingStopped = false;
        if (mTimelineLayout != null) {

            mTimelineLayout.getScrollView().stopFling();

            // Set whenever a timeline exists, whether or not a fling was actually running; it only
            // picks the delayed path further down.
            flingStopped = true;
        }

        // 스크롤 오작동 방지 (커맨드 이동 완료 시까지)
        beginIgnoringScroll();

        // get track
        MultiTrack track = mEditingTrack.clone();

        // member variables copies
        View copiedMenuTimelineLayout = mTimelineLayout;

        // The default options come from getOptionMap, and any extra options are merged on top with
        // putAll.
        OptionMap commanderOptionMap = getOptionMap(menuLayout, menuItem);
        if (additionalOption != null) {
            commanderOptionMap.putAll(additionalOption);
        }

        // The selected clip index is read now, so a later change of selection does not move the
        // commander to another clip.
        int copiedClipIndex = mTimelineLayout.getTimelineMainLayout().getSelectedClipIndex();

        // Holds the actual creation so it can run either at once or after a seek. The same cloned
        // track is passed as both the total track and the editing track; the completion restores
        // the add-clip view, re-enables scrolling and clears the creating flag.
        Runnable createCommanderCompletion = () -> {
            if (!isCreatingCommand()) {
                setCreatingCommand(true);
                createCommander(menuItem, track,
                        track, copiedClipIndex,
                        commanderOptionMap, () -> {
                            // 시작 완료 후 타임라인 layout 변경
                            ((TimelineLayout) copiedMenuTimelineLayout).showHideAddClipView(false);

                            // scroll 활성화
                            endIgnoringScroll();

                            setCreatingCommand(false);
                        });
            }
        };

        // . trim cut 커맨더 실행을 위해, cursor 위치로 이동
        if (isClipCommander(menuItem.getCommanderClass())) {

            if (mTimelineLayout != null) {

                // The seek lands just inside the selected clip: a clip starting at 5.000 s gives
                // 5.001 s, while a clip at zero stays at zero.
                Time seekTime = track.getClip(copiedClipIndex).getLeadingStart();
                if (!seekTime.isZero()) {
                    seekTime = seekTime.add(new Time(0.001));
                }

                final Time finalSeekTime = seekTime;

                TimelineLayout finalTimelineLayout = mTimelineLayout;

                boolean needToSmoothScroll = finalTimelineLayout.needToSmoothScroll(finalSeekTime);

                Runnable timeCeilCompletion = () -> finalTimelineLayout.setTimeCeil(finalSeekTime, needToSmoothScroll);

                // After a fling was stopped and no smooth scroll is needed, the timeline time is
                // set 40 ms later; otherwise it is set at once.
                if (flingStopped && !needToSmoothScroll) {

                    finalTimelineLayout.postDelayed(() -> timeCeilCompletion.run(), 40L);

                } else {

                    timeCeilCompletion.run();
                }

                // seek (move) to trim-in location
                mPlayerService.commandSeekEnd(seekTime, createCommanderCompletion);

                // For clip commanders, creation happens in the seek completion, so the commander
                // opens at the seek position; the direct call below runs only for other tools.
                return;
            }
        }

        // 커맨더 시작
        createCommanderCompletion.run();
    }

    // creating a new commander
    public void createCommander(final MenuItem item,
                                final MultiTrack totalTrack,
                                final MultiTrack track, final int targetIndex,
                                final OptionMap additionalOption,
                                final Runnable completion) {

        // Only CLASS_NAME menu items create a commander, and for any other type neither the
        // commander nor the completion runs.
        if (item.getType() == MenuItem.Type.CLASS_NAME) {
            final String commandName = item.getTagName();

            // A case-insensitive "crop" tag selects the crop-style transition and the
            // reconstructed clip image as the target bitmap.
            boolean performCropEditor = commandName.equalsIgnoreCase("crop");

            // Everything else happens in the callback that delivers the player's cached source
            // bitmap, which becomes the commander's bitmap option.
            mPlayerService.commandGetCacheSourceBitmap((bitmap) -> {
                // 기존 타임라인 레이아웃 이벤트 리스너 해제 및 백업
                mEditingTimelineLayout = mTimelineLayout;
                // The live timeline and its listener are saved, and the listener is removed, so
                // the editor gets no timeline events while the commander uses the timeline.
                mEditingTimelineEventListener = mEditingTimelineLayout.getOnEventListener();

                mEditingTimelineLayout.setOnEventListener(null);

                // create commander
                CommanderBase.InitialOption commanderOption = new CommanderBase.InitialOption();
                commanderOption.track = track;
                commanderOption.editingTrack = track;
                commanderOption.editingMode = item.getCommandMode();
                commanderOption.totalTrack = totalTrack;
                commanderOption.index = targetIndex;
                commanderOption.bitmap = bitmap;
                commanderOption.additionalOption = additionalOption;
                commanderOption.timelineLayout = mTimelineLayout;

                Commander commander = null;

                try {

                    // Reflection needs a no-argument constructor on the commander class; any
                    // failure is only printed, leaving commander null.
                    commander = (Commander) item.getCommanderClass()
                            .getDeclaredConstructor().newInstance();
                    commander.registerOption(commanderOption);

                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

                mEditingCommander = commander;
                mEditingCommander.setOnCommandListener(this);

                // get fragment bitmap
                Bitmap fromBitmap = FragmentService.service().getFragmentBitmap();
                Bitmap toBitmap = null;
                if (performCropEditor
                        && track != null) {

                    // For crop, the target image is rebuilt from the clip in three steps: resize
                    // the original, cut the leading rect out of the natural size at the clip size,
                    // then apply the clip's transform.
                    Clip clip = track.getClip(targetIndex);

                    // 크롭 및 트랜스폼 적용
                    toBitmap = AVUtil.getOriginalResizedBitmap(clip);
                    toBitmap = AVUtil.getCropBitmap(toBitmap,
                            clip.getLeadingRect(), clip.getNaturalSize(), clip.getSize());
                    toBitmap = AVUtil.getTransformWithImage(toBitmap, clip);

                } else {

                    // For other tools, the target image is the frame currently shown in the
                    // rendering view.
                    toBitmap = mPlayLayout.getRenderingLayout().getTextureBitmap();
                }

                // 타임라인 레이아웃 변경
                resetTimelineLayout();

                // transition
                if (mEditingCommander != null) {
                    // The crop flag is passed twice. mTransitionListener blocks touch and scroll
                    // for the length of the animation.
                    Transition transition = new EditorCrossTransition(
                            FragmentService.service().getFragmentLayout(),
                            fromBitmap,
                            mPlayLayout,
                            toBitmap, performCropEditor,
                            performCropEditor, null);
                    transition.addListener(mTransitionListener);

                    // Adds the commander as a container with this transition, using the root
                    // layout's default transition name.
                    FragmentService.service().addContainer(mEditingCommander,
                            transition, mRootLayout, RootLayout.defaultTransitionName());
                }

                // Runs after the commander has been added, which is when performCommander shows
                // the add-clip view again and re-enables scrolling.
                if (completion != null) {
                    completion.run();
                }
            });
        }
    }

    // . performing commanding without animation
    public void onCommandBegin() {

        // . stop player
        if (mPlayerService.stateIsPlaying()) {
            // Pauses a playing player and sets the play button to its paused look, ready for a
            // commander's result.
            mPlayerService.commandPause();
        }

        // 플레이 이미지 토글
        mControlLayout.setPlayPause(false);
    }

    /**
     * Applies the commander's result, pops the commander with a reverse transition, loads the new
     * track, records it in the undo task and saves. The menu scroll position is kept unless the
     * result asks for a reset, which scrolls back to 0.
     */
    @Override
    public void onCommandApply(CommanderBase commander, CommanderBase.ApplyResult result) {

        // preserve scroll
        final int scrollX = (result.reset ? 0 : mMenuScrollView.getScrollX());

        final Commander baseCommander = (Commander) commander;

        // . perform command ready
        onCommandBegin();

        // . 커맨드 이벤트 카운팅
        ++mCommandEventCount;

        // . cover image refresh
        mUpdateCover = true;

        // . check command (apply statement)
        if (result.command != null) {

            // The command is applied to the result clip when there is one, and otherwise to the
            // whole result track.
            if (result.clip != null) {
                result.command.commandTo(result.clip);
            } else {
                result.command.commandTo(result.track);
            }
        }

        // . immediate refresh for track
        mTrack = result.track;
        // The result track becomes the saved track right away; the editing track follows through
        // changeEditingTrack below.
        mTrack.refresh();
        mTrack.logTimeRanges();

        // . 스크롤 오작동 방지 (커맨드 이동 완료 시까지)
        beginIgnoringScroll();

        // . bitmap
        Bitmap toBitmap;
        AGRect subValues = null;

        // A crop result needs both command and clip. Its optional "sub_values" rect goes to the
        // transition, and the target image is rebuilt from the clip as in createCommander.
        if (result.crop) {
            OptionMap optionMap = result.command.getOption();
            if (optionMap.get("sub_values") != null) {
                subValues = (AGRect) optionMap.get("sub_values");
            }

            toBitmap = AVUtil.getOriginalResizedBitmap(result.clip);
            toBitmap = AVUtil.getCropBitmap(toBitmap,
                    result.clip.getLeadingRect(), result.clip.getNaturalSize(), result.clip.getSize());
            toBitmap = AVUtil.getTransformWithImage(toBitmap, result.clip);

        } else {
            // Without crop, the target image is the commander's rendered frame.
            toBitmap = baseCommander.getPlayLayout().getRenderingLayout().getTextureBitmap();
        }

        // Popping the back stack returns the fragment that was shown, and onCommandPerform
        // destroys it and restores the main timeline only when it is the open commander.
        onCommandPerform(FragmentService.service().popBackStack(new EditorCrossTransition(FragmentService.service().getFragmentLayout(), baseCommander.getPlayLayout(),
                toBitmap, result.crop, false, subValues)));

        // With a target time, the timeline is moved there without smooth scrolling and rebuilt at
        // that time on a later message.
        if (result.targetTime != null && mTimelineLayout != null) {
            mTimelineLayout.post(new Runnable() {
                @Override
                public void run() {
                    mTimelineLayout.setTimeCeil(result.targetTime, false);
                    mTimelineLayout.changeTrack(mEditingTrack, result.targetTime);
                }
            });
        }

        // . refresh time
        changeEditingTrack(mTrack, result.targetTime, true, result.reset, new Runnable() {
            @Override
            public void run() {
                // The rest runs after the editing track has changed, so the scroll, play layout
                // and task updates all see the new track.
                changeEditingTrackFromEvent("command-apply");

                // . 커맨드 선행됨에 따라 스크롤 조정, 뷰 갱신
                if (mBaseLayout != null) {
                    mBaseLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            mMenuScrollView.setScrollX(scrollX);
                        }
                    });
                }

                // . play layout refresh
                if (mPlayLayout != null) {
                    mPlayLayout.post(new Runnable() {
                        @Override
                        public void run() {

                            if (mPlayerService != null) {
                                mPlayerService.commandRefreshFrame();
                            }
                        }
                    });
                }

                refreshPlayLayout();

                // . update task track
                addTrackToTask(mEditingTrack);

                // . completion callback
                if (result.completion != null) {
                    result.completion.run();
                }

                // . performing commanding without animation
                onCommandFinalize();

                // . save project
                saveProject(false);
                // Saves without a cover image but with a new modified date, then refreshes the
                // draft notification.
                refreshDraftNotification();

                // delay 이후 스크롤 동작 재개
                if (mBaseLayout != null) {
                    // Scroll events stay ignored for 180 ms after the refresh, giving the timeline
                    // time to settle after the track change.
                    mBaseLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            endIgnoringScroll();
                        }
                    }, 180L);
                } else {
                    endIgnoringScroll();
                }
            }
        });
    }

    /**
     * Closes a commander without applying anything: mTrack is left alone, the editing track is
     * reloaded, and nothing goes to the undo task or is saved. Scroll is kept unless the result
     * asks for a reset.
     */
    @Override
    public void onCommandBack(CommanderBase commander, CommanderBase.BackResult result) {

        // preserve scroll
        final int scrollX = (result.reset ? 0 : mMenuScrollView.getScrollX());

        Commander baseCommander = (Commander) commander;

        // . perform command ready
        onCommandBegin();

        // . 커맨드 이벤트 카운팅
        ++mCommandEventCount;

        Bitmap toBitmap;

        // The crop image is rebuilt only when the result has a clip; otherwise the commander's
        // rendered frame is used.
        if (result.crop && result.clip != null) {

            Clip clip = result.clip;

            toBitmap = AVUtil.getOriginalResizedBitmap(clip);
            toBitmap = AVUtil.getCropBitmap(toBitmap,
                    clip.getLeadingRect(), clip.getNaturalSize(), clip.getSize());
            toBitmap = AVUtil.getTransformWithImage(toBitmap, clip);

        } else {
            toBitmap = baseCommander.getPlayLayout().getRenderingLayout().getTextureBitmap();
        }

        onCommandPerform(FragmentService.service().popBackStack(new EditorCrossTransition(FragmentService.service().getFragmentLayout(), baseCommander.getPlayLayout(),
                toBitmap, result.crop, false, null)));

        // . 스크롤 오작동 방지
        beginIgnoringScroll();
        // The timeline is rebuilt at once here, not on a later message as in onCommandApply.
        mTimelineLayout.changeTrack(mEditingTrack);

        // setup time
        final Time time = result.targetTime != null ? result.targetTime : mTimelineLayout.getTime();


        // . refresh time
        changeEditingTrack(mEditingTrack, time, true, result.reset, new Runnable() {
            @Override
            public void run() {

                // A reset result skips the confirming seek and keeps whatever position
                // changeEditingTrack set.
                if (time != null && !result.reset) {
                    mPlayerService.commandSeekConfirm(time);
                }

                changeEditingTrackFromEvent("command-apply");

                // . 커맨드 선행됨에 따라 스크롤 조정, 뷰 갱신
                if (mBaseLayout != null) {
                    mBaseLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            mMenuScrollView.setScrollX(scrollX);
                        }
                    });
                }

                // . play layout refresh
                if (mPlayLayout != null) {
                    mPlayLayout.post(new Runnable() {
                        @Override
                        public void run() {

                            if (mPlayerService != null) {
                                mPlayerService.commandRefreshFrame();
                            }
                        }
                    });
                }

                refreshPlayLayout();

                // . completion callback
                if (result.completion != null) {
                    result.completion.run();
                }

                // . performing commanding without animation
                onCommandFinalize();

                // . delay 이후 스크롤 동작 재개
                if (mBaseLayout != null) {
                    // Same 180 ms delay as in onCommandApply before scrolls are accepted again.
                    mBaseLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            endIgnoringScroll();
                        }
                    }, 180L);
                } else {
                    endIgnoringScroll();
                }
            }
        });
    }

    /**
     * Hook run at the end of apply and back; here it only logs.
     */
    public void onCommandFinalize() {

        Log.logInfo("ON COMMAND FINALIZE REFRESH FRAME");
    }

    public void onCommandPerform(Fragment fragment) {
        // Acts only when the popped fragment is the open commander; any other fragment leaves the
        // editor state alone.
        if (mEditingCommander == fragment) {

            mEditingCommander.destroy();
            mEditingCommander = null;

            if (mEditingTimelineLayout != null) {
                // Both wrappers drop their cached timeline before the saved one is put back into
                // whichever wrapper is enabled, control first, then content.
                mContentLayout.decacheTimelineLayout();
                mControlLayout.decacheTimelineLayout();

                if (mControlLayout != null && mControlLayout.isTimelineWrapLayoutEnabled()) {
                    mControlLayout.setTimelineLayout(mEditingTimelineLayout);
                } else if (mContentLayout != null && mContentLayout.isTimelineWrapLayoutEnabled()) {
                    mContentLayout.setTimelineLayout(mEditingTimelineLayout);
                }

                // From here on the restored timeline is the live one: set to the main ruler type,
                // selection cleared, listener and add-clip view restored, and the backups cleared.
                mTimelineLayout = mEditingTimelineLayout;

                // . close timeline
                mTimelineLayout.changeType(TimelineLayout.Type.MAIN_RULER);

                // . 선택 정보 초기화
                mTimelineLayout.getTimelineContent().getMainLayout().setSelectedType(MainLayout.SelectedType.DEFAULT);

                // . reset timeline event listener
                mTimelineLayout.setOnEventListener(mEditingTimelineEventListener);

                mTimelineLayout.showHideAddClipView(true);

                mEditingTimelineLayout = null;
                mEditingTimelineEventListener = null;
            }

            refreshPlayLayout();
        }
    }

    /**
     * Records the editing track in the undo task, and saves with cover and modified date only when
     * the track has at least one clip.
     */
    public void onQuickCommandFinalize() {
        addTrackToTask(mEditingTrack);

        if (mEditingTrack.getClips().size() > 0) {
            saveProject();
            refreshDraftNotification();
        }
    }

    // . timeline layout 변경시 반영
    public void resetTimelineLayout() {
        // Both wrappers cache their timeline and reset it. mTimelineLayout stays null until
        // onCommandPerform restores it, so every null check on it skips timeline work while a
        // commander is open.
        mContentLayout.cacheTimelineLayout();
        mControlLayout.cacheTimelineLayout();

        mContentLayout.resetTimelineLayout();
        mControlLayout.resetTimelineLayout();

        mTimelineLayout = null;
    }

    // ---------------------------------------------------------------- //
    // MARK: - Android Life Cycle
    // ---------------------------------------------------------------- //

    @Override
    public void onResume() {
        super.onResume();

        // Lets an open commander refresh its subscription countdown when the screen returns.
        if (mEditingCommander != null) {
            mEditingCommander.refreshSubscriptionCountDown();
        }

        if (mPlayerService != null) {
            mPlayerService.commandRefreshFrame();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // . 앱 백그라운드로 전환시 정지
        if (mPlayerService.stateIsPlaying()) {
            // Going to the background pauses playback and resets the play button.
            mPlayerService.commandPause();
            if (mControlLayout != null) {
                mControlLayout.setPlayPause(false);
            }
        }
    }

    @Override
    public void onDestroy() {

        // . 트랙에 클립이 없는 경우 빈 프로젝트 삭제
        if (mTrack != null && mTrack.getClips().size() == 0) {
            // A project with no clips is deleted both by identifier and by track object.
            StudioManager.deleteProject(mTrack.getIdentifier());
            StudioManager.deleteProject(mTrack);

        } else if (mEnterType != EnterType.GALLERY && !isLoadingCanceled()) {
            // . 갤러리 진입이 아니고 로딩이 취소되지 않은 경우 프로젝트 저장
            saveProject(false, false);
        }

        mProjectId = null;

        // The sub-track manager is torn down only after the parent class finishes its own destroy.
        super.onDestroy();

        // PROCESS 초기화
        SubTrackManager.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The timeline and the tutorial overlay are released with the view hierarchy.
        if (mTimelineLayout != null) {

            mTimelineLayout.destroy();
            mTimelineLayout = null;
        }

        destroyTimelineTutorial();
    }

    // ---------------------------------------------------------------- //
    // MARK: - Render Surface
    // ---------------------------------------------------------------- //

    @Override
    public void onRenderSurfaceUpdated(GLContext context, EGLSurfaceWindow window, Surface surface, boolean changed) {
        super.onRenderSurfaceUpdated(context, window, surface, changed);

        // 첫 갱신 이후의 화면으로 커버 이미지 저장
        if (mUpdateCover) {
            // The first update is skipped only while the count is 0. After a later command sets
            // mUpdateCover with the count already at 5, the next update saves at once.
            if (mSurfaceUpdateCount > 0) {
                mUpdateCover = false;

                final boolean firstEnter = mFirstEnter;
                // Saves 500 ms later, passing mFirstEnter as the overwrite flag. Without
                // overwrite, saveProjectCoverImage only saves while the player time is at most
                // 0.0002 s.
                mBaseLayout.postDelayed(() -> saveProjectCoverImage(firstEnter), 500L);

                if (mFirstEnter) {
                    mFirstEnter = false;
                }
            }

            mSurfaceUpdateCount++;
        }
    }

    // ---------------------------------------------------------------- //
    // MARK: - Player Service Event Listener
    // ---------------------------------------------------------------- //

    @Override
    public void onPlayerServiceEvent(AVPlayer player, AVPlayerState.Event event, OptionMap optionMap) {

        // While a commander is open, player events do not touch the main controls or the timeline.
        if (mEditingCommander != null) {
            return;
        }

        if (event == AVPlayerState.Event.PLAY) {

            mControlLayout.setPlayPause(true);

        } else if (event == AVPlayerState.Event.PAUSE) {

            mControlLayout.setPlayPause(false);

        } else if (event.isProgressing()) {

            double timeRatio = PlayerService.service().getTimeRatio();

            // During playback the timeline follows the player's time ratio, except in trim-cut
            // mode, and full screen mirrors the ratio on its time text and seek bar.
            if (mTimelineLayout != null && !mTimelineLayout.getType().isTrimCut()) {

                mTimelineLayout.changeScrollX(timeRatio, false);
                mTimelineLayout.refreshScroll();

                if (mFullScreenLayout != null) {
                    mFullScreenLayout.refreshTimeText();
                    mFullScreenLayout.setPlaySeekBarValue((float) timeRatio);
                }
            }

        } else if (event == AVPlayerState.Event.END) {

            mFullScreenLayout.showHideControlLayout(true, true, false);

            // The end event always shows the full-screen controls, but the finished state is set
            // only when the ratio has reached 1.0.
            if (PlayerService.service().getTimeRatio() >= 1.0) {

                setFinishPlayer();
            }
        }
    }

    // ---------------------------------------------------------------- //
    // MARK: - Watermark Event Listener
    // ---------------------------------------------------------------- //

    protected View.OnTouchListener mWatermarkTouchListener = new View.OnTouchListener() {
        // Hands every touch to the play layout's full-screen handler and always returns true, so
        // no other view handles it.
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (mPlayLayout != null) {
                mPlayLayout.onFullScreenTouch(motionEvent);
            }
            return true;
        }
    };

    // ---------------------------------------------------------------- //
    // MARK: - Full Screen
    // ---------------------------------------------------------------- //

    public void presentFullScreen() {

        // Does nothing when already in full screen. Otherwise it stops playback, then shows the
        // full-screen layout once the play layout's own full-screen change completes.
        if (mPlayLayout.isFullScreen()) {
            return;
        }

        stopPlayer();

        mControlLayout.setPlayPause(false);

        mPlayLayout.presentFullScreen(new Runnable() {
            @Override
            public void run() {
                mFullScreenLayout.presentFullScreen(mPlayLayout, mPlayLayout.isFullScreenRotated());
            }
        });

        refreshMainTimelineTutorial();
    }

    public void dismissFullScreen() {

        // Stops playback and leaves full screen on both layouts, then rechecks whether the
        // timeline tutorial should be visible.
        stopPlayer();
        mPlayLayout.dismissFullScreen(false);
        if (mFullScreenLayout != null) {
            mFullScreenLayout.dismissFullScreen();
        }

        refreshMainTimelineTutorial();
    }

    protected void performPlayerSeekToStart(Runnable completion) {
        // 처음으로 이동
        mPlayerService.commandSeekConfirm(Time.zero(), completion);
    }

    /**
     * Default commander options, with only the player time set to zero. The menu layout and item
     * are not used here, so a subclass can override this to add its own.
     */
    public OptionMap getOptionMap(MenuLayout menuLayout, MenuItem menuItem) {
        return OptionMap.getMap("player_option_time", Time.zero());
    }

    public void stopPlayer() {
        stopPlayer(null);
    }

    public void stopPlayer(Runnable completion) {
        // Acts only while playing, so a completion passed in when the player is already paused is
        // never run.
        if (mPlayerService.stateIsPlaying()) {
            mPlayerService.commandPause(completion);

            mControlLayout.setPlayPause(false);
        }
    }

    public void setFinishPlayer() {

        if (mTimelineLayout != null) {
            // Moves the timeline to its end and shows paused controls, with the full-screen seek
            // bar at 1.0.
            mTimelineLayout.changeScrollX(1.0, false);
        }

        if (mControlLayout != null) {
            mControlLayout.setPlayPause(false);
        }

        if (mFullScreenLayout != null) {
            mFullScreenLayout.setPlayPause(false);
            mFullScreenLayout.refreshTimeText();
            mFullScreenLayout.setPlaySeekBarValue(1.0f);
        }
    }

    // ---------------------------------------------------------------- //
    // MARK: - Full Screen Layout Event Listener
    // ---------------------------------------------------------------- //

    @Override
    public void onFullScreenLayoutClicked(FullScreenLayout fullScreenLayout, MotionEvent event) {

        // Touch coordinates are local to the layout. When the window has a top inset it is added
        // to y, so the point can be matched against the watermark.
        int layoutX = (int) event.getX();
        int layoutY = (int) event.getY();

        if (GlobalFeature.hasWindowInset()) {
            layoutY += GlobalFeature.getWindowInsetTop();
        }

        // A tap on the watermark by a user without premium pauses playback if it is running,
        // reports the click, and skips the play/pause toggle.
        if (mPlayLayout.getWatermarkLayout() != null &&
                fullScreenLayout.containView(mPlayLayout.getWatermarkLayout(), layoutX, layoutY) &&
                !GlobalPayment.ownedPremium()) {

            if (mPlayerService.stateIsPlaying()) {
                fullScreenLayout.showHideControlLayout(true, true, false);

                mFullScreenLayout.setPlayPause(false);
                mPlayerService.commandPlayPause();
            }
            onWatermarkClicked(true);

            return;
        }

        if (mPlayerService.stateIsPlaying()) {

            // 컨트롤 레이아웃이 보이고 있지 않은 경우에는 표시만
            if (!mFullScreenLayout.isShown()) {

                // FadeOut 애니메이션
                fullScreenLayout.showHideControlLayout(true, true, true);

                return;

            } else {

                // FadeIn 애니메이션
                fullScreenLayout.showHideControlLayout(true, true, false);

                mFullScreenLayout.setPlayPause(false);
            }

        } else {

            // When paused at the end (ratio at least 1.0), the player goes back to zero before the
            // toggle below starts playback.
            if (mPlayerService.getTimeRatio() >= 1.0) {
                mPlayerService.commandSeekEnd(Time.zero());
            }

            mFullScreenLayout.setPlayPause(true);
            fullScreenLayout.showHideControlLayout(true, true, true);
        }

        // Every path that reaches here flips the player between playing and paused.
        mPlayerService.commandPlayPause();
    }

    @Override
    public void onFullScreenControlButtonClicked(FullScreenLayout fullScreenLayout, View controlButton) {

        // The control's tag must be a String; it is matched by substring, "Play" for play/pause
        // and "Full" for leaving full screen.
        String tag = (String) controlButton.getTag();

        if (tag.contains("Play")) {
            if (mFullScreenLayout.isPlaying()) {

                mFullScreenLayout.setPlayPause(false);

                // FadeIn 애니메이션
                fullScreenLayout.showHideControlLayout(true, true, false);

            } else {

                // When already at the end, the player restarts from zero before playback toggles
                // on.
                if (isOnPlayerEndTime()) {
                    mPlayerService.commandSeekEnd(Time.zero());
                }

                mFullScreenLayout.setPlayPause(true);

                // FadeOut 애니메이션
                fullScreenLayout.showHideControlLayout(true, true, true);
            }

            mPlayerService.commandPlayPause();

        } else if (tag.contains("Full")) {
            // Full Screen 종료
            if (mPlayLayout != null && mPlayLayout.isFullScreen()) {
                dismissFullScreen();
            }
        }
    }

    /**
     * Checks by raw value that the player's time has reached or passed the total duration.
     */
    protected boolean isOnPlayerEndTime() {

        // 끝까지 진행되었는지 확인
        return PlayerService.service().getTimeValue() >= PlayerService.service().getTotalDurationValue();
    }

    @Override
    public void onFullScreenMoveTracking(SeekBar seekBar, float trackingValue, int intValue, boolean done) {
        // Seeks to the bar's fraction while dragging. The text shows that fraction of the track
        // end time: 0.25 on a 40 s track reads 10 s of 40 s.
        mPlayerService.commandSeekTo(trackingValue);

        if (mFullScreenLayout != null) {
            mFullScreenLayout.refreshTimeText(mEditingTrack.getTrackEndTimePassRanged().getSeconds() * seekBar.getValue(), mEditingTrack.getTrackEndTimePassRanged().getSeconds());
        }
    }

    @Override
    public void onFullScreenStartTracking(SeekBar seekBar) {

        // 플레이어 정지
        if (PlayerService.service().stateIsPlaying()) {
            PlayerService.service().commandPause();
        }

        if (mFullScreenLayout != null) {
            // FadeIn 애니메이션
            mFullScreenLayout.showHideControlLayout(true, true, false);
        }
    }

    @Override
    public void onFullScreenStopTracking(SeekBar seekBar) {
        // Letting go moves the timeline to the same fraction and confirms the seek there.
        if (mTimelineLayout != null) {
            mTimelineLayout.changeScrollX(seekBar.getValue(), false);
            mTimelineLayout.refreshScroll();
        }
        mPlayerService.commandSeekEnd(seekBar.getValue());

        if (mFullScreenLayout != null) {

            mFullScreenLayout.refreshTimeText(mEditingTrack.getTrackEndTimePassRanged().getSeconds() * seekBar.getValue(), mEditingTrack.getTrackEndTimePassRanged().getSeconds());
        }
    }

    // ---------------------------------------------------------------- //
    // MARK: - Command Listener
    // ---------------------------------------------------------------- //

    public void addTrackToTask(MultiTrack track) {
        // Each recorded track becomes an undo step; the undo/redo buttons and the watermark are
        // refreshed afterwards.
        mTask.addTrack(track);

        // redo undo 뷰 정리
        refreshUndoRedo();

        // 워터마크 갱신
        refreshPlayLayoutWatermark();
    }

    public void beginIgnoringScroll() {
        mIgnoringScroll = true;
    }

    public void endIgnoringScroll() {
        mIgnoringScroll = false;
    }

    public boolean isIgnoringScroll() {
        return mIgnoringScroll;
    }

    public boolean isFirstEnter() {
        return mFirstEnter;
    }

    public void refreshDraftNotification() {

        // Draft notifications are refreshed only when the screen was not entered from the studio:
        // cleared first, then added again when draft data exists.
        if (mEnterType != EnterType.STUDIO) {
            StudioManager.clearDraftProject();

            Map<String, String> draftNotificationOption = StudioManager.getDraftNotificationData();

            if (draftNotificationOption != null) {
                StudioManager.addDraftNotification(draftNotificationOption);
            }
        }
    }

    @Override
    public void refreshEditingTrackPerform(Time force, boolean stopPlayer, Runnable runnable) {
        // After the parent refreshes the editing track, the play layout and the timeline are
        // rebuilt from it.
        super.refreshEditingTrackPerform(force, stopPlayer, runnable);

        refreshPlayLayout();
        refreshTimelineLayout();
    }

    public void refreshPlayLayout() {

        if (mPlayLayout != null) {
            // The rendering view is taken from the player service every time. Ratio, watermark
            // size and rendering visibility follow the editing track, and the rendering view is
            // hidden when the track has no clips.
            mPlayLayout.setRenderingLayout(PlayerService.service().getRenderingLayout());

            if (mEditingTrack != null) {
                mPlayLayout.changeRatio(mEditingTrack.getRatio());
                mPlayLayout.refreshWatermarkSize();

                if (mEditingTrack.getClips().isEmpty()) {
                    mPlayLayout.showHideRenderingLayout(false);
                } else {
                    mPlayLayout.showHideRenderingLayout(true);
                }
            }
        }
    }

    public void refreshTimelineLayout() {

        if (mTimelineLayout != null) {
            mTimelineLayout.changeTrack(mEditingTrack);
        }
    }

    public void refreshUndoRedo() {
        // The buttons are enabled from the task state, and the whole undo/redo group is hidden
        // only when neither action is available.
        mTitleLayout.getUndoRedoLayout().setUndoButtonEnabled(mTask.undoAvailable());
        mTitleLayout.getUndoRedoLayout().setRedoButtonEnabled(mTask.redoAvailable());

        if (!mTask.undoAvailable() && !mTask.redoAvailable()) {
            mTitleLayout.showUndoRedo(false);
        } else {
            mTitleLayout.showUndoRedo(true);
        }

        refreshMainTimelineTutorial();
    }

    public void refreshPlayLayoutWatermark() {
        if (mPlayLayout == null) {
            return;
        }

        mPlayLayout.refreshWatermark();
        mPlayLayout.refreshWatermarkWrapView();
    }

    public void undo() {

        if (mTask == null || !mTask.undoAvailable()) {
            return;
        }

        // Undo is skipped while the timeline is zooming, as is redo below.
        if (mTimelineLayout != null && mTimelineLayout.isZooming()) {
            return;
        }

        // 플레이어 중지
        if (mPlayerService.stateIsPlaying()) {
            stopPlayer();
        }

        // 타임라인 스크롤 fling 중지
        if (mTimelineLayout != null) {
            mTimelineLayout.getScrollView().stopFling();
        }

        // The snapshot covers the preview before the task changes the track, so the swap is hidden
        // behind the old frame.
        undoRedoAnimation();

        // Task changes come back through onChangeTask, which reloads the track and saves it.
        mTask.undo();

        // Shows a short "undo" notice over the play layout, raised by 20 dp and hidden
        // automatically.
        Notice.showNotice(getBaseLayout(), mPlayLayout,
                GlobalResource.getString("undo"),
                OptionMap.getMap(
                        "margin", new AGSize(0, -GlobalResource.getPxInt(20.0f)),
                        "hide", true,
                        "animated", true),
                new Runnable() {
                    @Override
                    public void run() {}
                });
    }

    public void redo() {

        if (mTask == null || !mTask.redoAvailable()) {
            return;
        }

        if (mTimelineLayout != null && mTimelineLayout.isZooming()) {
            return;
        }

        // 플레이어 중지
        if (mPlayerService.stateIsPlaying()) {
            stopPlayer();
        }

        // 타임라인 스크롤 fling 중지
        if (mTimelineLayout != null) {
            mTimelineLayout.getScrollView().stopFling();
        }

        undoRedoAnimation();

        mTask.redo();

        Notice.showNotice(getBaseLayout(), mPlayLayout,
                GlobalResource.getString("redo"),
                OptionMap.getMap(
                        "margin", new AGSize(0, -GlobalResource.getPxInt(20.0f)),
                        "hide", true,
                        "animated", true),
                new Runnable() {
                    @Override
                    public void run() {}
                });
    }

    public void undoRedoAnimation() {

        // Covers the preview with the current rendered frame, then hides and clears it after the
        // 0.3 delay given to AppThread.runAsync.
        Bitmap toBitmap = mPlayLayout.getRenderingLayout().getTextureBitmap();

        mCoverImageLayout.setImageBitmap(toBitmap);
        mCoverImageLayout.setVisibility(View.VISIBLE);

        // animation stop~
        AppThread.runAsync(() -> {
            mCoverImageLayout.setVisibility(View.INVISIBLE);
            mCoverImageLayout.setImageBitmap(null);
        }, 0.3f);
    }

    public void checkClipStatus(MultiTrack track) {

        // 클립의 상태 확인
        boolean detectError = false;
        // Stops at the first clip whose error is a missing file or an illegal argument and shows
        // one dialog; any other error type is not counted.
        for (Clip clip : track.getClips()) {

            Exception error = clip.getException();
            if (error instanceof FileNotFoundException ||
                    error instanceof IllegalArgumentException) {

                showClipNotFoundDialog();
                detectError = true;
                break;
            }
        }

        // Logs one event either way, "MissingClip" or "NoMissing".
        notFoundClipLog(detectError);
    }

    private void notFoundClipLog(boolean error) {
        GlobalLog.logEvent("Studio", GlobalLog.getParam(
                "MissingClipCount",
                error ? "MissingClip" : "NoMissing"
        ));
    }

    public void showClipNotFoundDialog() {
        GlobalControl.showAdxDialog(getActivity(),
                GlobalResource.getString("missing_clip_title"),
                GlobalResource.getString("missing_clip_message"),
                GlobalResource.getString("ok"),
                null,
                null,
                null);
    }

    // SAVE =============================================================== //

    public void saveProject() {
        // The shortest overload saves with a cover image and a new modified date; the one-argument
        // overload always updates the date.
        saveProject(true);
    }

    public void saveProject(boolean coverImage) {
        saveProject(coverImage, true);
    }

    public void saveProject(boolean coverImage, boolean modifiedDate) {

        // Any exception while saving is printed and swallowed, so callers never see a failed save.
        try {

            if (modifiedDate) {
                mTrack.refreshModifiedDate();
            }

            // The project id returned by the save is the key the cover image is stored under.
            String projectId = StudioManager.saveMultiTrack(mTrack);

            if (coverImage) {
                saveProjectCoverImage(projectId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveProjectCoverImage() {

        try {
            saveProjectCoverImage(StudioManager.projectIdString(mTrack.getIdentifier()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveProjectCoverImage(String projectId) {
        saveProjectCoverImage(projectId, false);
    }

    public void saveProjectCoverImage(String projectId, boolean overwrite) {

        // A cover is saved only with a project id and either overwrite set or the player at most
        // 0.0002 s into the track, which is effectively the first frame.
        if (projectId != null &&
                (PlayerService.service().getTime().getSeconds() <= 0.0002 || overwrite)) {

            Bitmap bitmap = mPlayLayout.getTextureBitmap();

            if (bitmap != null) {
                // 비트맵 저장
                StudioManager.saveBitmap(projectId, bitmap);

                // 비트맵 해제
                bitmap.recycle();
            }
        }
    }

    public void saveProjectCoverImage(boolean overwrite) {

        try {
            saveProjectCoverImage(StudioManager.projectIdString(mTrack.getIdentifier()), overwrite);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Loading =============================================================== //

    public void setLoadingCanceled(boolean cancel) {
        // Checked by onDestroy to skip the final save.
        mLoadingCanceled = cancel;
    }

    public boolean isLoadingCanceled() {
        return mLoadingCanceled;
    }

    // HELPER/GUIDE =============================================================== //

    public String getPinchTutorialKey() {
        return GuidePinchZoomTutorialLayout.Type.toStringKey(GuidePinchZoomTutorialLayout.Type.MAIN);
    }

    protected void refreshMainTimelineTutorial() {

        // The tutorial stays hidden when there are no clips or the preview is in full screen, and
        // otherwise shows with animation; without an overlay nothing happens.
        if (mEditingTrack == null || mEditingTrack.getClips().size() == 0) {
            showHideMainTimeLineTutorial(false, false);

        } else if (mPlayLayout.isFullScreen()) {
            showHideMainTimeLineTutorial(false, false);

        } else {
            showHideMainTimeLineTutorial(true, true);
        }
    }

    public void addPinchTutorial() {
        // Creates the overlay only when a guide manager exists and the pinch tutorial has not yet
        // been completed.
        if (GuideManager.getManager() != null) {

            String key = getPinchTutorialKey();

            if (GuideTutorialLayout.needsToShowTutorial(key)) {
                initMainTimeLineTutorialLayout();
            }
        }
    }

    protected void initMainTimeLineTutorialLayout() {

        // Built only once, full width, with its bottom 16 dp above the content guideline inside
        // the root layout, then shown with animation.
        if (mGuidePinchZoomTutorialLayout == null) {
            mGuidePinchZoomTutorialLayout = new GuidePinchZoomTutorialLayout(getContext());
            mGuidePinchZoomTutorialLayout.setType(GuidePinchZoomTutorialLayout.Type.MAIN);
            mGuidePinchZoomTutorialLayout.setOnEventListener(this);

            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            params.bottomToBottom = GlobalResource.getId("id", "av_content_guideline");
            params.bottomMargin = GlobalResource.getPxInt(16.0f);
            mGuidePinchZoomTutorialLayout.setLayoutParams(params);

            mRootLayout.addView(mGuidePinchZoomTutorialLayout);

            mFirstCreatedMainTimeTutorial = true;
        }
        showHideMainTimeLineTutorial(true, true);
    }

    public void destroyTimelineTutorial() {
        // Tears the overlay down without marking the tutorial complete, so it can appear again
        // next time.
        if (mGuidePinchZoomTutorialLayout != null) {
            mGuidePinchZoomTutorialLayout.destroy();
            mGuidePinchZoomTutorialLayout.setOnEventListener(null);

            mRootLayout.removeView(mGuidePinchZoomTutorialLayout);

            mGuidePinchZoomTutorialLayout = null;
        }
    }

    protected void removeMainTimeLineTutorial() {

        // Unlike destroyTimelineTutorial, this marks the pinch tutorial complete, so
        // needsToShowTutorial will not bring it back.
        if (mGuidePinchZoomTutorialLayout == null) return;

        String key = getPinchTutorialKey();
        GuideTutorialLayout.completeTutorial(key);

        if (mGuidePinchZoomTutorialLayout.getParent() != null) {
            ((ViewGroup) mGuidePinchZoomTutorialLayout.getParent()).removeView(mGuidePinchZoomTutorialLayout);
        }
        mGuidePinchZoomTutorialLayout = null;
    }

    protected void showHideMainTimeLineTutorial(boolean show, boolean animation) {

        if (mGuidePinchZoomTutorialLayout == null) return;

        mGuidePinchZoomTutorialLayout.showHideLayout(show, animation);
    }

    @Override
    public void onPinchZoomTutorialLayoutDismissed(GuidePinchZoomTutorialLayout.Type type) {
        // Dismissing the overlay completes the tutorial and removes it from its parent.
        removeMainTimeLineTutorial();
    }
}
