/*
 * Computes the pixel geometry of an editing screen: the image area, a stack of bars along the
 * bottom of frameView, the overlay bars above that stack, seek bar slots, function bar buttons,
 * the histogram box and an in-app banner. Each bar height comes from a use predicate paired with a
 * height getter, and the height is zero when the predicate is false, so overriding the use
 * methods, getSeekBarCount or getSeekBarPositionType changes every rect derived from them. Most
 * rects are built from frameView's measured size, so frameView must be set and measured first. The
 * shown flags are state read by the inset, notice, histogram and banner calculations.
 */
package com.privodex.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.edit.manager.ImageManager;
import com.privodex.geometry.Size;
import com.privodex.global.GlobalDevice;
import com.privodex.global.GlobalResource;
import com.privodex.util.PositionUtil;

public class CoordController {
    private static final String TAG = "CoordController";

    /**
     * The reference for the rects: its window position for the image rect and its measured width
     * and height for the rest. It is never assigned here, and it must be non-null before any of
     * those methods run.
     */
    protected ViewGroup frameView;

    protected boolean shownTopViews;
    /**
     * Default argument for the no-argument image rect and image inset methods, and read directly
     * by getHistogramViewRect; when true, those results are pushed down by the top banner height.
     */
    protected boolean shownInAppBanner;
    /**
     * Negated and passed as hiddenBottomBars by getInAppBannerReferenceRect, so a visible bottom
     * stack raises a bottom-positioned banner.
     */
    protected boolean shownBottomBar;
    protected boolean shownFunctionBar;
    protected boolean shownControlBar;
    /**
     * Together with shownSubOverlayBar, decides which overlay heights shrink the notice margin and
     * which raise a bottom banner; a height counts only when its bar is also in use.
     */
    protected boolean shownOverlayBar;
    protected boolean shownSubControlBar;
    protected boolean shownSubOverlayBar;
    protected boolean shownHistogramView;

    protected boolean bottomBarToggle;

    /**
     * Keys for getBarHeightForPosition; getSeekBarPositionType picks one of these to host the seek
     * bars.
     */
    public static enum BarPositionType {

        BOTTOM,
        FUNCTION,
        CONTROL,
        SUB_CONTROL,
        OVERLAY,
        SUB_OVERLAY;

    }

    public static enum MenuAnimationType {

        MenuAnimationTypePush,
        MenuAnimationTypeFade

    }

    /**
     * Being static, the calls inside this class always bind here and get fade. The rect methods
     * therefore take their fade branches, and the forIn argument has no effect on the bottom,
     * function, control and sub control rects.
     */
    public static MenuAnimationType menuAnimationType() {
        return MenuAnimationType.MenuAnimationTypeFade;
    }

    /*****************************************************************
     * MARK: - Image
     *****************************************************************/

    public Rect getImageLayoutRect() {
        return getImageLayoutRect( shownInAppBanner );
    }

    /**
     * The parameter shadows the field of the same name. Takes frameView's rect in window
     * coordinates and shrinks it by the insets. For example, a window rect of (0,100,1080,2000)
     * with a 150 px bottom stack and no banner gives (0,100,1080,1850).
     */
    public Rect getImageLayoutRect( boolean shownInAppBanner ) {
        Rect rect = PositionUtil.getRectInWindow( frameView );

        Rect insetsRect = getImageViewInsetsWithShownInAppBanner( shownInAppBanner );

        int left = rect.left + insetsRect.left;
        int top = rect.top + insetsRect.top;
        int right = rect.right - insetsRect.right;
        int bottom = rect.bottom - insetsRect.bottom;

        return new Rect( left, top, right, bottom );
    }

    public Rect getImageViewInsets() {
        return getImageViewInsetsWithShownInAppBanner( shownInAppBanner );
    }

    /**
     * Left and right are always zero. Overlay bar heights are left out of the bottom inset, so
     * those bars lie inside the image area. The top inset stays zero even with the flag set unless
     * the banner is enabled and positioned at the top.
     */
    public Rect getImageViewInsetsWithShownInAppBanner( boolean shownInAppBanner ) {
        if ( shownInAppBanner ) {
            return new Rect( 0, getInAppBannerTopHeight(), 0, getNotOverlayBarsHeight() );
        }
        else {
            return new Rect( 0, 0, 0, getNotOverlayBarsHeight() );
        }
    }

    /*****************************************************************
     * MARK: - Popup Info
     *****************************************************************/

    public Size getNoticeMargin() {

        // Sums the heights of the overlay bars that are both used and shown, subtracts the offset,
        // and subtracts the result from the negative default. In portrait, with one 40 px overlay
        // shown, h = 40 - 35 = 5 and y = -70 - 5 = -75; with nothing shown, h = -35 and y = -35.
        float h = 0.f;

        if ( this.useOverlayBar() && this.shownOverlayBar ) {
            h += this.getOverlayBarHeight();
        }

        if ( this.useSubOverlayBar() && this.shownSubOverlayBar ) {
            h += this.getSubOverlayBarHeight();
        }

        // offset
        h -= getNoticeMarginOffset();

        // The float difference is truncated toward zero by the int cast; only the y component is
        // ever non-zero.
        return new Size(0, (int) (getNoticeDefaultMarginHeight() - h));
    }

    public Rect getNoticeInsets() {
        return new Rect( 0, 0, 0, 0 );
    }

    public int getNoticeDefaultMarginHeight() {
        // Returned negated: 70 units in portrait and 50 otherwise.
        return -(isPortrait() ? GlobalResource.getPxInt(70) : GlobalResource.getPxInt(50));
    }

    public float getNoticeMarginOffset() {
        return isPortrait() ? GlobalResource.getPx(35.f) : GlobalResource.getPx(25.f);
    }

    public boolean isPortrait() {
        // Always true here, so the notice methods use their portrait values unless a subclass
        // overrides this.
        return true;
    }

    /*****************************************************************
     * MARK: - Bar
     *****************************************************************/

    // is available for bottom bar toggle
    public boolean useBottomBarToggle() {
        return false;
    }

    public boolean useInApp() { return false; }

    // is used seek bar
    public boolean useSeekBar() {
        // The base count is 0, so by default the control, overlay and sub overlay bars are all
        // unused and their heights are 0.
        return getSeekBarCount() != 0;
    }

    public boolean useFunctionBar() {
        return false;
    }
    public boolean useControlBar() {
        return this.useSeekBar() && getSeekBarPositionType() == CoordController.BarPositionType.CONTROL;
    }
    public boolean useSubControlBar() {
        return false;
    }
    /**
     * True only when seek bars exist and are placed at OVERLAY; useControlBar makes the same test
     * for CONTROL, so at most one of the two holds at a time.
     */
    public boolean useOverlayBar() {
        return this.useSeekBar() && getSeekBarPositionType() == CoordController.BarPositionType.OVERLAY;
    }
    public boolean useSubOverlayBar() {
        return this.useSeekBar() && getSeekBarPositionType() == CoordController.BarPositionType.OVERLAY;
    }

    public boolean useHistogramView() {
        return false;
    }

    public boolean useInAppBanner() {
        return false;
    }
    public boolean isInAppBannerPositionTop() {
        return true;
    }

    public boolean useControlBarLineView() {
        return this.useFunctionBar();
    }

    public boolean useSubControlBarLineView() {
        // Reduces to useControlBar() or useFunctionBar(): the second operand is reached only when
        // the control bar is unused.
        return this.useControlBar() || (!this.useControlBar() && this.useFunctionBar());
    }

    // get bar height by position
    public int getBarHeightForPosition( BarPositionType position ) {
        // A null or unmatched position matches no branch and falls through to 0. Each getter also
        // returns 0 when its bar is unused.
        if ( position == BarPositionType.BOTTOM ) {
            return this.getBottomBarHeight();
        }
        else if ( position == BarPositionType.FUNCTION ) {
            return this.getFunctionBarHeight();
        }
        else if ( position == BarPositionType.CONTROL ) {
            return this.getControlBarHeight();
        }
        else if ( position == BarPositionType.SUB_CONTROL ) {
            return this.getSubControlBarHeight();
        }
        else if ( position == BarPositionType.OVERLAY ) {
            return this.getOverlayBarHeight();
        }
        else if ( position == BarPositionType.SUB_OVERLAY ) {
            return this.getSubOverlayBarHeight();
        }

        return 0;
    }

    public int getNotOverlayBarsHeight() {
        // Heights of the bars stacked from the bottom edge, excluding both overlay bars. With the
        // defaults only the 48-unit bottom bar counts.
        return this.getBottomBarHeight() + this.getFunctionBarHeight() + this.getControlBarHeight() + this.getSubControlBarHeight();
    }

    public int getInAppBannerViewHeight() {
        return GlobalResource.getPxInt( 63 );
    }
    // in app banner top
    public int getInAppBannerTopHeight() {

        int h = 0;

        // The top and bottom banner methods differ only in the position test, so at most one of
        // them returns a non-zero height.
        if ( this.useInApp() && this.useInAppBanner() && isInAppBannerPositionTop() ) {
            h += this.getInAppBannerViewHeight();
        }

        return h;
    }

    //in app banner bottom
    public int getInAppBannerBottomHeight() {

        int h = 0;

        if ( this.useInApp() && this.useInAppBanner() && !isInAppBannerPositionTop() ) {
            h += this.getInAppBannerViewHeight();
        }

        return h;
    }

    public int getBottomBarHeight() {
        return GlobalResource.getPxInt( 48 );
    }

    public Rect getBottomBarRect(boolean forIn) {

        // Rects are in frameView's own coordinates. The fade rect places the bar on the bottom
        // edge; the push in-rect places it just below the measured height, outside the view.
        if ( menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade ) {
            return new Rect( 0, frameView.getMeasuredHeight()-this.getBottomBarHeight(), frameView.getMeasuredWidth(), frameView.getMeasuredHeight() );
        }
        else {

            if ( forIn ) {
                return new Rect( 0, frameView.getMeasuredHeight(), frameView.getMeasuredWidth(), frameView.getMeasuredHeight()+this.getBottomBarHeight() );
            }
            else {
                return new Rect( 0, frameView.getMeasuredHeight()-this.getBottomBarHeight(), frameView.getMeasuredWidth(), frameView.getMeasuredHeight() );
            }
        }
    }

    public int getSuperBottomBarHeight() {

        // 52 units on phones and 64 on every other screen type.
        if ( GlobalDevice.getScreenType().isPhone() ) {
            return GlobalResource.getPxInt( 52 );
        }
        else {
            return GlobalResource.getPxInt( 64 );
        }
    }

    public int getFunctionBarHeight() {

        if ( this.useFunctionBar() ) {
            return GlobalResource.getPxInt( 45 );
        }
        else {
            return 0;
        }
    }

    public Rect getFunctionBarRect(boolean forIn) {

        if ( menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade ) {
            // Sits directly above the bottom bar. For example, a measured height of 1000 px with a
            // 48 px bottom bar and a 45 px function bar gives (0,907,W,952). When the bar is
            // unused, top equals bottom and the rect is empty.
            return new Rect( 0, frameView.getMeasuredHeight()-this.getBottomBarHeight()-this.getFunctionBarHeight(), frameView.getMeasuredWidth(), frameView.getMeasuredHeight()-this.getBottomBarHeight() );
        }
        else {

            if ( forIn ) {
                // The push in-rect starts below the frame, offset by the sub control and control
                // heights.
                return new Rect( 0, frameView.getMeasuredHeight()+this.getSubControlBarHeight()+this.getControlBarHeight(), frameView.getMeasuredWidth(), frameView.getMeasuredHeight()+this.getSubControlBarHeight()+this.getControlBarHeight()+this.getFunctionBarHeight() );
            }
            else {
                return new Rect( 0, frameView.getMeasuredHeight()-this.getBottomBarHeight()-this.getFunctionBarHeight(), frameView.getMeasuredWidth(), frameView.getMeasuredHeight()-this.getBottomBarHeight() );
            }
        }
    }

    public int getControlBarHeight() {

        if ( this.useControlBar() ) {
            return GlobalResource.getPxInt( 38 );
        }
        else {
            return 0;
        }
    }

    public Rect getControlBarRect( boolean forIn ) {

        if ( menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade ) {
            // Sits directly above the function bar. The +0 on the right edge leaves the width
            // unchanged.
            return new Rect( 0, frameView.getMeasuredHeight()-this.getBottomBarHeight()-this.getFunctionBarHeight()-this.getControlBarHeight(), frameView.getMeasuredWidth()+0, frameView.getMeasuredHeight()-this.getBottomBarHeight()-this.getFunctionBarHeight() );
        }
        else {

            if ( forIn ) {
                return new Rect( 0, frameView.getMeasuredHeight()+this.getSubControlBarHeight(), frameView.getMeasuredWidth()+0, frameView.getMeasuredHeight() +this.getSubControlBarHeight()+this.getControlBarHeight() );
            }
            else {
                return new Rect( 0, frameView.getMeasuredHeight()-this.getBottomBarHeight()-this.getFunctionBarHeight()-this.getControlBarHeight(), frameView.getMeasuredWidth()+0, frameView.getMeasuredHeight()-this.getBottomBarHeight()-this.getFunctionBarHeight() );
            }
        }
    }

    public int getSubControlBarHeight() {

        if ( useSubControlBar() ) {
            return GlobalResource.getPxInt( 38 );
        }
        else {
            return 0;
        }
    }

    public Rect getSubControlBarRect( boolean forIn ) {

        if ( menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade ) {
            // The top of the non-overlay stack: it lies above the control bar, so its top equals
            // frame height minus getNotOverlayBarsHeight.
            return new Rect( 0, this.frameView.getMeasuredHeight()-this.getBottomBarHeight()-this.getFunctionBarHeight()-this.getControlBarHeight()-this.getSubControlBarHeight(), frameView.getMeasuredWidth()+0, this.frameView.getMeasuredHeight()-this.getBottomBarHeight()-this.getFunctionBarHeight()-this.getControlBarHeight() );
        }
        else {

            if ( forIn ) {
                return new Rect( 0, this.frameView.getMeasuredHeight(), this.frameView.getMeasuredWidth(), this.frameView.getMeasuredHeight()+this.getControlBarHeight() );
            }
            else {
                return new Rect( 0, this.frameView.getMeasuredHeight()-this.getBottomBarHeight()-this.getFunctionBarHeight()-this.getControlBarHeight(), frameView.getMeasuredWidth()+0, frameView.getMeasuredHeight()-this.getBottomBarHeight()-this.getFunctionBarHeight() );
            }
        }
    }

    public int getOverlayBarHeight() {

        if ( this.useOverlayBar() ) {
            return GlobalResource.getPxInt( 40 );
        }
        else {
            return 0;
        }
    }

    public Rect getOverlayBarRect( boolean forIn, boolean existTopBar, boolean existBottomBar ) {

        // In fade mode h is the full bottom stack plus the overlay height, so the bar rests
        // directly on the stack. For example, a height of 1000, a 48 px stack and a 40 px overlay
        // give h = 88 and the rect (0,912,W,952).
        int h = 0;

        if ( menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade || !existTopBar ) {
            h += this.getNotOverlayBarsHeight();
        }

        if ( menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade || !forIn ) {
            h += this.getOverlayBarHeight();
        }

        return new Rect( 0, this.frameView.getMeasuredHeight()-h, this.frameView.getMeasuredWidth()+0, this.frameView.getMeasuredHeight()-h+this.getOverlayBarHeight() );
    }

    public int getSubOverlayBarHeight() {

        if ( this.useSubOverlayBar() ) {
            return GlobalResource.getPxInt( 40 );
        }
        else {
            return 0;
        }
    }

    public Rect getSubOverlayBarRect( boolean forIn, boolean existTopBar, boolean existBottomBar, boolean existSuperBottomBar ) {

        // Unlike the overlay rect, the bottom stack is added only when existTopBar is false, even
        // in fade mode. In fade mode both overlay heights are always added. With a height of 1000,
        // a 48 px stack and two 40 px overlays, h = 128 and the rect is (0,872,W,912); with
        // existTopBar true, h = 80 and the rect is (0,920,W,960).
        int h = 0;

        if ( !existTopBar ) {
            h += this.getNotOverlayBarsHeight();
        }

        if ( menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade || ( !forIn && !existBottomBar ) ) {
            h += this.getOverlayBarHeight();
        }

        if ( menuAnimationType() == CoordController.MenuAnimationType.MenuAnimationTypeFade || !forIn ) {
            h += this.getSubOverlayBarHeight();
        }

        return new Rect( 0, this.frameView.getMeasuredHeight()-h, this.frameView.getMeasuredWidth()+0, this.frameView.getMeasuredHeight()-h+this.getSubOverlayBarHeight() );
    }

    public View getBarForPosition( CoordController.BarPositionType position ) {

        // Returns null for every position here, so callers get no view unless a subclass supplies
        // one.
        return null;
    }

    /**
     * The new view takes only the rect's width and height as layout params, not its left and top;
     * the caller must add it to a parent and position it.
     */
    public View getBarLineViewWithRect(Context context, Rect rect) {

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(rect.width(), rect.height());

        View barLineView = new View( context );
        barLineView.setLayoutParams( layoutParams );
        barLineView.setBackgroundColor( getBarLineColor() );

        return barLineView;
    }

    public int getBarLineColor() {
        // White at alpha 25 of 255, roughly 10% opaque.
        return Color.argb( 25, 255, 255, 255 );
    }

    public int getBarLineHeight() {
        return GlobalResource.getPxInt( 1 );
    }

    public Bitmap getFunctionBarGlassBitmap() {

        // The glass bitmap spans the sub control, control and function bars in that order from top
        // to bottom, so this crop starts below the first two. With a 38 px control bar, no sub
        // control bar and a 45 px function bar, the crop is (0,38,W,83).
        Size size = this.getGlassContextSize();
        Rect rect = this.getFunctionBarRect( false );

        return ImageManager.getManager().getGlassMenuBitmap( size,
                new Rect( 0, this.getControlBarHeight()+this.getSubControlBarHeight(), size.width, this.getControlBarHeight()+this.getSubControlBarHeight()+(int)rect.height() ),
                Color.argb( 216, 16, 17, 18 ), true );
    }

    public Bitmap getControlBarGlassBitmap() {

        Size size = this.getGlassContextSize();
        Rect rect = this.getControlBarRect( false );

        // The crop starts below the sub control bar and is as tall as the control bar rect.
        return ImageManager.getManager().getGlassMenuBitmap( size,
                new Rect( 0, this.getSubControlBarHeight(), size.width, this.getSubControlBarHeight()+(int)rect.height() ),
                Color.argb( 216, 16, 17, 18 ), true );
    }

    public Bitmap getSubControlBarGlassBitmap() {

        Size size = this.getGlassContextSize();
        Rect rect = this.getSubControlBarRect( false );

        // The sub control bar is first in the glass area, so its crop starts at 0.
        return ImageManager.getManager().getGlassMenuBitmap( size, new Rect( 0, 0, size.width, (int)rect.height() ), Color.argb( 216, 16, 17, 18 ), true );
    }

    public Size getGlassContextSize() {

        // The three rects are computed before the check, so frameView must be measured even when
        // no bar is used. The summed height matches the crop offsets above.
        Rect rect0 = this.getFunctionBarRect( false );
        Rect rect1 = this.getControlBarRect( false );
        Rect rect2 = this.getSubControlBarRect( false );

        if ( this.useFunctionBar() || this.useControlBar() || this.useSubControlBar() ) {
            return new Size( this.frameView.getMeasuredWidth(), (int)(rect0.height()+rect1.height()+rect2.height()) );
        }
        else {
            return new Size();
        }
    }

    public Size getOffsetInsets() {
        return new Size();
    }

    /*****************************************************************
     * MARK: - Function Bar
     *****************************************************************/

    public int getFunctionBarViewWidth() {

        int screenWidth;

        // Uses the shorter content side, so the width is the same in either orientation.
        if ( GlobalDevice.getContentSize().width < GlobalDevice.getContentSize().height ) {
            screenWidth = GlobalDevice.getContentSize().width;
        }
        else {
            screenWidth = GlobalDevice.getContentSize().height;
        }

        int maxWidth = GlobalResource.getPxInt( 300 );
        int limitWidth;

        // Tablets scale the side to 65% first (the compound assignment truncates it to int), then
        // limitWidth = side - 62 units - (side - 300 units)/2. Phones compute limitWidth from the
        // full side and only then subtract 48 units, which is used only for the clamp. For
        // example, a 400 px phone side gives limitWidth = 400 - 62 - 50 = 288 and a clamp of 352.
        if ( GlobalDevice.getScreenType().isTablet() ) {
            screenWidth *= 0.65f;
            limitWidth = (int)(screenWidth-GlobalResource.getPxInt(62)-(screenWidth-maxWidth)*0.5f);
        }
        else {
            limitWidth = (int)(screenWidth-GlobalResource.getPxInt(62)-(screenWidth-maxWidth)*0.5f);
            screenWidth -= GlobalResource.getPxInt( 48 );
        }

        // Five or more buttons give 105% of limitWidth (107% on tablets), four give 98% (99%), and
        // fewer give 88%. With the default count of 0 and the 288 example, w = 253.
        int w = getFunctionBarViewButtonCount() >= 5 ? (int)((GlobalDevice.getScreenType().isTablet() ? 1.07f : 1.05f) * limitWidth) : ( getFunctionBarViewButtonCount() == 4 ? (int)((GlobalDevice.getScreenType().isTablet() ? 0.99f : 0.98f) * limitWidth) : (int) (0.88f * limitWidth) );

        w = w <= screenWidth ? w : screenWidth;

        // w / 2 is integer division, so Math.round receives a whole number and the result is w
        // rounded down to even: 253 becomes 252.
        return (int) (Math.round( w / 2 ) * 2);
    }

    public int getFunctionBarViewPaddingLeft() {
        return 0;
    }
    public int getFunctionBarViewPaddingRight() { return 0; }
    public int getFunctionBarViewButtonCount() {
        return 0;
    }

    public Size getFunctionBarViewButtonSize() {
        return new Size();
    }

    public Rect getFunctionBarViewButtonRectAt( int at ) {

        Size size = this.getFunctionBarViewButtonSize();

        // x = (size.width+spacing) * at + padding.left

        int paddingLeft = this.getFunctionBarViewPaddingLeft();
        int paddingRight = this.getFunctionBarViewPaddingRight();
        int buttonCount = this.getFunctionBarViewButtonCount();

        // Spacing is the width left after padding and all the buttons, split across the count-1
        // gaps with integer division. Then x = index × (button width + spacing) + left padding.
        // For example, a width of 300, no padding and 4 buttons of 60 give spacing (300-240)/3 =
        // 20, so button 2 is at x = 160.
        int x = (int)( ( size.width + (getFunctionBarViewWidth()-paddingLeft-paddingRight-size.width*buttonCount)/(buttonCount-1) ) * at + paddingLeft );

        int y = (int)( (size.height-size.height) * 0.5f );

        return new Rect( x, y, x+size.width, y+size.height );
    }

    /*****************************************************************
     * MARK: - Control Bar
     *****************************************************************/

    public int getSeekBarTargetHeight() {
        // The height of whichever bar getSeekBarPositionType names, which is the space the seek
        // bar layout is centred in.
        return this.getBarHeightForPosition( this.getSeekBarPositionType() );
    }

    public Rect getSeekBarLayoutRect() {

        if ( this.useSeekBar() ) {

            int w = this.getSeekBarLayoutWidth( this.getSeekBarCount() );
            int h = this.getSeekBarLayoutHeight( this.getSeekBarCount() );
            int sh = this.getSeekBarTargetHeight();

            // x centres the layout in frameView, while y centres it within the host bar's height,
            // so y is relative to that bar. A frame width of 1080 with a layout width of 1046
            // gives x = 17; a 38 px layout in a 38 px bar gives y = 0.
            int x = (int)Math.floor( (this.frameView.getMeasuredWidth() - w) / 2 );
            int y = (sh - h) / 2;

            return new Rect( x, y, x+w, y+h );
        }
        else {
            return new Rect();
        }
    }

    public Rect getSeekBarRectWithSeekBarPosition( int position ) {
        return this.getSeekBarRectWithSeekBarPosition( position, this.getSeekBarCount() );
    }

    public Rect getSeekBarRectWithSeekBarPosition( int position, int count ) {

        int w = this.getSeekBarWidth( count );
        int p = this.getSeekBarWidthPadding( count );

        int x;

        // Positions at or past count clamp to the last slot; negative positions are not clamped
        // and give a negative x. With a layout width of 1046, count 3 and padding 14, w = 339, so
        // position 1 is at x = 353.
        if ( position < count ) {
            x = position*(w+p);
            return new Rect( x, 0, x+w, 0+this.getSeekBarLayoutHeight( count ) );
        }
        else {
            x = (count-1)*(w+p);
            return new Rect( x, 0, x+w, 0+this.getSeekBarLayoutHeight( count ) );
        }
    }

    public int getSeekBarCount() {
        return 0;
    }

    public BarPositionType getSeekBarPositionType() {
        // CONTROL by default, so the seek bars sit in the control bar unless this is overridden.
        return BarPositionType.CONTROL;
    }

    public int getSeekBarWidthPadding( int count ) {
        return GlobalResource.getPxInt( 14 );
    }

    public int getSeekBarWidth( int count ) {
        // The layout width minus the count-1 gaps, divided evenly and truncated: (1046 - 2×14) / 3
        // = 339.
        return ( this.getSeekBarLayoutWidth( count ) - (count - 1) * this.getSeekBarWidthPadding( count ) ) / count;
    }

    public int getSeekBarHeight( int count ) {
        return GlobalResource.getPxInt( 44 );
    }

    public int getSeekBarLayoutWidthPadding( int count ) {
        return GlobalResource.getPxInt( 17 );
    }

    public int getSeekBarLayoutWidth( int count ) {

        // Uses the shorter measured side. A tablet with a single seek bar takes 80% of it; every
        // other case insets it by the layout padding on both sides.
        int w = frameView.getMeasuredWidth() < frameView.getMeasuredHeight() ? frameView.getMeasuredWidth() : frameView.getMeasuredHeight();

        if ( GlobalDevice.getScreenType().isTablet() && count == 1 ) {
            return (int)(w*0.8f);
        }
        else {
            return w - this.getSeekBarLayoutWidthPadding( count )*2;
        }
    }

    public int getSeekBarLayoutHeight( int count ) {
        return GlobalResource.getPxInt( 38 );
    }

    /*****************************************************************
     * MARK: - Session
     *****************************************************************/

    public Rect getHistogramViewRect() {

        Rect rect;

        // A fixed box chosen by device class. Phones pick by the content's short side: up to 320
        // units, up to 400 units, or larger. Every other screen type gets the 10-unit-inset box.
        if ( GlobalDevice.getScreenType().isPhone() ) {

            if ( GlobalDevice.getContentSize().getShortLength() <= GlobalResource.getPxInt( 320 ) ) {
                rect = new Rect( GlobalResource.getPxInt( 8 ), GlobalResource.getPxInt( 8 ), GlobalResource.getPxInt( 123 ), GlobalResource.getPxInt( 68 ) );
            }
            else if ( GlobalDevice.getContentSize().getShortLength() <= GlobalResource.getPxInt( 400 ) ) {
                rect = new Rect( GlobalResource.getPxInt( 8 ), GlobalResource.getPxInt( 8 ), GlobalResource.getPxInt( 168 ), GlobalResource.getPxInt( 92 ) );
            }
            else {
                rect = new Rect( GlobalResource.getPxInt( 8 ), GlobalResource.getPxInt( 8 ), GlobalResource.getPxInt( 192 ), GlobalResource.getPxInt( 104 ) );
            }
        }
        else {
            rect = new Rect( GlobalResource.getPxInt( 10 ), GlobalResource.getPxInt( 10 ), GlobalResource.getPxInt( 302 ), GlobalResource.getPxInt( 142 ) );
        }

        // Moves the box down by the top banner height while keeping its size; that height is zero
        // unless the banner is enabled at the top.
        if ( shownInAppBanner ) {
            int x = rect.left;
            int y = rect.top + getInAppBannerTopHeight();

            return new Rect( x, y, x + rect.width(), y + rect.height() );
        } else {
            return rect;
        }
    }

    public int getHistogramGraphDefaultMargin() {

        if ( GlobalDevice.getScreenType().isPhone() ) {
            return GlobalResource.getPxInt( 3 );
        }
        else {
            return GlobalResource.getPxInt( 5 );
        }
    }

    public Rect getInAppBannerReferenceRect() {
        // The shown flags are negated into the hidden arguments, so bars currently visible lift a
        // bottom banner.
        return getInAppBannerReferenceRectWithNotOverlayBarsHidden( !shownBottomBar, !shownOverlayBar, !shownSubOverlayBar );
    }

    public Rect getInAppBannerReferenceRectWithNotOverlayBarsHidden( boolean hiddenBottomBars, boolean hiddenOverlayBar, boolean hiddenSubOverlayBar ) {

        Rect rect = null;

        // A top banner sits at the frame's top edge whatever the flags are. A bottom banner sits
        // directly above the visible bars: with a height of 1000, a 63 px banner, a visible 48 px
        // stack and hidden overlays, y = 1000 - 111 = 889 and the rect is (0,889,W,952).
        if ( isInAppBannerPositionTop() ) {
            // top position in app banner
            rect = new Rect( 0, 0, frameView.getMeasuredWidth(), getInAppBannerViewHeight() );
        }
        else {
            // bottom position in app banner
            int y = this.getInAppBannerViewHeight();

            if ( !hiddenBottomBars ) {
                y += this.getNotOverlayBarsHeight();
            }

            if ( !hiddenOverlayBar ) {
                y += this.getOverlayBarHeight();
            }

            if ( !hiddenSubOverlayBar ) {
                y += this.getSubOverlayBarHeight();
            }

            y = frameView.getMeasuredHeight() - y;
            rect = new Rect( 0, y, frameView.getMeasuredWidth() + 0, y + getInAppBannerViewHeight() );
        }

        return rect;
    }


}
