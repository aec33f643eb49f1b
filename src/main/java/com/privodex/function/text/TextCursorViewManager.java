/*
 * Builds and drives the text-cursor overlay: a blinking vertical line, either one middle handle or
 * a pair of left and right selection handles, and a paste and select-all popup, all added into one
 * caller-supplied ViewGroup. Callers pass start and stop TextCursorInfo to the public
 * setCursorPosition, which places the line, stores the handle anchor points and then positions the
 * handles and popup. When sizes are not yet measured, positioning waits for a one-shot layout
 * listener. Visibility is switched separately by showHideCursorLine, showHideCursorButton and
 * togglePopUpLayout, all gated by cursorEnable, and scroll events fade views near the bottom limit
 * of the text area. A java.util.Timer hides the middle handle four seconds after a single-tap
 * release, and popup taps are reported through CursorEventListener.
 */
package com.privodex.function.text;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.function.deco.DecoItem;
import com.privodex.function.deco.ui.DecoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 텍스트의 선택 영역에 표시되는 커서를 관리하는 매니저 클래스
 */

public class TextCursorViewManager {

    private static final String TAG = TextCursorViewManager.class.getSimpleName();

    // 커서 활성화 유무
    private boolean cursorEnable = true;

    // 싱글탭 모드 or 롱탭 모드
    private boolean isSingleTapMode = true;
    /**
     * Kept from the last public setCursorPosition call.
     */
    private boolean isLongPressEmptyPlace = false;

    // 커서 컬러
    private final int CURSOR_COLOR = Color.CYAN;

    // 커서 줄 컬러 / 높이 길이
    private final int CURSOR_LINE_COLOR = Color.WHITE;
    private final int CURSOR_LINE_WIDTH = 2;
    /**
     * Half of the 2 px line width, 1.0f, used to centre the line on a glyph edge, so an edge at
     * x=100 gives line bounds 99 to 101.
     */
    private final float CURSOR_LINE_HALF_WIDTH = CURSOR_LINE_WIDTH / 2.0f;

    // 커서 버튼 사이즈
    private int cursorSideButtonW = 0;
    private int cursorSideButtonH = 0;
    private int cursorMiddleButtonW = 0;

    private Context context;
    private TextView pastePopUp;
    private TextView selectAllPopUp;

    // 커서 뷰
    private View cursorLine;
    private ImageView cursorLeft;
    private ImageView cursorMiddle;
    private ImageView cursorRight;

    // 붙여넣기 팝업
    private PopUpViewGroup popupLayout;
    /**
     * Receives the paste and select-all taps; the click listeners read this field when the tap
     * happens, not when they are created.
     */
    private CursorEventListener eventListener;

    // 커서 관련 좌표
    private PointF cursorStartPointF;
    /**
     * Anchor points set by the public setCursorPosition: start is the top-right of the start
     * cursor frame and stop is the top-left of the stop cursor frame.
     */
    private PointF cursorStopPointF;
    /**
     * Bounds of the drawn cursor line, reused in place on each call; handle centring and popup
     * placement are measured from it.
     */
    private RectF lineBounds;
    /**
     * Stays null until setTextScrollBounds is called, and getPastPosition and the scroll fade read
     * it without a null check.
     */
    private RectF textScrollBounds;
    /**
     * Popup size is 0 until its first layout pass, the same "not yet measured" marker the handle
     * sizes use.
     */
    private int popupLayoutW = 0;
    private int popupLayoutH = 0;
    /**
     * Height of the band at the bottom of the text area in which cursor views are faded out.
     */
    private int cursorScrollLimitHeight = 0;

    // 커서 애니메이션
    private Animator fadeInAnimator;
    private Animator fadeOutAnimator;
    private ObjectAnimator blinkAnimator;

    /**
     * At most one pending auto-hide of the middle handle; a new call to showHideMiddleCursor
     * cancels the old timer before any new schedule.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * 생성자
     * @param context
     * @param eventListener
     */
    public TextCursorViewManager(Context context, CursorEventListener eventListener)
    {
        // createCursorResource has to run before the two hide calls below, because they touch the
        // views it creates. Hiding needs no parent, so this works before addViews.
        this.context = context;

        // 커서 리소스 생성
        createCursorResource(context);

        // 커서 줄과 커서 버튼 뷰 안보이도록
        showHideCursorLine(false);
        showHideCursorButton(false, false, false);

        this.eventListener = eventListener;
    }

    /**
     * 커서 리소스 생성
     * @param context
     */
    private void createCursorResource(Context context)
    {
        // 커서 라인 뷰 생성
        RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(CURSOR_LINE_WIDTH, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The line starts at CURSOR_LINE_WIDTH wide with wrap-content height. The public
        // setCursorPosition later replaces the height with the selected line's height.
        cursorLine = new View(context);
        cursorLine.setLayoutParams(lineLayoutParams);
        cursorLine.setBackgroundColor(CURSOR_LINE_COLOR);

        // 커서 ID 생성
        int ids = GlobalControl.generateViewId();
        cursorLine.setId(ids);

        cursorLine.setVisibility(View.INVISIBLE);

        // 애니메이션 생성
        blinkAnimator = (ObjectAnimator) GlobalAnimator.createAlphaAnimator(cursorLine, 0.0f, 1.0f, null);
        blinkAnimator.setDuration(400);
        blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
        blinkAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        // 커서 중앙 뷰 생성
        AGSize mSize = getCenterCursorSize();
        RelativeLayout.LayoutParams mButtonLayoutParams = new RelativeLayout.LayoutParams(mSize.width, mSize.height);
        cursorMiddle = new ImageView(context);
        cursorMiddle.setLayoutParams(mButtonLayoutParams);
        cursorMiddle.setImageDrawable(GlobalResource.getDrawable("text_select_handle_middle_mtrl_alpha"));

        // 커서 오른쪽 or 왼쪽 뷰 생성
        AGSize sSize = getSideCursorSize();
        // Both side handles share this one LayoutParams instance, so any change to its size
        // affects both of them.
        RelativeLayout.LayoutParams sButtonLayoutParams = new RelativeLayout.LayoutParams(sSize.width, sSize.height);

        // 왼쪽 커서
        cursorLeft = new ImageView(context);
        cursorLeft.setLayoutParams(sButtonLayoutParams);
        cursorLeft.setImageDrawable(GlobalResource.getDrawable("text_select_handle_left_mtrl_alpha"));

        // 오른쪽 커서
        cursorRight = new ImageView(context);
        cursorRight.setLayoutParams(sButtonLayoutParams);
        cursorRight.setImageDrawable(GlobalResource.getDrawable("text_select_handle_right_mtrl_alpha"));

        // 커서 색상 변경
        cursorLeft.setColorFilter(CURSOR_COLOR);
        cursorMiddle.setColorFilter(CURSOR_COLOR);
        cursorRight.setColorFilter(CURSOR_COLOR);

        // 커서 좌표 객체 생성
        lineBounds = new RectF();
        cursorStartPointF = new PointF();
        cursorStopPointF = new PointF();

        // The container and both labels take the same fixed height from getPopUpLayoutH, so the
        // labels fill the rounded box vertically.
        RelativeLayout.LayoutParams popupLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, getPopUpLayoutH());
        LinearLayout.LayoutParams popupLayoutTexParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, getPopUpLayoutH(), 0.0f);

        // 붙여넣기용 텍스트뷰
        popupLayout = new PopUpViewGroup(context);
        popupLayout.setLayoutParams(popupLayoutParams);
        popupLayout.setOrientation(LinearLayout.HORIZONTAL);

        pastePopUp = new TextView(context);
        pastePopUp.setLayoutParams(popupLayoutTexParams);
        pastePopUp.setGravity(Gravity.CENTER);
        pastePopUp.setText(GlobalResource.getString("@android:string/paste"));
        pastePopUp.setTextColor(Color.BLACK);
        pastePopUp.setTextSize(14.0f);
        // The outer edges get the wider side padding and the inner edges get the centre padding,
        // so the two labels sit apart with a gap of two centre paddings between them.
        pastePopUp.setPadding(getPopUpSidePaddingWidth(), 0, getPopUpCenterPaddingWidth(), 0);
        pastePopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventListener.onPasteClick();
            }
        });

        LinearLayout.LayoutParams popupCenterLayoutTexParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, getPopUpLayoutH(), 0.0f);

        // 전체선택용 텍스트뷰
        selectAllPopUp = new TextView(context);
        selectAllPopUp.setLayoutParams(popupCenterLayoutTexParams);
        selectAllPopUp.setGravity(Gravity.CENTER);
        selectAllPopUp.setText(GlobalResource.getString("@android:string/selectAll"));
        selectAllPopUp.setTextColor(Color.BLACK);
        selectAllPopUp.setTextSize(14.0f);
        selectAllPopUp.setPadding(getPopUpCenterPaddingWidth(), 0, getPopUpSidePaddingWidth(), 0);
        selectAllPopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventListener.onSelecAllClick();
            }
        });

        popupLayout.addView(pastePopUp);
        popupLayout.addView(selectAllPopUp);

        // 팝업창 등장 애니메이션
        fadeInAnimator = GlobalAnimator.getObjectAnimator(popupLayout, GlobalAnimator.Property.ALPHA, 1.0f);
        fadeInAnimator.setDuration(200);
        fadeInAnimator.addListener(new GlobalAnimator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                popupLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCompleted(Animator animator) {
            }
        });

        // 팝업창 사라짐 애니메이션
        fadeOutAnimator = GlobalAnimator.getObjectAnimator(popupLayout, GlobalAnimator.Property.ALPHA, 0.0f);
        fadeOutAnimator.setDuration(200);
        fadeOutAnimator.addListener(new GlobalAnimator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationCompleted(Animator animator) {
                popupLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Width and height, in that order, for the single middle handle's layout size.
     */
    private AGSize getCenterCursorSize()
    {
        return new AGSize(GlobalResource.getPxInt(24f), GlobalResource.getPxInt(28f));
    }

    /**
     * 붙여넣기 팝업창의 좌표를 반환한다.
     * @param x 이동할 x 좌표
     * @param y 이동할 y 좌표
     * @return 붙여넣기 팝업창의 좌표를 제한해준 값
     */
    private PointF getPastPosition(float x, float y)
    {
        // Clamps the popup horizontally inside textScrollBounds. For example, with bounds 0 to
        // 1080 and a popup 300 wide, x=900 becomes 780 and x=-20 becomes 0. If the popup would
        // rise above the top, it is moved below the line instead, at the line bottom plus the
        // middle handle height.
        PointF popupPoint = new PointF(x, y);
        if(x < textScrollBounds.left)
        {
            popupPoint.x = textScrollBounds.left;
        }
        else if(x + popupLayoutW > textScrollBounds.right)
        {
            popupPoint.x = textScrollBounds.right - popupLayoutW;
        }

        if(y < textScrollBounds.top)
        {
            popupPoint.y = lineBounds.bottom + cursorMiddle.getHeight();
        }

        return popupPoint;
    }

    /**
     * Padding on the inner edge of each popup label.
     */
    private int getPopUpCenterPaddingWidth()
    {
        return GlobalResource.getPxInt(16);
    }

    /**
     * Gap left between the line top and the popup bottom when the popup is placed above the line.
     */
    private int getPopUpPaddingBottom()
    {
        return GlobalResource.getPxInt(8);
    }

    private int getPopUpSidePaddingWidth()
    {
        return GlobalResource.getPxInt(24);
    }

    /**
     * Width and height for each side handle. The width is larger, and setCursorButtonPosition uses
     * that difference to find the handle's stem offset.
     */
    private AGSize getSideCursorSize()
    {
        return new AGSize(GlobalResource.getPxInt(44f), GlobalResource.getPxInt(24f));
    }

    /**
     * 커서 버튼들의 좌표를 설정한다.
     * @param isSingleCursor 싱글 커서 유무값
     */
    private void setCursorButtonPosition(boolean isSingleCursor) {
        // The middle handle is centred on the line, so a measured width of 30 shifts it 15 left of
        // lineBounds.centerX(), and its top sits at the stop point's y.
        if (isSingleCursor) {
            int middleButtonW = (int) (cursorMiddleButtonW / 2f);
            cursorMiddle.setX(lineBounds.centerX() - middleButtonW);
            cursorMiddle.setY(cursorStopPointF.y);
        } else {
            // For side handles, half the width-minus-height difference is the offset to the stem.
            // For a handle 60 wide and 32 high, holderWidth is 14, so the left handle moves 46
            // left of the start point and the right handle 14 left of the stop point.
            int holderWidth = (int) ((cursorSideButtonW - cursorSideButtonH) / 2f);
            int leftButtonW = holderWidth + cursorSideButtonH;
            int rightButtonW = holderWidth;

            cursorLeft.setX(cursorStartPointF.x - leftButtonW);
            cursorLeft.setY(cursorStartPointF.y);

            cursorRight.setX(cursorStopPointF.x - rightButtonW);
            cursorRight.setY(cursorStopPointF.y);
        }
    }

    /**
     * 커서의 시작 좌표와 마지막 좌표를 설정한다.
     */
    private void setCursorPosition(final DecoItem.TouchState touchState)
    {
        // 커서 사이드 버튼 좌표 설정
        if(cursorSideButtonW == 0)
        {
            // Both handle kinds are positioned on every call whatever the mode, and visibility
            // decides which ones show. Until sizes are known, each placement waits for a layout
            // listener that removes itself after its first run, reads the measured sizes and then
            // positions.
            cursorMiddle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    cursorMiddle.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    cursorMiddleButtonW = cursorMiddle.getWidth();
                    cursorSideButtonW = cursorLeft.getWidth();
                    cursorSideButtonH = cursorLeft.getHeight();
                    setCursorButtonPosition(false);
                }
            });
        }
        else
        {
            setCursorButtonPosition(false);
        }

        // 커서 미들 버튼 좌표 설정
        if(cursorMiddleButtonW == 0)
        {
            cursorLeft.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    cursorLeft.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    cursorSideButtonW = cursorLeft.getWidth();
                    cursorSideButtonH = cursorLeft.getHeight();

                    setCursorButtonPosition(true);
                }
            });
        }
        else
        {
            setCursorButtonPosition(true);
        }

        // 붙여넣기 팝업 UI 설정
        if(touchState == DecoItem.TouchState.UP)
        {
            // On release the popup is placed above the line. Its first placement waits for layout
            // to learn the popup size, while later calls also subtract getPopUpPaddingBottom for
            // the gap. Any other touch state hides the popup while the cursor moves.
            if(popupLayoutW == 0)
            {
                popupLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        popupLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        popupLayoutW = popupLayout.getWidth();
                        popupLayoutH = popupLayout.getHeight();

                        float popupX = lineBounds.centerX() - (popupLayoutW / 2);
                        float popupY = lineBounds.top - popupLayoutH;

                        PointF popupPoint = getPastPosition(popupX, popupY);

                        popupLayout.setX(popupPoint.x);
                        popupLayout.setY(popupPoint.y);
                    }
                });
            }
            else
            {
                PointF popupPoint = getPastPosition(lineBounds.centerX() - (popupLayoutW/2), lineBounds.top - popupLayoutH - getPopUpPaddingBottom());

                popupLayout.setX(popupPoint.x);
                popupLayout.setY(popupPoint.y);
            }
        }
        else
        {
            // 움직일 때는 팝업창이 안보이도록
            togglePopUpLayout(false);
        }

        // Run after positioning, so the middle handle's isShown state is current when deciding
        // whether to start the auto-hide timer.
        showHideMiddleCursor(touchState);
    }

    /**
     * Schedules a fade of the middle handle 4000 ms after a single-tap release. Any older timer is
     * cancelled first, so only the latest release counts. It returns without scheduling in select
     * mode, on touch states other than UP, or when the handle is not shown.
     */
    private void showHideMiddleCursor(DecoItem.TouchState touchState)
    {
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }

        // Select 모드 일 때
        if(!isSingleTapMode || touchState != DecoItem.TouchState.UP)
            return;

        if(!cursorMiddle.isShown())
            return;

        final Timer currentTimer = new Timer();
        timer = currentTimer;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own background thread, so the fade is handed to
                // AppThread.runAsyncOnMain to run on the UI thread. Cancelling currentTimer
                // afterwards ends that one-shot timer.
                AppThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        AnimatorSet animatorSet = new AnimatorSet();

                        // 일정 시간 후 가운데 커서 버튼 안보이게
                        ObjectAnimator alphaAnimator = GlobalAnimator.getObjectAnimator(cursorMiddle, GlobalAnimator.Property.ALPHA, 0);
                        alphaAnimator.setDuration(200);
                        alphaAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // After the fade the handle is made invisible and its alpha is
                                // restored to 1, so the next time it is shown it appears at full
                                // opacity.
                                cursorMiddle.setVisibility(View.INVISIBLE);
                                cursorMiddle.setAlpha(1.0f);
                            }
                        });

                        animatorSet.play(alphaAnimator);
                        animatorSet.start();
                    }
                });

                currentTimer.cancel();
            }
        };

        timer.schedule(timerTask, 4000);
    }

    /**
     * 메인 뷰에 커서 추가
     * @param viewGroup
     */
    public void addViews(ViewGroup viewGroup)
    {
        // All five views go into the same group, which removeViews relies on by reading only
        // cursorLeft's parent. The line and popup are added last, so they draw above the handles
        // until showHideCursorButton brings the handles to the front.
        viewGroup.addView(cursorLeft);
        viewGroup.addView(cursorMiddle);
        viewGroup.addView(cursorRight);
        viewGroup.addView(cursorLine);
        viewGroup.addView(popupLayout);
    }

    /**
     * 커서 라인뷰를 반환
     * @return 커서 라인 뷰
     */
    public View getCursorLine() {
        return cursorLine;
    }

    /**
     * Bottom band height set by setTextScrollBounds.
     */
    public int getCursorScrollLimitHeight()
    {
        return cursorScrollLimitHeight;
    }

    /**
     * Y above which cursor views count as inside the fade band. If setTextScrollBounds has not
     * been called, it falls back to the screen height. For example, a bottom of 1200 with a limit
     * of 200 gives 1000.
     */
    public float getCursorScrollLimitY()
    {
        float scrollLimitY = textScrollBounds != null ? textScrollBounds.bottom : GlobalFeature.getScreenSize().height;
        return scrollLimitY - getCursorScrollLimitHeight();
    }

    /**
     * Fixed popup height, also used for both labels' layout height.
     */
    public int getPopUpLayoutH()
    {
        return GlobalResource.getPxInt(49f);
    }

    /**
     * 메인 뷰에서 커서 제거
     */
    public void removeViews()
    {
        // Uses cursorLeft's parent for all five views. Nothing is removed if it was never added.
        // removeViewInLayout detaches the views without requesting a new layout pass.
        ViewGroup viewGroup = (ViewGroup) cursorLeft.getParent();

        if(viewGroup != null)
        {
            viewGroup.removeViewInLayout(cursorLeft);
            viewGroup.removeViewInLayout(cursorMiddle);
            viewGroup.removeViewInLayout(cursorRight);
            viewGroup.removeViewInLayout(cursorLine);
            viewGroup.removeViewInLayout(popupLayout);
        }
    }

    /**
     * Takes effect on the next show call; views already on screen are not hidden here.
     */
    public void setCursorEnable(boolean enable)
    {
        cursorEnable = enable;
    }

    /**
     * 커서 좌표 설정
     * @param startCursorInfo 텍스트의 시작지점 정보
     * @param stopCursorInfo 텍스트의 마지막 지점 정보
     * @param isSingleTapMode Selecte모드 값
     * @param isLongPressEmptyPlace 길게 눌렀을 경우
     * @param touchState 터치 상태 값
     */
    public void setCursorPosition(TextCursorInfo startCursorInfo,
                                  TextCursorInfo stopCursorInfo,
                                  boolean isSingleTapMode,
                                  boolean isLongPressEmptyPlace,
                                  DecoItem.TouchState touchState)
    {
        //팝업창 Hide
        togglePopUpLayout(false);
        // The popup is hidden before anything moves. When the touch state is UP, the private
        // setCursorPosition places it again, and a later togglePopUpLayout(true) fades it back in.
        this.isSingleTapMode = isSingleTapMode;
        this.isLongPressEmptyPlace = isLongPressEmptyPlace;

        // The line's height comes from the stop cursor's selected item bounds. A FRONT stop index
        // draws the line on that item's left edge; any other index draws it on the right edge.
        RectF lineFrame = stopCursorInfo.getSelectedItemBounds();
        RectF startCurFrame = startCursorInfo.getCursorBounds(isSingleTapMode);
        RectF stopCurFrame = stopCursorInfo.getCursorBounds(isSingleTapMode);

        // 왼쪽이냐, 오른쪽이냐에 따라서 라인뷰 위치 설정
        if(stopCursorInfo.getCursorAreaIndex() == TextCursorInfo.CursorAreaIndex.FRONT)
        {
            cursorLine.setX(lineFrame.left - CURSOR_LINE_HALF_WIDTH);
            lineBounds.set(lineFrame.left - CURSOR_LINE_HALF_WIDTH,
                    lineFrame.top,
                    lineFrame.left + CURSOR_LINE_HALF_WIDTH,
                    lineFrame.bottom);
        }
        else
        {
            cursorLine.setX(lineFrame.right - CURSOR_LINE_HALF_WIDTH);
            lineBounds.set(lineFrame.right - CURSOR_LINE_HALF_WIDTH,
                    lineFrame.top,
                    lineFrame.right + CURSOR_LINE_HALF_WIDTH,
                    lineFrame.bottom);
        }

        cursorStartPointF.set(startCurFrame.right, startCurFrame.top);
        cursorStopPointF.set(stopCurFrame.left, stopCurFrame.top);

        // 라인뷰 높이 값 설정
        ViewGroup.LayoutParams layoutParams = cursorLine.getLayoutParams();
        // The line view's height is resized to the line bounds, and its y is set after that.
        // Moving on to handle positioning depends on lineBounds already being updated.
        layoutParams.height = (int) lineBounds.height();
        cursorLine.setLayoutParams(layoutParams);
        cursorLine.setY(lineBounds.top);

        // 커서 좌표 설정
        setCursorPosition(touchState);
    }

    /**
     * 텍스트뷰의 높이와 커서가 사라져야하는 사이즈 설정
     * @param textViewHeight
     * @param limitHeight
     */
    public void setTextScrollBounds(int textViewHeight, int limitHeight)
    {
        // The bounds start at 0,0, with the content width and the given text view height, and the
        // limit height defines the bottom fade band.
        cursorScrollLimitHeight = limitHeight;
        textScrollBounds = new RectF(0, 0, GlobalFeature.getContentSize().width, textViewHeight);
    }

    /**
     * 커서가 보이고/안보이게 설정
     * @param show 값
     * @param isSingleMode 싱글커서/사이드커서 값
     */
    public void showHideCursorButton(boolean show, boolean isSingleMode, boolean isShowPopup)
    {
        // Showing needs the views to have been added with addViews first, because the parent is
        // read here to bring the handles to the front. Single mode shows the middle handle and can
        // show the popup; side mode shows both side handles and hides the popup without a fade.
        if(cursorEnable && show)
        {
            ViewGroup parentView = (ViewGroup) cursorLeft.getParent();
            parentView.bringChildToFront(cursorLeft);
            parentView.bringChildToFront(cursorMiddle);
            parentView.bringChildToFront(cursorRight);

            ArrayList<Animator> animatorList = new ArrayList<>();

            if (isSingleMode) {
                // A fade to alpha 1 is queued only if the handle is hidden or fully transparent,
                // so repeated show calls do not restart the animation of a handle that is already
                // visible.
                if (!cursorMiddle.isShown() || cursorMiddle.getAlpha() == 0.0f) {
                    ObjectAnimator cursorMiddleAnimator = GlobalAnimator.getObjectAnimator(cursorMiddle, GlobalAnimator.Property.ALPHA, 1.0f);
                    animatorList.add(cursorMiddleAnimator);
                }

                cursorMiddle.setVisibility(View.VISIBLE);
                cursorLeft.setVisibility(View.INVISIBLE);
                cursorRight.setVisibility(View.INVISIBLE);

                if(isShowPopup)
                {
                    togglePopUpLayout(true);
                }
            } else {
                if (!cursorLeft.isShown() || !cursorRight.isShown() || cursorLeft.getAlpha() == 0.0f || cursorRight.getAlpha() == 0.0f) {
                    ObjectAnimator cursorLeftAnimator = GlobalAnimator.getObjectAnimator(cursorLeft, GlobalAnimator.Property.ALPHA, 1.0f);
                    ObjectAnimator cursorRightAnimator = GlobalAnimator.getObjectAnimator(cursorRight, GlobalAnimator.Property.ALPHA, 1.0f);

                    animatorList.add(cursorLeftAnimator);
                    animatorList.add(cursorRightAnimator);
                }

                cursorMiddle.setVisibility(View.INVISIBLE);
                cursorLeft.setVisibility(View.VISIBLE);
                cursorRight.setVisibility(View.VISIBLE);

                popupLayout.setVisibility(View.INVISIBLE);
            }

            if(!animatorList.isEmpty())
            {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(200);
                animatorSet.playTogether(animatorList);
                animatorSet.start();
            }
        }
        else
        {
            cursorLeft.setVisibility(View.INVISIBLE);
            cursorMiddle.setVisibility(View.INVISIBLE);
            cursorRight.setVisibility(View.INVISIBLE);

            popupLayout.setVisibility(View.INVISIBLE);
        }

        // The enabled flag follows the current isShown state. showHideCursorWithScrollEvent then
        // uses it to tell whether a view is currently faded in, so it only fades each view in or
        // out once.
        cursorMiddle.setEnabled(cursorMiddle.isShown());
        cursorLeft.setEnabled(cursorLeft.isShown());
        cursorRight.setEnabled(cursorRight.isShown());
        popupLayout.setEnabled(popupLayout.isShown());
    }

    /**
     * 커서 라인이 깜빡거리도록 설정
     * @param show
     */
    public void showHideCursorLine(boolean show)
    {
        // The blink starts only when the line goes from hidden to shown. Hiding cancels the blink
        // before making the line invisible.
        if(cursorEnable && show)
        {
            if(!cursorLine.isShown())
            {
                cursorLine.setVisibility(View.VISIBLE);

                if(!blinkAnimator.isStarted())
                    blinkAnimator.start();
            }
        }
        else
        {
            if(cursorLine.isShown())
            {
                blinkAnimator.cancel();
                cursorLine.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The view's y is compared with the bottom limit (bottom minus limit height). Below it, the
     * view fades out in any scroll state. Above it, the view fades out on START and fades back in
     * on END. An equal y changes nothing. With a limit of 1000, y=1050 always fades out, while
     * y=900 hides during the scroll and returns when it ends.
     */
    public void showHideCursorWithScrollEvent(DecoItem.ScrollState scrollState, final View view)
    {
        float cursorY = view.getY();
        float textY = textScrollBounds.bottom - getCursorScrollLimitHeight();
        if(cursorY > textY)
        {
            if(view.isEnabled())
            {
                view.setEnabled(false);

                GlobalAnimator.animateView(view, 0.2f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View _view, List<PropertyValuesHolder> holderList) {
                        holderList.add(GlobalAnimator.getAlphaHolder(0));
                    }
                });
            }
        }
        else if(cursorY < textY)
        {
            if(scrollState == DecoItem.ScrollState.START && view.isEnabled())
            {
                view.setEnabled(false);

                GlobalAnimator.animateView(view, 0.2f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View _view, List<PropertyValuesHolder> holderList) {
                        holderList.add(GlobalAnimator.getAlphaHolder(0));
                    }
                });
            }
            else if(scrollState == DecoItem.ScrollState.END && !view.isEnabled())
            {
                view.setEnabled(true);

                GlobalAnimator.animateView(view, 0.2f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View _view, List<PropertyValuesHolder> holderList) {
                        holderList.add(GlobalAnimator.getAlphaHolder(1));
                    }
                });
            }
        }
    }

    /**
     * The item must be a DecoView. In single-tap mode the middle handle fades. Otherwise the side
     * handles fade only when the DecoView reports no cursor touch, so a handle being dragged stays
     * visible. The popup is handled only while it is shown.
     */
    public void showHideCursorWithScrollEvent(DecoItem decoItem, DecoItem.ScrollState scrollState)
    {
        DecoView decoView = (DecoView) decoItem;
        // 선택 모드일 때
        if(isSingleTapMode)
        {
            showHideCursorWithScrollEvent(scrollState, cursorMiddle);

            if(popupLayout.isShown())
            {
                showHideCursorWithScrollEvent(scrollState, popupLayout);
            }
        }
        // 롱탭 모드일 때
        else
        {
            if(!decoView.isCursorTouched())
            {
                showHideCursorWithScrollEvent(scrollState, cursorLeft);
                showHideCursorWithScrollEvent(scrollState, cursorRight);
            }

            if(popupLayout.isShown())
            {
                showHideCursorWithScrollEvent(scrollState, popupLayout);
            }
        }
    }

    /**
     * The popup shows only when the cursor is enabled, the keyboard tab is active, its clamped y
     * is between 0 and the scroll limit, and the clipboard has a primary clip. It is always moved
     * to its position first, even when those checks then keep it hidden.
     */
    public void togglePopUpLayout(boolean show)
    {
        if(cursorEnable && show && TextViewManager.textTabMenu == TextViewManager.TabMenuType.KEYBOARD)
        {
            PointF popupPoint = getPastPosition(lineBounds.centerX() - (popupLayoutW/2), lineBounds.top - popupLayoutH - getPopUpPaddingBottom());

            popupLayout.setX(popupPoint.x);
            popupLayout.setY(popupPoint.y);

            if((popupPoint.y > 0) && (popupPoint.y < getCursorScrollLimitY()))
            {
                if(!fadeInAnimator.isRunning())
                {
                    // 클립보드에 내용이 있을 때에만 팝업창이 보이도록 처리
                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    if(clipboardManager.hasPrimaryClip())
                    {
                        // A running fade-out is cancelled before the fade-in so the two animators
                        // do not both drive the popup's alpha.
                        if(fadeOutAnimator.isRunning())
                        {
                            fadeOutAnimator.cancel();
                        }

                        fadeInAnimator.start();
                    }
                }
            }
        }
        else
        {
            // The fade-out runs only if the popup is shown and not already fading out, and any
            // running fade-in is cancelled so it cannot make the popup visible again.
            if(popupLayout.isShown() && !fadeOutAnimator.isRunning())
            {
                if(fadeInAnimator.isRunning())
                {
                    fadeInAnimator.cancel();
                }

                fadeOutAnimator.start();
            }
        }
    }

    /**
     * Rounded white box behind the popup labels with a blurred black shadow. Both are drawn before
     * super.dispatchDraw, so the labels are painted on top.
     */
    public class PopUpViewGroup extends LinearLayout {

        private Paint paint;
        private Paint shadowPaint;
        private RectF rectF = new RectF();

        public PopUpViewGroup(Context context) {
            super(context);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);

            shadowPaint = new Paint();
            shadowPaint.setAntiAlias(true);
            shadowPaint.setStyle(Paint.Style.FILL);
            shadowPaint.setColor(Color.BLACK);
            shadowPaint.setMaskFilter(new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL));
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // The rect is inset 3 px on every side to leave room for the 3 px blur. The corner
            // radius is 5% of the height, so a height of 98 gives 4.9. The shadow is drawn first
            // so the white fill covers all of it except the blurred edge.
            rectF.set(3, 3, getWidth() - 3, getHeight() - 3);
            float radius = getHeight() * 0.05f;
            canvas.drawRoundRect(rectF, radius, radius, shadowPaint);
            canvas.drawRoundRect(rectF, radius, radius, paint);

            super.dispatchDraw(canvas);
        }
    }

    /**
     * Taps on the paste label call onPasteClick and taps on the select-all label call
     * onSelecAllClick.
     */
    public interface CursorEventListener
    {
        void onPasteClick();
        void onSelecAllClick();
    }
}
