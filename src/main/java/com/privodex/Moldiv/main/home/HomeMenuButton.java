/*
 * Draws one home-screen menu tile: a filled circle with an icon, an optional title underneath, an
 * optional NEW or AD badge, and expanding ripple animations. The constructor measures the button
 * to its frame before building any children, because every bounds helper derives child sizes from
 * measured widths and heights, and it finishes with layout so that onLayout places the children.
 * The circle and icon are squares as wide as the button, and the title strip sits near the bottom.
 * A touch-down schedules a delayed ripple that sideways movement cancels. The pattern-index
 * methods expect the view's tag to hold a HomeMenuType and keep the index in shared preferences.
 */
package com.privodex.Moldiv.main.home;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.pelratec.control.ui.ControlBaseLayout;
import com.pelratec.control.ui.ControlTextView;
import com.privodex.engine.ImageLegacyEngine;
import com.privodex.global.GlobalAnimator;
import com.privodex.global.GlobalDevice;
import com.privodex.global.GlobalPreferences;
import com.privodex.global.GlobalResource;
import com.privodex.global.GlobalStateList;
import com.privodex.global.GlobalThread;
import com.privodex.util.DrawUtil;

import java.util.List;

public class HomeMenuButton extends ControlBaseLayout {

    private static final String TAG = "HomeMenuButton";

    /**
     * ANIMATION loads the icon directly by name, which can yield an AnimationDrawable; NORMAL
     * builds a state list from the normal and highlight names.
     */
    public enum DrawableType {
        NORMAL,
        ANIMATION
    }

    /**
     * NONE only removes the current badge; NEW is tinted with the fill color; AD is shown as
     * decoded.
     */
    public enum BadgeType {
        NONE,
        NEW,
        AD,
    }

    /**
     * CLICK fires one fading ripple; START also pulses the whole content view and uses a larger,
     * slower ripple.
     */
    public enum AnimationType {
        CLICK,
        START,
    }

    /**
     * Written only by setBadgeType.
     */
    public BadgeType badgeType;

    /**
     * Must be set through setBadgeOffset before setBadgeType is called with NEW or AD, since both
     * badge-bounds helpers read its x and y.
     */
    private Point badgeOffset;

    /**
     * Paints a filled circle centered in the view with a radius of half its width, so a square
     * view shows the whole circle. With integer division, a width of 101 gives center 50 and
     * radius 50.
     */
    private class CircleBgView extends View {
        private Paint paint;
        private int color = Color.TRANSPARENT;

        public CircleBgView(Context context) {
            super(context);
            init();
        }

        private void init() {
            // The paint starts transparent; setColor later updates both the paint and the field
            // and redraws.
            paint = DrawUtil.getFillPaint(this.color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
        }

        public void setColor(int color) {
            this.color = color;
            this.paint.setColor(color);

            invalidate();
        }
    }

    private RelativeLayout menuContentView;
    private CircleBgView menuRoundView;
    private ImageView menuIconView;
    private ControlTextView menuTitleLabel;

    private ImageView badgeView;

    /**
     * Counts touch-triggered ripples still running: raised when one starts and lowered in its
     * completion.
     */
    private int animatingCount;
    /**
     * Kept so that press ripples and the NEW badge tint reuse the circle's color.
     */
    private int fillColor;

    private DrawableType drawableType;

    public HomeMenuButton(Context context, Rect frame, String title, int color, String drawableName, String highlightDrawableName) {
        // Defaults to a fully opaque fill and a NORMAL icon.
        this(context, frame, title, color, 255, drawableName, highlightDrawableName, DrawableType.NORMAL);
    }

    public HomeMenuButton(Context context, Rect frame, String title, int color, int alpha, String drawableName, String highlightDrawableName, DrawableType drawableType) {
        super(context);

        // Measuring with EXACTLY fixes getMeasuredWidth and getMeasuredHeight to the frame size
        // before init runs, and init's bounds helpers depend on those values.
        measure(MeasureSpec.makeMeasureSpec(frame.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(frame.height(), MeasureSpec.EXACTLY));

        this.setViewAlignment(ViewAlignment.NONE);
        this.setClipChildren(false);

        // Both branches end in the six-argument init, because the five-argument overload passes
        // NORMAL.
        if(drawableType == DrawableType.ANIMATION){
            init(title, color, alpha, drawableName, highlightDrawableName, drawableType);
        }else{
            init(title, color, alpha, drawableName, highlightDrawableName);
        }

        // The first layout changes the bounds, so onLayout runs with changed set to true and
        // positions every child.
        layout(frame.left, frame.top, frame.right, frame.bottom);
    }

    // Control tree methods //

    private void init(String title, int color, int alpha, String drawableName, String highlightDrawableName) {
        this.init(title, color, alpha, drawableName, highlightDrawableName, DrawableType.NORMAL);
    }

    private void init(String title, int color, int alpha, String drawableName, String highlightDrawableName, DrawableType drawableType) {
        Rect frame;

        // Icon content view //
        frame = this.getMenuContentViewBounds();
        ViewGroup.LayoutParams menuContentViewLayoutParams = new ViewGroup.LayoutParams(frame.width(), frame.height());

        this.menuContentView = new RelativeLayout(this.getContext());
        // Measured explicitly so that the circle and icon bounds can read its measured width
        // before any layout pass.
        this.menuContentView.measure(MeasureSpec.makeMeasureSpec(frame.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(frame.height(), MeasureSpec.EXACTLY));
        this.menuContentView.setClipChildren(false);
        // Index 0 keeps the content behind the title label, which is appended after it.
        this.addView(this.menuContentView, 0, menuContentViewLayoutParams);

        // Icon background view //
        this.fillColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));

        frame = this.getMenuRoundViewBounds();
        ViewGroup.LayoutParams menuRoundViewLayoutParams = new ViewGroup.LayoutParams(frame.width(), frame.height());

        this.menuRoundView = new CircleBgView(this.getContext());
        // fillColor keeps color's RGB but replaces its alpha with the alpha argument; for example,
        // color 0xFF3366CC with alpha 128 gives 0x803366CC.
        this.menuRoundView.setColor(fillColor);
        this.menuRoundView.setLayoutParams(menuRoundViewLayoutParams);

        this.menuContentView.addView(this.menuRoundView);

        // Icon image view //
        frame = this.getMenuIconViewBounds();
        ViewGroup.LayoutParams menuIconViewLayoutParams = new ViewGroup.LayoutParams(frame.width(), frame.height());

        this.menuIconView = new ImageView(this.getContext());
        if(drawableType == DrawableType.ANIMATION){
            this.menuIconView.setImageDrawable(GlobalResource.getDrawable(drawableName));
        }else{
            // The highlight name is passed for both of the non-normal states, so they share one
            // image.
            this.menuIconView.setImageDrawable(GlobalStateList.getStateListDrawable(drawableName, highlightDrawableName, highlightDrawableName));
        }
        this.menuIconView.setLayoutParams(menuIconViewLayoutParams);

        this.menuContentView.addView(this.menuIconView);

        // Title label //
        if (title != null) {
            // With a null title, menuTitleLabel stays null, and onLayout checks for that.
            frame = this.getMenuTitleLabelBounds();
            ViewGroup.LayoutParams menuTitleLabelLayoutParams = new ViewGroup.LayoutParams(frame.width(), frame.height());

            this.menuTitleLabel = new ControlTextView(this.getContext(), true);
            this.menuTitleLabel.setGravity(Gravity.CENTER);
            this.menuTitleLabel.setText(title);
            this.menuTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getMenuTitleLabelFontSize());
            this.menuTitleLabel.setTextColor(this.getMenuTitleLabelTextColor());

            this.addView(this.menuTitleLabel, this.getChildCount(), menuTitleLabelLayoutParams);
        }

        // No ripple is running when the button is built.
        this.animatingCount = 0;

    }

    /**
     * The badge's right edge is the content width plus offset.x, because the subtracted and added
     * widths cancel. For example, on a phone with content width 200, offset (0,0), and
     * getPxInt(19) and getPxInt(24) returning 57 and 72, the result is (143, 0, 200, 72). getWidth
     * is zero until the content view has been laid out, so the badge must be set after
     * construction.
     */
    private Rect getMenuAdBadgeBounds() {
        Rect bounds;

        if (GlobalDevice.getScreenType().isPhone()) {
            bounds = new Rect(this.menuContentView.getWidth() - GlobalResource.getPxInt(19.0f) + this.badgeOffset.x, this.badgeOffset.y,
                    this.menuContentView.getWidth() - GlobalResource.getPxInt(19.0f) + GlobalResource.getPxInt(19.0f) + this.badgeOffset.x, this.badgeOffset.y + GlobalResource.getPxInt(24.0f));
        } else {
            bounds = new Rect(this.menuContentView.getWidth() - GlobalResource.getPxInt(24.0f) + this.badgeOffset.x, this.badgeOffset.y,
                    this.menuContentView.getWidth() - GlobalResource.getPxInt(24.0f) + GlobalResource.getPxInt(24.0f) + this.badgeOffset.x, this.badgeOffset.y + GlobalResource.getPxInt(31.0f));
        }

        return bounds;
    }

    private Rect getMenuContentViewBounds() {
        // The content view fills the whole measured button.
        return new Rect(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
    }

    private Rect getMenuIconViewBounds() {
        // A square as wide as the content view, anchored at the top, so any extra height is left
        // for the title.
        return new Rect(0, 0, this.menuContentView.getMeasuredWidth(), this.menuContentView.getMeasuredWidth());
    }

    private Rect getMenuNewBadgeBounds() {
        Rect bounds;

        if (GlobalDevice.getScreenType().isPhone()) {
            bounds = new Rect(this.menuContentView.getWidth() - GlobalResource.getPxInt(19.0f) + this.badgeOffset.x, this.badgeOffset.y,
                    this.menuContentView.getWidth() - GlobalResource.getPxInt(19.0f) + GlobalResource.getPxInt(19.0f) + this.badgeOffset.x, this.badgeOffset.y + GlobalResource.getPxInt(24.0f));
        } else {
            bounds = new Rect(this.menuContentView.getWidth() - GlobalResource.getPxInt(24.0f) + this.badgeOffset.x, this.badgeOffset.y,
                    this.menuContentView.getWidth() - GlobalResource.getPxInt(24.0f) + GlobalResource.getPxInt(24.0f) + this.badgeOffset.x, this.badgeOffset.y + GlobalResource.getPxInt(31.0f));
        }

        return bounds;
    }

    private Rect getMenuRoundViewBounds() {
        // Matches the icon bounds exactly, so the circle sits directly behind the icon.
        return new Rect(0, 0, this.menuContentView.getMeasuredWidth(), this.menuContentView.getMeasuredWidth());
    }

    private Rect getMenuTitleLabelBounds() {
        // The strip starts 31 units above the bottom and is 30 units tall. For example, with
        // height 300 and getPxInt(31) and getPxInt(30) returning 93 and 90, it spans 207 to 297
        // across the full width.
        return new Rect(0, this.getMeasuredHeight() - GlobalResource.getPxInt(31.0f), 0 + this.getMeasuredWidth(), this.getMeasuredHeight() - GlobalResource.getPxInt(31.0f) + GlobalResource.getPxInt(30.0f));
    }

    /**
     * Returned in pixels, which matches the COMPLEX_UNIT_PX unit used when the size is applied.
     */
    private float getMenuTitleLabelFontSize() {
        if (GlobalDevice.getScreenType().isPhone()) {
            return GlobalResource.getPx(13.0f);
        } else {
            return GlobalResource.getPx(17.0f);
        }
    }

    private int getMenuTitleLabelTextColor() {
        // Opaque dark gray.
        return Color.argb(0xff, 0x33, 0x33, 0x33);
    }

    // Control tree methods //

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Children are repositioned only when the button's own bounds change. Ripple and badge
        // views are laid out by the code that adds them.
        if (changed) {
            Rect frame;

            frame = this.getMenuContentViewBounds();
            this.menuContentView.layout(frame.left, frame.top, frame.right, frame.bottom);

            frame = this.getMenuRoundViewBounds();
            this.menuRoundView.layout(frame.left, frame.top, frame.right, frame.bottom);

            frame = this.getMenuIconViewBounds();
            this.menuIconView.layout(frame.left, frame.top, frame.right, frame.bottom);

            if (this.menuTitleLabel != null) {
                frame = this.getMenuTitleLabelBounds();
                this.menuTitleLabel.layout(frame.left, frame.top, frame.right, frame.bottom);
            }
        }
    }

    // Event methods //

    private final float TOUCH_TOLERANCE = GlobalResource.getPx(4.0f);

    /**
     * Raw screen x at touch-down, used as the reference for the tolerance check.
     */
    private float touchDownX;
    /**
     * Stays true from touch-down until the delayed ripple fires or the finger drifts sideways.
     */
    private boolean touchDownTap = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownTap = true;
                touchDownX = event.getRawX();

                // The ripple waits a delay of 0.12 so that a swipe can cancel it first; only
                // horizontal movement cancels.
                GlobalThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        if (touchDownTap) {
                            animatingCount++;

                            animateRoundView(new Runnable() {
                                @Override
                                public void run() {
                                    animatingCount--;
                                }
                            });

                            // Cleared so that one press produces at most one ripple.
                            touchDownTap = false;
                        }
                    }
                }, 0.12f);

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // For example, with a down at x=100 and a tolerance of 12, moving to 113 cancels
                // the ripple, while 111 keeps it armed.
                if (touchDownTap && (event.getRawX() > touchDownX + TOUCH_TOLERANCE || event.getRawX() < touchDownX - TOUCH_TOLERANCE)) {
                    touchDownTap = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                break;
            }
        }

        // Every action is consumed, so this view receives the rest of each gesture it starts.
        return true;
    }

    public void animateRoundView(Runnable completion) {
        this.animateRoundView(completion, AnimationType.CLICK);
    }

    /**
     * Each call adds its own CircleBgView at index 0, behind the content view, so overlapping
     * ripples do not interfere, and each view is removed when its fade ends. completion runs only
     * after the ripple view is removed, not after the content pulse.
     */
    public void animateRoundView(final Runnable completion, AnimationType animationType) {
        Rect frame;

        frame = this.getMenuRoundViewBounds();
        final CircleBgView view = new CircleBgView(this.getContext());

        view.setAlpha(0.75f);
        view.setColor(this.fillColor);

        this.addView(view, 0, new ViewGroup.LayoutParams(frame.width(), frame.height()));

        // Laid out by hand because it is added after this button's layout pass.
        view.layout(frame.left, frame.top, frame.right, frame.bottom);

        // CLICK: the ripple starts at 0.75 alpha and grows to 1.3 times its size while fading out
        // over 0.4.
        if (animationType == AnimationType.CLICK) {
            GlobalAnimator.animateView(view, 0.4f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View targetView, List<PropertyValuesHolder> values) {
                    values.addAll(GlobalAnimator.getScaleXYHolder(1.3f, 1.3f));
                    values.add(GlobalAnimator.getAlphaHolder(0.0f));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    removeView(view);

                    if (completion != null) {
                        completion.run();
                    }
                }
            });
        } else {
            // START: the ripple starts fainter, the content scales to 1.03 and back over two 0.2
            // steps, and the ripple grows to 1.4 over 0.5.
            view.setAlpha(0.5f);

            GlobalAnimator.animateView(this.menuContentView, 0.2f, new GlobalAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View targetView, List<PropertyValuesHolder> values) {
                            values.addAll(GlobalAnimator.getScaleXYHolder(1.03f, 1.03f));
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            GlobalAnimator.animateView(menuContentView, 0.2f, new GlobalAnimator.AnimatorCallback() {
                                        @Override
                                        public void animatorAnimateView(View targetView, List<PropertyValuesHolder> values) {
                                            values.addAll(GlobalAnimator.getScaleXYHolder(1.0f, 1.0f));
                                        }
                                    }
                            );
                        }
                    }
            );

            GlobalAnimator.animateView(view, 0.5f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View targetView, List<PropertyValuesHolder> values) {
                    values.addAll(GlobalAnimator.getScaleXYHolder(1.4f, 1.4f));
                    values.add(GlobalAnimator.getAlphaHolder(0.0f));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    removeView(view);

                    if (completion != null) {
                        completion.run();
                    }
                }
            });
        }
    }

    // public methods //

    public boolean hasAnimationDrawableMenuIcon() {
        // Returns true only for an AnimationDrawable icon; the play and stop methods use this
        // check to guard their casts.
        if (this.menuIconView == null) {
            return false;
        } else if (this.menuIconView.getDrawable() == null) {
            return false;
        } else if (this.menuIconView.getDrawable() instanceof AnimationDrawable) {
            return true;
        }
        return false;
    }

    public void increaseAnimationIconPattern() {
        // The tag must be a HomeMenuType or null, and null skips the update. The stored index
        // defaults to 0 and wraps by the pattern count: for example, index 2 with 3 patterns
        // stores 0. A count of 0 skips the write and so avoids a modulo by zero. Only the stored
        // index changes, not the current icon.
        HomeMenuType menuType = (HomeMenuType) this.getTag();
        if (menuType != null) {
            SharedPreferences prefs = GlobalPreferences.getSharedPreferences(this.getContext());
            int patternIndex = prefs.getInt(menuType.getAnimationDrawablePatternIndexKey(), 0);
            int itemCount = menuType.getDrawableTotalPatternCount();
            if (itemCount != 0) {
                patternIndex++;
                setAnimationIconPatternIndex(patternIndex % itemCount);
            }
        }
    }

    public void playMenuIconAnimationDrawable() {
        if (this.hasAnimationDrawableMenuIcon()) {
            ((AnimationDrawable) this.menuIconView.getDrawable()).start();
        }
    }

    public void stopMenuIconAnimationDrawable() {
        if (this.hasAnimationDrawableMenuIcon()) {
            ((AnimationDrawable) this.menuIconView.getDrawable()).stop();
        }
    }

    /**
     * A non-null drawable starts playing as soon as it is set.
     */
    public void setAnimationDrawable(AnimationDrawable drawable) {
        if (drawable == null) {
            this.menuIconView.setImageDrawable(null);
        } else {
            this.menuIconView.setImageDrawable(drawable);
            playMenuIconAnimationDrawable();
        }
    }

    public void setBadgeOffset(Point offset) {
        this.badgeOffset = offset;
    }

    public void setBadgeType(BadgeType badgeType) {

        // The old badge is always removed first, so at most one badge view exists, and NONE leaves
        // badgeView null.
        if (this.badgeView != null) {
            this.menuContentView.removeView(this.badgeView);
            this.badgeView = null;
        }

        this.badgeType = badgeType;

        Bitmap bitmap = null;
        Rect frame = null;

        if (badgeType == BadgeType.NEW) {

            this.badgeView = new ImageView(this.getContext());

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoded mutable in ARGB_8888 so that the badge can be recolored with fillColor's
            // RGB.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inMutable = true;
            options.inDither = true;
            bitmap = BitmapFactory.decodeResource(this.getResources(), GlobalResource.getId("drawable", "home_new"), options);

            bitmap = ImageLegacyEngine.ChangeColorBitmapWithAlphaBitmap(bitmap, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor));

            frame = this.getMenuNewBadgeBounds();

        } else if (badgeType == BadgeType.AD) {

            this.badgeView = new ImageView(this.getContext());

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The AD badge uses default decode options and no tint.
            bitmap = BitmapFactory.decodeResource(this.getResources(), GlobalResource.getId("drawable", "home_ad"), options);
            frame = this.getMenuAdBadgeBounds();
        }

        // frame is set in the same branches that create badgeView, so it is non-null here.
        if (this.badgeView != null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(frame.width(), frame.height());
            this.badgeView.setImageBitmap(bitmap);
            this.badgeView.setLayoutParams(layoutParams);
            this.menuContentView.addView(this.badgeView);
            this.badgeView.layout(frame.left, frame.top, frame.right, frame.bottom);
        }

        if (this.badgeView != null) {
            if (this.badgeType != BadgeType.NONE) {
                this.badgeView.setVisibility(VISIBLE);
            } else {
                this.badgeView.setVisibility(INVISIBLE);
            }
        }

    }

    /**
     * The write is skipped when the tag is null or the key is empty. apply updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    private void setAnimationIconPatternIndex(int index) {
        HomeMenuType menuType = (HomeMenuType) this.getTag();
        if (menuType != null && !menuType.getAnimationDrawablePatternIndexKey().isEmpty()) {
            SharedPreferences.Editor editor = GlobalPreferences.getSharedPreferences(this.getContext()).edit();
            editor.putInt(menuType.getAnimationDrawablePatternIndexKey(), index);
            editor.apply();
        }
    }

}
