/*
 * Keeps app-wide nesting counters that say whether touch and other events should be ignored, and
 * gives views a darkened look while pressed. Each begin call must be paired with an end call; the
 * counters are plain static ints with no locking. Touch code turns a MotionEvent into an Action
 * with Action.fromEvent and hands it to an InteractionManager, which darkens a background, image
 * or text color on DOWN and restores it on UP. The interfaces let views expose that refresh and an
 * enable flag.
 */
package com.pelratec;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class GlobalInteraction {

    private final static String TAG = GlobalInteraction.class.getSimpleName();

    /**
     * Nesting depth: events stay ignored until every begin call has been matched by an end call.
     */
    public static int ignoringTouchEventCount = 0;
    public static int ignoringOtherEventCount = 0;

    public enum Action {
        UP,
        DOWN,
        NONE;

        /**
         * A null event maps to UP so the normal look is restored; CANCEL also maps to UP so an
         * interrupted gesture doesn't leave the view darkened; moves and other actions give NONE,
         * which the refresh methods leave alone.
         */
        public static Action fromEvent(MotionEvent event) {
            if (event != null ) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        return DOWN;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        return UP;
                    default:
                        return NONE;
                }
            } else {
                return Action.UP;
            }
        }
    }

    public static class InteractionManager implements Manageable {

        private boolean interactionEnabled = true;

        /**
         * Set once originalColor and effectedColor hold a captured pair; until then UP leaves the
         * text color unchanged.
         */
        private boolean setColor;
        private int originalColor;
        private int effectedColor;

        private final float filterAlpha = 1.0f;
        private final float filterRed = 0.4f;
        private final float filterGreen = 0.4f;
        private final float filterBlue = 0.4f;
        /**
         * Opaque gray with each channel at (int)(255 * 0.4) = 102; MULTIPLY scales each channel of
         * the target to about 40%.
         */
        private final int filterColor = Color.argb((int)(255 * filterAlpha), (int)(255 * filterRed), (int)(255 * filterGreen), (int)(255 * filterBlue));

        @Override
        public boolean isInteractionEnabled() {
            return interactionEnabled;
        }

        @Override
        public void setInteractionEnabled(boolean interactionEnabled) {
            this.interactionEnabled = interactionEnabled;
        }

        public void refreshTouchEventImageView(ImageView imageView, Action action) {

            refreshTouchEventView(imageView, action);

            if (action == Action.DOWN) {
                imageView.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
            } else if (action == Action.UP) {
                imageView.setColorFilter(null);
            }
        }

        public void refreshTouchEventTextView(TextView textView, Action action) {

            refreshTouchEventView(textView, action);

            if (action == Action.DOWN) {

                // getDefaultColor ignores state-specific colors in the list.
                int currentColor = textView.getTextColors().getDefaultColor();

                // The pair is recaptured on the first DOWN or when the current color is neither
                // the saved original nor its darkened form, so a repeated DOWN doesn't darken an
                // already darkened color. Example: white 0xFFFFFFFF becomes argb(255, 102, 102,
                // 102).
                if (!setColor || !(currentColor == originalColor || currentColor == effectedColor)) {
                    setColor = true;
                    originalColor = currentColor;
                    effectedColor = Color.argb(
                            (int)(Color.alpha(originalColor) * filterAlpha),
                            (int)(Color.red(originalColor) * filterRed),
                            (int)(Color.green(originalColor) * filterGreen),
                            (int)(Color.blue(originalColor) * filterBlue));
                }

                textView.setTextColor(effectedColor);
            } else if (action == Action.UP && setColor) {
                textView.setTextColor(originalColor);
            }
        }

        public void refreshTouchEventView(View view, Action action) {

            // Views without a background get no background filter.
            if (view.getBackground() != null) {
                if (action == Action.DOWN) {
                    view.getBackground().setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
                } else if (action == Action.UP) {
                    view.getBackground().setColorFilter(null);
                }
            }
        }

        public InteractionManager() {

        }

    }

    public interface Manageable {
        boolean isInteractionEnabled();
        void setInteractionEnabled(boolean enabled);
    }

    public interface TouchEventRefreshable {
        void refreshTouchEvent(MotionEvent event);
        void refreshTouchEvent(Action action);
    }

    public interface TouchEventRefreshableAndManageable extends TouchEventRefreshable, Manageable {

    }

    public static boolean isIgnoringOtherEvents() {
        return ignoringOtherEventCount > 0;
    }

    public static boolean isIgnoringTouchEvents() {
        return ignoringTouchEventCount > 0;
    }

    public static void beginIgnoringOtherEvents() {
        ignoringOtherEventCount++;
    }

    public static void beginIgnoringTouchEvents() {
        ignoringTouchEventCount++;
    }

    public static void beginIgnoringAllEvents() {
        beginIgnoringTouchEvents();
        beginIgnoringOtherEvents();
    }

    public static void endIgnoringOtherEvents() {
        ignoringOtherEventCount--;
        if (ignoringOtherEventCount < 0) {
            // A surplus end call is logged with the caller's stack and the count reset to 0;
            // otherwise a count of -1 would need two begins before events were ignored again.
            Log.i(TAG, Log.getStackTraceString(new Exception()));

            Log.e(TAG, "END IGNORING OTHER EVENT ERROR ignoringTouchEventCount < 0");
            ignoringOtherEventCount = 0;
        }
    }

    public static void endIgnoringTouchEvents() {
        ignoringTouchEventCount--;
        if (ignoringTouchEventCount < 0) {
            Log.i(TAG, Log.getStackTraceString(new Exception()));

            Log.e(TAG, "END IGNORING TOUCH EVENT ERROR ignoringTouchEventCount < 0");
            ignoringTouchEventCount = 0;
        }
    }

    public static void endIgnoringAllEvents() {
        // Touch is ended before other, and each counter is clamped on its own.
        endIgnoringTouchEvents();
        endIgnoringOtherEvents();
    }

    /**
     * Returns a new Runnable on each call, for posting the begin and end steps; each must run once
     * to keep the counters balanced.
     */
    public static Runnable getBeginIgnoringAllEventsRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                beginIgnoringAllEvents();
            }
        };
    }

    public static Runnable getEndIgnoringAllEventsRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                endIgnoringAllEvents();
            }
        };
    }


}
