/*
 * Builds a fixed-size home menu button from a rect: a content layout holding a filled circle and
 * an icon, an optional title strip along the bottom, and an optional NEW or AD badge. The
 * constructor measures the view to the rect before init creates children, because every bounds
 * helper reads the measured size, then lays it out so onLayout positions those children. A touch
 * that stays within a small horizontal tolerance for a short delay plays a ripple from
 * animateRoundView, which adds a temporary circle behind the content and removes it when its
 * animation ends. The icon can be swapped for an AnimationDrawable and started or stopped.
 */
package com.privodex.Moldiv.main.home.legacy;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.app.AppThread;
import com.privodex.util.DrawUtil;
import com.pelratec.GlobalStateList;
import com.pelratec.control.ui.ControlBaseLayout;
import com.pelratec.control.ui.ControlTextView;

import java.util.List;

public class HomeLegacyMenuButton extends ControlBaseLayout {

    private static final String TAG = "HomeMenuButton";

    /**
     * Horizontal drift, in raw screen coordinates, allowed after ACTION_DOWN before a touch stops
     * counting as a tap; it is GlobalResource.getPx applied to 4.
     */
    private final float TOUCH_TOLERANCE = GlobalResource.getPx(4.0f);

    // # View

    private RelativeLayout menuContentView;

    private ControlTextView menuTitleLabel;

    private CircleBgView menuRoundView;

    private ImageView menuIconView;
    private ImageView badgeView;

    private float touchDownX;
    /**
     * True from ACTION_DOWN until either the delayed press check fires or the finger drifts past
     * TOUCH_TOLERANCE.
     */
    private boolean touchDownTap = false;

    // # Enum

    public BadgeType badgeType;
    public enum BadgeType {
        NONE, NEW, AD
    }

    private DrawableType drawableType;
    public enum DrawableType {
        NORMAL, ANIMATION
    }

    // # Animator

    private int animatingCount;

    // # Color

    private int fillColor;

    // # Position

    private Point badgeOffset;

    // # Initialization

    public HomeLegacyMenuButton(Context context, Rect menuRect, String name, int color, String imageName, String homeSelectedName) {
        // Defaults to full alpha 255 and a state-list icon (DrawableType.NORMAL).
        this(context, menuRect, name, color, 255, imageName, homeSelectedName, DrawableType.NORMAL);
    }

    public HomeLegacyMenuButton(Context context, Rect rect, String title, int color, int alpha, String iconName, String selectedIconName, DrawableType drawableType) {
        super(context);

        // Measuring exactly to the rect must happen before init, since the bounds helpers size
        // every child from getMeasuredWidth and getMeasuredHeight.
        this.measure(View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rect.height(), View.MeasureSpec.EXACTLY));

        this.setViewAlignment(ViewAlignment.NONE);
        this.setClipChildren(false);

        // Both branches reach the six-argument init; the five-argument overload just passes
        // DrawableType.NORMAL.
        if(drawableType == DrawableType.ANIMATION)
            init(title, color, alpha, iconName, selectedIconName, drawableType);
        else
            init(title, color, alpha, iconName, selectedIconName);

        // Laying out last fires onLayout with changed true, which places the children that init
        // created.
        this.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    private Rect getMenuContentViewBounds() {
        return new Rect(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
    }

    private Rect getMenuRoundViewBounds() {
        // A square whose side is the content view's measured width, anchored at the top-left, so
        // the circle and the icon share the same box.
        return new Rect(0, 0, menuContentView.getMeasuredWidth(), menuContentView.getMeasuredWidth());
    }

    private Rect getMenuIconViewBounds() {
        return new Rect(0, 0, menuContentView.getMeasuredWidth(), menuContentView.getMeasuredWidth());
    }

    private Rect getMenuTitleLabelBounds() {

        // A strip 30 scaled units tall whose top sits 31 units above the bottom edge. Example: if
        // those scale to 31 and 30 px and the measured height is 200, the label spans y 169 to
        // 199.
        int top = this.getMeasuredHeight() - GlobalResource.getPxInt(31);

        return new Rect(0, top, this.getMeasuredWidth(), top + GlobalResource.getPxInt(30));
    }

    private int getMenuTitleLabelTextColor() {
        return Color.argb(255, 51, 51, 51);
    }

    private float getMenuTitleLabelFontSize() {
        // Phone screens use 13 scaled units, others 17; the result is passed as pixels to
        // setTextSize.
        return GlobalFeature.getScreenType().isPhone() ? GlobalResource.getPx(13) : GlobalResource.getPx(17);
    }


    private void init(String title, int color, int alpha, String iconName, String selectedIconName) {
        init(title, color, alpha, iconName, selectedIconName, DrawableType.NORMAL);
    }

    private void init(String title, int color, int alpha, String iconName, String selectedIconName, DrawableType drawableType) {

        // Content View
        {
            Rect rect = getMenuContentViewBounds();

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(rect.width(), rect.height());

            menuContentView = new RelativeLayout(this.getContext());
            menuContentView.measure(View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rect.height(), View.MeasureSpec.EXACTLY));
            menuContentView.setClipChildren(false);

            // Inserted at index 0 so children added later, such as the title label, are drawn
            // above it.
            this.addView(menuContentView, 0, lp);
        }

        // Round View
        {
            // Keeps the red, green and blue of color but takes its alpha from the alpha argument;
            // e.g. color 0xFF3366CC with alpha 128 gives 0x803366CC. The same fillColor later
            // tints the NEW badge and the ripple circle.
            fillColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));

            Rect rect = getMenuRoundViewBounds();

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(rect.width(), rect.height());

            menuRoundView = new CircleBgView(this.getContext());
            menuRoundView.setColor(fillColor);
            menuRoundView.setLayoutParams(lp);

            menuContentView.addView(menuRoundView);

        }

        // Icon View
        {
            Rect rect = getMenuIconViewBounds();

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(rect.width(), rect.height());

            menuIconView = new ImageView(this.getContext());

            // ANIMATION loads a single drawable by name, which lets hasAnimationDrawableMenuIcon
            // find an AnimationDrawable; otherwise a state list is built from iconName with
            // selectedIconName given for both of its last two arguments.
            if(drawableType == DrawableType.ANIMATION) {
                menuIconView.setImageDrawable(GlobalResource.getDrawable(iconName));
            }
            else{
                menuIconView.setImageDrawable(GlobalStateList.getStateListDrawable(iconName, selectedIconName, selectedIconName));
            }
            menuIconView.setLayoutParams(lp);

            menuContentView.addView(menuIconView);
        }


        // Title label view
        if (title != null) {
            Rect rect = getMenuTitleLabelBounds();

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(rect.width(), rect.height());

            menuTitleLabel = new ControlTextView(this.getContext(), true);
            menuTitleLabel.setGravity(Gravity.CENTER);
            menuTitleLabel.setText(title);
            menuTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getMenuTitleLabelFontSize());
            menuTitleLabel.setTextColor(getMenuTitleLabelTextColor());

            // Added to this layout, not to the content view, as its last child so it draws on top;
            // onLayout places it with getMenuTitleLabelBounds.
            this.addView(menuTitleLabel, this.getChildCount(), lp);
        }

        // 애니메이션 연산 횟수
        animatingCount = 0;
    }

    /**
     * Right-aligns the badge to the content view's laid-out width and shifts it by badgeOffset,
     * which must be set before a NEW or AD badge is requested or offset.x throws
     * NullPointerException. Example on a phone with the units scaling one to one, width 120 and
     * offset (4, -2): left 105, top -2, size 19 by 24.
     */
    private Rect getMenuAdBadgeBounds() {
        Rect bounds;

        Point offset = badgeOffset;

        if (GlobalFeature.getScreenType().isPhone()) {
            int left = menuContentView.getWidth() - GlobalResource.getPxInt(19) + offset.x;
            int top = offset.y;
            bounds = new Rect(left, top, left + GlobalResource.getPxInt(19), top + GlobalResource.getPxInt(24));
        } else {
            int left = menuContentView.getWidth() - GlobalResource.getPxInt(24) + offset.x;
            int top = offset.y;
            bounds = new Rect(left, top, left + GlobalResource.getPxInt(24), top + GlobalResource.getPxInt(31));
        }

        return bounds;
    }

    /**
     * Same geometry as getMenuAdBadgeBounds: 19 by 24 scaled units on phones, 24 by 31 otherwise,
     * right-aligned plus badgeOffset.
     */
    private Rect getMenuNewBadgeBounds() {
        Rect bounds;

        Point offset = badgeOffset;

        if (GlobalFeature.getScreenType().isPhone()) {
            int left = menuContentView.getWidth() - GlobalResource.getPxInt(19) + offset.x;
            int top = offset.y;
            bounds = new Rect(left, top, left + GlobalResource.getPxInt(19), top + GlobalResource.getPxInt(24));
        } else {
            int left = menuContentView.getWidth() - GlobalResource.getPxInt(24) + offset.x;
            int top = offset.y;
            bounds = new Rect(left, top, left + GlobalResource.getPxInt(24), top + GlobalResource.getPxInt(31));
        }

        return bounds;
    }

    // 클릭 시 전환 되는 연속 애니메이션에 사용 됩니다. (Optiona Parameter 1개의 함수)
    public void animateRoundView(Runnable completion) {
        // Plays the CLICK ripple.
        animateRoundView(completion, AnimationType.CLICK);
    }

    public enum AnimationType {
        CLICK, START
    }

    /** 메뉴 버튼 선택 애니메이션 */
    public void animateRoundView(Runnable completion, AnimationType animationType) {

        // Round View
        {
            Rect rect = getMenuRoundViewBounds();

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(rect.width(), rect.height());

            // A fresh circle on each call, so overlapping presses each get their own ripple; it
            // goes in at index 0, behind the content view, and is laid out by hand because it is
            // added outside a layout pass.
            final CircleBgView roundView = new CircleBgView(this.getContext());
            roundView.setAlpha(0.75f);
            roundView.setColor(fillColor);

            this.addView(roundView, 0, lp);
            roundView.layout(rect.left, rect.top ,rect.right, rect.bottom);

            if (animationType == AnimationType.CLICK) {
                // CLICK: over 0.40 in GlobalAnimator's duration unit the ripple grows to 1.3 times
                // and fades to zero alpha; the end Runnable removes it before calling completion,
                // which may be null.
                GlobalAnimator.animateView(roundView, 0.40f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                        holderList.addAll(GlobalAnimator.getScaleXYHolder(1.3f, 1.3f));
                        holderList.add(GlobalAnimator.getAlphaHolder(0.0f));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                        HomeLegacyMenuButton.this.removeView(roundView);

                        if (completion != null) {
                            completion.run();
                        }

                    }
                });
            } else {

                // START begins the ripple fainter at 0.5 and also pulses the content view to 1.03
                // and back to 1.0, each leg 0.2, while the ripple grows to 1.4 over 0.5.
                roundView.setAlpha(0.5f);

                // Menu content view
                {
                    GlobalAnimator.animateView(menuContentView, 0.2f, new GlobalAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                            holderList.addAll(GlobalAnimator.getScaleXYHolder(1.03f, 1.03f));
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // The second leg starts only from the first leg's end callback,
                            // restoring normal scale.
                            GlobalAnimator.animateView(menuContentView, 0.2f, new GlobalAnimator.AnimatorCallback() {
                                @Override
                                public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                                    holderList.addAll(GlobalAnimator.getScaleXYHolder(1.0f, 1.0f));
                                }
                            });
                        }
                    });
                }

                GlobalAnimator.animateView(roundView, 0.5f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> holderList) {
                        holderList.addAll(GlobalAnimator.getScaleXYHolder(1.4f, 1.4f));
                        holderList.add(GlobalAnimator.getAlphaHolder(0.0f));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                        HomeLegacyMenuButton.this.removeView(roundView);

                        if (completion != null) {
                            completion.run();
                        }

                    }
                });
            }
        }


    }

    // # Setter

    public void setBadgeOffset(Point badgeOffset) {
        this.badgeOffset = badgeOffset;
    }

    public void setBadgeType(BadgeType badgeType) {

        // Any previous badge is removed first, so repeated calls never stack badges; NONE or null
        // leaves no badge view at all.
        if (badgeView != null) {
            menuContentView.removeView(badgeView);
            badgeView = null;
        }

        this.badgeType = badgeType;

        // Badge view
        {
            Bitmap bitmap = null;
            Rect rect = null;

            // New
            if (badgeType == BadgeType.NEW) {

                badgeView = new ImageView(this.getContext());

                // Decoded as a mutable ARGB_8888 bitmap, then passed to ImageLegacyEngine with
                // only the red, green and blue of fillColor, so the badge takes the button's
                // color.
                Options opt = new Options();
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                opt.inMutable = true;
                opt.inDither = true;

                Bitmap b = BitmapFactory.decodeResource(getResources(), GlobalResource.getId("drawable", "home_new"), opt);

                bitmap = ImageLegacyEngine.ChangeColorBitmapWithAlphaBitmap(b, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor));

                rect = getMenuNewBadgeBounds();

            } else if (badgeType == BadgeType.AD) {
                badgeView = new ImageView(this.getContext());

                Options opt = new Options();

                // The AD badge is shown as decoded, without tinting.
                Bitmap b = BitmapFactory.decodeResource(getResources(), GlobalResource.getId("drawable", "home_ad"), opt);

                bitmap = b;

                rect = getMenuAdBadgeBounds();
            }

            // Laid out by hand right after adding, because this class's onLayout does not position
            // the badge; its bounds use menuContentView.getWidth, which is zero before the first
            // layout.
            if (badgeView != null) {
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(rect.width(), rect.height());

                badgeView.setImageBitmap(bitmap);
                badgeView.setLayoutParams(lp);

                menuContentView.addView(badgeView);

                badgeView.layout(rect.left, rect.top, rect.right, rect.bottom);
            }
        }

        if (badgeView != null) {

            if (this.badgeType != BadgeType.NONE) {

                badgeView.setVisibility(View.VISIBLE);

            } else {

                badgeView.setVisibility(View.INVISIBLE);
            }
        }

    }

    // # Draw

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Children are repositioned only when this view's bounds change; the badge and any ripple
        // circle are placed where they are created instead.
        if (changed) {

            // Content view
            {
                Rect rect = getMenuContentViewBounds();
                menuContentView.layout(rect.left, rect.top, rect.right, rect.bottom);
            }

            // Round view
            {
                Rect rect = getMenuRoundViewBounds();
                menuRoundView.layout(rect.left, rect.top, rect.right, rect.bottom);
            }

            // Icon view
            {
                Rect rect = getMenuIconViewBounds();
                menuIconView.layout(rect.left, rect.top, rect.right, rect.bottom);
            }

            // Title label view
            if (menuTitleLabel != null) {
                Rect rect = getMenuTitleLabelBounds();
                menuTitleLabel.layout(rect.left, rect.top, rect.right, rect.bottom);
            }

        }
    }

    // # Touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every path returns true, so this view consumes the whole gesture once it receives
        // ACTION_DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                touchDownTap = true;

                touchDownX = event.getRawX();

                // Delayed
                {
                    // After a 0.12 delay in AppThread.runAsync's unit, the ripple plays only if
                    // touchDownTap is still true; ACTION_UP does not clear the flag, so a quick
                    // tap released before the delay still animates, while drift past
                    // TOUCH_TOLERANCE cancels it.
                    AppThread.runAsync(new Runnable() {
                        @Override
                        public void run() {

                            if (touchDownTap) {

                                // Counts ripples in flight: raised here, lowered in the completion
                                // once the ripple circle has been removed; the flag is then
                                // cleared so this scheduled check plays one ripple.
                                animatingCount++;

                                animateRoundView(new Runnable() {
                                    @Override
                                    public void run() {
                                        animatingCount--;
                                    }
                                });

                                touchDownTap = false;

                            }

                        }
                    }, 0.12f);
                }

                break;

            case MotionEvent.ACTION_MOVE:

                // 다른 컨트롤 영역에서 Touch Move 이벤트 발생 여부 소거
                if (touchDownTap) {

                    // Only horizontal movement is checked, in raw screen coordinates. Example:
                    // down at x 100 with a 4 px tolerance, moving to 105 cancels the tap while 103
                    // keeps it; vertical motion never cancels.
                    if (event.getRawX() > (touchDownX + TOUCH_TOLERANCE) || event.getRawX() < (touchDownX - TOUCH_TOLERANCE)) {

                        touchDownTap = false;
                    }

                }

                break;

            case MotionEvent.ACTION_UP:
                break;
        }

        return true;
    }

    // # Animation Drawable

    public boolean hasAnimationDrawableMenuIcon(){
        // False with no icon view or drawable and for state-list icons; true only for an
        // AnimationDrawable, which the play and stop methods check before casting.
        if(menuIconView == null)
            return false;
        if(menuIconView.getDrawable() == null)
            return false;

        if(menuIconView.getDrawable() instanceof AnimationDrawable)
            return true;

        return false;
    }

    public void playMenuIconAnimationDrawable(){
        if(hasAnimationDrawableMenuIcon())
            ((AnimationDrawable)menuIconView.getDrawable()).start();
    }

    public void stopMenuIconAnimationDrawable(){
        if(hasAnimationDrawableMenuIcon())
            ((AnimationDrawable)menuIconView.getDrawable()).stop();
    }

    public void setAnimationDrawable(AnimationDrawable drawable){
        // The circle background becomes transparent in either case; a null drawable leaves the
        // icon empty, and a non-null one starts playing at once.
        menuRoundView.setColor(Color.TRANSPARENT);

        if(drawable == null) {
            menuIconView.setImageDrawable(null);
        }
        else {
            menuIconView.setImageDrawable(drawable);
            playMenuIconAnimationDrawable();
        }
    }


    // # Circle Background View

    private class CircleBgView extends View {

        /**
         * Starts transparent and init builds the paint from it, so the circle draws nothing until
         * setColor runs.
         */
        private int color = Color.TRANSPARENT;

        private Paint paint;

        public CircleBgView(Context context) {
            super(context);
            init();
        }

        private void init() {
            paint = DrawUtil.getFillPaint(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Radius is half the width with integer division, centred in the view; the circle fits
            // only when the height is at least the width, which the square round-view bounds give.
            // Example: width 101 gives centre 50 and radius 50.
            canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, this.getWidth() / 2, paint);
        }

        public void setColor(int color) {
            this.color = color;
            // Updating the paint, not just the field, is what changes the drawing; invalidate
            // queues the redraw.
            paint.setColor(color);
            invalidate();
        }
    }

}
