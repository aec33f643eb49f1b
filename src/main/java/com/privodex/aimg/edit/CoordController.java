/*
 * Computes the on-screen layout of an image editor's bars and overlays from the measured size of
 * frameView and a set of feature switches. Bars stack upward from the frame's bottom edge: bottom
 * bar, function bar, control bar, sub-control bar, then overlay and sub-overlay bars above them.
 * Each rect method subtracts the heights of the bars beneath it from the measured frame height.
 * Height methods return zero when their bar's use switch is off, so disabled bars drop out of
 * every sum without special cases. The shown flags and the in-app banner switches shift the image
 * area, histogram, notice and banner positions, and frameView must be laid out before any rect
 * method is called.
 */
package com.privodex.aimg.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.manager.ImageManager;
import com.privodex.util.PositionUtil;

public class CoordController {

    @SuppressWarnings("unused")
    private static final String TAG = "CoordController";

    /**
     * The two ways bars enter the frame; the rect methods take an isAnimation flag that only
     * changes the result under push.
     */
    public enum MenuAnimationType {
        MenuAnimationTypePush,
        MenuAnimationTypeFade
    }

    /**
     * Every bar rect is derived from this view's measured width and height, so it must be set and
     * measured before the rect methods run.
     */
    protected ViewGroup frameView;

    /**
     * Positions a bar can occupy; getBarHeightForPosition maps each to a height, and the seek bar
     * position picks CONTROL or OVERLAY to decide which bars exist.
     */
    public enum BarPositionType {
        BOTTOM,
        FUNCTION,
        CONTROL,
        SUB_CONTROL,
        OVERLAY,
        SUB_OVERLAY,
    }

    protected boolean bottomBarToggle;

    /**
     * shownBottomBar, shownOverlayBar and shownSubOverlayBar feed the banner reference rect, and
     * the two overlay flags also feed the notice margin; they record what is visible now, while
     * the use methods say whether a bar exists at all.
     */
    protected boolean shownBottomBar;
    protected boolean shownFunctionBar;
    protected boolean shownControlBar;
    protected boolean shownSubControlBar;
    protected boolean shownOverlayBar;
    protected boolean shownSubOverlayBar;
    protected boolean shownTopViews;

    protected boolean shownHistogramView;
    /**
     * When set, the image area and histogram move down by the top banner height; a banner
     * positioned at the bottom contributes zero there.
     */
    protected boolean shownInAppBanner;

    /**
     * Static, so calls inside this class always resolve here; with fade returned, each rect method
     * returns the resting position and ignores isAnimation.
     */
    public static MenuAnimationType menuAnimationType() {
        return MenuAnimationType.MenuAnimationTypeFade;
    }


    /**
     * No bar view is supplied at this level; callers receive null for every position.
     */
    public View getBarForPosition(BarPositionType barPositionType) {
        return null;
    }

    /**
     * Dispatches each position to its height getter; all six values are matched, so only a null
     * position falls through to 0, and because == is used a null argument does not throw.
     */
    public int getBarHeightForPosition(BarPositionType barPositionType) {
        if (barPositionType == BarPositionType.BOTTOM) {
            return getBottomBarHeight();
        }
        if (barPositionType == BarPositionType.FUNCTION) {
            return getFunctionBarHeight();
        }
        if (barPositionType == BarPositionType.CONTROL) {
            return getControlBarHeight();
        }
        if (barPositionType == BarPositionType.SUB_CONTROL) {
            return getSubControlBarHeight();
        }
        if (barPositionType == BarPositionType.OVERLAY) {
            return getOverlayBarHeight();
        }
        if (barPositionType == BarPositionType.SUB_OVERLAY) {
            return getSubOverlayBarHeight();
        }

        return 0;
    }

    /**
     * Alpha is (int)(255 * 0.1f) = 25, so the line is white at roughly ten percent opacity.
     */
    public int getBarLineColor() {
        return Color.argb((int) (255 * 0.1f), 255, 255, 255);
    }

    public int getBarLineHeight() {
        return GlobalResource.getPxInt(1f);
    }

    /**
     * Only the rect's width and height reach the layout params; its left and top are not applied,
     * so the caller positions the returned view.
     */
    public View getBarLineViewWithRect(Context context, Rect rect) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(rect.width(), rect.height());

        View lineView = new View(context);
        lineView.setLayoutParams(layoutParams);
        lineView.setBackgroundColor(getBarLineColor());

        return lineView;
    }

    public int getBottomBarHeight() {
        return GlobalResource.getPxInt(48f);
    }

    /**
     * Under push, the animation rect starts at the frame's bottom edge and extends one bar height
     * below it, off-screen, while the resting rect sits flush with the bottom; fade always uses
     * the resting rect.
     */
    public Rect getBottomBarRect(boolean isAnimation) {
        if (menuAnimationType() == MenuAnimationType.MenuAnimationTypeFade) {
            return new Rect(0,
                    frameView.getMeasuredHeight() - getBottomBarHeight(),
                    frameView.getMeasuredWidth(),
                    frameView.getMeasuredHeight());
        }

        if (isAnimation) {
            return new Rect(0,
                    frameView.getMeasuredHeight(),
                    frameView.getMeasuredWidth(),
                    frameView.getMeasuredHeight() + getBottomBarHeight());

        } else {
            return new Rect(0,
                    frameView.getMeasuredHeight() - getBottomBarHeight(),
                    frameView.getMeasuredWidth(),
                    frameView.getMeasuredHeight());
        }
    }

    /**
     * Passes the full glass size together with the control bar's band inside it, which starts
     * below the sub-control band; the tint is a dark gray at alpha 216 of 255.
     */
    public Bitmap getControlBarGlassBitmap() {
        AGSize contentSize = getGlassContextSize();
        Rect controlRect = getControlBarRect(false);
        return ImageManager.getManager().getGlassMenuBitmap(contentSize,
                new Rect(0, getSubControlBarHeight(), contentSize.width, getSubControlBarHeight() + controlRect.height()),
                Color.argb(216, 16, 17, 18), true);
    }

    /**
     * Nonzero only when seek bars exist and are placed in the control position.
     */
    public int getControlBarHeight() {
        if (useControlBar())
            return GlobalResource.getPxInt(38f);

        return 0;
    }

    /**
     * The control bar sits directly above the bottom and function bars: with a 2000 px frame and
     * bottom, function and control heights of 144, 135 and 114, y = 2000 - 144 - 135 - 114 = 1607
     * and the rect spans 1607 to 1721. Under push animation it is placed below the frame instead,
     * under the off-screen sub-control band.
     */
    public Rect getControlBarRect(boolean isAnimation) {
        if (menuAnimationType() == MenuAnimationType.MenuAnimationTypeFade) {
            int y = frameView.getMeasuredHeight() - getBottomBarHeight() - getFunctionBarHeight() - getControlBarHeight();
            return new Rect(0, y, frameView.getMeasuredWidth(), y + getControlBarHeight());
        }

        if (isAnimation) {
            int y = frameView.getMeasuredHeight() + getSubControlBarHeight();
            return new Rect(0, y, frameView.getMeasuredWidth(), y + getControlBarHeight());

        } else {
            int y = frameView.getMeasuredHeight() - getBottomBarHeight() - getFunctionBarHeight() - getControlBarHeight();
            return new Rect(0, y, frameView.getMeasuredWidth(), y + getControlBarHeight());
        }
    }

    /**
     * The function band starts after the sub-control and control bands, giving the top-to-bottom
     * order sub-control, control, function inside the glass area.
     */
    public Bitmap getFunctionBarGlassBitmap() {
        AGSize contentSize = getGlassContextSize();
        Rect functionRect = getFunctionBarRect(false);
        return ImageManager.getManager().getGlassMenuBitmap(contentSize,
                new Rect(0, getControlBarHeight() + getSubControlBarHeight(), contentSize.width, getControlBarHeight() + getSubControlBarHeight() + functionRect.height()),
                Color.argb(216, 16, 17, 18), true);
    }

    public int getFunctionBarHeight() {
        if (useFunctionBar())
            return GlobalResource.getPxInt(45f);

        return 0;
    }

    /**
     * Spans from the bottom bar's top edge upward by the function height; a zero height gives an
     * empty rect at that edge.
     */
    public Rect getFunctionBarRect(boolean isAnimation) {
        if (menuAnimationType() == MenuAnimationType.MenuAnimationTypeFade) {
            return new Rect(0,
                    frameView.getMeasuredHeight() - getBottomBarHeight() - getFunctionBarHeight(),
                    frameView.getMeasuredWidth(),
                    frameView.getMeasuredHeight() - getBottomBarHeight());
        }

        if (isAnimation) {
            return new Rect(0,
                    frameView.getMeasuredHeight() + getSubControlBarHeight() + getControlBarHeight(),
                    frameView.getMeasuredWidth(),
                    frameView.getMeasuredHeight() + getSubControlBarHeight() + getControlBarHeight() + getFunctionBarHeight());

        } else {
            return new Rect(0,
                    frameView.getMeasuredHeight() - getBottomBarHeight() - getFunctionBarHeight(),
                    frameView.getMeasuredWidth(),
                    frameView.getMeasuredHeight() - getBottomBarHeight());
        }
    }

    /**
     * Zero here, which sends getFunctionBarViewWidth to its fewest-buttons branch.
     */
    public int getFunctionBarViewButtonCount() {
        return 0;
    }

    /**
     * Spreads the buttons evenly: the width left after padding and all button widths is split into
     * count - 1 gaps, and button i starts at paddingLeft + i * (width + gap). For a 786 px bar
     * with no padding and four 120 px buttons, space = 786 - 480 = 306, the gap is 102, and index
     * 2 starts at 2 * 222 = 444.
     */
    public Rect getFunctionBarViewButtonRectAt(int index) {
        AGSize size = getFunctionBarViewButtonSize();
        int space = getFunctionBarViewWidth() - getFunctionBarViewPaddingLeft() - getFunctionBarViewPaddingRight() - (size.width * getFunctionBarViewButtonCount());
        space = space / (getFunctionBarViewButtonCount() - 1);
        int marginLeft = (size.width + space) * index;
        int x = marginLeft + getFunctionBarViewPaddingLeft();
        // Evaluates to zero, so each button rect starts at y 0 of the bar.
        int marginTop = (size.height - size.height) / 2;
        int y = marginTop;

        return new Rect(x, y, x + size.width, y + size.height);
    }

    public AGSize getFunctionBarViewButtonSize() {
        return new AGSize();
    }

    public int getFunctionBarViewPaddingLeft() {
        return 0;
    }

    public int getFunctionBarViewPaddingRight() {
        return 0;
    }

    /**
     * Takes the shorter side of the content size, derives a base width from what remains after a
     * fixed left margin and half the spare width, scales it by button count, caps it, and rounds
     * down to an even number. On a phone with a 1080 px short side, if getPxInt gives 900 for 300,
     * 186 for 62 and 144 for 48, with four buttons: gap = 180, base = 1080 - 186 - 90 = 804, 804 *
     * 0.98 truncates to 787, the 936 cap leaves it, and the result is 786.
     */
    public int getFunctionBarViewWidth() {
        int maxLength = (GlobalFeature.getContentSize().width < GlobalFeature.getContentSize().height) ? GlobalFeature.getContentSize().width : GlobalFeature.getContentSize().height;

        int minWidth = GlobalResource.getPxInt(300f);

        int minMarginGap;
        int minMarginLeft;
        int minMarginRight;

        if (GlobalFeature.getScreenType().isTablet()) {
            // On tablets the width is worked out against 65 percent of the short side instead of
            // all of it.
            int imageWidth = (int)(maxLength * 0.65f);

            minMarginGap = imageWidth - minWidth;
            minMarginLeft = GlobalResource.getPxInt(62f);
            minMarginRight = (int)(imageWidth - minMarginLeft - (minMarginGap * 0.5f));

        } else {
            int imageWidth = maxLength;

            minMarginGap = imageWidth - minWidth;
            minMarginLeft = GlobalResource.getPxInt(62f);
            minMarginRight = (int)(imageWidth - minMarginLeft - (minMarginGap * 0.5f));
        }

        int useMinWidth;
        int useMaxWidth;

        // Both branches use the same lower value; only the cap differs, 65 percent of the short
        // side on tablets versus the short side minus getPxInt(48f) on phones.
        if (GlobalFeature.getScreenType().isTablet()) {
            useMinWidth = (minMarginRight);
            useMaxWidth = (int)(maxLength * 0.65f);

        } else {
            useMinWidth = (minMarginRight);
            useMaxWidth = maxLength - GlobalResource.getPxInt(48f);
        }

        int functionWidth;
        if (getFunctionBarViewButtonCount() >= 5) {
            if (GlobalFeature.getScreenType().isTablet()) {
                functionWidth = (int)(useMinWidth * 1.07f);

            } else {
                functionWidth = (int)(useMinWidth * 1.05f);
            }

        } else if (getFunctionBarViewButtonCount() == 4) {
            if (GlobalFeature.getScreenType().isTablet()) {
                functionWidth = (int)(useMinWidth * 0.99f);

            } else {
                functionWidth = (int)(useMinWidth * 0.98f);
            }

        } else {
            functionWidth = (int)(useMinWidth * 0.88f);
        }

        functionWidth = (functionWidth > useMaxWidth) ? useMaxWidth : functionWidth;

        // functionWidth / 2 is integer division, so the halving truncates before Math.round sees
        // it, and doubling gives the largest even number not above the width: 787 becomes 786.
        int roundValue = Math.round(functionWidth / 2);

        functionWidth = roundValue * 2;

        return functionWidth;
    }

    /**
     * The height is the sum of the function, control and sub-control rects, each zero when its bar
     * is off; when all three are off the default AGSize is returned instead.
     */
    public AGSize getGlassContextSize() {
        Rect functionRect = getFunctionBarRect(false);
        Rect controlRect = getControlBarRect(false);
        Rect subControlRect = getSubControlBarRect(false);

        if (useFunctionBar() || useControlBar() || useSubControlBar()) {
            return new AGSize(frameView.getMeasuredWidth(), functionRect.height() + controlRect.height() + subControlRect.height());
        }

        return new AGSize();
    }

    public int getHistogramGraphDefaultMargin() {
        if (GlobalFeature.getScreenType().isPhone())
            return GlobalResource.getPxInt(3f);

        return GlobalResource.getPxInt(5f);
    }

    /**
     * On phones one of three fixed rects is chosen by the content's short side; other screen types
     * get a single larger rect. The values are passed as left, top, right, bottom.
     */
    public Rect getHistogramViewRect() {
        Rect histogramViewRect;

        if (GlobalFeature.getScreenType().isPhone()) {

            // 320 이하 : 123 x 68 (x 8 y 8)
            if (GlobalFeature.getContentSize().getShortLength() <= GlobalResource.getPxInt(320f)) {
                histogramViewRect = new Rect(GlobalResource.getPxInt(8.0f), GlobalResource.getPxInt(8.0f), GlobalResource.getPxInt(123f), GlobalResource.getPxInt(68f));
            }
            // 400 이하 : 168 x 92 (x 8 y 8)
            else if (GlobalFeature.getContentSize().getShortLength() <= GlobalResource.getPxInt(400f)) {
                histogramViewRect = new Rect(GlobalResource.getPxInt(8.0f), GlobalResource.getPxInt(8.0f), GlobalResource.getPxInt(168f), GlobalResource.getPxInt(92f));
            }
            // 그 이상 : 192 x 104 (x 8 y 8)
            else {
                histogramViewRect = new Rect(GlobalResource.getPxInt(8.0f), GlobalResource.getPxInt(8.0f), GlobalResource.getPxInt(192f), GlobalResource.getPxInt(104f));
            }

        } else {
            histogramViewRect = new Rect(GlobalResource.getPxInt(10.0f), GlobalResource.getPxInt(10.0f), GlobalResource.getPxInt(302f), GlobalResource.getPxInt(142f));
        }

        // With the banner shown, the rect moves down by the top banner height and keeps its width
        // and height.
        if (shownInAppBanner) {
            return new Rect(histogramViewRect.left, histogramViewRect.top + getInAppBannerTopHeight(), histogramViewRect.left + histogramViewRect.width(), histogramViewRect.top + getInAppBannerTopHeight() + histogramViewRect.height());

        } else {
            return histogramViewRect;
        }
    }

    public Rect getImageLayoutRect() {
        return getImageLayoutRect(shownInAppBanner);
    }

    /**
     * Starts from frameView's rect in window coordinates, pulls each edge in by the matching
     * inset, and also lifts the bottom by the window's top inset from GlobalFeature.
     */
    public Rect getImageLayoutRect(boolean _shownInAppBanner) {
        Rect frameRect = PositionUtil.getRectInWindow(frameView);
        Rect insets = getImageViewInsetsWithShownInAppBanner(_shownInAppBanner);

        int left = frameRect.left + insets.left;
        int top = frameRect.top + insets.top;
        int right = frameRect.right - insets.right;
        int bottom = frameRect.bottom - insets.bottom - GlobalFeature.getWindowInsetTop();

        return new Rect(left, top, right, bottom);
    }

    public Rect getImageViewInsets() {
        return getImageViewInsetsWithShownInAppBanner(shownInAppBanner);
    }

    /**
     * The bottom inset is the whole non-overlay bar stack, keeping the image above those bars; the
     * top inset comes from getInAppBannerTopHeight, which is zero unless the banner is enabled and
     * positioned at the top, so the flag alone does not shift the image.
     */
    public Rect getImageViewInsetsWithShownInAppBanner(boolean _shownInAppBanner) {
        // in-app 배너사용
        if (_shownInAppBanner) {
            return new Rect(0, getInAppBannerTopHeight(), 0, getBottomBarHeight() + getFunctionBarHeight() + getControlBarHeight() + getSubControlBarHeight());
        }

        // 기본
        else {
            return new Rect(0, 0, 0, getBottomBarHeight() + getFunctionBarHeight() + getControlBarHeight() + getSubControlBarHeight());
        }
    }

    /**
     * Mirrors getInAppBannerTopHeight: nonzero only when in-app and banner are enabled and the
     * banner is not at the top.
     */
    public int getInAppBannerBottomHeight() {
        if (useInApp() && useInAppBanner() && !isInAppBannerPositionTop()) {
            return getInAppBannerViewHeight();

        } else {
            return 0;
        }
    }

    public int getInAppBannerBottomMargin() {
        return GlobalResource.getPxInt(10f);
    }

    public Rect getInAppBannerReferenceRect() {
        return getInAppBannerReferenceRectWithNotOverlayBarsHidden(!shownBottomBar, !shownOverlayBar, !shownSubOverlayBar);
    }

    /**
     * A top banner spans the frame's width from y 0. Otherwise the banner is centered horizontally
     * and lifted above the bars beneath it plus a margin. For a 2000 px frame, a 186 px banner, a
     * 258 px bar stack, a visible 120 px overlay bar, a hidden sub-overlay bar and a 30 px margin:
     * offset = 186 + 258 + 120 + 30 = 594, y = 1406, and the rect spans 1406 to 1592.
     */
    public Rect getInAppBannerReferenceRectWithNotOverlayBarsHidden(boolean hiddenBottomBar, boolean hiddenOverlayBar, boolean hiddenSubOverlayBar) {
        if (isInAppBannerPositionTop()) {
            return new Rect(0, 0, frameView.getMeasuredWidth(), getInAppBannerViewHeight());

        } else {
            int offsetHeight = getInAppBannerViewHeight();
            int offsetWidth = getInAppBannerViewWidth();

            if (!hiddenBottomBar) {
                offsetHeight += getNotOverlayBarsHeight();
            } else {
                // The bottom and function bars still sit below the banner.
                offsetHeight += getBottomBarHeight() + getFunctionBarHeight();
            }
            // Overlay and sub-overlay heights count only when visible, and each height is already
            // zero when its bar is unused.
            if (!hiddenOverlayBar) {
                offsetHeight += getOverlayBarHeight();
            }
            if (!hiddenSubOverlayBar) {
                offsetHeight += getSubOverlayBarHeight();
            }

            offsetHeight += getInAppBannerBottomMargin();

            int x = (frameView.getMeasuredWidth() - offsetWidth) / 2;
            int y = frameView.getMeasuredHeight() - offsetHeight;

            // The rect's height is only the banner's, so the margin and bar heights in the offset
            // all end up below it.
            return new Rect(x, y, x + offsetWidth, y + getInAppBannerViewHeight());
        }
    }

    public int getInAppBannerTopHeight() {
        if (useInApp() && useInAppBanner() && isInAppBannerPositionTop()) {
            return getInAppBannerViewHeight();

        } else {
            return 0;
        }
    }

    public int getInAppBannerViewHeight() {
        return GlobalResource.getPxInt(62f);
    }

    public int getInAppBannerViewWidth() {
        return GlobalResource.getPxInt(203f);
    }

    /**
     * Sum of the four bars stacked at the bottom; the overlay bars and the bottom-positioned
     * banner are placed above this total.
     */
    public int getNotOverlayBarsHeight() {
        return getBottomBarHeight() + getFunctionBarHeight() + getControlBarHeight() + getSubControlBarHeight();
    }

    /**
     * Negative base values, from 70 in portrait and 50 otherwise, which getNoticeMargin then
     * adjusts.
     */
    public int getNoticeDefaultMarginHeight() {
        if (isPortrait())
            return -GlobalResource.getPxInt(70f);

        else
            return -GlobalResource.getPxInt(50f);
    }

    public Rect getNoticeInsets() {
        return new Rect(0, 0, 0, 0);
    }

    /**
     * Adds the heights of visible overlay bars, subtracts the orientation offset, and subtracts
     * that result from the default margin. In portrait with no overlay bar visible, taking unit
     * conversions at face value, marginHeight = -35 and the height is -70 - (-35) = -35; a visible
     * 40 px overlay bar makes marginHeight 5 and the height -75.
     */
    public AGSize getNoticeMargin() {
        float marginHeight = 0;

        if (useOverlayBar() && shownOverlayBar) {
            marginHeight += getOverlayBarHeight();
        }

        if (useSubOverlayBar() && shownSubOverlayBar) {
            marginHeight += getSubOverlayBarHeight();
        }

        marginHeight -= getNoticeMarginOffset();

        // The subtraction is done in float and then truncated toward zero by the int cast.
        return new AGSize(0, (int)(getNoticeDefaultMarginHeight() - marginHeight));
    }

    public float getNoticeMarginOffset() {
        if (isPortrait())
            return GlobalResource.getPx(35f);

        else
            return GlobalResource.getPx(25f);
    }

    public AGSize getOffsetInsets() {
        return new AGSize();
    }

    public int getOverlayBarHeight() {
        if (useOverlayBar()) {
            return GlobalResource.getPxInt(40f);
        }

        return 0;
    }

    /**
     * The offset from the frame bottom is the non-overlay stack plus the bar's own height, so the
     * resting bar ends at the stack's top edge. Under push, a hidden bottom stack drops out of the
     * offset, and an animating bar omits its own height, so its top edge rests where its bottom
     * edge would otherwise be.
     */
    public Rect getOverlayBarRect(boolean isAnimation, boolean hiddenBottomBar, boolean hiddenSubOverlayBar) {
        int bottom = 0;

        // Offset Y 구하기
        if (menuAnimationType() == MenuAnimationType.MenuAnimationTypeFade) {
            bottom = getNotOverlayBarsHeight();
        } else {
            if (!hiddenBottomBar)
                bottom += getNotOverlayBarsHeight();
        }

        // Offset Y 구하기
        if (menuAnimationType() == MenuAnimationType.MenuAnimationTypeFade || !isAnimation) {
            bottom += getOverlayBarHeight();
        }

        int y = frameView.getMeasuredHeight() - bottom;

        return new Rect(0, y, frameView.getMeasuredWidth(), y + getOverlayBarHeight());
    }

    public int getSeekBarCount() {
        return 0;
    }

    public int getSeekBarHeight(int count) {
        return GlobalResource.getPxInt(44f);
    }

    public int getSeekBarLayoutHeight(int count) {
        return GlobalResource.getPxInt(38f);
    }

    /**
     * Centers the layout horizontally in the frame and vertically within the height of the bar
     * that holds the seek bars; with the default control and layout heights both from
     * getPxInt(38f), y is 0. With no seek bars an empty Rect is returned.
     */
    public Rect getSeekBarLayoutRect() {
        if (useSeekBar()) {
            int width = getSeekBarLayoutWidth(getSeekBarCount());
            int height = getSeekBarLayoutHeight(getSeekBarCount());

            int targetHeight = getSeekBarTargetHeight();

            int x = (int)Math.floor((frameView.getMeasuredWidth() - width) / 2);
            int y = (targetHeight - height) / 2;

            return new Rect(x, y, x + width, y + height);

        } else {
            return new Rect();
        }
    }

    /**
     * Uses the frame's shorter side. Tablets with exactly one seek bar take 80 percent of it;
     * otherwise the padding is removed from each side.
     */
    public int getSeekBarLayoutWidth(int count) {
        int maxLength = (frameView.getMeasuredWidth() < frameView.getMeasuredHeight()) ? frameView.getMeasuredWidth() : frameView.getMeasuredHeight();

        if (GlobalFeature.getScreenType().isTablet() && count == 1)
            return (int)(maxLength * 0.8f);

        else
            return maxLength - (getSeekBarLayoutWidthPadding(count) * 2);
    }

    public int getSeekBarLayoutWidthPadding(int count) {
        return GlobalResource.getPxInt(17f);
    }

    public BarPositionType getSeekBarPositionType() {
        return BarPositionType.CONTROL;
    }

    public Rect getSeekBarRectWithSeekBarPosition(int position) {
        return getSeekBarRectWithSeekBarPosition(position, getSeekBarCount());
    }

    /**
     * Seek bars sit side by side from x 0 with a fixed gap, and a position at or past count is
     * clamped to the last slot. With a 1000 px layout, a 42 px gap and three bars, the width is
     * (1000 - 84) / 3 = 305, so position 1 starts at 347 and position 5 lands on slot 2 at 694.
     */
    public Rect getSeekBarRectWithSeekBarPosition(int position, int count) {
        int width = getSeekBarWidth(count);
        int seekPadding = getSeekBarWidthPadding(count);

        if (position < count) {
            int x = position * (seekPadding + width);
            return new Rect(x, 0, x + width, getSeekBarLayoutHeight(count));

        } else {
            int x = (count - 1) * (seekPadding + width);
            return new Rect(x, 0, x + width, getSeekBarLayoutHeight(count));
        }
    }

    public int getSeekBarTargetHeight() {
        return getBarHeightForPosition(getSeekBarPositionType());
    }

    /**
     * The layout width minus the count - 1 gaps is split evenly; integer division drops the
     * remainder.
     */
    public int getSeekBarWidth(int count) {
        return (getSeekBarLayoutWidth(count) - (getSeekBarWidthPadding(count) * (count - 1))) / count;
    }

    public int getSeekBarWidthPadding(int count) {
        return GlobalResource.getPxInt(14f);
    }

    /**
     * The sub-control band is the top slice of the glass area, from y 0 down by its own height.
     */
    public Bitmap getSubControlBarGlassBitmap() {
        AGSize contentSize = getGlassContextSize();
        Rect subControlRect = getSubControlBarRect(false);
        return ImageManager.getManager().getGlassMenuBitmap(contentSize,
                new Rect(0, 0, contentSize.width, subControlRect.height()),
                Color.argb(216, 16, 17, 18), true);
    }

    public int getSubControlBarHeight() {
        if (useSubControlBar())
            return GlobalResource.getPxInt(38f);

        return 0;
    }

    /**
     * The sub-control bar is the topmost of the stacked non-overlay bars; under push animation it
     * starts at the frame's bottom edge, just below the visible area.
     */
    public Rect getSubControlBarRect(boolean isAnimation) {
        if (menuAnimationType() == MenuAnimationType.MenuAnimationTypeFade) {
            int y = frameView.getMeasuredHeight() - getBottomBarHeight() - getFunctionBarHeight() - getControlBarHeight() - getSubControlBarHeight();
            return new Rect(0, y, frameView.getMeasuredWidth(), y + getSubControlBarHeight());
        }

        if (isAnimation) {
            return new Rect(0, frameView.getMeasuredHeight(), frameView.getMeasuredWidth(), frameView.getMeasuredHeight() + getSubControlBarHeight());

        } else {
            int y = frameView.getMeasuredHeight() - getBottomBarHeight() - getFunctionBarHeight() - getControlBarHeight() - getSubControlBarHeight();
            return new Rect(0, y, frameView.getMeasuredWidth(), y + getSubControlBarHeight());
        }
    }

    public int getSubOverlayBarHeight() {
        if (useSubOverlayBar()) {
            return GlobalResource.getPxInt(40f);
        }

        return 0;
    }

    /**
     * Unlike getOverlayBarRect, hiddenBottomBar removes the bar stack from the offset even under
     * fade. The overlay height is added under fade, or when resting with the overlay bar shown,
     * and the bar's own height is added under fade or when resting, so the resting bar sits on top
     * of the overlay bar.
     */
    public Rect getSubOverlayBarRect(boolean isAnimation, boolean hiddenBottomBar, boolean hiddenOverlayBar, boolean hiddenSubTabBar) {
        // Offset Y 구하기
        int bottom;
        if (!hiddenBottomBar) {
            bottom = getNotOverlayBarsHeight();
        } else {
            bottom = 0;
        }

        // Offset Y 구하기
        if (menuAnimationType() == MenuAnimationType.MenuAnimationTypeFade || (!isAnimation && !hiddenOverlayBar)) {
            bottom += getOverlayBarHeight();
        }

        // Offset Y 구하기
        if (menuAnimationType() == MenuAnimationType.MenuAnimationTypeFade || !isAnimation) {
            bottom += getSubOverlayBarHeight();
        }

        int y = frameView.getMeasuredHeight() - bottom;
        return new Rect(0, y, frameView.getMeasuredWidth(), y + getSubOverlayBarHeight());
    }

    public int getSuperBottomBarHeight() {
        if (GlobalFeature.getScreenType().isPhone())
            return GlobalResource.getPxInt(52f);

        return GlobalResource.getPxInt(64f);
    }

    public boolean isInAppBannerPositionTop() {
        return false;
    }

    public boolean isPortrait() {
        return true;
    }

    public boolean useBottomBarToggle() {
        return false;
    }

    /**
     * With the seek bar position returned as CONTROL here, the control bar exists exactly when
     * there are seek bars.
     */
    public boolean useControlBar() {
        return useSeekBar() && getSeekBarPositionType() == BarPositionType.CONTROL;
    }

    public boolean useControlBarLineView() {
        return useFunctionBar();
    }

    public boolean useFunctionBar() {
        return false;
    }

    public boolean useHistogramView() {
        return false;
    }

    public boolean useInApp() {
        return false;
    }

    public boolean useInAppBanner() {
        return false;
    }

    /**
     * The overlay and sub-overlay bars use the same test, so both are present or both absent.
     */
    public boolean useOverlayBar() {
        return useSeekBar() && getSeekBarPositionType() == BarPositionType.OVERLAY;
    }

    /**
     * Any nonzero count, negative included, enables seek bars.
     */
    public boolean useSeekBar() {
        if (getSeekBarCount() != 0) {
            return true;
        }

        return false;
    }

    public boolean useSubControlBar() {
        return false;
    }

    /**
     * True when either the control bar or the function bar is used.
     */
    public boolean useSubControlBarLineView() {
        return useControlBar() || (!useControlBar() && useFunctionBar());
    }

    public boolean useSubOverlayBar() {
        return useSeekBar() && getSeekBarPositionType() == BarPositionType.OVERLAY;
    }
}
